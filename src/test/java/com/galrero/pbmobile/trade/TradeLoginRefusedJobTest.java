/*
 * Opens the login page, picks type 8 and taps the login button three times: with both fields
 * empty, with only the account filled, and with a wrong password. Each time it reads the latest
 * dialog and dismisses it with 确认. Only after the server's refusal does it type the right password
 * and wait for the guide fragment. assertDialog both checks and closes a dialog, so each step
 * starts with none showing.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: an empty account or password is refused with the app's message; a wrong password shows the server's, then the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginRefusedJobTest {

    @Test
    public void refusesEmptyFieldsAndWrongPassword() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLoginFragment page = TradeLogin.openLoginPage(main);
        TradeLogin.chooseType(main, page, "8");
        View root = page.getView();
        View login = root.findViewById(R.id.btn_trade_login);

        // Nothing is typed yet, so the account check is the one expected to answer first.
        login.performClick();
        assertDialog("账户不能为空!");

        TradeLogin.typeInto(root.findViewById(R.id.edit_zhanghu), "10005");
        login.performClick();
        assertDialog("密码不能为空!");

        TradeLogin.typeInto(root.findViewById(R.id.edit_mima), "123456");
        login.performClick();
        long end = System.currentTimeMillis() + 10000;
        // The server's answer arrives later. The latest dialog is read again on every pass, and
        // until the answer comes it is the closed empty-password dialog, so the loop waits for the
        // new text instead of checking too early.
        while (!AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("交易密码错误")
                && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        assertDialog("交易密码错误");
        // A refused login must leave main without the guide.
        assertNull(TradeLogin.shown(main, TradeGuideFragment.class));

        // 确认 cleared the password; the right one logs in
        TradeLogin.typeInto(root.findViewById(R.id.edit_mima), "111111");
        login.performClick();
        assertNotNull(TradeLogin.waitFor(main, TradeGuideFragment.class, 15000));
    }

    /**
     * On a missing message the assertion fails with all the dialog's texts. Tapping 確认 leaves the
     * dialog closed, which the next step relies on.
     */
    private static void assertDialog(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String texts = AppDriver.texts(d.getWindow().getDecorView());
        assertTrue(texts, texts.contains(message));
        TradeLogin.click(d.getWindow().getDecorView(), "确认");
    }
}
