/*
 * Plain holder of one menu rule's four text attributes, set by the constructor and public for
 * direct access.
 */
package com.galrero.uimanager.data;

/**
 * One rule of a market menu (<Rule Category GroupCode MarketID Code/>).
 */
public class PbCUserMarketMenuRule {

	public String mCategory;
	public String mGroupCode;
	public String mMarketID;
	public String mCode;

	public PbCUserMarketMenuRule(String category, String groupCode, String marketID, String code) {
		mCategory = category;
		mGroupCode = groupCode;
		mMarketID = marketID;
		mCode = code;
	}
}
