/*
 * Wraps the given list without copying it, reports its size and positions, and makes each row a
 * centred TextView, reusing a recycled one when offered.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Plain list of strings, one centred line a row, for the option pickers.
 */
public class PbStringListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items;

	public PbStringListAdapter(Context c, ArrayList<String> list) {
		context = c;
		// A null list becomes empty, so getCount returns 0 instead of failing.
		items = list == null ? new ArrayList<String>() : list;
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
		// The position doubles as the id; rows have no other id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// A recycled view is reused only when it is a TextView; otherwise a new one is built and
		// styled.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			float density = context.getResources().getDisplayMetrics().density;
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (45 * density)));
			textView.setGravity(Gravity.CENTER);
			// This setTextSize overload takes sp.
			textView.setTextSize(16);
		}
		String text = items.get(position);
		// A null entry shows as an empty row.
		textView.setText(text == null ? "" : text);
		return textView;
	}
}
