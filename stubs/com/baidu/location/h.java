/*
 * Stand-in for the Baidu location SDK's location client (obfuscated name; no location service here): it keeps
 * its listeners and options. It is never started, so it reports nothing.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class h {

	final Context context;
	final List<c> listeners = new ArrayList<c>();
	j options;

	public h(Context context) {
		this.context = context;
	}

	public void b(c listener) {
		listeners.add(listener);
	}

	public void a(j options) {
		this.options = options;
	}
}
