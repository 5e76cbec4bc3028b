/*
 * Starts PbLocalServer, opens the news tab, takes its web view, and then calls the pbEINFO bridge
 * from Java as the page's script would. Results come back as javascript:callback(...) URLs loaded
 * into the same web view, so each step waits until the last loaded URL is such a callback and
 * contains the expected text.
 */
package com.galrero.pbmobile.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbINFOImpl;
import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Job: the news tab lists the news service's articles; an article opens with its text. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @Test
    public void newsListAndArticle() {
        PbLocalServer.start();
        PbFirstMainActivity main = AppDriver.startToMain();
        Screens.tap(main.findViewById(R.id.llayout_bottom_panel), "发现");
        WebView page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                page = (WebView) f.getView().findViewById(R.id.pbwv_setting);
            }
        }
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("info/index.html"));

        // info/index.html: query() asks for group 1; a row's tap asks for its article
        PbINFOImpl info = (PbINFOImpl) shadowOf(page).getJavascriptInterface("pbEINFO");
        // The JSON mirrors the page's query(): group 1, rows from 0, at most 20.
        info.infoQueryListWithJson("{\"groupIDs\":[\"1\"],\"start\":\"0\",\"count\":\"20\"}");
        waitForPage(page, "央行开展逆回购操作");
        // The detail callback must carry the article's body text, which differs from its title in
        // the list.
        info.infoQueryDetailWithJson("{\"id\":\"1\"}");
        waitForPage(page, "央行今日开展七天期逆回购操作");
    }

    /** Waits until the page's callback receives {@code text}. */
    private static void waitForPage(final WebView page, final String text) {
        // Screens.waitFor is given 10000 ms, with text as its label.
        Screens.waitFor(10000, text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf(page).getLastLoadedUrl();
                // Both conditions are needed: a non-callback load could contain the text, and a
                // callback without the text could be the last URL.
                return url.startsWith("javascript:callback(") && url.contains(text);
            }
        });
    }
}
