/*
 * Shows a horizontally scrollable quote list for the markets in the global market settings. It has
 * one tab per market, a group filter within each tab, column sorting done by the quote service,
 * live quote subscription for the rows near the screen, and a long-press menu for watchlist and
 * quick-trade actions. initData loads the market list and builds the tabs, initView and initHeader
 * build the views, and onResume fills the displayed list from the grouped contracts before it
 * creates the adapter and subscribes. The shared stockItems list is rebuilt by loadMarketGroups,
 * by tab and group selection, and by sort replies. Replies from the quote and trade services reach
 * messageHandler, which matches them against the request numbers kept in requestIds.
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
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment registers itself as the list's scroll and long-press listener, as the row scroll
 * views' edge listener and as the popup's action listener, so the callbacks near the end of the
 * class pause and resume refreshing, toggle the edge arrows and run the menu actions.
 */
public class GoldQuoteFragment extends BaseHqFragment implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, PbObserverCHScrollView.OnScrollStopListener, PopupMenu.ActionPopupListener
{
    private View rootView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private View headerView;
    private PbTListView listView;
    private QuoteListAdapter listAdapter;
    protected List<PbCHScrollView> scrollViews = null;
    private PbCHScrollView headerScrollView;
    private View headerRow;
    private PbHorizontalListView tabListView;
    /**
     * Rows currently on screen, in display order. Each rebuild clears and refills this list in
     * place, and it is replaced only when loadMarketGroups or initListAdapter find it null.
     */
    public ArrayList<PbNameTableItem> stockItems;
    /**
     * One-shot request consumed by refreshList, which jumps the list to row 0 and clears the flag.
     */
    private boolean needScrollToTop = false;
    private PbModuleObject hqModule;
    private HorizontalTextAdapter tabAdapter;
    private ArrayList<String> menuTitles;
    private ArrayList<PbCUserMarket> marketList;
    /**
     * Maps each menu title of the current tab to its contracts, kept in menu order. Because the
     * field is static, every instance of this class shares the map, and each call to
     * loadMarketGroups clears it before rebuilding.
     */
    public static LinkedHashMap<String, ArrayList<PbNameTableItem>> groupedItems;
    private ArrayList<PbNameTableItem> groupItems;
    /**
     * Index into marketList. loadMarketGroups reads this field directly, so it must be set before
     * the groups are rebuilt for a new tab.
     */
    public int selectedTab = 0;
    /**
     * Row window used for quote subscription. onScroll keeps it current, and subscribeVisibleItems
     * widens it to at least 15 rows.
     */
    private int firstVisible = 0;
    private int lastVisible = 20;
    /**
     * Sum of the group sizes that loadMarketGroups adds. onScroll keeps lastVisible below this
     * value.
     */
    private int totalCount = 0;
    /**
     * Slot 0 holds the last subscription request number and slot 1 the last sort query number,
     * which the handler compares with incoming replies.
     */
    public int[] requestIds;
    /**
     * Parallel with menuIds: position k gives both the title and the id of popup item k.
     * onItemLongClick later rewrites the titles by position and enables items by id.
     */
    private static final String[] menuLabels =
    {
        "删自选", "快买", "快卖"
    };
    private static final int menuIds[] =
    {
        100, 101, 102
    };
    private PopupMenu popupMenu;
    private ArrayList<ActionPopupItem> popupMenuItems;
    private PbCodeInfo selectedCode;

    public TradeLoginHandler messageHandler;
    private DisplayMetrics displayMetrics;
    private TextView sortHeaderViews[];
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Values stored in sortStates. A newly clicked column starts at sortStart, and each click
     * shifts the state right by one bit, so a column steps 4 to 2 (descend), then 1 (ascend), then
     * 0 (none).
     */
    private int sortNone = 0;
    private int sortDescend = 2;
    private int sortAscend = 1;
    private int sortStart = 4;
    /**
     * Only the length of this array is used here, to size the initial sortTypes and sortStates
     * arrays. refreshHeaderTitles replaces both arrays with ones sized to the title settings.
     */
    private int sortFields[] =
    {
        29, 61, 62, 47, 40, 42, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24
    };
    private int sortTypes[] = new int[sortFields.length];
    private int sortStates[] = new int[sortFields.length];

    /**
     * Set by onItemLongClick to record whether the pressed contract is already in the watchlist.
     * Menu action 100 reads it to choose between delete and add, and flips it when that succeeds.
     */
    private boolean inSelfStock = false;

    /**
     * The handler is built here, but it only starts receiving messages after initData stores it in
     * the inherited handler field.
     */
    public GoldQuoteFragment()
    {
        messageHandler = new TradeLoginHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Any message that preHandleMessage rejects is dropped before dispatch.
                if (preHandleMessage(msg) == false)
                {
                    return;
                }

                switch (msg.what)
                {
                    // Message 1000 carries a reply to an earlier request, and the request and
                    // function numbers in the bundle decide which request it answers.
                    case 1000:
                        Bundle bundle = msg.getData();
                        if (bundle != null)
                        {
                            int reqNo = bundle.getInt("requestNO");
                            int functionNo = bundle.getInt("functionNO");
                            Long errno = bundle.getLong("errorCode");
                            JSONObject jData = (JSONObject) bundle.getSerializable("jData");

                            // A reply with a null or empty payload is ignored entirely.
                            if (jData != null && !jData.isEmpty())
                            {
                                PbLog.e("handleMessage", jData.toJSONString());
                                //排序请求响应
                                if (requestIds[1] == reqNo && functionNo == 30)
                                {
                                    ArrayList<PbNameTableItem> sortData = parseSortResult(jData);
                                    // parseSortResult returns null when the reply has no Data or
                                    // Rank array, and then the current rows stay. An empty Rank
                                    // array yields an empty list, which clears the rows.
                                    if (sortData != null)
                                    {
                                        stockItems.clear();
                                        stockItems.addAll(sortData);
                                    }

                                    // A sort reply can arrive before onResume has created the
                                    // adapter, so one is created here on demand.
                                    if (listAdapter == null)
                                    {
                                        listAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(), GoldQuoteFragment.this, stockItems, false, 16, 14, hostActivity);
                                        listView.setAdapter(listAdapter);
                                    }

                                    listAdapter.notifyDataSetChanged();
                                    // After a reorder, the same row positions hold different
                                    // contracts, so the subscription is rebuilt for the current
                                    // window.
                                    subscribeVisibleItems(null);
                                    // This break leaves the whole switch, so a sort reply is never
                                    // also treated as a trade reply.
                                    break;
                                }

                                //交易请求的响应
                                if (functionNo == 6021 && QuickTradeManager.getInstance().hasRequest(Integer.valueOf(reqNo).intValue()))
                                {
                                    //处理委托请求
                                    PbRequestItem req = QuickTradeManager.getInstance().takeRequest(Integer.valueOf(reqNo).intValue());
                                    // A trade reply is handled only when QuickTradeManager returns
                                    // the stored request. That request's mLoginType is recorded as
                                    // the order's code when the order succeeds.
                                    if (req != null)
                                    {
                                        String code = req.mLoginType;
                                        // A negative error code shows a failure dialog with the
                                        // text under key "2", and no retry is scheduled.
                                        if (errno < 0)
                                        {
                                            String errStr = jData.getAsString("2");
                                            new AlertDialogBuilder(hostActivity)
                                                    .builder().setTitle("委托").setMessage(errStr)
                                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                                    .setPositiveButton("确认", new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                }
                                            }).show();

                                        }
                                        else
                                        {
                                            // On success, the order number is read from key "65"
                                            // of the first element of the data array. It stays an
                                            // empty string when the array is missing or empty.
                                            JSONArray configList = (JSONArray) jData.get("data");
                                            String retNo = "";
                                            if (configList != null && configList.size() > 0)
                                            {
                                                JSONObject retData = (JSONObject) configList.get(0);
                                                if (retData != null)
                                                {
                                                    retNo = retData.getAsString("65");
                                                }
                                            }

                                            Toast toast = Toast.makeText(hostActivity, "委托已发送", Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();

                                            // The order record starts with time 0 and is handed to
                                            // OrderRetryManager after it is configured with this
                                            // page's uiId for both parameters.
                                            EntrustNum entrustNum = new EntrustNum();
                                            entrustNum.entrustNo = retNo;
                                            entrustNum.time = 0;
                                            entrustNum.entrustCode = code;

                                            OrderRetryManager.getInstance().setParams(uiId, uiId);
                                            OrderRetryManager.getInstance().scheduleRetry(entrustNum);
                                        }
                                    }
                                }

                            }


                        }
                        break;
                    // Messages 1001, 1003 and 1004 are accepted and ignored.
                    case 1001:
                        break;
                    case 1003:
                        break;
                    case 1004:
                        break;
                    // Message 1002 is a pushed quote update.
                    case 1002:
                        bundle = msg.getData();
                        if (bundle != null)
                        {
                            int functionNo = bundle.getInt("functionNO");
                            int requestNo = bundle.getInt("reservId");
                            // Function 56005 is first passed to the host activity's popup
                            // handling. The quote refresh below still runs for it.
                            if (functionNo == 56005)
                            {
                                JSONObject jData = (JSONObject) bundle.get("jData");
                                ((PbBaseActivity) hostActivity).processPopWindow(jData, requestNo);
                            }

                            GoldQuoteFragment.this.updateData();

                            // The refreshed rows are the union of what the list shows now and the
                            // stored subscription window. For example, if the list shows positions
                            // 10 to 22 and the window is 8 to 25, rows 8 through 24 are checked,
                            // capped at the list size.
                            int sPos = Math.min(GoldQuoteFragment.this.listView.getFirstVisiblePosition(), firstVisible);
                            int ePos = Math.max(GoldQuoteFragment.this.listView.getLastVisiblePosition(), lastVisible);

                            for (int i = sPos; i < stockItems.size() && i < ePos; i++)
                            {
                                PbNameTableItem code = stockItems.get(i);
                                if (code != null)
                                {
                                    PbStockRecord stockRecord = new PbStockRecord();
                                    PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, code.MarketID, code.ContractID, false);
                                    PbHQDataManager.getInstance().getPbStockRecord(i);

                                    // Only rows whose record reports a new update are redrawn. The
                                    // child index is taken relative to the first visible position,
                                    // and the existing row view is passed so the adapter refills
                                    // it instead of inflating a new one.
                                    if (stockRecord.HQRecord.isbNewUpdated())
                                    {
                                        View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                                        listAdapter.getView(i, view, listView);
                                    }
                                }
                            }
                        }

                        break;
                    // Any other message number refreshes the data and redraws the whole list.
                    default:
                        updateData();
                        refreshList();
                        break;
                }

            }
        };
    }

    @Override
    public void initView()
    {
        rootView = View.inflate(hostActivity, R.layout.pb_hq_cash_fragment, null);
        tabListView = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
        displayMetrics = QuoteFormatter.getDisplayMetrics(hostActivity);
        listView = (PbTListView) rootView.findViewById(R.id.listView_right);
        leftArrow = (ImageView) rootView.findViewById(R.id.pb_market_left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.pb_market_right_arrow);
        // The list's scroll callbacks go to onScroll and onScrollStateChanged below, which track
        // the subscription window.
        listView.setOnScrollListener((AbsListView.OnScrollListener) this);

        listView.init();
        // Scroll views registered earlier are dropped before initHeader registers the header's
        // scroll view.
        if (hScrollManager != null)
        {
            hScrollManager.clearHScrollView();
        }

        // initMenuItems and initHeader both need the views inflated above, and the header must
        // exist before onResume fills its titles.
        initMenuItems();
        initHeader();

        listView.setOnItemLongClickListener(this);
        contentLayout.addView(rootView);
    }

    private void initMenuItems()
    {
        selectedCode = new PbCodeInfo();
        popupMenuItems = new ArrayList<ActionPopupItem>(menuLabels.length);
        // The loop runs for the shorter of the two arrays, which gives three popup items with ids
        // 100, 101 and 102.
        for (int i = 0; i < menuLabels.length && i < menuIds.length; ++i)
        {
            ActionPopupItem item = new ActionPopupItem();
            item.title = menuLabels[i];
            item.backgroundResId = R.drawable.pb_quick_trade_btn_selector;
            item.id = menuIds[i];
            item.textColor = hostActivity.getResources().getColor(R.color.pb_color15);
            // The font dimension comes back in pixels and is converted to dp for the item text
            // size.
            item.textSize = QuoteFormatter.px2dp(hostActivity, (float) hostActivity.getResources().getDimension(R.dimen.pb_font_13));
            popupMenuItems.add(item);
        }
        // The popup is built once here; onItemLongClick rebuilds it only if it is null.
        popupMenu = new PopupMenu(hostActivity, popupMenuItems);
        popupMenu.setActionPopupListener(this);
    }

    private void initHeader()
    {
        headerScrollView = (PbCHScrollView) rootView.findViewById(R.id.horizontalScrollView_qh);
        headerRow = rootView.findViewById(R.id.hv_head);
        // The first column takes 3/9 of the screen width and each other column 2/9. On a 1080 px
        // screen that is 360 and 240, so the first column plus three others fill the screen
        // exactly and the rest scroll horizontally.
        int width = QuoteFormatter.getDisplayMetrics(hostActivity).widthPixels;
        View view = rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * 3 / 9;
        view.setLayoutParams(params);
        // col 1 to 17 resolves the views item2 to item18 by resource name at runtime.
        for (int col = 1; col < 18; col++)
        {
            String idName = String.format("item%d", col + 1);
            View v = headerRow.findViewById(this.getResources().getIdentifier(idName, "id", hostActivity.getPackageName()));
            params = v.getLayoutParams();
            params.width = width * 2 / 9;
            v.setLayoutParams(params);
        }

        // The header scroll view joins the scroll manager, so it moves together with the row
        // scroll views added in bindScrollView.
        hScrollManager.addHScrollView(headerScrollView);

        // Both action checks are empty and the listener returns false, so the list still receives
        // and handles every touch event.
        listView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {

                }
                return false;
            }
        });
    }

    /**
     * Sends one sort query to the quote service covering exactly the contracts now in stockItems,
     * in their current order. The reply is matched by the request number saved in requestIds[1]
     * and then parsed by parseSortResult.
     */
    public void requestSortedData(int sortWay, int sortFieldId)
    {
        PbJSONArray codeList = new PbJSONArray();
        PbJSONObject subConditionJsonObj = new PbJSONObject();
        PbJSONObject sortConditionJsonObj = new PbJSONObject();
        sortConditionJsonObj.put("2", PbSTD.IntToString(sortWay), false);
        sortConditionJsonObj.put("3", PbSTD.IntToString(sortFieldId), false);
        for (int i = 0; i < stockItems.size(); ++i)
        {
            PbNameTableItem code = stockItems.get(i);
            PbJSONObject codeJsonObj = new PbJSONObject();
            codeJsonObj.put("5", PbSTD.IntToString(code.MarketID), false);
            codeJsonObj.put("6", code.ContractID, false);
            // Each contract is serialised as its own object, with its market id under "5" and its
            // contract id under "6".
            codeList.add(codeJsonObj.getString());
        }

        sortConditionJsonObj.put("4", codeList.getString(), true);
        String jsonString = sortConditionJsonObj.toJSONString();
        // When the quote module was not found, nothing is sent and requestIds[1] keeps its earlier
        // value.
        if (hqModule.mModuleObj != null)
        {
            requestIds[1] = ((PbHQService) hqModule.mModuleObj).HQQueryGeneralData(801500, 801500, 30, jsonString);
        }
    }

    /**
     * Handles a click on sort column col: it resets every other column, advances this column's
     * state and either queries a sorted order or restores the unsorted group order.
     */
    public void onSortHeaderClick(int col, TextView header)
    {
        // Other columns get their state and neutral arrow reset, so at most one column is sorted
        // at a time.
        for (int i = 0; i < sortHeaderViews.length; i++)
        {
            if (col != i)
            {
                sortStates[i] = sortNone;
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                sortHeaderViews[i].setCompoundDrawables(null, null, drawable, null);
            }
        }

        // A column that was unsorted first jumps to sortStart, so the shift below lands it on
        // descend.
        if (sortStates[col] == sortNone)
        {
            sortStates[col] = sortStart;
            setSortArrow(R.drawable.pb_self_xiala, header);
        }

        //每次点击依次切换: 降序 -> 升序 -> 不排序
        sortStates[col] = sortStates[col] >> 1;
        // With 4 the shift gives 2, a descending query; the next click gives 1, an ascending
        // query; the one after gives 0, which restores the unsorted list.
        if (sortStates[col] == sortDescend)
        {
            setSortArrow(R.drawable.pb_zx_img_zdf, header);
            // The sort way is 0 for descend and 1 for ascend, and the field is the column's
            // sortType taken from the title settings.
            requestSortedData(0, sortTypes[col]);
        } else if (sortStates[col] == sortAscend)
        {
            setSortArrow(R.drawable.pb_zx_img_zdf_jiangxu, header);
            requestSortedData(1, sortTypes[col]);
        } else if (sortStates[col] == sortNone)
        {
            setSortArrow(R.drawable.pb_self_xiala, header);
            loadMarketGroups(selectedTab);
            // A specific group is restored on its own. The "全部" selection is handled in the else
            // branch by concatenating every group.
            if (selectedGroupName != "全部")
            {
                ArrayList<PbNameTableItem> groupItems = groupedItems.get(selectedGroupName);
                if (groupItems != null)
                {
                    stockItems.clear();
                    stockItems.addAll(groupItems);
                } else if (groupItems == null)
                {
                    // If the selected group no longer exists after the rebuild, the list stays as
                    // loadMarketGroups left it and is refreshed as is.
                    refreshList();
                    return;
                }
            } else
            {
                // For "全部", all groups are appended in menu order, since groupedItems keeps
                // insertion order.
                stockItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet())
                {
                    stockItems.addAll(entry.getValue());
                }
            }
            refreshList();
            subscribeVisibleItems(null);
        }
    }

    /**
     * Puts the given arrow drawable at the right edge of the header text. Bounds are set from the
     * drawable's own minimum size, because setCompoundDrawables draws nothing without bounds.
     */
    public void setSortArrow(int resId, TextView textView)
    {
        Drawable drawable = getActivity().getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Each row's scroll view is tied to the list in the scroll manager, so rows scroll
     * horizontally in step. Observer scroll views also report their edges to the arrow callbacks
     * below.
     */
    @Override
    public void bindScrollView(PbCHScrollView scrollView)
    {
        hScrollManager.addHViews(scrollView, listView);
        if (scrollView instanceof PbObserverCHScrollView)
        {
            ((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
        }
    }

    @Override
    public void initData()
    {
        // The page id 801500 is also passed as both ids in every quote request below, and the
        // inherited handler field now routes messages to messageHandler.
        uiId = 801500;
        handler = messageHandler;
        // requestIds is created here, so initData must run before any request is sent or any reply
        // is handled, since both index this array.
        requestIds = new int[2];
        hqModule = new PbModuleObject();
        // The quote module is looked up by name. If it is unavailable, mModuleObj stays null, and
        // every request below checks for that.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

        stockItems = new ArrayList<PbNameTableItem>();
        // The market list is loaded only once per instance and kept across later initData calls.
        if (marketList == null)
        {
            marketList = PbGlobalData.getInstance().getGJSsettingList();

        }

        initTabs();
    }

    private void initTabs()
    {
        // One tab per market, labelled with the market name, in marketList order.
        menuTitles = new ArrayList<String>();

        if (marketList != null)
        {
            for (int i = 0; i < marketList.size(); i++)
            {
                menuTitles.add(marketList.get(i).mName);
            }
            if (tabAdapter == null)
            {
                // The tab adapter is created on the first call only.
                tabAdapter = new HorizontalTextAdapter(hostActivity, menuTitles, tabListView, 2);
            }

            tabListView.setAdapter(tabAdapter);
            tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // The group dropdown is hidden only when a different tab is picked; clicking
                    // the current tab leaves it alone.
                    if (selectedTab != i)
                    {
                        groupMenuView.setVisibility(View.GONE);
                    }

                    hScrollManager.resetToPos();
                    tabAdapter.setSelectedPosition(i);
                    tabAdapter.notifyDataSetChanged();
                    selectedTab = i;

                    // A new tab always starts on the "全部" group with every column unsorted.
                    currentGroupName = "全部";
                    selectedGroupName = "全部";
                    //清空原先排序
                    for (int col = 0; col < sortHeaderViews.length; col++)
                    {
                        sortStates[col] = sortNone;
                        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        sortHeaderViews[col].setCompoundDrawables(null, null, drawable, null);
                    }
                    // selectedTab is assigned above before this call, because loadMarketGroups
                    // reads that field to choose the market.
                    loadMarketGroups(selectedTab);

                    // The subscription window restarts at row 0, and the next refreshList scrolls
                    // the list back to the top.
                    firstVisible = 0;
                    needScrollToTop = true;

                    // With one group, the label is hidden and stockItems keeps what
                    // loadMarketGroups left, which is that single group's contracts. With more
                    // groups, the label shows "全部" and all groups are concatenated.
                    if (groupedItems.size() <= 1) {
                        groupNameView.setVisibility(View.INVISIBLE);
                    } else {
                        groupNameView.setVisibility(View.VISIBLE);
                        groupNameView.setText("全部");
                        stockItems.clear();

                        for(Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()){
                            stockItems.addAll(entry.getValue());
                        }
                    }

                    subscribeVisibleItems(null);
                    refreshList();
                }
            });
        }
    }

    /**
     * Rebuilds groupedItems for the market at selectedTab. Each menu of that market becomes one
     * group, whose contracts are gathered by applying the menu's rules to the loaded name tables.
     */
    private void loadMarketGroups(int tabIndex)
    {
        if (stockItems == null)
        {
            stockItems = new ArrayList<PbNameTableItem>();
        } else
        {
            stockItems.clear();
        }
        if (groupedItems == null)
        {
            groupedItems = new LinkedHashMap<String, ArrayList<PbNameTableItem>>();
        } else
        {
            groupedItems.clear();
        }
        if (marketList != null)
        {
            // The market is taken from selectedTab, so callers set that field before they call
            // this method.
            PbCUserMarket market = marketList.get(selectedTab);
            ArrayList<PbCUserMarketMenu> menuList = market.getMarketMenuList();
            for (int i = 0; i < menuList.size(); i++)
            {
                PbCUserMarketMenu marketMenu = menuList.get(i);
                String title = marketMenu.mTitle;
                // stockItems is reused as scratch space for each menu. After the loop it holds the
                // contracts of the last titled menu, or nothing if no menu has a title.
                stockItems.clear();
                if (title != null)
                {
                    for (PbCUserMarketMenuRule rule : marketMenu.mRules)
                    {
                        // The market id string is parsed and narrowed to a short. A rule with a
                        // non-positive id adds nothing.
                        Short marketID = (short) PbSTD.StringToInt(rule.mMarketID);
                        if (marketID.shortValue() > 0)
                        {
                            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID.shortValue());
                            if(nameTable != null)
                            {
                                String category = rule.mCategory;
                                ArrayList<PbNameTableItem> rstItemArray = new ArrayList<PbNameTableItem>();
                                // Three rule categories are matched, ignoring case: a single code,
                                // a contract group, or a whole market. A rule with any other
                                // category adds nothing.
                                if (category.equalsIgnoreCase("MarketAndCode"))
                                {
                                    //按合约代码列出合约
                                    rstItemArray = nameTable.getDataByCode(marketID.shortValue(), rule.mCode);
                                    stockItems.addAll(rstItemArray);
                                } else if (category.equalsIgnoreCase("MarketAndGroup"))
                                {
                                    //按合约分组列出合约
                                    rstItemArray = nameTable.getDataByGroup(marketID.shortValue(), rule.mGroupCode);
                                    stockItems.addAll(rstItemArray);
                                } else if (category.equalsIgnoreCase("Market"))
                                {
                                    //按市场列出合约
                                    rstItemArray = nameTable.getData(marketID.shortValue());
                                    stockItems.addAll(rstItemArray);
                                }
                            } else
                            {
                                // A rule whose market has no name table loaded is skipped, so the
                                // other rules and menus are still loaded.
                                continue;
                            }
                        }
                    }

                    // If two menus share a title, the first one's contracts are kept and the later
                    // one is ignored.
                    if (!groupedItems.containsKey(title))
                    {
                        groupItems = new ArrayList<PbNameTableItem>();
                        groupItems.addAll(stockItems);
                        groupedItems.put(title, groupItems);
                        // totalCount grows by each group's size; nothing in this method sets it
                        // back to zero.
                        totalCount += groupItems.size();
                    }
                }
            }
        }
    }

    /**
     * Applies a pending scroll-to-top and then redraws from stockItems. listAdapter must already
     * exist when this is called.
     */
    private void refreshList()
    {
        if (needScrollToTop)
        {
            listView.setSelection(0);
            needScrollToTop = false;
        }

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows if none are shown, applies the current column settings, then subscribes
     * and redraws.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        uiId = 801500;
        // The groups are rebuilt only when the list is empty, so returning to the page keeps the
        // current sorted or filtered rows.
        if (stockItems == null || stockItems.size() <= 0)
        {
            loadMarketGroups(selectedTab);
        }

        if (stockItems.size() <= 0) {
            if (currentGroupName == null) {
                currentGroupName = "全部";
            }
            // The remembered group is used, but if it exists and is empty the "全部" entry is tried
            // instead. A missing group adds no rows.
            ArrayList<PbNameTableItem> groupItems = groupedItems.get(currentGroupName);
            if (groupItems != null && groupItems.size() <= 0)
            {
                groupItems = groupedItems.get("全部");
                currentGroupName = "全部";
            }

            if (groupItems != null && groupItems.size() > 0) {
                stockItems.addAll(groupItems);
            }
        }

        // The header is refreshed before the adapter, because a change in title settings also
        // rebuilds the groups and stockItems.
        refreshHeaderTitles();
        initListAdapter();

        if (hScrollManager != null)
        {
            hScrollManager.resetToPos();
        }

        // subscribeJson, when set, is sent as is; when null, the subscription is built from the
        // row window.
        subscribeVisibleItems(subscribeJson);
        refreshList();
    }

    @Override
    public void onVisibilityChanged(boolean hidden)
    {
        // Hiding the page changes nothing here; only being shown again resubscribes and redraws.
        super.onVisibilityChanged(hidden);
        // Only being shown again triggers a resubscription and refresh here.
        if (hidden == false)
        {
            subscribeVisibleItems(subscribeJson);
            refreshList();
        }
    }

    /**
     * Rebuilds the header columns only when the global title settings differ from the cached ones.
     * Each setting gets a header view, a sort field and a reset sort state, and the groups are
     * then rebuilt.
     */
    private void refreshHeaderTitles()
    {
        LinearLayout header = (LinearLayout) rootView.findViewById(R.id.hv_head);
        headerView = header;

        boolean changed = false;
        ArrayList<PbMyTitleSetting> tempSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
        // Settings count as unchanged only when the cache exists, has the same length and every
        // entry matches by isEQuqla. Otherwise the header is rebuilt.
        if (titleSettings != null && titleSettings.size() == tempSettings.size())
        {
            for (int i = 0; i < tempSettings.size(); i++)
            {
                PbMyTitleSetting tempTitle = tempSettings.get(i);
                if (tempTitle.isEQuqla(titleSettings.get(i)) == false)
                {
                    changed = true;
                    break;
                }
            }
        } else
        {
            changed = true;
        }

        if (changed == true)
        {
            titleSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
            // The sort arrays are resized to the number of configured titles, which drops any
            // previous sort state.
            int itemCount = titleSettings.size();
            sortHeaderViews = new TextView[itemCount];
            sortTypes = new int[itemCount];
            sortStates = new int[itemCount];

            leftArrow.setVisibility(View.INVISIBLE);
            // More than three titles overflow the screen with the 3/9 and 2/9 widths, so the right
            // arrow starts visible. The left arrow starts hidden because the header opens at its
            // left edge.
            if (itemCount > 3) {
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rightArrow.setVisibility(View.INVISIBLE);
            }

            //重置显示的列
            for (int col = 1; col < 18; col++)
            {
                // Every optional column item2 to item18 is hidden first, so any column without a
                // setting stays hidden.
                String idName = String.format("item%d", col + 1);
                TextView textView = (TextView) headerView.findViewById(this.getResources().getIdentifier(idName, "id", hostActivity.getPackageName()));
                textView.setVisibility(View.GONE);
            }
            //根据新的样式单配置显示, 同时保存标题与排序相关数据
            int col = 1;
            // col starts at 1, so setting k goes to view item(k+2) and to index k of the sort
            // arrays. For example, the first setting uses item2 and index 0.
            for (PbMyTitleSetting title : titleSettings)
            {
                String idName = String.format("item%d", col + 1);
                TextView textView = (TextView) headerView.findViewById(this.getResources().getIdentifier(idName, "id", hostActivity.getPackageName()));
                String titleText = title.name;
                // A title with an empty name is still registered as a sortable column, but its
                // view stays hidden.
                if (titleText != null && !titleText.isEmpty())
                {
                    textView.setText(titleText);
                    textView.setVisibility(View.VISIBLE);
                }
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                params = textView.getLayoutParams();
                params.width = displayMetrics.widthPixels * 2 / 9;
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                textView.setPadding(0, 0, 20, 0);
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
                //保存排序相关数据
                sortTypes[col - 1] = Integer.valueOf(title.sortType);
                sortStates[col - 1] = sortNone;
                sortHeaderViews[col-1] = textView;

                col++;
            }
            //添加点击事件
            for (TextView view : sortHeaderViews)
            {
                // Each header gets its own listener, which maps the view id back to a column
                // index.
                view.setOnClickListener(new SortHeaderClickListener());
            }

            // After the rebuild, any tab other than the first shows all groups concatenated. The
            // first tab keeps the last menu's contracts left by loadMarketGroups.
            loadMarketGroups(selectedTab);
            if (selectedTab != 0)
            {
                stockItems.clear();
                for(Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet()){
                    stockItems.addAll(entry.getValue());
                }
            }
        }
    }

    /**
     * Maps a clicked header view to its sort column: ids item2 to item17 become columns 0 to 15.
     * Clicks on any other id do nothing.
     */
    class SortHeaderClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.item2: {
                    TextView view = (TextView) rootView.findViewById(R.id.item2);
                    onSortHeaderClick(0, view);
                }
                    break;
                case R.id.item3: {
                    TextView view = (TextView) rootView.findViewById(R.id.item3);
                    onSortHeaderClick(1, view);
                }
                    break;
                case R.id.item4: {
                    TextView view = (TextView) rootView.findViewById(R.id.item4);
                    onSortHeaderClick(2, view);
                }
                    break;
                case R.id.item5: {
                    TextView view = (TextView) rootView.findViewById(R.id.item5);
                    onSortHeaderClick(3, view);
                }
                    break;
                case R.id.item6: {
                    TextView view = (TextView) rootView.findViewById(R.id.item6);
                    onSortHeaderClick(4, view);
                }
                    break;
                case R.id.item7: {
                    TextView view = (TextView) rootView.findViewById(R.id.item7);
                    onSortHeaderClick(5, view);
                }
                    break;
                case R.id.item8: {
                    TextView view = (TextView) rootView.findViewById(R.id.item8);
                    onSortHeaderClick(6, view);
                }
                    break;
                case R.id.item9: {
                    TextView view = (TextView) rootView.findViewById(R.id.item9);
                    onSortHeaderClick(7, view);
                }
                    break;
                case R.id.item10: {
                    TextView view = (TextView) rootView.findViewById(R.id.item10);
                    onSortHeaderClick(8, view);
                }
                    break;
                case R.id.item11: {
                    TextView view = (TextView) rootView.findViewById(R.id.item11);
                    onSortHeaderClick(9, view);
                }
                    break;
                case R.id.item12: {
                    TextView view = (TextView) rootView.findViewById(R.id.item12);
                    onSortHeaderClick(10, view);
                }
                    break;
                case R.id.item13: {
                    TextView view = (TextView) rootView.findViewById(R.id.item13);
                    onSortHeaderClick(11, view);
                }
                    break;
                case R.id.item14: {
                    TextView view = (TextView) rootView.findViewById(R.id.item14);
                    onSortHeaderClick(12, view);
                }
                    break;
                case R.id.item15: {
                    TextView view = (TextView) rootView.findViewById(R.id.item15);
                    onSortHeaderClick(13, view);
                }
                    break;
                case R.id.item16: {
                    TextView view = (TextView) rootView.findViewById(R.id.item16);
                    onSortHeaderClick(14, view);
                }
                    break;
                case R.id.item17: {
                    TextView view = (TextView) rootView.findViewById(R.id.item17);
                    onSortHeaderClick(15, view);
                }
                    break;
            }
        }
    }

    /**
     * The adapter is created once, bound to stockItems. Later calls only reload its titles, so
     * changed header settings reach the rows.
     */
    private void initListAdapter()
    {
        if (stockItems == null)
        {
            stockItems = new ArrayList<PbNameTableItem>();
        }
        if (listAdapter == null)
        {
            listAdapter = new QuoteListAdapter(PbMobileApplication.getInstance(), hostActivity.getApplicationContext(), this, stockItems, false, 16, 14, hostActivity);
            listView.setAdapter(listAdapter);
        } else
        {
            listAdapter.reloadTitles();
        }
    }

    /**
     * A prepared subscription payload that subscribeVisibleItems sends unchanged whenever it is
     * not null.
     */
    String subscribeJson;

    /**
     * Subscribes to quotes for the row window from firstVisible, covering at least 15 rows.
     * Nothing is sent when stockItems is empty.
     */
    private void subscribeVisibleItems(String json)
    {
        ArrayList<PbNameTableItem> subItems = null;
        if (stockItems != null && stockItems.size() > 0)
        {
            subItems = new ArrayList<PbNameTableItem>();
            int maxVisibleItemCount = 15;
            // The window is widened to at least 15 rows. For example, firstVisible 30 and
            // lastVisible 38 become rows 30 to 44, or fewer if the list is shorter.
            if (lastVisible < (firstVisible + maxVisibleItemCount))
            {
                lastVisible = firstVisible + maxVisibleItemCount;
            }

            for (int i = firstVisible; i < stockItems.size() && i < lastVisible; i++)
            {
                subItems.add(stockItems.get(i));
            }

            PbJSONArray stockArray = new PbJSONArray();
            for (int i = 0; i < subItems.size(); i++)
            {
                PbJSONObject stock = new PbJSONObject();
                PbNameTableItem code = subItems.get(i);

                // Each subscribed contract carries its market id under "2" and its contract id
                // under "3".
                stock.put("2", PbSTD.IntToString(code.MarketID), false);
                stock.put("3", code.ContractID, false);

                stockArray.add(stock.getString());
            }
            PbJSONObject subscribeJsonObj = new PbJSONObject();
            subscribeJsonObj.put("1", stockArray.getString(), true);
            // A caller-supplied payload takes precedence over the one built from the window.
            if (json == null)
            {
                json = subscribeJsonObj.toJSONString();
            }

            if (hqModule.mModuleObj != null)
            {
                // The subscription's request number is kept in requestIds[0].
                requestIds[0] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(801500, 801500, 0, json);
            }

            PbLog.i("PbGuiJinShuFragment", json);
        }
    }

    /**
     * Returns the shared static group map, so callers see the groups of the tab built most
     * recently.
     */
    @Override
    public HashMap<String, ArrayList<PbNameTableItem>> getGroupMap()
    {
        return groupedItems;
    }

    /**
     * Switches the displayed rows to the named group, or to every group for "全部", and resets all
     * sort columns.
     */
    @Override
    public void selectGroup(String title)
    {
        super.selectGroup(title);

        //清空原先排序
        for (int col = 0; col < sortHeaderViews.length; col++)
        {
            sortStates[col] = sortNone;
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.pb_self_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sortHeaderViews[col].setCompoundDrawables(null, null, drawable, null);
        }

        // Picking the current group again changes no rows, but the sort states and arrows above
        // are still reset.
        if (currentGroupName != title)
        {
            currentGroupName = title;
            if (title.equals("全部"))
            {
                stockItems.clear();
                for (Map.Entry<String, ArrayList<PbNameTableItem>> entry : groupedItems.entrySet())
                {
                    stockItems.addAll(entry.getValue());
                }
            } else
            {
                ArrayList<PbNameTableItem> items = groupedItems.get(title);
                // An unknown title leaves the rows and the label unchanged, although
                // currentGroupName has already been updated.
                if (items == null)
                {
                    return;
                } else
                {
                    stockItems.clear();
                    stockItems.addAll(items);
                }
            }
            groupNameView.setText(title);
            subscribeVisibleItems(null);
            refreshList();
        }
    }

    /**
     * Live refresh pauses while a finger drags the list. When scrolling stops, refresh resumes and
     * the new window is subscribed. Fling state triggers neither.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i)
    {
        if (i == SCROLL_STATE_IDLE)
        {
            super.resumeRefresh();
            subscribeVisibleItems(null);
        } else if (i == SCROLL_STATE_TOUCH_SCROLL)
        {
            super.pauseRefresh();
        }
    }

    /**
     * Tracks the visible window for subscription. For example, first item 5 with 12 visible gives
     * lastVisible 17; if totalCount were 10, it would become 9.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        firstVisible = firstVisibleItem;
        lastVisible = firstVisibleItem + visibleItemCount;

        if (lastVisible >= totalCount) {
            lastVisible = totalCount - 1;
        }
    }

    /**
     * Turns a sort reply into rows in rank order. The result is null when the reply is null or has
     * no Data or Rank array.
     */
    public ArrayList<PbNameTableItem> parseSortResult(JSONObject jsonObj)
    {
        ArrayList<PbNameTableItem> result = null;

        PbLog.i("PbGuiJinShuFragment", "Start parseSortStockData");
        if (jsonObj == null)
        {
            PbLog.e("PbGuiJinShuFragment", "Start parseSortStockData no data recieved");
        } else
        {

            JSONArray assArray = (JSONArray) jsonObj.get("Data");
            if (assArray != null)
            {
                int arrayCount = assArray.size();
                for (int i = 0; i < arrayCount; ++i)
                {
                    JSONObject ass = (JSONObject) assArray.get(i);
                    // Only the first element of Data that has a Rank array is used; the break
                    // below stops the search.
                    JSONArray codeArray = (JSONArray) ass.get("Rank");
                    if (codeArray != null)
                    {
                        int codeCount = codeArray.size();
                        result = new ArrayList<PbNameTableItem>(codeCount);
                        {
                            for (int j = 0; j < codeCount; ++j)
                            {
                                JSONObject dataJson = (JSONObject) codeArray.get(j);
                                // Each ranked entry gives its market id under "11" and its
                                // contract id under "10".
                                short nMarketID = (short) PbSTD.StringToInt(dataJson.getAsString("11"));
                                String szContractID = dataJson.getAsString("10");
                                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(nMarketID);
                                PbNameTableItem item = new PbNameTableItem();
                                item.MarketID = nMarketID;
                                item.ContractID = szContractID;
                                // Without a name table for that market, the item keeps only its
                                // market and contract ids.
                                if (nameTable != null)
                                {
                                    nameTable.getItemData(item, nMarketID, szContractID);
                                }

                                result.add(item);
                            }
                        }
                        break;
                    }
                }
                PbLog.i("PbGuiJinShuFragment", "end parseSortStockData");
            } else
            {
                PbLog.e("PbGuiJinShuFragment", "end parseSortStockData no data recieved");
            }
        }

        return result;
    }

    @Override
    public void onScrollStoped()
    {
    }

    @Override
    public void onScrollToLeftEdge()
    {
        // At the left edge only the right arrow shows, and at the right edge only the left one.
        // The middle position shows both arrows.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge()
    {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle()
    {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Any horizontal scroll movement pauses live refresh until the scroll view reports idle again.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo scrollChangeInfo)
    {
        if (scrollChangeInfo == PbObserverCHScrollView.ScrollChangeInfo.IDLE)
        {
            super.resumeRefresh();
        } else
        {
            super.pauseRefresh();
        }
    }

    @Override
    public void onMenuItemClick(int ID)
    {
        // The popup is closed before any action runs, including the login redirect.
        if (popupMenu != null && popupMenu.isShowing())
        {
            popupMenu.dismiss();
        }

        switch (ID)
        {
            // Action 102 sells and action 101 buys, and both follow the same path apart from the
            // buy flag passed to the trade calls.
            case 102:
                //快卖
            {
                // With no cloud token, and when registration login is required, the register page
                // opens and the trade is not started.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty())
                {
                    if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))
                    {
                        //登录云端
                        CloudCertifyManager.getInstance().openRegisterPage(false);
                        return;
                    }
                }

                // A fresh quote snapshot for the pressed contract is handed to the trade screen.
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);
                // Quick-trade markets open the in-page trade dialog, while trade-page markets open
                // a separate page. A market of neither kind does nothing, and both paths require
                // isGoldContract to pass.
                if (MarketTypeUtil.isQuickTradeMarket(selectedCode.MarketID, selectedCode.GroupFlag))
                {
                    if (isGoldContract(selectedCode))
                    {
                        // The dismiss listener gives message routing back to this page once the
                        // trade dialog closes.
                        QuickTradeManager.getInstance().setDismissListener(new DismissRestoreListener());
                        QuickTradeManager.getInstance().openOnlineTrade(false, stockRecord, uiId);
                        subscribeVisibleItems(null);
                    }
                } else if (MarketTypeUtil.isTradePageMarket(selectedCode.MarketID, selectedCode.GroupFlag))
                {
                    if (isGoldContract(selectedCode))
                    {
                        // The trade-page path passes 802601 as the page id and installs no dismiss
                        // listener.
                        QuickTradeManager.getInstance().openOnlineTradePage(false, stockRecord, 802601);
                    }
                }
            }
            break;
            case 101:
                //快买
            {
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty())
                {
                    if (PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false))
                    {
                        //登录云端
                        CloudCertifyManager.getInstance().openRegisterPage(false);
                        return;
                    }
                }

                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, selectedCode.MarketID, selectedCode.ContractID, false);

                if (MarketTypeUtil.isQuickTradeMarket(selectedCode.MarketID, selectedCode.GroupFlag))
                {
                    if (isGoldContract(selectedCode))
                    {
                        QuickTradeManager.getInstance().setDismissListener(new DismissRestoreListener());
                        QuickTradeManager.getInstance().openOnlineTrade(true, stockRecord, uiId);
                        subscribeVisibleItems(null);
                    }
                } else if (MarketTypeUtil.isTradePageMarket(selectedCode.MarketID, selectedCode.GroupFlag))
                {
                    if (isGoldContract(selectedCode))
                    {
                        QuickTradeManager.getInstance().openOnlineTradePage(true, stockRecord, 802601);
                    }
                }
            }
            break;
            case 100:
            {
                // inSelfStock reflects the contract as it was at the last long-press, so it
                // chooses between delete and add.
                if (inSelfStock)
                {
                    int itemCount = PbSelfStockManager.getInstance().getSelfStockList().size();
                    int selectedIndex = -1;
                    //删除自选股
                    for (int i = 0; i < itemCount; i++)
                    {
                        // A watchlist entry matches on contract id, ignoring case, and on the
                        // exact market id.
                        if (selectedCode.ContractID.equalsIgnoreCase(PbSelfStockManager.getInstance().getSelfStockList().get(i).ContractID) && selectedCode.MarketID == PbSelfStockManager.getInstance().getSelfStockList().get(i).MarketID)
                        {
                            selectedIndex = i;
                            break;
                        }
                    }

                    PbCodeInfo code = PbSelfStockManager.getInstance().getSelfStockByIndex(selectedIndex);
                    int result = PbSelfStockManager.getInstance().delSelfStock(uiId, uiId, "3", code);
                    // A non-negative result means success, so the flag flips and a toast confirms.
                    if (result >= 0)
                    {
                        inSelfStock = false;
                        Toast.makeText(hostActivity, "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    //加自选
                    ArrayList<PbCodeInfo> arrayList = new ArrayList<PbCodeInfo>(1);
                    // The shared selectedCode object itself is added to the list passed to
                    // addSelfStock.
                    arrayList.add(selectedCode);
                    // A non-negative result means success, and -1 and -2 each show their own
                    // message. Any other negative result shows nothing.
                    int result = PbSelfStockManager.getInstance().addSelfStock(uiId, uiId, "3", arrayList);
                    if (result >= 0)
                    {
                        inSelfStock = true;
                        Toast.makeText(hostActivity, "已添加到自选！", Toast.LENGTH_SHORT).show();
                    } else if (result == -1)
                    {
                        Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (result == -2)
                    {
                        Toast.makeText(hostActivity, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks the contract against the global list by market id and case-insensitive contract id.
     * When it is not found, it shows a notice dialog before returning false.
     */
    private boolean isGoldContract(PbCodeInfo code)
    {
        ArrayList<PbCodeInfo> goldHY = PbGlobalData.getInstance().getGoldHY();
        boolean isHeyueCode = false;
        for (int i = 0; i < goldHY.size(); i++)
        {
            PbCodeInfo tempCode = goldHY.get(i);
            if(tempCode.MarketID == code.MarketID && tempCode.ContractID.equalsIgnoreCase(code.ContractID))
            {
                isHeyueCode = true;
                break;
            }
        }

        if (!isHeyueCode)
        {
            new AlertDialogBuilder(hostActivity)
                    .builder().setTitle("提示")
                    .setMessage("该合约暂时不支持交易!")
                    .setPositiveButton("确定", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            }).show();
        }

        return isHeyueCode;
    }

    /**
     * When the trade dialog closes, this restores this page's id and handler, registers the page
     * as top and reattaches the handler to its UI listener, so later replies for 801500, including
     * order replies, reach messageHandler.
     */
    class DismissRestoreListener implements DialogInterface.OnDismissListener
    {
        @Override
        public void onDismiss(DialogInterface dialogInterface)
        {
            uiId = 801500;
            handler = messageHandler;
            PbUIManager.getInstance().registerTop(uiId);
            PbUIListener listener = PbUIManager.getInstance().getUIListener(uiId);
            if (listener != null)
            {
                listener.regHandler(handler);
            }
        }
    }

    /**
     * Opens the action popup for the long-pressed row. It first copies the contract into
     * selectedCode and sets the menu labels, enabled items and watchlist flag for that contract.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        if(stockItems != null && !stockItems.isEmpty())
        {
            PbNameTableItem item = stockItems.get(i);
            if (item == null)
            {
                return false;
            }

            // selectedCode is one shared object, overwritten on each long-press and read later by
            // onMenuItemClick.
            selectedCode.ContractID = item.ContractID;
            selectedCode.ContractName = item.ContractName;
            selectedCode.MarketID = item.MarketID;
            selectedCode.GroupFlag = item.GroupFlag;
            selectedCode.GroupOffset = item.GroupOffset;

            if (popupMenu == null)
            {
                popupMenu = new PopupMenu(hostActivity, popupMenuItems);
                popupMenu.setActionPopupListener(this);
            }
            popupMenu.setOutsideTouchable(true);

            // Trade-page markets label items 1 and 2 for buying and selling on a separate page,
            // while other markets use the quick-trade labels.
            if (MarketTypeUtil.isTradePageMarket(selectedCode.MarketID, selectedCode.GroupFlag))
            {
                popupMenu.setItemText(1, "买入");
                popupMenu.setItemText(2, "卖出");
            } else
            {
                popupMenu.setItemText(1, "快买");
                popupMenu.setItemText(2, "快卖");
            }

            // Trade items are disabled only for a non-trade market that is not also a trade-page
            // market.
            if (MarketTypeUtil.isNonTradeMarket(selectedCode.MarketID, selectedCode.GroupFlag) && !MarketTypeUtil.isTradePageMarket(selectedCode.MarketID, selectedCode.GroupFlag))
            {
                popupMenu.setItemEnabled(101, false);
                popupMenu.setItemEnabled(102, false);
            } else
            {
                popupMenu.setItemEnabled(101, true);
                popupMenu.setItemEnabled(102, true);
            }

            // The first item's label and inSelfStock follow the current watchlist, so the same
            // item adds or deletes.
            if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID))
            {
                inSelfStock = true;
                popupMenu.setItemText(0, "删自选");
            } else
            {
                inSelfStock = false;
                popupMenu.setItemText(0, "加自选");
            }

            // The popup is placed by screen coordinates. For a row whose top is at y 600 with a
            // height of 120, the popup's top goes to 485, above the pressed row.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int topY = location[1];
            popupMenu.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, topY - view.getHeight() + 5);
            return true;
        }

        return false;
    }

}
