/*
 * Sets the futures quick order quantity and price on the trade settings screen and leaves it. It
 * then does a futures trade login and confirms the settlement statement that the login shows. Next
 * it opens the first contract of the quote list and starts a buy from its detail screen. The order
 * dialog must open with the quantity and price that were set. row finds a settings row by its
 * label.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.TradeLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: the futures trade settings (quick order price and quantity) are what the quick order of a futures contract starts with. */
@RunWith(RobolectricTestRunner.class)
public class TradeSettingJobTest {

    @Test
    public void quickOrderUsesTheFuturesSettings() {
        PbLocalServer.start();
        FragmentActivity main = AppDriver.startToMain();
        Activity settings = MePage.openLink(main, "pobo:pageId=805006");
        assertTrue(String.valueOf(settings), settings instanceof PbMyTradeSettingActivity);
        View root = settings.getWindow().getDecorView();
        ((EditText) row(root, "快买快卖默认数量").findViewById(R.id.et_trade_setting_value)).setText("3");
        // Tapping the price row opens a list dialog. Item 1 is chosen, and the row must then show
        // that item's text.
        MePage.tap(root, "快买快卖价格");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("最新价", ((TextView) row(root, "快买快卖价格").findViewById(R.id.tv_trade_setting_value)).getText().toString());
        // Leaving through the back button keeps both settings before the login starts.
        settings.findViewById(R.id.img_public_head_left_back).performClick();

        TradeLogin.login(main, "8", "10005", "111111");
        Activity statement; // a futures login shows the settlement statement first (after the screens the login itself opened)
        // Skips the screens the login opens until the settlement statement shows up. If none comes
        // within the wait, the loop ends on null and the tap below fails.
        do {
            statement = AppDriver.next(main, 5000);
        } while (statement != null && !(statement instanceof com.galrero.pbmobile.trade.PbTradeJSDActivity));
        MePage.tap(statement.getWindow().getDecorView(), "确认");
        // Confirming the statement closes it, which lets the main screen go on.
        assertTrue(statement.isFinishing());
        MePage.tap(main.findViewById(R.id.llayout_bottom_panel), "行情");
        ListView quotes = (ListView) main.findViewById(R.id.listView_right);
        long end = System.currentTimeMillis() + 5000;
        // The quote rows arrive from the service, so the test waits up to 5 seconds for the first
        // one.
        while (quotes.getChildCount() == 0 && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        // Drains the started-intent queue, so the detail screen is the next one AppDriver.next
        // returns.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the login opened before and that are closed by now
        }
        quotes.getChildAt(0).findViewById(R.id.nameLayout).performClick();
        Activity detail = AppDriver.next(main, 5000);
        detail.findViewById(R.id.btn_detail_buttom_buy).performClick();
        AppDriver.pump(300);
        Dialog order = ShadowDialog.getLatestDialog();
        assertEquals("3", ((EditText) order.findViewById(R.id.pb_qt_quantity)).getText().toString());
        // The price field holds the chosen price type as text rather than a number.
        assertEquals("最新价", ((EditText) order.findViewById(R.id.pb_qt_price)).getText().toString());
    }

    /** The settings row named {@code name}. */
    private static View row(View root, String name) {
        // Climbs from the label to the nearest ancestor that holds a toggle, which is taken to be
        // its row. A label outside any such row climbs past the root and fails.
        View v = MePage.find(root, name);
        while (v.findViewById(R.id.tb_trade_setting) == null) {
            v = (View) v.getParent();
        }
        return v;
    }
}
