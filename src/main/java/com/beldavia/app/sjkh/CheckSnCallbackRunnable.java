/*
 * Carries a callback name and a result string, and when run calls that page function with the
 * result quoted as a JavaScript string literal.
 */
package com.beldavia.app.sjkh;

import com.beldavia.app.sjkh.util.JsUtil;

/**
 * Hands the certificate's serial-number check result to the page's callback.
 */
class CheckSnCallbackRunnable implements Runnable {

	private final MainActivity activity;
	private final String funcName;
	private final String result;

	CheckSnCallbackRunnable(MainActivity activity, String funcName, String result) {
		this.activity = activity;
		this.funcName = funcName;
		this.result = result;
	}

	@Override
	public void run() {
		activity.callJSFunc(funcName + "(" + JsUtil.quote(result) + ");");
	}
}
