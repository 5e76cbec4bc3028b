package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.Screens;
import com.galrero.pbmobile.hq.PbQHQQSaiXuanActivity;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.settings.MyAccountFragment;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: links of the home page (main/index.html) and the me page (main/view/my.html) open the screens they name;
 * a link to another site opens in the system browser.
 */
@RunWith(RobolectricTestRunner.class)
public class H5LinksJobTest {

    @Test
    public void homeAndMeLinks() throws Exception {
        PbFirstMainActivity main = AppDriver.startToMain();
        WebView home = (WebView) main.findViewById(R.id.pbwv_home_fragment);
        assertTrue(shadowOf(home).getLastLoadedUrl(), shadowOf(home).getLastLoadedUrl().contains("main/index.html"));
        // main/index.html: <a href="pobo:pageId=801003">搜索</a>
        assertTrue(follow(main, home, "pobo:pageId=801003") instanceof PbStockSearchActivity);
        assertTrue(follow(main, home, linked("main/index.html", "pobo:pageId=802311")) instanceof PbQuickSearchActivity);
        assertTrue(follow(main, home, linked("main/index.html", "pobo:pageId=801311")) instanceof PbQHQQSaiXuanActivity);
        // a link to a page of pbres opens in the view; a page of another site goes to the system browser
        String own = "file://" + main.getFilesDir().getAbsolutePath() + "/pbres/public/condition/view/condition-list-sl.html#/slNoneList/1";
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, own);
        assertEquals(own, shadowOf(home).getLastLoadedUrl());
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "http://www.example.com/");
        assertEquals(own, shadowOf(home).getLastLoadedUrl());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/", browser.getDataString());

        Screens.tap(main.findViewById(R.id.llayout_bottom_panel), "我的");
        WebView me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAccountFragment) {
                me = (WebView) f.getView().findViewById(R.id.pbwv_setting);
            }
        }
        // main/view/my.html: <a href="pobo:pageId=905003&url=message/index.html">消息中心</a>
        assertTrue(follow(main, me, "pobo:pageId=905003&url=message/index.html") instanceof PbMsgCenterActivity);
    }

    /** {@code href}, after checking that the pbres page {@code file} links it. */
    private static String linked(String file, String href) throws Exception {
        String page = new String(Files.readAllBytes(Paths.get("src/main/pbres/public/" + file)), "UTF-8");
        assertTrue(file + " has no link " + href, page.contains("<a href=\"" + href + "\">"));
        return href;
    }

    private static Activity follow(Activity main, WebView page, String link) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        return AppDriver.next(main, 5000);
    }
}
