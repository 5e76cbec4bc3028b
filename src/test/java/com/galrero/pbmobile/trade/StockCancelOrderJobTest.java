/*
 * Logs in stock account 10001, places a buy of one step of 600000 at 5% under the price the page
 * fills in, and cancels it from today's orders. The order row is checked in the panel's texts. The
 * tap that opens the row and the tap on its cancel button are both made on row views that the
 * list's adapter builds for position 0. The 撤单确认 dialog is confirmed, and the order must then be
 * gone from the panel.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: today's orders with cancel on the stock page: a buy below the market waits under 委托; its cancel button
 * asks 撤单确认 and the cancelled order leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class StockCancelOrderJobTest {

    @Test
    public void orderListedThenCancelled() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "0", "10001", "111111");
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "stock", "买入");
        ((EditText) page.findViewById(R.id.pb_zq_xd_code)).setText("600000");
        EditText price = page.findViewById(R.id.pb_zq_xd_price);
        // 5% below the market: the order waits
        String low = String.format("%.2f", Math.floor(Float.parseFloat(TradeOrders.await(price, "\\d+\\.\\d+")) * 95) / 100);
        price.setText(low);
        // One tap on the plus button gives quantity 100, the amount the order row is matched on
        // below.
        page.findViewById(R.id.pb_zq_xd_amount_plus).performClick();
        page.findViewById(R.id.pb_zq_xd_trade_btn).performClick();
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AppDriver.pump(1000);

        // The today tab shows the orders panel, and half a second of pumping lets its query reply
        // fill the list.
        page.findViewById(R.id.pb_zq_panel_today).performClick();
        AppDriver.pump(500);
        View panel = page.findViewById(R.id.pb_zq_xd_panel_container);
        assertTrue(TradeOrders.texts(panel), TradeOrders.texts(panel).contains("浦发银行 600000 买入 " + low + " 100"));
        ListView rows = TradeOrders.find(panel, ListView.class);
        // Row 0 is tapped twice: first its zq_trade_kc_layout, then its tv_kc_cd cancel button,
        // each on a view the adapter builds for that position.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.zq_trade_kc_layout).performClick();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_kc_cd).performClick();
        AppDriver.pump(200);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(confirm), AppDriver.texts(confirm).contains("撤单确认"));
        TradeLogin.click(confirm, "确认");
        AppDriver.pump(1500);
        // The toast only says the cancel was submitted; the check below shows the order left the
        // list.
        assertEquals("撤单请求已提交", ShadowToast.getTextOfLatestToast());
        assertFalse(TradeOrders.texts(panel), TradeOrders.texts(panel).contains("600000"));
    }
}
