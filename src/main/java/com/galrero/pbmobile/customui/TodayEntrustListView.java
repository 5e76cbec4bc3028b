/*
 * Lists the array returned by GetDRWT_CD from PbJYDataManager's current trade data, shown through
 * a PositionListAdapter. Nothing is loaded at construction. Each call to refresh pulls the latest
 * array into the single backing array and then notifies the adapter. Row taps are received but do
 * nothing.
 */
package com.galrero.pbmobile.customui;

import net.minidev.json.JSONArray;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PositionListAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.format.QuoteFormatter;

public class TodayEntrustListView extends LinearLayout implements AdapterView.OnItemClickListener{
	
	protected Context context;	
	private View contentView;
	private ListView listView;
	private PositionListAdapter adapter;
	private JSONArray data;
	private DisplayMetrics metrics;
	private int count = 0;
	
	private Handler handler;

	public TodayEntrustListView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initMetrics();
		initView(context);
	}
	
	private void initMetrics(){
		metrics = QuoteFormatter.getDisplayMetrics(context);
		
		// The backing array is created here, before initView runs, because initView hands it to
		// the adapter. If the two calls were swapped, the adapter would receive null.
		data = new JSONArray();
	}
	
	private void initView(Context context){
		
		LayoutInflater lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = lInflater.inflate(R.layout.pb_jy_zq_kc_view, null);
		LayoutParams viewParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		contentView.setLayoutParams(viewParams);
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_kc_listview);
			listView.setOnItemClickListener(this);
			adapter = new PositionListAdapter(context, data, handler);
			listView.setAdapter(adapter);
		}

		addView(contentView);

		LayoutParams rParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(rParams);
	}
	
	/**
	 * 更新页面
	 */
	private void refreshList() {
		loadTodayEntrusts();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The array is cleared first, so a null result from the data manager leaves an empty list
	 * instead of the previous rows. count is only updated when a list comes back.
	 */
	private void loadTodayEntrusts() {		
		JSONArray orderList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
		data.clear();
		if(orderList != null) {
			data.addAll(orderList);
			count = data.size();
		}
	}

	/**
	 * Reloads from the data manager on every call, so the list shows the latest rows even when the
	 * caller has changed nothing itself.
	 */
	public void refresh() {
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
