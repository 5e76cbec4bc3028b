/*
 * Checks the gold quick reverse. A menu action on the long row opens a dialog that must list both
 * sells. After the confirm, the test polls the first row's direction icon until it becomes the
 * short icon, then checks the lot count and the order toast. The direction is read as the drawable
 * resource the icon was created from, so resource ids are compared and not images.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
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
 * Job: gold quick reverse (快捷反手) from the order page's holdings: tap the long 黄金延期 row, tap its 反手 icon,
 * confirm both orders (卖出平仓 and 卖出开仓); the close goes first, the open follows once it has filled, and the
 * holding of 2 long lots becomes 2 short lots.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldReverseJobTest {

    @Test
    public void reverseLongToShort() {
        PbFirstMainActivity main = AppDriver.startToMain();
        ListView holds = TradeOrders.goldHoldingMenu(main, R.id.tv_cc_fanshou);
        // The row must start long, or a later change to short would prove nothing.
        assertEquals(R.drawable.pb_duocang_qh, direction(holds));
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("卖出平仓") && asked.contains("卖出开仓"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认快捷反手");
        // The open waits for the close to fill, so the icon can take a while to change. Polling
        // stops after 15 s, and the assert below reports a miss.
        long end = System.currentTimeMillis() + 15000;
        while (direction(holds) != R.drawable.pb_kongcang_qh && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
        }
        assertEquals(R.drawable.pb_kongcang_qh, direction(holds));
        assertTrue(TradeOrders.texts(holds), TradeOrders.texts(holds).startsWith("黄金延期 2 2 "));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));
    }

    /** The direction icon (多/空) of the first holding row as the list draws it. */
    private static int direction(ListView holds) {
        ImageView icon = holds.getAdapter().getView(0, null, holds).findViewById(R.id.iv_qh_cc_fx);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
