package com.ralravel.zalo.zalosdk.payment.direct;

import android.view.View;

import com.ralravel.zalo.zalosdk.resource.R;

import org.junit.Test;

/**
 * The README's example: a game opens the ATM page with -Damount=..., and with -Dcard=... (and -Dmonth,
 * -Dyear, -Dpassword where the bank asks them) submits that card to the payment server stand-in.
 */
public class PaymentExample extends PaymentPageTestBase {
	@Test
	public void run() throws Exception {
		ATMBankCardInfoPaymentAdapter page = open(Long.parseLong(System.getProperty("amount", "50000")));
		System.out.println("Trang: " + text(R.id.payment_method_name) + " | " + text(R.id.payment_method_amount));
		int[] ids = { R.id.cardNumber, R.id.take_photo, R.id.cardHolderName, R.id.card_password_ctl, R.id.date_container, R.id.chargeAmount };
		for (int id : ids) {
			System.out.println(activity.getResources().getResourceEntryName(id) + ": " + (view(id).isShown() ? "hiện" : "ẩn"));
		}
		String card = System.getProperty("card");
		if (card == null) {
			return;
		}
		type(R.id.cardNumber, card);
		type(R.id.cardHolderName, "NGUYEN VAN A");
		type(R.id.zalosdk_month_ctl, System.getProperty("month", ""));
		type(R.id.zalosdk_year_ctl, System.getProperty("year", ""));
		type(R.id.card_password_ctl, System.getProperty("password", ""));
		System.out.println("Ngân hàng: " + page.getCurrentBankName());
		submit();
		waitFor(() -> !processing() || bankPage(page) != null);
		System.out.println(bankPage(page) != null ? "Trang của ngân hàng: " + bankPage(page) : "Thông báo: " + alert());
	}
}
