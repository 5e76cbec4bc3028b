/*
 * Holds the state behind a trade order page and turns it into quote and trade requests. It reads
 * order settings from preferences, loads quotes for the current contract and subscribes quotes for
 * that contract, the holdings and the self-selected list, and sends orders, quantity queries and
 * withdrawals through PbJYDataManager and the two modules looked up in init. Request numbers
 * returned by those services go into fixed slots of requestIds so replies can be matched later.
 * Orders above the DEFAULT_CHAIDAN_NUM_QH lot size go out as several requests with a pause between
 * them. The auto-withdraw timer and checkEntrustStatus share pendingEntrustIds and
 * currentRecord.mWTZT, and setListener and a loaded currentStock are needed before most request
 * methods do anything useful.
 */
package com.galrero.pbmobile.trade.tradedetailpages.order;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.ZszyDialog;
import com.galrero.pbmobile.trade.PriceKeyboardPopup;
import com.galrero.pbmobile.trade.cloud.CloudTradeAccountSync;
import com.galrero.pbmobile.trade.tradedetailpages.NewTradeOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.callback.TradeActionListener;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.lists.PositionListView;
import com.galrero.pbmobile.trade.tradedetailpages.newtrade.TradeOrderPage;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.OrderFlags;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TradeDetailOrderPanel implements TradeActionListener {
    /**
     * Passed by placeOrder in the argument slot where submitOrder and placeSplitOrder pass the
     * sjType derived from orderMode, so placeOrder sends '2' there whatever the order mode is.
     */
    private static final char m_SJ_FLAG = '2';

    public String contractName = "";
    /**
     * Starts at -1 and is overwritten from three places: the DefaultOrderMode_QH preference
     * (loadOrderMode, getOrderMode), the label lookup in updatePriceField and the list pick in
     * getOrderTypeName. The request methods branch on the values 9, 20, 21, 22, 26, 28 and 29.
     */
    public int orderMode = -1;
    /**
     * Read by getSearchItem and getCodeInfoAt; it is separate from searchStocks, which
     * loadSearchStocks fills.
     */
    public ArrayList<PbStockSearchDataItem> searchItems = new ArrayList<PbStockSearchDataItem>();
    public boolean isChaoyiMode = false;
    public JSONObject dataList;
    public JSONArray dataItems;

    public String cachedText;
    public int seqNo = 0;
    public int dataStamp = 0;
    public int currentIndex;

    public float marginRate;
    /**
     * Tick size used by the auto-adjust step in formatOrderPrice; loadTradeParams resets it to
     * 0.01 and then replaces it from the matching tradeable option entry, if one is found.
     */
    public float minPrice = 0.01f;
    public int priceDecimals = 2;
    public int defaultOrderCount = 1;
    public boolean isReady;
    public char mmlbFlag;
    public char kpbzFlag;
    public String wtPrice;
    public int lastIndex = -1;
    /**
     * Sent as the "5" parameter of the tick query in requestTick.
     */
    public int tickCount = 25;
    /**
     * Field initializers run in order, so this reads tickCount after it is set and evaluates to 25
     * - 5 = 20.
     */
    public int tickHalfCount = tickCount - 5;
    public ArrayList<PbStockSearchDataItem> searchStocks = new ArrayList<PbStockSearchDataItem>();
    /**
     * Fixed slots for returned request numbers: 0 trend query, 1 quote subscription, 3 tick query,
     * 5 single order from submitOrder or placeSplitOrder, 6 and 8 the two quantity queries, 10 and
     * 11 single orders from placeOrder, 12 the last withdrawal. Other slots are not written here.
     */
    public int[] requestIds;
    private PbHQService hqService;
    private PbTradeRequestService tradeService;

    public boolean isRefreshing = false;
    public int orderUiStyle = 0;
    public int quotaCode = 201;
    // 定义自动存入-内存数据结构
    public boolean autoStorageOn = false;

    public PbCodeInfo currentCode = null;
    public PbStockRecord currentStock = null;
    public List<PbTradeZJRecord> zjRecords = new ArrayList<>();

    /**
     * Set through setListener; passed to CloudTradeAccountSync by attachPendingOrders and
     * notifyDataChanged.
     */
    private TradeDataDispatcher listener;
    public ArrayList<PbDealRecord> dealRecords;
    public ArrayList<PbTrendRecord> trendRecords;

    /**
     * holdStockSource is the object returned by the trade data; holdStock is a clone of it that
     * mergeDealedSteps and attachPendingOrders modify and that the position list draws.
     */
    public JSONObject holdStockSource;
    public JSONObject holdStock;

    public JSONObject moneyInfo;

    /**
     * batchOrderIds collects the request numbers of split orders from submitOrder, placeSplitOrder
     * and placeOrder with redirect set; batchOrderIdsAlt collects those of placeOrder without
     * redirect. Each is cleared before a new split run.
     */
    public ArrayList<Integer> batchOrderIds;
    public ArrayList<Integer> batchOrderIdsAlt;

    public ArrayList<PbCJListData> cjRecords;

    public JSONArray tradeDataList;

    /**
     * currentRecord.mWTZT carries the entrust state that checkEntrustStatus and the auto-withdraw
     * task read: "1" means still waiting, "2" makes checkEntrustStatus return true and "3" makes
     * it return false.
     */
    public PbTradeLocalRecord currentRecord;
    public PbTradeLocalRecord secondaryRecord;
    /**
     * Output of splitOrderQuantities: A receives the part with KPBZ '1', B the part with KPBZ '2',
     * and C the rest with the caller's own KPBZ.
     */
    public PbTradeLocalRecord splitRecordA;
    public PbTradeLocalRecord splitRecordB;
    public PbTradeLocalRecord splitRecordC;
    /**
     * Entrust numbers watched by checkEntrustStatus and cancelled by the auto-withdraw task;
     * checkEntrustStatus removes an entry once its row reports a dealt status.
     */
    public ArrayList<String> pendingEntrustIds;

    public int[] quoteSlots;
    public boolean isStepMode = false;
    public boolean isDefaultStep = false;
    public boolean isEnabled = true;
    /**
     * While true, placeOrder without redirect refuses to send and shows a toast; withdrawOrder,
     * checkEntrustStatus and the timer task clear it.
     */
    public boolean isWithdrawing = false;
    public boolean isBusy = false;
    /**
     * Replaced by each scheduleWithdrawals call and set to null by cancelTimer, so at most one
     * auto-withdraw timer is referenced at a time.
     */
    private Timer autoCancelTimer = null;
    private Timer retryTimer = null;
    private long lastTime = 0;
    // 下单类型列表所属的市场分组
    private int marketGroupType = 2;

    public boolean isDataReady = false;

    /**
     * Both values come from the constructor and are sent with every quote, quantity, order and
     * withdrawal request made here.
     */
    private int sessionId;
    private int sessionSeq;

    /**
     * init runs before the session values are stored, so nothing in init may send a request that
     * needs sessionId or sessionSeq.
     */
    public TradeDetailOrderPanel(int seq, int asynNo) {
        init();
        sessionId = seq;
        sessionSeq = asynNo;
    }

    private void init() {
        // requestIds has 20 slots, of which slot 12 is the highest one written in this class.
        requestIds = new int[20];
        batchOrderIds = new ArrayList<Integer>();
        batchOrderIdsAlt = new ArrayList<Integer>();
        quoteSlots = new int[4];
        holdStockSource = new JSONObject();
        holdStock = new JSONObject();
        moneyInfo = new JSONObject();
        tradeDataList = new JSONArray();
        // Modules are looked up by name; requestTick, subscribeQuotes and syncFlash check the
        // result for null before calling it.
        hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
        // These fields hold whatever lists PbGlobalData returns; addTrendRecord and addDealRecord
        // append to them.
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();
        if (currentRecord == null) {
            currentRecord = new PbTradeLocalRecord();
        }

        if (secondaryRecord == null) {
            secondaryRecord = new PbTradeLocalRecord();
        }

        if (splitRecordA == null) {
            splitRecordA = new PbTradeLocalRecord();
        }

        if (splitRecordB == null) {
            splitRecordB = new PbTradeLocalRecord();
        }

        if (splitRecordC == null) {
            splitRecordC = new PbTradeLocalRecord();
        }

        pendingEntrustIds = new ArrayList<String>();

        cjRecords = new ArrayList<PbCJListData>();

        // Settings are read once here; call loadPreferences again to pick up later changes.
        loadPreferences();

    }

    /**
     * Registers this panel with the dispatcher at position 0. Call it before attachPendingOrders,
     * which hands the dispatcher to CloudTradeAccountSync; notifyDataChanged does nothing until it
     * is set.
     */
    public void setListener(TradeDataDispatcher dispatcher) {
        listener = dispatcher;
        listener.insertListener(this, 0);
    }

    /**
     * 载入下单设置
     */
    public void loadPreferences() {
        // Only a stored value of 1 selects style 1; any other value, such as 2, falls back to 0.
        int uiStyle = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle",
                0);
        if ( uiStyle == 1) {
            orderUiStyle = 1;
        }
        else {
            orderUiStyle = 0;
        }
        // Falls back to 1 when DefaultOrderCount_AddNum_QH is not stored.
        defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", 1);
        // 初始化自动存入标记
        autoStorageOn = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
    }

    // 按下单类型和买卖方向取委托价
    public String formatOrderPrice(int orderType, PbStockRecord stock, char direction, boolean needAdjustFixed) {
        // Returns an empty string for an order type outside 0 to 4. Type 1 reads quote field 5,
        // type 3 field 70 and type 4 field 71, whatever the direction.
        String priceString = "";
        switch (orderType) {
            case 1: {
                priceString = QuoteFormatter.getFieldTextOf(stock, 5);

                break;
            }
            case 2: {
                // For type 2, direction '1' reads field 73 and any other direction field 72, which
                // is the reverse of the pairing used for type 0 below.
                if (direction == '1') {
                    priceString = QuoteFormatter.getFieldTextOf(stock, 73);
                } else {
                    priceString = QuoteFormatter.getFieldTextOf(stock, 72);
                }
                break;
            }
            case 3: {
                priceString = QuoteFormatter.getFieldTextOf(stock, 70);
                break;
            }
            case 4: {
                priceString = QuoteFormatter.getFieldTextOf(stock, 71);
                break;
            }
            case 0: {
                // needAdjustFixed chooses which preference switches the auto-adjust on:
                // DefaultQuanPingMode_CHAOYI_QH when true, DefaultKJFSMode_CHAOYI_QH when false;
                // both default to off.
                boolean needAutoAdjustMode = false;
                if (needAdjustFixed) {
                    needAutoAdjustMode = PbPreferenceEngine.getInstance().getBoolean(
                            "MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
                } else {
                    needAutoAdjustMode = PbPreferenceEngine.getInstance().getBoolean(
                            "MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
                }

                if (direction == '1') {
                    priceString = QuoteFormatter.getFieldTextOf(stock, 72);
                    // The adjust uses the current minPrice and priceDecimals, so loadTradeParams
                    // should run first for the contract; the boolean passed is false for direction
                    // '1' and true for the other direction.
                    if (needAutoAdjustMode) {
                        priceString = QuoteFormatter.adjustAndFormat(priceString, minPrice, false, priceDecimals);
                    }

                } else {
                    priceString = QuoteFormatter.getFieldTextOf(stock, 73);
                    if (needAutoAdjustMode) {
                        priceString = QuoteFormatter.adjustAndFormat(priceString, minPrice, true, priceDecimals);
                    }
                }

                break;
            }
            default:
                break;
        }

        return priceString;
    }

    /**
     * Returns the style cached by loadPreferences without reading the preference again.
     */
    public int getOrderUiStyle() {
        return orderUiStyle;
    }

    public void loadOrderMode() {
        // Overwrites any order mode chosen in updatePriceField or getOrderTypeName with the stored
        // default, which is 0 when absent.
        orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
    }

    public void loadChaoyiMode(){
        // updatePriceField and the order paths read isChaoyiMode as cached, so call this (or
        // isChaoyiEnabled) to refresh it first.
        isChaoyiMode = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
    }

    public void attachPendingOrders() {
        // Does nothing unless holdStock carries a "data" array; rows are changed in place, so the
        // change shows in the next updateView of holdStock.
        JSONArray cfgData = (JSONArray) holdStock.get("data");
        if (cfgData != null) {
            for (int i = 0; i < cfgData.size(); i++) {
                JSONObject jsonObject = (JSONObject) cfgData.get(i);
                String contractId = jsonObject.getAsString("63");
                String marketId = jsonObject.getAsString("54");
                String price = jsonObject.getAsString("112");
                String chiCangFlag = jsonObject.getAsString("503");
                if (chiCangFlag != null) {
                    // Swaps 1 and 2 before the lookup: "1" is sent as "2" and "2" as "1"; any
                    // other value, such as "0", is sent unchanged.
                    int flag = PbSTD.StringToInt(chiCangFlag);
                    if (flag == 1) {
                        chiCangFlag = "2";
                    } else if (flag == 2) {
                        chiCangFlag = "1";
                    }
                }
                JSONArray list = CloudTradeAccountSync.getInstance(listener)
                        .findAccounts(marketId, contractId, price, chiCangFlag);
                // The "1008" key is added only when the lookup returns at least one entry, so rows
                // without matches keep no such key.
                if (list != null && list.size() > 0) {
                    jsonObject.put("1008", list);
                }
            }
        }
    }

    /**
     * Clears both step flags, so the next order falls back to the plain order-mode branches.
     */
    public void resetFlags() {
        isDefaultStep = false;
        isStepMode = false;
    }

    /**
     * Builds a new PbCodeInfo from the search item at position, copying code, market, group offset
     * and name; returns null when getSearchItem does.
     */
    public PbCodeInfo getCodeInfoAt(int position) {
        PbCodeInfo codeInfo;
        PbStockSearchDataItem item = getSearchItem(position);
        if (item == null) {
            codeInfo = null;
        } else {
            codeInfo = new PbCodeInfo();
            codeInfo.ContractID = item.code;
            codeInfo.MarketID = item.market;
            codeInfo.GroupOffset = item.groupOffset;
            codeInfo.ContractName = item.name;
        }

        return codeInfo;
    }

    /**
     * 获取指定索引下的数据对象
     */
    public PbStockSearchDataItem getSearchItem(int position) {
        PbStockSearchDataItem stock;
        // Valid positions run from 0 to size - 1: with three items, position 3 or -1 yields null,
        // as does any position on an empty list.
        if (!TradeUtils.isListEmpty(searchItems) && position >= 0 && position <= searchItems.size() - 1) {
            stock = searchItems.get(position);
        } else {
            stock = null;
        }

        return stock;
    }

    public int getOrderMode() {
        // Reads the preference on each call and stores it, so any mode set through the label or
        // list lookups is lost after this call.
        orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);

        return orderMode;
    }

    public void requestTrend() {
        // Does nothing until currentStock is set; the request parameters "4" to "7" are all sent
        // as 0.
        if (currentStock != null) {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("4", 0);
            jsonObject.put("5", 0);
            jsonObject.put("6", 0);
            jsonObject.put("7", 0);

            String params = jsonObject.toJSONString();
            requestIds[0] = hqService.HQQueryTrend(sessionId, sessionSeq, currentStock.MarketID,
                    currentStock.ContractID,
                    params);
        }
    }

    /**
     * Left empty.
     */
    public void onQuote(String contractID, String contractNum) {

    }

    public void requestTick() {
        PbJSONObject jsonObject = new PbJSONObject();
        // The tick query asks with "4" = -1, "5" = tickCount (25 by default) and "6" = 1.
        jsonObject.put("4", "-1", false);
        jsonObject.put("5", String.valueOf(tickCount), false);
        jsonObject.put("6", "1", false);
        String params = jsonObject.getString();
        // Skipped when the quote module is missing or no contract is loaded; the parameters are
        // built either way.
        if (hqService != null && currentStock != null) {
            requestIds[3] = hqService.HQQueryTick(sessionId, sessionSeq,
                    currentStock.MarketID, currentStock.ContractID, params);
        }
    }

    /**
     * Returns true once every watched entrust has dealt. With no watched entrusts it returns false
     * at once; a stored state "2" returns true and "3" returns false without reading the entrust
     * list.
     */
    public boolean checkEntrustStatus() {
        if (pendingEntrustIds.size() == 0) {
            return false;
        }

        if (currentRecord.mWTZT.equals("2")) {
            return true;
        }

        if (currentRecord.mWTZT.equals("3")) {
            return false;
        }

        // Otherwise scans today's entrust list, and a missing list or missing "data" array counts
        // as not done.
        JSONObject wtData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
        if (wtData == null) {
            return false;
        }

        JSONArray tradeData = (JSONArray) wtData.get("data");
        if (tradeData == null) {
            return false;
        }

        for (int i = 0; i < tradeData.size(); i++) {
            JSONObject jsonObject = (JSONObject) tradeData.get(i);
            String entrustId = jsonObject.getAsString("65");
            String contractID = jsonObject.getAsString("63");
            for (int j = 0; j < pendingEntrustIds.size(); j++) {
                // A row matches when its "65" value equals a watched number and its "63" value
                // equals the current record's code, compared ignoring case.
                if (entrustId.equals(pendingEntrustIds.get(j))
                        && contractID.equalsIgnoreCase(currentRecord.mStockCode)) {
                    String status = jsonObject.getAsString("156");
                    // A dealt entrust leaves the watch list. With two watched entrusts that both
                    // report dealt, the first match drops the list to one, the second empties it,
                    // sets "2", stops the timer and returns true.
                    if (MarketTypeUtil.isDealtStatus(status)) {
                        // Removing at j is harmless to the inner loop because the break below ends
                        // it right after.
                        pendingEntrustIds.remove(j);
                        if (pendingEntrustIds.size() == 0) {
                            currentRecord.mWTZT = "2";
                            cancelTimer();
                            return true;
                        }
                    } else if (!MarketTypeUtil.isWithdrawableStatus(status)) {
                        currentRecord.mWTZT = "3";
                        cancelTimer();
                        setWithdrawing(false);
                    } else {
                        // A still-withdrawable entrust keeps the record at "1", which lets the
                        // auto-withdraw task act on it.
                        currentRecord.mWTZT = "1";
                    }
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Maps order mode 9 to '1' and every other mode, including -1, to '0'; submitOrder sends this
     * char with each order.
     */
    public char getOrderModeChar() {
        if (orderMode == 9){
            return '1';
        }else {
            return '0';
        }
    }

    /**
     * Only runs while logged in to trading and with a non-null stock; sends up to two quantity
     * queries, one for contractId and one for exchangeId.
     */
    public void requestHoldQuantity(String contractId, String exchangeId, PbStockRecord stock, char bdFlag) {
        if (PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag && stock != null) {
            String tradeMarketCode = PbTradeData.GetTradeMarketFromHQMarket(
                    stock.MarketID, stock.GroupOffset);
            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetGDZHFromMarket(tradeMarketCode);
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetXWHFromMarket(tradeMarketCode);
            // Starting values are sjType '2' with normal price and group flags; the chain below
            // replaces them from orderMode, and the same mapping appears in submitOrder and
            // placeSplitOrder.
            char kpbzFlag = OrderFlags.PRICE_FLAG_NORMAL;
            char groupFlag = OrderFlags.GROUP_FLAG_NORMAL;
            char sjType = '2';
            // Modes 9 and 22 give sjType '1' with the market price flag, and 26 gives '1' with the
            // normal flag.
            if (orderMode == 9) {
                sjType = '1';
                kpbzFlag = OrderFlags.PRICE_FLAG_MARKET;
            }
            else if (orderMode == 22) {
                sjType = '1';
                kpbzFlag = OrderFlags.PRICE_FLAG_MARKET;
            }
            else if (orderMode == 26) {
                sjType = '1';
                kpbzFlag = OrderFlags.PRICE_FLAG_NORMAL;
            }
            else if (orderMode == 28) {
                sjType = '3';
                kpbzFlag = OrderFlags.PRICE_FLAG_MARKET;
            }
            else if (orderMode == 29) {
                sjType = '3';
                kpbzFlag = OrderFlags.PRICE_FLAG_NORMAL;
            }
            else if (orderMode == 20) {
                sjType = 'G';
                kpbzFlag = OrderFlags.PRICE_FLAG_MARKET;
            }
            else if (orderMode == 21) {
                sjType = 'G';
                kpbzFlag = OrderFlags.PRICE_FLAG_NORMAL;
            }
            else if (isStepMode) {
                sjType = '2';
                kpbzFlag = OrderFlags.PRICE_FLAG_MARKET;
                groupFlag = OrderFlags.GROUP_FLAG_STEP;
            }

            // The trade code is derived from the stock's contract and market together with the
            // exchange code of currentStock.
            String tccm = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetTradeCodeFromHQCode(stock.ContractID, currentStock.ExchContractID, stock.MarketID);
            // 可开张数
            if (!(contractId.equalsIgnoreCase("0") || contractId.equalsIgnoreCase("----")) || bdFlag == '1') {
                requestIds[6] = PbJYDataManager
                        .getInstance()
                        .Request_KMSL(
                                -1,
                                sessionId,
                                sessionSeq,
                                tradeMarketCode,
                                tccm,
                                '0', '0',
                                contractId,
                                gdzh, xwh, 0, bdFlag,
                                sjType,
                                kpbzFlag, groupFlag,
                                null);
            }

            // Same rule for exchangeId; this query sends '1' in that position and stores its
            // number in slot 8.
            if (!(exchangeId.equalsIgnoreCase("0") || exchangeId.equalsIgnoreCase("----")) || bdFlag == '1') {
                requestIds[8] = PbJYDataManager
                        .getInstance()
                        .Request_KMSL(
                                -1,
                                sessionId,
                                sessionSeq,
                                tradeMarketCode,
                                tccm,
                                '1', '0',
                                exchangeId,
                                gdzh, xwh, 0, bdFlag,
                                sjType,
                                kpbzFlag, groupFlag,
                                null);
            }
        }
    }

    /*************数据加载方法*************/
    public boolean isChaoyiEnabled() {
        // Re-reads the preference, so the returned value also updates isChaoyiMode for later
        // calls.
        loadChaoyiMode();

        return isChaoyiMode;
    }

    /**
     * Maps the chosen order-type label to orderMode for the current market, writes the label into
     * editText and enables or locks price entry to match; does nothing until currentCode is set.
     */
    public void updatePriceField(String fieldText, EditText editText,
                                 PriceKeyboardPopup numPad, TradeOrderPage orderPage) {
        if (currentCode != null) {
            // Market IDs not named in this chain leave marketGroupType as it was, so the label
            // lookup below then uses the group of an earlier contract.
            if ((currentCode.MarketID == 1021)
                    || (currentCode.MarketID == 1091)) {
                marketGroupType = 3;
            } else if ((currentCode.MarketID == 1020)
                    || (currentCode.MarketID == 1090)) {
                marketGroupType = 2;
            } else if ((currentCode.MarketID == 2000)
                    || (currentCode.MarketID == 2001)
                    || (currentCode.MarketID == 2090)
                    || (currentCode.MarketID == 21001)
                    || (currentCode.MarketID == 21005)
                    || (currentCode.MarketID == 22001)) {
                marketGroupType = 4;
            } else if ((currentCode.MarketID == 2100)
                    || (currentCode.MarketID == 2101)
                    || (currentCode.MarketID == 2102)
                    || (currentCode.MarketID == 2190)
                    || (currentCode.MarketID == 21002)
                    || (currentCode.MarketID == 21006)) {
                marketGroupType = 5;
            } else if ((currentCode.MarketID == 21003)
                    || (currentCode.MarketID == 2200)
                    || (currentCode.MarketID == 21007)
                    || (currentCode.MarketID == 2201)
                    || (currentCode.MarketID == 2290)
                    || (currentCode.MarketID == 2202)) {
                marketGroupType = 6;
            } else if ((currentCode.MarketID == 21004)
                    || (currentCode.MarketID == 2300)
                    || (currentCode.MarketID == 2390)) {
                marketGroupType = 7;
            } else if ((currentCode.MarketID == 2400)
                    || (currentCode.MarketID == 2490)) {
                marketGroupType = 10;
            }

            // Each group looks the text up in its own label array and takes the code at the same
            // index; empty text or a label not in the array gives -1. Groups 8 and 9, which only
            // getOrderTypeList sets, match no branch and leave orderMode unchanged.
            if (marketGroupType == 3) {
                int index1 = PbSTD.IsHave(ConditionOrderPopup.labelsWithBestFive, fieldText);
                if (!fieldText.isEmpty() && index1 >= 0) {
                    orderMode = ConditionOrderPopup.codesWithBestFive[index1];
                } else {
                    orderMode = -1;
                }
            } else if (marketGroupType == 2) {
                int index2 = PbSTD.IsHave(ConditionOrderPopup.marketOrderLabels, fieldText);
                if (!fieldText.isEmpty() && index2 >= 0) {
                    orderMode = ConditionOrderPopup.marketOrderCodes[index2];
                } else {
                    orderMode = -1;
                }
            } else if (marketGroupType == 4) {
                int index3 = PbSTD.IsHave(ConditionOrderPopup.labelsBasic, fieldText);
                if (!fieldText.isEmpty() && index3 >= 0) {
                    orderMode = ConditionOrderPopup.codesBasic[index3];
                } else {
                    orderMode = -1;
                }
            } else if (marketGroupType == 5) {
                int index4 = PbSTD.IsHave(ConditionOrderPopup.labelsPlainMarket, fieldText);
                if (!fieldText.isEmpty() && index4 >= 0) {
                    orderMode = ConditionOrderPopup.codesPlainMarket[index4];
                } else {
                    orderMode = -1;
                }
            } else if (marketGroupType == 6) {
                int index5 = PbSTD.IsHave(ConditionOrderPopup.labelsPlainMarketAlt, fieldText);
                if (!fieldText.isEmpty() && index5 >= 0) {
                    orderMode = ConditionOrderPopup.codesPlainMarketAlt[index5];
                } else {
                    orderMode = -1;
                }
            } else if (marketGroupType == 7) {
                int index6 = PbSTD.IsHave(ConditionOrderPopup.labelsBestOneBestFive, fieldText);
                if (!fieldText.isEmpty() && index6 >= 0) {
                    orderMode = ConditionOrderPopup.codesBestOneBestFive[index6];
                } else {
                    orderMode = -1;
                }
            } else if (marketGroupType == 10) {
                int index1 = PbSTD.IsHave(ConditionOrderPopup.labelsBasicAlt, fieldText);
                if (!fieldText.isEmpty() && index1 >= 0) {
                    orderMode = ConditionOrderPopup.codesBasicAlt[index1];
                } else {
                    orderMode = -1;
                }
            }

            if (isChaoyiMode){
                // In chaoyi mode the displayed text is rebuilt from the marketOrderLabels entry at
                // orderMode, whatever the market group: its last character is dropped and "超一"
                // appended.
                String text = ConditionOrderPopup.marketOrderLabels[orderMode];
                String subText = text.substring(0, (text.length() - 1));
                subText += "超一";
                fieldText = subText;
            }
            editText.setText(fieldText);

            // Modes -1 to 4 and chaoyi mode leave the price field and the step buttons usable and
            // clear any selected price on the keypad.
            if (orderMode == -1
                    || orderMode == 0
                    || orderMode == 1
                    || orderMode == 2
                    || orderMode == 3
                    || orderMode == 4
                    || isChaoyiMode) {
                if (numPad != null) {
                    numPad.setPriceEditable(true);
                    numPad.notifyPriceSelected(-1);
                }
                orderPage.getAddPriceButton().setEnabled(true);
                orderPage.getReducePriceButton().setEnabled(true);
            }
            else {
                // Any other mode clears both step flags, pushes them to the page, and locks price
                // editing and the two price-step buttons.
                isStepMode = false;
                isDefaultStep = false;
                orderPage.setFokState(isStepMode, numPad);
                orderPage.setFakState(isDefaultStep, numPad);

                if (numPad != null) {
                    numPad.setPriceEditable(false);
                }
                orderPage.getAddPriceButton().setEnabled(false);
                orderPage.getReducePriceButton().setEnabled(false);
            }

            // For modes 0 to 4 in chaoyi mode the keypad's limit-up entry is also disabled.
            if (orderMode == 0
                    || orderMode == 1
                    || orderMode == 2
                    || orderMode == 3
                    || orderMode == 4) {
                if (isChaoyiMode){
                    if (numPad != null) {
                        numPad.setLimitUpEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * 加载行情数据
     *
     * @param outStock stock存储对象
     * @param code     代码
     * @return 是否加载成功
     */
    public boolean loadQuote(PbStockRecord outStock, PbCodeInfo code, boolean isStock) {
        // Fills outStock from a quote cache and returns whether data was found; false without
        // lookup when outStock is null, the market is 0 or the code is null or empty.
        boolean islistenSuccsess = false;
        short marketid = code.MarketID;
        String contractid = code.ContractID;
        if (outStock == null || marketid == 0 || contractid == null || contractid.isEmpty()) {
            return islistenSuccsess;
        }
        // The pool is chosen from the code's market and group flag; isStock is passed through
        // unchanged.
        if (MarketTypeUtil.isQHQQMarket(code.MarketID, code.GroupFlag)) {
            // 期权类行情缓存池
            islistenSuccsess = PbHQDataManager.getInstance().getHQData_QHQQ().getData(outStock, marketid, contractid, isStock);
        } else {
            // 所有市场行情缓存池
            islistenSuccsess = PbHQDataManager.getInstance().getHQData_Other().getData(outStock, marketid, contractid, isStock);
        }
        return islistenSuccsess;
    }

    /**
     * Like loadQuote, but takes no group flag, so the group flag comes from the market's name
     * table entry instead.
     */
    public boolean loadQuoteByMarket(PbStockRecord outStock, short marketid, String contractid, boolean isListen) {
        boolean result = false;
        if (outStock == null || marketid == 0 || contractid == null || contractid.isEmpty()) {
            return result;
        }

        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketid);
        if (nameTable != null) {
            PbNameTableItem item = new PbNameTableItem();
            nameTable.getItemData(item, marketid, contractid);
            // result first stores whether the name table entry belongs to the option pool; with no
            // name table or no matching entry it stays false and the general pool is used.
            if (item.MarketID != 0 && item.ContractID != null && !item.ContractID.isEmpty()) {
                result = MarketTypeUtil.isQHQQMarket(item.MarketID, item.GroupFlag);
            }
        }

        // The same variable is then overwritten with the lookup result, which is what gets
        // returned.
        if (result) {
            // 期权类行情缓存池
            result = PbHQDataManager.getInstance().getHQData_QHQQ().getData(outStock, marketid, contractid, isListen);
        } else {
            // 所有市场行情缓存池
            result = PbHQDataManager.getInstance().getHQData_Other().getData(outStock, marketid, contractid, isListen);
        }
        return result;
    }

    /**
     * 订阅当前合约、持仓合约和自选合约的行情
     */
    public void subscribeQuotes(PbCodeInfo currentCode, ArrayList<PbCodeInfo> workList) {
        // 添加当前合约
        if (workList == null) {
            // A null workList is replaced by a new list, so callers passing null get a
            // subscription built only from this method's own sources.
            workList = new ArrayList<PbCodeInfo>();
        }

        // A non-null argument also becomes the panel's currentCode; otherwise the stored
        // currentCode, if any, is subscribed.
        if (currentCode != null) {
            this.currentCode = currentCode;
            workList.add(currentCode);
        } else if (this.currentCode != null) {
            workList.add(this.currentCode);
        }

        // holdStockSource is replaced even when the trade data returns null, and holdStock is
        // replaced by a clone only when a "data" array is present.
        holdStockSource = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (holdStockSource != null) {
            JSONArray holdStockCfg = (JSONArray) holdStockSource.get("data");
            if (holdStockCfg != null) {
                holdStock = (JSONObject) holdStockSource.clone();
                int count = 0;

                // 持仓合约
                for (int i = 0; i < holdStockCfg.size(); i++) {
                    JSONObject jsonObject = (JSONObject) holdStockCfg.get(i);
                    String tradeMarketCode = jsonObject.getAsString("54");
                    String tradeContractID = jsonObject.getAsString("63");

                    StringBuffer hqCode = new StringBuffer();
                    // Each holding's trade market and code are converted to a quote market ID,
                    // with the quote code written into hqCode.
                    int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketCode, tradeContractID, hqCode, null);

                    boolean newContractFlag = true;
                    // Duplicates are checked against the first count entries of workList, where
                    // count is the number of holdings added so far; the self-selected list added
                    // below is not checked for duplicates.
                    for (int j = 0; j < count; j++) {
                        // 合约已存在则不需要重新添加
                        PbCodeInfo currentCodeInfo = workList.get(j);
                        if (hqMarketID == currentCodeInfo.MarketID && hqCode.toString().equalsIgnoreCase(currentCodeInfo.ContractID)) {
                            newContractFlag = false;
                            break;
                        }
                    }
                    if (newContractFlag) {
                        workList.add(new PbCodeInfo((short) hqMarketID, hqCode.toString()));
                        count++;
                    }
                }
            }
        }

        // 自选
        List<PbCodeInfo> myStockList = PbSelfStockManager.getInstance().getSelfStockList();
        workList.addAll(myStockList);

        // Each entry becomes a string of the form {"2": market, "3": code}, and the array is
        // wrapped under key "1" for the subscribe call.
        PbJSONArray arrayContractCode = new PbJSONArray();
        for (int i = 0; i < workList.size(); i++) {
            PbCodeInfo codeInfo = workList.get(i);
            PbJSONObject jsonObject = new PbJSONObject();
            jsonObject.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            jsonObject.put("3", codeInfo.ContractID, false);
            arrayContractCode.add(jsonObject.getString());
        }

        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", arrayContractCode.getString(), true);
        String corresponding = jsonObject.toJSONString();

        if (hqService != null) {
            // The subscription is sent only when the quote module was found; its request number
            // goes to slot 1.
            requestIds[1] = hqService.HQSubscribe(sessionId, sessionSeq, 0, corresponding);
        }
    }

    /**
     * Fills currentStock from the name table when the quote pools have nothing for code. On a
     * cache hit this method leaves currentStock untouched and drops the loaded record;
     * loadCurrentOption handles that case itself.
     */
    public void loadRecordFromHQ(PbCodeInfo code) {
        if (code != null) {
            PbStockRecord record = new PbStockRecord();
            boolean result = loadQuote(record, code, false);
            if (!result) {
                // 从代码表中加载合约
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(code.MarketID);
                if (nameTable != null) {
                    PbNameTableItem item;
                    // Scans the market's name table linearly and stops at the first entry whose
                    // market matches and whose code matches ignoring case.
                    for (int i = 0; i < nameTable.getNum(code.MarketID); i++) {
                        item = nameTable.getItemData(i);
                        if (item != null
                                && item.MarketID == code.MarketID
                                && code.ContractID.equalsIgnoreCase(item.ContractID)) {
                            currentStock = record;
                            currentStock.PriceDecimal = item.PriceDecimal;
                            currentStock.PriceRate = item.PriceRate;
                            currentStock.VolUnit = item.VolUnit;

                            currentStock.ContractName = item.ContractName;
                            currentStock.ContractID = item.ContractID;
                            currentStock.MarketID = item.MarketID;

                            currentStock.GroupCode = item.GroupCode;
                            currentStock.GroupOffset = item.GroupOffset;
                            currentStock.ExchContractID = item.ExchContractID;
                            currentStock.GroupOffset = item.GroupOffset;
                            currentStock.GroupFlag = item.GroupFlag;
                            break;
                        }
                    }
                }

                // The stock then gets its market code, trade fields, start and end values and
                // group flag from the market info; without group info it keeps the name table
                // group flag and the failure is logged.
                if (currentStock != null) {
                    PbMarketBasicInfo.PbMarketGroupInfo groupInfo = PbHQDataManager.getInstance().getMarketInfo()
                            .searchMarketGroupInfo(currentStock.MarketID, null, currentStock.GroupOffset);
                    PbMarketBasicInfo marketBasicInfo = PbHQDataManager.getInstance().getMarketInfo()
                            .getItemByMarket(currentStock.MarketID);
                    if (marketBasicInfo != null) {
                        currentStock.MarketCode = marketBasicInfo.Code;
                    }
                    if (groupInfo != null) {
                        currentStock.TradeFields = groupInfo.TradeFields;
                        PbSTD.memcpy(currentStock.Start, groupInfo.Start, 4);
                        PbSTD.memcpy(currentStock.End, groupInfo.End, 4);

                        currentStock.GroupFlag = groupInfo.Flag;
                    } else {
                        PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId="
                                + (int) currentStock.HQRecord.MarketID + ",code="
                                + currentStock.HQRecord.ContractID);
                    }

                    // The record is put into the option pool or the general pool by the same test
                    // loadQuote uses, so a later loadQuote for this code can find it.
                    if (MarketTypeUtil.isQHQQMarket(currentStock.MarketID, currentStock.GroupFlag)) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(currentStock,false);

                    } else {
                        PbHQDataManager.getInstance().getHQData_Other().addRecord(currentStock, false);
                    }
                }
            }
        }
    }

    /**
     * 刷新持仓，并联合刷新相关行情数据到视图
     *
     * @param needUpdate
     * @param retainPnlFlag
     */
    public void refreshHoldStock(boolean needUpdate, boolean retainPnlFlag,
                                 PositionListView orderList, ZszyDialog progressbar) {
        // Nothing happens without a list view or current trade data.
        if (orderList != null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                // A full refresh reloads holdings, merges dealt step data, redraws, re-subscribes
                // quotes and re-queries cloud accounts; the progress dialog is dismissed only when
                // holdings were returned.
                if (needUpdate) {
                    holdStockSource = tradeData.GetHoldStock();
                    if (holdStockSource != null) {
                        holdStock = (JSONObject) holdStockSource.clone();

                        mergeDealedSteps();

                        orderList.updateView(holdStock, true, false);
                        subscribeQuotes(null, null);
                        notifyDataChanged();

                        if (progressbar != null) {
                            if (progressbar.isShowing()) {
                                progressbar.dismiss();
                            }
                        }
                    }
                } else {
                    // Without needUpdate the cached holdStock is redrawn as is, passing
                    // retainPnlFlag through to the view.
                    if (holdStock != null) {
                        orderList.updateView(holdStock, false, retainPnlFlag);
                    }
                }
            }
        }
    }

    /**
     * For each holding row with a matching market and code in the dealt step list, the "244" value
     * is copied onto the row. A row with no match keeps its own value. The step runs only when
     * both the dealt list and the source holdings are non-empty.
     */
    public void mergeDealedSteps() {
        if (holdStock != null) {
            JSONArray iHoldStockCfg = (JSONArray) holdStock.get("data");
            if (iHoldStockCfg != null) {
                JSONArray MergeHoldStockCfg = new JSONArray();

                // The dealt list comes from GetStepOptionDealedList, whose "data" array is read
                // directly.
                JSONArray dealedListCfg = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
                if (dealedListCfg != null) {
                    //合并数据
                    if (dealedListCfg.size() > 0) {
                        MergeHoldStockCfg.addAll(dealedListCfg);
                    }

                    JSONArray sourceCfg = (JSONArray) holdStockSource.get("data");
                    if (sourceCfg != null && sourceCfg.size() > 0) {
                        // occupiedSize is only computed; the loop runs over the rows of holdStock.
                        int occupiedSize = sourceCfg.size();

                        // 把同一合约成交数据中的 244 字段写回持仓，未匹配时保留持仓自己的值
                        String stkCode;
                        String market;
                        int count = 0;
                        for (int i = 0; i < iHoldStockCfg.size(); i++) {
                            JSONObject obj = (JSONObject) iHoldStockCfg.get(i);
                            stkCode = obj.getAsString("63");
                            market = obj.getAsString("54");

                            int cfgSize = MergeHoldStockCfg.size();
                            if (cfgSize > 0) {
                                for (int k = 0; k < cfgSize; k++) {
                                    JSONObject json = (JSONObject) MergeHoldStockCfg.get(k);
                                    String tmarket = json.getAsString("54");
                                    String tmpStkCode = json.getAsString("63");
                                    if (tmpStkCode.equalsIgnoreCase(stkCode) && tmarket.equalsIgnoreCase(market)) {

                                        // The "244" value is parsed as an int and written back as
                                        // a string, so a matched row receives the integer form of
                                        // the dealt row's value.
                                        count = PbSTD.StringToInt(json.getAsString("244"));
                                        PbSTD.StringToValue(json.getAsString("245"));
                                        obj.put("244", String.valueOf(count));
                                        // Only the first dealt row for a holding is used; later
                                        // rows with the same market and code are ignored.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks CloudTradeAccountSync to query trade accounts with argument 2; skipped until
     * setListener has run.
     */
    private void notifyDataChanged() {
        if (listener != null) {
            CloudTradeAccountSync.getInstance(listener).queryTradeAccounts(2);
        }
    }


    /**
     * 加载可交易期权的搜索列表
     */
    public void loadSearchStocks() {
        // Fills searchStocks with the contracts that can be traded; without trade data the list is
        // left as it was.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        ArrayList<PbStockSearchDataItem> itemList = tradeData.getSearchStockList();
        // A cached list on the trade data replaces searchStocks entirely.
        if (itemList != null && itemList.size() > 0) {
            searchStocks.clear();
            searchStocks.addAll(itemList);

        } else {
            // Otherwise the local search codes are filtered against the tradeable option list;
            // when either list is null or empty nothing changes.
            ArrayList<PbStockSearchDataItem> localList = PbGlobalData.getInstance().getSearchCodeArray();
            ArrayList<PbTradeDataItem> hotOptionList = tradeData.getCanTradeOptionList();
            if (!(hotOptionList == null || hotOptionList.isEmpty() || localList == null || localList.isEmpty())) {
                int localCount = localList.size();

                int hotCount = hotOptionList.size();
                HashMap<String, String> target = new HashMap<String, String>();
                // Keys are lower-cased quote codes so the lookup below ignores case; a later item
                // with the same code replaces an earlier one.
                for (PbTradeDataItem item : hotOptionList) {
                    target.put(item.hqCode.toLowerCase(), item.tradeMarket);
                }

                short localMarket;
                String localContractID, tradeMarket;
                for (int ii = 0; ii < localCount; ii++) {
                    PbStockSearchDataItem localItem = localList.get(ii);
                    localMarket = localItem.market;
                    localContractID = localItem.code;

                    // Items in markets or groups excluded by any of the MarketTypeUtil checks are
                    // skipped.
                    boolean contractHasNoRegulation = MarketTypeUtil.isExcludedMarket(localMarket)
                            || MarketTypeUtil.isExcludedGroupFirst(localMarket, localItem.groupFlag)
                            || MarketTypeUtil.isExcludedGroupSecond(localMarket, localItem.groupFlag)
                            || MarketTypeUtil.isExcludedGroupThird(localMarket, localItem.groupFlag)
                            || MarketTypeUtil.isExcludedGroupFourth(localMarket, localItem.groupFlag)
                            || MarketTypeUtil.isExcludedGroupFifth(localMarket, localItem.groupFlag)
                            || MarketTypeUtil.isExcludedGroupSixth(localMarket, localItem.groupFlag);
                    if (contractHasNoRegulation) {
                        continue;
                    }

                    // The local market is converted with group offset 0 and must equal the trade
                    // market stored for the same code, compared ignoring case.
                    tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(localMarket, 0);
                    String targetMarket = target.get(localContractID.toLowerCase());
                    if (targetMarket != null && targetMarket.equalsIgnoreCase(tradeMarket)) {
                        // Matches are also added to the trade data's search list, so the next call
                        // takes the cached branch above. In this branch searchStocks is appended
                        // to without clearing.
                        tradeData.addStockIntoSearchList(localItem);
                        searchStocks.add(localItem);
                    }
                }
            }
        }

    }

    /**
     * moneyInfo ends up as whatever GetMoney returns.
     */
    public void refreshMoney() {
        if (moneyInfo == null) {
            moneyInfo = new JSONObject();
        }

        moneyInfo = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetMoney();
    }

    /**
     * Both visibility callbacks are left empty.
     */
    public void onHide() {
    }

    public void onShow() {
    }

    /**
     * Sends a flash sync with the current trade data's cid, 0 and an empty string; skipped when
     * the trade module was not found.
     */
    public void syncFlash() {
        if (tradeService != null) {
            tradeService.WTSynFlash(
                    PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
    }

    /***********************委托*********************/
    /**
     * 启动自动撤单
     */
    public void startAutoWithdraw() {
        // Needs both records; setting state "1" lets the timer task withdraw, while
        // checkEntrustStatus may move it to "2" or "3" first.
        if (currentRecord == null || secondaryRecord == null) {
            return;
        }

        currentRecord.mWTZT = "1";
        // 启用定时
        scheduleWithdrawals(sessionId, sessionSeq);
    }

    private void scheduleWithdrawals(int cid, int serialNo) {
        // Any earlier timer is stopped before a new one is made, so repeated starts keep one
        // pending schedule.
        cancelTimer();

        // The delay is the KJFS_ZDCD_TIME_QH preference in seconds, default 10, so the first run
        // comes 10 * 1000 = 10000 ms after scheduling.
        long time = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
        autoCancelTimer = new Timer();
        autoCancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels the timer it belongs to on its first run, so the repeat period
                // given below never produces a second run.
                autoCancelTimer.cancel();
                setWithdrawing(false);
                // Runs on the Timer's background thread. Withdrawal happens only with watched
                // entrusts, a trading login and a record state still at "1"; otherwise the task
                // just clears the withdrawing flag.
                if (pendingEntrustIds.size() > 0 && PbJYDataManager
                        .getInstance().getCurrentTradeData().mTradeLoginFlag) {
                    PbLog.d("WTCD", "size"
                            + String.valueOf(pendingEntrustIds.size()));
                    if (currentRecord.mWTZT.equals("1")) {
                        // 撤单
                        for (int i = 0; i < pendingEntrustIds.size(); i++) {
                            String recId = pendingEntrustIds.get(i);
                            PbLog.d("WTCD", "KC" + recId);
                            withdrawOrder(currentRecord, recId);

                            // Each withdrawal is followed by a pause of m_wtIntervalTime before
                            // the next one is sent.
                            try {
                                Thread.sleep(PbJYDataManager
                                        .getInstance()
                                        .getCurrentTradeData().m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        setWithdrawing(false);
                    }
                }

            }
        }, time * 1000, time * 1000);
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        if (autoCancelTimer != null) {
            autoCancelTimer.cancel();
        }
        autoCancelTimer = null;
    }

    public void setWithdrawing(boolean isWithdrawing) {
        this.isWithdrawing = isWithdrawing;
    }

    /**
     * Finds entrustId in the withdrawable-entrust list, copies that row into record and sends a
     * withdrawal whose request number goes to slot 12; only the first withdrawable match is sent.
     */
    public void withdrawOrder(PbTradeLocalRecord record, String entrustId) {
        JSONArray dataArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (dataArray != null) {
            PbLog.d("WTCD", "drwt" + dataArray.size());
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject info = (JSONObject) dataArray.get(i);
                String wtbh = info.getAsString("65");
                String stockCode = info.getAsString("63");
                // mStockCode is taken only from the matching withdrawable row; otherwise it keeps
                // its previous value.
                // The seat number is looked up with the market code held before this row's "54"
                // value is copied in.
                String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(record.mMarketCode);
                // The number is compared ignoring case; a match whose status is not withdrawable
                // is logged and the scan goes on.
                if (wtbh.equalsIgnoreCase(entrustId)) {
                    String wtzt = info.getAsString("156");
                    if (MarketTypeUtil.isWithdrawableStatus(wtzt)) {
                        record.mStockCode = stockCode;
                        record.mWTBH = info.getAsString("65");
                        record.mWTSHJ = info.getAsString("160");
                        record.mMarketCode = info.getAsString("54");
                        record.mXWH = xwh;
                        record.mXDXW = info.getAsString("162");
                        // 添加委托状态
                        record.mWTZT = info.getAsString("156");
                        // 添加委托状态码描述
                        record.mWTZTMC = info.getAsString("157");
                        record.mBiaodiCode = info.getAsString("121");
                        record.mBiaodiMC = info.getAsString("122");
                        record.mWTPrice = info.getAsString("129");
                        record.mWTSL = info.getAsString("130");
                        String kptype = info.getAsString("44");
                        PbLog.d("WTCD", record.mWTBH);
                        // record.mGDZH is not taken from the row, so the withdrawal sends whatever
                        // account the record already held.
                        requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, sessionId, sessionSeq, record.mWTBH, record.mWTSHJ,
                                record.mGDZH, record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, kptype);
                        break;
                    } else {
                        PbLog.d("WTCD", "drwtcontinuetempWTBH");
                    }
                }
            }
        }
        // The withdrawing flag is cleared when the record's entrust number is still a watched one,
        // whether or not a request was sent in this call.
        boolean hasFound = pendingEntrustIds.contains(record.mWTBH);
        if (hasFound) {
            isWithdrawing = false;
        }
    }


    /**
     * 下单
     */
    public void placeOrder(PbTradeLocalRecord record, boolean redirect,
                           boolean precisionEnabled, NewTradeOrderFragment fragment) {
        // Without redirect, a pending quick-reverse withdrawal blocks the order and shows a toast;
        // with redirect the check is skipped.
        if (!redirect) {
            if (isWithdrawing) {
                // 正在自动撤单，不允许操作
                Toast.makeText(fragment.getHostActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // A lot size of 0 (the default) turns splitting off; splitting starts only when the lot
        // size is below the quantity.
        int lotSize = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_QH", 0);
        int lotAmount = PbSTD.StringToInt(record.mWTSL);
        String gdzhCode = record.mMarketCode;
        String br = record.mStockCode;
        if (lotSize > 0 && lotSize < lotAmount) {
            if (redirect) {
                if (batchOrderIds == null) {
                    batchOrderIds = new ArrayList<Integer>();
                }
                batchOrderIds.clear();
            } else {
                if (batchOrderIdsAlt == null) {
                    batchOrderIdsAlt = new ArrayList<Integer>();
                }
                batchOrderIdsAlt.clear();
            }

            // The quantity is sent in lot-size pieces with the remainder last: lot size 3 and
            // quantity 8 send 3, 3 and 2.
            while (lotAmount > 0) {
                int quantity;
                if (lotAmount > lotSize) {
                    quantity = lotSize;
                } else {
                    quantity = lotAmount;
                }
                lotAmount -= quantity;
                String countString = PbSTD.IntToString(quantity);
                char marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
                // Split pieces always use the normal price and group flags, with m_SJ_FLAG in the
                // slot that other methods fill from orderMode.
                int serialId = PbJYDataManager.getInstance().Request_WT(-1, sessionId, sessionSeq, gdzhCode, br, record.mMMLB,
                        record.mKPBZ, countString, record.mWTPrice,
                        record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType,
                        m_SJ_FLAG, marketFlag, OrderFlags.GROUP_FLAG_NORMAL, '1', "0");
                if (redirect) {
                    batchOrderIds.add(serialId);
                } else {
                    batchOrderIdsAlt.add(serialId);
                }
                // The pause runs on the calling thread after each piece, including the last one.
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            fragment.onOrderSubmitted();
        } else {
            int commandNo;
            // A single request stores its number in slot 10 with redirect and in slot 11 without;
            // both carry the same arguments.
            if (redirect) {
                char marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
                commandNo = PbJYDataManager.getInstance().Request_WT(-1,
                        sessionId,
                        sessionSeq,
                        gdzhCode,
                        br,
                        record.mMMLB,
                        record.mKPBZ,
                        record.mWTSL,
                        record.mWTPrice,
                        record.mGDZH,
                        record.mXWH,
                        record.mBDFlag,
                        record.mSJType,
                        m_SJ_FLAG,
                        marketFlag,
                        OrderFlags.GROUP_FLAG_NORMAL,
                        '1',
                        "0");
                requestIds[10] = commandNo;
            } else {
                char marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
                commandNo = PbJYDataManager.getInstance().Request_WT(
                        -1,
                        sessionId,
                        sessionSeq,
                        gdzhCode,
                        br,
                        record.mMMLB,
                        record.mKPBZ,
                        record.mWTSL,
                        record.mWTPrice,
                        record.mGDZH,
                        record.mXWH,
                        record.mBDFlag,
                        record.mSJType,
                        m_SJ_FLAG,
                        marketFlag,
                        OrderFlags.GROUP_FLAG_NORMAL,
                        '1',
                        "0");

                requestIds[11] = commandNo;
            }
            fragment.onOrderSubmitted();
        }

        // With precisionEnabled the step flags are cleared and the fragment's order panel is reset
        // after sending.
        if (precisionEnabled) {
            resetFlags();

            if (fragment != null) {
                fragment.resetOrderPanel();
            }
        }
    }

    /**
     * Builds and sends an order for currentStock from the panel's mmlbFlag, kpbzFlag and wtPrice
     * and the quantity typed on the page; does nothing without a current stock.
     */
    public void submitOrder(boolean precisionEnabled, TradeOrderPage inputPack,
                            NewTradeOrderFragment fragment) {
        if (currentStock != null) {
            // Trade market, trade code, account and seat are all derived from currentStock, so the
            // page does not supply them.
            String gdzhCode = PbTradeData
                    .GetTradeMarketFromHQMarket(
                            currentStock.MarketID, currentStock.GroupOffset);
            String br = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetTradeCodeFromHQCode(currentStock.ContractID,
                            currentStock.ExchContractID,
                            currentStock.MarketID);
            String gdzh = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetGDZHFromMarket(gdzhCode);
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData()
                    .GetXWHFromMarket(gdzhCode);
            char marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
            char bdFlag = OrderFlags.GROUP_FLAG_NORMAL;
            char sjType = '2';
            if (orderMode == 9) {

                sjType = '1';
                marketFlag = OrderFlags.PRICE_FLAG_MARKET;
            } else if (orderMode == 22) {

                sjType = '1';
                marketFlag = OrderFlags.PRICE_FLAG_MARKET;
            } else if (orderMode == 26) {

                sjType = '1';
                marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
            } else if (orderMode == 28) {

                sjType = '3';
                marketFlag = OrderFlags.PRICE_FLAG_MARKET;
            } else if (orderMode == 29) {

                sjType = '3';
                marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
            } else if (orderMode == 20) {

                sjType = 'G';
                marketFlag = OrderFlags.PRICE_FLAG_MARKET;
            } else if (orderMode == 21) {

                sjType = 'G';
                marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
            } else if (isStepMode) {

                sjType = '2';
                marketFlag = OrderFlags.PRICE_FLAG_MARKET;
                bdFlag = OrderFlags.GROUP_FLAG_STEP;
            } else if (isDefaultStep) {

                sjType = '2';
                marketFlag = OrderFlags.PRICE_FLAG_MARKET;
                bdFlag = OrderFlags.GROUP_FLAG_NORMAL;
            }


            int lotSize = PbPreferenceEngine.getInstance().getInt(
                    "MySettingConfig",
                    "DEFAULT_CHAIDAN_NUM_QH", 0);
            // The typed quantity is parsed here only for the split decision; an unsplit order
            // sends the text as typed.
            int lotAmount = PbSTD.StringToInt(inputPack.getQuantityEdit().getText()
                    .toString());
            if (lotSize > 0 && lotSize < lotAmount) {
                if (batchOrderIds == null) {
                    batchOrderIds = new ArrayList<Integer>();
                }
                batchOrderIds.clear();

                while (lotAmount > 0) {
                    int quantity;
                    if (lotAmount > lotSize) {
                        quantity = lotSize;
                    } else {
                        quantity = lotAmount;
                    }
                    lotAmount -= quantity;
                    String countString = PbSTD.IntToString(quantity);
                    // Each piece sends 0 and getOrderModeChar() after the seat, followed by the
                    // sjType, price flag and group flag chosen above.
                    int commandNo = PbJYDataManager.getInstance().Request_WT(-1, sessionId, sessionSeq, gdzhCode, br, mmlbFlag,
                            kpbzFlag, countString, wtPrice,
                            gdzh, xwh, 0, getOrderModeChar(),
                            sjType,
                            marketFlag, bdFlag, '1', "0");
                    batchOrderIds.add(commandNo);

                    try {
                        Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                fragment.onOrderSubmitted();
            } else {
                int reqId = PbJYDataManager
                        .getInstance().Request_WT(
                                -1,
                                sessionId,
                                sessionSeq,
                                gdzhCode,
                                br,
                                mmlbFlag,
                                kpbzFlag,
                                inputPack.getQuantityEdit().getText()
                                        .toString(), wtPrice, gdzh, xwh, 0,
                                getOrderModeChar(),
                                sjType,
                                marketFlag, bdFlag, '1', "0");
                // A single order's request number goes to slot 5, the same slot placeSplitOrder
                // uses.
                requestIds[5] = reqId;
                fragment.onOrderSubmitted();
            }

            if (precisionEnabled) {
                resetFlags();

                if (fragment != null) {
                    fragment.resetOrderPanel();
                }
            }
        }
    }

    /**
     * 按记录下单，数量超过拆单数时分批下单
     */
    public void placeSplitOrder(PbTradeLocalRecord record,
                                boolean precisionEnabled, NewTradeOrderFragment fragment) {
        // Sends record's order with flags derived from orderMode and the step flags, splitting by
        // the DEFAULT_CHAIDAN_NUM_QH lot size as the other order methods do.
        int lotSize = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_QH", 0);
        int lotAmount = PbSTD.StringToInt(record.mWTSL);

        char sjType = '2';
        char marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
        char bdFlag = OrderFlags.GROUP_FLAG_NORMAL;

        if (orderMode == 9) {

            sjType = '1';
            marketFlag = OrderFlags.PRICE_FLAG_MARKET;
        } else if (orderMode == 22) {

            sjType = '1';
            marketFlag = OrderFlags.PRICE_FLAG_MARKET;
        } else if (orderMode == 26) {

            sjType = '1';
            marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
        } else if (orderMode == 28) {

            sjType = '3';
            marketFlag = OrderFlags.PRICE_FLAG_MARKET;
        } else if (orderMode == 29) {

            sjType = '3';
            marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
        } else if (orderMode == 20) {

            sjType = 'G';
            marketFlag = OrderFlags.PRICE_FLAG_MARKET;
        } else if (orderMode == 21) {

            sjType = 'G';
            marketFlag = OrderFlags.PRICE_FLAG_NORMAL;
        } else if (isStepMode) {

            sjType = '2';
            marketFlag = OrderFlags.PRICE_FLAG_MARKET;
            bdFlag = OrderFlags.GROUP_FLAG_STEP;
        } else if (isDefaultStep) {

            sjType = '2';
            marketFlag = OrderFlags.PRICE_FLAG_MARKET;
            bdFlag = OrderFlags.GROUP_FLAG_NORMAL;
        }

        if (lotSize > 0 && lotSize < lotAmount) {
            if (batchOrderIds == null) {
                batchOrderIds = new ArrayList<Integer>();
            }
            batchOrderIds.clear();

            while (lotAmount > 0) {
                int quantity;
                if (lotAmount > lotSize) {
                    quantity = lotSize;
                } else {
                    quantity = lotAmount;
                }
                lotAmount -= quantity;
                String countString = PbSTD.IntToString(quantity);
                // Market, code, direction, open flag, price, account and seat all come from
                // record, while sjType and the two flags come from the mode mapping.
                int serialId = PbJYDataManager.getInstance().Request_WT(
                        -1, sessionId, sessionSeq, record.mMarketCode,
                        record.mStockCode, record.mMMLB,
                        record.mKPBZ, countString, record.mWTPrice,
                        record.mGDZH, record.mXWH, record.mBDFlag,
                        record.mSJType, sjType,
                        marketFlag, bdFlag, '1', "0");
                batchOrderIds.add(serialId);

                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            fragment.onOrderSubmitted();
        } else {

            int commandNo = PbJYDataManager.getInstance().Request_WT(
                    -1, sessionId, sessionSeq, record.mMarketCode,
                    record.mStockCode, record.mMMLB, record.mKPBZ,
                    record.mWTSL, record.mWTPrice, record.mGDZH,
                    record.mXWH, record.mBDFlag,
                    record.mSJType, sjType,
                    marketFlag, bdFlag, '1', "0");

            requestIds[5] = commandNo;
            fragment.onOrderSubmitted();
        }
        if (precisionEnabled) {
            resetFlags();

            if (fragment != null) {
                fragment.resetOrderPanel();
            }
        }
    }

    // 成交流水
    public void addDealRecord(PbStockRecord stock, boolean needReset) {
        // Appends a deal record only when needReset is true. The time is nUpdateTime divided by
        // 1000 in integer arithmetic, so the last three digits are dropped.
        if (needReset) {
            PbDealRecord record = new PbDealRecord();
            record.time = stock.HQRecord.nUpdateTime / 1000;
            record.now = stock.HQRecord.nLastPrice;
            record.totalVolume = stock.HQRecord.volume;
            record.ccl = stock.HQRecord.dOpenInterest;
            record.inoutflag = (byte) stock.HQRecord.nTradeDirect;
            // The first record is kept only when the stock has traded, and its volume is the
            // current deal amount.
            if (dealRecords.size() == 0) {
                if (stock.HQRecord.volume != 0) {
                    record.volume = stock.HQRecord.currentCJ;
                    dealRecords.add(record);
                }
            } else {
                // Later records need a larger total volume: with a last total of 500, a new total
                // of 520 appends a record with volume 20, and a total of 500 again is skipped.
                if (record.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) {
                    record.volume = record.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(record);
                }
            }
        }
    }

    /**
     * Updates the trend list only when needReset is true; the time is nUpdateTime divided by
     * 100000 in integer arithmetic.
     */
    public void addTrendRecord(PbStockRecord stock, boolean needReset) {
        if (needReset) {
            PbTrendRecord record = new PbTrendRecord();
            record.time = stock.HQRecord.nUpdateTime / 100000;
            record.volume = stock.HQRecord.currentCJ;
            record.now = stock.HQRecord.nLastPrice;

            int size = trendRecords.size();
            // Records older than the last entry are dropped. An equal time adds the volume into
            // the last entry and takes the new price; a later time appends.
            if (size == 0 || record.time >= trendRecords.get(trendRecords.size() - 1).time) {
                if (size != 0 && record.time <= trendRecords.get(trendRecords.size() - 1).time) {
                    trendRecords.get(trendRecords.size() - 1).volume += record.volume;
                    trendRecords.get(trendRecords.size() - 1).time = record.time;
                    trendRecords.get(trendRecords.size() - 1).now = record.now;
                } else {
                    // Appending is allowed while the list has at most 1500 entries, so the list
                    // can reach 1501 entries.
                    if (size <= 1500) {
                        trendRecords.add(record);
                    }
                }
            }
        }
    }

    public void loadTradeParams() {
        // Defaults are restored before any early return, so a missing contract, trade data or
        // option list leaves margin 0 and tick 0.01.
        marginRate = 0;
        minPrice = 0.01f;
        String biaodi;
        if (currentStock == null) {
            return;
        }
        biaodi = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null){
            return;
        }

        ArrayList<PbTradeDataItem> optionItems = tradeData.getCanTradeOptionList();
        if (optionItems == null || optionItems.size() <= 0) {
            return;
        }

        for (PbTradeDataItem item : optionItems) {
            // The first tradeable option whose quote code and trade market both match, ignoring
            // case, supplies the margin and the minimum price.
            if (item.hqCode.equalsIgnoreCase(currentStock.ContractID) && item.tradeMarket.equalsIgnoreCase(biaodi)) {
                marginRate = PbSTD.StringToValue(item.strDWBZJ);
                minPrice = PbSTD.StringToValue(item.strMinPrice);
                PbSTD.subZeroAndDot(item.strMinPrice);

                break;
            }
        }
    }

    public void loadCurrentOption(TradeOrderPage orderPage) {
        // A current option held by PbGlobalData takes precedence over the panel's own currentCode.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }

        if (currentCode != null) {
            PbStockRecord currentStockRecord = new PbStockRecord();
            // On a cache hit the freshly filled record becomes currentStock; on a miss
            // loadRecordFromHQ builds it from the name table.
            boolean result = loadQuote(currentStockRecord, currentCode, false);
            if (result) {
                currentStock = currentStockRecord;
                // Both paths then subscribe quotes, load trade parameters and refresh the page in
                // that order, since loadTradeParams reads currentStock.
                subscribeQuotes(currentCode, null);
                loadTradeParams();
                orderPage.refreshStockInfo(true, "", false, null);
            } else {
                loadRecordFromHQ(currentCode);
                subscribeQuotes(currentCode, null);
                loadTradeParams();
                orderPage.refreshStockInfo(true, "", false, null);
            }
        }
    }

    /**
     * Accepts every callback regardless of its arguments.
     */
    @Override
    public boolean canHandle(JSONObject data, int requestId, int errorId, int tag, int source, int count) {
        return true;
    }

    /**
     * The remaining listener callbacks are left empty, so replies dispatched to this panel are not
     * acted on here.
     */
    @Override
    public void onSubmit(JSONObject data, int requestId, int errorID, int tag, int source, int count) {

    }

    @Override
    public void onCancel(JSONObject data, int requestId, int errorID, int tag, int source, int count) {

    }

    @Override
    public void onSubmitBundle(Bundle configuredata, JSONObject data, int requestId, int errorID, int tag, int source, int count) {

    }

    @Override
    public void onSubmitMessage(Message msg, JSONObject data, int requestId, int errorID, int tag, int source, int count) {

    }

    @Override
    public void onModify(JSONObject data, int requestId, int errorID, int tag, int source, int count) {

    }

    @Override
    public void onQuery(JSONObject data, int requestId, int errorID, int tag, int source, int count) {

    }

    /**
     * 按持仓拆分出平今、平仓和开仓三部分委托数量
     */
    public void splitOrderQuantities(PbTradeLocalRecord record, boolean redirect) {

        // Resets all three split records to quantity "0" before filling them from the holdings.
        splitRecordA.clear();
        splitRecordB.clear();
        splitRecordC.clear();
        splitRecordA.mWTSL = "0";
        splitRecordB.mWTSL = "0";
        splitRecordC.mWTSL = "0";

        // kcCount collects the available quantity for record A and flCount that for record B. With
        // holdStock null both stay 0, so record C later receives the whole quantity while its
        // other fields stay cleared.
        boolean matched = false;
        int kcCount = 0;
        int flCount = 0;
        if (holdStock != null) {
            JSONArray cfgArray = (JSONArray) holdStock.get("data");
            // Holdings without a "data" array send the whole order as record C, a copy of the
            // input, and skip the allocation below.
            if (cfgArray == null){
                splitRecordC.mStockCode = record.mStockCode;
                splitRecordC.mMarketCode = record.mMarketCode;
                splitRecordC.mWTPrice = record.mWTPrice;

                splitRecordC.mKPBZ = record.mKPBZ;
                splitRecordC.mMMLB = record.mMMLB;
                splitRecordC.mGDZH = record.mGDZH;
                splitRecordC.mXWH = record.mXWH;
                splitRecordC.mSJType = record.mSJType;

                splitRecordC.mWTSL = record.mWTSL;
                return;
            }else{
                for (int i = 0; i < cfgArray.size(); i++) {
                    JSONObject object = (JSONObject) cfgArray.get(i);
                    String stockcode = object.getAsString("63");
                    String market = object.getAsString("54");
                    String chicangflag = object.getAsString("112");
                    char temp = 0;
                    // The holding must be on the side opposite the order: direction '1' requires
                    // the first character of "112" to be '0', any other direction requires '1'.
                    if (record.mMMLB == '1') {
                        temp = 0x30;
                    } else {
                        temp = 0x31;
                    }
                    // Code and market are compared ignoring case; every matching row sets the
                    // split codes and replaces, rather than adds to, the count it fills.
                    if (record.mStockCode.equalsIgnoreCase(stockcode) && record.mMarketCode.equalsIgnoreCase(market) && temp == chicangflag.charAt(0)) {
                        splitRecordB.mStockCode = stockcode;
                        splitRecordB.mMarketCode = market;

                        splitRecordA.mStockCode = stockcode;
                        splitRecordA.mMarketCode = market;

                        splitRecordC.mStockCode = stockcode;
                        splitRecordC.mMarketCode = market;

                        matched = true;
                        // For markets where IsTradeMarketSupportPingJin holds, a "503" value
                        // starting with '1' fills record B with KPBZ '2'; any other value, or a
                        // missing one, fills record A with KPBZ '1'.
                        if (PbTradeData
                                .IsTradeMarketSupportPingJin(record.mMarketCode)) {
                            char cc = '2';
                            String todayFlag = object.getAsString("503");
                            if (todayFlag != null) {
                                cc = todayFlag.charAt(0);
                            }
                            if (cc == '1') {
                                boolean isTodayProfit = PbSTD
                                        .StringToValue(object.getAsString("112")) == 0;
                                splitRecordB.mWTPrice = record.mWTPrice;
                                splitRecordC.mWTPrice = record.mWTPrice;
                                String amount = object.getAsString("137");
                                // 可用数量未知时用持仓数量减去冻结数量
                                if (amount.equalsIgnoreCase("-99999999")) {
                                    int lockamount = PbJYDataManager
                                            .getInstance()
                                            .getCurrentTradeData()
                                            .GetDJSL(stockcode, market, isTodayProfit, 0);
                                    int fl = (int) PbSTD.StringToValue(object.getAsString("135")) - lockamount;
                                    if (fl < 0) {
                                        fl = 0;
                                    }
                                    amount = PbSTD.IntToString(fl);
                                }
                                flCount = (int) PbSTD.StringToValue(amount);
                                splitRecordB.mKPBZ = '2';
                                splitRecordB.mMMLB = record.mMMLB;

                                splitRecordC.mKPBZ = record.mKPBZ;
                                splitRecordC.mMMLB = record.mMMLB;
                                splitRecordB.mGDZH = record.mGDZH;
                                splitRecordB.mXWH = record.mXWH;
                                splitRecordB.mSJType = record.mSJType;

                                splitRecordC.mGDZH = record.mGDZH;
                                splitRecordC.mXWH = record.mXWH;
                                splitRecordC.mSJType = record.mSJType;
                            } else {
                                boolean isProfit = PbSTD
                                        .StringToValue(object.getAsString("112")) == 0;
                                splitRecordA.mWTPrice = record.mWTPrice;
                                splitRecordC.mWTPrice = record.mWTPrice;
                                String amount = object.getAsString("137");
                                if (amount.equalsIgnoreCase("-99999999")) {
                                    int lockamount = PbJYDataManager
                                            .getInstance()
                                            .getCurrentTradeData()
                                            .GetDJSL(stockcode, market, isProfit, 0);
                                    int kc = (int) PbSTD.StringToValue(object.getAsString("135")) - lockamount;
                                    if (kc < 0) {
                                        kc = 0;
                                    }
                                    amount = PbSTD.IntToString(kc);
                                }
                                kcCount = (int) PbSTD.StringToValue(amount);
                                splitRecordA.mKPBZ = '1';
                                splitRecordA.mMMLB = record.mMMLB;

                                splitRecordC.mKPBZ = record.mKPBZ;
                                splitRecordC.mMMLB = record.mMMLB;
                                splitRecordA.mGDZH = record.mGDZH;
                                splitRecordA.mXWH = record.mXWH;
                                splitRecordA.mSJType = record.mSJType;

                                splitRecordC.mGDZH = record.mGDZH;
                                splitRecordC.mXWH = record.mXWH;
                                splitRecordC.mSJType = record.mSJType;
                            }
                        } else {
                            // Markets without that support always fill record A from the available
                            // amount.
                            boolean isProfit = PbSTD.StringToValue(object.getAsString("112")) == 0;
                            splitRecordA.mWTPrice = record.mWTPrice;
                            splitRecordC.mWTPrice = record.mWTPrice;
                            String amount = object.getAsString("137");
                            if (amount.equalsIgnoreCase("-99999999")) {
                                int lockamount = PbJYDataManager
                                        .getInstance().getCurrentTradeData()
                                        .GetDJSL(stockcode, market, isProfit, 0);
                                int kc = (int) PbSTD.StringToValue(object.getAsString("135")) - lockamount;
                                if (kc < 0) {
                                    kc = 0;
                                }
                                amount = PbSTD.IntToString(kc);
                            }
                            kcCount = (int) PbSTD.StringToValue(amount);
                            splitRecordA.mKPBZ = '1';
                            splitRecordA.mMMLB = record.mMMLB;

                            splitRecordC.mKPBZ = record.mKPBZ;
                            splitRecordC.mMMLB = record.mMMLB;
                            splitRecordA.mGDZH = record.mGDZH;
                            splitRecordA.mXWH = record.mXWH;
                            splitRecordA.mSJType = record.mSJType;

                            splitRecordC.mGDZH = record.mGDZH;
                            splitRecordC.mXWH = record.mXWH;
                            splitRecordC.mSJType = record.mSJType;
                        }
                    }
                }

                // With no matching holding the whole order becomes record C.
                if (!matched){
                    splitRecordC.mStockCode = record.mStockCode;
                    splitRecordC.mMarketCode = record.mMarketCode;
                    splitRecordC.mWTSL = record.mWTSL;
                    splitRecordC.mWTPrice = record.mWTPrice;

                    splitRecordC.mKPBZ = record.mKPBZ;
                    splitRecordC.mMMLB = record.mMMLB;
                    splitRecordC.mGDZH = record.mGDZH;
                    splitRecordC.mXWH = record.mXWH;
                    splitRecordC.mSJType = record.mSJType;
                }
            }

        }

        // With redirect, record B's quantity is kept first when trimming: B = 4, A = 6 and an
        // order of 7 give B 4, A 3 and C 0, while an order of 12 gives B 4, A 6 and C 2.
        if (redirect) {
            int rk = (int) PbSTD.StringToValue(record.mWTSL);
            if (rk < kcCount + flCount) {
                if (rk > flCount) {
                    kcCount = rk - flCount;
                } else {

                    kcCount = 0;
                    flCount = rk;
                }
            }

            int xk = rk - flCount - kcCount;
            splitRecordB.mWTSL = String.valueOf(flCount);
            splitRecordA.mWTSL = String.valueOf(kcCount);
            splitRecordC.mWTSL = String.valueOf(xk);
        } else {
            // Without redirect, record A's quantity is kept first: A = 6, B = 4 and an order of 7
            // give A 6, B 1 and C 0, and an order of 5 gives A 5 and B 0.
            int rk = (int) PbSTD.StringToValue(record.mWTSL);
            if (rk < kcCount + flCount) {
                if (rk > kcCount) {
                    flCount = rk - kcCount;
                } else {

                    kcCount = rk;
                    flCount = 0;
                }
            }

            int xk = rk - flCount - kcCount;
            splitRecordB.mWTSL = String.valueOf(flCount);
            splitRecordA.mWTSL = String.valueOf(kcCount);
            splitRecordC.mWTSL = String.valueOf(xk);
        }
    }


    /**
     * Sets marketGroupType from the market ID and returns that group's labels from index 5 onward;
     * an unlisted market returns an empty list and keeps the previous group.
     */
    public ArrayList<String> getOrderTypeList(int market) {
        ArrayList<String> nameList = new ArrayList<String>();
        nameList.clear();
        if ((market == 1021)
                || (market == 1091)) {
            marketGroupType = 3;
            for (int i = 0; i < ConditionOrderPopup.labelsWithBestFive.length; i++) {
                // The first five labels of each array are left out, which is why getOrderTypeName
                // adds 5 to the selected position.
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.labelsWithBestFive[i]);
                }
            }
        } else if ((market == 1020)
                || (market == 1090)) {
            marketGroupType = 2;
            for (int i = 0; i < ConditionOrderPopup.marketOrderLabels.length; i++) {
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.marketOrderLabels[i]);
                }
            }
        } else if ((market == 2000)
                || (market == 2001)
                || (market == 2090)
                || (market == 21001)
                || (market == 21005)
                || (market == 22001)) {
            marketGroupType = 4;
            for (int i = 0; i < ConditionOrderPopup.labelsBasic.length; i++) {
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.labelsBasic[i]);
                }
            }
        } else if ((market == 2100)
                || (market == 2101)
                || (market == 2102)
                || (market == 2190)
                || (market == 21002)
                || (market == 21006)) {
            marketGroupType = 5;
            // The loop bound is taken from the code array while the labels come from the matching
            // label array.
            for (int i = 0; i < ConditionOrderPopup.codesPlainMarket.length; i++) {
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.labelsPlainMarket[i]);
                }
            }
        } else if ((market == 21003)
                || (market == 2200)
                || (market == 21007)
                || (market == 2201)
                || (market == 2290)
                || (market == 2202)) {
            marketGroupType = 6;
            for (int i = 0; i < ConditionOrderPopup.labelsPlainMarketAlt.length; i++) {
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.labelsPlainMarketAlt[i]);
                }
            }
        } else if ((market == 21004)
                || (market == 2300)
                || (market == 2390)) {
            marketGroupType = 7;
            for (int i = 0; i < ConditionOrderPopup.labelsBestOneBestFive.length; i++) {
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.labelsBestOneBestFive[i]);
                }
            }
        } else if ((market == 1000)) {
            marketGroupType = 8;
            for (int i = 0; i < ConditionOrderPopup.labelsFiveLevelInstant.length; i++) {
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.labelsFiveLevelInstant[i]);
                }
            }
        } else if ((market == 1001)) {
            marketGroupType = 9;
            for (int i = 0; i < ConditionOrderPopup.labelsWithOwnBest.length; i++) {
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.labelsWithOwnBest[i]);
                }
            }
        } else if ((market == 2400)
                || (market == 2490)) {
            marketGroupType = 10;
            for (int i = 0; i < ConditionOrderPopup.labelsBasicAlt.length; i++) {
                if (i > 4) {
                    nameList.add(ConditionOrderPopup.labelsBasicAlt[i]);
                }
            }
        }

        return nameList;
    }

    /**
     * selectedID is a position in the list from getOrderTypeList for the same group: position 0
     * reads index 5 of the code and label arrays. Sets orderMode and contractName; an unhandled
     * group returns the previous name.
     */
    public String getOrderTypeName(int selectedID) {
        if (marketGroupType == 3) {
            orderMode = ConditionOrderPopup.codesWithBestFive[selectedID + 5];
            contractName = ConditionOrderPopup.labelsWithBestFive[selectedID + 5];
        } else if (marketGroupType == 2) {
            orderMode = ConditionOrderPopup.marketOrderCodes[selectedID + 5];
            contractName = ConditionOrderPopup.marketOrderLabels[selectedID + 5];
        } else if (marketGroupType == 4) {
            orderMode = ConditionOrderPopup.codesBasic[selectedID + 5];
            contractName = ConditionOrderPopup.labelsBasic[selectedID + 5];
        } else if (marketGroupType == 5) {
            orderMode = ConditionOrderPopup.codesPlainMarket[selectedID + 5];
            contractName = ConditionOrderPopup.labelsPlainMarket[selectedID + 5];
        } else if (marketGroupType == 6) {
            orderMode = ConditionOrderPopup.codesPlainMarketAlt[selectedID + 5];
            contractName = ConditionOrderPopup.labelsPlainMarketAlt[selectedID + 5];
        } else if (marketGroupType == 7) {
            orderMode = ConditionOrderPopup.codesBestOneBestFive[selectedID + 5];
            contractName = ConditionOrderPopup.labelsBestOneBestFive[selectedID + 5];
        } else if (marketGroupType == 8) {
            orderMode = ConditionOrderPopup.codesFiveLevelInstant[selectedID + 5];
            contractName = ConditionOrderPopup.labelsFiveLevelInstant[selectedID + 5];
        } else if (marketGroupType == 9) {
            orderMode = ConditionOrderPopup.codesWithOwnBest[selectedID + 5];
            contractName = ConditionOrderPopup.labelsWithOwnBest[selectedID + 5];
        } else if (marketGroupType == 10) {
            orderMode = ConditionOrderPopup.codesBasicAlt[selectedID + 5];
            contractName = ConditionOrderPopup.labelsBasicAlt[selectedID + 5];
        }

        return contractName;
    }

    /**
     * 是否有合约
     */
    public boolean hasContract() {
        // False when no stock is loaded or its contract code is null or empty.
        if (currentStock == null || TextUtils.isEmpty(currentStock.ContractID)) {
            return false;
        } else {
            return true;
        }
    }


}
