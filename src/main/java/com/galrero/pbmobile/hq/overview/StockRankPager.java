/*
 * Shows a quote list whose header columns are built from the global title settings and whose rows
 * QuoteListAdapter draws from the host's stockItems list. loadData finds the views, sizes the
 * header columns, binds the adapter (which subscribes quotes once) and builds the quick menu.
 * updateHeader may run only after loadData, and it rebuilds the columns when the settings change.
 * Header clicks go through selectSortColumn, which keeps one column sorted and asks the host for
 * sorted data. Vertical scrolling reports the visible window to the host, resubscribes when idle
 * and hides the host's tabs while moving. The horizontal scroll callbacks toggle the edge arrows.
 */
package com.galrero.pbmobile.hq.overview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.galrero.pbmobile.BasePager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ActionPopupItem;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PopupMenu;
import com.galrero.pbmobile.hq.StockListFragment;
import com.galrero.pbmobile.hq.adapter.QuoteListAdapter;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Quote-list pager with a fixed name column (item1) and up to 22 horizontally scrolling data
 * columns (item2..item23) whose headers sort the list. A long press on a row opens a quick menu to
 * add or remove the code from the watchlist, or to buy or sell it.
 */
public class StockRankPager extends BasePager implements
        AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
        PbObserverCHScrollView.OnScrollStopListener, PopupMenu.ActionPopupListener {
    private View pageView;
    public PbTListView listView;
    private PbHorizontalListView horizontalListView;
    private QuoteListAdapter adapter;
    private DisplayMetrics displayMetrics;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private PbCHScrollView headerScrollView;
    protected List<PbCHScrollView> scrollViews = new ArrayList<PbCHScrollView>();
    private StockListFragment host;
    private LinearLayout headLayout;
    /**
     * headerViews, sortTypes and sortStates are parallel arrays: index k is settings entry k and
     * view item(k+2). All three are null until updateHeader first rebuilds the header, so
     * resetSortIcons, selectSortColumn and onTitleSelected depend on that having run.
     */
    private TextView[] headerViews;
    private int[] sortTypes;
    private int[] sortStates;
    private View headerView;
    private boolean loaded = false;

    private int SORT_NONE = 0;
    /**
     * selectSortColumn steps the sort state by shifting it right one bit, so these values must
     * stay 4, 2, 1 and 0. Any other values break the cycle.
     */
    private int SORT_DESC = 2, SORT_ASC = 1, SORT_PENDING = 4;
    private ArrayList<PbMyTitleSetting> titleSettings;
    private int firstIndex = 0;
    /**
     * Nothing in this class changes firstIndex or lastIndex. refreshVisibleItems therefore always
     * covers at least rows 0 to 19.
     */
    private int lastIndex = 20;
    private int lastScrollState = 0;
    public int pendingPosition = 0;
    /**
     * Holds the sort type of the last column clicked, and keeps it even after that column cycles
     * back to unsorted.
     */
    public int selectedSortType = 0;
    /**
     * Becomes 0 after a request with direction 0, and 1 after a request with direction 1 or after
     * sorting is turned off.
     */
    public int sortDirection = SORT_NONE;
    public Boolean refreshPending = false;
    private PopupMenu quickMenu;
    private PbCodeInfo currentCode;
    /**
     * The host's list, shared by reference with the adapter and the host's subscription calls.
     * updateHeader refills this same object in place.
     */
    private ArrayList<PbNameTableItem> stockItems;
    private Context context;
    /**
     * Decides whether menu action 100 removes or adds the code. onItemLongClick sets it from the
     * watchlist, and onMenuItemClick flips it when the change succeeds.
     */
    private boolean inSelfStock = false;
    private ArrayList<ActionPopupItem> quickMenuItems;
    /**
     * MENU_TITLES and MENU_IDS are parallel arrays. Menu position 0, 1 and 2 map to action 100,
     * 101 and 102, which onMenuItemClick and the setItemText calls rely on.
     */
    private static final String[] MENU_TITLES = new String[]{"删自选", "快买", "快卖"};
    private static final int[] MENU_IDS = new int[]{100, 101, 102};

    public StockRankPager(Activity activity, StockListFragment host, ArrayList<PbNameTableItem> stockItems) {
        super(activity);
        this.context = activity;
        this.host = host;
        this.stockItems = stockItems;
    }

    @Override
    public void loadData() {
        // Views must be found before initHeaderLayout and bindAdapter use them. The root is added
        // to contentFrame only after it is fully set up.
        pageView = View.inflate(activity, R.layout.pb_hq_stock_fragment,
                null);
        listView = (PbTListView) pageView.findViewById(R.id.listView_right);
        horizontalListView = (PbHorizontalListView) pageView.findViewById(R.id.hlv_listview);
        // Kept for updateHeader, which sizes each shown data column from widthPixels.
        displayMetrics = QuoteFormatter.getDisplayMetrics(activity);
        leftArrow = (ImageView) pageView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) pageView.findViewById(R.id.pb_market_right_arrow);
        // The header starts scrolled to its left edge, so only the right arrow is shown at first.
        leftArrow.setVisibility(View.INVISIBLE);
        // This pager is both the scroll listener and the long-press listener of the list. Both
        // read stockItems by position.
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);
        initHeaderLayout();

        // This is null on the first load, because bindAdapter below creates the adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();

        listView.initView();

        // On the first load this creates the adapter and subscribes stockItems. When loadData runs
        // again, the existing adapter is reattached without a new subscription.
        reloadData();

        // The menu is built after the listeners are set, but within the same call, so a long press
        // always finds quickMenuItems ready.
        initQuickMenu();

        host.setListView(listView);
        contentFrame.addView(pageView);
    }

    /**
     * The loop stops at the shorter of the two arrays, so a length mismatch drops items instead of
     * throwing.
     */
    private void initQuickMenu() {
        // One shared PbCodeInfo is overwritten on every long press. The menu actions always act on
        // the last row pressed.
        currentCode = new PbCodeInfo();
        quickMenuItems = new ArrayList<ActionPopupItem>(MENU_TITLES.length);
        for (int i = 0; i < MENU_TITLES.length && i < MENU_IDS.length; i++) {
            ActionPopupItem item = new ActionPopupItem();
            item.title = MENU_TITLES[i];
            item.backgroundResId = R.drawable.pb_quick_trade_btn_selector;
            item.id = MENU_IDS[i];
            // getDimension returns pixels, which px2dp converts before they are stored as
            // textSize.
            item.textColor = activity.getResources().getColor(R.color.pb_color15);
            item.textSize = QuoteFormatter.px2dp(
                    activity,
                    activity.getResources().getDimension(
                            R.dimen.pb_font_13));
            quickMenuItems.add(item);
        }
        // The menu keeps these items. onItemLongClick later retitles them by position 0, 1 and 2
        // through setItemText.
        quickMenu = new PopupMenu(activity, quickMenuItems);
        quickMenu.setActionPopupListener(this);
    }

    /**
     * Rows in the half-open range [min(firstVisible, 0), max(lastVisible, 20)) are redrawn, but
     * only when their record is flagged as newly updated. For a row outside the visible window,
     * the child index is negative or past the child count, and getChildAt returns null.
     */
    public void refreshVisibleItems() {
        int first = Math.min(listView.getFirstVisiblePosition(), firstIndex);
        int last = Math.max(listView.getLastVisiblePosition(), lastIndex);
        // The loop also stops at the list's end, so a list shorter than 20 rows is never read past
        // its size. Null entries are skipped.
        while (first < stockItems.size() && first < last) {
            PbNameTableItem item = stockItems.get(first);
            if (item != null) {
                // Each row's latest quote is read into a new record only to check its updated
                // flag. Rows without new data are not redrawn.
                PbStockRecord stkRec = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData_Other().getData(stkRec, item.MarketID, item.ContractID, true);

                if (stkRec.HQRecord.isbNewUpdated()) {
                    // getChildAt takes an index relative to the first visible row: row 12 with
                    // first visible 10 is child 2. getView refills that child as its convertView,
                    // and the returned view is not attached anywhere.
                    View view = listView.getChildAt(first - listView.getFirstVisiblePosition());
                    adapter.getView(first, view, listView);
                }
            }
            first++;
        }
    }

    @Override
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // notifyDataSetChanged redraws on the next layout pass, while refreshVisibleItems rebinds
        // changed rows at once.
        refreshVisibleItems();
    }

    /**
     * The first call creates the adapter and subscribes to quotes. Later calls only reattach the
     * existing adapter, so quotes are not registered twice.
     */
    public void reloadData() {
        bindAdapter();
    }

    private void bindAdapter() {
        if (adapter == null) {
            adapter = new QuoteListAdapter(PbMobileApplication.getInstance(), activity.getApplicationContext(),
                    host, stockItems, false,
                    16, 10, activity);
            listView.setAdapter(adapter);
            // resetAdapter reads the adapter back from the list view, so it must follow
            // setAdapter.
            resetAdapter();
            // The whole list is subscribed here once. onScrollStateChanged subscribes it again
            // each time scrolling stops.
            host.subscribeListWithMode(stockItems, null, true);

        } else {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Call this only after loadData: it needs pageView, the arrows and a non-null adapter.
     * Columns are rebuilt only when the title-setting count or any entry differs from the cached
     * copy.
     */
    public void updateHeader() {
        // headLayout is looked up here, not in loadData. onTitleSelected reads it, so updateHeader
        // must have run before a title is selected.
        headLayout = (LinearLayout) pageView.findViewById(R.id.hv_head);
        boolean updateTitle = false;
        ArrayList<PbMyTitleSetting> array = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        // A null cache, as on the first call, always forces a rebuild. With equal sizes, the
        // entries are compared pairwise in order with isEQuqla, and the first difference forces a
        // rebuild.
        if (titleSettings == null || titleSettings.size() != array.size()) {
            updateTitle = true;
        } else {
            for (int i = 0; i < array.size(); i++) {
                PbMyTitleSetting set1 = array.get(i);
                PbMyTitleSetting set2 = titleSettings.get(i);
                if (!set1.isEQuqla(set2)) {
                    updateTitle = true;
                    break;
                }
            }
        }

        if (updateTitle) {
            titleSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
            // With zero settings, all three arrays are empty, every data column stays hidden and
            // no header gets a listener.
            int fields = titleSettings.size();
            headerViews = new TextView[fields];
            sortTypes = new int[fields];
            sortStates = new int[fields];

            // Three columns fill exactly the screen width (3/9 for the name plus 3 × 2/9 = 9/9),
            // so there is nothing to scroll to.
            if (fields == 3) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }

            // Hide all 22 data columns (item2..item23) first, so columns dropped from the settings
            // do not stay visible. More than 22 settings would find no matching view.
            for (int i = 1; i < 23; i++) {
                String nameId = String.format("item%d", i + 1);
                // getIdentifier resolves ids by name at run time, so views item2 to item23 must
                // exist inside hv_head.
                TextView txv = (TextView) headLayout.findViewById(activity.getResources().getIdentifier(nameId, "id", activity.getPackageName()));
                txv.setVisibility(View.GONE);
            }

            // Setting k goes to view item(k+2), because item1 is the fixed name column. A setting
            // with an empty name keeps its view hidden, but it still takes a slot and a sort
            // index.
            int i = 1;
            for (PbMyTitleSetting set : titleSettings) {
                String nameId = String.format("item%d", i + 1);
                TextView txv = (TextView) headLayout.findViewById(activity.getResources().getIdentifier(nameId, "id", activity.getPackageName()));
                String titleName = set.name;
                if (titleName != null && !titleName.isEmpty()) {
                    txv.setText(titleName);
                    txv.setVisibility(View.VISIBLE);
                }
                // Each data column is 2/9 of the screen width; for example 1080 px gives 240 px.
                txv.getLayoutParams().width = displayMetrics.widthPixels * 2 / 9;

                txv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.pb_self_xiala);
                // setCompoundDrawables draws nothing without bounds, so every drawable is given
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                txv.setCompoundDrawables(null, null, drawable, null);
                // The column's sortType is kept as an int, so selectSortColumn can pass it to
                // requestRulesForMarket.
                sortTypes[i - 1] = Integer.valueOf(set.sortType);
                sortStates[i - 1] = SORT_NONE;
                headerViews[i - 1] = txv;
                i++;
            }

            // Listeners are attached only when the header is rebuilt, with one new listener per
            // column.
            for (TextView headerItem : headerViews) {
                headerItem.setOnClickListener(new HeaderClickListener());
            }

            // Runs after the header arrays are set. The host then regroups the rows for the new
            // columns.
            adapter.reloadTitles();
            host.rebuildMarketGroups();
            // When the host has no groups, stockItems keeps its current rows.
            if (host.getMarketGroups() != null) {
                // The list is cleared and refilled in place rather than replaced, so every holder
                // of this reference sees the regrouped rows. The order follows the map's entry
                // iteration.
                stockItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : host.getMarketGroups().entrySet()) {
                    stockItems.addAll(entry.getValue());
                }
            }
            loaded = true;
        }
    }

    /**
     * The column index i corresponds to view item(i+2), matching the layout built in updateHeader.
     */
    public void onTitleSelected(String key, boolean select, int marketId) {
        int i = 0;
        for (PbMyTitleSetting titleSetting : titleSettings) {
            if (titleSetting.id.equalsIgnoreCase(key)) {
                String nameId = String.format("item%d", i + 2);
                final TextView txv = (TextView) headLayout.findViewById(
                        activity.getResources().getIdentifier(nameId, "id", activity.getPackageName()));
                // The state is preset so that the step in selectSortColumn lands on the wanted
                // request. With select true, state 2 shifts to 1 and sends direction 1. With
                // select false, state 0 is raised to 4 and shifts to 2, which sends direction 0.
                if (select) {
                    sortStates[i] = SORT_DESC;
                } else {
                    sortStates[i] = SORT_NONE;
                }
                selectSortColumn(i, txv);
                break;
            }

            if (host == null) {
                break;
            }
            switch (marketId) {
            case 0:
                host.requestRulesForMarket(1, 62);
                break;
            case 3:
                host.requestRulesForMarket(1, 65);
                break;
            case 6:
                host.requestRulesForMarket(1, 1021);
                break;
            case 101:
                host.requestRulesForMarket(0, 62);
                break;
            default:
                break;
            }
            i++;
        }

    }

    /**
     * This only clears the header state and icons. It does not tell the host to cancel an active
     * sort.
     */
    public void resetSortIcons() {
        // After this reset, the next click on any column starts again from the first step of its
        // cycle.
        for (int i = 0; i < headerViews.length; i++) {
            sortStates[i] = SORT_NONE;
            Drawable drawable = context.getResources().getDrawable(R.drawable.pb_self_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            headerViews[i].setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Only one column sorts at a time: every other column is reset to unsorted before the chosen
     * one advances.
     */
    public void selectSortColumn(int i, TextView txv) {
        // Every other column gets the default drop-down icon and state 0, whatever it held before.
        for (int j = 0; j < headerViews.length; j++) {
            if (i != j) {
                sortStates[j] = SORT_NONE;
                Drawable drawable = activity.getResources().getDrawable(R.drawable.pb_self_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                headerViews[j].setCompoundDrawables(null, null, drawable, null);
            }
        }

        // Unsorted is first raised to 4 so the shift below yields 2. The full cycle is
        // 0 → 4 → 2 → 1 → 0: state 2 asks the server with direction 0 (ascending), state 1 with
        // direction 1 (descending, the 降序 arrow), then off.
        if (sortStates[i] == SORT_NONE) {
            sortStates[i] = SORT_PENDING;
            // This icon is always replaced below, because 4 always shifts to 2.
            setHeaderIcon(R.drawable.pb_self_xiala, txv);
        }

        // 状态依次循环：降序 -> 升序 -> 不排序
        sortStates[i] = sortStates[i] >> 1;

        if (sortStates[i] == SORT_DESC) {
            setHeaderIcon(R.drawable.pb_zx_img_zdf, txv);
            sortDirection = 0;
            // sortTypes[i] tells the host which field to sort by. The first argument is the
            // direction.
            host.requestRulesForMarket(0, sortTypes[i]);
        } else if (sortStates[i] == SORT_ASC) {
            setHeaderIcon(R.drawable.pb_zx_img_zdf_jiangxu, txv);
            sortDirection = 1;
            host.requestRulesForMarket(1, sortTypes[i]);
        } else if (sortStates[i] == SORT_NONE) {
            setHeaderIcon(R.drawable.pb_self_xiala, txv);
            sortDirection = 1;
            // Turning sorting off sends no sort request. The host refreshes its current list
            // instead.
            host.refreshCurrentList();
        }
        selectedSortType = sortTypes[i];
    }

    /**
     * The name column gets 3/9 of the screen width and each of the 22 data columns 2/9. For
     * example, on 1080 px that is 360 px and 240 px, so four data columns show before scrolling.
     */
    private void initHeaderLayout() {
        headerScrollView = (PbCHScrollView) pageView.findViewById(R.id.horizontalScrollView_qh);
        headerView = pageView.findViewById(R.id.hv_head);
        // This local shadows the displayMetrics field, and both come from the same call.
        DisplayMetrics displayMetrics = QuoteFormatter.getDisplayMetrics(activity);
        int width = displayMetrics.widthPixels;
        View v_first = pageView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params = v_first.getLayoutParams();
        params.width = width * 3 / 9;
        v_first.setLayoutParams(params);

        // All 22 data views get a width here even if fewer are shown later. updateHeader sets the
        // width again for each view it shows.
        for (int i = 1; i < 23; i++) {
            String idStr = String.format("item%d", i + 1);
            View v = headerView.findViewById(activity.getResources().getIdentifier(idStr, "id", activity.getPackageName()));
            ViewGroup.LayoutParams name = v.getLayoutParams();
            name.width = width * 2 / 9;
            v.setLayoutParams(name);
        }

        // The header scroll view is registered with the host. Nothing in this class scrolls it
        // directly.
        host.addScrollView(headerScrollView);
    }

    /**
     * Puts the icon to the right of the text at its minimum size, and clears the left, top and
     * bottom drawables.
     */
    public void setHeaderIcon(int id, TextView txv) {
        Drawable drawable = activity.getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        txv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Views item2..item23 map to sort indexes 0..21. Listeners are attached only to views in
     * headerViews, so the index is always within headerViews.
     */
    class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Each case looks its view up again in pageView by id and maps it to its fixed sort
            // index. Any other id, such as item1, does nothing.
            switch (v.getId()) {
                case R.id.item2: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item2);
                    selectSortColumn(0, txv);
                }
                break;
                case R.id.item3: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item3);
                    selectSortColumn(1, txv);
                }
                break;
                case R.id.item4: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item4);
                    selectSortColumn(2, txv);
                }
                break;
                case R.id.item5: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item5);
                    selectSortColumn(3, txv);
                }
                break;
                case R.id.item6: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item6);
                    selectSortColumn(4, txv);
                }
                break;
                case R.id.item7: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item7);
                    selectSortColumn(5, txv);
                }
                break;
                case R.id.item8: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item8);
                    selectSortColumn(6, txv);
                }
                break;
                case R.id.item9: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item9);
                    selectSortColumn(7, txv);
                }
                break;
                case R.id.item10: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item10);
                    selectSortColumn(8, txv);
                }
                break;
                case R.id.item11: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item11);
                    selectSortColumn(9, txv);
                }
                break;
                case R.id.item12: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item12);
                    selectSortColumn(10, txv);
                }
                break;
                case R.id.item13: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item13);
                    selectSortColumn(11, txv);
                }
                break;
                case R.id.item14: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item14);
                    selectSortColumn(12, txv);
                }
                break;
                case R.id.item15: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item15);
                    selectSortColumn(13, txv);
                }
                break;
                case R.id.item16: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item16);
                    selectSortColumn(14, txv);
                }
                break;
                case R.id.item17: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item17);
                    selectSortColumn(15, txv);
                }
                break;
                case R.id.item18: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item18);
                    selectSortColumn(16, txv);
                }
                break;
                case R.id.item19: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item19);
                    selectSortColumn(17, txv);
                }
                break;
                case R.id.item20: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item20);
                    selectSortColumn(18, txv);
                }
                break;
                case R.id.item21: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item21);
                    selectSortColumn(19, txv);
                }
                break;
                case R.id.item22: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item22);
                    selectSortColumn(20, txv);
                }
                break;
                case R.id.item23: {
                    TextView txv = (TextView) pageView.findViewById(R.id.item23);
                    selectSortColumn(21, txv);
                }
                break;
            }
        }
    }

    /**
     * A fresh adapter always starts scrolled to the top row.
     */
    private void resetAdapter() {
        ((QuoteListAdapter) listView.getAdapter())
                .notifyDataSetChanged();

        listView.setSelection(0);
    }

    @Override
    public void onMenuItemClick(int actionId) {
        // Dismiss the menu before acting, so a toast or a newly opened page is not covered by it.
        if (quickMenu != null) {
            if (quickMenu.isShowing()) {
                quickMenu.dismiss();
            }
        }

        switch (actionId) {
            case 100:// 加自选/删自选
                // inSelfStock is set in onItemLongClick from the watchlist state at the time of
                // the press.
                if (inSelfStock) {
                    // The manager's list is read again at each step, and the loop stops at the
                    // first match.
                    int count = PbSelfStockManager.getInstance().getSelfStockList().size();
                    // delIndex stays -1 when the code (matched by contract ID ignoring case and by
                    // market ID) is not in the list.
                    int delIndex = -1;
                    for (int i = 0; i < count; i++) {
                        PbCodeInfo selfcode = (PbCodeInfo) PbSelfStockManager.getInstance().getSelfStockList().get(i);
                        if (currentCode.ContractID.equalsIgnoreCase(selfcode.ContractID) && currentCode.MarketID == selfcode.MarketID) {
                            delIndex = i;
                            break;
                        }
                    }

                    PbCodeInfo delCodeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(delIndex);
                    // A result of 0 or more counts as deleted. A negative result leaves
                    // inSelfStock true and shows no message.
                    if (PbSelfStockManager.getInstance().delSelfStock(
                            host.getPageId(),
                            host.getPageId(),
                            "3", delCodeInfo) >= 0) {
                        inSelfStock = false;
                        Toast.makeText(activity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // addSelfStock takes a list. Here it holds only the code that was pressed.
                    ArrayList<PbCodeInfo> codeList = new ArrayList<PbCodeInfo>(1);
                    codeList.add(currentCode);
                    int ret = PbSelfStockManager.getInstance().addSelfStock(
                            host.getPageId(),
                            host.getPageId(),
                            "3",
                            codeList);
                    // 0 means added, -1 already present, -2 limit reached. Any other result shows
                    // no message.
                    if (ret == 0) {
                        inSelfStock = true;
                        Toast.makeText(activity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (ret == -1) {
                        Toast.makeText(activity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (ret == -2) {
                        Toast.makeText(activity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 101:// 快买
                // Without a cloud token, and when registration login is required, the register
                // page opens instead of the trade page.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty() &&
                        PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                } else {
                    PbStockRecord stock = new PbStockRecord();
                    // The quote is read into a fresh record, which is passed to the trade page.
                    // Case 101 passes true and 802101, and case 102 passes false and 802102.
                    PbHQDataManager.getInstance().getHQData(stock, currentCode.MarketID, currentCode.ContractID, false);
                    // For markets without quick trade, nothing opens and no message is shown.
                    if (MarketTypeUtil.isQuickTradeSupported(currentCode.MarketID, currentCode.GroupFlag)) {
                        QuickTradeManager.getInstance().openOnlineTradePage(
                                true, stock, 802101);
                    }
                }
                break;
            case 102:// 快卖
                // The same flow as case 101: the register check comes first, then the quote read
                // and the market check.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty() &&
                        PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                } else {
                    PbStockRecord stock = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData(stock, currentCode.MarketID, currentCode.ContractID, false);
                    if (MarketTypeUtil.isQuickTradeSupported(currentCode.MarketID, currentCode.GroupFlag)) {
                        QuickTradeManager.getInstance().openOnlineTradePage(
                                false, stock, 802102);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // position indexes stockItems directly, so list rows must stay in the same order as
        // stockItems.
        if (stockItems == null || stockItems.isEmpty()) {
            return false;
        }

        // position is used without a range check, so stockItems must not shrink while its rows are
        // on screen.
        PbNameTableItem item = stockItems.get(position);
        if (item == null) {
            return false;
        }

        // Only the identifying fields are copied. The menu actions read them from currentCode.
        currentCode.ContractID = item.ContractID;
        currentCode.ContractName = item.ContractName;
        currentCode.MarketID = item.MarketID;
        currentCode.GroupFlag = item.GroupFlag;
        currentCode.GroupOffset = item.GroupOffset;

        if (quickMenu == null) {
            quickMenu = new PopupMenu(activity, quickMenuItems);
            quickMenu.setActionPopupListener(this);
        }
        // Items 1 and 2 are retitled on every press. Item 0 toggles between remove and add
        // according to the current watchlist state.
        quickMenu.setItemText(1, "买入");
        quickMenu.setItemText(2, "卖出");
        // With outside touches enabled, a tap outside the popup can dismiss it.
        quickMenu.setOutsideTouchable(true);

        if (PbSelfStockManager.getInstance().isStockExist(currentCode.ContractID, currentCode.MarketID)) {
            inSelfStock = true;
            quickMenu.setItemText(0, "删自选");
        } else {
            inSelfStock = false;
            quickMenu.setItemText(0, "加自选");
        }
        int[] location = new int[2];
        // getLocationOnScreen gives absolute coordinates, which match showAtLocation with TOP and
        // LEFT gravity.
        view.getLocationOnScreen(location);
        // The popup's top is placed one row height above the pressed row's top, plus 5 px. For
        // example, a row at y = 800 with height 120 gives 685.
        int yOffset = location[1] - view.getHeight() + 5;
        quickMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, yOffset);

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Quotes are registered and requested again only once scrolling stops. During a fling,
        // neither quotes nor tab visibility change.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            host.setTabVisible(true);
            host.subscribeListWithMode(stockItems, null, true);
            // Base data is requested for the same full list right after it is subscribed.
            host.requestBaseData(stockItems, null);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            host.setTabVisible(false);

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only endIndex is clamped below; startIndex is stored as reported.
        host.startIndex = firstVisibleItem;
        // lastVisible is clamped to the last index. For example, first 10, count 12 and total 20
        // give 22, clamped to 19. A total of 0 gives -1.
        host.endIndex = firstVisibleItem + visibleItemCount;
        if (host.endIndex >= host.totalCount) {
            host.endIndex = host.totalCount - 1;
        }
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo changeInfo) {
        // Any state other than IDLE hides the host's tabs while the header scrolls sideways.
        if (changeInfo == PbObserverCHScrollView.ScrollChangeInfo.IDLE) {
            host.setTabVisible(true);
        } else {
            host.setTabVisible(false);
        }
    }

    /**
     * Left empty. Tab visibility comes back through onScrollChanged's IDLE state instead.
     */
    @Override
    public void onScrollStoped() {
    }

    /**
     * The arrows show which directions still have hidden columns to scroll to.
     */
    @Override
    public void onScrollToLeftEdge() {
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

}
