/*
 * Binds JSONObject records into KcItemHolder rows and turns a tap on a row's close view into a
 * Handler message carrying that row's position. For each record it resolves the market ID and
 * code, and the name table entry tells whether the market is OTC. The row then shows the name,
 * side and offset, order price and a quantity difference. The caller's TradeLoginHandler receives
 * the messages; with a null handler taps do nothing.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.items.KcItemHolder;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.format.MarketTypeUtil;

import net.minidev.json.JSONObject;

import java.util.List;

public class StockDetailAdapter extends DataAdapter<Object, KcItemHolder, Context> {

    TradeLoginHandler listener;

    @Override
    protected KcItemHolder createViewHolder(Context context) {
        // Delegates to createStockHolder so a subclass can supply a different KcItemHolder.
        return createStockHolder(context);
    }

    public StockDetailAdapter(Context context, List<Object> items, TradeLoginHandler handler) {
        super(context, items);
        listener = handler;
    }

    @Override
    protected void bindViewHolder(KcItemHolder holder, Object item, int position, View convertView, ViewGroup parent) {
        JSONObject data = (JSONObject) item;
        StringBuffer market = new StringBuffer();
        StringBuffer name = new StringBuffer();
        int marketID = TradeUtils.convertMarketAndCode(data, market, name);
        PbNameTableItem nameTableItem = new PbNameTableItem();
        // The name table lookup fills nameTableItem, whose MarketID and GroupFlag decide the OTC
        // flag passed to setName.
        PbHQDataManager.getInstance().getNameTable((short) marketID).getItemData(nameTableItem, marketID, market.toString());
        boolean isOTC = MarketTypeUtil.isOTCMarket(nameTableItem.MarketID, nameTableItem.GroupFlag);
        String stockName = "";
        // The name falls back from the resolved name to field "64" and then to field "63", each
        // used only if the one before is empty.
        if (!TextUtils.isEmpty(name)) {
            stockName = name.toString();
        }
        if (TextUtils.isEmpty(stockName)) {
            stockName = data.getAsString("64");
        }
        if (TextUtils.isEmpty(stockName)) {
            stockName = data.getAsString("63");
        }
        holder.setName(stockName, !isOTC);
        TradeUtils.bindSideAndOffset(holder.typeView, (JSONObject) item);
        int decimals = TradeUtils.getPriceDecimals(marketID, market.toString());
        String priceText = TradeUtils.formatOrderPrice(data, decimals);
        holder.setPrice(priceText);
        String sldhText = data.getAsString("130");
        String ccslText = data.getAsString("113");
        // Quantity is field "130" minus field "113", truncated to int; for example 500 and 200
        // give 300.
        holder.setQuantity((int) (PbSTD.StringToValue(sldhText) - PbSTD.StringToValue(ccslText)));
        // A new listener is attached on every bind, so a recycled row always reports the position
        // it currently shows.
        holder.bindClick(holder.closeView, new ClickListener(position, holder));
    }

    protected KcItemHolder createStockHolder(Context context) {
        return new KcItemHolder(context);
    }

    private class ClickListener implements View.OnClickListener {

        private int position;
        private KcItemHolder holder;

        ClickListener(int position, KcItemHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.closeView && listener != null) {
                Message message = listener.obtainMessage();
                message.what = 100011;
                message.arg1 = position;
                listener.sendMessage(message);
            }
        }
    }
}
