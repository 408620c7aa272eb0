package com.ralravel.zalo.zalosdk.payment.direct;

import android.widget.TextView;

import org.json.JSONObject;

public abstract class PaymentTask {
	/** Does the work; the page's submit runs it off the UI thread. */
	public abstract JSONObject execute();

	/** Handles what execute() returned, on the UI thread. */
	public abstract void onCompleted(JSONObject result);

	static String text(TextView view) {
		return view.getText().toString().trim();
	}

	/** Script that sets a field of the bank page's first form. */
	static String formField(String name, String value) {
		return "f." + name + ".value=" + JSONObject.quote(value) + ";";
	}

	static String submitFormScript(String fields) {
		return "javascript:(function(){var f=document.forms[0];" + fields + "f.submit();})()";
	}
}
