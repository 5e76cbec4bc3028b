/*
 * Logs in a stock account, confirms the risk-assessment notice and walks the IPO pages. It checks
 * the new-share list with the account's quota, subscribes 2000 by hand through the amount keypad
 * and confirm dialog, then queries the allotment numbers and the winnings. The waitFor helper
 * polls a view's text until the reply each step depends on is shown; other tests in the package
 * use it too.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** IPO: the day's new shares with the account's quota, a subscription typed on the amount keypad, then the lots it got. */
@RunWith(RobolectricTestRunner.class)
public class NewShareJobTest {

    @Test
    public void subscribesANewShareAndFindsItsLots() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "0", "10001", "111111");
        // the stock account's risk assessment has run out: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity xgsg = GuideLink.open(main, "stock", "新股申购");
        String list = waitFor(xgsg.getWindow().getDecorView(), "732888");
        assertTrue(list, list.contains("华晟科技") && list.contains("3000") && list.contains("4000"));

        TradeLogin.click(xgsg.getWindow().getDecorView(), "手工申购");
        Activity sgsg = AppDriver.next(xgsg, 3000);
        // Both waits are needed because either reply may arrive first, and the row's maximum is
        // read only after both.
        waitFor(sgsg.getWindow().getDecorView(), "3000");
        waitFor(sgsg.getWindow().getDecorView(), "732888"); // the quota and the list come in separate replies
        ListView rows = sgsg.findViewById(R.id.pb_qh_trade_cj_listview);
        // the row's maximum is the quantity offered, not the issue price
        assertEquals("14000", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_xg_maxsl)).getText().toString());
        // Selecting the first row picks that share for the subscription before any amount is
        // typed.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TradeLogin.typeInto(sgsg.findViewById(R.id.tv_zq_chose_sgsl), "");
        // The amount keypad is taken as the application's latest popup window.
        PopupWindow pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Clearing first drops any amount already in the field, so the keys below give exactly
        // 2000.
        pad.getContentView().findViewById(R.id.btn_count_clear).performClick();
        TradeLogin.click(pad.getContentView(), "2");
        TradeLogin.click(pad.getContentView(), "0");
        TradeLogin.click(pad.getContentView(), "0");
        TradeLogin.click(pad.getContentView(), "0");
        pad.getContentView().findViewById(R.id.btn_count_wc).performClick();
        sgsg.findViewById(R.id.sgsg_sg).performClick();
        // The subscribe button raises a confirm dialog; the order goes out only when it is
        // confirmed.
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AppDriver.pump(1000);
        sgsg.finish();

        // The allotment tab's query must list the numbers starting at 10000001 for the share just
        // subscribed.
        xgsg.findViewById(R.id.rb_ph).performClick();
        AppDriver.pump(100);
        TradeLogin.click(xgsg.findViewById(R.id.pb_framelayout_trade_other_activity), "查询");
        String lots = waitFor(xgsg.findViewById(R.id.pb_framelayout_trade_other_activity), "10000001");
        assertTrue(lots, lots.contains("732888") && lots.contains("2"));
        // The winnings tab is queried next, on the same frame.
        xgsg.findViewById(R.id.rb_zq).performClick();
        AppDriver.pump(100);
        TradeLogin.click(xgsg.findViewById(R.id.pb_framelayout_trade_other_activity), "查询");
        // 2 lots from 10000001 hold no number ending in 888: nothing won
        waitFor(xgsg.findViewById(R.id.pb_framelayout_trade_other_activity), "暂无记录");
    }

    /**
     * Polls in 50 ms pumps for up to five seconds until the text appears.
     */
    static String waitFor(View v, String text) {
        long end = System.currentTimeMillis() + 5000;
        while (!AppDriver.texts(v).contains(text) && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        String t = AppDriver.texts(v);
        // On a timeout the message carries everything shown, so the failure tells what the view
        // held instead.
        assertTrue(text + " not shown in:\n" + t, t.contains(text));
        // The text as last read is returned so callers can make further checks on it.
        return t;
    }
}
