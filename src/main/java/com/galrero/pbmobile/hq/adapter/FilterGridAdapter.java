/*
 * Grid adapter for name/value pairs that shows the name above the value in each cell and gives
 * only the position set through setSelectedPosition the selected background.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.NameValuePair;

import java.util.List;

public class FilterGridAdapter extends BaseAdapter {

	private List<NameValuePair> filterItems;
	private Context context;
	/**
	 * -1 matches no position, so every cell starts unselected; a new value only shows when getView
	 * runs again.
	 */
	private int selectedPosition = -1;
	
	public FilterGridAdapter(List<NameValuePair> items, Context context) {
		super();
		filterItems = items;
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return filterItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each cell's
		// background is always set from scratch.
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pb_qq_saixuan_correcthot_gridview, null);
		TextView  textViewUp = (TextView) v.findViewById(R.id.gv_textview_up);
		TextView  textViewDown = (TextView) v.findViewById(R.id.gv_textview_down);
		
		NameValuePair nvp = filterItems.get(position);
		textViewUp.setText(nvp.getName());
		textViewDown.setText(nvp.getValue());
		
		if (selectedPosition == position) {
			v.setBackgroundResource(R.drawable.pb_qq_saixuan_gv_se);
		} else {
			v.setBackgroundResource(R.drawable.pb_qq_saixuan_gv_unse);
		}
		
		return v;
	}

}
