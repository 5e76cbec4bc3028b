/*
 * Escapes backslashes first so the escapes added later are not doubled; for example it's becomes
 * 'it\'s'.
 */
package com.beldavia.app.sjkh.util;

/**
 * Native values handed to the account-opening page's script.
 */
public class JsUtil {

	/** s as a single-quoted JavaScript string literal ('' for null). */
	public static String quote(String s) {
		if (s == null) {
			return "''";
		}
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
				.replace("\r", "\\r") + "'";
	}
}
