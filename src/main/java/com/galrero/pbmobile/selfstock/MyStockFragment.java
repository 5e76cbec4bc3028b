/*
 * Shows the user's watchlist as a table: a fixed name column, up to fifty scrollable quote
 * columns, a marquee of index codes, sortable column headers and a long-press menu of trade
 * actions. Codes come from PbSelfStockManager. rebuildItems turns them into name-table items,
 * filters them by filterType and puts them into the static displayItems list. subscribeQuotes
 * sends the visible rows, their option underlyings and the index codes to the HQ module, and
 * handler messages with what 1002 redraw the rows whose quotes changed. A header click moves that
 * column through a three-step sort cycle and sorts displayItems in place; savedItems keeps the
 * unsorted order so it can be put back. messageHandler also handles trade, enquiry and login
 * replies, and a background thread waits until three login bits are all set.
 */
package com.galrero.pbmobile.selfstock;

import net.minidev.json.JSONObject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.QueryTimeoutManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ActionPopupItem;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbMarqueeView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PopupMenu;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.stockdetail.EntrustNum;
import com.galrero.pbmobile.trade.quick.OrderRetryManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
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
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The hosting activity must implement SelfStockScrollHost (enforced in onAttach), because header
 * and row scroll views are registered with it for synchronized horizontal scrolling. The fragment
 * is its own click, long-click, scroll-stop, popup-menu and query-ready callback.
 */
public class MyStockFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.OnScrollStopListener, PopupMenu.ActionPopupListener, QueryTimeoutManager.ReadyCallback {
    /**
     * menuLabels and menuCodes are parallel arrays: the label at index i belongs to the code at
     * index i. Menu positions 1 and 2 therefore hold codes 101 and 102, and onItemLongClick relies
     * on this when it relabels them by position.
     */
    private static final String[] menuLabels = {"删自选", "快买", "快卖", "询价", "预警", "条件单"};
    private static final int[] menuCodes = {100, 101, 102, 105, 103, 104};

    /**
     * True while the left header button opens the edit screen (command 803001). False while a
     * column sort is active, when the same button cancels the sort instead.
     */
    private boolean normalMode;

    private ImageView headSearchIcon;
    private ImageView headUpdateIcon;
    private TextView emptyHint;

    private TextView headTitleText;
    private TextView headLeftText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private PbCHScrollView headScrollView;
    private PbTListView stockListView;
    private SelfStockRightAdapter stockAdapter;
    private PopupMenu contextMenu;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private View rootView;
    private ArrayList<ActionPopupItem> menuEntries;


    /**
     * Static, so every instance and every re-created fragment shares this list. After
     * initPopupMenu creates it, it is only changed in place (clear, addAll, sort) and never
     * reassigned. The adapter receives this same reference in setupListAdapter.
     */
    private static ArrayList<PbNameTableItem> displayItems = null;
    /**
     * Static snapshot of displayItems in its unsorted order, taken by applySort. Cancelling or
     * cycling off a sort copies it back into displayItems.
     */
    private static ArrayList<PbNameTableItem> savedItems = null;
    /**
     * Bit set built from trade-module replies: 0x1 from function 6013, 0x2 from 6019 and 0x4 from
     * 6014. Written on the handler thread and read by the polling thread, hence volatile. Message
     * 10 resets it to 0.
     */
    private volatile int loginFlags = 0;
    /**
     * Set while a waitForLoginFlags thread is running, so a second 6019 reply does not start
     * another poller.
     */
    private volatile boolean loginPolling = false;
    /**
     * Set when the user cancels a sort with the left header button. The next header click then
     * starts at sortDescState, whatever the clicked column's stored mode is.
     */
    private boolean resortPending = false;
    /**
     * Markets for which onItemLongClick disables quick buy and quick sell; isIndexMarket scans
     * this array linearly.
     */
    public int[] indexMarketIds = new int[]{4000, 4001, 5000, 5001,
            5002, 5003, 5004, 7000,
            8000, 11000, 13000, 13001,
            13014, 13015};
    /**
     * Screen metrics read in initPopupMenu; buildHeaderColumns uses its width to size every quote
     * column.
     */
    private DisplayMetrics _windowSize;

    /**
     * 12 means unsorted. 13 makes the comparator put smaller values first, and 14 puts larger
     * values first. rebuildItems and applySort sort only when the value is not 12. Being static,
     * the state survives fragment re-creation.
     */
    private static int sortState = 12; //排序状态
    private static int sortStateAlt = 12; //交替排序状态
    /**
     * Set when the user leaves for search or edit, so the next applySort re-takes the savedItems
     * snapshot even if the list size is unchanged.
     */
    private static Boolean needResort = false;
    private TextView activeSortView;//当前激活状态的排序控件
    /**
     * filterIds pairs with filterLabels by index, and filterType holds one of the ids.
     * rebuildItems keeps items matching 101 to 106. 100, or any other value, falls to its default
     * branch and keeps every item.
     */
    private String[] filterLabels = {"全部", "股票", "期货", "期权", "现货", "贵金属", "外汇"};
    private int[] filterIds = {100, 101, 102, 103, 104, 105, 106};
    private int filterType = filterIds[0];
    private PbModuleObject spareModuleObj;
    private PbModuleObject hqModuleObj;
    private ArrayList<PbCodeInfo> selfCodeInfos;//自选代码列表
    private ArrayList<PbCodeInfo> indexCodeInfos;//指数列表
    /**
     * After rebuildItems this counts every watchlist code, including those filtered out or lacking
     * a name table. refreshAdapter and refreshVisibleRows reset it to displayItems.size(). It
     * decides whether the empty hint or the list is shown.
     */
    private int itemCount = 0;
    /**
     * Row window kept by the list's scroll listener and used by subscribeQuotes; the defaults
     * cover rows 0 to 19 before any scroll event.
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 20;
    private PbMarqueeView marqueeView;
    /**
     * Row index of the last long press. Every menu action reads its item through
     * stockAdapter.getItem with this index.
     */
    private int longPressIndex = -1;

    /**
     * Per-column sort modes. A click shifts the mode right by one bit, so the cycle runs 4 → 2
     * (sortDescState) → 1 (sortAscState) → 0 (sortOff). sortCycleState is only a starting value,
     * so a column coming from sortOff lands on 2.
     */
    private int sortOff = 0;
    private int sortDescState = 2;
    private int sortAscState = 1;
    private int sortCycleState = 4;
    public boolean sortActive = false;
    /**
     * Id of the field the comparator in applySort switches on; it is copied from columnIds when a
     * header is clicked.
     */
    private int sortColumn = 5;

    private int reqModuleId;
    private int reqSubId;

    /**
     * The host activity, cast in onAttach. initHeadScroll, refreshData, initListView and
     * onHorizontalScroll call it, so onAttach must have run before createView.
     */
    private SelfStockScrollHost listener;

    /**
     * Parallel arrays indexed by column position. Entry i belongs to header view item(i+2), holds
     * the title setting's numeric id and holds that column's sort mode.
     */
    private TextView[] columnViews;
    private int[] columnIds;
    private int[] columnSortModes;

    /**
     * Inflates the layout and wires the UI. The order matters: initPopupMenu creates displayItems
     * and reads the window metrics; initHeadViews finds the arrows and left text;
     * buildHeaderColumns then uses both; initListView hands displayItems to the adapter;
     * initMarquee loads indexCodeInfos, which subscribeQuotes iterates.
     */
    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_mystock_fragment, null);
        // Sets the UI id and message handler that BaseFragment and QuickTradeDismissListener
        // register, so replies for id 803000 reach messageHandler.
        uiId = 803000;
        handler = messageHandler;
        initPopupMenu();
        initHeadViews();
        buildHeaderColumns();
        initListView();
        initMarquee();
        return rootView;
    }

    @Override
    public void initPage() {
        super.initPage();

        normalMode = true;
        reqModuleId = 803000;
        reqSubId = 803000;
        spareModuleObj = new PbModuleObject();
        hqModuleObj = new PbModuleObject();
        selfCodeInfos = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The data is refreshed only when isHidden() returns false.
        if (!isHidden()) {
            refreshData();
        }
    }

    /**
     * Brings the page up to date whenever it becomes visible. It resets horizontal scrolling,
     * rebinds the list to the UI listener, rebuilds the header and adapter if the column
     * configuration changed, then reloads the watchlist with the filter reset to all, resubscribes
     * quotes and syncs the watchlist.
     */
    private void refreshData() {
        if (listener != null) {
            listener.resetToPosSelf();
            // After the host resets the scroll position the view sits at the left edge, so there
            // is nothing further left to hint at.
            leftArrow.setVisibility(View.INVISIBLE);
        }
        stockListView.setPbUIListener(PbUIManager.getInstance().getUIListener(uiId));
        // A new column set needs new header views and a new adapter. Scrolling the header back to
        // 0 keeps it aligned with the rows that were reset above.
        if (titleSettingsChanged()) {
            buildHeaderColumns();
            setupListAdapter();
            headScrollView.scrollTo(0, 0);
        }
        refreshAdapter();
        // The filter goes back to "all" (id 100) before reloading, so rebuildItems keeps every
        // code.
        filterType = filterIds[0];
        reloadSelfStocks();
        subscribeQuotes(false);
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshData();
        }
        else {
            PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }

    /**
     * Creates the shared displayItems list on first use and reads the screen metrics that
     * buildHeaderColumns needs. It then builds one popup entry per label/code pair, all styled the
     * same way, and registers this fragment as the popup's listener.
     */
    private void initPopupMenu() {
        if (displayItems == null) {
            displayItems = new ArrayList<PbNameTableItem>();
        }

        _windowSize = QuoteFormatter.getDisplayMetrics(hostActivity);

        menuEntries = new ArrayList<>(menuLabels.length);
        // Bounded by both arrays, so a length mismatch drops the extra entries instead of
        // throwing.
        for (int i = 0; i < menuLabels.length && i < menuCodes.length; i++) {
            ActionPopupItem menuItem = new ActionPopupItem();
            menuItem.title = menuLabels[i];
            menuItem.backgroundResId = R.drawable.pb_quick_trade_btn_selector;
            menuItem.id = menuCodes[i];
            menuItem.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
            // The dimension resource is in pixels; QuoteFormatter.px2dp converts it before it is
            // used as the text size.
            menuItem.textSize = QuoteFormatter.px2dp(hostActivity, hostActivity.getResources().getDimension(R.dimen.pb_font_13));
            menuEntries.add(menuItem);
        }
        contextMenu = new PopupMenu(hostActivity, menuEntries);
        contextMenu.setActionPopupListener(this);
    }

    /**
     * Finds the header controls and the empty-list hint, makes all four header controls visible
     * and routes their clicks to onClick. The hint shares the search icon's click path.
     */
    private void initHeadViews() {
        headLeftText = (TextView) rootView.findViewById(R.id.tv_public_head_left);
        headTitleText = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        headSearchIcon = (ImageView) rootView.findViewById(R.id.img_public_head_right_search);
        headUpdateIcon = (ImageView) rootView.findViewById(R.id.img_public_head_right_update);

        headLeftText.setVisibility(View.VISIBLE);
        headTitleText.setVisibility(View.VISIBLE);
        headSearchIcon.setVisibility(View.VISIBLE);
        headUpdateIcon.setVisibility(View.VISIBLE);

        headUpdateIcon.setOnClickListener(this);
        headLeftText.setText(R.string.IDS_BianJi);
        headLeftText.setOnClickListener(this);
        headTitleText.setText(R.string.IDS_ZiXuan);
        headSearchIcon.setOnClickListener(this);

        leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        emptyHint = (TextView) rootView.findViewById(R.id.tv_pb_mystock_add);
        emptyHint.setOnClickListener(this);
    }

    /**
     * Reports whether the global column configuration differs from the one used to build the
     * header: a null cache, a different size or any element that fails isEQuqla counts as changed.
     * The comparison is by position, so the same columns in a new order also count as changed.
     */
    private boolean titleSettingsChanged() {
        ArrayList<PbMyTitleSetting> newTitleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        if (titleSettings == null || titleSettings.size() != newTitleSettings.size()) {
            return true;
        }

        for (int i = 0; i < newTitleSettings.size(); i++) {
            if (!newTitleSettings.get(i).isEQuqla(titleSettings.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the header for the current title settings: it hides all fifty quote slots, then
     * shows and sizes one per setting, fills the parallel column arrays and attaches sort
     * listeners. Rebuilding clears any active sort and puts back the saved order.
     */
    private void buildHeaderColumns() {
        //改变标题栏的字段
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.hv_head);
        titleSettings = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        int colNum = titleSettings.size();

        columnViews = new TextView[colNum];
        columnIds = new int[colNum];
        columnSortModes = new int[colNum];

        leftArrow.setVisibility(View.INVISIBLE);
        // The name column takes 3/9 of the width and each quote column 2/9, so the name column and
        // three quote columns fill the screen. With more than three columns some are off-screen,
        // so the right arrow is shown.
        if (colNum > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // Runs from i = 1 to 50 with the id built from i + 1, so it hides item2 through item51.
        // item1, the fixed name column, stays visible.
        for (int i = 1; i < 51; i++) {
            String strId_item = String.format("item%d", i + 1);
            TextView view = (TextView) layout.findViewById(getResources().getIdentifier(strId_item, "id", hostActivity.getPackageName()));
            view.setVisibility(View.GONE);
        }

        int i = 1;
        TextView view = null;
        // Column i (starting at 1) fills slot item(i+1) and array index i - 1. For example, the
        // first setting goes to item2 and index 0, which HeaderSortClickListener maps back to
        // index 0.
        for (PbMyTitleSetting item : titleSettings) {
            String strId_item = String.format("item%d", i + 1);
            view = (TextView) layout.findViewById(getResources().getIdentifier(strId_item, "id", hostActivity.getPackageName()));
            String strText = item.name;
            // A setting with an empty name keeps its slot hidden, but the slot is still sized,
            // given a sort arrow and stored in the column arrays.
            if (strText != null && !strText.isEmpty()) {

                if (view == null) {
                    return;
                }
                view.setText(strText);
                view.setVisibility(View.VISIBLE);

            }
            view.getLayoutParams();

            // Example: on a 1080-pixel-wide screen each quote column is 240 pixels wide, and the
            // name column set in initHeadScroll is 360.
            view.getLayoutParams().width = (_windowSize.widthPixels * 2) / 9;

            view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            view.setPadding(0, 0, 20, 0);
            Drawable m = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            m.setBounds(0, 0, m.getMinimumWidth(), m.getMinimumHeight());
            view.setCompoundDrawables(null, null, m, null);

            // item.id is a numeric string here. It becomes the sortColumn value that the
            // comparator in applySort switches on.
            columnIds[i - 1] = Integer.valueOf(item.id);
            columnSortModes[i - 1] = sortOff;
            columnViews[i - 1] = view;
            i++;
        }

        // A new listener per column; each resolves its column from the clicked view id.
        for (TextView tView : columnViews) {
            tView.setOnClickListener(new HeaderSortClickListener());
        }

        // A new header has no sorted column, so every sort flag returns to the unsorted state and
        // the left button goes back to edit mode.
        sortActive = false;
        headLeftText.setText("编辑");
        normalMode = true;
        sortState = 12;
        sortStateAlt = 12;
        // Restoring from the snapshot undoes any sort left from before the rebuild. The adapter is
        // notified only if it already exists, since on first creation setupListAdapter runs after
        // this method.
        if (savedItems != null){
            displayItems.clear();
            displayItems.addAll(savedItems);
        }
        if (stockAdapter != null) {
            stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps header view ids item2 through item51 to column indexes 0 through 49 and passes the
     * clicked label to onColumnSortClick. Ids outside that range are ignored.
     */
    class HeaderSortClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The view is looked up again from rootView by id rather than using v; both refer to
            // the same header slot.
            int id = v.getId();
            if (id == R.id.item2) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item2);
                onColumnSortClick(0, sortLabel);
            } else if (id == R.id.item3) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item3);
                onColumnSortClick(1, sortLabel);
            } else if (id == R.id.item4) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item4);
                onColumnSortClick(2, sortLabel);
            } else if (id == R.id.item5) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item5);
                onColumnSortClick(3, sortLabel);
            } else if (id == R.id.item6) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item6);
                onColumnSortClick(4, sortLabel);
            } else if (id == R.id.item7) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item7);
                onColumnSortClick(5, sortLabel);
            } else if (id == R.id.item8) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item8);
                onColumnSortClick(6, sortLabel);
            } else if (id == R.id.item9) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item9);
                onColumnSortClick(7, sortLabel);
            } else if (id == R.id.item10) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item10);
                onColumnSortClick(8, sortLabel);
            } else if (id == R.id.item11) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item11);
                onColumnSortClick(9, sortLabel);
            } else if (id == R.id.item12) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item12);
                onColumnSortClick(10, sortLabel);
            } else if (id == R.id.item13) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item13);
                onColumnSortClick(11, sortLabel);
            } else if (id == R.id.item14) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item14);
                onColumnSortClick(12, sortLabel);
            } else if (id == R.id.item15) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item15);
                onColumnSortClick(13, sortLabel);
            } else if (id == R.id.item16) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item16);
                onColumnSortClick(14, sortLabel);
            } else if (id == R.id.item17) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item17);
                onColumnSortClick(15, sortLabel);
            } else if (id == R.id.item18) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item18);
                onColumnSortClick(16, sortLabel);
            } else if (id == R.id.item19) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item19);
                onColumnSortClick(17, sortLabel);
            } else if (id == R.id.item20) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item20);
                onColumnSortClick(18, sortLabel);
            } else if (id == R.id.item21) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item21);
                onColumnSortClick(19, sortLabel);
            } else if (id == R.id.item22) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item22);
                onColumnSortClick(20, sortLabel);
            } else if (id == R.id.item23) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item23);
                onColumnSortClick(21, sortLabel);
            } else if (id == R.id.item24) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item24);
                onColumnSortClick(22, sortLabel);
            } else if (id == R.id.item25) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item25);
                onColumnSortClick(23, sortLabel);
            } else if (id == R.id.item26) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item26);
                onColumnSortClick(24, sortLabel);
            } else if (id == R.id.item27) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item27);
                onColumnSortClick(25, sortLabel);
            } else if (id == R.id.item28) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item28);
                onColumnSortClick(26, sortLabel);
            } else if (id == R.id.item29) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item29);
                onColumnSortClick(27, sortLabel);
            } else if (id == R.id.item30) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item30);
                onColumnSortClick(28, sortLabel);
            } else if (id == R.id.item31) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item31);
                onColumnSortClick(29, sortLabel);
            } else if (id == R.id.item32) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item32);
                onColumnSortClick(30, sortLabel);
            } else if (id == R.id.item33) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item33);
                onColumnSortClick(31, sortLabel);
            } else if (id == R.id.item34) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item34);
                onColumnSortClick(32, sortLabel);
            } else if (id == R.id.item35) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item35);
                onColumnSortClick(33, sortLabel);
            } else if (id == R.id.item36) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item36);
                onColumnSortClick(34, sortLabel);
            } else if (id == R.id.item37) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item37);
                onColumnSortClick(35, sortLabel);
            } else if (id == R.id.item38) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item38);
                onColumnSortClick(36, sortLabel);
            } else if (id == R.id.item39) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item39);
                onColumnSortClick(37, sortLabel);
            } else if (id == R.id.item40) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item40);
                onColumnSortClick(38, sortLabel);
            } else if (id == R.id.item41) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item41);
                onColumnSortClick(39, sortLabel);
            } else if (id == R.id.item42) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item42);
                onColumnSortClick(40, sortLabel);
            } else if (id == R.id.item43) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item43);
                onColumnSortClick(41, sortLabel);
            } else if (id == R.id.item44) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item44);
                onColumnSortClick(42, sortLabel);
            } else if (id == R.id.item45) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item45);
                onColumnSortClick(43, sortLabel);
            } else if (id == R.id.item46) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item46);
                onColumnSortClick(44, sortLabel);
            } else if (id == R.id.item47) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item47);
                onColumnSortClick(45, sortLabel);
            } else if (id == R.id.item48) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item48);
                onColumnSortClick(46, sortLabel);
            } else if (id == R.id.item49) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item49);
                onColumnSortClick(47, sortLabel);
            } else if (id == R.id.item50) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item50);
                onColumnSortClick(48, sortLabel);
            } else if (id == R.id.item51) {
                TextView sortLabel = (TextView) rootView.findViewById(R.id.item51);
                onColumnSortClick(49, sortLabel);
            }
        }

    }

    /**
     * Sizes the header row (name column 3/9 of the screen width, every present quote slot 2/9). It
     * then makes the header scroll view the only one registered with the host, so rows scroll
     * together with it.
     */
    private void initHeadScroll() {
        headScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
        headRowView = rootView.findViewById(R.id.hv_head);

        //改变标题栏宽度
        DisplayMetrics _windowSize = QuoteFormatter.getDisplayMetrics(hostActivity);
        int nDensity = _windowSize.widthPixels;

        View colView = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams _colLayoutParams = colView.getLayoutParams();
        // Example: 1080 × 3 / 9 = 360 pixels for item1.
        _colLayoutParams.width = (nDensity) * 3 / 9;
        colView.setLayoutParams(_colLayoutParams);

        for (int i = 1; i < 51; i++) {
            String strId_item = String.format("item%d", i + 1);
            View pView = headRowView.findViewById(getResources().getIdentifier(strId_item, "id", hostActivity.getPackageName()));
            if (pView != null) {
                ViewGroup.LayoutParams layoutParams = pView.getLayoutParams();
                layoutParams.width = (nDensity) * 2 / 9;

                pView.setLayoutParams(layoutParams);
            }
        }
        // Clearing first keeps a rebuilt header from being registered next to a stale one.
        listener.clearSelfHScrollView();
        listener.addSelfHScrollView(headScrollView);
    }

    /**
     * Creates a new adapter over the shared displayItems list and attaches it. It is called again
     * from refreshData when the column set changes, so the adapter reloads its titles from the
     * current configuration.
     */
    private void setupListAdapter() {
        if (stockListView == null) {
            stockListView = (PbTListView) rootView.findViewById(R.id.lv_pb_mystock_listview);
        }
        // The adapter receives displayItems itself, which is why every later change to the list is
        // made in place followed by notifyDataSetChanged.
        stockAdapter = new SelfStockRightAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(), this, displayItems, false, 50, 803000, hostActivity);
        stockListView.setAdapter(stockAdapter);
        stockAdapter.reloadTitles();
    }

    /**
     * Attaches the adapter, shows the empty hint or the list depending on itemCount, and tracks
     * the visible row range for quote subscriptions. It ends with initHeadScroll so the header is
     * registered with the host.
     */
    private void initListView() {
        setupListAdapter();

        // In createView itemCount is still 0, so the empty hint shows until reloadSelfStocks finds
        // codes.
        if (itemCount <= 0) {
            emptyHint.setVisibility(View.VISIBLE);
            stockListView.setVisibility(View.GONE);
        } else {
            emptyHint.setVisibility(View.GONE);
            stockListView.setVisibility(View.VISIBLE);
        }

        stockListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Subscriptions follow the rows on screen: once scrolling stops, the newly visible
                // rows are subscribed.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    subscribeQuotes(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only records the window; subscribing waits for the idle state.
                firstVisibleIndex = firstVisibleItem;
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
                // Example: itemCount 8, first 3, 10 visible gives 13, clamped to 7. With no items
                // the value becomes -1.
                if (lastVisibleIndex >= itemCount) {
                    lastVisibleIndex = itemCount - 1;
                }
            }
        });
        stockListView.setOnItemLongClickListener(this);

        // initView is called after the listeners are attached.
        stockListView.initView();

        if (listener != null) {
            listener.resetToPosSelf();
        }

        initHeadScroll();
    }

    /**
     * Loads the index code list once (it is kept if already set) and passes it to the marquee.
     * subscribeQuotes later appends these same codes to every subscription.
     */
    private void initMarquee() {
        marqueeView = (PbMarqueeView) rootView.findViewById(R.id.ind_pb_mystock_marquee);
        if (indexCodeInfos == null) {
            indexCodeInfos = PbGlobalData.getInstance().getHSZhiShuArray();
        }
        marqueeView.setCodeList(indexCodeInfos);
        marqueeView.refresh();
    }

    /**
     * Handles the header and empty-hint clicks. Search and the empty hint open the search screen;
     * the refresh icon resubscribes quotes; the left text either opens the edit screen or, while a
     * sort is active, cancels the sort.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_pb_mystock_add || i == R.id.img_public_head_right_search) {
            Intent intent = new Intent();
            intent.setClass(hostActivity, PbStockSearchActivity.class);
            startActivity(intent);
            // The user may add codes on the search screen, so the next applySort re-takes its
            // unsorted snapshot.
            needResort = true;
        } else if (i == R.id.img_public_head_right_update) {
            subscribeQuotes(false);
        } else if (i == R.id.tv_public_head_left) {
            if (normalMode) {
                Intent intent = new Intent();
                PbUICommand cmd = new PbUICommand(803001, hostActivity, intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
                needResort = true;
            } else if (!normalMode) {
                normalMode = true;
                headLeftText.setText("编辑");
                sortState = 12; //恢复原始排序
                Drawable m = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                m.setBounds(0, 0, m.getMinimumWidth(), m.getMinimumHeight());
                if (activeSortView != null) {
                    activeSortView.setCompoundDrawables(null, null, m, null);
                }
                sortActive = false;
                sortState = 12;
                sortStateAlt = 12;
                if (savedItems != null) {
                    displayItems.clear();
                    displayItems.addAll(savedItems);
                    // The adapter is notified only when a snapshot exists; without one the list
                    // was never sorted.
                    stockAdapter.notifyDataSetChanged();
                }
                // The next header click will start at sortDescState even if that column's stored
                // mode is different.
                resortPending = true;
            }
        }
    }

    /**
     * Rebuilds displayItems from the watchlist for the current filter, then chooses between the
     * empty hint and the list. itemCount counts watchlist codes, so a filter matching nothing
     * still shows the list.
     */
    private void reloadSelfStocks() {
        //根据过滤类型（股票、期货、期权等）获取自选股的数据到 displayItems内
        rebuildItems();
        if (itemCount <= 0) {
            emptyHint.setVisibility(View.VISIBLE);
            stockListView.setVisibility(View.GONE);
        } else {
            emptyHint.setVisibility(View.GONE);
            stockListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the current rows, scrolls back to the top and redraws all of them. onReady runs it
     * once QueryTimeoutManager reports ready.
     */
    private void refreshAdapter() {
        itemCount = displayItems.size();
        stockListView.setSelection(0);
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws only the rows on screen whose quote changed since the last read, or every visible
     * row when forceUpdate is true, by calling getView with the existing row view.
     */
    private void refreshVisibleRows(boolean forceUpdate) {
        itemCount = displayItems.size();
        int rangeStart = Math.max(stockListView.getFirstVisiblePosition(), 0);
        // Example: first visible 10 with 6 children gives an end of 17, capped at the list size,
        // so rows 10 to 16 are checked.
        int rangeEnd = Math.min(stockListView.getChildCount() + rangeStart + 1, displayItems.size());

        for (int i = rangeStart; i < rangeEnd; i++) {
            PbNameTableItem nameTableItem = displayItems.get(i);
            if (nameTableItem != null) {
                PbStockRecord record = new PbStockRecord();
                // Each market type has its own HQ data store, so the record is read from the store
                // matching the item.
                if (MarketTypeUtil.isStockOption(nameTableItem.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().getData(record, nameTableItem.MarketID, nameTableItem.ContractID, true);
                } else if (MarketTypeUtil.isFuturesOption(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, nameTableItem.MarketID, nameTableItem.ContractID, true);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().getData(record, nameTableItem.MarketID, nameTableItem.ContractID, true);
                }
                // isbNewUpdated marks a record changed since the last read. Forcing is used after
                // a subscription reply, when any row may have new data.
                if ((record.HQRecord != null && record.HQRecord.isbNewUpdated()) || forceUpdate) {
                    // The child index is relative to the first visible position, and the view is
                    // refreshed in place through getView.
                    View cell = stockListView.getChildAt(i - stockListView.getFirstVisiblePosition());
                    stockAdapter.getView(i, cell, stockListView);
                }
            }
        }
    }

    /**
     * Copies the watchlist codes, looks each one up in its market's name table and keeps the items
     * that pass the filterType branch. An active sort is applied again and the adapter is
     * notified. Null codes and codes whose market has no name table are skipped.
     */
    private void rebuildItems() {
        if (selfCodeInfos == null) {
            selfCodeInfos = new ArrayList<PbCodeInfo>();
        }
        // selfCodeInfos is refilled on each call, so codes removed from the manager disappear.
        selfCodeInfos.clear();

        //获取自选股列表
        ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
        if (selfStockList != null && selfStockList.size() > 0) {
            selfCodeInfos.addAll(selfStockList);
        }

        itemCount = selfCodeInfos.size();
        displayItems.clear();

        for (int i = 0; i < itemCount; i++) {
            PbCodeInfo codeInfo = selfCodeInfos.get(i);
            if (codeInfo == null) {
                continue;
            }

            // An item is built only when the market's name table exists; getItemData fills it from
            // the market and contract ids.
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if (nameTable != null) {
                PbNameTableItem nameTableItem = new PbNameTableItem();
                nameTable.getItemData(nameTableItem, codeInfo.MarketID, codeInfo.ContractID);

                // 101 keeps stocks; 102 keeps futures and futures options; 103 keeps stock
                // options; 104 keeps spot; 105 keeps precious metals; 106 keeps forex. Any other
                // value keeps everything.
                switch (filterType) {
                    case 101:
                        if (MarketTypeUtil.isStock(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                            displayItems.add(nameTableItem);
                        }
                        break;
                    case 102:
                        if (MarketTypeUtil.isFutures(nameTableItem.MarketID, nameTableItem.GroupFlag) || MarketTypeUtil.isFuturesOption(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                            displayItems.add(nameTableItem);
                        }
                        break;
                    case 103:
                        if (MarketTypeUtil.isStockOption(nameTableItem.MarketID)) {
                            displayItems.add(nameTableItem);
                        }
                        break;
                    case 104:
                        if (MarketTypeUtil.isSpot(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                            displayItems.add(nameTableItem);
                        }
                        break;
                    case 105:
                        if (MarketTypeUtil.isPreciousMetal(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                            displayItems.add(nameTableItem);
                        }
                        break;
                    case 106:
                        if (MarketTypeUtil.isForex(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                            displayItems.add(nameTableItem);
                        }
                        break;
                    default:
                        displayItems.add(nameTableItem);
                        break;
                }
            }
        }
        // Keeps a chosen sort after a reload. applySort also re-takes the snapshot when the row
        // count changed.
        if (sortState != 12) { //处于排序状态时需要重新排序
            applySort();
        }

        stockAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one subscription request and sends it to the HQ module under id 803000. The request
     * covers the visible rows (at least 15), the underlying of each option row found, and every
     * index code. With refreshIndexOnly true the array stays empty, so the request lists no codes.
     * Nothing is sent if the HQ module cannot be found.
     */
    private void subscribeQuotes(boolean refreshIndexOnly) {
        if (hqModuleObj == null) {
            hqModuleObj = new PbModuleObject();
        }
        // The module is looked up on demand and kept in hqModuleObj for later calls.
        if (hqModuleObj.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObj);
        }
        if (hqModuleObj.mModuleObj != null) {
            PbJSONArray jsonArray = new PbJSONArray();
            if (!refreshIndexOnly) {
                //重新处理界面上可见项需刷新的问题
                if (lastVisibleIndex < firstVisibleIndex + 15) {
                    lastVisibleIndex = firstVisibleIndex + 15;
                }
                for (int i = firstVisibleIndex; i < displayItems.size() && i < lastVisibleIndex; i++) {
                    PbNameTableItem nameTableItem = displayItems.get(i);
                    if (nameTableItem != null) {
                        // Option rows also subscribe their underlying, taken from the option
                        // record's StockMarket and StockCode, when the HQ store has both the
                        // option and the underlying.
                        if (MarketTypeUtil.isStockOption(nameTableItem.MarketID)) {
                            PbStockRecord optionRecord = new PbStockRecord();
                            if (PbHQDataManager.getInstance().getHQData_QQ().getData(optionRecord, nameTableItem.MarketID, nameTableItem.ContractID, false)
                                    && optionRecord != null && optionRecord.OptionRecord != null) {
                                PbStockRecord biaoDiRecord = new PbStockRecord();
                                if (PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDiRecord, optionRecord.OptionRecord.StockMarket, optionRecord.OptionRecord.StockCode)) {
                                    PbJSONObject item = new PbJSONObject();
                                    item.put("2", PbSTD.IntToString(biaoDiRecord.MarketID), false);
                                    item.put("3", biaoDiRecord.ContractID, false);
                                    jsonArray.add(item.getString());
                                }
                            }
                        } else if (MarketTypeUtil.isFuturesOption(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                            PbStockRecord optionRecord = new PbStockRecord();
                            if (PbHQDataManager.getInstance().getHQData_QHQQ().getData(optionRecord, nameTableItem.MarketID, nameTableItem.ContractID, false)
                                    && optionRecord != null && optionRecord.OptionRecord != null) {
                                PbStockRecord biaoDiRecord = new PbStockRecord();
                                if (PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaoDiRecord, optionRecord.OptionRecord.StockMarket, optionRecord.OptionRecord.StockCode)) {
                                    PbJSONObject item = new PbJSONObject();
                                    item.put("2", PbSTD.IntToString(biaoDiRecord.MarketID), false);
                                    item.put("3", biaoDiRecord.ContractID, false);
                                    jsonArray.add(item.getString());
                                }
                            }
                        }
                        // Each code becomes an object with key "2" holding the market id as a
                        // string and key "3" holding the contract id, the same shape as the
                        // underlying entries above.
                        PbJSONObject item = new PbJSONObject();
                        item.put("2", PbSTD.IntToString(nameTableItem.MarketID), false);
                        item.put("3", nameTableItem.ContractID, false);
                        jsonArray.add(item.getString());
                    }
                }
                // indexCodeInfos must already have been loaded by initMarquee; these entries are
                // added on every full subscription.
                for (int i = 0; i < indexCodeInfos.size(); i++) {
                    PbCodeInfo indexItem = indexCodeInfos.get(i);
                    if (indexItem != null) {
                        PbJSONObject item = new PbJSONObject();
                        item.put("2", PbSTD.IntToString(indexItem.MarketID), false);
                        item.put("3", indexItem.ContractID, false);
                        jsonArray.add(item.getString());
                    }
                }
            }

            // The array is nested as a string under key "1", and the whole object's JSON text is
            // the subscription argument.
            PbJSONObject param = new PbJSONObject();
            param.put("1", jsonArray.getString(), true);

            String strSubscribe = param.toJSONString();
            ((PbHQService) hqModuleObj.mModuleObj).HQSubscribe(803000, 803000, 0, strSubscribe);
        }
    }

    /**
     * Prepares and shows the row menu. It records the row, enables or relabels buy and sell for
     * the item's market type, hides either the enquiry entry or buy/sell for futures options, and
     * sets the alert and conditional-order entries from cloud-trade support. The menu is placed at
     * the row's left edge. Returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //首先确保 contextMenu不是空
        if (contextMenu == null) {
            // The menu is recreated if needed from the same entries and listener that
            // initPopupMenu uses.
            contextMenu = new PopupMenu(hostActivity, menuEntries);
            contextMenu.setActionPopupListener(this);
        }
        contextMenu.setOutsideTouchable(true);
        // Stored before the checks so onMenuItemClick acts on this row.
        longPressIndex = position;

        //然后更新具体的选项有效性
        if (position < displayItems.size()) {
            // Buy and sell (101, 102) are disabled for markets that quick trade excludes or does
            // not support, for precious metals that are not tradable, and for index markets.
            PbNameTableItem nameTableItem = displayItems.get(position);

            //-基础交易菜单有效性
            if (MarketTypeUtil.isQuickTradeExcluded(nameTableItem.MarketID, nameTableItem.GroupFlag)
                    || MarketTypeUtil.isQuickTradeUnsupported(nameTableItem.MarketID, nameTableItem.GroupFlag)
                    || (MarketTypeUtil.isPreciousMetal(nameTableItem.MarketID, nameTableItem.GroupFlag) && !MarketTypeUtil.isTradablePreciousMetal(nameTableItem.MarketID, nameTableItem.GroupFlag))
                    || isIndexMarket(nameTableItem.MarketID)) {
                contextMenu.setItemEnabled(101, false);
                contextMenu.setItemEnabled(102, false);
            } else {
                contextMenu.setItemEnabled(101, true);
                contextMenu.setItemEnabled(102, true);
            }

            // For stocks and tradable precious metals, positions 1 and 2 (codes 101 and 102) get
            // the plain buy/sell labels, because onMenuItemClick opens a full trade page for them;
            // other markets get the quick-trade labels.
            if (MarketTypeUtil.isTradablePreciousMetal(nameTableItem.MarketID, nameTableItem.GroupFlag)
                    || MarketTypeUtil.isStock(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                contextMenu.setItemText(1, "买入");
                contextMenu.setItemText(2, "卖出");
            }else{
                contextMenu.setItemText(1, "快买");
                contextMenu.setItemText(2, "快卖");
            }

            //-期权菜单有效性
            if (MarketTypeUtil.isFuturesOption(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, false);
                // Field 5 of the option's quote, parsed as a float, decides which entries a
                // futures option shows.
                float settlement = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord, 5));

                // A zero value hides buy and sell and leaves the enquiry entry (105). Any other
                // value hides the enquiry entry instead. Non-option rows always hide 105.
                if (settlement == 0) {
                    ArrayList<Integer> menuList = new ArrayList<Integer>();
                    menuList.add(101);
                    menuList.add(102);
                    contextMenu.setHiddenItems(menuList);

                } else {
                    ArrayList<Integer> menuList = new ArrayList<Integer>();
                    menuList.add(105);

                    contextMenu.setHiddenItems(menuList);

                }
            } else {
                ArrayList<Integer> menuList = new ArrayList<Integer>();
                menuList.add(105);
                contextMenu.setHiddenItems(menuList);
            }

            //-云交易菜单有效性
            boolean isYTZCloud = PbGlobalData.getInstance().checkCloudTradeSupport(nameTableItem.MarketID, nameTableItem.GroupFlag);
            // The check with -1, -1 decides whether the alert (103) and conditional-order (104)
            // entries appear at all; the per-item check then enables or greys them out.
            if (!PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1)) {
                contextMenu.setItemVisible(103, false);
                contextMenu.setItemVisible(104, false);
            } else if (isYTZCloud) {
                contextMenu.setItemEnabled(103, true);
                contextMenu.setItemEnabled(104, true);
            } else {
                contextMenu.setItemEnabled(103, false);
                contextMenu.setItemEnabled(104, false);
            }
        }
        // x stays 0, so the menu is aligned with the screen's left edge.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = 0;
        view.getLocationOnScreen(location);
        int y = location[1];
        // The menu's top is placed one row height above the row, plus 5 pixels. Example: a row at
        // y 600 with height 120 puts the menu at y 485.
        contextMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y - view.getHeight() + 5);
        return true;
    }

    /**
     * Closes the menu and runs the chosen action on the long-pressed row: 100 deletes it from the
     * watchlist, 101 and 102 buy and sell, 105 opens the futures-option trade, 104 opens the
     * conditional-order trade and 103 opens the alert page.
     */
    @Override
    public void onMenuItemClick(int actionId) {
        if (contextMenu != null && contextMenu.isShowing()) {
            contextMenu.dismiss();
        }
        switch (actionId) {
            case 100: {
                // The manager's own list is searched for the row's contract (case-insensitive) and
                // market, since the displayed row index no longer matches it once a filter or sort
                // is applied. When nothing matches, -1 is passed to getSelfStockByIndex.
                int index = -1;
                int count = PbSelfStockManager.getInstance().getSelfStockNum();
                PbNameTableItem item = (PbNameTableItem) stockAdapter.getItem(longPressIndex);
                for (int i = 0; i < count; i++) {
                    PbCodeInfo tmpcode = PbSelfStockManager.getInstance().getSelfStockByIndex(i);

                    if (tmpcode != null) {
                        if (item.ContractID.equalsIgnoreCase(tmpcode.ContractID) && item.MarketID == tmpcode.MarketID) {
                            index = i;
                            break;
                        }
                    }
                }
                PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(index);

                // "3" and the request ids are passed through to the manager. A non-negative result
                // only means the request was accepted; the handler rebuilds the list when a module
                // 90005 reply succeeds.
                int ret = PbSelfStockManager.getInstance().delSelfStock(reqModuleId, reqSubId, "3", code);
                contextMenu.dismiss();
                if (ret >= 0) {
                    Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case 101: {
                // Without a cloud token, and when registration login is required for id 802000,
                // the registration page opens and the trade does not start.
                if ((CloudCertifyManager.getInstance().isCloudTokenEmpty()) && (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                    return;
                }
                // The full quote record is fetched from the store matching the market type,
                // because the trade screens receive a PbStockRecord rather than the name-table
                // item.
                PbNameTableItem item = (PbNameTableItem) stockAdapter.getItem(longPressIndex);
                PbStockRecord stockRecord = new PbStockRecord();
                if (MarketTypeUtil.isStockOption(item.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord, item.MarketID, item.ContractID);
                } else if (MarketTypeUtil.isFuturesOption(item.MarketID, item.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ().search(stockRecord, item.MarketID, item.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, item.MarketID, item.ContractID);
                }

                // Gold contracts must be in the global tradable list; isGoldHYSupported shows a
                // notice and the action stops otherwise.
                if ((MarketTypeUtil.isGoldContract(item.MarketID, item.GroupFlag)) || (MarketTypeUtil.isGoldContract(item.MarketID, item.GroupFlag))) {
                    if ((!isGoldHYSupported(item))) {
                        return;
                    }
                }

                // Stocks and tradable precious metals open a full trade page (802101 or 802601 for
                // buy) and return right away, so no dismiss listener is set and no resubscribe
                // happens.
                if (MarketTypeUtil.isStock(item.MarketID, item.GroupFlag)) {
                    QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802101);
                    return;
                }
                if (MarketTypeUtil.isTradablePreciousMetal(item.MarketID, item.GroupFlag)) {
                    QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802601);
                    return;
                }

                // Other markets use the quick-trade dialog. Its dismiss listener gives message
                // routing back to this fragment when it closes, and the resubscribe keeps quotes
                // flowing while it is open.
                QuickTradeManager.getInstance().setDismissListener(new QuickTradeDismissListener());
                QuickTradeManager.getInstance().openOnlineTrade(true, stockRecord, uiId);
                subscribeQuotes(false);
                break;
            }
            case 102: {
                if ((CloudCertifyManager.getInstance().isCloudTokenEmpty()) && (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                    return;
                }
                PbNameTableItem item = (PbNameTableItem) stockAdapter.getItem(longPressIndex);
                PbStockRecord stockRecord = new PbStockRecord();
                if (MarketTypeUtil.isStockOption(item.MarketID)) {
                    PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord, item.MarketID, item.ContractID);
                } else if (MarketTypeUtil.isFuturesOption(item.MarketID, item.GroupFlag)) {
                    PbHQDataManager.getInstance().getHQData_QHQQ().search(stockRecord, item.MarketID, item.ContractID);
                } else {
                    PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, item.MarketID, item.ContractID);
                }

                if ((MarketTypeUtil.isGoldContract(item.MarketID, item.GroupFlag)) || (MarketTypeUtil.isGoldContract(item.MarketID, item.GroupFlag))) {
                    if ((!isGoldHYSupported(item))) {
                        return;
                    }
                }

                if (MarketTypeUtil.isStock(item.MarketID, item.GroupFlag)) {

                    QuickTradeManager.getInstance().openOnlineTradePage(false, stockRecord, 802102);
                    return;
                }
                if (MarketTypeUtil.isTradablePreciousMetal(item.MarketID, item.GroupFlag)) {
                    QuickTradeManager.getInstance().openOnlineTradePage(false, stockRecord, 802601);
                    return;
                }

                QuickTradeManager.getInstance().setDismissListener(new QuickTradeDismissListener());
                QuickTradeManager.getInstance().openOnlineTrade(false, stockRecord, uiId);
                subscribeQuotes(false);
                break;
            }
            // The enquiry entry is shown only for futures options, so the record is read from the
            // futures-option store.
            case 105: {
                PbNameTableItem item = (PbNameTableItem) stockAdapter.getItem(longPressIndex);
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_QHQQ().search(stockRecord, item.MarketID, item.ContractID);
                QuickTradeManager.getInstance().setDismissListener(new QuickTradeDismissListener());
                QuickTradeManager.getInstance().openTrade(stockRecord, uiId);
                break;
            }
            // Passes the market and contract again together with the values 2 and -1 to
            // openTradeWithParams.
            case 104: {
                PbNameTableItem item = (PbNameTableItem) stockAdapter.getItem(longPressIndex);
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_Other().search(stockRecord, item.MarketID, item.ContractID);
                QuickTradeManager.getInstance().openTradeWithParams(getContext(), stockRecord, true, item.MarketID, item.ContractID, 2, -1);
                break;
            }
            // The alert page needs only the market and contract ids, so no quote record is
            // fetched.
            case 103: {
                //自选股预警
                PbNameTableItem item = (PbNameTableItem) stockAdapter.getItem(longPressIndex);
                PbYTZUtils.openAlertPage(getContext(), item.MarketID, item.ContractID);
                break;
            }
            default:
                break;
        }
    }

    /*
     * 判断合约是否在可交易的黄金合约列表中，不在时弹出提示
     */
    private boolean isGoldHYSupported(PbNameTableItem item) {
        // Linear scan of the global gold contract list by market id and case-insensitive contract
        // id. A miss shows a one-button notice whose button does nothing but close it, and returns
        // false.
        boolean isSupported = false;
        ArrayList<PbCodeInfo> hygs = PbGlobalData.getInstance().getGoldHY();
        int i = 0;
        while (i < hygs.size()) {
            PbCodeInfo codeinfo = hygs.get(i);
            if (codeinfo.MarketID == item.MarketID && (codeinfo.ContractID).equalsIgnoreCase(item.ContractID)) {
                isSupported = true;
                break;
            }
            i++;
        }

        if (!isSupported) {
            AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity);
            builder.init().setTitle("提示").setMessage("该合约暂时不支持交易!").
                    setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        return isSupported;
    }

    /**
     * Polls every 5 ms until all three login bits are set (0x1 | 0x2 | 0x4 == 7), then posts
     * message 10 once. It is started by the 6019 reply, so the bit it sets is added after the
     * thread starts; bits that came earlier are kept until message 10 clears them. Only one such
     * thread runs at a time. The loop never ends if a bit never arrives.
     */
    private void waitForLoginFlags() {
        // The check and the set both run on the handler thread, which is the only caller, so a
        // second 6019 reply while polling does nothing.
        if (loginPolling) {
            return;
        }
        loginPolling = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // An interrupt is printed and the loop goes on; only reaching 7 ends it.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // loginFlags is written on the handler thread; it is volatile, so this read
                    // sees each new bit.
                    if (loginFlags == 7) {
                        loginPolling = false;
                        // Message 10 goes to the handler thread, which clears loginFlags and
                        // refreshes holdings there. loginPolling is cleared first, so a later 6019
                        // can start a new poller.
                        messageHandler.sendEmptyMessage(10);
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Receives UI-manager messages for this fragment. what 10 ends a login wait; 1000 carries
     * request replies (ready notice, login bits, watchlist change, order result, enquiry result);
     * 1002 carries pushes that pop up a window or redraw the quote rows. Messages without a
     * bundle, or rejected by preHandleMessage, are dropped.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            if (bd == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            // Routing values from the bundle: which module replied, the request number for
            // matching order replies, the function number and a negative error code on failure.
            int moduleId = bd.getInt("moduleId");
            int reservId = bd.getInt("reservId");
            int requestNo = bd.getInt("requestNO");
            int functionNo = bd.getInt("functionNO");
            Long retCode = bd.getLong("errorCode");
            switch (msg.what) {
                // Runs after the poller saw all three bits. Clearing them makes the next login
                // sequence start from zero.
                case 10:
                    loginFlags = 0;
                    QuickTradeManager.getInstance().refreshHoldList();
                    break;

                case 1000: {
                    // The ready notice is passed to QueryTimeoutManager, which later calls
                    // onReady, and onReady redraws the list.
                    if (moduleId == 90000) {
                        QueryTimeoutManager.getInstance().notifyWhenReady(MyStockFragment.this);
                    }
                    // For module 90002 the three login replies count only when the current user's
                    // login type is "10"; each one ends handling of that message. Other function
                    // numbers fall through to the reply handling below.
                    if (moduleId == 90002) {
                        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
                        if (currentUser == null) {
                            break;
                        }
                        String openLoginType = currentUser.getLoginType();
                        if (functionNo == 6019 && "10".equalsIgnoreCase(openLoginType)) {
                            waitForLoginFlags();
                            loginFlags = loginFlags | 0x2;
                            break;
                        }
                        if (functionNo == 6013 && "10".equalsIgnoreCase(openLoginType)) {
                            loginFlags = loginFlags | 0x1;
                            break;
                        }
                        if (functionNo == 6014 && "10".equalsIgnoreCase(openLoginType)) {
                            loginFlags = loginFlags | 0x4;
                            break;
                        }
                    }
                    // Module 90005 replies need no payload. A successful one rebuilds the list and
                    // resubscribes, so deletions and additions show up.
                    JSONObject jData = (JSONObject) bd.getSerializable("jData");
                    if (moduleId == 90005) {
                        if (retCode >= 0) {
                            reloadSelfStocks();
                            subscribeQuotes(false);
                        }
                        break;
                    }
                    if (jData != null && !jData.isEmpty()) {
                        // Order replies are handled only for request numbers QuickTradeManager
                        // registered. takeRequest removes the entry, so a repeated reply is
                        // ignored.
                        if (functionNo == 6021
                                && QuickTradeManager.getInstance().hasRequest(requestNo)) {
                            PbRequestItem requestItem = QuickTradeManager.getInstance().takeRequest(requestNo);
                            if (requestItem != null) {
                                String orderNo;
                                String openLoginType = requestItem.mLoginType;
                                // A failed order shows the error text from key "2" in a dialog
                                // that can only be closed with its button.
                                if (retCode < 0) {
                                    final String errorMsg = jData.getAsString("2");
                                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity);
                                    builder.init().setTitle("委托").setMessage(errorMsg)
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                    break;
                                }
                                // The order number is key "65" of the first row in "data"; an
                                // empty string is used when there are no rows.
                                net.minidev.json.JSONArray dataList = (net.minidev.json.JSONArray) jData.get("data");
                                JSONObject dataListItem;
                                if (dataList != null && dataList.size() > 0 && (dataListItem = (JSONObject) dataList.get(0)) != null) {
                                    orderNo = dataListItem.getAsString("65");
                                } else {
                                    orderNo = "";
                                }

                                final String tips = String.format("委托编号：%s", orderNo);
                                Toast.makeText(hostActivity, tips, Toast.LENGTH_SHORT).show();

                                // When the auto-cancel time setting is positive, which defaults to
                                // 10, the order is queued in pendingRecords with time 0.
                                int time = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 10);
                                if (time > 0) {
                                    EntrustNum record = new EntrustNum();
                                    record.entrustNo = orderNo;
                                    record.time = 0;
                                    record.entrustCode = openLoginType;
                                    QuickTradeManager.getInstance().pendingRecords.add(record);
                                }

                                // Polling for the order starts only when no quick-trade dialog is
                                // showing, and with this fragment's request ids.
                                if (!QuickTradeManager.getInstance().isDialogShowing()) {
                                    QuickTradeManager.getInstance().setDialogCancelable(true);
                                    OrderRetryManager.getInstance().setParams(reqModuleId, reqSubId);
                                    OrderRetryManager.getInstance().startPolling();
                                }
                            }
                            break;
                        }
                        // Function 6075 is the enquiry reply: a failure shows the error text from
                        // key "2" in a dialog, success shows a short toast.
                        if (functionNo == 6075) {
                            if (retCode < 0) {
                                final String errorMsg = jData.getAsString("2");
                                AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity);
                                builder.init().setTitle("询价").setMessage(errorMsg)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                break;
                            }
                            Toast.makeText(hostActivity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (functionNo == 6075) {
                            if (retCode < 0) {
                                final String errorMsg = jData.getAsString("2");
                                AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity);
                                builder.init().setTitle("询价").setMessage(errorMsg)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                break;
                            }
                            Toast.makeText(hostActivity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }

                case 1002: {
                    // Function 56005 carries a pop-up payload that the host activity displays,
                    // using the reserve id from the bundle.
                    if (functionNo == 56005) {
                        QuickTradeManager.getInstance().isDialogBusy();
                        JSONObject jData = (JSONObject) bd.get("jData");
                        ((PbBaseActivity) hostActivity).processPopWindow(jData, reservId);
                        break;
                    }
                    // Only function 17 resubscribes and forces every visible row to redraw; other
                    // pushes, including 56006, redraw only rows whose quote changed.
                    boolean subscribe;
                    if (functionNo == 56006) {
                        QuickTradeManager.getInstance().isDialogBusy();
                        subscribe = false;
                    } else if (functionNo == 17) {
                        subscribe = true;
                    } else {
                        subscribe = false;
                    }
                    if (subscribe) {
                        subscribeQuotes(false);
                    }
                    // The marquee is refreshed on every quote push so index prices update together
                    // with the rows.
                    refreshVisibleRows(subscribe);
                    if (marqueeView != null) {
                        marqueeView.refresh();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Returns true when marketId appears in indexMarketIds, scanning in order and stopping at the
     * first match.
     */
    public boolean isIndexMarket(int marketId) {
        boolean isIndexMarket = false;
        for (int i = 0, count = indexMarketIds.length; i < count; i++) {
            if (marketId == indexMarketIds[i]) {
                isIndexMarket = true;
                break;
            }
        }
        return isIndexMarket;
    }

    /**
     * Set in initHeadScroll; holds the header row whose item views are resized there.
     */
    private View headRowView;

    /**
     * Resets every other column to sortOff with the plain arrow, then moves the clicked column one
     * step along its cycle and applies the result. A 2 sorts with sortState 13, a 1 sorts with
     * sortState 14, and a 0 restores the saved unsorted order. The left button switches between
     * cancel-sort and edit to match.
     */
    public void onColumnSortClick(int colIndex, final TextView pSortLabel) {
        for (int i = 0; i < columnViews.length; i++) {
            if (colIndex != i) {
                columnSortModes[i] = sortOff;
                Drawable m = getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
                m.setBounds(0, 0, m.getMinimumWidth(), m.getMinimumHeight());
                columnViews[i].setCompoundDrawables(null, null, m, null);
            }
        }
        // Example: a column at 0 becomes 4 and then, after the shift below, 2 (first sort). The
        // next click gives 1 (second sort), and the one after that gives 0 (unsorted).
        int columnSortMode = columnSortModes[colIndex];
        if (columnSortMode == sortOff) {
            columnSortMode = sortCycleState;
            setSortIcon(R.drawable.pb_zx_img_xiala, pSortLabel);
        }
        //切换排序方式
        columnSortMode = columnSortMode >> 1;
        // After a sort was cancelled with the left button, the first click starts at sortDescState
        // whatever this column's stored mode is.
        if (resortPending) {
            columnSortMode = sortDescState;
            resortPending = false;
        }
        columnSortModes[colIndex] = columnSortMode;
        // sortState 13 makes the comparator put smaller values first. sortColumn is set before
        // applySort so the comparator reads the right field.
        if (columnSortMode == sortDescState) {
            setSortIcon(R.drawable.pb_zx_img_zdf, pSortLabel);
            activeSortView = pSortLabel;
            normalMode = false;
            headLeftText.setText("取消排序");
            sortState = 13;
            sortStateAlt = 10;
            sortColumn = columnIds[colIndex];
            sortActive = true;
            applySort();
            stockAdapter.notifyDataSetChanged();
        } else if (columnSortMode == sortAscState) {
            setSortIcon(R.drawable.pb_zx_img_zdf_jiangxu, pSortLabel);
            activeSortView = pSortLabel;
            normalMode = false;
            headLeftText.setText("取消排序");
            sortState = 14;
            sortStateAlt = 11;
            sortActive = true;
            sortColumn = columnIds[colIndex];
            applySort();
            stockAdapter.notifyDataSetChanged();
        } else if (columnSortMode == sortOff) { //重置排序
            setSortIcon(R.drawable.pb_zx_img_xiala, pSortLabel);
            normalMode = true;
            headLeftText.setText("编辑");

            sortActive = false;
            sortState = 12;
            sortStateAlt = 12;

            if (savedItems != null) {
                displayItems.clear();
                displayItems.addAll(savedItems);
                stockAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the right-hand drawable of a header label to the given resource, sized to its minimum
     * dimensions because setCompoundDrawables uses the bounds set on the drawable.
     */
    public void setSortIcon(int iconResId, TextView sortView) {
        Drawable m = getActivity().getResources().getDrawable(iconResId);
        m.setBounds(0, 0, m.getMinimumWidth(), m.getMinimumHeight());
        sortView.setCompoundDrawables(null, null, m, null);
    }

    /**
     * While the table scrolls horizontally the fragment's handler is unregistered, so quote pushes
     * are not handled until scrolling goes idle and it is registered again.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo scs) {
        if (scs == PbObserverCHScrollView.ScrollChangeInfo.IDLE) {
            super.registerHandler();
        } else {
            super.unregisterHandler();
        }
    }

    @Override
    public void onScrollStoped() {
    }

    /**
     * At the left edge only columns to the right can be hidden, and only when there are more than
     * three of them.
     */
    @Override
    public void onScrollToLeftEdge() {
        leftArrow.setVisibility(View.INVISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollToRightEdge() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * In the middle, columns may be hidden on both sides.
     */
    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by QueryTimeoutManager after the module 90000 reply registered this fragment.
     */
    @Override
    public void onReady() {
        refreshAdapter();
    }

    /**
     * Each row's horizontal scroll view is registered with the host together with the list, so all
     * rows scroll together. Observer views also report scroll states back to this fragment through
     * onScrollChanged.
     */
    @Override
    public void onHorizontalScroll(PbCHScrollView pbchScrollView) {
        listener.addSelfHViews(pbchScrollView, stockListView);
        if (pbchScrollView instanceof PbObserverCHScrollView) {
            ((PbObserverCHScrollView) pbchScrollView).setOnScrollStopListner(this);
        }
    }

    /**
     * Sorts displayItems in place by the field sortColumn names, in the direction sortState gives.
     * Before sorting it takes an unsorted snapshot into the static savedItems the first time,
     * whenever the row count changed, or when needResort is set.
     */
    public void applySort() {
        //初次使用该函数要记录自选股列表的原始排序,以备后续恢复界面列表到原始状态
        if (savedItems == null) {
            savedItems = new ArrayList<>();
        }
        // A changed size means rows were added, removed or filtered, so the old snapshot would
        // restore the wrong rows.
        if (savedItems.size() != displayItems.size() || needResort) {
            savedItems.clear();
            savedItems.addAll(displayItems);
            needResort = false;
        }

        //仅当有效的排序状态下，才进行排序操作
        if (sortState != 12) {

            // Collections.sort is stable, so rows with equal values keep their previous relative
            // order. An unknown sortColumn returns 0 for every pair and leaves the order
            // unchanged.
            Collections.sort(displayItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    PbNameTableItem item1 = (PbNameTableItem) o1;
                    PbNameTableItem item2 = (PbNameTableItem) o2;
                    return compareItems(item1, item2);
                }

                public int compareItems(PbNameTableItem lhs, PbNameTableItem rhs) {
                    int result = 0;
                    // Quote records are read fresh from the HQ stores on every comparison, so a
                    // sort costs about n log n store lookups. Option rows also look up their
                    // underlying, which some fields compare against.
                    PbStockRecord stockRecord1 = new PbStockRecord();
                    PbStockRecord biaodiRecord1 = new PbStockRecord();
                    if (MarketTypeUtil.isStockOption(lhs.MarketID)) {
                        PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord1, lhs.MarketID, lhs.ContractID, false);
                        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord1, lhs.MarketID, lhs.ContractID);
                    } else if (MarketTypeUtil.isFuturesOption(lhs.MarketID, lhs.GroupFlag)) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord1, lhs.MarketID, lhs.ContractID, false);
                        PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaodiRecord1, lhs.MarketID, lhs.ContractID);
                    } else {
                        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord1, lhs.MarketID, lhs.ContractID, false);
                    }
                    PbStockRecord stockRecord2 = new PbStockRecord();
                    PbStockRecord biaodiRecord2 = new PbStockRecord();
                    if (MarketTypeUtil.isStockOption(rhs.MarketID)) {
                        PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord2, rhs.MarketID, rhs.ContractID, false);
                        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord2, rhs.MarketID, rhs.ContractID);
                    } else if (MarketTypeUtil.isFuturesOption(rhs.MarketID, rhs.GroupFlag)) {
                        PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord2, rhs.MarketID, rhs.ContractID, false);
                        PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(biaodiRecord2, rhs.MarketID, rhs.ContractID);
                    } else {
                        PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord2, rhs.MarketID, rhs.ContractID, false);
                    }

                    // Each case parses the formatted text of one field into a number and compares
                    // the two values. Example: with sortState 13, values 1.5 and 2.0 give -1 and
                    // 1.5 comes first; with sortState 14 they give 1 and 2.0 comes first.
                    switch (sortColumn) {
                        case 1:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 1, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 1, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 2:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 2, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 2, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 3:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 3, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 3, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 4:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 4, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 4, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 5:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 5));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 5));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 6:
                        {
                            // Field 6 is parsed as a long instead of a float, and the boxed values
                            // are compared with equals for equality.
                            Long amount1 = PbSTD.StringToLong(QuoteFormatter.getFieldTextOf(stockRecord1, 6));
                            Long amount2 = PbSTD.StringToLong(QuoteFormatter.getFieldTextOf(stockRecord2, 6));
                            if (sortState == 13) {
                                result = amount1 > amount2 ? 1 : amount1.equals(amount2) ? 0 : -1;
                            } else {
                                result = amount1 > amount2 ? -1 : amount1.equals(amount2) ? 0 : 1;
                            }
                        }
                        break;
                        case 7:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 7, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 7, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 8:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 8));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 8));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 14:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 14, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 14, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 15:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 15, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 15, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 16:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 16, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 16, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 17:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 17));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 17));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 18:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 18, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 18, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 23:
                        {
                            // Column id 23 reads field 24 and removes percent signs before
                            // parsing, so "3.5%" compares as 3.5.
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 24).replaceAll("%", ""));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 24).replaceAll("%", ""));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 25:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 25, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 25, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 27:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 27, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 27, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 31:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 31));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 31));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 60:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 60));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 60));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 61:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 61));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 61));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 62:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 62, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 62, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 72:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 72));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 72));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 73:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 73));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 73));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 75:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 75, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 75, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 80:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 80, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 80, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 83:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 83, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 83, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 163:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 163, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 163, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 300:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 300, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 300, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 301:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 301, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 301, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 302:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 302, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 302, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 303:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 303, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 303, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 304:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 304, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 304, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 305:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 305));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 305));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 306:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord1, 306));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(stockRecord2, 306));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 307:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 307, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 307, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 308:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 308, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 308, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 314:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 314, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 314, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 315:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 315, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 315, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 316:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 316, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 316, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 317:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 317, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 317, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 318:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 318, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 318, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 319:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 319, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 319, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 320:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 320, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 320, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        case 400:
                        {
                            float value1 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord1, 400, biaodiRecord1));
                            float value2 = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(stockRecord2, 400, biaodiRecord2));
                            if (sortState == 13) {
                                result = value1 > value2 ? 1 : (value1 == value2) ? 0 : -1;
                            } else {
                                result = value1 > value2 ? -1 : (value1 == value2) ? 0 : 1;
                            }
                        }
                        break;
                        // Fields without a case compare as equal.
                        default:
                            break;
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Attached when a quick-trade dialog opens. The dialog takes over message routing, so on
     * dismiss this fragment sets its UI id and handler back, registers as the top UI and
     * reconnects its listener to messageHandler.
     */
    class QuickTradeDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            uiId = 803000;
            handler = messageHandler;
            PbUIManager.getInstance().registerTop(uiId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(uiId);
            if (uiListener != null) {
                uiListener.regHandler(handler);
            }
        }

    }

    /**
     * Casts the activity to SelfStockScrollHost. A host that does not implement it fails here with
     * a ClassCastException carrying the activity's description, instead of later at the first
     * scroll-view registration.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (SelfStockScrollHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
