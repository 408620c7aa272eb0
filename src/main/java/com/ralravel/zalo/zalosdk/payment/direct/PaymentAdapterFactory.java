/*
 * Chooses the page class for a page id and swaps pages on the activity.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.os.Bundle;

public class PaymentAdapterFactory {
	/**
	 * A page id of its own, outside 11 to 13, for the page reached through the 123PVIB bank code.
	 */
	static final int VIB_PAGE = 123435;
	private static SmlOtpPaymentAdapter smlVIBCardPaymentAdapter;

	/** The page for a page id: the ATM page by default, the bank's code page for 11, 12, 13 and VIB. */
	static CommonPaymentAdapter createAdapter(PaymentChannelActivity owner, int pageId, Bundle savedInstanceState) {
		switch (pageId) {
		case 11:
		case 12:
		case 13:
			return new SmlOtpPaymentAdapter(owner, savedInstanceState);
		case VIB_PAGE:
			// The latest page built for this id is kept in a static field so other code can reach
			// it through getSmlVIBCardPaymentAdapter; each new one replaces it.
			smlVIBCardPaymentAdapter = new SmlOtpPaymentAdapter(owner, savedInstanceState);
			return smlVIBCardPaymentAdapter;
		default:
			return new ATMBankCardInfoPaymentAdapter(owner, savedInstanceState);
		}
	}

	public static void nextAdapter(CommonPaymentAdapter current, int pageId) {
		// Pages reached by navigation get no saved state, and the new page replaces the activity's
		// current one.
		current.owner.showAdapter(createAdapter(current.owner, pageId, null));
	}

	public static SmlOtpPaymentAdapter getSmlVIBCardPaymentAdapter() {
		return smlVIBCardPaymentAdapter;
	}
}
