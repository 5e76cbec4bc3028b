/*
 * Draws a minute-by-minute price chart for one instrument. A horizontal row holds a vertical
 * column (legend strip plus the drawing view) and, when requested, a right-hand panel taking three
 * tenths of the screen width. Data lists are fetched from PbGlobalData at construction,
 * setStockRecords supplies session lengths and the base price, and refresh makes the inner view
 * recompute its geometry and redraw. A long press, caught by a GestureDetector, selects the
 * nearest minute and shows a floating detail popup plus a crosshair; later moves follow the finger
 * until it lifts. The outer layout and inner view share selection index, touch height, popup side
 * and plot edges through outer fields.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.ColorConfig;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

//分时主图
public class TrendDetailLayout extends FrameLayout implements View.OnTouchListener {
    public static final String logTag = TrendDetailLayout.class.getSimpleName();
    // 长按
    public static final int TOUCH_STATE_LONGPRESS = 2;
    // 触摸状态
    public static int touchState;
    /**
     * Chooses which popup row is visible: true shows the amount row and hides the ccl row, false
     * does the reverse. It is set through setShowCJE and read on every popup update, so a change
     * shows up the next time the popup content is rebuilt.
     */
    boolean showAmount;
    public LinearLayout legendLayout;
    public TrendChartView trendChart;
    /**
     * Created in initViews only when showRight is true at construction, otherwise it stays null.
     * The panel pass-through methods and layoutWithRightPanel call it without a null check, so
     * they need the panel to exist.
     */
    private Pb_Ctrl_Trend_RightPanel rightPanel;
    public ImageButton switchButton;
    private Context context;
    /**
     * Screen size used to split the width 7:3 between chart column and right panel, and to give
     * the panel a height of two fifths of the screen on each refresh.
     */
    private DisplayMetrics displayMetrics;
    private LinearLayout rootLayout;
    private LinearLayout trendContainer;
    /**
     * Both params are kept as fields so layoutWithRightPanel and layoutTrendOnly can resize and
     * reuse them after construction instead of building new ones.
     */
    private LinearLayout.LayoutParams lpParamsCtrl;
    private LinearLayout.LayoutParams lPTrend;
    // 基准价
    private int baseAverage;
    /**
     * Rows inside the popup. They are looked up again on every popup update because the popup view
     * is inflated anew after each dismissal.
     */
    View amountView;
    View ccView;
    private PbStockRecord stockRecord;
    private PbStockRecord compareStockRecord;
    /**
     * Passed to the right panel on refresh; this class does not read its contents itself.
     */
    private ArrayList<PbDealRecord> dealList;
    private ArrayList<PbTrendRecord> trendList;
    /**
     * Flattened five-day series, rebuilt by computeLayout on every layout change or refresh in
     * five-day mode. The popup, the crosshair's time tag, touch indexing and the five-day price,
     * average and ccl lines all index into it.
     */
    private ArrayList<PbTrendRecord> expandedTrendList;
    /**
     * Per-day dates, used only to label day slots whose record list is empty.
     */
    private ArrayList<Integer> fiveDayDates;
    private ArrayList<PbTrendRecord> stockTrendList;
    /**
     * One record list per day. Index 0 is drawn in the rightmost day slot and higher indexes
     * further left, as the (4 - i) slot arithmetic in the drawing code shows.
     */
    private ArrayList<ArrayList<PbTrendRecord>> fiveDayTrendList;
    /**
     * Record last written by updatePopupContent. The crosshair's price tag reads it and shows a
     * placeholder while it is still null.
     */
    private PbTrendRecord currentRecord;
    public PbGlobalData globalData;
    /**
     * Number of minute slots across one trading day. The x scale divides the plot width by it (or
     * by five times it), and five-day placeholders and day offsets are measured in it. It stays
     * 241 until setStockRecords computes a value.
     */
    private int tradeMinutes = 241;
    /**
     * Decides at construction whether the right panel exists; changing it later through
     * setShowRight only gates the panel update in refresh.
     */
    private boolean showRight = true;
    /**
     * True while a popup view is attached. refresh re-shows the popup when it is set, and
     * drawCrosshair draws only when it is set.
     */
    public boolean popupVisible;
    /**
     * Index of the selected minute in trendList, or in expandedTrendList in five-day mode.
     * updateSelectIndex sets it and it becomes -1 when the list is empty; dismissing the popup
     * does not reset it.
     */
    private int selectIndex;
    /**
     * Turns on the compare line in drawing and, at construction, keeps the two-entry legend
     * visible.
     */
    private boolean compareMode;
    /**
     * Vertical position of the crosshair's horizontal line. The touch handlers first store the
     * finger's y, then snap it to the selected record's price whenever a record exists.
     */
    private int touchY;
    /**
     * Floating detail view added as a child of this layout. It is null whenever no popup is shown,
     * so showPopup inflates a new one after each dismissal.
     */
    private View popupView;
    /**
     * Fixed popup width in pixels from a dimension resource. It sizes the popup's layout params
     * and right-aligns the popup against plotRightX.
     */
    private int popupWidth;
    TextView popupTimeText;
    TextView popupPriceText;
    TextView popupAverageText;
    TextView popupDownText;
    TextView popupTurnoverText;
    TextView popupHoldText;
    TextView popupAmountText;
    /**
     * fiveDayMode switches every drawing, indexing and touch path between the single-day list and
     * the five-day lists. fullWidth only reaches the hidden-panel branch of initViews, where both
     * of its branches set the same params.
     */
    private boolean fiveDayMode = false, fullWidth = false;

    /**
     * Copies of the inner view's plot edges, written by computeLayout so updateSelectIndex can
     * turn a touch x into an index with the same edges the drawing uses. They are -1 until the
     * first layout pass.
     */
    private int plotRightX = -1;
    private int plotLeftX = -1;
    /**
     * Gap in pixels kept between the switch button and both the plot's right edge and the top of
     * the volume box.
     */
    private int switchMargin = 5;
    private int axisHeight = 28;
    private int axisWidth = 28;
    private static final int topPadding = 16;
    private static final float minScale = 0f;
    private static final long idleMillis = 1555L;

    private GestureDetector gestureDetector;
    private boolean compareEnabled = false, trendHidden = false;
    /**
     * Which side the popup sits on: 1 pins it to the left plot edge and 2 right-aligns it to the
     * right edge. The initial 0 leaves its x unset. setPopPosition picks the side opposite the
     * finger.
     */
    private int popupPosition = 0;
    /**
     * When false, switchButton stays null and neither initViews nor the chart's onLayout touches
     * it.
     */
    private boolean showSwitch = true;

    /**
     * Stores the flags before initData and initViews run, because initViews reads showRight,
     * compareMode, fullWidth and showSwitch to build the view tree. The touch listener is attached
     * last, once the chart view that gestures are dispatched to exists.
     */
    public TrendDetailLayout(Context context, boolean showRight,
                             boolean compareMode, boolean fullWidth,
                             boolean showSwitch) {
        super(context);
        this.showRight = showRight;
        this.context = context;
        this.compareMode = compareMode;
        this.showSwitch = showSwitch;
        this.fullWidth = fullWidth;
        this.initData(this.context);
        this.initViews(this.context);
        // onTouch forwards every touch event to this detector. Its long-press callback is the only
        // place where touchState becomes the long-press state, which is what opens the popup and
        // lets later moves drive the crosshair.
        this.gestureDetector = new GestureDetector(context, new LongPressListener());
        setTouchEnable(true);
    }

    /**
     * Turning touch off removes the listener entirely, so no long press can start and an open
     * popup is not closed by lifting a finger.
     */
    public void setTouchEnable(boolean touchEnable) {
        if (touchEnable) {
            setClickable(true);
            setOnTouchListener(this);
        } else {
            setClickable(false);
            setOnTouchListener(null);
        }
    }

    /**
     * Only stores the flags. Geometry, scales and the expanded five-day list are rebuilt on the
     * next refresh or layout pass, so call refresh afterwards. The legend's visibility is not
     * changed here.
     */
    public void setDisplayMode(boolean fiveDayMode, boolean compareMode) {
        this.fiveDayMode = fiveDayMode;
        this.compareMode = compareMode;
    }

    /**
     * Read by computeLayout, which hides the legend when the flag is set, so it takes effect on
     * the next layout pass or refresh rather than immediately.
     */
    public void setQhQqTrendHide(boolean isHide) {
        this.trendHidden = isHide;
    }

    /**
     * Replaces the row's children with the chart column alone; the right panel, if any, stays
     * alive but detached from the tree.
     */
    public void layoutTrendOnly() {
        rootLayout.removeAllViews();
        // lPTrend.height is -1 (match parent) in every branch of initViews, so the column fills
        // the available height.
        int chartHeight = lPTrend.height;
        rootLayout.addView(trendContainer, new FrameLayout.LayoutParams(-1, chartHeight));
    }

    /**
     * Recomputes the 7:3 split from the current screen width, so calling it after the screen size
     * changes re-divides the new width. It needs rightPanel to exist.
     */
    public void layoutWithRightPanel() {
        rootLayout.removeAllViews();
        lPTrend.width = (displayMetrics.widthPixels * 7 / 10);
        lpParamsCtrl.width = (displayMetrics.widthPixels * 3 / 10);
        rootLayout.addView(trendContainer, lPTrend);
        rootLayout.addView(rightPanel, lpParamsCtrl);
    }

    private void initData(Context context) {
        // 分时图初始化
        globalData = PbGlobalData.getInstance();
        /* 获取屏幕的宽、高(dpi)信息 */
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
        // These lists are fetched once here and this class never fetches them again, so every
        // later draw, touch and popup reads whatever these same list objects hold at that moment.
        dealList = globalData.getDealDataArray();
        // 1分钟线
        trendList = globalData.getTrendDataArray();
        // 五日内分时数据
        expandedTrendList = new ArrayList<PbTrendRecord>();
        fiveDayDates = globalData.getTrendDateFive();
        // 同股对照1分钟线
        stockTrendList = globalData.getTrendStockDataArray();
        // 五日分时线
        fiveDayTrendList = globalData.getTrendDataArrayFive();
        // Read up front because showPopup positions the popup with this width rather than a
        // measured one.
        popupWidth = getResources().getDimensionPixelSize(R.dimen.pb_detail_pop_width);
    }

    /**
     * Builds the tree row → chart column (legend, chart view) plus the optional right panel, wraps
     * the row in an inner FrameLayout, and adds the switch button as a sibling on top so
     * layoutSwitchButton can position it freely.
     */
    private void initViews(Context context) {
        FrameLayout fl = new FrameLayout(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        trendContainer = new LinearLayout(context);
        trendContainer.setOrientation(LinearLayout.VERTICAL);

        legendLayout = new LinearLayout(context);
        legendLayout.setOrientation(LinearLayout.HORIZONTAL);
        legendLayout.setGravity(Gravity.CENTER_VERTICAL);
        legendLayout.setPadding(5, 0, 0, 0);
        // TextView.setTextSize(float) takes scaled-pixel units, so the pixel dimension is
        // converted down first to keep the legend text at the resource's size.
        float fontSize= QuoteFormatter.px2dp(context,getResources().getDimension(R.dimen.pb_screen_F));
        ImageView iv01 = new ImageView(context);
        iv01.setBackgroundResource(R.drawable.pb_point01);
        iv01.setPadding(5, 2, 2, 2);
        legendLayout.addView(iv01);
        TextView txt01 = new TextView(context);
        txt01.setTextColor(Color.GRAY);
        txt01.setText("期权走势");
        txt01.setTextSize(fontSize);
        txt01.setPadding(0, 0, 10, 0);
        legendLayout.addView(txt01);
        ImageView iv02 = new ImageView(context);
        iv02.setBackgroundResource(R.drawable.pb_point02);
        iv02.setPadding(2, 2, 2, 2);
        legendLayout.addView(iv02);
        TextView txt02 = new TextView(context);
        txt02.setTextColor(Color.GRAY);
        txt02.setTextSize(fontSize);
        txt02.setText("正股走势");
        legendLayout.addView(txt02);
        legendLayout.setVisibility(View.VISIBLE);
        trendContainer.addView(legendLayout);

        // At construction trendHidden still holds its default false, because its setter can only
        // run afterwards, so here only compareMode decides whether the legend is hidden.
        // computeLayout applies trendHidden later.
        if (trendHidden || !compareMode) {
            if (legendLayout == null)
                return;
            legendLayout.setVisibility(View.GONE);
        }

        trendChart = new TrendChartView(context);//分时线
        trendContainer.addView(trendChart);
        // Both params start at 0×0 and get their real sizes in one of the branches below.
        lPTrend = new LinearLayout.LayoutParams(0, 0);

        lpParamsCtrl = new LinearLayout.LayoutParams(0, 0);
        // The split is taken from the screen width, not from this view's own width: on a 1080 px
        // screen the chart column gets 756 px and the panel 324 px.
        if (showRight) {// 显示右边的
            lPTrend.width = displayMetrics.widthPixels * 7 / 10;
            lPTrend.height = -1;
            lpParamsCtrl.width = displayMetrics.widthPixels * 3 / 10;
            lpParamsCtrl.height = -1;
            rootLayout.addView(trendContainer, this.lPTrend);//图形
            rightPanel = new Pb_Ctrl_Trend_RightPanel(context);//价格表
            rootLayout.addView(rightPanel, this.lpParamsCtrl);
        } else {//隐藏右侧价格表
            if (fullWidth) {
                lPTrend.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lPTrend.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lPTrend.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lPTrend.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            // The panel params are zeroed but kept, so layoutWithRightPanel can still resize them
            // later; no panel view is created in this branch.
            lpParamsCtrl.width = 0;
            lpParamsCtrl.height = 0;
            rootLayout.addView(trendContainer, this.lPTrend);
        }
        FrameLayout.LayoutParams lpParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fl.addView(rootLayout, lpParams);
        // The wrapper is added before the switch button, so the button, added after it, draws
        // above the chart.
        this.addView(fl);// 主界面
        if (showSwitch) {
            switchButton = new ImageButton(this.context);
            switchButton.setBackgroundResource(R.drawable.pb_selector_hq_detail_switch_button);
            // The id lets outside code find the button with findViewById; this class attaches no
            // click handling to it.
            switchButton.setId(R.id.trend_switch_btn);
            LayoutParams fparams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.addView(switchButton, fparams);
        }
    }

    /**
     * This method and the two after it delegate to the right panel, which exists only when
     * showRight was true at construction.
     */
    public void clearRightPanel() {
        rightPanel.clear();
    }

    public void pauseRightPanel() {
        rightPanel.pause();
    }

    public void resumeRightPanel() {
        rightPanel.resume();
    }

    /**
     * Only forwards the record to the right panel; the chart's own stockRecord comes from
     * setStockRecords.
     */
    public void setStockRecord(PbStockRecord stockRecord) {
        if (stockRecord != null) {
            rightPanel.setStockRecord(stockRecord);
        }
    }

    /**
     * Call this before refresh: computeLayout and every draw method read tradeMinutes, baseAverage
     * and the two records set here, and drawAll draws nothing while stockRecord is null.
     */
    public void setStockRecords(PbStockRecord stockRecord,
                                PbStockRecord compareStockRecord) {
        this.stockRecord = stockRecord;
        this.compareStockRecord = compareStockRecord;
        if (this.stockRecord != null) {
            // tradeMinutes becomes the sum of each session's minutes plus one. Sessions of 120 and
            // 120 minutes give 241. With a null record, no sessions or a non-positive total it
            // falls back to 241.
            tradeMinutes = 0;
            for (int i = 0; i < this.stockRecord.TradeFields; i++) {
                tradeMinutes += PbSTD.getMinutes(
                        this.stockRecord.Start[i],
                        this.stockRecord.End[i]);
            }
        }
        if (tradeMinutes <= 0) {
            tradeMinutes = 241;
        } else {
            tradeMinutes += 1;
        }
        // Recomputed on every call, so switching records also moves the chart's zero line and the
        // popup's change percentage.
        this.baseAverage = MarketTypeUtil.getBasePrice(this.stockRecord);
    }

    /**
     * Both dispatchers hand the raw event to the chart view, which maps the touch x to a record
     * index and opens or moves the popup.
     */
    private void onLongPressDispatch(MotionEvent event) {
        trendChart.handleLongPress(event);
    }

    private void onScrollDispatch(MotionEvent event) {
        trendChart.handleScroll(event);
    }

    /**
     * Runs on each data update. The chart recomputes geometry and scales and redraws, the right
     * panel receives the record, the deal list and a height, and an open popup is rebuilt so its
     * text matches the new data.
     */
    public void refresh() {
        if (trendChart != null) {
            trendChart.refresh();
        }
        if (showRight) {
            if (rightPanel != null) {
                // The height is two fifths of the screen height: on a 1920 px tall screen the
                // panel is given 768 px.
                rightPanel.updateData(stockRecord, dealList, (displayMetrics.heightPixels * 2) / 5);
            }
        }
        if (this.popupVisible) {
            this.showPopup();
        }
    }

    /**
     * Removes and forgets the popup view so the next showPopup inflates a fresh one.
     * fromInvalidate asks the chart to redraw so the crosshair disappears; callers passing false
     * invalidate the chart themselves. It does nothing when no popup exists, leaving popupVisible
     * as it is.
     */
    private void dismissPopup(boolean fromInvalidate) {
        if (popupView != null) {
            if (popupView.getParent() != null)
                removeView(popupView);
            popupView = null;
            popupVisible = false;
            if (fromInvalidate && trendChart != null)
                trendChart.invalidate();
        }
    }

    /**
     * Can return -1 for an empty list, or the last selected index after the popup has closed,
     * since dismissal leaves it unchanged.
     */
    public int getCurrentSelectIndex() {
        return selectIndex;
    }

    /**
     * Does not add or remove the panel; it only gates the panel update in refresh.
     */
    public void setShowRight(boolean showRight) {
        this.showRight = showRight;
    }

    /**
     * Checks selectIndex against the list for the current mode and dismisses instead when it is
     * out of range, which covers the -1 that updateSelectIndex produces for an empty list.
     * Otherwise it inflates and attaches the popup once, fills its fields and places it at the
     * plot top on the side chosen by popupPosition.
     */
    public void showPopup() {
        if (fiveDayMode) {
            if (selectIndex < 0 || selectIndex >= expandedTrendList.size()) {
                PbLog.d(logTag, "PopupInfo--->DismissInfo");
                this.dismissPopup(false);
                return;
            }
        } else {
            if (selectIndex < 0 || selectIndex >= trendList.size()) {
                PbLog.d(logTag, "PopupInfo--->DismissInfo");
                this.dismissPopup(false);
                return;
            }
        }
        if (popupView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            popupView = layoutInflater.inflate(R.layout.pb_hq_detail_pop_trendline_info, null);
            FrameLayout.LayoutParams popupParams = new FrameLayout.LayoutParams(popupWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.addView(popupView, popupParams);
        }
        this.updatePopupContent();

        // Position 1 pins the popup to the left plot edge and position 2 right-aligns it. For a
        // plot ending at x 1005 and a popup 300 px wide, position 2 puts its left side at 705.
        if (popupPosition == 1) {
            popupView.setX(trendChart.plotLeftX);
        } else if (popupPosition == 2 && popupWidth != 0) {
            popupView.setX(trendChart.plotRightX - popupWidth);
        }
        // The y is taken from the inner view's plotTopY, so the popup's top lines up with the top
        // edge of the price box.
        popupView.setY(trendChart.plotTopY);
        popupVisible = true;
    }

    /**
     * Copies the selected record (from expandedTrendList in five-day mode) into currentRecord and
     * writes time, price, average, change, volume, ccl and amount into the popup's text views. It
     * needs popupView and stockRecord; showPopup inflates the popup before calling it.
     */
    private void updatePopupContent() {
        if (trendList != null) {
            if (fiveDayMode) {
                if (selectIndex < 0 || selectIndex >= expandedTrendList.size())
                    return;
                currentRecord = expandedTrendList.get(selectIndex);
            } else {
                if (selectIndex < 0 || selectIndex >= trendList.size())
                    return;
                currentRecord = trendList.get(selectIndex);
            }

            // 日期
            String yearBigString = PbSTD
                    .getDateSringyyyymmdd(currentRecord.date);
            // Takes the last four characters of the yyyymmdd string and splits them into their
            // first two and last two, joined by a dash. A string shorter than four characters
            // yields just "-".
            String monthToDay = "";
            if (yearBigString.length() >= 4)
                monthToDay = yearBigString.substring(
                        yearBigString.length() - 4, yearBigString.length());
            String monthString = "";
            String dayString = "";
            if (monthToDay.length() >= 2) {
                monthString = monthToDay.substring(0,
                        monthToDay.length() - 2);
                dayString = monthToDay.substring(monthToDay.length() - 2,
                        monthToDay.length());
            }
            String dateString = monthString + "-" + dayString;
            // 时间
            String timeString = PbSTD
                    .getTimeSringhhmm(currentRecord.time);

            popupTimeText = (TextView) popupView.findViewById(R.id.pop_trendLine_time);
            popupTimeText.setText(dateString + " " + timeString);

            // Prices are integers in the records; formatPrice turns them into text using the
            // record's PriceDecimal and PriceRate, with nLastPrice passed as its reference value.
            String price = QuoteFormatter.formatPrice(currentRecord.now,
                    stockRecord.HQRecord.nLastPrice,
                    stockRecord.PriceDecimal, stockRecord.PriceRate);

            popupPriceText = (TextView) popupView.findViewById(R.id.pop_trendLine_price);
            // The price colour compares the minute's price with nLastClear, not with baseAverage.
            int color = QuoteFormatter.getCompareColorByValue(
                    currentRecord.now,
                    stockRecord.HQRecord.nLastClear);
            popupPriceText.setTextColor(color);
            popupPriceText.setText(price);

            String average = QuoteFormatter.formatPrice(currentRecord.average,
                    stockRecord.HQRecord.nLastPrice,
                    stockRecord.PriceDecimal, stockRecord.PriceRate);

            popupAverageText = (TextView) popupView
                    .findViewById(R.id.pop_trendLine_average);
            int color2 = QuoteFormatter.getCompareColorByValue(
                    currentRecord.now,
                    stockRecord.HQRecord.nLastClear);
            popupAverageText.setTextColor(color2);
            popupAverageText.setText(average);

            // The change is measured against the same base price the chart's zero line uses. For a
            // base of 1000 and a price of 1012, formatPercent receives 12 and 1000, and the result
            // gets a leading "+" because the difference is positive.
            int i4Value = MarketTypeUtil.getBasePrice(stockRecord);
            //上涨
            String upAndDown = QuoteFormatter.formatPercent(
                    currentRecord.now - i4Value, i4Value, 1, true, true);
            upAndDown = (currentRecord.now - i4Value) > 0 ? "+" + upAndDown
                    : upAndDown;
            popupDownText = (TextView) popupView
                    .findViewById(R.id.pop_trendLine_down);
            popupDownText.setTextColor(QuoteFormatter
                    .getCompareColorByValue(currentRecord.now,
                            i4Value));
            popupDownText.setText(upAndDown);
            // The volume is cast to long and formatted with the market's VolUnit and a width
            // argument of 6.
            String turnover = QuoteFormatter
                    .formatLongValue(
                            (long) currentRecord.volume,
                            stockRecord.MarketID,
                            stockRecord.VolUnit,
                            6,
                            false, false);
            popupTurnoverText = (TextView) popupView
                    .findViewById(R.id.pop_trendLine_turnover);
            popupTurnoverText.setText(turnover);

            ccView = popupView.findViewById(R.id.ll_popinof_cc);
            amountView = popupView.findViewById(R.id.ll_popinof_cje);

            // The ccl value and the amount go through the same formatter with the same arguments
            // except for the final flag.
            String hold = QuoteFormatter.formatLongScaled(
                    (long) currentRecord.ccl, stockRecord.MarketID,
                    1,
                    6, false, false);

            popupHoldText = (TextView) popupView
                    .findViewById(R.id.pop_trendLine_hold);
            popupHoldText.setText(hold);
            String amount = QuoteFormatter.formatLongScaled(
                    (long) currentRecord.amount, stockRecord.MarketID,
                    1,
                    6, false, true);

            popupAmountText = (TextView) popupView
                    .findViewById(R.id.pop_trendLine_cje);
            popupAmountText.setText(amount);

            // Only one of the two rows is visible at a time, chosen by showAmount.
            if (showAmount) {
                amountView.setVisibility(View.VISIBLE);
                ccView.setVisibility(View.GONE);
            } else {
                ccView.setVisibility(View.VISIBLE);
                amountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 期权是否显示成交金额
     */
    public void setShowCJE(boolean showCjeFlag) {
        // Takes effect the next time the popup content is rebuilt, which refresh does for an open
        // popup.
        showAmount = showCjeFlag;
    }

    private void updateSelectIndex(int x) {
        // The index is the distance from the left plot edge (in five-day mode from the first
        // day's right-aligned start) divided by the per-minute spacing. A touch outside the data
        // selects the last point, and an empty list gives -1, which showPopup rejects.
        double index = (x - plotLeftX) / trendChart.xScale;
        if (fiveDayMode) {
            // Example: a 1000 px plot, tradeMinutes 241, five-day xScale about 0.83. With three
            // days loaded the first 2 × 241 = 482 slots are empty, so a touch 500 px right of
            // plotLeftX gives about 602.5 − 482 = 120.5, truncated to 120.
            index -= (5 - fiveDayTrendList.size()) * tradeMinutes;
            if (index < 0 || index >= expandedTrendList.size()) {
                selectIndex = expandedTrendList.size() - 1;
            } else {
                selectIndex = (int) index;
            }
        } else {
            // Example: a 1000 px plot and 241 minutes give xScale ≈ 4.149, so a touch 415 px right
            // of plotLeftX gives 100.02, truncated to 100.
            if (index < 0 || index >= trendList.size()) {
                selectIndex = trendList.size() - 1;
            } else {
                selectIndex = (int) index;
            }
        }
    }

    /**
     * Places the button in this layout's coordinates, flush with the plot's right edge less the
     * margin and just below the given y. onLayout passes gridLowerY, so the button sits at the top
     * right of the volume box. It reads the button's measured width.
     */
    private void layoutSwitchButton(int plotRightX, int plotBottomY) {
        int x = plotRightX - switchButton.getMeasuredWidth() - switchMargin;
        int y = switchMargin + plotBottomY;
        switchButton.setX(x);
        switchButton.setY(y);
    }

    /**
     * Tracks touchState, which is static and therefore shared by every instance, and always passes
     * the event on to the gesture detector, whose result becomes the return value. Once the
     * detector's long press has set the state, later moves drive the crosshair.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Only state 1 is reset here; a long-press state survives a second finger lifting.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchState == 1) {
                    touchState = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_LONGPRESS) {
                    // 长按后滑动时，请求不能被父窗口拦截
                    this.requestDisallowInterceptTouchEvent(true);
                    onScrollDispatch(ev);
                }
                break;
            // Lifting the finger ends a long press by removing the popup and redrawing without the
            // crosshair. The state is reset in every case so the next gesture starts clean.
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_LONGPRESS) {
                    dismissPopup(true);
                }
                touchState = -1;
                break;
        }
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * onFling returns false and onScroll only defers to the base class, so the detector itself
     * does not follow drags. After a long press, onTouch's ACTION_MOVE branch does that instead.
     */
    class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {// 长按
            // The state is set before dispatching, so the next ACTION_MOVE reaching onTouch is
            // already routed to handleScroll.
            touchState = TOUCH_STATE_LONGPRESS;
            onLongPressDispatch(e);
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Draws the chart in bands computed by computeLayout: the price box from plotTopY to
     * plotBottomY with the zero line at gridUpperY, a time-label strip up to gridLowerY, and the
     * volume and ccl box from gridLowerY to clientBottom. Every drawing call reads the outer
     * class's lists and records directly.
     */
    public class TrendChartView extends View {
        private int textHeight = 0;// 数据栏中字体高度
        private float textSize = 10;
        private int clientLeft = 0;
        private int clientRight = 0;
        private int clientTop = 0;
        private int plotLeftX = 0;// 主图左坐标
        private int plotRightX = 0;// 主图右坐标
        private int plotTopY = 0;// 主图顶端坐标
        private int gridUpperY = 0;
        private int plotBottomY = 0;
        /**
         * The usable height minus one text line, divided by six. The price box spans four of these
         * rows, two above and two below gridUpperY, and the volume box spans the other two.
         */
        private double rowHeight = 0;
        /**
         * Minutes between the extra marks drawn when the day has a single session; drawTrendLines
         * sets it.
         */
        private int sessionTickSpacing = 0;
        private int gridLowerY = 0;
        private int clientBottom = 0;
        Rect clientRect;// 可用区
        Paint textPaint;// 文字画笔
        Paint linePaint;// 线条画笔
        Paint fillPaint;// 填充画笔
        /**
         * Pixels per minute slot across the plot width.
         */
        private double xScale = 0;
        /**
         * Half of the largest price distance from the base. Each axis label row above or below
         * gridUpperY is one half-range further out.
         */
        private int priceHalfRange;
        /**
         * trendList size captured by computeLayout. drawVolume and drawHoldCurve test it before
         * drawing, and drawTrendLines overwrites it with a fresh size.
         */
        private int dataCount;
        /**
         * Pixels per price unit, chosen so that amount units span the two rows from gridUpperY
         * down to plotBottomY.
         */
        private double priceScale = 0;
        /**
         * These three mirror the fields above for the compare instrument. They are computed around
         * its own last close, so both lines share the zero line at gridUpperY.
         */
        private int stockDataCount;
        private int stockPriceHalfRange;
        private double stockPriceScale = 0;

        /**
         * The text height is measured once from the fixed font dimension; computeLayout subtracts
         * it when dividing the vertical space.
         */
        public TrendChartView(Context context) {
            super(context);
            TrendDetailLayout.this.context = context;
            this.clientRect = new Rect();
            this.textPaint = new Paint();
            this.linePaint = new Paint();
            this.fillPaint = new Paint();
            this.textSize = getResources().getDimension(
                    R.dimen.pb_font_17);
            this.textHeight = QuoteFormatter.getTextHeight(this.textSize);

        }

        /**
         * Recomputes every coordinate and scale from clientRect and the outer data. It runs on
         * each layout change and refresh. In five-day mode it also rebuilds expandedTrendList and
         * fills zero averages in the records, so it must run before drawing or touch indexing uses
         * them.
         */
        private void computeLayout() {
            clientLeft = this.clientRect.left;// 可用区坐标（左）
            clientRight = this.clientRect.right;// 可用区坐标（右）
            this.clientBottom = this.clientRect.height() - 5;// 可用区坐标（底）
            this.clientTop = 0;// 可用区坐标（顶）
            // 主图框架坐标
            PbLog.d(TrendDetailLayout.logTag, "drawInit--->mClientRect--->top = " + this.clientRect.top + ", bottom = " + this.clientRect.bottom);
            this.plotTopY = this.clientTop + 5;
            // Example for a 600 px tall view with 30 px text: clientBottom 595, plotTopY 5,
            // rowHeight (595 − 5 − 30) / 6 ≈ 93.33, gridLowerY 408, gridUpperY 191, plotBottomY
            // 378.
            this.rowHeight = (this.clientBottom - this.plotTopY - this.textHeight) / 6.0;
            this.gridLowerY = (int) (this.clientBottom - 2 * this.rowHeight);
            this.gridUpperY = (int) (this.plotTopY + 2 * this.rowHeight);
            this.plotBottomY = this.gridLowerY - this.textHeight;
            this.textPaint.setTextSize(this.textSize);
            this.plotLeftX = this.clientLeft + 5;
            textPaint.setTextSize(this.textSize);
            this.plotRightX = this.clientRight - 5;
            // Copied out so updateSelectIndex converts touches with exactly the edges used for
            // drawing.
            TrendDetailLayout.this.plotRightX = plotRightX;
            TrendDetailLayout.this.plotLeftX = this.plotLeftX;
            int mTradeMinutes = TrendDetailLayout.this.tradeMinutes;
            // Example: a 1000 px plot and 241 minutes give about 4.149 px per minute. In five-day
            // mode the same width holds 1205 slots, about 0.83 px each.
            if (TrendDetailLayout.this.fiveDayMode) {
                this.xScale = (this.plotRightX - this.plotLeftX)
                        / (double) (mTradeMinutes * 5);
            } else {
                this.xScale = (this.plotRightX - this.plotLeftX)
                        / (double) mTradeMinutes;
            }
            if (trendHidden) {
                if (legendLayout == null) {
                    return;
                }
                legendLayout.setVisibility(View.GONE);
            }

            int maxPrice = 0;
            int minPrice = 0;
            int priceUp = 0;
            int priceDown = 0;
            int amount = 0;

            priceHalfRange = 0;
            dataCount = TrendDetailLayout.this.trendList
                    .size();
            // priceHalfRange was reset to 0 above, but when there is no data or no record,
            // priceScale and the compare values keep whatever the last successful pass set.
            if (dataCount > 0 && TrendDetailLayout.this.stockRecord != null) {
                // The search starts from the day's high and low, falling back to nLastClear when
                // either is 0, so the range always includes them.
                if (TrendDetailLayout.this.stockRecord.HQRecord.nHighPrice != 0) {
                    maxPrice = TrendDetailLayout.this.stockRecord.HQRecord.nHighPrice;
                } else {
                    maxPrice = TrendDetailLayout.this.stockRecord.HQRecord
                            .getnLastClear();
                }
                if (TrendDetailLayout.this.stockRecord.HQRecord.nLowPrice != 0) {
                    minPrice = TrendDetailLayout.this.stockRecord.HQRecord.nLowPrice;
                } else {
                    minPrice = TrendDetailLayout.this.stockRecord.HQRecord
                            .getnLastClear();
                }
                // Walks the day lists from the last index down to 0, so the expanded list runs
                // from the leftmost drawn day to the rightmost. A day with records is appended as
                // it is, an empty but non-null day adds tradeMinutes blank records so later days
                // keep their slots, and a null day adds nothing.
                if (TrendDetailLayout.this.fiveDayMode) {
                    TrendDetailLayout.this.expandedTrendList
                            .clear();
                    for (int i = TrendDetailLayout.this.fiveDayTrendList
                            .size() - 1; i >= 0; i--) {
                        ArrayList<PbTrendRecord> fiveDayTrendList = TrendDetailLayout.this.fiveDayTrendList
                                .get(i);
                        if (fiveDayTrendList != null
                                && fiveDayTrendList.size() > 0) {
                            TrendDetailLayout.this.expandedTrendList
                                    .addAll(fiveDayTrendList);
                            for (int j = 0; j < fiveDayTrendList.size(); j++) {
                                PbTrendRecord record = fiveDayTrendList.get(j);
                                // Zero prices are left out when widening the range.
                                if (record.now != 0) {
                                    maxPrice = Math.max(record.now, maxPrice);
                                    minPrice = Math.min(record.now, minPrice);
                                }
                                // Averages widen the range only inside a band around nLastPrice,
                                // exclusive at both ends: for nLastPrice 1000 only averages above
                                // 200 and below 5000 count.
                                if (record.average != 0
                                        && record.average > TrendDetailLayout.this.stockRecord.HQRecord.nLastPrice / 5
                                        && record.average < TrendDetailLayout.this.stockRecord.HQRecord.nLastPrice * 5) {
                                    maxPrice = Math.max(record.average,
                                            maxPrice);
                                    minPrice = Math.min(record.average,
                                            minPrice);
                                }
                                // Zero averages are filled in place in the shared record objects,
                                // with baseAverage for a day's first minute and otherwise the
                                // previous minute's value, so the average line carries forward
                                // across gaps.
                                if (record.average == 0) {
                                    if (j == 0) {
                                        record.average = TrendDetailLayout.this.baseAverage;
                                    } else {
                                        // The previous average is read from the same day's
                                        // list at the in-day index j - 1.
                                        record.average = fiveDayTrendList
                                                .get(j - 1).average;
                                    }
                                }
                            }
                        } else {
                            if (fiveDayTrendList == null) {
                                continue;
                            }
                            for (int j = 0; j < TrendDetailLayout.this.tradeMinutes; j++) {
                                PbTrendRecord record = new PbTrendRecord();
                                TrendDetailLayout.this.expandedTrendList
                                        .add(record);
                            }
                        }
                    }
                } else {
                    // Same range search and in-place average fill as the five-day branch, walking
                    // trendList and taking the previous average from trendList.
                    for (int i = 0; i < dataCount; i++) {
                        PbTrendRecord record = TrendDetailLayout.this.trendList
                                .get(i);
                        if (record.now != 0) {
                            maxPrice = Math.max(record.now, maxPrice);
                            minPrice = Math.min(record.now, minPrice);
                        }
                        if (record.average != 0
                                && record.average > TrendDetailLayout.this.stockRecord.HQRecord.nLastPrice / 5
                                && record.average < TrendDetailLayout.this.stockRecord.HQRecord.nLastPrice * 5) {
                            maxPrice = Math.max(record.average, maxPrice);
                            minPrice = Math.min(record.average, minPrice);
                        }
                        if (record.average == 0) {
                            if (i == 0) {
                                record.average = TrendDetailLayout.this.baseAverage;
                            } else {
                                record.average = TrendDetailLayout.this.trendList
                                        .get(i - 1).average;
                            }
                        }
                    }
                }
                // priceUp and priceDown are the absolute distances of the high and the low from
                // baseAverage; the larger one becomes amount. Example: base 1000, max 1050, min
                // 980 give 50 and 20, so amount is 50.
                priceUp = maxPrice;
                if (maxPrice > 0) {
                    priceUp = maxPrice - TrendDetailLayout.this.baseAverage;
                    priceUp = priceUp < 0 ? -priceUp : priceUp;
                }
                priceDown = minPrice;
                if (minPrice > 0) {
                    priceDown = TrendDetailLayout.this.baseAverage
                            - minPrice;
                    priceDown = priceDown < 0 ? -priceDown : priceDown;
                }
                amount = Math.max(priceDown, priceUp);
                // A flat day gives amount 0. It then becomes four times the table entry picked by
                // PriceDecimal: PriceDecimal 2 picks 100 and gives 400. Outside 0..4 amount stays
                // 0 and priceScale keeps its earlier value.
                if (amount == 0) {
                    final int[] unitList = {10000, 1000, 100, 10, 1};
                    if (TrendDetailLayout.this.stockRecord.PriceDecimal >= 0
                            && TrendDetailLayout.this.stockRecord.PriceDecimal < unitList.length)
                        amount = unitList[TrendDetailLayout.this.stockRecord.PriceDecimal] * 4;
                }
                if (amount > 0) {
                    // With plotBottomY − gridUpperY = 187 and amount 50, priceScale is 3.74, so
                    // base ± 50 lands about 187 px above or below the zero line.
                    this.priceScale = (this.plotBottomY - this.gridUpperY)
                            / (double) amount;
                }
                // In that example priceHalfRange is 25, the step between axis labels, since each
                // label row is one rowHeight, about half of 187 px.
                this.priceHalfRange = amount / 2;
                // The compare instrument uses its own high, low and last close (getnLastClose)
                // rather than nLastClear and ignores averages. This gives it a separate vertical
                // scale, so both lines fill the same band around gridUpperY.
                if (TrendDetailLayout.this.compareMode) {
                    this.stockDataCount = TrendDetailLayout.this.stockTrendList
                            .size();
                    if (this.stockDataCount > 0
                            && TrendDetailLayout.this.compareStockRecord != null) {
                        if (TrendDetailLayout.this.compareStockRecord.HQRecord.nHighPrice != 0) {
                            maxPrice = TrendDetailLayout.this.compareStockRecord.HQRecord.nHighPrice;
                        } else {
                            maxPrice = TrendDetailLayout.this.compareStockRecord.HQRecord
                                    .getnLastClose();
                        }
                        if (TrendDetailLayout.this.compareStockRecord.HQRecord.nLowPrice != 0) {
                            minPrice = TrendDetailLayout.this.compareStockRecord.HQRecord.nLowPrice;
                        } else {
                            minPrice = TrendDetailLayout.this.compareStockRecord.HQRecord
                                    .getnLastClose();
                        }
                        for (int i = 0; i < this.stockDataCount; i++) {
                            PbTrendRecord record = TrendDetailLayout.this.stockTrendList
                                    .get(i);
                            if (record.now != 0) {
                                maxPrice = Math.max(record.now, maxPrice);
                                minPrice = Math.min(record.now, minPrice);
                            }
                        }
                        priceUp = maxPrice;
                        if (maxPrice > 0) {
                            priceUp = maxPrice
                                    - TrendDetailLayout.this.compareStockRecord.HQRecord
                                    .getnLastClose();
                            priceUp = priceUp < 0 ? -priceUp : priceUp;
                        }
                        priceDown = minPrice;
                        if (minPrice > 0) {
                            priceDown = TrendDetailLayout.this.compareStockRecord.HQRecord
                                    .getnLastClose() - minPrice;
                            priceDown = priceDown < 0 ? -priceDown : priceDown;
                        }
                        amount = Math.max(priceDown, priceUp);
                        if (amount == 0) {
                            final int[] unitList = {10000, 1000, 100, 10, 1};
                            if (TrendDetailLayout.this.compareStockRecord.PriceDecimal >= 0
                                    && TrendDetailLayout.this.compareStockRecord.PriceDecimal < unitList.length)
                                amount = unitList[TrendDetailLayout.this.compareStockRecord.PriceDecimal] * 4;
                        }
                        if (amount > 0) {
                            this.stockPriceScale = (this.plotBottomY - this.gridUpperY)
                                    / (double) amount;
                        }
                        this.stockPriceHalfRange = amount / 2;
                    }
                }

            }
        }

        /**
         * Recomputing before invalidating means the next onDraw sees current scales and a rebuilt
         * five-day list.
         */
        public void refresh() {
            computeLayout(); // 重新初始化主图各项数据
            invalidate();//调用刷新画面
        }

        private void drawFrame(Canvas canvas) {
            PbLog.i("ScreenDetailActivity", "Received push data1 drawNow");
            this.drawAll(canvas);
        }

        /**
         * Runs computeLayout only when the bounds changed, storing them in clientRect first, then
         * moves the outer switch button. plotLeftX and plotRightX end up 5 px inside clientRect's
         * left and right.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                this.clientRect.set(left, top, right, bottom);
                PbLog.d(TrendDetailLayout.logTag, "onLayout--->top = " + this.clientRect.top + ", bottom = " + this.clientRect.bottom + ", left = " + this.clientRect.left + ", right = " + this.clientRect.right);
                computeLayout(); // 重新初始化主图各项数据
                if (showSwitch) {
                    layoutSwitchButton(this.plotRightX, this.gridLowerY);
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            this.drawFrame(canvas);
        }

        // 画所有的图形
        public void drawAll(Canvas canvas) {
            // Draws nothing until stockRecord is set. The order layers grid, price lines and axis
            // labels, volume bars, the ccl curve and finally the crosshair, so the crosshair stays
            // on top. The ccl curve appears only for markets and groups that MarketTypeUtil
            // reports as futures or options.
            if (TrendDetailLayout.this.stockRecord != null) {
                this.drawGrid(canvas);// 画网格
                this.drawTrendLines(canvas);// 画价格线(分时图核心代码)
                this.drawVolume(canvas);// 画数量柱子
                if (MarketTypeUtil.isFuturesMarket(TrendDetailLayout.this.stockRecord.MarketID)
                        || MarketTypeUtil.isStockOptionGroup(
                        TrendDetailLayout.this.stockRecord.MarketID,
                        TrendDetailLayout.this.stockRecord.GroupFlag)
                        || MarketTypeUtil.isFuturesOptionGroup(
                        TrendDetailLayout.this.stockRecord.MarketID,
                        TrendDetailLayout.this.stockRecord.GroupFlag)
                        || MarketTypeUtil.isFuturesGroup(
                        TrendDetailLayout.this.stockRecord.MarketID,
                        TrendDetailLayout.this.stockRecord.GroupFlag))
                    this.drawHoldCurve(canvas);
                this.drawCrosshair(canvas);
            }
        }

        /**
         * 长按弹出框显示时，画十字交叉线
         */
        protected void drawCrosshair(Canvas canvas) {
            // Drawn only while the popup is visible and trendList is non-empty, in five-day mode
            // too. The vertical line's x reverses updateSelectIndex: slot index times xScale from
            // the left edge, plus the empty-day offset in five-day mode.
            if (trendList.size() > 0) {
                if (popupVisible) {// 渲染十字准星
                    int x = (int) (plotLeftX + 1 + xScale * selectIndex
                            + (fiveDayMode ? (5 - fiveDayTrendList.size()) * tradeMinutes * xScale : 0));
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setColor(ColorConfig.crossLineColor);
                    // Dashes of 3 px with 2 px gaps. The effect stays on linePaint until the next
                    // line-drawing pass sets it back to null.
                    PathEffect effect = new DashPathEffect(new float[]{3, 2}, 0);
                    // 设置该图形样式
                    linePaint.setPathEffect(effect);
                    // One path collects all three segments and is not reset, so each drawPath call
                    // strokes the earlier segments again along with the new one.
                    Path path = new Path();
                    path.moveTo(x, plotTopY);
                    path.lineTo(x, plotBottomY);
                    canvas.drawPath(path, linePaint);
                    path.moveTo(x, gridLowerY);
                    path.lineTo(x, clientBottom);
                    canvas.drawPath(path, linePaint);
                    // The horizontal line uses touchY, which the touch handlers snapped to the
                    // selected price.
                    int y = touchY;
                    path.moveTo(plotLeftX, y);
                    path.lineTo(plotRightX, y);
                    canvas.drawPath(path, linePaint);

                    // 设置外侧边框颜色
                    textPaint.setColor(ColorConfig.crossLineColor);
                    // 设置外侧填充色
                    textPaint.setAlpha(228);
                    // 设置填充样式
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    // The placeholder is shown until updatePopupContent has set currentRecord.
                    String price = "----";
                    if (fiveDayMode) {
                        if (currentRecord != null) {
                            price = QuoteFormatter.formatPrice(
                                    currentRecord.now,
                                    stockRecord.HQRecord.nLastPrice,
                                    stockRecord.PriceDecimal,
                                    stockRecord.PriceRate);
                        }
                        int priceLength = (int) textPaint.measureText(price)
                                + 10;
                        int priceHeight = textHeight + 10;
                        RectF rectLeftTag = new RectF();
                        // The tag is centred on the horizontal line, but it is clamped to start at
                        // plotTopY when it would stick out above the plot.
                        if ((y - priceHeight / 2) < plotTopY) {
                            rectLeftTag.set(plotLeftX, plotTopY, priceLength
                                            + plotLeftX, plotTopY
                                            + priceHeight);
                        } else {
                            rectLeftTag.set(plotLeftX, y - priceHeight / 2,
                                    priceLength + plotLeftX, y + priceHeight
                                    / 2);
                        }
                        canvas.drawRoundRect(rectLeftTag, 5f, 5f, textPaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        QuoteFormatter.drawAlignedText(canvas, price, (int) rectLeftTag.left,
                                (int) rectLeftTag.right, (int) rectLeftTag.top, (int) rectLeftTag.bottom, textPaint);

                        // 该交叉线右侧显示的是 -800 -0.10% 这些字样
                        // 设置外侧边框颜色
                        textPaint.setColor(ColorConfig.crossLineColor);
                        // 设置外侧填充色
                        textPaint.setAlpha(228);
                        // 设置填充样式
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        // Converts the line's height back into a price offset of priceHalfRange
                        // per rowHeight. With half-range 25, rowHeight 93.33 and touchY 98 (93 px
                        // above gridUpperY 191), the value is 25 × 93 / 93.33 ≈ 24.9, truncated to
                        // 24.
                        int priceRightValue = (int) (priceHalfRange
                                * (gridUpperY - touchY) / rowHeight);
                        // -1.5%信息
                        String upAndDownValue = QuoteFormatter
                                .formatPercent(priceRightValue, baseAverage,
                                        stockRecord.HQRecord
                                                .getnLastPrice(), true, true);
                        int upAndDownLength = (int) textPaint
                                .measureText(upAndDownValue) + 10;
                        if ((y - priceHeight / 2) < plotTopY) {
                            rectLeftTag.set(plotRightX - upAndDownLength,
                                    plotTopY,
                                    plotRightX,
                                    plotTopY + priceHeight);
                        } else {
                            rectLeftTag.set(plotRightX - upAndDownLength,
                                    y - priceHeight / 2,
                                    plotRightX,
                                    y + priceHeight / 2);
                        }
                        canvas.drawRoundRect(rectLeftTag, 5f, 5f, textPaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        QuoteFormatter.drawAlignedText(canvas, upAndDownValue, (int) rectLeftTag.left,
                                (int) rectLeftTag.right, (int) rectLeftTag.top, (int) rectLeftTag.bottom, textPaint);

                        // 设置外侧边框颜色
                        textPaint.setColor(ColorConfig.crossLineColor);
                        // 设置外侧填充色
                        textPaint.setAlpha(228);
                        // 设置填充样式
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        // The sample string only measures a width for the time tag. The tag sits
                        // in the strip between plotBottomY and gridLowerY, and it shifts left to
                        // end at clientRight − 1 when centring it on x would cross clientRight.
                        int timeLength = (int) textPaint.measureText("0101 00:23") + 10;
                        if (timeLength / 2 + x < clientRight) {
                            rectLeftTag.set(x - timeLength / 2, plotBottomY + 1, timeLength / 2 + x, gridLowerY - 1);
                        } else {
                            rectLeftTag.set(clientRight - 1 - timeLength, plotBottomY + 1, clientRight - 1, gridLowerY - 1);
                        }
                        canvas.drawRoundRect(rectLeftTag, 5f, 5f, textPaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        // Indexes expandedTrendList with selectIndex, which showPopup has already
                        // checked against that list's size before the redraw.
                        String yearBigString = PbSTD.getDateSringyyyymmdd(expandedTrendList.get(selectIndex).date); // 得到 YYYYMMDD 的日期字符串
                        String monthToDay = yearBigString;
                        if (yearBigString.length() >= 4)
                            monthToDay = yearBigString.substring(yearBigString.length() - 4, yearBigString.length());   // 得到 这样 1101的数字串
                        QuoteFormatter.drawAlignedText(canvas,
                                monthToDay + " " + PbSTD.getTimeSringhhmm(expandedTrendList.get(selectIndex).time), (int) rectLeftTag.left,
                                (int) rectLeftTag.right, (int) rectLeftTag.top, (int) rectLeftTag.bottom, textPaint);

                        // 时间格式 0102 23:59
                    } else {
                        // Single-day mode draws the same three tags, reading the time tag from
                        // trendList instead of the expanded list.
                        if (currentRecord != null) {
                            price = QuoteFormatter.formatPrice(
                                    currentRecord.now,
                                    stockRecord.HQRecord.nLastPrice,
                                    stockRecord.PriceDecimal,
                                    stockRecord.PriceRate);
                        }
                        int priceLength = (int) textPaint.measureText(price)
                                + 10;
                        int priceHeight = textHeight + 10;
                        RectF rectLeftTag = new RectF();
                        if ((y - priceHeight / 2) < plotTopY) {
                            rectLeftTag.set(plotLeftX, plotTopY, priceLength
                                            + plotLeftX, plotTopY
                                            + priceHeight);
                        } else {
                            rectLeftTag.set(plotLeftX, y - priceHeight / 2,
                                    priceLength + plotLeftX, y + priceHeight
                                    / 2);
                        }
                        canvas.drawRoundRect(rectLeftTag, 5f, 5f, textPaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        QuoteFormatter.drawAlignedText(canvas, price, (int) rectLeftTag.left,
                                (int) rectLeftTag.right, (int) rectLeftTag.top, (int) rectLeftTag.bottom, textPaint);

                        // 该交叉线右侧显示的是 -800 -0.10% 这些字样
                        // 设置外侧边框颜色
                        textPaint.setColor(ColorConfig.crossLineColor);
                        // 设置外侧填充色
                        textPaint.setAlpha(228);
                        // 设置填充样式
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        int priceRightValue = (int) (priceHalfRange
                                * (gridUpperY - touchY) / rowHeight);
                        // -1.5%信息
                        String upAndDownValue = QuoteFormatter
                                .formatPercent(priceRightValue,
                                        baseAverage,
                                        stockRecord.HQRecord
                                                .getnLastPrice(), true, true);
                        int upAndDownLength = (int) textPaint
                                .measureText(upAndDownValue) + 10;
                        if ((y - priceHeight / 2) < plotTopY) {
                            rectLeftTag.set(plotRightX - upAndDownLength,
                                    plotTopY,
                                    plotRightX,
                                    plotTopY + priceHeight);
                        } else {
                            rectLeftTag.set(plotRightX - upAndDownLength,
                                    y - priceHeight / 2,
                                    plotRightX,
                                    y + priceHeight / 2);
                        }
                        canvas.drawRoundRect(rectLeftTag, 5f, 5f, textPaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        QuoteFormatter.drawAlignedText(canvas, upAndDownValue, (int) rectLeftTag.left,
                                (int) rectLeftTag.right, (int) rectLeftTag.top, (int) rectLeftTag.bottom, textPaint);

                        // 设置外侧边框颜色
                        textPaint.setColor(ColorConfig.crossLineColor);
                        // 设置外侧填充色
                        textPaint.setAlpha(228);
                        // 设置填充样式
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        int timeLength = (int) textPaint.measureText("0101 00:23") + 10;
                        if (timeLength / 2 + x < clientRight) {
                            rectLeftTag.set(x - timeLength / 2, plotBottomY + 1, timeLength / 2 + x, gridLowerY - 1);
                        } else {
                            rectLeftTag.set(clientRight - 1 - timeLength, plotBottomY + 1, clientRight - 1, gridLowerY - 1);
                        }
                        canvas.drawRoundRect(rectLeftTag, 5f, 5f, textPaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        String yearBigString = PbSTD.getDateSringyyyymmdd(trendList.get(selectIndex).date); // 得到 YYYYMMDD 的日期字符串
                        String monthToDay = yearBigString;
                        if (yearBigString.length() >= 4)
                            monthToDay = yearBigString.substring(yearBigString.length() - 4, yearBigString.length());   // 得到 这样 1101的数字串
                        QuoteFormatter.drawAlignedText(canvas,
                                monthToDay + " " + PbSTD.getTimeSringhhmm(trendList.get(selectIndex).time), (int) rectLeftTag.left,
                                (int) rectLeftTag.right, (int) rectLeftTag.top, (int) rectLeftTag.bottom, textPaint);

                        // 时间格式 0102 23:59
                    }
                }
            }
        }

        /**
         * 画网格
         */
        protected void drawGrid(Canvas canvas) {
            // Draws two outlined boxes: the price box from plotTopY to plotBottomY, and the volume
            // box from gridLowerY down two rows, which matches clientBottom up to rounding. The
            // grid colour and 2 px stroke set here stay on textPaint until later steps change
            // them.
            textPaint.setAntiAlias(true);
            this.textPaint.setColor(ColorConfig.gridLineColor);
            this.textPaint.setStyle(Paint.Style.STROKE);
            this.textPaint.setStrokeWidth(2.0f);
            this.textPaint.setPathEffect(null);
            this.textPaint.setShader(null);
            int y = this.gridUpperY;
            // 上部分框
            canvas.drawLine(this.plotLeftX, this.plotTopY, this.plotRightX,
                    this.plotTopY, this.textPaint);
            // 中间分框
            canvas.drawLine(this.plotLeftX, this.plotBottomY, this.plotRightX,
                    this.plotBottomY, this.textPaint);
            // 上左边框
            canvas.drawLine(this.plotLeftX, this.plotTopY, this.plotLeftX,
                    this.plotBottomY, this.textPaint);
            // 上右边框
            canvas.drawLine(this.plotRightX, this.plotTopY, this.plotRightX,
                    this.plotBottomY, this.textPaint);
            this.textPaint.setColor(ColorConfig.gridLineColor);

            y = this.gridLowerY;
            // 下顶线
            canvas.drawLine(this.plotLeftX, y, this.plotRightX, y,
                    this.textPaint);
            // The two row heights are added one at a time, each step truncated to an int.
            y = (int) (y + rowHeight);
            y = (int) (y + rowHeight);
            // 下底线
            canvas.drawLine(this.plotLeftX, y, this.plotRightX, y,
                    this.textPaint);
            // 下左边框
            canvas.drawLine(this.plotLeftX, this.gridLowerY, this.plotLeftX,
                    this.clientBottom, this.textPaint);
            // 下右边框
            canvas.drawLine(this.plotRightX, this.gridLowerY, this.plotRightX,
                    this.clientBottom, this.textPaint);

        }

        /**
         * 画每分钟的价格线(核心),面积图、左边价格值、右边涨跌幅值, 以及同股数据，同时画均价线
         * 画x坐标 /分时图分割点 如 930/11:30/13:00/15:00
         */
        protected void drawTrendLines(Canvas canvas) {

            // Draws in this order: time labels under the price box, the price line with its filled
            // area, the optional compare line, dashed zero and half-way lines, session or day
            // dividers, the average line, then price labels on the left and percentage labels on
            // the right.
            if (TrendDetailLayout.this.stockRecord == null) {
                PbLog.e(TrendDetailLayout.logTag,
                        "mOptionData == null");
                return;
            }
            this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Day i's label goes at the start of slot 4 − i, matching the right-aligned day
            // layout. A day with records is labelled from its last record's date; an empty day is
            // labelled from fiveDayDates only when that list has an entry beyond i.
            if (TrendDetailLayout.this.fiveDayMode) {
                int dataCount = TrendDetailLayout.this.fiveDayTrendList.size();
                ArrayList<PbTrendRecord> plist5day;
                float left = this.plotLeftX;
                for (int i = 0; i < dataCount; i++) {
                    plist5day = TrendDetailLayout.this.fiveDayTrendList.get(i);
                    this.textPaint.setTextSize(this.textSize);
                    this.textPaint.setColor(Color.GRAY);
                    this.textPaint.setStrokeWidth(1.0f);
                    this.textPaint.setTextAlign(Align.CENTER);
                    if (plist5day != null && plist5day.size() > 0) {
                        String mDrawTime = PbSTD.IntToString(plist5day.get(plist5day.size() - 1).date);
                        // Only what follows the first four characters of the date string is kept
                        // for the label.
                        if (mDrawTime.length() > 4) {
                            mDrawTime = mDrawTime.substring(4);
                        }
                        float timeLength = (float) textPaint.measureText(mDrawTime);

                        float timePositionX = left + (float) (TrendDetailLayout.this.tradeMinutes * xScale) * (4 - i) + 2;
                        QuoteFormatter.drawAlignedText(canvas, mDrawTime, (int) timePositionX, (int) (timePositionX + timeLength), this.plotBottomY, 0,
                                textPaint);
                    } else if (plist5day != null && fiveDayDates != null && i < fiveDayDates.size() - 1) {
                        String mDrawDate = PbSTD.IntToString(fiveDayDates.get(i));
                        if (mDrawDate.length() > 4) {
                            mDrawDate = mDrawDate.substring(4);
                        }

                        float dateLength = (float) textPaint.measureText(mDrawDate);

                        float datePositionX = left + (float) (TrendDetailLayout.this.tradeMinutes * xScale) * (4 - i) + 2;
                        QuoteFormatter.drawAlignedText(canvas, mDrawDate, (int) datePositionX, (int) (datePositionX + dateLength), this.plotBottomY, 0,
                                textPaint);
                    }
                }
            } else {// 交易时段时间分割点 1分钟线 9:30/11:30/13:00/～15:00/～16:00
                // For each session, the start time is drawn just after the previous session's
                // end-label position, and the end label is placed to finish at the session's right
                // edge. With more than two sessions only the last end time is drawn, which keeps
                // the labels from crowding. Every end label except the last gets a trailing slash.
                if (TrendDetailLayout.this.tradeMinutes > 1) {

                    int splitNum = TrendDetailLayout.this.stockRecord.TradeFields;
                    float left = this.plotLeftX;
                    for (int i = 0; i < splitNum; i++) {
                        this.textPaint.setTextSize(this.textSize);
                        this.textPaint.setColor(Color.GRAY);
                        this.textPaint.setStrokeWidth(1.0f);
                        this.textPaint.setTextAlign(Align.CENTER);
                        // 字体长度
                        String sStartTime = PbSTD.getTimeSringhhmm(TrendDetailLayout.this.stockRecord.Start[i]);
                        int minLength = PbSTD.getMinutes(TrendDetailLayout.this.stockRecord.Start[i], TrendDetailLayout.this.stockRecord.End[i]);
                        float startTimeLength = (float) textPaint.measureText(sStartTime);
                        float startTimePositionX;
                        if (i == 0) {
                            startTimePositionX = left + (float) textPaint.measureText("/");
                        } else {
                            startTimePositionX = left + (float) (textPaint.measureText("/") + startTimeLength);
                        }
                        QuoteFormatter.drawAlignedText(canvas, sStartTime, (int) startTimePositionX, (int) (startTimePositionX + startTimeLength),
                                plotBottomY, 0, textPaint);

                        String sEndTime = PbSTD.getTimeSringhhmm(TrendDetailLayout.this.stockRecord.End[i]);
                        if (i != splitNum - 1) {
                            sEndTime = sEndTime + "/";
                        }
                        float endTimeLength = (float) textPaint.measureText(sEndTime);
                        // Example: a 120-minute session at 4.149 px per minute starting at x 10,
                        // with an end label 40 px wide, gives 497.9 + 10 − 40 − 1 ≈ 467.
                        float endTimePositionX = (float) (minLength * this.xScale) + startTimePositionX - endTimeLength - 1;
                        if (splitNum > 2) {
                            if (i == splitNum - 1) {
                                QuoteFormatter.drawAlignedText(canvas, sEndTime, (int) endTimePositionX, (int) (endTimePositionX + endTimeLength), plotBottomY, 0, textPaint);
                            }
                        } else {
                            QuoteFormatter.drawAlignedText(canvas, sEndTime, (int) endTimePositionX, (int) (endTimePositionX + endTimeLength), plotBottomY, 0, textPaint);
                        }

                        // The next session's start label is positioned relative to this end
                        // position, not relative to the session's own start in minutes.
                        left = endTimePositionX;

                    }
                    //只有一个交易时段时，在时间轴上等分显示中间两个时间
                    if (splitNum == 1 && sessionTickSpacing > 0) {
                        // sessionTickSpacing is computed further down in this same method, so
                        // these two middle labels use the value left by the previous draw and do
                        // not appear on the very first one.
                        float left2 = this.plotLeftX;
                        for (int i = 1; i <= 2; i++) {
                            this.textPaint.setTextSize(this.textSize);
                            this.textPaint.setColor(Color.GRAY);
                            this.textPaint.setStrokeWidth(1.0f);
                            this.textPaint.setTextAlign(Align.CENTER);
                            String tempTime = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(TrendDetailLayout.this.stockRecord.Start[0], i * sessionTickSpacing));
                            float tempTimeLength = (float) textPaint.measureText(tempTime);
                            // Each label is centred on one and then two times sessionTickSpacing
                            // minutes from the left plot edge.
                            float tempTimePositionX = (float) (sessionTickSpacing * xScale) + left2 - 1;
                            QuoteFormatter.drawAlignedText(canvas, tempTime, (int) (tempTimePositionX - tempTimeLength / 2), (int) (tempTimePositionX + tempTimeLength / 2),
                                    plotBottomY, 0, textPaint);
                            left2 = tempTimePositionX;
                        }
                    }

                }
            }
            // With an empty trendList the method returns here, skipping the price line, dashed
            // lines and axis labels.
            dataCount = TrendDetailLayout.this.trendList.size();
            if (dataCount <= 0) {
                PbLog.e(TrendDetailLayout.logTag, "mDataNum <= 0");
                return;
            }
            // 绘制每分钟的分时图数据(如 930的分时图数据，每1分会变化)
            if (TrendDetailLayout.this.fiveDayMode) {// 五日数据
                int listSize = TrendDetailLayout.this.fiveDayTrendList.size();
                if (listSize > 0) {
                    // The five-day price line starts after the empty day slots. With 3 days and a
                    // 1000 px plot that is (5 − 3) × 241 × 0.83 ≈ 400 px in from the left edge.
                    double xStartPosition = this.plotLeftX + (5 - listSize)* (TrendDetailLayout.this.tradeMinutes * this.xScale);// 加上前面展开的天数
                    double xPrice = xStartPosition;
                    double yPrice = 0;
                    double xFillPrice = xStartPosition;
                    int size = TrendDetailLayout.this.expandedTrendList.size();
                    int price = 0;
                    Path pathPrice = new Path();
                    Path pathfill = new Path();
                    PbTrendRecord plist;
                    price = TrendDetailLayout.this.baseAverage;
                    for (int i = 0; i < size; i++) {
                        plist = TrendDetailLayout.this.expandedTrendList.get(i);
                        if (plist != null) {
                            // A zero price, including every blank placeholder record, drops the
                            // point to plotBottomY instead of carrying the previous price forward.
                            if (plist.now == 0) {
                                yPrice = this.plotBottomY;
                            } else {
                                price = plist.now;
                                yPrice = this.gridUpperY
                                        - (price - TrendDetailLayout.this.baseAverage)
                                        * this.priceScale;
                            }
                            if (i == 0) {
                                xPrice = xFillPrice = xStartPosition;
                                pathPrice.moveTo((float) xPrice, (float) yPrice);
                                // The fill outline starts on the bottom edge, follows each price
                                // point, and is closed back down to plotBottomY after the loop,
                                // giving the shaded area under the line.
                                pathfill.moveTo((float) xFillPrice, (float) plotBottomY);
                            } else {
                                xPrice += this.xScale;
                                xFillPrice += this.xScale;
                                pathPrice.lineTo((float) xPrice, (float) yPrice);
                                pathfill.lineTo((float) xFillPrice, (float) yPrice);
                            }


                        }
                    }
                    pathfill.lineTo((float) xFillPrice, (float) plotBottomY);
                    this.linePaint.setAntiAlias(true);
                    this.linePaint.setPathEffect(null);
                    this.linePaint.setStyle(Paint.Style.STROKE);
                    this.linePaint.setStrokeWidth(2.5f);
                    this.linePaint.setColor(ColorConfig.trendLineColor);
                    canvas.drawPath(pathPrice, this.linePaint);// 画价格（线形）


                    this.linePaint.setAntiAlias(true);
                    this.linePaint.setPathEffect(null);
                    this.linePaint.setStyle(Paint.Style.FILL);
                    this.linePaint.setStrokeWidth(2.5f);
                    this.linePaint.setColor(ColorConfig.trendFillColor);
                    canvas.drawPath(pathfill, this.linePaint);// 画价格(面积图)
                }
            } else {// 画1分钟线
                double xStartPosition = this.plotLeftX;
                double xPrice = xStartPosition;
                double yPrice = 0;
                double xFillPrice = xStartPosition;

                Path pathPrice = new Path();
                Path pathFillPrice = new Path();
                // Leading minutes without a price sit on the zero line, and later zero prices
                // reuse the last non-zero price, so gaps draw flat.
                int price = baseAverage;

                PbTrendRecord plist;

                for (int i = 0; i < dataCount; i++) {
                    plist = TrendDetailLayout.this.trendList.get(i);
                    if (plist != null) {
                        if (plist.now != 0) {
                            price = plist.now;
                        }
                        yPrice = this.gridUpperY
                                - (price - baseAverage) * this.priceScale;
                        if (i == 0) {
                            xPrice = xFillPrice = xStartPosition;
                            pathPrice.moveTo((float) xPrice, (float) yPrice);
                            pathFillPrice.moveTo((float) plotLeftX, (float) plotBottomY);
                        } else {
                            xPrice += this.xScale;
                            xFillPrice += this.xScale;
                            pathPrice.lineTo((float) xPrice, (float) yPrice);
                            pathFillPrice.lineTo((float) xFillPrice, (float) yPrice);
                        }
                    }
                }
                pathFillPrice.lineTo((float) xFillPrice, (float) plotBottomY);

                this.linePaint.setAntiAlias(true);
                this.linePaint.setPathEffect(null);
                this.linePaint.setStyle(Paint.Style.STROKE);
                this.linePaint.setStrokeWidth(4.5f);
                this.linePaint.setColor(ColorConfig.trendLineColor);
                canvas.drawPath(pathPrice, this.linePaint);// 画价格（线形）

                this.linePaint.setAntiAlias(true);
                this.linePaint.setPathEffect(null);
                this.linePaint.setStyle(Paint.Style.FILL);
                this.linePaint.setStrokeWidth(2.5f);
                this.linePaint.setColor(ColorConfig.trendFillColor);
                canvas.drawPath(pathFillPrice, this.linePaint);// 画价格(面积图)

                if (showSwitch) {
                    if (dataCount != 0) {
                    }
                }
            }

            // The compare line shares xScale and the zero line but scales vertically by
            // stockPriceScale around the compare record's last close, so each instrument's range
            // fills the same band.
            compareLine:
            if (TrendDetailLayout.this.compareMode) {// 画同股对比数据

                this.stockDataCount = TrendDetailLayout.this.stockTrendList
                        .size();
                // An empty compare list or a missing compare record skips only the compare line;
                // the dashed lines, the average line and the axis labels are still drawn.
                if (this.stockDataCount <= 0) {
                    PbLog.e(TrendDetailLayout.logTag, "mStockDataNum <= 0");
                    break compareLine;
                }
                if (TrendDetailLayout.this.compareStockRecord == null) {
                    break compareLine;
                }
                PbTrendRecord plist;
                double xStartPosition = this.plotLeftX;
                double xPrice = xStartPosition;
                double stockPrice = 0;

                Path pathPrice = new Path();
                int price;
                int stockAverage;
                this.linePaint.setAntiAlias(true);
                this.linePaint.setPathEffect(null);
                this.linePaint.setStyle(Paint.Style.STROKE);
                this.linePaint.setStrokeWidth(2.0f);
                this.linePaint.setColor(Color.LTGRAY);
                stockAverage = TrendDetailLayout.this.compareStockRecord.HQRecord
                        .getnLastClose();
                price = stockAverage;
                for (int i = 0; i < this.stockDataCount; i++) {
                    plist = TrendDetailLayout.this.stockTrendList.get(i);
                    if (plist != null) {
                        if (plist.now != 0) {
                            price = plist.now;
                        }
                        stockPrice = this.gridUpperY
                                - (price - stockAverage) * this.stockPriceScale;
                        if (i == 0) {
                            xPrice = xStartPosition;
                            pathPrice.moveTo((float) xPrice, (float) stockPrice);
                        } else {
                            xPrice += this.xScale;
                            pathPrice.lineTo((float) xPrice, (float) stockPrice);
                        }
                    }
                }
                canvas.drawPath(pathPrice, this.linePaint);// 画价格（线形）

            }

            // 画虚线
            this.textPaint.setColor(ColorConfig.dashLineColor);
            // Three dashed horizontals are drawn: the zero line at gridUpperY and the lines
            // half-way from it to plotBottomY and to plotTopY.
            this.textPaint.setStrokeWidth(0.8f);
            this.textPaint.setStyle(Paint.Style.STROKE);
            // This path is reused for all dashed lines and dividers below and is not reset, so
            // each drawPath also restrokes the earlier segments.
            Path path = new Path();
            path.moveTo(this.plotLeftX, this.gridUpperY);
            path.lineTo(this.plotRightX, this.gridUpperY);
            PathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            this.textPaint.setPathEffect(effect);
            canvas.drawPath(path, this.textPaint);

            // With gridUpperY 191 and plotBottomY 378: (191 − 378) / 2 is −93 in integer division,
            // plus 378 gives 285. The upper line works out the same way: (5 − 191) / 2 + 191 = 98.
            int middle = (this.gridUpperY - this.plotBottomY) / 2
                    + this.plotBottomY;
            path.moveTo(this.plotLeftX, middle);
            path.lineTo(this.plotRightX, middle);
            canvas.drawPath(path, this.textPaint);

            middle = (this.plotTopY - this.gridUpperY) / 2 + this.gridUpperY;
            path.moveTo(this.plotLeftX, middle);
            path.lineTo(this.plotRightX, middle);
            canvas.drawPath(path, this.textPaint);

            // 画虚线
            dayLines:
            if (!TrendDetailLayout.this.fiveDayMode) {
                // 画虚线
                int splitNum = TrendDetailLayout.this.stockRecord.TradeFields;
                // A record without sessions is treated as one session. The divider loop then draws
                // nothing, and the single-session branch below reads Start[0] and End[0].
                if (splitNum <= 0)
                    splitNum = 1;
                int offset = 0;
                // Each divider sits after the accumulated minutes of the earlier sessions, with
                // each step truncated to whole pixels. Two 120-minute sessions at 4.149 px per
                // minute put the divider 497 px right of plotLeftX, drawn in both the price box
                // and the volume box.
                for (int i = 1; i < splitNum; i++) {
                    int minutes = PbSTD.getMinutes(TrendDetailLayout.this.stockRecord.Start[i - 1], TrendDetailLayout.this.stockRecord.End[i - 1]);
                    offset += (int) (minutes * this.xScale);
                    path.moveTo(this.plotLeftX + offset, plotTopY);
                    path.lineTo(this.plotLeftX + offset, plotBottomY);
                    canvas.drawPath(path, this.textPaint);
                    path.moveTo(this.plotLeftX + offset, gridLowerY);
                    path.lineTo(this.plotLeftX + offset, this.clientBottom);
                    canvas.drawPath(path, this.textPaint);
                }

                if (splitNum == 1) {
                    int tempMintues = PbSTD.getMinutes(TrendDetailLayout.this.stockRecord.Start[0], TrendDetailLayout.this.stockRecord.End[0]);
                    // A third of the session, rounded down to a multiple of 30 minutes: 270
                    // minutes gives 90, kept as is, while 240 gives 80, rounded to 60. The two
                    // dividers land at one and two times that spacing.
                    sessionTickSpacing = tempMintues / 3;
                    if (sessionTickSpacing % 30 != 0) {
                        sessionTickSpacing = sessionTickSpacing - (sessionTickSpacing % 30);
                    }
                    int offset2 = 0;
                    for (int i = 0; i < 2; i++) {
                        offset2 += (int) (sessionTickSpacing * this.xScale);
                        path.moveTo(this.plotLeftX + offset2, plotTopY);
                        path.lineTo(this.plotLeftX + offset2, plotBottomY);
                        canvas.drawPath(path, this.textPaint);
                        path.moveTo(this.plotLeftX + offset2, gridLowerY);
                        path.lineTo(this.plotLeftX + offset2, this.clientBottom);
                        canvas.drawPath(path, this.textPaint);
                    }
                }

                dataCount = TrendDetailLayout.this.trendList.size();
                if (dataCount <= 0)
                    return;
                // 如果分时均价无值则不需要画均价线
                PbTrendRecord plist;
                boolean hasAverage = false;
                // A single positive average in the list is enough to draw the average line.
                for (int i = 0; i < dataCount - 1; i++) {
                    plist = TrendDetailLayout.this.trendList.get(i);
                    if (plist.average > 0) {
                        hasAverage = true;
                        break;
                    }
                }
                // Without averages only the average line is skipped, not the axis labels below.
                if (!hasAverage)
                    break dayLines;
                // 画分时均价线
                this.linePaint.setAntiAlias(true);
                this.linePaint.setPathEffect(null);
                this.linePaint.setStyle(Paint.Style.STROKE);
                this.linePaint.setStrokeWidth(2.0f);
                this.linePaint.setColor(ColorConfig.averageLineColor);
                double xStartPos = this.plotLeftX;
                double xAverage = xStartPos;
                double yAverage = 0;
                Path pathAverage = new Path();

                // The single-day average line is measured from nLastClear rather than baseAverage,
                // and zero averages carry the previous value forward.
                int priceClose = TrendDetailLayout.this.stockRecord.HQRecord
                        .getnLastClear();
                int average = priceClose;
                for (int i = 0; i < dataCount; i++) {
                    plist = TrendDetailLayout.this.trendList.get(i);
                    if (plist != null) {
                        if (plist.average != 0) {
                            average = plist.average;
                        }
                        yAverage = this.gridUpperY
                                - (average - priceClose) * this.priceScale;
                        if (i == 0) {
                            xAverage = xStartPos;
                            pathAverage.moveTo((float) xAverage, (float) yAverage);
                        } else {
                            xAverage += xScale;
                            pathAverage.lineTo((float) xAverage, (float) yAverage);
                        }
                    }
                }
                canvas.drawPath(pathAverage, this.linePaint);
            } else {

                // Four dividers mark the boundaries of the five day slots, whether or not each day
                // has data.
                int offset = 0;
                for (int i = 1; i < 5; i++) {
                    offset += (int) (TrendDetailLayout.this.tradeMinutes * this.xScale);
                    path.moveTo(this.plotLeftX + offset, plotTopY);
                    path.lineTo(this.plotLeftX + offset, plotBottomY);
                    canvas.drawPath(path, this.textPaint);
                    path.moveTo(this.plotLeftX + offset, gridLowerY);
                    path.lineTo(this.plotLeftX + offset, this.clientBottom);
                    canvas.drawPath(path, this.textPaint);
                }
                int listSize = TrendDetailLayout.this.fiveDayTrendList.size();
                if (listSize > 0) {
                    int size = TrendDetailLayout.this.expandedTrendList.size();
                    boolean hasAverage = false;
                    for (int i = 0; i < size; i++) {
                        PbTrendRecord plist = TrendDetailLayout.this.expandedTrendList.get(i);
                        if (plist.average > 0) {
                            hasAverage = true;
                            break;
                        }
                    }
                    // With no positive averages the method returns here, so the axis labels below
                    // are not drawn in this case either.
                    if (!hasAverage)
                        return;
                    this.linePaint.setAntiAlias(true);
                    this.linePaint.setPathEffect(null);
                    this.linePaint.setStyle(Paint.Style.STROKE);
                    this.linePaint.setStrokeWidth(2.0f);
                    this.linePaint.setColor(ColorConfig.averageLineColor);
                    double xStartPosition = this.plotLeftX;
                    double xStartPos = xStartPosition + (5 - listSize) * (TrendDetailLayout.this.tradeMinutes * this.xScale);// 加上前面展开的天数
                    double xPrice = xStartPos;
                    double yPrice = 0;
                    Path pathPrice = new Path();
                    int price = TrendDetailLayout.this.baseAverage;
                    for (int i = 0; i < size; i++) {
                        PbTrendRecord plist = TrendDetailLayout.this.expandedTrendList.get(i);
                        if (plist != null) {
                            // Zero averages drop to plotBottomY, as the price line does in this
                            // mode.
                            if (plist.average == 0) {
                                yPrice = this.plotBottomY;
                            } else {
                                price = plist.average;
                                yPrice = this.gridUpperY
                                        - (price - TrendDetailLayout.this.baseAverage)
                                        * this.priceScale;
                            }
                            if (i == 0) {
                                xPrice = xStartPos;
                                pathPrice.moveTo((float) xPrice, (float) yPrice);
                            } else {
                                xPrice += this.xScale;
                                pathPrice.lineTo((float) xPrice, (float) yPrice);
                            }
                        }
                    }
                    canvas.drawPath(pathPrice, this.linePaint);// 画均价（线形）

                }
            }
            // 画左侧价格
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setColor(ColorConfig.axisTextColor);
            this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.textPaint.setPathEffect(null);
            this.textPaint.setShader(null);
            this.textPaint.setTextAlign(Align.LEFT);
            this.textPaint.setStrokeWidth(0.5f);
            // Left labels: baseAverage at gridUpperY, then one and two half-ranges above and one
            // below, each a rowHeight apart. With base 1000 and half-range 25 they read 1050,
            // 1025, 1000, 975, and the bottom one 950.
            int y = this.gridUpperY;
            // 画上端的点
            int x = this.plotLeftX + 2;
            QuoteFormatter.drawLeftValue(canvas, x, y, baseAverage, 1,
                    baseAverage, stockRecord.PriceDecimal,
                    stockRecord.PriceRate, this.textPaint, false);
            x = this.plotLeftX + 2;
            y = (int) (y - rowHeight);
            QuoteFormatter.drawLeftValue(canvas, x, y,
                    baseAverage + this.priceHalfRange, 1, baseAverage,
                    stockRecord.PriceDecimal, stockRecord.PriceRate,
                    this.textPaint, false);
            x = this.plotLeftX + 2;
            y = (int) (y - rowHeight);
            QuoteFormatter.drawLeftValue(canvas, x, y,
                    baseAverage + 2 * this.priceHalfRange, 1,
                    baseAverage, stockRecord.PriceDecimal,
                    stockRecord.PriceRate, this.textPaint, false);
            // 画下端的点
            x = this.plotLeftX + 2;
            y = (int) (gridUpperY + rowHeight);
            QuoteFormatter.drawLeftValue(canvas, x, y,
                    baseAverage - this.priceHalfRange, 1,
                    baseAverage, stockRecord.PriceDecimal,
                    stockRecord.PriceRate, this.textPaint, false);
            x = this.plotLeftX + 2;
            // The bottom label is raised by one text height so it stays inside the price box. When
            // the base is below two half-ranges the value would be negative, so "0.00" is drawn
            // instead: base 40 with half-range 25 would give −10.
            y = this.gridUpperY
                    + (int) rowHeight - textHeight;
            int valueWidth = (int) textPaint.measureText("0.00");
            y += rowHeight;
            if (baseAverage < 2 * this.priceHalfRange) {
                QuoteFormatter.drawAlignedText(canvas, "0.00", x, x + valueWidth, y, 0,
                        textPaint);
            } else {
                QuoteFormatter.drawLeftValue(canvas, x, y,
                        baseAverage - 2 * this.priceHalfRange, 1,
                        baseAverage, stockRecord.PriceDecimal,
                        stockRecord.PriceRate, this.textPaint, false);
            }
            // 画右侧涨幅
            this.textPaint.setTextSize(this.textSize);
            // Right labels show the same offsets as percentages of baseAverage: 0 at the zero
            // line, +1 and +2 half-ranges above, −1 and −2 below, the lowest again raised by one
            // text height.
            y = this.gridUpperY;
            x = this.plotRightX - 2;
            QuoteFormatter.drawRightRate(canvas, x, y, 0, 1, baseAverage, true, true, textPaint, false);
            x = this.plotRightX - 2;
            y = (int) (y - rowHeight);
            QuoteFormatter.drawRightRate(canvas, x, y, this.priceHalfRange, 1, baseAverage, true, true, textPaint, false);
            x = this.plotRightX - 2;
            y = (int) (y - rowHeight);
            QuoteFormatter.drawRightRate(canvas, x, y, 2 * this.priceHalfRange, 1, baseAverage, true, true, textPaint, false);
            // 画下端的点
            x = this.plotRightX - 2;
            y = this.gridUpperY
                    - textHeight
                    + (int) rowHeight
                    + (int) (rowHeight);
            QuoteFormatter.drawRightRate(canvas, x, y, -2 * this.priceHalfRange,
                    1, baseAverage, true, true, textPaint, false);
            x = this.plotRightX - 2;
            y = (int) (gridUpperY + rowHeight);
            QuoteFormatter.drawRightRate(canvas, x, y, -this.priceHalfRange, 1,
                    baseAverage, true, true, textPaint, false);

        }

        /**
         * 画柱子图像
         */
        protected void drawVolume(Canvas canvas) {

            // Uses dataCount from the last computeLayout. Bars are scaled so the largest volume
            // fills the two rows between gridLowerY and clientBottom; in five-day mode the maximum
            // is taken over all days so every day shares one scale.
            if (dataCount > 0 && TrendDetailLayout.this.stockRecord != null) {
                long maxVolume = 0;
                double volumeScale = 0;
                double cjsLeftHeight = rowHeight * 2;
                PbTrendRecord plist;
                if (TrendDetailLayout.this.fiveDayMode) {
                    int listSize = TrendDetailLayout.this.fiveDayTrendList.size();
                    for (int i = 0; i < listSize; i++) {
                        ArrayList<PbTrendRecord> fiveDayTrendList = TrendDetailLayout.this.fiveDayTrendList.get(i);
                        if (fiveDayTrendList != null) {
                            for (int j = 0; j < fiveDayTrendList.size(); j++) {
                                plist = fiveDayTrendList.get(j);
                                if (plist != null) {
                                    maxVolume = (long) Math.max(plist.volume, maxVolume);
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < dataCount; i++) {
                        plist = TrendDetailLayout.this.trendList.get(i);
                        if (plist != null) {
                            // 总成交量
                            maxVolume = (long) Math.max(plist.volume, maxVolume);
                        }
                    }
                }
                // With two rows of 186.67 px and a maximum of 8000, volumeScale ≈ 0.0233, so a
                // 4000 volume bar rises about 93 px above clientBottom − 1. With no volume at all
                // the scale stays 0 and every bar has zero height.
                if (maxVolume > 0)
                    volumeScale = (double) (cjsLeftHeight / maxVolume);

                this.linePaint.setAntiAlias(true);
                this.linePaint.setStyle(Paint.Style.STROKE);
                this.linePaint.setPathEffect(null);

                // 画每个分时柱
                double xStartPosition = this.plotLeftX + 1;
                double xPrice = xStartPosition;

                if (TrendDetailLayout.this.fiveDayMode) {
                    int listSize = TrendDetailLayout.this.fiveDayTrendList.size();

                    for (int i = 0; i < listSize; i++) {
                        // Each day starts at slot 4 − i, and x advances by xScale only for
                        // non-null records.
                        xPrice = this.plotLeftX
                                + (TrendDetailLayout.this.tradeMinutes * this.xScale) * (4 - i) + 1;
                        ArrayList<PbTrendRecord> yesterdayPlist = TrendDetailLayout.this.fiveDayTrendList
                                .get(i);
                        if (yesterdayPlist == null) {
                            continue;
                        }
                        for (int j = 0; j < yesterdayPlist.size(); j++) {
                            // A day's first bar is coloured against stockRecord's nOpenPrice, the
                            // same value for every day; later bars are coloured against the minute
                            // before, in the up, down or unchanged colour.
                            if (j == 0) {
                                if (yesterdayPlist.get(0).now > TrendDetailLayout.this.stockRecord.HQRecord.nOpenPrice) {
                                    this.linePaint.setStrokeWidth(2f);
                                    this.linePaint.setColor(ColorConfig.upColor);
                                } else if (yesterdayPlist.get(0).now < TrendDetailLayout.this.stockRecord.HQRecord.nOpenPrice) {
                                    this.linePaint.setStrokeWidth(2f);
                                    this.linePaint.setColor(ColorConfig.downColor);
                                } else {
                                    this.linePaint.setStrokeWidth(2f);
                                    this.linePaint.setColor(ColorConfig.trendLineColor);
                                }
                            } else {
                                if (yesterdayPlist.get(j).now > yesterdayPlist
                                        .get(j - 1).now) {
                                    // 红量
                                    this.linePaint.setStrokeWidth(2f);
                                    this.linePaint.setColor(ColorConfig.upColor);
                                } else if (yesterdayPlist.get(j).now < yesterdayPlist
                                        .get(j - 1).now) {
                                    // 绿量
                                    this.linePaint.setStrokeWidth(2f);
                                    this.linePaint.setColor(ColorConfig.downColor);
                                } else {
                                    // 白量
                                    this.linePaint.setStrokeWidth(2f);
                                    this.linePaint.setColor(ColorConfig.trendLineColor);
                                }
                            }
                            float x = (float) xPrice;
                            plist = yesterdayPlist.get(j);
                            if (plist != null) {
                                float y = (float) (clientBottom - 1 - plist.volume * volumeScale);
                                // Tops are clamped to gridLowerY so an oversized bar cannot enter
                                // the time strip, and bars whose top is not above clientBottom are
                                // skipped.
                                y = y < gridLowerY ? gridLowerY : y;
                                if (y >= gridLowerY && y < clientBottom) {
                                    canvas.drawLine(x, y, x, clientBottom - 1, this.linePaint);
                                }
                                xPrice += this.xScale;
                            }
                        }
                    }
                } else {

                    for (int i = 0; i < dataCount; i++) {

                        if (i == 0) {
                            if (TrendDetailLayout.this.trendList.get(0).now > TrendDetailLayout.this.stockRecord.HQRecord.nOpenPrice) {
                                this.linePaint.setStrokeWidth(2f);
                                this.linePaint.setColor(ColorConfig.upColor);
                            } else if (TrendDetailLayout.this.trendList.get(0).now < TrendDetailLayout.this.stockRecord.HQRecord.nOpenPrice) {
                                this.linePaint.setStrokeWidth(2f);
                                this.linePaint.setColor(ColorConfig.downColor);
                            } else {
                                this.linePaint.setStrokeWidth(2f);
                                this.linePaint.setColor(ColorConfig.trendLineColor);
                            }
                        } else {
                            if (TrendDetailLayout.this.trendList.get(i).now > TrendDetailLayout.this.trendList
                                    .get(i - 1).now) {
                                // 红量
                                this.linePaint.setStrokeWidth(2f);
                                this.linePaint.setColor(ColorConfig.upColor);
                            } else if (TrendDetailLayout.this.trendList.get(i).now < TrendDetailLayout.this.trendList
                                    .get(i - 1).now) {
                                // 绿量
                                this.linePaint.setStrokeWidth(2f);
                                this.linePaint.setColor(ColorConfig.downColor);
                            } else {
                                // 白量
                                this.linePaint.setStrokeWidth(2f);
                                this.linePaint.setColor(ColorConfig.trendLineColor);
                            }
                        }


                        float x = (float) xPrice;
                        plist = TrendDetailLayout.this.trendList.get(i);
                        if (plist != null) {

                            float y = (float) (this.clientBottom - 1 - plist.volume * volumeScale);
                            y = y < this.gridLowerY ? this.gridLowerY : (float) y;
                            if (y >= this.gridLowerY && y < this.clientBottom) {
                                canvas.drawLine(x, y, x,
                                        this.clientBottom - 1, this.linePaint);
                            }

                            xPrice += this.xScale;
                        }
                    }
                }
                // 画vol文字以及0
                this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                this.textPaint.setColor(ColorConfig.axisTextColor);
                this.textPaint.setTextSize(this.textSize);
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                this.textPaint.setAntiAlias(true);
                this.textPaint.setPathEffect(null);
                this.textPaint.setShader(null);
                this.textPaint.setStrokeWidth(0.5f);
                // The volume axis shows the formatted maximum volume at the top of the volume box
                // and "0" near its bottom.
                String value = QuoteFormatter.formatLongValue(
                        maxVolume,
                        stockRecord.MarketID,
                        stockRecord.VolUnit,
                        6,
                        false, false);

                int valueWidth = (int) textPaint.measureText(value);
                QuoteFormatter.drawAlignedText(canvas, value, plotLeftX + 2, valueWidth + plotLeftX + 4, gridLowerY, 0, textPaint);

                value = "0";
                valueWidth = (int) textPaint.measureText(value);
                QuoteFormatter.drawAlignedText(canvas, value, plotLeftX + 2, valueWidth + plotLeftX + 4, clientBottom - textHeight, 0, textPaint);
            } else {
                PbLog.e(TrendDetailLayout.logTag, "mDataNum <= 0");
            }
        }

        /**
         * Draws the ccl series as a line in the upper of the two volume rows. minccl is the
         * smallest positive value and maxccl the largest; their span is mapped onto one rowHeight,
         * and records with a non-positive value repeat the previous value. Five-day mode scans all
         * days for the range and walks expandedTrendList, offset past the empty day slots.
         */
        protected void drawHoldCurve(Canvas canvas) {

            if (dataCount > 0 && TrendDetailLayout.this.stockRecord != null) {
                long maxccl = 0;
                long minccl = 0;
                if (TrendDetailLayout.this.fiveDayMode) {
                    ArrayList<PbTrendRecord> fiveDayTrendList;
                    PbTrendRecord plist;
                    int listSize = TrendDetailLayout.this.fiveDayTrendList.size();
                    for (int i = 0; i < listSize; i++) {

                        fiveDayTrendList = TrendDetailLayout.this.fiveDayTrendList
                                .get(i);
                        if (fiveDayTrendList != null) {
                            for (int j = 0; j < fiveDayTrendList.size(); j++) {
                                plist = fiveDayTrendList.get(j);

                                if (plist != null) {
                                    maxccl = (long) Math.max(plist.ccl, maxccl);
                                    if (plist.ccl > 0) {
                                        minccl = minccl > 0 ? (long) Math.min(plist.ccl, minccl) : (long) plist.ccl;
                                    }
                                }
                            }
                        }
                    }
                    // Example: ccl from 5000 to 5400 with rowHeight 93.33 gives holdScale ≈ 0.233,
                    // so 5200 lands 46.7 px above clientBottom − rowHeight. When all values are
                    // equal, maxccl becomes minccl + 100, so the divisor is never zero and the
                    // line lies flat at clientBottom − rowHeight.
                    maxccl = maxccl > minccl ? maxccl : minccl + 100;
                    double holdScale = maxccl > 0 ? (rowHeight / (maxccl - minccl)) : 0;

                    this.linePaint.setAntiAlias(true);
                    this.linePaint.setStyle(Paint.Style.STROKE);
                    this.linePaint.setPathEffect(null);
                    this.linePaint.setStrokeWidth(2f);
                    this.linePaint.setColor(ColorConfig.holdLineColor);
                    double xStartPosition = this.plotLeftX + (5 - listSize) * (TrendDetailLayout.this.tradeMinutes *
                            this.xScale) + 1;
                    double xPrice = xStartPosition;
                    double yPrice = 0;
                    Path path = new Path();
                    double price = 0;
                    double yOld = 0;
                    for (int i = 0; i < TrendDetailLayout.this.expandedTrendList.size(); i++) {
                        plist = TrendDetailLayout.this.expandedTrendList.get(i);
                        if (plist != null) {
                            // A leading run of non-positive values keeps price at 0, which leaves
                            // those points at clientBottom − rowHeight.
                            if (plist.ccl <= 0) {
                                price = yOld;
                            } else {
                                price = plist.ccl;
                            }
                            yOld = price;
                            yPrice = this.clientBottom
                                    - rowHeight;
                            if (price > 0) {
                                yPrice = this.clientBottom - rowHeight - (price - minccl) * holdScale;
                            }
                            float yLocation = (float) yPrice;
                            float xLocation = (float) xPrice;
                            if (i == 0) {
                                path.moveTo(xLocation, yLocation);
                            } else {
                                path.lineTo(xLocation, yLocation);
                            }
                            xPrice = (this.xScale + xPrice);
                        }

                    }
                    canvas.drawPath(path, this.linePaint);// 画持仓

                } else {
                    PbTrendRecord plist;
                    for (int i = 0; i < dataCount; i++) {
                        plist = TrendDetailLayout.this.trendList.get(i);
                        if (plist != null) {
                            maxccl = (long) Math.max(plist.ccl, maxccl);
                            if (plist.ccl > 0) {
                                minccl = minccl > 0 ? (long) Math.min(plist.ccl, minccl) : (long) plist.ccl;
                            }
                        }
                    }
                    maxccl = maxccl > minccl ? maxccl : minccl + 100;
                    double holdScale = (maxccl > 0 ? (rowHeight / (maxccl - minccl)) : 0);
                    this.linePaint.setAntiAlias(true);
                    this.linePaint.setStyle(Paint.Style.STROKE);
                    this.linePaint.setPathEffect(null);
                    this.linePaint.setStrokeWidth(2f);
                    this.linePaint.setColor(ColorConfig.holdLineColor);
                    double xStartPosition = this.plotLeftX + 1;
                    double xPrice = xStartPosition;
                    double yPrice = 0;
                    Path path = new Path();
                    double price = 0;
                    double yOld = 0;
                    for (int i = 0; i < dataCount; i++) {
                        plist = TrendDetailLayout.this.trendList.get(i);
                        if (plist != null) {
                            if (plist.ccl <= 0) {
                                price = yOld;
                            } else {
                                price = plist.ccl;
                            }
                            yOld = price;
                            yPrice = this.clientBottom - rowHeight;
                            if (price > 0) {
                                yPrice = this.clientBottom - rowHeight - (price - minccl) * holdScale;
                            }
                            float yLocation = (float) yPrice;
                            float xLocation = (float) xPrice;
                            if (i == 0) {
                                path.moveTo(xLocation, yLocation);
                            } else {
                                path.lineTo(xLocation, yLocation);
                            }
                            xPrice = (this.xScale + xPrice);
                        }
                    }
                    canvas.drawPath(path, this.linePaint);// 画持仓

                }
            } else {
                PbLog.e(TrendDetailLayout.logTag, "mDataNum <= 0");
            }
        }

        /**
         * 长按设置
         *
         * @param event 长按事件
         */
        public void handleLongPress(MotionEvent event) {
            // 初始化横纵坐标
            int x = (int) event.getX();
            // The first long press opens the popup only when it falls strictly between the plot
            // edges; elsewhere it only reacts to ACTION_UP.
            int y = (int) event.getY();
            touchY = y;

            // The popup side is chosen from the raw x before the range check.
            setPopPosition(x);// 设置弹出框的位置，左or右
            // 是否在展示图属性区域内
            if (x > plotLeftX && x < plotRightX) {
                // 更新选中索引
                TrendDetailLayout.this.updateSelectIndex(x);

                // touchY is snapped to the selected record's price on the chart's vertical scale,
                // measured from nLastClear. A record with price 0 snaps to the zero line at
                // gridUpperY.
                if (fiveDayMode) {
                    if (expandedTrendList != null && selectIndex >= 0
                            && selectIndex < expandedTrendList.size()) {
                        PbTrendRecord record = expandedTrendList.get(selectIndex);
                        if (record != null) {// 最新成交价
                            int last = stockRecord.HQRecord.getnLastClear();
                            int value = record.now == 0 ? last : record.now;
                            value = (int) (gridUpperY - (value - last)
                                    * priceScale);
                            touchY = value;
                        }

                    }
                } else {
                    if (trendList != null && selectIndex >= 0
                            && selectIndex < trendList.size()) {
                        PbTrendRecord record = trendList.get(selectIndex);
                        if (record != null) {// 最新成交价
                            int last = stockRecord.HQRecord.getnLastClear();
                            int value = record.now == 0 ? last : record.now;
                            value = (int) (gridUpperY - (value - last)
                                    * priceScale);
                            touchY = value;
                        }

                    }
                }

                // showPopup repeats the index check and dismisses if it fails, and invalidate then
                // redraws the crosshair at the new position.
                TrendDetailLayout.this.showPopup();
                invalidate();// 重绘界面
            } else {
                // Outside the plot the press does nothing unless the event is an ACTION_UP, which
                // closes the popup.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TrendDetailLayout.this.dismissPopup(false);// 关闭显示信息框
                    invalidate();// 重绘界面
                }
            }
        }

        /**
         * 移动事件
         */
        public void handleScroll(MotionEvent event) {
            // 初始化横纵坐标
            int x = (int) event.getX();
            // Moves are accepted across the whole client width, wider than the range
            // handleLongPress accepts. Dragging into the margins still selects a record, because
            // updateSelectIndex maps positions outside the data to the last point; leaving the
            // client width closes the popup.
            int y = (int) event.getY();
            touchY = y;

            // 判断分时数据的合法性
            if (trendList == null || trendList.size() == 0)
                return;

            // Only ACTION_MOVE events are handled; onTouch calls this method only for moves made
            // after a long press.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                setPopPosition(x);// 设置弹出框的位置，左or右

                // 是否在展示图属性区域内
                if (x > clientLeft && x < clientRight) {

                    // 更新信息栏的索引值
                    TrendDetailLayout.this.updateSelectIndex(x);

                    if (fiveDayMode) {
                        if (expandedTrendList != null && selectIndex >= 0
                                && selectIndex < expandedTrendList.size()) {
                            PbTrendRecord record = expandedTrendList.get(selectIndex);
                            if (record != null) {// 最新成交价
                                int last = stockRecord.HQRecord.getnLastClear();
                                int value = record.now == 0 ? last : record.now;
                                value = (int) (gridUpperY - (value - last)
                                        * priceScale);
                                touchY = value;
                            }

                        }
                    } else {
                        if (trendList != null && selectIndex >= 0
                                && selectIndex < trendList.size()) {
                            PbTrendRecord record = trendList.get(selectIndex);
                            if (record != null) {// 最新成交价
                                int last = stockRecord.HQRecord.getnLastClear();
                                int value = record.now == 0 ? last : record.now;
                                value = (int) (gridUpperY - (value - last)
                                        * priceScale);
                                touchY = value;
                            }

                        }
                    }

                    TrendDetailLayout.this.showPopup();
                    invalidate();// 重绘界面
                } else {
                    TrendDetailLayout.this.dismissPopup(false);
                    invalidate();
                }
            }
        }

        /**
         * Half a text line above the plot top, which lets outside code line items up with the
         * plot's top edge.
         */
        public int getLineTop() {
            return plotTopY - textHeight / 2;
        }

        /**
         * A touch on the left half puts the popup on the right (2) and vice versa, keeping it on
         * the other side from the finger. The comparison uses the centre of clientRect as onLayout
         * stored it.
         */
        private void setPopPosition(int x) {
            if (x <= clientRect.centerX()) {
                popupPosition = 2;
            } else {
                popupPosition = 1;
            }
        }

        /**
         * Half of clientRect's width, in the coordinates onLayout stored.
         */
        public int getClientHalfWidth() {
            return (clientRect.right - clientRect.left) / 2;
        }


    }
}
