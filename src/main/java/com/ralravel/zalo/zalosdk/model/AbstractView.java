package com.ralravel.zalo.zalosdk.model;

import android.view.View;

/** A view that a page's XML names. */
public abstract class AbstractView {
	public static void setBackgroundResource(View view, int resId) {
		view.setBackgroundResource(resId);
	}
}
