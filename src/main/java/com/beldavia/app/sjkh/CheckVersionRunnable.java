/*
 * When run, reads the app's version name from the package manager and passes it, quoted, to the
 * page function named by params.
 */
package com.beldavia.app.sjkh;

import android.content.pm.PackageManager;

import com.beldavia.app.sjkh.util.JsUtil;

/**
 * Answers the page's version check: params is the name of its callback, which gets the app's version name.
 */
class CheckVersionRunnable implements Runnable {

	private final MainActivity activity;
	private final String params;

	CheckVersionRunnable(MainActivity activity, String params) {
		this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		// With no callback name there is nothing to call, so the lookup is skipped.
		if (params == null || params.length() == 0) {
			return;
		}
		// Stays empty if the lookup fails, so the callback still gets ''.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		activity.callJSFunc(params + "(" + JsUtil.quote(version) + ");");
	}
}
