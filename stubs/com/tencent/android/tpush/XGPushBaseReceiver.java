/*
 * Stand-in for the Tencent XG push SDK (push service of Tencent's servers, which cannot be reached here): the base of
 * the app's push receiver. onReceive turns the SDK's broadcasts into the callbacks: ACTION_PUSH_MESSAGE with the
 * extras EXTRA_TITLE, EXTRA_CONTENT and EXTRA_CUSTOM_CONTENT -> onTextMessage (this is how a test or a local sender
 * delivers a text message); ACTION_FEEDBACK with EXTRA_FEEDBACK (FEEDBACK_*), EXTRA_ERROR_CODE and EXTRA_TEXT (token
 * or tag) -> the registration, tag and notification callbacks.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_TITLE = "title", EXTRA_CONTENT = "content", EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_FEEDBACK = "feedback", EXTRA_ERROR_CODE = "errCode", EXTRA_TEXT = "text";
	public static final int FEEDBACK_REGISTER = 1, FEEDBACK_UNREGISTER = 2, FEEDBACK_SET_TAG = 3, FEEDBACK_DELETE_TAG = 4,
			FEEDBACK_CLICKED = 5, FEEDBACK_SHOWED = 6;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			int err = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String text = intent.getStringExtra(EXTRA_TEXT);
			switch (intent.getIntExtra(EXTRA_FEEDBACK, 0)) {
				case FEEDBACK_REGISTER:
					// The result is built with no arguments, so the token read into text is not
					// passed on, while the SDK's register result carries the device token.
					onRegisterResult(context, err, new XGPushRegisterResult());
					break;
				case FEEDBACK_UNREGISTER:
					onUnregisterResult(context, err);
					break;
				case FEEDBACK_SET_TAG:
					onSetTagResult(context, err, text);
					break;
				case FEEDBACK_DELETE_TAG:
					onDeleteTagResult(context, err, text);
					break;
				case FEEDBACK_CLICKED:
					// The clicked and showed results are built with no message data here, while
					// the SDK's carry the message's title, content and custom content.
					onNotifactionClickedResult(context, new XGPushClickedResult());
					break;
				case FEEDBACK_SHOWED:
					onNotifactionShowedResult(context, new XGPushShowedResult());
					break;
				default:
					break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tag);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
