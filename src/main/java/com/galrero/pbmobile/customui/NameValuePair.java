/*
 * Holds one name string and one value string, both public and mutable; either may be null until
 * set.
 */
package com.galrero.pbmobile.customui;

public class NameValuePair {
	public String name = null;
	public String value = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
