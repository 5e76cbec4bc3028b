/*
 * Stand-in for the Tencent XG push SDK (push service of Tencent's servers, which cannot be reached here):
 * registerPush checks the access id and key set in XGPushConfig, then, on the main thread, hands the callback a device
 * token made once per install (kept in the preferences file "XGPushStandIn") and tells the app's push receiver the
 * registration result, as the SDK does; without id or key it calls onFail. Messages reach the app through its
 * XGPushBaseReceiver (see there).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(final Context context, final XGIOperateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (XGPushConfig.accessId <= 0 || XGPushConfig.accessKey == null || XGPushConfig.accessKey.isEmpty()) {
					if (callback != null) {
						callback.onFail(null, -1, "accessId or accessKey not set");
					}
					return;
				}
				SharedPreferences sp = context.getSharedPreferences("XGPushStandIn", Context.MODE_PRIVATE);
				String token = sp.getString("token", null);
				if (token == null) {
					token = UUID.randomUUID().toString().replace("-", "");
					sp.edit().putString("token", token).apply();
				}
				if (callback != null) {
					callback.onSuccess(token, 0);
				}
				Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
				feedback.setPackage(context.getPackageName());
				feedback.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_REGISTER);
				feedback.putExtra(XGPushBaseReceiver.EXTRA_TEXT, token);
				context.sendBroadcast(feedback);
			}
		});
	}
}
