package com.galrero.informationutils;

import android.support.v4.b.e;

public class PbMemoryCacheUtils
{
	private e<String, String> lruCache;
	public PbMemoryCacheUtils()
	{
		long maxMemory = Runtime.getRuntime().maxMemory();
		this.lruCache = new e<String, String>((int) (maxMemory / 8)) {
			// 按字符串长度计算缓存大小
			@Override
			protected int b(String key, String value)
			{
				return value.length();
			}
		};
	}
	
	public String getNewsFromMem(String url)
	{
		return lruCache.a(url);
	}
	
	public void putNewsToMem(String url, String content)
	{
		lruCache.a(url, content);
	}
}
