/*
 * Shows a list of trade entries, taken from the current trade data's GetDRWT_CD array in
 * PbJYDataManager, through a ListView backed by PositionAdapter2. The constructor creates an empty
 * dataList, inflates pb_jy_qq_kc_view and passes that list and the Handler to the adapter. Nothing
 * appears until refresh is called, which refills dataList in place and notifies the adapter.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.minidev.json.JSONArray;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PositionAdapter2;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.format.QuoteFormatter;

public class TradeHoldingView extends LinearLayout implements AdapterView.OnItemClickListener
{
	private View rootView;
	protected Context context;
	private Handler handler;
	private DisplayMetrics metrics;

	private int dataCount = 0;
	private JSONArray dataList;
	
	
	/* 界面控件 */
	private ListView listView;
	private PositionAdapter2 adapter;

	public TradeHoldingView(Context context, Handler handler)
	{
		super(context);
		this.context = context;
		this.handler = handler;
		initData();
		initView(context);

	}
	
	/**
	 * Must run before initView, because the adapter is built from dataList.
	 */
	private void initData()
	{
		metrics = QuoteFormatter.getDisplayMetrics(context);
		dataList = new JSONArray();
	}
	
	private void initView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (View) inflater.inflate(R.layout.pb_jy_qq_kc_view, null);
		
		LinearLayout.LayoutParams layoutParams = null;
		
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		if (listView == null)
		{
			listView = (ListView) rootView.findViewById(R.id.pb_qq_trade_kc_listview);
			listView.setOnItemClickListener(this);
			adapter = new PositionAdapter2(this.context, dataList, handler);
			listView.setAdapter(adapter);
			
		}
		addView(rootView);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	
	private void refreshAdapter()
	{
		loadData();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears and refills the same JSONArray instance given to the adapter; if the manager returns
	 * null, the previous rows stay and dataCount keeps their size.
	 */
	private void loadData()
	{
		JSONArray currentData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
		if(currentData != null) {
			dataList.clear();
			dataList.addAll(currentData);
		}

		dataCount = dataList.size();
	}
	
	/**
	 * Call on the UI thread, since this ends in the adapter's notifyDataSetChanged.
	 */
	public void refresh() 
	{
		refreshAdapter();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
}
