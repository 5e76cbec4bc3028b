/*
 * Fills a position row holder from each PbFutureOption with the name, available and held
 * quantities, opening average price to two decimals, current price and floating value. When the
 * holder reports a due section, it shows the due date, the days since it and a rights icon, plus a
 * deposit for rows where getMMBZ is false. Otherwise it hides the due layout and sets the position
 * icon instead.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.items.PositionItemHolder;
import com.galrero.uimanager.data.PbFutureOption;

import java.util.List;

/**
 * 期权持仓
 */
public class FutureOptionAdapter extends DataAdapter<PbFutureOption, PositionItemHolder, FragmentActivity> {

    public FutureOptionAdapter(FragmentActivity activity, List<PbFutureOption> items) {
        super(activity, items);
    }

    @Override
    protected void bindViewHolder(PositionItemHolder holder, PbFutureOption item, int position, View convertView, ViewGroup parent) {
        holder.setStockName(item.getHyName().toString());
        holder.setAvailable(String.valueOf(item.getKyNum()));        // 可用
        holder.setOpenAverage(TradeUtils.formatPrice(item.getOriginalAveragePrice().toString(), 2));
        holder.setQuantity(item.getCcNum().toString());

        boolean audited = item.getMMBZ();
        holder.setDueVisible(item.isQHQQ());
        // hasDue is read after setDueVisible, so this branch follows whatever that call left in
        // the holder for the item's isQHQQ value.
        if (holder.hasDue) {
            String dueDateText = item.getDueDate().toString();
            holder.setDueDate(dueDateText);
            holder.setDueDays(TradeUtils.daysSince(dueDateText));
            holder.setRightsIcon(audited);
            // The due layout and the deposit are shown only when getMMBZ is false.
            holder.setDueLayoutVisible(!audited);
            if (!audited) {
                holder.setDeposit(item.getBaoZJ().toString());
            }
        } else {
            holder.setDueLayoutVisible(false);
            // Without a due section the middle icon flag is the inverse of getMMBZ and the other
            // two are false.
            holder.setPositionIcon(false, !audited, false);
        }
        holder.setCurrentPrice(String.valueOf(item.getNowPrice()));
        holder.setFloating(String.valueOf(item.getFDYK()));
    }

    @Override
    public void setItems(List<PbFutureOption> items) {
        super.setItems(items);
    }

    @Override
    protected PositionItemHolder createViewHolder(FragmentActivity activity) {
        return new PositionItemHolder(activity);
    }
}
