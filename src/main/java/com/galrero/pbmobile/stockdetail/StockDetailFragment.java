/*
 * Shows the quote detail page for one contract: a header of price fields, a chart area that flips
 * between an intraday trend, a five-day trend and day, week, month or minute K-line charts, and a
 * bottom area with deal ticks, a quote panel, announcements or a web page. Each query goes to the
 * HQ service module, and the number it returns is kept in requestIds so that messageHandler can
 * match replies by request number and function number, fill the lists shared through PbGlobalData
 * and redraw the views. Pushed quotes arrive as message 1002 after subscribeHq and are folded into
 * the ticks, the trend and the bars of whichever chart viewType selects. Minute charts need both
 * the K-line history and today's trend, and trendFlags records which of the two has arrived.
 * createView sets up modules, lists and views, and only after that can onPageReady send the first
 * requests.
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
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.BottomMenuItem;
import com.galrero.pbmobile.customui.BottomMenuPopup;
import com.galrero.pbmobile.trade.tradedetailpages.lists.TradeRecordListView;
import com.galrero.pbmobile.customui.KLineChartView;
import com.galrero.pbmobile.customui.KlinePopupWindow;
import com.galrero.pbmobile.customui.NewsListView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.StockQuoteView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.common.ActivityHelper;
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
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.TradingTimeUtil;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click, touch, check-change, menu and dialog-dismiss listener for its own views.
 * The GestureDetector.OnGestureListener methods declared on this class all return false or do
 * nothing, because gestureDetector is built with GestureHandler and long press and scroll are
 * handled there.
 */
public class StockDetailFragment extends BaseFragment implements DialogInterface.OnDismissListener, GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, BottomMenuPopup.BottomMenuListener {

	// 触摸状态：-1 无，1 缩放，2 长按，3 滑动
	public static int touchMode;
	/**
	 * F10 pages are loaded from this base, followed by the contract's MarketCode, a slash, at most
	 * the first four characters of ContractID and ".html"; see switchBottomTab and
	 * resetNewsAndDeal.
	 */
	public static String f10BaseUrl = PbInfoConstant.F10_ROOT_URL + "/MobileF10/Futures/";
	/**
	 * menuLabels, menuIds and menuIcons are parallel arrays for the bottom popup menu, one entry
	 * per index. With exactly one entry labelled "删自选", the self-stock button adds and deletes
	 * directly and the popup is never built. Id 100 is the entry that onMenuItemSelected deletes
	 * with.
	 */
	private static final String[] menuLabels = new String[]{"删自选"};
	private static final int[] menuIds = new int[]{100};
	private static final int[] menuIcons = new int[]{R.drawable.pb_detail_bottom_btn_shanzixuan_selector};

	private TextView changeView;// 涨跌
	private TextView changePercentView; // 涨跌幅
	// 最高，最低，今开，卖价，买价，成交量，持仓量
	private TextView highNameView, lowNameView, openNameView, sellNameView, buyNameView, volumeNameView, holdNameView;
	private TextView jinKaiNameView, prevCloseNameView, turnoverNameView, turnoverRateNameView;
	private TextView highValueView, lowValueView, openValueView;
	private PbAutoScaleTextView sellPriceValueView, buyPriceValueView;
	private PbAutoScaleTextView volumeValueView;
	private PbAutoScaleTextView sellVolumeValueView, buyVolumeValueView;// 卖量，买量
	private PbAutoScaleTextView holdValueView, holdDiffValueView;
	private PbAutoScaleTextView jinKaiValueView, prevCloseValueView, turnoverValueView;
	private PbAutoScaleTextView turnoverRateValueView;

	// 请求号：0 走势，1 订阅，2 K线，3 明细，4 基础数据，5 五日走势，6 更早K线
	public int[] requestIds;
	public RadioGroup trendKlineGroup;
	public List<NewsItem> newsCache;
	private StockDataListener stockDataListener;
	private View rootView;
	/**
	 * Both are set to 801109 in initModules and passed unchanged to every HQ and self-stock call.
	 */
	private int hqRequestId, hqRequestType;
	private PbModuleObject hqModule;
	private PbModuleObject selfStockModule;
	private ActivityHelper quoteColorHelper;
	private View middleTextsContainer;
	private View dropdownView;
	private TextView nowPriceView;
	private BottomMenuPopup actionMenu;
	private ArrayList<BottomMenuItem> menuItems;
	// 弹出菜单的个数
	private int menuCount;
	/**
	 * trendData is the shared list that pushes extend through appendTrendRecord. trendDataCopy is
	 * private to the fragment and holds the points of the last trend reply with the first point
	 * folded into the second; every bar builder reads from the copy starting at index 1.
	 */
	private ArrayList<PbTrendRecord> trendData;
	private ArrayList<PbTrendRecord> trendDataCopy;
	/**
	 * Index 0 holds today's points and each later index one earlier day, up to five lists;
	 * fiveDayDates keeps the matching trade dates in the same order.
	 */
	private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendData;
	private ArrayList<Integer> fiveDayDates;
	private ArrayList<PbDealRecord> dealData;
	/**
	 * dayKlines holds day bars for viewType 3, the 1, 5 and 60 minute bars for viewTypes 6, 8 and
	 * 11, and the finer source bars that buildMinKlineCache merges for viewTypes 7, 9, 10, 12 and
	 * 13. weekKlines and monthKlines are only filled for viewTypes 4 and 5.
	 */
	private ArrayList<PbKLineRecord> dayKlines;
	private ArrayList<PbKLineRecord> weekKlines;
	private ArrayList<PbKLineRecord> monthKlines;
	/**
	 * Output of buildMinKlineCache: merged history bars followed by today's bars from tempKlines,
	 * then extended by appendPeriodKline on each push.
	 */
	private ArrayList<PbKLineRecord> minKlines;
	/**
	 * Today's bars for the merged minute views, built from trendDataCopy by buildKlineByPeriod and
	 * cleared at the start of each build.
	 */
	private ArrayList<PbKLineRecord> tempKlines;
	private PbGlobalData globalData;
	private PbStockRecord stockRecord;
	private TrendDetailLayout trendView;// 走势图，五日走势图View
	private KLineChartView klineView;// K线图View
	private boolean inSelfStock;// 是否已在自选股中
	private Button buyButton, sellButton, selfStockButton, tradeButton;
	// 右侧中间部分列
	private TextView innerNameView, outerNameView, totalVolNameView, currentVolNameView, holdNameView1, holdDiffNameView;
	private TextView innerValueView, outerValueView, totalVolValueView, currentVolValueView, holdValueView1, holdDiffValueView1;
	private ImageView dropdownArrow;// 收起按钮
	private RadioButton trendRadio;
	private RadioButton fiveDayRadio;
	private RadioButton dayKlineRadio;
	private RadioButton weekKlineRadio;
	private RadioButton monthKlineRadio;
	private FrameLayout trendKlineFrame;
	private ViewFlipper trendKlineFlipper;
	private RadioButton oneMinuteRadio;
	private KlinePopupWindow minuteMenu;
	private MinutePeriodAdapter minuteMenuAdapter;
	private PbStockBaseInfoRecord baseInfo;
	private GestureDetector gestureDetector;
	private PointF touchPoint1;
	private PointF touchPoint2;
	private float startSpan;
	private float currentSpan;
	private RadioButton quoteRadio;
	private RadioButton detailRadio;
	private RadioButton announcementRadio;
	private RadioButton financeRadio;
	private TradeRecordListView dealListView;
	private NewsListView newsListView;
	private StockQuoteView capitalView;
	private ArrayList<PbCJListData> dealDisplayList;
	private ViewFlipper newsFlipper;
	private ArrayList<NewsItem> newsDisplayList;
	private RadioGroup newsRadioGroup;
	private WebView f10WebView;
	private F10WebClient WebViewClient;
	private View newsSection;
	private PbScrollView scrollView;
	private View bottomBar;
	private LinearLayout trendLayout;
	private View contentView;
	private int contentHeight;
	private LinearLayout hintLayout;
	private LinearLayout tradeHintLayout;
	private boolean dropdownCollapsed = false;// 收起下拉菜单
	/**
	 * Bit 1 is set when the K-line history reply is stored and bit 0x10 when the trend reply has
	 * been turned into bars, so 17 means both have arrived; requestHistory resets it to 0. Pushes
	 * and paging touch the minute bars only at 17, which keeps them off a list that is still being
	 * built.
	 */
	private int trendFlags = 0;
	/**
	 * Count of today's bars: set by the builders from the trend reply and raised by each bar that
	 * appendPeriodKline or appendMinuteKline adds. A push whose minute index equals klineAddCount
	 * - 1 updates the last bar, and a higher index appends bars.
	 */
	private int klineAddCount = 0;
	/**
	 * Ten ticks are requested in requestTick, and dealLastIndex (9) is the last index handed to
	 * getGeguDealList when the tick list is rebuilt.
	 */
	int dealCount = 10;
	int dealLastIndex = dealCount - 1;
	/**
	 * minutePeriodLabels and minutePeriodValues are parallel: menu position i selects viewType 6 +
	 * i, so "15分钟" at position 3 selects 9.
	 */
	String[] minutePeriodLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟"};
	int[] minutePeriodValues = {6, 7, 8, 9, 10, 11, 12, 13};
	// 图表类型：2 分时，20 五日，3 日K，4 周K，5 月K，6~13 分钟K线
	private int viewType = 2;
	/**
	 * currentTab is the tab that switchBottomTab last chose, while bottomTab is the view the
	 * bottom flipper shows and is changed only by switchBottomView. Both start at 0, matching the
	 * deal list that initNewsSection puts into the flipper.
	 */
	public int currentTab = 0;
	private int bottomTab = 0;
	/**
	 * Starts at 0, and filterNews rebuilds the display list only when the value changes, so
	 * filterNews(0) right after loading keeps every loaded item.
	 */
	private int newsFilter = 0;
	/**
	 * Set to 1 only by applyHideFlag from the "hideflag" intent extra. While it is 1, the bottom
	 * bar is gone and the scroll listener toggles tradeHintLayout instead of hintLayout.
	 */
	private int hideFlag = 0;

	/**
	 * Receives HQ replies, pushes and status messages. Pushes (1002) and status changes (1004) are
	 * handled inside the switch and return; replies (1000) and the news redraw signal (-1) break
	 * out of it and reach the request-number matching below.
	 */
	TradeLoginHandler messageHandler = new TradeLoginHandler() {
		@Override
		public void handleMessage(Message rmsg) {
			// preHandleMessage, from TradeLoginHandler, gets the first look, and the message is
			// dropped here when it returns false.
			if (!preHandleMessage(rmsg)) {
				return;
			}
			switch (rmsg.what) {
				// Sent by loadNewsList and filterNews after newsDisplayList changes; the list view
				// is only refreshed while the announcements tab (bottomTab 2) is the one shown.
				case -1:
					if (bottomTab == 2) {
						newsListView.setNews(newsDisplayList);
					}
					break;
				case 1000:
					break;
				// A push: the latest record is read back from PbHQDataManager's cache, copied into
				// stockRecord and then folded, in this order, into the header, the activity
				// listener, the tick list, the trend or bars of the current chart, and the deal
				// list.
				case 1002: {
					Bundle bundle = rmsg.getData();
					if (bundle != null) {
						int nFunctionNo = bundle.getInt("functionNO");
						int reservId = bundle.getInt("reservId");
						// Replies with function number 56005 hand their data straight to the host
						// activity's processPopWindow and skip the quote refresh; 56006 only calls
						// isDialogBusy and carries on.
						if (nFunctionNo == 56005) {
							QuickTradeManager.getInstance().isDialogBusy();
							JSONObject jData = (JSONObject) bundle.get("jData");
							((PbBaseActivity) hostActivity).processPopWindow(jData, reservId);
							return;
						}
						if (nFunctionNo == 56006) {
							QuickTradeManager.getInstance().isDialogBusy();
						}
						PbStockRecord record = new PbStockRecord();
						PbStockBaseInfoRecord baseRecord = new PbStockBaseInfoRecord();
						// getData fills record from the cache for this market and contract. When
						// it finds nothing, onPageReady sends every request and the subscription
						// again.
						if (PbHQDataManager.getInstance().getHQData_Other()
								.getData(record, stockRecord.MarketID, stockRecord.ContractID, false)) {
							stockRecord = record;
							refreshQuoteViews();
							if (stockDataListener != null) {
								stockDataListener.updateStockData(stockRecord);
							}
							// The tick goes in before the charts, so the deal list rebuilt further
							// down already contains it.
							appendDealRecord(record, true);
							boolean needRedraw = true;
							if (viewType == 2) {
								appendTrendRecord(record, true);
								if (trendView != null) {
									trendView.setStockRecords(stockRecord, null);
									trendView.refresh();
								}
							}
							else if (viewType == 20) {
								appendTrendRecord(record, true);
								if (trendView != null) {
									// 用最新的当日走势替换五日走势中的当日数据
									if (fiveDayTrendData != null && fiveDayTrendData.size() > 0) {
										// Today's entry of the five-day data is replaced by a
										// fresh copy of trendData rather than by the shared list
										// itself, so index 0 stays a separate list that later
										// pushes do not extend in place.
										ArrayList<PbTrendRecord> dailyData = new ArrayList<>(trendData.size());
										dailyData.addAll(trendData);
										fiveDayTrendData.remove(0);
										fiveDayTrendData.add(0, dailyData);
									}
									trendView.setStockRecords(stockRecord, null);
									trendView.refresh();
								}
							}
							else {
								// Day, week and month bars are updated on every push. Minute bars
								// need trendFlags == 17: viewTypes 6, 8 and 11 keep their bars in
								// dayKlines and go through appendMinuteKline, and the merged types
								// 7, 9, 10, 12 and 13 keep them in minKlines and go through
								// appendPeriodKline. Until both replies are in, needRedraw is
								// false and the chart only receives the new record.
								if (viewType == 3) {
									appendDayKline(stockRecord, true, dayKlines);
								}
								else if (viewType == 4) {
									appendWeekKline(stockRecord, true, weekKlines);
								}
								else if (viewType == 5) {
									appendMonthKline(stockRecord, true, monthKlines);
								}
								else if (viewType != 7 && viewType != 9 && viewType != 10
										&& viewType != 12 && viewType != 13) {
									if (viewType == 6 || viewType == 8 || viewType == 11) {
										if (trendFlags == 17) {
											appendMinuteKline(stockRecord, true, dayKlines);
											needRedraw = true;
										}
										else {
											needRedraw = false;
										}
									}
								}
								else if (trendFlags == 17) {
									appendPeriodKline(stockRecord, true, minKlines);
									needRedraw = true;
								}
								else {
									needRedraw = false;
								}
								if (klineView != null) {
									klineView.setStockRecord(stockRecord);
									if (needRedraw) {
										klineView.refresh();
									}
								}
							}
							if (bottomTab == 0) {
								// With at most one tick, the old display list is shown again
								// instead of being rebuilt.
								if (dealData.size() > 1) {
									ArrayList<PbCJListData> recordList = PbHQDataManager.getInstance()
											.getGeguDealList(stockRecord, dealData, dealLastIndex);
									if (recordList != null) {
										dealDisplayList.clear();
										dealDisplayList.addAll(recordList);
									}
								}
								dealListView.setRecords(dealDisplayList);
							}
						}
						else {
							onPageReady();
						}
						// Base info is also read from the cache. On a hit it is stored, the quote
						// panel is refreshed if it is showing, and the method returns; otherwise a
						// base-data query is sent.
						if (PbHQDataManager.getInstance().getHQData_Other()
								.getStockBaseInfo(baseRecord, stockRecord.MarketID, stockRecord.ContractID)) {
							baseInfo = baseRecord;
							if (bottomTab == 1) {
								capitalView.setData(stockRecord, null, baseInfo);
							}
							return;
						}
						requestBaseData();
					}
					return;
				}
				// A status message from a module. For module 90000 with status 20, the request for
				// the current chart is sent again, using the same viewType table as onPageReady,
				// and the quote subscription is renewed.
				case 1004: {
					Bundle bundle = rmsg.getData();
					if (bundle != null) {
						int moduleId = bundle.getInt("moduleId");
						int status = bundle.getInt("status");
						// 行情连接成功后重新请求
						if (moduleId == 90000 && status == 20) {
							switch (viewType) {
								case 2:
									requestTrend();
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
									requestTick();
									break;
								default:
									break;
							}
							subscribeHq();
							return;
						}
					}
					return;
				}
				default:
					return;
			}
			// Reply handling: each branch below checks both the stored request number and the
			// function number, so a reply to an older request of the same kind matches no branch.
			Bundle bundle = rmsg.getData();
			if (bundle != null) {
				int moduleId = bundle.getInt("moduleId");
				int reservId = bundle.getInt("reservId");
				int nRequestNo = bundle.getInt("requestNO");
				int nFunctionNo = bundle.getInt("functionNO");
				Long errNo = bundle.getLong("errorCode");
				int nIsLastPack = bundle.getInt("isLastPack");
				int nDataLen = bundle.getInt("size");
				JSONObject jData = (JSONObject) bundle.getSerializable("jData");
				//走势数据
				if (requestIds[0] == nRequestNo && nFunctionNo == 11) {
					// The parsed points replace trendData and trendDataCopy. When parsing yields
					// null, both lists keep their previous contents and the view updates below
					// still run.
					ArrayList<PbTrendRecord> recordArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
					if (recordArray != null) {
						trendData.clear();
						trendData.addAll(recordArray);
						trendDataCopy.clear();
						trendDataCopy.addAll(recordArray);
						// In the copy, the first point is merged into the second: open comes from
						// the first point, high and low are the wider of the two, and volume and
						// amount are summed. With highs 10 and 12 the merged high is 12, and
						// volumes 300 and 500 give 800. The builders then start at index 1.
						if (trendDataCopy.size() > 1) {
							PbTrendRecord one = trendDataCopy.get(0);
							// The second point is copied before it is changed, because both lists
							// hold the same record objects and trendData must keep the unmerged
							// value.
							PbTrendRecord two = new PbTrendRecord();
							two.Copy(trendDataCopy.get(1));
							trendDataCopy.set(1, two);
							// 把第一个点的开高低量额并入第二个点
							two.open = one.open;
							two.high = Math.max(one.high, two.high);
							two.low = Math.min(one.low, two.low);
							two.volume = (long) (one.volume + two.volume);
							two.amount = (long) (one.amount + two.amount);
						}
					}

					if (viewType == 2) {//分时图
						trendView.refresh();
					}
					else if (viewType == 20) {//五日走势
						// Five-day mode restarts both lists from today's reply. Only the last
						// element of "Data" decides the stored trade date, because the loop
						// overwrites nTradeDate each time; with no "Data" list the date stays 0.
						fiveDayTrendData.clear();
						fiveDayDates.clear();
						int nTradeDate = 0;
						JSONArray list = (JSONArray) jData.get("Data");
						if (list != null) {
							int size = list.size();
							for (int i = 0; i < size; i++) {
								nTradeDate = PbSTD.StringToInt(((JSONObject) list.get(i)).getAsString("20"));
							}
						}
						fiveDayDates.add(nTradeDate);
						ArrayList<PbTrendRecord> dailyData = new ArrayList<>(trendData.size());
						dailyData.addAll(trendData);
						fiveDayTrendData.add(dailyData);
						// With today's list in place the size is 1, so the first request asks for
						// day offset 1; each reply to requestIds[5] then asks for the next offset.
						requestFiveDayTrend(fiveDayTrendData.size());
						trendView.refresh();
					}
					else {
						// For minute charts the trend is turned into bars. The 1, 5 and 60 minute
						// types append straight to dayKlines. The others build today's bars into
						// tempKlines and merge the history using the period code that klineView
						// got in selectChartType (7 uses 8, 9 uses 6, 10 uses 9, 12 uses 11, 13
						// uses 10).
						if (viewType == 6) {
							appendTrendAsKline();
							trendFlags |= 0x10;
						}
						else if (viewType == 8) {
							appendTrendAs5MinKline();
							trendFlags |= 0x10;
						}
						else if (viewType == 11) {
							appendTrendAs60MinKline();
							trendFlags |= 0x10;
						}
						else if (viewType == 7) { // 3分钟K线
							buildKlineByPeriod(3);
							buildMinKlineCache(8);
							trendFlags |= 0x10;
						}
						else if (viewType == 9) { // 15分钟K线
							buildKlineByPeriod(15);
							buildMinKlineCache(6);
							trendFlags |= 0x10;
						}
						else if (viewType == 10) { // 30分钟K线
							buildKlineByPeriod(30);
							buildMinKlineCache(9);
							trendFlags |= 0x10;
						}
						else if (viewType == 12) { // 2小时K线
							buildKlineByPeriod(120);
							buildMinKlineCache(11);
							trendFlags |= 0x10;
						}
						else if (viewType == 13) { // 4小时K线
							buildKlineByPeriod(240);
							buildMinKlineCache(10);
							trendFlags |= 0x10;
						}
						if (klineView != null) {
							klineView.setKLineFlag(false);
							klineView.setStockRecord(stockRecord);
							klineView.refresh();
						}
					}
				}
				// 五日走势的前几日数据
				else if (requestIds[5] == nRequestNo && nFunctionNo == 11) {
					// Each earlier day adds one entry to fiveDayDates and one to fiveDayTrendData
					// and, while fewer than five lists are held, asks for the next day. While
					// fewer than four lists are held, a null parse result is stored as an empty
					// list, so the day offsets stay in step.
					if (viewType == 20) {
						int nTradeDate = 0;
						JSONArray list = (JSONArray) jData.get("Data");
						if (list != null) {
							int size = list.size();
							for (int i = 0; i < size; i++) {
								nTradeDate = PbSTD.StringToInt(((JSONObject) list.get(i)).getAsString("20"));
							}
						}
						fiveDayDates.add(nTradeDate);
						ArrayList<PbTrendRecord> recordArray = PbHQDataManager.getInstance().parseHQTrendData(jData, stockRecord);
						ArrayList<PbTrendRecord> dayData = (recordArray == null && fiveDayTrendData.size() < 4)
								? new ArrayList<PbTrendRecord>() : recordArray;
						fiveDayTrendData.add(dayData);
						if (fiveDayTrendData.size() < 5) {
							requestFiveDayTrend(fiveDayTrendData.size());
						}
						trendView.refresh();
					}
				}
				//日线等
				else if (requestIds[2] == nRequestNo && nFunctionNo == 13) {
					// The history reply is ignored in the intraday view. Parsed bars always go
					// into dayKlines, and the week and month views also copy them into their own
					// list.
					if (viewType == 2) {
						return;
					}
					ArrayList<PbKLineRecord> recordArray = PbHQDataManager.getInstance().parseHQKLineData(jData);
					if (recordArray != null) {
						dayKlines.clear();
						dayKlines.addAll(recordArray);
					}
					trendFlags |= 1;
					// Minute views need today's bars as well, so the history reply triggers a
					// trend request. The chart is drawn here only once both flags are set, as
					// checked below, or at once for day, week and month.
					if (viewType == 6) {
						requestTrend();
					}
					else if (viewType == 8) {
						requestTrend();
					}
					else if (viewType == 11) {
						requestTrend();
					}
					else if (viewType == 3) {
						appendDayKline(stockRecord, true, dayKlines);
					}
					else if (viewType == 4) {
						if (recordArray != null) {
							weekKlines.clear();
							weekKlines.addAll(recordArray);
						}
						appendWeekKline(stockRecord, true, weekKlines);
					}
					else if (viewType == 5) {
						if (recordArray != null) {
							monthKlines.clear();
							monthKlines.addAll(recordArray);
						}
						appendMonthKline(stockRecord, true, monthKlines);
					}
					else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12
							|| viewType == 13) {
						requestTrend();
					}

					if (((trendFlags & 0x11) == 17 || viewType == 3 || viewType == 4 || viewType == 5)
							&& klineView != null) {
						klineView.setKLineFlag(false);
						klineView.setStockRecord(stockRecord);
						klineView.refresh();
					}
				}
				// 明细
				else if (requestIds[3] == nRequestNo && nFunctionNo == 12) {
					// Tick reply: dealData is replaced and, while the deal tab is the one shown,
					// rebuilt into the display list. In the intraday view the chart is redrawn as
					// well.
					ArrayList<PbDealRecord> recordArray = PbHQDataManager.getInstance().parseHQDetailData(jData);
					if (recordArray != null) {
						dealData.clear();
						dealData.addAll(recordArray);
					}
					if (viewType == 2) {
						trendView.refresh();
					}
					if (bottomTab == 0) {
						ArrayList<PbCJListData> recordList = PbHQDataManager.getInstance()
								.getGeguDealList(stockRecord, dealData, dealLastIndex);
						if (recordList != null) {
							dealDisplayList.clear();
							dealDisplayList.addAll(recordList);
						}
						dealListView.setRecords(dealDisplayList);
					}
				}
				// 更早的K线数据
				else if (requestIds[6] == nRequestNo && nFunctionNo == 13) {
					// Earlier bars from paging are merged in front of the current list. atStart is
					// then cleared and needKlineRefresh is set again, so the next time the chart
					// reaches its start it can page back once more.
					if (viewType == 2) {
						return;
					}
					ArrayList<PbKLineRecord> recordArray = PbHQDataManager.getInstance().parseHQKLineData(jData);
					fillKLineByViewType(recordArray);
					if (klineView != null) {
						klineView.refresh();
						klineView.atStart = false;
						needKlineRefresh = true;
					}
				}

				// Order replies (function 6021) are handled only when QuickTradeManager holds a
				// request under this request number. A negative errorCode shows the text under key
				// "2" in a dialog. Otherwise the order number under key "65" of the first "data"
				// item, or an empty string, is shown in a toast and passed to OrderRetryManager
				// with time 0 and the stored login type.
				if (nFunctionNo == 6021 && QuickTradeManager.getInstance().hasRequest(nRequestNo)) {
					PbRequestItem requestData = QuickTradeManager.getInstance().takeRequest(nRequestNo);
					if (requestData == null) {
						return;
					}
					String loginType = requestData.mLoginType;
					if (errNo < 0L) {
						String message = jData.getAsString("2");
						new AlertDialogBuilder(hostActivity).prepare().setTitle("委托").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false)
								.setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					}
					else {// 委托成功
						JSONArray itemList = (JSONArray) jData.get("data");
						JSONObject jItem;
						String nOrderNum;// 委托编号
						if (itemList != null && itemList.size() > 0 && (jItem = (JSONObject) itemList.get(0)) != null) {
							nOrderNum = jItem.getAsString("65");
						}
						else {
							nOrderNum = "";
						}
						String outStr = String.format("委托编号：%s", nOrderNum);
						Toast.makeText(hostActivity, outStr, Toast.LENGTH_SHORT).show();
						EntrustNum ent = new EntrustNum();
						ent.entrustNo = nOrderNum;
						ent.time = 0;
						ent.entrustCode = loginType;
						OrderRetryManager.getInstance().setParams(uiId, uiId);
						OrderRetryManager.getInstance().scheduleRetry(ent);
					}
				}

				// 查询基础数据
				if (requestIds[4] == nRequestNo) {
					// Any reply that carries the base-data request number is parsed here, whatever
					// its function number.
					paserBaseInfoList(jData);
				}

				if (requestIds[8] == nRequestNo) {
				}
			}
		}

		// Routes a page of earlier bars to the list the current chart draws from: the day view and
		// the 1, 5 and 60 minute types use dayKlines, and week and month use their own lists.
		private void fillKLineByViewType(ArrayList<PbKLineRecord> recordArray) {
			if (viewType == 6) {
				mergeKLineHistory(recordArray, dayKlines);
			}
			else if (viewType == 8) {
				mergeKLineHistory(recordArray, dayKlines);
			}
			else if (viewType == 11) {
				mergeKLineHistory(recordArray, dayKlines);
			}
			else if (viewType == 3) {
				mergeKLineHistory(recordArray, dayKlines);
			}
			else if (viewType == 4) {
				mergeKLineHistory(recordArray, weekKlines);
			}
			else if (viewType == 5) {
				mergeKLineHistory(recordArray, monthKlines);
			}
			// 3, 15, 30, 120 and 240 minutes: the older finer bars go in front of dayKlines, the bars
			// are merged again, and the bars that pushes added since are kept at the end.
			else if (recordArray != null && trendFlags == 17) {
				// pushedKlines keeps the bars that pushes added after today's build, because
				// klineAddCount counts today's built bars plus pushed ones, while tempKlines holds
				// only the built ones. With 50 bars in minKlines, klineAddCount 12 and 10 temp
				// bars, the last 2 bars are kept. The start index then moves by the growth of
				// minKlines.
				int num = minKlines.size();
				ArrayList<PbKLineRecord> pushedKlines = new ArrayList<PbKLineRecord>(minKlines.subList(num - (klineAddCount - tempKlines.size()), num));
				// Bars go in newest first at index 0, and insertion stops once dayKlines reaches
				// 800.
				for (int i = recordArray.size() - 1; i >= 0 && dayKlines.size() < 800; i--) {
					dayKlines.add(0, recordArray.get(i));
				}
				buildMinKlineCache(klineView.getPeriod());
				minKlines.addAll(pushedKlines);
				klineView.setStartIndexAdd(minKlines.size() - num);
			}
		}

		// 把更早的K线加到已有K线之前
		private void mergeKLineHistory(ArrayList<PbKLineRecord> recordArray, ArrayList<PbKLineRecord> klineArray) {
			// Walks recordArray from its newest bar back, inserting each bar at the front of
			// klineArray until the list holds 800. A bar with the same date and time as the
			// current first bar is skipped, which drops the overlap when a page starts at that
			// bar. With 790 bars held and no overlap, only 10 bars of a 200-bar page are added,
			// and setStartIndexAdd gets 10 so the visible window stays on the same bars.
			if (recordArray == null || recordArray.size() <= 0) {
				return;
			}
			if (klineArray == null) {
				return;
			}
			int nCount = klineArray.size();
			if (nCount < 800) {
				int nAdd = 0;
				int t = recordArray.size() - 1;
				while (t >= 0 && nCount < 800) {
					if (nCount > 0) {
						PbKLineRecord first = klineArray.get(0);
						PbKLineRecord last = recordArray.get(t);
						if (last.date == first.date && last.time == first.time) {
							t--;
							continue;
						}
					}
					klineArray.add(0, recordArray.get(t));
					nCount = klineArray.size();
					t--;
					nAdd++;
				}
				klineView.setStartIndexAdd(nAdd);
			}
		}

		// A new record is built for each element of "Data", so after the loop baseInfo holds the
		// last element. An empty or missing list leaves baseInfo unchanged.
		private void paserBaseInfoList(JSONObject json) {
			if (json == null) {
				PbLog.e("PbGeGuDetailFragment", "Start parseSortStockData no data recieved");
				return;
			}

			JSONArray cfgList = (JSONArray) json.get("Data");
			if (cfgList != null) {
				for (int i = 0; i < cfgList.size(); i++) {
					baseInfo = new PbStockBaseInfoRecord();
					JSONObject itemObj = (JSONObject) cfgList.get(i);
					baseInfo.ContractID = itemObj.getAsString("10");
					baseInfo.MarketID = (short) PbSTD.StringToInt(itemObj.getAsString("11"));
					baseInfo.StopFlag = (byte) PbSTD.StringToInt(itemObj.getAsString("1002"));
					baseInfo.Avg5Volume = PbSTD.StringToDouble(itemObj.getAsString("1003"));
					baseInfo.TotalCapital = PbSTD.StringToDouble(itemObj.getAsString("1010"));
					baseInfo.FlowCapital = PbSTD.StringToDouble(itemObj.getAsString("1011"));
					baseInfo.AvgNetAssets = PbSTD.StringToDouble(itemObj.getAsString("1012"));
					baseInfo.LastAvgProfit = PbSTD.StringToDouble(itemObj.getAsString("1013"));
					baseInfo.ForecastAvgProfit = PbSTD.StringToDouble(itemObj.getAsString("1014"));
					baseInfo.NetProfit = PbSTD.StringToDouble(itemObj.getAsString("1015"));
					baseInfo.TotalAssets = PbSTD.StringToDouble(itemObj.getAsString("1016"));
					baseInfo.TotalDebt = PbSTD.StringToDouble(itemObj.getAsString("1017"));
				}
			}
		}
	};

	/**
	 * Sets the minute button label and selects viewType 6 to 13. The chart view is swapped only
	 * when leaving the intraday or five-day chart, because all K-line types share klineView.
	 */
	KlinePopupWindow.ItemClickListener minuteMenuListener = new KlinePopupWindow.ItemClickListener() {
		@Override
		public void onItemSelected(int position) {
			oneMinuteRadio.setText(minutePeriodLabels[position]);
			if (viewType != 2 && viewType != 20) {
				selectChartType(minutePeriodValues[position], false);
			}
			else {
				selectChartType(minutePeriodValues[position], true);
			}
		}
	};
	/**
	 * Allows only one earlier-K-line request at a time: it is cleared when a page is requested and
	 * set again when the reply arrives or the request throws.
	 */
	private boolean needKlineRefresh = true;

	/**
	 * Copies the given record into this fragment's own instance instead of keeping the reference.
	 * Null leaves the current contents, and the first call creates an empty record even for null.
	 * Header binding and every request read this copy.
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
	 * Brings the page up to date for the current contract: it sets the self-stock button, sends
	 * the first request of the current chart, binds the header, sets the trade buttons and
	 * subscribes. Called from onResume, from onHiddenChanged and from the push branch when the
	 * cache has no record.
	 */
	@Override
	public void onPageReady() {
		// Same rule as initBottomBar: with the single "删自选" menu, a listed contract shows the
		// delete background, otherwise the pressed one. An unlisted contract, or no record, shows
		// the normal background.
		if (menuCount == 1 && menuLabels[0].equals("删自选")) {
			if (this.stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(this.stockRecord.ContractID, this.stockRecord.MarketID)) {
					inSelfStock = true;
					selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
				} else {
					inSelfStock = false;
					selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
				}
			}
			else {
				inSelfStock = false;
				selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
			}
		}
		else if (this.stockRecord != null) {
			if (PbSelfStockManager.getInstance().isStockExist(this.stockRecord.ContractID, this.stockRecord.MarketID)) {
				inSelfStock = true;
				selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
			} else {
				inSelfStock = false;
				selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
			}
		}
		else {
			inSelfStock = false;
			selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
		}
		// History period per viewType: 3 → 0, 4 → 5, 5 → 6, 6 and 7 → 1, 8 to 10 → 2, 11 to 13 →
		// 3. The intraday and five-day views ask for the trend and ticks instead. The same table
		// appears in the 1004 branch and in selectChartType.
		switch (viewType) {
			case 2:
				requestTrend();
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
				requestTick();
				break;
			default:
				break;
		}
		refreshQuoteViews();
		updateTradeButtons();
		subscribeHq();
	}

	/**
	 * initModules runs first, and refreshQuoteViews runs last because it needs both the views and
	 * the quoteColorHelper that initModules creates. messageHandler becomes the fragment's handler
	 * under uiId 801109.
	 */
	@Override
	public View createView() {
		rootView = View.inflate(hostActivity, R.layout.pb_hq_detail_fragment_gegu, null);
		uiId = 801109;
		handler = messageHandler;
		initModules();
		initViews();
		refreshQuoteViews();
		return rootView;
	}

	/**
	 * Does nothing until setStockRecord has supplied a record.
	 */
	protected void refreshQuoteViews() {
		if (stockRecord != null) {
			quoteColorHelper.updateColors(stockRecord, 5);
			bindQuoteData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When isHidden() is true, the page is not refreshed, but base data is still requested.
		if (!isHidden()) {
			onPageReady();
			applyHideFlag();
		}
		requestBaseData();
	}

	/**
	 * Reads the "hideflag" extra of the host intent, where a missing or empty value counts as 0.
	 * Only the value 1 hides the bottom bar and swaps the hints, and no other value resets
	 * hideFlag once it is 1.
	 */
	private void applyHideFlag() {
		String hideflag = hostActivity.getIntent().getStringExtra("hideflag");
		int nHideFlag;
		if (hideflag != null && !hideflag.isEmpty()) {
			nHideFlag = PbSTD.StringToInt(hideflag);
		}
		else {
			nHideFlag = 0;
		}
		if (nHideFlag == 1) {
			bottomBar.setVisibility(View.GONE);
			hintLayout.setVisibility(View.GONE);
			tradeHintLayout.setVisibility(View.VISIBLE);
			hideFlag = nHideFlag;
		}
	}

	/**
	 * Queries the base data of this contract: one item with the market under key "3" and the
	 * contract under "4", wrapped in a list under key "2". The reply is matched through
	 * requestIds[4], and nothing is sent without a record.
	 */
	private void requestBaseData() {
		if (stockRecord != null) {
			PbJSONArray queryArray = new PbJSONArray();
			PbJSONObject listStrItem = new PbJSONObject();
			listStrItem.put("3", String.valueOf(stockRecord.MarketID), false);
			listStrItem.put("4", String.valueOf(stockRecord.ContractID), false);
			queryArray.add(listStrItem.getString());
			PbJSONObject obj = new PbJSONObject();
			obj.put("2", queryArray.getString(), true);
			String jsonstring = obj.toJSONString();
			requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryBaseData(hqRequestId, hqRequestType, 2, jsonstring);
		}
	}

	/**
	 * Subscribes to pushes for this contract, with the market under key "2" and the contract under
	 * "3", in a list under key "1". Pushes then arrive as message 1002, and the request number
	 * goes to requestIds[1].
	 */
	private void subscribeHq() {
		if (stockRecord != null) {
			PbJSONArray array = new PbJSONArray();
			PbJSONObject subItem = new PbJSONObject();
			subItem.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
			subItem.put("3", stockRecord.ContractID, false);
			array.add(subItem.getString());
			PbJSONObject obj = new PbJSONObject();
			obj.put("1", array.getString(), true);
			String jsonstring = obj.toJSONString();
			if (hqModule.mModuleObj != null) {
				requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqRequestId, hqRequestType, 0, jsonstring);
			}
		}
	}

	/**
	 * Looks up the HQ and self-stock modules by name and takes the trend, K-line and tick lists
	 * from PbGlobalData. Those lists are shared objects, so clearing them here drops whatever was
	 * left in them, and other holders of the same lists see the changes made here.
	 */
	private void initModules() {
		hqRequestId = 801109;
		hqRequestType = 801109;
		hqModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
		selfStockModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleSelfStock", 0, selfStockModule);
		// 取得globalData
		globalData = PbGlobalData.getInstance();
		requestIds = new int[10];
		trendData = globalData.getTrendDataArray();
		fiveDayTrendData = globalData.getTrendDataArrayFive();
		fiveDayDates = globalData.getTrendDateFive();
		dayKlines = globalData.getKLineDataArray();
		weekKlines = globalData.getKLineWeekArray();
		monthKlines = globalData.getKLineMonthArray();
		minKlines = globalData.getKLineMinArray();
		dealData = globalData.getDealDataArray();
		tempKlines = new ArrayList<PbKLineRecord>();
		inSelfStock = false;
		viewType = 2;
		// Unlike the shared lists, the trend copy belongs to this fragment alone.
		trendDataCopy = new ArrayList<PbTrendRecord>();
		dealData.clear();
		fiveDayTrendData.clear();
		fiveDayDates.clear();
		trendData.clear();
		dayKlines.clear();
		weekKlines.clear();
		monthKlines.clear();
		minKlines.clear();
		quoteColorHelper = new ActivityHelper(hostActivity);
		dealDisplayList = new ArrayList<PbCJListData>();
		newsCache = new ArrayList<NewsItem>();
		newsDisplayList = new ArrayList<NewsItem>();
		// The detector forwards to GestureHandler, not to the gesture methods of this class.
		gestureDetector = new GestureDetector(hostActivity, new GestureHandler());
	}

	/**
	 * Binds the header, the chart area, the bottom bar and the bottom section in that order; all
	 * of them must exist before refreshQuoteViews runs in createView.
	 */
	private void initViews() {
		findTopViews();
		initTrendViews();
		initBottomBar();
		initNewsSection();
	}

	/**
	 * Sets up the bottom section. The deal list is the flipper's first child, matching bottomTab
	 * 0, while the announcement list is only created here and is added later by switchBottomView.
	 * The 资料 radio is hidden, so tab 3 cannot be reached through this group.
	 */
	public void initNewsSection() {
		newsSection = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsSection.setVisibility(View.VISIBLE);
		newsRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);
		newsRadioGroup.setOnCheckedChangeListener(this);
		quoteRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_pankou);
		detailRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_mingxi);
		announcementRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
		financeRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);
		quoteRadio.setVisibility(View.VISIBLE);
		detailRadio.setVisibility(View.VISIBLE);
		announcementRadio.setVisibility(View.VISIBLE);
		financeRadio.setVisibility(View.GONE);
		announcementRadio.setText("公告");
		newsFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
		newsFlipper.setLongClickable(true);
		if (dealListView == null) {
			dealListView = new TradeRecordListView(hostActivity, true);
		}
		newsFlipper.addView(dealListView);
		if (newsListView == null) {
			newsListView = new NewsListView(hostActivity);
			newsListView.setOnClick(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					String newsId = "";
					int typeId = 0;
					// A tap at a position beyond the current list opens the detail page with an
					// empty id and type 0 instead of failing.
					if (newsDisplayList != null && newsDisplayList.size() > position) {
						newsId = newsDisplayList.get(position).newsId;
						typeId = newsDisplayList.get(position).type;
					}
					intent.putExtra("news_id", newsId);
					intent.putExtra("typeid", typeId);
					String newsCode = stockRecord.ContractID;
					short newsMarket = stockRecord.MarketID;
					intent.putExtra("news_code", newsCode);
					intent.putExtra("news_market", newsMarket);
					intent.setClass(hostActivity, PbNewsDetailActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Wires the trade and self-stock buttons. menuCount comes from menuIds, so with the single
	 * "删自选" entry the first branch runs and actionMenu and menuItems stay null; the popup is only
	 * built in the other configuration.
	 */
	private void initBottomBar() {
		bottomBar = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		buyButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_sell);
		selfStockButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_add_zixuan);
		tradeButton = (Button) rootView.findViewById(R.id.btn_detail_buttom_trade);
		bottomBar.setVisibility(View.VISIBLE);
		buyButton.setVisibility(View.VISIBLE);
		sellButton.setVisibility(View.VISIBLE);
		selfStockButton.setVisibility(View.VISIBLE);
		tradeButton.setVisibility(View.GONE);
		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
		selfStockButton.setOnClickListener(this);
		tradeButton.setOnClickListener(this);
		buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
		sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));
		menuCount = menuIds.length;
		if (menuCount == 1 && menuLabels[0].equals("删自选")) {
			if (this.stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(this.stockRecord.ContractID, this.stockRecord.MarketID)) {
					inSelfStock = true;
					selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
				} else {
					inSelfStock = false;
					selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
				}
			}
			else {
				inSelfStock = false;
				selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
			}
		}
		else {
			if (this.stockRecord != null) {
				if (PbSelfStockManager.getInstance().isStockExist(this.stockRecord.ContractID, this.stockRecord.MarketID)) {
					inSelfStock = true;
					selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
				} else {
					inSelfStock = false;
					selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
				}
			}
			else {
				inSelfStock = false;
				selfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
			}

			menuItems = new ArrayList<>(menuLabels.length);
			// Builds one menu item per index, bounded by the shorter of the label and id arrays.
			for (int i = 0; i < menuLabels.length && i < menuIds.length; i++) {
				BottomMenuItem item = new BottomMenuItem();
				item.title = menuLabels[i];
				item.id = menuIds[i];
				item.backgroundRes = R.drawable.pb_detail_bottom_menu_selector;
				item.iconRes = menuIcons[i];
				item.textColor = hostActivity.getResources().getColor(R.color.pb_color18);
				item.textSize = QuoteFormatter.px2dp(hostActivity, hostActivity.getResources().getDimension(R.dimen.pb_font_7));
				menuItems.add(item);
			}
			actionMenu = new BottomMenuPopup(hostActivity, menuItems);
			actionMenu.setListener(this);
		}
	}

	/**
	 * Picks a contract class string from the first matching market category check, tried in the
	 * order 6, 0, 10, 7, 8; no match gives an empty string. isTradeSupport on that class decides
	 * whether buy and sell are shown. The trade button stays hidden either way, and nothing
	 * changes without a record.
	 */
	public void updateTradeButtons() {
		if (stockRecord != null) {
			String contractCLass = "";
			if (MarketTypeUtil.isCategory6(stockRecord.MarketID)) {
				contractCLass = "6";
			} else if (MarketTypeUtil.isCategory0(stockRecord.MarketID, stockRecord.GroupFlag)) {
				contractCLass = "0";
			} else if (MarketTypeUtil.isCategory10(stockRecord.MarketID, stockRecord.GroupFlag)) {
				contractCLass = "10";
			} else if (MarketTypeUtil.isCategory7(stockRecord.MarketID, stockRecord.GroupFlag)) {
				contractCLass = "7";
			} else if (MarketTypeUtil.isCategory8(stockRecord.MarketID, stockRecord.GroupFlag)) {
				contractCLass = "8";
			}
			boolean enable = PbGlobalData.getInstance().isTradeSupport(contractCLass);
			bottomBar.setVisibility(View.VISIBLE);
			selfStockButton.setVisibility(View.VISIBLE);
			if (enable) {
				buyButton.setVisibility(View.VISIBLE);
				sellButton.setVisibility(View.VISIBLE);
				tradeButton.setVisibility(View.GONE);
			} else {
				tradeButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				sellButton.setVisibility(View.GONE);
			}
		}
	}

	private void findTopViews() {
		middleTextsContainer = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		nowPriceView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_now_price);
		changeView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
		changePercentView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zdf);
		highNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_name);
		lowNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_name);
		openNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_name);
		sellNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_name);
		buyNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_name);
		volumeNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_name);
		holdNameView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_name);
		jinKaiNameView = (TextView) rootView.findViewById(R.id.tv_detail_jinkai_name);
		prevCloseNameView = (TextView) rootView.findViewById(R.id.tv_detail_zuoshou_name);
		turnoverNameView = (TextView) rootView.findViewById(R.id.tv_detail_chengjiaoliang_name);
		turnoverRateNameView = (TextView) rootView.findViewById(R.id.tv_detail_huanshoulv_name);
		dropdownArrow = (ImageView) rootView.findViewById(R.id.img_qhxh_detail_xiala);
		dropdownArrow.setOnClickListener(this);
		highValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
		lowValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
		openValueView = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
		sellPriceValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
		sellVolumeValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_sell_liang);
		buyPriceValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
		buyVolumeValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_buy_liang);
		volumeValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
		holdValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
		holdDiffValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_qhxh_cangcha);
		jinKaiValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_jinkai);
		prevCloseValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_zuoshou);
		turnoverValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_chengjiaoliang);
		turnoverRateValueView = (PbAutoScaleTextView) rootView.findViewById(R.id.tv_detail_huanshoulv);
		dropdownView = rootView.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
		innerNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_name);
		outerNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_name);
		totalVolNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_name);
		currentVolNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_name);
		holdNameView1 = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_name);
		holdDiffNameView = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_name);
		innerValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_neipan_zhi);
		outerValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_waipan_zhi);
		totalVolValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_zongshou_zhi);
		currentVolValueView = (TextView) rootView.findViewById(R.id.tv_detail_xh_xianshou_zhi);
		holdValueView1 = (TextView) rootView.findViewById(R.id.tv_detail_xh_ccl_zhi);
		holdDiffValueView1 = (TextView) rootView.findViewById(R.id.tv_detail_xh_cangcha_zhi);
	}

	/**
	 * Fills the header from stockRecord through QuoteFormatter field codes and colours it through
	 * quoteColorHelper with code 5. The main row and the drop-down row show several of the same
	 * codes (6, 305, 306), so both stay in step. Turnover rate also needs baseInfo and shows
	 * whatever baseInfo holds when this runs.
	 */
	private void bindQuoteData() {
		middleTextsContainer.setBackgroundColor(quoteColorHelper.getBackgroundColor(stockRecord, 5));
		dropdownView.setBackgroundColor(quoteColorHelper.getDropdownColor(stockRecord, 5));
		nowPriceView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
		changeView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 32));
		changePercentView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 24));
		highValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 3));
		lowValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 4));
		openValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 2));
		sellPriceValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 73));
		sellVolumeValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 61));
		buyPriceValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 72));
		buyVolumeValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 60));
		holdValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
		holdDiffValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));
		jinKaiValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 2));
		prevCloseValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 1));
		turnoverValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
		turnoverRateValueView.setText(QuoteFormatter.getBaseFieldText(stockRecord, baseInfo, 15));
		highNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		lowNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		openNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		sellNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		buyNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		holdNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		innerValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 62));
		outerValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 75));
		totalVolValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
		currentVolValueView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 8));
		holdValueView1.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
		holdDiffValueView1.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));
		innerNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		outerNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		totalVolNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		currentVolNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		holdNameView1.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
		holdDiffNameView.setTextColor(quoteColorHelper.getTextColor(stockRecord, 5));
	}

	/**
	 * Wires the chart tabs, touch handling on the chart frame, and the layout and scroll
	 * listeners, then puts trendView into the flipper as its only child, matching the starting
	 * viewType 2. Both hints start hidden.
	 */
	private void initTrendViews() {
		contentView = rootView.findViewById(R.id.rl_qh_detail);
		scrollView = (PbScrollView) rootView.findViewById(R.id.scrollview_qq_detail);
		newsSection = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsSection.setVisibility(View.VISIBLE);
		middleTextsContainer = rootView.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		hintLayout = (LinearLayout) rootView.findViewById(R.id.ind_hq_detail_hint);
		tradeHintLayout = (LinearLayout) rootView.findViewById(R.id.ind_hq_jy_detail_hint);
		trendLayout = (LinearLayout) rootView.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
		trendKlineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
		trendKlineGroup.setOnCheckedChangeListener(this);
		bottomBar = rootView.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		trendKlineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
		trendKlineGroup.setOnCheckedChangeListener(this);
		trendRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
		fiveDayRadio = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
		dayKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
		weekKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_week_kline);
		monthKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_month_kline);
		oneMinuteRadio = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
		oneMinuteRadio.setOnClickListener(this);
		trendKlineFrame = (FrameLayout) rootView.findViewById(R.id.pb_detail_trend_kline_framelayout);
		trendKlineFrame.setOnTouchListener(this);
		trendKlineFrame.setClickable(true);
		trendKlineFrame.setFocusable(true);
		trendKlineFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
		setLayoutListener();
		setScrollListener();
		hintLayout.setVisibility(View.GONE);
		tradeHintLayout.setVisibility(View.GONE);
		trendView = new TrendDetailLayout(hostActivity, true, false, false, true);
		trendView.setShowCJE(true);
		trendView.legendLayout.setVisibility(View.GONE);
		if (trendView.switchButton != null) {
			trendView.switchButton.setOnClickListener(this);
		}
		trendView.setStockRecords(stockRecord, null);
		trendKlineFlipper.addView(trendView);
		trendView.clearRightPanel();
	}

	/**
	 * With hideFlag 1, the trade hint shows and hides while scrolling and the plain hint stays
	 * hidden. Otherwise, the final two calls hide both hints after every scroll event, whatever
	 * the earlier branch set.
	 */
	private void setScrollListener() {
		scrollView.setOnScrollchangedListener(new PbScrollView.ScrollChangedListener() {
			@Override
			public void onScrollViewChanged(int x, int y, int oldx, int oldy) {
				if (hideFlag == 1) {
					hintLayout.setVisibility(View.GONE);
					tradeHintLayout.setVisibility(View.VISIBLE);
					if (y <= 0) {
						tradeHintLayout.setVisibility(View.VISIBLE);
					} else if ((y - oldx) > 0) {
						tradeHintLayout.setVisibility(View.GONE);
					}
				} else {
					if (y <= 0) {
						hintLayout.setVisibility(View.VISIBLE);
					} else if ((y - oldy) > 0) {
						hintLayout.setVisibility(View.GONE);
					}
					hintLayout.setVisibility(View.GONE);
					tradeHintLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * contentHeight starts from the height measured now, and each layout that changes it resizes
	 * the chart flipper. The listener is added only if hideFlag is not 1 at the time this runs.
	 */
	private void setLayoutListener() {
		contentHeight = contentView.getHeight();
		if (hideFlag != 1) {
			contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					int h = contentView.getHeight();
					if (h != contentHeight) {
						contentHeight = h;
						// 图表区域占满剩余高度
						ViewGroup.LayoutParams layoutParams = trendKlineFlipper.getLayoutParams();
						// The chart gets what is left after the bottom section, the chart tabs,
						// the header, the bottom bar and the hint. With a content height of 1800
						// and sections of 600, 100, 300, 120 and 80, the chart gets 600.
						int h1 = newsSection.getHeight();
						int h2 = trendLayout.getHeight();
						int h3 = middleTextsContainer.getHeight();
						int h4 = bottomBar.getHeight();
						int h5 = hintLayout.getHeight();
						layoutParams.height = contentHeight - h1 - h2 - h3 - h4 - h5;
						trendKlineFlipper.setLayoutParams(layoutParams);
					}
				}
			});
		}
	}

	/**
	 * Adds the new view, shows it and removes the old first child, so the flipper keeps exactly
	 * one child as long as it held one before. Nothing happens when the type is unchanged.
	 */
	private void switchChartView(int newType, View newView) {
		if (newType != viewType) {
			trendKlineFlipper.addView(newView);
			viewType = newType;
			trendKlineFlipper.showNext();
			trendKlineFlipper.removeViewAt(0);
		}
	}

	/**
	 * Sets up the chart for a viewType and sends its first request. switchView is true only when
	 * the new chart uses a different view from the one shown: the intraday and five-day charts
	 * share trendView, and all K-line types share klineView. Each K-line case clears the K-line
	 * lists, sets the period code that the append methods and buildMinKlineCache read, records
	 * viewType and asks for history with the period from the onPageReady table.
	 */
	private void selectChartType(int type, boolean switchView) {
		switch (type) {
			case 2: {
				if (trendView == null) {
					trendView = new TrendDetailLayout(hostActivity, true, false, false, true);
					trendView.setShowCJE(true);
					if (trendView.switchButton != null) {
						trendView.switchButton.setOnClickListener(this);
					}
					trendView.clearRightPanel();
				}
				trendView.setDisplayMode(false, false);
				trendView.legendLayout.setVisibility(View.GONE);
				trendView.setStockRecords(stockRecord, null);
				if (switchView) {
					switchChartView(type, trendView);
				}
				viewType = 2;
				requestTrend();
				requestTick();
				break;
			}
			case 3: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				// resetKlineData runs before viewType is updated, so it sees the type of the chart
				// being left.
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				// Period codes given to klineView are 1, 2 and 3 for viewTypes 3, 4 and 5; the
				// minute cases use 7, 8, 4, 6, 9, 5, 11 and 10 for viewTypes 6 to 13.
				klineView.setPeriod(1);
				viewType = 3;
				requestHistory(0);
				break;
			}
			case 4: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(2);
				viewType = 4;
				requestHistory(5);
				break;
			}
			case 5: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(3);
				viewType = 5;
				requestHistory(6);
				break;
			}
			case 6: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(7);
				viewType = 6;
				requestHistory(1);
				break;
			}
			case 7: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(8);
				viewType = 7;
				requestHistory(1);
				break;
			}
			case 8: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				resetKlineData();
				klineView.setPeriod(4);
				viewType = 8;
				requestHistory(2);
				break;
			}
			case 9: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(6);
				viewType = 9;
				requestHistory(2);
				break;
			}
			case 10: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(9);
				viewType = 10;
				requestHistory(2);
				break;
			}
			case 11: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(5);
				viewType = 11;
				requestHistory(3);
				break;
			}
			case 12: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(11);
				viewType = 12;
				requestHistory(3);
				break;
			}
			case 13: {
				if (klineView == null) {
					klineView = new KLineChartView(hostActivity, true, true);
					klineView.setShowCJE(true);
					if (klineView.switchButton != null) {
						klineView.switchButton.setOnClickListener(this);
					}
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (switchView) {
					switchChartView(type, klineView);
				}
				klineView.setPeriod(10);
				viewType = 13;
				requestHistory(3);
				break;
			}
			case 20: {
				if (trendView == null) {
					trendView = new TrendDetailLayout(hostActivity, true, false, false, true);
					trendView.setShowCJE(true);
					if (trendView.switchButton != null) {
						trendView.switchButton.setOnClickListener(this);
					}
					trendView.clearRightPanel();
				}
				trendView.setDisplayMode(true, false);
				trendView.legendLayout.setVisibility(View.GONE);
				trendView.setStockRecords(stockRecord, null);
				if (switchView) {
					switchChartView(type, trendView);
				}
				viewType = 20;
				requestTrend();
				requestTick();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Every history request resets trendFlags, so minute bars are merged only after both this
	 * reply and the follow-up trend reply have arrived. It asks for 200 bars with the other keys
	 * at "0", and the reply is matched through requestIds[2].
	 */
	private void requestHistory(int period) {
		trendFlags = 0;
		PbJSONObject historyParam = new PbJSONObject();
		historyParam.put("5", "0", false);
		historyParam.put("6", "0", false);
		historyParam.put("7", "0", false);
		historyParam.put("8", "0", false);
		historyParam.put("9", PbSTD.IntToString(200), false);//每次请求的K线数量
		historyParam.put("10", "0", false);
		String stockListDataStr = historyParam.toJSONString();
		if (hqModule.mModuleObj != null) {
			requestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqRequestId, hqRequestType, stockRecord.MarketID, stockRecord.ContractID, period, stockListDataStr);
		}
	}

	/**
	 * 请求明细
	 */
	private void requestTick() {
		// Asks for dealCount ticks. The reply is matched through requestIds[3] and fills dealData.
		if (stockRecord != null) {
			PbJSONObject tickParamObj = new PbJSONObject();
			tickParamObj.put("4", "-1", false);
			tickParamObj.put("5", PbSTD.IntToString(dealCount), false);
			tickParamObj.put("6", "1", false);
			String stockListDataStr = tickParamObj.getString();
			if (hqModule.mModuleObj != null) {
				requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(hqRequestId, hqRequestType, stockRecord.MarketID, stockRecord.ContractID, stockListDataStr);
			}
		}
	}

	/**
	 * Asks for the whole current trend. The reply, matched through requestIds[0], serves the
	 * intraday view, today's entry in the five-day view and the bar builders of the minute views.
	 * A missing stockRecord surfaces as the caught NullPointerException, which is only printed.
	 */
	private void requestTrend() {
		PbJSONObject listItemStr = new PbJSONObject();
		listItemStr.put("4", "0", false);
		listItemStr.put("5", "0", false);
		String stockListDataStr = listItemStr.toJSONString();
		try {
			if (hqModule.mModuleObj != null) {
				requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqRequestId, hqRequestType,
						stockRecord.MarketID,
						stockRecord.ContractID,
						stockListDataStr);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * index is the number of days already held, sent under key "8" together with the quote's trade
	 * date. After today's list, index 1 asks for the previous day; after four lists, index 4 asks
	 * for the last one. Nothing is sent while the five-day list is empty, and the reply is matched
	 * through requestIds[5].
	 */
	private void requestFiveDayTrend(int index) {
		PbJSONObject listItemStr = new PbJSONObject();
		boolean hasParams = false;
		int size = fiveDayTrendData.size();
		if (size > 0) {
			ArrayList<PbTrendRecord> lastRecords = fiveDayTrendData.get(size - 1);
			if (lastRecords != null && lastRecords.size() >= 0) {
				listItemStr.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
				listItemStr.put("5", "1", false);
				listItemStr.put("8", PbSTD.IntToString(index), false);
				hasParams = true;
			}
		}
		if (hasParams) {
			String stockListDataStr = listItemStr.toJSONString();
			if (hqModule.mModuleObj != null) {
				requestIds[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqRequestId, hqRequestType,
						stockRecord.MarketID,
						stockRecord.ContractID,
						stockListDataStr);
			}
		}
	}

	/**
	 * Button handling. The chart's landscape button opens the landscape page with market, code,
	 * group flag and viewType under request code 1, and onActivityResult applies the type that
	 * comes back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.kLine_switch_btn:
			case R.id.trend_switch_btn: {
				Intent intent = new Intent();
				intent.putExtra("market", stockRecord.MarketID);
				intent.putExtra("code", stockRecord.ContractID);
				intent.putExtra("groupflag", stockRecord.GroupFlag);
				intent.putExtra("viewtype", viewType);
				intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
				startActivityForResult(intent, 1);
				break;
			}
			case R.id.btn_detail_buttom_add_zixuan:
				// The delete path looks up the contract's index in the self-stock list by
				// case-insensitive code and equal market, then deletes the entry at that index; a
				// non-negative result counts as success.
				if (inSelfStock) {
					if (menuCount == 1 && menuLabels[0].equals("删自选")) {
						int position = -1;
						int nCount = PbSelfStockManager.getInstance().getSelfStockNum();
						for (int i = 0; i < nCount; i++) {
							PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
							if (codeInfo != null && this.stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID)
									&& this.stockRecord.MarketID == codeInfo.MarketID) {
								position = i;
								break;
							}
						}
						PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(position);
						int errno = PbSelfStockManager.getInstance().delSelfStock(hqRequestId, hqRequestType, "3", codeInfo);
						if (errno >= 0) {
							inSelfStock = false;
							selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_btn));
							Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
						}
					}
					else {
						showTradeMenu(selfStockButton);
					}
				} else {
					PbCodeInfo codeInfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
					ArrayList<PbCodeInfo> codeInfos = new ArrayList<PbCodeInfo>(1);
					codeInfos.add(codeInfo);
					// A non-negative result means the contract was added; -1 and -2 are reported
					// as already listed and over the limit, and other negative values show
					// nothing.
					int errno = PbSelfStockManager.getInstance().addSelfStock(hqRequestId, hqRequestType, "3", codeInfos);
					if (errno >= 0) {
						inSelfStock = true;
						if (menuCount == 1 && menuLabels[0].equals("删自选")) {
							selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_delete_btn));
						}
						else {
							selfStockButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_detail_button_btn_press));
						}
						Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
					} else if (errno == -1)
						Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_LONG).show();
					else if (errno == -2)
						Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_detail_buttom_sell:
				// 需要注册登录时先打开注册页
				if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
					CloudCertifyManager.getInstance().openRegisterPage(false);
					break;
				}
				// Sell and buy both open the online trade page for this record and differ only in
				// the direction flag and the page id (802102 and 802101).
				QuickTradeManager.getInstance().openOnlineTradePage(false, stockRecord, 802102);
				break;
			case R.id.btn_detail_buttom_buy:
				if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
					CloudCertifyManager.getInstance().openRegisterPage(false);
					break;
				}
				QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802101);
				break;
			case R.id.img_qhxh_detail_xiala: // 下拉隐藏按钮
				// Toggles the drop-down row, with dropdownCollapsed keeping the current state.
				if (!dropdownCollapsed) {
					dropdownView.setVisibility(View.GONE);
					dropdownCollapsed = true;
				} else {
					dropdownView.setVisibility(View.VISIBLE);
					dropdownCollapsed = false;
				}
				break;
			case R.id.rb_one_minute_kline:
				showMinuteMenu(oneMinuteRadio);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the popup with its left edge at the anchor's left edge and its top at the anchor's top
	 * minus the popup height, so it sits above the button: an anchor at y 1700 with a popup 300
	 * high opens at y 1400.
	 */
	private void showTradeMenu(View view) {
		if (actionMenu == null) {
			actionMenu = new BottomMenuPopup(hostActivity, menuItems);
			actionMenu.setListener(this);
		}
		actionMenu.setOutsideTouchable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		view.getLocationOnScreen(location);
		int bottom = location[1] - actionMenu.getHeight();
		actionMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, left, bottom);
	}

	/**
	 * Dismisses the popup first. Id 100 deletes the contract in the same way as the self-stock
	 * button, but leaves the button's background unchanged.
	 */
	@Override
	public void onMenuItemSelected(int index) {
		if (actionMenu != null && actionMenu.isShowing()) {
			actionMenu.dismiss();
		}
		switch (index) {
			case 100: {
				int position = -1;
				int ncount = PbSelfStockManager.getInstance().getSelfStockNum();
				for (int i = 0; i < ncount; i++) {
					PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
					if (codeInfo != null && this.stockRecord.ContractID.equalsIgnoreCase(codeInfo.ContractID)
							&& this.stockRecord.MarketID == codeInfo.MarketID) {
						position = i;
						break;
					}
				}
				PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(position);
				int errno = PbSelfStockManager.getInstance().delSelfStock(hqRequestId, hqRequestType, "3", codeInfo);
				if (errno >= 0) {
					inSelfStock = false;
					Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Builds a new popup and adapter from minutePeriodLabels on every tap; the choice comes back
	 * through minuteMenuListener.
	 */
	private void showMinuteMenu(View anchor) {
		minuteMenu = new KlinePopupWindow(hostActivity, anchor, false);
		minuteMenuAdapter = new MinutePeriodAdapter(hostActivity, minutePeriodLabels);
		minuteMenu.setAdapter(minuteMenuAdapter);
		minuteMenu.setItemClickListener(minuteMenuListener);
	}

	/**
	 * The class-level gesture callbacks below only satisfy the interface, because gestureDetector
	 * reports to GestureHandler.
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
	 * Shared by the bottom tab group and the chart tab group, which are told apart by the checked
	 * id. The 盘口 tab also asks for base data. Each chart tab resets the minute button label and
	 * lets selectChartType swap views only when the kind of chart changes: moving between trend
	 * and five-day, or between day, week and month K-lines, reuses the view already shown.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rb_gg_mingxi://明细
				switchBottomTab(0, true);
				break;
			case R.id.rb_gg_pankou:
				switchBottomTab(1, true);
				requestBaseData();
				break;
			case R.id.rb_gg_xinwen:
				switchBottomTab(2, true);
				break;
			case R.id.rb_gg_ziliao:
				switchBottomTab(3, true);
				break;
			case R.id.rb_fenshi:
				oneMinuteRadio.setText("分钟");
				if (viewType != 20) {
					selectChartType(2, true);
				}
				else {
					selectChartType(2, false);
				}
				break;
			case R.id.rb_fiveday:
				oneMinuteRadio.setText("分钟");
				if (viewType != 2) {
					selectChartType(20, true);
				}
				else {
					selectChartType(20, false);
				}
				break;
			case R.id.rb_ri_kline:
				oneMinuteRadio.setText("分钟");
				if (viewType != 2 && viewType != 20) {
					selectChartType(3, false);
				}
				else {
					selectChartType(3, true);
				}
				break;
			case R.id.rb_week_kline:
				oneMinuteRadio.setText("分钟");
				if (viewType != 2 && viewType != 20) {
					selectChartType(4, false);
				}
				else {
					selectChartType(4, true);
				}
				break;
			case R.id.rb_month_kline:
				oneMinuteRadio.setText("分钟");
				if (viewType != 2 && viewType != 20) {
					selectChartType(5, false);
				}
				else {
					selectChartType(5, true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 切换下方页面：0 明细，1 盘口，2 公告，3 资料
	 */
	private void switchBottomTab(int bottomTabIndex, boolean isHandleHsv) {
		// Each tab swaps the flipper view, hides the F10 page, shows the flipper and loads its
		// data, but only when the tab differs from currentTab, so tapping the tab already shown
		// sends nothing. Tab 3 reloads its page on every call.
		switch (bottomTabIndex) {
			case 0:
				if (currentTab != bottomTabIndex) {
					currentTab = bottomTabIndex;
					if (dealListView == null) {
						dealListView = new TradeRecordListView(hostActivity, true);
					}
					if (isHandleHsv) {
						switchBottomView(bottomTabIndex, dealListView);
					}
					if (f10WebView != null && f10WebView.isShown()) {
						f10WebView.setVisibility(View.GONE);
					}
					if (!newsFlipper.isShown()) {
						newsFlipper.setVisibility(View.VISIBLE);
					}
					// Reopening the deal tab asks for fresh ticks.
					requestTick();
				}
				break;
			case 1:
				if (currentTab != bottomTabIndex) {
					currentTab = bottomTabIndex;
					if (capitalView == null) {
						capitalView = new StockQuoteView(hostActivity, true);
					}
					if (isHandleHsv) {
						switchBottomView(bottomTabIndex, capitalView);
					}
					if (f10WebView != null && f10WebView.isShown()) {
						f10WebView.setVisibility(View.GONE);
					}
					if (!newsFlipper.isShown()) {
						newsFlipper.setVisibility(View.VISIBLE);
					}
					// The quote panel gets stockRecord and whatever baseInfo holds now; a later
					// push refreshes it while this tab is shown and the cache has base info.
					capitalView.setData(stockRecord, null, baseInfo);
				}
				break;
			case 2:
				if (currentTab != bottomTabIndex) {
					currentTab = bottomTabIndex;
					if (newsListView == null) {
						newsListView = new NewsListView(hostActivity);
						newsListView.setOnClick(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent();
								intent.putExtra("news_id", newsDisplayList.get(position).newsId);
								intent.putExtra("typeid", newsDisplayList.get(position).type);
								String newsCode = stockRecord.ContractID;
								short newsMarket = stockRecord.MarketID;
								intent.putExtra("news_code", newsCode);
								intent.putExtra("news_market", newsMarket);
								intent.setClass(hostActivity, PbNewsDetailActivity.class);
								startActivity(intent);
							}
						});
					}
					if (isHandleHsv) {
						switchBottomView(bottomTabIndex, newsListView);
					}
					if (f10WebView != null && f10WebView.isShown()) {
						f10WebView.setVisibility(View.GONE);
					}
					if (!newsFlipper.isShown()) {
						newsFlipper.setVisibility(View.VISIBLE);
					}
					// The news arrives later on the handler through the -1 message, and
					// filterNews(0) changes nothing while newsFilter is already 0.
					loadNewsList();
					filterNews(0);
				}
				break;
			// Replaces the bottom flipper with the F10 web page, which is created once from the
			// layout with JavaScript and DOM storage enabled, and loads the page for this
			// contract.
			case 3: {
				if (currentTab != bottomTabIndex) {
					currentTab = bottomTabIndex;
				}
				newsFlipper.setVisibility(View.GONE);
				if (f10WebView == null) {
					f10WebView = (WebView) rootView.findViewById(R.id.webView_f10);
					if (WebViewClient == null) {
						WebViewClient = new F10WebClient();
					}
					f10WebView.setWebViewClient(WebViewClient);
					f10WebView.setVisibility(View.VISIBLE);
					f10WebView.getSettings().setJavaScriptEnabled(true);
					f10WebView.getSettings().setDomStorageEnabled(true);
				}
				f10WebView.setVisibility(View.VISIBLE);
				if (newsFlipper.isShown()) {
					newsFlipper.setVisibility(View.GONE);
				}
				// 跳转F10
				String stockCode = this.stockRecord.ContractID;
				// With MarketCode M and ContractID AB12345, the URL is f10BaseUrl + "M/AB12.html";
				// an empty code loads nothing.
				if (!TextUtils.isEmpty(stockCode)) {
					String codePrefix = stockCode.length() > 4 ? stockCode.substring(0, 4) : stockCode;
					f10WebView.loadUrl(f10BaseUrl + this.stockRecord.MarketCode + "/" + codePrefix + ".html");
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Uses the same single-child swap as switchChartView. bottomTab changes only here, so the -1
	 * and tick branches of the handler follow the view that is actually shown.
	 */
	private void switchBottomView(int newType, View newView) {
		if (newType != bottomTab) {
			newsFlipper.addView(newView);
			bottomTab = newType;
			newsFlipper.showNext();
			newsFlipper.removeViewAt(0);
		}
	}

	// 当日走势转为1分钟K线
	private void appendTrendAsKline() {
		// Turns each trend point after the first into a one-minute bar at the end of dayKlines.
		// Nothing is added if the history already reaches today's first point, compared by date
		// and then by time, with trend times scaled by 100 (930 becomes 93000). Points whose low
		// is 0 are skipped, and at 800 bars the oldest is dropped first.
		int size = trendDataCopy.size();
		if (size > 0) {
			int klineCount = this.dayKlines.size();
			if (klineCount > 0) {
				PbTrendRecord first = trendDataCopy.get(0);
				PbKLineRecord last = this.dayKlines.get(klineCount - 1);
				if (last.date > first.date || last.date == first.date && last.time >= first.time * 100) {
					return;
				}
			}
			// klineAddCount restarts at 0 only when bars are actually built; pushes keep raising
			// it afterwards.
			klineAddCount = 0;
			for (int i = 1; i < size; i++) {
				PbTrendRecord trend = trendDataCopy.get(i);
				PbKLineRecord kline = new PbKLineRecord();
				kline.open = trend.open;
				kline.date = trend.date;
				kline.time = trend.time * 100;
				kline.high = trend.high;
				kline.low = trend.low;
				kline.close = trend.now;
				kline.ccl = trend.ccl;
				kline.volume = (long) trend.volume;
				kline.amount = (long) trend.amount;
				if (kline.low > 0) {
					if (this.dayKlines.size() >= 800) {
						this.dayKlines.remove(0);
					}
					this.dayKlines.add(kline);
					klineAddCount++;
				}
			}
		}
	}

	// 当日走势转为5分钟K线
	private void appendTrendAs5MinKline() {
		// Groups the points after the first in fives. Group g covers indexes 5g+1 to 5g+5, takes
		// its open from the first point and its date and time from the last, keeps the last
		// non-zero price and open interest, the highest high and the lowest non-zero low, and sums
		// volume and amount. With 13 points, 12 are grouped into two full bars and a partial bar
		// of 2.
		int size = trendDataCopy.size();
		if (size > 0) {
			int klineCount = this.dayKlines.size();
			if (klineCount > 0) {
				PbTrendRecord first = trendDataCopy.get(0);
				PbKLineRecord last = this.dayKlines.get(klineCount - 1);
				if (last.date > first.date || last.date == first.date && last.time >= first.time * 100) {
					return;
				}
			}
			klineAddCount = 0;
			int groupCount = (size - 1) / 5;
			int remainder = (size - 1) % 5;
			for (int g = 0; g < groupCount; g++) {
				PbKLineRecord record = new PbKLineRecord();
				record.open = trendDataCopy.get(g * 5 + 1).open;
				record.date = trendDataCopy.get(g * 5 + 5).date;
				record.time = trendDataCopy.get(g * 5 + 5).time * 100;
				record.high = trendDataCopy.get(g * 5 + 1).high;
				record.close = trendDataCopy.get(g * 5 + 1).now;
				record.ccl = trendDataCopy.get(g * 5 + 1).ccl;
				record.volume = (long) trendDataCopy.get(g * 5 + 1).volume;
				record.amount = (long) trendDataCopy.get(g * 5 + 1).amount;
				record.low = trendDataCopy.get(g * 5 + 1).low;
				for (int k = 1; k < 5; k++) {
					PbTrendRecord trend = trendDataCopy.get(g * 5 + 1 + k);
					if (trend.now > 0) {
						record.close = trend.now;
					}
					if (trend.ccl > 0.0) {
						record.ccl = trend.ccl;
					}
					record.volume += (long) trend.volume;
					record.amount += (long) trend.amount;
					record.high = Math.max(record.high, trend.high);
					if (trend.low > 0) {
						if (record.low == 0) {
							record.low = trend.low;
						} else {
							record.low = Math.min(record.low, trend.low);
						}
					}
				}
				if (record.low > 0) {
					if (this.dayKlines.size() >= 800) {
						this.dayKlines.remove(0);
					}
					this.dayKlines.add(record);
					klineAddCount++;
				}
			}
			// The partial bar is stamped with the end time of its slot, read from TradingTimeUtil
			// for minute index (groupCount + 1) * 5, or with its last point's time when there is
			// no record.
			if (remainder > 0) {
				PbKLineRecord record = new PbKLineRecord();
				record.open = trendDataCopy.get(groupCount * 5 + 1).open;
				record.date = trendDataCopy.get(size - 1).date;
				if (stockRecord != null) {
					record.time = TradingTimeUtil.getTimeByMinuteIndex((groupCount + 1) * 5, stockRecord) * 100;
				} else {
					record.time = trendDataCopy.get(size - 1).time * 100;
				}
				record.close = trendDataCopy.get(groupCount * 5 + 1).now;
				record.ccl = trendDataCopy.get(groupCount * 5 + 1).ccl;
				record.high = trendDataCopy.get(groupCount * 5 + 1).high;
				if (trendDataCopy.get(groupCount * 5 + 1).low > 0) {
					record.low = trendDataCopy.get(groupCount * 5 + 1).low;
				}
				record.volume = (long) trendDataCopy.get(groupCount * 5 + 1).volume;
				record.amount = (long) trendDataCopy.get(groupCount * 5 + 1).amount;
				for (int k = 1; k < remainder; k++) {
					PbTrendRecord trend = trendDataCopy.get(groupCount * 5 + 1 + k);
					if (trend.now > 0) {
						record.close = trend.now;
					}
					if (trend.ccl > 0.0) {
						record.ccl = trend.ccl;
					}
					record.high = Math.max(record.high, trend.high);
					if (trend.low > 0) {
						if (record.low == 0) {
							record.low = trend.low;
						} else {
							record.low = Math.min(record.low, trend.low);
						}
					}
					record.volume = (long) (record.volume + trend.volume);
					record.amount = (long) (record.amount + trend.amount);
				}
				if (record.low > 0) {
					if (this.dayKlines.size() >= 800) {
						this.dayKlines.remove(0);
					}
					this.dayKlines.add(record);
					klineAddCount++;
				}
			}
		}
	}

	// 当日走势转为60分钟K线
	private void appendTrendAs60MinKline() {
		// Uses the same grouping as appendTrendAs5MinKline with groups of 60 points; 150 points
		// after the first give two full bars and a partial bar of 30.
		int size = trendDataCopy.size();
		if (size > 0) {
			int klineCount = this.dayKlines.size();
			if (klineCount > 0) {
				PbTrendRecord first = trendDataCopy.get(0);
				PbKLineRecord last = this.dayKlines.get(klineCount - 1);
				if (last.date > first.date || last.date == first.date && last.time >= first.time * 100) {
					return;
				}
			}
			int groupCount = (size - 1) / 60;
			int remainder = (size - 1) % 60;
			klineAddCount = 0;
			for (int g = 0; g < groupCount; g++) {
				PbKLineRecord record = new PbKLineRecord();
				record.open = trendDataCopy.get(g * 60 + 1).open;
				record.date = trendDataCopy.get(g * 60 + 1 + 59).date;
				record.time = trendDataCopy.get(g * 60 + 1 + 59).time * 100;
				record.high = trendDataCopy.get(g * 60 + 1).high;
				record.close = trendDataCopy.get(g * 60 + 1).now;
				record.ccl = trendDataCopy.get(g * 60 + 1).ccl;
				record.volume = (long) trendDataCopy.get(g * 60 + 1).volume;
				record.amount = (long) trendDataCopy.get(g * 60 + 1).amount;
				record.low = trendDataCopy.get(g * 60 + 1).low;
				for (int k = 1; k < 60; k++) {
					PbTrendRecord trend = trendDataCopy.get(g * 60 + 1 + k);
					if (trend.now > 0) {
						record.close = trend.now;
					}
					if (trend.ccl > 0.0) {
						record.ccl = trend.ccl;
					}
					record.volume += (long) trend.volume;
					record.amount += (long) trend.amount;
					record.high = Math.max(record.high, trend.high);
					if (trend.low > 0) {
						if (record.low == 0) {
							record.low = trend.low;
						} else {
							record.low = Math.min(record.low, trend.low);
						}
					}
				}
				if (record.low > 0) {
					if (this.dayKlines.size() >= 800) {
						this.dayKlines.remove(0);
					}
					this.dayKlines.add(record);
					klineAddCount++;
				}
			}
			if (remainder > 0) {
				PbKLineRecord record = new PbKLineRecord();
				record.open = trendDataCopy.get(groupCount * 60 + 1).open;
				record.date = trendDataCopy.get(size - 1).date;
				if (stockRecord != null) {
					record.time = TradingTimeUtil.getTimeByMinuteIndex((groupCount + 1) * 60, stockRecord) * 100;
				} else {
					record.time = trendDataCopy.get(size - 1).time * 100;
				}
				record.close = trendDataCopy.get(groupCount * 60 + 1).now;
				record.ccl = trendDataCopy.get(groupCount * 60 + 1).ccl;
				record.high = trendDataCopy.get(groupCount * 60 + 1).high;
				if (trendDataCopy.get(groupCount * 60 + 1).low > 0) {
					record.low = trendDataCopy.get(groupCount * 60 + 1).low;
				}
				record.volume = (long) trendDataCopy.get(groupCount * 60 + 1).volume;
				record.amount = (long) trendDataCopy.get(groupCount * 60 + 1).amount;
				for (int k = 1; k < remainder; k++) {
					PbTrendRecord trend = trendDataCopy.get(groupCount * 60 + 1 + k);
					if (trend.now > 0) {
						record.close = trend.now;
					}
					if (trend.ccl > 0.0) {
						record.ccl = trend.ccl;
					}
					record.high = Math.max(record.high, trend.high);
					if (record.low == 0) {
						record.low = trend.low;
					} else {
						record.low = Math.min(record.low, trend.low);
					}
					record.volume = (long) (record.volume + trend.volume);
					record.amount = (long) (record.amount + trend.amount);
				}
				if (record.low > 0) {
					if (this.dayKlines.size() >= 800) {
						this.dayKlines.remove(0);
					}
					this.dayKlines.add(record);
					klineAddCount++;
				}
			}
		}
	}

	// 按指定分钟数把当日走势合成K线，存入临时列表
	private void buildKlineByPeriod(int period) {
		// Uses the same grouping for any period, but writes into tempKlines instead of dayKlines.
		// There is no overlap check here, because buildMinKlineCache decides whether these bars
		// are appended. klineAddCount counts the bars built.
		int size = trendDataCopy.size();
		tempKlines.clear();
		if (size > 0) {
			int groupCount = (size - 1) / period;
			int remainder = (size - 1) % period;
			klineAddCount = 0;
			for (int g = 0; g < groupCount; g++) {
				PbKLineRecord record = new PbKLineRecord();
				record.open = trendDataCopy.get(g * period + 1).open;
				record.date = trendDataCopy.get(g * period + period).date;
				record.time = trendDataCopy.get(g * period + period).time * 100;
				record.high = trendDataCopy.get(g * period + 1).high;
				record.close = trendDataCopy.get(g * period + 1).now;
				record.ccl = trendDataCopy.get(g * period + 1).ccl;
				record.volume = (long) trendDataCopy.get(g * period + 1).volume;
				record.amount = (long) trendDataCopy.get(g * period + 1).amount;
				record.low = trendDataCopy.get(g * period + 1).low;
				for (int k = 1; k < period; k++) {
					PbTrendRecord trend = trendDataCopy.get(g * period + 1 + k);
					if (trend.now > 0) {
						record.close = trend.now;
					}
					if (trend.ccl > 0.0) {
						record.ccl = trend.ccl;
					}
					record.volume += (long) trend.volume;
					record.amount += (long) trend.amount;
					record.high = Math.max(record.high, trend.high);
					if (trend.low > 0) {
						if (record.low == 0) {
							record.low = trend.low;
						} else {
							record.low = Math.min(record.low, trend.low);
						}
					}
				}
				if (record.low > 0) {
					if (tempKlines.size() >= 800) {
						tempKlines.remove(0);
					}
					tempKlines.add(record);
					klineAddCount++;
				}
			}
			if (remainder > 0) {
				PbKLineRecord record = new PbKLineRecord();
				record.open = trendDataCopy.get(groupCount * period + 1).open;
				record.date = trendDataCopy.get(size - 1).date;
				if (stockRecord != null) {
					record.time = TradingTimeUtil.getTimeByMinuteIndex((groupCount + 1) * period, stockRecord) * 100;
				} else {
					record.time = trendDataCopy.get(size - 1).time * 100;
				}
				record.close = trendDataCopy.get(groupCount * period + 1).now;
				record.ccl = trendDataCopy.get(groupCount * period + 1).ccl;
				record.high = trendDataCopy.get(groupCount * period + 1).high;
				if (trendDataCopy.get(groupCount * period + 1).low > 0) {
					record.low = trendDataCopy.get(groupCount * period + 1).low;
				}
				record.volume = (long) trendDataCopy.get(groupCount * period + 1).volume;
				record.amount = (long) trendDataCopy.get(groupCount * period + 1).amount;
				for (int k = 1; k < remainder; k++) {
					PbTrendRecord trend = trendDataCopy.get(groupCount * period + 1 + k);
					if (trend.now > 0) {
						record.close = trend.now;
					}
					if (trend.ccl > 0.0) {
						record.ccl = trend.ccl;
					}
					record.high = Math.max(record.high, trend.high);
					if (trend.low > 0) {
						if (record.low == 0) {
							record.low = trend.low;
						} else {
							record.low = Math.min(record.low, trend.low);
						}
					}
					record.volume = (long) (record.volume + trend.volume);
					record.amount = (long) (record.amount + trend.amount);
				}
				if (record.low > 0) {
					if (tempKlines.size() >= 800) {
						tempKlines.remove(0);
					}
					tempKlines.add(record);
					klineAddCount++;
				}
			}
		}
	}

	// 把历史分钟K线合并为指定周期，再接上当日合成的K线
	private void buildMinKlineCache(int periodType) {
		// Merges consecutive dayKlines bars into groups of at most maxMerge that TradingTimeUtil
		// places in the same trading section, then appends today's bars from tempKlines. maxMerge
		// is 4 for period code 10, 3 for codes 8 and 6, 2 for code 11, and 6 otherwise, which
		// covers code 9.
		int maxMerge = 6;
		int size = dayKlines.size();
		this.minKlines.clear();
		if (size > 0) {
			if (periodType == 10) {
				maxMerge = 4;
			} else if (periodType == 8) {
				maxMerge = 3;
			} else if (periodType == 6) {
				maxMerge = 3;
			} else if (periodType == 11) {
				maxMerge = 2;
			}
			// A copy of the first source bar starts the accumulator, and its volume, amount and
			// volSell are zeroed so that merging bar 0 into itself does not count it twice. The
			// bars in dayKlines stay unchanged.
			PbKLineRecord record = new PbKLineRecord();
			record.Copy(dayKlines.get(0));
			record.volume = 0L;
			record.amount = 0L;
			record.volSell = 0.0;
			int mergeCount = 0;
			// With maxMerge 3 and five bars in one section, bars 0 to 2 fill the first group, bar
			// 3 does not fit and starts a new group, bar 4 joins it, and the last index flushes
			// it, giving two merged bars.
			for (int i = 0; i < size; i++) {
				if (TradingTimeUtil.isSameTradingSection(record, dayKlines.get(i), stockRecord) && mergeCount < maxMerge) {
					mergeCount++;
					record.date = dayKlines.get(i).date;
					record.time = dayKlines.get(i).time;
					record.close = dayKlines.get(i).close;
					record.high = Math.max(record.high, dayKlines.get(i).high);
					record.low = Math.min(record.low, dayKlines.get(i).low);
					record.volume += dayKlines.get(i).volume;
					record.volSell += dayKlines.get(i).volSell;
					record.amount += dayKlines.get(i).amount;
					record.raiseNum = dayKlines.get(i).raiseNum;
					record.fallNum = dayKlines.get(i).fallNum;
				} else {
					this.minKlines.add(record);
					record = new PbKLineRecord();
					record.Copy(dayKlines.get(i));
					mergeCount = 1;
				}
				if (i >= size - 1) {
					this.minKlines.add(record);
				}
			}
		}
		// Today's bars are skipped when the merged history already reaches today's first trend
		// point, the same test the other builders use.
		int minCount = this.minKlines.size();
		if (minCount > 0) {
			if (trendDataCopy == null || trendDataCopy.size() <= 0) {
				return;
			}
			PbTrendRecord first = trendDataCopy.get(0);
			PbKLineRecord last = this.minKlines.get(minCount - 1);
			if (last.date > first.date || last.date == first.date && last.time >= first.time * 100) {
				return;
			}
		}
		for (int i = 0; i < tempKlines.size(); i++) {
			if (this.minKlines.size() >= 800) {
				this.minKlines.remove(0);
			}
			this.minKlines.add(tempKlines.get(i));
		}
	}

	/**
	 * Ignores quotes whose last and open prices are both 0. A quote on the last bar's date
	 * overwrites that bar's volume, amount and open interest with the day totals and moves high,
	 * low and close, keeping high and low when the quote reports 0. An earlier date is ignored,
	 * and a later date appends a bar, dropping the oldest at 800.
	 */
	public void appendDayKline(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
		if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
			int size = list.size();
			if (size != 0 && record.HQRecord.nTradeDate <= list.get(size - 1).date) {
				if (record.HQRecord.nTradeDate == list.get(size - 1).date) {
					PbKLineRecord kline = list.get(size - 1);
					kline.volume = (long) record.HQRecord.volume;
					kline.amount = (long) record.HQRecord.amount;
					kline.ccl = record.HQRecord.dOpenInterest;
					if (record.HQRecord.nHighPrice != 0) {
						kline.high = record.HQRecord.nHighPrice;
					}
					if (record.HQRecord.nLowPrice != 0) {
						kline.low = record.HQRecord.nLowPrice;
					}
					kline.close = record.HQRecord.nLastPrice;
				}
			} else {
				if (size >= 800) {
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					list.remove(0);
				}
				PbKLineRecord kline = new PbKLineRecord();
				kline.date = record.HQRecord.nTradeDate;
				kline.volume = (long) record.HQRecord.volume;
				kline.amount = (long) record.HQRecord.amount;
				kline.high = record.HQRecord.nHighPrice;
				kline.low = record.HQRecord.nLowPrice;
				kline.open = record.HQRecord.nOpenPrice;
				kline.close = record.HQRecord.nLastPrice;
				kline.ccl = record.HQRecord.dOpenInterest;
				list.add(kline);
			}
		}
	}

	public void appendWeekKline(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
		if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
			int size = list.size();
			// Updates in place when the quote is in the same week as the last bar and not before
			// it. Volume and amount are accumulated from the current trade. An older date in a
			// different week is ignored, and a new week appends a bar.
			if (size != 0 && (record.HQRecord.nTradeDate <= list.get(size - 1).date
					|| TradingTimeUtil.isSameWeek(record.HQRecord.nTradeDate, list.get(size - 1).date))) {
				if (record.HQRecord.nTradeDate >= list.get(size - 1).date
						&& TradingTimeUtil.isSameWeek(record.HQRecord.nTradeDate, list.get(size - 1).date)) {
					PbKLineRecord kline = list.get(size - 1);
					// Volume and amount grow by the current trade only: 3 lots at an average price
					// of 4000 with multiplier 10 add 3 to volume and 120000 to amount.
					kline.volume += (long) record.HQRecord.currentCJ;
					kline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ
							* record.Multiplier);
					kline.ccl = record.HQRecord.dOpenInterest;
					if (kline.high < record.HQRecord.nHighPrice) {
						kline.high = record.HQRecord.nHighPrice;
					}
					if (kline.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
						kline.low = record.HQRecord.nLowPrice;
					}
					kline.close = record.HQRecord.nLastPrice;
					kline.date = record.HQRecord.nTradeDate;
				}
			} else {
				// A new week bar starts from the quote's day totals.
				if (size >= 800) {
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					list.remove(0);
				}
				PbKLineRecord kline = new PbKLineRecord();
				kline.date = record.HQRecord.nTradeDate;
				kline.volume = (long) record.HQRecord.volume;
				kline.amount = (long) record.HQRecord.amount;
				kline.high = record.HQRecord.nHighPrice;
				kline.low = record.HQRecord.nLowPrice;
				kline.open = record.HQRecord.nOpenPrice;
				kline.close = record.HQRecord.nLastPrice;
				kline.ccl = record.HQRecord.dOpenInterest;
				list.add(kline);
			}
		}
	}

	/**
	 * Follows the same rules as appendWeekKline, with isSameMonth deciding whether the last bar is
	 * updated or a new month bar is appended.
	 */
	public void appendMonthKline(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
		if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)) {
			int size = list.size();
			if (size != 0 && (record.HQRecord.nTradeDate <= list.get(size - 1).date
					|| TradingTimeUtil.isSameMonth(record.HQRecord.nTradeDate, list.get(size - 1).date))) {
				if (record.HQRecord.nTradeDate >= list.get(size - 1).date
						&& TradingTimeUtil.isSameMonth(record.HQRecord.nTradeDate, list.get(size - 1).date)) {
					PbKLineRecord kline = list.get(size - 1);
					kline.volume += (long) record.HQRecord.currentCJ;
					kline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ
							* record.Multiplier);
					kline.ccl = record.HQRecord.dOpenInterest;
					if (kline.high < record.HQRecord.nHighPrice) {
						kline.high = record.HQRecord.nHighPrice;
					}
					if (kline.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
						kline.low = record.HQRecord.nLowPrice;
					}
					kline.close = record.HQRecord.nLastPrice;
					kline.date = record.HQRecord.nTradeDate;
				}
			} else {
				if (size >= 800) {
					PbLog.e("nKLineNum > MAX_KLINE_NUM");
					list.remove(0);
				}
				PbKLineRecord kline = new PbKLineRecord();
				kline.date = record.HQRecord.nTradeDate;
				kline.volume = (long) record.HQRecord.volume;
				kline.amount = (long) record.HQRecord.amount;
				kline.high = record.HQRecord.nHighPrice;
				kline.low = record.HQRecord.nLowPrice;
				kline.open = record.HQRecord.nOpenPrice;
				kline.close = record.HQRecord.nLastPrice;
				kline.ccl = record.HQRecord.dOpenInterest;
				list.add(kline);
			}
		}
	}

	// 用实时行情更新3/15/30/120/240分钟等周期的K线
	public void appendPeriodKline(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
		// Only a record flagged as updated is used, and the flag is cleared at once so the same
		// trade is not counted twice. The bar index is the elapsed trading minutes rounded up to
		// whole periods, minus one: with 15-minute bars, 30 minutes gives index 1 and 31 minutes
		// gives index 2.
		if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)
				&& record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {
			record.HQRecord.bPriceOrVolumeUpdated = false;
			if (TradingTimeUtil.isInTradingTime(record.HQRecord.nUpdateTime / 100000, record)) {
				int minutes = QuoteFormatter.getElapsedTradingMinutes(record.HQRecord.nUpdateTime / 1000, record);
				int size = list.size();
				int index;
				int period;
				if (getKlinePeriodType() == 8) {
					index = (minutes % 3 == 0 ? 0 : 1) + minutes / 3 - 1;
					period = 3;
				} else if (getKlinePeriodType() == 6) {
					index = (minutes % 15 == 0 ? 0 : 1) + minutes / 15 - 1;
					period = 15;
				} else if (getKlinePeriodType() == 9) {
					index = (minutes % 30 == 0 ? 0 : 1) + minutes / 30 - 1;
					period = 30;
				} else if (getKlinePeriodType() == 11) {
					index = (minutes % 120 == 0 ? 0 : 1) + minutes / 120 - 1;
					period = 120;
				} else if (getKlinePeriodType() == 10) {
					index = (minutes % 240 == 0 ? 0 : 1) + minutes / 240 - 1;
					period = 240;
				} else {
					index = 0;
					period = 3;
				}
				// An index of klineAddCount - 1 updates the last bar with this trade, and lower
				// indexes are ignored. A higher index first adds flat bars at the previous bar's
				// open, with no volume, for the skipped periods, and then a new bar at the last
				// price: with klineAddCount 3 and index 5, two flat bars and one new bar are added
				// and klineAddCount becomes 6.
				if (index <= this.klineAddCount - 1 && size > 0) {
					if (index == this.klineAddCount - 1 && size > 0) {
						PbKLineRecord kline = list.get(size - 1);
						kline.volume += (long) record.HQRecord.currentCJ;
						kline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ
								* record.Multiplier);
						if (kline.high < record.HQRecord.nLastPrice) {
							kline.high = record.HQRecord.nLastPrice;
						}
						if (kline.low > record.HQRecord.nLastPrice) {
							kline.low = record.HQRecord.nLastPrice;
						}
						kline.close = record.HQRecord.nLastPrice;
						kline.ccl = record.HQRecord.dOpenInterest;
					}
				} else {
					for (int k = this.klineAddCount; k <= index; k++) {
						if (k == index) {
							PbKLineRecord kline = new PbKLineRecord();
							kline.date = record.HQRecord.nUpdateDate;
							kline.volume = (long) record.HQRecord.currentCJ;
							kline.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ
									* record.Multiplier);
							kline.high = record.HQRecord.nLastPrice;
							kline.low = record.HQRecord.nLastPrice;
							kline.open = record.HQRecord.nLastPrice;
							kline.close = record.HQRecord.nLastPrice;
							kline.time = TradingTimeUtil.getTimeByMinuteIndex((index + 1) * period, record) * 100;
							kline.ccl = record.HQRecord.dOpenInterest;
							if (list.size() >= 800) {
								list.remove(0);
							}
							list.add(kline);
							this.klineAddCount++;
						} else if (list.size() > 0) {
							// 补齐没有成交的K线
							PbKLineRecord kline = new PbKLineRecord();
							kline.date = list.get(list.size() - 1).date;
							kline.volume = 0L;
							kline.amount = 0L;
							kline.high = list.get(list.size() - 1).open;
							kline.low = list.get(list.size() - 1).open;
							kline.open = list.get(list.size() - 1).open;
							kline.close = list.get(list.size() - 1).open;
							kline.time = TradingTimeUtil.getTimeByMinuteIndex((k + 1) * period, record) * 100;
							kline.ccl = list.get(list.size() - 1).ccl;
							if (list.size() >= 800) {
								list.remove(0);
							}
							list.add(kline);
							this.klineAddCount++;
						}
					}
				}
			}
		}
	}

	// 用实时行情更新1/5/60分钟K线
	public void appendMinuteKline(PbStockRecord record, boolean update, ArrayList<PbKLineRecord> list) {
		// Same logic as appendPeriodKline for the bars kept in dayKlines. Period code 7 gives one
		// bar per minute (index = minutes - 1), code 4 uses 5-minute bars and code 5 uses
		// 60-minute bars; any other code sends every trade to bar 0.
		if (update && record != null && (record.HQRecord.nLastPrice != 0 || record.HQRecord.nOpenPrice != 0)
				&& record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {
			record.HQRecord.bPriceOrVolumeUpdated = false;
			if (TradingTimeUtil.isInTradingTime(record.HQRecord.nUpdateTime / 100000, record)) {
				int minutes = QuoteFormatter.getElapsedTradingMinutes(record.HQRecord.nUpdateTime / 1000, record);
				int size = list.size();
				int index;
				int period;
				if (getKlinePeriodType() == 7) {
					index = minutes - 1;
					period = 1;
				} else if (getKlinePeriodType() == 4) {
					index = (minutes % 5 == 0 ? 0 : 1) + minutes / 5 - 1;
					period = 5;
				} else if (getKlinePeriodType() == 5) {
					index = (minutes % 60 == 0 ? 0 : 1) + minutes / 60 - 1;
					period = 60;
				} else {
					index = 0;
					period = 1;
				}
				if (index <= this.klineAddCount - 1 && size > 0) {
					if (index == this.klineAddCount - 1 && size > 0) {
						PbKLineRecord kline = list.get(size - 1);
						kline.volume += (long) record.HQRecord.currentCJ;
						kline.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ
								* record.Multiplier);
						if (kline.high < record.HQRecord.nLastPrice) {
							kline.high = record.HQRecord.nLastPrice;
						}
						if (kline.low > record.HQRecord.nLastPrice) {
							kline.low = record.HQRecord.nLastPrice;
						}
						kline.close = record.HQRecord.nLastPrice;
						kline.ccl = record.HQRecord.dOpenInterest;
					}
				} else {
					for (int k = this.klineAddCount; k <= index; k++) {
						if (k == index) {
							PbKLineRecord kline = new PbKLineRecord();
							kline.date = record.HQRecord.nUpdateDate;
							kline.volume = (long) record.HQRecord.currentCJ;
							kline.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ
									* record.Multiplier);
							kline.high = record.HQRecord.nLastPrice;
							kline.low = record.HQRecord.nLastPrice;
							kline.open = record.HQRecord.nLastPrice;
							kline.close = record.HQRecord.nLastPrice;
							kline.time = TradingTimeUtil.getTimeByMinuteIndex((index + 1) * period, record) * 100;
							kline.ccl = record.HQRecord.dOpenInterest;
							if (list.size() >= 800) {
								list.remove(0);
							}
							list.add(kline);
							this.klineAddCount++;
						} else if (list.size() > 0) {
							// 补齐没有成交的K线
							PbKLineRecord kline = new PbKLineRecord();
							kline.date = list.get(list.size() - 1).date;
							kline.volume = 0L;
							kline.amount = 0L;
							kline.high = list.get(list.size() - 1).open;
							kline.low = list.get(list.size() - 1).open;
							kline.open = list.get(list.size() - 1).open;
							kline.close = list.get(list.size() - 1).open;
							kline.time = TradingTimeUtil.getTimeByMinuteIndex((k + 1) * period, record) * 100;
							kline.ccl = list.get(list.size() - 1).ccl;
							if (list.size() >= 800) {
								list.remove(0);
							}
							list.add(kline);
							this.klineAddCount++;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the period code of klineView, or 1 before any K-line view exists.
	 */
	public int getKlinePeriodType() {
		return klineView != null ? klineView.getPeriod() : 1;
	}

	/**
	 * Calls the global reset for the day, minute, month and week K-line lists and drops the
	 * chart's K-line flag, but only outside the intraday view. selectChartType calls it before
	 * setting the new viewType.
	 */
	public void resetKlineData() {
		if (viewType != 2) {
			globalData.resetKLineDataArray();
			globalData.resetKLineMinArray();
			globalData.resetKLineMonthArray();
			globalData.resetKLineWeekArray();
			clearKlineUpdating();
			if (klineView != null) {
				klineView.refresh();
			}
		}
	}

	public void clearKlineUpdating() {
		if (klineView != null) {
			klineView.setKLineFlag(false);
		}
	}

	/**
	 * Clears ticks and news, asks for ticks again, reloads the news if the list view exists, and
	 * reloads the F10 page if it was opened. stockRecord must be set, because requestTick, the
	 * news loader and the page URL all read it.
	 */
	public void resetNewsAndDeal() {
		if (dealData != null) {
			dealData.clear();
		}
		if (dealDisplayList != null) {
			dealDisplayList.clear();
		}
		requestTick();
		newsDisplayList.clear();
		if (newsListView != null) {
			newsListView.setNews(newsDisplayList);
			loadNewsList();
			filterNews(0);
		}
		if (f10WebView != null) {
			String stockCode = stockRecord.ContractID;
			String codePrefix = stockCode.length() > 4 ? stockCode.substring(0, 4) : stockCode;
			f10WebView.loadUrl(f10BaseUrl + stockRecord.MarketCode + "/" + codePrefix + ".html");
		}
	}

	// 用实时行情更新分时走势
	public void appendTrendRecord(PbStockRecord record, boolean update) {
		// Turns a push into a trend point for the minute after its update time: 93015500 / 100000
		// gives 930, plus 1 gives 931, and 959 + 1 = 960 is carried to 1000. Amount is average
		// price × trade volume × multiplier.
		if (update) {
			PbTrendRecord trend = new PbTrendRecord();
			trend.time = record.HQRecord.nUpdateTime / 100000 + 1;
			if (trend.time % 100 == 60) {
				trend.time = (trend.time / 100 + 1) * 100;
			}
			trend.volume = record.HQRecord.currentCJ;
			trend.now = record.HQRecord.nLastPrice;
			trend.date = record.HQRecord.nTradeDate;
			trend.amount = record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ * record.Multiplier;
			trend.average = record.HQRecord.nAveragePrice;
			int size = trendData.size();
			// A point in the same minute as the last one adds its volume and amount to that point
			// and moves its price. A later minute is appended while the size is at most 1500, and
			// an earlier minute is dropped.
			if (size == 0 || trend.time >= trendData.get(trendData.size() - 1).time) {
				if (size != 0 && trend.time <= trendData.get(trendData.size() - 1).time) {
					PbTrendRecord last = trendData.get(trendData.size() - 1);
					last.volume += trend.volume;
					last.amount += trend.amount;
					last.time = trend.time;
					last.now = trend.now;
				} else if (size <= 1500) {
					trendData.add(trend);
				}
			}
		}
	}

	// 用实时行情追加成交明细
	public void appendDealRecord(PbStockRecord record, boolean update) {
		// Derives the tick volume from the cumulative volume: a last total of 1200 and a new total
		// of 1250 give 50. A total that has not grown is ignored, so repeated pushes add nothing.
		// The first tick takes the current trade volume, and only if the day's volume is not 0.
		if (update) {
			PbDealRecord deal = new PbDealRecord();
			deal.time = record.HQRecord.nUpdateTime / 1000;
			deal.now = record.HQRecord.nLastPrice;
			deal.totalVolume = record.HQRecord.volume;
			deal.ccl = record.HQRecord.dOpenInterest;
			deal.inoutflag = (byte) record.HQRecord.nTradeDirect;
			if (dealData.size() == 0) {
				if (record.HQRecord.volume != 0.0) {
					deal.volume = record.HQRecord.currentCJ;
					dealData.add(deal);
				}
			} else if (deal.totalVolume > dealData.get(dealData.size() - 1).totalVolume) {
				deal.volume = deal.totalVolume - dealData.get(dealData.size() - 1).totalVolume;
				dealData.add(deal);
			}
		}
	}

	/**
	 * Loads the news on a new thread into a local list, then posts to messageHandler so that the
	 * shared lists change only on the handler's thread, followed by the -1 message that redraws
	 * the list.
	 */
	private void loadNewsList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<NewsItem> loaded = new ArrayList<NewsItem>();
				NewsLoader.loadNews(stockRecord.HQRecord.ContractID, stockRecord.HQRecord.MarketID, loaded);
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						newsCache.clear();
						newsCache.addAll(loaded);
						newsDisplayList.clear();
						for (int i = 0; i < newsCache.size(); i++) {
							newsDisplayList.add(newsCache.get(i));
						}
						messageHandler.sendEmptyMessage(-1);
					}
				});
			}
		}).start();
	}

	/**
	 * Filter 0 keeps items of type 1 and filter 1 keeps items of type 2; other values leave the
	 * list empty. The list is rebuilt only when the filter changes.
	 */
	private void filterNews(int filter) {
		if (this.newsFilter != filter) {
			this.newsFilter = filter;
			newsDisplayList.clear();
			for (int i = 0; i < newsCache.size(); i++) {
				switch (this.newsFilter) {
					case 0:
						if (newsCache.get(i).type == 1) {
							newsDisplayList.add(newsCache.get(i));
						}
						break;
					case 1:
						if (newsCache.get(i).type == 2) {
							newsDisplayList.add(newsCache.get(i));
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
	 * The host activity must implement StockDataListener, which receives the record on every push;
	 * any other activity fails here with a ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			stockDataListener = (StockDataListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Becoming visible again re-runs onPageReady, while hiding sends nothing.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			onPageReady();
		}
	}

	/**
	 * Tracks the touch mode for the chart frame and always passes the event on to gestureDetector,
	 * returning its result. Down arms scrolling (3) outside the intraday chart, a second finger on
	 * a K-line chart starts zooming (1), a long press from GestureHandler sets 2, moves drive the
	 * zoom or the crosshair, and up resets the mode to -1. touchMode is static, so every instance
	 * of this fragment shares it.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (viewType != 2) {
					touchMode = 3;
				}
				if (touchPoint1 == null) {
					touchPoint1 = new PointF();
				}
				touchPoint1.set(event.getX(0), event.getY(0));
				break;
			case MotionEvent.ACTION_UP:
				if (touchMode == 2) {
					handleLongPress(event, false);
				}
				touchMode = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					handlePinchZoom(event);
					break;
				}
				if (touchMode == 2) {
					handleTouchMove(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (viewType != 2 && viewType != 20 && touchMode != 2) {
					touchMode = 1;
					// touchPoint1 already exists, because ACTION_DOWN always comes before a second
					// pointer.
					touchPoint1.set(event.getX(0), event.getY(0));
					if (touchPoint2 == null) {
						touchPoint2 = new PointF();
					}
					touchPoint2.set(event.getX(1), event.getY(1));
					startSpan = pointDistance(touchPoint1, touchPoint2);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (touchMode == 1) {
					klineView.onScaleEnd();
					touchMode = -1;
				}
				break;
			default:
				break;
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * The zoom amount is the current finger span minus the span when the second finger went down,
	 * so a span of 200 at the start and 260 now passes 60. Reaching the start of the bars pages
	 * back once.
	 */
	private void handlePinchZoom(MotionEvent event) {
		if (klineView != null) {
			klineView.requestDisallowInterceptTouchEvent(true);
			touchPoint1.set(event.getX(0), event.getY(0));
			touchPoint2.set(event.getX(1), event.getY(1));
			currentSpan = pointDistance(touchPoint1, touchPoint2);
			if (klineView.atStart && needKlineRefresh) {
				requestEarlierKline();
				needKlineRefresh = false;
			}
			klineView.onScale(currentSpan - startSpan);
		}
	}

	/**
	 * Returns the straight-line distance; points (0,0) and (3,4) give 5.
	 */
	private float pointDistance(PointF point1, PointF point2) {
		return (float) Math.sqrt(Math.pow(point1.x - point2.x, 2.0) + Math.pow(point1.y - point2.y, 2.0));
	}

	/**
	 * After a dialog closes, the fragment registers as the top UI under uiId 801306 and hands
	 * messageHandler to that id's listener, if there is one.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		uiId = 801306;
		handler = messageHandler;
		PbUIManager.getInstance().registerTop(uiId);
		PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiId);
		if (uiListener != null) {
			uiListener.regHandler(handler);
		}
	}

	// 请求当前最早一根K线之前的数据; the 3, 15, 30, 120 and 240 minute views page back from the
	// first bar they are merged from.
	private void requestEarlierKline() {
		int period = 0;
		// The merged minute views draw minKlines, so paging starts from the first source bar in
		// dayKlines; other views start from klineView's first bar. Nothing is sent without such a
		// bar.
		PbKLineRecord record = klineView.getKLineData() == minKlines && dayKlines.size() > 0 ? dayKlines.get(0) : klineView.getFirstKLine();
		if (record != null) {
			PbJSONObject klineParamObj = new PbJSONObject();
			int periodType = klineView.getPeriod();
			klineParamObj.put("5", "0", false);
			klineParamObj.put("6", "0", false);
			// Period codes 1, 2 and 3, used by viewTypes 3 to 5, page back by date only; the
			// minute codes also send the time.
			if (periodType != 1 && periodType != 2 && periodType != 3) {
				klineParamObj.put("7", PbSTD.IntToString(record.date), false);
				klineParamObj.put("8", PbSTD.IntToString(record.time), false);
			} else {
				klineParamObj.put("7", PbSTD.IntToString(record.date), false);
			}
			klineParamObj.put("9", PbSTD.IntToString(200), false);
			klineParamObj.put("10", "0", false);
			String stringJSON = klineParamObj.toJSONString();
			// Uses the same period table as onPageReady; viewType 3 leaves period at 0 through the
			// default branch.
			switch (viewType) {
				case 4:
					period = 5;
					break;
				case 5:
					period = 6;
					break;
				case 6:
				case 7:
					period = 1;
					break;
				case 8:
				case 9:
				case 10:
					period = 2;
					break;
				case 11:
				case 12:
				case 13:
					period = 3;
					break;
				default:
					break;
			}
			try {
				if (hqModule.mModuleObj != null) {
					requestIds[6] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqRequestId, hqRequestType, stockRecord.MarketID, stockRecord.ContractID,
							period, stringJSON);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				// A failed send re-arms paging.
				needKlineRefresh = true;
			}
		}
	}

	/**
	 * refresh is true when called from a long press, which draws the crosshair at the event, and
	 * false when called from ACTION_UP, which sets the cross line shown. Trend charts are ignored.
	 */
	private void handleLongPress(MotionEvent event, boolean refresh) {
		if (viewType != 2 && viewType != 20) {
			if (refresh) {
				klineView.onLongPressLine(event);
			}
			else {
				klineView.setCrossLineShown(true);
			}
		}
	}

	/**
	 * Stops the parent from taking the move while the crosshair follows the finger.
	 */
	public void handleTouchMove(MotionEvent event) {
		if (viewType != 2 && viewType != 20 && klineView != null) {
			klineView.requestDisallowInterceptTouchEvent(true);
			klineView.onMoveLine(event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			int currentType = data.getIntExtra("viewtype", 0);
			// A returning landscape view with the same type changes nothing. A different type
			// checks the matching radio button, and its check listener switches the chart; minute
			// types are switched directly.
			if (currentType == viewType) {
				return;
			}
			// Only a result of 1 for request code 1, the landscape page, is applied.
			if (requestCode == 1 && resultCode == 1) {
				checkViewTypeRadio(currentType);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checking a radio fires onCheckedChanged, which switches the intraday, five-day, day, week
	 * and month charts. The minute radio has no case there, so minute types set the label here and
	 * are switched by the call at the end, with a view swap only when leaving a trend chart.
	 * Unknown types fall back to the intraday radio.
	 */
	private void checkViewTypeRadio(int type) {
		switch (type) {
			case 2:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
				break;
			case 3:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_ri_kline)).setChecked(true);
				break;
			case 4:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_week_kline)).setChecked(true);
				break;
			case 5:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_month_kline)).setChecked(true);
				break;
			case 6:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(minutePeriodLabels[0]);
				break;
			case 7:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(minutePeriodLabels[1]);
				break;
			case 8:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(minutePeriodLabels[2]);
				break;
			case 9:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(minutePeriodLabels[3]);
				break;
			case 10:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(minutePeriodLabels[4]);
				break;
			case 11:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(minutePeriodLabels[5]);
				break;
			case 12:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(minutePeriodLabels[6]);
				break;
			case 13:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				oneMinuteRadio.setText(minutePeriodLabels[7]);
				break;
			case 20:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_fiveday)).setChecked(true);
				break;
			default:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
				break;
		}
		if (type >= 6 && type <= 13) {
			selectChartType(type, viewType == 2 || viewType == 20);
		}
	}

	/**
	 * The gesture listener behind gestureDetector: a long press enters crosshair mode, and
	 * horizontal scrolls pan the K-line chart.
	 */
	class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Mode 2 makes later moves drive the crosshair, and ACTION_UP ends it.
			touchMode = 2;
			handleLongPress(e, true);
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Only horizontal scrolls in mode 3 on a K-line chart pan it. Reaching the start pages
			// back at most once per reply.
			if (touchMode == 3 && viewType != 2 && viewType != 20 && Math.abs(distanceX) > Math.abs(distanceY)) {
				klineView.requestDisallowInterceptTouchEvent(true);
				if (klineView.atStart && needKlineRefresh) {
					needKlineRefresh = false;
					requestEarlierKline();
				}
				klineView.onScroll(e2.getY(), distanceX, distanceY);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Loads every link that the F10 page follows inside the same WebView.
	 */
	private class F10WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}
	}
}
