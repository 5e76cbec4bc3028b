/*
 * Shows a filtered list of option contracts with live quotes, a header that scrolls sideways, and
 * a long-press popup for watchlist and quick-trade actions. On every resume the saved filter
 * string is read from preferences, with a default written when none exists. It is shown as summary
 * text and passed to an AsyncTask that fetches matching options off the UI thread. When the task
 * finishes, the shared codeList is refilled in place, and the options plus their underlying
 * contracts are subscribed for quotes. Quote pushes reach mHandler, which redraws only on-screen
 * rows whose records report a new update, and onPause sends an empty subscription list.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PopupMenu;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.adapter.OptionQuoteAdapter;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class PbQQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener,
        PbObserverCHScrollView.OnScrollStopListener, PopupMenu.ActionPopupListener {

    private View titleBar;
    private ImageView backButton;
    private TextView titleText;

    /**
     * First entry of leftHViews; addHViews reads leftHViews.get(0) for the current horizontal
     * offset, so it has to be registered before any row scroll view arrives.
     */
    private PbCHScrollView headerScrollView;    //头
    /**
     * Header row whose cells get their widths set in initHeaderAndList; the same view is handed to
     * the adapter.
     */
    private View headerView;
    private ListView optionListView;
    private ImageView rightArrow;
    private ImageView leftArrow;

    private PbModuleObject hqModule;
    /**
     * One-element holder for the return code of the latest HQSubscribe call; a negative code is
     * only logged.
     */
    private int[] subscribeResult;

    /**
     * The list instance the adapter was built with; it is cleared and refilled in place, never
     * replaced, and both refreshVisibleRows and the long-press handler index into it by list
     * position.
     */
    private ArrayList<PbCodeInfo> codeList;
    private OptionQuoteAdapter optionAdapter;

    /**
     * Rebuilt from preferences by readDetailScreen on every resume, before updateConditionText and
     * the query task read it.
     */
    private PbOptionFilterCondition filterCondition;
    private TextView conditionText;
    private ImageView updateButton;

    private QueryTask queryTask;

    private PopupMenu popupMenu;
    private ArrayList<ActionPopupItem> menuItems;
    /**
     * Matched by position with menuTitles and dispatched in onMenuItemClick; the first title is
     * rewritten to add or remove each time the popup opens.
     */
    private static final int[] menuIds ={100, 101, 102};
    private static final String[] menuTitles = {"删自选", "快买", "快卖"};
    /**
     * One reusable object whose fields are overwritten on each long press, so the menu actions
     * always act on the row pressed last.
     */
    private PbCodeInfo selectedCode;
    /**
     * Set when the popup opens and after a successful add or delete; decides whether menu id 100
     * removes or adds the contract.
     */
    private boolean isSelfStock = false;

    /**
     * Assigned to uiHandler in onPreCreated so that platform quote messages are routed here.
     */
    public TradeLoginHandler mHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            // When preHandleMessage returns false the message is dropped without further handling.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case 1002:    //网络请求行情通知
                    Bundle bundle = msg.getData();
                    if(null != bundle)
                    {
                        int functionno = bundle.getInt("functionNO");
                        int reservid = bundle.getInt("reservId");
                        // Function 56005 carries a JSON payload for processPopWindow and ends
                        // handling there; other functions fall through to the module check.
                        if(functionno == 56005)
                        {
                            JSONObject jsonObj = (JSONObject)bundle.get("jData");
                            processPopWindow(jsonObj, reservid);
                            break;
                        }

                        int moduleid = bundle.getInt("moduleId");
                        // Pushes from module 90000 redraw only the visible rows; any other message
                        // with what 1002 is ignored.
                        if (moduleid == 90000) {
                            refreshVisibleRows();
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        // The layout must be set before the init methods, since each of them uses findViewById.
        super.onPreCreated();
        setContentView(R.layout.pb_qq_saixuan_activity);
        // The same value 801201 is later passed to HQSubscribe as both of its id arguments.
        uiId = 801201;
        uiHandler = mHandler;
        subscribeResult = new int[1];

        initTitleBar();
        // Must run before updatePageName, which attaches its long-click listener to the
        // optionListView created here.
        initHeaderAndList();
        updatePageName();
    }

    //刷新可视内存对应的行情
    private void refreshVisibleRows() {
        if(optionListView == null || optionAdapter == null)
        {
            return;
        }
        // The range covers only rows now on screen: first visible 10 with 8 child views gives
        // positions 10 to 17, cut down to codeList.size() when the list is shorter.
        int start = optionListView.getFirstVisiblePosition();
        start = Math.max(start, 0);
        int end = start + optionListView.getChildCount();
        end = Math.min(end, codeList.size());

        for(int i = start; i < end; i++)
        {
            PbCodeInfo codeInfo = codeList.get(i);
            // A fresh record for each row, filled from the cached option quote data by market and
            // contract ID.
            PbStockRecord stockInfo = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData_QQ().getData(stockInfo,
                    codeInfo.MarketID, codeInfo.ContractID, true);
            // Only rows whose quote is flagged as newly updated are rebound, so a push does not
            // redraw every visible row.
            if(stockInfo.HQRecord != null && stockInfo.HQRecord.isbNewUpdated())
            {
                // getChildAt takes an index relative to the first visible row, so position 12 with
                // first visible 10 maps to child 2; passing that existing view lets the adapter
                // rebind it in place.
                int index = i - optionListView.getFirstVisiblePosition();
                View view = optionListView.getChildAt(index);
                optionAdapter.getView(i, view, optionListView);
            }


        }
    }

    /**
     * Builds the long-press popup menu items and the handler that opens it for a row.
     */
    private void updatePageName() {
        selectedCode = new PbCodeInfo();
        //menutitle
        menuItems = new ArrayList<>(menuTitles.length);
        // Bounded by both arrays so that unequal lengths cannot index past either one.
        for (int i = 0; i < menuTitles.length && i < menuIds.length; i++) {
            final ActionPopupItem item = new ActionPopupItem();
            item.title = menuTitles[i];
            item.backgroundResId = R.drawable.pb_quick_trade_btn_selector;
            item.id = menuIds[i];
            item.textColor = getResources().getColor(R.color.pb_color15);
            // The dimension resource comes back in pixels and is converted to dp before it is
            // stored as the item text size.
            float dp = QuoteFormatter.px2dp(this,
                    getResources().getDimension(R.dimen.pb_font_13));
            item.textSize = dp;
            menuItems.add(item);
        }
        popupMenu = new PopupMenu(this, menuItems);
        popupMenu.setActionPopupListener(this);
        optionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Fields are copied into the shared selectedCode rather than keeping the list
                // element itself.
                selectedCode.ContractID = codeList.get(position).ContractID;
                selectedCode.ContractName = codeList.get(position).ContractName;
                selectedCode.MarketID = codeList.get(position).MarketID;
                selectedCode.GroupFlag = codeList.get(position).GroupFlag;
                selectedCode.GroupOffset = codeList.get(position).GroupOffset;
                if(popupMenu == null) {
                    popupMenu = new PopupMenu(PbQQSaiXuanActivity.this,menuItems);
                    popupMenu.setActionPopupListener(PbQQSaiXuanActivity.this);
                }
                popupMenu.setOutsideTouchable(true);
                // Watchlist membership is checked by contract ID and market; the first item's
                // title and isSelfStock then agree with the action id 100 will take.
                if(PbSelfStockManager.getInstance().isStockExist(selectedCode.ContractID,selectedCode.MarketID)){
                    isSelfStock = true;
                    popupMenu.setItemText(0,"删自选");
                }else{
                    isSelfStock = false;
                    popupMenu.setItemText(0,"加自选");
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int top = location[1];
                // The popup is anchored at the left edge with y equal to the row's screen top
                // minus its height plus 5, so a row at top 600 and height 120 puts it at 485, just
                // above the row.
                popupMenu.showAtLocation(view, Gravity.TOP|Gravity.LEFT,0,top -view.getHeight() + 5);
                return  true;
            }
        });
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        // The title text comes from a string resource; the back button and update button both
        // route to onClick.
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan));

        conditionText = (TextView) findViewById(R.id.tv_current);
        updateButton = (ImageView) findViewById(R.id.btn_update);
        // Opens the filter settings screen from onClick; the next onResume then rereads the saved
        // condition.
        updateButton.setOnClickListener(this);
    }

    private void initHeaderAndList() {
        headerScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView1);
        headerView = findViewById(R.id.hv_head);

        // The first column takes 3/7 of the screen width and each other header cell 2/7; on a 1080
        // px screen that is 462 and 308 px, so the first column plus two others fill the width and
        // the rest is reached by scrolling.
        int screenWidth = QuoteFormatter.getDisplayMetrics(this).widthPixels;

        //行情表头宽度设置
        View view = findViewById(R.id.item1);
        ViewGroup.LayoutParams param= view.getLayoutParams();
        param.width = screenWidth * 3 / 7;
        view.setLayoutParams(param);

        // Cells item2 through item19 are found by name at runtime: i = 1 gives "item2" and i = 18
        // gives "item19".
        for(int i = 1; i < 19; i++)
        {
            String strId = String.format("item%d", (i+1));
            view = headerView.findViewById(getResources().getIdentifier(strId, "id", this.getPackageName()));
            param= view.getLayoutParams();
            param.width = screenWidth * 2 / 7;
            view.setLayoutParams(param);
        }

        leftArrow = (ImageView)findViewById(R.id.pb_qq_market_left_arrow);
        rightArrow = (ImageView)findViewById(R.id.pb_qq_market_right_arrow);

        // The header starts at offset 0, so only the right arrow is shown until a scroll reports
        // an edge or middle state.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        // The null checks let a repeated call keep the existing list, list view and adapter.
        if(codeList == null) {
            codeList = new ArrayList<PbCodeInfo>();
        }

        if(optionListView == null) {
            optionListView = (ListView)findViewById(R.id.hotoption_listView1);
            optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });

            optionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // The adapter is given the same codeList instance that QueryTask later refills.
            optionAdapter = new OptionQuoteAdapter(this, codeList, headerView);
            optionListView.setAdapter(optionAdapter);
        }

        // The contains check keeps the header from being registered twice.
        if(!leftHViews.contains(headerScrollView)) {
            leftHViews.add(headerScrollView);
        }
    }

    /**
     * Each call starts a new task on the filterCondition current at call time.
     */
    public void filterOptionCodeList() {
        queryTask = new QueryTask();
        queryTask.execute(filterCondition);
    }

    /**
     * Runs the option filter query in the background; the data travels through the queried field,
     * and the result string is null.
     */
    private class QueryTask extends AsyncTask<PbOptionFilterCondition, String, String> {

        private ArrayList<PbCodeInfo> queried;

        @Override
        protected void onPreExecute() {
            if(codeList == null) {
                codeList = new ArrayList<PbCodeInfo>();
            }
        }

        @Override
        protected String doInBackground(PbOptionFilterCondition... params) {
            return queryOptions(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // queried is set only after doInBackground filled it; while it is null the previous
            // contents stay.
            if (queried != null) {
                // The shared list is changed only here, on the UI thread, so the adapter never
                // sees it change during a background fill.
                codeList.clear();
                codeList.addAll(queried);
            }
            // The result is the null returned by queryOptions and is not read by showQueryResult.
            showQueryResult(result);
        }

        protected String queryOptions(PbOptionFilterCondition... params) {
            // This runs on the background thread and fills a list of its own. The list the adapter
            // holds is refilled from it in onPostExecute.
            ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
            // params[0] is the filterCondition that filterOptionCodeList passed to execute.
            list.addAll(PbHQDataManager.getInstance().getHQData_QQ().getOptionList(params[0]));
            queried = list;

            return null;
        }

        protected void showQueryResult(String result) {
            if(PbQQSaiXuanActivity.this != null) {
                // Quotes are subscribed only when contracts were found; an empty result shows a
                // toast saying the current filter has no contracts.
                if(codeList != null && codeList.size() > 0){
                    subscribeQuotes();
                }
                else{
                    Toast.makeText(PbQQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
                }

                // The adapter is updated even on an empty result, so rows from an earlier query
                // are cleared.
                optionAdapter.setCodes(codeList);
                optionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The condition is reloaded before the query because filterOptionCodeList passes the
        // freshly read filterCondition; this also reruns after returning from the settings screen.
        reloadCondition();
        filterOptionCodeList();
    }

    @Override
    protected void onPause() {
        // Sends an empty subscription before the base class pauses, so quotes stop while the
        // screen is hidden.
        unsubscribeQuotes();
        super.onPause();
    }

    private void reloadCondition() {
        readDetailScreen();
        updateConditionText();
    }

    private void updateConditionText() {
        String period = null;
        // Period codes 0 to 2 are short, medium and long-term bullish, and 3 to 5 the same terms
        // bearish.
        if(filterCondition.getFilterPeriod() == 0)
            period = "短期看涨 看涨幅度";
        else if(filterCondition.getFilterPeriod() == 1)
            period = "中期看涨 看涨幅度";
        else if(filterCondition.getFilterPeriod() == 2)
            period = "长期看涨 看涨幅度";
        else if(filterCondition.getFilterPeriod() == 3)
            period = "短期看跌 看跌幅度";
        else if(filterCondition.getFilterPeriod() == 4)
            period = "中期看跌 看跌幅度";
        else if(filterCondition.getFilterPeriod() == 5)
            period = "长期看跌 看跌幅度";

        String lever = null;
        // Lever codes 0 to 3 map to below 10, 10 to 20, above 20, and all; vitality codes 0 and 1
        // mean all and active.
        if(filterCondition.getLeverId() == 0)
            lever = "杠杆倍数<10";
        else if(filterCondition.getLeverId() == 1)
            lever = "杠杆倍数10~20";
        else if(filterCondition.getLeverId() == 2)
            lever = "杠杆倍数>20";
        else if(filterCondition.getLeverId() == 3)
            lever = "杠杆倍数全部";

        String vitality = null;
        if(filterCondition.getVitality() == 0)
            vitality = "活跃度-全部";
        else if(filterCondition.getVitality() == 1)
            vitality = "活跃度-活跃";

        // The ratio is shown as a whole percent: a stored 0.05 gives 5%, and the lever and
        // vitality text go on a second line.
        String text = (filterCondition == null ? "获取出错" : filterCondition.getContractName() + " " + period + " " + (int)(filterCondition.getZDF() * 100) + "%\n" + lever + " " + vitality);
        conditionText.setText(text);
    }

    private void subscribeQuotes() {
        // The HQ module is looked up lazily and cached in hqModule. If it cannot be found, no
        // subscription is sent.
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ",
                    0, hqModule);
        }
        if (hqModule.mModuleObj != null && codeList != null && !codeList.isEmpty()) {
            // A copy is used so that adding the underlying contracts does not add them to codeList
            // or the adapter.
            ArrayList<PbCodeInfo> requestList = new ArrayList<PbCodeInfo>();
            requestList.addAll(codeList);

            //期权对应的标的合约一并订阅
            ArrayList<PbCodeInfo> stocks = PbHQDataManager.getInstance().getHQData_QQ().getStockListByOptionList(requestList);
            requestList.addAll(stocks);

            // Builds {"1":[...]} where each element has key "2" holding the market ID as a string
            // and key "3" holding the contract ID.
            PbJSONArray jArrayParam = new PbJSONArray();
            PbJSONObject jContractElement;
            PbCodeInfo codeInfo;
            for (int i = 0; i < requestList.size(); i++) {
                codeInfo = requestList.get(i);
                jContractElement = new PbJSONObject();
                jContractElement.put("2",
                        PbSTD.IntToString(codeInfo.MarketID), false);
                jContractElement.put("3", codeInfo.ContractID, false);

                jArrayParam.add(jContractElement.getString());
            }

            PbJSONObject jsonParam = new PbJSONObject();
            jsonParam.put("1", jArrayParam.getString(), true);

            String param = jsonParam.toJSONString();

            // The return code is kept in subscribeResult, and a negative one is only logged, with
            // no retry.
            subscribeResult[0] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(801201,
                    801201, 0, param);
            if (subscribeResult[0] < 0) {

                PbLog.e("PbHQSaiXuanActivity", "HQSubscribe Errorcode=" + subscribeResult[0]);
            }
        }
    }

    private void unsubscribeQuotes() {
        // The module lookup is the same as in subscribeQuotes, so either method can run first.
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ",
                    0, hqModule);
        }
        if (hqModule.mModuleObj != null) {

            ((PbHQService) hqModule.mModuleObj).HQSubscribe(801201,
                    801201, 0, "{\"1\":[]}");

        }
    }

    //读取筛选条件
    public void readDetailScreen(){
        // The condition is one string with seven pipe-separated fields: contract ID, market ID,
        // contract name, period, change ratio, lever code and vitality code.
        String filter = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "hq_query_condition", "");
        filterCondition = new PbOptionFilterCondition();
        // With nothing saved, defaults are used and written back as "All|0|全部标的|0|0.05|3|0", so
        // the next read takes the parse branch.
        if(filter.isEmpty()){
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short)0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short)0);
            filterCondition.setZDF(0.05f);
            filterCondition.setLeverId((short)3);
            filterCondition.setVitality((short)0);

            String filterStr = filterCondition.getContractID()+"|"+(int)filterCondition.getMarketID()
                    +"|"+filterCondition.getContractName()+"|"+filterCondition.getFilterPeriod()
                    +"|"+filterCondition.getZDF()+"|"+filterCondition.getLeverId()
                    +"|"+filterCondition.getVitality();
            PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", "hq_query_condition",filterStr);
        }else {

            // Fields are read by 1-based position in the same order the default string writes
            // them.
            filterCondition.setContractID(PbSTD.GetValue(filter, 1, '|'));
            filterCondition.setMarketID((short) PbSTD.StringToInt(PbSTD.GetValue(filter, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(filter, 3, '|'));
            filterCondition.setFilterPeriod((short) PbSTD.StringToInt(PbSTD.GetValue(filter, 4, '|')));
            filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(filter, 5, '|')));
            filterCondition.setLeverId((short) PbSTD.StringToInt(PbSTD.GetValue(filter, 6, '|')));
            filterCondition.setVitality((short) PbSTD.StringToInt(PbSTD.GetValue(filter, 7, '|')));
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int old_l, int old_t) {
        // Every registered scroll view except the one being touched follows the new offset; a null
        // entry ends the loop early.
        for (PbCHScrollView view : leftHViews) {
            if (view == null) {
                return;
            }
            // 防止重复滑动
            if (mTouchView == view) {
                continue;
            }
            view.smoothScrollTo(l, t);
        }
    }

    /**
     * 添加头部和第一列滑动的HorizontalScrollView对象
     *
     * @param scrollView
     */
    @Override
    public void addHViews(final PbCHScrollView scrollView) {
        // New scroll views are only registered once the header is in the list; before that the
        // call does nothing.
        if (!leftHViews.isEmpty()) {
            final PbCHScrollView headerScrollView = leftHViews.get(0);
            if (headerScrollView != null) {
                // A row created after the header was scrolled is moved to the header's offset,
                // posted to the list view so it runs after the pending layout.
                final int scrollX = headerScrollView.getScrollX();
                if (scrollX != 0) {
                    optionListView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(scrollX, 0);
                        }
                    });
                }

            }
            // 手指在头部和第一列中滑动，通知其它ScrollView改变位置
            leftHViews.add(scrollView);

            // 它负责汇报在横向滑动的过程中第一个View滚动到左、右边界的状态
            if (scrollView instanceof PbObserverCHScrollView) {
                ((PbObserverCHScrollView) scrollView)
                        .setOnScrollStopListner(this);
            }
        }
    }

    /*                  ScrollView Scroll Listener              */
    @Override
    public void onScrollStoped() {
    }

    @Override
    public void onScrollToLeftEdge() {
        // At the left edge only the right arrow stays visible.
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollToRightEdge() {
        // At the right edge only the left arrow stays visible.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollChangeInfo nowInfo) {

    }

    /**
     * 滑动到了中间。标题栏左右箭头都显示
     **/
    @Override
    public void onScrollToMiddle() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The intent is used only by the update-button case.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
            case R.id.btn_update:
                intent.setClass(this, PbSaiXuanSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onMenuItemClick(int menuId) {
        // The popup is dismissed before any action runs.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }

        switch (menuId){
            case 100:
                // The watchlist is searched for a case-insensitive contract ID and market match;
                // index stays -1 when nothing matches.
                if(isSelfStock){
                    //已存在，删自选操作
                    PbCodeInfo codeInfo = null;
                    int index = -1;
                    int stockNum = PbSelfStockManager.getInstance().getSelfStockNum();
                    for(int i = 0;i < stockNum;i++){
                        codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if(codeInfo == null)
                            continue;
                        if(selectedCode.ContractID.equalsIgnoreCase(codeInfo.ContractID) && selectedCode.MarketID == codeInfo.MarketID){
                            index = i;
                            break;
                        }
                    }
                    codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                    int ret = PbSelfStockManager.getInstance().delSelfStock(lastIndex,
                            previousIndex,
                            "3",
                            codeInfo);
                    // A non-negative return counts as a successful delete.
                    if (ret >= 0 ) {
                        isSelfStock = false;
                        Toast.makeText(PbQQSaiXuanActivity.this,
                                "该自选已删除！", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    //不存在，添加到自选
                    ArrayList<PbCodeInfo> codeInfoList = new ArrayList<>(1);
                    codeInfoList.add(selectedCode);
                    // Return codes: 0 or more means added, -1 already in the watchlist, -2 over
                    // the watchlist limit; other negative codes show nothing.
                    int ret = PbSelfStockManager.getInstance().addSelfStock (
                            lastIndex,
                            previousIndex,
                            "3",
                            codeInfoList);
                    if(ret >= 0){
                        isSelfStock = true;
                        Toast.makeText(PbQQSaiXuanActivity.this,"已添加到自选！",Toast.LENGTH_SHORT).show();
                    }else if(ret == -1){
                        Toast.makeText(PbQQSaiXuanActivity.this,"自选已存在！",Toast.LENGTH_SHORT).show();
                    }else if (ret == -2) {
                        //超过指定范围，不允许继续加入自选
                        Toast.makeText(PbQQSaiXuanActivity.this,
                                "自选超过最大限制！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 101:
                // Without a cloud token, and when login checking is required for "802000", the
                // registration page opens instead of the trade screen.
                if(CloudCertifyManager.getInstance().isCloudTokenEmpty()&&
                        PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                }else{
                    PbStockRecord stockRecord = new PbStockRecord();
                    // The quote record is looked up in option data or other market data by market
                    // type before the trade screen opens.
                    if(MarketTypeUtil.isQQMarket(selectedCode.MarketID)){
                        PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord,
                                selectedCode.MarketID,selectedCode.ContractID);
                    }else{
                        PbHQDataManager.getInstance().getHQData_Other().search(stockRecord,
                                selectedCode.MarketID,selectedCode.ContractID);
                    }
                    // Item 101 passes true to openOnlineTrade and item 102 passes false, with the
                    // same lookup.
                    QuickTradeManager.getInstance().openOnlineTrade(true, stockRecord, uiId);
                }
                break;
            case 102:
                if(CloudCertifyManager.getInstance().isCloudTokenEmpty()&&
                        PbGlobalData.getInstance().isNeedCheckRegLogin("802000", false)) {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                }else{
                    PbStockRecord stockRecord = new PbStockRecord();
                    if(MarketTypeUtil.isQQMarket(selectedCode.MarketID)){
                        PbHQDataManager.getInstance().getHQData_QQ().search(stockRecord,
                                selectedCode.MarketID,selectedCode.ContractID);
                    }else{
                        PbHQDataManager.getInstance().getHQData_Other().search(stockRecord,
                                selectedCode.MarketID,selectedCode.ContractID);
                    }
                    QuickTradeManager.getInstance().openOnlineTrade(false, stockRecord, uiId);
                }
                break;
        }
    }
}
