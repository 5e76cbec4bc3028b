/*
 * Backs a list of contracts, showing each PbCodeInfo's ContractName and a marker image on the one
 * row whose index equals the selected position. The caller owns the list passed in and keeps it,
 * and the adapter holds no copy of it. To move the marker, the caller calls setSelectedPosition
 * and then refreshes the list, and any changes made to the list appear on that refresh.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;

import java.util.ArrayList;

public class CodeListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PbCodeInfo> items;// 列表中显示的合约
    private Context context;
    /**
     * Defaults to 0, so row 0 shows the marker until setSelectedPosition is called; a value
     * outside the list marks no row at all.
     */
    private int selectedPosition;

    public CodeListAdapter(Context c, ArrayList<PbCodeInfo> codeInfolist) {
        inflater = LayoutInflater.from(c);
        context = c;
        items = codeInfolist;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CodeItemHolder holder;
        if(null == convertView){
            synchronized (this) {
                holder = new CodeItemHolder();
                convertView = inflater.inflate(R.layout.pb_qq_sj_list_item,
                        null);
                holder.nameText = (TextView) convertView.findViewById(R.id.zq_sj);
                holder.markerView =  (ImageView) convertView.findViewById(R.id.sj_list_view);
                convertView.setTag(holder);
            }
        }else{
            holder = (CodeItemHolder) convertView.getTag();
        }

        PbCodeInfo codeInfo = items.get(position);

        // Visibility is set on every bind, not only on inflate, because a recycled view may still
        // carry the marker from the row it showed before.
        if(selectedPosition == position) {
            holder.markerView.setVisibility(View.VISIBLE);
        } else if (selectedPosition != position) {
            holder.markerView.setVisibility(View.INVISIBLE);
        }

        holder.nameText.setText(codeInfo.ContractName);
        return convertView;
    }

    class CodeItemHolder {
        TextView nameText;
        ImageView markerView;
    }
}
