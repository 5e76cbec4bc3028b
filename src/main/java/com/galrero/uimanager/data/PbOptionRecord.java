/*
 * Describes one option contract: the underlying and its market, option type and side, strike
 * price, date and unit, volatility and Greeks, plus flags for strategy trading and auto-split. It
 * is serializable. copyData copies all these fields from another record, copying a string only
 * when the source's string is non-null.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbOptionRecord implements Serializable
{
	public String  ContractID = new String();
	public short MarketID;
	public String  TargetSymbol = new String();
	public String  StockCode = new String();	
	public short StockMarket;
	public String  StockMarketCode = new String();
	public byte OptionAttr;
	public byte OptionType;		/// 欧式、美式
	public float StrikePrice;	/// 行权价
	public int StrikeDate;		/// 行权日
	public int StrikeDateNoDay;		/// 删除日期的行权日，也即 YYYYMM
	public int StrikeUnit;
	/**
	 * Unlike the other numeric fields, which start at 0, this starts at -1, so a record that was
	 * never filled can be told apart here.
	 */
	public byte OptionCP = -1;
	public byte OptionAdjust; 	/// 期权合约调整标识 M：微调合约 A：非微调合约
	public byte OptionLife; 		/// 期权存续期
	public byte OpenLimit; 			/// 开通限制
	public float HisVolatility; 	/// 历史波动率
	public float ImpliedVolatility; 	/// 隐含波动率
	public float Delta; 	/// Delta
	public float Gamma; 	/// Gamma
	public float Rho; 	/// Rho
	public float Theta; 	/// Theta
	public float Vega; 	/// Vega
	public short AllowTactics; 		/////Allow Tactics/////是否允许策略交易 0：无月份不支持策略交易 1：有月份支持策略交易 2：有月份不支持策略交易
	public int AutoSplitDate; 	/////Auto Split Close Date/////自动拆分关闭日期
	public PbOptionRecord()
	{
	}

	/**
	 * When a source String field is null, this record keeps its previous string for that field.
	 * Every numeric field is always overwritten. A record built and then filled this way can mix
	 * old text with new numbers.
	 */
	public void copyData(PbOptionRecord other)
	{
		if(other.ContractID != null)ContractID=new String(other.ContractID);
		MarketID=other.MarketID;
		if(other.TargetSymbol != null)TargetSymbol=new String(other.TargetSymbol);
		if(other.StockCode != null)StockCode=new String(other.StockCode);
		StockMarket=other.StockMarket;
		if(other.StockMarketCode != null)StockMarketCode=new String(other.StockMarketCode);
		OptionAttr=other.OptionAttr;
		OptionType=other.OptionType;
		StrikePrice=other.StrikePrice;
		StrikeDate=other.StrikeDate;
		StrikeDateNoDay=other.StrikeDateNoDay;
		StrikeUnit=other.StrikeUnit;
		OptionCP=other.OptionCP;
		OptionAdjust=other.OptionAdjust;
		OptionLife=other.OptionLife;
		OpenLimit=other.OpenLimit;
		HisVolatility=other.HisVolatility;
		ImpliedVolatility=other.ImpliedVolatility;
		Delta=other.Delta;
		Gamma=other.Gamma;
		Rho=other.Rho;
		Theta=other.Theta;
		Vega=other.Vega;
		AllowTactics=other.AllowTactics;
		AutoSplitDate=other.AutoSplitDate;
	}

}
