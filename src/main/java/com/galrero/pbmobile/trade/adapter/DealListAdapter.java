/*
 * Binds a list of PbCJListData records to rows of pb_qh_cj_listview_item for an AdapterView.
 * getView inflates a row only when no recycled view is passed in, caches its five TextViews in a
 * DealViewHolder stored as the view tag, then fills them from the record at that position. The
 * packed integer time becomes an HH:MM:SS string, the price takes the record's own color, and
 * missing volume or open/close data is shown as "--". The list is kept by reference, so changes
 * the caller makes to it show after the next refresh.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCJListData;

import java.util.ArrayList;

public class DealListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<PbCJListData> deals;

    public DealListAdapter(Context context, ArrayList<PbCJListData> deals) {
        super();
        this.context = context;
        this.deals = deals;
    }

    @Override
    public int getCount() {
        return deals.size();
    }

    @Override
    public Object getItem(int position) {
        return this.deals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids are not stable when the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DealViewHolder holder = null;
        // A null view means the list has no recycled row to offer, so a new one is inflated and
        // its holder attached with setTag; a recycled row already carries its holder.
        if (view == null) {
            synchronized (this) {
                holder = new DealViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.pb_qh_cj_listview_item, null);
                holder.timeText = (TextView) view
                        .findViewById(R.id.tv_qh_cj_time);
                holder.priceText = (TextView) view
                        .findViewById(R.id.tv_qh_cj_price);
                holder.volumeText = (TextView) view.findViewById(R.id.tv_qh_xs);
                holder.increaseText = (TextView) view
                        .findViewById(R.id.tv_qh_zc);
                holder.openCloseText = (TextView) view
                        .findViewById(R.id.tv_qh_kp);
                view.setTag(holder);
            }
        } else {
            holder = (DealViewHolder) view.getTag();
        }
        PbCJListData deal = deals.get(position);
        // time is read as a decimal HHMMSS value; e.g. 93005 gives hour 9, minutes 930 - 900 = 30
        // and seconds 93005 - 93000 = 5.
        int hour = deal.time / 10000;
        int minutes = deal.time / 100 - deal.time / 10000 * 100;
        int seconds = deal.time - deal.time / 100 * 100;

        String timeString = "";
        // Each part below 10 gets a leading zero, so 93005 is shown as "09:30:05".
        if (hour < 10) {
            timeString = timeString + "0" + hour + ":";
        } else {
            timeString = timeString + hour + ":";
        }
        if (minutes < 10) {
            timeString = timeString + "0" + minutes + ":";
        } else {
            timeString = timeString + minutes + ":";
        }
        if (seconds < 10) {
            timeString = timeString + "0" + seconds;
        } else {
            timeString = timeString + seconds;
        }

        holder.timeText.setText(timeString + "");
        holder.priceText.setText(deal.now + "");
        // Color is set on every bind because a recycled row would otherwise keep the color of the
        // record it showed before.
        holder.priceText.setTextColor(deal.color);
        // 现手等于-1时，设为--
        if (deal.xianshou == -1) {
            holder.volumeText.setText("--");
        } else {
            holder.volumeText.setText(deal.xianshou + "");
        }
        // When kaiping is null or empty, zengcang is not shown even if it holds a value.
        if (deal.kaiping == null || deal.kaiping.isEmpty()) {
            // 无开平信息时，开平、增仓置为--
            holder.increaseText.setText("--");
            holder.openCloseText.setText("--");
        } else {
            holder.increaseText.setText(deal.zengcang + "");
            holder.openCloseText.setText(deal.kaiping + "");
        }
        return view;
    }

    public static class DealViewHolder {
        TextView timeText;
        TextView priceText;
        TextView volumeText;
        TextView increaseText;
        TextView openCloseText;
    }
}
