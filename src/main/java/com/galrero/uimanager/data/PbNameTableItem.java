/*
 * Describes one contract entry in a name table as public fields, and is serializable. copyData
 * overwrites every field from another item and builds new String objects for the four text fields.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbNameTableItem implements Serializable
{
	public short MarketID;
	public String  ContractID = new String();
	public String  ExchContractID = new String();
	public String  ContractName = new String();
	public short GroupOffset;
	public short PriceDecimal;  /// 价格小数点
	public short VolUnit;       /// 量单位，如股、手、100股、500股等
	public int PriceRate;     	/// 报价比例
	public short ContractCRC;   /// 合约CRC编号或名称表序号
	public short ContractUpdate;/// 商品数据更新标志 0:无  1:有 
	public int Multiplier;    	/// 乘数
	public String GroupCode = new String();
	/// 板块信息
	public short GroupFlag;		/// 代码属性

	public PbNameTableItem()
	{
	}

	/**
	 * Each of the other item's four String fields must be non-null, because new String(null)
	 * throws. Copying into this object, instead of replacing it, lets PbNameTable.modify update an
	 * entry in place.
	 */
	public void copyData(PbNameTableItem other)
	{
		MarketID = other.MarketID;
		ContractID = new String(other.ContractID);
		ExchContractID = new String(other.ExchContractID);
		ContractName = new String(other.ContractName);
		GroupCode = new String(other.GroupCode);
		GroupOffset = other.GroupOffset;
		PriceDecimal = other.PriceDecimal;
		PriceRate = other.PriceRate;
		VolUnit = other.VolUnit;
		ContractCRC = other.ContractCRC;
		ContractUpdate = other.ContractUpdate;
		GroupFlag = other.GroupFlag;
		Multiplier = other.Multiplier;
	}

	@Override
	public String toString() {
		return "PbNameTableItem [MarketID=" + MarketID + ", ContractID="
				+ ContractID + ", ExchContractID=" + ExchContractID
				+ ", ContractName=" + ContractName + ", GroupOffset="
				+ GroupOffset + ", PriceDecimal=" + PriceDecimal + ", VolUnit="
				+ VolUnit + ", PriceRate=" + PriceRate + ", ContractCRC="
				+ ContractCRC + ", ContractUpdate=" + ContractUpdate
				+ ", Multiplier=" + Multiplier + ", GroupCode=" + GroupCode
				+ ", GroupFlag=" + GroupFlag + "]";
	}
}
