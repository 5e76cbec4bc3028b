/*
 * Finishes the activity whichever button of the low-version dialog is pressed, because the button
 * index is never checked.
 */
package com.beldavia.app.sjkh;

import android.content.DialogInterface;

/**
 * "知道了" on the too-old-system notice closes account opening.
 */
class LowVersionClickListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	LowVersionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
