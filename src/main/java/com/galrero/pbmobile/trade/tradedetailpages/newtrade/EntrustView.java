/*
 * Order list page: it builds a weighted header from the order columns of PositionColumns and shows
 * rows through a DataAdapter in a ListView. It keeps that adapter so setConfigList can pass a JSON
 * config to it later, and only a ToggleDetailAdapter receives the config.
 */
package com.galrero.pbmobile.trade.tradedetailpages.newtrade;

import net.minidev.json.JSONArray;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.adapter.DataAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapter.ToggleDetailAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.order.PositionColumns;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;

import java.util.List;

public class EntrustView extends AbstractTableView<FragmentActivity> {

    private LinearLayout headerLayout;
    private ListView entrustList;
    private DataAdapter adapter;

    public EntrustView(FragmentActivity context) {
        super(context);
    }

    @Override
    protected int getColumnCount() {
        // Reads the same list getItems returns, so the count the scroll view gets matches the
        // titles added.
        return PositionColumns.getInstance().getOrderColumns().size();
    }

    @Override
    protected void onViewCreated(View view) {
        headerLayout = (LinearLayout) findView(R.id.ll_order_list_header);
        entrustList = (ListView) findView(R.id.lv_trade_detail_entrust);
    }

    @Override
    public List<String> getItems() {
        return PositionColumns.getInstance().getOrderColumns();
    }

    @Override
    protected LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pb_jy_qh_wt_fragment;
    }

    /**
     * Call this after onViewCreated, since entrustList is set there. The adapter is kept for
     * setConfigList.
     */
    public void setAdapter(DataAdapter adapter) {
        entrustList.setAdapter(adapter);
        this.adapter = adapter;
    }

    /**
     * With five titles the weights sum to 250+134+231+240+156 = 1011. The fourth column is centred
     * rather than right-aligned, and every column from the fifth on gets 156.
     */
    @Override
    public void fillColumns() {
        if (TradeUtils.isListEmpty(getItems())) return;
        for (int i = 0; i < getItems().size(); i++) {
            int gravity;
            float weight;
            if (i == 0) {
                gravity = android.view.Gravity.LEFT;
                weight = 250;
            } else if (i == 1) {
                gravity = android.view.Gravity.RIGHT;
                weight = 134;
            } else if (i == 2) {
                gravity = android.view.Gravity.RIGHT;
                weight = 231;
            } else if (i == 3) {
                gravity = android.view.Gravity.CENTER;
                weight = 240;
            } else {
                gravity = android.view.Gravity.RIGHT;
                weight = 156;
            }
            addColumn(getHeaderLayout(), getItems().get(i), weight, gravity);
        }
    }

    public void setConfigList(JSONArray configList) {
        // Before setAdapter the field is null, so instanceof is false and the call does nothing.
        // Other adapter types also ignore the config.
        if (adapter instanceof ToggleDetailAdapter) {
            adapter.setItems(configList);
        }
    }
}
