/*
 * Covers the ATM page's card form, up to the bank page being loaded from a PaymentServerStub. The
 * tests check local form validation, a server refusal, saving an accepted card to preferences, and
 * later opens that fill in the saved card. Reopening with a saved card may ask for the last four
 * digits or for the password, depending on the bank. Three failed digit checks forget the card,
 * and the edit button returns to an empty manual form. A card saved by one test is what the next
 * open in that test reads.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ralravel.zalo.zalosdk.resource.R;

import org.json.JSONObject;
import org.junit.Test;

public class SubmitCardTest extends PaymentPageTestBase {
	/**
	 * The bank URL starts with the configured server address because the server builds payUrl from
	 * the request's Host header. The card is saved under its bank code, with the last four digits
	 * masked. For example, 9704361234567890 is stored as 970436123456xxxx, with 7890 kept apart as
	 * autofill_digit.
	 */
	@Test
	public void acceptedCardIsSavedAndBankPageLoaded() throws Exception {
		WebPaymentBridge bridge = pay(open(50000), "9704361234567890", "", "", "");
		assertTrue(lastUrl(bridge).startsWith(activity.getString(R.string.zalosdk_payment_server) + "bank/"));
		assertTrue(bridge.shouldHandle);
		assertTrue(processing());
		assertEquals("123PVCB", prefs().getString("bankCodeSaveCard", ""));
		JSONObject card = new JSONObject(prefs().getString("123PVCB", ""));
		assertEquals("970436123456xxxx", card.getString("autofill_cardNumber"));
		assertEquals("7890", card.getString("autofill_digit"));
		assertEquals("NGUYEN VAN A", card.getString("autofill_cardName"));
	}

	/**
	 * The server checks the amount before the card fields, so an amount of 0 returns the amount
	 * message even though the holder name is empty. Nothing is saved.
	 */
	@Test
	public void refusalShowsServerMessage() throws Exception {
		open(0);
		type(R.id.cardNumber, "9704361234567890");
		submit();
		waitFor(() -> !processing());
		assertEquals("Số tiền không hợp lệ", alert());
		assertEquals("", prefs().getString("bankCodeSaveCard", ""));
	}

	/**
	 * These checks run locally and show their alert without starting a request. Each row sets
	 * month and year and expects its message; the last row leaves 12 and 100 in the fields.
	 * Switching to the MB number then asks for the password.
	 */
	@Test
	public void formChecks() {
		open(50000);
		type(R.id.cardNumber, "9704151234567890");
		String[][] monthYearMessage = {
				{ "", "", "Vui lòng nhập tháng phát hành" }, { "0", "", "Tháng phát hành không hợp lệ" },
				{ "13", "", "Tháng phát hành không hợp lệ" }, { "12", "", "Vui lòng nhập năm phát hành" },
				{ "12", "100", "Năm phát hành không hợp lệ" } };
		for (String[] check : monthYearMessage) {
			type(R.id.zalosdk_month_ctl, check[0]);
			type(R.id.zalosdk_year_ctl, check[1]);
			submit();
			assertEquals(check[2], alert());
		}
		type(R.id.cardNumber, "9704221234567890");
		submit();
		assertEquals("Vui lòng nhập mật khẩu thẻ", alert());
		assertFalse(processing());
	}

	/**
	 * The loop first submits with the digits empty, then submits 1111 twice. The third submit gets
	 * the limit message, after which the manual form is back, empty, and the saved bank code is
	 * cleared.
	 */
	@Test
	public void savedCardIsForgottenAfterThreeWrongEntries() throws Exception {
		pay(open(50000), "9704361234567890", "", "", "");
		open(50000);
		assertEquals(View.VISIBLE, view(R.id.autofill_container).getVisibility());
		assertEquals(View.GONE, view(R.id.normal_form_container).getVisibility());
		assertEquals("Vietcombank", text(R.id.payment_method_name));
		assertEquals("NGUYEN VAN A", text(R.id.card_name));
		// The saved masked number is displayed in groups of four, separated by dashes.
		assertEquals("9704-3612-3456-xxxx", text(R.id.card_serial_number));
		String[] messages = { "Vui lòng nhập 4 số cuối mã thẻ", "4 số cuối mã thẻ không chính xác", "Bạn đã nhập sai quá 3 lần cho phép" };
		for (String message : messages) {
			submit();
			assertEquals(message, alert());
			ok();
			type(R.id.fill_4_last_digit, "1111");
		}
		assertEquals(View.VISIBLE, view(R.id.normal_form_container).getVisibility());
		assertEquals("", text(R.id.cardNumber));
		assertEquals("", prefs().getString("bankCodeSaveCard", ""));
	}

	/**
	 * The right last four digits, 7890, go on to the bank page. edit_card_manual drops the saved
	 * card from view and shows an empty manual form.
	 */
	@Test
	public void savedCardPaysWithRightDigitsOrIsEdited() throws Exception {
		pay(open(50000), "9704361234567890", "", "", "");
		ATMBankCardInfoPaymentAdapter page = open(50000);
		type(R.id.fill_4_last_digit, "7890");
		submit();
		waitFor(() -> bankPage(page) != null);

		open(50000);
		view(R.id.edit_card_manual).performClick();
		assertEquals(View.VISIBLE, view(R.id.normal_form_container).getVisibility());
		assertEquals(View.GONE, view(R.id.autofill_container).getVisibility());
		assertEquals("", text(R.id.cardNumber));
	}

	/**
	 * For a card saved from the MB number, the password field replaces the last-four field. The
	 * password is not saved, so it must be typed again before the bank page loads.
	 */
	@Test
	public void savedPasswordCardAsksPassword() throws Exception {
		pay(open(50000), "9704221234567890", "", "", "123456");
		ATMBankCardInfoPaymentAdapter page = open(50000);
		assertEquals(View.VISIBLE, view(R.id.card_password).getVisibility());
		assertEquals(View.GONE, view(R.id.fill_4_last_digit).getVisibility());
		submit();
		assertEquals("Vui lòng nhập mật khẩu thẻ", alert());
		type(R.id.card_password, "123456");
		submit();
		waitFor(() -> bankPage(page) != null);
	}

	/**
	 * The number is not detected as any bank, so the bank is picked by hand. Focus leaves the
	 * number field, then the second child of the first row in atm_listctn is clicked and
	 * confirmed. Reopening then shows the saved MB card, which refuses to submit without a
	 * password.
	 */
	@Test
	public void savedCardOfBankChosenInPopupAsksPassword() throws Exception {
		ATMBankCardInfoPaymentAdapter page = open(50000);
		view(R.id.cardNumber).requestFocus();
		type(R.id.cardNumber, "1234567890123456");
		view(R.id.cardHolderName).requestFocus();
		((ViewGroup) ((ViewGroup) view(R.id.atm_listctn)).getChildAt(0)).getChildAt(1).performClick();
		view(R.id.atm_select_ok).performClick();
		assertEquals("MB Bank", page.getCurrentBankName());
		pay(page, "1234567890123456", "", "", "123456");
		open(50000);
		submit();
		assertEquals("Vui lòng nhập mật khẩu thẻ", alert());
		assertFalse(processing());
	}
}
