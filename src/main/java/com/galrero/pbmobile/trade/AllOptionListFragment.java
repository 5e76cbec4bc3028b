/*
 * Lets the user pick one option contract from a filtered list, stores it in PbGlobalData and
 * closes the host activity. Three filters live in fields: the underlying (biaodi_contractID and
 * biaodi_marketID), the expiry date and the call/put type. Each picker choice or radio change
 * refetches through getOptionList. Those refetches run on the calling thread via loadOptions.
 * onResume instead fetches on a worker thread and delivers the list through messageHandler. Either
 * way displayList is cleared and refilled in place, and the adapter is notified afterwards.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OptionPickerDialog;
import com.galrero.pbmobile.customui.PbStringListAdapter;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.SelectCodeAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;

import java.util.ArrayList;

public class AllOptionListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	private View rootView;
	private ListView listView;
	private SelectCodeAdapter adapter;
	private TextView tvBiaodiName;
	private LinearLayout llayoutBiaodi;
	private TextView tvDate;
	private LinearLayout llayoutDate;
	private ArrayList<String> biaoDiNameList;
	private ArrayList<PbCodeInfo> optionList;
	private ArrayList<PbCodeInfo> displayList;
	private RadioGroup radioGroup;

	private OptionPickerDialog popup;
	private PbStringListAdapter popupAdapter;
	/**
	 * null until an underlying is chosen. Picking the leading all-underlyings entry sets it back
	 * to null, since that entry's ContractID is null.
	 */
	private String biaodi_contractID = null;
	private short biaodi_marketID = 0;
	/**
	 * 0 means no date filter, as set when the all-dates entry is picked; otherwise it holds the
	 * picked date string converted with PbSTD.StringToInt.
	 */
	private int date=0;
	private byte type_CQQQ=0;//0认购 1认沽

	@Override
	public View createView() {
		// Order matters: initTypeFilter creates the lists and the radio listener, and
		// initListView creates displayList and the adapter that messageHandler fills with
		// the options loaded in onResume.
		rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
		context = hostActivity;
		initTypeFilter();
		initBiaodiView();
		initDateView();
		initListView();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Options are fetched off the calling thread. displayList is refilled and the adapter
		// notified only afterwards, through messageHandler message 1, which is handled below.
		new Thread() {
			public void run() {
				ArrayList<PbCodeInfo> list = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(biaodi_contractID, biaodi_marketID, date, type_CQQQ);
				messageHandler.sendMessage(messageHandler.obtainMessage(1, list));
			}
		}.start();
	}

	private void initTypeFilter() {
		biaoDiNameList = new ArrayList<String>();
		optionList = new ArrayList<>();

		radioGroup = rootView.findViewById(R.id.rg_gougu);
		radioGroup.setOnCheckedChangeListener(new TypeCheckedListener());
	}

	private void initListView() {
		// Guarded so that a second call keeps the existing list view, adapter and displayList
		// instead of replacing them.
		if (listView == null) {
			listView = (ListView) rootView.findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			// This is the list handed to the adapter. The code only clears and refills it, never
			// reassigns it, and calls notifyDataSetChanged after each refill.
			displayList = new ArrayList<>();
			adapter = new SelectCodeAdapter(context, displayList, false, true);
			listView.setAdapter(adapter);
		}
	}


	private void initBiaodiView() {
		tvBiaodiName = (TextView) rootView.findViewById(R.id.tv_biaodiname);
		llayoutBiaodi = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
		llayoutBiaodi.setOnClickListener(this);
	}
	private void initDateView() {
		tvDate = (TextView) rootView.findViewById(R.id.tv_date);
		llayoutDate = (LinearLayout) rootView.findViewById(R.id.llayout_date);
		llayoutDate.setOnClickListener(this);
	}

	/**
	 * Builds the rows for the underlying picker. A synthetic all-underlyings entry sits at index
	 * 0, with null ContractID and MarketID 0. The entries of getBiaoDiListWithDeal follow in
	 * order, so picker index n greater than 0 maps to source entry n-1.
	 */
	private ArrayList<PbCodeInfo> getBiaodiList() {
		ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
		ArrayList<PbCodeInfo> listBiaodi = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();
		// 首项为"全部标的"
		PbCodeInfo allInfo = new PbCodeInfo();
		allInfo.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
		allInfo.ContractID = null;
		allInfo.GroupOffset = 0;
		allInfo.MarketID = 0;
		list.add(allInfo);
		for (int i = 0; i < listBiaodi.size(); i++) {
			list.add(listBiaodi.get(i));
		}
		return list;
	}
	/**
	 * Same shape for expiry dates: the all-dates label at index 0, then the strings from
	 * getDateArray, so index 0 is the no-filter choice.
	 */
	private ArrayList<String> getDateList(String tmpContareID, short deMarketID) {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> listDate = PbHQDataManager.getInstance().getHQData_QQ().getDateArray(tmpContareID, deMarketID);
		list.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
		for (int i = 0; i < listDate.size(); i++) {
			list.add(listDate.get(i));
		}
		return list;
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.llayout_biaodi) {
			popup = new OptionPickerDialog(context);
			// Names come from the same list shape that biaodiSelectListener rebuilds on selection,
			// so the picked index lines up with the list it reads.
			ArrayList<PbCodeInfo> biaodiList = getBiaodiList();
			if (biaodiList != null) {
				biaoDiNameList.clear();
				for (int i = 0; i < biaodiList.size(); i++) {
					biaoDiNameList.add(biaodiList.get(i).ContractName);
				}
			}
			popupAdapter = new PbStringListAdapter(context, biaoDiNameList);

			popup.setAdapter(popupAdapter);
			popup.setItemSelectListener(biaodiSelectListener);
			popup.show();
		} else if (id == R.id.llayout_date) {
			popup = new OptionPickerDialog(context);
			// Dates are requested with an empty contract ID and market 0, not with the currently
			// chosen underlying.
			popupAdapter = new PbStringListAdapter(context, getDateList("", (short) 0));
			popup.setAdapter(popupAdapter);
			popup.setItemSelectListener(dateSelectListener);
			popup.show();
		}
	}
	private void loadOptions() {
		// Runs synchronously on the caller's thread. A null result leaves displayList showing the
		// previous options.
		optionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(biaodi_contractID, biaodi_marketID, date, type_CQQQ);
		if (optionList != null) {
			displayList.clear();
			displayList.addAll(optionList);
		}
	}
	OptionPickerDialog.ItemSelectListener biaodiSelectListener = new OptionPickerDialog.ItemSelectListener() {
		@Override
		public void onItemSelected(int index) {
			// The list is fetched again here rather than kept from onClick. Index 0 is the
			// all-underlyings entry, which resets the fields to null and 0.
			ArrayList<PbCodeInfo> list = getBiaodiList();
			PbCodeInfo codeInfo = null;
			if (list != null) {
				codeInfo = list.get(index);
			}
			if (codeInfo != null) {
				tvBiaodiName.setText(codeInfo.ContractName);
				biaodi_contractID = codeInfo.ContractID;
				biaodi_marketID = codeInfo.MarketID;
			} else {
				tvBiaodiName.setText(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
				biaodi_contractID = "";
				biaodi_marketID = 0;
			}
			loadOptions();
			adapter.notifyDataSetChanged();
		}
	};
	OptionPickerDialog.ItemSelectListener dateSelectListener = new OptionPickerDialog.ItemSelectListener() {
		@Override
		public void onItemSelected(int index) {
			tvDate.setText(getDateList("", (short) 0).get(index));
			// Example: index 0 returns the all-dates label, which matches here and gives date 0.
			// Any later index is a date string parsed into an int.
			if (getDateList("", (short) 0).get(index).equals(context.getResources().getString(R.string.IDS_QuanBuRiQi))) {
				date = 0;
			} else {
				date = PbSTD.StringToInt(getDateList("", (short) 0).get(index));
			}
			loadOptions();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PbCodeInfo pbCodeInfo = displayList.get(position);
		PbGlobalData.getInstance().setCurrentOption(pbCodeInfo);

		// The chosen option is left in PbGlobalData and the host activity is finished.
		hostActivity.finish();
	}

	public class TypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the two type buttons change type_CQQQ, rb_rengou to 0 and rb_rengu to 1. Any
			// other checked id is ignored and nothing is reloaded.
			if (checkedId == R.id.rb_rengou) {
				type_CQQQ = 0;
				loadOptions();
				adapter.notifyDataSetChanged();
			} else if (checkedId == R.id.rb_rengu) {
				type_CQQQ = 1;
				loadOptions();
				adapter.notifyDataSetChanged();
			}
		}
	}

	public TradeLoginHandler messageHandler = new TradeLoginHandler(){
		@Override
		public void handleMessage(Message msg) {
			if (!preHandleMessage(msg)) {
				return;
			}

			switch (msg.what) {
				case 1:
					// msg.obj is the list from onResume's worker thread. On null the old rows
					// stay, but the adapter is still notified.
					optionList = (ArrayList<PbCodeInfo>) msg.obj;
					if (optionList != null) {
						displayList.clear();
						displayList.addAll(optionList);
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		};
	};
}
