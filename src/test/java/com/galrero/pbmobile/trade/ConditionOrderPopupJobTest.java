/*
 * Picks a DCE contract on the futures order page and checks that the price label matches the
 * latest price from PbHQService. It then opens the price pad's 市价 list, chooses its only entry,
 * and checks the price field and the buy button. Finally it buys and requires a numbered order
 * listed as filled. lastPrice formats the service's raw price the way the page shows it, so the
 * two strings can be compared directly.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: the price mode list of the futures order page. A contract of the DCE (not held, so only the page's own
 * subscription brings its quote) shows the quote stand-in's latest price once picked; the price pad's 市价 lists the
 * market's order types (ConditionOrderPopup's table), 普通市价 chosen shows in the price field and on the buy button,
 * and the buy goes out as a market order that the stand-in fills.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionOrderPopupJobTest {

    @Test
    public void marketOrderFromPriceModeList() {
        FragmentActivity page = TradeOrders.futuresOrderPage();
        View root = page.getWindow().getDecorView();

        TradeOrders.pickContract(page, "i2709");
        TextView last = page.findViewById(R.id.tv_new_price);
        // If the label differs, one extra 200 ms pump lets a price tick settle; a second mismatch
        // fails the assertion below.
        if (!last.getText().toString().equals(lastPrice())) {
            AppDriver.pump(200); // the stand-in's tick may have moved the price just now
        }
        assertEquals(lastPrice(), last.getText().toString());

        page.findViewById(R.id.edit_price).performClick();
        View pad = TradeOrders.lastWindow();
        pad.findViewById(R.id.pb_key_sj).performClick();
        ListView modes = pad.findViewById(R.id.listview);
        // This market must list exactly one order type.
        assertEquals(1, modes.getAdapter().getCount());
        assertEquals("普通市价", AppDriver.texts(modes.getAdapter().getView(0, null, modes)).trim());
        // Clicking a freshly built view of row 0 selects the first mode.
        modes.performItemClick(modes.getAdapter().getView(0, null, modes), 0, 0);
        assertEquals("普通市价", ((TextView) page.findViewById(R.id.edit_price)).getText().toString());
        assertEquals("市价", ((TextView) page.findViewById(R.id.tv_btn_buy_price)).getText().toString());

        page.findViewById(R.id.rl_btn_buy).performClick();
        AppDriver.pump(1000);
        // A toast beginning 委托编号： shows the order was accepted.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        TradeLogin.click(root, "委托");
        AppDriver.pump(1000);
        String orders = TradeOrders.texts(page.findViewById(R.id.fl_fragment_container));
        assertTrue(orders, orders.contains("铁矿2709 买开") && orders.contains("1/1 已成"));
    }

    /** The quote stand-in's latest price of i2709 (one decimal) as the page writes it. */
    private static String lastPrice() {
        // Element 0 of getPriceInfo is divided by 10 and formatted with one decimal: for example,
        // 8125 becomes "812.5".
        return String.format("%.1f", PbHQService.getPriceInfo(2100, "i2709")[0] / 10.0);
    }
}
