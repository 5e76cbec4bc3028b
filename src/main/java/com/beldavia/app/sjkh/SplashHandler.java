/*
 * Drives the splash screen from the activity's shared fields, on the main looper.
 */
package com.beldavia.app.sjkh;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * -100: the next fade-in step of the splash; 102: the page has loaded, the WebView takes the splash's place.
 */
class SplashHandler extends Handler {

	private final MainActivity activity;

	SplashHandler(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -100:
			// Each -100 sets the current alpha and then calls updateAlpha; once splashFinished is
			// set or the view is gone, further steps are dropped.
			if (!activity.splashFinished && activity.splashView != null) {
				activity.splashView.setAlpha(activity.splashAlpha);
				activity.updateAlpha();
			}
			break;
		case 102:
			// The parent check makes 102 repeatable: a later page load does not add the WebView
			// twice, which addView would reject.
			if (activity.webView != null && activity.webView.getParent() == null) {
				activity.rootLayout.addView(activity.webView);
				activity.splashView.setVisibility(View.GONE);
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
