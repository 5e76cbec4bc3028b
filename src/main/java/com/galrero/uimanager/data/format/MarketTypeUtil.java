package com.galrero.uimanager.data.format;

/**
 * Market kinds by quote (HQ) market id and group flag. The quote stand-in (stubs/com/galrero/hqunit)
 * and the configuration use the same table.
 *
 * HQ market ids (trade market as in PbTradeData.GetTradeMarketFromHQMarket):
 *   1000 上海证券 SHSE-A, 1001 深圳证券 SZSE-A            stocks, indexes, funds, bonds (by group flag)
 *   1100 香港证券                                         Hong Kong stocks (港股)
 *   1020, 1090 上海期权 SHQQ-A; 1021, 1091 深圳期权 SZQQ-A  stock options (股票期权)
 *   futures (期货): 2000, 2001, 21005, 22001 SHFE; 2100, 2101, 2102, 21006 DCE;
 *     2200, 2201, 2202, 21007 CZCE; 2300 CFFEX; 2400 INE
 *   futures options (期货期权): 2090, 21001 SHFE; 2190, 21002 DCE; 2290, 21003 CZCE;
 *     2390, 21004 CFFEX; 2490 INE; and any futures-option group (flag 6)
 *   3000 上海黄金交易所 G (spot flag 7, deferred T+D flag 8), 12000 GT-S   gold (黄金)
 *   31000-31999 (31004 BOCE, 31013 HXCE, 31026 WXBXG)                 spot commodities (现货)
 *   8000-8999                                                         foreign futures (外盘)
 *   9000 全球指数 (flag 12), 9100 外汇 (flag 13)                         foreign indexes, forex
 *   20000 板块 (flag 11)                                                plates/blocks
 * Group flag (market info Group "Flag" = PbMarketGroupInfo.Flag = PbStockRecord.GroupFlag):
 *   0 stock, 1 index, 2 fund, 3 bond, 4 stock option, 5 futures, 6 futures option, 7 gold spot,
 *   8 gold deferred (T+D), 9 spot commodity, 10 foreign futures, 11 plate, 12 foreign index,
 *   13 forex, 14 warrant.
 * Login (support) types: "0" stocks, "6" stock options, "7" gold, "8" futures, "9" foreign, "10" spot.
 * Order status (field 156): 0 未报, 1 已报, 2 部成, 3 已成, 4 已撤, 5 部撤, 6 待撤, 8 待改, e 废单, x 未知.
 */
public class MarketTypeUtil {

	public static final int GROUP_STOCK = 0;
	public static final int GROUP_INDEX = 1;
	public static final int GROUP_FUND = 2;
	public static final int GROUP_BOND = 3;
	public static final int GROUP_STOCK_OPTION = 4;
	public static final int GROUP_FUTURES = 5;
	public static final int GROUP_FUTURES_OPTION = 6;
	public static final int GROUP_GOLD_SPOT = 7;
	public static final int GROUP_GOLD_DEFERRED = 8;
	public static final int GROUP_SPOT = 9;
	public static final int GROUP_FOREIGN = 10;
	public static final int GROUP_PLATE = 11;
	public static final int GROUP_FOREIGN_INDEX = 12;
	public static final int GROUP_FOREX = 13;
	public static final int GROUP_WARRANT = 14;

	// #region market ids
	public static boolean isStockMarket(int market) {
		return market == 1000 || market == 1001;
	}

	public static boolean isHKMarket(int market) {
		return market == 1100;
	}

	public static boolean isStockOption(int market) {
		return market == 1020 || market == 1021 || market == 1090 || market == 1091;
	}

	public static boolean isFuturesMarket(int market) {
		switch (market) {
			case 2000: case 2001: case 21005: case 22001:
			case 2100: case 2101: case 2102: case 21006:
			case 2200: case 2201: case 2202: case 21007:
			case 2300: case 2400:
				return true;
			default:
				return false;
		}
	}

	public static boolean isFuturesOptionMarket(int market) {
		return (market % 100 == 90 && market >= 2000 && market < 2500)
				|| (market >= 21001 && market <= 21004);
	}

	public static boolean isGoldMarket(int market) {
		return market == 3000 || market == 12000;
	}

	public static boolean isSpotMarket(int market) {
		return market >= 31000 && market <= 31999;
	}

	public static boolean isForeignMarket(int market) {
		return market >= 8000 && market <= 8999;
	}

	public static boolean isBlockMarket(int market) {
		return market == 20000;
	}
	// #endregion
}
