/*
 * Shows one contract's detail page: a quote header, a chart area that flips between the intraday
 * trend, a five-day trend and day, week, month and minute K-line charts, a right panel with deals,
 * an order book, news or a web page, and bottom buttons for trading and the self-stock list.
 * Queries go out through the HQ service and their request numbers are stored in requestIds.
 * Replies come back as messages to messageHandler, which matches requestNO and functionNO against
 * those ids, parses the data into lists shared through PbGlobalData and refreshes whichever view
 * viewType selects. Pushed quotes replace stockRecord and extend the last trend record, deal
 * record or bar in place. Minute charts combine server history bars with bars built from today's
 * trend records, and loadedFlags records when both have arrived. setStockRecord must run before
 * createView, and createView runs initData before initViews, because views and requests read
 * stockRecord and the lists that initData prepares.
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
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.informationutils.PbInfoConstant;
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
import com.galrero.pbmobile.customui.NewsListView;
import com.galrero.pbmobile.customui.PankouView3;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.trade.quick.OrderRetryManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.format.TradingTimeUtil;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the click, touch, radio-group, dismiss and bottom-menu listener for its
 * views. Its own GestureDetector callbacks do nothing; gestureDetector is built with
 * ChartGestureListener instead. The host activity must implement StockDataListener, or onAttach
 * throws.
 */
public class FuturesDetailFragment extends BaseFragment implements DialogInterface.OnDismissListener,
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener, BottomMenuPopup.BottomMenuListener {
    /**
     * Gesture state shared by every instance because it is static: -1 after a finger lifts, 1
     * while pinching, 2 after a long press (crosshair drag) and 3 when a single finger goes down
     * on the day chart (horizontal scroll). onTouch and ChartGestureListener set and read it.
     */
    public static int touchMode;
    /**
     * Root of the web page shown in the data tab. switchRightTab and clearNewsData append the
     * market code, a slash, the first four characters of the contract id and ".html".
     */
    public static String f10BaseUrl = PbInfoConstant.F10_ROOT_URL + "/MobileF10/Futures/";
    /**
     * These three arrays are read in parallel by index, so entry i of each describes one menu
     * item. With exactly one item whose text is the delete label, the self-stock button deletes
     * directly instead of opening a popup menu; the id 100 is the one onMenuItemSelected handles.
     */
    private static final String[] bottomMenuTexts = new String[]{"删自选"};
    private static final int[] bottomMenuIds = new int[]{100};
    private static final int[] bottomMenuIcons = new int[]{R.drawable.pb_detail_bottom_btn_shanzixuan_selector};

    /**
     * Positions of the right-hand tabs. switchRightTab compares them with currentTab, and
     * switchRightView stores them in rightTab.
     */
    private static final int RIGHT_TAB_MINGXI = 0; //“明细”tab
    private static final int RIGHT_TAB_PANKOU = 1; //“盘口”tab
    private static final int RIGHT_TAB_XINWEN = 2; //“新闻”tab
    private static final int RIGHT_TAB_ZILIAO = 3; //“资料”tab

    private PbModuleObject selfStockModule;
    private ActivityHelper quoteColorHelper;
    private View middleTvsLayout;
    private View dropdownLayout;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView changePctView;
    private TextView highLabel;
    private TextView lowLabel;
    private TextView openLabel;
    private TextView sellPriceLabel;
    private TextView buyPriceLabel;
    private TextView volumeLabel;
    private TextView holdingLabel;
    private TextView highValue;
    private TextView lowValue;
    private TextView openValue;
    private PbAutoScaleTextView sellPriceValue;
    private PbAutoScaleTextView buyPriceValue;
    private PbAutoScaleTextView volumeValue;
    private PbAutoScaleTextView sellVolumeValue;
    private PbAutoScaleTextView buyVolumeValue;
    private PbAutoScaleTextView holdingValue;
    private PbAutoScaleTextView holdingDiffValue;
    private TextView innerLabel;
    private TextView outerLabel;
    ///网络数据请求id
    /// 0-分时
    /// 1-订阅行情
    /// 2-K线的请求id
    /// 3-逐笔的请求id
    /// 4-请求其他更多K线
    /// 5-五日分时
    public int[] requestIds;
    public RadioGroup trendKLineGroup;
    public List<NewsItem> allNewsItems;
    /**
     * Set in onAttach from the host activity; each pushed quote that updates stockRecord is passed
     * on to it.
     */
    private StockDataListener hostListener;
    private View rootView;
    /**
     * Both ids are set to 801402 in initData and passed with every HQ and self-stock request from
     * this page.
     */
    private int hqModuleId;
    private int hqFunctionId;
    /**
     * Filled by queryModule in initData. Each request method checks mModuleObj for null before
     * casting it to PbHQService, so with no HQ module the requests are skipped and requestIds
     * keeps its old values.
     */
    private PbModuleObject hqModule;// 行情Module对象
    /**
     * Today's minute trend as a list shared through PbGlobalData. Trend replies replace its
     * contents, and appendTrendRecord extends or merges its last entry from pushed quotes.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * A copy of trendRecords whose second entry is replaced by a merge of the first two. All
     * minute-bar builders read from here and start at index 1.
     */
    private ArrayList<PbTrendRecord> adjustedTrendRecords;
    /**
     * Five-day trend: entry 0 is today and each later entry is one more day back, filled one reply
     * at a time.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrends;
    private ArrayList<PbDealRecord> dealRecords;
    /**
     * Receives the parsed reply for every K-line view type, not only day bars: for 1-minute,
     * 5-minute and hourly views it holds those bars, and the builders append today's bars
     * synthesized from the trend. mergeMinuteKLines reads it as the source for longer periods.
     */
    private ArrayList<PbKLineRecord> dayKLines;
    private ArrayList<PbKLineRecord> weekKLines;  //周K线数据
    private ArrayList<PbKLineRecord> monthKLines;  //月K线数据
    /**
     * Output of mergeMinuteKLines for the 3, 15, 30, 120 and 240 minute views, and the list
     * updateLongPeriodKLines extends from pushes.
     */
    private ArrayList<PbKLineRecord> minKLines;
    /**
     * Today's bars for the custom periods, rebuilt by buildKLinesByPeriod and then appended to
     * minKLines by mergeMinuteKLines.
     */
    private ArrayList<PbKLineRecord> aggregatedKLines;
    private PbGlobalData globalData;
    private PbStockRecord stockRecord;
    /**
     * The trend chart used for viewType 2 and 20; it also hosts the right panel that onPageReady
     * and initKlineView lay out.
     */
    private TrendDetailLayout klineView;
    /**
     * The K-line chart, created on the first switch to a K-line view and null until then; the
     * reply, gesture and refresh paths check it before use.
     */
    private KLineChartView chartView;
    /**
     * Tracks whether the contract is in the self-stock list; it decides whether the self-stock
     * button adds or deletes, and which background it shows.
     */
    private boolean inSelfStock;
    private Button buyButton;
    private Button sellButton;
    private Button selfStockButton;
    private Button tradeButton;
    private RadioButton pankouRadio;
    private RadioButton mingxiRadio;
    private RadioButton newsRadio;
    private TextView totalSellLabel;
    private TextView currentSellLabel;
    private TextView bottomHoldingLabel;
    private TextView bottomDiffLabel;
    private TextView innerValue;
    private TextView outerValue;
    private TextView totalSellValue;
    private TextView currentSellValue;
    private TextView bottomHoldingValue;
    private TextView bottomDiffValue;
    private ImageView dropdownArrow;
    private RadioButton fenshiRadio;
    private RadioButton fiveDayRadio;
    private RadioButton dayKLineRadio;
    private RadioButton weekKLineRadio;
    private RadioButton monthKLineRadio;
    private FrameLayout trendKLineFrame;
    private ViewFlipper trendKLineFlipper;
    private RadioButton minuteKLineRadio;
    /**
     * K线弹窗。
     */
    private KlinePopupWindow minutePopup;
    private MinutePeriodAdapter minuteAdapter;
    private BottomMenuPopup bottomMenuPopup;
    private ArrayList<BottomMenuItem> bottomMenuItems;
    /**
     * 底部菜单项的数目。
     */
    private int bottomMenuSize;
    private RadioButton dataRadio;
    private DealListView dealListView;
    private NewsListView newsView;
    private PankouView3 tickListView;
    private ArrayList<PbCJListData> dealListData;
    private ViewFlipper rightFlipper;
    /**
     * The news shown in the news tab. requestNews fills it from the HTTP reply and filterNews from
     * allNewsItems; messageHandler case -1 hands it to newsView.
     */
    private ArrayList<NewsItem> displayedNews;
    private RadioGroup newsTabGroup;
    private WebView f10WebView;
    private F10WebViewClient f10WebViewClient;
    private View newsLayout;
    private PbScrollView scrollView;
    private View bottomBar;
    private LinearLayout fenshiLayout;
    private View contentView;
    /**
     * Last content height seen by the layout listener; the chart height is recomputed only when
     * this changes, so ordinary layout passes do not reset the layout params.
     */
    private int lastContentHeight;
    private LinearLayout hintLayout;
    private GestureDetector gestureDetector;
    /**
     * Finger positions for pinch zoom; touchPoint1 is set on every down event, so it exists before
     * the second finger arrives.
     */
    private PointF touchPoint1;
    private PointF touchPoint2;
    /**
     * Distance between the two fingers when the pinch began; zoomChart passes the change from this
     * to the chart.
     */
    private float startSpan;
    private float currentSpan;
    /**
     * Bit set filled by three trade replies on the main thread and read by the poll thread, hence
     * volatile. The poll thread only stops when the value is exactly 7.
     */
    private volatile int pendingRequestFlags = 0;
    /**
     * Guards startLoginPoll so at most one poll thread runs; the thread clears it just before
     * posting message 10.
     */
    private volatile boolean loginPolling = false;
    /**
     * modeGegu (0) and modeFilter (1) are the two values of dealMode. updateBottomButtons switches
     * on the same literal numbers, and dealMode also picks the deal list builder and the holding
     * label.
     */
    public int modeGegu = 0;
    public int modeFilter = 1;
    public int dealMode = modeGegu;
    private boolean dropdownHidden = false;
    /**
     * Bit 0x01 is set when the K-line history reply arrives and bit 0x10 when today's bars have
     * been built from trend data. Minute charts extend bars from pushes only when the value is
     * exactly 0x11; queryHistoryKLine resets it to 0.
     */
    private int loadedFlags = 0;
    /**
     * Number of bars built from today's trend for the current minute view. The update methods
     * treat it as the count of today's bars, so a computed bar index below it merges into the last
     * bar and one at or beyond it appends new bars.
     */
    private int klineCount = 0;
    /**
     * Number of ticks requested by requestTickData; dealCount is one less, so 20 requested ticks
     * give a list of up to 19 deals.
     */
    int tickCount = 20;
    int dealCount = tickCount - 1;
    /**
     * Parallel to minutePeriodTypes: popup position i shows label i and switches to viewType
     * minutePeriodTypes[i], so position 2 gives the 5-minute label and viewType 8.
     */
    String[] minutePeriodLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    int[] minutePeriodTypes = {6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * 默认查看分时图。
     */
    private int viewType = 2;
    /**
     * Guards switchRightTab so picking the already current tab does nothing; rightTab separately
     * records which view the right flipper holds.
     */
    public int currentTab = 0;
    private int rightTab = RIGHT_TAB_MINGXI;
    private int newsFilter = 0;
    private boolean showFullDetail = true;
    /**
     * Set by updateTradeButtons. updateQuoteViews refreshes the trade buttons only while this is
     * true, so buttons hidden for an unsupported contract stay hidden on later quote pushes.
     */
    private boolean tradeSupported = true;
    /**
     * Receives every network, quote and connection message for the page; createView and onDismiss
     * install it as the fragment's handler. Local message -1 shows news and 10 refreshes the hold
     * list.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            // A false result from preHandleMessage ends handling before any case runs.
            if (!preHandleMessage(msg)) {
                return;
            }

            Bundle bundle = null;
            switch (msg.what) {
                // Posted by requestNews and filterNews after displayedNews changes; the list view
                // is only updated when the news tab is showing.
                case -1: //新闻回调
                    if (rightTab == RIGHT_TAB_XINWEN) {
                        newsView.setNews(displayedNews);
                    }
                    break;
                case 10: //刷新持仓列表
                    // Clearing the flags here lets the next sequence of replies start again from
                    // zero.
                    pendingRequestFlags = 0;
                    QuickTradeManager.getInstance().refreshHoldList();
                    break;
                case 1000: //网络数据消息
                    bundle = msg.getData();
                    if (bundle != null) {
                        int moduleID = bundle.getInt("moduleId");
                        bundle.getInt("reservId");
                        int requestNO = bundle.getInt("requestNO");
                        int functionNO = bundle.getInt("functionNO");
                        long errorCode = bundle.getLong("errorCode");
                        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                        // A break inside this block leaves the whole switch, so a reply from
                        // module 90002 with no current user, or one of the three function numbers
                        // below, skips all chart, deal and order handling that follows.
                        if (moduleID == 90002) {
                            PbUser user = PbJYDataManager.getInstance().getCurrentUser();
                            if (user == null) {
                                break;
                            }
                            String loginKey = user.getLoginType();
                            //登录数据
                            if (functionNO == 6019 && "10".equalsIgnoreCase(loginKey)) {
                                startLoginPoll();
                                pendingRequestFlags |= 2;
                                // Login replies set one bit each: 6013 sets 1, 6019 sets 2 and
                                // 6014 sets 4. The poll thread started just above, or one already
                                // running, waits for the sum 7 before refreshing the hold list.
                                // The flags are cleared when the refresh runs, so a 6013 or 6014
                                // bit that arrives before 6019 is kept.
                                break;
                            }
                            if (functionNO == 6013 && "10".equalsIgnoreCase(loginKey)) {
                                pendingRequestFlags |= 1;
                                break;
                            }
                            if (functionNO == 6014 && "10".equalsIgnoreCase(loginKey)) {
                                pendingRequestFlags |= 4;
                                break;
                            }
                        }

                        // Each reply is matched to the most recent request of its kind by
                        // comparing requestNO with the stored id, so a reply to an older,
                        // superseded request falls through every branch.
                        if (requestIds[0] == requestNO && functionNO == 11) { //分时
                            ArrayList<PbTrendRecord> trendRecords = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                            // A null parse leaves the previous trend lists untouched, but the view
                            // refresh and bar building below still run on them.
                            if (trendRecords != null) {
                                FuturesDetailFragment.this.trendRecords.clear();
                                FuturesDetailFragment.this.trendRecords.addAll(trendRecords);
                                adjustedTrendRecords.clear();
                                adjustedTrendRecords.addAll(trendRecords);
                                // Fold the first trend record into the second. The minute-bar
                                // builders below start at index 1, so without this the first
                                // record's volume and range would be lost. Example: first record
                                // volume 100 and second 40 give a second record with volume 140
                                // and open taken from the first. The second record is replaced
                                // by a copy, so trendRecords keeps the unmerged one.
                                if (adjustedTrendRecords.size() > 1) {
                                    PbTrendRecord amRecord = adjustedTrendRecords.get(0);
                                    PbTrendRecord pmRecord = new PbTrendRecord();
                                    pmRecord.Copy(adjustedTrendRecords.get(1));
                                    adjustedTrendRecords.set(1, pmRecord);
                                    pmRecord.open = amRecord.open;
                                    pmRecord.high = Math.max(amRecord.high, pmRecord.high);
                                    pmRecord.low = Math.min(amRecord.low, pmRecord.low);
                                    pmRecord.volume = (long) (amRecord.volume + pmRecord.volume);
                                    pmRecord.amount = (long) (amRecord.amount + pmRecord.amount);
                                }
                            }

                            // The intraday view just redraws. The five-day view restarts its chain
                            // with today as entry 0. Any other view is a minute chart that builds
                            // today's bars from the trend just received.
                            if (viewType == 2) {
                                klineView.refresh();
                            } else if (viewType == 20) {
                                // Clearing first means the chain rebuilds from today;
                                // queryFiveDayTrend(1) then asks for the day one back.
                                fiveDayTrends.clear();

                                ArrayList<PbTrendRecord> records = new ArrayList<>(FuturesDetailFragment.this.trendRecords.size());
                                records.addAll(FuturesDetailFragment.this.trendRecords);
                                fiveDayTrends.add(records);
                                queryFiveDayTrend(fiveDayTrends.size());

                                klineView.refresh();
                            } else {
                                // 1-minute, 5-minute and hourly bars are appended directly to
                                // dayKLines. The custom periods build into aggregatedKLines and
                                // then merge history with mergeMinuteKLines, whose argument is the
                                // chart period code that picks the group size.
                                if (viewType == 6) {
                                    buildOneMinuteKLines();
                                    loadedFlags |= 0x10;
                                } else if (viewType == 8) { //5分钟K线：用分时数据合成
                                    buildFiveMinuteKLines();
                                    loadedFlags |= 0x10;
                                } else if (viewType == 11) { //1小时数据：用分时数据合成
                                    buildHourKLines();
                                    loadedFlags |= 0x10;
                                } else if (viewType == 7) { //自定义3分钟K线：用分时数据合成
                                    // Period code 8 groups three 1-minute history bars, matching
                                    // the 3 minutes used for today's bars.
                                    buildKLinesByPeriod(3);
                                    mergeMinuteKLines(8);
                                    loadedFlags |= 0x10;
                                } else if (viewType == 9) { //自定义15分钟K线：用分时数据合成
                                    buildKLinesByPeriod(15);
                                    mergeMinuteKLines(6);
                                    loadedFlags |= 0x10;
                                } else if (viewType == 10) { //自定义30分钟K线：用分时数据合成
                                    buildKLinesByPeriod(30);
                                    mergeMinuteKLines(9);
                                    loadedFlags |= 0x10;
                                } else if (viewType == 12) { //自定义2小时K线：用分时数据合成
                                    buildKLinesByPeriod(120);
                                    mergeMinuteKLines(11);
                                    loadedFlags |= 0x10;
                                } else if (viewType == 13) { //自定义4小时K线：用分时数据合成
                                    buildKLinesByPeriod(240);
                                    mergeMinuteKLines(10);
                                    loadedFlags |= 0x10;
                                }

                                if (chartView != null) {
                                    chartView.setKLineFlag(false);
                                    chartView.setStockRecord(stockRecord);
                                    chartView.refresh();
                                }
                            }
                        } else if (requestIds[5] == requestNO && functionNO == 11) { //查询五日分时
                            if (viewType == 20) {
                                // An empty list is stored when parsing fails so the day still
                                // occupies its slot; queryFiveDayTrend then sees an empty last
                                // entry and sends no further request, which ends the chain.
                                ArrayList<PbTrendRecord> trendRecords = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
                                if (trendRecords == null) {
                                    trendRecords = new ArrayList<PbTrendRecord>();
                                }
                                fiveDayTrends.add(trendRecords);
                                // Each reply asks for the next earlier day until five days are
                                // held. Today is entry 0, so the list size is that day's offset.
                                if (fiveDayTrends.size() < 5) {
                                    queryFiveDayTrend(fiveDayTrends.size());
                                }
                                klineView.refresh();
                            }
                        } else if (requestIds[2] == requestNO && functionNO == 13) {  //K线
                            if (viewType == 2) { //分时图不处理K线数据
                                break;
                            }
                            ArrayList<PbKLineRecord> kLineRecords = PbHQDataManager.getInstance().parseHQKLineData(jData);
                            // The parsed bars replace dayKLines for every K-line view, including
                            // week and month, which also copy them into their own lists below.
                            if (kLineRecords != null) {
                                FuturesDetailFragment.this.dayKLines.clear();
                                FuturesDetailFragment.this.dayKLines.addAll(kLineRecords);
                            }
                            loadedFlags |= 1; //K线数据已返回
                            // Minute views request today's trend so their bars can be synthesized
                            // when it arrives. Day, week and month fold the current quote into
                            // their last bar right away.
                            if (viewType == 6) {
                                //1分钟
                                requestTrendData();
                            } else if (viewType == 8) {
                                //5分钟
                                requestTrendData();
                            } else if (viewType == 11) {
                                //小时
                                requestTrendData();
                            } else if (viewType == 3) {
                                //日K线
                                updateDayKLines(stockRecord, true, dayKLines);
                            } else if (viewType == 4) {
                                //周K线
                                if (kLineRecords != null) {
                                    FuturesDetailFragment.this.weekKLines.clear();
                                    FuturesDetailFragment.this.weekKLines.addAll(kLineRecords);
                                }
                                updateWeekKLines(stockRecord, true, weekKLines);
                            } else if (viewType == 5) {
                                //月K线
                                if (kLineRecords != null) {
                                    FuturesDetailFragment.this.monthKLines.clear();
                                    FuturesDetailFragment.this.monthKLines.addAll(kLineRecords);
                                }
                                updateMonthKLines(stockRecord, true, monthKLines);
                            } else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12 || viewType == 13) {
                                //3分钟、15分钟、30分钟、2小时、4小时
                                requestTrendData();
                            }

                            // Minute views redraw only once both history (0x01) and synthesized
                            // bars (0x10) are present; day, week and month redraw on this reply
                            // alone.
                            if ((((loadedFlags & 0x11) == 0x11) || viewType == 3 || viewType == 4 || viewType == 5) && chartView != null) {
                                chartView.setKLineFlag(false);
                                chartView.setStockRecord(stockRecord);
                                chartView.refresh();
                            }
                        } else if (requestIds[3] == requestNO && functionNO == 12) { //逐笔
                            // A null parse keeps the previous deals, but the list below is still
                            // rebuilt from them.
                            ArrayList<PbDealRecord> dealRecords = PbHQDataManager.getInstance().parseHQDetailData(jData);
                            if (dealRecords != null) {
                                FuturesDetailFragment.this.dealRecords.clear();
                                FuturesDetailFragment.this.dealRecords.addAll(dealRecords);
                            }
                            if (viewType == 2) {
                                klineView.refresh();
                            }

                            if (rightTab == RIGHT_TAB_MINGXI) {
                                // The spot market mode uses the filtered deal list and other
                                // markets the plain list; both return at most dealCount entries
                                // built from dealRecords.
                                if (dealMode == modeFilter) {
                                    ArrayList<PbCJListData> dealRecords2 = PbHQDataManager.getInstance().getFilterDealList(stockRecord, FuturesDetailFragment.this.dealRecords, dealCount);
                                    if (dealRecords2 != null) {
                                        FuturesDetailFragment.this.dealListData.clear();
                                        FuturesDetailFragment.this.dealListData.addAll(dealRecords2);
                                    }
                                } else {
                                    ArrayList<PbCJListData> dealRecords2 = PbHQDataManager.getInstance().getGeguDealList(stockRecord, FuturesDetailFragment.this.dealRecords, dealCount);
                                    if (dealRecords2 != null) {
                                        FuturesDetailFragment.this.dealListData.clear();
                                        FuturesDetailFragment.this.dealListData.addAll(dealRecords2);
                                    }
                                }
                                FuturesDetailFragment.this.dealListView.setDeals(FuturesDetailFragment.this.dealListData);
                            }
                        } else if (requestIds[4] == requestNO && functionNO == 13) { //其它K线请求
                            if (viewType == 2) { //分时图不处理K线数据
                                break;
                            }
                            ArrayList<PbKLineRecord> kLineRecords = PbHQDataManager.getInstance().parseHQKLineData(jData);
                            fillKLines(kLineRecords);
                            // historyLoadable is set back to true only when chartView exists;
                            // without a chart the flag stays false.
                            if (chartView != null) {
                                chartView.refresh();
                                chartView.atStart = false;
                                historyLoadable = true;
                            }
                        }

                        // Order reply. takeRequest removes the pending item, so a repeated reply
                        // with the same number finds nothing and does nothing.
                        if (functionNO == 6021 && QuickTradeManager.getInstance().hasRequest(requestNO)) {
                            PbRequestItem item = QuickTradeManager.getInstance().takeRequest(requestNO);
                            if (item != null) {
                                String loginType = item.mLoginType;
                                // A negative error code shows the message text stored under key
                                // "2" in a dialog with no action and ends handling.
                                if (errorCode < 0L) {
                                    String text = jData.getAsString("2");
                                    new AlertDialogBuilder(hostActivity).create().setTitle("委托").setMessage(text)
                                            .setCancelable(false).setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                    break;
                                }
                                // The order number is read from key "65" of the first data entry;
                                // when the array is missing or empty it stays an empty string and
                                // the toast shows it empty.
                                JSONArray jArray = (JSONArray) jData.get("data");
                                String entrustNum = "";
                                if (jArray != null && jArray.size() > 0) {
                                    JSONObject jsonObject = (JSONObject) jArray.get(0);
                                    if (jsonObject != null) {
                                        //委托编号
                                        entrustNum = jsonObject.getAsString("65");
                                    }
                                }
                                String strTxt = String.format("委托编号：%s", entrustNum);
                                Toast.makeText(hostActivity, strTxt, Toast.LENGTH_SHORT).show();

                                // The number and login type are handed to OrderRetryManager with
                                // time 0, using this page's uiId for both of its ids.
                                EntrustNum mEntruster = new EntrustNum();
                                mEntruster.entrustNo = entrustNum;
                                mEntruster.time = 0;
                                mEntruster.entrustCode = loginType;

                                OrderRetryManager.getInstance().setParams(uiId, uiId).scheduleRetry(mEntruster);
                            }
                        }
                    }
                    break;
                case 1002://行情数据消息
                    bundle = msg.getData();
                    if (bundle != null) {
                        int functionNO = bundle.getInt("functionNO");
                        int nReservID = bundle.getInt("reservId");

                        // These function numbers come from the trade side: 56005 hands its data to
                        // the host activity's popup handling and stops, while 56006 continues into
                        // the quote update below.
                        if (functionNO == 56005) {
                            QuickTradeManager.getInstance().isDialogBusy();
                            JSONObject jData = (JSONObject) bundle.get("jData");
                            ((PbBaseActivity) hostActivity).processPopWindow(jData, nReservID);
                            break;
                        }
                        if (functionNO == 56006) {
                            QuickTradeManager.getInstance().isDialogBusy();
                        }

                        // The latest snapshot is read into a fresh record; when getData returns
                        // false, nothing on the page changes for this push.
                        PbStockRecord record = new PbStockRecord();
                        if (PbHQDataManager.getInstance().getHQData_Other().getData(record, stockRecord.MarketID, stockRecord.ContractID, false)) {
                            // The field now points at the new record rather than copying into the
                            // old one, so views given the old record through setStockRecord keep
                            // the old object until they are given this one.
                            stockRecord = record;
                            refreshQuoteViews();
                            updateDealMode(stockRecord.MarketID, stockRecord.GroupFlag);
                            if (hostListener != null) {
                                hostListener.updateStockData(stockRecord);
                            }
                            // The deal list is extended first for every view type, so the deal tab
                            // below sees this push even when a K-line chart is shown.
                            appendDealRecord(record, true);
                            if (viewType == 2) {
                                appendTrendRecord(record, true);
                                if (klineView != null) {
                                    klineView.setStockRecords(stockRecord, null);
                                    klineView.refresh();
                                }
                            } else if (viewType == 20) {
                                appendTrendRecord(record, true);
                                if (klineView != null) {
                                    // Entry 0 of the five-day list is replaced by a fresh copy of
                                    // the updated trendRecords, so today's line includes the
                                    // record just appended.
                                    if (fiveDayTrends != null && fiveDayTrends.size() > 0) {
                                        ArrayList<PbTrendRecord> records = new ArrayList<PbTrendRecord>(trendRecords.size());
                                        records.addAll(trendRecords);
                                        fiveDayTrends.remove(0);
                                        fiveDayTrends.add(0, records);
                                    }
                                    klineView.setStockRecords(stockRecord, null);
                                    klineView.refresh();
                                }
                            } else {
                                boolean refresh;
                                if (viewType == 3) {
                                    //日K线
                                    updateDayKLines(stockRecord, true, dayKLines);
                                    refresh = true;
                                } else if (viewType == 4) {
                                    //周K线
                                    updateWeekKLines(stockRecord, true, weekKLines);
                                    refresh = true;
                                } else if (viewType == 5) {
                                    //月K线
                                    updateMonthKLines(stockRecord, true, monthKLines);
                                    refresh = true;
                                } else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12 || viewType == 13) {
                                    //自定义3分钟、15分钟、30分钟、2小时、4小时
                                    if (loadedFlags == 0x11) {
                                        updateLongPeriodKLines(stockRecord, true, minKLines);
                                        refresh = true;
                                    } else {
                                        refresh = false;
                                    }
                                } else if (viewType == 6 || viewType == 8 || viewType == 11) {
                                    //1分钟、5分钟、1小时K线
                                    if (loadedFlags == 0x11) {
                                        updateShortPeriodKLines(stockRecord, true, dayKLines);
                                        refresh = true;
                                    } else {
                                        refresh = false;
                                    }
                                } else {
                                    refresh = true;
                                }

                                if (chartView != null) {
                                    chartView.setStockRecord(stockRecord);
                                    if (refresh) {
                                        chartView.refresh();
                                    }
                                }
                            }

                            if (rightTab == RIGHT_TAB_MINGXI) {
                                // With one deal or none, the list builders are not called and the
                                // view is handed the previous dealListData.
                                if (dealRecords.size() > 1) {
                                    if (dealMode == modeFilter) {
                                        ArrayList<PbCJListData> dealRecords2 = PbHQDataManager.getInstance().getFilterDealList(stockRecord, dealRecords, dealCount);
                                        if (dealRecords2 != null) {
                                            FuturesDetailFragment.this.dealListData.clear();
                                            FuturesDetailFragment.this.dealListData.addAll(dealRecords2);
                                        }
                                    } else {
                                        ArrayList<PbCJListData> dealRecords2 = PbHQDataManager.getInstance().getGeguDealList(stockRecord, dealRecords, dealCount);
                                        if (dealRecords2 != null) {
                                            FuturesDetailFragment.this.dealListData.clear();
                                            FuturesDetailFragment.this.dealListData.addAll(dealRecords2);
                                        }
                                    }
                                }
                                dealListView.setDeals(dealListData);
                            }
                            if (rightTab == RIGHT_TAB_PANKOU) {
                                tickListView.setRecords(stockRecord, null);
                            }
                        }
                    }
                    break;
                case 1004://连接数据消息
                    bundle = msg.getData();
                    if (bundle != null) {
                        int moduleNo = bundle.getInt("moduleId");
                        int status = bundle.getInt("status");
                        // Module 90000 reporting status 20 triggers the same requests onPageReady
                        // sends for the current view, then a new subscription so pushes resume.
                        if (moduleNo == 90000 && status == 20) {
                            //行情恢复连接，重新请求数据
                            switch (viewType) {
                                case 2: //分时
                                    requestTrendData();
                                    requestTickData();
                                    break;
                                case 3: //日K线
                                    queryHistoryKLine(0);
                                    break;
                                case 4: //周K线
                                    queryHistoryKLine(5);
                                    break;
                                case 5: //月K线
                                    queryHistoryKLine(6);
                                    break;
                                case 6: //1分钟
                                case 7: //3分钟
                                    queryHistoryKLine(1);
                                    break;
                                case 8: //5分钟
                                case 9: //15分钟
                                case 10: //30分钟
                                    queryHistoryKLine(2);
                                    break;
                                case 11: //60分钟
                                case 12: //2小时
                                case 13: //4小时
                                    queryHistoryKLine(3);
                                    break;
                                case 20: //5日分时
                                    requestTrendData();
                                    requestTickData();
                                    break;
                                default:
                                    break;
                            }
                            subscribeQuote();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    KlinePopupWindow.ItemClickListener minutePopupListener = new KlinePopupWindow.ItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            minuteKLineRadio.setText(minutePeriodLabels[position]);
            // From a K-line chart the flipper already holds chartView, so only the period changes;
            // from either trend view the flipper must swap in the chart.
            if (viewType != 2 && viewType != 20) {
                showViewType(minutePeriodTypes[position], false);
            } else {
                // 从分时图切换到分钟K线
                showViewType(minutePeriodTypes[position], true);
            }
        }
    };
    boolean touchConsumed = false;
    /**
     * Gate for requestHistoryForScroll: set false when a request is sent so one scroll or pinch
     * sends one request, and true again when the reply arrives or the request throws.
     */
    private boolean historyLoadable = true;

    /**
     * Sends older bars to the list of the current view; for the custom periods no branch adds
     * them, so those bars are not kept.
     */
    private void fillKLines(ArrayList<PbKLineRecord> klineRecords) {
        if (viewType == 6) {
            //1分钟
            prependKLines(klineRecords, dayKLines);
        } else if (viewType == 8) {
            prependKLines(klineRecords, dayKLines);
        } else if (viewType == 11) {
            prependKLines(klineRecords, dayKLines);
        } else if (viewType == 3) {
            prependKLines(klineRecords, dayKLines);
        } else if (viewType == 4) {
            prependKLines(klineRecords, weekKLines);
        } else if (viewType == 5) {
            prependKLines(klineRecords, monthKLines);
        } else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12 || viewType == 13) {
        }
    }

    /**
     * Inserts the reply from its newest bar to its oldest at the front of dstKLines, skipping a
     * bar whose date and time equal the current first bar. Example: the list starts with bar C and
     * the reply holds A, B, C; C is skipped, then B and A go in front, so idx is 2. Inserting
     * stops once the list holds 800 bars, and the chart's start index moves by the number inserted
     * so the view stays on the same bars.
     */
    private void prependKLines(ArrayList<PbKLineRecord> klineRecords, ArrayList<PbKLineRecord> dstKLines) {
        if (klineRecords == null || klineRecords.size() <= 0 || dstKLines == null) {
            return;
        }
        int kLineNum = dstKLines.size();
        if (kLineNum >= 800) {
            return;
        }
        int klineTotal = klineRecords.size();
        int idx = 0;
        for (int i = klineTotal - 1; i >= 0; i--) {
            if (kLineNum < 800) {
                if (kLineNum > 0) {
                    PbKLineRecord tempKLine = dstKLines.get(0);
                    if (klineRecords.get(i).date == tempKLine.date && klineRecords.get(i).time == tempKLine.time) {
                        continue;
                    }
                }
                dstKLines.add(0, klineRecords.get(i));
                idx++;
                kLineNum = dstKLines.size();
            } else {
                break;
            }
        }

        chartView.setStartIndexAdd(idx);
    }

    /**
     * Copies into the fragment's own record, creating it on first use; a null argument leaves the
     * current record as it is. createView and initKlineView read fields of this record, so it must
     * be called before the view is created.
     */
    public void setStockRecord(PbStockRecord record) {
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }

        if (record != null) {
            stockRecord.copyData(record);
        }
    }

    /**
     * Runs when the page becomes visible, from onResume and onHiddenChanged: it redraws the
     * self-stock button, reissues the queries for the current view, refreshes the header and trade
     * buttons and subscribes to pushes.
     */
    @Override
    public void onPageReady() {
        // In direct-delete mode a listed contract shows the delete background; with a popup menu
        // it shows the pressed background instead.
        if (bottomMenuSize == 1 && bottomMenuTexts[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    inSelfStock = true;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    inSelfStock = false;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                inSelfStock = false;
                selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    inSelfStock = true;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
                } else {
                    inSelfStock = false;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                inSelfStock = false;
                selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
        }

        // History type codes per queryHistoryKLine: 0 day, 1 one-minute, 2 five-minute, 3 hourly,
        // 5 week, 6 month. The 3-minute view loads 1-minute bars, 15 and 30 minutes load 5-minute
        // bars, and 2 and 4 hours load hourly bars, which mergeMinuteKLines then groups.
        switch (viewType) {
            case 2:
                requestTrendData();
                requestTickData();
                break;
            case 3: //日K线
                queryHistoryKLine(0);
                break;
            case 4: //周K线
                queryHistoryKLine(5);
                break;
            case 5: //月K线
                queryHistoryKLine(6);
                break;
            case 6: //1分钟
            case 7: //3分钟
                queryHistoryKLine(1);
                break;
            case 8: //5分钟
            case 9: //15分钟
            case 10: //30分钟
                queryHistoryKLine(2);
                break;
            case 11: //60分钟
            case 12: //2小时
            case 13: //4小时
                queryHistoryKLine(3);
                break;
            case 20:
                requestTrendData();
                requestTickData();
                break;
            default:
                break;
        }

        refreshQuoteViews();
        updateTradeButtons();
        subscribeQuote();
        updateDealMode(stockRecord.MarketID, stockRecord.GroupFlag);

        if (dealListView == null) {
            dealListView = new DealListView(hostActivity, true, true, true);
        }
        // The spot market mode shows the deal list in panel mode with the submitted state set;
        // other modes turn panel mode off.
        if (dealMode == modeFilter) {
            dealListView.setPanelMode(true);
            dealListView.setSubmittedState(true);
        } else {
            dealListView.setPanelMode(false);
        }

        // When the second sell price is 0 the right panel is paused, cleared and the trend-only
        // layout used; otherwise the panel is laid out, cleared, resumed and given the current
        // record.
        if (stockRecord.HQRecord.sellPrice[1] == 0) {
            klineView.pauseRightPanel();
            klineView.clearRightPanel();
            klineView.layoutTrendOnly();
        } else {
            klineView.layoutWithRightPanel();
            klineView.clearRightPanel();
            klineView.resumeRightPanel();
            klineView.setStockRecord(stockRecord);
        }
    }

    @Override
    public View createView() {
        // The uiId and handler set here tie incoming messages to this page; onDismiss later sets a
        // different uiId.
        rootView = View.inflate(hostActivity, R.layout.pb_hq_detail_fragment_xianhuo, null);
        uiId = 801402;
        handler = messageHandler;

        // The deal mode is set before initViews so the deal list created in initNewsViews and the
        // header labels get the right mode.
        updateDealMode(stockRecord.MarketID, stockRecord.GroupFlag);
        initData();
        initViews();

        refreshQuoteViews();

        return rootView;
    }

    /**
     * Colors are recomputed from the record before updateQuoteViews reads them; with no record
     * neither step runs.
     */
    protected void refreshQuoteViews() {
        if (stockRecord != null) {
            quoteColorHelper.updateColors(stockRecord, 5);
            updateQuoteViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the page setup only when isHidden() is false. The intent flags are applied after
        // onPageReady, so a hide flag is applied after updateTradeButtons has made the bottom bar
        // visible.
        if (!isHidden()) {
            // The intent flags are applied after onPageReady, which is what lets a hide flag
            // override the visible bottom bar.
            updateDealMode(stockRecord.MarketID, stockRecord.GroupFlag);
            onPageReady();
            applyIntentFlags();
        }
    }

    /**
     * Builds a subscription for just this contract: an object with the market id and contract id,
     * placed in an array under key "1". The returned id goes to requestIds[1].
     */
    private void subscribeQuote() {
        if (stockRecord != null) {
            String contractIDs;
            PbJSONArray whiteList = new PbJSONArray();
            PbJSONObject joContractIdList = new PbJSONObject();
            String marketId = PbSTD.IntToString(stockRecord.MarketID);
            joContractIdList.put("2", marketId, false);
            joContractIdList.put("3", stockRecord.ContractID, false);
            whiteList.add(joContractIdList.getString());
            PbJSONObject joWhiteList = new PbJSONObject();
            joWhiteList.put("1", whiteList.getString(), true);
            contractIDs = joWhiteList.toJSONString();

            if (hqModule.mModuleObj != null) {
                requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqModuleId, hqFunctionId, 0, contractIDs);
            }
        }
    }

    /**
     * The lists come from the PbGlobalData singleton and are cleared here, so data left from
     * another contract is not shown. viewType is reset to the intraday trend.
     */
    private void initData() {
        hqModuleId = 801402;
        hqFunctionId = 801402;
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);
        globalData = PbGlobalData.getInstance();
        requestIds = new int[6];
        trendRecords = globalData.getTrendDataArray();
        fiveDayTrends = globalData.getTrendDataArrayFive();
        dayKLines = globalData.getKLineDataArray();
        weekKLines = globalData.getKLineWeekArray();
        monthKLines = globalData.getKLineMonthArray();
        minKLines = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        aggregatedKLines = new ArrayList<PbKLineRecord>();

        inSelfStock = false;

        viewType = 2; //默认查看分时图
        adjustedTrendRecords = new ArrayList<PbTrendRecord>();

        dealRecords.clear();
        fiveDayTrends.clear();
        trendRecords.clear();
        dayKLines.clear();
        weekKLines.clear();
        monthKLines.clear();
        minKLines.clear();

        quoteColorHelper = new ActivityHelper(hostActivity);
        dealListData = new ArrayList<PbCJListData>();
        allNewsItems = new ArrayList<NewsItem>();
        displayedNews = new ArrayList<NewsItem>();
        gestureDetector = new GestureDetector(hostActivity, new ChartGestureListener());
    }


    /**
     * Top views are found first; the chart area's layout listener reads bottomBar and newsLayout
     * only when it fires during a later layout pass, by which time the last two steps have set
     * them.
     */
    private void initViews() {
        findTopViews(); // 顶部行情view
        initTabViews(); // 走势图、K线切换的view
        initBottomButtons();
        initNewsViews();
    }

    /**
     * Only the order book and deal tabs are visible; news and data start hidden. The right flipper
     * starts with the deal list, matching rightTab's initial value.
     */
    public void initNewsViews() {
        newsLayout = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsLayout.setVisibility(View.VISIBLE);
        newsTabGroup = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);
        newsTabGroup.setOnCheckedChangeListener(this);
        pankouRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_pankou);
        mingxiRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_mingxi);
        newsRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
        dataRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);

        pankouRadio.setVisibility(View.VISIBLE);
        mingxiRadio.setVisibility(View.VISIBLE);
        newsRadio.setVisibility(View.GONE);
        dataRadio.setVisibility(View.GONE);

        rightFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        rightFlipper.setLongClickable(true);

        if (dealListView == null) {
            dealListView = new DealListView(hostActivity, true, true, true);
        }
        if (dealMode == modeFilter) {
            dealListView.setPanelMode(true);
            dealListView.setSubmittedState(true);
        } else {
            dealListView.setPanelMode(false);
        }
        rightFlipper.addView(dealListView);

        if (newsView == null) {
            newsView = new NewsListView(hostActivity);
            newsView.setOnClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    Intent intent = new Intent();
                    String news_id = "";
                    int newsType = 0;
                    // The index is checked against displayedNews, so a click on a row the list no
                    // longer holds opens the detail with an empty id and type 0.
                    if (displayedNews != null && displayedNews.size() > i) {
                        news_id = displayedNews.get(i).newsId;
                        newsType = displayedNews.get(i).type;
                    }
                    intent.putExtra("news_id", news_id);
                    intent.putExtra("typeid", newsType);
                    String newsCode = stockRecord.ContractID;
                    short newsMarket = stockRecord.MarketID;
                    intent.putExtra("news_code", newsCode);
                    intent.putExtra("news_market", newsMarket);
                    intent.setClass(hostActivity, PbNewsDetailActivity.class);
                    FuturesDetailFragment.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows all four bottom buttons and sets the self-stock button's state; updateTradeButtons
     * later hides the trade buttons when trading is not supported.
     */
    private void initBottomButtons() {
        bottomBar = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        selfStockButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);

        bottomBar.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.VISIBLE);
        selfStockButton.setVisibility(View.VISIBLE);
        tradeButton.setVisibility(View.VISIBLE);

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        selfStockButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);

        bottomMenuSize = bottomMenuIds.length;
        // 标识有一个菜单项并且内容为"删自选"，则直接显示删自选,否则显示菜单
        if (bottomMenuSize == 1 && bottomMenuTexts[0].equals("删自选")) {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    inSelfStock = true;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    inSelfStock = false;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                inSelfStock = false;
                selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }

        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    inSelfStock = true;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
                } else {
                    inSelfStock = false;
                    selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                inSelfStock = false;
                selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }

            // The popup menu items are built only when direct-delete mode does not apply; each
            // item takes its title, id and icon from the same index of the three arrays.
            bottomMenuItems = new ArrayList<BottomMenuItem>(bottomMenuTexts.length);
            for (int i = 0; i < bottomMenuTexts.length && i < bottomMenuIds.length; i++) {
                BottomMenuItem item = new BottomMenuItem();
                item.title = bottomMenuTexts[i];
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

    private void applyIntentFlags() {
        Intent intent = hostActivity.getIntent();

        //上级界面传递下来的字段
        String hideFlag = intent.getStringExtra("hideflag");
        String langFlag = intent.getStringExtra("langflag");
        // A missing or empty extra counts as 0; PbSTD.StringToInt converts the rest.
        int nHideFlag = (hideFlag == null || hideFlag.isEmpty()) ? 0 : PbSTD.StringToInt(hideFlag);
        int nLangFlag = (langFlag == null || langFlag.isEmpty()) ? 0 : PbSTD.StringToInt(langFlag);
        //HideFlag=1 时，则隐藏底部的按钮栏
        if (nHideFlag == 1) {
            bottomBar.setVisibility(View.GONE);
        }

        if (nLangFlag == 1) {
            showFullDetail = false;
        }
    }

    /**
     * Picks the trade type by testing option, stock, spot, gold and futures in that order, and the
     * first match wins; a contract matching none passes an empty id to isTradeSupport.
     */
    public void updateTradeButtons() {
        if (stockRecord != null) {
            String tradeId = "";
            if (MarketTypeUtil.isOption(stockRecord.MarketID)) {
                tradeId = "6";
            } else if (MarketTypeUtil.isStock(stockRecord.MarketID, stockRecord.GroupFlag)) {
                tradeId = "0";
            } else if (MarketTypeUtil.isSpotTrade(stockRecord.MarketID, stockRecord.GroupFlag)) {
                tradeId = "10";
            } else if (MarketTypeUtil.isGold(stockRecord.MarketID, stockRecord.GroupFlag)) {
                tradeId = "7";
            } else if (MarketTypeUtil.isFutures(stockRecord.MarketID, stockRecord.GroupFlag)) {
                tradeId = "8";
            }

            boolean isSupport = PbGlobalData.getInstance().isTradeSupport(tradeId);
            tradeSupported = isSupport;
            bottomBar.setVisibility(View.VISIBLE);
            selfStockButton.setVisibility(View.VISIBLE);
            // Supported contracts get the buttons for the current deal mode; otherwise the three
            // trade buttons are hidden and only the self-stock button stays.
            if (isSupport) {
                updateBottomButtons(dealMode);
            } else {
                tradeButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }
    }

    private void findTopViews() {
        middleTvsLayout = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_now_price);
        changeView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
        changePctView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zdf);
        highLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        lowLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
        openLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        sellPriceLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        buyPriceLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        volumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_name);
        holdingLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_name);

        dropdownArrow = (ImageView) rootView.findViewById(R.id.img_qhxh_detail_xiala);
        dropdownArrow.setOnClickListener(this);

        highValue = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        lowValue = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        openValue = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
        sellPriceValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        sellVolumeValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        buyPriceValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        buyVolumeValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buy_liang);
        volumeValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
        holdingValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        holdingDiffValue = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cangcha);

        dropdownLayout = rootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
        innerLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_name);
        outerLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_name);
        totalSellLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_name);
        currentSellLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_name);
        bottomHoldingLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_name);
        bottomDiffLabel = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_name);

        innerValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        outerValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        totalSellValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        currentSellValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        bottomHoldingValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        bottomDiffValue = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);
    }

    /**
     * Every value comes from QuoteFormatter by field number, and every label color from the same
     * helper with field 5.
     */
    private void updateQuoteViews() {
        middleTvsLayout.setBackgroundColor(quoteColorHelper.getBackgroundColor(stockRecord, 5));
        dropdownLayout.setBackgroundColor(quoteColorHelper.getDropdownColor(stockRecord, 5));

        nowPriceView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
        changeView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 32));
        changePctView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 24));

        highValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 3));
        lowValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 4));
        openValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 2));

        sellPriceValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 73));
        sellVolumeValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 61));
        buyPriceValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 72));
        buyVolumeValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 60));
        volumeValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
        holdingValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
        holdingDiffValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));

        // The holding value written just above is overwritten here: the spot market mode keeps
        // field 305 with one label, and the other mode shows field 6 with another.
        if (dealMode == modeFilter) {
            holdingLabel.setText(getActivity().getResources().getString(R.string.IDS_XH_DINGHUO));
            holdingValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
        } else {
            holdingLabel.setText(getActivity().getResources().getString(R.string.IDS_XH_CHENGJIAO));
            holdingValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
        }
        if (tradeSupported) {
            updateBottomButtons(dealMode);
        }

        highLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        lowLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        openLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        sellPriceLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        buyPriceLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        volumeLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        holdingLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));

        innerValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 62));
        outerValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 75));
        totalSellValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
        currentSellValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 8));
        bottomHoldingValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
        bottomDiffValue.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));

        innerLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        outerLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        totalSellLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        currentSellLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        bottomHoldingLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
        bottomDiffLabel.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
    }


    /**
     * Wires the chart-type radio group, the minute button and the touch listener on the chart
     * frame, then builds the trend chart.
     */
    private void initTabViews() {
        contentView = rootView.findViewById(R.id.rl_qh_detail);
        scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
        newsLayout = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsLayout.setVisibility(View.VISIBLE);
        middleTvsLayout = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        hintLayout = (LinearLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
        fenshiLayout = (LinearLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
        trendKLineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        trendKLineGroup.setOnCheckedChangeListener(this);

        fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
        fiveDayRadio = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
        dayKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
        weekKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        monthKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
        minuteKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        minuteKLineRadio.setOnClickListener(this);

        trendKLineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        trendKLineFrame.setOnTouchListener(this);
        trendKLineFrame.setClickable(true);
        trendKLineFrame.setFocusable(true);
        initKlineView();
    }

    /**
     * 初始化走势图。
     */
    private void initKlineView() {
        trendKLineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);

        /* 添加布局变化监听器，以便动态调整K线布局 */
        setLayoutListener();
        /*添加滑动监听*/
        setScrollListener();

        // The trend layout is created once here and reused for both trend views; the legend is
        // hidden.
        klineView = new TrendDetailLayout(hostActivity, true, false, false, true);
        klineView.legendLayout.setVisibility(View.GONE);
        if (stockRecord.HQRecord.sellPrice[1] == 0) {
            klineView.pauseRightPanel();
            klineView.clearRightPanel();
            klineView.layoutTrendOnly();
        } else {
            klineView.layoutWithRightPanel();
            klineView.clearRightPanel();
            klineView.setStockRecord(stockRecord);
        }

        if (klineView.switchButton != null) {
            klineView.switchButton.setOnClickListener(this);
        }
        klineView.setStockRecords(stockRecord, null);
        trendKLineFlipper.addView(klineView);
    }

    /**
     * Adds the new view, shows it and removes the old one at index 0, so the flipper holds one
     * child. Nothing happens when the type is unchanged.
     */
    private void switchView(int type, View view) {
        if (type != viewType) {
            trendKLineFlipper.addView(view);
            viewType = type;
            trendKLineFlipper.showNext();
            trendKLineFlipper.removeViewAt(0);
        }
    }

    /**
     * scrollView的滑动监听
     */
    private void setScrollListener() {
        scrollView.setOnScrollchangedListener(new PbScrollView.ScrollChangedListener() {
            @Override
            public void onScrollViewChanged(int x, int y, int oldx, int oldy) {
                // At the top the legend hint is shown again; scrolling further down hides it, and
                // scrolling back up without reaching the top leaves it as is.
                if (y <= 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                } else if (y - oldy > 0) {
                    //向上滑动，隐藏图例
                    hintLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * K线分析图布局监听，
     * 动态调整K线的高度
     */
    private void setLayoutListener() {
        lastContentHeight = contentView.getHeight();
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int currentHeight = contentView.getHeight();
                if (currentHeight != lastContentHeight) {
                    lastContentHeight = currentHeight;
                    ViewGroup.LayoutParams params = trendKLineFlipper.getLayoutParams();
                    int newsHeight = newsLayout.getHeight();
                    int fenshiHeight = fenshiLayout.getHeight();
                    int jiaoyiHeight = middleTvsLayout.getHeight();
                    int btnHeight = bottomBar.getHeight();
                    int legendHeight = hintLayout.getHeight();

                    // The chart takes the height left after the other sections. Example: content
                    // 1800 px minus news 600, tab bar 100, quote area 300, buttons 150 and hint 50
                    // gives 600 px.
                    params.height = lastContentHeight - newsHeight - fenshiHeight - jiaoyiHeight - btnHeight - legendHeight;

                    trendKLineFlipper.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Each case makes sure the needed chart exists, optionally swaps it into the flipper, sets the
     * period and viewType, then sends the queries for that view. showInFlipper is false when the
     * flipper already holds the right chart, as when moving between the two trend views or between
     * two K-line views.
     */
    private void showViewType(int type, boolean showInFlipper) {
        switch (type) {
            case 2:
                if (klineView == null) {
                    if (stockRecord.HQRecord.sellPrice[1] == 0) {
                        klineView = new TrendDetailLayout(hostActivity, false, false, false, true);
                    } else {
                        klineView = new TrendDetailLayout(hostActivity, true, false, false, true);
                        klineView.clearRightPanel();
                        klineView.setStockRecord(stockRecord);
                    }

                    if (klineView.switchButton != null) {
                        klineView.switchButton.setOnClickListener(this);
                    }
                }
                klineView.setDisplayMode(false, false);
                klineView.legendLayout.setVisibility(View.GONE);
                klineView.setStockRecords(stockRecord, null);
                // Both trend views share klineView, so moving between them only changes the
                // display mode.
                if (showInFlipper) {
                    switchView(type, klineView);
                }

                viewType = 2;
                requestTrendData();
                requestTickData();
                break;
            case 3:
                if (chartView == null) {
                    // 日K线
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                // The cached bars are cleared before the new query. resetKLineCache checks
                // viewType, which has not yet changed here, so when leaving the intraday view
                // nothing is cleared.
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                // The period code set here is what getChartPeriod returns to the update methods: 1
                // day, 2 week, 3 month, 7 one-minute, 8 three-minute, 4 five-minute, 6
                // fifteen-minute, 9 thirty-minute, 5 hourly, 11 two-hour, 10 four-hour.
                chartView.setPeriod(1);
                viewType = 3;
                queryHistoryKLine(0);
                break;
            case 4:
                if (chartView == null) {
                    // 周k线
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(2);
                viewType = 4;
                queryHistoryKLine(5);
                break;
            case 5:
                if (chartView == null) {
                    // 月k线
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(3);
                viewType = 5;
                queryHistoryKLine(6);
                break;
            case 6:
                if (chartView == null) {
                    // 1分钟
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(7);
                viewType = 6;
                queryHistoryKLine(1);
                break;
            case 7:
                if (chartView == null) {
                    // 3分钟
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(8);
                viewType = 7;
                queryHistoryKLine(1);
                break;
            case 8:
                if (chartView == null) {
                    // 5分钟
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                resetKLineCache();
                chartView.setPeriod(4);
                viewType = 8;
                queryHistoryKLine(2);
                break;
            case 9:
                if (chartView == null) {
                    // 15分钟
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(6);
                viewType = 9;
                queryHistoryKLine(2);
                break;
            case 10:
                if (chartView == null) {
                    // 30分钟
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(9);
                viewType = 10;
                queryHistoryKLine(2);
                break;
            case 11:
                if (chartView == null) {
                    // 60分钟
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(5);
                viewType = 11;
                queryHistoryKLine(3);
                break;
            case 12:
                if (chartView == null) {
                    // 2小时
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(11);
                viewType = 12;
                queryHistoryKLine(3);
                break;
            case 13:
                if (chartView == null) {
                    // 4小时
                    chartView = new KLineChartView(hostActivity, true, true);
                    if (chartView.switchButton != null) {
                        chartView.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                chartView.setStockRecord(stockRecord);
                if (showInFlipper) {
                    switchView(type, chartView);
                }
                chartView.setPeriod(10);
                viewType = 13;
                queryHistoryKLine(3);
                break;
            case 20:
                if (klineView == null) {
                    if (stockRecord.HQRecord.sellPrice[1] == 0) {
                        klineView = new TrendDetailLayout(hostActivity, false, false, false, true);
                    } else {
                        klineView = new TrendDetailLayout(hostActivity, true, false, false, true);
                        klineView.clearRightPanel();
                        klineView.setStockRecord(stockRecord);
                    }

                    if (klineView.switchButton != null) {
                        klineView.switchButton.setOnClickListener(this);
                    }
                }
                klineView.setDisplayMode(true, false);
                klineView.legendLayout.setVisibility(View.GONE);
                klineView.setStockRecords(stockRecord, null);
                if (showInFlipper) {
                    switchView(type, klineView);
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
     * 查询kline数据
     *
     * @param klineType 查询的K线类型
     *                  0 日线
     *                  1 1分钟
     *                  2 5分钟
     *                  3 小时
     *                  5 周线
     *                  6 月线
     */
    private void queryHistoryKLine(int klineType) {
        // Clearing the flags means a minute chart waits for both the new history and new
        // synthesized bars before pushes extend it again.
        loadedFlags = 0;

        PbJSONObject jobjGD = new PbJSONObject();
        jobjGD.put("5", "0", false);
        jobjGD.put("6", "0", false);
        jobjGD.put("7", "0", false);
        jobjGD.put("8", "0", false);
        // The request carries the fixed value 200 under key "9", as requestHistoryForScroll does.
        jobjGD.put("9", PbSTD.IntToString(200), false);
        jobjGD.put("10", "0", false);
        String strData = jobjGD.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqModuleId, hqFunctionId, stockRecord.MarketID, stockRecord.ContractID, klineType, strData);
        }
    }

    /**
     * 请求逐笔数据
     */
    private void requestTickData() {
        // Requests tickCount records; the reply is matched through requestIds[3].
        if (stockRecord != null) {
            PbJSONObject joData = new PbJSONObject();
            joData.put("4", "-1", false);
            joData.put("5", PbSTD.IntToString(tickCount), false);
            joData.put("6", "1", false);
            String strData = joData.getString();

            if (hqModule.mModuleObj != null) {
                requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(hqModuleId, hqFunctionId, stockRecord.MarketID, stockRecord.ContractID, strData);
            }
        }
    }

    /**
     * 请求今日走势数据
     */
    private void requestTrendData() {
        PbJSONObject jobjGD = new PbJSONObject();
        jobjGD.put("4", "0", false);
        jobjGD.put("5", "0", false);
        String strData = jobjGD.toJSONString();

        try {
            if (hqModule.mModuleObj != null) {
                requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqModuleId, hqFunctionId, stockRecord.MarketID, stockRecord.ContractID, strData);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // 查询五日分时
    private void queryFiveDayTrend(int index) {
        boolean bHaveData = false;
        PbJSONObject jsonData = new PbJSONObject();
        int nTrendDataSize = this.fiveDayTrends.size();
        if (nTrendDataSize > 0) {
            ArrayList<PbTrendRecord> trendRecords = this.fiveDayTrends.get(nTrendDataSize - 1);
            if (trendRecords != null && trendRecords.size() > 0) {
                jsonData.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
                jsonData.put("5", "1", false);
                jsonData.put("8", PbSTD.IntToString(index), false);

                bHaveData = true;
            }
        }

        if (bHaveData) {
            String strData = jsonData.toJSONString();
            if (hqModule.mModuleObj != null) {
                requestIds[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqModuleId, hqFunctionId, stockRecord.MarketID, stockRecord.ContractID, strData);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kLine_switch_btn: //K线图上的切换按钮
            case R.id.trend_switch_btn: //分时图上的切换按钮
                // Opens the landscape detail with the current view type. The chosen type comes
                // back in onActivityResult under request code 1.
                Intent intent = new Intent();
                intent.putExtra("market", stockRecord.MarketID);
                intent.putExtra("code", stockRecord.ContractID);
                intent.putExtra("groupflag", stockRecord.GroupFlag);
                intent.putExtra("viewtype", viewType);
                intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_detail_buttom_add_zixuan: //添加自选
                // With the contract listed, direct-delete mode removes it here, otherwise the
                // popup menu is shown; with the contract not listed, it is added.
                if (inSelfStock) {
                    if (bottomMenuSize == 1 && bottomMenuTexts[0].equals("删自选")) {
                        int nSelfStockCount = PbSelfStockManager.getInstance().getSelfStockNum();
                        int itouch = -1;
                        // Finds the list position with the same contract id and market; itouch
                        // stays -1 when none matches.
                        for (int i = 0; i < nSelfStockCount; i++) {
                            if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID)
                                    && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                                itouch = i;
                                break;
                            }
                        }

                        PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(itouch);
                        if (PbSelfStockManager.getInstance().delSelfStock(hqModuleId, hqFunctionId, "3", codeInfo) >= 0) {
                            inSelfStock = false;
                            selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_btn));
                            Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showBottomMenu(selfStockButton);
                    }
                } else {
                    PbCodeInfo addInfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                    ArrayList<PbCodeInfo> addCodeList = new ArrayList<PbCodeInfo>(1);
                    addCodeList.add(addInfo);
                    int nRet = PbSelfStockManager.getInstance().addSelfStock(hqModuleId, hqFunctionId, "3", addCodeList);
                    // A result of 0 or more means added; -1 and -2 show their own messages, and
                    // other negative results show nothing.
                    if (nRet >= 0) {
                        inSelfStock = true;
                        if (bottomMenuSize == 1 && bottomMenuTexts[0].equals("删自选")) {
                            selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_delete_btn));
                        } else {
                            selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_btn_press));
                        }
                        Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                    } else if (nRet == -1) {
                        Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                    } else if (nRet == -2) {
                        Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btn_detail_buttom_trade: // 交易按钮
                // Each trade button first checks the spot contract list; isSpotStock shows its own
                // dialog when the contract is not on it.
                if (isSpotStock(stockRecord)) {
                    QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802701);
                }
                break;
            case R.id.btn_detail_buttom_sell:
                if (isSpotStock(stockRecord)) {
                    if (MarketTypeUtil.isStockMarket(stockRecord.MarketID)) {
                        QuickTradeManager.getInstance().openOnlineTradePage(false, stockRecord, 802701);
                    } else if (MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        // The dismiss listener makes onDismiss run when the trade dialog closes,
                        // and the subscription is sent again.
                        QuickTradeManager.getInstance().setDismissListener(this);
                        QuickTradeManager.getInstance().openOnlineTrade(false, stockRecord, uiId);
                        subscribeQuote();
                    }
                }
                break;
            case R.id.btn_detail_buttom_buy:
                if (isSpotStock(stockRecord)) {
                    if (MarketTypeUtil.isStockMarket(stockRecord.MarketID)) {
                        QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802701);
                    } else if (MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                        QuickTradeManager.getInstance().setDismissListener(this);
                        QuickTradeManager.getInstance().openOnlineTrade(true, stockRecord, uiId);
                        subscribeQuote();
                    }
                }
                break;
            case R.id.img_qhxh_detail_xiala: // 行情区的下拉箭头
                if (!dropdownHidden) {
                    dropdownLayout.setVisibility(View.GONE);
                    dropdownHidden = true;
                } else {
                    dropdownLayout.setVisibility(View.VISIBLE);
                    dropdownHidden = false;
                }
                break;
            case R.id.rb_one_minute_kline: //分钟K线周期选择
                showMinutePeriodMenu(minuteKLineRadio);
                break;
            default:
                break;
        }
    }

    /**
     * 检查是否是现货
     */
    private boolean isSpotStock(PbStockRecord stockRecord) {
        boolean isSpot = false;
        ArrayList<PbCodeInfo> spotHY = PbGlobalData.getInstance().getSpotHY();
        for (int i = 0; i < spotHY.size(); i++) {
            PbCodeInfo codeInfo = spotHY.get(i);
            if (codeInfo.MarketID == stockRecord.MarketID && codeInfo.ContractID.equalsIgnoreCase(stockRecord.ContractID)) {
                isSpot = true;
                break;
            }
        }

        if (!isSpot) {
            new AlertDialogBuilder(hostActivity).create().setTitle("提示").setMessage("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

        return isSpot;
    }

    /**
     * Places the popup so its bottom edge meets the anchor's top. Example: anchor at screen y 1700
     * and popup height 200 give y 1500.
     */
    private void showBottomMenu(View v) {
        if (bottomMenuPopup == null) {
            bottomMenuPopup = new BottomMenuPopup(hostActivity, bottomMenuItems);
            bottomMenuPopup.setListener(this);
        }
        bottomMenuPopup.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        v.getLocationOnScreen(location);
        int y = location[1] - bottomMenuPopup.getHeight();
        bottomMenuPopup.showAtLocation(v, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * The popup is dismissed before acting; item 100 finds the contract in the self-stock list and
     * deletes it.
     */
    @Override
    public void onMenuItemSelected(int itemId) {
        if (bottomMenuPopup != null && bottomMenuPopup.isShowing()) {
            bottomMenuPopup.dismiss();
        }

        switch (itemId) {
            case 100: {//删自选
                int nSelfStockCount = PbSelfStockManager.getInstance().getSelfStockNum();
                int nSelfStock = -1;
                for (int i = 0; i < nSelfStockCount; i++) {
                    if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID)
                            && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                        nSelfStock = i;
                        break;
                    }
                }

                PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(nSelfStock);
                if (PbSelfStockManager.getInstance().delSelfStock(hqModuleId, hqFunctionId, "3", codeInfo) >= 0) {
                    inSelfStock = false;
                    selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_btn));
                    Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A new popup and adapter are created on each click; the choice arrives in
     * minutePopupListener.
     */
    private void showMinutePeriodMenu(View view) {
        minutePopup = new KlinePopupWindow(hostActivity, view, false);
        minuteAdapter = new MinutePeriodAdapter(hostActivity, minutePeriodLabels);
        minutePopup.setAdapter(minuteAdapter);
        minutePopup.setItemClickListener(minutePopupListener);
    }

    /**
     * This and the following gesture callbacks belong to the fragment's own interface and do
     * nothing; touch handling goes through gestureDetector and ChartGestureListener.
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
     * 右侧tab的切换，以及分时、五日、日K、周K、月K的切换
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_gg_mingxi: //“明细”按钮
                switchRightTab(RIGHT_TAB_MINGXI, true);
                break;
            case R.id.rb_gg_pankou: //“盘口”按钮
                switchRightTab(RIGHT_TAB_PANKOU, true);
                break;
            case R.id.rb_gg_xinwen: //“新闻”按钮
                switchRightTab(RIGHT_TAB_XINWEN, true);
                break;
            case R.id.rb_gg_ziliao: //“资料”按钮
                switchRightTab(RIGHT_TAB_ZILIAO, true);
                break;
            case R.id.rb_fenshi:
                //重置分钟按钮的文字
                minuteKLineRadio.setText("分钟");
                if (viewType != 20) {
                    // 切换分时图
                    showViewType(2, true);
                } else {
                    showViewType(2, false);
                }
                break;
            case R.id.rb_fiveday:
                //重置分钟按钮的文字
                minuteKLineRadio.setText("分钟");
                if (viewType != 2) {
                    // 切换5日分时图
                    showViewType(20, true);
                } else {
                    showViewType(20, false);
                }
                break;
            case R.id.rb_ri_kline:
                //重置分钟按钮的文字
                minuteKLineRadio.setText("分钟");
                if (viewType != 2 && viewType != 20) {
                    showViewType(3, false);
                } else {
                    // 切换日线
                    showViewType(3, true);
                }
                break;
            case R.id.rb_week_kline:
                //重置分钟按钮的文字
                minuteKLineRadio.setText("分钟");
                if (viewType != 2 && viewType != 20) {
                    showViewType(4, false);
                } else {
                    // 切换周k线
                    showViewType(4, true);
                }
                break;
            case R.id.rb_month_kline:
                //重置分钟按钮的文字
                minuteKLineRadio.setText("分钟");
                if (viewType != 2 && viewType != 20) {
                    showViewType(5, false);
                } else {
                    // 切换月k线
                    showViewType(5, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 切换右侧的四个tab。
     */
    private void switchRightTab(int tabIndex, boolean replace) {
        switch (tabIndex) {
            case RIGHT_TAB_MINGXI: //“明细”tab
                if (currentTab != tabIndex) {
                    currentTab = tabIndex;
                    if (dealListView == null) {
                        dealListView = new DealListView(hostActivity, true, true, true);
                    }
                    if (dealMode == modeFilter) {
                        dealListView.setPanelMode(true);
                        dealListView.setSubmittedState(true);
                    } else {
                        dealListView.setPanelMode(false);
                    }

                    if (replace) {
                        switchRightView(tabIndex, dealListView);
                    }

                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!rightFlipper.isShown()) {
                        rightFlipper.setVisibility(View.VISIBLE);
                    }

                    // The deal tab asks for fresh ticks; the reply fills the list in
                    // messageHandler.
                    requestTickData();
                }
                break;
            case RIGHT_TAB_PANKOU: //“盘口”tab
                if (currentTab != tabIndex) {
                    currentTab = tabIndex;
                    if (tickListView == null) {
                        tickListView = new PankouView3(hostActivity, true);
                    }

                    if (replace) {
                        switchRightView(tabIndex, tickListView);
                    }

                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!rightFlipper.isShown()) {
                        rightFlipper.setVisibility(View.VISIBLE);
                    }
                    tickListView.setRecords(stockRecord, null);
                }
                break;
            case RIGHT_TAB_XINWEN: // “新闻”tab
                if (currentTab != tabIndex) {
                    currentTab = tabIndex;
                    if (newsView == null) {
                        newsView = new NewsListView(hostActivity);
                        newsView.setOnClick(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                                Intent intent = new Intent();
                                intent.putExtra("news_id", displayedNews.get(i).newsId);
                                intent.putExtra("typeid", displayedNews.get(i).type);
                                String newsCode = stockRecord.ContractID;
                                short newsMarket = stockRecord.MarketID;
                                intent.putExtra("news_code", newsCode);
                                intent.putExtra("news_market", newsMarket);
                                intent.setClass(hostActivity, PbNewsDetailActivity.class);
                                FuturesDetailFragment.this.startActivity(intent);
                            }
                        });
                    }

                    if (replace) {
                        switchRightView(tabIndex, newsView);
                    }

                    if (f10WebView != null && f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                    if (!rightFlipper.isShown()) {
                        rightFlipper.setVisibility(View.VISIBLE);
                    }

                    // The news is fetched again, and filterNews(0) runs only when the current
                    // filter is not already 0.
                    requestNews();
                    filterNews(0);
                }
                break;
            case RIGHT_TAB_ZILIAO: //“资料”tab
                if (currentTab != tabIndex) {
                    // The data tab reloads the page every time it is picked, unlike the list tabs,
                    // which return early when already current.
                    currentTab = tabIndex;
                }
                rightFlipper.setVisibility(View.GONE);
                if (f10WebView == null) {
                    f10WebView = (WebView) rootView.findViewById(R.id.webView_f10);
                    if (f10WebViewClient == null) {
                        f10WebViewClient = new F10WebViewClient();
                    }
                    f10WebView.setWebViewClient(f10WebViewClient);
                    f10WebView.setVisibility(View.VISIBLE);

                    // 支持js
                    f10WebView.getSettings().setJavaScriptEnabled(true);
                    f10WebView.getSettings().setDomStorageEnabled(true);
                }
                f10WebView.setVisibility(View.VISIBLE);
                if (rightFlipper.isShown()) {
                    rightFlipper.setVisibility(View.GONE);
                }
                String newsCode = stockRecord.ContractID;
                if (!TextUtils.isEmpty(newsCode)) {
                    // The page key is the first four characters of the contract id; an empty id
                    // loads nothing.
                    if (newsCode.length() > 4) {
                        newsCode = newsCode.substring(0, 4);
                    }
                    f10WebView.loadUrl(f10BaseUrl + stockRecord.MarketCode + "/" + newsCode + ".html");
                }
                break;
            default:
                break;
        }
    }


    /**
     * 切换右侧显示的视图
     */
    private void switchRightView(int newSelected, View replace) {
        if (newSelected != rightTab) {
            rightFlipper.addView(replace);
            rightTab = newSelected;
            rightFlipper.showNext();
            rightFlipper.removeViewAt(0);
        }
    }

    /**
     * 用分时数据构建1分钟K线
     */
    private void buildOneMinuteKLines() {
        int klineNum = adjustedTrendRecords.size();
        if (klineNum > 0) {
            int kLineCount = this.dayKLines.size();
            // When the last history bar is on a later date, or at or after the first trend
            // record's time on the same date, today's bars are already present and nothing is
            // added.
            if (kLineCount > 0) {
                PbTrendRecord trendRecord = adjustedTrendRecords.get(0);
                PbKLineRecord tempKLine = this.dayKLines.get(kLineCount - 1);
                if (tempKLine.date > trendRecord.date) {
                    return;
                } else if ((tempKLine.date == trendRecord.date) && (tempKLine.time >= trendRecord.time * 100)) {
                    return;
                }
            }

            klineCount = 0;
            for (int i = 1; i < klineNum; i++) {
                PbTrendRecord trendRecord = adjustedTrendRecords.get(i);
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.open = trendRecord.open;
                tempKLine.date = trendRecord.date;
                tempKLine.time = trendRecord.time * 100;
                tempKLine.high = trendRecord.high;
                tempKLine.low = trendRecord.low;
                tempKLine.close = trendRecord.now;
                tempKLine.ccl = trendRecord.ccl;
                tempKLine.volume = (long) trendRecord.volume;
                tempKLine.amount = (long) trendRecord.amount;

                // Records with a low of 0 are skipped; at 800 bars the oldest is dropped before
                // each add.
                if (tempKLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(tempKLine);
                    klineCount += 1;
                }
            }
        }
    }

    /**
     * 用分时数据构建5分钟K线
     */
    private void buildFiveMinuteKLines() {
        // Same duplicate check as the 1-minute builder, then groups of five trend records become
        // one bar.
        int klineNum = adjustedTrendRecords.size();
        if (klineNum > 0) {
            int kLineNum = this.dayKLines.size();
            if (kLineNum > 0) {
                PbTrendRecord trendRecord = adjustedTrendRecords.get(0);
                PbKLineRecord tempKLine = this.dayKLines.get(kLineNum - 1);
                if (tempKLine.date > trendRecord.date) {
                    return;
                } else if ((tempKLine.date == trendRecord.date) && (tempKLine.time >= trendRecord.time * 100)) {
                    return;
                }
            }

            klineCount = 0;
            // Groups of 5 start after the merged first record, at index 1. Example: 243 records
            // give (242 / 5) = 48 full bars and a partial bar of 2 minutes, stamped with the end
            // time of the 49th period from TradingTimeUtil.
            int groupNum = (klineNum - 1) / 5;
            int remainder = (klineNum - 1) % 5;

            // Within each group the first record seeds the bar. Close and holding come from the
            // last non-zero values, high is the maximum, low is the minimum of non-zero lows, and
            // volume and amount are summed. The bar is stamped with the date and time of the
            // group's fifth record.
            for (int i = 0; i < groupNum; i++) {
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.open = adjustedTrendRecords.get(i * 5 + 1).open;
                tempKLine.date = adjustedTrendRecords.get(i * 5 + 5).date;
                tempKLine.time = adjustedTrendRecords.get(i * 5 + 5).time * 100;
                tempKLine.high = adjustedTrendRecords.get(i * 5 + 1).high;
                tempKLine.close = adjustedTrendRecords.get(i * 5 + 1).now;
                tempKLine.ccl = adjustedTrendRecords.get(i * 5 + 1).ccl;
                tempKLine.volume = (long) adjustedTrendRecords.get(i * 5 + 1).volume;
                tempKLine.amount = (long) adjustedTrendRecords.get(i * 5 + 1).amount;
                tempKLine.low = adjustedTrendRecords.get(i * 5 + 1).low;
                for (int j = 1; j < 5; j++) {
                    if (adjustedTrendRecords.get(i * 5 + 1 + j).now > 0) {
                        tempKLine.close = adjustedTrendRecords.get(i * 5 + 1 + j).now;
                    }
                    if (adjustedTrendRecords.get(i * 5 + 1 + j).ccl > 0.0) {
                        tempKLine.ccl = adjustedTrendRecords.get(i * 5 + 1 + j).ccl;
                    }
                    tempKLine.volume += (long) adjustedTrendRecords.get(i * 5 + 1 + j).volume;
                    tempKLine.amount += (long) adjustedTrendRecords.get(i * 5 + 1 + j).amount;
                    tempKLine.high = Math.max(tempKLine.high, adjustedTrendRecords.get(i * 5 + 1 + j).high);
                    if (adjustedTrendRecords.get(i * 5 + 1 + j).low > 0) {
                        if (0 == tempKLine.low) {
                            tempKLine.low = adjustedTrendRecords.get(i * 5 + 1 + j).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, adjustedTrendRecords.get(i * 5 + 1 + j).low);
                        }
                    }
                }

                if (tempKLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(tempKLine);
                    klineCount += 1;
                }
            }
            // The last records that do not fill a group make one partial bar, built the same way.
            if (remainder > 0) {
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.open = adjustedTrendRecords.get(groupNum * 5 + 1).open;
                tempKLine.date = adjustedTrendRecords.get(klineNum - 1).date;
                if (stockRecord != null) {
                    // A partial bar is stamped with the end of its full period from
                    // TradingTimeUtil, not the time of its last record.
                    tempKLine.time = TradingTimeUtil.getTimeByMinuteIndex((groupNum + 1) * 5, stockRecord) * 100;
                } else {
                    tempKLine.time = adjustedTrendRecords.get(klineNum - 1).time * 100;
                }
                tempKLine.close = adjustedTrendRecords.get(groupNum * 5 + 1).now;
                tempKLine.ccl = adjustedTrendRecords.get(groupNum * 5 + 1).ccl;
                tempKLine.high = adjustedTrendRecords.get(groupNum * 5 + 1).high;
                if (adjustedTrendRecords.get(groupNum * 5 + 1).low > 0) {
                    tempKLine.low = adjustedTrendRecords.get(groupNum * 5 + 1).low;
                }
                tempKLine.volume = (long) adjustedTrendRecords.get(groupNum * 5 + 1).volume;
                tempKLine.amount = (long) adjustedTrendRecords.get(groupNum * 5 + 1).amount;
                for (int j = 1; j < remainder; j++) {
                    if (adjustedTrendRecords.get(groupNum * 5 + 1 + j).now > 0) {
                        tempKLine.close = adjustedTrendRecords.get(groupNum * 5 + 1 + j).now;
                    }
                    if (adjustedTrendRecords.get(groupNum * 5 + 1 + j).ccl > 0.0) {
                        tempKLine.ccl = adjustedTrendRecords.get(groupNum * 5 + 1 + j).ccl;
                    }
                    tempKLine.high = Math.max(tempKLine.high, adjustedTrendRecords.get(groupNum * 5 + 1 + j).high);
                    if (adjustedTrendRecords.get(groupNum * 5 + 1 + j).low > 0) {
                        if (0 == tempKLine.low) {
                            tempKLine.low = adjustedTrendRecords.get(groupNum * 5 + 1 + j).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, adjustedTrendRecords.get(groupNum * 5 + 1 + j).low);
                        }
                    }
                    tempKLine.volume = (long) (tempKLine.volume + adjustedTrendRecords.get(groupNum * 5 + 1 + j).volume);
                    tempKLine.amount = (long) (tempKLine.amount + adjustedTrendRecords.get(groupNum * 5 + 1 + j).amount);
                }

                if (tempKLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(tempKLine);
                    klineCount += 1;
                }
            }
        }
    }

    /**
     * 用分时数据构建小时K线
     */
    private void buildHourKLines() {
        int trendNum = adjustedTrendRecords.size();
        if (trendNum > 0) {
            int kLineNum = this.dayKLines.size();
            if (kLineNum > 0) {
                PbTrendRecord trendRecord = adjustedTrendRecords.get(0);
                PbKLineRecord tempKLine = this.dayKLines.get(kLineNum - 1);
                if (tempKLine.date > trendRecord.date) {
                    return;
                } else if ((tempKLine.date == trendRecord.date) && (tempKLine.time >= trendRecord.time * 100)) {
                    return;
                }
            }
            int groupNum = (trendNum - 1) / 60;
            int remainder = (trendNum - 1) % 60;
            klineCount = 0;
            for (int i = 0; i < groupNum; i++) {
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.open = adjustedTrendRecords.get(i * 60 + 1).open;
                tempKLine.date = adjustedTrendRecords.get(i * 60 + 1 + 59).date;
                tempKLine.time = adjustedTrendRecords.get(i * 60 + 1 + 59).time * 100;
                tempKLine.high = adjustedTrendRecords.get(i * 60 + 1).high;
                tempKLine.close = adjustedTrendRecords.get(i * 60 + 1).now;
                tempKLine.ccl = adjustedTrendRecords.get(i * 60 + 1).ccl;
                tempKLine.volume = (long) adjustedTrendRecords.get(i * 60 + 1).volume;
                tempKLine.amount = (long) adjustedTrendRecords.get(i * 60 + 1).amount;
                tempKLine.low = adjustedTrendRecords.get(i * 60 + 1).low;

                for (int j = 1; j < 60; j++) {
                    if (adjustedTrendRecords.get(i * 60 + 1 + j).now > 0) {
                        tempKLine.close = adjustedTrendRecords.get(i * 60 + 1 + j).now;
                    }
                    if (adjustedTrendRecords.get(i * 60 + 1 + j).ccl > 0.0) {
                        tempKLine.ccl = adjustedTrendRecords.get(i * 60 + 1 + j).ccl;
                    }
                    tempKLine.volume += (long) adjustedTrendRecords.get(i * 60 + 1 + j).volume;
                    tempKLine.amount += (long) adjustedTrendRecords.get(i * 60 + 1 + j).amount;
                    tempKLine.high = Math.max(tempKLine.high, adjustedTrendRecords.get(i * 60 + 1 + j).high);
                    if (adjustedTrendRecords.get(i * 60 + 1 + j).low > 0) {
                        if (0 == tempKLine.low) {
                            tempKLine.low = adjustedTrendRecords.get(i * 60 + 1 + j).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, adjustedTrendRecords.get(i * 60 + 1 + j).low);
                        }
                    }
                }

                if (tempKLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(tempKLine);
                    klineCount++;
                }
            }
            if (remainder > 0) {
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.open = adjustedTrendRecords.get(groupNum * 60 + 1).open;
                tempKLine.date = adjustedTrendRecords.get(trendNum - 1).date;
                if (stockRecord != null) {
                    tempKLine.time = TradingTimeUtil.getTimeByMinuteIndex((groupNum + 1) * 60, stockRecord) * 100;
                } else {
                    tempKLine.time = adjustedTrendRecords.get(trendNum - 1).time * 100;
                }
                tempKLine.close = adjustedTrendRecords.get(groupNum * 60 + 1).now;
                tempKLine.ccl = adjustedTrendRecords.get(groupNum * 60 + 1).ccl;
                tempKLine.high = adjustedTrendRecords.get(groupNum * 60 + 1).high;
                if (adjustedTrendRecords.get(groupNum * 60 + 1).low > 0) {
                    tempKLine.low = adjustedTrendRecords.get(groupNum * 60 + 1).low;
                }
                tempKLine.volume = (long) adjustedTrendRecords.get(groupNum * 60 + 1).volume;
                tempKLine.amount = (long) adjustedTrendRecords.get(groupNum * 60 + 1).amount;

                for (int j = 1; j < remainder; j++) {
                    if (adjustedTrendRecords.get(groupNum * 60 + 1 + j).now > 0) {
                        tempKLine.close = adjustedTrendRecords.get(groupNum * 60 + 1 + j).now;
                    }
                    if (adjustedTrendRecords.get(groupNum * 60 + 1 + j).ccl > 0.0) {
                        tempKLine.ccl = adjustedTrendRecords.get(groupNum * 60 + 1 + j).ccl;
                    }
                    tempKLine.high = Math.max(tempKLine.high, adjustedTrendRecords.get(groupNum * 60 + 1 + j).high);
                    if (adjustedTrendRecords.get(groupNum * 60 + 1 + j).low > 0) {
                        if (0 == tempKLine.low) {
                            tempKLine.low = adjustedTrendRecords.get(groupNum * 60 + 1 + j).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, adjustedTrendRecords.get(groupNum * 60 + 1 + j).low);
                        }
                    }
                    tempKLine.volume = (long) (tempKLine.volume + adjustedTrendRecords.get(groupNum * 60 + 1 + j).volume);
                    tempKLine.amount = (long) (tempKLine.amount + adjustedTrendRecords.get(groupNum * 60 + 1 + j).amount);
                }

                if (tempKLine.low > 0) {
                    if (dayKLines.size() >= 800) {
                        dayKLines.remove(0);
                    }
                    dayKLines.add(tempKLine);
                    klineCount++;
                }
            }
        }
    }

    /**
     * 构建自定义周期的K线，周期有3,15,30,120,240分钟
     */
    private void buildKLinesByPeriod(int period) {
        int trendNum = adjustedTrendRecords.size();

        aggregatedKLines.clear();

        if (trendNum > 0) {
            int groupNum = (trendNum - 1) / period;
            int remainder = (trendNum - 1) % period;
            klineCount = 0;
            for (int i = 0; i < groupNum; i++) {
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.open = adjustedTrendRecords.get(i * period + 1).open;
                tempKLine.date = adjustedTrendRecords.get(i * period + period).date;
                tempKLine.time = adjustedTrendRecords.get(i * period + period).time * 100;
                tempKLine.high = adjustedTrendRecords.get(i * period + 1).high;
                tempKLine.close = adjustedTrendRecords.get(i * period + 1).now;
                tempKLine.ccl = adjustedTrendRecords.get(i * period + 1).ccl;
                tempKLine.volume = (long) adjustedTrendRecords.get(i * period + 1).volume;
                tempKLine.amount = (long) adjustedTrendRecords.get(i * period + 1).amount;
                tempKLine.low = adjustedTrendRecords.get(i * period + 1).low;

                for (int j = 1; j < period; j++) {
                    if (adjustedTrendRecords.get(i * period + 1 + j).now > 0) {
                        tempKLine.close = adjustedTrendRecords.get(i * period + 1 + j).now;
                    }
                    if (adjustedTrendRecords.get(i * period + 1 + j).ccl > 0.0) {
                        tempKLine.ccl = adjustedTrendRecords.get(i * period + 1 + j).ccl;
                    }
                    tempKLine.volume += (long) adjustedTrendRecords.get(i * period + 1 + j).volume;
                    tempKLine.amount += (long) adjustedTrendRecords.get(i * period + 1 + j).amount;
                    tempKLine.high = Math.max(tempKLine.high, adjustedTrendRecords.get(i * period + 1 + j).high);
                    if (adjustedTrendRecords.get(i * period + 1 + j).low > 0) {
                        if (0 == tempKLine.low) {
                            tempKLine.low = adjustedTrendRecords.get(i * period + 1 + j).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, adjustedTrendRecords.get(i * period + 1 + j).low);
                        }
                    }
                }

                // The list keeps at most 800 bars, dropping the oldest first.
                if (tempKLine.low > 0) {
                    if (aggregatedKLines.size() >= 800) {
                        aggregatedKLines.remove(0);
                    }
                    aggregatedKLines.add(tempKLine);
                    klineCount++;
                }
            }

            if (remainder > 0) {
                PbKLineRecord tempKLine = new PbKLineRecord();
                tempKLine.open = adjustedTrendRecords.get(groupNum * period + 1).open;
                tempKLine.date = adjustedTrendRecords.get(trendNum - 1).date;
                if (stockRecord != null) {
                    tempKLine.time = TradingTimeUtil.getTimeByMinuteIndex((groupNum + 1) * period, stockRecord) * 100;
                } else {
                    tempKLine.time = adjustedTrendRecords.get(trendNum - 1).time * 100;
                }
                tempKLine.close = adjustedTrendRecords.get(groupNum * period + 1).now;
                tempKLine.ccl = adjustedTrendRecords.get(groupNum * period + 1).ccl;
                tempKLine.high = adjustedTrendRecords.get(groupNum * period + 1).high;
                if (adjustedTrendRecords.get(groupNum * period + 1).low > 0) {
                    tempKLine.low = adjustedTrendRecords.get(groupNum * period + 1).low;
                }
                tempKLine.volume = (long) adjustedTrendRecords.get(groupNum * period + 1).volume;
                tempKLine.amount = (long) adjustedTrendRecords.get(groupNum * period + 1).amount;

                for (int j = 1; j < remainder; j++) {
                    if (adjustedTrendRecords.get(groupNum * period + 1 + j).now > 0) {
                        tempKLine.close = adjustedTrendRecords.get(groupNum * period + 1 + j).now;
                    }
                    if (adjustedTrendRecords.get(groupNum * period + 1 + j).ccl > 0.0) {
                        tempKLine.ccl = adjustedTrendRecords.get(groupNum * period + 1 + j).ccl;
                    }
                    tempKLine.high = Math.max(tempKLine.high, adjustedTrendRecords.get(groupNum * period + 1 + j).high);
                    if (adjustedTrendRecords.get(groupNum * period + 1 + j).low > 0) {
                        if (0 == tempKLine.low) {
                            tempKLine.low = adjustedTrendRecords.get(groupNum * period + 1 + j).low;
                        } else {
                            tempKLine.low = Math.min(tempKLine.low, adjustedTrendRecords.get(groupNum * period + 1 + j).low);
                        }
                    }
                    tempKLine.volume = (long) (tempKLine.volume + adjustedTrendRecords.get(groupNum * period + 1 + j).volume);
                    tempKLine.amount = (long) (tempKLine.amount + adjustedTrendRecords.get(groupNum * period + 1 + j).amount);
                }

                if (tempKLine.low > 0) {
                    if (aggregatedKLines.size() >= 800) {
                        aggregatedKLines.remove(0);
                    }
                    aggregatedKLines.add(tempKLine);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Groups history bars from dayKLines into bars of the chart period. The number per group
     * depends on the kline type: 8 (3-minute from 1-minute bars) gives 3, 6 (15-minute from
     * 5-minute bars) gives 3, 9 (30-minute from 5-minute bars) gives 6, 11 (2-hour from hourly
     * bars) gives 2, 10 (4-hour from hourly bars) gives 4. A group also closes early when
     * TradingTimeUtil.isSameTradingSection says the next bar does not belong to it.
     */
    private void mergeMinuteKLines(int period) {
        int kLineNum = dayKLines.size();
        minKLines.clear();
        if (kLineNum > 0) {
            // The default group of 6 applies to period code 9; the other known codes set their own
            // size below.
            int minuteNum = 6;
            if (period == 10) {
                minuteNum = 4;
            } else if (period == 8) {
                minuteNum = 3;
            } else if (period == 6) {
                minuteNum = 3;
            } else if (period == 11) {
                minuteNum = 2;
            }

            // A copy of the first history bar is used as the accumulator. Its volume, amount and
            // sell volume are zeroed because the loop starts at i = 0 and adds them back, which
            // would otherwise count them twice.
            PbKLineRecord klineRecord = new PbKLineRecord();
            klineRecord.Copy(dayKLines.get(0));
            klineRecord.volume = 0L;
            klineRecord.amount = 0L;
            klineRecord.volSell = 0.0;
            int num = 0;
            for (int i = 0; i < kLineNum; i++) {
                // The current bar absorbs bar i while both are in the same trading section and
                // fewer than minuteNum bars have been taken; otherwise it is stored and a copy of
                // bar i starts the next group. Example: group size 3 and five bars in one section
                // give one bar of three and one of two.
                if (TradingTimeUtil.isSameTradingSection(klineRecord, dayKLines.get(i), stockRecord) && num < minuteNum) {
                    num++;
                    klineRecord.date = dayKLines.get(i).date;
                    klineRecord.time = dayKLines.get(i).time;
                    klineRecord.close = dayKLines.get(i).close;
                    klineRecord.high = Math.max(klineRecord.high, dayKLines.get(i).high);
                    klineRecord.low = Math.min(klineRecord.low, dayKLines.get(i).low);
                    klineRecord.volume += dayKLines.get(i).volume;
                    klineRecord.volSell += dayKLines.get(i).volSell;
                    klineRecord.amount += dayKLines.get(i).amount;
                    klineRecord.raiseNum = dayKLines.get(i).raiseNum;
                    klineRecord.fallNum = dayKLines.get(i).fallNum;
                } else {
                    minKLines.add(klineRecord);
                    klineRecord = new PbKLineRecord();
                    klineRecord.Copy(dayKLines.get(i));
                    num = 1;
                }

                // The group still open after the last bar is stored here.
                if (i >= kLineNum - 1) {
                    minKLines.add(klineRecord);
                }
            }
        }

        int kLineNum2 = minKLines.size();

        // Today's bars are appended only when the merged history ends before the first trend
        // record; with no trend records at all nothing is appended.
        if (kLineNum2 > 0) {
            if (adjustedTrendRecords != null && adjustedTrendRecords.size() > 0) {
                PbTrendRecord trendRecord = adjustedTrendRecords.get(0);
                PbKLineRecord tempKLine = minKLines.get(kLineNum2 - 1);
                if (tempKLine.date > trendRecord.date) {
                    return;
                } else if ((tempKLine.date == trendRecord.date) && (tempKLine.time >= trendRecord.time * 100)) {
                    return;
                }
            } else {
                return;
            }
        }

        // The combined list keeps at most 800 bars, dropping the oldest first.
        for (int i = 0; i < aggregatedKLines.size(); i++) {
            if (minKLines.size() >= 800) {
                minKLines.remove(0);
            }
            minKLines.add(aggregatedKLines.get(i));
        }
    }

    /**
     * Puts the current quote into the day bars. A quote with both last price and open price at 0
     * is ignored. The same trade date as the last bar overwrites it with the day's totals; an
     * earlier date changes nothing; a later date appends a new bar, dropping the oldest once 800
     * are held.
     */
    public void updateDayKLines(PbStockRecord stockRecord, boolean update, ArrayList<PbKLineRecord> kLineDataArray) {
        if (!update || stockRecord == null || stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }

        int nKLineNum = kLineDataArray.size();
        if (nKLineNum != 0 && stockRecord.HQRecord.nTradeDate <= kLineDataArray.get(nKLineNum - 1).date) {
            if (stockRecord.HQRecord.nTradeDate == kLineDataArray.get(nKLineNum - 1).date) {
                //更新最后一根K线
                PbKLineRecord kLineRecord = kLineDataArray.get(nKLineNum - 1);
                kLineRecord.volume = (long) stockRecord.HQRecord.volume;
                kLineRecord.amount = (long) stockRecord.HQRecord.amount;
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                // High and low are overwritten only by non-zero values, so a quote with no high or
                // low yet keeps the bar's own.
                if (stockRecord.HQRecord.nHighPrice != 0) {
                    kLineRecord.high = stockRecord.HQRecord.nHighPrice;
                }
                if (stockRecord.HQRecord.nLowPrice != 0) {
                    kLineRecord.low = stockRecord.HQRecord.nLowPrice;
                }

                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
            }
        } else {
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineDataArray.remove(0);
            }
            PbKLineRecord kLineRecord = new PbKLineRecord();
            kLineRecord.date = stockRecord.HQRecord.nTradeDate;
            kLineRecord.volume = (long) stockRecord.HQRecord.volume;
            kLineRecord.amount = (long) stockRecord.HQRecord.amount;
            kLineRecord.high = stockRecord.HQRecord.nHighPrice;
            kLineRecord.low = stockRecord.HQRecord.nLowPrice;
            kLineRecord.open = stockRecord.HQRecord.nOpenPrice;
            kLineRecord.close = stockRecord.HQRecord.nLastPrice;
            kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

            kLineDataArray.add(kLineRecord);
        }
    }

    /**
     * Puts the current quote into the week bars. The existing comment covers the branches; a date
     * earlier than the last bar matches the outer test but not the inner one, so nothing changes.
     */
    public void updateWeekKLines(PbStockRecord stockRecord, boolean update, ArrayList<PbKLineRecord> kLineDataArray) {
        if (!update || stockRecord == null || stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }

        int nKLineNum = kLineDataArray.size();
        // The last bar spans several days, so volume and amount grow by each push's trade. A
        // later date in the same week updates the bar and moves its date forward. A later date
        // in a new week starts a new bar.
        if (nKLineNum != 0 && (stockRecord.HQRecord.nTradeDate <= kLineDataArray.get(nKLineNum - 1).date ||
                TradingTimeUtil.isSameWeek(stockRecord.HQRecord.nTradeDate, kLineDataArray.get(nKLineNum - 1).date))) {
            if (stockRecord.HQRecord.nTradeDate >= kLineDataArray.get(nKLineNum - 1).date &&
                    TradingTimeUtil.isSameWeek(stockRecord.HQRecord.nTradeDate, kLineDataArray.get(nKLineNum - 1).date)) {
                //更新最后一根K线
                PbKLineRecord kLineRecord = kLineDataArray.get(nKLineNum - 1);
                kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                // Amount grows by average trade price times the new trade volume; for example 10
                // lots at 3500 add 35000.
                kLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                if (kLineRecord.high < stockRecord.HQRecord.nHighPrice) {
                    kLineRecord.high = stockRecord.HQRecord.nHighPrice;
                }
                if (kLineRecord.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
                    kLineRecord.low = stockRecord.HQRecord.nLowPrice;
                }
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
                kLineRecord.date = stockRecord.HQRecord.nTradeDate;
            }
        } else {
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineDataArray.remove(0);
            }
            PbKLineRecord kLineRecord = new PbKLineRecord();
            kLineRecord.date = stockRecord.HQRecord.nTradeDate;
            kLineRecord.volume = (long) stockRecord.HQRecord.volume;
            kLineRecord.amount = (long) stockRecord.HQRecord.amount;
            kLineRecord.high = stockRecord.HQRecord.nHighPrice;
            kLineRecord.low = stockRecord.HQRecord.nLowPrice;
            kLineRecord.open = stockRecord.HQRecord.nOpenPrice;
            kLineRecord.close = stockRecord.HQRecord.nLastPrice;
            kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

            kLineDataArray.add(kLineRecord);
        }
    }

    /**
     * Month version of updateWeekKLines: TradingTimeUtil.isSameMonth decides between extending the
     * last bar and starting a new one, and an earlier date changes nothing.
     */
    public void updateMonthKLines(PbStockRecord stockRecord, boolean update, ArrayList<PbKLineRecord> kLineDataArray) {
        if (!update || stockRecord == null || stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }

        int nKLineNum = kLineDataArray.size();
        if (nKLineNum != 0 && (stockRecord.HQRecord.nTradeDate <= kLineDataArray.get(nKLineNum - 1).date ||
                TradingTimeUtil.isSameMonth(stockRecord.HQRecord.nTradeDate, kLineDataArray.get(nKLineNum - 1).date))) {
            if (stockRecord.HQRecord.nTradeDate >= kLineDataArray.get(nKLineNum - 1).date &&
                    TradingTimeUtil.isSameMonth(stockRecord.HQRecord.nTradeDate, kLineDataArray.get(nKLineNum - 1).date)) {
                //更新最后一根K线
                PbKLineRecord kLineRecord = kLineDataArray.get(nKLineNum - 1);
                kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                kLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                if (kLineRecord.high < stockRecord.HQRecord.nHighPrice) {
                    kLineRecord.high = stockRecord.HQRecord.nHighPrice;
                }
                if (kLineRecord.low > stockRecord.HQRecord.nLowPrice && stockRecord.HQRecord.nLowPrice > 0) {
                    kLineRecord.low = stockRecord.HQRecord.nLowPrice;
                }
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
                kLineRecord.date = stockRecord.HQRecord.nTradeDate;
            }
        } else {
            if (nKLineNum >= 800) {
                PbLog.e("nKLineNum > MAX_KLINE_NUM");
                kLineDataArray.remove(0);
            }
            PbKLineRecord kLineRecord = new PbKLineRecord();
            kLineRecord.date = stockRecord.HQRecord.nTradeDate;
            kLineRecord.volume = (long) stockRecord.HQRecord.volume;
            kLineRecord.amount = (long) stockRecord.HQRecord.amount;
            kLineRecord.high = stockRecord.HQRecord.nHighPrice;
            kLineRecord.low = stockRecord.HQRecord.nLowPrice;
            kLineRecord.open = stockRecord.HQRecord.nOpenPrice;
            kLineRecord.close = stockRecord.HQRecord.nLastPrice;
            kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

            kLineDataArray.add(kLineRecord);
        }
    }

    /**
     * Extends the custom-period minute bars from a push. bPriceOrVolumeUpdated is cleared as soon
     * as it is read, so the same quote is not counted twice, and quotes outside trading time are
     * skipped.
     */
    public void updateLongPeriodKLines(PbStockRecord stockRecord, boolean update, ArrayList<PbKLineRecord> kLineDataArray) {
        if (!update || stockRecord == null || stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }

        if (stockRecord.HQRecord == null || !stockRecord.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }

        stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

        if (!TradingTimeUtil.isInTradingTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
            return;
        }

        int nMinute = QuoteFormatter.getElapsedTradingMinutes(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);

        int nKLineIndex;
        int addkLineNum;
        int nKLineNum = kLineDataArray.size();
        // The bar index is the elapsed trading minutes rounded up to whole periods, minus one.
        // Example: 16 minutes with a 15-minute period gives 1 + 1 - 1 = 1, the second bar; exactly
        // 15 minutes gives 0.
        if (getChartPeriod() == 8) {
            nKLineIndex = nMinute / 3 + (nMinute % 3 == 0 ? 0 : 1) - 1;
            addkLineNum = 3;
        } else if (getChartPeriod() == 6) {
            nKLineIndex = nMinute / 15 + (nMinute % 15 == 0 ? 0 : 1) - 1;
            addkLineNum = 15;
        } else if (getChartPeriod() == 9) {
            nKLineIndex = nMinute / 30 + (nMinute % 30 == 0 ? 0 : 1) - 1;
            addkLineNum = 30;
        } else if (getChartPeriod() == 10) {
            nKLineIndex = nMinute / 240 + (nMinute % 240 == 0 ? 0 : 1) - 1;
            addkLineNum = 240;
        } else if (getChartPeriod() == 11) {
            nKLineIndex = nMinute / 120 + (nMinute % 120 == 0 ? 0 : 1) - 1;
            addkLineNum = 120;
        } else {
            nKLineIndex = 0;
            addkLineNum = 3;
        }

        // An index equal to the last of today's bars merges into it; a smaller index changes
        // nothing. A larger index falls to the else branch, which adds flat bars at the last bar's
        // open with no volume for each skipped period, then a bar for the current price. Example:
        // klineCount 2 and index 4 add two flat bars and one new bar, leaving klineCount 5.
        if (nKLineIndex <= klineCount - 1 && nKLineNum > 0) {
            //往最后一根K线添加数据
            if (nKLineIndex == klineCount - 1 && nKLineNum > 0) {
                PbKLineRecord kLineRecord = kLineDataArray.get(nKLineNum - 1);
                kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                kLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice
                        * stockRecord.HQRecord.currentCJ);
                if (kLineRecord.high < stockRecord.HQRecord.nLastPrice) {
                    kLineRecord.high = stockRecord.HQRecord.nLastPrice;
                }
                if (kLineRecord.low > stockRecord.HQRecord.nLastPrice) {
                    kLineRecord.low = stockRecord.HQRecord.nLastPrice;
                }
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            }
        } else {
            //补齐当前时间前的K线
            for (int i = klineCount; i <= nKLineIndex; i++) {
                if (i == nKLineIndex) {
                    //当前时间赋值
                    PbKLineRecord kLineRecord = new PbKLineRecord();
                    kLineRecord.date = stockRecord.HQRecord.nUpdateDate;
                    kLineRecord.volume = (long) stockRecord.HQRecord.currentCJ;
                    kLineRecord.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice
                            * stockRecord.HQRecord.currentCJ);

                    kLineRecord.high = stockRecord.HQRecord.nLastPrice;
                    kLineRecord.low = stockRecord.HQRecord.nLastPrice;
                    kLineRecord.open = stockRecord.HQRecord.nLastPrice;
                    kLineRecord.close = stockRecord.HQRecord.nLastPrice;

                    kLineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((nKLineIndex + 1) * addkLineNum, stockRecord) * 100;
                    kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                    if (kLineDataArray.size() >= 800) {
                        kLineDataArray.remove(0);
                    }
                    kLineDataArray.add(kLineRecord);
                    klineCount += 1;
                } else if (kLineDataArray.size() > 0) {
                    PbKLineRecord kLineRecord = new PbKLineRecord();
                    kLineRecord.date = kLineDataArray.get(kLineDataArray.size() - 1).date;
                    kLineRecord.volume = 0L;
                    kLineRecord.amount = 0L;
                    kLineRecord.high = kLineDataArray.get(kLineDataArray.size() - 1).open;
                    kLineRecord.low = kLineDataArray.get(kLineDataArray.size() - 1).open;
                    kLineRecord.open = kLineDataArray.get(kLineDataArray.size() - 1).open;
                    kLineRecord.close = kLineDataArray.get(kLineDataArray.size() - 1).open;

                    kLineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((i + 1) * addkLineNum, stockRecord) * 100;
                    kLineRecord.ccl = kLineDataArray.get(kLineDataArray.size() - 1).ccl;

                    if (kLineDataArray.size() >= 800) {
                        kLineDataArray.remove(0);
                    }
                    kLineDataArray.add(kLineRecord);
                    klineCount += 1;
                }
            }
        }
    }

    /**
     * Same scheme as updateLongPeriodKLines for the 1-minute, 5-minute and hourly charts,
     * extending dayKLines.
     */
    public void updateShortPeriodKLines(PbStockRecord stockRecord, boolean update, ArrayList<PbKLineRecord> kLineDataArray) {
        if (!update || stockRecord == null || stockRecord.HQRecord.nLastPrice == 0 && stockRecord.HQRecord.nOpenPrice == 0) {
            return;
        }

        if (stockRecord.HQRecord == null || !stockRecord.HQRecord.bPriceOrVolumeUpdated) {
            return;
        }

        stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

        if (!TradingTimeUtil.isInTradingTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
            return;
        }

        int nMinute = QuoteFormatter.getElapsedTradingMinutes(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);

        int nKLineIndex;
        int addkLineNum;
        int nKLineNum = kLineDataArray.size();
        // Period code 7 uses the elapsed minutes directly, so minute 7 is index 6. Example for
        // code 4: minute 7 gives 1 + 1 - 1 = 1.
        if (getChartPeriod() == 7) {
            nKLineIndex = nMinute / 1 - 1;
            addkLineNum = 1;
        } else if (getChartPeriod() == 4) {
            nKLineIndex = nMinute / 5 + (nMinute % 5 == 0 ? 0 : 1) - 1;
            addkLineNum = 5;
        } else if (getChartPeriod() == 5) {
            nKLineIndex = nMinute / 60 + (nMinute % 60 == 0 ? 0 : 1) - 1;
            addkLineNum = 60;
        } else {
            nKLineIndex = 0;
            addkLineNum = 1;
        }
        if (nKLineIndex <= klineCount - 1 && nKLineNum > 0) {
            //往最后一根K线添加数据
            if (nKLineIndex == klineCount - 1 && nKLineNum > 0) {
                PbKLineRecord kLineRecord = kLineDataArray.get(nKLineNum - 1);
                kLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                kLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice
                        * stockRecord.HQRecord.currentCJ);
                if (kLineRecord.high < stockRecord.HQRecord.nLastPrice) {
                    kLineRecord.high = stockRecord.HQRecord.nLastPrice;
                }
                if (kLineRecord.low > stockRecord.HQRecord.nLastPrice) {
                    kLineRecord.low = stockRecord.HQRecord.nLastPrice;
                }
                kLineRecord.close = stockRecord.HQRecord.nLastPrice;
                kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            }
        } else {
            //补齐当前时间前的K线
            for (int i = klineCount; i <= nKLineIndex; i++) {
                if (i == nKLineIndex) {
                    //新增的K线赋值
                    PbKLineRecord kLineRecord = new PbKLineRecord();
                    kLineRecord.date = stockRecord.HQRecord.nUpdateDate;
                    kLineRecord.volume = (long) stockRecord.HQRecord.currentCJ;
                    kLineRecord.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice
                            * stockRecord.HQRecord.currentCJ);

                    kLineRecord.high = stockRecord.HQRecord.nLastPrice;
                    kLineRecord.low = stockRecord.HQRecord.nLastPrice;
                    kLineRecord.open = stockRecord.HQRecord.nLastPrice;
                    kLineRecord.close = stockRecord.HQRecord.nLastPrice;

                    kLineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((nKLineIndex + 1) * addkLineNum, stockRecord) * 100;
                    kLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                    if (kLineDataArray.size() >= 800) {
                        kLineDataArray.remove(0);
                    }
                    kLineDataArray.add(kLineRecord);
                    klineCount += 1;
                } else if (kLineDataArray.size() > 0) {
                    PbKLineRecord kLineRecord = new PbKLineRecord();
                    kLineRecord.date = kLineDataArray.get(kLineDataArray.size() - 1).date;
                    kLineRecord.volume = 0L;
                    kLineRecord.amount = 0L;
                    kLineRecord.high = kLineDataArray.get(kLineDataArray.size() - 1).open;
                    kLineRecord.low = kLineDataArray.get(kLineDataArray.size() - 1).open;
                    kLineRecord.open = kLineDataArray.get(kLineDataArray.size() - 1).open;
                    kLineRecord.close = kLineDataArray.get(kLineDataArray.size() - 1).open;

                    kLineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((i + 1) * addkLineNum, stockRecord) * 100;
                    kLineRecord.ccl = kLineDataArray.get(kLineDataArray.size() - 1).ccl;

                    if (kLineDataArray.size() >= 800) {
                        kLineDataArray.remove(0);
                    }
                    kLineDataArray.add(kLineRecord);
                    klineCount += 1;
                }
            }
        }
    }

    /**
     * With no K-line chart the period is 1, the day code, which matches none of the minute cases
     * in the update methods.
     */
    public int getChartPeriod() {
        if (chartView != null) {
            return chartView.getPeriod();
        }

        return 1;
    }

    /**
     * Clears the cached bar lists through globalData and turns off the chart's K-line flag before
     * redrawing; nothing happens while viewType is 2.
     */
    public void resetKLineCache() {
        if (viewType != 2) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            disableChartRefresh();
            if (chartView != null) {
                chartView.refresh();
            }
        }
    }

    public void disableChartRefresh() {
        if (chartView != null) {
            chartView.setKLineFlag(false);
        }
    }

    /**
     * Clears deals and the shown news, then refetches news and reloads the data page for the views
     * that exist.
     */
    public void clearNewsData() {
        if (dealRecords != null) {
            dealRecords.clear();
        }

        if (dealListData != null) {
            dealListData.clear();
        }
        displayedNews.clear();
        if (newsView != null) {
            newsView.setNews(displayedNews);
            requestNews();
            filterNews(0);
        }

        if (f10WebView != null) {
            String stockIDNum = stockRecord.ContractID;
            if (stockIDNum.length() > 4) {
                stockIDNum = stockIDNum.substring(0, 4);
            }
            f10WebView.loadUrl(f10BaseUrl + stockRecord.MarketCode + "/" + stockIDNum + ".html");
        }
    }

    /**
     * Builds a trend record from the pushed quote: a later minute appends a new record, the same
     * minute adds its volume to the last record, and an earlier minute is ignored. A new record is
     * added only while the list holds 1500 or fewer, so it stops growing at 1501.
     */
    public void appendTrendRecord(PbStockRecord stockRecord, boolean update) {
        if (!update) {
            return;
        }

        PbTrendRecord record = new PbTrendRecord();
        // Dividing the update time by 100000 gives the trend time, while deals divide by 1000; the
        // builders multiply the trend time by 100 to compare it with bar times.
        record.time = stockRecord.HQRecord.nUpdateTime / 100000;
        record.volume = stockRecord.HQRecord.currentCJ;
        record.now = stockRecord.HQRecord.nLastPrice;
        record.date = stockRecord.HQRecord.nTradeDate;
        record.ccl = stockRecord.HQRecord.dOpenInterest;
        record.average = stockRecord.HQRecord.nAveragePrice;

        int trendDataNum = trendRecords.size();
        if (trendDataNum == 0 || record.time >= trendRecords.get(trendRecords.size() - 1).time) {
            //追加走势块
            if (trendDataNum == 0 || record.time > trendRecords.get(trendRecords.size() - 1).time) {
                //分钟不一样，增加trend记录
                if (trendDataNum <= 1500) {
                    trendRecords.add(record);
                }
            } else {
                //合并走势块
                PbTrendRecord recordTemp = trendRecords.get(trendRecords.size() - 1);
                recordTemp.volume += record.volume;
                recordTemp.time = record.time;
                recordTemp.now = record.now;
                recordTemp.ccl = record.ccl;
            }
        }
    }


    /**
     * Adds a deal only when the cumulative volume grows, and its volume is the increase. Example:
     * a last total of 5000 and a new total of 5012 give a deal of 12. The first deal needs
     * non-zero volume and takes the current trade size.
     */
    public void appendDealRecord(PbStockRecord stockRecord, boolean update) {
        if (update) {
            PbDealRecord record = new PbDealRecord();
            record.time = stockRecord.HQRecord.nUpdateTime / 1000;
            record.now = stockRecord.HQRecord.nLastPrice;
            record.totalVolume = stockRecord.HQRecord.volume;
            record.ccl = stockRecord.HQRecord.dOpenInterest;
            record.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;
            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0.0) {
                    record.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(record);
                }
            } else {
                if (record.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) {
                    record.volume = record.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(record);
                }
            }
        }
    }

    /**
     * Fetches the latest news for the first four characters of the contract id. A reply with no
     * "Indexes" array or a malformed item throws, and the catch leaves whatever items were added.
     * Message -1 hands the list to the view through messageHandler.
     */
    private void requestNews() {
        displayedNews.clear();
        String newsCode = stockRecord.HQRecord.ContractID;
        if (!TextUtils.isEmpty(newsCode)) {
            if (newsCode.length() > 4) {
                newsCode = newsCode.substring(0, 4);
            }
            String url = String.format(PbInfoConstant.NEWS_ROOT_URL + "/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json", newsCode);
            PbAsyncHttpClient client = new PbAsyncHttpClient();
            client.get(url, new PbAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    if (response != null && !response.isEmpty()) {
                        try {
                            JSONObject result = (JSONObject) net.minidev.json.JSONValue.parse(response);
                            JSONArray indexes = (JSONArray) result.get("Indexes");
                            for (Object indexItem : indexes) {
                                JSONObject item = (JSONObject) indexItem;
                                NewsItem c = new NewsItem();
                                c.setPubTime(String.valueOf(item.get("Pubtime")));
                                c.setTitle(String.valueOf(item.get("Title")));
                                c.setNewsId(String.valueOf(item.get("ID")));
                                displayedNews.add(c);
                            }
                            messageHandler.sendEmptyMessage(-1);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds displayedNews from allNewsItems only when the filter changes: filter 0 keeps type 1
     * items and filter 1 keeps type 2. Since newsFilter starts at 0, a first call with 0 does
     * nothing.
     */
    private void filterNews(int filter) {
        if (newsFilter != filter) {
            newsFilter = filter;
            displayedNews.clear();
            for (int i = 0; i < allNewsItems.size(); i++) {
                switch (newsFilter) {
                    case 0:
                        if (allNewsItems.get(i).type == 1) {
                            displayedNews.add(allNewsItems.get(i));
                        }
                        break;
                    case 1:
                        if (allNewsItems.get(i).type == 2) {
                            displayedNews.add(allNewsItems.get(i));
                        }
                        break;
                    default:
                        break;
                }
            }
            messageHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * Starts one background thread that checks the flags every 5 ms until all three bits are set,
     * then posts message 10 so the hold list is refreshed on the handler's thread.
     */
    private void startLoginPoll() {
        if (loginPolling) {
            return;
        }
        loginPolling = true;
        // 等待三个登录应答都返回后刷新持仓列表
        new Thread() {
            @Override
            public void run() {
                do {
                    try {
                        sleep(5L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (pendingRequestFlags != 7);
                loginPolling = false;
                messageHandler.sendEmptyMessage(10);// 刷新持仓列表
            }
        }.start();
    }

    /**
     * Casting the activity here fails fast with a ClassCastException when the host does not
     * implement StockDataListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            hostListener = (StockDataListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Showing the fragment again runs onPageReady, which requests fresh data for the current view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onPageReady();
        }
    }

    /**
     * Sorts touches into gesture modes. A single finger on the day chart starts mode 3. A second
     * finger on the day chart starts pinch mode 1 and records the starting span. Lifting the
     * second finger ends the pinch, and lifting the last finger clears the mode. The event is then
     * passed to gestureDetector, whose result is returned.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (viewType == 3 || viewType == 14) {
                    touchMode = 3;
                }
                if (touchPoint1 == null) {
                    touchPoint1 = new PointF();
                }
                touchPoint1.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == 2) {
                    // Lifting after a long press keeps the crosshair shown instead of moving it.
                    handleLongPress(event, false);
                }
                touchMode = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    zoomChart(event);
                } else if (touchMode == 2) {
                    scrollChart(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (viewType != 3 && (viewType != 14 || touchMode == 2)) {
                    break;
                }
                touchMode = 1;
                touchPoint1.set(event.getX(0), event.getY(0));
                if (touchPoint2 == null) {
                    touchPoint2 = new PointF();
                }
                touchPoint2.set(event.getX(1), event.getY(1));
                startSpan = spanBetween(touchPoint1, touchPoint2);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == 1) {
                    chartView.onScaleEnd();
                    touchMode = -1;
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Sends the change in finger distance since the pinch began; for example a start of 300 px and
     * a current 360 px give +60. When the chart sits at its first bar, older history is requested
     * once.
     */
    private void zoomChart(MotionEvent event) {
        if (chartView != null) {
            chartView.requestDisallowInterceptTouchEvent(true);
            touchPoint1.set(event.getX(0), event.getY(0));
            touchPoint2.set(event.getX(1), event.getY(1));
            currentSpan = spanBetween(touchPoint1, touchPoint2);
            if (chartView.atStart && historyLoadable) {
                requestHistoryForScroll();
                historyLoadable = false;
            }
            chartView.onScale(currentSpan - startSpan);
        }
    }

    /**
     * Straight-line distance between two points; (0,0) and (300,400) give 500.
     */
    private float spanBetween(PointF point1, PointF point2) {
        return (float) Math.sqrt(Math.pow(point1.x - point2.x, 2.0) + Math.pow(point1.y - point2.y, 2.0));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 弹框消失后重新注册页面ID和Handler
        uiId = 801306;
        handler = messageHandler;
        PbUIManager.getInstance().registerTop(uiId);
        PbUIListener pbUIListener = PbUIManager.getInstance().getUIListener(uiId);
        if (pbUIListener != null) {
            pbUIListener.regHandler(handler);
        }
    }

    /**
     * Supplies the real gesture handling: a long press enters crosshair mode 2, and a mostly
     * horizontal drag in mode 3 on a K-line chart scrolls it and loads older history at the start.
     */
    class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            touchMode = 2;
            handleLongPress(event, true);
            super.onLongPress(event);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // The drag counts as horizontal when its x distance exceeds its y distance; only then
            // does the chart take the event from its parent.
            if (touchMode == 3 && viewType != 2 && Math.abs(distanceX) > Math.abs(distanceY)) {
                chartView.requestDisallowInterceptTouchEvent(true);
                if (chartView.atStart && historyLoadable) {
                    historyLoadable = false;
                    requestHistoryForScroll();
                }
                chartView.onScroll(e2.getY(), distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * 向前加载更多历史K线
     */
    private void requestHistoryForScroll() {
        int hisType = 0;
        PbKLineRecord first = chartView.getFirstKLine();
        if (first == null) {
            return;
        }
        PbJSONObject jobjGD = new PbJSONObject();
        int loadType = chartView.getPeriod();
        jobjGD.put("5", "0", false);
        jobjGD.put("6", "0", false);
        if (loadType != 1 && loadType != 2 && loadType != 3) { //分钟K线
            jobjGD.put("7", PbSTD.IntToString(first.date), false);
            jobjGD.put("8", PbSTD.IntToString(first.time), false);
        } else { //日、周、月K线
            jobjGD.put("7", PbSTD.IntToString(first.date), false);
        }
        jobjGD.put("9", PbSTD.IntToString(200), false);
        jobjGD.put("10", "0", false);
        String strData = jobjGD.toJSONString();
        // The history type follows the same mapping as onPageReady; day and any unlisted view keep
        // type 0.
        switch (viewType) {
            case 4: //周k线
                hisType = 5;
                break;
            case 5: //月k线
                hisType = 6;
                break;
            case 6: //1分钟
            case 7: //3分钟
                hisType = 1;
                break;
            case 8: //5分钟
            case 9: //15分钟
            case 10: //30分钟
                hisType = 2;
                break;
            case 11: //60分钟
            case 12: //2小时
            case 13: //4小时
                hisType = 3;
                break;
            default:
                break;
        }
        try {
            if (hqModule.mModuleObj != null) {
                requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqModuleId, hqFunctionId, stockRecord.MarketID, stockRecord.ContractID, hisType, strData);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            historyLoadable = true;
        }
    }

    /**
     * Does nothing on the trend views; on a K-line chart a long press places the crosshair, and a
     * call from finger-up keeps it shown.
     */
    private void handleLongPress(MotionEvent event, boolean onLongPressed) {
        if (viewType == 2) { //分时
            //不处理
        } else if (viewType == 20) { //五日分时
            //不处理
        } else {
            if (onLongPressed) {
                chartView.onLongPressLine(event);
            } else {
                chartView.setCrossLineShown(true);
            }
        }
    }

    /**
     * Moves the crosshair on K-line charts and stops the parent from taking the drag; trend views
     * are left alone.
     */
    public void scrollChart(MotionEvent event) {
        if (viewType == 2) { //分时
            //不处理
        } else if (viewType == 20) { //五日分时
            //不处理
        } else {
            if (chartView != null) {
                chartView.requestDisallowInterceptTouchEvent(true);
                chartView.onMoveLine(event);
            }
        }
    }

    /**
     * Stock markets use mode 0 and spot markets mode 1; any other market keeps the current mode.
     */
    public void updateDealMode(int marketId, int groupFlag) {
        if (MarketTypeUtil.isStockMarket(marketId)) {
            dealMode = modeGegu;
        } else if (MarketTypeUtil.isSpotMarket(marketId, groupFlag)) {
            dealMode = modeFilter;
        }
    }

    /**
     * Mode 0 shows buy and sell with stock labels and hides the trade button; mode 1 shows all
     * three with the quick trade labels. Other values change nothing.
     */
    private void updateBottomButtons(int nDealMode) {
        switch (nDealMode) {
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
            default:
                break;
        }
    }

    /**
     * The landscape screen returns its view type under "viewtype". A missing value counts as 0,
     * which checkMinutePeriodRadio maps to the intraday trend.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int returnedViewtype = data.getIntExtra("viewtype", 0);
            // The same view type coming back from landscape needs no change. Otherwise checking
            // the matching radio button triggers onCheckedChanged for the day, week, month and
            // intraday buttons. The minute types set the label and are switched directly.
            if (returnedViewtype == viewType) {
                return;
            }

            if (requestCode == 1 && resultCode == 1) {
                checkMinutePeriodRadio(returnedViewtype);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checking the day, week, month or intraday radio switches the chart through onCheckedChanged.
     * The minute radio has no case there, so minute types also set the label and call
     * showViewType, swapping the flipper only when a trend view was showing.
     */
    private void checkMinutePeriodRadio(int returnedViewtype) {
        RadioButton rb;
        switch (returnedViewtype) {
            case 2:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_fenshi);
                rb.setChecked(true);
                break;
            case 3:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_ri_kline);
                rb.setChecked(true);
                break;
            case 4:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_week_kline);
                rb.setChecked(true);
                break;
            case 5:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_month_kline);
                rb.setChecked(true);
                break;
            case 6:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
                rb.setChecked(true);
                minuteKLineRadio.setText(minutePeriodLabels[0]);
                break;
            case 7:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
                rb.setChecked(true);
                minuteKLineRadio.setText(minutePeriodLabels[1]);
                break;
            case 8:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
                rb.setChecked(true);
                minuteKLineRadio.setText(minutePeriodLabels[2]);
                break;
            case 9:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
                rb.setChecked(true);
                minuteKLineRadio.setText(minutePeriodLabels[3]);
                break;
            case 10:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
                rb.setChecked(true);
                minuteKLineRadio.setText(minutePeriodLabels[4]);
                break;
            case 11:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
                rb.setChecked(true);
                minuteKLineRadio.setText(minutePeriodLabels[5]);
                break;
            case 12:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
                rb.setChecked(true);
                minuteKLineRadio.setText(minutePeriodLabels[6]);
                break;
            case 13:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_one_minute_kline);
                rb.setChecked(true);
                minuteKLineRadio.setText(minutePeriodLabels[7]);
                break;
            default:
                rb = (RadioButton) trendKLineGroup.findViewById(R.id.rb_fenshi);
                rb.setChecked(true);
                break;
        }
        if (returnedViewtype >= 6 && returnedViewtype <= 13) {
            showViewType(returnedViewtype, viewType == 2 || viewType == 20);
        }
    }

    /**
     * Loads every link inside the same web view instead of handing it to another app.
     */
    private class F10WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }
    }
}
