/*
 * Shows the user's self-selected contracts that are option or futures/option contracts. refresh()
 * copies the list from PbSelfStockManager and looks up each entry in the name table for its
 * market. Only items that pass the MarketTypeUtil checks are kept. The items list is created in
 * initView and shared with FuturesSelfOrderAdapter, so every reload clears and refills it in place
 * before redrawing.
 */
package com.galrero.pbmobile.trade.tradedetailpages.lists;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.FuturesSelfOrderAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * ClassName:SelfStockListView
 * <p>
 * 自选合约列表界面
 *
 */
public class SelfStockListView extends LinearLayout implements AdapterView.OnItemClickListener {
    protected Context context = null;
    private View rootView; // 根视图
    private ListView listView; // 显示自选合约列表
    private DisplayMetrics displayMetrics; // 屏幕尺寸
    private FuturesSelfOrderAdapter adapter; // 自选合约适配器
    private ArrayList<PbCodeInfo> selfStocks;
    /**
     * Owned jointly with the adapter from initView onward. It has to be refilled, not reassigned,
     * for notifyDataSetChanged to show the new contents.
     */
    private ArrayList<PbNameTableItem> items;
    private int count = 0;
    private Handler handler;

    public SelfStockListView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initMetrics();
        initView(context);
    }

    private void initMetrics() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
    }

    private void initView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService("layout_inflater");
        rootView = factory.inflate(R.layout.pb_jy_qh_self_view, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview); // 获取自选合约列表
            listView.setOnItemClickListener(this);
            items = new ArrayList<>();
            adapter = new FuturesSelfOrderAdapter(context, items, handler);
            listView.setAdapter(adapter);
        }
        this.addView(rootView);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 布局
    }

    private void refreshAll() {
        loadSelfStocks();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds items from scratch. If the manager returns null or an empty list, selfStocks and
     * items both end up empty.
     */
    private void loadSelfStocks() {
        items.clear();
        if (selfStocks == null) {
            selfStocks = new ArrayList<PbCodeInfo>();
        }
        selfStocks.clear();

        ArrayList<PbCodeInfo> newList = PbSelfStockManager.getInstance().getSelfStockList();
        if (newList != null && newList.size() > 0) {
            selfStocks.addAll(newList);
        }

        count = selfStocks.size();

        for (int i = 0; i < count; i++) {
            PbCodeInfo finder = selfStocks.get(i);
            // Entries whose market has no name table are dropped. Each kept entry is a fresh
            // PbNameTableItem filled by getItemData.
            PbNameTable namtable = PbHQDataManager.getInstance().getNameTable(finder.MarketID);
            if (namtable != null) {
                PbNameTableItem niFinder = new PbNameTableItem();
                namtable.getItemData(niFinder, finder.MarketID, finder.ContractID);
                if (niFinder != null) {
                    // An item is kept if either check passes. For example, a contract that is
                    // neither in an option group nor a futures/option contract is left out of the
                    // list even though it is self-selected.
                    if (MarketTypeUtil.isOptionGroup(niFinder.MarketID, niFinder.GroupFlag) || MarketTypeUtil.isQhqq(niFinder.MarketID, niFinder.GroupFlag)) {
                        items.add(niFinder);
                    }
                }
            }
        }
    }

    /**
     * Each call reloads from the manager and redraws the full list.
     */
    public void refresh() {
        refreshAll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
