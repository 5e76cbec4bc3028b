/*
 * Shows a list of news items, or a hint text in place of the list when there are none. The adapter
 * is bound once to newsList, which this view owns. setNews copies the caller's items into that
 * same list and then notifies the adapter, so the caller's list object is not kept.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.NewsAdapter;
import com.galrero.pbmobile.stockdetail.NewsItem;

import java.util.ArrayList;

public class NewsListView extends LinearLayout {
    private ListView listView;
    private NewsAdapter adapter;
    private View contentView;
    private ArrayList<NewsItem> newsList;
    private TextView hintView;
    protected Context mContext;

    public NewsListView(Context context) {
        super(context);
        this.mContext = context;
        initView(this.mContext);
    }

    private void initView(Context context) {

        contentView = LayoutInflater.from(context).inflate(
                R.layout.pb_hq_detail_qh_news_listview, null);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hintView = (TextView) contentView.findViewById(R.id.tv_hint);
        contentView.setLayoutParams(layoutParams);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // The list is always null at this point, because initView runs only from the constructor.
        // So the ListView, its backing list and the adapter are each created once.
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_detail_news_listview);
            newsList = new ArrayList<NewsItem>();
            adapter = new NewsAdapter(this.mContext, newsList);
            listView.setAdapter(adapter);
        }

        addView(contentView);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    /**
     * A null list and an empty list both show the hint. The list becomes INVISIBLE rather than
     * GONE, so it keeps its space in the layout.
     */
    private void updateVisibility(ArrayList<NewsItem> news) {
        if (news != null && !news.isEmpty()) {
            hintView.setVisibility(GONE);
            listView.setVisibility(VISIBLE);
        } else {
            hintView.setVisibility(VISIBLE);
            listView.setVisibility(INVISIBLE);
        }
        // The adapter is notified only after the backing list has been refilled; notifying earlier
        // would draw the old rows.
        replaceNews(news);
        adapter.notifyDataSetChanged();

    }

    /**
     * A null argument just clears the rows. Otherwise the caller's items are copied in, and the
     * caller's list itself is not kept.
     */
    private void replaceNews(ArrayList<NewsItem> news) {
        newsList.clear();
        if (news != null) {
            newsList.addAll(news);
        }
    }

    public void setNews(ArrayList<NewsItem> news) {
        updateVisibility(news);
    }

    public void setOnClick(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
