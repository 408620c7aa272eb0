/*
 * Runs the ATM card entry page of a payment channel screen. It identifies the card's bank in one
 * of three ways: from the card number's prefix, from an icon tapped in a bank selector popup, or
 * from a saved card cached in shared preferences. The bank's opt bits then decide whether a card
 * password or a card date must be entered. getPaymentTask checks that input and returns a
 * SubmitAtmBankCardSelectorTask, or null after showing an alert. loadSmlPayUrl and
 * loadSmlVIBPayUrl load a page in a WebPaymentBridge, whose script results come back through
 * onJsPaymentResult. That method routes them by pageId to captcha or OTP pages, handing the bridge
 * over through GlobalData and shared preferences. The static bankInfo, isVIB and currentStep are
 * shared by every instance and cleared by resetVIBPayment.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralravel.zalo.zalosdk.common.DeviceHelper;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.core.log.Log;
import com.ralravel.zalo.zalosdk.model.AbstractView;
import com.ralravel.zalo.zalosdk.model.BankInfo;
import com.ralravel.zalo.zalosdk.model.ZView;
import com.ralravel.zalo.zalosdk.payment.direct.donga.SubmitDabOtpTask;
import com.ralravel.zalo.zalosdk.resource.CommonXMLParser;
import com.ralravel.zalo.zalosdk.resource.GlobalData;
import com.ralravel.zalo.zalosdk.resource.R;
import com.ralravel.zalo.zalosdk.resource.StringResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATMBankCardInfoPaymentAdapter extends
		CommonPaymentAdapter {
	String from;
	/**
	 * True while the saved-card form is shown. disableOldPaymentView and enableOldPaymentView set
	 * it, and getPaymentTask reads it to pick between checking the last four digits and checking
	 * the manual form.
	 */
	boolean isAutofill;
	
	@Override
	public String getPageString() {
		return "zalosdk_atm_card_info";
	}
	
	public ATMBankCardInfoPaymentAdapter(PaymentChannelActivity owner, Bundle savedInstanceState) {
		super(owner, savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.zalosdk_atm_card_info_new;
	}
	
	/**
	 * Set by loadSmlVIBPayUrl and cleared by loadSmlPayUrl. While it is true and currentStep is
	 * above zero, onJsPaymentResult forwards every script result to the VIB adapter instead of
	 * handling it here.
	 */
	public static boolean isVIB = false;
	public static int currentStep = 0;
	/**
	 * getPaymentTask calls this before it builds each new task. A previous VIB flow therefore
	 * cannot keep capturing script results once currentStep is back at 0, and
	 * SubmitDabOtpTask.oneTime is set back to true at the same moment.
	 */
	public static void resetVIBPayment() {
	    isVIB = false;
	    currentStep = 0;
	    SubmitDabOtpTask.oneTime = true;
        Log.i("debuglog", "===##########=======isDABCall========false=========#################");
	}
	
	/**
	 * Static, so it outlives any single adapter instance. findBank, the popup OK button and the
	 * saved-card path each overwrite it. getCurrentBankName and getCurrentCardCode return an empty
	 * string while it is null.
	 */
	public static BankInfo bankInfo;
	
	static Map<String, Integer> mapZacxId = new HashMap<String, Integer>();

	SharedPreferences prefs;
	String bankCode;
	int itemWidth;
	int itemHeight;
	int itemPadding;
	/**
	 * Counts last-four-digit mismatches on the saved-card form. At 3, the OK listener in
	 * getPaymentTask drops the saved card and goes back to the manual form.
	 */
	int countFillError;
	ImageButton take_photo;
	private WebPaymentBridge paymentBridge;
	
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void initPage(Bundle savedInstanceState) {
		countFillError = 0;
		
		
		// "bankCodeSaveCard" holds the bank code of the saved card. The card's JSON record is
		// stored under that bank code itself as the key. If no record is found, the page opens on
		// the manual form instead of the autofill form.
		prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
		bankCode = prefs.getString("bankCodeSaveCard", "");
		String bankCache = prefs.getString(bankCode, "");
		
		bankSelectorButton = owner.findViewById(R.id.atm_select_ok);
		// OK button of the bank selector popup. It applies the tapped bank the same way findBank
		// applies a bank that was matched by card number prefix.
		bankSelectorButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored until an icon has been tapped. Each icon's tag holds its bank
				// code, which was set when the popup grid was built.
				if (currentBankSelect != null) {
					isPopUpShow = false;
					// Marking the number as detected stops the focus and touch handlers from
					// reopening the popup for the same unmatched number.
					isCardNumberDetected = true;
					Utils.enableDisableViewGroup((ViewGroup) owner.findViewById(R.id.container), true);
					owner.findViewById(R.id.popup_atm).setVisibility(View.INVISIBLE);
					
					String code = (String)currentBankSelect.getTag();

					bankInfo = StringResource.getBankInfoFromBankCode(code);
					if (bankInfo != null) {
						atmFlag = bankInfo.opt;
						
						// opt
						passEditText.setVisibility(View.GONE);
						owner.findViewById(R.id.date_container).setVisibility(View.GONE);
						payment_method_name.setText(bankInfo.nameDisplay);
						cardName.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
						cardName.setOnEditorActionListener(null);
						
						cardName.requestFocus();
						Utils.showKeyboard(owner, cardName);
						
						// The opt bits are tested in order: bit 1 asks for a card password, bit 2
						// or bit 4 asks for a card date, and 0 lets the name field's Done key
						// submit. For example, opt 3 has bit 1 set, so it shows only the password
						// field and never the date.
						if (1 == (atmFlag&1) ) {
							passEditText.setVisibility(View.VISIBLE);
							passEditText.setTypeface(Typeface.DEFAULT);
							passEditText.setHint("Mật mã thẻ "+bankInfo.nameDisplay);
							
							passEditText.setTag(passEditText.getId(), true);
							
						} else if ( (2 == (atmFlag&2)) || (4 == (atmFlag&4)) ) {
							initCardDate();
						} else if (atmFlag == 0) {
							cardName.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
							OnEditorActionListener editorActionListener = new OnEditorActionListener() {

								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {
									boolean handled = false;
									if (actionId == EditorInfo.IME_ACTION_DONE
											|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
													.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
										submit_button.performClick();
										handled = true;
									}
									return handled;
								}

							};
							cardName.setOnEditorActionListener(editorActionListener);
						}
					}
					
				}
				
			}
		});
		
		take_photo = (ImageButton) owner.findViewById(R.id.take_photo);
		take_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera button opens CameraActivity with an integer accType extra. initPage
				// hides this button and removes its listener when the camera is not allowed for
				// this channel.
				Intent intent = new Intent(owner, CameraActivity.class);
				intent.putExtra("accType", 181);
				owner.startActivity(intent);
			}
		});

		submit_button.setText(owner.getResources().getString(R.string.zalosdk_send));
		AbstractView.setBackgroundResource(submit_button, R.drawable.zalosdk_border07);
		
		// The listeners registered above use these fields, but they run only on later clicks, so
		// the lookups here finish before any of them can fire.
		cardName = (EditText) owner.findViewById(R.id.cardHolderName);
		
		cardMonth = (EditText) owner.findViewById(R.id.zalosdk_month_ctl);

		cardYear = (EditText) owner.findViewById(R.id.zalosdk_year_ctl);
		
		passEditText = (EditText) owner.findViewById(R.id.card_password_ctl);
		passEditText.setTypeface(Typeface.DEFAULT);
		passEditText.setTransformationMethod(new PasswordTransformationMethod());
		
		card_password_autofill = (EditText) owner.findViewById(R.id.card_password);
		card_password_autofill.setTypeface(Typeface.DEFAULT);
		card_password_autofill.setTransformationMethod(new PasswordTransformationMethod());
		
		cardNumber = (EditText) owner.findViewById(R.id.cardNumber);
		amount = (EditText) owner.findViewById(R.id.chargeAmount);
		
		zalosdk_card_date_lb_ctl = (TextView) owner.findViewById(R.id.zalosdk_card_date_lb_ctl);
		
		/* EDIT MANUAL */
		owner.findViewById(R.id.edit_card_manual).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				enableOldPaymentView();
			}
		});
		
		/* LISTENERS */
		cardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Six or more characters are enough to match a bank prefix. Clearing the field
				// returns the page to its default state. Lengths from 1 to 5 change nothing.
				String number = s.toString().trim();
				if ( number.length() >= 6 ) {
					findBank(number);
				} else if ( number.length() == 0 ) {
					initDefaultStateView();
				}
			}
		});
		
		/* AUTOFILL */
		autofill_amount = (EditText) owner.findViewById(R.id.chargeAmount_autofill);
		// A positive fixed amount shows the read-only amount view and hides both amount inputs.
		// Otherwise a positive suggested amount prefills both the manual and the autofill amount
		// inputs.
		if (info.amount > 0) {
			Utils.setViewVisible(owner, R.id.payment_method_amount, View.VISIBLE);
			amount.setVisibility(View.GONE);
			autofill_amount.setText(String.valueOf(info.amount));
			autofill_amount.setVisibility(View.GONE);
		} else if (info.suggestAmount > 0) {
			amount.setText(String.valueOf(info.suggestAmount));
			autofill_amount.setText(String.valueOf(info.suggestAmount));
		}
		
		cardNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the number field with at least six characters that matched no bank hides
				// the keyboard and opens the selector popup, so the user can pick the bank by
				// hand.
				if (!hasFocus && !isCardNumberDetected) {
					String text = cardNumber.getText().toString().trim();
					if ( text.length() >= 6 ) {
						// Nhap linh tinh nen khong tim thay ung vien
						InputMethodManager imm = (InputMethodManager) owner
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(cardNumber.getWindowToken(), 0);
						showBankSelectorPopup();
					}
				}
			}
		});
		
		// Shared by the year, password and last-four-digit fields. A Done action or an Enter key
		// press submits the form through a programmatic click on the submit button.
		OnEditorActionListener editorActionListener = new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submit_button.performClick();
					handled = true;
				}
				return handled;
			}

		};
		
		cardMonth.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Next or Enter in the month field moves focus to the year field instead of
				// submitting.
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

					cardYear.requestFocus();
					handled = true;
				}
				return handled;
			}
		});
		
		cardMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing focus and requesting it again after 200 ms makes a tap on a field that
				// already has focus go through a full focus change.
				cardMonth.clearFocus();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						cardMonth.requestFocus();		
					}
				}, 200);
				
			}
		});
		
		cardYear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cardYear.clearFocus();
				handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								cardYear.requestFocus();		
							}
						}, 200);
			}
		});
		
		
		cardYear.setOnEditorActionListener(editorActionListener);
		passEditText.setOnEditorActionListener(editorActionListener);
		card_password_autofill.setOnEditorActionListener(editorActionListener);
		((EditText) owner.findViewById(R.id.fill_4_last_digit)).setOnEditorActionListener(editorActionListener);
		
		
		// A saved record switches the page to the autofill form. A record that fails to parse is
		// logged, and the autofill values that were not read stay as they were.
		if (! TextUtils.isEmpty(bankCache) ) {
			try {
				JSONObject jsBankCache = new JSONObject(bankCache);
				autofill_cardName = jsBankCache.optString("autofill_cardName", "");
				autofill_cardNumber = jsBankCache.optString("autofill_cardNumber", "");
				autofill_cardMonth = jsBankCache.optString("autofill_cardMonth", "");
				autofill_cardYear = jsBankCache.optString("autofill_cardYear", "");
				autofill_cardNumberEncrypt = jsBankCache.optString("autofill_cardNumberEncrypt", "");
				digit = jsBankCache.optString("autofill_digit", "");
			} catch (Exception e) {
				Log.e(getPageString(), e.getMessage());
			}
			
			((TextView) owner.findViewById(R.id.card_name)).setText(autofill_cardName);
			cardName.setTag(cardName.getId(), true);
			cardName.setText(autofill_cardName);
			
			cardNumber.setTag(cardNumber.getId(), true);
			// The cached number is split into groups of four joined by "-" for the display label.
			// The raw number goes into cardNumber, which fires the text watcher; findBank returns
			// early on a number that contains "xxxx".
			String[] groupSizes = "4:4:4:4:4:4:4".split(":");
			String autoSeperate = Utils.formatDigit(groupSizes, autofill_cardNumber, "-");
			cardNumber.setText(autofill_cardNumber);
			((TextView) owner.findViewById(R.id.card_serial_number)).setText(autoSeperate);
			
			bankInfo = StringResource.getBankInfoFromBankCode(bankCode);
			atmFlag = bankInfo.opt;
			payment_method_name.setText(bankInfo.nameDisplay);
			// For password banks, the password input replaces the last-four-digit field.
			// getPaymentTask then uses the cached digit value in its place. Date banks get their
			// cached month and year filled in.
			if (1 == (bankInfo.opt&1)) {
				card_password_autofill.setVisibility(View.VISIBLE);
				card_password_autofill.setHint("Mật mã thẻ "+bankInfo.nameDisplay);
				owner.findViewById(R.id.fill_4_last_digit).setVisibility(View.GONE);
			} else if ( (2 == (bankInfo.opt&2)) || (4 == (bankInfo.opt&4)) ) {
				cardMonth.setText(autofill_cardMonth);
				cardMonth.setTag(cardMonth.getId(), true);
				cardYear.setText(autofill_cardYear);
				cardYear.setTag(cardYear.getId(), true);
			}
			Utils.setTextViewContent(owner, R.id.payment_method_description_save_card, info.displayInfo);
			disableOldPaymentView();
			
		} else {
			enableOldPaymentView();
		}
		
		final View sv = owner.findViewById(R.id.atm_listsv);
		ViewTreeObserver vto = sv.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removing the listener on its first callback makes the measurement run once,
				// after the list view has a width.
				sv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int sw = sv.getMeasuredWidth();
				try {
					if (DeviceHelper.isScreenPortrait(owner)) {
						// For example, a 1000 px width gives 400x200 px icons with 50 px padding
						// in portrait, and 250x150 px icons with 30 px padding in landscape. These
						// sizes stay 0 if the popup is built before this callback runs.
						itemWidth = (int) (sw * 0.4f);
						itemHeight = (int) (itemWidth * 0.5);
						itemPadding = (int) (sw * 0.05f);
					} else {
						itemWidth = (int) (sw * 0.25f);
						itemHeight = (int) (itemWidth * 0.6);
						itemPadding = (int) (sw * 0.03f); 
					}
				} catch (Exception e) {

				}
			}
		});
		
		// Each ZView from the page's parsed configuration sets the visibility of the view with its
		// id. Ids that are not found in the layout are skipped.
		List<AbstractView> list = CommonXMLParser.getInstance(owner, getPageString()).getFactory().getListAbstractViews();
		for (AbstractView abstractView : list) {
			if (abstractView instanceof ZView) {
				ZView v = (ZView) abstractView;
				View view = owner.findViewById(v.getId());
				if (view != null) {
					view.setVisibility(v.isEnable() ? View.VISIBLE : View.GONE);
				}
			}
		}
		
		// The camera button is removed when the camera permission is missing, when the API level
		// is below Honeycomb, or when ATM is listed in ocrOffChannels.
		if (!Utils.isPermissionGranted(owner, Manifest.permission.CAMERA) || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || 
				(info.ocrOffChannels != null && info.ocrOffChannels
				.contains(ZaloPaymentInfo.OCROffChannel.ATM) )) {
			take_photo.setVisibility(View.GONE);
			take_photo.setOnClickListener(null);
		}
	
	}
	
	String statusUrl;
	boolean isATMPopupShow;
	
	private void setUpBankPopUpLandScape(int itemWidth, int itemHeight,
			int itemPadding) throws JSONException {
		LinearLayout lctn = (LinearLayout) owner
				.findViewById(R.id.atm_listctn);			
    	JSONArray bankIconSrc = getBankLists();
    	JSONArray bankIconSrcNew = new JSONArray();
    	int bankCount = bankIconSrc.length();
    	// numItem equals bankCount, so the outer loop builds a single page, split into groups of
    	// itemPerRow. For example, 5 banks give 3 groups, and the last group gets an empty
    	// JSONObject as filler. With no banks, nothing is built.
    	int numItem = bankCount;
    	int itemPerRow = 2;
		for (int i = 0; i < bankCount; i += numItem) {
			JSONArray obj = new JSONArray();
			for (int j = 0; j < numItem; j += itemPerRow) {
				JSONArray eachRow = new JSONArray();
				for (int k = 0; k < itemPerRow; k++) {
					JSONObject objIn;
					if (i + j + k < bankCount) {
						objIn = bankIconSrc.getJSONObject(i + j + k);
					} else {
						objIn = new JSONObject();
					}
					eachRow.put(objIn);
				}
				obj.put(eachRow);
			}
			bankIconSrcNew.put(obj);
		}
		
		// The 2 dp inner padding is converted to pixels for the current screen density.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, owner.getResources().getDisplayMetrics());
		// LAYOUT
		for (int i = 0; i < bankIconSrcNew.length(); i++) {
			JSONArray bankPage = bankIconSrcNew.getJSONArray(i);
			for (int j = 0; j < bankPage.length(); j++) {
				JSONArray bankRow = bankPage.getJSONArray(j);
				ImageView iv;
				if (bankRow.length() > 0) {
					LinearLayout row = new LinearLayout(lctn.getContext());
					// In landscape each group is laid out vertically, so each group of two becomes
					// a column of stacked icons.
					row.setOrientation(LinearLayout.VERTICAL);
					row.setGravity(Gravity.CENTER_VERTICAL);
					for (int k = 0; k < bankRow.length(); k++) {
						JSONObject bank = bankRow.getJSONObject(k);
						// Filler entries have no "code", so they take no slot in the grid.
						if (bank.has("code")) {
							iv = new ImageView(owner);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									itemWidth, itemHeight);
							layoutParams.width = itemWidth;
							layoutParams.height = itemHeight;
							// Alternating top and bottom margins keep a consistent gap between the
							// two icons stacked in a column.
							if ((k % 2) == 0) {
								layoutParams.setMargins(0, itemPadding,
										itemPadding, itemPadding / 2);
							} else {
								layoutParams.setMargins(0, itemPadding / 2,
										itemPadding, itemPadding);
							}
							iv.setLayoutParams(layoutParams);
							iv.setTag(bank.optString("code"));
							iv.setImageBitmap(getBankLogo(bank
									.optString("icon")));
							iv.setScaleType(ScaleType.FIT_XY);
							AbstractView.setBackgroundResource(iv, R.drawable.zalosdk_border12);
							iv.setPadding((int)px, (int)px, (int)px, (int)px);
							iv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only one icon is highlighted at a time: the previous
									// selection gets its normal border back before the tapped icon
									// is marked. Any selection makes the OK button clickable.
									if (currentBankSelect == null) {
										currentBankSelect = (ImageView) v;
										AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border08);
									} else {
										AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border12);
										currentBankSelect = (ImageView) v;
										AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border08);
									}
									bankSelectorButton.setClickable(true);
									AbstractView.setBackgroundResource(bankSelectorButton, R.drawable.zalosdk_border07);
								}
							});
							row.addView(iv);
						}
					}
					lctn.addView(row, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}
	
	/**
	 * Uses the same grouping as the landscape layout, but each group is a horizontal row with
	 * alternating left and right margins.
	 */
	private void setUpBankPopUpPortrait(int itemWidth, int itemHeight,
			int itemPadding) throws JSONException {
		LinearLayout lctn = (LinearLayout) owner
				.findViewById(R.id.atm_listctn);

    	JSONArray bankIconSrc = getBankLists();
    	JSONArray bankIconSrcNew = new JSONArray();
    	int bankCount = bankIconSrc.length();
    	int numItem = bankCount;
    	int itemPerRow = 2;
		for (int i = 0; i < bankCount; i += numItem) {
			JSONArray obj = new JSONArray();
			for (int j = 0; j < numItem; j += itemPerRow) {
				JSONArray eachRow = new JSONArray();
				for (int k = 0; k < itemPerRow; k++) {
					JSONObject objIn;
					if (i + j + k < bankCount) {
						objIn = bankIconSrc.getJSONObject(i + j + k);
					} else {
						objIn = new JSONObject();
					}
					eachRow.put(objIn);
				}
				obj.put(eachRow);
			}
			bankIconSrcNew.put(obj);
		}
		
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, owner.getResources().getDisplayMetrics());
		// LAYOUT
		for (int i = 0; i < bankIconSrcNew.length(); i++) {
			JSONArray bankPage = bankIconSrcNew.getJSONArray(i);
			for (int j = 0; j < bankPage.length(); j++) {
				JSONArray bankRow = bankPage.getJSONArray(j);
				ImageView iv;
				if (bankRow.length() > 0) {
					LinearLayout row = new LinearLayout(lctn.getContext());
					row.setOrientation(LinearLayout.HORIZONTAL);
					for (int k = 0; k < bankRow.length(); k++) {
						JSONObject bank = bankRow.getJSONObject(k);
						if (bank.has("code")) {
							iv = new ImageView(owner);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									itemWidth, itemHeight);
							layoutParams.width = itemWidth;
							layoutParams.height = itemHeight;
							if ((k % 2) == 0) {
								layoutParams.setMargins(itemPadding,
										itemPadding, itemPadding / 2, 0);
							} else {
								layoutParams.setMargins(itemPadding / 2,
										itemPadding, itemPadding, 0);
							}
							iv.setLayoutParams(layoutParams);
							iv.setTag(bank.optString("code"));
							iv.setImageBitmap(getBankLogo(bank
									.optString("icon")));
							iv.setScaleType(ScaleType.FIT_XY);
							AbstractView.setBackgroundResource(iv, R.drawable.zalosdk_border12);
							iv.setPadding((int)px, (int)px, (int)px, (int)px);
							iv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (currentBankSelect == null) {
										currentBankSelect = (ImageView) v;
										AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border08);
									} else {
										AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border12);
										currentBankSelect = (ImageView) v;
										AbstractView.setBackgroundResource(currentBankSelect, R.drawable.zalosdk_border08);
									}
									bankSelectorButton.setClickable(true);
									AbstractView.setBackgroundResource(bankSelectorButton, R.drawable.zalosdk_border07);
								}
							});
							row.addView(iv);
						}
					}
					lctn.addView(row, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}
	
	/**
	 * Shows the saved-card form and hides the manual one.
	 */
	private void disableOldPaymentView() {
		isAutofill = true;
		owner.findViewById(R.id.autofill_container).setVisibility(View.VISIBLE);
		owner.findViewById(R.id.normal_form_container).setVisibility(View.GONE);
	}
	
	/**
	 * Shows the manual form with all card fields emptied and the password and date inputs hidden.
	 * The null checks let it run whether or not the fields have been looked up yet.
	 */
	private void enableOldPaymentView() {
		isAutofill = false;
		
		owner.findViewById(R.id.autofill_container).setVisibility(View.GONE);
		owner.findViewById(R.id.normal_form_container).setVisibility(View.VISIBLE);
		
		if (cardName != null) {
			cardName.setText("");
		}
		
		if (cardNumber != null) {
			cardNumber.setText("");
		}
		
		if (passEditText != null) {
			passEditText.setText("");
			passEditText.setVisibility(View.GONE);
		}
		
		if (cardMonth != null) {
			cardMonth.setText("");
		}
		
		if (cardYear != null) {
			cardYear.setText("");
		}
		
		owner.findViewById(R.id.date_container).setVisibility(View.GONE);
		payment_method_name.setText("Thanh toán bằng ATM");
	}
	
	/**
	 * Unlike enableOldPaymentView, this keeps the name, month and year text. It clears
	 * lastBankNumber and the detection flag so the next six-digit input is matched again from
	 * scratch.
	 */
	private void initDefaultStateView() {
		isAutofill = false;
		isCardNumberDetected = false;
		lastBankNumber = "";
		
		owner.findViewById(R.id.autofill_container).setVisibility(View.GONE);
		owner.findViewById(R.id.normal_form_container).setVisibility(View.VISIBLE);
		
		if (passEditText != null) {
			passEditText.setText("");
			passEditText.setVisibility(View.GONE);
		}
		
		owner.findViewById(R.id.date_container).setVisibility(View.GONE);
		payment_method_name.setText("Thanh toán bằng ATM");
	}
	
	String lastBankNumber;
	boolean isCardNumberDetected;
	/**
	 * Matches the typed number against each supported bank's prefixes and applies the first bank
	 * that matches. If none match, it clears any earlier detection.
	 */
	private void findBank(String s) {
		// lastBankNumber remembers the prefix that was last applied, so repeated keystrokes under
		// the same prefix do not rebuild the fields.
		if ( lastBankNumber == null ) lastBankNumber = "";
		if ( s.contains("xxxx") ) {
			return;
		}
		CommonXMLParser.getInstance(owner, getPageString()).loadBankInfoFromXml();
		for (BankInfo bank : StringResource.bankSupport) {
			if ( ! TextUtils.isEmpty(bank.number) ) {
				// bank.number holds prefixes separated by "~". For example, "111~222" matches the
				// input "2223334" through its second prefix.
				String[] n = bank.number.split("~");
				for (String num : n) {
					if ( s.startsWith(num) ) {
						isCardNumberDetected = true;
						// The same prefix is already applied, so the fields only need to stay as
						// they are.
						if ( lastBankNumber.equals(num) ) {
							return;
						}
						atmFlag = bank.opt;
						// opt
						passEditText.setVisibility(View.GONE);
						owner.findViewById(R.id.date_container).setVisibility(View.GONE);
						cardName.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
						cardName.setOnEditorActionListener(null);
						payment_method_name.setText(bank.nameDisplay);
						if (1 == (atmFlag&1) ) {
							passEditText.setVisibility(View.VISIBLE);
							passEditText.setTypeface(Typeface.DEFAULT);
							passEditText.setHint("Mật mã thẻ "+bank.nameDisplay);
							passEditText.setTag(passEditText.getId(), true);
						} else if ( (2 == (atmFlag&2)) || (4 == (atmFlag&4)) ) {
							initCardDate();
						} else if (atmFlag == 0) {
							cardName.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
							OnEditorActionListener editorActionListener = new OnEditorActionListener() {

								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {
									boolean handled = false;
									if (actionId == EditorInfo.IME_ACTION_DONE
											|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
													.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
										submit_button.performClick();
										handled = true;
									}
									return handled;
								}

							};
							cardName.setOnEditorActionListener(editorActionListener);
						}
						
						lastBankNumber = num;
						bankInfo = bank;
						
						// For the "123PDAB" bank code, the date inputs are hidden whatever its opt
						// bits are, and the name field submits on Done.
						if (bankInfo.bankCode.equals("123PDAB")) {
							owner.findViewById(R.id.date_container).setVisibility(View.GONE);
							cardName.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
							OnEditorActionListener editorActionListener = new OnEditorActionListener() {
								
								@Override
								public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
									boolean handled = false;
									if (actionId == EditorInfo.IME_ACTION_DONE
										|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN 
										&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
										submit_button.performClick();
										handled = true;
									}
									return handled;
								}
								
							};
							cardName.setOnEditorActionListener(editorActionListener);
						}
						return;
					}
				} // FOR
			} // IF
		} // FOR
		
		// No prefix matched: an earlier match is dropped, so the popup handlers can offer manual
		// selection.
		if ( ! lastBankNumber.isEmpty() ) {
			isCardNumberDetected = false;
			lastBankNumber = "";
		}
		if (!isCardNumberDetected) payment_method_name.setText("Thanh toán bằng ATM");
	}
	
	String autofill_cardName;
	String autofill_cardNumber;
	String autofill_cardNumberEncrypt;
	String autofill_cardMonth;
	String autofill_cardYear;
	String digit;
	TextView zalosdk_card_date_lb_ctl;
	
	protected void initCardDate() {
		// Bit 4 switches the label to expiry date; otherwise it reads issue date. The same word is
		// placed in the month and year field tags.
		String title = "Ngày phát hành: ";
		if ((atmFlag & 4) == 4) {
			title = "Ngày hết hạn: ";
			cardMonth.setTag("hết hạn");
			cardYear.setTag("hết hạn");
		} else {
			cardMonth.setTag("phát hành");
			cardYear.setTag("phát hành");
		}
		zalosdk_card_date_lb_ctl.setText(title);
		owner.findViewById(R.id.date_container)
				.setVisibility(View.VISIBLE);
	}
	
	int atmFlag;
	EditText cardName;
	EditText cardNumber;
	EditText cardMonth;
	EditText cardYear;
	EditText amount;
	
	EditText card_password_autofill;
	EditText autofill_amount;
	EditText passEditText;
	

	public String getCurrentBankName() {
		String s = "";
		try {
			s = bankInfo.nameDisplay;
		} catch (Exception e) {
		}
		return s;
	}
	
	public String getCurrentCardCode() {
		String s = "";
		try {
			s = bankInfo.bankCode;
		} catch (Exception e) {
		}
		return s;
	}

	@Override
	protected PaymentTask getPaymentTask() {
		// Runs when any validation alert is dismissed. After three wrong last-four-digit attempts,
		// it clears the saved card for bankCode and resets the form to manual entry.
		PaymentAlertDialog.OnOkListener okListener = new PaymentAlertDialog.OnOkListener() {
			
			@Override
			public void onOK() {
				if (countFillError >= 3) {
					isAutofill = false;
					amount.setText("");
					clearPaymentInfo(bankCode);
					enableOldPaymentView();
				}
				AbstractView.setBackgroundResource(submit_button,R.drawable.zalosdk_border07);
			}
		};
		
		if ( isAutofill ) {
			String last4Digit;
			if (1 == (bankInfo.opt&1)) {
				// For password banks, the last four digits come from the cache instead of from
				// user input.
				last4Digit = digit;
			} else {
				last4Digit = ((EditText) owner.findViewById(R.id.fill_4_last_digit)).getText().toString().trim();
			}
			
			String amount_input = autofill_amount.getText().toString().trim();
			if ( TextUtils.isEmpty(amount_input) ) {
				Utils.showAlertDialog(owner, "Vui lòng nhập số tiền", okListener);
				return null;
			}
			
			int index = autofill_cardNumber.indexOf("x");
			
			// The masked cached number is cut at its first "x" and the typed digits are appended.
			// For example, "1234xxxx" with "5678" gives "12345678", whose MD5 must equal the
			// stored hash.
			String fullCardNumber = autofill_cardNumber.substring(0, index) + last4Digit;
	        String securedCardNumber = Utils.md5(fullCardNumber);
	        
	        if ( ! securedCardNumber.equals(autofill_cardNumberEncrypt) ) {
	        	// Each mismatch counts, including an empty entry. The first two mismatches explain
	        	// what went wrong, and the third reports that the limit has been reached.
	        	countFillError++;
	        	Log.i("debuglog", "countFillError: "+countFillError);
	        	if ( countFillError < 3 ) {
	        		if ( TextUtils.isEmpty(last4Digit) ) {
	        			Utils.showAlertDialog(owner, "Vui lòng nhập 4 số cuối mã thẻ", okListener);
	        			return null;
	        		} else {
	        			Utils.showAlertDialog(owner, "4 số cuối mã thẻ không chính xác", okListener);
	        			return null;
	        		}
	        	} else {
	        		Utils.showAlertDialog(owner, "Bạn đã nhập sai quá 3 lần cho phép", okListener);
	            	return null;
	        	}
	        }
	        
	        // Once the digits check out, the rebuilt number, the amount and any typed password are
	        // copied into the manual fields, so the checks and the task below read one set of
	        // fields on both paths.
	        cardNumber.setText(fullCardNumber);
	        amount.setText(amount_input);
	        amount.setTag(amount.getId(), true);
	        
	        String pass = card_password_autofill.getText().toString();
			if (passEditText != null && !TextUtils.isEmpty(pass)) {
				passEditText.setText(pass);
				passEditText.setTag(passEditText.getId(), true);
			}
		}
		
		if ( 1 == (atmFlag&1) ) {
			if ( TextUtils.isEmpty(passEditText.getText().toString().trim()) ) {
				Utils.showAlertDialog(owner, "Vui lòng nhập mật khẩu thẻ", okListener);
	        	return null;
			}
			
		} else if ( (2 == (atmFlag&2)) || (4 == (atmFlag&4))  ) {
			// The "123PDAB" bank skips the date checks.
			int tmp = 0;
			if ( !bankInfo.bankCode.equals("123PDAB") ) {
				// The month and year labels come from getTag and are appended to the messages when
				// present.
				String tag = (String) getTag(R.id.zalosdk_month_ctl);
				if ( TextUtils.isEmpty(cardMonth.getText().toString().trim())  ) {
		        	Utils.showAlertDialog(owner, "Vui lòng nhập tháng "+(tag != null ? tag : ""), okListener);
		        	return null;
				}
				try {
					// Text that is not a number leaves tmp at 0, which fails the 1 to 12 range
					// check.
					tmp = Integer.parseInt( cardMonth.getText().toString().trim() );
				} catch (Exception e) {}
				
				if (tmp <= 0 || tmp > 12) {
					Utils.showAlertDialog(owner, "Tháng "+(tag != null ? tag : "")+" không hợp lệ", okListener);
		        	return null;
				}
				
				// Set to -1 before the year is parsed, so text that is not a number fails the 0 to
				// 99 check. A two-digit year such as 27 passes.
				tmp = -1;
				tag = (String) getTag(R.id.zalosdk_year_ctl);
				if ( TextUtils.isEmpty(cardYear.getText().toString().trim() )   ) {
		        	Utils.showAlertDialog(owner, "Vui lòng nhập năm "+(tag != null ? tag : ""), okListener);
		        	return null;
				}
				
				try {
					tmp = Integer.parseInt( cardYear.getText().toString().trim() );
				} catch (Exception e) {}
				if (tmp < 0 || tmp > 99) {
					Utils.showAlertDialog(owner, "Năm "+(tag != null ? tag : "")+" không hợp lệ", okListener);
		        	return null;
				}
			}
			
		}
		// Clears the VIB state before the new task exists, so results from this submit are handled
		// here and not in the VIB adapter.
		resetVIBPayment();
		SubmitAtmBankCardSelectorTask task = new SubmitAtmBankCardSelectorTask();
		task.owner = this;
		return task;
	}
	
	ImageView currentBankSelect;
	View bankSelectorButton;
	
	@SuppressWarnings("deprecation")
	protected JSONArray getBankLists() {
		JSONArray bankList = new JSONArray();
		// Bank data is reloaded from XML on each call. Each entry carries the icon, code and name
		// that the popup grid reads.
		CommonXMLParser.getInstance(owner, getPageString()).loadBankInfoFromXml();

		for (BankInfo bank : StringResource.bankSupport) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("icon", bank.icon);
				obj.put("code", bank.bankCode);
				obj.put("name", bank.nameDisplay);
				bankList.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bankList;
	}
	
	@Override
	protected void setupUIHideKeyBoard(final Activity activity, View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {		
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int id = v.getId();
					// Touches on the exit or back controls skip the popup. Touches elsewhere open
					// it when the focused number field holds six or more unmatched characters.
					if (id != R.id.zalosdk_exit_ctl && id != R.id.channel_back) {
						if ( cardNumber.isFocused() && !isCardNumberDetected ) {
							String text = cardNumber.getText().toString().trim();
							if ( text.length() >= 6 ) {
								// Nhap linh tinh nen khong tim thay ung vien
								InputMethodManager imm = (InputMethodManager) owner
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(cardNumber.getWindowToken(), 0);
								showBankSelectorPopup();
							}
						}
					}
					
					Utils.hideSoftKeyboard(activity);
					
					// Returning false leaves the touch unconsumed, so the touched view still gets
					// its own click.
					return false;
				}
				
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUIHideKeyBoard(activity, innerView);
			}
		}
	}
	
	public void loadSmlPayUrl(String payUrl) {
		isVIB = false;
		// The bridge is created once and reused. Registering this adapter makes its
		// JavascriptInterface methods the target for the page's results.
		if (paymentBridge == null) {
			paymentBridge = new WebPaymentBridge(owner.getApplicationContext());
			paymentBridge.setPaymentJsInterface(this);
		}
		
		paymentBridge.shouldHandle = true;
		paymentBridge.loadUrl(payUrl);
	}

	public void loadSmlVIBPayUrl(String payUrl) {
		isVIB = true;
		if (paymentBridge == null) {
			paymentBridge = new WebPaymentBridge(owner.getApplicationContext());
			paymentBridge.setPaymentJsInterface(this);
		}
		
		paymentBridge.shouldHandle = true;
		paymentBridge.loadUrl(payUrl);
	}
	
	private void smlSubmitCardInfo() {
		SubmitSmlCardInfoTaskNew task = new SubmitSmlCardInfoTaskNew();
		task.paymentBridge = paymentBridge;
		task.owner = this;
		task.atmFlag = atmFlag;
		task.bankCode = bankInfo.bankCode;
		// The value returned by execute() is passed straight to onCompleted on the calling thread.
		task.onCompleted(task.execute());
	}
	
	private void showSmlOtpPage(String otpImg) {
		Log.i(getClass().getName(), "show sml otp");
		
		SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Stores the OTP image, page id and the bank's captcha setting for the next page, then
		// calls nextAdapter with 11.
		editor.putString("optImg", otpImg);
		editor.putInt("pageId", 2);
		editor.putString("captcha", bankInfo.captcha);
	
		// commit writes synchronously, so the values are stored before the page switch.
		editor.commit();
		
		// The bridge is handed over through GlobalData and this adapter is detached as its script
		// target, so later results no longer reach onJsPaymentResult here.
		GlobalData.paymentBridge = paymentBridge;
		paymentBridge.setPaymentJsInterface(null);
		PaymentAdapterFactory.nextAdapter(this, 11);
	}
	
	private void showMBOtpPage(String otpImg, String otpimgsrc) {
		Log.i(getClass().getName(), "show mb otp page");
		
		SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("optImg", otpImg);
		editor.putString("otpimgsrc", otpimgsrc);
		editor.putInt("pageId", 2);
	
		editor.commit();
		
		GlobalData.paymentBridge = paymentBridge;
		paymentBridge.setPaymentJsInterface(null);
		PaymentAdapterFactory.nextAdapter(this, 13);
	}
	
	private void showVtbCaptchaPage(String otpImg, String otpimgsrc) {
		Log.i(getClass().getName(), "show vtb captcha page");

		SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("optImg", otpImg);
		editor.putString("otpimgsrc", otpimgsrc);
		editor.putInt("pageId", 2);
	
		editor.commit();
		
		GlobalData.paymentBridge = paymentBridge;
		paymentBridge.setPaymentJsInterface(null);
		PaymentAdapterFactory.nextAdapter(this, 12);
	}
	
	private void showVcbAccPage(String otpImg, String otpimgsrc) {
		Log.i(getClass().getName(), "show sml vcb login");
		
		SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("optImg", otpImg);
		editor.putString("otpimgsrc", otpimgsrc);
		// Stores page id 11, unlike the OTP pages, which store 2.
		editor.putInt("pageId", 11);
	
		editor.commit();
		
		GlobalData.paymentBridge = paymentBridge;
		paymentBridge.setPaymentJsInterface(null);
		PaymentAdapterFactory.nextAdapter(this, 11);
	}
	
	private void showDongAAccPage(String otpImg, String otpimgsrc) {
		SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("optImg", otpImg);
		editor.putString("otpimgsrc", otpimgsrc);
		editor.putInt("pageId", 11);

		editor.commit();
		
		GlobalData.paymentBridge = paymentBridge;
		paymentBridge.setPaymentJsInterface(null);
		PaymentAdapterFactory.nextAdapter(this, 11);
	}
	
	private void showVibAccPage() {
		// Setting currentStep to 1 makes onJsPaymentResult forward later results to the VIB
		// adapter.
		currentStep = 1;
		SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("pageId", PaymentAdapterFactory.VIB_PAGE);
		editor.commit();
		GlobalData.paymentBridge = paymentBridge;
		paymentBridge.setPaymentJsInterface(null);
		PaymentAdapterFactory.nextAdapter(this, PaymentAdapterFactory.VIB_PAGE);
	}
	
	@JavascriptInterface
	public void logDebug(String text) {
		Log.d("Debug webview: ", text);
	}
	
	@JavascriptInterface
	public void onJsPaymentResult(final String resultData) {
		Log.i("debuglog", "ATM.java onJsPaymentResult"+resultData);
		// Forwarding needs all three: a VIB load, an existing VIB adapter, and a step already past
		// the first page.
		if (isVIB && PaymentAdapterFactory.getSmlVIBCardPaymentAdapter() != null && currentStep > 0) {
		    PaymentAdapterFactory.getSmlVIBCardPaymentAdapter().onJsPaymentResult(resultData);
		} else {
			try {
				final JSONObject obj = new JSONObject(resultData);
				Log.i(getClass().getName() + " onJsPaymentResult", obj.toString());
			
				if (!this.shouldStop) {
				
					// Script callbacks do not arrive on the UI thread, so the dialog and page work
					// is posted to it. Nothing runs once shouldStop has been set.
					owner.runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							try {
								processingDlg.hideView();
								
								// A result with no message is routed by pageId, which defaults to
								// 1. A result with a message is treated as a failure.
								int pageId = obj.optInt("pageId", 1);
								if (TextUtils.isEmpty(obj.optString("message", ""))) {
									
									if (pageId == 2) {
										String otpimg = obj.optString("otpimg", "");
										String otpimgsrc = obj.optString("otpimgsrc", "");
										
										// Two icon values get their own captcha or OTP pages, and
										// every other bank goes to showSmlOtpPage. In each branch,
										// an image value that is empty or starts with "data:," is
										// replaced by its source URL.
										if (bankInfo.icon.equals("vietinbank")) {
											if (!TextUtils.isEmpty(otpimg) && !otpimg.startsWith("data:,")) {
												showVtbCaptchaPage(otpimg, null);
											} else {
												showVtbCaptchaPage(null, otpimgsrc);
											}
										} else if (bankInfo.icon.equals("mbbank")) {
											if (!TextUtils.isEmpty(otpimg) && !otpimg.startsWith("data:,")) {
												showMBOtpPage(otpimg, null);
											} else {
												showMBOtpPage(null, otpimgsrc);
											}
										} else {
											showSmlOtpPage(otpimg);
										}
									} else if (pageId == 11) {
										String otpimg = obj.optString("captimg", "");
										String otpimgsrc = obj.optString("captimgsrc", "");
										
										// The "123PDAB" bank code gets the DongA account page, and
										// every other bank gets the account page for the other
										// banks. Both take the captcha image or its source URL by
										// the same rule.
										if (bankInfo.bankCode.equalsIgnoreCase("123PDAB")) {
											if (!TextUtils.isEmpty(otpimg) && !otpimg.startsWith("data:,")) {
												showDongAAccPage(otpimg, null);
											} else {
												showDongAAccPage(null, otpimgsrc);
											}
										} else {
											if (!TextUtils.isEmpty(otpimg) && !otpimg.startsWith("data:,")) {
												showVcbAccPage(otpimg, null);
											} else {
												showVcbAccPage(null, otpimgsrc);
											}
										}
									} else if ( pageId == 1 ) {
										// pageId 1 resubmits the card info only when the result
										// explicitly sets shouldStop to false, because a missing
										// flag counts as true.
										if ( !obj.optBoolean("shouldStop", true) ) {
											processingDlg.showView(PaymentProcessingDialog.Status.ATMPROCESSING);
											smlSubmitCardInfo();
										}
									} else if ( isVIB && pageId == PaymentAdapterFactory.VIB_PAGE) {
									    // Only the first VIB page result opens the VIB page. Later
									    // ones are forwarded by the check above.
									    if (currentStep == 0) {
									        showVibAccPage();
									    }
									}
								} 
								else {
									// A message means the flow failed. Loading stops, and
									// shouldStop stored here blocks any later callbacks.
									shouldStop = obj.optBoolean("shouldStop", false);
									String message = obj.optString("message", "");
									alertDlg.hideOkButton(false);
									
									if (paymentBridge != null) {
										paymentBridge.stopLoading();
									}
									
									alertDlg.showAlert(message);
								}
	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	boolean isPopUpShow;
	/**
	 * Disables the form behind the popup and shows the popup.
	 */
	protected void showBankSelectorPopup() {
		Utils.enableDisableViewGroup(
				(ViewGroup) owner.findViewById(R.id.container), false);
		owner.findViewById(R.id.popup_atm).setVisibility(View.VISIBLE);

		// The icon grid is built only on the first showing, using the sizes measured at layout
		// time. Build errors are swallowed, which leaves a partial grid.
		if (!isATMPopupShow) {
			isATMPopupShow = true;
			
			try {
				if (DeviceHelper.isScreenPortrait(owner)) {
					setUpBankPopUpPortrait(itemWidth, itemHeight, itemPadding);
				} else {
					setUpBankPopUpLandScape(itemWidth, itemHeight, itemPadding);
				}
			} catch (Exception e) { }
		}
		
		isPopUpShow = true;
		
		// The OK button stays disabled until an icon is tapped.
		if (currentBankSelect == null) {
			bankSelectorButton.setClickable(false);
			AbstractView.setBackgroundResource(bankSelectorButton, R.drawable.zalosdk_border15);
		}
	}
}
