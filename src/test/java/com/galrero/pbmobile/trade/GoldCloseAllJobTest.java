/*
 * Drives the gold close-all flow end to end: an action in the holdings menu opens a confirm dialog
 * whose text must name both the sell-to-close and the contract. The test taps its button and polls
 * the holdings list until it is empty.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: gold close-all (全平) from the order page's holdings: tap the 黄金延期 row, tap its 全平 icon, confirm the
 * 卖出平仓 of both lots; the holding goes from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldCloseAllJobTest {

    @Test
    public void closeAll() {
        PbFirstMainActivity main = AppDriver.startToMain();
        ListView holds = TradeOrders.goldHoldingMenu(main, R.id.tv_cc_quanping);
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("卖出平仓") && asked.contains("黄金延期"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认全部平仓");
        // The close is answered asynchronously, so the list is polled in 100 ms pumps for up to 15
        // s. If it never empties, the assert that follows reports the rows still shown.
        long end = System.currentTimeMillis() + 15000;
        while (holds.getAdapter().getCount() > 0 && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
        }
        assertEquals(TradeOrders.texts(holds), 0, holds.getAdapter().getCount());
    }
}
