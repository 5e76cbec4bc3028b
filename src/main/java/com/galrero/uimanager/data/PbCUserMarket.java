/*
 * Plain holder for a market tab read from XML. The constructor sets the ids, code and menus,
 * NormalIcon and PressIcon stay null until assigned, and getMarketMenuList returns the stored list
 * itself.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * One market tab of a market XML (<pbmarket name id id1 id2 id3 cd>) with its icons and menus.
 */
public class PbCUserMarket {

	public String mName;
	public String mId;
	public String mId1;
	public String mId2;
	public String mId3;
	public String mCd;
	public String NormalIcon;
	public String PressIcon;
	public ArrayList<PbCUserMarketMenu> mMenuList;

	public PbCUserMarket(String name, String id, String id1, String id2, String id3, String cd,
			ArrayList<PbCUserMarketMenu> menuList) {
		mName = name;
		mId = id;
		mId1 = id1;
		mId2 = id2;
		mId3 = id3;
		mCd = cd;
		mMenuList = menuList;
	}

	public ArrayList<PbCUserMarketMenu> getMarketMenuList() {
		return mMenuList;
	}
}
