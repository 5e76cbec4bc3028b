/*
 * Pairs a trade market with its shareholder account number, both public text.
 */
package com.galrero.uimanager.data;

/**
 * A shareholder account (股东账号) of one trade market.
 */
public class PbGdzhData {

	public String mTradeMarket;
	public String mGdzh;

	public PbGdzhData(String tradeMarket, String gdzh) {
		mTradeMarket = tradeMarket;
		mGdzh = gdzh;
	}
}
