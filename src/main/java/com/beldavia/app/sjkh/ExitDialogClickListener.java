/*
 * Handles the exit-confirmation buttons: only the positive button finishes the activity, and any
 * other button just lets the dialog close.
 */
package com.beldavia.app.sjkh;

import android.content.DialogInterface;

/**
 * "是否要退出开户流程？": 是 leaves account opening, 否 stays.
 */
class ExitDialogClickListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	ExitDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.finish();
		}
	}
}
