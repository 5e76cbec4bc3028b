package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: today's orders on the futures page: an order at the opposite price fills and shows under 成交; an order
 * typed on the price pad below the market waits under 可撤, its cancel button asks, and the order turns 已撤.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelOrderJobTest {

    @Test
    public void dealsAndCancel() {
        FragmentActivity page = TradeOrders.futuresOrderPage();
        View root = page.getWindow().getDecorView();
        TradeOrders.pickContract(page, "rb2710");

        page.findViewById(R.id.edit_price).performClick();
        TradeOrders.lastWindow().findViewById(R.id.btn_price_duishoujia).performClick();
        page.findViewById(R.id.rl_btn_buy).performClick();
        // the stand-in fills at once, or at its next match when a tick has just moved the price past the order's
        String deals;
        long end = System.currentTimeMillis() + 20000;
        do {
            AppDriver.pump(1000);
            TradeLogin.click(root, "委托");
            TradeLogin.click(root, "成交");
            AppDriver.pump(1000);
            deals = TradeOrders.texts(page.findViewById(R.id.fl_fragment_container));
        } while (!deals.contains("螺纹2710 买开") && System.currentTimeMillis() < end);
        assertTrue(deals, deals.matches("(?s).*螺纹2710 买开 \\d+ 1 \\d\\d:\\d\\d:\\d\\d.*"));

        page.findViewById(R.id.edit_price).performClick();
        View pad = TradeOrders.lastWindow();
        for (String key : new String[] {"3", "4", "0", "0"}) {
            TradeLogin.click(pad, key);
        }
        page.findViewById(R.id.rl_btn_buy).performClick();
        AppDriver.pump(1000);
        TradeLogin.click(root, "可撤");
        AppDriver.pump(1000);
        View orders = page.findViewById(R.id.fl_fragment_container);
        assertTrue(TradeOrders.texts(orders), TradeOrders.texts(orders).contains("螺纹2710 买开 3400 0/1 已报 撤单"));
        ListView rows = TradeOrders.find(orders, ListView.class);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.pb_tv_qh_cedan).performClick();
        AppDriver.pump(200);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("撤单确认"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认");
        AppDriver.pump(1500);
        assertEquals("撤单请求已发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TradeOrders.texts(orders), TradeOrders.texts(orders).contains("螺纹2710 买开 3400 0/1 已撤"));
    }
}
