/*
 * Data holder for one order's time, code and number, with a selection flag that defaults to true.
 */
package com.galrero.pbmobile.stockdetail;

public class EntrustNum {
	public int time;
	public String entrustCode;
	public String entrustNo;
	public boolean selected=true;
	@Override
	public String toString() {
		return "EntrustNum [wtbh=" + entrustNo + ", time=" + time + "]";
	}
	
}
