/*
 * Drives a quote-detail screen for one instrument: a price block, a trend or K-line chart held as
 * the only child of a ViewFlipper, a deal list or StockPanelView below it, and a bar of buy, sell,
 * trade and watch-list buttons. Each quote query stores the number the service returns in
 * requestIds, and messageHandler matches every reply against that slot and its function number
 * before parsing it into the list for the current viewType. Pushed quotes (message 1002) replace
 * stockRecord with the cached copy and extend the trend, deal and bar lists in place, so charts
 * stay current without new queries. Minute charts need two replies in order, history bars first
 * and then the trend, tracked by the bits of loadedFlags. setStockRecord must run before
 * createView, which reads the record's market fields.
 */
package com.galrero.pbmobile.stockdetail;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.BottomMenuItem;
import com.galrero.pbmobile.customui.BottomMenuPopup;
import com.galrero.pbmobile.customui.DealListView;
import com.galrero.pbmobile.customui.KLineChartView;
import com.galrero.pbmobile.customui.KlinePopupWindow;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.StockPanelView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.trade.quick.OrderRetryManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.data.format.TradingTimeUtil;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the click, touch, radio-group, bottom-menu and dialog-dismiss listener
 * for its views, so one onClick and one onCheckedChanged dispatch on view ids for every control.
 * Its own GestureDetector.OnGestureListener methods do nothing; touch gestures reach the
 * GestureHandler built in initData.
 */
public class KLineTrendDetailFragment extends BaseFragment implements DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, BottomMenuPopup.BottomMenuListener {

    //触摸模式: 1 缩放, 2 长按, 3 拖动, -1 空闲
    public static int touchMode;

    /**
     * Static menu arrays read in parallel by index: label, menu id and icon. With a single entry
     * whose id is 100, bottomMenuCount becomes 1, the label test passes, and the single-entry path
     * in initBottomButtons, onPageReady and onClick is the one taken; onMenuItemSelected handles
     * id 100.
     */
    private static final String[] bottomMenuLabels = {"删自选"};
    private static final int[] bottomMenuIds = {100};
    private static final int[] bottomMenuIcons = {R.drawable.pb_detail_bottom_btn_shanzixuan_selector};
    /**
     * Host activity, cast in onAttach; it is told of every pushed quote through updateStockData
     * after stockRecord is replaced.
     */
    private StockDataListener fragmentListener;
    private View rootView;
    /**
     * Quote module found by name in initData. Each query checks mModuleObj for null before casting
     * it to PbHQService, so a missing module means the request is silently not sent and its
     * requestIds slot keeps its old value.
     */
    private PbModuleObject hqModuleObject;
    private PbModuleObject selfStockModuleObject;
    /**
     * Function and request numbers passed with every quote query and with watch-list add and
     * delete calls; initData sets both to 801502, the same value createView gives uiId.
     */
    private int hqFuncNo;
    private int hqReqNo;
    /**
     * Set to 1 by applyHideFlag when the launching intent carries hideflag 1; the scroll listener
     * then toggles tradeHintLayout and keeps hintLayout hidden.
     */
    private int hideFlagValue = 0;
    /**
     * Result of the last isTradeSupport check in updateTradeButtons. refreshPriceData re-applies
     * the mode's button layout only while this is true, so buttons hidden for an unsupported
     * market stay hidden across price refreshes.
     */
    private boolean tradeSupported = true;
    /**
     * Values stored in tradeMode; updateBottomButtons switches on the same numbers 0, 1 and 2, and
     * updateTradeMode picks one from the market.
     */
    public int modeStock = 0;
    public int modeFutures = 1;
    public int modeOption = 2;
    public int tradeMode = modeStock;
    /**
     * Toggled by the dropdown image in onClick; true means the expanded price block is hidden.
     */
    private boolean dropdownHidden = false;
    /**
     * One slot per kind of outstanding quote request, holding the number the service returned: 0
     * queryTrend, 1 subscribeHQ, 2 queryKLine, 3 queryTick, 4 requestKLineHistory, 5
     * queryTrendHistory. A reply is handled only when its requestNO equals the slot and its
     * functionNO fits the kind, so once a newer request overwrites a slot, a reply to the older
     * one falls through every branch.
     */
    public int[] requestIds;
    /**
     * Bit flags for the minute charts: 1 once the queryKLine reply is stored, 16 once bars were
     * built from the trend reply. queryKLine clears it, and pushed quotes extend minute bars only
     * while it equals 17, meaning both halves arrived.
     */
    private int loadedFlags = 0;
    /**
     * Number of bars the build methods made from the trend reply, raised whenever a pushed quote
     * opens a new bar. updateMinuteKLine and updateCustomKLine treat kLineCount - 1 as the slot
     * index of the last bar in their list.
     */
    private int kLineCount = 0;
    /**
     * Sent with each tick query. lastTickIndex is computed from it once when the field
     * initializers run, so changing tickCount later leaves lastTickIndex at 9.
     */
    int tickCount = 10;
    int lastTickIndex = tickCount - 1;
    /**
     * Labels for the minute radio button; popup position i sets periodLabels[i] as the button text
     * and periodMinutes[i] as the new view type.
     */
    String[] periodLabels = new String[]{"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    /**
     * Despite the name these are view-type codes: popup position 0 maps to view 6 and position 7
     * to view 13, and selectViewType maps the same codes back to these labels.
     */
    int[] periodMinutes = new int[]{6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * Which chart is shown: 2 the trend, 20 the five-day trend, 3, 4 and 5 the charts fed from the
     * day, week and month lists, and 6 to 13 the minute periods in periodLabels order. Almost
     * every branch of the handler and the gesture code tests it; it changes in switchViewType and
     * switchKLineView.
     */
    private int viewType = 2;

    /**
     * Index of the chosen lower tab, 0 for dealListView and 1 for dealPanel; switchTab ignores a
     * request for the tab already chosen.
     */
    public int selectedTab = 0;
    /**
     * Which view dealFlipper shows, 0 for dealListView and 1 for dealPanel; the reply and push
     * handlers update only the one shown.
     */
    private int subViewType = 0;

    private int chartIndex = 0;

    boolean touchConsumed = false;

    /**
     * Trend points from the last trend reply, extended in place by updateTrend for each pushed
     * quote; taken from PbGlobalData in initData.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * A second list over the same parsed records, whose element 1 is replaced by a merged copy in
     * the trend reply. The bar builders read only this list, so the merge never alters the points
     * in trendRecords.
     */
    private ArrayList<PbTrendRecord> trendRecordsCopy;
    /**
     * Five-day view data: index 0 is a snapshot of trendRecords, and each later index comes from
     * the next queryTrendHistory reply, up to five entries.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrends;
    /**
     * Ticks from the tick reply, grown by updateDeal on each push that raises total volume; the
     * deal list rows are rebuilt from it.
     */
    private ArrayList<PbDealRecord> dealRecords;
    /**
     * Bars for view 3 and the history base of the minute views. Views 6, 8 and 11 append
     * trend-built bars straight onto it, while views 7, 9, 10, 12 and 13 merge it into
     * minKLineRecords.
     */
    private ArrayList<PbKLineRecord> kLineRecords;
    /**
     * Bars for view 4, replaced by the K-line reply and extended by updateWeekKLine;
     * monthKLineRecords does the same for view 5.
     */
    private ArrayList<PbKLineRecord> weekKLineRecords;
    private ArrayList<PbKLineRecord> monthKLineRecords;
    /**
     * Output of mergeKLinePeriod for views 7, 9, 10, 12 and 13: grouped history bars followed by
     * customKLineRecords, then extended by updateMinuteKLine.
     */
    private ArrayList<PbKLineRecord> minKLineRecords;
    //用于合并K线+自定义K线
    private ArrayList<PbKLineRecord> customKLineRecords;

    private PbGlobalData globalData;
    private PbStockRecord stockRecord;
    private ActivityHelper colorHelper;
    private TrendDetailLayout trendKLinePanel;
    private KLineChartView chartPanel;
    /**
     * True while this instrument is in the watch list; decides whether the watch-list button adds
     * or deletes and which background it shows.
     */
    private boolean selfStockAdded;
    /**
     * Gate for older-history requests: cleared when a drag or zoom at the chart's start sends
     * requestKLineHistory, set again when the requestIds[4] reply arrives or the request throws,
     * so at most one page is asked for at a time.
     */
    private boolean historyPending = true;
    private Button buyButton;
    private Button sellButton;
    private Button addSelfStockButton;
    private Button tradeButton;
    /**
     * Created lazily by whichever of initNewsTabs, onPageReady or switchTab needs it first, then
     * reused; its panel mode follows tradeMode.
     */
    public DealListView dealListView;
    public StockPanelView dealPanel;
    public List<NewsItem> chartItems;
    public RadioGroup trendKLineRadioGroup;
    private RadioButton panRadio;
    private RadioButton detailRadio;
    private RadioButton newsRadio;
    private RadioButton dataRadio;

    /**
     * Two hint rows, only one shown at a time: tradeHintLayout when hideFlagValue is 1, hintLayout
     * otherwise.
     */
    private LinearLayout tradeHintLayout;
    private LinearLayout hintLayout;

    private View middleTvsView;
    private View middleTvsExpandView;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView changePercentView;
    private TextView highNameView;
    private TextView lowNameView;
    private TextView openNameView;
    private TextView sellPriceNameView;
    private TextView buyPriceNameView;
    private TextView volumeNameView;
    private TextView positionNameView;
    private TextView innerNameView;
    private TextView outerNameView;
    private TextView totalSellNameView;
    private TextView currentSellNameView;
    private TextView positionNameView2;
    private TextView netPositionNameView;
    private TextView highValueView;
    private TextView lowValueView;
    private TextView openValueView;
    private PbAutoScaleTextView sellPriceValueView;
    private PbAutoScaleTextView buyPriceValueView;
    private PbAutoScaleTextView volumeValueView;
    private PbAutoScaleTextView sellVolumeView;
    private PbAutoScaleTextView buyVolumeView;
    private PbAutoScaleTextView positionValueView;
    private PbAutoScaleTextView positionDiffView;
    private TextView innerValueView;
    private TextView outerValueView;
    private TextView totalSellValueView;
    private TextView currentSellValueView;
    private TextView positionValueView2;
    private TextView netPositionValueView;

    private ImageView dropdownImage;

    private RadioButton trendRadio;
    private RadioButton fiveDayRadio;
    private RadioButton dayKLineRadio;
    private RadioButton weekKLineRadio;
    private RadioButton monthKLineRadio;
    private FrameLayout trendKLineFrame;
    private ViewFlipper trendKLineFlipper;
    private RadioButton oneMinuteRadio;
    private KlinePopupWindow timeframePopup;
    private MinutePeriodAdapter timeframeAdapter;

    /**
     * Built in initBottomButtons only on the multi-entry path; otherwise showBottomMenu creates it
     * on first use.
     */
    private BottomMenuPopup bottomMenuPopup;
    private ArrayList<BottomMenuItem> bottomMenuItems;
    private int bottomMenuCount;

    /**
     * Rows handed to dealListView. They are cleared and refilled only when the list call returns
     * non-null, so a null result keeps the previous rows on screen.
     */
    private ArrayList<PbCJListData> dealListItems;
    /**
     * Holds a single child at a time, swapped by switchSubView; starts with dealListView to match
     * subViewType 0.
     */
    private ViewFlipper dealFlipper;
    private ArrayList<NewsItem> guguItems;
    private RadioGroup newsRadioGroup;
    private WebView newsWebView;
    private View newsContainer;
    private PbScrollView scrollView;

    private View bottomButtonBar;

    private LinearLayout fenshiLayout;
    private View rootLayout;
    /**
     * Last height seen for rootLayout; the layout listeners recompute the chart height only when
     * the root height differs from it.
     */
    private int rootHeight;

    /**
     * Built in initData around GestureHandler; onTouch passes it every event after its own
     * touchMode bookkeeping.
     */
    private GestureDetector gestureDetector;

    /**
     * Finger positions, reused across gestures and created on first need; firstPoint is set on
     * every first touch.
     */
    private PointF firstPoint;
    private PointF secondPoint;

    /**
     * Finger distance when the second pointer went down, and the latest distance; handleZoom
     * passes their difference to the chart.
     */
    private float startDistance;
    private float currentDistance;

    /**
     * Receives replies (1000), pushed quotes (1002) and a module status message (1004). Each
     * branch tests viewType again, since a reply can arrive after the user has switched charts.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            // TradeLoginHandler's preHandleMessage decides first; a false result drops the message
            // before any branch runs.
            if (!preHandleMessage(msg))
                return;
            switch (msg.what) {
                // Quote replies are routed by request number and function number together. The
                // 6021 check further down is a separate if, tested after whichever quote branch
                // matched.
                case 1000: { // 行情请求的recv
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int reqId = bundle.getInt("requestNO");
                        int functionId = bundle.getInt("functionNO");
                        long errorCode = bundle.getLong("errorCode");
                        // Parsed payload of the reply; each branch turns it into records through
                        // PbHQDataManager.
                        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                        ArrayList<PbTrendRecord> tempTrendRecords;
                        // Trend reply. Both lists are refilled only when parsing returned records;
                        // on null they keep their old content and the view still refreshes below.
                        if (requestIds[0] == reqId && functionId == 11) {
                            //分时数据
                            tempTrendRecords = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);

                            if (null != tempTrendRecords) {
                                trendRecords.clear();
                                trendRecords.addAll(tempTrendRecords);

                                trendRecordsCopy.clear();
                                trendRecordsCopy.addAll(tempTrendRecords);

                                // Element 0 is folded into element 1 so the bar builders, which
                                // start at index 1, still account for it: open comes from 0, high
                                // and low widen, volume and amount add. Example: volumes 100 and
                                // 40 give 140 in the copy. A new record is used so the element
                                // shared with trendRecords keeps its values.
                                if (trendRecordsCopy.size() > 1) {
                                    PbTrendRecord recodeFirst = trendRecordsCopy.get(0);
                                    PbTrendRecord recodeSecond = new PbTrendRecord();
                                    recodeSecond.Copy(trendRecordsCopy.get(1));
                                    trendRecordsCopy.set(1, recodeSecond);

                                    recodeSecond.open = recodeFirst.open;

                                    recodeSecond.high = Math.max(recodeFirst.high, recodeSecond.high);
                                    recodeSecond.low = Math.min(recodeFirst.low, recodeSecond.low);
                                    recodeSecond.volume = (long) (recodeFirst.volume + recodeSecond.volume);
                                    recodeSecond.amount = (long) (recodeFirst.amount + recodeSecond.amount);
                                }
                            }
                            // What follows depends on the chart: the trend redraws, five-day
                            // restarts its history chain, and minute views build bars from the
                            // trend.
                            if (viewType == 2) {
                                trendKLinePanel.refresh();
                            } else if (viewType == 20) {
                                // The five-day list restarts with a snapshot of trendRecords at
                                // index 0, and queryTrendHistory(1) asks for the next day; the
                                // rest arrive in the requestIds[5] branch.
                                fiveDayTrends.clear();
                                ArrayList<PbTrendRecord> arr0 = new ArrayList<PbTrendRecord>(trendRecords.size());
                                arr0.addAll(trendRecords);
                                fiveDayTrends.add(arr0);
                                queryTrendHistory(1);
                                trendKLinePanel.refresh();
                            } else {
                                //分钟K线拼装
                                if (viewType == 6) {
                                    // Views 6, 8 and 11 append one-point, five-point and
                                    // sixty-point bars straight onto kLineRecords; bit 16 then
                                    // marks the trend half as loaded.
                                    buildMinuteKLines();
                                    loadedFlags = loadedFlags | 16;
                                } else if (viewType == 8) {
                                    build5MinuteKLines();
                                    loadedFlags = loadedFlags | 16;
                                } else if (viewType == 11) {
                                    build60MinuteKLines();
                                    loadedFlags = loadedFlags | 16;
                                } else if (viewType == 7) {
                                    // The other minute views build larger bars into
                                    // customKLineRecords and merge history into minKLineRecords.
                                    // Each merge code equals the chart period switchViewType set
                                    // for the view: view 7 uses 8, 9 uses 6, 10 uses 9, 12 uses 11
                                    // and 13 uses 10, and mergeKLinePeriod picks its group size
                                    // from it.
                                    buildCustomKLines(3);
                                    mergeKLinePeriod(8);
                                    loadedFlags = loadedFlags | 16;
                                } else if (viewType == 9) {
                                    buildCustomKLines(15);
                                    mergeKLinePeriod(6);
                                    loadedFlags = loadedFlags | 16;
                                } else if (viewType == 10) {
                                    buildCustomKLines(30);
                                    mergeKLinePeriod(9);
                                    loadedFlags = loadedFlags | 16;
                                } else if (viewType == 12) {
                                    buildCustomKLines(120);
                                    mergeKLinePeriod(11);
                                    loadedFlags = loadedFlags | 16;
                                } else if (viewType == 13) {
                                    buildCustomKLines(240);
                                    mergeKLinePeriod(10);
                                    loadedFlags = loadedFlags | 16;
                                }

                                // Redrawn even when no build ran, so an unexpected view code
                                // simply redraws existing data.
                                if (chartPanel != null) {
                                    chartPanel.setKLineFlag(false);
                                    chartPanel.setStockRecord(stockRecord);
                                    chartPanel.refresh();
                                }
                            }
                        } else if (requestIds[5] == reqId && functionId == 11) {
                            // Five-day history reply, ignored outside view 20. A failed parse
                            // stores an empty day, which also ends the chain because
                            // queryTrendHistory sends nothing when the last stored day is empty.
                            if (viewType == 20) {
                                tempTrendRecords = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                                if (tempTrendRecords == null) {
                                    tempTrendRecords = new ArrayList<PbTrendRecord>();
                                }
                                fiveDayTrends.add(tempTrendRecords);
                                // Requests continue until five days are held; the argument is the
                                // count already held, so successive calls send 1, 2, 3 and 4.
                                if (fiveDayTrends.size() < 5) {
                                    queryTrendHistory(fiveDayTrends.size());
                                }
                                trendKLinePanel.refresh();
                            }
                        } else if (requestIds[2] == reqId && functionId == 13) {
                            // The trend view shows no bars, so a late K-line reply is ignored.
                            if (viewType == 2) {
                                return;
                            }
                            // A null parse keeps the previous bars, yet bit 1 is still set below.
                            ArrayList<PbKLineRecord> tempKLineRecords = PbHQDataManager.getInstance().parseHQKLineData(jData);
                            if (null != tempKLineRecords) {
                                kLineRecords.clear();
                                kLineRecords.addAll(tempKLineRecords);
                            }
                            loadedFlags = loadedFlags | 1;
                            // Views 6, 8, 11 and the merged views also need the trend, and request
                            // it only now, so their bars are built when that reply comes back.
                            // This fixes the order history then trend that the builders' overlap
                            // checks depend on.
                            if (viewType == 6) {
                                queryTrend();
                            } else if (viewType == 8) {
                                queryTrend();
                            } else if (viewType == 11) {
                                queryTrend();
                            } else if (viewType == 3) {
                                updateDayKLine(stockRecord, true, kLineRecords);
                            } else if (viewType == 4) {
                                // Week and month views keep their bars in their own lists, filled
                                // from the same parsed reply that also went into kLineRecords.
                                if (tempKLineRecords != null) {
                                    weekKLineRecords.clear();
                                    weekKLineRecords.addAll(tempKLineRecords);
                                }
                                updateWeekKLine(stockRecord, true, weekKLineRecords);
                            } else if (viewType == 5) {
                                if (tempKLineRecords != null) {
                                    monthKLineRecords.clear();
                                    monthKLineRecords.addAll(tempKLineRecords);
                                }
                                updateMonthKLine(stockRecord, true, monthKLineRecords);
                            } else if (viewType == 7
                                    || viewType == 9
                                    || viewType == 10
                                    || viewType == 12
                                    || viewType == 13) {
                                //分钟k线的数据需要拼接，需要历史k线和当前实时trend，同时获取到再进行相关的操作
                                queryTrend();
                            }

                            // 0x11 needs both bits. Because queryKLine cleared loadedFlags, minute
                            // views normally redraw from the trend branch instead, while day, week
                            // and month views redraw here.
                            if (((loadedFlags & 0x11) == 0x11 || viewType == 3
                                    || viewType == 4
                                    || viewType == 5) && chartPanel != null) {
                                chartPanel.setKLineFlag(false);
                                chartPanel.setStockRecord(stockRecord);
                                chartPanel.refresh();
                            }
                        } else if (requestIds[3] == reqId && functionId == 12) {
                            /*逐笔成交数据*/
                            ArrayList<PbDealRecord> tempDealRecords = PbHQDataManager.getInstance().parseHQDetailData(jData);
                            // Tick reply: refreshes dealRecords, redraws the trend panel in view
                            // 2, and rebuilds the deal list when it is the visible sub-view.
                            if (null != tempDealRecords) {
                                dealRecords.clear();
                                dealRecords.addAll(tempDealRecords);
                            }
                            if (viewType == 2) {
                                trendKLinePanel.refresh();
                            }
                            if (subViewType == 0) {
                                ArrayList<PbCJListData> dealList = null;
                                // Futures mode uses getFilterDealList and other modes
                                // getGeguDealList; both receive lastTickIndex.
                                if (tradeMode == modeFutures) {
                                    dealList = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealRecords, lastTickIndex);
                                    if (dealList != null) {
                                        dealListItems.clear();
                                        dealListItems.addAll(dealList);
                                    }
                                } else {
                                    dealList = PbHQDataManager.getInstance().getGeguDealList(stockRecord, dealRecords, lastTickIndex);
                                    if (dealList != null) {
                                        dealListItems.clear();
                                        dealListItems.addAll(dealList);
                                    }
                                }

                                // Called even when the list call returned null, in which case the
                                // list shows the rows it already had.
                                dealListView.setDeals(dealListItems);
                            }
                        } else if (requestIds[4] == reqId && functionId == 13) {
                            //获取K线历史数据
                            if (viewType == 2) {
                                // Older-history reply, ignored in the trend view.
                                return;
                            }
                            ArrayList<PbKLineRecord> kLines = PbHQDataManager.getInstance().parseHQKLineData(jData);
                            // setKLines prepends the older bars to the list of the current view.
                            setKLines(kLines);
                            if (chartPanel != null) {
                                chartPanel.refresh();
                                // The chart is marked as no longer at its start and historyPending
                                // reopens, so a later drag or zoom at the start may ask for the
                                // next page.
                                chartPanel.atStart = false;
                                historyPending = true;
                            }
                        }
                        // Order reply, recognised by asking QuickTradeManager whether reqId
                        // belongs to it instead of through requestIds; takeRequest supplies the
                        // stored item whose mLoginType is passed on.
                        if (functionId == 6021) {
                            boolean isMine = QuickTradeManager.getInstance().hasRequest(Integer.valueOf(reqId));
                            if (isMine) {
                                PbRequestItem requestItem = QuickTradeManager.getInstance().takeRequest(Integer.valueOf(reqId));
                                if (requestItem != null) {
                                    String requestPath = requestItem.mLoginType;
                                    // A non-negative errorCode counts as success: the number under
                                    // key 65 in the first data row is shown in a toast and handed
                                    // with requestPath to OrderRetryManager. With no rows the
                                    // number stays an empty string.
                                    if (errorCode >= 0) {
                                        JSONArray dataList = (JSONArray) jData.get("data");
                                        JSONObject orderInfo;
                                        String orderNum = "";
                                        if (dataList != null && dataList.size() > 0) {
                                            orderInfo = (JSONObject) dataList.get(0);
                                            if (orderInfo != null) {
                                                orderNum = orderInfo.getAsString("65");
                                            }
                                        }
                                        String toastText = String.format("委托编号：%s", orderNum);
                                        Toast.makeText(hostActivity, toastText, Toast.LENGTH_SHORT).show();
                                        EntrustNum entrustNum = new EntrustNum();
                                        entrustNum.entrustNo = orderNum;
                                        entrustNum.time = 0;
                                        entrustNum.entrustCode = requestPath;
                                        // The EntrustNum starts with time 0, and setParams
                                        // receives uiId for both arguments.
                                        OrderRetryManager.getInstance().setParams(uiId, uiId).scheduleRetry(entrustNum);

                                    } else {
                                        // On a negative errorCode the text under key 2 is shown in
                                        // a dialog that cannot be cancelled by back or outside
                                        // touch; its confirm handler does nothing further.
                                        String dataString = jData.getAsString("2");
                                        new AlertDialogBuilder(hostActivity).builder().setTitle("委托").setMsg(dataString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                // Pushed quote. Function 56005 hands the payload to the host activity's
                // processPopWindow and stops; 56006 calls isDialogBusy and then falls through to
                // the normal quote update.
                case 1002: { //行情分发
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int funcType = bundle.getInt("functionNO");
                        int reservId = bundle.getInt("reservId");

                        if (funcType == 56005) {
                            QuickTradeManager.getInstance().isDialogBusy();
                            JSONObject obj = (JSONObject) bundle.get("jData");
                            ((PbBaseActivity) hostActivity).processPopWindow(obj, reservId);
                            // This break leaves the outer switch, so the quote update below is
                            // skipped.
                            break;
                        }
                        if (funcType == 56006) {
                            QuickTradeManager.getInstance().isDialogBusy();
                        }
                        // The latest record for this market and contract is read from the quote
                        // cache into a fresh object; if none is found the push changes nothing on
                        // screen.
                        PbStockRecord record = new PbStockRecord();
                        if (PbHQDataManager.getInstance().getHQData_Other().getData(record, stockRecord.MarketID, stockRecord.ContractID, false)) {
                            // stockRecord now refers to the fresh object, so the object filled by
                            // setStockRecord is no longer the one held.
                            stockRecord = record;
                            refreshQuoteViews();
                            updateTradeMode(stockRecord.MarketID, stockRecord.GroupFlag);
                            if (fragmentListener != null) {
                                fragmentListener.updateStockData(stockRecord);
                            }
                            // Deals and trend points are derived from the same record before the
                            // charts redraw.
                            updateDeal(record, true);
                            if (viewType == 2) {
                                updateTrend(record, true);
                                if (trendKLinePanel != null) {
                                    trendKLinePanel.setStockRecords(stockRecord, null);
                                    trendKLinePanel.refresh();
                                }
                            } else if (viewType == 20) {
                                updateTrend(record, true);
                                if (trendKLinePanel != null) {
                                    // Index 0 of the five-day list is replaced by a fresh copy of
                                    // trendRecords so the current day follows the push; older days
                                    // stay as received.
                                    if (fiveDayTrends != null && fiveDayTrends.size() > 0) {
                                        ArrayList<PbTrendRecord> today = new ArrayList<PbTrendRecord>(trendRecords.size());
                                        today.addAll(trendRecords);
                                        fiveDayTrends.remove(0);
                                        fiveDayTrends.add(0, today);
                                    }
                                    trendKLinePanel.setStockRecords(stockRecord, null);
                                    trendKLinePanel.refresh();
                                }
                            } else {
                                // Day, week and month views extend their own lists and redraw.
                                // Views 6, 8 and 11 go through updateCustomKLine on kLineRecords,
                                // and views 7, 9, 10, 12 and 13 through updateMinuteKLine on
                                // minKLineRecords, each only once loadedFlags is 17; before that
                                // the chart gets the new record without a redraw.
                                boolean needRefresh;
                                if (viewType == 3) {
                                    updateDayKLine(stockRecord, true, kLineRecords);
                                    needRefresh = true;
                                } else if (viewType == 4) {
                                    updateWeekKLine(stockRecord, true, weekKLineRecords);
                                    needRefresh = true;
                                } else if (viewType == 5) {
                                    updateMonthKLine(stockRecord, true, monthKLineRecords);
                                    needRefresh = true;
                                } else if (viewType != 7 && viewType != 9 && viewType != 10
                                        && viewType != 12 && viewType != 13) {
                                    // Any other non-trend view code lands here and only redraws.
                                    if (viewType != 6 && viewType != 8 && viewType != 11) {
                                        needRefresh = true;
                                    } else if (loadedFlags == 17) {
                                        updateCustomKLine(stockRecord, true, kLineRecords);
                                        needRefresh = true;
                                    } else {
                                        needRefresh = false;
                                    }
                                } else if (loadedFlags == 17) {
                                    updateMinuteKLine(stockRecord, true, minKLineRecords);
                                    needRefresh = true;
                                } else {
                                    needRefresh = false;
                                }
                                if (chartPanel != null) {
                                    chartPanel.setStockRecord(stockRecord);
                                    if (needRefresh) {
                                        chartPanel.refresh();
                                    }
                                }
                            }
                            // Rows are rebuilt only when more than one tick is stored, but
                            // setDeals runs either way.
                            if (subViewType == 0) {
                                if (dealRecords.size() > 1) {
                                    if (tradeMode == modeFutures) {
                                        ArrayList<PbCJListData> filterDealList = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealRecords, lastTickIndex);
                                        if (filterDealList != null) {
                                            dealListItems.clear();
                                            dealListItems.addAll(filterDealList);
                                        }
                                    } else {
                                        ArrayList<PbCJListData> geguDealList = PbHQDataManager.getInstance().getGeguDealList(stockRecord, dealRecords, lastTickIndex);
                                        if (geguDealList != null) {
                                            dealListItems.clear();
                                            dealListItems.addAll(geguDealList);
                                        }
                                    }
                                }
                                dealListView.setDeals(dealListItems);
                            }
                            // The panel sub-view takes the fresh record directly.
                            if (subViewType == 1) {
                                dealPanel.setRecords(stockRecord, null);
                            }
                        }
                    }
                }
                break;

                // When module 90000 reports status 20, the same per-view queries onPageReady sends
                // are re-sent for the current view, and the subscription is renewed after them.
                case 1004:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int modeId = bundle.getInt("moduleId");
                        int actionId = bundle.getInt("status");
                        if (modeId == 90000 && actionId == 20) {
                            switch (viewType) {
                                case 2:
                                    queryTrend();
                                    queryTick();
                                    break;
                                case 3:
                                    queryKLine(0);
                                    break;
                                case 4:
                                    queryKLine(5);
                                    break;
                                case 5:
                                    queryKLine(6);
                                    break;
                                case 6:
                                case 7:
                                    queryKLine(1);
                                    break;
                                case 8:
                                case 9:
                                case 10:
                                    queryKLine(2);
                                    break;
                                case 11:
                                case 12:
                                case 13:
                                    queryKLine(3);
                                    break;
                                case 20:
                                    queryTrend();
                                    queryTick();
                                    break;
                                default:
                                    break;
                            }
                            subscribeHQ();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Minute-period popup selection. The chart panel is swapped into the flipper only when leaving
     * the trend or five-day view; between chart views the same chartPanel stays and only its
     * period and data change.
     */
    KlinePopupWindow.ItemClickListener itemClickListener = new KlinePopupWindow.ItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            // Popup position indexes both periodLabels and periodMinutes.
            oneMinuteRadio.setText(periodLabels[position]);
            if (viewType == 2 || viewType == 20) {
                switchViewType(periodMinutes[position], true);
            } else {
                switchViewType(periodMinutes[position], false);
            }
        }

    };

    private boolean historyPendingUnused;

    /**
     * Routes an older-history page to the list of the current view: views 3, 6, 8 and 11 share
     * kLineRecords, 4 and 5 use their own lists, and views 7, 9, 10, 12 and 13 leave all lists
     * unchanged.
     */
    private void setKLines(ArrayList<PbKLineRecord> kLines) {
        if (viewType == 6) {
            appendKLines(kLines, kLineRecords);
        } else if (viewType == 8) {
            appendKLines(kLines, kLineRecords);
        } else if (viewType == 11) {
            appendKLines(kLines, kLineRecords);
        } else if (viewType == 3) {
            appendKLines(kLines, kLineRecords);
        } else if (viewType == 4) {
            appendKLines(kLines, weekKLineRecords);
        } else if (viewType == 5) {
            appendKLines(kLines, monthKLineRecords);
        } else if (viewType == 7) {
        } else if (viewType == 9) {
        } else if (viewType == 10) {
        } else if (viewType == 12) {
        } else if (viewType == 13) {
        }
    }

    /**
     * Prepends older bars, walking the page from its newest bar backwards so each insert at index
     * 0 keeps time order, and stops once the list holds 800. A bar equal in date and time to the
     * current first bar is skipped. Example: 790 bars and a 20-bar page with no overlap insert the
     * page's newest 10 and pass 10 to the chart.
     */
    private void appendKLines(ArrayList<PbKLineRecord> kLineRecordsAppend, ArrayList<PbKLineRecord> kLineRecordsArray) {
        if (null != kLineRecordsAppend && kLineRecordsAppend.size() > 0 && null != kLineRecordsArray) {
            int nKLineNum = kLineRecordsArray.size();
            int startAdd = 0;
            if (nKLineNum < 800) {
                for (int i = kLineRecordsAppend.size() - 1; i >= 0 && nKLineNum < 800; i--) {
                    if (nKLineNum > 0) {
                        PbKLineRecord last = kLineRecordsArray.get(0);
                        if (kLineRecordsAppend.get(i).date == last.date && kLineRecordsAppend.get(i).time == last.time) {
                            continue;
                        }
                    }

                    kLineRecordsArray.add(0, kLineRecordsAppend.get(i));
                    nKLineNum = kLineRecordsArray.size();
                    startAdd++;
                }
                // Reached only when the list started below 800; a full list adds nothing and
                // leaves the chart's start index alone.
                chartPanel.setStartIndexAdd(startAdd);
            }
        }
    }

    /**
     * Copies the given record into a fragment-owned object, created on first use; a null argument
     * is ignored. Must run before createView, which reads the market fields.
     */
    public void setStockRecord(PbStockRecord stockRecord) {
        if (this.stockRecord == null) {
            this.stockRecord = new PbStockRecord();
        }
        if (stockRecord != null)
            this.stockRecord.copyData(stockRecord);
    }

    /**
     * Runs on resume and when the fragment is shown again: syncs the watch-list button, re-sends
     * the query for the current view, redraws the price block, re-checks trading support, renews
     * the subscription and sets the panel modes from tradeMode.
     */
    @Override
    public void onPageReady() {
        // The single-entry menu gets the delete background when the instrument is in the watch
        // list, the other path the pressed background; both fall back to the plain background when
        // the record is absent or not listed.
        if (bottomMenuCount == 1 && bottomMenuLabels[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    selfStockAdded = true;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    selfStockAdded = false;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                selfStockAdded = false;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
        } else if (stockRecord != null) {
            if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                selfStockAdded = true;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
            } else {
                selfStockAdded = false;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
        } else {
            selfStockAdded = false;
            addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
        }
        // Per-view query: trend and five-day ask for the trend and ticks, K views call queryKLine
        // with the same period codes used in the 1004 branch and in requestKLineHistory.
        switch (viewType) {
            case 2:
                queryTrend();
                queryTick();
                break;
            case 3:
                queryKLine(0);
                break;
            case 4:
                queryKLine(5);
                break;
            case 5:
                queryKLine(6);
                break;
            case 6:
            case 7:
                queryKLine(1);
                break;
            case 8:
            case 9:
            case 10:
                queryKLine(2);
                break;
            case 11:
            case 12:
            case 13:
                queryKLine(3);
                break;
            case 20:
                queryTrend();
                queryTick();
                break;
            default:
                break;
        }
        refreshQuoteViews();
        updateTradeButtons();
        subscribeHQ();
        // Reads stockRecord without a null check, relying on setStockRecord having run before the
        // view was built.
        updateTradeMode(stockRecord.MarketID, stockRecord.GroupFlag);
        // Created here when no earlier step made them, so the mode settings below always have
        // targets.
        if (dealPanel == null) {
            dealPanel = new StockPanelView(hostActivity, false);
        }
        if (dealListView == null) {
            dealListView = new DealListView(hostActivity, true, false, true);
        }
        // Futures mode shows the gold layout in the panel and the panel mode in the deal list.
        if (tradeMode == modeFutures) {
            dealPanel.setGoldLayoutVisible(true);
            dealListView.setPanelMode(true);
        } else {
            dealPanel.setGoldLayoutVisible(false);
            dealListView.setPanelMode(false);
        }
    }

    /**
     * Builds the view tree: uiId and handler are assigned for the base class, tradeMode is set
     * before initViews because the tabs and buttons read it, and initData runs first since
     * refreshQuoteViews needs colorHelper and the views need the data lists.
     */
    @Override
    public View createView() {
        rootView = View.inflate(hostActivity, R.layout.pb_hq_detail_fragment_qihuo, null);
        uiId = 801502;
        handler = messageHandler;
        updateTradeMode(stockRecord.MarketID, stockRecord.GroupFlag);
        initData();
        initViews();
        refreshQuoteViews();
        return rootView;
    }

    /**
     * Skipped when there is no record; colors are updated before refreshPriceData reads them.
     */
    protected void refreshQuoteViews() {
        if (stockRecord != null) {
            colorHelper.updateColors(stockRecord, 5);
            refreshPriceData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does no work on resume; onHiddenChanged runs onPageReady when it
        // becomes visible.
        if (isHidden()) {
            return;
        }
        updateTradeMode(stockRecord.MarketID, stockRecord.GroupFlag);
        onPageReady();

        //更新隐藏标志的值，更新悬浮窗的显示隐藏
        applyHideFlag();
    }

    /**
     * Subscribes to pushes for this one instrument: a one-element array holding market and
     * contract, wrapped under key 1. The returned number goes to requestIds[1]; pushed data is
     * handled under message 1002.
     */
    private void subscribeHQ() {
        if (stockRecord != null) {
            PbJSONArray jArray = new PbJSONArray();
            PbJSONObject jObject = new PbJSONObject();
            jObject.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
            jObject.put("3", stockRecord.ContractID, false);
            jArray.add(jObject.getString());

            PbJSONObject jSubObj = new PbJSONObject();
            jSubObj.put("1", jArray.getString(), true);
            String sendJson = jSubObj.toJSONString();
            if (hqModuleObject.mModuleObj != null) {
                requestIds[1] = ((PbHQService) hqModuleObject.mModuleObj).HQSubscribe(hqFuncNo, hqReqNo, 0, sendJson);
            }
        }
    }


    /**
     * Looks up the quote and watch-list modules, takes the data lists from PbGlobalData and
     * empties them, and resets view state to the trend view. Must run before initViews and
     * refreshQuoteViews.
     */
    private void initData() {
        hqFuncNo = 801502;
        hqReqNo = 801502;
        hqModuleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
        selfStockModuleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModuleObject);
        globalData = PbGlobalData.getInstance();
        requestIds = new int[6];

        // These lists come from PbGlobalData; the clear calls below empty the lists it hands back,
        // so a new screen starts without bars, points or ticks.
        trendRecords = globalData.getTrendDataArray();
        fiveDayTrends = globalData.getTrendDataArrayFive();
        kLineRecords = globalData.getKLineDataArray();
        weekKLineRecords = globalData.getKLineWeekArray();
        monthKLineRecords = globalData.getKLineMonthArray();
        minKLineRecords = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        // customKLineRecords and trendRecordsCopy are created here and belong to this fragment
        // only.
        customKLineRecords = new ArrayList<>();
        selfStockAdded = false;
        viewType = 2;
        trendRecordsCopy = new ArrayList<>();

        dealRecords.clear();
        fiveDayTrends.clear();
        trendRecords.clear();
        kLineRecords.clear();
        weekKLineRecords.clear();
        monthKLineRecords.clear();
        minKLineRecords.clear();
        colorHelper = new ActivityHelper(hostActivity);
        dealListItems = new ArrayList<>();
        chartItems = new ArrayList<>();
        guguItems = new ArrayList<>();
        gestureDetector = new GestureDetector(hostActivity, new GestureHandler());
    }


    /**
     * Views are looked up and wired in this order; initBottomButtons and initNewsTabs read
     * tradeMode, which createView sets before this call.
     */
    private void initViews() {
        findPriceViews();
        findTrendViews();
        initBottomButtons();
        initNewsTabs();
    }

    /**
     * Sets up the lower tab row and puts dealListView into dealFlipper.
     */
    public void initNewsTabs() {
        newsContainer = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsContainer.setVisibility(View.VISIBLE);
        newsRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);
        newsRadioGroup.setOnCheckedChangeListener(this);
        panRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_pankou);
        detailRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_mingxi);
        newsRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
        dataRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);
        // Only panRadio and detailRadio stay visible; the news and data tabs are hidden, and
        // switchTab has no case for their codes.
        panRadio.setVisibility(View.VISIBLE);
        detailRadio.setVisibility(View.VISIBLE);
        newsRadio.setVisibility(View.GONE);
        dataRadio.setVisibility(View.GONE);
        dealFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        dealFlipper.setLongClickable(true);
        if (dealListView == null) {
            dealListView = new DealListView(hostActivity, true, false, true);
        }
        if (tradeMode == modeFutures) {
            dealListView.setPanelMode(true);
        } else {
            dealListView.setPanelMode(false);
        }
        // dealListView becomes dealFlipper's only child, matching subViewType 0.
        dealFlipper.addView(dealListView);
    }

    /**
     * Finds the four bottom buttons, routes them to onClick, sets their texts for tradeMode and
     * chooses the watch-list background. The popup menu is built here only on the multi-entry
     * path; with the static arrays as declared the single-entry path runs.
     */
    private void initBottomButtons() {
        bottomButtonBar = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        addSelfStockButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);

        bottomButtonBar.setVisibility(View.VISIBLE);
        addSelfStockButton.setVisibility(View.VISIBLE);

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        addSelfStockButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);

        // Texts and visibility follow tradeMode before trading support is known;
        // updateTradeButtons may hide the trade buttons later.
        updateBottomButtons(tradeMode);

        bottomMenuCount = bottomMenuIds.length;
        if (bottomMenuCount == 1 && bottomMenuLabels[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    selfStockAdded = true;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    selfStockAdded = false;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                selfStockAdded = false;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    selfStockAdded = true;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
                } else {
                    selfStockAdded = false;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                selfStockAdded = false;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
            // One BottomMenuItem per entry, stopping at the shorter of the label and id arrays;
            // icons are read by the same index.
            bottomMenuItems = new ArrayList<>(bottomMenuLabels.length);
            for (int i = 0; i < bottomMenuLabels.length && i < bottomMenuIds.length; i++) {
                BottomMenuItem item = new BottomMenuItem();
                item.title = bottomMenuLabels[i];
                item.id = bottomMenuIds[i];
                item.backgroundRes = R.drawable.pb_detail_bottom_menu_selector;
                item.iconRes = bottomMenuIcons[i];
                item.textColor = hostActivity.getResources().getColor(R.color.pb_color18);
                item.textSize = QuoteFormatter.px2dp(hostActivity, hostActivity.getResources().getDimension(R.dimen.pb_font_7));
                bottomMenuItems.add(item);
            }
            bottomMenuPopup = new BottomMenuPopup(hostActivity, bottomMenuItems);
            bottomMenuPopup.setListener(this);
        }
    }

    /**
     * Reads the intent extra hideflag. A value of 1 hides the bottom bar, shows the trade hint row
     * and records the value for the scroll listener; a missing, empty or other value leaves the
     * layout unchanged.
     */
    private void applyHideFlag() {
        Intent parent = hostActivity.getIntent();
        String flag = parent.getStringExtra("hideflag");
        int value = 0;
        if ((flag != null) && !flag.isEmpty()) {
            value = PbSTD.StringToInt(flag);
        }
        if (value == 1) {
            bottomButtonBar.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
            tradeHintLayout.setVisibility(View.VISIBLE);

            hideFlagValue = value;
        }
    }

    /**
     * Maps the market to a type string by the first matching category, asks PbGlobalData whether
     * that type supports trading, and shows or hides the trade buttons. Stock and futures markets
     * outside the earlier categories share the string 7; an unmatched market sends an empty
     * string.
     */
    public void updateTradeButtons() {
        if (stockRecord != null) {
            String btnMarketType = "";
            if (MarketTypeUtil.isCategory6(stockRecord.MarketID)) {
                btnMarketType = "6";
            } else if (MarketTypeUtil.isCategory0(stockRecord.MarketID, stockRecord.GroupFlag)) {
                btnMarketType = "0";
            } else if (MarketTypeUtil.isCategory10(stockRecord.MarketID, stockRecord.GroupFlag)) {
                btnMarketType = "10";
            } else if (MarketTypeUtil.isCategory7(stockRecord.MarketID, stockRecord.GroupFlag)) {
                btnMarketType = "7";
            } else if (MarketTypeUtil.isCategory8(stockRecord.MarketID, stockRecord.GroupFlag)) {
                btnMarketType = "8";
            } else if (MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                btnMarketType = "7";
            } else if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                btnMarketType = "7";
            }
            boolean supportTrade = PbGlobalData.getInstance().isTradeSupport(btnMarketType);
            tradeSupported = supportTrade;
            bottomButtonBar.setVisibility(View.VISIBLE);
            addSelfStockButton.setVisibility(View.VISIBLE);
            if (supportTrade) {
                updateBottomButtons(tradeMode);
            } else {
                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Button layout per mode: 0 shows buy and sell with their plain texts, 1 adds the trade button
     * and uses the quick texts, 2 hides all three. Other values change nothing.
     */
    private void updateBottomButtons(int mode) {
        switch (mode) {
            case 0:
                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
                buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
                sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
                break;
            case 1:

                tradeButton.setVisibility(View.VISIBLE);
                buyButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiBuy));
                sellButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiSell));

                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
                sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));

                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the price block, the expanded block and the dropdown image; no data is written here.
     */
    private void findPriceViews() {
        middleTvsView = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_now_price);
        changeView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
        changePercentView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zdf);
        highNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        lowNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
        openNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        sellPriceNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        buyPriceNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        volumeNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_name);
        positionNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_name);
        //添加下拉展示的控件
        dropdownImage = (ImageView) rootView.findViewById(R.id.img_qhxh_detail_xiala);
        // The dropdown image uses the fragment's onClick, which toggles middleTvsExpandView.
        dropdownImage.setOnClickListener(this);

        highValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        lowValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        openValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);

        sellPriceValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        sellVolumeView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        buyPriceValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        buyVolumeView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buy_liang);

        volumeValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_zhi);

        positionValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        positionDiffView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cangcha);

        middleTvsExpandView = rootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);//展示的内容
        innerNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_name);
        outerNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_name);
        totalSellNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_name);
        currentSellNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_name);
        positionNameView2 = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_name);
        netPositionNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_name);

        innerValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        outerValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        totalSellValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        currentSellValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        positionValueView2 = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        netPositionValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);
    }

    /**
     * Writes every field of the price block from stockRecord through QuoteFormatter, each number
     * selecting one field, and colors the names through colorHelper. Futures mode shows a
     * different label and field in the position row and makes positionDiffView visible.
     */
    private void refreshPriceData() {
        middleTvsView.setBackgroundColor(colorHelper.getBackgroundColor(stockRecord, 5));
        middleTvsExpandView.setBackgroundColor(colorHelper.getDropdownColor(stockRecord, 5));
        nowPriceView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
        changeView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 32));
        changePercentView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 24));

        highValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 3));
        lowValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 4));
        openValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 2));

        sellPriceValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 73));
        sellVolumeView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 61));
        buyPriceValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 72));
        buyVolumeView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 60));

        volumeValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));

        if (tradeMode == modeFutures) {
            positionNameView.setText(getActivity().getResources().getString(R.string.IDS_QH_ChCiCang));
            positionValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
            positionDiffView.setVisibility(View.VISIBLE);

        } else {
            positionNameView.setText(getActivity().getResources().getString(R.string.IDS_zuojie));
            positionValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 163));
            positionDiffView.setVisibility(View.INVISIBLE);
            // In non-futures mode each price refresh also re-sends the tick query, so every pushed
            // quote leads to a new tick request.
            queryTick();
        }
        if (tradeSupported) {
            updateBottomButtons(tradeMode);
        }
        // positionDiffView text is set in every mode, though shown only in futures mode.
        positionDiffView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));

        highNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        lowNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        openNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        sellPriceNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        buyPriceNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        volumeNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        positionNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));

        // The expanded block repeats some fields of the main block, such as numbers 6 and 305.
        innerValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 62));
        outerValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 75));
        totalSellValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
        currentSellValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 8));
        positionValueView2.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
        netPositionValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));


        innerNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        outerNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        totalSellNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        currentSellNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        positionNameView2.setTextColor(colorHelper.getTextColor(stockRecord, 5));
        netPositionNameView.setTextColor(colorHelper.getTextColor(stockRecord, 5));
    }

    /**
     * Binds the chart area, hooks the layout and scroll listeners, and puts a trend panel into the
     * flipper as its only child, matching the viewType 2 set in initData.
     */
    private void findTrendViews() {
        rootLayout = rootView.findViewById(R.id.rl_qh_detail);
        scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
        newsContainer = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsContainer.setVisibility(View.VISIBLE);
        middleTvsView = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        hintLayout = (LinearLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
        tradeHintLayout = (LinearLayout) rootView.findViewById(R.id.ind_hq_jy_detail_hint);
        fenshiLayout = (LinearLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);

        trendKLineRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        trendKLineRadioGroup.setOnCheckedChangeListener(this);
        bottomButtonBar = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        trendKLineRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        trendKLineRadioGroup.setOnCheckedChangeListener(this);
        trendRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
        fiveDayRadio = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
        dayKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
        weekKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        monthKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
        oneMinuteRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        oneMinuteRadio.setOnClickListener(this);

        trendKLineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Touches on the chart frame go to onTouch, which drives zoom, long press and drag.
        trendKLineFrame.setOnTouchListener(this);
        trendKLineFrame.setClickable(true);
        trendKLineFrame.setFocusable(true);

        trendKLineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);

        setupLayoutListener();

        setupScrollListener();

        // Futures and stock instruments get the panel built with a true first argument and an
        // emptied right panel; others get the false variant. switchViewType makes the same choice
        // when it creates the panel.
        if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                || MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
            trendKLinePanel = new TrendDetailLayout(hostActivity, true, false, false, true);
            trendKLinePanel.clearRightPanel();
        } else {
            trendKLinePanel = new TrendDetailLayout(hostActivity, false, false, false, true);
        }
        trendKLinePanel.legendLayout.setVisibility(View.GONE);
        if (trendKLinePanel.switchButton != null) {
            trendKLinePanel.switchButton.setOnClickListener(this);
        }
        trendKLinePanel.setStockRecords(stockRecord, null);
        trendKLineFlipper.addView(trendKLinePanel);
    }

    /**
     * Shows the hint row at the top of the scroll and hides it while scrolling down; scrolling up
     * below the top leaves it as it is. With hideFlagValue 1 the trade hint row takes this role
     * and hintLayout stays hidden.
     */
    private void setupScrollListener() {
        scrollView.setOnScrollchangedListener(new PbScrollView.ScrollChangedListener() {
            @Override
            public void onScrollViewChanged(int currentX, int currentY, int oldX, int oldY) {
                if (hideFlagValue == 1) {
                    hintLayout.setVisibility(View.GONE);
                    tradeHintLayout.setVisibility(View.VISIBLE);
                    if (currentY <= 0) {
                        tradeHintLayout.setVisibility(View.VISIBLE);
                    } else if ((currentY - oldY) > 0) {
                        tradeHintLayout.setVisibility(View.GONE);
                    }

                } else {
                    if (currentY <= 0) {
                        hintLayout.setVisibility(View.VISIBLE);
                    } else if ((currentY - oldY) > 0) {
                        hintLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Keeps the chart flipper sized to the space left in rootLayout. The branch is chosen once,
     * from hideFlagValue at call time; the trade-hint branch leaves the bottom bar out. Example
     * without the flag: root 1800, news 600, fenshiLayout 100, price block 300, buttons 150 and
     * hint 50 give a flipper height of 600.
     */
    private void setupLayoutListener() {
        // Before the first layout getHeight returns 0, so the first non-zero layout height
        // triggers the sizing.
        rootHeight = rootLayout.getHeight();

        if (hideFlagValue == 1) {
            hintLayout.setVisibility(View.GONE);
            tradeHintLayout.setVisibility(View.VISIBLE);
            rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int newHeight = rootLayout.getHeight();
                    if (newHeight != rootHeight) {
                        rootHeight = newHeight;
                        ViewGroup.LayoutParams flipperParams = trendKLineFlipper.getLayoutParams();
                        int bottomHeight = newsContainer.getHeight();
                        int fenshiHeight = fenshiLayout.getHeight();
                        int middleHeight = middleTvsView.getHeight();
                        int hintHeight = tradeHintLayout.getHeight();
                        flipperParams.height = rootHeight - bottomHeight - fenshiHeight - middleHeight - hintHeight;
                        trendKLineFlipper.setLayoutParams(flipperParams);
                    }
                }
            });
        } else {
            rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int newHeight = rootLayout.getHeight();
                    if (newHeight != rootHeight) {
                        rootHeight = newHeight;
                        ViewGroup.LayoutParams flipperParams = trendKLineFlipper.getLayoutParams();
                        int bottomHeight = newsContainer.getHeight();
                        int fenshiHeight = fenshiLayout.getHeight();
                        int middleHeight = middleTvsView.getHeight();
                        int buttonBarHeight = bottomButtonBar.getHeight();
                        int hintHeight = hintLayout.getHeight();
                        flipperParams.height = rootHeight - bottomHeight - fenshiHeight - middleHeight - buttonBarHeight - hintHeight;
                        trendKLineFlipper.setLayoutParams(flipperParams);
                    }
                }
            });
        }
    }

    /**
     * Swaps the flipper's only child: the new view is added and shown, then the old first child
     * removed, leaving one child. Nothing happens when the type is unchanged. viewType is also set
     * here, before switchViewType sets it again.
     */
    private void switchKLineView(int newViewType, View newView) {
        if (newViewType != viewType) {
            trendKLineFlipper.addView(newView);
            viewType = newViewType;
            trendKLineFlipper.showNext();
            trendKLineFlipper.removeViewAt(0);
        }
    }

    /**
     * Switches to baseViewType: creates the trend or chart panel on first use, clears bar data,
     * sets the chart period code, swaps the flipper child when resetFlipper is true, and sends the
     * first query. Trend and five-day share trendKLinePanel and all bar views share chartPanel, so
     * callers pass false within one group. resetChartData runs before viewType changes, so leaving
     * the trend view resets nothing.
     */
    private void switchViewType(int baseViewType, boolean resetFlipper) {
        switch (baseViewType) {
            case 2:
                if (trendKLinePanel == null) {
                    if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                            || MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        trendKLinePanel = new TrendDetailLayout(hostActivity, true, false, false, true);
                        trendKLinePanel.clearRightPanel();
                    } else {
                        trendKLinePanel = new TrendDetailLayout(hostActivity, false, false, false, true);
                    }

                    if (trendKLinePanel.switchButton != null) {
                        trendKLinePanel.switchButton.setOnClickListener(this);
                    }
                }
                // The trend passes false as the first display-mode argument; case 20 passes true.
                trendKLinePanel.setDisplayMode(false, false);
                trendKLinePanel.legendLayout.setVisibility(View.GONE);
                trendKLinePanel.setStockRecords(stockRecord, null);
                if (resetFlipper) {
                    switchKLineView(baseViewType, trendKLinePanel);
                }
                // viewType is set even without a swap, so moving between trend and five-day
                // changes only the display mode and the data.
                viewType = 2;
                queryTrend();
                queryTick();
                break;
            case 3:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                // Chart period codes per view: 3 uses 1, 4 uses 2, 5 uses 3, 6 uses 7, 7 uses 8, 8
                // uses 4, 9 uses 6, 10 uses 9, 11 uses 5, 12 uses 11, 13 uses 10.
                // updateMinuteKLine, updateCustomKLine and requestKLineHistory read them back
                // through getChartPeriod or the chart.
                chartPanel.setPeriod(1);
                viewType = 3;
                // queryKLine codes: 0 for view 3, 5 and 6 for views 4 and 5, 1 for views 6 and 7,
                // 2 for 8 to 10, 3 for 11 to 13; the larger minute views reuse a smaller view's
                // history and merge it.
                queryKLine(0);
                break;
            case 4:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(2);
                viewType = 4;
                queryKLine(5);
                break;
            case 5:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(3);
                viewType = 5;
                queryKLine(6);
                break;
            case 6:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(7);
                viewType = 6;
                queryKLine(1);
                break;
            // View 7 asks for the same history as view 6 and groups it three bars at a time.
            case 7:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(8);
                viewType = 7;
                queryKLine(1);
                break;
            case 8:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                resetChartData();
                chartPanel.setPeriod(4);
                viewType = 8;
                queryKLine(2);
                break;
            // View 9 asks for the same history as view 8; mergeKLinePeriod groups it by three.
            case 9:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(6);
                viewType = 9;
                queryKLine(2);
                break;
            // View 10 also uses view 8's history, grouped by six.
            case 10:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(9);
                viewType = 10;
                queryKLine(2);
                break;
            case 11:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(5);
                viewType = 11;
                queryKLine(3);
                break;
            // View 12 uses view 11's history, grouped by two.
            case 12:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(11);
                viewType = 12;
                queryKLine(3);
                break;
            // View 13 uses view 11's history, grouped by four.
            case 13:
                if (chartPanel == null) {
                    chartPanel = new KLineChartView(hostActivity, true, true);
                    if (chartPanel.switchButton != null) {
                        chartPanel.switchButton.setOnClickListener(this);
                    }
                }
                resetChartData();
                chartPanel.setStockRecord(stockRecord);
                if (resetFlipper) {
                    switchKLineView(baseViewType, chartPanel);
                }
                chartPanel.setPeriod(10);
                viewType = 13;
                queryKLine(3);
                break;
            // Five-day mode reuses trendKLinePanel; the handler builds the day list once the trend
            // reply arrives.
            case 20:
                if (trendKLinePanel == null) {
                    if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                            || MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        trendKLinePanel = new TrendDetailLayout(hostActivity, true, false, false, true);
                        trendKLinePanel.clearRightPanel();
                    } else {
                        trendKLinePanel = new TrendDetailLayout(hostActivity, false, false, false, true);
                    }

                    if (trendKLinePanel.switchButton != null) {
                        trendKLinePanel.switchButton.setOnClickListener(this);
                    }
                }

                trendKLinePanel.setDisplayMode(true, false);
                trendKLinePanel.legendLayout.setVisibility(View.GONE);
                trendKLinePanel.setStockRecords(stockRecord, null);
                if (resetFlipper) {
                    switchKLineView(baseViewType, trendKLinePanel);
                }
                viewType = 20;
                queryTrend();
                queryTick();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the first page of bars for one period code and keeps the request number in
     * requestIds[2]. The 200 is the same value requestKLineHistory sends.
     */
    private void queryKLine(int period) {
        // Clearing loadedFlags restarts the two-step load of the minute views, so pushes stop
        // extending bars until both replies are back.
        loadedFlags = 0;
        PbJSONObject jObject = new PbJSONObject();
        jObject.put("5", "0", false);
        jObject.put("6", "0", false);
        jObject.put("7", "0", false);
        jObject.put("8", "0", false);
        jObject.put("9", PbSTD.IntToString(200), false);
        jObject.put("10", "0", false);
        String sendJson = jObject.toJSONString();

        if (hqModuleObject.mModuleObj != null) {
            requestIds[2] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryHistory(hqFuncNo, hqReqNo, stockRecord.MarketID, stockRecord.ContractID, period, sendJson);
        }
    }

    /**
     * Sends tickCount with the tick query and keeps the request number in requestIds[3]; does
     * nothing without a record.
     */
    private void queryTick() {
        if (stockRecord != null) {
            PbJSONObject jObject = new PbJSONObject();
            jObject.put("4", "-1", false);
            jObject.put("5", PbSTD.IntToString(tickCount), false);
            jObject.put("6", "1", false);
            String sendJson = jObject.getString();
            if (hqModuleObject.mModuleObj != null) {
                requestIds[3] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryTick(hqFuncNo, hqReqNo, stockRecord.MarketID, stockRecord.ContractID, sendJson);
            }
        }
    }

    /**
     * Trend query for the instrument; the reply fills trendRecords through requestIds[0]. A null
     * stockRecord throws inside the try and is only printed.
     */
    private void queryTrend() {
        PbJSONObject jObject = new PbJSONObject();
        jObject.put("4", "0", false);
        jObject.put("5", "0", false);
        String sendJson = jObject.toJSONString();
        try {
            if (hqModuleObject.mModuleObj != null) {
                requestIds[0] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryTrend(hqFuncNo, hqReqNo, stockRecord.MarketID, stockRecord.ContractID, sendJson);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one more day of five-day history, only while the last stored day has points; the
     * trade date and requestType go into the request. An empty or missing last day sends nothing,
     * which ends the chain.
     */
    private void queryTrendHistory(int requestType) {
        boolean isRequest = false;
        PbJSONObject jObject = new PbJSONObject();
        int traceFiveNum = fiveDayTrends.size();
        if (traceFiveNum > 0) {
            ArrayList<PbTrendRecord> traceFive = fiveDayTrends.get(traceFiveNum - 1);
            if (null != traceFive && traceFive.size() > 0) {
                isRequest = true;
                jObject.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
                jObject.put("5", "1", false);
                jObject.put("8", PbSTD.IntToString(requestType), false);
            }
        }
        if (isRequest) {
            String sendJson = jObject.toJSONString();
            if (hqModuleObject.mModuleObj != null) {
                requestIds[5] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryTrend(hqFuncNo, hqReqNo, stockRecord.MarketID, stockRecord.ContractID, sendJson);
            }
        }
    }


    /**
     * One dispatcher for every click target, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The chart's switch buttons open the landscape screen with market, code, group flag and
        // viewType; request code 1 is checked in onActivityResult.
        if (i == R.id.kLine_switch_btn || i == R.id.trend_switch_btn) {

            Intent landscaeIntent = new Intent();
            landscaeIntent.putExtra("market", stockRecord.MarketID);
            landscaeIntent.putExtra("code", stockRecord.ContractID);
            landscaeIntent.putExtra("groupflag", stockRecord.GroupFlag);
            landscaeIntent.putExtra("viewtype", viewType);
            landscaeIntent.setClass(this.getActivity(), PbLandscapeDetailActivity.class);
            startActivityForResult(landscaeIntent, 1);

        } else if (i == R.id.btn_detail_buttom_add_zixuan) {
            if (selfStockAdded) {
                // Single-entry mode deletes directly. The loop finds the instrument's index in the
                // watch list by contract and market; with no match the index becomes -1 before the
                // lookup. The button resets only when delSelfStock returns a non-negative result.
                if (bottomMenuCount == 1 && bottomMenuLabels[0].equals("删自选")) {
                    int count = PbSelfStockManager.getInstance().getSelfStockNum();
                    int compCount = 0;
                    while (compCount < count) {
                        if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(compCount).ContractID)
                                && stockRecord.MarketID == (PbSelfStockManager.getInstance().getSelfStockByIndex(compCount).MarketID)) {
                            break;
                        }
                        compCount++;
                    }
                    if (compCount == count) {
                        compCount = -1;
                    }
                    PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(compCount);

                    int result = PbSelfStockManager.getInstance().delSelfStock(hqFuncNo, hqReqNo, "3", code);
                    if (result >= 0) {
                        selfStockAdded = false;
                        addSelfStockButton.setBackgroundDrawable(getContext().getDrawable(R.drawable.pb_detail_button_btn));
                        Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Multi-entry mode shows the menu; deletion then comes through
                    // onMenuItemSelected.
                    showBottomMenu(addSelfStockButton);
                }

            } else {

                // Adds a one-element list. Results -1 and -2 each get their own toast; other
                // negative results show nothing and leave the state unchanged.
                PbCodeInfo code = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> array = new ArrayList<PbCodeInfo>(1);
                array.add(code);
                int result = PbSelfStockManager.getInstance().addSelfStock(hqFuncNo, hqReqNo, "3", array);
                if (result >= 0) {
                    selfStockAdded = true;
                    if (bottomMenuCount == 1 && bottomMenuLabels[0].equals("删自选")) {
                        addSelfStockButton.setBackgroundDrawable(getContext().getDrawable(R.drawable.pb_detail_button_delete_btn));
                    } else {
                        addSelfStockButton.setBackgroundDrawable(getContext().getDrawable(R.drawable.pb_detail_button_btn_press));
                    }
                    Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (result == -1) {
                    Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (result == -2) {
                    Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }

        } else if (i == R.id.btn_detail_buttom_trade) {
            // With an empty cloud token and the registration check for 802000 required, the
            // registration page opens instead of any trade screen.
            if ((CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))) {
                CloudCertifyManager.getInstance().openRegisterPage(false);
            } else {
                // The trade button opens the trade page for any instrument found by
                // isGoldTradeable.
                if (isGoldTradeable(stockRecord)) {
                    QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802601);
                }
            }
        } else if (i == R.id.btn_detail_buttom_sell) {
            if ((CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))) {
                CloudCertifyManager.getInstance().openRegisterPage(false);
            } else {
                if (isGoldTradeable(stockRecord)) {
                    // Futures open the quick-order dialog with this fragment as its dismiss
                    // listener, so onDismiss can register messageHandler again, and the
                    // subscription is renewed; stock markets open the trade page; other markets do
                    // nothing.
                    if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        QuickTradeManager.getInstance().setDismissListener(this);
                        QuickTradeManager.getInstance().openOnlineTrade(false, stockRecord, uiId);
                        subscribeHQ();
                    } else if (MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        QuickTradeManager.getInstance().openOnlineTradePage(false, stockRecord, 802601);
                    }
                }
            }

        } else if (i == R.id.btn_detail_buttom_buy) {
            if ((CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))) {
                CloudCertifyManager.getInstance().openRegisterPage(false);
            } else {
                if (isGoldTradeable(stockRecord)) {
                    if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        QuickTradeManager.getInstance().setDismissListener(this);
                        QuickTradeManager.getInstance().openOnlineTrade(true, stockRecord, uiId);
                        subscribeHQ();
                    } else if (MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802601);
                    }
                }
            }

        } else if (i == R.id.img_qhxh_detail_xiala) {
            if (dropdownHidden == false) {
                middleTvsExpandView.setVisibility(View.GONE);
                dropdownHidden = true;
            } else {
                middleTvsExpandView.setVisibility(View.VISIBLE);
                dropdownHidden = false;
            }

        } else if (i == R.id.rb_one_minute_kline) {
            // Opens the minute-period popup; the choice arrives in itemClickListener.
            showTimeframeMenu(oneMinuteRadio);

        }
    }

    /**
     * Linear search of the tradeable list by market and case-insensitive contract code. A miss
     * shows a notice dialog and returns false, so callers skip trading.
     */
    private boolean isGoldTradeable(PbStockRecord selectedStock) {
        boolean support = false;
        ArrayList<PbCodeInfo> goldKingdom = PbGlobalData.getInstance().getGoldHY();
        for (int i = 0; i < goldKingdom.size(); i++) {
            PbCodeInfo code = goldKingdom.get(i);
            if (code.MarketID == selectedStock.MarketID && code.ContractID.equalsIgnoreCase(selectedStock.ContractID)) {
                support = true;
                break;
            }
        }
        if (!support) {
            new AlertDialogBuilder(hostActivity)
                    .builder().setTitle("提示")
                    .setMsg("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        return support;
    }

    /**
     * Shows the menu above the button: left edge at the button's x and top at the button's y minus
     * the popup height. Creates the popup on first use.
     */
    private void showBottomMenu(View btn) {
        if (bottomMenuPopup == null) {
            bottomMenuPopup = new BottomMenuPopup(hostActivity, bottomMenuItems);
            bottomMenuPopup.setListener(this);
        }
        bottomMenuPopup.setOutsideTouchable(true);
        int ary[] = new int[2];
        btn.getLocationOnScreen(ary);
        int x = ary[0];
        btn.getLocationOnScreen(ary);
        int y = ary[1] - bottomMenuPopup.getHeight();
        bottomMenuPopup.showAtLocation(btn, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Menu callback: dismisses the popup, then id 100 deletes the instrument from the watch list
     * by the same index search as onClick.
     */
    @Override
    public void onMenuItemSelected(int id) {
        if (bottomMenuPopup != null && bottomMenuPopup.isShowing()) {
            bottomMenuPopup.dismiss();
        }
        switch (id) {
            case 100:
                int count = PbSelfStockManager.getInstance().getSelfStockNum();
                int compCount = 0;
                while (compCount < count) {
                    if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(compCount).ContractID) &&
                            stockRecord.MarketID == (PbSelfStockManager.getInstance().getSelfStockByIndex(compCount).MarketID)) {
                        break;
                    }
                    compCount++;
                }
                if (compCount == count) {
                    compCount = -1;
                }
                PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(compCount);
                int result = PbSelfStockManager.getInstance().delSelfStock(hqFuncNo, hqReqNo, "3", code);
                if (result >= 0) {
                    selfStockAdded = false;
                    addSelfStockButton.setBackgroundDrawable(getContext().getDrawable(R.drawable.pb_detail_button_btn));
                    Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup and adapter from periodLabels on each tap and attaches itemClickListener.
     */
    private void showTimeframeMenu(View btn) {
        timeframePopup = new KlinePopupWindow(hostActivity, btn, false);
        timeframeAdapter = new MinutePeriodAdapter(hostActivity, periodLabels);
        timeframePopup.setAdapter(timeframeAdapter);
        timeframePopup.setItemClickListener(itemClickListener);
    }

    /**
     * These listener methods belong to the fragment's own interface and do nothing; the detector
     * in use was built with GestureHandler.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Handles both radio groups. Lower tabs go to switchTab; chart radios reset the minute
     * button's label and switch view, swapping the flipper child only when crossing between the
     * trend panel and the bar chart.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int i = checkedId;
        if (i == R.id.rb_gg_mingxi) {
            switchTab(0, true);
        } else if (i == R.id.rb_gg_pankou) {
            switchTab(1, true);
        } else if (i == R.id.rb_gg_xinwen) {
            switchTab(2, true);
        } else if (i == R.id.rb_gg_ziliao) {
            switchTab(3, true);
        } else if (i == R.id.rb_fenshi) {
            oneMinuteRadio.setText("分钟");
            // From five-day the trend panel is already shown, so no swap; from any bar view it is
            // swapped in. Pressing it in the trend view is a no-op because switchKLineView ignores
            // an unchanged type.
            if (viewType != 20) {
                switchViewType(2, true);
            } else {
                switchViewType(2, false);
            }
        } else if (i == R.id.rb_fiveday) {
            oneMinuteRadio.setText("分钟");
            // From the trend view the panel stays; from a bar view it is swapped in.
            if (viewType != 2) {
                switchViewType(20, true);
            } else {
                switchViewType(20, false);
            }

        } else if (i == R.id.rb_ri_kline) {
            oneMinuteRadio.setText("分钟");
            // Day, week and month need a swap only when leaving trend or five-day.
            if (viewType == 2 || viewType == 20) {
                switchViewType(3, true);
            } else {
                switchViewType(3, false);
            }

        } else if (i == R.id.rb_week_kline) {
            oneMinuteRadio.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                switchViewType(4, true);
            } else {
                switchViewType(4, false);
            }

        } else if (i == R.id.rb_month_kline) {
            oneMinuteRadio.setText("分钟");
            if (viewType == 2 || viewType == 20) {
                switchViewType(5, true);
            } else {
                switchViewType(5, false);
            }

        }
    }

    /**
     * Selects the lower tab: 0 shows dealListView and re-sends the tick query, 1 shows dealPanel
     * filled from stockRecord. A tab equal to selectedTab is ignored, and other values do nothing.
     */
    private void switchTab(int newTabType, boolean resetFlipper) {
        switch (newTabType) {
            case 0:
                if (selectedTab != newTabType) {
                    selectedTab = newTabType;
                    if (dealListView == null) {
                        dealListView = new DealListView(hostActivity, true, false, true);
                    }
                    if (tradeMode == modeFutures) {
                        dealListView.setPanelMode(true);
                    } else {
                        dealListView.setPanelMode(false);
                    }
                    if (resetFlipper) {
                        switchSubView(newTabType, dealListView);
                    }
                    if (newsWebView != null && newsWebView.isShown()) {
                        newsWebView.setVisibility(View.GONE);
                    }
                    if (!dealFlipper.isShown()) {
                        dealFlipper.setVisibility(View.VISIBLE);

                    }
                    queryTick();
                }
                break;
            case 1:
                if (selectedTab != newTabType) {
                    selectedTab = newTabType;
                    if (dealPanel == null) {
                        dealPanel = new StockPanelView(hostActivity, false);
                    }
                    if (resetFlipper) {
                        switchSubView(newTabType, dealPanel);
                    }
                    if (newsWebView != null && newsWebView.isShown()) {
                        newsWebView.setVisibility(View.GONE);
                    }
                    if (!dealFlipper.isShown()) {
                        dealFlipper.setVisibility(View.VISIBLE);
                    }
                    dealPanel.setRecords(stockRecord, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same one-child pattern as switchKLineView, applied to dealFlipper.
     */
    private void switchSubView(int newSubViewType, View newSubView) {
        if (newSubViewType != subViewType) {
            if (newSubView != null) {
                dealFlipper.addView(newSubView);
            }
            subViewType = newSubViewType;
            dealFlipper.showNext();
            dealFlipper.removeViewAt(0);
        }
    }

    /**
     * Turns each trend point after index 0 into a one-point bar appended to kLineRecords, with
     * close from now and time scaled by 100 to the bar time scale used in the overlap test.
     * Nothing is built when the last history bar already reaches the first trend point, so the
     * same minutes are not added twice. Example: trend time 930 becomes bar time 93000.
     */
    private void buildMinuteKLines() {
        //将分时数据拼装成分钟K线
        int nTrendCount = trendRecordsCopy.size();
        if (nTrendCount > 0) {
            int nKLineNum = kLineRecords.size();
            if (nKLineNum > 0) {
                PbTrendRecord trendFirst = trendRecordsCopy.get(0);
                PbKLineRecord last = kLineRecords.get(nKLineNum - 1);
                if ((last.date > trendFirst.date) || ((last.date == trendFirst.date) && (last.time >= (trendFirst.time * 100))))
                    return;
            }
            // kLineCount restarts so it counts only the bars built from the trend.
            kLineCount = 0;
            PbKLineRecord tempKLineNode;
            // Index 0 is skipped because the reply handler folded it into index 1.
            for (int i = 1; i < nTrendCount; i++) {
                PbTrendRecord tempTrendRecord = trendRecordsCopy.get(i);
                tempKLineNode = new PbKLineRecord();
                tempKLineNode.open = tempTrendRecord.open;
                tempKLineNode.date = tempTrendRecord.date;
                tempKLineNode.time = tempTrendRecord.time * 100;
                tempKLineNode.high = tempTrendRecord.high;
                tempKLineNode.low = tempTrendRecord.low;
                tempKLineNode.close = tempTrendRecord.now;
                tempKLineNode.ccl = tempTrendRecord.ccl;
                tempKLineNode.volume = (long) tempTrendRecord.volume;
                tempKLineNode.amount = (long) tempTrendRecord.amount;
                // Points with low 0 make no bar; the list keeps at most 800 bars by dropping the
                // oldest.
                if (tempKLineNode.low > 0) {
                    if (kLineRecords.size() >= 800) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(tempKLineNode);
                    kLineCount++;
                }
            }
        }
    }


    /**
     * Groups trend points after index 0 into bars of five. A full bar takes open from its first
     * point and date and time from its fifth; close and ccl keep the last positive value, volume
     * and amount add, and low ignores zeros. Example: 13 points leave 12 after index 0, giving
     * bars of points 1 to 5 and 6 to 10 plus a partial bar of 11 and 12.
     */
    private void build5MinuteKLines() {
        //将分时数据拼装成5分钟K线
        int nTrendCount = trendRecordsCopy.size();
        if (nTrendCount > 0) {
            int nKLineNum = kLineRecords.size();
            if (nKLineNum > 0) {
                PbTrendRecord trendFirst = trendRecordsCopy.get(0);
                PbKLineRecord last = kLineRecords.get(nKLineNum - 1);
                if ((last.date > trendFirst.date) || ((last.date == trendFirst.date) && (last.time >= (trendFirst.time * 100))))
                    return;
            }
            kLineCount = 0;
            PbKLineRecord tempKLineNode;
            // nRemainClks counts full groups and nRemainVar the points left over.
            int nRemainClks = (nTrendCount - 1) / 5;
            int nRemainVar = (nTrendCount - 1) % 5;

            for (int i = 0; i < nRemainClks; i++) {
                tempKLineNode = new PbKLineRecord();
                tempKLineNode.open = trendRecordsCopy.get(i * 5 + 1).open;
                tempKLineNode.date = trendRecordsCopy.get(i * 5 + 5).date;
                tempKLineNode.time = trendRecordsCopy.get(i * 5 + 5).time * 100;
                tempKLineNode.high = trendRecordsCopy.get(i * 5 + 1).high;
                tempKLineNode.close = trendRecordsCopy.get(i * 5 + 1).now;
                tempKLineNode.ccl = trendRecordsCopy.get(i * 5 + 1).ccl;
                tempKLineNode.volume = (long) trendRecordsCopy.get(i * 5 + 1).volume;
                tempKLineNode.amount = (long) trendRecordsCopy.get(i * 5 + 1).amount;
                tempKLineNode.low = trendRecordsCopy.get(i * 5 + 1).low;
                // Points two to five of the group extend the bar started from the first.
                for (int j = 1; j < 5; j++) {
                    if (trendRecordsCopy.get(i * 5 + 1 + j).now > 0) {
                        tempKLineNode.close = trendRecordsCopy.get(i * 5 + 1 + j).now;
                    }

                    if (trendRecordsCopy.get(i * 5 + 1 + j).ccl > 0) {
                        tempKLineNode.ccl = trendRecordsCopy.get(i * 5 + 1 + j).ccl;
                    }
                    tempKLineNode.volume += (long) trendRecordsCopy.get(i * 5 + 1 + j).volume;
                    tempKLineNode.amount += (long) trendRecordsCopy.get(i * 5 + 1 + j).amount;
                    tempKLineNode.high = Math.max(tempKLineNode.high, trendRecordsCopy.get(i * 5 + 1 + j).high);

                    if (trendRecordsCopy.get(i * 5 + 1 + j).low > 0) {
                        if (tempKLineNode.low == 0) {
                            tempKLineNode.low = trendRecordsCopy.get(i * 5 + 1 + j).low;
                        } else {
                            tempKLineNode.low = Math.min(tempKLineNode.low, trendRecordsCopy.get(i * 5 + 1 + j).low);
                        }
                    }
                }
                if (tempKLineNode.low > 0) {
                    if (kLineRecords.size() >= 800) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(tempKLineNode);
                    kLineCount++;
                }
            }
            // The partial bar's time is the end of its slot from TradingTimeUtil: with two full
            // groups, minute index 15. Without a record the last point's time is used.
            if (nRemainVar > 0) {
                tempKLineNode = new PbKLineRecord();
                tempKLineNode.open = trendRecordsCopy.get(nRemainClks * 5 + 1).open;
                tempKLineNode.date = trendRecordsCopy.get(nTrendCount - 1).date;
                if (stockRecord != null) {
                    tempKLineNode.time = TradingTimeUtil.getTimeByMinuteIndex((nRemainClks + 1) * 5, stockRecord) * 100;
                } else {
                    tempKLineNode.time = trendRecordsCopy.get(nTrendCount - 1).time * 100;
                }
                tempKLineNode.close = trendRecordsCopy.get(nRemainClks * 5 + 1).now;
                tempKLineNode.ccl = trendRecordsCopy.get(nRemainClks * 5 + 1).ccl;
                tempKLineNode.high = trendRecordsCopy.get(nRemainClks * 5 + 1).high;
                if (trendRecordsCopy.get(nRemainClks * 5 + 1).low > 0) {
                    tempKLineNode.low = trendRecordsCopy.get(nRemainClks * 5 + 1).low;
                }
                tempKLineNode.volume = (long) trendRecordsCopy.get(nRemainClks * 5 + 1).volume;
                tempKLineNode.amount = (long) trendRecordsCopy.get(nRemainClks * 5 + 1).amount;
                for (int j = 1; j < nRemainVar; j++) {
                    if (trendRecordsCopy.get(nRemainClks * 5 + 1 + j).now > 0) {
                        tempKLineNode.close = trendRecordsCopy.get(nRemainClks * 5 + 1 + j).now;
                    }

                    if (trendRecordsCopy.get(nRemainClks * 5 + 1 + j).ccl > 0) {
                        tempKLineNode.ccl = trendRecordsCopy.get(nRemainClks * 5 + 1 + j).ccl;
                    }

                    tempKLineNode.high = Math.max(tempKLineNode.high, trendRecordsCopy.get(nRemainClks * 5 + 1 + j).high);
                    if (tempKLineNode.low == 0) {
                        tempKLineNode.low = trendRecordsCopy.get(nRemainClks * 5 + 1 + j).low;
                    } else if (trendRecordsCopy.get(nRemainClks * 5 + 1 + j).low > 0) {
                        tempKLineNode.low = Math.min(tempKLineNode.low, trendRecordsCopy.get(nRemainClks * 5 + 1 + j).low);
                    }
                    tempKLineNode.volume = (long) (tempKLineNode.volume + trendRecordsCopy.get(nRemainClks * 5 + 1 + j).volume);
                    tempKLineNode.amount = (long) (tempKLineNode.amount + trendRecordsCopy.get(nRemainClks * 5 + 1 + j).amount);
                }
                if (tempKLineNode.low > 0) {
                    if (kLineRecords.size() >= 800) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(tempKLineNode);
                    kLineCount++;
                }
            }
        }
    }

    /**
     * Same grouping as build5MinuteKLines with 60 points per bar; date and time come from each
     * group's 60th point, and the partial bar's time from minute index (full groups + 1) × 60.
     */
    private void build60MinuteKLines() {
        //将分时数据拼装成60分钟K线
        int nTrendCount = trendRecordsCopy.size();
        if (nTrendCount > 0) {
            int nKLineNum = kLineRecords.size();
            if (nKLineNum > 0) {
                PbTrendRecord trendFirst = trendRecordsCopy.get(0);
                PbKLineRecord last = kLineRecords.get(nKLineNum - 1);
                if ((last.date > trendFirst.date) || ((last.date == trendFirst.date) && (last.time >= (trendFirst.time * 100))))
                    return;
            }
            int nRemainClks = (nTrendCount - 1) / 60;
            int nRemainVar = (nTrendCount - 1) % 60;

            kLineCount = 0;
            PbKLineRecord tempKLineNode;
            for (int i = 0; i < nRemainClks; i++) {
                tempKLineNode = new PbKLineRecord();
                tempKLineNode.open = trendRecordsCopy.get(i * 60 + 1).open;
                tempKLineNode.date = trendRecordsCopy.get(i * 60 + 1 + 60 - 1).date;
                tempKLineNode.time = trendRecordsCopy.get(i * 60 + 1 + 60 - 1).time * 100;
                tempKLineNode.high = trendRecordsCopy.get(i * 60 + 1).high;
                tempKLineNode.close = trendRecordsCopy.get(i * 60 + 1).now;
                tempKLineNode.ccl = trendRecordsCopy.get(i * 60 + 1).ccl;
                tempKLineNode.volume = (long) trendRecordsCopy.get(i * 60 + 1).volume;
                tempKLineNode.amount = (long) trendRecordsCopy.get(i * 60 + 1).amount;
                tempKLineNode.low = trendRecordsCopy.get(i * 60 + 1).low;
                for (int j = 1; j < 60; j++) {
                    if (trendRecordsCopy.get(i * 60 + 1 + j).now > 0) {
                        tempKLineNode.close = trendRecordsCopy.get(i * 60 + 1 + j).now;
                    }

                    if (trendRecordsCopy.get(i * 60 + 1 + j).ccl > 0) {
                        tempKLineNode.ccl = trendRecordsCopy.get(i * 60 + 1 + j).ccl;
                    }
                    tempKLineNode.volume += (long) trendRecordsCopy.get(i * 60 + 1 + j).volume;
                    tempKLineNode.amount += (long) trendRecordsCopy.get(i * 60 + 1 + j).amount;
                    tempKLineNode.high = Math.max(tempKLineNode.high, trendRecordsCopy.get(i * 60 + 1 + j).high);

                    if (trendRecordsCopy.get(i * 60 + 1 + j).low > 0) {
                        if (tempKLineNode.low == 0) {
                            tempKLineNode.low = trendRecordsCopy.get(i * 60 + 1 + j).low;
                        } else {
                            tempKLineNode.low = Math.min(tempKLineNode.low, trendRecordsCopy.get(i * 60 + 1 + j).low);
                        }
                    }
                }
                if (tempKLineNode.low > 0) {
                    if (kLineRecords.size() >= 800) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(tempKLineNode);
                    kLineCount++;
                }
            }
            if (nRemainVar > 0) {
                tempKLineNode = new PbKLineRecord();
                tempKLineNode.open = trendRecordsCopy.get(nRemainClks * 60 + 1).open;
                tempKLineNode.date = trendRecordsCopy.get(nTrendCount - 1).date;
                if (stockRecord != null) {
                    tempKLineNode.time = TradingTimeUtil.getTimeByMinuteIndex((nRemainClks + 1) * 60, stockRecord) * 100;
                } else {
                    tempKLineNode.time = trendRecordsCopy.get(nTrendCount - 1).time * 100;
                }
                tempKLineNode.close = trendRecordsCopy.get(nRemainClks * 60 + 1).now;
                tempKLineNode.ccl = trendRecordsCopy.get(nRemainClks * 60 + 1).ccl;
                tempKLineNode.high = trendRecordsCopy.get(nRemainClks * 60 + 1).high;
                if (trendRecordsCopy.get(nRemainClks * 60 + 1).low > 0) {
                    tempKLineNode.low = trendRecordsCopy.get(nRemainClks * 60 + 1).low;
                }
                tempKLineNode.volume = (long) trendRecordsCopy.get(nRemainClks * 60 + 1).volume;
                tempKLineNode.amount = (long) trendRecordsCopy.get(nRemainClks * 60 + 1).amount;
                for (int j = 1; j < nRemainVar; j++) {
                    if (trendRecordsCopy.get(nRemainClks * 60 + 1 + j).now > 0) {
                        tempKLineNode.close = trendRecordsCopy.get(nRemainClks * 60 + 1 + j).now;
                    }

                    if (trendRecordsCopy.get(nRemainClks * 60 + 1 + j).ccl > 0) {
                        tempKLineNode.ccl = trendRecordsCopy.get(nRemainClks * 60 + 1 + j).ccl;
                    }

                    tempKLineNode.high = Math.max(tempKLineNode.high, trendRecordsCopy.get(nRemainClks * 60 + 1 + j).high);
                    if (tempKLineNode.low == 0) {
                        tempKLineNode.low = trendRecordsCopy.get(nRemainClks * 60 + 1 + j).low;
                    } else if (trendRecordsCopy.get(nRemainClks * 60 + 1 + j).low > 0) {
                        tempKLineNode.low = Math.min(tempKLineNode.low, trendRecordsCopy.get(nRemainClks * 60 + 1 + j).low);
                    }
                    tempKLineNode.volume = (long) (tempKLineNode.volume + trendRecordsCopy.get(nRemainClks * 60 + 1 + j).volume);
                    tempKLineNode.amount = (long) (tempKLineNode.amount + trendRecordsCopy.get(nRemainClks * 60 + 1 + j).amount);
                }
                if (tempKLineNode.low > 0) {
                    if (kLineRecords.size() >= 800) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(tempKLineNode);
                    kLineCount++;
                }
            }
        }
    }

    /**
     * Generic grouping by PeriodMinutes into customKLineRecords, cleared first. It has no overlap
     * test of its own; mergeKLinePeriod decides whether these bars are used. Example with 3: 8
     * points leave 7 after index 0, giving two full bars and a one-point partial bar.
     */
    private void buildCustomKLines(int PeriodMinutes) {
        //将分时数据拼装成自定义周期K线
        int nTrendCount = trendRecordsCopy.size();
        customKLineRecords.clear();
        if (nTrendCount > 0) {
            int nRemainClks = (nTrendCount - 1) / PeriodMinutes;
            int nRemainVar = (nTrendCount - 1) % PeriodMinutes;

            kLineCount = 0;
            PbKLineRecord tempKLineNode;
            for (int i = 0; i < nRemainClks; i++) {
                tempKLineNode = new PbKLineRecord();
                tempKLineNode.open = trendRecordsCopy.get(i * PeriodMinutes + 1).open;
                tempKLineNode.date = trendRecordsCopy.get(i * PeriodMinutes + 1 + PeriodMinutes - 1).date;
                tempKLineNode.time = trendRecordsCopy.get(i * PeriodMinutes + 1 + PeriodMinutes - 1).time * 100;
                tempKLineNode.high = trendRecordsCopy.get(i * PeriodMinutes + 1).high;
                tempKLineNode.close = trendRecordsCopy.get(i * PeriodMinutes + 1).now;
                tempKLineNode.ccl = trendRecordsCopy.get(i * PeriodMinutes + 1).ccl;
                tempKLineNode.volume = (long) trendRecordsCopy.get(i * PeriodMinutes + 1).volume;
                tempKLineNode.amount = (long) trendRecordsCopy.get(i * PeriodMinutes + 1).amount;
                tempKLineNode.low = trendRecordsCopy.get(i * PeriodMinutes + 1).low;
                for (int j = 1; j < PeriodMinutes; j++) {
                    if (trendRecordsCopy.get(i * PeriodMinutes + 1 + j).now > 0) {
                        tempKLineNode.close = trendRecordsCopy.get(i * PeriodMinutes + 1 + j).now;
                    }

                    if (trendRecordsCopy.get(i * PeriodMinutes + 1 + j).ccl > 0) {
                        tempKLineNode.ccl = trendRecordsCopy.get(i * PeriodMinutes + 1 + j).ccl;
                    }
                    tempKLineNode.volume += (long) trendRecordsCopy.get(i * PeriodMinutes + 1 + j).volume;
                    tempKLineNode.amount += (long) trendRecordsCopy.get(i * PeriodMinutes + 1 + j).amount;
                    tempKLineNode.high = Math.max(tempKLineNode.high, trendRecordsCopy.get(i * PeriodMinutes + 1 + j).high);

                    if (trendRecordsCopy.get(i * PeriodMinutes + 1 + j).low > 0) {
                        if (tempKLineNode.low == 0) {
                            tempKLineNode.low = trendRecordsCopy.get(i * PeriodMinutes + 1 + j).low;
                        } else {
                            tempKLineNode.low = Math.min(tempKLineNode.low, trendRecordsCopy.get(i * PeriodMinutes + 1 + j).low);
                        }
                    }
                }
                // Same low-0 rule and 800-bar cap as the other builders.
                if (tempKLineNode.low > 0) {
                    if (customKLineRecords.size() >= 800) {
                        customKLineRecords.remove(0);
                    }
                    customKLineRecords.add(tempKLineNode);
                    kLineCount++;
                }
            }
            if (nRemainVar > 0) {
                tempKLineNode = new PbKLineRecord();
                tempKLineNode.open = trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1).open;
                tempKLineNode.date = trendRecordsCopy.get(nTrendCount - 1).date;
                if (stockRecord != null) {
                    tempKLineNode.time = TradingTimeUtil.getTimeByMinuteIndex((nRemainClks + 1) * PeriodMinutes, stockRecord) * 100;
                } else {
                    tempKLineNode.time = trendRecordsCopy.get(nTrendCount - 1).time * 100;
                }
                tempKLineNode.close = trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1).now;
                tempKLineNode.ccl = trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1).ccl;
                tempKLineNode.high = trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1).high;
                if (trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1).low > 0) {
                    tempKLineNode.low = trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1).low;
                }
                tempKLineNode.volume = (long) trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1).volume;
                tempKLineNode.amount = (long) trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1).amount;
                for (int j = 1; j < nRemainVar; j++) {
                    if (trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).now > 0) {
                        tempKLineNode.close = trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).now;
                    }

                    if (trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).ccl > 0) {
                        tempKLineNode.ccl = trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).ccl;
                    }

                    tempKLineNode.high = Math.max(tempKLineNode.high, trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).high);
                    if (tempKLineNode.low == 0) {
                        tempKLineNode.low = trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).low;
                    } else if (trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).low > 0) {
                        tempKLineNode.low = Math.min(tempKLineNode.low, trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).low);
                    }
                    tempKLineNode.volume = (long) (tempKLineNode.volume + trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).volume);
                    tempKLineNode.amount = (long) (tempKLineNode.amount + trendRecordsCopy.get(nRemainClks * PeriodMinutes + 1 + j).amount);
                }
                if (tempKLineNode.low > 0) {
                    if (customKLineRecords.size() >= 800) {
                        customKLineRecords.remove(0);
                    }
                    customKLineRecords.add(tempKLineNode);
                    kLineCount++;
                }
            }
        }
    }

    /**
     * Builds minKLineRecords: history bars are merged into groups of NumMin while they stay in one
     * trading section, then the trend-built bars are appended unless the last merged bar already
     * reaches the first trend point. NumMin by code: 10 gives 4, 8 and 6 give 3, 11 gives 2, and 9
     * keeps 6; view 10's base is view 8's history, labelled five minutes, so six bars match its
     * thirty-minute label.
     */
    private void mergeKLinePeriod(int PeriodMinutes) {
        // 将历史K线按周期合并，再拼接由分时生成的K线
        int NumMin = 6;
        int nKLineSize = kLineRecords.size();
        minKLineRecords.clear();
        if (nKLineSize > 0) {
            if (PeriodMinutes == 10) {
                NumMin = 4;
            } else if (PeriodMinutes == 8) {
                NumMin = 3;
            } else if (PeriodMinutes == 6) {
                NumMin = 3;
            } else if (PeriodMinutes == 11) {
                NumMin = 2;
            }

            // A copy of the first history bar is used as the accumulator. Its volume, amount and
            // sell volume are zeroed because the loop adds them again at index 0.
            PbKLineRecord currentCWNode = new PbKLineRecord();
            currentCWNode.Copy(kLineRecords.get(0));
            currentCWNode.volume = 0;
            currentCWNode.amount = 0;
            currentCWNode.volSell = 0;
            int nCWNum = 0;
            // Example with NumMin 3 and seven bars in one section: the count runs 1, 2, 3, bar 3
            // fails the count test, flushes the first group and starts a new one, bar 6 does the
            // same, and the end flushes the last, giving groups of 3, 3 and 1.
            for (int IndexCW = 0; IndexCW < nKLineSize; IndexCW++) {
                if (TradingTimeUtil.isSameTradingSection(currentCWNode, kLineRecords.get(IndexCW), stockRecord) && nCWNum < NumMin) {
                    nCWNum++;
                    currentCWNode.date = kLineRecords.get(IndexCW).date;
                    currentCWNode.time = kLineRecords.get(IndexCW).time;
                    currentCWNode.close = kLineRecords.get(IndexCW).close;
                    currentCWNode.high = Math.max(currentCWNode.high, kLineRecords.get(IndexCW).high);
                    currentCWNode.low = Math.min(currentCWNode.low, kLineRecords.get(IndexCW).low);
                    currentCWNode.volume += kLineRecords.get(IndexCW).volume;
                    currentCWNode.volSell += kLineRecords.get(IndexCW).volSell;
                    currentCWNode.amount += kLineRecords.get(IndexCW).amount;
                    currentCWNode.raiseNum = kLineRecords.get(IndexCW).raiseNum;
                    currentCWNode.fallNum = kLineRecords.get(IndexCW).fallNum;
                } else {
                    // A new group starts as a copy of its first bar with count 1, so that bar's
                    // volume and amount are already included.
                    minKLineRecords.add(currentCWNode);
                    currentCWNode = new PbKLineRecord();
                    currentCWNode.Copy(kLineRecords.get(IndexCW));
                    nCWNum = 1;
                }
                // The open group is flushed after the last bar; with a single history bar the list
                // receives it once.
                if (IndexCW >= (nKLineSize - 1)) {
                    minKLineRecords.add(currentCWNode);
                }
            }
        }

        // 如果被最后一根K线有包含当前trend的，剔除当前trend
        int nMergedSize = minKLineRecords.size();
        if (nMergedSize > 0) {
            // Without trend points there is nothing to append, so only the merged history remains.
            if (trendRecordsCopy == null || trendRecordsCopy.size() <= 0) {
                return;
            }
            PbTrendRecord trendFirst = trendRecordsCopy.get(0);
            PbKLineRecord last = minKLineRecords.get(nMergedSize - 1);
            if ((last.date > trendFirst.date) || ((last.date == trendFirst.date) && (last.time >= (trendFirst.time * 100))))
                return;
        }

        // Appended under the 800 cap, dropping the oldest merged bar first.
        for (int i = 0; i < customKLineRecords.size(); i++) {
            if (minKLineRecords.size() >= 800) {
                minKLineRecords.remove(0);
            }
            minKLineRecords.add(customKLineRecords.get(i));
        }
    }

    /**
     * Keeps the last day bar in step with a pushed quote. A newer trade date opens a new bar from
     * the day's totals; the same date overwrites volume, amount and dOpenInterest with the totals
     * and takes high and low only when non-zero; an older date is ignored. Quotes with both last
     * and open price 0 are skipped.
     */
    public void updateDayKLine(PbStockRecord stockRecord, boolean direct, ArrayList<PbKLineRecord> kLineRecords) {
        if ((!direct) || (null == stockRecord) || ((stockRecord.HQRecord.nLastPrice == 0) && (stockRecord.HQRecord.nOpenPrice == 0))) {
            return;
        }
        PbKLineRecord tempKLineNode;
        int nKLineNum = kLineRecords.size();
        if ((nKLineNum == 0) || (stockRecord.HQRecord.nTradeDate > kLineRecords.get(nKLineNum - 1).date)) {
            // At most 800 bars: the oldest is dropped and an error logged.
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineRecords.remove(0);
            }
            tempKLineNode = new PbKLineRecord();
            tempKLineNode.date = stockRecord.HQRecord.nTradeDate;
            tempKLineNode.volume = (long) stockRecord.HQRecord.volume;
            tempKLineNode.amount = (long) stockRecord.HQRecord.amount;
            tempKLineNode.high = stockRecord.HQRecord.nHighPrice;
            tempKLineNode.low = stockRecord.HQRecord.nLowPrice;
            tempKLineNode.open = stockRecord.HQRecord.nOpenPrice;
            tempKLineNode.close = stockRecord.HQRecord.nLastPrice;
            tempKLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
            kLineRecords.add(tempKLineNode);
        } else {
            if (stockRecord.HQRecord.nTradeDate == kLineRecords.get(nKLineNum - 1).date) {
                tempKLineNode = kLineRecords.get(nKLineNum - 1);
                tempKLineNode.volume = (long) stockRecord.HQRecord.volume;
                tempKLineNode.amount = (long) stockRecord.HQRecord.amount;
                tempKLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
                if (stockRecord.HQRecord.nHighPrice != 0)
                    tempKLineNode.high = stockRecord.HQRecord.nHighPrice;

                if (stockRecord.HQRecord.nLowPrice != 0)
                    tempKLineNode.low = stockRecord.HQRecord.nLowPrice;

                tempKLineNode.close = stockRecord.HQRecord.nLastPrice;
            }
        }
    }

    /**
     * Week version: a new bar opens only for a later date in a different week. Within the same
     * week volume and amount grow by the current trade, high and low widen with zero lows ignored,
     * and the bar's date moves to the latest trade date. Example: volume 1000 plus currentCJ 5
     * gives 1005, and amount adds 12.5 × 5 = 62.5, truncated to 62.
     */
    public void updateWeekKLine(PbStockRecord stockRecord, boolean direct, ArrayList<PbKLineRecord> weekKLineRecords) {
        if ((!direct) || (null == stockRecord) || ((stockRecord.HQRecord.nLastPrice == 0) && (stockRecord.HQRecord.nOpenPrice == 0))) {
            return;
        }

        PbKLineRecord kLineNode;
        int nKLineNum = weekKLineRecords.size();
        if ((nKLineNum == 0)
                || ((stockRecord.HQRecord.nTradeDate > weekKLineRecords.get(nKLineNum - 1).date) &&
                (!TradingTimeUtil.isSameWeek(stockRecord.HQRecord.nTradeDate, weekKLineRecords.get(nKLineNum - 1).date)))) {
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                weekKLineRecords.remove(0);
            }
            kLineNode = new PbKLineRecord();
            kLineNode.date = stockRecord.HQRecord.nTradeDate;
            kLineNode.volume = (long) stockRecord.HQRecord.volume;
            kLineNode.amount = (long) stockRecord.HQRecord.amount;
            kLineNode.high = stockRecord.HQRecord.nHighPrice;
            kLineNode.low = stockRecord.HQRecord.nLowPrice;
            kLineNode.open = stockRecord.HQRecord.nOpenPrice;
            kLineNode.close = stockRecord.HQRecord.nLastPrice;
            kLineNode.ccl = stockRecord.HQRecord.dOpenInterest;

            weekKLineRecords.add(kLineNode);
        } else {
            if ((stockRecord.HQRecord.nTradeDate >= weekKLineRecords.get(nKLineNum - 1).date) &&
                    TradingTimeUtil.isSameWeek(stockRecord.HQRecord.nTradeDate, weekKLineRecords.get(nKLineNum - 1).date)) {
                kLineNode = weekKLineRecords.get(nKLineNum - 1);
                // Week and month bars add this trade's volume and amount.
                kLineNode.volume += (long) stockRecord.HQRecord.currentCJ;
                kLineNode.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                kLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
                if (kLineNode.high < stockRecord.HQRecord.nHighPrice)
                    kLineNode.high = stockRecord.HQRecord.nHighPrice;

                if ((kLineNode.low > stockRecord.HQRecord.nLowPrice) && (stockRecord.HQRecord.nLowPrice > 0))
                    kLineNode.low = stockRecord.HQRecord.nLowPrice;

                kLineNode.close = stockRecord.HQRecord.nLastPrice;
                kLineNode.date = stockRecord.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Month version of updateWeekKLine, with isSameMonth deciding between a new bar and extending
     * the last one.
     */
    public void updateMonthKLine(PbStockRecord stockRecord, boolean direct, ArrayList<PbKLineRecord> monthKLineRecords) {
        if ((!direct) || (null == stockRecord) || ((stockRecord.HQRecord.nLastPrice == 0) && (stockRecord.HQRecord.nOpenPrice == 0))) {
            return;
        }

        PbKLineRecord kLineNode;
        int nKLineNum = monthKLineRecords.size();
        if ((nKLineNum == 0) || ((stockRecord.HQRecord.nTradeDate > monthKLineRecords.get(nKLineNum - 1).date) &&
                (!TradingTimeUtil.isSameMonth(stockRecord.HQRecord.nTradeDate, monthKLineRecords.get(nKLineNum - 1).date)))) {
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                monthKLineRecords.remove(0);
            }
            kLineNode = new PbKLineRecord();
            kLineNode.date = stockRecord.HQRecord.nTradeDate;
            kLineNode.volume = (long) stockRecord.HQRecord.volume;
            kLineNode.amount = (long) stockRecord.HQRecord.amount;
            kLineNode.high = stockRecord.HQRecord.nHighPrice;
            kLineNode.low = stockRecord.HQRecord.nLowPrice;
            kLineNode.open = stockRecord.HQRecord.nOpenPrice;
            kLineNode.close = stockRecord.HQRecord.nLastPrice;
            kLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
            monthKLineRecords.add(kLineNode);
        } else {
            if ((stockRecord.HQRecord.nTradeDate >= monthKLineRecords.get(nKLineNum - 1).date) &&
                    TradingTimeUtil.isSameMonth(stockRecord.HQRecord.nTradeDate, monthKLineRecords.get(nKLineNum - 1).date)) {
                kLineNode = monthKLineRecords.get(nKLineNum - 1);
                kLineNode.volume += (long) stockRecord.HQRecord.currentCJ;
                kLineNode.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                kLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
                if (kLineNode.high < stockRecord.HQRecord.nHighPrice)
                    kLineNode.high = stockRecord.HQRecord.nHighPrice;

                if ((kLineNode.low > stockRecord.HQRecord.nLowPrice) && (stockRecord.HQRecord.nLowPrice > 0))
                    kLineNode.low = stockRecord.HQRecord.nLowPrice;

                kLineNode.close = stockRecord.HQRecord.nLastPrice;
                kLineNode.date = stockRecord.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Extends minKLineRecords from a pushed quote for the merged views. The price-updated flag is
     * cleared first, so one record is counted once. The slot is the elapsed trading minutes N
     * divided by the step, rounded up, minus 1: with step 3, N 7 gives slot 2 and N 6 gives slot
     * 1. Slot kLineCount - 1 updates the last bar, an earlier slot is ignored, a later one adds
     * bars.
     */
    public void updateMinuteKLine(PbStockRecord stockRecord, boolean direct, ArrayList<PbKLineRecord> minKLineRecords) {
        if ((!direct) || (null == stockRecord) || ((stockRecord.HQRecord.nLastPrice == 0) && (stockRecord.HQRecord.nOpenPrice == 0))) {
            return;
        }
        if ((stockRecord.HQRecord != null) && stockRecord.HQRecord.bPriceOrVolumeUpdated) {
            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

            // A quote outside trading time only clears the flag.
            if (!TradingTimeUtil.isInTradingTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord))
                return;

            PbKLineRecord kLineNode;
            int nItemOderHQRecord = QuoteFormatter.getElapsedTradingMinutes(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
            int nKLineNum = minKLineRecords.size();
            int CWSlot;
            int nCWStep;
            // Step per chart period code: 8 gives 3, 6 gives 15, 9 gives 30, 10 gives 240 and 11
            // gives 120; any other code uses slot 0 and step 3.
            if (getChartPeriod() == 8) {
                CWSlot = (nItemOderHQRecord % 3 == 0 ? 0 : 1) + nItemOderHQRecord / 3 - 1;
                nCWStep = 3;
            } else if (getChartPeriod() == 6) {
                CWSlot = (nItemOderHQRecord % 15 == 0 ? 0 : 1) + nItemOderHQRecord / 15 - 1;
                nCWStep = 15;
            } else if (getChartPeriod() == 9) {
                CWSlot = (nItemOderHQRecord % 30 == 0 ? 0 : 1) + nItemOderHQRecord / 30 - 1;
                nCWStep = 30;
            } else if (getChartPeriod() == 10) {
                CWSlot = (nItemOderHQRecord % 240 == 0 ? 0 : 1) + nItemOderHQRecord / 240 - 1;
                nCWStep = 240;
            } else if (getChartPeriod() == 11) {
                CWSlot = (nItemOderHQRecord % 120 == 0 ? 0 : 1) + nItemOderHQRecord / 120 - 1;
                nCWStep = 120;
            } else {
                CWSlot = 0;
                nCWStep = 3;
            }

            if ((CWSlot <= (kLineCount - 1)) && (nKLineNum > 0)) {
                // Only the last bar moves: volume and amount add the current trade, high and low
                // widen to the last price, and close and ccl take the quote.
                if (CWSlot == (kLineCount - 1) && nKLineNum > 0) {
                    kLineNode = minKLineRecords.get(nKLineNum - 1);
                    kLineNode.volume += (long) stockRecord.HQRecord.currentCJ;
                    kLineNode.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                    if (kLineNode.high < stockRecord.HQRecord.nLastPrice)
                        kLineNode.high = stockRecord.HQRecord.nLastPrice;

                    if (kLineNode.low > stockRecord.HQRecord.nLastPrice)
                        kLineNode.low = stockRecord.HQRecord.nLastPrice;

                    kLineNode.close = stockRecord.HQRecord.nLastPrice;
                    kLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
                }
            } else {
                // Gap slots between the last bar and the new slot get flat bars at the previous
                // bar's open with zero volume; the slot itself gets a bar opened at the last
                // price. Example: kLineCount 3 and slot 5 add slots 3 and 4 flat and slot 5 live,
                // leaving kLineCount 6. Each bar's time is the end of its slot, minute index (slot
                // + 1) × step.
                for (int i5m = kLineCount; i5m <= CWSlot; i5m++) {
                    if (i5m == CWSlot) {
                        kLineNode = new PbKLineRecord();
                        kLineNode.date = stockRecord.HQRecord.nUpdateDate;
                        kLineNode.volume = (long) stockRecord.HQRecord.currentCJ;
                        kLineNode.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        kLineNode.high = stockRecord.HQRecord.nLastPrice;
                        kLineNode.low = stockRecord.HQRecord.nLastPrice;
                        kLineNode.open = stockRecord.HQRecord.nLastPrice;
                        kLineNode.close = stockRecord.HQRecord.nLastPrice;
                        kLineNode.time = TradingTimeUtil.getTimeByMinuteIndex((CWSlot + 1) * nCWStep, stockRecord) * 100;
                        kLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
                        if (minKLineRecords.size() >= 800) {
                            minKLineRecords.remove(0);
                        }
                        minKLineRecords.add(kLineNode);
                        kLineCount++;
                    } else if (minKLineRecords.size() > 0) {
                        kLineNode = new PbKLineRecord();
                        kLineNode.date = minKLineRecords.get(minKLineRecords.size() - 1).date;
                        kLineNode.volume = 0;
                        kLineNode.amount = 0;
                        kLineNode.high = minKLineRecords.get(minKLineRecords.size() - 1).open;
                        kLineNode.low = minKLineRecords.get(minKLineRecords.size() - 1).open;
                        kLineNode.open = minKLineRecords.get(minKLineRecords.size() - 1).open;
                        kLineNode.close = minKLineRecords.get(minKLineRecords.size() - 1).open;
                        kLineNode.time = TradingTimeUtil.getTimeByMinuteIndex((i5m + 1) * nCWStep, stockRecord) * 100;
                        kLineNode.ccl = minKLineRecords.get(minKLineRecords.size() - 1).ccl;
                        if (minKLineRecords.size() >= 800) {
                            minKLineRecords.remove(0);
                        }
                        minKLineRecords.add(kLineNode);
                        kLineCount++;
                    }
                }
            }
        }
    }

    /**
     * Same slot logic as updateMinuteKLine, applied to kLineRecords for views 6, 8 and 11: chart
     * code 7 steps by 1, so slot is N - 1, code 4 by 5 and code 5 by 60; any other code uses slot
     * 0 and step 1.
     */
    public void updateCustomKLine(PbStockRecord stockRecord, boolean direct, ArrayList<PbKLineRecord> kLineRecords) {
        if ((!direct) || (null == stockRecord) || ((stockRecord.HQRecord.nLastPrice == 0) && (stockRecord.HQRecord.nOpenPrice == 0))) {
            return;
        }
        if ((stockRecord.HQRecord != null) && stockRecord.HQRecord.bPriceOrVolumeUpdated) {
            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

            if (!TradingTimeUtil.isInTradingTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord))
                return;

            PbKLineRecord kLineNode;
            int nItemOderHQRecord = QuoteFormatter.getElapsedTradingMinutes(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);
            int nKLineNum = kLineRecords.size();
            int CWSlot;
            int nCWStep;
            if (getChartPeriod() == 7) {
                CWSlot = nItemOderHQRecord / 1 - 1;
                nCWStep = 1;
            } else if (getChartPeriod() == 4) {
                CWSlot = (nItemOderHQRecord % 5 == 0 ? 0 : 1) + nItemOderHQRecord / 5 - 1;
                nCWStep = 5;
            } else if (getChartPeriod() == 5) {
                CWSlot = (nItemOderHQRecord % 60 == 0 ? 0 : 1) + nItemOderHQRecord / 60 - 1;
                nCWStep = 60;
            } else {
                CWSlot = 0;
                nCWStep = 1;
            }

            if ((CWSlot <= (kLineCount - 1)) && (nKLineNum > 0)) {
                if (CWSlot == (kLineCount - 1) && nKLineNum > 0) {
                    kLineNode = kLineRecords.get(nKLineNum - 1);
                    kLineNode.volume += (long) stockRecord.HQRecord.currentCJ;
                    kLineNode.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                    if (kLineNode.high < stockRecord.HQRecord.nLastPrice)
                        kLineNode.high = stockRecord.HQRecord.nLastPrice;

                    if (kLineNode.low > stockRecord.HQRecord.nLastPrice)
                        kLineNode.low = stockRecord.HQRecord.nLastPrice;

                    kLineNode.close = stockRecord.HQRecord.nLastPrice;
                    kLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
                }
            } else {
                for (int i5m = kLineCount; i5m <= CWSlot; i5m++) {
                    if (i5m == CWSlot) {
                        kLineNode = new PbKLineRecord();
                        kLineNode.date = stockRecord.HQRecord.nUpdateDate;
                        kLineNode.volume = (long) stockRecord.HQRecord.currentCJ;
                        kLineNode.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        kLineNode.high = stockRecord.HQRecord.nLastPrice;
                        kLineNode.low = stockRecord.HQRecord.nLastPrice;
                        kLineNode.open = stockRecord.HQRecord.nLastPrice;
                        kLineNode.close = stockRecord.HQRecord.nLastPrice;
                        kLineNode.time = TradingTimeUtil.getTimeByMinuteIndex((CWSlot + 1) * nCWStep, stockRecord) * 100;
                        kLineNode.ccl = stockRecord.HQRecord.dOpenInterest;
                        if (kLineRecords.size() >= 800) {
                            kLineRecords.remove(0);
                        }
                        kLineRecords.add(kLineNode);
                        kLineCount++;
                    } else if (kLineRecords.size() > 0) {
                        kLineNode = new PbKLineRecord();
                        kLineNode.date = kLineRecords.get(kLineRecords.size() - 1).date;
                        kLineNode.volume = 0;
                        kLineNode.amount = 0;
                        kLineNode.high = kLineRecords.get(kLineRecords.size() - 1).open;
                        kLineNode.low = kLineRecords.get(kLineRecords.size() - 1).open;
                        kLineNode.open = kLineRecords.get(kLineRecords.size() - 1).open;
                        kLineNode.close = kLineRecords.get(kLineRecords.size() - 1).open;
                        kLineNode.time = TradingTimeUtil.getTimeByMinuteIndex((i5m + 1) * nCWStep, stockRecord) * 100;
                        kLineNode.ccl = kLineRecords.get(kLineRecords.size() - 1).ccl;
                        if (kLineRecords.size() >= 800) {
                            kLineRecords.remove(0);
                        }
                        kLineRecords.add(kLineNode);
                        kLineCount++;
                    }
                }
            }
        }
    }


    /**
     * Gesture callbacks in use: a long press shows the chart's cross line, and a horizontal drag
     * in drag mode scrolls the chart and may fetch older history.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // touchMode 2 makes onTouch send later moves to handleMove and the lift to
            // handleLongPress with false.
            touchMode = 2;
            handleLongPress(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Acts only in drag mode, outside the trend view, and when horizontal movement exceeds
            // vertical; the parent is then kept from intercepting the gesture.
            if (touchMode == 3 && viewType != 2 && Math.abs(distanceX) > Math.abs(distanceY)) {
                chartPanel.requestDisallowInterceptTouchEvent(true);
                // At the chart's start one older page is requested; historyPending blocks more
                // requests until the reply arrives.
                if (chartPanel.atStart && historyPending) {
                    historyPending = false;
                    requestKLineHistory();
                }
                chartPanel.onScroll(e2.getY(), distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Period code of the chart panel, or 1 before one exists.
     */
    public int getChartPeriod() {
        return chartPanel != null ? chartPanel.getPeriod() : 1;
    }

    /**
     * Empties the four shared bar lists and redraws; does nothing while viewType is 2, which
     * switchViewType tests before it changes viewType.
     */
    public void resetChartData() {
        if (viewType != 2) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            cancelChartDraw();
            if (chartPanel != null) {
                chartPanel.refresh();
            }
        }
    }

    /**
     * setKLineFlag(false) on the chart, the same call the reply handler makes before redrawing.
     */
    public void cancelChartDraw() {
        if (chartPanel != null) {
            chartPanel.setKLineFlag(false);
        }
    }

    /**
     * Empties stored ticks and list rows; null lists are skipped.
     */
    public void clearDeals() {
        if (dealRecords != null) {
            dealRecords.clear();
        }
        if (dealListItems != null) {
            dealListItems.clear();
        }
    }

    /**
     * Adds a trend point from a pushed quote. A time equal to the last point's merges into it,
     * adding volume and taking the price; a later time appends while at most 1500 points are held,
     * so the list tops out at 1501; an earlier time is ignored. Example: last point at 1001, a
     * push at 1001 merges and one at 1002 appends.
     */
    public void updateTrend(PbStockRecord stockRecord, boolean direct) {
        if (direct) {
            PbTrendRecord tempTrendNode = new PbTrendRecord();
            // Time is nUpdateTime divided by 100000, the same scale used for the trading-time
            // checks, and volume is the current trade only.
            tempTrendNode.time = stockRecord.HQRecord.nUpdateTime / 100000;
            tempTrendNode.volume = stockRecord.HQRecord.currentCJ;
            tempTrendNode.now = stockRecord.HQRecord.nLastPrice;
            tempTrendNode.date = stockRecord.HQRecord.nTradeDate;
            int nTrendNum = trendRecords.size();
            if ((nTrendNum == 0) || (tempTrendNode.time >= trendRecords.get(trendRecords.size() - 1).time)) {
                if ((nTrendNum != 0) && (tempTrendNode.time <= trendRecords.get(trendRecords.size() - 1).time)) {
                    PbTrendRecord tempNode = trendRecords.get(trendRecords.size() - 1);
                    tempNode.volume = tempNode.volume + tempTrendNode.volume;
                    tempNode.time = tempTrendNode.time;
                    tempNode.now = tempTrendNode.now;
                } else {
                    if (nTrendNum <= 1500) {
                        trendRecords.add(tempTrendNode);
                    }
                }
            }
        }
    }

    /**
     * Adds a tick only when the day's total volume grew, taking the difference as its volume.
     * Example: last total 5000 and new total 5030 give a tick of 30. The first tick needs non-zero
     * total volume and uses currentCJ.
     */
    public void updateDeal(PbStockRecord stockRecord, boolean direct) {
        if (direct) {
            PbDealRecord tempRecord = new PbDealRecord();
            tempRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            tempRecord.now = stockRecord.HQRecord.nLastPrice;
            tempRecord.totalVolume = stockRecord.HQRecord.volume;
            tempRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            tempRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0) {
                    tempRecord.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(tempRecord);
                }
            } else {
                if (tempRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) {
                    tempRecord.volume = tempRecord.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(tempRecord);
                }
            }
        }
    }

    /**
     * The host activity must implement StockDataListener; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            fragmentListener = (StockDataListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Becoming visible again reloads the same way a resume does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onPageReady();
        }
    }

    /**
     * Tracks touchMode for the chart: a down arms drag in views 3 and 14, a second finger starts a
     * zoom, moves feed zoom or cross-line tracking, and lifts end them. Every event is then passed
     * to gestureDetector, and its result is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (viewType == 3 || viewType == 14) {
                    touchMode = 3;
                }
                if (firstPoint == null) {
                    firstPoint = new PointF();
                }
                firstPoint.set(e.getX(0), e.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                // A lift after a long press calls handleLongPress with false; touchMode always
                // ends idle.
                if (touchMode == 2) {
                    handleLongPress(e, false);
                }
                touchMode = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves in drag mode do nothing here; dragging is handled in
                // GestureHandler.onScroll.
                if (touchMode == 1) {
                    handleZoom(e);
                } else if (touchMode == 2) {
                    handleMove(e);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts in view 3, or in view 14 unless a long press is active; both finger
                // points and their distance are recorded. firstPoint exists because the first down
                // created it.
                if (viewType == 3 || (viewType == 14 && touchMode != 2)) {
                    touchMode = 1;
                    firstPoint.set(e.getX(0), e.getY(0));
                    if (secondPoint == null) {
                        secondPoint = new PointF();
                    }
                    secondPoint.set(e.getX(1), e.getY(1));
                    startDistance = pointDistance(firstPoint, secondPoint);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the zoom on the chart.
                if (touchMode == 1) {
                    chartPanel.onScaleEnd();
                    touchMode = -1;
                }
                break;
            default:
                break;
        }

        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Passes the change in finger distance since the second finger went down; at the chart's start
     * it also asks once for older history.
     */
    private void handleZoom(MotionEvent e) {
        if (chartPanel != null) {
            chartPanel.requestDisallowInterceptTouchEvent(true);
            firstPoint.set(e.getX(0), e.getY(0));
            secondPoint.set(e.getX(1), e.getY(1));
            currentDistance = pointDistance(firstPoint, secondPoint);
            if (chartPanel.atStart && historyPending) {
                requestKLineHistory();
                historyPending = false;
            }
            chartPanel.onScale(currentDistance - startDistance);
        }
    }

    /**
     * Euclidean distance; (0, 0) to (3, 4) gives 5.
     */
    private float pointDistance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2.0) + Math.pow(p1.y - p2.y, 2.0));
    }

    /**
     * Runs when the quick-order dialog opened from buy or sell closes: restores uiId and
     * messageHandler and registers them with PbUIManager as the top UI.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        uiId = 801502;
        handler = messageHandler;
        PbUIManager.getInstance().registerTop(uiId);
        PbUIListener listener = PbUIManager.getInstance().getUIListener(uiId);
        if (listener != null) {
            listener.regHandler(handler);
        }
    }

    /**
     * Asks for the page of bars before the chart's first bar. Day, week and month codes 1 to 3
     * send only its date; minute codes also send its time. The history code follows viewType as in
     * queryKLine, with view 3 falling to 0. A NullPointerException reopens historyPending so a
     * later gesture can retry; without a first bar nothing is sent.
     */
    private void requestKLineHistory() {
        int priodType = 0;
        PbKLineRecord firstKLine = chartPanel.getFirstKLine();
        if (firstKLine != null) {
            PbJSONObject jObject = new PbJSONObject();

            int period = chartPanel.getPeriod();

            jObject.put("5", "0", false);
            jObject.put("6", "0", false);

            if (period != 1 && period != 2 && period != 3) {
                jObject.put("7", PbSTD.IntToString(firstKLine.date), false);
                jObject.put("8", PbSTD.IntToString(firstKLine.time), false);
            } else {
                jObject.put("7", PbSTD.IntToString(firstKLine.date), false);
            }

            jObject.put("9", PbSTD.IntToString(200), false);
            jObject.put("10", "0", false);
            String sendJson = jObject.toJSONString();
            switch (viewType) {
                case 4:
                    priodType = 5;
                    break;
                case 5:
                    priodType = 6;
                    break;
                case 6:
                case 7:
                    priodType = 1;
                    break;
                case 8:
                case 9:
                case 10:
                    priodType = 2;
                    break;
                case 11:
                case 12:
                case 13:
                    priodType = 3;
                    break;
                default:
                    break;
            }

            try {
                if (hqModuleObject.mModuleObj != null) {
                    requestIds[4] = ((PbHQService) hqModuleObject.mModuleObj).HQQueryHistory(hqFuncNo, hqReqNo, stockRecord.MarketID, stockRecord.ContractID, priodType, sendJson);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                historyPending = true;
            }
        }
    }

    /**
     * Only in bar views: true draws the cross line at the press, false calls
     * setCrossLineShown(true) on the lift.
     */
    private void handleLongPress(MotionEvent e, boolean show) {
        if (viewType != 2 && viewType != 20) {
            if (show) {
                chartPanel.onLongPressLine(e);
            } else {
                chartPanel.setCrossLineShown(true);
            }
        }
    }

    /**
     * Moves the cross line in bar views and keeps the parent from intercepting the moves.
     */
    public void handleMove(MotionEvent e) {
        if ((viewType != 2 && viewType != 20 && viewType != 2) && (chartPanel != null)) {
            chartPanel.requestDisallowInterceptTouchEvent(true);
            chartPanel.onMoveLine(e);
        }
    }

    /**
     * Stock is tested first, then futures, then options that are not also stock; an unmatched
     * market keeps the previous mode.
     */
    public void updateTradeMode(int marketID, int groupFlag) {
        if (MarketTypeUtil.isStockMarket(marketID, groupFlag)) {
            tradeMode = modeStock;
        } else if (MarketTypeUtil.isFuturesMarket(marketID, groupFlag)) {
            tradeMode = modeFutures;
        } else if (MarketTypeUtil.isOptionMarket(marketID, groupFlag) && !MarketTypeUtil.isStockMarket(marketID, groupFlag)) {
            tradeMode = modeOption;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != data) {
            int viewtype = data.getIntExtra("viewtype", 0);
            // The landscape screen returns its view type. If it is the same, nothing changes.
            // Otherwise the radio check goes through the normal view switch; minute types are
            // switched directly.
            if (viewtype == viewType) {
                return;
            }
            // Only request code 1 with result code 1 switches the view; a matching viewtype
            // returned earlier without calling the base class.
            if (requestCode == 1 && resultCode == 1) {
                selectViewType(viewtype);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the radio for a view type, so the change reaches onCheckedChanged for trend,
     * five-day, day, week and month. Minute types check the minute radio, which has no branch
     * there, set its label and switch directly. The parameter shadows the field, so this.viewType
     * is the view being left.
     */
    private void selectViewType(int viewType) {
        switch (viewType) {
            case 2:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
            case 3:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_ri_kline)).setChecked(true);
                break;
            case 4:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_week_kline)).setChecked(true);
                break;
            case 5:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_month_kline)).setChecked(true);
                break;
            // Minute types 6 to 13 use periodLabels[viewType - 6].
            case 6:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteRadio.setText(periodLabels[0]);
                break;
            case 7:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteRadio.setText(periodLabels[1]);
                break;
            case 8:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteRadio.setText(periodLabels[2]);
                break;
            case 9:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteRadio.setText(periodLabels[3]);
                break;
            case 10:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteRadio.setText(periodLabels[4]);
                break;
            case 11:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteRadio.setText(periodLabels[5]);
                break;
            case 12:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteRadio.setText(periodLabels[6]);
                break;
            case 13:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
                oneMinuteRadio.setText(periodLabels[7]);
                break;
            case 20:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_fiveday)).setChecked(true);
                break;
            default:
                ((RadioButton) trendKLineRadioGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
                break;
        }
        // resetFlipper is true only when leaving trend or five-day, as in the other callers.
        if (viewType >= 6 && viewType <= 13) {
            switchViewType(viewType, this.viewType == 2 || this.viewType == 20);
        }
    }
}
