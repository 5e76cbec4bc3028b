/*
 * Enters a credit buy on the margin order page. Typing a code must fill in the name, the market
 * price is read and cut to 95%, and 融资买入 is chosen so that the maximum quantity appears. One press
 * of the plus key must make the amount 100, as the confirm dialog checks. After the confirm, the
 * order toast is checked and the today panel must list the buy at the lowered price.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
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
 * Job: margin buy (guide link 买入): with a typed code and price, 融资买入 (offered beside the plain buy) shows the
 * maximum quantity on credit; 100 shares bought on credit at a limit below the market after the confirm dialog wait
 * under 委托.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginOrderJobTest {

    @Test
    public void creditBuy() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "5", "10002", "111111");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "margin", "买入");
        ((EditText) page.findViewById(R.id.pb_zq_xd_code)).setText("601318");
        TextView max = page.findViewById(R.id.pb_zq_xd_max_amount);
        TradeOrders.await(page.findViewById(R.id.pb_zq_xd_name), "中国平安");
        EditText price = page.findViewById(R.id.pb_zq_xd_price);
        // 5% below the market: a limit order waits
        String low = String.format("%.2f", Math.floor(Float.parseFloat(TradeOrders.await(price, "\\d+\\.\\d+")) * 95) / 100);
        price.setText(low);
        page.findViewById(R.id.pb_zq_rzrq_buy_credit).performClick();
        assertTrue(TradeOrders.await(max, "可买：\\d+").matches("可买：\\d+"));
        page.findViewById(R.id.pb_zq_xd_amount_plus).performClick();
        page.findViewById(R.id.pb_zq_xd_trade_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("买入确认") && asked.contains("中国平安 601318") && asked.contains("价格：" + low) && asked.contains("数量：100"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认");
        AppDriver.pump(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        page.findViewById(R.id.pb_zq_panel_today).performClick();
        // Waits for the row text built from the same low string, so name, code, side, price and
        // quantity are all matched together.
        String orders = TradeOrders.awaitTexts(page.findViewById(R.id.pb_zq_xd_panel_container), "中国平安 601318 买入 " + low + " 100");
        assertTrue(orders, orders.contains("中国平安 601318 买入 " + low + " 100"));
    }
}
