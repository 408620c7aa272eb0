/*
 * Builds one script from the card fields that the bank's flags require and submits it through the
 * bank page's first form.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import com.ralravel.zalo.zalosdk.core.log.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Fills the bank page's card form with the fields the bank asks for, and submits it. */
public class SubmitSmlCardInfoTaskNew extends PaymentTask {
	WebPaymentBridge paymentBridge;
	ATMBankCardInfoPaymentAdapter owner;
	int atmFlag;
	String bankCode;

	@Override
	public JSONObject execute() {
		Map<String, String> sent = new LinkedHashMap<String, String>();
		sent.put("cardNumber", text(owner.cardNumber));
		sent.put("cardHolderName", text(owner.cardName));
		// Bit 2 or bit 4 adds the dates: atmFlag 5 (1 and 4) sends month and year, atmFlag 1 sends
		// neither.
		if ((atmFlag & 2) == 2 || (atmFlag & 4) == 4) {
			sent.put("cardMonth", text(owner.cardMonth));
			sent.put("cardYear", text(owner.cardYear));
		}
		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, String> field : sent.entrySet()) {
			fields.append(formField(field.getKey(), field.getValue()));
		}
		// The password goes into the script but not into the returned map.
		if ((atmFlag & 1) == 1) {
			fields.append(formField("cardPassword", text(owner.passEditText)));
		}
		paymentBridge.loadUrl(submitFormScript(fields.toString()));
		// Returns only the fields in sent, so the result never carries the password.
		return new JSONObject(sent);
	}

	@Override
	public void onCompleted(JSONObject result) {
		Log.i("SubmitSmlCardInfoTaskNew", "card form sent for " + bankCode);
	}
}
