/*
 * Adapter of plain text rows over a list of strings; each row is a centred TextView of the fixed
 * T-board item height. selectedIndex, set by the caller, decides which single row gets the
 * pb_color1 background with white text. Every other row is transparent with pb_color18 text.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

/**
 * Middle column of the T quote board: one strike price a row, as tall as the option rows beside
 * it. The row at selectedIndex (the strike nearest the underlying's price) is marked.
 */
public class OptionCenterAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items;
	/**
	 * -1 marks no row. After setSelectedIndex the caller must call notifyDataSetChanged for the
	 * mark to move.
	 */
	private int selectedIndex = -1;

	public OptionCenterAdapter(Context c, ArrayList<String> list) {
		context = c;
		// A null list becomes an empty one, so getCount returns 0. A non-null list is kept rather
		// than copied, so the caller's later changes show after notifyDataSetChanged.
		items = list == null ? new ArrayList<String>() : list;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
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
		TextView textView;
		// A recycled view is reused only if it is a TextView; the height and gravity are set only
		// when a row is first built.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			int height = (int) context.getResources().getDimension(R.dimen.pb_hq_t_item_height);
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			textView.setGravity(Gravity.CENTER);
		}
		String text = items.get(position);
		// A null entry is shown as an empty row.
		textView.setText(text == null ? "" : text);
		// Both colour branches set the background and the text colour, so a recycled row never
		// keeps an old mark.
		if (position == selectedIndex) {
			textView.setBackgroundColor(context.getResources().getColor(R.color.pb_color1));
			textView.setTextColor(Color.WHITE);
		} else {
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.setTextColor(context.getResources().getColor(R.color.pb_color18));
		}
		return textView;
	}
}
