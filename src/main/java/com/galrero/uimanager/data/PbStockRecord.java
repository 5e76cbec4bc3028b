/*
 * Holds one contract's full record: name-table style fields, trading period arrays, a tax-rate
 * value, and optional quote, option and index sub-records. copyData deep-copies another record,
 * reusing the existing sub-records or creating new ones. isHQEqual compares quote data, and
 * getCodeInfo projects the identifying fields into a PbCodeInfo.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbStockRecord implements Serializable
{
	public short MarketID;
	public String ContractID = new String();
	public String  ContractName = new String();
	public String  MarketCode = new String();	
	public short GroupOffset;
	public short PriceDecimal;
	public short  VolUnit;
	public int PriceRate;
	public int Multiplier;
	public String  ExchContractID = new String();
	public String GroupCode = new String();
	public long tickcount;
	public byte TradeFields;
	public short GroupFlag;
	/**
	 * copyData always copies exactly four entries from both Start and End, so these arrays must
	 * keep a length of at least 4 in both records.
	 */
	public short Start[] = new short[4];
	public short End[] = new short[4];

	public float fShuiLv = 0.0f;

	public PbHQRecord HQRecord = null;	//////行情数据////////////
	public PbOptionRecord OptionRecord = null;	//////期权数据////////////
	public PbIndexRecord IndexRecord = null;	//////期数指标数据////////////

	public PbStockRecord()
	{
	}

	/**
	 * A null string in the source leaves this record's previous string in place. A null sub-record
	 * in the source leaves this record's sub-record as it was rather than clearing it. An existing
	 * sub-record is overwritten in place, so anyone holding it sees the new data.
	 */
	public void copyData(PbStockRecord other)
	{
		MarketID = other.MarketID;
		if(other.ContractID != null)ContractID = new String(other.ContractID);
		if(other.ContractName != null)ContractName = new String(other.ContractName);
		if(other.MarketCode != null)MarketCode = new String(other.MarketCode);
		GroupOffset = other.GroupOffset;
		PriceDecimal = other.PriceDecimal;
		PriceRate = other.PriceRate;
		VolUnit = other.VolUnit;
		Multiplier = other.Multiplier;
		if(other.ExchContractID != null)ExchContractID = new String(other.ExchContractID);
		if(other.GroupCode != null)GroupCode = new String(other.GroupCode);
		tickcount = other.tickcount;
		TradeFields = other.TradeFields;
		GroupFlag = other.GroupFlag;
		for(int i=0 ; i<4 ; i++)
		{
			Start[i] = other.Start[i];
			End[i] = other.End[i];
		}
		fShuiLv = other.fShuiLv;

		if(other.HQRecord != null)
		{
			if(HQRecord == null)HQRecord = new PbHQRecord();
			HQRecord.copyData(other.HQRecord);
		}
		
		if(other.OptionRecord != null)
		{
			if(OptionRecord == null)OptionRecord = new PbOptionRecord();
			OptionRecord.copyData(other.OptionRecord);
		}
		
		if(other.IndexRecord != null)
		{
			if(IndexRecord == null)IndexRecord = new PbIndexRecord();
			IndexRecord.copyData(other.IndexRecord);
		}
	}

	/**
	 * 最新行情数据是否与当前行情数据一致
	 * @param stockRecord 最新行情数据
     */
	public boolean isHQEqual(PbStockRecord stockRecord)
	{
		// Returns false when the argument or its quote record is null. Otherwise the argument's
		// HQRecord.isEqual decides, and this record's own HQRecord, which may be null, is passed
		// to it.
		boolean isEqual = false;
		if(stockRecord != null && stockRecord.HQRecord != null)
		{
			isEqual = stockRecord.HQRecord.isEqual(HQRecord);
		}
		return isEqual;
	}

	/**
	 * Copies only five identifying fields, and the new PbCodeInfo shares the same String objects
	 * as this record.
	 */
	public PbCodeInfo getCodeInfo()
	{
		PbCodeInfo codeInfo = new PbCodeInfo();
		codeInfo.ContractID = ContractID;
		codeInfo.ContractName = ContractName;
		codeInfo.MarketID = MarketID;
		codeInfo.GroupFlag = GroupFlag;
		codeInfo.GroupOffset = GroupOffset;
		return codeInfo;
	}
}
