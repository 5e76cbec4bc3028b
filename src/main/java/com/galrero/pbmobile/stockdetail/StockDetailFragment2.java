/*
 * Shows one contract's quote page: a price panel, a chart area that switches among intraday trend,
 * five-day trend and day, week, month and minute K-lines, bottom tabs for rank lists, news and an
 * F10 web page, and trading and self-stock buttons. Requests go out through PbHQService, numbered
 * in requestIds; replies and quote pushes arrive as Messages at uiHandler, which matches them to
 * those slots and fills the series lists. Minute K-lines need a history reply and then a trend
 * reply, recorded in requestFlags, before pushes may extend them. createView runs first;
 * onPageReady, called from onResume and onHiddenChanged, sends the current chart's requests and
 * subscribes.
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
import com.galrero.pbmobile.customui.KLineChartView;
import com.galrero.pbmobile.customui.KlinePopupWindow;
import com.galrero.pbmobile.customui.NewsListView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.PbTopRankListView;
import com.galrero.pbmobile.customui.PbTopRankView;
import com.galrero.pbmobile.customui.StockQuoteView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.trade.quick.OrderRetryManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.lists.TradeRecordListView;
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
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.data.format.TradingTimeUtil;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class StockDetailFragment2 extends BaseFragment implements DialogInterface.OnDismissListener,
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener, BottomMenuPopup.BottomMenuListener {
    /**
     * Static, so every instance shares it. onTouch and StockGestureListener drive it: 3 after a
     * finger goes down on any chart but the intraday trend and allows horizontal scrolling, 2
     * after a long press and moves the cross line, 1 during a two-finger zoom, and -1 once the
     * finger lifts or a zoom ends.
     */
    public static int touchMode;
    /**
     * The F10 tab loads this base followed by the market code, a slash, at most the first four
     * characters of the contract code and ".html".
     */
    public static String f10BaseUrl = PbInfoConstant.F10_ROOT_URL + "/MobileF10/Futures/";
    /**
     * Parallel with menuIds and menuIcons, entry by entry. With exactly one entry labelled "删自选",
     * the self-stock button deletes at once when tapped on a contract already in the list; with
     * any other setup it opens bottomMenuPopup instead.
     */
    private static final String[] menuLabels = new String[]{"删自选"};
    private static final int[] menuIds = new int[]{100};
    private static final int[] menuIcons = new int[]{R.drawable.pb_detail_bottom_btn_shanzixuan_selector};
    /**
     * Holds the newest request number for each kind of request. A reply is applied only when its
     * requestNO equals the number in its slot, so once a request of a kind is sent again, replies
     * to the older one no longer match.
     */
    public int[] requestIds;
    public RadioGroup trendKlineGroup;
    /**
     * Every news item from the latest load; filteredNewsList holds the part the news tab shows.
     */
    public List<NewsItem> newsList;
    /**
     * The host activity, cast in onAttach; each quote push that finds a record passes the new
     * record to it.
     */
    private StockDataListener interactionListener;
    private View rootView;
    /**
     * Both ids are set to the same constant in initData and passed with every quote and self-stock
     * call.
     */
    private int hqSessionId;
    private int hqPageId;
    private PbModuleObject hqModule;
    private PbModuleObject selfStockModule;
    private ActivityHelper quoteHelper;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView changePercentView;
    private TextView highLabel;
    private TextView lowLabel;
    private TextView openLabel;
    private TextView sellPriceLabel;
    private TextView buyPriceLabel;
    private TextView positionLabel;
    private TextView goldOpenLabel;
    private TextView prevCloseLabel;
    private TextView volumeLabel;
    private TextView turnoverLabel;
    private TextView amountLabel;
    private TextView highValueView;
    private TextView lowValueView;
    private TextView openValueView;
    private PbAutoScaleTextView sellPriceValueView;
    private PbAutoScaleTextView buyPriceValueView;
    private PbAutoScaleTextView sellVolumeView;
    private PbAutoScaleTextView buyVolumeView;
    private PbAutoScaleTextView positionValueView;
    private PbAutoScaleTextView positionDiffView;
    private PbAutoScaleTextView goldOpenValueView;
    private PbAutoScaleTextView prevCloseValueView;
    private PbAutoScaleTextView volumeValueView;
    private PbAutoScaleTextView turnoverValueView;
    private PbAutoScaleTextView amountValueView;
    private TextView innerNameView;
    private TextView outerNameView;
    private TextView totalNameView;
    private TextView currentNameView;
    private TextView positionNameView;
    private TextView positionDiffNameView;
    private TextView upLimitNameView;
    private TextView settleNameView;
    private TextView limitNameView;
    private TextView innerValueView;
    private TextView outerValueView;
    private TextView totalValueView;
    private TextView currentValueView;
    private TextView positionCountView;
    private TextView positionDiffCountView;
    private TextView upLimitValueView;
    private TextView settleValueView;
    private TextView limitValueView;
    private ImageView dropdownArrow;
    private View middleTvsLayout;
    private View middleDropdownLayout;
    private RadioButton minuteRadio;
    private RadioButton fiveDayRadio;
    private RadioButton dayKLineRadio;
    private RadioButton weekKLineRadio;
    private RadioButton monthKLineRadio;
    private RadioButton oneMinuteKlineRadio;
    private FrameLayout trendKlineFrame;
    private ViewFlipper trendKlineFlipper;
    private KlinePopupWindow chartMenuPopup;
    private MinutePeriodAdapter chartMenuAdapter;
    private BottomMenuPopup bottomMenuPopup;
    private ArrayList<BottomMenuItem> bottomMenuItems;
    private int menuCount;
    /**
     * Trend points taken from PbGlobalData, replaced by each trend reply and extended by quote
     * pushes through updateTrendData.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    /**
     * A separate list holding the last trend reply with its first point folded into the second;
     * the K-line builders read it from index 1 on, and this fold is how the first point's values
     * still count in the first bar.
     */
    private ArrayList<PbTrendRecord> trendRecordsCopy;
    /**
     * One list of trend points per day: index 0 is the current day, and each reply for an older
     * day is appended until five days are held.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbTopRankData> rankRecords;
    /**
     * Holds history bars for the day chart and also for the minute charts: views 6, 8 and 11
     * append today's built bars to it, and views 7, 9, 10, 12 and 13 merge it into minuteKLines.
     */
    private ArrayList<PbKLineRecord> dailyKLines;
    private ArrayList<PbKLineRecord> weekKLines;
    private ArrayList<PbKLineRecord> monthKLines;
    /**
     * The merged bars of the 3, 15, 30, 120 and 240 minute views; pushes extend it through
     * updateMinuteKLine.
     */
    private ArrayList<PbKLineRecord> minuteKLines;
    /**
     * Today's bars for those same views, built from the trend points by buildPeriodKLine and
     * appended to minuteKLines after the merge.
     */
    private ArrayList<PbKLineRecord> periodKLines;
    private PbGlobalData globalData;
    private PbStockRecord stockRecord;
    private TrendDetailLayout trendChartView;
    private KLineChartView klineChartController;
    private boolean inSelfStock;
    private Button buyButton;
    private Button sellButton;
    private Button addSelfStockButton;
    private Button tradeButton;
    private boolean menuHidden = false;
    private RadioButton pankouRadio;
    private RadioButton mingxiRadio;
    private RadioButton newsRadio;
    private RadioButton dataRadio;
    private RadioButton lingzhangRadio;
    private RadioButton lingdieRadio;
    /**
     * Bit 0x1 is set when a history reply is applied and bit 0x10 when today's bars have been
     * built from the trend; requestHistory clears both. Pushes change the minute charts only while
     * the value is exactly 0x11.
     */
    private int requestFlags = 0;
    /**
     * Counts the bars built from today's trend, then grows with each bar a push adds;
     * updateMinuteKLine and updatePeriodKLine compare a push's bar index against it to choose
     * between updating the last bar and appending new ones.
     */
    private int klineCount = 0;
    /**
     * 2 is the intraday trend, 20 the five-day trend, 3, 4 and 5 the day, week and month K-lines,
     * and 6 to 13 the minute periods listed in timeSpanValues, whose labels run from 1 to 240
     * minutes.
     */
    private int chartViewType = 2;
    private TradeRecordListView tradeDetailView;
    private NewsListView newsView;
    private StockQuoteView detailListView;
    private PbTopRankListView rankView;
    private PbTopRankView rankSortView;
    private ArrayList<PbCJListData> dealList;
    private ViewFlipper detailFlipper;
    private ArrayList<NewsItem> filteredNewsList;
    private RadioGroup newsRadioGroup;
    // F10信息展示控件
    private WebView f10WebView;
    private InPageWebViewClient webViewClient;
    // 内页新闻切换控件
    private View newsTitleView;
    private PbScrollView scrollView;
    private View bottomButtonLayout;
    private LinearLayout trendLayout;
    private View contentLayout;
    private int contentHeight;
    private LinearLayout hintLayout;
    /**
     * Sent as the count in each tick request; dealListCount, one less, is the count passed to
     * getFilterDealList when the tick list is rebuilt.
     */
    int tickCount = 10;
    int dealListCount = tickCount - 1;
    private GestureDetector gestureDetector;
    private int newsFilterType = 0;
    /**
     * firstTouchPoint and secondTouchPoint are reused from touch to touch; startFingerDistance is
     * taken when the second finger lands and endFingerDistance on each move after it.
     */
    private PointF firstTouchPoint;
    private PointF secondTouchPoint;
    private float startFingerDistance;
    private float endFingerDistance;
    /**
     * Both start at 4 because rankView is the first view put into detailFlipper and the lingzhang
     * tab is checked at start; selectBottomTab skips a tab equal to bottomTabType and
     * switchBottomView skips a view equal to bottomViewType, so the two must agree with what is
     * shown.
     */
    public int bottomTabType = 4;
    private int bottomViewType = 4;
    /**
     * Parallel arrays: the minute menu lists the labels, and the entry at the same position gives
     * the chart type chosen, so "1分钟" selects 6 and "240分钟" selects 13.
     */
    String[] timeSpanLabels = new String[]{"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
    int[] timeSpanValues = new int[]{6, 7, 8, 9, 10, 11, 12, 13};

    /**
     * Receives every reply and push for this page. Messages that preHandleMessage rejects are
     * dropped; -1 redraws the news tab, 1002 is a quote push, 1004 a module status report, and
     * replies to the requests in requestIds are handled after the switch.
     */
    TradeLoginHandler uiHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            // Only what values -1 and 1000 leave this switch by break and go on to the reply
            // handling below it; every other value returns inside the switch.
            switch (msg.what) {
                case -1:
                    // 刷新新闻页面
                    if (bottomViewType == 2) {
                        newsView.setNews(filteredNewsList);
                    }
                    break;
                case 1000:
                    break;
                // A quote push. Its bundle carries a function number and a reserve id; most pushes
                // only signal that a fresh record for this contract can be read from
                // PbHQDataManager.
                case 1002: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        int functionNo = data.getInt("functionNO");
                        int reservId = data.getInt("reservId");
                        // A 56005 push hands its data and reserve id to the host activity's popup
                        // handling and stops there; a 56006 push only marks the trade dialog busy
                        // and then goes on like any other push.
                        if (functionNo == 56005) {
                            QuickTradeManager.getInstance().isDialogBusy();
                            JSONObject reservData = (JSONObject) data.get("jData");
                            ((PbBaseActivity) hostActivity).processPopWindow(reservData, reservId);
                            return;
                        }
                        if (functionNo == 56006) {
                            QuickTradeManager.getInstance().isDialogBusy();
                        }
                        // The latest record for this contract is read into a fresh object; when
                        // none is found, the whole message is dropped and nothing is redrawn.
                        PbStockRecord record = new PbStockRecord();
                        if (PbHQDataManager.getInstance().getHQData_Other()
                                .getData(record, stockRecord.MarketID, stockRecord.ContractID, false)) {
                            // stockRecord now refers to a new object, so each chart and the
                            // listener below are handed it again before they refresh.
                            stockRecord = record;
                            refreshQuoteViews();
                            if (interactionListener != null) {
                                interactionListener.updateStockData(stockRecord);
                            }
                            updateDealData(record, true);
                            // 如果是分时图，将行情推送数据更新到当前图表
                            if (chartViewType == 2) {
                                // The intraday chart takes the push as a new or updated trend
                                // point first, so the redraw includes it.
                                updateTrendData(record, true);
                                if (trendChartView != null) {
                                    trendChartView.setStockRecords(stockRecord, null);
                                    trendChartView.refresh();
                                }
                            } else if (chartViewType == 20) {
                                // 五日分时图，更新当日数据
                                updateTrendData(record, true);
                                if (trendChartView != null) {
                                    // Day 0 of the five-day set is swapped for a new list holding
                                    // the updated trend points; the older days keep their places.
                                    if (fiveDayTrendRecords != null && fiveDayTrendRecords.size() > 0) {
                                        ArrayList<PbTrendRecord> records = new ArrayList<PbTrendRecord>(trendRecords.size());
                                        records.addAll(trendRecords);
                                        fiveDayTrendRecords.remove(0);
                                        fiveDayTrendRecords.add(0, records);
                                    }
                                    trendChartView.setStockRecords(stockRecord, null);
                                    trendChartView.refresh();
                                }
                            } else {
                                // needRefresh stays false for minute charts whose history or trend
                                // bars are still missing, so the chart gets the new record but is
                                // not redrawn on half-built data.
                                boolean needRefresh;
                                // 如果是其他K线，将行情推送数据更新到当前图表
                                if (chartViewType == 3) {
                                    updateDailyKLine(stockRecord, true, dailyKLines);
                                    needRefresh = true;
                                } else if (chartViewType == 4) {
                                    updateWeekKLine(stockRecord, true, weekKLines);
                                    needRefresh = true;
                                } else if (chartViewType == 5) {
                                    updateMonthKLine(stockRecord, true, monthKLines);
                                    needRefresh = true;
                                } else if (chartViewType == 7 || chartViewType == 9 || chartViewType == 10
                                        || chartViewType == 12 || chartViewType == 13) {
                                    if (requestFlags == 0x11) {
                                        updateMinuteKLine(stockRecord, true, minuteKLines);
                                        needRefresh = true;
                                    } else {
                                        needRefresh = false;
                                    }
                                } else if (chartViewType == 6 || chartViewType == 8 || chartViewType == 11) {
                                    if (requestFlags == 0x11) {
                                        // Views 6, 8 and 11 keep today's built bars in
                                        // dailyKLines, so their pushes update that list rather
                                        // than minuteKLines.
                                        updatePeriodKLine(stockRecord, true, dailyKLines);
                                        needRefresh = true;
                                    } else {
                                        needRefresh = false;
                                    }
                                } else {
                                    needRefresh = true;
                                }

                                // The K-line chart always receives the new record; needRefresh
                                // only decides whether it redraws.
                                if (klineChartController != null) {
                                    klineChartController.setStockRecord(stockRecord);
                                    if (needRefresh) {
                                        klineChartController.refresh();
                                    }
                                }
                            }

                            // 刷新买卖档
                            if (bottomViewType == 0) {
                                // The tick list is rebuilt from dealRecords only once two or more
                                // deals are held; otherwise the view is given the deals it already
                                // shows.
                                if (dealRecords.size() > 1) {
                                    ArrayList<PbCJListData> showCJList = PbHQDataManager.getInstance()
                                            .getFilterDealList(stockRecord, dealRecords, dealListCount);
                                    if (showCJList != null) {
                                        dealList.clear();
                                        dealList.addAll(showCJList);
                                    }
                                }
                                tradeDetailView.setRecords(dealList);
                            }

                            // On the rank-sort tab each push sends a new rank request and shows
                            // the ranks held now; the reply replaces them later through slot 6.
                            if (bottomViewType == 5) {
                                requestRankSort();
                                rankSortView.setData(rankRecords);
                            }
                            return;
                        }
                    }
                    return;
                }
                case 1004: {
                    Bundle data = msg.getData();
                    if (data != null) {
                        int requestID = data.getInt("moduleId");
                        int resultCode = data.getInt("status");
                        // When the module with id 90000 reports status 20, the current chart's
                        // requests are sent again and the contract is subscribed again, the same
                        // set onPageReady sends.
                        if (requestID == 90000 && resultCode == 20) {
                            switch (chartViewType) {
                                case 2:
                                    requestTrend();
                                    requestContractRank();
                                    requestTick();
                                    break;
                                case 3:
                                    requestHistory(0);
                                    break;
                                case 4:
                                    requestHistory(5);
                                    break;
                                case 5:
                                    requestHistory(6);
                                    break;
                                case 6:
                                case 7:
                                    requestHistory(1);
                                    break;
                                case 8:
                                case 9:
                                case 10:
                                    requestHistory(2);
                                    break;
                                case 11:
                                case 12:
                                case 13:
                                    requestHistory(3);
                                    break;
                                case 20:
                                    requestTrend();
                                    requestContractRank();
                                    requestTick();
                                    break;
                                default:
                                    break;
                            }
                            subscribeQuote();
                            return;
                        }
                    }
                    return;
                }
                default:
                    return;
            }

            // Reply handling: the reply's request number is matched against the requestIds slots
            // and its function number against the kind of reply each slot expects, and at most one
            // slot's branch runs; an order reply is checked on its own after that.
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            data.getInt("reservId");
            int responseNo = data.getInt("requestNO");
            // 服务器返回的功能号
            int functionNo = data.getInt("functionNO");
            Long errorCode = data.getLong("errorCode");
            JSONObject jsonObject = (JSONObject) data.getSerializable("jData");
            // 分时行情
            if (requestIds[0] == responseNo && functionNo == 11) {
                // A trend reply replaces both trendRecords and trendRecordsCopy, then feeds
                // whichever chart is showing: the trend views redraw, and the minute K-line views
                // build today's bars from it.
                ArrayList<PbTrendRecord> records = PbHQDataManager.getInstance().parseHQTrendData(jsonObject, stockRecord);
                // When the parse gives null, both lists keep their old points and the chart below
                // is still refreshed with them.
                if (records != null) {
                    trendRecords.clear();
                    trendRecords.addAll(records);

                    trendRecordsCopy.clear();
                    trendRecordsCopy.addAll(records);

                    // Point 1 of the copy becomes points 0 and 1 merged: open from point 0, the
                    // higher high, the lower low and summed volume and amount. For example opens
                    // 100 and 101, highs 102 and 101, lows 99 and 98 and volumes 5 and 3 give open
                    // 100, high 102, low 98 and volume 8.
                    if (trendRecordsCopy.size() > 1) {
                        PbTrendRecord firstRecord = trendRecordsCopy.get(0);
                        // Point 1 is copied into a new record first because both lists hold the
                        // same point objects after addAll, and trendRecords must keep the unmerged
                        // point.
                        PbTrendRecord secondRecord = new PbTrendRecord();
                        secondRecord.Copy(trendRecordsCopy.get(1));
                        trendRecordsCopy.set(1, secondRecord);
                        secondRecord.open = firstRecord.open;
                        secondRecord.high = Math.max(firstRecord.high, secondRecord.high);
                        secondRecord.low = Math.min(firstRecord.low, secondRecord.low);
                        secondRecord.volume = (long) (firstRecord.volume + secondRecord.volume);
                        secondRecord.amount = (long) (firstRecord.amount + secondRecord.amount);
                    }
                }

                if (chartViewType == 2) {
                    trendChartView.refresh();
                } else if (chartViewType == 20) {
                    // A new five-day load starts over: today's points become day 0 and the request
                    // for the next older day follows at once.
                    fiveDayTrendRecords.clear();
                    ArrayList<PbTrendRecord> records4 = new ArrayList<PbTrendRecord>(trendRecords.size());
                    records4.addAll(trendRecords);
                    fiveDayTrendRecords.add(records4);
                    requestFiveDayTrend(fiveDayTrendRecords.size());
                    trendChartView.refresh();
                } else {
                    // 分钟K线基于分时数据自己聚合
                    if (chartViewType == 6) {
                        // Views 6, 8 and 11 turn the trend into 1, 5 and 60 minute bars appended
                        // to dailyKLines. The others build today's bars into periodKLines and
                        // merge the history with aggregateMinuteKLine; with its steps, 3 minutes
                        // takes 3 bars of the history shared with the 1 minute view, 15 and 30
                        // take 3 and 6 bars of the 5 minute history, and 120 and 240 take 2 and 4
                        // bars of the 60 minute history.
                        buildOneMinuteKLine();
                        requestFlags = requestFlags | 0x10;
                    } else if (chartViewType == 8) {
                        build5MinKLine();
                        requestFlags = requestFlags | 0x10;
                    } else if (chartViewType == 11) {
                        buildHourKLine();
                        requestFlags = requestFlags | 0x10;
                    } else if (chartViewType == 7) {
                        buildPeriodKLine(3);
                        aggregateMinuteKLine(8);
                        requestFlags = requestFlags | 0x10;
                    } else if (chartViewType == 9) {
                        buildPeriodKLine(15);
                        aggregateMinuteKLine(6);
                        requestFlags = requestFlags | 0x10;
                    } else if (chartViewType == 10) {
                        buildPeriodKLine(30);
                        aggregateMinuteKLine(9);
                        requestFlags = requestFlags | 0x10;
                    } else if (chartViewType == 12) {
                        buildPeriodKLine(120);
                        aggregateMinuteKLine(11);
                        requestFlags = requestFlags | 0x10;
                    } else if (chartViewType == 13) {
                        buildPeriodKLine(240);
                        aggregateMinuteKLine(10);
                        requestFlags = requestFlags | 0x10;
                    }

                    if (klineChartController != null) {
                        klineChartController.setKLineFlag(false);
                        klineChartController.setStockRecord(stockRecord);
                        klineChartController.refresh();
                    }
                }
            } else if (requestIds[4] == responseNo) {
                ArrayList<PbTopRankData> records2 = parseRankData(jsonObject);
                if (records2 != null) {
                    rankRecords.clear();
                    rankRecords.addAll(records2);
                }
                rankView.setData(records2);
            } else if (requestIds[6] == responseNo) {
                ArrayList<PbTopRankData> records6 = parseRankData(jsonObject);
                if (records6 != null) {
                    rankRecords.clear();
                    rankRecords.addAll(records6);
                }
                if (rankSortView == null) {
                    rankSortView = new PbTopRankView(hostActivity);
                }
                rankSortView.setData(records6);
            } else if (requestIds[7] == responseNo && functionNo == 13) {
                // 更早的K线: the older bars go in front of the list the chart shows (for the 3, 15,
                // 30, 120 and 240 minute views, the list it is merged from, which is merged again,
                // keeping the bars that pushes added since), and the next scroll to the start may
                // ask again.
                ArrayList<PbKLineRecord> olderKLines = PbHQDataManager.getInstance().parseHQKLineData(jsonObject);
                // Views 6, 8 and 11 page back in dailyKLines, where their bars live, while day,
                // week and month each page back in their own list.
                if (chartViewType == 3 || chartViewType == 6 || chartViewType == 8 || chartViewType == 11) {
                    prependKLines(olderKLines, dailyKLines);
                } else if (chartViewType == 4) {
                    prependKLines(olderKLines, weekKLines);
                } else if (chartViewType == 5) {
                    prependKLines(olderKLines, monthKLines);
                } else if (olderKLines != null && requestFlags == 0x11) {
                    // Bars that pushes added since the last build are those past what periodKLines
                    // held. With 50 merged bars, klineCount 12 and 10 built bars, the last 2 are
                    // set aside, the longer history is merged again, those 2 are put back, and the
                    // chart's window moves by the growth in size.
                    int num = minuteKLines.size();
                    ArrayList<PbKLineRecord> pushedKLines = new ArrayList<PbKLineRecord>(minuteKLines.subList(num - (klineCount - periodKLines.size()), num));
                    // Older bars are inserted from the newest backwards so time order is kept, and
                    // the walk stops once the list holds 800.
                    for (int i = olderKLines.size() - 1; i >= 0 && dailyKLines.size() < 800; i--) {
                        dailyKLines.add(0, olderKLines.get(i));
                    }
                    aggregateMinuteKLine(klineChartController.getPeriod());
                    minuteKLines.addAll(pushedKLines);
                    klineChartController.setStartIndexAdd(minuteKLines.size() - num);
                }
                if (klineChartController != null) {
                    klineChartController.refresh();
                    klineChartController.atStart = false;
                }
                // Setting the guard again lets the next scroll to the chart's start ask for older
                // bars.
                firstHistoryRequest = true;
            } else if (requestIds[5] == responseNo && functionNo == 11) {
                // 处理五日分时行情
                if (chartViewType == 20) {
                    // Older days are added in the order their replies arrive. A null parse still
                    // adds an empty day, and requestFiveDayTrend then sends nothing more because
                    // the newest day has no points.
                    ArrayList<PbTrendRecord> records3 = PbHQDataManager.getInstance().parseHQTrendData(jsonObject, stockRecord);
                    if (records3 == null) {
                        records3 = new ArrayList<PbTrendRecord>();
                    }

                    fiveDayTrendRecords.add(records3);
                    if (fiveDayTrendRecords.size() < 5) {
                        requestFiveDayTrend(fiveDayTrendRecords.size());
                    }

                    trendChartView.refresh();
                }
            } else if (requestIds[2] == responseNo && functionNo == 13) {
                // K线行情
                if (chartViewType == 2) {
                    // The trend views ignore a history reply that arrives after a switch back to
                    // them.
                    return;
                }

                ArrayList<PbKLineRecord> records1 = PbHQDataManager.getInstance().parseHQKLineData(jsonObject);
                if (records1 != null) {
                    dailyKLines.clear();
                    dailyKLines.addAll(records1);
                }

                requestFlags = requestFlags | 0x1;

                // Views 6 to 13 ask for today's trend next and build their bars when it comes
                // back; day, week and month instead fold the current quote into the last bar right
                // away.
                if (chartViewType == 6) {
                    requestTrend();
                } else if (chartViewType == 8) {
                    requestTrend();
                } else if (chartViewType == 11) {
                    requestTrend();
                } else if (chartViewType == 3) {
                    updateDailyKLine(stockRecord, true, dailyKLines);
                } else if (chartViewType == 4) {
                    // The week and month lists take the same bars that were put into dailyKLines
                    // above.
                    if (records1 != null) {
                        weekKLines.clear();
                        weekKLines.addAll(records1);
                    }
                    updateWeekKLine(stockRecord, true, weekKLines);
                } else if (chartViewType == 5) {
                    if (records1 != null) {
                        monthKLines.clear();
                        monthKLines.addAll(records1);
                    }
                    updateMonthKLine(stockRecord, true, monthKLines);
                } else if (chartViewType == 7 || chartViewType == 9 || chartViewType == 10
                        || chartViewType == 12 || chartViewType == 13) {
                    requestTrend();
                }

                // Day, week and month redraw now. A minute chart redraws here only if its trend
                // bars are already built; otherwise the trend reply redraws it.
                if (((requestFlags & 0x11) == 0x11 || chartViewType == 3 || chartViewType == 4 || chartViewType == 5)
                        && klineChartController != null) {
                    klineChartController.setKLineFlag(false);
                    klineChartController.setStockRecord(stockRecord);
                    klineChartController.refresh();
                }
            } else if (requestIds[3] == responseNo && functionNo == 12) {
                // Tick行情
                ArrayList<PbDealRecord> records = PbHQDataManager.getInstance().parseHQDetailData(jsonObject);
                // A tick reply replaces dealRecords; the tick tab is given the list
                // getFilterDealList makes from them with dealListCount.
                if (records != null) {
                    dealRecords.clear();
                    dealRecords.addAll(records);
                }
                if (chartViewType == 2) {
                    trendChartView.refresh();
                }
                if (bottomViewType == 0) {
                    ArrayList<PbCJListData> showCJList = PbHQDataManager.getInstance()
                            .getFilterDealList(stockRecord, dealRecords, dealListCount);
                    if (showCJList != null) {
                        dealList.clear();
                        dealList.addAll(showCJList);
                    }
                    tradeDetailView.setRecords(dealList);
                }
            }
            // 委托返回
            if (functionNo == 6021 && QuickTradeManager.getInstance().hasRequest(Integer.valueOf(responseNo))) {
                // An order reply is handled only for a request QuickTradeManager holds. A negative
                // error code shows the text of field 2 in a dialog; otherwise the number in field
                // 65 of the first data item is shown in a toast and passed, with the request's
                // login type, to OrderRetryManager.
                PbRequestItem item = QuickTradeManager.getInstance().takeRequest(Integer.valueOf(responseNo));
                if (item != null) {
                    String loginType = item.mLoginType;
                    if (errorCode < 0) {
                        String message = jsonObject.getAsString("2");
                        new AlertDialogBuilder(hostActivity).builder()
                                .setTitle("委托").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    } else {
                        JSONArray dtList = (JSONArray) jsonObject.get("data");
                        String entrustNO = "";
                        if (dtList != null && dtList.size() > 0) {
                            JSONObject entrust = (JSONObject) dtList.get(0);
                            if (entrust != null) {
                                entrustNO = entrust.getAsString("65");
                            }
                        }

                        String wtStr = String.format("委托编号：%s", entrustNO);
                        Toast.makeText(hostActivity, wtStr, Toast.LENGTH_SHORT).show();

                        EntrustNum num = new EntrustNum();
                        num.entrustNo = entrustNO;
                        num.time = 0;
                        num.entrustCode = loginType;

                        OrderRetryManager.getInstance().setParams(uiId, uiId).scheduleRetry(num);
                    }
                }
            }
        }
    };
    // 分钟周期菜单回调
    KlinePopupWindow.ItemClickListener chartMenuListener = new KlinePopupWindow.ItemClickListener() {

        // Sets the minute button's label to the chosen period and switches to its chart type. From
        // the trend or five-day chart the K-line view has to replace the trend view in the
        // flipper; from another K-line view it is already there, so no swap is made.
        @Override
        public void onItemSelected(int position) {
            oneMinuteKlineRadio.setText(timeSpanLabels[position]);

            // 分时或五日界面，点击分钟需要切换图表
            if (chartViewType != 2 && chartViewType != 20) {
                selectChartType(timeSpanValues[position], false);
            } else {
                selectChartType(timeSpanValues[position], true);
            }
        }
    };
    boolean loadingFlag = false;
    /**
     * Guards requestMoreHistory: cleared when a scroll sends a request and set again when the
     * reply is applied or the send fails, so only one older-bars request is out at a time.
     */
    private boolean firstHistoryRequest = true;

    /**
     * Copies the given record into this fragment's own record, creating that record on the first
     * call; a null argument leaves any existing copy unchanged. Quote pushes later replace the
     * reference instead of copying into it.
     */
    public void setStockRecord(PbStockRecord stockRecord) {
        if (this.stockRecord == null) {
            this.stockRecord = new PbStockRecord();
        }
        if (stockRecord != null) {
            this.stockRecord.copyData(stockRecord);
        }
    }

    /**
     * Reads the rank entries of the first item of the "Data" array and stops; later items are not
     * read. Returns null when the reply, its "Data" array or that item's "RankSize" array is
     * missing, and otherwise one record per RankSize entry carrying the item's fields 800 and 801
     * and the entry's own code, market, sort value and three price fields.
     */
    private ArrayList<PbTopRankData> parseRankData(JSONObject jsonObject) {
        PbLog.i("PbZhiShuDetailFragment", "Start parseHQDetailData");

        if (jsonObject == null) {
            PbLog.e("PbZhiShuDetailFragment", "Start parseHQDetailData no data recieved");
            return null;
        }

        ArrayList<PbTopRankData> records = null;
        JSONArray dtList = (JSONArray) jsonObject.get("Data");
        if (dtList == null) {
            PbLog.e("PbZhiShuDetailFragment", "end parseHQDetailData no data recieved");
            return records;
        }
        for (int i = 0; i < dtList.size(); i++) {
            JSONObject dataJson = (JSONObject) dtList.get(i);
            JSONArray rankSize = (JSONArray) dataJson.get("RankSize");
            if (rankSize == null) {
                return records;
            }

            records = new ArrayList<PbTopRankData>(rankSize.size());
            // PbSTD converts the string fields, and the results are narrowed to short, so a value
            // outside the short range wraps around.
            short sortField = (short) PbSTD.StringToInt(dataJson.getAsString("801"));
            short toprank = (short) PbSTD.StringToInt(dataJson.getAsString("800"));
            for (int j = 0; j < rankSize.size(); j++) {
                PbTopRankData rankData = new PbTopRankData();
                JSONObject value = (JSONObject) rankSize.get(j);

                rankData.sortField = sortField;
                rankData.range = toprank;
                rankData.code = value.getAsString("10");
                rankData.market = (short) PbSTD.StringToInt(value.getAsString("11"));
                rankData.fSortValue = PbSTD.StringToValue(value.getAsString("802"));

                rankData.nLastClear = PbSTD.StringToInt(value.getAsString("24"));
                rankData.nLastClose = PbSTD.StringToInt(value.getAsString("23"));
                rankData.nLastPrice = PbSTD.StringToInt(value.getAsString("29"));

                records.add(rankData);
            }
            break;
        }
        return records;
    }

    /**
     * Brings the page up to date each time it becomes visible: the self-stock button shows whether
     * the contract is in the list, the current chart's data is requested, the price panel and
     * trade buttons are refreshed and pushes are subscribed. The request switch matches the one
     * for status 1004 in uiHandler.
     */
    @Override
    public void onPageReady() {
        // In single-item mode a contract already in the list shows the delete image; otherwise it
        // shows the pressed image. With no record the contract counts as not in the list.
        if (menuCount == 1 && menuLabels[0].equals("删自选")) {
            // 只有一个删自选的时候，显示删自选提示
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    inSelfStock = true;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    inSelfStock = false;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                inSelfStock = false;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    inSelfStock = true;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
                } else {
                    inSelfStock = false;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                inSelfStock = false;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
        }
        // Views sharing a history type send the same request: 6 and 7 use type 1, 8 to 10 type 2
        // and 11 to 13 type 3; both trend views ask for trend, rank and ticks.
        switch (chartViewType) {
            case 2:
                requestTrend();
                requestContractRank();
                requestTick();
                break;
            case 3:
                requestHistory(0);
                break;
            case 4:
                requestHistory(5);
                break;
            case 5:
                requestHistory(6);
                break;
            case 6:
            case 7:
                requestHistory(1);
                break;
            case 8:
            case 9:
            case 10:
                requestHistory(2);
                break;
            case 11:
            case 12:
            case 13:
                requestHistory(3);
                break;
            case 20:
                requestTrend();
                requestContractRank();
                requestTick();
                break;
            default:
                break;
        }

        refreshQuoteViews();
        updateTradeButtons();
        subscribeQuote();
    }

    /**
     * initData has to run before initViews and refreshQuoteViews, which use the lists and
     * quoteHelper it creates; bindPriceData in turn writes into the views initTitleViews finds.
     */
    @Override
    public View createView() {
        //将布局加载
        rootView = View.inflate(hostActivity, R.layout.pb_hq_detail_fragment_gegu, null);
        //注册数据回调句柄
        uiId = 801306;
        handler = uiHandler;
        //初始化数据
        initData();
        //初始化控件
        initViews();
        refreshQuoteViews();
        return rootView;
    }

    /**
     * Does nothing until a record is set, since every colour and text comes from it.
     */
    protected void refreshQuoteViews() {
        if (stockRecord != null) {
            quoteHelper.updateColors(stockRecord, 5);
            bindPriceData();
        }
    }

    @Override
    public void onResume() {
        // The page's data is loaded here only when isHidden() returns false.
        super.onResume();
        if (!isHidden()) {
            onPageReady();
        }
    }

    /**
     * Subscribes to pushes for this one contract: an object with the market under key 2 and the
     * code under key 3 goes into an array, the array goes under key 1, and the returned number is
     * kept in slot 1. Nothing is sent without a record or a loaded quote module.
     */
    private void subscribeQuote() {
        if (stockRecord != null) {
            PbJSONArray jsonArray = new PbJSONArray();
            PbJSONObject entrustObj = new PbJSONObject();
            entrustObj.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
            entrustObj.put("3", stockRecord.ContractID, false);
            jsonArray.add(entrustObj.getString());
            PbJSONObject constsObj = new PbJSONObject();
            constsObj.put("1", jsonArray.getString(), true);
            String string = constsObj.toJSONString();
            if (hqModule.mModuleObj != null) {
                requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqSessionId, hqPageId, 0, string);
            }
        }
    }

    /**
     * Looks up the quote and self-stock modules, takes the series lists from PbGlobalData and
     * empties them, and creates the lists and helpers only this fragment uses, so the first
     * replies fill empty series.
     */
    private void initData() {
        hqSessionId = 801306;
        hqPageId = 801306;
        rankRecords = new ArrayList<PbTopRankData>();
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        selfStockModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);
        globalData = PbGlobalData.getInstance();

        // Eight request slots: 0 trend, 1 subscription, 2 history, 3 ticks, 4 contract rank,
        // 5 five-day trend, 6 rank sort, 7 more history.
        requestIds = new int[8];
        // These lists come from PbGlobalData; resetKLineCache later resets the K-line ones through
        // the same object.
        trendRecords = globalData.getTrendDataArray();
        fiveDayTrendRecords = globalData.getTrendDataArrayFive();
        dailyKLines = globalData.getKLineDataArray();
        weekKLines = globalData.getKLineWeekArray();
        monthKLines = globalData.getKLineMonthArray();
        minuteKLines = globalData.getKLineMinArray();
        dealRecords = globalData.getDealDataArray();
        periodKLines = new ArrayList<PbKLineRecord>();
        inSelfStock = false;
        chartViewType = 2;
        trendRecordsCopy = new ArrayList<PbTrendRecord>();
        dealRecords.clear();
        fiveDayTrendRecords.clear();
        trendRecords.clear();
        dailyKLines.clear();
        weekKLines.clear();
        monthKLines.clear();
        minuteKLines.clear();
        quoteHelper = new ActivityHelper(hostActivity);
        dealList = new ArrayList<PbCJListData>();
        newsList = new ArrayList<NewsItem>();
        filteredNewsList = new ArrayList<NewsItem>();
        // The detector is built with StockGestureListener, so the gesture methods this class
        // implements itself are not the ones it calls.
        gestureDetector = new GestureDetector(hostActivity, new StockGestureListener());
    }

    /**
     * Title views come first because refreshQuoteViews, run right after in createView, binds text
     * into them; initNewsViews comes last and checks the starting tab.
     */
    private void initViews() {
        initTitleViews();
        initChartViews();
        initBottomButtons();
        initNewsViews();
    }

    /**
     * Sets up the bottom tab bar with only the lingzhang, lingdie and xinwen tabs visible, puts
     * rankView into detailFlipper and prepares the news list with its item clicks.
     */
    public void initNewsViews() {
        newsTitleView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsTitleView.setVisibility(View.VISIBLE);

        newsRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);
        newsRadioGroup.setOnCheckedChangeListener(this);
        pankouRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_pankou);
        mingxiRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_mingxi);
        newsRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
        dataRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);
        lingzhangRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_lingzhang);
        lingdieRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_lingdie);
        pankouRadio.setVisibility(View.GONE);
        mingxiRadio.setVisibility(View.GONE);
        lingzhangRadio.setVisibility(View.VISIBLE);
        lingdieRadio.setVisibility(View.VISIBLE);
        newsRadio.setVisibility(View.VISIBLE);
        dataRadio.setVisibility(View.GONE);

        // Checking this tab fires onCheckedChanged, which calls selectBottomTab(4, true); that
        // stops at once because bottomTabType is already 4, so rankView is added to the flipper
        // directly below as its first child.
        lingzhangRadio.setChecked(true);
        detailFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        detailFlipper.setLongClickable(true);

        if (rankView == null) {
            rankView = new PbTopRankListView(hostActivity);
        }
        detailFlipper.addView(rankView);

        if (newsView == null) {
            newsView = new NewsListView(hostActivity);
            // Opens the news detail page for the tapped item with its id and type, plus the
            // contract code and market. An index past the filtered list sends an empty id and type
            // 0.
            newsView.setOnClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent();
                    String newsId = "";
                    int typeid = 0;
                    if (filteredNewsList != null && filteredNewsList.size() > i) {
                        newsId = filteredNewsList.get(i).newsId;
                        typeid = filteredNewsList.get(i).type;
                    }
                    intent.putExtra("news_id", newsId);
                    intent.putExtra("typeid", typeid);
                    String code = stockRecord.ContractID;
                    short market = stockRecord.MarketID;
                    intent.putExtra("news_code", code);
                    intent.putExtra("news_market", market);

                    intent.setClass(hostActivity, PbNewsDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Finds and shows the four bottom buttons, sets the self-stock button's starting image from
     * the self-stock list, and outside single-item mode builds the popup menu from the menu
     * arrays.
     */
    private void initBottomButtons() {
        bottomButtonLayout = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
        buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
        addSelfStockButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
        tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);

        bottomButtonLayout.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
        sellButton.setVisibility(View.VISIBLE);
        addSelfStockButton.setVisibility(View.VISIBLE);
        tradeButton.setVisibility(View.VISIBLE);

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        addSelfStockButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);

        // menuCount comes from the arrays; with the single "删自选" entry no popup is built here,
        // because a tap on the button deletes at once.
        menuCount = menuIds.length;
        if (menuCount == 1 && menuLabels[0].equals("删自选")) {
            // 只有一个删自选的时候，显示删自选提示
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    inSelfStock = true;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
                } else {
                    inSelfStock = false;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                inSelfStock = false;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
        } else {
            if (stockRecord != null) {
                if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                    inSelfStock = true;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
                } else {
                    inSelfStock = false;
                    addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
                }
            } else {
                inSelfStock = false;
                addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
            }
            bottomMenuItems = new ArrayList<BottomMenuItem>(menuLabels.length);
            // Items are built only while both arrays have an entry, so labels past the end of
            // menuIds add nothing.
            for (int i = 0; i < menuLabels.length && i < menuIds.length; i++) {
                BottomMenuItem item = new BottomMenuItem();
                item.title = menuLabels[i];
                item.id = menuIds[i];
                item.backgroundRes = R.drawable.pb_detail_bottom_menu_selector;
                item.iconRes = menuIcons[i];
                item.textColor = hostActivity.getResources().getColor(R.color.pb_color18);
                // getDimension gives pixels, which are turned into dp for the item's text size.
                item.textSize = QuoteFormatter.px2dp(hostActivity, hostActivity.getResources().getDimension(R.dimen.pb_font_7));
                bottomMenuItems.add(item);
            }

            bottomMenuPopup = new BottomMenuPopup(hostActivity, bottomMenuItems);
            bottomMenuPopup.setListener(this);
        }
    }

    /**
     * Shows buy, sell and trade only when PbGlobalData supports trading for the contract's market
     * category, while the bar and add button are set visible either way. The checks run in order,
     * so a market several helpers accept gets the first category, and one none accepts gets an
     * empty string.
     */
    public void updateTradeButtons() {
        if (stockRecord == null) {
            return;
        }
        String cat = "";
        if (MarketTypeUtil.isCategory6(stockRecord.MarketID)) {
            cat = "6";
        } else if (MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
            cat = "0";
        } else if (MarketTypeUtil.isCategory10(stockRecord.MarketID, stockRecord.GroupFlag)) {
            cat = "10";
        } else if (MarketTypeUtil.isCategory7(stockRecord.MarketID, stockRecord.GroupFlag)) {
            cat = "7";
        } else if (MarketTypeUtil.isCategory8(stockRecord.MarketID, stockRecord.GroupFlag)) {
            cat = "8";
        }

        boolean isTradeStock = PbGlobalData.getInstance().isTradeSupport(cat);

        bottomButtonLayout.setVisibility(View.VISIBLE);
        addSelfStockButton.setVisibility(View.VISIBLE);
        if (isTradeStock) {
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
            tradeButton.setVisibility(View.VISIBLE);
        } else {
            tradeButton.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the price panel views; the turnover pair is hidden and the amount pair shown, so of
     * the two only amount is visible.
     */
    private void initTitleViews() {
        // 中间涨跌幅等显示View
        middleTvsLayout = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
        // 现价
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_now_price);
        // 涨跌
        changeView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
        // 涨跌幅
        changePercentView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zdf);

        highLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
        lowLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
        openLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
        sellPriceLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
        buyPriceLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
        positionLabel = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_name);
        goldOpenLabel = (TextView) rootView.findViewById(R.id.tv_detail_jinkai_name);
        prevCloseLabel = (TextView) rootView.findViewById(R.id.tv_detail_zuoshou_name);
        volumeLabel = (TextView) rootView.findViewById(R.id.tv_detail_chengjiaoliang_name);
        turnoverLabel = (TextView) rootView.findViewById(R.id.tv_detail_huanshoulv_name);
        amountLabel = (TextView) rootView.findViewById(R.id.tv_detail_cje_name);
        turnoverLabel.setVisibility(View.GONE);
        amountLabel.setVisibility(View.VISIBLE);

        dropdownArrow = (ImageView) rootView.findViewById(R.id.img_qhxh_detail_xiala);
        dropdownArrow.setOnClickListener(this);
        highValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
        lowValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
        openValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);

        sellPriceValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
        sellVolumeView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
        buyPriceValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
        buyVolumeView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buy_liang);
        positionValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
        positionDiffView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cangcha);
        goldOpenValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_jinkai);
        prevCloseValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_zuoshou);
        volumeValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_chengjiaoliang);
        turnoverValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_huanshoulv);
        amountValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_cje);
        turnoverValueView.setVisibility(View.GONE);
        amountValueView.setVisibility(View.VISIBLE);
        middleDropdownLayout = rootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
        middleDropdownLayout.setVisibility(View.VISIBLE);

        innerNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_name);
        outerNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_name);
        totalNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_name);
        currentNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_name);
        positionNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_name);
        positionDiffNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_name);
        upLimitNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_shangzhang_name);
        settleNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_pingpan_name);
        limitNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xd_name);

        innerValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
        outerValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
        totalValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
        currentValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
        positionCountView = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
        positionDiffCountView = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);
        upLimitValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_shangzhang_zhi);
        settleValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_pingpan_zhi);
        limitValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xd_zhi);
    }

    /**
     * Fills the price panel from stockRecord: each view takes the text QuoteFormatter gives for
     * one field number, and some fields, such as 2, 6, 305 and 306, feed two views each. The panel
     * backgrounds and every label take the colours quoteHelper works out for field 5.
     */
    private void bindPriceData() {
        middleTvsLayout.setBackgroundColor(quoteHelper.getBackgroundColor(stockRecord, 5));
        middleDropdownLayout.setBackgroundColor(quoteHelper.getBackgroundColor(stockRecord, 5));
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
        positionValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
        positionDiffView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));
        upLimitValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 42));
        limitValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 44));
        settleValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 43));
        goldOpenValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 2));
        prevCloseValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 1));
        volumeValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
        turnoverValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 0));
        amountValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 7));

        // 文字颜色
        {
            highLabel.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            lowLabel.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            openLabel.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            sellPriceLabel.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            buyPriceLabel.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            positionLabel.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
        }

        innerValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 62));
        outerValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 75));
        totalValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
        currentValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 8));
        positionCountView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
        positionDiffCountView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));

        // 第二行文字颜色
        {
            innerNameView.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            outerNameView.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            totalNameView.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            currentNameView.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            positionNameView.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
            positionDiffNameView.setTextColor(quoteHelper.getTextColor(stockRecord, 5));
        }
    }

    /**
     * Finds the chart area, hooks up the layout and scroll listeners and puts the trend chart into
     * the flipper as its only child, matching chartViewType 2 from initData.
     */
    private void initChartViews() {
        contentLayout = rootView.findViewById(R.id.rl_qh_detail);
        scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
        newsTitleView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
        newsTitleView.setVisibility(View.VISIBLE);
        // 中间涨跌幅等显示View
        middleTvsLayout = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);

        hintLayout = (LinearLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
        trendLayout = (LinearLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);

        trendKlineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        trendKlineGroup.setOnCheckedChangeListener(this);

        bottomButtonLayout = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);

        trendKlineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        trendKlineGroup.setOnCheckedChangeListener(this);
        minuteRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
        fiveDayRadio = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
        dayKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
        weekKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
        monthKLineRadio = (RadioButton) rootView.findViewById(R.id.rb_month_kline);

        oneMinuteKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        oneMinuteKlineRadio.setOnClickListener(this);
        trendKlineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Touches on the chart area go to onTouch, which runs the zoom, scroll and cross-line
        // handling and then feeds the gesture detector.
        trendKlineFrame.setOnTouchListener(this);
        trendKlineFrame.setClickable(true);
        trendKlineFrame.setFocusable(true);

        trendKlineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
        // contentLayout must be found before this call because its height is read at once; the
        // other heights are read inside the callback.
        initLayoutListener();
        initScrollListener();
        trendChartView = new TrendDetailLayout(hostActivity, false, false, false, true);
        trendChartView.legendLayout.setVisibility(View.GONE);
        if (trendChartView.switchButton != null) {
            trendChartView.switchButton.setOnClickListener(this);
        }
        trendChartView.setStockRecords(stockRecord, null);
        trendKlineFlipper.addView(trendChartView);
    }

    /**
     * The hint shows whenever the page is scrolled to the top and hides while it moves down;
     * scrolling up short of the top leaves it as it was.
     */
    private void initScrollListener() {
        scrollView.setOnScrollchangedListener(new PbScrollView.ScrollChangedListener() {
            @Override
            public void onScrollViewChanged(int x, int scrollY, int oldx, int oldy) {
                if (scrollY <= 0) {
                    // 位于最顶端的时候显示提示
                    hintLayout.setVisibility(View.VISIBLE);
                } else if (scrollY - oldy > 0) {
                    // 向下滑动的时候
                    hintLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Keeps the chart flipper as tall as what is left of contentLayout after the news bar, chart
     * tabs, price panel, bottom buttons and hint. Before the first layout the height read here is
     * normally 0, so the first real layout triggers a resize; later layouts resize only when the
     * height changes.
     */
    private void initLayoutListener() {
        contentHeight = contentLayout.getHeight();
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int currentHeight = contentLayout.getHeight();
                if (currentHeight != contentHeight) {
                    contentHeight = currentHeight;
                    // 图表高度为剩余空间
                    ViewGroup.LayoutParams params = trendKlineFlipper.getLayoutParams();
                    int newsHeight = newsTitleView.getHeight();
                    int trendTabHeight = trendLayout.getHeight();
                    int priceViewHeight = middleTvsLayout.getHeight();
                    int bottomButtonHeight = bottomButtonLayout.getHeight();
                    int hintLayoutHeight = hintLayout.getHeight();
                    // For example 1800 minus 300, 100, 250, 150 and 80 leaves 920 pixels for the
                    // chart.
                    params.height = contentHeight - newsHeight - trendTabHeight - priceViewHeight - bottomButtonHeight - hintLayoutHeight;
                    trendKlineFlipper.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Replaces the flipper's only child: the new view is added after it, shown, and the old one at
     * index 0 removed. A type equal to chartViewType changes nothing. A view cannot be added while
     * it already has a parent, which is why callers pass animation false when staying within the
     * trend views or within the K-line views.
     */
    private void switchChartView(int type, View view) {
        if (type == chartViewType) {
            return;
        }
        trendKlineFlipper.addView(view);
        chartViewType = type;
        trendKlineFlipper.showNext();
        trendKlineFlipper.removeViewAt(0);
    }

    /**
     * Prepares the chart for a type and asks for its data. Each K-line type sets its own period
     * constant on the shared chart, which getKLineType later returns to pick the push handling.
     * With animation false the view in the flipper stays and only its content changes.
     */
    private void selectChartType(int type, boolean animation) {
        switch (type) {
            case 2: {
                // Intraday and five-day share one trend chart object, made here only if it does
                // not exist yet.
                if (trendChartView == null) {
                    trendChartView = new TrendDetailLayout(hostActivity, false, false, false, true);
                    if (trendChartView.switchButton != null) {
                        trendChartView.switchButton.setOnClickListener(this);
                    }
                }
                trendChartView.setDisplayMode(false, false);
                trendChartView.legendLayout.setVisibility(View.GONE);
                trendChartView.setStockRecords(stockRecord, null);
                if (animation) {
                    switchChartView(type, trendChartView);
                }
                chartViewType = 2;
                requestTrend();
                requestContractRank();
                requestTick();
            }
            break;
            case 3: {
                // All K-line types share one KLineChartView, built on first use; its switch
                // button, when present, opens the landscape page through onClick.
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                // resetKLineCache runs before chartViewType is changed, so it sees the chart being
                // left; coming from the intraday trend it resets nothing.
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                // Period constants by type: 3 uses 1, 4 uses 2, 5 uses 3, 6 uses 7, 7 uses 8, 8
                // uses 4, 9 uses 6, 10 uses 9, 11 uses 5, 12 uses 11 and 13 uses 10.
                // updatePeriodKLine, updateMinuteKLine and requestMoreHistory read them back
                // through the chart.
                klineChartController.setPeriod(1);
                chartViewType = 3;
                requestHistory(0);
            }
            break;
            case 4: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(2);
                chartViewType = 4;
                requestHistory(5);
            }
            break;
            case 5: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(3);
                chartViewType = 5;
                requestHistory(6);
            }
            break;
            case 6: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(7);
                chartViewType = 6;
                requestHistory(1);
            }
            break;
            case 7: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(8);
                chartViewType = 7;
                requestHistory(1);
            }
            break;
            case 8: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                resetKLineCache();
                klineChartController.setPeriod(4);
                chartViewType = 8;
                requestHistory(2);
            }
            break;
            case 9: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(6);
                chartViewType = 9;
                requestHistory(2);
            }
            break;
            case 10: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(9);
                chartViewType = 10;
                requestHistory(2);
            }
            break;
            case 11: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(5);
                chartViewType = 11;
                requestHistory(3);
            }
            break;
            case 12: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(11);
                chartViewType = 12;
                requestHistory(3);
            }
            break;
            case 13: {
                if (klineChartController == null) {
                    klineChartController = new KLineChartView(hostActivity, true, true);
                    if (klineChartController.switchButton != null) {
                        klineChartController.switchButton.setOnClickListener(this);
                    }
                }
                resetKLineCache();
                klineChartController.setStockRecord(stockRecord);
                if (animation) {
                    switchChartView(type, klineChartController);
                }
                klineChartController.setPeriod(10);
                chartViewType = 13;
                requestHistory(3);
            }
            break;
            case 20: {
                if (trendChartView == null) {
                    trendChartView = new TrendDetailLayout(hostActivity, false, false, false, true);
                    if (trendChartView.switchButton != null) {
                        trendChartView.switchButton.setOnClickListener(this);
                    }
                }
                // 五日分时模式
                trendChartView.setDisplayMode(true, false);
                trendChartView.legendLayout.setVisibility(View.GONE);
                trendChartView.setStockRecords(stockRecord, null);
                if (animation) {
                    switchChartView(type, trendChartView);
                }
                chartViewType = 20;
                requestTrend();
                requestContractRank();
                requestTick();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Asks for the latest bars of the given history type, with 200 under key 9, and keeps the
     * number in slot 2. Clearing requestFlags first stops pushes from changing the minute charts
     * until the new history and trend replies are both in.
     */
    private void requestHistory(int type) {
        requestFlags = 0;
        PbJSONObject constsObj = new PbJSONObject();
        constsObj.put("5", "0", false);
        constsObj.put("6", "0", false);
        constsObj.put("7", "0", false);
        constsObj.put("8", "0", false);
        constsObj.put("9", PbSTD.IntToString(200), false);
        constsObj.put("10", "0", false);
        String string = constsObj.toJSONString();
        if (hqModule.mModuleObj != null) {
            // Without a quote module nothing is sent and slot 2 keeps its old number.
            requestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqSessionId, hqPageId, stockRecord.MarketID, stockRecord.ContractID, type, string);
        }
    }

    /**
     * Asks for the latest tickCount deals and keeps the number in slot 3; nothing is sent without
     * a record or quote module.
     */
    private void requestTick() {
        if (stockRecord == null) {
            return;
        }

        PbJSONObject constsObj = new PbJSONObject();
        constsObj.put("4", "-1", false);
        constsObj.put("5", PbSTD.IntToString(tickCount), false);
        constsObj.put("6", "1", false);
        String string = constsObj.getString();

        if (hqModule.mModuleObj != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(hqSessionId, hqPageId, stockRecord.MarketID, stockRecord.ContractID, string);
        }
    }

    // 指数的分级行情请求
    private void requestContractRank() {
        // Sends a rank request only for the four contract codes listed, each with its own id and
        // with 10 under key 5; any other contract sends nothing, so rankRecords keeps what it
        // held. The number goes into slot 4.
        if (stockRecord != null) {
            int firmId = 0;
            String codeString = stockRecord.ContractID;
            if (codeString.equals("000001")) {
                firmId = 81;
            } else if (codeString.equals("399001")) {
                firmId = 83;
            } else if (codeString.equals("399006")) {
                firmId = 90;
            } else if (codeString.equals("399007")) {
                firmId = 87;
            } else {
                return;
            }
            PbJSONObject constsObj = new PbJSONObject();
            constsObj.put("5", String.valueOf(10), false);
            String content = constsObj.toJSONString();
            requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryContractRank(hqSessionId, hqPageId, firmId, 0, content);
        }
    }

    /**
     * Same codes, ids and content as requestContractRank but with 101 as the fourth argument; the
     * number goes into slot 6, so its reply fills the rank-sort tab.
     */
    private void requestRankSort() {
        if (stockRecord != null) {
            int firmId = 0;
            String codeString = stockRecord.ContractID;
            if (codeString.equals("000001")) {
                firmId = 81;
            } else if (codeString.equals("399001")) {
                firmId = 83;
            } else if (codeString.equals("399006")) {
                firmId = 90;
            } else if (codeString.equals("399007")) {
                firmId = 87;
            } else {
                return;
            }
            PbJSONObject constsObj = new PbJSONObject();
            constsObj.put("5", String.valueOf(10), false);
            String content = constsObj.toJSONString();
            requestIds[6] = ((PbHQService) hqModule.mModuleObj).HQQueryContractRank(hqSessionId, hqPageId, firmId, 101, content);
        }
    }

    /**
     * Asks for the current day's trend and keeps the number in slot 0. A null stockRecord throws
     * while the arguments are read; that is caught and printed, and no request goes out.
     */
    private void requestTrend() {
        PbJSONObject constsObj = new PbJSONObject();
        constsObj.put("4", "0", false);
        constsObj.put("5", "0", false);
        String content = constsObj.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqSessionId, hqPageId, stockRecord.MarketID, stockRecord.ContractID, content);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current trade date under key 4, 1 under key 5 and index under key 8, keeping the
     * number in slot 5. Nothing is sent unless the newest day held has points, so an empty day
     * ends the chain: after today's reply index is 1, and each older day's reply asks again with
     * the new count until five days are held.
     */
    private void requestFiveDayTrend(int index) {
        boolean validRequest = false;
        PbJSONObject constsObj = new PbJSONObject();
        if (fiveDayTrendRecords.size() > 0) {
            ArrayList<PbTrendRecord> trendRecords1 = fiveDayTrendRecords.get(fiveDayTrendRecords.size() - 1);
            if (trendRecords1 != null && trendRecords1.size() > 0) {
                constsObj.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
                constsObj.put("5", "1", false);
                constsObj.put("8", PbSTD.IntToString(index), false);
                validRequest = true;
            }
        }
        if (!validRequest) {
            return;
        }
        String content = constsObj.toJSONString();

        if (hqModule.mModuleObj != null) {
            requestIds[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqSessionId, hqPageId, stockRecord.MarketID, stockRecord.ContractID, content);
        }
    }

    /**
     * 响应UI事件
     */
    @Override
    public void onClick(View view) {
        // Handles the charts' switch buttons, the self-stock button, the price panel arrow and the
        // minute button. The switch buttons open the landscape page for the same contract and view
        // type with request code 1; onActivityResult reads back the view type it returns.
        switch (view.getId()) {
            case R.id.kLine_switch_btn:
            case R.id.trend_switch_btn: {
                Intent intent = new Intent();
                intent.putExtra("market", stockRecord.MarketID);
                intent.putExtra("code", stockRecord.ContractID);
                intent.putExtra("groupflag", stockRecord.GroupFlag);
                intent.putExtra("viewtype", chartViewType);
                intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.btn_detail_buttom_add_zixuan: {
                // 下面判断是否在自选中或者非单个文字删自选
                if (inSelfStock) {
                    // Single-item mode deletes straight away: the list is searched for the same
                    // code and market, -1 is passed when none matches, and only a result of 0 or
                    // more changes the button and shows a toast. Other setups open the popup menu
                    // instead.
                    if (menuCount == 1 && menuLabels[0].equals("删自选")) {
                        int count = PbSelfStockManager.getInstance().getSelfStockNum();
                        int i = 0;
                        for (; i < count; i++) {
                            if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID)
                                    && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                                break;
                            }
                        }
                        if (i >= count) {
                            i = -1;
                        }

                        PbCodeInfo delStock = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (PbSelfStockManager.getInstance().delSelfStock(hqSessionId, hqPageId, "3", delStock) >= 0) {
                            inSelfStock = false;
                            addSelfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_btn));
                            Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // 拉菜单
                        showBottomMenu(addSelfStockButton);
                    }
                } else {
                    PbCodeInfo stock = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                    ArrayList<PbCodeInfo> addInfo = new ArrayList<PbCodeInfo>(1);
                    addInfo.add(stock);
                    // A result of 0 or more means added; -1 and -2 get their own toasts and any
                    // other negative result shows nothing.
                    int ret = PbSelfStockManager.getInstance().addSelfStock(hqSessionId, hqPageId, "3", addInfo);
                    if (ret >= 0) {
                        inSelfStock = true;
                        if (menuCount == 1 && menuLabels[0].equals("删自选")) {
                            addSelfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_delete_btn));
                        } else {
                            addSelfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_btn_press));
                        }
                        Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                    } else if (ret == (-1)) {
                        Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                    } else if (ret == (-2)) {
                        Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.img_qhxh_detail_xiala: {
                // Toggles the extra price rows; menuHidden records whether they are hidden now.
                if (!menuHidden) {
                    middleDropdownLayout.setVisibility(View.GONE);
                    menuHidden = true;
                } else {
                    middleDropdownLayout.setVisibility(View.VISIBLE);
                    menuHidden = false;
                }
            }
            break;
            case R.id.rb_one_minute_kline:// 专门为了处理分钟点击显示菜单
                showChartMenu(oneMinuteKlineRadio);
                break;
            default:
                break;
        }
    }

    /**
     * Places the popup at the button's left edge with its top the popup's height above the
     * button's top on screen. The popup is built here when initBottomButtons did not build it.
     */
    private void showBottomMenu(View view) {
        if (bottomMenuPopup == null) {
            bottomMenuPopup = new BottomMenuPopup(hostActivity, bottomMenuItems);
            bottomMenuPopup.setListener(this);
        }
        bottomMenuPopup.setOutsideTouchable(true);
        int[] viewLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        int x = viewLoc[0];
        view.getLocationOnScreen(viewLoc);
        int y = viewLoc[1] - bottomMenuPopup.getHeight();
        bottomMenuPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Menu id 100 removes the contract from the self-stock list in the same way as the button in
     * single-item mode, after closing the popup.
     */
    @Override
    public void onMenuItemSelected(int id) {
        if (bottomMenuPopup != null && bottomMenuPopup.isShowing()) {
            bottomMenuPopup.dismiss();
        }
        switch (id) {
            case 100: {
                int count = PbSelfStockManager.getInstance().getSelfStockNum();
                int i = 0;
                for (; i < count; i++) {
                    if (stockRecord.ContractID.equals(PbSelfStockManager.getInstance().getSelfStockByIndex(i).ContractID)
                            && stockRecord.MarketID == PbSelfStockManager.getInstance().getSelfStockByIndex(i).MarketID) {
                        break;
                    }
                }
                if (i >= count) {
                    i = -1;
                }
                PbCodeInfo delStock = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                if (PbSelfStockManager.getInstance().delSelfStock(hqSessionId, hqPageId, "3", delStock) >= 0) {
                    inSelfStock = false;
                    addSelfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_btn));
                    Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A new popup and adapter are made on each tap, listing timeSpanLabels; chartMenuListener
     * receives the chosen position.
     */
    private void showChartMenu(View view) {
        chartMenuPopup = new KlinePopupWindow(hostActivity,
                view, false);
        chartMenuAdapter = new MinutePeriodAdapter(hostActivity, timeSpanLabels);
        chartMenuPopup.setAdapter(chartMenuAdapter);
        chartMenuPopup.setItemClickListener(chartMenuListener);
    }

    /**
     * The gesture detector is built with StockGestureListener, so these methods are not the ones
     * it calls; each does nothing and returns false.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Serves both radio groups. Bottom tabs map to selectBottomTab types: mingxi 0, pankou 1,
     * xinwen 2, ziliao 3, lingzhang 4 and lingdie 5. Chart tabs switch the chart and swap the
     * flipper's view only when moving between the trend views and the K-line views.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_gg_mingxi:
                selectBottomTab(0, false);
                break;
            case R.id.rb_gg_pankou:
                selectBottomTab(1, false);
                break;
            case R.id.rb_gg_lingzhang:
                selectBottomTab(4, true);
                break;
            case R.id.rb_gg_lingdie:
                selectBottomTab(5, true);
                break;
            case R.id.rb_gg_xinwen:
                selectBottomTab(2, true);
                break;
            case R.id.rb_gg_ziliao:
                selectBottomTab(3, false);
                break;

            case R.id.rb_fenshi:
                // Every chart tab resets the minute button's label, which a minute choice had
                // changed.
                oneMinuteKlineRadio.setText("分钟");
                // 分时与五日之间切换不替换Flipper中View
                if (chartViewType != 20) {
                    selectChartType(2, true);
                } else {
                    selectChartType(2, false);
                }
                break;
            case R.id.rb_fiveday:
                oneMinuteKlineRadio.setText("分钟");
                if (chartViewType != 2) {
                    selectChartType(20, true);
                } else {
                    selectChartType(20, false);
                }
                break;
            case R.id.rb_ri_kline:
                oneMinuteKlineRadio.setText("分钟");
                // From another K-line view the K-line chart already sits in the flipper, so only
                // its data changes.
                if (chartViewType != 2 && chartViewType != 20) {
                    selectChartType(3, false);
                } else {
                    selectChartType(3, true);
                }
                break;
            case R.id.rb_week_kline:
                oneMinuteKlineRadio.setText("分钟");
                if (chartViewType != 2 && chartViewType != 20) {
                    selectChartType(4, false);
                } else {
                    selectChartType(4, true);
                }
                break;
            case R.id.rb_month_kline:
                oneMinuteKlineRadio.setText("分钟");
                if (chartViewType != 2 && chartViewType != 20) {
                    selectChartType(5, false);
                } else {
                    selectChartType(5, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows one bottom tab and asks for its data. Choosing the tab already shown does nothing,
     * except the F10 tab, which loads its page each time. The F10 web view lives outside
     * detailFlipper, so each list tab hides the web view and shows the flipper again, and the F10
     * tab does the reverse.
     */
    private void selectBottomTab(int type, boolean reselect) {
        switch (type) {
            case 0: {
                if (bottomTabType != type) {
                    bottomTabType = type;
                } else {
                    break;
                }
                if (tradeDetailView == null) {
                    tradeDetailView = new TradeRecordListView(hostActivity, true);
                }
                // Only reselect true puts the view into the flipper; the tab's data is requested
                // either way.
                if (reselect) {
                    switchBottomView(type, tradeDetailView);
                }

                if (f10WebView != null) {
                    if (f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                }

                // The flipper may still be hidden after the F10 tab was shown.
                if (!detailFlipper.isShown()) {
                    detailFlipper.setVisibility(View.VISIBLE);
                }

                requestTick();
            }
            break;
            case 1: {
                if (bottomTabType != type) {
                    bottomTabType = type;
                } else {
                    break;
                }
                if (detailListView == null) {
                    detailListView = new StockQuoteView(hostActivity, true);
                }
                if (f10WebView != null) {
                    if (f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                }
                if (!detailFlipper.isShown()) {
                    detailFlipper.setVisibility(View.VISIBLE);
                }
                detailListView.setData(stockRecord, null, null);
            }
            break;
            case 2: {
                if (bottomTabType != type) {
                    bottomTabType = type;
                } else {
                    break;
                }
                if (newsView == null) {
                    newsView = new NewsListView(hostActivity);
                    newsView.setOnClick(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent intent = new Intent();
                            intent.putExtra("news_id", filteredNewsList.get(i).newsId);
                            intent.putExtra("typeid", filteredNewsList.get(i).type);
                            String code = stockRecord.ContractID;
                            short market = stockRecord.MarketID;
                            intent.putExtra("news_code", code);
                            intent.putExtra("news_market", market);

                            intent.setClass(hostActivity, PbNewsDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                if (reselect) {
                    switchBottomView(type, newsView);
                }
                if (f10WebView != null) {
                    if (f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                }
                if (!detailFlipper.isShown()) {
                    detailFlipper.setVisibility(View.VISIBLE);
                }

                // requestNews fills the lists later on another thread. filterNewsByType changes
                // the list only when its type differs from newsFilterType, which starts at 0, so
                // this call rebuilds nothing unless another type was chosen before.
                requestNews();
                filterNewsByType(0);
            }
            break;
            case 3: {
                if (bottomTabType != type) {
                    bottomTabType = type;
                }
                // The flipper is hidden first so only the web page shows in the tab area.
                detailFlipper.setVisibility(View.GONE);
                if (f10WebView == null) {
                    f10WebView = (WebView) rootView.findViewById(R.id.webView_f10);
                    if (webViewClient == null) {
                        webViewClient = new InPageWebViewClient();
                    }
                    f10WebView.setWebViewClient(webViewClient);
                    f10WebView.setVisibility(View.VISIBLE);
                    // JavaScript and DOM storage are turned on once, when the web view is first
                    // set up.
                    f10WebView.getSettings().setJavaScriptEnabled(true);
                    f10WebView.getSettings().setDomStorageEnabled(true);
                }
                f10WebView.setVisibility(View.VISIBLE);
                if (detailFlipper.isShown()) {
                    detailFlipper.setVisibility(View.GONE);
                }
                String code = stockRecord.ContractID;
                if (!TextUtils.isEmpty(code)) {
                    // 代码只取前四位
                    String subCode = code.length() > 4 ? code.substring(0, 4) : code;
                    // For example market code X and contract "AB2405" load f10BaseUrl followed by
                    // "X/AB24.html"; an empty code loads nothing.
                    f10WebView.loadUrl(f10BaseUrl + stockRecord.MarketCode + "/" + subCode + ".html");
                }
            }
            break;
            case 4: {
                if (bottomTabType != type) {
                    bottomTabType = type;
                } else {
                    break;
                }
                if (rankView == null) {
                    rankView = new PbTopRankListView(hostActivity);
                }
                if (reselect) {
                    switchBottomView(type, rankView);
                }
                if (f10WebView != null) {
                    if (f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                }
                if (!detailFlipper.isShown()) {
                    detailFlipper.setVisibility(View.VISIBLE);
                }
                // The rank list shows the records held now at once; the reply to the new request
                // replaces them.
                requestContractRank();
                rankView.setData(rankRecords);
            }
            break;
            case 5: {
                if (bottomTabType != type) {
                    bottomTabType = type;
                } else {
                    break;
                }
                if (rankSortView == null) {
                    rankSortView = new PbTopRankView(hostActivity);
                }
                if (reselect) {
                    switchBottomView(type, rankSortView);
                }
                if (f10WebView != null) {
                    if (f10WebView.isShown()) {
                        f10WebView.setVisibility(View.GONE);
                    }
                }
                if (!detailFlipper.isShown()) {
                    detailFlipper.setVisibility(View.VISIBLE);
                }
                requestRankSort();
                rankSortView.setData(rankRecords);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Swaps the flipper's only child in the same way as switchChartView; a type equal to
     * bottomViewType changes nothing.
     */
    private void switchBottomView(int viewType, View view) {
        if (viewType == bottomViewType) {
            return;
        }
        detailFlipper.addView(view);
        bottomViewType = viewType;
        detailFlipper.showNext();
        detailFlipper.removeViewAt(0);
    }

    /**
     * Turns each trend point from index 1 on into a one-minute bar appended to dailyKLines, with
     * the point's price as close and its time times 100 as the bar's time. Nothing is built when
     * the last history bar is dated after the first trend point, or on the same date at or past
     * its time times 100, since history then already covers today.
     */
    private void buildOneMinuteKLine() {
        int trendRecordNum = trendRecordsCopy.size();
        if (trendRecordNum > 0) {
            int kLineNum = dailyKLines.size();
            if (kLineNum > 0) {
                PbTrendRecord trendRecord = trendRecordsCopy.get(0);
                PbKLineRecord klineRecord = dailyKLines.get(kLineNum - 1);
                if (klineRecord.date > trendRecord.date) {
                    return;
                } else if (klineRecord.date == trendRecord.date && klineRecord.time >= trendRecord.time * 100) {
                    return;
                }
            }

            // klineCount restarts at 0 and counts the bars this build appends, which later pushes
            // compare against.
            klineCount = 0;
            for (int i = 1; i < trendRecordNum; i++) {
                PbTrendRecord trendRecord = trendRecordsCopy.get(i);
                PbKLineRecord klineRecord = new PbKLineRecord();
                klineRecord.open = trendRecord.open;
                klineRecord.date = trendRecord.date;
                klineRecord.time = trendRecord.time * 100;
                klineRecord.high = trendRecord.high;
                klineRecord.low = trendRecord.low;
                klineRecord.close = trendRecord.now;
                klineRecord.ccl = trendRecord.ccl;
                klineRecord.volume = (long) trendRecord.volume;
                klineRecord.amount = (long) trendRecord.amount;

                // 非0，才把当前记录加入到临时数据中
                if (klineRecord.low > 0) {
                    // At 800 bars the oldest one is dropped before each append.
                    if (dailyKLines.size() >= 800) {
                        dailyKLines.remove(0);
                    }
                    dailyKLines.add(klineRecord);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Groups trend points 1 to n-1 into 5-minute bars appended to dailyKLines, after the same
     * history overlap check as buildOneMinuteKLine. A bar whose lows are all zero is skipped, and
     * klineCount counts the bars added.
     */
    private void build5MinKLine() {
        int tagBarPeriod = 5;

        int trendRecordNum = trendRecordsCopy.size();
        if (trendRecordNum > 0) {
            int trendDayCount = dailyKLines.size();
            if (trendDayCount > 0) {
                PbTrendRecord trendRecord = trendRecordsCopy.get(0);
                PbKLineRecord klineRecord = dailyKLines.get(trendDayCount - 1);
                if (klineRecord.date > trendRecord.date) {
                    return;
                } else if (klineRecord.date == trendRecord.date && klineRecord.time >= trendRecord.time * 100) {
                    return;
                }
            }
            klineCount = 0;
            // For 13 points, 12 are grouped: count 2 full bars from points 1 to 5 and 6 to 10, and
            // reCount 2 for a partial bar from points 11 and 12.
            int count = (trendRecordNum - 1) / tagBarPeriod;
            int reCount = (trendRecordNum - 1) % tagBarPeriod;

            for (int i = 0; i < count; i++) {
                PbKLineRecord klineRecord = new PbKLineRecord();
                // A full bar opens at its block's first point and takes date and time from its
                // last; high, volume and amount gather over the block, close and open interest
                // take the last non-zero value, and low the smallest non-zero low, starting from
                // the first point's low even when that is zero.
                klineRecord.open = trendRecordsCopy.get(i * tagBarPeriod + 1).open;
                klineRecord.date = trendRecordsCopy.get(i * tagBarPeriod + tagBarPeriod).date;
                klineRecord.time = trendRecordsCopy.get(i * tagBarPeriod + tagBarPeriod).time * 100;
                klineRecord.high = trendRecordsCopy.get(i * tagBarPeriod + 1).high;
                klineRecord.close = trendRecordsCopy.get(i * tagBarPeriod + 1).now;
                klineRecord.ccl = trendRecordsCopy.get(i * tagBarPeriod + 1).ccl;
                klineRecord.volume = (long) trendRecordsCopy.get(i * tagBarPeriod + 1).volume;
                klineRecord.amount = (long) trendRecordsCopy.get(i * tagBarPeriod + 1).amount;
                klineRecord.low = trendRecordsCopy.get(i * tagBarPeriod + 1).low;

                for (int j = 1; j < tagBarPeriod; j++) {
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).now > 0) {
                        klineRecord.close = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).now;
                    }
                    //持仓取周期内最后一个非零持仓
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).ccl > 0) {
                        klineRecord.ccl = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).ccl;
                    }
                    klineRecord.volume += (long) trendRecordsCopy.get(i * tagBarPeriod + 1 + j).volume;
                    klineRecord.amount += (long) trendRecordsCopy.get(i * tagBarPeriod + 1 + j).amount;
                    klineRecord.high = Math.max(klineRecord.high, trendRecordsCopy.get(i * tagBarPeriod + 1 + j).high);
                    // 低点取非零
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low > 0) {
                        if (klineRecord.low == 0) {
                            klineRecord.low = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low;
                        } else {
                            klineRecord.low = Math.min(klineRecord.low, trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low);
                        }
                    }
                }

                // 非0，才把当前记录加入到临时数据中
                if (klineRecord.low > 0) {
                    if (dailyKLines.size() >= 800) {
                        dailyKLines.remove(0);
                    }
                    dailyKLines.add(klineRecord);
                    klineCount++;
                }
            }

            // The partial bar's time comes from TradingTimeUtil for the end of its block: with
            // count 2 the minute index is 15. Its date is that of the last trend point.
            if (reCount > 0) {
                PbKLineRecord klineRecord = new PbKLineRecord();
                klineRecord.open = trendRecordsCopy.get(count * tagBarPeriod + 1).open;
                klineRecord.date = trendRecordsCopy.get(trendRecordNum - 1).date;
                if (stockRecord != null) {
                    klineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((count + 1) * tagBarPeriod, stockRecord) * 100;
                } else {
                    klineRecord.time = trendRecordsCopy.get(trendRecordNum - 1).time * 100;
                }

                klineRecord.close = trendRecordsCopy.get(count * tagBarPeriod + 1).now;
                klineRecord.ccl = trendRecordsCopy.get(count * tagBarPeriod + 1).ccl;
                klineRecord.high = trendRecordsCopy.get(count * tagBarPeriod + 1).high;

                // 低点取非零
                if (trendRecordsCopy.get(count * tagBarPeriod + 1).low > 0) {
                    klineRecord.low = trendRecordsCopy.get(count * tagBarPeriod + 1).low;
                }

                klineRecord.volume = (long) trendRecordsCopy.get(count * tagBarPeriod + 1).volume;
                klineRecord.amount = (long) trendRecordsCopy.get(count * tagBarPeriod + 1).amount;
                for (int i = 1; i < reCount; i++) {
                    if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).now > 0) {
                        klineRecord.close = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).now;
                    }
                    if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).ccl > 0) {
                        klineRecord.ccl = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).ccl;
                    }
                    klineRecord.high = Math.max(klineRecord.high, trendRecordsCopy.get(count * tagBarPeriod + 1 + i).high);
                    // Here a zero low in a later minute is taken when the running low is zero. A
                    // zero never lowers a running low above zero, as in the full bars.
                    if (klineRecord.low == 0) {
                        klineRecord.low = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low;
                    } else if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low > 0) {
                        klineRecord.low = Math.min(klineRecord.low, trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low);
                    }

                    klineRecord.volume = (long) (klineRecord.volume + trendRecordsCopy.get(count * tagBarPeriod + 1 + i).volume);
                    klineRecord.amount = (long) (klineRecord.amount + trendRecordsCopy.get(count * tagBarPeriod + 1 + i).amount);
                }
                if (klineRecord.low > 0) {
                    if (dailyKLines.size() >= 800) {
                        dailyKLines.remove(0);
                    }
                    dailyKLines.add(klineRecord);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Same as build5MinKLine with 60-minute blocks: 150 points give 149 to group, that is count 2
     * full bars and a partial bar of 29 points timed at minute index 180.
     */
    private void buildHourKLine() {
        int tagBarPeriod = 60;

        int trendRecordNum = trendRecordsCopy.size();
        if (trendRecordNum > 0) {
            int trendDayCount = dailyKLines.size();
            if (trendDayCount > 0) {
                PbTrendRecord trendRecord = trendRecordsCopy.get(0);
                PbKLineRecord klineRecord = dailyKLines.get(trendDayCount - 1);
                if (klineRecord.date > trendRecord.date) {
                    return;
                } else if (klineRecord.date == trendRecord.date && klineRecord.time >= trendRecord.time * 100) {
                    return;
                }
            }
            int count = (trendRecordNum - 1) / tagBarPeriod;
            int reCount = (trendRecordNum - 1) % tagBarPeriod;
            klineCount = 0;
            for (int i = 0; i < count; i++) {
                PbKLineRecord klineRecord = new PbKLineRecord();
                klineRecord.open = trendRecordsCopy.get(i * tagBarPeriod + 1).open;
                klineRecord.date = trendRecordsCopy.get(i * tagBarPeriod + 1 + tagBarPeriod - 1).date;
                klineRecord.time = trendRecordsCopy.get(i * tagBarPeriod + 1 + tagBarPeriod - 1).time * 100;
                klineRecord.high = trendRecordsCopy.get(i * tagBarPeriod + 1).high;
                klineRecord.close = trendRecordsCopy.get(i * tagBarPeriod + 1).now;
                klineRecord.ccl = trendRecordsCopy.get(i * tagBarPeriod + 1).ccl;
                klineRecord.volume = (long) trendRecordsCopy.get(i * tagBarPeriod + 1).volume;
                klineRecord.amount = (long) trendRecordsCopy.get(i * tagBarPeriod + 1).amount;
                klineRecord.low = trendRecordsCopy.get(i * tagBarPeriod + 1).low;

                for (int j = 1; j < tagBarPeriod; j++) {
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).now > 0) {
                        klineRecord.close = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).now;
                    }
                    //持仓取周期内最后一个非零持仓
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).ccl > 0) {
                        klineRecord.ccl = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).ccl;
                    }
                    klineRecord.volume += (long) trendRecordsCopy.get(i * tagBarPeriod + 1 + j).volume;
                    klineRecord.amount += (long) trendRecordsCopy.get(i * tagBarPeriod + 1 + j).amount;
                    klineRecord.high = Math.max(klineRecord.high, trendRecordsCopy.get(i * tagBarPeriod + 1 + j).high);
                    // 低点取非零
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low > 0) {
                        if (klineRecord.low == 0) {
                            klineRecord.low = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low;
                        } else {
                            klineRecord.low = Math.min(klineRecord.low, trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low);
                        }
                    }
                }

                // 非0，才把当前记录加入到临时数据中
                if (klineRecord.low > 0) {
                    if (dailyKLines.size() >= 800) {
                        dailyKLines.remove(0);
                    }
                    dailyKLines.add(klineRecord);
                    klineCount++;
                }
            }

            if (reCount > 0) {
                PbKLineRecord klineRecord = new PbKLineRecord();
                klineRecord.open = trendRecordsCopy.get(count * tagBarPeriod + 1).open;
                klineRecord.date = trendRecordsCopy.get(trendRecordNum - 1).date;
                if (stockRecord != null) {
                    klineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((count + 1) * tagBarPeriod, stockRecord) * 100;
                } else {
                    klineRecord.time = trendRecordsCopy.get(trendRecordNum - 1).time * 100;
                }

                klineRecord.close = trendRecordsCopy.get(count * tagBarPeriod + 1).now;
                klineRecord.ccl = trendRecordsCopy.get(count * tagBarPeriod + 1).ccl;
                klineRecord.high = trendRecordsCopy.get(count * tagBarPeriod + 1).high;

                // 低点取非零
                if (trendRecordsCopy.get(count * tagBarPeriod + 1).low > 0) {
                    klineRecord.low = trendRecordsCopy.get(count * tagBarPeriod + 1).low;
                }

                klineRecord.volume = (long) trendRecordsCopy.get(count * tagBarPeriod + 1).volume;
                klineRecord.amount = (long) trendRecordsCopy.get(count * tagBarPeriod + 1).amount;
                for (int i = 1; i < reCount; i++) {
                    if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).now > 0) {
                        klineRecord.close = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).now;
                    }
                    if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).ccl > 0) {
                        klineRecord.ccl = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).ccl;
                    }
                    klineRecord.high = Math.max(klineRecord.high, trendRecordsCopy.get(count * tagBarPeriod + 1 + i).high);
                    if (klineRecord.low == 0) {
                        klineRecord.low = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low;
                    } else if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low > 0) {
                        klineRecord.low = Math.min(klineRecord.low, trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low);
                    }

                    klineRecord.volume = (long) (klineRecord.volume + trendRecordsCopy.get(count * tagBarPeriod + 1 + i).volume);
                    klineRecord.amount = (long) (klineRecord.amount + trendRecordsCopy.get(count * tagBarPeriod + 1 + i).amount);
                }
                if (klineRecord.low > 0) {
                    if (dailyKLines.size() >= 800) {
                        dailyKLines.remove(0);
                    }
                    dailyKLines.add(klineRecord);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Builds today's bars of the given length into periodKLines, cleared first, as build5MinKLine
     * does but with no history overlap check; aggregateMinuteKLine decides later whether they are
     * used. With no trend points the list stays empty and klineCount is not reset.
     */
    private void buildPeriodKLine(int period) {
        int tagBarPeriod = period;

        int trendRecordNum = trendRecordsCopy.size();

        // 清空聚合数组
        periodKLines.clear();
        if (trendRecordNum > 0) {
            int count = (trendRecordNum - 1) / tagBarPeriod;
            int reCount = (trendRecordNum - 1) % tagBarPeriod;
            klineCount = 0;
            for (int i = 0; i < count; i++) {
                PbKLineRecord klineRecord = new PbKLineRecord();
                klineRecord.open = trendRecordsCopy.get(i * tagBarPeriod + 1).open;
                klineRecord.date = trendRecordsCopy.get(i * tagBarPeriod + tagBarPeriod).date;
                klineRecord.time = trendRecordsCopy.get(i * tagBarPeriod + tagBarPeriod).time * 100;
                klineRecord.high = trendRecordsCopy.get(i * tagBarPeriod + 1).high;
                klineRecord.close = trendRecordsCopy.get(i * tagBarPeriod + 1).now;
                klineRecord.ccl = trendRecordsCopy.get(i * tagBarPeriod + 1).ccl;
                klineRecord.volume = (long) trendRecordsCopy.get(i * tagBarPeriod + 1).volume;
                klineRecord.amount = (long) trendRecordsCopy.get(i * tagBarPeriod + 1).amount;
                klineRecord.low = trendRecordsCopy.get(i * tagBarPeriod + 1).low;

                for (int j = 1; j < tagBarPeriod; j++) {
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).now > 0) {
                        klineRecord.close = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).now;
                    }
                    //持仓取周期内最后一个非零持仓
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).ccl > 0) {
                        klineRecord.ccl = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).ccl;
                    }
                    klineRecord.volume += (long) trendRecordsCopy.get(i * tagBarPeriod + 1 + j).volume;
                    klineRecord.amount += (long) trendRecordsCopy.get(i * tagBarPeriod + 1 + j).amount;
                    klineRecord.high = Math.max(klineRecord.high, trendRecordsCopy.get(i * tagBarPeriod + 1 + j).high);
                    // 低点取非零
                    if (trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low > 0) {
                        if (klineRecord.low == 0) {
                            klineRecord.low = trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low;
                        } else {
                            klineRecord.low = Math.min(klineRecord.low, trendRecordsCopy.get(i * tagBarPeriod + 1 + j).low);
                        }
                    }
                }

                // 非0，才把当前记录加入到临时数据中
                if (klineRecord.low > 0) {
                    if (periodKLines.size() >= 800) {
                        periodKLines.remove(0);
                    }
                    periodKLines.add(klineRecord);
                    klineCount++;
                }
            }

            if (reCount > 0) {
                PbKLineRecord klineRecord = new PbKLineRecord();
                klineRecord.open = trendRecordsCopy.get(count * tagBarPeriod + 1).open;
                klineRecord.date = trendRecordsCopy.get(trendRecordNum - 1).date;
                if (stockRecord != null) {
                    klineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((count + 1) * tagBarPeriod, stockRecord) * 100;
                } else {
                    klineRecord.time = trendRecordsCopy.get(trendRecordNum - 1).time * 100;
                }

                klineRecord.close = trendRecordsCopy.get(count * tagBarPeriod + 1).now;
                klineRecord.ccl = trendRecordsCopy.get(count * tagBarPeriod + 1).ccl;
                klineRecord.high = trendRecordsCopy.get(count * tagBarPeriod + 1).high;

                // 低点取非零
                if (trendRecordsCopy.get(count * tagBarPeriod + 1).low > 0) {
                    klineRecord.low = trendRecordsCopy.get(count * tagBarPeriod + 1).low;
                }

                klineRecord.volume = (long) trendRecordsCopy.get(count * tagBarPeriod + 1).volume;
                klineRecord.amount = (long) trendRecordsCopy.get(count * tagBarPeriod + 1).amount;
                for (int i = 1; i < reCount; i++) {
                    if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).now > 0) {
                        klineRecord.close = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).now;
                    }
                    if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).ccl > 0) {
                        klineRecord.ccl = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).ccl;
                    }
                    klineRecord.high = Math.max(klineRecord.high, trendRecordsCopy.get(count * tagBarPeriod + 1 + i).high);
                    if (klineRecord.low == 0) {
                        klineRecord.low = trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low;
                    } else if (trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low > 0) {
                        klineRecord.low = Math.min(klineRecord.low, trendRecordsCopy.get(count * tagBarPeriod + 1 + i).low);
                    }

                    klineRecord.volume = (long) (klineRecord.volume + trendRecordsCopy.get(count * tagBarPeriod + 1 + i).volume);
                    klineRecord.amount = (long) (klineRecord.amount + trendRecordsCopy.get(count * tagBarPeriod + 1 + i).amount);
                }
                if (klineRecord.low > 0) {
                    if (periodKLines.size() >= 800) {
                        periodKLines.remove(0);
                    }
                    periodKLines.add(klineRecord);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Merges the minute-based history bars in dailyKLines into larger bars. A history bar is
     * folded into the current one only while TradingTimeUtil reports the same bar and fewer than
     * step bars have been taken. The partial bars from buildPeriodKLine are then appended, unless
     * history already reaches today's first trend minute.
     */
    private void aggregateMinuteKLine(int type) {
        // 决定聚合方式
        int step = 6;
        // The step is how many history bars make one merged bar: type 10 gives 4, types 8 and 6
        // give 3, type 11 gives 2 and any other type 6.
        int count = dailyKLines.size();

        // 清空聚合数组
        minuteKLines.clear();
        if (count > 0) {
            if (type == 10) {
                step = 4;
            } else if (type == 8) {
                step = 3;
            } else if (type == 6) {
                step = 3;
            } else if (type == 11) {
                step = 2;
            }

            // Item starts as a copy of the first history record, so its volume and amount are
            // zeroed and then rebuilt by the loop. The loop's first pass adds record 0's own
            // values back onto it.
            PbKLineRecord item = new PbKLineRecord();
            item.Copy(dailyKLines.get(0));
            item.volume = 0L;
            item.amount = 0L;
            item.volSell = 0.0;
            int stepCount = 0;
            for (int i = 0; i < count; i++) {
                // A history bar joins the current one while it is in the same trading section and
                // fewer than step bars are in it. With step 3 and five bars in one section, bars 0
                // to 2 become one merged bar and bars 3 and 4 a second; a change of section starts
                // a new bar early.
                if (TradingTimeUtil.isSameTradingSection(item, dailyKLines.get(i), stockRecord) && stepCount < step) {
                    stepCount++;

                    item.date = dailyKLines.get(i).date;
                    item.time = dailyKLines.get(i).time;
                    item.close = dailyKLines.get(i).close;
                    item.high = Math.max(item.high, dailyKLines.get(i).high);
                    // Low takes the plain minimum here, so a zero low in history carries into the
                    // merged bar.
                    item.low = Math.min(item.low, dailyKLines.get(i).low);
                    item.volume += dailyKLines.get(i).volume;
                    item.volSell += dailyKLines.get(i).volSell;
                    item.amount += dailyKLines.get(i).amount;

                    item.raiseNum = dailyKLines.get(i).raiseNum;
                    item.fallNum = dailyKLines.get(i).fallNum;
                } else {
                    // A new bar begins at a copy of the history record that did not fit, so later
                    // merges leave the list entries unchanged.
                    minuteKLines.add(item);

                    item = new PbKLineRecord();
                    item.Copy(dailyKLines.get(i));
                    stepCount = 1;
                }
                // The bar being built is added after the last history bar, whether that bar was
                // merged into it or started it.
                if (i >= (count - 1)) {
                    minuteKLines.add(item);
                }
            }
        }

        // History that already reaches today's first trend point keeps today's built bars out, the
        // same check the 1, 5 and 60 minute builders make; with no trend points nothing is
        // appended either.
        int periodKLineNum = minuteKLines.size();
        if (periodKLineNum > 0) {
            if (trendRecordsCopy == null || trendRecordsCopy.size() <= 0) {
                return;
            }
            PbTrendRecord trendRecord = trendRecordsCopy.get(0);
            PbKLineRecord klineRecord = minuteKLines.get(periodKLineNum - 1);
            if (klineRecord.date > trendRecord.date) {
                return;
            } else if (klineRecord.date == trendRecord.date && klineRecord.time >= trendRecord.time * 100) {
                return;
            }
        }
        // 拼接聚合完后的非整点K线
        for (int i = 0; i < periodKLines.size(); i++) {
            if (minuteKLines.size() >= 800) {
                minuteKLines.remove(0);
            }
            minuteKLines.add(periodKLines.get(i));
        }
    }

    /**
     * Folds a quote push into the day bars, doing nothing unless the data is valid and the last or
     * open price is non-zero. An empty list or a later trade date appends a bar from the quote,
     * the same date updates the last bar, and an earlier date is ignored.
     */
    public void updateDailyKLine(PbStockRecord stockRecord, boolean validData, ArrayList<PbKLineRecord> dailyKLines) {
        // 数据结构不为空并且有效
        if ((validData) && (stockRecord != null) && ((stockRecord.HQRecord.nLastPrice != 0) || (stockRecord.HQRecord.nOpenPrice != 0))) {
            int size = dailyKLines.size();
            boolean newtime = false;

            // With an empty list the first test already holds, so the last bar is never read from
            // an empty list.
            if (size == 0 || stockRecord.HQRecord.nTradeDate > dailyKLines.get(size - 1).date) {
                newtime = true;
            } else if (stockRecord.HQRecord.nTradeDate == dailyKLines.get(size - 1).date) {
                newtime = false;
            } else {
                return;
            }

            if (newtime) {
                if (size >= 800) {
                    // 超过最大存储数后，移除第一个点K线
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    dailyKLines.remove(0);
                }
                PbKLineRecord newKLineRecord = new PbKLineRecord();
                newKLineRecord.date = stockRecord.HQRecord.nTradeDate;
                newKLineRecord.volume = (long) stockRecord.HQRecord.volume;
                newKLineRecord.amount = (long) stockRecord.HQRecord.amount;
                newKLineRecord.high = stockRecord.HQRecord.nHighPrice;
                newKLineRecord.low = stockRecord.HQRecord.nLowPrice;
                newKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
                newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
                newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
                dailyKLines.add(newKLineRecord);
            } else {
                // Volume, amount and open interest are the quote's day totals, so they replace the
                // bar's values; high and low change only when the quote's are non-zero.
                PbKLineRecord updateKLineRecord = dailyKLines.get(size - 1);
                updateKLineRecord.volume = (long) stockRecord.HQRecord.volume;
                updateKLineRecord.amount = (long) stockRecord.HQRecord.amount;
                updateKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                if (stockRecord.HQRecord.nHighPrice != 0) {
                    updateKLineRecord.high = stockRecord.HQRecord.nHighPrice;
                }
                if (stockRecord.HQRecord.nLowPrice != 0) {
                    updateKLineRecord.low = stockRecord.HQRecord.nLowPrice;
                }
                updateKLineRecord.close = stockRecord.HQRecord.nLastPrice;
            }
        }
    }

    /**
     * Same pattern for week bars using TradingTimeUtil.isSameWeek: a later date in another week
     * starts a bar, a date not earlier in the same week updates the last one, and anything else is
     * ignored.
     */
    public void updateWeekKLine(PbStockRecord stockRecord, boolean validData, ArrayList<PbKLineRecord> weekKLines) {
        // 数据结构不为空并且有效
        if ((validData) && (stockRecord != null) && ((stockRecord.HQRecord.nLastPrice != 0) || (stockRecord.HQRecord.nOpenPrice != 0))) {
            int size = weekKLines.size();
            boolean newtime = false;

            if (size == 0 || ((stockRecord.HQRecord.nTradeDate > weekKLines.get(size - 1).date) && !TradingTimeUtil.isSameWeek(stockRecord.HQRecord.nTradeDate, weekKLines.get(size - 1).date))) {
                newtime = true;
            } else if ((stockRecord.HQRecord.nTradeDate >= weekKLines.get(size - 1).date) && TradingTimeUtil.isSameWeek(stockRecord.HQRecord.nTradeDate, weekKLines.get(size - 1).date)) {
                newtime = false;
            } else {
                return;
            }

            if (newtime) {
                if (size >= 800) {
                    // 超过最大存储数后，移除第一个点K线
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    weekKLines.remove(0);
                }
                PbKLineRecord newKLineRecord = new PbKLineRecord();
                newKLineRecord.date = stockRecord.HQRecord.nTradeDate;
                newKLineRecord.volume = (long) stockRecord.HQRecord.volume;
                newKLineRecord.amount = (long) stockRecord.HQRecord.amount;
                newKLineRecord.high = stockRecord.HQRecord.nHighPrice;
                newKLineRecord.low = stockRecord.HQRecord.nLowPrice;
                newKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
                newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
                newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
                weekKLines.add(newKLineRecord);
            } else {
                // Unlike the day bar, the week bar grows by each push's own deal: 10 lots at an
                // average of 2500 add 10 to volume and 25000 to amount. High and low only widen, a
                // zero low is ignored, and the bar's date moves to the quote's date.
                PbKLineRecord updateKLineRecord = weekKLines.get(size - 1);
                // 周期内现量累加
                updateKLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                updateKLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                updateKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                if (updateKLineRecord.high < stockRecord.HQRecord.nHighPrice) {
                    updateKLineRecord.high = stockRecord.HQRecord.nHighPrice;
                }
                if ((updateKLineRecord.low > stockRecord.HQRecord.nLowPrice) && (stockRecord.HQRecord.nLowPrice > 0)) {
                    updateKLineRecord.low = stockRecord.HQRecord.nLowPrice;
                }
                updateKLineRecord.close = stockRecord.HQRecord.nLastPrice;

                updateKLineRecord.date = stockRecord.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Same as updateWeekKLine with isSameMonth in place of isSameWeek.
     */
    public void updateMonthKLine(PbStockRecord stockRecord, boolean validData, ArrayList<PbKLineRecord> monthKLines) {
        // 数据结构不为空并且有效
        if ((validData) && (stockRecord != null) && ((stockRecord.HQRecord.nLastPrice != 0) || (stockRecord.HQRecord.nOpenPrice != 0))) {
            int size = monthKLines.size();
            boolean newtime = false;

            if (size == 0 || ((stockRecord.HQRecord.nTradeDate > monthKLines.get(size - 1).date) && !TradingTimeUtil.isSameMonth(stockRecord.HQRecord.nTradeDate, monthKLines.get(size - 1).date))) {
                newtime = true;
            } else if ((stockRecord.HQRecord.nTradeDate >= monthKLines.get(size - 1).date) && TradingTimeUtil.isSameMonth(stockRecord.HQRecord.nTradeDate, monthKLines.get(size - 1).date)) {
                newtime = false;
            } else {
                return;
            }

            if (newtime) {
                if (size >= 800) {
                    // 超过最大存储数后，移除第一个点K线
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    monthKLines.remove(0);
                }
                PbKLineRecord newKLineRecord = new PbKLineRecord();
                newKLineRecord.date = stockRecord.HQRecord.nTradeDate;
                newKLineRecord.volume = (long) stockRecord.HQRecord.volume;
                newKLineRecord.amount = (long) stockRecord.HQRecord.amount;
                newKLineRecord.high = stockRecord.HQRecord.nHighPrice;
                newKLineRecord.low = stockRecord.HQRecord.nLowPrice;
                newKLineRecord.open = stockRecord.HQRecord.nOpenPrice;
                newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
                newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
                monthKLines.add(newKLineRecord);
            } else {
                PbKLineRecord updateKLineRecord = monthKLines.get(size - 1);
                // 周期内现量累加
                updateKLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                updateKLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                updateKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                if (updateKLineRecord.high < stockRecord.HQRecord.nHighPrice) {
                    updateKLineRecord.high = stockRecord.HQRecord.nHighPrice;
                }
                if ((updateKLineRecord.low > stockRecord.HQRecord.nLowPrice) && (stockRecord.HQRecord.nLowPrice > 0)) {
                    updateKLineRecord.low = stockRecord.HQRecord.nLowPrice;
                }
                updateKLineRecord.close = stockRecord.HQRecord.nLastPrice;

                updateKLineRecord.date = stockRecord.HQRecord.nTradeDate;
            }
        }
    }

    /**
     * Folds a quote push into the 3, 15, 30, 120 and 240 minute bars. The bar index for the
     * elapsed trading minutes decides whether the last bar is updated, the push is ignored, or new
     * bars are appended.
     */
    public void updateMinuteKLine(PbStockRecord stockRecord, boolean validData, ArrayList<PbKLineRecord> minuteKLines) {
        // 数据结构不为空并且有效
        if ((validData) && (stockRecord != null) && ((stockRecord.HQRecord.nLastPrice != 0) || (stockRecord.HQRecord.nOpenPrice != 0))
                && (stockRecord.HQRecord != null && stockRecord.HQRecord.bPriceOrVolumeUpdated)) {
            // The quote's update flag is cleared so the same update is not counted on a later
            // call; pushes outside trading time are then dropped, using the update time divided by
            // 100000, the value a trend point takes as its time.
            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

            // 非交易时段内推送的行情都不刷新
            if (!TradingTimeUtil.isInTradingTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
                return;
            }

            // 获取当前时间在一天中所处位置
            int minuteDifference = QuoteFormatter.getElapsedTradingMinutes(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);

            int size = minuteKLines.size();

            // 决定周期
            int step;
            int currentTagIndex;
            // The period constants match selectChartType: 8 is 3 minutes, 6 is 15, 9 is 30, 10 is
            // 240 and 11 is 120. The index is the elapsed minutes divided by the step, rounded up,
            // minus one: with step 15, 30 minutes give 1 and 31 give 2.
            if (getKLineType() == 8) {
                currentTagIndex = minuteDifference / 3;
                if ((minuteDifference % 3) != 0) {
                    currentTagIndex = currentTagIndex + 1;
                }
                currentTagIndex = currentTagIndex - 1;
                step = 3;
            } else if (getKLineType() == 6) {
                currentTagIndex = minuteDifference / 15;
                if ((minuteDifference % 15) != 0) {
                    currentTagIndex = currentTagIndex + 1;
                }
                currentTagIndex = currentTagIndex - 1;
                step = 15;
            } else if (getKLineType() == 9) {
                currentTagIndex = minuteDifference / 30;
                if ((minuteDifference % 30) != 0) {
                    currentTagIndex = currentTagIndex + 1;
                }
                currentTagIndex = currentTagIndex - 1;
                step = 30;
            } else if (getKLineType() == 10) {
                currentTagIndex = minuteDifference / 240;
                if ((minuteDifference % 240) != 0) {
                    currentTagIndex = currentTagIndex + 1;
                }
                currentTagIndex = currentTagIndex - 1;
                step = 240;
            } else if (getKLineType() == 11) {
                currentTagIndex = minuteDifference / 120;
                if ((minuteDifference % 120) != 0) {
                    currentTagIndex = currentTagIndex + 1;
                }
                currentTagIndex = currentTagIndex - 1;
                step = 120;
            } else {
                currentTagIndex = 0;
                step = 3;
            }

            // An index equal to klineCount minus 1 updates the last bar; a smaller one belongs to
            // a closed bar and is ignored. A larger index appends bars up to it: with klineCount 4
            // and index 6, bars 4 and 5 are flat fillers at the last bar's open with zero volume,
            // bar 6 opens at the pushed price, and klineCount ends at 7. With an empty list only
            // the bar at the index is added.
            if (currentTagIndex <= (klineCount - 1) && size > 0) {
                if (currentTagIndex == (klineCount - 1) && (size > 0)) {
                    PbKLineRecord newKLineRecord = minuteKLines.get(size - 1);
                    // 处于同一个周期的时候，对成交量和成交额进行累计
                    newKLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                    newKLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                    if (newKLineRecord.high < stockRecord.HQRecord.nLastPrice) {
                        newKLineRecord.high = stockRecord.HQRecord.nLastPrice;
                    }

                    if (newKLineRecord.low > stockRecord.HQRecord.nLastPrice) {
                        newKLineRecord.low = stockRecord.HQRecord.nLastPrice;
                    }

                    newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
                    newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
                }
            } else {
                for (int i = klineCount; i <= currentTagIndex; i++) {
                    if (i == currentTagIndex) {
                        PbKLineRecord newKLineRecord = new PbKLineRecord();

                        newKLineRecord.date = stockRecord.HQRecord.nUpdateDate;
                        newKLineRecord.volume = (long) stockRecord.HQRecord.currentCJ;
                        newKLineRecord.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        newKLineRecord.high = stockRecord.HQRecord.nLastPrice;
                        newKLineRecord.low = stockRecord.HQRecord.nLastPrice;
                        newKLineRecord.open = stockRecord.HQRecord.nLastPrice;
                        newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
                        newKLineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((currentTagIndex + 1) * step, stockRecord) * 100;
                        newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                        if (minuteKLines.size() >= 800) {
                            minuteKLines.remove(0);
                        }
                        minuteKLines.add(newKLineRecord);
                        klineCount = klineCount + 1;
                    } else if (minuteKLines.size() > 0) {
                        // 中间缺失的周期以上一根K线的开盘价补齐
                        PbKLineRecord newKLineRecord = new PbKLineRecord();

                        newKLineRecord.date = minuteKLines.get(minuteKLines.size() - 1).date;
                        newKLineRecord.volume = 0L;
                        newKLineRecord.amount = 0L;
                        newKLineRecord.high = minuteKLines.get(minuteKLines.size() - 1).open;
                        newKLineRecord.low = minuteKLines.get(minuteKLines.size() - 1).open;
                        newKLineRecord.open = minuteKLines.get(minuteKLines.size() - 1).open;
                        newKLineRecord.close = minuteKLines.get(minuteKLines.size() - 1).open;
                        newKLineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((i + 1) * step, stockRecord) * 100;
                        newKLineRecord.ccl = minuteKLines.get(minuteKLines.size() - 1).ccl;

                        if (minuteKLines.size() >= 800) {
                            minuteKLines.remove(0);
                        }
                        minuteKLines.add(newKLineRecord);
                        klineCount = klineCount + 1;
                    }
                }
            }
        }
    }

    /**
     * The same push handling for the 1, 5 and 60 minute views, whose bars live in dailyKLines:
     * period 7 has step 1 and index minutes minus 1, while periods 4 and 5 use steps 5 and 60 and
     * round up as updateMinuteKLine does.
     */
    public void updatePeriodKLine(PbStockRecord stockRecord, boolean validData, ArrayList<PbKLineRecord> minuteKLines) {
        // 数据结构不为空并且有效
        if ((validData) && (stockRecord != null) && ((stockRecord.HQRecord.nLastPrice != 0) || (stockRecord.HQRecord.nOpenPrice != 0))
                && (stockRecord.HQRecord != null && stockRecord.HQRecord.bPriceOrVolumeUpdated)) {
            stockRecord.HQRecord.bPriceOrVolumeUpdated = false;

            // 非交易时段内推送的行情都不刷新
            if (!TradingTimeUtil.isInTradingTime(stockRecord.HQRecord.nUpdateTime / 100000, stockRecord)) {
                return;
            }

            // 获取当前时间在一天中所处位置
            int minuteDifference = QuoteFormatter.getElapsedTradingMinutes(stockRecord.HQRecord.nUpdateTime / 1000, stockRecord);

            int size = minuteKLines.size();

            // 决定周期
            int step;
            int currentTagIndex;
            if (getKLineType() == 7) {
                currentTagIndex = minuteDifference / 1 - 1;
                step = 1;
            } else if (getKLineType() == 4) {
                currentTagIndex = minuteDifference / 5;
                if ((minuteDifference % 5) != 0) {
                    currentTagIndex = currentTagIndex + 1;
                }
                currentTagIndex = currentTagIndex - 1;
                step = 5;
            } else if (getKLineType() == 5) {
                currentTagIndex = minuteDifference / 60;
                if ((minuteDifference % 60) != 0) {
                    currentTagIndex = currentTagIndex + 1;
                }
                currentTagIndex = currentTagIndex - 1;
                step = 60;
            } else {
                currentTagIndex = 0;
                step = 1;
            }

            if (currentTagIndex <= (klineCount - 1) && size > 0) {
                if (currentTagIndex == (klineCount - 1) && (size > 0)) {
                    PbKLineRecord newKLineRecord = minuteKLines.get(size - 1);
                    // 处于同一个周期的时候，对成交量和成交额进行累计
                    newKLineRecord.volume += (long) stockRecord.HQRecord.currentCJ;
                    newKLineRecord.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);

                    if (newKLineRecord.high < stockRecord.HQRecord.nLastPrice) {
                        newKLineRecord.high = stockRecord.HQRecord.nLastPrice;
                    }

                    if (newKLineRecord.low > stockRecord.HQRecord.nLastPrice) {
                        newKLineRecord.low = stockRecord.HQRecord.nLastPrice;
                    }

                    newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
                    newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;
                }
            } else {
                for (int i = klineCount; i <= currentTagIndex; i++) {
                    if (i == currentTagIndex) {
                        PbKLineRecord newKLineRecord = new PbKLineRecord();

                        newKLineRecord.date = stockRecord.HQRecord.nUpdateDate;
                        newKLineRecord.volume = (long) stockRecord.HQRecord.currentCJ;
                        newKLineRecord.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
                        newKLineRecord.high = stockRecord.HQRecord.nLastPrice;
                        newKLineRecord.low = stockRecord.HQRecord.nLastPrice;
                        newKLineRecord.open = stockRecord.HQRecord.nLastPrice;
                        newKLineRecord.close = stockRecord.HQRecord.nLastPrice;
                        newKLineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((currentTagIndex + 1) * step, stockRecord) * 100;
                        newKLineRecord.ccl = stockRecord.HQRecord.dOpenInterest;

                        if (minuteKLines.size() >= 800) {
                            minuteKLines.remove(0);
                        }
                        minuteKLines.add(newKLineRecord);
                        klineCount = klineCount + 1;
                    } else if (minuteKLines.size() > 0) {
                        // 中间缺失的周期以上一根K线的开盘价补齐
                        PbKLineRecord newKLineRecord = new PbKLineRecord();

                        newKLineRecord.date = minuteKLines.get(minuteKLines.size() - 1).date;
                        newKLineRecord.volume = 0L;
                        newKLineRecord.amount = 0L;
                        newKLineRecord.high = minuteKLines.get(minuteKLines.size() - 1).open;
                        newKLineRecord.low = minuteKLines.get(minuteKLines.size() - 1).open;
                        newKLineRecord.open = minuteKLines.get(minuteKLines.size() - 1).open;
                        newKLineRecord.close = minuteKLines.get(minuteKLines.size() - 1).open;
                        newKLineRecord.time = TradingTimeUtil.getTimeByMinuteIndex((i + 1) * step, stockRecord) * 100;
                        newKLineRecord.ccl = minuteKLines.get(minuteKLines.size() - 1).ccl;

                        if (minuteKLines.size() >= 800) {
                            minuteKLines.remove(0);
                        }
                        minuteKLines.add(newKLineRecord);
                        klineCount = klineCount + 1;
                    }
                }
            }
        }
    }

    // K线周期类型
    public int getKLineType() {
        // Returns the chart's period constant, or 1 before the K-line chart exists.
        if (klineChartController != null) {
            return klineChartController.getPeriod();
        }
        return 1;
    }

    /**
     * Except while the intraday trend is showing, resets the global day, minute, month and week
     * K-line lists, clears the chart's K-line flag and redraws the chart empty.
     */
    public void resetKLineCache() {
        if (chartViewType != 2) {
            globalData.resetKLineDataArray();
            globalData.resetKLineMinArray();
            globalData.resetKLineMonthArray();
            globalData.resetKLineWeekArray();
            stopKLineUpdate();
            if (klineChartController != null) {
                klineChartController.refresh();
            }
        }
    }

    public void stopKLineUpdate() {
        if (klineChartController != null) {
            klineChartController.setKLineFlag(false);
        }
    }

    /**
     * Clears the deal lists and shown news, reloads the news if its tab view exists, and reloads
     * the F10 page if it was created, all for the current stockRecord.
     */
    public void resetData() {
        if (dealRecords != null) {
            dealRecords.clear();
        }
        if (dealList != null) {
            dealList.clear();
        }
        filteredNewsList.clear();
        if (newsView != null) {
            newsView.setNews(filteredNewsList);
            requestNews();
            filterNewsByType(0);
        }
        if (f10WebView != null) {
            String code = stockRecord.ContractID;
            String subCode = code.length() > 4 ? code.substring(0, 4) : code;
            f10WebView.loadUrl(f10BaseUrl + stockRecord.MarketCode + "/" + subCode + ".html");
        }
    }

    /**
     * Adds a quote push to the day's trend points, with the update time divided by 100000 as the
     * point's time. For example a last point with volume 20 and a push of 4 at the same time leave
     * volume 24 and take the push's price.
     */
    public void updateTrendData(PbStockRecord stockRecord, boolean validData) {
        // 收到一个推送
        if (validData) {
            PbTrendRecord newTrendRecord = new PbTrendRecord();

            newTrendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
            newTrendRecord.volume = stockRecord.HQRecord.currentCJ;
            newTrendRecord.now = stockRecord.HQRecord.nLastPrice;
            newTrendRecord.date = stockRecord.HQRecord.nTradeDate;
            newTrendRecord.average = stockRecord.HQRecord.nAveragePrice;

            int count = trendRecords.size();

            // An earlier time than the last point is dropped; a later one adds a point unless more
            // than 1500 are already held.
            if (count != 0 && newTrendRecord.time < trendRecords.get(trendRecords.size() - 1).time) {
                return;
            }

            if (count == 0 || newTrendRecord.time > trendRecords.get(trendRecords.size() - 1).time) {
                // 防止数量超过最大数
                if (count > 1500) {
                    return;
                }
                trendRecords.add(newTrendRecord);
            } else {
                trendRecords.get(trendRecords.size() - 1).volume += newTrendRecord.volume;
                trendRecords.get(trendRecords.size() - 1).time = newTrendRecord.time;
                trendRecords.get(trendRecords.size() - 1).now = newTrendRecord.now;
            }
        }
    }

    /**
     * Adds a deal when the day's total volume has grown, taking the growth as its volume: totals
     * 1200 then 1250 give a deal of 50. A total that has not grown adds nothing.
     */
    public void updateDealData(PbStockRecord stockRecord, boolean validData) {
        if (validData) {
            PbDealRecord mDealRecord = new PbDealRecord();

            mDealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            mDealRecord.now = stockRecord.HQRecord.nLastPrice;
            mDealRecord.totalVolume = stockRecord.HQRecord.volume;
            mDealRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            mDealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;

            // The first record needs a non-zero day total and takes the push's own deal volume.
            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0.0) {
                    mDealRecord.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(mDealRecord);
                }
            } else if (mDealRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) {
                mDealRecord.volume = mDealRecord.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                dealRecords.add(mDealRecord);
            }
        }
    }

    /**
     * Loads news for the code and market held in HQRecord; the loaded items replace newsList and,
     * unfiltered, filteredNewsList.
     */
    private void requestNews() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The fetch runs off the UI thread; the shared lists are filled on the UI thread,
                // and the -1 message makes the UI thread show the result.
                final ArrayList<NewsItem> loadedNews = new ArrayList<NewsItem>();
                NewsLoader.loadNews(stockRecord.HQRecord.ContractID, stockRecord.HQRecord.MarketID, loadedNews);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        newsList.clear();
                        newsList.addAll(loadedNews);
                        filteredNewsList.clear();
                        for (int i = 0; i < newsList.size(); i++) {
                            filteredNewsList.add(newsList.get(i));
                        }
                        uiHandler.sendEmptyMessage(-1);
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the shown list only when the type differs from the last one used: 0 keeps items of
     * type 1, 1 keeps items of type 2, and any other type leaves it empty. The -1 message then
     * redraws the news tab.
     */
    private void filterNewsByType(int type) {
        if (newsFilterType != type) {
            newsFilterType = type;
            filteredNewsList.clear();
            for (int i = 0; i < newsList.size(); i++) {
                switch (newsFilterType) {
                    case 0:
                        if (newsList.get(i).type == 1) {
                            filteredNewsList.add(newsList.get(i));
                        }
                        break;
                    case 1:
                        if (newsList.get(i).type == 2) {
                            filteredNewsList.add(newsList.get(i));
                        }
                        break;
                    default:
                        break;
                }
            }
            uiHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * The host activity must implement StockDataListener; otherwise attaching throws a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            interactionListener = (StockDataListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    // 用于子页面显示隐藏
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing the page again refreshes it in the same way onResume does.
        if (!hidden) {
            onPageReady();
        }
    }

    /**
     * Runs the chart's touch modes and then passes every event to the gesture detector, returning
     * its result. A second finger on a K-line chart starts a zoom unless a long press is active,
     * and lifting it ends the zoom.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On the intraday trend the mode is left as it was, so horizontal chart scrolling
                // stays off there.
                if (chartViewType != 2) {
                    touchMode = 3;
                }
                if (firstTouchPoint == null) {
                    firstTouchPoint = new PointF();
                }
                firstTouchPoint.set(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
                // Lifting after a long press keeps the cross line shown; every mode then ends.
                if (touchMode == 2) {
                    handleLongPress(event, false);
                }

                touchMode = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // 双指缩放
                    handleZoomMove(event);
                } else if (touchMode == 2) {
                    handleScrollTouch(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The first finger's point is taken again so the starting distance uses both
                // current positions.
                if (chartViewType != 2 && chartViewType != 20 && touchMode != 2) {
                    touchMode = 1;
                    firstTouchPoint.set(event.getX(0), event.getY(0));
                    if (secondTouchPoint == null) {
                        secondTouchPoint = new PointF();
                    }
                    secondTouchPoint.set(event.getX(1), event.getY(1));
                    startFingerDistance = distanceBetween(firstTouchPoint,
                            secondTouchPoint);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == 1) {
                    // The zoom is only ever started on a K-line chart, so the chart exists here.
                    klineChartController.onScaleEnd();
                    touchMode = -1;
                }
                break;
            default:
                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Passes the change from the starting finger distance, not from the last move: fingers 200
     * pixels apart at the start and 260 now give onScale 60.
     */
    private void handleZoomMove(MotionEvent event) {
        if (klineChartController == null) {
            return;
        }

        // The chart's parents stop intercepting so the scroll view does not take the gesture.
        klineChartController.requestDisallowInterceptTouchEvent(true);

        firstTouchPoint.set(event.getX(0), event.getY(0));
        secondTouchPoint.set(event.getX(1), event.getY(1));
        endFingerDistance = distanceBetween(firstTouchPoint, secondTouchPoint);
        klineChartController.onScale(endFingerDistance - startFingerDistance);
    }

    /**
     * After a dialog closes, the page registers itself as the top UI again and hands its handler
     * back to its UI listener, so replies reach uiHandler again.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        uiId = 801306;
        handler = uiHandler;
        PbUIManager.getInstance().registerTop(uiId);
        PbUIListener listener = PbUIManager.getInstance().getUIListener(uiId);
        if (listener != null) {
            listener.regHandler(handler);
        }
    }

    private float distanceBetween(PointF first, PointF end) {
        return (float) Math.sqrt(Math.pow(first.x - end.x, 2.0) + Math.pow(first.y - end.y, 2.0));
    }

    /**
     * Asks for bars older than the first one held. For the merged minute views the anchor is the
     * first bar of dailyKLines they are merged from, otherwise the chart's first bar. Periods 1, 2
     * and 3 send only its date, others its date and time.
     */
    private void requestMoreHistory() {
        int type = 0;
        // The 3, 15, 30, 120 and 240 minute views page back from the first bar they are merged from.
        PbKLineRecord kLineRecord = klineChartController.getKLineData() == minuteKLines && dailyKLines.size() > 0 ? dailyKLines.get(0) : klineChartController.getFirstKLine();
        if (kLineRecord != null) {
            PbJSONObject constsObj = new PbJSONObject();
            int period = klineChartController.getPeriod();
            constsObj.put("5", "0", false);
            constsObj.put("6", "0", false);

            // 日、周、月线只需要日期
            if (period != 1 && period != 2 && period != 3) {
                constsObj.put("7", PbSTD.IntToString(kLineRecord.date), false);
                constsObj.put("8", PbSTD.IntToString(kLineRecord.time), false);
            } else {
                constsObj.put("7", PbSTD.IntToString(kLineRecord.date), false);
            }

            constsObj.put("9", PbSTD.IntToString(200), false);
            constsObj.put("10", "0", false);
            String string = constsObj.toJSONString();
            // History types follow the same views as requestHistory; the day chart falls through
            // to type 0. The number goes into slot 7.
            switch (chartViewType) {
                case 4:
                    type = 5;
                    break;
                case 5:
                    type = 6;
                    break;
                case 6:
                case 7:
                    type = 1;
                    break;
                case 8:
                case 9:
                case 10:
                    type = 2;
                    break;
                case 11:
                case 12:
                case 13:
                    type = 3;
                    break;
                default:
                    break;
            }
            try {
                if (hqModule.mModuleObj != null) {
                    requestIds[7] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqSessionId, hqPageId, stockRecord.MarketID, stockRecord.ContractID, type, string);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                // A failed send sets the guard again so a later scroll can retry.
                firstHistoryRequest = true;
            }
        }
    }

    // 把更早的K线加到已有K线之前, up to 800 bars; a bar equal to the first one held is skipped, and
    // the chart's window moves by the bars added so it keeps showing the same bars.
    private void prependKLines(ArrayList<PbKLineRecord> olderKLines, ArrayList<PbKLineRecord> kLines) {
        // With nothing parsed, neither the list nor the chart's window changes.
        if (olderKLines == null) {
            return;
        }
        int added = 0;
        // Walking from the newest older bar backwards keeps time order when each is inserted at
        // index 0; once the list holds 800 the walk stops, so the oldest bars of the reply are the
        // ones left out.
        for (int i = olderKLines.size() - 1; i >= 0 && kLines.size() < 800; i--) {
            PbKLineRecord older = olderKLines.get(i);
            if (kLines.size() > 0 && older.date == kLines.get(0).date && older.time == kLines.get(0).time) {
                continue;
            }
            kLines.add(0, older);
            added++;
        }
        klineChartController.setStartIndexAdd(added);
    }

    /**
     * Acts only on K-line charts: the long press starts the cross line at the event, and the
     * release keeps it shown.
     */
    private void handleLongPress(MotionEvent event, boolean start) {
        if (chartViewType != 2 && chartViewType != 20) {
            if (start) {
                klineChartController.onLongPressLine(event);
            } else {
                klineChartController.setCrossLineShown(true);
            }
        }
    }

    /**
     * During a long press on a K-line chart, moves the cross line with the finger.
     */
    public void handleScrollTouch(MotionEvent event) {
        if (chartViewType != 2 && chartViewType != 20 && klineChartController != null) {
            klineChartController.requestDisallowInterceptTouchEvent(true);
            klineChartController.onMoveLine(event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            int viewType = data.getIntExtra("viewtype", 0);
            // A landscape return with the same view type changes nothing. Otherwise the matching
            // radio button is checked, which switches the chart through onCheckedChanged; minute
            // types are switched directly.
            if (viewType == chartViewType) return;
            // Only the landscape page's request code 1 with result 1 changes the chart.
            if (requestCode == 1 && resultCode == 1) {
                selectChartByViewType(viewType);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks the radio button for the view type so the tab bar matches, and checks the trend tab
     * for any unknown type. For minute types the minute button is checked and labelled from
     * timeSpanLabels.
     */
    private void selectChartByViewType(int viewType) {
        switch (viewType) {
            case 2: {
                RadioButton trend = (RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi);
                trend.setChecked(true);
            }
            break;
            case 3: {
                RadioButton day = (RadioButton) trendKlineGroup.findViewById(R.id.rb_ri_kline);
                day.setChecked(true);
            }
            break;
            case 4: {
                RadioButton week = (RadioButton) trendKlineGroup.findViewById(R.id.rb_week_kline);
                week.setChecked(true);
            }
            break;
            case 5: {
                RadioButton month = (RadioButton) trendKlineGroup.findViewById(R.id.rb_month_kline);
                month.setChecked(true);
            }
            break;
            case 6: {
                RadioButton minute = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                minute.setChecked(true);
                oneMinuteKlineRadio.setText(timeSpanLabels[0]);
            }
            break;
            case 7: {
                RadioButton minute = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                minute.setChecked(true);
                oneMinuteKlineRadio.setText(timeSpanLabels[1]);
            }
            break;
            case 8: {
                RadioButton minute = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                minute.setChecked(true);
                oneMinuteKlineRadio.setText(timeSpanLabels[2]);
            }
            break;
            case 9: {
                RadioButton minute = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                minute.setChecked(true);
                oneMinuteKlineRadio.setText(timeSpanLabels[3]);
            }
            break;
            case 10: {
                RadioButton minute = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                minute.setChecked(true);
                oneMinuteKlineRadio.setText(timeSpanLabels[4]);
            }
            break;
            case 11: {
                RadioButton minute = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                minute.setChecked(true);
                oneMinuteKlineRadio.setText(timeSpanLabels[5]);
            }
            break;
            case 12: {
                RadioButton minute = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                minute.setChecked(true);
                oneMinuteKlineRadio.setText(timeSpanLabels[6]);
            }
            break;
            case 13: {
                RadioButton minute = (RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline);
                minute.setChecked(true);
                oneMinuteKlineRadio.setText(timeSpanLabels[7]);
            }
            break;
            case 20: {
                RadioButton fiveday = (RadioButton) trendKlineGroup.findViewById(R.id.rb_fiveday);
                fiveday.setChecked(true);
            }
            break;
            default: {
                RadioButton trend = (RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi);
                trend.setChecked(true);
            }
            break;
        }
        // Minute types need this direct call because the minute button has no case in
        // onCheckedChanged; the view is swapped when coming from a trend view.
        if (viewType >= 6 && viewType <= 13) {
            selectChartType(viewType, chartViewType == 2 || chartViewType == 20);
        }
    }

    /**
     * Gesture handling for the chart area, fed by onTouch. A long press sets touchMode 2 and
     * starts the cross line; a mainly horizontal scroll in mode 3 on a K-line chart moves the
     * chart.
     */
    class StockGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            touchMode = 2;
            handleLongPress(e, true);
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // K线图的x轴方向滑动
            if (touchMode == 3 && chartViewType != 2 && chartViewType != 20 && Math.abs(distanceX) > Math.abs(distanceY)) {
                klineChartController.requestDisallowInterceptTouchEvent(true);
                // 请求更多历史数据
                if (klineChartController.atStart && firstHistoryRequest) {
                    // atStart comes from the chart; the guard lets one request out until the reply
                    // or a failed send sets it again.
                    firstHistoryRequest = false;
                    requestMoreHistory();
                }

                // 图表移动
                klineChartController.onScroll(e2.getY(), distanceX, distanceY);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Keeps navigation from the F10 page inside the same web view.
     */
    private class InPageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded in this web view rather than handed to another app.
            view.loadUrl(url);
            return false;
        }
    }
}
