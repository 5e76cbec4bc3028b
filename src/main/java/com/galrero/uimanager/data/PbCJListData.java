/*
 * Plain holder with public fields and no checks; the price is text, while the size and added
 * positions are integers.
 */
package com.galrero.uimanager.data;

/**
 * One deal row as shown in the deal lists: time, price text and colour, size, open/close label.
 */
public class PbCJListData {

	public		int			date;
	public		int			time;
	public		String		now;		// 成交价
	public		int			color;		// 价格颜色
	public		int			xianshou;	// 现手
	public		String		kaiping;	// 开平
	public		int			zengcang;	// 增仓

	public PbCJListData() {
	}
}
