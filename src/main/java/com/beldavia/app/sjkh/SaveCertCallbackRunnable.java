/*
 * When run, calls the fixed page function APP_cert.saveCertCallBack with no arguments; no result
 * is passed.
 */
package com.beldavia.app.sjkh;

/**
 * Tells the page that the certificate has been saved.
 */
class SaveCertCallbackRunnable implements Runnable {

	private final MainActivity activity;

	SaveCertCallbackRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.callJSFunc("APP_cert.saveCertCallBack();");
	}
}
