/*
 * Plain holder of per-contract trade figures kept as text, identified by trade market and quote
 * code.
 */
package com.galrero.uimanager.data;

/**
 * Margin and minimum price step of one contract from the trade contract list.
 */
public class PbTradeDataItem {

	public String tradeMarket;
	public String hqCode;
	public String strDWBZJ;		// 单位保证金
	public String strMinPrice;	// 最小变动价位
}
