/*
 * Places a gold buy-to-open order from the guide link's order page and checks its effects. The
 * contract picker popup is opened and its second row chosen. The test then waits for the funds and
 * the bid price to show two decimals, and records the funds text and the held-lots row. After the
 * buy, the confirm dialog must name the contract and the direction. The order toast, the held lots
 * rising to 3 and any change in the funds text are then checked.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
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
 * Job: gold order entry (guide link 下单): pick 黄金延期 in the contract list, buy to open, confirm the net-position
 * order; it is accepted, the held lots grow from 2 to 3 and the available funds drop.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldOrderJobTest {

    @Test
    public void buyToOpen() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "7", "10004", "111111");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "gold", "下单");
        View root = page.getWindow().getDecorView();
        page.findViewById(R.id.gjs_jy_option_choose).performClick();
        ListView list = TradeOrders.lastWindow().findViewById(R.id.zq_shijailist);
        assertTrue(TradeOrders.texts(list).startsWith("黄金99.99 \n黄金延期 \n"));
        // Position 1 is the second entry, the one the prefix check just before requires to be
        // 黄金延期.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TextView funds = page.findViewById(R.id.pb_jy_zq_ky_amount);
        TradeOrders.await(funds, "\\d+\\.\\d\\d");
        TradeOrders.await(page.findViewById(R.id.pb_gjs_bid_price), "\\d+\\.\\d\\d");
        // Read only after both awaits, so the final comparison is against a filled-in amount and
        // not an empty field.
        String fundsBefore = funds.getText().toString();
        assertTrue(TradeOrders.texts(root), TradeOrders.texts(root).contains("黄金延期 2 2 "));

        page.findViewById(R.id.order_buy_in_open).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("合约：黄金延期(AuT+D)") && asked.contains("方向：买入开仓"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认自动净仓");
        // Gives the order reply 1.5 s to arrive before the toast is read.
        AppDriver.pump(1500);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        String holdings = TradeOrders.awaitTexts(root, "黄金延期 3 3 ");
        assertTrue(holdings, holdings.contains("黄金延期 3 3 "));
        assertNotEquals(fundsBefore, funds.getText().toString());
    }
}
