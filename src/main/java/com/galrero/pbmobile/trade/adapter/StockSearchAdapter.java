/*
 * Shows PbStockSearchDataItem entries as rows of name and code. When showClearHistory is true, the
 * last position uses a second row type holding a clear-history row instead of an item.
 * getItemViewType decides the type, and getView uses that type both to choose which holder to
 * create or cast and to choose what to bind. For the code cell, MarketTypeUtil rules choose
 * between the item's code and its extcode. The add and delete images are hidden on every item row.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.format.MarketTypeUtil;

import java.util.ArrayList;

public class StockSearchAdapter extends BaseAdapter implements Filterable {
    private ArrayList<PbStockSearchDataItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set only in the constructor. When true, getViewTypeCount reports 2 and the last position
     * becomes the clear-history row.
     */
    private boolean showClearHistory = false;
    public StockSearchAdapter(Context activity,
                              ArrayList<PbStockSearchDataItem> items, boolean showClearHistory) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.context = activity;
        this.showClearHistory = showClearHistory;

    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With showClearHistory and 5 items, positions 0 to 3 are type 0 and position 4 is type 1.
        // Because getCount is items.size(), the element at the last index is never displayed as an
        // item. When the flag is false, every position uses BaseAdapter's single default type.
        if (showClearHistory) {

            if (position + 1 == getCount()) {
                return 1;
            } else {
                return 0;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        if (showClearHistory) {
            return 2;
        }
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ClearHistoryViewHolder clearHistoryViewHolder = null;
        // The list view only hands back a recycled view of the same type, so the tag cast below
        // matches the holder kind created for that type.
        int type = getItemViewType(position);
        if (convertView == null) {
            synchronized (this) {
                switch (type) {
                    case 1:
                        clearHistoryViewHolder = new ClearHistoryViewHolder();
                        convertView = inflater.inflate(R.layout.pb_stocksearch_item_qingkongjl, null);
                        clearHistoryViewHolder.clearText = (TextView) convertView.findViewById(R.id.tv_clear_history);
                        convertView.setTag(clearHistoryViewHolder);
                        break;
                    case 0:
                        holder = new ViewHolder();

                        convertView = inflater.inflate(R.layout.pb_stocksearch_listview_item, null);
                        holder.addButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus);
                        holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_btn_item_add_minus_del);
                        holder.nameText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_name);
                        holder.codeText = (TextView) convertView.findViewById(R.id.tv_fast_search_item_code);
                        convertView.setTag(holder);

                        break;
                }
            }
        } else {
            switch (type) {
                case 1:
                    clearHistoryViewHolder = (ClearHistoryViewHolder) convertView.getTag();
                    break;
                case 0:
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        // The clear-history row needs no binding; its text comes from its layout.
        switch (type) {
            case 1:
                break;
            case 0:
                PbStockSearchDataItem dapanZqHq = items
                        .get(position);

                StringBuilder sb = new StringBuilder();
                sb.append(dapanZqHq.name);

                holder.nameText.setText(sb.toString());

                String codeStr = "";
                // Plain-code markets always show code. Otherwise, a plain-code group, kind or
                // category also shows code, and all remaining items show extcode when it is
                // non-empty, falling back to code.
                if (!MarketTypeUtil.isPlainCodeMarket(dapanZqHq.market)) {
                    if (MarketTypeUtil.isPlainCodeGroup(dapanZqHq.market, dapanZqHq.groupFlag) ||
                            MarketTypeUtil.isPlainCodeKind(dapanZqHq.market, dapanZqHq.groupFlag) ||
                            MarketTypeUtil.isPlainCodeCategory(dapanZqHq.market, dapanZqHq.groupFlag)) {

                        codeStr = dapanZqHq.code;

                    } else {
                        if (dapanZqHq.extcode != null && !dapanZqHq.extcode.isEmpty()) {
                            codeStr = dapanZqHq.extcode;

                        } else {
                            codeStr = dapanZqHq.code;
                        }
                    }

    
                } else {
                    codeStr = dapanZqHq.code;
                }
                holder.codeText.setText(codeStr);

                // INVISIBLE keeps the space the two images take, so name and code stay aligned
                // across rows. Both are reset on every bind.
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);

                break;
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    class ViewHolder {
        TextView nameText;
        ImageView addButton;
        ImageView deleteButton;
        TextView codeText;
    }

    class ClearHistoryViewHolder {
        TextView clearText;
    }

}
