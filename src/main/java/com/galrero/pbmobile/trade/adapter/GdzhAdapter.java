/*
 * Shows each PbGdzhData entry as a single text line: a market prefix followed by mGdzh, read from
 * the list on every bind.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGdzhData;

import java.util.ArrayList;

public class GdzhAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<PbGdzhData> gdzhList;

    public GdzhAdapter(Context context, ArrayList<PbGdzhData> gdzhList)
    {
        this.context = context;
        this.gdzhList = gdzhList;
    }
    @Override
    public int getCount() {
        return gdzhList.size();
    }
    @Override
    public Object getItem(int position) {
        return gdzhList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        // A new view is inflated and tagged with its holder only when the list view has none to
        // recycle.
        if(convertView == null)
        { 
            synchronized(this) 
            { 
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_zq_gdzh_list_item, null); 
                holder.gdzhText = (TextView)convertView.findViewById(R.id.zq_gdzh);
                convertView.setTag(holder);
            } 
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        PbGdzhData data = gdzhList.get(position);
        StringBuilder sb = new StringBuilder();
        // Only "SHSE-A" and "SZSE-A" produce text. For any other market, including null, sb stays
        // empty and the row shows an empty string. For example, mTradeMarket "SZSE-A" with mGdzh
        // "X" shows the 深A- prefix followed by X.
        if("SHSE-A".equals(data.mTradeMarket))
        {
            sb.append("沪A-").append(data.mGdzh);
        }
        else if("SZSE-A".equals(data.mTradeMarket))
        {
            sb.append("深A-").append(data.mGdzh);
        }
        holder.gdzhText.setText(sb.toString());
        
        return convertView;
    }
    class ViewHolder
    {
        TextView gdzhText;
    }
}
