/*
 * Shows a futures quote list: a horizontal market menu picks a market setting, a header row of
 * sortable columns scrolls sideways with the rows, and the list shows the contracts of the chosen
 * group. loadGroupedItems builds groupedItems from global settings and name tables. currentItems
 * is the single list the adapter displays; menu, group and sort changes rebuild it in place, never
 * replace it. Header clicks send a rank query whose reply, matched through requestIds[1] in
 * hqHandler, replaces currentItems. The scroll callbacks track firstVisible and lastVisible, which
 * subscribeVisibleItems uses to choose which rows get live quote pushes. initView has to run
 * before initData, because setupMarketMenu uses the horizontal list that initView looks up.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ActionPopupItem;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PopupMenu;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.adapter.HorizontalTextAdapter;
import com.galrero.pbmobile.hq.adapter.QuoteListAdapter;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.stockdetail.EntrustNum;
import com.galrero.pbmobile.trade.quick.OrderRetryManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 期货页面
 */
public class QiHuoFragment extends BaseHqFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.OnScrollStopListener, PopupMenu.ActionPopupListener {

	private LinearLayout headLayout;
	private View rootView;
	private PbTListView listView;
	private PbHorizontalListView horizontalListView;
	private View headView;
	private PbCHScrollView headScrollView;
	private HorizontalTextAdapter marketMenuAdapter;
	private QuoteListAdapter itemAdapter;
	/**
	 * Market setting names in the same order as marketSettings, so a menu position is also an
	 * index into marketSettings.
	 */
	private ArrayList<String> menuNames;
	/**
	 * Loaded on demand from the global futures settings list; position 0 takes the main-contract
	 * path in loadGroupedItems, and every other position is read as grouped menus.
	 */
	private ArrayList<PbCUserMarket> marketSettings;

	/**
	 * Snapshot of the column settings last built into the header; buildTitleHeaders compares it
	 * with the global settings to decide whether to rebuild.
	 */
	private ArrayList<PbMyTitleSetting> titleSettings;

	/**
	 * {@link PbMyTitleSetting#name}
	 */
	private TextView[] headerTextViews;

	/**
	 * {@link PbMyTitleSetting#sortType}
	 */
	private int[] sortTypes;

	/**
	 * 当前排序状态，{@link #sortNone} {@link #sortAsc} {@link #sortDesc}
	 */
	private int[] sortStates;


	/**
	 * 当前列表中展示的第一个合约在排序后所有的合约中的index
	 */
	private int firstVisible = 0;

	/**
	 * 当前列表中展示的最后一个合约在排序后所有的合约中的index
	 */
	private int lastVisible = 20;

	/**
	 * 排序后所有的合约总个数
	 */
	private int totalCount = 0;

	/**
	 * Position selected in the market menu; loadGroupedItems treats 0 differently from every other
	 * value.
	 */
	public int selectedMenuIndex = 0;
	public Boolean isLoaded = false;
	/**
	 * Set on each long press from the self-stock manager; it decides whether menu item 100 deletes
	 * or adds, and it also gates whether items 103 and 104 are enabled.
	 */
	private boolean isSelfStockAdded = false;
	/**
	 * One object reused for every long press; the pressed row's contract fields are copied into
	 * it, and the menu actions read it later.
	 */
	private PbCodeInfo selectedCode;
	private PopupMenu popupMenu;
	private ArrayList<ActionPopupItem> popupMenuItems;

	/**
	 * The arrows show that header columns are hidden to the left or right; the scroll-edge
	 * callbacks and buildTitleHeaders toggle them.
	 */
	private ImageView leftArrow;
	private ImageView rightArrow;

	protected List<PbCHScrollView> scrollViews = null;

	/**
	 * One-shot flag set on a menu switch; refreshList consumes it to jump back to row 0.
	 */
	private boolean scrollToTop = false;

	/**
	 * 未排序
	 */
	private int sortNone = 0;

	/**
	 * 降序
	 */
	private int sortDesc = 2;

	/**
	 * 升序
	 */
	private int sortAsc = 1;

	/**
	 * 第一次排序为降序
	 */
	private int sortStart = 4;

	/**
	 * Labels pair with menuIds by index, and onMenuItemClick switches on those ids; each long
	 * press rewrites the text of the first label to add or delete.
	 */
	private static final String[] menuLabels = {"删自选", "快买", "快卖", "预警","条件单"};
	private static final int[] menuIds = {100, 101, 102, 103,104};

	/**
	 * 合约列表，是按照分组名为key的LinkedHashMap
	 */
	public LinkedHashMap<String, ArrayList<PbNameTableItem>> groupedItems;

	/**
	 * 以列表展示的所有合约组成的一条数据，不以分组为标准
	 */
	private ArrayList<PbNameTableItem> currentItems;

	/**
	 * Each group gets its own fresh list, so clearing the scratch currentItems after a group is
	 * stored leaves the group's entries intact.
	 */
	private ArrayList<PbNameTableItem> groupItems;
	//行情指标列
	private int[] columnIds = new int[]{
			29, 61, 62, 47, 40, 42,
			41, 43, 35, 39, 63, 33, 26, 27, 28, 24, 23
	};

	private ArrayList<PbCUserMarketMenu> marketMenus;
	/**
	 * Scratch holder for the menu title while loadGroupedItems iterates.
	 */
	private String currentMenuTitle;

	/**
	 * Page last applied through selectPageById, or -1 before any; it keeps the same intent page
	 * from being applied again on every show.
	 */
	private int currentPageIndex = -1;
	DisplayMetrics displayMetrics;

	/**
	 * Holds the quote service in mModuleObj once queryModule has filled it; subscription and rank
	 * requests both go through it and are skipped while it is null.
	 */
	private PbModuleObject moduleObject;

	/**
	 * Slot 0 keeps the request number of the last subscription, slot 1 that of the last rank
	 * query; hqHandler accepts a rank reply only when its number equals slot 1.
	 */
	public int[] requestIds;
	/**
	 * When non-null, subscribeVisibleItems sends this string verbatim instead of building a
	 * request from the visible rows.
	 */
	String subscribeTag ;
	/**
	 * moduleId and functionId are both set to uiId in initData and passed on to the self-stock and
	 * order-retry managers.
	 */
	public int moduleId;
	public int functionId;

	/**
	 * Inflates the layout, wires list scroll, long-press and refresh listeners, sizes the header,
	 * and adds the root view to contentLayout.
	 */
	@Override
	public void initView()
	{
		rootView = View.inflate(hostActivity, R.layout.pb_hq_qihuo_fragment, null);
		horizontalListView = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
		// Cached here because buildTitleHeaders later reads the screen width from it to set column
		// widths.
		displayMetrics = QuoteFormatter.getDisplayMetrics(hostActivity);

		listView = (PbTListView) rootView.findViewById(R.id.listView_right);

		leftArrow = (ImageView)rootView.findViewById(R.id.pb_market_left_arrow);
		rightArrow = (ImageView)rootView.findViewById(R.id.pb_market_right_arrow);

		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);

		// Tapping refresh re-subscribes with subscribeTag, which may be null; in that case the
		// request is built from the visible rows.
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subscribeVisibleItems(subscribeTag);
			}
		});

		listView.initialize();

		// Brings the shared horizontal scroll position back to the left edge, so header and rows
		// start aligned.
		if (hScrollManager != null){
			hScrollManager.resetToPos();
		}

		initHeaderColumns();
		contentLayout.addView(rootView);
	}

	/**
	 * 横向滚动view初始化
	 */
	private void initHeaderColumns()
	{
		// The first column takes 3/9 of the screen width and each column from item2 to item18
		// takes 2/9; on a 1080px screen that gives 360px and 240px.
		headScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
		headView = rootView.findViewById(R.id.hv_head);

		DisplayMetrics displayMetrics = QuoteFormatter.getDisplayMetrics(hostActivity);
		int iWidth = displayMetrics.widthPixels;

		View firstTextView = rootView.findViewById(R.id.item1);
		ViewGroup.LayoutParams layoutParams =  firstTextView.getLayoutParams();
		layoutParams.width = iWidth*3/9;
		firstTextView.setLayoutParams(layoutParams);

		// i runs from 1 to 17, giving ids item2 to item18; views are looked up by resource name,
		// and a missing one is skipped.
		for(int i=1;i<18;i++){
			String format = "item%d";
			String colName = String.format(format,i+1);
			View itemLayout = headView.findViewById(getResources().getIdentifier(colName, "id", hostActivity.getPackageName()));
			if(itemLayout != null)
			{
				ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();
				lp.width = iWidth*2/9;
				itemLayout.setLayoutParams(lp);
			}
		}

		// The header joins hScrollManager, which bindScrollView also feeds with row scroll views,
		// so they scroll as one.
		hScrollManager.addHScrollView(headScrollView);

		// Returning false leaves every touch to the list's own handling.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
	}

   /**
    * Builds a rank request: key "2" is the order (0 for descending, 1 for ascending, as
    * onHeaderClick passes them), key "3" is the column's sort type, and key "4" lists market and
    * contract for every item in currentItems, not just the visible ones. The reply comes back
    * through hqHandler.
    */
   public void requestSortedRank(int iOrder, int iColID) {

		PbJSONArray jsCodes = new PbJSONArray();
	   PbJSONObject jsData = new PbJSONObject();
	   PbJSONObject jsHead = new PbJSONObject();
	   jsHead.put("2", PbSTD.IntToString(iOrder), false);
	   jsHead.put("3", PbSTD.IntToString(iColID), false);

	   for (int i = 0; i < currentItems.size(); i++) {
		   PbNameTableItem tableItem = currentItems.get(i);
		   PbJSONObject jsItemData = new PbJSONObject(); // Composed jason data
		   jsItemData.put("5", PbSTD.IntToString(tableItem.MarketID), false);
		   jsItemData.put("6", tableItem.ContractID, false);
		   jsCodes.add(jsItemData.getString());
	   }
	   jsHead.put("4", jsCodes.getString(), true);

	   String strRequest = jsHead.toJSONString();;
	   // If the service was never resolved, nothing is sent and requestIds[1] keeps its earlier
	   // value.
	   if (moduleObject.mModuleObj != null) {
		   // The returned request number is stored so that hqHandler can ignore replies to older
		   // rank queries.
		   requestIds[1] = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData(801300, 801300, 30, strRequest);
	   }

	}

	/**
	 * 列头组件点击后排序状态切换
	 * @param col 点击的表头列位置
	 * @param itemView 点击的表头
	 */
	public void onHeaderClick(int col,TextView itemView){
		// Clicking a column resets every other column to unsorted with the neutral arrow, so only
		// one column is ever sorted at a time.
		for(int i=0;i<headerTextViews.length;i++){
			if (col != i) { //清空其他列的排序状态
				sortStates[i] = sortNone;
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				headerTextViews[i].setCompoundDrawables(null, null, drawable, null);
			}
		}
		// The state cycles by a right shift: none is replaced by sortStart (4), so 4>>1 gives 2
		// (descending); a second click gives 2>>1 = 1 (ascending); a third gives 1>>1 = 0 (none).
		if(sortStates[col] == sortNone){
			sortStates[col]=sortStart;
			setHeaderArrow(R.drawable.pb_zx_img_xiala, itemView);
		}
		sortStates[col]=sortStates[col]>>1;

		if(sortStates[col]==sortDesc){
			//2降序
			setHeaderArrow(R.drawable.pb_zx_img_zdf, itemView);
			requestSortedRank(0, sortTypes[col]);

			}
		else if (sortStates[col] == sortAsc) {
			//1升序
			setHeaderArrow(R.drawable.pb_zx_img_zdf_jiangxu, itemView);
			requestSortedRank(1, sortTypes[col]);
		} else if (sortStates[col] == sortNone) {
			//0 不排序
			setHeaderArrow(R.drawable.pb_zx_img_xiala, itemView);
			loadGroupedItems(selectedMenuIndex);
			if (selectedGroupName != "全部") {
				ArrayList<PbNameTableItem> items = groupedItems.get(selectedGroupName);
				if (items != null) {
					currentItems.clear();
					currentItems.addAll(items);
				} else if (items == null) {
					// The group no longer exists; the list is refreshed as loadGroupedItems left it.
					refreshList();
					return;
				}
			} else {
				// For menu 0 the map's single entry is the currentItems list itself, so it is left
				// as it is; clearing it here would also empty that entry.
				if (selectedMenuIndex != 0) {
					currentItems.clear();
					for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
						currentItems.addAll(entry.getValue());
					}
				}
			}

			refreshList();
			subscribeVisibleItems(null);
		}
	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
	 * minimum size first.
	 */
	public void setHeaderArrow(int id,TextView itemView) {
		Drawable drawable = getActivity().getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		itemView.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Row scroll views join hScrollManager together with the list; observer views also report
	 * edges and idle state, which drive the arrows and refresh pausing.
	 */
	@Override
	public void bindScrollView(PbCHScrollView scrollView) {
		hScrollManager.addHViews(scrollView, listView);
		if (scrollView instanceof PbObserverCHScrollView){
			((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
		}
	}

	@Override
	public void initData() {

		// uiId also serves as the module and function id for requests and for the UI listener
		// lookup; handler is pointed at hqHandler so that messages arrive here.
		uiId = 801300;
		handler = hqHandler;
		moduleId = uiId;
		functionId = uiId;
		requestIds = new int[2];
		moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

		if (marketSettings == null) {
			marketSettings = PbGlobalData.getInstance().getQHsettingList();
		}

		// Without cloud trade support, the alert and conditional-order items are left out of the
		// popup entirely; onItemLongClick also re-checks this on every press.
		boolean bVisible = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1); //快速交易的可见性
		selectedCode = new PbCodeInfo();
		popupMenuItems = new ArrayList<>(menuLabels.length);
		for (int i = 0; i < menuLabels.length && i < menuIds.length; ++i) {
			String label = menuLabels[i];
			if (!bVisible && (label.equals("预警") || label.equals("条件单"))) { //云服务相关的可见性判断
				continue;
			}
			ActionPopupItem item = new ActionPopupItem();
			item.title = label;
			item.backgroundResId = R.drawable.pb_quick_trade_btn_selector;
			item.id = menuIds[i];
			item.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
			float dimensionPixelSize = hostActivity.getResources().getDimension(R.dimen.pb_font_13);
			// The font dimension comes back in pixels and is converted to dp for the popup item.
			item.textSize = QuoteFormatter.px2dp(hostActivity, dimensionPixelSize);
			popupMenuItems.add(item);
		}

		popupMenu = new PopupMenu(hostActivity, popupMenuItems);
		popupMenu.setActionPopupListener(this);

		// Created before setupMarketMenu; the adapter later holds this same list, so all code
		// edits it in place with clear and addAll.
		currentItems = new ArrayList<PbNameTableItem>();

		setupMarketMenu();
	}

	/**
	 * 设置横向的菜单条
	 */
	private void setupMarketMenu() {
		// Menu names follow marketSettings order one to one, so a clicked position doubles as a
		// settings index.
		menuNames = new ArrayList<String>();

		for(int j=0;j< marketSettings.size();j++)
		{
			PbCUserMarket userMarket = marketSettings.get(j);
			menuNames.add(userMarket.mName);
		}

		// The adapter is created only once; later calls reuse it with the names list built here.
		if (marketMenuAdapter == null) {
			marketMenuAdapter = new HorizontalTextAdapter(hostActivity, menuNames, horizontalListView,5);
		}
		horizontalListView.setAdapter(marketMenuAdapter);

		//点击事件， 切换合约列表
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The group menu is hidden only when switching to a different market.
				if (selectedMenuIndex != position){
					groupMenuView.setVisibility(View.GONE);
				}
				hScrollManager.resetToPos();
				//更新menu上的选中项
				marketMenuAdapter.setSelectedPosition(position);
				marketMenuAdapter.notifyDataSetChanged();

				selectedMenuIndex = position;//记录子菜单编号

				// Switching markets always resets the group to all groups and clears every sort
				// state, because the new list starts unsorted.
				currentGroupName = "全部";
				selectedGroupName = "全部";

				for (int i = 0; i < headerTextViews.length; i++) { //清空所有列的排序状态
					sortStates[i] = sortNone;
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					headerTextViews[i].setCompoundDrawables(null, null, drawable, null);
				}

				loadGroupedItems(selectedMenuIndex);
				firstVisible = 0;
				scrollToTop = true;
				// With one group or fewer, the group label is hidden; with more, all groups are
				// concatenated in map order into currentItems.
				if (groupedItems.size() <= 1) { // 小于等于一个菜单直接隐藏菜单
					groupNameView.setVisibility(View.INVISIBLE);
				} else {
					groupNameView.setVisibility(View.VISIBLE);
					//更新市场信息
					groupNameView.setText("全部");

					// 加载此前保存的各个分组中的数据，显示
					currentItems.clear();
					for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
						currentItems.addAll(entry.getValue());
					}

				}
				// firstVisible was reset to 0 and scrollToTop set, so the refresh jumps to the top
				// and the subscription covers the first rows.
				refreshList();
				subscribeVisibleItems(null);
			}
		});
	}

	/**
	 * 加载指定分组的合约列表
	 */
	private void loadGroupedItems(int subMenuIndex) {
		// totalCount is rebuilt from zero; it ends as the number of contracts stored across all
		// groups.
		totalCount = 0;
		if (marketSettings == null) {
			marketSettings = PbGlobalData.getInstance().getQHsettingList();
		}

		//加载当前所有合约到currentItems
		if (currentItems == null) {
			currentItems = new ArrayList<PbNameTableItem>();
		} else {
			currentItems.clear();
		}

		// Menu 0 pairs the global main-contract market and code lists by index. Markets with an id
		// of 0 or below, or without a name table, are skipped. The result is stored under "全部" as
		// the currentItems list itself. With an empty market list, the map stays empty and
		// totalCount stays 0.
		if (subMenuIndex == 0) {
			if (groupedItems == null) {
				groupedItems = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
			} else {
				groupedItems.clear();
			}

			ArrayList<Short> marketList = PbGlobalData.getInstance().getZLHYMarketList();
			ArrayList<String> codeList = PbGlobalData.getInstance().getZLHYCodeList();
			if(marketList!= null && marketList.size() >0)
			{
				for (int j = 0; j < marketList.size(); j++) {
					Short nMarketID = marketList.get(j);
					if (nMarketID > 0) {
						PbNameTable table = PbHQDataManager.getInstance().getNameTable( nMarketID);
						if (table != null) {
							ArrayList<PbNameTableItem> itemList = new ArrayList<PbNameTableItem>();
							String marGroupCode = codeList.get(j);
							itemList = table.getDataByCode(nMarketID, marGroupCode);
							currentItems.addAll(itemList);
						}
					}
		      	}

				groupedItems.put("全部",currentItems);
				totalCount = currentItems.size();
			}

		} else {
			// Every other menu turns each titled market menu into one group; menus with a null
			// title are skipped.
			PbCUserMarket menuData = marketSettings.get(selectedMenuIndex);
			groupedItems.clear();
			marketMenus = menuData.getMarketMenuList();

			// For each menu, the rules are applied in order, appending to currentItems as a
			// scratch list. A category of MarketAndCode, MarketAndGroup or Market (compared
			// case-insensitively) selects by code, by group or the whole market; any other
			// category adds nothing.
			for (int i = 0; i < marketMenus.size(); i++) {
				PbCUserMarketMenu marketMenu = marketMenus.get(i);
				currentMenuTitle = marketMenu.mTitle;
				if (currentMenuTitle != null) {
					ArrayList<PbCUserMarketMenuRule> listRules = marketMenu.mRules;
					for (PbCUserMarketMenuRule rule : listRules) {
						// The market id arrives as a string and is parsed; a result of 0 or below
						// skips the rule.
						Short nMarketID = (short) PbSTD.StringToInt(rule.mMarketID);
						if (nMarketID > 0) {
							PbNameTable table = PbHQDataManager.getInstance().getNameTable( nMarketID);
							if (table != null) {
								String category = rule.mCategory;
								ArrayList<PbNameTableItem> itemList = new ArrayList<PbNameTableItem>();
								if (category.equalsIgnoreCase("MarketAndCode")) {
									String marCode = rule.mCode;
									itemList = table.getDataByCode(nMarketID, marCode);
									currentItems.addAll(itemList);
								} else if (category.equalsIgnoreCase("MarketAndGroup")) {
									itemList = table.getDataByGroup(nMarketID, rule.mGroupCode);
									currentItems.addAll(itemList);
								} else if (category.equalsIgnoreCase("Market")) { // 市场所有合约
									itemList = table.getData(nMarketID);
									currentItems.addAll(itemList);
								}
							}
						}
					}

					//加入到分组map
					if (!groupedItems.containsKey(currentMenuTitle)) {
						groupItems = new ArrayList<PbNameTableItem>();
						groupItems.addAll(currentItems);
						groupedItems.put(currentMenuTitle, groupItems);
						totalCount += groupItems.size();
					}

					// The scratch list is cleared so the next group starts empty; after the loop
					// currentItems is empty, and callers refill it from groupedItems.
					currentItems.clear();
				}
			}
		}



	}

	/**
	 * 刷新列表
	 */
	private void refreshList(){
    	((QuoteListAdapter)listView.getAdapter()).notifyDataSetChanged();
    	// scrollToTop is cleared after use, so only the first refresh after a menu switch jumps to
    	// row 0.
    	if (scrollToTop){
    		listView.setSelection(0);
    		scrollToTop = false;
    	}
	}

	/**
	 * Returns at once while hidden. Otherwise it resets the header scroll, rebinds the UI
	 * listener, loads data if none exists, and refills currentItems. It then builds the adapter
	 * and headers, refreshes, subscribes, and finally applies any page requested by the intent.
	 */
	@Override
	public void onPageShow() {
		super.onPageShow();
		if (isHidden()){
			return;
		}
		if (hScrollManager != null) {
			hScrollManager.resetToPos();
		}
		listView.setPbUIListener(PbUIManager.getInstance().getUIListener(uiId));
		// Groups are loaded only when both the list and the map are empty, so a populated list
		// survives being shown again.
		if ((currentItems == null || currentItems.size() <= 0) && (groupedItems == null || groupedItems.size() <=0 ))
		{
			//先加载本地分组的合约数据
			loadGroupedItems(selectedMenuIndex);
		}

		if (currentItems.size() <= 0){
			if (currentGroupName == null)
				currentGroupName = "全部";
			// 加载此前保存的各个分组中的数据，显示
			ArrayList<PbNameTableItem> crtItems = groupedItems.get(currentGroupName);
			// A group that exists but is empty falls back to "全部"; a group missing from the map
			// leaves the list empty.
			if (crtItems != null && crtItems.size() <= 0){
				currentGroupName = "全部";
				crtItems = groupedItems.get(currentGroupName);
			}
			if (crtItems != null && crtItems.size()>0) {
				currentItems.addAll(crtItems);
			}
		}

		// buildTitleHeaders may reload the groups and refill currentItems in place, so the refresh
		// that follows shows the final list.
		initItemAdapter();
		buildTitleHeaders();
		refreshList();
		subscribeVisibleItems(subscribeTag);
		// Runs last, so a page requested by the intent overrides the list set up above.
		applyIntentPage();
	}

	/**
	 * Same sequence as onPageShow, except that it subscribes before refreshing and does not apply
	 * the intent page.
	 */
	@Override
	public void onVisibilityChanged(boolean hidden) {
		super.onVisibilityChanged(hidden);
		if (hidden) {
			return;
		}
		if (hScrollManager != null) {
			hScrollManager.resetToPos();
		}
		listView.setPbUIListener(PbUIManager.getInstance().getUIListener(uiId));
		if ((currentItems == null || currentItems.size() <= 0) && (groupedItems == null || groupedItems.size() <=0 ))
		{
			//先加载本地分组的合约数据
			loadGroupedItems(selectedMenuIndex);
		}

		if (currentItems.size() <= 0){
			if (currentGroupName == null)
				currentGroupName = "全部";
			// 加载此前保存的各个分组中的数据，显示
			ArrayList<PbNameTableItem> crtItems = groupedItems.get(currentGroupName);
			if (crtItems != null && crtItems.size() <= 0){
				currentGroupName = "全部";
				crtItems = groupedItems.get(currentGroupName);
			}
			if (crtItems != null && crtItems.size()>0) {
				currentItems.addAll(crtItems);
			}
		}

		initItemAdapter();
		buildTitleHeaders();
		subscribeVisibleItems(subscribeTag);
		refreshList();
	}

	/**
	 * 搭建列表标题行，有变化的话重新搭建
	 */
	private void buildTitleHeaders() {
		// The header is rebuilt only when the column count differs or some column setting fails
		// isEQuqla against the stored snapshot.
		headLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);

		boolean changed = false;

		ArrayList<PbMyTitleSetting> currentSettings =
				PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
		if (titleSettings == null || titleSettings.size() != currentSettings.size()) {
			changed = true;
		} else { //比较列表标题是否有变化
			for (int i = 0; i < currentSettings.size(); i++) {
				PbMyTitleSetting currentSetting = currentSettings.get(i);
				PbMyTitleSetting titletSetting = titleSettings.get(i);
				if (!currentSetting.isEQuqla(titletSetting)) {
					changed = true;
					break;
				}
			}
		}

		if (changed) {
			titleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
			headerTextViews = new TextView[titleSettings.size()];
			sortTypes = new int[titleSettings.size()];
			sortStates = new int[titleSettings.size()];

			// The header starts at its left edge, so the left arrow is hidden; the right arrow
			// shows only when there are more than 3 columns.
			leftArrow.setVisibility(View.INVISIBLE);
			if (headerTextViews.length > 3)
			{
				rightArrow.setVisibility(View.VISIBLE);
			}
			else {
				rightArrow.setVisibility(View.INVISIBLE);
			}

			//清除上次显示
			for(int i=1;i<18;i++){
				String format = "item%d";
				String colName = String.format(format,i+1);
				View itemLayout = headLayout.findViewById(getResources().getIdentifier(colName, "id", hostActivity.getPackageName()));
				TextView textView = (TextView)itemLayout;
				textView.setVisibility(View.GONE);
			}

			//设置宽度、text字段等
			int j = 1;
			for (PbMyTitleSetting setting : titleSettings) {
				String format = "item%d";
				String colName = String.format(format, j + 1);
				View itemLayout = headLayout.findViewById(getResources().getIdentifier(colName, "id", hostActivity.getPackageName()));
				TextView textView = (TextView) itemLayout;
				String itemName = setting.name;
				// A column with an empty name stays hidden, but it still takes an index and gets a
				// click listener.
				if (itemName != null && !itemName.isEmpty()) {
					textView.setText(itemName);
					textView.setVisibility(View.VISIBLE);
				}
				ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 9;
				textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				textView.setPadding(0, 0, 20, 0);
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(null, null, drawable, null);

				// The column's sort type is kept as the column id that requestSortedRank sends.
				sortTypes[j - 1] = Integer.valueOf(setting.sortType);
				sortStates[j - 1] = sortNone;

				headerTextViews[j - 1] = textView;
				j++;
			}

			for (TextView headerTextView:headerTextViews) {
				headerTextView.setOnClickListener(new HeaderClickListener());
			}

			// New columns start unsorted, so the groups are reloaded and the unsorted list of the
			// selected group, or of all groups, is restored.
			loadGroupedItems(selectedMenuIndex);
			if (selectedGroupName != "全部") {
				ArrayList<PbNameTableItem> items = this.groupedItems.get(selectedGroupName);
				if (items != null) {
					currentItems.clear();
					currentItems.addAll(items);
				}
			} else {
				if (selectedMenuIndex != 0) {
					currentItems.clear();
					for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : this.groupedItems.entrySet()) {
						currentItems.addAll(entry.getValue());
					}
				}
			}
		}
	}

	/**
	 * 初始化列表adapter
	 */
	private void initItemAdapter()
	{
		// The adapter is built once around currentItems; later calls only reload the titles so
		// that column changes show.
		if (itemAdapter == null) {
			itemAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(), this, currentItems, false, 17, 11, hostActivity);
			listView.setAdapter(itemAdapter);
		} else {
			itemAdapter.reloadTitles();
		}
	}


	/**
	 * 订阅当前可见的合约，保证实时行情推送
	 */
	private void subscribeVisibleItems(String requestNO) {
		// An empty list sends no subscription.
		if (currentItems == null || currentItems.size() <= 0) {
			return;
		}

		if (moduleObject == null) { // 订阅行情服务
			moduleObject = new PbModuleObject();
		}

		if (moduleObject.mModuleObj == null) {
			PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
		}
		if (moduleObject.mModuleObj != null) {
			ArrayList<PbNameTableItem> itemList = new ArrayList<PbNameTableItem>();
			//至少订阅从首个可见位置起15个合约的行情
			int range = 15;
			if ((lastVisible < firstVisible + range)) {
				lastVisible = firstVisible + range;
			}
			// Keeps totalCount at the list size, which onScroll uses to clamp lastVisible.
			totalCount = currentItems.size();
			for (int i = firstVisible; i < currentItems.size() && i < lastVisible; i++) {
				itemList.add(currentItems.get(i));
			}
			PbJSONArray jsDataContent = new PbJSONArray();
			for (int i = 0; i < itemList.size(); i++) {
				PbNameTableItem subItem = itemList.get(i);
				PbJSONObject jsObj = new PbJSONObject(); // Composed jason record
				jsObj.put("2", PbSTD.IntToString(subItem.MarketID), false);
				jsObj.put("3", subItem.ContractID, false);
				jsDataContent.add(jsObj.getString());
			}
			PbJSONObject jsRespData = new PbJSONObject(); // Composed jason data
			// Each entry holds market ("2") and contract ("3"), and the array is wrapped under key
			// "1".
			jsRespData.put("1", jsDataContent.getString(), true);
			String subString = null;
			// A non-null requestNO is sent unchanged, so the visible window plays no part in that
			// case.
			if (requestNO!=null){
				subString=requestNO;
			}else {
				subString= jsRespData.toJSONString();
			}

			PbLog.d("HQPush request");

			//请求订阅行情数据
			if (moduleObject.mModuleObj != null) {
				requestIds[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801300, 801300,
						0, subString);

			}
			PbLog.i("PbQiHuoFragment",subString);
		}
	}

	/**
	 * Maps header view ids item2 to item18 onto columns 0 to 16, matching the order of
	 * buildTitleHeaders; any other id is ignored.
	 */
	class HeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.item2) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item2);
				onHeaderClick(0, itemView);
			} else if (i == R.id.item3) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item3);
				onHeaderClick(1, itemView);
			} else if (i == R.id.item4) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item4);
				onHeaderClick(2, itemView);
			} else if (i == R.id.item5) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item5);
				onHeaderClick(3, itemView);
			} else if (i == R.id.item6) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item6);
				onHeaderClick(4, itemView);
			} else if (i == R.id.item7) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item7);
				onHeaderClick(5, itemView);
			} else if (i == R.id.item8) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item8);
				onHeaderClick(6, itemView);
			} else if (i == R.id.item9) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item9);
				onHeaderClick(7, itemView);
			} else if (i == R.id.item10) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item10);
				onHeaderClick(8, itemView);
			} else if (i  == R.id.item11) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item11);
				onHeaderClick(9, itemView);
			} else if (i == R.id.item12) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item12);
				onHeaderClick(10, itemView);
			} else if (i == R.id.item13) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item13);
				onHeaderClick(11, itemView);
			} else if (i == R.id.item14) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item14);
				onHeaderClick(12, itemView);
			} else if (i == R.id.item15) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item15);
				onHeaderClick(13, itemView);
			} else if (i == R.id.item16) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item16);
				onHeaderClick(14, itemView);
			} else if (i == R.id.item17) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item17);
				onHeaderClick(15, itemView);
			} else if (i == R.id.item18) {
				TextView itemView = (TextView) rootView.findViewById(R.id.item18);
				onHeaderClick(16, itemView);
			}
		}
	}

	/**
	 * 重写底部股票列表长按事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// With no rows the press is not consumed and no popup opens; position is used directly as
		// an index into currentItems.
		if (currentItems == null || currentItems.isEmpty()) {
			return false;
		}
		selectedCode.ContractID = currentItems.get(position).ContractID;
		selectedCode.ContractName = currentItems.get(position).ContractName;
		selectedCode.MarketID = currentItems.get(position).MarketID;
		selectedCode.GroupFlag = currentItems.get(position).GroupFlag;
		selectedCode.GroupOffset = currentItems.get(position).GroupOffset;

		if (popupMenu == null) {
			popupMenu = new PopupMenu(hostActivity, popupMenuItems);
			popupMenu.setActionPopupListener(this);
		}
		popupMenu.setOutsideTouchable(true);
		// The first item reads delete or add depending on whether the contract is already a self
		// stock, and isSelfStockAdded records that for onMenuItemClick.
		if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
			isSelfStockAdded = true;
			popupMenu.setItemText(0, "删自选");
		} else {
			isSelfStockAdded = false;
			popupMenu.setItemText(0, "加自选");
		}

		// Alert and conditional order are shown only with cloud trade support, and enabled only
		// when the contract is also a self stock.
		boolean bVisible = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1); //快速交易的可见性
		popupMenu.setItemVisible(103, bVisible);
		popupMenu.setItemVisible(104, bVisible);
		popupMenu.setItemEnabled(103, bVisible&&isSelfStockAdded);
		popupMenu.setItemEnabled(104, bVisible&&isSelfStockAdded);

		//获取条目在屏幕上的位置
		int location[] = new int[2];
		View selectedView = view;
		selectedView.getLocationOnScreen(location);
		int y = location[1];
		// The popup's y is the row top minus the row height plus 5, so it sits above the row; for
		// a row top of 600 and height 120, y is 485.
		popupMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y - view.getHeight() + 5);
		return true;
	}

	/**
	 * 自选列表长按后弹出的菜单的点击处理
	 * @param menuId
	 */
	@Override
	public void onMenuItemClick(int menuId) {
		// The popup is closed before any action runs.
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		}

		switch (menuId) {
			// Delete path: finds the self-stock index by contract id (case-insensitive) and equal
			// market id, then deletes it; a return of 0 or more counts as success.
			case 100: { // 删自选
				//add or delete
				int index = -1;
				PbCodeInfo codeInfo = null;
				if (isSelfStockAdded) {
					int numOfStock = PbSelfStockManager.getInstance().getSelfStockNum();
					for (int i = 0; i < numOfStock; i++) {
						codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
						if (codeInfo != null && selectedCode.ContractID.equalsIgnoreCase(codeInfo.ContractID) && selectedCode.MarketID == codeInfo.MarketID) {
							index = i;
							break;
						}
					}

					codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
					int ret = PbSelfStockManager.getInstance().delSelfStock(moduleId, functionId, "3", codeInfo);
					if (ret >= 0) {
						isSelfStockAdded = false;
						Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Add path sends a one-element list; a return of 0 or more is success, -1
					// means it already exists, -2 means the limit was reached, and any other
					// negative shows nothing.
					ArrayList<PbCodeInfo> cachedCodeInfo = new ArrayList<PbCodeInfo>(1);
					cachedCodeInfo.add(selectedCode);
					int ret = PbSelfStockManager.getInstance().addSelfStock(moduleId, functionId, "3", cachedCodeInfo);
					if (ret >= 0) {
						isSelfStockAdded = true;
						Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
					} else if (ret == -1) {
						Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
					} else if (ret == -2) {
						Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case 101: { // 快买
				// If the cloud token is empty and the registration check requires it, the register
				// page opens instead of the trade.
				if(CloudCertifyManager.getInstance().isCloudTokenEmpty()&&PbGlobalData.getInstance().isNeedCheckRegLogin("802000",false))
				{
					CloudCertifyManager.getInstance().openRegisterPage(false);
				}
				else
				{
					PbStockRecord pbStockRecord = new PbStockRecord();
					PbHQDataManager.getInstance().getHQData(pbStockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
					// The dismiss listener restores this fragment's UI id and handler once the
					// trade dialog closes; true opens a buy, and the sell case below passes false.
					QuickTradeManager.getInstance().setDismissListener(new DismissRestoreListener());
					QuickTradeManager.getInstance().openOnlineTrade(true, pbStockRecord, uiId);
					subscribeVisibleItems(null);
				}
				break;
			}
			case 102: { // 快卖
				if(CloudCertifyManager.getInstance().isCloudTokenEmpty()&&PbGlobalData.getInstance().isNeedCheckRegLogin("802000",false))
				{
					CloudCertifyManager.getInstance().openRegisterPage(false);
				}
				else
				{
					PbStockRecord pbStockRecord = new PbStockRecord();
					PbHQDataManager.getInstance().getHQData(pbStockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
					QuickTradeManager.getInstance().setDismissListener(new DismissRestoreListener());
					QuickTradeManager.getInstance().openOnlineTrade(false, pbStockRecord, uiId);
					subscribeVisibleItems(null);
				}
				break;
			}
			// Opens the alert page for the pressed contract.
			case 103:
				PbYTZUtils.openAlertPage(getActivity(), selectedCode.MarketID,
						selectedCode.ContractID);
				break;
			case 104: { // 条件单
				PbStockRecord pbStockRecord = new PbStockRecord();
				boolean bRet = PbHQDataManager.getInstance().getHQData_Other().search(pbStockRecord,
						selectedCode.MarketID, selectedCode.ContractID);
				// The conditional-order page opens only if a quote record was found for the
				// contract.
				if (bRet) {
					QuickTradeManager.getInstance().openTradeWithParams(getActivity(), pbStockRecord, true,
							pbStockRecord.MarketID, pbStockRecord.ContractID, 2, -1);
				}
				break;
			}
			default:
				break;

		}
	}

	/**
	 * Returns the live map, not a copy; for menu 0 its single entry is currentItems itself.
	 */
	@Override
	public HashMap<String, ArrayList<PbNameTableItem>> getGroupMap() {
		return groupedItems;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// When scrolling stops, refresh resumes and the new visible window is subscribed; a touch
		// scroll pauses refresh, and a fling leaves it as it is.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			super.resumeRefresh();
			subscribeVisibleItems(null);
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			super.pauseRefresh();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first item 10 and 8 visible give 18; with totalCount 15, lastVisible becomes
		// 15.
		firstVisible = firstVisibleItem;
		lastVisible = firstVisibleItem + visibleItemCount;
		// lastVisible is an exclusive bound clamped to totalCount. totalCount is rewritten
		// both in loadGroupedItems and in subscribeVisibleItems.
		if(lastVisible>=totalCount)
		{
			lastVisible = totalCount;
		}
	}

	@Override
	public void selectGroup(String menuState) {
		super.selectGroup(menuState);

		// Sort states are cleared before the early return below, so even reselecting the current
		// group resets the arrows.
		for (int i = 0; i < headerTextViews.length; i++) { //清空所有列的排序状态
			sortStates[i] = sortNone;
			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			headerTextViews[i].setCompoundDrawables(null, null, drawable, null);
		}

		if (currentGroupName == menuState){
			return;
		}
		currentGroupName = menuState;

		// "全部" concatenates all groups in map order; an unknown group name returns without
		// changing the list or the label.
		if (currentGroupName.equals("全部")) {
			currentItems.clear();
			for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
				currentItems.addAll(entry.getValue());
			}
		} else {
			ArrayList<PbNameTableItem> crtItems = groupedItems.get(currentGroupName);
			if (crtItems == null) {
				return;
			}
			currentItems.clear();
			currentItems.addAll(crtItems);
		}
		groupNameView.setText(menuState);
		//更新列表
		subscribeVisibleItems(null);
		refreshList();
	}

    /**
     * Scroll-stop needs no work here; the arrows follow the edge callbacks and refresh follows
     * onScrollChanged.
     */
    @Override
    public void onScrollStoped() {

    }

	/**
	 * The edge callbacks point the arrows toward the columns still hidden.
	 */
	@Override
	public void onScrollToLeftEdge() {
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollToRightEdge() {
		rightArrow.setVisibility(View.INVISIBLE);
		leftArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollToMiddle() {
		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo info) {
		// Refresh stays paused during any horizontal scroll and resumes only once it is idle.
		if (info == PbObserverCHScrollView.ScrollChangeInfo.IDLE) {
			super.resumeRefresh();
		} else {
			super.pauseRefresh();
		}
	}

    /**
     * 解析返回的排行数据
     */
    public ArrayList<PbNameTableItem> parseRankResponse(JSONObject js_response) {
        // Reads the "Data" array and uses only the first element that has a "Rank" array. Each
        // rank entry gives a market ("11") and a code ("10"), filled from the name table when one
        // exists. Returns null when the response, Data or every Rank is missing.
        PbLog.i("PbQiHuoFragment","Start parseSortStockData");

        if (js_response == null) {
            PbLog.e("PbQiHuoFragment","Start parseSortStockData no data recieved");
            return null;
        }

        ArrayList<PbNameTableItem> itemsList = null;
        JSONArray js_data = (JSONArray) js_response.get("Data");
        if (js_data != null) {
            int nCount = js_data.size();
            for (int i = 0; i < nCount; i++) {
                JSONObject js_rank = (JSONObject) js_data
                        .get(i);
                JSONArray js_list = (JSONArray) js_rank
                        .get("Rank");
                if(js_list == null)
                	continue;
                int count = js_list.size();
                itemsList = new ArrayList<PbNameTableItem>(count);
                for (int j = 0; j < count; j++) {
                    JSONObject js = (JSONObject) js_list.get(j);

                    // The market string is parsed to an int and cast to short, the type the name
                    // tables are keyed by.
                    short marketID = (short)PbSTD.StringToInt(js.getAsString("11"));
                    String code = js.getAsString("10");
                    PbNameTable table = PbHQDataManager
                            .getInstance().getNameTable(( marketID));
                    PbNameTableItem item = new PbNameTableItem();
                    item.MarketID = marketID;
                    item.ContractID = code;
                    if (table != null) {
                        table.getItemData(item, marketID, code);
                    }
                    itemsList.add(item);
                }
                break;
            }
            PbLog.i("PbQiHuoFragment","end parseSortStockData");
            return itemsList;
        } else {
            PbLog.e("PbQiHuoFragment","end parseSortStockData no data recieved");
            return null;
        }
    }

	public TradeLoginHandler hqHandler = new TradeLoginHandler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle pbBundle = msg.getData();
			// Messages without a bundle, or rejected by preHandleMessage, are dropped.
			if (pbBundle == null || !preHandleMessage(msg)) {
				return;
			}

			int serviceId = pbBundle.getInt("reservId");
			int requestNo = pbBundle.getInt("requestNO");
			int functionNO = pbBundle.getInt("functionNO");
			Long err = pbBundle.getLong("errorCode");
			switch (msg.what) {
				case 1000:
					JSONObject jData = (JSONObject) pbBundle.getSerializable("jData");

					if (jData == null || jData.isEmpty()) {
						break;
					}
					PbLog.e("handleMessage", jData.toJSONString());
					// A rank reply is accepted only when its request number matches the latest
					// rank query and its function number is 30; the list is replaced in place only
					// when parsing returned a list.
					if(requestIds[1] == requestNo &&  functionNO == 30){
						ArrayList<PbNameTableItem> list = parseRankResponse(jData);
						if (list != null) {
							currentItems.clear();
							currentItems.addAll(list);
						}
						if (itemAdapter == null) {
							itemAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(), QiHuoFragment.this, currentItems, false, 17, 11, hostActivity);
							listView.setAdapter(itemAdapter);
						}
						refreshList();
						subscribeVisibleItems(null);
					}
					// Quick-trade order replies are handled only for request numbers that
					// QuickTradeManager still holds; takeRequest removes the number.
					if (functionNO == 6021
								&& QuickTradeManager.getInstance().hasRequest(Integer.valueOf(requestNo))) { // 快买快卖委托
						PbRequestItem requestItem = QuickTradeManager.getInstance().takeRequest(Integer.valueOf(requestNo));
						if(requestItem == null)
							return;
						String loginType = requestItem.mLoginType;
							// A negative error code shows a blocking dialog with the message under
							// key "2" and stops there.
							if(err.longValue() <0){
								String message = jData.getAsString("2");
								new AlertDialogBuilder(hostActivity).builder().setTitle("委托")
										.setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
								return;
							};

							// The entrust number comes from key "65" of the first data element; it
							// stays empty when the data is missing.
							JSONArray data = (JSONArray)jData.get("data");
						String entrustCode="";
						if(data!=null && data.size() > 0){
							JSONObject jsObj = (JSONObject)data.get(0);
							if (jsObj != null) {
								entrustCode =jsObj.getAsString("65");
							}
						}

						String str;
						str = String.format("委托编号：%s",entrustCode);
						Toast.makeText(hostActivity, str,Toast.LENGTH_SHORT).show();

						//添加到定时器，轮询委托状态
						EntrustNum needAdd = new EntrustNum();
						needAdd.entrustNo = entrustCode;
						needAdd.time = 0;
						needAdd.entrustCode = loginType;

						OrderRetryManager.getInstance().setParams(moduleId,functionId);
						OrderRetryManager.getInstance().scheduleRetry(needAdd);
					}
				break;
				case 1002:
					// Function 56005 hands the data to the host activity's popup and skips the
					// update; 56006 falls through to the update below.
					if (functionNO == 56005) {
						QuickTradeManager.getInstance().isDialogBusy();
						JSONObject jData1 = (JSONObject) pbBundle.get("jData");
						PbBaseActivity baseActivity = (PbBaseActivity) hostActivity;
						baseActivity.processPopWindow(jData1, serviceId);
						break;
					} else if (functionNO == 56006) {
						QuickTradeManager.getInstance().isDialogBusy();
					}
				{
					// After the data update, only changed visible rows are redrawn, or every row
					// in range when the function number is 17.
					updateData();

					boolean need2Refresh = false;
					if (functionNO == 17) {
						need2Refresh = true;
					}
					refreshStockList(need2Refresh);
				}
				break;
				// These message kinds are ignored; any unlisted kind updates the data and
				// refreshes the whole list.
				case 1001:
				case 1003:
				case 1004:
					break;
				default:
					updateData();
					refreshList();
					break;
			}
		}
	};

	/**
	 * 更新可见范围内的行情列表
	 */
	private void refreshStockList(boolean need2Refresh){
		// The range covers both the list's own visible rows and the tracked window; for example,
		// list rows 5–12 and a tracked 5–20 give rows 5–19.
		int lineStart = Math.min(listView.getFirstVisiblePosition(), firstVisible);
		int lineEnd = Math.max(listView.getLastVisiblePosition(), lastVisible);
		PbNameTableItem nameTableItem;
		for (int i = lineStart; i < currentItems.size(); i++) {
			if (i >= lineEnd){
				break;
			}
			nameTableItem = currentItems.get(i);
			if (nameTableItem == null){
				continue;
			}
			PbStockRecord stockRecord = new PbStockRecord();
			PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, true);
			// Rows whose quote record is not newly updated are skipped unless need2Refresh forces
			// them.
			if (!stockRecord.HQRecord.isbNewUpdated() && !need2Refresh){
				continue;
			}
			// getView redraws in place using the existing child at the row's on-screen offset.
			int position = i - listView.getFirstVisiblePosition();
			View child = listView.getChildAt(position);
			itemAdapter.getView(i, child, listView);
		}
	}

    /**
     * The same steps as a menu click, run from code, plus moving the horizontal list to the index;
     * it does not hide the group menu or reset the scroll.
     */
    public void selectMarketMenu(int index) {
        marketMenuAdapter.setSelectedPosition(index);
        horizontalListView.selectItem(index);
        selectedMenuIndex = index;

        currentGroupName = "全部";
        selectedGroupName = "全部";

        for (int i = 0; i < headerTextViews.length; i++) { //清空所有列的排序状态
            sortStates[i] = sortNone;
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            headerTextViews[i].setCompoundDrawables(null, null, drawable, null);
        }

        loadGroupedItems(selectedMenuIndex);
        firstVisible = 0;
        scrollToTop = true;

        if (groupedItems.size() <= 1) { // 小于等于一个菜单直接隐藏菜单
            groupNameView.setVisibility(View.INVISIBLE);
        } else {
            groupNameView.setVisibility(View.VISIBLE);
            //更新市场信息
            groupNameView.setText("全部");

            // 加载此前保存的各个分组中的数据，显示
            currentItems.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
                currentItems.addAll(entry.getValue());
            }

        }
        refreshList();
        subscribeVisibleItems(null);
    }

    public void applyIntentPage() {
        Intent intent = hostActivity.getIntent();

        // Bundle.getInt returns 0 when "pageId" is absent, which matches no page, so nothing
        // changes.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int nPageID = bundle.getInt("pageId");
            selectPageById(nPageID);
        }
    }
    public void selectPageById(int pageId) {
        int pageIndex = -1;
        // Maps page ids to menu positions 0–5; for example, 801303 selects position 2, and an
        // unknown id is ignored.
        switch (pageId) {
            case 801301:
                pageIndex = 0;
                break;
            case 801302:
                pageIndex = 1;
                break;
            case 801303:
                pageIndex = 2;
                break;
            case 801304:
                pageIndex = 3;
                break;
            case 801305:
                pageIndex = 4;
                break;
            case 801308:
                pageIndex = 5;
                break;
            default:
                break;
        }
        // Recording currentPageIndex stops the same intent page from overriding the user's later
        // menu choice each time the page is shown.
        if (pageIndex >= 0 && currentPageIndex != pageIndex) {
            currentPageIndex = pageIndex;
            if (selectedMenuIndex != pageIndex) {
                selectMarketMenu(pageIndex);
            }
        }
    }


    /**
     * 快买快卖关闭时的返回操作
     */
    class DismissRestoreListener implements DialogInterface.OnDismissListener {
        /**
         * Sets uiId back to 801300 and handler back to hqHandler, registers this UI as the top
         * one, and attaches hqHandler to its listener so messages reach this fragment again.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            QiHuoFragment.this.uiId = 801300;
            QiHuoFragment.this.handler = hqHandler;
            PbUIManager.getInstance().registerTop(QiHuoFragment.this.uiId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(QiHuoFragment.this.uiId);
            if (uiListener != null) {
                uiListener.regHandler(QiHuoFragment.this.handler);
            }
        }
    }
}
