/*
 * Holds one quote-list column's settings. isEQuqla compares all seven fields and treats two null
 * strings as equal, so a caller can tell whether a column has changed.
 */
package com.galrero.uimanager.data;

/**
 * One column of a quote list (title XML <item name fieldNO sortType market subID fixed checked/>).
 */
public class PbMyTitleSetting {

	public String id;
	public String name;
	public String market;
	public String sortType;
	public String subID;
	public boolean isChecked;
	public boolean isFixed;

	/**
	 * @return 与other的各项设置是否相同
	 */
	public boolean isEQuqla(PbMyTitleSetting other) {
		return other != null && same(id, other.id) && same(name, other.name)
				&& same(market, other.market) && same(sortType, other.sortType)
				&& same(subID, other.subID) && isChecked == other.isChecked
				&& isFixed == other.isFixed;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
