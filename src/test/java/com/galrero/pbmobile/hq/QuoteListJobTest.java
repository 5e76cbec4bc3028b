/*
 * Exercises the quote tab from end to end. Futures rows must change with pushed prices, and the
 * horizontally scrolled columns must stay in step. Each market kind on the head must then be
 * selectable and show a known contract. The stock kind's index and plate pages must fill, the
 * second option month must load into the T board, and a landscape turn must hide the bottom bar.
 * Checks poll the live view tree with time limits, and row contents are read as newline-joined
 * texts.
 */
package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbHQDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Quote lists of each kind the configuration has, switched on the quote head; futures prices move on pushes and columns scroll together; the T quotes in landscape. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListJobTest {

    @Test
    public void eachKindListsItsContracts() {
        PbFirstMainActivity main = AppDriver.startToMain();
        View root = main.getWindow().getDecorView();
        Ui.click(main.findViewById(R.id.llayout_bottom_panel), "行情");

        // futures come first: a price moves with the pushes, and the rows scroll with the head
        TextView name = Ui.await(root, "沪铜2707", 10000);
        // priceOf returns the whole row's text, so any change in the row counts as a move, and the
        // loop waits up to 10000 ms for one.
        String price = priceOf(name);
        long end = System.currentTimeMillis() + 10000;
        while (price.equals(priceOf(name)) && System.currentTimeMillis() < end) {
            AppDriver.pump(200);
        }
        assertNotEquals(price, priceOf(name));
        List<PbCHScrollView> scrolls = scrollViews(root, new ArrayList<PbCHScrollView>());
        scrolls.get(0).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        scrolls.get(0).scrollTo(60, 0);
        // Drawing the root into an offscreen bitmap of its size runs computeScroll on the other
        // scroll views; pumping the looper alone does not draw.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) { // the screen's frames run the others' smooth scroll
            AppDriver.pump(50);
            root.draw(frame);
        }
        // Only the first and last shown scroll views are compared; after 60 px on the first, the
        // last must reach the same offset.
        assertEquals(scrolls.get(0).getScrollX(), scrolls.get(scrolls.size() - 1).getScrollX());
        // the name shows in the fixed column only; an exchange's tab lists its contracts once
        assertNull(Ui.find(Ui.shown(root, R.id.hv_head), "名称"));
        Ui.click(Ui.shown(root, R.id.hlv_listview), "上期所");
        AppDriver.pump(300);
        // The names are the first line of each listView_right row in list order, so both the order
        // and the absence of repeats count.
        assertEquals("[沪铜2707, 沪金2706, 螺纹2710]", names(root).toString());

        // Each pair is a kind's tab label and a contract expected once that kind loads, and the
        // list ends on 期货.
        String[][] kinds = {{"期货期权", "豆粕2709购3400"}, {"股票", "上证指数"}, {"股票期权", "50ETF"},
                {"贵金属", "黄金延期"}, {"外盘", "COMEX"}, {"现货", "渤海鸡蛋"}, {"期货", "沪铜2707"}};
        for (String[] kind : kinds) {
            Ui.click(root, kind[0]);
            Ui.await(root, kind[1], 10000);
            // The tab itself must be marked selected, not merely the rows changed.
            assertTrue(kind[0], Ui.find(root, kind[0]).isSelected());
        }
        Ui.click(root, "外盘");
        Ui.await(root, "美铜2709", 10000);
        assertEquals("[美黄金2708, 美白银2709, 美铜2709]", names(root).toString());
        // the stock kind's own pages: indexes and plates
        Ui.click(root, "股票");
        Ui.await(root, "指数", 5000);
        Ui.click(root, "指数");
        Ui.await(root, "恒生指数", 10000);
        Ui.click(root, "行业");
        Ui.await(root, "白酒", 10000);
        end = System.currentTimeMillis() + 10000; // the plate's rise and its lead stock
        // The regex needs these consecutive texts: the plate name, BK0102, a signed percentage
        // with two decimals, and one of two stock names. Polling fails after 10000 ms, with the
        // current texts as the message.
        while (!AppDriver.texts(root).matches("(?s).*\n白酒\nBK0102\n-?\\d+\\.\\d\\d%\n(贵州茅台|五粮液)\n.*")) {
            assertTrue(AppDriver.texts(root), System.currentTimeMillis() < end);
            AppDriver.pump(100);
        }

        // the T quotes: this month's 50ETF options and those of 2706 (one strike against two); the
        // second month, picked in the month popup, fills the T board with its own strikes
        Ui.click(root, "股票期权");
        Ui.await(root, "50ETF", 10000);
        // The months come from the data manager rather than the screen, so the test picks whatever
        // the second month is, and it needs at least two.
        List<String> months = PbHQDataManager.getInstance().getHQData_QQ().getDateArray("510050", (short) 1000);
        assertTrue(months.toString(), months.size() > 1);
        Ui.shown(root, R.id.month_layout).performClick();
        AppDriver.pump(200);
        // The month list is a PopupWindow, found through the shadow application, and the label
        // clicked is the month string itself.
        Ui.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), months.get(1));
        AppDriver.pump(300);
        // The option count from getOptionList with (byte) 0 for the picked month must equal
        // listView_center's adapter count, so the board holds that month's rows and not the first
        // month's.
        int calls = PbHQDataManager.getInstance().getHQData_QQ()
                .getOptionList("510050", (short) 1000, Integer.parseInt(months.get(1)), (byte) 0).size();
        assertEquals(calls, ((AbsListView) Ui.shown(root, R.id.listView_center)).getAdapter().getCount());

        // turned to landscape: full screen without the bottom bar, the option rows stay
        RuntimeEnvironment.setQualifiers("+land");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        AppDriver.pump(300);
        assertEquals(View.GONE, main.findViewById(R.id.llayout_bottom_panel).getVisibility());
        Ui.await(root, "行权价", 3000);
    }

    /** The quote texts of the row showing a contract's name. */
    private static String priceOf(TextView name) {
        View row = name;
        // Climbs from the name view to the first ancestor whose texts contain %, and that ancestor
        // is taken as the row.
        while (!AppDriver.texts(row).contains("%")) {
            row = (View) row.getParent();
        }
        return AppDriver.texts(row);
    }

    /** The names of the quote list's rows. */
    private static List<String> names(View root) {
        List<String> names = new ArrayList<String>();
        for (String row : Ui.rows((AbsListView) Ui.shown(root, R.id.listView_right))) {
            // A row's first text line is the contract name, such as 沪铜2707.
            names.add(row.split("\n")[0]);
        }
        return names;
    }

    private static List<PbCHScrollView> scrollViews(View v, List<PbCHScrollView> out) {
        // Only shown scroll views are collected, in depth-first order, so the first and last in
        // the list are the first and last on screen in tree order.
        if (v instanceof PbCHScrollView && v.isShown()) {
            out.add((PbCHScrollView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
