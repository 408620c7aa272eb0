/*
 * Holds the bank list of the page shown last and looks banks up by code.
 */
package com.ralravel.zalo.zalosdk.resource;

import com.ralravel.zalo.zalosdk.model.BankInfo;

import java.util.ArrayList;
import java.util.List;

public class StringResource {
	public static List<BankInfo> bankSupport = new ArrayList<BankInfo>();

	public static BankInfo getBankInfoFromBankCode(String bankCode) {
		for (BankInfo bank : bankSupport) {
			// Returns the first bank whose code matches, in XML order, and null when none does.
			if (bank.bankCode.equals(bankCode)) {
				return bank;
			}
		}
		return null;
	}
}
