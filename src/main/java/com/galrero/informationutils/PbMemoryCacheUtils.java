/*
 * Holds news bodies in memory, keyed by URL, dropping the least recently used entries once the
 * size limit is passed.
 */
package com.galrero.informationutils;

import android.support.v4.util.LruCache;

public class PbMemoryCacheUtils
{
	private LruCache<String, String> lruCache;
	public PbMemoryCacheUtils()
	{
		long maxMemory = Runtime.getRuntime().maxMemory();
		// The limit is an eighth of the maximum heap in bytes, but sizeOf counts characters. A 256
		// MB heap, for example, allows 33554432 characters.
		this.lruCache = new LruCache<String, String>((int) (maxMemory / 8)) {
			// 按字符串长度计算缓存大小
			@Override
			protected int sizeOf(String key, String value)
			{
				return value.length();
			}
		};
	}
	
	public String getNewsFromMem(String url)
	{
		return lruCache.get(url);
	}
	
	public void putNewsToMem(String url, String content)
	{
		lruCache.put(url, content);
	}
}
