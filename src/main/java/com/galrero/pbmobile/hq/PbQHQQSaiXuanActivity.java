/*
 * Shows a screen of option contracts that match a stored screening condition, keeps their quotes
 * live, and offers a long-press menu of watchlist and trade actions. onResume reads the
 * pipe-separated condition from preferences, rebuilds filteredCodes from the underlying list, then
 * starts OptionQueryTask to query option rows for each code. When the rows arrive, the task fills
 * the shared stockRecords list, refreshes the adapter and subscribes quotes. Quotes are
 * unsubscribed while the user drags the list or the screen pauses, and subscribed again when
 * scrolling stops. Incoming quote messages redraw only the visible rows whose record is flagged as
 * newly updated.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ActionPopupItem;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PopupMenu;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.hq.adapter.StockListAdapter2;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class PbQHQQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener, PopupMenu.ActionPopupListener {

    /**
     * Paired by index with menuIds, so 100 is the first title and 104 the last; initPopupMenu
     * stops at the shorter array. Item 0's text is replaced on each long press by the watchlist
     * state.
     */
    private static final String[] menuTitles = {"删自选", "快买", "快卖", "预警", "条件单"};
    private static final int[] menuIds = {100, 101, 102, 103, 104};
    private TextView titleText;
    private ImageView backButton;
    private PbCHScrollView headerScrollView;
    private View headView;
    private ListView listView;
    private StockListAdapter2 listAdapter;
    private PbOptionFilterCondition filterCondition;

    /**
     * The list handed to the adapter; OptionQueryTask refills it in place rather than swapping it,
     * so the adapter and the long-click listener keep reading the same object.
     */
    private ArrayList<PbStockRecord> stockRecords;
    /**
     * Underlying codes that pass filterCodes; each one becomes a separate option query in
     * OptionQueryTask.
     */
    private ArrayList<PbCodeInfo> filteredCodes;

    private TextView conditionText;
    private ImageView updateButton;

    private PbModuleObject hqModule;
    /**
     * Assigned to uiHandler in onPreCreated, so platform messages for this screen reach it;
     * messages that preHandleMessage rejects are dropped.
     */
    public TradeLoginHandler mHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }

            switch (msg.what) {
                case 1002: {
                    Bundle hqBundle = msg.getData();
                    if (hqBundle != null) {
                        int functionNO = hqBundle.getInt("functionNO");
                        int reservId = hqBundle.getInt("reservId");

                        // A 56005 reply hands its jData payload and reservId to processPopWindow.
                        // Any other 1002 message tagged with module 90000 counts as a quote push
                        // and triggers a redraw of the visible rows.
                        if (functionNO == 56005) {
                            JSONObject json = (JSONObject) hqBundle.get("jData");
                            processPopWindow(json, reservId);
                        } else if (hqBundle.getInt("moduleId") == 90000) {
                            updatePageName();
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * One-element holder for the last HQSubscribe return code; a negative value is only logged.
     */
    private int[] subscribeResult;
    private OptionQueryTask loadTask;
    /**
     * Set on each long press from the watchlist lookup; onMenuItemClick's id 100 branch reads it
     * to choose between delete and add, then flips it on success.
     */
    private boolean isSelfStock = false;
    private PopupMenu menuPopup;
    private ArrayList<ActionPopupItem> menuItems;
    /**
     * One object reused for every long press; its fields are overwritten from the pressed row, and
     * all menu actions read them afterwards.
     */
    private PbCodeInfo selectedCode;
    private View titleBar;

    /**
     * Redraws only the on-screen rows. For example, with first visible position 10, 8 child views
     * and 15 records, rows 10 to 14 are checked; the cap by stockRecords.size() stops the window
     * from running past the data.
     */
    private void updatePageName() {
        if (listView == null || listAdapter == null) {
            return;
        }
        int startIndex = 0;
        int endIndex = 0;

        startIndex = Math.max(listView.getFirstVisiblePosition(), startIndex);
        endIndex = Math.min(listView.getChildCount() + startIndex, stockRecords.size());

        PbStockRecord record = null;
        boolean isAutoPush = false;
        for (int i = startIndex; i < endIndex; i++) {
            record = new PbStockRecord();
            PbStockRecord tempRecord = stockRecords
                    .get(i);
            // Quotes are read into a fresh record on each pass, so the cached stockRecords entry
            // is used only for its market and contract keys.
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, tempRecord.MarketID, tempRecord.ContractID, true);
            if (record.HQRecord != null) {
                isAutoPush = record.HQRecord.isbNewUpdated();
                // Only rows whose quote is flagged as newly updated are rebound; getView is called
                // with the existing child view so the row is refreshed without a full
                // notifyDataSetChanged.
                if (isAutoPush) {
                    View view = listView.getChildAt(i
                            - listView.getFirstVisiblePosition());
                    listAdapter.getView(i, view, listView);
                }
            }
        }
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_qq_saixuan_activity);
        uiId = 801311;
        uiHandler = mHandler;
        // These must exist before the init methods and before onResume uses them.
        // initHeaderAndList has to run before initPopupMenu, because the popup setup attaches its
        // long-click listener to listView.
        subscribeResult = new int[1];
        filteredCodes = new ArrayList<PbCodeInfo>();
        initTitleBar();
        initHeaderAndList();
        initPopupMenu();
    }

    private void initPopupMenu() {
        selectedCode = new PbCodeInfo();
        // menu item
        menuItems = new ArrayList<>(menuTitles.length);
        for (int i = 0; i < menuTitles.length && i < menuIds.length; i++) {
            ActionPopupItem menuItem = new ActionPopupItem();
            menuItem.title = menuTitles[i];
            menuItem.iconRes = R.drawable.pb_quick_trade_btn_selector;
            menuItem.id = menuIds[i];
            menuItem.textColor = getResources().getColor(R.color.pb_color15);
            menuItem.textSize = QuoteFormatter.px2dp(this, getResources().getDimension(R.dimen.pb_font_13));
            menuItems.add(menuItem);
        }

        menuPopup = new PopupMenu(this, menuItems);
        menuPopup.setActionPopupListener(this);

        // Long press copies the row's identity into selectedCode, then tailors the popup to that
        // contract before showing it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCode.ContractID = stockRecords.get(position).ContractID;
                selectedCode.ContractName = stockRecords.get(position).ContractName;
                selectedCode.MarketID = stockRecords.get(position).MarketID;
                selectedCode.GroupFlag = stockRecords.get(position).GroupFlag;
                selectedCode.GroupOffset = stockRecords.get(position).GroupOffset;

                if (menuPopup == null) {
                    menuPopup = new PopupMenu(PbQHQQSaiXuanActivity.this, menuItems);
                    menuPopup.setActionPopupListener(PbQHQQSaiXuanActivity.this);
                }
                menuPopup.setOutsideTouchable(true);
                // The first item's text follows watchlist membership: "删自选" when the contract is
                // already in the watchlist, "加自选" otherwise. The same flag drives the id 100
                // action.
                if (PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID, selectedCode.MarketID)) {
                    isSelfStock = true;
                    menuPopup.setItemText(0, "删自选");
                } else {
                    isSelfStock = false;
                    menuPopup.setItemText(0, "加自选");
                }
                // Items 103 and 104 are hidden when the market and group flag lack cloud trade
                // support. When support exists, they are shown but enabled only for contracts in
                // the watchlist.
                if (!PbGlobalData.getInstance().checkCloudTradeSupport(selectedCode.MarketID, selectedCode.GroupFlag)) {
                    ArrayList<Integer> hideItems = new ArrayList<>();
                    hideItems.add(103);
                    hideItems.add(104);
                    menuPopup.setHiddenItems(hideItems);
                } else {
                    if (isSelfStock) {
                        menuPopup.setItemEnabled(103, true);
                        menuPopup.setItemEnabled(104, true);
                    } else {
                        menuPopup.setItemEnabled(103, false);
                        menuPopup.setItemEnabled(104, false);
                    }
                }

                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The y offset is the row's top minus its height, plus 5 px, so the popup opens
                // roughly one row above the pressed row. For example, a row at y 600 with height
                // 120 gives y 485.
                menuPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, location[1] - view.getHeight() + 5);
                return true;
            }
        });
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qhqqsaixuan));

        conditionText = (TextView) this.findViewById(R.id.tv_current);

        // Tapping this button opens the settings screen. Coming back triggers onResume, which
        // rereads the saved condition and reloads the list.
        updateButton = (ImageView) this.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
    }

    private void initHeaderAndList() {
        headerScrollView = (PbCHScrollView) this.findViewById(R.id.horizontalScrollView1);
        headView = this.findViewById(R.id.hv_head);
        DisplayMetrics dm = QuoteFormatter.getDisplayMetrics(this);
        int w = dm.widthPixels;
        View item = findViewById(R.id.item1);
        ViewGroup.LayoutParams params = item.getLayoutParams();
        // The first header column takes 3/7 of the screen width and each later column takes 2/7,
        // so the table scrolls sideways. With 1080 px: 3240/7 gives 462 and 2160/7 gives 308,
        // after integer division.
        params.width = w * 3 / 7;
        item.setLayoutParams(params);
        // Looks up the header views by name, "item2" through "item19" (i from 1 to 18), so the
        // layout must define all of those ids in headView.
        for (int i = 1; i < 19; i++) {
            String stringItem = String.format("item%d", i + 1);
            item = headView.findViewById(getResources().getIdentifier(stringItem, "id", getPackageName()));
            params = (ViewGroup.LayoutParams) item.getLayoutParams();
            params.width = w * 2 / 7;
            item.setLayoutParams(params);
        }

        if (listView == null) {
            listView = (ListView) this.findViewById(R.id.hotoption_listView1);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Quotes are subscribed only when the list comes to rest and cleared as soon
                    // as a finger drag starts. A fling that begins without a drag leaves the
                    // subscription as it is.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        subscribeQuotes();
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        unsubscribeQuotes();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            if (stockRecords == null) {
                stockRecords = new ArrayList<PbStockRecord>();
            }

            // The adapter gets the header view, and the list shares the stockRecords object that
            // OptionQueryTask later fills.
            listAdapter = new StockListAdapter2(this, stockRecords, headView);
            listView.setAdapter(listAdapter);
        }

        // Registers the header's horizontal scroller once, so onScrollChanged can keep it aligned
        // with the row scrollers.
        if (!leftHViews.contains(headerScrollView)) {
            leftHViews.add(headerScrollView);
        }
    }

    private void filterCodes(String contractName) {
        // Two passes over the list that getBiaoDiListWithDeal returns. The first removes entries
        // with market 0 or an empty contract ID or name from that list; the i-- rechecks the
        // element that shifted into the freed index. The second keeps matches by display name.
        filteredCodes.clear();

        ArrayList<PbCodeInfo> totalCodes = PbHQDataManager.getInstance().getHQData_QHQQ()
                .getBiaoDiListWithDeal();

        for (int i = 0; i < totalCodes.size(); i++) {
            PbCodeInfo codeInfo = totalCodes.get(i);
            if (codeInfo.MarketID == 0 || TextUtils.isEmpty(codeInfo.ContractID)
                    || TextUtils.isEmpty(codeInfo.ContractName)) {
                totalCodes.remove(i);
                i--;
            }
        }

        for (int i = 0; i < totalCodes.size(); i++) {
            PbCodeInfo codeInfo = totalCodes.get(i);

            // 检查是否在展示名称中
            if (contractName.equals("全部标的") || contractName.equals(stripTrailingDigits(codeInfo.ContractName))) {
                filteredCodes.add(codeInfo);
            }
        }
    }

    /**
     * Cuts off only the final run of digits, and only when something comes before it. For "a1b2":
     * index goes -1, 1, -1, 3, giving "a1b". For "123": index stays 0, so the name is returned
     * unchanged.
     */
    private String stripTrailingDigits(String name) {
        char[] nameCharArray = name.toCharArray();
        if (name != null) {
            int index = -1;
            for (int i = 0; i < nameCharArray.length; i++) {
                char c = nameCharArray[i];
                // index marks where the current digit run began. Any non-digit resets it, so after
                // the loop it points to a digit run only if that run reaches the end of the
                // string.
                if (Character.isDigit(c) && index == -1) {
                    index = i;
                } else {
                    if (!Character.isDigit(c)) {
                        index = -1;
                    }
                }
            }

            if (index > 0) {
                char[] newChars = new char[index];
                for (int j = 0; j < newChars.length; j++) {
                    newChars[j] = nameCharArray[j];
                }
                name = String.valueOf(newChars);
            } else {
                name = String.valueOf(nameCharArray);
            }
        }

        return name;
    }

    /**
     * Uses the filteredCodes and filterCondition set by loadCondition, so onResume must call
     * loadCondition first; each call starts a new task.
     */
    public void loadData() {
        loadTask = new OptionQueryTask();
        loadTask.execute(new PbOptionFilterCondition[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCondition();
        loadData();
    }

    @Override
    protected void onPause() {
        // Clears the quote subscription before leaving, so pushes stop while the screen is not
        // shown.
        unsubscribeQuotes();
        super.onPause();
    }

    private void loadCondition() {
        readDetailScreen();
        updateConditionText();
    }

    private void updateConditionText() {
        // Maps period codes 0 to 5 and lever codes 0 to 3 to labels, and vitality 0 or 1 to a
        // label. Any other code leaves that part null, and concatenation prints it as "null".
        String periodText = filterCondition.getFilterPeriod() == 0 ? "短期看涨 看涨幅度"
                : (filterCondition.getFilterPeriod() == 1 ? "中期看涨 看涨幅度"
                : (filterCondition.getFilterPeriod() == 2 ? "长期看涨 看涨幅度"
                : (filterCondition.getFilterPeriod() == 3 ? "短期看跌 看跌幅度"
                : (filterCondition.getFilterPeriod() == 4 ? "中期看跌 看跌幅度"
                : (filterCondition.getFilterPeriod() == 5 ? "长期看跌 看跌幅度"
                : null)))));
        String l = filterCondition.getLeverId() == 0 ? "杠杆倍数<10"
                : (filterCondition.getLeverId() == 1 ? "杠杆倍数10~20"
                : (filterCondition.getLeverId() == 2 ? "杠杆倍数>20"
                : (filterCondition.getLeverId() == 3 ? "杠杆倍数全部"
                : null)));

        String v = null;
        if (filterCondition.getVitality() == 0) {
            v = "活跃度-全部";
        } else if (filterCondition.getVitality() == 1) {
            v = "活跃度-活跃";
        }

        // The change threshold is shown as a whole percent: a ZDF of 0.05 becomes (int) 5.0, so
        // "5%", and fractions of a percent are cut off.
        String content = (filterCondition == null) ? "获取出错"
                : filterCondition.getContractName() + " " + periodText
                + " " + (int) (filterCondition.getZDF() * 100.0F) + "%\n"
                + l + " " + v;

        conditionText.setText(content);
    }

    private void subscribeQuotes() {
        // The HQ service is looked up lazily by name. If the lookup leaves mModuleObj null,
        // nothing is sent now and the next call tries again.
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }

        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }

        if (hqModule.mModuleObj != null) {
            ArrayList<PbCodeInfo> optionStocks = new ArrayList<PbCodeInfo>();
            // Each row contributes its quote record's market and contract, then
            // getStockListByOptionList adds its codes for those options to the same request.
            for (int i = 0; i < stockRecords.size(); i++) {
                PbCodeInfo code;
                code = new PbCodeInfo(stockRecords.get(i).HQRecord.MarketID,
                        stockRecords.get(i).HQRecord.ContractID, stockRecords.get(i).GroupFlag,
                        stockRecords.get(i).ContractName);
                optionStocks.add(code);
            }

            ArrayList<PbCodeInfo> stocks = PbHQDataManager.getInstance()
                    .getHQData_QHQQ().getStockListByOptionList(optionStocks);
            optionStocks.addAll(stocks);

            // Request body: key "1" holds a list of objects, each with the market ID as text under
            // "2" and the contract ID under "3".
            PbJSONArray codeList = new PbJSONArray();
            for (int i = 0; i < optionStocks.size(); i++) {
                PbCodeInfo code = optionStocks.get(i);
                PbJSONObject pjo = new PbJSONObject();
                pjo.put("2", PbSTD.IntToString(code.MarketID), false);
                pjo.put("3", code.ContractID, false);
                codeList.add(pjo.getString());
            }

            PbJSONObject requestJSObject = new PbJSONObject();
            requestJSObject.put("1", codeList.getString(), true);
            String content = requestJSObject.toJSONString();

            // Each call replaces the whole subscription set for request 801200; unsubscribeQuotes
            // reuses the same IDs with an empty list.
            subscribeResult[0] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(801200,
                    801200, 0, content);
            if (subscribeResult[0] < 0) {
                PbLog.e("PbHQSaiXuanActivity", "HQSubscribe Errorcode=" + subscribeResult[0]);
            }
        }
    }

    private void unsubscribeQuotes() {
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }

        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }

        if (hqModule.mModuleObj != null) {
            PbHQService mService = (PbHQService) hqModule.mModuleObj;
            // An empty list under key "1" on the same request IDs clears what subscribeQuotes
            // registered.
            String content = "{\"1\":[]}";
            mService.HQSubscribe(801200, 801200, 0, content);
        }
    }

    public void readDetailScreen() {
        // The saved condition is one string of seven '|'-separated fields: contract ID, market ID,
        // contract name, period, change threshold, lever and vitality, read by 1-based index
        // below.
        String queryConditionList = PbPreferenceEngine.getInstance()
                .getString("com.luzhengqihuo.preference.application", "hq_qhqh_query_condition", "");

        filterCondition = new PbOptionFilterCondition();
        // When nothing is saved, a default is built and written back, e.g.
        // "All|0|全部标的|0|0.05|3|0", so later reads take the parse branch.
        if (queryConditionList.isEmpty()) {
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short) 0);
            filterCondition.setZDF(0.05f);
            filterCondition.setLeverId((short) 3);
            filterCondition.setVitality((short) 0);

            String sbContent = (new StringBuilder()).append(filterCondition.getContractID()).append("|").append(filterCondition.getMarketID())
                    .append("|").append(filterCondition.getContractName()).append("|").append(filterCondition.getFilterPeriod()).append("|")
                    .append(filterCondition.getZDF()).append("|").append(filterCondition.getLeverId()).append("|")
                    .append(filterCondition.getVitality()).toString();

            PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", "hq_qhqh_query_condition",
                    sbContent);
        } else {
            filterCondition.setContractID(PbSTD.GetValue(queryConditionList, 1, '|'));
            filterCondition.setMarketID((short)PbSTD.StringToInt(PbSTD.GetValue(queryConditionList, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(queryConditionList, 3, '|'));
            filterCondition.setFilterPeriod((short)PbSTD.StringToInt(PbSTD.GetValue(queryConditionList, 4, '|')));
            filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(queryConditionList, 5, '|')));
            filterCondition.setLeverId((short)PbSTD.StringToInt(PbSTD.GetValue(queryConditionList, 6, '|')));
            filterCondition.setVitality((short)PbSTD.StringToInt(PbSTD.GetValue(queryConditionList, 7, '|')));
        }

        // Rebuilds filteredCodes for the contract name just read, before loadData starts querying.
        filterCodes(filterCondition.getContractName());
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves every registered horizontal scroller to the new offset except the one being
        // touched, which is already there. The loop stops at the first null entry.
        for (PbCHScrollView scrollView : leftHViews) {
            if (scrollView == null) {
                break;
            }

            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    @Override
    public void addHViews(final PbCHScrollView hScrollView) {
        // A newly added row scroller copies the first scroller's horizontal offset. The scroll is
        // posted to the list so it runs after the view is laid out. The view is added only when
        // the list already holds at least one scroller.
        if (!leftHViews.isEmpty()) {
            final PbCHScrollView firstView = leftHViews.get(0);
            if (firstView != null) {
                final int scrollPos = firstView.getScrollX();
                if (scrollPos != 0) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            hScrollView.scrollTo(scrollPos, 0);
                        }
                    });
                }
            }
            leftHViews.add(hScrollView);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            this.finish();
        } else if (id == R.id.btn_update) {
            intent.setClass(this, PbQHQQSaiXuanSettingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onMenuItemClick(int id) {
        // Closes the popup first; each case then acts on the contract saved in selectedCode at
        // long press.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }

        int result = -1;
        int position = -1;
        switch (id) {
            case 100:
                if (isSelfStock) {
                    PbCodeInfo code = null;
                    int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    for (int i = 0; i < selfStockNum; i++) {
                        code = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (code == null) {
                            continue;
                        }

                        // The watchlist entry is found by contract ID ignoring case plus an exact
                        // market match. The entry at that index is then fetched again and passed
                        // to delSelfStock.
                        if (selectedCode.ContractID.equalsIgnoreCase(code.ContractID)
                                && selectedCode.MarketID == code.MarketID) {
                            position = i;
                            break;
                        }
                    }

                    code = PbSelfStockManager.getInstance().getSelfStockByIndex(position);

                    result = PbSelfStockManager.getInstance().delSelfStock(uiId, uiId, "3", code);
                    if (result >= 0) {
                        isSelfStock = false;
                        Toast.makeText(this, "该自选股已删除！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<PbCodeInfo> stockList = new ArrayList<PbCodeInfo>(1);
                    stockList.add(selectedCode);
                    result = PbSelfStockManager.getInstance().addSelfStock(uiId, uiId, "3", stockList);
                    if (result >= 0) {
                        isSelfStock = true;
                        Toast.makeText(this, "已添加到自选股！", Toast.LENGTH_SHORT).show();
                    } else if (result == -1) {
                        Toast.makeText(this, "自选股已存在！", Toast.LENGTH_SHORT).show();
                    } else if (result == -2) {
                        Toast.makeText(this, "自选股超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case 103:
                if (selectedCode != null) {
                    PbYTZUtils.openAlertPage(this, selectedCode.MarketID, selectedCode.ContractID);
                }
                break;

            case 101:
                // Ids 101 and 102 ("快买" and "快卖") load the latest quote into a fresh record and
                // open online trading, passing true for 101 and false for 102.
                PbStockRecord record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(record, selectedCode.MarketID, selectedCode.ContractID, false);
                QuickTradeManager.getInstance().openOnlineTrade(true, record, uiId);
                break;

            case 102:
                record = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(record, selectedCode.MarketID, selectedCode.ContractID, false);
                QuickTradeManager.getInstance().openOnlineTrade(false, record, uiId);
                break;

            case 104:
                record = new PbStockRecord();
                // Condition orders (104) take their record from the QHQQ data set rather than the
                // general quote lookup that 101 and 102 use.
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, selectedCode.MarketID, selectedCode.ContractID, false);
                QuickTradeManager.getInstance().openTradeWithParams(this, record, true, selectedCode.MarketID, selectedCode.ContractID,
                        2, -1);
                break;
        }
    }

    /**
     * Loads option rows on a worker thread by querying each filtered underlying through the
     * shared filterCondition. Refilling stockRecords, quote subscription and the adapter refresh
     * happen on the main thread afterwards.
     */
    private class OptionQueryTask extends AsyncTask<PbOptionFilterCondition, String, String> {
        /**
         * Kept per task, so rows from one run never mix with the list that is on screen until
         * onPostExecute copies them across.
         */
        private final ArrayList<PbStockRecord> loadedRecords = new ArrayList<PbStockRecord>();

        @Override
        protected void onPreExecute() {
            if (stockRecords == null) {
                stockRecords = new ArrayList<PbStockRecord>();
            }
        }

        @Override
        protected String doInBackground(PbOptionFilterCondition... params) {
            // Rows are collected into a task-local list off the main thread; the adapter's list is
            // only replaced on the main thread once loading ends.
            loadedRecords.clear();
            for (int i = 0; i < filteredCodes.size(); i++) {
                PbCodeInfo code = filteredCodes.get(i);

                // The shared condition is pointed at each code in turn before its query. After the
                // loop it keeps the last code's contract and market, and loadCondition replaces it
                // on the next resume.
                filterCondition.ContractID = code.ContractID;
                filterCondition.MarketID = code.MarketID;
                ArrayList<PbStockRecord> records = PbHQDataManager.getInstance()
                        .getHQData_QHQQ().getOptionListWithHQ(filterCondition);
                loadedRecords.addAll(records);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Contents are replaced in place, so the adapter, which was given this same list
            // object, sees the new rows.
            stockRecords.clear();
            stockRecords.addAll(loadedRecords);
            showResult(result);
        }

        protected void showResult(String result) {
            if (PbQHQQSaiXuanActivity.this != null) {
                // An empty result shows a toast and skips subscribing; the adapter is refreshed in
                // both cases, so an empty result clears the old rows from the list.
                if (stockRecords.size() == 0) {
                    Toast.makeText(PbQHQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
                } else {
                    subscribeQuotes();
                }

                listAdapter.setRecords(stockRecords);
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
