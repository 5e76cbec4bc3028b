/*
 * Builds one process-wide list of position rows from the current trade account's hold-stock data,
 * prices rows against market quotes to get a floating profit or loss, and formats account money
 * fields for display. loadPositions builds the list, once from the constructor and again on
 * demand. refreshPositions reprices the existing rows in place and can take each row's multiplier
 * from buildHoldStockList. updateTotalFloatPnl sums the row values into profitText. Once
 * registered through setListener(TradeDataDispatcher), certain modify and query callbacks are
 * handed to tasks that run one at a time on a background thread.
 */
package com.galrero.pbmobile.trade.tradedetailpages.order;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.callback.SelectionListener;
import com.galrero.pbmobile.trade.tradedetailpages.callback.TradeActionListener;
import com.galrero.pbmobile.trade.tradedetailpages.orders.task.CancelTask;
import com.galrero.pbmobile.trade.tradedetailpages.orders.task.ConfirmTask;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.galrero.commutils.strbuf.PbSTD.StringToDouble;
import static com.galrero.commutils.strbuf.PbSTD.StringToInt;
import static com.galrero.commutils.strbuf.PbSTD.StringToValue;

/**
 * Lazily created singleton; the three list-changing methods are synchronized on the instance, so a
 * reload, a reprice and a total never interleave.
 */
public class OptionPositionManager implements TradeActionListener {
    /**
     * volatile is what lets the double-checked locking in getInstance work: a thread that reads a
     * non-null value also sees the constructor's writes.
     */
    private static volatile OptionPositionManager instance;

    /**
     * One list object is kept for the singleton's life: loadPositions clears and refills it, and
     * refreshPositions mutates its rows, so callers holding the list from getPositions see both.
     */
    private List<PbFutureOption> positions;

    private TradeDataDispatcher view;
    private String profitText;
    private SelectionListener listener;
    /**
     * Looked up once by module name at construction; only subscribeQuotes uses it.
     */
    private final PbHQService hqService = (PbHQService) PbH5Utils.queryModule("PbModuleHQ");
    /**
     * A single worker thread runs ConfirmTask and CancelTask one at a time in submission order,
     * off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * loadPositions runs here and dereferences the current trade data, its hold-stock object and
     * that object's "data" with no null checks, so the first getInstance call needs all three
     * present.
     */
    private OptionPositionManager() {
        loadPositions();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each constructing one.
     */
    public static OptionPositionManager getInstance() {
        if (instance == null) {
            synchronized (OptionPositionManager.class) {
                if (instance == null) {
                    instance = new OptionPositionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Also registers this object with the dispatcher at position 0; a null argument clears the
     * field and registers nothing.
     */
    public void setListener(TradeDataDispatcher listener) {
        this.view = listener;
        if (this.view != null) this.view.insertListener(this, 0);
    }

    /**
     * Accepts every event, so the on* methods below do their own filtering.
     */
    @Override
    public boolean canHandle(JSONObject CurrentData, int CurrentStatus, int OldStatus, int nTradeType, int nDirection, int nState) {
        return true;
    }

    @Override
    public void onSubmit(JSONObject CurrentData, int CurrentStatus, int OldStatus, int nTradeType, int nDirection, int nState) {

    }

    @Override
    public void onCancel(JSONObject CurrentData, int CurrentStatus, int OldStatus, int nTradeType, int nDirection, int nState) {

    }

    @Override
    public void onSubmitBundle(Bundle outData, JSONObject CurrentData, int CurrentStatus, int OldStatus, int nTradeType, int nDirection, int nState) {

    }

    @Override
    public void onSubmitMessage(Message msg, JSONObject CurrentData, int CurrentStatus, int OldStatus, int nTradeType, int nDirection, int nState) {

    }
    @Override
    public void onModify(JSONObject CurrentData, int CurrentStatus, int OldStatus, int nTradeType, int nDirection, int nState) {
        // Only the pairing of status 90000 with trade type 10 queues a ConfirmTask; every other
        // modify event is ignored.
        if (CurrentStatus == 90000 && nTradeType == 10) {
            executor.submit(new ConfirmTask(view, CurrentData));
        }
    }

    @Override
    public void onQuery(JSONObject CurrentData, int CurrentStatus, int OldStatus, int nTradeType, int nDirection, int nState) {
        // Only the holdings reply (6014) starts a CancelTask; every other query is ignored.
        if (nTradeType == 6014) {
            executor.submit(new CancelTask(view, CurrentData));
        }
    }


    /**
     * 刷新浮动盈亏
     */
    public synchronized void updateTotalFloatPnl() {
        // Rows whose FDYK text is not numeric, such as the "----" loadPositions sets when no quote
        // was found, add nothing. Example: rows "12.50", "-3.00" and "----" give a total of 9.5.
        List<PbFutureOption> report = getPositions();
        double total = 0.0f;
        int size = report.size();
        for (int i = 0; i < size; i++) {
            String result = report.get(i).getFDYK().toString();
            if (TradeUtils.isNumeric(result)) {
                double pnl = StringToDouble(result);
                total = total + pnl;
            }
        }
        // The total is added to field "102" of the first money record. profitText keeps its old
        // value when "data" is empty or its first item is null. Example: "102" = "1000.00" plus
        // 9.5 becomes "1009.5".
        JSONObject moneyRecord = getMoneyRecord();
        JSONArray data = (JSONArray) moneyRecord.get("data");
        if (!TradeUtils.isListEmpty(data)) {
            JSONObject item = (JSONObject) data.get(0);
            if (item != null) {
                String strTemp = item.getAsString("102");
                if (TextUtils.isEmpty(strTemp) && !TradeUtils.isNumeric(strTemp)) {
                    strTemp = "0";
                }
                profitText = String.valueOf(StringToDouble(strTemp) + total);
            }
        }

    }

    private PbTradeData currentTradeData() {
        return PbJYDataManager.getInstance().getCurrentTradeData();
    }

    /**
     * The three money getters read one field each from the first money record and format it with
     * the given number of decimals.
     */
    public String getAvailableAmount(int priceDecimal) {
        JSONObject data = firstRecord(getMoneyRecord());
        return TradeUtils.formatPrice(data.getAsString("97"), priceDecimal);
    }

    public String getMarginAmount(int priceDecimal) {
        JSONObject data = firstRecord(getMoneyRecord());
        return TradeUtils.formatPrice(data.getAsString("152"), priceDecimal);
    }

    public String getFrozenAmount(int priceDecimal) {
        JSONObject data = firstRecord(getMoneyRecord());
        return TradeUtils.formatPrice(data.getAsString("111"), priceDecimal);
    }

    public JSONObject getMoneyRecord() {
        return currentTradeData().GetMoney();
    }

    /**
     * Builds {"1": [{"2": market, "3": code}, ...]} from the rows, skipping null entries, and
     * returns the service's result. A null or empty list returns -1 without calling the service.
     */
    public int subscribeQuotes(List<PbFutureOption> updateList, int flag, int module) {
        if (TradeUtils.isListEmpty(updateList)) {
            return -1;
        }
        PbJSONArray jsonArray = new PbJSONArray();
        for (int i = 0; i < updateList.size(); i++) {
            PbFutureOption option = updateList.get(i);
            if (option == null) {
                continue;
            }
            PbJSONObject object = new PbJSONObject();
            object.put("2", PbSTD.IntToString(option.getHqMarket()), false);
            object.put("3", option.getHqCode(), false);
            jsonArray.add(object.getString());
        }

        PbJSONObject hqObject = new PbJSONObject();
        hqObject.put("1", jsonArray.getString(), true);
        final String params = hqObject.toJSONString();
        return hqService.HQSubscribe(flag, module, 0, params);
    }

    /**
     * Needs "data" to exist and hold at least one element. Otherwise this throws, a
     * NullPointerException or an IndexOutOfBoundsException, and the money getters pass that on.
     */
    private JSONObject firstRecord(JSONObject positionObject) {
        return (JSONObject) ((JSONArray) positionObject.get("data")).get(0);
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public List<PbFutureOption> getPositions() {
        return positions;
    }

    /**
     * Reprices rows that already exist. It builds no new rows, so loadPositions must have run
     * first.
     */
    public synchronized void refreshPositions(JSONObject positionObject) {
        List<PbFutureOption> positionList = getPositions();
        JSONArray dealStockListEx = null;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // The adjusted hold list is built only when hold-stock data exists; otherwise every row
        // keeps its stored multiplier.
        if (tradeData != null && tradeData.GetHoldStock() != null) {
            dealStockListEx = buildHoldStockList();
        }
        if (!TradeUtils.isListEmpty(positionList)) {
            int size = positionList.size();
            PbFutureOption futureOption;
            for (int index = 0; index < size; index++) {
                futureOption = positionList.get(index);
                boolean QHQQ = futureOption.isQHQQ();
                short nhqMarket = futureOption.getHqMarket();
                String hqCode = futureOption.getHqCode();
                PbStockRecord holdRecord = new PbStockRecord();
                float averagePrice = StringToValue(futureOption.getOriginalAveragePrice().toString());
                float ccNum = StringToValue(futureOption.getCcNum().toString());
                // The position keeps its own multiplier when no adjusted hold list is available.
                int mssl = futureOption.getMSSL();
                if (dealStockListEx != null) {
                    // Matched on code and market, as loadPositions leaves out futures options
                    // without a quote and the positions can be fewer than the hold entries.
                    for (Object dealStock : dealStockListEx) {
                        JSONObject dealStockJson = (JSONObject) dealStock;
                        if (dealStockJson != null && TextUtils.equals(futureOption.getTradeCode(), dealStockJson.getAsString("63"))
                                && TextUtils.equals(futureOption.getTradeMarket(), dealStockJson.getAsString("54"))) {
                            // The first matching entry wins. A row with no match keeps its stored
                            // multiplier.
                            mssl = (int) StringToValue(dealStockJson.getAsString("244"));
                            break;
                        }
                    }
                }
                // Written back so later refreshes and displays use the same multiplier.
                futureOption.setMSSL(mssl);
                // Example for a futures-option row: a buy with average 10, quote 12, multiplier 10
                // and quantity 3 gives (12 - 10) * 10 * 3 = 60.00. A sell gives -60.00. A quote
                // with no OptionRecord still updates the price but sets FDYK to 0.00.
                if (QHQQ) { //期货期权
                    if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(holdRecord, nhqMarket, hqCode, true)) {
                        float nowPrice = QuoteFormatter.getFieldValue(5, holdRecord);
                        futureOption.setNowPrice(Float.toString(nowPrice));
                        double fdyk = 0.0f;
                        if (holdRecord.OptionRecord != null) {
                            if (futureOption.getMMBZ()) { //买入
                                fdyk = (double) (nowPrice - averagePrice) * mssl * ccNum;
                            } else {
                                fdyk = (double) (averagePrice - nowPrice) * mssl * ccNum;
                            }
                        }
                        futureOption.setFDYK(String.format("%.2f", fdyk));
                    }
                } else {
                    // Other rows have no OptionRecord check. Only here, after a successful
                    // reprice, is the SelectionListener told the row index, and only when both the
                    // listener and the dispatcher are set. Rows whose quote lookup fails keep
                    // their previous price and FDYK.
                    if (PbHQDataManager.getInstance().getHQData_Other().getData(holdRecord, nhqMarket, hqCode, true)) {
                        float nowPrice = QuoteFormatter.getFieldValue(5, holdRecord);
                        futureOption.setNowPrice(Float.toString(nowPrice));
                        double fdyk = 0f;
                        if (futureOption.getMMBZ()) {
                            fdyk = (double) (nowPrice - averagePrice) * mssl * ccNum;
                        } else {
                            fdyk = (double) (averagePrice - nowPrice) * mssl * ccNum;
                        }
                        futureOption.setFDYK(String.format("%.2f", fdyk));
                        if (listener != null && view != null)
                            listener.onSelect(index);
                    }
                }
            }
        }
    }

    public synchronized void loadPositions() {
        // A futures-option entry becomes a row only when its quote lookup succeeds, but every
        // other entry always becomes a row. So row indexes need not match hold-entry indexes.
        JSONArray positionList = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data");
        if (positions == null)
            positions = new ArrayList<>();
        else {
            positions.clear();
        }
        for (int index = 0; index < positionList.size(); index++) {
            PbFutureOption futureOption = new PbFutureOption();
            JSONObject positionObject = (JSONObject) positionList.get(index);
            String stockCode = positionObject.getAsString("63");
            String tradeMarket = positionObject.getAsString("54");
            futureOption.setTradeCode(stockCode);
            futureOption.setTradeMarket(tradeMarket);
            StringBuffer hqMarketBuffer = new StringBuffer();
            StringBuffer hqGDDMBuffer = new StringBuffer();
            // The first buffer supplies hqCode and the second supplies hyname; the return value is
            // the quote market.
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, stockCode, hqMarketBuffer, hqGDDMBuffer);
            String hqCode = hqMarketBuffer.toString();
            String hyname = hqGDDMBuffer.toString();
            futureOption.setHqMarket((short) hqMarket);
            futureOption.setHqCode(hqCode);
            short GroupFlag = 0;
            // GroupFlag stays 0 when the market has no name table, and together with hqMarket it
            // decides whether the row is a futures option.
            PbNameTable tmpNameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarket);
            if (tmpNameTable != null) {
                PbNameTableItem item = new PbNameTableItem();
                tmpNameTable.getItemData(item, hqMarket, hqCode);
                GroupFlag = item.GroupFlag;
            }
            // This multiplier from "244" is stored on the row and used for the profit or loss in
            // both branches below.
            int midssl = (int) StringToValue(positionObject.getAsString("244"));

            futureOption.setMSSL(midssl);
            boolean QHQQ = MarketTypeUtil.isFutureOption(hqMarket, GroupFlag);
            futureOption.setQHQQ(QHQQ);
            String tbbz = positionObject.getAsString("119");
            if (tbbz != null && !tbbz.isEmpty()) {
                futureOption.setTBBZ(tbbz);
            }
            if (hyname.isEmpty()) {
                hyname = "";
            }
            // Name fallback order: the name from the market conversion, then field "64", then
            // field "63".
            if (hyname.isEmpty()) {
                hyname = positionObject.getAsString("64");
            }
            if (hyname == null || hyname.isEmpty()) {
                hyname = positionObject.getAsString("63");
            }
            if (QHQQ) {
                StringBuilder nameBuf = new StringBuilder();
                ArrayList<String> names = new ArrayList<String>();
                // For futures options, a name that splitOptionName accepts is cut down to its
                // first two parts joined together.
                if (MarketTypeUtil.splitOptionName(hyname, names)) {
                    nameBuf.append(names.get(0)).append(names.get(1));
                    hyname = nameBuf.toString();
                }
            }
            futureOption.setHyName(hyname);
            String callPath = positionObject.getAsString("112");
            // mmbz is true only when "112" parses to 0. It picks the sign of the profit or loss
            // and the icons.
            boolean mmbz = (StringToValue(callPath) == 0);
            futureOption.setMMBZ(mmbz);
            int imageId;
            if (QHQQ) {//期货期权
                if (mmbz) { //买入
                    imageId = R.drawable.pb_position_quanli;
                } else { //卖出
                    imageId = R.drawable.pb_position_yiwu;
                    futureOption.setImage_three(R.drawable.pb_position_bao);
                }
                futureOption.setImage_one(imageId);
                String ccchi = positionObject.getAsString("135");
                futureOption.setCcNum(PbSTD.IntToString((int) StringToValue(ccchi)));
                PbStockRecord optionRecord = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(optionRecord, (short) hqMarket, hqCode, false)) {
                    short priceDecimal = optionRecord.PriceDecimal;
                    float averagePrice = 0f;
                    String averagePriceValue = "";
                    try {
                        averagePrice = StringToValue(positionObject.getAsString("136"));
                        // Builds a format with one more decimal than the quote uses. Example:
                        // PriceDecimal 2 gives "%.3f", so 10.5 shows as "10.500". If this step
                        // throws, the display text stays empty.
                        averagePriceValue = String.format(String.format("%%.%df", priceDecimal + 1), averagePrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    futureOption.setAveragePrice(averagePriceValue);
                    futureOption.setOriginalAveragePrice(positionObject.getAsString("136"));
                    float nowPrice = QuoteFormatter.getFieldValue(5, optionRecord);
                    float count = StringToValue(ccchi);
                    double fdyk = 0f;
                    if (optionRecord.OptionRecord != null) {
                        if (mmbz) {
                            fdyk = (double) (nowPrice - averagePrice) * midssl * count;
                        } else {
                            fdyk = (double) (averagePrice - nowPrice) * midssl * count;
                        }
                    }
                    futureOption.setFDYK(String.format("%.2f", fdyk));
                    futureOption.setImage_two(R.drawable.pb_position_qi);
                    // The due date comes from quote field 308, and only when the quote has an
                    // OptionRecord.
                    String effectDate = optionRecord.OptionRecord != null ? QuoteFormatter.getFieldTextOf(optionRecord, 308) : "";
                    futureOption.setDueDate(effectDate);
                    String kyccValue = positionObject.getAsString("137");
                    // When "137" holds this value, the available quantity is worked out as "135"
                    // minus the count from GetDJSL, floored at 0. Example: 10 held with 3 frozen
                    // gives 7; 2 held with 5 frozen gives 0.
                    if (kyccValue.equalsIgnoreCase("-99999999")) {
                        int bsType = StringToInt(positionObject.getAsString("125"));
                        int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(stockCode, tradeMarket, mmbz, bsType);
                        int tempKY = StringToInt(positionObject.getAsString("135")) - djsl;
                        if (tempKY < 0) {
                            tempKY = 0;
                        }
                        kyccValue = PbSTD.IntToString(tempKY);
                    }
                    futureOption.setKyNum(PbSTD.IntToString((int) StringToValue(kyccValue)));
                    int days = 0;
                    if (optionRecord.OptionRecord != null) {
                        days = QuoteFormatter.toDayCount(optionRecord.OptionRecord.StrikeDate);
                    }
                    futureOption.setDays(days);
                    //到期天数
                    String dueDate = "";
                    // A positive day count shows the days left. Zero shows one of two fixed texts,
                    // chosen by direction. A negative count leaves the text empty.
                    if (days > 0) {
                        dueDate = String.format("剩余%d天", days);
                    } else if (days == 0) {
                        if (mmbz) {
                            dueDate = "剩余0天";
                        } else {
                            dueDate = "等待权利方行权";
                        }
                    }
                    futureOption.setDueDays(dueDate);

                    // Margin text comes from field "152", with two decimals.
                    futureOption.setBaoZJ(String.format("%.2f", StringToValue(positionObject.getAsString("152"))));
                    positions.add(futureOption);
                }
            } else {
                PbStockRecord stockRecord = new PbStockRecord();
                boolean hasRecord = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) hqMarket, hqCode, false);
                int type = 0;
                // type starts at 0. Only markets that support PingJin read "503": a value of 1 or
                // 2 is used as it is, any other value gives 0, and a missing "503" keeps 2.
                if (PbTradeData.IsTradeMarketSupportPingJin(tradeMarket)) {
                    type = 2;
                    String ToStockRepertory = positionObject.getAsString("503");
                    int tabstyle = type;
                    if (ToStockRepertory != null) {
                        tabstyle = PbSTD.StringToInt(ToStockRepertory);
                    }
                    if (tabstyle == 2) {
                        type = 2;
                    } else if (tabstyle == 1) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                }
                // The icon starts from the direction default and is replaced only when type is 1
                // or 2.
                if (mmbz) {
                    imageId = R.drawable.pb_duocang_qh;
                    switch (type) {
                        case 1:
                            imageId = R.drawable.pb_duojin_qh;
                            break;
                        case 2:
                            imageId = R.drawable.pb_duozuo_qh;
                            break;
                        default:
                            break;
                    }
                } else {
                    imageId = R.drawable.pb_kongcang_qh;
                    switch (type) {
                        case 1:
                            imageId = R.drawable.pb_kongjin_qh;
                            break;
                        case 2:
                            imageId = R.drawable.pb_kongzuo_qh;
                            break;
                        default:
                            break;
                    }
                }
                futureOption.setImage_one(imageId);
                String ccchi = positionObject.getAsString("135");
                futureOption.setCcNum(PbSTD.IntToString((int) StringToValue(ccchi)));

                futureOption.setKyNum(PbSTD.IntToString((int) StringToValue(positionObject.getAsString("137"))));
                int priceDecimal = 0;
                if (hasRecord) {
                    priceDecimal = stockRecord.PriceDecimal;
                }
                String averagePriceValue = "";
                try {
                    float averagePrice = StringToValue(positionObject.getAsString("136"));
                    averagePriceValue = String.format(String.format("%%.%df", priceDecimal + 1), averagePrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                futureOption.setAveragePrice(averagePriceValue);
                futureOption.setOriginalAveragePrice(positionObject.getAsString("136"));

                // averagePrice is reused first for the price difference and then for the total.
                // Example: a sell with average 3500, quote 3480, multiplier 10 and count 2 gives
                // (3500 - 3480) * 10 * 2 = 400.00.
                if (hasRecord) {
                    float averagePrice;
                    float nowPrice;
                    if (type == 1) {
                        averagePrice = StringToValue(positionObject.getAsString("136"));
                        if (mmbz == true) {
                            nowPrice = QuoteFormatter.getFieldValue(5, stockRecord);
                            averagePrice = nowPrice - averagePrice;
                        } else {
                            nowPrice = QuoteFormatter.getFieldValue(5, stockRecord);
                            averagePrice = averagePrice - nowPrice;
                        }
                    } else {
                        averagePrice = StringToValue(positionObject.getAsString("136"));
                        if (mmbz == true) {
                            nowPrice = QuoteFormatter.getFieldValue(5, stockRecord);
                            averagePrice = nowPrice - averagePrice;
                        } else {
                            nowPrice = QuoteFormatter.getFieldValue(5, stockRecord);
                            averagePrice = averagePrice - nowPrice;
                        }
                    }

                    float count = StringToInt(ccchi);
                    averagePrice = averagePrice * midssl * count;

                    averagePriceValue = String.format("%.2f", averagePrice);
                    futureOption.setFDYK(averagePriceValue);
                } else {
                    // Rows with no quote show "----", and updateTotalFloatPnl skips that text.
                    futureOption.setFDYK("----");
                }
                positions.add(futureOption);
            }
        }
    }


    /**
     * Gives each hold entry the "244" of the first step-option deal entry with the same "63" and
     * "54", compared ignoring case. Returns null when there is no hold-stock object, when its
     * "data" or the deal list's "data" is missing, or when hold "data" is empty.
     */
    public JSONArray buildHoldStockList() {
        JSONObject holdStockJson = currentTradeData().GetHoldStock();
        if (holdStockJson == null) {
            return null;
        }
        // JSONObject is a HashMap, so clone is shallow. dropStocks and dropStockList are the same
        // array, and the put below changes the current trade data's own hold entries.
        JSONObject dropStockJson = (JSONObject) holdStockJson.clone();
        JSONArray dropStockList = (JSONArray) holdStockJson.get("data");
        if (dropStockList == null) {
            return null;
        }
        JSONArray stepStockList = new JSONArray();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject todayClose = tradeData.GetStepOptionDealedList();
        JSONArray todayCloseList = (JSONArray) todayClose.get("data");
        if (todayCloseList == null) {
            dropStockList = null;
        } else {
            int todayCloseSize = todayCloseList.size();
            if (todayCloseSize > 0) {
                // The deal entries are copied into a separate list, so the matching loop reads a
                // fixed snapshot.
                stepStockList.addAll(todayCloseList);
            }
            JSONArray dropStocks = (JSONArray) dropStockJson.get("data");
            if (dropStocks == null || dropStocks.size() <= 0) {
                dropStockList = null;
            } else {
                int closeMssl = 0;
                for (int index = 0; index < dropStockList.size(); ++index) {
                    JSONObject dropStock = (JSONObject) dropStockList.get(index);

                    String gddm = dropStock.getAsString("63");
                    String tradeMarket = dropStock.getAsString("54");
                    int stepCount = stepStockList.size();

                    if (stepCount > 0) {
                        // With no match, the entry keeps its own "244".
                        for (int stepIndex = 0; stepIndex < stepCount; stepIndex++) {
                            JSONObject closeOption = (JSONObject) stepStockList.get(stepIndex);
                            String stepMarket = closeOption.getAsString("54");
                            String stepGddm = closeOption.getAsString("63");
                            if (stepGddm.equalsIgnoreCase(gddm) && stepMarket.equalsIgnoreCase(tradeMarket)) {
                                closeMssl = StringToInt(closeOption.getAsString("244"));
                                StringToValue(closeOption.getAsString("245"));
                                String mssl = String.valueOf(closeMssl);
                                dropStock.put("244", mssl);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return dropStockList;
    }

    /**
     * Stays null until updateTotalFloatPnl has found a first money record.
     */
    public String getProfitText() {
        return profitText;
    }

    /**
     * Takes the row index that refreshPositions sends after repricing a non-futures-option row.
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

}
