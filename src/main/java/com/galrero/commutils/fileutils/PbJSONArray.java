/*
 * Joins the added texts in insertion order between brackets with commas and no escaping, so adding
 * {} and 1 gives [{},1], and nothing added gives [].
 */
package com.galrero.commutils.fileutils;

import java.util.ArrayList;

/**
 * JSON 数组文本构造: add takes JSON text (an object's getString(), or a value quoted by the caller).
 */
public class PbJSONArray {
	private ArrayList<String> items = new ArrayList<String>();

	public void add(String jsonText) {
		items.add(jsonText);
	}

	public String getString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(items.get(i));
		}
		return sb.append(']').toString();
	}
}
