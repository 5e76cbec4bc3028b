package com.galrero.informationutils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 资讯地址, 取自配置 PbCommConfig.ini 的 [info] 段 (list_url, detail_url).
 * 查询参数直接接在地址后面, 所以地址以 '?' 结尾.
 */
public class PbInfoConstant
{
	public static final String LIST_ROOT_URL = readUrl("list_url");
	public static final String DETAIL_ROOT_URL = readUrl("detail_url");

	private static String readUrl(String key)
	{
		PbGlobalData globalData = PbGlobalData.getInstance();
		PbIniFile ini = new PbIniFile();
		ini.setFilePathAndName(globalData.getContext(), globalData.getPbresConfPathWithFileName("PbCommConfig.ini"));
		return ini.ReadString("info", key, "");
	}
}
