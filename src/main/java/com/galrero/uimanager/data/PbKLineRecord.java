/*
 * Carries one K-line bar as scaled-int prices plus volume, amount and open-interest figures. Copy
 * duplicates every field. The nested PbKAverageInfo holds one moving-average line for the chart.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One K-line bar (history reply fields 21-39, 6001/6002).
 */
public class PbKLineRecord implements Serializable {

	public		int			date;		// 日期(yyyymmdd)
	public		int			time;		// 时间(HHMMSS)
	public		int			open;
	public		int			high;
	public		int			low;
	public		int			close;
	public		int			clearPrice;	// 结算价
	public		long		volume;
	public		long		amount;
	public		double		ccl;		// 持仓量
	public		double		volSell;	// 外盘量
	public		int			raiseNum;	// 上涨家数
	public		int			fallNum;	// 下跌家数

	public PbKLineRecord() {
	}

	public void Copy(PbKLineRecord src) {
		date = src.date;
		time = src.time;
		open = src.open;
		high = src.high;
		low = src.low;
		close = src.close;
		clearPrice = src.clearPrice;
		volume = src.volume;
		amount = src.amount;
		ccl = src.ccl;
		volSell = src.volSell;
		raiseNum = src.raiseNum;
		fallNum = src.fallNum;
	}

	/**
	 * One moving-average line of the K-line chart: its period, colour and values (one per bar; the
	 * chart keeps at most 800 bars).
	 */
	public static class PbKAverageInfo {
		public int para;
		public int color;
		/**
		 * Fixed at 800 entries, one per bar. para and color start at 0 until a caller sets them.
		 */
		public int data[] = new int[800];
	}
}
