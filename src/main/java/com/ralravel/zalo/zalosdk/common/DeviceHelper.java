/*
 * Reports portrait for every orientation except landscape, so an undefined orientation also counts
 * as portrait.
 */
package com.ralravel.zalo.zalosdk.common;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceHelper {
	public static boolean isScreenPortrait(Context context) {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}
}
