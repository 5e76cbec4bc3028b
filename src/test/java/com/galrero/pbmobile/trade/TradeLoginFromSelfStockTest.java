/*
 * Drives the app to the main screen, taps the 自选 tab and logs in to stock account 10001. It then
 * drains Robolectric's record of activities started by main until the trade detail page turns up
 * or five seconds pass. Finally it checks that screen and the pageId extra it was started with.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rule: a login that follows the 自选 page (goto-login type -1) opens the type's trade page over the guide
 * (802101 for stock).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginFromSelfStockTest {

    @Test
    public void loginAfterTheWatchlistOpensTheTradePage() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.click(main.getWindow().getDecorView(), "自选");
        TradeLogin.login(main, "0", "10001", "111111");
        long end = System.currentTimeMillis() + 5000;
        Intent page = null;
        // Intents of other screens are polled and dropped, and the pump lets queued work run
        // between polls. page holds the last poll, which is null when the queue was empty, so a
        // timeout fails at one of the assertions below.
        while (System.currentTimeMillis() < end && (page == null || !page.getComponent().getClassName().equals(PbTradeDetailActivity.class.getName()))) {
            page = shadowOf(main).getNextStartedActivity();
            AppDriver.pump(50);
        }
        assertNotNull(page);
        assertEquals(PbTradeDetailActivity.class.getName(), page.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is absent, so a missing pageId fails this
        // comparison instead of throwing.
        assertEquals(802101, page.getIntExtra("pageId", 0));
    }
}
