/*
 * Checks KLineChartView against the shared K-line lists in PbGlobalData. setPeriod picks which
 * list the chart shows. Drags in the main chart move the window of shown bars in whole bars and
 * stop at the oldest. Prepending bars with setStartIndexAdd keeps the same bars in view. lastShown
 * reads the newest bar on screen by lifting a finger, which selects it.
 */
package com.galrero.pbmobile.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Rules of the portrait K-line chart: which bars of which period it shows, and how a drag moves through them. */
@RunWith(RobolectricTestRunner.class)
public class KLineChartViewTest {

    /**
     * Scroll distances are built from BAR_PITCH, so a drag of BAR_PITCH - 1 stays under one bar
     * and 3 * BAR_PITCH + 1 just passes three.
     */
    private static final float MAIN_CHART_Y = 100;
    private static final int BAR_PITCH = 15 + 2;

    /**
     * This is the same list object the chart reads for periods 1 and 4, so fill changes what the
     * chart shows.
     */
    private final ArrayList<PbKLineRecord> days = PbGlobalData.getInstance().getKLineDataArray();

    @Test
    public void eachPeriodShowsItsArray() {
        KLineChartView chart = new KLineChartView(RuntimeEnvironment.getApplication(), false, false);
        PbGlobalData data = PbGlobalData.getInstance();
        chart.setPeriod(2);
        assertSame(data.getKLineWeekArray(), chart.getKLineData());
        chart.setPeriod(3);
        assertSame(data.getKLineMonthArray(), chart.getKLineData());
        chart.setPeriod(8);
        assertSame(data.getKLineMinArray(), chart.getKLineData());
        // 1, 3 and 5 minute bars come in the day array
        chart.setPeriod(4);
        // Period 4 reads the day array, the same object as period 1.
        assertSame(days, chart.getKLineData());
    }

    @Test
    public void opensOnTheNewestBarsWhenTheHistoryReplacesTheLiveBar() {
        // The chart starts with 1 bar. fill then replaces it with 200, and after refresh the
        // newest bar, index 199, is shown, not the start.
        KLineChartView chart = chart(1);
        fill(0, 200);
        chart.setKLineFlag(false);
        chart.refresh();
        assertEquals(199, lastShown(chart));
        assertFalse(chart.atStart);
    }

    @Test
    public void aDragMovesByWholeBarsAndStopsAtTheOldest() {
        KLineChartView chart = chart(200);
        // -16 is under one bar, so 199 stays last. -52 moves three bars to 196, and the huge drag
        // stops at the oldest bar.
        chart.onScroll(MAIN_CHART_Y, -(BAR_PITCH - 1), 0);
        assertEquals(199, lastShown(chart));
        chart.onScroll(MAIN_CHART_Y, -(3 * BAR_PITCH + 1), 0);
        assertEquals(196, lastShown(chart));
        chart.onScroll(MAIN_CHART_Y, -1000 * BAR_PITCH, 0);
        assertTrue(chart.atStart);
        // Once the chart sits at the oldest bar, the last index shown plus one is the number of
        // bars that fit on screen.
        int onScreen = lastShown(chart) + 1;
        assertTrue(onScreen > 5 && onScreen < 196);

        // older bars put in front keep the same bars on screen
        fill(-50, 0);
        // 50 older bars go in front, and setStartIndexAdd(50) moves the window by the same amount,
        // so the last shown becomes 50 + onScreen - 1.
        chart.setStartIndexAdd(50);
        chart.refresh();
        assertEquals(50 + onScreen - 1, lastShown(chart));
    }

    private KLineChartView chart(int bars) {
        days.clear();
        fill(0, bars);
        KLineChartView chart = new KLineChartView(RuntimeEnvironment.getApplication(), false, false);
        chart.setPeriod(1);
        chart.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 320, 400);
        chart.setKLineFlag(false);
        return chart;
    }

    /** Bars from day {@code from} to {@code to} (exclusive), added in front of those held when from is negative. */
    private void fill(int from, int to) {
        ArrayList<PbKLineRecord> bars = new ArrayList<PbKLineRecord>();
        for (int i = from; i < to; i++) {
            PbKLineRecord bar = new PbKLineRecord();
            // Each bar's date and prices rise with i, and high and low sit 5 either side of open,
            // so bars before day 0 still sort ahead of the others.
            bar.date = 20260000 + 1000 + i;
            bar.open = bar.close = 10000 + i;
            bar.high = bar.open + 5;
            bar.low = bar.open - 5;
            bar.volume = 100;
            bars.add(bar);
        }
        // A negative start prepends to the bars held; otherwise the list is replaced.
        if (from < 0) {
            days.addAll(0, bars);
        } else {
            days.clear();
            days.addAll(bars);
        }
    }

    /** The newest bar on screen: lifting the finger selects it. */
    private static int lastShown(KLineChartView chart) {
        // ACTION_UP at x 0, y 0 with time 0 is enough to set the current selection read next.
        chart.onTouchLine(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return chart.getCurrentSelectIndex();
    }
}
