/*
 * Builds a NewsListView on the Robolectric application and checks how its hint and its list swap
 * places as news is set and then taken away.
 */
package com.galrero.pbmobile.customui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The contract's news panel: the hint when the news host gave nothing (or failed), the rows otherwise. */
@RunWith(RobolectricTestRunner.class)
public class NewsListViewTest {

    @Test
    public void hintWithoutNewsRowsWithNews() {
        NewsListView panel = new NewsListView(RuntimeEnvironment.getApplication());
        // Both views are looked up once, before any setNews call, so these asserts rely on setNews
        // toggling these same instances rather than replacing them.
        View hint = panel.findViewById(R.id.tv_hint);
        ListView list = (ListView) panel.findViewById(R.id.pb_detail_news_listview);

        ArrayList<NewsItem> news = new ArrayList<NewsItem>();
        NewsItem item = new NewsItem();
        item.setTitle("沪铜库存连降两周");
        item.setPubTime("2026-12-14 08:30");
        news.add(item);
        panel.setNews(news);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        // Null, not an empty list, is the case covered: the adapter must still exist and report 0
        // rows, and the list goes INVISIBLE rather than GONE, so it keeps its layout space.
        panel.setNews(null);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }
}
