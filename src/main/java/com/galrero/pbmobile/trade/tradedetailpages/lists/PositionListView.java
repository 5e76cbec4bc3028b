/*
 * Builds and shows the position list. updateView either rebuilds every row from a JSON response or
 * only refreshes floating profit/loss against the latest quotes. buildOptions turns each entry of
 * the response's "data" array into a PbFutureOption. It maps the trade market and code to a quote
 * market and code, decides whether the row is a futures/option contract, and fills in the icons,
 * display name, quantities, average price, due-date text and profit. The adapter shares the
 * options list, so rows are changed in place and then redrawn. refreshProfitLoss reuses the stored
 * market, code, price and quantity of each row and redraws only the rows that are on screen.
 */
package com.galrero.pbmobile.trade.tradedetailpages.lists;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PositionListAdapter2;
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

/**
 * ClassName:PositionListView
 * <p>
 * 持仓列表界面
 *
 */
public class PositionListView extends LinearLayout implements AdapterView.OnItemClickListener {
    protected Context context = null;
    private View rootView; // 根视图
    private ListView listView; // 显示持仓列表
    private DisplayMetrics displayMetrics; // 屏幕尺寸
    private PositionListAdapter2 adapter; // 持仓适配器

    private Handler handler;
    /**
     * Handed to PositionListAdapter2 in initView. buildOptions clears and refills this same list,
     * so it must never be reassigned.
     */
    private ArrayList<PbFutureOption> options;
    private JSONArray dataList;

    /**
     * initData has to run before initView, because the adapter is constructed with the options
     * list that initData creates.
     */
    public PositionListView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initData();
        initView(context);
    }

    private void initData() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
        options = new ArrayList<>();
    }

    private void initView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService("layout_inflater");
        rootView = factory.inflate(R.layout.pb_jy_qh_cc_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview); // 获取持仓列表
            listView.setOnItemClickListener(this);
            adapter = new PositionListAdapter2(context, options, handler);
            listView.setAdapter(adapter);
        }
        this.addView(rootView);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 布局
    }

    /**
     * Called only with a non-null response (see updateView). It rebuilds all rows and then redraws
     * the whole list.
     */
    private void applyData(JSONObject jsonData) {
        buildOptions(jsonData);
        refresh();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes -1 so that no row is marked as selected, then redraws.
     */
    public void clearSelection() {
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears dataList and options before reading. If the response has no "data" array, both lists
     * stay empty and the list shows no rows.
     */
    private void buildOptions(JSONObject jsonData) {

        if (dataList == null) {
            dataList = new JSONArray();
        }
        dataList.clear();
        options.clear();

        JSONArray list = (JSONArray) jsonData.get("data");
        if (list != null) {
            dataList.addAll(list);

            int count = dataList.size();

            for (int i = 0; i < count; i++) {

                PbFutureOption option = new PbFutureOption();
                JSONObject data = (JSONObject) dataList.get(i);
                // zszyCount is only set when key "1008" holds an array, and it takes that array's
                // size; otherwise the PbFutureOption keeps its default.
                JSONArray zszy = (JSONArray) data.get("1008");
                if (zszy != null) {
                    option.zszyCount = zszy.size();
                }
                String tradeCode = data.getAsString("63"); // 获取证券代码
                String tradeMart = data.getAsString("54"); // 获取交易市场
                option.setTradeCode(tradeCode);
                option.setTradeMarket(tradeMart);

                StringBuffer hqCode = new StringBuffer();
                StringBuffer hqName = new StringBuffer();
                // Fills hqCode and hqName through the StringBuffers and returns the quote market
                // ID. That ID is narrowed to short for storage and for the name-table lookup.
                int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMart, tradeCode, hqCode, hqName);
                String hqCodeStr = hqCode.toString();
                String tradeName = hqName.toString();
                option.setHqMarket((short) hqMarketID);
                option.setHqCode(hqCodeStr);

                // Stays 0 when no name table exists for the market. The group flag feeds isQhqq
                // below, so a missing name table affects which branch the row takes.
                short groupID = 0;

                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) hqMarketID);
                if (nameTable != null) {
                    PbNameTableItem finder = new PbNameTableItem();
                    nameTable.getItemData(finder, hqMarketID, hqCodeStr);
                    if (finder != null) {
                        groupID = finder.GroupFlag;
                    }
                }

                // The per-lot multiplier is kept both as a string (mssl, used for profit here) and
                // as an int on the option (reused by refreshProfitLoss).
                String mssl = data.getAsString("244");
                int msslInt = PbSTD.StringToInt(mssl);
                option.setMSSL(msslInt);

                boolean isQhqq = MarketTypeUtil.isQhqq(hqMarketID, groupID);
                option.setQHQQ(isQhqq);

                // 添加投保标志
                String tbbz = data.getAsString("119");
                if (tbbz != null && !tbbz.isEmpty()) {
                    option.setTBBZ(tbbz);
                }

                // The display name comes from three sources in order: the name from the quote
                // lookup, then key "64" of the entry, then the trade code itself. A row therefore
                // always gets a name unless the trade code is also null.
                String hyName = "";
                if (tradeName != null && !tradeName.isEmpty()) {
                    hyName = tradeName;
                }

                if (hyName == null || hyName.isEmpty()) {
                    hyName = data.getAsString("64");
                }

                if (hyName == null || hyName.isEmpty()) {
                    // 取tradeCode 名称
                    hyName = tradeCode;
                }

                // For futures/option rows, the name is rewritten as two lines joined by a newline,
                // but only when splitTwoLines reports success and fills outArray.
                if (isQhqq) {
                    StringBuilder strBuff = new StringBuilder();
                    ArrayList<String> outArray = new ArrayList<>();
                    if (MarketTypeUtil.splitTwoLines(hyName, outArray)) {
                        strBuff.append(outArray.get(0)).append("\n").append(outArray.get(1));
                        hyName = strBuff.toString();
                    }
                }

                option.setHyName(hyName);

                // The flag is true only when the key "112" value parses to exactly 0.0. In the
                // option branch, true is treated as the buying side.
                boolean mmbz = false;
                String strMMBZ = data.getAsString("112");
                float floatValue = PbSTD.StringToValue(strMMBZ);
                if (floatValue == 0.0f) {
                    mmbz = true;
                }

                option.setMMBZ(mmbz);

                // 获取相关数据
                String ccsl = data.getAsString("135");
                String CBJG = data.getAsString("136");
                String kysl = data.getAsString("137");

                PbStockRecord stockRecord = new PbStockRecord();

                boolean bGetData;

                // Futures/option rows read their quote from getHQData_QHQQ; all other rows use
                // getHQData_Other. bGetData records whether a quote was found, and later steps
                // (price decimals, profit) depend on it.
                if (isQhqq) {
                    // 期货和期权

                    int image_one = 0;
                    // The first icon shows the side. Only the selling side also gets the third
                    // icon.
                    if (mmbz) {
                        image_one = R.drawable.pb_position_quanli;
                    } else {
                        image_one = R.drawable.pb_position_yiwu;
                        option.setImage_three(R.drawable.pb_position_bao);
                    }
                    option.setImage_one(image_one);

                    bGetData = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, (short) hqMarketID, hqCodeStr, false);
                    if (bGetData) {
                        option.setImage_two(R.drawable.pb_position_qi);

                        String day = "";
                        if (stockRecord.OptionRecord != null) {
                            day = QuoteFormatter.getFieldTextOf(stockRecord, 308);
                        }
                        option.setDueDate(day);

                        // A key "137" value of "-99999999" means no usable available quantity, so
                        // it is computed as holding minus frozen, floored at zero. For example,
                        // holding 10 with 3 frozen gives "7", and holding 10 with 12 frozen gives
                        // "0".
                        if (kysl != null && kysl.equalsIgnoreCase("-99999999")) {
                            // 可用数量为非法值，根据持仓和冻结算
                            String jy_djsl = data.getAsString("125");
                            int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(tradeCode, tradeMart, mmbz, PbSTD.StringToInt(jy_djsl));

                            // 算可用
                            int cc = PbSTD.StringToInt(data.getAsString("135"));
                            int ky = cc - djsl;
                            if (ky < 0) {
                                ky = 0;
                            }

                            kysl = PbSTD.IntToString(ky);
                        }

                        // Days left come from the option record's StrikeDate. They stay 0 when
                        // there is no option record, which then takes the zero-day wording below.
                        int occurDays = 0;
                        if (stockRecord.OptionRecord != null) {
                            int strikeDay = QuoteFormatter.toDayCount(stockRecord.OptionRecord.StrikeDate);
                            occurDays = strikeDay;
                        }

                        option.setDays(occurDays);

                        // A positive count gives, for example, "剩余5天" for 5. Zero gives "剩余0天" for
                        // the buying side and the waiting-for-exercise text for the selling side.
                        // A negative count gives an empty string.
                        if (occurDays > 0) {
                            String daysLeft = String.format("剩余%d天", occurDays);
                            option.setDueDays(daysLeft);
                        } else {
                            if (occurDays == 0) {
                                if (mmbz) {
                                    // 买期权
                                    option.setDueDays("剩余0天");
                                } else {
                                    // 卖期权
                                    option.setDueDays("等待权利方行权");
                                }
                            } else {
                                option.setDueDays("");
                            }
                        }

                        String mrbzj = data.getAsString("152");
                        float mrbzjFloat = PbSTD.StringToValue(mrbzj);
                        // The key "152" value is shown with two decimals, for example 1234.5
                        // becomes "1234.50".
                        option.setBaoZJ(String.format("%.2f", mrbzjFloat));
                    }
                } else {
                    // 其他
                    bGetData = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) hqMarketID, hqCodeStr, false);

                    // 平今模式：1 选择平今，2 选择平昨，0 无
                    int kxzk = 0;
                    // Only markets that support this mode get a non-zero kxzk. A missing key "503"
                    // counts as 2, and any value other than 1 or 2 gives 0.
                    if (PbTradeData.IsTradeMarketSupportPingJin(tradeMart)) {
                        String pingJinTradeValueStr = data.getAsString("503");
                        int pingJinTradeValue;
                        if (pingJinTradeValueStr != null) {
                            pingJinTradeValue = PbSTD.StringToInt(pingJinTradeValueStr);
                        } else {
                            pingJinTradeValue = 2;
                        }
                        if (pingJinTradeValue == 2) {
                            kxzk = 2;
                        } else if (pingJinTradeValue == 1) {
                            kxzk = 1;
                        } else {
                            kxzk = 0;
                        }
                    }

                    // Picks one of six icons by side (mmbz) and kxzk. A kxzk of 0 falls to the
                    // default icon for each side.
                    int imageOne;
                    if (mmbz) {
                        switch (kxzk) {
                            case 1: {
                                imageOne = R.drawable.pb_duojin_qh;
                            }
                            break;
                            case 2: {
                                imageOne = R.drawable.pb_duozuo_qh;
                            }
                            break;
                            default:
                                imageOne = R.drawable.pb_duocang_qh;
                        }
                    } else {
                        switch (kxzk) {
                            case 1: {
                                imageOne = R.drawable.pb_kongjin_qh;
                            }
                            break;
                            case 2: {
                                imageOne = R.drawable.pb_kongzuo_qh;
                            }
                            break;
                            default:
                                imageOne = R.drawable.pb_kongcang_qh;
                        }
                    }
                    option.setImage_one(imageOne);

                }

                // The float is truncated toward zero by the cast, so "12.7" is shown as "12". The
                // same applies to the available quantity.
                int hjccsl = (int) PbSTD.StringToValue(ccsl);
                option.setCcNum(PbSTD.IntToString(hjccsl));

                int hjkysl = (int) PbSTD.StringToValue(kysl);
                option.setKyNum(PbSTD.IntToString(hjkysl));

                int zxjDecimal = 0;
                if (bGetData) {
                    zxjDecimal = (int) stockRecord.PriceDecimal;
                }

                // The average price gets one more decimal than the quote price. With PriceDecimal
                // 2, the pattern "%%.%df" becomes "%.3f" and 12.5 prints as "12.500". With no
                // quote, it uses "%.1f". The unformatted key "136" value is kept separately, for
                // recomputing profit later.
                String strCBJG = null;
                try {
                    float cbjgFloat = PbSTD.StringToValue(CBJG);

                    String outString = "%%.%df";
                    int priceDecimals = zxjDecimal + 1;
                    outString = String.format(outString, priceDecimals);
                    strCBJG = String.format(outString, cbjgFloat);
                } catch (Exception e) {
                    e.printStackTrace();
                    strCBJG = "";
                }
                option.setAveragePrice(strCBJG);
                option.setOriginalAveragePrice(CBJG);


                // "----" is left in place when no quote was found. Otherwise the profit is
                // computed from the quote field 5 string, the raw cost, the multiplier and the
                // holding quantity, and rounded to two decimals.
                String fdyk = "----";
                if (bGetData) {
                    // 计算浮动盈亏
                    String zxj = QuoteFormatter.getFieldString(5, stockRecord);
                    fdyk = TradeUtils.calculateProfit(mmbz, zxj, CBJG, mssl, ccsl);
                    fdyk = TradeUtils.formatPrice(fdyk, 2);
                }
                option.setFDYK(fdyk);

                options.add(option);

            }
        }
    }

    /**
     * Recomputes floating profit/loss for the existing rows without rebuilding them. It does
     * nothing until the adapter, list view and both lists exist, and dataList only exists after a
     * first buildOptions.
     */
    private void refreshProfitLoss() {

        if (options == null || dataList == null || adapter == null || listView == null) {
            return;
        }

        int count = options.size();
        // Holds the quote records found to be newly updated during this pass. Later rows on the
        // same market and contract reuse that fact.
        ArrayList<PbStockRecord> arrUpdateStocks = new ArrayList<PbStockRecord>();
        for (int i = 0; i < count; i++) {
            PbFutureOption option = options.get(i);

            boolean isQHQQ = option.isQHQQ();
            boolean mmbz = option.getMMBZ();
            short hqMarket = option.getHqMarket();
            String hqCode = option.getHqCode();

            // Values fall back to "0" when the row has no stored average price or quantity. The
            // price used is the unformatted one saved by buildOptions.
            String mrjg = "0";
            CharSequence mrjgObj = option.getOriginalAveragePrice();
            if (mrjgObj != null) {
                mrjg = mrjgObj.toString();
            }

            String ccsl = "0";
            CharSequence ccslObj = option.getCcNum();
            if (ccslObj != null) {
                ccsl = ccslObj.toString();
            }

            int mssl = option.getMSSL();// 每手乘数

            String zxj = "";
            if (isQHQQ) {
                {
                    PbStockRecord stockRecord = new PbStockRecord();
                    boolean bGetData = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, hqMarket, hqCode, true);
                    if (bGetData) {

                        // 未更新的行情只在本轮已更新过同一合约时计算
                        if (!stockRecord.HQRecord.isbNewUpdated()) {
                            boolean bExist = false;
                            for (int j = 0; j < arrUpdateStocks.size(); j++) {
                                PbStockRecord existStock = arrUpdateStocks.get(j);
                                if (existStock.MarketID == stockRecord.MarketID && existStock.ContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                                    bExist = true;
                                    break;
                                }
                            }
                            if (!bExist) {
                                continue;
                            }
                        } else {
                            arrUpdateStocks.add(stockRecord);
                        }

                        zxj = QuoteFormatter.getFieldString(5, stockRecord);

                        // 计算浮动盈亏
                        String strFDYK = TradeUtils.calculateProfit(mmbz, zxj, mrjg, String.valueOf(mssl), ccsl);

                        option.setFDYK(TradeUtils.formatPrice(strFDYK, 2));
                    }

                }
            } else {
                // 非期权期货
                PbStockRecord stockRecord = new PbStockRecord();
                boolean bGetData = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, hqMarket, hqCode, true);
                if (!bGetData) {
                    continue;
                }

                // 未更新的行情只在本轮已更新过同一合约时计算
                if (!stockRecord.HQRecord.isbNewUpdated()) {
                    boolean bExist = false;
                    for (int j = 0; j < arrUpdateStocks.size(); j++) {
                        PbStockRecord existStock = arrUpdateStocks.get(j);
                        if (existStock.MarketID == stockRecord.MarketID && existStock.ContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                            bExist = true;
                            break;
                        }
                    }
                    if (!bExist) {
                        continue;
                    }
                } else {
                    arrUpdateStocks.add(stockRecord);
                }

                zxj = QuoteFormatter.getFieldString(5, stockRecord);
                // 计算浮动盈亏
                String strFDYK = TradeUtils.calculateProfit(mmbz, zxj, mrjg, String.valueOf(mssl), ccsl);
                option.setFDYK(TradeUtils.formatPrice(strFDYK, 2));

            }
            // getChildAt is indexed from the first visible row, so off-screen rows get null and
            // are not redrawn. A visible row is re-bound by calling getView with its existing
            // view, which avoids redrawing the whole list.
            View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
            if (view != null) {
                // 刷新单个Item,而不刷新整个ListView
                adapter.getView(i, view, listView);
            }
        }
    }

    /**
     * A quote response or a load from local data rebuilds every row from resp, and a null resp is
     * ignored. Any other call only refreshes profit/loss in place.
     */
    public void updateView(JSONObject resp, boolean isQuote, boolean isLoadDataFromLocal) {

        if (isQuote || isLoadDataFromLocal) {

            if (resp != null) {
                applyData(resp);
            }

        } else {
            refreshProfitLoss();
        }

    }

    /**
     * Forwards the row click to the qq_trade_cc_layout view inside the row, so that view's own
     * click handling runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
        View viewClick = selectedView.findViewById(R.id.qq_trade_cc_layout);
        if (viewClick != null) {
            viewClick.performClick();
        }

    }
}
