/*
 * Stand-in for the Baidu location SDK's client options (obfuscated name): keeps what it is set to.
 */
package com.baidu.location;

public class j {

	public enum a_2 {
		Hight_Accuracy
	}

	a_2 mode;
	String coorType;
	int scanSpan;
	boolean flagA;
	boolean flagB;
	boolean flagC;

	public void a(a_2 mode) {
		this.mode = mode;
	}

	public void a(String coorType) {
		this.coorType = coorType;
	}

	public void a(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void a(boolean value) {
		flagA = value;
	}

	public void b(boolean value) {
		flagB = value;
	}

	public void c(boolean value) {
		flagC = value;
	}
}
