/*
 * A serializable record of index breadth statistics: counts of stocks rising, falling and moving
 * quickly, average rates and intensities, turnover and energy figures, and data on the leading
 * stock. copyData copies every field from another record by value, copying the leading-stock name
 * into a new string.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbIndexRecord implements Serializable{
	
	public		short			CalcNum;	  	// 计算家数
	public		short			RaiseNum; 		// 上涨家数
	public		short			DownNum;  		// 下跌家数
	/**
	 * Starts as an empty string, so a fresh record never holds a null name.
	 */
	public		String			LeadStock = new String();		// 领涨股
	public		float			AvgRaiseRate; 	// 平均涨幅
	public		float			AvgUpIntens;  	// 平均上涨强度
	public		float			AvgFallIntens;	// 平均下跌强度
	public		short			QuickRaiseNum;	// 急涨家数
	public		short			QuickDownNum; 	// 急跌家数
	public		int				QuickRaiseDifP; // 急涨差价比
	public		int				QuickDownDifP; 	// 急跌差价比
	public		double			QuickRaiseTO; 	// 急涨归一化换手率
	public		double			QuickDownTO;  	// 急跌归一化换手率
	public		double			EnergyDiff;	  	// 能量差
	public		int				LeadStockPrice; // 领涨股最新价
	public		float			LeadStockUpRate;// 领涨股涨跌幅
	
	public PbIndexRecord()
	{

	}

	public void copyData( PbIndexRecord src)
	{
		this.CalcNum = src.CalcNum;
		this.RaiseNum = src.RaiseNum;
		this.DownNum = src.DownNum;
		// A null source name is skipped, so the destination keeps its previous LeadStock value
		// instead of becoming null.
		if (src.LeadStock != null)
		{
			this.LeadStock = new String(src.LeadStock);
		}
		this.AvgRaiseRate = src.AvgRaiseRate;

		this.AvgUpIntens = src.AvgUpIntens;
		this.AvgFallIntens = src.AvgFallIntens;
		this.QuickRaiseNum = src.QuickRaiseNum;
		this.QuickDownNum = src.QuickDownNum;

		this.QuickRaiseDifP = src.QuickRaiseDifP;
		this.QuickDownDifP = src.QuickDownDifP;
		this.QuickRaiseTO = src.QuickRaiseTO;
		this.QuickDownTO = src.QuickDownTO;

		this.EnergyDiff = src.EnergyDiff;
		this.LeadStockPrice = src.LeadStockPrice;
		this.LeadStockUpRate = src.LeadStockUpRate;
	}
}
