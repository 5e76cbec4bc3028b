/*
 * Bridges web page JavaScript to the quote service and to local quote data. Each JavaScript method
 * first calls checkPermission, and when that fails it returns "", -1 or nothing. Query and
 * subscribe methods pass the request to the service together with the engine's owner and receiver,
 * so replies come back through that receiver rather than as return values. Getter methods copy the
 * service's current data into a byte buffer sized by a two-pass call and turn it into a string.
 * The other methods read the PbLocalDataAccess or PbHQDataManager singletons, or classify a market
 * into a numeric type.
 */
package com.galrero.h5browser.engine.impl;

import net.minidev.json.JSONObject;

import android.webkit.JavascriptInterface;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.hqunit.PbHQService;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;

public class PbHQImpl extends PbEngineModuleBase<PbHQService> implements HQInterface {

    /**
     * Public and mutable, so other code can switch it. While it is false, hqSubscribe and
     * hqUnSubscribe return without reaching the service, but every other query still goes through.
     */
    public boolean mbPagerShow = true;
    /**
     * Looked up once in the constructor and dereferenced by each method with no null check, so a
     * null lookup result throws NullPointerException on the first call that passes the permission
     * check.
     */
    private final PbHQService hqService;
    /**
     * First-pass buffer capacity in bytes for every getter that reads into a byte array.
     */
    private final int bufferSize = 3000;

    protected PbHQImpl(PbEngine engine) {
        super(engine);
        // Fetches the service registered under this key and casts it; a module of another type
        // registered there makes construction fail with ClassCastException.
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    }

    @Override
    @JavascriptInterface
    public String hqGetModuleName() {
        if (!checkPermission())
            return "";

        return hqService.GetModulName();
    }

    @Override
    @JavascriptInterface
    public int hqGetModuleVersion() {
        if (!checkPermission())
            return -1;

        return hqService.GetVersion();
    }

    @Override
    @JavascriptInterface
    public int hqGetRunStatus() {
        if (!checkPermission())
            return -1;

        return hqService.GetRunStatus();
    }

    @Override
    @JavascriptInterface
    public String hqGetConnectionInfo() {
        if (!checkPermission())
            return "";

        // Two-pass read: the first call fills a 3000-byte buffer and returns the length the data
        // needs. When that length is positive, a new buffer one byte longer is filled by a second
        // call and replaces the first, so len 5000 gives a 5001-byte buffer. When len is zero or
        // negative, the first buffer, as the service left it, is what gets converted.
        byte[] buffer = new byte[bufferSize];
        int len = hqService.HQGetConnectionInfo(buffer, bufferSize);
        if (len > 0) {
            // The second call runs whenever len is positive, even when the data would already have
            // fitted in 3000 bytes.
            buffer = new byte[len + 1];
            hqService.HQGetConnectionInfo(buffer, len + 1);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public int hqConnect(int flag, String configFileName) {
        if (!checkPermission())
            return -1;

        return hqService.HQConnect(flag, configFileName);
    }

    @Override
    @JavascriptInterface
    public int hqReConnect(int flag) {
        if (!checkPermission())
            return -1;

        return hqService.HQReConnect(flag);
    }

    @Override
    @JavascriptInterface
    public int hqDisconnect(int exit) {
        if (!checkPermission())
            return -1;

        return hqService.HQDisconnect(exit);
    }

    @Override
    @JavascriptInterface
    public int hqCheckActive(int flag) {
        if (!checkPermission())
            return -1;

        return hqService.HQCheckActive(flag);
    }

    @Override
    @JavascriptInterface
    public void hqSubscribe(int MarketID, String ContractID) {
        if (!checkPermission())
            return;

        // A subscription only reaches the service while mbPagerShow is true; otherwise the call is
        // dropped without any signal to the page.
        if (mbPagerShow) {
            hqService.HQSubscribe(engine.mOwner, engine.mReceiver,
                    MarketID, ContractID);
        }
    }

    @Override
    @JavascriptInterface
    public void hqUnSubscribe(int MarketID, String ContractID) {
        if (!checkPermission())
            return;

        // Gated by the same flag as hqSubscribe, so an unsubscribe made while the flag is false is
        // dropped as well.
        if (mbPagerShow) {
            hqService.HQUnSubscribe(engine.mOwner, engine.mReceiver,
                    MarketID, ContractID);
        }
    }

    @Override
    @JavascriptInterface
    public void hqQueryBaseData(int MarketID, String ContractID) {
        if (!checkPermission())
            return;

        // The result is delivered through engine.mReceiver, not returned. Unlike subscribe, this
        // call is not gated by mbPagerShow.
        hqService.HQQueryBaseData(engine.mOwner, engine.mReceiver, MarketID,
                ContractID);
    }

    @Override
    @JavascriptInterface
    public void hqQueryQuotation(String ContractIDs) {
        if (!checkPermission())
            return;

        hqService.HQQueryQuotation(engine.mOwner, engine.mReceiver, ContractIDs);
    }

    @Override
    @JavascriptInterface
    public void hqQueryTrend(int MarketID, String ContractID, String aliasID) {
        if (!checkPermission())
            return;

        // The cast keeps only the low 16 bits of MarketID, so 70000 becomes 4464, and values from
        // 32768 to 65535 turn negative.
        hqService.HQQueryTrend(engine.mOwner, engine.mReceiver, (short) MarketID, ContractID, aliasID);
    }

    @Override
    @JavascriptInterface
    public void hqQueryTick(int MarketID, String ContractID, String aliasID) {
        if (!checkPermission())
            return;

        hqService.HQQueryTick(engine.mOwner, engine.mReceiver, (short) MarketID, ContractID, aliasID);
    }

    @Override
    @JavascriptInterface
    public void hqQueryHistory(int MarketID, String ContractID, int Period, String aliasID) {
        if (!checkPermission())
            return;

        // Period passes through as an int while MarketID is narrowed to short.
        hqService.HQQueryHistory(engine.mOwner, engine.mReceiver, (short) MarketID, ContractID, Period, aliasID);
    }

    @Override
    @JavascriptInterface
    public void hqQueryContractRank(int rankID, int beginPos, String sortField) {
        if (!checkPermission())
            return;

        // rankID and beginPos keep their full int range here; neither is narrowed.
        hqService.HQQueryContractRank(engine.mOwner, engine.mReceiver, rankID, beginPos, sortField);
    }

    @Override
    @JavascriptInterface
    public void hqQueryConfigFile(String hqTypeList, String strConfigItemsLocal, String strConfigItemsDown) {
        if (!checkPermission())
            return;

        hqService.HQQueryConfigFile(engine.mOwner, engine.mReceiver, hqTypeList, strConfigItemsLocal, strConfigItemsDown);
    }

    @Override
    @JavascriptInterface
    public void hqQueryGeneralData(int dataID, String paramID) {
        if (!checkPermission())
            return;

        hqService.HQQueryGeneralData(engine.mOwner, engine.mReceiver, dataID, paramID);
    }

    @Override
    @JavascriptInterface
    public void hqClearQueryQueue() {
        if (!checkPermission())
            return;

        // Takes the same owner and receiver pair that the query methods pass.
        hqService.HQClearQueryQueue(engine.mOwner, engine.mReceiver);
    }

    @Override
    @JavascriptInterface
    public String hqGetMarketInfo(int MarketID) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        // Same two-pass read as hqGetConnectionInfo, with MarketID narrowed to short on both
        // calls.
        int len = hqService.HQGetMarketInfo(buffer, bufferSize, (short) MarketID);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetMarketInfo(buffer, len + 1, (short) MarketID);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetNameTable(int MarketID) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        int len = hqService.HQGetNameTable(buffer, bufferSize, (short) MarketID);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetNameTable(buffer, len + 1, (short) MarketID);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetMarketStatus(int MarketID) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        int len = hqService.HQGetMarketStatus(buffer, bufferSize, (short) MarketID);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetMarketStatus(buffer, len + 1, (short) MarketID);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetQuotation(int MarketID, String ContractID, String aliasID) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        // Both passes must use identical arguments, because the length from the first call sizes
        // the buffer for the second.
        int len = hqService.HQGetQuotation(buffer, bufferSize, (short) MarketID, ContractID, aliasID);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetQuotation(buffer, len + 1, (short) MarketID, ContractID, aliasID);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetBaseData(int MarketID, String ContractID, int Field, String aliasID) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        // Field selects which base-data item is read and is passed unchanged to both passes.
        int len = hqService.HQGetBaseData(buffer, bufferSize, (short) MarketID, ContractID, Field, aliasID);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetBaseData(buffer, len + 1, (short) MarketID, ContractID, Field, aliasID);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetTrend(int MarketID, String ContractID, String aliasID) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        int len = hqService.HQGetTrend(buffer, bufferSize, (short) MarketID, ContractID, aliasID);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetTrend(buffer, len + 1, (short) MarketID, ContractID, aliasID);
        }

        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetTick(int MarketID, String ContractID, String aliasID) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        int len = hqService.HQGetTick(buffer, bufferSize, (short) MarketID, ContractID, aliasID);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetTick(buffer, len + 1, (short) MarketID, ContractID, aliasID);
        }

        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetHistory(int MarketID, String ContractID, int Period, String aliasID) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        // Period is repeated unchanged on the second pass so the length reported by the first pass
        // still applies.
        int len = hqService.HQGetHistory(buffer, bufferSize, (short) MarketID, ContractID, Period, aliasID);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetHistory(buffer, len + 1, (short) MarketID, ContractID, Period, aliasID);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetContractRank(int rankID, int beginPos, String sortField) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        int len = hqService.HQGetContractRank(buffer, bufferSize, rankID, beginPos, sortField);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetContractRank(buffer, len + 1, rankID, beginPos, sortField);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public String hqGetGeneralData(int kind, String param) {
        if (!checkPermission())
            return "";

        byte[] buffer = new byte[bufferSize];
        int len = hqService.HQGetGeneralData(buffer, bufferSize, kind, param);
        if (len > 0) {
            buffer = new byte[len + 1];
            hqService.HQGetGeneralData(buffer, len + 1, kind, param);
        }
        return PbH5Utils.getValidStr(buffer);
    }

    @Override
    @JavascriptInterface
    public int hqGetPriceRate(String contractID, String market) {
        if (!checkPermission())
            return -1;

        // Reads local data through the singleton, not through hqService. contractID and market are
        // forwarded as the strings received.
        PbLocalDataAccess hqLocalData = PbLocalDataAccess
                .getInstance();
        // A -1 from the permission check cannot be told apart from a -1 that getHQPriceRate itself
        // returns.
        return hqLocalData.getHQPriceRate(contractID, market);
    }

    @Override
    @JavascriptInterface
    public String hqGetDueDate(String contractID, String market) {
        if (!checkPermission())
            return "";

        PbLocalDataAccess hqLocalData = PbLocalDataAccess
                .getInstance();
        return hqLocalData.getHQDueDate(contractID, market);
    }

    @Override
    @JavascriptInterface
    public int hqGetPriceDecimal(String contractID, String market) {
        if (!checkPermission())
            return -1;

        PbLocalDataAccess hqLocalData = PbLocalDataAccess
                .getInstance();
        return hqLocalData.getHQPriceDecimal(contractID, market);
    }

    @Override
    @JavascriptInterface
    public int hqGetGroupFlag(String contractID, String market) {
        if (!checkPermission())
            return -1;

        PbLocalDataAccess hqLocalData = PbLocalDataAccess
                .getInstance();
        return hqLocalData.getHQGroupFlag(contractID, market);
    }

    @Override
    @JavascriptInterface
    public String hqGetZDInfo(String contractID, String market) {
        if (!checkPermission())
            return "";

        PbLocalDataAccess hqLocalData = PbLocalDataAccess
                .getInstance();
        return hqLocalData.getHQZDInfo(contractID, market);
    }

    @Override
    @JavascriptInterface
    public String hqGetNowPrice(String contractID, String market) {
        if (!checkPermission())
            return "";

        PbLocalDataAccess hqLocalData = PbLocalDataAccess
                .getInstance();
        return hqLocalData.getHQNowPrice(contractID, market);
    }

    @Override
    @JavascriptInterface
    public String hqGetLastBasePrice(String contractID, String market) {
        if (!checkPermission())
            return "";

        PbLocalDataAccess hqLocalData = PbLocalDataAccess
                .getInstance();
        return hqLocalData.getHQLastBasePrice(contractID, market);
    }

    @Override
    @JavascriptInterface
    public int hqGetOptionStrikeUnit(String contractID, String market) {
        if (!checkPermission())
            return -1;

        PbLocalDataAccess hqLocalData = PbLocalDataAccess
                .getInstance();
        return hqLocalData.getOptionStrikeUnit(contractID, market);
    }

    /**
     * 获取最近浏览的行情
     */
    @Override
    @JavascriptInterface
    public String getHQDetailRecentBrowe(int count) {
        if (!checkPermission())
            return "";

        PbLocalDataAccess hqLocalDataAccess = PbLocalDataAccess
                .getInstance();
        // count is forwarded unchanged, and getHQDetailRecentBrowsed decides how many entries come
        // back.
        return hqLocalDataAccess.getHQDetailRecentBrowsed(count);
    }

    @Override
    @JavascriptInterface
    public String getHQZLHY(int market) {
        if (!checkPermission())
            return "";

        PbLocalDataAccess hqLocalDataAccess = PbLocalDataAccess
                .getInstance();
        // The int market is passed directly, unlike the string markets taken by the neighbouring
        // methods.
        return hqLocalDataAccess.getHQZLHYWithNum(market);
    }

    @Override
    @JavascriptInterface
    public String getHQInfo(String code, String market) {
        if (!checkPermission())
            return "";

        PbNameTableItem item = new PbNameTableItem();
        PbNameTable table = null;
        // The parsed id is narrowed to short for the name-table lookup but passed as an int to
        // getItemData.
        int marketId = PbSTD.StringToInt(market);

        table = PbHQDataManager.getInstance().getNameTable(
                (short) marketId);
        // A missing table leaves item unfilled; the JSON then carries an empty name instead of the
        // call failing.
        if(table != null) {
            table.getItemData(item,marketId, code);
        }

        JSONObject jsonObject = new JSONObject();
        // The output is always a one-key object such as {"name":"..."}, with "" as the value when
        // no table exists.
        jsonObject.put("name", table != null ? item.ContractName: "");
        return jsonObject.toJSONString();
    }

    @Override
    @JavascriptInterface
    public String hqGetWTInfo(String code, String market, int accountType) {
        if (!checkPermission())
            return "";

        PbNameTableItem item = new PbNameTableItem();
        PbNameTable table = null;
        // market is parsed twice in this method: here with StringToInt and below with
        // Integer.valueOf.
        int marketId = PbSTD.StringToInt(market);

        table = PbHQDataManager.getInstance().getNameTable(
                (short) marketId);

        // If no table exists, item keeps the values a new PbNameTableItem starts with, and those
        // are what the trade-code conversion receives.
        if(table != null) {
            table.getItemData(item,marketId, code);
        }

        // The trade data is chosen by accountType, while the market mapping below is a static call
        // that does not use it.
        PbTradeData tradedata = PbJYDataManager.getInstance()
                .getCurrentTradeData(accountType);
        // Integer.valueOf throws NumberFormatException for a market string that is not a plain
        // integer. The second argument is fixed at -1.
        String saleMarket = PbTradeData.GetTradeMarketFromHQMarket(
                Integer.valueOf(market), -1);
        String saleCode = tradedata.GetTradeCodeFromHQCode(item.ContractID,
                item.ExchContractID, item.MarketID);

        // The result has exactly two keys, WTCode and WTMarket.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("WTCode", saleCode);
        jsonObject.put("WTMarket", saleMarket);
        return jsonObject.toJSONString();
    }

    @Override
    @JavascriptInterface
    public int hqGetHqType(String code, String market, int accountType) {
        if (!checkPermission())
            return -1;

        // The first matching branch wins, so the order settles overlapping cases: a market that is
        // both a futures and a stock market yields 8, never 10. Stock and securities markets both
        // yield 10, and markets matching no test yield 9.
        int getHqType = 0;
        if (MarketTypeUtil.isFuturesMarket(PbSTD.StringToInt(market), accountType) || MarketTypeUtil.isCommodityMarket(PbSTD.StringToInt(market), accountType)) {
            // Each result is parsed from a string literal, so the value equals the literal's
            // digits.
            getHqType = PbSTD.StringToInt("8");
        } else if (MarketTypeUtil.isHKStockMarket(PbSTD.StringToInt(market))) {
            getHqType = PbSTD.StringToInt("6");
        } else if (MarketTypeUtil.isIndexMarket(PbSTD.StringToInt(market))) {
            getHqType = PbSTD.StringToInt("0");
        } else if (MarketTypeUtil.isStockMarket(
                PbSTD.StringToInt(market), accountType)) {
            getHqType = PbSTD.StringToInt("10");
        } else if (MarketTypeUtil.isOptionMarket(PbSTD.StringToInt(market), accountType) || MarketTypeUtil.isWarrantMarket(
                PbSTD.StringToInt(market), accountType)) {
            getHqType = PbSTD.StringToInt("7");
        } else if (MarketTypeUtil.isSecuritiesMarket(PbSTD.StringToInt(market)) || MarketTypeUtil.isSecuritiesAccountMarket(
                PbSTD.StringToInt(market), accountType)) {
            getHqType = PbSTD.StringToInt("10");
        } else {
            getHqType = PbSTD.StringToInt("9");
        }
        return getHqType;
    }


    /**
     * Identifies this module as HQ to the base class.
     */
    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.HQ;
    }
}
