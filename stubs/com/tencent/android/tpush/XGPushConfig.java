/*
 * Stand-in for the Tencent XG push SDK (push service of Tencent's servers, which cannot be reached here): keeps the
 * app's access id and key that XGPushManager.registerPush requires.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static long accessId;
	static String accessKey;
	static boolean debug;

	public static void setAccessId(Context context, long id) {
		accessId = id;
	}

	public static void setAccessKey(Context context, String key) {
		accessKey = key;
	}

	/**
	 * The flag is only stored here, while in the SDK it turns on debug log output.
	 */
	public static void enableDebug(Context context, boolean on) {
		debug = on;
	}
}
