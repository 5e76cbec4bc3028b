/*
 * Lets the Back key on the low-version dialog dismiss it and finish the activity.
 */
package com.beldavia.app.sjkh;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the too-old-system notice closes account opening too.
 */
class LowVersionKeyListener implements DialogInterface.OnKeyListener {

	private final MainActivity activity;

	LowVersionKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acting only on ACTION_UP handles one press once; the down event and other keys return
		// false and are left unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			activity.finish();
			return true;
		}
		return false;
	}
}
