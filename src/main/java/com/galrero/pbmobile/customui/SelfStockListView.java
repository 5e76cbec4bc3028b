/*
 * Lists the user's self-selected contracts that also appear in the gold contract list, using
 * FuturesSelfOrderAdapter. refresh copies the self-stock list, looks up each entry's name-table
 * item by market and contract, and keeps only the items that match a gold entry. The adapter is
 * then notified. The adapter holds selfStockItems, which is refilled in place on every refresh.
 */
package com.galrero.pbmobile.customui;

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
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class SelfStockListView extends LinearLayout implements AdapterView.OnItemClickListener {
    private Handler handler;
    protected Context context;// 上下文
    private View rootView;// 根视图
    private DisplayMetrics displayMetrics;
    private ListView listView;// 列表
    private FuturesSelfOrderAdapter holdingAdapter;
    private int count = 0;// 自选合约数量

    private ArrayList<PbCodeInfo> selfStocks;
    private ArrayList<PbCodeInfo> goldStocks;
    private ArrayList<PbNameTableItem> selfStockItems;

    public SelfStockListView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        initData();
        initView(context);
    }

    private void initData() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
    }

    /**
     * 初始化界面
     *
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_jy_qh_self_view, null);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootParams);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
            listView.setOnItemClickListener(this);
            // Created here and never reassigned, because the adapter was constructed with this
            // instance.
            selfStockItems = new ArrayList<>();
            holdingAdapter = new FuturesSelfOrderAdapter(context, selfStockItems,
                    handler);
            listView.setAdapter(holdingAdapter);
        }
        addView(rootView);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * 更新列表
     */
    private void updateList() {
        loadSelfStocks();
        holdingAdapter.notifyDataSetChanged();
    }


    /**
     * 获取自选合约
     */
    private void loadSelfStocks() {
        // Cleared up front, so a refresh with no self stocks or no matches shows an empty list.
        selfStockItems.clear();

        if (selfStocks == null) {
            selfStocks = new ArrayList<PbCodeInfo>();
        }
        selfStocks.clear();
        ArrayList<PbCodeInfo> list = PbSelfStockManager.getInstance().getSelfStockList();
        if (list != null && list.size() > 0) {
            selfStocks.addAll(list);
        }
        // count drives the loop below and equals the number of copied self stocks. It is 0 when
        // the manager returned null or an empty list.
        count = selfStocks.size();
        goldStocks = PbGlobalData.getInstance().getGoldHY();
        for (int i = 0; i < count; i++) {
            PbCodeInfo subject = selfStocks.get(i);
            // 取得合约table
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(
                    subject.MarketID);
            // Entries whose market has no name table are skipped and add nothing.
            if (nameTable != null) {
                PbNameTableItem tableItem = new PbNameTableItem();
                // 根据Market和contractId取得合约表信息
                nameTable.getItemData(tableItem, subject.MarketID,
                        subject.ContractID);
                // Matching uses the looked-up item's market and contract, with the contract
                // compared case-insensitively. Example: if the item comes back as market 1 'au1'
                // and a gold entry is market 1 'AU1', the item is added; if the gold list holds
                // that code twice, the same item is added twice. goldStocks must be non-null
                // whenever count is above zero.
                for (PbCodeInfo codeInfo : goldStocks) {
                    if ((tableItem.MarketID == codeInfo.MarketID)
                            && tableItem.ContractID
                            .equalsIgnoreCase(codeInfo.ContractID)) {
                        selfStockItems.add(tableItem);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void refresh() {
        updateList();
    }
}
