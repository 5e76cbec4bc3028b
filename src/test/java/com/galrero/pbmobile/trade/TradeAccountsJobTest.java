/*
 * Runs one account life cycle across several screens. It logs in futures account 10005 with 记住
 * ticked, logs in stock account 10001 through the accounts screen's 登录其他账号 button, switches back
 * to futures from the accounts list, and logs both out until the login page returns. Screens
 * started by a tap are taken with TradeLogin.open, and main is resumed by hand once they finish.
 * List rows are built and found through the adapter with row and position. The end checks that
 * only the remembered account is filled in on the login page.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: remembered account, log in another account, account switch, log out. */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountsJobTest {

    @Test
    public void remembersSwitchesAndLogsOut() {
        PbFirstMainActivity main = AppDriver.startToMain();
        // futures account 10005 with 记住 ticked
        TradeLoginFragment page = TradeLogin.openLoginPage(main);
        TradeLogin.chooseType(main, page, "8");
        // Ticking 记住 before this login makes 10005 the account filled in at the end.
        page.getView().findViewById(R.id.cb_save_zhanghu).performClick();
        TradeLogin.typeInto(page.getView().findViewById(R.id.edit_zhanghu), "10005");
        TradeLogin.typeInto(page.getView().findViewById(R.id.edit_mima), "111111");
        page.getView().findViewById(R.id.btn_trade_login).performClick();
        // Allows up to 15 s for the login to finish and the guide to show.
        TradeGuideFragment guide = TradeLogin.waitFor(main, TradeGuideFragment.class, 15000);
        TradeLogin.assertGuidePage(guide, "future/index.html");

        // log in another account: stock 10001 through 登录其他账号
        Activity accounts = TradeLogin.open(main, guide.getView().findViewById(R.id.img_public_head_right_user));
        FragmentActivity other = (FragmentActivity) TradeLogin.open(accounts, accounts.findViewById(R.id.btn_trade_login_other_account));
        // The other-account screen shows its own login page, so its type list is driven from that
        // screen.
        page = TradeLogin.shown(other, TradeLoginFragment.class);
        TradeLogin.chooseType(other, page, "0");
        CheckBox remember = page.getView().findViewById(R.id.cb_save_zhanghu);
        assertTrue(remember.isChecked()); // 记住 stays ticked as last chosen; untick it for this account
        remember.performClick();
        TradeLogin.typeInto(page.getView().findViewById(R.id.edit_zhanghu), "10001");
        TradeLogin.typeInto(page.getView().findViewById(R.id.edit_mima), "111111");
        page.getView().findViewById(R.id.btn_trade_login).performClick();
        // The other-account screen finishes once the stock login succeeds, and main is then
        // resumed by hand so the guide reloads.
        waitFinishing(other);
        TradeLogin.resume(main);
        TradeLogin.assertGuidePage(guide, "stock/index.html");

        // account switch: both accounts listed; tapping the futures one makes it current
        accounts = TradeLogin.open(main, guide.getView().findViewById(R.id.img_public_head_right_user));
        ListView list = accounts.findViewById(R.id.lv_trade_account_switch);
        // Two rows, one for each logged-in account.
        assertEquals(2, list.getAdapter().getCount());
        int futures = position(list, "10005");
        list.performItemClick(row(list, futures), futures, futures);
        // Picking a row finishes the accounts screen at once.
        assertTrue(accounts.isFinishing());
        TradeLogin.resume(main);
        TradeLogin.assertGuidePage(guide, "future/index.html");

        // log out of both; with none left the login page opens, the remembered futures account filled in (the
        // stock account, logged in without 记住, is not)
        accounts = TradeLogin.open(main, guide.getView().findViewById(R.id.img_public_head_right_user));
        list = accounts.findViewById(R.id.lv_trade_account_switch);
        // The stock account goes first, which leaves one row, the futures account, at position 0.
        logout(list, position(list, "10001"));
        assertEquals(1, list.getAdapter().getCount());
        logout(list, 0);
        assertTrue(accounts.isFinishing());
        // With no account left, the accounts screen starts the main screen's page; backToMain
        // delivers that intent to main.
        TradeLogin.backToMain(accounts, main);
        page = TradeLogin.waitFor(main, TradeLoginFragment.class, 5000);
        TradeLogin.chooseType(main, page, "8");
        // The futures type fills in the remembered 10005.
        assertEquals("10005", ((TextView) page.getView().findViewById(R.id.edit_zhanghu)).getText().toString());
        TradeLogin.chooseType(main, page, "0");
        // The stock type leaves the account empty, since 10001 was logged in with 记住 unticked.
        assertEquals("", ((TextView) page.getView().findViewById(R.id.edit_zhanghu)).getText().toString());
    }

    /**
     * Taps the row's logout button, checks that the dialog asks 确认退出该账号吗？ and confirms it; the
     * caller then checks the row count.
     */
    private static void logout(ListView list, int position) {
        row(list, position).findViewById(R.id.btn_already_acc_logout).performClick();
        AppDriver.pump(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(d.getWindow().getDecorView()).contains("确认退出该账号吗？"));
        TradeLogin.click(d.getWindow().getDecorView(), "确认");
    }

    /**
     * Builds the row view for a position with no view to reuse, so its texts can be read and its
     * buttons tapped.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first row whose texts contain the account, or throws an AssertionError naming
     * the account if no row does.
     */
    private static int position(ListView list, String account) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppDriver.texts(row(list, i)).contains(account)) {
                return i;
            }
        }
        throw new AssertionError(account + " not listed");
    }

    /**
     * Pumps in 50 ms steps until the activity finishes or 15 s pass; a failure carries the
     * screen's texts, such as an error message it shows.
     */
    private static void waitFinishing(Activity a) {
        long end = System.currentTimeMillis() + 15000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        assertTrue(AppDriver.texts(a.getWindow().getDecorView()), a.isFinishing());
    }
}
