/*
 * Lists server entries as name and address rows built from two parallel lists, and marks at most
 * one row with a check icon. The caller sets the marked position through setSelectedIndex. Rows
 * read it on every getView, so the change appears once the list redraws.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * 交易服务器地址列表: 每行站点名和 "地址:端口", 当前交易账号所用的一行打勾(-1 为无).
 */
public class JyAddressAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> names;
    private ArrayList<String> addresses;
    /**
     * -1 matches no position, so no row is checked.
     */
    private int selectedIndex = -1;

    public JyAddressAdapter(Context context, ArrayList<String> names, ArrayList<String> addresses) {
        this.inflater = LayoutInflater.from(context);
        this.names = names;
        this.addresses = addresses;
    }

    /**
     * Stores the index without redrawing. The list shows it on its next getView calls, such as
     * after notifyDataSetChanged.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        // The row count follows addresses. names is read at the same positions, so it must have at
        // least as many entries.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pb_my_system_address_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_system_address_name);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_system_address_ip);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_system_address_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(names.get(position));
        holder.addressText.setText(addresses.get(position));
        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without the check
        // line up.
        holder.checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView addressText;
        ImageView checkIcon;
    }
}
