/*
 * Wraps a list layout in a LinearLayout that fills its parent and binds it to a ZqKrListAdapter
 * over one JSONArray that lasts as long as the view. The constructor inflates and wires
 * everything. Callers then push rows through setData, or call refresh after changing the data
 * elsewhere. Row taps arrive here but are ignored, and the handler is only passed on to the
 * adapter.
 */
package com.galrero.pbmobile.customui;

import net.minidev.json.JSONArray;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.ZqKrListAdapter;

public class AvailableListView extends LinearLayout implements AdapterView.OnItemClickListener{
	
	protected Context context;	
	private View contentView;
	private ListView listView;
	private ZqKrListAdapter adapter;
	private JSONArray data;
	private Handler handler;

	public AvailableListView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initView(context);
	}
	
	private void initView(Context context){
		
		LayoutInflater lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = lInflater.inflate(R.layout.pb_jy_zq_ky_view, null);
		LayoutParams viewParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		contentView.setLayoutParams(viewParams);
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_fz_listview);
			listView.setOnItemClickListener(this);
			// This is the array handed to the adapter, so later updates refill it in place instead
			// of assigning a new one.
			if (data == null) {
				data = new JSONArray();
			}
			
			adapter = new ZqKrListAdapter(context, data, handler);
			listView.setAdapter(adapter);
		}

		addView(contentView);

		LayoutParams rParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(rParams);
	}

	/**
	 * Replaces the rows in place and redraws. d must not be null, because addAll on a null
	 * collection throws.
	 */
	public void setData(JSONArray d) {
		data.clear();
		data.addAll(d);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 更新页面
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {	
	}

}
