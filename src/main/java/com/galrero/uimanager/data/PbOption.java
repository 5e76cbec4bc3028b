/*
 * Keeps one option position row: quote and underlying market/code for lookups, display strings,
 * and a few flags and counts. Text setters take String but getters return CharSequence, so values
 * can go straight into text views. Every text field starts empty, so an unset getter returns empty
 * text, never null. The int and boolean fields default to 0 and false until set.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * Holds one stock-option position row for the option holding and exercise pages, mostly as
 * display text; the quote and underlying codes are kept for quote lookups.
 */
public class PbOption implements Serializable {

	/**
	 * Quote-side market and code of the option itself. tradeMarket and treadeCode are the
	 * trading-side pair.
	 */
	public short hqMarket;
	public String hqCode;
	public short targetHqMarket;	// 标的行情市场
	public String targetHqCode;	// 标的行情代码
	public String tradeMarket;
	public String treadeCode;

	private CharSequence m_Mname = "";	// 名称
	private CharSequence m_Mchicang = "";	// 持仓
	private CharSequence m_Mcangcha = "";	// 仓差
	private CharSequence m_Mlatestprice = "";	// 最新价
	private CharSequence m_Averateprice = "";	// 均价
	private CharSequence m_Fudongyk = "";	// 浮动盈亏
	private CharSequence m_BaoZJ = "";	// 保证金
	private CharSequence m_mDueTime = "";	// 到期日
	private CharSequence m_Moldtime = "";	// 剩余天数文字
	private CharSequence m_Mgangganlv = "";	// 杠杆率
	private CharSequence m_Mtruegangganlv = "";	// 真实杠杆率
	private CharSequence m_WTSL = "";	// 委托数量
	private int m_Days;	// 剩余天数
	private boolean m_BDBZ;	// 备兑标志
	private boolean m_MMBZ;	// 买卖标志, 真为买(权利仓)
	/**
	 * Plain ints set through the setImage_ methods; each is 0 until set.
	 */
	private int m_Image_one;
	private int m_Image_two;
	private int m_Image_three;
	private int m_MSSL;	// 可用数量

	public CharSequence getMname() {
		return m_Mname;
	}

	public void setMname(String value) {
		m_Mname = value;
	}

	public CharSequence getMchicang() {
		return m_Mchicang;
	}

	public void setMchicang(String value) {
		m_Mchicang = value;
	}

	public CharSequence getMcangcha() {
		return m_Mcangcha;
	}

	public void setMcangcha(String value) {
		m_Mcangcha = value;
	}

	public CharSequence getMlatestprice() {
		return m_Mlatestprice;
	}

	public void setMlatestprice(String value) {
		m_Mlatestprice = value;
	}

	public CharSequence getAverateprice() {
		return m_Averateprice;
	}

	public void setAverateprice(String value) {
		m_Averateprice = value;
	}

	public CharSequence getFudongyk() {
		return m_Fudongyk;
	}

	public void setFudongyk(String value) {
		m_Fudongyk = value;
	}

	public CharSequence getBaoZJ() {
		return m_BaoZJ;
	}

	public void setBaoZJ(String value) {
		m_BaoZJ = value;
	}

	public CharSequence getmDueTime() {
		return m_mDueTime;
	}

	public void setmDueTime(String value) {
		m_mDueTime = value;
	}

	public CharSequence getMoldtime() {
		return m_Moldtime;
	}

	public void setMoldtime(String value) {
		m_Moldtime = value;
	}

	public void setMgangganlv(String value) {
		m_Mgangganlv = value;
	}

	public void setMtruegangganlv(String value) {
		m_Mtruegangganlv = value;
	}

	public CharSequence getWTSL() {
		return m_WTSL;
	}

	/**
	 * Numeric count that goes with the text held in m_Moldtime. The two are set separately, so
	 * nothing keeps them in step.
	 */
	public int getDays() {
		return m_Days;
	}

	public void setDays(int value) {
		m_Days = value;
	}

	public boolean getBDBZ() {
		return m_BDBZ;
	}

	public void setBDBZ(boolean value) {
		m_BDBZ = value;
	}

	public boolean getMMBZ() {
		return m_MMBZ;
	}

	public void setMMBZ(boolean value) {
		m_MMBZ = value;
	}

	public int getImage_one() {
		return m_Image_one;
	}

	public void setImage_one(int value) {
		m_Image_one = value;
	}

	public int getImage_two() {
		return m_Image_two;
	}

	public void setImage_two(int value) {
		m_Image_two = value;
	}

	public int getImage_three() {
		return m_Image_three;
	}

	public void setImage_three(int value) {
		m_Image_three = value;
	}

	public int getMSSL() {
		return m_MSSL;
	}

	public void setMSSL(int value) {
		m_MSSL = value;
	}
}
