/*
 * Stand-in for the Tencent XG push SDK (push service of Tencent's servers, which cannot be reached here):
 * the registration result handed to XGPushBaseReceiver.onRegisterResult.
 */
package com.tencent.android.tpush;

/**
 * Carries no data in this stub, unlike the SDK class, whose getToken() returns the device token.
 */
public class XGPushRegisterResult {
	XGPushRegisterResult() {
	}
}
