package com.galrero.uimanager.data.format;


/**
 * Market kinds by quote (HQ) market id and group flag.
 *
 * HQ market ids (the trade names are those of PbTradeData.GetTradeMarketFromHQMarket):
 *   1000 上海 SHSE-A, 1001 深圳 SZSE-A          stock markets (证券): group flag decides the kind
 *   1020, 1090 上海 SHQQ-A; 1021, 1091 深圳 SZQQ-A  stock options (股票期权)
 *   1100                                        Hong Kong stocks (港股)
 *   2000, 2001, 21001, 21005, 22001 SHFE; 2100, 2101, 2102, 21002, 21006 DCE;
 *   2200, 2201, 2202, 21003, 21007 CZCE; 2300, 21004 CFFEX; 2400 INE   futures (期货)
 *   2090 SHFE, 2190 DCE, 2290 CZCE, 2390 CFFEX, 2490 INE                futures options (期货期权)
 *   3000 G (上海黄金交易所 spot), 12000 GT-S (deferred/forward)          precious metals (黄金)
 *   31000-31999 (31004 BOCE, 31013 HXCE, 31026 WXBXG)                   spot commodities (现货)
 *   8000-8999                                                           foreign futures (外盘)
 *   9000                                                                forex (外汇)
 *   20000                                                               plates/blocks (板块)
 * Group flag (market info "Group"/"Flag", name table "17" -> PbStockRecord.GroupFlag):
 *   0 stock or plain contract, 1 index (指数), 2 fund (基金), 3 bond (债券), 4 warrant (权证),
 *   5 futures option group inside a futures market, 6 metal group inside a spot market.
 * Login (support) types: "0" stocks, "6" stock options, "7" gold, "8" futures, "9" foreign, "10" spot.
 * Order status (field 156): 0 未报, 1 已报, 2 部成, 3 已成, 4 已撤, 5 部撤, 6 待撤, 8 待改, e 废单, x 未知.
 */
public class MarketTypeUtil {

	public static final int GROUP_STOCK = 0;
	public static final int GROUP_INDEX = 1;
	public static final int GROUP_FUND = 2;
	public static final int GROUP_BOND = 3;
	public static final int GROUP_WARRANT = 4;
	public static final int GROUP_FUTURES_OPTION = 5;
	public static final int GROUP_METAL = 6;

	public static final int MARKET_BLOCK = 20000;
	public static final int MARKET_HK = 1100;
	public static final int MARKET_GOLD_SPOT = 3000;
	public static final int MARKET_GOLD_FORWARD = 12000;
	public static final int MARKET_FOREX = 9000;

	// #region market ids
	public static boolean isStockMarket(int market) {
		return market == 1000 || market == 1001;
	}

	public static boolean isStockOption(int market) {
		return market == 1020 || market == 1021 || market == 1090 || market == 1091;
	}

	public static boolean isHKMarket(int market) {
		return market == MARKET_HK;
	}

	public static boolean isFuturesMarket(int market) {
		switch (market) {
			case 2000: case 2001: case 21001: case 21005: case 22001:
			case 2100: case 2101: case 2102: case 21002: case 21006:
			case 2200: case 2201: case 2202: case 21003: case 21007:
			case 2300: case 21004: case 2400:
				return true;
			default:
				return false;
		}
	}

	public static boolean isFuturesOptionMarket(int market) {
		return market == 2090 || market == 2190 || market == 2290 || market == 2390 || market == 2490;
	}

	public static boolean isGoldMarket(int market) {
		return market == MARKET_GOLD_SPOT || market == MARKET_GOLD_FORWARD;
	}

	public static boolean isSpotMarket(int market) {
		return market >= 31000 && market <= 31999;
	}

	public static boolean isForeignMarket(int market) {
		return market >= 8000 && market <= 8999;
	}

	public static boolean isForexMarket(int market) {
		return market == MARKET_FOREX;
	}

	public static boolean isBlockMarket(int market) {
		return market == MARKET_BLOCK;
	}
	// #endregion
}
