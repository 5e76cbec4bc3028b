/*
 * Carries one minute of the intraday trend: scaled-int prices, per-minute volume and amount, open
 * interest and breadth averages. Copy overwrites every field from another record, so a reused
 * instance takes on the source's minute completely.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One minute point of the intraday trend (trend reply fields 21-39, 6005, 6011, 6012).
 */
public class PbTrendRecord implements Serializable {

	public		int			date;		// 日期(yyyymmdd)
	public		int			time;		// 时间(HHMM)
	public		int			open;
	public		int			high;
	public		int			low;
	public		int			now;		// 价格
	public		int			average;	// 均价
	public		double		volume;		// 本分钟成交量
	public		double		amount;		// 本分钟成交额
	public		double		ccl;		// 持仓量
	public		double		volSell;	// 外盘量
	public		float		AvgRaiseRate;	// 平均涨幅
	public		float		AvgUpIntens;	// 平均上涨强度
	public		float		AvgFallIntens;	// 平均下跌强度

	public PbTrendRecord() {
	}

	public void Copy(PbTrendRecord src) {
		date = src.date;
		time = src.time;
		open = src.open;
		high = src.high;
		low = src.low;
		now = src.now;
		average = src.average;
		volume = src.volume;
		amount = src.amount;
		ccl = src.ccl;
		volSell = src.volSell;
		AvgRaiseRate = src.AvgRaiseRate;
		AvgUpIntens = src.AvgUpIntens;
		AvgFallIntens = src.AvgFallIntens;
	}
}
