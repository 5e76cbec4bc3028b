/*
 * Shows option contracts that match a saved filter, with live quotes. On each resume it reads the
 * filter from preferences, writing a default when none is stored, and shows it as text. It then
 * loads the matching records into the StockListAdapter and subscribes quotes for them and their
 * underlyings. Pausing or touch-scrolling sends an empty subscription, and an idle scroll
 * subscribes again. Messages with what 1002 reload the list unless functionNO is 56005. A long
 * press copies the row's code into selectedCode and opens a popup whose first item adds or removes
 * that contract from the self-selected list, and horizontal scroll views in leftHViews are kept at
 * one offset.
 */
package com.galrero.pbmobile.hq;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.ActionPopupItem;
import com.galrero.pbmobile.customui.PopupMenu;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.adapter.StockListAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class PbHQSaiXuanActivity extends PbBaseActivity implements View.OnClickListener, PopupMenu.ActionPopupListener {
    /**
     * Titles and ids pair by index, and the build loop stops at the shorter array. Title 0 is
     * rewritten on every long press, and onMenuItemClick acts only on id 100.
     */
    private static final String[] menuTitles = { "删自选", "快买", "快卖", "预警", "条件单" };
    private static final int[] menuIds = { 100, 101, 102, 103, 104 };
    private View titleBar;
    private ImageView backButton;
    private TextView titleText;
    private PbModuleObject hqModule;// 行情模块
    /**
     * One slot holding the id returned by the last HQSubscribe call; a negative value is logged as
     * an error.
     */
    private int[] subscribeIds;
    /**
     * Rebuilt by readDetailScreen on every resume, before showConditionText and getOptionList read
     * it.
     */
    private PbOptionFilterCondition filterCondition;
    private TextView currentConditionText;
    private ImageView updateButton;

    private ArrayList<PbStockRecord> stockRecords;
    private View headView;// 表头
    private ListView listView;// 报价列表
    private PbCHScrollView horizontalScrollView;// 横向滚动容器
    private StockListAdapter adapter;// listview适配器
    private PopupMenu popupMenu;// popupWindow
    private ArrayList<ActionPopupItem> menuItems;//弹出菜单数据表
    /**
     * One reused instance, overwritten field by field on each long press; the add branch hands
     * this same object to addSelfStock.
     */
    private PbCodeInfo selectedCode; //选中条目的合约Code
    /**
     * Set on each long press and after a successful add or delete; it picks the branch taken for
     * menu id 100.
     */
    private boolean isSelfStock = false;// 选中条目合约是否存在于自选中

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_qq_saixuan_activity);

        uiId = 801201;
        // mHandler is a field initializer, so it already exists when it is assigned here.
        uiHandler = mHandler;
        subscribeIds = new int[1];
        selectedCode = new PbCodeInfo();

        // popup menu init
        menuItems = new ArrayList<ActionPopupItem>(menuTitles.length);
        for (int i = 0; i < menuTitles.length && i < menuIds.length; i++) {
            ActionPopupItem item = new ActionPopupItem();
            item.title = menuTitles[i];
            item.backgroundResId = R.drawable.pb_quick_trade_btn_selector;
            item.id = menuIds[i];
            item.textColor = getResources().getColor(R.color.pb_color15);
            // The font dimension is read in pixels and converted with QuoteFormatter.px2dp before
            // it is stored as the item's text size.
            item.textSize = QuoteFormatter.px2dp(this,
                    getResources().getDimension(R.dimen.pb_font_13));

            menuItems.add(item);
        }

        // The long-press listener rebuilds the popup only if this field is null, so this is
        // normally the instance that is shown.
        popupMenu = new PopupMenu(this, menuItems);
        popupMenu.setActionPopupListener(this);

        updatePageName();
    }

    //更新页面标题
    private void updatePageName() {
        titleBar = findViewById(R.id.incl_head_titlebar);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan));
        currentConditionText = (TextView) findViewById(R.id.tv_current);
        updateButton = (ImageView) findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        initListView();
    }

    /**
     * 初始化listview
     *
     */
    private void initListView() {
        horizontalScrollView = (PbCHScrollView) findViewById(R.id.horizontalScrollView1);
        headView = findViewById(R.id.hv_head);
        DisplayMetrics dm = QuoteFormatter.getDisplayMetrics(this);
        int width = dm.widthPixels;
        TextView item = (TextView) findViewById(R.id.item1);
        ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
        // Integer math truncates: on a 1080 px wide screen the first column gets 1080*3/7 = 462 px
        // and each later column 2160/7 = 308 px.
        layoutParams.width = width * 3 / 7;
        item.setLayoutParams(layoutParams);

        // Resolves item2 through item19 by name, so all eighteen ids must exist in the header
        // layout for findViewById and getLayoutParams to succeed.
        for (int i = 1; i < 19; i++) {
            String itemName = String.format("item%d", (i + 1));
            item = (TextView) headView.findViewById(getResources()
                    .getIdentifier(itemName, "id", this.getPackageName()));
            layoutParams = item.getLayoutParams();
            layoutParams.width = width * 2 / 7;
            item.setLayoutParams(layoutParams);
        }

        // Listeners and the adapter are attached only on the first call, while the scroll view is
        // registered on every call below.
        if (listView == null) {
            listView = (ListView) findViewById(R.id.hotoption_listView1);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                    // An idle list resubscribes quotes and a touch drag sends the empty
                    // subscription; fling state does neither.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        subscribeHQ();
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        unsubscribeHQ();
                    }
                }

                @Override
                public void onScroll(AbsListView arg0, int arg1, int arg2,
                        int arg3) {

                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        final View view, int position, long id) {
                    // position indexes stockRecords directly, which holds because loadData passes
                    // each new list to the adapter as well.
                    selectedCode.ContractID = stockRecords.get(position).ContractID;
                    selectedCode.ContractName = stockRecords.get(position).ContractName;
                    selectedCode.MarketID = stockRecords.get(position).MarketID;
                    selectedCode.GroupFlag = stockRecords.get(position).GroupFlag;
                    selectedCode.GroupOffset = stockRecords.get(position).GroupOffset;

                    if (popupMenu == null) {
                        popupMenu = new PopupMenu(PbHQSaiXuanActivity.this,
                                menuItems);
                        popupMenu.setActionPopupListener(PbHQSaiXuanActivity.this);
                    }

                    popupMenu.setOutsideTouchable(true);

                    // Membership is checked again on each press, so the first menu title always
                    // matches the current self-selected state.
                    if (PbSelfStockManager.getInstance().isStockExist(
                            selectedCode.ContractID, selectedCode.MarketID)) {
                        isSelfStock = true;
                        popupMenu.setItemText(0, "删自选");
                    } else {
                        isSelfStock = false;
                        popupMenu.setItemText(0, "加自选");
                    }

                    // Example: a row whose top is at screen y 600 with height 120 puts the popup's
                    // top at 600 - 120 + 5 = 485.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    int y = location[1];

                    // popup window 上下偏移调整
                    popupMenu.showAtLocation(view, Gravity.TOP | Gravity.LEFT,
                            0, y - view.getHeight()+5);
                    return true;
                }
            });
            // 获取期权合约list
            if (stockRecords == null) {
                // Starts empty, so the adapter has a valid list until loadData replaces it.
                stockRecords = new ArrayList<PbStockRecord>();
            }
            adapter = new StockListAdapter(this, stockRecords, headView);

            listView.setAdapter(adapter);
        }

        // The contains check keeps this scroll view from being added twice when initListView runs
        // again.
        if (!leftHViews.contains(horizontalScrollView)) {
            leftHViews.add(horizontalScrollView);
        }
    }

    /**
     * 获取合约列表相关数据
     *
     */
    public void loadData() {
        // Runs from onResume and from the 1002 handler; if fetching throws, the earlier records
        // stay, and notifyDataSetChanged still runs.
        try {
            stockRecords = getOptionList();
            adapter.setRecords(stockRecords);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取相关数据（期权合约列表)
     */
    private ArrayList<PbStockRecord> getOptionList() {
        // The filter comes from filterCondition, so readDetailScreen must have run first; a null
        // result becomes an empty list, so callers can always take its size.
        ArrayList<PbStockRecord> arrayList = PbHQDataManager.getInstance().getHQData_QQ().getOptionListWithHQ(filterCondition);
        if (arrayList == null) {
            arrayList = new ArrayList<PbStockRecord>();
        }
        return arrayList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 读取筛选条件
        loadCondition();
        loadData();
        // The toast only reports an empty result; the subscription below still runs.
        if (stockRecords == null || stockRecords.size() <= 0) {
            Toast.makeText(PbHQSaiXuanActivity.this, "当前筛选条件暂无合约", Toast.LENGTH_SHORT).show();
        }
        subscribeHQ();

    }

    @Override
    protected void onPause() {

        unsubscribeHQ();

        super.onPause();
    }

    /**
     * 读取筛选条件
     *
     */
    private void loadCondition() {
        // readDetailScreen creates filterCondition, which showConditionText then reads, so this
        // order must be kept.
        readDetailScreen();
        showConditionText();
    }

    /**
     * 显示当前筛选条件
     *
     */
    private void showConditionText() {
        String periodName = null;
        String stratName = null;
        String vitalityName = null;

        // Period codes 0 to 5 map to labels; any other code leaves periodName null, and string
        // concatenation prints it as "null". The same holds for lever codes 0 to 3 and vitality
        // codes 0 to 2 below.
        if (filterCondition.getFilterPeriod() == 0)
            periodName = "短期看涨 看涨幅度";
        else if (filterCondition.getFilterPeriod() == 1)
            periodName = "中期看涨 看涨幅度";
        else if (filterCondition.getFilterPeriod() == 2)
            periodName = "长期看涨 看涨幅度";
        else if (filterCondition.getFilterPeriod() == 3)
            periodName = "短期看跌 看跌幅度";
        else if (filterCondition.getFilterPeriod() == 4)
            periodName = "中期看跌 看跌幅度";
        else if (filterCondition.getFilterPeriod() == 5)
            periodName = "长期看跌 看跌幅度";

        if (filterCondition.getLeverId() == 0)
            stratName = "杠杆倍数<10";
        else if (filterCondition.getLeverId() == 1)
            stratName = "杠杆倍数10~20";
        else if (filterCondition.getLeverId() == 2)
            stratName = "杠杆倍数>20";
        else if (filterCondition.getLeverId() == 3)
            stratName = "杠杆倍数全部";

        if (filterCondition.getVitality() == 0)
            vitalityName = "活跃度不活跃";
        else if (filterCondition.getVitality() == 1)
            vitalityName = "活跃度一般";
        else if (filterCondition.getVitality() == 2)
            vitalityName = "活跃度活跃 ";

        // ZDF is a fraction shown as a truncated percent: the default 0.05 becomes (int)(0.05*100)
        // = 5, displayed as "5%".
        currentConditionText.setText(filterCondition == null ? "获取出错"
                : filterCondition.getContractName()
                        + " "
                        + periodName
                        + " "
                        + (int) (filterCondition.getZDF() * 100)
                        + "%\n"
                        + (stratName)
                        + " "
                        + (vitalityName));
    }

    /**
     *
     * 列表报价订阅
     */
    private void subscribeHQ(){
        // The module holder is created lazily and filled by queryModule; if mModuleObj is still
        // null, no subscription is sent.
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }

        // 获得行情模块，用于订阅行情
        if (hqModule.mModuleObj == null) {
            // The quote module is looked up lazily and cached in hqModule; if it is not
            // available, nothing is subscribed.
            PbPlatMainController.getInstance().queryModule(
                    "PbModuleHQ", 0, hqModule);
        }

        if (hqModule.mModuleObj != null) {

            ArrayList<PbCodeInfo> codeInfoList = new ArrayList<PbCodeInfo>();
            // Market and contract ids are taken from each record's HQRecord, while the group flag
            // and name come from the record itself.
            for(int i=0;i<stockRecords.size();i++) {
                codeInfoList.add(new PbCodeInfo(
                        stockRecords.get(i).HQRecord.MarketID,
                        stockRecords.get(i).HQRecord.ContractID,
                        stockRecords.get(i).GroupFlag,
                        stockRecords.get(i).ContractName));
            }

            // 同时订阅标的
            codeInfoList.addAll(PbHQDataManager.getInstance().getHQData_QQ().getStockListByOptionList(codeInfoList));

            // Builds a JSON object whose key "1" holds an array with one entry per code, each
            // giving the market id as a string under "2" and the contract id under "3".
            PbJSONObject jo = new PbJSONObject();
            PbJSONArray ja = new PbJSONArray();
            for(int i=0;i<codeInfoList.size();i++){
                PbCodeInfo codeInfo = codeInfoList.get(i);
                PbJSONObject ja1 = new PbJSONObject();

                ja1.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
                ja1.put("3", codeInfo.ContractID, false);

                ja.add(ja1.getString());
            }
            jo.put("1", ja.getString(), true);

            String hqString = jo.toJSONString();
            // The returned id is kept in subscribeIds[0] whether or not it signals an error.
            subscribeIds[0] = ((PbHQService) hqModule.mModuleObj)
                    .HQSubscribe(801200, 801200, 0, hqString);
            if (subscribeIds[0] < 0) {
                PbLog.e("PbHQSaiXuanActivity",
                        "HQSubscribe Errorcode=" + subscribeIds[0]);
            }
        }
    }

    /**
     * 取消订阅行情
     *
     */
    private void unsubscribeHQ() {
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }

        // 获得行情模块
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule(
                    "PbModuleHQ", 0, hqModule);
        }

        if (hqModule.mModuleObj != null) {
            // Sends the same request ids as subscribeHQ, but with an empty array under key "1".
            String jsonString = "{\"1\":[]}";
            ((PbHQService) hqModule.mModuleObj).HQSubscribe(
                    801200,
                    801200, 0,
                    jsonString);
        }
    }

    /**
     * 读取筛选条件
     *
     */
    public void readDetailScreen() {
        // The condition is stored as one '|'-separated string of seven fields; an empty string
        // means nothing has been saved yet.
        String log = PbPreferenceEngine.getInstance().getString(
                "com.luzhengqihuo.preference.application", "hq_query_condition", "");

        // 格式: 合约ID|市场ID|合约名称|周期|涨跌幅|杠杆|活跃度
        filterCondition = new PbOptionFilterCondition();
        // With no saved value, the defaults are written back in the same seven-field order, so the
        // next read takes the parsing branch. Example stored value: All|0|全部标的|4|0.05|3|0.
        if (log.isEmpty()) {
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short) 4);
            filterCondition.setZDF(0.05f);
            filterCondition.setLeverId((short) 3);
            filterCondition.setVitality((short) 0);
            String valueString = filterCondition.getContractID()
                    + "|"
                    + filterCondition.getMarketID()
                    + "|"
                    + filterCondition.getContractName()
                    + "|"
                    + filterCondition.getFilterPeriod()
                    + "|"
                    + filterCondition.getZDF()
                    + "|"
                    + filterCondition.getLeverId()
                    + "|"
                    + filterCondition.getVitality();
            PbPreferenceEngine.getInstance().saveString(
                    "com.luzhengqihuo.preference.application", "hq_query_condition",
                    valueString);
        } else {
            // Reads fields 1 to 7 in the order the default branch writes them; the contractID
            // variable is reused for the market id text.
            String contractID = PbSTD.GetValue(log, 1, '|');
            filterCondition.setContractID(contractID);
            contractID = PbSTD.GetValue(log, 2, '|');
            filterCondition.setMarketID((short) PbSTD.StringToInt(contractID));
            String contractName = PbSTD.GetValue(log, 3, '|');
            filterCondition.setContractName(contractName);
            String period = PbSTD.GetValue(log, 4, '|');
            filterCondition.setFilterPeriod((short) PbSTD.StringToInt(period));
            String zdf = PbSTD.GetValue(log, 5, '|');
            filterCondition.setZDF(PbSTD.StringToValue(zdf));
            String leverId = PbSTD.GetValue(log, 6, '|');
            filterCondition.setLeverId((short) PbSTD.StringToInt(leverId));
            String vitality = PbSTD.GetValue(log, 7, '|');
            filterCondition.setVitality((short) PbSTD.StringToInt(vitality));
        }
    }

    /**
     * use for async data hq
     */
    public TradeLoginHandler mHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle msgData = msg.getData();
            // Messages without a bundle, or that preHandleMessage rejects, are dropped before any
            // field is read.
            if (msgData == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            // functionNO picks the branch within what 1002, and reservId is passed along with the
            // 56005 data.
            int msgid = msgData.getInt("functionNO");
            int reservWord = msgData.getInt("reservId");
            switch (msg.what) {
                case 1002: {
                    if(msgid == 56005)
                    {
                        JSONObject hqData_json2 = (JSONObject) (msgData
                                .get("jData"));
                        // For function 56005 the jData object goes to processPopWindow instead of
                        // reloading the list.
                        processPopWindow(hqData_json2, reservWord);
                    }
                    else {
                        loadData();
                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onScrollChanged(int x,int y, int oldx,int oldy){
        // Iteration stops at the first null entry, and the view being touched is skipped because
        // it is already at x.
        for (PbCHScrollView h : leftHViews) {
            if (h == null) {
                break;
            }
            if (mTouchView != h) {
                h.smoothScrollTo(x, y);
            }
        }
    }

    @Override
    public void addHViews(final PbCHScrollView hScrollView) {
        // A view is added only when the list already has one; the new view is moved to the first
        // view's offset through listView.post, so the move runs later on the UI thread.
        if (!leftHViews.isEmpty()) {
            PbCHScrollView firstView = leftHViews.get(0);
            if (firstView != null) {
                int scrollX = firstView.getScrollX();

                if (scrollX != 0) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            hScrollView.scrollTo(scrollX, 0);
                        }
                    });
                }
            }

            leftHViews.add(hScrollView);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // The Intent is built on every click but used only by the update button, which opens the
        // filter settings screen.
        Intent i = new Intent();
        switch (view.getId()) {
        case R.id.img_public_head_left_back:
            finish();
            break;

        case R.id.btn_update:
            i.setClass(PbHQSaiXuanActivity.this, PbSaiXuanSettingActivity.class);
            startActivity(i);
            break;
        default:
            break;
        }
    }

    /**
     * 按item事件
     */
    @Override
    public void onMenuItemClick(int id) {

        // The popup is dismissed before the chosen action runs.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }

        switch (id) {
            case 100: // 自选
                if (isSelfStock) {// 删自选
                    // Finds the stored entry by contract id, ignoring case, and by equal market
                    // id; if none matches, index stays -1.
                    int index = -1;
                    PbCodeInfo SelfStock = null;
                    int selfstockcount = PbSelfStockManager.getInstance()
                            .getSelfStockNum();
                    for (int i = 0; i < selfstockcount; i++) {
                        PbCodeInfo tempStock = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                        if (tempStock != null) {
                            if (selectedCode.ContractID.equalsIgnoreCase(tempStock.ContractID)
                                    && selectedCode.MarketID == tempStock.MarketID) {
                                index = i; // 找到该自选的位置
                                break;
                            }
                        }
                    }
                    SelfStock = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
                    // Any result of 0 or more counts as success and clears isSelfStock.
                    int res = PbSelfStockManager.getInstance().delSelfStock(lastIndex, previousIndex, "3", SelfStock);
                    if (res >= 0) {
                        isSelfStock = false;
                        Toast.makeText(PbHQSaiXuanActivity.this, "该自选已删除！",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {// 加自选
                    ArrayList<PbCodeInfo> codeInfos = new ArrayList<PbCodeInfo>(1);
                    codeInfos.add(selectedCode);

                    // 0 or more means added, -1 means it already exists, -2 means the limit was
                    // reached; other negative results show no message.
                    int res = PbSelfStockManager.getInstance().addSelfStock(lastIndex, previousIndex, "3", codeInfos);
                    if (res >= 0) {
                        isSelfStock = true;
                        Toast.makeText(PbHQSaiXuanActivity.this, "已添加到自选！",
                                Toast.LENGTH_SHORT).show();
                    } else if (res == -1) {
                        Toast.makeText(PbHQSaiXuanActivity.this, "自选已存在！",
                                Toast.LENGTH_SHORT).show();
                    } else if (res == -2) {
                        Toast.makeText(PbHQSaiXuanActivity.this, "自选超过最大限制！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }
}
