/*
 * Lists the option contracts among the user's self-selected stocks so one can be picked and stored
 * in PbGlobalData. On each resume, loadSelfOptionCodes filters the saved codes to option markets
 * and subscribes them for quotes. loadQuotes then checks on a worker thread which of them have
 * quote data and posts those to messageHandler. The handler refills quoteList in place and creates
 * the adapter on first use. Item clicks also index into quoteList.
 */
package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.SelectCodeAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;

import java.util.ArrayList;

public class WatchlistOptionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ArrayList<PbCodeInfo> selfStockList;
	/**
	 * Rows actually shown: codes from selfStockList for which quote data was found.
	 */
	private ArrayList<PbCodeInfo> quoteList;
	private ListView listView;
	private SelectCodeAdapter adapter;
	private PbModuleObject moduleObject;

	@Override
	public View createView() {
		View rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_trade_qq_select_selfstock_fragment, null);
		quoteList = new ArrayList<>();
		listView = rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs synchronously, so selfStockList is complete before the worker thread in loadQuotes
		// starts reading it.
		loadSelfOptionCodes();

		loadQuotes();
	}

	private void loadSelfOptionCodes() {
		if (selfStockList == null) {
			selfStockList = new ArrayList<>();
		}
		selfStockList.clear();
		int selfNum = PbSelfStockManager.getInstance().getSelfStockNum();
		// With no saved codes the list stays empty and no subscription is sent, so loadQuotes then
		// posts an empty list.
		if (selfNum > 0) {
			ArrayList<PbCodeInfo> sources = PbSelfStockManager.getInstance().getSelfStockList();
			// The loop bound is the count from getSelfStockNum, used as the size of the
			// getSelfStockList result.
			for (int i = 0; i < selfNum; i++) {
				PbCodeInfo pbCodeInfo = sources.get(i);
				if (MarketTypeUtil.isOptionMarket(pbCodeInfo.MarketID)) {
					selfStockList.add(pbCodeInfo);
				}
			}

			// Each filtered code becomes an object with key 2 holding the market ID as a string
			// and key 3 the contract ID. The array is wrapped under key 1 and passed to
			// HQSubscribe.
			PbJSONArray jsonArray = new PbJSONArray();
			for (int i = 0; i < selfStockList.size(); i++) {
				PbCodeInfo pbCodeInfo = selfStockList.get(i);
				PbJSONObject jsonObject = new PbJSONObject();
				jsonObject.put("2", PbSTD.IntToString(pbCodeInfo.MarketID), false);
				jsonObject.put("3", pbCodeInfo.ContractID, false);
				jsonArray.add(jsonObject.getString());
			}
			PbJSONObject jsonObject = new PbJSONObject();
			jsonObject.put("1", jsonArray.getString(), true);
			String quoteArray = jsonObject.toJSONString();

			moduleObject = new PbModuleObject();
			PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
			// If the quote module is not found, the subscription is skipped.
			if (moduleObject.mModuleObj != null) {
				((PbHQService) moduleObject.mModuleObj).HQSubscribe(0, 0, 0, quoteArray);
			}
		}
	}

	private void loadQuotes() {
		new Thread() {
			public void run() {
				// Only codes for which getData returns true are kept. messageHandler message 0 then
				// puts them into quoteList and shows them.
				ArrayList<PbCodeInfo> codes = new ArrayList<>();
				for (int i = 0; i < selfStockList.size(); i++) {
					PbCodeInfo PbCodeInfo = selfStockList.get(i);
					boolean ret = false;
					PbStockRecord stockRecord = new PbStockRecord();
					ret = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, PbCodeInfo.MarketID, PbCodeInfo.ContractID, false);
					if (ret) {
						codes.add(PbCodeInfo);
					}
				}
				messageHandler.obtainMessage(0, codes).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes quoteList, the same list the adapter shows.
		PbCodeInfo pbCodeInfo = quoteList.get(position);
		PbGlobalData.getInstance().setCurrentOption(pbCodeInfo);

		hostActivity.finish();
	}

	public TradeLoginHandler messageHandler = new TradeLoginHandler(){
		@Override
		public void handleMessage(Message msg) {
			if (!preHandleMessage(msg)) {
				return;
			}

			switch (msg.what) {
				case 0:
					quoteList.clear();
					quoteList.addAll((ArrayList<PbCodeInfo>) msg.obj);
					// The adapter is created on the first result with the application context.
					// Later results only notify it, since quoteList is refilled in place rather
					// than replaced.
					if (adapter == null) {
						adapter = new SelectCodeAdapter(hostActivity.getApplicationContext(), quoteList, false, true);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		};
	};
}
