/*
 * Walks the self-selected list through adding, sorting, the long-press menu, editing and keeping
 * the list. Stocks are added in the search screen, then back on the main screen awaitNames
 * compares the name column after each change. Around the search and edit screens the test pauses
 * and resumes main itself through Instrumentation, so main goes through the same pause and resume
 * as when another screen covers it. The last step re-initialises PbSelfStockService, asks it to
 * sync, and captures the JSON it reports to check what was kept.
 */
package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.Ui;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;

import com.galrero.pbselfstock.service.PbSelfStockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Self-selected list: add from search, sort by a column, long-press delete and buy, edit (drag, pin, delete), kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class SelfStockJobTest {

    @Test
    public void addSortMenuEditAndKeep() {
        PbFirstMainActivity main = AppDriver.startToMain();
        View root = main.getWindow().getDecorView();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Ui.click(main.findViewById(R.id.llayout_bottom_panel), "自选");
        AppDriver.pump(500);

        // add from search
        Ui.shown(root, R.id.img_public_head_right_search).performClick();
        Activity search = AppDriver.next(main, 5000);
        // Pausing main by hand mirrors the search screen covering it. The matching resume comes
        // after search.finish().
        instrumentation.callActivityOnPause(main);
        EditText input = (EditText) search.findViewById(R.id.edit_public_head_middle);
        ListView results = (ListView) search.findViewById(R.id.fast_search_lv);
        // Four codes, one of them a futures contract in capitals. Each is typed, awaited and added
        // in turn.
        for (String code : new String[]{"600000", "600519", "000858", "CU2707"}) {
            input.setText(code);
            long end = System.currentTimeMillis() + 5000;
            // Waits up to 5 s for a visible row containing the typed code. On timeout it still
            // clicks the first row.
            while (!Ui.rows(results).toString().contains(code) && System.currentTimeMillis() < end) {
                AppDriver.pump(100);
            }
            // The first result row is always the one added.
            results.getChildAt(0).findViewById(R.id.img_btn_item_add_minus).performClick();
        }
        search.finish();
        // Resumes main before its list is read, matching the pause above.
        instrumentation.callActivityOnResume(main);
        AppDriver.pump(300);
        ListView list = (ListView) Ui.shown(root, R.id.lv_pb_mystock_listview);
        // The newest addition is listed first, the reverse of the order the stocks were added.
        awaitNames(list, "[沪铜2707, 五粮液, 贵州茅台, 浦发银行]");

        // 最新 sorts by price, lowest first
        Ui.click(root, "最新");
        // Sorting by price ascending puts 浦发银行 first and the futures contract last.
        awaitNames(list, "[浦发银行, 五粮液, 贵州茅台, 沪铜2707]");

        // long-press menu: delete, and buy opens the trade login for a stock
        longPress(list, 3);
        // The menu is a PopupWindow; popup() reads the most recent one the application showed.
        Ui.click(popup(), "删自选");
        AppDriver.pump(300);
        assertEquals("该自选已删除！", ShadowToast.getTextOfLatestToast());
        awaitNames(list, "[浦发银行, 五粮液, 贵州茅台]");
        // Position 2 is now 贵州茅台, a stock, for which 买入 leads to the trade login.
        longPress(list, 2);
        Ui.click(popup(), "买入");
        Activity trade = AppDriver.next(main, 5000);
        assertTrue(String.valueOf(trade), trade instanceof PbTradeLoginActivity);

        // edit: drag the first row onto the last, pin the last, tick one and delete it
        Ui.click(root, "取消排序");
        Ui.click(root, "编辑");
        Activity edit = AppDriver.next(main, 5000);
        instrumentation.callActivityOnPause(main);
        ListView rows = (ListView) edit.findViewById(R.id.pb_self_edit_dslvlist);
        awaitNames(rows, "[五粮液, 贵州茅台, 浦发银行]");
        // Dragging row 0 onto row 2 moves 五粮液 to the end and shifts the others up.
        drag(rows, 0, 2);
        awaitNames(rows, "[贵州茅台, 浦发银行, 五粮液]");
        // Pinning the last row, 五粮液, moves it back to the top.
        rows.getChildAt(2).findViewById(R.id.pb_mystock_edit_zhiding).performClick();
        awaitNames(rows, "[五粮液, 贵州茅台, 浦发银行]");
        // Ticks only the second row, 贵州茅台, so the delete button removes just that stock.
        rows.getChildAt(1).findViewById(R.id.check_pb_mystock_edit_checkbox).performClick();
        edit.findViewById(R.id.btn_pb_mystock_edit_delete).performClick();
        AppDriver.pump(300);
        // The head's right button ends editing, and main is then resumed to show the result.
        edit.findViewById(R.id.tv_public_head_right).performClick();
        instrumentation.callActivityOnResume(main);
        awaitNames(list, "[五粮液, 浦发银行]");

        // a fresh start: the self-stock module loads its file and reports the list it kept
        final String[] stored = new String[1];
        // A fresh init with a new callback plays the part of a new start. The module's reply to
        // sycSelfStock lands in DataAllReturn, where stored keeps the JSON.
        PbSelfStockService.getInstance().init(RuntimeEnvironment.getApplication(), 90005, new PbModuleCallbackInterface() {
            @Override
            public boolean DataAllReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, long errorCode, int isLastPack, int size, String json) {
                stored[0] = json;
                return true;
            }

            // Only the full reply is needed; the other callbacks accept their data and drop it.
            @Override
            public boolean DataRepReturn(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo, int allFrame, int curFrame, int size, String json) {
                return true;
            }

            @Override
            public boolean DataPush(int moduleId, int reservId, int funcNo, int size, String json) {
                return true;
            }

            @Override
            public boolean DataTimeOut(int moduleId, int reservId, int owner, int recver, int reqNo, int funcNo) {
                return true;
            }

            @Override
            public boolean ModulCurStatus(int moduleId, int reservId, int status, int size, String json) {
                return true;
            }
        }, true);
        // stored is read right after this call with no pumping, so the reply must be delivered
        // during the call.
        PbSelfStockService.getInstance().sycSelfStock(-1, -1);
        // The kept JSON must name 000858 before 600000 and must not contain 600519, matching the
        // final order after editing.
        assertTrue(stored[0], stored[0].matches(".*\"000858\".*\"600000\".*") && !stored[0].contains("600519"));
    }

    /**
     * Polls up to 5 s for the names to match, then asserts, so a mismatch fails showing both
     * lists.
     */
    private static void awaitNames(ListView list, String expected) {
        long end = System.currentTimeMillis() + 5000;
        while (!expected.equals(names(list)) && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
        }
        assertEquals(expected, names(list));
    }

    /** The first text of each row on show: the name. */
    private static String names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (String row : Ui.rows(list)) {
            // A row's name is the first line of its text.
            names.add(row.split("\n")[0]);
        }
        return names.toString();
    }

    /** Drags a row by its handle onto another row. */
    private static void drag(ListView list, int from, int to) {
        // Uses child indexes directly, so from and to match adapter positions only while the list
        // starts at its first row.
        View handle = list.getChildAt(from).findViewById(R.id.drag_handle);
        int[] h = new int[2];
        int[] l = new int[2];
        handle.getLocationInWindow(h);
        list.getLocationInWindow(l);
        // Touch coordinates are relative to the list, so the handle's window position minus the
        // list's gives the handle's centre inside the list. For example, a handle at y 300 with
        // height 40, in a list at y 200, gives y 120.
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float y = h[1] - l[1] + handle.getHeight() / 2f;
        View target = list.getChildAt(to);
        // getTop is already relative to the list, so the target's middle needs no offset.
        float toY = target.getTop() + target.getHeight() / 2f;
        // Sends DOWN on the handle, one MOVE straight to the target's middle, then UP there, using
        // small fixed event times.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void longPress(ListView list, int position) {
        // position is an adapter position, turned into a child index by subtracting the first
        // visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Calls the long-click listener directly, skipping the touch timing a real long press
        // would need.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    private static View popup() {
        // Returns the content view of the latest PopupWindow that Robolectric recorded for the
        // application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
