/*
 * Holds the single WebPaymentBridge shared by the code tasks; it is null until some code assigns
 * it.
 */
package com.ralravel.zalo.zalosdk.resource;

import com.ralravel.zalo.zalosdk.payment.direct.WebPaymentBridge;

public class GlobalData {
	public static WebPaymentBridge paymentBridge;
}
