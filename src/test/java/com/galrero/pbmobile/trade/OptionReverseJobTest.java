/*
 * Checks the quick reverse of a long stock option from the order page's holdings list. The long
 * row must show its average cost and a floating profit that the test recomputes from the shown
 * price. The row is then tapped, the test waits for one quote move, and the reverse dialog must
 * list a close and an open of 10 each. After the confirm, the row must show the other side icon,
 * and exactly two new toasts must appear.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * Job: quick reverse of a stock option held (order page, holdings row, 反手): the close and the reverse open are
 * confirmed together, the server accepts both orders and the 10 contracts held long show as 10 held short.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionReverseJobTest {

    @Test
    public void reversesALongOption() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "6", "10003", "111111");
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity page = GuideLink.open(main, "option", "下单");
        ListView rows = page.findViewById(R.id.pb_qq_trade_cc_listview);
        // Passing 0 takes whatever icon the row shows first; the assert then requires it to be the
        // long one.
        assertEquals(R.drawable.pb_position_quanli, side(rows, "50ETF购6月2600 10 10 ", 0));
        // held at 0.0800 (accounts.txt): the average shows one decimal more than the quote, the profit is
        // (price - 0.0800) x 10000 a contract x 10
        View held = row(rows, "50ETF购6月2600");
        String price = ((TextView) held.findViewById(R.id.tv_nowprice)).getText().toString();
        assertEquals("0.08000", ((TextView) held.findViewById(R.id.tv_average)).getText().toString());
        // Worked example: a shown price of 0.0850 gives 0.0050, times 100000 is 500.0000, and
        // setScale(2) gives 500.00. setScale with no rounding mode throws if a nonzero digit would
        // be dropped, so this needs a price of at most seven decimals.
        assertEquals(new BigDecimal(price).subtract(new BigDecimal("0.08")).multiply(new BigDecimal(100000)).setScale(2).toPlainString(),
                ((TextView) held.findViewById(R.id.tv_fudongyingkui_up)).getText().toString());

        // the tapped row's option becomes the page's; the market moves every few seconds: the reverse is asked for
        // right after a move of its quote, so its two sells go out at the prices the dialog shows
        row(rows, "50ETF购6月2600").findViewById(R.id.qq_trade_cc_layout).performClick();
        TradeOrders.await(page.findViewById(R.id.pb_jy_qq_xj_amount), "0\\.\\d+");
        afterQuoteMove(page.getWindow().getDecorView());
        row(rows, "50ETF购6月2600").findViewById(R.id.tv_cc_fanshou).performClick();
        String asked = OptionExerciseJobTest.dialogWith("确认快捷反手");
        assertTrue(asked, asked.matches("(?s).*数量：10\n方向：卖出平仓\n.*数量：10\n方向：卖出开仓\n.*"));
        // Counted just before the confirm, so the comparison below counts only the toasts the two
        // orders cause.
        int toasts = ShadowToast.shownToastCount();
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认快捷反手");

        assertEquals(R.drawable.pb_position_yiwu, side(rows, "50ETF购6月2600 10 10 ", R.drawable.pb_position_yiwu));
        // one order number told for the close, one for the reverse open
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
    }

    /** Pumps until the quotes shown under root change (10 s at most). */
    static void afterQuoteMove(View root) {
        // Compares the whole text under root, so any change there counts as a move, not only a
        // quote's. After 10 s it returns without failing.
        String before = AppDriver.texts(root);
        long end = System.currentTimeMillis() + 10000;
        while (AppDriver.texts(root).equals(before) && System.currentTimeMillis() < end) {
            AppDriver.pump(20);
        }
    }

    /** The row of the holdings list that shows name, as the list's adapter draws it. */
    static View row(ListView rows, String name) {
        // Builds each row from the adapter and returns the first whose text contains name, so a
        // longer name containing it would also match.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (AppDriver.texts(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not held:\n" + TradeOrders.texts(rows));
    }

    /**
     * Pumps until a holdings row starts with text and, unless want is 0, shows the side icon want (10 s at most);
     * returns the row's side icon (the one before its name).
     */
    static int side(ListView rows, String text, int want) {
        long end = System.currentTimeMillis() + 10000;
        // Stays 0 until a matching row is found. When time runs out, the last icon seen is
        // returned: a row with the wrong icon yields that icon, and a missing row yields 0, for
        // the caller's assert to catch.
        int icon = 0;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                // Newlines become spaces so that the expected text can be written as one line of
                // name and counts.
                if (AppDriver.texts(row).replace('\n', ' ').startsWith(text)) {
                    TextView name = row.findViewById(R.id.tv_position_name);
                    // Index 0 of getCompoundDrawables is the left drawable, the side icon before
                    // the name.
                    icon = shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId();
                    if (want == 0 || icon == want) {
                        return icon;
                    }
                }
            }
            AppDriver.pump(50);
        }
        return icon;
    }
}
