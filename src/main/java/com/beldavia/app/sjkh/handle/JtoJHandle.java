/*
 * Parses the JSON text the page sends, flattens its top-level values to strings and posts the map
 * to the registered listener on the main looper.
 */
package com.beldavia.app.sjkh.handle;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The "jtoJHandle" bridge of the account-opening page. The page calls
 * jtoJHandle.callMessage(JSON.stringify({type: "...", ...})); the keys become a map of strings that is
 * handed to the listener on the main thread (the bridge is called on the WebView's own thread).
 */
public class JtoJHandle {

	public interface WvClientClickListener {
		void wvHasClickEnvent(Map<String, String> map);
	}

	private final Handler mainHandler;
	private WvClientClickListener listener;

	public JtoJHandle(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public void setWvClientClickListener(WvClientClickListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void callMessage(String json) {
		Object parsed = JSONValue.parse(json);
		// Text that is not a JSON object, such as an array or unparsable input, is dropped
		// silently, and so is any call made before a listener is set.
		if (!(parsed instanceof JSONObject) || listener == null) {
			return;
		}
		final Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : ((JSONObject) parsed).entrySet()) {
			if (entry.getValue() != null) {
				// Null values are left out and nested values or numbers become their string form,
				// so a key holding JSON null reads as absent.
				map.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		// The map is built on the calling thread and handed over complete.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.wvHasClickEnvent(map);
			}
		});
	}
}
