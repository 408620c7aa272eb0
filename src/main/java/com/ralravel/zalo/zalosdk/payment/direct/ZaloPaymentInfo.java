package com.ralravel.zalo.zalosdk.payment.direct;

import java.io.Serializable;
import java.util.ArrayList;

/** What a game hands the payment SDK. */
public class ZaloPaymentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum OCROffChannel { ATM }

	/** Fixed amount; 0 when the player types it. */
	public long amount;
	public long suggestAmount;
	/** Text shown under a saved card. */
	public String displayInfo;
	/** Channels where card scanning is off. */
	public ArrayList<OCROffChannel> ocrOffChannels;
}
