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
import org.robolectric.shadows.ShadowToast;

/**
 * Job: the futures price pad's 超价 and FOK keys: 对手价 then 超价 buys a tick past the ask and fills; a typed price
 * below the market marked FOK cannot fill at once and is cancelled instead of waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmediateOrderJobTest {

    @Test
    public void overPriceFillsAndFokBelowMarketIsCancelled() {
        FragmentActivity page = TradeOrders.futuresOrderPage();
        View root = page.getWindow().getDecorView();
        TradeOrders.pickContract(page, "rb2710");

        page.findViewById(R.id.edit_price).performClick();
        View pad = TradeOrders.lastWindow();
        pad.findViewById(R.id.btn_price_duishoujia).performClick();
        pad.findViewById(R.id.btn_price_chaojia).performClick();
        assertEquals("对手超一", ((TextView) page.findViewById(R.id.edit_price)).getText().toString());
        page.findViewById(R.id.rl_btn_buy).performClick();
        AppDriver.pump(1000);
        TradeLogin.click(root, "成交");
        AppDriver.pump(1000);
        String deals = TradeOrders.texts(page.findViewById(R.id.fl_fragment_container));
        assertTrue(deals, deals.matches("(?s).*螺纹2710 买开 \\d+ 1 .*"));

        page.findViewById(R.id.edit_price).performClick();
        pad = TradeOrders.lastWindow();
        for (String key : new String[] {"3", "4", "0", "0"}) {
            TradeLogin.click(pad, key);
        }
        pad.findViewById(R.id.pb_key_fok).performClick();
        page.findViewById(R.id.rl_btn_buy).performClick();
        AppDriver.pump(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        TradeLogin.click(root, "委托");
        AppDriver.pump(1000);
        String orders = TradeOrders.texts(page.findViewById(R.id.fl_fragment_container));
        assertTrue(orders, orders.contains("螺纹2710 买开 3400 FOK 0/1 已撤"));
    }
}
