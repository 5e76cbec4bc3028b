/*
 * Holds one order's fields as strings, plus char codes for side, open/close and price type. copy
 * overwrites every field from another record, and clear resets the record to a fresh instance's
 * defaults.
 */
package com.galrero.uimanager.data;

/**
 * An order as the order pages build it before sending (PbJYDataManager.Request_WT) or cancelling
 * (Request_WTCD) it, and as they track it afterwards.
 */
public class PbTradeLocalRecord {

	public String mMarketCode = "";	// 交易市场
	public String mStockCode = "";	// 合约代码
	public String mGDZH = "";		// 股东账号
	public String mXWH = "";		// 席位号
	public String mWTSL = "";		// 委托数量
	public String mWTPrice = "";	// 委托价格
	public String mWTBH = "";		// 委托编号
	public String mWTZT = "";		// 委托状态
	public String mWTZTMC = "";		// 委托状态名称
	public String mWTSHJ = "";		// 委托时间
	public String mXDXW = "";		// 下单席位
	public String mBiaodiCode = "";	// 标的代码
	public String mBiaodiMC = "";	// 标的名称
	public char mMMLB;				// 买卖类别
	public char mKPBZ;				// 开平标志
	public char mSJType;			// 价格类型
	public int mBDFlag;				// 备兑标志

	public void clear() {
		// Copying from a new instance resets strings to empty and the chars and flag to zero, so
		// the defaults are defined in one place, the field initializers.
		copy(new PbTradeLocalRecord());
	}

	public void copy(PbTradeLocalRecord src) {
		mMarketCode = src.mMarketCode;
		mStockCode = src.mStockCode;
		mGDZH = src.mGDZH;
		mXWH = src.mXWH;
		mWTSL = src.mWTSL;
		mWTPrice = src.mWTPrice;
		mWTBH = src.mWTBH;
		mWTZT = src.mWTZT;
		mWTZTMC = src.mWTZTMC;
		mWTSHJ = src.mWTSHJ;
		mXDXW = src.mXDXW;
		mBiaodiCode = src.mBiaodiCode;
		mBiaodiMC = src.mBiaodiMC;
		mMMLB = src.mMMLB;
		mKPBZ = src.mKPBZ;
		mSJType = src.mSJType;
		mBDFlag = src.mBDFlag;
	}
}
