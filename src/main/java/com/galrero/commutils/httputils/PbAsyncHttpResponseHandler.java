/*
 * Delivers an HTTP result to overridable callbacks: the request side calls sendMessage with a what
 * code and an Object array, and handleMessage unpacks it into onSuccess or onFailure, either
 * posted through the Handler or run at once.
 */
package com.galrero.commutils.httputils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.charset.Charset;

/**
 * HTTP 响应回调. The result comes back on the thread that created the handler (its Looper),
 * or directly on the request thread when that thread has no Looper.
 */
public class PbAsyncHttpResponseHandler {
	static final int SUCCESS_MESSAGE = 0;
	static final int FAILURE_MESSAGE = 1;

	private Handler handler;

	public PbAsyncHttpResponseHandler() {
		// The Handler binds to the constructing thread's Looper; without one, handler stays null.
		if (Looper.myLooper() != null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					PbAsyncHttpResponseHandler.this.handleMessage(msg);
				}
			};
		}
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	/** obj: {Integer status, String contentType, byte[] body} on success, {Throwable, byte[] body} on failure */
	protected void handleMessage(Message msg) {
		Object[] r = (Object[]) msg.obj;
		if (msg.what == SUCCESS_MESSAGE) {
			// Only the body in slot 2 is used, decoded as UTF-8; status and content type are
			// ignored here.
			onSuccess(new String((byte[]) r[2], Charset.forName("UTF-8")));
		} else {
			onFailure((Throwable) r[0]);
		}
	}

	void sendMessage(int what, Object[] obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		} else {
			// With no Handler a pooled Message is handled synchronously, so the callbacks run
			// before sendMessage returns.
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			handleMessage(msg);
		}
	}
}
