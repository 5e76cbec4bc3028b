/*
 * Forwards messages to the platform log at debug, error or info level, tagged PbLog when no tag is
 * given; a null message is logged as the text null.
 */
package com.galrero.commutils.fileutils;

import android.util.Log;

/**
 * 日志输出
 */
public class PbLog {
	private static final String TAG = "PbLog";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
