/*
 * Plain holder of one rank-list row. Prices are scaled ints, and isExpand is UI state that starts
 * as false.
 */
package com.galrero.uimanager.data;

/**
 * One row of a rank list (contract rank reply fields 10, 11, 23, 24, 29, 800-802).
 */
public class PbTopRankData {

	public short id;
	public short market;
	public short range;
	public short sortField;
	public String code;
	public String name;
	public int nLastPrice;
	public int nLastClose;
	public int nLastClear;
	public int count;
	public float fSortValue;
	public boolean isExpand;
}
