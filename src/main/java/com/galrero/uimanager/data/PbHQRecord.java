/*
 * Holds one quote snapshot of a contract as public fields that callers fill in and copy between
 * instances. Prices are scaled ints; volumes and amounts are doubles. copyData makes this object a
 * full copy of another, including the four five-level depth arrays and the update flags. isEqual
 * compares only the fields that move with the market: time, last price, volume, amount, open
 * interest and depth. Because the class is Serializable, a snapshot can be passed whole between
 * components.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Quote snapshot of one contract (quote record fields 10-64, BidSize/AskSize). Prices are ints
 * (real price x PriceRate); volumes and amounts are doubles.
 */
public class PbHQRecord implements Serializable {

	public		String		ContractID = new String();	// 合约代码
	public		short		MarketID;			// 市场
	public		int			nTradeDate;			// 交易日期
	public		int			nUpdateDate;		// 更新日期
	public		int			nUpdateTime;		// 更新时间(HHMMSSmmm)
	public		int			nLastClose;			// 昨收
	public		int			nLastClear;			// 昨结
	public		double		dLastOpenInterest;	// 昨持仓
	public		int			nOpenPrice;			// 开盘
	public		int			nHighPrice;			// 最高
	public		int			nLowPrice;			// 最低
	public		int			nLastPrice;			// 最新
	public		int			nUpperLimit;		// 涨停
	public		int			nLowerLimit;		// 跌停
	public		int			nAveragePrice;		// 均价
	public		int			nClearPrice;		// 结算
	public		int			nClosePrice;		// 收盘
	public		double		volume;				// 成交量(累计)
	public		double		amount;				// 成交额(累计)
	public		double		dOpenInterest;		// 持仓量
	public		int			nTradeTicks;		// 成交笔数
	public		int			nTradeDirect;		// 内外盘标志
	public		long		nCurrentVolume;		// 现手
	public		float		dLiquidity;			// 成交活跃度
	public		float		Min5UpRate;			// 5分钟涨速
	public		double		Avg5Volume;			// 5日均量
	public		float		dWPL;				// 外盘量
	public		byte		TradingStatus;		// 交易状态
	/**
	 * Five bid levels, with the volume of each level at the same index in buyVolume. copyData
	 * copies this array's own length, 5, from the source, so a shorter source array would throw
	 * IndexOutOfBoundsException.
	 */
	public		int			buyPrice[] = new int[5];
	public		long		buyVolume[] = new long[5];
	public		int			sellPrice[] = new int[5];
	public		long		sellVolume[] = new long[5];

	// Set by the quote stores when a newer quote of the same contract arrives.
	public		double		currentCJ;				// 本次成交量
	public		float		currentCJAveragePrice;	// 本次成交均价
	public		boolean		bPriceOrVolumeUpdated;	// 价格或成交量有变化
	public		boolean		bNewUpdated;			// 有新行情

	public PbHQRecord() {
	}

	/**
	 * Copies every quote field; a null ContractID in src keeps this object's own.
	 */
	public void copyData(PbHQRecord src) {
		if (src.ContractID != null) ContractID = new String(src.ContractID);
		MarketID = src.MarketID;
		nTradeDate = src.nTradeDate;
		nUpdateDate = src.nUpdateDate;
		nUpdateTime = src.nUpdateTime;
		nLastClose = src.nLastClose;
		nLastClear = src.nLastClear;
		dLastOpenInterest = src.dLastOpenInterest;
		nOpenPrice = src.nOpenPrice;
		nHighPrice = src.nHighPrice;
		nLowPrice = src.nLowPrice;
		nLastPrice = src.nLastPrice;
		nUpperLimit = src.nUpperLimit;
		nLowerLimit = src.nLowerLimit;
		nAveragePrice = src.nAveragePrice;
		nClearPrice = src.nClearPrice;
		nClosePrice = src.nClosePrice;
		volume = src.volume;
		amount = src.amount;
		dOpenInterest = src.dOpenInterest;
		nTradeTicks = src.nTradeTicks;
		nTradeDirect = src.nTradeDirect;
		nCurrentVolume = src.nCurrentVolume;
		dLiquidity = src.dLiquidity;
		Min5UpRate = src.Min5UpRate;
		Avg5Volume = src.Avg5Volume;
		dWPL = src.dWPL;
		TradingStatus = src.TradingStatus;
		// Contents are copied into this object's own arrays instead of sharing src's arrays. Later
		// changes to src's depth therefore do not show up here.
		System.arraycopy(src.buyPrice, 0, buyPrice, 0, buyPrice.length);
		System.arraycopy(src.buyVolume, 0, buyVolume, 0, buyVolume.length);
		System.arraycopy(src.sellPrice, 0, sellPrice, 0, sellPrice.length);
		System.arraycopy(src.sellVolume, 0, sellVolume, 0, sellVolume.length);
		// The per-update fields and flags are copied as well, so the copy carries the same update
		// state as src.
		currentCJ = src.currentCJ;
		currentCJAveragePrice = src.currentCJAveragePrice;
		bPriceOrVolumeUpdated = src.bPriceOrVolumeUpdated;
		bNewUpdated = src.bNewUpdated;
	}

	/**
	 * @return 行情(时间, 价格, 成交量, 持仓, 买卖盘)是否与other相同
	 */
	public boolean isEqual(PbHQRecord other) {
		if (other == null) {
			return false;
		}
		// Only market-moving fields are compared. Limits, open, high, low and the update flags are
		// ignored, so two snapshots that differ only in bNewUpdated count as equal. The doubles
		// are compared with ==, so a NaN volume never matches, not even against a copy of the same
		// record.
		return nUpdateDate == other.nUpdateDate && nUpdateTime == other.nUpdateTime
				&& nLastPrice == other.nLastPrice && volume == other.volume
				&& amount == other.amount && dOpenInterest == other.dOpenInterest
				&& java.util.Arrays.equals(buyPrice, other.buyPrice)
				&& java.util.Arrays.equals(buyVolume, other.buyVolume)
				&& java.util.Arrays.equals(sellPrice, other.sellPrice)
				&& java.util.Arrays.equals(sellVolume, other.sellVolume);
	}

	public int getnLastClear() {
		return nLastClear;
	}

	public int getnLastClose() {
		return nLastClose;
	}

	public int getnLastPrice() {
		return nLastPrice;
	}

	public double getdLastOpenInterest() {
		return dLastOpenInterest;
	}

	public boolean isbNewUpdated() {
		return bNewUpdated;
	}
}
