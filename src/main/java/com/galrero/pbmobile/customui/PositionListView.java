/*
 * Shows holdings from a trade response and makes a tapped row the app's current contract. setData
 * takes the whole response, copies its "data" array into the backing array and redraws. A tap maps
 * the row's trade market and code to a quote market and code, looks up the quote record and
 * publishes its identifiers through PbGlobalData.
 */
package com.galrero.pbmobile.customui;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.ZqPositionListAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.QuoteFormatter;

public class PositionListView extends LinearLayout implements AdapterView.OnItemClickListener{
	
	protected Context context;	
	private View contentView;
	private ListView listView;
	private ZqPositionListAdapter adapter;
	private JSONArray data;
	private DisplayMetrics metrics;
	private Handler handler;

	public PositionListView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		initMetrics();
		initView(context);
	}
	
	private void initMetrics(){
		metrics = QuoteFormatter.getDisplayMetrics(context);
	}
	
	private void initView(Context context){
		
		LayoutInflater lInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = lInflater.inflate(R.layout.pb_jy_zq_cc_view, null);
		LayoutParams viewParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		contentView.setLayoutParams(viewParams);
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (listView == null) {
			listView = (ListView) contentView.findViewById(R.id.pb_zq_trade_cc_listview);
			listView.setOnItemClickListener(this);
			if (data == null) {
				data = new JSONArray();
			}
			adapter = new ZqPositionListAdapter(context, data, handler);
			listView.setAdapter(adapter);
		}

		addView(contentView);

		LayoutParams rParams = new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(rParams);
	}
	
	/**
	 * The data is filled first and the adapter notified second, so the redraw uses the new rows.
	 */
	private void handleData(JSONObject responseObject){
		fillData(responseObject);
		refresh();
	}
	
	/**
	 * 更新页面
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 填充数据中间层
	 */
	private void fillData(JSONObject responseObject) {
		
		if(data == null){
			data = new JSONArray();
		}
		
		JSONArray rspData = null;
		// A response without a "data" entry empties the list instead of keeping the previous rows.
		Object elem = responseObject.get("data");
		if(elem != null){
			rspData = (JSONArray) elem;
		}
		
		if (rspData != null) {
			data.clear();
			data.addAll(rspData);
		} else {
			data.clear();
		}
	}
	
	/**
	 * A null response is ignored, and the current rows stay on screen.
	 */
	public void setData(JSONObject responseObject) {
		if(responseObject != null) {
			handleData(responseObject);
		}
	}
	
	/**
	 * Returns the inner ListView created in initView.
	 */
	public ListView getListView(){
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Taps at positions past the end of the data are ignored.
		if(data != null && position < data.size()){
			PbStockRecord stockRecord = new PbStockRecord();
			JSONObject item = (JSONObject)data.get(position);
			// The value under "63" is used as the trade code and the value under "54" as the trade
			// market.
			String code = item.getAsString("63");
			String szMarket = item.getAsString("54");
			// Convert the trade market/code into the quote market and code, then select that contract
			StringBuffer hqCode = new StringBuffer();
			// The returned int is the quote market and hqCode receives the quote code. The last
			// StringBuffer's output is not used here.
			int nHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szMarket, code, hqCode, new StringBuffer());
			
			PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord,(short)nHQMarket, hqCode.toString(), false);
			
			PbCodeInfo codeInfo = new PbCodeInfo();
			// Only these four identifying fields are copied from the quote record into the code
			// info that becomes the current option.
			codeInfo.ContractID = stockRecord.ContractID;
			codeInfo.MarketID = stockRecord.MarketID;
			codeInfo.GroupOffset = stockRecord.GroupOffset;
			codeInfo.ContractName = stockRecord.ContractName;

			PbGlobalData.getInstance().setCurrentOption(codeInfo);
		}
		
	}

}
