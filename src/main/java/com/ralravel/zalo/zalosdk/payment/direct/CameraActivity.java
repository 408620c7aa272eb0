package com.ralravel.zalo.zalosdk.payment.direct;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN: card scanning needs a camera and OCR, which these machines lack.
 * This activity only shows its title; it reads no card.
 */
public class CameraActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Quét thẻ ATM");
	}
}
