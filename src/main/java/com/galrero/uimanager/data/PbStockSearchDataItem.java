/*
 * Plain holder of one contract's search entry. Market, group flag and group offset locate the
 * contract in the market info.
 */
package com.galrero.uimanager.data;

/**
 * One searchable contract: codes, name and its pinyin initials (jianpin), market and group.
 */
public class PbStockSearchDataItem {

	public String code;
	public String extcode;		// 交易所代码
	public String name;
	public String jianpin;		// 名称拼音首字母
	public String groupCode;
	public String compareCode;	// 比较用代码: extcode, 为空时为code
	public short market;
	public short groupFlag;
	public short groupOffset;
}
