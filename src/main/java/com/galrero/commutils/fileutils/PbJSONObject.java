/*
 * Keeps keys in insertion order and renders them as a JSON object; putting an existing key
 * replaces its value but keeps its first position.
 */
package com.galrero.commutils.fileutils;

import net.minidev.json.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON 文本构造: put(key, value, raw) inserts value as JSON text when raw is true (arrays, objects),
 * as a quoted string when raw is false.
 */
public class PbJSONObject {
	private LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();

	public void put(String key, String value, boolean raw) {
		// A null value is never inserted raw: it becomes the empty string "" whatever raw says.
		if (raw && value != null) {
			items.put(key, value);
		} else {
			items.put(key, "\"" + JSONValue.escape(value == null ? "" : value) + "\"");
		}
	}

	public String getString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : items.entrySet()) {
			// A comma goes before every entry but the first, detected by the buffer holding only
			// the opening brace.
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append('"').append(JSONValue.escape(e.getKey())).append("\":").append(e.getValue());
		}
		return sb.append('}').toString();
	}

	public String toJSONString() {
		return getString();
	}
}
