/*
 * Opens 期货开户 from the home page without logging in and checks the exact URL. The assertion fixes
 * both the parameter order and the absence of a channel.
 */
package com.beldavia.app.sjkh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A visitor has no mobile number to look a channel up by: 期货开户 opens the page with the broker alone. */
@RunWith(RobolectricTestRunner.class)
public class AccountOpenVisitorTest {

    @Test
    public void visitorGetsTheBrokerWithoutChannel() throws Exception {
        PbLocalServer.start();
        Activity main = AppDriver.startToMain();
        // follow hands the link to the home WebView's client as if the page had navigated to it.
        AccountOpening.follow((WebView) main.findViewById(R.id.pbwv_home_fragment), "pobo:pageId=800006");
        MainActivity page = (MainActivity) AppDriver.next(main, 5000);
        assertEquals("http://127.0.0.1:18080/indexnew?checkBrokerIdFlag=false&registerWay=5&sdkVersion=20160901&brokerId=1000",
                shadowOf(page.webView).getLastLoadedUrl());
    }
}
