/*
 * Posts the typed card as JSON to the payment server off the UI thread, then acts on the reply on
 * the UI thread. A returnCode of 1 saves a masked copy of the card to preferences and loads the
 * returned payUrl in the ATM page, by a separate route for bank code 123PVIB. Any other reply, or
 * no reply, hides the processing dialog and shows the server's message or a connection-failure
 * message.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.content.Context;

import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.core.log.Log;
import com.ralravel.zalo.zalosdk.resource.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Sends the card to the payment server; when it is accepted, saves the card and opens the bank's page. */
public class SubmitAtmBankCardSelectorTask extends PaymentTask {
	ATMBankCardInfoPaymentAdapter owner;

	@Override
	public JSONObject execute() {
		try {
			JSONObject card = new JSONObject();
			card.put("bankCode", owner.getCurrentCardCode());
			card.put("cardNumber", text(owner.cardNumber));
			card.put("cardHolderName", text(owner.cardName));
			card.put("cardMonth", text(owner.cardMonth));
			card.put("cardYear", text(owner.cardYear));
			card.put("cardPassword", text(owner.passEditText));
			// A fixed amount from the game wins; only when it is 0 is the typed amount sent.
			card.put("amount", owner.info.amount > 0 ? String.valueOf(owner.info.amount) : text(owner.amount));
			URL url = new URL(owner.owner.getString(R.string.zalosdk_payment_server) + "atm/submit");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(card.toString().getBytes(StandardCharsets.UTF_8));
			}
			// An HTTP error status makes getInputStream throw, which ends in the catch below and
			// returns null.
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			Log.e("SubmitAtmBankCardSelectorTask", e.getMessage());
			return null;
		}
	}

	@Override
	public void onCompleted(JSONObject result) {
		// optInt gives 0 for a missing or non-numeric returnCode, so only an explicit 1 counts as
		// accepted.
		if (result != null && result.optInt("returnCode") == 1) {
			saveCard();
			String payUrl = result.optString("payUrl");
			if ("123PVIB".equals(owner.getCurrentCardCode())) {
				owner.loadSmlVIBPayUrl(payUrl);
			} else {
				owner.loadSmlPayUrl(payUrl);
			}
		} else {
			owner.processingDlg.hideView();
			// A null result means the request failed, so a fixed connection message is shown
			// instead of a server message.
			owner.alertDlg.showAlert(result == null ? "Không kết nối được máy chủ thanh toán" : result.optString("message"));
		}
	}

	/** Keeps the card for the next payment: the number masked, its last 4 digits apart and hashed whole. */
	private void saveCard() {
		String bankCode = owner.getCurrentCardCode();
		String number = text(owner.cardNumber);
		// Splits off the last four digits: "9704221234567890" gives last4 12, stored as
		// "970422123456xxxx" with digit "7890"; "123" gives last4 0, so "xxxx" and digit "123".
		int last4 = Math.max(0, number.length() - 4);
		try {
			JSONObject card = new JSONObject();
			card.put("autofill_cardName", text(owner.cardName));
			card.put("autofill_cardNumber", number.substring(0, last4) + "xxxx");
			card.put("autofill_cardMonth", text(owner.cardMonth));
			card.put("autofill_cardYear", text(owner.cardYear));
			card.put("autofill_cardNumberEncrypt", Utils.md5(number));
			card.put("autofill_digit", number.substring(last4));
			owner.owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit()
					.putString("bankCodeSaveCard", bankCode).putString(bankCode, card.toString()).commit();
		} catch (Exception e) {
			Log.e("SubmitAtmBankCardSelectorTask", e.getMessage());
		}
	}
}
