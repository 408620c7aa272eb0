/*
 * The page where the user types the bank's code. It takes the bank chosen on the ATM page from
 * ATMBankCardInfoPaymentAdapter.bankInfo, uses its captcha text as the hint, and shows the code
 * image saved in preferences, either decoded inline or fetched. Submitting builds a code task that
 * fills and submits the bank's web form; later results from the bank page arrive through
 * onJsPaymentResult, which hides the processing dialog and shows any new image or message.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.core.log.Log;
import com.ralravel.zalo.zalosdk.model.AbstractView;
import com.ralravel.zalo.zalosdk.model.BankInfo;
import com.ralravel.zalo.zalosdk.payment.direct.donga.SubmitDabOtpTask;
import com.ralravel.zalo.zalosdk.resource.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/** The bank's code page (OTP, captcha or account code): the code typed here goes into the bank's page. */
public class SmlOtpPaymentAdapter extends CommonPaymentAdapter {
	ImageView otp_image;
	EditText otp_ctl;

	public SmlOtpPaymentAdapter(PaymentChannelActivity owner, Bundle savedInstanceState) {
		super(owner, savedInstanceState);
	}

	@Override
	public String getPageString() {
		return "zalosdk_sml_otp";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.zalosdk_sml_otp;
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		// Static and set by the ATM page; if no bank was chosen there, the next lines throw
		// NullPointerException.
		BankInfo bank = ATMBankCardInfoPaymentAdapter.bankInfo;
		otp_image = (ImageView) owner.findViewById(R.id.otp_image);
		otp_ctl = (EditText) owner.findViewById(R.id.otp_ctl);
		payment_method_name.setText(bank.nameDisplay);
		// The same hint text is reused in the empty-code alert in getPaymentTask.
		otp_ctl.setHint(bank.captcha);
		submit_button.setText("Xác nhận");
		AbstractView.setBackgroundResource(submit_button, R.drawable.zalosdk_border07);
		SharedPreferences prefs = owner.getSharedPreferences("zacPref", Context.MODE_PRIVATE);
		showImage(prefs.getString("optImg", null), prefs.getString("otpimgsrc", null));
	}

	/** Shows a data: URI image, or else loads the image at src off the UI thread. */
	private void showImage(String img, final String src) {
		// Decodes everything after the first comma; with no comma, indexOf gives -1, so the whole
		// string is decoded.
		if (img != null && img.startsWith("data:")) {
			byte[] bytes = Base64.decode(img.substring(img.indexOf(',') + 1), Base64.DEFAULT);
			otp_image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		} else if (!TextUtils.isEmpty(src)) {
			// The fetch runs off the UI thread, and only setting the bitmap is posted back to it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try (InputStream in = new URL(src).openStream()) {
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						owner.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								otp_image.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						// A failed fetch is only logged; the image stays as it was.
						Log.e(getPageString(), e.getMessage());
					}
				}
			}).start();
		}
	}

	@Override
	protected PaymentTask getPaymentTask() {
		String code = otp_ctl.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Utils.showAlertDialog(owner, "Vui lòng nhập " + otp_ctl.getHint(), null);
			return null;
		}
		// For bank code "123PDAB" the subclass's execute sends the code only once while its static
		// flag allows.
		SubmitSmlOtpTask task = "123PDAB".equals(ATMBankCardInfoPaymentAdapter.bankInfo.bankCode)
				? new SubmitDabOtpTask() : new SubmitSmlOtpTask();
		task.owner = this;
		task.otp = code;
		return task;
	}

	/** The bank page's results that the ATM page forwards (VIB). */
	public void onJsPaymentResult(String resultData) {
		try {
			final JSONObject obj = new JSONObject(resultData);
			// Dialogs and views may only be touched on the UI thread, so the work is posted there.
			owner.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processingDlg.hideView();
					String otpimg = obj.optString("otpimg", "");
					if (!TextUtils.isEmpty(otpimg)) {
						// Passed as both arguments: a data: URI is decoded inline, anything else
						// non-empty is fetched as a URL.
						showImage(otpimg, otpimg);
					}
					String message = obj.optString("message", "");
					if (!TextUtils.isEmpty(message)) {
						alertDlg.showAlert(message);
					}
				}
			});
		} catch (Exception e) {
			// Invalid JSON is only logged, so the processing dialog stays up.
			Log.e(getPageString(), e.getMessage());
		}
	}
}
