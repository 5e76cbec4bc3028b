/*
 * Stand-in for the Tencent XG push SDK (push service of Tencent's servers, which cannot be reached here): result
 * callback of XGPushManager.registerPush.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
