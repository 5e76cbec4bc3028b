/*
 * Logs in to stock account 10001 first and checks the guide's page. For every other type in the
 * table it opens the account list from the guide and chooses to log in another account. It fills
 * in type, account and password, waits for that login screen to finish, then checks that the same
 * guide fragment now loads the type's index page. Every round reuses one main activity and one
 * guide.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: log in to a trade account of each type the configuration supports; the guide page of that type opens. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginJobTest {

    @Test
    public void logsInToEachType() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeGuideFragment guide = TradeLogin.login(main, "0", "10001", "111111");
        TradeLogin.assertGuidePage(guide, "stock/index.html");
        // Each row is a type code, an account and the folder whose index page the guide must load
        // after that login.
        String[][] others = {{"5", "10002", "margin"}, {"6", "10003", "option"}, {"7", "10004", "gold"},
                {"8", "10005", "future"}, {"10", "10006", "spot"}};
        for (String[] t : others) {
            // the guide's account button, then 登录其他账号 on the account list
            Activity accounts = TradeLogin.open(main, guide.getView().findViewById(R.id.img_public_head_right_user));
            FragmentActivity other = (FragmentActivity) TradeLogin.open(accounts, accounts.findViewById(R.id.btn_trade_login_other_account));
            TradeLogin.fill(other, TradeLogin.shown(other, TradeLoginFragment.class), t[0], t[1], "111111");
            long end = System.currentTimeMillis() + 15000;
            // The login screen finishing is the sign of success. A refused login leaves it open,
            // and the assertion then prints its visible texts. The loop pumps for up to 15 s.
            while (!other.isFinishing() && System.currentTimeMillis() < end) {
                AppDriver.pump(50);
            }
            assertTrue("login " + t[1] + " did not finish: " + AppDriver.texts(other.getWindow().getDecorView()), other.isFinishing());
            // Main is resumed before the guide is checked, because the login screen lay over it.
            TradeLogin.resume(main);
            TradeLogin.assertGuidePage(guide, t[2] + "/index.html");
        }
    }
}
