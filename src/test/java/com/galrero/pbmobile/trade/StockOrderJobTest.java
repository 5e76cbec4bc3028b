/*
 * Logs in stock account 10001, types 000001 on the buy page and waits for the name and the 可买 line
 * to fill, keeping the price the page put in. One tap on plus and one on the order button open the
 * buy confirm dialog, whose price and 100 shares are checked before 确认. The job ends on the order
 * number toast and on the new row under the holdings tab.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: stock buy (guide link 买入): a typed code fills name, price and maximum quantity; 100 shares; the confirm
 * dialog; the order is accepted and the bought shares show under 持仓 (sellable the next day).
 */
@RunWith(RobolectricTestRunner.class)
public class StockOrderJobTest {

    @Test
    public void buyWithConfirm() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "0", "10001", "111111");
        // the stock account's risk assessment has run out: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "stock", "买入");
        ((EditText) page.findViewById(R.id.pb_zq_xd_code)).setText("000001"); // also 上证指数's code: the index is not the one taken
        assertEquals("平安银行", TradeOrders.await(page.findViewById(R.id.pb_zq_xd_name), "平安银行"));
        // await waits for 可买： followed by digits, and matches then checks that the whole text is
        // only that.
        assertTrue(TradeOrders.await(page.findViewById(R.id.pb_zq_xd_max_amount), "可买：\\d+").matches("可买：\\d+"));
        // The price the page filled in is kept to compare with the confirm dialog's price line.
        String price = ((TextView) page.findViewById(R.id.pb_zq_xd_price)).getText().toString();

        page.findViewById(R.id.pb_zq_xd_amount_plus).performClick();
        page.findViewById(R.id.pb_zq_xd_trade_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("买入确认") && asked.contains("价格：" + price) && asked.contains("数量：100"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认");
        AppDriver.pump(1000);
        // A toast that starts with 委托编号： means the order was accepted.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));

        View panel = page.findViewById(R.id.pb_zq_xd_panel_container);
        page.findViewById(R.id.pb_zq_panel_position).performClick();
        AppDriver.pump(500);
        String holdings = TradeOrders.texts(panel);
        // The row shows 100 held and 0 sellable, since bought shares sell only the next day.
        assertTrue(holdings, holdings.contains("平安银行 000001 100 0 "));
    }
}
