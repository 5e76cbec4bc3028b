package com.galrero.pbmobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.Screens;
import com.galrero.pbmobile.hq.PbOptionSearchFragment;
import com.galrero.pbmobile.hq.PbQHQQSaiXuanActivity;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.settings.MyAccountFragment;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.uimanager.data.PbHQStartQueryManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        Activity quick = follow(main, home, linked("main/index.html", "pobo:pageId=802311"));
        assertTrue(quick instanceof PbQuickSearchActivity);
        // its option tab, tapped while a start query is still out, shows the option list once the queries are in
        PbHQStartQueryManager.getInstance().resetQueryStatus();
        PbHQStartQueryManager.getInstance().setDataQueryRequestCode(PbHQStartQueryManager.HQ_QUERY_ORDER.BASEDATA, -1);
        quick.findViewById(R.id.rb_search_qq).performClick();
        AppDriver.pump(200);
        PbHQStartQueryManager.getInstance().startQuery();
        AppDriver.pump(2000);
        assertTrue(shown(quick, PbOptionSearchFragment.class));
        assertTrue(follow(main, home, linked("main/index.html", "pobo:pageId=801311")) instanceof PbQHQQSaiXuanActivity);
        // main/index.html: <a href="pobo:pageId=800015">证券开户</a>; without the account app 确定 downloads it over https
        assertEquals("https", accountAppLink(main, home, linked("main/index.html", "pobo:pageId=800015")).getScheme());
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

    private static boolean shown(Activity activity, Class<?> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /** {@code href}, after checking that the pbres page {@code file} links it. */
    private static String linked(String file, String href) throws Exception {
        String page = new String(Files.readAllBytes(Paths.get("src/main/pbres/public/" + file)), "UTF-8");
        assertTrue(file + " has no link " + href, page.contains("<a href=\"" + href + "\">"));
        return href;
    }

    /** Follows {@code link} on {@code page} and taps 确定 in the download question; the link {@code host} asks to view. */
    private static android.net.Uri accountAppLink(Activity host, WebView page, String link) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        AppDriver.pump(300);
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        return shadowOf(host).getNextStartedActivity().getData();
    }

    private static Activity follow(Activity main, WebView page, String link) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        return AppDriver.next(main, 5000);
    }
}
