/*
 * Checks that reset() on the WebView's "reset" JavaScript interface loads the start URL again. The
 * test first moves the page on with a type 9 serial check, which is answered with '-2'.
 */
package com.beldavia.app.sjkh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.beldavia.app.sjkh.handle.ResetHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the page's 重新开户 (reset.reset()) loads the start page again, after the page has moved on. */
@RunWith(RobolectricTestRunner.class)
public class ResetJobTest {

    @Test
    public void resetReloadsTheStartPage() throws Exception {
        MainActivity page = AccountOpening.open();
        // The URL loaded at opening is kept before any message, for comparison after the reset.
        String start = shadowOf(page.webView).getLastLoadedUrl();
        AccountOpening.callMessage(page, "{\"type\":\"9\",\"sn\":\"SN1000\",\"callback\":\"APP_cert.checkSnCallBack\"}");
        assertEquals("javascript:APP_cert.checkSnCallBack('-2');", AccountOpening.script(page, "checkSnCallBack", 3000));

        ((ResetHandler) shadowOf(page.webView).getJavascriptInterface("reset")).reset();
        AccountOpening.pump();
        assertEquals(start, shadowOf(page.webView).getLastLoadedUrl());
    }
}
