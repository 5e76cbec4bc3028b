/*
 * Plain holder pairing a login market type with its trade flag and its list of quote market codes.
 * getSupportHQType returns mMarketType unchanged.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * A supported login (market) type of PbMain.cfg [hq] support, whether it can trade, and its quote
 * markets.
 */
public class PbLogintMarkets {

	public String mMarketType;
	public boolean mTradeSupport;
	public ArrayList<String> mHQMarkets = new ArrayList<String>();

	public String getSupportHQType() {
		return mMarketType;
	}
}
