/*
 * Shows a list of strings, each row with its text and a marker image that is visible only on the
 * row whose index equals selectedIndex.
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

import java.util.ArrayList;

public class SelectionListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> items;
    private Context context;
    /**
     * Public and defaulting to 0, so the first row is marked until it is set; a new value shows
     * only once the rows are bound again.
     */
    public int selectedIndex;

    public SelectionListAdapter(Context context, ArrayList<String> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = list;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        SelectionHolder holder;
        if (convertView == null) {
            synchronized (this) {
                holder = new SelectionHolder();
                convertView = inflater.inflate(R.layout.pb_qq_sj_list_item, null);
                holder.textView = (TextView)convertView.findViewById(R.id.zq_sj);
                holder.imageView = (ImageView)convertView.findViewById(R.id.sj_list_view);
                convertView.setTag(holder);
            }
        } else {
            holder = (SelectionHolder)convertView.getTag();
        }

        String item = items.get(position);
        // INVISIBLE keeps the image's space so the text stays aligned. Both branches set
        // visibility because a recycled row may have been the marked one.
        if (selectedIndex == position) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        holder.textView.setText(item);
        return convertView;
    }

    class SelectionHolder {
        TextView textView;
        ImageView imageView;
    }
}
