/*
 * Binds JSONObject order records into WtItemHolder rows and lets one row at a time be expanded by
 * tapping it. selectedPosition holds the expanded row, or -1 for none. Each tap updates it and
 * redraws the list, and every bind passes it to setExpandVisible so only the matching row opens.
 * The Handler given to the constructor goes to each new holder.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapter;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.items.WtItemHolder;

import net.minidev.json.JSONObject;

/**
 * 委托记录
 */
public class ToggleDetailAdapter extends DataAdapter<Object, WtItemHolder, FragmentActivity> {

    private int selectedPosition = -1;
    private Handler handler;

    public ToggleDetailAdapter(FragmentActivity activity, Handler handler) {
        super(activity);
        this.handler = handler;
    }

    @Override
    protected void bindViewHolder(WtItemHolder holder, Object item, int position, View convertView, ViewGroup parent) {
        JSONObject data = (JSONObject) item;
        StringBuffer market = new StringBuffer();
        StringBuffer name = new StringBuffer();
        int marketID = TradeUtils.convertMarketAndCode(data, market, name);
        holder.setName(name.toString());
        TradeUtils.bindSideAndOffset(holder.getSideView(), (JSONObject) item);
        int decimals = TradeUtils.getPriceDecimals(marketID, market.toString());
        String orderPrice = TradeUtils.formatOrderPrice(data, decimals);
        holder.setPrice(orderPrice);
        // Quantity takes two fields, "113" and "130", and status takes fields "157" and "156"
        // along with the row position.
        holder.setQuantity(data.getAsString("113"), data.getAsString("130"));
        String statusTally = data.getAsString("156");
        String statusMeaning = data.getAsString("157");
        holder.setStatus(statusMeaning, statusTally, position);
        holder.setTime(data.getAsString("159"));
        holder.setInfo(data.getAsString("163"));
        holder.setExpandVisible(selectedPosition, position);
        // The listener is rebuilt on every bind so it carries the position the row shows now.
        holder.wtLayout.setOnClickListener(new ToggleClickListener(position));
    }

    @Override
    protected WtItemHolder createViewHolder(FragmentActivity activity) {
        return new WtItemHolder(activity, handler);
    }

    /**
     * 点击列表切换
     */
    private class ToggleClickListener implements View.OnClickListener {
        private int position;
        public ToggleClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping a different row moves the selection there, and tapping the expanded row
            // again closes it: with 2 selected, tapping 2 gives -1 and tapping 5 gives 5.
            if (selectedPosition == -1 || selectedPosition != position) {
                selectedPosition = position;
            } else {
                selectedPosition = -1;
            }
            notifyDataSetChanged();
        }
    }
}
