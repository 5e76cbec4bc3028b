/*
 * Serializable plain holder for one tick deal; the price is an integer, while the volumes and open
 * interest are doubles.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * One tick deal (tick reply fields 21, 22, 29, 35, 39, 45).
 */
public class PbDealRecord implements Serializable {

	public		int			date;
	public		int			time;
	public		int			now;			// 成交价
	public		double		volume;			// 本笔成交量
	public		double		totalVolume;	// 累计成交量
	public		double		ccl;			// 持仓量
	public		byte		inoutflag;		// 1 外盘(买), 其他 内盘(卖)

	public PbDealRecord() {
	}
}
