/*
 * Caches quotes by contract. records keeps insertion order, while recordMap finds the same objects
 * by a market-and-code key, and every public method is synchronized on the cache so the two stay
 * in step. Quotes enter through addRecord or updateHQData, readers get copies through search or
 * getData, and clearwithMarket drops quotes but keeps the contracts. Base info lives in its own
 * map under the same key.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情缓存: the latest quote of every contract, by market and code, and the base (F10) data of
 * stocks. Quotes arrive on the data loop thread and are read from the UI thread.
 */
public class PbHQDataOther {

	/**
	 * records and recordMap always hold the same objects, so anything that adds a record must
	 * update both.
	 */
	protected ArrayList<PbStockRecord> records = new ArrayList<PbStockRecord>();
	protected HashMap<String, PbStockRecord> recordMap = new HashMap<String, PbStockRecord>();
	private HashMap<String, PbStockBaseInfoRecord> baseInfoMap = new HashMap<String, PbStockBaseInfoRecord>();

	protected static String key(int market, String code) {
		// Codes are lowercased and a null code becomes empty, so market 3 with code AbC or abc
		// gives 3:abc either way.
		return market + ":" + (code == null ? "" : code.toLowerCase());
	}

	protected PbStockRecord find(int market, String code) {
		return recordMap.get(key(market, code));
	}

	/**
	 * Adds a record; one already kept for the same contract is replaced only when bReplace is set.
	 */
	public synchronized void addRecord(PbStockRecord record, boolean bReplace) {
		PbStockRecord old = find(record.MarketID, record.ContractID);
		if (old != null && !bReplace) {
			return;
		}
		// The cache keeps its own PbStockRecord filled by copyData, not the caller's object.
		PbStockRecord copy = new PbStockRecord();
		copy.copyData(record);
		if (old != null) {
			// Replacing at the old index keeps the contract's position in the list.
			records.set(records.indexOf(old), copy);
		} else {
			records.add(copy);
		}
		recordMap.put(key(record.MarketID, record.ContractID), copy);
	}

	/**
	 * Copies the kept record of the contract into dst.
	 *
	 * @return 是否找到
	 */
	public synchronized boolean search(PbStockRecord dst, short market, String code) {
		PbStockRecord record = find(market, code);
		if (record == null) {
			return false;
		}
		dst.copyData(record);
		return true;
	}

	/**
	 * Like search, but dst always ends with a quote part: a contract without a quote gets an empty
	 * one. With walkAllHQData (a list walking all its rows) the record's new-quote flag is handed
	 * to dst and then cleared, so the next walk only sees rows that changed since.
	 */
	public synchronized boolean getData(PbStockRecord dst, short market, String code, boolean walkAllHQData) {
		boolean result = search(dst, market, code);
		if (!result) {
			dst.MarketID = market;
			dst.ContractID = code;
		}
		if (dst.HQRecord == null) {
			dst.HQRecord = new PbHQRecord();
			dst.HQRecord.MarketID = market;
			dst.HQRecord.ContractID = code;
		}
		// The flag is cleared on the kept record only after search has copied it, so dst still
		// sees it.
		if (result && walkAllHQData) {
			PbStockRecord record = find(market, code);
			if (record.HQRecord != null) {
				record.HQRecord.bNewUpdated = false;
			}
		}
		return result;
	}

	/**
	 * Applies a quote to the kept record of its contract: the volume and amount traded since the
	 * previous quote become currentCJ and currentCJAveragePrice, and the update flags are set.
	 * With bAddNew a contract not kept yet is added with this quote.
	 *
	 * @return 是否已更新
	 */
	public synchronized boolean updateHQData(PbHQRecord hqData, PbIndexRecord indexData, boolean bAddNew) {
		PbStockRecord record = find(hqData.MarketID, hqData.ContractID);
		if (record == null) {
			if (!bAddNew) {
				return false;
			}
			record = new PbStockRecord();
			record.MarketID = hqData.MarketID;
			record.ContractID = hqData.ContractID;
			records.add(record);
			recordMap.put(key(record.MarketID, record.ContractID), record);
		}
		applyQuote(record, hqData, indexData);
		return true;
	}

	protected static void applyQuote(PbStockRecord record, PbHQRecord hqData, PbIndexRecord indexData) {
		PbHQRecord old = record.HQRecord;
		// The change flag and the traded volume are worked out before copyData, because old is the
		// kept quote object that copyData then overwrites.
		boolean changed = !hqData.isEqual(old);
		double tradedVolume = 0;
		float averagePrice = 0;
		// A previous volume of 1000 with amount 50000 and a new volume of 1200 with amount 61000
		// give currentCJ 200 and an average of 11000 / 200 = 55; a first quote, or a volume that
		// did not grow, gives 0 for both.
		if (old != null && hqData.volume > old.volume && old.volume >= 0) {
			tradedVolume = hqData.volume - old.volume;
			averagePrice = (float) ((hqData.amount - old.amount) / tradedVolume);
		}
		if (record.HQRecord == null) {
			record.HQRecord = new PbHQRecord();
		}
		record.HQRecord.copyData(hqData);
		record.HQRecord.currentCJ = tradedVolume;
		record.HQRecord.currentCJAveragePrice = averagePrice;
		record.HQRecord.bPriceOrVolumeUpdated = changed && (old == null
				|| old.nLastPrice != hqData.nLastPrice || old.volume != hqData.volume);
		record.HQRecord.bNewUpdated = changed;
		if (indexData != null) {
			if (record.IndexRecord == null) {
				record.IndexRecord = new PbIndexRecord();
			}
			record.IndexRecord.copyData(indexData);
		}
	}

	/**
	 * 清除该市场的行情 (the contracts stay known, their quotes are dropped)
	 */
	public synchronized void clearwithMarket(int market) {
		for (PbStockRecord record : records) {
			if (record.MarketID == market) {
				// With HQRecord null, getData hands out an empty quote for these contracts until a
				// new one arrives.
				record.HQRecord = null;
			}
		}
	}

	public synchronized boolean isStockBaseInfoAdded(short market, String code) {
		return baseInfoMap.containsKey(key(market, code));
	}

	public synchronized void addStockBaseInfo(PbStockBaseInfoRecord data) {
		// Stores the given object itself under its key, replacing any earlier entry.
		baseInfoMap.put(key(data.MarketID, data.ContractID), data);
	}

	/**
	 * @return 是否有该股票的基本资料
	 */
	public synchronized boolean getStockBaseInfo(PbStockBaseInfoRecord dst, short market, String code) {
		PbStockBaseInfoRecord data = baseInfoMap.get(key(market, code));
		if (data == null) {
			return false;
		}
		dst.copyData(data);
		return true;
	}
}
