/*
 * Parses quote-server JSON into shared market, code-table and quote stores on one lazily created
 * instance, and routes reads and updates among three stores: hqDataQQ for option markets,
 * hqDataQHQQ for futures-option markets, and hqDataOther for the rest. Setup has an order:
 * parseMarketInfoData fills the group and size data that parseCodeTableData looks up, and
 * parseOptionInfoData uses both to build underlying records. Pushed and batch quotes go through
 * parseHQPushData, which picks a store by market type and may create a record when hqDataOther has
 * nothing to update. Status messages clear one market's store on a new trade date or a mid-session
 * reset. Trend, K-line and tick parsers return new lists, and the deal-list builders turn ticks
 * into display rows using a contract's decimals, volume unit and reference price.
 */
package com.galrero.uimanager.data;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 行情数据处理，所有行情数据从此出入
 */
public class PbHQDataManager {

    /**
     * 无效价格，请避免使用此值作为合法价格。
     */
    public static int HQ_INVALID_PRICE = -9999;

    /**
     * Creates the single shared instance on the first call. The method is synchronized, so two
     * threads making that first call together still get the same object. Every store below lives
     * on this instance, so callers that reach the manager through here all see the same market
     * info, code tables and quote stores.
     */
    public static final synchronized PbHQDataManager getInstance() {
        if (instance == null) {
            instance = new PbHQDataManager();
        }
        return instance;
    }

    /**
     * Set once by getInstance and not reassigned anywhere else in this class.
     */
    private static PbHQDataManager instance;
    // 行情基本信息,市场/品种
    private PbMarketInfo marketInfo = new PbMarketInfo();
    // 代码表
    private HashMap<Short, PbNameTable> nameTables = new HashMap<Short, PbNameTable>();
    // 按类型保存的行情记录
    private HashMap<Integer, PbStockRecord> stockRecords = new HashMap<Integer, PbStockRecord>();
    // 期权行情
    private PbHQDataQiQuan hqDataQQ = new PbHQDataQiQuan();
    /**
     * Receives code-table records and option records for markets that
     * MarketTypeUtil.isFuturesOptionMarket accepts, plus their underlyings, and their pushed
     * quotes. getHQData reads from it when a contract's group flag marks a futures-option group.
     */
    private PbHQDataQiQuan hqDataQHQQ = new PbHQDataQiQuan();
    /**
     * Holds quotes for markets that neither option check accepts, the stock base info added by
     * parseStockInfoData, and the records that parseHQPushData builds when updateHQData returns
     * false.
     */
    private PbHQDataOther hqDataOther = new PbHQDataOther();

    /**
     * MarketInfo
     *
     * @return MarketInfo
     */
    public PbMarketInfo getMarketInfo() {
        return marketInfo;
    }

    /**
     * HQDataQiQuan
     *
     * @return HQDataQiQuan
     */
    public PbHQDataQiQuan getHQData_QQ() {
        return hqDataQQ;
    }

    /**
     * HQDataQiQuan
     *
     * @return HQDataQiQuan
     */
    public PbHQDataQiQuan getHQData_QHQQ() {
        return hqDataQHQQ;
    }

    /**
     * HQDataOther
     *
     * @return HQDataOther
     */
    public PbHQDataOther getHQData_Other() {
        return hqDataOther;
    }

    /**
     * 根据市场ID,合约代码读取行情.
     *
     * @param dst
     *            行情输出数据
     * @param marketId
     *            市场ID
     * @param code
     *            合约代码
     * @param walkAllHQData
     *            忽略行情更新标识
     * @return 成功与否
     */
    public boolean getHQData(PbStockRecord dst, short marketId, String code, boolean walkAllHQData) {
        boolean result = false;

        // Returns false without touching dst when the market has no code table. The item is filled
        // from the table only so that its GroupFlag can choose the store, and the chosen store's
        // getData fills dst and gives the result. walkAllHQData is passed through unchanged.
        PbNameTable table = getNameTable(marketId);
        if ((table != null)) {
            PbNameTableItem item = new PbNameTableItem();
            table.getItemData(item, marketId, code);
            if (item != null) {
                // The group check runs first, so a contract in a futures-option group is read from
                // hqDataQHQQ even when its market would also pass isOption. Only contracts that
                // fail both checks fall through to hqDataOther.
                if (MarketTypeUtil.isFuturesOptionGroup(marketId, item.GroupFlag)) {
                    // 按期权数据方式读取行情
                    result = getInstance().getHQData_QHQQ().getData(dst, marketId, code, walkAllHQData);
                } else if (MarketTypeUtil.isOption(marketId)) {
                    result = getInstance().getHQData_QQ().getData(dst, marketId, code, walkAllHQData);
                } else {
                    result = getInstance().getHQData_Other().getData(dst, marketId, code, walkAllHQData);
                }

            }
        }


        return result;
    }


    /**
     * 代码表存储
     *
     * @return 代码表
     */
    public HashMap<Short, PbNameTable> getNameTableMaps() {
        return nameTables;
    }

    /**
     * Returns null both when the map has no table for the market and when the map itself is null.
     * getHQData and getNameTableItems take null to mean there is no table and skip the lookup.
     */
    public PbNameTable getNameTable(short marketId) {
        if (nameTables != null) {
            return nameTables.get(marketId);
        }

        return null;
    }

    public boolean isNameTableExist(short marketId) {
        return (nameTables != null) && (nameTables.containsKey(marketId));
    }

    public boolean isMarketInfoExist(int marketId) {
        if (marketInfo != null) {

            // Scans the market list in order and stops at the first entry whose MarketId equals
            // the argument. The result is false when marketInfo has no entries or no entry
            // matches.
            int iSize = marketInfo.getNum();
            for (int i = 0; i < iSize; i++) {
                PbMarketBasicInfo item = marketInfo.getItem(i);
                if (item != null && marketId == item.MarketId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取市场开闭市状态信息
     *
     * @param obj
     *            服务器返回数据
     * @return 是否有市场的行情数据被清空
     */
    public boolean parseMarketStatusData(JSONObject obj) {
        boolean result = false;
        PbLog.i("PbHQDataManager", "Start parseMarketStatusData");

        if (obj == null) {
            PbLog.e("PbHQDataManager",
                    "Start parseMarketStatusData no data recieved");

        } else {
            // The response either carries a Data array of per-market status objects or is itself a
            // single status object. When Data is absent, the whole object goes to
            // updateMarketStatus. The result is true if at least one market's quote store was
            // cleared.
            JSONArray marketArray = (JSONArray) obj.get("Data");
            if (marketArray != null) {
                int iSize = marketArray.size();
                for (int i = 0; i < iSize; i++) {
                    JSONObject statusObj = (JSONObject) marketArray.get(i);
                    // Every entry is processed even after one returns true, so all markets in the
                    // array get their status updated.
                    if (updateMarketStatus(statusObj)) {
                        result = true;
                    }
                }
            } else {
                if (updateMarketStatus(obj)) {
                    result = true;
                }
            }
        }

        return result;
    }

    private boolean updateMarketStatus(JSONObject obj) {

        if (obj == null) {
            return false;
        }
        // Field 11 is read as the market ID, and a value that parses to zero or less returns false
        // before any state changes. Field 20 is kept as the trade date string and field 80 as the
        // status number.
        int nMarketId = PbSTD.StringToInt(obj.getAsString("11"));
        if (nMarketId <= 0) {
            return false;
        }
        String sTradeDate = obj.getAsString("20");
        int nStatus = PbSTD.StringToInt(obj.getAsString("80"));
        boolean resetCompoData = false;

        // Only markets already registered by parseMarketInfoData can change here. A status for an
        // unknown market is ignored and returns false.
        PbMarketBasicInfo marketBasicInfo = marketInfo
                .getItemByMarket(nMarketId);
        if (marketBasicInfo != null) {
            String oldTradeDate = marketBasicInfo.TradeDate;
            int oldStatus = marketBasicInfo.TradeStatus;
            // Nothing happens unless both the stored date and the incoming date are non-null. An
            // empty stored date means this is the first status for the market: the date and status
            // are stored and nothing is cleared. A different date, compared without regard to
            // case, means a new trading day. The same date keeps the data unless the status
            // pattern below is seen.
            if (oldTradeDate != null && sTradeDate != null) {
                if (oldTradeDate.isEmpty()) {
                    // 首次获得市场状态
                    this.marketInfo.updateMarketTradeStatus(
                            nMarketId, sTradeDate,
                            nStatus);
                } else if (!oldTradeDate.equalsIgnoreCase(sTradeDate)) {
                    this.marketInfo.updateMarketTradeStatus(
                            nMarketId, sTradeDate,
                            nStatus);
                    // On a new trade date the market's entries are cleared from exactly one store,
                    // picked in this order: isOptionMarket selects hqDataQQ, then
                    // isFuturesOptionMarket selects hqDataQHQQ, and any other market selects
                    // hqDataOther. The method then returns true.
                    resetCompoData = true;
                    // 换日，清空行情数据
                    if (MarketTypeUtil.isOptionMarket(nMarketId)) // 期权
                    {
                        hqDataQQ
                                .clearwithMarket(nMarketId);
                    } else if (MarketTypeUtil.isFuturesOptionMarket(nMarketId)) // 期权合约
                    {
                        hqDataQHQQ
                                .clearwithMarket(nMarketId);
                    } else {
                        hqDataOther
                                .clearwithMarket(nMarketId);
                    }
                } else {
                    // On the same trade date, a move from status 1 to any of 2, 3, 4 or 5 clears
                    // the market's store and returns true. For example, old 1 and new 3 clears.
                    // Old 1 and new 6, or old 2 and new 3, clear nothing.
                    if (oldStatus == 1 && (nStatus > 1 && nStatus < 6)) {
                        // 盘中初始化, 清空行情数据
                        resetCompoData = true;

                        if (MarketTypeUtil.isOptionMarket(nMarketId)) // 期权
                        {
                            hqDataQQ
                                    .clearwithMarket(nMarketId);
                        } else if (MarketTypeUtil.isFuturesOptionMarket(nMarketId)) {
                            hqDataQHQQ
                                    .clearwithMarket(nMarketId);
                        } else {
                            hqDataOther
                                    .clearwithMarket(nMarketId);
                        }
                    }
                    // The stored status is rewritten only when it changed, so repeated identical
                    // statuses leave marketInfo alone. The date passed here equals the stored one.
                    if (oldStatus != nStatus) {
                        this.marketInfo.updateMarketTradeStatus(
                                nMarketId, sTradeDate,
                                nStatus);
                    }
                }
            }
        }

        return resetCompoData;
    }


    /**
     * 根据市场序号获取市场分组信息
     *
     * @param obj
     *            服务器返回数据
     * @param index
     *            市场索引
     * @return 解析完毕与否
     */
    public boolean parseMarketInfoData(JSONObject obj, int index) {
        boolean result = false;
        PbLog.i("PbHQDataManager", "******Start parseMarketInfoData*******%d"
                + index);

        if (obj == null) {
            result = false;
        } else {
            PbMarketBasicInfo pMarketInfo = new PbMarketBasicInfo();

            // Numeric fields are parsed with PbSTD.StringToInt and narrowed by casts to short or
            // byte. Name and Code are set only when their keys are present; otherwise they keep
            // the defaults of PbMarketBasicInfo.
            pMarketInfo.MarketId = (short) (PbSTD.StringToInt(obj.getAsString("ID")));
            pMarketInfo.MarketAttr = (byte) (PbSTD
                    .StringToInt(obj.getAsString("Attr")));
            if (obj.get("Name") != null) {
                pMarketInfo.Name = obj.getAsString("Name");
            }
            if (obj.get("Code") != null) {
                pMarketInfo.Code = obj.getAsString("Code");
            }
            pMarketInfo.TimeZone = (short) (PbSTD
                    .StringToInt(obj.getAsString("TimeZone")));
            pMarketInfo.MaxNumber = (short) (PbSTD
                    .StringToInt(obj.getAsString("MaxNumber")));
            pMarketInfo.StartTime = (short) (PbSTD
                    .StringToInt(obj.getAsString("Start")));
            pMarketInfo.EndTime = (short) (PbSTD.StringToInt(obj.getAsString("End")));

            // 解析分组信息
            JSONArray groupArray = (JSONArray) obj.get("Group");
            // Each Group entry becomes one PbMarketGroupInfo attached to this market in response
            // order. parseCodeTableData and parseOptionInfoData later find a contract's group
            // through searchMarketGroupInfo using the contract's group offset.
            if (groupArray != null) {
                int iSize = groupArray.size();
                for (int i = 0; i < iSize; i++) {
                    JSONObject groupObj = (JSONObject) groupArray.get(i);
                    PbMarketBasicInfo.PbMarketGroupInfo pMarketGroupInfo = new PbMarketBasicInfo.PbMarketGroupInfo();
                    if (groupObj.get("Code") != null) {
                        pMarketGroupInfo.Code = groupObj.getAsString("Code");
                    }
                    if (groupObj.get("Name") != null) {
                        pMarketGroupInfo.Name = groupObj.getAsString("Name");
                    }
                    pMarketGroupInfo.Flag = (short) (PbSTD
                            .StringToInt(groupObj.getAsString("Flag")));
                    pMarketGroupInfo.FlagAskBid = (byte) (PbSTD
                            .StringToInt(groupObj.getAsString("FlagAskBid")));

                    JSONArray tradeArray = (JSONArray) groupObj
                            .get("TradeTime");
                    // Starts at 0, so a group without a TradeTime array reports no trading
                    // sessions.
                    pMarketGroupInfo.TradeFields = 0;
                    if (tradeArray != null) {
                        // The session count is capped by the smaller of the Start and End
                        // capacities, so surplus TradeTime entries are dropped instead of
                        // overflowing the arrays. For example, five sessions against arrays of
                        // length 4 keep the first four and set TradeFields to 4. A null session
                        // object leaves its slots at their defaults but still counts toward
                        // TradeFields.
                        int iTradeSize = Math.min(tradeArray.size(),
                                Math.min(pMarketGroupInfo.Start.length, pMarketGroupInfo.End.length));
                        pMarketGroupInfo.TradeFields = (byte) iTradeSize;
                        for (int j = 0; j < iTradeSize; j++) {
                            JSONObject tradeObj = (JSONObject) tradeArray.get(j);
                            if (tradeObj != null) {
                                pMarketGroupInfo.Start[j] = (short) PbSTD
                                        .StringToInt(tradeObj.getAsString("Start"));
                                pMarketGroupInfo.End[j] = (short) PbSTD
                                        .StringToInt(tradeObj.getAsString("End"));
                            }
                        }
                    }
                    pMarketInfo.addGroup(pMarketGroupInfo);
                }
            }

            // The result is true for any non-null object. The index argument appears only in the
            // log text.
            this.marketInfo.addItem(pMarketInfo);

            result = true;
            PbLog.i("PbHQDataManager", "******End parseMarketInfoData*******%d"
                    + index);
        }

        return result;
    }



    /**
     * 获取代码表数据
     *
     * @param obj
     *            服务器返回数据
     * @param marketId
     *            市场id
     * @return 解析完毕与否
     */
    public boolean parseCodeTableData(JSONObject obj, int marketId) {
        PbLog.i("PbHQDataManager", "Start parseCodeTableData"
                + marketId);


        // A null response returns false and leaves nameTables unchanged.
        if (obj == null) {
            PbLog.e("PbHQDataManager", "Start parseCodeTableData no data recieved");
            return false;

        }


        if (nameTables != null && nameTables.containsKey(marketId)) {
            return true;
        }
        // A new table is built on each call and put into nameTables at the end, so it replaces any
        // earlier table stored under the same market ID.
        PbNameTable pNameTable = new PbNameTable();

        // The table's market ID comes from field 11 of the response, while the option-market
        // checks below use the marketId argument. The two are expected to name the same market.
        pNameTable.MarketID = (short) (PbSTD.StringToInt(obj.getAsString("11")));
        PbMarketBasicInfo marketBasicInfo = marketInfo
                .getItemByMarket(pNameTable.MarketID);
        if (marketBasicInfo != null) {
            pNameTable.MaxNumber = marketBasicInfo.MaxNumber;
        }
        // MaxNumber is taken from the market info parsed earlier. When the market is unknown or
        // reports 0, the table gets 10000. A call made before parseMarketInfoData therefore still
        // works, but with this fallback size and with no group code or flag on the items.
        if (pNameTable.MaxNumber == 0) {
            // 未取得最大个数时使用默认值10000
            pNameTable.MaxNumber = 10000;
        }
        pNameTable.UpdateDate = PbSTD.StringToInt(obj.getAsString("21"));
        pNameTable.UpdateTime = PbSTD.StringToInt(obj.getAsString("22"));
        pNameTable.NameTableCRC = PbSTD.StringToInt(obj.getAsString("100"));
        pNameTable.NameTableUpdate = (byte) (PbSTD.StringToInt(obj.getAsString("101")));


        JSONArray subArray = (JSONArray) obj.get("TableSize");
        if (subArray != null) {
            int iSize = subArray.size();
            for (int i = 0; i < iSize; i++) {
                JSONObject obj1 = (JSONObject) subArray.get(i);

                PbNameTableItem pNameTableItem = new PbNameTableItem();
                pNameTableItem.MarketID = pNameTable.MarketID;
                // Fields 10, 2 and 3 set the contract ID, exchange contract ID and name only when
                // present; absent keys leave the item's defaults in place. The numeric fields that
                // follow are parsed unconditionally.
                if (obj1.getAsString("10") != null) {
                    pNameTableItem.ContractID = obj1.getAsString("10");
                }
                if (obj1.get("2") != null) {
                    pNameTableItem.ExchContractID = obj1.getAsString("2");
                }
                if (obj1.get("3") != null) {
                    pNameTableItem.ContractName = obj1.getAsString("3");
                }
                pNameTableItem.GroupOffset = (short) PbSTD
                        .StringToInt(obj1.getAsString("17"));
                pNameTableItem.PriceDecimal = (short) PbSTD
                        .StringToInt(obj1.getAsString("14"));
                pNameTableItem.VolUnit = (short) PbSTD
                        .StringToInt(obj1.getAsString("15"));
                pNameTableItem.PriceRate = PbSTD
                        .StringToInt(obj1.getAsString("16"));
                pNameTableItem.ContractCRC = (short) PbSTD
                        .StringToInt(obj1.getAsString("18"));
                pNameTableItem.ContractUpdate = (short) PbSTD
                        .StringToInt(obj1.getAsString("102"));
                pNameTableItem.Multiplier = PbSTD
                        .StringToInt(obj1.getAsString("19"));

                // The group is looked up by the market and the item's group offset (field 17). A
                // miss leaves GroupCode and GroupFlag at their defaults, and GroupFlag is what
                // getHQData later uses to choose the store for the contract.
                PbMarketBasicInfo.PbMarketGroupInfo pMarketGroupInfo = marketInfo
                        .searchMarketGroupInfo(pNameTableItem.MarketID, null,
                                pNameTableItem.GroupOffset);

                if (pMarketGroupInfo != null) {
                    pNameTableItem.GroupCode = pMarketGroupInfo.Code;
                    pNameTableItem.GroupFlag = pMarketGroupInfo.Flag;
                }

                // addGroup is called once for every item with that item's group code, so the
                // table's group list depends on how PbNameTable.addGroup treats repeats.
                pNameTable.add(pNameTableItem);
                pNameTable.addGroup(pNameTableItem.GroupCode);

                // Only option and futures-option markets get a quote record per contract at load
                // time, pre-filled with the code-table fields. Records for other markets are
                // created by parseHQPushData when hqDataOther.updateHQData returns false.
                if (MarketTypeUtil.isOptionMarket(marketId)
                        || MarketTypeUtil.isFuturesOptionMarket(marketId)) {// 仅期权市场需要
                    PbStockRecord pStockRecord = new PbStockRecord();
                    pStockRecord.ContractID = pNameTableItem.ContractID;
                    pStockRecord.MarketID = pNameTableItem.MarketID;
                    pStockRecord.ContractName = pNameTableItem.ContractName;
                    pStockRecord.GroupOffset = pNameTableItem.GroupOffset;
                    pStockRecord.GroupCode = pNameTableItem.GroupCode;
                    pStockRecord.GroupFlag = pNameTableItem.GroupFlag;
                    pStockRecord.Multiplier = pNameTableItem.Multiplier;
                    pStockRecord.PriceDecimal = pNameTableItem.PriceDecimal;
                    pStockRecord.PriceRate = pNameTableItem.PriceRate;
                    pStockRecord.VolUnit = pNameTableItem.VolUnit;
                    pStockRecord.ExchContractID = pNameTableItem.ExchContractID;

                    if (marketBasicInfo != null) {
                        pStockRecord.MarketCode = marketBasicInfo.Code;
                    }

                    if (pMarketGroupInfo != null) {
                        pStockRecord.TradeFields = pMarketGroupInfo.TradeFields;
                        // Four trading-session slots are copied from the group, and GroupFlag is
                        // overwritten with the group's flag. The record goes to hqDataQHQQ for a
                        // futures-option market and to hqDataQQ otherwise, in both cases with the
                        // second argument true.
                        PbSTD.memcpy(pStockRecord.Start, pMarketGroupInfo.Start, 4);
                        PbSTD.memcpy(pStockRecord.End, pMarketGroupInfo.End, 4);
                        pStockRecord.GroupFlag = pMarketGroupInfo.Flag;
                    }
                    if (MarketTypeUtil.isFuturesOptionMarket(marketId)) {
                        // 期权合约市场
                        hqDataQHQQ.updateData(pStockRecord, true);
                    } else {
                        // 一般期权市场
                        hqDataQQ.updateData(pStockRecord, true);
                    }
                }

            }
        }

        // The map is written even when TableSize is absent, which leaves an empty table registered
        // for the market.
        nameTables.put(pNameTable.MarketID, pNameTable);

        PbLog.i("PbHQDataManager", "End parseCodeTableData"
                + marketId);

        return true;
    }

    /**
     * 获取全局参数相关（无风险利率)
     *
     * @param obj
     *            服务器返回数据
     * @return 解析完毕与否
     */
    public boolean parseGlobalParamInfoData(JSONObject obj) {
        // Each Data element overwrites the rate, so the last element wins. Field 1 is a
        // percentage: a value of 3.5 becomes 0.035 in QuoteFormatter.riskFreeRate, which is a
        // static shared with the formatter. The result is always true.
        JSONArray dataArray = (JSONArray) obj.get("Data");
        if (dataArray != null) {
            int iSubSize = dataArray.size();
            for (int i = 0; i < iSubSize; i++) {
                JSONObject obj1 = (JSONObject) dataArray.get(i);
                QuoteFormatter.riskFreeRate = Float.valueOf(obj1.getAsString("1")) / 100;
            }
        }
        return true;
    }

    /**
     * 获取股票相关信息
     *
     * @param obj
     *            服务器返回数据
     * @return 解析完毕与否
     */
    public boolean parseStockInfoData(JSONObject obj) {
        boolean result = false;
        PbLog.e("PbHQDataManager", "Start parseStockInfoData");
        if (obj == null) {
            PbLog.e("PbHQDataManager",
                    "Start parseStockInfoData no data received");
        } else {
            // nSize stays 0 when Data is absent, so the end log reports zero records and the
            // result is still true.
            int nSize = 0;
            JSONArray dataArray = (JSONArray) obj.get("Data");
            if (dataArray != null) {
                nSize = dataArray.size();
                for (int i = 0; i < nSize; i++) {
                    JSONObject obj1 = (JSONObject) dataArray.get(i);
                    PbStockBaseInfoRecord data = new PbStockBaseInfoRecord();
                    data.ContractID = obj1.getAsString("10");
                    data.MarketID = (short) PbSTD
                            .StringToInt(obj1.getAsString("11"));
                    data.StopFlag = (byte) PbSTD
                            .StringToInt(obj1.getAsString("1002"));
                    data.Avg5Volume = PbSTD.StringToDouble(obj1
                            .getAsString("1003"));
                    data.TotalCapital = PbSTD.StringToDouble(obj1
                            .getAsString("1010"));
                    data.FlowCapital = PbSTD.StringToDouble(obj1
                            .getAsString("1011"));
                    data.AvgNetAssets = PbSTD.StringToDouble(obj1
                            .getAsString("1012"));
                    data.LastAvgProfit = PbSTD.StringToDouble(obj1
                            .getAsString("1013"));
                    data.ForecastAvgProfit = PbSTD
                            .StringToDouble(obj1.getAsString("1014"));
                    data.NetProfit = PbSTD.StringToDouble(obj1.getAsString("1015"));
                    data.TotalAssets = PbSTD.StringToDouble(obj1
                            .getAsString("1016"));
                    data.TotalDebt = PbSTD.StringToDouble(obj1
                            .getAsString("1017"));

                    // Base info is keyed by market ID and contract ID. A pair already added,
                    // whether in this response or an earlier one, is skipped, so the first values
                    // received are the ones kept.
                    if (!hqDataOther.isStockBaseInfoAdded(data.MarketID,
                            data.ContractID)) {
                        hqDataOther.addStockBaseInfo(data);
                    }
                }
            }
            PbLog.e("PbHQDataManager",
                    "End parseStockInfoData,nRecordCount=" + nSize);
            result = true;
        }

        return result;
    }

    /**
     * 获取期权相关基本信息（对应市场为期权市场)
     *
     * @param obj
     *            服务器返回数据
     * @return 解析完毕与否
     */
    public boolean parseOptionInfoData(JSONObject obj) {
        boolean result = false;

        PbLog.e("PbHQDataManager", "Start parseOptionInfoData");

        if (obj == null) {
            PbLog.e("PbHQDataManager", "Start parseOptionInfoData no data recieved");
        } else {
            int nCount = 0;

            JSONArray dataArray = (JSONArray) obj.get("Data");
            if (dataArray != null) {
                int nSize = dataArray.size();
                for (int i = 0; i < nSize; i++) {
                    JSONObject obj1 = (JSONObject) dataArray.get(i);

                    PbOptionRecord pOptionRecord = new PbOptionRecord();
                    // Field 10 gives the option code and field 11 its market. Prices and Greeks
                    // are converted with StringToValue, dates and flags with StringToInt.
                    pOptionRecord.ContractID = obj1.getAsString("10");
                    pOptionRecord.MarketID = (short) PbSTD
                            .StringToInt(obj1.getAsString("11"));
                    if (obj1.get("3001") != null) {
                        pOptionRecord.TargetSymbol = obj1.getAsString("3001");
                    }
                    // TargetSymbol is split on '.' into the underlying's code (part 1) and its
                    // market code (part 2). When the market part is empty, the underlying is taken
                    // to sit in the option's own market. Otherwise marketInfo.getMarketId turns
                    // the market code into an ID, so market info must already be loaded.
                    pOptionRecord.StockCode = PbSTD.GetValue(
                            pOptionRecord.TargetSymbol, 1, '.'); // 标的证券代码
                    pOptionRecord.StockMarketCode = PbSTD.GetValue(
                            pOptionRecord.TargetSymbol, 2, '.'); // 标的证券市场
                    if (pOptionRecord.StockMarketCode.length() > 0) {
                        pOptionRecord.StockMarket = marketInfo
                                .getMarketId(pOptionRecord.StockMarketCode);
                    } else {
                        pOptionRecord.StockMarket = pOptionRecord.MarketID;
                    }

                    pOptionRecord.OptionAttr = (byte) PbSTD
                            .StringToInt(obj1.getAsString("3002"));
                    pOptionRecord.OptionType = (byte) PbSTD
                            .StringToInt(obj1.getAsString("3003"));
                    pOptionRecord.StrikePrice = PbSTD.StringToValue(obj1
                            .getAsString("3004"));
                    pOptionRecord.StrikeDate = PbSTD
                            .StringToInt(obj1.getAsString("3005"));
                    // Integer division drops the last two digits. For example, 987654 becomes
                    // 9876.
                    pOptionRecord.StrikeDateNoDay = pOptionRecord.StrikeDate / 100;
                    pOptionRecord.StrikeUnit = PbSTD
                            .StringToInt(obj1.getAsString("3006"));
                    pOptionRecord.OptionCP = (byte) PbSTD
                            .StringToInt(obj1.getAsString("3007"));
                    pOptionRecord.OptionAdjust = (byte) PbSTD
                            .StringToInt(obj1.getAsString("3014"));
                    pOptionRecord.OptionLife = (byte) PbSTD
                            .StringToInt(obj1.getAsString("3015"));
                    pOptionRecord.OpenLimit = (byte) PbSTD
                            .StringToInt(obj1.getAsString("3016"));
                    pOptionRecord.HisVolatility = PbSTD.StringToValue(obj1
                            .getAsString("6"));
                    pOptionRecord.ImpliedVolatility = PbSTD
                            .StringToValue(obj1.getAsString("3008"));
                    pOptionRecord.Delta = PbSTD.StringToValue(obj1.getAsString("3009"));
                    pOptionRecord.Gamma = PbSTD.StringToValue(obj1.getAsString("3010"));
                    pOptionRecord.Rho = PbSTD.StringToValue(obj1.getAsString("3011"));
                    pOptionRecord.Theta = PbSTD.StringToValue(obj1.getAsString("3012"));
                    pOptionRecord.Vega = PbSTD.StringToValue(obj1.getAsString("3013"));
                    pOptionRecord.AllowTactics = (short) PbSTD
                            .StringToInt(obj1.getAsString("3017"));
                    pOptionRecord.AutoSplitDate = PbSTD
                            .StringToInt(obj1.getAsString("3018"));

                    PbLog.i("PbHQDataManager", "OptionData[" + nCount
                            + "] marketId=" + pOptionRecord.MarketID + " Code="
                            + pOptionRecord.ContractID + " TargetSymbol="
                            + pOptionRecord.TargetSymbol);

                    nCount++;
                    // The option record goes to the futures-option store or the general option
                    // store according to its own market. A false return is only logged, and
                    // parsing continues with the underlying step.
                    if (MarketTypeUtil.isFuturesOptionMarket(pOptionRecord.MarketID)) {
                        if (!hqDataQHQQ.updateOptionData(pOptionRecord)) {
                            PbLog.e("PbHQDataManager",
                                            "ERROR: PbDataHQ QQ updateOptionData failed");
                        }
                    } else {
                        if (!hqDataQQ.updateOptionData(pOptionRecord)) {
                            PbLog.e("PbHQDataManager",
                                            "ERROR: PbDataHQ QQ updateOptionData failed");
                        }
                    }


                    // 添加对应标的信息
                    if (!MarketTypeUtil.isFuturesOptionMarket(pOptionRecord.MarketID)
                            && !hqDataQQ.isBiaoDiAdded(
                            pOptionRecord.StockMarket,
                            pOptionRecord.StockCode)) {
                        /*
                         * 一般期权市场
                         */
                        PbStockRecord record = new PbStockRecord();
                        // In a general option market, an underlying that hqDataQQ does not yet
                        // report as added gets one PbStockRecord. Its static fields come from the
                        // underlying market's code table, matched by ContractID without regard to
                        // case. With no table or no match, the record keeps only the code and
                        // market set here.
                        record.ContractID = pOptionRecord.StockCode;
                        record.MarketID = pOptionRecord.StockMarket;
                        PbNameTable table = nameTables
                                .get(pOptionRecord.StockMarket);
                        if (table != null) {
                            // table.getNum is evaluated on every pass, and the first matching item
                            // ends the scan.
                            for (int j = 0; j < table.getNum(pOptionRecord.StockMarket); j++) {
                                PbNameTableItem tableItem = table
                                        .getItemData(j);
                                if ((tableItem != null)
                                        && (tableItem.MarketID == pOptionRecord.StockMarket)
                                        && (pOptionRecord.StockCode
                                        .equalsIgnoreCase(tableItem.ContractID))) {
                                    record.PriceDecimal = tableItem.PriceDecimal;
                                    record.PriceRate = tableItem.PriceRate;
                                    record.VolUnit = tableItem.VolUnit;
                                    record.Multiplier = tableItem.Multiplier;
                                    record.ContractName = tableItem.ContractName;
                                    record.ContractID = tableItem.ContractID;
                                    record.MarketID = tableItem.MarketID;
                                    record.GroupCode = tableItem.GroupCode;
                                    record.ExchContractID = tableItem.ExchContractID;
                                    record.GroupOffset = tableItem.GroupOffset;
                                    record.GroupFlag = tableItem.GroupFlag;
                                    break;
                                }
                            }
                        }
                        // Group and market-code lookups use the record's market and group offset.
                        // The offset stays at its default when no code-table item matched. A group
                        // miss is logged, but the record is still added.
                        PbMarketBasicInfo.PbMarketGroupInfo groupInfo = marketInfo
                                .searchMarketGroupInfo(record.MarketID, null,
                                        record.GroupOffset);

                        PbMarketBasicInfo marketBasicInfo = marketInfo
                                .getItemByMarket(record.MarketID);
                        if (marketBasicInfo != null) {
                            record.MarketCode = marketBasicInfo.Code;
                        }

                        if (groupInfo != null) {
                            record.TradeFields = groupInfo.TradeFields;
                            PbSTD.memcpy(record.Start, groupInfo.Start, 4);
                            PbSTD.memcpy(record.End, groupInfo.End, 4);
                            record.GroupFlag = groupInfo.Flag;

                        } else {
                            PbLog.e("PbHQDataManager",
                                            "ERROR: MarketInfo.search failed,marketId="
                                                    + record.MarketID
                                                    + ",code=" + record.ContractID);
                        }
                        hqDataQQ.addBiaoDi(record);
                    } else if (MarketTypeUtil.isFuturesOptionMarket(pOptionRecord.MarketID)
                            && !hqDataQHQQ.isBiaoDiAdded(
                            pOptionRecord.StockMarket,
                            pOptionRecord.StockCode)) {
                        /*
                         * 期权合约市场
                         */
                        PbStockRecord record = new PbStockRecord();
                        // In a futures-option market, when PbGlobalData has code-mapping rules for
                        // the underlying's market, matching goes through
                        // MarketTypeUtil.isCodeMatched. Without rules, the codes are compared
                        // without regard to case. Both ways try the table's ContractID and then
                        // its ExchContractID.
                        record.ContractID = pOptionRecord.StockCode;
                        record.MarketID = pOptionRecord.StockMarket;
                        ArrayList<String> ruleList = PbGlobalData.getInstance()
                                .getMarketCodeMapRules(record.MarketID);
                        boolean hasConfig = false;
                        if (ruleList != null && !ruleList.isEmpty()) {
                            hasConfig = true;
                        }

                        PbNameTable table = nameTables.get(record.MarketID);
                        if (table != null) {
                            for (int j = 0; j < table.getNum(record.MarketID); j++) {
                                PbNameTableItem tableItem = table
                                        .getItemData(j);
                                if (hasConfig) {
                                    if ((tableItem != null)
                                            && (tableItem.MarketID == record.MarketID)
                                            && ((MarketTypeUtil.isCodeMatched(
                                            tableItem.ContractID,
                                            pOptionRecord.StockCode, ruleList)) || (MarketTypeUtil
                                            .isCodeMatched(tableItem.ExchContractID,
                                                    pOptionRecord.StockCode, ruleList)))) {
                                        record.PriceDecimal = tableItem.PriceDecimal;
                                        record.PriceRate = tableItem.PriceRate;
                                        record.VolUnit = tableItem.VolUnit;
                                        record.Multiplier = tableItem.Multiplier;
                                        record.ContractName = tableItem.ContractName;
                                        record.ContractID = tableItem.ContractID;
                                        record.MarketID = tableItem.MarketID;
                                        record.GroupCode = tableItem.GroupCode;
                                        record.ExchContractID = tableItem.ExchContractID;
                                        record.GroupOffset = tableItem.GroupOffset;
                                        record.GroupFlag = tableItem.GroupFlag;
                                        // On a match, the option's StockCode is rewritten to the
                                        // table's ContractID and the option is stored again in
                                        // hqDataQHQQ, so the option carries the code the
                                        // underlying record is stored under. The isBiaoDiAdded
                                        // check above ran with the code from the target symbol,
                                        // before this rewrite.
                                        pOptionRecord.StockCode = tableItem.ContractID;
                                        // qiquan：更新期权其对应标的股代码
                                        hqDataQHQQ.updateOptionData(pOptionRecord);
                                        break;
                                    }
                                } else {
                                    if ((tableItem != null)
                                            && (tableItem.MarketID == record.MarketID)
                                            && ((pOptionRecord.StockCode
                                            .equalsIgnoreCase(tableItem.ContractID)) || (pOptionRecord.StockCode
                                            .equalsIgnoreCase(tableItem.ExchContractID)))) {
                                        record.PriceDecimal = tableItem.PriceDecimal;
                                        record.PriceRate = tableItem.PriceRate;
                                        record.VolUnit = tableItem.VolUnit;
                                        record.Multiplier = tableItem.Multiplier;
                                        record.ContractName = tableItem.ContractName;
                                        record.ContractID = tableItem.ContractID;
                                        record.MarketID = tableItem.MarketID;
                                        record.GroupCode = tableItem.GroupCode;
                                        record.ExchContractID = tableItem.ExchContractID;
                                        record.GroupOffset = tableItem.GroupOffset;
                                        record.GroupFlag = tableItem.GroupFlag;
                                        pOptionRecord.StockCode = tableItem.ContractID;
                                        // qiquan：更新期权其对应标的股代码
                                        hqDataQHQQ.updateOptionData(pOptionRecord);
                                        break;
                                    }
                                }
                            }
                        }
                        // This works like the general-market branch: the group and market code
                        // come from the record's final market and offset, and the underlying is
                        // added to hqDataQHQQ whether or not a table item or group matched.
                        PbMarketBasicInfo.PbMarketGroupInfo groupInfo = marketInfo
                                .searchMarketGroupInfo(record.MarketID, null,
                                        record.GroupOffset);

                        PbMarketBasicInfo marketBasicInfo = marketInfo
                                .getItemByMarket(record.MarketID);
                        if (marketBasicInfo != null) {
                            record.MarketCode = marketBasicInfo.Code;
                        }

                        if (groupInfo != null) {
                            record.TradeFields = groupInfo.TradeFields;
                            PbSTD.memcpy(record.Start, groupInfo.Start, 4);
                            PbSTD.memcpy(record.End, groupInfo.End, 4);
                            record.GroupFlag = groupInfo.Flag;

                        } else {
                            if (record.HQRecord != null) {
                                PbLog.e("PbHQDataManager",
                                                "ERROR: MarketInfo.search failed,marketId="
                                                        + record.HQRecord.MarketID
                                                        + ",code="
                                                        + record.HQRecord.ContractID);
                            } else {
                                // When no group is found and the record has no HQRecord, which is
                                // the case for a newly built record, the error is logged and the
                                // underlying is still added.
                                PbLog.e("PbHQDataManager",
                                                "ERROR: MarketInfo.search failed,marketId="
                                                        + record.MarketID
                                                        + ",code=" + record.ContractID);
                            }
                        }
                        hqDataQHQQ.addBiaoDi(record);
                    }
                }
            }
            PbLog.e("PbHQDataManager", "End parseOptionInfoData,nRecordCount=" + nCount);
            result = true;
        }


        return result;
    }

    /**
     * 将推送回来的行情序列化为PbStockRecord
     *
     * @param obj
     *            服务器返回数据
     * @return 行情数据
     */
    public PbStockRecord parseHQPushDataWithJSON(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // Builds a standalone record from one push object without storing it. parseHQPushData
        // repeats the same field mapping and then routes the result into a store, so any change to
        // the mapping has to be made in both places.
        PbStockRecord outData = new PbStockRecord();
        outData.HQRecord = new PbHQRecord();
        // 缺失字段默认为无效价格
        outData.HQRecord.nLastClose = HQ_INVALID_PRICE;
        outData.HQRecord.nLastClear = HQ_INVALID_PRICE;
        outData.HQRecord.nOpenPrice = HQ_INVALID_PRICE;
        outData.HQRecord.nHighPrice = HQ_INVALID_PRICE;
        outData.HQRecord.nLowPrice = HQ_INVALID_PRICE;
        outData.HQRecord.nLastPrice = HQ_INVALID_PRICE;
        outData.HQRecord.nUpperLimit = HQ_INVALID_PRICE;// 涨停
        outData.HQRecord.nLowerLimit = HQ_INVALID_PRICE;// 跌停
        outData.HQRecord.nAveragePrice = HQ_INVALID_PRICE;
        outData.HQRecord.nClearPrice = HQ_INVALID_PRICE;
        outData.HQRecord.nClosePrice = HQ_INVALID_PRICE;
        outData.HQRecord.volume = HQ_INVALID_PRICE;
        outData.HQRecord.amount = HQ_INVALID_PRICE;
        outData.HQRecord.dOpenInterest = HQ_INVALID_PRICE;

        // Fields 10 and 11 give the contract and market, and fields 20 to 22 give the trade date,
        // update date and update time. The price fields that follow are overwritten only when
        // their key is present, so a missing key keeps the -9999 sentinel set above.
        outData.HQRecord.ContractID = obj.getAsString("10");
        outData.HQRecord.MarketID = (short) PbSTD
                .StringToInt(obj.getAsString("11"));
        outData.HQRecord.nTradeDate = PbSTD.StringToInt(obj.getAsString("20"));
        outData.HQRecord.nUpdateDate = PbSTD.StringToInt(obj.getAsString("21"));
        outData.HQRecord.nUpdateTime = PbSTD.StringToInt(obj.getAsString("22"));

        if (obj.getAsString("23") != null) {
            outData.HQRecord.nLastClose = PbSTD.StringToInt(obj.getAsString("23"));
        }
        if (obj.getAsString("24") != null) {
            outData.HQRecord.nLastClear = PbSTD.StringToInt(obj.getAsString("24"));
        }
        // A missing or zero previous settlement (24) falls back to the previous close (23). For
        // example, with 23 = 3500 and no 24, nLastClear becomes 3500. With neither key present,
        // both stay at -9999.
        if (outData.HQRecord.nLastClear == 0
                || outData.HQRecord.nLastClear == HQ_INVALID_PRICE) {
            outData.HQRecord.nLastClear = outData.HQRecord.nLastClose;
        }
        // Unlike the prices, previous open interest is read unconditionally, so a missing key gets
        // whatever PbSTD.StringToDouble yields for it.
        outData.HQRecord.dLastOpenInterest = PbSTD.StringToDouble(obj
                .getAsString("25"));

        if (obj.getAsString("26") != null) {
            outData.HQRecord.nOpenPrice = PbSTD.StringToInt(obj.getAsString("26"));
        }
        if (obj.getAsString("27") != null) {
            outData.HQRecord.nHighPrice = PbSTD.StringToInt(obj.getAsString("27"));
        }
        if (obj.getAsString("28") != null) {
            outData.HQRecord.nLowPrice = PbSTD.StringToInt(obj.getAsString("28"));
        }
        if (obj.getAsString("29") != null) {
            outData.HQRecord.nLastPrice = PbSTD.StringToInt(obj.getAsString("29"));
        }
        if (obj.getAsString("30") != null) {
            outData.HQRecord.nUpperLimit = PbSTD.StringToInt(obj.getAsString("30"));
        }
        if (obj.getAsString("30") != null) {
            outData.HQRecord.nLowerLimit = PbSTD.StringToInt(obj.getAsString("31"));
        }
        if (obj.getAsString("32") != null) {
            outData.HQRecord.nAveragePrice = PbSTD.StringToInt(obj.getAsString("32"));
        }
        if (obj.getAsString("33") != null) {
            outData.HQRecord.nClearPrice = PbSTD.StringToInt(obj.getAsString("33"));
        }
        if (obj.getAsString("34") != null) {
            outData.HQRecord.nClosePrice = PbSTD.StringToInt(obj.getAsString("34"));
        }
        if (obj.getAsString("35") != null) {
            outData.HQRecord.volume = PbSTD.StringToDouble(obj.getAsString("35"));
        }
        if (obj.getAsString("36") != null) {
            outData.HQRecord.amount = PbSTD.StringToDouble(obj.getAsString("36"));
        }
        if (obj.getAsString("39") != null) {
            outData.HQRecord.dOpenInterest = PbSTD.StringToDouble(obj
                    .getAsString("39"));
        }
        /* TID为16时为指数行情 */
        if (PbSTD.StringToInt(obj.getAsString("TID")) == 16) {

            // Index quotes get an IndexRecord with breadth and leading-contract fields and skip
            // the tick, liquidity and order-book fields below, so those keep their defaults in
            // HQRecord.
            outData.IndexRecord = new PbIndexRecord();
            outData.IndexRecord.CalcNum = (short) PbSTD
                    .StringToInt(obj.getAsString("6003"));
            outData.IndexRecord.RaiseNum = (short) PbSTD
                    .StringToInt(obj.getAsString("6001"));
            outData.IndexRecord.DownNum = (short) PbSTD
                    .StringToInt(obj.getAsString("6002"));
            if (obj.get("6004") != null) {
                outData.IndexRecord.LeadStock = obj.getAsString("6004");
            }
            outData.IndexRecord.AvgRaiseRate = PbSTD.StringToValue(obj
                    .getAsString("6005"));
            outData.IndexRecord.AvgUpIntens = PbSTD.StringToValue(obj
                    .getAsString("6011"));
            outData.IndexRecord.AvgFallIntens = PbSTD.StringToValue(obj
                    .getAsString("6012"));
            outData.IndexRecord.QuickRaiseNum = (short) PbSTD
                    .StringToInt(obj.getAsString("6013"));
            outData.IndexRecord.QuickDownNum = (short) PbSTD
                    .StringToInt(obj.getAsString("6014"));
            outData.IndexRecord.QuickRaiseDifP = PbSTD
                    .StringToInt(obj.getAsString("6015"));
            outData.IndexRecord.QuickDownDifP = PbSTD
                    .StringToInt(obj.getAsString("6016"));
            outData.IndexRecord.QuickRaiseTO = PbSTD.StringToDouble(obj
                    .getAsString("6017"));
            outData.IndexRecord.QuickDownTO = PbSTD.StringToDouble(obj
                    .getAsString("6018"));
            outData.IndexRecord.EnergyDiff = PbSTD.StringToDouble(obj
                    .getAsString("6019"));
            outData.IndexRecord.LeadStockPrice = PbSTD.StringToInt(obj
                    .getAsString("6006"));
            outData.IndexRecord.LeadStockUpRate = PbSTD.StringToValue(obj
                    .getAsString("6007"));
        } else {

            outData.HQRecord.nTradeTicks = PbSTD.StringToInt(obj
                    .getAsString("44"));
            outData.HQRecord.nTradeDirect = PbSTD.StringToInt(obj
                    .getAsString("45"));
            // Current volume, five-day average volume and dWPL are preset to the sentinel and
            // replaced only when their keys are present. Min5UpRate keeps its default when field
            // 64 is absent. The other fields in this branch are read unconditionally.
            outData.HQRecord.nCurrentVolume = HQ_INVALID_PRICE;
            if (obj.getAsString("47") != null) {
                outData.HQRecord.nCurrentVolume = PbSTD.StringToInt(obj
                        .getAsString("47"));
            }
            outData.HQRecord.dLiquidity = PbSTD.StringToValue(obj.getAsString("48"));
            if (obj.getAsString("64") != null) {
                outData.HQRecord.Min5UpRate = PbSTD.StringToValue(obj
                        .getAsString("64"));
            }
            outData.HQRecord.Avg5Volume = HQ_INVALID_PRICE;
            if (obj.getAsString("1003") != null) {
                outData.HQRecord.Avg5Volume = PbSTD.StringToDouble(obj
                        .getAsString("1003"));
            }
            outData.HQRecord.dWPL = HQ_INVALID_PRICE;
            if (obj.getAsString("37") != null) {
                outData.HQRecord.dWPL = PbSTD.StringToValue(obj.getAsString("37"));
            }

            outData.HQRecord.TradingStatus = (byte) PbSTD.StringToInt(obj
                    .getAsString("7"));


            // All five bid levels are set to the sentinel first, then filled from BidSize up to
            // the shorter of the array and the buyPrice and buyVolume lengths. With three BidSize
            // entries, levels 0 to 2 get fields 40 and 41, and levels 3 and 4 stay at -9999.
            JSONArray subArray = (JSONArray) obj.get("BidSize");
            for (int i = 0; i < 5; i++) {
                outData.HQRecord.buyPrice[i] = HQ_INVALID_PRICE;
                outData.HQRecord.buyVolume[i] = HQ_INVALID_PRICE;
            }

            if (subArray != null) {
                int iSize = Math.min(subArray.size(),
                        Math.min(outData.HQRecord.buyPrice.length, outData.HQRecord.buyVolume.length));
                for (int i = 0; i < iSize; i++) {
                    JSONObject obj1 = (JSONObject) subArray.get(i);

                    outData.HQRecord.buyPrice[i] = PbSTD
                            .StringToInt(obj1.getAsString("40"));
                    outData.HQRecord.buyVolume[i] = PbSTD
                            .StringToInt(obj1.getAsString("41"));
                }
            }

            for (int i = 0; i < 5; i++) {
                outData.HQRecord.sellPrice[i] = HQ_INVALID_PRICE;
                outData.HQRecord.sellVolume[i] = HQ_INVALID_PRICE;
            }
            // The ask side follows the same pattern using AskSize and fields 42 and 43.
            subArray = (JSONArray) obj.get("AskSize");
            if (subArray != null) {
                int iSize = Math.min(subArray.size(),
                        Math.min(outData.HQRecord.sellPrice.length, outData.HQRecord.sellVolume.length));
                for (int i = 0; i < iSize; i++) {
                    JSONObject obj1 = (JSONObject) subArray.get(i);

                    outData.HQRecord.sellPrice[i] = PbSTD
                            .StringToInt(obj1.getAsString("42"));
                    outData.HQRecord.sellVolume[i] = PbSTD
                            .StringToInt(obj1.getAsString("43"));
                }
            }
        }

        return outData;

    }

    /**
     * 获取实时行情
     *
     * @param obj
     *            服务器返回数据
     * @return 解析完毕与否
     */
    public boolean parseHQPushData(JSONObject obj) {
        boolean result = false;
        PbLog.i("PbHQDataManager", "Start parseHQPushData");
        if (obj == null) {
            PbLog.e("PbHQDataManager",
                    "Start parseHQPushData no data recieved");
            return false;
        }

        {
            // hqData and indexdata are built with the same mapping as parseHQPushDataWithJSON.
            // indexdata stays null for non-index quotes and is passed to the store update methods
            // as is.
            PbHQRecord hqData = new PbHQRecord();
            PbIndexRecord indexdata = null;
            // 缺失字段默认为无效价格
            hqData.nLastClose = HQ_INVALID_PRICE;
            hqData.nLastClear = HQ_INVALID_PRICE;
            hqData.nOpenPrice = HQ_INVALID_PRICE;
            hqData.nHighPrice = HQ_INVALID_PRICE;
            hqData.nLowPrice = HQ_INVALID_PRICE;
            hqData.nLastPrice = HQ_INVALID_PRICE;
            hqData.nUpperLimit = HQ_INVALID_PRICE;// 涨停
            hqData.nLowerLimit = HQ_INVALID_PRICE;// 跌停
            hqData.nAveragePrice = HQ_INVALID_PRICE;
            hqData.nClearPrice = HQ_INVALID_PRICE;
            hqData.nClosePrice = HQ_INVALID_PRICE;
            hqData.volume = HQ_INVALID_PRICE;
            hqData.amount = HQ_INVALID_PRICE;
            hqData.dOpenInterest = HQ_INVALID_PRICE;
            hqData.ContractID = obj.getAsString("10");
            hqData.MarketID = (short) PbSTD.StringToInt(obj.getAsString("11"));
            hqData.nTradeDate = PbSTD.StringToInt(obj.getAsString("20"));
            hqData.nUpdateDate = PbSTD.StringToInt(obj.getAsString("21"));
            hqData.nUpdateTime = PbSTD.StringToInt(obj.getAsString("22"));

            if (obj.getAsString("23") != null) {
                hqData.nLastClose = PbSTD.StringToInt(obj.getAsString("23"));
            }
            if (obj.getAsString("24") != null) {
                hqData.nLastClear = PbSTD.StringToInt(obj.getAsString("24"));
            }
            // Applies the same fallback as the standalone parser: a zero or missing previous
            // settlement takes the previous close.
            if (hqData.nLastClear == 0 || hqData.nLastClear == HQ_INVALID_PRICE) {
                hqData.nLastClear = hqData.nLastClose;
            }
            hqData.dLastOpenInterest = PbSTD.StringToDouble(obj.getAsString("25"));
            if (obj.getAsString("26") != null) {
                hqData.nOpenPrice = PbSTD.StringToInt(obj.getAsString("26"));
            }
            if (obj.getAsString("27") != null) {
                hqData.nHighPrice = PbSTD.StringToInt(obj.getAsString("27"));
            }
            if (obj.getAsString("28") != null) {
                hqData.nLowPrice = PbSTD.StringToInt(obj.getAsString("28"));
            }
            if (obj.getAsString("29") != null) {
                hqData.nLastPrice = PbSTD.StringToInt(obj.getAsString("29"));
            }
            if (obj.getAsString("30") != null) {
                hqData.nUpperLimit = PbSTD.StringToInt(obj.getAsString("30"));
            }
            if (obj.getAsString("30") != null) {
                hqData.nLowerLimit = PbSTD.StringToInt(obj.getAsString("31"));
            }
            if (obj.getAsString("32") != null) {
                hqData.nAveragePrice = PbSTD.StringToInt(obj.getAsString("32"));
            }
            if (obj.getAsString("33") != null) {
                hqData.nClearPrice = PbSTD.StringToInt(obj.getAsString("33"));
            }
            if (obj.getAsString("34") != null) {
                hqData.nClosePrice = PbSTD.StringToInt(obj.getAsString("34"));
            }
            if (obj.getAsString("35") != null) {
                hqData.volume = PbSTD.StringToDouble(obj.getAsString("35"));
            }
            if (obj.getAsString("36") != null) {
                hqData.amount = PbSTD.StringToDouble(obj.getAsString("36"));
            }
            if (obj.getAsString("39") != null) {
                hqData.dOpenInterest = PbSTD.StringToDouble(obj.getAsString("39"));
            }
            /* TID为16时为指数行情 */
            if (PbSTD.StringToInt(obj.getAsString("TID")) == 16) {

                indexdata = new PbIndexRecord();
                indexdata.CalcNum = (short) PbSTD.StringToInt(obj.getAsString("6003"));
                indexdata.RaiseNum = (short) PbSTD.StringToInt(obj.getAsString("6001"));
                indexdata.DownNum = (short) PbSTD.StringToInt(obj.getAsString("6002"));
                if (obj.get("6004") != null) {
                    indexdata.LeadStock = obj.getAsString("6004");
                }
                indexdata.AvgRaiseRate = PbSTD.StringToValue(obj.getAsString("6005"));
                indexdata.AvgUpIntens = PbSTD.StringToValue(obj.getAsString("6011"));
                indexdata.AvgFallIntens = PbSTD.StringToValue(obj.getAsString("6012"));
                indexdata.QuickRaiseNum = (short) PbSTD.StringToInt(obj.getAsString("6013"));
                indexdata.QuickDownNum = (short) PbSTD.StringToInt(obj.getAsString("6014"));
                indexdata.QuickRaiseDifP = PbSTD.StringToInt(obj.getAsString("6015"));
                indexdata.QuickDownDifP = PbSTD.StringToInt(obj.getAsString("6016"));
                indexdata.QuickRaiseTO = PbSTD.StringToDouble(obj.getAsString("6017"));
                indexdata.QuickDownTO = PbSTD.StringToDouble(obj.getAsString("6018"));
                indexdata.EnergyDiff = PbSTD.StringToDouble(obj.getAsString("6019"));
                indexdata.LeadStockPrice = PbSTD.StringToInt(obj.getAsString("6006"));
                indexdata.LeadStockUpRate = PbSTD.StringToValue(obj.getAsString("6007"));
            } else {

                hqData.nTradeTicks = PbSTD.StringToInt(obj.getAsString("44"));
                hqData.nTradeDirect = PbSTD.StringToInt(obj.getAsString("45"));
                hqData.nCurrentVolume = HQ_INVALID_PRICE;
                if (obj.getAsString("47") != null) {
                    hqData.nCurrentVolume = PbSTD.StringToInt(obj.getAsString("47"));
                }
                hqData.dLiquidity = PbSTD.StringToValue(obj.getAsString("48"));
                if (obj.getAsString("64") != null) {
                    hqData.Min5UpRate = PbSTD.StringToValue(obj.getAsString("64"));
                }
                hqData.Avg5Volume = HQ_INVALID_PRICE;
                if (obj.getAsString("1003") != null) {
                    hqData.Avg5Volume = PbSTD.StringToDouble(obj.getAsString("1003"));
                }
                hqData.dWPL = HQ_INVALID_PRICE;
                if (obj.getAsString("37") != null) {
                    hqData.dWPL = PbSTD.StringToValue(obj.getAsString("37"));
                }

                hqData.TradingStatus = (byte) PbSTD.StringToInt(obj.getAsString("7"));


                JSONArray subArray = (JSONArray) obj.get("BidSize");
                for (int i = 0; i < 5; i++) {
                    hqData.buyPrice[i] = HQ_INVALID_PRICE;
                    hqData.buyVolume[i] = HQ_INVALID_PRICE;
                }

                if (subArray != null) {
                    int iSize = Math.min(subArray.size(),
                            Math.min(hqData.buyPrice.length, hqData.buyVolume.length));
                    for (int i = 0; i < iSize; i++) {
                        JSONObject obj1 = (JSONObject) subArray.get(i);

                        hqData.buyPrice[i] = PbSTD.StringToInt(obj1.getAsString("40"));
                        hqData.buyVolume[i] = PbSTD.StringToInt(obj1.getAsString("41"));
                    }
                }

                for (int i = 0; i < 5; i++) {
                    hqData.sellPrice[i] = HQ_INVALID_PRICE;
                    hqData.sellVolume[i] = HQ_INVALID_PRICE;
                }

                subArray = (JSONArray) obj.get("AskSize");
                if (subArray != null) {
                    int iSize = Math.min(subArray.size(),
                            Math.min(hqData.sellPrice.length, hqData.sellVolume.length));
                    for (int i = 0; i < iSize; i++) {
                        JSONObject obj1 = (JSONObject) subArray.get(i);

                        hqData.sellPrice[i] = PbSTD.StringToInt(obj1.getAsString("42"));
                        hqData.sellVolume[i] = PbSTD.StringToInt(obj1.getAsString("43"));
                    }
                }
            }

            // Option markets update hqDataQQ and futures-option markets update hqDataQHQQ, both
            // with the third argument true. A false result is only logged; records in these two
            // stores come from parseCodeTableData and parseOptionInfoData, not from this method.
            if (MarketTypeUtil.isOptionMarket(hqData.MarketID)) {
                if (hqDataQQ.updateHQData(hqData, indexdata, true)) {
                    // 通常不需要更新
                } else {
                    PbLog.e("PbHQDataManager", "qiquan update hq data fail");
                }
            } else if (MarketTypeUtil.isFuturesOptionMarket(hqData.MarketID)) {
                if (hqDataQHQQ.updateHQData(hqData, indexdata, true)) {
                    // 通常不需要更新
                } else {
                    PbLog.e("PbHQDataManager", "qiquan update hq data fail");
                }
            } else {
                // For any other market, the quote is first offered to the underlying records of
                // both option stores, with the results ignored, and then to hqDataOther. An
                // underlying held by an option store and by hqDataOther therefore receives the
                // same update in each.
                boolean bResult = hqDataQQ.updateBiaoDiHQData(hqData, indexdata, false);
                if (bResult) {
                    // 通常不需要更新
                }
                bResult = hqDataQHQQ.updateBiaoDiHQData(hqData, indexdata, false);
                if (bResult) {
                    // 通常不需要更新
                }
                bResult = hqDataOther
                        .updateHQData(hqData, indexdata, false);
                if (bResult) {
                    // 通常不需要更新
                } else {
                    PbLog.e("PbHQDataManager",
                            "ERROR: PbHQDataOther::updateHQData failed");
                    // When hqDataOther.updateHQData returns false, a new record is built from the
                    // pushed quote and index data and marked bNewUpdated. It is filled from the
                    // code table and market group in the same way as the underlyings in
                    // parseOptionInfoData, then passed to addRecord with false.
                    PbStockRecord record = new PbStockRecord();
                    // Guarantees that copyData has a target in case the constructor leaves
                    // HQRecord unset.
                    if (record.HQRecord == null) {
                        record.HQRecord = new PbHQRecord();
                    }
                    record.HQRecord.copyData(hqData);
                    record.HQRecord.bNewUpdated = true;

                    if (indexdata != null) {
                        if (record.IndexRecord == null) {
                            record.IndexRecord = new PbIndexRecord();
                        }
                        record.IndexRecord.copyData(indexdata);
                    }

                    // Matches by market and by contract ID without regard to case. With no table
                    // or no match, the record carries only the quote data and default static
                    // fields, yet it is still added.
                    PbNameTable table = nameTables.get(record.HQRecord.MarketID);
                    if (table != null) {
                        for (int j = 0; j < table.getNum(record.HQRecord.MarketID); j++) {
                            PbNameTableItem tableItem = table.getItemData(j);
                            if ((tableItem != null)
                                    && (tableItem.MarketID == record.HQRecord.MarketID)
                                    && (record.HQRecord.ContractID
                                    .equalsIgnoreCase(tableItem.ContractID))) {
                                record.PriceDecimal = tableItem.PriceDecimal;
                                record.PriceRate = tableItem.PriceRate;
                                record.VolUnit = tableItem.VolUnit;
                                record.Multiplier = tableItem.Multiplier;
                                record.ContractName = tableItem.ContractName;
                                record.ContractID = tableItem.ContractID;
                                record.MarketID = tableItem.MarketID;
                                record.GroupCode = tableItem.GroupCode;
                                record.ExchContractID = tableItem.ExchContractID;
                                record.GroupOffset = tableItem.GroupOffset;
                                record.GroupFlag = tableItem.GroupFlag;
                                break;
                            }
                        }
                    }
                    // The lookup uses the matched item's GroupOffset, or the default when nothing
                    // matched. The local marketInfo declared next shadows the field, which is why
                    // the field is reached as this.marketInfo.
                    PbMarketBasicInfo.PbMarketGroupInfo groupInfo = marketInfo
                            .searchMarketGroupInfo(record.HQRecord.MarketID, null,
                                    record.GroupOffset);
                    PbMarketBasicInfo marketInfo = this.marketInfo
                            .getItemByMarket(record.HQRecord.MarketID);
                    if (marketInfo != null) {
                        record.MarketCode = marketInfo.Code;
                    }
                    if (groupInfo != null) {
                        record.TradeFields = groupInfo.TradeFields;
                        PbSTD.memcpy(record.Start, groupInfo.Start, 4);
                        PbSTD.memcpy(record.End, groupInfo.End, 4);
                        record.GroupFlag = groupInfo.Flag;
                    } else {
                        PbLog.e("PbHQDataManager",
                                "ERROR: MarketInfo.search failed,marketId="
                                        + record.HQRecord.MarketID + ",code="
                                        + record.HQRecord.ContractID);
                    }
                    hqDataOther.addRecord(record, false);

                }
            }

            // The result is true for any non-null object, whichever store took the quote.
            result = true;
            PbLog.i("PbHQDataManager", "***********End parseHQPushData********");
        }


        return result;

    }

    /**
     * 获取批量行情接口
     *
     * @param obj
     *            服务器返回数据
     * @return 解析完毕与否
     */
    public boolean parseHQQuotationData(JSONObject obj, int startIndex) {
        boolean result = false;
        PbLog.i("PbHQDataManager",
                "Start parseHQQuotationData");

        if (obj == null) {
            PbLog.e("PbHQDataManager", "Start parseHQQuotationData no data recieved");

        } else {

            // Each Data element is parsed as one push. When Data is missing, the whole object is
            // treated as a single push. The result is true for any non-null object.
            JSONArray subArray = (JSONArray) obj.get("Data");
            if (subArray != null) {
                int iSize = subArray.size();
                for (int i = 0; i < iSize; i++) {
                    JSONObject obj1 = (JSONObject) subArray.get(i);
                    parseHQPushData(obj1);
                }
            } else {
                parseHQPushData(obj);
            }

            result = true;

            PbLog.i("PbHQDataManager", "***********End parseHQQuotationData********");
        }

        return result;
    }

    /**
     * 获取分时相关数据
     *
     * @param obj
     *            服务器返回数据
     * @param info
     *            标的信息
     * @return 分时数据
     */
    public ArrayList<PbTrendRecord> parseHQTrendData(JSONObject obj,
                                                     PbStockRecord info) {
        PbLog.i("PbHQDataManager",
                "Start parseHQTrendData");

        ArrayList<PbTrendRecord> trendList = null;
        if (obj == null) {
            PbLog.e("PbHQDataManager",
                    "Start parseHQTrendData no data recieved");

        } else {
            // Only the first Data element that carries a TrendSize array yields records, because
            // the loop breaks after it. The previous close (23) and settlement (24) are read from
            // every element visited, so they end up taken from that same element and later feed
            // the missing-price fill.
            JSONArray dataArray = (JSONArray) obj.get("Data");
            if (dataArray != null) {
                int iSize = dataArray.size();
                int nLastClose = 0;
                int nLastClear = 0;
                for (int i = 0; i < iSize; i++) {
                    JSONObject obj1 = (JSONObject) dataArray.get(i);
                    nLastClose = PbSTD.StringToInt(obj1.getAsString("23"));
                    nLastClear = PbSTD.StringToInt(obj1.getAsString("24"));

                    JSONArray subArray = (JSONArray) obj1.get("TrendSize");
                    if (subArray != null) {
                        int iSubSize = subArray.size();
                        int nTrendNum = 0;
                        // The list is allocated only when an element with TrendSize is found. A
                        // response with no such element, or with no Data, returns null rather than
                        // an empty list.
                        trendList = new ArrayList<PbTrendRecord>(iSubSize);
                        double nLastVol = 0;
                        double nLastAmount = 0;
                        for (int j = 0; j < iSubSize; j++) {
                            JSONObject obj2 = (JSONObject) subArray.get(j);

                            PbTrendRecord pTrendRecord = new PbTrendRecord();

                            pTrendRecord.date = PbSTD.StringToInt(obj2
                                    .getAsString("21"));
                            pTrendRecord.time = PbSTD.StringToInt(obj2
                                    .getAsString("22"));
                            pTrendRecord.now = PbSTD.StringToInt(obj2
                                    .getAsString("29"));
                            pTrendRecord.ccl = PbSTD.StringToDouble(obj2
                                    .getAsString("39"));
                            pTrendRecord.volume = PbSTD.StringToDouble(obj2
                                    .getAsString("35"));
                            pTrendRecord.amount = PbSTD.StringToDouble(obj2
                                    .getAsString("36"));
                            pTrendRecord.volSell = PbSTD.StringToDouble(obj2
                                    .getAsString("37"));
                            pTrendRecord.open = PbSTD.StringToInt(obj2
                                    .getAsString("26"));
                            pTrendRecord.high = PbSTD.StringToInt(obj2
                                    .getAsString("27"));
                            pTrendRecord.low = PbSTD
                                    .StringToInt(obj2.getAsString("28"));
                            pTrendRecord.average = PbSTD.StringToInt(obj2
                                    .getAsString("32"));

                            pTrendRecord.AvgRaiseRate = PbSTD
                                    .StringToValue(obj2.getAsString("6005"));
                            pTrendRecord.AvgUpIntens = PbSTD
                                    .StringToValue(obj2.getAsString("6011"));
                            pTrendRecord.AvgFallIntens = PbSTD
                                    .StringToValue(obj2.getAsString("6012"));

                            // The counter is incremented after a record is filled but before it is
                            // added, so at most 1500 records are returned. The 1501st row ends the
                            // loop with one error log.
                            if (++nTrendNum > 1500) {
                                PbLog.e("nTrendNum > MAX_TREND_NUM");
                                break;
                            }

                            // Volume and amount arrive as running totals. lastVol and lastAmount
                            // hold the latest positive total, so a row with a zero total does not
                            // reset the baseline.
                            double lastVol = nLastVol;
                            if (pTrendRecord.volume > 0) {
                                lastVol = pTrendRecord.volume;
                            }
                            double lastAmount = nLastAmount;
                            if (pTrendRecord.amount > 0) {
                                lastAmount = pTrendRecord.amount;
                            }

                            // 还原
                            if (pTrendRecord.now == 0
                                    && pTrendRecord.volume == 0) {
                                pTrendRecord.volume = 0.0;
                            } else {
                                // Running totals become per-row changes. For example, totals 100,
                                // 150, 0 (on a row whose price is also 0) and 180 give 100, 50, 0
                                // and 30, because the zero row keeps 150 as the baseline.
                                pTrendRecord.volume -= nLastVol;
                            }

                            if (pTrendRecord.now == 0
                                    && pTrendRecord.amount == 0) {
                                pTrendRecord.amount = 0.0;
                            } else {
                                pTrendRecord.amount -= nLastAmount;
                            }

                            // 处理成交均价偏离错误的值
                            if (Math.abs(pTrendRecord.average - pTrendRecord.now) >= 0.3 * pTrendRecord.now) {
                                // An average that differs from the price by 30% or more of the
                                // price is zeroed. With now 1000, an average of 1300 is dropped
                                // and 1299 is kept. When now is 0 the bound is 0, so any average
                                // is zeroed.
                                pTrendRecord.average = 0;
                            }
                            trendList.add(pTrendRecord);
                            // The baselines advance only after the row is added, so each change is
                            // measured against the previous kept total.
                            nLastVol = lastVol;
                            nLastAmount = lastAmount;
                        }

                        break;
                    }

                }

                PbLog.i("PbHQDataManager",
                        "end parseHQTrendData");

                // 再次处理不完整数据.
                do {
                    // The do-while(false) lets break skip the whole fill-in pass when no list was
                    // built.
                    if (trendList == null) {
                        break;
                    }

                    int nCount = trendList.size();
                    // The first row's open interest is filled from info only when it is zero or
                    // below; the loop below then carries values forward.
                    if (nCount > 0) {
                        // A missing open interest on the first row falls back to the contract's
                        // previous-day open interest. This reads info.HQRecord, so it is skipped
                        // when that record is null.
                        if (trendList.get(0).ccl <= 0) {
                            if (info != null && info.HQRecord != null) {
                                trendList.get(0).ccl = info.HQRecord.getdLastOpenInterest();
                            }
                        }
                    }

                    // 处理当前价丢失数据,如果第1条丢失,接昨收或昨结算价;否则取上一条价格.
                    for (int nIndex = 0; nIndex < nCount; nIndex++) {
                        PbTrendRecord Trend = trendList.get(nIndex);
                        // A run of zero prices after the first row all take the last real price,
                        // because each row copies the previous one after that one was filled. Rows
                        // that have a price fill any zero high, low or open with it.
                        if (Trend.now == 0) {
                            if (nIndex == 0) {
                                // When info is null, a zero first price stops the whole pass, so
                                // later rows keep their gaps and no open interest is carried
                                // forward.
                                if (info == null) {
                                    break;
                                }

                                // The caller's info gets an empty HQRecord attached when it had
                                // none, which changes that object. Its MarketID is then the
                                // default value when the reference price is chosen below.
                                if (info.HQRecord == null) {
                                    info.HQRecord = new PbHQRecord();
                                }

                                int nReferencePrice = 0;
                                /* 按市场类型优先使用昨结算价或昨收价作为参考价 */
                                if (MarketTypeUtil.usesLastClearAsReference(info.HQRecord.MarketID, info.GroupFlag)) {
                                    // For example, with settlement 0 and close 2500, either order
                                    // yields 2500. When both are 0,
                                    // MarketTypeUtil.getReferencePrice(info) supplies the value,
                                    // and the first row's price, high, low and open all take it.
                                    nReferencePrice = nLastClear;
                                    if (nReferencePrice == 0) {
                                        nReferencePrice = nLastClose;
                                    }
                                } else {
                                    nReferencePrice = nLastClose;
                                    if (nReferencePrice == 0) {
                                        nReferencePrice = nLastClear;
                                    }
                                }
                                if (nReferencePrice == 0) {
                                    nReferencePrice = MarketTypeUtil.getReferencePrice(info);
                                }

                                Trend.now = nReferencePrice;
                                Trend.high = Trend.now;
                                Trend.low = Trend.now;
                                Trend.open = Trend.now;
                            } else {
                                Trend.now = trendList.get(nIndex - 1).now;
                                Trend.high = Trend.now;
                                Trend.low = Trend.now;
                                Trend.open = Trend.now;
                            }
                        } else {
                            // A row with a real price but zero high, low or open has those fields
                            // set to the price, so chart ranges never include 0 for that row.
                            if (Trend.high == 0) {
                                Trend.high = Trend.now;
                            }
                            if (Trend.low == 0) {
                                Trend.low = Trend.now;
                            }
                            if (Trend.open == 0) {
                                Trend.open = Trend.now;
                            }
                        }

                        /* 持仓量缺失时沿用上一条 */
                        if (Trend.ccl <= 0) {
                            // Open interest that is zero or below copies the previous row's value
                            // only when that value is positive. The first row relies on the fill
                            // from info above.
                            if (nIndex > 0 && trendList.get(nIndex - 1).ccl > 0) {
                                Trend.ccl = trendList.get(nIndex - 1).ccl;
                            }
                        }
                    }
                } while (false);
            } else {
                PbLog.e("PbHQDataManager", "end parseHQTrendData no data recieved");
            }
        }

        return trendList;
    }

    /**
     * 获取K线相关数据
     *
     * @param obj
     *            服务器返回结果
     * @return K线相关数据
     */
    public ArrayList<PbKLineRecord> parseHQKLineData(JSONObject obj) {
        PbLog.i("PbHQDataManager",
                "Start parseHQKLineData");

        ArrayList<PbKLineRecord> kLineList = null;
        if (obj == null) {
            PbLog.e("PbHQDataManager",
                    "Start parseHQKLineData no data recieved");

        } else {

            // As with trends, only the first Data element that carries KLineSize is parsed, and
            // the list stays null when none does. Volume and amount are parsed as longs and kept
            // as sent, with no conversion from running totals.
            JSONArray dataArray = (JSONArray) obj.get("Data");
            if (dataArray != null) {
                int iSize = dataArray.size();
                for (int i = 0; i < iSize; i++) {
                    JSONObject obj1 = (JSONObject) dataArray.get(i);

                    JSONArray subArray = (JSONArray) obj1.get("KLineSize");
                    if (subArray != null) {
                        int iSubSize = subArray.size();
                        kLineList = new ArrayList<PbKLineRecord>(iSubSize);
                        for (int j = 0; j < iSubSize; j++) {
                            JSONObject obj2 = (JSONObject) subArray.get(j);
                            PbKLineRecord pKLineRecord = new PbKLineRecord();
                            pKLineRecord.date = PbSTD.StringToInt(obj2
                                    .getAsString("21"));
                            pKLineRecord.time = PbSTD.StringToInt(obj2
                                    .getAsString("22"));
                            pKLineRecord.open = PbSTD.StringToInt(obj2
                                    .getAsString("26"));
                            pKLineRecord.high = PbSTD.StringToInt(obj2
                                    .getAsString("27"));
                            pKLineRecord.low = PbSTD
                                    .StringToInt(obj2.getAsString("28"));
                            pKLineRecord.close = PbSTD.StringToInt(obj2
                                    .getAsString("34"));
                            pKLineRecord.volume = PbSTD.StringToLong(obj2
                                    .getAsString("35"));
                            pKLineRecord.amount = PbSTD.StringToLong(obj2
                                    .getAsString("36"));
                            pKLineRecord.ccl = PbSTD.StringToDouble(obj2
                                    .getAsString("39"));
                            pKLineRecord.clearPrice = PbSTD.StringToInt(obj2
                                    .getAsString("33"));
                            pKLineRecord.volSell = PbSTD.StringToDouble(obj2
                                    .getAsString("37"));

                            pKLineRecord.raiseNum = PbSTD.StringToInt(obj2.getAsString("6001"));
                            pKLineRecord.fallNum = PbSTD.StringToInt(obj2.getAsString("6002"));
                            kLineList.add(pKLineRecord);
                        }
                        break;
                    }
                }
                PbLog.i("PbHQDataManager", "end parseHQKLineData");
            } else {
                PbLog.e("PbHQDataManager", "end parseHQKLineData no data recieved");
            }
        }

        return kLineList;
    }

    /**
     * 获取指定数目的分笔成交
     *
     * @param obj
     *            服务器返回数据
     * @return 分笔成交
     */
    public ArrayList<PbDealRecord> parseHQDetailData(JSONObject obj) {
        PbLog.i("PbHQDataManager", "Start parseHQDetailData");

        ArrayList<PbDealRecord> dealList = null;
        if (obj == null) {
            PbLog.e("PbHQDataManager",
                    "Start parseHQDetailData no data recieved");

        } else {

            // Only the first Data element with TickSize is used, and the list is null when there
            // is none. totalVolume keeps each raw running total, while volume becomes the change
            // from the last positive total. For example, totals 20, 35 and 35 give volumes 20, 15
            // and 0, with totalVolume 20, 35 and 35.
            JSONArray dataArray = (JSONArray) obj.get("Data");
            if (dataArray != null) {
                int iSize = dataArray.size();
                for (int i = 0; i < iSize; i++) {
                    JSONObject obj1 = (JSONObject) dataArray.get(i);

                    JSONArray subArray = (JSONArray) obj1.get("TickSize");
                    if (subArray != null) {
                        int iSubSize = subArray.size();
                        dealList = new ArrayList<PbDealRecord>(iSubSize);
                        double nLastVol = 0;
                        for (int j = 0; j < iSubSize; j++) {
                            JSONObject obj2 = (JSONObject) subArray.get(j);

                            PbDealRecord pDealRecord = new PbDealRecord();
                            pDealRecord.date = PbSTD.StringToInt(obj2
                                    .getAsString("21"));
                            pDealRecord.time = PbSTD.StringToInt(obj2
                                    .getAsString("22"));
                            pDealRecord.now = PbSTD.StringToInt(obj2
                                    .getAsString("29"));
                            pDealRecord.ccl = PbSTD.StringToDouble(obj2
                                    .getAsString("39"));
                            pDealRecord.volume = PbSTD.StringToDouble(obj2
                                    .getAsString("35"));
                            pDealRecord.inoutflag = (byte) PbSTD
                                    .StringToInt(obj2.getAsString("45"));

                            pDealRecord.totalVolume = pDealRecord.volume;
                            double lastVolume = nLastVol;
                            if (pDealRecord.volume > 0) {
                                lastVolume = pDealRecord.volume;
                            }
                            /* 还原 */
                            if (pDealRecord.now == 0 && pDealRecord.volume == 0) {
                                pDealRecord.volume = 0.0;
                            } else {
                                pDealRecord.volume -= nLastVol;
                            }
                            nLastVol = lastVolume;
                            dealList.add(pDealRecord);

                        }
                        break;
                    }
                }
                PbLog.i("PbHQDataManager", "end parseHQDetailData");
            } else {
                PbLog.e("PbHQDataManager", "end parseHQDetailData no data recieved");
            }
        }

        return dealList;
    }


    /**
     * 获取筛选结果分笔
     *
     * @param data
     *            行情数据
     * @param dataList
     *            成交数据列表
     * @param maxNum
     *            最多返回条数
     */
    public ArrayList<PbCJListData> getFilterDealList(PbStockRecord data,
                                                     ArrayList<PbDealRecord> dataList, int maxNum) {
        if (data == null) {
            return null;
        }

        ArrayList<PbCJListData> resultList = new ArrayList<PbCJListData>();
        ArrayList<PbCJListData> lastList = new ArrayList<PbCJListData>();
        // dataList is expected in the order parseHQDetailData produces: the first entry
        // contributes its running total and each later entry its per-tick change. data.HQRecord
        // must be set, because its previous open interest seeds the first open-interest change.
        int nSize = dataList.size();
        for (int i = 0; i < nSize; i++) {
            PbCJListData pPbCJListData = new PbCJListData();
            PbDealRecord pPbDealRecord = dataList.get(i);
            pPbCJListData.date = pPbDealRecord.date;
            pPbCJListData.time = pPbDealRecord.time;
            // The price is formatted with the record's decimals and rate. The color comes from the
            // sign of the deal price minus MarketTypeUtil.getReferencePrice(data): a deal at 3510
            // against a reference of 3500 passes +10.
            pPbCJListData.now = QuoteFormatter.formatPrice(
                    pPbDealRecord.now,
                    pPbDealRecord.now,
                    data.PriceDecimal, data.PriceRate);
            int nLast = data.HQRecord.nLastPrice;
            int nReferencePrice = MarketTypeUtil.getReferencePrice(data);
            pPbCJListData.color = QuoteFormatter.getColorForSignInt(pPbDealRecord.now - nReferencePrice);

            // Markets that isVolumeHidden accepts show a hand count of -1 and no label, and skip
            // the open-interest logic entirely.
            if (MarketTypeUtil.isVolumeHidden(data.MarketID)) {
                pPbCJListData.xianshou = -1;
                pPbCJListData.kaiping = "";
            } else {
                // Hands are volume divided by VolUnit, truncated. With VolUnit 100, a first total
                // of 2500 gives 25, and a later change of 150 gives 1.
                if (i == 0) {
                    pPbCJListData.xianshou = (int) (pPbDealRecord.totalVolume / data.VolUnit);
                } else {
                    pPbCJListData.xianshou = (int) (pPbDealRecord.volume / data.VolUnit);
                }

                double nCCL = pPbDealRecord.ccl;
                double nZengcangSpace;
                // The change compares with the previous deal, or, for the first deal, with the
                // contract's previous open interest. For example, 1210 after 1200 gives zengcang
                // 10. The cast to int truncates toward zero.
                if (i > 0) {
                    nZengcangSpace = nCCL - dataList.get(i - 1).ccl;
                } else {
                    nZengcangSpace = nCCL - data.HQRecord.dLastOpenInterest;
                }
                pPbCJListData.zengcang = (int) nZengcangSpace;

                if (MarketTypeUtil.isWithoutOpenClose(data.MarketID,
                        data.GroupFlag)) // 种类不需要算开平仓
                {
                    pPbCJListData.kaiping = "";
                } else {
                    /* 使用持仓变化量计算 */
                    if (nZengcangSpace == 0.0) {
                        // The label depends on the open-interest change and the hand count, tested
                        // in this order: no change (side taken from inoutflag), a change equal to
                        // the hands, a change equal to minus the hands, then any other rise or
                        // fall (side again from inoutflag). With 10 hands, +10 and -10 take the
                        // two equal cases, while +4 with inoutflag 1 takes the first rise label. A
                        // zero change wins even when hands are 0.
                        if (dataList.get(i).inoutflag == 1) {
                            pPbCJListData.kaiping = "\u591a\u6362";
                        } else {
                            pPbCJListData.kaiping = "\u7a7a\u6362";
                        }
                    } else if (nZengcangSpace == pPbCJListData.xianshou) {
                        pPbCJListData.kaiping = "\u53cc\u5f00";
                    } else if (nZengcangSpace == -pPbCJListData.xianshou) {
                        pPbCJListData.kaiping = "\u53cc\u5e73";
                    } else {

                        if (nZengcangSpace > 0.0) {
                            if (dataList.get(i).inoutflag == 1) {
                                pPbCJListData.kaiping = "\u591a\u5f00";
                            } else {
                                pPbCJListData.kaiping = "\u7a7a\u5f00";
                            }
                        } else {
                            if (dataList.get(i).inoutflag == 1) {
                                pPbCJListData.kaiping = "\u7a7a\u5e73";
                            } else {
                                pPbCJListData.kaiping = "\u591a\u5e73";
                            }
                        }
                    }
                }
            }
            resultList.add(pPbCJListData);
        }

        //倒序数据
        Collections.reverse(resultList);
        lastList.clear();
        // The list is reversed, so the last input deal comes first, and then it is cut to maxNum.
        // With deals d1 to d5 and maxNum 3, the result is d5, d4, d3. A maxNum at or above the
        // size returns all five reversed, and a maxNum of 0 or below returns an empty list.
        if (maxNum < resultList.size()) {
            for (int i = 0; i < resultList.size(); i++) {
                if (i < maxNum) {
                    lastList.add(resultList.get(i));
                }
            }
            return lastList;
        }
        return resultList;
    }

    /**
     * 获取个股分笔
     *
     * @param data
     *            行情数据
     * @param dataList
     *            成交数据列表
     * @param maxNum
     *            最多返回条数
     */
    public ArrayList<PbCJListData> getGeguDealList(PbStockRecord data,
                                                   ArrayList<PbDealRecord> dataList, int maxNum) {
        if (data == null) {
            return null;
        }

        ArrayList<PbCJListData> resultList = new ArrayList<PbCJListData>();
        ArrayList<PbCJListData> lastList = new ArrayList<PbCJListData>();
        // Runs the same steps as getFilterDealList but without the hidden-volume and open-interest
        // handling. Every deal gets a hand count and one of two side labels: inoutflag 1 gives
        // one, any other value gives the other.
        int nSize = dataList.size();
        for (int i = 0; i < nSize; i++) {
            PbCJListData pPbCJListData = new PbCJListData();
            PbDealRecord pPbDealRecord = dataList.get(i);
            pPbCJListData.date = pPbDealRecord.date;
            pPbCJListData.time = pPbDealRecord.time;
            pPbCJListData.now = QuoteFormatter.formatPrice(
                    pPbDealRecord.now,
                    pPbDealRecord.now,
                    data.PriceDecimal, data.PriceRate);
            int nLast = data.HQRecord.nLastPrice;
            int nReferencePrice = MarketTypeUtil.getReferencePrice(data);
            pPbCJListData.color = QuoteFormatter.getColorForSignInt(pPbDealRecord.now - nReferencePrice);

            if (i == 0) {
                pPbCJListData.xianshou = (int) (pPbDealRecord.totalVolume / data.VolUnit);
            } else {
                pPbCJListData.xianshou = (int) (pPbDealRecord.volume / data.VolUnit);
            }

            if (dataList.get(i).inoutflag == 1) {
                pPbCJListData.kaiping = "\u4e70";
            } else {
                pPbCJListData.kaiping = "\u5356";
            }
            resultList.add(pPbCJListData);
        }

        //倒序数据
        Collections.reverse(resultList);
        lastList.clear();
        // Applies the same reversal and maxNum cut as getFilterDealList.
        if (maxNum < resultList.size()) {
            for (int i = 0; i < resultList.size(); i++) {
                if (i < maxNum) {
                    lastList.add(resultList.get(i));
                }
            }
            return lastList;
        }
        return resultList;
    }


    /**
     * 获取自选股信息
     *
     * @param obj
     *            服务器返回信息
     * @return 自选列表
     */
    public ArrayList<PbCodeInfo> parseSelfStockData(JSONObject obj) {
        PbLog.i("PbHQDataManager", "Start parseSelfStockData");

        ArrayList<PbCodeInfo> stockList = null;
        if (obj == null) {
            PbLog.e("PbHQDataManager",
                    "Start parseSelfStockData no data recieved");

        } else {

            // Entries are read from a lowercase data array with market and code keys. The list is
            // null when obj or data is missing, and empty when data is empty.
            JSONArray dataArray = (JSONArray) obj.get("data");
            if (dataArray != null) {
                int iSize = dataArray.size();
                stockList = new ArrayList<PbCodeInfo>(iSize);
                for (int i = 0; i < iSize; i++) {
                    JSONObject obj1 = (JSONObject) dataArray.get(i);
                    PbCodeInfo pCodeInfo = new PbCodeInfo();
                    pCodeInfo.MarketID = (short) PbSTD.StringToInt(obj1
                            .getAsString("market"));
                    pCodeInfo.ContractID = obj1.getAsString("code");
                    stockList.add(pCodeInfo);
                }
            }
            PbLog.i("PbHQDataManager", "end parseSelfStockData");
        }

        return stockList;
    }


    /**
     * 获取自选股代码表内合约对应的具体信息
     *
     * @param obj
     *            服务器返回信息
     * @return 代码表项列表
     */
    public ArrayList<PbNameTableItem> getNameTableItems(JSONObject obj) {
        PbLog.i("PbHQDataManager", "Start parseSelfStockData");

        ArrayList<PbNameTableItem>  stockList = null;
        if (obj == null) {
            PbLog.e("PbHQDataManager",
                    "Start parseSelfStockData no data recieved");

        } else {

            JSONArray dataArray = (JSONArray) obj.get("data");
            if (dataArray != null) {
                int iSize = dataArray.size();
                stockList = new ArrayList<PbNameTableItem>(iSize);
                for (int i = 0; i < iSize; i++) {
                    JSONObject obj1 = (JSONObject) dataArray.get(i);
                    short marketId = (short) PbSTD.StringToInt(obj1
                            .getAsString("market"));
                    String code = obj1.getAsString("code");
                    // Each entry gets an item with the given market and code. When the market has
                    // a code table, getItemData fills in the rest; otherwise the item keeps only
                    // those two fields. Order and duplicates follow the input.
                    PbNameTable pNameTable = getNameTable(marketId);

                    PbNameTableItem tableItem = new PbNameTableItem();
                    tableItem.MarketID = marketId;
                    tableItem.ContractID = code;
                    if (pNameTable != null) {
                        pNameTable.getItemData(tableItem, marketId, code);
                    }
                    stockList.add(tableItem);
                }
            }
            PbLog.i("PbHQDataManager", "end parseSelfStockData");
        }

        return stockList;
    }

    /**
     * stockRecords keeps one record per service type. A second save for the same type replaces the
     * first, and getPbStockRecord returns null for a type that was never saved.
     */
    public void saveHqMarketListPbStockRecord(int servType, PbStockRecord data) {
        stockRecords.put(servType, data);
    }

    public PbStockRecord getPbStockRecord(int servType) {
        return stockRecords.get(servType);
    }

    /**
     * Delegates to the market info filled by parseMarketInfoData, so before that runs, no group is
     * known.
     */
    public int getMarketGroupOffset(short marketId, String groupCode) {
        return marketInfo.getMarketGroupOffset(marketId, groupCode);
    }


}
