/*
 * Shows a quote list for the markets in the global settings. A row of tabs picks a market, and
 * buildGroups turns that market's menu rules into named groups of contracts taken from name
 * tables. The chosen group is copied into items, which the adapter displays and which is changed
 * in place, and only the rows in view are subscribed to the quote service. Header columns come
 * from title settings; clicking one sends a sort query, and the reply, matched through requestIds,
 * replaces items. initView must run before initData, because initTabs uses tabList, and
 * initAdapter must run before refreshList, which calls listAdapter.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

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

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.adapter.HorizontalTextAdapter;
import com.galrero.pbmobile.hq.adapter.QuoteListAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PbWaiPanFragment extends BaseHqFragment implements AbsListView.OnScrollListener,PbObserverCHScrollView.OnScrollStopListener{
	
	/**
	 * Static, so every instance shares it; LinkedHashMap keeps menu order, which is the order
	 * groups are merged in for the "全部" view.
	 */
	public static LinkedHashMap<String, ArrayList<PbNameTableItem>> groupedItems;
	/**
	 * The list the adapter shows; it is cleared and refilled in place so the adapter keeps the
	 * same reference.
	 */
	public ArrayList<PbNameTableItem> items;
	/**
	 * Slot 0 holds the last subscribe request number and slot 1 the last sort request number; the
	 * handler only accepts a sort reply whose request number equals slot 1.
	 */
	public int[] requestIds;
	/**
	 * When non-null, subscribeVisible sends this string as it is instead of building the
	 * visible-row JSON.
	 */
	String pendingKey;
	private View rootView;
	private PbTListView listView;
	private PbHorizontalListView tabList;
	private ArrayList<String> tabNames;
	private ArrayList<PbCUserMarket> markets;
	private ArrayList<PbNameTableItem> groupItems;
	private PbCHScrollView headerScrollView;
	private View headerContainer;
	private View headView;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private TextView[] headerTexts;
	private PbModuleObject hqModule;
	
	private QuoteListAdapter listAdapter;
	private DisplayMetrics displayMetrics;
	private HorizontalTextAdapter tabAdapter;
	
	/**
	 * firstVisible and lastVisible bound the half-open row range to subscribe; onScroll updates
	 * them and subscribeVisible widens the range to at least 15 rows.
	 */
	private int firstVisible = 0;
	private int lastVisible = 20;
	private int totalCount = 0;
	public int selectedTab = 0;
	public Boolean refreshFlag = false;
	protected List<PbCHScrollView> scrollViews = null;
	private ArrayList<PbMyTitleSetting> titleSettings;
	private boolean scrollToTop = false;
	/**
	 * Header sort states are powers of two so one right shift steps through the cycle: pending 4
	 * becomes 2 (descending), 2 becomes 1 (ascending), 1 becomes 0 (none).
	 */
	private int sortStateNone = 0; //无排序
	private int sortStateDesc = 2;
	private int sortStateAsc = 1;
	private int sortStatePending = 4;
	private int[] columnIds = {29,61,62,47,40,42,41,43,35,39,63,33,26,27,28,24};
	/**
	 * Both arrays start at 16 entries, but refreshHeaders replaces them with arrays sized to the
	 * number of title settings.
	 */
	private int[] sortTypes = new int[16]; //排序规则
	private int[] sortStates = new int[16];  //排序状态
	
    @Override
    public void initView()
    {
    	// listView must be assigned before setupHeaderWidths, which attaches a touch listener to
    	// it.
    	rootView = View.inflate(hostActivity, R.layout.pb_hq_qihuo_fragment, null);
    	tabList = (PbHorizontalListView)rootView.findViewById(R.id.hlv_listview);

    	displayMetrics = QuoteFormatter.getDisplayMetrics(hostActivity);
    	listView = (PbTListView) rootView.findViewById(R.id.listView_right);
    	leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
    	rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
    	listView.setOnScrollListener(this);
    	listView.init();
    	// Clears horizontal scroll views registered by an earlier inflate before the new header
    	// view is added.
    	if (hScrollManager != null) {
			hScrollManager.clearHScrollView();
		}
		setupHeaderWidths();

    	contentLayout.addView(rootView);
    	
    }
    
    private void setupHeaderWidths()
    {
    	headerScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
		headerContainer = rootView.findViewById(R.id.hv_head);
		//重新计算item的宽度
		int screenWidth = QuoteFormatter.getDisplayMetrics(hostActivity).widthPixels;	// 屏幕宽度（像素）
		//宽度9份，第一个占3份，其他占2份
		View item = rootView.findViewById(R.id.item1);
		ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
		layoutParams.width = screenWidth * 3 / 9;
		item.setLayoutParams(layoutParams);
		
		// Covers item2 through item18, looked up by resource name because their ids are only known
		// as strings.
		for (int i = 1; i < 18; ++i) {
			String itemId = String.format("item%d", i + 1);
			item = headerContainer.findViewById(getResources().getIdentifier(itemId, "id", hostActivity.getPackageName()));
			layoutParams = item.getLayoutParams();
			layoutParams.width = screenWidth * 2 / 9;
			item.setLayoutParams(layoutParams);
		}
		//添加表头横向滚动视图
		hScrollManager.addHScrollView(headerScrollView);
		//添加触摸事件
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
	 * Maps the header views item2 through item17 to column indexes 0 through 15, which index
	 * headerTexts, sortStates and sortTypes.
	 */
	class HeaderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.item2) {
				TextView tv = (TextView) rootView.findViewById(R.id.item2);
				onHeaderClicked(0, tv);
			} else if (id == R.id.item3) {
				TextView tv = (TextView) rootView.findViewById(R.id.item3);
				onHeaderClicked(1, tv);
			} else if (id == R.id.item4) {
				TextView tv = (TextView) rootView.findViewById(R.id.item4);
				onHeaderClicked(2, tv);
			} else if (id == R.id.item5) {
				TextView tv = (TextView) rootView.findViewById(R.id.item5);
				onHeaderClicked(3, tv);
			} else if (id == R.id.item6) {
				TextView tv = (TextView) rootView.findViewById(R.id.item6);
				onHeaderClicked(4, tv);
			} else if (id == R.id.item7) {
				TextView tv = (TextView) rootView.findViewById(R.id.item7);
				onHeaderClicked(5, tv);
			} else if (id == R.id.item8) {
				TextView tv = (TextView) rootView.findViewById(R.id.item8);
				onHeaderClicked(6, tv);
			} else if (id == R.id.item9) {
				TextView tv = (TextView) rootView.findViewById(R.id.item9);
				onHeaderClicked(7, tv);
			} else if (id == R.id.item10) {
				TextView tv = (TextView) rootView.findViewById(R.id.item10);
				onHeaderClicked(8, tv);
			} else if (id == R.id.item11) {
				TextView tv = (TextView) rootView.findViewById(R.id.item11);
				onHeaderClicked(9, tv);
			} else if (id == R.id.item12) {
				TextView tv = (TextView) rootView.findViewById(R.id.item12);
				onHeaderClicked(10, tv);
			} else if (id == R.id.item13) {
				TextView tv = (TextView) rootView.findViewById(R.id.item13);
				onHeaderClicked(11, tv);
			} else if (id == R.id.item14) {
				TextView tv = (TextView) rootView.findViewById(R.id.item14);
				onHeaderClicked(12, tv);
			} else if (id == R.id.item15) {
				TextView tv = (TextView) rootView.findViewById(R.id.item15);
				onHeaderClicked(13, tv);
			} else if (id == R.id.item16) {
				TextView tv = (TextView) rootView.findViewById(R.id.item16);
				onHeaderClicked(14, tv);
			} else if (id == R.id.item17) {
				TextView tv = (TextView) rootView.findViewById(R.id.item17);
				onHeaderClicked(15, tv);
			}
		}
	}
	
	/**
	 * The query body puts the direction under "2", the column's sort type under "3", and under "4"
	 * one {"5": market, "6": contract} entry for every row currently in items. The sort therefore
	 * covers the whole displayed group, not just the visible rows.
	 */
	public void requestSort(int sortDirection, int itemIndex) {
		PbJSONArray containers = new PbJSONArray();
		String jsonStr = "";
		PbJSONObject itemObject;
		PbJSONObject headerObject = new PbJSONObject();
		
		headerObject.put("2", PbSTD.IntToString(sortDirection),false);
		headerObject.put("3", PbSTD.IntToString(itemIndex),false);
		
		for (int i = 0; i < items.size(); ++i) {
			PbNameTableItem item = items.get(i);
			itemObject = new PbJSONObject();
			itemObject.put("5", PbSTD.IntToString(item.MarketID),false);
			itemObject.put("6", item.ContractID,false);
			containers.add(itemObject.getString());
		}
		headerObject.put("4", containers.getString(),true);
		jsonStr = headerObject.toJSONString();
		
		if (hqModule.mModuleObj != null) {
			// The returned request number is stored so that the 1000 message handler can recognise
			// this reply.
			requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(801700, 801700, 30, jsonStr);
		}
		
	}

	/**
	 * Resets every other column to no sort, then advances this column's state. Worked from none: 0
	 * becomes 4, shifted to 2, so descending is sent with direction 0. The next click shifts 2 to
	 * 1, so ascending is sent with direction 1. The third click shifts 1 to 0, which rebuilds the
	 * unsorted list locally without a query.
	 */
	public void onHeaderClicked(int index, TextView tv) {
		//排列顺序置回
		for (int i = 0; i < headerTexts.length; ++i) {
			//设置图标
			if(index != i){
				sortStates[i] = sortStateNone;
				Drawable xiala = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
				xiala.setBounds(0, 0, xiala.getMinimumWidth(), xiala.getMinimumHeight());
				headerTexts[i].setCompoundDrawables(null, null, xiala, null);
			}
		}
		//若当前排序状态为无，设置状态为pending
		if(sortStates[index] == sortStateNone){
			sortStates[index] = sortStatePending;
			setArrowIcon(R.drawable.pb_zx_img_xiala,tv);
		}
		sortStates[index] = sortStates[index] >> 1;
		if (sortStates[index] == sortStateDesc) {
			setArrowIcon(R.drawable.pb_zx_img_zdf,tv);

			// 构造一个JSON数组
			requestSort(0, sortTypes[index]);
		} else if (sortStates[index] == sortStateAsc){
			setArrowIcon(R.drawable.pb_zx_img_zdf_jiangxu,tv);
			// 构造一个JSON数组
			requestSort(1, sortTypes[index]);
		} else if(sortStates[index] == sortStateNone){
			setArrowIcon(R.drawable.pb_zx_img_xiala,tv);
			
			
			// Going back to no sort recomputes the groups from the name tables, because the sorted
			// reply has overwritten items.
			buildGroups(selectedTab);
			if(selectedGroupName != "全部"){
				ArrayList<PbNameTableItem> group = groupedItems.get(selectedGroupName);
				if (group != null) {
					items.clear();
					items.addAll(group);
				}else if(group == null){refreshList(); return;}
			} else{
				items.clear();
				// The "全部" view is the concatenation of all groups in menu order.
				for(Map.Entry<String,ArrayList<PbNameTableItem>>entry : groupedItems.entrySet())
				{
					items.addAll(entry.getValue());
				}
			}
			refreshList();
			subscribeVisible(null);
		}
	} 
	
	public void setArrowIcon(int iconId,TextView tv){
		Drawable pic1 = getActivity().getResources().getDrawable(iconId);
		pic1.setBounds(0, 0, pic1.getMinimumWidth(), pic1.getMinimumHeight());
		tv.setCompoundDrawables(null, null, pic1, null);	
	}

	
	@Override
	public void bindScrollView(PbCHScrollView mHScrollView) {
		super.hScrollManager.addHViews(mHScrollView,listView);
		if(mHScrollView instanceof PbObserverCHScrollView){
			((PbObserverCHScrollView)mHScrollView).setOnScrollStopListner(this);
		}
	}

	@Override
	public void initData() {	
		// uiId and handler are set on the base class so quote replies for this screen reach
		// messageHandler.
		super.uiId = 801700;
		super.handler = this.messageHandler;
		
		requestIds = new int[2];
		hqModule = new PbModuleObject();
		// The module lookup fills hqModule; until mModuleObj is set, requestSort and
		// subscribeVisible send nothing.
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
		items = new ArrayList<PbNameTableItem>();
		// Markets are read once; later calls keep the existing list.
		if(markets== null ) markets = PbGlobalData.getInstance().getWPsettingList();
		initTabs();
	}
	
	//初始化市场tab
	private void initTabs(){

		tabNames = new ArrayList<String>();
		for (int i = 0; i < markets.size(); i++) {
			tabNames.add(markets.get(i).mName);
		}
		if (tabAdapter == null) {
			// Built once; later calls reuse the adapter with its original name list.
			tabAdapter = new HorizontalTextAdapter(hostActivity, tabNames, tabList, 4);
		}
			//设置adapter
		tabList.setAdapter(tabAdapter);
		//设置监听
		tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//选中的tab是否发生变化
				if(selectedTab != position)
					groupMenuView.setVisibility(View.GONE);

				//滚动条滚动到初始位置
				hScrollManager.resetToPos();
				//更新当前选中tab
				tabAdapter.setSelectedPosition(position);
				tabAdapter.notifyDataSetChanged();
				selectedTab = position;
				currentGroupName = "全部";
				selectedGroupName = "全部";
				
				// All sort states go back to none because sort columns apply to the previous tab's
				// list.
				for (int i = 0; i < headerTexts.length; ++i) {
					//设置图标
					sortStates[i] = sortStateNone;
					Drawable xiala = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
					xiala.setBounds(0, 0, xiala.getMinimumWidth(), xiala.getMinimumHeight());
					headerTexts[i].setCompoundDrawables(null, null, xiala, null);
				}
				buildGroups(selectedTab);
				//按hashmap的顺序排列
				//合并所有分组
				firstVisible = 0;
				// Makes the next refreshList jump to the first row.
				scrollToTop = true;
				// With zero or one group the group label is hidden and items is not rebuilt here,
				// so it keeps what buildGroups left in it.
				if(groupedItems.size() <= 1 ){
					groupNameView.setVisibility(View.INVISIBLE);
				}
				else{
					groupNameView.setVisibility(View.VISIBLE);
					groupNameView.setText("全部");
					items.clear();
					for(Map.Entry<String,ArrayList<PbNameTableItem>>entry : groupedItems.entrySet())
					{
						items.addAll(entry.getValue());
					}	
				}
				subscribeVisible(null);
				//通知数据更新
				refreshList();
			}
		});

	}
	
	/**
	 * Reads the market at selectedTab, not the argument passed in. For each menu it uses items as
	 * a scratch buffer: it clears items, adds the entries of every rule whose market ID is above
	 * zero, and stores a copy under the menu title. When this returns, items holds only the last
	 * menu's entries (empty if that menu's title is null), so callers refill items afterwards.
	 */
	private void buildGroups(int aTabIndex) {
		
		
		if(items == null) items = new ArrayList<PbNameTableItem>();
		else items.clear();
		// clear
		if (groupedItems == null) {
			groupedItems = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
		} else {
			groupedItems.clear();
		}
		PbCUserMarket market = markets.get(selectedTab);
        ArrayList<PbCUserMarketMenu> marketMenuList = market.getMarketMenuList();

 		// A menu with a null title adds no group, but items is still cleared for it.
 		for (int i = 0; i < marketMenuList.size(); i++) {
			PbCUserMarketMenu marketMenu = marketMenuList.get(i);
			String listTitle = marketMenu.mTitle;
			items.clear();
			if (listTitle != null) {
				ArrayList<PbCUserMarketMenuRule> rules = marketMenu.mRules;
				for (int j = 0; j < rules.size(); j++) {
					PbCUserMarketMenuRule rule = rules.get(j);
					String marketid = rule.mMarketID;
					short marketID = (short) PbSTD.StringToInt(marketid);
					if (marketID > 0) {
						PbNameTable iNameTable = PbHQDataManager.getInstance().getNameTable(marketID);
						// A rule whose market has no name table loaded is skipped, so the other
						// rules and menus are still added.
						if (iNameTable == null) {
							continue;
						}
						String categoryString = rule.mCategory;
						ArrayList<PbNameTableItem> sortList = new ArrayList<PbNameTableItem>();
						// A rule's category chooses the lookup: by contract code, by group code,
						// or the whole market. Any other category adds nothing.
						if (categoryString.equalsIgnoreCase("MarketAndCode")) {
							sortList = iNameTable.getDataByCode(marketID,rule.mCode);
							items.addAll(sortList);
						} else if (categoryString
								.equalsIgnoreCase("MarketAndGroup")) {
							sortList = iNameTable.getDataByGroup(marketID,rule.mGroupCode);
							items.addAll(sortList);
						} else if (categoryString.equalsIgnoreCase("Market")) {
							sortList = iNameTable.getData(marketID);
							items.addAll(sortList);
						}
					}
				}
				// When two menus share a title, the first one kept wins. The copy in groupItems
				// stops the next items.clear() from emptying the stored group.
				if(!groupedItems.containsKey(listTitle))
				{
					groupItems = new ArrayList<PbNameTableItem>();
					groupItems.addAll(items);
					groupedItems.put(listTitle, groupItems);					
					totalCount += groupItems.size();
				}
			}
		}

	}
	
	//刷新listview
	private void refreshList(){
    	// The jump to the top happens once per request, because the flag is cleared here.
    	if (scrollToTop ) {
    		listView.setSelection(0);
			scrollToTop = false;       	
    	} 
    	listAdapter.notifyDataSetChanged(); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			super.uiId = 801700;
			// The list is rebuilt only when it is empty, so a list kept from earlier, including a
			// sorted one, survives a resume.
			if(this.items == null || this.items.size()<= 0){
				buildGroups(selectedTab);
			}
			if(this.items.size() <= 0){
				if(currentGroupName == null){
					currentGroupName = "全部";
				}
				// Falls back to "全部" when the current group is present but empty. If the name is
				// not a key, group is null and items stays empty.
				ArrayList<PbNameTableItem> group = groupedItems.get(currentGroupName);
				if( group != null && group.size() <= 0){
					currentGroupName = "全部";
					group = groupedItems.get(currentGroupName);
				}
				if (group != null && group.size()> 0 ) {
					items.addAll(group);
				}
				
			}
			//刷新header
			refreshHeaders();
			//刷新界面
			initAdapter();
			if(hScrollManager != null)
				hScrollManager.resetToPos();
			// The subscription is sent before the redraw; a non-null pendingKey replaces the
			// computed visible-row request.
			subscribeVisible(pendingKey);
			refreshList();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			super.uiId = 801700;
			if(this.items == null || this.items.size()<= 0){
				buildGroups(selectedTab);
			}
			if(this.items.size() <= 0){
				if(currentGroupName == null){
					currentGroupName = "全部";
				}
				ArrayList<PbNameTableItem> group = groupedItems.get(currentGroupName);
				if( group != null && group.size() <= 0){
					currentGroupName = "全部";
					group = groupedItems.get(currentGroupName);
				}
				if (group != null && group.size()> 0 ) {
					items.addAll(group);
				}
			}
			//刷新header
			refreshHeaders();
			//刷新界面
			initAdapter();
			if(hScrollManager != null)
				hScrollManager.resetToPos();
			subscribeVisible(pendingKey);
			refreshList();
		}
	}
	
	//刷新表头
	private void refreshHeaders(){	
		headView = (LinearLayout) rootView.findViewById(R.id.hv_head);
		//初始化时设置title
		ArrayList<PbMyTitleSetting> titleSettingsTemp = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
		boolean notEq = true;
		// Headers are rebuilt only when the setting count differs or an entry fails isEQuqla,
		// which keeps the current sort states across resumes when nothing changed.
		if (titleSettings != null && titleSettings.size() == titleSettingsTemp.size()) {
			notEq = false;
			for(int i = 0 ; i < titleSettingsTemp.size();++i){
				if(!titleSettingsTemp.get(i).isEQuqla(titleSettings.get(i))){
					notEq = true;
					break;
				}
			}
		}
		if (notEq) {
			titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
			int numTs = titleSettings.size();
			headerTexts = new TextView[numTs];
			sortTypes = new int[numTs];
			sortStates = new int[numTs];
			
			// The left arrow starts hidden because the header starts at its left edge. The right
			// arrow shows only when more than three columns exist to scroll to.
			leftArrow.setVisibility(View.INVISIBLE);
			if (numTs > 3 ) {
				rightArrow.setVisibility(View.VISIBLE);
			}
			else{
				rightArrow.setVisibility(View.INVISIBLE);
			}
			// item2 to item18 are all hidden first, then one is shown per title setting starting
			// at item2. Columns without a setting stay hidden.
			for(int i = 1; i < 18; ++i){
				String itemId = String.format("item%d", i + 1);
				TextView tv = (TextView) headView.findViewById(getResources().getIdentifier(itemId, "id", hostActivity.getPackageName()));
				tv.setVisibility(View.GONE);
			}

			int columnIndex = 1;
			for (PbMyTitleSetting setting : titleSettings) {
				String itemId = String.format("item%d", columnIndex + 1);
				TextView tv = (TextView) headView.findViewById(getResources().getIdentifier(itemId, "id", hostActivity.getPackageName()));
				String itemName = setting.name;

				// A setting with a null or empty name still takes a column slot, but its view
				// stays hidden.
				if(itemName!=null && !itemName.isEmpty())
				{
					tv.setText(itemName);
					tv.setVisibility(View.VISIBLE);
				}
				//设置宽度
				ViewGroup.LayoutParams lp = tv.getLayoutParams();
				lp.width = displayMetrics.widthPixels * 2 / 9;
				tv.setGravity(Gravity.RIGHT|Gravity.CENTER);
				tv.setPadding(0, 0, 20, 0);
				Drawable pic1 = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
				pic1.setBounds(0, 0, pic1.getMinimumWidth(), pic1.getMinimumHeight());
				tv.setCompoundDrawables(null, null, pic1, null);
				//init sorttype
				sortTypes[columnIndex - 1] = Integer.valueOf(setting.sortType);
				sortStates[columnIndex - 1] = sortStateNone;
				headerTexts[columnIndex-1] = tv;
				++columnIndex;
			}
			for (TextView header : headerTexts) {
				header.setOnClickListener(new HeaderClickListener());
			}
			//重新分组
			buildGroups(selectedTab);
     		// On any tab other than the first, the list is reset to all groups merged. On the
     		// first tab, items keeps what buildGroups left.
     		if(selectedTab != 0){
     			items.clear();
		 	    for(Map.Entry<String,ArrayList<PbNameTableItem>>entry : groupedItems.entrySet()) 
		 	    {
		 	        items.addAll(entry.getValue());
		 	    }  	
			}
		}
	}
	
	private void initAdapter() {
		if(items == null){
			items = new ArrayList<PbNameTableItem>();
		}
		if (listAdapter == null) {
			// The adapter holds a reference to items, so later in-place changes to items only need
			// notifyDataSetChanged.
			listAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(), this, items, false, 16, 18, hostActivity);
			listView.setAdapter(listAdapter);
		} else {
			listAdapter.reloadTitles();
		}
	}
	
	
	/**
	 * Sends one subscription for the rows from firstVisible up to lastVisible, at least 15 rows
	 * and clipped to the list size. For example, firstVisible 30 and lastVisible 35 widen to 45,
	 * so rows 30 to 44 are sent under key "1" as {"2": market, "3": contract} entries. An empty
	 * list sends nothing.
	 */
	private void subscribeVisible(String str)
	{				
		if(items != null && items.size() > 0){
            ArrayList<PbNameTableItem> orderList = new ArrayList<PbNameTableItem>();
            if (lastVisible < firstVisible + 15) {
                lastVisible = firstVisible + 15;
            }
            //根据firstVisibleID与lastVisibleID顺序填入标签列表
            for (int i = firstVisible; i < items.size() && i < lastVisible; i++) {
                orderList.add(items.get(i));
            }
            PbJSONArray containers = new PbJSONArray();
            String jsonStr = "";
            PbJSONObject itemObject ;
            PbJSONObject headerObject ;
            for (int i = 0; i < orderList.size(); i++) {
                PbNameTableItem item = orderList.get(i);
                itemObject = new PbJSONObject();
				itemObject.put("2", PbSTD.IntToString(item.MarketID),false);
				itemObject.put("3", item.ContractID,false);
				containers.add(itemObject.getString());
            }
            headerObject = new PbJSONObject();
			headerObject.put("1", containers.getString(),true);
			// A caller-supplied string takes the place of the built request.
			if(str != null){
				jsonStr  = str;
			}
            else{
            	jsonStr = headerObject.toJSONString();
            }
            
    		if (hqModule.mModuleObj != null) {
    			requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(801700, 801700, 0, jsonStr);
    		}
			PbLog.i("PbWaiPanFragment", jsonStr);
		}
		
		
	}
	
	@Override
	public HashMap<String, ArrayList<PbNameTableItem>> getGroupMap() {
		return groupedItems;
	}
	
	@Override
	public void selectGroup(String atitle) {
		// Every column's sort marker is cleared even when the title is the same as the current
		// group.
		super.selectGroup(atitle);
		for (int i = 0; i < headerTexts.length; ++i) {
			//设置图标
			sortStates[i] = sortStateNone;
			Drawable xiala = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
			xiala.setBounds(0, 0, xiala.getMinimumWidth(), xiala.getMinimumHeight());
			headerTexts[i].setCompoundDrawables(null, null, xiala, null);
		}
		if (this.currentGroupName != atitle) {
			this.currentGroupName = atitle;
			if ( atitle.equals("全部")){
				items.clear();
				for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()) {
					items.addAll(entry.getValue());
				}
			}else{
				ArrayList<PbNameTableItem> group = groupedItems.get(atitle);
				// An unknown title returns after currentGroupName has already been set, leaving
				// the list, label and subscription unchanged.
				if (group == null) {
					return;
				}
				items.clear();
				items.addAll(group);
			}
			groupNameView.setText(atitle);
			subscribeVisible(null);
			refreshList();
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView scrollView, int scrollState) {
		// Pushed refreshes pause while a finger drags the list. When it settles, refreshes resume
		// and the rows now in view are subscribed.
		if(scrollState == SCROLL_STATE_IDLE) {
			super.resumeRefresh();
			subscribeVisible(null);
        }
		else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			super.pauseRefresh();
        }

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Only records the visible range; the subscription waits until the scroll goes idle.
		firstVisible = firstVisibleItem;
		lastVisible = firstVisibleItem + visibleItemCount;		
    	// totalCount is the running sum of group sizes added by buildGroups, and it caps
    	// lastVisible.
    	if (lastVisible >= totalCount) {
    		lastVisible = totalCount - 1;
    	}

	}

	/**
	 * Builds a new row for each entry in the first "Data" container that has a "Rank" array, with
	 * the market ID from "11" and the contract from "10". Rows are filled from the name table when
	 * that market's table is loaded. Returns null if jData or "Data" is missing or if no container
	 * has "Rank".
	 */
	public ArrayList<PbNameTableItem> parseSortStockData(JSONObject jData) {
		PbLog.i("PbWaiPanFragment", "Start parseSortStockData");
		ArrayList<PbNameTableItem> sortedStocks = null;

		if (jData == null) {
			PbLog.e("PbWaiPanFragment", "Start parseSortStockData no data recieved");
			return sortedStocks;
		} else {
			JSONArray listContainers = (JSONArray) jData.get("Data");
			if (listContainers != null) {
				int count = listContainers.size();
				for (int i = 0; i < count; ++i) {
					JSONObject container = (JSONObject) listContainers.get(i);
					JSONArray list = (JSONArray) container.get("Rank");
					if (list != null) {
						int listSize = list.size();
						sortedStocks = new ArrayList<PbNameTableItem>(listSize);
						for (int j = 0; j < listSize; ++j) {
							JSONObject stockItem = (JSONObject) list.get(j);
							short MarketID = (short) PbSTD.StringToInt(stockItem.getAsString("11"));
							String ContractID = stockItem.getAsString("10");
							PbNameTable iNameTable = PbHQDataManager.getInstance().getNameTable(MarketID);
							PbNameTableItem nameTableItem = new PbNameTableItem();
							nameTableItem.MarketID = MarketID;
							nameTableItem.ContractID = ContractID;
							if (null != iNameTable) {
								// 尝试获取更全面的数据
								iNameTable.getItemData(nameTableItem, MarketID, ContractID);
							}
							sortedStocks.add(nameTableItem);
						}
						// Only the first ranked list is used; later containers are ignored.
						break;
					}
				}
				PbLog.i("PbWaiPanFragment", "end parseSortStockData");
			}
			else {
				PbLog.e("PbWaiPanFragment", "end parseSortStockData no data recieved");
				return sortedStocks;
			}
		}
		return sortedStocks;
	}
	
	public TradeLoginHandler messageHandler = new TradeLoginHandler() {
		@Override
		public void handleMessage(Message msg) {
			// preHandleMessage decides whether this handler processes the message at all.
			if (preHandleMessage(msg)) {
				Bundle bundle;
				int pm_ts;
				int pm_functionNo;
				JSONObject jData;
				switch (msg.what) {
				//通用数据查询 处理数据
				case 1000: {
					bundle = msg.getData();
					if (bundle != null) {
						
						pm_ts = bundle.getInt("requestNO");						//请求序号
						pm_functionNo = bundle.getInt("functionNO");
						bundle.getInt("size");
						jData = (JSONObject) bundle.getSerializable("jData");
						if (jData == null || jData.isEmpty()) {
							break;
						}
						PbLog.e("handleMessage", jData.toJSONString());
						// Only the reply to the latest sort query is accepted; replies to earlier
						// sort requests or other functions are dropped.
						if (requestIds[1] == pm_ts && pm_functionNo == 30) {
							// 排序结果
							ArrayList<PbNameTableItem> newData = parseSortStockData(jData);

							// A reply that cannot be parsed leaves the current rows as they are
							// but still redraws and resubscribes.
							if (newData != null) {
								items.clear();
								items.addAll(newData);
							}
							if (listAdapter == null) {
								listAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(), PbWaiPanFragment.this, items, false, 16, 18, hostActivity);
								listView.setAdapter(listAdapter);
							}
							listAdapter.notifyDataSetChanged();
							subscribeVisible(null);
						}
					}
				}
				break;
				case 1001:
				case 1003:
				case 1004:
					break;
				// 行情推送，刷新可见行
				case 1002: {
					bundle = msg.getData();
					if (bundle != null) {
						pm_functionNo = bundle.getInt("functionNO");
						int reservID = bundle.getInt("reservId");
						// This function's payload is passed to the host activity's pop-up handling
						// before the rows are refreshed.
						if(pm_functionNo == 56005){
							jData = (JSONObject) bundle.get("jData");
							((PbBaseActivity) hostActivity).processPopWindow(jData,reservID);
						}
						updateData();
						// The redraw range is the union of the list's own visible positions and
						// the range tracked by onScroll, clipped to items. Function 17 forces a
						// redraw of every row in that range.
						int startId = Math.min(PbWaiPanFragment.this.listView.getFirstVisiblePosition(), PbWaiPanFragment.this.firstVisible);
						int endId = Math.max(PbWaiPanFragment.this.listView.getLastVisiblePosition(), lastVisible);
						boolean refreshAll = false;
						if(pm_functionNo == 17){
							refreshAll = true;
						}
                        for (int i = startId; (i < items.size() && i < endId); ++i) {
                            PbNameTableItem item = items.get(i);
                        	if (item != null) {
                        		PbStockRecord stockRecord = new PbStockRecord();
                                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
                                PbHQDataManager.getInstance().getPbStockRecord(i);
                                if (stockRecord.HQRecord.isbNewUpdated() || refreshAll) {
                                	// Row positions become child indexes by subtracting the first
                                	// visible position, and getView redraws that child in place.
                                	View view = listView.getChildAt(i - PbWaiPanFragment.this.listView.getFirstVisiblePosition());
                                	listAdapter.getView(i, view, PbWaiPanFragment.this.listView);
                                }
                           	}
                        }
					}					
				}
					break;
				default: {
					// Any other message code reloads data and redraws the whole list.
					updateData();
					refreshList();
				}
					break;
				}
			}
		}
	};

	@Override
	public void onScrollStoped() {

	}

	@Override
	public void onScrollToLeftEdge() {

		// The arrows show which directions the header can still scroll: at the left edge only
		// right is offered, at the right edge only left, and in the middle both.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollToRightEdge() {

		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollToMiddle() {

		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo info) {
		// Horizontal scrolling pauses pushed refreshes in the same way vertical dragging does, and
		// refreshes resume only when the scroll is idle.
		if(info == PbObserverCHScrollView.ScrollChangeInfo.IDLE){
			super.resumeRefresh();
		}else{
			super.pauseRefresh();
		}
	}
	
}
