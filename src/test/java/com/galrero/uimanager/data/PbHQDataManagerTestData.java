/*
 * Loads two markets and their code tables into a PbHQDataManager, in the shape the quote module
 * sends them. This fills in contract names and per-contract values for quote tests. Because the
 * manager is a shared singleton, loadMarkets returns at once when market 2000 is already known, so
 * several tests can call it.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Market info and name tables as the quote module hands them out at start (SHFE copper, SH stocks).
 */
public class PbHQDataManagerTestData {

    private static JSONObject json(String text) {
        return (JSONObject) JSONValue.parse(text.replace('\'', '"'));
    }

    public static void loadMarkets(PbHQDataManager hq) {
        if (hq.isMarketInfoExist(2000)) {
            return;
        }
        // Market info is parsed before the code tables. Each code row carries the code, an
        // upper-case code, the name and further fields, such as 19, which gives the multiplier of
        // 5 the quote test uses for copper.
        hq.parseMarketInfoData(json("{'ID':'2000','Code':'SHFE','Name':'上海期货交易所','Group':[{'Code':'cu','Name':'铜','Flag':'5',"
                + "'TradeTime':[{'Start':'900','End':'1015'},{'Start':'1030','End':'1130'},{'Start':'1330','End':'1500'},{'Start':'2100','End':'2500'}]}]}"), 0);
        hq.parseMarketInfoData(json("{'ID':'1000','Code':'SH','Name':'上海证券','Group':[{'Code':'A','Name':'A股','Flag':'0',"
                + "'TradeTime':[{'Start':'930','End':'1130'},{'Start':'1300','End':'1500'}]}]}"), 1);
        hq.parseCodeTableData(json("{'11':'2000','TableSize':[{'10':'cu2707','2':'CU2707','3':'沪铜2707','17':'0','14':'0','15':'1','16':'1','19':'5'}]}"), 2000);
        hq.parseCodeTableData(json("{'11':'1000','TableSize':[{'10':'600519','2':'600519','3':'贵州茅台','17':'0','14':'2','15':'100','16':'100','19':'1'},"
                + "{'10':'600000','2':'600000','3':'浦发银行','17':'0','14':'2','15':'100','16':'100','19':'1'}]}"), 1000);
    }

}
