/*
 * Draws a candlestick chart with moving-average or Bollinger lines in an upper pane and one of
 * eight indicator panes below it, optionally beside a side panel that takes one sixth of the
 * screen width. The outer view holds the record list, period, indicator type, selected index and
 * cross-line state, while the inner draw view holds pane geometry and the visible window. Records
 * flow from a PbGlobalData list through loadKLineData, which rebuilds the averages and the window,
 * to onDraw, which paints grid, main chart, lower pane and cross line in that order. Gesture calls
 * forwarded from outside move the window, zoom or selection and then invalidate.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.ColorConfig;
import com.galrero.uimanager.data.format.PbBaseImpl;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * Every drawing routine returns early while stockRecord is null, so a stock record should be set
 * before data is shown. kLineData is only assigned by initData in landscape mode or by setPeriod;
 * until then it stays null and drawing throws inside the caught block in onDraw.
 */
public class KLineView extends FrameLayout {
    public static final String TAG = KLineView.class.getSimpleName();
    private Context context;
    private KLineDrawView kLineDrawView;
    /**
     * Fixed at construction: when true initViews splits the width five sixths to the chart and one
     * sixth to the side panel, and updateData and refresh push the stock record to that panel.
     */
    private boolean showRightPanel = true;          // 是否显示右边panel
    /**
     * The list every method reads; it is one of the PbGlobalData arrays chosen by setPeriod, and
     * the draw view indexes it directly with startIndex, endIndex and selectedKLineIndex.
     */
    protected ArrayList<PbKLineRecord> kLineData;
    /**
     * Only landscape mode assigns kLineData during initData; in any other mode it stays null until
     * setPeriod runs.
     */
    private boolean isLandscape = true;
    private BaseFragment listener;                            // 监听
    /**
     * Absolute index into kLineData whose values the indicator titles and the cross-line labels
     * show. loadKLineData moves it to the last record whenever the cross line is hidden, and
     * scrolling or a touch-up moves it to the last visible bar.
     */
    private int selectedKLineIndex;                    // 选中的数据索引
    /**
     * Screen Y of the horizontal cross line: the raw touch Y, or the selected close's Y when
     * crossLineFollowKLine is set; drawCrossLine clamps it into the upper pane before use.
     */
    private int crossLineY;                     // 十字线y显示位置
    private PbStockRecord stockRecord;
    /**
     * Periods 1, 2 and 3 label dates as year-month-day; every other value labels with the last
     * four date characters plus hour and minute. setPeriod also uses it to pick which global list
     * is read.
     */
    private int klinePeriod = 1;                       // K线周期
    /**
     * Chooses the lower pane in drawChart: 1 volume, 2 MACD, 3 KDJ, 4 RSI, 5 BIAS, 6 WR, 7 ATR, 8
     * DMI. Taps cycle it and wrap from 8 back to 1; any other value leaves the lower pane empty.
     */
    private int techType = 1;                           // K线指标
    /**
     * 11 makes drawChart draw the Bollinger chart and any other value the moving-average chart; a
     * tap on the upper pane cycles it between 10 and 11.
     */
    private int viewMode = 10;
    /**
     * Set by the window adjusters when the first drawn bar is record 0.
     */
    public boolean atStart;                            // 是否到k线图左边的标志
    /**
     * Written by setRightPanelIndex just before the listener is told the page is ready.
     */
    public int selectedTab = 0;                        // 选择的tab页
    private PbGlobalData globalData;
    /**
     * Set true only by updateCrossLine and false only by setCrossLineShown; while false,
     * loadKLineData keeps the selection on the newest record and drawCrossLine draws nothing.
     */
    public boolean crossLineVisible;             // 是否显示十字线
    /**
     * Pixels per price unit of the upper pane. drawMainChart and drawBollChart leave it set to
     * pane height over the padded range, and setCrossLineY reuses that value together with
     * minValue.
     */
    private double priceScale;                      // y轴缩放比例
    private int kLineTop;                           // K线top高度
    public boolean crossLineEnabled = false;
    private DisplayMetrics displayMetrics;
    /**
     * Read once from preferences. When true the horizontal cross line snaps to the selected bar's
     * close and its label shows that close instead of the price under the finger.
     */
    private boolean crossLineFollowKLine;
    /**
     * Stays null when showRightPanel is false, which is why every use of it is null-checked.
     */
    private Pb_LandScape_Ctrl_Kline_RightPanel rightPanel;          // 右边panel
    /**
     * When true, drawVolume appends the selected record's amount after the volume in the lower
     * pane title.
     */
    protected boolean showCJE;                       // 量图标题是否带成交额

    /**
     * initData must run before initViews, because initViews sizes its children from the
     * displayMetrics that initData loads.
     */
    public KLineView(Context context, boolean isLandscape, boolean showRightPanel) {
        super(context);
        this.showRightPanel = showRightPanel;
        this.context = context;
        this.isLandscape = isLandscape;
        initData(context);
        initViews(context);
    }

    /**
     * Caches the global data holder and screen metrics; the metrics drive the child widths, the
     * side panel height and the draw view's zoom step.
     */
    private void initData(Context context) {
        globalData = PbGlobalData.getInstance();
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
        //获取十字光标偏好
        crossLineFollowKLine = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);

        // Landscape starts on the list setPeriod uses for period 1, matching the klinePeriod
        // default of 1.
        if (isLandscape) {
            kLineData = globalData.getLandKLineDataArray();
        }
    }

    /**
     * Builds a FrameLayout holding a horizontal LinearLayout, whose first child is a vertical
     * LinearLayout containing the draw view. Widths come from the screen width, not the parent: a
     * 1200 px wide screen gives the chart 1000 px and the side panel 200 px.
     */
    private void initViews(Context context) {
        FrameLayout klineAndControlLinearLayout = new FrameLayout(context);
        LinearLayout kLinePartLinearLayout = new LinearLayout(context);
        kLinePartLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout first = new LinearLayout(context);
        first.setOrientation(LinearLayout.VERTICAL);

        kLineDrawView = new KLineDrawView(context);
        first.addView(kLineDrawView);

        if (showRightPanel) {
            kLinePartLinearLayout.addView(first, new FrameLayout.LayoutParams(displayMetrics.widthPixels * 5 / 6, LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(displayMetrics.widthPixels * 1 / 6, LayoutParams.MATCH_PARENT);
            // The side panel gets the draw view instance at construction, before it is placed to
            // the right of the chart column.
            rightPanel = new Pb_LandScape_Ctrl_Kline_RightPanel(context, kLineDrawView, isLandscape);
            kLinePartLinearLayout.addView(rightPanel, panelParams);
        } else {
            kLinePartLinearLayout.addView(first, new FrameLayout.LayoutParams(displayMetrics.widthPixels, LayoutParams.MATCH_PARENT));
        }

        klineAndControlLinearLayout.addView(kLinePartLinearLayout);
        addView(klineAndControlLinearLayout);

    }

    public void setKLineListener(BaseFragment listener) {
        this.listener = listener;
    }

    public void setKLineTop(int top) {
        this.kLineTop = top;
    }

    public void setStockRecord(PbStockRecord stockRecord) {
        this.stockRecord = stockRecord;
    }

    /**
     * resetState puts startIndex and endIndex back to -1, so the following loadKLineData places
     * endIndex on the last record and adjustStartIndex places startIndex one screenful before it.
     * The final call hides the cross line without a redraw; the caller's next invalidate shows the
     * result.
     */
    public void resetKLineParam() {
        PbLog.i("KLineView", "resetKLineParam");

        kLineDrawView.resetState();
        kLineDrawView.loadKLineData(false);
        setCrossLineShown(false);
    }

    public void setPeriod(int period) {
        this.klinePeriod = period;

        // Only the list reference changes here; the window indices and averages are recomputed on
        // the next loadKLineData. Periods 6, 8, 9, 10 and 11 share the minute list, and an
        // unlisted period such as 4 falls back to the period 1 list.
        if (this.klinePeriod == 1) {
            kLineData = globalData.getLandKLineDataArray();
        } else if (this.klinePeriod == 2) {
            kLineData = globalData.getLandKLineWeekArray();
        } else if (this.klinePeriod == 3) {
            kLineData = globalData.getLandKLineMonthArray();
        } else if (this.klinePeriod == 8 ||
                this.klinePeriod == 6 ||
                this.klinePeriod == 9 ||
                this.klinePeriod == 11 ||
                this.klinePeriod == 10
                ) {
            kLineData = globalData.getLandKLineMinArray();
        } else {
            kLineData = globalData.getLandKLineDataArray();
        }
    }

    /**
     * Returns null for a null or empty list, so callers must handle a missing first record.
     */
    public PbKLineRecord getFirstKLine() {
        if (kLineData != null && kLineData.size() > 0) {
            return kLineData.get(0);
        }

        return null;
    }

    /**
     * 起始和结束位置同时后移.
     */
    public void setStartIndexAdd(int offset) {
        // The draw view shifts both ends by the same amount and ignores zero or negative offsets.
        kLineDrawView.setStartIndexAdd(offset);
    }

    public int getPeriod() {
        return this.klinePeriod;
    }

    public void setTechType(int type) {
        this.techType = type;
    }

    public int getTechType() {
        return this.techType;
    }

    /**
     * The gesture methods pass events and distances unchanged to the draw view, which owns the
     * geometry needed to turn coordinates into bar indices.
     */
    public void onTouchLine(MotionEvent event) {
        kLineDrawView.onTouchLine(event);
    }

    public void onLongPressLine(MotionEvent event) {
        kLineDrawView.onLongPressLine(event);
    }

    public void onMoveLine(MotionEvent event) {
        kLineDrawView.onMoveLine(event);
    }

    public void onScroll(float offsetX, float distanceX, float distanceY) {
        kLineDrawView.onScroll(offsetX, distanceX, distanceY);
    }

    public void onScale(float scale) {
        kLineDrawView.onScale(scale);
    }

    public void onScaleEnd() {
        kLineDrawView.onScaleEnd();
    }

    /**
     * Reloads the averages and window, with the flag letting the window follow a newly appended
     * bar, then refreshes the side panel with one third of the screen height.
     */
    public void updateData(boolean isNewHQReceived) {
        if (kLineDrawView != null) {
            kLineDrawView.reloadData(isNewHQReceived);
        }

        if (showRightPanel && rightPanel != null) {
            rightPanel.updateStock(stockRecord, displayMetrics.heightPixels / 3);
        }

        // Re-checks a visible cross line against the reloaded list: if the selected index now
        // falls outside it, or no stock record is set, the line is hidden.
        if (crossLineVisible) {
            updateCrossLine();
        }
    }

    /**
     * Unlike updateData this never lets the window follow the newest bar and does not re-check the
     * cross line.
     */
    public void refresh() {
        if (kLineDrawView != null) {
            kLineDrawView.redraw();
        }

        if (showRightPanel && rightPanel != null) {
            rightPanel.updateStock(stockRecord, displayMetrics.heightPixels / 3);
        }
    }

    public ArrayList<PbKLineRecord> getKLineData() {
        return kLineData;
    }

    /**
     * An absolute index into getKLineData, not a position within the visible window.
     */
    public int getCurrentSelectIndex() {
        return selectedKLineIndex;
    }


    // K线绘制视图
    public class KLineDrawView extends View {
        /**
         * Holds the bounds from the last onLayout with a size change; computeLayout derives every
         * pane coordinate from it.
         */
        Rect clientRect;                               // 顶部K线窗口客户矩形区域
        /**
         * Bars that fit across the plot: (rightEdge - barStartX - 2) / (barWidth + barGap). With
         * 900 px available and the default 15 + 2 slot it is 52; zooming changes it.
         */
        private int screenCount;             // 显示屏幕区域宽度可以容下K线的个数
        /**
         * Bars actually drawn: the records from startIndex to endIndex, capped at screenCount, so
         * it is smaller than screenCount when the list is short.
         */
        private int visibleCount;                   // 显示K线的个数
        /**
         * Refreshed from kLineData.size() by loadKLineData and at the start of drawMainChart or
         * drawBollChart; the indicator routines rely on that value from earlier in the same frame.
         */
        private int kLineCount;                  // 每个tab页获取到得k线数组中元素个数
        /**
         * Index of the first drawn record; -1 means unset, and adjustStartIndex then replaces it
         * with the start of the last screenful.
         */
        private int startIndex;
        /**
         * Last record the window should reach; -1 means unset and is replaced with the last index
         * on the next load.
         */
        private int endIndex;
        /**
         * Empty bar slots left before the first bar; every routine shifts its x positions right by
         * offset times the slot width.
         */
        private int offset;
        /**
         * Visible candle extremes; unlike max and min inside drawMainChart they ignore average
         * values, so the high and low labels land on a real candle.
         */
        private int minPrice;                        // K线最低价最小值
        private int maxPrice;                        // K线最高价最大值
        /**
         * Padded axis bounds from the last main chart draw; the cross-line price readout and
         * setCrossLineY map between them and pixels.
         */
        private int minValue;                           // k线窗口坐标最小值
        private int maxValue;                           // k线窗口坐标最大值
        Paint paint;                                       // 画笔
        Paint linePaint;                                    // k线画笔
        /**
         * Left edge of the plot, leaving room for axis labels as wide as the sample text measured
         * in computeLayout.
         */
        private int barStartX;                     // K线图部分条形图起始X
        private int rightEdge;              // 图形右边的边界
        /**
         * The main pane runs from chartTop to mainBottom and the lower pane from subGridY to
         * chartBottom; the strip between them holds the dates and the indicator title.
         */
        private int chartTop;                       // K线图部分顶部边界Y
        private int mainBottom;                  // K线图部分底部边界Y
        private int subGridY;                        // 副图窗口客户矩形顶部
        private int chartBottom;                 // 副图窗口客户矩形底部
        private int upperGridY;                              // 上半窗口中间的虚线
        private String maConfig;                        // 均线参数
        private PbKLineRecord.PbKAverageInfo[] averages;                  // 均线
        /**
         * One eighth of the height left after removing two text heights; the lower pane is two
         * units high and the dashed grid lines sit at multiples of it.
         */
        private double gridUnit;                              // 分隔单位高度
        private String[] maParams;                          // 均线参数
        /**
         * A bar slot is barWidth + barGap pixels; every x computation and indexAtX use that same
         * slot width.
         */
        private int barGap;                     // 条形图间距
        private int barWidth;                   // 条形图宽度
        /**
         * Width at the start of the current pinch; onScale scales from it and onScaleEnd stores
         * the result.
         */
        private int defaultBarWidth;         //默认条线宽度
        /**
         * Pinch distance that changes the bar width by one pixel.
         */
        int scaleStep;                                         // 缩放步径
        private int chartLeft, chartRight;                 // K线图左右边界
        /**
         * Set while a pinch is in progress so the touch or long-press that follows it is swallowed
         * once instead of toggling modes.
         */
        private boolean skipTouch = false;
        private int topPadding;
        private float textSize = 10;                 // 字体尺寸
        private int textHeight = 0;                  // 字体高度

        public KLineDrawView(Context context) {
            super(context);
            // Integer division first: a 1080 px wide screen gives 1080 / 25 = 43 px of pinch per
            // pixel of bar width.
            scaleStep = displayMetrics.widthPixels / 25 * 1;
            clientRect = new Rect();
            paint = new Paint();
            linePaint = new Paint();
            paint.setAntiAlias(true);

            textSize = getResources().getDimension(R.dimen.pb_font_17);
            textHeight = QuoteFormatter.getTextHeight(textSize);
            // -1 marks the window as unset until the first load places it.
            startIndex = -1;

            barGap = 2;
            barWidth = 15;
            defaultBarWidth = 15;
            // The average periods come from a comma list, with five periods as the default.
            maConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_ma", "5,10,20,60,250");

            // maColor lists six colors, but averages has five slots, so only the first five colors
            // are used.
            maParams = maConfig.split(",");
            int maColor[] = {ColorConfig.maColor1, ColorConfig.maColor2, ColorConfig.maColor3, ColorConfig.maColor4, ColorConfig.maColor5, ColorConfig.maColor6};
            averages = new PbKLineRecord.PbKAverageInfo[5];

            for (int i = 0; i < averages.length; i++) {
                averages[i] = new PbKLineRecord.PbKAverageInfo();
                // Periods are taken in order from the configured list; with fewer than five fields
                // the remaining averages keep the para value PbKAverageInfo starts with.
                if (i < maParams.length) {
                    averages[i].para = PbSTD.StringToInt(maParams[i]);
                }
                averages[i].color = maColor[i];
            }
        }

        /**
         * 选择K线指标.
         *
         * @param techType 指标类型.
         */
        public void selectTechType(final int techType) {
            // Values outside 1 to 8 are ignored, and a repeat of the current type causes no
            // redraw.
            if (techType >= 1 && techType <= 8) {
                if (techType != KLineView.this.techType) {
                    KLineView.this.techType = techType;
                    invalidate();
                }
            }
        }

        /**
         * The tab index is stored before the listener is notified, so onPageReady can read the new
         * selectedTab.
         */
        public void setRightPanelIndex(int index) {
            selectedTab = index;
            if (listener != null) {
                listener.onPageReady();
            }
        }

        /**
         * @return K线图左顶角top坐标.
         */
        public int getLineTop() {
            // Half a text height above chartTop, where the average title row is centred.
            return chartTop - textHeight / 2;
        }

        public int getClientHalfWidth() {
            return (clientRect.right - clientRect.left) / 2;
        }

        /**
         * 计算父窗口的所有各个子窗口的分布位置.
         */
        private void computeLayout() {
            // Worked example with textHeight 30 and a client rect from y 0 to 610: chartTop 30,
            // chartBottom 600, gridUnit (600 - 30 - 60) / 8 = 63.75, subGridY (int) 472.5 = 472,
            // mainBottom 472 - 60 = 412, upperGridY (int) 220.75 = 220. The upper pane thus spans
            // 382 px and the lower pane 128 px.
            chartLeft = clientRect.left;
            chartRight = clientRect.right;
            topPadding = 0;
            paint.setTextSize(textSize);
            // The text size must be set on paint before measuring, or the label width would come
            // from whatever size paint held last.
            barStartX = chartLeft + 15 + (int) paint.measureText("10000.000");
            rightEdge = clientRect.right - 15;

            chartTop = topPadding + textHeight;
            chartBottom = clientRect.bottom - 10;
            gridUnit = (chartBottom - chartTop - (textHeight * 2)) / 8.0;

            subGridY = (int) (chartBottom - gridUnit * 2);
            mainBottom = (int) (subGridY - textHeight * 2);
            upperGridY = (int) (mainBottom - gridUnit * 3);
        }

        /**
         * Back to default zoom with no window and the selection at 0; the next loadKLineData moves
         * the selection to the newest record unless the cross line is showing.
         */
        public void resetState() {
            startIndex = -1;
            endIndex = -1;
            offset = 0;
            barWidth = 15;
            defaultBarWidth = 15;
            selectedKLineIndex = 0;
        }

        /**
         * 起始和结束位置同时后移.
         */
        public void setStartIndexAdd(int num) {
            // Both ends move together so visibleCount stays the same.
            if (num > 0) {
                startIndex += num;
                endIndex += num;
                PbLog.d(TAG, "ERR:AddEND:" + endIndex);
            }
        }

        /**
         * K线图的数据初始化.
         *
         * @param byResetKLine 是否把结束位置重置到最后一根K线.
         */
        private void loadKLineData(boolean byResetKLine) {
            // Does nothing while kLineData is null. Otherwise it recounts the records, fixes
            // endIndex, rebuilds all five averages over the whole list and recomputes the visible
            // window.
            PbLog.i(TAG, "dataInit");
            if (kLineData != null) {
                kLineCount = kLineData.size();
                // endIndex is reset on the first load after resetState, or when the caller asks to
                // jump to the newest bar.
                if (endIndex == -1 || byResetKLine) {
                    endIndex = kLineCount - 1;
                    PbLog.d(TAG, "ERR:IntEND:" + endIndex);
                }
                // A hidden cross line means the titles should show the newest bar; a shown one
                // keeps the user's selection.
                if (!crossLineVisible && kLineCount > 0) {
                    selectedKLineIndex = kLineCount - 1;
                    PbLog.d("KLineView", "dataInit--->m_iIndex = " + selectedKLineIndex + ", mKLineNum = " + kLineCount);
                }

                // For each average the buffer is first passed to PbSTD.memset; if there are at
                // least para records and para is positive, the closes are copied in, averaged in
                // place over para bars, and the first para - 1 entries are zeroed. A period larger
                // than the record count leaves the buffer as memset left it.
                for (int i = 0; i < 5; i++) {
                    PbSTD.memset(averages[i].data);
                    if (kLineCount >= averages[i].para) {
                        if (averages[i].para > 0) {
                            for (int j = 0; j < kLineCount; j++) {
                                averages[i].data[j] = kLineData.get(j).close;
                            }

                            PbBaseImpl.movingAverage(averages[i].data, kLineCount, averages[i].para);
                            // Zeroing marks warm-up entries: for para 5, entries 0 to 3 become 0
                            // and the first drawn value is at index 4. The drawing code skips
                            // zeros when sizing the axis and starts each line after them.
                            for (int j = 0; j < (averages[i].para - 1); j++) {
                                averages[i].data[j] = 0;
                            }
                        }
                    }
                }

                // Extremes are cleared here and rebuilt by the next drawMainChart or
                // drawBollChart.
                maxPrice = 0;
                minPrice = 0;
                maxValue = 0;
                minValue = 0;
                // The window is recomputed last because it needs the new kLineCount and endIndex.
                adjustStartIndex(byResetKLine);
            }
        }

        /**
         * The flag lets the window follow a newly added bar; redraw below always passes false.
         */
        public void reloadData(boolean byResetKLine) {
            loadKLineData(byResetKLine);
            invalidate();
        }

        public void redraw() {
            loadKLineData(false);
            invalidate();
        }

        @Override
        protected void onLayout(boolean change, int left, int top, int right, int bottom) {
            super.onLayout(change, left, top, right, bottom);
            // Layout without a size change keeps the previous geometry. Android passes these
            // bounds relative to the parent, and every pane coordinate is derived from them before
            // the data is reloaded.
            if (change) {
                clientRect.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = " + clientRect.top + ", bottom = " + clientRect.bottom + ", left = " + clientRect.left + ", right = " + clientRect.right);
                computeLayout();
                loadKLineData(false);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Any exception thrown while drawing is caught and dropped, so a frame simply stops at
            // the routine that threw.
            try {
                drawContent(canvas);
            } catch (Exception e) {
            }
        }

        /**
         * 绘制整个K线图部分.
         */
        private void drawContent(Canvas canvas) {
            drawChart(canvas);
        }

        /**
         * Order matters: the grid goes under everything and the cross line is drawn last so it
         * sits on top of both panes.
         */
        public void drawChart(Canvas canvas) {
            drawGrid(canvas);

            if (viewMode == 11) {
                //画布林线
                drawBollChart(canvas);
            } else {
                drawMainChart(canvas);
            }

            if (techType == 1) {
                drawVolume(canvas);
            } else if (techType == 2) {
                drawMACD(canvas);
            } else if (techType == 3) {
                drawKDJ(canvas);
            } else if (techType == 4) {
                drawRSI(canvas);
            } else if (techType == 6) {
                drawWR(canvas);
                //乖离率
            } else if (techType == 5) {
                drawBIAS(canvas);
                //均幅
            } else if (techType == 7) {
                drawATR(canvas);
            } else if (techType == 8) {
                drawDMI(canvas);
            }

            drawCrossLine(canvas);
        }

        /**
         * 画K线图的坐标系.
         */
        protected void drawGrid(Canvas canvas) {
            // The frame and dashed lines share linePaint with the chart routines, so every style
            // property they rely on is set again here.
            linePaint.setAntiAlias(true);
            linePaint.setPathEffect(null);
            linePaint.setColor(ColorConfig.gridLineColor);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2);

            // 画矩形
            int helfLineWidth = textHeight - 1;
            // The top border sits textHeight - 1 above chartTop so the average title row falls
            // inside the frame; with textHeight 30 it is at y 1. The next four lines frame the
            // main pane and the four after frame the lower pane.
            canvas.drawLine(barStartX, chartTop - helfLineWidth, rightEdge, chartTop - helfLineWidth, linePaint);
            canvas.drawLine(barStartX, mainBottom, rightEdge, mainBottom, linePaint);
            canvas.drawLine(barStartX, chartTop - helfLineWidth, barStartX, mainBottom, linePaint);
            canvas.drawLine(rightEdge, chartTop - helfLineWidth, rightEdge, mainBottom, linePaint);

            canvas.drawLine(barStartX, subGridY, rightEdge, subGridY, linePaint);
            canvas.drawLine(barStartX, chartBottom, rightEdge, chartBottom, linePaint);
            canvas.drawLine(barStartX, subGridY, barStartX, chartBottom, linePaint);
            canvas.drawLine(rightEdge, subGridY, rightEdge, chartBottom, linePaint);

            // The same Path collects each dashed segment, and each drawPath strokes all segments
            // added so far with the current dashed paint.
            linePaint.setColor(ColorConfig.gridDashColor);
            linePaint.setStrokeWidth(0.8f);
            Path path = new Path();

            // 画上半部分的虚线
            path.moveTo(barStartX, upperGridY);
            // Dashed line three grid units above mainBottom.
            path.lineTo(rightEdge, upperGridY);
            DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            linePaint.setPathEffect(effects);
            canvas.drawPath(path, linePaint);

            // 画主图的虚线
            path.moveTo(barStartX, (int) (chartTop + gridUnit * 1.5));
            // Dashed lines at 1.5 and 4.5 grid units below chartTop.
            path.lineTo(rightEdge, (int) (chartTop + gridUnit * 1.5));
            canvas.drawPath(path, linePaint);

            path.moveTo(barStartX, (int) (chartTop + gridUnit * 4.5));
            path.lineTo(rightEdge, (int) (chartTop + gridUnit * 4.5));
            canvas.drawPath(path, linePaint);

            //拓展上侧指标按钮框区域
            path.moveTo(barStartX,chartTop);
            // A dashed line at chartTop itself separates the title row from the prices.
            path.lineTo(rightEdge,chartTop);
            canvas.drawPath(path,linePaint);
        }


        /**
         * K线图的主图部分的所有界面元素，包括K线、均线及其数值、左边的坐标值和起止日期.
         */
        protected void drawMainChart(Canvas canvas) {
            // kLineCount is refreshed here because the indicator routines drawn after this one use
            // it. With no records or no stock record the upper pane stays empty.
            kLineCount = kLineData.size();
            if (kLineCount == 0 || stockRecord == null) {
                return;
            }

            // max and min widen with both candles and average values to fit the axis, while
            // maxPrice and minPrice track candles only for the high and low labels.
            int min = 0;
            int max = 0;

            // 股票k线图
            if (startIndex >= 0 && startIndex < kLineCount) {
                // 求现显示K线的最高价、最低价，计算出价格轴的上下限
                try {
                    // The extremes start from the first visible bar; the catch falls back to
                    // record 0 if that read fails.
                    maxPrice = kLineData.get(startIndex).high;
                    minPrice = kLineData.get(startIndex).low;
                } catch (Exception e) {
                    if (kLineCount >= 1) {
                        maxPrice = kLineData.get(0).high;
                        minPrice = kLineData.get(0).low;
                    } else {
                        maxPrice = 0;
                        minPrice = 0;
                    }
                }
                max = maxPrice;
                min = minPrice;
                // The bound check keeps the scan inside the list when fewer records remain after
                // startIndex than visibleCount.
                for (int i = 0; i < visibleCount; i++) {
                    if ((startIndex + i) < kLineData.size()) {
                        maxPrice = maxPrice < kLineData.get(startIndex + i).high ? kLineData.get(startIndex + i).high : maxPrice;
                        minPrice = minPrice > kLineData.get(startIndex + i).low ? kLineData.get(startIndex + i).low : minPrice;

                        for (int j = 0; j < 5; j++) {
                            int value = averages[j].data[startIndex + i];
                            // Zero marks a warm-up entry of the average and is left out of the
                            // axis range.
                            if (value != 0) {
                                if (max < value) {
                                    max = value;
                                }

                                if (min > value) {
                                    min = value;
                                }
                            }
                        }
                    }
                }
            }

            // 如果最大最小值相同,需要作最大值加处理
            if (maxPrice <= minPrice) {
                // A flat or empty range gets 6000 added to the top so the scale below never
                // divides by zero.
                maxPrice = minPrice + 6000;
            }

            // Merging guarantees the axis covers every candle even when no average value widened
            // it.
            if (max < maxPrice) {
                max = maxPrice;
            }
            if (min > minPrice) {
                min = minPrice;
            }

            // The first scale exists only to size the padding: one text height of price on each
            // side. Example: a 322 px pane without padding and a range of 3220 give 0.1 px per
            // unit, so the padding is 300 units and the padded range is 3820.
            priceScale = (double) (mainBottom - chartTop - (textHeight * 2)) / (max - min);
            int tempMax = max + (int) (textHeight / priceScale);
            int tempMin = min - (int) (textHeight / priceScale);
            // The padded bounds are kept for the cross-line readout.
            maxValue = tempMax;
            minValue = tempMin;

            // 画线条和虚线窗口
            linePaint.setAntiAlias(false);
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.FILL);

            // K线图线框所要求的主窗口内容
            priceScale = (double) (mainBottom - chartTop) / (tempMax - tempMin);
            // priceScale was just recomputed over the full pane against the padded range, 382 /
            // 3820 = 0.1 in the example, so extreme prices land one text height inside the frame.
            // barX starts after offset empty slots plus one pixel.
            int barX = barStartX + offset * (barWidth + barGap) + 1;

            // Holds the color of the last colored bar, reused for a flat bar whose close equals
            // the previous close.
            int backColor = ColorConfig.riseColor;
            boolean low = false;
            boolean high = false;

            // 画K线图
            PbLog.d(TAG, "showNum:" + visibleCount);
            // The window values are logged before each main chart pass.
            PbLog.d(TAG, "shtart:" + startIndex);
            PbLog.d(TAG, "shOffset:" + offset);
            PbLog.d(TAG, "shEnd:" + endIndex);
            // Bars are drawn left to right, one slot apart, starting at the first visible record.
            for (int i = 0; i < visibleCount; i++) {
                if ((startIndex + i) < kLineData.size()) {
                    PbKLineRecord bar = kLineData.get(startIndex + i);
                    // Missing open, high or low values are replaced by the close inside the list
                    // records themselves, so later passes and other routines read the filled
                    // values.
                    if (bar.open <= 0) {
                        bar.open = bar.close;
                    }

                    if (bar.high <= 0) {
                        bar.high = bar.close;
                    }

                    if (bar.low <= 0) {
                        bar.low = bar.close;
                    }

                    // Each price becomes a y measured up from mainBottom: with tempMin 10000 and
                    // scale 0.1, a close of 11910 gives 1910 * 0.1 + 0.5 = 191, so y = mainBottom
                    // - 191.
                    int openY = mainBottom - (int) (((int) (bar.open - tempMin) * priceScale) + 0.5);
                    int highY = mainBottom - (int) (((int) (bar.high - tempMin) * priceScale) + 0.5);
                    int lowY = mainBottom - (int) (((int) (bar.low - tempMin) * priceScale) + 0.5);
                    int closeY = mainBottom - (int) (((int) (bar.close - tempMin) * priceScale) + 0.5);


                    // Open and high are limited so they never rise above chartTop, and low and
                    // close so they never fall below mainBottom.
                    openY = Math.max(openY, chartTop);
                    highY = Math.max(highY, chartTop);
                    lowY = Math.min(lowY, mainBottom);
                    closeY = Math.min(closeY, mainBottom);

                    // Wick x: for a 15 px bar it is barX + 7.
                    int barMidX = barX + ((barWidth - 1) / 2);

                    // Only the first bar whose high equals the visible maximum gets a label, set
                    // one text height above the high; if the text would pass rightEdge it is moved
                    // left so it ends 2 px inside.
                    if (bar.high == maxPrice && !high) {
                        paint.setColor(ColorConfig.textColor);
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setTextSize(textSize);
                        paint.setTextAlign(Paint.Align.LEFT);
                        int priceTextWidth = (int) paint.measureText(QuoteFormatter.formatPrice(maxPrice, 1, stockRecord.PriceDecimal, stockRecord.PriceRate));
                        if (barX + priceTextWidth > rightEdge) {
                            QuoteFormatter.drawColoredValue(canvas, rightEdge - priceTextWidth - 2, highY - textHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                        } else {
                            QuoteFormatter.drawColoredValue(canvas, barX, highY - textHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                        }
                        high = true;
                    }

                    // The low label follows the same rule and sits at the bar's low y.
                    if (bar.low == minPrice && !low) {
                        paint.setColor(ColorConfig.textColor);
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setTextSize(textSize);
                        paint.setTextAlign(Paint.Align.LEFT);
                        int priceTextWidth = (int) paint.measureText(QuoteFormatter.formatPrice(minPrice, 1, stockRecord.PriceDecimal, stockRecord.PriceRate));
                        if (barX + priceTextWidth > rightEdge) {
                            QuoteFormatter.drawColoredValue(canvas, rightEdge - priceTextWidth - 2, lowY, minPrice, 1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                        } else {
                            QuoteFormatter.drawColoredValue(canvas, barX, lowY, minPrice, 1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                        }
                        low = true;
                    }

                    // 画K线图
                    if (bar.close > bar.open) {
                        // A rising bar fills from the close y down to the open y; when both round
                        // to the same pixel the top is raised by one so the body stays visible.
                        // Wicks run from the body up to the high and down to the low.
                        linePaint.setColor(ColorConfig.riseColor);
                        linePaint.setStyle(Paint.Style.FILL);
                        backColor = ColorConfig.riseColor;

                        Rect rect = new Rect();
                        if (openY == closeY) {
                            rect.set(barX, closeY - 1,
                                    barWidth + barX, openY);
                        } else {
                            rect.set(barX, closeY,
                                    barWidth + barX, openY);
                        }

                        canvas.drawRect(rect, linePaint);
                        canvas.drawLine(barMidX, closeY, barMidX, highY, linePaint);
                        canvas.drawLine(barMidX, openY, barMidX, lowY, linePaint);
                    } else if (bar.close < bar.open) {
                        linePaint.setColor(ColorConfig.fallColor);
                        linePaint.setStyle(Paint.Style.FILL);
                        backColor = ColorConfig.fallColor;

                        Rect rect = new Rect();
                        if (openY == closeY) {
                            rect.set(barX, openY - 1,
                                    barWidth + barX, closeY);
                        } else {
                            rect.set(barX, openY,
                                    barWidth + barX, closeY);
                        }

                        canvas.drawRect(rect, linePaint);
                        canvas.drawLine(barMidX, closeY, barMidX, lowY, linePaint);
                        canvas.drawLine(barMidX, openY, barMidX, highY, linePaint);
                    } else {
                        // The very first record has no predecessor, so it takes the rising color.
                        if ((startIndex + i) > 0) {
                            if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close) {
                                linePaint.setColor(ColorConfig.riseColor);
                                backColor = ColorConfig.riseColor;
                            } else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close) {
                                linePaint.setColor(ColorConfig.fallColor);
                                backColor = ColorConfig.fallColor;
                            } else {
                                linePaint.setColor(backColor);
                            }
                        } else {
                            linePaint.setColor(ColorConfig.riseColor);
                            backColor = ColorConfig.riseColor;
                        }
                        canvas.drawLine(barX, openY, barX + barWidth, openY, linePaint);
                        canvas.drawLine(barMidX, highY, barMidX, lowY, linePaint);
                    }

                    // Moving one slot per bar keeps candles aligned with the volume bars and
                    // indicator points, which step the same way.
                    barX += barWidth + barGap;
                }
            }

            // 拼接均线指标文本字符串
            paint.setTextSize(textSize);
            // The average title is built piece by piece; each piece starts where the previous one
            // ended, measured with this paint, so the text size must be set first.
            paint.setTextAlign(Paint.Align.LEFT);
            int tempMoveX = barStartX;
            String text = "";
            String tempText = "";
            // Two spaces separate the pieces after the first one.
            String space[] = {"  ", "  ", "  ", "  ", "  "};
            boolean firstCount = false;
            // At most five pieces are shown even when more periods are configured.
            for (int i = 0; i < maParams.length && i < space.length; i++) {
                tempMoveX = (int) (tempMoveX + paint.measureText(tempText));
                paint.setColor(averages[i].color);

                // An empty, unparsable or non-positive period produces an empty piece, which adds
                // no width to the next x.
                if (maParams[i] == null || maParams[i].isEmpty() || PbSTD.StringToInt(maParams[i]) <= 0) {
                    tempText = "";
                    continue;
                }
                // The first valid period is written as "MA5: value" and later ones as two spaces
                // plus "10: value", all read at the selected record.
                if (!firstCount) {

                    tempText = "MA" + maParams[i] + ": " + QuoteFormatter.formatPrice(averages[i].data[selectedKLineIndex], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                    text = text + tempText;
                    firstCount = true;
                } else {
                    if (text.isEmpty()) {
                        tempText = maParams[i] + ": " + QuoteFormatter.formatPrice(averages[i].data[selectedKLineIndex], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        text = text + tempText;

                    } else {
                        tempText = space[i] + maParams[i] + ": " + QuoteFormatter.formatPrice(averages[i].data[selectedKLineIndex], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        text = text + tempText;
                    }
                }
                // Each piece is drawn at the top padding, in the title row above chartTop.
                QuoteFormatter.drawAlignedText(canvas, tempText, tempMoveX, 0, topPadding, 0, paint);
            }

            // 画均线MA的所有线条
            linePaint.setAntiAlias(true);
            // Average lines are stroked with rounded corners, so fill style and the earlier null
            // path effect are replaced here.
            linePaint.setStyle(Paint.Style.STROKE);

            CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect);
            // Each average line begins at its first non-zero value. Example: para 20 and
            // startIndex 5 give an offset of 14 slots, so the line starts at record 19 in the
            // fifteenth visible slot.
            for (int i = 0; i < 5; i++) {
                // 画移动平均线
                int currentMoveOffset = 0;
                if (averages[i].para - 1 - startIndex > 0) {
                    currentMoveOffset = averages[i].para - 1 - startIndex;
                }
                int currentMoveIndex = startIndex + currentMoveOffset;
                int currentMoveBarMidX = barStartX + 1 + (offset + currentMoveOffset) * (barWidth + barGap) + (barWidth / 2);
                // Same price-to-y mapping as the candles, so lines pass through the candle bodies
                // at matching prices.
                int currentY = mainBottom - (int) (((int) (averages[i].data[currentMoveIndex] - tempMin) * priceScale) + 0.5);
                Path maPath = new Path();
                maPath.moveTo(currentMoveBarMidX, currentY);

                for (int j = 1; j < (visibleCount - currentMoveOffset); j++) {
                    currentMoveBarMidX = currentMoveBarMidX + (barWidth + barGap);
                    currentY = mainBottom - (int) (((int) (averages[i].data[currentMoveIndex + j] - tempMin) * priceScale) + 0.5);
                    // Points outside the pane are skipped, so the line joins the neighbouring
                    // points that are inside.
                    if (currentY >= chartTop && currentY <= mainBottom)
                        maPath.lineTo(currentMoveBarMidX, currentY);
                }
                linePaint.setColor(averages[i].color);
                canvas.drawPath(maPath, linePaint);
            }

            String startTime = "----";
            // Periods other than 1, 2 and 3 label the first visible bar with the last four
            // characters of its date string plus hour and minute from time / 100.
            if (klinePeriod != 1 && klinePeriod != 2 && klinePeriod != 3) {
                // 分钟、小时等K线显示月日和时分
                if (startIndex >= 0 && startIndex < kLineCount) {
                    startTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                    startTime = startTime.length() >= 4 ? startTime.substring(startTime.length() - 4, startTime.length()) : startTime;
                    startTime = startTime + " " + PbSTD.getTimeSringhhmm(kLineData.get(startIndex).time / 100);
                }
            } else if (startIndex >= 0 && startIndex < kLineCount) {
                // 日、周、月K线显示年-月-日
                startTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);

                // Periods 1, 2 and 3 show the date with dashes after the fourth and sixth
                // characters; the catch keeps the plain string if it is shorter than eight.
                PbLog.d(TAG, "Time " + startIndex + ":" + startTime);
                try {
                    startTime = String.format("%s-%s-%s", startTime.substring(0, 4), startTime.substring(4, 6), startTime.substring(6, 8));
                } catch (Exception e) {
                    startTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                }
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(getResources().getDimension(R.dimen.pb_font_17));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.textColor);
            // The start label is measured so drawAlignedText gets both its left and right edges in
            // the date strip below the main pane.
            int textlength = (int) paint.measureText(startTime);

            QuoteFormatter.drawAlignedText(canvas, startTime, barStartX + 2, barStartX + 2 + textlength, mainBottom, mainBottom + textHeight, paint);

            // The end label names the last visible bar, which is startIndex + visibleCount - 1.
            String endTime = "----";
            if (klinePeriod != 1 && klinePeriod != 2 && klinePeriod != 3) {
                if (startIndex + visibleCount - 1 >= 0 && startIndex + visibleCount - 1 < kLineData.size()) {
                    endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleCount - 1).date);
                    endTime = endTime.length() >= 4 ? endTime.substring(endTime.length() - 4, endTime.length()) : endTime;
                    endTime = endTime + " " + PbSTD.getTimeSringhhmm(kLineData.get(startIndex + visibleCount - 1).time / 100);
                }
            } else {
                // For day-type periods the dash formatting runs even when no record was found; in
                // that case the catch rebuilds the text from the record at that index.
                if (startIndex + visibleCount - 1 >= 0 && startIndex + visibleCount - 1 < kLineData.size()) {
                    endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleCount - 1).date);
                }
                try {
                    endTime = String.format("%s-%s-%s", endTime.substring(0, 4), endTime.substring(4, 6), endTime.substring(6, 8));
                } catch (Exception e) {
                    endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleCount - 1).date);
                }
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(getResources().getDimension(R.dimen.pb_font_17));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.textColor);
            textlength = (int) paint.measureText(endTime);

            QuoteFormatter.drawAlignedText(canvas, endTime, rightEdge - 2 - textlength, rightEdge - 2, mainBottom, mainBottom + textHeight, paint);

            // 画最左边的坐标值
            int tempStickValue = (tempMax - tempMin) / 4;
            // The axis shows five values: tempMin at the bottom, then tempMin plus one, two and
            // three quarters of the padded range at 1.5, 3 and 4.5 grid units up, and tempMax at
            // the top. With a padded range of 3820 each quarter is 955.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(ColorConfig.axisTextColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, mainBottom - textHeight, (tempMin), 1, (tempMin), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, (int) (mainBottom - 1.5 * gridUnit), (tempMin + tempStickValue), 1, (tempMin + tempStickValue), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, (int) (mainBottom - 3.0 * gridUnit), (tempMin + tempStickValue * 2), 1, (tempMin + tempStickValue * 2), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, (int) (mainBottom - 4.5 * gridUnit), (tempMin + tempStickValue * 3), 1, (tempMin + tempStickValue * 3), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, topPadding+textHeight, tempMax, 1, tempMax, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
        }

        /**
         * 画布林线图
         */
        protected void drawBollChart(Canvas canvas) {
            // Same layout as drawMainChart, but the axis is sized from candles and Bollinger bands
            // instead of moving averages, and its own range uses longs.
            kLineCount = kLineData.size();
            if (kLineCount <= 0 || stockRecord == null) {
                return;
            }

            long max = 0;
            long min = 0;

            // 股票k线图
            if (kLineCount > 0 && startIndex < kLineCount) {
                // Extremes start from the first visible bar and widen over the window; they stay
                // candle-only for the labels.
                try {
                    maxPrice = kLineData.get(startIndex).high;
                    minPrice = kLineData.get(startIndex).low;
                } catch (Exception e) {
                    if (kLineCount >= 1) {
                        maxPrice = kLineData.get(0).high;
                        minPrice = kLineData.get(0).low;
                    } else {
                        maxPrice = 0;
                        minPrice = 0;
                    }
                }

                for (int i = 0; i < visibleCount; i++) {
                    if ((startIndex + i) < kLineData.size()) {
                        maxPrice = maxPrice < kLineData.get(startIndex + i).high ? kLineData.get(startIndex + i).high : maxPrice;
                        minPrice = minPrice > kLineData.get(startIndex + i).low ? kLineData.get(startIndex + i).low : minPrice;
                    }
                }
            }

            // 如果最大最小值相同,需要作最大值加处理
            if (maxPrice <= minPrice) {
                // A flat or empty range gets 6000 added to the top so no scale divides by zero.
                maxPrice = minPrice + 6000;
            }

            // Without enough records for the bands, the axis uses the candle extremes alone.
            max = maxPrice;
            min = minPrice;

            // Row 0 holds the middle band, row 1 the upper band and row 2 the lower band; each
            // buffer holds 800 entries, so the record count is expected to stay within that.
            long[][] boll = new long[3][800];
            // 计算布林线
            final int bollwidth = 20;
            // A 20-record window and a width factor of 2, matching the title "BOLL(20,2)".
            final int addwidth = 2;
            // With fewer than 20 records the bands stay at zero and only candles are drawn
            // meaningfully.
            if (kLineCount >= bollwidth) {
                long[] todata = new long[800];
                long[] todata1 = new long[800];
                for (int i = 0; i < kLineCount; i++) {
                    // Negative closes are treated as zero before the bands are built.
                    todata[i] = Math.max(kLineData.get(i).close, 0);
                }
                // Two copies of the closes: boll[0] is averaged in place, and todata1 goes with
                // that average into movingStdDev, after which it is read as the deviation series.
                System.arraycopy(todata, 0, boll[0], 0, kLineCount);
                System.arraycopy(todata, 0, todata1, 0, kLineCount);
                PbBaseImpl.movingAverage(boll[0], kLineCount, bollwidth);
                PbBaseImpl.movingStdDev(todata1, boll[0], kLineCount, bollwidth);

                // Upper band = middle + 2 * deviation wherever the middle band is positive;
                // otherwise it repeats the previous entry. Example: middle 10000 and deviation 150
                // give 10300.
                boll[1][0] = 0;
                for (int i = 1; i < kLineCount; i++) {
                    if (boll[0][i] > 0) {
                        boll[1][i] = boll[0][i] + addwidth * todata1[i];
                    } else {
                        boll[1][i] = boll[1][i - 1];
                    }
                }

                // The lower band mirrors this with the deviation subtracted.
                boll[2][0] = 0;
                for (int i = 1; i < kLineCount; i++) {
                    if (boll[0][i] > 0) {
                        boll[2][i] = boll[0][i] - addwidth * todata1[i];
                    } else {
                        boll[2][i] = boll[2][i - 1];
                    }
                }
                // The first 19 entries of every band are zeroed so none of them is drawn.
                for (int j = 0; j < 3; j++) {
                    for (int i = 0; i < (bollwidth - 1); i++) {
                        boll[j][i] = 0;
                    }
                }

                // The band maximum is scanned from the second visible slot onward and then merged
                // with the candle maximum.
                max = boll[1][startIndex + 1];

                for (int i = 1; i < visibleCount; i++) {
                    max = Math.max(max, boll[1][startIndex + i]);
                }

                max = Math.max(max, maxPrice);
                // The band minimum starts from the top and only positive lower-band values count,
                // so zeroed warm-up entries do not pull the axis down to zero.
                min = max;

                for (int i = 1; i < visibleCount; i++) {
                    long minTemp = boll[2][startIndex + i];
                    if (minTemp > 0) {
                        min = Math.min(min, minTemp);
                    }
                }

                min = Math.min(min, minPrice);

                // A flat band range gets the same 6000 lift.
                if (max <= min) {
                    max = min + 6000;
                }
            }

            // Padding and rescaling follow drawMainChart: one text height of price on each side,
            // then pane height over the padded range.
            priceScale = (double) (mainBottom - chartTop - (textHeight * 2)) / (max - min);
            long tempMax = max + (int) (textHeight / priceScale);
            long tempMin = min - (int) (textHeight / priceScale);
            maxValue = (int) tempMax;
            minValue = (int) tempMin;

            // 画线条和虚线窗口
            linePaint.setAntiAlias(false);
            linePaint.setPathEffect(null);
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.FILL);

            // K线图线框所要求的主窗口内容
            priceScale = (double) (mainBottom - chartTop) / (tempMax - tempMin);
            int barX = barStartX + offset * (barWidth + barGap) + 1;

            int backColor = ColorConfig.riseColor;
            boolean low = false;
            boolean high = false;

            // 画K线图
            for (int i = 0; i < visibleCount; i++) {
                if ((startIndex + i) < kLineData.size()) {
                    PbKLineRecord bar = kLineData.get(startIndex + i);
                    if (bar.open <= 0) {
                        bar.open = bar.close;
                    }

                    if (bar.high <= 0) {
                        bar.high = bar.close;
                    }

                    if (bar.low <= 0) {
                        bar.low = bar.close;
                    }

                    // Here the long subtraction is scaled directly without an int cast first.
                    int openY = mainBottom - (int) (((bar.open - tempMin) * priceScale) + 0.5);
                    int highY = mainBottom - (int) (((bar.high - tempMin) * priceScale) + 0.5);
                    int lowY = mainBottom - (int) (((bar.low - tempMin) * priceScale) + 0.5);
                    int closeY = mainBottom - (int) (((bar.close - tempMin) * priceScale) + 0.5);

                    openY = Math.max(openY, chartTop);
                    highY = Math.max(highY, chartTop);
                    lowY = Math.min(lowY, mainBottom);
                    closeY = Math.min(closeY, mainBottom);

                    int barMidX = barX + ((barWidth - 1) / 2);

                    if (bar.high == maxPrice && !high) {
                        paint.setColor(ColorConfig.textColor);
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setTextSize(textSize);
                        paint.setTextAlign(Paint.Align.LEFT);
                        int priceTextWidth = (int) paint.measureText(QuoteFormatter.formatPrice(maxPrice, 1, stockRecord.PriceDecimal, stockRecord.PriceRate));
                        if (barX + priceTextWidth > rightEdge) {
                            QuoteFormatter.drawColoredValue(canvas, rightEdge - priceTextWidth - 2, highY - textHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                        } else {
                            QuoteFormatter.drawColoredValue(canvas, barX, highY - textHeight, maxPrice, 1, maxPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                        }
                        high = true;
                    }

                    if (bar.low == minPrice && !low) {
                        paint.setColor(ColorConfig.textColor);
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setTextSize(textSize);
                        paint.setTextAlign(Paint.Align.LEFT);
                        int priceTextWidth = (int) paint.measureText(QuoteFormatter.formatPrice(minPrice, 1, stockRecord.PriceDecimal, stockRecord.PriceRate));
                        if (barX + priceTextWidth > rightEdge) {
                            QuoteFormatter.drawColoredValue(canvas, rightEdge - priceTextWidth - 2, lowY, minPrice, 1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                        } else {
                            QuoteFormatter.drawColoredValue(canvas, barX, lowY, minPrice, 1, minPrice, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
                        }
                        low = true;
                    }

                    // 画K线图
                    if (bar.close > bar.open) {
                        linePaint.setColor(ColorConfig.riseColor);
                        linePaint.setStyle(Paint.Style.FILL);
                        backColor = ColorConfig.riseColor;

                        Rect rect = new Rect();
                        if (openY == closeY) {
                            rect.set(barX, closeY - 1,
                                    barWidth + barX, openY);
                        } else {
                            rect.set(barX, closeY,
                                    barWidth + barX, openY);
                        }

                        canvas.drawRect(rect, linePaint);
                        canvas.drawLine(barMidX, closeY, barMidX, highY, linePaint);
                        canvas.drawLine(barMidX, openY, barMidX, lowY, linePaint);

                    } else if (bar.close < bar.open) {
                        linePaint.setColor(ColorConfig.fallColor);
                        linePaint.setStyle(Paint.Style.FILL);
                        backColor = ColorConfig.fallColor;

                        Rect rect = new Rect();
                        if (openY == closeY) {
                            rect.set(barX, openY - 1,
                                    barWidth + barX, closeY);
                        } else {
                            rect.set(barX, openY,
                                    barWidth + barX, closeY);
                        }

                        canvas.drawRect(rect, linePaint);
                        canvas.drawLine(barMidX, closeY, barMidX, lowY, linePaint);
                        canvas.drawLine(barMidX, openY, barMidX, highY, linePaint);

                    } else {
                        if ((startIndex + i) > 0) {
                            if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close) {
                                linePaint.setColor(ColorConfig.riseColor);
                                backColor = ColorConfig.riseColor;
                            } else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close) {
                                linePaint.setColor(ColorConfig.fallColor);
                                backColor = ColorConfig.fallColor;
                            } else {
                                linePaint.setColor(backColor);
                            }
                        } else {
                            linePaint.setColor(ColorConfig.riseColor);
                            backColor = ColorConfig.riseColor;
                        }
                        canvas.drawLine(barX, openY, barX + barWidth, openY, linePaint);
                        canvas.drawLine(barMidX, highY, barMidX, lowY, linePaint);
                    }
                    barX += barWidth + barGap;
                }
            }

            // 拼接BOLL指标文本字符串
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            int xMove = barStartX;
            // The title is drawn in pieces: the fixed name, then BOLL, UPPER and LOWER values at
            // the selected record, each starting where the previous piece ended.
            String text = "  BOLL(20,2)";
            paint.setColor(ColorConfig.bollTitleColor);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, topPadding, 0, paint);

            xMove += (int) paint.measureText(text);
            text = "  BOLL: " + PbSTD.DataToString(boll[0][selectedKLineIndex], stockRecord.PriceDecimal, stockRecord.PriceRate);
            paint.setColor(ColorConfig.bollColor);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, topPadding, 0, paint);

            xMove += (int) paint.measureText(text);
            text = "  UPPER: " + PbSTD.DataToString(boll[1][selectedKLineIndex], stockRecord.PriceDecimal, stockRecord.PriceRate);
            paint.setColor(ColorConfig.bollUpperColor);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, topPadding, 0, paint);

            xMove += (int) paint.measureText(text);
            text = "  LOWER: " + PbSTD.DataToString(boll[2][selectedKLineIndex], stockRecord.PriceDecimal, stockRecord.PriceRate);
            paint.setColor(ColorConfig.bollLowerColor);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, topPadding, 0, paint);

            // 画BOLL指标的线条
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);

            int[] lineColors = {ColorConfig.bollColor, ColorConfig.bollUpperColor, ColorConfig.bollLowerColor};
            // The three band lines share the candle mapping and clipping rules of the average
            // lines.
            for (int i = 0; i < 3; i++) {
                int currentMoveOffset = 0;
                // 19 is the band warm-up, bollwidth - 1, so each line starts at record 19: with
                // startIndex 4 it begins fifteen slots in.
                if (19 - startIndex > 0) {
                    currentMoveOffset = 19 - startIndex;
                }
                int currentMoveIndex = startIndex + currentMoveOffset;
                int currentMoveBarMidX = barStartX + 1 + (offset + currentMoveOffset) * (barWidth + barGap) + (barWidth / 2);
                int currentY = mainBottom - (int) (((boll[i][currentMoveIndex] - tempMin) * priceScale) + 0.5);
                Path maPath = new Path();
                maPath.moveTo(currentMoveBarMidX, currentY);

                for (int j = 1; j < (visibleCount - currentMoveOffset); j++) {
                    currentMoveBarMidX = currentMoveBarMidX + (barWidth + barGap);
                    currentY = mainBottom - (int) (((boll[i][currentMoveIndex + j] - tempMin) * priceScale) + 0.5);
                    if (currentY >= chartTop && currentY <= mainBottom)
                        maPath.lineTo(currentMoveBarMidX, currentY);
                }
                linePaint.setColor(lineColors[i]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                linePaint.setPathEffect(cornerPathEffect);
                canvas.drawPath(maPath, linePaint);
            }

            // 画起止日期
            String startTime = "----";
            // The start and end dates follow the same formatting rules as drawMainChart.
            if (klinePeriod != 1 && klinePeriod != 2 && klinePeriod != 3) {
                // 分钟、小时等K线显示月日和时分
                if (startIndex >= 0 && startIndex < kLineCount) {
                    startTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                    startTime = startTime.length() >= 4 ? startTime.substring(startTime.length() - 4, startTime.length()) : startTime;
                    startTime = startTime + " " + PbSTD.getTimeSringhhmm(kLineData.get(startIndex).time / 100);
                }
            } else if (startIndex >= 0 && startIndex < kLineCount) {
                // 日、周、月K线显示年-月-日
                startTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                try {
                    startTime = String.format("%s-%s-%s", startTime.substring(0, 4), startTime.substring(4, 6), startTime.substring(6, 8));
                } catch (Exception e) {
                    startTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex).date);
                }
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(getResources().getDimension(R.dimen.pb_font_17));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.textColor);
            int textlength = (int) paint.measureText(startTime);

            QuoteFormatter.drawAlignedText(canvas, startTime, barStartX + 2, barStartX + 2 + textlength, mainBottom, mainBottom + textHeight, paint);

            String endTime = "----";
            if (klinePeriod != 1 && klinePeriod != 2 && klinePeriod != 3) {
                if (startIndex + visibleCount - 1 >= 0 && startIndex + visibleCount - 1 < kLineData.size()) {
                    endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleCount - 1).date);
                    endTime = endTime.length() >= 4 ? endTime.substring(endTime.length() - 4, endTime.length()) : endTime;
                    endTime = endTime + " " + PbSTD.getTimeSringhhmm(kLineData.get(startIndex + visibleCount - 1).time / 100);
                }
            } else {
                if (startIndex + visibleCount - 1 >= 0 && startIndex + visibleCount - 1 < kLineData.size()) {
                    endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleCount - 1).date);
                }
                try {
                    endTime = String.format("%s-%s-%s", endTime.substring(0, 4), endTime.substring(4, 6), endTime.substring(6, 8));
                } catch (Exception e) {
                    endTime = PbSTD.getDateSringyyyymmdd(kLineData.get(startIndex + visibleCount - 1).date);
                }
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(getResources().getDimension(R.dimen.pb_font_17));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.axisTextColor);
            textlength = (int) paint.measureText(endTime);

            QuoteFormatter.drawAlignedText(canvas, endTime, rightEdge - 2 - textlength, rightEdge - 2, mainBottom, mainBottom + textHeight, paint);

            // 画左边的坐标值
            int tempStickValue = (int) ((tempMax - tempMin) / 4);
            // The axis uses five values as in drawMainChart, but the three middle labels sit one
            // text height higher.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, mainBottom - textHeight, (int) tempMin, 1, (int) tempMin, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, (int) (mainBottom - textHeight - 1.5 * gridUnit), (int) (tempMin + tempStickValue), 1, (int) (tempMin + tempStickValue), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, (int) (mainBottom - textHeight - 3.0 * gridUnit), (int) (tempMin + tempStickValue * 2), 1, (int) (tempMin + tempStickValue * 2), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, (int) (mainBottom - textHeight - 4.5 * gridUnit), (int) (tempMin + tempStickValue * 3), 1, (int) (tempMin + tempStickValue * 3), stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
            QuoteFormatter.drawRightValue(canvas, barStartX - 2, topPadding+textHeight, (int) tempMax, 1, (int) tempMax, stockRecord.PriceDecimal, stockRecord.PriceRate, paint, true);
        }

        /**
         * Draws nothing while the cross line is hidden or the list is empty.
         */
        protected void drawCrossLine(Canvas canvas) {
            if (kLineData.size() <= 0 || !crossLineVisible) {
                return;
            }

            // x of the selected bar's centre. Example: selection three bars after startIndex,
            // offset 0, width 15 and gap 2 give barStartX + 2 + 51 + 7 = barStartX + 60.
            int xPos = barStartX + 2 + (selectedKLineIndex - startIndex + offset) * (barWidth + barGap) + (barWidth / 2);

            // 画虚线
            linePaint.setAntiAlias(true);
            // The vertical line crosses both panes but skips the date strip between them.
            linePaint.setStyle(Paint.Style.STROKE);

            linePaint.setColor(ColorConfig.crossLineColor);
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{3, 2}, 0);
            linePaint.setPathEffect(dashPathEffect);

            // One Path collects every segment, so each drawPath strokes all segments added so far.
            Path crossLine = new Path();
            crossLine.moveTo(xPos, chartTop);
            crossLine.lineTo(xPos, mainBottom);
            canvas.drawPath(crossLine, linePaint);

            crossLine.moveTo(xPos, subGridY);
            crossLine.lineTo(xPos, chartBottom);
            canvas.drawPath(crossLine, linePaint);

            // The horizontal line and its price box stay inside the main pane however far the
            // finger moves.
            int tmpY = crossLineY;
            tmpY = tmpY >= mainBottom ? mainBottom : tmpY;
            tmpY = tmpY <= chartTop ? chartTop : tmpY;
            if (tmpY >= chartTop && tmpY <= mainBottom) {
                crossLine.moveTo(barStartX, tmpY);
                crossLine.lineTo(rightEdge, tmpY);
                canvas.drawPath(crossLine, linePaint);

                // The price box is drawn just left of barStartX, over the axis labels.
                paint.setColor(ColorConfig.crossLineColor);
                paint.setAlpha(228);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                String priceText;
                if (!crossLineFollowKLine) {
                    // Value units per pixel: (maxValue - minValue) / (mainBottom -
                    // chartTop). Example: 10000 over 400 px gives 25, so y 100 px above mainBottom
                    // reads minValue + 2500. The top edge reads maxValue exactly.
                    int y = maxValue - minValue;
                    int x = mainBottom - chartTop;
                    double p = (double) y / x;
                    int n = (tmpY == chartTop) ? maxValue : ((int) (p * (mainBottom - tmpY) + 0.5) + minValue);
                    priceText = QuoteFormatter.formatPrice(n,
                            stockRecord.HQRecord.nLastPrice,
                            stockRecord.PriceDecimal,
                            stockRecord.PriceRate);
                } else {
                    // In follow mode the label is the selected close instead of the price under
                    // the finger.
                    priceText = QuoteFormatter.formatPrice(kLineData.get(selectedKLineIndex).close,
                            stockRecord.HQRecord.nLastPrice,
                            stockRecord.PriceDecimal,
                            stockRecord.PriceRate);
                }


                // The box is 10 px wider and taller than the text and centred on the line.
                int rectTxtWidth = (int) paint.measureText(priceText) + 10;
                int rectTxtHeight = textHeight + 10;
                RectF rect = new RectF();
                rect.set(barStartX - rectTxtWidth, tmpY - rectTxtHeight / 2,
                        barStartX, tmpY + rectTxtHeight / 2);

                // Near either pane edge the box is moved to sit fully inside the main pane.
                if (tmpY < chartTop + rectTxtHeight / 2) {
                    rect.offsetTo(rect.left, chartTop);
                } else if (tmpY > mainBottom - rectTxtHeight / 2) {
                    rect.offsetTo(rect.left, mainBottom - rectTxtHeight);
                }

                canvas.drawRoundRect(rect, 5, 5, paint);

                paint.setColor(Color.WHITE);
                paint.setTextSize(textSize);
                QuoteFormatter.drawAlignedText(canvas, priceText,
                        (int) rect.left,
                        (int) rect.right,
                        (int) rect.top,
                        (int) rect.bottom, paint);
            }

            // The date box sits in the strip between the panes, at the selected bar's x.
            paint.setColor(ColorConfig.crossLineColor);
            paint.setAlpha(228);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            int rectTxtWidth;
            // The width is measured from a sample string in the period's date format, so the box
            // width stays the same as the selection moves.
            if (klinePeriod != 1 && klinePeriod != 2 && klinePeriod != 3) {
                rectTxtWidth = (int) paint.measureText("0101 00:00") + 10;
            } else {
                rectTxtWidth = (int) paint.measureText("20100101") + 10;
            }

            RectF rect = new RectF();
            // A box that would reach chartRight is first anchored to end at chartRight - 1.
            if (xPos + rectTxtWidth / 2 < chartRight) {
                rect.set(xPos - rectTxtWidth / 2, mainBottom + 1,
                        xPos + rectTxtWidth / 2, subGridY - 1);
            } else {
                rect.set(chartRight - 1 - rectTxtWidth, mainBottom + 1,
                        chartRight - 1, subGridY - 1);
            }

            // It is then kept between barStartX and rightEdge.
            if (xPos < barStartX + rectTxtWidth / 2) {
                rect.offsetTo(barStartX, rect.top);
            } else if (xPos > rightEdge - rectTxtWidth / 2) {
                rect.offsetTo(rightEdge - rectTxtWidth, rect.top);
            }

            canvas.drawRoundRect(rect, 5, 5, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            String textDate;
            // Minute-type periods show the last four date characters plus hour and minute;
            // day-type periods show the raw date string.
            if (klinePeriod != 1 && klinePeriod != 2 && klinePeriod != 3) {
                textDate = PbSTD.getDateSringyyyymmdd(kLineData.get(selectedKLineIndex).date);
                textDate = textDate.length() >= 4 ? textDate.substring(textDate.length() - 4, textDate.length()) : textDate;
                textDate = textDate + " " + PbSTD.getTimeSringhhmm(kLineData.get(selectedKLineIndex).time / 100);
            } else {
                textDate = PbSTD.getDateSringyyyymmdd(kLineData.get(selectedKLineIndex).date);
            }

            QuoteFormatter.drawAlignedText(canvas, textDate,
                    (int) rect.left,
                    (int) rect.right,
                    (int) rect.top,
                    (int) rect.bottom, paint);

        }

        /**
         * 画K线图中VOL部分的界面元素.
         */
        protected void drawVolume(Canvas canvas) {
            // kLineCount was refreshed earlier in this frame by drawMainChart or drawBollChart,
            // because drawChart calls them first.
            if (kLineCount == 0 || stockRecord == null) {
                return;
            }

            // 求线现显示K线的最大成交量
            long max = 0;
            // The largest volume in the window sets the height of the volume bars.
            if (kLineCount > 0) {

                if (startIndex >= 0
                        && startIndex < kLineData.size()) {
                    try {
                        max = kLineData.get(startIndex).volume;
                    } catch (Exception e) {
                    }
                }

                for (int i = 0; i < visibleCount; i++) {
                    long maxTemp = 0;
                    // Indices outside the list count as zero volume.
                    if (((startIndex + i) >= 0)
                            && (startIndex + i) < kLineData.size()) {
                        maxTemp = kLineData.get(startIndex + i).volume;
                    }


                    if (max < maxTemp) {
                        max = maxTemp;
                    }
                }
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(ColorConfig.axisTextColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            // 清除path effect
            paint.setPathEffect(null);
            // Clearing the shader and path effect keeps earlier settings on this shared paint out
            // of the volume labels and bars.
            paint.setShader(null);
            paint.setStrokeWidth(0.5f);

            int vtextlength;
            // The lower pane is labelled with the maximum volume at the top and 0 at the bottom.
            String vString = QuoteFormatter.formatLongValue(max, stockRecord.MarketID, stockRecord.VolUnit, 6, false, true);
            try {
                vtextlength = (int) paint.measureText(vString);
            } catch (Exception e) {
                vtextlength = (int) paint.measureText("0");
            }
            QuoteFormatter.drawAlignedText(canvas, vString, barStartX - vtextlength - 2, barStartX, subGridY, 0, paint);

            try {
                vString = "0";
                vtextlength = (int) paint.measureText(vString);
            } catch (Exception e) {
                vString = "0";
                vtextlength = (int) paint.measureText(vString);
            }
            QuoteFormatter.drawAlignedText(canvas, vString, barStartX - vtextlength - 2, barStartX, (chartBottom - textHeight), 0, paint);


            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.textColor);
            // The title shows the selected record's volume, or zero when the selection is outside
            // the list.
            vString = "VOL: " + QuoteFormatter.formatLongValue((selectedKLineIndex >= 0 && selectedKLineIndex < kLineCount) ? kLineData.get(selectedKLineIndex).volume : 0L, stockRecord.MarketID, stockRecord.VolUnit, 6, false, true);
            // The amount is formatted with a unit of 1 instead of the stock's volume unit.
            if (showCJE) {
                vString += "  成交额: " + QuoteFormatter.formatLongValue((selectedKLineIndex >= 0 && selectedKLineIndex < kLineCount) ? kLineData.get(selectedKLineIndex).amount : 0L, stockRecord.MarketID, 1, 6, false, true);
            }
            QuoteFormatter.drawAlignedText(canvas, vString, barStartX, rightEdge, mainBottom + textHeight, 0, paint);

            double vTickValue = 0;
            // Pixels per volume unit: with 126 px of usable height and a maximum of 12600, each
            // unit is 0.01 px, so a volume of 6300 gives a bar 63 px tall. With a zero maximum
            // every bar has zero height.
            if (max > 0)
                vTickValue = (double) (chartBottom - subGridY - 2) / max;

            paint.setStyle(Paint.Style.FILL);
            // Volume bars start at the same x as the candles so each one stands under its candle.
            int xPos = barStartX + offset * (barWidth + barGap) + 1;

            // Carries the last bar color for unchanged bars, as in the main chart.
            int backColor = ColorConfig.riseColor;
            int barLineTop = 0;
            for (int i = 0; i < visibleCount; i++) {
                PbKLineRecord bar = null;
                int index = startIndex + i;
                if (index >= 0 && index < kLineData.size()) {
                    bar = kLineData.get(index);
                }

                if (null != bar) {
                    long volume = bar.volume;
                    // The bar top is measured up from one pixel above chartBottom.
                    barLineTop = (chartBottom - 1)
                            - (int) (vTickValue * volume + 0.5);

                    // 画vol柱形
                    if (bar.close > bar.open) {
                        // 画体部
                        paint.setColor(ColorConfig.riseColor);
                        paint.setStyle(Paint.Style.FILL);
                        backColor = ColorConfig.riseColor;
                    } else if (bar.close < bar.open) {
                        // 画体部
                        paint.setColor(ColorConfig.fallColor);
                        paint.setStyle(Paint.Style.FILL);
                        backColor = ColorConfig.fallColor;
                    } else {
                        // An unchanged bar is colored by its close against the previous close, or
                        // takes the carried color on a tie.
                        if ((startIndex + i) > 0) {
                            if (kLineData.get(startIndex + i).close > kLineData.get(startIndex + i - 1).close) {
                                paint.setColor(ColorConfig.riseColor);
                                paint.setStyle(Paint.Style.FILL);
                                backColor = ColorConfig.riseColor;
                            } else if (kLineData.get(startIndex + i).close < kLineData.get(startIndex + i - 1).close) {
                                paint.setColor(ColorConfig.fallColor);
                                paint.setStyle(Paint.Style.FILL);
                                backColor = ColorConfig.fallColor;
                            } else {
                                if (backColor == ColorConfig.riseColor) {
                                    paint.setStyle(Paint.Style.FILL);
                                } else {
                                    paint.setStyle(Paint.Style.FILL);
                                }
                                paint.setColor(backColor);
                            }
                        } else {
                            paint.setColor(ColorConfig.riseColor);
                            paint.setStyle(Paint.Style.FILL);
                            backColor = ColorConfig.riseColor;
                        }
                    }
                    // Each bar runs from its top down to chartBottom, one slot wide less the gap.
                    Rect rect = new Rect();
                    rect.set(xPos,//left
                            barLineTop,//top
                            xPos + barWidth,//right
                            (chartBottom));//bottom
                    canvas.drawRect(rect, paint);
                }

                // x advances on every loop turn, so a missing record leaves an empty slot.
                xPos += barWidth + barGap;
            }
        }

        /**
         * 画K线图中的MACD指标和它对应的最高和最低价坐标.
         */
        protected void drawMACD(Canvas canvas) {
            // Nothing is drawn for an empty list or without a stock record.
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            // 画MCAD指标的线条
            String macdConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_macd", "12,26,9");
            // The three periods come from a comma list; any other field count leaves the pane
            // empty.
            String macdParams[] = macdConfig.split(",");
            if (macdParams == null || macdParams.length != 3) {
                return;
            }

            int macdPara1 = PbSTD.StringToInt(macdParams[0]);
            int macdPara2 = PbSTD.StringToInt(macdParams[1]);
            int macdPara3 = PbSTD.StringToInt(macdParams[2]);
            // The buffers hold 800 entries each, so the record count is expected to stay within
            // that.
            int[] macdema1 = new int[800];
            int[] macdema2 = new int[800];
            int[] macddiff = new int[800];
            int[] macddea = new int[800];

            // Both buffers start as the raw closes.
            for (int i = 0; i < kLineCount; i++) {
                macdema1[i] = kLineData.get(i).close;
                macdema2[i] = kLineData.get(i).close;
            }

            // Each copy goes through PbBaseImpl.exponentialAverage with its own period, and DIF is
            // their difference per record.
            PbBaseImpl.exponentialAverage(macdema1, kLineCount, macdPara1);
            PbBaseImpl.exponentialAverage(macdema2, kLineCount, macdPara2);
            for (int i = 0; i < kLineCount; i++) {
                macddiff[i] = macdema1[i] - macdema2[i];
            }

            // DEA is DIF passed through the same averaging with the third period.
            System.arraycopy(macddiff, 0, macddea, 0, kLineCount);
            PbBaseImpl.exponentialAverage(macddea, kLineCount, macdPara3);

            // 计算最高和最低坐标
            int max = 0;
            // max starts at 0, so the top of the range is never below zero, while min starts from
            // the first visible DIF.
            int min = macddiff[startIndex + 0];

            for (int i = 0; i < visibleCount; i++) {
                int maxtemp = macddiff[startIndex + i];

                max = Math.max(max, maxtemp);
                min = Math.min(min, maxtemp);
            }

            int deaStart = macdPara3;
            // DEA and histogram values count only from absolute record para3 onward. Example:
            // para3 9 and startIndex 4 start this loop at slot 5, which is record 9.
            deaStart = Math.max(deaStart - startIndex, 0);
            for (int i = deaStart; i < visibleCount; i++) {

                int maxtemp =  macddea[startIndex + i];
                max = Math.max(max, maxtemp);
                min = Math.min(min, maxtemp);

                // The histogram value is twice DIF minus DEA, and it widens the range too.
                maxtemp = (macddiff[startIndex + i] - macddea[startIndex + i]) * 2;
                max = Math.max(max, maxtemp);
                min = Math.min(min, maxtemp);
            }

            // A flat range is widened by 100 so the scale below stays finite.
            if (max <= min) {
                max = min + 100;
            }

            // 画左边的坐标值
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(ColorConfig.axisTextColor);
            // The lower pane labels read the text height again locally, matching the field value.
            int textHeight = QuoteFormatter.getTextHeight(textSize);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString(max, 2, stockRecord.PriceRate), 0, barStartX - 2, subGridY, 0, paint);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString(min, 2, stockRecord.PriceRate), 0, barStartX - 2, (chartBottom - textHeight), 0, paint);

            // 画指标名称以及有关的数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.macdDifColor);
            int xMove = barStartX;
            // The title pieces DIF, DEA and MACD are drawn in sequence, each starting where the
            // last ended.
            String text = "MACD(" + macdPara1 + "," + macdPara2 + "," + macdPara3 + ")  DIF: " + PbSTD.DataToString(macddiff[selectedKLineIndex], 2, stockRecord.PriceRate);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.macdDeaColor);
            text = "  DEA: " + PbSTD.DataToString(macddea[selectedKLineIndex], 2, stockRecord.PriceRate);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.macdColor);
            text = "  MACD: " + PbSTD.DataToString((macddiff[selectedKLineIndex] - macddea[selectedKLineIndex]) * 2, 2, stockRecord.PriceRate);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);

            // Pixels per indicator unit of the lower pane.
            double tickValue = ((double) (chartBottom - subGridY - 1)) / (max - min);

            // 画0轴虚线
            int y = chartBottom - ((int) ((((0 - min) * tickValue)) + 0.5));
            // The zero line is drawn only strictly inside the pane. Example: min -200, max 300 and
            // 127 px give 0.254 px per unit, putting zero 51 px above chartBottom.
            if (y > subGridY && y < chartBottom) {
                linePaint.setAntiAlias(false);
                linePaint.setColor(Color.GRAY);
                DashPathEffect mEffects = new DashPathEffect(new float[]{1, 1}, 0);
                linePaint.setPathEffect(mEffects);
                Path zeroPath = new Path();
                zeroPath.moveTo(barStartX, y);
                zeroPath.lineTo(rightEdge, y);
                canvas.drawPath(zeroPath, linePaint);
            }

            // 画DIFF线
            {
                // The first DIF point is clamped into the pane; later points outside it are
                // skipped, joining the line across them.
                int i = 0 + startIndex;
                int currentMoveBarMidX = barStartX + 1 + (offset + 0) * (barWidth + barGap) + (barWidth / 2);
                int currentY = (chartBottom - 1) - (int) (((int) (macddiff[i] - min) * tickValue) + 0.5);
                Path maPath = new Path();
                currentY = currentY < subGridY ? subGridY : currentY;
                currentY = currentY > chartBottom ? chartBottom : currentY;
                maPath.moveTo(currentMoveBarMidX, currentY);
                for (int j = 1; j < (visibleCount - 0); j++) {
                    currentMoveBarMidX += (barWidth + barGap);
                    currentY = (chartBottom - 1) - (int) (((int) (macddiff[i + j] - min) * tickValue) + 0.5);
                    if (currentY >= subGridY && currentY <= chartBottom)
                        maPath.lineTo(currentMoveBarMidX, currentY);
                }

                linePaint.setAntiAlias(true);
                linePaint.setColor(ColorConfig.macdDifColor);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                linePaint.setPathEffect(cornerPathEffect);
                canvas.drawPath(maPath, linePaint);
            }

            // 画DEA线
            {
                // DEA follows the same path rules as DIF.
                int i = 0 + startIndex;
                int currentMoveBarMidX = barStartX + 1 + (offset + 0) * (barWidth + barGap) + (barWidth / 2);
                int currentY = (chartBottom - 1) - (int) (((int) (macddea[i] - min) * tickValue) + 0.5);
                Path maPath = new Path();
                currentY = currentY < subGridY ? subGridY : currentY;
                currentY = currentY > chartBottom ? chartBottom : currentY;
                maPath.moveTo(currentMoveBarMidX, currentY);
                for (int j = 1; j < (visibleCount - 0); j++) {
                    currentMoveBarMidX += (barWidth + barGap);
                    currentY = (chartBottom - 1) - (int) (((int) (macddea[i + j] - min) * tickValue) + 0.5);
                    if (currentY >= subGridY && currentY <= chartBottom)
                        maPath.lineTo(currentMoveBarMidX, currentY);
                }

                linePaint.setColor(ColorConfig.macdDeaColor);
                canvas.drawPath(maPath, linePaint);
            }

            // 画MACD直方图
            linePaint.setAntiAlias(false);
            // Histogram lines run from the zero-line y to each value's y, in the rising color when
            // positive and the falling color otherwise.
            int currentMoveBarMidX = barStartX + 1 + (offset + 0) * (barWidth + barGap) + (barWidth / 2);
            for (int i = 0; i < visibleCount - 0; i++) {
                int numtemp = (macddiff[i + startIndex] - macddea[i + startIndex]) * 2;
                int currentY = (chartBottom - 1) - (int) (((int) (numtemp - min) * tickValue) + 0.5);

                if (numtemp > 0) {
                    // 画线
                    linePaint.setColor(ColorConfig.riseColor);
                } else {
                    linePaint.setColor(ColorConfig.fallColor);
                }

                // The zero y is used even when the zero line itself was not drawn.
                canvas.drawLine(currentMoveBarMidX, y, currentMoveBarMidX, currentY, linePaint);
                currentMoveBarMidX += (barWidth + barGap);
            }
        }

        /**
         * 画K线图中的KDJ指标和它对应的最高和最低价坐标.
         */
        protected void drawKDJ(Canvas canvas) {
            // Nothing is drawn for an empty list or without a stock record.
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            // 画KDJ指标的线条
            String kdjConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_kdj", "9,3,3");
            // Exactly three comma fields are required; anything else leaves the pane empty.
            String[] kdjParams = kdjConfig.split(",");
            if (kdjParams == null || kdjParams.length != 3) {
                return;
            }

            int kdjPara1 = PbSTD.StringToInt(kdjParams[0]);
            int kdjPara2 = PbSTD.StringToInt(kdjParams[1]);
            int kdjPara3 = PbSTD.StringToInt(kdjParams[2]);

            // Values are kept at 10000 times their percentage in long buffers of 800 entries.
            long[] RSV = new long[800];
            long[] K = new long[800];
            long[] D = new long[800];
            long[] J = new long[800];

            for (int i = 0; i < kLineCount; i++) {
                int high = kLineData.get(i).high;
                int low = kLineData.get(i).low;
                // The high and low span the current record and up to para1 - 1 records before it,
                // fewer near the start of the list.
                int minPeriod = Math.min(i, kdjPara1 - 1);
                for (int j = 0; j < minPeriod; j++) {
                    high = Math.max(high, kLineData.get(i - j - 1).high);
                    low = Math.min(low, kLineData.get(i - j - 1).low);
                }

                int wid = high - low;
                if (wid > 0) {
                    // RSV is where the close sits in that span. Example: low 100, high 110, close
                    // 105 gives 5 * 100 * 10000 / 10 = 500000. A flat span counts as the top, 100
                    // * 10000.
                    RSV[i] = (kLineData.get(i).close - low) * 100L * 10000L / wid;
                } else {
                    RSV[i] = 100 * 10000;
                }
            }

            // K smooths RSV as (previous K * (para2 - 1) + RSV + 1) / para2 in integers: previous
            // 300000, RSV 600000 and para2 3 give 1200001 / 3 = 400000.
            K[0] = RSV[0];
            for (int i = 1; i < kLineCount; i++) {
                K[i] = ((K[i - 1] * (kdjPara2 - 1)) + RSV[i] + 1) / kdjPara2;
            }

            // D smooths K the same way with para3.
            D[0] = K[0];
            for (int i = 1; i < kLineCount; i++) {
                D[i] = ((D[i - 1] * (kdjPara3 - 1)) + K[i] + 1) / kdjPara3;
            }

            // J = 3K - 2D, so it can leave the range of K and D.
            for (int i = 0; i < kLineCount; i++) {
                J[i] = (3 * K[i]) - (2 * D[i]);
            }

            // 计算最高和最低坐标
            PbLog.d("KLineView", "m_iStart = " + startIndex + ", K.length = " + K.length);
            // min starts at the first visible K and max at 0, then both widen over K, D and J.
            long min = K[startIndex + 0];
            long max = 0;

            for (int i = 0; i < visibleCount; i++) {
                max = Math.max(max, K[startIndex + i]);
                max = Math.max(max, D[startIndex + i]);
                max = Math.max(max, J[startIndex + i]);

                min = Math.min(min, K[startIndex + i]);
                min = Math.min(min, D[startIndex + i]);
                min = Math.min(min, J[startIndex + i]);
            }

            // 画左边的坐标值
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(ColorConfig.axisTextColor);
            int textHeight = QuoteFormatter.getTextHeight(textSize);
            // Axis labels and titles pass 0 instead of the stock's price rate.
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString(max, 2, 0), 0, barStartX - 2, subGridY, 0, paint);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString(min, 2, 0), 0, barStartX - 2, (chartBottom - textHeight), 0, paint);

            // 画指标名称以及有关的数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.kdjKColor);
            int xMove = barStartX;
            String text = "KDJ(" + kdjPara1 + "," + kdjPara2 + "," + kdjPara3 + ")  K: " + PbSTD.DataToString(K[selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.kdjDColor);
            text = "  D: " + PbSTD.DataToString(D[selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.kdjJColor);
            text = "  J: " + PbSTD.DataToString(J[selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);

            double tickValue = ((double) (chartBottom - subGridY - 1)) / (max - min);

            // 画KDJ几条线
            int currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            // Unlike the RSI, WR, BIAS, ATR and DMI lines, every KDJ point is added to the path
            // without a pane check.
            int currentY = (chartBottom - 1) - ((int) (((K[startIndex] - min) * tickValue) + 0.5));
            Path kdjPath = new Path();
            kdjPath.moveTo(currentMoveBarMidX, currentY);

            // K, D and J are each drawn as one path of visibleCount points, one slot apart.
            for (int i = 1; i < visibleCount; i++) {
                currentMoveBarMidX += (barWidth + barGap);
                currentY = (chartBottom - 1) - ((int) (((K[startIndex + i] - min) * tickValue) + 0.5));
                kdjPath.lineTo(currentMoveBarMidX, currentY);
            }

            linePaint.setAntiAlias(true);
            linePaint.setColor(ColorConfig.kdjKColor);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect);
            canvas.drawPath(kdjPath, linePaint);

            currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            currentY = (chartBottom - 1) - ((int) (((D[startIndex] - min) * tickValue) + 0.5));
            kdjPath = new Path();
            kdjPath.moveTo(currentMoveBarMidX, currentY);

            for (int i = 1; i < visibleCount; i++) {
                currentMoveBarMidX += (barWidth + barGap);
                currentY = (chartBottom - 1) - ((int) (((D[startIndex + i] - min) * tickValue) + 0.5));
                kdjPath.lineTo(currentMoveBarMidX, currentY);
            }

            linePaint.setColor(ColorConfig.kdjDColor);
            canvas.drawPath(kdjPath, linePaint);

            currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            currentY = (chartBottom - 1) - ((int) (((J[startIndex] - min) * tickValue) + 0.5));
            kdjPath = new Path();
            kdjPath.moveTo(currentMoveBarMidX, currentY);
            for (int i = 1; i < visibleCount; i++) {
                currentMoveBarMidX += (barWidth + barGap);
                currentY = (chartBottom - 1) - ((int) (((J[startIndex + i] - min) * tickValue) + 0.5));
                kdjPath.lineTo(currentMoveBarMidX, currentY);
            }

            linePaint.setColor(ColorConfig.kdjJColor);
            canvas.drawPath(kdjPath, linePaint);
        }

        /**
         * 画K线图中的RSI指标和它对应的最高和最低价坐标.
         */
        protected void drawRSI(Canvas canvas) {
            // Nothing is drawn for an empty list or without a stock record.
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            // 画RSI指标的线条
            String rsiConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_rsj", "7,14");
            // The two periods come from a two-field comma list; any other field count leaves the
            // pane empty.
            String[] rsiParams = rsiConfig.split(",");
            if (rsiParams == null || rsiParams.length != 2) {
                return;
            }

            final int LINENUMS = 2;
            int[] rsiPara = new int[LINENUMS];
            rsiPara[0] = PbSTD.StringToInt(rsiParams[0]);
            rsiPara[1] = PbSTD.StringToInt(rsiParams[1]);

            // 计算RSI1、RSI2
            double[][] rsi = new double[LINENUMS][800];
            long[] upss = new long[800];
            long[] abss = new long[800];
            long[][] tempData = new long[2][800];

            // The first change is measured against the first close itself, so it is zero.
            int lastvalue = kLineData.get(0).close;
            int tempval;
            for (int i = 0; i < kLineCount; i++) {
                tempval = kLineData.get(i).close;
                // Up moves are the positive close changes times 10000; the second buffer holds
                // absolute changes times 10000.
                upss[i] = (tempval - lastvalue) * 10000L;
                upss[i] = Math.max(upss[i], 0);
                abss[i] = tempval - lastvalue;
                abss[i] = abss[i] < 0 ? -abss[i] : abss[i];
                abss[i] = abss[i] * 10000;
                lastvalue = tempval;
            }

            // Each line restarts from fresh copies of both series, passes them through
            // PbBaseImpl.movingAverageStep with its period and 1, and divides.
            for (int h = 0; h < LINENUMS; h++) {
                System.arraycopy(upss, 0, tempData[0], 0, kLineCount);
                System.arraycopy(abss, 0, tempData[1], 0, kLineCount);
                PbBaseImpl.movingAverageStep(tempData[0], kLineCount, rsiPara[h], 1);
                PbBaseImpl.movingAverageStep(tempData[1], kLineCount, rsiPara[h], 1);
                rsi[h][0] = 0;

                for (int i = 1; i < kLineCount; i++) {
                    if (tempData[1][i] > 0) {
                        // RSI is the averaged up moves over the averaged absolute moves times
                        // 1000000, rounded: 3 over 6 gives 500000, on the same scale as the 20 *
                        // 10000 and 80 * 10000 bounds below.
                        rsi[h][i] = (int) (((tempData[0][i] * 1000000) + (tempData[1][i] / 2)) / (tempData[1][i]));
                    } else {
                        // A zero denominator repeats the previous value, and the first entry stays
                        // 0.
                        rsi[h][i] = rsi[h][i - 1];
                    }
                }
            }

            // 计算最高和最低坐标
            double max = rsi[0][startIndex + 1];
            // The range is scanned over both lines from the second visible slot.
            double min = max;
            for (int j = 0; j < LINENUMS; j++) {
                for (int i = 1; i < visibleCount; i++) {
                    max = Math.max(max, rsi[j][startIndex + i]);
                    min = Math.min(min, rsi[j][startIndex + i]);
                }
            }

            if (max <= min) {
                max = min + 10000;
            }

            // 坐标范围至少覆盖20至80
            if (max < 80 * 10000) {
                // The axis always covers 20 to 80 on this scale, widening past it only when the
                // data does.
                max = (80 * 10000);
            }
            if (min > (20 * 10000)) {
                min = (20 * 10000);
            }

            // 画左边的坐标值
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(ColorConfig.axisTextColor);
            int textHeight = QuoteFormatter.getTextHeight(textSize);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) max, 2, 0), 0, barStartX - 2, subGridY, 0, paint);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) min, 2, 0), 0, barStartX - 2, (chartBottom - textHeight), 0, paint);


            // 画指标名称以及有关的数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.rsi1Color);
            int xMove = barStartX;
            // The title shows both lines at the selected record.
            String text = "RSI(" + rsiPara[0] + "," + rsiPara[1] + ")  RSI1: " + PbSTD.DataToString((long) rsi[0][selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.rsi2Color);
            text = "  RSI2: " + PbSTD.DataToString((long) rsi[1][selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);

            double tickValue = ((double) (chartBottom - subGridY - 1)) / (max - min);

            // 画RSI线
            int[] lineColor = {ColorConfig.rsi1Color, ColorConfig.rsi2Color};
            for (int h = 0; h < LINENUMS; h++) {
                int currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
                Path kdjPath = new Path();

                // The first point inside the pane starts the path and later inside points extend
                // it, so out-of-pane points are skipped and the line joins across them.
                boolean moveToed = false;
                for (int i = 0; i < visibleCount; i++) {
                    int currentY = (chartBottom - 1) - ((int) (((rsi[h][startIndex + i] - min) * tickValue) + 0.5));
                    if (currentY >= subGridY && currentY <= chartBottom) {
                        if (!moveToed) {
                            kdjPath.moveTo(currentMoveBarMidX, currentY);
                            moveToed = true;
                        } else {
                            kdjPath.lineTo(currentMoveBarMidX, currentY);
                        }
                    }
                    currentMoveBarMidX += (barWidth + barGap);
                }

                linePaint.setAntiAlias(true);
                linePaint.setColor(lineColor[h]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                linePaint.setPathEffect(cornerPathEffect);
                canvas.drawPath(kdjPath, linePaint);
            }
        }

        /**
         * 画K线图中的WR指标和它对应的最高和最低价坐标.
         */
        protected void drawWR(Canvas canvas) {
            // Nothing is drawn for an empty list or without a stock record.
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            // 画WR指标的线条
            String wrConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_wr", "14");
            // A single period is required; any other field count leaves the pane empty.
            String[] wrParams = wrConfig.split(",");
            if (wrParams == null || wrParams.length != 1) {
                return;
            }

            final int LINENUMS = 1;
            int[] wrPara;
            wrPara = new int[LINENUMS];
            wrPara[0] = PbSTD.StringToInt(wrParams[0]);

            long[][] wr = new long[LINENUMS][800];
            for (int h = 0; h < wrPara.length; h++) {
                for (int i = 0; i < kLineCount; i++) {
                    int high = kLineData.get(i).high;
                    int low = kLineData.get(i).low;
                    // Each value spans the current record and up to period - 1 earlier records, as
                    // in KDJ.
                    int minPeriod = Math.min(i, wrPara[h] - 1);
                    for (int j = 0; j < minPeriod; j++) {
                        high = Math.max(high, kLineData.get(i - j - 1).high);
                        low = Math.min(low, kLineData.get(i - j - 1).low);
                    }

                    int wid = high - low;
                    if (wid > 0) {
                        // WR is the close's distance below the span high: high 110, low 100 and
                        // close 108 give 2 * 100 * 10000 / 10 = 200000. A flat span gives 100 *
                        // 10000.
                        wr[h][i] = (high - kLineData.get(i).close) * 100L * 10000L / wid;
                    } else {
                        wr[h][i] = 100 * 10000;
                    }
                }
            }

            // 计算最高和最低坐标
            double max = wr[0][startIndex + 1];
            // The range is scanned from the second visible slot, widened when flat and then
            // stretched to cover 20 to 80 on the same 10000 scale as RSI.
            double min = max;
            for (int j = 0; j < wrPara.length; j++) {
                for (int i = 1; i < visibleCount; i++) {
                    max = Math.max(max, wr[j][startIndex + i]);
                    min = Math.min(min, wr[j][startIndex + i]);
                }
            }

            if (max <= min) {
                max = min + 10000;
            }

            // 坐标范围至少覆盖20至80
            if (max < 80 * 10000) {
                max = (80 * 10000);
            }
            if (min > (20 * 10000)) {
                min = (20 * 10000);
            }

            // 画左边的坐标值
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(ColorConfig.axisTextColor);
            int textHeight = QuoteFormatter.getTextHeight(textSize);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) max, 2, 0), 0, barStartX - 2, subGridY, 0, paint);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) min, 2, 0), 0, barStartX - 2, (chartBottom - textHeight), 0, paint);


            // 画指标名称以及有关的数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.wrColor);
            int xMove = barStartX;
            // The title shows the single line at the selected record.
            String text = "WR(" + wrPara[0] + ")  WR1: " + PbSTD.DataToString(wr[0][selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);

            double tickValue = ((double) (chartBottom - subGridY - 1)) / (max - min);

            // 画WR直线
            int[] lineColor = {ColorConfig.wrColor, ColorConfig.wrColor};
            // One path per configured line, skipping points outside the pane.
            for (int h = 0; h < LINENUMS; h++) {
                int currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
                Path wrPath = new Path();

                boolean moveToed = false;
                for (int i = 0; i < visibleCount; i++) {
                    int currentY = (chartBottom - 1) - ((int) (((wr[h][startIndex + i] - min) * tickValue) + 0.5));
                    if (currentY >= subGridY && currentY <= chartBottom) {
                        if (!moveToed) {
                            wrPath.moveTo(currentMoveBarMidX, currentY);
                            moveToed = true;
                        } else {
                            wrPath.lineTo(currentMoveBarMidX, currentY);
                        }
                    }
                    currentMoveBarMidX += (barWidth + barGap);
                }

                linePaint.setAntiAlias(true);
                linePaint.setColor(lineColor[h]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                linePaint.setPathEffect(cornerPathEffect);
                canvas.drawPath(wrPath, linePaint);
            }
        }

        /**
         * 画K线图中的BIAS指标和它对应的最高和最低价坐标.
         */
        protected void drawBIAS(Canvas canvas) {
            // Nothing is drawn for an empty list or without a stock record.
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            // 画BIAS指标的线条
            String biasConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_bias", "6,12,24");
            // Exactly three periods are required; any other field count leaves the pane empty.
            String[] biasParams = biasConfig.split(",");
            if (biasParams == null || biasParams.length != 3) {
                return;
            }

            final int LINENUMS = 3;
            int[] biasPara;
            biasPara = new int[LINENUMS];
            biasPara[0] = PbSTD.StringToInt(biasParams[0]);
            biasPara[1] = PbSTD.StringToInt(biasParams[1]);
            biasPara[2] = PbSTD.StringToInt(biasParams[2]);

            double[][] bias = new double[LINENUMS][800];
            long[] closes = new long[800];
            long[][] tempData = new long[1][800];
            long temp;
            // Closes are scaled by 10000 and negative values are treated as zero.
            for (int i = 0; i < kLineCount; i++) {
                temp = kLineData.get(i).close * 10000L;
                temp = Math.max(temp, 0);
                closes[i] = temp;
            }

            // For each period the scaled closes are copied and passed through
            // PbBaseImpl.movingAverage, then compared with the close.
            for (int h = 0; h < 3; h++) {
                System.arraycopy(closes, 0, tempData[0], 0, kLineCount);
                PbBaseImpl.movingAverage(tempData[0], kLineCount, biasPara[h]);
                bias[h][0] = 0;

                for (int i = 1; i < kLineCount; i++) {
                    if (tempData[0][i] > 0) {
                        // BIAS is the close's distance from the average in percent times 10000:
                        // close 102 against average 100 gives (1020000 - 1000000) * 1000000 /
                        // 1000000 = 20000.
                        bias[h][i] = (((kLineData.get(i).close * 10000L) - tempData[0][i]) * 100 * 10000) / (tempData[0][i]);
                    } else {
                        // A non-positive average repeats the previous value, and the first entry
                        // stays 0.
                        bias[h][i] = bias[h][i - 1];
                    }
                }
            }

            // 计算最高和最低坐标
            double max, min;
            // The range is scanned over all three lines from the second visible slot; unlike RSI
            // and WR it is not stretched to fixed bounds.
            max = bias[0][startIndex + 1];
            min = max;
            for (int j = 0; j < 3; j++) {
                for (int i = 1; i < visibleCount; i++) {
                    max = Math.max(max, bias[j][startIndex + i]);
                    min = Math.min(min, bias[j][startIndex + i]);
                }
            }

            if (max <= min) {
                max = min + 10000;
            }

            // 画左边的坐标值
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(ColorConfig.axisTextColor);
            int textHeight = QuoteFormatter.getTextHeight(textSize);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) max, 2, 0), 0, barStartX - 2, subGridY, 0, paint);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) min, 2, 0), 0, barStartX - 2, (chartBottom - textHeight), 0, paint);


            // 画指标名称以及有关的数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.bias1Color);
            int xMove = barStartX;
            // The title pieces for the three lines are drawn in sequence at the selected record.
            String text = "BIAS(" + biasPara[0] + "," + biasPara[1] + "," + biasPara[2] + ")  BIAS1: " + PbSTD.DataToString((long) bias[0][selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.bias2Color);
            text = "  BIAS2: " + PbSTD.DataToString((long) bias[1][selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.bias3Color);
            text = "  BIAS3: " + PbSTD.DataToString((long) bias[2][selectedKLineIndex], 2, 0);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);

            double tickValue = ((double) (chartBottom - subGridY - 1)) / (max - min);

            // 画BIAS3条线
            int[] lineColor = {ColorConfig.bias1Color, ColorConfig.bias2Color, ColorConfig.bias3Color};
            // Each line is one path of the in-pane points.
            for (int h = 0; h < LINENUMS; h++) {
                int currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
                Path biasPath = new Path();

                boolean moveToed = false;
                for (int i = 0; i < visibleCount; i++) {
                    int currentY = (chartBottom - 1) - ((int) (((bias[h][startIndex + i] - min) * tickValue) + 0.5));
                    if (currentY >= subGridY && currentY <= chartBottom) {
                        if (!moveToed) {
                            biasPath.moveTo(currentMoveBarMidX, currentY);
                            moveToed = true;
                        } else {
                            biasPath.lineTo(currentMoveBarMidX, currentY);
                        }
                    }
                    currentMoveBarMidX += (barWidth + barGap);
                }

                linePaint.setAntiAlias(true);
                linePaint.setColor(lineColor[h]);
                CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
                linePaint.setPathEffect(cornerPathEffect);
                canvas.drawPath(biasPath, linePaint);
            }
        }

        /**
         * 画K线图中的ATR指标和它对应的最高和最低价坐标.
         */
        protected void drawATR(Canvas canvas) {
            // Nothing is drawn for an empty list or without a stock record.
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            // 画ATR指标的线条
            String atrConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_atr", "15");
            // A single period is required; any other field count leaves the pane empty.
            String[] atrParams = atrConfig.split(",");
            if (atrParams == null || atrParams.length != 1) {
                return;
            }

            final int LINENUMS = 1;
            int[] atrPara;
            atrPara = new int[LINENUMS];
            atrPara[0] = PbSTD.StringToInt(atrParams[0]);

            int[] mTR = new int[800];
            int[] mATR = new int[800];

            // TR is 0 for the first record and for null records; otherwise it is the largest of
            // high - low and the distances from the previous close to the high and to the low.
            for (int i = 0; i < kLineCount; i++) {
                PbKLineRecord bar = kLineData.get(i);

                if (bar == null) {
                    mTR[i] = 0;
                    continue;
                }

                if (i == 0) {
                    mTR[i] = 0;
                } else {
                    int high = bar.high;
                    int low = bar.low;
                    int close = kLineData.get(i - 1).close;
                    // Example: high 112, low 108 and previous close 104 give max(4, 8, 4) = 8.
                    mTR[i] = Math.max(Math.max((high - low), Math.abs(close - high)), Math.abs(close - low));
                }
            }

            // ATR is TR passed through PbBaseImpl.movingAverage with the configured period.
            System.arraycopy(mTR, 0, mATR, 0, kLineCount);
            PbBaseImpl.movingAverage(mATR, kLineCount, atrPara[0]);

            // 计算最高和最低坐标
            double max, min;
            // The range covers both TR and ATR from the second visible slot.
            max = mTR[startIndex + 1];
            min = max;
            for (int i = 1; i < visibleCount; i++) {
                max = Math.max(max, mTR[startIndex + i]);
                min = Math.min(min, mTR[startIndex + i]);

                max = Math.max(max, mATR[startIndex + i]);
                min = Math.min(min, mATR[startIndex + i]);
            }

            if (max <= min) {
                max = min + 10000;
            }

            // 画左边的坐标值
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(ColorConfig.axisTextColor);
            int textHeight = QuoteFormatter.getTextHeight(textSize);
            // Axis labels and titles use the stock's price rate, as prices do.
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) max, 2, stockRecord.PriceRate), 0, barStartX - 2, subGridY, 0, paint);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) min, 2, stockRecord.PriceRate), 0, barStartX - 2, (chartBottom - textHeight), 0, paint);


            // 画指标名称以及有关的数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.trColor);
            int xMove = barStartX;
            String text = "ATR(" + atrPara[0] + ")  TR: " + PbSTD.DataToString(mTR[selectedKLineIndex], 2, stockRecord.PriceRate);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.atrColor);
            text = "  ATR: " + PbSTD.DataToString(mATR[selectedKLineIndex], 2, stockRecord.PriceRate);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);

            double tickValue = ((double) (chartBottom - subGridY - 1)) / (max - min);

            // 画TR直线
            int[] lineColor = {ColorConfig.trColor, ColorConfig.atrColor};
            int currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            Path biasPath = new Path();

            // The TR line uses every in-pane point.
            boolean moveToed = false;
            for (int i = 0; i < visibleCount; i++) {
                int currentY = (chartBottom - 1) - ((int) (((mTR[startIndex + i] - min) * tickValue) + 0.5));
                if (currentY >= subGridY && currentY <= chartBottom) {
                    if (!moveToed) {
                        biasPath.moveTo(currentMoveBarMidX, currentY);
                        moveToed = true;
                    } else {
                        biasPath.lineTo(currentMoveBarMidX, currentY);
                    }
                }
                currentMoveBarMidX += (barWidth + barGap);
            }

            linePaint.setAntiAlias(true);
            linePaint.setColor(lineColor[0]);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect);
            canvas.drawPath(biasPath, linePaint);


            // 画ATR直线
            currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            biasPath = new Path();

            moveToed = false;
            for (int i = 0; i < visibleCount; i++) {
                // The ATR line starts at absolute record period, skipping its warm-up: with 15,
                // record 15 is the first point drawn.
                if ((startIndex + i) < atrPara[0]) {
                    currentMoveBarMidX += (barWidth + barGap);
                    continue;
                }
                int currentY = (chartBottom - 1) - ((int) (((mATR[startIndex + i] - min) * tickValue) + 0.5));
                if (currentY >= subGridY && currentY <= chartBottom) {
                    if (!moveToed) {
                        biasPath.moveTo(currentMoveBarMidX, currentY);
                        moveToed = true;
                    } else {
                        biasPath.lineTo(currentMoveBarMidX, currentY);
                    }
                }
                currentMoveBarMidX += (barWidth + barGap);
            }

            linePaint.setAntiAlias(true);
            linePaint.setColor(lineColor[1]);
            cornerPathEffect = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect);
            canvas.drawPath(biasPath, linePaint);


        }

        /**
         * 画K线图中的DMI指标和它对应的最高和最低价坐标.
         */
        protected void drawDMI(Canvas canvas) {
            // Nothing is drawn for an empty list or without a stock record.
            if (kLineData.size() <= 0 || stockRecord == null) {
                return;
            }

            // 画DMI指标的线条
            String dmiConfig = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_dmi", "14,6");
            // Two periods are required; any other field count leaves the pane empty.
            String[] dmiParams = dmiConfig.split(",");
            if (dmiParams == null || dmiParams.length != 2) {
                return;
            }

            int dmiPara1 = PbSTD.StringToInt(dmiParams[0]);
            int dmiPara2 = PbSTD.StringToInt(dmiParams[1]);

            // All buffers hold 800 entries, so the record count is expected to stay within that.
            int[] mTR = new int[800];
            int[] tempDMP = new int[800];
            int[] tempDMM = new int[800];
            int[] mDMP = new int[800];
            int[] mDMM = new int[800];
            int[] mPDI = new int[800];
            int[] mMDI = new int[800];
            int[] mADX = new int[800];
            int[] mADXR = new int[800];

            // 计算TR
            for (int i = 0; i < kLineCount; i++) {
                // TR is built as in drawATR and then passed through PbBaseImpl.exponentialAverage
                // with the first period.
                PbKLineRecord bar = kLineData.get(i);

                if (bar == null) {
                    mTR[i] = 0;
                    continue;
                }

                if (i == 0) {
                    mTR[i] = 0;
                } else {
                    int high = bar.high;
                    int low = bar.low;
                    int close = kLineData.get(i - 1).close;
                    mTR[i] = Math.max(Math.max((high - low), Math.abs(high - close)), Math.abs(close - low));
                }
            }

            PbBaseImpl.exponentialAverage(mTR, kLineCount, dmiPara1);

            // 计算最高价、最低价的变化
            for (int i = 0; i < kLineCount; i++) {
                PbKLineRecord bar = kLineData.get(i);
                if (bar == null) {
                    tempDMP[i] = 0;
                    continue;
                }

                if (i == 0) {
                    tempDMP[i] = 0;
                } else {
                    // The high change is the current high minus the previous high, and 0 for the
                    // first record.
                    tempDMP[i] = kLineData.get(i).high - kLineData.get(i - 1).high;
                }
            }

            for (int i = 0; i < kLineCount; i++) {
                PbKLineRecord bar = kLineData.get(i);
                if (bar == null) {
                    tempDMM[i] = 0;
                    continue;
                }

                if (i == 0) {
                    tempDMM[i] = 0;
                } else {
                    tempDMM[i] = kLineData.get(i).low;
                    // The low change is the previous low minus the current low, so a falling low
                    // gives a positive value.
                    tempDMM[i] = kLineData.get(i - 1).low - tempDMM[i];
                }
            }

            // 计算DMP
            for (int i = 0; i < kLineCount; i++) {
                // Only the larger of the two changes is kept, and only when positive. Example:
                // high up 2 and low down 3 keep 3 on the minus side and 0 on the plus side.
                if (tempDMP[i] > 0 && tempDMP[i] > tempDMM[i]) {
                    mDMP[i] = tempDMP[i];
                } else {
                    mDMP[i] = 0;
                }
            }

            // Both kept series are smoothed with the same averaging and period as TR.
            PbBaseImpl.exponentialAverage(mDMP, kLineCount, dmiPara1);

            // 计算DMM
            for (int i = 0; i < kLineCount; i++) {
                if (tempDMM[i] > 0 && tempDMM[i] > tempDMP[i]) {
                    mDMM[i] = tempDMM[i];
                } else {
                    mDMM[i] = 0;
                }
            }

            PbBaseImpl.exponentialAverage(mDMM, kLineCount, dmiPara1);

            // 求出PDI
            for (int i = 0; i < kLineCount; i++) {
                // PDI is 100 * smoothed plus change / smoothed TR, in whole units, and 0 before
                // record para1 - 1 or when TR is zero.
                if (mTR[i] == 0 || i < (dmiPara1 - 1)) {
                    mPDI[i] = 0;
                } else {
                    mPDI[i] = (mDMP[i] * 100) / mTR[i];
                }
            }

            // 求出-DI
            for (int i = 0; i < kLineCount; i++) {
                // MDI uses the smoothed minus change the same way.
                if (mTR[i] == 0 || i < (dmiPara1 - 1)) {
                    mMDI[i] = 0;
                } else {
                    mMDI[i] = (mDMM[i] * 100) / mTR[i];
                }
            }

            // 求ADX
            for (int i = 0; i < kLineCount; i++) {
                // ADX is 100 * |MDI - PDI| / (MDI + PDI): PDI 30 and MDI 10 give 50. It is 0
                // before record para1 + para2 - 1 or when both are zero, and is then smoothed with
                // para2.
                if ((mMDI[i] + mPDI[i] == 0) || i < (dmiPara1 + dmiPara2 - 1)) {
                    mADX[i] = 0;
                } else {
                    mADX[i] = (int) ((float) Math.abs(mMDI[i] - mPDI[i]) / (mMDI[i] + mPDI[i]) * 100);
                }
            }

            // 用指数平均法求
            PbBaseImpl.exponentialAverage(mADX, kLineCount, dmiPara2);

            // 求出ADXR
            System.arraycopy(mADX, 0, mADXR, 0, kLineCount);
            // ADXR smooths ADX once more with para2.
            PbBaseImpl.exponentialAverage(mADXR, kLineCount, dmiPara2);
            // The first para1 + 2 * para2 - 1 ADXR entries are zeroed: with the default 14 and 6
            // that is 25 entries.
            for (int i = 0; i < (dmiPara1 + dmiPara2 + dmiPara2 - 1); i++) {
                mADXR[i] = 0;
            }

            // 计算最高和最低坐标
            double max, min;
            // The range covers all four lines from the second visible slot.
            max = mPDI[startIndex + 1];
            min = max;
            for (int i = 1; i < visibleCount; i++) {
                max = Math.max(max, mPDI[startIndex + i]);
                min = Math.min(min, mPDI[startIndex + i]);

                max = Math.max(max, mMDI[startIndex + i]);
                min = Math.min(min, mMDI[startIndex + i]);

                max = Math.max(max, mADX[startIndex + i]);
                min = Math.min(min, mADX[startIndex + i]);

                max = Math.max(max, mADXR[startIndex + i]);
                min = Math.min(min, mADXR[startIndex + i]);
            }

            if (max <= min) {
                max = min + 10000;
            }

            // 画左边的坐标值
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(ColorConfig.axisTextColor);
            int textHeight = QuoteFormatter.getTextHeight(textSize);
            // Axis labels and titles format whole units with 0 and 1.
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) max, 0, 1), 0, barStartX - 2, subGridY, 0, paint);
            QuoteFormatter.drawAlignedText(canvas, PbSTD.DataToString((long) min, 0, 1), 0, barStartX - 2, (chartBottom - textHeight), 0, paint);

            // 画指标名称以及有关的数值
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(ColorConfig.pdiColor);
            int xMove = barStartX;
            // The four title pieces are drawn in sequence at the selected record.
            String text = "DMI(" + dmiPara1 + "," + dmiPara2 + ")  PDI: " + PbSTD.DataToString(mPDI[selectedKLineIndex], 0, 1);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.mdiColor);
            text = "  MDI: " + PbSTD.DataToString(mMDI[selectedKLineIndex], 0, 1);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);

            paint.setColor(ColorConfig.adxColor);
            text = "  ADX: " + PbSTD.DataToString(mADX[selectedKLineIndex], 0, 1);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);
            xMove += (int) paint.measureText(text);


            paint.setColor(ColorConfig.adxrColor);
            text = "  ADXR: " + PbSTD.DataToString(mADXR[selectedKLineIndex], 0, 1);
            QuoteFormatter.drawAlignedText(canvas, text, xMove, rightEdge, mainBottom + textHeight, 0, paint);

            double tickValue = ((double) (chartBottom - subGridY - 1)) / (max - min);

            // 画mPDI直线
            int[] lineColor = {ColorConfig.pdiColor, ColorConfig.mdiColor, ColorConfig.adxColor, ColorConfig.adxrColor};
            int currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            Path biasPath = new Path();

            boolean moveToed = false;
            for (int i = 0; i < visibleCount; i++) {
                // PDI and MDI lines start at absolute record para1, skipping their warm-up.
                if ((startIndex + i) < dmiPara1) {
                    currentMoveBarMidX += (barWidth + barGap);
                    continue;
                }
                int currentY = (chartBottom - 1) - ((int) (((mPDI[startIndex + i] - min) * tickValue) + 0.5));
                if (currentY >= subGridY && currentY <= chartBottom) {
                    if (!moveToed) {
                        biasPath.moveTo(currentMoveBarMidX, currentY);
                        moveToed = true;
                    } else {
                        biasPath.lineTo(currentMoveBarMidX, currentY);
                    }
                }
                currentMoveBarMidX += (barWidth + barGap);
            }

            linePaint.setAntiAlias(true);
            linePaint.setColor(lineColor[0]);
            CornerPathEffect cornerPathEffect = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect);
            canvas.drawPath(biasPath, linePaint);


            // 画mMDI直线
            currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            biasPath = new Path();

            moveToed = false;
            for (int i = 0; i < visibleCount; i++) {
                if ((startIndex + i) < dmiPara1) {
                    currentMoveBarMidX += (barWidth + barGap);
                    continue;
                }
                int currentY = (chartBottom - 1) - ((int) (((mMDI[startIndex + i] - min) * tickValue) + 0.5));
                if (currentY >= subGridY && currentY <= chartBottom) {
                    if (!moveToed) {
                        biasPath.moveTo(currentMoveBarMidX, currentY);
                        moveToed = true;
                    } else {
                        biasPath.lineTo(currentMoveBarMidX, currentY);
                    }
                }
                currentMoveBarMidX += (barWidth + barGap);
            }

            linePaint.setAntiAlias(true);
            linePaint.setColor(lineColor[1]);
            cornerPathEffect = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect);
            canvas.drawPath(biasPath, linePaint);

            // 画ADX
            currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            biasPath = new Path();

            moveToed = false;
            for (int i = 0; i < visibleCount; i++) {
                // The ADX line starts at record para1 + para2.
                if ((startIndex + i) < (dmiPara1 + dmiPara2)) {
                    currentMoveBarMidX += (barWidth + barGap);
                    continue;
                }
                int currentY = (chartBottom - 1) - ((int) (((mADX[startIndex + i] - min) * tickValue) + 0.5));
                if (currentY >= subGridY && currentY <= chartBottom) {
                    if (!moveToed) {
                        biasPath.moveTo(currentMoveBarMidX, currentY);
                        moveToed = true;
                    } else {
                        biasPath.lineTo(currentMoveBarMidX, currentY);
                    }
                }
                currentMoveBarMidX += (barWidth + barGap);
            }

            linePaint.setAntiAlias(true);
            linePaint.setColor(lineColor[2]);
            CornerPathEffect cornerPathEffect2 = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect2);
            canvas.drawPath(biasPath, linePaint);

            // 画ADXR
            currentMoveBarMidX = barStartX + 1 + offset * (barWidth + barGap) + (barWidth / 2);
            biasPath = new Path();

            moveToed = false;
            for (int i = 0; i < visibleCount; i++) {
                // The ADXR line starts at record para1 + 2 * para2.
                if ((startIndex + i) < (dmiPara1 + dmiPara2 + dmiPara2)) {
                    currentMoveBarMidX += (barWidth + barGap);
                    continue;
                }
                int currentY = (chartBottom - 1) - ((int) (((mADXR[startIndex + i] - min) * tickValue) + 0.5));
                if (currentY >= subGridY && currentY <= chartBottom) {
                    if (!moveToed) {
                        biasPath.moveTo(currentMoveBarMidX, currentY);
                        moveToed = true;
                    } else {
                        biasPath.lineTo(currentMoveBarMidX, currentY);
                    }
                }
                currentMoveBarMidX += (barWidth + barGap);
            }

            linePaint.setAntiAlias(true);
            linePaint.setColor(lineColor[3]);
            CornerPathEffect cornerPathEffect3 = new CornerPathEffect(3);
            linePaint.setPathEffect(cornerPathEffect3);
            canvas.drawPath(biasPath, linePaint);
        }

        /**
         * 调整起始位置.
         *
         * @param byResetKLine 起始位置是否跟随到最新K线.
         */
        private void adjustStartIndex(boolean byResetKLine) {
            // Needs the layout computed first, since screenCount comes from rightEdge and
            // barStartX.
            if (kLineCount > 0) {
                screenCount = (rightEdge - barStartX - 2) / (barWidth + barGap);
                if (screenCount > 0) {
                    // Following the newest bar is honoured only if the window showed the last
                    // screenful before one record was added. Example: 100 records and 40 slots put
                    // startIndex at 60; with 101 records 60 + 1 == 101 - 40, so startIndex becomes
                    // 61. A window scrolled back stays where it is.
                    if (byResetKLine && (startIndex + 1) == (kLineCount - screenCount)) {
                        byResetKLine = true;
                    } else {
                        byResetKLine = false;
                    }

                    if (startIndex == -1 || byResetKLine) {
                        startIndex = kLineCount - screenCount;
                    }
                    // A list shorter than one screen starts at record 0.
                    if (startIndex < 0) {
                        startIndex = 0;
                    }

                    // An unset endIndex counts as the end of the list. Example: endIndex 100 and
                    // startIndex 61 give 40 visible bars, capped at screenCount.
                    int tempEnd = endIndex >= 0 ? (endIndex + 1) : kLineCount;
                    visibleCount = tempEnd - startIndex;
                    if (visibleCount > screenCount) {
                        visibleCount = screenCount;
                    }

                    // atStart tells callers that the first record is on screen.
                    if (startIndex == 0) {
                        atStart = true;
                    } else {
                        atStart = false;
                    }
                }
            }
        }

        /**
         * 按结束位置计算显示K线的个数.
         *
         * @param byResetKLine 起始位置是否跟随到最新K线.
         */
        private void adjustEndIndex(boolean byResetKLine) {
            // Same placement rules as adjustStartIndex, but visibleCount comes straight from
            // endIndex, so endIndex must already be set; onScale uses it after anchoring the
            // window on its end.
            if (kLineCount > 0) {
                screenCount = (rightEdge - barStartX - 2) / (barWidth + barGap);

                if (screenCount > 0) {
                    if (byResetKLine && (startIndex + 1) == (kLineCount - screenCount)) {
                        byResetKLine = true;
                    } else {
                        byResetKLine = false;
                    }

                    if (startIndex == -1 || byResetKLine) {
                        startIndex = kLineCount - screenCount;
                    }
                    if (startIndex < 0) {
                        startIndex = 0;
                    }

                    visibleCount = endIndex - startIndex + 1;
                    if (visibleCount > screenCount) {
                        visibleCount = screenCount;
                    }

                    if (startIndex == 0) {
                        atStart = true;
                    } else {
                        atStart = false;
                    }
                }
            }
        }

        /**
         * 根据X值计算K线图上此点所对应的那一根K线的索引.
         *
         * @param pt_x X坐标值.
         */

        private int indexAtX(int pt_x) {
            // Maps a screen x to a record. Example: barStartX 100, 17 px slots, startIndex 60 and
            // offset 0 give (160 - 100 - 1) / 17 = 3 for x 160, so record 63.
            int index = (pt_x - barStartX - 1) / (barWidth + barGap) + startIndex - offset;

            // Results are limited to the visible window, so touches in empty slots select the
            // nearest drawn bar.
            if (index < startIndex) {
                index = startIndex;
            } else if (index >= (startIndex + visibleCount)) {
                index = (startIndex + visibleCount) - 1;
            }

            return index;
        }

        public void onLongPressLine(MotionEvent event) {
            PbLog.d(TAG, "------------------onLongPressLine------------------" + event.getAction());

            int x = (int) event.getX();
            int y = (int) event.getY();
            // The raw y is stored before setCrossLineY possibly replaces it.
            crossLineY = y;

            // A long press right after a pinch is swallowed once.
            if (skipTouch) {
                skipTouch = false;
            } else {
                // Any press between barStartX and rightEdge, in either pane, selects the bar under
                // it and shows the cross line.
                if (x > barStartX && x < rightEdge) {
                    // 求出触屏点x位置的K线的索引
                    selectedKLineIndex = indexAtX(x);
                    setCrossLineY(y);
                    updateCrossLine();
                    invalidate();
                } else if (x > barStartX && x < rightEdge && y > subGridY && y < chartBottom) {
                    techType++;
                    if (techType > 8) {
                        techType = 1;
                    }
                    if (rightPanel != null) {
                        rightPanel.setTechType(techType);
                    }
                    invalidate();
                } else {
                    // Outside the plot the cross line is hidden.
                    setCrossLineShown(false);
                    invalidate();
                }
            }
        }

        public void onTouchLine(MotionEvent event) {
            PbLog.d(TAG, "------------------onTouchLine------------------" + event.getAction());
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Lifting the finger first moves the selection back to the last visible bar.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                selectedKLineIndex = startIndex + visibleCount - 1;
            }

            // A tap right after a pinch is swallowed once.
            if (skipTouch) {
                skipTouch = false;
                PbLog.d(TAG, "------------------onTouchLine------------------" + skipTouch);
            } else {
                // A tap in the main pane hides a visible cross line; otherwise it switches between
                // the average chart and the Bollinger chart.
                if (x > barStartX && x < rightEdge && y > chartTop && y < mainBottom) {
                    if (crossLineVisible) {
                        setCrossLineShown(false);
                    } else {
                        viewMode++;
                        if (viewMode > 11) {
                            viewMode = 10;
                        }
                    }
                    invalidate();
                } else if (x > barStartX && x < rightEdge && y > subGridY && y < chartBottom) {
                    // A tap in the lower pane hides a visible cross line; otherwise it advances
                    // the indicator, wrapping from 8 to 1, and tells the side panel.
                    if (crossLineVisible) {
                        setCrossLineShown(false);
                    } else {
                        techType++;
                        if (techType > 8) {
                            techType = 1;
                        }
                        if (rightPanel != null) {
                            rightPanel.setTechType(techType);
                        }
                    }
                    invalidate();
                } else {
                    // setCrossLineShown(false) does not redraw, so each branch invalidates itself.
                    setCrossLineShown(false);
                    invalidate();
                }
            }
        }

        public void onMoveLine(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The raw y is stored before setCrossLineY possibly replaces it.
            crossLineY = y;

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The bound is the whole view width, wider than the plot; indexAtX clamps x
                // positions left of barStartX to the first visible bar.
                if (x > chartLeft && x < chartRight) {
                    // 求出触屏点x位置的K线的索引
                    selectedKLineIndex = indexAtX(x);
                    setCrossLineY(y);
                    updateCrossLine();
                }
                invalidate();
            }
        }

        public void onScroll(float startX, float distanceX, float distanceY) {
            // Returns unless startX lies between chartTop and mainBottom.
            if (startX < chartTop || (startX > mainBottom)) {
                return;
            }

            int unit = barWidth + barGap;
            int length = Math.abs((int) distanceX);
            // Movement of one slot or less is ignored. Example: 17 px slots and a distance of 60
            // move the window by 60 / 17 = 3 bars.
            if (length <= unit) {
                return;
            }

            // Scrolling always hides the cross line, without its own redraw.
            setCrossLineShown(false);

            int currentLeftRightKLineCount = length / unit;

            // At record 0 only a positive distance with more records than fit moves the window:
            // offset drops, both ends advance and each is clamped.
            if (startIndex == 0) {
                if ((startIndex + kLineCount + offset) > screenCount) {
                    PbLog.d(TAG, "onScroll:start1:" + startIndex);
                    PbLog.d(TAG, "onScroll:kline:" + kLineCount);
                    PbLog.d(TAG, "onScroll:offset1:" + offset);
                    PbLog.d(TAG, "onScroll:screenum:" + screenCount);
                    if (distanceX > 0) {
                        offset -= currentLeftRightKLineCount;
                        endIndex += currentLeftRightKLineCount;
                        if (startIndex < (kLineCount - 1)) {
                            startIndex += currentLeftRightKLineCount - 0;
                        }
                        if (offset < 0) {
                            offset = 0;
                        }
                        // endIndex is capped at kLineCount.
                        if (endIndex > (kLineCount - 1)) {
                            endIndex = kLineCount;
                        }
                        if (endIndex < 0) {
                            endIndex = 0;
                        }
                    }
                }
            } else {
                PbLog.d(TAG, "ERR:ENDFSTART1:" + startIndex);
                // A negative distance moves to earlier records and a positive one to later
                // records.
                if (distanceX < 0) {
                    startIndex -= currentLeftRightKLineCount;
                } else {
                    startIndex += currentLeftRightKLineCount;
                }

                //起始位置不超过最后一屏
                if (startIndex > kLineCount - screenCount) {
                    // The start never passes the beginning of the last screenful.
                    PbLog.d(TAG, "ERR:ENDFKLINENUM1:" + kLineCount);
                    PbLog.d(TAG, "ERR:ENDCREENNUM1:" + screenCount);
                    startIndex = kLineCount - screenCount;
                }
                //start为负
                if (startIndex < 0) {
                    // A start before the list is pinned to 0, with the end one screenful later or
                    // at the last record.
                    startIndex = 0;
                    endIndex = startIndex + screenCount -1;
                    PbLog.d(TAG, "ERR:HISEND4:" + endIndex);
                    if (endIndex > (kLineCount - 1)){
                        endIndex = kLineCount - 1;
                        PbLog.d(TAG,"ERR:HISEND5:" + endIndex);
                    }
                } else {//start不为负
                    // Otherwise the end is one screenful after the start, capped at the last
                    // record, and no empty slots remain.
                    endIndex = startIndex + screenCount -1;
                    PbLog.d(TAG,"ENDF2SCREEN:"+screenCount);
                    PbLog.d(TAG,"ENDF2START:"+startIndex);
                    PbLog.d(TAG,"ENDF2:"+endIndex);
                    PbLog.d(TAG, "ERR:HISEND6:" + endIndex + ":" + startIndex);
                    if (endIndex>(kLineCount - 1)){
                        endIndex = kLineCount-1;
                        PbLog.d(TAG, "ERR:HISEND7:" + endIndex);
                    }
                    offset = 0;
                }
            }

            PbLog.d(TAG, "onScoll:Start:" + startIndex);
            PbLog.d(TAG, "onScoll:Offset:" + offset);
            // The window is recomputed without following the newest bar, and the selection moves
            // to the last visible bar.
            adjustStartIndex(false);

            selectedKLineIndex = startIndex + visibleCount - 1;
            invalidate();
        }

        public void onScale(float startX) {
            // Pinching hides the cross line and marks the next touch to be skipped.
            setCrossLineShown(false);
            skipTouch = true;

            if (startX > 0) {
                // Width grows one pixel per scaleStep of pinch from the width at pinch start,
                // limited to 1 to 25. Example: 15 px, a step of 40 and +200 give 20; -800 gives
                // -5, raised to 1.
                barWidth = defaultBarWidth + ((int) startX) / scaleStep;
                if (barWidth > 25) {
                    barWidth = 25;
                }
            } else {
                barWidth = defaultBarWidth + ((int) startX) / scaleStep;
                if (barWidth < 1) {
                    barWidth = 1;
                }
            }

            int oldScreenCount = screenCount;
            // A new width changes how many bars fit.
            screenCount = (rightEdge - barStartX - 2) / (barWidth + barGap);

            PbLog.d(TAG, "onScall:End1:" + endIndex);
            PbLog.d(TAG, "onScall:screen1:" + screenCount);

            // Zoom keeps the right end fixed and moves the start. Example: end 30 with 50 slots
            // gives -19.
            startIndex = endIndex - screenCount + 1;


            if (startIndex < 0) {
                PbLog.d(TAG, "ERR:OFFSET1:" + offset);
                // A negative start is pinned to 0 and the end pushed forward by the shortfall: the
                // example ends at 49, then is capped at the last record.
                offset = -startIndex;
                startIndex = 0;
                endIndex += offset;
                offset = 0;
                if ((startIndex + kLineCount + offset) > screenCount) {
                    PbLog.d(TAG, "ERR:END:" + endIndex);
                    PbLog.d(TAG, "ERR:KLineNum:" + kLineCount);
                    PbLog.d(TAG, "ERR:OFFSET:" + offset);
                    PbLog.d(TAG, "ERR:SCREENum:" + screenCount);
                }
            } else {
                offset = 0;
            }

            if (endIndex > (kLineCount - 1)) {
                PbLog.d(TAG, "ERR:HISEND8:" + endIndex);
                endIndex = kLineCount - 1;
                PbLog.d(TAG, "ERR:HISEND8:" + endIndex);
            }

            PbLog.d(TAG, "onScall:Start:" + startIndex);
            PbLog.d(TAG, "onScall:End:" + endIndex);
            PbLog.d(TAG, "onScall:Offset:" + offset);

            // The window is recomputed from the kept end.
            adjustEndIndex(false);
            PbLog.d(TAG, "onScall:KLine:" + kLineCount);

            invalidate();
        }

        public void onScaleEnd() {
            // The final width becomes the base for the next pinch.
            defaultBarWidth = barWidth;
            skipTouch = false;
        }

        private void setCrossLineY(int y) {
            // Without follow mode the line stays at the finger.
            if (!crossLineFollowKLine) {
                crossLineY = y;
                return;
            }
            // In follow mode only selections above record 0 move the line; others leave crossLineY
            // as it was.
            if (selectedKLineIndex > 0 && selectedKLineIndex < kLineData.size()) {
                PbKLineRecord tempBar = kLineData.get(selectedKLineIndex);
                if (null != tempBar && startIndex >= 0 && startIndex < kLineCount) {
                    // Uses the mapping left by the last main chart draw: with minValue 10000 and
                    // scale 0.1, a close of 11910 sits 191 px above mainBottom.
                    int tempY = mainBottom - ((int) ((((tempBar.close - minValue) * priceScale)) + 0.5));
                    tempY = (tempY > mainBottom) ? mainBottom : tempY;
                    crossLineY = tempY;
                }
            }
        }

    }


    // ******************************   业务逻辑处理函数 *************************************** //
    public void updateCrossLine() {
        // Shows the line only for a selection inside the list with a stock record set; it does not
        // redraw.
        if (selectedKLineIndex >= 0 && selectedKLineIndex < kLineData.size()) {
            if (stockRecord != null) {
                crossLineVisible = true;
            } else {
                setCrossLineShown(false);
            }
        } else {
            setCrossLineShown(false);
        }
    }

    /**
     * 隐藏十字线
     *
     * @param visible 为true时重绘K线图
     */
    public void setCrossLineShown(boolean visible) {
        // The line is hidden whatever the argument; the argument only decides whether the draw
        // view redraws at once.
        crossLineVisible = false;

        if (visible && kLineDrawView != null) {
            kLineDrawView.invalidate();
        }
    }

    /**
     * 设置复权图标
     *
     * @param visible 是否可用
     */
    public void setFQEnable(boolean visible) {
        // Does nothing when no side panel was created.
        if (rightPanel != null) {
            rightPanel.setFQEnable(visible);
        }
    }
}
