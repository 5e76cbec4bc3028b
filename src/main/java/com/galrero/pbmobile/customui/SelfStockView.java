/*
 * Shows the user's self-selected contracts in a list backed by FuturesSelfOrderAdapter. The
 * constructor inflates the layout and hands the adapter an empty items list that this class owns
 * and refills in place. Each reload copies the list from PbSelfStockManager and resolves each code
 * through its market's name table. It keeps only contracts that also appear in the searchable list
 * for login type "10", then notifies the adapter.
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
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * 自选合约列表
 */
public class SelfStockView extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * Reset to the size of selfCodes on every load and used as the loop bound.
     */
    private int count = 0;
    private View rootView;
    private ListView listView;
    private DisplayMetrics displayMetrics;

    private FuturesSelfOrderAdapter adapter;

    /**
     * The same list object is given to the adapter, so loadItems clears and refills it in place.
     * Assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<PbNameTableItem> items;   // 自选合约列表数据源
    private ArrayList<PbCodeInfo> selfCodes;

    protected Context context;
    private Handler handler;

    /**
     * 构造方法
     *
     * @param _context 上下文
     * @param _handler Handler
     */
    public SelfStockView(Context _context, Handler _handler) {
        super(_context);
        context = _context;
        handler = _handler;
        initMetrics();
        initView(_context);
    }

    /**
     * 获取屏幕信息
     */
    private void initMetrics() {
        displayMetrics = QuoteFormatter.getDisplayMetrics(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        rootView = inflater.inflate(R.layout.pb_jy_qh_self_view, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rootView.setLayoutParams(params);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // initView runs only once, from the constructor, so this block sets up the list, its click
        // listener and its adapter exactly once.
        if (null == listView) {
            listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_cc_listview);
            listView.setOnItemClickListener(this);
            items = new ArrayList<PbNameTableItem>();
            adapter = new FuturesSelfOrderAdapter(context, items, handler);
            listView.setAdapter(adapter);
        }

        addView(rootView);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * 刷新自选列表
     */
    private void refresh() {
        // Nothing shows until this runs at least once, because the constructor leaves items empty.
        loadItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载自选列表
     */
    private void loadItems() {
        // Cleared first so that repeated reloads do not pile up duplicates of earlier results.
        items.clear();

        if (null == selfCodes) {
            selfCodes = new ArrayList<PbCodeInfo>();
        }
        // Works on a local copy of the manager's list, so the filtering loop is not affected by
        // later changes to that list.
        selfCodes.clear();

        ArrayList<PbCodeInfo> temp = PbSelfStockManager.getInstance().getSelfStockList(); // 自选股
        if (null != temp && temp.size()>0) {
            selfCodes.addAll(temp);
        }

        count = selfCodes.size();

        ArrayList<PbStockSearchDataItem> loginArray = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("10");

        // 只保留在该登录类型可搜索合约中的自选项
        for (int i = 0; i < count; i ++) {
            PbCodeInfo info = selfCodes.get(i);
            // A code whose market has no name table is dropped.
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(info.MarketID);
            if (null != nameTable) {
                PbNameTableItem item = new PbNameTableItem();
                nameTable.getItemData(item, info.MarketID, info.ContractID);
                for (PbStockSearchDataItem dataItem : loginArray) {
                    // Market ids must match exactly, but contract codes match ignoring case. For
                    // example, "ab2401" matches "AB2401".
                    if (item.MarketID == dataItem.market && item.ContractID.equalsIgnoreCase(dataItem.code)) {
                        items.add(item);
                    }
                }
            }
        }
    }

    /**
     * The public way to fill or re-fill the list.
     */
    public void reload() {
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
