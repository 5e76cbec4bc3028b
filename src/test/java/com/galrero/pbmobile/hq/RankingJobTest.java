/*
 * Drives the app from its main screen to the quote tab's stock rankings and checks one user path
 * from start to finish. Each step taps through the Ui helpers, then pumps through AppDriver until
 * the expected text or row order appears, because replies and pushes arrive later. awaitRows polls
 * a Check against the rows of the ranking's full list, and gainersFirst and rise read each row's
 * percentage column. The path ends when a tapped row starts the detail screen carrying the stock
 * code.
 */
package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Rankings on the stock overview: a ranking opens, its 'more' lists all stocks by it, a header sorts, a row opens the detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class RankingJobTest {

    @Test
    public void moreSortAndOpenDetail() {
        PbFirstMainActivity main = AppDriver.startToMain();
        View root = main.getWindow().getDecorView();
        Ui.click(main.findViewById(R.id.llayout_bottom_panel), "行情");
        AppDriver.pump(300);
        Ui.click(root, "股票");
        // Polls for up to 10 s, because the ranking group only shows once the tab has loaded it.
        Ui.await(root, "涨幅榜", 10000);
        AbsListView ranks = (AbsListView) root.findViewById(R.id.expandableListView);
        Ui.clickRow(ranks, "涨幅榜");
        // When a stock name appears, the opened ranking's rows have arrived.
        Ui.await(root, "贵州茅台", 10000);

        // 'more' of the top-gainers ranking: the stock list, gainers first
        ranks.getChildAt(0).findViewById(R.id.group_more).performClick();
        Ui.await(root, "成交额", 5000);
        final AbsListView list = (AbsListView) root.findViewById(R.id.listView_right);
        // Keeps pumping until the rows pass the order check or 10 s go by. The assertion that
        // follows reports the rows in either case.
        List<String> rows = awaitRows(list, new Check() {
            public boolean holds(List<String> rows) {
                return gainersFirst(rows);
            }
        });
        assertTrue(rows.toString(), gainersFirst(rows));
        assertEquals(rows.toString(), 6, rows.size()); // the A shares, each once

        // 最新 sorts by price, lowest first on the first tap
        Ui.click(root, "最新");
        rows = awaitRows(list, new Check() {
            public boolean holds(List<String> rows) {
                return rows.size() > 0 && rows.get(0).contains("浦发银行");
            }
        });
        assertTrue(rows.toString(), rows.get(0).contains("浦发银行"));
        // Pumps another half second and reads the rows again, so a later push that reorders the
        // list still fails the test.
        AppDriver.pump(500);
        assertTrue(Ui.rows(list).toString(), Ui.rows(list).get(0).contains("浦发银行"));

        Ui.click(list.getChildAt(0), "浦发银行");
        // AppDriver.next waits up to 5 s for the activity that main started.
        Activity detail = AppDriver.next(main, 5000);
        assertTrue(String.valueOf(detail), detail instanceof PbMarketDetailActivity);
        assertEquals("600000", detail.getIntent().getStringExtra("code"));
    }

    interface Check {
        boolean holds(List<String> rows);
    }

    /**
     * Returns the rows seen when check first holds, or after about 10 s, whichever comes first. It
     * never fails on its own, so callers assert on the result.
     */
    private static List<String> awaitRows(AbsListView list, Check check) {
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds(Ui.rows(list)) && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
        }
        return Ui.rows(list);
    }

    /** The first row rises most, the last least (within what the pushes since the reply may move). */
    private static boolean gainersFirst(List<String> rows) {
        // Fewer than two rows cannot show an order, so an empty or single-row list counts as not
        // yet sorted.
        if (rows.size() < 2) {
            return false;
        }
        for (String row : rows) {
            // Every row's rise must lie between the last row's and the first row's, with 0.3
            // points of slack. For example, first 5.0 and last 1.0 allow a middle row from 0.7 up
            // to 5.3. A NaN rise compares false, so a row without a quote never fails this check.
            if (rise(row) > rise(rows.get(0)) + 0.3 || rise(row) < rise(rows.get(rows.size() - 1)) - 0.3) {
                return false;
            }
        }
        // Requires a strict drop from first to last. If either end is NaN the comparison is false,
        // so the list keeps being polled.
        return rise(rows.get(0)) > rise(rows.get(rows.size() - 1));
    }

    /** The rise column of a row (the first text ending in %), NaN while the row has no quote yet. */
    private static double rise(String row) {
        // Splits the row's text on newlines and parses the first piece ending in %. For example,
        // "3.25%" gives 3.25.
        for (String t : row.split("\n")) {
            if (t.endsWith("%")) {
                return Double.parseDouble(t.substring(0, t.length() - 1));
            }
        }
        return Double.NaN;
    }
}
