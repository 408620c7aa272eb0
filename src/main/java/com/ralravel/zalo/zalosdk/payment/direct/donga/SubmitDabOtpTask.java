package com.ralravel.zalo.zalosdk.payment.direct.donga;

import com.ralravel.zalo.zalosdk.payment.direct.SubmitSmlOtpTask;

import org.json.JSONObject;

/** DongA's page takes the code once per payment: later submits send nothing. */
public class SubmitDabOtpTask extends SubmitSmlOtpTask {
	public static boolean oneTime = true;

	@Override
	public JSONObject execute() {
		if (!oneTime) {
			return null;
		}
		oneTime = false;
		return super.execute();
	}
}
