/*
 * Starts PbLocalServer before the app, so the addresses the app builds can be fetched, then checks
 * a futures detail's F10 and news tabs and a stock's announcements. Under Robolectric a WebView
 * only records what it was told to load. The test therefore reads each loaded url and fetches it
 * itself to check the content.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.await;
import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/**
 * Job: the 资料 tab of a contract loads its F10 page, the 新闻 tab lists the news service's articles about it and a
 * tapped item opens the article; a stock's 公告 tab lists its own. PbLocalServer answers the addresses the app builds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractNewsJobTest {

    @Test
    public void f10NewsListAndArticle() throws Exception {
        PbLocalServer.start();
        PbFirstMainActivity main = AppDriver.startToMain();
        Activity detail = DetailUi.openFromQuotes(main, "期货", "沪铜2707");
        tap(root(detail), "资料");
        String f10 = shadowOf((WebView) detail.findViewById(R.id.webView_f10)).getLastLoadedUrl();
        assertTrue(f10, fetch(f10).contains("交易单位5吨/手"));

        tap(root(detail), "新闻");
        tap(root(detail), "沪铜库存连降两周");
        // The tapped news item must start a new screen within 3 s.
        Activity article = AppDriver.next(detail, 3000);
        assertTrue("the item opened " + article, article instanceof PbNewsDetailActivity);
        await(root(article), "新闻公告", 1000);
        String page = shadowOf((WebView) article.findViewById(R.id.pb_detail_news_webView)).getLastLoadedUrl();
        assertTrue(page, fetch(page).contains("现货升水扩大"));
        article.finish();
        // Both screens are finished and pumped, so main's quotes tab is on top again for the stock
        // path.
        detail.finish();
        AppDriver.pump(200);

        Activity stock = DetailUi.openFromQuotes(main, "股票", "个股", "贵州茅台");
        tap(root(stock), "公告");
        await(root(stock), "贵州茅台发布经营数据", 5000);
    }

    /** The page at url, as the WebView would receive it. */
    private static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the input's start, so next() returns the whole
            // stream as one token. An empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
