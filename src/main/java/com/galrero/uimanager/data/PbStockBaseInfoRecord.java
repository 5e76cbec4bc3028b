/*
 * Holds one stock's base figures. copyData makes this object a full copy of another: numbers are
 * copied by value and the contract code as a new String. When the source's code is null, the
 * current code is kept.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Base (F10) data of a stock (base data reply fields 10, 11, 1002-1017).
 */
public class PbStockBaseInfoRecord implements Serializable {

	/**
	 * Market id and contract code identify which stock these figures belong to.
	 */
	public		short		MarketID;
	public		String		ContractID = new String();
	public		byte		StopFlag;			// 停牌标志
	public		double		Avg5Volume;			// 5日均量
	public		double		TotalCapital;		// 总股本
	public		double		FlowCapital;		// 流通股本
	public		double		AvgNetAssets;		// 每股净资产
	public		double		LastAvgProfit;		// 上年每股收益
	public		double		ForecastAvgProfit;	// 预测每股收益
	public		double		NetProfit;			// 净利润
	public		double		TotalAssets;		// 总资产
	public		double		TotalDebt;			// 总负债

	public void copyData(PbStockBaseInfoRecord src) {
		MarketID = src.MarketID;
		if (src.ContractID != null) ContractID = new String(src.ContractID);
		StopFlag = src.StopFlag;
		Avg5Volume = src.Avg5Volume;
		TotalCapital = src.TotalCapital;
		FlowCapital = src.FlowCapital;
		AvgNetAssets = src.AvgNetAssets;
		LastAvgProfit = src.LastAvgProfit;
		ForecastAvgProfit = src.ForecastAvgProfit;
		NetProfit = src.NetProfit;
		TotalAssets = src.TotalAssets;
		TotalDebt = src.TotalDebt;
	}
}
