/*
 * Logs in an options account, confirms the risk notice, and opens the covered lock page from the
 * option guide. It selects the 50ETF holding, raises the quantity and locks 100 shares, then
 * unlocks them the same way. Each time it waits for the row's lockable and locked figures to move
 * and checks that no 请求中 dialog is still showing. Last, it switches to the order tab and requires
 * both orders listed as 已成.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Covered options: 100 shares of the underlying are locked, then unlocked again; both orders show under 锁定委托 and the request dialog closes after each. */
@RunWith(RobolectricTestRunner.class)
public class CoveredLockJobTest {

    @Test
    public void locksAndUnlocksTheUnderlying() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "6", "10003", "111111");
        // the account's risk assessment runs out soon: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity bdsd = GuideLink.open(main, "option", "备兑锁定");
        ListView rows = bdsd.findViewById(R.id.lv_bdzqcc);
        // The row text starts with code, name, lockable quantity and locked quantity, one per
        // line.
        NewShareJobTest.waitFor(rows, "510050\n50ETF\n100000\n0\n");
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // One tap of the add control sets the quantity that the confirm dialog then shows as 100.
        bdsd.findViewById(R.id.bdsd_addamount).performClick();
        bdsd.findViewById(R.id.btn_suoding).performClick();
        OptionExerciseJobTest.dialogWith("锁定数量：100");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认锁定");
        // lockable / locked
        NewShareJobTest.waitFor(rows, "50ETF\n99900\n100\n");
        loadingClosed();

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        bdsd.findViewById(R.id.bdsd_addamount).performClick();
        bdsd.findViewById(R.id.btn_jiesuo).performClick();
        OptionExerciseJobTest.dialogWith("解锁数量：100");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认解锁");
        // After the unlock the figures return to 100000 and 0.
        NewShareJobTest.waitFor(rows, "50ETF\n100000\n0\n");
        loadingClosed();

        // both orders under 锁定委托
        bdsd.findViewById(R.id.rb_bdwt).performClick();
        // awaitTexts waits for the unlock row, since it is the later of the two orders.
        String orders = TradeOrders.awaitTexts(bdsd.findViewById(R.id.lv_bdsdwt), "510050 解锁 100 ");
        assertTrue(orders, orders.contains("510050 锁定 100 已成") && orders.contains("510050 解锁 100 已成"));
    }

    /** the page's 请求中 dialog, opened with the order, is closed by its replies */
    private static void loadingClosed() {
        // Every dialog shown during the test is checked: any that is still showing and contains
        // 请求中 fails the test, while dismissed dialogs pass.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("请求中"));
        }
    }
}
