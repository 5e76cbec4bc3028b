/*
 * Classifies the non-trade business field and sorts JSON record lists in place, newest first. The
 * comparator compares numerically wherever both values parse as numbers.
 */
package com.galrero.uimanager.data.format;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;

/**
 * Rules PbTradeData applies to the trade replies: non-trade orders and the order of record lists.
 */
public class PbTradeDataUtil {

	/**
	 * @param operation 非交易业务类别(field 261): "1" 行权, "2" 放弃行权
	 * @return 是否为非交易委托
	 */
	public static boolean isFJYWT(String operation) {
		// A null operation gives false, because equals is called on the literal.
		return "1".equals(operation) || "2".equals(operation);
	}

	/**
	 * @return 是否为行权委托
	 */
	public static boolean isXQWT(String operation) {
		return "1".equals(operation);
	}

	/**
	 * Sorts the records newest first: by field1 (time), then field2 (number), descending. Values
	 * that are both numbers compare as numbers.
	 */
	public static void sortByFields(JSONArray records, final String field1, final String field2) {
		Collections.sort(records, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				// The arguments are passed as b before a, which reverses compareValues and puts
				// larger values first. Every element must be a JSONObject, or the cast throws.
				int c = compareValues(((JSONObject) b).getAsString(field1), ((JSONObject) a).getAsString(field1));
				return c != 0 ? c : compareValues(((JSONObject) b).getAsString(field2), ((JSONObject) a).getAsString(field2));
			}
		});
	}

	private static int compareValues(String a, String b) {
		if (a == null || b == null) {
			// A null sorts below any value, so records whose field reads as null end up last in
			// the descending list.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		try {
			// Here "10" against "9" compares as 10 > 9, whereas compareTo would put "10" first. If
			// either value fails to parse, both are compared as text.
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
