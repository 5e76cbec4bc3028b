/*
 * Drives the app from its main screen to a spot contract's detail, taps the buy button and follows
 * it into the trade login activity. After typing an account and password into the login fragment
 * and tapping login, it polls the latest dialog until one names the contract. It then requires
 * that dialog to also show 买入. The private view helper returns a dialog's decor view, so text
 * searches cover the dialog's whole window.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.await;
import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.TradeLogin;
import com.galrero.pbmobile.trade.TradeLoginFragment;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: 快买 (the buy button) on a spot contract's detail, not logged in, opens the spot trade login; logged in to spot, the quick order dialog shows the contract and its 买入. */
@RunWith(RobolectricTestRunner.class)
public class SpotTradeJobTest {

    @Test
    public void buyFromDetail() {
        PbFirstMainActivity main = AppDriver.startToMain();
        Activity detail = DetailUi.openFromQuotes(main, "现货", "渤海鸡蛋");
        tap(root(detail), "快买");
        // AppDriver.next waits up to 3000 ms for the activity the detail starts; the assertion
        // message names whatever opened, so a wrong screen shows up in the failure.
        Activity login = AppDriver.next(detail, 3000);
        assertTrue("buy opened " + login, login instanceof PbTradeLoginActivity);
        TradeLoginFragment page = TradeLogin.waitFor((PbTradeLoginActivity) login, TradeLoginFragment.class, 3000);
        await(page.getView(), "现货交易", 2000);
        TradeLogin.typeInto(page.getView().findViewById(R.id.edit_zhanghu), "10006");
        TradeLogin.typeInto(page.getView().findViewById(R.id.edit_mima), "111111");
        page.getView().findViewById(R.id.btn_trade_login).performClick();
        long end = System.currentTimeMillis() + 10000;
        Dialog order = null;
        // The latest dialog is fetched again on every pass because another dialog may show before
        // the order dialog; the loop ends once a dialog containing the contract name appears or
        // the ten seconds run out.
        while (System.currentTimeMillis() < end && (order == null || DetailUi.find(view(order), "渤海鸡蛋") == null)) {
            AppDriver.pump(100);
            order = ShadowDialog.getLatestDialog();
        }
        // On failure the message is the text of the last dialog seen, or "no dialog" when none
        // ever showed.
        assertTrue(order == null ? "no dialog" : AppDriver.texts(view(order)), order != null && DetailUi.find(view(order), "渤海鸡蛋") != null
                && DetailUi.find(view(order), "买入") != null);
    }

    private static android.view.View view(Dialog d) {
        return d.getWindow().getDecorView();
    }
}
