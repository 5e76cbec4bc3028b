/*
 * Resolves dotted names such as R.string.x by splitting them into type and entry and asking the
 * resources for that identifier in the stored package, or in the context's own package when none
 * is stored. init, or the first getString, sets the shared context that the drawable and anim
 * lookups use.
 */
package com.beldavia.app.sjkh.util;

import android.content.Context;

/**
 * Looks up resources by the names the account-opening code gives them ("R.string.crh_server_domain",
 * "R.drawable.bg", "R.anim.fade") in the resource package of the host app.
 */
public class ResourceUtil {

	private static String packageName;
	private static Context appContext;

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		packageName = context.getPackageName();
	}

	public static String getString(Context context, String name) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		int id = getId(context, name);
		// An unresolved name gives id 0 and so an empty string, not an exception.
		return id == 0 ? "" : context.getString(id);
	}

	public static int getDrawableId(String name) {
		return getId(appContext, name);
	}

	public static int getAnimId(String name) {
		return getId(appContext, name);
	}

	private static int getId(Context context, String name) {
		String[] parts = name.split("\\.");
		// Anything but exactly three dot-separated parts, or no context yet, gives 0; for example
		// R.string gives 0.
		if (context == null || parts.length != 3) {
			return 0;
		}
		String pkg = packageName != null ? packageName : context.getPackageName();
		return context.getResources().getIdentifier(parts[2], parts[1], pkg);
	}
}
