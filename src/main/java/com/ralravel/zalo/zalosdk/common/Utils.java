/*
 * Static view, keyboard, permission, dialog and hashing helpers used by the payment pages; each
 * acts only on the Activity, View or text it is given and keeps no state.
 */
package com.ralravel.zalo.zalosdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.payment.direct.PaymentAlertDialog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	/**
	 * Sets every descendant, recursing into nested groups, but leaves viewGroup's own enabled
	 * state unchanged.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			view.setEnabled(enabled);
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			}
		}
	}

	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void setViewVisible(Activity activity, int id, int visibility) {
		// findViewById returns null for an id that is not in the current layout, so this line then
		// throws NullPointerException.
		activity.findViewById(id).setVisibility(visibility);
	}

	public static void setTextViewContent(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Splits text into groups of the given sizes: "4:4" on "12345678" gives "1234-5678". */
	public static String formatDigit(String[] groupSizes, String text, String separator) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		for (String size : groupSizes) {
			if (pos >= text.length()) {
				break;
			}
			// Each size goes through Integer.parseInt, so a non-numeric size throws; end is
			// clamped, so a short text ends mid-group: sizes 4,4 on "12345" give "1234-5".
			int end = Math.min(text.length(), pos + Integer.parseInt(size));
			sb.append(pos > 0 ? separator : "").append(text, pos, end);
			pos = end;
		}
		// Text beyond the listed groups is appended with no separator: sizes 4,4 on "1234567890"
		// give "1234-567890"; an empty text returns "".
		return sb.append(text.substring(pos)).toString();
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void showAlertDialog(Activity activity, String message, PaymentAlertDialog.OnOkListener listener) {
		new PaymentAlertDialog(activity, listener).showAlert(message);
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as a positive number, and %032x restores leading zeros
			// that BigInteger drops, so the result is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
