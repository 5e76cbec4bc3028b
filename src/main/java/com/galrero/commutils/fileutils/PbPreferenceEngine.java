/*
 * Process-wide singleton that reads and writes typed values in private SharedPreferences files
 * named on each call. init must run before any get or save, because the context stays null until
 * then.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置: SharedPreferences, one file per name.
 */
public class PbPreferenceEngine {
	private static PbPreferenceEngine instance;
	private Context context;

	public static synchronized PbPreferenceEngine getInstance() {
		if (instance == null) {
			instance = new PbPreferenceEngine();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context, so the long-lived singleton never holds on to an activity
		// passed in.
		this.context = context.getApplicationContext();
	}

	private SharedPreferences prefs(String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public int getInt(String file, String key, int def) {
		return prefs(file).getInt(key, def);
	}

	public boolean getBoolean(String file, String key, boolean def) {
		return prefs(file).getBoolean(key, def);
	}

	public String getString(String file, String key, String def) {
		String value = prefs(file).getString(key, def);
		// The null check matters only when def itself is null and the key is missing.
		return value == null ? def : value;
	}

	public void saveInt(String file, String key, int value) {
		// commit writes synchronously and blocks the calling thread until the file is written.
		prefs(file).edit().putInt(key, value).commit();
	}

	public void saveBoolean(String file, String key, boolean value) {
		prefs(file).edit().putBoolean(key, value).commit();
	}

	public void saveString(String file, String key, String value) {
		prefs(file).edit().putString(key, value).commit();
	}
}
