/*
 * Parses an asset file named after a page into its list of view switches and its list of banks,
 * once per page name. Instances are cached in a static map and reused. loadBankInfoFromXml
 * publishes the bank list to StringResource.bankSupport, where
 * StringResource.getBankInfoFromBankCode and the pages look banks up.
 */
package com.ralravel.zalo.zalosdk.resource;

import android.content.Context;
import android.util.Xml;

import com.ralravel.zalo.zalosdk.core.log.Log;
import com.ralravel.zalo.zalosdk.model.AbstractView;
import com.ralravel.zalo.zalosdk.model.BankInfo;
import com.ralravel.zalo.zalosdk.model.ZView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads a page's assets/&lt;page&gt;.xml: its views to switch and its banks. */
public class CommonXMLParser {
	/**
	 * Keyed by page name, so each page's asset is parsed at most once for the life of the process.
	 */
	private static final Map<String, CommonXMLParser> instances = new HashMap<String, CommonXMLParser>();

	private final List<AbstractView> views = new ArrayList<AbstractView>();
	private final List<BankInfo> banks = new ArrayList<BankInfo>();

	public static synchronized CommonXMLParser getInstance(Context context, String page) {
		CommonXMLParser parser = instances.get(page);
		if (parser == null) {
			parser = new CommonXMLParser(context, page);
			instances.put(page, parser);
		}
		return parser;
	}

	private CommonXMLParser(Context context, String page) {
		try (InputStream in = context.getAssets().open(page + ".xml")) {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(in, "UTF-8");
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("view".equals(xml.getName())) {
					// getIdentifier returns 0 for an id name the app does not define.
					int id = context.getResources().getIdentifier(xml.getAttributeValue(null, "id"), "id", context.getPackageName());
					// parseBoolean gives false for a missing or non-"true" attribute.
					views.add(new ZView(id, Boolean.parseBoolean(xml.getAttributeValue(null, "enable"))));
				} else if ("bank".equals(xml.getName())) {
					BankInfo bank = new BankInfo();
					bank.bankCode = xml.getAttributeValue(null, "code");
					bank.nameDisplay = xml.getAttributeValue(null, "name");
					bank.icon = xml.getAttributeValue(null, "icon");
					bank.number = xml.getAttributeValue(null, "number");
					bank.captcha = xml.getAttributeValue(null, "captcha");
					// A missing or non-numeric opt throws; the catch below stops parsing but keeps
					// the entries read so far.
					bank.opt = Integer.parseInt(xml.getAttributeValue(null, "opt"));
					banks.add(bank);
				}
			}
		} catch (Exception e) {
			Log.e("CommonXMLParser", page + ": " + e.getMessage());
		}
	}

	public void loadBankInfoFromXml() {
		// Assigns this parser's own list, not a copy, so the last page shown decides which banks
		// StringResource sees.
		StringResource.bankSupport = banks;
	}

	public CommonXMLParser getFactory() {
		return this;
	}

	public List<AbstractView> getListAbstractViews() {
		return views;
	}
}
