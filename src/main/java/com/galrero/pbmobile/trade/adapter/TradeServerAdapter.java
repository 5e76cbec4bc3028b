/*
 * Lists trade server names and marks one row with a check icon. getView reuses or inflates a row,
 * writes the name or empty text, and shows the icon only where the position equals selectedIndex.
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

public class TradeServerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items;
	private LayoutInflater inflater;
	/**
	 * As an int field it starts at 0, so the first row is checked until setSelectedIndex changes
	 * it.
	 */
	private int selectedIndex;

	// 构造函数
	public TradeServerAdapter(Context c, ArrayList<String> list) {
		context = c;
		inflater = LayoutInflater.from(c);
		items = list;
	}
	
	/**
	 * Stores the index only. The list must be redrawn before the check moves.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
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
		ViewHolder holder;
		if (null == convertView) {
			synchronized (this) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pb_trade_login_jy_server_listview_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_trade_server_name);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_trade_select_gou);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = items.get(position);
		// A null or empty entry writes empty text so a recycled row does not keep the previous
		// server name.
		if (name != null && name.length() != 0) {
			holder.nameText.setText(name);
		} else {
			holder.nameText.setText("");
		}
		if (selectedIndex == position) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or
			// not a row is checked.
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView nameText;
		ImageView checkIcon;
	}
}
