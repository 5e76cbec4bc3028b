/*
 * Position page with a GridView and a stock ListView, each filled by a DataAdapter the caller
 * supplies. Unlike the table views, it builds no header. getStockList hands the list out so
 * callers can work with it directly.
 */
package com.galrero.pbmobile.trade.tradedetailpages.newtrade;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapter.DataAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;

public class HoldingView extends ItemViewHolder<FragmentActivity> {

    private GridView gridView;
    private ListView stockList;

    public HoldingView(FragmentActivity context) {
        super(context);
    }

    /**
     * Both views are found in onViewCreated, so the setters need it to have run first.
     */
    public void setGridAdapter(DataAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    public void setStockAdapter(DataAdapter adapter) {
        stockList.setAdapter(adapter);
    }

    @Override
    protected void onViewCreated(View view) {
        gridView = (GridView) findView(R.id.pb_info_view);//持仓
        stockList = (ListView) findView(R.id.lv_stock);//持仓
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pb_jy_qh_cc_fragment;
    }

    public ListView getStockList() {
        return stockList;
    }
}
