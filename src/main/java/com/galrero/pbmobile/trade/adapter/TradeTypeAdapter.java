/*
 * Lists trade type names and puts a check icon on the selected row. getView fills each row's name,
 * clearing it for null or empty entries, and shows the icon only where the position equals
 * selectedIndex.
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

public class TradeTypeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items;
	private LayoutInflater inflater;
	/**
	 * Defaults to 0 as an int field, so the first type shows as checked before any call to
	 * setSelectedIndex.
	 */
	private int selectedIndex;

	// 构造函数
	public TradeTypeAdapter(Context c, ArrayList<String> list) {
		context = c;
		inflater = LayoutInflater.from(c);
		items = list;
	}
	
	/**
	 * Only records the index. The caller must refresh the list for the check mark to move.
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
				convertView = inflater.inflate(R.layout.pb_trade_login_jy_type_listview_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_trade_type_name);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_trade_select_gou);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = items.get(position);
		// A null or empty name sets empty text so reused rows do not show a stale type.
		if (name != null && name.length() != 0) {
			holder.nameText.setText(name);
		} else {
			holder.nameText.setText("");
		}
		if (selectedIndex == position) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's layout space, so unchecked rows line up with the checked
			// one.
			holder.checkIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView nameText;
		ImageView checkIcon;
	}
}
