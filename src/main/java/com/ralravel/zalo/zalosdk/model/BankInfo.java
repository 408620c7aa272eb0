package com.ralravel.zalo.zalosdk.model;

public class BankInfo {
	public String bankCode;
	public String nameDisplay;
	public String icon;
	/** Card-number prefixes, joined by '~'. */
	public String number;
	public String captcha;
	/** 1: card password; 2: issue date; 4: expiry date; 0: holder name only. */
	public int opt;
}
