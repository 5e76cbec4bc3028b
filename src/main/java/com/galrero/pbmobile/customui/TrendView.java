/*
 * Draws a price chart for one instrument, either for the current day or across five day slots,
 * with a volume area beneath the prices. It can also draw a comparison curve for a second
 * instrument, a holding line from the ccl values for futures and option markets, and a side panel.
 * The outer view builds the layout, holds the records, mode flags and selection state, and
 * forwards touches to the inner chart view, which reads those same fields directly. setStockData
 * must run first so the minute count and base price are known. refresh then calls computeLayout
 * and invalidates, and onDraw paints the grid, price lines, volume, holding line and crosshair in
 * that order.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class TrendView extends FrameLayout {

    public static final String TAG = TrendView.class.getSimpleName();
    /**
     * Index into whichever list is active: the aggregated multi-day list or the intraday list. The
     * touch handlers set it, drawCrosshair and updatePopup read it, and callers can fetch it
     * through getCurrentSelectIndex.
     */
    private int selectedIndex;//当前点击选择显示信息的指标索引值
    /**
     * Base price taken from MarketTypeUtil.getBasePrice in setStockData. The vertical range, the
     * price curves and the multi-day average fill are all measured from this value.
     */
    private int prevClose;//昨收价
    /**
     * Crosshair height in chart pixels. A touch handler first stores the raw finger y, then
     * replaces it with the height of the selected record's price once a record is found.
     */
    private int touchY;//长按十字光标y值


    private TrendChartView chartView;//走势图显示View
    public PbGlobalData globalData;//市场全局数据
    private Pb_Ctrl_Trend_RightPanel rightPanel;//右侧显示数据View
    private PbStockRecord stockRecord;//当前股票、基金、期权信息
    private PbStockRecord otherStockRecord;//对比股票

    private ArrayList<PbDealRecord> dealData;//当前股票、基金、期权的成交数据
    private ArrayList<PbTrendRecord> trendData;//当前股票、基金、期权的走势数据
    /**
     * Holds one record list per day slot. List 0 is drawn in the rightmost of the five slots, and
     * higher indices move one slot to the left.
     */
    private ArrayList<ArrayList<PbTrendRecord>> multiDayTrendArrays;//多日走势数组
    private ArrayList<Integer> trendDates;//多日走势日期数组
    /**
     * Owned by this view, unlike the other lists. computeLayout rebuilds it on every call by
     * joining multiDayTrendArrays from the last list to the first, so it runs left to right across
     * the chart.
     */
    private ArrayList<PbTrendRecord> multiDayTrendData;//多日走势聚合数组
    private ArrayList<PbTrendRecord> stockTrendData;//其他股票、基金、期权的走势数据
    private DisplayMetrics displayMetrics;

    /**
     * While true, drawCrosshair paints the crosshair and its labels. updatePopup sets it and
     * dismissPopup clears it.
     */
    public boolean popupVisible;//选中时显示的动态信息是否展现
    /**
     * initViews reads this once, at construction, to decide whether the side panel exists.
     * Changing it later only affects whether refresh updates the panel.
     */
    private boolean showRight = true;//是否显示右侧的数据
    private Context viewContext;
    /**
     * Controls whether computeLayout scales, and drawTrendLines draws, the comparison instrument's
     * curve.
     */
    private boolean showStock;
    private boolean multiDayMode = false;//是否是多日走势

    /**
     * Number of x positions per trading day. setStockData sets it to the session minutes plus one,
     * or to 241 when no minutes are known. pointSpacing is derived by dividing the plot width by
     * this count.
     */
    private int minuteCount = 241;
    /**
     * The chart's onTouchUp subtracts this offset from the touch y before testing which area was
     * hit.
     */
    private int trendLineTop;

    /**
     * The flags are stored before initViews runs, because initViews reads showRight to choose
     * between the split layout and the full-width layout.
     */
    public TrendView(Context context, boolean right, boolean showStock) {
        super(context);
        this.showRight = right;
        this.viewContext = context;
        this.showStock = showStock;
        initData(viewContext);
        initViews(viewContext);
    }

    //设置显示多日走势图或当日走势图
    public void setDisplayMode(boolean multiDayMode, boolean showStock) {
        // Only stores the flags. Call refresh afterwards so that computeLayout rebuilds the
        // multi-day list, the point spacing and the scales for the new mode.
        this.multiDayMode = multiDayMode;
        this.showStock = showStock;
    }

    private void initData(Context context) {

        // The lists come from the shared global data instance and are kept as references. Every
        // layout and draw therefore reads whatever those lists hold at that moment.
        globalData = PbGlobalData.getInstance();
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);

        dealData = globalData.getLandDealDataArray();
        trendData = globalData.getLandTrendDataArray();
        multiDayTrendData = new ArrayList<PbTrendRecord>();
        trendDates = globalData.getTrendDateFive();
        stockTrendData = globalData.getTrendStockDataArray();
        multiDayTrendArrays = globalData.getTrendDataArrayFive();
    }

    private void initViews(Context context) {
        FrameLayout frame = new FrameLayout(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout trendLayout = new LinearLayout(context);
        trendLayout.setOrientation(LinearLayout.VERTICAL);

        chartView = new TrendChartView(context);
        trendLayout.addView(chartView);

        if (showRight) {
            // With the panel shown, the chart gets four fifths of the screen width and the panel
            // the remaining fifth. For example, a 1080-pixel screen gives 864 and 216. The widths
            // come from the display metrics, not from the parent's size.
            layout.addView(trendLayout, new FrameLayout.LayoutParams(displayMetrics.widthPixels * 4 / 5, FrameLayout.LayoutParams.MATCH_PARENT));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels * 1 / 5, FrameLayout.LayoutParams.MATCH_PARENT);
            rightPanel = new Pb_Ctrl_Trend_RightPanel(context);
            layout.addView(rightPanel, params);
        } else {

            // Without the panel, the chart column fills the whole frame.
            layout.addView(trendLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        frame.addView(layout);

        this.addView(frame);
    }

    public void setTrendLineTop(int top) {
        this.trendLineTop = top;
    }

    /**
     * Paints the chart and maps touch positions to records. It works directly on the enclosing
     * view's records, mode flags and selection fields.
     */
    public class TrendChartView extends View {
        private int textHeight;
        private float textSize = 10;

        private int dataCount;
        private int stockDataCount;

        /**
         * chartLeft and chartRight are the edges of the client rectangle. The plot fields bound
         * the price area, which sits inside the label margins on both sides.
         */
        private int chartLeft;
        private int chartRight;
        private int chartTop;
        private int plotLeft;
        private int plotRight;
        private int plotTop;
        /**
         * Height at which the base price is drawn. Prices above the base are plotted above this
         * line.
         */
        private int centerY;
        private int plotBottom;
        /**
         * One sixth of the usable height. The price area spans four rows, two above and two below
         * centerY, and the volume area spans two rows.
         */
        private double rowHeight;

        Rect clientRect;
        Paint textPaint;
        Paint linePaint;
        Paint backPaint;

        /**
         * Tick interval, in minutes, for days with a single trading session. drawTrendLines sets
         * it while drawing the tick lines and reads it for the tick time labels on the following
         * draw.
         */
        private int stepMinutes;
        private int volumeTop;
        private int bottomY;
        /**
         * Horizontal distance in pixels between consecutive minute points.
         */
        private double pointSpacing;
        /**
         * Pixels per price unit for the main instrument; stockPriceScale below plays the same role
         * for the comparison instrument.
         */
        private double priceScale;
        private double stockPriceScale;
        /**
         * Price difference represented by one row; the left-hand price labels step by this amount.
         */
        private int priceHalfRange;
        private int stockHalfRange;

        public TrendChartView(Context context) {
            super(context);

            chartLeft = 0;
            chartRight = 0;
            chartTop = 0;
            plotLeft = 0;
            plotRight = 0;
            plotTop = 0;
            centerY = 0;
            plotBottom = 0;

            rowHeight = 0;

            textHeight = 0;
            textSize = 10;

            stepMinutes = 0;
            volumeTop = 0;
            bottomY = 0;
            pointSpacing = 0;
            priceScale = 0;
            stockPriceScale = 0;


            viewContext = context;

            clientRect = new Rect();
            textPaint = new Paint();
            linePaint = new Paint();
            backPaint = new Paint();

            // The resource dimension replaces the default of 10 set above, and the text height is
            // measured from it.
            textSize = getResources().getDimension(
                    R.dimen.pb_font_17);
            textHeight = QuoteFormatter.getTextHeight(textSize);
        }

        /**
         * 计算画图所相关数据
         */
        private void computeLayout() {
            chartLeft = clientRect.left;
            chartRight = clientRect.right;
            textPaint.setTextSize(textSize);
            // The width of this sample string is reserved as a label margin on both sides of the
            // plot.
            int leftTxtWidth = (int) textPaint.measureText("10000.000");

            bottomY = clientRect.height() - 5;
            chartTop = 0;
            PbLog.d(TAG, "drawInit--->mClientRect--->top = " + clientRect.top + ", bottom = " + clientRect.bottom);
            plotTop = chartTop + 5;
            // The height between plotTop and bottomY, less one text line, is split into six rows.
            // For example, a 630-pixel client gives bottomY 625 and, with textHeight 20, rowHeight
            // (625 - 5 - 20) / 6 = 100.
            rowHeight = (bottomY - plotTop - textHeight) / 6.0;
            volumeTop = (int) ((bottomY) - rowHeight * 2);
            centerY = (int) (plotTop + rowHeight * 2);
            // Continuing that example: volumeTop is 425, centerY is 205 and plotBottom is 405.
            // That leaves one text height between the price and volume areas for time labels, and
            // two rows on each side of centerY.
            plotBottom = volumeTop - textHeight;

            textPaint.setTextSize(textSize);
            plotLeft = chartLeft + 5 + leftTxtWidth;
            textPaint.setTextSize(textSize);
            plotRight = chartRight - 5 - leftTxtWidth;

            int minute;
            minute = minuteCount;
            // Multi-day mode fits five days of minuteCount points each. A 900-pixel plot with
            // minuteCount 241 gives about 3.73 pixels per point for one day and about 0.75 in
            // multi-day mode.
            if (multiDayMode) {
                pointSpacing = (plotRight - plotLeft) / (double) (minute * 5);
            } else {//当日走势图

                pointSpacing = (plotRight - plotLeft) / (double) minute;
            }
            int dHigh = 0;
            int dLow = 0;
            priceHalfRange = 0;
            dataCount = trendData.size();
            // Without records or an instrument, priceHalfRange stays 0 and priceScale keeps its
            // previous value.
            if (dataCount > 0 && stockRecord != null) {

                // The range starts from the snapshot's high and low. Either one falls back to
                // getnLastClear when it is 0.
                dHigh = stockRecord.HQRecord.nHighPrice != 0 ? stockRecord.HQRecord.nHighPrice : stockRecord.HQRecord.getnLastClear();
                dLow = stockRecord.HQRecord.nLowPrice != 0 ? stockRecord.HQRecord.nLowPrice : stockRecord.HQRecord.getnLastClear();

                if (multiDayMode) {
                    // Cleared and refilled on each layout so that it mirrors the current per-day
                    // lists.
                    multiDayTrendData.clear();
                    // Walking from the last list to the first puts the leftmost slot's records at
                    // the front.
                    for (int j = multiDayTrendArrays.size() - 1; j >= 0; j--) {
                        ArrayList<PbTrendRecord> arrayList = multiDayTrendArrays.get(j);
                        if (arrayList != null && arrayList.size() > 0) {
                            multiDayTrendData.addAll(arrayList);

                            for (int i = 0; i < arrayList.size(); i++) {
                                PbTrendRecord trend = arrayList.get(i);
                                if (trend.now != 0) {
                                    dHigh = Math.max(trend.now, dHigh);
                                    dLow = Math.min(trend.now, dLow);
                                }
                                // Averages widen the range only when they lie strictly between one
                                // fifth and five times the last price. With a last price of 1000,
                                // only averages from 201 to 4999 qualify, so outlying averages
                                // cannot stretch the scale.
                                if (trend.average != 0 && ((trend.average > (stockRecord.HQRecord.nLastPrice / 5))
                                        && (trend.average < (stockRecord.HQRecord.nLastPrice * 5)))) {
                                    dHigh = Math.max(trend.average, dHigh);
                                    dLow = Math.min(trend.average, dLow);
                                }
                                // Zero averages are filled in place, after the range checks, with
                                // prevClose for the first record or with the previous record's
                                // average. This carries the average line forward and changes the
                                // shared records.
                                if (trend.average == 0) {
                                    if (i == 0) {
                                        trend.average = prevClose;
                                    } else {
                                        trend.average = arrayList.get(i - 1).average;
                                    }
                                }
                            }
                        } else if (arrayList != null) {
                            // An empty day list is replaced by minuteCount blank records, which
                            // keeps later days in their slots. A null list adds nothing.
                            for (int i = 0; i < minuteCount; i++) {
                                PbTrendRecord trendRecord = new PbTrendRecord();
                                multiDayTrendData.add(trendRecord);
                            }
                        }
                    }
                } else {//当日走势图
                    // In intraday mode the records are only scanned for the range; zero averages
                    // are left unchanged.
                    for (int i = 0; i < dataCount; i++) {
                        PbTrendRecord trend = trendData.get(i);
                        if (trend.now != 0) {
                            dHigh = Math.max(trend.now, dHigh);
                            dLow = Math.min(trend.now, dLow);
                        }
                        if (trend.average != 0 && ((trend.average > (stockRecord.HQRecord.nLastPrice / 5))
                                && (trend.average < (stockRecord.HQRecord.nLastPrice * 5)))) {
                            dHigh = Math.max(trend.average, dHigh);
                            dLow = Math.min(trend.average, dLow);
                        }
                    }
                }
                // The high and low become their distances from prevClose. For example, prevClose
                // 1000, high 1040 and low 970 give 40 and 30, so integ1 is 40.
                if (dHigh > 0) {
                    dHigh -= prevClose;
                    if (dHigh < 0) {
                        dHigh = -dHigh;
                    }
                }
                if (dLow > 0) {
                    dLow = prevClose - dLow;
                    if (dLow < 0) {
                        dLow = -dLow;
                    }
                }

                int integ1 = Math.max(dLow, dHigh);
                // When there is no movement, a default range of four price units at the
                // instrument's precision is used. PriceDecimal 2 picks 100 and gives 400; a
                // precision outside 0 to 4 leaves the range at 0.
                if (integ1 == 0) {
                    //进行4档设置
                    int[] low = new int[]{10000, 1000, 100, 10, 1};
                    if ((stockRecord.PriceDecimal >= 0) && (stockRecord.PriceDecimal < low.length)) {
                        integ1 = low[stockRecord.PriceDecimal] * 4;
                    }
                }

                if (integ1 > 0) {
                    // Maps the largest distance onto the two rows between centerY and plotBottom.
                    // With rowHeight 100 and integ1 40, that is 200 / 40 = 5 pixels per price
                    // unit.
                    priceScale = (plotBottom - centerY) / (double) integ1;
                }
                // One row corresponds to half the range, so integ1 40 gives 20, which becomes the
                // step of the left-hand price labels.
                priceHalfRange = integ1 / 2;

                // The comparison instrument gets its own scale around its own last close. Both
                // curves share centerY but can cover different ranges.
                if (showStock) {
                    stockDataCount = stockTrendData.size();

                    if (stockDataCount > 0) {
                        if (otherStockRecord != null && otherStockRecord.HQRecord != null) {
                            // The comparison range starts from its snapshot high and low, falling
                            // back to getnLastClose when either is 0. It then widens with every
                            // nonzero price, using the same distance rule as above.
                            int dHigh2 = otherStockRecord.HQRecord.nHighPrice != 0 ? otherStockRecord.HQRecord.nHighPrice : otherStockRecord.HQRecord.getnLastClose();
                            int dLow2 = otherStockRecord.HQRecord.nLowPrice != 0 ? otherStockRecord.HQRecord.nLowPrice : otherStockRecord.HQRecord.getnLastClose();

                            for (int i = 0; i < stockDataCount; i++) {
                                PbTrendRecord trend = stockTrendData.get(i);
                                if (trend.now != 0) {
                                    dHigh2 = Math.max(trend.now, dHigh2);
                                    dLow2 = Math.min(trend.now, dLow2);
                                }
                            }


                            if (dHigh2 > 0) {
                                dHigh2 -= otherStockRecord.HQRecord.getnLastClose();
                                if (dHigh2 < 0) {
                                    dHigh2 = -dHigh2;
                                }
                            }
                            if (dLow2 > 0) {
                                dLow2 = otherStockRecord.HQRecord.getnLastClose() - dLow2;
                                if (dLow2 < 0) {
                                    dLow2 = -dLow2;
                                }
                            }

                            int integ2 = Math.max(dLow2, dHigh2);
                            if (integ2 == 0) {
                                //进行4档设置
                                int[] low = new int[]{10000, 1000, 100, 10, 1};
                                if ((otherStockRecord.PriceDecimal >= 0) && (otherStockRecord.PriceDecimal < low.length)) {
                                    integ2 = low[otherStockRecord.PriceDecimal] * 4;
                                }
                            }

                            if (integ2 > 0) {
                                stockPriceScale = (plotBottom - centerY) / (double) integ2;
                            }
                            stockHalfRange = integ2 / 2;
                        }
                    }
                }
            }
        }

        /**
         * Drawing only reads the computed fields, so the layout is recomputed before the redraw is
         * scheduled.
         */
        public void refresh() {
            computeLayout();
            invalidate();
        }

        private void drawFrame(Canvas canvas) {
            PbLog.i("ScreenDetailActivity", "Received push data1 drawNow");

            drawChart(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);//调用父类改方法
            // The layout is recomputed here only on a size or position change. Data changes go
            // through refresh.
            if (changed) {
                clientRect.set(left, top, right, bottom);
                PbLog.d(TAG, "onLayout--->top = " + clientRect.top + ", bottom = " + clientRect.bottom + ", left = " + clientRect.left + ", right = " + clientRect.right);
                computeLayout();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            this.drawFrame(canvas);
        }

        /**
         * 绘图
         *
         * @param canvas
         */
        public void drawChart(Canvas canvas) {
            // Nothing is drawn without an instrument. drawTrendLines runs before drawVolume and
            // drawHoldingLine because it refreshes dataCount, which those two check. The crosshair
            // is drawn last so it lies on top.
            if (stockRecord != null) {
                drawGrid(canvas);
                //走势
                drawTrendLines(canvas);
                //画量
                drawVolume(canvas);
                //已持仓分析
                if (MarketTypeUtil.isFutureMarket(stockRecord.MarketID) ||
                        MarketTypeUtil.isFutureOption(stockRecord.MarketID, stockRecord.GroupFlag) ||
                        MarketTypeUtil.isStockOption(stockRecord.MarketID, stockRecord.GroupFlag) ||
                        MarketTypeUtil.isCommodityOption(stockRecord.MarketID, stockRecord.GroupFlag)) {
                    // The holding line is drawn only for futures and for futures, stock and
                    // commodity options.
                    drawHoldingLine(canvas);
                }
                drawCrosshair(canvas);
            }
        }

        /**
         * 画选中十字光标和提示信息
         *
         * @param canvas
         */
        protected void drawCrosshair(Canvas canvas) {
            if (trendData.size() > 0) {
                if (popupVisible) {
                    // The crosshair x uses the same spacing as the plotted points and starts one
                    // pixel right of plotLeft, like the intraday volume bars. In multi-day mode
                    // the empty leading slots are added so the crosshair lines up with the record
                    // it describes.
                    int x = (int) (plotLeft + 1 + pointSpacing * selectedIndex + multiDayStartOffset());
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setColor(ColorConfig.crosshairColor);
                    DashPathEffect effect_line = new DashPathEffect(new float[]{3, 2}, 0);
                    linePaint.setPathEffect(effect_line);
                    // A single Path collects all three segments, so each drawPath call also
                    // redraws the segments added before it.
                    Path path = new Path();
                    path.moveTo(x, plotTop);//分时上下
                    path.lineTo(x, plotBottom);
                    canvas.drawPath(path, linePaint);
                    path.moveTo(x, volumeTop);//成交量上下
                    path.lineTo(x, bottomY);
                    canvas.drawPath(path, linePaint);
                    int y = touchY;
                    path.moveTo(plotLeft, y);//高度
                    path.lineTo(plotRight, y);
                    canvas.drawPath(path, linePaint);
                    //价格
                    textPaint.setColor(ColorConfig.crosshairColor);
                    textPaint.setAlpha(228);
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);

                    //价格
                    int price;
                    RectF rect = new RectF();
                    String strPrice;
                    if (multiDayMode) {
                        // Multi-day mode reads the price from the aggregated list. The intraday
                        // branch further down builds the same boxes from trendData.
                        price = multiDayTrendData.get(selectedIndex).now;
                        strPrice = QuoteFormatter.formatPrice(price, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        int txtWidth = (int) textPaint.measureText(strPrice) + 10;
                        int txtHeight = textHeight + 10;

                        // The price box sits just left of the plot, centred on the crosshair
                        // height. It is pushed down to start at plotTop when it would otherwise
                        // rise above the plot.
                        if (y - txtHeight / 2 < plotTop) {
                            rect.set(plotLeft - txtWidth, plotTop, plotLeft, plotTop + txtHeight);
                        } else {
                            rect.set(plotLeft - txtWidth, y - txtHeight / 2, plotLeft, y + txtHeight / 2);
                        }

                        canvas.drawRoundRect(rect, 5, 5, textPaint);

                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        QuoteFormatter.drawAlignedText(canvas, strPrice,
                                (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, textPaint);
                        textPaint.setColor(ColorConfig.crosshairColor);//涨幅
                        textPaint.setAlpha(228);
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        // Percent change is computed against getnLastClear and shown in a box just
                        // right of the plot, with the same top clamp as the price box.
                        String preString = QuoteFormatter.formatPercent(price - stockRecord.HQRecord.getnLastClear(), stockRecord.HQRecord.getnLastClear(), price, true, true);
                        int rateWidth = (int) textPaint.measureText(preString) + 10;

                        if (y - txtHeight / 2 < plotTop) {
                            rect.set(plotRight, plotTop, plotRight + rateWidth, plotTop + txtHeight);
                        } else {
                            rect.set(plotRight, y - txtHeight / 2, plotRight + rateWidth, y + txtHeight / 2);
                        }

                        canvas.drawRoundRect(rect, 5, 5, textPaint);

                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);

                        QuoteFormatter.drawAlignedText(canvas, preString,
                                (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, textPaint);
                        textPaint.setColor(ColorConfig.crosshairColor);
                        textPaint.setAlpha(228);
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        // This sample text only sets the box width; the record's real date and
                        // time replace it before drawing.
                        String timeString = "0101 00:23";
                        int timeWidth = (int) textPaint.measureText(timeString) + 10;

                        // The time box is centred on x in the gap between the price area and the
                        // volume area. Near the right edge it is shifted left to end at chartRight
                        // - 1.
                        if (x + timeWidth / 2 < chartRight) {
                            rect.set(x - timeWidth / 2, plotBottom + 1, x + timeWidth / 2, volumeTop - 1);
                        } else {
                            rect.set(chartRight - 1 - timeWidth, plotBottom + 1, chartRight - 1, volumeTop - 1);
                        }

                        canvas.drawRoundRect(rect, 5, 5, textPaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        String strDate = PbSTD.getDateSringyyyymmdd(multiDayTrendData.get(selectedIndex).date);
                        // Only the last four characters of the formatted date are shown in front
                        // of the time.
                        strDate = strDate.length() >= 4 ? strDate.substring(strDate.length() - 4, strDate.length()) : strDate;
                        timeString = strDate + " " + PbSTD.getTimeSringhhmm(multiDayTrendData.get(selectedIndex).time);
                        QuoteFormatter.drawAlignedText(canvas, timeString,
                                (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, textPaint);
                    } else {
                        // Intraday branch: the same three boxes, read from trendData.
                        price = trendData.get(selectedIndex).now;
                        strPrice = QuoteFormatter.formatPrice(price, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                        int txtWidth = (int) textPaint.measureText(strPrice) + 10;
                        int txtHeight = textHeight + 10;

                        if (y - txtHeight / 2 < plotTop) {
                            rect.set(plotLeft - txtWidth, plotTop, plotLeft, plotTop + txtHeight);
                        } else {
                            rect.set(plotLeft - txtWidth, y - txtHeight / 2, plotLeft, y + txtHeight / 2);
                        }

                        canvas.drawRoundRect(rect, 5, 5, textPaint);

                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        QuoteFormatter.drawAlignedText(canvas, strPrice,
                                (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, textPaint);
                        textPaint.setColor(ColorConfig.crosshairColor);//涨幅
                        textPaint.setAlpha(228);
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        String preString = QuoteFormatter.formatPercent(price - stockRecord.HQRecord.getnLastClear(), stockRecord.HQRecord.getnLastClear(), price, true, true);
                        int rateWidth = (int) textPaint.measureText(preString) + 10;

                        if (y - txtHeight / 2 < plotTop) {
                            rect.set(plotRight, plotTop, plotRight + rateWidth, plotTop + txtHeight);
                        } else {
                            rect.set(plotRight, y - txtHeight / 2, plotRight + rateWidth, y + txtHeight / 2);
                        }

                        canvas.drawRoundRect(rect, 5, 5, textPaint);

                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);

                        QuoteFormatter.drawAlignedText(canvas, preString,
                                (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, textPaint);
                        textPaint.setColor(ColorConfig.crosshairColor);
                        textPaint.setAlpha(228);
                        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        textPaint.setTextSize(textSize);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        String timeString = "0101 00:23";
                        int timeWidth = (int) textPaint.measureText(timeString) + 10;

                        if (x + timeWidth / 2 < chartRight) {
                            rect.set(x - timeWidth / 2, plotBottom + 1, x + timeWidth / 2, volumeTop - 1);
                        } else {
                            rect.set(chartRight - 1 - timeWidth, plotBottom + 1, chartRight - 1, volumeTop - 1);
                        }

                        canvas.drawRoundRect(rect, 5, 5, textPaint);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextSize(textSize);
                        String strDate = PbSTD.getDateSringyyyymmdd(trendData.get(selectedIndex).date);
                        strDate = strDate.length() >= 4 ? strDate.substring(strDate.length() - 4, strDate.length()) : strDate;
                        timeString = strDate + " " + PbSTD.getTimeSringhhmm(trendData.get(selectedIndex).time);
                        QuoteFormatter.drawAlignedText(canvas, timeString,
                                (int) rect.left, (int) rect.right, (int) rect.top, (int) rect.bottom, textPaint);
                    }
                }

            }
        }

        /**
         * 绘制背景坐标网络
         *
         * @param canvas
         */
        protected void drawGrid(Canvas canvas) {
            //背景
            textPaint.setAntiAlias(true);
            // Outlines the price area first. It then draws the top of the volume area at
            // volumeTop, its bottom two rows lower, and its sides down to bottomY.
            textPaint.setColor(ColorConfig.gridColor);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(2);
            textPaint.setPathEffect(null);
            textPaint.setShader(null);

            canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, textPaint);
            canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, textPaint);
            canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, textPaint);
            canvas.drawLine(plotRight, plotTop, plotRight, plotBottom, textPaint);
            textPaint.setColor(ColorConfig.gridColor);
            canvas.drawLine(plotLeft, volumeTop, plotRight, volumeTop, textPaint);
            int y2 = (int) (volumeTop + rowHeight);
            int y3 = (int) (y2 + rowHeight);
            // Two rows below volumeTop is bottomY, give or take rounding.
            canvas.drawLine(plotLeft, y3, plotRight, y3, textPaint);
            canvas.drawLine(plotLeft, volumeTop, plotLeft, bottomY, textPaint);
            canvas.drawLine(plotRight, volumeTop, plotRight, bottomY, textPaint);

        }

        /**
         * 绘制走势线
         *
         * @param canvas
         */
        protected void drawTrendLines(Canvas canvas) {
            if (stockRecord == null) {
                PbLog.e(TAG, "mOptionData == null");
                return;
            }
            // Day and session time labels come first. The price curve, comparison curve, reference
            // lines, average line and axis labels follow in that order.
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            float width;
            String date;
            String beginTime;

            // Each non-empty day list is labelled, in slot 4 - j, with the date of its last
            // record, so list 0 lands in the rightmost slot. The first four characters of the date
            // text are dropped.
            if (multiDayMode) {
                int arrSize = multiDayTrendArrays.size();
                ArrayList<PbTrendRecord> trendRecords;

                for (int j = 0; j < arrSize; j++) {
                    float x1;
                    trendRecords = multiDayTrendArrays.get(j);
                    if (trendRecords != null && trendRecords.size() > 0) {
                        textPaint.setTextSize(textSize);
                        textPaint.setColor(Color.GRAY);
                        textPaint.setStrokeWidth(1);
                        textPaint.setTextAlign(Paint.Align.CENTER);

                        date = PbSTD.IntToString(trendRecords.get(trendRecords.size() - 1).date);
                        date = (date.length() > 4) ? date.substring(4) : date;
                        width = textPaint.measureText(date);
                        x1 = 2.0F + (plotLeft + (float) (minuteCount * pointSpacing) * (4 - j));
                        QuoteFormatter.drawAlignedText(canvas, date,
                                (int) x1, (int) (width + x1), plotBottom, 0, textPaint);

                    } else if (trendRecords != null && trendDates != null && j < trendDates.size() - 1) {
                        date = PbSTD.IntToString(trendDates.get(j));
                        date = (date.length() > 4) ? date.substring(4) : date;
                        width = textPaint.measureText(date);
                        x1 = 2.0F + (plotLeft + (float) (minuteCount * pointSpacing) * (4 - j));
                        QuoteFormatter.drawAlignedText(canvas, date, (int) x1,
                                (int) (width + x1), plotBottom, 0, textPaint);
                    }
                }
            } else if (minuteCount > 1) {
                int count = stockRecord.TradeFields;
                float x = plotLeft;

                for (int j = 0; j < count; j++) {
                    //描述交易时间起点
                    float xText;
                    this.textPaint.setTextSize(this.textSize);
                    this.textPaint.setColor(Color.GRAY);
                    this.textPaint.setStrokeWidth(1.0F);
                    this.textPaint.setTextAlign(Paint.Align.CENTER);
                    beginTime = PbSTD.getTimeSringhhmm(stockRecord.Start[j]);
                    int minute = PbSTD.getMinutes(stockRecord.Start[j], stockRecord.End[j]);
                    width = textPaint.measureText(beginTime);
                    // The first start label is offset by the width of a slash. Later start labels
                    // are placed after the previous end label by the slash width plus their own
                    // width.
                    if (j == 0) {
                        xText = x + textPaint.measureText("/");
                    } else {
                        xText = x + (textPaint.measureText("/") + width);
                    }
                    QuoteFormatter.drawAlignedText(canvas, beginTime, (int) xText, (int) (xText + width),
                            this.plotBottom, 0, this.textPaint);


                    //描述交易时间终点
                    String endTime = PbSTD.getTimeSringhhmm(stockRecord.End[j]);
                    // Each end time except the last gets a trailing slash, so adjacent sessions
                    // read as end/start.
                    if (j != count - 1) {
                        endTime = endTime + "/";
                    }
                    float endWidth = this.textPaint.measureText(endTime);
                    // The end label is right-aligned one pixel before the session's final minute
                    // position, measured from the start label's x.
                    x = (float) (minute * pointSpacing) + xText - endWidth - 1.0F;
                    QuoteFormatter.drawAlignedText(canvas, endTime, (int) x, (int) (endWidth + x),
                            this.plotBottom, 0, this.textPaint);
                }

                //单一交易时段时标注中间刻度时间
                if (count == 1 && stepMinutes > 0) {
                    float xText = plotLeft;
                    for (int i = 1; i <= 2; ++i) {
                        this.textPaint.setTextSize(this.textSize);
                        this.textPaint.setColor(Color.GRAY);
                        this.textPaint.setStrokeWidth(1.0F);
                        this.textPaint.setTextAlign(Paint.Align.CENTER);
                        String text = PbSTD.getTimeSringhhmm(PbSTD.getTimeWithAdd(stockRecord.Start[0],
                                stepMinutes * i));
                        int step = stepMinutes;
                        float textWidth = this.textPaint.measureText(text);
                        // Each label is centred on a tick that is step * pointSpacing further
                        // right, matching the tick lines drawn further down.
                        xText = xText + (float) (step * pointSpacing) - 1.0F;
                        QuoteFormatter.drawAlignedText(canvas, text, (int) (xText - textWidth / 2.0F), (int) (textWidth / 2.0F + xText),
                                this.plotBottom, 0, this.textPaint);
                    }
                }
            }
            //分时走势数据
            dataCount = trendData.size();
            //参数无效直接返回
            if (dataCount <= 0) {
                // Returning here also skips the comparison curve, the reference lines and the axis
                // labels.
                PbLog.e(TAG, "mDataNum <= 0");
                return;
            }
            int y, yClose, price;
            double pathX, pathY;
            Path path, ePath;
            if (multiDayMode) {
                int arrSize = multiDayTrendArrays.size();
                if (arrSize > 0) {
                    // The curve starts after the empty leading slots. For example, with three day
                    // lists, two slot widths are skipped.
                    pathX = plotLeft + (5 - arrSize) * (pointSpacing * minuteCount);
                    int multiCount = multiDayTrendData.size();
                    path = new Path();
                    ePath = new Path();
                    yClose = prevClose;
                    //生成路径，xy为路径的点
                    for (int j = 0; j < multiCount; j++) {
                        PbTrendRecord trend = multiDayTrendData.get(j);
                        if (trend != null) {
                            // Blank records, including the placeholders for empty days, drop to
                            // plotBottom instead of repeating the last price.
                            if (trend.now == 0) {
                                pathY = plotBottom;
                            } else {
                                price = trend.now;
                                pathY = centerY - (price - yClose) * priceScale;
                            }
                            if (j == 0) {
                                path.moveTo((float) pathX, (float) pathY);
                                // The fill path starts on plotBottom, follows the curve and closes
                                // back down to plotBottom, so the FILL paint shades the area under
                                // the line.
                                ePath.moveTo((float) pathX, plotBottom);
                            } else {
                                pathX = pointSpacing + pathX;
                                path.lineTo((float) pathX, (float) pathY);
                                ePath.lineTo((float) pathX, (float) pathY);
                            }
                        }
                    }
                    ePath.lineTo((float) pathX, plotBottom);//填充走势与下部边框围成的封闭区域
                    //从路径画出线条
                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(2.5F);
                    linePaint.setColor(ColorConfig.trendLineColor);
                    canvas.drawPath(path, linePaint);
                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setStrokeWidth(2.5F);
                    linePaint.setColor(ColorConfig.trendFillColor);
                    canvas.drawPath(ePath, linePaint);
                }
            } else {
                pathX = plotLeft;
                path = new Path();
                ePath = new Path();
                yClose = prevClose;
                // A zero price repeats the last known price, starting from prevClose, so gaps show
                // as flat segments.
                price = yClose;
                //生成路径，xy为路径的点
                for (int j = 0; j < dataCount; j++) {
                    PbTrendRecord trend = trendData.get(j);
                    if (trend != null) {
                        if (trend.now != 0) {
                            price = trend.now;
                        }
                        // For example, centerY 205, prevClose 1000, price 1020 and priceScale 5
                        // give y = 205 - 20 * 5 = 105, which is 100 pixels above the base line.
                        pathY = centerY - (price - yClose) * priceScale;
                        if (j == 0) {
                            path.moveTo((float) pathX, (float) pathY);
                            ePath.moveTo(plotLeft, plotBottom);
                        } else {
                            pathX += pointSpacing;
                            path.lineTo((float) pathX, (float) pathY);
                            ePath.lineTo((float) pathX, (float) pathY);
                        }
                    }
                }
                ePath.lineTo((float) pathX, plotBottom);//填充走势与下部边框围成的封闭区域
                //从路径画出线条
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.5F);
                linePaint.setColor(ColorConfig.trendLineColor);
                canvas.drawPath(path, linePaint);
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setStrokeWidth(2.5F);
                linePaint.setColor(ColorConfig.trendFillColor);
                canvas.drawPath(ePath, linePaint);
            }

            //对比股票走势数据
            compareLine:
            if (showStock) {
                // The labelled block lets each check below leave just the comparison drawing and
                // carry on with the reference lines.
                stockDataCount = stockTrendData.size();
                if (stockDataCount <= 0) {
                    PbLog.e(TAG, "mStockDataNum <= 0");
                    break compareLine;
                }
                if (otherStockRecord == null) {
                    break compareLine;
                }
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.0F);
                linePaint.setColor(Color.LTGRAY);
                pathX = plotLeft;
                path = new Path();
                if (otherStockRecord.HQRecord == null) {
                    break compareLine;
                }
                // The comparison curve is measured from the comparison instrument's last close,
                // uses stockPriceScale and the same spacing, and repeats its last nonzero price.
                yClose = otherStockRecord.HQRecord.getnLastClose();
                price = yClose;
                //生成路径，xy为路径的点
                for (int j = 0; j < stockDataCount; j++) {
                    PbTrendRecord trend = stockTrendData.get(j);
                    if (trend != null) {
                        if (trend.now != 0) {
                            price = trend.now;
                        }
                        pathY = centerY - (price - yClose) * stockPriceScale;
                        if (j == 0) {
                            path.moveTo((float) pathX, (float) pathY);
                        } else {
                            pathX += pointSpacing;
                            path.lineTo((float) pathX, (float) pathY);
                        }
                    }
                }
                //从路径画出线条
                canvas.drawPath(path, linePaint);

            }

            //参考线，基准线，水平虚线
            this.textPaint.setColor(ColorConfig.dashLineColor);
            this.textPaint.setStrokeWidth(0.8F);
            this.textPaint.setStyle(Paint.Style.STROKE);
            path = new Path();

            // The dashed base line goes at centerY. The next two lines sit halfway to plotBottom
            // and halfway to plotTop, one row from the centre.
            path.moveTo(plotLeft, centerY);
            path.lineTo(plotRight, centerY);
            DashPathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
            this.textPaint.setPathEffect(effect);
            canvas.drawPath(path, this.textPaint);

            //画第二基准线
            y = (centerY - plotBottom) / 2 + plotBottom;
            path.moveTo(plotLeft, y);
            path.lineTo(plotRight, y);
            canvas.drawPath(path, this.textPaint);

            //画第三基准线
            y = (plotTop - centerY) / 2 + centerY;
            path.moveTo(plotLeft, y);
            path.lineTo(plotRight, y);
            canvas.drawPath(path, this.textPaint);

            // The label lets the no-average case leave the intraday branch while still reaching
            // the axis labels below.
            dayLines:
            if (!multiDayMode) {//当日走势图
                int count = stockRecord.TradeFields;
                // A record with no session count is treated as one session, so the tick branch
                // below runs.
                if (count <= 0) {
                    count = 1;
                }

                int sum = 0;
                for (int j = 1; j < count; ++j) {
                    // Session dividers sit at the running total of session lengths times
                    // pointSpacing, with each length truncated to whole pixels before it is added.
                    // They are drawn in both the price and volume areas.
                    sum += (int) (PbSTD.getMinutes(stockRecord.Start[j - 1], stockRecord.End[j - 1]) * pointSpacing);
                    path.moveTo(plotLeft + sum, plotTop);
                    path.lineTo(plotLeft + sum, plotBottom);
                    canvas.drawPath(path, this.textPaint);
                    path.moveTo(plotLeft + sum, volumeTop);
                    path.lineTo(plotLeft + sum, bottomY);
                    canvas.drawPath(path, this.textPaint);//画第一分隔线
                }

                if (count == 1) {
                    //单一交易时段按30分钟的整数倍分三段
                    int step = PbSTD.getMinutes(stockRecord.Start[0], stockRecord.End[0]) / 3;
                    if (step % 30 != 0) {
                        step -= step % 30;
                    }
                    // Stored for the time labels near the top of this method, which read it on the
                    // next draw.
                    stepMinutes = step;
                    sum = 0;
                    for (int j = 0; j < 2; ++j) {
                        sum += (int) (step * pointSpacing);
                        path.moveTo(plotLeft + sum, plotTop);
                        path.lineTo(plotLeft + sum, plotBottom);
                        canvas.drawPath(path, this.textPaint);//刻度的竖线
                        path.moveTo(plotLeft + sum, volumeTop);
                        path.lineTo(plotLeft + sum, bottomY);
                        canvas.drawPath(path, this.textPaint);//刻度的竖线
                    }
                }

                dataCount = trendData.size();
                if (dataCount <= 0) {
                    return;
                }

                //当前分时没有均线数据，不画均线
                boolean isNoData = true;
                for (int r = 0; r < dataCount - 1; r++) {
                    if (trendData.get(r).average > 0) {
                        isNoData = false;
                        break;
                    }
                }
                // This skips only the average line; the price and percent labels at the end of the
                // method are still drawn when there is no average data.
                if (isNoData) {
                    break dayLines;
                }


                //均价线
                linePaint.setAntiAlias(true);
                linePaint.setPathEffect(null);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(2.0F);
                linePaint.setColor(ColorConfig.averageLineColor);

                pathX = plotLeft;
                path = new Path();
                // The average line is measured from getnLastClear and starts at that price. It
                // repeats the last nonzero average, while the price curve above is measured from
                // prevClose.
                yClose = stockRecord.HQRecord.getnLastClear();
                price = yClose;
                //生成路径，xy为路径的点
                for (int j = 0; j < dataCount; j++) {
                    PbTrendRecord trend = trendData.get(j);
                    if (trend != null) {
                        if (trend.average != 0) {
                            price = trend.average;
                        }
                        pathY = centerY - (price - yClose) * priceScale;
                        if (j == 0) {
                            path.moveTo((float) pathX, (float) pathY);
                        } else {
                            pathX += pointSpacing;
                            path.lineTo((float) pathX, (float) pathY);
                        }
                    }
                }
                //从路径画出线条
                canvas.drawPath(path, linePaint);
            } else {
                int sum = 0;
                // Four dividers split the plot into five day slots of minuteCount points each.
                for (int j = 1; j < 5; ++j) {
                    sum += (int) (minuteCount * pointSpacing);
                    path.moveTo(plotLeft + sum, plotTop);
                    path.lineTo(plotLeft + sum, plotBottom);
                    canvas.drawPath(path, this.textPaint);
                    path.moveTo(plotLeft + sum, volumeTop);
                    path.lineTo(plotLeft + sum, bottomY);
                    canvas.drawPath(path, this.textPaint);//画第一分隔线
                }

                int arrSize = multiDayTrendArrays.size();
                if (arrSize > 0) {
                    int multiCount = multiDayTrendData.size();
                    //均线数据是否全为0，全为0无需绘制
                    boolean isNoData = true;
                    for (int r = 0; r < multiCount; r++) {
                        if (multiDayTrendData.get(r).average > 0) {
                            isNoData = false;
                            break;
                        }
                    }
                    // Returning here also skips the axis labels at the end of the method.
                    if (isNoData) {
                        return;
                    }

                    linePaint.setAntiAlias(true);
                    linePaint.setPathEffect(null);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(2.0F);
                    linePaint.setColor(ColorConfig.averageLineColor);
                    pathX = plotLeft;
                    // The average line starts after the same empty leading slots as the price
                    // curve.
                    pathX = (5 - arrSize) * (pointSpacing * minuteCount) + pathX;
                    Path averagePath = new Path();
                    yClose = prevClose;
                    for (int r = 0; r < multiCount; r++) {
                        PbTrendRecord trend = multiDayTrendData.get(r);
                        if (trend != null) {
                            // A zero average drops to plotBottom, just as blank prices do in the
                            // multi-day price curve.
                            if (trend.average == 0) {
                                pathY = plotBottom;
                            } else {
                                price = trend.average;
                                pathY = centerY - (price - yClose) * priceScale;
                            }
                            if (r == 0) {
                                averagePath.moveTo((float) pathX, (float) pathY);
                            } else {
                                pathX = pointSpacing + pathX;
                                averagePath.lineTo((float) pathX, (float) pathY);
                            }
                        }
                    }

                    canvas.drawPath(averagePath, linePaint);
                }
            }
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setAntiAlias(true);
            this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            this.textPaint.setColor(ColorConfig.axisTextColor);
            this.textPaint.setPathEffect(null);
            this.textPaint.setShader(null);
            this.textPaint.setTextAlign(Paint.Align.LEFT);
            this.textPaint.setStrokeWidth(0.5F);

            y = centerY;
            // Left labels show prices at centerY and one and two rows above it, as getnLastClear
            // plus one or two half ranges. Another label sits one row below centerY.
            QuoteFormatter.drawRightValue(canvas, this.plotLeft - 2,
                    y, stockRecord.HQRecord.getnLastClear(), 1, stockRecord.HQRecord.getnLastClear(),
                    stockRecord.PriceDecimal, stockRecord.PriceRate, this.textPaint, false);
            y = (int) (y - rowHeight);
            QuoteFormatter.drawRightValue(canvas, this.plotLeft - 2, y,
                    stockRecord.HQRecord.getnLastClear() + priceHalfRange, 1, prevClose,
                    stockRecord.PriceDecimal, stockRecord.PriceRate, this.textPaint, false);
            y = (int) (y - rowHeight);
            QuoteFormatter.drawRightValue(canvas, this.plotLeft - 2, y,
                    stockRecord.HQRecord.getnLastClear() + priceHalfRange * 2, 1,
                    stockRecord.HQRecord.getnLastClear(), stockRecord.PriceDecimal, stockRecord.PriceRate, this.textPaint, false);
            y = (int) (centerY + rowHeight);
            QuoteFormatter.drawRightValue(canvas, this.plotLeft - 2, y,
                    stockRecord.HQRecord.getnLastClear() - priceHalfRange, 1, prevClose,
                    stockRecord.PriceDecimal, stockRecord.PriceRate, this.textPaint, false);

            String strZero = "0.00";
            int zeroWidth = (int) this.textPaint.measureText(strZero);
            // The lowest label goes two rows below centerY, lifted by one text height. It shows
            // 0.00 when subtracting two half ranges would go below zero; for example, a price of
            // 30 with a half range of 20 gives 0.00 instead of -10.
            y = this.centerY + (int) this.rowHeight - textHeight;

            y = (int) (y + rowHeight);
            if (stockRecord.HQRecord.getnLastClear() < priceHalfRange * 2) {
                QuoteFormatter.drawAlignedText(canvas, strZero, (plotLeft - 2 - zeroWidth), plotLeft - 2, y, 0, textPaint);
            } else {
                QuoteFormatter.drawRightValue(canvas, this.plotLeft - 2, y,
                        stockRecord.HQRecord.getnLastClear() - priceHalfRange * 2, 1,
                        stockRecord.HQRecord.getnLastClear(), stockRecord.PriceDecimal, stockRecord.PriceRate, this.textPaint, false);
            }

            this.textPaint.setTextSize(this.textSize);
            y = centerY;
            // Right labels show percent changes against getnLastClear for the same steps: 0, one
            // and two half ranges up, then one and two down.
            QuoteFormatter.drawLeftRate(canvas, this.plotRight + 2, y,
                    0, 1, stockRecord.HQRecord.getnLastClear(), true, true, this.textPaint, false);
            y = (int) (y - this.rowHeight);
            QuoteFormatter.drawLeftRate(canvas, this.plotRight + 2, y,
                    priceHalfRange, 1, stockRecord.HQRecord.getnLastClear(), true, true, this.textPaint, false);
            y = (int) (y - this.rowHeight);
            QuoteFormatter.drawLeftRate(canvas, this.plotRight + 2, y,
                    priceHalfRange * 2, 1, stockRecord.HQRecord.getnLastClear(), true, true, this.textPaint, false);
            // The minus-two-step percent label is placed at the same height as the lowest price
            // label.
            y = (int) (this.centerY - this.textHeight + (int) this.rowHeight + rowHeight);
            QuoteFormatter.drawLeftRate(canvas, this.plotRight + 2, y,
                    -priceHalfRange * 2, 1, stockRecord.HQRecord.getnLastClear(), true, true, this.textPaint, false);
            y = (int) (this.centerY + this.rowHeight);
            QuoteFormatter.drawLeftRate(canvas, this.plotRight + 2, y,
                    -priceHalfRange, 1, stockRecord.HQRecord.getnLastClear(), true, true, this.textPaint, false);


        }

        /**
         * 画成交量
         *
         * @param canvas
         */
        protected void drawVolume(Canvas canvas) {
            double sAutoScale;//计算自动缩放比例值
            double price;
            double dValue;

            // dataCount here is the intraday record count left by computeLayout or drawTrendLines,
            // and it gates the drawing even in multi-day mode.
            if (dataCount > 0 && stockRecord != null) {
                // Despite its name, dSumVol holds the largest single volume, not a total. It
                // becomes both the top label and the basis of the scale.
                long dSumVol = 0;
                if (multiDayMode) {
                    int arrSize = multiDayTrendArrays.size();
                    //求得最大成交量
                    for (int r = 0; r < arrSize; r++) {
                        ArrayList<PbTrendRecord> trendRecords = multiDayTrendArrays.get(r);
                        if (trendRecords != null) {
                            for (int i = 0; i < trendRecords.size(); i++) {
                                PbTrendRecord trend = trendRecords.get(i);
                                if (trend != null) {
                                    price = trend.volume;
                                    dSumVol = (long) Math.max(price, dSumVol);
                                }
                            }
                        }
                    }
                } else {//当日走势图
                    //求得最大成交量
                    for (int r = 0; r < dataCount; r++) {
                        PbTrendRecord trend = trendData.get(r);
                        if (trend != null) {
                            price = trend.volume;
                            dSumVol = (long) Math.max(price, dSumVol);
                        }
                    }
                }

                this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                this.textPaint.setColor(ColorConfig.axisTextColor);
                this.textPaint.setTextSize(this.textSize);
                this.textPaint.setTextAlign(Paint.Align.LEFT);
                this.textPaint.setAntiAlias(true);
                this.textPaint.setPathEffect(null);
                this.textPaint.setShader(null);
                this.textPaint.setStrokeWidth(0.5F);

                String strVolume = QuoteFormatter.formatLongValue(dSumVol, stockRecord.MarketID, stockRecord.VolUnit, 6, false, false);
                int txtWidth = (int) this.textPaint.measureText(strVolume);

                // The top of the volume area is labelled with the maximum and its bottom with 0.
                QuoteFormatter.drawAlignedText(canvas, strVolume, this.plotLeft - txtWidth - 2,
                        this.plotLeft, this.volumeTop, 0, this.textPaint);
                strVolume = "0";
                txtWidth = (int) this.textPaint.measureText(strVolume);

                QuoteFormatter.drawAlignedText(canvas, strVolume, this.plotLeft - txtWidth - 2,
                        this.plotLeft, this.bottomY - this.textHeight, 0, this.textPaint);
                sAutoScale = 0;

                if (dSumVol > 0) {
                    // The largest bar spans both volume rows. With rowHeight 100 and a maximum of
                    // 5000, the scale is 0.04 pixels per unit, so a volume of 2500 draws a bar 100
                    // pixels tall.
                    sAutoScale = this.rowHeight * 2 / dSumVol;
                }
                linePaint.setAntiAlias(true);
                this.linePaint.setStyle(Paint.Style.STROKE);
                this.linePaint.setPathEffect(null);

                //绘制柱形图
                if (multiDayMode) {
                    int arrSize = multiDayTrendArrays.size();
                    for (int r = 0; r < arrSize; r++) {
                        // Each day's bars start one pixel into slot 4 - r, so list 0 fills the
                        // rightmost slot, matching the date labels.
                        price = 1.0 + (plotLeft + this.pointSpacing * minuteCount * (4 - r));

                        ArrayList<PbTrendRecord> trendRecords = multiDayTrendArrays.get(r);
                        if (trendRecords != null) {
                            for (int i = 0; i < trendRecords.size(); i++) {
                                // The first bar compares its price with the open price, and later
                                // bars compare with the previous record. The result picks the up,
                                // down or unchanged colour.
                                if (i == 0) {
                                    if (trendRecords.get(0).now > stockRecord.HQRecord.nOpenPrice) {
                                        this.linePaint.setStrokeWidth(2.0F);
                                        this.linePaint.setColor(ColorConfig.upColor);
                                    } else if (trendRecords.get(0).now < stockRecord.HQRecord.nOpenPrice) {
                                        this.linePaint.setStrokeWidth(2.0F);
                                        this.linePaint.setColor(ColorConfig.downColor);
                                    } else {
                                        this.linePaint.setStrokeWidth(2.0F);
                                        this.linePaint.setColor(ColorConfig.trendLineColor);
                                    }
                                } else if (trendRecords.get(i).now > trendRecords.get(i - 1).now) {
                                    this.linePaint.setStrokeWidth(2.0F);
                                    this.linePaint.setColor(ColorConfig.upColor);
                                } else if (trendRecords.get(i).now < trendRecords.get(i - 1).now) {
                                    this.linePaint.setStrokeWidth(2.0F);
                                    this.linePaint.setColor(ColorConfig.downColor);
                                } else {
                                    this.linePaint.setStrokeWidth(2.0F);
                                    this.linePaint.setColor(ColorConfig.trendLineColor);
                                }

                                float x = (float) price;
                                PbTrendRecord trend = trendRecords.get(i);
                                if (trend != null) {
                                    dValue = trend.volume;
                                    float y1 = (float) (this.bottomY - 1 - dValue * sAutoScale);
                                    // A bar taller than the area is clipped to volumeTop, and a
                                    // zero-height bar is skipped.
                                    y1 = (y1 < this.volumeTop) ? this.volumeTop : y1;
                                    if (y1 >= this.volumeTop && y1 < this.bottomY) {
                                        canvas.drawLine(x, y1, x, this.bottomY - 1, this.linePaint);
                                    }

                                    price += this.pointSpacing;
                                }
                            }
                        }
                    }
                } else {
                    // Intraday bars start one pixel right of plotLeft and advance by pointSpacing
                    // for each non-null record.
                    price = plotLeft + 1;
                    for (int r = 0; r < dataCount; r++) {


                        if (r == 0) {
                            if (trendData.get(0).now > stockRecord.HQRecord.nOpenPrice) {
                                this.linePaint.setStrokeWidth(2.0F);
                                this.linePaint.setColor(ColorConfig.upColor);
                            } else if (trendData.get(0).now < stockRecord.HQRecord.nOpenPrice) {
                                this.linePaint.setStrokeWidth(2.0F);
                                this.linePaint.setColor(ColorConfig.downColor);
                            } else {
                                this.linePaint.setStrokeWidth(2.0F);
                                this.linePaint.setColor(ColorConfig.trendLineColor);
                            }
                        } else if (trendData.get(r).now > trendData.get(r - 1).now) {
                            this.linePaint.setStrokeWidth(2.0F);
                            this.linePaint.setColor(ColorConfig.upColor);
                        } else if (trendData.get(r).now < trendData.get(r - 1).now) {
                            this.linePaint.setStrokeWidth(2.0F);
                            this.linePaint.setColor(ColorConfig.downColor);
                        } else {
                            this.linePaint.setStrokeWidth(2.0F);
                            this.linePaint.setColor(ColorConfig.trendLineColor);
                        }

                        float x = (float) price;
                        PbTrendRecord trend = trendData.get(r);
                        if (trend != null) {
                            dValue = trend.volume;
                            float y1 = (float) (this.bottomY - 1 - dValue * sAutoScale);
                            y1 = (y1 < this.volumeTop) ? this.volumeTop : y1;
                            if (y1 >= this.volumeTop && y1 < this.bottomY) {
                                canvas.drawLine(x, y1, x, this.bottomY - 1, this.linePaint);
                            }

                            price += this.pointSpacing;
                        }
                    }
                }
            } else {
                PbLog.e(TAG, "mDataNum <= 0");
            }
        }

        protected void drawHoldingLine(Canvas canvas) {
            // The holding line is scaled between the smallest positive value and the largest
            // value, and it is drawn in the upper row of the volume area.
            if (dataCount > 0 && stockRecord != null) {

                float yValue;
                float xValue;
                long sCol = 0;
                long sMinCol = 0;
                double holding;
                if (multiDayMode) {
                    int arrSize = multiDayTrendArrays.size();
                    //求得持仓量最大值
                    for (int i = 0; i < arrSize; i++) {
                        ArrayList<PbTrendRecord> trendRecords = multiDayTrendArrays.get(i);
                        if (trendRecords != null) {
                            for (int r = 0; r < trendRecords.size(); r++) {
                                PbTrendRecord trend = trendRecords.get(r);
                                if (trend != null) {
                                    sCol = (long) Math.max(trend.ccl, sCol);
                                    // Only positive values can set the minimum.
                                    if (trend.ccl > 0) {
                                        if (sMinCol > 0) {
                                            sMinCol = (long) Math.min(trend.ccl, sMinCol);
                                        } else {
                                            sMinCol = (long) trend.ccl;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // When there is no spread, the maximum becomes the minimum plus 100, which
                    // keeps the divisor positive. All values of 800 give a range of 800 to 900,
                    // and all zeros give 0 to 100.
                    sCol = sCol <= sMinCol ? sMinCol + 100 : sCol;
                    // The range fills one row, measured up from bottomY - rowHeight. A minimum of
                    // 1000, a maximum of 1500 and rowHeight 100 give 0.2 pixels per unit, so 1250
                    // sits 50 pixels above that base.
                    double sAutoScale = sCol > 0 ? this.rowHeight / (sCol - sMinCol) : 0;
                    //一直绘画线不能间断
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setPathEffect(null);
                    linePaint.setStrokeWidth(2);
                    linePaint.setColor(ColorConfig.holdingLineColor);
                    // The line starts after the empty leading slots plus one pixel, matching the
                    // volume bars.
                    double dValue = plotLeft + pointSpacing * minuteCount * (5 - arrSize) + 1.0;
                    Path path = new Path();
                    holding = 0;
                    for (int r = 0; r < multiDayTrendData.size(); r++) {
                        PbTrendRecord trend = multiDayTrendData.get(r);
                        if (trend != null) {
                            // Nonpositive values repeat the last positive value. Until one
                            // appears, the line stays on the base.
                            holding = trend.ccl <= 0 ? holding : trend.ccl;
                            yValue = (float) (bottomY - rowHeight);
                            if (holding > 0) {//持仓量不为正时用初始值0
                                yValue = (float) ((bottomY - rowHeight) - (holding - sMinCol) * sAutoScale);
                            }
                            xValue = (float) dValue;
                            if (r == 0) {
                                path.moveTo(xValue, yValue);
                            } else {
                                path.lineTo(xValue, yValue);
                            }
                            dValue += pointSpacing;
                        }
                    }
                    canvas.drawPath(path, linePaint);
                } else {
                    for (int r = 0; r < dataCount; r++) {
                        PbTrendRecord trend = trendData.get(r);
                        if (trend != null) {
                            sCol = (long) Math.max(trend.ccl, sCol);
                            if (trend.ccl > 0) {
                                if (sMinCol > 0) {
                                    sMinCol = (long) Math.min(trend.ccl, sMinCol);
                                } else {
                                    sMinCol = (long) trend.ccl;
                                }
                            }
                        }
                    }
                    sCol = sCol <= sMinCol ? sMinCol + 100 : sCol;
                    double sAutoScale = sCol > 0 ? this.rowHeight / (sCol - sMinCol) : 0;
                    //一直绘画线不能间断
                    linePaint.setAntiAlias(true);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setPathEffect(null);
                    linePaint.setStrokeWidth(2);
                    linePaint.setColor(ColorConfig.holdingLineColor);
                    double dValue = plotLeft + 1;
                    Path path = new Path();
                    holding = 0;
                    for (int r = 0; r < dataCount; r++) {
                        PbTrendRecord trend = trendData.get(r);
                        if (trend != null) {
                            holding = trend.ccl <= 0 ? holding : trend.ccl;
                            yValue = (float) (bottomY - rowHeight);
                            if (holding > 0) {//持仓量不为正时用初始值0
                                yValue = (float) ((bottomY - rowHeight) - (holding - sMinCol) * sAutoScale);
                            }
                            xValue = (float) dValue;
                            if (r == 0) {
                                path.moveTo(xValue, yValue);
                            } else {
                                path.lineTo(xValue, yValue);
                            }
                            dValue += pointSpacing;
                        }
                    }
                    canvas.drawPath(path, linePaint);
                }


            } else {
                PbLog.e(TAG, "mDataNum <= 0");
            }
        }

        public void onTouchDown(MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            int r;

            r = y;
            touchY = r;

            //点击选中走势图动作
            if (x > plotLeft && x < plotRight) {
                if (multiDayMode) {
                    // The empty leading slots are subtracted first. For example, x 300 with
                    // plotLeft 100, no offset and spacing 0.75 gives index 266.
                    double index = (double) (x - plotLeft - multiDayStartOffset()) / pointSpacing;
                    if (multiDayTrendData != null) {
                        int size = multiDayTrendData.size();
                        if (index >= 0 && index < size) {
                            selectedIndex = (int) index;
                        } else {
                            // A position past the data, or before the first multi-day point,
                            // selects the last record.
                            selectedIndex = size - 1;
                        }

                        PbTrendRecord record;
                        if (selectedIndex >= 0 && selectedIndex < multiDayTrendData.size()) {
                            record = multiDayTrendData.get(selectedIndex);
                            if (record != null) {
                                // The crosshair height is snapped to the record's price relative
                                // to the base price, using the curve's own formula, so it lands on
                                // the line. A zero price leaves it on centerY.
                                int influencePrice = r = MarketTypeUtil.getBasePrice(stockRecord);
                                if (record.now != 0) {
                                    influencePrice = record.now;
                                }
                                touchY = (int) (centerY - ((influencePrice - r) * priceScale));//长按十字形的y在盈亏和时间的中间某线上
                            }
                        }
                    }
                } else {
                    double index = (double) (x - plotLeft) / pointSpacing;
                    if (index >= 0 && index < dataCount) {
                        selectedIndex = (int) index;
                    } else {
                        selectedIndex = dataCount - 1;
                    }
                    PbTrendRecord record;
                    if (trendData != null && selectedIndex >= 0 && selectedIndex < trendData.size()) {
                        record = trendData.get(selectedIndex);
                        if (record != null) {
                            int influencePrice = r = stockRecord.HQRecord.getnLastClear();
                            if (record.now != 0) {
                                influencePrice = record.now;
                            }
                            touchY = (int) (centerY - ((influencePrice - r) * priceScale));//长按十字形的y在盈亏和时间的中间某线上
                        }
                    }
                }
                // updatePopup validates the index and sets popupVisible, and the redraw then shows
                // the crosshair.
                updatePopup();
                invalidate();
            } else {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismissPopup(false);
                    invalidate();
                }
            }
        }

        public void onTouchMove(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            int r;

            r = y;
            touchY = r;

            // touchY is updated for any action, but the selection only changes on ACTION_MOVE.
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                return;
            }

            // Moves are accepted across the whole client width. Positions outside the data clamp
            // to the first or the last record, depending on the side.
            if (x > chartLeft && x < chartRight) {

                //走势图滑动动作
                if (multiDayMode) {
                    double index = (double) (x - plotLeft - multiDayStartOffset()) / pointSpacing;
                    if (multiDayTrendData != null) {
                        int size = multiDayTrendData.size();
                        if (index >= 0 && index < size) {
                            selectedIndex = (int) index;
                        } else {
                            if (index < 0) {
                                selectedIndex = 0;
                            } else {
                                selectedIndex = size - 1;
                            }
                        }

                        PbTrendRecord record;
                        if (selectedIndex >= 0 && selectedIndex < multiDayTrendData.size()) {
                            record = multiDayTrendData.get(selectedIndex);
                            if (record != null) {
                                r = MarketTypeUtil.getBasePrice(stockRecord);
                                int influencePrice = r;
                                if (record.now != 0) {
                                    influencePrice = record.now;
                                }
                                touchY = (int) (centerY - ((influencePrice - r) * priceScale));//长按十字形的y在盈亏和时间的中间某线上
                            }
                        }
                    }
                } else {
                    double index = (double) (x - plotLeft) / pointSpacing;
                    if (index >= 0 && index < dataCount) {
                        selectedIndex = (int) index;
                    } else {
                        if (index < 0) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex = dataCount - 1;
                        }
                    }
                    PbTrendRecord record;
                    if (trendData != null && selectedIndex >= 0 && selectedIndex < trendData.size()) {
                        record = trendData.get(selectedIndex);
                        if (record != null) {
                            r = stockRecord.HQRecord.getnLastClear();
                            int influencePrice = r;
                            if (record.now != 0) {
                                influencePrice = record.now;
                            }
                            touchY = (int) (centerY - ((influencePrice - r) * priceScale));
                        }
                    }
                }
                updatePopup();
                invalidate();
            } else {
                // Sliding out of the chart hides the crosshair.
                dismissPopup(false);
                invalidate();
            }

        }


        public void onTouchUp(MotionEvent event) {
            int y = 0;
            int x = (int) event.getX();
            y = (int) (event.getY());
            // The touch y is shifted by trendLineTop before it is tested against the price and
            // volume areas.
            y -= trendLineTop;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Whether the release lands in the price area, the volume area or elsewhere, the
                // crosshair ends up hidden and the view is redrawn.
                if ((x > plotLeft && x < plotRight) && y > plotTop && y < plotBottom) {

                    if (popupVisible) {
                        dismissPopup(false);
                    }
                    invalidate();
                } else if ((x > plotLeft && x < plotRight) && y > volumeTop && y < bottomY) {

                    if (popupVisible) {
                        dismissPopup(false);
                    }
                    invalidate();
                } else {
                    dismissPopup(false);
                    invalidate();
                }
            }
        }

        private double multiDayStartOffset() {
            // Width of the slots left empty when there are fewer than five day lists. Three lists
            // with minuteCount 241 and spacing 0.75 give 2 * 180.75 = 361.5 pixels.
            return multiDayMode ? (5 - multiDayTrendArrays.size()) * (pointSpacing * minuteCount) : 0;
        }

        public int getLineTop() {
            // Half a text line above the top of the price area.
            return this.plotTop - this.textHeight / 2;
        }

        public int getClientHalfWidth() {
            // Half the width of the client rectangle.
            return (this.clientRect.right - this.clientRect.left) / 2;
        }
    }

    /**
     * 设置要显示数据的股票，基金或期权的快照数据
     *
     * @param stockRecord 股票或期权
     */
    public void setStockData(PbStockRecord stockRecord, PbStockRecord stockData) {

        // stockData is the comparison instrument, and its curve is drawn only while showStock is
        // set.
        this.stockRecord = stockRecord;
        this.otherStockRecord = stockData;

        int count, time;
        if (this.stockRecord != null) {
            count = 0;
            time = 0;
            // Adds up the minutes of each trading session listed in Start and End.
            while (time < this.stockRecord.TradeFields) {
                count += PbSTD.getMinutes(this.stockRecord.Start[time], this.stockRecord.End[time]);
                ++time;
            }
            minuteCount = count;
        }
        // A positive total gets one extra point, so sessions totalling 240 minutes give 241. A
        // zero or negative total falls back to 241.
        if (minuteCount <= 0) {
            minuteCount = 241;
        } else {
            minuteCount++;
        }
        // Call refresh afterwards so that the new minute count and base price reach the spacing
        // and scales.
        prevClose = MarketTypeUtil.getBasePrice(this.stockRecord);
    }

    /**
     * 触摸抬起时调用
     *
     * @param motionEvent
     */
    public void onTouchUp(MotionEvent motionEvent) {
        // Touch handling is forwarded to the chart view, which owns the plot geometry needed to
        // map positions to records.
        chartView.onTouchUp(motionEvent);
    }

    /**
     * 触摸按下时调用
     *
     * @param motionEvent
     */
    public void onTouchDown(MotionEvent motionEvent) {
        chartView.onTouchDown(motionEvent);
    }

    /**
     * 触摸滑动时调用
     *
     * @param motionEvent
     */
    public void onTouchMove(MotionEvent motionEvent) {
        chartView.onTouchMove(motionEvent);
    }

    public int getCurrentSelectIndex() {
        // Only meaningful together with getCurrentTrendArray, which returns the list this index
        // points into.
        return selectedIndex;
    }

    public ArrayList<PbTrendRecord> getCurrentTrendArray() {
        // Returns the list that selectedIndex indexes in the current mode.
        return multiDayMode ? multiDayTrendData : trendData;
    }

    /**
     * 刷新走势图
     */
    public void refresh() {
        if (chartView != null) {
            // Recomputes the chart's layout and scales from the current data, then schedules a
            // redraw.
            chartView.refresh();
        }
        if (showRight && rightPanel != null) {
            // The side panel receives the instrument, the deal records and a third of the screen
            // height.
            rightPanel.updateData(stockRecord, dealData, displayMetrics.heightPixels / 3);
        }
        // An open selection is re-checked against the refreshed data and hidden if its index no
        // longer fits.
        if (popupVisible) {
            updatePopup();
        }
    }

    /**
     * 更新选中提示数据
     */
    public void updatePopup() {
        // The index is checked against the list for the current mode, so a selection taken in one
        // mode is hidden if it falls outside the other mode's list.
        if (multiDayMode) {
            if (selectedIndex < 0 || selectedIndex >= multiDayTrendData.size()) {
                PbLog.d(TAG, "PopupInfo--->DismissInfo");
                dismissPopup(false);
                return;
            }
        } else if (selectedIndex < 0 || selectedIndex >= trendData.size()) {
            PbLog.d(TAG, "PopupInfo--->DismissInfo");
            dismissPopup(false);
            return;
        }
        // A valid index still needs an instrument before the crosshair can show.
        if (stockRecord == null) {
            dismissPopup(false);
        } else {
            popupVisible = true;
        }
    }

    /**
     * 取消选中提示数据
     */
    public void dismissPopup(boolean fade) {
        // Clears the flag. The chart is invalidated here only when fade is true, so callers that
        // pass false redraw on their own.
        popupVisible = false;
        if ((fade) && (chartView != null)) {
            chartView.invalidate();
        }
    }

    public void setShowRight(boolean show) {
        // Does not add or remove the panel. It only decides whether refresh updates it.
        this.showRight = show;
    }

    public void clearRightPanel() {
        // The panel exists only when the view was constructed with right set to true.
        rightPanel.clear();
    }


    public void showRightPanelStock(PbStockRecord stockRecord) {
        // A null record leaves the panel's current instrument unchanged.
        if (null != stockRecord) {
            rightPanel.setStockRecord(stockRecord);
        }
    }

}
