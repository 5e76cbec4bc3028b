/*
 * Shows a list of options filtered by underlying, expiry date and a two-button type group, and
 * runs UI command 801001 for a tapped row. The filter state lives in contractId, marketId,
 * dateFilter and optionType. Each picker or radio change writes one of these fields, calls
 * loadOptionList on the main thread to refill displayedList, then notifies the adapter. onResume
 * does the same fetch on a worker thread and applies the result through uiHandler. displayedList
 * is the instance bound to the adapter, so it is always cleared and refilled, never replaced.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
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
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.SelectCodeAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class OptionSelectAllFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View rootView;
	private Context context;
	private ListView listView;

	/**
	 * Holds the latest fetch result as returned; it may be null after loadOptionList, in which
	 * case displayedList keeps its old rows.
	 */
	private ArrayList<PbCodeInfo> optionList;
	/**
	 * Backing list of the adapter created in initListView; assigning a new list here would detach
	 * it from the ListView.
	 */
	private ArrayList<PbCodeInfo> displayedList;
	private SelectCodeAdapter adapter;
	/**
	 * Null means no underlying filter; choosing the first "all underlyings" picker entry also sets
	 * it back to null, since that entry's ContractID is null.
	 */
	private String contractId = null;
	private short marketId = 0;
	/**
	 * Zero means all dates; otherwise it holds the integer parsed from the chosen date string.
	 */
	private int dateFilter = 0;
	/**
	 * Set to 0 or 1 by the two radio buttons in RadioCheckedListener.
	 */
	private byte optionType = 0;
	/**
	 * Copy of contractId and marketId made after an underlying pick, used only to build the date
	 * list; before any pick it is "" rather than null.
	 */
	private String selectedContractId = "";
	private short selectedMarketId = 0;
	/**
	 * Message 1 is sent after the background load in onResume; it carries the loaded list, which
	 * is applied and redrawn on the main thread. Messages that preHandleMessage rejects are dropped.
	 */
	public TradeLoginHandler uiHandler = new TradeLoginHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (!preHandleMessage(msg)) {
				return;
			}
			switch (msg.what) {
				case 1:
					@SuppressWarnings("unchecked")
					ArrayList<PbCodeInfo> loaded = (ArrayList<PbCodeInfo>) msg.obj;
					// A null result keeps the previous rows, but the adapter is still notified.
					if (loaded != null) {
						optionList = loaded;
						displayedList.clear();
						displayedList.addAll(loaded);
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	// 筛选条件基础页面控件
	private LinearLayout underlyingLayout;
	private TextView underlyingNameView;
	private LinearLayout dateLayout;
	private TextView dateView;
	/**
	 * Picker labels rebuilt on every open, index-aligned with getUnderlyingList so a picked
	 * position maps back to the same entry.
	 */
	private ArrayList<String> underlyingNames;

	private OptionPickerDialog selectPopup;
	private PbStringListAdapter selectAdapter;
	private RadioGroup radioGroup;

	@Override
	public View createView() {
		// The order is fixed. initTypeFilter creates optionList and underlyingNames before any
		// click can use them, and initListView creates the adapter that the radio
		// listener refreshes.
		rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
		context = hostActivity;
		initTypeFilter();
		initUnderlyingViews();
		initDateViews();
		initListView();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch runs off the main thread. The result is posted back through uiHandler and
		// applied to displayedList there.
		Thread thread = new Thread() {
			@Override
			public void run() {
				ArrayList<PbCodeInfo> loaded = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(contractId, marketId, dateFilter, optionType);
				uiHandler.sendMessage(uiHandler.obtainMessage(1, loaded));
			}
		};
		thread.start();
	}

	private void initTypeFilter() {
		underlyingNames = new ArrayList<>();
		optionList = new ArrayList<PbCodeInfo>();
		radioGroup = (RadioGroup)rootView.findViewById(R.id.rg_gougu);
		// 设置监听的组件
		radioGroup.setOnCheckedChangeListener(new RadioCheckedListener());
	}

	private void initListView() {
		// Guarded so a repeated call keeps the existing displayedList and adapter instead of
		// creating a second pair.
		if (this.listView == null) {
			listView = (ListView) rootView.findViewById(R.id.listView);
			listView.setOnItemClickListener(this);
			displayedList = new ArrayList<>();
			adapter = new SelectCodeAdapter(context, displayedList, true, true);
			listView.setAdapter(adapter);
		}
	}

	private void initUnderlyingViews() {
		underlyingNameView = (TextView)rootView.findViewById(R.id.tv_biaodiname);
		underlyingLayout = (LinearLayout)rootView.findViewById(R.id.llayout_biaodi);
		underlyingLayout.setOnClickListener(this);
	}

	private void initDateViews() {
		dateView = (TextView)rootView.findViewById(R.id.tv_date);
		dateLayout = (LinearLayout)rootView.findViewById(R.id.llayout_date);
		dateLayout.setOnClickListener(this);
	}

	/**
	 * Puts a synthetic "all underlyings" entry with null ContractID and MarketID 0 at index 0, so
	 * picker position 0 clears the filter and position n maps to data entry n-1.
	 */
	private ArrayList<PbCodeInfo> getUnderlyingList() {
		ArrayList<PbCodeInfo> namesArray = new ArrayList<>();
		ArrayList<PbCodeInfo> list = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();

		PbCodeInfo codeInfo = new PbCodeInfo();
		codeInfo.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
		codeInfo.ContractID = null;
		codeInfo.GroupOffset = 0;
		codeInfo.MarketID = 0;
		namesArray.add(codeInfo);

		for (int i = 0; i < list.size(); i++) {
			namesArray.add(list.get(i));
		}

		return namesArray;
	}

	/**
	 * The list starts with the "all dates" label, so position 0 means no date filter and position
	 * n is the n-th date for the given underlying.
	 */
	private ArrayList<String> getDateList(String contractId, short marketId) {
		ArrayList<String> namesArray = new ArrayList<String>();

		ArrayList<String> list = PbHQDataManager.getInstance().getHQData_QQ().getDateArray(contractId, marketId);

		namesArray.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
		for (int i = 0; i < list.size(); i++) {
			namesArray.add(list.get(i));
		}

		return namesArray;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llayout_biaodi:
				// A fresh dialog and adapter are built on each click, so the choices reflect the
				// data at open time.
				selectPopup = new OptionPickerDialog(context);

				ArrayList<PbCodeInfo> namesList = getUnderlyingList();
				if (namesList != null) {
					underlyingNames.clear();
					for (int index = 0; index < namesList.size(); index++) {
						underlyingNames.add(namesList.get(index).ContractName);
					}
				}
				selectAdapter = new PbStringListAdapter(context, underlyingNames);
				selectPopup.setAdapter(selectAdapter);
				selectPopup.setItemSelectListener(underlyingSelectListener);
				selectPopup.show();
				break;
			case R.id.llayout_date:
				selectPopup = new OptionPickerDialog(context);
				// Dates come from the last picked underlying
				// (selectedContractId/selectedMarketId), not from the live filter fields.
				selectAdapter = new PbStringListAdapter(context, getDateList(selectedContractId, selectedMarketId));
				selectPopup.setAdapter(selectAdapter);
				selectPopup.setItemSelectListener(dateSelectListener);
				selectPopup.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// When the cloud token is empty and command 801001 requires registration, the register
		// page opens instead and nothing else runs.
		if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
			CloudCertifyManager.getInstance().openRegisterPage(false);
			return;
		}
		PbCodeInfo codeInfo = displayedList.get(position);
		ArrayList<PbStockSearchDataItem> array = PbGlobalData.getInstance().getSearchCodeArray();
		// Adds the first search item whose code matches, or whose extcode and market both match,
		// to the search history, but only when the host is PbStockSearchActivity.
		for (int i = 0; i < array.size(); i++) {
			PbStockSearchDataItem dataItem = array.get(i);
			if ((dataItem.code.equals(codeInfo.ContractID) || (dataItem.extcode.equals(codeInfo.ContractID) && dataItem.market == codeInfo.MarketID))
					&& hostActivity instanceof PbStockSearchActivity) {
				((PbStockSearchActivity) hostActivity).addToHistory(dataItem);
				break;
			}
		}

		// The global current-stock array is emptied before the command runs.
		PbGlobalData.getInstance().mCurrentStockArray.clear();

		Intent intent = new Intent();
		intent.putExtra("market", codeInfo.MarketID);
		intent.putExtra("code", codeInfo.ContractID);
		intent.putExtra("groupflag", codeInfo.GroupFlag);

		PbUICommand uiCommand = new PbUICommand(801001, hostActivity, intent, false);
		PbUIManager.getInstance().execUICommand(uiCommand);
	}

	OptionPickerDialog.ItemSelectListener underlyingSelectListener = new OptionPickerDialog.ItemSelectListener() {
		@Override
		public void onItemSelected(int position) {
			// The list is fetched again and indexed by the dialog position; this assumes it still
			// has the order it had when the dialog opened.
			ArrayList<PbCodeInfo> namesArray = getUnderlyingList();
			PbCodeInfo code = null;
			if (namesArray != null) {
				code = namesArray.get(position);
			}
			// Only reached if the picked entry itself is null; the "all" entry is not null and
			// goes through the else branch with a null ContractID.
			if (code == null) {
				underlyingNameView.setText(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
				contractId = "";
				marketId = 0;
			} else {
				underlyingNameView.setText(code.ContractName);
				contractId = code.ContractID;
				marketId = code.MarketID;
			}
			// dateFilter is left as it was, so a date chosen earlier still applies to the new
			// underlying.
			selectedContractId = contractId;
			selectedMarketId = marketId;
			loadOptionList();
			adapter.notifyDataSetChanged();
		}
	};

	OptionPickerDialog.ItemSelectListener dateSelectListener = new OptionPickerDialog.ItemSelectListener() {
		@Override
		public void onItemSelected(int position) {
			// The chosen text is compared with the "all dates" label: a match sets dateFilter to
			// 0, and any other entry is converted with PbSTD.StringToInt.
			ArrayList<String> namesArray = getDateList(selectedContractId, selectedMarketId);
			dateView.setText(namesArray.get(position));
			ArrayList<String> array = getDateList(selectedContractId, selectedMarketId);
			if (array.get(position).equals(context.getResources().getString(R.string.IDS_QuanBuRiQi))) {
				dateFilter = 0;
			} else {
				dateFilter = PbSTD.StringToInt(array.get(position));
			}
			loadOptionList();
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Listener All Group change Method
	 */
	public class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// rb_rengou selects type 0 and rb_rengu selects type 1; any other id leaves the filter
			// and the list untouched.
			switch (checkedId) {
			case R.id.rb_rengou:
				optionType = 0;
				loadOptionList();
				adapter.notifyDataSetChanged();
				break;
			case R.id.rb_rengu:
				optionType = 1;
				loadOptionList();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}


	/**
	 * Runs the fetch synchronously on the caller's thread and refills displayedList in place;
	 * callers must notify the adapter afterwards.
	 */
	private void loadOptionList() {
		optionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(contractId, marketId, dateFilter, optionType);
		if (optionList != null) {
			displayedList.clear();
			displayedList.addAll(optionList);
		}

	}
}
