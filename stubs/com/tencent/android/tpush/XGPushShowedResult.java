/*
 * Stand-in for the Tencent XG push SDK (push service of Tencent's servers, which cannot be reached here):
 * the result handed to XGPushBaseReceiver.onNotifactionShowedResult.
 */
package com.tencent.android.tpush;

/**
 * Carries no data in this stub, unlike the SDK class, which gives the shown notification's title
 * and content.
 */
public class XGPushShowedResult {
	XGPushShowedResult() {
	}
}
