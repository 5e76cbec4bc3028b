/*
 * End-to-end test of the logged-in path. It checks the URL the account-opening screen loads, then
 * completes the page load by hand and checks the screen's layout and the served page.
 */
package com.beldavia.app.sjkh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: 期货开户 on the home page of a logged-in user looks up the channel of the user's mobile number and the
 * account-opening page loads with the broker (PbMain.cfg brokerId) and that branch and channel (localserver.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountOpenJobTest {

    @Test
    public void pageLoadsWithBrokerAndChannel() throws Exception {
        MainActivity page = AccountOpening.open();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/indexnew?"));
        // The channel is checked in its URL-encoded form and must be the last parameter.
        assertTrue(url, url.contains("&brokerId=1000&") && url.endsWith("&channel=%400101%24KH8001"));

        // The test calls onPageFinished itself because Robolectric's WebView does not load pages.
        // pump lets the screen react before its views are checked.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, url);
        AccountOpening.pump();
        assertSame(page.rootLayout, page.webView.getParent());
        assertEquals(View.GONE, page.splashView.getVisibility());
        assertTrue(AccountOpening.get(url).contains("<title>手机开户</title>"));
    }
}
