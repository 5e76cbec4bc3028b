/*
 * Logs in a margin account and opens the repay-by-securities page, waiting until its list shows
 * the owed security with a real price where dashes stood. It then opens the debt 'more' page,
 * checks it was started on query 6063, sends that query through the page's trade bridge and waits
 * for the callback URL carrying the reply.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbWTImpl;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Margin account: the repay-by-securities page lists the securities owed with their prices; a 'more' page gets its query's answer. */
@RunWith(RobolectricTestRunner.class)
public class MarginMorePagesJobTest {

    @Test
    public void listsTheDebtsAndAnswersAMorePage() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "5", "10002", "111111");
        Activity repay = GuideLink.open(main, "margin", "现券还券");
        View list = repay.findViewById(R.id.lv_rzrq_xqhq);
        NewShareJobTest.waitFor(list, "600000");
        // the latest price comes with the quote subscription
        long end = System.currentTimeMillis() + 5000;
        // Dashes mark a row whose price has not arrived yet; the loop ends when none remain or
        // after five seconds, and the check below fails if they stay.
        while (AppDriver.texts(list).contains("----") && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        String rows = AppDriver.texts(list);
        assertTrue(rows, rows.contains("浦发银行") && rows.contains("1000") && !rows.contains("----"));
        repay.finish();

        Activity more = GuideLink.open(main, "margin", "融券负债");
        assertEquals("more/index.html?fn=6063", more.getIntent().getStringExtra("url"));
        // the page's script (more/index.html) asks the bridge for its query
        WebView web = more.findViewById(R.id.pbwv);
        PbWTImpl wt = (PbWTImpl) shadowOf(web).getJavascriptInterface("pbEWT");
        AppDriver.pump(1500);
        // The request uses the bridge's current connection and the function number from the page
        // URL, so its reply is the one matched on "functionNO":6063 below.
        wt.wtGeneralRequest(wt.wtGetCurrentConnectionCID(), 6063, "{\"171\":\"20251214\",\"172\":\"20261214\"}");
        String url = AppDriver.loaded(web, "\"functionNO\":6063", 10000);
        assertTrue(url, url.startsWith("javascript:callback(") && url.contains("\"512\":\"600000\"") && url.contains("\"602\":\"1000\""));
    }
}
