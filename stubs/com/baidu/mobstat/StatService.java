/*
 * Stand-in for the Baidu Mobstat SDK (app statistics uploaded to Baidu's servers, which cannot be reached here): it
 * keeps the settings the app makes and binds the statistics page script to the WebView's client; it sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StatService {
	static boolean debugOn;
	static String appKey, appChannel;
	static int sessionTimeOut, sendInterval;
	static SendStrategyEnum sendStrategy;
	static boolean sendWifiOnly;

	public static void setDebugOn(boolean on) {
		debugOn = on;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static void setAppChannel(Context context, String channel, boolean withCmd) {
		appChannel = channel;
	}

	public static void setSessionTimeOut(int seconds) {
		sessionTimeOut = seconds;
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean wifiOnly) {
		sendStrategy = strategy;
		sendInterval = interval;
		sendWifiOnly = wifiOnly;
	}

	/**
	 * Only sets the client. Unlike Mobstat, this stub gathers no page statistics through the
	 * WebView.
	 */
	public static void bindJSInterface(Context context, WebView webView, WebViewClient client) {
		if (webView != null && client != null) {
			webView.setWebViewClient(client);
		}
	}
}
