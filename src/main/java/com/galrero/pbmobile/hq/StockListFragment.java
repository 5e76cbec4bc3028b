/*
 * Drives a six-tab market quotes screen: overview, single stocks, indices, and three plate tabs.
 * The tabs are overview, stocks, index, industry, region and theme. switchTab swaps the matching
 * pager into contentFrame, records the tab in currentMode, and sends subscriptions or queries to
 * the HQ service. Each query's request number is saved in a slot of requestIds. Replies reach
 * loginHandler, which matches the reply's requestNO against those slots to decide which shared
 * list to refill (stockList, currentList or plateList) before refreshing the visible pager. The
 * pagers hold those same list objects, so lists are always cleared and refilled in place. initData
 * must run before any request method, because it creates requestIds and hqModule.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.BasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbCUserMarketMenuRule;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTopRankData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields used here but not declared in this class are inherited from BaseHqFragment, so they are
 * set up by that base class. Examples are hostActivity, contentLayout, drawerLayout,
 * groupNameView, hScrollManager, currentGroupName and handler.
 */
public class StockListFragment extends BaseHqFragment {
    private View contentView;

    private PbHorizontalListView tabListView;
    private FrameLayout contentFrame;

    private com.galrero.pbmobile.hq.adapter.HorizontalTextAdapter tabAdapter;

    private ArrayList<String> tabNames;

    /**
     * Each pager is built lazily the first time its tab is shown and then reused. The industry,
     * region and theme tabs all share plateListPage and plateList, so switching among them clears
     * and refills the same objects.
     */
    private BasePager plateListPage;
    private BasePager stockPage;
    private BasePager indexPage;
    private BasePager rankPage;

    /**
     * Tab order defines the currentTab indices that switchTab handles. Position 0 is overview, 1
     * stocks, 2 index, 3 industry, 4 region and 5 theme.
     */
    private String[] tabTitles = {"概览", "个股", "指数", "行业", "地区", "主题"};

    /**
     * hqMainId and hqSubId are both set to 801100 in initData. They are passed as the first two
     * arguments of every HQ service call made here.
     */
    private int hqMainId;
    private int hqSubId;
    //板块数据
    public ArrayList<PbNameTableItem> plateList;   //板块数据库数据
    /**
     * 概览页面排行榜数据
     */
    public ArrayList<PbNameTableItem> stockList;
    //请求的ID的数组
    public int[] requestIds;

    /**
     * hsIndexList is subscribed whenever the overview tab is shown. The other code lists below are
     * only combined into allCodeList for the index tab.
     */
    private ArrayList<PbCodeInfo> hsIndexList;        //沪深指数
    private ArrayList<PbCodeInfo> gzIndexList;
    /**
     * allCodeList is built once in initData, and only when all four source lists are non-null. If
     * any source is null it stays null, and subscribeCodes then sends nothing on the index tab.
     */
    private ArrayList<PbCodeInfo> allCodeList;
    private ArrayList<PbCodeInfo> gnIndexList;        //国内指数
    private ArrayList<PbCodeInfo> gnFuturesList;        //国内股指期货
    private ArrayList<PbCodeInfo> guzhiQqList;        //股指期权
    private ArrayList<PbCodeInfo> emptyCodeList;   //空代码表

    private ArrayList<PbCUserMarket> userMarkets;
    private ArrayList<PbCUserMarketMenu> userMarketMenus;
    //界面上的全部数据
    public LinkedHashMap<String, ArrayList<PbNameTableItem>> marketGroups;
    //当前显示的数据
    public ArrayList<PbNameTableItem> currentList;
    /**
     * sortedListA and sortedListB receive the first three parsed entries of the overview rank
     * replies. Those replies are tagged with requestIds[3] and requestIds[4].
     */
    public ArrayList<PbNameTableItem> sortedListA;
    public ArrayList<PbNameTableItem> sortedListB;

    /**
     * topRankMenus holds the menus of the overview rank section. rankDataMap holds one list of
     * PbTopRankData per menu id, refilled by parseTopRankData using the sort field of each reply
     * as the key.
     */
    private ArrayList<PbTopRankData> topRankSource;
    private ArrayList<PbTopRankData> topRankMenus;
    private HashMap<Short, ArrayList<PbTopRankData>> rankDataMap;
    public PbTListView tListView;

    /**
     * Remembers the tab position last chosen through selectPageById so a repeated page id is
     * ignored. It starts at -1 so the first valid id always passes.
     */
    private int lastPageMode = -1;
    /**
     * 请求请求到数据总数
     */
    public int totalCount = 0;
    /**
     * 请求数据的起始下标
     */
    public int startIndex = 0;
    /**
     * 请求数据的末尾下标
     */
    public int endIndex = 20;
    /**
     * 当前模式选择的标签
     */
    public int currentTab = 0;

    /**
     * Static, so the value is shared by every instance of this fragment. The plate tabs compare
     * against it to avoid reloading when already in that mode, and the reply handler uses it to
     * decide which pager to refresh.
     */
    public static int currentMode = 0;
    private PbModuleObject hqModule;

    //刷新板块数据
    public void requestPlateData() {
        // Maps the active plate mode to the group type passed to loadPlateList: mode 3 uses "1",
        // mode 4 uses "0" and mode 5 uses "2". Any other mode does nothing, so calling this from
        // the overview, stock or index tab has no effect.
        switch (currentMode) {
            case 3:
                loadPlateList("1");
                break;
            case 4:
                loadPlateList("0");
                break;
            case 5:
                loadPlateList("2");
                break;
        }
    }


    @SuppressWarnings("unchecked")
    private int queryRankByType(String type) {
        PbJSONObject request = new PbJSONObject();
        request.put("2", "1", false);
        request.put("3", "62", false);
        PbJSONArray requestArray = new PbJSONArray();
        PbJSONObject tempObj = new PbJSONObject();
        tempObj.put("5", "20000", false);
        tempObj.put("7", type, false);
        requestArray.add(tempObj.getString());

        request.put("4", requestArray.getString(), true);

        String contractListJson = null;
        if (contractListJson == null) {
            contractListJson = request.toJSONString();
        }
        int nReqNo = -1;
        // When the module object is missing, no request is sent and -1 is returned.
        if (hqModule.mModuleObj != null) {
            nReqNo = (int) ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(hqMainId, hqSubId, 30, contractListJson);
        }
        return nReqNo;
    }

    @SuppressWarnings("unchecked")
    private void loadPlateList(String type) {
        String group = "";
        if (type.equals("0")) {
            group = "DIYU";
        } else if (type.equals("1")) {
            group = "HANGYE";
        } else if (type.equalsIgnoreCase("2")) {
            group = "ZHUTI";
        }
        // The plate name table is looked up under id 20000, the same value that queryRankByType
        // puts in field "5".
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) 20000);
        ArrayList<PbNameTableItem> list;
        // plateList is cleared before the table lookup, so when the name table is missing the
        // plate page keeps an empty list and is not refreshed.
        plateList.clear();
        if (nameTable != null) {
            list = (ArrayList<PbNameTableItem>) nameTable.getDataByGroup(20000, group);
            plateList.addAll(list);
            // plateListPage must already exist here. switchTab creates it before calling
            // requestPlateData, which is why that order matters.
            plateListPage.refreshData();
        }
    }

    /**
     * 订阅板块内的item
     */
    @SuppressWarnings("unchecked")
    public void subscribePlateItems() {
        // Subscribes only to a window of plateList, from startIndex up to but not including
        // endIndex. The window is always at least 15 items wide.
        PbJSONArray requestArray = new PbJSONArray();
        // Widens the window to 15 when it is narrower, and the change persists in the endIndex
        // field. With the defaults 0 and 20 nothing changes and items 0 to 19 are taken. With
        // startIndex 10 and endIndex 20, endIndex becomes 25 and items 10 to 24 are taken.
        if (endIndex < (startIndex + 15)) {
            endIndex = startIndex + 15;
        }
        ArrayList<PbNameTableItem> realDataList = new ArrayList<>();
        // totalCount records the full list size, not the window size, so paging code can tell how
        // many items exist beyond the window.
        totalCount = plateList.size();
        for (int i = startIndex; i < plateList.size(); i++) {
            if (i < endIndex) {//控制订阅数目
                PbNameTableItem itemData = plateList.get(i);
                realDataList.add(itemData);
            } else {
                break;
            }
        }
        for (PbNameTableItem itemData : realDataList) {
            PbJSONObject tempObj = new PbJSONObject();
            tempObj.put("2", PbSTD.IntToString(itemData.MarketID), false);
            tempObj.put("3", itemData.ContractID, false);
            requestArray.add(tempObj.getString());
        }

        PbJSONObject request = new PbJSONObject();
        request.put("1", requestArray.getString(), true);
        String contractListJson = null;
        if (contractListJson == null) {
            contractListJson = request.toJSONString();
        }
        if (hqModule.mModuleObj != null) {
            // The subscription number overwrites slot 0, which every subscription and base-data
            // request in this class shares.
            requestIds[0] = (int) ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqMainId, hqSubId, 0, contractListJson);
        }
    }

    @SuppressWarnings("unchecked")
    private void subscribeCodes(ArrayList<PbCodeInfo> arrayList) {
        PbJSONArray requestArray = new PbJSONArray();
        String contractListJson = null;

        if (arrayList != null) {
            for (PbCodeInfo itemData : arrayList) {
                PbJSONObject tempObj = new PbJSONObject();
                tempObj.put("2", PbSTD.IntToString(itemData.MarketID), false);
                tempObj.put("3", itemData.ContractID, false);
                requestArray.add(tempObj.getString());
            }

            PbJSONObject request = new PbJSONObject();
            request.put("1", requestArray.getString(), true);
            if (contractListJson == null) {
                contractListJson = request.toJSONString();
            }
            if (hqModule.mModuleObj != null) {
                requestIds[0] = (int) ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqMainId, hqSubId, 0, contractListJson);
            }
        }
    }

    /**
     * Requests base data (function 2) for the same window of itemList that subscribeListWithMode
     * uses. It first resolves the HQ module if it is not loaded yet, and does nothing for a null
     * or empty list or when the module still cannot be resolved.
     */
    public void requestBaseData(ArrayList<PbNameTableItem> itemList, String contractListJson) {
        @SuppressWarnings("unchecked")

        ArrayList<PbNameTableItem> realDataList;
        if (itemList != null && itemList.size() > 0) {
            if (hqModule == null) {
                hqModule = new PbModuleObject();
            }
            if (hqModule.mModuleObj == null) {
                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
            }

            if (hqModule.mModuleObj != null) {
                realDataList = new ArrayList<>();
                // Applies the same minimum 15-item window rule as subscribePlateItems and updates
                // totalCount to the full list size.
                if (endIndex < (startIndex + 15)) {
                    endIndex = startIndex + 15;
                }
                totalCount = itemList.size();
                for (int i = startIndex; i < itemList.size(); i++) {
                    if (i < endIndex) {
                        realDataList.add(itemList.get(i));
                    } else {
                        break;
                    }
                }
                PbJSONArray requestArray = new PbJSONArray();
                for (int i = 0; i < realDataList.size(); i++) {
                    PbNameTableItem itemData = realDataList.get(i);
                    PbJSONObject tempObj = new PbJSONObject();
                    // Base-data entries use keys "3" and "4" for market and contract inside an
                    // array under "2". Subscription requests instead use "2" and "3" inside an
                    // array under "1", so the two builders are not interchangeable.
                    tempObj.put("3", PbSTD.IntToString(itemData.MarketID), false);
                    tempObj.put("4", itemData.ContractID, false);
                    requestArray.add(tempObj.getString());
                }
                PbJSONObject tempObj1 = new PbJSONObject();
                tempObj1.put("2", requestArray.getString(), true);

                // A caller-supplied JSON string is sent unchanged. The window and totalCount are
                // still recomputed in that case.
                if (contractListJson == null) {
                    contractListJson = tempObj1.toJSONString();
                }
                PbLog.d("HQPush request");
                if (hqModule.mModuleObj != null) {
                    // Writes slot 0, so after a subscribe call followed by this one the slot holds
                    // the base-data request number.
                    requestIds[0] = (int) ((PbHQService) hqModule.mModuleObj).HQQueryBaseData(hqMainId, hqSubId, 2, contractListJson);
                }
                PbLog.i("PbGuPiaoFragment", contractListJson);
            }
        }
    }


    @Override
    public void initView() {
        // Inflates the fragment layout, attaches it to the inherited contentLayout, and then
        // builds the tab strip.
        contentView = View.inflate(hostActivity, R.layout.pb_hq_gupiao_fragment, null);

        tabListView = (PbHorizontalListView) contentView.findViewById(R.id.hlv_listview);

        contentFrame = (FrameLayout) contentView.findViewById(R.id.fl_content);

        contentLayout.addView(contentView);

        initTabs();
    }

    private void initTabs() {
        // Both group names start as "全部", the value that refreshCurrentList treats as the union of
        // all groups. plateList and stockList are created here and are later handed to the pagers.
        currentGroupName = "全部";
        selectedGroupName = "全部";
        tabNames = new ArrayList<>();
        plateList = new ArrayList<>();
        stockList = new ArrayList<>();

        for (int i = 0; i < tabTitles.length; i++) {
            tabNames.add(tabTitles[i]);
        }

        // The adapter is created only once, so calling initTabs again only re-binds the existing
        // adapter to the list view.
        if (tabAdapter == null) {
            tabAdapter = new com.galrero.pbmobile.hq.adapter.HorizontalTextAdapter(hostActivity, tabNames, tabListView, tabNames.size());
        }
        tabListView.setAdapter(tabAdapter);

        tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tab click resets the horizontal scroll and sort state and highlights the tab.
                // It then calls switchTab(false), which for the stock tab reloads currentList from
                // the selected group and clears the sort icons.
                hScrollManager.resetToPos();//标签切换排序重置
                tabAdapter.setSelectedPosition(position);
                tabAdapter.notifyDataSetChanged();
                currentTab = position;
                switchTab(false);
            }
        });
    }

    /**
     * Rebuilds the groups, clears the content frame and shows the pager for currentTab, then sends
     * that tab's requests. With isOnlyUpdate true, the stock tab keeps its current list and sort
     * order and only re-subscribes.
     */
    private void switchTab(boolean isOnlyUpdate) {
        // Groups are rebuilt first so that any list refreshed below reflects the current name
        // tables.
        rebuildMarketGroups();
        if (contentFrame != null) {
            contentFrame.removeAllViews();
        }
        switch (currentTab) {
            case 0://概览
                // initData normally creates stockPage already, passing currentList. When it has
                // done so, this branch is skipped and the pager keeps that list until a rank reply
                // calls setStockList.
                if (stockPage == null) {
                    stockPage = new com.galrero.pbmobile.hq.overview.OverviewPager(hostActivity,
                            topRankMenus, rankDataMap, loginHandler, StockListFragment.this, stockList);
                    stockPage.loadData();
                }
                contentFrame.addView(stockPage.getRootView());
                // Non-stock tabs use drawer lock mode 1 and hide the group label. Only the stock
                // tab sets mode 0 and shows groupNameView, because only that tab filters by user
                // group.
                drawerLayout.setDrawerLockMode(1);
                groupNameView.setVisibility(View.INVISIBLE);
                currentMode = 0;
                //订阅沪深指数，请求rank值，请求基础数据
                subscribeCodes(hsIndexList);
                requestIds[3] = queryRankByType("1");
                requestIds[4] = queryRankByType("2");
                requestBaseData(stockList, null);
                break;
            case 1://个股
                if (rankPage == null) {
                    // rankPage is given currentList itself, so the in-place refills done by
                    // refreshCurrentList and the reply handler show up in this page.
                    rankPage = new com.galrero.pbmobile.hq.overview.StockRankPager(hostActivity, StockListFragment.this, currentList);
                    rankPage.loadData();
                }
                ((com.galrero.pbmobile.hq.overview.StockRankPager) rankPage).updateHeader();
                contentFrame.addView(rankPage.getRootView());
                drawerLayout.setDrawerLockMode(0);
                groupNameView.setVisibility(View.VISIBLE);
                currentMode = 1;

                if (!isOnlyUpdate) {
                    refreshCurrentList();
                    ((com.galrero.pbmobile.hq.overview.StockRankPager) rankPage).resetSortIcons();
                }
                // Subscribes with push (type 0) to the visible window of currentList, then
                // requests its base data.
                subscribeListWithMode(currentList, null, true);
                requestBaseData(currentList, null);
                break;
            case 2://指数
                if (indexPage == null) {
                    indexPage = new com.galrero.pbmobile.hq.overview.IndexPager(hostActivity);
                    indexPage.loadData();
                }
                drawerLayout.setDrawerLockMode(1);
                contentFrame.addView(indexPage.getRootView());
                groupNameView.setVisibility(View.INVISIBLE);
                currentMode = 2;
                // The index tab only subscribes to the combined code list and sends no base-data
                // request.
                subscribeCodes(allCodeList);
                break;
            case 3://行业
                if (plateListPage == null) {
                    plateListPage = new com.galrero.pbmobile.hq.overview.PlatePager(hostActivity, StockListFragment.this, plateList);
                    plateListPage.loadData();
                }
                drawerLayout.setDrawerLockMode(1);
                contentFrame.addView(plateListPage.getRootView());
                // The plate list is reloaded only when entering this mode from another one.
                // Returning to the same plate tab, for example through onVisibilityChanged, keeps
                // the existing list and subscriptions.
                if (currentMode != 3) {
                    plateList.clear();
                    ((com.galrero.pbmobile.hq.overview.PlatePager) plateListPage).resetList();
                    groupNameView.setVisibility(View.INVISIBLE);
                    currentMode = 3;
                    // requestPlateData fills plateList synchronously before subscribePlateItems
                    // reads it, which is why these two calls must stay in this order.
                    requestPlateData();
                    subscribePlateItems();
                }
                break;
            case 4://地区
                if (plateListPage == null) {
                    plateListPage = new com.galrero.pbmobile.hq.overview.PlatePager(hostActivity, StockListFragment.this, plateList);
                    plateListPage.loadData();
                }
                drawerLayout.setDrawerLockMode(1);
                contentFrame.addView(plateListPage.getRootView());
                if (currentMode != 4) {
                    plateList.clear();
                    ((com.galrero.pbmobile.hq.overview.PlatePager) plateListPage).resetList();
                    groupNameView.setVisibility(View.INVISIBLE);
                    currentMode = 4;
                    requestPlateData();
                    subscribePlateItems();
                }
                break;
            case 5://主题
                if (plateListPage == null) {
                    plateListPage = new com.galrero.pbmobile.hq.overview.PlatePager(hostActivity, StockListFragment.this, plateList);
                    plateListPage.loadData();
                }
                drawerLayout.setDrawerLockMode(1);
                contentFrame.addView(plateListPage.getRootView());
                if (currentMode != 5) {
                    plateList.clear();
                    ((com.galrero.pbmobile.hq.overview.PlatePager) plateListPage).resetList();
                    groupNameView.setVisibility(View.INVISIBLE);
                    currentMode = 5;
                    requestPlateData();
                    subscribePlateItems();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {

        super.onVisibilityChanged(hidden);

        if (!hidden) {
            switchTab(true);
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        if (!isPageInitialized()) {
            readPageIdFromIntent();
            switchTab(true);
        }
    }


    /**
     * Copies topRankSource into the reused topRankMenus list and gives every menu id a fresh empty
     * list in rankDataMap. It finishes by building marketGroups, which initData reads immediately
     * afterwards.
     */
    private void initTopRankMenus() {
        if (topRankMenus == null) {
            topRankMenus = new ArrayList<>();
        }
        topRankMenus.clear();
        if (topRankSource != null) {
            for (PbTopRankData item : topRankSource) {
                topRankMenus.add(item);
            }
        }
        if (rankDataMap == null) {
            rankDataMap = new HashMap<>();
        }
        ArrayList<PbTopRankData> rankDatas;
        for (int i = 0; i < topRankMenus.size(); i++) {
            rankDatas = new ArrayList<>();
            // Ids already present in rankDataMap are replaced with a new empty list, so any old
            // rank data for those menus is dropped.
            rankDataMap.put(topRankMenus.get(i).id, rankDatas);
        }

        rebuildMarketGroups();
    }

    //根据用户标签重新生成数据
    public void rebuildMarketGroups() {
        PbCUserMarket marketItem;
        ArrayList<PbNameTableItem> groupAll;
        if (marketGroups == null) {
            marketGroups = new LinkedHashMap<>();
        } else {
            marketGroups.clear();
        }
        if (userMarkets != null) {
            for (int i = 0; i < userMarkets.size(); i++) {
                marketItem = userMarkets.get(i);
                String marketName = marketItem.mName;
                userMarketMenus = marketItem.getMarketMenuList();
                // One groupAll list serves all menus of a market. It is stored when the first menu
                // finishes, and later menus keep adding to the same stored object. A market with
                // no menus is never stored.
                groupAll = new ArrayList<>();
                for (int j = 0; j < userMarketMenus.size(); j++) {
                    for (PbCUserMarketMenuRule rule : userMarketMenus.get(j).mRules) {
                        // The market id is narrowed to short, so a value above 32767 wraps around.
                        // For example "40000" becomes -25536, which the check below then skips
                        // together with zero.
                        Short MID = (short) PbSTD.StringToInt(rule.mMarketID);
                        if (MID > 0) {
                            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) MID);
                            if (nameTable != null) {
                                String category = rule.mCategory;
                                // Categories are compared ignoring case. A rule with any other
                                // category, or whose market has no name table, contributes
                                // nothing.
                                if (category.equalsIgnoreCase("MarketAndCode")) {
                                    groupAll.addAll(nameTable.getDataByCode(MID, rule.mCode));
                                } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                                    groupAll.addAll(nameTable.getDataByGroup(MID, rule.mGroupCode));
                                } else if (category.equalsIgnoreCase("Market")) {
                                    groupAll.addAll(nameTable.getData(MID));
                                }
                            }
                        }
                    }
                    // When two markets share a name, the first one keeps its list and the later
                    // market's items are not stored.
                    if (!marketGroups.containsKey(marketName)) {
                        marketGroups.put(marketName, groupAll);
                    }
                }
            }
        }
    }

    public LinkedHashMap<String, ArrayList<PbNameTableItem>> getMarketGroups() {
        return marketGroups;
    }

    @Override
    public void initData() {

        super.initData();
        if (userMarkets == null) {
            // The user market settings are read from global data only once per fragment instance.
            userMarkets = PbGlobalData.getInstance().getGPsettingList();
        }
        currentList = new ArrayList<>();
        uiId = 801100;

        // The inherited handler field is pointed at loginHandler, so quote replies addressed to
        // this screen are processed there.
        handler = loginHandler;

        hqMainId = 801100;
        hqSubId = uiId;
        // Ten slots, all starting at zero. The code writes slot 0 for subscriptions and base data,
        // 2 for contract rank, 3 and 4 for overview ranks, 6 for group rank and 7 for plate
        // contracts.
        requestIds = new int[10];

        // The HQ module is resolved eagerly here. Several request methods repeat the lookup lazily
        // if mModuleObj is still null.
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        if (hsIndexList == null) {
            hsIndexList = PbGlobalData.getInstance().getHSZhiShuArray(); //沪深指数
        }
        if (gzIndexList == null) {
            gzIndexList = PbGlobalData.getInstance().getGZZhiSZArray();
        }
        if (gnIndexList == null) {
            gnIndexList = PbGlobalData.getInstance().getGNZhiShengZArray();
        }
        if (gnFuturesList == null) {
            gnFuturesList = PbGlobalData.getInstance().getGNZhiGZQHArray();
        }
        if (guzhiQqList == null) {
            guzhiQqList = PbGlobalData.getInstance().getGuZhiQQArray();
        }
        if (allCodeList == null && gzIndexList != null && gnIndexList != null && gnFuturesList != null && guzhiQqList != null) {
            allCodeList = new ArrayList<>();
            allCodeList.addAll(gzIndexList);
            allCodeList.addAll(gnIndexList);
            allCodeList.addAll(gnFuturesList);
            allCodeList.addAll(guzhiQqList);
        }
        if (emptyCodeList == null) {
            emptyCodeList = new ArrayList<>();
        }
        currentTab = 0;
        sortedListA = new ArrayList<>();
        sortedListB = new ArrayList<>();
        // Must run before the overview pager is created, because that pager receives topRankMenus
        // and rankDataMap, and because marketGroups is read just below.
        initTopRankMenus();//初始化排行菜单
        if (stockPage == null) {
            stockPage = new com.galrero.pbmobile.hq.overview.OverviewPager(hostActivity,
                    topRankMenus, rankDataMap, loginHandler, StockListFragment.this, currentList);
            stockPage.loadData();
        }
        // Starts on the first user market. If that market's list exists but is empty, the code
        // falls back to "全部". marketGroups only has keys named after user markets, so that lookup
        // returns null unless a market is literally named "全部", and currentList then stays empty.
        if (userMarkets != null) {
            if (userMarkets.size() >= 1) {
                currentGroupName = userMarkets.get(0).mName;
                ArrayList<PbNameTableItem> groupList = marketGroups.get(currentGroupName);
                if(groupList != null)
                {
                    if (groupList.size() <= 0) {
                        currentGroupName = "全部";
                        groupList = marketGroups.get(currentGroupName);
                    }
                }
                if(groupList != null) {
                    if (groupList.size() > 0) {
                        currentList.clear();
                        currentList.addAll(groupList);
                    }
                }
            }
            // The drawer is set to lock mode 1 only when user market settings exist.
            drawerLayout.setDrawerLockMode(1);
        }
    }

    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getGroupMap() {
        return marketGroups;
    }


    /**
     * Subscribes to the current window of itemList (at least 15 items from startIndex) and updates
     * totalCount. It resolves the HQ module lazily like requestBaseData.
     */
    public void subscribeListWithMode(ArrayList<PbNameTableItem> itemList, String contractListJson, boolean isPush) {
        @SuppressWarnings("unchecked")
        ArrayList<PbNameTableItem> realDataList;
        if (itemList != null && itemList.size() > 0) {
            if (hqModule == null) {
                hqModule = new PbModuleObject();
            }
            if (hqModule.mModuleObj == null) {
                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
            }

            if (hqModule.mModuleObj != null) {
                realDataList = new ArrayList<>();
                if (endIndex < (startIndex + 15)) {
                    endIndex = startIndex + 15;
                }
                totalCount = itemList.size();
                for (int i = startIndex; i < itemList.size(); i++) {
                    if (i < endIndex) {
                        realDataList.add(itemList.get(i));
                    } else {
                        break;
                    }
                }
                PbJSONArray requestArray = new PbJSONArray();
                for (int i = 0; i < realDataList.size(); i++) {
                    PbNameTableItem itemData = realDataList.get(i);
                    PbJSONObject tempObj = new PbJSONObject();
                    tempObj.put("2", PbSTD.IntToString(itemData.MarketID), false);
                    tempObj.put("3", itemData.ContractID, false);
                    requestArray.add(tempObj.getString());
                }
                PbJSONObject tempObj1 = new PbJSONObject();
                tempObj1.put("1", requestArray.getString(), true);

                if (contractListJson == null) {
                    contractListJson = tempObj1.toJSONString();
                }

                // isPush true sends subscription type 0, and false sends type 1. The rank reply
                // handler uses false for stockList, while tab and group changes use true.
                int nType;
                if (isPush) {
                    nType = 0;
                } else {
                    nType = 1;
                }

                PbLog.d("HQPush request");
                if (hqModule.mModuleObj != null) {
                    requestIds[0] = (int) ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqMainId, hqSubId, nType, contractListJson);
                }

                PbLog.i("PbGuPiaoFragment", contractListJson);
            }
        }
    }

    /**
     * Fills sortList with at most count items from each Rank array in the reply, then subscribes
     * to them with type 1. The list is cleared first, so a null reply leaves it empty.
     */
    private void parseRankInto(JSONObject jsonObjects, ArrayList<PbNameTableItem> sortList, int count) {
        PbNameTableItem itemData;
        int i;
        sortList.clear();
        if (jsonObjects == null) {
            PbLog.e("PbGuPiaoFragment", "Start parseSortStockData no data recieved");
        } else {
            JSONArray CSF_DATA_List = (JSONArray) jsonObjects.get("Data");
            // A missing Data array, or a Data entry without Rank, returns early without
            // subscribing, and sortList keeps whatever was added so far.
            if (CSF_DATA_List == null) {
                return;
            }
            for (i = 0; i < CSF_DATA_List.size(); i++) {
                JSONObject arrayRet = (JSONObject) CSF_DATA_List.get(i);
                JSONArray CSF_Rank_List = (JSONArray) arrayRet.get("Rank");
                if (CSF_Rank_List == null) {
                    return;
                }
                // A count of 0 means the whole first Rank array. Once set, that size also limits
                // later Data entries.
                if (count == 0) {
                    count = CSF_Rank_List.size();
                }
                for (int j = 0; j < CSF_Rank_List.size() && j < count; j++) {
                    JSONObject jsonObject1 = (JSONObject) CSF_Rank_List.get(j);
                    Short MID = Short.valueOf(jsonObject1.getAsString("11"));
                    String wCode = jsonObject1.getAsString("10");
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(MID);
                    itemData = new PbNameTableItem();
                    // Entries whose market has no name table are dropped here, unlike
                    // parseRankItems and parseTopRankData, which keep them with only market and
                    // code set.
                    if (nameTable != null) {
                        nameTable.getItemData(itemData, MID, wCode);
                        sortList.add(itemData);
                    }
                }
            }
            subscribeItems(sortList);
        }
    }

    @SuppressWarnings("unchecked")
    private void subscribeItems(ArrayList<PbNameTableItem> itemList) {
        PbJSONArray requestArray = new PbJSONArray();
        for (int i = 0; i < itemList.size(); i++) {
            PbNameTableItem itemData = itemList.get(i);
            PbJSONObject tempObj = new PbJSONObject();
            tempObj.put("2", PbSTD.IntToString(itemData.MarketID), false);
            tempObj.put("3", itemData.ContractID, false);
            requestArray.add(tempObj.getString());
        }
        PbJSONObject tempObj1 = new PbJSONObject();
        tempObj1.put("1", requestArray.getString(), true);

        String contractListJson = tempObj1.toJSONString();
        if (hqModule.mModuleObj != null) {
            ((PbHQService) hqModule.mModuleObj).HQSubscribe(hqMainId, hqSubId, 1, contractListJson);
        }
    }

    /**
     * Collects the rules of every menu in the currently selected market, or of every market when
     * the group is "全部", and requests one ranked page for them. userMarkets must be non-null.
     */
    public void requestRulesForMarket(int RangeStart, int RangeEnd) {
        PbCUserMarket marketItem;
        ArrayList<PbCUserMarketMenuRule> rules = new ArrayList<>();//对应用户标签保存的每一个菜单下的每一个品种的信息
        // 获取用户保存的标签
        int size = userMarkets.size();
        for (int i = 0; i < size; i++) {
            marketItem = userMarkets.get(i);
            //确定当前标签对应的数据
            if (!marketItem.mName.equalsIgnoreCase(currentGroupName)&&!currentGroupName.equals("全部")) {
                continue;
            }
            userMarketMenus = marketItem.getMarketMenuList();
            int size1 = userMarketMenus.size();
            for (int j = 0; j < size1; j++) {
                PbCUserMarketMenu marketMenu = userMarketMenus.get(j);//对应每一个用户标签保存的某个菜单
                rules.addAll(marketMenu.mRules);
            }
        }
        requestGeneralRank(rules, RangeStart, RangeEnd);
    }

    @SuppressWarnings("unchecked")
    public void requestGeneralRank(ArrayList<PbCUserMarketMenuRule> rules, int RangeStart, int RangeEnd) {

        PbJSONArray requestArray = new PbJSONArray();

        PbJSONObject tempObj1 = new PbJSONObject();
        PbJSONObject tempObj = new PbJSONObject();
        tempObj.put("2", PbSTD.IntToString(RangeStart), false);
        tempObj.put("3", PbSTD.IntToString(RangeEnd), false);
        for (int i = 0; i < rules.size(); i++) {
            PbCUserMarketMenuRule rule = rules.get(i);
            tempObj1 = new PbJSONObject();
            tempObj1.put("5", rule.mMarketID, false);
            tempObj1.put("7", "" + PbHQDataManager.getInstance().getMarketGroupOffset((short) PbSTD.StringToInt(rule.mMarketID), rule.mGroupCode), false);
            requestArray.add(tempObj1.getString());
        }
        tempObj.put("4", requestArray.getString(), true);

        String contractListJson = tempObj.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[6] = (int) ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(hqMainId, hqSubId, 30, contractListJson);
        }
    }

    @SuppressWarnings("unchecked")
    public void requestPlateContracts(int RangeStart, int RangeEnd) {
        PbJSONArray requestArray = new PbJSONArray();
        PbJSONObject tempObj1 = new PbJSONObject();
        PbJSONObject tempObj = new PbJSONObject();

        PbNameTableItem itemData;
        tempObj.put("2", PbSTD.IntToString(RangeStart), false);
        tempObj.put("3", PbSTD.IntToString(RangeEnd), false);
        for (int i = 0; i < plateList.size(); i++) {
            itemData = plateList.get(i);
            tempObj1 = new PbJSONObject();
            tempObj1.put("5", PbSTD.IntToString(itemData.MarketID), false);
            tempObj1.put("6", itemData.ContractID, false);
            requestArray.add(tempObj1.getString());
        }
        tempObj.put("4", requestArray.getString(), true);

        String contractListJson = tempObj.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIds[7] = (int) ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(hqMainId, hqSubId, 30, contractListJson);
        }
    }

    /**
     * Turns a top-rank reply into list items and also refills rankDataMap. Each Data entry
     * supplies a sort field (key "801") and range (key "800"), and its RankSize rows become
     * PbTopRankData records under that sort field.
     */
    private ArrayList<PbNameTableItem> parseTopRankData(JSONObject jsonObjects) {
        JSONArray realDataList = null;
        JSONArray rankSizeList;
        int j, size;
        short sortField = 0, range = 0;
        ArrayList<PbNameTableItem> itemList = null;
        PbNameTableItem itemData;
        PbTopRankData rankData;
        if (jsonObjects == null) {
            PbLog.e("PbGuPiaoFragment", "Start parseSortStockData no data recieved");
        } else {
            realDataList = (JSONArray) jsonObjects.get("Data");
            if (realDataList == null) {
                return itemList;
            }
            // itemList is recreated for each Data entry, so the returned list holds only the last
            // entry's rows. A missing RankSize returns the previous entry's list, or null if it
            // was the first.
            for (int i = 0; i < realDataList.size(); i++) {
                JSONObject tempObjs = (JSONObject) realDataList.get(i);
                rankSizeList = (JSONArray) tempObjs.get("RankSize");
                if (rankSizeList == null) {
                    return itemList;
                }
                size = rankSizeList.size();
                itemList = new ArrayList<>(size);
                sortField = (short) PbSTD.StringToInt(tempObjs.getAsString("801"));
                range = (short) PbSTD.StringToInt(tempObjs.getAsString("800"));
                if (rankDataMap.get(sortField) == null) {
                    ArrayList<PbTopRankData> list = new ArrayList<>();
                    rankDataMap.put(sortField, list);
                }
                // The sort field's list is cleared before refilling, so each reply fully replaces
                // that menu's rank rows.
                rankDataMap.get(sortField).clear();
                for (j = 0; j < rankSizeList.size(); j++) {
                    rankData = new PbTopRankData();
                    JSONObject jsonObject1 = (JSONObject) rankSizeList.get(j);
                    rankData.sortField = sortField;
                    rankData.range = range;
                    rankData.code = jsonObject1.getAsString("10");
                    rankData.market = (short) PbSTD.StringToInt(jsonObject1.getAsString("11"));
                    rankData.fSortValue = PbSTD.StringToValue(jsonObject1.getAsString("802"));
                    rankData.nLastClear = PbSTD.StringToInt(jsonObject1.getAsString("24"));
                    rankData.nLastClose = PbSTD.StringToInt(jsonObject1.getAsString("23"));
                    rankData.nLastPrice = PbSTD.StringToInt(jsonObject1.getAsString("29"));
                    rankDataMap.get(rankData.sortField).add(rankData);
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((rankData.market));
                    itemData = new PbNameTableItem();
                    itemData.MarketID = rankData.market;
                    itemData.ContractID = rankData.code;
                    // Rows are kept even without a name table, with only MarketID and ContractID
                    // filled in.
                    if (nameTable != null) {
                        nameTable.getItemData(itemData, rankData.market, rankData.code);
                    }
                    itemList.add(itemData);
                }
            }
        }
        return itemList;
    }

    /**
     * Requests the contract ranking only for the menu at tagPos, and only while that menu is
     * expanded. The menu's range and id are sent with its count in field "5". An out-of-range or
     * negative tagPos sends nothing.
     */
    public void requestRankContracts(int tagPos) {
        int size = topRankMenus.size();
        if (size <= 0 || tagPos >= size) {
            return;
        }
        short id, range;
        int count;
        for (int i = 0; i < size; i++) {
            if (i == tagPos && topRankMenus.get(i).isExpand == true) {
                id = topRankMenus.get(i).id;
                count = topRankMenus.get(i).count;
                range = topRankMenus.get(i).range;
                PbJSONObject tempObjs = new PbJSONObject();
                tempObjs.put("5", String.valueOf(count), false);

                String contractListJson = tempObjs.toJSONString();
                // The request number goes to slot 2. The handler checks that slot first and parses
                // the reply with parseTopRankData into stockList.
                requestIds[2] = (int) ((PbHQService) hqModule.mModuleObj).HQQueryContractRank(hqMainId, hqSubId, range, id, contractListJson);
                return;
            }
        }
        return;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<PbNameTableItem> parseRankItems(JSONObject JsonObjects) {
        JSONArray realDataList;
        JSONArray CSF_Rank_List;
        JSONObject jsonObject2;
        ArrayList<PbNameTableItem> itemList = null;
        PbNameTableItem itemData;
        int i, j, size_rank;
        Short marketID;
        String wCode;

        PbLog.i("PbGuPiaoFragment", "Start parseSortStockData");
        if (JsonObjects == null) {
            PbLog.e("PbGuPiaoFragment", "Start parseSortStockData no data recieved");
        } else {
            realDataList = (JSONArray) JsonObjects.get("Data");
            if (realDataList == null) {
                PbLog.e("PbGuPiaoFragment", "end parseSortStockData no data recieved");
                return itemList;
            }
            size_rank = 0;
            for (i = 0; i < realDataList.size(); i++) {
                JSONObject tempObjs = (JSONObject) realDataList.get(i);
                CSF_Rank_List = (JSONArray) tempObjs.get("Rank");
                if (CSF_Rank_List == null) {
                    continue;
                }
                size_rank = CSF_Rank_List.size();
                itemList = new ArrayList<>(size_rank);
                for (j = 0; j < size_rank; j++) {
                    jsonObject2 = (JSONObject) CSF_Rank_List.get(j);
                    marketID = (short) PbSTD.StringToInt(jsonObject2.getAsString("11"));
                    wCode = jsonObject2.getAsString("10");
                    PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
                    itemData = new PbNameTableItem();
                    itemData.MarketID = marketID;
                    itemData.ContractID = wCode;
                    if (nameTable != null) {
                        nameTable.getItemData(itemData, marketID, wCode);
                    }
                    itemList.add(itemData);
                }
                break;
            }
            PbLog.i("PbGuPiaoFragment", "end parseSortStockData");
        }
        return itemList;
    }

    /**
     * Replaces topRankMenus with menus read from the "sortmenu" key of the "stocksort" section of
     * PbHQConfig.ini. Entries are separated by '|' and fields by ',' in the order name, range, id,
     * count, with positions counted from 1.
     */
    public void loadTopRankMenuFromIni() {
        PbIniFile iniFile = new PbIniFile();
        String fileName = "PbHQConfig.ini";
        String strFilePathName = PbGlobalData.getInstance().getPbresConfPathWithFileName(fileName);
        iniFile.setFilePathAndName(hostActivity, strFilePathName);
        String szSection = "stocksort";
        String key = "sortmenu";
        String value = "";

        // The list is cleared before reading, so a missing or empty key leaves no menus.
        // rankDataMap is not touched.
        topRankMenus.clear();

        value = iniFile.ReadString(szSection, key, "");
        if (!value.isEmpty()) {
            // At most 20 entries are read, and parsing stops at the first empty one. For example
            // "A,1,2,10|B,1,3,10" yields two menus with ids 2 and 3.
            for (int i = 0; i < 20; i++) {
                String subValue = PbSTD.GetValue(value, i + 1, '|');
                if (subValue.isEmpty()) {
                    break;
                } else {
                    String name = PbSTD.GetValue(subValue, 1, ',');
                    String Range = PbSTD.GetValue(subValue, 2, ',');
                    String id = PbSTD.GetValue(subValue, 3, ',');
                    String count = PbSTD.GetValue(subValue, 4, ',');
                    PbTopRankData item = new PbTopRankData();
                    item.name = name;
                    item.range = (short) PbSTD.StringToInt(Range);
                    item.id = (short) PbSTD.StringToInt(id);
                    item.count = PbSTD.StringToInt(count);
                    topRankMenus.add(item);
                }
            }
        }
    }


    @Override
    public void bindScrollView(PbCHScrollView srollHeaderView) {
        hScrollManager.addHViews(srollHeaderView, tListView);
        if (srollHeaderView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) srollHeaderView).setOnScrollStopListner((com.galrero.pbmobile.hq.overview.StockRankPager) rankPage);
        }
    }

    public void addScrollView(PbCHScrollView srollHeaderView) {
        hScrollManager.addHScrollView(srollHeaderView);
    }


    /**
     * Stores the list view that bindScrollView later pairs with header views, and returns the same
     * object.
     */
    public ListView setListView(PbTListView tListView) {
        this.tListView = tListView;
        return this.tListView;
    }

    @Override
    public void selectGroup(String marketName) {
        super.selectGroup(marketName);
        if (currentMode == 1 && rankPage != null) {//股票自选列表
            ((com.galrero.pbmobile.hq.overview.StockRankPager) rankPage).resetSortIcons();
        }
        currentGroupName = marketName;
        refreshCurrentList();
        subscribeListWithMode(currentList, null, true);
        requestBaseData(currentList, null);

        groupNameView.setText(marketName);
    }

    /**
     * "全部" concatenates every group in map order, and items that appear in several groups appear
     * several times. An unknown group name returns early, leaving currentList and the page
     * untouched.
     */
    public void refreshCurrentList() {
        if (currentGroupName.equals("全部")) {
            currentList.clear();
            for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : marketGroups
                    .entrySet()) {
                currentList.addAll(entry.getValue());
            }
        } else {
            ArrayList<PbNameTableItem> tempList = marketGroups.get(currentGroupName);
            if (tempList == null) {
                return;
            }
            currentList.clear();
            currentList.addAll(tempList);
        }
        // rankPage must exist here. switchTab creates it before calling this method.
        rankPage.refreshData();
    }

    public void setTabVisible(boolean isVisible) {
        if (isVisible) {
            super.showTabs();
        } else {
            super.hideTabs();
        }
    }

    /**
     * Handles two kinds of message: a jump request carried in the bundle, and quote replies whose
     * msg.what and requestNO select the list to update.
     */
    public TradeLoginHandler loginHandler = new TradeLoginHandler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages with no bundle, or rejected by the inherited preHandleMessage, are dropped.
            if (bundle == null || !preHandleMessage(msg)) {
                return;
            }
            String jumpStr = bundle
                    .getString("PBKEY_NATIVE_JUMPTOPAGE");
            // A jump opens the stock tab with a cleared list. switchTab runs before the group is
            // reset, so the list it builds comes from the previously selected group, and only
            // afterwards are the names and label set to "全部".
            if (jumpStr != null && !jumpStr.isEmpty()) {
                JSONObject jsonObject = (JSONObject) JSONValue.parse(jumpStr);
                int pageId = (Integer) jsonObject.get("TOP_FIELD_ID");

                hScrollManager.resetToPos();//标签切换排序重置
                tabAdapter.setSelectedPosition(1);
                tabAdapter.notifyDataSetChanged();
                currentTab = 1;
                currentList.clear();
                switchTab(false);
                currentGroupName = "全部";
                selectedGroupName = "全部";
                groupNameView.setText(currentGroupName);
                // The page id selects a column field and sort flag on the rank page: 0 gives "23"
                // true, 101 gives "23" false, 6 gives "15" true and 3 gives "25" true. Any other
                // id selects no column.
                if (pageId == 0) {
                    ((com.galrero.pbmobile.hq.overview.StockRankPager) rankPage).onTitleSelected("23", true, pageId);
                } else if (pageId == 101) {
                    ((com.galrero.pbmobile.hq.overview.StockRankPager) rankPage).onTitleSelected("23", false, pageId);
                } else if (pageId == 6) {
                    ((com.galrero.pbmobile.hq.overview.StockRankPager) rankPage).onTitleSelected("15", true, pageId);
                } else if (pageId == 3) {
                    ((com.galrero.pbmobile.hq.overview.StockRankPager) rankPage).onTitleSelected("25", true, pageId);
                }
                rankPage.refreshData();
            } else {
                // requestNO identifies which earlier request this reply answers and is compared
                // against the requestIds slots. functionNO distinguishes general-data replies
                // (30).
                int requestNO = bundle.getInt("requestNO");
                bundle.getInt("functionNO");
                int funcID = bundle.getInt("functionNO");
                JSONObject jsonObjects = null;
                switch (msg.what) {
                    // Data replies are dispatched in order: slot 2 in any mode, slots 3 and 4 only
                    // on the overview tab, then slots 6 and 7 only for function 30. Replies
                    // matching slot 0 fall through without action.
                    case 1000:
                        jsonObjects = (JSONObject) bundle
                                .getSerializable("jData");
                        if (jsonObjects == null || jsonObjects.isEmpty()) {
                            return;
                        }
                        if (requestIds[2] == requestNO) {
                            // stockList is replaced in place only when parsing produced a list.
                            // The pager is still re-pointed and notified either way, and then
                            // subscribed with type 1 and its base data requested.
                            ArrayList<PbNameTableItem> itemList = parseTopRankData(jsonObjects);
                            if (itemList != null) {
                                stockList.clear();
                                stockList.addAll(itemList);
                            }
                            ((com.galrero.pbmobile.hq.overview.OverviewPager) stockPage).setStockList(stockList);
                            ((com.galrero.pbmobile.hq.overview.OverviewPager) stockPage).notifyAdapterChanged();
                            subscribeListWithMode(stockList, null, false);//非推送
                            requestBaseData(stockList, null);
                        } else if (requestNO == requestIds[3] && currentMode == 0) {
                            // Only the first three ranked entries are kept for each overview rank
                            // list.
                            parseRankInto(jsonObjects, sortedListA, 3);
                        } else if (requestNO == requestIds[4] && currentMode == 0) {
                            parseRankInto(jsonObjects, sortedListB, 3);
                        } else if (requestNO == requestIds[6] && funcID == 30) {//rank列表请求返回
                            ArrayList<PbNameTableItem> list = null;
                            list = parseRankItems(jsonObjects);
                            if (list != null) {
                                currentList.clear();
                                currentList.addAll(list);
                            }
                            subscribeListWithMode(currentList, null, true);
                            requestBaseData(currentList, null);
                        } else if (requestNO == requestIds[7] && funcID == 30) {//Plate列表请求返回
                            ArrayList<PbNameTableItem> list = null;
                            list = parseRankItems(jsonObjects);
                            if (list != null) {
                                plateList.clear();
                                plateList.addAll(list);
                            }
                            subscribeListWithMode(plateList, null, true);
                            // Base data is requested for the plate list that was just filled.
                            requestBaseData(plateList, null);
                        }
                        break;
                    // Update messages refresh the pager of the current mode. Function 17 also
                    // re-sends the rank query of type "2" and refreshes the overview in any mode,
                    // so on the overview tab that page refreshes twice.
                    case 1002:
                        if (funcID == 17) {
                            requestIds[4] = queryRankByType("2");
                            stockPage.refreshData();
                        }
                        if (currentMode == 0) {
                            stockPage.refreshData();
                        }
                        if (currentMode == 2) {
                            indexPage.refreshData();
                        }
                        if (currentMode == 3 || currentMode == 4 || currentMode == 5) {
                            plateListPage.refreshData();//更新固定item，行情
                        }
                        if (currentMode == 1) {
                            rankPage.refreshData();
                        }
                        break;
                    default:
                        break;

                }

            }
        }

    };

    /**
     * 读取外壳传过来的pageId 来选择显示页面
     */
    public void readPageIdFromIntent() {
        // getInt returns 0 when "pageId" is absent, and selectPageById ignores 0, so such an
        // intent leaves the tab unchanged.
        Intent mIntent = hostActivity.getIntent();
        Bundle extras = mIntent.getExtras();
        if (extras != null) {
            int pageId = extras.getInt("pageId");
            selectPageById(pageId);
        }
    }

    /**
     * Maps shell page ids to tab positions: 801101 to stocks, 801111 to industry, 801112 to region
     * and 801113 to theme. Other ids are ignored, so the overview and index tabs cannot be chosen
     * this way.
     */
    public void selectPageById(int pageId) {
        int position = -1;
        switch (pageId) {
            case 801101:
                position = 1;
                break;
            case 801111:
                position = 3;
                break;
            case 801112:
                position = 4;
                break;
            case 801113:
                position = 5;
                break;
        }
        if (position >= 0) {
            // A repeated position is ignored. For example, 801111 while on the overview sets
            // lastPageMode to 3 and switches, and a second 801111 returns here. lastPageMode is
            // updated even when the tab is already showing.
            if (lastPageMode == position) {
                return;
            }
            lastPageMode = position;
            if (currentTab != position) {
                currentTab = position;
                tabAdapter.setSelectedPosition(currentTab);
                tabListView.scrollToItem(currentTab);
                switchTab(true);
            }
        }
    }
}
