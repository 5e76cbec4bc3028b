/*
 * Logs in futures account 10005 and expects the statement screen. It then tries the same account
 * again from the account list and expects the 账号已登录! dialog. Next it logs that account out,
 * returns to main and logs in again, expecting the guide but no statement. opened removes every
 * intent it passes, so a later call sees only those still queued.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rules of logging in again: an account already logged in is refused (账号已登录!); the futures settlement
 * statement opens at the first login of a trade day only, not when the same account logs in again that day.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeReloginTest {

    @Test
    public void refusesALoggedInAccountAndShowsTheStatementOncePerTradeDay() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeGuideFragment guide = TradeLogin.login(main, "8", "10005", "111111");
        // The first login of the trade day must start the statement screen.
        assertTrue(opened(main, PbTradeJSDActivity.class));

        Activity accounts = TradeLogin.open(main, guide.getView().findViewById(R.id.img_public_head_right_user));
        FragmentActivity other = (FragmentActivity) TradeLogin.open(accounts, accounts.findViewById(R.id.btn_trade_login_other_account));
        TradeLogin.fill(other, TradeLogin.shown(other, TradeLoginFragment.class), "8", "10005", "111111");
        // Only 200 ms are pumped, and then the latest dialog is read directly instead of being
        // waited for.
        AppDriver.pump(200);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("账号已登录!"));
        TradeLogin.click(d.getWindow().getDecorView(), "确认");
        // The second login screen is closed by hand, because a refused login leaves it open.
        other.finish();
        TradeLogin.resume(main);

        // log out, log in again the same day: no statement
        accounts = TradeLogin.open(main, guide.getView().findViewById(R.id.img_public_head_right_user));
        ListView list = accounts.findViewById(R.id.lv_trade_account_switch);
        // The first row of the account list is taken as the logged-in futures account. Its logout
        // button asks for confirmation in a dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_already_acc_logout).performClick();
        AppDriver.pump(100);
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        TradeLogin.backToMain(accounts, main);
        AppDriver.pump(200);
        // After logout, main must offer the login fragment in place of the guide.
        TradeLoginFragment page = TradeLogin.waitFor(main, TradeLoginFragment.class, 5000);
        TradeLogin.fill(main, page, "8", "10005", "111111");
        assertTrue(TradeLogin.waitFor(main, TradeGuideFragment.class, 15000) != null);
        // A statement screen started by this second login would still be in the queue and be found
        // within the 3 s poll.
        assertFalse(opened(main, PbTradeJSDActivity.class));
    }

    /** Whether main started a screen of the class within 3 s (the others it started are passed over). */
    private static boolean opened(Activity main, Class<?> c) {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Intent i = shadowOf(main).getNextStartedActivity();
            // Intents of other classes are dropped from the queue, not put back.
            if (i != null && i.getComponent().getClassName().equals(c.getName())) {
                return true;
            }
            AppDriver.pump(50);
        }
        return false;
    }
}
