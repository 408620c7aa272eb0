/*
 * Drives the ATM page's second stage, where the bank's web page reports its state back through
 * onJsPaymentResult. Each test first calls payWith, which opens a fresh page, switches to manual
 * entry, submits a card and waits until the page's bridge has loaded the bank page. It then calls
 * result with the JSON a bank script would send and checks what follows: the script the bridge
 * loads, the code page that replaces the ATM page, alerts, saved preferences, or the processing
 * dialog. The page and bridge fields are shared between these helpers, so payWith must run before
 * result or codePage.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.ralravel.zalo.zalosdk.resource.GlobalData;
import com.ralravel.zalo.zalosdk.resource.R;

import org.junit.Test;

/** The bank page's part is played by calling onJsPaymentResult as its script would. */
public class BankPageTest extends PaymentPageTestBase {
	/**
	 * Image data URI sent as otpimg or captimg; codePage requires the shown image to have a
	 * non-null bitmap.
	 */
	static final String IMG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMQUDAAAACkAGE0Zn1yAAAAAElFTkSuQmCC";
	/**
	 * Card numbers named after the bank the page is expected to detect from each one; the tests
	 * depend on the page's own detection.
	 */
	static final String VIETINBANK = "9704151234567890", MB = "9704221234567890", VIETCOMBANK = "9704361234567890",
			DONGA = "9704061234567890", VIB = "9704411234567890";

	/**
	 * Set by each payWith call and read by result and codePage, so every payWith replaces the page
	 * and bridge of the previous one.
	 */
	ATMBankCardInfoPaymentAdapter page;
	WebPaymentBridge bridge;

	/**
	 * When pay returns, the bridge has already loaded a URL, so result can be called straight
	 * away.
	 */
	void payWith(String number) throws Exception {
		page = open(50000);
		view(R.id.edit_card_manual).performClick(); // another card than the one saved by the last payment
		bridge = pay(page, number, "05", "20", "secret");
	}

	/**
	 * The main looper is idled so any work the call posts to the main thread, such as switching
	 * the adapter or showing an alert, has run before the test checks it.
	 */
	void result(String json) {
		page.onJsPaymentResult(json);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks that the code page has replaced the ATM page: the image decoded, the bank name
	 * carried over, the hint taken from bankInfo.captcha, and the global bridge set to this test's
	 * bridge.
	 */
	SmlOtpPaymentAdapter codePage() {
		SmlOtpPaymentAdapter code = (SmlOtpPaymentAdapter) activity.adapter;
		assertNotNull(((BitmapDrawable) code.otp_image.getDrawable()).getBitmap());
		assertEquals(page.getCurrentBankName(), text(R.id.payment_method_name));
		assertEquals(ATMBankCardInfoPaymentAdapter.bankInfo.captcha, code.otp_ctl.getHint().toString());
		assertSame(bridge, GlobalData.paymentBridge);
		return code;
	}

	/**
	 * The fill script depends on the bank: for MB it fills the password and not the month, and for
	 * Vietinbank it fills month and year but not the password.
	 */
	@Test
	public void pageOneFillsTheBankCardForm() throws Exception {
		payWith(MB);
		result("{\"pageId\":1,\"shouldStop\":false}");
		String script = lastUrl(bridge);
		assertTrue(script.startsWith("javascript:"));
		assertTrue(script.contains("f.cardNumber.value=\"" + MB + "\";f.cardHolderName.value=\"NGUYEN VAN A\";"));
		assertTrue(script.contains("f.cardPassword.value=\"secret\";"));
		assertFalse(script.contains("cardMonth"));

		payWith(VIETINBANK);
		result("{\"pageId\":1,\"shouldStop\":false}");
		script = lastUrl(bridge);
		assertTrue(script.contains("f.cardMonth.value=\"05\";f.cardYear.value=\"20\";"));
		assertFalse(script.contains("cardPassword"));
	}

	/**
	 * For each card, sends the given pageId with the image under imageKey, then expects the code
	 * page and that pageId saved under "pageId" in the preferences.
	 */
	void showsCodePage(int pageId, String imageKey, String... numbers) throws Exception {
		for (String number : numbers) {
			payWith(number);
			result("{\"pageId\":" + pageId + ",\"" + imageKey + "\":\"" + IMG + "\"}");
			codePage();
			assertEquals(pageId, prefs().getInt("pageId", 0));
		}
	}

	@Test
	public void pageTwoShowsTheCodePage() throws Exception {
		showsCodePage(2, "otpimg", VIETINBANK, MB, VIETCOMBANK);
	}

	@Test
	public void pageElevenShowsTheAccountPage() throws Exception {
		showsCodePage(11, "captimg", DONGA, VIETCOMBANK);
	}

	/**
	 * After a VIB card, a page result switches to the shared VIB adapter. A later result carrying
	 * a message and an image goes to that adapter: it shows the alert and the image, and the
	 * bridge keeps handling.
	 */
	@Test
	public void vibResultsGoToTheVibPage() throws Exception {
		payWith(VIB);
		assertTrue(ATMBankCardInfoPaymentAdapter.isVIB);
		result("{\"pageId\":123435}");
		assertSame(PaymentAdapterFactory.getSmlVIBCardPaymentAdapter(), activity.adapter);
		result("{\"message\":\"Mã OTP không đúng\",\"otpimg\":\"" + IMG + "\"}");
		assertEquals("Mã OTP không đúng", alert());
		assertNotNull(((BitmapDrawable) PaymentAdapterFactory.getSmlVIBCardPaymentAdapter().otp_image.getDrawable()).getBitmap());
		assertTrue("the VIB page handled it, not the ATM page", bridge.shouldHandle);
	}

	/**
	 * With shouldStop true, the message is shown, the bridge stops handling, and the processing
	 * dialog closes.
	 */
	@Test
	public void messageStopsLoading() throws Exception {
		payWith(VIETCOMBANK);
		result("{\"message\":\"Thẻ đã bị khóa\",\"shouldStop\":true}");
		assertEquals("Thẻ đã bị khóa", alert());
		assertFalse(bridge.shouldHandle);
		assertFalse(processing());
	}

	/**
	 * An empty code gives an alert and nothing is sent. A typed code is written into the bank
	 * form, which is then submitted; waitFor is used because the script loads after submit has
	 * returned.
	 */
	@Test
	public void codePageSendsTheCode() throws Exception {
		payWith(VIETCOMBANK);
		result("{\"pageId\":2,\"otpimg\":\"" + IMG + "\"}");
		codePage();
		submit();
		assertEquals("Vui lòng nhập Mã xác thực", alert());
		type(R.id.otp_ctl, "123456");
		submit();
		waitFor(() -> lastUrl(bridge).contains("f.otp.value=\"123456\";f.submit();"));
	}

	/**
	 * The second submit never reaches the bridge: after processing ends, the last loaded script
	 * still carries the first code.
	 */
	@Test
	public void dongATakesTheCodeOnce() throws Exception {
		payWith(DONGA);
		result("{\"pageId\":11,\"captimg\":\"" + IMG + "\"}");
		type(R.id.otp_ctl, "111111");
		submit();
		waitFor(() -> lastUrl(bridge).contains("111111"));
		type(R.id.otp_ctl, "222222");
		submit();
		waitFor(() -> !processing());
		assertTrue(lastUrl(bridge).contains("111111"));
	}
}
