/*
 * Hosts a list layout in a LinearLayout that fills its parent and binds it to a ZqFzListAdapter
 * over one JSONArray that lasts as long as the view. Callers replace the rows with setData, or
 * call refresh after changing the data elsewhere. Row taps arrive here but do nothing.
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
import com.galrero.pbmobile.trade.adapter.ZqFzListAdapter;

public class OrderListView extends LinearLayout implements AdapterView.OnItemClickListener{

	protected Context context;
	private View contentView;
	private ListView listView;
	private ZqFzListAdapter adapter;
	private JSONArray data;
	private Handler handler;

	public OrderListView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initView(context);
	}
	
	private void initView(Context context){
		
		LayoutInflater lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = lInflater.inflate(R.layout.pb_jy_zq_fz_view, null);
		LayoutParams viewParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		contentView.setLayoutParams(viewParams);
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_fz_listview);
			listView.setOnItemClickListener(this);
			// This is the array handed to the adapter, so setData refills it in place instead of
			// assigning a new one.
			if (data == null) {
				data = new JSONArray();
			}
			
			adapter = new ZqFzListAdapter(context, data, handler);
			listView.setAdapter(adapter);
		}

		addView(contentView);

		LayoutParams rParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(rParams);
	}

	/**
	 * d must not be null, because addAll on a null argument throws before the list is notified.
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
