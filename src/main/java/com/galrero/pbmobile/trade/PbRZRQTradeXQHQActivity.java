/*
 * Lists the account's securities-loan debts and shows their latest prices. onResume sends query
 * FUNC_RQFZ, but only while an account is logged in. messageHandler copies the "data" rows of the
 * reply into records and redraws the list. It then subscribes quotes for those rows, and later
 * quote replies and pushes from module 90000 only redraw the list. The same uiId is used as both
 * ids on the query and the subscription, so both kinds of reply reach messageHandler.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.MarginStockAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

/**
 * 融资融券 现券还券(页面802507): 列出融券负债的证券, 每行名称、代码、最新价和应还数量("602"),
 * 数据来自交易查询 FUNC_RQFZ, 每次回到页面重新查询; 列出的证券订阅行情, 行情应答和推送时刷新最新价.
 */
public class PbRZRQTradeXQHQActivity extends PbBaseActivity implements View.OnClickListener
{
	// 融券负债查询
	private static final int FUNC_RQFZ = 6063;

	/**
	 * The adapter was built on this exact list, so the handler clears and refills it in place;
	 * assigning a new array here would leave the adapter showing the old rows.
	 */
	private JSONArray records = new JSONArray();
	private MarginStockAdapter adapter;
	private AlertDialogBuilder errorDialog;

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		setContentView(R.layout.pb_rzrq_xqhq_activity);
		new ActivityHelper(this).init();
		uiId = 802507;
		// The base activity routes this page's replies to uiHandler, so this must be set before
		// onResume sends the query.
		uiHandler = messageHandler;

		View backView = findViewById(R.id.img_public_head_left_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText("现券还券");

		adapter = new MarginStockAdapter(this, records);
		((ListView) findViewById(R.id.lv_rzrq_xqhq)).setAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// With no current trade data, no query is sent and the list keeps whatever rows it had.
		if (PbJYDataManager.getInstance().getCurrentTradeData() != null) {
			PbJYDataManager.getInstance().Request_ListQuery(FUNC_RQFZ, uiId, uiId, -1, null);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.img_public_head_left_back) {
			finish();
		}
	}

	TradeLoginHandler messageHandler = new TradeLoginHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			// Quote messages are checked first and skip preHandleMessage; they only redraw the
			// list from records, which stay as they are.
			if (bundle != null && bundle.getInt("moduleId") == 90000 && (msg.what == 1000 || msg.what == 1002)) {
				adapter.refresh();
				return;
			}
			// Only a successful reply (1000) to FUNC_RQFZ that preHandleMessage accepts goes on;
			// every other message is dropped.
			if (bundle == null || !preHandleMessage(msg) || msg.what != 1000 || bundle.getInt("functionNO") != FUNC_RQFZ) {
				return;
			}
			JSONObject jData = (JSONObject) bundle.getSerializable("jData");
			if (jData == null) {
				return;
			}
			// A negative "1" marks a failed query; field "2" is shown, and records and the
			// subscription are left unchanged.
			if (PbSTD.StringToInt(jData.getAsString("1")) < 0) {
				// The dialog is built once and cleared before each use, so repeated errors reuse
				// one dialog.
				if (errorDialog == null) {
					errorDialog = new AlertDialogBuilder(PbRZRQTradeXQHQActivity.this).builder();
				}
				errorDialog.clear();
				errorDialog.setTitle("提示").setMsg(jData.getAsString("2")).setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				return;
			}
			records.clear();
			// If "data" is missing or not an array, records stays empty and an empty subscription
			// list is sent.
			if (jData.get("data") instanceof JSONArray) {
				records.addAll((JSONArray) jData.get("data"));
			}
			adapter.refresh();
			subscribeQuotes();
		}
	};

	/**
	 * Each row's trade market "54" and code "512" are turned into a quote market and code, sent as
	 * items {"2": market, "3": code} under "1"; if the quote module is not found, nothing is
	 * subscribed.
	 */
	private void subscribeQuotes()
	{
		JSONArray list = new JSONArray();
		for (Object o : records) {
			JSONObject r = (JSONObject) o;
			StringBuffer code = new StringBuffer();
			// The second StringBuffer is filled by the call but never read.
			int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(r.getAsString("54"), r.getAsString("512"), code, new StringBuffer());
			JSONObject item = new JSONObject();
			item.put("2", String.valueOf(market));
			item.put("3", code.toString());
			list.add(item);
		}
		JSONObject request = new JSONObject();
		request.put("1", list);
		PbModuleObject hq = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hq);
		if (hq.mModuleObj != null) {
			((PbHQService) hq.mModuleObj).HQSubscribe(uiId, uiId, 0, request.toJSONString());
		}
	}
}
