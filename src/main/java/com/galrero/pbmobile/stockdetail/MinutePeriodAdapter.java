/*
 * Builds each row as a plain centred TextView created in code, with no layout file, so a recycled
 * row is simply cast back to TextView.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * Rows of the minute-period popup (KlinePopupWindow): one centred label per period name, the
 * row position being the index handed back to the popup's ItemClickListener.
 */
public class MinutePeriodAdapter extends BaseAdapter {
	private Activity activity;
	private String[] labels;

	public MinutePeriodAdapter(Activity activity, String[] labels) {
		this.activity = activity;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels == null ? 0 : labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are always TextViews made below, so the cast holds.
		TextView label = (TextView) convertView;
		if (label == null) {
			label = new TextView(activity);
			label.setGravity(Gravity.CENTER);
			// Top and bottom padding are each half the pb_font_7 dimension.
			int pad = activity.getResources().getDimensionPixelSize(R.dimen.pb_font_7) / 2;
			label.setPadding(0, pad, 0, pad);
			label.setTextColor(activity.getResources().getColor(R.color.pb_color1));
		}
		// Style is set once per new view, and only the text changes on reuse.
		label.setText(labels[position]);
		return label;
	}
}
