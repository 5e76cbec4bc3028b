/*
 * A serializable key for one contract, made of a market ID, a contract ID, a group offset, a group
 * flag and a display name. Equality and hashing use the contract ID without regard to case,
 * together with the three numeric fields; the name is left out. That makes instances usable as
 * hash keys when the same contract arrives in different letter case. Constructors copy the
 * contract ID, so a null ID throws at construction.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbCodeInfo implements Serializable{
	public		String			ContractID;										///<品种代码
	public		short			MarketID;										///<市场ID

	public		String			ContractName;									///<品种名称
	public		short			GroupOffset;									///<分组偏移
	public      short           GroupFlag;                                      ///<查询上市品种时，1-上市品种列表，2-退市品种列表，不传默认全部

	/**
	 * ContractID is compared case-insensitively, and the cast throws on objects of another type.
	 * hashCode folds case the same way.
	 */
	@Override
	public boolean equals(Object obj) {
		PbCodeInfo info = (PbCodeInfo)obj;
		return ContractID.equalsIgnoreCase(info.ContractID) && (MarketID == info.MarketID)
				&& (GroupOffset == info.GroupOffset) && (GroupFlag == info.GroupFlag);
	}

	@Override
	public int hashCode() {
		int h = 0;
		for (int i = 0; i < ContractID.length(); i++) {
			// Folding each character upper then lower gives the same hash to IDs that
			// equalsIgnoreCase treats as equal. For "Ab", h = 97, then 97*31 + 98 = 3105, the same
			// as for "ab".
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(ContractID.charAt(i)));
		}
		// Mixes in the numeric fields with the same multiplier, so two keys that differ only in
		// GroupOffset or GroupFlag hash differently in most cases.
		return ((h * 31 + MarketID) * 31 + GroupOffset) * 31 + GroupFlag;
	}

	public PbCodeInfo()
	{
		// Non-null defaults let equals and hashCode run on a default-constructed object without a
		// null check on ContractID.
		ContractID = new String();
		ContractName = new String();
	}

	public PbCodeInfo( short marketID, String contractID)
	{
		super();

		this.MarketID = marketID;
		// new String(contractID) throws on a null argument. ContractName stays null in this
		// constructor and the next one, because neither of them sets it.
		this.ContractID = new String(contractID);
	}

	public PbCodeInfo( short marketID, String contractID, short groupFlag)
	{
		super();

		this.MarketID = marketID;
		this.ContractID = new String(contractID);
		this.GroupFlag = groupFlag;
	}

	public PbCodeInfo( short marketID, String contractID, short groupOffset, String contractName)
	{
		super();
		this.MarketID = marketID;
		this.ContractID = new String(contractID);
		// A null name is allowed here and leaves ContractName null rather than empty.
		if (contractName != null)
		{
			this.ContractName = new String(contractName);
		}
		this.GroupOffset = groupOffset;
	}

	public PbCodeInfo( short marketID, String contractID, short groupOffset, String contractName,short groupFlag)
	{
		super();
		this.MarketID = marketID;
		this.ContractID = new String(contractID);
		if (contractName != null)
		{
			this.ContractName = new String(contractName);
		}
		this.GroupOffset = groupOffset;
		this.GroupFlag = groupFlag;
	}
}
