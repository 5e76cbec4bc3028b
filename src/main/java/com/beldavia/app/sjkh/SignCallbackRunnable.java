/*
 * When run, calls the named page function with two quoted arguments, result first and content
 * second; a null in either becomes '' rather than the text null.
 */
package com.beldavia.app.sjkh;

import com.beldavia.app.sjkh.util.JsUtil;

/**
 * Hands the signing result code and the signature to the page's callback.
 */
class SignCallbackRunnable implements Runnable {

	private final MainActivity activity;
	private final String funcName;
	private final String result;
	private final String content;

	SignCallbackRunnable(MainActivity activity, String funcName, String result, String content) {
		this.activity = activity;
		this.funcName = funcName;
		this.result = result;
		this.content = content;
	}

	@Override
	public void run() {
		activity.callJSFunc(funcName + "(" + JsUtil.quote(result) + "," + JsUtil.quote(content) + ");");
	}
}
