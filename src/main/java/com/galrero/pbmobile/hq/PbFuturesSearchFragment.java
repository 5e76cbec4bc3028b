/*
 * Builds a two-pane picker in code: the left list shows market names and the right list shows the
 * contracts of the market last tapped. Tapping a contract hands it to the UI manager as command
 * 801001. createView fills markets and marketNames from the QH settings list, keeping only markets
 * with at least one menu, and loads the first market at once. loadContracts rebuilds contracts and
 * contractNames together, so a row position in the right list always indexes contracts. fromSearch
 * must be set before a contract is tapped, because it decides whether the detail receives the
 * whole list to page through.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.customui.PbStringListAdapter;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

/**
 * Futures by market, for the search pages: the futures markets of the configuration on the left
 * (those with product menus; the quote page's 主力 tab has none),
 * the contracts of the picked one on the right; a contract opens its detail page. From a search
 * page the detail shows that contract alone, otherwise it pages through the list shown.
 */
public class PbFuturesSearchFragment extends BaseFragment {
	/**
	 * Markets kept for the left list, in the same order as marketNames, so a left-row position
	 * indexes this list.
	 */
	private ArrayList<PbCUserMarket> markets;
	private ArrayList<String> marketNames = new ArrayList<String>();
	private ArrayList<PbNameTableItem> contracts = new ArrayList<PbNameTableItem>();
	private ArrayList<String> contractNames = new ArrayList<String>();
	private PbStringListAdapter marketAdapter;
	private PbStringListAdapter contractAdapter;
	/**
	 * Set through setFromSearch; when it is true, openContract sends neither the list nor
	 * stockindex.
	 */
	private boolean fromSearch = false;

	public void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}

	@Override
	public View createView() {
		LinearLayout root = new LinearLayout(hostActivity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setBackgroundColor(Color.WHITE);

		ListView marketList = new ListView(hostActivity);
		marketAdapter = new PbStringListAdapter(hostActivity, marketNames);
		marketList.setAdapter(marketAdapter);
		marketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadContracts(position);
			}
		});
		// Weights 1 and 2 give the market list a third of the width and the contract list two
		// thirds.
		root.addView(marketList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

		ListView contractList = new ListView(hostActivity);
		contractAdapter = new PbStringListAdapter(hostActivity, contractNames);
		contractList.setAdapter(contractAdapter);
		contractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openContract(position);
			}
		});
		root.addView(contractList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));

		markets = new ArrayList<PbCUserMarket>();
		if (PbGlobalData.getInstance().getQHsettingList() != null) {
			for (PbCUserMarket market : PbGlobalData.getInstance().getQHsettingList()) {
				// Markets with an empty menu list are dropped, so they never appear on the left.
				if (market.getMarketMenuList().size() > 0) {
					markets.add(market);
					marketNames.add(market.mName);
				}
			}
		}
		// Loads the first market straight away; with no markets it only clears and refreshes both
		// lists.
		loadContracts(0);
		return root;
	}

	/**
	 * The contracts the market's menus name, by code, by group or the whole market.
	 */
	private void loadContracts(int index) {
		contracts.clear();
		contractNames.clear();
		// An index out of range leaves both lists empty.
		if (markets != null && index >= 0 && index < markets.size()) {
			ArrayList<PbCUserMarketMenu> menus = markets.get(index).getMarketMenuList();
			for (int i = 0; menus != null && i < menus.size(); i++) {
				for (PbCUserMarketMenuRule rule : menus.get(i).mRules) {
					// The rule's market id text is turned into a short; a rule whose id is not
					// positive, or whose market has no name table, adds nothing.
					short marketId = (short) PbSTD.StringToInt(rule.mMarketID);
					PbNameTable table = PbHQDataManager.getInstance().getNameTable(marketId);
					if (marketId <= 0 || table == null) {
						continue;
					}
					// The category match ignores case, and a rule of any other category adds
					// nothing. Results from all rules are appended in order, so a contract named
					// by two rules appears twice.
					if ("MarketAndCode".equalsIgnoreCase(rule.mCategory)) {
						contracts.addAll(table.getDataByCode(marketId, rule.mCode));
					} else if ("MarketAndGroup".equalsIgnoreCase(rule.mCategory)) {
						contracts.addAll(table.getDataByGroup(marketId, rule.mGroupCode));
					} else if ("Market".equalsIgnoreCase(rule.mCategory)) {
						contracts.addAll(table.getData(marketId));
					}
				}
			}
		}
		for (PbNameTableItem item : contracts) {
			// Row text is the contract name, two spaces, then its id.
			contractNames.add(item.ContractName + "  " + item.ContractID);
		}
		// Both adapters are notified because createView fills marketNames just before the first
		// call.
		marketAdapter.notifyDataSetChanged();
		contractAdapter.notifyDataSetChanged();
	}

	private void openContract(int position) {
		// With no cloud token, and where the settings require registration for 801001, the
		// register page opens instead and the contract is not opened.
		if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
				&& PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
			CloudCertifyManager.getInstance().openRegisterPage(false);
			return;
		}
		PbNameTableItem item = contracts.get(position);
		// From a search page, the first search entry with the same market and code is added to its
		// history; a contract that is not in the search array adds nothing.
		if (hostActivity instanceof PbStockSearchActivity) {
			ArrayList<PbStockSearchDataItem> searchItems = PbGlobalData.getInstance().getSearchCodeArray();
			for (PbStockSearchDataItem dataItem : searchItems) {
				if (dataItem.market == item.MarketID && item.ContractID.equals(dataItem.code)) {
					((PbStockSearchActivity) hostActivity).addToHistory(dataItem);
					break;
				}
			}
		}
		// The shared mCurrentStockArray is cleared on every open. From a search page it stays
		// empty, so the detail has only this contract. Otherwise it receives every contract and
		// stockindex points at the tapped row; for example, row 3 of 10 opens at index 3.
		PbGlobalData.getInstance().mCurrentStockArray.clear();
		Intent intent = new Intent();
		intent.putExtra("market", item.MarketID);
		intent.putExtra("code", item.ContractID);
		intent.putExtra("groupflag", item.GroupFlag);
		if (!fromSearch) {
			PbGlobalData.getInstance().mCurrentStockArray.addAll(contracts);
			intent.putExtra("stockindex", position);
		}
		PbUICommand command = new PbUICommand(801001, hostActivity, intent, false);
		PbUIManager.getInstance().execUICommand(command);
	}
}
