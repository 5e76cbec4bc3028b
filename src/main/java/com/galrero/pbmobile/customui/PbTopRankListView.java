/*
 * Shows ranking rows of PbTopRankData in a list that is filled through setData. The
 * TopRankListAdapter is bound once to rankDataList, which this view owns. setData copies the
 * caller's rows into that list, and refresh tells the adapter to redraw.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.TopRankListAdapter;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class PbTopRankListView extends LinearLayout implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TopRankListAdapter adapter;
    private View contentView;
    private ArrayList<PbTopRankData> rankDataList;
    private DisplayMetrics displayMetrics;
    protected Context context;

    public PbTopRankListView(Context context) {
        super(context);
        this.context = context;
        initMetrics();
        initView(this.context);
    }

    /**
     * Reads the display metrics through QuoteFormatter before the view is built.
     */
    private void initMetrics() {
        this.displayMetrics = QuoteFormatter.getDisplayMetrics(this.context);
    }

    private void initView(Context context) {

        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pb_hq_detail_zhishu_listview, null);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // The list is always null here, because initView runs only from the constructor. So the
        // list, its backing collection and the adapter are each created exactly once.
        if (listView == null) {
            listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_cc_listview);
            rankDataList = new ArrayList<PbTopRankData>();
            adapter = new TopRankListAdapter(this.context, rankDataList);
            listView.setAdapter(adapter);
        }

        addView(contentView);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    private void updateData(ArrayList<PbTopRankData> news) {
        replaceData(news);
        refresh();
    }

    /**
     * Redraws from rankDataList as it currently stands. setData calls this after each copy.
     */
    public void refresh(){
        adapter.notifyDataSetChanged();
    }
    /**
     * The list is cleared before copying, so it holds only the new rows. Any duplicates in the
     * input are kept as given.
     */
    private void replaceData(ArrayList<PbTopRankData> list) {
        rankDataList.clear();
        rankDataList.addAll(list);
    }

    /**
     * A null list is ignored and the current rows stay on screen. An empty list clears them.
     */
    public void setData(ArrayList<PbTopRankData> news) {
        if (news != null) {
            updateData(news);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

}
