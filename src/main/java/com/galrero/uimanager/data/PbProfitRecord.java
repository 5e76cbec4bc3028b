/*
 * Plain holder of one profit-table cell. All four values start at zero until set.
 */
package com.galrero.uimanager.data;

/**
 * One price cell of an option's profit table: price, probability, profit and profit rate.
 */
public class PbProfitRecord {

	public float price;
	public float rate;
	public double sy;	// 收益
	public float syl;	// 收益率
}
