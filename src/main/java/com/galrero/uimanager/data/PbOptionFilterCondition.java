/*
 * Holds the criteria for screening options: contract code and name, market, period, leverage,
 * activity and price change. It is serializable and offers getters and setters. The short-typed
 * criteria are returned as int but set as short, so their values stay within the short range.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbOptionFilterCondition implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	public static final String SCREEN_ALL_STOCK_CODE = "All"; // 全市场的关键字符

	public String ContractID; // 股票代码
	public String ContractName; // 股票名称
	public short MarketID; // 市场ID
	public short FilterPeriod; // 期限
	public short LeverId; // 杠杆比
	public short Vitality; // 活跃度
	public float ZDF; // 涨跌幅

	public String getContractID()
	{
		return this.ContractID;
	}

	public void setContractID(String ContractID)
	{
		this.ContractID = ContractID;
	}

	public short getMarketID()
	{
		return this.MarketID;
	}

	public void setMarketID(short marketID)
	{
		MarketID = marketID;
	}

	public static String getScreenAllStockCode()
	{
		return SCREEN_ALL_STOCK_CODE;
	}

	/**
	 * Only exposes the serialization constant; the value has no effect on filtering.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}

	public String getContractName()
	{
		return ContractName;
	}

	public void setContractName(String contractName)
	{
		ContractName = contractName;
	}

	/**
	 * Widens the short field to int; values can only come from a short, so they stay within
	 * -32768..32767.
	 */
	public int getFilterPeriod()
	{
		return FilterPeriod;
	}

	public void setFilterPeriod(short filterPeriod)
	{
		FilterPeriod = filterPeriod;
	}

	public int getLeverId()
	{
		return LeverId;
	}

	public void setLeverId(short leverId)
	{
		LeverId = leverId;
	}

	public int getVitality()
	{
		return Vitality;
	}

	public void setVitality(short vitality)
	{
		Vitality = vitality;
	}

	public float getZDF()
	{
		return ZDF;
	}

	public void setZDF(float zdf)
	{
		ZDF = zdf;
	}

	@Override
	public String toString() {
		// The log text starts with "ScreenCondition", not the class name, which matters when
		// searching logs.
		return "ScreenCondition [ContractName=" + ContractName + ", ContractID=" + ContractID + ", marketId="
				+ MarketID + ", FilterPeriod=" + FilterPeriod + ", leverId=" + LeverId + ", vitality="
				+ Vitality + ", zdf=" + ZDF + "]";
	}

}
