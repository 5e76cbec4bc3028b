/*
 * Shows trade records in a list. One of two layouts is inflated depending on the mode given to the
 * constructor, and both must contain the list view pb_qh_trade_cj_listview. setRecords copies new
 * records into the list shared with DealListAdapter and redraws, while refresh only redraws what
 * is already held.
 */
package com.galrero.pbmobile.trade.tradedetailpages.lists;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.DealListAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * ClassName:TradeRecordListView
 * <p>
 * 成交列表界面
 *
 */
public class TradeRecordListView extends LinearLayout {
    private boolean isFuturesMode = false; // 是否是期货模式

    protected Context context = null;
    private View rootView; // 根视图
    private ListView listView; // 成交记录
    private DisplayMetrics displayMetrics; // 屏幕尺寸
    private DealListAdapter adapter; // 成交适配器

    private ArrayList<PbCJListData> records; // 成交列表

    /**
     * isFuturesMode must be stored before initView, because initView reads it to choose the
     * layout.
     */
    public TradeRecordListView(Context context, boolean isFuturesMode) {
        super(context);
        this.context = context;
        this.isFuturesMode = isFuturesMode;
        initMetrics();
        initView(context);
    }

    private void initMetrics() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
    }

    private void initView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService("layout_inflater");
        if (isFuturesMode) {
            rootView = factory.inflate(R.layout.pb_jy_qh_mx_view, null);
        } else {
            rootView = factory.inflate(R.layout.pb_jy_qh_xd_mx_view, null);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview); // 显示成交列表
            records = new ArrayList<PbCJListData>();
            adapter = new DealListAdapter(context, records); // 成交数据
            listView.setAdapter(adapter);
        }
        this.addView(rootView);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 布局
    }

    private void refreshRecords(ArrayList<PbCJListData> records2) {
        replaceRecords(records2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies into the existing list so the adapter keeps its reference. The caller's list is not
     * kept, and a null argument would make addAll throw.
     */
    private void replaceRecords(ArrayList<PbCJListData> records2) {
        records.clear();
        records.addAll(records2);
    }

    /**
     * 设置成交记录并刷新列表
     */
    public void setRecords(ArrayList<PbCJListData> records2) {
        refreshRecords(records2);
    }

    /**
     * 按当前成交记录刷新列表
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
