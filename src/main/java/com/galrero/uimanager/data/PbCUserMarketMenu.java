/*
 * Plain holder for a market menu; setUserMarketMenuRules swaps the whole rule list reference, so
 * later changes to the passed list show through.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * One menu of a market tab (<MenuName title zsGroupCode>) and its rules.
 */
public class PbCUserMarketMenu {

	public String mTitle;
	public String mZSGroupCode;
	public ArrayList<PbCUserMarketMenuRule> mRules;

	public PbCUserMarketMenu(String title, String zsGroupCode, ArrayList<PbCUserMarketMenuRule> rules) {
		mTitle = title;
		mZSGroupCode = zsGroupCode;
		mRules = rules;
	}

	public void setUserMarketMenuRules(ArrayList<PbCUserMarketMenuRule> rules) {
		mRules = rules;
	}
}
