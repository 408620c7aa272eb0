/*
 * Base class of the pages shown inside PaymentChannelActivity: a subclass supplies a layout, an
 * asset page name, page setup and a submit task. showPage sets the layout, finds the shared
 * controls, publishes the page XML's bank list and only then calls initPage, so subclasses can
 * rely on both being ready. Pressing submit asks the subclass for a PaymentTask, shows the
 * processing dialog, runs execute on a new thread and passes its result to onCompleted on the UI
 * thread. Every page shares the activity's payment info and its two dialogs.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.resource.CommonXMLParser;
import com.ralravel.zalo.zalosdk.resource.R;

import org.json.JSONObject;

/** A page of PaymentChannelActivity. */
public abstract class CommonPaymentAdapter {
	protected PaymentChannelActivity owner;
	protected ZaloPaymentInfo info;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected Button submit_button;
	protected TextView payment_method_name;
	protected PaymentProcessingDialog processingDlg;
	protected PaymentAlertDialog alertDlg;
	protected boolean shouldStop;
	/**
	 * Kept from construction until showPage hands it to initPage.
	 */
	private final Bundle savedInstanceState;

	/**
	 * Copies the owner's info and dialogs, so the activity must create them before building any
	 * page, as onCreate does.
	 */
	public CommonPaymentAdapter(PaymentChannelActivity owner, Bundle savedInstanceState) {
		this.owner = owner;
		this.info = owner.info;
		this.processingDlg = owner.processingDlg;
		this.alertDlg = owner.alertDlg;
		this.savedInstanceState = savedInstanceState;
	}

	public abstract String getPageString();

	protected abstract int getLayoutId();

	protected abstract void initPage(Bundle savedInstanceState);

	/** The task that submits the page, or null when the page has told the user what is wrong. */
	protected abstract PaymentTask getPaymentTask();

	void showPage() {
		// The layout must be set first: every findViewById below and in initPage searches it.
		owner.setContentView(getLayoutId());
		submit_button = (Button) owner.findViewById(R.id.submit_button);
		payment_method_name = (TextView) owner.findViewById(R.id.payment_method_name);
		// Sets StringResource.bankSupport to this page's banks before initPage runs, so bank
		// lookups during setup see this page's list.
		CommonXMLParser.getInstance(owner, getPageString()).loadBankInfoFromXml();
		initPage(savedInstanceState);
		setupUIHideKeyBoard(owner, owner.findViewById(android.R.id.content));
		if (info.amount > 0) {
			Utils.setTextViewContent(owner, R.id.payment_method_amount, "Số tiền: " + info.amount + " VNĐ");
		}
		submit_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.finish();
			}
		};
		owner.findViewById(R.id.zalosdk_exit_ctl).setOnClickListener(close);
		owner.findViewById(R.id.channel_back).setOnClickListener(close);
	}

	private void submit() {
		final PaymentTask task = getPaymentTask();
		// A null task means the page already showed its own message, so no dialog or thread
		// starts.
		if (task == null) {
			return;
		}
		// The dialog is shown here but never hidden here; the task's onCompleted or a later
		// bank-page result must hide it.
		processingDlg.showView(PaymentProcessingDialog.Status.ATMPROCESSING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject result = task.execute();
				owner.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						task.onCompleted(result);
					}
				});
			}
		}).start();
	}

	/** Touching anything but a text field hides the keyboard. */
	protected void setupUIHideKeyBoard(final Activity activity, View view) {
		// Text fields get no listener, so touching one keeps the keyboard open.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideSoftKeyboard(activity);
					// Returning false leaves the touch unconsumed, so clicks and focus still work
					// on the touched view.
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setupUIHideKeyBoard(activity, ((ViewGroup) view).getChildAt(i));
			}
		}
	}

	protected Bitmap getBankLogo(String icon) {
		int resId = owner.getResources().getIdentifier(icon, "drawable", owner.getPackageName());
		return BitmapFactory.decodeResource(owner.getResources(), resId);
	}

	/** Forgets the card saved for this bank. */
	protected void clearPaymentInfo(String bankCode) {
		// Removes both the saved-bank marker and that bank's card entry, the two keys
		// SubmitAtmBankCardSelectorTask writes; commit writes synchronously.
		owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit()
				.remove("bankCodeSaveCard").remove(bankCode).commit();
	}

	protected Object getTag(int id) {
		return owner.findViewById(id).getTag();
	}
}
