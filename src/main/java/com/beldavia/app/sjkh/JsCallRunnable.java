/*
 * When run, loads the script buffer as a URL into the activity's WebView; the buffer is read at
 * that moment, not at construction.
 */
package com.beldavia.app.sjkh;

/**
 * Runs "javascript:..." in the account-opening page.
 */
class JsCallRunnable implements Runnable {

	private final MainActivity activity;
	private final StringBuffer script;

	JsCallRunnable(MainActivity activity, StringBuffer script) {
		this.activity = activity;
		this.script = script;
	}

	@Override
	public void run() {
		activity.webView.loadUrl(script.toString());
	}
}
