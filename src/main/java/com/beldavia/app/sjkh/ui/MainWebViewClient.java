/*
 * Keeps the default page-finished handling, then asks the activity to refresh its main view after
 * every page that finishes, including later navigations.
 */
package com.beldavia.app.sjkh.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldavia.app.sjkh.MainActivity;

/**
 * Shows the account-opening page in place of the splash once a page has loaded.
 */
public class MainWebViewClient extends WebViewClient {

	private final MainActivity activity;

	public MainWebViewClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.refreshMainView();
	}
}
