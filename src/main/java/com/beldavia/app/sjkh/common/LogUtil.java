/*
 * Writes info-level messages under one shared tag: sjkh until init is called, and sjkh/ plus the
 * package name after that.
 */
package com.beldavia.app.sjkh.common;

import android.content.Context;
import android.util.Log;

/**
 * Log of the account-opening flow, tagged with the host app's package.
 */
public class LogUtil {

	private static String tag = "sjkh";

	public static void init(Context context) {
		tag = "sjkh/" + context.getPackageName();
	}

	public static void log(String msg) {
		Log.i(tag, msg);
	}
}
