/*
 * Feeds a flat list of ranking entries into the same child row layout as the expandable ranking
 * list. Each row takes the contract's name and price decimals from its market's name table in
 * PbHQDataManager, then formats the last price. Both the price and the ranking value are coloured
 * by how the last price moved from the previous clear price, or from the previous close when the
 * clear price is zero.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

/**
 * 涨幅榜数据源Adapter
 * 
 */
public class TopRankListAdapter extends BaseAdapter {
    public Context                context;
    /**
     * Entries in display order. getCount and getItem read it directly with no null check, so it
     * must be non-null.
     */
    private ArrayList<PbTopRankData> items;

    public TopRankListAdapter(Context context, ArrayList<PbTopRankData> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public int getCount() {
        // The size of the list given to the constructor.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankItemViewHolder holder;
        // A new row is inflated only when there is nothing to recycle. Otherwise the holder comes
        // back from the view tag.
        if (convertView == null) {
            holder = new RankItemViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pb_hq_expand_child_item, null);
            holder.nameText = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_child_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_child_code);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_child_price);
            holder.changeText = (TextView) convertView.findViewById(R.id.tv_child_zdf);
            convertView.setTag(holder);
        } else {
            holder = (RankItemViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, so the row's views keep whatever they showed before.
        PbTopRankData key = this.items.get(position);

        if (null != key) {
            
            short market = key.market;
            String code = key.code;
            float topRankValue = key.fSortValue;
            String name = "";
            String lastPriceStr = "";
            
            // The name table of the entry's market supplies the contract name, price decimals and
            // rate for this row.
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(market);
            PbNameTableItem itemData = new PbNameTableItem();
            nameTable.getItemData(itemData, market, code);
            name = itemData.ContractName;
            
            lastPriceStr = QuoteFormatter.formatPrice(key.nLastPrice, key.nLastPrice, itemData.PriceDecimal, itemData.PriceRate);
            
            holder.nameText.setText(name);
            holder.codeText.setText(key.code);
            holder.priceText.setText(lastPriceStr);
            // Price and change text share one colour, taken from the last price minus nLastClear,
            // or minus nLastClose when nLastClear is 0. For example, last 980 against close 1000
            // gives -20 and the falling colour.
            if (key.nLastClear != 0) {
                holder.priceText.setTextColor(QuoteFormatter.getColorForSignInt(key.nLastPrice - key.nLastClear));
                holder.changeText.setTextColor(QuoteFormatter.getColorForSignInt(key.nLastPrice - key.nLastClear));
            } else {
                holder.priceText.setTextColor(QuoteFormatter.getColorForSignInt(key.nLastPrice - key.nLastClose));
                holder.changeText.setTextColor(QuoteFormatter.getColorForSignInt(key.nLastPrice - key.nLastClose));
            }
            
            if (itemData != null) {
                // The ranking value uses the contract's price decimals and gets a "%" suffix with
                // no plus sign, whatever its sign.
                String strSortValue = QuoteFormatter.formatFloatDecimals(topRankValue, 0, itemData.PriceDecimal);
                if (topRankValue > 0) {
                    strSortValue += "%";
                } else {
                    strSortValue += "%";
                }
                
                holder.changeText.setText(strSortValue);
            } else {
                holder.nameText.setText("--");
                holder.codeText.setText("--");
                holder.priceText.setText("--");
                holder.changeText.setText("--");
            }
            
        }
        

        return convertView;
    }

    class RankItemViewHolder {
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView changeText;
    }
}
