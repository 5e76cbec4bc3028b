/*
 * A Handler bound to the main looper, so anything posted through it runs on the UI thread,
 * whichever thread posts it.
 */
package com.beldavia.app.sjkh;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of MainActivity (cwjHandler): runs the calls into the page's script.
 */
class PbBaseImpl extends Handler {

	final MainActivity activity;

	PbBaseImpl(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}
}
