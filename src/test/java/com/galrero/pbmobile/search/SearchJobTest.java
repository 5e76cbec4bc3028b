/*
 * Exercises the stock search screen reached from the quote tab's head. It types a code, then
 * pinyin initials, waits for matching result rows, and toggles a result's self-selected state with
 * its plus and minus buttons. Each time it checks both the toast and PbSelfStockManager. It then
 * opens a result's detail, uses the futures quick search to pick an exchange and one of its
 * contracts, and checks that detail too. awaitRow and awaitSelf poll with AppDriver.pump because
 * results and self-stock changes arrive later.
 */
package com.galrero.pbmobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.Ui;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbSelfStockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Search from the quote head: by code and by pinyin initials, + and − self-selected, a result opens its detail, the futures quick search. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void searchAddRemoveOpenAndQuickSearch() {
        PbFirstMainActivity main = AppDriver.startToMain();
        Ui.click(main.findViewById(R.id.llayout_bottom_panel), "行情");
        AppDriver.pump(500);
        // Looks the icon up among visible views only, so a copy of the id in a hidden page is not
        // chosen.
        Ui.shown(main.getWindow().getDecorView(), R.id.img_public_head_right_search).performClick();
        Activity search = AppDriver.next(main, 5000);
        assertTrue(String.valueOf(search), search instanceof PbStockSearchActivity);
        EditText input = (EditText) search.findViewById(R.id.edit_public_head_middle);
        ListView results = (ListView) search.findViewById(R.id.fast_search_lv);

        // The test relies on the field reacting to setText as it would to typing. The result for
        // the code must show the stock's name.
        input.setText("600000");
        awaitRow(results, "浦发银行");
        input.setText("GZMT");
        // Keeps the row view itself, because its add and delete buttons are clicked below.
        View row = awaitRow(results, "贵州茅台");

        row.findViewById(R.id.img_btn_item_add_minus).performClick();
        // The toast is checked right after the click, while the manager's state is polled by
        // awaitSelf.
        assertEquals("添加到自选", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_btn_item_add_minus_del).getVisibility());
        assertTrue(awaitSelf(true));
        row.findViewById(R.id.img_btn_item_add_minus_del).performClick();
        assertEquals("该自选已删除！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_btn_item_add_minus).getVisibility());
        assertFalse(awaitSelf(false));

        // This time the row is found by its code text rather than its name.
        Ui.clickRow(results, "600519");
        // The detail is started from the search screen, so next reads what search started.
        Activity detail = AppDriver.next(search, 5000);
        assertTrue(String.valueOf(detail), detail instanceof PbMarketDetailActivity);
        assertEquals("600519", detail.getIntent().getStringExtra("code"));

        // quick search: the futures markets, a market's contracts, one opens its detail
        Ui.click(search.getWindow().getDecorView(), "期货快搜");
        View quick = search.findViewById(R.id.search_framelayout);
        Ui.await(quick, "上期所", 5000);
        // The exchange's TextView is itself a row, so its parent is the market list.
        Ui.clickRow((AbsListView) Ui.find(quick, "上期所").getParent(), "上期所");
        AppDriver.pump(200);
        // Likewise, the contract text is a row of the contract list. The two spaces are part of
        // the row text as shown.
        AbsListView contracts = (AbsListView) Ui.await(quick, "沪铜2707  cu2707", 5000).getParent();
        // getCount counts adapter items, not only visible rows, so duplicates off screen would
        // also fail this check.
        assertEquals(3, contracts.getCount()); // its contracts, each once
        Ui.clickRow(contracts, "沪铜2707  cu2707");
        detail = AppDriver.next(search, 5000);
        assertTrue(String.valueOf(detail), detail instanceof PbMarketDetailActivity);
        assertEquals("cu2707", detail.getIntent().getStringExtra("code"));
    }

    /** Whether 贵州茅台 is self-selected once the module's reply has come in (or the wait ended). */
    private static boolean awaitSelf(boolean expected) {
        // Polls for up to 5 s until the state equals expected, then returns the state actually
        // held. This lets the caller's assertion expose a timeout.
        long end = System.currentTimeMillis() + 5000;
        while (PbSelfStockManager.getInstance().isStockExist("600519", (short) 1000) != expected && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        return PbSelfStockManager.getInstance().isStockExist("600519", (short) 1000);
    }

    /**
     * Pumps first and then scans, so each pass sees results after the field's change. Index i in
     * rows matches child i because Ui.rows lists children in order. Returns the child whose text
     * contains name, or fails after 5 s with the rows it saw.
     */
    private static View awaitRow(ListView results, String name) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            AppDriver.pump(100);
            List<String> rows = Ui.rows(results);
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).contains(name)) {
                    return results.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no result " + name + ": " + Ui.rows(results));
    }
}
