/*
 * Serves information list and detail queries for one callback target. Each query method builds a
 * URL from JSON or takes one as given, bumps a shared request counter, and returns that counter as
 * the request id. List queries first return any cached copy at once, taken from the memory cache
 * and then the local file cache. The non-"Re" list queries then fetch the URL over the async HTTP
 * client, store a non-empty reply in both caches, and pass it on. Detail queries only fetch.
 * Results reach the caller only through the callback given to init, so init has to run before any
 * query.
 */
package com.galrero.informationservice;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.informationmodule.PbInformationModule;
import com.galrero.informationservice.interf.PbInformationModuleServiceInterface;
import com.galrero.informationutils.PbInfoConstant;
import com.galrero.informationutils.PbLocalCacheUtils;
import com.galrero.informationutils.PbMemoryCacheUtils;

import java.util.Map;
import java.util.Set;

public class PbInformationService implements PbInformationModuleServiceInterface
{
	/**
	 * Created lazily by getInstance with double-checked locking on the class.
	 */
	private static PbInformationService sInstance = null;
	
	private Context context;
	private PbModuleCallbackInterface callback = null;
	/**
	 * Passed as the first argument of every DataAllReturn call, so all replies are tagged with the
	 * id given to init.
	 */
	private int callbackId;
	
	//connect count（同时请求的数量，用于标记分辨每个不同的请求）
	private int requestCount = 1; 
	private PbAsyncHttpClient httpClient = null;//网络通信接口
	private PbMemoryCacheUtils memoryCache;//内存缓存接口
	private PbLocalCacheUtils localCache;//本地缓存接口
	
	public PbInformationService()
	{
		this.callback = null;
		this.requestCount = 1;
		this.httpClient = null;
	}
	
	public static PbInformationService getInstance()
	{
		if (sInstance == null) {
			synchronized (PbInformationService.class) {
				if (sInstance == null) {
					sInstance = new PbInformationService();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Context, callback and callbackId are overwritten on every call, but the HTTP client and
	 * caches are built only once. A later init with another context leaves localCache tied to the
	 * first one.
	 */
	public void init(Context context, int callbackId, PbModuleCallbackInterface callback)
	{
		this.context = context;
		this.callback = callback;
		this.callbackId = callbackId;
		if (this.httpClient == null) {
			this.httpClient = new PbAsyncHttpClient();
		}
		
		if (memoryCache == null) {//创建内存缓存对象
			memoryCache = new PbMemoryCacheUtils();
		}
		
		if (localCache == null) {//创建本地文件缓存对象
			localCache = new PbLocalCacheUtils(context);
		}
	}
	
	@Override
	public String getInformationVersion()
	{
		// Returns a single space, not a real version string.
		return " ";
	}

	@Override
	public String getInformationRunStatus()
	{
		return PbSTD.IntToString(PbInformationModule.getInstance().getModuleState());
	}

	@Override
	public String getInformationModuleName()
	{
		return "PbModuleInformation";
	}

	/**
	 * Example: data {"groupIDs":["a","b"],"page":2} yields LIST_ROOT_URL followed by
	 * "gcount=2&group1=a&group2=b&page=2". Both the cached reply and the network reply carry the
	 * id this method returns.
	 */
	@Override
	public int inforQueryListWithJson(int iSessionID, int iCallBackID, String data)
	{
		// The counter is bumped before either delivery, so deliverCachedNews and fetchListAndCache
		// both read the new value that is returned below.
		requestCount ++;
		
		//statement url
		String urlStr = PbInfoConstant.LIST_ROOT_URL;
		StringBuilder queryUrl = new StringBuilder(urlStr);
		
		//connect url.
		queryUrl = buildQueryUrl(queryUrl, data);
		String listUrl = queryUrl.toString();
		
		//先加载缓存数据，再请求网络数据
		deliverCachedNews(iSessionID, iCallBackID, listUrl);
		fetchListAndCache(iSessionID, iCallBackID, listUrl);
	
		return requestCount;
	}

	/**
	 * Cache-only variant: if neither cache holds this URL, the callback never fires for this id.
	 */
	@Override
	public int inforQueryListWithJsonRe(int iSessionID, int iCallBackID, String data)
	{
		requestCount ++;
		
		//statement url
		String listUrl = PbInfoConstant.LIST_ROOT_URL;
		StringBuilder queryUrl = new StringBuilder(listUrl);
		
		//connect url.
		queryUrl = buildQueryUrl(queryUrl, data);
		listUrl = queryUrl.toString();
		
		deliverCachedNews(iSessionID, iCallBackID, listUrl);
	
		return requestCount;
	}

	/**
	 * data is the full URL and also the cache key. An empty or null URL returns -1 and leaves the
	 * counter unchanged.
	 */
	@Override
	public int inforQueryListWithUrl(int iSessionID, int iCallBackID, String data)
	{
		if (data == null || data.length() == 0) {
			return -1;
		}
		
		requestCount ++;
		
		deliverCachedNews(iSessionID, iCallBackID, data);
		fetchListAndCache(iSessionID, iCallBackID, data);
				
		return requestCount;
	}

	@Override
	public int inforQueryListWithUrlRe(int iSessionID, int iCallBackID, String data)
	{
		if (data == null || data.length() == 0) {
			return -1;
		}
		
		requestCount ++;
		
		deliverCachedNews(iSessionID, iCallBackID, data);
				
		return requestCount;
	}

	/**
	 * Detail replies are neither read from nor written to the caches.
	 */
	@Override
	public int inforQueryDetailWithJson(int iSessionID, int iCallBackID, String data)
	{
		requestCount ++;
		
		//statement url
		String detailUrl = PbInfoConstant.DETAIL_ROOT_URL;
		StringBuilder queryUrl = new StringBuilder(detailUrl);
		
		//connect url.
		queryUrl = buildQueryUrl(queryUrl, data);
		detailUrl = queryUrl.toString();
		
		fetchDetail(iSessionID, iCallBackID, detailUrl);
		
		return requestCount;
	}

	@Override
	public int inforQueryDetailWithUrl(int iSessionID, int iCallBackID, String data)
	{
		if (data == null || data.length() == 0) {
			return -1;
		}
		
		requestCount ++;
		
		fetchDetail(iSessionID, iCallBackID, data);
				
		return requestCount;
	}
	
	/**
	 * Appends query pairs straight after the given root, with no '?' or '&' in front of the first
	 * pair. Values are written with toString, unencoded. Null or empty data returns the builder
	 * unchanged; non-empty data must parse to a JSON object. Example: {"page":2,"size":10} with no
	 * groupIDs gives "page=2&size=10", in the map's iteration order.
	 */
	private StringBuilder buildQueryUrl(StringBuilder queryUrl, String data)
	{
		if (data == null || data.length() == 0) {
			return queryUrl;
		}
		
		JSONObject dataSet = (JSONObject) JSONValue.parse(data);
		JSONArray value = (JSONArray) dataSet.get("groupIDs");
		
		// True only when no group pairs were written, so the first other pair goes in without a
		// leading '&'.
		boolean isFirst = false; 
		if (value != null) {
			int ngroupid = value.size();

			queryUrl.append("gcount=" + ngroupid);
			
			String groupname = "";
			for (int i = 0; i < ngroupid; i++) {
				groupname = (String) value.get(i);
				queryUrl.append("&group"+(i+1)+"="+groupname);
			}
		} else {
			isFirst = true;
		}
		
		String Key;
		String Value;
		Set<Map.Entry<String, Object>> entrySet = dataSet.entrySet();
		for (Map.Entry<String, Object> item : entrySet) {
			Key = item.getKey();
			// groupIDs was already expanded into gcount/groupN, so it is not written a second time
			// as a plain pair.
			if ("groupIDs".equals(Key)) {
				continue;
			}
			Value = item.getValue().toString();
			if (isFirst) {
				queryUrl.append(Key+"="+Value);
			} else {
				queryUrl.append("&"+Key+"="+Value);
			}
			isFirst = false;
		}
		
		PbLog.i("===InforUrl===", queryUrl.toString());	
		
		return queryUrl;
	}
	
	
	//获取列表并写入缓存
	private void fetchListAndCache(final int iSessionID, final int iCallBackID, final String url)
	{
		// Taken now so the async reply reports this request's id even if other queries bump the
		// counter before it arrives.
		final int requestId = requestCount;
		if (url == null || url.length() == 0) {
			return;
		}
		
		if (httpClient == null) {
			httpClient = new PbAsyncHttpClient();
		}
		
		// Only a non-empty successful body reaches the callback. Other outcomes are left to the
		// base handler.
		PbAsyncHttpResponseHandler handler = new PbAsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);		
				if (!TextUtils.isEmpty(content)) {
					
					// Creates the caches here if init has not done so.
					if (memoryCache == null) {
						memoryCache = new PbMemoryCacheUtils();
					}
					
					if (localCache == null) {
						localCache = new PbLocalCacheUtils(context);
					}
					
					// Both stores are keyed by the same full URL that loadCachedNews reads. The
					// next list query for this URL therefore gets this body back before its own
					// fetch.
					localCache.putNewsToLocal(url, content); // 保存文件，将网络与本地缓存合为一体
					memoryCache.putNewsToMem(url, content); // 将资讯保存在内存
					
					// Apart from the ids, only the content length and the content are filled in;
					// the remaining numeric arguments are zero.
					callback.DataAllReturn(callbackId, 0, iSessionID, iCallBackID,requestId, 0, 0, 0, content.length(), content);
				}
			}
		};
		
		httpClient.get(url, handler);
	}
	
	/* 获取详情 */
	private void fetchDetail(final int iSessionID, final int iCallBackID, final String url)
	{
		final int requestId = requestCount;
		if (url == null || url.length() == 0) {
			return;
		}
		
		if (httpClient == null) {
			httpClient = new PbAsyncHttpClient();
		}
		
		PbAsyncHttpResponseHandler handler = new PbAsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				
				if (!TextUtils.isEmpty(content)) {
					callback.DataAllReturn(callbackId, 0, iSessionID, iCallBackID,requestId, 0, 0, 0, content.length(), content);
				}
			}
		};
		
		httpClient.get(url, handler);
	}
	
	/**
	 * 加载缓存资讯
	 * 先读取内存缓存，没有时再读取本地缓存
	 */
	private void deliverCachedNews(int iSessionID, int iCallBackID, String url)
	{
		if (url == null || url.length() == 0) {
			return;
		}

		String content = loadCachedNews(url);
		if (!TextUtils.isEmpty(content)) {
			// Reads the counter the caller just bumped, so the cached reply carries the same id
			// the caller returns.
			callback.DataAllReturn(callbackId, 0, iSessionID, iCallBackID, requestCount, 0, 0, 0, content.length(), content);
		}
	}
	
	/**
	 * The caller tests the result with TextUtils.isEmpty, so both null and "" mean nothing is
	 * cached.
	 */
	private String loadCachedNews(String url)
	{
		String content = "";
		if (url == null || url.length() == 0) {
			return content;
		}

		if (memoryCache == null) {
			memoryCache = new PbMemoryCacheUtils();
		}

		if (localCache == null) {
			localCache = new PbLocalCacheUtils(context);
		}
		
		// Memory is checked first; the local file is read only on a memory miss (null). A local
		// hit is not copied into memory, so later calls read the file again until a network reply
		// fills memory.
		content = memoryCache.getNewsFromMem(url);
		if (content == null) {
			content = localCache.getNewsFromLocal(url);
		}
		return content;
	}
}
