/*
 * Wraps a non-cancelable AlertDialog with one OK button that calls an optional listener; the
 * dialog is built once and reused for every message.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class PaymentAlertDialog {
	public interface OnOkListener {
		void onOK();
	}

	private final AlertDialog dialog;
	/**
	 * Read only when showAlert runs, so a change affects the next alert, not one already shown.
	 */
	private boolean hideOk;

	public PaymentAlertDialog(Activity owner, final OnOkListener listener) {
		dialog = new AlertDialog.Builder(owner).setMessage("").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// With no listener, OK only dismisses the dialog.
						if (listener != null) {
							listener.onOK();
						}
					}
				}).create();
	}

	public void hideOkButton(boolean hide) {
		hideOk = hide;
	}

	public void showAlert(String message) {
		dialog.setMessage(message);
		dialog.show();
		// getButton returns the button only after show has created the dialog's views, so the
		// visibility is set after show.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(hideOk ? View.GONE : View.VISIBLE);
	}
}
