/*
 * Each address is read once, when the class is first loaded, by opening the ini file through
 * PbGlobalData, so the global context must be set before any constant is first used.
 */
package com.galrero.informationutils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 资讯地址, 取自配置 PbCommConfig.ini 的 [info] 段 (list_url, detail_url, news_url, f10_url).
 * 查询参数直接接在地址后面, 所以地址以 '?' 结尾; news_url 与 f10_url 是服务根地址, 代码在其后接路径.
 */
public class PbInfoConstant
{
	public static final String LIST_ROOT_URL = readUrl("list_url");
	public static final String DETAIL_ROOT_URL = readUrl("detail_url");
	public static final String NEWS_ROOT_URL = readUrl("news_url");
	public static final String F10_ROOT_URL = readUrl("f10_url");

	private static String readUrl(String key)
	{
		PbGlobalData globalData = PbGlobalData.getInstance();
		PbIniFile ini = new PbIniFile();
		ini.setFilePathAndName(globalData.getContext(), globalData.getPbresConfPathWithFileName("PbCommConfig.ini"));
		// A missing section or key gives an empty string, not null.
		return ini.ReadString("info", key, "");
	}
}
