package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.resource.GlobalData;

import java.util.Collections;

import org.json.JSONObject;

/** Puts the typed code into the bank's page and submits it; the bank page's answer ends the processing. */
public class SubmitSmlOtpTask extends PaymentTask {
	CommonPaymentAdapter owner;
	String otp;

	@Override
	public JSONObject execute() {
		GlobalData.paymentBridge.loadUrl(submitFormScript(formField("otp", otp)));
		return new JSONObject(Collections.singletonMap("otp", otp));
	}

	@Override
	public void onCompleted(JSONObject result) {
		if (result == null) {
			owner.processingDlg.hideView();
		}
	}
}
