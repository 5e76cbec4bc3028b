/*
 * Shows a quote list of spot commodity contracts grouped by user-configured markets, menus and
 * column titles, and lets the user sort it, subscribe to quotes for the visible rows and act on a
 * row. Tab clicks, group selection and header clicks rebuild the shared displayItems list from the
 * static menuGroups map that loadMarketItems fills, then call refreshList and
 * subscribeVisibleItems so the adapter and the quote subscription follow the new contents. Sorting
 * sends a ranked query whose reply arrives in uiHandler and replaces displayItems. A long press
 * fills selectedCode and shows a popup whose actions add or remove a watchlist entry or open quick
 * buy and sell. uiHandler also tracks three trade replies through pendingFlags and a polling
 * thread, handles order replies and redraws changed rows on quote pushes.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.galrero.pbmobile.hq.adapter.HorizontalTextAdapter;
import com.galrero.pbmobile.hq.adapter.QuoteListAdapter;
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
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 现货大宗商品
 */
public class SpotCommodityFragment extends BaseHqFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.OnScrollStopListener,
        PopupMenu.ActionPopupListener {


    private DisplayMetrics displayMetrics;
    private View rootView;
    private View headerLayout;
    private PbCHScrollView headerScrollView;
    private View headerContainer;
    private PbHorizontalListView marketTabList;       //市场
    /**
     * Tab labels, one per entry of userMarkets in the same order, so a tab position is also an
     * index into userMarkets.
     */
    private ArrayList<String> marketNames;
    private PbTListView listView;                     //行情列表
    private ImageView leftArrow;
    private ImageView rightArrow;
    private HorizontalTextAdapter marketTabAdapter;

    private QuoteListAdapter listAdapter;
    /**
     * One header TextView per title setting, in the same order as sortTypes and sortStates; index
     * 0 is the item2 header.
     */
    private TextView[] sortHeaders;
    /**
     * Holds the group copy made most recently in loadMarketItems; each group stored in menuGroups
     * gets its own new list.
     */
    private ArrayList<PbNameTableItem> tempItems;
    /**
     * Bit set of trade replies: 0x1 for 6013, 0x2 for 6019, 0x4 for 6014. Volatile because
     * uiHandler writes it on the UI thread while the thread started by waitForRequests reads it.
     */
    private volatile int pendingFlags = 0;

    private int firstVisible = 0;       //列表可视区第一行的序号
    private int lastVisible = 20;        //列表可视区最后一行的序号
    /**
     * Sum of the group sizes loadMarketItems has stored; onScroll caps lastVisible at one below
     * it.
     */
    private int totalCount = 0;

    public int selectedMarket = 0;      //当前选中市场
    private boolean inSelfStock = false;
    /**
     * Set when the list contents are replaced, so the next refreshList scrolls to row 0 once and
     * then clears it.
     */
    private boolean needScrollTop = false;

    //排序
    private int sortStateNone = 0;
    /**
     * The states form a cycle driven by a right shift in toggleSort: unsorted 0 is seeded as 4,
     * shifting gives 2, then 1, then 0 again. 4 is never left stored after a click.
     */
    private int sortStateDesc = 2;
    private int sortStateAsc = 1;
    private int sortStateCycleStart = 4;
    /**
     * Replaced in initHeaders by arrays sized to the title setting count; sortTypes holds each
     * column's rank field for requestRankedData.
     */
    private int[] sortTypes = new int[16];
    private int[] sortStates = new int[16];

    /**
     * Filled by queryModule in initData; its mModuleObj is cast to PbHQService for the subscribe
     * and query calls, which are skipped while it is null.
     */
    private PbModuleObject moduleObject;
    /**
     * Slot 0 holds the id of the latest quote subscription, slot 1 the id of the latest ranked
     * query, which uiHandler matches against a reply's requestNO.
     */
    public int[] requestIds;
    /**
     * When non-null it is passed to subscribeVisibleItems by onResume and onVisibilityChanged and
     * sent in place of the request built from the visible rows.
     */
    String subscribeJson;

    private PopupMenu contextMenu;
    /**
     * Popup entries built in initData from menuLabels and menuIds; the popup keeps this list as
     * its items.
     */
    private ArrayList<ActionPopupItem> quickButtons;

    //当前菜单规则的市场ID
    private String currentMarketId = "";
    /**
     * The row last long-pressed; onItemLongClick fills it and onMenuItemClick and the trade calls
     * read it, so the popup always acts on that row.
     */
    private PbCodeInfo selectedCode;

    /**
     * Rows the list shows. Apart from lazy creation it is cleared and refilled in place rather
     * than replaced, so the list handed to the adapter in initListAdapter stays the one being
     * shown.
     */
    public ArrayList<PbNameTableItem> displayItems;
    /**
     * Menu title to its contracts, in menu order. Static, so every instance of this fragment
     * shares and rebuilds the same map.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> menuGroups;
    /**
     * Spot market configuration read from PbGlobalData in initData; selectedMarket indexes it.
     */
    private ArrayList<PbCUserMarket> userMarkets;
    private ArrayList<PbMyTitleSetting> titleSettings;


    /**
     * Parallel to menuIds: label i goes with action id i. 100 toggles the watchlist entry, 101 is
     * quick buy and 102 quick sell; onItemLongClick relabels the first entry.
     */
    private final static String[] menuLabels = new String[]{"删自选", "快买", "快卖"};
    private final static int[] menuIds = new int[]{100, 101, 102};

    /**
     * Inflates the layout, wires the quote list to this fragment for scroll and long-press events,
     * sizes the header columns and adds the root view to contentLayout.
     */
    @Override
    public void initView() {
        rootView = View.inflate(hostActivity, R.layout.pb_hq_cash_fragment, null);
        marketTabList = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
        displayMetrics = QuoteFormatter.getDisplayMetrics(hostActivity);
        listView = (PbTListView) rootView.findViewById(R.id.listView_right);
        leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        listView.initView();
        // Clears scroll views registered earlier, so the header registered in initHeaderWidths
        // starts a fresh set.
        if (hScrollManager != null) {
            hScrollManager.clearHScrollView();
        }
        initHeaderWidths();
        contentLayout.addView(rootView);
    }

    //初始化
    private void initHeaderWidths() {
        // Widths are fractions of the screen width: the name column takes 3/9 and each of item2 to
        // item18 takes 2/9. On a 1080-pixel screen that is 360 and 240 pixels, so the name column
        // and three data columns fill the screen and the rest scroll.
        headerScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
        headerContainer = rootView.findViewById(R.id.hv_head);
        int innerScreenWidth = QuoteFormatter.getDisplayMetrics(hostActivity).widthPixels;
        View item0 = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams param = item0.getLayoutParams();
        param.width = innerScreenWidth * 3 / 9;
        item0.setLayoutParams(param);
        // Header views are looked up by resource name, so the layout has to define item2 through
        // item18.
        for (int col = 1; col < 18; col++) {
            String id = String.format("item%d", col + 1);
            int resId = getResources().getIdentifier(id, "id", hostActivity.getPackageName());
            View v = headerContainer.findViewById(resId);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = innerScreenWidth * 2 / 9;
            v.setLayoutParams(params);
        }
        // Registered so list rows linked through bindScrollView scroll horizontally together with
        // the header.
        hScrollManager.addHScrollView(headerScrollView);
    }

    //数据
    @Override
    public void initData() {
        uiId = 801400;
        handler = uiHandler;
        requestIds = new int[2];
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        displayItems = new ArrayList<PbNameTableItem>();

        // Loaded only when null, so a repeated initData keeps the list already read.
        if (userMarkets == null) {
            userMarkets = PbGlobalData.getInstance().getXHsettingList();
        }
        selectedCode = new PbCodeInfo();
        quickButtons = new ArrayList<ActionPopupItem>(menuLabels.length);
        // Bounded by both arrays so a length mismatch cannot index past either of them.
        for (int i = 0; i < menuLabels.length && i < menuIds.length; i++) {
            ActionPopupItem item = new ActionPopupItem();
            item.title = menuLabels[i];
            item.backgroundResId = R.drawable.pb_quick_trade_btn_selector;
            item.id = menuIds[i];
            item.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
            item.textSize = QuoteFormatter.px2dp(hostActivity, hostActivity.getResources().getDimension(R.dimen.pb_font_13));
            quickButtons.add(item);
        }
        // Built here from quickButtons; onItemLongClick builds it again only if it is null.
        contextMenu = new PopupMenu(hostActivity, quickButtons);
        contextMenu.setActionPopupListener(this);
        initMarketTabs();
    }

    /**
     * Builds tab labels from userMarkets and installs the tab click handler; with no market
     * configuration neither tabs nor handler are set.
     */
    private void initMarketTabs() {
        marketNames = new ArrayList<String>();
        if (userMarkets != null) {


            for (int userId = 0; userId < userMarkets.size(); userId++) {
                marketNames.add(userMarkets.get(userId).mName);
                PbCUserMarket market = userMarkets.get(selectedMarket);
                ArrayList<PbCUserMarketMenu> marketList = market.getMarketMenuList();
            }
            if (marketTabAdapter == null) {    //如果已安装了市场的adapter，则无需再加新的标签了
                marketTabAdapter = new HorizontalTextAdapter(hostActivity, marketNames, marketTabList, 3);
            }
            marketTabList.setAdapter(marketTabAdapter);
            marketTabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // On a tab click the list is rebuilt for that market: horizontal scroll and group
                // names reset to 全部, every sort header returns to the unsorted icon and state,
                // loadMarketItems refills menuGroups, and the next refreshList scrolls to the top.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The group dropdown is hidden only when a different tab is chosen; clicking
                    // the current tab again leaves it as it is.
                    if (selectedMarket != position) {
                        groupMenuView.setVisibility(View.GONE);
                    }

                    hScrollManager.resetToPos();
                    marketTabAdapter.setSelectedPosition(position);
                    marketTabAdapter.notifyDataSetChanged();
                    selectedMarket = position;
                    currentGroupName = "全部";
                    selectedGroupName = "全部";
                    for (int loop = 0; loop < sortHeaders.length; loop++) {
                        sortStates[loop] = sortStateNone;
                        Drawable pbCHDown = getActivity().getResources().getDrawable(
                                R.drawable.pb_self_xiala);
                        pbCHDown.setBounds(0, 0, pbCHDown.getMinimumWidth(),
                                pbCHDown.getMinimumHeight());
                        sortHeaders[loop].setCompoundDrawables(null, null, pbCHDown, null);
                    }
                    // Besides refilling menuGroups this sets currentMarketId from the rules it
                    // reads, which initHeaders uses to pick column titles.
                    loadMarketItems(selectedMarket);
                    firstVisible = 0;
                    needScrollTop = true;
                    //如果栏目只有一个、或者没有，则隐藏“全部”栏目！
                    if (menuGroups.size() <= 1) {
                        // With a single group, displayItems still holds that group's items as
                        // loadMarketItems left them; with none it is empty.
                        groupNameView.setVisibility(View.INVISIBLE);
                    } else {
                        //如果不止一个栏目菜单名，则显示“全部”栏目
                        groupNameView.setVisibility(View.VISIBLE);
                        groupNameView.setText("全部");
                        // Rebuilt from every group in menu order, because loadMarketItems leaves
                        // at most the last menu's items in displayItems.
                        displayItems.clear();
                        Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> entries = menuGroups
                                .entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry<String, ArrayList<PbNameTableItem>> entry = entries.next();
                            displayItems.addAll(entry.getValue());

                        }

                    }


                    // A null argument makes subscribeVisibleItems build its request from the rows
                    // now visible instead of using subscribeJson.
                    subscribeVisibleItems(null);
                    refreshList();
                }
            });
        }
    }

    /**
     * Fills menuGroups for one market: for each titled menu its rules gather name-table entries
     * into displayItems, which is then copied into a new list stored under the title. The
     * parameter shadows the field of the same name. On return displayItems holds at most the last
     * menu's items, so callers that want every group rebuild it from menuGroups.
     */
    private void loadMarketItems(int selectedMarket) {

        if (displayItems == null)
            displayItems = new ArrayList<PbNameTableItem>();
        else
            displayItems.clear();


        // menuGroups is static, so clearing it here also clears the groups every other instance
        // reads.
        if (menuGroups == null) {
            menuGroups = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
        } else {
            menuGroups.clear();
        }
        PbCUserMarketMenu menu;
        if (userMarkets != null) {
            ArrayList<PbCUserMarketMenu> marketList = null;
            PbCUserMarket CUserMarket = null;
            // selectedMarket has to be a valid index into userMarkets.
            CUserMarket = userMarkets.get(selectedMarket);
            marketList = CUserMarket.getMarketMenuList();
            for (int menuId = 0; menuId < marketList.size(); menuId++) {
                menu = marketList.get(menuId);
                String menuTitle = menu.mTitle;
                // Cleared for each menu, so displayItems serves as the scratch list for the menu
                // being built.
                displayItems.clear();
                if (menuTitle != null) {
                    for (PbCUserMarketMenuRule rule : menu.mRules) {
                        // The rule's market id string is parsed to an int and narrowed to short; a
                        // result of zero or less adds nothing.
                        Short nMarketID = (short) PbSTD.StringToInt(rule.mMarketID);
                        if (nMarketID > 0) {
                            // Overwritten by each rule with a positive id, so after the loops it
                            // holds the last such market.
                            currentMarketId = PbSTD.IntToString(nMarketID);
                            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(
                                    nMarketID);
                            if (nameTable != null) {
                                String category = rule.mCategory;
                                ArrayList<PbNameTableItem> items = new ArrayList<PbNameTableItem>();
                                // Categories are compared ignoring case: MarketAndCode takes the
                                // entries for one code, MarketAndGroup those of one group code,
                                // Market the whole table; any other category adds nothing.
                                if (category.equalsIgnoreCase("MarketAndCode")) {
                                    items = nameTable.getDataByCode(nMarketID, rule.mCode);
                                    displayItems.addAll(items);
                                } else if (category.equalsIgnoreCase("MarketAndGroup")) {
                                    items = nameTable.getDataByGroup(nMarketID, rule.mGroupCode);
                                    displayItems.addAll(items);
                                } else if (category.equalsIgnoreCase("Market")) {
                                    items = nameTable.getData(nMarketID);
                                    displayItems.addAll(items);
                                }
                                continue;
                            } else {
                                // A rule whose market has no name table loaded is skipped, so
                                // the other rules and menus are still grouped.
                                continue;
                            }
                        }
                    }
                    // A title already in the map keeps its first group, so a later menu with the
                    // same title is dropped; menus A, B, A give two groups, with A from the first
                    // menu.
                    if (!menuGroups.containsKey(menuTitle)) {
                        tempItems = new ArrayList<PbNameTableItem>();
                        tempItems.addAll(displayItems);
                        menuGroups.put(menuTitle, tempItems);
                        // totalCount grows by each stored group's size; onScroll treats it as the
                        // row count.
                        totalCount += tempItems.size();
                    }
                }
            }
        }

    }


    /**
     * 按需滚动到顶部并刷新列表
     */
    private void refreshList() {
        // The scroll to the top happens at most once per needScrollTop request.
        if (needScrollTop) {
            listView.setSelection(0);
            needScrollTop = false;
        }

        // listAdapter has to exist by now; initListAdapter creates it during onResume.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the market when the list is empty, then rebuilds headers and adapter, resets
     * horizontal scroll and resubscribes. loadMarketItems runs before initHeaders here, so
     * currentMarketId is already set when header titles are chosen.
     */
    @Override
    public void onResume() {
        super.onResume();
        uiId = 801400;


        // A null list is created inside loadMarketItems before it is refilled here from every
        // group in menu order.
        if (displayItems == null || displayItems.size() <= 0) {
            loadMarketItems(selectedMarket);
            displayItems.clear();
            for (ArrayList<PbNameTableItem> group : menuGroups.values()) {
                displayItems.addAll(group);
            }
        }

        // Fallback when every group was empty: the current group is tried, an empty one falls back
        // to the group stored under 全部, and a missing group adds nothing.
        if (displayItems.size() <= 0) {
            if (currentGroupName == null)
                currentGroupName = "全部";
            ArrayList<PbNameTableItem> tempItems = menuGroups.get(currentGroupName);
            if (tempItems != null && tempItems.size() <= 0) {
                currentGroupName = "全部";
                tempItems = menuGroups.get(currentGroupName);
            }
            if (tempItems != null && tempItems.size() > 0) {
                displayItems.addAll(tempItems);
            }
        }
        initHeaders();
        initListAdapter();
        if (hScrollManager != null)
            hScrollManager.resetToPos();
        subscribeVisibleItems(subscribeJson);
        refreshList();
    }

    /**
     * When the fragment becomes visible it resubscribes and refreshes; hiding it does nothing here
     * beyond the base call.
     */
    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        if (!hidden) {
            subscribeVisibleItems(subscribeJson);
            refreshList();
        }

    }

    /**
     * Builds the sortable headers from the title settings: every data header is hidden, then one
     * header per setting, starting at item2, gets its title, width, icon, sort type and click
     * listener. Titles depend on currentMarketId, so loadMarketItems has to have set it for
     * market-specific titles.
     */
    private void initHeaders() {
        headerLayout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        titleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
        int maxCol = titleSettings.size();
        sortHeaders = new TextView[maxCol];
        sortTypes = new int[maxCol];
        sortStates = new int[maxCol];
        // Both arrows start as at the left edge; the right arrow shows only with more than three
        // columns, more than fit beside the name column.
        leftArrow.setVisibility(View.INVISIBLE);
        if (maxCol > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        int idIndex;
        TextView item;
        // Hides item2 through item18 so headers beyond the setting count stay hidden.
        for (idIndex = 1; idIndex < 18; idIndex++) {
            String id = String.format("item%d", idIndex + 1);
            int resId = getResources().getIdentifier(id, "id", hostActivity.getPackageName());
            item = (TextView) headerLayout.findViewById(resId);
            item.setVisibility(View.GONE);
        }
        idIndex = 1;

        String itemID;
        // idIndex starts at 1, so setting n fills header item(n+1) and is stored at index n-1 of
        // the sort arrays.
        for (PbMyTitleSetting myTitleSetting : titleSettings) {
            itemID = String.format("item%d", idIndex + 1);
            item = (TextView) headerLayout.findViewById(getResources().getIdentifier(itemID, "id", hostActivity.getPackageName()));

            String mTitle = myTitleSetting.name;
            String mMarket = myTitleSetting.market;
            String mCNName = "";
            if (mTitle != null && !mTitle.isEmpty()) {
                // The first '|' field of the title is the default name, used when no market field
                // matches.
                mCNName = PbSTD.GetValue(mTitle, 1, '|');
            }
            ArrayList<String> arrTitle = new ArrayList<String>();
            ArrayList<String> arrMarket = new ArrayList<String>();

            if (mMarket == null || mMarket.isEmpty() || mMarket.equalsIgnoreCase("null") || mTitle == null || mTitle.isEmpty()) {
                item.setText(mCNName);

            } else {
                // Up to ten '|' fields are read from each string, stopping at the first empty
                // field.
                int k = 0;
                String strValue = "";
                for (k = 0; k < 10; k++) {
                    strValue = PbSTD.GetValue(mMarket, k + 1, '|');
                    if (strValue.isEmpty())
                        break;
                    arrMarket.add(strValue);

                }
                for (k = 0; k < 10; k++) {
                    strValue = PbSTD.GetValue(mTitle, k + 1, '|');
                    if (strValue.isEmpty())
                        break;
                    arrTitle.add(strValue);

                }

                // Title field k+1 is used for the first market field k containing currentMarketId,
                // since field 0 is the default name; a position past the titles falls back to the
                // last title. Example: title Name|X|Y, market 5|6 and id 6 give k 1 and title Y;
                // with market 5|6|7 and id 7 position 3 is past the end, so Y is used.
                int len1 = arrTitle.size();
                int len2 = arrMarket.size();
                boolean findID = false;
                k = -1;
                if (len2 > 0) {

                    for (k = 0; k < len2; k++) {
                        //判断当前的市场ID是否在市场列表中
                        if (arrMarket.get(k).contains(currentMarketId)) {
                            findID = true;
                            int itemPos = k + 1;
                            if (itemPos < len1) {
                                item.setText(arrTitle.get(itemPos));
                            } else {
                                item.setText(arrTitle.get(len1 - 1));
                            }
                            break;
                        }
                    }
                }
                if (!findID) {
                    item.setText(mCNName);
                }

            }

            item.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            // Same 2/9 screen width the header columns get in initHeaderWidths.
            params.width = displayMetrics.widthPixels * 2 / 9;
            item.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            item.setPadding(0, 0, 20, 0);

            Drawable pbCHDown = getActivity().getResources().getDrawable(
                    R.drawable.pb_self_xiala);
            pbCHDown.setBounds(0, 0, pbCHDown.getMinimumWidth(), pbCHDown.getMinimumHeight());
            item.setCompoundDrawables(null, null, pbCHDown, null);

            // The column's sortType becomes the rank field requestRankedData sends when this
            // header is clicked.
            sortTypes[idIndex - 1] = Integer.valueOf(myTitleSetting.sortType);
            sortStates[idIndex - 1] = sortStateNone;
            sortHeaders[idIndex - 1] = item;
            idIndex++;
        }

        // HeaderClickListener maps each header's view id back to its index in the sort arrays.
        for (TextView textView : sortHeaders) {
            textView.setOnClickListener(new HeaderClickListener());
        }

        // Only when the list is empty is it loaded and rebuilt from every menu group, so it is
        // not left holding only the last menu and a chosen group or sort is kept.
        if (displayItems.isEmpty()) {
            loadMarketItems(selectedMarket);
            displayItems.clear();
            Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> entries = menuGroups
                    .entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, ArrayList<PbNameTableItem>> entry = entries.next();
                displayItems.addAll(entry.getValue());
            }
        }
    }

    /**
     * Creates the adapter once over displayItems; later calls only reload its titles, so it stays
     * bound to the same list.
     */
    private void initListAdapter() {
        if (displayItems == null)
            displayItems = new ArrayList<PbNameTableItem>();

        if (listAdapter == null) {
            listAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(),
                    hostActivity.getApplicationContext(), this, displayItems,
                    false, 16, 13, this.hostActivity);
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.reloadTitles();
        }
    }

    /**
     * 订阅列表可视区域内合约的行情
     */
    private void subscribeVisibleItems(String jSubscribe) {
        // Subscribes quotes for a window of rows starting at firstVisible; an empty or null list
        // sends nothing.
        if (displayItems != null && displayItems.size() > 0) {
            ArrayList<PbNameTableItem> items = new ArrayList<PbNameTableItem>();
            // The window is at least 15 rows: firstVisible 30 and lastVisible 40 raise lastVisible
            // to 45, so rows 30 to 44 are sent, fewer if the list ends sooner.
            if (lastVisible < firstVisible + 15)
                lastVisible = firstVisible + 15;
            for (int index = firstVisible; index < displayItems.size() && index < lastVisible; index++) {
                items.add(displayItems.get(index));
            }

            PbJSONObject jsonRequestContract;
            PbJSONArray jArray = new PbJSONArray();
            PbNameTableItem pbNameTableItem = null;
            for (int i = 0; i < items.size(); i++) {
                pbNameTableItem = items.get(i);
                jsonRequestContract = new PbJSONObject();
                // 2 市场代码
                jsonRequestContract.put("2", PbSTD.IntToString(pbNameTableItem.MarketID), false);
                // 3 合约代码
                jsonRequestContract.put("3", pbNameTableItem.ContractID, false);
                jArray.add(jsonRequestContract.getString());
            }
            PbJSONObject jsonObject1 = new PbJSONObject();
            // The contract array goes under key 1 of the outer request object.
            jsonObject1.put("1", jArray.getString(), true);

            // A request passed in, such as subscribeJson, takes precedence and the one built above
            // goes unused.
            if (jSubscribe == null) {
                jSubscribe = jsonObject1.toJSONString();
            }

            if (moduleObject.mModuleObj != null) {
                // The subscription id is kept in requestIds[0]; with no HQ module loaded nothing
                // is sent, though the request is still logged.
                requestIds[0] = ((PbHQService) moduleObject.mModuleObj).HQSubscribe(801400, 801400, 0, jSubscribe);
            }
            PbLog.i("PbXianHuoFragment", jSubscribe);
        }
    }

    /**
     * Returns the shared static map itself, so callers see later rebuilds of it.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getGroupMap() {
        return menuGroups;
    }

    /**
     * Clears the sort state of every header, then, when the name changed, shows the chosen group,
     * or every group for 全部, updates the group label and resubscribes. A name not in menuGroups
     * leaves the list as it was.
     */
    @Override
    public void selectGroup(String str) {
        super.selectGroup(str);
        for (int loop = 0; loop < sortHeaders.length; loop++) {
            sortStates[loop] = sortStateNone;
            Drawable pbCHDown = getActivity().getResources().getDrawable(
                    R.drawable.pb_self_xiala);
            pbCHDown.setBounds(0, 0, pbCHDown.getMinimumWidth(), pbCHDown.getMinimumHeight());
            sortHeaders[loop].setCompoundDrawables(null, null, pbCHDown, null);
        }
        if (currentGroupName != str) {
            currentGroupName = str;
            if (str.equals("全部")) {
                displayItems.clear();
                Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> entries = menuGroups
                        .entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<PbNameTableItem>> entry = entries.next();
                    displayItems.addAll(entry.getValue());

                }
            } else {
                ArrayList<PbNameTableItem> tempItems = menuGroups.get(currentGroupName);
                if (tempItems == null)
                    return;
                displayItems.clear();
                displayItems.addAll(tempItems);
            }
            groupNameView.setText(str);
            subscribeVisibleItems(null);
            refreshList();
        }
    }

    /**
     * Quote refresh pauses while the user drags and resumes when scrolling stops, when the newly
     * visible rows are subscribed; the fling state changes nothing here.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            super.resumeRefresh();
            subscribeVisibleItems(null);

        } else if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            super.pauseRefresh();

        }

    }


    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Records the visible window for subscribeVisibleItems and for row redraws in uiHandler;
        // lastVisible is capped at totalCount minus one.
        firstVisible = firstVisibleItem;
        lastVisible = firstVisibleItem + visibleItemCount;
        if (lastVisible >= totalCount) {
            lastVisible = totalCount - 1;
        }
    }


    /**
     * Maps header view ids item2 to item17 to sort indices 0 to 15, the order initHeaders stores
     * them in; any other id is ignored.
     */
    class HeaderClickListener implements View.OnClickListener {

        /**
         * 当点击事件被触发
         */
        @Override
        public void onClick(View v) {
            TextView item;
            switch (v.getId()) {
                case R.id.item2:
                    item = (TextView) rootView.findViewById(R.id.item2);
                    toggleSort(0, item);
                    break;
                case R.id.item3:
                    item = (TextView) rootView.findViewById(R.id.item3);
                    toggleSort(1, item);
                    break;
                case R.id.item4:
                    item = (TextView) rootView.findViewById(R.id.item4);
                    toggleSort(2, item);
                    break;
                case R.id.item5:
                    item = (TextView) rootView.findViewById(R.id.item5);
                    toggleSort(3, item);
                    break;
                case R.id.item6:
                    item = (TextView) rootView.findViewById(R.id.item6);
                    toggleSort(4, item);
                    break;
                case R.id.item7:
                    item = (TextView) rootView.findViewById(R.id.item7);
                    toggleSort(5, item);
                    break;
                case R.id.item8:
                    item = (TextView) rootView.findViewById(R.id.item8);
                    toggleSort(6, item);
                    break;
                case R.id.item9:
                    item = (TextView) rootView.findViewById(R.id.item9);
                    toggleSort(7, item);
                    break;
                case R.id.item10:
                    item = (TextView) rootView.findViewById(R.id.item10);
                    toggleSort(8, item);
                    break;
                case R.id.item11:
                    item = (TextView) rootView.findViewById(R.id.item11);
                    toggleSort(9, item);
                    break;
                case R.id.item12:
                    item = (TextView) rootView.findViewById(R.id.item12);
                    toggleSort(10, item);
                    break;
                case R.id.item13:
                    item = (TextView) rootView.findViewById(R.id.item13);
                    toggleSort(11, item);
                    break;
                case R.id.item14:
                    item = (TextView) rootView.findViewById(R.id.item14);
                    toggleSort(12, item);
                    break;
                case R.id.item15:
                    item = (TextView) rootView.findViewById(R.id.item15);
                    toggleSort(13, item);
                    break;
                case R.id.item16:
                    item = (TextView) rootView.findViewById(R.id.item16);
                    toggleSort(14, item);
                    break;
                case R.id.item17:
                    item = (TextView) rootView.findViewById(R.id.item17);
                    toggleSort(15, item);
                    break;
                default:
                    break;
            }

        }


    }

    /*
  点击表头时循环切换排序状态及对应图标，回到不排序时恢复原列表
   */
    public void toggleSort(int pos, TextView item) {
        // Every other column is reset to unsorted first, so at most one column is sorted at a
        // time.
        for (int i = 0; i < sortHeaders.length; i++) {
            if (pos != i) {
                sortStates[i] = sortStateNone;
                Drawable pbCHDown = getActivity().getResources().getDrawable(
                        R.drawable.pb_self_xiala);
                pbCHDown.setBounds(0, 0, pbCHDown.getMinimumWidth(), pbCHDown.getMinimumHeight());
                sortHeaders[i].setCompoundDrawables(null, null, pbCHDown, null);
            }

        }
        // Trace: from unsorted the state is seeded as 4 and the shift gives 2, which sends order
        // 0; the next click shifts 2 to 1 and sends order 1; the next shifts 1 to 0 and restores
        // the unsorted list.
        if (sortStates[pos] == sortStateNone) {
            sortStates[pos] = sortStateCycleStart;
            setHeaderIcon(R.drawable.pb_self_xiala, item);
        }
        sortStates[pos] = sortStates[pos] >> 1;
        if (sortStates[pos] == sortStateDesc) {
            setHeaderIcon(R.drawable.pb_zx_img_zdf, item);
            // Sorting is done by the HQ service; the ranked reply is applied in uiHandler, which
            // replaces displayItems.
            requestRankedData(0, sortTypes[pos]);
        } else if (sortStates[pos] == sortStateAsc) {
            setHeaderIcon(R.drawable.pb_zx_img_zdf_jiangxu, item);
            requestRankedData(1, sortTypes[pos]);
        } else if (sortStates[pos] == sortStateNone) {
            setHeaderIcon(R.drawable.pb_self_xiala, item);
            // Restoring re-reads the market, then shows selectedGroupName's group, or every group
            // for 全部.
            loadMarketItems(selectedMarket);
            if (selectedGroupName != "全部") {
                ArrayList<PbNameTableItem> tempItems = menuGroups.get(selectedGroupName);
                if (tempItems != null) {
                    displayItems.clear();
                    displayItems.addAll(tempItems);

                } else if (tempItems == null) {
                    // The group no longer exists; the list is refreshed as loadMarketItems left it.
                    refreshList();
                    return;
                }
            } else {
                displayItems.clear();
                Iterator<Map.Entry<String, ArrayList<PbNameTableItem>>> entries = menuGroups
                        .entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<PbNameTableItem>> entry = entries.next();
                    displayItems.addAll(entry.getValue());

                }
            }
            refreshList();
            subscribeVisibleItems(null);
        }
    }

    /**
     * Puts the drawable, at its own minimum size, to the right of the header text.
     */
    public void setHeaderIcon(int resID, TextView item) {
        Drawable pbCHDown = getActivity().getResources().getDrawable(
                resID);
        pbCHDown.setBounds(0, 0, pbCHDown.getMinimumWidth(), pbCHDown.getMinimumHeight());
        item.setCompoundDrawables(null, null, pbCHDown, null);
    }

    @Override
    public void bindScrollView(PbCHScrollView scrollView) {
        // Links a row's horizontal scroll view with listView in hScrollManager; observer views
        // also report stop and edge events back to this fragment.
        hScrollManager.addHViews(scrollView, listView);
        if (scrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
        }
    }

    /**
     * Asks the HQ service, function 30, to rank every contract in displayItems, not only the
     * visible rows, by field in direction order; the request id goes to requestIds[1] so uiHandler
     * can match the reply.
     */
    public void requestRankedData(int order, int field) {
        PbJSONArray contractarray = new PbJSONArray();
        PbJSONObject message = new PbJSONObject();
        PbJSONObject mainbuf = new PbJSONObject();

        // 2 排序方向
        mainbuf.put("2", PbSTD.IntToString(order), false);
        // 3 排序字段
        mainbuf.put("3", PbSTD.IntToString(field), false);
        // Contracts here use keys 5 and 6, not the 2 and 3 of subscriptions, and the array goes
        // under key 4.
        for (int i = 0; i < displayItems.size(); i++) {
            PbNameTableItem item = displayItems.get(i);
            PbJSONObject buf2 = new PbJSONObject();
            // 5 市场代码
            buf2.put("5", PbSTD.IntToString(item.MarketID), false);
            // 6 合约代码
            buf2.put("6", item.ContractID, false);
            contractarray.add(buf2.getString());
        }
        mainbuf.put("4", contractarray.getString(), true);

        String jsonRequest = mainbuf.toJSONString();

        if (moduleObject.mModuleObj != null) {
            requestIds[1] = ((PbHQService) moduleObject.mModuleObj).HQQueryGeneralData(801400, 801400, 30, jsonRequest);
        }
    }


    /**
     * Turns the first Data element that has a Rank array into name-table items, reading key 11 as
     * market id and key 10 as contract id. Returns null when the reply, Data or every Rank is
     * missing, which makes uiHandler keep the current rows.
     */
    public ArrayList<PbNameTableItem> parseRankData(JSONObject JsonValue) {
        ArrayList<PbNameTableItem> RankData = null;
        PbLog.i("PbXianHuoFragment", "Start parseSortStockData");
        if (JsonValue == null) {
            PbLog.e("PbXianHuoFragment", "Start parseSortStockData no data recieved");
        } else {
            JSONObject jData;

            JSONArray dataSetting = (JSONArray) JsonValue.get("Data");
            if (dataSetting != null) {
                int dataCount = dataSetting.size();
                for (int i = 0; i < dataCount; ++i) {
                    jData = (JSONObject) dataSetting.get(i);
                    JSONArray configSetting = (JSONArray) jData.get("Rank");
                    if (configSetting != null) {

                        int rankCount = configSetting.size();
                        RankData = new ArrayList<PbNameTableItem>(rankCount);
                        JSONObject jCode;
                        int market_id;
                        String strContractID;
                        for (int rankIndex = 0; rankIndex < rankCount; ++rankIndex) {
                            jCode = (JSONObject) configSetting.get(rankIndex);
                            market_id = PbSTD.StringToInt(jCode.getAsString("11"));
                            strContractID = jCode.getAsString("10");
                            PbNameTable mTable = PbHQDataManager.getInstance().getNameTable((short) market_id);
                            PbNameTableItem item = new PbNameTableItem();
                            item.MarketID = (short) market_id;
                            item.ContractID = strContractID;
                            // Entries whose market has no name table keep only the market and
                            // contract ids.
                            if (mTable != null) {
                                mTable.getItemData(item, (short) market_id, strContractID);
                            }
                            RankData.add(item);
                        }
                        // Only the first Data element with a Rank array is used.
                        break;
                    }
                }
                PbLog.i("PbXianHuoFragment", "end parseSortStockData");
            } else {
                PbLog.e("PbXianHuoFragment", "end parseSortStockData no data recieved");
            }
        }
        return RankData;
    }

    /**
     * Nothing happens when horizontal scrolling stops; onScrollChanged resumes refresh instead.
     */
    @Override
    public void onScrollStoped() {

    }

    @Override
    public void onScrollToLeftEdge() {
        // The arrows show which way more columns can be scrolled: at the left edge only to the
        // right.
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
    public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo state) {
        // Quote refresh pauses during horizontal scrolling and resumes at idle, as
        // onScrollStateChanged does for vertical scrolling.
        if (state == PbObserverCHScrollView.ScrollChangeInfo.IDLE) {
            super.resumeRefresh();
        } else {
            super.pauseRefresh();
        }
    }

    /**
     * Called when a view has been clicked and held.
     *
     * @param parent   The AbsListView where the click happened
     * @param view     The view within the AbsListView that was clicked
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     * @return true if the callback consumed the long click, false otherwise
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the pressed row into selectedCode for onMenuItemClick and sets the popup entries
        // for that row; position has to lie within displayItems.
        boolean bRet = true;
        if (displayItems == null || displayItems.isEmpty())
            return false;

        selectedCode.ContractID = displayItems.get(position).ContractID;
        selectedCode.ContractName = displayItems.get(position).ContractName;
        selectedCode.MarketID = displayItems.get(position).MarketID;
        selectedCode.GroupFlag = displayItems.get(position).GroupFlag;
        selectedCode.GroupOffset = displayItems.get(position).GroupOffset;
        if (contextMenu == null) {
            contextMenu = new PopupMenu(hostActivity, quickButtons);
            contextMenu.setActionPopupListener(this);
        }
        contextMenu.setOutsideTouchable(true);

        // Quick buy and sell are enabled only for contracts found in the spot contract list.
        if (!isSpotContract(selectedCode)) {
            contextMenu.setItemEnabled(101, false);
            contextMenu.setItemEnabled(102, false);
        } else {
            contextMenu.setItemEnabled(101, true);
            contextMenu.setItemEnabled(102, true);
        }

        // inSelfStock records whether the row is already a watchlist entry, so the first popup
        // entry reads as delete or add and action 100 knows which to do.
        if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
            inSelfStock = true;
            contextMenu.setItemText(0, "删自选");
        } else {
            inSelfStock = false;
            contextMenu.setItemText(0, "加自选");
        }
        int location[] = new int[2];
        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        view.getLocationOnScreen(location);
        int y = location[1];
        // The popup's top is placed a row height minus 5 pixels above the row's top: a row at y
        // 800 with height 120 puts it at y 685.
        contextMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, y - view.getHeight() + 5);

        // Returning true consumes the long press, so no item click follows it.
        return bRet;

    }

    @Override
    public void onMenuItemClick(int actionID) {
        // The popup is closed before the action runs, so a dialog or page opened by the action is
        // not covered by it.
        if (contextMenu != null && contextMenu.isShowing()) {//单击后，先隐藏菜单
            contextMenu.dismiss();
        }
        switch (actionID) {
            case 100: {//加删自选
                if (inSelfStock) {
                    //删除自选
                    int num = PbSelfStockManager.getInstance().getSelfStockNum();
                    int index = -1;
                    // The watchlist is searched by market id and case-insensitive contract id for
                    // the index of the entry to delete.
                    for (int i = 0; i < num; ++i) {
                        PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (codeInfo != null && selectedCode.ContractID.equalsIgnoreCase(codeInfo.ContractID) && selectedCode.MarketID == codeInfo.MarketID) {
                            index = i;
                            break;
                        }
                    }
                    PbCodeInfo oldCode = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                    int errorcode = PbSelfStockManager.getInstance().delSelfStock(uiId, uiId, "3", oldCode);
                    // A non-negative code means success; inSelfStock flips so the next popup
                    // offers add.
                    if (errorcode >= 0) {
                        inSelfStock = false;
                        Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    //加入自选
                    ArrayList<PbCodeInfo> arrRequestCode = new ArrayList<PbCodeInfo>(1);
                    arrRequestCode.add(selectedCode);
                    int errorcode = PbSelfStockManager.getInstance().addSelfStock(uiId, uiId, "3", arrRequestCode);

                    if (errorcode >= 0) {
                        inSelfStock = true;
                        Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (errorcode == -1) {
                        Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (errorcode == -2) {
                        Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            case 101: {//快买
                PbStockRecord stockRecord = new PbStockRecord();
                // The current quote snapshot of the selected contract is passed to the trade page
                // or popup.
                PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                // Commodity markets open the full trade page under id 802701; metal markets open
                // the quick trade popup under this fragment's uiId with a dismiss listener; other
                // markets do nothing. checkTradable shows an alert when the contract is not in the
                // spot list.
                if (MarketTypeUtil.isCommodityMarket(selectedCode.MarketID)) {
                    if (checkTradable(selectedCode)) {
                        QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802701);
                    }
                } else if (MarketTypeUtil.isMetalMarket(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    if (checkTradable(selectedCode)) {
                        QuickTradeManager.getInstance().setDismissListener(new PopupDismissListener());
                        QuickTradeManager.getInstance().openOnlineTrade(true, stockRecord, uiId);
                        subscribeVisibleItems(null);
                    }
                }
            }
            break;
            case 102: {//快卖
                // Same routing as quick buy, with false as the first argument for the sell side.
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                if (MarketTypeUtil.isCommodityMarket(selectedCode.MarketID)) {
                    if (checkTradable(selectedCode)) {
                        QuickTradeManager.getInstance().openOnlineTradePage(false, stockRecord, 802701);
                    }
                } else if (MarketTypeUtil.isMetalMarket(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    if (checkTradable(selectedCode)) {
                        QuickTradeManager.getInstance().setDismissListener(new PopupDismissListener());
                        QuickTradeManager.getInstance().openOnlineTrade(false, stockRecord, uiId);
                        subscribeVisibleItems(null);
                    }
                }
            }
            break;
            default:
                break;

        }

    }

    /**
     * After the quick trade popup closes, makes this fragment the top UI again with uiHandler, so
     * replies and quote pushes reach it again.
     */
    class PopupDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            uiId = 801400;
            handler = uiHandler;
            PbUIManager.getInstance().registerTop(uiId);
            PbUIListener top = PbUIManager.getInstance().getUIListener(uiId);
            if (top != null) {
                top.regHandler(handler);
            }
        }
    }

    /**
     * 检查该合约是否支持交易，不支持时弹出提示
     */
    private boolean checkTradable(PbCodeInfo code) {
        // Uses the same match as isSpotContract, market id plus case-insensitive contract id in
        // the spot list, and adds an alert when nothing matches.
        boolean tradable = false;
        //现货合约
        ArrayList<PbCodeInfo> spotCodes = PbGlobalData.getInstance().getSpotHY();
        for (int i = 0; i < spotCodes.size(); i++) {
            PbCodeInfo spotCode = spotCodes.get(i);
            if (spotCode.MarketID == code.MarketID && spotCode.ContractID.equalsIgnoreCase(code.ContractID)) {
                tradable = true;
                break;
            }
        }

        if (!tradable) {
            new AlertDialogBuilder(hostActivity).builder()
                    .setTitle("提示")
                    .setMsg("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        }
        return tradable;
    }

    //检验是否现货合约
    private boolean isSpotContract(PbCodeInfo code) {
        // A contract counts as spot when its market id and case-insensitive contract id match an
        // entry of the spot contract list.
        boolean contain = false;
        ArrayList<PbCodeInfo> spotCodes = PbGlobalData.getInstance().getSpotHY();
        for (int i = 0; i < spotCodes.size(); i++) {
            PbCodeInfo spotCode = spotCodes.get(i);
            if (spotCode.MarketID == code.MarketID && spotCode.ContractID.equalsIgnoreCase(code.ContractID)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    // 等待三个查询应答标志都到齐后发送消息
    private void waitForRequests() {
        // Only the 6019 bit is cleared before the polling thread starts, so 6013 and 6014 replies
        // that came earlier still count. Replies for 6013, 6019 and 6014 set bits 0x1, 0x2 and
        // 0x4. The thread polls every 5 ms until all three bits are set (0x07), then posts
        // message 10 to the UI handler.
        pendingFlags = pendingFlags & 0x5;
        Thread thread = new Thread() {
            @Override
            public void run() {
                do {
                    try {
                        sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (pendingFlags != 0x07);
                // Message 10 is handled on the UI thread, where pendingFlags is cleared and the
                // hold list refreshed.
                uiHandler.sendEmptyMessage(10);
            }
        };
        thread.start();
    }

    /**
     * Handles replies and pushes for uiId 801400; preHandleMessage can stop any message before the
     * switch.
     */
    public TradeLoginHandler uiHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {

                case 10: {
                    // Clearing every bit lets the next 6019 reply start a fresh cycle.
                    pendingFlags = 0x0;
                    QuickTradeManager.getInstance().refreshHoldList();
                }
                break;
                case 1000: {
                    Bundle result;
                    result = msg.getData();
                    if (result != null) {
                        // Replies carry module, request and function numbers, an error code and a
                        // JSON body in the bundle.
                        int moduleId = result.getInt("moduleId");
                        int requestNo = result.getInt("requestNO");
                        int functionNo = result.getInt("functionNO");
                        Long errorCode = result.getLong("errorCode");
                        int isLastPack = result.getInt("isLastPack");
                        int errorBufferSize = result.getInt("size");

                        JSONObject jData = (JSONObject) result.getSerializable("jData");
                        // Replies from module 90002 for login type 10 only set flags; for other
                        // login types they fall through to the checks below.
                        if (moduleId == 90002) {
                            PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
                            if (currentUser == null) {
                                return;
                            }
                            String user_type = currentUser.getLoginType();

                            if (functionNo == 6019 && "10".equalsIgnoreCase(user_type)) {
                                // The polling thread is started on the 6019 reply and its bit is
                                // set right after. The 6013 and 6014 bits count whether they
                                // arrive before or after it.
                                waitForRequests();
                                pendingFlags = pendingFlags | 0x2;
                                return;
                            } else if (functionNo == 6013 && "10".equalsIgnoreCase(user_type)) {
                                pendingFlags = pendingFlags | 0x1;
                                return;
                            } else if (functionNo == 6014 && "10".equalsIgnoreCase(user_type)) {
                                pendingFlags = pendingFlags | 0x4;
                                return;
                            }
                        }

                        // Replies with an empty body stop here.
                        if (jData == null || jData.isEmpty()) {
                            return;
                        }

                        String errorNote = "";
                        PbLog.e("handleMessage", jData.toJSONString());

                        // Only the reply to the latest ranked query is applied; an older request
                        // number is ignored.
                        if (requestIds[1] == requestNo && functionNo == 30) {
                            ArrayList<PbNameTableItem> nextValue = parseRankData(jData);
                            // A null parse keeps the current rows but still refreshes and
                            // resubscribes.
                            if (nextValue != null) {
                                displayItems.clear();
                                displayItems.addAll(nextValue);
                            }

                            if (listAdapter == null) {
                                listAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(),
                                        hostActivity.getApplicationContext(), SpotCommodityFragment.this, displayItems,
                                        false, 16, 13, hostActivity);
                                listView.setAdapter(listAdapter);
                            }
                            listAdapter.notifyDataSetChanged();
                            refreshList();
                            subscribeVisibleItems(null);
                        } else if (functionNo == 6021 && QuickTradeManager.getInstance().hasRequest(Integer.valueOf(requestNo))) {
                            PbRequestItem requestItem = QuickTradeManager.getInstance().takeRequest(Integer.valueOf(requestNo));
                            if (requestItem == null) {
                                return;
                            }
                            String strCode = requestItem.mLoginType;
                            // A negative error code shows the message from key 2 in a dialog that
                            // only its button closes.
                            if (errorCode < 0) {
                                errorNote = jData.getAsString("2");
                                new AlertDialogBuilder(hostActivity).builder()
                                        .setTitle("委托")
                                        .setMsg(errorNote)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show();
                                return;
                            }
                            // The entrust number comes from key 65 of the first data item and
                            // stays empty when that is missing.
                            JSONArray dataSetting = (JSONArray) jData.get("data");
                            JSONObject dataJson;
                            String entrustNO = "";
                            if (dataSetting != null && dataSetting.size() > 0) {
                                dataJson = (JSONObject) dataSetting.get(0);
                                if (dataJson != null) {
                                    entrustNO = dataJson.getAsString("65");
                                }
                            }
                            Toast toast = Toast.makeText(hostActivity, "委托已发送", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The order is scheduled with OrderRetryManager under uiId, with time
                            // 0 and the code taken from the request item's mLoginType.
                            EntrustNum item = new EntrustNum();
                            item.entrustNo = entrustNO;
                            item.time = 0;
                            item.entrustCode = strCode;
                            OrderRetryManager.getInstance().setParams(uiId, uiId).scheduleRetry(item);
                        }
                    }

                }
                break;
                // Quote push: a popup for function 56005, then updateData, then a redraw of
                // changed rows.
                case 1002: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    int functionId = data.getInt("functionNO");
                    int reservId = data.getInt("reservId");
                    if (functionId == 56005) {
                        JSONObject jMessage = (JSONObject) data.get("jData");
                        ((PbBaseActivity) hostActivity).processPopWindow(jMessage, reservId);
                    }

                    updateData();
                    // The window covers both the list's own positions and the stored firstVisible
                    // and lastVisible, whichever reaches further.
                    int first = Math.min(listView.getFirstVisiblePosition(), firstVisible);
                    int last = Math.max(listView.getLastVisiblePosition(), lastVisible);
                    int index = 0;

                    for (index = first; index < displayItems.size() && index < last; index++) {
                        PbNameTableItem item = displayItems.get(index);
                        if (item != null) {
                            PbStockRecord stockRecord = new PbStockRecord();
                            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, item.MarketID, item.ContractID, false);
                            // Only rows flagged as newly updated are redrawn, by calling getView
                            // on the row's current child view so it is rebound in place without
                            // notifying the whole list.
                            if (stockRecord.HQRecord.isbNewUpdated()) {
                                View convertView = listView.getChildAt(index - listView.getFirstVisiblePosition());
                                listAdapter.getView(index, convertView, listView);
                            }
                        }
                    }
                    return;
                }
                // Messages 1001, 1003 and 1004 are ignored.
                case 1001:
                case 1003:
                case 1004:
                    break;
                default: {
                    // Any other message updates the data and refreshes the whole list.
                    updateData();
                    refreshList();
                }
                break;
            }
        }
    };
}
