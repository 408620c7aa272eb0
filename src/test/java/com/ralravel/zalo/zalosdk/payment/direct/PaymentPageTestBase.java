/*
 * Base class for Robolectric tests that open PaymentChannelActivity as a game would, talking to a
 * PaymentServerStub. Before each test, startServer makes sure one server is listening on the port
 * taken from the zalosdk_payment_server setting. open builds the activity with a ZaloPaymentInfo
 * extra and stores it in activity. Every view helper reads that activity, so open must come first.
 * waitFor, bridge, lastUrl and bankPage let tests wait on the page's network and WebView work from
 * outside.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.resource.R;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import paymentserver.PaymentServerStub;

/** Opens PaymentChannelActivity as a game does, against the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentPageTestBase {
	/**
	 * Static, so one server is started per JVM and kept for every later test; building a second
	 * one on the same port would fail to bind.
	 */
	private static PaymentServerStub server;
	PaymentChannelActivity activity;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			String address = RuntimeEnvironment.getApplication().getString(R.string.zalosdk_payment_server);
			server = new PaymentServerStub(new URL(address).getPort());
		}
	}

	/**
	 * setup takes the activity through create, start and resume. The cast assumes the first
	 * adapter shown is the ATM page. Each call replaces activity, so helpers then act on the
	 * newest one only.
	 */
	ATMBankCardInfoPaymentAdapter open(ZaloPaymentInfo info) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentChannelActivity.class)
				.putExtra(PaymentChannelActivity.EXTRA_PAYMENT_INFO, info);
		activity = Robolectric.buildActivity(PaymentChannelActivity.class, intent).setup().get();
		return (ATMBankCardInfoPaymentAdapter) activity.adapter;
	}

	ATMBankCardInfoPaymentAdapter open(long amount) {
		ZaloPaymentInfo info = new ZaloPaymentInfo();
		info.amount = amount;
		return open(info);
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * setText replaces the content without key events or a focus change, which is why tests that
	 * depend on focus call requestFocus themselves.
	 */
	void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	void submit() {
		view(R.id.submit_button).performClick();
	}

	/**
	 * Returns the most recent dialog ever shown, even after it is dismissed, so if no new alert
	 * appears the previous message comes back.
	 */
	String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses OK on the latest alert. */
	void ok() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idled so the work the OK handler posts has run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean processing() {
		return activity.processingDlg.dialog.isShowing();
	}

	/**
	 * The preferences file where the page keeps bankCodeSaveCard, the saved card and pageId.
	 */
	SharedPreferences prefs() {
		return activity.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each round so
	 * results from background threads such as HTTP calls are delivered. The final assert fails the
	 * test if the condition never holds.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The field is private, so it is read by reflection; it is null until a submitted card has
	 * been accepted.
	 */
	static WebPaymentBridge bridge(ATMBankCardInfoPaymentAdapter page) throws Exception {
		Field field = ATMBankCardInfoPaymentAdapter.class.getDeclaredField("paymentBridge");
		field.setAccessible(true);
		return (WebPaymentBridge) field.get(page);
	}

	/**
	 * Idling first lets pending loads record themselves. The last loaded URL includes javascript:
	 * scripts, not only pages.
	 */
	static String lastUrl(WebPaymentBridge bridge) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(bridge.webView).getLastLoadedUrl();
	}

	/** What the ATM page's bridge last loaded, or null. */
	static String bankPage(ATMBankCardInfoPaymentAdapter page) {
		// Reflection failures are rethrown as AssertionError so this can run inside waitFor's
		// lambda, which cannot throw checked exceptions.
		try {
			WebPaymentBridge bridge = bridge(page);
			return bridge == null ? null : lastUrl(bridge);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Types a card into the open ATM page, submits it, and waits until the bank's page is loaded. */
	WebPaymentBridge pay(ATMBankCardInfoPaymentAdapter page, String number, String month, String year, String password) throws Exception {
		type(R.id.cardNumber, number);
		type(R.id.cardHolderName, "NGUYEN VAN A");
		type(R.id.zalosdk_month_ctl, month);
		type(R.id.zalosdk_year_ctl, year);
		type(R.id.card_password_ctl, password);
		submit();
		// The bridge appearing with a loaded URL means the server accepted the card; on a refusal
		// this wait times out and fails the test.
		waitFor(() -> bankPage(page) != null);
		return bridge(page);
	}
}
