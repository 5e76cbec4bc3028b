/*
 * Shows account figures as a list of labelled rows, with the labels taken from the PositionColumns
 * account columns. Each of the first four positions reads one value from OptionPositionManager at
 * bind time: available amount, profit, margin amount and frozen amount, all with thousands
 * grouping. Rows past the fourth show only their label. The constructor also reads the current
 * trade data's held-stock array when one is present.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.order.OptionPositionManager;
import com.galrero.pbmobile.trade.tradedetailpages.order.PositionColumns;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.items.SimpleItemHolder;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 账户资金
 */
public class SummaryAdapter extends DataAdapter<String, SimpleItemHolder, FragmentActivity> {

    private JSONArray holdData;

    public SummaryAdapter(FragmentActivity activity) {
        super(activity);
        items = PositionColumns.getInstance().getAccountColumns();
        // holdData stays null when there is no current trade data or it has no held-stock object.
        PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (pbTradeData != null) {
            JSONObject holdStock = pbTradeData.GetHoldStock();
            if (holdStock != null) {
                holdData = (JSONArray) holdStock.get("data");
            }
        }
    }

    @Override
    protected void bindViewHolder(SimpleItemHolder holder, String item, int position, View convertView, ViewGroup parent) {
        holder.setName(item);
        // Positions are tied to the order of the account columns, so reordering those labels
        // without changing these cases puts values under the wrong names.
        switch (position) {
            case 0:
                String availableAmount = OptionPositionManager.getInstance().getAvailableAmount(2);
                holder.setQuantity(TradeUtils.formatThousands(availableAmount));
                break;
            case 1:
                String profit = OptionPositionManager.getInstance().getProfitText();
                // A non-numeric profit text shows "--" instead of a number.
                if (!TradeUtils.isNumeric(profit)) {
                    holder.setQuantity("--");
                } else {
                    double value = PbSTD.StringToDouble(profit);
                    String profitText = TradeUtils.formatThousands(TradeUtils.formatPrice(profit, 2));
                    // Only a value above zero gets a leading "+" and pb_color20; zero and negative
                    // values get pb_color21, so a profit of 0 is shown in the same color as a
                    // loss.
                    if (value > 0)
                        profitText = "+" + profitText;
                    holder.setValueWithColor(profitText, value > 0 ? R.color.pb_color20 : R.color.pb_color21);
                }
                break;
            case 2:
                String marginAmount = OptionPositionManager.getInstance().getMarginAmount(2);
                holder.setQuantity(TradeUtils.formatThousands(marginAmount));
                break;
            case 3:
                String frozenAmount = OptionPositionManager.getInstance().getFrozenAmount(2);
                holder.setQuantity(TradeUtils.formatThousands(frozenAmount));
                break;
            default:
                break;
        }
    }

    @Override
    protected SimpleItemHolder createViewHolder(FragmentActivity activity) {
        return new SimpleItemHolder(activity);
    }
}
