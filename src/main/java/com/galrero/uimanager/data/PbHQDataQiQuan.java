/*
 * Extends the quote cache for options. records holds the option contracts with their option data,
 * while biaoDiList and biaoDiMap keep the underlyings apart with their own quotes. The option
 * lists filter records by underlying, expiry month and call or put; the screener also filters by
 * days to expiry, strike range, leverage and trading. Each option is linked to its underlying
 * through its option data's StockMarket and StockCode. Every public method is synchronized on the
 * cache, and each list result is a new list.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 期权行情缓存: the option contracts of the option markets (from the name tables), their option
 * data and quotes, and the quotes of their underlyings (标的).
 */
public class PbHQDataQiQuan extends PbHQDataOther {

	/**
	 * Underlyings in insertion order, with biaoDiMap finding the same objects by key; only
	 * addBiaoDi adds to them.
	 */
	private ArrayList<PbStockRecord> biaoDiList = new ArrayList<PbStockRecord>();
	private HashMap<String, PbStockRecord> biaoDiMap = new HashMap<String, PbStockRecord>();

	/**
	 * Adds or refreshes an option contract from its name table entry; a kept contract keeps its
	 * quote and option data.
	 */
	public synchronized void updateData(PbStockRecord record, boolean bReplace) {
		PbStockRecord old = find(record.MarketID, record.ContractID);
		if (old == null) {
			// A contract not kept yet is added as a copy whatever bReplace is; a kept one is
			// refreshed only with bReplace.
			addRecord(record, bReplace);
		} else if (bReplace) {
			PbHQRecord hq = old.HQRecord;
			PbOptionRecord option = old.OptionRecord;
			old.copyData(record);
			// The kept quote and option data are restored when the incoming name-table entry
			// carries none, so a refresh does not lose them.
			if (record.HQRecord == null) old.HQRecord = hq;
			if (record.OptionRecord == null) old.OptionRecord = option;
		}
	}

	/**
	 * @return 该期权合约是否存在
	 */
	public synchronized boolean updateOptionData(PbOptionRecord optionRecord) {
		PbStockRecord record = find(optionRecord.MarketID, optionRecord.ContractID);
		if (record == null) {
			return false;
		}
		if (record.OptionRecord == null) {
			record.OptionRecord = new PbOptionRecord();
		}
		record.OptionRecord.copyData(optionRecord);
		return true;
	}

	public synchronized ArrayList<PbStockRecord> getDataList() {
		// A new list holding the kept records themselves, so the caller can walk it without the
		// lock, but changes to its elements reach the cache.
		return new ArrayList<PbStockRecord>(records);
	}

	/**
	 * Orders the options by underlying, expiry, call before put and strike.
	 */
	public synchronized void sort() {
		// Reorders records only; recordMap maps keys to objects, so lookups are unaffected.
		Collections.sort(records, new Comparator<PbStockRecord>() {
			@Override
			public int compare(PbStockRecord a, PbStockRecord b) {
				if (a.OptionRecord == null || b.OptionRecord == null) {
					// Records without option data sort after those with it, and two without
					// compare equal.
					return (a.OptionRecord == null ? 1 : 0) - (b.OptionRecord == null ? 1 : 0);
				}
				PbOptionRecord x = a.OptionRecord;
				PbOptionRecord y = b.OptionRecord;
				if (x.StockMarket != y.StockMarket) return x.StockMarket - y.StockMarket;
				int c = x.StockCode.compareTo(y.StockCode);
				if (c != 0) return c;
				if (x.StrikeDate != y.StrikeDate) return x.StrikeDate < y.StrikeDate ? -1 : 1;
				// OptionCP 0 sorts before 1, and Float.compare gives 0 for equal strikes.
				if (x.OptionCP != y.OptionCP) return x.OptionCP - y.OptionCP;
				return Float.compare(x.StrikePrice, y.StrikePrice);
			}
		});
	}

	// #region 标的
	public synchronized void addBiaoDi(PbStockRecord record) {
		String key = key(record.MarketID, record.ContractID);
		// An underlying added a second time is ignored, so its first copy and quote stay.
		if (!biaoDiMap.containsKey(key)) {
			PbStockRecord copy = new PbStockRecord();
			copy.copyData(record);
			biaoDiList.add(copy);
			biaoDiMap.put(key, copy);
		}
	}

	public synchronized boolean isBiaoDiAdded(short market, String code) {
		return biaoDiMap.containsKey(key(market, code));
	}

	public synchronized ArrayList<PbStockRecord> getBiaoDiList() {
		return new ArrayList<PbStockRecord>(biaoDiList);
	}

	/**
	 * @return 有期权合约的标的
	 */
	public synchronized ArrayList<PbCodeInfo> getBiaoDiListWithDeal() {
		ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
		for (PbStockRecord biaoDi : biaoDiList) {
			// Scans every option for each underlying and stops at the first match, so an
			// underlying appears once however many options it has.
			for (PbStockRecord option : records) {
				if (isOptionOf(option, biaoDi.MarketID, biaoDi.ContractID)) {
					list.add(new PbCodeInfo(biaoDi.MarketID, biaoDi.ContractID, biaoDi.GroupOffset,
							biaoDi.ContractName, biaoDi.GroupFlag));
					break;
				}
			}
		}
		return list;
	}

	public synchronized ArrayList<JSONObject> getJsonObjectQQBiaodiDialogList() {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (PbStockRecord biaoDi : biaoDiList) {
			JSONObject json = new JSONObject();
			// All values are put as text, with market and groupOffset converted by String.valueOf.
			json.put("market", String.valueOf(biaoDi.MarketID));
			json.put("exchcontractID", biaoDi.ExchContractID);
			json.put("63", biaoDi.ContractID);
			json.put("64", biaoDi.ContractName);
			json.put("groupOffset", String.valueOf(biaoDi.GroupOffset));
			list.add(json);
		}
		return list;
	}

	/**
	 * @return 是否为标的之一, 是则已更新其行情
	 */
	public synchronized boolean updateBiaoDiHQData(PbHQRecord hqData, PbIndexRecord indexData, boolean bAddNew) {
		// Only underlyings added through addBiaoDi take quotes here; any other contract returns
		// false without being created.
		PbStockRecord record = biaoDiMap.get(key(hqData.MarketID, hqData.ContractID));
		if (record == null) {
			return false;
		}
		applyQuote(record, hqData, indexData);
		return true;
	}

	/**
	 * Copies an underlying into dst, found by its own market and code or by one of its options.
	 */
	public synchronized boolean searchBiaoDi(PbStockRecord dst, short market, String code) {
		PbStockRecord record = biaoDiMap.get(key(market, code));
		if (record == null) {
			// When the code is an option rather than an underlying, its option data names the
			// underlying to return.
			PbStockRecord option = find(market, code);
			if (option != null && option.OptionRecord != null) {
				record = biaoDiMap.get(key(option.OptionRecord.StockMarket, option.OptionRecord.StockCode));
			}
		}
		if (record == null) {
			return false;
		}
		dst.copyData(record);
		return true;
	}

	public synchronized boolean getBiaoDiData(PbStockRecord dst, short market, String code, boolean walkAllHQData) {
		boolean result = searchBiaoDi(dst, market, code);
		// Unlike getData, a miss leaves dst's market and code untouched while still giving dst an
		// empty quote.
		if (dst.HQRecord == null) {
			dst.HQRecord = new PbHQRecord();
		}
		if (result && walkAllHQData) {
			// The lookup uses dst's own ids, which after a match through an option are the
			// underlying's rather than the option code passed in.
			PbStockRecord record = biaoDiMap.get(key(dst.MarketID, dst.ContractID));
			if (record != null && record.HQRecord != null) {
				record.HQRecord.bNewUpdated = false;
			}
		}
		return result;
	}

	@Override
	public synchronized void clearwithMarket(int market) {
		super.clearwithMarket(market);
		// Underlyings are kept outside records, so their quotes are dropped here as well.
		for (PbStockRecord record : biaoDiList) {
			if (record.MarketID == market) {
				record.HQRecord = null;
			}
		}
	}
	// #endregion

	// #region 期权列表
	private static boolean isOptionOf(PbStockRecord option, short market, String code) {
		// Markets must match exactly while codes match ignoring case; options without option data
		// never match.
		return option.OptionRecord != null && option.OptionRecord.StockMarket == market
				&& option.OptionRecord.StockCode.equalsIgnoreCase(code);
	}

	/**
	 * @param code, market 标的; an empty code or market 0 means every underlying
	 * @return 到期月份(YYYYMM), 升序
	 */
	public synchronized ArrayList<String> getDateArray(String code, short market) {
		ArrayList<Integer> months = new ArrayList<Integer>();
		for (PbStockRecord option : records) {
			if (option.OptionRecord == null
					|| (!isAll(code, market) && !isOptionOf(option, market, code))) {
				continue;
			}
			// Months are collected without repeats and sorted as integers before being turned into
			// text, so their order is numeric.
			if (!months.contains(option.OptionRecord.StrikeDateNoDay)) {
				months.add(option.OptionRecord.StrikeDateNoDay);
			}
		}
		Collections.sort(months);
		ArrayList<String> result = new ArrayList<String>();
		for (Integer month : months) {
			result.add(String.valueOf(month));
		}
		return result;
	}

	private static boolean isAll(String code, short market) {
		// Any one of a null code, an empty code or market 0 selects every underlying, even when
		// the other value is given.
		return code == null || code.isEmpty() || market == 0;
	}

	/**
	 * @param month 到期月份(YYYYMM), 0为全部
	 * @param optionCP 0认购, 1认沽
	 * @return 期权合约, 按行权价升序
	 */
	public synchronized ArrayList<PbCodeInfo> getOptionList(String code, short market, int month, byte optionCP) {
		ArrayList<PbStockRecord> matched = new ArrayList<PbStockRecord>();
		for (PbStockRecord option : records) {
			PbOptionRecord o = option.OptionRecord;
			if (o != null && (isAll(code, market) || isOptionOf(option, market, code))
					&& (month == 0 || o.StrikeDateNoDay == month) && o.OptionCP == optionCP) {
				matched.add(option);
			}
		}
		Collections.sort(matched, new Comparator<PbStockRecord>() {
			@Override
			public int compare(PbStockRecord a, PbStockRecord b) {
				return Float.compare(a.OptionRecord.StrikePrice, b.OptionRecord.StrikePrice);
			}
		});
		return toCodeInfo(matched);
	}

	public synchronized ArrayList<PbCodeInfo> getOptionList(PbOptionFilterCondition condition) {
		// Keeps filter's order, which is the order of records.
		return toCodeInfo(filter(condition));
	}

	public synchronized ArrayList<PbStockRecord> getOptionListWithHQ(PbOptionFilterCondition condition) {
		ArrayList<PbStockRecord> result = new ArrayList<PbStockRecord>();
		for (PbStockRecord option : filter(condition)) {
			// Each result is a fresh PbStockRecord filled by copyData rather than the cached
			// object.
			PbStockRecord copy = new PbStockRecord();
			copy.copyData(option);
			result.add(copy);
		}
		return result;
	}

	/**
	 * 期权筛选. FilterPeriod 0-2 看涨 (calls), 3-5 看跌 (puts), each short (至30天), medium (31-90天)
	 * or long (90天以上) to expiry. The strike lies between the underlying's price and that price
	 * moved by ZDF in the expected direction. LeverId 0, 1, 2 keep leverage (underlying price /
	 * option price) below 10, 10 to 20, above 20; 3 keeps all. Vitality 1 keeps only options that
	 * traded today.
	 */
	private ArrayList<PbStockRecord> filter(PbOptionFilterCondition condition) {
		ArrayList<PbStockRecord> result = new ArrayList<PbStockRecord>();
		boolean allStocks = condition.ContractID == null || condition.ContractID.isEmpty()
				|| PbOptionFilterCondition.SCREEN_ALL_STOCK_CODE.equals(condition.ContractID);
		// FilterPeriod 4 gives period 1 and optionCP 1, that is, puts with 31 to 90 days to
		// expiry.
		int period = condition.FilterPeriod % 3;
		byte optionCP = (byte) (condition.FilterPeriod < 3 ? 0 : 1);
		for (PbStockRecord option : records) {
			PbOptionRecord o = option.OptionRecord;
			if (o == null || o.OptionCP != optionCP
					|| (!allStocks && !isOptionOf(option, condition.MarketID, condition.ContractID))) {
				continue;
			}
			int days = com.galrero.uimanager.data.format.QuoteFormatter.toDayCount(o.StrikeDate);
			if ((period == 0 && days > 30) || (period == 1 && (days <= 30 || days > 90)) || (period == 2 && days <= 90)) {
				continue;
			}
			PbStockRecord biaoDi = biaoDiMap.get(key(o.StockMarket, o.StockCode));
			// Options whose underlying is unknown, unquoted, priced at zero or or has PriceRate 0
			// are dropped, which also keeps the divisions below from dividing by zero.
			if (biaoDi == null || biaoDi.HQRecord == null || biaoDi.HQRecord.nLastPrice <= 0 || biaoDi.PriceRate == 0) {
				continue;
			}
			float stockPrice = (float) biaoDi.HQRecord.nLastPrice / biaoDi.PriceRate;
			// An underlying at 2.5 with ZDF 0.1 keeps call strikes from 2.5 to 2.75 and put
			// strikes from 2.25 to 2.5; min and max keep the range ordered even for a negative
			// ZDF.
			float bound = stockPrice * (optionCP == 0 ? 1 + condition.ZDF : 1 - condition.ZDF);
			if (o.StrikePrice < Math.min(stockPrice, bound) || o.StrikePrice > Math.max(stockPrice, bound)) {
				continue;
			}
			// The option's own quote is needed only for a leverage class or the trading filter;
			// with LeverId 3 and Vitality not 1, options without a quote still pass.
			if (condition.LeverId != 3 || condition.Vitality == 1) {
				if (option.HQRecord == null || option.HQRecord.nLastPrice <= 0 || option.PriceRate == 0) {
					continue;
				}
				// An underlying at 2.5 over an option at 0.2 gives leverage 12.5, which only
				// LeverId 1 keeps.
				float lever = stockPrice / ((float) option.HQRecord.nLastPrice / option.PriceRate);
				// A leverage of exactly 10 or exactly 20 falls in class 1, since class 0 drops 10
				// and up and class 2 drops 20 and below.
				if ((condition.LeverId == 0 && lever >= 10) || (condition.LeverId == 1 && (lever < 10 || lever > 20))
						|| (condition.LeverId == 2 && lever <= 20)
						|| (condition.Vitality == 1 && option.HQRecord.volume <= 0)) {
					continue;
				}
			}
			result.add(option);
		}
		return result;
	}

	private static ArrayList<PbCodeInfo> toCodeInfo(ArrayList<PbStockRecord> list) {
		ArrayList<PbCodeInfo> result = new ArrayList<PbCodeInfo>();
		for (PbStockRecord record : list) {
			result.add(new PbCodeInfo(record.MarketID, record.ContractID, record.GroupOffset,
					record.ContractName, record.GroupFlag));
		}
		return result;
	}

	/**
	 * @return 这些期权的标的, 不重复
	 */
	public synchronized ArrayList<PbCodeInfo> getStockListByOptionList(ArrayList<PbCodeInfo> options) {
		ArrayList<PbCodeInfo> result = new ArrayList<PbCodeInfo>();
		for (PbCodeInfo info : options) {
			// Codes that are not a kept option, or that lack option data, are skipped.
			PbStockRecord option = find(info.MarketID, info.ContractID);
			if (option == null || option.OptionRecord == null) {
				continue;
			}
			PbStockRecord biaoDi = biaoDiMap.get(key(option.OptionRecord.StockMarket, option.OptionRecord.StockCode));
			if (biaoDi != null) {
				PbCodeInfo stock = new PbCodeInfo(biaoDi.MarketID, biaoDi.ContractID, biaoDi.GroupOffset,
						biaoDi.ContractName, biaoDi.GroupFlag);
				// Duplicates are found with contains, so through PbCodeInfo's equals; the order is
				// that of first appearance.
				if (!result.contains(stock)) {
					result.add(stock);
				}
			}
		}
		return result;
	}

	/**
	 * @return 成交量最大的count个有行情的期权
	 */
	public synchronized ArrayList<PbStockRecord> getHotOptionList(int count) {
		ArrayList<PbStockRecord> result = new ArrayList<PbStockRecord>();
		for (PbStockRecord option : records) {
			// Only options with a quote and positive volume qualify, each copied rather than
			// handed out from the cache.
			if (option.HQRecord != null && option.HQRecord.volume > 0) {
				PbStockRecord copy = new PbStockRecord();
				copy.copyData(option);
				result.add(copy);
			}
		}
		Collections.sort(result, new Comparator<PbStockRecord>() {
			@Override
			public int compare(PbStockRecord a, PbStockRecord b) {
				// The arguments are swapped so the largest volume comes first.
				return Double.compare(b.HQRecord.volume, a.HQRecord.volume);
			}
		});
		// Trims from the tail, so count 0 returns an empty list and fewer qualifying options than
		// count returns them all.
		while (result.size() > count) {
			result.remove(result.size() - 1);
		}
		return result;
	}
	// #endregion
}
