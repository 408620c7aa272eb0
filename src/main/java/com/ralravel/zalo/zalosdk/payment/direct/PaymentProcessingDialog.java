/*
 * Shows a fixed status message in a ProgressDialog that the user cannot dismiss; callers pair
 * showView with hideView.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.app.ProgressDialog;

/** A modal "processing" dialog, one per activity. */
@SuppressWarnings("deprecation")
public class PaymentProcessingDialog {
	public enum Status {
		ATMPROCESSING("Đang xử lý giao dịch, vui lòng chờ...");

		final String message;

		Status(String message) {
			this.message = message;
		}
	}

	final ProgressDialog dialog;

	public PaymentProcessingDialog(Activity owner) {
		dialog = new ProgressDialog(owner);
		// Not cancelable, so the back key cannot dismiss it while a task is running.
		dialog.setCancelable(false);
	}

	public void showView(Status status) {
		// The message is set on each call, so one dialog can show any status.
		dialog.setMessage(status.message);
		dialog.show();
	}

	public void hideView() {
		dialog.dismiss();
	}
}
