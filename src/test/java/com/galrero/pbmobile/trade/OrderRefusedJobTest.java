/*
 * Logs in stock account 10001 from app launch, confirms the risk notice, opens the buy page for
 * 600000 and taps the order button twice, each time with one field left blank. Each tap is checked
 * by the toast the page shows, with no order sent.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: orders that cannot go: the stock page refuses an empty quantity or price itself. */
@RunWith(RobolectricTestRunner.class)
public class OrderRefusedJobTest {

    @Test
    public void refusals() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "0", "10001", "111111");
        // the stock account's risk assessment has run out: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "stock", "买入");
        ((EditText) page.findViewById(R.id.pb_zq_xd_code)).setText("600000");
        EditText price = page.findViewById(R.id.pb_zq_xd_price);
        EditText amount = page.findViewById(R.id.pb_zq_xd_amount);
        View order = page.findViewById(R.id.pb_zq_xd_trade_btn);

        price.setText("7.80");
        // Price is set and quantity is blank, so the latest toast must be the quantity prompt.
        amount.setText("");
        order.performClick();
        assertEquals("请输入委托数量", ShadowToast.getTextOfLatestToast());
        // Quantity is filled again first, so only the price is missing on the second tap and the
        // price prompt is the one expected.
        amount.setText("100");
        price.setText("");
        order.performClick();
        assertEquals("请输入委托价格", ShadowToast.getTextOfLatestToast());
    }
}
