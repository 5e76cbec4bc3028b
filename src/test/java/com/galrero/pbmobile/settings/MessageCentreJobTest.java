/*
 * Drives the app from its main screen to the message centre web page and then calls the page's
 * push-message interface directly, in place of the page's own script. It reads each answer back as
 * the javascript URL that the interface loads into the WebView. history sends one query and then
 * polls that URL. The label passed as shown tells one type's reply apart from a reply left over
 * from an earlier query.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbMSGImpl;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the message centre lists the notices of the push-message module (message/index.html's history query), by type. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobTest {

    @Test
    public void listsTheNotices() {
        Activity main = AppDriver.startToMain();
        Activity centre = MePage.openLink(main, "pobo:pageId=905003&url=message/index.html");
        assertTrue(String.valueOf(centre), centre instanceof PbMsgCenterActivity);
        WebView page = (WebView) centre.findViewById(R.id.pbwv);
        assertTrue(page.getUrl(), page.getUrl().endsWith("message/index.html"));

        // the page's script: pbEMSG.ytzHandleMsgHistoryQuery(type, JSON.stringify({begin: '0', max: '50'}))
        String reply = history(page, 1, "系统公告");
        assertTrue(reply, reply.startsWith("javascript:callback(") && reply.contains("系统公告") && reply.contains("维护通知")
                && !reply.contains("交易提醒"));
        // the tab a push of type 2 opens the page on
        reply = history(page, 2, "行情提示");
        assertTrue(reply, reply.contains("行情提示") && reply.contains("收盘提示") && !reply.contains("系统公告"));
    }

    /** The page's reply to a history query of type, once it holds shown. */
    private static String history(WebView page, int type, String shown) {
        ((PbMSGImpl) shadowOf(page).getJavascriptInterface("pbEMSG")).ytzHandleMsgHistoryQuery(type, "{\"begin\":\"0\",\"max\":\"50\"}");
        // The reply starts empty, so the loop always runs at least once. String.valueOf turns a
        // null URL into "null", so contains never meets a null.
        String reply = "";
        long end = System.currentTimeMillis() + 5000;
        // Both markers are needed. A reply with functionNO 111 but without shown could still be
        // the answer to the previous type.
        while (!(reply.contains("\"functionNO\":111") && reply.contains(shown)) && System.currentTimeMillis() < end) {
            // Pumping the app's loop in 50 ms steps lets the answer posted to the WebView arrive
            // before the URL is read again.
            AppDriver.pump(50);
            reply = String.valueOf(shadowOf(page).getLastLoadedUrl());
        }
        // On a timeout the last URL seen is returned, and the caller's assertion prints it as its
        // message.
        return reply;
    }
}
