/*
 * Describes one quote market and its groups as public fields. addGroup appends groups in arrival
 * order, and that list position is the group offset PbMarketInfo uses to find a group.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

/**
 * One quote market (market info reply): id, code, name, hours, trade date and status, groups.
 */
public class PbMarketBasicInfo {

	public		short		MarketId;
	public		byte		MarketAttr;
	public		String		Code = new String();
	public		String		Name = new String();
	public		short		TimeZone;
	public		short		MaxNumber;
	public		short		StartTime;
	public		short		EndTime;
	// An empty trade date means no market status has been received yet.
	public		String		TradeDate = new String();
	public		int			TradeStatus;
	public		ArrayList<PbMarketGroupInfo> Groups = new ArrayList<PbMarketGroupInfo>();

	public void addGroup(PbMarketGroupInfo group) {
		Groups.add(group);
	}

	/**
	 * One group (品种) of a market: code, name, group flag and trading sections (HHMM).
	 */
	public static class PbMarketGroupInfo {
		public		String		Code = new String();
		public		String		Name = new String();
		public		short		Flag;
		public		byte		FlagAskBid;
		public		byte		TradeFields;
		/**
		 * Up to four trading sections per group, with Start[i] paired with End[i].
		 */
		public		short		Start[] = new short[4];
		public		short		End[] = new short[4];
	}
}
