/*
 * Lets only byte bodies whose Content-Type matches an allowed string, ignoring case, reach
 * onSuccess; anything else is reported through the two-argument onFailure with the body as UTF-8
 * text, which forwards to the base callback unless overridden.
 */
package com.galrero.commutils.httputils;

import android.os.Message;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * HTTP 响应回调 (bytes): only the allowed content types count as success.
 */
public class PbBinaryHttpResponseHandler extends PbAsyncHttpResponseHandler {
	private String[] allowedContentTypes;

	public PbBinaryHttpResponseHandler(String[] allowedContentTypes) {
		this.allowedContentTypes = allowedContentTypes;
	}

	public void onSuccess(int statusCode, byte[] binaryData) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	@Override
	protected void handleMessage(Message msg) {
		Object[] r = (Object[]) msg.obj;
		if (msg.what == SUCCESS_MESSAGE) {
			String contentType = (String) r[1];
			for (String allowed : allowedContentTypes) {
				// The whole header must match, so "text/html; charset=utf-8" does not match
				// "text/html".
				if (allowed.equalsIgnoreCase(contentType)) {
					onSuccess((Integer) r[0], (byte[]) r[2]);
					return;
				}
			}
			onFailure(new IOException("Content-Type not allowed: " + contentType), new String((byte[]) r[2], Charset.forName("UTF-8")));
		} else {
			// Failure messages carry the body in slot 1; a null body gives null content.
			byte[] body = (byte[]) r[1];
			onFailure((Throwable) r[0], body == null ? null : new String(body, Charset.forName("UTF-8")));
		}
	}
}
