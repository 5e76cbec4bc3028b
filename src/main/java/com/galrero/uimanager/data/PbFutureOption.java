/*
 * A serializable holder for one futures-option position row. It keeps display values as
 * CharSequence, such as the name, trade market and code, position, prices, floating value, due
 * date and margin. Beside them it keeps numeric fields for days, image resource ints, lot size and
 * the buy/sell flag. A separate market and code pair, hqMarket and hqCode, is held as short and
 * String apart from the trade-side market and code. Every setter stores the given reference as is,
 * without copying or checking. The object does no computation; callers fill it and read it back.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbFutureOption implements Serializable{

	/**
	 * These text fields accept any CharSequence implementation. The setters keep the caller's
	 * object, so a mutable one changed later also changes what the getters return.
	 */
	private CharSequence hyName;
	private CharSequence tradeMarket;
	private CharSequence tradeCode;

	private CharSequence ccNum;// 持仓位
	private CharSequence averagePrice;
	/**
	 * Kept apart from averagePrice so both values can be held at once. Each has its own setter.
	 */
	private CharSequence originalAveragePrice;
	private CharSequence nowPrice;

	private CharSequence fdyk;
	private CharSequence dueDate;
	private CharSequence kyNum;
	private CharSequence dueDays;

	private CharSequence baoZJ;
	/**
	 * An int count, stored separately from dueDays, which is text. Neither setter updates the
	 * other, so callers must keep them consistent.
	 */
	private int days;
	private int imageOne;
	private int imageTwo;
	private int imageThree;
	/**
	 * A market and code pair separate from tradeMarket and tradeCode, held with different types,
	 * namely short and String rather than CharSequence.
	 */
	private short hqMarket;
	private String hqCode;
	private int mssl;// 每手数量
    private boolean mmbz;// 买&卖标志,真为买,false为卖
	private boolean qhqq;//是否是权利仓
	private String tbbz;
	/**
	 * A public field with no accessor. Callers read and write it directly.
	 */
	public int zszyCount;

	public void setHqMarket(short hqMarket) {
		this.hqMarket = hqMarket;
	}

	public short getHqMarket() {
		return hqMarket;
	}

	public void setHqCode(String hqCode) {
		this.hqCode = hqCode;
	}

	public String getHqCode() {
		return hqCode;
	}

	public void setMSSL(int mssl) {
		this.mssl = mssl;
	}

	public int getMSSL() {
		return mssl;
	}

    public CharSequence getTradeMarket() {
        return tradeMarket;
    }

    public void setTradeMarket(CharSequence tradeMarket) {
        this.tradeMarket = tradeMarket;
    }

	public CharSequence getHyName() {
		return hyName;
	}

	public void setHyName(CharSequence hyName) {
		this.hyName = hyName;
	}

	public CharSequence getTradeCode() {
		return tradeCode;
	}

	public void setTradeCode(CharSequence tradeCode) {
		this.tradeCode = tradeCode;
	}

	public CharSequence getCcNum() {
		return ccNum;
	}

	public void setCcNum(CharSequence ccNum) {
		this.ccNum = ccNum;
	}

	public CharSequence getAveragePrice() {
		return averagePrice;
	}

	public CharSequence getOriginalAveragePrice() {
		return originalAveragePrice;
	}

	public void setAveragePrice(CharSequence averagePrice) {
		this.averagePrice = averagePrice;
	}

	/**
	 * The parameter is named averagePrice, but only originalAveragePrice is written; averagePrice
	 * keeps its value.
	 */
	public void setOriginalAveragePrice(CharSequence averagePrice) {
		this.originalAveragePrice = averagePrice;
	}

	public CharSequence getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(CharSequence nowPrice) {
		this.nowPrice = nowPrice;
	}

	public CharSequence getFDYK() {
		return fdyk;
	}

	public void setFDYK(CharSequence fdy) {
		this.fdyk = fdy;
	}

	public CharSequence getDueDate() {
		return dueDate;
	}

	public void setDueDate(CharSequence dueDate) {
		this.dueDate = dueDate;
	}

	public CharSequence getKyNum() {
		return kyNum;
	}

	public void setKyNum(CharSequence kyNum) {
		this.kyNum = kyNum;
	}
	
	public CharSequence  getDueDays(){
		return dueDays;
	}
	
	public void setDueDays(CharSequence dueDays){
		this.dueDays = dueDays;
	}

	public CharSequence getBaoZJ() {
		return baoZJ;
	}

	public void setBaoZJ(CharSequence baoZJ) {
		this.baoZJ = baoZJ;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getImage_one() {
		return imageOne;
	}

	public void setImage_one(int imageOne) {
		this.imageOne = imageOne;
	}

	public int getImage_two() {
		return imageTwo;
	}

	public void setImage_two(int imageTwo) {
		this.imageTwo = imageTwo;
	}

	public int getImage_three() {
		return imageThree;
	}

	public void setImage_three(int imageThree) {
		this.imageThree = imageThree;
	}

    public boolean getMMBZ() {
        return mmbz;
    }

    public void setMMBZ(boolean mmbz) {
        this.mmbz = mmbz;
    }

	public boolean isQHQQ() {
		return qhqq;
	}

	/**
	 * The parameter named index becomes the qhqq flag.
	 */
	public void setQHQQ(boolean index) {
		this.qhqq = index;
	}

	public void setTBBZ(String tbbz) {
		this.tbbz = tbbz;
	}

	public String getTBBZ() {
		return this.tbbz;
	}


}
