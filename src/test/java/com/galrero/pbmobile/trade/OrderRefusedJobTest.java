package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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

/**
 * Job: orders that cannot go: the stock page refuses an empty quantity or price itself; a price above the limit and
 * a quantity beyond the funds go to the trade server, whose refusal shows in a dialog.
 */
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
        amount.setText("");
        order.performClick();
        assertEquals("请输入委托数量", ShadowToast.getTextOfLatestToast());
        amount.setText("100");
        price.setText("");
        order.performClick();
        assertEquals("请输入委托价格", ShadowToast.getTextOfLatestToast());

        String badPrice = send(page, price, "99.99", amount, "100");
        assertTrue(badPrice, badPrice.contains("委托价格超出涨跌停范围"));
        String noFunds = send(page, price, "7.80", amount, "9000000");
        assertTrue(noFunds, noFunds.contains("可用资金不足"));
    }

    /** Enters price and quantity, orders, confirms and returns the texts of the dialog that answers. */
    private static String send(FragmentActivity page, EditText price, String p, EditText amount, String a) {
        price.setText(p);
        amount.setText(a);
        page.findViewById(R.id.pb_zq_xd_trade_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认");
        long end = System.currentTimeMillis() + 5000;
        Dialog answer;
        while ((answer = ShadowDialog.getLatestDialog()) == confirm || !answer.isShowing()
                || !AppDriver.texts(answer.getWindow().getDecorView()).startsWith("委托\n")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer to the order");
            }
            AppDriver.pump(50);
        }
        String texts = AppDriver.texts(answer.getWindow().getDecorView());
        TradeLogin.click(answer.getWindow().getDecorView(), "确认");
        return texts;
    }
}
