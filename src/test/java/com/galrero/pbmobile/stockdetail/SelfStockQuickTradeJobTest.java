/*
 * Logs in to futures trading and adds 沪铜2707 to 自选 from its detail. It then drives the
 * self-selected list's long-press menu to 快卖, the quick trade dialog and its confirm dialog,
 * ending on the accepting toast. The long press is sent straight to the list's listener for row 0,
 * so the contract must be the first row of 自选.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.TradeLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: quick trade from the self-selected list, logged in to futures: a futures contract added from its detail,
 * long-pressed in 自选, offers 快买/快卖; 快卖 opens the quick trade dialog, 卖出 asks to confirm selling to open and
 * the order is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfStockQuickTradeJobTest {

    @Test
    public void quickSell() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "8", "10005", "111111");
        Activity detail = DetailUi.openFromQuotes(main, "期货", "沪铜2707");
        tap(root(detail), "加自选");
        // The detail is finished so the main screen's 自选 tab can be tapped.
        detail.finish();
        tap(root(main), "自选");
        AppDriver.pump(500);
        ListView list = (ListView) main.findViewById(R.id.lv_pb_mystock_listview);
        // The trailing newline makes the name end a line, so a longer name that starts with 沪铜2707
        // does not count.
        assertTrue(AppDriver.texts(list), AppDriver.texts(list).contains("沪铜2707\n"));
        View row = list.getChildAt(0);
        // Calls the listener directly with row 0's view, position and id, as a long press on the
        // first row would.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getItemIdAtPosition(0));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppDriver.texts(popup), AppDriver.texts(popup).contains("快买\n快卖\n"));
        TradeLogin.click(popup, "快卖");
        AppDriver.pump(500);
        Dialog quick = ShadowDialog.getLatestDialog();
        // startsWith ties the dialog's first text to the chosen contract.
        assertTrue(AppDriver.texts(quick.getWindow().getDecorView()), AppDriver.texts(quick.getWindow().getDecorView()).startsWith("沪铜2707\n"));
        quick.getWindow().getDecorView().findViewById(R.id.pb_qt_submit).performClick();
        AppDriver.pump(300);
        Dialog ask = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(ask.getWindow().getDecorView());
        assertTrue(asked, asked.contains("合约：沪铜2707(CU2707)") && asked.contains("卖开"));
        // Reset just before the confirm tap, so only a toast from this order is awaited.
        ShadowToast.reset();
        DetailUi.find(ask.getWindow().getDecorView(), "确认卖出开仓").performClick();
        long end = System.currentTimeMillis() + 3000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托编号："));
    }
}
