/*
 * Sorts contracts by quote market id and group flag into one internal kind, and from it derives
 * the login type, trade category, quote reference price, and trade and display rules. The many
 * public predicates are thin wrappers over kind or the market-id checks, so a change in kind
 * reaches them all. Order status strings, code matching under mapping rules and a few display text
 * helpers live here too. All members are static and keep no state.
 */
package com.galrero.uimanager.data.format;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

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

	/**
	 * Group flag values as they arrive in records. They are not the private K_ kind numbers below,
	 * which use another order (warrant is flag 14 but kind 4), so never pass one where the other
	 * is expected.
	 */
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
		// Only Shanghai and Shenzhen; Hong Kong 1100 has its own check, and isSecuritiesMarket
		// joins both.
		return market == 1000 || market == 1001;
	}

	public static boolean isHKMarket(int market) {
		return market == 1100;
	}

	public static boolean isStockOption(int market) {
		return market == 1020 || market == 1021 || market == 1090 || market == 1091;
	}

	public static boolean isFuturesMarket(int market) {
		// An explicit list: ids such as 2090 or 21001 fall to default and count as futures options
		// elsewhere.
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
		// 2090, 2190, 2290, 2390 and 2490 pass the first test. 1090 ends in 90 but is below 2000,
		// so it stays a stock option. 21001 to 21004 pass the second test.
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
	private static boolean isForexMarket(int market) {
		return market == 9100;
	}
	// #endregion

	// #region kinds
	private static final int K_STOCK = 0, K_INDEX = 1, K_FUND = 2, K_BOND = 3, K_WARRANT = 4,
			K_STOCK_OPTION = 5, K_FUTURES = 6, K_FUTURES_OPTION = 7, K_GOLD_SPOT = 8,
			K_GOLD_DEFERRED = 9, K_SPOT = 10, K_FOREIGN = 11, K_FOREIGN_INDEX = 12, K_FOREX = 13,
			K_PLATE = 14, K_OTHER = 15;

	/**
	 * The kind of a contract from its market id and group flag (table at the top).
	 */
	private static int kind(int market, int group) {
		// The order of tests decides the result. Plate, stock option and futures option group
		// flags win over any market id, so market 1000 with group 4 gives K_STOCK_OPTION, and
		// market 2000 with group 6 gives K_FUTURES_OPTION. Market ranges come next, and only for
		// 1000, 1001 and 1100 does the group flag pick a securities kind; any other id gives
		// K_OTHER.
		if (isBlockMarket(market) || group == GROUP_PLATE) return K_PLATE;
		if (isStockOption(market) || group == GROUP_STOCK_OPTION) return K_STOCK_OPTION;
		if (isFuturesOptionMarket(market) || group == GROUP_FUTURES_OPTION) return K_FUTURES_OPTION;
		if (isFuturesMarket(market)) return K_FUTURES;
		// 12000 is always deferred; 3000 is deferred only with group 8, so 3000 with group 7 or
		// any other flag is spot.
		if (isGoldMarket(market)) return market == 12000 || group == GROUP_GOLD_DEFERRED ? K_GOLD_DEFERRED : K_GOLD_SPOT;
		if (isSpotMarket(market)) return K_SPOT;
		if (isForeignMarket(market)) return K_FOREIGN;
		if (market == 9000) return K_FOREIGN_INDEX;
		if (isForexMarket(market)) return K_FOREX;
		// Group 0 and any flag not listed, 5 say, fall to K_STOCK.
		if (isStockMarket(market) || isHKMarket(market)) {
			switch (group) {
				case GROUP_INDEX: return K_INDEX;
				case GROUP_FUND: return K_FUND;
				case GROUP_BOND: return K_BOND;
				case GROUP_WARRANT: return K_WARRANT;
				default: return K_STOCK;
			}
		}
		return K_OTHER;
	}

	private static boolean isSecurityKind(int kind) {
		return kind == K_STOCK || kind == K_FUND || kind == K_BOND || kind == K_WARRANT;
	}

	private static boolean isGoldKind(int kind) {
		return kind == K_GOLD_SPOT || kind == K_GOLD_DEFERRED;
	}

	/**
	 * @return 交易(登录)类型: "0" 证券, "6" 股票期权, "7" 黄金, "8" 期货及期货期权, "9" 外盘, "10" 现货; 其他为""
	 */
	public static String getLoginType(int market, int group) {
		// Indexes share login type "0" with securities, while foreign indexes, forex, plates and
		// unknown markets get an empty string.
		int kind = kind(market, group);
		if (isSecurityKind(kind) || kind == K_INDEX) return "0";
		if (kind == K_STOCK_OPTION) return "6";
		if (isGoldKind(kind)) return "7";
		if (kind == K_FUTURES || kind == K_FUTURES_OPTION) return "8";
		if (kind == K_FOREIGN) return "9";
		if (kind == K_SPOT) return "10";
		return "";
	}

	public static String getMarketKey(int market, int group) {
		return getLoginType(market, group);
	}

	// Trade categories of the detail pages: 6 stock option, 0 stock, 10 spot, 7 gold, 8 futures, 9 foreign.
	public static boolean isCategory6(int market) { return isStockOption(market); }
	/**
	 * Unlike getLoginType, indexes are not category 0 here, so 1000 with group 1 gives false.
	 */
	public static boolean isCategory0(int market, int group) { return isSecurityKind(kind(market, group)); }
	public static boolean isCategory10(int market, int group) { return kind(market, group) == K_SPOT; }
	public static boolean isCategory7(int market, int group) { return isGoldKind(kind(market, group)); }
	/**
	 * Compares the login type, so futures options count as category 8 together with futures.
	 */
	public static boolean isCategory8(int market, int group) { return "8".equals(getLoginType(market, group)); }
	public static boolean isMarketCategory6(int market) { return isCategory6(market); }
	public static boolean isMarketCategory0(int market, int group) { return isCategory0(market, group); }
	public static boolean isMarketCategory10(int market, int group) { return isCategory10(market, group); }
	public static boolean isMarketCategory7(int market, int group) { return isCategory7(market, group); }
	public static boolean isMarketCategory8(int market, int group) { return isCategory8(market, group); }
	public static boolean isMarketCategory9(int market, int group) { return kind(market, group) == K_FOREIGN; }

	// Securities (证券)
	public static boolean isStockMarket(int market, int group) { return isSecurityKind(kind(market, group)); }
	/**
	 * Needs group exactly 0 on 1000 or 1001. HK stocks give false, and so does 1000 with an
	 * unlisted flag such as 5, although kind treats that as a stock.
	 */
	public static boolean isAStockMarket(int market, int group) { return isStockMarket(market) && group == GROUP_STOCK; }
	public static boolean isStock(int market, int group) { return kind(market, group) == K_STOCK; }
	public static boolean isGP(int market, int group) { return isStockMarket(market, group); }
	/**
	 * Takes in foreign indexes (9000) too. The one-argument isIndexMarket below checks only 9000,
	 * so 1000 with group 1 is true here and false there.
	 */
	public static boolean isIndex(int market, int group) { int k = kind(market, group); return k == K_INDEX || k == K_FOREIGN_INDEX; }
	public static boolean isIndexMarket(int market, int group) { return isIndex(market, group); }
	public static boolean isIndexMarket(int market) { return market == 9000; }
	public static boolean isFundMarket(int market, int group) { return kind(market, group) == K_FUND; }
	public static boolean isBondMarket(int market, int group) { return kind(market, group) == K_BOND; }
	public static boolean isWarrantMarket(int market, int group) { return kind(market, group) == K_WARRANT; }
	/**
	 * Any HK record that is not an index; the group flag is not checked otherwise.
	 */
	public static boolean isHKGroup(int market, int group) { return isHKMarket(market) && group != GROUP_INDEX; }
	public static boolean isHKMarket(int market, int group) { return isHKMarket(market); }
	public static boolean isHKStockMarket(int market) { return isHKMarket(market); }
	public static boolean isSecuritiesMarket(int market) { return isStockMarket(market) || isHKMarket(market); }
	public static boolean isSecuritiesAccountMarket(int market, int group) { return isStockMarket(market, group); }
	public static boolean isBlock(int market, int group) { return kind(market, group) == K_PLATE; }
	public static boolean isSector(int market, int group) { return isBlock(market, group); }
	/**
	 * K_OTHER means a market id outside the table whose group flag is not 4, 6 or 11.
	 */
	public static boolean isOTCMarket(int market, int group) { return kind(market, group) == K_OTHER; }

	// Stock options (股票期权)
	public static boolean isOptionMarket(int market) { return isStockOption(market); }
	/**
	 * Also true on any market with group 4, while the one-argument overloads around it test the
	 * four option market ids only.
	 */
	public static boolean isOptionMarket(int market, int group) { return kind(market, group) == K_STOCK_OPTION; }
	public static boolean isOption(int market) { return isStockOption(market); }
	public static boolean isQQ(int market) { return isStockOption(market); }
	public static boolean isQQMarket(int market) { return isStockOption(market); }
	public static boolean isStockOptionMarket(int market) { return isStockOption(market); }
	public static boolean isStockOption(int market, int group) { return isOptionMarket(market, group); }
	public static boolean isStockOptionGroup(int market, int group) { return isOptionMarket(market, group); }
	public static boolean isOptionGroup(int market, int group) { return isOptionMarket(market, group); }

	// Futures and futures options (期货, 期货期权)
	public static boolean isFuturesMarket(int market, int group) { return kind(market, group) == K_FUTURES; }
	/**
	 * Checks the id list alone, so isFutureMarket(2000) is true even with group 6. The
	 * two-argument isFuturesMarket above goes through kind and gives false for that pair.
	 */
	public static boolean isFutureMarket(int market) { return isFuturesMarket(market); }
	public static boolean isFutures(int market, int group) { return isFuturesMarket(market, group); }
	public static boolean isFuturesGroup(int market, int group) { return isFuturesMarket(market, group); }
	public static boolean isQH(int market, int group) { return isFuturesMarket(market, group); }
	/**
	 * True for futures option ids and for group 6, unless kind has already chosen plate or stock
	 * option for the pair.
	 */
	public static boolean isFuturesOptionMarket(int market, int group) { return kind(market, group) == K_FUTURES_OPTION; }
	public static boolean isFutureOptionMarket(int market, int group) { return isFuturesOptionMarket(market, group); }
	public static boolean isFutureOption(int market, int group) { return isFuturesOptionMarket(market, group); }
	public static boolean isFuturesOption(int market, int group) { return isFuturesOptionMarket(market, group); }
	public static boolean isFuturesOptionGroup(int market, int group) { return isFuturesOptionMarket(market, group); }
	public static boolean isCommodityOption(int market, int group) { return isFuturesOptionMarket(market, group); }
	public static boolean isQHQQ(int market, int group) { return isFuturesOptionMarket(market, group); }
	public static boolean isQhqq(int market, int group) { return isFuturesOptionMarket(market, group); }
	public static boolean isQHQQGroup(int market, int group) { return isFuturesOptionMarket(market, group); }
	public static boolean isQHQQMarket(int market, int group) { return isFuturesOptionMarket(market, group); }

	// Gold (黄金) and spot (现货)
	public static boolean isGoldMarket(int market, int group) { return isGoldKind(kind(market, group)); }
	public static boolean isGold(int market, int group) { return isGoldMarket(market, group); }
	public static boolean isGoldContract(int market, int group) { return isGoldMarket(market, group); }
	public static boolean isPreciousMetal(int market, int group) { return isGoldMarket(market, group); }
	public static boolean isPreciousMetalMarket(int market, int group) { return isGoldMarket(market, group); }
	public static boolean isPreciousMetalSpotMarket(int market, int group) { return kind(market, group) == K_GOLD_SPOT; }
	/**
	 * Deferred (T+D) gold: all of 12000, plus 3000 with group 8.
	 */
	public static boolean isPreciousMetalForwardMarket(int market, int group) { return kind(market, group) == K_GOLD_DEFERRED; }
	public static boolean isGoldSpot(int market, int group) { return isPreciousMetalSpotMarket(market, group); }
	public static boolean isGoldFuture(int market, int group) { return isPreciousMetalForwardMarket(market, group); }
	public static boolean isTradablePreciousMetal(int market, int group) { return isGoldMarket(market, group); }
	/**
	 * Market 31000 to 31999, unless a group flag of 4, 6 or 11 overrides it.
	 */
	public static boolean isSpotMarket(int market, int group) { return kind(market, group) == K_SPOT; }
	public static boolean isSpot(int market, int group) { return isSpotMarket(market, group); }
	public static boolean isSpotTrade(int market, int group) { return isSpotMarket(market, group); }
	public static boolean isCommodityMarket(int market) { return isSpotMarket(market); }
	public static boolean isCommodityMarket(int market, int group) { return isSpotMarket(market, group); }
	// Spot contracts traded like futures (T+0, open/close) and like securities (buy/sell).
	public static boolean isSpotQHRule(int market, int group) { return isSpotMarket(market, group); }
	public static boolean isSpotZQRule(int market) { return false; }
	public static boolean isMetalMarket(int market, int group) { return isGoldMarket(market, group); }

	// Foreign (外盘, 外汇)
	public static boolean isForex(int market, int group) { return kind(market, group) == K_FOREX; }
	// #endregion

	// #region quote rules
	/**
	 * Settlement markets (everything but securities and plates) compare prices with the last
	 * settlement price, the others with the last close.
	 */
	public static boolean usesLastClearAsReference(int market, int group) {
		// True for options, futures, gold, spot, foreign futures and forex, and also for K_OTHER,
		// since only securities, indexes, plates and foreign indexes are excluded.
		int kind = kind(market, group);
		return !isSecurityKind(kind) && kind != K_INDEX && kind != K_PLATE && kind != K_FOREIGN_INDEX;
	}

	/**
	 * @return 涨跌的参考价: 昨结算(没有时昨收) or 昨收
	 */
	public static int getReferencePrice(PbStockRecord record) {
		// No quote yet gives 0 as the reference.
		if (record.HQRecord == null) {
			return 0;
		}
		// A settlement market whose nLastClear is 0 or less falls back to nLastClose, so a futures
		// record with nLastClear 0 and nLastClose 3500 returns 3500.
		if (usesLastClearAsReference(record.MarketID, record.GroupFlag) && record.HQRecord.nLastClear > 0) {
			return record.HQRecord.nLastClear;
		}
		return record.HQRecord.nLastClose;
	}

	public static int getBasePrice(PbStockRecord record) { return getReferencePrice(record); }
	public static int getLastClosePrice(PbStockRecord record) { return getReferencePrice(record); }
	public static int getPreClose(PbStockRecord record) { return getReferencePrice(record); }

	/**
	 * @return 上一根K线的参考价: 结算价(没有时收盘价) or 收盘价
	 */
	public static int getKLinePreClose(PbStockRecord record, PbKLineRecord lastKLine) {
		// lastKLine is read without a null check, so callers must pass an existing bar. A
		// clearPrice of 0 or less falls back to close.
		if (usesLastClearAsReference(record.MarketID, record.GroupFlag) && lastKLine.clearPrice > 0) {
			return lastKLine.clearPrice;
		}
		return lastKLine.close;
	}

	public static int getPreSettle(PbStockRecord record, PbKLineRecord lastKLine) { return getKLinePreClose(record, lastKLine); }

	/**
	 * @return 复权价格: price * factorA + factorB (factorB in real price units)
	 */
	public static int adjustPrice(int price, int priceRate, float factorA, float factorB) {
		// Prices are integers scaled by priceRate, so factorB is multiplied by it first: price
		// 12345 with priceRate 100, factorA 1.0 and factorB 0.5 gives 12345 + 50 = 12395.
		return (int) Math.round(price * (double) factorA + factorB * (double) priceRate);
	}

	// Index records carry no average price; plates, indexes and foreign indexes show no volume per tick.
	public static boolean hasAveragePrice(int market, int group) { int k = kind(market, group); return k != K_INDEX && k != K_PLATE && k != K_FOREIGN_INDEX; }
	/**
	 * Looks at the market id only (20000 and 9000), so Shanghai and Shenzhen index records (group
	 * 1) are not hidden by it.
	 */
	public static boolean isVolumeHidden(int market) { return isBlockMarket(market) || market == 9000; }
	// Open interest exists only for futures, futures options, stock options and gold deferred.
	public static boolean isWithoutOpenClose(int market, int group) {
		int k = kind(market, group);
		// Foreign futures also count as having open and close, so isLongShortMarket is true for
		// them. Everything else, including forex and unknown markets, returns true here.
		return k != K_FUTURES && k != K_FUTURES_OPTION && k != K_STOCK_OPTION && k != K_GOLD_DEFERRED && k != K_FOREIGN;
	}

	/**
	 * Listed contracts: a record of a known market kind (not OTHER) that is no plate.
	 */
	public static boolean isListedRecord(PbStockRecord record) {
		// Market 1000 with group 0 or 4 is listed. Market 20000, group 11 on any market, or an
		// unknown id with group 0 is not.
		int k = kind(record.MarketID, record.GroupFlag);
		return k != K_OTHER && k != K_PLATE;
	}

	// Codes shown as they are: options, securities, plates and indexes (others show the exchange code).
	public static boolean isPlainCodeMarket(int market) { return isStockOption(market); }
	/**
	 * Each of the seven methods from isPlainCodeMarket to isCodeOnlyGroup covers one class only:
	 * option ids, securities kinds, plates or indexes.
	 */
	public static boolean isPlainCodeGroup(int market, int group) { return isStockMarket(market, group); }
	public static boolean isPlainCodeKind(int market, int group) { return isBlock(market, group); }
	public static boolean isPlainCodeCategory(int market, int group) { return isIndex(market, group); }
	public static boolean isCodeOnlyKind(int market, int group) { return isStockMarket(market, group); }
	public static boolean isCodeOnlyCategory(int market, int group) { return isBlock(market, group); }
	public static boolean isCodeOnlyGroup(int market, int group) { return isIndex(market, group); }
	// Names of plates, indexes and foreign indexes are shown without their code.
	public static boolean isContractCodeHidden(int market) { return isBlockMarket(market) || market == 9000; }
	/**
	 * isContractCodeHidden above tests ids 20000 and 9000 only; this one adds SH/SZ indexes
	 * through the group flag.
	 */
	public static boolean isContractCodeHiddenGroup(int market, int group) { return isIndex(market, group); }
	// #endregion

	// #region trade rules
	// Quick trade (popup) for futures, futures options, gold and spot; securities and options use the trade page.
	public static boolean isQuickTradeMarket(int market, int group) {
		// Stock options and securities are left out, and so are foreign futures, forex and
		// indexes.
		int k = kind(market, group);
		return k == K_FUTURES || k == K_FUTURES_OPTION || isGoldKind(k) || k == K_SPOT;
	}
	public static boolean isQuickTradeSupported(int market, int group) { return isQuickTradeMarket(market, group); }
	/**
	 * Not the negation of isQuickTradeMarket: securities and stock options have login types "0"
	 * and "6", so both methods return false for them.
	 */
	public static boolean isQuickTradeUnsupported(int market, int group) { return "".equals(getLoginType(market, group)) || "9".equals(getLoginType(market, group)); }
	public static boolean isQuickTradeExcluded(int market, int group) { int k = kind(market, group); return k == K_INDEX || k == K_PLATE || k == K_FOREIGN_INDEX; }
	public static boolean isTradePageMarket(int market, int group) { return isStockMarket(market, group) || isOptionMarket(market, group); }
	/**
	 * True for indexes even though their login type is "0", because isQuickTradeExcluded adds
	 * them.
	 */
	public static boolean isNonTradeMarket(int market, int group) { return "".equals(getLoginType(market, group)) || isQuickTradeExcluded(market, group); }
	// Markets that need no regulatory lookup when placing an order.
	public static boolean isExcludedMarket(int market) { return isBlockMarket(market) || market == 9000; }
	/**
	 * Each of the six checks from here tests a single kind; isExcludedMarket above looks at ids
	 * 20000 and 9000 only.
	 */
	public static boolean isExcludedGroupFirst(int market, int group) { return kind(market, group) == K_INDEX; }
	public static boolean isExcludedGroupSecond(int market, int group) { return kind(market, group) == K_PLATE; }
	public static boolean isExcludedGroupThird(int market, int group) { return kind(market, group) == K_FOREIGN_INDEX; }
	public static boolean isExcludedGroupFourth(int market, int group) { return kind(market, group) == K_FOREX; }
	public static boolean isExcludedGroupFifth(int market, int group) { return kind(market, group) == K_FOREIGN; }
	public static boolean isExcludedGroupSixth(int market, int group) { return kind(market, group) == K_OTHER; }
	// Contracts whose positions carry an extra line (covered or HK).
	public static boolean isSpecialMarket(int market, int group) { return isOptionMarket(market, group) || isFuturesOptionMarket(market, group); }
	public static boolean isSpecialGroup(int market, int group) { return isSpecialMarket(market, group); }
	/**
	 * Same result as isCategory8: the two kinds that map to login type "8".
	 */
	public static boolean isGroupMarket(int market, int group) { return isFuturesMarket(market, group) || isFuturesOptionMarket(market, group); }
	// Long and short positions (开平仓): futures, futures options, stock options, gold deferred, foreign.
	public static boolean isLongShortMarket(int market, int group) { return !isWithoutOpenClose(market, group); }

	/**
	 * @param market 非交易业务类别 of a non-trade order (field 261): '3' 锁定, '4' 解锁, '1'/'2' 行权/放弃行权
	 * @return 是否为备兑锁定或解锁委托
	 */
	public static boolean isSupportedMarket(String market) {
		// Null and the exercise codes '1' and '2' give false.
		return "3".equals(market) || "4".equals(market);
	}

	/**
	 * Codes match when equal ignoring case, or when one is the other with a rule's text inserted
	 * after the leading letters (rules of PbTradeConfig.ini [MarketCodeMapRule], e.g. rule "1"
	 * matches SR709 with SR1709).
	 */
	public static boolean isCodeMatched(String code, String other, ArrayList<String> rules) {
		// Either code null gives false; with rules null, only case-insensitive equality counts.
		if (code == null || other == null) {
			return false;
		}
		if (code.equalsIgnoreCase(other)) {
			return true;
		}
		if (rules != null) {
			for (String rule : rules) {
				// Both directions are tried, so the rule may be missing from either side. A code
				// with no leading letters gets the rule in front (709 with rule "1" becomes 1709),
				// and an all-letter code gets it at the end.
				if (withRule(code, rule).equalsIgnoreCase(other) || withRule(other, rule).equalsIgnoreCase(code)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String withRule(String code, String rule) {
		int i = 0;
		// Character.isLetter also accepts non-Latin letters such as CJK characters, so those count
		// as part of the prefix.
		while (i < code.length() && Character.isLetter(code.charAt(i))) {
			i++;
		}
		return code.substring(0, i) + rule + code.substring(i);
	}
	// #endregion

	// #region order status (field 156)
	public static boolean isCancelable(String status) {
		// Only not-yet-sent, sent and part-filled orders; null or any other value gives false.
		return "0".equals(status) || "1".equals(status) || "2".equals(status);
	}
	public static boolean canCancel(String status) { return isCancelable(status); }
	public static boolean isCancelableStatus(String status) { return isCancelable(status); }
	public static boolean isCancellable(String status) { return isCancelable(status); }
	public static boolean isWithdrawableStatus(String status) { return isCancelable(status); }

	// Still on the way (在途): not yet filled, cancelled or rejected.
	public static boolean isOrderPending(String status) { return isCancelable(status) || "6".equals(status) || "8".equals(status); }
	/**
	 * Same as isOrderPending, which adds states 6 and 8 to the cancelable ones; unknown 'x' is
	 * neither pending nor final.
	 */
	public static boolean isOrderActive(String status) { return isOrderPending(status); }

	public static boolean isDealtStatus(String status) { return "3".equals(status); }
	public static boolean isFilled(String status) { return isDealtStatus(status); }
	public static boolean isOrderFilled(String status) { return isDealtStatus(status); }
	public static boolean isCancelled(String status) { return "4".equals(status) || "5".equals(status); }

	/**
	 * 'e' matches in either case, so "E" is final as well; the part-cancelled status 5 counts as
	 * cancelled and final.
	 */
	public static boolean isFinalStatus(String status) { return isDealtStatus(status) || isCancelled(status) || "e".equalsIgnoreCase(status); }
	public static boolean isOrderFinished(String status) { return isFinalStatus(status); }

	// A rejected order (废单) has its reason as a second state line.
	public static boolean hasStatusDetail(String status) { return "e".equalsIgnoreCase(status); }
	public static boolean showSecondState(String status) { return hasStatusDetail(status); }
	// #endregion

	// #region text
	/**
	 * @param type 委托类别(field 112): '0' 买入, '1' 卖出
	 */
	public static String getTypeText(char type) {
		// Any other character is returned as its own text, e.g. '2' gives "2".
		switch (type) {
			case '0': return "买入";
			case '1': return "卖出";
			default: return String.valueOf(type);
		}
	}

	/**
	 * @return 品种代码后的月份, e.g. "(6月)" for 201706; other text unchanged in brackets
	 */
	public static String formatVariety(String variety) {
		// Exactly six digits are needed. The last two are parsed as a number, so 201712 gives
		// (12月) and a leading zero is dropped; 1709 has four digits and gives (1709).
		if (variety != null && variety.matches("\\d{6}")) {
			return "(" + Integer.parseInt(variety.substring(4)) + "月)";
		}
		// Null or empty gives an empty string, not empty brackets.
		return variety == null || variety.isEmpty() ? "" : "(" + variety + ")";
	}

	/**
	 * Splits a long option name in two lines at the month mark (购/沽 + month) or in the middle.
	 *
	 * @return 是否已拆分, out then holds the two lines
	 */
	public static boolean splitName(String name, ArrayList<String> out) {
		// Names of six characters or fewer are left whole, and out is not touched.
		if (name == null || name.length() <= 6) {
			return false;
		}
		// The later of the first 购 and first 沽 wins, since a missing one gives -1. The split falls
		// just after it, so the mark ends the first line and the month starts the second.
		int at = Math.max(name.indexOf('购'), name.indexOf('沽'));
		// No mark, or one at the first or last position, gives the middle instead: a 9-character
		// name splits at index 3 into 4 and 5 characters.
		if (at <= 0 || at >= name.length() - 1) {
			at = name.length() / 2 - 1;
		}
		// out is cleared first, so its earlier content is lost only when a split happens.
		out.clear();
		out.add(name.substring(0, at + 1));
		out.add(name.substring(at + 1));
		return true;
	}
	public static boolean splitContractName(String name, ArrayList<String> out) { return splitName(name, out); }
	public static boolean splitOptionName(String name, ArrayList<String> out) { return splitName(name, out); }
	public static boolean splitTwoLines(String name, ArrayList<String> out) { return splitName(name, out); }
	// #endregion
}
