/*
 * Abstract Handler base that adds an overridable message check, which by default only rejects a
 * null message.
 */
package com.galrero.pbmobile.customui;

import android.os.Handler;
import android.os.Message;

/**
 * Handler of a page; its handleMessage asks isMessageValid before reading a message.
 */
public abstract class SafeHandler extends Handler {

	/**
	 * Subclasses may narrow this to their owner's state; here any message that is there is valid.
	 */
	protected boolean isMessageValid(Message msg) {
		return msg != null;
	}
}
