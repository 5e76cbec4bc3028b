/*
 * Keeps the list of quote markets and looks them up by index, numeric id or code. It also finds a
 * group inside a market by code or by offset. Every lookup scans the list and returns the first
 * match, so a duplicate id or code hides later entries. updateMarketTradeStatus changes the
 * matching market in place.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * All known quote markets, in the order their market info arrived.
 */
public class PbMarketInfo {

	private ArrayList<PbMarketBasicInfo> marketList = new ArrayList<PbMarketBasicInfo>();

	public int getNum() {
		return marketList.size();
	}

	public PbMarketBasicInfo getItem(int index) {
		// Out-of-range indexes return null instead of throwing.
		if (index < 0 || index >= marketList.size()) {
			return null;
		}
		return marketList.get(index);
	}

	public PbMarketBasicInfo getItemByMarket(int marketId) {
		for (PbMarketBasicInfo item : marketList) {
			if (item.MarketId == marketId) {
				return item;
			}
		}
		return null;
	}

	public void addItem(PbMarketBasicInfo item) {
		marketList.add(item);
	}

	/**
	 * Returns the live list, so the caller's changes alter this object.
	 */
	public ArrayList<PbMarketBasicInfo> getMarketList() {
		return marketList;
	}

	/**
	 * @return 市场代码(如"SHFE")对应的市场ID, 未知时为0
	 */
	public short getMarketId(String marketCode) {
		// Codes match regardless of case. When nothing matches, the result is 0.
		for (PbMarketBasicInfo item : marketList) {
			if (item.Code != null && item.Code.equalsIgnoreCase(marketCode)) {
				return item.MarketId;
			}
		}
		return 0;
	}

	/**
	 * @return 品种代码在市场中的序号, 未找到时为-1
	 */
	public int getMarketGroupOffset(short marketId, String groupCode) {
		PbMarketBasicInfo item = getItemByMarket(marketId);
		if (item != null && groupCode != null) {
			for (int i = 0; i < item.Groups.size(); i++) {
				if (groupCode.equalsIgnoreCase(item.Groups.get(i).Code)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Finds a group by its code, or by its offset when groupCode is null.
	 */
	public PbMarketBasicInfo.PbMarketGroupInfo searchMarketGroupInfo(short marketId, String groupCode, short groupOffset) {
		PbMarketBasicInfo item = getItemByMarket(marketId);
		if (item == null) {
			return null;
		}
		// When a code is given, the offset argument is ignored. A code that is not found gives -1,
		// which turns into a null result below.
		int index = groupCode == null ? groupOffset : getMarketGroupOffset(marketId, groupCode);
		if (index < 0 || index >= item.Groups.size()) {
			return null;
		}
		return item.Groups.get(index);
	}

	public void updateMarketTradeStatus(int marketId, String tradeDate, int tradeStatus) {
		PbMarketBasicInfo item = getItemByMarket(marketId);
		if (item != null) {
			item.TradeDate = tradeDate;
			item.TradeStatus = tradeStatus;
		}
	}
}
