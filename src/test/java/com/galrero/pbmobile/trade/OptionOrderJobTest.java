/*
 * Places a stock option buy-to-open from the guide's order page. The option list screen is opened
 * from the page, its second entry is tapped, and that screen must be finishing. The order page is
 * then resumed and pumped, and must show the picked option with its holding of 10. An empty amount
 * must be refused with a toast. An amount of 1 then goes through the confirm dialog, and the
 * toast, the closed loading dialog and the holding of 11 are checked.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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
 * Job: stock option order entry (guide link 下单): 选择期权 opens the option list, a tapped option comes back to the
 * order page with its quote and maximum quantities; 买开 without a quantity is refused; with one it asks to confirm and
 * the order is accepted (its loading dialog closed by the reply), the held contracts grow from 10 to 11.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionOrderJobTest {

    @Test
    public void buyToOpen() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "6", "10003", "111111");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "option", "下单");
        View root = page.getWindow().getDecorView();
        Activity select = TradeLogin.open(page, page.findViewById(R.id.qq_jy_option_choose));
        ListView list = TradeOrders.find(select.getWindow().getDecorView(), ListView.class);
        // Built from the adapter so its text can be checked before the click, which uses the same
        // view and position.
        View item = list.getAdapter().getView(1, null, list);
        assertTrue(AppDriver.texts(item).startsWith("50ETF购6月2600"));
        list.performItemClick(item, 1, 1);
        assertTrue(select.isFinishing());
        // Robolectric does not bring the order page back by itself when the list screen finishes,
        // so it is resumed here before its texts are read.
        TradeLogin.resume(page);
        AppDriver.pump(1000);
        assertTrue(TradeOrders.texts(root), TradeOrders.texts(root).contains("50ETF购6月2600\n") && TradeOrders.texts(root).contains("50ETF购6月2600 10 10 "));

        EditText amount = page.findViewById(R.id.pb_qq_amount);
        // Cleared explicitly so the refusal is tested against an empty field, whatever the page
        // filled in.
        amount.setText("");
        page.findViewById(R.id.qq_order_1).performClick();
        assertEquals("请输入委托数量", ShadowToast.getTextOfLatestToast());
        amount.setText("1");
        page.findViewById(R.id.qq_order_1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("合约：50ETF购6月2600(10007001)") && asked.contains("数量：1"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认买入开仓");
        AppDriver.pump(1500);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
        assertFalse("the order's loading dialog stays open", ShadowDialog.getLatestDialog().isShowing());
        String holdings = TradeOrders.awaitTexts(root, "50ETF购6月2600 11 11 ");
        assertTrue(holdings, holdings.contains("50ETF购6月2600 11 11 "));
    }
}
