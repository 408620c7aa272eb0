package com.ralravel.zalo.zalosdk.payment.direct;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Drives the bank's own payment page in a WebView that is not shown. */
public class WebPaymentBridge {
	/** The name under which the bank page's script reaches the page adapter. */
	static final String JS_INTERFACE = "zalosdk";

	/** While true the bank's page may navigate inside the WebView. */
	public boolean shouldHandle;
	final WebView webView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@SuppressLint("SetJavaScriptEnabled")
	public WebPaymentBridge(Context context) {
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return !shouldHandle;
			}
		});
	}

	/** Binds the page adapter for the bank page's results; null keeps the one bound. */
	public void setPaymentJsInterface(Object adapter) {
		if (adapter != null) {
			webView.addJavascriptInterface(adapter, JS_INTERFACE);
		}
	}

	/** Loads a URL or runs a "javascript:" URL, on the UI thread. */
	public void loadUrl(final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	public void stopLoading() {
		shouldHandle = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.stopLoading();
			}
		});
	}
}
