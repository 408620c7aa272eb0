/*
 * Robolectric tests of the ATM card page, the first page the payment activity opens; open, view,
 * text and type are helpers inherited from PaymentPageTestBase. They check how a fixed or
 * suggested amount changes the form, when the camera button is shown and what it starts, how a
 * typed card number picks a bank and toggles the password and date fields, and how an unrecognised
 * number opens the bank picker popup when focus leaves in portrait and on a touch in landscape.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralravel.zalo.zalosdk.resource.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class AtmPageTest extends PaymentPageTestBase {
	@Test
	public void opensWithFixedAmount() {
		// A fixed amount shows the amount line and hides the amount field.
		open(50000);
		assertEquals(View.VISIBLE, view(R.id.payment_method_amount).getVisibility());
		assertTrue(text(R.id.payment_method_amount).contains("50000"));
		assertEquals(View.GONE, view(R.id.chargeAmount).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.normal_form_container).getVisibility());
		assertEquals(View.GONE, view(R.id.autofill_container).getVisibility());
		assertEquals("Thanh toán bằng ATM", text(R.id.payment_method_name));
		// Expects the page XML to turn the back control off.
		assertEquals("the page XML switches the back button off", View.GONE, view(R.id.channel_back).getVisibility());
		assertEquals("no CAMERA permission", View.GONE, view(R.id.take_photo).getVisibility());
	}

	@Test
	public void suggestedAmountAndCameraButton() {
		// The camera button needs this permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ZaloPaymentInfo info = new ZaloPaymentInfo();
		// With no fixed amount, the suggested amount is expected to prefill the amount field.
		info.suggestAmount = 20000;
		open(info);
		assertEquals(View.VISIBLE, view(R.id.chargeAmount).getVisibility());
		assertEquals("20000", text(R.id.chargeAmount));
		assertEquals(View.VISIBLE, view(R.id.take_photo).getVisibility());

		// Listing ATM as a channel with card scanning off hides the camera button even with the
		// permission granted.
		info.ocrOffChannels = new ArrayList<ZaloPaymentInfo.OCROffChannel>(Collections.singleton(ZaloPaymentInfo.OCROffChannel.ATM));
		open(info);
		assertEquals(View.GONE, view(R.id.take_photo).getVisibility());
	}

	@Test
	public void takePhotoOpensCamera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		open(50000);
		view(R.id.take_photo).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
		// The test only checks that this extra arrives with the value 181.
		assertEquals(181, started.getIntExtra("accType", 0));
	}

	@Test
	public void recognisesBankFromNumber() {
		ATMBankCardInfoPaymentAdapter page = open(50000);
		// A number with a known prefix is expected to switch the title and ask for a password but
		// no date.
		type(R.id.cardNumber, "9704221234");
		assertEquals("MB Bank", text(R.id.payment_method_name));
		assertEquals("MB Bank", page.getCurrentBankName());
		assertEquals("123PMB", page.getCurrentCardCode());
		assertEquals(View.VISIBLE, view(R.id.card_password_ctl).getVisibility());
		assertEquals(View.GONE, view(R.id.date_container).getVisibility());

		// This prefix is expected to ask for a date labelled as the issue date and no password.
		type(R.id.cardNumber, "9704151234");
		assertEquals("Vietinbank", text(R.id.payment_method_name));
		assertEquals(View.GONE, view(R.id.card_password_ctl).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.date_container).getVisibility());
		assertEquals("Ngày phát hành: ", text(R.id.zalosdk_card_date_lb_ctl));

		// This prefix is expected to switch the date label to the expiry date.
		type(R.id.cardNumber, "9704411234");
		assertEquals("Ngày hết hạn: ", text(R.id.zalosdk_card_date_lb_ctl));

		type(R.id.cardNumber, "9704061234");
		assertEquals("DongA Bank", text(R.id.payment_method_name));
		assertEquals("DongA asks no date", View.GONE, view(R.id.date_container).getVisibility());

		// This prefix is expected to ask for neither a password nor a date.
		type(R.id.cardNumber, "6868681234");
		assertEquals("Vietcombank", text(R.id.payment_method_name));
		assertEquals(View.GONE, view(R.id.card_password_ctl).getVisibility());
		assertEquals(View.GONE, view(R.id.date_container).getVisibility());

		type(R.id.cardNumber, "9704221234");
		// Clearing the number is expected to bring back the generic title and hide the password
		// field.
		type(R.id.cardNumber, "");
		assertEquals("Thanh toán bằng ATM", text(R.id.payment_method_name));
		assertEquals(View.GONE, view(R.id.card_password_ctl).getVisibility());
	}

	@Test
	public void unknownNumberOpensBankPopupWhenFocusLeaves() {
		open(50000);
		view(R.id.cardNumber).requestFocus();
		// No bank matches this prefix, so the popup is expected once focus moves away.
		type(R.id.cardNumber, "1234567890");
		view(R.id.cardHolderName).requestFocus();
		chooseBankInPopup();
	}

	@Test
	@Config(qualifiers = "land")
	public void unknownNumberOpensBankPopupOnTouchInLandscape() {
		open(50000);
		view(R.id.cardNumber).requestFocus();
		type(R.id.cardNumber, "1234567890");
		long now = SystemClock.uptimeMillis();
		// In landscape, a touch on the title, with the unknown number still in place, is expected
		// to open the popup.
		view(R.id.payment_method_name).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		chooseBankInPopup();
	}

	/** Popup shown, OK inactive until a logo is chosen; OK applies the chosen bank (Vietinbank: issue date). */
	private void chooseBankInPopup() {
		assertEquals(View.VISIBLE, view(R.id.popup_atm).getVisibility());
		// The form behind the popup is expected to be disabled.
		assertFalse(view(R.id.cardHolderName).isEnabled());
		View ok = view(R.id.atm_select_ok);
		// OK is expected to be inactive, and clicking it must leave the popup open.
		assertFalse(ok.isClickable());
		ok.performClick();
		assertEquals(View.VISIBLE, view(R.id.popup_atm).getVisibility());

		ViewGroup firstRow = (ViewGroup) ((ViewGroup) view(R.id.atm_listctn)).getChildAt(0);
		// Expects two bank logos per row.
		assertEquals(2, firstRow.getChildCount());
		firstRow.getChildAt(0).performClick();
		assertTrue(ok.isClickable());
		ok.performClick();
		// Expects closing to make the popup INVISIBLE, not GONE, and to enable the form again.
		assertEquals(View.INVISIBLE, view(R.id.popup_atm).getVisibility());
		assertTrue(view(R.id.cardHolderName).isEnabled());
		assertEquals("Vietinbank", text(R.id.payment_method_name));
		assertEquals(View.VISIBLE, view(R.id.date_container).getVisibility());
	}
}
