/*
 * Lists QHQQ options filtered by three picks held in fields: the underlying (contractId and
 * marketId), the expiry date and call or put. Every change to a pick calls loadOptions, which asks
 * the QHQQ data for the matching list and reloads the adapter. The starting state, an empty
 * contractId with marketId 0, date 0 and callOrPut 0, is where nothing has been picked. The
 * underlying and date pickers share one dialog built in onClick, each with its own row list and
 * listener. A tapped option is sent as command 801001, and when the list is passed on, the options
 * are first copied into name-table items.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OptionPickerDialog;
import com.galrero.pbmobile.customui.PbStringListAdapter;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.SelectCodeAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Futures options for the search pages: pick an underlying (or all), an expiry (or all) and calls
 * or puts; a listed option opens its detail page. From a search page the detail shows that option
 * alone, otherwise it pages through the list shown.
 */
public class PbOptionSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView underlyingView;
	private TextView dateView;
	/**
	 * Picker rows for underlyings; row 0 is the "all" entry with an empty ContractID, and the list
	 * is rebuilt each time the picker opens.
	 */
	private ArrayList<PbCodeInfo> underlyings = new ArrayList<PbCodeInfo>();
	/**
	 * Picker rows for dates; row 0 is the "all" label and the others are date strings.
	 */
	private ArrayList<String> dates = new ArrayList<String>();
	private ArrayList<PbCodeInfo> options = new ArrayList<PbCodeInfo>();
	private SelectCodeAdapter adapter;
	private String contractId = "";
	private short marketId = 0;
	/**
	 * 0 means all dates; otherwise it holds the picked date string parsed as an int.
	 */
	private int date = 0;
	/**
	 * 1 when the rb_rengu button is checked and 0 otherwise, including before any check.
	 */
	private byte callOrPut = 0;
	private boolean fromSearch = false;

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	@Override
	public View createView() {
		View root = LayoutInflater.from(hostActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
		underlyingView = (TextView) root.findViewById(R.id.tv_biaodiname);
		dateView = (TextView) root.findViewById(R.id.tv_date);
		root.findViewById(R.id.llayout_biaodi).setOnClickListener(this);
		root.findViewById(R.id.llayout_date).setOnClickListener(this);
		RadioGroup callPut = (RadioGroup) root.findViewById(R.id.rg_gougu);
		callPut.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				callOrPut = (byte) (checkedId == R.id.rb_rengu ? 1 : 0);
				loadOptions();
			}
		});
		ListView listView = (ListView) root.findViewById(R.id.listView);
		adapter = new SelectCodeAdapter(hostActivity, options, true, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadOptions();
		return root;
	}

	private void loadOptions() {
		// All three filters are passed on every call, so the list always reflects every pick; a
		// null result just leaves the list empty.
		ArrayList<PbCodeInfo> list = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionList(contractId, marketId, date, callOrPut);
		options.clear();
		if (list != null) {
			options.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// A new dialog is made on each tap; names is filled by the branch that matches the view
		// and then set as the dialog's adapter.
		final OptionPickerDialog picker = new OptionPickerDialog(hostActivity);
		ArrayList<String> names = new ArrayList<String>();
		if (v.getId() == R.id.llayout_biaodi) {
			underlyings.clear();
			PbCodeInfo all = new PbCodeInfo();
			all.ContractName = getResources().getString(R.string.IDS_QuanBuBiaoDi);
			// Picking this row puts the empty ContractID into contractId.
			all.ContractID = "";
			underlyings.add(all);
			underlyings.addAll(PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiListWithDeal());
			for (PbCodeInfo code : underlyings) {
				names.add(code.ContractName);
			}
			picker.setItemSelectListener(new OptionPickerDialog.ItemSelectListener() {
				@Override
				public void onItemSelected(int position) {
					PbCodeInfo code = underlyings.get(position);
					underlyingView.setText(code.ContractName);
					contractId = code.ContractID;
					marketId = code.MarketID;
					loadOptions();
				}
			});
		} else if (v.getId() == R.id.llayout_date) {
			dates.clear();
			dates.add(getResources().getString(R.string.IDS_QuanBuRiQi));
			// The dates are those of the underlying currently picked. Picking a new underlying
			// does not reset date, so a date chosen earlier stays in force.
			dates.addAll(PbHQDataManager.getInstance().getHQData_QHQQ().getDateArray(contractId, marketId));
			names.addAll(dates);
			picker.setItemSelectListener(new OptionPickerDialog.ItemSelectListener() {
				@Override
				public void onItemSelected(int position) {
					dateView.setText(dates.get(position));
					// Row 0 maps to 0, meaning all dates; any other row's text is parsed with
					// PbSTD.StringToInt.
					date = position == 0 ? 0 : PbSTD.StringToInt(dates.get(position));
					loadOptions();
				}
			});
		} else {
			// Taps from any other view show no dialog.
			return;
		}
		picker.setAdapter(new PbStringListAdapter(hostActivity, names));
		picker.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
				&& PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
			CloudCertifyManager.getInstance().openRegisterPage(false);
			return;
		}
		// The position indexes options, the same list the adapter displays.
		PbCodeInfo code = options.get(position);
		if (hostActivity instanceof PbStockSearchActivity) {
			for (PbStockSearchDataItem dataItem : PbGlobalData.getInstance().getSearchCodeArray()) {
				if (dataItem.market == code.MarketID && code.ContractID.equals(dataItem.code)) {
					((PbStockSearchActivity) hostActivity).addToHistory(dataItem);
					break;
				}
			}
		}
		PbGlobalData.getInstance().mCurrentStockArray.clear();
		Intent intent = new Intent();
		intent.putExtra("market", code.MarketID);
		intent.putExtra("code", code.ContractID);
		intent.putExtra("groupflag", code.GroupFlag);
		// When not opened from a search page, each option is copied field by field into a
		// PbNameTableItem, because mCurrentStockArray holds name-table items; stockindex then
		// points at the tapped row.
		if (!fromSearch) {
			for (PbCodeInfo option : options) {
				PbNameTableItem item = new PbNameTableItem();
				item.MarketID = option.MarketID;
				item.ContractID = option.ContractID;
				item.ContractName = option.ContractName;
				item.GroupFlag = option.GroupFlag;
				PbGlobalData.getInstance().mCurrentStockArray.add(item);
			}
			intent.putExtra("stockindex", position);
		}
		PbUICommand command = new PbUICommand(801001, hostActivity, intent, false);
		PbUIManager.getInstance().execUICommand(command);
	}
}
