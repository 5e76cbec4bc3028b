/*
 * Deal list page: it looks up a header LinearLayout and a ListView in its layout, takes the header
 * titles from the deal columns of PositionColumns, and gives each column a fixed weight in
 * fillColumns. The rows come from whatever adapter the caller passes to setAdapter.
 */
package com.galrero.pbmobile.trade.tradedetailpages.newtrade;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.order.PositionColumns;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;

import java.util.List;

public class DealingsView extends AbstractTableView<FragmentActivity> {

    private LinearLayout headerLayout;
    private ListView dealingsList;

    public DealingsView(FragmentActivity context) {
        super(context);
    }

    /**
     * The list is found in onViewCreated, so this must be called after that has run, or
     * dealingsList is still null.
     */
    public void setAdapter(BaseAdapter adapter) {
        dealingsList.setAdapter(adapter);
    }

    @Override
    protected void onViewCreated(View view) {
        headerLayout = (LinearLayout) findView(R.id.ll_order_list_header);
        dealingsList = (ListView) findView(R.id.lv_trade_dealings);
    }

    /**
     * Weights are relative. With five titles they sum to 260+130+204+176+240 = 1010, so the
     * left-aligned first column gets 260/1010, about 26%. Every column from the fifth on gets 240.
     */
    @Override
    public void fillColumns() {
        if (!TradeUtils.isListEmpty(getItems())) {
            for (int i = 0; i < getItems().size(); i++) {
                int gravity;
                float weight;
                if (i == 0) {
                    gravity = android.view.Gravity.LEFT;
                    weight = 260;
                } else if (i == 1) {
                    gravity = android.view.Gravity.RIGHT;
                    weight = 130;
                } else if (i == 2) {
                    gravity = android.view.Gravity.RIGHT;
                    weight = 204;
                } else if (i == 3) {
                    gravity = android.view.Gravity.RIGHT;
                    weight = 176;
                } else {
                    gravity = android.view.Gravity.RIGHT;
                    weight = 240;
                }
                addColumn(getHeaderLayout(), getItems().get(i), weight, gravity);
            }
        }
    }

    @Override
    protected List<String> getItems() {
        return PositionColumns.getInstance().getDealColumns();
    }

    @Override
    protected LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    @Override
    protected int getLayoutResId() {

        // The ids looked up in onViewCreated come from this layout.
        return R.layout.pb_jy_qh_cj_fragment;
    }
}
