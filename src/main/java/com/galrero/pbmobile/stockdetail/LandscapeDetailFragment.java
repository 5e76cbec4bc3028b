/*
 * Shows one contract full-screen in landscape. A single ViewFlipper child switches between a
 * TrendView, for the trend chart (2) and the five-day trend chart (20), and a KLineView, for day,
 * week and month bars, day bars of subStock (14) and eight minute periods. Showing the page or
 * picking a chart sends history, trend or tick queries through the PbHQService module and stores
 * each returned request number in requestIds. messageHandler matches each reply by that number and
 * its function number, parses it into lists mostly taken from PbGlobalData, and redraws the chart.
 * Minute charts load in two steps tracked by loadFlags: stored history bars first, then the
 * session's trend records turned into bars; only when both are in do quote updates extend the last
 * bar. Touches on chartFrame drive pinch zoom here and reach a GestureDetector for the crosshair,
 * scrolling, paging back through older history and closing the page.
 */
package com.galrero.pbmobile.stockdetail;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.KLineView;
import com.galrero.pbmobile.customui.KlinePopupWindow;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.TrendView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.TradingTimeUtil;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * 个股详情横屏界面
 **/
public class LandscapeDetailFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Bit 0 (value 1) is set when the first K-line history reply for the current chart has been
     * stored. Bit 4 (value 16) is set when the session's trend records have been turned into bars.
     * The mask 0x0011 (17) means both are done. requestMainTrendKLine resets it to zero, so every
     * chart change starts the two-step load again, and quote updates to minute bars wait until
     * both bits are set once more.
     */
    private int loadFlags = 0;

    /**
     * The contract shown. It is created in setStockAndType and later overwritten in place with
     * copyData rather than replaced, so the same object is used for the whole life of the page.
     */
    private PbStockRecord mainStock;

    /**
     * The stock found through mainStock.OptionRecord by searchBiaoDi. View 14 charts its day bars,
     * its trend goes into stockTrendList, and its quote is refreshed on the trend view.
     * setStockAndType creates it whenever it is still null, even when there is no OptionRecord to
     * search with.
     */
    private PbStockRecord subStock;

    private TrendView trendView;

    private KLineView kLineView;

    private PbGlobalData globalData;

    /**
     * The session's trend records of mainStock. They come from the trend reply and are then
     * extended by appendTrendRecord for each quote update. The list object comes from
     * PbGlobalData, so anything else holding it there sees the same data.
     */
    private ArrayList<PbTrendRecord> landTrendList;

    /**
     * Trend records of subStock. They are filled by the requestIds[4] reply and extended by
     * appendStockTrendRecord.
     */
    private ArrayList<PbTrendRecord> stockTrendList;

    /**
     * One list of trend records per day for view 20. Index 0 is a copy of landTrendList. Each
     * later index is filled by a requestFiveDayTrend reply anchored on the previous list, until
     * five lists are held.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrends;

    /**
     * History bars from the K-line replies. For the day chart (3), view 14 and the 1, 5 and 60
     * minute charts they are the bars shown, with the session's bars appended. For the 3, 15, 30,
     * 120 and 240 minute charts they are the finer source bars that aggregateDayKLines groups into
     * minuteKLines. Every method that adds to these lists drops the oldest bar once 800 are held.
     */
    private ArrayList<PbKLineRecord> dayKLines;
    /**
     * Week and month bars for views 4 and 5. They are filled from the history reply and kept
     * current by mergeWeekKLine and mergeMonthKLine.
     */
    private ArrayList<PbKLineRecord> weekKLines;
    private ArrayList<PbKLineRecord> monthKLines;
    /**
     * Grouped bars shown by the 3, 15, 30, 120 and 240 minute charts. aggregateDayKLines rebuilds
     * them from dayKLines plus customKLines, and updateLongMinuteKLines extends them per trade.
     */
    private ArrayList<PbKLineRecord> minuteKLines;
    /**
     * The session's bars for the grouped minute charts, built from trendRecords by
     * buildGroupedKLines. This list is private to the page and is not taken from PbGlobalData.
     */
    private ArrayList<PbKLineRecord> customKLines;

    /**
     * Latest trades drawn by the trend view. A tick reply replaces the whole list. After that,
     * appendDealRecord drops the oldest entry for each one it adds once twelve or more are held.
     */
    private ArrayList<PbDealRecord> dealRecords;

    /**
     * A private copy of the latest trend records in which record 1 has absorbed record 0 (see the
     * trend reply). The bar builders read only this list and start at index 1.
     */
    private ArrayList<PbTrendRecord> trendRecords;

    /**
     * Whether mainStock is in the self-stock list, mirrored by the text of selfStockButton.
     * initSelfStockButton sets it, and onClick flips it only after a successful add or delete.
     */
    private boolean isSelfStock;

    private TextView selfStockButton;
    private GestureDetector gestureDetector;

    /**
     * Request number returned for each slot: 0 trend, 1 subscription, 2 first K-line history of
     * the chart, 3 ticks, 4 trend of the OptionRecord stock, 5 one more day for the five-day
     * chart, 6 older mainStock history, 7 older subStock history. A new request overwrites its
     * slot, so a late reply to an earlier request no longer matches and is ignored by
     * messageHandler.
     */
    public int[] requestIds;

    private int requestAppId;
    private int requestSubId;
    private PbModuleObject moduleObject;
    private View rootView;

    /**
     * Count of the session's bars made from trend records, plus those added later by the per-trade
     * update methods. Those methods compare a trade's bar index with klineCount - 1. setKLineList
     * uses the gap between klineCount and customKLines.size() to find the bars added since the
     * grouped build.
     */
    private int klineCount = 0;

    /**
     * TOUCH_DRAG after one finger goes down, TOUCH_ZOOM once a second finger joins, TOUCH_NONE
     * after any finger lifts. While it is TOUCH_ZOOM, onTouch does not pass events to the
     * GestureDetector.
     */
    private int touchState = 0;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_ZOOM = 2;

    /**
     * Labels offered by the minute-period popup. The index picked there selects both the label and
     * the matching entry of periodValues.
     */
    String[] periodLabels = {
            "1分钟",
            "3分钟",
            "5分钟",
            "15分钟",
            "30分钟",
            "60分钟",
            "120分钟",
            "240分钟"
    };

    // view types matching the entries of periodLabels
    int[] periodValues = {6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * Chart shown: 2 trend, 20 five-day trend, 3 day bars, 4 week bars, 5 month bars, 14 day bars
     * of subStock, and 6 to 13 the minute periods in periodLabels order. It starts at 2.
     * setStockAndType sets it only before the view exists; afterwards only changeChartType and
     * switchChartView change it.
     */
    private int viewType = 2;

    /**
     * Handles the HQ module's messages once preHandleMessage accepts them. what 1000 carries one
     * query reply in its Bundle. what 1002 makes the page read the latest quotes from
     * PbHQDataManager and fold them into the chart data.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler(){
        @Override
        public void handleMessage(Message msg){
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle bundle;
            int nRequestNO = 0;
            int nFunctionNO = 0;
            switch (msg.what) {
                case 1000: {
                    bundle = msg.getData();
                    if (bundle != null) {
                        bundle.getInt("moduleId");
                        bundle.getInt("reservId");
                        nRequestNO = bundle.getInt("requestNO");
                        nFunctionNO = bundle.getInt("functionNO");
                        // Each reply is matched by its request number against requestIds and by
                        // its function number. The parse call in each branch shows the kind: 11 is
                        // trend data, 12 is ticks and 13 is K-line history.
                        JSONObject dataJson = (JSONObject) bundle.getSerializable("jData");

                        // Reply to requestTrendData. Its records replace landTrendList and
                        // trendRecords. The trend views then redraw, and the minute charts turn
                        // the records into bars.
                        if ((requestIds[0] == nRequestNO) && (nFunctionNO == 11)) {
                            ArrayList<PbTrendRecord> trendRecords;
                            // The records are parsed against mainStock. A null result leaves both
                            // lists as they were, but the view handling below still runs.
                            trendRecords = PbHQDataManager.getInstance().parseHQTrendData(dataJson, mainStock);
                            if (trendRecords != null) {
                                landTrendList.clear();
                                landTrendList.addAll(trendRecords);

                                LandscapeDetailFragment.this.trendRecords.clear();
                                LandscapeDetailFragment.this.trendRecords.addAll(trendRecords);
                                // Record 0 is folded into a copy of record 1: open from record 0,
                                // the wider high and low, and summed volume and amount. Example:
                                // record 0 with open 100, high 101, low 99, volume 5 and record 1
                                // with open 100.5, high 102, low 100, volume 7 give open 100, high
                                // 102, low 99, volume 12. Using a copy leaves landTrendList's
                                // record 1 unchanged. The builders start at index 1, so record 0
                                // is not counted twice.
                                if(LandscapeDetailFragment.this.trendRecords.size()>1) {
                                    PbTrendRecord st1 = LandscapeDetailFragment.this.trendRecords.get(0);
                                    PbTrendRecord st2 = new PbTrendRecord();
                                    st2.Copy(LandscapeDetailFragment.this.trendRecords.get(1));
                                    LandscapeDetailFragment.this.trendRecords.set(1, st2);

                                    st2.open = st1.open;
                                    st2.high = Math.max(st1.high, st2.high);
                                    st2.low = Math.min(st1.low, st2.low);
                                    st2.volume = (long) (st1.volume + st2.volume);
                                    st2.amount = (long) (st1.amount + st2.amount);
                                }
                            }

                            // Views 2 and 20 only redraw the trend view. Their break leaves case
                            // 1000, so the K-line refresh after this chain is skipped for them.
                            if (viewType == 2) {
                                trendView.setStockData(mainStock, subStock);
                                trendView.refresh();
                                break;
                            } else if (viewType == 20) {
                                // The five-day data restarts from the latest trend. A copy of
                                // landTrendList becomes index 0, taken as a copy because
                                // landTrendList keeps growing. requestFiveDayTrend then asks for
                                // the next list, anchored on that one.
                                fiveDayTrends.clear();

                                ArrayList<PbTrendRecord> newTrendRecord = new ArrayList<PbTrendRecord>(landTrendList.size());
                                newTrendRecord.addAll(landTrendList);
                                fiveDayTrends.add(newTrendRecord);

                                requestFiveDayTrend();

                                trendView.setStockData(mainStock, subStock);
                                trendView.refresh();
                                break;
                            }else if(viewType == 6) {
                                buildOneMinuteKLines();
                                loadFlags |= (1<<4);
                            }else if(viewType == 8) {
                                build5MinKLines();
                                loadFlags |= (1<<4);
                            }else if(viewType == 11) {
                                buildHourKLines();
                                loadFlags |= (1<<4);
                            }else if(viewType == 7) {
                                buildGroupedKLines(3);
                                aggregateDayKLines(8);
                                loadFlags |= (1<<4);
                            }else if(viewType == 9) {
                                buildGroupedKLines(15);
                                aggregateDayKLines(6);
                                loadFlags |= (1<<4);
                            }else if(viewType == 10) {
                                buildGroupedKLines(30);
                                aggregateDayKLines(9);
                                loadFlags |= (1<<4);
                            }else if(viewType == 12) {
                                buildGroupedKLines(120);
                                aggregateDayKLines(11);
                                loadFlags |= (1<<4);
                            }else if(viewType == 13) {
                                buildGroupedKLines(240);
                                aggregateDayKLines(10);
                                loadFlags |= (1<<4);
                            }

                            // Reached only by the K-line views, since 2 and 20 broke out above.
                            // The reset and reload show the bars just built.
                            if (kLineView != null) {
                                kLineView.resetKLineParam();
                                kLineView.setStockRecord(mainStock);
                                kLineView.updateData(false);
                            }
                        } else if ((requestIds[5] == nRequestNO) && (nFunctionNO == 11)) {
                            if (viewType == 20) {
                                ArrayList<PbTrendRecord> trendRecords;
                                trendRecords = PbHQDataManager.getInstance().parseHQTrendData(dataJson, mainStock);
                                if (trendRecords == null) {
                                    trendRecords = new ArrayList<PbTrendRecord>();
                                }
                                fiveDayTrends.add(trendRecords);
                                if (fiveDayTrends.size() < 5) {
                                    requestFiveDayTrend();
                                }
                                trendView.setStockData(mainStock, subStock);
                                trendView.refresh();
                            }
                        } else if ((requestIds[2] == nRequestNO) && (nFunctionNO == 13)) {
                            if (viewType != 2 && viewType != 1 && viewType != 20) {
                                PbLog.e("PbQiQuanDetaiLandscapelFragment","mViewType"+viewType);
                                ArrayList<PbKLineRecord> kLineRecordArray = PbHQDataManager.getInstance().parseHQKLineData(dataJson);

                                // Every K-line view stores the reply in dayKLines first; views 4
                                // and 5 also copy it into their own list below. A null parse keeps
                                // the previous bars but still sets bit 0.
                                if (kLineRecordArray != null) {
                                    dayKLines.clear();
                                    dayKLines.addAll(kLineRecordArray);
                                }
                                loadFlags |= (1<<0);
                                // Minute charts also need the session's trend records, so here
                                // they ask for trend data; that reply sets bit 4 and draws the
                                // chart. Views 3, 4, 5 and 14 instead fold the quote already held
                                // into their last bar at once.
                                if(viewType == 6) {
                                    requestTrendData();
                                }else if(viewType == 8) {
                                    requestTrendData();
                                }else if(viewType == 11) {
                                    requestTrendData();
                                }else if (viewType == 3) {
                                    mergeDayKLine(mainStock, true, dayKLines);
                                } else if(viewType == 14) {
                                    mergeDayKLine(subStock, true, dayKLines);
                                } else if (viewType == 4) {
                                    if(kLineRecordArray!=null){
                                        weekKLines.clear();
                                        weekKLines.addAll(kLineRecordArray);
                                    }
                                    mergeWeekKLine(mainStock, true, weekKLines);
                                } else if (viewType == 5) {
                                    if(kLineRecordArray!=null){
                                        monthKLines.clear();
                                        monthKLines.addAll(kLineRecordArray);
                                    }
                                    mergeMonthKLine(mainStock, true, monthKLines);
                                }else if(viewType == 7){
                                    requestTrendData();
                                }else if(viewType == 9){
                                    requestTrendData();
                                }else if(viewType == 10){
                                    requestTrendData();
                                }else if(viewType == 12){
                                    requestTrendData();
                                }else if(viewType == 13){
                                    requestTrendData();
                                }

                                // 0x0011 means history and the session's bars are both in. Minute
                                // charts reach this line with only bit 0 set, so they are not
                                // drawn until the trend reply arrives. Day, week and month charts
                                // do not wait and are drawn here.
                                if ((loadFlags & 0x0011) == 0x0011 ||viewType == 3 || viewType == 4 ||viewType == 5){
                                    if (kLineView != null) {
                                        kLineView.resetKLineParam();
                                        kLineView.setStockRecord(mainStock);
                                        kLineView.updateData(false);
                                    }
                                }

                                // View 14 is drawn from subStock. Clearing crossLineEnabled also
                                // clears the pending mark that onScroll checks before asking for
                                // older history.
                                if ((loadFlags & 0x0011) == 0x0011 || viewType == 14) {
                                    kLineView.crossLineEnabled = false;
                                    if (kLineView != null) {
                                        if(viewType == 14){
                                            kLineView.resetKLineParam();
                                            kLineView.setStockRecord(subStock);
                                            kLineView.updateData(false);
                                        }else{
                                            kLineView.resetKLineParam();
                                            kLineView.setStockRecord(mainStock);
                                            kLineView.updateData(false);
                                        }
                                    }
                                }
                            }
                        } else if ((requestIds[7] == nRequestNO) && (nFunctionNO == 13)) {
                            kLineView.crossLineEnabled = false;
                            if (viewType != 2 && viewType != 1 && viewType != 20) {
                                ArrayList<PbKLineRecord> kLineRecordArray = PbHQDataManager.getInstance().parseHQKLineData(dataJson);
                                setKLineList(kLineRecordArray);
                                if (kLineView != null) {
                                    kLineView.updateData(false);
                                }
                            }
                        } else if ((requestIds[6] == nRequestNO) && (nFunctionNO == 13)) {
                            kLineView.crossLineEnabled = false;
                            if (viewType != 2 && viewType != 1 && viewType != 20) {
                                ArrayList<PbKLineRecord> kLineRecordArray = PbHQDataManager.getInstance().parseHQKLineData(dataJson);
                                setKLineList(kLineRecordArray);
                                if (kLineView != null) {
                                    kLineView.refresh();
                                }
                            }
                        } else if ((requestIds[3] == nRequestNO) && (nFunctionNO == 12)) {
                            ArrayList<PbDealRecord> records = PbHQDataManager.getInstance().parseHQDetailData(dataJson);
                            if (records != null) {
                                dealRecords.clear();
                                dealRecords.addAll(records);
                            }
                            if (viewType == 2) {
                                trendView.refresh();
                            }
                        } else if ((requestIds[4] == nRequestNO) && (nFunctionNO == 11)) {
                            ArrayList<PbTrendRecord> trendRecords;
                            trendRecords = PbHQDataManager.getInstance().parseHQTrendData(dataJson, subStock);
                            if (trendRecords != null) {
                                stockTrendList.clear();
                                stockTrendList.addAll(trendRecords);
                            }
                            if (viewType == 2) {
                                trendView.refresh();
                            }
                        }
                    }
                    break;
                }
                // Quote update. On view 14 the subStock quote is read first. If that works, its
                // bar and trend are updated and the break ends the message, skipping the mainStock
                // part below. If the read fails, control falls through and mainStock is updated as
                // on the other views.
                case 1002: {
                    if (viewType == 14) {
                        PbStockRecord newStockRecord = new PbStockRecord();
                        boolean searchSuccess = false;
                        if (MarketTypeUtil.isOptionMarket(mainStock.MarketID)) {
                            searchSuccess = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(newStockRecord, subStock.MarketID, subStock.ContractID, false);
                        } else if (MarketTypeUtil.isFutureOptionMarket(mainStock.MarketID, mainStock.GroupFlag)) {
                            searchSuccess = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiData(newStockRecord, subStock.MarketID, subStock.ContractID, false);
                        }
                        if (searchSuccess) {
                            subStock.copyData(newStockRecord);
                            refreshTitle();

                            appendStockTrendRecord(newStockRecord, true);

                            mergeDayKLine(subStock, true, dayKLines);
                            kLineView.setStockRecord(subStock);
                            kLineView.updateData(false);
                            break;
                        }
                    }
                    PbStockRecord newStockRecord = new PbStockRecord();
                    boolean searchSuccess = false;
                    boolean ret = false;
                    // The quote is read from the option-market or future-option-market data. For
                    // any other market type searchSuccess stays false and nothing in this block
                    // changes.
                    if (MarketTypeUtil.isOptionMarket(mainStock.MarketID)) {
                        searchSuccess = PbHQDataManager.getInstance().getHQData_QQ().getData(newStockRecord, mainStock.MarketID, mainStock.ContractID, false);
                    } else  if (MarketTypeUtil.isFutureOptionMarket(mainStock.MarketID, mainStock.GroupFlag)) {
                        searchSuccess = PbHQDataManager.getInstance().getHQData_QHQQ().getData(newStockRecord, mainStock.MarketID, mainStock.ContractID, false);
                    }
                    if (searchSuccess) {
                        mainStock.copyData(newStockRecord);
                        refreshTitle();

                        // On the trend view the quote becomes a trend record and a tick before the
                        // redraw.
                        if (viewType == 2) {
                            if (trendView != null) {
                                appendTrendRecord(newStockRecord, true);
                                appendDealRecord(newStockRecord, true);

                                trendView.setStockData(mainStock, subStock);
                                trendView.refresh();
                            }
                        } else if (viewType == 20) {
                            if (trendView != null) {
                                appendTrendRecord(newStockRecord, true);
                                appendDealRecord(newStockRecord, true);

                                // Index 0 of the five-day data is replaced with a fresh copy of
                                // landTrendList, so the latest day includes the record just
                                // appended. Earlier days are left untouched.
                                if (fiveDayTrends != null && fiveDayTrends.size() > 0) {
                                    ArrayList<PbTrendRecord> newTrendRecord = new ArrayList<PbTrendRecord>(landTrendList.size());
                                    newTrendRecord.addAll(landTrendList);
                                    fiveDayTrends.remove(0);
                                    fiveDayTrends.add(0, newTrendRecord);
                                }

                                trendView.setStockData(mainStock, subStock);
                                trendView.refresh();
                            }
                        } else {
                            // Bar views: day, week and month bars take the quote at once. ret
                            // records whether anything changed and so whether the K-line view
                            // redraws.
                            if (viewType == 3) {
                                mergeDayKLine(mainStock, true, dayKLines);
                                ret = true;
                            } else if (viewType == 4) {
                                mergeWeekKLine(mainStock, true, weekKLines);
                                ret = true;
                            } else if(viewType == 14){
                                mergeDayKLine(subStock, true, dayKLines);
                                ret = true;
                            } else if(viewType == 5){
                                mergeMonthKLine(mainStock, true, monthKLines);
                                ret = true;
                            }else if(viewType == 7 || viewType == 9
                                    || viewType == 10 || viewType == 13
                                    || viewType == 12){
                                // Minute charts take a quote only when loadFlags equals 0x0011.
                                // Before both loads finish there are no session bars for the trade
                                // to extend, so the update is skipped and nothing is redrawn.
                                if(loadFlags==0x0011){
                                    updateLongMinuteKLines(mainStock, true, minuteKLines);
                                    ret = true;
                                }else{
                                    ret = false;
                                }
                            } else if (viewType == 6 || viewType == 8 || viewType == 11){
                                if(loadFlags==0x0011){
                                    updateShortMinuteKLines(mainStock, true, dayKLines);
                                    ret = true;
                                }else{
                                    ret = false;
                                }
                            } else {
                                ret = true;
                            }

                            // setStockRecord runs even without a redraw, so the view holds the
                            // refreshed mainStock.
                            if (kLineView != null) {
                                kLineView.setStockRecord(mainStock);
                                if(ret){
                                    kLineView.updateData(true);
                                }
                            }
                        }
                    }
                    // On the trend view of an option-market contract the subStock quote is
                    // refreshed as well, so its trend line keeps pace with mainStock's.
                    if (viewType == 2) {
                        if(MarketTypeUtil.isOptionMarket(mainStock.MarketID)){
                            PbStockRecord newStockRecord1 = new PbStockRecord();
                            boolean searchSuccess1 = false;
                            if (MarketTypeUtil.isOptionMarket(mainStock.MarketID)) {
                                searchSuccess1 = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(newStockRecord1, subStock.MarketID, subStock.ContractID, false);
                            }
                            if (searchSuccess1) {
                                subStock.copyData(newStockRecord1);
                                if(MarketTypeUtil.isOptionMarket(mainStock.MarketID)){
                                    appendStockTrendRecord(newStockRecord1, true);
                                    trendView.setStockData(mainStock, subStock);
                                    trendView.refresh();
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Must run before createView, because bindTitleViews and initChartSwitcher read mainStock's
     * fields. It copies stockRecord into mainStock (a null argument keeps the current data) and
     * creates subStock when missing. When mainStock.OptionRecord is set, it fills subStock through
     * searchBiaoDi, from getHQData_QQ for the option market and from getHQData_QHQQ otherwise.
     */
    public void setStockAndType(final PbStockRecord stockRecord, int type) {
        if (mainStock == null) {
            mainStock = new PbStockRecord();
        }
        if(stockRecord != null)
        {
            mainStock.copyData(stockRecord);
        }
        if (subStock == null) {
            subStock = new PbStockRecord();
        }
        if (mainStock.OptionRecord != null) {
            if (MarketTypeUtil.isOptionMarket(mainStock.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(subStock, mainStock.OptionRecord.StockMarket, mainStock.OptionRecord.StockCode);
            } else {
                PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(subStock, mainStock.OptionRecord.StockMarket, mainStock.OptionRecord.StockCode);
            }
        }

        // the type picks the first chart; a page already showing keeps its chart (and its
        // viewType, which the flipper's child belongs to) for the next contract
        if (rootView == null) {
            viewType = type;
        }
    }

    /**
     * Sends the first requests for the current viewType, then refreshes the title and subscribes.
     * The minute groups ask for the same history types as the 1, 5 and 60 minute views: 6 and 7
     * use type 1, 8 to 10 use type 2, and 11 to 13 use type 3. This is why 7, 9, 10, 12 and 13 are
     * regrouped later. It runs on resume and whenever the page is shown again, so data is reloaded
     * each time.
     */
    @Override
    public void onPageReady() {
        switch (viewType) {
            case 2:
                requestTrendData();
                requestTickData();
                requestOptionTrend();
                break;
            case 3:
                requestMainTrendKLine(0);
                break;
            case 4:
                requestMainTrendKLine(5);
                break;
            case 5:
                requestMainTrendKLine(6);
                break;
            case 6:
            case 7:
                requestMainTrendKLine(1);
                break;
            case 8:
            case 9:
            case 10:
                requestMainTrendKLine(2);
                break;
            case 11:
            case 12:
            case 13:
                requestMainTrendKLine(3);
                break;
            case 14:
                requestSubTrendKLine(0);
                requestTickData();
                break;
            case 20:
                requestTrendData();
                requestTickData();
                break;
        }
        // The title first shows the quotes already held; later replies and quote updates refresh
        // it through messageHandler.
        refreshTitle();
        subscribeHQ();
    }

    /**
     * Runs for every touch on chartFrame. K-line views handle pinch zoom and crosshair dragging
     * here, and trend views move their popup. The shared switch after both blocks sets touchState
     * the same way for every view. During a pinch the method returns false without feeding the
     * GestureDetector, so the detector never sees two-finger moves.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The twelve K-line view types; the same list gates the long-press, tap and scroll
        // handlers below.
        if (viewType == 14
                || viewType == 3
                || viewType == 4
                || viewType == 5
                || viewType == 6
                || viewType == 7
                || viewType == 8
                || viewType == 9
                || viewType == 10
                || viewType == 11
                || viewType == 12
                || viewType == 13
                ) {
            kLineView.setKLineTop(chartFrame.getTop());
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchState = TOUCH_DRAG;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = TOUCH_ZOOM;
                    // The finger spacing when the second finger lands is the base. Each move
                    // scales by the change from that base, not from the previous move. Example: a
                    // base of 200 px and a spacing of 260 px now give onScale(60).
                    pinchBaseDistance = getPinchDistance(event);
                    break;
                // Lifting any finger ends the pinch. If the crosshair was showing it is shown
                // again, and the header goes back to the title row.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    touchState = TOUCH_NONE;
                    kLineView.onScaleEnd();
                    if (kLineView.crossLineVisible) {
                        kLineView.setCrossLineShown(true);
                        updateInfoPanel(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == TOUCH_ZOOM) {
                        float pinchDistance = getPinchDistance(event);
                        kLineView.onScale(pinchDistance - pinchBaseDistance);
                    } else {
                        kLineView.setKLineTop(chartFrame.getTop());
                        if (kLineView.crossLineVisible) {
                            kLineView.onMoveLine(event);
                            updateInfoPanel(true);
                        } else {
                            updateInfoPanel(false);
                        }
                    }
                    break;
            }
        }else if (viewType == 2 ||
                viewType == 20) {
            trendView.setTrendLineTop(chartFrame.getTop());
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchState = TOUCH_DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = TOUCH_ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    touchState = TOUCH_NONE;
                    // Lifting a finger on a trend view hides its popup and brings the title row
                    // back.
                    if (trendView.popupVisible) {
                        trendView.dismissPopup(true);
                        updateInfoPanel(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState != TOUCH_ZOOM) {
                        trendView.setTrendLineTop(chartFrame.getTop());
                        if (trendView.popupVisible) {
                            trendView.onTouchMove(event);
                            updateInfoPanel(true);
                        } else {
                            updateInfoPanel(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Sets touchState for every view, including any viewType outside both groups, so the
        // return below sees the right state.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = TOUCH_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = TOUCH_ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // The detector's onDown returns false, so a down event is not consumed here. chartFrame is
        // clickable, so its own handling takes the down event and the rest of the gesture still
        // reaches this listener.
        return touchState == TOUCH_ZOOM ? false : gestureDetector.onTouchEvent(event);
    }

    /**
     * Builds the page. initModule must run before initViews: initChartSwitcher calls
     * prepareKLineView, which uses globalData. Checking a radio button there can also reach
     * changeChartType, which sends requests through moduleObject into requestIds, and both are set
     * in initModule.
     */
    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_qiquan, null);
        uiId = 801204;
        handler = messageHandler;
        initModule();
        initViews();
        refreshTitle();
        return rootView;
    }

    /**
     * Reloads the current chart's data when the page resumes while it is shown.
     */
    @Override
    public void onResumePage() {
        super.onResumePage();
        if (isHidden() == false) {
            onPageReady();
        }
    }

    /**
     * Reloads the current chart's data each time the page stops being hidden.
     */
    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        if (hidden == false) {
            onPageReady();
        }
    }

    /**
     * Subscribes mainStock and subStock through HQSubscribe in one command. Each contract is a
     * small JSON object with its market under key "2" and its contract under key "3", and the list
     * of both goes under key "1". The request number is kept in requestIds[1].
     */
    private void subscribeHQ() {
        PbJSONArray codesArray = new PbJSONArray();

        PbJSONObject codeInfo = new PbJSONObject();
        codeInfo.put("2", PbSTD.IntToString(mainStock.MarketID), false);
        codeInfo.put("3", mainStock.ContractID, false);
        codesArray.add(codeInfo.getString());

        codeInfo = new PbJSONObject();
        codeInfo.put("2", PbSTD.IntToString(subStock.MarketID), false);
        codeInfo.put("3", subStock.ContractID, false);
        codesArray.add(codeInfo.getString());

        PbJSONObject cmdObj = new PbJSONObject();
        cmdObj.put("1", codesArray.getString(), true);

        String cmd = cmdObj.toJSONString();

        if (moduleObject.mModuleObj != null) {
            requestIds[1] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(requestAppId, requestSubId, 0, cmd);
        }
    }

    /**
     * Looks up the PbModuleHQ module into moduleObject. Every request method checks mModuleObj for
     * null first, so without the module nothing is sent. The data lists are taken from the
     * PbGlobalData singleton and emptied here before use; customKLines and trendRecords are
     * private to the page.
     */
    private void initModule() {
        requestAppId = 801204;
        requestSubId = 801204;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        globalData = PbGlobalData.getInstance();

        // Eight request slots, indexed as described at requestIds.
        requestIds = new int[8];

        stockTrendList = globalData.getTrendStockDataArray();
        fiveDayTrends = globalData.getTrendDataArrayFive();
        landTrendList = globalData.getLandTrendDataArray();

        dayKLines = globalData.getLandKLineDataArray();
        weekKLines = globalData.getLandKLineWeekArray();
        monthKLines = globalData.getLandKLineMonthArray();
        minuteKLines = globalData.getLandKLineMinArray();

        dealRecords = globalData.getLandDealDataArray();
        customKLines = new ArrayList<>();

        trendRecords = new ArrayList<>();

        stockTrendList.clear();
        fiveDayTrends.clear();
        dealRecords.clear();
        landTrendList.clear();

        dayKLines.clear();
        weekKLines.clear();
        monthKLines.clear();
        minuteKLines.clear();

        isSelfStock = false;
        gestureDetector = new GestureDetector(hostActivity, new LandscapeGestureListener());
    }

    /**
     * bindTitleViews must run first. Checking a radio button in initChartSwitcher can reach
     * updateTitleInfo through onCheckedChanged, and that writes to the title views.
     */
    private void initViews() {
        bindTitleViews();
        initChartSwitcher();
        initSelfStockButton();
    }

    /**
     * chartFrame receives every chart touch. chartFlipper holds the one chart view being shown
     * (see switchChartView).
     */
    public RadioGroup trendKlineGroup;
    private RadioButton minuteButton;
    private FrameLayout chartFrame;
    private ViewFlipper chartFlipper;
    /**
     * Sets the button text from whether PbSelfStockManager already holds mainStock's contract and
     * market. With no mainStock the add text is shown.
     */
    private void initSelfStockButton() {
        selfStockButton = (TextView) rootView.findViewById(R.id.tv_landscape_add_delete_mystock);
        selfStockButton.setOnClickListener(this);
        if (mainStock != null) {
            if (PbSelfStockManager.getInstance().isStockExist(mainStock.ContractID, mainStock.MarketID)) {
                isSelfStock = true;
                selfStockButton.setText(R.string.IDS_ShanZiXuan);
            } else {
                isSelfStock = false;
                selfStockButton.setText(R.string.IDS_JiaZiXuan);
            }
        } else {
            isSelfStock = false;
            selfStockButton.setText(R.string.IDS_JiaZiXuan);
        }
    }

    private void refreshTitle() {
        if (mainStock != null) {
            updateTitleInfo();
        }
    }

    /**
     * Three header rows share the top: the title row, the K-line detail row and the trend detail
     * row. updateInfoPanel switches between them.
     */
    private View trendKlineTitleLayout;
    private View klinePopLayout;
    private View trendPopLayout;

    private TextView nameView;
    private TextView priceView;
    private TextView changeView;
    private TextView changePctView;
    private TextView updateTimeView;
    private ImageView closeButton;

    private TextView klineTimeView;
    private TextView klineCloseView;
    private TextView klineChangeView;
    private TextView klineChangePctView;
    private TextView klineOpenView;
    private TextView klineHighView;
    private TextView klineVolumeView;
    private TextView klineSettleView;
    private TextView klineLowView;
    private TextView klineOpenInterestView;

    private TextView trendTimeView;
    private TextView trendPriceView;
    private TextView trendChangeView;
    private TextView trendVolumeView;
    private TextView trendAvgView;

    /**
     * Binds the header views for the inflated layout. It reads mainStock.MarketID, so
     * setStockAndType must have run. The five-day button is hidden for future option markets, so
     * that chart cannot be picked from the button group there.
     */
    private void bindTitleViews() {
        trendKlineTitleLayout = rootView.findViewById(R.id.llayout_big_trend_kline_title);
        trendPopLayout = rootView.findViewById(R.id.llayout_big_trend_title_pop);
        klinePopLayout = rootView.findViewById(R.id.llayout_big_kline_title_pop);

        if(MarketTypeUtil.isFutureOptionMarket(mainStock.MarketID, mainStock.GroupFlag)){
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.VISIBLE);
        }

        nameView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_name);
        priceView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_xianjia);
        changeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zd);
        changePctView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zdf);
        updateTimeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_gxsj);
        closeButton = (ImageView) rootView.findViewById(R.id.img_pb_big_view_close);
        closeButton.setOnClickListener(this);

        klineTimeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_shijianzhi);
        klineCloseView = (TextView) rootView.findViewById(R.id.tv_pb_kline_close_price);
        klineChangeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_zd);
        klineChangePctView = (TextView) rootView.findViewById(R.id.tv_pb_kline_zdf);
        klineOpenView = (TextView) rootView.findViewById(R.id.tv_pb_kline_kai_zhi);
        klineHighView = (TextView) rootView.findViewById(R.id.tv_pb_kline_gao_zhi);
        klineVolumeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_cjl_zhi);
        klineSettleView = (TextView) rootView.findViewById(R.id.tv_pb_kline_jie_zhi);
        klineLowView = (TextView) rootView.findViewById(R.id.tv_pb_kline_di_zhi);
        klineOpenInterestView = (TextView) rootView.findViewById(R.id.tv_pb_kline_ccl_zhi);

        trendTimeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_shijianzhi);
        trendPriceView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_jiage);
        trendChangeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zhangdiezhi);
        trendVolumeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_chengjiao);
        trendAvgView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_junjia);

        // by default we show trend/kline view
        trendKlineTitleLayout.setVisibility(View.VISIBLE);
        trendPopLayout.setVisibility(View.GONE);
        klinePopLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the title row from subStock on view 14 and from mainStock otherwise. The field numbers
     * go to QuoteFormatter as they stand, and all three values take the colour of field 5.
     * subStock.HQRecord is created when missing before its time is read.
     */
    private void updateTitleInfo() {
        if (subStock.HQRecord == null) {
            subStock.HQRecord = new PbHQRecord();
        }
        if(viewType == 14){
            nameView.setText(QuoteFormatter.getFieldTextOf(subStock, 22) +
                    "(" + QuoteFormatter.getFieldTextOf(subStock, 10) + ")");
            priceView.setText(QuoteFormatter.getFieldTextOf(subStock, 5));
            priceView.setTextColor(QuoteFormatter.getFieldColor(subStock, 5));
            changeView.setText(QuoteFormatter.getFieldTextOf(subStock, 32));
            changeView.setTextColor(QuoteFormatter.getFieldColor(subStock, 5));
            changePctView.setText(QuoteFormatter.getFieldTextOf(subStock, 24));
            changePctView.setTextColor(QuoteFormatter.getFieldColor(subStock, 5));
            // nUpdateTime / 100000 gives hours and minutes as one number, which is then split by
            // 100. Example: 143025000 gives 1430, shown as 14:30.
            String mytime = String.format("%s:%02d", subStock.HQRecord.nUpdateTime / 100000 / 100, subStock.HQRecord.nUpdateTime / 100000 % 100);
            updateTimeView.setText(mytime);
        }else{
            nameView.setText(QuoteFormatter.getFieldTextOf(mainStock, 22) +
                    "(" + QuoteFormatter.getFieldTextOf(mainStock, 10) + ")");
            priceView.setText(QuoteFormatter.getFieldTextOf(mainStock, 5));
            priceView.setTextColor(QuoteFormatter.getFieldColor(mainStock, 5));
            changeView.setText(QuoteFormatter.getFieldTextOf(mainStock, 32));
            changeView.setTextColor(QuoteFormatter.getFieldColor(mainStock, 5));
            changePctView.setText(QuoteFormatter.getFieldTextOf(mainStock, 24));
            changePctView.setTextColor(QuoteFormatter.getFieldColor(mainStock, 5));
            String mytime = String.format("%s:%02d", mainStock.HQRecord.nUpdateTime / 100000 / 100, mainStock.HQRecord.nUpdateTime / 100000 % 100);
            updateTimeView.setText(mytime);
        }
    }

    /**
     * Wires the period buttons and the chart frame, then adds the chart for the initial viewType
     * to chartFlipper and checks its radio button. An unknown viewType falls back to the trend
     * chart.
     */
    private void initChartSwitcher() {
        trendKlineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        // minuteButton is reassigned three times and ends as the rb_week_kline button.
        // rb_one_minute_kline, rb_month_kline and rb_week_kline are hidden and rb_land_biaodi is
        // shown. The later setText calls and the click listener go to the button minuteButton
        // refers to at that point.
        minuteButton = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        minuteButton.setVisibility(View.GONE);
        minuteButton = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
        minuteButton.setVisibility(View.GONE);
        minuteButton = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        minuteButton.setVisibility(View.GONE);

        ((RadioButton) rootView.findViewById(R.id.rb_land_biaodi)).setVisibility(View.VISIBLE);
        minuteButton.setVisibility(View.GONE);

        chartFrame = (FrameLayout) rootView.findViewById(R.id.pb_hq_detail_landscape_qq_framelayout);
        // Clickable and long-clickable, chartFrame takes a down event itself, so it keeps getting
        // the rest of the gesture even when onTouch returns false.
        chartFrame.setOnTouchListener(this);
        chartFrame.setLongClickable(true);
        chartFrame.setClickable(true);
        minuteButton.setOnClickListener(this);
        trendKlineGroup.setOnCheckedChangeListener(this);
        chartFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);

        // Each K-line case calls prepareKLineView before setting the stock and period, so the
        // shared arrays are reset before the new chart reads them. Period codes given to
        // setPeriod: view 3 gets 1, 4 gets 2, 5 gets 3, 6 gets 7, 7 gets 8, 8 gets 4, 9 gets 6, 10
        // gets 9, 11 gets 5, 12 gets 11, 13 gets 10 and 14 gets 1. The update and grouping methods
        // read these codes back through getPeriod.
        switch (viewType) {
            case 2:
                if (trendView == null) {
                    trendView = new TrendView(hostActivity, true, true);
                }
                if(MarketTypeUtil.isFutureOptionMarket(mainStock.MarketID, mainStock.GroupFlag)){
                    trendView.setDisplayMode(false, false);
                }else{
                    trendView.setDisplayMode(false, true);
                }
                trendView.setStockData(mainStock, subStock);
                chartFlipper.addView(trendView);
                // The checked-change listener is already set. If this changes the checked button,
                // onCheckedChanged runs changeChartType for the same viewType, which leaves the
                // flipper as it is and sends that chart's requests.
                RadioButton radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi);
                radioButton.setChecked(true);
                break;
            case 3:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(1);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_ri_kline);
                radioButton.setChecked(true);
                break;
            case 4:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(2);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_week_kline);
                radioButton.setChecked(true);
                break;
            case 5:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(3);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_month_kline);
                radioButton.setChecked(true);
                break;
            case 6:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(7);
                chartFlipper.addView(kLineView);
                // onCheckedChanged has no branch for rb_one_minute_kline, so checking it sends
                // nothing. The minute charts get their first requests from onPageReady.
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                radioButton.setChecked(true);
                minuteButton.setText(periodLabels[0]);
                break;
            case 7:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(8);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                radioButton.setChecked(true);
                minuteButton.setText(periodLabels[1]);
                break;
            case 8:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                prepareKLineView();
                kLineView.setPeriod(4);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                radioButton.setChecked(true);
                minuteButton.setText(periodLabels[2]);
                break;
            case 9:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(6);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                radioButton.setChecked(true);
                minuteButton.setText(periodLabels[3]);
                break;
            case 10:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(9);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                radioButton.setChecked(true);
                minuteButton.setText(periodLabels[4]);
                break;
            case 11:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(5);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                radioButton.setChecked(true);
                minuteButton.setText(periodLabels[5]);
                break;
            case 12:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(11);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                radioButton.setChecked(true);
                minuteButton.setText(periodLabels[6]);
                break;
            case 13:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                kLineView.setPeriod(10);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                radioButton.setChecked(true);
                minuteButton.setText(periodLabels[7]);
                break;
            case 14:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(subStock);
                kLineView.setPeriod(1);
                chartFlipper.addView(kLineView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_land_biaodi);
                radioButton.setChecked(true);
                break;
            case 20:
                if (trendView == null) {
                    trendView = new TrendView(hostActivity, true, false);
                }
                trendView.setDisplayMode(true, false);
                trendView.setStockData(mainStock, subStock);
                chartFlipper.addView(trendView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_fiveday);
                radioButton.setChecked(true);
                break;
            default:
                // An unknown type becomes the trend chart, so viewType matches the child just
                // added.
                viewType = 2;
                if (trendView == null) {
                    trendView = new TrendView(hostActivity, true, true);
                }
                if(MarketTypeUtil.isFutureOptionMarket(mainStock.MarketID, mainStock.GroupFlag)){
                    trendView.setDisplayMode(false, false);
                }else{
                    trendView.setDisplayMode(false, true);
                }
                trendView.setStockData(mainStock, subStock);
                chartFlipper.addView(trendView);
                radioButton = (RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi);
                radioButton.setChecked(true);
                break;
        }
    }

    /**
     * Swaps the flipper's child: the new view is added after the current one and shown, and the
     * old child at index 0 is removed, leaving one child again. Nothing happens when targetView
     * already equals viewType. Callers pass self as false when the same view object stays (between
     * 2 and 20, or between two K-line views), because adding a view that already has a parent
     * throws in Android.
     */
    private void switchChartView(int targetView, View view) {
        if (targetView != viewType) {
            chartFlipper.addView(view);
            viewType = targetView;
            chartFlipper.showNext();
            chartFlipper.removeViewAt(0);
        }
    }

    /**
     * Sets up the chart view for newType, swaps it into the flipper when self is true, records the
     * new viewType and sends that chart's first requests. The two view objects are created once
     * and reused, so prepareKLineView clears the previous period's state before the new period is
     * set.
     */
    private void changeChartType(int newType, boolean self) {
        switch (newType) {
            case 2:
                if (trendView == null) {
                    trendView = new TrendView(hostActivity, true, true);
                }
                if(MarketTypeUtil.isFutureOptionMarket(mainStock.MarketID, mainStock.GroupFlag)){
                    trendView.setDisplayMode(false, false);
                }else{
                    trendView.setDisplayMode(false, true);
                }
                trendView.setStockData(mainStock, subStock);
                if (self) {
                    switchChartView(newType, trendView);
                }
                // viewType is set here as well because switchChartView changes it only when a swap
                // happens.
                viewType = 2;
                requestTrendData();
                requestTickData();
                requestOptionTrend();
                break;
            case 3:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(1);
                viewType = 3;
                requestMainTrendKLine(0);
                break;
            case 4:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(2);
                viewType = 4;
                requestMainTrendKLine(5);
                break;
            case 5:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(3);
                viewType = 5;
                requestMainTrendKLine(6);
                break;
            case 6:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(7);
                viewType = 6;
                requestMainTrendKLine(1);
                PbLog.e("onChangeView========","VIEW_KLINE_1M");
                break;
            case 7:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(8);
                viewType = 7;
                requestMainTrendKLine(1);
                PbLog.e("onChangeView========","VIEW_KLINE_3M");

                break;
            case 8:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                prepareKLineView();
                kLineView.setPeriod(4);
                viewType = 8;
                requestMainTrendKLine(2);
                PbLog.e("onChangeView========","VIEW_KLINE_5M");

                break;
            case 9:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(6);
                viewType = 9;
                requestMainTrendKLine(2);
                PbLog.e("onChangeView========","VIEW_KLINE_15M");

                break;
            case 10:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(9);
                viewType = 10;
                requestMainTrendKLine(2);
                PbLog.e("onChangeView========","VIEW_KLINE_30M");

                break;
            case 11:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(5);
                viewType = 11;
                requestMainTrendKLine(3);
                break;
            case 12:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(11);
                viewType = 12;
                requestMainTrendKLine(3);
                break;
            case 13:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(mainStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(10);
                viewType = 13;
                requestMainTrendKLine(3);
                break;
            case 14:
                if (kLineView == null) {
                    kLineView = new KLineView(hostActivity, true, true);
                }
                prepareKLineView();
                kLineView.setStockRecord(subStock);
                if (self) {
                    switchChartView(newType, kLineView);
                }
                kLineView.setPeriod(1);
                viewType = 14;
                requestSubTrendKLine(0);
                break;
            case 20:
                if (trendView == null) {
                    trendView = new TrendView(hostActivity, true, false);
                }
                trendView.setDisplayMode(true, false);
                trendView.setStockData(mainStock, subStock);
                if (self) {
                    switchChartView(newType, trendView);
                }
                viewType = 20;
                requestTrendData();
                requestTickData();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for older bars of mainStock, ending at the anchor bar, with the same history type the
     * chart's first request used (see onScroll). The reply arrives under requestIds[6] and is
     * placed by setKLineList.
     */
    private void requestMainKLineHistory(int type) {
        int nEndDate = 0;
        int nEndTime = 0;

        // Older history is asked for as the page ending at the oldest bar shown, or, for the 3, 15,
        // 30, 120 and 240 minute views, at the oldest finer bar they are grouped from. With no bars
        // there is nothing to page back from, so no request is sent.
        PbKLineRecord klineRecord = kLineView.getKLineData() == minuteKLines && dayKLines.size() > 0 ? dayKLines.get(0) : kLineView.getFirstKLine();
        if (klineRecord != null) {
            PbJSONObject timeRangeJSON = new PbJSONObject();

            nEndDate = klineRecord.date;
            nEndTime = klineRecord.time;

            // Periods 1, 2 and 3 are the codes set for views 3 and 14, 4 and 5; for them the
            // anchor is a date alone, while minute periods also send the bar's time.
            int period = kLineView.getPeriod();

            timeRangeJSON.put("5", "0", false);
            timeRangeJSON.put("6", "0", false);

            if (period == 1 ||
                    period == 2 ||
                    period == 3) {
                // use date only
                timeRangeJSON.put("7", PbSTD.IntToString(nEndDate), false);
            } else {
                timeRangeJSON.put("7", PbSTD.IntToString(nEndDate), false);
                timeRangeJSON.put("8", PbSTD.IntToString(nEndTime), false);
            }
            timeRangeJSON.put("9", PbSTD.IntToString(200), false);

            timeRangeJSON.put("10", "0", false);
            String cmd = timeRangeJSON.toJSONString();
            try {
                if (moduleObject.mModuleObj != null) {
                    // crossLineEnabled doubles as a pending-request mark. onScroll asks for
                    // history only while it is false, and the reply clears it, so holding a scroll
                    // at the start sends one request rather than one per move event. If the call
                    // throws NullPointerException the mark is cleared, so scrolling can ask again.
                    requestIds[6] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(requestAppId, requestSubId, mainStock.MarketID,
                            mainStock.ContractID, type, cmd);
                    kLineView.crossLineEnabled = true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                kLineView.crossLineEnabled = false;
            }
        }
    }

    /**
     * Same as requestMainKLineHistory for subStock in view 14, anchored on the first bar shown;
     * the reply arrives under requestIds[7].
     */
    private void requestSubKLineHistory(int type) {
        int nEndDate = 0;
        int nEndTime = 0;

        PbKLineRecord klineRecord = kLineView.getFirstKLine();
        if (klineRecord != null) {
            PbJSONObject timeRangeJSON = new PbJSONObject();

            nEndDate = klineRecord.date;
            nEndTime = klineRecord.time;

            int period = kLineView.getPeriod();

            timeRangeJSON.put("5", "0", false);
            timeRangeJSON.put("6", "0", false);

            if (period == 1 ||
                    period == 2 ||
                    period == 3) {
                // use date only
                timeRangeJSON.put("7", PbSTD.IntToString(nEndDate), false);
            } else {
                timeRangeJSON.put("7", PbSTD.IntToString(nEndDate), false);
                timeRangeJSON.put("8", PbSTD.IntToString(nEndTime), false);
            }
            timeRangeJSON.put("9", PbSTD.IntToString(200), false);

            timeRangeJSON.put("10", "0", false);
            String cmd = timeRangeJSON.toJSONString();
            try {
                if (moduleObject.mModuleObj != null) {
                    requestIds[7] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(requestAppId, requestSubId, subStock.MarketID,
                            subStock.ContractID, type, cmd);
                    kLineView.crossLineEnabled = true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                kLineView.crossLineEnabled = false;
            }
        }
    }

    /**
     * Asks for the newest history of mainStock for a new chart, with zero end date and time. It
     * clears loadFlags so the reply starts the two-step load again. It shares requestIds[2] with
     * requestSubTrendKLine, so only the reply to whichever was sent last is used.
     */
    private void requestMainTrendKLine(int type) {
        loadFlags = 0;
        PbJSONObject timeRangeJSON = new PbJSONObject();

        timeRangeJSON.put("5", "0", false);
        timeRangeJSON.put("6", "0", false);
        timeRangeJSON.put("7", "0", false);
        timeRangeJSON.put("8", "0", false);
        timeRangeJSON.put("9", PbSTD.IntToString(200), false);

        timeRangeJSON.put("10", "0", false);
        String cmd = timeRangeJSON.toJSONString();
        if (moduleObject.mModuleObj != null) {
            requestIds[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(requestAppId, requestSubId, mainStock.MarketID,
                    mainStock.ContractID, type, cmd);
        }
    }

    /**
     * First history of subStock for view 14. It leaves loadFlags unchanged; view 14 is drawn by
     * its own check in the reply branch.
     */
    private void requestSubTrendKLine(int type) {
        PbJSONObject timeRangeJSON = new PbJSONObject();

        timeRangeJSON.put("5", "0", false);
        timeRangeJSON.put("6", "0", false);
        timeRangeJSON.put("7", "0", false);
        timeRangeJSON.put("8", "0", false);
        timeRangeJSON.put("9", PbSTD.IntToString(200), false);

        timeRangeJSON.put("10", "0", false);
        String cmd = timeRangeJSON.toJSONString();
        if (moduleObject.mModuleObj != null) {
            requestIds[2] = ((PbHQService) moduleObject.mModuleObj).HQQueryHistory(requestAppId, requestSubId, subStock.MarketID, subStock.ContractID, type, cmd);
        }
    }

    /***
     * 请求分笔数据
     */
    private void requestTickData() {
        // Ticks of mainStock. The reply under requestIds[3] replaces dealRecords, which only the
        // trend view draws.
        PbJSONObject rangeJSON = new PbJSONObject();

        rangeJSON.put("4", "-1", false);
        rangeJSON.put("5", "2000", false);
        rangeJSON.put("6", "1", false);

        String cmd = rangeJSON.toJSONString();

        if (moduleObject.mModuleObj != null) {
            requestIds[3] = ((PbHQService) moduleObject.mModuleObj).HQQueryTick(requestAppId, requestSubId, mainStock.MarketID, mainStock.ContractID, cmd);
        }
    }

    /**
     * Trend of mainStock with both keys zero. The trend views use it directly; minute charts send
     * it as the second load step once history has arrived.
     */
    private void requestTrendData() {
        PbJSONObject timeRangeJSON = new PbJSONObject();

        timeRangeJSON.put("4", "0", false);
        timeRangeJSON.put("5", "0", false);

        String cmd = timeRangeJSON.toJSONString();

        if (moduleObject.mModuleObj != null) {
            requestIds[0] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(requestAppId, requestSubId, mainStock.MarketID, mainStock.ContractID, cmd);
        }
    }

    /**
     * Asks for trend data anchored on the date of the first record in the last list of
     * fiveDayTrends, with "1" under key "5". Nothing is sent when fiveDayTrends is empty or its
     * last list has no records, which ends the chain driven by the requestIds[5] reply.
     */
    private void requestFiveDayTrend() {
        PbJSONObject timeRangeJSON = new PbJSONObject();

        boolean request = false;
        int count = fiveDayTrends.size();

        if (count > 0) {
            ArrayList<PbTrendRecord> trends = fiveDayTrends.get(count - 1);
            if (trends != null && trends.size() > 0) {
                int date = trends.get(0).date;

                timeRangeJSON.put("4", PbSTD.IntToString(date), false);
                timeRangeJSON.put("5", "1", false);
                request = true;
            }
        }

        if (request) {
            String cmd = timeRangeJSON.toJSONString();

            if (moduleObject.mModuleObj != null) {
                requestIds[5] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(requestAppId, requestSubId, mainStock.MarketID, mainStock.ContractID, cmd);
            }
        }
    }

    /**
     * Trend of the stock named in mainStock.OptionRecord, sent only when that record exists. The
     * reply fills stockTrendList.
     */
    private void requestOptionTrend() {
        PbJSONObject timeRangeJSON = new PbJSONObject();

        timeRangeJSON.put("4", "0", false);
        timeRangeJSON.put("5", "0", false);

        String cmd = timeRangeJSON.toJSONString();

        if (moduleObject.mModuleObj != null && mainStock.OptionRecord != null) {
            requestIds[4] = ((PbHQService) moduleObject.mModuleObj).HQQueryTrend(requestAppId, requestSubId, mainStock.OptionRecord.StockMarket, mainStock.OptionRecord.StockCode, cmd);
        }
    }

    private KlinePopupWindow periodPopup;
    private MinutePeriodAdapter periodAdapter;

    /**
     * Handles the minute-period button, the close button and the self-stock button. Closing sets
     * result code 1 with the current viewType under "viewtype" and finishes the activity, the same
     * as a double tap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rb_one_minute_kline) {
            showPeriodPopup(minuteButton);
        } else if (id == R.id.img_pb_big_view_close) {
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            hostActivity.setResult(1, intent);
            hostActivity.finish();
        } else if (id == R.id.tv_landscape_add_delete_mystock) {
            // Delete: finds the index of mainStock in the self-stock list by contract (ignoring
            // case) and market, then deletes that entry. The button and isSelfStock change only
            // when delSelfStock returns zero or more.
            if (isSelfStock) {
                int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                int exist = -1;
                for (int i = 0; i < selfStockNum; i++) {
                    PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (codeInfo != null && mainStock.ContractID.equalsIgnoreCase(codeInfo.ContractID) && mainStock.MarketID == codeInfo.MarketID) {
                        exist = i;
                        break;
                    }
                }
                PbCodeInfo delCode = PbSelfStockManager.getInstance().getSelfStockByIndex(exist);
                int result = PbSelfStockManager.getInstance().delSelfStock(requestAppId, requestSubId, "3", delCode);
                if (result >= 0) {
                    isSelfStock = false;
                    selfStockButton.setText(R.string.IDS_JiaZiXuan);
                    Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
            } else {
                // Add: a result of 0 or more is success, -1 gets the already-present toast and -2
                // the over-limit toast. Only success changes the button and isSelfStock.
                PbCodeInfo dataItem = new PbCodeInfo(mainStock.MarketID, mainStock.ContractID, mainStock.GroupOffset, mainStock.ContractName, mainStock.GroupFlag);
                ArrayList<PbCodeInfo> selfStockList = new ArrayList<PbCodeInfo>(1);
                selfStockList.add(dataItem);

                int result = PbSelfStockManager.getInstance().addSelfStock(requestAppId, requestSubId, "3", selfStockList);
                if (result >= 0) {
                    isSelfStock = true;
                    selfStockButton.setText(R.string.IDS_ShanZiXuan);
                    Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                }
                else if (result == -1) {
                    Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                }
                else if (result == -2) {
                    Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds a new popup over the given button each time it is called, listing periodLabels. A
     * pick goes to periodSelectListener.
     */
    private void showPeriodPopup(View view) {
        periodPopup = new KlinePopupWindow(hostActivity, view, false);
        periodAdapter = new MinutePeriodAdapter(hostActivity, periodLabels);
        periodPopup.setAdapter(periodAdapter);
        periodPopup.setItemClickListener(periodSelectListener);
    }

    /**
     * Maps each radio button to a viewType and decides whether the flipper's child must change. A
     * K-line button pressed on a trend view, or a trend button pressed on a K-line view, swaps
     * (self true); otherwise the same view object stays and only its mode and data change. Each
     * button resets the minute label and refreshes the title, which differs for view 14.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {
            minuteButton.setText("分钟");
            if (viewType != 20) {
                changeChartType(2, true);
            } else {
                changeChartType(2, false);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_fiveday) {
            minuteButton.setText("分钟");
            if (viewType == 2) {
                changeChartType(20, false);
            } else {
                changeChartType(20, true);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_ri_kline) {
            minuteButton.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                changeChartType(3, true);
            } else {
                changeChartType(3, false);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_week_kline) {
            minuteButton.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                changeChartType(4, true);
            } else {
                changeChartType(4, false);
            }
            updateTitleInfo();
        }else if (checkedId == R.id.rb_month_kline) {
            minuteButton.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                changeChartType(5, true);
            } else {
                changeChartType(5, false);
            }
            updateTitleInfo();
        } else if (checkedId == R.id.rb_land_biaodi) {
            minuteButton.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                changeChartType(14, true);
            } else {
                changeChartType(14, false);
            }
            updateTitleInfo();
        }
    }

    // Appends today's trend records as 1-minute K lines to dayKLines
    private void buildOneMinuteKLines() {
        int num = trendRecords.size();
        if(num > 0){
            int count = dayKLines.size();
            if(count > 0){
                PbTrendRecord st = trendRecords.get(0);
                PbKLineRecord rt = dayKLines.get(count-1);
                // If the last stored bar is at or after the first trend record, the session's bars
                // are already in dayKLines and nothing is added. Trend times are multiplied by 100
                // to compare with bar times.
                if((rt.date > st.date) || (rt.date==st.date && rt.time >= st.time*100)) return;
            }

            // klineCount restarts at the number of bars this build adds; the per-trade update
            // counts bar indices from it.
            klineCount = 0;
            // Index 0 is skipped because its values were merged into record 1 when the trend reply
            // arrived.
            for(int i=1; i<num; i++){
                PbTrendRecord st = trendRecords.get(i);
                PbKLineRecord rt = new PbKLineRecord();

                rt.open = st.open;
                rt.date = st.date;
                rt.time = st.time*100;
                rt.high = st.high;
                rt.low = st.low;
                rt.close = st.now;
                rt.ccl = st.ccl;
                rt.volume = (long)st.volume;
                rt.amount = (long)st.amount;

                // Minutes with no positive low are left out, and dayKLines drops its oldest bar
                // before each add once it holds 800.
                if(rt.low>0){
                    if(dayKLines.size()>=800) dayKLines.remove(0);
                    dayKLines.add(rt);
                    klineCount++;
                }
            }
        }
    }

    // Appends today's trend records grouped into 5-minute K lines to dayKLines
    private void build5MinKLines() {
        int num = trendRecords.size();
        if(num > 0){
            int count = dayKLines.size();
            if(count > 0){
                PbTrendRecord st = trendRecords.get(0);
                PbKLineRecord rt = dayKLines.get(count-1);
                if((rt.date > st.date) || (rt.date==st.date && rt.time >= st.time*100)) return;
            }

            // Records 1 to num-1 form (num-1)/5 full bars and one partial bar of (num-1)%5
            // records. Example: num 13 gives full bars from records 1-5 and 6-10 and a partial bar
            // from records 11-12.
            klineCount = 0;
            int k = 5;
            int nKLine = (num-1)/k;
            int nLast = (num-1)%k;
            for(int i = 0; i < nKLine; i++){
                PbKLineRecord rt = new PbKLineRecord();
                rt.open = trendRecords.get(i*k+1).open;
                // A full bar takes its date and time from its last record (index i*5+5) and its
                // open from its first. Its close and ccl come from the last record with a positive
                // value, and its volume and amount are summed.
                rt.date = trendRecords.get(i*k+k).date;
                rt.time = trendRecords.get(i*k+k).time*100;

                rt.high = trendRecords.get(i*k+1).high;
                rt.close = trendRecords.get(i*k+1).now;
                rt.ccl = trendRecords.get(i*k+1).ccl;
                rt.volume = (long)trendRecords.get(i*k+1).volume;
                rt.amount = (long)trendRecords.get(i*k+1).amount;
                rt.low = trendRecords.get(i*k+1).low;
                for(int j=1; j<k; j++){
                    if(trendRecords.get(i*k+1+j).now>0) rt.close = trendRecords.get(i*k+1+j).now;
                    if(trendRecords.get(i*k+1+j).ccl>0) rt.ccl = trendRecords.get(i*k+1+j).ccl;
                    rt.volume += (long)trendRecords.get(i*k+1+j).volume;
                    rt.amount += (long)trendRecords.get(i*k+1+j).amount;
                    rt.high = Math.max(rt.high, trendRecords.get(i*k+1+j).high);
                    // Zero lows are skipped, so a minute with no trade does not pull the bar's low
                    // down to zero.
                    if(trendRecords.get(i*k+1+j).low>0){
                        if(rt.low==0) rt.low = trendRecords.get(i*k+1+j).low;
                        else rt.low = Math.min(rt.low, trendRecords.get(i*k+1+j).low);
                    }
                }
                if(rt.low>0){
                    if(dayKLines.size()>=800) dayKLines.remove(0);
                    dayKLines.add(rt);
                    klineCount++;
                }
            }
            if(nLast>0){
                PbKLineRecord rt = new PbKLineRecord();
                rt.open = trendRecords.get(nKLine*k+1).open;
                rt.date = trendRecords.get(num-1).date;
                // The partial bar is stamped with the end of its slot: TradingTimeUtil maps minute
                // index 5 * (nKLine + 1), 15 in the example, to a clock time. Without mainStock
                // the last record's time is used.
                if(mainStock!=null)
                {
                    rt.time = TradingTimeUtil.getTimeByMinuteIndex(k*(nKLine+1),
                            mainStock) * 100;
                }
                else
                {
                    rt.time = trendRecords.get(num-1).time*100;
                }
                rt.close = trendRecords.get(nKLine*k+1).now;
                rt.ccl = trendRecords.get(nKLine*k+1).ccl;
                rt.high = trendRecords.get(nKLine*k+1).high;
                if(trendRecords.get(nKLine*k+1).low>0) rt.low = trendRecords.get(nKLine*k+1).low;
                rt.volume = (long)trendRecords.get(nKLine*k+1).volume;
                rt.amount = (long)trendRecords.get(nKLine*k+1).amount;
                for(int j=1; j<nLast; j++){
                    if(trendRecords.get(nKLine*k+1+j).now>0) rt.close = trendRecords.get(nKLine*k+1+j).now;
                    if(trendRecords.get(nKLine*k+1+j).ccl>0) rt.ccl = trendRecords.get(nKLine*k+1+j).ccl;
                    rt.high = Math.max(rt.high, trendRecords.get(nKLine*k+1+j).high);
                    if(rt.low==0) rt.low = trendRecords.get(nKLine*k+1+j).low;
                    else if(trendRecords.get(nKLine*k+1+j).low>0) rt.low = Math.min(rt.low, trendRecords.get(nKLine*k+1+j).low);
                    rt.volume += trendRecords.get(nKLine*k+1+j).volume;
                    rt.amount += trendRecords.get(nKLine*k+1+j).amount;

                }
                if(rt.low>0){
                    if(dayKLines.size()>=800) dayKLines.remove(0);
                    dayKLines.add(rt);
                    klineCount++;
                }
            }
        }
    }

    // Appends today's trend records grouped into 60-minute K lines to dayKLines
    private void buildHourKLines() {
        int num = trendRecords.size();
        if(num > 0){
            int count = dayKLines.size();
            if(count > 0){
                PbTrendRecord st = trendRecords.get(0);
                PbKLineRecord rt = dayKLines.get(count-1);
                if((rt.date > st.date) || (rt.date==st.date && rt.time >= st.time*100)) return;
            }

            // Same grouping as build5MinKLines with 60 records per bar. Example: num 150 gives
            // full bars from records 1-60 and 61-120 and a partial bar from 29 records, stamped at
            // minute index 180.
            int k = 60;
            int nKLine = (num-1)/k;
            int nLast = (num-1)%k;

            klineCount = 0;
            for(int i = 0; i < nKLine; i++){
                PbKLineRecord rt = new PbKLineRecord();
                rt.open = trendRecords.get(i*k+1).open;
                rt.date = trendRecords.get(i*k+1+(k-1)).date;
                rt.time = trendRecords.get(i*k+1+(k-1)).time*100;

                rt.high = trendRecords.get(i*k+1).high;
                rt.close = trendRecords.get(i*k+1).now;
                rt.ccl = trendRecords.get(i*k+1).ccl;
                rt.volume = (long)trendRecords.get(i*k+1).volume;
                rt.amount = (long)trendRecords.get(i*k+1).amount;
                rt.low = trendRecords.get(i*k+1).low;
                for(int j=1; j<k; j++){
                    if(trendRecords.get(i*k+1+j).now>0) rt.close = trendRecords.get(i*k+1+j).now;
                    if(trendRecords.get(i*k+1+j).ccl>0) rt.ccl = trendRecords.get(i*k+1+j).ccl;
                    rt.volume += (long)trendRecords.get(i*k+1+j).volume;
                    rt.amount += (long)trendRecords.get(i*k+1+j).amount;
                    rt.high = Math.max(rt.high, trendRecords.get(i*k+1+j).high);
                    if(trendRecords.get(i*k+1+j).low>0){
                        if(rt.low==0) rt.low = trendRecords.get(i*k+1+j).low;
                        else rt.low = Math.min(rt.low, trendRecords.get(i*k+1+j).low);
                    }
                }
                if(rt.low>0) {
                    if(dayKLines.size()>=800) dayKLines.remove(0);
                    dayKLines.add(rt);
                    klineCount++;
                }
            }
            if(nLast>0){
                PbKLineRecord rt = new PbKLineRecord();
                rt.open = trendRecords.get(nKLine*k+1+0).open;
                rt.date = trendRecords.get(num-1).date;
                if(mainStock!=null)
                {
                    rt.time = TradingTimeUtil.getTimeByMinuteIndex(k*(nKLine+1),
                            mainStock) * 100;
                }
                else
                {
                    rt.time = trendRecords.get(num-1).time*100;
                }

                rt.close = trendRecords.get(nKLine*k+1+0).now;
                rt.ccl = trendRecords.get(nKLine*k+1+0).ccl;
                rt.high = trendRecords.get(nKLine*k+1+0).high;
                if(trendRecords.get(nKLine*k+1+0).low>0) rt.low = trendRecords.get(nKLine*k+1+0).low;
                rt.volume = (long)trendRecords.get(nKLine*k+1+0).volume;
                rt.amount = (long)trendRecords.get(nKLine*k+1+0).amount;
                for(int j=1; j<nLast; j++){
                    if(trendRecords.get(nKLine*k+1+j+0).now>0) rt.close = trendRecords.get(nKLine*k+1+j+0).now;
                    if(trendRecords.get(nKLine*k+1+j+0).ccl>0) rt.ccl = trendRecords.get(nKLine*k+1+j+0).ccl;
                    rt.high = Math.max(rt.high, trendRecords.get(nKLine*k+1+j+0).high);
                    if(rt.low==0) rt.low = trendRecords.get(nKLine*k+1+j+0).low;
                    else if(trendRecords.get(nKLine*k+1+j+0).low>0) rt.low = Math.min(rt.low, trendRecords.get(nKLine*k+1+j+0).low);
                    rt.volume += trendRecords.get(nKLine*k+1+j+0).volume;
                    rt.amount += trendRecords.get(nKLine*k+1+j+0).amount;

                }
                if(rt.low>0) {
                    if(dayKLines.size()>=800) dayKLines.remove(0);
                    dayKLines.add(rt);
                    klineCount++;
                }
            }
        }
    }

    //3、15、30、120、240分钟
    private void buildGroupedKLines(int k) {
        // Same grouping with k minutes per bar, but into customKLines, which is cleared first.
        // There is no check against stored bars here, since aggregateDayKLines makes that check
        // when it joins them. Example with k 15 and num 47: three full bars from records 1-45 and
        // a partial bar from record 46, stamped at minute index 60.
        int num = trendRecords.size();
        customKLines.clear();
        if(num > 0){
            int nKLine = (num-1)/k;
            int nLast = (num-1)%k;

            klineCount = 0;
            for(int i = 0; i < nKLine; i++){
                PbKLineRecord rt = new PbKLineRecord();
                rt.open = trendRecords.get(i*k+1).open;
                rt.date = trendRecords.get(i*k+k).date;
                rt.time = trendRecords.get(i*k+k).time*100;

                rt.high = trendRecords.get(i*k+1).high;
                rt.close = trendRecords.get(i*k+1).now;
                rt.ccl = trendRecords.get(i*k+1).ccl;
                rt.volume = (long)trendRecords.get(i*k+1).volume;
                rt.amount = (long)trendRecords.get(i*k+1).amount;
                rt.low = trendRecords.get(i*k+1).low;
                for(int j=1; j<k; j++){
                    if(trendRecords.get(i*k+1+j).now>0) rt.close = trendRecords.get(i*k+1+j).now;
                    if(trendRecords.get(i*k+1+j).ccl>0) rt.ccl = trendRecords.get(i*k+1+j).ccl;
                    rt.volume += (long)trendRecords.get(i*k+1+j).volume;
                    rt.amount += (long)trendRecords.get(i*k+1+j).amount;
                    rt.high = Math.max(rt.high, trendRecords.get(i*k+1+j).high);
                    if(trendRecords.get(i*k+1+j).low>0){
                        if(rt.low==0) rt.low = trendRecords.get(i*k+1+j).low;
                        else rt.low = Math.min(rt.low, trendRecords.get(i*k+1+j).low);
                    }
                }
                if(rt.low>0) {
                    if(customKLines.size()>=800) customKLines.remove(0);
                    customKLines.add(rt);
                    klineCount++;
                }
            }
            if(nLast>0){
                PbKLineRecord rt = new PbKLineRecord();
                rt.open = trendRecords.get(nKLine*k+1+0).open;
                rt.date = trendRecords.get(num-1).date;
                if(mainStock!=null)
                {
                    rt.time = TradingTimeUtil.getTimeByMinuteIndex(k*(nKLine+1),
                            mainStock) * 100;
                }
                else
                {
                    rt.time = trendRecords.get(num-1).time*100;
                }

                rt.close = trendRecords.get(nKLine*k+1+0).now;
                rt.ccl = trendRecords.get(nKLine*k+1+0).ccl;
                rt.high = trendRecords.get(nKLine*k+1+0).high;
                if(trendRecords.get(nKLine*k+1+0).low>0) rt.low = trendRecords.get(nKLine*k+1+0).low;
                rt.volume = (long)trendRecords.get(nKLine*k+1+0).volume;
                rt.amount = (long)trendRecords.get(nKLine*k+1+0).amount;
                for(int j=1; j<nLast; j++){
                    if(trendRecords.get(nKLine*k+1+j+0).now>0) rt.close = trendRecords.get(nKLine*k+1+j+0).now;
                    if(trendRecords.get(nKLine*k+1+j+0).ccl>0) rt.ccl = trendRecords.get(nKLine*k+1+j+0).ccl;
                    rt.high = Math.max(rt.high, trendRecords.get(nKLine*k+1+j+0).high);
                    if(rt.low==0) rt.low = trendRecords.get(nKLine*k+1+j+0).low;
                    else if(trendRecords.get(nKLine*k+1+j+0).low>0) rt.low = Math.min(rt.low, trendRecords.get(nKLine*k+1+j+0).low);
                    rt.volume += trendRecords.get(nKLine*k+1+j+0).volume;
                    rt.amount += trendRecords.get(nKLine*k+1+j+0).amount;

                }
                if(rt.low>0) {
                    if(customKLines.size()>=800) customKLines.remove(0);
                    customKLines.add(rt);
                    klineCount++;
                }
            }
        }
    }

    // Merges historical K lines into minuteKLines for the given period, then appends today's bars
    private void aggregateDayKLines(int type) {
        int count = dayKLines.size();
        minuteKLines.clear();
        if(count>0){
            // k is how many stored bars make one bar for period code type: 10 gives 4 (four
            // 60-minute bars), 8 gives 3 (three 1-minute bars), 6 gives 3 (three 5-minute bars),
            // 11 gives 2 (two 60-minute bars), and any other code, such as 9, gives 6 (six
            // 5-minute bars).
            int k = 6;
            if(type==10) k = 4;
            else if(type==8) k = 3;
            else if(type==6) k = 3;
            else if(type==11) k = 2;
            // rt is a copy of the first bar, so the grouping leaves the bars in dayKLines as they
            // are.
            PbKLineRecord rt = new PbKLineRecord();
            rt.Copy(dayKLines.get(0));
            // Volume, amount and volSell start at zero, so that if the first pass adds bar 0 into
            // rt, its totals are not counted twice.
            rt.volume = 0;
            rt.amount = 0;
            rt.volSell = 0;

            int cnt = 0;
            for(int i=0; i<count; i++) {
                // A group closes when the next bar lies in a different trading section or k bars
                // have been taken, so a group never spans a section break. Example with k 3 and
                // bars a, b, c, d in one section: a, b and c form one bar, and d starts the next
                // with cnt 1.
                if (TradingTimeUtil.isSameTradingSection(rt, dayKLines.get(i), mainStock) && cnt<k) {
                    cnt++;
                    rt.date = dayKLines.get(i).date;
                    rt.time = dayKLines.get(i).time;
                    rt.close = dayKLines.get(i).close;
                    rt.high = Math.max(rt.high, dayKLines.get(i).high);
                    rt.low = Math.min(rt.low, dayKLines.get(i).low);
                    rt.volume += dayKLines.get(i).volume;
                    rt.volSell += dayKLines.get(i).volSell;
                    rt.amount += dayKLines.get(i).amount;
                    rt.raiseNum = dayKLines.get(i).raiseNum;
                    rt.fallNum = dayKLines.get(i).fallNum;
                }else {
                    minuteKLines.add(rt);
                    rt = new PbKLineRecord();
                    rt.Copy(dayKLines.get(i));
                    cnt = 1;
                }
                // The group still open after the last bar is added too.
                if(i>=count-1)
                {
                    minuteKLines.add(rt);
                }
            }
        }
        // The session's grouped bars are joined only when the last history group ends before the
        // first trend record. They are left out if it reaches that record, or if history exists
        // but there are no trend records.
        count = minuteKLines.size();
        if(count > 0){
            if(trendRecords == null || trendRecords.size() <= 0) return;
            PbTrendRecord st = trendRecords.get(0);
            PbKLineRecord rt = minuteKLines.get(count-1);
            if((rt.date > st.date) || (rt.date==st.date && rt.time >= st.time*100)) return;
        }
        int num = customKLines.size();
        for(int i=0; i<num; i++){
            // minuteKLines drops its oldest bar before each add once it holds 800.
            if(minuteKLines.size()>=800) minuteKLines.remove(0);
            minuteKLines.add(customKLines.get(i));
        }
    }

    /**
     * Folds the latest quote of stockRecord into the given day list. A quote dated after the last
     * bar, or any quote when the list is empty, starts a new bar from its open, high, low, last
     * price and cumulative volume and amount. A quote of the same date overwrites those totals and
     * the close, and takes the high and low when they are non-zero. An older quote changes
     * nothing, and so does one whose last and open prices are both zero.
     */
    public void mergeDayKLine(final PbStockRecord stockRecord, final boolean success, ArrayList<PbKLineRecord> dayKLines){
        if(!success) return;
        if(stockRecord == null) return;

        if(stockRecord.HQRecord==null){
            stockRecord.HQRecord = new PbHQRecord();
        }

        if(stockRecord.HQRecord.nLastPrice==0 && stockRecord.HQRecord.nOpenPrice==0) return;

        int num = dayKLines.size();
        if(num==0 || (stockRecord.HQRecord.nTradeDate > dayKLines.get(num-1).date)){
            if(num >= 800){PbLog.e("nKLineNum > MAX_KLINE_NUM");dayKLines.remove(0);}
            PbKLineRecord rt = new PbKLineRecord();
            rt.date = stockRecord.HQRecord.nTradeDate; //当前实时交易日期
            rt.volume = (long)(stockRecord.HQRecord.volume);       //累积成交量
            rt.amount = (long)(stockRecord.HQRecord.amount);     //累积成交金额
            rt.high = stockRecord.HQRecord.nHighPrice;
            rt.low = stockRecord.HQRecord.nLowPrice;   //最低
            rt.open = stockRecord.HQRecord.nOpenPrice;
            rt.close = stockRecord.HQRecord.nLastPrice;
            rt.ccl = stockRecord.HQRecord.dOpenInterest;   //持仓量
            dayKLines.add(rt);
        }
        else if(stockRecord.HQRecord.nTradeDate == dayKLines.get(num-1).date){
            PbKLineRecord rt = dayKLines.get(num-1);
            rt.volume = (long)(stockRecord.HQRecord.volume);       //累积成交量
            rt.amount = (long)(stockRecord.HQRecord.amount);     //累积成交金额

            rt.ccl = stockRecord.HQRecord.dOpenInterest;   //持仓量
            if(stockRecord.HQRecord.nHighPrice!=0)
            {
                rt.high = stockRecord.HQRecord.nHighPrice;
            }
            if(stockRecord.HQRecord.nLowPrice!=0)
            {
                rt.low = stockRecord.HQRecord.nLowPrice;   //最低
            }
            rt.close = stockRecord.HQRecord.nLastPrice;
        }
    }

    /**
     * Like mergeDayKLine for week bars. A quote dated after the last bar and in a different week
     * (TradingTimeUtil.isSameWeek) starts a new bar. One in the same week extends the last bar,
     * widens its high and low, takes the close and moves the bar's date forward to the quote's.
     * stockRecord.HQRecord must be set, since it is read without a null check.
     */
    public void mergeWeekKLine(final PbStockRecord stockRecord, final boolean success, ArrayList<PbKLineRecord> weekKLines){
        if(!success || stockRecord==null) return;

        if(stockRecord.HQRecord.nLastPrice==0 && stockRecord.HQRecord.nOpenPrice==0) return;

        int num = weekKLines.size();
        if(num == 0 || (stockRecord.HQRecord.nTradeDate > weekKLines.get(num-1).date && !TradingTimeUtil.isSameWeek(stockRecord.HQRecord.nTradeDate, weekKLines.get(num-1).date))){
            if(num >= 800){PbLog.e("nKLineNum > MAX_KLINE_NUM");weekKLines.remove(0);}
            PbKLineRecord rt = new PbKLineRecord();
            rt.date = stockRecord.HQRecord.nTradeDate; //当前实时交易日期
            rt.volume = (long)(stockRecord.HQRecord.volume);       //累积成交量
            rt.amount = (long)(stockRecord.HQRecord.amount);     //累积成交金额
            rt.high = stockRecord.HQRecord.nHighPrice;
            rt.low = stockRecord.HQRecord.nLowPrice;   //最低
            rt.open = stockRecord.HQRecord.nOpenPrice;
            rt.close = stockRecord.HQRecord.nLastPrice;
            rt.ccl = stockRecord.HQRecord.dOpenInterest;   //持仓量
            weekKLines.add(rt);
        }
        else if(stockRecord.HQRecord.nTradeDate >= weekKLines.get(num-1).date && TradingTimeUtil.isSameWeek(stockRecord.HQRecord.nTradeDate, weekKLines.get(num-1).date)){
            PbKLineRecord rt = weekKLines.get(num-1);
            // Volume and amount are built up from each trade.
            rt.volume += (long)stockRecord.HQRecord.currentCJ;
            // Amount grows by the trade's average price times its volume. Example: 10 at 12.5 adds
            // 125.
            rt.amount += (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);     //累积成交金额

            rt.ccl = stockRecord.HQRecord.dOpenInterest;   //持仓量
            if(rt.high < stockRecord.HQRecord.nHighPrice) rt.high = stockRecord.HQRecord.nHighPrice;
            // A zero low in the quote is ignored, so it cannot replace a real low.
            if(rt.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice>0) rt.low = stockRecord.HQRecord.nLowPrice;   //最低
            rt.close = stockRecord.HQRecord.nLastPrice;
            rt.date = stockRecord.HQRecord.nTradeDate;
        }
    }

    /**
     * Puts older bars from a history reply in front of the list the current view shows. Views 3
     * and 14 and the 1, 5 and 60 minute views share dayKLines.
     */
    private void setKLineList(ArrayList<PbKLineRecord> kLineList){
        if(viewType == 6){
            prependKLines(kLineList, dayKLines);
        }
        else if(viewType == 8){
            prependKLines(kLineList, dayKLines);
        }
        else if(viewType == 11){
            prependKLines(kLineList, dayKLines);
        }
        else if(viewType == 3){
            prependKLines(kLineList, dayKLines);
        }
        else if(viewType == 14){
            prependKLines(kLineList, dayKLines);
        }
        else if (viewType == 4) {
            prependKLines(kLineList, weekKLines);
        }
        else if (viewType == 5) {
            prependKLines(kLineList, monthKLines);
        }
        // 3, 15, 30, 120 and 240 minutes: the older finer bars go in front of dayKLines, the bars
        // are grouped again, and the bars that pushes added since are kept at the end.
        else if (kLineList != null && loadFlags == 0x0011) {
            int num = minuteKLines.size();
            // The bars added by the per-trade update since the grouped build number klineCount -
            // customKLines.size(). They are saved before regrouping rebuilds minuteKLines and are
            // put back at the end. Example: 20 built bars and klineCount 22 save the last 2 bars.
            ArrayList<PbKLineRecord> pushedKLines = new ArrayList<PbKLineRecord>(minuteKLines.subList(num - (klineCount - customKLines.size()), num));
            for (int i = kLineList.size() - 1; i >= 0 && dayKLines.size() < 800; i--) {
                dayKLines.add(0, kLineList.get(i));
            }
            aggregateDayKLines(kLineView.getPeriod());
            minuteKLines.addAll(pushedKLines);
            // The start index moves by the number of bars regrouping added in front.
            kLineView.setStartIndexAdd(minuteKLines.size() - num);
        }
    }

    /**
     * Inserts preKLines in front of kLineList, newest first, until the list holds 800 bars. A bar
     * whose date and time equal the current first bar is skipped, so a reply that overlaps by its
     * last bar adds no duplicate. Example: a list starting at bar X and a reply A, B, X gives A,
     * B, X, ... and setStartIndexAdd(2). Nothing is added when preKLines is null or empty or the
     * list already holds 800.
     */
    private void prependKLines(final ArrayList<PbKLineRecord> preKLines, ArrayList<PbKLineRecord> kLineList) {
        if (preKLines == null || preKLines.size() <= 0 || kLineList == null) return;

        int nKLineNum = kLineList.size();
        if (nKLineNum >= 800) return;

        int nAddCount = 0;
        for (int i = preKLines.size() - 1; i >= 0 && nKLineNum < 800; i--) {
            if (nKLineNum > 0
                    && preKLines.get(i).date == kLineList.get(0).date
                    && preKLines.get(i).time == kLineList.get(0).time) continue;
            kLineList.add(0, preKLines.get(i));
            nKLineNum = kLineList.size();
            nAddCount++;
        }
        kLineView.setStartIndexAdd(nAddCount);
    }

    /**
     * Same as mergeWeekKLine, with months (TradingTimeUtil.isSameMonth) in place of weeks.
     */
    public void mergeMonthKLine(final PbStockRecord stockRecord, final boolean success , ArrayList<PbKLineRecord> monthKLines) {
        if (!success || stockRecord == null) return;

        if (stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) return;

        int num = monthKLines.size();
        if (num == 0 || (stockRecord.HQRecord.nTradeDate > monthKLines.get(num - 1).date && !TradingTimeUtil.isSameMonth(stockRecord.HQRecord.nTradeDate, monthKLines.get(num - 1).date))) {
            if (num >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                monthKLines.remove(0);
            }
            PbKLineRecord rt = new PbKLineRecord();
            rt.date = stockRecord.HQRecord.nTradeDate; //当前实时交易日期
            rt.volume = (long) (stockRecord.HQRecord.volume);       //累积成交量
            rt.amount = (long) (stockRecord.HQRecord.amount);     //累积成交金额
            rt.high = stockRecord.HQRecord.nHighPrice;
            rt.low = stockRecord.HQRecord.nLowPrice;   //最低
            rt.open = stockRecord.HQRecord.nOpenPrice;
            rt.close = stockRecord.HQRecord.nLastPrice;
            rt.ccl = stockRecord.HQRecord.dOpenInterest;   //持仓量
            monthKLines.add(rt);
        } else if (stockRecord.HQRecord.nTradeDate >= monthKLines.get(num - 1).date && TradingTimeUtil.isSameMonth(stockRecord.HQRecord.nTradeDate, monthKLines.get(num - 1).date)) {
            PbKLineRecord rt = monthKLines.get(num - 1);
            rt.volume += (long) stockRecord.HQRecord.currentCJ;
            rt.amount += (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);     //累积成交金额

            rt.ccl = stockRecord.HQRecord.dOpenInterest;   //持仓量
            if (rt.high < stockRecord.HQRecord.nHighPrice) rt.high = stockRecord.HQRecord.nHighPrice;
            if (rt.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice>0) rt.low = stockRecord.HQRecord.nLowPrice;   //最低
            rt.close = stockRecord.HQRecord.nLastPrice;
            rt.date = stockRecord.HQRecord.nTradeDate;
        }
    }

    /**
     * Updates the live 3, 15, 30, 120 or 240 minute bar from one pushed trade. Each update is used only
     * once: bPriceOrVolumeUpdated is cleared here, so a repeated push with no new trade changes
     * nothing.
     */
    public void updateLongMinuteKLines(final PbStockRecord stockRecord, final boolean success, ArrayList<PbKLineRecord> kLineArray){
        if(!success) return;
        if(stockRecord == null) return;

        if(stockRecord.HQRecord.nLastPrice==0 && stockRecord.HQRecord.nOpenPrice==0) return;
        if(stockRecord.HQRecord==null) return;

        if(!stockRecord.HQRecord.bPriceOrVolumeUpdated) return;

        stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

        if(!TradingTimeUtil.isInTradingTime(stockRecord.HQRecord.nUpdateTime/100000, stockRecord)) return;
        // timemin is the number of trading minutes since the open at the quote's time. The bar
        // index is ceil(timemin / minutes) - 1. Example for 15 minutes: timemin 31 gives nKLine 2
        // and nLast 1, so k is 2, the third bar; timemin 30 gives k 1.
        int timemin = QuoteFormatter.getElapsedTradingMinutes(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord); //转到分钟，到开盘到现在多少分钟
        // This local klineCount is the size of kLineArray; the bar index k is compared with the
        // field this.klineCount, the count of session bars.
        int klineCount = kLineArray.size();
        int k;        // index of the bar the current tick belongs to
        int minutes;  // minutes per bar
        int nKLine, nLast;
        // Period codes: 8 is 3 minutes, 6 is 15, 9 is 30, 11 is 120 and 10 is 240, matching the
        // setPeriod values in initChartSwitcher. Any other code leaves k at 0.
        if(getPeriod() == 8){ //3分钟
            minutes = 3;
            nKLine = timemin/minutes;
            nLast = (timemin%minutes==0)?0:1;
            k = nKLine+nLast-1;
        }
        else if(getPeriod() == 6) {//15分钟
            minutes = 15;
            nKLine = timemin/minutes;
            nLast = (timemin%minutes==0)?0:1;
            k = nKLine+nLast-1;
        }
        else if(getPeriod() == 9){
            minutes = 30; //30分钟
            nKLine = timemin/minutes;
            nLast = (timemin%minutes==0)?0:1;
            k = nKLine+nLast-1;
        }
        else if(getPeriod() == 11){
            minutes = 120; //120分钟
            nKLine = timemin/minutes;
            nLast = (timemin%minutes==0)?0:1;
            k = nKLine+nLast-1;
        }
        else if(getPeriod() == 10){
            minutes = 240; //240分钟
            nKLine = timemin/minutes;
            nLast = (timemin%minutes==0)?0:1;
            k = nKLine+nLast-1;
        }
        else {
            k = 0;
            minutes = 3;
        }


        // When k is the last session bar, the trade is added to that bar. When k is an earlier
        // bar, the trade is ignored.
        if(k <= this.klineCount-1 && klineCount > 0){
            if(k == this.klineCount-1 && klineCount>0){
                PbKLineRecord rt = kLineArray.get(klineCount-1);
                rt.volume += (long)stockRecord.HQRecord.currentCJ;
                rt.amount += (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                if(rt.high < stockRecord.HQRecord.nLastPrice) rt.high = stockRecord.HQRecord.nLastPrice;
                if(rt.low > stockRecord.HQRecord.nLastPrice) rt.low = stockRecord.HQRecord.nLastPrice;
                rt.close = stockRecord.HQRecord.nLastPrice;
                rt.ccl = stockRecord.HQRecord.dOpenInterest;
            }
        }
        else{
            // When k is past the last session bar, each bar in the gap gets a flat filler at the
            // previous bar's open, with zero volume and the previous ccl; bar k then opens at the
            // trade price. Example: klineCount 3 and k 5 add fillers 3 and 4 and a new bar 5.
            // Fillers need a non-empty list.
            for(int i=this.klineCount; i<=k; i++){
                if(i == k){
                    PbKLineRecord newrt = new PbKLineRecord();
                    newrt.date = stockRecord.HQRecord.nUpdateDate;
                    newrt.volume = (long)stockRecord.HQRecord.currentCJ;
                    newrt.amount = (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                    newrt.high = stockRecord.HQRecord.nLastPrice;
                    newrt.low = stockRecord.HQRecord.nLastPrice;
                    newrt.open = stockRecord.HQRecord.nLastPrice;
                    newrt.close = stockRecord.HQRecord.nLastPrice;
                    // The new bar is stamped with the clock time of the end of its slot, minute
                    // index (k + 1) * minutes; for 15-minute bars, k 2 gives index 45.
                    newrt.time = TradingTimeUtil.getTimeByMinuteIndex((k+1)*minutes, stockRecord)*100; //转到KLINE分钟线呢
                    newrt.ccl = stockRecord.HQRecord.dOpenInterest;
                    if(kLineArray.size()>=800) kLineArray.remove(0);
                    kLineArray.add(newrt);
                    this.klineCount++;
                }
                else{
                    if(kLineArray.size()>0){
                        PbKLineRecord newrt = new PbKLineRecord();
                        newrt.date = kLineArray.get(kLineArray.size()-1).date;
                        newrt.volume = 0;
                        newrt.amount = 0;
                        newrt.high = kLineArray.get(kLineArray.size()-1).open;
                        newrt.low = kLineArray.get(kLineArray.size()-1).open;
                        newrt.open = kLineArray.get(kLineArray.size()-1).open;
                        newrt.close = kLineArray.get(kLineArray.size()-1).open;
                        newrt.time = TradingTimeUtil.getTimeByMinuteIndex((i+1)*minutes, stockRecord)*100; //转到KLINE分钟线呢
                        newrt.ccl = kLineArray.get(kLineArray.size()-1).ccl;
                        if(kLineArray.size()>=800) kLineArray.remove(0);
                        kLineArray.add(newrt);
                        this.klineCount++;
                    }
                }
            }
        }
    }

    /**
     * Same per-trade update as updateLongMinuteKLines for the 1, 5 and 60 minute charts (period
     * codes 7, 4 and 5), whose bars live in dayKLines. bPriceOrVolumeUpdated is cleared here too,
     * so each quote is used once.
     */
    public void updateShortMinuteKLines(final PbStockRecord stockRecord, final boolean success, ArrayList<PbKLineRecord> kLineArray){
        if(!success) return;
        if(stockRecord == null) return;

        if(stockRecord.HQRecord.nLastPrice==0 && stockRecord.HQRecord.nOpenPrice==0) return;
        if(stockRecord.HQRecord==null) return;

        if(!stockRecord.HQRecord.bPriceOrVolumeUpdated) return;

        stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

        if(!TradingTimeUtil.isInTradingTime(stockRecord.HQRecord.nUpdateTime/100000, stockRecord)) return;
        int timemin = QuoteFormatter.getElapsedTradingMinutes(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord); //转到分钟，到开盘到现在多少分钟
        int count = kLineArray.size();
        int k;        // index of the bar the current tick belongs to
        int minutes;  // minutes per bar
        int nKLine, nLast;
        if(getPeriod() == 7){ //1分钟
            minutes = 1;
            // One-minute bars use timemin - 1 with no rounding, so timemin 1 is bar 0.
            k = timemin/minutes - 1;
        }
        else if(getPeriod() == 4){
            minutes = 5; //5分钟
            // For 5 minutes, timemin 7 gives nKLine 1 and nLast 1, so k is 1, the second bar.
            nKLine = timemin/minutes;
            nLast = (timemin%minutes==0)?0:1;
            k = nKLine+nLast-1;
        }
        else if(getPeriod() == 5){//60分钟
            minutes = 60;
            nKLine = timemin/minutes;
            nLast = (timemin%minutes==0)?0:1;
            k = nKLine+nLast-1;
        }
        else {
            k = 0;
            minutes = 1;
        }


        if(k <= this.klineCount-1 && count > 0){
            if(k == this.klineCount-1 && count>0){
                PbKLineRecord rt = kLineArray.get(count-1);
                rt.volume += (long)stockRecord.HQRecord.currentCJ;
                rt.amount += (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                if(rt.high < stockRecord.HQRecord.nLastPrice) rt.high = stockRecord.HQRecord.nLastPrice;
                if(rt.low > stockRecord.HQRecord.nLastPrice) rt.low = stockRecord.HQRecord.nLastPrice;
                rt.close = stockRecord.HQRecord.nLastPrice;
                rt.ccl = stockRecord.HQRecord.dOpenInterest;
            }
        }
        else{
            for(int i=this.klineCount; i<=k; i++){
                if(i == k){
                    PbKLineRecord newrt = new PbKLineRecord();
                    newrt.date = stockRecord.HQRecord.nUpdateDate;
                    newrt.volume = (long)stockRecord.HQRecord.currentCJ;
                    newrt.amount = (long)(stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                    newrt.high = stockRecord.HQRecord.nLastPrice;
                    newrt.low = stockRecord.HQRecord.nLastPrice;
                    newrt.open = stockRecord.HQRecord.nLastPrice;
                    newrt.close = stockRecord.HQRecord.nLastPrice;
                    newrt.time = TradingTimeUtil.getTimeByMinuteIndex((k+1)*minutes, stockRecord)*100; //转到KLINE分钟线呢
                    newrt.ccl = stockRecord.HQRecord.dOpenInterest;
                    if(kLineArray.size()>=800) kLineArray.remove(0);
                    kLineArray.add(newrt);
                    this.klineCount++;
                }
                else{
                    if(kLineArray.size()>0){
                        PbKLineRecord newrt = new PbKLineRecord();
                        newrt.date = kLineArray.get(kLineArray.size()-1).date;
                        newrt.volume = 0;
                        newrt.amount = 0;
                        newrt.high = kLineArray.get(kLineArray.size()-1).open;
                        newrt.low = kLineArray.get(kLineArray.size()-1).open;
                        newrt.open = kLineArray.get(kLineArray.size()-1).open;
                        newrt.close = kLineArray.get(kLineArray.size()-1).open;
                        newrt.time = TradingTimeUtil.getTimeByMinuteIndex((i+1)*minutes, stockRecord)*100; //转到KLINE分钟线呢
                        newrt.ccl = kLineArray.get(kLineArray.size()-1).ccl;
                        if(kLineArray.size()>=800) kLineArray.remove(0);
                        kLineArray.add(newrt);
                        this.klineCount++;
                    }
                }
            }
        }
    }

    /**
     * Period code of the K-line view, or 1 before that view exists.
     */
    public int getPeriod() {
        int period = 1;
        if (kLineView == null) {
            return period;
        }
        return kLineView.getPeriod();
    }

    /**
     * Before a chart change, asks globalData to reset its four landscape K-line arrays, resets the
     * K-line view's parameters and redraws it with updateData(false).
     */
    public void prepareKLineView() {
        if (viewType != 2 || viewType != 20) {
            globalData.resetLandKLineDataArray();
            globalData.resetLandKLineMinArray();
            globalData.resetLandKLineMonthArray();
            globalData.resetLandKLineWeekArray();

            refreshKLineView();
            if (kLineView != null) {
                kLineView.updateData(false);
            }
        }
    }


    float touchDownX = 0;
    float touchDownY = 0;
    PointF touchPointA = new PointF();
    PointF touchPointB = new PointF();
    float pinchBaseDistance = 1.0f;
    public void refreshKLineView() {
        if (kLineView != null) {
            kLineView.resetKLineParam();
        }
    }

    /**
     * Adds one tick from the latest quote when its time, nUpdateTime / 1000, is later than the
     * last tick's and its trade volume is positive, so a repeated quote at the same time adds
     * nothing. It reads mainStock, which the caller has just updated from stockRecord, and takes
     * the trade direction from stockRecord.
     */
    public void appendDealRecord(final PbStockRecord stockRecord, final boolean success){
        if(!success) return;

        PbDealRecord detailRecord = new PbDealRecord();
        detailRecord.time = mainStock.HQRecord.nUpdateTime/1000;
        detailRecord.volume = mainStock.HQRecord.currentCJ;
        int count = dealRecords.size();
        if(count==0 || (detailRecord.time > dealRecords.get(count-1).time)){
            if(detailRecord.volume>0){
                detailRecord.now = mainStock.HQRecord.nLastPrice;
                detailRecord.inoutflag = (byte)stockRecord.HQRecord.nTradeDirect;
                if(count>=12) dealRecords.remove(0);
                dealRecords.add(detailRecord);
            }
        }
    }

    /**
     * Turns the latest quote into a trend record at minute resolution (nUpdateTime / 100000, the
     * same scale as the title time) and merges it into landTrendList.
     */
    public void appendTrendRecord(final PbStockRecord stockRecord, final boolean success){
        if(!success) return;

        PbTrendRecord trendRecord = new PbTrendRecord();
        trendRecord.time = stockRecord.HQRecord.nUpdateTime/100000;
        trendRecord.volume = stockRecord.HQRecord.currentCJ;
        trendRecord.now = stockRecord.HQRecord.nLastPrice;
        trendRecord.date = stockRecord.HQRecord.nTradeDate;
        trendRecord.ccl = stockRecord.HQRecord.dOpenInterest;
        // Markets accepted by hasAveragePrice use the quote's average price. Others compute amount
        // * PriceRate / volume / Multiplier; example: amount 50000, PriceRate 100, volume 10 and
        // Multiplier 5 give 5000000 / 10 / 5 = 100000. A zero volume or Multiplier skips the
        // division.
        if(MarketTypeUtil.hasAveragePrice(stockRecord.MarketID, stockRecord.GroupFlag)){
            trendRecord.average = stockRecord.HQRecord.nAveragePrice;
        }
        else{
            int avg = 0;
            if(stockRecord.HQRecord.volume != 0 && mainStock.Multiplier != 0){
                avg = (int)(stockRecord.HQRecord.amount * mainStock.PriceRate/stockRecord.HQRecord.volume/mainStock.Multiplier);
            }
            // When no average results, the last record's average carries on, or the current price
            // is used while the list holds at most one record.
            if(avg == 0){
                if(landTrendList.size()<= 1){
                    trendRecord.average = trendRecord.now;
                }
                else trendRecord.average = landTrendList.get(landTrendList.size()-1).average;
            }
            else trendRecord.average = avg;
        }
        int count = landTrendList.size();
        // A quote in the same minute as the last record updates that record in place, adding its
        // trade volume and taking its price, time and ccl. A later minute appends a record while
        // the list holds 1500 or fewer. An earlier minute is dropped.
        if(count == 0 || trendRecord.time >= landTrendList.get(landTrendList.size()-1).time){
            if(count != 0 && trendRecord.time <= landTrendList.get(landTrendList.size()-1).time){
                PbTrendRecord tempRt = landTrendList.get(landTrendList.size()-1);
                tempRt.volume += trendRecord.volume;
                tempRt.time = trendRecord.time;
                tempRt.now = trendRecord.now;
                tempRt.ccl = trendRecord.ccl;
            }
            else if(count > 1500){}
            else landTrendList.add(trendRecord);
        }
    }

    /**
     * Same minute merge as appendTrendRecord for subStock's stockTrendList, keeping only time,
     * volume and price.
     */
    public void appendStockTrendRecord(final PbStockRecord stockRecord, final boolean success){
        if(!success) return;

        PbTrendRecord trendRecord = new PbTrendRecord();
        trendRecord.time = stockRecord.HQRecord.nUpdateTime/100000;
        trendRecord.volume = stockRecord.HQRecord.currentCJ;
        trendRecord.now = stockRecord.HQRecord.nLastPrice;
        int count = stockTrendList.size();
        if(count == 0 || trendRecord.time >= stockTrendList.get(stockTrendList.size()-1).time){
            if(count != 0 && trendRecord.time <= stockTrendList.get(stockTrendList.size()-1).time){
                PbTrendRecord tempRt = stockTrendList.get(stockTrendList.size()-1);
                tempRt.volume += trendRecord.volume;
                tempRt.time = trendRecord.time;
                tempRt.now = trendRecord.now;
            }
            else if(count > 1500){}
            else stockTrendList.add(trendRecord);
        }
    }

    /**
     * Receives the touches onTouch passes on (none during a pinch). A double tap closes the page
     * like the close button. Long press and single tap show or move the crosshair or trend popup.
     * A scroll moves the crosshair, scrolls the bars, or at the start of the bars asks for older
     * history.
     */
    class LandscapeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            hostActivity.setResult(1, intent);
            hostActivity.finish();
            return super.onDoubleTap(e);
        }

        /**
         * Returning false leaves the down event to chartFrame's own handling (see
         * initChartSwitcher).
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * On a trend view the long press places the popup. On a K-line view it places the
         * crosshair, and the header follows whichever is now shown.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (viewType == 2 ||
                    viewType == 20) {
                trendView.setTrendLineTop(chartFrame.getTop());
                trendView.onTouchDown(e);
                if (trendView.popupVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            } else if (viewType == 14
                    || viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13
                    ) {
                kLineView.setKLineTop(chartFrame.getTop());
                kLineView.onLongPressLine(e);
                if (kLineView.crossLineVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (viewType == 14
                    || viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13
                    ) {
                kLineView.setKLineTop(chartFrame.getTop());
                kLineView.onTouchLine(e);
                if (kLineView.crossLineVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            } else if (viewType == 2 ||
                    viewType == 20) {
                trendView.setTrendLineTop(chartFrame.getTop());
                trendView.onTouchUp(e);
                if (trendView.popupVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean handled = true;
            if (viewType == 14
                    || viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13
                    ) {
                kLineView.setKLineTop(chartFrame.getTop());
                if (kLineView.crossLineVisible) {
                    if (distanceX > 0|| distanceX < 0) {
                        kLineView.onMoveLine(e2);
                    }
                    return handled;
                }else{
                    // At the start of the bars with no history request pending (crossLineEnabled
                    // is the pending mark, see requestMainKLineHistory), one older page is
                    // requested with the same type as the chart's first request. Otherwise the
                    // bars scroll.
                    if (kLineView.atStart && !kLineView.crossLineEnabled) {
                        switch (viewType) {
                            case 3:
                                requestMainKLineHistory(0);
                                break;
                            case 4:
                                requestMainKLineHistory(5);
                                break;
                            case 5:
                                requestMainKLineHistory(6);
                                break;
                            case 6:
                            case 7:
                                requestMainKLineHistory(1);
                                break;
                            case 14:
                                requestSubKLineHistory(0);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                requestMainKLineHistory(2);
                                break;
                            case 11:
                            case 12:
                            case 13:
                                requestMainKLineHistory(3);
                                break;
                        }
                    } else {
                        kLineView.onScroll(e2.getY(), distanceX, distanceY);
                    }
                }

                // After each scroll the header shows the selected bar when the crosshair is
                // visible and the title row when it is not.
                if (kLineView.crossLineVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            }
            return false;
        }
    }

    /**
     * Applies a pick from the period popup: periodValues[idx] is the new viewType, and the
     * flipper's child is swapped only when coming from a trend view. Example: index 3 gives the
     * label periodLabels[3] and viewType 9.
     */
    KlinePopupWindow.ItemClickListener periodSelectListener = new KlinePopupWindow.ItemClickListener() {

        @Override
        public void onItemSelected(int idx) {
            minuteButton.setText(periodLabels[idx]);
            if (viewType == 1
                    || viewType == 2
                    || viewType == 20) {
                changeChartType(periodValues[idx], true);
            } else {
                changeChartType(periodValues[idx], false);
            }
        }
    };

    /**
     * Distance between the first two pointers. It is 0 when reading them throws
     * IllegalArgumentException, which is caught.
     */
    private float getPinchDistance(MotionEvent event){
        float distance = 0.0f;
        try {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            distance =  (float) Math.sqrt(dx*dx + dy*dy);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return distance;
    }

    /**
     * With update true, replaces the title row with details of the bar or trend point that is
     * selected; with false, shows the title row again. For bars, changes are measured against
     * MarketTypeUtil.getKLinePreClose of the bar before the selected one, or of the selected bar
     * itself at index 0.
     */
    private void updateInfoPanel(boolean update) {
        if (update) {
            trendKlineTitleLayout.setVisibility(View.GONE);
            if (viewType != 2 && viewType != 20) {
                ArrayList<PbKLineRecord> kLineRecords = kLineView.getKLineData();
                int selectIndex = kLineView.getCurrentSelectIndex();
                if (kLineRecords != null && selectIndex >= 0 && selectIndex < kLineRecords.size()) {
                    PbKLineRecord record = kLineRecords.get(selectIndex);
                    if (record != null) {
                        PbKLineRecord recordLast = record;
                        if (selectIndex > 0) {
                            recordLast = kLineRecords.get(selectIndex - 1);
                        }
                        PbStockRecord stock = viewType == 14 ? subStock : mainStock;
                        int preClose = MarketTypeUtil.getKLinePreClose(stock, recordLast);
                        String title;
                        title = QuoteFormatter.formatPrice(record.open, stock.HQRecord
                                .nLastPrice, stock.PriceDecimal,
                                stock.PriceRate);
                        klineOpenView.setTextColor(QuoteFormatter.getColorByCompareInt(record.open, preClose));
                        klineOpenView.setText(title);
                        title = QuoteFormatter.formatPrice(record.high, stock.HQRecord
                                .nLastPrice, stock.PriceDecimal,
                                stock.PriceRate);
                        klineHighView.setTextColor(QuoteFormatter.getColorByCompareInt(record.high, preClose));
                        klineHighView.setText(title);
                        title = QuoteFormatter.formatLongValue(record.volume, stock.MarketID,
                                stock.VolUnit, 6, false, false);
                        this.klineVolumeView.setTextColor(title.startsWith("--") ? Color.BLACK : Color.BLACK);
                        this.klineVolumeView.setText(title);
                        title = QuoteFormatter.formatPrice(record.clearPrice, stock.HQRecord
                                .nLastPrice, stock.PriceDecimal,
                                stock.PriceRate);
                        klineSettleView.setTextColor(QuoteFormatter.getColorByCompareInt(record.clearPrice, preClose));
                        klineSettleView.setText(title);
                        title = QuoteFormatter.formatPrice(record.low, stock.HQRecord
                                .nLastPrice, stock.PriceDecimal,
                                stock.PriceRate);
                        klineLowView.setTextColor(QuoteFormatter.getColorByCompareInt(record.low, preClose));
                        klineLowView.setText(title);
                        title = QuoteFormatter.formatLongValue((long)record.ccl, stock.MarketID,
                                stock.VolUnit, 6, false, false);
                        this.klineOpenInterestView.setTextColor(title.startsWith("--") ? Color.BLACK : Color.BLACK);
                        this.klineOpenInterestView.setText(title);

                        // the latest daily bar shows the live quote values
                        if (kLineView.getPeriod() == 1 && selectIndex == kLineRecords.size() - 1) {
                            title = QuoteFormatter.getFieldTextOf(stock, 32);
                        } else {
                            title = QuoteFormatter.formatPrice(record.close - preClose, stock.HQRecord
                                    .nLastPrice, stock.PriceDecimal,
                                    stock.PriceRate);
                            if (record.close - preClose > 0) {
                                title = "+" + title;
                            }
                        }
                        klineChangeView.setTextColor(QuoteFormatter.getColorByCompareInt(record.close, preClose));
                        klineChangeView.setText(title);
                        if (kLineView.getPeriod() == 1 && selectIndex == kLineRecords.size() - 1) {
                            title = QuoteFormatter.getFieldTextOf(stock, 24);
                        } else {
                            title = QuoteFormatter.formatPercent(record.close - preClose, preClose, 1, true, true);
                            if (record.close - preClose > 0) {
                                title = "+" + title;
                            }
                        }
                        klineChangePctView.setTextColor(QuoteFormatter.getColorByCompareInt(record.close, preClose));
                        klineChangePctView.setText(title);

                        title = QuoteFormatter.formatPrice(record.close, stock.HQRecord
                                .nLastPrice, stock.PriceDecimal,
                                stock.PriceRate);
                        klineCloseView.setTextColor(QuoteFormatter.getColorByCompareInt(record.close, preClose));
                        klineCloseView.setText(title);

                        String time;
                        // Periods other than 1, 2 and 3 show the last four characters of the
                        // yyyymmdd string plus hhmm from time / 100. Periods 1, 2 and 3 show the
                        // full date only.
                        if (getPeriod() != 1 && getPeriod() != 2
                                && getPeriod() != 3) {
                            time = PbSTD.getDateSringyyyymmdd(kLineView.getKLineData().get(selectIndex).date);
                            if (time.length() >= 4) {
                                time = time.substring(time.length() - 4, time.length());
                            }
                            time += " " + PbSTD.getTimeSringhhmm(kLineView.getKLineData().get(selectIndex).time/100);
                        } else {
                            time = PbSTD.getDateSringyyyymmdd(kLineView.getKLineData().get(selectIndex).date);
                        }
                        klineTimeView.setText(time);

                        klinePopLayout.setVisibility(View.VISIBLE);
                        trendPopLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // A trend point shows its price and average coloured against nLastClear, and its
                // change in percent against MarketTypeUtil.getPreClose.
                ArrayList<PbTrendRecord> trends = trendView.getCurrentTrendArray();
                if (trends != null) {
                    int selectIndex = trendView.getCurrentSelectIndex();
                    if (selectIndex >= 0 && selectIndex < trends.size()) {
                        PbTrendRecord record = trends.get(selectIndex);
                        String title;
                        title = QuoteFormatter.formatPrice(record.now, mainStock.HQRecord
                                .nLastPrice, mainStock.PriceDecimal,
                                mainStock.PriceRate);
                        trendPriceView.setTextColor(QuoteFormatter.getColorByCompareInt(record.now, mainStock.HQRecord.nLastClear));
                        trendPriceView.setText(title);
                        // A missing average is filled in the record itself: first from the nearest
                        // earlier positive average, otherwise from the point's own price.
                        if (trends.get(0).average <=0 && selectIndex == 0) {
                            record.average = record.now;
                        }
                        if(record.average <= 0 && selectIndex > 0){
                            for(int i=selectIndex-1;i>=0;i--){
                                if(trends.get(i).average > 0){
                                    record.average = trends.get(
                                            i).average;
                                    break;
                                }
                                else if(i==0 && trends.get(0).average <= 0){
                                    record.average = record.now;
                                }
                            }
                        }
                        title = QuoteFormatter.formatPrice(record.average, mainStock.HQRecord
                                .nLastPrice, mainStock.PriceDecimal,
                                mainStock.PriceRate);
                        trendAvgView.setTextColor(QuoteFormatter.getColorByCompareInt(record.average, mainStock.HQRecord.nLastClear));
                        trendAvgView.setText(title);
                        int last = MarketTypeUtil.getPreClose(mainStock);
                        String title1 = QuoteFormatter.formatPercent(
                                record.now - last, last,
                                1, true, true);
                        if (record.now - last > 0)
                            title1 = "+" + title1;

                        trendChangeView.setTextColor(QuoteFormatter.getColorByCompareInt(record.now, last));
                        trendChangeView.setText(title1);
                        title = QuoteFormatter.formatLongValue((long)record.volume, mainStock.MarketID,
                                mainStock.VolUnit, 6, false, false);

                        this.trendVolumeView.setTextColor(title.startsWith("--") ? Color.BLACK : Color.BLACK);

                        this.trendVolumeView.setText(title);
                        String time = PbSTD.getDateSringyyyymmdd(record.date);
                        if (time.length() >= 4) {
                            time = time.substring(time.length() - 4, time.length());
                        }
                        time += " " + PbSTD.getTimeSringhhmm(record.time);
                        this.trendTimeView.setText(time);
                        klinePopLayout.setVisibility(View.GONE);
                        trendPopLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Back to the title row, with both detail rows hidden.
            trendKlineTitleLayout.setVisibility(View.VISIBLE);
            klinePopLayout.setVisibility(View.GONE);
            trendPopLayout.setVisibility(View.GONE);
        }
    }
}
