/*
 * Shows the user's option holdings in two list tabs and their exercise orders in a third, and
 * sends exercise, abandon and order-cancel requests through the trade module. Holdings are
 * deep-copied from the current trade data and merged with traded counts. Each holding and its
 * underlying are subscribed for quotes, then turned into PbOption rows that carry a computed
 * floating profit. Tapping a row stores the row in selectedData and selectedStock, asks for the
 * exercisable count and opens a quantity dialog; the dialog's buttons call exerciseOption. Answers
 * and pushes reach messageHandler only between onResume and onPause, and currentTab decides which
 * list they refresh.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.OptionPositionAdapter2;
import com.galrero.pbmobile.trade.adapter.OptionPositionAdapter;
import com.galrero.pbmobile.trade.adapter.OptionRecordAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for three tabs. Tab 0 lists holdings for exercise, tab 1 lists holdings for giving up
 * exercise, and tab 2 lists exercise orders. The RadioGroup callback switches between them, while
 * the click listener interface is implemented but does nothing.
 */
public class OptionHoldingFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Tab 0 list. It is rebound with a new listener and adapter in initPositionList whenever the
     * inflated layout holds a different ListView instance.
     */
    private ListView positionListView;
    /**
     * Tab 1 list. It starts hidden and is shown only by switchTab(1).
     */
    private ListView exerciseListView;
    /**
     * Tab 2 list of exercise orders. It starts hidden and is shown only by switchTab(2).
     */
    private ListView entrustListView;

    /**
     * Adapter over positionOptions. After each rebuild it is handed the list again through
     * setOptions, because the field may have been replaced with a new list.
     */
    private OptionPositionAdapter positionAdapter;
    private OptionPositionAdapter2 exerciseAdapter;
    /**
     * Adapter over entrustList. It is built with messageHandler, which handles message what 100011
     * by opening the cancel dialog for the position in arg1.
     */
    private OptionRecordAdapter entrustAdapter;

    private View rootView;
    private LinearLayout entrustHeader;
    /**
     * Shared dialog for the cancel confirmation, the negative-value exercise warning and the
     * abandon-count error. Each use dismisses any previous content and resets it before refilling.
     */
    private AlertDialogBuilder confirmDialog;
    /**
     * Dialog that asks for the exercise quantity, filled by confirmExercise.
     */
    private AlertDialogBuilder positionDialog;
    /**
     * Dialog for giving up exercise, filled by confirmAbandon and shown by showExerciseConfirm or
     * showAbandonConfirm.
     */
    private AlertDialogBuilder abandonDialog;
    /**
     * Tab index: 0 is holdings for exercise, 1 is holdings for giving up exercise, 2 is exercise
     * orders. refreshList and refreshEntrustList act only on the tab this names.
     */
    private int currentTab = 0;
    /**
     * Both request ids are set to uiId in initPage. They tag every subscription and trade request
     * this fragment sends, and the loading timeout echoes them back through sendConnectResult.
     */
    private int requestId;
    private int subRequestId;
    private PbHQService hqService;
    private PbTradeRequestService tradeService;
    /**
     * Deep copy of the trade data's hold-stock object. fillDealedCount and the row builders write
     * into this copy, never into the trade data's own object.
     */
    private JSONObject holdStockData;
    /**
     * The "data" array of holdStockData. Both builders and sendSubscribe read it, one JSONObject
     * per holding.
     */
    private JSONArray holdList;
    /**
     * Quote record of the last tapped row. confirmExercise, confirmAbandon and calcIntrinsicValue
     * read it, so a row must be tapped before any of them run.
     */
    private PbStockRecord selectedStock;
    /**
     * Exercise-order rows for tab 2. loadEntrustList may replace it with the trade data's own
     * array.
     */
    private JSONArray entrustList;
    private Dialog loadingDialog = null;
    /**
     * Set to false when the loading dialog is shown and to true by the answers to requests 6100
     * and 6101. The timeout callback reports a failure only while it is still false.
     */
    private boolean responseReceived;
    private RadioGroup tabGroup;
    /**
     * positionOptions and positionData are filled together, so index i of one always matches index
     * i of the other. The click listener relies on this to map a tapped row back to its raw
     * holding.
     */
    private ArrayList<PbOption> positionOptions;
    private ArrayList<JSONObject> positionData;
    /**
     * Same pairing as the tab 0 lists, used for tab 1.
     */
    private ArrayList<PbOption> exerciseOptions;
    private ArrayList<JSONObject> exerciseData;
    /**
     * Raw holding JSON of the tapped row. exerciseOption and queryExercisableCount read its fields
     * "63" and "54" for contract and market.
     */
    private JSONObject selectedData;
    private LinearLayout positionHeader;
    private LinearLayout exerciseHeader;
    /**
     * Timer for the loading timeout. Only the newest request keeps a live timer, because
     * showLoading cancels the previous one.
     */
    private Timer loadingTimer = null;

    @Override
    public View createView() {
        // Inflates the three-tab layout without a parent; the fragment framework attaches the
        // returned root.
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_jy_qhqq_xingquan_frag, null);
        uiId = 802310;
        // Points the base fragment's handler at messageHandler, so base-class code and this class
        // use the same message path.
        handler = messageHandler;

        // The dialogs are rebuilt on every view creation so they bind to the current host
        // activity.
        positionDialog = new AlertDialogBuilder(hostActivity).builder();
        abandonDialog = new AlertDialogBuilder(hostActivity).builder();
        confirmDialog = new AlertDialogBuilder(hostActivity).builder();

        // The lists are created only once, so they survive view recreation.
        if (positionOptions == null) {
            positionOptions = new ArrayList<PbOption>();
        }

        if (exerciseOptions == null) {
            exerciseOptions = new ArrayList<PbOption>();
        }

        if (positionData == null) {
            positionData = new ArrayList<JSONObject>();
        }

        if (exerciseData == null) {
            exerciseData = new ArrayList<JSONObject>();
        }

        if (holdList == null) {
            holdList = new JSONArray();
        }

        // Must run after rootView is inflated, because it looks up the radio group, headers and
        // lists inside rootView.
        initTabs();
        return rootView;
    }

    @Override
    public void initPage() {
        // Every request and subscription from this page carries uiId as both ids.
        requestId = uiId;
        subRequestId = uiId;
        PbModuleObject obj = new PbModuleObject();

        // queryModule fills obj.mModuleObj with the named module. A fresh PbModuleObject is used
        // for each query so the two results do not overwrite each other.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, obj);
        tradeService = (PbTradeRequestService) obj.mModuleObj;

        obj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, obj);
        hqService = (PbHQService) obj.mModuleObj;

        // Runs only the two hooks, which have empty bodies here. The lists are first filled by
        // onResume or by switchTab.
        reloadData();
    }

    private void reloadData() {
        onRefreshEnd();
        trackPageEnter();
    }

    private void initTabs() {
        // The radio group drives tab changes through onCheckedChanged, which calls switchTab.
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_xq);
        tabGroup.setOnCheckedChangeListener(this);
        // Tab 0 is set up visible and tabs 1 and 2 hidden, which matches currentTab starting at 0.
        initPositionList();
        initExerciseList();
        initEntrustList();
    }

    private void initPositionList() {
        // The header is made visible here because tab 0 is the default tab.
        positionHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqcc_header);
        positionHeader.setVisibility(View.VISIBLE);

        // Rebinds only when the view is new or belongs to an older layout. If the same view is
        // kept, its existing adapter and listener stay in place.
        if (positionListView == null || positionListView != rootView.findViewById(R.id.lv_xqcc)) {
            positionListView = (ListView) rootView.findViewById(R.id.lv_xqcc);
            positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                /**
                 * 功  能:重写点击回调接口，当用户点击列表中的条目，会回调这个接口
                 * 参  数:parent  代表点击行为发生的容器，这里是ListView
                 *        itemLayout  用户点击的条目布局对象
                 *        position  条目所在的索引号
                 *        id  点击行为发生的id
                 */
                @Override
                public void onItemClick(AdapterView<?> parent, View itemLayout, int position, long id) {
                    // The index check protects against clicks that arrive after positionData has
                    // been rebuilt shorter than the list on screen.
                    if (positionData != null && position < positionData.size()) {
                        JSONObject jsonObject =
                            positionData.get(position);
                        String strStockCode = jsonObject.getAsString("63");// 期权合约代码
                        String strStockMarket = jsonObject.getAsString("54");
                        StringBuffer code = new StringBuffer();
                        StringBuffer market = new StringBuffer();
                        // Converts the trade market and code into a quote market id. The quote
                        // code is written into the code buffer, and the returned int is the quote
                        // market.
                        int iHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strStockMarket,
                                strStockCode,
                                code, market);
                        PbStockRecord stockRecord = new PbStockRecord();
                        // Looks up the contract in the option quote cache. If it is not found,
                        // stockRecord stays empty and is still stored as selectedStock.
                        PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, (short) iHQMarket, code.toString(), false);
                        selectedStock = stockRecord;
                        // selectedData must be set before queryExercisableCount, which reads
                        // contract and market from it.
                        selectedData = jsonObject;
                        PbTradeData tradedata = PbJYDataManager.getInstance()
                                .getCurrentTradeData();
                        // The cached value for SetKXQSL is reset before the request in
                        // queryExercisableCount is sent, so the dialog does not act on the
                        // previous contract's value.
                        tradedata.SetKXQSL(new JSONObject());

                        // The count request is sent without waiting for its answer; the dialog
                        // that opens next uses the count already stored in the row.
                        queryExercisableCount();

                        // Opens the quantity dialog for the same index, which also addresses
                        // positionOptions because the two lists are kept in step.
                        confirmExercise(position);
                    }
                }
            });
            positionAdapter = new OptionPositionAdapter(hostActivity, positionOptions);
            positionListView.setAdapter(positionAdapter);
            positionListView.setVisibility(View.VISIBLE);
        }
    }

    private void initExerciseList() {
        // Tab 1 header starts hidden; switchTab(1) shows it.
        exerciseHeader = (LinearLayout) rootView.findViewById(R.id.llayout_fqxq_header);
        exerciseHeader.setVisibility(View.GONE);

        // Same rebind rule as the tab 0 list, applied to the tab 1 list.
        if (exerciseListView == null || exerciseListView != rootView.findViewById(R.id.lv_fqxq)) {
            exerciseListView = (ListView) rootView.findViewById(R.id.lv_fqxq);
            exerciseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                /**
                 * 功  能:重写点击回调接口，当用户点击列表中的条目，会回调这个接口
                 * 参  数:parent  代表点击行为发生的容器，这里是ListView
                 *        itemLayout  用户点击的条目布局对象
                 *        position  条目所在的索引号
                 *        id  点击行为发生的id
                 */
                @Override
                public void onItemClick(AdapterView<?> parent, View itemLayout, int position, long id) {
                    // Same index check as tab 0, against exerciseData.
                    if (exerciseData != null && position < exerciseData.size()) {
                        JSONObject jsonObject =
                            exerciseData.get(position);
                        String strStockCode = jsonObject.getAsString("63");// 期权合约代码
                        String strStockMarket = jsonObject.getAsString("54");
                        StringBuffer code = new StringBuffer();
                        StringBuffer market = new StringBuffer();
                        int iHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strStockMarket,
                                strStockCode,
                                code, market);
                        PbStockRecord stockRecord = new PbStockRecord();
                        PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, (short) iHQMarket, code.toString(), false);
                        selectedStock = stockRecord;
                        selectedData = jsonObject;

                        PbTradeData tradedata = PbJYDataManager.getInstance()
                                .getCurrentTradeData();
                        // Clears the cached exercisable count before the new query, as on tab 0.
                        tradedata.SetKXQSL(new JSONObject());

                        queryExercisableCount();

                        // A tap on tab 1 opens the give-up dialog rather than the exercise dialog.
                        confirmAbandon(position);
                    }
                }
            });
            exerciseAdapter = new OptionPositionAdapter2(hostActivity, exerciseOptions);
            exerciseListView.setAdapter(exerciseAdapter);
            exerciseListView.setVisibility(View.GONE);
        }
    }

    private void initEntrustList() {
        entrustHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqwt_header);
        entrustHeader.setVisibility(View.GONE);

        // The tab 2 list gets a fresh empty array and adapter only when its view is new.
        // refreshEntrustList later swaps in the real records.
        if (entrustListView == null || entrustListView != rootView.findViewById(R.id.lv_xqwt)) {
            entrustListView = (ListView) rootView.findViewById(R.id.lv_xqwt);
            entrustList = new JSONArray();
            entrustAdapter = new OptionRecordAdapter(hostActivity, entrustList,
                    messageHandler);
            entrustListView.setAdapter(entrustAdapter);
            entrustListView.setVisibility(View.GONE);
        }
    }

    // 可撤的委托弹出撤单确认框
    private void showCancelEntrustDialog(int position) {
        if (entrustList != null && position < entrustList.size()) {
            // Declared final so the positive-button listener can pass this exact order to
            // cancelEntrust.
            final JSONObject jOrder = (JSONObject) entrustList.get(position);
            if (MarketTypeUtil.isCancelable(jOrder.getAsString("156"))) {
                // Dismisses any content still shown in the shared dialog before refilling it; the
                // dialog is rebuilt only when null.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                } else {
                    confirmDialog = new AlertDialogBuilder(hostActivity).builder();
                }
                confirmDialog.reset();
                // Not cancelable and not closed by an outside touch, so the user must choose one
                // of the two buttons.
                confirmDialog.setMsg("是否确定要进行撤单？")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cancelEntrust(jOrder);
                                    }
                                })
                        .setNegativeButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the page is shown again, the data for the current tab is reloaded. When it is
        // hidden, all three dialogs are dismissed so none stays over another page.
        if (hidden == false) {
            if (currentTab == 0 || currentTab == 1) {
                // Passing true rebuilds the holdings from the trade data and subscribes again,
                // rather than only refreshing prices.
                refreshList(true);
            } else if (currentTab == 2) {
                refreshEntrustList();
            }
        }else{
            if (confirmDialog != null){
                confirmDialog.dismiss();
            }
            if (positionDialog != null){
                positionDialog.dismiss();
            }
            if (abandonDialog != null){
                abandonDialog.dismiss();
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // A hidden fragment is not refreshed on resume; onHiddenChanged refreshes it when it
        // becomes visible.
        if (isHidden() == false) {
            if (currentTab == 0 || currentTab == 1) {
                refreshList(true);
            } else if (currentTab == 2) {
                refreshEntrustList();
            }
        }
        // Trade messages are routed here while the page is active and unregistered in onPause().
        PbJYDataManager.getInstance().setHandler(messageHandler);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog and the three dialogs before the fragment is torn down.
        hideLoading();
        if (confirmDialog != null){
            confirmDialog.dismiss();
        }
        if (positionDialog != null){
            positionDialog.dismiss();
        }
        if (abandonDialog != null){
            abandonDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregisters the handler set in onResume, so trade messages stop reaching this page while
        // it is paused.
        PbJYDataManager.getInstance().setHandler(null);
        super.onPause();
    }

    /**
     * Subscribes quotes for every holding contract and for each one's underlying, without
     * duplicates. Example: two holdings on the same underlying give three entries, two contracts
     * and one underlying.
     */
    private void sendSubscribe() {
        ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();
        JSONArray dataList = holdList;

        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                JSONObject object = (JSONObject) dataList
                        .get(i);
                String strStockMarket = object
                        .getAsString("54");
                String strStockCode = object.getAsString("63");
                StringBuffer code = new StringBuffer();
                StringBuffer market = new StringBuffer();
                int iHQMarket = PbTradeData
                        .GetHQMarketAndCodeFromTradeMarketAndCode(
                                strStockMarket, strStockCode, code, market);
                // bFound here means "not yet in the list". It starts true and is cleared when a
                // matching market and code, case-insensitive, is already present.
                boolean bFound = true;

                for (int j = 0; j < list.size(); j++) {
                    if (iHQMarket == list.get(j).MarketID
                            && code.toString().equalsIgnoreCase(
                            list.get(j).ContractID)) {
                        bFound = false;
                        break;
                    }
                }

                if (bFound) {
                    list.add(new PbCodeInfo((short) iHQMarket, code.toString()));
                }

                // The option's own record is needed to learn its underlying, so the cache is read
                // again after the code is queued.
                PbStockRecord stockRecord = new PbStockRecord();
                boolean found = PbHQDataManager
                        .getInstance()
                        .getHQData_QHQQ()
                        .getData(stockRecord, (short) iHQMarket,
                                code.toString(), false);
                PbStockRecord stockRecord2 = new PbStockRecord();

                // The underlying is added only when the option is cached, has an option record,
                // and searchBiaoDi finds the underlying.
                if (found
                        && stockRecord.OptionRecord != null
                        && PbHQDataManager
                        .getInstance()
                        .getHQData_QHQQ()
                        .searchBiaoDi(stockRecord2,
                                stockRecord.OptionRecord.StockMarket,
                                stockRecord.OptionRecord.StockCode)) {
                    bFound = true;

                    for (int j = 0; j < list.size(); j++) {
                        if (stockRecord2.MarketID == list.get(j).MarketID
                                && stockRecord2.ContractID
                                .equalsIgnoreCase(list.get(j).ContractID)) {
                            bFound = false;
                            break;
                        }
                    }

                    if (bFound) {
                        list.add(new PbCodeInfo(stockRecord2.MarketID,
                                stockRecord2.ContractID));
                    }
                }
            }
        }
        // Builds the request body. Each entry is an object with market under "2" and code under
        // "3", and the array's string goes under "1".
        PbJSONArray codeArray = new PbJSONArray();

        for (int j = 0; j < list.size(); j++) {
            PbJSONObject codeObject = new PbJSONObject();
            codeObject.put("2",
                    PbSTD.IntToString(list.get(j).MarketID), false);
            codeObject.put("3", list.get(j).ContractID, false);
            codeArray.add(codeObject.getString());
        }

        PbJSONObject obj = new PbJSONObject();
        obj.put("1", codeArray.getString(), true);
        String jsonString = obj.toJSONString();

        // If initPage has not run, hqService is null and no subscription is sent.
        if (hqService != null) {
            hqService.HQSubscribe(requestId, subRequestId, 0, jsonString);
        }
    }

    public void trackPageEnter() {
    }

    /**
     * Sends request 6102 for the selected contract with its market, plus the two account values
     * looked up by market. Nothing is sent unless trade login is set and a row has been selected.
     * A successful answer is handled in messageHandler's 1000 branch.
     */
    public void queryExercisableCount() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null && tradeData.mTradeLoginFlag == true && selectedData != null) {
            String contract = selectedData.getAsString("63");
            String market = selectedData.getAsString("54");
            String gdzh = tradeData.GetGDZHFromMarket(market);
            String xwh = tradeData.GetXWHFromMarket(market);
            JSONObject sendParam = new JSONObject();
            sendParam.put("63", contract);
            sendParam.put("54", market);
            sendParam.put("52", gdzh);
            sendParam.put("161", xwh);
            // The answer comes back asynchronously through messageHandler; this call does not
            // return the count.
            tradeService.WTRequest(requestId,
                    subRequestId,
                    tradeData.cid,
                    6102,
                    sendParam.toJSONString());
        }
    }

    /**
     * Handles every message routed to this page: pushes under what 1002, request answers under
     * what 1000, and the adapter's cancel request under what 100011. preHandleMessage can stop a
     * message before any of this runs.
     */
    private TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (preHandleMessage(msg) == false) {
                return;
            }

            Bundle bundle = msg.getData();
            int iModuleID = bundle.getInt("moduleId");
            int iReservedID = bundle.getInt("reservId");
            int iRequestNO = bundle.getInt("requestNO");
            int functionNo = bundle.getInt("functionNO");
            // jsonData may be null. Only the 1000 branch checks for that; the 56004 and pop-up
            // paths read it directly.
            JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();

            if (tradeData == null) {
                return;
            }
            // Messages from module 90002 that carry a different account id than the current trade
            // data are dropped, so another account's pushes do not refresh this page.
            if (iModuleID == 90002) {
                if (iReservedID != tradeData.cid) {
                    return;
                }
            }

            switch (msg.what) {
                case 1002:
                    // Module 90000 pushes only refresh the holdings tabs. functionNo 17 triggers a
                    // full rebuild with resubscription, and any other value only recomputes prices
                    // in the rows already built.
                    if (iModuleID == 90000) {
                        boolean bConnect = false;
                        if (functionNo == 17) {
                            bConnect = true;
                        }
                        if (currentTab == 0 || currentTab == 1) {
                            if (bConnect) {
                                refreshList(true);
                            } else {
                                refreshList(false);
                            }
                        }
                    } else {
                        // 根据功能号分别处理
                        switch (functionNo) {
                            case 56004: {
                                // Field "223" is read as a status number. Values 1, 3 and 7
                                // refresh whichever tab is open, value 5 refreshes only the
                                // holdings tabs, and any other value changes nothing.
                                int fundstatus = PbSTD.StringToInt(jsonData.getAsString("223"));

                                if (fundstatus == 1 || fundstatus == 3 || fundstatus == 7) {
                                    if (currentTab == 0 || currentTab == 1) {
                                        refreshList(true);
                                    } else if (currentTab == 2) {
                                        refreshEntrustList();
                                    }
                                } else if (fundstatus == 5) {
                                    if (currentTab == 0 || currentTab == 1) {
                                        refreshList(true);
                                    }
                                }
                            }
                            break;
                            case 56005:
                            case 56006:
                            // 56005 and 56103 also pass the payload to the activity's pop-up
                            // handling; all three codes then refresh the current tab.
                            case 56103: {
                                //  风险提示
                                if (functionNo == 56005 || functionNo == 56103) {
                                    ((PbBaseActivity) hostActivity).processPopWindow(jsonData, iReservedID);
                                }
                                if (currentTab == 0 || currentTab == 1) {
                                    refreshList(true);
                                } else if (currentTab == 2) {
                                    refreshEntrustList();
                                }
                            }
                            break;
                            case 56014:
                            // These two push codes refresh the current tab without any other
                            // handling.
                            case 56019: {
                                if (currentTab == 0 || currentTab == 1) {
                                    refreshList(true);
                                } else if (currentTab == 2) {
                                    refreshEntrustList();
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }

                    break;
                case 1000:
                    if (jsonData == null) {
                        return;
                    }

                    // Field "1" of an answer is its result code. A negative value is a failure
                    // whose text is in field "2", and zero or more is success.
                    int iResult = PbSTD.StringToInt(jsonData.getAsString("1"));
                    // Answers to request 6014 show the error text on failure and rebuild the
                    // holdings on success.
                    if (functionNo == 6014) {
                        if (iResult < 0) {
                            String errString = (String) jsonData.get("2");
                            new AlertDialogBuilder(hostActivity).builder()
                                    .setTitle("提示")
                                    .setMsg(errString)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {

                                                }
                                            }).show();
                        } else {
                            refreshList(true);
                        }
                    } else if (functionNo == 6102) {
                        // Answer to the exercisable-count query sent by queryExercisableCount.
                        // Only success is acted on.
                        if (iResult >= 0) {
                            clearPending();
                        }
                    } else if (functionNo == 6100) {
                        // Answer to the exercise request. Setting the flag first keeps the loading
                        // timeout from also reporting a failure.
                        responseReceived = true;
                        hideLoading();
                        if (iResult < 0) {
                            String errString = (String) jsonData.get("2");
                            new AlertDialogBuilder(hostActivity).builder()
                                    .setTitle("提示")
                                    .setMsg(errString)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {

                                                }
                                            }).show();
                        } else {
                            // After a successful exercise the holdings are rebuilt one second
                            // later. The timer thread posts to messageHandler so the list is
                            // touched on the handler's thread.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // cancel() here stops this TimerTask from running again; the
                                    // refresh still runs once.
                                    cancel();
                                    trackPageEnter();
                                    messageHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            refreshList(true);
                                        }
                                    });
                                }
                            }, 1000);
                        }
                    }else if (functionNo == 6103) {
                        if (iResult < 0) {
                            String errString = (String) jsonData.get("2");
                            new AlertDialogBuilder(hostActivity).builder()
                                    .setTitle("提示")
                                    .setMsg(errString)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {

                                                }
                                            }).show();
                        } else {
                            refreshEntrustList();
                        }
                    } else if (functionNo == 6101) {
                        // Answer to the cancel request from cancelEntrust, handled like the
                        // exercise answer.
                        responseReceived = true;
                        hideLoading();
                        if (iResult < 0) {
                            String errString = (String) jsonData.get("2");
                            new AlertDialogBuilder(hostActivity).builder()
                                    .setTitle("提示")
                                    .setMsg(errString)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {

                                                }
                                            }).show();
                        } else {
                            // On success the order list is reloaded one second later on the
                            // handler thread.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    cancel();
                                    onRefreshEnd();
                                    messageHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            refreshEntrustList();
                                        }
                                    });
                                }
                            }, 1000);
                        }
                    }
                    break;
                case 100011: {
                    // arg1 carries the row index of the order to cancel.
                    int position = msg.arg1;
                    showCancelEntrustDialog(position);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends request 6100 for the row in selectedData and shows the loading dialog. strPrice fills
     * field "230" and strFlag fills field "261". Callers pass the entered quantity with "1" to
     * exercise, the quantity with "2" to give up exercise, and "0" with "1" for the "DCE" case.
     */
    public void exerciseOption(String strPrice, String strFlag) {
        PbTradeData tradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        // Without trade login or a selected row, nothing is sent and no loading dialog appears.
        if (tradeData != null && tradeData.mTradeLoginFlag && selectedData != null) {
            String strStockCode = selectedData.getAsString("63");// 期权合约代码
            String strStockMarket = selectedData.getAsString("54");
            String gdzh = tradeData.GetGDZHFromMarket(strStockMarket);
            String xwh = tradeData.GetXWHFromMarket(strStockMarket);
            JSONObject sendParam = new JSONObject();
            sendParam.put("54", strStockMarket);
            sendParam.put("63", strStockCode);
            sendParam.put("230", strPrice);
            sendParam.put("52", gdzh);
            sendParam.put("161", xwh);
            sendParam.put("261", strFlag);
            // Fields "117" and "119" are always sent as "1".
            sendParam.put("117", "1");
            sendParam.put("119", "1");
            tradeService.WTRequest(requestId,
                    subRequestId,
                    tradeData.cid,
                    6100,
                    sendParam.toJSONString());
            // The loading dialog starts the timeout countdown. The 6100 answer clears it and sets
            // responseReceived.
            showLoading();
        }
    }

    public void onRefreshEnd() {
    }

    /**
     * Sends request 6101 to cancel jOrder by copying its fields "54", "65" and "162" and adding
     * the market's account values. The loading dialog stays until the answer arrives or the
     * timeout fires.
     */
    public void cancelEntrust(JSONObject jOrder) {
        String strStockMarket = jOrder.getAsString("54");
        String strDealType = jOrder.getAsString("65");
        String strEntrustPrice = jOrder.getAsString("162");
        String strRevokeType = jOrder.getAsString("44");
        PbTradeData tradeData = PbJYDataManager.getInstance()
                .getCurrentTradeData();
        if (tradeData != null) {
            String gdzh = tradeData.GetGDZHFromMarket(strStockMarket);
            String xwh = tradeData.GetXWHFromMarket(strStockMarket);
            JSONObject sendParam = new JSONObject();
            sendParam.put("54", strStockMarket);
            sendParam.put("65", strDealType);
            sendParam.put("162", strEntrustPrice);
            sendParam.put("52", gdzh);
            sendParam.put("161", xwh);
            // Field "44" is copied only when the order has it, so orders without it send no such
            // key.
            if (null != strRevokeType) {
                sendParam.put("44", strRevokeType);
            }
            tradeService.WTRequest(requestId,
                    subRequestId,
                    tradeData.cid,
                    6101,
                    sendParam.toJSONString());
            showLoading();
        }
    }

    /**
     * isSub true rebuilds every tab 0 row from holdList. isSub false keeps the rows and only
     * recomputes prices for rows whose quotes changed.
     */
    public void updatePositionList(boolean isSub) {
        if (isSub) {
            buildPositionOptions();
            // When the rebuild yields nothing, the field is replaced with a fresh empty list.
            // Either way the adapter is given the current list before notifyDataSetChanged.
            if (positionOptions == null || positionOptions.isEmpty()) {
                positionOptions = new ArrayList<PbOption>();
                positionAdapter.setOptions(positionOptions);
            } else {
                positionAdapter.setOptions(positionOptions);
            }
            positionAdapter.notifyDataSetChanged();
        } else {
            refreshPositionPrices();
        }
    }

    /**
     * Same as updatePositionList for tab 1 and its lists.
     */
    public void updateExerciseList(boolean isSub) {
        if (isSub) {
            buildExerciseOptions();
            if (exerciseOptions == null || exerciseOptions.isEmpty()) {
                exerciseOptions = new ArrayList<PbOption>();
                exerciseAdapter.setOptions(exerciseOptions);
            } else {
                exerciseAdapter.setOptions(exerciseOptions);
            }
            exerciseAdapter.notifyDataSetChanged();
        } else {
            refreshExercisePrices();
        }
    }

    /**
     * Reloads holdings only on a full refresh, then updates the tab that is open. On tab 2 only
     * the reload and resubscription happen.
     */
    public void refreshList(boolean isSub) {
        if (isSub) {
            loadHoldStock();
        }

        if (currentTab == 0) {
            updatePositionList(isSub);
        } else if (currentTab == 1) {
            updateExerciseList(isSub);
        }
    }

    public void refreshEntrustList() {
        // Does nothing unless tab 2 is open, so pushes that arrive while another tab is showing do
        // not rebuild the hidden order list.
        if(currentTab == 2){
            loadEntrustList();
            // A null or empty result is replaced with an empty array, so the adapter is never
            // handed null.
            if (entrustList == null || entrustList.isEmpty()) {
                entrustList = new JSONArray();
                entrustAdapter.setRecords(entrustList);
            } else {
                entrustAdapter.setRecords(entrustList);
            }
            entrustAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies field "244" from the dealt list into each holding whose fields "63" and "54" match,
     * ignoring case. Example: a holding with no match gets "0". If the dealt list is empty, no
     * holding is changed.
     */
    public void fillDealedCount() {
        if (holdStockData != null) {
            JSONArray holdStockList = (JSONArray) holdStockData
                    .get("data");

            if (holdStockList != null) {
                PbTradeData tradeData = PbJYDataManager
                        .getInstance().getCurrentTradeData();
                // Reads the current trade data without a null check, so it relies on loadHoldStock
                // having already checked it.
                JSONObject dealStockData = tradeData
                        .GetStepOptionDealedList();
                JSONArray dealStockList = (JSONArray) dealStockData
                        .get("data");

                if (dealStockList != null) {
                    // Works on a copy of the dealt list so the loop does not iterate over the
                    // trade data's own array.
                    JSONArray newDealStockList = new JSONArray();
                    if (dealStockList.size() > 0) {
                        newDealStockList.addAll(dealStockList);
                    }

                    for (int i = 0; i < holdStockList.size(); i++) {
                        JSONObject jOrder = (JSONObject) holdStockList
                                .get(i);
                        String strCode = jOrder.getAsString("63");
                        String strMarket = jOrder.getAsString("54");
                        int iDealed = 0;
                        int iCount = newDealStockList.size();

                        if (iCount > 0) {
                            for (int j = 0; j < iCount; j++) {
                                JSONObject jObj = (JSONObject) newDealStockList
                                        .get(j);
                                String strCheckMarket = jObj
                                        .getAsString("54");
                                if (jObj.getAsString("63")
                                        .equalsIgnoreCase(strCode)
                                        && strCheckMarket
                                        .equalsIgnoreCase(strMarket)) {
                                    String strValue = jObj.getAsString("244");
                                    iDealed = PbSTD
                                            .StringToInt(strValue);
                                    // Only the first matching dealt entry is used.
                                    break;
                                }
                            }

                            jOrder.put("244", iDealed + "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes a fresh deep copy of the holdings, merges traded counts, points holdList at the copy's
     * "data", then subscribes quotes. The copy must come first so the later puts go into this
     * fragment's object.
     */
    public void loadHoldStock() {
        PbTradeData tradeData = PbJYDataManager
                .getInstance().getCurrentTradeData();

        if (tradeData != null) {

            holdStockData = PbTradeData.deepCopy(tradeData
                    .GetHoldStock());
            fillDealedCount();
            if (holdList == null) {
                holdList = new JSONArray();
            }

            // Replaces whatever holdList held before, including the empty array set in createView.
            holdList = (JSONArray) holdStockData.get("data");
            sendSubscribe();
        }
    }

    /**
     * Clears and refills positionOptions and positionData together, and returns how many rows were
     * added. A holding becomes a row only if its option and underlying quotes are cached, field
     * "112" reads 0, and its field "135" quantity is above 0.
     */
    public int buildPositionOptions() {
        int iCount = 0;

        positionOptions.clear();
        positionData.clear();

        if (holdList != null) {
            int iSize = holdList.size();
            for (int i = 0; i < iSize; i++) {
                PbOption option = new PbOption();
                JSONObject holdStock = (JSONObject) holdList.get(i);
                boolean bBeiDuiOrder = false;
                String strValue = holdStock.getAsString("125");
                // A field "125" value of exactly 1 marks the holding with the BDBZ flag, which
                // picks the icons and hides the margin text.
                if (PbSTD.StringToValue(strValue) == 1.0f) {
                    bBeiDuiOrder = true;
                }

                if (bBeiDuiOrder == true) {
                    option.setImage_three(R.drawable.pb_position_bei);
                } else {
                    option.setImage_three(R.drawable.pb_position_bao);
                }

                option.setBDBZ(bBeiDuiOrder);

                boolean bQuanli = false;
                strValue = holdStock.getAsString("112");
                // bQuanli is true when field "112" reads 0. It picks the icon, decides the
                // zero-day text, and is required for the row to be added.
                if (PbSTD.StringToValue(strValue) == 0.0f) {
                    bQuanli = true;
                }

                if (bBeiDuiOrder == true) {
                    option.setImage_one(R.drawable.pb_position_beidui);
                } else {
                    if (bQuanli == true) {
                        option.setImage_one(R.drawable.pb_position_quanli);
                    } else {
                        option.setImage_one(R.drawable.pb_position_yiwu);
                    }
                }

                option.setMMBZ(bQuanli);

                //  持仓
                String strHold = holdStock.getAsString("135");
                // The held quantity is shown truncated to an int, so "3.0" displays as "3".
                option.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(strHold)));

                float fHold = PbSTD.StringToValue(strHold);

                PbStockRecord optionStock = new PbStockRecord();
                String strContractCode = holdStock.getAsString("63");
                String strContractMarket = holdStock.getAsString("54");
                StringBuffer code = new StringBuffer();
                StringBuffer market = new StringBuffer();
                int iHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strContractMarket,
                        strContractCode,
                        code, market);
                // The name comes from the market buffer filled by the code conversion, then field
                // "64" if that is empty, then field "63".
                strValue = market.toString();
                if (strValue == null || strValue.isEmpty()) {
                    strValue = "";
                }

                if (strValue == null || strValue.isEmpty()) {
                    strValue = holdStock.getAsString("64");
                }

                if (strValue == null || strValue.isEmpty()) {
                    strValue = holdStock.getAsString("63");
                }

                option.setMname(strValue);
                option.tradeMarket = strContractMarket;
                option.treadeCode = strContractCode;
                option.hqMarket = (short) iHQMarket;
                option.hqCode = code.toString();
                boolean bFound = PbHQDataManager.getInstance().getHQData_QHQQ().getData(optionStock, option.hqMarket, option.hqCode, false);

                // Holdings whose option is not in the quote cache are skipped entirely and never
                // get a row.
                if (bFound == true) {
                    short priceScale = optionStock.PriceDecimal;
                    String strPrice = "";
                    try {
                        float value = PbSTD.StringToValue(holdStock.getAsString("136"));
                        // The average price uses one more decimal than the contract's
                        // PriceDecimal. Example: PriceDecimal 3 gives the format "%.4f", so
                        // 0.12345 shows as "0.1235". On a formatting error an empty string is
                        // shown.
                        strValue = "%" + "." + (priceScale + 1) + "f";
                        strPrice = String.format(strValue, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    option.setAverateprice(strPrice);

                    QuoteFormatter.getFieldValue(5, optionStock);
                    strValue = QuoteFormatter.getFieldTextOf(optionStock, 5);
                    // The latest price text is also written into the holding under "138", inside
                    // the deep copy.
                    holdStock.put("138", strValue);
                    option.setMlatestprice(strValue);

                    int iKSL = optionStock.Multiplier;
                    option.setMSSL(iKSL);
                    double dYingkui = 0;

                    PbStockRecord biaodiStock = new PbStockRecord();
                    boolean found = false;
                    if (optionStock.OptionRecord != null) {
                        found = PbHQDataManager
                                .getInstance()
                                .getHQData_QHQQ()
                                .searchBiaoDi(biaodiStock,
                                        optionStock.OptionRecord.StockMarket,
                                        optionStock.OptionRecord.StockCode);
                    }

                    // Without a cached underlying the holding is skipped and gets no row, even
                    // though the option quote was found.
                    if (found) {
                        float fBiaodiPrice = 0;
                        float fQuanjia = 0;
                        option.targetHqMarket = biaodiStock.MarketID;
                        option.targetHqCode = biaodiStock.ContractID;
                        fBiaodiPrice = QuoteFormatter.getFieldValue(5, biaodiStock);
                        fQuanjia = optionStock.OptionRecord.StrikePrice;

                        // OptionCP 0 uses underlying minus strike and 1 uses strike minus
                        // underlying; any other value leaves 0. Example: a 0 option with strike
                        // 2.8, underlying 3.0, multiplier 10000 and 2 held gives 0.2 × 10000 × 2 =
                        // "4000.00".
                        if (optionStock.OptionRecord.OptionCP == 0) {
                            dYingkui = (fBiaodiPrice - fQuanjia);
                        } else if (optionStock.OptionRecord.OptionCP == 1) {
                            dYingkui = (fQuanjia - fBiaodiPrice);
                        }

                        // 浮动盈亏
                        String tempString = String.format("%.2f", 1.0f * dYingkui * iKSL * PbSTD.StringToValue(strHold));

                        option.setFudongyk(tempString);
                        option.setMtruegangganlv("");
                        option.setMgangganlv("");
                        option.setImage_two(R.drawable.pb_position_qi);

                        String tempdate = "";
                        if (optionStock.OptionRecord != null) {
                            tempdate = QuoteFormatter.getFieldTextOf(optionStock, 308);
                        }
                        option.setmDueTime(tempdate);

                        // 持仓差 = 持仓 - 在途委托数量
                        strValue = holdStock.getAsString("137");
                        // "-99999999" in field "137" is replaced by the held count minus pending
                        // open orders, floored at 0. Example: 10 held with 3 pending gives 7. Any
                        // other value is used as given, truncated to an int.
                        if (strValue.equalsIgnoreCase("-99999999")) {
                            strValue = holdStock.getAsString("125");
                            // The field "125" value is passed as the value countPendingQuantity
                            // compares with each order's field "125".
                            int iPendingNumber = countPendingQuantity(strContractCode,
                                    strContractMarket,
                                    (int) PbSTD.StringToValue(strValue),
                                    true);
                            int iNumber = (int) PbSTD.StringToValue(holdStock.getAsString("135")) - iPendingNumber;

                            if (iNumber < 0) {
                                iNumber = 0;
                            }

                            strValue = PbSTD.IntToString(iNumber);
                        }
                        tempdate = PbSTD.IntToString((int) PbSTD.StringToValue(strValue));
                        option.setMcangcha(tempdate);

                        // tempdate is reused here for field "152", which is shown as the margin
                        // text below.
                        tempdate = holdStock.getAsString("152");
                        int iDays = 0;

                        if (optionStock.OptionRecord != null) {
                            iDays = QuoteFormatter.toDayCount(optionStock.OptionRecord.StrikeDate);
                        }
                        option.setDays(iDays);

                        // A positive day count shows "剩余N天". Zero shows "剩余0天" when bQuanli holds
                        // and "等待权利方行权" otherwise. A negative count shows nothing.
                        if (iDays > 0) {
                            option.setMoldtime(String.format("剩余%d天", iDays));
                        } else if (iDays == 0) {
                            if (bQuanli) {
                                option.setMoldtime("剩余0天");
                            } else {
                                option.setMoldtime("等待权利方行权");
                            }
                        } else {
                            option.setMoldtime("");
                        }

                        //  备兑持仓不显示保证金
                        if (bBeiDuiOrder == false) {
                            option.setBaoZJ(tempdate);
                        } else {
                            option.setBaoZJ("");
                        }

                        // Rows are added to both lists at the same time, which keeps the index
                        // pairing that the click listener needs.
                        if (bQuanli == true && fHold > 0) {
                            positionOptions.add(option);
                            positionData.add(holdStock);
                            iCount += 1;
                        }
                    }
                }
            }
        }

        return iCount;
    }

    /**
     * Builds the tab 1 rows by the same steps and row filter as buildPositionOptions. The
     * difference is the remaining-count column, which is always field "137" minus pending close
     * orders.
     */
    public int buildExerciseOptions() {
        int iCount = 0;

        exerciseOptions.clear();
        exerciseData.clear();

        if (holdList != null) {
            int iSize = holdList.size();
            for (int i = 0; i < iSize; i++) {
                PbOption option = new PbOption();
                JSONObject holdStock = (JSONObject) holdList.get(i);
                boolean bBeiDuiOrder = false;
                String strValue = holdStock.getAsString("125");
                if (PbSTD.StringToValue(strValue) == 1.0f) {
                    bBeiDuiOrder = true;
                }

                if (bBeiDuiOrder == true) {
                    option.setImage_three(R.drawable.pb_position_bei);
                } else {
                    option.setImage_three(R.drawable.pb_position_bao);
                }

                option.setBDBZ(bBeiDuiOrder);

                boolean bQuanli = false;
                strValue = holdStock.getAsString("112");
                if (PbSTD.StringToValue(strValue) == 0.0f) {
                    bQuanli = true;
                }

                if (bBeiDuiOrder == true) {
                    option.setImage_one(R.drawable.pb_position_beidui);
                } else {
                    if (bQuanli == true) {
                        option.setImage_one(R.drawable.pb_position_quanli);
                    } else {
                        option.setImage_one(R.drawable.pb_position_yiwu);
                    }
                }

                option.setMMBZ(bQuanli);

                //  持仓
                String strHold = holdStock.getAsString("135");
                option.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(strHold)));

                float fHold = PbSTD.StringToValue(strHold);

                PbStockRecord optionStock = new PbStockRecord();
                String strContractCode = holdStock.getAsString("63");
                String strContractMarket = holdStock.getAsString("54");
                StringBuffer code = new StringBuffer();
                StringBuffer market = new StringBuffer();
                int iHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strContractMarket,
                        strContractCode,
                        code, market);
                strValue = market.toString();
                if (strValue == null || strValue.isEmpty()) {
                    strValue = "";
                }

                if (strValue == null || strValue.isEmpty()) {
                    strValue = holdStock.getAsString("64");
                }

                if (strValue == null || strValue.isEmpty()) {
                    strValue = holdStock.getAsString("63");
                }

                option.setMname(strValue);
                option.tradeMarket = strContractMarket;
                option.treadeCode = strContractCode;
                option.hqMarket = (short) iHQMarket;
                option.hqCode = code.toString();
                boolean bFound = PbHQDataManager.getInstance().getHQData_QHQQ().getData(optionStock, option.hqMarket, option.hqCode, false);

                if (bFound == true) {
                    short priceScale = optionStock.PriceDecimal;
                    String strPrice = "";
                    try {
                        float value = PbSTD.StringToValue(holdStock.getAsString("136"));
                        strValue = "%" + "." + (priceScale + 1) + "f";
                        strPrice = String.format(strValue, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    option.setAverateprice(strPrice);

                    QuoteFormatter.getFieldValue(5, optionStock);
                    strValue = QuoteFormatter.getFieldTextOf(optionStock, 5);
                    holdStock.put("138", strValue);
                    option.setMlatestprice(strValue);

                    int iKSL = optionStock.Multiplier;
                    option.setMSSL(iKSL);
                    double dYingkui = 0;

                    PbStockRecord biaodiStock = new PbStockRecord();
                    boolean found = false;
                    if (optionStock.OptionRecord != null) {
                        found = PbHQDataManager
                                .getInstance()
                                .getHQData_QHQQ()
                                .searchBiaoDi(biaodiStock,
                                        optionStock.OptionRecord.StockMarket,
                                        optionStock.OptionRecord.StockCode);
                    }

                    if (found) {
                        float fBiaodiPrice = 0;
                        float fQuanjia = 0;
                        option.targetHqMarket = biaodiStock.MarketID;
                        option.targetHqCode = biaodiStock.ContractID;
                        fBiaodiPrice = QuoteFormatter.getFieldValue(5, biaodiStock);
                        fQuanjia = optionStock.OptionRecord.StrikePrice;

                        if (optionStock.OptionRecord.OptionCP == 0) {
                            dYingkui = (fBiaodiPrice - fQuanjia);
                        } else if (optionStock.OptionRecord.OptionCP == 1) {
                            dYingkui = (fQuanjia - fBiaodiPrice);
                        }

                        // 浮动盈亏
                        String tempString = String.format("%.2f", 1.0f * dYingkui * iKSL * PbSTD.StringToValue(strHold));
                        option.setFudongyk(tempString);

                        option.setMtruegangganlv("");
                        option.setMgangganlv("");
                        option.setImage_two(R.drawable.pb_position_qi);

                        String tempdate = "";
                        if (optionStock.OptionRecord != null) {
                            tempdate = QuoteFormatter.getFieldTextOf(optionStock, 308);
                        }
                        option.setmDueTime(tempdate);

                        // 持仓差 = 持仓 - 在途委托数量
                        strValue = holdStock.getAsString("125");
                        // false selects orders whose field "261" is not 1. Example: field "137" of
                        // 8 with 2 such orders pending gives 6, and a negative result is floored
                        // at 0.
                        int iPendingNumber = countPendingQuantity(strContractCode,
                                strContractMarket,
                                (int) PbSTD.StringToValue(strValue),
                                false);
                        int iNumber = (int) PbSTD.StringToValue(holdStock.getAsString("137")) - iPendingNumber;

                        if (iNumber < 0) {
                            iNumber = 0;
                        }

                        strValue = PbSTD.IntToString(iNumber);
                        tempdate = PbSTD.IntToString((int) PbSTD.StringToValue(strValue));
                        option.setMcangcha(tempdate);

                        tempdate = holdStock.getAsString("152");
                        int iDays = 0;

                        if (optionStock.OptionRecord != null) {
                            iDays = QuoteFormatter.toDayCount(optionStock.OptionRecord.StrikeDate);
                        }
                        option.setDays(iDays);

                        if (iDays > 0) {
                            option.setMoldtime(String.format("剩余%d天", iDays));
                        } else if (iDays == 0) {
                            if (bQuanli) {
                                option.setMoldtime("剩余0天");
                            } else {
                                option.setMoldtime("等待权利方行权");
                            }
                        } else {
                            option.setMoldtime("");
                        }

                        //  备兑持仓不显示保证金
                        if (bBeiDuiOrder == false) {
                            option.setBaoZJ(tempdate);
                        } else {
                            option.setBaoZJ("");
                        }

                        // Same condition as tab 0, so a holding is added to this list only under
                        // the rules buildPositionOptions uses.
                        if (bQuanli == true && fHold > 0) {
                            exerciseOptions.add(option);
                            exerciseData.add(holdStock);
                            iCount += 1;
                        }
                    }
                }
            }
        }

        return iCount;
    }

    /**
     * Recomputes latest price and floating profit for tab 0 rows without rebuilding them. Rows
     * where neither the option nor its underlying quote has a new update are skipped.
     */
    public void refreshPositionPrices() {
        // Caches the underlying records fetched during this call, so several options on one
        // underlying cost one lookup.
        ArrayList<PbStockRecord> biaodiList = new ArrayList<>();
        if (positionOptions == null || positionOptions.isEmpty()) {
            return;
        }
        int iCount = positionOptions.size();
        for (int i = 0; i < iCount; i++) {
            PbOption option = positionOptions.get(i);

            if (option == null) {
                continue;
            }
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockRecord biaodiStockRecord = new PbStockRecord();
            boolean found = PbHQDataManager.getInstance()
                    .getHQData_QHQQ()
                    .getData(stockRecord, option.hqMarket, option.hqCode, true);

            if (found) {
                boolean bStockUpdated = stockRecord.HQRecord.isbNewUpdated();
                boolean bBiaodiUpdated = false;
                boolean bFound1 = false;
                PbStockRecord pPreBiaodiRecord = null;
                int iSize = biaodiList.size();
                // 遍历列表里是否存在该标的物的行情
                for (int j = 0; j < iSize; j++) {
                    pPreBiaodiRecord = biaodiList.get(j);
                    if (pPreBiaodiRecord.MarketID == option.targetHqMarket
                            && pPreBiaodiRecord.ContractID
                            .equalsIgnoreCase(
                                    option.targetHqCode)) {
                        bFound1 = true;
                        break;
                    }
                }

                if (bFound1 && pPreBiaodiRecord != null) {
                    bBiaodiUpdated = pPreBiaodiRecord.HQRecord.isbNewUpdated();
                } else {
                    pPreBiaodiRecord = biaodiStockRecord;
                    found = PbHQDataManager
                            .getInstance()
                            .getHQData_QHQQ()
                            .getBiaoDiData(pPreBiaodiRecord,
                                    option.targetHqMarket,
                                    option.targetHqCode, true);

                    if (found == true) {
                        bBiaodiUpdated = pPreBiaodiRecord.HQRecord.isbNewUpdated();
                        biaodiList.add(pPreBiaodiRecord);
                    } else {
                        // A row whose underlying cannot be fetched is left as it was.
                        continue;
                    }
                }

                if (bStockUpdated == false && bBiaodiUpdated == false) {
                    continue;
                }

                // 更新列表中的各个项
                option.setMlatestprice(QuoteFormatter.getFieldTextOf(stockRecord, 5));

                float fBiaodiPrice = 0;
                float fQuanjia = 0;
                double dYingkui = 0;

                fBiaodiPrice = QuoteFormatter.getFieldValue(
                        5, pPreBiaodiRecord);
                fQuanjia = stockRecord.OptionRecord.StrikePrice;
                int multiple = stockRecord.Multiplier;

                if (stockRecord.OptionRecord.OptionCP == 0) {
                    dYingkui = (fBiaodiPrice - fQuanjia);
                } else if (stockRecord.OptionRecord.OptionCP == 1) {
                    dYingkui = (fQuanjia - fBiaodiPrice);
                }

                // 浮动盈亏
                String tempString = String.format("%.2f", 1.0f * dYingkui * multiple * PbSTD.StringToValue(option.getMchicang().toString()));
                option.setFudongyk(tempString);

                // Only the visible row is redrawn, by handing its current child view to getView.
                // For rows scrolled off screen, getChildAt returns null.
                View itemView = positionListView.getChildAt(i
                        - positionListView.getFirstVisiblePosition());
                positionAdapter.getView(i, itemView, positionListView);
            }
        }
    }

    /**
     * Same price refresh as refreshPositionPrices, applied to tab 1's rows, list view and adapter.
     */
    public void refreshExercisePrices() {
        ArrayList<PbStockRecord> biaodiList = new ArrayList<>();
        if (exerciseOptions == null || exerciseOptions.isEmpty()) {
            return;
        }
        int iCount = exerciseOptions.size();
        for (int i = 0; i < iCount; i++) {
            PbOption option = exerciseOptions.get(i);

            if (option == null) {
                continue;
            }
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockRecord biaodiStockRecord = new PbStockRecord();
            boolean found = PbHQDataManager.getInstance()
                    .getHQData_QHQQ()
                    .getData(stockRecord, option.hqMarket, option.hqCode, true);

            if (found) {
                boolean bStockUpdated = stockRecord.HQRecord.isbNewUpdated();
                boolean bBiaodiUpdated = false;
                boolean bFound1 = false;
                PbStockRecord pPreBiaodiRecord = null;
                int iSize = biaodiList.size();
                // 遍历列表里是否存在该标的物的行情
                for (int j = 0; j < iSize; j++) {
                    pPreBiaodiRecord = biaodiList.get(j);
                    if (pPreBiaodiRecord.MarketID == option.targetHqMarket
                            && pPreBiaodiRecord.ContractID
                            .equalsIgnoreCase(
                                    option.targetHqCode)) {
                        bFound1 = true;
                        break;
                    }
                }

                if (bFound1 && pPreBiaodiRecord != null) {
                    bBiaodiUpdated = pPreBiaodiRecord.HQRecord.isbNewUpdated();
                } else {
                    pPreBiaodiRecord = biaodiStockRecord;
                    found = PbHQDataManager
                            .getInstance()
                            .getHQData_QHQQ()
                            .getBiaoDiData(pPreBiaodiRecord,
                                    option.targetHqMarket,
                                    option.targetHqCode, true);

                    if (found == true) {
                        bBiaodiUpdated = pPreBiaodiRecord.HQRecord
                                .isbNewUpdated();
                        biaodiList.add(pPreBiaodiRecord);
                    } else {
                        continue;
                    }
                }

                if (bStockUpdated == false && bBiaodiUpdated == false) {
                    continue;
                }

                // 更新列表中的各个项
                option.setMlatestprice(QuoteFormatter.getFieldTextOf(stockRecord, 5));

                float fBiaodiPrice = 0;
                float fQuanjia = 0;
                double dYingkui = 0;

                fBiaodiPrice = QuoteFormatter.getFieldValue(
                        5, pPreBiaodiRecord);
                fQuanjia = stockRecord.OptionRecord.StrikePrice;
                int multiple = stockRecord.Multiplier;

                if (stockRecord.OptionRecord.OptionCP == 0) {
                    dYingkui = (fBiaodiPrice - fQuanjia);
                } else if (stockRecord.OptionRecord.OptionCP == 1) {
                    dYingkui = (fQuanjia - fBiaodiPrice);
                }

                // 浮动盈亏
                String tempString = String.format("%.2f", 1.0f * dYingkui * multiple * PbSTD.StringToValue(option.getMchicang().toString()));
                option.setFudongyk(tempString);

                // As in tab 0, only the child view of a visible row is redrawn.
                View itemView = exerciseListView.getChildAt(i
                        - exerciseListView.getFirstVisiblePosition());
                exerciseAdapter.getView(i, itemView, exerciseListView);
            }
        }
    }

    /**
     * Adds up the unfilled quantity (field "130" minus field "113") of orders on one contract and
     * market. An order counts only if its field "117" is "1", its status is cancelable, its field
     * "125" parses to iOptionCP, and its open flag matches isOpen. Example: two matching orders of
     * 5 with 2 filled and 4 with 0 filled give 7.
     */
    public synchronized int countPendingQuantity(String strStockCode, String strStockMarket, int iOptionCP, boolean isOpen) {
        int iPendingNumber = 0;
        int cid = PbJYDataManager.getInstance()
                .getCurrentCid();
        PbTradeRequestService tradeService = this.tradeService;
        int iSize = 500000;
        byte pJsonByte[] = new byte[iSize];
        int iLen = 0;
        // 缓冲区不足时按返回长度扩容后重新读取
        while (iSize != 0) {
            iLen = tradeService.WTRequestRe(cid,
                    6103,
                    iSize, pJsonByte);
            if (iLen == 0) {
                break;
            } else if (iLen < 0) {
                return iPendingNumber;
            }
            iSize = iLen * 2;
            pJsonByte = new byte[iSize];
        }

        JSONObject retJson = null;
        try {
            // A parse failure leaves retJson null, and the method then returns 0.
            retJson = (JSONObject) net.minidev.json.JSONValue.parse(pJsonByte);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (retJson != null) {
            JSONArray jdata = (JSONArray) retJson.get("data");
            if (jdata != null) {
                int iCount = jdata.size();

                // 遍历list
                for (int i = 0; i < iCount; i++) {
                    JSONObject jobj = (JSONObject) jdata.get(i);
                    String strWTZT = jobj.getAsString("156");
                    String strWTLB = jobj.getAsString("117");
                    if (String.valueOf('1').equalsIgnoreCase(strWTLB)
                            && MarketTypeUtil.isCancelable(strWTZT)) {
                        String strContract = jobj.getAsString("63");
                        String strMarket = jobj.getAsString("54");
                        String strCP = jobj.getAsString("125");
                        int iCP = 0;
                        try {
                            if (strCP != null) {
                                // A missing or non-numeric field "125" counts as 0.
                                iCP = Integer.valueOf(strCP);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        String strEntrustDirection = jobj.getAsString("261");
                        boolean bIsOpen = false;
                        int flag = (int) PbSTD.StringToValue(strEntrustDirection);
                        // Field "261" equal to 1 marks an order as open. Every other value,
                        // including a missing one, counts as not open.
                        switch (flag) {
                            case 1:
                                bIsOpen = true;
                                break;
                            case 2:
                                bIsOpen = false;
                                break;
                            default:
                                bIsOpen = false;
                                break;
                        }

                        if (strStockCode.equalsIgnoreCase(strContract)
                                && strStockMarket
                                .equalsIgnoreCase(strMarket) && bIsOpen == isOpen && iCP == iOptionCP) {
                            String strPending = jobj.getAsString("130");
                            String strDealed = jobj.getAsString("113");
                            iPendingNumber += ((int) PbSTD.StringToValue(strPending) - (int) PbSTD
                                    .StringToValue(strDealed));
                        }
                    }
                }
            }
        }

        return iPendingNumber;
    }

    /**
     * Takes the trade data's exercise-order array itself, not a copy. It can be null, which
     * refreshEntrustList replaces.
     */
    public void loadEntrustList() {
        PbTradeData tradeData = PbJYDataManager
                .getInstance().getCurrentTradeData();
        if (tradeData != null) {
            entrustList = tradeData.GetFJYWT_XQWT();
        }
    }

    /**
     * Opens the exercise quantity dialog for tab 0's row at iPosition, prefilled with the row's
     * remaining count. An out-of-range index or empty list returns before anything is shown.
     * selectedStock must already be set by a row tap, because its record is read before the option
     * is.
     */
    public void confirmExercise(int iPosition) {
        if (positionOptions == null || positionOptions.isEmpty()) {
            return;
        }

        if (iPosition < 0 || iPosition >= positionOptions.size()) {
            return;
        }

        PbOption option = positionOptions
                .get(iPosition);

        String strNumber = "";
        String strContract = selectedStock.HQRecord.ContractID;
        short contractMarket = selectedStock.HQRecord.MarketID;
        String strOptionName = selectedStock.ContractName;

        if (option != null) {
            // The default quantity is the remaining-count column, then the row's WTSL if that is
            // empty. If both are empty, the message shows "--" and the input starts blank.
            strNumber = option.getMcangcha().toString();
            if (strNumber == null || strNumber.isEmpty()) {
                strNumber = option.getWTSL().toString();
            }
            strOptionName = option.getMname().toString();
        }

        String strMessage1 = "";
        if (strNumber == null || strNumber.isEmpty()) {
            strMessage1 = "--";
            strNumber = "";
        } else {
            strMessage1 = strNumber;
        }

        String str = String.format("%s\n可行权数量：%s", strOptionName,
                strMessage1);
        if (positionDialog == null) {
            positionDialog = new AlertDialogBuilder(hostActivity).builder();
        }
        positionDialog.reset();
        positionDialog.setMsg(str);
        positionDialog.setInputText(strNumber);
        positionDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton("确认行权",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The entered text is read when the button is pressed, so edits
                                // the user made in the dialog are used.
                                String number = positionDialog
                                        .getInputText();
                                float fNumber = PbSTD
                                        .StringToValue(number);
                                // Non-positive or unparseable input shows an error and sends
                                // nothing.
                                if (fNumber <= 0) {
                                    new AlertDialogBuilder(
                                            hostActivity)
                                            .builder()
                                            .setTitle("提示")
                                            .setMsg("行权数量不能为小于或等于0 ")
                                            .setCancelable(false)
                                            .setCanceledOnTouchOutside(false)
                                            .setPositiveButton("确认",
                                                    new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                View v) {

                                                        }
                                                    }).show();
                                } else {
                                    // 计算行权价值，如果行权价值小于0，再次弹框提示，用户自己选择是继续行权还是取消行权；大于0，直接行权
                                    int iHoldNumber = option.getMSSL();
                                    // iHoldNumber is the option's MSSL, which the build methods
                                    // fill from the contract multiplier.
                                    double dValue = calcIntrinsicValue(PbSTD.StringToInt(number), iHoldNumber);
                                    // A negative intrinsic value asks for a second confirmation in
                                    // the shared dialog, showing the value. Example: −6000 shows
                                    // "当前合约价值为-6000.00…". Zero or more sends the exercise at once.
                                    if (dValue < 0) {
                                        String strMsg = String
                                                .format("当前合约价值为%.2f小于0，若您行权会给您带来损失，是否继续行权？",
                                                        dValue);

                                        if (confirmDialog != null) {
                                            confirmDialog.dismiss();
                                        } else {
                                            confirmDialog = new AlertDialogBuilder(
                                                    hostActivity).builder();
                                        }
                                        confirmDialog.reset();
                                        confirmDialog
                                                .setTitle("提示")
                                                .setMsg(strMsg)
                                                .setCancelable(false)
                                                .setCanceledOnTouchOutside(false)
                                                .setPositiveButton("继续行权",
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    View v) {
                                                                exerciseOption(
                                                                        number,
                                                                        "1");
                                                            }
                                                        })
                                                .setNegativeButton("取消",
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    View v) {

                                                            }
                                                        }).show();
                                    } else {
                                        exerciseOption(number, "1");
                                    }
                                }
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Opens the give-up dialog for tab 1's row at iPosition, prefilled as confirmExercise does.
     * The wording and buttons depend on the row's trade market, and selectedStock must be set
     * first.
     */
    public void confirmAbandon(int iPosition) {
        if (exerciseOptions == null || exerciseOptions.isEmpty()) {
            return;
        }

        if (iPosition < 0 || iPosition >= exerciseOptions.size()) {
            return;
        }

        PbOption option = exerciseOptions
                .get(iPosition);

        String strNumber = "";
        String strContract = selectedStock.HQRecord.ContractID;
        short contractMarket = selectedStock.HQRecord.MarketID;
        String strOptionName = selectedStock.ContractName;

        if (option != null) {
            strNumber = option.getMcangcha().toString();
            if (strNumber == null || strNumber.isEmpty()) {
                strNumber = option.getWTSL().toString();
            }
            strOptionName = option.getMname().toString();
        }

        String strMessage1 = "";
        if (strNumber == null || strNumber.isEmpty()) {
            strMessage1 = "--";
            strNumber = "";
        } else {
            strMessage1 = strNumber;
        }

        if (abandonDialog == null) {
            abandonDialog = new AlertDialogBuilder(hostActivity).builder();
        }
        abandonDialog.reset();
        String tradeMarket = option.tradeMarket;

        // A "DCE" row has no quantity input. The dialog asks one yes or no question, and "是" sends
        // exerciseOption("0", "1").
        if("DCE".equalsIgnoreCase(tradeMarket)){
            String str = String.format("%s\n是否取消自动行权", strOptionName);
            abandonDialog.setMsg(str);
            showExerciseConfirm(strNumber);
        }else if("CZCE".equalsIgnoreCase(tradeMarket)){
            String str = String.format("%s\n可放弃行权数量：%s", strOptionName, strMessage1);
            abandonDialog.setMsg(str);
            abandonDialog.setInputText(strNumber);
            showAbandonConfirm(str, strNumber);
        }else{
            String str = String.format("%s\n可放弃行权数量：%s", strOptionName, strMessage1);
            abandonDialog.setMsg(str);
            abandonDialog.setInputText(strNumber);
            showAbandonConfirm(str, strNumber);
        }
    }

    /**
     * Adds the yes and no buttons for the question-only dialog and shows it. strNumber is not used
     * here.
     */
    private void showExerciseConfirm(String strNumber) {
        abandonDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exerciseOption("0", "1");
                    }
                }).setNegativeButton("否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Adds the give-up buttons and shows the dialog. Confirming sends the entered count, truncated
     * to an int, with flag "2". A count of zero or less shows an error instead.
     */
    private void showAbandonConfirm(String str, String strNumber) {
        abandonDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton("确认放弃", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String abandonNumber = abandonDialog
                                .getInputText();
                        // Example: an input of "3.7" is sent as "3".
                        int iAbandonNumber = (int) PbSTD
                                .StringToValue(abandonNumber);
                        int iNumber = (int) PbSTD
                                .StringToValue(strNumber);
                        if (iAbandonNumber <= 0) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            } else {
                                confirmDialog = new AlertDialogBuilder(
                                        hostActivity).builder();
                            }
                            confirmDialog.reset();
                            confirmDialog
                                    .setTitle("提示")
                                    .setMsg("放弃行权数量不能小于或等于0")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        View v) {

                                                }
                                            }).show();
                        } else {
                            exerciseOption(String.valueOf(iAbandonNumber),
                                    "2");
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    private void clearPending() {
    }

    //****************************
    // 计算行权价值
    // iNumber:行权数量
    // iHoldNumber:持仓数量
    //****************************
    public double calcIntrinsicValue(int iNumber, int iHoldNumber) {
        double dYingkui = 0;
        PbStockRecord biaodiStock = new PbStockRecord();
        boolean found = false;

        if (selectedStock.OptionRecord != null) {
            found = PbHQDataManager
                    .getInstance()
                    .getHQData_QHQQ()
                    .searchBiaoDi(biaodiStock,
                            selectedStock.OptionRecord.StockMarket,
                            selectedStock.OptionRecord.StockCode);
        }

        if (found) {
            float fBiaodiPrice = 0;
            float fQuanjia = 0;
            fBiaodiPrice = QuoteFormatter.getFieldValue(
                    5, biaodiStock);
            fQuanjia = selectedStock.OptionRecord.StrikePrice;

            if (selectedStock.OptionRecord.OptionCP == 0) {
                dYingkui = (fBiaodiPrice - fQuanjia);
            } else if (selectedStock.OptionRecord.OptionCP == 1) {
                dYingkui = (fQuanjia - fBiaodiPrice);
            }

            double intrinsic = dYingkui * iHoldNumber * iNumber;
            return intrinsic;
        }

        return 0;
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio button id to its tab index; unknown ids are ignored.
        switch (checkedId) {
            case R.id.rb_xqcc:
                switchTab(0);
                break;
            case R.id.rb_fqxq:
                switchTab(1);
                break;
            case R.id.rb_xqwt:
                switchTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * Switching to the tab already open does nothing. Otherwise it shows only the new tab's header
     * and list, then reloads that tab. currentTab is set before the reload, so refreshList and
     * refreshEntrustList act on the new tab.
     */
    private void switchTab(int iTab) {
        switch (iTab) {
            case 0: {
                if (currentTab != iTab) {
                    trackPageEnter();
                    currentTab = iTab;
                    positionHeader.setVisibility(View.VISIBLE);
                    exerciseHeader.setVisibility(View.GONE);
                    entrustHeader.setVisibility(View.GONE);
                    positionListView.setVisibility(View.VISIBLE);
                    exerciseListView.setVisibility(View.GONE);
                    entrustListView.setVisibility(View.GONE);
                    // Tabs 0 and 1 reload holdings from the trade data and resubscribe; tab 2
                    // reloads the order list.
                    refreshList(true);
                }
            }
            break;
            case 1:
                if (currentTab != iTab) {
                    trackPageEnter();
                    currentTab = iTab;
                    positionHeader.setVisibility(View.GONE);
                    exerciseHeader.setVisibility(View.VISIBLE);
                    entrustHeader.setVisibility(View.GONE);
                    positionListView.setVisibility(View.GONE);
                    exerciseListView.setVisibility(View.VISIBLE);
                    entrustListView.setVisibility(View.GONE);
                    refreshList(true);
                }
                break;
            case 2: {
                if (currentTab != iTab) {
                    onRefreshEnd();
                    currentTab = iTab;
                    positionHeader.setVisibility(View.GONE);
                    exerciseHeader.setVisibility(View.GONE);
                    entrustHeader.setVisibility(View.VISIBLE);
                    positionListView.setVisibility(View.GONE);
                    exerciseListView.setVisibility(View.GONE);
                    entrustListView.setVisibility(View.VISIBLE);
                    refreshEntrustList();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a modal loading dialog and starts a timeout. If no answer has arrived after
     * getWtTimeout() seconds plus 0.5 seconds, a failure result is sent through messageHandler.
     * Example: a timeout of 30 gives 30.5 seconds.
     */
    protected void showLoading() {
        // hideLoading drops a showing dialog, so a new one is built on the current top activity.
        hideLoading();
        // Cleared for each new request; the 6100 and 6101 answers set it again.
        responseReceived = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(),
                    R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        // Only one timeout is pending at a time. An older request's timer is cancelled when a new
        // request starts.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        loadingTimer = null;

        loadingTimer = new Timer();
        loadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the check and hide are posted to the
                // handler's thread.
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // If the activity is gone or finishing, nothing is done, so no dialog is
                        // touched after teardown.
                        if (getActivity() == null || getActivity().isFinishing()
                                || getActivity().isDestroyed()) {
                            return;
                        }
                        hideLoading();
                        if (responseReceived) {
                            return;
                        }
                        // A result of -1 carrying this page's request ids and the current account
                        // id stands for the failed request.
                        messageHandler.sendConnectResult(-1,
                                requestId,
                                subRequestId,
                                PbJYDataManager
                                        .getInstance().getCurrentTradeData().cid);

                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout()
                * 1000);
    }

    /**
     * Closes the loading dialog only when it is showing and then drops the reference. A dialog
     * that exists but is not showing is kept and reused.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
}
