/*
 * Binds each item, a JSONObject record, into a CjItemHolder row with name, side and offset, price,
 * quantity and time. The constructor takes no list, so the adapter shows no rows until setItems is
 * called.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.items.CjItemHolder;

import net.minidev.json.JSONObject;

/**
 * 成交记录
 */
public class SimpleDetailAdapter extends DataAdapter<Object, CjItemHolder, Activity> {

    public SimpleDetailAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected void bindViewHolder(CjItemHolder holder, Object item, int position, View convertView, ViewGroup parent) {
        // Any item that is not a JSONObject throws ClassCastException here.
        JSONObject data = (JSONObject) item;
        StringBuffer market = new StringBuffer();
        StringBuffer name = new StringBuffer();
        // convertMarketAndCode fills the market and name buffers and returns the market ID; the ID
        // and the market text together pick the price decimals.
        int marketID = TradeUtils.convertMarketAndCode(data, market, name);
        int priceDecimals = TradeUtils.getPriceDecimals(marketID, market.toString());
        holder.setName(name.toString());
        TradeUtils.bindSideAndOffset(holder.sideView, (JSONObject) item);
        String price = data.getAsString("114");
        price = TradeUtils.formatPrice(price, priceDecimals);
        holder.setPrice(price);
        holder.setQuantity(data.getAsString("113"));
        holder.setTime(data.getAsString("116"));
    }

    @Override
    protected CjItemHolder createViewHolder(Activity activity) {
        return new CjItemHolder(activity);
    }
}
