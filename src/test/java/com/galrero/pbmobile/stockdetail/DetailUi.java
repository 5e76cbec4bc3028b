package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.KLineView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Taps and waits of the contract detail job tests: a quote list's row, a tab, a button, a drag on a chart, as a user would. */
final class DetailUi {

    private DetailUi() {
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The first shown text view under root with exactly text, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing text: its nearest parent with a click listener, the list row it sits in, or the tab it is. */
    static void tap(View root, String text) {
        View v = await(root, text, 5000);
        View clickable = null;
        for (View u = v; ; u = (View) u.getParent()) {
            if (u.hasOnClickListeners()) {
                u.performClick();
                break;
            }
            if (clickable == null && u.isClickable()) {
                clickable = u;
            }
            if (u.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) u.getParent();
                int pos = list.getPositionForView(u);
                list.performItemClick(u, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (!(u.getParent() instanceof View)) {
                clickable.performClick();
                break;
            }
        }
        AppDriver.pump(100);
    }

    /** Pumps until root shows text; fails after ms with what it shows. */
    static TextView await(View root, String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        TextView found;
        while ((found = find(root, text)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no \"" + text + "\" within " + ms + " ms in:\n" + AppDriver.texts(root));
            }
            AppDriver.pump(100);
        }
        return found;
    }

    /** From the main screen: the quotes tab, then the lists of path and its last item, a row; returns the detail screen. */
    static Activity openFromQuotes(PbFirstMainActivity main, String... path) {
        tap(root(main), "行情");
        for (String text : path) {
            tap(root(main), text);
        }
        Activity detail = AppDriver.next(main, 5000);
        if (!(detail instanceof PbMarketDetailActivity)) {
            throw new AssertionError("the row " + path[path.length - 1] + " opened " + detail);
        }
        AppDriver.pump(200);
        return detail;
    }

    /** On a's chart: the minute period picked, then a finger drawn to the right until older bars come in; all bars stay in time order. */
    static void olderBars(Activity a, String period) {
        tap(root(a), "分钟");
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), period);
        ViewFlipper charts = (ViewFlipper) a.findViewById(R.id.pb_detail_trend_kline_flipper);
        await(root(a), period, 3000);
        AppDriver.pump(1000);
        List<PbKLineRecord> bars = ((KLineView) charts.getCurrentView()).getKLineData();
        int n = bars.size();
        View v = (View) charts.getParent();
        for (long end = System.currentTimeMillis() + 10000; bars.size() <= n && System.currentTimeMillis() < end; AppDriver.pump(300)) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 7; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                        20 + 100 * Math.min(i, 6), v.getHeight() / 3f, 0));
            }
        }
        assertTrue(period + ": older bars before the " + n + " shown", bars.size() > n);
        // the bars shown and the finer bars they are merged from
        for (List<PbKLineRecord> list : Arrays.asList(bars, PbGlobalData.getInstance().getLandKLineDataArray())) {
            for (int i = 1; i < list.size(); i++) {
                PbKLineRecord p = list.get(i - 1), b = list.get(i);
                assertTrue(period + " bar " + i + " after " + p.date + " " + p.time + ": " + b.date + " " + b.time, p.date < b.date || p.date == b.date && p.time < b.time);
            }
        }
    }
}
