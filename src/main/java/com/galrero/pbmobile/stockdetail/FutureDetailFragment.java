/*
 * Shows a futures contract's detail page: quote fields, a chart area that switches between an
 * intraday trend, a five-day trend and day, week, month or minute K-lines, a lower area with
 * deals, a five-level panel, news and an F10 web page, and a bottom bar for self-stock and
 * trading. Requests go to the HQ service with their numbers stored in requestIds, and replies and
 * pushes arrive in messageHandler, which matches requestNO and functionNO against those numbers
 * and updates the lists and views for the current viewType. The trend, K-line and deal lists are
 * shared arrays taken from PbGlobalData, so initData clears them and createView runs it before any
 * request; klineFlags records which replies have arrived, so pushes update minute K-lines only
 * after both history and trend data are in. Outside the trend views, touches on the chart frame
 * drive pinch zoom, long-press cross lines and horizontal scrolling, and scrolling to the oldest
 * bar requests an earlier page of history.
 */
package com.galrero.pbmobile.stockdetail;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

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
import com.galrero.pbmobile.customui.KLineChartView;
import com.galrero.pbmobile.customui.KlinePopupWindow;
import com.galrero.pbmobile.customui.NewsListView;
import com.galrero.pbmobile.customui.PankouView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbScrollView;
import com.galrero.pbmobile.customui.SafeHandler;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.login.CloudCertifyManager;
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
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.data.format.TradingTimeUtil;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for quick-trade dialog dismissal, clicks, chart-frame touches,
 * radio-group changes and bottom-menu picks. The inherited handler and uiId fields are pointed at
 * messageHandler and 801306 in createView and again in onDismiss.
 */
public class FutureDetailFragment extends BaseFragment implements
		DialogInterface.OnDismissListener, GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener,BottomMenuPopup.BottomMenuListener {

	/**
	 * 触摸状态：-1 无，1 缩放，2 长按，3 滑动
	 */
	public static int touchMode;
	/**
	 * The F10 page address is baseUrl, then MarketCode, a slash, the first four characters of
	 * ContractID (or all of it when shorter) and ".html"; switchNewsType case 3 and resetData both
	 * build it this way.
	 */
	public static String baseUrl = PbInfoConstant.F10_ROOT_URL + "/MobileF10/Futures/";

	private View rootView;
	private PbScrollView scrollView;
	private TextView nowPriceText;
	private TextView changeText;
	private TextView changePercentText;
	private TextView highNameText, lowNameText, openNameText;
	private TextView sellPriceNameText, buyPriceNameText, volumeNameText;
	private TextView holdingNameText;
	private TextView highValueText, lowValueText, openValueText;
	private PbAutoScaleTextView sellPriceValueText, buyPriceValueText,
			volumeValueText, sellVolumeText, buyVolumeText, holdingValueText;
	private PbAutoScaleTextView spreadText;
	private View middleTvsView;
	private View middleExpandView;
	private TextView innerVolumeNameText;
	private TextView outerVolumeNameText;
	private TextView totalVolumeNameText;
	private TextView currentVolumeNameText;
	private TextView openInterestNameText;
	private TextView spreadNameText;
	/**
	 * True while middleExpandView is hidden; each click on the dropdown image flips this flag and
	 * the view's visibility together.
	 */
	private boolean middleHidden = false;
	private TextView innerVolumeValueText;
	private TextView outerVolumeValueText;
	private TextView totalVolumeValueText;
	private TextView currentVolumeValueText;
	private TextView openInterestValueText;
	private TextView spreadValueText;
	private ImageView dropdownImage;
	/**
	 * initData sets both moduleId and pageId to 801306, and both are passed with every HQ and
	 * self-stock call made here.
	 */
	private int moduleId;

	private PbModuleObject hqModule;

	private PbModuleObject selfStockModule;

	private StockDataListener listener;

	private int pageId;

	/**
	 * Request numbers returned by the HQ service, one slot per kind: 0 today's trend
	 * (requestTrend), 1 the quote subscription, 2 the first history page (requestHistory), 3 the
	 * deal ticks (requestTick), 4 an earlier history page (loadHistoryKLine) and 5 one earlier day
	 * of the five-day trend. messageHandler dispatches a reply by comparing its requestNO with
	 * these slots, so each slot holds only the latest request of its kind.
	 */
	public int[] requestIds;
	private PbGlobalData globalData;
	private ActivityHelper colorHelper;
	private TrendDetailLayout trendChart;
	private KLineChartView klineChart;
	private boolean selfStockExists;
	/**
	 * Shared with PbGlobalData: holds today's trend as received, and updateTrendData appends or
	 * merges pushed ticks into it.
	 */
	private ArrayList<PbTrendRecord> trendDataList;
	/**
	 * Private copy of today's trend in which record 1 absorbs record 0 (see the trend reply); the
	 * bar builders read it from index 1 onward.
	 */
	private ArrayList<PbTrendRecord> trendRecords;
	/**
	 * Index 0 is today's trend and each later index one earlier trading day, filled one reply at a
	 * time up to five entries.
	 */
	private ArrayList<ArrayList<PbTrendRecord>> trendRecordsFive;
	/**
	 * Shared deal list: replaced by each tick reply and extended by updateDealData on pushes;
	 * dealList holds the filtered copy that dealView shows.
	 */
	private ArrayList<PbDealRecord> dealRecords;
	private Button addSelfStockButton, tradeButton;

	private Button buyButton, sellButton;
	private View bottomLayout;

	private View newsView;
	private LinearLayout hintLayout;
	public RadioGroup trendKlineGroup;
	private RadioButton pankouRadio, mingxiRadio, xinwenRadio, ziliaoRadio,
			fenshiRadio, fivedayRadio, dayKlineRadio, weekKlineRadio,
			monthKlineRadio;
	private ViewFlipper klineFlipper;
	private RadioButton minuteKlineRadio;
	private KlinePopupWindow minutePopup;
	private MinutePeriodAdapter minuteAdapter;
	private BottomMenuPopup addPopup;
	private ArrayList<BottomMenuItem> popupItems;
	/**
	 * bottomButtonIds, bottomButtonTexts and bottomButtonIcons are parallel arrays set in
	 * setupBottomButtons, and this is their length; a count of 1 with the text "删自选" puts the add
	 * button into direct add/delete mode instead of opening a popup menu.
	 */
	private int bottomButtonCount;
	private String[] bottomButtonTexts;
	private int[] bottomButtonIds;
	private int[] bottomButtonIcons;
	private LinearLayout trendLayout;
	/**
	 * Holds day bars in view 3, but in views 6 to 13 it holds the minute-level source bars from
	 * history plus bars built from today's trend; the builders cap it at 800.
	 */
	private ArrayList<PbKLineRecord> klineDays;
	private ArrayList<PbKLineRecord> klineWeeks;
	private ArrayList<PbKLineRecord> klineMonths;
	/**
	 * Regrouped bars shown in views 7, 9, 10, 12 and 13, rebuilt from klineDays by
	 * buildMinuteKLines and followed by derivedKlines and any pushed bars.
	 */
	private ArrayList<PbKLineRecord> klineMinutes;
	/**
	 * Bars built from today's trend by buildKLinesByCount at the view's own size;
	 * buildMinuteKLines appends them after the regrouped history.
	 */
	private ArrayList<PbKLineRecord> derivedKlines;
	private FrameLayout klineFrame;
	private PbStockRecord stockRecord;

	private TradeRecordListView dealView;
	private NewsListView newsList;
	private PankouView fiveDayView;
	private ArrayList<PbCJListData> dealList;
	private ViewFlipper contentFlipper;
	private ArrayList<NewsItem> filteredNews;
	private RadioGroup rgNews;
	private WebView f10WebView;
	private WebPageClient webClient;
	private GestureDetector gestureDetector;
	private View rootContent;
	private int lastHeight;

	/**
	 * K线标志位
	 */
	private int klineFlags = 0;
	/**
	 * 已生成的分钟K线数量
	 */
	private int klineAddedCount = 0;

	/**
	 * Ten ticks are requested, and getFilterDealList is given one fewer (9).
	 */
	int tickCount = 10;
	int tickFilterCount = tickCount - 1;
	/**
	 * Parallel with minuteValues: picking position i sets the label minuteLabels[i] and switches
	 * to viewType minuteValues[i], so "15分钟" at position 3 gives viewType 9; selectViewType goes
	 * back with index viewType - 6.
	 */
	String[] minuteLabels = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟",
			"60分钟", "120分钟", "240分钟"};
	int[] minuteValues = {6, 7, 8, 9, 10, 11, 12, 13};
	/**
	 * Chart mode: 2 today's trend, 20 five-day trend, 3 day, 4 week and 5 month K-lines, and 6 to
	 * 13 the minute periods in minuteLabels order.
	 */
	private int viewType = 2;
	/**
	 * Lower tab: 0 deals, 1 five-level panel, 2 news, 3 F10 page; flipperType records which of the
	 * first three views currently sits in contentFlipper.
	 */
	public int bottomPanelType = 0;
	private int flipperType = 0;
	/**
	 * Last type passed to filterNews; starting at 0 makes the first filterNews(0) call a no-op.
	 */
	private int newsType = 0;

	/**
	 * Receives the HQ replies, pushes and status messages for this page, plus the -1 message
	 * posted after news loads; messages that fail isMessageValid are dropped. Cases 1002, 1004 and
	 * other codes return inside the switch.
	 */
	SafeHandler messageHandler = new SafeHandler() {
		@Override
		public void handleMessage(Message message) {
			if (!isMessageValid(message)) {
				return;
			}
			switch (message.what) {
				// Posted by loadNews and filterNews; the list is refreshed only while the news
				// view is the one in contentFlipper.
				case -1:
					if (flipperType == 2) {
						newsList.setNews(filteredNews);
					}
					break;
				// This break and the one for -1 are the only ways out of the switch, so these two
				// codes continue into the reply dispatch below.
				case 1000:
					break;
				// A quote push: the contract's latest record is read from the HQ cache into a new
				// record that replaces stockRecord, then the quote views, the host listener, the
				// chart for the current viewType and the lower panel are updated from it.
				case 1002: {
					Bundle data = message.getData();
					if (data != null) {
						int functionNo = data.getInt("functionNO");
						int reservId = data.getInt("reservId");
						// For functionNO 56005 the payload goes to the host activity's
						// processPopWindow and nothing on this page changes.
						if (functionNo == 56005) {
							QuickTradeManager.getInstance().isDialogBusy();
							JSONObject jData = (JSONObject) data.get("jData");
							((PbBaseActivity) hostActivity).processPopWindow(jData, reservId);
							return;
						}
						if (functionNo == 56006) {
							QuickTradeManager.getInstance().isDialogBusy();
						}
						PbStockRecord record = new PbStockRecord();
						// When the cache has no record for this market and contract, this branch
						// is skipped and onPageReady runs instead, which re-requests data and
						// subscribes again.
						if (PbHQDataManager.getInstance().getHQData_Other()
								.getData(record, stockRecord.MarketID, stockRecord.ContractID, false)) {
							stockRecord = record;
							refreshQuoteViews();
							if (listener != null) {
								listener.updateStockData(stockRecord);
							}
							// In trend views the push becomes a trend point in trendDataList
							// before the chart redraws.
							if (viewType == 2) {
								updateTrendData(record, true);
								if (trendChart != null) {
									trendChart.setStockRecords(stockRecord, null);
									trendChart.refresh();
								}
							} else if (viewType == 20) {
								updateTrendData(record, true);
								if (trendChart != null) {
									// The first day is replaced by a new list copied from today's
									// trend, so [today, day-1, day-2] becomes [updated today,
									// day-1, day-2] without the five-day list holding the live
									// trendDataList itself.
									if (trendRecordsFive != null && trendRecordsFive.size() > 0) {
										// 用当日走势替换五日走势中的第一天
										ArrayList<PbTrendRecord> today = new ArrayList<PbTrendRecord>(trendDataList.size());
										today.addAll(trendDataList);
										trendRecordsFive.remove(0);
										trendRecordsFive.add(0, today);
									}
									trendChart.setStockRecords(stockRecord, null);
									trendChart.refresh();
								}
							} else {
								// Day, week and month bars take the push directly. Views 6, 8 and
								// 11 update klineDays and views 7, 9, 10, 12 and 13 update
								// klineMinutes, but only when klineFlags is 17; until both history
								// and trend have arrived the chart gets the new record without a
								// redraw.
								boolean refresh;
								if (viewType == 3) {
									updateDayKLine(stockRecord, true, klineDays);
									refresh = true;
								} else if (viewType == 4) {
									updateWeekKLine(stockRecord, true, klineWeeks);
									refresh = true;
								} else if (viewType == 5) {
									updateMonthKLine(stockRecord, true, klineMonths);
									refresh = true;
								} else if (viewType != 7 && viewType != 9 && viewType != 10
										&& viewType != 12 && viewType != 13) {
									if (viewType != 6 && viewType != 8 && viewType != 11) {
										refresh = true;
									} else if (klineFlags == 17) {
										updateMinuteKLine(stockRecord, true, klineDays);
										refresh = true;
									} else {
										refresh = false;
									}
								} else if (klineFlags == 17) {
									updateCustomMinuteKLine(stockRecord, true, klineMinutes);
									refresh = true;
								} else {
									refresh = false;
								}
								if (klineChart != null) {
									klineChart.setStockRecord(stockRecord);
									if (refresh) {
										klineChart.refresh();
									}
								}
							}
							// With the deal list showing, a push carrying more than one entry is
							// split and each entry for this contract becomes a deal; with one
							// entry or none the cached record is used. Example: three entries of
							// which two match this contract append at most two deals.
							if (flipperType == 0) {
								JSONObject jData = (JSONObject) data.get("jData");
								if (jData != null) {
									JSONArray pushList = (JSONArray) jData.get("Data");
									if (pushList != null) {
										int size = pushList.size();
										if (size > 1) {
											for (int index = 0; index < size; index++) {
												JSONObject item = (JSONObject) pushList.get(index);
												PbStockRecord pushed = PbHQDataManager.getInstance()
														.parseHQPushDataWithJSON(item);
												if (pushed != null && pushed.HQRecord != null
														&& pushed.HQRecord.MarketID == record.MarketID
														&& pushed.HQRecord.ContractID.equals(record.ContractID)) {
													updateDealData(pushed, true);
												}
											}
										} else {
											updateDealData(record, true);
										}
									} else {
										updateDealData(record, true);
									}
								} else {
									updateDealData(record, true);
								}
								// The displayed list is rebuilt only when more than one deal
								// exists; with one or none, dealList keeps its previous contents.
								if (dealRecords.size() > 1) {
									ArrayList<PbCJListData> filterDealList = PbHQDataManager.getInstance()
											.getFilterDealList(stockRecord, dealRecords, tickFilterCount);
									if (filterDealList != null) {
										dealList.clear();
										dealList.addAll(filterDealList);
									}
								}
								dealView.setRecords(dealList);
							}
							if (flipperType == 1) {
								fiveDayView.setRecords(stockRecord, null);
							}
							return;
						}
						onPageReady();
					}
					return;
				}
				// A status message with moduleId 90000 and status 20 re-sends the requests for the
				// current viewType, using the same viewType-to-period mapping as onPageReady, and
				// subscribes again.
				case 1004: {
					Bundle data = message.getData();
					if (data != null) {
						int module = data.getInt("moduleId");
						int status = data.getInt("status");
						if (module == 90000 && status == 20) {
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
							subscribeQuote();
							return;
						}
					}
					return;
				}
				default:
					return;
			}
			// Reply dispatch: each branch below handles the reply whose requestNO matches the slot
			// of requestIds filled by the corresponding request method.
			Bundle data = message.getData();
			if (data != null) {
				int requestNo = data.getInt("requestNO");
				int functionNo = data.getInt("functionNO");
				long errorCode = data.getLong("errorCode");
				JSONObject jData = (JSONObject) data.getSerializable("jData");
				// Today's trend: both lists are replaced, then the copy in trendRecords is
				// reshaped for bar building.
				if (requestIds[0] == requestNo && functionNo == 11) {
					ArrayList<PbTrendRecord> list = PbHQDataManager.getInstance()
							.parseHQTrendData(jData, stockRecord);
					if (list != null) {
						trendDataList.clear();
						trendDataList.addAll(list);
						trendRecords.clear();
						trendRecords.addAll(list);
						// Example: first {open 10, high 12, low 9, volume 5} and second {open 11,
						// high 11.5, low 10, volume 3} leave record 1 as {open 10, high 12, low 9,
						// volume 8}. Record 1 is a new object set only into trendRecords, so the
						// object in trendDataList keeps its values.
						if (trendRecords.size() > 1) {
							// 把第一条走势合并到第二条
							PbTrendRecord first = trendRecords.get(0);
							PbTrendRecord second = new PbTrendRecord();
							second.Copy(trendRecords.get(1));
							trendRecords.set(1, second);
							second.open = first.open;
							second.high = Math.max(first.high, second.high);
							second.low = Math.min(first.low, second.low);
							second.volume = (long) (first.volume + second.volume);
							second.amount = (long) (first.amount + second.amount);
						}
					}
					// In the trend view the chart just redraws; in the five-day view the list
					// restarts with a copy of today and the first earlier day is requested.
					if (viewType == 2) {
						trendChart.refresh();
					} else if (viewType == 20) {
						trendRecordsFive.clear();
						ArrayList<PbTrendRecord> today = new ArrayList<PbTrendRecord>(trendDataList.size());
						today.addAll(trendDataList);
						trendRecordsFive.add(today);
						requestFiveDayTrend(trendRecordsFive.size());
						trendChart.refresh();
					} else {
						// In minute views today's trend is turned into bars: views 6, 8 and 11
						// append bars of 1, 5 and 60 records to klineDays, and the others build
						// derivedKlines at their own size and then regroup klineDays. Setting 0x10
						// marks the trend part done.
						if (viewType == 6) {
							buildMinuteBars();
							klineFlags = klineFlags | 0x10;
						} else if (viewType == 8) {
							buildFiveMinuteBars();
							klineFlags = klineFlags | 0x10;
						} else if (viewType == 11) {
							buildHourBars();
							klineFlags = klineFlags | 0x10;
						} else if (viewType == 7) {
							// The argument to buildMinuteKLines equals the period code
							// switchViewType gave the chart for this view, e.g. 8 for view 7 and 6
							// for view 9.
							buildKLinesByCount(3);
							buildMinuteKLines(8);
							klineFlags = klineFlags | 0x10;
						} else if (viewType == 9) {
							buildKLinesByCount(15);
							buildMinuteKLines(6);
							klineFlags = klineFlags | 0x10;
						} else if (viewType == 10) {
							buildKLinesByCount(30);
							buildMinuteKLines(9);
							klineFlags = klineFlags | 0x10;
						} else if (viewType == 12) {
							buildKLinesByCount(120);
							buildMinuteKLines(11);
							klineFlags = klineFlags | 0x10;
						} else if (viewType == 13) {
							buildKLinesByCount(240);
							buildMinuteKLines(10);
							klineFlags = klineFlags | 0x10;
						}
						if (klineChart != null) {
							klineChart.setKLineFlag(false);
							klineChart.setStockRecord(stockRecord);
							klineChart.refresh();
						}
					}
				} else if (requestIds[5] == requestNo && functionNo == 11) {
					if (viewType == 20) {
						ArrayList<PbTrendRecord> list = PbHQDataManager.getInstance()
								.parseHQTrendData(jData, stockRecord);
						if (list == null) {
							return;
						}
						trendRecordsFive.add(list);
						if (trendRecordsFive.size() < 5) {
							requestFiveDayTrend(trendRecordsFive.size());
						}
						trendChart.refresh();
					}
				} else if (requestIds[2] == requestNo && functionNo == 13) {
					if (viewType == 2) {
						return;
					}
					ArrayList<PbKLineRecord> list = PbHQDataManager.getInstance().parseHQKLineData(jData);
					if (list != null) {
						klineDays.clear();
						klineDays.addAll(list);
					}
					// Bit 1 marks the history as arrived; together with bit 0x10 from the trend
					// branch the value becomes 17, which the push updaters and regrouped page
					// merging wait for. requestHistory resets the flags to 0.
					klineFlags = klineFlags | 1;
					if (viewType == 6) {
						requestTrend();
					} else if (viewType == 8) {
						requestTrend();
					} else if (viewType == 11) {
						requestTrend();
					} else if (viewType == 3) {
						updateDayKLine(stockRecord, true, klineDays);
					} else if (viewType == 4) {
						if (list != null) {
							klineWeeks.clear();
							klineWeeks.addAll(list);
						}
						updateWeekKLine(stockRecord, true, klineWeeks);
					} else if (viewType == 5) {
						if (list != null) {
							klineMonths.clear();
							klineMonths.addAll(list);
						}
						updateMonthKLine(stockRecord, true, klineMonths);
					} else if (viewType == 7 || viewType == 9 || viewType == 10 || viewType == 12
							|| viewType == 13) {
						requestTrend();
					}
					// Day, week and month redraw at once; minute views redraw here only when the
					// trend reply has already set bit 0x10.
					if (((klineFlags & 0x11) == 17 || viewType == 3 || viewType == 4 || viewType == 5)
							&& klineChart != null) {
						klineChart.setStockRecord(stockRecord);
						klineChart.refresh();
					}
				} else if (requestIds[3] == requestNo && functionNo == 12) {
					ArrayList<PbDealRecord> list = PbHQDataManager.getInstance().parseHQDetailData(jData);
					dealRecords.clear();
					if (list != null) {
						dealRecords.addAll(list);
					}
					if (viewType == 2) {
						trendChart.refresh();
					}
					if (flipperType == 0) {
						ArrayList<PbCJListData> filterDealList = PbHQDataManager.getInstance()
								.getFilterDealList(stockRecord, dealRecords, tickFilterCount);
						dealList.clear();
						if (filterDealList != null) {
							dealList.addAll(filterDealList);
						}
						dealView.setRecords(dealList);
					}
				} else if (requestIds[4] == requestNo && functionNo == 13) {
					if (viewType == 2) {
						return;
					}
					ArrayList<PbKLineRecord> list = PbHQDataManager.getInstance().parseHQKLineData(jData);
					appendHistoryKLines(list);
					if (klineChart != null) {
						klineChart.refresh();
						klineChart.atStart = false;
						needHistory = true;
					}
				}
				// Reply to an order for which QuickTradeManager holds a request item. A negative
				// errorCode shows the text under key "2" in a dialog whose button only closes it.
				// Otherwise the order number under key "65" of the first data entry (empty when
				// absent) is shown and handed to OrderRetryManager with this page's uiId.
				if (functionNo == 6021 && QuickTradeManager.getInstance().hasRequest(requestNo)) {
					PbRequestItem item = QuickTradeManager.getInstance().takeRequest(requestNo);
					if (item != null) {
						String mLoginType = item.mLoginType;
						if (errorCode < 0L) {
							String errorMsg = jData.getAsString("2");
							new AlertDialogBuilder(hostActivity).builder().setTitle("委托").setMessage(errorMsg)
									.setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确认", new View.OnClickListener() {
										@Override
										public void onClick(View view) {
										}
									}).show();
						} else {
							JSONArray resultList = (JSONArray) jData.get("data");
							JSONObject first;
							String orderNo;
							if (resultList != null && resultList.size() > 0
									&& (first = (JSONObject) resultList.get(0)) != null) {
								orderNo = first.getAsString("65");
							} else {
								orderNo = "";
							}
							String tip = String.format("委托编号：%s", orderNo);
							Toast.makeText(hostActivity, tip, Toast.LENGTH_SHORT).show();
							EntrustNum orderInfo = new EntrustNum();
							orderInfo.entrustNo = orderNo;
							orderInfo.time = 0;
							orderInfo.entrustCode = mLoginType;
							OrderRetryManager.getInstance().setParams(uiId, uiId);
							OrderRetryManager.getInstance().scheduleRetry(orderInfo);
						}
					}
				}
			}
		}
	};

	/**
	 * From a trend view the K-line panel has to replace the trend chart, so show is true; from a
	 * K-line view the same chart is reused.
	 */
	KlinePopupWindow.ItemClickListener minuteSelectListener = new KlinePopupWindow.ItemClickListener() {

		@Override
		public void onItemSelected(int position) {
			minuteKlineRadio.setText(minuteLabels[position]);
			if (viewType == 2 || viewType == 20) {

				switchViewType(minuteValues[position], true);
			} else {
				switchViewType(minuteValues[position], false);
			}
		}
	};

	/**
	 * Allows one earlier-page request at a time: cleared when loadHistoryKLine starts one and set
	 * again when its reply arrives or sending throws.
	 */
	private boolean needHistory = true;

	/**
	 * Day, week, month and views 6, 8 and 11 merge history pages into their lists. For the derived
	 * minute periods the older bars go in front of klineDays, the bars are regrouped, and the bars
	 * that pushes added since are kept at the end.
	 */
	private void appendHistoryKLines(ArrayList<PbKLineRecord> list) {
		// Views 6, 8 and 11 keep their bars in klineDays, so they share the day view's merge.
		if (viewType == 6) {
			prependKLines(list, klineDays);
		} else if (viewType == 8) {
			prependKLines(list, klineDays);
		} else if (viewType == 11) {
			prependKLines(list, klineDays);
		} else if (viewType == 3) {
			prependKLines(list, klineDays);
		} else if (viewType == 4) {
			prependKLines(list, klineWeeks);
		} else if (viewType == 5) {
			prependKLines(list, klineMonths);
		} else if (list != null && klineFlags == 17) {
			// Example: klineMinutes holds 50 bars, klineAddedCount is 12 and derivedKlines has 10,
			// so the last 2 bars came from pushes and are saved before klineMinutes is rebuilt.
			int num = klineMinutes.size();
			ArrayList<PbKLineRecord> pushedKLines = new ArrayList<PbKLineRecord>(klineMinutes.subList(num - (klineAddedCount - derivedKlines.size()), num));
			// Older bars go in front from newest to oldest and insertion stops once klineDays
			// reaches 800.
			for (int i = list.size() - 1; i >= 0 && klineDays.size() < 800; i--) {
				klineDays.add(0, list.get(i));
			}
			// Regrouping with the chart's own period rebuilds klineMinutes from the longer
			// klineDays and appends derivedKlines; the saved pushed bars go back after them.
			buildMinuteKLines(klineChart.getPeriod());
			klineMinutes.addAll(pushedKLines);
			// The growth of klineMinutes is passed to the chart as the number of bars added in
			// front, e.g. 50 bars becoming 110 gives 60.
			klineChart.setStartIndexAdd(klineMinutes.size() - num);
		}
	}

	/**
	 * 把更早的历史K线插到已有K线前面，最多保留800根
	 */
	private void prependKLines(ArrayList<PbKLineRecord> history, ArrayList<PbKLineRecord> target) {
		if (history != null && history.size() > 0 && target != null) {
			int size = target.size();
			if (size < 800) {
				// The page is walked from its newest bar backwards and each bar is inserted at
				// index 0. A bar whose date and time equal the current first bar is skipped,
				// dropping the one bar both pages share at the boundary. Example: target starts at
				// (D, T) and the page ends [X, (D, T)], so (D, T) is skipped and X is inserted.
				int index = history.size() - 1;
				int added = 0;
				for (; index >= 0 && size < 800; index--) {
					if (size > 0) {
						PbKLineRecord first = target.get(0);
						if (history.get(index).date == first.date && history.get(index).time == first.time) {
							continue;
						}
					}
					target.add(0, history.get(index));
					size = target.size();
					added++;
				}
				// The chart is told how many bars were inserted in front.
				klineChart.setStartIndexAdd(added);
			}
		}
	}

	/**
	 * The fragment keeps its own PbStockRecord and fills it with copyData; a null argument leaves
	 * the current contents.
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
	 * Refreshes the self-stock button, sends the requests for the current viewType, redraws the
	 * quote fields and trade buttons, and subscribes to pushes. It runs on resume, when the page
	 * is shown again, and when a push finds no cached record.
	 */
	@Override
	public void onPageReady() {
		// In the single "删自选" layout a listed contract shows the delete drawable; in the popup
		// layout it shows the pressed drawable. setupBottomButtons makes the same choice.
		if (bottomButtonCount == 1
				&& bottomButtonTexts[0].equals("删自选")) {
			if (stockRecord != null) {
				boolean isCodeExist = PbSelfStockManager.getInstance().isStockExist(
						stockRecord.ContractID, stockRecord.MarketID);
				if (isCodeExist) {
					selfStockExists = true;
					addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
				} else {
					selfStockExists = false;
					addSelfStockButton
							.setBackgroundResource(R.drawable.pb_detail_button_btn);
				}
			} else {
				selfStockExists = false;
				addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
			}

		} else {
			if (stockRecord != null) {
				boolean isCodeExist = PbSelfStockManager.getInstance().isStockExist(
						stockRecord.ContractID, stockRecord.MarketID);
				if (isCodeExist) {
					selfStockExists = true;
					addSelfStockButton
							.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
				} else {
					selfStockExists = false;
					addSelfStockButton
							.setBackgroundResource(R.drawable.pb_detail_button_btn);
				}
			} else {
				selfStockExists = false;
				addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
			}
		}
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
		subscribeQuote();
	}

	/**
	 * uiId and handler are set to this page's id and messageHandler before data and views are set
	 * up. setStockRecord must have been called first, because setupBottomButtons reads
	 * stockRecord's MarketID and GroupFlag.
	 */
	@Override
	public View createView() {

		rootView = View.inflate(hostActivity,R.layout.pb_hq_detail_fragment_qihuo,null);
		uiId = 801306;
		handler = messageHandler;

		initData();

		initViews();
		refreshQuoteViews();
		return rootView;
	}



	/**
	 * The colour helper is updated for field 5 first, since bindPriceViews reads its colours from
	 * it; nothing happens while stockRecord is null.
	 */
	protected void refreshQuoteViews() {
		if (stockRecord != null) {
			colorHelper.updateColors(stockRecord, 5);
			bindPriceViews();
		}
	}

	/**
	 * Only a visible page re-enables the K-line flag and reloads; a hidden one waits for
	 * onVisibilityChanged.
	 */
	@Override
	public void onResumePage() {
		super.onResumePage();

		if (!isHidden()) {

			setKLineFlag(true);
			onPageReady();

		}
	}

	/**
	 * Builds a body with key "1" holding a one-entry array of {"2": market, "3": contract},
	 * subscribes to pushes for it and stores the number in requestIds[1]. Nothing is sent when the
	 * HQ module was not found.
	 */
	private void subscribeQuote() {
		if (stockRecord != null) {

			PbJSONArray Arry_data = new PbJSONArray();
			PbJSONObject tempSingle = new PbJSONObject();
			tempSingle.put("2",
					PbSTD.IntToString(stockRecord.MarketID), false);
			tempSingle.put("3", stockRecord.ContractID,
					false);
			Arry_data.add(tempSingle.getString());
			PbJSONObject jsonObject = new PbJSONObject();
			jsonObject.put("1", Arry_data.getString(),
					true);
			String jData = jsonObject.toJSONString();

			if (hqModule.mModuleObj != null) {
				requestIds[1] = ((PbHQService) hqModule.mModuleObj)
						.HQSubscribe(moduleId, pageId, 0, jData);
			}

		}
	}

	/**
	 * The HQ and self-stock modules are looked up by name. The arrays from PbGlobalData are
	 * cleared so data from a contract opened before does not show; the clears act on the shared
	 * instances themselves.
	 */
	private void initData() {

		this.moduleId = 801306;
		this.pageId = 801306;

		hqModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ",
				0, hqModule);

		selfStockModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule(
				"PbModuleSelfStock", 0, selfStockModule);

		globalData = PbGlobalData.getInstance();

		// Six slots, one per request kind described at the field.
		requestIds = new int[6];

		this.trendDataList = globalData.getTrendDataArray();
		this.trendRecordsFive = globalData.getTrendDataArrayFive();
		this.klineDays = globalData.getKLineDataArray();
		this.klineWeeks = globalData.getKLineWeekArray();
		this.klineMonths = globalData.getKLineMonthArray();
		this.klineMinutes = globalData.getKLineMinArray();
		this.dealRecords = globalData.getDealDataArray();
		this.derivedKlines = new ArrayList<PbKLineRecord>();

		selfStockExists = false;
		viewType = 2;
		trendRecords = new ArrayList<PbTrendRecord>();
		dealRecords.clear();
		trendRecordsFive.clear();
		trendDataList.clear();
		klineDays.clear();
		klineWeeks.clear();
		klineMonths.clear();
		klineMinutes.clear();

		colorHelper = new ActivityHelper(hostActivity);
		dealList = new ArrayList<PbCJListData>();
		newsItems = new ArrayList<NewsItem>();
		filteredNews = new ArrayList<NewsItem>();
		gestureDetector = new GestureDetector(hostActivity,
				new GestureListener());
	}

	/**
	 * findPriceViews must run before createView calls refreshQuoteViews, which binds data into
	 * those views.
	 */
	private void initViews() {

		findPriceViews();
		setupChartViews();
		setupBottomButtons();
		initNewsTabs();

	}

	/**
	 * The deal view goes into contentFlipper first, matching the initial flipperType of 0, so
	 * later tab changes swap it out through showNewsPanel.
	 */
	public void initNewsTabs() {

		newsView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsView.setVisibility(View.VISIBLE);

		rgNews = (RadioGroup) rootView.findViewById(R.id.rg_gg_news);
		rgNews.setOnCheckedChangeListener(this);
		pankouRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_pankou);
		mingxiRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_mingxi);
		xinwenRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_xinwen);
		ziliaoRadio = (RadioButton) rootView.findViewById(R.id.rb_gg_ziliao);
		pankouRadio.setVisibility(View.VISIBLE);
		mingxiRadio.setVisibility(View.VISIBLE);
		xinwenRadio.setVisibility(View.VISIBLE);
		ziliaoRadio.setVisibility(View.VISIBLE);

		contentFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
		contentFlipper.setLongClickable(true);
		if (dealView == null) {
			dealView = new TradeRecordListView(hostActivity, true);
		}
		contentFlipper.addView(dealView);
		if (newsList == null) {
			newsList = new NewsListView(hostActivity);
			newsList.setOnClick(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					String newId = "";
					int typeId = 0;
					// The position is checked against filteredNews; an out-of-range position sends
					// an empty id and type 0 instead of failing.
					if (filteredNews != null && filteredNews.size() > position) {
						newId = filteredNews.get(position).newsId;
						typeId = filteredNews.get(position).type;
					}
					intent.putExtra("news_id", newId);
					intent.putExtra("typeid", typeId);

					String stockCode =  stockRecord.ContractID;
					short stockMarket = stockRecord.MarketID;

					intent.putExtra("news_code", stockCode);
					intent.putExtra("news_market", stockMarket);


					intent.setClass(hostActivity, PbNewsDetailActivity.class);
					// 启动Activity
					startActivity(intent);

				}
			});
		}

	}

	/**
	 * Cloud-trade support gives three menu items (101 "预警", 102 "条件单", 100 "删自选"); otherwise there
	 * is only 100. With only the one "删自选" entry the add button adds or deletes directly and no
	 * popup is built; with more, a BottomMenuPopup lists the entries.
	 */
	private void setupBottomButtons() {
		//根据股票表的GroupFlag和是否配置开关，判断是否添加三个版块
		if (PbGlobalData.getInstance().checkCloudTradeSupport(stockRecord.MarketID,
				stockRecord.GroupFlag)) {
			bottomButtonIds = new int[]{
					101, 102, 100
			};
			bottomButtonTexts = new String[] { "预警", "条件单",
					"删自选"};
			bottomButtonIcons = new int[] {
					R.drawable.pb_detail_bottom_btn_yujin_selector,
					R.drawable.pb_detail_bottom_btn_tiaojiandan_selector,
					R.drawable.pb_detail_bottom_btn_shanzixuan_selector };
		} else {
			bottomButtonIds = new int[] { 100 };
			bottomButtonTexts = new String[]{ "删自选"};
			bottomButtonIcons = new int[]{R.drawable.pb_detail_bottom_btn_shanzixuan_selector};
		}

		bottomLayout = rootView
				.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		buyButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_sell);
		addSelfStockButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_add_zixuan);
		tradeButton = (Button) rootView
				.findViewById(R.id.btn_detail_buttom_trade);
		bottomLayout.setVisibility(View.VISIBLE);
		buyButton.setVisibility(View.VISIBLE);
		sellButton.setVisibility(View.VISIBLE);
		addSelfStockButton.setVisibility(View.VISIBLE);
		tradeButton.setVisibility(View.VISIBLE);

		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
		addSelfStockButton.setOnClickListener(this);
		tradeButton.setOnClickListener(this);

		bottomButtonCount = bottomButtonIds.length;
		if (bottomButtonCount == 1
				&& bottomButtonTexts[0].equals("删自选")) {
			if (stockRecord != null) {
				boolean isCodeExist = PbSelfStockManager.getInstance().isStockExist(
						stockRecord.ContractID, stockRecord.MarketID);
				if (isCodeExist) {
					selfStockExists = true;
					addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_delete_btn);
				} else {
					selfStockExists = false;
					addSelfStockButton
							.setBackgroundResource(R.drawable.pb_detail_button_btn);
				}
			} else {
				selfStockExists = false;
				addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
			}

		} else {
			if (stockRecord != null) {
				boolean isCodeExist = PbSelfStockManager.getInstance().isStockExist(
						stockRecord.ContractID, stockRecord.MarketID);
				if (isCodeExist) {
					selfStockExists = true;
					addSelfStockButton
							.setBackgroundResource(R.drawable.pb_detail_button_btn_press);
				} else {
					selfStockExists = false;
					addSelfStockButton
							.setBackgroundResource(R.drawable.pb_detail_button_btn);
				}
			} else {
				selfStockExists = false;
				addSelfStockButton.setBackgroundResource(R.drawable.pb_detail_button_btn);
			}
			popupItems = new ArrayList<BottomMenuItem>(bottomButtonTexts.length);
			for (int i = 0; i < bottomButtonTexts.length; ++i) {

				// Guards against the texts array being longer than the ids array.
				if (i >= bottomButtonIds.length) {
					break;
				}
				BottomMenuItem item = new BottomMenuItem();
				item.title = bottomButtonTexts[i];
				item.id = bottomButtonIds[i];
				item.backgroundRes = R.drawable.pb_detail_bottom_menu_selector;
				item.iconRes = bottomButtonIcons[i];
				item.textColor = hostActivity.getResources().getColor(R.color.pb_color18);
				item.textSize = QuoteFormatter.px2dp(hostActivity,
						hostActivity.getResources().getDimension(R.dimen.pb_font_7));
				popupItems.add(item);
			}
			addPopup = new BottomMenuPopup(hostActivity, popupItems);
			addPopup.setListener(this);
		}
	}

	/**
	 * Picks a trade market code from the first matching market category, in the order 6, 0, 10, 7,
	 * 8, leaving an empty string when none matches, and shows buy, sell and trade only when that
	 * market supports trading. The bottom bar and self-stock button stay visible either way.
	 */
	public void updateTradeButtons() {
		if (stockRecord != null) {
			String tradeMarket = "";
			if (MarketTypeUtil.isMarketCategory6(stockRecord.MarketID)) {
				tradeMarket = "6";
			} else if (MarketTypeUtil.isMarketCategory0(stockRecord.MarketID,
					stockRecord.GroupFlag)) {
				tradeMarket = "0";
			} else if (MarketTypeUtil.isMarketCategory10(stockRecord.MarketID,
					stockRecord.GroupFlag)) {
				tradeMarket = "10";
			} else if (MarketTypeUtil.isMarketCategory7(stockRecord.MarketID,
					stockRecord.GroupFlag)) {
				tradeMarket = "7";
			} else if (MarketTypeUtil.isMarketCategory8(stockRecord.MarketID,
					stockRecord.GroupFlag)) {
				tradeMarket = "8";
			}
			boolean bTradeSupport = PbGlobalData.getInstance().isTradeSupport(
					tradeMarket);
			bottomLayout.setVisibility(View.VISIBLE);
			addSelfStockButton.setVisibility(View.VISIBLE);
			if (bTradeSupport) {
				buyButton.setVisibility(View.VISIBLE);
				sellButton.setVisibility(View.VISIBLE);
				tradeButton.setVisibility(View.VISIBLE);
			} else {
				tradeButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				sellButton.setVisibility(View.GONE);
			}
		}
	}

	private void findPriceViews() {
		middleTvsView = rootView
				.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		nowPriceText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_now_price);
		changeText = (TextView) rootView.findViewById(R.id.tv_detail_qhxh_zd);
		changePercentText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zdf);

		highNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zuigao_name);
		lowNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zuidi_name);
		openNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_kaipan_name);
		sellPriceNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_selljia_name);
		buyPriceNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_buyjia_name);
		volumeNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_cjl_name);
		holdingNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_ccl_name);

		dropdownImage = (ImageView) rootView
				.findViewById(R.id.img_qhxh_detail_xiala);
		dropdownImage.setOnClickListener(this);
		highValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zuigao_zhi);
		lowValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_zuidi_zhi);
		openValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_qhxh_kaipan_zhi);
		sellPriceValueText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_selljia_zhi);
		sellVolumeText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_sell_liang);
		buyPriceValueText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_buyjia_zhi);
		buyVolumeText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_buy_liang);
		volumeValueText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_cjl_zhi);
		holdingValueText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_ccl_zhi);
		spreadText = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_detail_qhxh_cangcha);

		middleExpandView = rootView
				.findViewById(R.id.ind_detail_qhxh_middle_tvs_xiala);
		innerVolumeNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_neipan_name);
		outerVolumeNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_waipan_name);
		totalVolumeNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_zongshou_name);
		currentVolumeNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_xianshou_name);
		openInterestNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_ccl_name);
		spreadNameText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_cangcha_name);

		innerVolumeValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_neipan_zhi);
		outerVolumeValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_waipan_zhi);
		totalVolumeValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_zongshou_zhi);
		currentVolumeValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_xianshou_zhi);
		openInterestValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_ccl_zhi);
		spreadValueText = (TextView) rootView
				.findViewById(R.id.tv_detail_xh_cangcha_zhi);
	}

	/**
	 * The numeric arguments are field codes read by QuoteFormatter; fields 6, 305 and 306 appear
	 * both in the summary row and again in the expanded panel. Every name label takes the text
	 * colour for field 5.
	 */
	private void bindPriceViews() {
		middleTvsView.setBackgroundColor(colorHelper.getBackgroundColor(stockRecord, 5));
		middleExpandView.setBackgroundColor(colorHelper.getDropdownColor(stockRecord, 5));
		nowPriceText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
		changeText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 32));
		changePercentText.setText(QuoteFormatter.getFieldTextOf(stockRecord,24));

		highValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 3));
		lowValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 4));
		openValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 2));
		sellPriceValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord,73));
		sellVolumeText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 61));
		buyPriceValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord,72));
		buyVolumeText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 60));
		volumeValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
		holdingValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
		spreadText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));
		highNameText.setTextColor(colorHelper.getTextColor(stockRecord,5));
		lowNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
		openNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
		sellPriceNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
		buyPriceNameText.setTextColor(colorHelper.getTextColor(stockRecord,5));
		volumeNameText.setTextColor(colorHelper.getTextColor(stockRecord,5));
		holdingNameText.setTextColor(colorHelper.getTextColor(stockRecord,5));

		innerVolumeValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 62));
		outerVolumeValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord,75));
		totalVolumeValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 6));
		currentVolumeValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord,8));
		openInterestValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 305));
		spreadValueText.setText(QuoteFormatter.getFieldTextOf(stockRecord, 306));

		innerVolumeNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
		outerVolumeNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
		totalVolumeNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
		currentVolumeNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
		openInterestNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
		spreadNameText.setTextColor(colorHelper.getTextColor(stockRecord, 5));
	}

	/**
	 * The trend chart is the only child of klineFlipper at first, matching viewType 2, and later
	 * panels replace it through showPanel. The five-day radio is hidden, and klineFrame gets this
	 * fragment as its touch listener for the chart gestures.
	 */
	private void setupChartViews() {

		rootContent = rootView.findViewById(R.id.rl_qh_detail);

		scrollView = (PbScrollView) rootView
				.findViewById(R.id.scrollview_qq_detail);
		newsView = rootView.findViewById(R.id.ind_hq_detail_qhxh_news);
		newsView.setVisibility(View.VISIBLE);
		middleTvsView = rootView
				.findViewById(R.id.ind_pb_hq_detail_qhxh_middle_tvs);
		hintLayout = (LinearLayout) rootView
				.findViewById(R.id.ind_hq_detail_hint);
		trendLayout = (LinearLayout) rootView
				.findViewById(R.id.ind_detail_qhxh_ll_fenshi);
		trendKlineGroup = (RadioGroup) rootView
				.findViewById(R.id.rg_trend_kline);
		trendKlineGroup.setOnCheckedChangeListener(this);


		bottomLayout = rootView
				.findViewById(R.id.ind_detail_qhxh_buttom_relayout);
		trendKlineGroup = (RadioGroup) rootView
				.findViewById(R.id.rg_trend_kline);
		trendKlineGroup.setOnCheckedChangeListener(this);
		fenshiRadio = (RadioButton) rootView.findViewById(R.id.rb_fenshi);
		fivedayRadio = (RadioButton) rootView.findViewById(R.id.rb_fiveday);
		dayKlineRadio = (RadioButton) rootView.findViewById(R.id.rb_ri_kline);
		weekKlineRadio = (RadioButton) rootView
				.findViewById(R.id.rb_week_kline);

		monthKlineRadio = (RadioButton) rootView
				.findViewById(R.id.rb_month_kline);

		minuteKlineRadio = (RadioButton) rootView
				.findViewById(R.id.rb_one_minute_kline);
		minuteKlineRadio.setOnClickListener(this);
		klineFrame = (FrameLayout) rootView
				.findViewById(R.id.pb_detail_trend_kline_framelayout);
		klineFrame.setOnTouchListener(this);
		klineFrame.setClickable(true);
		klineFrame.setFocusable(true);
		fivedayRadio.setVisibility(View.GONE);

		klineFlipper = (ViewFlipper) rootView
				.findViewById(R.id.pb_detail_trend_kline_flipper);

		setupLayoutListener();
		setupScrollListeners();

		trendChart = new TrendDetailLayout(hostActivity, false, false,
				false, true);
		trendChart.legendLayout.setVisibility(View.GONE);
		trendChart.setStockRecords(stockRecord,null);
		klineFlipper.addView(trendChart);
		if(trendChart.switchButton!=null){
			trendChart.switchButton.setOnClickListener(this);
		}
	}

	/**
	 * The hint shows again at the top (y at or below 0) and hides when scrolling down; scrolling
	 * up elsewhere leaves it as it is. Lifting a finger on the scroll view shows the K-line cross
	 * line.
	 */
	private void setupScrollListeners() {
		scrollView
				.setOnScrollchangedListener(new PbScrollView.ScrollChangedListener() {
					@Override
					public void onScrollViewChanged(int x, int y, int oldX, int oldY) {
						if (y <= 0) {
							hintLayout.setVisibility(View.VISIBLE);
						} else {
							if (y - oldY > 0) {
								hintLayout.setVisibility(View.GONE);
							}
						}
					}
				});

		// Returning false lets the scroll view still handle the event itself.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP: {
						onKLineTouch(event, false);
						break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * On each change of the root height the chart flipper takes the room left by the other
	 * sections. Example: root 1800 minus news 600, tab bar 100, quote block 300, bottom bar 150
	 * and hint 50 gives a flipper 600 high. lastHeight keeps the listener from resizing again when
	 * the height is unchanged.
	 */
	private void setupLayoutListener() {
		lastHeight = rootContent.getHeight();
		rootContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

				final int height = rootContent.getHeight();
				if (height != lastHeight) {
					lastHeight = height;
					ViewGroup.LayoutParams params = klineFlipper.getLayoutParams();
					int top1 = newsView.getHeight();
					int top2 = trendLayout.getHeight();
					int top3 = middleTvsView.getHeight();
					int top4= bottomLayout.getHeight();
					int top5 = hintLayout.getHeight();
					params.height = lastHeight - top1 - top2
							- top3 - top4 - top5;
					klineFlipper.setLayoutParams(params);
				}

			}
		});
	}

	/**
	 * The new panel is added after the current one, shown, and the old child at index 0 removed,
	 * keeping one child in the flipper. Nothing changes when type equals viewType, so callers must
	 * call this before updating viewType.
	 */
	private void showPanel(int type,View panel) {
		if (type != viewType) {
			klineFlipper.addView(panel);
			viewType = type;
			klineFlipper.showNext();
			klineFlipper.removeViewAt(0);
		}
	}

	/**
	 * Each case creates its chart when absent, clears the shared K-line arrays, attaches the
	 * record, swaps the panel in when show is true, sets the chart's period code and viewType, and
	 * sends the requests. Period codes: 3→1, 4→2, 5→3, 6→7, 7→8, 8→4, 9→6, 10→9, 11→5, 12→11,
	 * 13→10; history periods: 3→0, 4→5, 5→6, 6 and 7→1, 8 to 10→2, 11 to 13→3. The push updaters
	 * and loadHistoryKLine depend on these codes.
	 */
	private void switchViewType(int type,boolean show) {
		switch (type) {
			case 2:
				if(trendChart == null){
					trendChart = new TrendDetailLayout(hostActivity, false, false,false, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				// Bars from the previous mode are cleared before the new requests so they are not
				// mixed with the new period.
				resetKLines(true);

				trendChart.setDisplayMode(false,false);
				trendChart.legendLayout.setVisibility(View.GONE);
				trendChart.setStockRecords(stockRecord,null);
				if(show){
					showPanel(type,trendChart);
				}
				viewType = 2;
				requestTrend();
				requestTick();
				break;
			case 3:
				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(1);
				viewType = 3;
				requestHistory(0);
				break;
			case 4:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(2);
				viewType = 4;
				requestHistory(5);
				break;
			case 5:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(3);

				viewType = 5;
				requestHistory(6);
				break;
			case 6:
				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(7);
				viewType = 6;
				requestHistory(1);
				break;
			case 7:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(8);
				viewType = 7;
				requestHistory(1);
				break;
			case 8:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				resetKLines(true);
				klineChart.setPeriod(4);
				viewType = 8;
				requestHistory(2);
				break;
			case 9:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);

				klineChart.setStockRecord(stockRecord);

				if(show){
					showPanel(type,klineChart);
				}

				klineChart.setPeriod(6);
				viewType = 9;
				requestHistory(2);
				break;
			case 10:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(9);
				viewType = 10;
				requestHistory(2);
				break;
			case 11:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(5);
				viewType = 11;
				requestHistory(3);
				break;
			case 12:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(11);
				viewType = 12;
				requestHistory(3);
				break;
			case 13:

				if(klineChart == null) {
					klineChart = new KLineChartView(hostActivity, true, true);
					klineChart.switchButton.setOnClickListener(this);
				}
				resetKLines(true);
				klineChart.setStockRecord(stockRecord);
				if(show){
					showPanel(type,klineChart);
				}
				klineChart.setPeriod(10);
				viewType = 13;
				requestHistory(3);
				break;
			case 20:

				if(trendChart == null){
					trendChart = new TrendDetailLayout(hostActivity, false, false,false, true);
				}
				resetKLines(true);
				trendChart.setDisplayMode(true,false);
				trendChart.legendLayout.setVisibility(View.GONE);
				trendChart.setStockRecords(stockRecord,null);
				if(show){
					showPanel(type,trendChart);
				}
				viewType = 20;
				requestTrend();
				requestTick();
				break;
			default:
				break;
		}

	}

	/**
	 * 请求历史数据
	 */
	private void requestHistory(int nPeriodCount) {
		// Clearing klineFlags pauses push updates and regrouped page merging for minute views
		// until the new history and trend replies arrive. Keys 7 and 8 stay 0 here, whereas
		// loadHistoryKLine fills them with the first bar's date and time.
		klineFlags = 0;

		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("5", "0", false);
		jsonObject.put("6", "0", false);
		jsonObject.put("7", "0", false);
		jsonObject.put("8", "0", false);
		jsonObject.put("9", PbSTD.IntToString(200), false);
		jsonObject.put("10", "0", false);
		String jData = jsonObject.toJSONString();

		if (hqModule.mModuleObj != null) {
			requestIds[2] = ((PbHQService) hqModule.mModuleObj)
					.HQQueryHistory(
							moduleId, pageId, stockRecord.MarketID,
							stockRecord.ContractID, nPeriodCount, jData);
		}
	}

	/**
	 * Asks for tickCount ticks and stores the number in requestIds[3]; nothing is sent without a
	 * record.
	 */
	private void requestTick() {
		if (stockRecord != null) {
			PbJSONObject jsonObject = new PbJSONObject();
			jsonObject.put("4", "-1", false);
			jsonObject.put("5", PbSTD.IntToString(tickCount), false);
			jsonObject.put("6", "1", false);

			String jData = jsonObject.getString();
			if (hqModule.mModuleObj != null) {
				requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(
						moduleId, pageId, stockRecord.MarketID,
						stockRecord.ContractID,jData);
			}
		}
	}

	/**
	 * 请求走势数据
	 */
	private void requestTrend() {

		// The trend request number goes in requestIds[0]; a NullPointerException while sending,
		// e.g. with no stockRecord, is printed and the request skipped.
		PbJSONObject jsonObject = new PbJSONObject();
		jsonObject.put("4", "0", false);
		jsonObject.put("5", "0", false);
		String jData = jsonObject.toJSONString();
		try {
			if (hqModule.mModuleObj != null) {
				requestIds[0] = ((PbHQService) hqModule.mModuleObj)
						.HQQueryTrend(moduleId, pageId, stockRecord.MarketID,
								stockRecord.ContractID,jData);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current trade date and the index of the entry wanted, but only while the newest
	 * entry in trendRecordsFive is non-empty, so an empty day stops the chain. Example: with today
	 * and one earlier day stored, index 2 is requested and its number goes in requestIds[5].
	 */
	private void requestFiveDayTrend(int index) {
		boolean bRequired = false;
		PbJSONObject jsonObject = new PbJSONObject();
		if (trendRecordsFive.size() > 0) {
			if (trendRecordsFive
					.get(trendRecordsFive.size() - 1) == null
					|| trendRecordsFive
					.get(trendRecordsFive.size() - 1)
					.size() <= 0) {
				bRequired = false;
			} else {
				bRequired = true;
				jsonObject.put("4",
						PbSTD.IntToString(stockRecord.HQRecord.nTradeDate),
						false);
				jsonObject.put("5", "1", false);
				jsonObject.put("8",
						PbSTD.IntToString(index), false);
			}
		} else {
			bRequired = false;
		}
		if (bRequired) {

			String jData = jsonObject.toJSONString();
			if (hqModule.mModuleObj != null) {
				requestIds[5] = ((PbHQService) hqModule.mModuleObj)
						.HQQueryTrend(moduleId, pageId, stockRecord.MarketID,
								stockRecord.ContractID,jData);
			}
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		// Buy and sell first check the registration requirement; otherwise they open the
		// quick-trade panel with this fragment as its dismiss listener, so onDismiss can restore
		// the handler, and subscribe again. Trade opens the full trade page. The add button
		// toggles the self-stock entry, and the chart switch buttons open the landscape view with
		// the current viewType.
		int id = view.getId();
		if (id == R.id.img_qhxh_detail_xiala) {// 中间控件展开收起
			if (!middleHidden) {
				middleExpandView.setVisibility(View.GONE);
				middleHidden = true;
			} else {
				middleExpandView.setVisibility(View.VISIBLE);
				middleHidden = false;
			}
		} else if (id == R.id.rb_one_minute_kline) {

			showMinutePopup(minuteKlineRadio);

		} else if (id == R.id.btn_detail_buttom_buy) {

			if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
					&& PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
				CloudCertifyManager.getInstance().openRegisterPage(false);
			} else {
				QuickTradeManager.getInstance().setDismissListener(this);
				QuickTradeManager.getInstance().openOnlineTrade(true,
						stockRecord,uiId);
				subscribeQuote();
			}

		} else if (id == R.id.btn_detail_buttom_sell) {

			if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
					&& PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
				CloudCertifyManager.getInstance().openRegisterPage(false);
			} else {
				QuickTradeManager.getInstance().setDismissListener(this);
				QuickTradeManager.getInstance().openOnlineTrade(false,
						stockRecord,uiId);
				subscribeQuote();
			}
		} else if (id == R.id.btn_detail_buttom_trade) {
			if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
					&& PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
				CloudCertifyManager.getInstance().openRegisterPage(false);
			} else {
				QuickTradeManager.getInstance().openOnlineTradePage(true,
						stockRecord, 802301);
			}
		} else if (id == R.id.btn_detail_buttom_add_zixuan) {

			if (selfStockExists)// 已经在自选里该表示删除
			{
				if (bottomButtonCount == 1
						&& bottomButtonTexts[0].equals("删自选")) {
					// The contract's index is found by a case-insensitive code match in the same
					// market; index stays -1 when the contract is not in the list.
					int index = -1;
					PbCodeInfo selfstock;
					int num = PbSelfStockManager.getInstance()
							.getSelfStockNum();
					for (int i = 0; i < num; i++) {
						selfstock = PbSelfStockManager.getInstance()
								.getSelfStockByIndex(i);
						if (selfstock != null) {
							if (stockRecord.ContractID.equalsIgnoreCase(
									selfstock.ContractID)
									&& (stockRecord.MarketID == selfstock.MarketID)) {
								index = i;
								break;
							}
						}
					}

					selfstock = PbSelfStockManager.getInstance()
							.getSelfStockByIndex(index);

					// A result of 0 or more means deleted; only then does the button return to its
					// add look.
					int ret = PbSelfStockManager.getInstance().delSelfStock(
							moduleId, pageId, "3", selfstock);
					if (ret >= 0) {
						selfStockExists = false;
						addSelfStockButton.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.pb_detail_button_btn));
						Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG)
								.show();
					}

				} else {
					showAddPopup(addSelfStockButton);
				}
			} else {
				// 不在自选里自选
				PbCodeInfo mCodeInfo = new PbCodeInfo(stockRecord.MarketID,
						stockRecord.ContractID, stockRecord.GroupOffset,
						stockRecord.ContractName, stockRecord.GroupFlag);
				ArrayList<PbCodeInfo> infos = new ArrayList<PbCodeInfo>(1);
				infos.add(mCodeInfo);
				// Results: 0 or more added, -1 already listed, -2 list full, as the toasts show.
				int ret = PbSelfStockManager.getInstance().addSelfStock(
						moduleId, pageId, "3", infos);
				if (ret >= 0) {
					selfStockExists = true;
					if (bottomButtonCount == 1
							&& bottomButtonTexts[0].equals("删自选")) {
						addSelfStockButton.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.pb_detail_button_delete_btn));
					} else {
						addSelfStockButton.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.pb_detail_button_btn_press));
					}
					Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_LONG)
							.show();
				} else if (ret == -1)
				{
					Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_LONG).show();
				} else if (ret == -2) {
					Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_LONG)
							.show();
				}
			}

		} else if (id == R.id.trend_switch_btn
				|| id == R.id.kLine_switch_btn) {

			// The landscape page is started with request code 1 and returns a viewType that
			// onActivityResult applies.
			Intent intent = new Intent();
			intent.putExtra("market", stockRecord.MarketID);
			intent.putExtra("code", stockRecord.ContractID);
			intent.putExtra("groupflag", stockRecord.GroupFlag);
			intent.putExtra("viewtype", viewType);
			intent.setClass(getActivity(), PbLandscapeDetailActivity.class);
			startActivityForResult(intent, 1);

		}
	}

	/**
	 * 在按钮上方弹出自选菜单
	 */
	private void showAddPopup(View v) {

		// The popup is anchored at the button's left edge and raised by its own height. Example: a
		// button top at y 1700 and a popup height of 300 place it at y 1400.
		if (addPopup == null) {
			addPopup = new BottomMenuPopup(hostActivity, popupItems);
			addPopup.setListener(this);
		}
		addPopup.setOutsideTouchable(true);

		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		int x = xy[0];
		v.getLocationOnScreen(xy);

		int y = xy[1] - addPopup.getHeight();

		addPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, x, y);

	}

	/**
	 * The menu closes first. 100 deletes the contract from the self-stock list as the direct
	 * button does, 101 opens the alert page, and 102 opens trading for the contract.
	 */
	@Override
	public void onMenuItemSelected(int id) {

		if (addPopup != null && addPopup.isShowing())
			addPopup.dismiss();

		switch (id) {
			case 100: {

				int index = -1;
				PbCodeInfo selfstock;
				int num = PbSelfStockManager.getInstance().getSelfStockNum();
				for (int i = 0; i < num; i++) {
					selfstock = PbSelfStockManager.getInstance()
							.getSelfStockByIndex(i);
					if (selfstock != null) {
						if (stockRecord.ContractID.equalsIgnoreCase(selfstock.ContractID)
								&& (stockRecord.MarketID == selfstock.MarketID)) {
							index = i;
							break;
						}
					}
				}

				selfstock = PbSelfStockManager.getInstance()
						.getSelfStockByIndex(index);

				int ret = PbSelfStockManager.getInstance().delSelfStock(
						moduleId, pageId, "3", selfstock);
				if (ret >= 0) {
					selfStockExists = false;
					addSelfStockButton.setBackgroundDrawable(getResources().getDrawable((
							R.drawable.pb_detail_button_btn)));
					Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
			case 101:
				if (stockRecord != null) {
					PbYTZUtils.openAlertPage(getContext(),
							stockRecord.MarketID, stockRecord.ContractID);
				}
				break;
			case 102:
				QuickTradeManager.getInstance().openTradeWithParams(
						getContext(), stockRecord, true, stockRecord.MarketID,
						stockRecord.ContractID, 2,
						-1);

				break;
			default:
				break;

		}
	}

	/**
	 * A new popup and adapter are built on each click; a pick goes to minuteSelectListener.
	 */
	private void showMinutePopup(View view) {
		minutePopup = new KlinePopupWindow(hostActivity, view, false);
		minuteAdapter = new MinutePeriodAdapter(hostActivity, minuteLabels);
		minutePopup.setAdapter(minuteAdapter);


		minutePopup.setItemClickListener(minuteSelectListener);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1,
						   MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1,
							MotionEvent e2, float distanceX, float distanceY) {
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
	 * Chart radios reset the minute label to "分钟" and switch modes; show is true when the panel in
	 * the flipper must change, e.g. from the trend or five-day view to day K-lines. Trend and
	 * five-day share the trend chart, so moving between 2 and 20 only changes its display mode.
	 * The other radios choose the lower tab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (checkedId == R.id.rb_fenshi) {// 分时
			minuteKlineRadio.setText("分钟");
			if (viewType != 20) {
				switchViewType(2, true);
			} else {
				switchViewType(2, false);
			}

		} else if (checkedId == R.id.rb_fiveday) {// 五日
			minuteKlineRadio.setText("分钟");
			if (viewType != 2) {
				switchViewType(20, true);
			} else {
				switchViewType(20, false);
			}
		} else if (checkedId == R.id.rb_ri_kline) {// 日线
			minuteKlineRadio.setText("分钟");
			if ((viewType == 2 || viewType == 20)) {
				switchViewType(3, true);
			} else {
				switchViewType(3, false);
			}
		} else if (checkedId == R.id.rb_week_kline) {
			minuteKlineRadio.setText("分钟");
			if ((viewType == 2 || viewType == 20)) {
				switchViewType(4, true);
			} else {
				switchViewType(4, false);
			}
		} else if (checkedId == R.id.rb_month_kline) {
			minuteKlineRadio.setText("分钟");
			if ((viewType == 2 || viewType == 20)) {
				switchViewType(5, true);
			} else {
				switchViewType(5, false);
			}
		} else if (checkedId == R.id.rb_gg_mingxi) {
			switchNewsType(0, true);
		} else if (checkedId == R.id.rb_gg_xinwen) {
			switchNewsType(2, true);
		} else if (checkedId == R.id.rb_gg_ziliao) {
			switchNewsType(3, true);
		} else if (checkedId == R.id.rb_gg_pankou) {
			switchNewsType(1, true);
		}
	}

	/**
	 * Tabs 0 to 2 act only when the type changes: they make sure the view exists, swap it into
	 * contentFlipper, hide the web page and load their data. Tab 3 hides the flipper, sets up the
	 * WebView once with JavaScript and DOM storage on, and reloads the F10 page on every call.
	 */
	private void switchNewsType(int type,boolean show) {
		switch (type) {
			case/*K 0 明细*/
			0:
				if (bottomPanelType != type) {
					bottomPanelType = type;
					if (dealView == null) {
						dealView = new TradeRecordListView(hostActivity, true);
					}
					if(show){
						showNewsPanel(type, dealView);
					}
					if (f10WebView != null && f10WebView.isShown()) {
						f10WebView.setVisibility(View.GONE);
					}
					if (!contentFlipper.isShown()) {
						contentFlipper.setVisibility(View.VISIBLE);
					}
					requestTick();
				}
				break;
			case/*K 5档 /五档 */
			1:
				if (bottomPanelType != type) {
					bottomPanelType = type;
					if (fiveDayView == null) {
						fiveDayView = new PankouView(hostActivity, true);
					}
					if(show){
						showNewsPanel(type, fiveDayView);
					}
					if (f10WebView != null && f10WebView.isShown()) {
						f10WebView.setVisibility(View.GONE);
					}
					if (!contentFlipper.isShown()) {
						contentFlipper.setVisibility(View.VISIBLE);
					}
					fiveDayView.setRecords(stockRecord,null);
				}
				break;
			case/*K 2新闻*/
			2:
				if (bottomPanelType != type) {
					bottomPanelType = type;
					if (newsList == null) {
						newsList = new NewsListView(hostActivity);
						newsList.setOnClick(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent();
								intent.putExtra("news_id", filteredNews.get(position).newsId);
								intent.putExtra("typeid", filteredNews.get(position).type);

								String stockCode =  stockRecord.ContractID;
								short stockMarket = stockRecord.MarketID;

								intent.putExtra("news_code", stockCode);
								intent.putExtra("news_market", stockMarket);

								intent.setClass(hostActivity, PbNewsDetailActivity.class);
								// 启动Activity
								startActivity(intent);
							}
						});
					}
					if(show){
						showNewsPanel(type, newsList);
					}
					if (f10WebView != null && f10WebView.isShown()) {
						f10WebView.setVisibility(View.GONE);
					}

					if (!contentFlipper.isShown()) {
						contentFlipper.setVisibility(View.VISIBLE);
					}
					// The news list is fetched again, then filterNews(0) posts a refresh if the
					// filter changed.
					loadNews();
					filterNews(0);
				}
				break;
			case/*K3资料F10*/
			3:
				if (bottomPanelType != type) {
					bottomPanelType = type;
				}
				contentFlipper.setVisibility(View.GONE);
				if (f10WebView == null) {
					f10WebView = (WebView) rootView.findViewById(R.id.webView_f10);
					if (webClient == null) {
						webClient = new WebPageClient();
					}
					f10WebView.setWebViewClient(webClient);
					f10WebView.setVisibility(View.VISIBLE);
					f10WebView.getSettings().setJavaScriptEnabled(true);
					f10WebView.getSettings().setDomStorageEnabled(true);
				}
				f10WebView.setVisibility(View.VISIBLE);
				if (contentFlipper.isShown()) {

					contentFlipper.setVisibility(View.GONE);
				}
				// An ID of four or more characters contributes only its first four to the page
				// name; shorter IDs are used whole.
				if (stockRecord.ContractID.length() >= 4) {
					f10WebView
							.loadUrl(baseUrl + stockRecord.MarketCode
									+ "/" + stockRecord.ContractID.substring(0, 4)
									+ ".html");
				} else {

					f10WebView.loadUrl(baseUrl + stockRecord.MarketCode
							+ "/" + stockRecord.ContractID + ".html");
				}
				break;
			default:
				break;
		}

	}
	/**
	 * Same swap as showPanel, for contentFlipper and flipperType.
	 */
	private void showNewsPanel(int type,View panel) {
		if (type != flipperType) {
			contentFlipper.addView(panel);
			flipperType = type;
			contentFlipper.showNext();
			contentFlipper.removeViewAt(0);
		}
	}

	/**
	 * Turns each trend record from index 1 on into one bar; index 0 is skipped because the trend
	 * reply folded it into index 1. Trend times are multiplied by 100 to compare with bar times.
	 * Nothing is added when the last bar already reaches the first trend record, e.g. last bar
	 * time 93000 against trend time 930 on the same date.
	 */
	private void buildMinuteBars() {
		PbKLineRecord klineTail = null;
		PbTrendRecord trend = null;
		int nTrendTotal = trendRecords.size();
		if (nTrendTotal > 0) {
			int nKlineCurrentIndex = klineDays.size();
			if (nKlineCurrentIndex > 0) {
				trend = trendRecords.get(0);
				klineTail = klineDays.get(nKlineCurrentIndex - 1);
				if (klineTail.date > trend.date
						|| (klineTail.date == trend.date && klineTail.time >= trend.time * 100)) {
					// 已经是全集或者最后一根K线就是这个分钟的范围
					return;
				}
			}
			klineAddedCount = 0;
			for (int i = 1; i < nTrendTotal; i++) {
				trend = trendRecords.get(i);
				PbKLineRecord newKline = new PbKLineRecord();
				newKline.open = trend.open;
				newKline.date = trend.date;
				newKline.time = trend.time * 100;
				newKline.high = trend.high;
				newKline.low = trend.low;
				newKline.close = trend.now;
				newKline.ccl = trend.ccl;
				newKline.volume = (long) trend.volume;
				newKline.amount = (long) trend.amount;

				// Bars with low 0 are dropped, and at 800 bars the oldest is removed before each
				// add.
				if (newKline.low > 0) {
					if (klineDays.size() >= 800) {
						klineDays.remove(0);
					}
					klineDays.add(newKline);
					klineAddedCount++;
				}
			}
		}
	}

	/**
	 * Groups trend records 1-5, 6-10 and so on into bars, plus one partial bar for the rest.
	 * Example: 13 records leave 12 usable, giving full bars from 1-5 and 6-10 and a partial bar
	 * from 11-12 timed at minute index 15. A full bar takes its fifth record's time; close and
	 * open interest come from the last record with a positive value, and zero lows are ignored.
	 */
	private void buildFiveMinuteBars() {
		PbKLineRecord klineTail = null;
		PbTrendRecord trend = null;
		int nTrendTotal = trendRecords.size();
		if (nTrendTotal > 0) {
			int nKlineCurrentIndex = klineDays.size();
			if (nKlineCurrentIndex > 0) {
				trend = trendRecords.get(0);
				klineTail = klineDays.get(nKlineCurrentIndex - 1);
				if (klineTail.date > trend.date
						|| (klineTail.date == trend.date && klineTail.time >= trend.time * 100)) {
					// 已经是全集或者最后一根K线就是这个分钟的范围
					return;
				}
			}

			klineAddedCount = 0;
			// Record 0 is left out of the count because it was folded into record 1.
			int n5MinTotal = (nTrendTotal - 1) / 5;
			int nRightover = (nTrendTotal - 1) % 5;
			for (int i = 0; i < n5MinTotal; i++) {
				PbKLineRecord newKline = new PbKLineRecord();
				newKline.open = trendRecords.get(i * 5 + 1).open;
				newKline.date = trendRecords.get(i * 5 + 5).date;
				newKline.time = trendRecords.get(i * 5 + 5).time * 100;
				newKline.high = trendRecords.get(i * 5 + 1).high;
				newKline.close = trendRecords.get(i * 5 + 1).now;
				newKline.ccl = trendRecords.get(i * 5 + 1).ccl;
				newKline.volume = (long) trendRecords.get(i * 5 + 1).volume;
				newKline.amount = (long) trendRecords.get(i * 5 + 1).amount;
				newKline.low = trendRecords.get(i * 5 + 1).low;
				for (int j = 1; j < 5; j++) {
					if (trendRecords.get(i * 5 + 1 + j).now > 0) {
						newKline.close = trendRecords.get(i * 5 + 1 + j).now;
					}
					if (trendRecords.get(i * 5 + 1 + j).ccl > 0) {
						newKline.ccl = trendRecords.get(i * 5 + 1 + j).ccl;
					}

					newKline.volume += (long) trendRecords.get(i * 5 + 1 + j).volume;
					newKline.amount += (long) trendRecords.get(i * 5 + 1 + j).amount;
					newKline.high = Math
							.max(newKline.high,
									trendRecords.get(i * 5 + 1 + j).high);
					// 最低价0特殊处理
					if (trendRecords.get(i * 5 + 1 + j).low > 0) {
						if (newKline.low == 0) {
							newKline.low = trendRecords.get(i * 5 + 1 + j).low;
						} else {
							newKline.low = Math.min(newKline.low, trendRecords
									.get(i * 5 + 1 + j).low);
						}
					}
				}
				if (newKline.low > 0) {// 如果低价为0无效
					if (klineDays.size() >= 800) {
						klineDays.remove(0);
					}
					klineDays.add(newKline);
					klineAddedCount++;
				}
			}
			// 有未完成的5分钟K线
			if (nRightover > 0) {
				// The partial bar opens at the first leftover record and is dated by the last
				// trend record; its time comes from TradingTimeUtil for the end of the group, or
				// from the last record when there is no stockRecord.
				PbKLineRecord newKline = new PbKLineRecord();
				newKline.open = trendRecords.get(n5MinTotal * 5 + 1).open;
				newKline.date = trendRecords.get((nTrendTotal - 1)).date;
				if (stockRecord != null) {
					newKline.time = TradingTimeUtil.getTimeByMinuteIndex(
							(n5MinTotal + 1) * 5, stockRecord) * 100;
				} else {
					newKline.time = trendRecords.get((nTrendTotal - 1)).time * 100;
				}
				newKline.close = trendRecords.get(n5MinTotal * 5 + 1).now;
				newKline.ccl = trendRecords.get(n5MinTotal * 5 + 1).ccl;
				newKline.high = trendRecords.get(n5MinTotal * 5 + 1).high;
				if (trendRecords.get(n5MinTotal * 5 + 1).low > 0) {
					newKline.low = trendRecords.get(n5MinTotal * 5 + 1).low;
				}
				newKline.volume = (long) trendRecords.get(n5MinTotal * 5 + 1).volume;
				newKline.amount = (long) trendRecords.get(n5MinTotal * 5 + 1).amount;
				for (int i = 1; i < nRightover; i++) {
					if (trendRecords.get(n5MinTotal * 5 + 1 + i).now > 0) {
						newKline.close = trendRecords.get(n5MinTotal * 5 + 1 + i).now;
					}
					if (trendRecords.get(n5MinTotal * 5 + 1 + i).ccl > 0) {
						newKline.ccl = trendRecords.get(n5MinTotal * 5 + 1 + i).ccl;
					}
					newKline.high = Math
							.max(newKline.high,
									trendRecords.get(n5MinTotal * 5 + 1 + i).high);

					// 最低价0特殊处理
					if (newKline.low == 0) {
						newKline.low = trendRecords
								.get(n5MinTotal * 5 + 1 + i).low;
					} else if (trendRecords.get(n5MinTotal * 5 + 1 + i).low > 0) {
						newKline.low = Math.min(newKline.low, trendRecords
								.get(n5MinTotal * 5 + 1 + i).low);
					}

					newKline.volume += trendRecords.get(n5MinTotal * 5 + 1 + i).volume;
					newKline.amount += trendRecords.get(n5MinTotal * 5 + 1 + i).amount;
				}
				if (newKline.low > 0) {// 如果低价为0无效
					if (klineDays.size() >= 800) {
						klineDays.remove(0);
					}
					klineDays.add(newKline);
					klineAddedCount++;
				}
			}
		}
	}

	/**
	 * The same grouping as buildFiveMinuteBars in runs of 60. Example: 150 records leave 149
	 * usable, giving bars from 1-60 and 61-120 and a partial bar from 121-149 timed at minute
	 * index 180.
	 */
	private void buildHourBars() {
		PbKLineRecord klineTail = null;
		PbTrendRecord trend = null;
		int nTrendTotal = trendRecords.size();
		if (nTrendTotal > 0) {
			int nKlineCurrentIndex = klineDays.size();
			if (nKlineCurrentIndex > 0) {
				trend = trendRecords.get(0);
				klineTail = klineDays.get(nKlineCurrentIndex - 1);
				if (klineTail.date > trend.date
						|| (klineTail.date == trend.date && klineTail.time >= trend.time * 100)) {
					// 已经是全集或者最后一根K线就是这个分钟的范围
					return;
				}
			}

			int n60MinTotal = (nTrendTotal - 1) / 60;
			int nRightover = (nTrendTotal - 1) % 60;
			klineAddedCount = 0;
			for (int i = 0; i < n60MinTotal; i++) {
				PbKLineRecord newKline = new PbKLineRecord();
				newKline.open = trendRecords.get(i * 60 + 1).open;
				newKline.date = trendRecords.get(i * 60 + 1 + 59).date;
				newKline.time = trendRecords.get(i * 60 + 1 + 59).time * 100;
				newKline.high = trendRecords.get(i * 60 + 1).high;
				newKline.close = trendRecords.get(i * 60 + 1).now;
				newKline.ccl = trendRecords.get(i * 60 + 1).ccl;
				newKline.volume = (long) trendRecords.get(i * 60 + 1).volume;
				newKline.amount = (long) trendRecords.get(i * 60 + 1).amount;
				newKline.low = trendRecords.get(i * 60 + 1).low;
				for (int j = 1; j < 60; j++) {
					if (trendRecords.get(i * 60 + 1 + j).now > 0) {
						newKline.close = trendRecords.get(i * 60 + 1 + j).now;
					}
					if (trendRecords.get(i * 60 + 1 + j).ccl > 0) {
						newKline.ccl = trendRecords.get(i * 60 + 1 + j).ccl;
					}

					newKline.volume += (long) trendRecords.get(i * 60 + 1 + j).volume;
					newKline.amount += (long) trendRecords.get(i * 60 + 1 + j).amount;
					newKline.high = Math
							.max(newKline.high,
									trendRecords.get(i * 60 + 1 + j).high);
					// 最低价0特殊处理
					if (trendRecords.get(i * 60 + 1 + j).low > 0) {
						if (newKline.low == 0) {
							newKline.low = trendRecords.get(i * 60 + 1 + j).low;
						} else {
							newKline.low = Math.min(newKline.low, trendRecords
									.get(i * 60 + 1 + j).low);
						}
					}
				}
				if (newKline.low > 0) {// 如果低价为0无效
					if (klineDays.size() >= 800) {
						klineDays.remove(0);
					}
					klineDays.add(newKline);
					klineAddedCount++;
				}
			}
			// 有未完成的60分钟K线
			if (nRightover > 0) {
				PbKLineRecord newKline = new PbKLineRecord();
				newKline.open = trendRecords.get(n60MinTotal * 60 + 1).open;
				newKline.date = trendRecords.get((nTrendTotal - 1)).date;
				if (stockRecord != null) {
					newKline.time = TradingTimeUtil.getTimeByMinuteIndex(
							(n60MinTotal + 1) * 60, stockRecord) * 100;
				} else {
					newKline.time = trendRecords.get((nTrendTotal - 1)).time * 100;
				}

				newKline.close = trendRecords.get(n60MinTotal * 60 + 1).now;
				newKline.ccl = trendRecords.get(n60MinTotal * 60 + 1).ccl;
				newKline.high = trendRecords.get(n60MinTotal * 60 + 1).high;
				if (trendRecords.get(n60MinTotal * 60 + 1).low > 0) {
					newKline.low = trendRecords.get(n60MinTotal * 60 + 1).low;
				}
				newKline.volume = (long) trendRecords
						.get(n60MinTotal * 60 + 1).volume;
				newKline.amount = (long) trendRecords
						.get(n60MinTotal * 60 + 1).amount;
				for (int i = 1; i < nRightover; i++) {
					if (trendRecords.get(n60MinTotal * 60 + 1 + i).now > 0) {
						newKline.close = trendRecords.get(n60MinTotal * 60 + 1 + i).now;
					}
					if (trendRecords.get(n60MinTotal * 60 + 1 + i).ccl > 0) {
						newKline.ccl = trendRecords.get(n60MinTotal * 60 + 1 + i).ccl;
					}
					newKline.high = Math
							.max(newKline.high,
									trendRecords.get(n60MinTotal * 60 + 1 + i).high);
					// 最低价0特殊处理
					if (newKline.low == 0) {
						newKline.low = trendRecords.get(n60MinTotal * 60 + 1 + i).low;
					} else if (trendRecords.get(n60MinTotal * 60 + 1 + i).low > 0) {
						newKline.low = Math
								.min(newKline.low,
										trendRecords.get(n60MinTotal * 60 + 1 + i).low);
					}
					newKline.volume += trendRecords
							.get(n60MinTotal * 60 + 1 + i).volume;
					newKline.amount += trendRecords
							.get(n60MinTotal * 60 + 1 + i).amount;
				}
				if (newKline.low > 0) {// 如果低价为0无效
					if (klineDays.size() >= 800) {
						klineDays.remove(0);
					}
					klineDays.add(newKline);
					klineAddedCount++;
				}
			}
		}
	}

	/**
	 * Groups today's trend into derivedKlines in runs of count records; the list is cleared first
	 * and there is no skip check like the other builders'. Example: count 15 and 40 records give
	 * bars from 1-15 and 16-30 and a partial bar from 31-39 timed at minute index 45.
	 * klineAddedCount ends as the number of bars built.
	 */
	private void buildKLinesByCount(int count) {
		int nTrendTotal = trendRecords.size();
		derivedKlines.clear();
		if (nTrendTotal > 0) {
			int nKlineTotal = (nTrendTotal - 1) / count;
			int nRightover = (nTrendTotal - 1) % count;
			klineAddedCount = 0;
			for (int i = 0; i < nKlineTotal; i++) {
				PbKLineRecord newKline = new PbKLineRecord();
				newKline.open = trendRecords.get(i * count + 1).open;
				newKline.date = trendRecords.get(i * count + count).date;
				newKline.time = trendRecords.get(i * count + count).time * 100;
				newKline.high = trendRecords.get(i * count + 1).high;
				newKline.close = trendRecords.get(i * count + 1).now;
				newKline.ccl = trendRecords.get(i * count + 1).ccl;
				newKline.volume = (long) trendRecords.get(i * count + 1).volume;
				newKline.amount = (long) trendRecords.get(i * count + 1).amount;
				newKline.low = trendRecords.get(i * count + 1).low;
				for (int j = 1; j < count; j++) {
					if (trendRecords.get(i * count + 1 + j).now > 0) {
						newKline.close = trendRecords.get(i * count + 1 + j).now;
					}
					if (trendRecords.get(i * count + 1 + j).ccl > 0) {
						newKline.ccl = trendRecords.get(i * count + 1 + j).ccl;
					}
					newKline.volume += (long) trendRecords.get(i * count + 1 + j).volume;
					newKline.amount += (long) trendRecords.get(i * count + 1 + j).amount;
					newKline.high = Math
							.max(newKline.high,
									trendRecords.get(i * count + 1 + j).high);
					// 最低价0特殊处理
					if (trendRecords.get(i * count + 1 + j).low > 0) {
						if (newKline.low == 0) {
							newKline.low = trendRecords.get(i * count + 1 + j).low;
						} else {
							newKline.low = Math.min(newKline.low, trendRecords
									.get(i * count + 1 + j).low);
						}
					}
				}
				if (newKline.low > 0) {// 如果低价为0无效
					if (derivedKlines.size() >= 800) {
						derivedKlines.remove(0);
					}
					derivedKlines.add(newKline);
					klineAddedCount++;
				}
			}
			// 有未完成的K线
			if (nRightover > 0) {
				PbKLineRecord newKline = new PbKLineRecord();
				newKline.open = trendRecords.get(nKlineTotal * count + 1).open;
				newKline.date = trendRecords.get((nTrendTotal - 1)).date;
				if (stockRecord != null) {
					newKline.time = TradingTimeUtil
							.getTimeByMinuteIndex((nKlineTotal + 1) * count,
									stockRecord) * 100;
				} else {
					newKline.time = trendRecords.get((nTrendTotal - 1)).time * 100;
				}

				newKline.close = trendRecords.get(nKlineTotal * count + 1).now;
				newKline.ccl = trendRecords.get(nKlineTotal * count + 1).ccl;
				newKline.high = trendRecords.get(nKlineTotal * count + 1).high;
				if (trendRecords.get(nKlineTotal * count + 1).low > 0) {
					newKline.low = trendRecords.get(nKlineTotal * count + 1).low;
				}
				newKline.volume = (long) trendRecords.get(nKlineTotal * count
						+ 1).volume;
				newKline.amount = (long) trendRecords.get(nKlineTotal * count
						+ 1).amount;
				for (int i = 1; i < nRightover; i++) {
					if (trendRecords.get(nKlineTotal * count + 1 + i).now > 0) {
						newKline.close = trendRecords.get(nKlineTotal * count + 1 + i).now;
					}

					if (trendRecords.get(nKlineTotal * count + 1 + i).ccl > 0) {
						newKline.ccl = trendRecords.get(nKlineTotal * count + 1 + i).ccl;
					}
					newKline.high = Math
							.max(newKline.high,
									trendRecords.get(nKlineTotal * count + 1 + i).high);
					// 最低价0特殊处理
					if (newKline.low == 0) {
						newKline.low = trendRecords.get(nKlineTotal * count + 1 + i).low;
					} else if (trendRecords.get(nKlineTotal * count + 1 + i).low > 0) {
						newKline.low = Math
								.min(newKline.low,
										trendRecords.get(nKlineTotal * count + 1 + i).low);
					}
					newKline.volume += trendRecords.get(nKlineTotal * count + 1
							+ i).volume;
					newKline.amount += trendRecords.get(nKlineTotal * count + 1
							+ i).amount;
				}
				if (newKline.low > 0) {// 如果低价为0无效
					if (derivedKlines.size() >= 800) {
						derivedKlines.remove(0);
					}
					derivedKlines.add(newKline);
					klineAddedCount++;
				}
			}
		}
	}

	/**
	 * Rebuilds klineMinutes by merging consecutive klineDays bars, up to nMinuteRange per bar and
	 * not across a trading section: period 10 merges 4, 8 and 6 merge 3, 11 merges 2, others 6.
	 * Example with 3: bars a, b, c, d in one section give [a+b+c, d]. derivedKlines is then
	 * appended unless the last merged bar already reaches today's first trend record; when merged
	 * bars exist but the trend is empty, nothing is appended.
	 */
	private void buildMinuteKLines(int count) {
		int logicCount = klineDays.size();
		PbKLineRecord klineTail = null;
		PbTrendRecord trend = null;

		this.klineMinutes.clear();

		if (logicCount > 0) {
			int nMinuteRange = 6;
			if (count == 10) {

				nMinuteRange = 4;
			} else if (count == 8 || count == 6) {

				nMinuteRange = 3;
			} else if (count == 11) {

				nMinuteRange = 2;
			}
			// A copy of the first source bar is the running accumulator, and its volume and amount
			// are zeroed before the loop adds bar 0 back in.
			klineTail = new PbKLineRecord();
			klineTail.Copy(klineDays.get(0));
			klineTail.volume = 0;
			klineTail.amount = 0;
			klineTail.volSell = 0;
			int nCount = 0;
			boolean isSameBar = false;
			for (int i = 0; i < logicCount; i++) {
				isSameBar = TradingTimeUtil.isSameTradingSection(klineTail, klineDays.get(i), stockRecord);
				// Each source bar extends the running bar: date, time and close are replaced, high
				// and low widen, and volume, sell volume and amount add up; the open stays from
				// the group's first bar.
				if (isSameBar && nCount < nMinuteRange) {
					nCount++;
					klineTail.date = klineDays.get(i).date;
					klineTail.time = klineDays.get(i).time;
					klineTail.close = klineDays.get(i).close;
					klineTail.high = Math.max(klineTail.high,
							klineDays.get(i).high);
					klineTail.low = Math.min(klineTail.low, klineDays.get(i).low);
					klineTail.volume += klineDays.get(i).volume;
					klineTail.volSell += klineDays.get(i).volSell;
					klineTail.amount += klineDays.get(i).amount;
					klineTail.raiseNum = klineDays.get(i).raiseNum;
					klineTail.fallNum = klineDays.get(i).fallNum;
				} else {
					// A bar closes when the next source bar is in another section or the group is
					// full; the new one starts as a copy of that source bar with nCount 1.
					klineMinutes.add(klineTail);
					klineTail = new PbKLineRecord();
					klineTail.Copy(klineDays.get(i));
					nCount = 1;
				}
				// The bar still open after the last source bar is added as well.
				if (i >= logicCount - 1) {
					klineMinutes.add(klineTail);
				}
			}
		}

		int minuteCount = klineMinutes.size();
		if (minuteCount > 0) {
			if (trendRecords == null || trendRecords.size() <= 0) {
				return;
			}
			trend = trendRecords.get(0);
			klineTail = klineMinutes.get(minuteCount - 1);
			if (klineTail.date > trend.date
					|| (klineTail.date == trend.date && klineTail.time >= trend.time * 100)) {
				// 已经是全集或者最后一根K线就是这个分钟的范围
				return;
			}

		}
		for (int i = 0; i < derivedKlines.size(); i++)// 分钟不够，补日线数据
		{
			if (klineMinutes.size() >= 800) {
				klineMinutes.remove(0);
			}
			klineMinutes.add(derivedKlines.get(i));
		}

	}

	/**
	 * 更新日K线
	 */
	public void updateDayKLine(PbStockRecord stockRecord, boolean isKlineTime,
							   ArrayList<PbKLineRecord> klineDataArray) {
		// A push updates the day bars: a later trade date (or an empty list) appends a new bar
		// from the push's day totals, and the same date overwrites the last bar's volume, amount,
		// open interest and close, plus any non-zero high or low. Pushes with last and open price
		// both 0 are ignored, as is a date earlier than the last bar.
		int nKLineNum = 0;
		PbKLineRecord klineData = null;
		PbKLineRecord stockHqData = null;

		if (isKlineTime && stockRecord != null) {
			if (stockRecord.HQRecord.nLastPrice != 0
					|| stockRecord.HQRecord.nOpenPrice != 0) {
				nKLineNum = klineDataArray.size();
				if (nKLineNum == 0
						|| stockRecord.HQRecord.nTradeDate > klineDataArray
						.get(nKLineNum - 1).date) {
					if (nKLineNum >= 800) {
						// 大于最大历史存储上限，移除最早K线
						PbLog.e("nKLineNum > MAX_KLINE_NUM");
						klineDataArray.remove(0);
					}
					klineData = new PbKLineRecord();
					klineData.date = stockRecord.HQRecord.nTradeDate;
					klineData.volume = (long) stockRecord.HQRecord.volume;
					klineData.amount = (long) stockRecord.HQRecord.amount;
					klineData.high = stockRecord.HQRecord.nHighPrice;
					klineData.low = stockRecord.HQRecord.nLowPrice;
					klineData.open = stockRecord.HQRecord.nOpenPrice;
					klineData.close = stockRecord.HQRecord.nLastPrice;
					klineData.ccl = stockRecord.HQRecord.dOpenInterest;
					klineDataArray.add(klineData);
				} else if (stockRecord.HQRecord.nTradeDate == klineDataArray
						.get(nKLineNum - 1).date) {
					stockHqData = klineDataArray.get(nKLineNum - 1);
					stockHqData.volume = (long) stockRecord.HQRecord.volume;
					stockHqData.amount = (long) stockRecord.HQRecord.amount;
					stockHqData.ccl = stockRecord.HQRecord.dOpenInterest;
					if (stockRecord.HQRecord.nHighPrice != 0) {
						stockHqData.high = stockRecord.HQRecord.nHighPrice;
					}
					if (stockRecord.HQRecord.nLowPrice != 0) {
						stockHqData.low = stockRecord.HQRecord.nLowPrice;
					}
					stockHqData.close = stockRecord.HQRecord.nLastPrice;
				}

			}
		}
	}

	/**
	 * A push opens a new week bar when its date is later and in another week; in the same week it
	 * adds the push's current volume and its average price times that volume, widens high and low
	 * (ignoring a zero low), and moves close and date forward. Example: volume 1000 with a push of
	 * 5 at average 3500 becomes 1005, and amount grows by 17500. Because && binds tighter than ||,
	 * an empty list always takes the first branch.
	 */
	public void updateWeekKLine(PbStockRecord stockRecord, boolean isKlineTime,
								ArrayList<PbKLineRecord> klineDataArray) {
		int nKLineNum = 0;
		PbKLineRecord klineData = null;
		if (isKlineTime && stockRecord != null) {
			if (stockRecord.HQRecord.nLastPrice != 0
					|| stockRecord.HQRecord.nOpenPrice != 0) {
				nKLineNum = klineDataArray.size();
				if (nKLineNum == 0
						|| stockRecord.HQRecord.nTradeDate > klineDataArray
						.get(nKLineNum - 1).date
						&& !TradingTimeUtil
						.isSameWeek(stockRecord.HQRecord.nTradeDate,
								klineDataArray.get(nKLineNum - 1).date)) {
					if (nKLineNum >= 800) {
						PbLog.e("nKLineNum > MAX_KLINE_NUM");
						klineDataArray.remove(0);
					}
					klineData = new PbKLineRecord();
					klineData.date = stockRecord.HQRecord.nTradeDate;
					klineData.volume = (long) stockRecord.HQRecord.volume;
					klineData.amount = (long) stockRecord.HQRecord.amount;
					klineData.high = stockRecord.HQRecord.nHighPrice;
					klineData.low = stockRecord.HQRecord.nLowPrice;
					klineData.open = stockRecord.HQRecord.nOpenPrice;
					klineData.close = stockRecord.HQRecord.nLastPrice;
					klineData.ccl = stockRecord.HQRecord.dOpenInterest;
					klineDataArray.add(klineData);
				} else if (stockRecord.HQRecord.nTradeDate >= klineDataArray
						.get(nKLineNum - 1).date
						&& TradingTimeUtil
						.isSameWeek(stockRecord.HQRecord.nTradeDate,
								klineDataArray.get(nKLineNum - 1).date)) {// 同一周
					PbKLineRecord stockHqData = klineDataArray.get(nKLineNum - 1);
					stockHqData.volume += (long) stockRecord.HQRecord.currentCJ;
					stockHqData.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
					stockHqData.ccl = stockRecord.HQRecord.dOpenInterest;
					if (stockHqData.high < stockRecord.HQRecord.nHighPrice) {
						stockHqData.high = stockRecord.HQRecord.nHighPrice;
					}
					if (stockHqData.low > stockRecord.HQRecord.nLowPrice
							&& stockRecord.HQRecord.nLowPrice > 0) {
						stockHqData.low = stockRecord.HQRecord.nLowPrice;
					}
					stockHqData.close = stockRecord.HQRecord.nLastPrice;
					stockHqData.date = stockRecord.HQRecord.nTradeDate;
				}

			}

		}
	}

	/**
	 * The month version of updateWeekKLine, with isSameMonth deciding between a new bar and
	 * folding the push into the last one.
	 */
	public void updateMonthKLine(PbStockRecord stockRecord,
								 boolean isKlineTime, ArrayList<PbKLineRecord> klineDataArray) {
		int nKLineNum = 0;
		PbKLineRecord klineData = null;
		if (isKlineTime && stockRecord != null) {
			if (stockRecord.HQRecord.nLastPrice != 0
					|| stockRecord.HQRecord.nOpenPrice != 0) {
				nKLineNum = klineDataArray.size();
				if (nKLineNum == 0
						|| stockRecord.HQRecord.nTradeDate > klineDataArray
						.get(nKLineNum - 1).date
						&& !TradingTimeUtil
						.isSameMonth(stockRecord.HQRecord.nTradeDate,
								klineDataArray.get(nKLineNum - 1).date)) {
					if (nKLineNum >= 800) {
						PbLog.e("nKLineNum > MAX_KLINE_NUM");
						klineDataArray.remove(0);
					}
					klineData = new PbKLineRecord();
					klineData.date = stockRecord.HQRecord.nTradeDate;
					klineData.volume = (long) stockRecord.HQRecord.volume;
					klineData.amount = (long) stockRecord.HQRecord.amount;
					klineData.high = stockRecord.HQRecord.nHighPrice;
					klineData.low = stockRecord.HQRecord.nLowPrice;
					klineData.open = stockRecord.HQRecord.nOpenPrice;
					klineData.close = stockRecord.HQRecord.nLastPrice;
					klineData.ccl = stockRecord.HQRecord.dOpenInterest;
					klineDataArray.add(klineData);
				} else if (stockRecord.HQRecord.nTradeDate >= klineDataArray
						.get(nKLineNum - 1).date
						&& TradingTimeUtil.isSameMonth(
						stockRecord.HQRecord.nTradeDate,
						klineDataArray.get(nKLineNum - 1).date)) {
					PbKLineRecord stockHqData = klineDataArray.get(nKLineNum - 1);
					stockHqData.volume += (long) stockRecord.HQRecord.currentCJ;
					stockHqData.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
					stockHqData.ccl = stockRecord.HQRecord.dOpenInterest;
					if (stockHqData.high < stockRecord.HQRecord.nHighPrice) {
						stockHqData.high = stockRecord.HQRecord.nHighPrice;
					}
					if (stockHqData.low > stockRecord.HQRecord.nLowPrice
							&& stockRecord.HQRecord.nLowPrice > 0) {
						stockHqData.low = stockRecord.HQRecord.nLowPrice;
					}
					stockHqData.close = stockRecord.HQRecord.nLastPrice;
					stockHqData.date = stockRecord.HQRecord.nTradeDate;
				}
			}

		}
	}

	/**
	 * Places a push in a bar slot for views 7, 9, 10, 12 and 13. The slot is elapsed trading
	 * minutes divided by the span, rounded up, minus 1; spans are 3, 15, 30, 120 and 240 for
	 * periods 8, 6, 9, 11 and 10. Example: span 15 with 31 minutes gives slot 2, and 30 minutes
	 * gives slot 1. The update flag is cleared first, so a later call does not apply the same
	 * record again, and pushes outside trading time are ignored.
	 */
	public void updateCustomMinuteKLine(PbStockRecord stockRecord,
										boolean isKlineTime, ArrayList<PbKLineRecord> klineDataArray) {
		int loc = 0;
		int klineMinuteRange = 0;
		PbKLineRecord newKline = null;
		if (isKlineTime && stockRecord != null) {
			if (stockRecord.HQRecord.nLastPrice != 0
					|| stockRecord.HQRecord.nOpenPrice != 0) {

				if (stockRecord.HQRecord != null
						&& stockRecord.HQRecord.bPriceOrVolumeUpdated) {
					stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
					if (TradingTimeUtil.isInTradingTime(
							stockRecord.HQRecord.nUpdateTime / 100000,
							stockRecord)) {

						/* 判断目前的时间几分钟之内 */
						int nKLine = QuoteFormatter.getElapsedTradingMinutes(
								stockRecord.HQRecord.nUpdateTime / 1000,
								stockRecord);

						int nKLineNum = klineDataArray.size();

						if (this.getKLinePeriod() == 8) {
							klineMinuteRange = 3;
							loc = nKLine / klineMinuteRange;
							loc = ((nKLine % klineMinuteRange == 0) ? (loc) : (loc + 1)) - 1;
						} else if (this.getKLinePeriod() == 6) {
							klineMinuteRange = 15;
							loc = nKLine / klineMinuteRange;
							loc = ((nKLine % klineMinuteRange == 0) ? (loc) : (loc + 1)) - 1;
						} else if (this.getKLinePeriod() == 9) {
							klineMinuteRange = 30;
							loc = nKLine / klineMinuteRange;
							loc = ((nKLine % klineMinuteRange == 0) ? (loc) : (loc + 1)) - 1;

						} else if (this.getKLinePeriod() == 11) {
							klineMinuteRange = 120;
							loc = nKLine / klineMinuteRange;
							loc = ((nKLine % klineMinuteRange == 0) ? (loc) : (loc + 1)) - 1;

						} else if (this.getKLinePeriod() == 10) {
							klineMinuteRange = 240;
							loc = nKLine / klineMinuteRange;
							loc = ((nKLine % klineMinuteRange == 0) ? (loc) : (loc + 1)) - 1;

						} else {
							loc = 0;
							klineMinuteRange = 3;
						}

						/* 判断是否已经有KLINE更新?? */

						if (loc <= klineAddedCount - 1 && nKLineNum > 0) {
							// A slot equal to klineAddedCount - 1 is folded into the last bar and
							// an earlier slot is ignored. A later slot goes to the loop below,
							// which adds bars for skipped slots and then the push's bar. Example:
							// klineAddedCount 2 and slot 4 add bars for slots 2 and 3 and a new
							// bar for slot 4, leaving the count at 5.
							if (loc == klineAddedCount - 1 && nKLineNum > 0) {
								newKline = klineDataArray.get(nKLineNum - 1);
								newKline.volume += (long) stockRecord.HQRecord.currentCJ;
								newKline.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
								if (newKline.high < stockRecord.HQRecord.nLastPrice) {
									newKline.high = stockRecord.HQRecord.nLastPrice;
								}
								if (newKline.low > stockRecord.HQRecord.nLastPrice) {
									newKline.low = stockRecord.HQRecord.nLastPrice;
								}
								newKline.close = stockRecord.HQRecord.nLastPrice;
								newKline.ccl = stockRecord.HQRecord.dOpenInterest;
							}
						} else {
							// Skipped slots get flat, zero-volume bars at the last bar's open, so
							// bar positions keep matching slot numbers.
							for (int i = klineAddedCount; i <= loc; i++) {
								if (i == loc) {
									newKline = new PbKLineRecord();
									newKline.date = stockRecord.HQRecord.nUpdateDate;
									newKline.volume = (long) stockRecord.HQRecord.currentCJ;
									newKline.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
									newKline.high = stockRecord.HQRecord.nLastPrice;
									newKline.low = stockRecord.HQRecord.nLastPrice;
									newKline.open = stockRecord.HQRecord.nLastPrice;
									newKline.close = stockRecord.HQRecord.nLastPrice;
									newKline.time = TradingTimeUtil
											.getTimeByMinuteIndex(
													(loc + 1) * klineMinuteRange,
													stockRecord) * 100;
									newKline.ccl = stockRecord.HQRecord.dOpenInterest;
									if (klineDataArray.size() >= 800) {
										klineDataArray.remove(0);
									}
									klineDataArray.add(newKline);
									klineAddedCount++;
								} else
								{
									if (klineDataArray.size() > 0) {
										newKline = new PbKLineRecord();
										newKline.date = klineDataArray
												.get(klineDataArray.size() - 1).date;
										newKline.volume = 0;
										newKline.amount = 0;
										newKline.high = klineDataArray.get(klineDataArray.size() - 1).open;
										newKline.low = klineDataArray.get(klineDataArray.size() - 1).open;
										newKline.open = klineDataArray.get(klineDataArray.size() - 1).open;
										newKline.close = klineDataArray.get(klineDataArray.size() - 1).open;
										newKline.time = TradingTimeUtil
												.getTimeByMinuteIndex(
														(i + 1)
																* klineMinuteRange,
														stockRecord) * 100;
										newKline.ccl = klineDataArray
												.get(klineDataArray.size() - 1).ccl;
										if (klineDataArray.size() >= 800) {
											klineDataArray.remove(0);
										}
										klineDataArray.add(newKline);
										klineAddedCount++;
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
	 * 分钟K线更新
	 */
	public void updateMinuteKLine(PbStockRecord stockRecord,
								  boolean isKlineTime, ArrayList<PbKLineRecord> klineDataArray) {
		// The same slot logic for views 6, 8 and 11, on klineDays, with spans 1, 5 and 60 for
		// periods 7, 4 and 5; with span 1 the slot is elapsed minutes minus 1, e.g. 45 minutes
		// give slot 44.
		int loc = 0;
		int klineMinuteRange = 0;
		PbKLineRecord newKline = null;
		if (isKlineTime && stockRecord != null) {
			if (stockRecord.HQRecord.nLastPrice != 0
					|| stockRecord.HQRecord.nOpenPrice != 0) {
				if (stockRecord.HQRecord != null
						&& stockRecord.HQRecord.bPriceOrVolumeUpdated) {
					stockRecord.HQRecord.bPriceOrVolumeUpdated = false;
					if (TradingTimeUtil.isInTradingTime(
							stockRecord.HQRecord.nUpdateTime / 100000,
							stockRecord)) {
						/* 判断目前的时间几分钟之内 */
						int nKLine = QuoteFormatter.getElapsedTradingMinutes(
								stockRecord.HQRecord.nUpdateTime / 1000,
								stockRecord);
						int nKLineNum = klineDataArray.size();
						if (this.getKLinePeriod() == 7) {
							klineMinuteRange = 1;
							loc = nKLine / klineMinuteRange;
							loc -= 1;
						} else if (this.getKLinePeriod() == 4) {
							klineMinuteRange = 5;
							loc = nKLine / klineMinuteRange;
							loc = ((nKLine % klineMinuteRange == 0) ? (loc) : (loc + 1)) - 1;
						} else if (this.getKLinePeriod() == 5) {
							klineMinuteRange = 60;
							loc = nKLine / klineMinuteRange;
							loc = ((nKLine % klineMinuteRange == 0) ? (loc) : (loc + 1)) - 1;
						} else {
							loc = 0;
							klineMinuteRange = 1;
						}
						/* 判断是否已经有KLINE更新?? */
						if (loc <= klineAddedCount - 1 && nKLineNum > 0) {
							if (loc == klineAddedCount - 1 && nKLineNum > 0) {
								newKline = klineDataArray.get(nKLineNum - 1);
								newKline.volume += (long) stockRecord.HQRecord.currentCJ;
								newKline.amount += (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
								if (newKline.high < stockRecord.HQRecord.nLastPrice) {
									newKline.high = stockRecord.HQRecord.nLastPrice;
								}
								if (newKline.low > stockRecord.HQRecord.nLastPrice) {
									newKline.low = stockRecord.HQRecord.nLastPrice;
								}
								newKline.close = stockRecord.HQRecord.nLastPrice;
								newKline.ccl = stockRecord.HQRecord.dOpenInterest;
							}
						} else {
							for (int i = klineAddedCount; i <= loc; i++) {
								if (i == loc) {
									newKline = new PbKLineRecord();
									newKline.date = stockRecord.HQRecord.nUpdateDate;
									newKline.volume = (long) stockRecord.HQRecord.currentCJ;
									newKline.amount = (long) (stockRecord.HQRecord.currentCJAveragePrice * stockRecord.HQRecord.currentCJ);
									newKline.high = stockRecord.HQRecord.nLastPrice;
									newKline.low = stockRecord.HQRecord.nLastPrice;
									newKline.open = stockRecord.HQRecord.nLastPrice;
									newKline.close = stockRecord.HQRecord.nLastPrice;
									newKline.time = TradingTimeUtil
											.getTimeByMinuteIndex(
													(loc + 1) * klineMinuteRange,
													stockRecord) * 100;
									newKline.ccl = stockRecord.HQRecord.dOpenInterest;
									if (klineDataArray.size() >= 800) {
										klineDataArray.remove(0);
									}
									klineDataArray.add(newKline);
									klineAddedCount++;
								} else if (klineDataArray.size() > 0) {
									newKline = new PbKLineRecord();
									newKline.date = klineDataArray
											.get(klineDataArray.size() - 1).date;
									newKline.volume = 0;
									newKline.amount = 0;
									newKline.high = klineDataArray.get(
											klineDataArray.size() - 1).open;
									newKline.low = klineDataArray.get(
											klineDataArray.size() - 1).open;
									newKline.open = klineDataArray.get(
											klineDataArray.size() - 1).open;
									newKline.close = klineDataArray.get(
											klineDataArray.size() - 1).open;
									newKline.time = TradingTimeUtil
											.getTimeByMinuteIndex(
													(i + 1) * klineMinuteRange,
													stockRecord) * 100;
									newKline.ccl = klineDataArray.get(
											klineDataArray.size() - 1).ccl;
									if (klineDataArray.size() >= 800) {
										klineDataArray.remove(0);
									}
									klineDataArray.add(newKline);
									klineAddedCount++;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Falls back to 1 while no K-line chart exists.
	 */
	public int getKLinePeriod() {
		return klineChart != null ? klineChart.getPeriod() : 1;
	}

	/**
	 * Empties the shared day, minute, month and week arrays through PbGlobalData and redraws an
	 * existing chart; derivedKlines and klineAddedCount are left to the builders.
	 */
	public void resetKLines(boolean isKline) {
		globalData.resetKLineDataArray();
		globalData.resetKLineMinArray();
		globalData.resetKLineMonthArray();
		globalData.resetKLineWeekArray();
		setKLineFlag(isKline);

		if (klineChart != null)
			klineChart.refresh();

	}

	public void setKLineFlag(boolean isKline) {
		if (klineChart != null) {
			klineChart.setKLineFlag(isKline);
		}
	}

	/**
	 * Clears the deals and re-requests ticks, reloads news when the news view exists, and reloads
	 * the F10 page when the WebView exists.
	 */
	public void resetData() {

		if (dealRecords != null) {
			dealRecords.clear();
		}
		if (dealList != null) {
			dealList.clear();
		}
		requestTick();
		filteredNews.clear();
		if (newsList != null) {
			newsList.setNews(filteredNews);
			loadNews();
			filterNews(0);
		}

		if (f10WebView != null) {
			if (stockRecord.ContractID.length() >= 4) {
				f10WebView.loadUrl(baseUrl + stockRecord.MarketCode + "/" + stockRecord.ContractID.substring(0, 4) + ".html");
			} else {
				f10WebView.loadUrl(baseUrl + stockRecord.MarketCode + "/" + stockRecord.ContractID + ".html");
			}

		}
	}

	/**
	 * Turns a push into a trend point. A point with the same time as the last one is merged into
	 * it, a later one is appended, and an earlier one is dropped. The stored amount is average
	 * price times current volume times Multiplier.
	 */
	public void updateTrendData(PbStockRecord stockRecord,
								boolean isKlineTime) {
		if (isKlineTime) {
			PbTrendRecord trendRecord = new PbTrendRecord();
			trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000 + 1;
			// The last two digits count as minutes: a value ending in 60 moves to the next whole
			// hundred, e.g. 1060 becomes 1100.
			if (trendRecord.time % 100 == 60) {
				trendRecord.time = (trendRecord.time / 100 + 1) * 100;
			}
			trendRecord.volume = stockRecord.HQRecord.currentCJ;
			trendRecord.amount = stockRecord.HQRecord.amount;
			trendRecord.now = stockRecord.HQRecord.nLastPrice;
			trendRecord.date = stockRecord.HQRecord.nTradeDate;
			trendRecord.amount = stockRecord.HQRecord.currentCJAveragePrice
					* stockRecord.HQRecord.currentCJ * stockRecord.Multiplier;
			trendRecord.ccl = stockRecord.HQRecord.dOpenInterest;
			trendRecord.average = stockRecord.HQRecord.nAveragePrice;
			int beginSize = trendDataList.size();
			if (beginSize == 0
					|| trendRecord.time >= trendDataList
					.get(trendDataList.size() - 1).time) {
				if (beginSize != 0
						&& trendRecord.time <= trendDataList
						.get(trendDataList.size() - 1).time) {
					PbTrendRecord trendPre = trendDataList
							.get(trendDataList.size() - 1);
					trendPre.volume += trendRecord.volume;
					trendPre.amount += trendRecord.amount;
					trendPre.time = trendRecord.time;
					trendPre.now = trendRecord.now;
					trendPre.ccl = trendRecord.ccl;
				} else {
					// The size is checked before adding, so the list can reach 1501 points.
					if (beginSize <= 1500) {
						trendDataList.add(trendRecord);
					}
				}

			}
		}
	}

	/**
	 * The two fields are restored first so that registerTop and regHandler use this page's id and
	 * messageHandler.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		uiId = 801306;
		handler = messageHandler;

		// After a quick-trade dialog closes, this page is registered again as the top UI so that
		// replies reach messageHandler once more.
		PbUIManager.getInstance().registerTop(uiId);
		PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiId);
		if (uiListener != null) {
			uiListener.regHandler(handler);
		}

	}

	/**
	 * Builds a deal from a push. The first deal is kept only when total volume is non-zero. Later
	 * deals need a time not earlier than the last deal and either a higher total volume or, for
	 * category-9 markets or any market outside category 8, a different price. The deal's volume is
	 * the rise in total volume, e.g. 5000 to 5012 gives 12.
	 */
	public void updateDealData(PbStockRecord stockRecord, boolean isKlineTime) {
		if (isKlineTime && stockRecord != null) {
			PbDealRecord dealRecord = new PbDealRecord();
			dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
			dealRecord.now = stockRecord.HQRecord.nLastPrice;
			dealRecord.totalVolume = stockRecord.HQRecord.volume;
			dealRecord.ccl = stockRecord.HQRecord.dOpenInterest;
			dealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;
			if (dealRecords.size() == 0) {
				// With no earlier deal, the push's current volume serves as this deal's volume.
				if (stockRecord.HQRecord.volume != 0) {
					dealRecord.volume = stockRecord.HQRecord.currentCJ;
					dealRecords.add(dealRecord);
				}
			} else if (dealRecord.time >= dealRecords
					.get(dealRecords.size() - 1).time) {
				// 成交量变了或者价格不一样
				if ((dealRecord.totalVolume > dealRecords
						.get(dealRecords.size() - 1).totalVolume)
						|| (MarketTypeUtil.isMarketCategory9(
						stockRecord.MarketID, stockRecord.GroupFlag) && (dealRecord.now != dealRecords
						.get(dealRecords.size() - 1).now))
						|| (!MarketTypeUtil.isMarketCategory8(
						stockRecord.MarketID, stockRecord.GroupFlag) && (dealRecord.now != dealRecords
						.get(dealRecords.size() - 1).now))) {

					dealRecord.volume = dealRecord.totalVolume
							- dealRecords.get(dealRecords.size() - 1).totalVolume;
					dealRecords.add(dealRecord);
				}
			}
		}
	}

	/**
	 * Links are loaded in the same WebView.
	 */
	private class WebPageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}
	}

	/**
	 * 获取新闻列表
	 */
	private void loadNews() {

		// Requests the news list keyed by the first four characters of the contract ID (the whole
		// ID when shorter) and fills filteredNews from the "Indexes" array with Pubtime, Title and
		// ID. Empty content, a parse error and a failed request each end with the -1 message, so
		// the list view is refreshed in every outcome.
		filteredNews.clear();
		String baseurl = String.format(
				PbInfoConstant.NEWS_ROOT_URL + "/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json",
				stockRecord.HQRecord.ContractID);
		String url = "";
		if (stockRecord.HQRecord.ContractID.length() >= 4) {
			url = String
					.format(PbInfoConstant.NEWS_ROOT_URL + "/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json",
							stockRecord.HQRecord.ContractID.substring(0, 4));
		} else {
			url = baseurl;
		}

		PbAsyncHttpClient client = new PbAsyncHttpClient();

		client.get(url, new PbAsyncHttpResponseHandler() {// 得到新闻内容
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (content == null || content.isEmpty()) {
							messageHandler.sendEmptyMessage(-1);
							return;
						}
						try {
							JSONObject json = (JSONObject) JSONValue.parse(content);

							JSONArray cfgList = (JSONArray) json.get("Indexes");
							for (Object cfg : cfgList) {
								NewsItem item = new NewsItem();

								JSONObject obj = (JSONObject) cfg;
								item.setPubTime(String.valueOf(obj.get("Pubtime")));
								item.setTitle(String.valueOf(obj.get("Title")));
								item.setNewsId(String.valueOf(obj.get("ID")));

								filteredNews.add(item);

							}
							messageHandler.sendEmptyMessage(-1);
						} catch (Exception e) {
							messageHandler.sendEmptyMessage(-1);
						}

					}

					// 请求失败
					@Override
					public void onFailure(Throwable error) {
						messageHandler.sendEmptyMessage(-1);
					}
				});
	}

	/**
	 * Source for filterNews: filter 0 keeps items of type 1 and filter 1 keeps type 2.
	 */
	public List<NewsItem> newsItems;

	/**
	 * Runs only when the filter type changes, rebuilding filteredNews from newsItems and posting
	 * -1 to refresh the list.
	 */
	private void filterNews(int type) {
		if (newsType != type) {

			newsType = type;
			filteredNews.clear();
			for (int i = 0; i < newsItems.size(); i++) {
				switch (newsType) {
					case 0:
						if (newsItems.get(i).type == 1) {
							filteredNews.add(newsItems.get(i));
						}

						break;
					case 1:
						if (newsItems.get(i).type == 2) {
							filteredNews.add(newsItems.get(i));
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
	 * The host activity must implement StockDataListener, which receives each pushed record; any
	 * other host makes attachment fail with a ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (StockDataListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Showing the page again re-enables the K-line flag and reloads through onPageReady.
	 */
	@Override
	public void onVisibilityChanged(boolean hidden) {
		super.onVisibilityChanged(hidden);
		if (!hidden) {
			setKLineFlag(true);
			onPageReady();

		}
	}

	private float startSpan;
	private PointF touchPoint1;
	private PointF touchPoint2;
	private float currentSpan;

	/**
	 * Tracks the static touchMode (shared by every instance) for the chart frame, then passes each
	 * event to the GestureDetector and returns its result. ACTION_UP and the end of a pinch set it
	 * back to -1. A second finger starts a pinch only in K-line views and not during a long press,
	 * with the finger distance as its starting span.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {// 主点按下
				// Outside the trend view a touch starts as a pan (3); in the trend view touchMode
				// is left as it was.
				if (viewType != 2) {
					touchMode = 3;
				}
				if (touchPoint1 == null) {
					touchPoint1 = new PointF();

				}
				touchPoint1.set(event.getX(0), event.getY(0));
				break;
			}
			case MotionEvent.ACTION_UP: {// 主点抬起
				if (touchMode == 2) {
					onKLineTouch(event, false);
				}
				touchMode = -1;
				break;
			}
			case MotionEvent.ACTION_MOVE: {// 多点触摸.移动
				if (touchMode == 1) {
					onZoomMove(event);
					break;
				}
				if (touchMode == 2) {
					onKLineMove(event);
				}
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {// 副点按下
				if (viewType != 2 && viewType != 20 && touchMode != 2) {
					touchMode = 1;
					touchPoint1.set(event.getX(0), event.getY(0));
					if (touchPoint2 == null) {
						touchPoint2 = new PointF();
					}
					touchPoint2.set(event.getX(1), event.getY(1));
					startSpan = spanOf(touchPoint1, touchPoint2);
				}

				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {// 副点抬起
				if (touchMode == 1) {
					klineChart.onScaleEnd();
					touchMode = -1;
				}
				break;
			}
			default:
				break;
		}

		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * The chart gets the change in span since the pinch began, not since the last move: a start of
	 * 200 and a current 260 pass 60.
	 */
	private void onZoomMove(MotionEvent event) {
		if (klineChart != null) {
			klineChart.requestDisallowInterceptTouchEvent(true);

			touchPoint1.set(event.getX(0), event.getY(0));
			touchPoint2.set(event.getX(1), event.getY(1));
			currentSpan = spanOf(touchPoint1, touchPoint2);
			klineChart.onScale(currentSpan - startSpan);

		}
	}

	/**
	 * Straight-line distance between the points, e.g. (0, 0) and (3, 4) give 5.
	 */
	private float spanOf(PointF p1, PointF p2) {
		return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2)
				+ Math.pow(p1.y - p2.y, 2));
	}

	/**
	 * Used by the detector built in initData. A long press sets touchMode 2 so later moves drag
	 * the cross line; a scroll in touchMode 3 that is more horizontal than vertical pans the
	 * K-line chart and, at the first bar, asks for one earlier history page.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {

			touchMode = 2;


			onKLineTouch(e, true);

			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1,
								MotionEvent e2, float distanceX, float distanceY) {
			if (touchMode == 3 && viewType != 2 && viewType != 20
					&& Math.abs(distanceX) > Math.abs(distanceY)) {
				klineChart.requestDisallowInterceptTouchEvent(true);
				// needHistory is cleared before sending, so further scrolls at the start do not
				// repeat the request while a page is loading.
				if (klineChart.atStart && needHistory) {
					needHistory = false;
					loadHistoryKLine();
				}
				klineChart.onScroll(e2.getY(), distanceX, distanceY);
			}
			return super.onScroll(e1, e2,
					distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1,
							   MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}

	/**
	 * Requests the page before the chart's first bar. Regrouped views anchor on klineDays' first
	 * bar, since that list is their source. Periods 1, 2 and 3 send only the date; others send
	 * date and time. Views map to history periods as in switchViewType, with view 3 taking the
	 * default 0. The number goes in requestIds[4], and a NullPointerException while sending
	 * re-arms needHistory.
	 */
	private void loadHistoryKLine() {
		int requestType = 0;
		int kLineType = 0;

		// The derived minute periods page back from the first bar they are regrouped from.
		PbKLineRecord firstKLine = klineChart.getKLineData() == klineMinutes && klineDays.size() > 0 ? klineDays.get(0) : klineChart.getFirstKLine();
		if (firstKLine == null)
			return;

		PbJSONObject jsonObject = new PbJSONObject();
		kLineType = klineChart.getPeriod();
		jsonObject.put("5", "0", false);
		jsonObject.put("6", "0", false);
		if (kLineType == 1
				|| kLineType == 2
				|| kLineType == 3) {
			jsonObject.put("7", PbSTD.IntToString(firstKLine.date), false);
		} else {
			jsonObject.put("7", PbSTD.IntToString(firstKLine.date), false);
			jsonObject.put("8", PbSTD.IntToString(firstKLine.time), false);
		}

		jsonObject.put("9", PbSTD.IntToString(200), false);
		jsonObject.put("10", "0", false);

		String jData = jsonObject.toJSONString();
		switch (viewType) {
			case 4:
				requestType = 5;
				break;
			case 5:
				requestType = 6;
				break;
			case 6:
			case 7:
				requestType = 1;
				break;
			case 8:
			case 9:
			case 10:
				requestType = 2;
				break;
			case 11:
			case 12:
			case 13:
				requestType = 3;
				break;
			default:
				break;
		}
		try {
			if (hqModule.mModuleObj != null) {
				requestIds[4] = ((PbHQService) hqModule.mModuleObj)
						.HQQueryHistory(moduleId, pageId, stockRecord.MarketID,
								stockRecord.ContractID, requestType, jData);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			needHistory = true;
		}

	}

	/**
	 * In K-line views a long press hands the event to onLongPressLine, and other calls switch the
	 * cross line on; trend views ignore this.
	 */
	private void onKLineTouch(MotionEvent event, boolean lonePress) {
		if (viewType != 2 && viewType != 20) {
			if (lonePress) {
				klineChart.onLongPressLine(event);
			} else {
				klineChart.setCrossLineShown(true);
			}
		}

	}

	/**
	 * During a long press outside the trend view, moves go to the chart's cross line and the
	 * parent is asked not to intercept them.
	 */
	public void onKLineMove(MotionEvent event) {

		if ((viewType != 2 || trendChart == null) && viewType != 2 && klineChart != null) {
			klineChart.requestDisallowInterceptTouchEvent(true);
			klineChart.onMoveLine(event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			int type = data.getIntExtra("viewtype", 0);
			// Returning to the same view needs no work. Otherwise the matching radio button is
			// checked, which triggers the switch through onCheckedChanged; minute views are
			// switched directly.
			if (type == viewType) {
				return;
			}
			// Only the landscape page's request code 1 with result 1 is applied.
			if (requestCode == 1 && resultCode == 1) {
				selectViewType(type);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 横屏返回后按视图类型选中对应的按钮
	 */
	private void selectViewType(int type) {
		// Types 2 to 5 are applied by checking their radio, which runs onCheckedChanged. The
		// minute radio has no branch there, so types 6 to 13 also set the label at index type - 6
		// and switch directly, swapping the panel in only when coming from a trend view. Any other
		// type checks the trend radio.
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
				minuteKlineRadio.setText(minuteLabels[0]);
				break;
			case 7:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteKlineRadio.setText(minuteLabels[1]);
				break;
			case 8:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteKlineRadio.setText(minuteLabels[2]);
				break;
			case 9:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteKlineRadio.setText(minuteLabels[3]);
				break;
			case 10:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteKlineRadio.setText(minuteLabels[4]);
				break;
			case 11:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteKlineRadio.setText(minuteLabels[5]);
				break;
			case 12:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteKlineRadio.setText(minuteLabels[6]);
				break;
			case 13:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteKlineRadio.setText(minuteLabels[7]);
				break;
			default:
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
				break;
		}
		if (type >= 6 && type <= 13) {
			switchViewType(type, viewType == 2 || viewType == 20);
		}
	}

}
