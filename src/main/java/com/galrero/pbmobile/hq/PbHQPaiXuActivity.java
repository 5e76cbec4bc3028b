/*
 * Shows a horizontally scrollable quote list for one group of instruments, chosen by the KEY value
 * in the STOCKBUNDLE extra, and keeps the visible rows supplied with market data. onPreCreated
 * builds the views and then the data: loadStocksByType fills stockList from name tables or from a
 * sector's codes. onResume and each idle scroll send a push subscription and a base-data query for
 * the current window of rows. For sector lists (type 5) the column headers act as sort buttons; a
 * sort sends a general-data query whose reply, matched against mRequestCode[1] in mHandler,
 * replaces stockList. Long-pressing a row opens a popup to add or remove it from the self-selected
 * list or to open the quick buy or sell page.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Intent;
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
import android.widget.ListView;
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
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PopupMenu;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.adapter.QuoteListAdapter;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the head bar buttons, list scrolling, long presses, header
 * scroll-edge and scroll-stop callbacks and popup menu choices, so most behaviour enters through
 * the overridden callbacks below.
 */
public class PbHQPaiXuActivity extends PbBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.OnScrollStopListener, PopupMenu.ActionPopupListener {

    /**
     * Header row holding the column title views item1, item2 and onward; refreshTitleViews looks
     * it up again by the same id.
     */
    View headView;
    /**
     * Paired with menuIds by index. At each long press the first entry is relabelled to add or
     * remove, and the second and third are relabelled to buy and sell.
     */
    private static final String[] menuTitles = {"删自选", "快买", "快卖"};
    /**
     * These ids reach onMenuItemClick and setItemEnabled; 101 and 102 are the buy and sell
     * entries, which are disabled for option and futures markets.
     */
    private static final int[] menuIds = {100, 101, 102};
    private int hqPageId;
    private int hqSubPageId;
    private ImageView backImage;
    private ImageView searchImage;
    private TextView titleView;
    private ListView listView;
    private QuoteListAdapter listAdapter;
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * One slot per title setting; the slots are filled only for type 5 lists, and slot k belongs
     * to header view item(k+2).
     */
    private TextView[] sortTextViews;
    private int[] sortTypes;
    private int[] sortStates;
    /**
     * The sort states form a shift cycle: sortStateStart 4 halves to sortStateUp 2, then to
     * sortStateDown 1, then to sortStateNone 0, which sortFieldById turns back into 4 on the next
     * click.
     */
    private int sortStateNone = 0;
    private int sortStateUp = 2;
    private int sortStateDown = 1;
    private int sortStateStart = 4;
    /**
     * Window of rows that subscriptions and base-data queries cover. onScroll updates it, and the
     * request methods widen it to at least 15 rows. If no scroll callback has run, lastVisiblePos
     * starts at 20, so the first request covers rows 0 to 19.
     */
    private int firstVisiblePos;
    private int lastVisiblePos = 20;
    /**
     * Size of the list passed to the most recent request; onScroll uses it to clamp
     * lastVisiblePos.
     */
    private int stockCount;
    /**
     * Types 1 and 2 read a single name table, 3 and 4 merge the name tables of several markets,
     * and 5 is a sector list with sortable columns. Any other value falls back to table 1001.
     */
    private int listType = 1;
    /**
     * The two request methods resolve this holder lazily through queryModule with PbModuleHQ.
     * requestGeneralData only uses it once one of them has filled it.
     */
    private PbModuleObject moduleHolder;
    private PbCHScrollView titleScrollView;
    private int titleCount;
    private PopupMenu popupMenu;
    /**
     * Set at each long press from the self-selected list and flipped after a successful add or
     * delete, so entry 100 in onMenuItemClick knows whether to add or delete.
     */
    private boolean inSelfStock;
    /**
     * Created once in updatePageName and overwritten field by field at each long press; all three
     * popup actions read it.
     */
    private PbCodeInfo selectedCode;
    private ArrayList<ActionPopupItem> popupItems;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Slot 0 receives the request number of the latest subscription or base-data query, and slot 1
     * that of the latest sort query. Only slot 1 is compared when replies arrive.
     */
    public int[] mRequestCode;
    /**
     * Every horizontal scroll view registered through addHViews; onScrollChanged moves them
     * together.
     */
    protected List<PbCHScrollView> scrollViews = new ArrayList<PbCHScrollView>();
    private ArrayList<PbNameTableItem> stockList;

    /**
     * The layout must be set before initView looks up views. initView must run before initData,
     * because initData binds the adapter to listView and writes the title text.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_listview_activity);
        initView();
        initData();
    }

    /**
     * Wires the head bar buttons and sizes the header columns from the screen width: item1 gets
     * 3/9 and item2 to item23 each get 2/9. On a 1080-pixel screen that makes the first column 360
     * pixels and each other column 240. The loop resolves ids by name, so all 22 of those ids must
     * exist under hv_head.
     */
    public void initView() {
        hqSubPageId = 801107;
        hqPageId = 801107;

        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchImage = (ImageView) findViewById(R.id.img_public_head_right_search);
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        backImage.setVisibility(View.VISIBLE);
        searchImage.setOnClickListener(this);
        searchImage.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView1);
        listView.setOnScrollListener(this);

        // The horizontal scroll starts at the left edge, so only the right arrow is shown at
        // first; the onScrollTo callbacks switch both arrows afterwards.
        leftArrow = (ImageView) findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.pb_market_right_arrow);
        leftArrow.setVisibility(View.INVISIBLE);

        //重新计算各个列的宽度
        headView = findViewById(R.id.hv_head);
        DisplayMetrics dm = QuoteFormatter.getDisplayMetrics(this);
        int w_screen = dm.widthPixels;
        //设置item1的宽度
        View itemView = findViewById(R.id.item1);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = w_screen * 3 / 9;
        itemView.setLayoutParams(params);
        //设置头部其他默认item的宽度
        for (int i = 1; i < 23; i++) {
            String itemId = String.format("item%d", i + 1);
            int desViewId = getResources().getIdentifier(itemId, "id", getPackageName());
            View vItem1 = headView.findViewById(desViewId);
            params = vItem1.getLayoutParams();
            params.width = w_screen * 2 / 9;
            vItem1.setLayoutParams(params);
        }
        titleScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView_qh);
        // Registering the header scroll view first makes it the reference whose offset every
        // later-added scroll view copies in addHViews.
        addHViews(titleScrollView);
    }

    /**
     * Sets uiId and uiHandler; onScrollStateChanged later toggles uiHandler. The STOCKBUNDLE extra
     * must be present, since KEY is read from it here and, for type 5, BKCODE and BKNAME are read
     * later. titleCount, the number of columns the adapter draws, comes from the same title
     * setting array that refreshTitleViews uses for this list type.
     */
    public void initData() {
        uiId = 801107;
        uiHandler = mHandler;
        hqSubPageId = 801107;
        hqPageId = 801107;
        stockList = new ArrayList<>();
        mRequestCode = new int[2];
        Intent intent = getIntent();
        Bundle bundle = intent.getParcelableExtra("STOCKBUNDLE");
        //要显示的股票类型
        listType = bundle.getInt("KEY");
        if (listType == 5) {
            titleCount = PbGlobalData.getInstance().getGPTitleSettingArray_DZ().size();
        }
        else {
            titleCount = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ().size();
        }
        // The adapter is given stockList. Every later change mutates that list in place and is
        // followed by notifyDataSetChanged.
        listAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(), getApplicationContext(), null, stockList, false, titleCount, hqPageId, this);
        listView.setAdapter(listAdapter);
        loadStocksByType();
        updatePageName();

        listView.setOnItemLongClickListener(this);
    }

    /**
     * Builds the long-press popup from menuTitles and menuIds, stopping at the end of the shorter
     * array. It also creates the empty selectedCode that onItemLongClick fills in before any popup
     * action can run.
     */
    private void updatePageName() {

        selectedCode = new PbCodeInfo();

        popupItems = new ArrayList<ActionPopupItem>(menuTitles.length);
        for (int i = 0; i < menuTitles.length && i < menuIds.length; i++) {
            ActionPopupItem action1 = new ActionPopupItem();
            action1.title = menuTitles[i];
            action1.iconRes = R.drawable.pb_quick_trade_btn_selector;
            action1.id = menuIds[i];
            action1.textColor = getResources().getColor(R.color.pb_color15);
            action1.textSize = QuoteFormatter.px2dp(this, getResources().getDimension(R.dimen.pb_font_13));
            popupItems.add(action1);
        }

        popupMenu = new PopupMenu(this, popupItems);
        popupMenu.setActionPopupListener(this);
    }

    /**
     * Rebuilds stockList for listType and sets the title text. Besides initData, sortFieldById
     * calls it when a column returns to the unsorted state, which restores the natural order after
     * a sort reply replaced the list.
     */
    private void loadStocksByType() {
        switch (listType) {
            case 1: {
                titleView.setText(getString(R.string.IDS_shangzzhizhu));
                PbNameTable table = PbHQDataManager.getInstance().getNameTable((short) 1000);
                fillFromTable(listType, table);
            }
            break;
            case 2: {
                titleView.setText(getString(R.string.IDS_szzhishu));
                PbNameTable table = PbHQDataManager.getInstance().getNameTable((short) 1001);
                fillFromTable(listType, table);
            }
            break;
            case 3: {
                titleView.setText(getString(R.string.IDS_gzqh));
                ArrayList<PbCodeInfo> codeInfos = PbGlobalData.getInstance().getGNZhiGZQHArray();
                ArrayList<PbNameTable> tables = new ArrayList<>();
                // Several codes can share a market, so each name table is added only once;
                // otherwise its codes would be listed twice. A market without a name table is
                // skipped.
                for (int i = 0; i < codeInfos.size(); i++) {
                    PbCodeInfo codeInfo = codeInfos.get(i);
                    PbNameTable table = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                    if (table != null && !tables.contains(table)) {
                        tables.add(table);
                    }
                }
                fillFromTables(listType, tables);
            }
            break;
            case 4: {
                titleView.setText(getString(R.string.IDS_quanqiu));
                ArrayList<PbCodeInfo> codeInfos = PbGlobalData.getInstance().getGuZhiQQArray();
                ArrayList<PbNameTable> tables = new ArrayList<>();
                for (int i = 0; i < codeInfos.size(); i++) {
                    PbCodeInfo codeInfo = codeInfos.get(i);
                    PbNameTable table = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                    if (table != null && !tables.contains(table)) {
                        tables.add(table);
                    }
                }
                fillFromTables(listType, tables);
            }
            break;
            case 5: {
                Intent intent = getIntent();
                Bundle bundle = intent.getParcelableExtra("STOCKBUNDLE");
                String bkId = bundle.getString("BKCODE");
                String bkName = bundle.getString("BKNAME");
                // Sector members come from getZQBKStocks by BKCODE, and the title shows the BKNAME
                // passed in the bundle rather than a string resource.
                ArrayList<PbCodeInfo> codeInfos = PbGlobalData.getInstance().getZQBKStocks(bkId);
                titleView.setText(bkName);
                stockList.clear();
                for (int i = 0; i < codeInfos.size(); i++)
                {
                    PbCodeInfo codeInfo = codeInfos.get(i);
                    PbNameTable stocks = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                    // Codes are looked up one by one so the list keeps the sector's own order. A
                    // market without a name table is skipped.
                    if (stocks == null) {
                        continue;
                    }
                    // Every item returned for the code is appended. Unlike the other cases, these
                    // items are not filtered through MarketTypeUtil.isListedRecord.
                    ArrayList<PbNameTableItem> stocks1 = stocks.getDataByCode(codeInfo.MarketID, codeInfo.ContractID);
                    stockList.addAll(stocks1);
                }
                listAdapter.notifyDataSetChanged();
            }
            break;
            // Any other KEY shows the same title as type 1 but reads name table 1001, as type 2
            // does.
            default: {
                titleView.setText(getString(R.string.IDS_shangzzhizhu));
                ArrayList<PbCodeInfo> codeInfos = PbGlobalData.getInstance().getGuZhiQQArray();
                PbNameTable table = PbHQDataManager.getInstance().getNameTable((short) 1001);
                fillFromTable(listType, table);
            }
            break;
        }
    }

    @Override
    public void onResume() {
        // Runs on first show and on each return. The headers are rebuilt only if the title
        // settings changed meanwhile; then the current window of rows is subscribed and queried
        // again.
        super.onResume();
        refreshTitleViews();
        subscribeVisibleStocks(null);
        requestZQStockInfo(stockList, null);
    }

    @Override
    public void onScrollToLeftEdge() {
        // The arrows show which directions the header can still scroll: at the left edge only the
        // right arrow is shown, at the right edge only the left one, and in the middle both.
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

    /**
     * Required by OnScrollStopListener; the change info and the stop event are not used here.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo changeInfo) {

    }

    @Override
    public void onScrollStoped() {

    }
    /**
     * 同步标题和列表的滚动位置
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Whenever one registered scroll view moves, every other one except mTouchView is smoothly
        // scrolled to the same offset, keeping the header and row columns aligned.
        for (PbCHScrollView scrollView : scrollViews) {
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Records the window of rows for the next request. For example, first item 10 with 12
        // visible and 18 stocks gives 22, which is clamped to 17. Only the request methods update
        // stockCount, so before the first request it is 0 and the clamp gives -1, which the
        // request methods then widen to firstVisiblePos + 15.
        firstVisiblePos = firstVisibleItem;
        lastVisiblePos = firstVisibleItem + visibleItemCount;
        if (lastVisiblePos >= stockCount)
        {
            lastVisiblePos = stockCount - 1;
        }
    }

    private void refreshTitleViews() {
        // Compares the current title settings for this list type with those last applied, element
        // by element with isEQuqla. The header is rebuilt only when the count or any element
        // differs; titleSettings is null on the first call, so the first call always rebuilds.
        boolean refresh = true;

        headView = (LinearLayout) findViewById(R.id.hv_head);
        ArrayList<PbMyTitleSetting> tempTitles;
        if (listType == 5) {
            tempTitles = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        }
        else {
            tempTitles = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
        }
        if (titleSettings != null && titleSettings.size() == tempTitles.size()) {
            refresh = false;
            for (int i = 0; i < tempTitles.size(); i++) {
                PbMyTitleSetting setting1 = tempTitles.get(i);
                PbMyTitleSetting setting2 = titleSettings.get(i);
                if (!setting1.isEQuqla(setting2)) {
                    refresh = true;
                    break;
                }
            }
        }

        if (refresh) {
            if (listType == 5) {
                titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
            }
            else {
                titleSettings = PbGlobalData.getInstance().getGPZSTitleSettingArray_DZ();
            }
            int size = titleSettings.size();
            // The sort arrays are reallocated at the new size, which drops any sort state shown
            // before the rebuild.
            sortTextViews = new TextView[size];
            sortTypes = new int[size];
            sortStates = new int[size];
            // With exactly three title settings, both scroll arrows are hidden.
            if (size == 3) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
            //隐藏head中的item
            for (int i = 1; i < titleSettings.size(); i++) {
                int index = i + 1;
                String itemId = String.format("item%d", index);
                TextView txvTitle = (TextView) headView.findViewById(getResources().getIdentifier(itemId, "id", getPackageName()));
                txvTitle.setVisibility(View.GONE);
            }
            // i starts at 1, so setting k (counting from 0) lands in item(k+2) and uses sort slot
            // i - 1; item1 is left untouched.
            int i = 1;
            for (PbMyTitleSetting titleSetting : titleSettings) {
                int index = i + 1;
                String itemId = String.format("item%d", index);
                TextView txvTitle = (TextView) headView.findViewById(getResources().getIdentifier(itemId, "id", getPackageName()));

                String title = titleSetting.name;
                if (title != null && !title.isEmpty()) {
                    txvTitle.setText(title);
                    txvTitle.setVisibility(View.VISIBLE);
                }
                ViewGroup.LayoutParams params = txvTitle.getLayoutParams();
                params.width = QuoteFormatter.getDisplayMetrics(this).widthPixels * 2 / 9;
                txvTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                // Only sector lists (type 5) get a dropdown icon, a sort type, an unsorted state
                // and a click listener per column. For other types the sort arrays hold no views.
                if (listType == 5) {
                    Drawable drawable = getResources().getDrawable(R.drawable.pb_self_xiala);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    txvTitle.setCompoundDrawables(null, null, drawable, null);
                    sortTypes[i - 1] = Integer.valueOf(titleSetting.sortType);
                    sortStates[i - 1] = sortStateNone;
                    sortTextViews[i - 1] = txvTitle;
                }
                i++;
            }
            if (listType == 5) {
                for (int j = 0; j < sortTextViews.length; j++) {
                    sortTextViews[j].setOnClickListener(new SortClickListener());
                }
            }
        }
    }

    public ArrayList<PbNameTableItem> parseSortStockData(JSONObject json) {
        // Expects a reply shaped as Data, an array of objects each holding a Rank array of entries
        // with key 11 for the market and 10 for the contract, and reads only the first Data
        // element that has a Rank. When a name table exists for the market, getItemData completes
        // the item; otherwise the item carries only the two ids. Returns null when json is null,
        // Data is absent or no element has Rank, and an empty list when Rank is empty.
        ArrayList<PbNameTableItem> items = null;
        PbLog.i("PbHQPaiXuActivity", "Start parseSortStockData");
        if (json == null) {
            PbLog.e("PbHQPaiXuActivity", "Start parseSortStockData no data recieved");
        } else {
            JSONArray stockArray = (JSONArray) json.get("Data");
            if (stockArray != null) {
                int size = stockArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject theValue = (JSONObject) stockArray.get(i);
                    JSONArray listResult = (JSONArray) theValue.get("Rank");
                    if (listResult == null) {
                        continue;
                    }
                    int arrayCount = listResult.size();
                    items = new ArrayList<>(arrayCount);
                    for (int j = 0; j < arrayCount; j++) {
                        JSONObject obj = (JSONObject) listResult.get(j);
                        short marketId = (short) PbSTD.StringToInt(obj.getAsString("11"));
                        String contractId = obj.getAsString("10");
                        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                        PbNameTableItem item = new PbNameTableItem();
                        item.MarketID = marketId;
                        item.ContractID = contractId;
                        if (nameTable != null) {
                            nameTable.getItemData(item, marketId, contractId);
                        }
                        items.add(item);
                    }
                    break;
                }
                PbLog.i("PbHQPaiXuActivity", "end parseSortStockData");
                return items;
            }
            PbLog.e("PbHQPaiXuActivity", "end parseSortStockData no data recieved");
        }
        return items;
    }

    /**
     * 添加HorizontalScrollView，实现滚动同步
     */
    @Override
    public void addHViews(final PbCHScrollView scrollView) {
        // A scroll view added after others starts at the offset of the first one registered, so a
        // view created while the header is scrolled opens at the same columns. The scroll is
        // posted to listView's queue so it runs after the current work rather than immediately; an
        // offset of 0 needs no correction.
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.get(0).getScrollX();
            if (size != 0) {
                listView.post(new Runnable() {
                    public void run() {
                        scrollView.scrollTo(size, 0);
                    }
                });
            }
        }
        scrollViews.add(scrollView);
        // Only observer scroll views report edges and stops back to this activity.
        if (scrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
        }
    }

    private void subscribeVisibleStocks(String optionContent) {
        // Subscribes to push updates for the rows in the current window. It returns without
        // sending when stockList is empty or the PbModuleHQ module cannot be resolved. The window
        // is widened to at least 15 rows and cut at the end of the list: for example, first 30 and
        // last 36 covers rows 30 to 44. Each row becomes an object with market under 2 and
        // contract under 3, collected in array 1. A non-null optionContent is sent instead of the
        // built request.
        String content = "";
        if (stockList == null || stockList.size() <= 0) {
            return;
        }
        if (moduleHolder == null) {
            moduleHolder = new PbModuleObject();
        }
        if (moduleHolder.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleHolder);
        }
        if (moduleHolder.mModuleObj == null) {
            return;
        }
        ArrayList<PbNameTableItem> stocks = new ArrayList<>();
        if (lastVisiblePos < firstVisiblePos + 15) {
            lastVisiblePos = firstVisiblePos + 15;
        }
        // Keeps onScroll's clamp in step with the list that was just requested.
        stockCount = stockList.size();
        for(int i = firstVisiblePos; i < stockList.size() && i < lastVisiblePos; ++i) {
            PbNameTableItem item = stockList.get(i);
            stocks.add(item);
        }
        PbJSONArray stockArrays = new PbJSONArray();
        for (int i = 0; i < stocks.size(); i++) {
            PbNameTableItem tableItem = stocks.get(i);
            PbJSONObject theValue = new PbJSONObject();
            theValue.put("2", PbSTD.IntToString(tableItem.MarketID), false);
            theValue.put("3", tableItem.ContractID, false);
            stockArrays.add(theValue.getString());
        }
        PbJSONObject pbJSONObject = new PbJSONObject();
        pbJSONObject.put("1", stockArrays.getString(), true);
        if (optionContent == null) {
            content = pbJSONObject.toJSONString();
        } else {
            content = optionContent;
        }

        PbLog.d("HQPush request");
        if (moduleHolder.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) moduleHolder.mModuleObj).HQSubscribe(801300, 801300, 0, content);
        }
        PbLog.i("PbHQPaiXuActivity", content);
    }

    public void requestZQStockInfo(ArrayList<PbNameTableItem> stocks, String oContent) {
        // Uses the same window logic as subscribeVisibleStocks, applied to the given list, but
        // sends a one-off base-data query with market under 3 and contract under 4 inside array 2.
        // Its request number also goes into mRequestCode[0], replacing the subscription's, so slot
        // 0 holds whichever request was sent last.
        String content = "";
        if (stocks == null || stocks.size() <= 0) {
            return;
        }
        if (moduleHolder == null) {
            moduleHolder = new PbModuleObject();
        }
        if (moduleHolder.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleHolder);
        }
        if (moduleHolder.mModuleObj == null) {
            return;
        }
        ArrayList<PbNameTableItem> getStocks = new ArrayList<>();
        if (lastVisiblePos < firstVisiblePos + 15) {
            lastVisiblePos = firstVisiblePos + 15;
        }
        stockCount = stocks.size();
        for(int i = firstVisiblePos; i < stocks.size() && i < lastVisiblePos; ++i) {
            PbNameTableItem item = stocks.get(i);
            getStocks.add(item);
        }
        PbJSONArray stockArrays = new PbJSONArray();
        for (int i = 0; i < getStocks.size(); i++) {
            PbNameTableItem tableItem = getStocks.get(i);
            PbJSONObject theValue = new PbJSONObject();
            theValue.put("3", PbSTD.IntToString(tableItem.MarketID), false);
            theValue.put("4", tableItem.ContractID, false);
            stockArrays.add(theValue.getString());
        }
        PbJSONObject pbJSONObject = new PbJSONObject();
        pbJSONObject.put("2", stockArrays.getString(), true);
        if (oContent == null) {
            content = pbJSONObject.toJSONString();
        } else {
            content = oContent;
        }

        PbLog.d("HQPush request");
        if (moduleHolder.mModuleObj != null) {
            mRequestCode[0] = ((PbHQService) moduleHolder.mModuleObj).HQQueryBaseData(hqPageId, hqSubPageId, 2, content);
        }
        PbLog.i("PbHQPaiXuActivity", content);
    }

    @Override
    public void onClick(View v) {
        // Back finishes this screen; search opens PbStockSearchActivity on top of it.
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                this.finish();
                break;
            case R.id.img_public_head_right_search:
                Intent intent = new Intent();
                intent.setClass(PbHQPaiXuActivity.this, PbStockSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void fillFromTables(int listType, ArrayList<PbNameTable> tables) {
        // Concatenates the given tables in order, keeping only items that
        // MarketTypeUtil.isListedRecord accepts for a record built from the item's market,
        // contract and group flag. A null list leaves stockList and the adapter untouched; an
        // empty list clears stockList.
        if (tables != null) {
            this.stockList.clear();
            if (tables != null) {
                for (int i = 0; i < tables.size(); i++) {
                    PbNameTable nameTable = tables.get(i);
                    for (int j = 0; j < nameTable.mCodeTableList.size(); j++) {
                        PbStockRecord stockRecord = new PbStockRecord();
                        PbNameTableItem tableItem = nameTable.mCodeTableList.get(j);
                        stockRecord.MarketID = tableItem.MarketID;
                        stockRecord.ContractID = tableItem.ContractID;
                        stockRecord.GroupFlag = tableItem.GroupFlag;
                        if (MarketTypeUtil.isListedRecord(stockRecord)) {
                            stockList.add(tableItem);
                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void fillFromTable(int listType, PbNameTable nameTable) {
        // Single-table form of fillFromTables with the same filter; a null table leaves the
        // previous contents and does not notify the adapter.
        if (nameTable != null) {
            this.stockList.clear();
            for (int j = 0; j < nameTable.mCodeTableList.size(); j++) {
                PbStockRecord stockRecord = new PbStockRecord();
                PbNameTableItem tableItem = nameTable.mCodeTableList.get(j);
                stockRecord.MarketID = tableItem.MarketID;
                stockRecord.ContractID = tableItem.ContractID;
                stockRecord.GroupFlag = tableItem.GroupFlag;
                if (MarketTypeUtil.isListedRecord(stockRecord)) {
                    stockList.add(tableItem);
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 滚动状态改变时调用
     * 用来判断当前是否停止滚动
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When the list settles, uiHandler is set back to mHandler and the new window is
        // subscribed and queried; when a finger drag starts, uiHandler is cleared. A fling does
        // neither, so the requests wait for the idle state.
        if (scrollState == SCROLL_STATE_IDLE) {
            uiHandler = mHandler;
            subscribeVisibleStocks(null);
            requestZQStockInfo(stockList, null);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            uiHandler = null;
        }
    }

    /**
     * Dispatches on msg.what: 1000 is a query reply and 1002 refreshes the visible rows; 1000 also
     * runs the refresh after its own work. The function number, request number and JSON body come
     * from the message bundle.
     */
    public TradeLoginHandler mHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int msgFuncNo = bundle.getInt("functionNO");
            int msgRequestNo = bundle.getInt("requestNO");
            JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1000:
                    // 收到查询返回，根据请求号区分不同的请求
                    if (mRequestCode[1] == msgRequestNo && msgFuncNo == 30) {
                        // A reply counts as the sort result only when its request number equals
                        // mRequestCode[1] and its function number is 30, the value
                        // requestGeneralData sends. A null parse keeps the old rows. In either
                        // case the window is subscribed and queried again, because the reordered
                        // window now holds other stocks.
                        ArrayList<PbNameTableItem> tableItems = parseSortStockData(jsonObject);
                        if (tableItems != null) {
                            stockList.clear();
                            stockList.addAll(tableItems);
                        }
                        listAdapter.notifyDataSetChanged();
                        subscribeVisibleStocks(null);
                        requestZQStockInfo(stockList, null);
                    }
                    // falls through to refresh the visible rows
                case 1002: {
                    // The refreshed rows span the union of what the list shows now and the stored
                    // window. For example, a list showing 5 to 14 with a stored window of 3 to 18
                    // refreshes rows 3 to 17. Only rows whose freshly read quote has isbNewUpdated
                    // set are rebound, by passing the child view at that row's offset from the
                    // first visible position to getView.
                    int firstPos = Math.min(listView.getFirstVisiblePosition(), firstVisiblePos);
                    int lastPos = Math.max(listView.getLastVisiblePosition(), lastVisiblePos);
                    for (int i = firstPos; i < stockList.size(); i++) {
                        if (i >= lastPos) {
                            break;
                        }
                        PbNameTableItem tableItem = stockList.get(i);
                        if (tableItem != null) {
                            PbStockRecord stockRecord = new PbStockRecord();
                            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, tableItem.MarketID, tableItem.ContractID, true);
                            if (stockRecord.HQRecord.isbNewUpdated()) {
                                View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                                listAdapter.getView(i, view, listView);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    public void setDrawable(int upDownID, TextView textView) {
        // setCompoundDrawables draws nothing until the drawable has bounds, so the drawable is
        // first sized to its minimum width and height and then placed to the right of the text.
        Drawable drawable = getResources().getDrawable(upDownID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 根据单击项，对所有项进行排序
     */
    public void sortFieldById(int index, TextView item) {
        // Every other column is reset to unsorted with the dropdown icon, so only one column is
        // sorted at a time. The clicked column then steps through the shift cycle: from none it is
        // set to 4 and halved to 2, ascending with adType 0. The next click gives 1, descending
        // with adType 1, and the one after gives 0, which reloads the natural order through
        // loadStocksByType. index must be below sortTextViews.length.
        for (int i = 0; i < sortTextViews.length; i++) {
            if (index != i) {
                sortStates[i] = sortStateNone;
                Drawable drawable = getResources().getDrawable(R.drawable.pb_self_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortTextViews[i].setCompoundDrawables(null, null, drawable, null);
            }
        }

        if (sortStates[index] == sortStateNone) {
            sortStates[index] = sortStateStart;
            setDrawable(R.drawable.pb_self_xiala, item);
        }

        sortStates[index] = sortStates[index] >> 1;

        if (sortStates[index] == sortStateUp) {
            setDrawable(R.drawable.pb_zx_img_zdf, item);
            requestGeneralData(0, sortTypes[index]);
        } else if (sortStates[index] == sortStateDown) {
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, item);
            requestGeneralData(1, sortTypes[index]);
        } else if (sortStates[index] == sortStateNone) {
            setDrawable(R.drawable.pb_self_xiala, item);
            loadStocksByType();
        }
    }

    public void requestGeneralData(int adType, int sortType) {
        // Asks for the whole of stockList to be ordered, not just the visible window: adType goes
        // under 2, sortType under 3, and array 4 holds the market under 5 and the contract under 6
        // for each row. Nothing is sent until an earlier subscription or base-data request has
        // resolved moduleHolder. The request number goes into mRequestCode[1] so that mHandler can
        // recognise the reply.
        PbJSONArray array = new PbJSONArray();
        PbJSONObject obj = new PbJSONObject();

        PbJSONObject param = new PbJSONObject();
        param.put("2", PbSTD.IntToString(adType), false);
        param.put("3", PbSTD.IntToString(sortType), false);

        for (int i = 0; i < stockList.size(); i++) {
            PbNameTableItem stockRecord = stockList.get(i);
            obj = new PbJSONObject();
            obj.put("5", PbSTD.IntToString(stockRecord.MarketID), false);
            obj.put("6", stockRecord.ContractID, false);
            array.add(obj.getString());
        }
        param.put("4", array.getString(), true);

        String content = param.toJSONString();
        if (moduleHolder != null && moduleHolder.mModuleObj != null) {
            mRequestCode[1] = ((PbHQService) moduleHolder.mModuleObj).HQQueryGeneralData(hqPageId, hqSubPageId, 30, content);
        }
    }

    @Override
    public void onMenuItemClick(int position) {
        // position carries the menu id (100, 101 or 102), not a list index; the popup is dismissed
        // before acting.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }

        switch (position) {
            case 100:
                // 删自选
                if (inSelfStock) {
                    // Looks for the self-selected entry matching selectedCode by contract
                    // (ignoring case) and market; selIndex stays -1 when none matches. A
                    // non-negative result from delSelfStock counts as success and flips
                    // inSelfStock.
                    int count = PbSelfStockManager.getInstance().getSelfStockNum();
                    PbCodeInfo codeInfo = null;
                    int selIndex = -1;
                    for (int i = 0; i < count; i++) {
                        codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (codeInfo != null && selectedCode.ContractID.equalsIgnoreCase(codeInfo.ContractID) && selectedCode.MarketID == codeInfo.MarketID) {
                            selIndex = i;
                            break;
                        }
                    }
                    codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(selIndex);
                    int nRet = PbSelfStockManager.getInstance().delSelfStock(hqPageId, hqSubPageId, "3", codeInfo);
                    if (nRet >= 0) {
                        inSelfStock = false;
                        Toast.makeText(PbHQPaiXuActivity.this, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 加自选
                    ArrayList<PbCodeInfo> selfStockArray = new ArrayList<PbCodeInfo>(1);
                    // addSelfStock signals success with a non-negative result, an existing entry
                    // with -1 and a full list with -2; other negative results show no message.
                    selfStockArray.add(selectedCode);
                    int nRet = PbSelfStockManager.getInstance().addSelfStock(hqPageId, hqSubPageId, "3", selfStockArray);
                    if (nRet >= 0) {
                        inSelfStock = true;
                        Toast.makeText(PbHQPaiXuActivity.this, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (nRet == -1) {
                        Toast.makeText(PbHQPaiXuActivity.this, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (nRet == -2) {
                        Toast.makeText(PbHQPaiXuActivity.this, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 101:  // 快买
                // When the cloud token is empty and isNeedCheckRegLogin returns true for 802000,
                // the register page opens instead and nothing else happens.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbStockRecord currentStock = new PbStockRecord();
                // The latest quote for the pressed row is loaded into a new record. The buy page
                // opens, with true and 802101, only for markets that MarketTypeUtil accepts for
                // quick trading; for other markets nothing happens.
                PbHQDataManager.getInstance().getHQData(currentStock, selectedCode.MarketID, selectedCode.ContractID, false);
                if (MarketTypeUtil.isQuickTradeMarket(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    QuickTradeManager.getInstance().openOnlineTradePage(true, currentStock, 802101);
                }
                break;

            case 102: {
                // 快卖
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbStockRecord stockDetailInfo = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockDetailInfo, selectedCode.MarketID, selectedCode.ContractID, false);
                if (MarketTypeUtil.isQuickTradeMarket(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    QuickTradeManager.getInstance().openOnlineTradePage(false, stockDetailInfo, 802102);
                }
            }
            break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returns false, leaving the press unconsumed, for an empty list or a null row. Otherwise
        // it copies the row into selectedCode and relabels the popup: the first entry becomes add
        // or remove depending on whether the stock is already self-selected, followed by buy and
        // sell. Buying and selling are disabled for option and futures markets.
        boolean bRet = true;
        if (stockList == null || stockList.isEmpty()) {
            bRet = false;
            return bRet;
        }
        PbNameTableItem tableItem = stockList.get(position);
        if (tableItem == null) {
            bRet = false;
            return bRet;
        }
        selectedCode.ContractID = tableItem.ContractID;
        selectedCode.ContractName = tableItem.ContractName;
        selectedCode.MarketID = tableItem.MarketID;
        selectedCode.GroupFlag = tableItem.GroupFlag;
        selectedCode.GroupOffset = tableItem.GroupOffset;
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, popupItems);
            popupMenu.setActionPopupListener(this);
        }
        popupMenu.setOutsideTouchable(true);

        popupMenu.setItemText(1, "买入");
        popupMenu.setItemText(2, "卖出");
        if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
            inSelfStock = true;
            popupMenu.setItemText(0, "删自选");
        } else {
            inSelfStock = false;
            popupMenu.setItemText(0, "加自选");
        }
        if (MarketTypeUtil.isOptionMarket(selectedCode.MarketID, selectedCode.GroupFlag)
                || MarketTypeUtil.isFuturesMarket(selectedCode.MarketID, selectedCode.GroupFlag)) {
            popupMenu.setItemEnabled(101, false);
            popupMenu.setItemEnabled(102, false);
        } else {
            popupMenu.setItemEnabled(101, true);
            popupMenu.setItemEnabled(102, true);
        }

        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        // The popup is left-aligned with its top one row height above the pressed row, plus 5
        // pixels; for example, a row at y 800 with height 120 gives 685.
        int ypop = locations[1] - view.getHeight() + 5;
        popupMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, ypop);
        return bRet;
    }

    /**
     * Maps header views item2 to item18 onto sort slots 0 to 16, matching refreshTitleViews, which
     * puts slot k in item(k+2); clicks on any other view are ignored.
     */
    class SortClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item2: {
                    TextView item = (TextView) findViewById(R.id.item2);
                    sortFieldById(0, item);
                    break;
                }
                case R.id.item3: {
                    TextView item = (TextView) findViewById(R.id.item3);
                    sortFieldById(1, item);
                    break;
                }
                case R.id.item4: {
                    TextView item = (TextView) findViewById(R.id.item4);
                    sortFieldById(2, item);
                    break;
                }
                case R.id.item5: {
                    TextView item = (TextView) findViewById(R.id.item5);
                    sortFieldById(3, item);
                    break;
                }
                case R.id.item6: {
                    TextView item = (TextView) findViewById(R.id.item6);
                    sortFieldById(4, item);
                    break;
                }
                case R.id.item7: {
                    TextView item = (TextView) findViewById(R.id.item7);
                    sortFieldById(5, item);
                    break;
                }
                case R.id.item8: {
                    TextView item = (TextView) findViewById(R.id.item8);
                    sortFieldById(6, item);
                    break;
                }
                case R.id.item9: {
                    TextView item = (TextView) findViewById(R.id.item9);
                    sortFieldById(7, item);
                    break;
                }
                case R.id.item10: {
                    TextView item = (TextView) findViewById(R.id.item10);
                    sortFieldById(8, item);
                    break;
                }
                case R.id.item11: {
                    TextView item = (TextView) findViewById(R.id.item11);
                    sortFieldById(9, item);
                    break;
                }
                case R.id.item12: {
                    TextView item = (TextView) findViewById(R.id.item12);
                    sortFieldById(10, item);
                    break;
                }
                case R.id.item13: {
                    TextView item = (TextView) findViewById(R.id.item13);
                    sortFieldById(11, item);
                    break;
                }
                case R.id.item14: {
                    TextView item = (TextView) findViewById(R.id.item14);
                    sortFieldById(12, item);
                    break;
                }
                case R.id.item15: {
                    TextView item = (TextView) findViewById(R.id.item15);
                    sortFieldById(13, item);
                    break;
                }
                case R.id.item16: {
                    TextView item = (TextView) findViewById(R.id.item16);
                    sortFieldById(14, item);
                    break;
                }
                case R.id.item17: {
                    TextView item = (TextView) findViewById(R.id.item17);
                    sortFieldById(15, item);
                    break;
                }
                case R.id.item18: {
                    TextView item = (TextView) findViewById(R.id.item18);
                    sortFieldById(16, item);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
