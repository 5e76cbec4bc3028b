package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Futures settlement statement: the native page shows it and its button confirms; the web page logs in to the statement site. */
@RunWith(RobolectricTestRunner.class)
public class StatementJobTest {

    @Test
    public void showsAndConfirmsTheStatement() throws Exception {
        PbLocalServer.start();
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "8", "10005", "111111");
        Activity jsd = GuideLink.open(main, "future", "结算单");
        String text = NewShareJobTest.waitFor(jsd.findViewById(R.id.tv_txt), "客户号：10005");
        assertTrue(text, text.contains("m2709-C-3400 豆粕2709购3400 多 2"));
        jsd.findViewById(R.id.btn_jyjsd).performClick();
        assertTrue(jsd.isFinishing());

        // The web page posts the login the trade module gave (6026) to jsd_url; Robolectric's WebView loads nothing,
        // so the post and the page's confirm form go out here as the WebView would send them.
        Activity web = GuideLink.open(main, "future", "网上结算单");
        Field post = web.getClass().getDeclaredField("postData");
        post.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        while (post.get(web) == null && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        String page = http(PbGlobalData.getInstance().getTradeJSDURL(), new String((byte[]) post.get(web), "UTF-8"));
        assertTrue(page, page.contains("投资者：钱七（10005）") && page.contains("确认结算单"));
        Matcher sid = Pattern.compile("name=\"session\" value=\"(\\w+)\"").matcher(page);
        assertTrue(sid.find());
        String done = http(PbGlobalData.getInstance().getTradeJSDURL().replace("loginByKey.do", "confirm.do"), "session=" + sid.group(1));
        assertTrue(done, done.contains("10005") && done.contains("确认"));

        // a link to another site does not open in the bridged view of the statement; the system browser gets it
        WebView view = web.findViewById(R.id.pbwv_trade_jsd);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/"));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/", browser.getDataString());
    }

    private static String http(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
