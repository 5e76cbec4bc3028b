/*
 * Holds the cloud self-stock address, read once when the class is first loaded, so PbGlobalData
 * must already have its context by then.
 */
package com.galrero.pbselfstock.constant;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 云端自选股地址, 取自配置 PbCommConfig.ini 的 [selfstock] 段 (yun_url).
 */
public class PbSelfStockConstants {

    public static final String SelfSTOCK_PATH_YUN = readUrl();

    private static String readUrl() {
        PbGlobalData globalData = PbGlobalData.getInstance();
        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(globalData.getContext(), globalData.getPbresConfPathWithFileName("PbCommConfig.ini"));
        // The empty string is the default passed for an absent key.
        return ini.ReadString("selfstock", "yun_url", "");
    }
}
