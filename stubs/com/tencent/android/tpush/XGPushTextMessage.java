/*
 * Stand-in for the Tencent XG push SDK (push service of Tencent's servers, which cannot be reached here): a text
 * (pass-through) message as XGPushBaseReceiver hands it to onTextMessage.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String title, content, customContent;

	XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
