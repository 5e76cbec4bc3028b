/*
 * Exposes reset to page script and reloads the fixed start URL.
 */
package com.beldavia.app.sjkh.handle;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The "reset" bridge of the account-opening page: reset.reset() starts the flow again at its start page.
 */
public class ResetHandler {

	private final WebView webView;
	private final String indexUrl;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ResetHandler(WebView webView, String indexUrl) {
		this.webView = webView;
		this.indexUrl = indexUrl;
	}

	@JavascriptInterface
	public void reset() {
		// WebView methods must run on the UI thread, but bridge methods run on another thread, so
		// the load is posted to the main looper.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(indexUrl);
			}
		});
	}
}
