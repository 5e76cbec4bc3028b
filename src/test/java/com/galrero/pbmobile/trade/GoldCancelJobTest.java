/*
 * Logs in a gold account, opens its order page, and picks the second contract in the chooser. Once
 * a bid price shows, it buys to open at 520 and confirms the dialog. It keeps the order number
 * from the toast, then cancels that order from the 可撤 list. The test checks that the confirm
 * dialog repeats the number and price, and that the list ends up empty.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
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
 * Job: cancel on the gold order page: a buy to open typed at 520 (below the market) waits under 可撤; its cancel
 * icon asks 撤单确认 with the order's number and price; confirmed, the order leaves the 可撤 list.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldCancelJobTest {

    @Test
    public void cancelWaitingOrder() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "7", "10004", "111111");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "gold", "下单");
        View root = page.getWindow().getDecorView();
        page.findViewById(R.id.gjs_jy_option_choose).performClick();
        ListView contracts = TradeOrders.lastWindow().findViewById(R.id.zq_shijailist);
        // The chooser opens in a separate window; the row at index 1 is picked.
        contracts.performItemClick(contracts.getAdapter().getView(1, null, contracts), 1, 1);
        // Waits until the bid price shows two decimals, so a quote has arrived before the price is
        // typed.
        TradeOrders.await(page.findViewById(R.id.pb_gjs_bid_price), "\\d+\\.\\d\\d");
        TradeLogin.typeInto(page.findViewById(R.id.pb_qq_price), "520");
        page.findViewById(R.id.order_buy_in_open).performClick();
        // The buy opens a dialog that is accepted with 确认自动净仓.
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认自动净仓");
        AppDriver.pump(1500);
        // The number is the toast text with its prefix removed; the cancel dialog below must
        // repeat it.
        String number = ShadowToast.getTextOfLatestToast().replace("委托编号：", "");

        TradeLogin.click(root, "可撤");
        ListView waiting = page.findViewById(R.id.pb_qq_trade_kc_listview);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the waiting list has a row.
        while (waiting.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
        }
        assertTrue(TradeOrders.texts(waiting), TradeOrders.texts(waiting).startsWith("黄金延期 买开 520.00 1"));
        waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.tv_kc_cd).performClick();
        AppDriver.pump(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(confirm.getWindow().getDecorView());
        // The dialog must show 撤单确认, the saved order number and the price 520.
        assertTrue(asked, asked.contains("撤单确认") && asked.contains("委托编号：" + number) && asked.contains("委托价格：520"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认撤销委托");
        end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds until the list is empty, and the assertion requires a count
        // of 0.
        while (waiting.getAdapter().getCount() > 0 && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
        }
        assertEquals(TradeOrders.texts(waiting), 0, waiting.getAdapter().getCount());
    }
}
