/*
 * Shows an option quote board for one underlying and month: calls sorted by strike fill the left
 * pane, the put with the same strike sits at the same row on the right, and a center column
 * carries the strike labels. A second mode, pageMode 21, replaces the board with a sortable list
 * of hot options. Choosing an underlying or month in a popup runs reloadOptionLists, which takes
 * the call and put codes from optionData(), pairs them in buildOptionRows, selects the strike
 * nearest the underlying price and subscribes the contracts. Quote pushes and quick-trade replies
 * arrive on messageHandler, which rebinds only the visible rows in place. Long-pressing a row
 * opens a menu that adds or removes the contract from the self-selected list or opens a quick buy
 * or sell order.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.QueryTimeoutManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbTHScrollView;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.ActionPopupItem;
import com.galrero.pbmobile.customui.PopupMenu;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.adapter.OptionCenterAdapter;
import com.galrero.pbmobile.hq.adapter.StockListAdapter;
import com.galrero.pbmobile.hq.adapter.TitleRowAdapter;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.stockdetail.EntrustNum;
import com.galrero.pbmobile.trade.quick.OrderRetryManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class has included the options's quotes page
 */
public class OptionQuoteFragment2 extends BaseHqFragment implements View.OnClickListener,
        PbObserverCHScrollView.OnScrollStopListener, PopupMenu.ActionPopupListener, QueryTimeoutManager.ReadyCallback
{
    /**
     * Header containers of the left and right panes; buildHeaderWidths clears their inner header
     * rows and fills them with one TextView per title setting.
     */
    private View headLeftList;
    private View headRightList;
    private View rootView;

    /**
     * List shown only in hot-options mode (pageMode 21); setupColumnHeaders creates and wires it
     * once, after the view stub is first inflated.
     */
    private ListView hotListView;
    private ImageView leftArrow, rightArrow;
    private View headView;

    /**
     * Display names in the same order as biaodiList, fed to the underlying popup, so a popup
     * position is also an index into biaodiList.
     */
    private ArrayList<String> biaodiNames;
    /**
     * Month strings from getDateArray for the current underlying; monthIndex points into this list
     * and currentMonth holds the chosen entry parsed to an int.
     */
    private ArrayList<String> monthList;
    /**
     * hotStocks is the list instance held by hotAdapter, so it is refilled with clear and addAll
     * and never replaced; hotOptionRecords is the working copy that loadHotOptions fetches and
     * sortHotRecords reorders.
     */
    private ArrayList<PbStockRecord> hotStocks;
    private ArrayList<PbStockRecord> hotOptionRecords;
    /**
     * Adapters of the call (left) and put (right) panes; they are given leftRecords and
     * rightRecords, so buildOptionRows refills those lists in place instead of assigning new ones.
     */
    private TitleRowAdapter leftAdapter;
    private TitleRowAdapter rightAdapter;
    private OptionCenterAdapter centerAdapter;
    /**
     * Quote record of the selected underlying, filled by searchBiaoDi or getBiaoDiData; its field
     * 5 value is the reference point for choosing the nearest strike, and its fields fill the
     * bottom price bars.
     */
    private PbStockRecord stockRecord = null;
    private ArrayList<PbMyTitleSetting> titleSettings;
    /**
     * Total scrollable width in pixels of each side pane's columns, computed by buildHeaderWidths
     * and applied to both horizontal scroll views; setupHScrollSync derives the left pane's
     * starting position from it.
     */
    private int hScrollWidth;

    private ListView popupListView;
    private PopupWindow popupWindow;

    /**
     * Month value from monthList parsed to int; zero or less means none chosen yet, in which case
     * loadBiaodiData takes the first listed month.
     */
    private int currentMonth;
    private int monthIndex; // Index of currently selected month
    /**
     * Number of screen slots the board is divided into; each side pane shows columnCount / 2
     * columns (2 for 5) and the center pane one slot.
     */
    private int columnCount = 5;
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    /**
     * 20 shows the T-shaped board and 21 the hot-options list; onClick toggles between them, and
     * messageHandler and applyOrientationAndRefresh branch on the value.
     */
    private int pageMode = 20;
    private StockListAdapter hotAdapter;

    private PbCHScrollView hScrollView;
    /**
     * Sort headers of the hot list, item2 to item19 at indexes 0 to 17; columnSortStates keeps
     * each header's sort state at the same index.
     */
    private TextView[] columnViews;
    private int[] columnFlags, columnSortStates;

    private PbModuleObject hqModuleObject, moduleObject;
    /**
     * Return codes of HQSubscribe: slot 0 for the board's contracts, slot 1 for the hot list; a
     * negative value is only logged.
     */
    private int[] subscribeResults;
    /**
     * Contract targeted by the long-press menu; each long press copies the pressed row's code,
     * name, market and group fields into this one object before the menu opens.
     */
    private PbCodeInfo selectedCode;
    /**
     * Whether selectedCode was already in the self-selected list when the menu opened;
     * onMenuItemClick uses it to decide whether item 100 deletes or adds.
     */
    private boolean isInSelfStock;
    private int biaodiIndex; // Indicator of the currently-selected underlying.
    private LinearLayout bottomPriceLayout;
    private LinearLayout landPriceLayout;
    private TextView landBiaodiNameText;
    private TextView landPriceText;
    private TextView landChPercentText;
    private TextView landChValueText;

    private LinearLayout headerLayout;
    private LinearLayout redGreenLayout;
    private RelativeLayout monthLayout;
    private RelativeLayout priceTypeLayout;
    private TextView bottomPriceText;
    private TextView bottomChangePercentText;
    private TextView bottomChangeText;
    private RelativeLayout titleView;
    private TextView monthText;
    private TextView priceTypeText;
    private ImageView filterButton;

    private boolean initialized = false;
    private ViewStub recoStub;
    private View recoView;
    /**
     * Labels of the long-press menu, each paired with the id at the same index in MENU_IDS; label
     * 0 is rewritten on every press to the remove or the add text.
     */
    private final static String[] MENU_LABELS = new String[] { "删自选", "快买", "快卖" };
    private final static int[] MENU_IDS = new int[] { 100, 101, 102 };
    private ArrayList<ActionPopupItem> menuItems;
    private PopupMenu menuPopup;
    private LinearLayout biaodiLayout;
    private LinearLayout landBiaodiLayout;
    private LinearLayout bottomLayout;
    private LinearLayout landBottomLayout;
    private TextView biaodiNameText;
    /**
     * Row index of the strike highlighted in all three panes, written by applySelectedIndex;
     * scrollToNearestStrike compares against it so that a push only causes a redraw when the
     * nearest strike moves.
     */
    private int selectedMonthIndex;
    
    /**
     * Sort states of one hot-list column. onHeaderSortClicked shifts the state right by one bit
     * per click, so RESET 4 becomes ASC 2, ASC 2 becomes DESC 1 and DESC 1 becomes NONE 0; from
     * NONE the state is first set to RESET, so the cycle starts again at ascending.
     */
    private int SORT_NONE = 0;
    private int SORT_ASC = 2;
    private int  SORT_DESC = 1;
    private int SORT_RESET = 4;
    
    private int[] columnFieldIds =
        { 29, 61, 62, 40, 42, 47, 41, 43, 35, 39, 63, 33, 26, 27, 28, 24, 23 };

    private PbTListView leftListView, centerListView, rightListView;
    private PbTHScrollView leftHScroll, rightHScroll;

    /**
     * Underlyings that have option boards; biaodiIndex selects one, and its ContractID and
     * MarketID are copied into contractId and marketId for every later lookup.
     */
    private ArrayList<PbCodeInfo> biaodiList;
    /**
     * Codes of the calls (kind byte 0) and puts (kind byte 1) of the current underlying and month,
     * as returned by getOptionList and also used for subscription.
     */
    private ArrayList<PbCodeInfo> callOptionList, putOptionList;
    /**
     * Rows actually shown: leftRecords holds the calls sorted by strike, and rightRecords the put
     * with the same strike at the same index, or an empty record when no put matches.
     */
    private ArrayList<PbStockRecord> leftRecords, rightRecords;
    /**
     * One strike label per left row, built in buildOptionRows and shown by centerAdapter.
     */
    private ArrayList<String> centerTexts;
    
    // State variable indicating the currently-selected underlying.
    private String contractId;
    /**
     * Market of contractId; 0 means no underlying is selected, and reloadOptionLists then reloads
     * the underlying list before building rows.
     */
    private short marketId;
    
    
    /**
     * Receives quote pushes and trade replies addressed to uiId 801200; initView and
     * DismissRestoreListener install it as the base class handler so the platform routes messages
     * here.
     */
    public TradeLoginHandler messageHandler = new TradeLoginHandler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (preHandleMessage(msg))
            {
                Bundle bundle = msg.getData();
                // Extras supplied by the sender: functionNo identifies the request or push behind
                // the message, errorNo is negative when a trade request failed, and reservId is
                // passed on with popup messages.
                int functionNo = bundle.getInt("functionNO");
                int requestNo = bundle.getInt("requestNO");
                Long errorNo = bundle.getLong("errorCode");
                int reservId = bundle.getInt("reservId");
                if (null != bundle)
                {
                    switch (msg.what)
                    {
                        // what 1: both horizontal scroll views redraw so their columns line up
                        // with the list rows again.
                        case 1:
                        {
                            leftHScroll.refreshScroll();
                            rightHScroll.refreshScroll();
                        }
                            break;
                        // what 1000: a trade reply. Only function 6021 with a non-empty body is
                        // acted on, and only when QuickTradeManager has a request under this
                        // request number.
                        case 1000:
                        {

                            JSONObject jData = (JSONObject) bundle
                                    .getSerializable("jData");
                            if (jData != null && !jData.isEmpty()
                                    && functionNo == 6021)
                            {
                                if (QuickTradeManager.getInstance().hasRequest(
                                        Integer.valueOf(requestNo)))
                                { // 确定是当前界面的请求
                                    PbRequestItem requestItem = QuickTradeManager
                                            .getInstance().takeRequest(
                                                    Integer.valueOf(requestNo));
                                    // A missing request item ends handling at once, which also
                                    // skips the ready notification at the end of this case.
                                    if (null == requestItem)
                                    {
                                        return;
                                    }
                                    // A negative error code shows the text under key "2" of the
                                    // reply in a dialog that cannot be cancelled by touch; its
                                    // only button just closes it.
                                    if (errorNo < 0)
                                    {
                                        String errorInfo = jData.getAsString("2");

                                        AlertDialogBuilder dialog1 = new AlertDialogBuilder(
                                                hostActivity).builder().setTitle("委托")
                                                .setMessage(errorInfo).setCancelable(false).setCanceledOnTouchOutside(false)
                                                .setPositiveButton("确认", new View.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(View v)
                                            {
                                            }

                                        });
                                        dialog1.show();
                                    } else
                                    {
                                        // On success the order number is read from key "65" of the
                                        // first data row; it stays an empty string when the reply
                                        // carries no rows.
                                        String entrustNum = "";
                                        JSONArray dataArray = (JSONArray) jData.get("data");
                                        if (null != dataArray && dataArray.size() > 0)
                                        {
                                            JSONObject data = (JSONObject) dataArray.get(0);
                                            if (null != data)
                                            {
                                                entrustNum = data.getAsString("65");
                                            }
                                        }

                                        Toast.makeText(hostActivity, "委托已发送", Toast.LENGTH_SHORT)
                                                .show();

                                        // The order is handed to OrderRetryManager with time 0 and
                                        // the login type recorded on the request, with results
                                        // addressed back to this page's uiId.
                                        EntrustNum entrust = new EntrustNum();
                                        entrust.entrustNo = entrustNum;
                                        entrust.time = 0;
                                        entrust.entrustCode = requestItem.mLoginType;
                                        OrderRetryManager.getInstance().setParams(uiId, uiId);
                                        OrderRetryManager.getInstance().scheduleRetry(entrust);
                                    }
                                }
                            }

                            // Every 1000 message that reaches this point, whether or not it was a
                            // handled reply, asks QueryTimeoutManager to call onReady, which
                            // reloads the option lists.
                            QueryTimeoutManager.getInstance().notifyWhenReady(
                                    OptionQuoteFragment2.this);

                        }
                            break;
                        // what 1002: data pushes. Function 56005 carries a popup message that the
                        // host activity shows; any other nonzero function is a quote update for
                        // the hot list in mode 21 or for the board.
                        case 1002:
                        {
                            if (functionNo != 0)
                            {
                                if (functionNo == 56005)
                                {
                                    JSONObject jsonData = null;
                                    jsonData = (JSONObject) bundle.get("jData");
                                    PbBaseActivity baseActivity = (PbBaseActivity) hostActivity;
                                    baseActivity.processPopWindow(jsonData, reservId);
                                }
                                else
                                {
                                    if(pageMode == 21)
                                    {//热超合约
                                        
                                        refreshHotItems();
                                        return;
                                    }
                                    // Function 17 forces every visible row to be redrawn, even
                                    // when its record does not report a new update.
                                    boolean autoNeedRefresh = (functionNo == 17)
                                            ? true
                                            : false;

                                    // 刷新标的行情
                                    optionData()
                                            .searchBiaoDi(stockRecord, marketId, contractId);
                                    refreshPriceDisplay();
                                    
                                    // Scroll to the option series to focus on.
                                    scrollToNearestStrike();
                                    
                                    // The side adapters exist only after setupListViews has run;
                                    // before that only the underlying price and the nearest strike
                                    // are updated.
                                    if (null == leftAdapter || null == rightAdapter)
                                    {
                                        return;
                                    }
                                    // Refresh the visible option rows.
                                    leftAdapter.markNeedsRefresh();
                                    // Only rows on screen are refreshed. Example: first visible
                                    // row 12 with 8 child views and 30 records gives rows 12 to
                                    // 19; the end is clamped to the list size so a short list is
                                    // never read past its end.
                                    int firstIndex = Math.max(leftListView.getFirstVisiblePosition(), 0);
                                    int lastIndex = Math.min(firstIndex + leftListView.getChildCount(),
                                            leftRecords.size());
                                    
                                    for(int jj = firstIndex; jj<lastIndex; ++jj)
                                    {
                                        PbStockRecord stock1Record = leftRecords.get(jj);
                                        if (null == stock1Record)
                                        {
                                            continue;
                                        }
                                        // getData refreshes the record in place from the quote
                                        // cache; a row is then rebound by calling getView with its
                                        // existing child view, which updates it without
                                        // notifyDataSetChanged rebuilding the whole list.
                                        optionData()
                                                .getData(stock1Record, stock1Record.MarketID,
                                                        stock1Record.ContractID, true);
                                        // The condition groups as (has a quote record and it was
                                        // newly updated) or autoNeedRefresh.
                                        if (null != stock1Record.HQRecord
                                                && stock1Record.HQRecord.isbNewUpdated()
                                                || autoNeedRefresh)
                                        {
                                            // Fill in view
                                            View view = leftListView.getChildAt(jj
                                                    - leftListView.getFirstVisiblePosition());
                                            leftAdapter.getView(jj, view, leftListView);
                                        }
                                    }
                                    
                                    rightAdapter.markNeedsRefresh();
                                    // The right list reuses the left list's visible range, clamped
                                    // to its own size. The two lists are scroll-linked, so they
                                    // show the same rows.
                                    for(int jj = firstIndex; jj<lastIndex && jj<rightRecords.size(); ++jj)
                                    {
                                        PbStockRecord stock2Record = rightRecords.get(jj);
                                        if (null == stock2Record)
                                        {
                                            continue;
                                        }
                                        optionData()
                                                .getData(stock2Record, stock2Record.MarketID,
                                                        stock2Record.ContractID, true);
                                        if (null != stock2Record.HQRecord
                                                && stock2Record.HQRecord.isbNewUpdated()
                                                || autoNeedRefresh)
                                        {
                                            // Fill in view
                                            View view = rightListView.getChildAt(jj
                                                    - rightListView.getFirstVisiblePosition());
                                            rightAdapter.getView(jj, view, rightListView);
                                        }
                                    }
                                }
                            }
                        }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Backs the underlying and month popup lists from popupItems. Mode 10 highlights the row at
     * biaodiIndex and mode 11 the row at monthIndex with pb_color23; other rows get pb_color24.
     */
    class PopupMenuAdapter extends BaseAdapter
    {
        /**
         * 10 for the underlying list, 11 for the month list; decides which index is highlighted
         * and is passed to onPopupItemSelected on click.
         */
        private int mode;
        private int selectedColor;
        private int normalColor;

        @Override
        public Object getItem(int position)
        {
            return getItemText(position);
        }

        /**
         * Colors are read once here through getResources, so the adapter has to be created while
         * the fragment is attached to its activity.
         */
        public PopupMenuAdapter(int mode)
        {
            this.mode = mode;
            selectedColor = getResources().getColor(R.color.pb_color23);
            normalColor = getResources().getColor(R.color.pb_color24);
        }

        /**
         * showPopupMenu keeps one adapter for both popups and only switches its mode between them.
         */
        public void setMode(int mode)
        {
            this.mode = mode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // View-holder reuse: a row is inflated only when no recycled view is given, and its
            // child views are kept in the view's tag for later calls.
            PopupItemHolder holder = null;
            if (convertView == null)
            {
                holder = new PopupItemHolder();
                convertView = View.inflate(hostActivity, R.layout.pb_hq_popwindow_item,
                        null);
                holder.rowLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_item);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.checkIcon = (ImageView) convertView
                        .findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else
            {
                holder = (PopupItemHolder) convertView.getTag();
            }

            holder.nameText.setText(popupItems.get(position));
            // getResources needs the host activity, so the text color is only applied while the
            // fragment is attached.
            if (isAdded())
            {
                holder.nameText.setTextColor(getResources().getColor(R.color.pb_color18));
            }

            holder.checkIcon.setVisibility(View.VISIBLE);
            switch (mode)
            {
                case 10: // Select underlying
                    if (position == biaodiIndex)
                    {
                        holder.rowLayout.setBackgroundColor(selectedColor);
                        biaodiIndex = position;
                    } else
                    {
                        holder.rowLayout.setBackgroundColor(normalColor);
                    }
                    break;
                case 11: // Select month
                    if (position == (int) monthIndex)
                    {
                        holder.rowLayout.setBackgroundColor(selectedColor);
                    } else
                    {
                        holder.rowLayout.setBackgroundColor(normalColor);
                    }
                    break;
            }

            // The click is posted to messageHandler, so onPopupItemSelected runs on a later pass
            // of the main loop after this click callback has returned; mode is read from the
            // adapter field when the runnable runs.
            final int position2 = position;
            holder.rowLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    messageHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onPopupItemSelected(position2, mode);
                        }
                    });
                }
            });

            return convertView;
        }

        /**
         * Get item ID.
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Items come from the fragment's popupItems, which showPopupMenu clears and refills before
         * each display.
         */
        public String getItemText(int position)
        {
            return popupItems.get(position);
        }

        /**
         * Get total number of items
         */
        @Override
        public int getCount()
        {
            return popupItems.size();
        }

        /**
         * Used to store row layout on pop-up window.
         */
        class PopupItemHolder
        {
            RelativeLayout rowLayout;
            TextView nameText;
            ImageView checkIcon;
        }
    }

    private PopupMenuAdapter popupAdapter;
    private ArrayList<String> popupItems;

    /**
     * Used for comparing within the same month.
     */
    static class StrikeComparator implements Comparator
    {
        @Override
        public int compare(Object rec1, Object rec2)
        {
            // Orders records by ascending StrikePrice read through OptionRecord; equal strikes
            // compare as 0, so Collections.sort keeps their original order.
            PbStockRecord stock1 = (PbStockRecord) rec1;
            PbStockRecord stock2 = (PbStockRecord) rec2;
            return Float.valueOf(stock1.OptionRecord.StrikePrice).compareTo(
                    Float.valueOf(stock2.OptionRecord.StrikePrice));
        }
    }

    /**
     * Runs after rows are rebuilt: scrolls both side panes back to their first column, repaints
     * the underlying price, centers the three lists on the selected strike and subscribes the new
     * contracts.
     */
    private void resetAndRefresh(int i)
    {
        scrollHeadersTo(0);
        refreshPriceDisplay();
        scrollListsToSelection();
        subscribeCurrentOptions();
    }

    /**
     * Both side panes are positioned together so their columns stay mirrored around the center
     * column.
     */
    private void scrollHeadersTo(int pos)
    {
        leftHScroll.setScrollPosition(pos);
        rightHScroll.setScrollPosition(pos);
    }

    /**
     * Marks one row as selected in all three panes and makes them redraw. Callers pass the
     * nearest-strike index from buildOptionRows or scrollToNearestStrike. Nothing happens before
     * setupListViews has created the adapters.
     */
    private void applySelectedIndex(int position)
    {
        if (null == leftAdapter)
        {
            return;
        }
        if (null != leftAdapter)
        {
            leftAdapter.setSelectedRow(position);
        }
        if (null != rightAdapter)
        {
            rightAdapter.setSelectedRow(position);
        }
        if (null != centerAdapter)
        {
            centerAdapter.setSelectedIndex(position);
        }
        selectedMonthIndex = position;

        // Each side adapter is prepared with loadTitles and markNeedsRefresh before
        // notifyDataSetChanged rebuilds its rows.
        leftAdapter.loadTitles();
        leftAdapter.markNeedsRefresh();
        leftAdapter.notifyDataSetChanged();

        rightAdapter.loadTitles();
        rightAdapter.markNeedsRefresh();
        rightAdapter.notifyDataSetChanged();

        centerAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls each pane so the selected row sits near the middle. The work is posted to run on a
     * later pass of the main loop, so getChildCount counts the rows laid out by then. Example: 9
     * visible rows give shift 3, so selected row 10 becomes first visible at 7; a selected row of
     * 2 clamps to 0.
     */
    public void scrollListsToSelection()
    {
        messageHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int display = leftListView.getChildCount();
                int shift = display / 2 - 1;
                int position = Math.max(0, leftAdapter.getSelectedRow() - shift);
                leftListView.setSelection(position);
            }
        });

        messageHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int display = rightListView.getChildCount();
                int shift = display / 2 - 1;
                int position = Math.max(0, rightAdapter.getSelectedRow() - shift);
                rightListView.setSelection(position);
            }
        });
        messageHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                int display = centerListView.getChildCount();
                int shift = display / 2 - 1;
                int position = Math.max(0, centerAdapter.getSelectedIndex() - shift);
                centerListView.setSelection(position);
            }
        });
    }

    /**
     * Create view on the option series pane.
     */
    @Override
    public void initView()
    {
        // Builds the page once: sensor rotation, inflate the layout, cache the screen metrics,
        // then look up the quote module into moduleObject. uiId and handler are set before data
        // loading so pushes for 801200 are delivered to messageHandler.
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        rootView = View.inflate(hostActivity, R.layout.pb_hq_qiquan_fragment2, null);
        
        displayMetrics = QuoteFormatter.getDisplayMetrics(getActivity());
        screenWidth = displayMetrics.widthPixels;
        
        // Get the HQ module
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
        uiId = 801200;
        handler = messageHandler;
        
        // loadBiaodiData has to come before bindViews: updateTitleText reads biaodiList, and
        // setupListViews hands leftRecords, rightRecords and stockRecord to the adapters, all of
        // which loadBiaodiData creates.
        loadBiaodiData();
        
        bindViews();
        // setupMenuItems creates selectedCode, which the long-press handlers require to be
        // non-null before they show the menu.
        setupMenuItems();
        resetHotList();
        contentLayout.addView(rootView);
        initialized = true;
    }
    
    /**
     * Starts with an empty hot record list and drops the scroll views registered with
     * hScrollManager, so later registrations do not sync with stale views.
     */
    private void resetHotList()
    {
        hotOptionRecords = new ArrayList<PbStockRecord>();
        if (null != hScrollManager)
        {
            hScrollManager.clearHScrollView();
        }
    }
    /**
     * Lays out the hot-options header once its stub is inflated. The name column takes 3/7 of the
     * screen width and each of the 18 value columns 2/7, so most value columns sit off screen and
     * scroll sideways; e.g. at 1050 px the name is 450 px and each value 300 px.
     */
    private void setupColumnHeaders()
    {
        hScrollView = (PbCHScrollView)rootView.findViewById(R.id.horizontalScrollView1);
        headView = rootView.findViewById(R.id.hv_head);
        
        int width = displayMetrics.widthPixels;
        
        TextView item1TextView = (TextView) rootView.findViewById(R.id.item1);
        ViewGroup.LayoutParams lp1 = item1TextView.getLayoutParams();
        lp1.width = width*3/7;
        item1TextView.setLayoutParams(lp1);
        item1TextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        columnViews = new TextView[18];
        columnFlags = new int[18];
        columnSortStates = new int[18];
        
        // nIndex runs from 1 to 18 and looks up item2 to item19 by resource name, storing them at
        // 0 to 17, the column numbers sortHotRecords understands. Each header starts unsorted with
        // the down-arrow icon at its right.
        for (int nIndex = 1; nIndex < 19; nIndex++)
        {
            String viewId = String.format("item%d", nIndex+1);
            int id = getResources().getIdentifier(viewId, "id", hostActivity.getPackageName());
            TextView tv = (TextView) headView.findViewById(id);
            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            lp.width = width * 2 / 7;
            tv.setPadding(0, 0, 20, 0);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            
            Drawable drawable = (Drawable)getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv.setCompoundDrawables(null, null, drawable, null);
            
            tv.setLayoutParams(lp);
            columnSortStates[nIndex-1] = SORT_NONE;
            columnViews[nIndex - 1] = tv;
        }
        for(TextView tv : columnViews)
        {
            tv.setOnClickListener(new HeaderClickListener());
        }
        
        // Registering the header lets hScrollManager scroll it in step with the row scroll views;
        // the arrows start as if scrolled to the left edge.
        hScrollManager.addHScrollView(hScrollView);
        leftArrow = (ImageView)rootView.findViewById(R.id.pb_qq_market_left_arrow);
        rightArrow = (ImageView)rootView.findViewById(R.id.pb_qq_market_right_arrow);
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        // The list, its long-press menu and its adapter are built only on the first call; later
        // calls only redo the header.
        if (null != hotListView)
        {//已经设置
            return;
        }
        else
        {
            hotListView = (ListView)rootView.findViewById(R.id.hotoption_listView1);
            hotListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
            
                @SuppressWarnings("deprecation")
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (null == hotStocks
                             || ((position >= 0)
                             && (hotStocks.get(position) != null && hotStocks.get(position).ContractID != null))
                             )
                     {
                         // The pressed hot record is copied into selectedCode, menu label 0
                         // becomes remove or add depending on whether the contract is already in
                         // the self-selected list, and the menu opens one row height above the
                         // row, nudged 5 px down.
                         if (null == selectedCode)
                         {
                             return true;
                         }
        
                         selectedCode.ContractID = hotStocks.get(position).ContractID;
                         selectedCode.ContractName = hotStocks.get(position).ContractName;
                         selectedCode.MarketID = hotStocks.get(position).MarketID;
                         selectedCode.GroupFlag = hotStocks.get(position).GroupFlag;
                         selectedCode.GroupOffset = hotStocks.get(position).GroupOffset;
                         if (null == menuPopup)
                         {
                             menuPopup = new PopupMenu(hostActivity, menuItems);
                             menuPopup.setActionPopupListener(OptionQuoteFragment2.this);
                         }
                         menuPopup.setOutsideTouchable(true);
        
                         if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID,
                                 selectedCode.MarketID))
                         {
                             isInSelfStock = true;
                             menuPopup.setItemText(
                                     0,
                                     "删自选");
        
                         } else
                         {
                             isInSelfStock = false;
                             menuPopup.setItemText(
                                     0,
                                     "加自选");
                         }
        
                         // Show the menu just above the row.
                         int[] location = new int[2];
                         view.getLocationOnScreen(location);
                         int top = location[1];
                         menuPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, top
                                 - view.getHeight()+5);
                     }
                     return true;
                }
                            
            });
            // hotStocks is created here if still null and then handed to hotAdapter, which keeps
            // it for the fragment's life.
            if (null == hotStocks)
            {
                hotStocks = new ArrayList<PbStockRecord>();
            }
            hotAdapter = new StockListAdapter(hostActivity, this, hotStocks, headView);
            hotListView.setAdapter(hotAdapter);
        }

    }
   
    // Refresh the ListView's header and adjacent scroll views
    public void refreshHScrolls()
    {
        // Trigger refresh scroll view
        leftHScroll.refreshScroll();
        rightHScroll.refreshScroll();
    }
    /**
     * Rebinds only the visible hot rows whose quote record was newly updated, reusing each row's
     * existing view in the same way messageHandler does for the board.
     */
    private void refreshHotItems()
    {
        int firstIndex = Math.max(hotListView.getFirstVisiblePosition(), 0);
        int lastIndex = Math.min(firstIndex + hotListView.getChildCount(),
                hotStocks.size());
        
        for(int jj = firstIndex; jj<lastIndex; ++jj)
        {
            PbStockRecord stockRecord = hotStocks.get(jj);
            optionData()
                    .getData(stockRecord, stockRecord.MarketID,
                    		stockRecord.ContractID, true);
            if (null != stockRecord.HQRecord
                    && stockRecord.HQRecord.isbNewUpdated())
            {
                // Fill in view
                View view = hotListView.getChildAt(jj
                        - hotListView.getFirstVisiblePosition());
                hotAdapter.getView(jj, view, hotListView);
            }
        }
    }
    /**
     * Fetches the hot list with argument 20 into hotOptionRecords and shows it in the order it was
     * returned, undoing any sort.
     */
    private void loadHotOptions()
    {
        hotStocks.clear();
        hotOptionRecords = optionData().getHotOptionList(20);
        hotStocks.addAll(hotOptionRecords);
        hotAdapter.notifyDataSetChanged();
    }
    /**
     * Shows hotOptionRecords in whatever order the last sort left it, without fetching again.
     */
    private void refreshHotFromCache()
    {
        hotStocks.clear();
        hotStocks.addAll(hotOptionRecords);
        hotAdapter.notifyDataSetChanged();
    }
    /**
     * Registers a row scroll view given by the caller with hScrollManager alongside hotListView,
     * so it scrolls with the header; observer scroll views also report edges to the arrow
     * callbacks at the end of the class.
     */
    @Override
    public void bindScrollView(PbCHScrollView scrollView)
    {
        // Refresh hotList ScrollView
        hScrollManager.addHViews(scrollView, hotListView);
        if (scrollView instanceof PbObserverCHScrollView)
        {
            ((PbObserverCHScrollView) scrollView).setOnScrollStopListner(this);
        }
    }
    /**
     * Refresh the underlying (标的) setting.
     */
    public int loadBiaodiData()
    {
        // Initialize array used for data refreshing.
        if (null == subscribeResults)
        {
            // Every container is created lazily, so this can run before bindViews and again later
            // whenever reloadOptionLists finds no underlying. Returns -1 while the selected
            // underlying has no quote record, otherwise 0.
            subscribeResults = new int[2];
        }

        if (null == hqModuleObject)
        {
        	hqModuleObject = new PbModuleObject();
        }
        
        if (null == leftRecords)
        {
            leftRecords = new ArrayList<PbStockRecord>();
        }
        if (null == rightRecords)
        {
            rightRecords = new ArrayList<PbStockRecord>();
        }
        
        if (null == callOptionList)
        {
            callOptionList = new ArrayList<PbCodeInfo>();
        }
        
        if (null == putOptionList)
        {
            putOptionList = new ArrayList<PbCodeInfo>();
        }
        
        if (null == centerTexts)
        {
            centerTexts = new ArrayList<String>();
        }
        
        if (null == biaodiNames)
        {
            biaodiNames = new ArrayList<String>();
        }
        
        if (null == stockRecord)
        {
            stockRecord = new PbStockRecord();
        }
        
        // We have the latest underlying (标的) list
        biaodiList = optionData().getBiaoDiListWithDeal();
        
        // biaodiNames is rebuilt in the same order as biaodiList so popup positions map straight
        // back to underlyings.
        int len = biaodiList.size();
        
        biaodiNames.clear();
        for (int jj = 0; jj < len; ++jj)
        {
            biaodiNames.add(biaodiList.get(jj).ContractName);
        }
        // Use the selected underlying (标的) if its index is still valid.
        if (biaodiIndex >= 0 && biaodiIndex < biaodiList.size())
        {
            contractId = biaodiList.get(biaodiIndex).ContractID;
            marketId = biaodiList.get(biaodiIndex).MarketID;
        } else
        {
            // An out-of-range biaodiIndex, such as 0 with an empty list, leaves no underlying
            // selected: an empty code and market 0.
            contractId = "";
            marketId = 0;
        }

        // Then, refresh the month list.
        monthList = getMonthList(contractId, marketId);
        if (!monthList.isEmpty())
        {
            // A month already chosen survives reloads; only an unset one, zero or less, defaults
            // to the first listed month.
            if (currentMonth <= 0)
            {
                currentMonth = PbSTD.StringToInt(monthList.get(0));
            }
        }
        // Request underlying (标的) info. data.
        optionData()
        .searchBiaoDi(stockRecord, marketId,
                contractId);
        if (null == stockRecord || null == stockRecord.HQRecord)
        {
            return -1;
        }
        return 0;

    }

    /**
     * Setup pop-up menu items for option pane.
     */
    private void setupMenuItems()
    {
        // selectedCode is created once here and afterwards overwritten field by field on each long
        // press.
        selectedCode = new PbCodeInfo();
        menuItems = new ArrayList<ActionPopupItem>(MENU_LABELS.length);
        // One popup item per label and id pair, stopping at the shorter array; all items share the
        // button background, pb_color15 text and the pb_font_13 size converted with px2dp.
        for (int nIndex = 0; nIndex < MENU_LABELS.length
                && nIndex < MENU_IDS.length; nIndex++)
        {
            ActionPopupItem popupItem = new ActionPopupItem();
            popupItem.title = MENU_LABELS[nIndex];
            popupItem.backgroundResId = R.drawable.pb_quick_trade_btn_selector;
            popupItem.id = MENU_IDS[nIndex];
            popupItem.textColor = hostActivity.getResources()
                    .getColor(R.color.pb_color15);
            popupItem.textSize = QuoteFormatter.px2dp(
                    hostActivity,
                    hostActivity.getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(popupItem);
        }

        // The menu is created eagerly here; the long-press handlers create one only if menuPopup
        // is still null.
        menuPopup = new PopupMenu(hostActivity, menuItems);
        menuPopup.setActionPopupListener(this);
    }

    private void bindViews()
    {
        // Binds the fixed views and registers this fragment as click listener for the filter
        // button, the underlying labels, the month button and the price-type button.
        titleView = (RelativeLayout) rootView.findViewById(R.id.rl_t_view);
        recoStub = (ViewStub) rootView.findViewById(R.id.ll_rechao_viewstub);
        biaodiNameText = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        landBiaodiNameText = (TextView) rootView
                .findViewById(R.id.tv_land_biaodiname);
        monthText = (TextView) rootView.findViewById(R.id.textview_month);
        filterButton = (ImageView) rootView.findViewById(R.id.tv_shaixuan);
        filterButton.setOnClickListener(this);
        priceTypeText = (TextView) rootView.findViewById(R.id.tv_baojialeixing);

        bottomPriceText = (TextView) rootView
                .findViewById(R.id.tv_bottom_biaodiprice);
        bottomChangePercentText = (TextView) rootView
                .findViewById(R.id.tv_bottom_zhangdiefu);
        bottomChangeText = (TextView) rootView.findViewById(R.id.tv_bottom_zhangdie);
        landPriceText = (TextView) rootView
                .findViewById(R.id.tv_land_bottom_biaodiprice);
        landChPercentText = (TextView) rootView
                .findViewById(R.id.tv_land_bottom_zhangdiefu);
        landChValueText = (TextView) rootView
                .findViewById(R.id.tv_land_bottom_zhangdie);
        biaodiLayout = (LinearLayout) rootView.findViewById(R.id.ll_biaodi);
        landBiaodiLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_land_biaodi);
        biaodiLayout.setOnClickListener(this);
        landBiaodiLayout.setOnClickListener(this);
        monthLayout = (RelativeLayout) rootView.findViewById(R.id.month_layout);
        monthLayout.setOnClickListener(this);
        priceTypeLayout = (RelativeLayout) rootView
                .findViewById(R.id.baojia_layout);
        priceTypeLayout.setOnClickListener(this);
        bottomLayout = (LinearLayout) rootView
                .findViewById(R.id.llayout_biaodi_bottom);
        landBottomLayout = (LinearLayout) rootView
                .findViewById(R.id.llayout_biaodi_landscape_bottom);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_header);
        redGreenLayout = (LinearLayout) rootView
                .findViewById(R.id.red_green_layout);

        headLeftList = rootView.findViewById(R.id.head_leftlist);
        headRightList = rootView.findViewById(R.id.head_rightlist);

        // Order matters: updateTitleText needs biaodiList, and setupListViews reads the
        // hScrollWidth that buildHeaderWidths computes.
        updateTitleText();
        buildHeaderWidths();
        setupListViews();
    }

    private void updateTitleText()
    {
        // Update header underlying (标的) selection text
        if (biaodiList.isEmpty())
        {
            biaodiNameText.setText("--");
            landBiaodiNameText.setText("--");
        }
        else
        {
            // Reads biaodiList at biaodiIndex, so the index has to be in range whenever the list
            // is non-empty.
            biaodiNameText.setText(biaodiList.get(biaodiIndex).ContractName);
            landBiaodiNameText.setText(biaodiList.get(biaodiIndex).ContractName);
        }

        // Update header month selection text
        String monthStr = PbSTD.IntToString(currentMonth);
        // Only the last two digits of the month value are shown: e.g. currentMonth 412 gives
        // "412", then "12", then 12, displayed as 12 followed by the month character; a one-digit
        // value passes through unchanged.
        if (monthStr.length() >= 2)
        {
            monthStr = monthStr.substring(monthStr.length() - 2);
        }
        monthText.setText(String.format("%d月",PbSTD.StringToInt(monthStr)));
    }


    private TextView createHeaderColumn(int index, int displayWidth)
    {
        // Makes one header cell for titleSettings at index. Titles 0 to 3 get displayWidth /
        // columnCount and later ones displayWidth / (columnCount - 1); at 1080 px and columnCount
        // 5 that is 216 px and 270 px. The 100 dp starting width is always replaced, and a null or
        // empty name leaves the cell blank.
        TextView headerTextView = new TextView(hostActivity);
        int h = QuoteFormatter.dp2px(hostActivity, 100.0F);
        LinearLayout.LayoutParams sbTitleLP = new LinearLayout.LayoutParams(
                h, ViewGroup.LayoutParams.MATCH_PARENT);

        if(index>=4)
        {
            sbTitleLP.width = displayWidth / (columnCount -1);// adjust width to fit the total screen.
        }
        else
        {
            sbTitleLP.width = displayWidth / (columnCount);// adjust width to fit the total screen.
        }
        

        headerTextView.setSingleLine(true);
        headerTextView.setGravity(Gravity.CENTER);
        headerTextView.setTextColor(
                hostActivity.getResources().getColor(R.color.pb_color15));
        headerTextView.setTextSize(0, (int)hostActivity.getResources()
                .getDimension(R.dimen.pb_xxh_font33));

        headerTextView.setLayoutParams(sbTitleLP);
        String labelText = titleSettings.get(index).name;

        if ((labelText != null) && (!labelText.isEmpty()))
        {
            headerTextView.setText(labelText);
        }
        return headerTextView;
    }
    /**
     * Quote data of the options on the board: stock options here, futures options in
     * OptionQuoteFragment.
     */
    protected PbHQDataQiQuan optionData()
    {
        return PbHQDataManager.getInstance().getHQData_QQ();
    }

    /**
     * Column titles the user set for this kind of options.
     */
    protected ArrayList<PbMyTitleSetting> titleSettingArray()
    {
        // Read again by isTitleSettingsChanged on each page show and compared with the settings
        // last applied.
        return PbGlobalData.getInstance().getQQTitleSettingArray_DZ();
    }

    // Whether the column title settings differ from the ones shown.
    private boolean isTitleSettingsChanged()
    {
        // Changed means a null titleSettings, a different count, or any pair at the same index
        // that isEQuqla rejects; the first difference returns at once.
        ArrayList<PbMyTitleSetting>tempTitles = titleSettingArray();
        if(null == titleSettings
        || titleSettings.size() != tempTitles.size())
        {
            return true;
        }
        for(int nIndex = 0; nIndex<tempTitles.size(); nIndex++)
        {
            if(!tempTitles.get(nIndex).isEQuqla(titleSettings.get(nIndex)))
            {
                return true;
            }
        }
        return false;
    }
    private void buildHeaderWidths()
    {
        // columnCount is fixed at 5 here, so all the widths below assume five screen slots.
        columnCount = 5;

        if(null != titleSettings)
            titleSettings.clear();
        titleSettings = titleSettingArray();
        
        int displayWidth = QuoteFormatter.getDisplayMetrics(hostActivity).widthPixels;

        // Scroll width: the first four titles count displayWidth/5 + 1 px each, later ones
        // displayWidth/4 + 1 px, and the sum is doubled. Example at 1080 px with 6 titles: 4*217 +
        // 2*271 = 1410, doubled to 2820. With fewer than four titles it is n*(1 + displayWidth/5),
        // doubled.
        int n = titleSettings.size();
        if(n<4)
        {
            hScrollWidth = (n)*(1+displayWidth/columnCount);
        }
        else
        {
            hScrollWidth = 4*(1+displayWidth/columnCount)+(n-4)*(1+displayWidth/(columnCount-1));
        }

        hScrollWidth*=2;
        LinearLayout headerGroup = (LinearLayout) headLeftList.findViewById(R.id.hv_head1);
        headerGroup.removeAllViews();

        // The left header adds titles in reverse, so title 0 ends at its right edge beside the
        // center column, while the right header runs forward with title 0 at its left edge; the
        // two panes mirror each other.
        for(int nIndex = 0; nIndex < n; nIndex++)
        {
            View view = createHeaderColumn(n-1 - nIndex, displayWidth);
            headerGroup.addView(view);
        }
        LinearLayout headerGroup2 = (LinearLayout) headRightList.findViewById(R.id.hv_head);
        headerGroup2.removeAllViews();
        for(int nIndex = 0; nIndex < n; nIndex++)
        {
            View view = createHeaderColumn(nIndex, displayWidth);
            headerGroup2.addView(view);
        }

        // Pane widths: each side gets (displayWidth/5)*2, since 5/2 is 2 in integer math, and the
        // center displayWidth/5; at 1080 px that is 432 + 216 + 432 = 1080.
        ViewGroup leftLayout = (ViewGroup) rootView
                .findViewById(R.id.hscrollview_left);
        ViewGroup.LayoutParams leftLP = leftLayout.getLayoutParams();
        leftLP.width = displayWidth/columnCount*(columnCount / 2);
        leftLayout.setLayoutParams(leftLP);

        ViewGroup centerLayout = (ViewGroup) rootView
                .findViewById(R.id.hscrollview_center);
        ViewGroup.LayoutParams centerLP = centerLayout.getLayoutParams();
        centerLP.width = displayWidth/(columnCount);
        centerLayout.setLayoutParams(centerLP);

        ViewGroup rightLayout = (ViewGroup) rootView
                .findViewById(R.id.hscrollview_right);
        ViewGroup.LayoutParams rightLP = rightLayout.getLayoutParams();
        rightLP.width = displayWidth/columnCount*(columnCount / 2);
        rightLayout.setLayoutParams(rightLP);

    }

    private void setupListViews()
    {
        // Left ListView
        if (leftListView == null)
        {
            leftListView = (PbTListView) rootView.findViewById(R.id.listView_left);
        }        
         
        // Tapping a call opens its detail page through UI command 801001, with every left-pane
        // contract copied into mCurrentStockArray and the tapped position as stockindex, so the
        // detail page can move between the listed options. Taps are ignored while the pane is
        // scrolling sideways.
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
            {
                if (null == leftRecords || leftRecords.isEmpty()
                        || leftListView.isHScrolling )
                {
                    return;
                }

                PbStockRecord itemRecord2 = leftRecords.get(position);
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                
                ArrayList<PbNameTableItem> arrList2 = new ArrayList<PbNameTableItem>();
                for (int jj = 0; jj < leftRecords.size(); ++jj)
                {
                    PbStockRecord stockRecord = leftRecords.get(jj);
                    PbNameTableItem ntItem = new PbNameTableItem();
                    ntItem.MarketID = stockRecord.MarketID;
                    ntItem.ContractID = stockRecord.ContractID;
                    ntItem.GroupFlag = stockRecord.GroupFlag;
                    arrList2.add(ntItem);
                }
                PbGlobalData.getInstance().mCurrentStockArray.addAll(arrList2);
                Intent intent = new Intent();
                intent.putExtra("market", itemRecord2.MarketID);
                intent.putExtra("code", itemRecord2.ContractID);
                intent.putExtra("groupflag", itemRecord2.GroupFlag);
                intent.putExtra("stockindex", position);
                PbUICommand UICmd = new PbUICommand(801001, hostActivity, intent, false);
                PbUIManager.getInstance().execUICommand(UICmd);
            }
        });
        
        // Call-side long press follows the same menu flow as the hot list, with the menu exactly
        // one row height above the row. An empty list or a sideways scroll returns false, so the
        // press is not consumed; a null row or selectedCode consumes it without a menu.
        leftListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                boolean ret = false;
                if (null == leftRecords || leftRecords.isEmpty()
                        || leftListView.isHScrolling )
                {
                    return ret;
                }
                if ((position < 0)
                        || (leftRecords.get(position) == null))
                {
                    return true;
                }
                if(null == selectedCode)
                {
                    return true;
                }

                try
                {
                    selectedCode.ContractID = leftRecords
                            .get(position).ContractID;
                    selectedCode.ContractName = leftRecords
                            .get(position).ContractName;
                    selectedCode.MarketID = leftRecords
                            .get(position).MarketID;
                    selectedCode.GroupFlag = leftRecords
                            .get(position).GroupFlag;
                    selectedCode.GroupOffset = leftRecords
                            .get(position).GroupOffset;
                } catch (NullPointerException npe)
                {
                    return true;
                }

                if (null == menuPopup)
                {
                    menuPopup = new PopupMenu(hostActivity, menuItems);
                    menuPopup.setActionPopupListener(OptionQuoteFragment2.this);
                }

                menuPopup.setOutsideTouchable(true);

                // Show pop-up menu
                if (PbSelfStockManager.getInstance().isStockExist(
                        selectedCode.ContractID,
                        selectedCode.MarketID))
                {
                    isInSelfStock = true;
                    menuPopup.setItemText(
                            0,
                            "删自选");
                } else
                {
                    isInSelfStock = false;
                    menuPopup.setItemText(
                            0,
                            "加自选");
                }

                ret = true;
                // Show the menu above the row.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int top = location[1];
                menuPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, top
                        - view.getHeight());

                return ret;
            }
       });

        // Each side list is told that 5/2 = 2 columns fit on screen; the call pane is set not
        // left-to-right, the put pane left-to-right, matching the mirrored headers.
        leftListView.setScreenItemNum(columnCount / 2);
        leftListView.setLeftToRight(false);
        // Adapters are created afresh on each call because this also runs when the column settings
        // change; they share leftRecords, rightRecords and stockRecord with the fragment.
        leftAdapter = new TitleRowAdapter(hostActivity.getApplicationContext(), screenWidth,
                leftRecords, true, columnCount, true, stockRecord);
        leftListView.setAdapter(leftAdapter);

        // Right ListView
        if (rightListView == null)
        {
            rightListView = (PbTListView) rootView
                    .findViewById(R.id.listView_right);
        }

        // Same as a call tap, except the detail page opens only for rows with a non-empty
        // ContractID.
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
            {
                if (null == rightRecords || rightRecords.isEmpty()
                        || rightListView.isHScrolling )
                {
                    return;
                }

                // Configure content of HQ list ready for paging.
                ArrayList<PbNameTableItem> itemList2 = new ArrayList<PbNameTableItem>();
                for (int jj = 0; jj < rightRecords.size(); ++jj)
                {
                    PbStockRecord stockRecord = rightRecords.get(jj);
                    PbNameTableItem ntItem = new PbNameTableItem();
                    ntItem.MarketID = stockRecord.MarketID;
                    ntItem.ContractID = stockRecord.ContractID;
                    ntItem.GroupFlag = stockRecord.GroupFlag;
                    itemList2.add(ntItem);
                }

                PbStockRecord itemRecord3 = rightRecords.get(position);
                PbGlobalData.getInstance().mCurrentStockArray.clear();
                PbGlobalData.getInstance().mCurrentStockArray.addAll(itemList2);
                
                if(!itemRecord3.ContractID.isEmpty())
                {
                    Intent intent = new Intent();
                    intent.putExtra("market", itemRecord3.MarketID);
                    intent.putExtra("code", itemRecord3.ContractID);
                    intent.putExtra("groupflag", itemRecord3.GroupFlag);
                    intent.putExtra("stockindex", position);
                    PbUICommand UICmd = new PbUICommand(801001, hostActivity, intent, false);
                    PbUIManager.getInstance().execUICommand(UICmd);
                }
            }
        });

        // Put-side long press; unlike the call side, an empty list or a sideways scroll consumes
        // the press by returning true without a menu.
        rightListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (null == rightRecords || rightRecords.isEmpty()
                        || rightListView.isHScrolling )
                {
                    return true;
                }
                if ((rightRecords == null)
                        || (position >= 0 && rightRecords.get(position) != null))
                {
                    if (null == selectedCode)
                    {
                        return true;
                    }
                    try
                    {
                        selectedCode.ContractID = rightRecords
                                .get(position).ContractID;
                        selectedCode.ContractName = rightRecords
                                .get(position).ContractName;
                        selectedCode.MarketID = rightRecords
                                .get(position).MarketID;
                        selectedCode.GroupFlag = rightRecords
                                .get(position).GroupFlag;
                        selectedCode.GroupOffset = rightRecords
                                .get(position).GroupOffset;
                    } catch (NullPointerException npe)
                    {
                        return true;
                    }

                    if (null == menuPopup)
                    {
                        menuPopup = new PopupMenu(hostActivity, menuItems);
                        menuPopup.setActionPopupListener(OptionQuoteFragment2.this);
                    }
                    menuPopup.setOutsideTouchable(true);

                    if (PbSelfStockManager.getInstance().isStockExist(
                            selectedCode.ContractID,
                            selectedCode.MarketID))
                    {
                        isInSelfStock = true;
                        menuPopup.setItemText(
                                0,
                                "删自选");

                    } else
                    {
                        isInSelfStock = false;
                        menuPopup.setItemText(
                                0,
                                "加自选");
                    }

                    // Show the menu above the row.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int top = location[1];
                    menuPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, top
                            - view.getHeight());
                }
                return true;
            }
        });

        rightListView.setScreenItemNum(columnCount / 2);
        rightListView.setLeftToRight(true);
        rightAdapter = new TitleRowAdapter(hostActivity.getApplicationContext(), screenWidth,
                rightRecords, false, columnCount, true, stockRecord);
        rightListView.setAdapter(rightAdapter);

        // Center ListView
        if (centerListView == null)
        {
            centerListView = (PbTListView) rootView
                    .findViewById(R.id.listView_center);
        }
        // The center pane only shows the strike labels in centerTexts and takes part in the
        // vertical scroll links.
        centerAdapter = new OptionCenterAdapter(hostActivity.getApplicationContext(),
                centerTexts);
        centerListView.setAdapter(centerAdapter);

        // Horizontal scroll view
        if (leftHScroll == null)
        {
            // The scroll views are looked up once and take their list's linkedViews collection, so
            // horizontal scrolling reaches the views registered there.
            leftHScroll = (PbTHScrollView) rootView
                    .findViewById(R.id.hscrollview_left);
            leftHScroll.linkedListViews = leftListView.linkedViews;
        }

        if (rightHScroll == null)
        {
            rightHScroll = (PbTHScrollView) rootView
                    .findViewById(R.id.hscrollview_right);
            rightHScroll.linkedListViews = rightListView.linkedViews;
        }

        // Both side panes get the same scroll width computed by buildHeaderWidths.
        rightHScroll.setWidth(hScrollWidth);
        leftHScroll.setWidth(hScrollWidth);        
    }
 
    /**
     * true shows the top header, the title bar, the portrait bottom price bar and the separator
     * and hides the landscape bottom bar; false does the opposite. An open underlying or month
     * popup is dismissed either way.
     */
    public void setLandscapeLayout(boolean landscape)
    {
        if (landscape)
        {
            headerLayout.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            View split = rootView.findViewById(R.id.llayout_sep);
            bottomLayout.setVisibility(View.VISIBLE);
            landBottomLayout.setVisibility(View.GONE);
            split.setVisibility(View.VISIBLE);
        } else
        {
            headerLayout.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            View split = rootView.findViewById(R.id.llayout_sep);
            bottomLayout.setVisibility(View.GONE);
            landBottomLayout.setVisibility(View.VISIBLE);
            split.setVisibility(View.GONE);
        }
        if (null != popupWindow)
        {//弹窗没消失 隐藏
            popupWindow.dismiss();
        }
    }
    /**
     * Subscribes the hot contracts that already have a quote record, keyed by the market and code
     * of that record, plus the codes getStockListByOptionList returns for them.
     */
    private void subscribeHotOptions()
    {
        ArrayList<PbCodeInfo> listcontract = new ArrayList<PbCodeInfo>();

        for (int i = 0; i < hotStocks.size(); i++)
        {
            if (hotStocks.get(i).HQRecord != null)
            {
                PbCodeInfo info = new PbCodeInfo(hotStocks.get(i).HQRecord.MarketID, hotStocks.get(
                        i).HQRecord.ContractID, hotStocks.get(i).GroupFlag,
                        hotStocks.get(i).ContractName);
                listcontract.add(info);
            }
        }
        
        ArrayList<PbCodeInfo> listAll = optionData()
                .getStockListByOptionList(listcontract);
        listcontract.addAll(listAll);

        // Set data to pbJSON structure
        PbJSONArray jsArray2 = new PbJSONArray();
        // The message is an object whose key "1" holds an array of objects with the market under
        // "2" and the contract code under "3"; subscribeCurrentOptions sends the same shape.
        for (int ii = 0; ii < listcontract.size(); ++ii)
        {
            PbCodeInfo codeInfo = listcontract.get(ii);
            PbJSONObject js = new PbJSONObject();
            js.put("2",
                    PbSTD.IntToString(codeInfo.MarketID), false);
            js.put("3", codeInfo.ContractID, false);
            jsArray2.add(js.getString());
        }
        PbJSONObject js2 = new PbJSONObject();
        js2.put("1", jsArray2.getString(), true);
        String sJSONMessage2 = js2.toJSONString();

        // The quote module is looked up on first use; if it is still unavailable, nothing is sent
        // and subscribeResults keeps its old value.
        if (null == hqModuleObject)
        {
        	hqModuleObject = new PbModuleObject();
        }
        if(null == hqModuleObject.mModuleObj)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject);
        }
        
        if( null != hqModuleObject.mModuleObj )
        {
        	// Subscribe market data
        	subscribeResults[1] = ((PbHQService)hqModuleObject.mModuleObj).HQSubscribe(801200, 801200, 0, sJSONMessage2);
        	if (subscribeResults[1] < 0) {
        		PbLog.e("PbQiQuanFragment", "HQSubscribe Errorcode="+subscribeResults[1]);
        	}
        }
    }
    @Override
    public void onPageShow()
    {
        super.onPageShow();
        applyOrientationAndRefresh();
    }

    /**
     * Runs on every page show and every visibility change. When isHidden() is true, only the orientation
     * and title check run.
     */
    private void applyOrientationAndRefresh()
    {
        // Hot mode or a hidden page locks portrait; the visible board allows rotation by sensor.
        if (pageMode == 21 || isHidden())
        {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
        {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Column settings may change while the page is not shown, so headers and list adapters are
        // rebuilt whenever they differ from the ones applied.
        if(isTitleSettingsChanged())
        {
            buildHeaderWidths();
            setupListViews();
        }
        
        if (!isHidden())
        {
            // Hot mode reshows the cached order and resubscribes; board mode relinks the panes,
            // reinstalls scroll sync, reloads rows from the quote cache and reinstalls the scroll
            // listeners.
            if (pageMode == 21)
            {//热超
                refreshHotFromCache();
                subscribeHotOptions();
            }
            else
            {
                linkScrollViews();
                setupHScrollSync();
            
                // Reset scroller
                reloadOptionLists();
                setupListScrollListeners();
            }

            boolean inQueryThreshold = QueryTimeoutManager.getInstance()
                    .waitForQueryReady();
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden)
    {
        super.onVisibilityChanged(hidden);
        applyOrientationAndRefresh();
    }
    
    private void reloadOptionLists()
    {
        // Reloads the underlyings when none is selected, an empty list or market 0, and refreshes
        // the title afterwards.
        if(biaodiList.size()==0 || marketId==0)
        {
            loadBiaodiData();
            updateTitleText();
        }
        
        // Rows are rebuilt only when monthIndex is inside monthList, so with no months nothing
        // changes. Calls are kind 0 and puts kind 1 for currentMonth; then rows are built, the
        // nearest strike selected, and the panes scrolled, centered and subscribed in that order.
        if(monthIndex<monthList.size())
        {
            // Update pane of options to be displayed.
            callOptionList.clear();
            callOptionList = optionData().getOptionList(
                contractId, marketId, currentMonth,
                (byte) 0);
            
            putOptionList.clear();
            putOptionList = optionData().getOptionList(
                contractId, marketId, currentMonth,
                (byte) 1);
            
            int selectedIndex = buildOptionRows();
            
            applySelectedIndex(selectedIndex);
            
            resetAndRefresh(selectedIndex);
        }
    }

    /**
     * Callback from QueryTimeoutManager, requested at the end of each trade reply in
     * messageHandler.
     */
    @Override
    public void onReady()
    {
        reloadOptionLists();
    }
    
    private int buildOptionRows()
    {
        // New rows are built in local lists and copied into leftRecords, rightRecords and
        // centerTexts at the end, keeping the adapters' list instances. Returns the index of the
        // call whose strike is closest to the underlying's field 5 value, or -1 when there are no
        // calls.
        ArrayList<PbStockRecord> stocks1 = new ArrayList<PbStockRecord>();
        ArrayList<PbStockRecord> stocks2 = new ArrayList<PbStockRecord>();
        ArrayList<String> centers = new ArrayList<String>();

        float value1 = -1;
        int selectedIndex = -1;
        for (int jj = 0; jj < callOptionList.size(); ++jj)
        {
            PbCodeInfo info = callOptionList.get(jj);
            PbStockRecord rec = new PbStockRecord();
            optionData()
                    .getData(rec, info.MarketID,
                            info.ContractID, false);
            stocks1.add(rec);
        }
        
        // Calls are sorted by strike before the nearest one is chosen, so the returned index
        // refers to the sorted order shown on screen.
        Collections.sort(stocks1, new StrikeComparator());
        float value2 = QuoteFormatter.getFieldValue(5, stockRecord);
        StringBuilder sbTitle = new StringBuilder();
        for (int kk = 0; kk < stocks1.size(); ++kk)
        {
            // Process middle pane.
            PbStockRecord rec = stocks1.get(kk);
            // The first row seeds the best distance and later rows replace it only if strictly
            // closer, so a tie keeps the lower strike. Example: strikes 2.5, 2.6 and 2.7 with the
            // underlying at 2.63 give distances 0.13, 0.03 and 0.07, so index 1 is chosen.
            float value3 = Math.abs(rec.OptionRecord.StrikePrice - value2);
            if (value1 < 0)
            {
                value1 = value3;
                selectedIndex = kk;
            } else if (value3 < value1)
            {
                value1 = value3;
                selectedIndex = kk;
            }
            // Center label: field 307 text formatted against the underlying, followed by the
            // formatted field 22 value.
            sbTitle.delete(0, sbTitle.length());
            String VarietyID = QuoteFormatter.getFieldTextOf(rec, 22);
            String strSpecicalCode = QuoteFormatter.getFieldTextWithCompare(rec,
                    307, stockRecord);
            sbTitle.append(strSpecicalCode);
            sbTitle.append(MarketTypeUtil.formatVariety(VarietyID));
            centers.add(sbTitle.toString());
        }
        
        ArrayList<PbStockRecord> stocks2Aux = new ArrayList<PbStockRecord>();
        for (int jj = 0; jj < putOptionList.size(); ++jj)
        {
            PbCodeInfo info = putOptionList.get(jj);
            PbStockRecord rec = new PbStockRecord();
            optionData()
                    .getData(rec, info.MarketID,
                            info.ContractID, false);
            stocks2Aux.add(rec);
        }
        
        // Each call is paired with the first put of equal StrikePrice and StrikeUnit; when the
        // scan reaches the last put without a match an empty record is added, keeping both panes
        // index-aligned. With no puts at all nothing is added, so rightRecords can be shorter,
        // which the clamp in messageHandler allows for.
        for (int jj = 0; jj < stocks1.size(); ++jj)
        {
            // Process rhs pane.
            for (int kk = 0; kk < stocks2Aux.size(); ++kk)
            {
                PbStockRecord rec = stocks2Aux.get(kk);
                if (rec.OptionRecord.StrikePrice == stocks1.get(jj).OptionRecord.StrikePrice
                        && rec.OptionRecord.StrikeUnit == stocks1.get(jj).OptionRecord.StrikeUnit)
                {
                    stocks2.add(rec);
                    break;
                }
                if (kk == stocks2Aux.size() - 1)
                {
                    // In case not found, fill an empty one.
                    stocks2.add(new PbStockRecord());
                }
            }
        }
        
        stocks2Aux.clear();
        leftRecords.clear();
        rightRecords.clear();
        centerTexts.clear();
        leftRecords.addAll(stocks1);
        rightRecords.addAll(stocks2);
        centerTexts.addAll(centers);
        stocks1.clear();
        stocks2.clear();
        centers.clear();
        stocks2Aux.clear();
        return selectedIndex;
    }

    /**
     * Writes fields 5, 32 and 24 of the underlying into both the portrait and the landscape bottom
     * bars. All six texts take the color of field 5, so the change and percent follow the price
     * color. Nothing changes until the underlying has a quote record.
     */
    private void refreshPriceDisplay()
    {
        if (null == stockRecord || null == stockRecord.HQRecord)
        {
            return;
        }
        String value1 = QuoteFormatter.getFieldTextOf(stockRecord, 5);
        String value2 = QuoteFormatter.getFieldTextOf(stockRecord, 32);
        String value3 = QuoteFormatter.getFieldTextOf(stockRecord, 24);
        bottomPriceText.setText(value1);
        bottomChangeText.setText(value2);
        bottomChangePercentText.setText(value3);

        landPriceText.setText(value1);
        landChValueText.setText(value2);
        landChPercentText.setText(value3);

        int red = QuoteFormatter.getFieldColor(stockRecord,
                5);
        bottomPriceText.setTextColor(red);
        bottomChangeText.setTextColor(QuoteFormatter.getFieldColor(stockRecord,
                5));
        bottomChangePercentText.setTextColor(QuoteFormatter.getFieldColor(stockRecord,
                5));

        landPriceText.setTextColor(red);
        landChValueText.setTextColor(QuoteFormatter.getFieldColor(stockRecord,
                5));
        landChPercentText.setTextColor(QuoteFormatter.getFieldColor(stockRecord,
                5));
    }
    
    /**
     * Snap to the strike price that is closest to the underlying price level.
     */
    private void scrollToNearestStrike()
    {
        // Recomputes the nearest strike from fresh quote data after a push. If any row has no
        // quote record yet the whole pass stops and the selection stays; rows without OptionRecord
        // are skipped.
        if (null == stockRecord.HQRecord)
        {
            return;
        }
        
        float value2;
        float value1 = -1;
        int index = -1;
        for (int jj = 0; jj < leftRecords.size(); ++jj)
        {
            PbStockRecord stock0 = leftRecords.get(jj);
            PbStockRecord rec = new PbStockRecord();
            optionData()
                    .getData(rec, stock0.MarketID,
                            stock0.ContractID, false);
            if (null == rec.HQRecord)
            {
                return;
            }
            if (null != rec.OptionRecord)
            {
                value2 = Math.abs(rec.OptionRecord.StrikePrice
                        - QuoteFormatter.getFieldValue(5, stockRecord));
                if (value1 < 0)
                {
                    value1 = value2;
                    index = jj;
                } else if (value2 < value1)
                {
                    value1 = value2;
                    index = jj;
                }
            }
        }
        // applySelectedIndex reloads titles and redraws every pane, so it runs only when the
        // nearest strike has moved.
        if (selectedMonthIndex != index)
        {
            applySelectedIndex(index);
        }
    }
    
    /**
     * Link two left-right info, as well as their side scroll bars.
     */
    private void linkScrollViews()
    {
        // The side scroll views follow each other, one mirrored. Each list is then linked to the
        // other two so vertical scrolling moves all three; links are cleared first so repeated
        // page shows start from none.
        leftHScroll.setRelatedScrollView(rightHScroll);
        rightHScroll.setRelatedScrollView(leftHScroll);
        leftHScroll.setLeftToRight(false);
        rightHScroll.setLeftToRight(true);
        leftListView.clearLinkedLists();
        rightListView.clearLinkedLists();
        centerListView.clearLinkedLists();
        leftListView.addLinkedList(centerListView);
        leftListView.addLinkedList(rightListView);
        rightListView.addLinkedList(centerListView);
        rightListView.addLinkedList(leftListView);
        centerListView.addLinkedList(leftListView);
        centerListView.addLinkedList(rightListView);

        leftHScroll.refreshScroll();
        rightHScroll.refreshScroll();
    }

    /**
     * Keeps the left and right header scroll views in step and tallies the
     * scrolled amount.
     */
    private void setupHScrollSync()
    {
        // Listeners are cleared first since this runs on every page show. The left listener's last
        // position starts at hScrollWidth*(34-2)/34, e.g. 2820*32/34 = 2654 in integer math, while
        // the right one starts at 0.
        leftHScroll.clearScrollListeners();
        rightHScroll.clearScrollListeners();
        
        // Initial scroll position of the left view.
        final int leftToRight = hScrollWidth*(34-columnCount/2)/34;
        leftHScroll.addScrollListener(new PbHScrollView.ScrollListener()
        {
            int lastLeft = leftToRight;
            int accumulated = 0;

            @Override
            public void onScrolled(int x, int y, int oldx, int oldy)
            {
                // Only a touch on this view drives the other one, so the scrollBy it causes on the
                // untouched view does not drive this one back. The other view moves by oldx - x,
                // the opposite direction, because the left pane is mirrored.
                if (leftHScroll.isTouched)
                {
                    if (x == lastLeft)
                    {
                    } else
                    {
                        // We're scrolling on the left view now.
                        rightHScroll.scrollBy(oldx - x, y - oldy);
                        lastLeft = x;
                    }
                }
                accumulated += x - oldx;
            }
        });
        rightHScroll.addScrollListener(new PbHScrollView.ScrollListener()
        {
            int lastRight = 0;
            int accumulated = 0;

            @Override
            public void onScrolled(int x, int y, int oldx, int oldy)
            {
                if (rightHScroll.isTouched)
                {
                    if (x == lastRight)
                    {
                    } else
                    {
                        // We're scrolling on the right view now.
                        leftHScroll.scrollBy(oldx - x, y - oldy);
                        lastRight = x;
                    }
                }
                accumulated += oldx - x;
            }
        });
    }

    private void setupListScrollListeners()
    {
        // Quote refresh is paused while a finger drags any of the three lists and resumed once the
        // list is idle; the fling state changes neither, so refresh stays paused through a fling.
        leftListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    OptionQuoteFragment2.super.resumeRefresh();

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    OptionQuoteFragment2.super.pauseRefresh();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }

        });

        rightListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {

                    OptionQuoteFragment2.super.resumeRefresh();

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {

                    OptionQuoteFragment2.super.pauseRefresh();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }
        });

        centerListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {

                    OptionQuoteFragment2.super.resumeRefresh();

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    OptionQuoteFragment2.super.pauseRefresh();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    private void subscribeCurrentOptions()
    {
        // Subscribes every call and put of the board plus the underlying, storing the code in slot
        // 0; the module is looked up on first use and nothing is sent while it is unavailable.
        if(null == hqModuleObject)
        {
        	hqModuleObject = new PbModuleObject();
        }
        
        if(null == hqModuleObject.mModuleObj )
        {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModuleObject); 
        }
        
        if( null != hqModuleObject.mModuleObj )
        {
            ArrayList<PbCodeInfo> listcontract = new ArrayList<PbCodeInfo>();
            listcontract.addAll(callOptionList);
            listcontract.addAll(putOptionList);
            if (null != stockRecord)
            {
                PbCodeInfo info = new PbCodeInfo(stockRecord.MarketID, stockRecord.ContractID);
                listcontract.add(info);
            }

            // Set data to pbJSON structure
            PbJSONArray jsArray2 = new PbJSONArray();
            for (int ii = 0; ii < listcontract.size(); ++ii)
            {
                PbCodeInfo codeInfo = listcontract.get(ii);
                PbJSONObject js = new PbJSONObject();
                js.put("2",
                        PbSTD.IntToString(codeInfo.MarketID), false);
                js.put("3", codeInfo.ContractID, false);
                jsArray2.add(js.getString());
            }
            PbJSONObject js2 = new PbJSONObject();
            js2.put("1", jsArray2.getString(), true);
            String sJSONMessage2 = js2.toJSONString();
        
        	// Subscribe market data
        	subscribeResults[0] = ((PbHQService)hqModuleObject.mModuleObj).HQSubscribe(801200, 801200, 0, sJSONMessage2);
        	if (subscribeResults[0] < 0) {
        		PbLog.e("PbQiQuanFragment", "HQSubscribe Errorcode="+subscribeResults[0]);
        	}
        }
    }

    /**
     * Month strings come straight from getDateArray for the given underlying.
     */
    private ArrayList<String> getMonthList(String contractID, short marketID)
    {
        ArrayList<String> months = new ArrayList<String>();
        return optionData()
                .getDateArray(contractID, marketID);
    }

    public void showPopupMenu(int mode, ArrayList<String> menuItems, View alignView)
    {
        // Shows the underlying (mode 10) or month (mode 11) list full width below alignView. The
        // PopupWindow and its adapter are created once and reused. Six or more items cap the
        // height at half the screen; fewer wrap their content. An empty list shows nothing.
        View contentView = LayoutInflater.from(hostActivity).inflate(
                R.layout.pb_hq_qq_popwindow, null);

        if (null == popupWindow)
        {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A background drawable together with focus lets a touch outside or the back key close the
        // window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);

        popupListView = (ListView) contentView.findViewById(R.id.lv_pop_item);
        if (null == popupItems)
        {
            popupItems = new ArrayList<String>();
        }
        popupItems.clear();
        if (menuItems.size() > 0)
        {
            popupItems.addAll(menuItems);
            if (null == popupAdapter)
            {
                popupAdapter = new PopupMenuAdapter(mode);
            } else
            {
                popupAdapter.setMode(mode);
            }

            popupListView.setAdapter(popupAdapter);
            if (popupItems.size() >= 6)
            {
                popupWindow.setHeight(QuoteFormatter.getDisplayMetrics(hostActivity).heightPixels / 2);
            } else
            {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            popupWindow.setTouchInterceptor(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return false;
                }
            });

            // Popup menu from below the alignment view.
            int[] location = new int[2];
            alignView.getLocationOnScreen(location);
            int top = location[1];
            popupWindow.showAtLocation(alignView, Gravity.TOP | Gravity.LEFT, 0, top
                    + alignView.getHeight());
        }
    }

    /**
     * Entry point upon click of pop-up item.
     */
    public void onPopupItemSelected(int itemIndex, int popupMode)
    {
        // Applies a popup choice, then reloads the board and closes the popup. An underlying
        // choice fetches its quote, updates both name labels and the price bar, and resets the
        // month to the first of its list; a month choice only changes currentMonth, monthIndex and
        // the label, which shows the last two digits as in updateTitleText.
        switch (popupMode)
        {
            case 10: // Select underlying
            {
                // Set the new underlying.
                biaodiIndex = itemIndex;
                contractId = biaodiList.get(biaodiIndex).ContractID;
                marketId = biaodiList.get(biaodiIndex).MarketID;

                // Now, update header text.
                optionData()
                        .getBiaoDiData(stockRecord, marketId, contractId, false);
                // Set text
                biaodiNameText.setText(biaodiList.get(biaodiIndex).ContractName);
                landBiaodiNameText.setText(biaodiList.get(biaodiIndex).ContractName);

                refreshPriceDisplay();

                monthList = getMonthList(contractId, marketId);
                if (!monthList.isEmpty())
                {
                    currentMonth = PbSTD.StringToInt(monthList.get(0));
                    monthIndex = 0;

                    String monthStr = PbSTD.IntToString(currentMonth);
                    if (monthStr.length() >= 2)
                    {
                        monthStr = monthStr.substring(monthStr.length() - 2);
                    }
                    monthText.setText(String.format("%d月",PbSTD.StringToInt(monthStr)));
                }
            }
                break;
            case 11: // Select specified month
            {
                // Select specified month.
                monthIndex = itemIndex;
                currentMonth = PbSTD.StringToInt(monthList.get(monthIndex));
                String monthText2;
                monthText2 = monthList.get(monthIndex);
                if (monthText2.length() >= 2)
                {
                    monthText2 = monthText2.substring(monthText2.length() - 2);
                }
                monthText.setText(String.format("%d月",PbSTD.StringToInt(monthText2)));
            }
                break;
        }
        reloadOptionLists();
        
        if(null != popupWindow)
        {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Toggles between board (20) and hot list (21). Entering hot mode locks portrait,
            // hides the board's header and bottom bar, inflates the hot view once with its
            // headers, then fetches and subscribes the hot list. Leaving it restores sensor
            // rotation and the board, then reloads the rows and the price.
            case R.id.baojia_layout: // Click on pricing button
                if (pageMode == 20)
                {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    String chaoChan = hostActivity.getResources().getString(
                            R.string.IDS_ReChaoHeYue);
                    priceTypeText.setText(chaoChan);
                    pageMode = 21;
                    biaodiLayout.setVisibility(View.INVISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    titleView.setVisibility(View.INVISIBLE);// INVISIBLE
                    if (null == recoView)
                    {
                        recoView = recoStub.inflate();
                        setupColumnHeaders();
                    }
                    recoView.setVisibility(View.VISIBLE);
                    loadHotOptions();
                    subscribeHotOptions();
                } else
                {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    String txingBaojia = hostActivity.getResources().getString(
                            R.string.IDS_TXingBaoJia);
                    priceTypeText.setText(txingBaojia);
                    pageMode = 20;
                    biaodiLayout.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    if (recoView != null)
                        recoView.setVisibility(View.GONE);

                    bottomLayout.setVisibility(View.VISIBLE);
                    reloadOptionLists();
                    refreshPriceDisplay();
                }
                break;
            // The underlying popup hangs below the top header when that is visible, otherwise
            // below the landscape bottom bar.
            case R.id.ll_biaodi: // Click the underlying name
            case R.id.ll_land_biaodi: // Click the underlying name in land mode
                
                if (headerLayout.getVisibility() == View.VISIBLE)
                {
                    showPopupMenu(10, biaodiNames, headerLayout);
                } else
                {
                    showPopupMenu(10, biaodiNames, landBottomLayout);
                }
                break;
            case R.id.month_layout:
                // Months are re-read for the current underlying before the list opens.
                monthList = getMonthList(contractId, marketId);
                for(String s : monthList)
                {
                    
                }
                showPopupMenu(11, monthList, redGreenLayout);
                break;
            // The filter button opens UI command 801201 with an empty intent.
            case R.id.tv_shaixuan:
            {
                Intent intent = new Intent();
                PbUICommand UICmd = new PbUICommand(801201, hostActivity,
                        intent, false);
                PbUIManager.getInstance().execUICommand(UICmd);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onMenuItemClick(int menuId)
    {
        // Acts on selectedCode, which the last long press filled, after closing the menu.
        if (null != menuPopup)
        {
            if (menuPopup.isShowing())
            {
                menuPopup.dismiss();
            }
        }
        switch (menuId)
        {
            // Self-selected stock
            case 100:
                // Delete: finds selectedCode in the self-selected list by case-insensitive code
                // and equal market, then deletes that entry. Add: a result of 0 or more is
                // success, -1 means it already exists, -2 that the limit is reached; other results
                // show nothing.
                if (isInSelfStock)
                {
                    PbCodeInfo dSelfStock = null;
                    int selectedIndex = -1;
                    int count = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int jj = 0; jj < count; ++jj)
                    {
                        PbCodeInfo stock = PbSelfStockManager.getInstance()
                                .getSelfStockByIndex(jj);
                        if ((null != stock)
                                && selectedCode.ContractID
                                        .equalsIgnoreCase(stock.ContractID)
                                && selectedCode.MarketID == stock.MarketID)
                        {
                            selectedIndex = jj;
                            break;
                        }
                    }
                    {
                        dSelfStock = PbSelfStockManager.getInstance()
                                .getSelfStockByIndex(selectedIndex);
                    }
                    int ret = PbSelfStockManager.getInstance().delSelfStock(uiId,
                            uiId, "3", dSelfStock);
                    if (ret >= 0)
                    {
                        isInSelfStock = false;
                        Toast.makeText(hostActivity,
                                "该自选已删除！", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else
                {
                    ArrayList<PbCodeInfo> addList = new ArrayList<PbCodeInfo>(1);
                    addList.add(selectedCode);

                    int ret = PbSelfStockManager.getInstance().addSelfStock(uiId,
                            uiId, "3", addList);

                    if (ret >= 0)
                    {
                        isInSelfStock = true;
                        Toast.makeText(hostActivity, "已添加到自选！",
                                        Toast.LENGTH_SHORT).show();

                    } else if (ret == -1)
                    {
                        Toast.makeText(hostActivity, "自选已存在！", Toast.LENGTH_SHORT)
                                .show();
                    } else if (ret == -2)
                    {
                        Toast.makeText(hostActivity, "自选超过最大限制！",
                                Toast.LENGTH_SHORT).show();

                    } else
                    {
                    }
                }
                break;
            // Buy and sell share one flow: a user without a cloud token who must register for
            // function 802000 gets the register page instead. Otherwise the quote is looked up in
            // the stock-option data or the general data by market, the quick-trade window opens,
            // true buying and false selling, and DismissRestoreListener reclaims messages when it
            // closes.
            case 101: // Buy
                String funcID = "802000";
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin(
                                funcID, false))
                {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                    break;
                }
                PbStockRecord quickRec = new PbStockRecord();
                if (MarketTypeUtil.isStockOption(selectedCode.MarketID))
                    PbHQDataManager.getInstance().getHQData_QQ()
                            .search(quickRec, selectedCode.MarketID, selectedCode.ContractID);
                else
                    PbHQDataManager.getInstance().getHQData_Other()
                            .search(quickRec, selectedCode.MarketID, selectedCode.ContractID);

                DismissRestoreListener dismisslistener1 = new DismissRestoreListener();
                QuickTradeManager.getInstance().setDismissListener(dismisslistener1);
                QuickTradeManager.getInstance().openOnlineTrade(true, quickRec,
                        uiId);
                // The board's contracts are subscribed again under this page.
                subscribeCurrentOptions();
                break;
            case 102: // Sell
                String funcID1 = "802000";
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
                        && PbGlobalData.getInstance().isNeedCheckRegLogin(
                                funcID1, false))
                {
                    // 打开注册界面
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                    break;
                }
                PbStockRecord quickRec2 = new PbStockRecord();
                if (MarketTypeUtil.isStockOption(selectedCode.MarketID))
                    PbHQDataManager.getInstance().getHQData_QQ()
                            .search(quickRec2, selectedCode.MarketID, selectedCode.ContractID);
                else
                    PbHQDataManager.getInstance().getHQData_Other()
                            .search(quickRec2, selectedCode.MarketID, selectedCode.ContractID);

                DismissRestoreListener dismisslistener2 = new DismissRestoreListener();
                QuickTradeManager.getInstance().setDismissListener(dismisslistener2);
                QuickTradeManager.getInstance().openOnlineTrade(false, quickRec2,
                        uiId);
                subscribeCurrentOptions();
                break;
            default:
                    break;
        }
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo changeInfo)
    {

    }

    @Override
    public void onScrollStoped()
    {

    }


    /**
     * Edge callbacks from the hot list's observer scroll view: an arrow shows on each side that
     * still has columns to scroll to.
     */
    @Override
    public void onScrollToLeftEdge()
    {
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
     * Maps header ids item2 to item19 to sort columns 0 to 17, the same order setupColumnHeaders
     * used to fill columnViews.
     */
    class HeaderClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
           int id = view.getId();
           if(R.id.item2 == id)
           {
               TextView tvLP = (TextView) rootView.findViewById(R.id.item2);
               onHeaderSortClicked(0, tvLP);
               
           }
           else if(R.id.item3 == id)
           {
               TextView tvSPrice = (TextView) rootView.findViewById(R.id.item3);
               onHeaderSortClicked(1, tvSPrice);
           }
           else if(R.id.item4 == id)
           {
               TextView tvUDZFB = (TextView) rootView.findViewById(R.id.item4);
               onHeaderSortClicked(2, tvUDZFB);
           }
           else if(R.id.item5 == id)
           {
               TextView tvKPrice = (TextView) rootView.findViewById(R.id.item5);
               onHeaderSortClicked(3, tvKPrice);
           }
           else if(R.id.item6 == id)
           {
               TextView tvTime = (TextView) rootView.findViewById(R.id.item6);
               onHeaderSortClicked(4, tvTime);
           }
           else if(R.id.item7 == id)
           {
               TextView tvK2Price = (TextView) rootView.findViewById(R.id.item7);
               onHeaderSortClicked(5, tvK2Price);
           }
           else if(R.id.item8 == id)
           {
               TextView tvC_Price = (TextView) rootView.findViewById(R.id.item8);
               onHeaderSortClicked(6, tvC_Price);
           }
           else if(R.id.item9 == id)
           {
               TextView tvC_UD = (TextView) rootView.findViewById(R.id.item9);
               onHeaderSortClicked(7, tvC_UD);
           }
           else if(R.id.item10 == id)
           {
               TextView tvC_TC = (TextView) rootView.findViewById(R.id.item10);
               onHeaderSortClicked(8, tvC_TC);
           }
           else if(R.id.item11 == id)
           {
               TextView tvC_HY = (TextView) rootView.findViewById(R.id.item11);
               onHeaderSortClicked(9, tvC_HY);
           }
           else if(R.id.item12 == id)
           {
               TextView tvC_K = (TextView) rootView.findViewById(R.id.item12);
               onHeaderSortClicked(10, tvC_K);
           }
           else if(R.id.item13 == id)
           {
               TextView tvC_KC = (TextView) rootView.findViewById(R.id.item13);
               onHeaderSortClicked(11, tvC_KC);
           }
           else if(R.id.item14 == id)
           {
               TextView tvC_CC = (TextView) rootView.findViewById(R.id.item14);
               onHeaderSortClicked(12, tvC_CC);
           }
           else if(R.id.item15 == id)
           {
               TextView tvC_SC = (TextView) rootView.findViewById(R.id.item15);
               onHeaderSortClicked(13, tvC_SC);
           }
           else if(R.id.item16 == id)
           {
               TextView tvC_JC = (TextView) rootView.findViewById(R.id.item16);
               onHeaderSortClicked(14, tvC_JC);
           }
           else if(R.id.item17 == id)
           {
               TextView tvC_MC = (TextView) rootView.findViewById(R.id.item17);
               onHeaderSortClicked(15, tvC_MC);
           }
           else if(R.id.item18 == id)
           {
               TextView tvC_STime = (TextView) rootView.findViewById(R.id.item18);
               onHeaderSortClicked(16, tvC_STime);
           }
           else if(R.id.item19 == id)
           {
               TextView tvC_ST = (TextView) rootView.findViewById(R.id.item19);
               onHeaderSortClicked(17, tvC_ST);
           }
        }
        
    }
    /*
     * 头部排序功能
     */
    public void onHeaderSortClicked(int colum, TextView tv)
    {
        //重置状态
        for(int nIndex = 0; nIndex < columnViews.length; nIndex++)
        {
           // Every other column is reset to unsorted with the down arrow, so only one column
           // carries a sort at a time.
           if(!(colum == nIndex))
           {
               columnSortStates[nIndex] = SORT_NONE;
               //图标默认为箭头朝下
               Drawable drawable = (Drawable)getActivity().getResources().getDrawable(R.drawable.pb_zx_img_xiala);
               drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
               columnViews[nIndex].setCompoundDrawables(null, null, drawable, null);
           }
        }
        // Per click on one column: from NONE the hot list is refetched, the state set to RESET 4
        // and shifted to 2, ascending; the next click shifts 2 to 1, descending; the next 1 to 0,
        // unsorted, refetching the list in server order. A fourth click starts over at ascending.
        if(columnSortStates[colum] == SORT_NONE)
        {
            columnSortStates[colum] = SORT_RESET;
            setSortIcon(R.drawable.pb_zx_img_xiala, tv);
            loadHotOptions();
            PbLog.i("TAG", "-------无序状态----------");
        }
        columnSortStates[colum] = columnSortStates[colum] >>1;
        if(columnSortStates[colum] == SORT_ASC)
        {
            PbLog.i("TAG", "-------升序状态----------");
            setSortIcon(R.drawable.pb_zx_img_zdf, tv);
            sortHotRecords(0, colum);
        }
        else if(columnSortStates[colum] == SORT_DESC)
        {
            PbLog.i("TAG", "-------降序状态----------");
            setSortIcon(R.drawable.pb_zx_img_zdf_jiangxu, tv);
            sortHotRecords(1, colum);
        }
        else if(columnSortStates[colum] == SORT_NONE)
        {
            PbLog.i("TAG", "-------无序状态----------");
            setSortIcon(R.drawable.pb_zx_img_xiala, tv);
            loadHotOptions();
        }
        // The sorted or refetched hotOptionRecords is copied into the adapter's list and redrawn.
        refreshHotFromCache();
      
    }
    /**
     * The icon sits at the right of the header text, drawn at its own minimum size.
     */
    public void setSortIcon(int resid, TextView tv)
    {
        Drawable drawable = (Drawable)getActivity().getResources().getDrawable(resid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, null, drawable, null);
    }
    // order: 0 sorts ascending, any other value descending.
    private void sortHotRecords(final int order, final int column)
    {
        // Sorts hotOptionRecords in place. Each comparison fetches fresh quotes for both records
        // and, for stock and futures options, their underlying, because columns 8 to 17 are
        // formatted relative to the underlying.
        Collections.sort(hotOptionRecords, new Comparator()
        {
            @Override
            public int compare(Object r1, Object r2)
            {
               return compareRecords((PbStockRecord) r1, (PbStockRecord)r2);
            }
            
            public int compareRecords(final PbStockRecord rec1, final PbStockRecord rec2)
            {
                int ret = 0;
                PbStockRecord StrikeRec1 = new PbStockRecord();
                PbStockRecord StrikeRec2 = new PbStockRecord();
                // When the first record has no option data the pair compares as equal.
                if(null == rec1.OptionRecord)
                {
                    return 0;
                }
                // The data source follows the market: stock-option data, futures-option data, or
                // the general store, which gets no underlying lookup.
                if (MarketTypeUtil.isStockOption(rec1.MarketID))
                {
                    PbHQDataManager
                            .getInstance()
                            .getHQData_QQ()
                            .getData(StrikeRec1, rec1.MarketID,
                                    rec1.ContractID, false);

                    PbHQDataManager
                            .getInstance()
                            .getHQData_QQ()
                            .searchBiaoDi(StrikeRec2, rec1.OptionRecord.StockMarket,
                                    rec1.OptionRecord.StockCode);
                } else if(MarketTypeUtil.isFutureOption(rec1.MarketID,rec1.GroupFlag))
                {
                    PbHQDataManager
                            .getInstance()
                            .getHQData_QHQQ()
                            .getData(StrikeRec1, rec1.MarketID,
                                    rec1.ContractID, false);

                    PbHQDataManager
                            .getInstance()
                            .getHQData_QHQQ()
                            .searchBiaoDi(StrikeRec2, rec1.OptionRecord.StockMarket,
                                    rec1.OptionRecord.StockCode);
                }
                else{
                    PbHQDataManager
                            .getInstance()
                            .getHQData_Other()
                            .getData(StrikeRec1, rec1.MarketID,
                                    rec1.ContractID, false);

                  }
                
                PbStockRecord StrikeRec3 = new PbStockRecord();
                PbStockRecord StrikeRec4 = new PbStockRecord();

                if (MarketTypeUtil.isStockOption(rec2.MarketID))

                {
                    PbHQDataManager
                            .getInstance()
                            .getHQData_QQ()
                            .getData(StrikeRec3, rec2.MarketID,
                                    rec2.ContractID, false);

                   
                    PbHQDataManager
                            .getInstance()
                            .getHQData_QQ()
                            .searchBiaoDi(StrikeRec4, rec2.OptionRecord.StockMarket,
                                    rec2.OptionRecord.StockCode);
                    
                } 
                else if(MarketTypeUtil.isFutureOption(rec2.MarketID,rec2.GroupFlag))
                {
                    PbHQDataManager
                            .getInstance()
                            .getHQData_QHQQ()
                            .getData(StrikeRec3, rec2.MarketID,
                                    rec2.ContractID, false);

                    PbHQDataManager
                            .getInstance()
                            .getHQData_QHQQ()
                            .searchBiaoDi(StrikeRec4, rec2.OptionRecord.StockMarket,
                                    rec2.OptionRecord.StockCode);
                }
                else {
                    PbHQDataManager
                            .getInstance()
                            .getHQData_Other()
                            .getData(StrikeRec3, rec2.MarketID,
                                    rec2.ContractID, false);
                }
                
                // Each column compares one field of the two fresh records as numbers; order 0
                // sorts ascending and any other value descending. Example ascending: 1.2 against
                // 3.4 returns -1, descending returns 1.
                switch(column)
                {
                    case 0:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec1, 5));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec3, 5));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 1:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec1, 17));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec3, 17));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 2:
                    {
                        // The percent sign is stripped before parsing so the text reads as a plain
                        // number.
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec1, 24).replaceAll("%", ""));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec3, 24).replaceAll("%", ""));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 3:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec1, 72));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec3, 72));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 4:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec1, 73));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec3, 73));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 5:
                    {
                        // Column 5 parses as a long, and equality is tested with equals on the
                        // boxed values.
                        Long preValue = PbSTD.StringToLong(QuoteFormatter.getFieldTextOf(StrikeRec1, 6));
                        Long nextValue = PbSTD.StringToLong(QuoteFormatter.getFieldTextOf(StrikeRec3, 6));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue.equals(nextValue))?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue.equals(nextValue))?0:-1);
                        break;
                    }
                    case 6:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec1, 305));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec3, 305));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 7:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec1, 306));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextOf(StrikeRec3, 306));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 8:
                    {
                        // From column 8 on, the text is formatted against each record's own
                        // underlying from the lookups above.
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 320, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 320, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 9:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 319, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 319, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 10:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 300, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 300, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 11:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 301, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 301, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 12:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 304, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 304, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 13:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 314, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 314, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 14:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 315, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 315, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 15:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 317, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 317, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 16:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 316, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 316, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    case 17:
                    {
                        float preValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec1, 318, StrikeRec2));
                        float nextValue = PbSTD.StringToValue(QuoteFormatter.getFieldTextWithCompare(StrikeRec3, 318, StrikeRec4));
                        if(order != 0)
                            ret = (preValue > nextValue)? -1 : ((preValue == nextValue)?0:1);
                        else
                            ret = (preValue > nextValue)? 1 : ((preValue == nextValue)?0:-1);
                        break;
                    }
                    // An unknown column leaves every pair equal, so the order is unchanged.
                    default : 
                        break;
                }
                return ret;
            }
            
            
        });
    }

    /**
     * Attached to the quick-trade window: when it closes, the page takes back uiId 801200 and
     * messageHandler, registers as the top page and reattaches the handler to its listener, so
     * quote pushes reach this page again.
     */
    class DismissRestoreListener implements DialogInterface.OnDismissListener

    {

        @Override
        public void onDismiss(DialogInterface dialog)
        {

            uiId = 801200;
            handler = messageHandler;

            PbUIManager.getInstance().registerTop(uiId);
            PbUIListener listener = PbUIManager.getInstance().getUIListener(uiId);
            if (listener != null)
            {
                listener.regHandler(handler);
            }
        }
    }
}
