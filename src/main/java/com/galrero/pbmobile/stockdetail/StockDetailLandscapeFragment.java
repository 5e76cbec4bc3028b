/*
 * Shows one instrument in landscape as an intraday line, a five-day line, or K-line bars for day,
 * week, month and eight minute periods, and swaps charts through a radio group and a ViewFlipper.
 * createView binds the shared PbGlobalData lists, clears them and builds the first chart.
 * onPageReady then sends the queries for the current viewType and subscribes to quote pushes.
 * dataHandler matches each reply to the requestIds slot that sent it, fills the lists and redraws.
 * Minute bars for today are built locally from the intraday series, and dataReadyFlags records
 * when both the history reply and that series have arrived.
 */
package com.galrero.pbmobile.stockdetail;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Intent;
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
import com.galrero.pbmobile.PbBaseActivity;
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
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.data.format.TradingTimeUtil;

import java.util.ArrayList;

public class StockDetailLandscapeFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Radio group whose checked button drives onCheckedChanged and so setViewType. Its listener is
     * attached in initChartView before any button is checked there.
     */
    public RadioGroup trendKlineGroup;
    /**
     * Opens the minute-period popup when clicked. Its text shows the chosen entry of periodNames
     * and goes back to "分钟" whenever another radio button is chosen.
     */
    private RadioButton minuteRadioButton;
    private TextView nameView;
    private TextView priceView;
    private TextView changeView;
    private TextView changePercentView;
    private TextView updateTimeView;
    private ImageView closeButton;// 关闭按钮
    private TextView addDeleteButton;// 添加自选按钮

    /**
     * Receives every touch for both charts. Its top offset is handed to the active chart before
     * each gesture step so that touch coordinates line up with the drawing.
     */
    private FrameLayout touchFrame;
    private TextView klineDateView;
    private TextView klineCloseView;
    private TextView klineChangeView;
    private TextView klineChangePctView;
    private TextView klineOpenView;
    private TextView klineHighView;
    private TextView klineVolumeView;
    private TextView klineLowView;
    private TextView klineOpenInterestView;
    private TextView klineSettleView;
    private TextView trendDateView;
    private TextView trendPriceView;
    private TextView trendChangeView;
    private TextView trendVolumeView;
    private TextView trendAverageView;

    private View klinePopLayout; // 选中K线时头部视图
    private View trendPopLayout; // 选中分时时头部视图
    private View bigTitleLayout; // 未选中时头部视图

    /**
     * Kept in step with the add/delete button text by initSelfStockButton and by the toggle in
     * onClick, which only flips it when the manager call succeeds.
     */
    private boolean selfStockAdded;//是否在自选中
    //分时图
    private TrendView trendView;
    //K线图
    private KLineView klineView;
    /**
     * Singleton that owns the data lists bound in initData. resetKlineData also goes through it to
     * reset the K-line lists.
     */
    private PbGlobalData globalData;
    //数据
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendData;
    /**
     * Runs parallel to fiveDayTrendData, one date per entry. Each date is read from the "20" field
     * of the last group in the reply's Data array, or is 0 when that array is missing.
     */
    private ArrayList<Integer> fiveDayDates;
    /**
     * Intraday records for the current day. Each trend reply replaces the contents, and
     * updateTrendData extends or merges them on each quote push.
     */
    private ArrayList<PbTrendRecord> trendData;
    /**
     * Holds day bars for viewType 3, and also the raw history bars for every minute view. For
     * views 6, 8 and 11 the bars built from today's intraday data are appended here. For the
     * custom periods these bars are the input to buildMergedKLines.
     */
    private ArrayList<PbKLineRecord> dayKLineData;
    /**
     * Replaced in full by each tick reply. A pushed deal that updateDealData appends first drops
     * the oldest entry once the list holds 12 or more.
     */
    private ArrayList<PbDealRecord> dealData;
    private ArrayList<PbKLineRecord> weekKLineData;
    private ArrayList<PbKLineRecord> monthKLineData;
    /**
     * Merged bars shown by the custom-minute views 7, 9, 10, 12 and 13. buildMergedKLines rebuilds
     * it from dayKLineData and customKLineData, and updateCustomMinuteKLine extends it on pushes.
     */
    private ArrayList<PbKLineRecord> minuteKLineData;
    /**
     * Today's bars at a custom period, built by buildKLinesByCount from trendDataCopy.
     * buildMergedKLines appends them after the merged history bars.
     */
    private ArrayList<PbKLineRecord> customKLineData;
    /**
     * Input for every bar builder. It is refilled on each trend reply, and its second record
     * absorbs the first record's prices and volumes.
     */
    private ArrayList<PbTrendRecord> trendDataCopy;

	/**
	 * Holds only the chart currently shown. initChartView adds the first one, and switchView adds
	 * the next one, flips to it and removes the old one at index 0.
	 */
	private ViewFlipper viewFlipper;

    /**
     * The fragment's own copy of the instrument, filled by setStockAndViewType and refreshed from
     * quote pushes. createView and most request methods dereference it without a null check, so
     * setStockAndViewType must run first.
     */
    private PbStockRecord stockRecord;
    // 0 分时, 1 五日分时, 2 K线初始, 3 订阅, 4 K线历史, 5 成交明细
    public int[] requestIds;

    private View rootView;

    /**
     * Built in initData around a GestureListener. onTouch feeds it every event except those during
     * a two-finger pinch.
     */
    private GestureDetector gestureDetector;
    /**
     * Both source ids are set to 801307 in initData, the same value createView gives uiId. Every
     * query, subscribe and watch-list call passes them.
     */
    private int hqSourceId;
    private int hqSourceIdExt;
    /**
     * Filled by queryModule with the "PbModuleHQ" module. When mModuleObj is null, each request
     * method skips sending and leaves its requestIds slot unchanged.
     */
    private PbModuleObject hqModule;

    /**
     * Set from the first element of the K-line initial reply. Only mode 2 makes the update*KLine
     * methods pass pushed prices through MarketTypeUtil.adjustPrice with adjustFactorA and
     * adjustFactorB.
     */
    int adjustMode;
    float adjustFactorA;
    float adjustFactorB;

    /**
     * Current chart kind. 2 is the intraday line (rb_fenshi) and 20 is the five-day line
     * (rb_fiveday). 3, 4 and 5 are the rb_ri_kline, week and month bars. 6 to 13 are the minute
     * periods listed in order in periodNames.
     */
    private int viewType = 2;

    /**
     * Read by createView to pick between the two landscape layouts and passed to every chart
     * constructor. In updateInfoPanel it also chooses the "手" suffix, close versus clearPrice, and
     * turnover versus ccl.
     */
    private boolean stockLayoutFlag = false;

    /**
     * Must be called before createView, because createView and the chart constructors read the
     * flag once.
     */
    public void setStockLayout(boolean stockLayoutFlag) {
        this.stockLayoutFlag = stockLayoutFlag;
    }

    /**
     * Copies the caller's record into a record the fragment owns, creating it on first use, so
     * later pushes change only the fragment's copy. A null itemData keeps whatever record was
     * there before. Must be called before createView.
     */
    public void setStockAndViewType(PbStockRecord itemData, int viewType) {
        if (stockRecord == null) {
            stockRecord = new PbStockRecord();
        }
        if (itemData != null) {
            stockRecord.copyData(itemData);
        }
        this.viewType = viewType;
    }

    /**
     * Sends the first queries for the current viewType. It runs from onResumePage and from
     * onVisibilityChanged when the page becomes visible. The number passed to requestKLineInitial
     * is the history kind: 0, 5 and 6 for the three long periods, and 1, 2 or 3 for the minute
     * groups. Finer views share a kind and are merged later.
     */
    @Override
    public void onPageReady() {
        switch (viewType) {
            case 2: {
                requestTrendData();
                requestTick();
            }
            break;
            case 3: {
                requestKLineInitial(0);
            }
            break;
            case 4: {
                requestKLineInitial(5);
            }
            break;
            case 5: {
                requestKLineInitial(6);
            }
            break;
            // Views 6 and 7 ask for the same history kind. For 7, buildMergedKLines later folds
            // three of these bars into one.
            case 6: //1
            case 7: {//3
                requestKLineInitial(1);
            }
            break;
            // Views 8, 9 and 10 share history kind 2. The 5-minute bars of view 8 are merged three
            // at a time for 15 minutes and six at a time for 30 minutes.
            case 8: //5
            case 9: //15
            case 10: {//30
                requestKLineInitial(2);
            }
            break;
            // Views 11, 12 and 13 share history kind 3. The 60-minute bars are merged two at a
            // time for 120 minutes and four at a time for 240 minutes.
            case 11: //60
            case 12: //120
            case 13: {//240
                requestKLineInitial(3);
            }
            break;
            case 20: {
                requestTrendData();
                requestTick();
            }
            break;
            default:
                break;
        }
        // The header is refreshed and the quote subscription sent after the queries, whatever the
        // view type.
        refreshHeader();
        subscribeStockQuote();
    }

    /**
     * Builds a request whose key "1" holds a one-element array with the instrument's market and
     * contract, and subscribes with it. The returned id is stored in requestIds[3]. Quote updates
     * then reach the 1002 branch of dataHandler, which reads the latest record from the data
     * manager.
     */
    private void subscribeStockQuote() {
        PbJSONArray codeInfoArray = new PbJSONArray();
        PbJSONObject codeInfo = new PbJSONObject();
        // If filling the entry throws NullPointerException, the method returns without
        // subscribing.
        try {
            codeInfo.put("2", PbSTD.IntToString(stockRecord.MarketID), false);
            codeInfo.put("3", stockRecord.ContractID, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        codeInfoArray.add(codeInfo.getString());
        PbJSONObject requestAllData = new PbJSONObject();
        requestAllData.put("1", codeInfoArray.getString(), true);
        String allMarketData = requestAllData.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqSourceId, hqSourceIdExt, 0, allMarketData);
        }
    }


    /**
     * Receives all HQ replies (what 1000) and pushes or popup data (what 1002) once createView
     * sets it as the fragment's handler. Messages that preHandleMessage rejects are dropped before
     * any branch runs.
     */
    TradeLoginHandler dataHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (preHandleMessage(msg) == false) {
                return;
            }

            switch (msg.what) {
                case 1000: {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        break;
                    }

                    int requestNO = bundle.getInt("requestNO");
                    int functionNO = bundle.getInt("functionNO");
                    JSONObject responseObject = (JSONObject) bundle.getSerializable("jData");
                    // Intraday reply (function 11 in slot 0). The same reply serves the intraday
                    // chart, entry 0 of the five-day chart, and today's bars for every minute
                    // view.
                    if (requestIds[0] == requestNO && functionNO == 11) {
                        ArrayList<PbTrendRecord> newTrendData = PbHQDataManager.getInstance().parseHQTrendData(responseObject, stockRecord);
                        if (newTrendData != null) {
                            trendData.clear();
                            trendData.addAll(newTrendData);
                            // trendDataCopy is a separate list holding the same record objects as
                            // trendData, so the merge below works on a copy of the second entry.
                            trendDataCopy.clear();
                            trendDataCopy.addAll(newTrendData);
                            // The bar builders start at index 1, so record 0's open, range, volume
                            // and amount are folded into record 1. For example, first open 100,
                            // high 105, low 98, volume 10 and second high 103, low 99, volume 20
                            // give a merged record with open 100, high 105, low 98 and volume 30.
                            if(trendDataCopy.size() > 1) {
                                PbTrendRecord first = trendDataCopy.get(0);
                                PbTrendRecord second = new PbTrendRecord();
                                second.Copy(trendDataCopy.get(1));
                                trendDataCopy.set(1, second);
                                second.open = first.open;
                                second.high = Math.max(first.high, second.high);
                                second.low = Math.min(first.low, second.low);
                                second.volume = (long) (first.volume + second.volume);
                                second.amount = (long) (first.amount + second.amount);
                            }
                        }
                        // The intraday chart only needs a redraw here. Replies for view types that
                        // no longer match the data fall through to the K-line branch below.
                        if (viewType == 2) {
                            trendView.setStockData(stockRecord, null);
                            trendView.refresh();
                        } else if (viewType == 20) {
                            // The five-day lists are rebuilt from scratch on every intraday reply.
                            // Today always becomes entry 0, and requestFiveDayTrend then asks
                            // for the earlier days, starting with offset 1.
                            fiveDayTrendData.clear();
                            fiveDayDates.clear();
                            // The loop keeps only the date of the last group in Data. It stays 0
                            // when Data is missing or empty.
                            Integer date = 0;
                            JSONArray gsaArray = (JSONArray) responseObject.get("Data");
                            int allCount = gsaArray != null ? gsaArray.size() : 0;
                            for (int groupIndex = 0; groupIndex < allCount; groupIndex++) {
                                JSONObject responeObject = (JSONObject) gsaArray.get(groupIndex);
                                date = PbSTD.StringToInt(responeObject.getAsString("20"));
                            }
                            fiveDayDates.add(date);
                            // Entry 0 gets its own list holding the same records as trendData.
                            // Records appended to trendData by later pushes show up there only
                            // when the 1002 branch rebuilds entry 0.
                            ArrayList<PbTrendRecord> fiveNewTrendData = new ArrayList<PbTrendRecord>(trendData.size());
                            fiveNewTrendData.addAll(trendData);
                            fiveDayTrendData.add(fiveNewTrendData);
                            // The list now holds one entry, so the first earlier-day request asks
                            // for offset 1.
                            requestFiveDayTrend(fiveDayTrendData.size());
                            trendView.setStockData(stockRecord, null);
                            trendView.refresh();
                        } else {
                            if (viewType == 6) {
                                buildMinuteKLines();
                                dataReadyFlags |= 0x10;
                            } else if (viewType == 8) {
                                build5MinKLines();
                                dataReadyFlags |= 0x10;
                            } else if (viewType == 11) {
                                build60MinKLines();
                                dataReadyFlags |= 0x10;
                            } else if (viewType == 7) {
                                buildKLinesByCount(3);
                                buildMergedKLines(8);
                                dataReadyFlags |= 0x10;
                            } else if (viewType == 9) {
                                buildKLinesByCount(15);
                                buildMergedKLines(6);
                                dataReadyFlags |= 0x10;
                            } else if (viewType == 10) {
                                buildKLinesByCount(30);
                                buildMergedKLines(9);
                                dataReadyFlags |= 0x10;
                            } else if (viewType == 12) {
                                buildKLinesByCount(120);
                                buildMergedKLines(11);
                                dataReadyFlags |= 0x10;
                            } else if (viewType == 13) {
                                buildKLinesByCount(240);
                                buildMergedKLines(10);
                                dataReadyFlags |= 0x10;
                            }
                            // Chart parameters are reset before the new data is shown, so the
                            // viewport starts again for the rebuilt list.
                            if (klineView != null) {
                                klineView.resetKLineParam();
                                klineView.setStockRecord(stockRecord);
                                klineView.updateData(false);
                            }
                        }
                    } else if (requestIds[1] == requestNO && functionNO == 11) {
                        if (viewType == 20) {
                            int reqCount = 0;
                            Integer date = 0;
                            JSONArray gsaArray = (JSONArray) responseObject.get("Data");
                            reqCount = gsaArray != null ? gsaArray.size() : 0;
                            for (int groupIndex = 0; groupIndex < reqCount; groupIndex++) {
                                JSONObject responeObject = (JSONObject) gsaArray.get(groupIndex);
                                date = PbSTD.StringToInt(responeObject.getAsString("20"));
                            }
                            fiveDayDates.add(date);
                            ArrayList<PbTrendRecord> newTrendData = PbHQDataManager.getInstance().parseHQTrendData(responseObject, stockRecord);
                            if (newTrendData == null) {
                                newTrendData = new ArrayList<PbTrendRecord>();
                            }
                            fiveDayTrendData.add(newTrendData);
                            if (fiveDayTrendData.size() < 5) {
                                requestFiveDayTrend(fiveDayTrendData.size());
                            }
                            trendView.setStockData(stockRecord, null);
                            trendView.refresh();
                        }
                    } else if (requestIds[2] == requestNO && functionNO == 13) {
                        if (viewType != 2 && viewType != 1 && viewType != 20) {
                            PbLog.e("PbQiHuoDetailLandscapeFragment", "mViewType" + viewType);
                            // The adjustment state is cleared first, so a reply without Data
                            // leaves pushes unadjusted. Only mode 2 reads the two factors from
                            // "1019" and "1020".
                            adjustFactorA = 0;
                            adjustFactorB = 0;
                            adjustMode = 0;
                            int reqCount = 0;
                            JSONArray gsaArray = (JSONArray) responseObject.get("Data");
                            reqCount = gsaArray != null ? gsaArray.size() : 0;
                            if (reqCount > 0) {
                                JSONObject responeObject = (JSONObject) gsaArray.get(0);
                                adjustFactorA = 0;
                                adjustFactorB = 0;
                                adjustMode = PbSTD.StringToInt(responeObject.getAsString("1018"));
                                if (adjustMode == 2) {
                                    adjustFactorA = PbSTD.StringToValue(responeObject.getAsString("1019"));
                                    adjustFactorB = PbSTD.StringToValue(responeObject.getAsString("1020"));
                                }
                            }
                            ArrayList<PbKLineRecord> newKLineData = PbHQDataManager.getInstance().parseHQKLineData(responseObject);
                            // The parsed bars always land in dayKLineData. Week and month views
                            // then copy the same bars into their own lists.
                            if (newKLineData != null) {
                                dayKLineData.clear();
                                dayKLineData.addAll(newKLineData);
                            }
                            dataReadyFlags |= 0x01;
                            // Minute views now ask for the intraday series. Its reply builds
                            // today's bars and redraws, so the redraw below waits until bits 0x01
                            // and 0x10 are both set.
                            if (viewType == 6) {
                                requestTrendData();
                            } else if (viewType == 8) {
                                requestTrendData();
                            } else if (viewType == 11) {
                                requestTrendData();
                            } else if (viewType == 3) {
                                updateDayKLine(stockRecord, true, dayKLineData);
                            } else if (viewType == 4) {
                                if (newKLineData != null) {
                                    weekKLineData.clear();
                                    weekKLineData.addAll(newKLineData);
                                }
                                updateWeekKLine(stockRecord, true, weekKLineData);
                            } else if (viewType == 5) {
                                if (newKLineData != null) {
                                    monthKLineData.clear();
                                    monthKLineData.addAll(newKLineData);
                                }
                                updateMonthKLine(stockRecord, true, monthKLineData);
                            } else if (viewType == 7
                                    || viewType == 9
                                    || viewType == 10
                                    || viewType == 12
                                    || viewType == 13) {
                                requestTrendData();
                            }
                            // Day, week and month views draw straight away. Minute views draw here
                            // only if the intraday bars were already built.
                            if (((dataReadyFlags & 0x11) == 0x11) || viewType == 3 || viewType == 4 || viewType == 5) {
                                if (klineView != null) {
                                    klineView.resetKLineParam();
                                    klineView.setStockRecord(stockRecord);
                                    klineView.updateData(false);
                                }
                            }
                        }
                    } else if (requestIds[4] == requestNO && functionNO == 13) {
                        klineView.crossLineEnabled = false;
                        if (viewType != 2 && viewType != 1 && viewType != 20) {
                            ArrayList<PbKLineRecord> newData = PbHQDataManager.getInstance().parseHQKLineData(responseObject);
                            fillKLineByViewType(newData);
                            if (klineView != null) {
                                klineView.refresh();
                            }
                        }
                    } else if (requestIds[5] == requestNO && functionNO == 12) {
                        ArrayList<PbDealRecord> newDealData = PbHQDataManager.getInstance().parseHQDetailData(responseObject);
                        if (newDealData != null) {
                            dealData.clear();
                            dealData.addAll(newDealData);
                        }
                        if (viewType == 2) {
                            trendView.refresh();
                        }
                    }
                }
                break;
                // Messages with function 56005 carry popup data, which goes to the host activity
                // with reservId as the popup type. Every other 1002 message is treated as a quote
                // update for this instrument.
                case 1002: {
                    Bundle bundleBack = msg.getData();
                    if (bundleBack != null) {
                        int functionNO = bundleBack.getInt("functionNO");
                        int popDataType = bundleBack.getInt("reservId");
                        if (functionNO == 56005) {
                            JSONObject popWindowData = (JSONObject) bundleBack.get("jData");
                            PbBaseActivity baseActivity = (PbBaseActivity) hostActivity;
                            baseActivity.processPopWindow(popWindowData, popDataType);
                        } else {
                            // The latest record is read into a new object and copied into
                            // stockRecord only when getData finds it. Otherwise nothing on screen
                            // changes.
                            PbStockRecord selfRecord = new PbStockRecord();
                            if (PbHQDataManager.getInstance().getHQData_Other().getData(selfRecord, stockRecord.MarketID, stockRecord.ContractID, false)) {
                                stockRecord.copyData(selfRecord);
                                refreshHeader();
                                // On the intraday chart a push extends the intraday series and the
                                // deal list before the redraw.
                                if (viewType == 2) {
                                    if (trendView != null) {
                                        updateTrendData(selfRecord, true);
                                        updateDealData(selfRecord, true);
                                        trendView.setStockData(stockRecord, null);
                                        trendView.refresh();
                                    }
                                } else if (viewType == 20) {
                                    if (trendView != null) {
                                        updateTrendData(selfRecord, true);
                                        updateDealData(selfRecord, true);
                                        // Entry 0 of the five-day data is swapped for a fresh copy
                                        // of trendData, so today's line picks up the record just
                                        // pushed.
                                        if (null != fiveDayTrendData && fiveDayTrendData.size() > 0) {
                                            ArrayList<PbTrendRecord> trendViewCurrentTrendData = new ArrayList<PbTrendRecord>(trendData.size());
                                            trendViewCurrentTrendData.addAll(trendData);
                                            fiveDayTrendData.remove(0);
                                            fiveDayTrendData.add(0, trendViewCurrentTrendData);
                                        }
                                        trendView.setStockData(stockRecord, null);
                                        trendView.refresh();
                                    }
                                } else {
                                    // For K-line views the push updates the newest bar of the list
                                    // the view draws. Minute views wait until dataReadyFlags is
                                    // exactly 0x11, because klineCount and the bar lists are not
                                    // settled before both replies arrive. setStockRecord still
                                    // runs when the redraw is skipped.
                                    boolean refreshFlag = true;
                                    if (viewType == 3) {
                                        updateDayKLine(stockRecord, true, dayKLineData);
                                    } else if (viewType == 4) {
                                        updateWeekKLine(stockRecord, true, weekKLineData);
                                    } else if (viewType == 5) {
                                        updateMonthKLine(stockRecord, true, monthKLineData);
                                    } else if (viewType == 7
                                            || viewType == 9
                                            || viewType == 10
                                            || viewType == 12
                                            || viewType == 13) {
                                        // Custom periods update the merged list minuteKLineData.
                                        // Views 6, 8 and 11 update dayKLineData, where their bars
                                        // live.
                                        if (dataReadyFlags == 0x11) {
                                            updateCustomMinuteKLine(stockRecord, true, minuteKLineData);
                                        } else {
                                            refreshFlag = false;
                                        }
                                    } else if (viewType == 6
                                            || viewType == 8
                                            || viewType == 11) {
                                        if (dataReadyFlags == 0x11) {
                                            updateMinuteKLine(stockRecord, true, dayKLineData);
                                        } else {
                                            refreshFlag = false;
                                        }
                                    }
                                    if (klineView != null) {
                                        klineView.setStockRecord(stockRecord);
                                        if (refreshFlag) {
                                            klineView.updateData(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The flag and the market type pick the layout, then the handler and ids are set. initData
     * must run before initViews, because initChartView calls resetKlineData through globalData.
     * initViews must run before refreshHeader, because bindHeaderData writes into the views it
     * finds.
     */
    @Override
    public View createView() {
        if (stockLayoutFlag) {
            if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                    || MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                    || MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
            } else {
                rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_gupiao, null);
            }
        } else {
            rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_hq_detail_fragment_landscape_qihuo, null);
        }
        uiId = 801307;
        handler = dataHandler;
        initData();
        initViews();
        refreshHeader();
        return rootView;
    }

    /**
     * Coming back to the page sends the queries again, but only when the fragment is not hidden.
     */
    @Override
    public void onResumePage() {
        super.onResumePage();
        if (!isHidden()) {
            onPageReady();
        }
    }

    /**
     * Binds the lists kept in PbGlobalData and clears them, so nothing from an earlier instrument
     * is drawn. requestIds starts as six zeros. customKLineData and trendDataCopy are private to
     * this fragment.
     */
    private void initData() {
        hqSourceId = 801307;
        hqSourceIdExt = 801307;
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        globalData = PbGlobalData.getInstance();
        requestIds = new int[6];

        fiveDayTrendData = globalData.getTrendDataArrayFive();
        fiveDayDates = globalData.getTrendDateFive();
        trendData = globalData.getLandTrendDataArray();
        dayKLineData = globalData.getLandKLineDataArray();
        weekKLineData = globalData.getLandKLineWeekArray();
        monthKLineData = globalData.getLandKLineMonthArray();
        minuteKLineData = globalData.getLandKLineMinArray();
        dealData = globalData.getLandDealDataArray();
        customKLineData = new ArrayList<PbKLineRecord>();
        trendDataCopy = new ArrayList<PbTrendRecord>();

        fiveDayTrendData.clear();
        fiveDayDates.clear();
        trendData.clear();
        dayKLineData.clear();
        weekKLineData.clear();
        monthKLineData.clear();
        minuteKLineData.clear();
        dealData.clear();
        selfStockAdded = false;

        // 创建手势识别器
        gestureDetector = new GestureDetector(hostActivity, new GestureListener());
    }

    private void initViews() {
        initTitleViews();
        initChartView();
        initSelfStockButton();
    }

    /**
     * Sets the button label and selfStockAdded from PbSelfStockManager membership, matched on
     * contract and market. With no record the button offers to add.
     */
    private void initSelfStockButton() {
        addDeleteButton = (TextView) rootView.findViewById(R.id.tv_landscape_add_delete_mystock);
        addDeleteButton.setOnClickListener(this);
        if (stockRecord == null) {
            selfStockAdded = false;
            addDeleteButton.setText(R.string.IDS_JiaZiXuan);
        } else {
            if (PbSelfStockManager.getInstance().isStockExist(stockRecord.ContractID, stockRecord.MarketID)) {
                selfStockAdded = true;
                addDeleteButton.setText(R.string.IDS_ShanZiXuan);
            } else {
                selfStockAdded = false;
                addDeleteButton.setText(R.string.IDS_JiaZiXuan);
            }
        }
    }

    /**
     * Skips the header while stockRecord is null, because bindHeaderData reads it without checks.
     */
    private void refreshHeader() {
        if (stockRecord != null) {
            bindHeaderData();
        }
    }

    /**
     * Finds the three header layouts and shows only the plain title. The five-day button is shown
     * only for the market types MarketTypeUtil lists here. stockRecord must already be set, since
     * it is read without a null check.
     */
    private void initTitleViews() {
        bigTitleLayout = rootView.findViewById(R.id.llayout_big_trend_kline_title);
        trendPopLayout = rootView.findViewById(R.id.llayout_big_trend_title_pop);
        klinePopLayout = rootView.findViewById(R.id.llayout_big_kline_title_pop);

        if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                || MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                || MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                || MarketTypeUtil.isIndexMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                || MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rb_fiveday).setVisibility(View.GONE);
        }

        nameView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_name);
        priceView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_xianjia);
        changeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zd);
        changePercentView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zdf);
        updateTimeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_gxsj);
        // The percent view stays hidden, because bindHeaderData puts both change fields into
        // changeView joined by "/".
        changePercentView.setVisibility(View.GONE);
        closeButton = (ImageView) rootView.findViewById(R.id.img_pb_big_view_close);
        closeButton.setOnClickListener(this);

        klineDateView = (TextView) rootView.findViewById(R.id.tv_pb_kline_shijianzhi);
        klineCloseView = (TextView) rootView.findViewById(R.id.tv_pb_kline_close_price);
        klineChangeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_zd);
        klineChangePctView = (TextView) rootView.findViewById(R.id.tv_pb_kline_zdf);
        klineOpenView = (TextView) rootView.findViewById(R.id.tv_pb_kline_kai_zhi);
        klineHighView = (TextView) rootView.findViewById(R.id.tv_pb_kline_gao_zhi);
        klineVolumeView = (TextView) rootView.findViewById(R.id.tv_pb_kline_cjl_zhi);
        klineSettleView = (TextView) rootView.findViewById(R.id.tv_pb_kline_jie_zhi);
        klineLowView = (TextView) rootView.findViewById(R.id.tv_pb_kline_di_zhi);
        klineOpenInterestView = (TextView) rootView.findViewById(R.id.tv_pb_kline_ccl_zhi);

        trendDateView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_shijianzhi);
        trendPriceView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_jiage);
        trendChangeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_zhangdiezhi);
        trendVolumeView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_chengjiao);
        trendAverageView = (TextView) rootView.findViewById(R.id.tv_pb_big_view_junjia);

        bigTitleLayout.setVisibility(View.VISIBLE);
        trendPopLayout.setVisibility(View.GONE);
        klinePopLayout.setVisibility(View.GONE);
    }

    /**
     * Shows field 22, followed by field 10 in parentheses unless MarketTypeUtil hides the contract
     * code for the market or group. nUpdateTime / 100000 gives hhmm. For example, 143005000
     * becomes 1430, which formats as "14:30".
     */
    private void bindHeaderData() {
        if (MarketTypeUtil.isContractCodeHidden(stockRecord.MarketID) || MarketTypeUtil.isContractCodeHiddenGroup(stockRecord.MarketID, stockRecord.GroupFlag)) {
            nameView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 22));
        } else {
            nameView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 22) + "(" + QuoteFormatter.getFieldTextOf(stockRecord, 10) + ")");
        }
        priceView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 5));
        priceView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
        changeView.setText(QuoteFormatter.getFieldTextOf(stockRecord, 32) + "/" + QuoteFormatter.getFieldTextOf(stockRecord, 24));
        changeView.setTextColor(QuoteFormatter.getFieldColor(stockRecord, 5));
        String updateTime = String.format("%s:%02d", stockRecord.HQRecord.nUpdateTime / 100000 / 100, stockRecord.HQRecord.nUpdateTime / 100000 % 100);
        updateTimeView.setText("更新时间:" + updateTime);
    }

    /**
     * Builds the chart for the starting viewType, adds it as the flipper's only child and checks
     * the matching radio button. The group listener is already attached, so checking a button can
     * call onCheckedChanged. For these types that runs setViewType with the current type, so
     * switchView does nothing and only the queries are sent.
     */
    private void initChartView() {
        trendKlineGroup = (RadioGroup) rootView.findViewById(R.id.rg_trend_kline);
        minuteRadioButton = (RadioButton) rootView.findViewById(R.id.rb_one_minute_kline);
        touchFrame = (FrameLayout) rootView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        touchFrame.setOnTouchListener(this);
        touchFrame.setLongClickable(true);
        touchFrame.setFocusable(true);
        touchFrame.setClickable(true);
        minuteRadioButton.setOnClickListener(this);
        trendKlineGroup.setOnCheckedChangeListener(this);
		viewFlipper = (ViewFlipper)rootView.findViewById(R.id.pb_detail_trend_kline_flipper);
		switch (viewType) {
			case 2: {
				if (trendView == null) {
					// On option markets the right panel is hidden when sellPrice[1] is 0, and
					// otherwise filled from the record.
					if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						if (stockRecord.HQRecord.sellPrice[1] == 0) {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.setShowRight(false);
						} else {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.showRightPanelStock(stockRecord);
						}
					} else {
						trendView = new TrendView(hostActivity, stockLayoutFlag, false);
					}
				}
				// Futures that are not futures options hide the right panel, even if the option
				// branch above showed it.
				if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
						&& !MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
					trendView.setShowRight(false);
				}
				// The first argument is false for the one-day line here and true for the five-day
				// line in case 20.
				trendView.setDisplayMode(false, false);
				trendView.setStockData(stockRecord, null);
				viewFlipper.addView(trendView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
			}
			break;
			case 3: {
				if (klineView == null) {
					// For futures, futures options, spot and options the constructor gets
					// stockLayoutFlag. Every other market gets the flag inverted.
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				// The shared K-line lists are cleared and the view emptied before the period is
				// set, so bars from another period are never shown under this one.
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(1);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_ri_kline)).setChecked(true);
			}
			break;
			case 4: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(2);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_week_kline)).setChecked(true);
			}
			break;
			case 5: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(3);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_month_kline)).setChecked(true);
			}
			break;
			case 6: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(7);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				// periodNames index i belongs to viewType 6 + i, the same pairing periodValues
				// uses for the popup.
				minuteRadioButton.setText(periodNames[0]);
			}
			break;
			case 7: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(8);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteRadioButton.setText(periodNames[1]);
			}
			break;
			case 8: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(4);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteRadioButton.setText(periodNames[2]);
			}
			break;
			case 9: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(6);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteRadioButton.setText(periodNames[3]);
			}
			break;
			case 10: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				// Views 10 to 13 turn off FQ mode on the K-line view, while views 3 to 9 leave it
				// as it is.
				klineView.setFQEnable(false);
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(9);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteRadioButton.setText(periodNames[4]);
			}
			break;
			case 11: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setFQEnable(false);
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(5);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteRadioButton.setText(periodNames[5]);
			}
			break;
			case 12: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setFQEnable(false);
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(11);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteRadioButton.setText(periodNames[6]);
			}
			break;
			case 13: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setFQEnable(false);
				klineView.setStockRecord(stockRecord);
				klineView.setPeriod(10);
				viewFlipper.addView(klineView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_one_minute_kline)).setChecked(true);
				minuteRadioButton.setText(periodNames[7]);
			}
			break;
			case 20: {
				if (trendView == null) {
					if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						if (stockRecord.HQRecord.sellPrice[1] == 0) {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.setShowRight(false);
						} else {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.showRightPanelStock(stockRecord);
						}
					} else {
						trendView = new TrendView(hostActivity, stockLayoutFlag, false);
					}
				}
				if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
						&& !MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
					trendView.setShowRight(false);
				}
				trendView.setDisplayMode(true, false);
				trendView.setStockData(stockRecord, null);
				viewFlipper.addView(trendView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_fiveday)).setChecked(true);
			}
			break;
			// Any unknown viewType falls back to the intraday line and is rewritten to 2, so later
			// checks see a known type.
			default: {
				viewType = 2;
				if (trendView == null) {
					if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						if (stockRecord.HQRecord.sellPrice[1] == 0) {
							trendView = new TrendView(hostActivity, false, false);
						} else {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.showRightPanelStock(stockRecord);
						}
					} else {
						trendView = new TrendView(hostActivity, stockLayoutFlag, false);
					}
				}
				trendView.setDisplayMode(false, false);
				trendView.setStockData(stockRecord, null);
				viewFlipper.addView(trendView);
				((RadioButton) trendKlineGroup.findViewById(R.id.rb_fenshi)).setChecked(true);
			}
			break;
		}
    }

	/**
	 * 切换当前显示的视图
	 */
	private void switchView(int viewType, final View showView) {
		// Only runs when the type changes. setViewType calls it before storing the new type, so
		// the comparison sees the old one. Callers pass anim true only when moving between the
		// line chart and the K-line chart, so the view added here is never the one already shown.
		if(viewType !=this.viewType){
			viewFlipper.addView(showView);
			this.viewType = viewType;
			viewFlipper.showNext();
			viewFlipper.removeViewAt(0);
		}
	}

	/**
	 * Builds or reuses the chart for the requested type, resets K-line data, sets the period,
	 * records viewType and sends that type's queries. The period and history-kind pairs match
	 * initChartView and onPageReady. With anim false the shown chart stays and is only re-fed with
	 * data.
	 */
	private void setViewType(int viewType, boolean anim) {
		switch (viewType) {
			case 2: {
				if (trendView == null) {
					if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						if (stockRecord.HQRecord.sellPrice[1] == 0) {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.setShowRight(false);
						} else {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.showRightPanelStock(stockRecord);
						}
					} else {
						trendView = new TrendView(hostActivity, stockLayoutFlag, false);
					}
				}
				if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
						&& !MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
					trendView.setShowRight(false);
				}
				trendView.setDisplayMode(false, false);
				trendView.setStockData(stockRecord, null);
				if (anim) {
					switchView(viewType, trendView);
				}
				this.viewType = 2;
				requestTrendData();
				requestTick();
			}
			break;
			case 3: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				// Reset comes before the request, so the reply fills empty lists instead of adding
				// to bars from the previous period.
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				// The period is set after the switch and before the request, so requestKLineBefore
				// and the update methods read the new period.
				klineView.setPeriod(1);
				this.viewType = 3;
				requestKLineInitial(0);
			}
			break;
			case 4: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(2);
				this.viewType = 4;
				requestKLineInitial(5);
			}
			break;
			case 5: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false ? true : false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(3);
				this.viewType = 5;
				requestKLineInitial(6);
			}
			break;
			case 6: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(7);
				this.viewType = 6;
				requestKLineInitial(1);
			}
			break;
			case 7: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(8);
				this.viewType = 7;
				requestKLineInitial(1);
			}
			break;
			case 8: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(4);
				this.viewType = 8;
				requestKLineInitial(2);
			}
			break;
			case 9: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(6);
				this.viewType = 9;
				requestKLineInitial(2);
			}
			break;
			case 10: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(9);
				this.viewType = 10;
				requestKLineInitial(2);
			}
			break;
			case 11: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(5);
				this.viewType = 11;
				requestKLineInitial(3);
			}
			break;
			case 12: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(11);
				this.viewType = 12;
				requestKLineInitial(3);
			}
			break;
			case 13: {
				if (klineView == null) {
					if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)
							|| MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						klineView = new KLineView(hostActivity, stockLayoutFlag, true);
					} else {
						klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
					}
					klineView.setKLineListener(this);
				}
				resetKlineData();
				klineView.setStockRecord(stockRecord);
				if (anim) {
					switchView(viewType, klineView);
				}
				klineView.setPeriod(10);
				this.viewType = 13;
				requestKLineInitial(3);
			}
			break;
			case 20: {
				if (trendView == null) {
					if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
						if (stockRecord.HQRecord.sellPrice[1] == 0) {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.setShowRight(false);
						} else {
							trendView = new TrendView(hostActivity, stockLayoutFlag, false);
							trendView.showRightPanelStock(stockRecord);
						}
					} else {
						trendView = new TrendView(hostActivity, stockLayoutFlag, false);
					}
				}
				if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID, stockRecord.GroupFlag)
						&& !MarketTypeUtil.isFuturesOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
					trendView.setShowRight(false);
				}
				trendView.setDisplayMode(true, false);
				trendView.setStockData(stockRecord, null);
				if (anim) {
					switchView(viewType, trendView);
				}
				this.viewType = 20;
				requestTrendData();
				requestTick();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Resets the four K-line lists through PbGlobalData and the view's parameters, then redraws
	 * empty when a K-line view exists. customKLineData and trendDataCopy are untouched; they are
	 * rebuilt by the next trend reply.
	 */
	public void resetKlineData() {
		globalData.resetLandKLineDataArray();
		globalData.resetLandKLineMinArray();
		globalData.resetLandKLineMonthArray();
		globalData.resetLandKLineWeekArray();
		resetKLineViewParam();
		if (klineView != null) {
			klineView.updateData(false);
		}
	}

    /**
     * Asks for 200 bars older than the first bar on screen, or, for the custom-minute views, older
     * than the first finer bar they are merged from. Day, week and month periods (1, 2, 3)
     * send only the date; shorter periods also send the time. crossLineEnabled stays true until
     * the reply arrives, which blocks repeated requests from scrolling.
     */
    private void requestKLineBefore(int klineType) {
        // The identity check tells whether the chart is drawing the merged custom list. If so, the
        // oldest raw bar is the anchor, because older raw bars are what get merged. When no bar
        // exists, no request is sent.
        PbKLineRecord selectKLine = klineView.getKLineData() == minuteKLineData && dayKLineData.size() > 0 ? dayKLineData.get(0) : klineView.getFirstKLine();
        if (selectKLine != null) {
            PbJSONObject requestAllData = new PbJSONObject();
            int selectDate = selectKLine.date;
            int selectTime = selectKLine.time;
            int periodType = klineView.getPeriod();
            requestAllData.put("5", "0", false);
            requestAllData.put("6", "0", false);
            // Periods 1, 2 and 3 are the day, week and month views, which send only the date.
            // Every other period also sends the anchor bar's time.
            if (periodType != 1 && periodType != 2 && periodType != 3) {
                requestAllData.put("7", PbSTD.IntToString(selectDate), false);
                requestAllData.put("8", PbSTD.IntToString(selectTime), false);
            } else {
                requestAllData.put("7", PbSTD.IntToString(selectDate), false);
            }
            requestAllData.put("9", PbSTD.IntToString(200), false);
            requestAllData.put("10", PbSTD.IntToString(klineView.selectedTab), false);
            String allMarketData = requestAllData.toJSONString();
            try {
                if (hqModule.mModuleObj != null) {
                    requestIds[4] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqSourceId, hqSourceIdExt, stockRecord.MarketID, stockRecord.ContractID, klineType, allMarketData);
                    // crossLineEnabled is set only once the query is actually sent. If the call
                    // throws NullPointerException it is cleared again, so a later scroll can
                    // retry.
                    klineView.crossLineEnabled = true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                klineView.crossLineEnabled = false;
            }
        }
    }

    /**
     * Clearing dataReadyFlags makes minute views ignore pushes until both the new history reply
     * and the new intraday reply have arrived. Unlike requestKLineBefore, the "7" and "8" fields
     * are zero. The id goes into requestIds[2].
     */
    private void requestKLineInitial(int klineType) {
        dataReadyFlags = 0;
        PbJSONObject requestAllData = new PbJSONObject();
        int cpmSelect = klineView.selectedTab;
        requestAllData.put("5", "0", false);
        requestAllData.put("6", "0", false);
        requestAllData.put("7", "0", false);
        requestAllData.put("8", "0", false);
        requestAllData.put("9", PbSTD.IntToString(200), false);
        requestAllData.put("10", PbSTD.IntToString(cpmSelect), false);
        String allMarketData = requestAllData.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                requestIds[2] = ((PbHQService) hqModule.mModuleObj).HQQueryHistory(hqSourceId, hqSourceIdExt, stockRecord.MarketID, stockRecord.ContractID, klineType, allMarketData);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the intraday query with zero fields and keeps the id in slot 0. The intraday and
     * five-day charts use it directly, and minute views send it after their history reply.
     */
    private void requestTrendData() {
        PbJSONObject requestAllData = new PbJSONObject();
        requestAllData.put("4", "0", false);
        requestAllData.put("5", "0", false);
        String allMarketData = requestAllData.toJSONString();
        try {
            if (hqModule.mModuleObj != null) {
                requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqSourceId, hqSourceIdExt, stockRecord.MarketID, stockRecord.ContractID, allMarketData);
            }
        } catch (NullPointerException e) {
            PbLog.e("PbQiHuoDetailLandscapeFragment", e.toString());
        }
    }

    /**
     * Asks for one earlier day of the five-day chart at the given offset, together with the
     * record's trade date. Nothing is sent until today's entry exists. Each request overwrites
     * slot 1, so the days are fetched one at a time as each reply triggers the next.
     */
    private void requestFiveDayTrend(int mCurrentGetFiveDayIndex) {
        PbJSONObject requestAllData = new PbJSONObject();
        int fiveDayCount = fiveDayTrendData.size();
        boolean isCanRequest = false;
        if (fiveDayCount > 0) {
            ArrayList<PbTrendRecord> mLastFiveDayTrendData = fiveDayTrendData.get(fiveDayCount - 1);
            if (null != mLastFiveDayTrendData && mLastFiveDayTrendData.size() >= 0) {
                requestAllData.put("4", PbSTD.IntToString(stockRecord.HQRecord.nTradeDate), false);
                requestAllData.put("5", "1", false);
                requestAllData.put("8", PbSTD.IntToString(mCurrentGetFiveDayIndex), false);
                isCanRequest = true;
            }
        }
        if (isCanRequest) {
            String allMarketData = requestAllData.toJSONString();
            if (hqModule.mModuleObj != null) {
                requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(hqSourceId, hqSourceIdExt, stockRecord.MarketID, stockRecord.ContractID, allMarketData);
            }
        }
    }

    // 触摸状态: 0 无触摸, 1 单点按下, 2 多点按下
    private int touchState = 0;
    float touchDownX = 0.0f;
    float touchDownY = 0.0f;
    PointF touchDownPoint = new PointF();
    PointF touchMovePoint = new PointF();
    /**
     * Finger spacing when the second pointer went down. onTouch passes the difference, not a
     * ratio, to onScale. For example, a start of 200 and a current spacing of 260 give
     * onScale(60).
     */
    float pinchStartDistance = 1.0f;

    /**
     * Routes each raw event to the active chart for cross-line, popup and pinch handling. A second
     * switch then keeps touchState current for every view type. The gesture detector sees the
     * event only when no pinch is running, and its result is what the method returns.
     */
    @Override
    public synchronized boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;

        if (viewType == 3
                || viewType == 4
                || viewType == 5
                || viewType == 6
                || viewType == 7
                || viewType == 8
                || viewType == 9
                || viewType == 10
                || viewType == 11
                || viewType == 12
                || viewType == 13) {

            // The frame's top is passed again on every event, so the cross line is computed
            // against the frame's current position.
            klineView.setKLineTop(touchFrame.getTop());

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchState = 1;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;

                // 单点抬起
                case MotionEvent.ACTION_UP:
                // Lifting a finger ends any pinch. A visible cross line stays drawn while the
                // header goes back to the plain title.
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = 0;
                    klineView.onScaleEnd();
                    if (klineView.crossLineVisible) {
                        klineView.setCrossLineShown(true);
                        updateInfoPanel(false);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // During a two-finger pinch the move only scales the bars, and the cross line
                    // does not follow.
                    if (touchState == 2) {// 缩放 K 线
                        float pinchEndDistance = getPointerDistance(event);
                        float scale = pinchEndDistance - pinchStartDistance;
                        klineView.onScale(scale);
                    } else {
                        klineView.setKLineTop(touchFrame.getTop());
                        // With one finger, a visible cross line follows the move and the popup
                        // header shows the selected bar. Otherwise the plain title stays.
                        if (klineView.crossLineVisible) {
                            klineView.onMoveLine(event);
                            updateInfoPanel(true);
                        } else {
                            updateInfoPanel(false);
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 2;
                    pinchStartDistance = getPointerDistance(event);
                    break;

                default:
                    break;
            }
        } else if (viewType == 2 || viewType == 20) {

            // The line charts have no pinch. Lifting a finger dismisses their popup and restores
            // the plain title.
            trendView.setTrendLineTop(touchFrame.getTop());

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchState = 1;
                    break;

                // 单点抬起
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchState = 0;
                    if (trendView.popupVisible) {
                        trendView.dismissPopup(true);
                        updateInfoPanel(false);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchState != 2) {
                        trendView.setTrendLineTop(touchFrame.getTop());
                        if (trendView.popupVisible) {
                            trendView.onTouchMove(event);
                            updateInfoPanel(true);
                        } else {
                            updateInfoPanel(false);
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 2;
                    break;

                default:
                    break;
            }
        }

        // The state is set again for every view type, so the pinch check below also works when
        // neither chart branch ran.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                break;

            // 单点抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchState = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = 2;
                break;

            default:
                break;
        }

        // The detector is skipped during a pinch, so the two-finger move is not also read as a
        // scroll or tap.
        if (touchState != 2) {// 多点缩放时不处理手势
            ret = gestureDetector.onTouchEvent(event);
        }
        return ret;
    }

    // 触摸事件手势识别
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * GestureListener turns taps, long presses, scrolls and double taps from touchFrame into
         * chart actions. Returning false from onDown leaves the down event to the frame's own
         * handling. The frame is made clickable in initChartView, so the rest of the gesture still
         * arrives.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * A double tap closes the host activity with result 1 and the current viewType as the
         * "viewtype" extra, the same as the close button.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Intent intent = new Intent();
            intent.putExtra("viewtype", viewType);
            hostActivity.setResult(1, intent);
            hostActivity.finish();
            return super.onDoubleTap(e);
        }

        // 单击触摸
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {

                klineView.setKLineTop(touchFrame.getTop());
                klineView.onTouchLine(e);
                if (klineView.crossLineVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            } else if (viewType == 2 || viewType == 20) {
                trendView.setTrendLineTop(touchFrame.getTop());
                trendView.onTouchUp(e);
                if (trendView.popupVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            }
            return false;
        }

        // 长按触摸
        @Override
        public void onLongPress(MotionEvent e) {
            if (viewType == 2 || viewType == 20) {
                trendView.setTrendLineTop(touchFrame.getTop());
                trendView.onTouchDown(e);
                if (trendView.popupVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            } else if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {

                klineView.setKLineTop(touchFrame.getTop());
                klineView.onTouchLine(e);
                if (klineView.crossLineVisible) {
                    updateInfoPanel(true);
                } else {
                    updateInfoPanel(false);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (viewType == 3
                    || viewType == 4
                    || viewType == 5
                    || viewType == 6
                    || viewType == 7
                    || viewType == 8
                    || viewType == 9
                    || viewType == 10
                    || viewType == 11
                    || viewType == 12
                    || viewType == 13) {

                klineView.setKLineTop(touchFrame.getTop());
                if (klineView.crossLineVisible) {
                    if (distanceX > 0.0 || distanceX < 0.0) {
                        klineView.onMoveLine(e2);
                    }
                    return true;
                } else if (klineView.atStart && !klineView.crossLineEnabled) {
                    switch (viewType) {
                        case 3:
                            requestKLineBefore(0);
                            break;
                        case 4:
                            requestKLineBefore(5);
                            break;
                        case 5:
                            requestKLineBefore(6);
                            break;
                        case 6:
                        case 7:
                            requestKLineBefore(1);
                            break;
                        case 8:
                        case 9:
                        case 10:
                            requestKLineBefore(2);
                            break;
                        case 11:
                        case 12:
                        case 13:
                            requestKLineBefore(3);
                            break;
                        default:
                            break;
                    }
                } else {
                    klineView.onScroll(e2.getY(), distanceX, distanceY);
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        if (!hidden) {
            onPageReady();
        }
    }

    /**
     * Returns the straight-line distance between pointers 0 and 1. For example, (0,0) and (30,40)
     * give 50. If reading pointer 1 throws IllegalArgumentException, the distance stays 0.
     */
    private float getPointerDistance(MotionEvent event) {
        float distance = 0;
        try {
            float xLong = event.getX(0) - event.getX(1);
            float yLong = event.getY(0) - event.getY(1);

            distance = (float) Math.sqrt(xLong * xLong + yLong * yLong);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return distance;
    }

    /**
     * With visible true, fills the popup header for the selected point of the active chart and
     * hides the plain title. With false, restores the plain title. An out-of-range selection
     * leaves all three headers hidden.
     */
    private void updateInfoPanel(boolean visible) {
        if (visible) {
            bigTitleLayout.setVisibility(View.GONE);
            if (viewType == 2 || viewType == 20) {
                ArrayList<PbTrendRecord> arrayRef = trendView.getCurrentTrendArray();
                if (arrayRef != null) {
                    int selectIndex = trendView.getCurrentSelectIndex();
                    if (selectIndex >= 0 && selectIndex < arrayRef.size()) {
                        PbTrendRecord data = arrayRef.get(selectIndex);

                        PbTrendRecord curData = new PbTrendRecord();
                        curData.Copy(data);

                        // The price is coloured against the record's nLastClear, as is the average
                        // below.
                        String now = QuoteFormatter.formatPrice(curData.now, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        trendPriceView.setTextColor(QuoteFormatter.getColorByCompareInt(curData.now, stockRecord.HQRecord.nLastClear));
                        trendPriceView.setText(now);

                        // A missing average (zero or less) is taken from the nearest earlier
                        // record with a positive one, or from the current price if none exists.
                        // For example, averages [0, 101, 0] with index 2 selected show 101, while
                        // [0, 0] with index 1 selected shows the current price.
                        if (arrayRef.get(0).average <= 0 && selectIndex == 0) {
                            curData.average = curData.now;
                        }

                        if (curData.average <= 0 && selectIndex > 0) {
                            for (int i = selectIndex - 1; i >= 0; i--) {
                                if (arrayRef.get(i).average > 0) {
                                    curData.average = arrayRef.get(i).average;
                                    break;
                                } else if (i == 0 && arrayRef.get(0).average <= 0) {
                                    curData.average = curData.now;
                                }
                            }
                        }
                        String averagePrice = QuoteFormatter.formatPrice(curData.average, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        trendAverageView.setTextColor(QuoteFormatter.getColorByCompareInt(curData.average, stockRecord.HQRecord.nLastClear));
                        trendAverageView.setText(averagePrice);

                        // The change is a percentage of MarketTypeUtil.getPreClose. Positive
                        // values get an explicit "+" prefix.
                        int yesClose = MarketTypeUtil.getPreClose(stockRecord);
                        String change = QuoteFormatter.formatPercent(curData.now - yesClose, yesClose, 1, true, true);
                        if (curData.now - yesClose > 0) {
                            change = "+" + change;
                        }
                        trendChangeView.setTextColor(QuoteFormatter.getColorByCompareInt(curData.now, yesClose));
                        trendChangeView.setText(change);

                        String volume = QuoteFormatter.formatLongValue((long) curData.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                        trendVolumeView.setTextColor(-16777216);
                        if (stockLayoutFlag) {
                            volume += "手";
                        }
                        trendVolumeView.setText(volume);

                        // Keeps the last four characters of the formatted date, month then day
                        // with no separator, followed by hh:mm.
                        String dateString = PbSTD.getDateSringyyyymmdd(curData.date);
                        String tempMonth = "";
                        String tempDay = "";
                        if (dateString.length() >= 4) {
                            String tempMonthDay = dateString.substring(dateString.length() - 4, dateString.length());
                            if (tempMonthDay.length() >= 2) {
                                tempMonth = tempMonthDay.substring(0, tempMonthDay.length() - 2);
                                tempDay = tempMonthDay.substring(tempMonthDay.length() - 2, tempMonthDay.length());
                            }
                            dateString = tempMonth + tempDay;
                        }
                        String timeString = PbSTD.getTimeSringhhmm(curData.time);

                        trendDateView.setText(dateString + " " + timeString);
                        klinePopLayout.setVisibility(View.GONE);
                        trendPopLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ArrayList<PbKLineRecord> arrayRef = klineView.getKLineData();
                int selectIndex = klineView.getCurrentSelectIndex();
                if (arrayRef != null && selectIndex >= 0 && selectIndex < arrayRef.size()) {
                    PbKLineRecord data = arrayRef.get(selectIndex);
                    if (data != null) {
                        // The previous bar's settlement price, from getPreSettle, is the reference
                        // for every colour and change. The first bar in the list is compared with
                        // itself.
                        PbKLineRecord lastData = selectIndex > 0 ? arrayRef.get(selectIndex - 1) : data;
                        int lastSettle = MarketTypeUtil.getPreSettle(stockRecord, lastData);

                        String open = QuoteFormatter.formatPrice(data.open, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineOpenView.setTextColor(QuoteFormatter.getColorByCompareInt(data.open, lastSettle));
                        klineOpenView.setText(open);
                        String high = QuoteFormatter.formatPrice(data.high, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineHighView.setTextColor(QuoteFormatter.getColorByCompareInt(data.high, lastSettle));
                        klineHighView.setText(high);

                        String volume = QuoteFormatter.formatLongValue(data.volume, stockRecord.MarketID, stockRecord.VolUnit, 6, false, true);
                        klineVolumeView.setTextColor(-16777216);
                        klineVolumeView.setText(volume);

                        // The settlement slot shows the close when stockLayoutFlag is set and
                        // clearPrice otherwise, but its colour always comes from clearPrice.
                        String settle;
                        if (stockLayoutFlag) {
                            settle = QuoteFormatter.formatPrice(data.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        } else {
                            settle = QuoteFormatter.formatPrice(data.clearPrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        }

                        klineSettleView.setTextColor(QuoteFormatter.getColorByCompareInt(data.clearPrice, lastSettle));
                        klineSettleView.setText(settle);
                        String low = QuoteFormatter.formatPrice(data.low, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineLowView.setTextColor(QuoteFormatter.getColorByCompareInt(data.low, lastSettle));
                        klineLowView.setText(low);

                        klineOpenInterestView.setTextColor(-16777216);
                        klineOpenInterestView.setText(low);

                        // With stockLayoutFlag set, the slot shows volume as a percent of the base
                        // info's FlowCapital, except for options, which show ccl. The other layout
                        // always shows ccl.
                        String tradeTurnover;
                        if (stockLayoutFlag) {
                            PbStockBaseInfoRecord baseInfo = new PbStockBaseInfoRecord();
                            PbHQDataManager.getInstance().getHQData_Other().getStockBaseInfo(baseInfo, stockRecord.MarketID, stockRecord.ContractID);
                            tradeTurnover = QuoteFormatter.formatRatioPercent(data.volume, baseInfo.FlowCapital, true);
                            if (stockRecord != null && MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
                                tradeTurnover = QuoteFormatter.formatLongValue((long) data.ccl, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                            }
                        } else {
                            tradeTurnover = QuoteFormatter.formatLongValue((long) data.ccl, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                        }

                        klineOpenInterestView.setTextColor(-16777216);
                        klineOpenInterestView.setText(tradeTurnover);
                        String zd = "";
                        // The newest bar of period 1 takes change and percent from the live quote
                        // fields. Other bars compute them. For example, close 1050 against 1000
                        // gives change 50 with a "+" prefix.
                        if (klineView.getPeriod() == 1 && selectIndex == arrayRef.size() - 1) {
                            zd = QuoteFormatter.getFieldTextOf(stockRecord, 32);
                        } else {
                            zd = QuoteFormatter.formatPrice(data.close - lastSettle, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                            if (data.close - lastSettle > 0) {
                                zd = "+" + zd;
                            }
                        }

                        klineChangeView.setTextColor(QuoteFormatter.getColorByCompareInt(data.close, lastSettle));
                        klineChangeView.setText(zd);

                        String zdf = "";
                        if (klineView.getPeriod() == 1 && selectIndex == arrayRef.size() - 1) {
                            zdf = QuoteFormatter.getFieldTextOf(stockRecord, 24);
                        } else {
                            zdf = QuoteFormatter.formatPercent(data.close - lastSettle, lastSettle, 1, true, true);
                            if (data.close - lastSettle > 0) {
                                zdf = "+" + zdf;
                            }
                        }

                        klineChangePctView.setTextColor(QuoteFormatter.getColorByCompareInt(data.close, lastSettle));
                        klineChangePctView.setText(zdf);

                        String settleString = QuoteFormatter.formatPrice(data.close, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        klineCloseView.setTextColor(QuoteFormatter.getColorByCompareInt(data.close, lastSettle));
                        klineCloseView.setText(settleString);

                        String dateString;
                        // Minute periods show "MM-DD hh:mm". Time is divided by 100 because the
                        // builders store minute times multiplied by 100. Periods 1, 2 and 3 show
                        // the full date string without separators.
                        if (klineView.getPeriod() != 1 && klineView.getPeriod() != 2 && klineView.getPeriod() != 3) {
                            String tempMonth = "";
                            String tempDay = "";
                            dateString = PbSTD.getDateSringyyyymmdd(arrayRef.get(selectIndex).date);
                            if (dateString.length() >= 4) {
                                String tempMonthDay = dateString.substring(dateString.length() - 4, dateString.length());
                                if (tempMonthDay.length() >= 2) {
                                    tempMonth = tempMonthDay.substring(0, tempMonthDay.length() - 2);
                                    tempDay = tempMonthDay.substring(tempMonthDay.length() - 2, tempMonthDay.length());
                                }
                            }
                            String timeString = PbSTD.getTimeSringhhmm(arrayRef.get(selectIndex).time / 100);
                            dateString = tempMonth + "-" + tempDay + " " + timeString;
                        } else {
                            String tempMonth = "";
                            String tempDay = "";
                            String tempYear;
                            dateString = PbSTD.getDateSringyyyymmdd(arrayRef.get(selectIndex).date);
                            if (dateString.length() >= 4) {
                                tempYear = dateString.substring(0, dateString.length() - 4);
                                String tempMonDay = dateString.substring(dateString.length() - 4, dateString.length());
                                if (tempMonDay.length() >= 2) {
                                    tempMonth = tempMonDay.substring(0, tempMonDay.length() - 2);
                                    tempDay = tempMonDay.substring(tempMonDay.length() - 2, tempMonDay.length());
                                }
                            } else {
                                tempYear = dateString;
                            }
                            dateString = tempYear + tempMonth + tempDay;
                        }

                        klineDateView.setText(dateString);
                        klinePopLayout.setVisibility(View.VISIBLE);
                        trendPopLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            bigTitleLayout.setVisibility(View.VISIBLE);
            klinePopLayout.setVisibility(View.GONE);
            trendPopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the deal list with fixed fields "-1", "2000" and "1" and keeps the id in slot 5.
     * The reply replaces dealData.
     */
    private void requestTick() {
        PbJSONObject requestAllData = new PbJSONObject();
        requestAllData.put("4", "-1", false);
        requestAllData.put("5", "2000", false);
        requestAllData.put("6", "1", false);
        String allMarketData = requestAllData.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[5] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(hqSourceId, hqSourceIdExt, stockRecord.MarketID, stockRecord.ContractID, allMarketData);
        }
    }

    /**
     * Turns each intraday record from index 1 into a one-minute bar appended to dayKLineData, with
     * time multiplied by 100. For example, 931 becomes 93100. klineCount starts again at zero and
     * counts the bars added. updateMinuteKLine compares its slot index with that count.
     */
    private void buildMinuteKLines() {
        int trendArraySize = trendDataCopy.size();
        if (trendArraySize > 0) {
            int kLineArraySize = dayKLineData.size();
            if (kLineArraySize > 0) {
                PbTrendRecord trendRecord = trendDataCopy.get(0);
                PbKLineRecord kLine = dayKLineData.get(kLineArraySize - 1);
                // When the last history bar is at or after the first intraday record, today is
                // already covered. Nothing is built and klineCount keeps its old value.
                if (kLine.date > trendRecord.date || (kLine.date == trendRecord.date && kLine.time >= (trendRecord.time * 100))) {
                    return;
                }
            }

            klineCount = 0;
            for (int i = 1; i < trendArraySize; i++) {
                PbTrendRecord trendRecord = trendDataCopy.get(i);
                PbKLineRecord kLine = new PbKLineRecord();
                kLine.open = trendRecord.open;
                kLine.date = trendRecord.date;
                kLine.time = (trendRecord.time * 100);
                kLine.high = trendRecord.high;
                kLine.low = trendRecord.low;
                kLine.close = trendRecord.now;
                if ((stockRecord != null) && (stockRecord.HQRecord != null)) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendRecord.ccl;
                kLine.volume = (long) trendRecord.volume;
                kLine.amount = (long) trendRecord.amount;

                // Records with a zero low are neither added nor counted. Each add drops the oldest
                // bar once 800 are held.
                if (kLine.low > 0) {
                    if (dayKLineData.size() >= 800) {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLine);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Groups intraday records from index 1 into five-record bars. Each bar takes the open of its
     * first record and the date and time of its fifth. It keeps the last positive price and
     * position, the highest high, the lowest positive low, and summed volume and amount. For
     * example, 13 records give count 2, covering indices 1-5 and 6-10, and reserve 2 for a partial
     * bar from 11 and 12.
     */
    private void build5MinKLines() {
        int trendArraySize = trendDataCopy.size();
        if (trendArraySize > 0) {
            int kLineArraySize = dayKLineData.size();
            if (kLineArraySize > 0) {// 已有K线覆盖分时数据时不再合成
                PbTrendRecord trendRecord = trendDataCopy.get(0);
                PbKLineRecord kLine = dayKLineData.get(kLineArraySize - 1);
                if ((kLine.date > trendRecord.date) || ((kLine.date == trendRecord.date) && kLine.time >= (trendRecord.time * 100))) {
                    return;
                }
            }

            klineCount = 0;
            int count = (trendArraySize - 1) / 5;
            int reserve = (trendArraySize - 1) % 5;
            for (int i = 0; i < count; i++) {
                PbKLineRecord kLine = new PbKLineRecord();
                kLine.open = trendDataCopy.get(i * 5 + 1).open;
                kLine.date = trendDataCopy.get(i * 5 + 5).date;
                kLine.time = trendDataCopy.get(i * 5 + 5).time * 100;
                kLine.high = trendDataCopy.get(i * 5 + 1).high;
                kLine.close = trendDataCopy.get(i * 5 + 1).now;
                kLine.ccl = trendDataCopy.get(i * 5 + 1).ccl;
                kLine.volume = (long) trendDataCopy.get(i * 5 + 1).volume;
                kLine.amount = (long) trendDataCopy.get(i * 5 + 1).amount;
                kLine.low = trendDataCopy.get(i * 5 + 1).low;

                for (int j = 1; j < 5; j++) {
                    if (trendDataCopy.get(i * 5 + 1 + j).now > 0) {
                        kLine.close = trendDataCopy.get(i * 5 + 1 + j).now;
                    }
                    if (trendDataCopy.get(i * 5 + 1 + j).ccl > 0) {
                        kLine.ccl = trendDataCopy.get(i * 5 + 1 + j).ccl;
                    }
                    kLine.volume += (long) trendDataCopy.get(i * 5 + 1 + j).volume;
                    kLine.amount += (long) trendDataCopy.get(i * 5 + 1 + j).amount;
                    kLine.high = Math.max(kLine.high, trendDataCopy.get(i * 5 + 1 + j).high);
                    if (trendDataCopy.get(i * 5 + 1 + j).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = trendDataCopy.get(i * 5 + 1 + j).low;
                        } else {
                            kLine.low = Math.min(kLine.low, trendDataCopy.get(i * 5 + 1 + j).low);
                        }
                    }
                }
                if (kLine.low > 0) {
                    if (dayKLineData.size() >= 800) {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLine);
                    klineCount++;
                }

            }

            // The partial bar is timed at the end of its slot through getTimeByMinuteIndex. With
            // count 2 that is minute index 15, not the last record's time, so a later push with
            // the same index updates this bar.
            if (reserve > 0) {
                PbKLineRecord kLine = new PbKLineRecord();
                kLine.open = trendDataCopy.get(count * 5 + 1).open;
                kLine.date = trendDataCopy.get(trendArraySize - 1).date;
                if (stockRecord != null) {
                    kLine.time = TradingTimeUtil.getTimeByMinuteIndex((count + 1) * 5, stockRecord) * 100;
                } else {
                    kLine.time = trendDataCopy.get(trendArraySize - 1).time * 100;
                }
                kLine.close = trendDataCopy.get(count * 5 + 1).now;
                if ((stockRecord != null) && (stockRecord.HQRecord != null)) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendDataCopy.get(count * 5 + 1).ccl;

                kLine.high = trendDataCopy.get(count * 5 + 1).high;
                if (trendDataCopy.get(count * 5 + 1).low > 0) {
                    kLine.low = trendDataCopy.get(count * 5 + 1).low;
                }
                kLine.volume = (long) trendDataCopy.get(count * 5 + 1).volume;
                kLine.amount = (long) trendDataCopy.get(count * 5 + 1).amount;
                for (int k = 1; k < reserve; k++) {
                    if (trendDataCopy.get(count * 5 + 1 + k).now > 0) {
                        kLine.close = trendDataCopy.get(count * 5 + 1 + k).now;
                    }
                    if (trendDataCopy.get(count * 5 + 1 + k).ccl > 0) {
                        kLine.ccl = trendDataCopy.get(count * 5 + 1 + k).ccl;
                    }
                    kLine.high = Math.max(kLine.high, trendDataCopy.get(count * 5 + 1 + k).high);
                    if (kLine.low == 0) {
                        kLine.low = trendDataCopy.get(count * 5 + 1 + k).low;
                    } else if (trendDataCopy.get(count * 5 + 1 + k).low > 0) {
                        kLine.low = Math.min(kLine.low, trendDataCopy.get(count * 5 + 1 + k).low);
                    }
                    kLine.volume += trendDataCopy.get(count * 5 + 1 + k).volume;
                    kLine.amount += trendDataCopy.get(count * 5 + 1 + k).amount;
                }
                if (kLine.low > 0) {
                    if (dayKLineData.size() >= 800) {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLine);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Same grouping as build5MinKLines with 60 records per bar. For example, 241 records give
     * count 4 and reserve 0, so no partial bar is built.
     */
    private void build60MinKLines() {
        int trendArraySize = trendDataCopy.size();
        if (trendArraySize > 0) {
            int kLineArraySize = dayKLineData.size();
            if (kLineArraySize > 0) {
                PbTrendRecord trendRecord = trendDataCopy.get(0);
                PbKLineRecord kLine = dayKLineData.get(kLineArraySize - 1);
                if ((kLine.date > trendRecord.date) || ((kLine.date == trendRecord.date) && kLine.time >= (trendRecord.time * 100))) {
                    return;
                }
            }

            int count = (trendArraySize - 1) / 60;
            int reserve = (trendArraySize - 1) % 60;
            klineCount = 0;
            for (int i = 0; i < count; i++) {
                PbKLineRecord kLine = new PbKLineRecord();
                kLine.open = trendDataCopy.get(i * 60 + 1).open;
                kLine.date = trendDataCopy.get(i * 60 + 1 + 59).date;
                kLine.time = trendDataCopy.get(i * 60 + 1 + 59).time * 100;
                kLine.high = trendDataCopy.get(i * 60 + 1).high;
                kLine.close = trendDataCopy.get(i * 60 + 1).now;
                if ((stockRecord != null) && (stockRecord.HQRecord != null)) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendDataCopy.get(i * 60 + 1).ccl;
                kLine.volume = (long) trendDataCopy.get(i * 60 + 1).volume;
                kLine.amount = (long) trendDataCopy.get(i * 60 + 1).amount;
                kLine.low = trendDataCopy.get(i * 60 + 1).low;

                for (int j = 1; j < 60; j++) {
                    if (trendDataCopy.get(i * 60 + 1 + j).now > 0) {
                        kLine.close = trendDataCopy.get(i * 60 + 1 + j).now;
                    }
                    if (trendDataCopy.get(i * 60 + 1 + j).ccl > 0) {
                        kLine.ccl = trendDataCopy.get(i * 60 + 1 + j).ccl;
                    }
                    kLine.volume += (long) trendDataCopy.get(i * 60 + 1 + j).volume;
                    kLine.amount += (long) trendDataCopy.get(i * 60 + 1 + j).amount;
                    kLine.high = Math.max(kLine.high, trendDataCopy.get(i * 60 + 1 + j).high);
                    if (trendDataCopy.get(i * 60 + 1 + j).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = trendDataCopy.get(i * 60 + 1 + j).low;
                        } else {
                            kLine.low = Math.min(kLine.low, trendDataCopy.get(i * 60 + 1 + j).low);
                        }
                    }
                }
                if (kLine.low > 0) {
                    if (dayKLineData.size() >= 800) {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLine);
                    klineCount++;
                }
            }

            if (reserve > 0) {
                PbKLineRecord kLine = new PbKLineRecord();
                kLine.open = trendDataCopy.get(count * 60 + 1).open;
                kLine.date = trendDataCopy.get(trendArraySize - 1).date;
                if (stockRecord != null) {
                    kLine.time = TradingTimeUtil.getTimeByMinuteIndex((count + 1) * 60, stockRecord) * 100;
                } else {
                    kLine.time = trendDataCopy.get(trendArraySize - 1).time * 100;
                }
                kLine.close = trendDataCopy.get(count * 60 + 1).now;
                if ((stockRecord != null) && (stockRecord.HQRecord != null)) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendDataCopy.get(count * 60 + 1).ccl;

                kLine.high = trendDataCopy.get(count * 60 + 1).high;
                if (trendDataCopy.get(count * 60 + 1).low > 0) {
                    kLine.low = trendDataCopy.get(count * 60 + 1).low;
                }
                kLine.volume = (long) trendDataCopy.get(count * 60 + 1).volume;
                kLine.amount = (long) trendDataCopy.get(count * 60 + 1).amount;

                for (int k = 1; k < reserve; k++) {
                    if (trendDataCopy.get(count * 60 + 1 + k).now > 0) {
                        kLine.close = trendDataCopy.get(count * 60 + 1 + k).now;
                    }
                    if (trendDataCopy.get(count * 60 + 1 + k).ccl > 0) {
                        kLine.ccl = trendDataCopy.get(count * 60 + 1 + k).ccl;
                    }
                    kLine.high = Math.max(kLine.high, trendDataCopy.get(count * 60 + 1 + k).high);
                    if (kLine.low == 0) {
                        kLine.low = trendDataCopy.get(count * 60 + 1 + k).low;
                    } else if (trendDataCopy.get(count * 60 + 1 + k).low > 0) {
                        kLine.low = Math.min(kLine.low, trendDataCopy.get(count * 60 + 1 + k).low);
                    }
                    kLine.volume += trendDataCopy.get(count * 60 + 1 + k).volume;
                    kLine.amount += trendDataCopy.get(count * 60 + 1 + k).amount;
                }
                if (kLine.low > 0) {
                    if (dayKLineData.size() >= 800) {
                        dayKLineData.remove(0);
                    }
                    dayKLineData.add(kLine);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Same grouping as the fixed builders, with buildCount records per bar, but the output goes
     * into customKLineData, which is cleared first. There is no check against history here;
     * buildMergedKLines does that. For example, buildCount 15 with 50 records gives three full
     * bars and a partial bar timed at minute index 60.
     */
    private void buildKLinesByCount(int buildCount) {
        int trendArraySize = trendDataCopy.size();
        customKLineData.clear();
        if (trendArraySize > 0) {
            int count = (trendArraySize - 1) / buildCount;
            int reserve = (trendArraySize - 1) % buildCount;
            klineCount = 0;
            for (int i = 0; i < count; i++) {
                PbKLineRecord kLine = new PbKLineRecord();
                kLine.open = trendDataCopy.get(i * buildCount + 1).open;
                kLine.date = trendDataCopy.get(i * buildCount + buildCount).date;
                kLine.time = trendDataCopy.get(i * buildCount + buildCount).time * 100;
                kLine.high = trendDataCopy.get(i * buildCount + 1).high;
                kLine.close = trendDataCopy.get(i * buildCount + 1).now;
                if ((stockRecord != null) && (stockRecord.HQRecord != null)) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendDataCopy.get(i * buildCount + 1).ccl;
                kLine.volume = (long) trendDataCopy.get(i * buildCount + 1).volume;
                kLine.amount = (long) trendDataCopy.get(i * buildCount + 1).amount;
                kLine.low = trendDataCopy.get(i * buildCount + 1).low;

                for (int j = 1; j < buildCount; j++) {
                    if (trendDataCopy.get(i * buildCount + 1 + j).now > 0) {
                        kLine.close = trendDataCopy.get(i * buildCount + 1 + j).now;
                    }
                    if (trendDataCopy.get(i * buildCount + 1 + j).ccl > 0) {
                        kLine.ccl = trendDataCopy.get(i * buildCount + 1 + j).ccl;
                    }
                    kLine.volume += (long) trendDataCopy.get(i * buildCount + 1 + j).volume;
                    kLine.amount += (long) trendDataCopy.get(i * buildCount + 1 + j).amount;
                    kLine.high = Math.max(kLine.high, trendDataCopy.get(i * buildCount + 1 + j).high);
                    if (trendDataCopy.get(i * buildCount + 1 + j).low > 0) {
                        if (kLine.low == 0) {
                            kLine.low = trendDataCopy.get(i * buildCount + 1 + j).low;
                        } else {
                            kLine.low = Math.min(kLine.low, trendDataCopy.get(i * buildCount + 1 + j).low);
                        }
                    }
                }
                if (kLine.low > 0) {
                    if (customKLineData.size() >= 800) {
                        customKLineData.remove(0);
                    }
                    customKLineData.add(kLine);
                    klineCount++;
                }
            }

            if (reserve > 0) {
                PbKLineRecord kLine = new PbKLineRecord();
                kLine.open = trendDataCopy.get(count * buildCount + 1).open;
                kLine.date = trendDataCopy.get(trendArraySize - 1).date;
                if (stockRecord != null) {
                    kLine.time = TradingTimeUtil.getTimeByMinuteIndex((count + 1) * buildCount, stockRecord) * 100;
                } else {
                    kLine.time = trendDataCopy.get(trendArraySize - 1).time * 100;
                }
                kLine.close = trendDataCopy.get(count * buildCount + 1).now;
                if ((stockRecord != null) && (stockRecord.HQRecord != null)) {
                    kLine.clearPrice = stockRecord.HQRecord.nClearPrice;
                }
                kLine.ccl = trendDataCopy.get(count * buildCount + 1).ccl;

                kLine.high = trendDataCopy.get(count * buildCount + 1).high;
                if (trendDataCopy.get(count * buildCount + 1).low > 0) {
                    kLine.low = trendDataCopy.get(count * buildCount + 1).low;
                }
                kLine.volume = (long) trendDataCopy.get(count * buildCount + 1).volume;
                kLine.amount = (long) trendDataCopy.get(count * buildCount + 1).amount;
                for (int k = 1; k < reserve; k++) {
                    if (trendDataCopy.get(count * buildCount + 1 + k).now > 0) {
                        kLine.close = trendDataCopy.get(count * buildCount + 1 + k).now;
                    }
                    if (trendDataCopy.get(count * buildCount + 1 + k).ccl > 0) {
                        kLine.ccl = trendDataCopy.get(count * buildCount + 1 + k).ccl;
                    }
                    kLine.high = Math.max(kLine.high, trendDataCopy.get(count * buildCount + 1 + k).high);
                    if (kLine.low == 0) {
                        kLine.low = trendDataCopy.get(count * buildCount + 1 + k).low;
                    } else if (trendDataCopy.get(count * buildCount + 1 + k).low > 0) {
                        kLine.low = Math.min(kLine.low, trendDataCopy.get(count * buildCount + 1 + k).low);
                    }
                    kLine.volume += trendDataCopy.get(count * buildCount + 1 + k).volume;
                    kLine.amount += trendDataCopy.get(count * buildCount + 1 + k).amount;
                }
                if (kLine.low > 0) {
                    if (customKLineData.size() >= 800) {
                        customKLineData.remove(0);
                    }
                    customKLineData.add(kLine);
                    klineCount++;
                }
            }
        }
    }

    /**
     * Folds runs of dayKLineData bars that lie in the same trading section into minuteKLineData,
     * taking up to maxIterator source bars per merged bar. Period 10 takes 4, periods 8 and 6 take
     * 3, period 11 takes 2, and any other period, such as 9, takes 6. Today's custom bars are then
     * appended unless history already reaches today.
     */
    private void buildMergedKLines(int needMergePeriod) {
        int maxIterator = 6;
        int kCount = dayKLineData.size();
        minuteKLineData.clear();
        if (kCount > 0) {
            if (needMergePeriod == 10) {
                maxIterator = 4;
            } else if (needMergePeriod == 8) {
                maxIterator = 3;
            } else if (needMergePeriod == 6) {
                maxIterator = 3;
            } else if (needMergePeriod == 11) {
                maxIterator = 2;
            }
            // currData is a copy of the first record in dayKLineData, so the merge leaves those
            // records as they are. Its volume, amount and sell volume are zeroed because the loop
            // adds index 0 to itself again.
            PbKLineRecord currData = new PbKLineRecord();
            currData.Copy(dayKLineData.get(0));
            currData.volume = 0L;
            currData.amount = 0L;
            currData.volSell = 0.0;
            int iterator = 0;
            // For example, with maxIterator 3 and five bars in one section, bars 0-2 merge. Bar 3
            // starts a new copy with iterator 1, since the copy already holds its own volume, and
            // bar 4 joins it. The last pass adds the final bar, giving two merged bars.
            for (int i = 0; i < kCount; i++) {
                if (TradingTimeUtil.isSameTradingSection(currData, dayKLineData.get(i), stockRecord) && iterator < maxIterator) {
                    iterator++;
                    currData.date = dayKLineData.get(i).date;
                    currData.time = dayKLineData.get(i).time;
                    currData.close = dayKLineData.get(i).close;
                    currData.clearPrice = dayKLineData.get(i).clearPrice;
                    currData.high = Math.max(currData.high, dayKLineData.get(i).high);
                    currData.low = Math.min(currData.low, dayKLineData.get(i).low);
                    currData.volume += dayKLineData.get(i).volume;
                    currData.volSell += dayKLineData.get(i).volSell;
                    currData.amount += dayKLineData.get(i).amount;
                    currData.raiseNum = dayKLineData.get(i).raiseNum;
                    currData.fallNum = dayKLineData.get(i).fallNum;
                } else {
                    minuteKLineData.add(currData);
                    currData = new PbKLineRecord();
                    currData.Copy(dayKLineData.get(i));
                    iterator = 1;
                }
                if (i >= kCount - 1) {
                    minuteKLineData.add(currData);
                }
            }
        }
        // If there is no intraday data, or the last merged bar is at or after its first record,
        // the custom bars are left out so the same minutes are not drawn twice.
        int kNum = minuteKLineData.size();
        if (kNum > 0) {
            if (trendDataCopy == null || trendDataCopy.size() <= 0) {
                return;
            }
            PbTrendRecord trendRecord = trendDataCopy.get(0);
            PbKLineRecord kLine = minuteKLineData.get(kNum - 1);
            if ((kLine.date > trendRecord.date) || ((kLine.date == trendRecord.date) && kLine.time >= (trendRecord.time * 100))) {
                return;
            }
        }

        // Appends the custom bars in order, dropping the oldest merged bar whenever 800 are held.
        for (int i = 0; i < customKLineData.size(); i++) {
            if (minuteKLineData.size() >= 800) {
                minuteKLineData.remove(0);
            }
            minuteKLineData.add(customKLineData.get(i));
        }
    }

    /**
     * Applies a quote push to the day bars. A push whose last and open prices are both zero is
     * ignored. A later trade date, or an empty list, starts a new bar from the quote's totals. The
     * same date overwrites the newest bar's volume, amount and close, and changes high and low
     * only when the quote's value is nonzero. Mode 2 adjusts the prices.
     */
    public void updateDayKLine(PbStockRecord StockRecord, boolean prcOrVolChange, ArrayList<PbKLineRecord> dayKLineArray) {
        if (prcOrVolChange) {
            if (null != StockRecord) {
                if (StockRecord.HQRecord.nLastPrice == 0 && StockRecord.HQRecord.nOpenPrice == 0) {
                    return;
                }
                int nKLineNum = dayKLineArray.size();
                if (nKLineNum == 0 || (StockRecord.HQRecord.nTradeDate > dayKLineArray.get(nKLineNum - 1).date)) {
                    if (nKLineNum >= 800) {
                        PbLog.e("nKLineNum > MAX_KLINE_NUM");
                        dayKLineArray.remove(0);
                    }
                    PbKLineRecord lastKLine = new PbKLineRecord();
                    lastKLine.date = StockRecord.HQRecord.nTradeDate;
                    lastKLine.volume = (long) StockRecord.HQRecord.volume;
                    lastKLine.amount = (long) StockRecord.HQRecord.amount;

                    lastKLine.high = StockRecord.HQRecord.nHighPrice;
                    lastKLine.low = StockRecord.HQRecord.nLowPrice;
                    lastKLine.open = StockRecord.HQRecord.nOpenPrice;
                    lastKLine.close = StockRecord.HQRecord.nLastPrice;
                    lastKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                    lastKLine.ccl = StockRecord.HQRecord.dOpenInterest;

                    if (adjustMode == 2) {
                        adjustKLinePrice(lastKLine, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                    }

                    dayKLineArray.add(lastKLine);
                } else if (StockRecord.HQRecord.nTradeDate == dayKLineArray.get(nKLineNum - 1).date) {
                    PbKLineRecord newKLine = dayKLineArray.get(nKLineNum - 1);
                    newKLine.volume = (long) StockRecord.HQRecord.volume;
                    newKLine.amount = (long) StockRecord.HQRecord.amount;
                    newKLine.ccl = StockRecord.HQRecord.dOpenInterest;
                    if (StockRecord.HQRecord.nHighPrice != 0) {
                        newKLine.high = adjustMode == 2 ? MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nHighPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB) : StockRecord.HQRecord.nHighPrice;
                    }
                    if (StockRecord.HQRecord.nLowPrice != 0) {
                        newKLine.low = adjustMode == 2 ? MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nLowPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB) : StockRecord.HQRecord.nLowPrice;
                    }
                    newKLine.close = adjustMode == 2 ? MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nLastPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB) : StockRecord.HQRecord.nLastPrice;
                    newKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                }
            }
        }
    }

    /**
     * Applies a push to the week bars. A push in the same week on or after the newest bar's date
     * updates that bar and moves its date forward. A push in a later week starts a new bar from
     * the quote. A push dated earlier in a different week changes nothing. High and low only
     * widen, and a zero low is skipped.
     */
    public void updateWeekKLine(PbStockRecord StockRecord, boolean prcOrVolChange, ArrayList<PbKLineRecord> weekKLineArray) {
        if (prcOrVolChange) {
            if (null != StockRecord) {
                if (StockRecord.HQRecord.nLastPrice == 0 && StockRecord.HQRecord.nOpenPrice == 0) {
                    return;
                }
                int nKLineNum = weekKLineArray.size();
                if (nKLineNum != 0 && ((StockRecord.HQRecord.nTradeDate <= weekKLineArray.get(nKLineNum - 1).date) || TradingTimeUtil.isSameWeek(StockRecord.HQRecord.nTradeDate, weekKLineArray.get(nKLineNum - 1).date))) {
                    if (StockRecord.HQRecord.nTradeDate >= weekKLineArray.get(nKLineNum - 1).date && TradingTimeUtil.isSameWeek(StockRecord.HQRecord.nTradeDate, weekKLineArray.get(nKLineNum - 1).date)) {
                        PbKLineRecord newKLine = weekKLineArray.get(nKLineNum - 1);
                        // Volume and amount accumulate the latest trade.
                        newKLine.volume += (long) StockRecord.HQRecord.currentCJ;
                        newKLine.amount += (long) (StockRecord.HQRecord.currentCJAveragePrice * StockRecord.HQRecord.currentCJ);
                        newKLine.ccl = StockRecord.HQRecord.dOpenInterest;

                        int highPrice = StockRecord.HQRecord.nHighPrice;
                        if (adjustMode == 2) {
                            highPrice = MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nHighPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                        }
                        if (newKLine.high < highPrice) {
                            newKLine.high = highPrice;
                        }
                        int lowPrice = StockRecord.HQRecord.nLowPrice;
                        if (adjustMode == 2) {
                            lowPrice = MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nLowPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                        }
                        if (newKLine.low > lowPrice && StockRecord.HQRecord.nLowPrice > 0) {
                            newKLine.low = lowPrice;
                        }

                        int newClose = StockRecord.HQRecord.nLastPrice;
                        if (adjustMode == 2) {
                            newClose = MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nLastPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                        }
                        newKLine.close = newClose;
                        newKLine.date = StockRecord.HQRecord.nTradeDate;
                        newKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                    }
                } else {
                    if (nKLineNum >= 800) {
                        PbLog.e("nKLineNum > MAX_KLINE_NUM");
                        weekKLineArray.remove(0);
                    }
                    PbKLineRecord lastKLine = new PbKLineRecord();
                    lastKLine.date = StockRecord.HQRecord.nTradeDate;
                    lastKLine.volume = (long) StockRecord.HQRecord.volume;
                    lastKLine.amount = (long) StockRecord.HQRecord.amount;

                    lastKLine.high = StockRecord.HQRecord.nHighPrice;
                    lastKLine.low = StockRecord.HQRecord.nLowPrice;
                    lastKLine.open = StockRecord.HQRecord.nOpenPrice;
                    lastKLine.close = StockRecord.HQRecord.nLastPrice;
                    lastKLine.ccl = StockRecord.HQRecord.dOpenInterest;
                    lastKLine.clearPrice = StockRecord.HQRecord.nClearPrice;

                    if (adjustMode == 2) {
                        adjustKLinePrice(lastKLine, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                    }

                    weekKLineArray.add(lastKLine);
                }
            }
        }
    }

    /**
     * Older history is prepended to the list that the active view draws from. For the
     * custom-minute views (7, 9, 10, 12, 13) the older finer bars go in front of dayKLineData, the
     * bars are merged again, and the bars that pushes added since are kept at the end.
     */
    private void fillKLineByViewType(ArrayList<PbKLineRecord> newKLineData) {
        if (viewType == 6) {
            mergeKLineHistory(newKLineData, dayKLineData);
        } else if (viewType == 8) {
            mergeKLineHistory(newKLineData, dayKLineData);
        } else if (viewType == 11) {
            mergeKLineHistory(newKLineData, dayKLineData);
        } else if (viewType == 3) {
            mergeKLineHistory(newKLineData, dayKLineData);
        } else if (viewType == 4) {
            mergeKLineHistory(newKLineData, weekKLineData);
        } else if (viewType == 5) {
            mergeKLineHistory(newKLineData, monthKLineData);
        } else if (newKLineData != null && dataReadyFlags == 0x11) {
            int kNum = minuteKLineData.size();
            // Bars added by pushes after the build are the last klineCount minus
            // customKLineData.size() entries. For example, klineCount 10 with 8 custom bars keeps
            // the last 2 bars aside while history is merged again.
            ArrayList<PbKLineRecord> pushedKLines = new ArrayList<PbKLineRecord>(minuteKLineData.subList(kNum - (klineCount - customKLineData.size()), kNum));
            // Older raw bars go in front of dayKLineData, newest first, until 800 are held.
            for (int i = newKLineData.size() - 1; i >= 0 && dayKLineData.size() < 800; i--) {
                dayKLineData.add(0, newKLineData.get(i));
            }
            buildMergedKLines(klineView.getPeriod());
            minuteKLineData.addAll(pushedKLines);
            // The view's start index moves by the growth of the merged list, so the bars on screen
            // stay in place after the rebuild.
            klineView.setStartIndexAdd(minuteKLineData.size() - kNum);
        }
    }

    /**
     * Prepends older bars from newest to oldest and skips one whose date and time equal the
     * current first bar. It stops at 800 and moves the view's start index by the number added. For
     * example, a list starting at T and a reply ending [.., T-2, T-1, T] adds T-1 and T-2, so
     * addNum is 2.
     */
    private void mergeKLineHistory(ArrayList<PbKLineRecord> newKLineData, ArrayList<PbKLineRecord> currentKLine) {
        if (newKLineData != null && newKLineData.size() > 0 && currentKLine != null) {
            int currentKLineSize = currentKLine.size();
            if (currentKLineSize < 800) {
                int addNum = 0;
                for (int i = newKLineData.size() - 1; i >= 0 && currentKLineSize < 800; i--) {
                    if (currentKLineSize > 0) {
                        PbKLineRecord firstKLine = currentKLine.get(0);
                        if (newKLineData.get(i).date == firstKLine.date && newKLineData.get(i).time == firstKLine.time) {
                            continue;
                        }
                    }
                    currentKLine.add(0, newKLineData.get(i));
                    currentKLineSize = currentKLine.size();
                    addNum++;
                }
                klineView.setStartIndexAdd(addNum);
            }
        }
    }

    /**
     * Applies a push to the custom-minute bars. Each update is used once, by clearing
     * bPriceOrVolumeUpdated. Inside trading time the slot index is the elapsed minutes rounded up
     * to the period, minus one. For example, a 15-minute period with 47 minutes gives index 3. The
     * index is compared with klineCount, the number of today's bars.
     */
    public void updateCustomMinuteKLine(PbStockRecord StockRecord, boolean prcOrVolChange, ArrayList<PbKLineRecord> minuteKLineArray) {
        if (prcOrVolChange) {
            if (null != StockRecord) {
                if (StockRecord.HQRecord.nLastPrice == 0 && StockRecord.HQRecord.nOpenPrice == 0) {
                    return;
                }
                if (StockRecord.HQRecord == null) {
                    return;
                }
                if (!StockRecord.HQRecord.bPriceOrVolumeUpdated) {
                    return;
                }
                StockRecord.HQRecord.bPriceOrVolumeUpdated = false;
                if (TradingTimeUtil.isInTradingTime((StockRecord.HQRecord.nUpdateTime / 100000), StockRecord)) {
                    int totalMinute = QuoteFormatter.getElapsedTradingMinutes((StockRecord.HQRecord.nUpdateTime / 1000), StockRecord);
                    int nKLineNum = minuteKLineArray.size();
                    int minInc = 3;
                    int index = 0;
                    // Periods 8, 6, 9, 11 and 10 are those set for views 7, 9, 10, 12 and 13, so
                    // minInc is 3, 15, 30, 120 or 240 minutes.
                    if (getCurrentPeriod() == 8) {
                        minInc = 3;
                        index = totalMinute / minInc + (totalMinute % minInc == 0 ? 0 : 1) - 1;
                    } else if (getCurrentPeriod() == 6) {
                        minInc = 15;
                        index = totalMinute / minInc + (totalMinute % minInc == 0 ? 0 : 1) - 1;
                    } else if (getCurrentPeriod() == 9) {
                        minInc = 30;
                        index = totalMinute / minInc + (totalMinute % minInc == 0 ? 0 : 1) - 1;
                    } else if (getCurrentPeriod() == 11) {
                        minInc = 120;
                        index = totalMinute / minInc + (totalMinute % minInc == 0 ? 0 : 1) - 1;
                    } else if (getCurrentPeriod() == 10) {
                        minInc = 240;
                        index = totalMinute / minInc + (totalMinute % minInc == 0 ? 0 : 1) - 1;
                    }
                    // An index inside today's bars updates the newest bar only when it is the last
                    // slot, and an earlier index changes nothing. Past the end, flat filler bars
                    // with zero volume at the last bar's open fill the skipped slots, then a new
                    // bar starts at the last price. For example, klineCount 3 and index 5 add two
                    // fillers and one new bar, making klineCount 6.
                    if (index <= klineCount - 1 && nKLineNum > 0) {
                        if (index == klineCount - 1 && nKLineNum > 0) {
                            PbKLineRecord newKLine = minuteKLineArray.get(nKLineNum - 1);
                            newKLine.volume += (long) StockRecord.HQRecord.currentCJ;
                            newKLine.amount += (long) (StockRecord.HQRecord.currentCJAveragePrice * StockRecord.HQRecord.currentCJ);
                            if (newKLine.high < StockRecord.HQRecord.nLastPrice) {
                                newKLine.high = StockRecord.HQRecord.nLastPrice;
                            }
                            if (newKLine.low > StockRecord.HQRecord.nLastPrice) {
                                newKLine.low = StockRecord.HQRecord.nLastPrice;
                            }
                            newKLine.close = StockRecord.HQRecord.nLastPrice;
                            newKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                            newKLine.ccl = StockRecord.HQRecord.dOpenInterest;
                        }
                    } else {
                        for (int i = klineCount; i <= index; i++) {
                            if (i == index) {
                                PbKLineRecord lastKLine = new PbKLineRecord();
                                lastKLine.date = StockRecord.HQRecord.nUpdateDate;
                                lastKLine.volume = (long) StockRecord.HQRecord.currentCJ;
                                lastKLine.amount = (long) (StockRecord.HQRecord.currentCJAveragePrice * StockRecord.HQRecord.currentCJ);
                                lastKLine.high = StockRecord.HQRecord.nLastPrice;
                                lastKLine.low = StockRecord.HQRecord.nLastPrice;
                                lastKLine.open = StockRecord.HQRecord.nLastPrice;
                                lastKLine.close = StockRecord.HQRecord.nLastPrice;
                                lastKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                                lastKLine.time = TradingTimeUtil.getTimeByMinuteIndex((index + 1) * minInc, StockRecord) * 100;

                                lastKLine.ccl = StockRecord.HQRecord.dOpenInterest;

                                if (minuteKLineArray.size() >= 800) {
                                    minuteKLineArray.remove(0);
                                }
                                minuteKLineArray.add(lastKLine);
                                klineCount++;
                            } else {
                                if (minuteKLineArray.size() > 0) {
                                    PbKLineRecord lastKLine = new PbKLineRecord();
                                    lastKLine.date = minuteKLineArray.get((minuteKLineArray.size() - 1)).date;
                                    lastKLine.volume = 0L;
                                    lastKLine.amount = 0L;
                                    lastKLine.high = minuteKLineArray.get((minuteKLineArray.size() - 1)).open;
                                    lastKLine.low = minuteKLineArray.get((minuteKLineArray.size() - 1)).open;
                                    lastKLine.open = minuteKLineArray.get((minuteKLineArray.size() - 1)).open;
                                    lastKLine.close = minuteKLineArray.get((minuteKLineArray.size() - 1)).open;
                                    lastKLine.clearPrice = minuteKLineArray.get((minuteKLineArray.size() - 1)).clearPrice;
                                    lastKLine.time = TradingTimeUtil.getTimeByMinuteIndex((i + 1) * minInc, StockRecord) * 100;

                                    lastKLine.ccl = minuteKLineArray.get((minuteKLineArray.size() - 1)).ccl;

                                    if (minuteKLineArray.size() >= 800) {
                                        minuteKLineArray.remove(0);
                                    }
                                    minuteKLineArray.add(lastKLine);
                                    klineCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rules as updateWeekKLine, with TradingTimeUtil.isSameMonth deciding whether the push
     * extends the newest month bar or starts a new one.
     */
    public void updateMonthKLine(PbStockRecord StockRecord, boolean prcOrVolChange, ArrayList<PbKLineRecord> monthKLineArray) {
        if (prcOrVolChange) {
            if (null != StockRecord) {
                if (StockRecord.HQRecord.nLastPrice == 0 && StockRecord.HQRecord.nOpenPrice == 0) {
                    return;
                }
                int nKLineNum = monthKLineArray.size();
                if (nKLineNum != 0 && ((StockRecord.HQRecord.nTradeDate <= monthKLineArray.get(nKLineNum - 1).date) || TradingTimeUtil.isSameMonth(StockRecord.HQRecord.nTradeDate, monthKLineArray.get(nKLineNum - 1).date))) {
                    if (StockRecord.HQRecord.nTradeDate >= monthKLineArray.get(nKLineNum - 1).date && TradingTimeUtil.isSameMonth(StockRecord.HQRecord.nTradeDate, monthKLineArray.get(nKLineNum - 1).date)) {
                        PbKLineRecord newKLine = monthKLineArray.get(nKLineNum - 1);
                        newKLine.volume += (long) StockRecord.HQRecord.currentCJ;
                        newKLine.amount += (long) (StockRecord.HQRecord.currentCJAveragePrice * StockRecord.HQRecord.currentCJ);
                        newKLine.ccl = StockRecord.HQRecord.dOpenInterest;

                        int highPrice = StockRecord.HQRecord.nHighPrice;
                        if (adjustMode == 2) {
                            highPrice = MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nHighPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                        }
                        if (newKLine.high < highPrice) {
                            newKLine.high = highPrice;
                        }
                        int lowPrice = StockRecord.HQRecord.nLowPrice;
                        if (adjustMode == 2) {
                            lowPrice = MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nLowPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                        }
                        if (newKLine.low > lowPrice && StockRecord.HQRecord.nLowPrice > 0) {
                            newKLine.low = lowPrice;
                        }

                        int newClose = StockRecord.HQRecord.nLastPrice;
                        if (adjustMode == 2) {
                            newClose = MarketTypeUtil.adjustPrice(StockRecord.HQRecord.nLastPrice, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                        }
                        newKLine.close = newClose;
                        newKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                        newKLine.date = StockRecord.HQRecord.nTradeDate;
                    }
                } else {
                    if (nKLineNum >= 800) {
                        PbLog.e("nKLineNum > MAX_KLINE_NUM");
                        monthKLineArray.remove(0);
                    }
                    PbKLineRecord lastKLine = new PbKLineRecord();
                    lastKLine.date = StockRecord.HQRecord.nTradeDate;
                    lastKLine.volume = (long) StockRecord.HQRecord.volume;
                    lastKLine.amount = (long) StockRecord.HQRecord.amount;

                    lastKLine.high = StockRecord.HQRecord.nHighPrice;
                    lastKLine.low = StockRecord.HQRecord.nLowPrice;
                    lastKLine.open = StockRecord.HQRecord.nOpenPrice;
                    lastKLine.close = StockRecord.HQRecord.nLastPrice;
                    lastKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                    lastKLine.ccl = StockRecord.HQRecord.dOpenInterest;

                    if (adjustMode == 2) {
                        adjustKLinePrice(lastKLine, StockRecord.PriceRate, adjustFactorA, adjustFactorB);
                    }

                    monthKLineArray.add(lastKLine);
                }
            }
        }
    }

    /**
     * Applies a push to the bars of views 6, 8 and 11 kept in dayKLineData, with the same update,
     * ignore and fill rules as updateCustomMinuteKLine. Period 7 uses index = minutes minus one,
     * without rounding up. For example, 47 minutes give index 46. Periods 4 and 5 round up to 5 or
     * 60 minutes.
     */
    public void updateMinuteKLine(PbStockRecord StockRecord, boolean prcOrVolChange, ArrayList<PbKLineRecord> minuteKLineArray) {
        if (prcOrVolChange) {
            if (null != StockRecord) {
                if (StockRecord.HQRecord.nLastPrice == 0 && StockRecord.HQRecord.nOpenPrice == 0) {
                    return;
                }
                if (StockRecord.HQRecord == null) {
                    return;
                }
                if (!StockRecord.HQRecord.bPriceOrVolumeUpdated) {
                    return;
                }
                StockRecord.HQRecord.bPriceOrVolumeUpdated = false;
                if (TradingTimeUtil.isInTradingTime((StockRecord.HQRecord.nUpdateTime / 100000), StockRecord)) {
                    int totalMinute = QuoteFormatter.getElapsedTradingMinutes((StockRecord.HQRecord.nUpdateTime / 1000), StockRecord);
                    int nKLineNum = minuteKLineArray.size();
                    int minInc = 1;
                    int index = 0;
                    if (getCurrentPeriod() == 7) {
                        minInc = 1;
                        index = totalMinute / minInc - 1;
                    } else if (getCurrentPeriod() == 4) {
                        minInc = 5;
                        index = totalMinute / minInc + (totalMinute % minInc == 0 ? 0 : 1) - 1;
                    } else if (getCurrentPeriod() == 5) {
                        minInc = 60;
                        index = totalMinute / minInc + (totalMinute % minInc == 0 ? 0 : 1) - 1;
                    }
                    if (index <= klineCount - 1 && nKLineNum > 0) {
                        if (index == klineCount - 1 && nKLineNum > 0) {
                            PbKLineRecord newKLine = minuteKLineArray.get(nKLineNum - 1);
                            newKLine.volume += (long) StockRecord.HQRecord.currentCJ;
                            newKLine.amount += (long) (StockRecord.HQRecord.currentCJAveragePrice * StockRecord.HQRecord.currentCJ);
                            if (newKLine.high < StockRecord.HQRecord.nLastPrice) {
                                newKLine.high = StockRecord.HQRecord.nLastPrice;
                            }
                            if (newKLine.low > StockRecord.HQRecord.nLastPrice) {
                                newKLine.low = StockRecord.HQRecord.nLastPrice;
                            }
                            newKLine.close = StockRecord.HQRecord.nLastPrice;
                            newKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                            newKLine.ccl = StockRecord.HQRecord.dOpenInterest;
                        }
                    } else {
                        for (int i = klineCount; i <= index; i++) {
                            if (i == index) {
                                PbKLineRecord lastKLine = new PbKLineRecord();
                                lastKLine.date = StockRecord.HQRecord.nUpdateDate;
                                lastKLine.volume = (long) StockRecord.HQRecord.currentCJ;
                                lastKLine.amount = (long) (StockRecord.HQRecord.currentCJAveragePrice * StockRecord.HQRecord.currentCJ);
                                lastKLine.high = StockRecord.HQRecord.nLastPrice;
                                lastKLine.low = StockRecord.HQRecord.nLastPrice;
                                lastKLine.open = StockRecord.HQRecord.nLastPrice;
                                lastKLine.close = StockRecord.HQRecord.nLastPrice;
                                lastKLine.clearPrice = StockRecord.HQRecord.nClearPrice;
                                lastKLine.time = TradingTimeUtil.getTimeByMinuteIndex((index + 1) * minInc, StockRecord) * 100;

                                lastKLine.ccl = StockRecord.HQRecord.dOpenInterest;

                                if (minuteKLineArray.size() >= 800) {
                                    minuteKLineArray.remove(0);
                                }
                                minuteKLineArray.add(lastKLine);
                                klineCount++;
                            } else {
                                if (minuteKLineArray.size() > 0) {
                                    PbKLineRecord lastKLine = new PbKLineRecord();
                                    lastKLine.date = minuteKLineArray.get((minuteKLineArray.size() - 1)).date;
                                    lastKLine.volume = 0L;
                                    lastKLine.amount = 0L;
                                    lastKLine.high = minuteKLineArray.get((minuteKLineArray.size() - 1)).open;
                                    lastKLine.low = minuteKLineArray.get((minuteKLineArray.size() - 1)).open;
                                    lastKLine.open = minuteKLineArray.get((minuteKLineArray.size() - 1)).open;
                                    lastKLine.close = minuteKLineArray.get((minuteKLineArray.size() - 1)).open;
                                    lastKLine.clearPrice = minuteKLineArray.get((minuteKLineArray.size() - 1)).clearPrice;
                                    lastKLine.time = TradingTimeUtil.getTimeByMinuteIndex((i + 1) * minInc, StockRecord) * 100;

                                    lastKLine.ccl = minuteKLineArray.get((minuteKLineArray.size() - 1)).ccl;

                                    if (minuteKLineArray.size() >= 800) {
                                        minuteKLineArray.remove(0);
                                    }
                                    minuteKLineArray.add(lastKLine);
                                    klineCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Appends one deal built from the pushed quote, timed at nUpdateTime / 1000. It is added only
     * when its time is later than the last deal's and its volume is positive. The oldest deal is
     * dropped once 12 or more are held.
     */
    public void updateDealData(PbStockRecord StockRecord, boolean hasNewData) {
        if (hasNewData) {
            PbDealRecord dealRecord = new PbDealRecord();
            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            dealRecord.volume = stockRecord.HQRecord.currentCJ;
            int nTrendNum = dealData.size();
            boolean shoulAdd = false;
            if (nTrendNum == 0 || dealRecord.time > dealData.get(nTrendNum - 1).time) {
                shoulAdd = true;
            }

            if (shoulAdd && (dealRecord.volume > 0.0)) {
                dealRecord.now = stockRecord.HQRecord.nLastPrice;
                dealRecord.inoutflag = (byte) StockRecord.HQRecord.nTradeDirect;

                if (nTrendNum >= 12) {
                    dealData.remove(0);
                }
                dealData.add(dealRecord);
            }
        }
    }

    /**
     * Merges a push into the intraday series at minute resolution, nUpdateTime / 100000. A push in
     * the last record's minute adds its volume and updates the price there. A later minute appends
     * a record while the list holds at most 1500. An earlier minute is ignored. For example, a
     * last record at 1031 and a push at 1031 merge, while a push at 1032 adds a record.
     */
    public void updateTrendData(PbStockRecord StockRecord, boolean hasNewData) {
        if (hasNewData) {
            PbTrendRecord trendRecord = new PbTrendRecord();

            trendRecord.time = StockRecord.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = StockRecord.HQRecord.currentCJ;
            trendRecord.now = StockRecord.HQRecord.nLastPrice;
            trendRecord.date = StockRecord.HQRecord.nTradeDate;
            trendRecord.average = StockRecord.HQRecord.nAveragePrice;

            int nTrendNum = trendData.size();
            boolean shouldAdd = false;

            if (nTrendNum == 0 || trendRecord.time >= trendData.get(trendData.size() - 1).time) {
                shouldAdd = true;
            }

            if (shouldAdd) {
                if (nTrendNum != 0 && trendRecord.time <= trendData.get(trendData.size() - 1).time) {
                    PbTrendRecord newTrend = trendData.get(trendData.size() - 1);
                    newTrend.volume += trendRecord.volume;
                    newTrend.time = trendRecord.time;
                    newTrend.now = trendRecord.now;
                } else if (nTrendNum <= 1500) {
                    trendData.add(trendRecord);
                }
            }
        }
    }

    /**
     * Passes high, low, open and close through MarketTypeUtil.adjustPrice with priceRate and the
     * fragment's adjustFactorA and adjustFactorB. Volume and amount are left as they are.
     */
    public void adjustKLinePrice(PbKLineRecord kLineRec, int priceRate, float factorA, float factorB) {
        kLineRec.high = MarketTypeUtil.adjustPrice(kLineRec.high, priceRate, adjustFactorA, adjustFactorB);
        kLineRec.low = MarketTypeUtil.adjustPrice(kLineRec.low, priceRate, adjustFactorA, adjustFactorB);
        kLineRec.open = MarketTypeUtil.adjustPrice(kLineRec.open, priceRate, adjustFactorA, adjustFactorB);
        kLineRec.close = MarketTypeUtil.adjustPrice(kLineRec.close, priceRate, adjustFactorA, adjustFactorB);
    }

    /**
     * Number of today's bars for the minute views. The builders set it, and the push updaters
     * raise it for each bar added. fillKLineByViewType subtracts customKLineData.size() from it to
     * find the bars pushed since the build.
     */
    private int klineCount = 0;
    /**
     * Bit 0x01 marks the history reply and bit 0x10 marks today's bars built from the intraday
     * reply. requestKLineInitial clears both, and minute-view pushes apply only when the value is
     * exactly 0x11.
     */
    private int dataReadyFlags = 0;

    /**
     * Index i of periodNames pairs with periodValues[i]. For example, index 3 "15分钟" selects
     * viewType 9.
     */
    String[] periodNames = {"1分钟", "3分钟", "5分钟", "15分钟", "30分钟", "60分钟", "120分钟", "240分钟",};
    int[] periodValues = {6, 7, 8, 9, 10, 11, 12, 13};

    private KlinePopupWindow periodPopup;
    private MinutePeriodAdapter periodAdapter;
    /**
     * Selecting a minute period swaps the flipper to the K-line chart only when the line chart (1,
     * 2 or 20) is showing. Otherwise the current K-line view is re-fed with the new period.
     */
    KlinePopupWindow.ItemClickListener periodSelectListener = new KlinePopupWindow.ItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            minuteRadioButton.setText(periodNames[position]);
            if (viewType == 1 || viewType == 2 || viewType == 20) {
                setViewType(periodValues[position], true);
            } else {
                setViewType(periodValues[position], false);
            }
        }
    };

    /**
     * The minute button makes sure a K-line view exists, turns off FQ mode and opens the period
     * popup. The close button ends the activity with the current viewType. The watch-list button
     * adds or removes this instrument.
     */
    @Override
    public void onClick(View v) {
        new FutureDetailFragment();
        int id = v.getId();
        if (id == R.id.rb_one_minute_kline) {
            if (klineView == null) {
                klineView = new KLineView(hostActivity, stockLayoutFlag == false, true);
                klineView.setKLineListener(this);
            }
            klineView.setFQEnable(false);
            showPeriodPopup(minuteRadioButton);
        } else if (id == R.id.img_pb_big_view_close) {
			Intent intent = new Intent();
			intent.putExtra("viewtype",viewType);
            hostActivity.setResult(1, intent);
            hostActivity.finish();
        } else if (id == R.id.tv_landscape_add_delete_mystock) {
            // Finds the entry by market and case-insensitive contract, then removes it. The flag,
            // label and toast change only when the manager returns zero or more.
            if (selfStockAdded) {//在自选中
                int selfStockArraySize = PbSelfStockManager.getInstance().getSelfStockNum();//自选
                int selectIndex = -1;
                for (int i = 0; i < selfStockArraySize; i++) {
                    PbCodeInfo selfStockCodeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (null != selfStockCodeInfo) {
                        if (stockRecord.ContractID.equalsIgnoreCase(selfStockCodeInfo.ContractID) && stockRecord.MarketID == selfStockCodeInfo.MarketID) {
                            selectIndex = i;
                            break;
                        }
                    }
                }
                PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(selectIndex);
                int re = PbSelfStockManager.getInstance().delSelfStock(hqSourceId, hqSourceIdExt, "3", codeInfo);
                if (re >= 0) {
                    selfStockAdded = false;
                    addDeleteButton.setText(R.string.IDS_JiaZiXuan);
                    Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_LONG).show();
                }
            } else {//不在自选中

                // Adds a code info built from the record. Zero or more is success and changes the
                // flag and label. -1 and -2 show their own toasts and leave the state as it was.
                PbCodeInfo codeInfo = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupOffset, stockRecord.ContractName, stockRecord.GroupFlag);
                ArrayList<PbCodeInfo> arrayList = new ArrayList<PbCodeInfo>(1);
                arrayList.add(codeInfo);
                int re = PbSelfStockManager.getInstance().addSelfStock(hqSourceId, hqSourceIdExt, "3", arrayList);
                if (re >= 0) {
                    selfStockAdded = true;
                    addDeleteButton.setText(R.string.IDS_ShanZiXuan);
                    Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_LONG).show();
                } else if (re == -1) {
                    Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_LONG).show();
                } else if (re == -2) {
                    Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds a new popup and adapter over periodNames on each click. The chosen index goes to
     * periodSelectListener.
     */
    private void showPeriodPopup(View anchor) {
        periodPopup = new KlinePopupWindow(hostActivity, anchor, false);
        periodAdapter = new MinutePeriodAdapter(hostActivity, periodNames);
        periodPopup.setAdapter(periodAdapter);
        periodPopup.setItemClickListener(periodSelectListener);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_fenshi) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }
            minuteRadioButton.setText("分钟");
            if (viewType != 20) {
                setViewType(2, true);
            } else {
                setViewType(2, false);
            }
        } else if (checkedId == R.id.rb_fiveday) {
            if (klineView != null) {
                klineView.setFQEnable(true);
            }
            minuteRadioButton.setText("分钟");
            if (viewType == 2) {
                setViewType(20, false);
            } else {
                setViewType(20, true);
            }
        } else {
            if (checkedId == R.id.rb_ri_kline) {
                if (klineView != null) {
                    klineView.setFQEnable(true);
                }
                minuteRadioButton.setText("分钟");
                if (viewType != 2 && viewType != 20) {
                    setViewType(3, false);
                } else {
                    setViewType(3, true);
                }
            } else if (checkedId == R.id.rb_week_kline) {
                if (klineView != null) {
                    klineView.setFQEnable(true);
                }
                minuteRadioButton.setText("分钟");
                if (viewType != 2 && viewType != 20) {
                    setViewType(4, false);
                } else {
                    setViewType(4, true);
                }
            } else if (checkedId == R.id.rb_month_kline) {
                if (klineView != null) {
                    klineView.setFQEnable(true);
                }
                minuteRadioButton.setText("分钟");
                if (viewType != 2 && viewType != 20) {
                    setViewType(5, false);
                } else {
                    setViewType(5, true);
                }
            }
        }
    }

    /**
     * Returns the K-line view's period, or 1 when no K-line view has been built yet.
     */
    public int getCurrentPeriod() {
        if (klineView != null) {
            return klineView.getPeriod();
        }
        return 1;
    }

    public void resetKLineViewParam() {
        if (klineView != null) {
            klineView.resetKLineParam();
        }
    }
}
