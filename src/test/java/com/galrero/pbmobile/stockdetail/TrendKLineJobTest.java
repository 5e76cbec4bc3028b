package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.KLineView;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job: the intraday trend, the K-line of each period with its indicators, and dragging back through the K-line history. */
@RunWith(RobolectricTestRunner.class)
public class TrendKLineJobTest {

    @Test
    public void trendThenEachPeriodThenHistory() {
        PbFirstMainActivity main = AppDriver.startToMain();
        Activity detail = DetailUi.openFromQuotes(main, "股票", "个股", "浦发银行");
        ViewFlipper charts = (ViewFlipper) detail.findViewById(R.id.pb_detail_trend_kline_flipper);
        assertTrue(charts.getCurrentView() instanceof TrendDetailLayout);
        String[] periods = {"日K", "周K", "月K"};
        for (int i = 0; i < periods.length; i++) {
            tap(root(detail), periods[i]);
            KLineView kline = awaitBars(charts, 1);
            assertEquals(i + 1, kline.getPeriod());
        }
        // a long press at the right of the chart picks the newest bar: the chart opens on the latest bars
        View frame = detail.findViewById(R.id.pb_detail_trend_kline_framelayout);
        KLineView month = awaitBars(charts, 2);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, frame.getWidth() * 5 / 6f - 30, frame.getHeight() / 3f, 0));
        AppDriver.pump(800);
        assertEquals(month.getKLineData().size() - 1, month.getCurrentSelectIndex());
        frame.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, frame.getWidth() * 5 / 6f - 30, frame.getHeight() / 3f, 0));
        tap(root(detail), "分钟");
        View minutes = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(minutes, "5分钟");
        KLineView kline = awaitBars(charts, 1);
        DetailUi.await(root(detail), "5分钟", 1000);
        tap(root(detail), "MACD");
        assertEquals(2, kline.getTechType());

        int bars = kline.getKLineData().size();
        long end = System.currentTimeMillis() + 10000;
        while (kline.getKLineData().size() <= bars && System.currentTimeMillis() < end) {
            drag(frame, 600);
            AppDriver.pump(300);
        }
        assertTrue("older bars before the " + bars + " shown", kline.getKLineData().size() > bars);

        tap(root(detail), "分时");
        assertTrue(charts.getCurrentView() instanceof TrendDetailLayout);

        // an index's day K-line takes older bars in front too
        detail.finish();
        detail = DetailUi.openFromQuotes(main, "股票", "概览", "上证指数");
        tap(root(detail), "日K");
        kline = awaitBars((ViewFlipper) detail.findViewById(R.id.pb_detail_trend_kline_flipper), 1);
        bars = kline.getKLineData().size();
        frame = detail.findViewById(R.id.pb_detail_trend_kline_framelayout);
        for (end = System.currentTimeMillis() + 10000; kline.getKLineData().size() <= bars && System.currentTimeMillis() < end; AppDriver.pump(300)) {
            drag(frame, 600);
        }
        assertTrue("index: older bars before the " + bars + " shown", kline.getKLineData().size() > bars);
        // a 3-minute K-line, merged from 1-minute bars, takes in older bars when dragged to its start
        DetailUi.olderBars(detail, "3分钟");
        detail.finish();
        DetailUi.olderBars(detail = DetailUi.openFromQuotes(main, "个股", "浦发银行"), "3分钟");
        // a futures contract's too, on a phone tall enough to give its chart room; only the count is
        // checked, as its night bars after midnight keep the evening's date
        RuntimeEnvironment.setQualifiers("h900dp");
        detail.finish();
        detail = DetailUi.openFromQuotes(main, "期货", "沪铜2707");
        tap(root(detail), "分钟");
        tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "3分钟");
        AppDriver.pump(1000);
        kline = awaitBars((ViewFlipper) detail.findViewById(R.id.pb_detail_trend_kline_flipper), 1);
        bars = kline.getKLineData().size();
        frame = detail.findViewById(R.id.pb_detail_trend_kline_framelayout);
        for (end = System.currentTimeMillis() + 10000; kline.getKLineData().size() <= bars && System.currentTimeMillis() < end; AppDriver.pump(300)) {
            drag(frame, 600);
        }
        assertTrue("futures 3分钟: older bars before the " + bars + " shown", kline.getKLineData().size() > bars);
    }

    /** Waits until the chart shown is a K-line holding at least n bars. */
    private static KLineView awaitBars(ViewFlipper charts, int n) {
        long end = System.currentTimeMillis() + 5000;
        while (!(charts.getCurrentView() instanceof KLineView) || ((KLineView) charts.getCurrentView()).getKLineData().size() < n) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no K-line shown: " + charts.getCurrentView());
            }
            AppDriver.pump(100);
        }
        return (KLineView) charts.getCurrentView();
    }

    /** A finger drawn to the right across the chart by dx, towards older bars. */
    private static void drag(View v, int dx) {
        long t = SystemClock.uptimeMillis();
        float x = 20, y = v.getHeight() / 3f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 6f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
