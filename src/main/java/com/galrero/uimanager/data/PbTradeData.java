/*
 * Keeps one trade connection's query results, identified by cid, as JSON objects whose records sit
 * under a "data" array, and converts between trade market and code pairs and quote market and code
 * pairs. Setters store copies and sort order, trade and hold records on the way in, while getters
 * hand out deep or top-level copies so callers can filter without touching the cache. Several
 * methods skip the cache and pull fresh replies from the PbTradeRequestService held in
 * moduleObject, using a grow-and-retry byte buffer, then parse and filter them. Two
 * java.util.Timer instances post messages 505 and 506 with cid to the set Handler, one repeating
 * and one as a timeout. Most instance methods are synchronized on this object, which also guards
 * the timer fields.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.PbTradeDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class PbTradeData {
	private int ztms;
	private String khmc;
	/**
	 * Connection id passed to every service query in this class and placed in arg1 of both timer
	 * messages.
	 */
	public int cid;
	public String mJYGT;	// 交易柜台
	public boolean mReconnected;
	
	/**
	 * Read by the timer threads without taking the lock; while it is null the timers still fire
	 * but post nothing.
	 */
	private Handler handler = null;
	private Timer queryMoneyTimer = null, queryMoneyTimeoutTimer = null;
	/**
	 * Its mModuleObj is cast to PbTradeRequestService by every method that queries the service
	 * directly, so it must hold such a service before any of them runs.
	 */
	PbModuleObject moduleObject = null;

	
	public PbTradeData(PbModuleObject moduleObj) {
		super();
		moduleObject = moduleObj;
	}
	
	public synchronized void setHandler(Handler h) {
		handler = h;
	}
	
	// timer to query money
	public synchronized void startQueryMoney() {
		// Cancelling first keeps at most one repeating timer alive, so repeated starts do not
		// stack messages.
		stopQueryMoney();
		queryMoneyTimer = new Timer();
		// First message after 30 s, then one every 30 s, each with what 505 and the connection id
		// in arg1, until stopQueryMoney cancels the timer.
		queryMoneyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = 505;
					msg.arg1 = cid;
					msg.sendToTarget();
				}
			}
		}, 30 * 1000, 30 * 1000);
	}
	
	public synchronized void  stopQueryMoney() {
		// With no timer running this only leaves the field null.
		if (queryMoneyTimer != null) {
			queryMoneyTimer.cancel();
		}
		queryMoneyTimer = null;
	}
	
	// watch the timeout of query money
	public synchronized void startQueryMoneyTimeout() {
		// Restarting replaces any pending timeout, so the 15 s window always counts from the
		// latest call.
		if (queryMoneyTimeoutTimer != null) {
			queryMoneyTimeoutTimer.cancel();
		}
		queryMoneyTimeoutTimer = null;

		queryMoneyTimeoutTimer = new Timer();
		// One-shot task: if stopQueryMoneyTimeout is not called within 15 s, the repeating timer
		// is stopped and what 506 is posted. With no handler set nothing happens, including the
		// stop.
		queryMoneyTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (handler != null) {
					stopQueryMoney();
					Message msg = handler.obtainMessage();
					msg.what = 506;
					msg.arg1 = cid;
					msg.sendToTarget();
				}
			}
		}, 15 * 1000);
	}
	
	public synchronized void stopQueryMoneyTimeout() {
		if (queryMoneyTimeoutTimer != null) {
			queryMoneyTimeoutTimer.cancel();
		}
		queryMoneyTimeoutTimer = null;
	}
	
	public String mTradeVersion = "1.0";
	public String mTradeAccount = "";
	public String mTradePassword = "";
	public boolean mTradeLoginFlag = false;
	public int mTradeLockTimeout = 5;
	public int mHQType = 0;
        
	public String zjzh = new String();
	public String session = new String();
	public String last_trade_date = new String();
	public String trade_date = new String();
    /**
     * Built by SetOptionList from the option records that resolve to a quote market and code; null
     * until the first SetOptionList call whose data holds a "data" array.
     */
    public ArrayList<PbTradeDataItem> m_CanTradeOptionList;
	
	// 数据存储结构
	private JSONObject gdzh = new JSONObject();					// 股东账号
	private JSONObject money = new JSONObject();					// 现金资产
	private JSONObject holdStock = new JSONObject();				// 持仓
	/**
	 * Not reset by clearStepData or clearJustStepData; only setHoldStockForDivd replaces it.
	 */
	private JSONObject holdStockForDivd = new JSONObject();
	private JSONObject drwt = new JSONObject();					// 当日委托
	private JSONObject wt = new JSONObject();
	private JSONObject drcj = new JSONObject();					// 当日成交
	public JSONObject m_AccountInfo = new JSONObject();			// 账户信息
	public JSONObject m_stepOptionList = new JSONObject();		// 步长数据，可交易合约列表
	public JSONObject m_stepKMSL = new JSONObject();				// 步长数据，可买卖数量
	public JSONObject m_stepYZZZ = new JSONObject();
	private JSONObject xqwt = new JSONObject();
	private JSONObject kxqsl = new JSONObject();
	private JSONObject fjywt = new JSONObject();					// 非交易委托
	private JSONObject xqzp = new JSONObject();
	private JSONObject xqlszp = new JSONObject();
	private JSONObject lswt = new JSONObject();					// 历史委托
	private JSONObject lscj = new JSONObject();					// 历史成交
	public JSONObject m_stepCJHB = new JSONObject();
	private JSONObject bdcc = new JSONObject();
	private JSONObject bdkdjsl = new JSONObject();
	private JSONObject bdkjdsl = new JSONObject();
	private JSONObject lszjls = new JSONObject();					// 历史资金流水
	
	public ArrayList<PbTradeZJRecord> m_ZJDataList = new ArrayList<PbTradeZJRecord>();
	
	private PbCodeInfo currentOption = null;//交易期权代码
	
	public ArrayList<PbStockSearchDataItem> mSearchStockList = new ArrayList<PbStockSearchDataItem>();

	public int m_wtIntervalTime = 20;

	/**
	 * Full reset: besides emptying the cached query objects it restores the login fields to their
	 * defaults and empties the search list. holdStockForDivd, m_CanTradeOptionList and
	 * m_ZJDataList are left as they are.
	 */
	public synchronized void clearStepData() {
		mTradeVersion = "1.0";
		mTradeAccount = "";
		mTradePassword = "";
		mTradeLoginFlag = false;
		mTradeLockTimeout = 5;
		gdzh.clear();
		money.clear();
		holdStock.clear();
		drwt.clear();
		wt.clear();
		drcj.clear();
		m_AccountInfo.clear();
		m_stepOptionList.clear();
		m_stepKMSL.clear();
		m_stepYZZZ.clear();
		xqwt.clear();
		kxqsl.clear();
		fjywt.clear();
		xqzp.clear();
		xqlszp.clear();
		lswt.clear();
		lscj.clear();
		m_stepCJHB.clear();
		bdcc.clear();
		bdkdjsl.clear();
		bdkjdsl.clear();
		lszjls.clear();
		mSearchStockList.clear();
	}

	/**
	 * Empties the same cached query objects as clearStepData but keeps version, account, password,
	 * login flag, lock timeout and the search list.
	 */
	public synchronized void clearJustStepData() {
		gdzh.clear();
		money.clear();
		holdStock.clear();
		drwt.clear();
		wt.clear();
		drcj.clear();
		m_AccountInfo.clear();
		m_stepOptionList.clear();
		m_stepKMSL.clear();
		m_stepYZZZ.clear();
		xqwt.clear();
		kxqsl.clear();
		fjywt.clear();
		xqzp.clear();
		xqlszp.clear();
		lswt.clear();
		lscj.clear();
		m_stepCJHB.clear();
		bdcc.clear();
		bdkdjsl.clear();
		bdkjdsl.clear();
		lszjls.clear();
	}

	/**
	 * Not synchronized, unlike most accessors here; the field holds the caller's object as given.
	 */
	public void setCurrentOption(PbCodeInfo option) {
		currentOption = option;
	}

	public PbCodeInfo getCurrentOption() {
		return currentOption;
	}

    /***************************************** Get/Set ********************************************/

	public synchronized JSONObject GetStepOptionDealedList() {
		return m_stepOptionList;
	}
	
	public synchronized JSONObject GetCJHB() {
		JSONObject cjhb = new JSONObject();
		
		// clone copies only the top-level map; the "data" array inside stays shared with the
		// cache.
		cjhb = (JSONObject) m_stepCJHB.clone();
		
		return cjhb;		
	}
	
	public synchronized JSONObject GetYZZZ() {
		JSONObject yzzz = new JSONObject();
		
		yzzz = (JSONObject) m_stepYZZZ.clone();
		
		return yzzz;		
	}
	
	public synchronized JSONObject GetKMSL() {
    	// Queries the service on each call instead of reading m_stepKMSL; returns null when the
    	// service reports an error or the reply does not parse.
    	PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];
		JSONObject kmsl = null;
		
    	while (true) {
    		// Grow-and-retry: 0 means the reply fits in ResultBuf, a negative value is an error,
    		// and a positive value makes the loop retry with a buffer twice that size. Example:
    		// 700000 reported on the first try gives a new 1400000-byte buffer.
    		int realSize = tradeRequestService.WTQuStockBuyRe(cid, length, ResultBuf);
    		if (realSize == 0) {
    			break;
    		} else if (realSize < 0) { // error
    			return null;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
    	
    	try {
    		// A parse failure is only logged and leaves kmsl null; a reply that parses to
    		// something other than an object throws ClassCastException inside the try and ends the
    		// same way.
    		kmsl = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	return kmsl;
		
	}
	
	public synchronized JSONObject GetGDZH() {
    	// Reads the service each time through the same buffer loop, using WTQuStockAccRe; the
    	// cached gdzh field is not consulted, and the local variable shadows it.
    	PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];
		JSONObject gdzh = null;
		
    	while (true) {
    		int realSize = tradeRequestService.WTQuStockAccRe(cid, length, ResultBuf);
    		if (realSize == 0) {
    			break;
    		} else if (realSize < 0) { // error
    			return null;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
    	
    	try {
    		gdzh = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	return gdzh;
		
	}

	public synchronized JSONObject GetMoney() {
		// Top-level clone; nested values stay shared with the cache.
		return (JSONObject) money.clone();
	}
	
	public synchronized JSONObject GetHoldStock() {
		// deepCopy gives new record maps, so callers may edit or remove records without altering
		// the cache; top-level keys other than "data" are dropped.
		return deepCopy(holdStock);
	}
	
	public synchronized JSONObject GetHoldStockForDivd() {
		return deepCopy(holdStockForDivd);
	}
	
	public synchronized void setHoldStockForDivd(JSONObject obj) {
		// Stores a deep copy so later edits to obj do not reach the cache; obj must not be null.
		holdStockForDivd = deepCopy(obj);
	}
	
	public synchronized JSONObject GetLSWT() {
		return deepCopy(lswt);
	}
	
	public synchronized JSONObject GetLSCJ() {
		return deepCopy(lscj);
	}
	
	public synchronized JSONObject GetDRWT() {
		return deepCopy(drwt);
	}
	
	public synchronized JSONObject GetWT() {
		return deepCopy(wt);
	}
	
	/**
	 * Works on a deep copy of the cached orders, so returned items are detached from drwt. Keeps
	 * records whose field "156" MarketTypeUtil.isCancelable accepts, in cached order; an empty
	 * array comes back when nothing matches or "data" is missing.
	 */
	public synchronized JSONArray GetDRWT_CD() {
		JSONObject rt = new JSONObject();
		
		rt = GetDRWT();
		if (rt == null) {
			return null;
		}
		
		JSONArray wt = (JSONArray) rt.get("data");
		JSONArray dwdwt = new JSONArray();
		
		if (wt != null) {
			int count = wt.size();
			for (int i = 0; i < count; i++) {
				JSONObject item = (JSONObject) wt.get(i);
				if (MarketTypeUtil.isCancelable(item.getAsString("156"))) {
					dwdwt.add(item);
				}
			}
		}
		
		return dwdwt;
	}
	
	public synchronized JSONArray GetDRWT_CJ() {
		JSONObject rt = new JSONObject();
		
		// Unlike GetDRWT_CD this fetches the order list from the service rather than using drwt,
		// and returns null on a service error, a parse failure or a reply without "data".
		PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];
		
		JSONObject json = null;
    	while (true) {
    		int realSize = tradeRequestService.WTQuEntrustRe(cid, length, ResultBuf);
    		if (realSize == 0) {
    			break;
    		} else if (realSize < 0) { // error
    			return null;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
    	
    	try {
    		json = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		
		rt = json;
		if (rt == null) {
			return null;
		}
		
		JSONArray wt = (JSONArray) rt.get("data");
		if (wt != null) {
			int count = wt.size();
			// Walks backwards so removing index i leaves the indexes still to visit unchanged.
			for (int i = count - 1; i >= 0; i--) {
				JSONObject item = (JSONObject) wt.get(i);
				if (!MarketTypeUtil.isDealtStatus(item.getAsString("156"))) {
					wt.remove(i);
				}
			}
		}
		
		return wt;
	}
	
	public synchronized JSONObject GetDRCJ() {
		return deepCopy(drcj);
	}
	
	public synchronized JSONObject GetXQWT() {
		return deepCopy(xqwt);
	}
	
	public synchronized JSONObject GetKXQSL() {
		return deepCopy(kxqsl);
	}
	
	// return: JSONArray / null
	public synchronized JSONArray GetFJYWT(boolean allNonTrade) {
		// Filters a deep copy, so removals never touch the cached fjywt.
		JSONObject result = deepCopy(fjywt);
		JSONArray orders = (JSONArray) result.get("data");
		
		String str_operation;
		
		// Sorting runs only when records exist; a missing "data" array returns null, an empty one
		// is returned as is.
		if (null != orders && !orders.isEmpty()) {
			for(int i=orders.size()-1; i>=0; i--) {
				JSONObject item = (JSONObject) orders.get(i);
				
				str_operation = item.getAsString("261");
				// allNonTrade true keeps records PbTradeDataUtil.isFJYWT accepts by field "261";
				// false keeps only those isXQWT accepts.
				if (allNonTrade) {
					if (!PbTradeDataUtil.isFJYWT(str_operation)) {
						orders.remove(i);
					}
				} else {
					if (!PbTradeDataUtil.isXQWT(str_operation)) {
						orders.remove(i);
					}
				}
			}
			
			sortByTime(orders);
		}
		
		return orders;
	}

	private void sortByTime(JSONArray fjywt) {
		// Orders records newest first by field "159" split as hours:minutes:seconds, comparing
		// each part as a string with the right side first. Example: "10:05:10" sorts before
		// "10:05:03" because "10" is greater than "03" in the seconds. A missing time or one
		// without exactly three parts compares as equal, and Collections.sort is stable, so such
		// records keep their relative order.
		Collections.sort(fjywt, new Comparator<Object>(){
			@Override
			public int compare(Object lhs, Object rhs) {
				int result = 0;
				
				JSONObject lhsObj = (JSONObject) lhs;
				JSONObject rhsObj = (JSONObject) rhs;
				
				String time1 = lhsObj.getAsString("159"); // 委托时间
				String time2 = rhsObj.getAsString("159"); // 委托时间
				
				if (null == time1 || null == time2) {
					return result;
				}
				
				String[] pArr1 = time1.split(":");
				String[] pArr2 = time2.split(":");
				
				if (null != pArr1 && 3 == pArr1.length && null != pArr2 && 3 == pArr2.length) {
					// 时 - 分 - 秒
					result = pArr2[0].compareTo(pArr1[0]);
					if (0 == result) {
						result = pArr2[1].compareTo(pArr1[1]);
					}
					if (0 == result) {
						result = pArr2[2].compareTo(pArr1[2]);
					}
					
				}
				
				return result;
			}
        });
	}
	
	public synchronized JSONArray GetFJYWT_XQWT() {
		// Fetches the list from the service with request 6103 rather than reading fjywt, keeps
		// only records isXQWT accepts by field "261", and sorts them newest first; null on error,
		// parse failure or missing "data".
		PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];
		
		JSONObject json = null;
    	while (true) {
    		int realSize = tradeRequestService.WTRequestRe(cid, 6103, length, ResultBuf);
    		if (realSize == 0) {
    			break;
    		} else if (realSize < 0) { // error
    			return null;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
    	
    	try {
    		json = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	if(null == json) {
    		return null;
    	}
    	
    	JSONArray fjywt = (JSONArray) json.get("data");
		if (fjywt != null) {
			for(int i = fjywt.size() - 1; i >= 0; i--) {
				JSONObject item = (JSONObject) fjywt.get(i);
				if (!PbTradeDataUtil.isXQWT(item.getAsString("261"))) {
					fjywt.remove(i);
				}
			}
			
			sortByTime(fjywt);
		}
		
		return fjywt;
	}
	
	/**
	 * Top-level copies like GetMoney; the nested "data" arrays stay shared with the cache.
	 */
	public synchronized JSONObject GetXQZP() {
		return (JSONObject) xqzp.clone();
	}
	
	public synchronized JSONObject GetXQLSZP() {
		return (JSONObject) xqlszp.clone();
	}
	
	public synchronized JSONObject GetBDCC() {
		return (JSONObject) bdcc.clone();
	}
	
	public synchronized JSONObject GetBDKDJSL() {
		return (JSONObject) bdkdjsl.clone();
	}
	
	public synchronized JSONObject GetBDKJDSL() {
		return (JSONObject) bdkjdsl.clone();
	}
	
	public synchronized JSONObject GetLSZJLS() {
		return (JSONObject) lszjls.clone();
	}
	
	public synchronized int GetZTMS() {
		return ztms;
	}
	
	// SetData
	public synchronized void SetCJHB(JSONObject data) {
		// Stores a top-level copy; data must not be null, and its nested arrays stay shared with
		// the caller.
		m_stepCJHB = (JSONObject) data.clone();
	}
	
	public synchronized void SetYZZZ(JSONObject data) {
		m_stepYZZZ = (JSONObject) data.clone();
	}

	public synchronized void SetKMSL(JSONObject data) {
		m_stepKMSL = (JSONObject) data.clone();
	}
	
	public synchronized void SetDRWT(JSONObject data) {
		// Deep copy first so the in-place sort reorders this object's array and not the caller's;
		// the stored object holds only "data".
		drwt = sortRecords(deepCopy(data), 0);
	}
	
	public synchronized void SetDRWTWithModuleRe() {
		
		// On a service error drwt is kept unchanged; on a parse failure json stays null and
		// sortRecords yields an empty object, which then replaces drwt.
		PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];
		
		JSONObject json = null;
    	while (true) {
    		int realSize = tradeRequestService.WTQuEntrustRe(cid, length, ResultBuf);
    		if (realSize == 0) {
    			break;
    		} else if (realSize < 0) { // error
    			return;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
    	
    	try {
    		json = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		
		drwt = deepCopy(sortRecords(json, 0));
	}
	
	public synchronized void SetDRWTWithPackage(char data[], int length) {
	}
	
	// type: 委托(0) / 成交(1)
	private JSONObject sortRecords(JSONObject json, final int type) {
		// Sorts json's "data" array in place and returns a new object holding only that array.
		// type 0 sorts by fields "159" then "65", type 1 by "116" then "66", any other type leaves
		// the order. Null input or no "data" gives an empty object.
		JSONObject rt = new JSONObject();
		
		if (json != null) {
			JSONArray wt = (JSONArray) json.get("data");
			
			if (wt != null) {
				try {
					// Arrays of one record skip the sort.
					if (wt.size() > 1) {
						if (0 == type) {
							PbTradeDataUtil.sortByFields(wt, "159", "65"); // 委托时间
						} else if (1 == type) {
							PbTradeDataUtil.sortByFields(wt, "116", "66");
						}
					}
				} catch (Exception ex) {
				}
				
				rt.put("data", wt);
			}
        }
		
		return rt;
	}
	
	public synchronized void SetDRCJ(JSONObject data) {
		// Deep copy, then the trade sort (type 1) on the copy.
		drcj = sortRecords(deepCopy(data), 1);
	}
	
	public synchronized void SetDRCJWithModuleRe() {
		// Same pattern as SetDRWTWithModuleRe, using WTQuBargainRe and sort type 1.
		PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];
		
		JSONObject json = null;
		
    	while (true) {
    		int realSize = tradeRequestService.WTQuBargainRe(cid, length, ResultBuf);
    		if (realSize == 0) {
    			break;
    		} else if (realSize < 0) { // error
    			return;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
    	
    	try {
    		json = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		
		drcj = deepCopy(sortRecords(json, 1));
	}
	
	public synchronized void SetDRCJWithPackage(char data[], int length) {
	}
	
	public synchronized void SetLSWT(JSONObject data) {
		// Stores a top-level copy without sorting, unlike SetDRWT and SetDRCJ; data must not be
		// null.
		lswt = (JSONObject) data.clone();
	}
	
	public synchronized void SetLSWTWithPackage(char data[], int length) {
	}
	
	public synchronized void SetLSCJ(JSONObject data) {
		lscj = (JSONObject) data.clone();
	}
	
	public synchronized void SetLSCJWithPackage(char data[], int length) {
	}
	
	public synchronized void SetMoney(JSONObject data) {
		money = (JSONObject) data.clone();
	}
	
	public synchronized void SetMoneyWithPackage(char data[], int length) {
	}
	
	public synchronized void SetHoldStock(JSONObject data) {
		// Deep copy, then groupHoldStock sorts the records on the copy.
		holdStock = groupHoldStock(deepCopy(data));
	}
	
	public synchronized void SetHoldStockWithModuleRe() {
		PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];
		
		JSONObject json = null;
    	while (true) {
    		int realSize = tradeRequestService.WTQuStockRe(cid, length, ResultBuf);
    		// A negative return leaves holdStock unchanged; a parse failure later replaces it with
    		// an empty object.
    		if (realSize < 0) { // error
    			return;
    		}
    		
    		if (realSize == 0) {
    			break;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
    	
    	try {
    		json = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		
		holdStock = deepCopy(groupHoldStock(json));
	}
	
	private void sortHoldStock(JSONArray records) {
		// Three keys: field "63" ascending ignoring case, then field "112" ascending, then field
		// "503" descending with a missing or empty value read as "2". A key missing on either side
		// leaves that step at 0 and falls through to the next. Example: two records equal on the
		// first two keys with "503" values "1" and empty sort as empty (read "2") first, then "1".
		Collections.sort(records, new Comparator<Object>(){
			@Override
			public int compare(Object lhs, Object rhs) {
				int result = 0;
				
				JSONObject lhsObj = (JSONObject) lhs;
				JSONObject rhsObj = (JSONObject) rhs;
				
				String tradeMarketLhs = lhsObj.getAsString("63");
				String tradeMarketRhs = rhsObj.getAsString("63");
				
				if (null != tradeMarketLhs && null != tradeMarketRhs) {
					result = tradeMarketLhs.compareToIgnoreCase(tradeMarketRhs);
				}
				
				if (0 == result) {
					String codeLhs = lhsObj.getAsString("112");
					String codeRhs = rhsObj.getAsString("112");
					
					if (null != codeLhs && null != codeRhs) {
						result = codeLhs.compareTo(codeRhs);
					}
					
					
					if (0 == result) {
						String directionLhs = lhsObj.getAsString("503");
						String directionRhs = rhsObj.getAsString("503");
						
						if (null == directionLhs || directionLhs.isEmpty()) {
							directionLhs = "2";
						}
						
						if (null == directionRhs || directionRhs.isEmpty()) {
							directionRhs = "2";
						}
						
						result = directionRhs.compareTo(directionLhs);
					}
				}
				
				return result;
			} 
        });
	}
	
	/**
	 * Returns a new object holding only the "data" records, sorted by sortHoldStock when there are
	 * two or more; null input or no "data" gives an empty object. If the sort throws, the records
	 * keep their incoming order and are stored anyway.
	 */
	private JSONObject groupHoldStock(JSONObject json) {
		JSONObject rt = new JSONObject();
		
		if (json != null) {
			JSONArray records = (JSONArray) json.get("data");
			if (records != null) {
				try {
					if (records.size() > 1) {
						sortHoldStock(records);
					}
				} catch (Exception ex) {
					JSONArray holdStockTotalList = new JSONArray();
					
					for (int i = 0; i < records.size(); i++) {
						// 若holdStock集合中不包含statObject，则将其添加到集合中去
						JSONObject statObject = (JSONObject) records.get(i);
						
						String currentTradeCode = statObject.getAsString("63"); // 交易代码
						String currentDirection = statObject.getAsString("503"); // 交易方向
						int directionCode = 2;
						if (null != currentDirection) {
							directionCode = PbSTD.StringToInt(currentDirection);
						}
						
						boolean needAdd = true;
						for (int j = 0; j < holdStockTotalList.size(); j++) {
							JSONObject item = (JSONObject) holdStockTotalList.get(j);
							String comparedTradeCode = item.getAsString("63"); // 交易代码
							if (0 == currentTradeCode.compareToIgnoreCase(comparedTradeCode)) {
								String comparedDirection = item.getAsString("503");
								int directionCode2 = 2;
								if (null != comparedDirection) {
									directionCode2 = PbSTD.StringToInt(comparedDirection);
								}
								
								if (directionCode < directionCode2) {
									holdStockTotalList.add(j, statObject);
								}else{
									holdStockTotalList.add(j + 1, statObject);
								}
								needAdd = false;
								break;
							}
						}
						if (needAdd) {
							holdStockTotalList.add(statObject);
						}
					}
				}
				
				rt.put("data", records);
			}
        }
		
		return rt;
	}
	
	public synchronized void SetHoldStockWithPackage(char data[], int length) {
	}
	
	public synchronized void SetWT(JSONObject data) {
		wt = (JSONObject) data.clone();
	}
	
	public synchronized void SetWTWithPackage(char data[], int length) {
	}
	
	public synchronized void SetGDZH(JSONObject data) {
		gdzh = (JSONObject) data.clone();
	}
	
	public synchronized void SetGDZHWithPackage(char data[], int length) {
	}
	
	public synchronized void SetAccountInfo(JSONObject data) {
		m_AccountInfo = (JSONObject) data.clone();
	}
	
	public synchronized void SetAccountInfoWithPackage(char data[], int length) {
	}
	
	/**
	 * 获取可交易合约列表
	 */
	public synchronized ArrayList<PbTradeDataItem> getCanTradeOptionList(){
		return m_CanTradeOptionList;
	}
	
	/**
	 * Caches a copy of the list, then rebuilds m_CanTradeOptionList from it. Each record gets its
	 * field "63" with parentheses removed written into field "1001", which GetTradeCodeFromHQCode
	 * later matches; for example "AB(12)" becomes "AB12". Only records that resolve to a quote
	 * market other than 0 and a non-empty quote code are added.
	 */
	public synchronized void SetOptionList(JSONObject data) {
		m_stepOptionList = (JSONObject) data.clone();
		JSONArray wt = (JSONArray) m_stepOptionList.get("data");
		
		// Without "data" the list built by an earlier call is kept as it was.
		if (wt != null) {
			int count = wt.size();
			if (null == m_CanTradeOptionList) {
				m_CanTradeOptionList = new ArrayList<PbTradeDataItem>();
			} else {
				m_CanTradeOptionList.clear();
			}

			for (int i = 0; i < count; i++) {
				JSONObject item = (JSONObject) wt.get(i);
				
				String strHQCode = new String(); // 行情合约代码
				String strMinPrice = new String();
				String strDWBZJ = new String();
				String strTradeMarket = item.getAsString("54"); // 交易市场
				String strCode = item.getAsString("63"); // 交易代码
				
				strCode = strCode.replace("(", "");
				strCode = strCode.replace(")", "");
				
				int nHQMarket = 0;
				// A fresh buffer per record, since GetHQMarketAndCodeFromTradeMarketAndCode
				// appends to it rather than overwriting.
				StringBuffer buff = new StringBuffer();
				item.put("1001", strCode); // 行情合约代码放在1001字段.

				// null for the name buffer skips collecting the contract name.
				nHQMarket = GetHQMarketAndCodeFromTradeMarketAndCode(strTradeMarket, strCode, buff, null);
				strHQCode = buff.toString();

				if (0 != nHQMarket && !strHQCode.isEmpty()) {
					// 找到则开始赋值

					strDWBZJ = item.getAsString("280");
					strMinPrice = item.getAsString("245");

					PbTradeDataItem tradeDataItem = new PbTradeDataItem();
					tradeDataItem.tradeMarket = strTradeMarket;
					tradeDataItem.hqCode = strHQCode;
					tradeDataItem.strDWBZJ = strDWBZJ;
					tradeDataItem.strMinPrice = strMinPrice;
					m_CanTradeOptionList.add(tradeDataItem);
				}
			}
		}
	}
	
	public synchronized void SetOptionListWithPackage(char data[], int length) {
	}
	
	public synchronized void SetXQWT(JSONObject data) {
		xqwt = (JSONObject) data.clone();
	}
	
	public synchronized void SetXQWTWithPackage(char data[], int length) {
	}
	
	public synchronized void SetKXQSL(JSONObject data) {
		kxqsl = (JSONObject) data.clone();
	}
	
	public synchronized void SetKXQSLWithPackage(char data[], int length) {
	}
	
	public synchronized void SetFJYWT(JSONObject data) {
		fjywt = (JSONObject) data.clone();
	}
	
	public synchronized void SetFJYWTWithPackage(char data[], int length) {
	}
	
	public synchronized void SetXQZP(JSONObject data) {
		xqzp = (JSONObject) data.clone();
	}
	
	public synchronized void SetXQZPWithPackage(char data[], int length) {
	}
	
	public synchronized void SetXQLSZP(JSONObject data) {
		xqlszp = (JSONObject) data.clone();
	}
	
	public synchronized void SetXQLSZPWithPackage(char data[], int length) {
	}
	
	public synchronized void SetBDCC(JSONObject data) {
		bdcc = (JSONObject) data.clone();
	}
	
	public synchronized void SetBDCCWithPackage(char data[], int length) {
	}
	
	public synchronized void SetBDKDJSL(JSONObject data) {
		bdkdjsl = (JSONObject) data.clone();
	}
	
	public synchronized void SetBDKDJSLWithPackage(char data[], int length) {
	}
	
	public synchronized void SetBDKJDSL(JSONObject data) {
		bdkjdsl = (JSONObject) data.clone();
	}
	
	public synchronized void SetBDKJDSLWithPackage(char data[], int length) {
	}
	
	public synchronized void SetLSZJLS(JSONObject data) {
		lszjls = (JSONObject) data.clone();
	}
	
	public synchronized void SetLSZJLSWithPackage(char data[], int length) {
	}
	
	public synchronized void setZTMS(int ztms) {
		this.ztms = ztms;
	}
	
	/***************************************** 高级方法 ********************************************/
	
	public synchronized int GetDJSL(String contractId, String contractGroup, boolean isKPDJ, int bs) {
		// Sums, over orders fetched fresh from the service, the quantity still open: field "130"
		// minus field "113". Counted orders have field "117" equal to "1", a status
		// MarketTypeUtil.isCancelable accepts, contract ("63") and group ("54") equal to the
		// arguments ignoring case, direction field "125" equal to bs, and a position flag
		// different from isKPDJ. Returns 0 on a service error.
		int djsl = 0;
		
		PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];

		JSONObject json = null;
    	while (true) {
    		int realSize = tradeRequestService.WTQuEntrustRe(cid, length, ResultBuf);
    		if (realSize == 0) {
    			break;
    		} else if (realSize < 0) { // error
    			return djsl;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
		
    	try {
    		json = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		
		JSONArray wt = null;
		String sy_amount, amount, tmpStr = null, str_operation;
		JSONObject item = null;
		
		if (json != null) {
			wt = (JSONArray) json.get("data");
			if (wt != null) {
				int count = wt.size();
				for (int i = 0; i < count; i++) {
					item = (JSONObject) wt.get(i);
					
					tmpStr = item.getAsString("117");
					str_operation = item.getAsString("156");
					if (String.valueOf('1').equalsIgnoreCase(tmpStr) &&
							MarketTypeUtil.isCancelable(str_operation)) {
						String contId = item.getAsString("63"); // 交易代码
						String contGroup = item.getAsString("54"); // 交易市场
						
						String strBS = item.getAsString("125"); // 买卖方向
						int iBS = 0; // 买卖方向
						if (strBS != null) {
							try {
								// An unparsable direction is logged and left as 0, so such an
								// order only matches bs 0.
								iBS = Integer.valueOf(strBS);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						String openStr = item.getAsString("112");
						// isClosePos is true when field "112" reads as 0, so isKPDJ true counts
						// orders whose "112" is non-zero and false counts those where it is 0.
						boolean isClosePos = ((int)PbSTD.StringToValue(openStr) == 0) ? true : false;
						if (contractId.equalsIgnoreCase(contId)
								&& contractGroup.equalsIgnoreCase(contGroup)
								&& (isClosePos != isKPDJ) && bs == iBS) {
							sy_amount = item.getAsString("130"); // 委托数量
							amount = item.getAsString("113"); // 成交数量
							// Values are cast to int, dropping fractions. Example: "130" of 10 and
							// "113" of 3 adds 7.
							djsl += ((int)PbSTD.StringToValue(sy_amount) - (int)PbSTD.StringToValue(amount));
						}
					}
				}
			}
		}
		
		return djsl;
	}
	
	public synchronized int GetJCDJSL(String contractId, String contractGroup, boolean isKPDJ, int bs) {
		// Same as GetDJSL except that it counts orders whose field "117" is "2".
		int djsl = 0;
		
		PbTradeRequestService tradeRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
		byte ResultBuf[] = null;
		int length = 500000;
		ResultBuf = new byte[length];

		JSONObject json = null;
    	while (true) {
    		int realSize = tradeRequestService.WTQuEntrustRe(cid, length, ResultBuf);
    		if (realSize == 0) {
    			break;
    		} else if (realSize < 0) { // error
    			return djsl;
    		} else { // realSize > 0
    			length = 2*realSize;
    			ResultBuf = new byte[length];
    		}
    	}
		
    	try {
    		json = (JSONObject) JSONValue.parse(ResultBuf);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		
		JSONArray wt = null;
		String sy_amount, amount, tmpStr = null, str_operation;
		JSONObject item = null;
		
		if (json != null) {
			wt = (JSONArray) json.get("data");
			if (wt != null) {
				int count = wt.size();
				for (int i = 0; i < count; i++) {
					item = (JSONObject) wt.get(i);
					
					tmpStr = item.getAsString("117");
					str_operation = item.getAsString("156");
					if (String.valueOf('2').equalsIgnoreCase(tmpStr) &&
							MarketTypeUtil.isCancelable(str_operation)) {
						String contId = item.getAsString("63"); // 交易代码
						String contGroup = item.getAsString("54"); // 交易市场
						
						String strBS = item.getAsString("125"); // 买卖方向
						int iBS = 0; // 买卖方向
						if (strBS != null) {
							try {
								iBS = Integer.valueOf(strBS);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						String openStr = item.getAsString("112");
						boolean isClosePos = ((int)PbSTD.StringToValue(openStr) == 0) ? true : false;
						if (contractId.equalsIgnoreCase(contId) && contractGroup.equalsIgnoreCase(contGroup) && 
								(isClosePos != isKPDJ) && bs == iBS) {
							sy_amount = item.getAsString("130"); // 委托数量
							amount = item.getAsString("113"); // 成交数量
							djsl += ((int)PbSTD.StringToValue(sy_amount) - (int)PbSTD.StringToValue(amount));
						}
					}
				}
			}
		}
		
		return djsl;
	}
	
	public synchronized String GetGDZHFromMarket(String MarketName) {
		// Uses a fresh list from GetGDZH and returns field "52" of the first record whose field
		// "54" equals MarketName ignoring case; an empty string when none matches or the query
		// fails, and null if the matching record lacks "52".
		String gdzh = new String();
		
		JSONObject json = GetGDZH();
		if (json != null) {
			JSONArray arr = (JSONArray) json.get("data");
			if (arr != null) {
				int count = arr.size();
				for (int i = 0; i < count; i++) {
					JSONObject item = (JSONObject) arr.get(i);
					
					String MarketCode = item.getAsString("54");// 市场代码
					if (null != MarketCode && MarketName.equalsIgnoreCase(MarketCode)) {
						gdzh = item.getAsString("52");// 股东代码
						break;
					}
				}
			}
		}
		
		return gdzh;
	}
	
	public synchronized ArrayList<String> GetStockGDZHFromMarket(String marketCode) {
		// Like GetGDZHFromMarket but collects field "52" from every matching record, in list
		// order; an empty list when nothing matches.
		ArrayList<String> gdzh = new ArrayList<String>();
		
		JSONObject json = GetGDZH();
		if (json != null) {
			JSONArray arr = (JSONArray) json.get("data");
			if (arr != null) {
				int count = arr.size();
				for (int i = 0; i < count; i++) {
					JSONObject item = (JSONObject) arr.get(i);
					
					String curMarketCode = item.getAsString("54");// 市场代码
					if (null != curMarketCode && marketCode.equalsIgnoreCase(curMarketCode)) {
						gdzh.add(item.getAsString("52"));// 股东代码
					}
				}
			}
		}
		
		return gdzh;
	}
	
	public synchronized String GetXWHFromMarket(String MarketName) {
		// Returns field "161" of the first matching record; a failed query, no match or a missing
		// field all give an empty string.
		String xwh = new String();
		
		JSONObject json = GetGDZH();
		if (json == null) {
			return xwh;
		}
		
		JSONArray arr = (JSONArray) json.get("data");
		if (arr != null) {
			int count = arr.size();
			String MarketCode;
			for (int i = 0; i < count; i++) {
				JSONObject item = (JSONObject) arr.get(i);
				
				MarketCode = item.getAsString("54");// 市场代码
				if (null != MarketCode && MarketName.equalsIgnoreCase(MarketCode)) {
					xwh = item.getAsString("161");// 席位号
					break;
				}
			}
		}

		if (xwh == null) {
			xwh = "";
		}
		
		return xwh;
	}
	
	public static String GetTradeMarketFromHQMarket(int HQMarket, int FlagForHZ) {
		// Fixed table from quote market number to trade market name; unknown numbers give an empty
		// string. Example: both 1020 and 1090 give "SHQQ-A".
		String TradeMarket = "";
		switch (HQMarket) {
			case 1000: {
				// 上海A股（现货）
				TradeMarket = "SHSE-A";
			}
				break;
				
			case 1001: {
				// 深圳A股（现货）
				TradeMarket = "SZSE-A";
			}
				break;
				
			case 1020:
			case 1090: {
				// 上海A股期权
				TradeMarket = "SHQQ-A";
			}
				break;
				
			case 1021:
			case 1091: {
				// 深圳A股期权
				TradeMarket = "SZQQ-A";
			}
				break;
				
			case 21003:
			case 2200:
			case 21007:
			case 2201:
			case 2290:
			case 2202: {
				// 郑州商品
				TradeMarket = "CZCE";
			}
				break;
				
			case 21004:
			case 2300:
			case 2390: {
				// 中金所
				TradeMarket = "CFFEX";
			}
				break;
				
			case 2000:
			case 2001:
			case 2090:
			case 21001:
			case 21005:
			case 22001: {
				TradeMarket = "SHFE";
			}
				break;
				
			case 2100:
			case 2101:
			case 2102:
			case 2190:
			case 21002:
			case 21006: {
				// 大连商品
				TradeMarket = "DCE";
			}
				break;
				
			case 2400:
			case 2490: {
				TradeMarket = "INE";
			}
				break;
				
			case 3000: {
				TradeMarket = "G";
			}
				break;
				
			case 12000: {
				TradeMarket = "GT-S";
			}
				break;
				
			case 31004:
			{
				TradeMarket = "BOCE";
			}
				break;
				
			case 31013:
			{
				TradeMarket = "HXCE";
			}
				break;
				
			case 31026:
			{
				TradeMarket = "WXBXG";
			}
				break;
				
			default:
				break;
		}
		
		return TradeMarket;
	}

	public String GetTradeCodeFromHQCode(String HQCode, int HQMarket) {
		StringBuffer result = new StringBuffer();
		
		result.setLength(0);
		// Passes an empty exchange code, which takes the non-null branch of the three-argument
		// overload.
		result.append(this.GetTradeCodeFromHQCode(HQCode, "", HQMarket));
		
		return result.toString();
	}
	
	public String GetTradeCodeFromHQCode(String HQCode, String HQExchCode, int HQMarket) {
		// Scans the cached option list for the first record whose field "54" equals the trade
		// market derived from HQMarket and whose field "1001" matches the code, returning its
		// field "63", or an empty string. With code map rules for HQMarket the comparison goes
		// through MarketTypeUtil.isCodeMatched, otherwise through case-insensitive equality. A
		// null HQExchCode compares HQCode alone; otherwise either code may match.
		String tradeMarket;
		String tradeCode;

		tradeMarket = GetTradeMarketFromHQMarket(HQMarket, 0);
		tradeCode = "";

		ArrayList<String> markets = PbGlobalData.getInstance().getMarketCodeMapRules(HQMarket);
		boolean isMapCode = (markets != null && !markets.isEmpty()) ? true : false;

		JSONArray arr;
		
		// Relies on SetOptionList having written field "1001"; before that no record matches.
		arr = (JSONArray) m_stepOptionList.get("data");
		
		if (arr != null) {
			JSONObject item = null;
			int count = arr.size();
			for (int i = 0; i < count; i++) {
				item = (JSONObject) arr.get(i);
				String ContractExchCode_Right = item.getAsString("1001");
				String TradeMarket_Right = item.getAsString("54"); // 交易市场
				if(isMapCode) {
					if(null == HQExchCode) {
						if (tradeMarket.equalsIgnoreCase(TradeMarket_Right) &&
								MarketTypeUtil.isCodeMatched(HQCode, ContractExchCode_Right, markets)) {
							tradeCode = item.getAsString("63"); // 交易代码
							break;
						}
					}else{
						if (tradeMarket.equalsIgnoreCase(TradeMarket_Right) &&
								(MarketTypeUtil.isCodeMatched(HQExchCode, ContractExchCode_Right, markets) ||
										MarketTypeUtil.isCodeMatched(HQCode, ContractExchCode_Right, markets))) {
							tradeCode = item.getAsString("63"); // 交易代码
							break;
						}
					}
				}else{
					if(null == HQExchCode) {
						if (tradeMarket.equalsIgnoreCase(TradeMarket_Right) &&
								HQCode.equalsIgnoreCase(ContractExchCode_Right)) {
							tradeCode = item.getAsString("63"); // 交易代码
							break;
						}
					}else{
						if (tradeMarket.equalsIgnoreCase(TradeMarket_Right) && (HQCode.equalsIgnoreCase(ContractExchCode_Right)||
								HQExchCode.equalsIgnoreCase(ContractExchCode_Right))) {
							tradeCode = item.getAsString("63"); // 交易代码
							break;
						}
					}
				}
			}
		}

		return tradeCode;
	}
	
	public String GetHQCodeFromTradeCode(String TradeCode) {
		// Only strips parentheses, so "AB(12)" becomes "AB12"; neither the option list nor the
		// name tables are consulted.
		String HQCode = TradeCode;

		// 期权合约交易代码中包含括号，行情合约代码中没有，所以先处理下
		HQCode = HQCode.replace("(", "");
		HQCode = HQCode.replace(")", "");
		return HQCode;
	}
	

	public static ArrayList<String> GetHQMarketsFromTradeMarket(String tradeMarket) {
		// Splits the configured string for tradeMarket on '|' with 1-based indexes as read by
		// PbSTD.GetValue, stopping at the first empty part or after 50 parts; "a|b" gives [a, b].
		// Null when nothing is configured.
		String str = PbGlobalData.getInstance().getQhTradeMarkets(tradeMarket);
		if (null == str || str.isEmpty()) {
			return null;
		}

		final int MAX = 50; // 最多50个行情市场
		ArrayList<String> markets = new ArrayList<String>();
		for (int index = 0; index < MAX; index += 1) {
			String item = PbSTD.GetValue(str, index + 1, '|');
			if (item.isEmpty()) {
				break;
			}
			markets.add(item);
		}

		return markets;
	}

	public static int GetHQMarketFromTradeMarket(String TradeMarket, String TradeCode) {
		StringBuffer HQCodeSB = new StringBuffer();
		// Returns only the market; the code and name written to the buffers are discarded.
		return GetHQMarketAndCodeFromTradeMarketAndCode(TradeMarket, TradeCode, HQCodeSB, new StringBuffer());
	}


	public static int GetHQMarketAndCodeFromTradeMarketAndCode(String tradeMarket, String tradeCode,
															   StringBuffer hqCode, StringBuffer hqName) {
		// Tries each quote market configured for tradeMarket in order and returns the first whose
		// name table holds a contract matching tradeCode without parentheses, appending that
		// contract's ContractID to hqCode and ContractName to hqName when they are non-null.
		// Returns 0 when no markets are configured, every table is missing, or nothing matches.
		int hqMarket = 0;

		String code = tradeCode.replace("(", "");
		code = code.replace(")", "");

		ArrayList<String> markets = GetHQMarketsFromTradeMarket(tradeMarket);
		if (null == markets || markets.size() <= 0) {
			return hqMarket;
		}

		for (int mindex = 0; mindex < markets.size(); mindex += 1) {
			hqMarket = PbSTD.StringToInt(markets.get(mindex));

			ArrayList<String> rules = PbGlobalData.getInstance().getMarketCodeMapRules(hqMarket);
			// With map rules the match uses MarketTypeUtil.isCodeMatched against the exchange and
			// quote ids; without them, case-insensitive equality.
			boolean needMap = (rules != null && !rules.isEmpty()) ? true : false;

			// Market values that parse to 0 or less are skipped.
			if (0 < hqMarket) {
				PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarket);
				if (null == nameTable) {
					continue;
				}

				for (int index = 0; index < nameTable.getNum(hqMarket); index++) {
					PbNameTableItem item = nameTable.getItemData(index);

					if(needMap) {
						if (MarketTypeUtil.isCodeMatched(item.ExchContractID, code, rules)
								|| MarketTypeUtil.isCodeMatched(item.ContractID, code, rules)) {
							if (null != hqCode) {
								hqCode.append(item.ContractID);
							}

							if (null != hqName) {
								hqName.append(item.ContractName);
							}

							return hqMarket;
						}
					}else{
						if (code.equalsIgnoreCase(item.ContractID)
								|| code.equalsIgnoreCase(item.ExchContractID)) {
							if (null != hqCode) {
								hqCode.append(item.ContractID);
							}

							if (null != hqName) {
								hqName.append(item.ContractName);
							}

							return hqMarket;
						}
					}
				}
			}
		}

		hqMarket = 0;
		return hqMarket;
	}

	public static PbNameTableItem GetNameTableItemFromTradeMarketAndCode(String tradeMarket, String tradeCode) {
		// Same search as GetHQMarketAndCodeFromTradeMarketAndCode but always by case-insensitive
		// equality, ignoring map rules, and returning the name table item itself or null.
		int hqMarket = 0;

		String code = tradeCode.replace("(", "");
		code = code.replace(")", "");

		ArrayList<String> markets = GetHQMarketsFromTradeMarket(tradeMarket);
		if (null == markets || markets.size() <= 0) {
			return null;
		}

		for (int mindex = 0; mindex < markets.size(); mindex++) {
			hqMarket = PbSTD.StringToInt(markets.get(mindex));

			if (0 < hqMarket) {
				PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarket);
				if (null == nameTable) {
					continue;
				}

				for (int index = 0; index < nameTable.getNum(hqMarket); index++) {
					PbNameTableItem item = nameTable.getItemData(index);

					if (code.equalsIgnoreCase(item.ContractID)
							|| code.equalsIgnoreCase(item.ExchContractID)) {
						return item;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 某些交易市场是支持平今的
	 */
	public static boolean IsTradeMarketSupportPingJin(String tradeMarket) {
		// Exact, case-sensitive comparison against five names; tradeMarket must not be null.
		if (tradeMarket.equals("SHFE") || tradeMarket.equals("INE")
				|| tradeMarket.equals("BOCE") || tradeMarket.equals("HXCE") || tradeMarket.equals("WXBXG")) {
			return true;
		}
		return false;
	}

    public static JSONObject deepCopy(JSONObject src) {
		// Builds a new object holding only "data": a new array of new record maps with the same
		// keys and values, where the values themselves are not copied. src must not be null, each
		// item in "data" must be a JSONObject, and without "data" the result is empty.
		JSONObject dest = new JSONObject();
		
		JSONArray arr = (JSONArray) src.get("data"); // 注意：是"data", 因为此公用方法是针对查询数据结构哟
		JSONObject item = null;
		
		if (arr != null) {
			JSONArray darr = new JSONArray();

			for (int i = 0; i < arr.size(); i++) {
				item = (JSONObject) arr.get(i);
				JSONObject destItem = new JSONObject();
				for (Object key : item.keySet()) {
					destItem.put((String) key, item.get(key));
				}
				darr.add(destItem);
			}

			dest.put("data", darr);
		}

		return dest;
    }
    
    /**
     * 获取搜索合约列表
     */
    public ArrayList<PbStockSearchDataItem> getSearchStockList() {
    	// Returns the live list, not a copy.
    	return mSearchStockList;
    }
    
    /**
     * 将单个搜索item存入搜索列表
     */
    public void addStockIntoSearchList(PbStockSearchDataItem dataItem) {
    	// A null list is recreated, and null items are not added.
    	if (mSearchStockList == null) {
    		mSearchStockList = new ArrayList<PbStockSearchDataItem>();
    	}
    	if (dataItem != null) {
    		mSearchStockList.add(dataItem);
    	}
    }

	/**
	 * 将搜索列表设置到数据记录中
     */
    public void setSearchStockList(ArrayList<PbStockSearchDataItem> searchList){
		// A null or empty list leaves the current entries in place rather than clearing them.
		if(null != searchList && searchList.size()>0){
			mSearchStockList.clear();
			mSearchStockList.addAll(searchList);
		}
	}
	
	/************************************************************************************************
	 *								Get/Set命令字及命令字数据
	 ************************************************************************************************/
	
	/**
	 * 获得交易合约映射的行情命令字及命令字数据
	 */
	public static String GetFieldValueStringWithBackup(int HQFieldID, int HQMainFieldID, JSONObject item) {
		// Looks up the field numbered by the absolute value of HQFieldID, falling back to
		// HQMainFieldID when the first is missing or empty, then formats the text by the signed ID
		// through getValidStr. Values longer than 4096 characters are cut to that length; an empty
		// string comes back when item is null or both fields are empty.
		String ValidStr = "";
		
		// 首先判断某字段值是否有效，如果不支持，判断另外一个字段值，若均不支持，用""填充
		if (item != null) {
			final int maxLength = 4096;
			char[] chars = new char[maxLength];
			int len = GetFieldValueString(Math.abs((HQFieldID)), chars, maxLength, item);
			if (len > 0) {
				ValidStr = getValidStr(HQFieldID, len, chars);
			} else {
				len = GetFieldValueString(Math.abs((HQMainFieldID)), chars, maxLength, item);
				if (len > 0) {
					ValidStr = getValidStr(HQMainFieldID, len, chars);
				}
			}
		}
		
		return ValidStr;
	}
	
	public static int GetFieldValueString(int FieldID, char[] chars, int bufferLen, JSONObject item) {
		// Copies up to bufferLen characters of the field text into chars and returns the count, 0
		// when the field is missing or empty.
		int len = 0;
		
		if (item != null) {
			String strValueTmp = item.getAsString(PbSTD.IntToString(FieldID));
			if (null != strValueTmp && strValueTmp.length() > 0) {
				char tmpValue[] = strValueTmp.toCharArray();
				len = Math.min(bufferLen, strValueTmp.length());
				System.arraycopy(tmpValue, 0, chars, 0, len);
			}
		}
		
		return len;
	}
	
	public static String getValidStr(int ID, int len, char[] chars) {
		// A negative ID turns the value into its reciprocal: "25%" gives 100 / (25 / 100) =
		// "400.00%", "4" gives "0.25", and zero gives "-". Positive IDs from 91 to 102 and 111 are
		// rounded to two decimals; ID 345 without a percent sign is scaled by 100, so "0.1234"
		// gives "12.34%" and 0 gives "0.00%". Other IDs keep the text unchanged.
		String ValidStr = String.copyValueOf(chars, 0, len);
		if (ID < 0) {
			String noPercentStr = ValidStr.replace("%", "");
			boolean isRatio = (!ValidStr.equalsIgnoreCase(noPercentStr)) ? true : false;// 传入的值是否带%
            float value = PbSTD.StringToValue(noPercentStr);
			String str = "";
			 if (value == 0) {
	             str = "-";
	             ValidStr = str;
			 }
			 else {
				 if (isRatio) {//取倒数，结果仍为百分比的形式
			     	 str = String.format("%.2f%%", 100.0 / (value / 100.0F));
			     	 ValidStr = str;
			     } else {//如果显示的是比值的形式
			     	 str = String.format("%.2f", 1.0 / value);
			   	     ValidStr = str;
			     }
			 }
		} else {
			if ((ID >= PbSTD.StringToInt("91")
					&& ID <= PbSTD.StringToInt("102"))
					|| ID == PbSTD.StringToInt("111")) {
				double ftmp = PbSTD.StringToDouble(ValidStr);
				ValidStr = String.format("%.2f", ftmp);
			} else {
				if ((ID == PbSTD.StringToInt("345"))) {
					//若不带%,默认为比值
					if (!ValidStr.contains("%")) {
						float value = PbSTD.StringToValue(ValidStr);
            	        String str = "";
            	        if (value == 0)
            	        	str = "0.00%";
            	        else
            	        	str = String.format("%.2f%%", value * 100.0);
						ValidStr = str;
					}
				}
			}
		}
		
		return ValidStr;
	}

	public void setKhmc(String khmc) {
		this.khmc = khmc;
	}

	public String getKhmc() {
		return khmc;
	}

}
