/*
 * Sends the startup market-data queries through a PbHQService and tracks their replies in a list
 * of QueryRequest entries. setModule must run first, because every send method reads moduleObject
 * and the config query reads rContext. startQuery clears the list and sends base-data,
 * general-data and config-file queries, depending on what the global configuration supports.
 * processHQStartupQuery matches each reply by request number; a base-data reply triggers the
 * quotation query, which adds one more entry that readiness then waits for. Timeout handling marks
 * unanswered entries, and sendTimeoutQueries resends exactly those.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;
import android.util.Log;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.uimanager.uicontroll.PbDataCommand;

import java.io.File;
import java.util.ArrayList;

public class PbHQStartQueryManager
{
	private final static String tag = PbHQStartQueryManager.class.getName();
	public static final String APP_PREFERENCE	= "com.galrero.preference.application";
	public static final String PREF_KEY_HQ_ZLHY	= "hq_zlhy_preference";
	private static PbHQStartQueryManager 	instance 			   = null;
	private Context rContext;
	/**
	 * Its mModuleObj is cast to PbHQService on every send, so it must hold that type.
	 */
	PbModuleObject moduleObject;
	
	private ArrayList<QueryRequest> queryRequests;
	
	/**
	 * Once true, processHQStartupQuery ignores every later reply until resetQueryStatus clears it.
	 */
	boolean allReturned = false;
	
	public static final int QUERYING  = 11;
	public static final int SUCCESS   = 12;
	public static final int TIMEOUT   = 13;
	
	
	/**
	 * Passed as both group arguments of every config-file query.
	 */
	private int mRequestGroup;
	
	/**
	 * Only creation is synchronized; the query-list methods have no locking, so callers must
	 * serialize access themselves.
	 */
	public static final synchronized PbHQStartQueryManager getInstance() 
	{
		if(instance == null)
			instance = new PbHQStartQueryManager();
		
		return instance;
	}
	
	/**
	 * 设置相关信息
	 */
	public void setModule(Context rContext, PbModuleObject moduleObject, int requestGroup)
	{
		this.rContext = rContext;
		this.moduleObject = moduleObject;
		mRequestGroup = requestGroup;
	}
	
	/**
	 * 应用启动时发送的请求,不包括Quotation
	 */
	public boolean startQuery()
	{
		//每次开始查询时重置状态
		resetQueryStatus();
		
		int nRequest = 0;
		
		//base data
		if( (PbGlobalData.getInstance().isHQSupport("6")) || 
			( PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size()>0) )
		{
			nRequest = sendBaseDataQuery();
			if( nRequest < 0)
			{
				// Stops at the first negative request number, so the queries after it are not
				// sent. The failed entry has still been recorded, with status QUERYING.
				return false;
			}

			//General Data
			nRequest = sendGeneralDataQuery();
			if( nRequest < 0)
			{
				return false;
			}
		}
		
		//Config File Data
		//zlhy block
		if(PbGlobalData.getInstance().isHQSupport("8")
				|| PbGlobalData.getInstance().isHQSupport("0"))
		{
			nRequest = sendConfigFileQuery(null);
			if( nRequest < 0)
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * 判断查询是否处于超时状态,如果是,重新发送查询
	 */
	public void sendTimeoutQueries()
	{
		// The timed-out orders must be read before resetQueryStatus clears the list they come
		// from.
		ArrayList<Integer> timeoutQueries = getTimeoutQueries();

		resetQueryStatus();
		
		// Each resend records a fresh entry. Orders are resent in the sequence they sat in the
		// list.
		for(Integer order : timeoutQueries)
		{
			if(order == HQ_QUERY_ORDER.BASEDATA)
			{
				sendBaseDataQuery();
			}
			else if(order == HQ_QUERY_ORDER.QUOTATION)
			{
				sendQuotationQuery();
			}
			else if(order == HQ_QUERY_ORDER.GENERALDATA)
			{
				sendGeneralDataQuery();
			}
			else if(order == HQ_QUERY_ORDER.CONFIGFILE)
			{
				// A null argument makes the config query rebuild its parameters from the cached
				// preference values.
				sendConfigFileQuery(null);
			}
		}
	}

	/**
	 * 设置请求队列
	 */
	public void setDataQueryRequestCode(int order, int requestCode, boolean required){

		// The list is created lazily, so queryRequests is null until the first send.
		if(queryRequests == null)
		{
			queryRequests = new ArrayList<QueryRequest>();
		}

		QueryRequest queryRequest = new QueryRequest();

		queryRequest.order = order;
		queryRequest.reqNo = requestCode;
		queryRequest.returned = false;
		queryRequest.required = required;
		queryRequest.status = QUERYING;//开始请求时状态改为QUERYING

		// The entry is added even when requestCode is negative. A reply whose number equals a
		// recorded one marks every matching entry.
		queryRequests.add(queryRequest);

		Log.d("position", " sent data request. order:" + order);

	}

	public void setDataQueryRequestCode(int order, int requestCode){
		setDataQueryRequestCode(order, requestCode, true);
	}
	
	private int sendBaseDataQuery()
	{
		//设置连接服务器之后请求本地数据需要包括的数据
		PbJSONObject valObj = new PbJSONObject();
        PbJSONArray dataArray0 = new PbJSONArray();
		
        {
        	// Each supported market becomes a small JSON object under key "3". Its string form is
        	// added to one array, first the option markets and then the futures-option markets.
        	ArrayList<String> marketlist = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
			if(marketlist != null)
			{
				for(String market : marketlist)
				{
					PbJSONObject valObj2 = new PbJSONObject();
					valObj2.put("3", market, false);
					
		            dataArray0.add(valObj2.getString());
				}
			}
        }

        {
        	ArrayList<String> marketlist = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
			if(marketlist != null)
			{
				for(String market : marketlist)
				{
					PbJSONObject valObj2 = new PbJSONObject();
					valObj2.put("3", market, false);
					
		            dataArray0.add(valObj2.getString());
				}
			}
        }
    	
		// The array is nested as a string under key "2" of the outer request object.
		valObj.put("2", dataArray0.getString(), true);
		String jsonReqVal = valObj.toJSONString();

		//进行请求
		int nRequest = ((PbHQService) moduleObject.mModuleObj).HQQueryBaseData( 0, 0, 5, jsonReqVal);
		if(nRequest < 0)
		{
			String msg = "HQQueryBaseData Errorcode=" + nRequest ;
			PbLog.e(tag, msg);
		}
		//设置请求队列
		setDataQueryRequestCode(HQ_QUERY_ORDER.BASEDATA, nRequest);
		
		return nRequest;
	}

	/**
	 * Only reached from processHQStartupQuery after a base-data reply, or from a timeout resend.
	 * It adds a required QUOTATION entry that isAllStartQueryReady then waits for.
	 */
	private int sendQuotationQuery()
	{
		//连接服务器成功后，立即请求报价数据
		ArrayList<String> marketlist0 = PbGlobalData.getInstance().getQQHQMarketFromMainCfg();
		ArrayList<PbStockRecord> stocks;

		PbJSONArray dataArray0 = new PbJSONArray();

		//加入所有支持的市场
		if (marketlist0 != null)//股票期权
		{
			for (String market : marketlist0)
			{
				PbJSONObject valObj2 = new PbJSONObject();
				valObj2.put("3", market, false);

				dataArray0.add(valObj2.getString());
			}
		}

		//加入报价表的合约
		stocks = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiList();
		// Each underlying contract adds an object with its market ID as text under "3" and its
		// contract ID under "4".
		if (stocks != null)//股票期权
		{
			int stockSize = stocks.size();
			for (int i = 0; i < stockSize; i++) {
				PbStockRecord record = stocks.get(i);
				PbJSONObject valObj2 = new PbJSONObject();
				valObj2.put("3", PbSTD.IntToString(record.MarketID), false);
				valObj2.put("4", record.ContractID, false);

				dataArray0.add(valObj2.getString());
			}
		}

		//加入所有支持的市场
		marketlist0 = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
		if (marketlist0 != null)//期货期权
		{
			for (String market : marketlist0)
			{
				PbJSONObject valObj2 = new PbJSONObject();
				valObj2.put("3", market, false);

				dataArray0.add(valObj2.getString());
			}
		}

		//加入报价表的合约
		stocks = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiList();
		if (stocks != null)//期货期权
		{
			int stockSize = stocks.size();
			for (int i = 0; i < stockSize; i++) {
				PbStockRecord record = stocks.get(i);
				PbJSONObject valObj2 = new PbJSONObject();
				valObj2.put("3", PbSTD.IntToString(record.MarketID), false);
				valObj2.put("4", record.ContractID, false);

				dataArray0.add(valObj2.getString());
			}
		}

		PbJSONObject valObj1 = new PbJSONObject();
		valObj1.put("2", dataArray0.getString(), true);

		String jsonReqVal = valObj1.toJSONString();

		int nRequest = ((PbHQService) moduleObject.mModuleObj).HQQueryQuotation( 0, 0, jsonReqVal);
		if(nRequest < 0)
		{
			PbLog.e(tag, "HQQueryQuotation Errorcode=" + nRequest);
		}

		setDataQueryRequestCode(HQ_QUERY_ORDER.QUOTATION, nRequest);

		return nRequest;
	}

	private int sendGeneralDataQuery()
	{
		//查询最小化协议需要包括的数据
		PbJSONObject valObj = new PbJSONObject();
		valObj.put("2","999",false);

		String jsonReqVal = valObj.toJSONString();

		int nRequest = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData( 0, 0, 999, jsonReqVal);

		if(nRequest < 0)
		{
			String msg = "HQQueryGeneralData Errorcode=" + nRequest;
			PbLog.e(tag, msg);
		}

		//最小化协议为可选查询
		setDataQueryRequestCode(HQ_QUERY_ORDER.GENERALDATA, nRequest, false);
		
		return nRequest;
	}
	
	private int sendConfigFileQuery(String inputjsonReqVal)
	{
		Context rContext2 = rContext;
		int nRequest = 0;
		
		JSONObject jsonObj = null;
		PbPreferenceEngine  mPbPrefEngine = PbPreferenceEngine.getInstance();
		
		// The cached file description is read from preferences; an empty or unparsable value
		// leaves jsonObj null and is treated as no cache.
		String prefString = mPbPrefEngine.getString(APP_PREFERENCE, PREF_KEY_HQ_ZLHY, "");
		try {
			jsonObj = (JSONObject)JSONValue.parse(prefString);
		} catch (Exception e) {
			// 无法解析时按无缓存处理
		}
		String filesize = null;
		String filedate = null;
		String filetime = null;
		if(jsonObj != null){
				filesize = (String)jsonObj.get("FileSize");
				filedate = (String)jsonObj.get("FileDate");
				filetime = (String)jsonObj.get("FileTime");
		}
		if(PbGlobalData.getInstance().isHQSupport("0"))
		{
			// If any cached value is missing or empty, a fixed default parameter string is sent
			// instead of the cached values.
			if(filesize == null || filesize.isEmpty() || filedate == null|| filedate.isEmpty()
					|| filetime == null|| filetime.isEmpty()){
				//查询
				nRequest = ((PbHQService) moduleObject.mModuleObj).HQQueryConfigFile(
						mRequestGroup, mRequestGroup, "..\\block\\*.ini",
						rContext2.getFilesDir().getPath() + File.separator,
						"{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}" );
			}
			else{
				// A non-null argument replaces the cached values as the request parameters; the
				// cache is still checked first to pick this branch.
				if(inputjsonReqVal == null)
				{
					PbJSONObject valObj = new PbJSONObject();
					valObj.put("2", filesize, true);
					valObj.put("3", filedate, true);
					valObj.put("4", filetime, true);
					String jsonReqVal = valObj.toJSONString();

					//查询
					nRequest = ((PbHQService) moduleObject.mModuleObj).HQQueryConfigFile(
							mRequestGroup, mRequestGroup, "..\\block\\*.ini",
							rContext2.getFilesDir().getPath() + File.separator,
							jsonReqVal );
				}
				else{
				//查询
				nRequest = ((PbHQService) moduleObject.mModuleObj).HQQueryConfigFile(
						mRequestGroup, mRequestGroup, "..\\block\\*.ini",
						rContext2.getFilesDir().getPath() + File.separator,
						inputjsonReqVal );
				}
			}
			
			//设置请求队列
			setDataQueryRequestCode(HQ_QUERY_ORDER.CONFIGFILE, nRequest, false);
		}
		else if(PbGlobalData.getInstance().isHQSupport("8"))
		{
			if(filesize == null || filesize.isEmpty() || filedate == null|| filedate.isEmpty()
					|| filetime == null|| filetime.isEmpty()){
				//查询,此时不加入请求队列
				((PbHQService) moduleObject.mModuleObj).HQQueryConfigFile(
						mRequestGroup, mRequestGroup, "..\\block\\1000.ini",
						rContext2.getFilesDir().getPath() + File.separator,
						"{\"2\":\"0\",\"3\":\"0\",\"4\":\"0\"}" );
			}
			else{
				if(inputjsonReqVal == null)
				{
					PbJSONObject valObj = new PbJSONObject();
					valObj.put("2", filesize, true);
					valObj.put("3", filedate, true);
					valObj.put("4", filetime, true);
					String jsonReqVal = valObj.toJSONString();
					//查询
					nRequest = ((PbHQService) moduleObject.mModuleObj).HQQueryConfigFile(
							mRequestGroup, mRequestGroup, "..\\block\\1000.ini",
							rContext2.getFilesDir().getPath() + File.separator,
							jsonReqVal );
				}
				else{
					//查询
					nRequest = ((PbHQService) moduleObject.mModuleObj).HQQueryConfigFile(
							mRequestGroup, mRequestGroup, "..\\block\\1000.ini",
							rContext2.getFilesDir().getPath() + File.separator,
							inputjsonReqVal );
				}
				
				//设置请求队列
				setDataQueryRequestCode(HQ_QUERY_ORDER.CONFIGFILE, nRequest, false);
			}
		}
		
		// Returns 0 when neither the "0" nor the "8" condition holds, and no request is then sent.
		return nRequest;
	}
	
	/**
	 * 处理应用启动时的引发的请求返回信息
	 */
	public void processHQStartupQuery(PbDataCommand rDataCmd)
	{
		if(allReturned)
		{
			return;
		}
		
		int reqNo = rDataCmd.mReqNo;
		int functionNo = rDataCmd.mFunctionNo;
		JSONObject jsonData = rDataCmd.mJsonData;
		
		// A reply with no recorded entries is ignored and does not change allReturned.
		if(queryRequests == null || queryRequests.isEmpty()){
			return;
		}
		
		boolean isZLHYReturned = false;
		
		for(QueryRequest request : queryRequests){
			if(reqNo == request.reqNo){
				request.returned = true;
				request.status = SUCCESS;//收到服务器返回时状态改为SUCCESS

				Log.d("position", " request returned. order:" + request.order);
				
				if(request.order == HQ_QUERY_ORDER.BASEDATA){
					// The flag only drives the follow-up quotation query below.
					isZLHYReturned = true;
				}else if(request.order == HQ_QUERY_ORDER.QUOTATION){
					// Both quotation tables are re-sorted once their data has come back.
					PbHQDataManager.getInstance().getHQData_QQ().sort();
					PbHQDataManager.getInstance().getHQData_QHQQ().sort();
				}else if(request.order == HQ_QUERY_ORDER.CONFIGFILE){
					// Only a reply with this function number stores its JSON as the new cache and
					// reloads ZLHY data. Other replies to a config query only mark the entry
					// returned.
					if(functionNo == 11927552)
					{
						PbPreferenceEngine.getInstance().saveString(APP_PREFERENCE, PREF_KEY_HQ_ZLHY, jsonData.toString());
						PbGlobalData.getInstance().initZLHY();
					}
				}
				
				
			}
		}
		
		if(isZLHYReturned){
			// Sent after the loop, so the new QUOTATION entry is added before
			// updateAllReturnedFlag checks the list. All entries cannot be returned at that point.
			sendQuotationQuery();
		}
		updateAllReturnedFlag();
	}
	
	private void updateAllReturnedFlag(){
		// An empty list counts as not all returned, so replies stay unblocked after a reset.
		if(queryRequests == null || queryRequests.isEmpty()){
			allReturned = false;
			return;
		}
		
		for(QueryRequest request : queryRequests){
			if(!request.returned){
				allReturned = false;
				return;
			}
		}
		
		allReturned = true;
		Log.d("position", " all request returned #$%#%$");
	}
	
	/**
	 * Unlike allReturned, this ignores optional entries. For example, with BASEDATA and QUOTATION
	 * returned and CONFIGFILE pending, it returns true. A null or empty list also counts as ready.
	 */
	public boolean isAllStartQueryReady(){
		if(allReturned){
			return true;
		}
		
		if(queryRequests == null){
			return true;
		}
		
		for(QueryRequest request : queryRequests){
			if(request.required){
				if(!request.returned){
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * 设置所有未返回的查询为超时状态.
	 */
	public void setStatusWhenTimeout()
	{
		if(queryRequests != null)
		{
			for(QueryRequest queryRequest : queryRequests)
			{
				if(!queryRequest.returned)
				{
					// Only unanswered entries change. isQuering then returns false, and
					// getTimeoutQueries lists these orders.
					queryRequest.status = TIMEOUT;
				}
			}
		}
	}

	/**
	 * 判断当前是否有正在查询的请求
	 */
	public boolean isQuering()
	{
		if(queryRequests == null)
		{
			return false;
		}

		for(QueryRequest queryRequest : queryRequests)
		{
			if(queryRequest.status == QUERYING)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 返回所有超时查询的order
	 */
	public ArrayList<Integer> getTimeoutQueries()
	{
		ArrayList<Integer> orderList = new ArrayList<Integer>();

		if(queryRequests != null)
		{
			for(QueryRequest queryRequest : queryRequests)
			{
				if(queryRequest.status == TIMEOUT)
				{
					orderList.add(queryRequest.order);
				}
			}
		}

		return orderList;
	}

	/**
	 * 重置所有查询的状态
	 */
	public void resetQueryStatus()
	{
		if(queryRequests != null)
		{
			queryRequests.clear();
		}

		allReturned = false;
	}
	
	/**
	 * returned and status change together on a reply; status alone also records the timeout state.
	 * required decides whether isAllStartQueryReady waits for the entry.
	 */
	class QueryRequest{
		//order: BASEDATA,QUOTATION,GENERALDATA,CONFIGFILE
		int order;
		int reqNo;
		boolean returned;
		boolean required;
		
		int status;
	}
	
	public interface HQ_QUERY_ORDER{
		int BASEDATA = 0;
		int QUOTATION = 1;
		int GENERALDATA = 2;
		int CONFIGFILE = 3;
	}
}
