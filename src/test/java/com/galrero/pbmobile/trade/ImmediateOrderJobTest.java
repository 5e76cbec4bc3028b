/*
 * Checks that the futures price pad builds an over-the-opponent FOK buy. The pad's 对手价 and then 超价
 * keys must turn the price field into 对手超一, FOK is set, and the buy is sent. The 成交 tab must then
 * show a one-lot buy-open fill of rb2710, and the 委托 tab must show the order marked FOK with 1/1.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the futures price pad's 超价 and FOK keys: 对手价, 超价 and FOK buy a tick past the ask as an FOK order, which fills. */
@RunWith(RobolectricTestRunner.class)
public class ImmediateOrderJobTest {

    @Test
    public void overPriceFokFills() {
        FragmentActivity page = TradeOrders.futuresOrderPage();
        View root = page.getWindow().getDecorView();
        TradeOrders.pickContract(page, "rb2710");

        page.findViewById(R.id.edit_price).performClick();
        // The pad is taken as the latest window, the one opened by the tap on the price field, so
        // that tap must come first.
        View pad = TradeOrders.lastWindow();
        pad.findViewById(R.id.btn_price_duishoujia).performClick();
        pad.findViewById(R.id.btn_price_chaojia).performClick();
        assertEquals("对手超一", ((TextView) page.findViewById(R.id.edit_price)).getText().toString());
        pad.findViewById(R.id.pb_key_fok).performClick();
        page.findViewById(R.id.rl_btn_buy).performClick();
        AppDriver.pump(1000);
        TradeLogin.click(root, "成交");
        AppDriver.pump(1000);
        String deals = TradeOrders.texts(page.findViewById(R.id.fl_fragment_container));
        assertTrue(deals, deals.matches("(?s).*螺纹2710 买开 \\d+ 1 .*"));

        TradeLogin.click(root, "委托");
        AppDriver.pump(1000);
        String orders = TradeOrders.texts(page.findViewById(R.id.fl_fragment_container));
        assertTrue(orders, orders.matches("(?s).*螺纹2710 买开 \\d+ FOK 1/1 .*"));
    }
}
