package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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
 * Job: quick trade from a futures contract's detail, logged in to futures: 买 opens the quick trade dialog with
 * the quote; the price keypad's 超价 picks the limit-up price; 买入 asks to confirm buying to open and the order is accepted; refreshed, the dialog shows the lot held
 * long, and 卖平 sells it to close, accepted too.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickTradeJobTest {

    @Test
    public void quickTrade() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "8", "10005", "111111");
        Activity detail = DetailUi.openFromQuotes(main, "期货", "郑商所", "棉花709");
        detail.findViewById(R.id.btn_detail_buttom_buy).performClick();
        Dialog quick = ShadowDialog.getLatestDialog();
        View root = quick.getWindow().getDecorView();
        DetailUi.await(root, "棉花709", 2000);
        // the price keypad's 超价 key puts the limit-up price type in the price box
        root.findViewById(R.id.pb_qt_price).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_price_chaojia).performClick();
        assertEquals("涨停价", ((TextView) root.findViewById(R.id.pb_qt_price)).getText().toString());

        confirm(root, R.id.pb_qt_submit, "确认买入开仓");
        TextView held = (TextView) root.findViewById(R.id.pb_qt_long_qty);
        long end = System.currentTimeMillis() + 3000;
        while (!"1".contentEquals(held.getText()) && System.currentTimeMillis() < end) {
            root.findViewById(R.id.pb_qt_refresh).performClick();
            AppDriver.pump(200);
        }
        assertEquals(AppDriver.texts(root), "1", held.getText().toString());
        confirm(root, R.id.pb_qt_sell_close, "确认卖出平仓");
    }

    /** Taps an order button of the quick trade dialog, then the confirm dialog's button; the order is accepted. */
    private static void confirm(View root, int button, String yes) {
        ShadowToast.reset();
        root.findViewById(button).performClick();
        AppDriver.pump(300);
        Dialog ask = ShadowDialog.getLatestDialog();
        TextView ok = DetailUi.find(ask.getWindow().getDecorView(), yes);
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()), ok != null);
        ok.performClick();
        long end = System.currentTimeMillis() + 3000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托编号："));
    }
}
