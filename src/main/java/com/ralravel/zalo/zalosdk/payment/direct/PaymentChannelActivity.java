/*
 * Reads the payment info from the launch intent, builds the shared processing and alert dialogs,
 * then shows the first page; showAdapter later swaps in other pages.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.os.Bundle;

/** The SDK's payment screen: a game starts it with a ZaloPaymentInfo under EXTRA_PAYMENT_INFO. */
public class PaymentChannelActivity extends Activity {
	public static final String EXTRA_PAYMENT_INFO = "zalosdk_payment_info";

	ZaloPaymentInfo info;
	CommonPaymentAdapter adapter;
	PaymentProcessingDialog processingDlg;
	PaymentAlertDialog alertDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info = (ZaloPaymentInfo) getIntent().getSerializableExtra(EXTRA_PAYMENT_INFO);
		// Both dialogs must exist before any page is created, because page constructors copy them.
		processingDlg = new PaymentProcessingDialog(this);
		alertDlg = new PaymentAlertDialog(this, null);
		// Page id 0 falls through to the factory's default, the ATM card page.
		showAdapter(PaymentAdapterFactory.createAdapter(this, 0, savedInstanceState));
	}

	void showAdapter(CommonPaymentAdapter adapter) {
		this.adapter = adapter;
		adapter.showPage();
	}
}
