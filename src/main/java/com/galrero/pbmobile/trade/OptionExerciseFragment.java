/*
 * Runs a four-tab fragment for option exercise: exercisable holdings, exercise orders that may be
 * cancelled, exercise results, and historical results over a date range. Switching tabs sends a
 * trade request and at once redraws from the data PbTradeData already holds; when the reply
 * reaches messageHandler, it picks a branch by functionNO and calls the matching refresh method
 * again. Each refresh method acts only while currentTab equals its own tab, so currentTab is the
 * shared state that links requests, replies and visible lists. Tapping a holding stores it in
 * selectedEntrust and selectedRecord, asks for the exercisable count and shows a confirm dialog,
 * which is rebuilt when the count arrives; confirming can pass through a loss warning before
 * requestExercise sends the order. initPage has to run before any request, because it looks up the
 * trade and quote services and sets the request IDs.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbHVListView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.ExerciseAdapter;
import com.galrero.pbmobile.trade.adapter.OptionHoldingAdapter;
import com.galrero.pbmobile.trade.adapter.OptionOrderAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 期权行权Fragment
 * uiId: 802204
 *
 * 4个Tab: 行权持仓 / 行权委托 / 行权结果 / 历史行权
 * 行权持仓: 期权持仓列表, 点击行权(showExerciseConfirm)
 * 行权委托: 点击委托撤单(cancelEntrust)
 * 行权结果/历史: PbHVListView + ExerciseAdapter
 */
public class OptionExerciseFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    // --- Views ---
    private View rootView;
    private RadioGroup tabGroup;
    private Button queryButton;
    private EditText startDateEdit;
    private EditText endDateEdit;

    // --- Tab 0: 行权持仓 ---
    private ListView positionListView;
    /**
     * Built in setupPositionList over the options list; refreshPositions hands it the current list
     * again, because refreshPositions may replace options with a new object.
     */
    private OptionHoldingAdapter positionAdapter;

    // --- Tab 1: 行权委托 ---
    private ListView entrustListView;
    private OptionOrderAdapter entrustAdapter;

    // --- Tab 2/3: 行权结果/历史 ---
    private PbHVListView exerciseListView;
    private ExerciseAdapter exerciseAdapter;

    // --- 查询条件bar ---
    private LinearLayout queryLayout;

    // --- 对话框 ---
    private AlertDialogBuilder exerciseDialog; // showExerciseConfirm
    private AlertDialogBuilder cancelDialog;   // 撤单确认
    private Dialog loadingDialog;

    // --- 数据 ---
    private ArrayList<PbOption> options;          // 期权列表
    /**
     * Kept index-parallel with options: loadPositionOptions adds to both lists in the same step,
     * so row i of the position list maps to optionEntrusts.get(i) in the item click handler.
     */
    private ArrayList<JSONObject> optionEntrusts;        // 可行权持仓原始数据
    /**
     * Set when a holding row is tapped, and possibly replaced in showExerciseConfirm by the record
     * matching the count reply; calcExerciseProfit reads its OptionRecord, so it has to be set
     * before the confirm button can be pressed.
     */
    private PbStockRecord selectedRecord;          // 当前选中期权
    /**
     * Source of the code and market values that queryExercisableCount and requestExercise send;
     * both methods return without a request while it is null.
     */
    private JSONObject selectedEntrust;                   // 当前选中持仓
    private JSONObject holdStock;                         // 持仓数据
    /**
     * Taken from the "data" entry of holdStock on each loadPositionOptions call, so it follows
     * whatever PbTradeData last stored.
     */
    private JSONArray holdList;
    private JSONArray entrustList;
    /**
     * Shared by the result and history tabs: both point the same exerciseAdapter at this field,
     * and whichever tab refreshed last decides what it holds.
     */
    private JSONArray exerciseList;

    // --- 状态 ---
    private int requestModuleId;
    /**
     * Both request IDs are set to uiId in initPage and tag every trade, list and subscribe request
     * from this fragment; until initPage runs they stay 0.
     */
    private int requestFunctionId;
    /**
     * The refresh methods check this value and do nothing for any other tab, so it has to be
     * updated before a refresh is meant to draw.
     */
    private int currentTab = 0; // 0=持仓, 1=委托, 2=结果, 3=历史

    // --- 服务 ---
    private PbTradeRequestService tradeService;
    /**
     * Looked up in initPage; submitSubscribe skips the subscribe call while it is null.
     */
    private PbHQService hqService;

    // --- 行头 ---
    private LinearLayout positionHeader;
    private LinearLayout entrustHeader;
    private LinearLayout exerciseHeader;

    // --- 日期选择 ---
    private DatePickerDialog datePickerDialog;
    /**
     * Both strings use the yyyymmdd layout built in switchTab and dateSetListener, and
     * queryHistoryExercise sends them as they are.
     */
    private String startDate;
    private String endDate;
    /**
     * Tells dateSetListener which set of date fields to write; onClick sets it just before opening
     * the picker.
     */
    private boolean pickingStart = true;
    /**
     * These defaults hold only until the history tab is first opened, when switchTab sets them to
     * a one-month range ending today.
     */
    private int startYear = 2000, startMonth = 1, startDay = 1;
    private int endYear = 2000, endMonth = 1, endDay = 1;

    // =========================================================================
    // BaseFragment lifecycle
    // =========================================================================

    @Override
    public View createView() {
        // Inflated with a null parent, so layout params declared on the root of this layout are
        // not applied against a container here.
        rootView = LayoutInflater.from(hostActivity).inflate(
                R.layout.pb_jy_qq_xingquan_frag, null);
        // uiId also becomes both request IDs in initPage, so it has to be set before initPage
        // runs.
        uiId = 802204;
        // Hands the same handler instance to BaseFragment that onResume later registers with
        // PbJYDataManager.
        handler = messageHandler;

        // New dialog builders are made on every createView call, so dialogs tied to an earlier
        // view are not reused.
        exerciseDialog = new AlertDialogBuilder(hostActivity).builder();
        cancelDialog = new AlertDialogBuilder(hostActivity).builder();

        // The lists are created only when missing, so the data loaded before an earlier view was
        // torn down stays and the new adapters start from it.
        if (options == null) {
            options = new ArrayList<>();
        }
        if (optionEntrusts == null) {
            optionEntrusts = new ArrayList<>();
        }
        if (holdList == null) {
            holdList = new JSONArray();
        }

        // initViews reads rootView, so it has to come after the inflate above.
        initViews();
        return rootView;
    }

    @Override
    public void initPage() {
        // Replies are matched to this fragment by these IDs, so both take the page ID set in
        // createView.
        requestModuleId = uiId;
        requestFunctionId = uiId;

        PbModuleObject moduleObject = new PbModuleObject();
        // queryModule fills moduleObject.mModuleObj, which is then cast to the service type; every
        // trade request below goes through tradeService.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        tradeService = (PbTradeRequestService) moduleObject.mModuleObj;

        PbModuleObject hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        hqService = (PbHQService) hqModule.mModuleObj;

        // Only the holdings request is sent at start, matching the initial currentTab of 0.
        startInitialQuery();
    }

    private void startInitialQuery() {
        queryPositions();
    }

    // =========================================================================
    // View initialization
    // =========================================================================

    private void initViews() {
        // Tab changes arrive in onCheckedChanged, which maps radio IDs to tab indexes for
        // switchTab.
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_xq);
        tabGroup.setOnCheckedChangeListener(this);

        // Tab 0: 行权持仓 - ListView with OptionHoldingAdapter
        setupPositionList();

        // Tab 1: 行权委托 - ListView with OptionOrderAdapter
        setupEntrustList();

        // Tab 2/3: 行权结果/历史 - PbHVListView with ExerciseAdapter
        setupExerciseList();

        // 查询条件bar
        setupQueryViews();
    }

    private void setupPositionList() {
        // The holdings header starts visible because tab 0 is the initial tab; the other setup
        // methods hide their headers.
        positionHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqcc_header);
        positionHeader.setVisibility(View.VISIBLE);

        // Each list view is wired and given its adapter once per inflated layout. Headers are
        // looked up again on every call.
        if (positionListView == null || positionListView != rootView.findViewById(R.id.lv_xqcc)) {
            positionListView = (ListView) rootView.findViewById(R.id.lv_xqcc);
            positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes optionEntrusts, which lines up with the
                    // adapter's options list, so out-of-range taps are ignored.
                    if (optionEntrusts != null && position < optionEntrusts.size()) {
                        JSONObject entrust = optionEntrusts.get(position);
                        String stockCode = entrust.getAsString("63");
                        String marketId = entrust.getAsString("54");
                        // Trade-side market and code are turned into the quote-side market number
                        // before the quote lookup.
                        int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(marketId, stockCode);

                        PbStockRecord record = new PbStockRecord();
                        // getData fills record from the quote cache; its boolean result is not
                        // checked here, so record may be left unfilled.
                        PbHQDataManager.getInstance().getHQData_QQ().getData(record, (short) hqMarket, stockCode, false);

                        selectedRecord = record;
                        selectedEntrust = entrust;

                        // 清空可行权数量
                        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                        JSONObject kxqsl = new JSONObject();
                        // Storing an empty object first means showExerciseConfirm, called just
                        // below, finds no count and shows "--" instead of a count left over from
                        // another contract.
                        tradeData.SetKXQSL(kxqsl);

                        // 查询可行权数量
                        queryExercisableCount();

                        // The dialog opens at once with the cleared count; when the 6102 reply
                        // arrives, onExerciseSuccess calls showExerciseConfirm again, which clears
                        // and refills the same dialog with the real count.
                        showExerciseConfirm();
                    }
                }
            });

            // The adapter is given the options list itself, so later changes made to that list
            // show after notifyDataSetChanged.
            positionAdapter = new OptionHoldingAdapter(hostActivity, options);
            positionListView.setAdapter(positionAdapter);
            positionListView.setVisibility(View.VISIBLE);
        }
    }

    private void setupEntrustList() {
        entrustHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqwt_header);
        entrustHeader.setVisibility(View.GONE);

        // Same once-per-layout wiring as the holdings list: the listener and adapter are set again
        // only when the view found in rootView is a different object.
        if (entrustListView == null || entrustListView != rootView.findViewById(R.id.lv_xqwt)) {
            entrustListView = (ListView) rootView.findViewById(R.id.lv_xqwt);
            entrustListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes entrustList, the same array last passed to
                    // entrustAdapter by refreshEntrustList.
                    if (entrustList != null && position < entrustList.size()) {
                        JSONObject entrust = (JSONObject) entrustList.get(position);
                        String wtzt = entrust.getAsString("156");

                        // MarketTypeUtil.canCancel decides from the order's status value whether
                        // the cancel prompt or the "cannot cancel" notice is shown.
                        if (MarketTypeUtil.canCancel(wtzt)) {
                            // One dialog object is reused: any open instance is dismissed and
                            // cleared before it is refilled, and a new one is built only when the
                            // field is null.
                            if (cancelDialog != null) {
                                cancelDialog.dismiss();
                            } else {
                                cancelDialog = new AlertDialogBuilder(hostActivity).builder();
                            }
                            cancelDialog.clear();
                            cancelDialog.setMsg("是否确定要进行撤单？")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The tapped order object is captured by the listener,
                                            // so the cancel sends that row's values even if
                                            // entrustList is replaced before the button is
                                            // pressed.
                                            cancelEntrust(entrust);
                                        }
                                    })
                                    .setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // do nothing
                                        }
                                    })
                                    .show();
                        } else {
                            // Same reuse of cancelDialog as above, with only a confirm button
                            // since nothing is sent.
                            if (cancelDialog != null) {
                                cancelDialog.dismiss();
                            } else {
                                cancelDialog = new AlertDialogBuilder(hostActivity).builder();
                            }
                            cancelDialog.clear();
                            cancelDialog.setMsg("此委托无法进行撤单")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // do nothing
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            });

            // Starts empty; loadEntrustOptions later replaces the field with the array from
            // PbTradeData, and refreshEntrustList passes that array to the adapter.
            entrustList = new JSONArray();
            entrustAdapter = new OptionOrderAdapter(hostActivity, entrustList);
            entrustListView.setAdapter(entrustAdapter);
            entrustListView.setVisibility(View.GONE);
        }
    }

    private void setupExerciseList() {
        exerciseHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqzp_header);
        exerciseHeader.setVisibility(View.GONE);

        // The header is laid out wider than the screen so PbHVListView can scroll it sideways;
        // with setScreenItemNum(4) the value appears to give room for about 11 columns at four per
        // screen.
        int width = QuoteFormatter.getDisplayMetrics(hostActivity).widthPixels;
        ViewGroup.LayoutParams headerParams = exerciseHeader.getLayoutParams();
        // Division runs first in integers, so the remainder is lost: a width of 1082 pixels gives
        // 1082 / 4 = 270, then 270 * 11 = 2970.
        headerParams.width = width / 4 * 11;
        exerciseHeader.setLayoutParams(headerParams);

        if (exerciseListView == null || exerciseListView != rootView.findViewById(R.id.lv_xqzp)) {
            exerciseListView = (PbHVListView) rootView.findViewById(R.id.lv_xqzp);
            // The list keeps a reference to the header, presumably to scroll it with the rows, and
            // gets the same width so columns line up.
            exerciseListView.headLayout = exerciseHeader;
            exerciseListView.setWidth(headerParams.width);
            exerciseListView.setItemId(R.id.hv_xqzp_item);
            exerciseListView.setScreenItemNum(4);

            // As with entrustList, this empty array is replaced later by loadExerciseData or
            // loadHistoryExerciseData.
            exerciseList = new JSONArray();
            exerciseAdapter = new ExerciseAdapter(hostActivity, exerciseList);
            exerciseListView.setAdapter(exerciseAdapter);
            exerciseListView.setVisibility(View.GONE);
        }
    }

    private void setupQueryViews() {
        queryLayout = (LinearLayout) rootView.findViewById(R.id.llayout_xingquan_chaxun);
        // The date bar and query button are hidden here and shown only when switchTab selects the
        // history tab.
        queryLayout.setVisibility(View.GONE);

        startDateEdit = (EditText) rootView.findViewById(R.id.edit_qsrq);
        endDateEdit = (EditText) rootView.findViewById(R.id.edit_zzrq);

        // Both date fields and the button go to onClick, which opens the date picker or sends the
        // history query.
        startDateEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);

        queryButton = (Button) rootView.findViewById(R.id.btn_xingquan_chaxun);
        queryButton.setOnClickListener(this);
        queryButton.setVisibility(View.GONE);
    }

    // =========================================================================
    // Lifecycle overrides
    // =========================================================================

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, only the current tab is redrawn from cached data; no
        // new request is sent here.
        if (!hidden) {
            // Refresh the current tab
            if (currentTab == 0) {
                refreshPositions(true);
            } else if (currentTab == 1) {
                refreshEntrustList();
            } else if (currentTab == 2) {
                refreshExerciseList();
            } else if (currentTab == 3) {
                refreshHistoryList();
            }
        } else {
            // Dialogs are dismissed on hide so none stays over a hidden page.
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
            if (exerciseDialog != null) {
                exerciseDialog.dismiss();
            }
            if (datePickerDialog != null) {
                datePickerDialog.dismiss();
            }
        }
        // Runs on both show and hide, so a loading dialog never survives a visibility change.
        dismissLoading();
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Refreshes only while isHidden() is false.
        if (!isHidden()) {
            // Same per-tab redraw as onHiddenChanged, using data PbTradeData already holds.
            if (currentTab == 0) {
                refreshPositions(true);
            } else if (currentTab == 1) {
                refreshEntrustList();
            } else if (currentTab == 2) {
                refreshExerciseList();
            } else if (currentTab == 3) {
                refreshHistoryList();
            }
        }
        // Clears any loading dialog left from before the pause, whose reply may have been missed
        // while the handler was unregistered.
        dismissLoading();
        // Registers this fragment's handler so that trade replies reach it. It is set to null
        // again in onPause().
        PbJYDataManager.getInstance().setHandler(messageHandler);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Dismisses every dialog this fragment may hold before the base class finishes
        // destruction.
        dismissLoading();
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
        if (exerciseDialog != null) {
            exerciseDialog.dismiss();
        }
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        dismissLoading();
        // Unregistering means trade replies that arrive while paused are not handled here;
        // onResume redraws from cached data instead.
        PbJYDataManager.getInstance().setHandler(null);
        super.onPause();
    }

    // =========================================================================
    // Subscribe
    // =========================================================================

    private void submitSubscribe() {
        // Collects each option contract and its underlying once, so the subscribe request holds no
        // repeated market and code pairs.
        ArrayList<PbCodeInfo> subscribeList = new ArrayList<>();

        if (options != null) {
            int count = options.size();
            for (int i = 0; i < count; i++) {
                PbOption option = options.get(i);
                short marketId = option.hqMarket;
                String code = option.hqCode;

                // Duplicates are found by linear search with the code compared without regard to
                // case, so two options with the same market and code differing only in case add
                // one entry.
                boolean needAdd = true;
                for (int j = 0; j < subscribeList.size(); j++) {
                    if (marketId == subscribeList.get(j).MarketID
                            && code.equalsIgnoreCase(subscribeList.get(j).ContractID)) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    subscribeList.add(new PbCodeInfo(marketId, code));
                }

                // The option's quote record is needed to find its underlying; when getData fails,
                // the underlying search is skipped but the option code is still subscribed.
                PbStockRecord record = new PbStockRecord();
                boolean isGood = PbHQDataManager.getInstance().getHQData_QQ().getData(record, marketId, code, false);

                PbStockRecord bdRecord = new PbStockRecord();
                // searchBiaoDi fills bdRecord from the option's StockMarket and StockCode; when it
                // returns false, no underlying entry is added.
                if (isGood && PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(bdRecord,
                        record.OptionRecord.StockMarket, record.OptionRecord.StockCode)) {
                    boolean addBD = true;
                    for (int k = 0; k < subscribeList.size(); k++) {
                        if (bdRecord.MarketID == subscribeList.get(k).MarketID
                                && bdRecord.ContractID.equalsIgnoreCase(subscribeList.get(k).ContractID)) {
                            addBD = false;
                            break;
                        }
                    }
                    if (addBD) {
                        subscribeList.add(new PbCodeInfo(bdRecord.MarketID, bdRecord.ContractID));
                    }
                }
            }
        }

        // Each entry is itself a JSON string with the market number under "2" and the code under
        // "3", added to the array in string form.
        PbJSONArray codeArray = new PbJSONArray();
        for (int i = 0; i < subscribeList.size(); i++) {
            PbCodeInfo info = subscribeList.get(i);
            PbJSONObject codeEntry = new PbJSONObject();
            codeEntry.put("2", PbSTD.IntToString(info.MarketID), false);
            codeEntry.put("3", info.ContractID, false);
            codeArray.add(codeEntry.getString());
        }

        PbJSONObject request = new PbJSONObject();
        // The array string is stored under "1"; the request body is then this object's JSON text.
        request.put("1", codeArray.getString(), true);
        String content = request.toJSONString();

        // Without a quote service, no subscribe is sent and the built request is dropped.
        if (hqService != null) {
            hqService.HQSubscribe(requestModuleId, requestFunctionId, 0, content);
        }
    }

    // =========================================================================
    // Business operations
    // =========================================================================

    /**
     * 查询持仓 WTQuStock
     */
    public void queryPositions() {
        // Every query below returns at once when there is no current trade data or its login flag
        // is false.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }

        int cid = tradeData.cid;
        // Null parameters ask for the holdings of the current connection cid; the reply is the
        // 6014 branch in messageHandler.
        tradeService.WTQuStock(requestModuleId, requestFunctionId, cid, null);
    }

    /**
     * 查询选中合约的可行权数量 WTRequest 6102
     */
    public void queryExercisableCount() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }

        // The count can only be asked for a tapped holding; otherwise nothing is sent and the
        // dialog keeps showing "--".
        if (selectedEntrust == null) {
            return;
        }

        String stockCode = selectedEntrust.getAsString("63");
        String marketId = selectedEntrust.getAsString("54");
        // Both account values come from the trade data by market, so they follow the tapped
        // holding's market.
        String gddm = tradeData.GetGDZHFromMarket(marketId);
        String cljgdm = tradeData.GetXWHFromMarket(marketId);

        JSONObject params = new JSONObject();
        params.put("63", stockCode);
        params.put("54", marketId);
        params.put("52", gddm);
        params.put("161", cljgdm);

        tradeService.WTRequest(requestModuleId, requestFunctionId,
                tradeData.cid, 6102, params.toJSONString());
    }

    /**
     * 发送行权委托 WTRequest 6100
     *
     * @param qty 行权数量
     */
    public void requestExercise(String qty) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }

        if (selectedEntrust == null) {
            return;
        }

        // Code and market come from selectedEntrust, not from selectedRecord, so a record replaced
        // in showExerciseConfirm does not change what is sent.
        String stockCode = selectedEntrust.getAsString("63");
        String marketId = selectedEntrust.getAsString("54");
        String gddm = tradeData.GetGDZHFromMarket(marketId);
        String cljgdm = tradeData.GetXWHFromMarket(marketId);

        JSONObject params = new JSONObject();
        params.put("54", marketId);
        params.put("63", stockCode);
        // The quantity is sent as the raw text from the dialog input; no number check happens
        // before the request.
        params.put("230", qty);
        params.put("52", gddm);
        params.put("161", cljgdm);
        params.put("261", "1");
        params.put("117", "1");
        params.put("119", "1");

        // The result comes back as functionNO 6100; on success the handler asks for holdings again
        // after a delay.
        tradeService.WTRequest(requestModuleId, requestFunctionId,
                tradeData.cid, 6100, params.toJSONString());
    }

    /**
     * 查询行权委托列表 ListQuery 6103
     */
    public void queryEntrustList() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }

        // The reply is handled by the 6103 branch, which calls refreshEntrustList.
        PbJYDataManager.getInstance().Request_ListQuery(
                6103,
                requestModuleId, requestFunctionId, tradeData.cid, null);
    }

    /**
     * 发送撤单 WTRequest 6101
     */
    public void cancelEntrust(JSONObject entrust) {
        // Values are read from the tapped order first; unlike the query methods, only a null trade
        // data stops the request and the login flag is not checked.
        String marketId = entrust.getAsString("54");
        String price = entrust.getAsString("65");
        String qty = entrust.getAsString("162");

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }

        String gddm = tradeData.GetGDZHFromMarket(marketId);
        String cljgdm = tradeData.GetXWHFromMarket(marketId);

        JSONObject params = new JSONObject();
        params.put("54", marketId);
        params.put("65", price);
        params.put("162", qty);
        params.put("52", gddm);
        params.put("161", cljgdm);

        // Success leads to the 6101 branch, which asks for the order list again after a delay.
        tradeService.WTRequest(requestModuleId, requestFunctionId,
                tradeData.cid, 6101, params.toJSONString());
    }

    /**
     * 查询行权结果 ListQuery 6107
     */
    public void queryExerciseList() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }

        // The reply is handled by the 6107 branch, which calls refreshExerciseList.
        PbJYDataManager.getInstance().Request_ListQuery(
                6107,
                requestModuleId, requestFunctionId, tradeData.cid, null);
    }

    /**
     * 查询历史行权 ListQuery 6108 (带日期范围)
     */
    public void queryHistoryExercise(String dateFrom, String dateTo) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData || !tradeData.mTradeLoginFlag) {
            return;
        }

        // Both dates are yyyymmdd strings from the date fields; onClick checks their order before
        // calling this method.
        JSONObject params = new JSONObject();
        params.put("171", dateFrom);
        params.put("172", dateTo);

        PbJYDataManager.getInstance().Request_ListQuery(
                6108,
                requestModuleId, requestFunctionId, tradeData.cid, params.toJSONString());
    }

    // =========================================================================
    // Data refresh
    // =========================================================================

    public void refreshPositions(boolean bForceRefresh) {
        // Does nothing unless the holdings tab is showing.
        if (currentTab == 0) {
            // A forced refresh rebuilds the whole list from holdings, while a plain refresh only
            // updates prices and the computed value of rows already listed.
            if (bForceRefresh) {
                loadPositionOptions();
                // An empty result still installs a list, so the adapter never keeps rows from an
                // earlier load.
                if (options != null && !options.isEmpty()) {
                    positionAdapter.setOptions(options);
                } else {
                    options = new ArrayList<PbOption>();
                    positionAdapter.setOptions(options);
                }
                positionAdapter.notifyDataSetChanged();
            } else {
                // Reached from the 1002 branch when new quote data arrives for the holdings tab.
                updatePositionValues();
            }
        }
    }

    public void updatePositionValues() {
        // Caches the underlying records fetched during this pass, so options sharing one
        // underlying look it up once.
        ArrayList<PbStockRecord> udlyRecords = new ArrayList<PbStockRecord>();

        // Nothing to update before loadPositionOptions has filled the list.
        if (options == null || options.isEmpty()) {
            return;
        }

        int count = options.size();
        for (int i = 0; i < count; i++) {
            PbOption option = options.get(i);
            if (option == null) {
                continue;
            }
            PbStockRecord record = new PbStockRecord();
            PbStockRecord bdRecord = new PbStockRecord();

            // Unlike the other getData calls here, the last argument is true, and isbNewUpdated
            // below is read from the record it fills.
            boolean isGood = PbHQDataManager.getInstance().getHQData_QQ()
                    .getData(record, option.hqMarket, option.hqCode, true);

            if (isGood) {
                boolean isFudongNew = record.HQRecord.isbNewUpdated();

                boolean exitInList = false;
                PbStockRecord finalBDRecord = null;
                // Matches on the underlying market and code that loadPositionOptions stored in the
                // option.
                for (int j = 0; j < udlyRecords.size(); j++) {
                    PbStockRecord tmpBD = udlyRecords.get(j);
                    if (tmpBD.MarketID == option.targetHqMarket &&
                            tmpBD.ContractID.equalsIgnoreCase(option.targetHqCode)) {
                        exitInList = true;
                        finalBDRecord = tmpBD;
                        break;
                    }
                }

                boolean isBiaodiNew = false;
                // On a cache miss the underlying is fetched and cached; if that fails, this option
                // is skipped and its row keeps its old values.
                if (!exitInList || finalBDRecord == null) {
                    boolean getDataSucBD = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(bdRecord,
                            option.targetHqMarket, option.targetHqCode, true);
                    if (!getDataSucBD) {
                        continue;
                    }
                    isBiaodiNew = bdRecord.HQRecord.isbNewUpdated();
                    udlyRecords.add(bdRecord);
                    finalBDRecord = bdRecord;
                } else {
                    isBiaodiNew = finalBDRecord.HQRecord.isbNewUpdated();
                }

                // A row is redrawn only if the option or its underlying has new data.
                if (isFudongNew || isBiaodiNew) {
                    option.setMlatestprice(QuoteFormatter.getFieldTextOf(record, 5));

                    // Field 5 of the underlying is the price used against the strike below, the
                    // same field loadPositionOptions uses.
                    float biaodiPrice = QuoteFormatter.getFieldValue(5, finalBDRecord);
                    float strikePrice = record.OptionRecord.StrikePrice;

                    double fudongyk = 0;
                    // OptionCP 0 takes underlying minus strike, OptionCP 1 takes strike minus
                    // underlying, and any other value leaves 0.
                    if (record.OptionRecord.OptionCP == 0) {
                        fudongyk = (biaodiPrice - strikePrice);
                    } else if (record.OptionRecord.OptionCP == 1) {
                        fudongyk = (strikePrice - biaodiPrice);
                    }

                    // Example: underlying 2.5, strike 2.4, OptionCP 0, StrikeUnit 10000 and a
                    // holding of 3 give 0.1 * 10000 * 3 = 3000, shown as "3000.00" up to float
                    // rounding.
                    fudongyk = fudongyk * record.OptionRecord.StrikeUnit
                            * PbSTD.StringToValue(option.getMchicang().toString());
                    option.setFudongyk(String.format("%.2f", fudongyk));

                    // Only the row at index i is rebound by calling getView with its current child
                    // view, instead of notifying the whole adapter; the child index is i minus the
                    // first visible position.
                    View view = positionListView.getChildAt(i - positionListView.getFirstVisiblePosition());
                    positionAdapter.getView(i, view, positionListView);
                }
            }
        }
    }

    public void refreshEntrustList() {
        // Acts only while the order tab is current, and reloads from PbTradeData before redrawing.
        if (currentTab == 1) {
            loadEntrustOptions();
            if (entrustList != null && !entrustList.isEmpty()) {
                entrustAdapter.setItems(entrustList);
            } else {
                entrustList = new JSONArray();
                entrustAdapter.setItems(entrustList);
            }
            // notifyDataSetChanged runs in both branches, so the list always redraws after the
            // reload.
            entrustAdapter.notifyDataSetChanged();
        }
    }

    public void refreshExerciseList() {
        // Same pattern for the results tab; the history tab uses the same adapter through
        // refreshHistoryList.
        if (currentTab == 2) {
            loadExerciseData();
            if (exerciseList != null && !exerciseList.isEmpty()) {
                exerciseAdapter.setItems(exerciseList);
            } else {
                exerciseList = new JSONArray();
                exerciseAdapter.setItems(exerciseList);
            }
            exerciseAdapter.notifyDataSetChanged();
        }
    }

    public void refreshHistoryList() {
        if (currentTab == 3) {
            // Closes the loading dialog opened by the history query button before redrawing.
            dismissLoading();
            loadHistoryExerciseData();
            if (exerciseList != null && !exerciseList.isEmpty()) {
                exerciseAdapter.setItems(exerciseList);
            } else {
                exerciseList = new JSONArray();
                exerciseAdapter.setItems(exerciseList);
            }
            exerciseAdapter.notifyDataSetChanged();
        }
    }

    // =========================================================================
    // Data loading from PbTradeData
    // =========================================================================

    public int loadPositionOptions() {
        // Rebuilds options and optionEntrusts together and returns how many holdings passed the
        // exercise filter.
        int optionCount = 0;
        // Both lists are cleared in place, so adapters holding these objects see the change on
        // their next redraw.
        options.clear();
        optionEntrusts.clear();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // Reads the holdings most recently stored in PbTradeData; the 6014 reply is what leads
            // here through refreshPositions.
            holdStock = tradeData.GetHoldStock();
            if (holdList == null) {
                holdList = new JSONArray();
            }
            holdList = (JSONArray) holdStock.get("data");

            if (holdList != null) {
                int count = holdList.size();
                for (int i = 0; i < count; i++) {
                    PbOption option = new PbOption();
                    JSONObject jsonObject = (JSONObject) holdList.get(i);

                    boolean isBaodi = false;
                    // When this field reads 1, the row gets the alternate icons and setBDBZ(true),
                    // which also blanks its deposit value further down.
                    if (PbSTD.StringToValue(jsonObject.getAsString("125")) == 1) {
                        isBaodi = true;
                    }
                    if (isBaodi) {
                        option.setImage_three(R.drawable.pb_position_bei);
                    } else {
                        option.setImage_three(R.drawable.pb_position_bao);
                    }
                    option.setBDBZ(isBaodi);

                    boolean isMai = false;
                    // A value of 0 here sets isMai, which decides the icon, the remaining-days
                    // text and whether the row can be exercised.
                    if (PbSTD.StringToValue(jsonObject.getAsString("112")) == 0) {
                        isMai = true;
                    }
                    if (isBaodi) {
                        option.setImage_one(R.drawable.pb_position_beidui);
                    } else if (isMai) {
                        option.setImage_one(R.drawable.pb_position_quanli);
                    } else {
                        option.setImage_one(R.drawable.pb_position_yiwu);
                    }
                    option.setMMBZ(isMai);

                    String chicang = jsonObject.getAsString("135");
                    // The (int) cast drops any fraction, so "12.7" becomes "12" for display, while
                    // chicangf keeps the full value for the exercise check.
                    option.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(chicang)));
                    float chicangf = PbSTD.StringToValue(chicang);

                    PbStockRecord record = new PbStockRecord();
                    String stockName = jsonObject.getAsString("64");
                    String stockCode = jsonObject.getAsString("63");
                    String marketId = jsonObject.getAsString("54");

                    // An empty or missing name falls back to the code.
                    if (stockName == null || stockName.isEmpty()) {
                        stockName = stockCode;
                    }
                    StringBuilder tmpStockName = new StringBuilder();
                    ArrayList<String> replaceNames = new ArrayList<String>();
                    // When splitName gives two parts, they are joined on two lines; otherwise the
                    // name is used as it is.
                    if (MarketTypeUtil.splitName(stockName, replaceNames)) {
                        tmpStockName.append(replaceNames.get(0)).append("\n").append(replaceNames.get(1));
                        stockName = tmpStockName.toString();
                    }
                    option.setMname(stockName);

                    StringBuffer dstCode = new StringBuffer();
                    // Converts trade market and code into the quote market number and quote code
                    // that the quote cache and subscribe request use.
                    int hqMarketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                            marketId, stockCode, dstCode, new StringBuffer());
                    String hqCode = dstCode.toString();
                    option.hqMarket = (short) hqMarketId;
                    option.hqCode = hqCode;

                    boolean isGood = PbHQDataManager.getInstance().getHQData_QQ()
                            .getData(record, (short) hqMarketId, hqCode, false);

                    // A holding without a cached quote is left out entirely, so it cannot be
                    // exercised from this list until quote data exists.
                    if (!isGood) {
                        continue;
                    }

                    String averagePrice = jsonObject.getAsString("136");
                    // With PriceDecimal 3 the format becomes "%.4f", one more decimal than the
                    // quote, so "1.2" shows as "1.2000"; with PriceDecimal 0 the raw text is kept.
                    if (record.PriceDecimal != 0) {
                        String format = String.format("%%.%df", record.PriceDecimal + 1);
                        averagePrice = String.format(format, PbSTD.StringToValue(averagePrice));
                    }
                    option.setAverateprice(averagePrice);

                    QuoteFormatter.getFieldValue(5, record);
                    // Writes the latest price back into the holdings object under "138", changing
                    // the data held by PbTradeData.
                    jsonObject.put("138", QuoteFormatter.getFieldTextOf(record, 5));
                    option.setMlatestprice(QuoteFormatter.getFieldTextOf(record, 5));

                    double fudongyk = 0;
                    PbStockRecord bdRecord = new PbStockRecord();
                    // The underlying is found from the option's StockMarket and StockCode; when
                    // not found, the target fields keep their previous values and bdRecord stays
                    // unfilled.
                    if (PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(bdRecord, record.OptionRecord.StockMarket,
                            record.OptionRecord.StockCode)) {
                        option.targetHqMarket = bdRecord.MarketID;
                        option.targetHqCode = bdRecord.ContractID;
                    }
                    float biaodiPrice = QuoteFormatter.getFieldValue(5, bdRecord);
                    float strikePrice = record.OptionRecord.StrikePrice;

                    // Same formula as updatePositionValues, multiplied by the holding size.
                    if (record.OptionRecord.OptionCP == 0) {
                        fudongyk = (biaodiPrice - strikePrice);
                    } else if (record.OptionRecord.OptionCP == 1) {
                        fudongyk = (strikePrice - biaodiPrice);
                    }
                    fudongyk = fudongyk * record.OptionRecord.StrikeUnit
                            * PbSTD.StringToValue(chicang);
                    option.setFudongyk(String.format("%.2f", fudongyk));

                    option.setMtruegangganlv("");
                    option.setMgangganlv("");
                    option.setImage_two(R.drawable.pb_position_qi);

                    String strikeDate = "";
                    // Without OptionRecord the due-time text stays empty.
                    if (record.OptionRecord != null) {
                        strikeDate = QuoteFormatter.getFieldTextOf(record, 308);
                    }
                    option.setmDueTime(strikeDate);

                    String cangcha = jsonObject.getAsString("137");
                    // When this field holds the string -99999999, the count is computed instead:
                    // holding minus GetDJSL, raised to 0 if negative; for example a holding of 5
                    // and GetDJSL 7 give 0.
                    if (cangcha.equalsIgnoreCase("-99999999")) {
                        int lsqsl = (int) PbSTD.StringToValue(jsonObject.getAsString("125"));
                        int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(
                                stockCode, marketId, isMai, lsqsl);
                        int cc = (int) PbSTD.StringToValue(jsonObject.getAsString("135")) - djsl;
                        if (cc < 0) {
                            cc = 0;
                        }
                        cangcha = PbSTD.IntToString(cc);
                    }
                    option.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(cangcha)));

                    String baozhengjin = jsonObject.getAsString("152");

                    int days = 0;
                    if (record.OptionRecord != null) {
                        days = QuoteFormatter.toDayCount(record.OptionRecord.StrikeDate);
                    }
                    option.setDays(days);
                    // Positive days give "剩余N天"; on day 0 the text depends on isMai; negative days
                    // leave the text empty.
                    if (days > 0) {
                        option.setMoldtime(String.format("剩余%d天", days));
                    } else if (days == 0) {
                        if (isMai) {
                            option.setMoldtime("剩余0天");
                        } else {
                            option.setMoldtime("等待权利方行权");
                        }
                    } else {
                        option.setMoldtime("");
                    }

                    if (isBaodi) {
                        option.setBaoZJ("");
                    } else {
                        option.setBaoZJ(baozhengjin);
                    }

                    // isDateNotPast on the strike date decides whether the holding still counts as
                    // exercisable.
                    boolean isExpireDay = QuoteFormatter.isDateNotPast(record.OptionRecord.StrikeDate);
                    boolean canXQ = false;
                    // Only holdings that are isMai, have a strike date not past and a positive
                    // holding are listed; all others are dropped from both lists.
                    if (isMai && isExpireDay && chicangf > 0) {
                        canXQ = true;
                    }

                    if (canXQ) {
                        options.add(option);
                        optionCount++;
                        optionEntrusts.add(jsonObject);
                    }
                }
            }
        }
        return optionCount;
    }

    public void loadEntrustOptions() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // Replaces entrustList with the array PbTradeData returns; the order tab's adapter
            // then receives it in refreshEntrustList.
            entrustList = tradeData.GetFJYWT(false);
        }
    }

    public void loadExerciseData() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // Results come from the "data" entry of GetXQZP; the history tab loads GetXQLSZP into
            // the same field instead.
            JSONObject result = tradeData.GetXQZP();
            exerciseList = (JSONArray) result.get("data");
        }
    }

    public void loadHistoryExerciseData() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            JSONObject result = tradeData.GetXQLSZP();
            exerciseList = (JSONArray) result.get("data");
        }
    }

    // =========================================================================
    // Exercise confirm dialog
    // =========================================================================

    public void showExerciseConfirm() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Reads the count stored by the 6102 reply, or the empty object set by the row click.
        JSONObject kxqslJson = tradeData.GetKXQSL();

        JSONArray kxqslList = null;
        if (kxqslJson != null) {
            kxqslList = (JSONArray) kxqslJson.get("data");
        }

        JSONObject tempKxqslJson = null;
        // Only the first element of the count data is used.
        if (kxqslList != null && kxqslList.size() > 0) {
            tempKxqslJson = (JSONObject) kxqslList.get(0);
        }

        String qty = "";
        // Defaults to the tapped record's name; the count reply may replace the record below.
        String dstGPDM = selectedRecord.HQRecord.ContractID;
        short dstGPSC = selectedRecord.HQRecord.MarketID;
        String gpmc = selectedRecord.ContractName;

        if (tempKxqslJson != null) {
            // When this field is empty, the value under "130" is used as the count instead.
            qty = tempKxqslJson.getAsString("262");
            if (qty == null || qty.isEmpty()) {
                qty = tempKxqslJson.getAsString("130");
            }

            PbStockRecord stockRecord = new PbStockRecord();
            String stockCode = tempKxqslJson.getAsString("63");
            String marketID = tempKxqslJson.getAsString("54");
            // The code and market in the count reply are turned into the quote market, and a
            // successful lookup replaces selectedRecord.
            short marketId = (short) PbTradeData.GetHQMarketFromTradeMarket(marketID, stockCode);

            boolean isGood = PbHQDataManager.getInstance().getHQData_QQ()
                    .getData(stockRecord, marketId, stockCode, false);

            if (isGood) {
                selectedRecord = stockRecord;
                gpmc = selectedRecord.ContractName;
            }
        }

        String displayQty;
        // A missing count shows "--" and leaves the input empty.
        if (qty != null && !qty.isEmpty()) {
            displayQty = qty;
        } else {
            displayQty = "--";
            qty = "";
        }

        String message = String.format("%s\n可行权数量：%s", gpmc, displayQty);

        if (exerciseDialog == null) {
            exerciseDialog = new AlertDialogBuilder(hostActivity).builder();
        }
        // Clearing first lets the second call, after the count reply, refill the dialog already
        // open instead of stacking another one.
        exerciseDialog.clear();
        exerciseDialog.setMsg(message);
        // The count is placed in the input as its default, and the user can edit it before
        // confirming.
        exerciseDialog.setInputText(qty);
        exerciseDialog.setCanceledOnTouchOutside(false)
                .setPositiveButton("确认行权", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // The amount sent is the text in the input at press time, not the
                            // count shown in the message.
                            String data = exerciseDialog.getInputText();
                            // A negative result opens a warning on cancelDialog with the computed
                            // value; a zero or positive result sends the order at once.
                            double profit = calcExerciseProfit(PbSTD.StringToInt(data));
                            if (profit < 0) {
                                final String msg = String.format("当前合约价值为%.2f小于0，若您行权会给您带来损失，是否继续行权？", profit);
                                if (cancelDialog != null) {
                                    cancelDialog.dismiss();
                                } else {
                                    cancelDialog = new AlertDialogBuilder(hostActivity).builder();
                                }
                                cancelDialog.clear();
                                cancelDialog.setTitle("提示")
                                        .setMsg(msg)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("继续行权", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The same typed text is sent if the user chooses to
                                                // continue.
                                                requestExercise(data);
                                            }
                                        })
                                        .setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // do nothing
                                            }
                                        })
                                        .show();
                            } else {
                                requestExercise(data);
                            }
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // do nothing
                        }
                    }).show();
    }

    // 可行权数量返回后弹出行权确认框
    private void onExerciseSuccess() {
        // Called when the 6102 reply succeeds, refilling the dialog with the count that has just
        // been stored.
        showExerciseConfirm();
    }

    /**
     * Same formula as the holdings rows but multiplied by the requested quantity: underlying 2.3,
     * strike 2.4, OptionCP 0, StrikeUnit 10000 and 2 contracts give -0.1 * 10000 * 2 = -2000,
     * which triggers the warning.
     */
    public double calcExerciseProfit(int sls) {
        double fudongyk = 0;

        PbStockRecord bdRecord = new PbStockRecord();
        // The underlying is looked up again from selectedRecord, so it follows any replacement
        // made in showExerciseConfirm.
        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(bdRecord, selectedRecord.OptionRecord.StockMarket,
                selectedRecord.OptionRecord.StockCode);
        float biaodiPrice = QuoteFormatter.getFieldValue(5, bdRecord);
        float strikePrice = selectedRecord.OptionRecord.StrikePrice;

        if (selectedRecord.OptionRecord.OptionCP == 0) {
            fudongyk = (biaodiPrice - strikePrice);
        } else if (selectedRecord.OptionRecord.OptionCP == 1) {
            fudongyk = (strikePrice - biaodiPrice);
        }
        return fudongyk * selectedRecord.OptionRecord.StrikeUnit * sls;
    }

    // =========================================================================
    // Tab switching
    // =========================================================================

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio IDs not listed leave the tab unchanged.
        switch (checkedId) {
            case R.id.rb_xqcc:
                switchTab(0);
                break;
            case R.id.rb_xqwt:
                switchTab(1);
                break;
            case R.id.rb_xqzp:
                switchTab(2);
                break;
            case R.id.rb_lsxqzp:
                switchTab(3);
                break;
        }
    }

    private void switchTab(int tab) {
        switch (tab) {
            case 0:
                // Selecting the tab already showing does nothing, so no duplicate request is sent.
                if (currentTab != tab) {
                    // The request is sent first, and currentTab is set before refreshPositions,
                    // since that method ignores any other tab; the redraw shows cached data until
                    // the reply refreshes it.
                    queryPositions();
                    currentTab = tab;
                    positionHeader.setVisibility(View.VISIBLE);
                    entrustHeader.setVisibility(View.GONE);
                    exerciseHeader.setVisibility(View.GONE);
                    queryLayout.setVisibility(View.GONE);
                    queryButton.setVisibility(View.GONE);

                    positionListView.setVisibility(View.VISIBLE);
                    entrustListView.setVisibility(View.GONE);
                    exerciseListView.setVisibility(View.GONE);
                    refreshPositions(true);
                }
                break;
            case 1:
                if (currentTab != tab) {
                    queryEntrustList();
                    currentTab = tab;
                    positionHeader.setVisibility(View.GONE);
                    entrustHeader.setVisibility(View.VISIBLE);
                    exerciseHeader.setVisibility(View.GONE);
                    queryLayout.setVisibility(View.GONE);
                    queryButton.setVisibility(View.GONE);

                    positionListView.setVisibility(View.GONE);
                    entrustListView.setVisibility(View.VISIBLE);
                    exerciseListView.setVisibility(View.GONE);
                    refreshEntrustList();
                }
                break;
            case 2:
                if (currentTab != tab) {
                    queryExerciseList();
                    currentTab = tab;
                    positionHeader.setVisibility(View.GONE);
                    entrustHeader.setVisibility(View.GONE);
                    exerciseHeader.setVisibility(View.VISIBLE);
                    queryLayout.setVisibility(View.GONE);
                    queryButton.setVisibility(View.GONE);

                    positionListView.setVisibility(View.GONE);
                    entrustListView.setVisibility(View.GONE);
                    exerciseListView.setVisibility(View.VISIBLE);
                    refreshExerciseList();
                }
                break;
            case 3:
                if (currentTab != tab) {
                    // Set default date range: 1 month ago to today
                    Calendar cal = Calendar.getInstance();
                    // Calendar months start at 0, hence the + 1 for display and the - 1 when
                    // opening the picker.
                    endYear = cal.get(Calendar.YEAR);
                    endMonth = cal.get(Calendar.MONTH) + 1;
                    endDay = cal.get(Calendar.DAY_OF_MONTH);

                    String mm = String.valueOf(endMonth);
                    String dd = String.valueOf(endDay);
                    // Single-digit parts get a leading zero, so month 7 and day 9 give "07" and
                    // "09" in the yyyymmdd string.
                    if (endMonth < 10) mm = "0" + mm;
                    if (endDay < 10) dd = "0" + dd;
                    endDate = String.format("%d%s%s", endYear, mm, dd);

                    // Moving back one month lets Calendar clamp the day: day 31 falls to the last
                    // day of a shorter previous month.
                    cal.add(Calendar.MONTH, -1);
                    startYear = cal.get(Calendar.YEAR);
                    startMonth = cal.get(Calendar.MONTH) + 1;
                    startDay = cal.get(Calendar.DAY_OF_MONTH);

                    mm = String.valueOf(startMonth);
                    dd = String.valueOf(startDay);
                    if (startMonth < 10) mm = "0" + mm;
                    if (startDay < 10) dd = "0" + dd;
                    startDate = String.format("%d%s%s", startYear, mm, dd);

                    // The edit fields show the form returned by QuoteFormatter.formatDateString,
                    // while startDate and endDate keep the raw strings for the request.
                    startDateEdit.setText(QuoteFormatter.formatDateString(startDate));
                    endDateEdit.setText(QuoteFormatter.formatDateString(endDate));

                    currentTab = tab;
                    positionHeader.setVisibility(View.GONE);
                    entrustHeader.setVisibility(View.GONE);
                    exerciseHeader.setVisibility(View.VISIBLE);
                    queryLayout.setVisibility(View.VISIBLE);
                    queryButton.setVisibility(View.VISIBLE);

                    positionListView.setVisibility(View.GONE);
                    entrustListView.setVisibility(View.GONE);
                    exerciseListView.setVisibility(View.VISIBLE);
                    // No history query is sent on tab change; only the query button sends one, so
                    // this shows the cached history.
                    refreshHistoryList();
                }
                break;
        }
    }

    // =========================================================================
    // Loading dialog
    // =========================================================================

    protected void showLoading() {
        // dismissLoading nulls the dialog only if it is showing, so a dialog that was cancelled by
        // the user is not null and is reused here.
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(hostActivity, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_hq_progress_list_loading);
            TextView text = (TextView) loadingDialog.findViewById(R.id.loading_text);
            text.setText("请求中，请稍候......");
            // Cancelable, so the user can close the wait without a reply.
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    protected void dismissLoading() {
        // Drops the dialog after closing it, so the next showLoading builds a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // =========================================================================
    // Online timeout
    // =========================================================================

    private void showOnlineTimeout() {
        dismissLoading();
        // A new dialog is built each time and is not kept in a field, so lifecycle methods do not
        // dismiss it.
        new AlertDialogBuilder(hostActivity).builder()
                .setTitle("提示")
                .setMsg("在线时间超时，请重新登录")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent param = new Intent();
                        // Runs UI command 802002 from this activity with an empty intent when the
                        // user confirms.
                        PbUICommand command = new PbUICommand(802002, hostActivity, param, false);
                        PbUIManager.getInstance().execUICommand(command);
                    }
                }).show();
    }

    // =========================================================================
    // Click handlers
    // =========================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker opens on the stored date of the field being edited, converting the month
            // back to Calendar's 0-based form.
            case R.id.edit_qsrq:
                pickingStart = true;
                datePickerDialog = new DatePickerDialog(hostActivity, dateSetListener,
                        startYear, startMonth - 1, startDay);
                datePickerDialog.show();
                break;
            case R.id.edit_zzrq:
                pickingStart = false;
                datePickerDialog = new DatePickerDialog(hostActivity, dateSetListener,
                        endYear, endMonth - 1, endDay);
                datePickerDialog.show();
                break;
            case R.id.btn_xingquan_chaxun:
                // Dates are compared by year, then month, then day; equal start and end dates are
                // accepted.
                boolean startFlag = true;
                if (startYear > endYear) {
                    startFlag = false;
                } else if (startYear == endYear) {
                    if (startMonth > endMonth) {
                        startFlag = false;
                    } else if (startMonth == endMonth) {
                        if (startDay > endDay) {
                            startFlag = false;
                        }
                    }
                }
                // A reversed range shows a toast and sends nothing.
                if (!startFlag) {
                    Toast.makeText(hostActivity, "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The loading dialog is closed again in the 6108 branch or by refreshHistoryList.
                showLoading();
                queryHistoryExercise(startDate, endDate);
                break;
        }
    }

    // =========================================================================
    // Date picker
    // =========================================================================

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Writes the start or end fields based on pickingStart, which onClick set when opening
            // the picker.
            if (pickingStart) {
                startYear = year;
                // The picker's month is 0-based, so 1 is added before the value is stored and
                // padded.
                startMonth = monthOfYear + 1;
                startDay = dayOfMonth;
                String mm = String.valueOf(startMonth);
                String dd = String.valueOf(startDay);
                if (startMonth < 10) {
                    mm = "0" + mm;
                }
                if (startDay < 10) {
                    dd = "0" + dd;
                }
                // Only the fields and text change here; the history query waits for the button.
                startDate = String.format("%d%s%s", startYear, mm, dd);
                startDateEdit.setText(QuoteFormatter.formatDateString(startDate));
            } else {
                endYear = year;
                endMonth = monthOfYear + 1;
                endDay = dayOfMonth;
                String mm = String.valueOf(endMonth);
                String dd = String.valueOf(endDay);
                if (endMonth < 10) {
                    mm = "0" + mm;
                }
                if (endDay < 10) {
                    dd = "0" + dd;
                }
                endDate = String.format("%d%s%s", endYear, mm, dd);
                endDateEdit.setText(QuoteFormatter.formatDateString(endDate));
            }
        }
    };

    // =========================================================================
    // Message handler
    // =========================================================================

    private TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // When preHandleMessage returns false, the message is dropped before any field is
            // read.
            if (!preHandleMessage(msg)) {
                return;
            }
            int moduleID = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            bundle.getInt("requestNO");
            int functionNO = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            // For module 90002, replies whose reservId is not the current cid are ignored.
            if (moduleID == 90002) {
                if (reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                    return;
                }
            }
            switch (msg.what) {
                case 504:
                    showOnlineTimeout();
                    break;
                case 1000: {
                    // Every 1000 message without jData is ignored; the result code is read as an
                    // int from "1", and a negative code selects the error path.
                    if (jData != null) {
                        functionNO = bundle.getInt("functionNO");
                        String res = jData.getAsString("1");
                        int errCode = PbSTD.StringToInt(res);

                        // Holdings reply: on error its "2" text is shown; on success the list is
                        // rebuilt and then subscribed.
                        if (functionNO == 6014) {
                            // 持仓查询返回: 刷新列表并订阅行情
                            dismissLoading();
                            if (errCode < 0) {
                                String tip = (String) jData.get("2");
                                new AlertDialogBuilder(hostActivity).builder()
                                        .setTitle("提示").setMsg(tip).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            } else {
                                // The rebuild comes first because submitSubscribe reads the
                                // options list it fills.
                                refreshPositions(true);
                                submitSubscribe();
                            }
                        } else if (functionNO == 6102) {
                            // 可行权数量返回
                            dismissLoading();
                            // A failed count reply shows nothing, so the dialog keeps the count it
                            // already shows.
                            if (errCode >= 0) {
                                onExerciseSuccess();
                            }
                        } else if (functionNO == 6100) {
                            // 行权委托返回
                            dismissLoading();
                            // Exercise order reply: an error shows its "2" text; success triggers
                            // a delayed holdings refresh.
                            if (errCode < 0) {
                                String tip = (String) jData.get("2");
                                new AlertDialogBuilder(hostActivity).builder()
                                        .setTitle("提示").setMsg(tip).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            } else {
                                // 延时重新查询持仓并刷新列表
                                Timer timer = new Timer();
                                // Waits 1000 ms before asking for the holdings again after an
                                // exercise order is accepted. queryPositions runs on the timer
                                // thread, and only the view refresh is posted back to the
                                // handler's thread.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        this.cancel();
                                        queryPositions();
                                        messageHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshPositions(true);
                                            }
                                        });
                                    }
                                }, 1000);
                            }
                        } else if (functionNO == 6101) {
                            // 行权撤单返回
                            dismissLoading();
                            // Cancel reply: same pattern as the exercise reply, but the delayed
                            // step asks for the order list again and redraws the order tab.
                            if (errCode < 0) {
                                String tip = (String) jData.get("2");
                                new AlertDialogBuilder(hostActivity).builder()
                                        .setTitle("提示").setMsg(tip).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            } else {
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        this.cancel();
                                        queryEntrustList();
                                        messageHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshEntrustList();
                                            }
                                        });
                                    }
                                }, 1000);
                            }
                        } else if (functionNO == 6103) {
                            // 行权委托查询返回
                            dismissLoading();
                            if (errCode < 0) {
                                String tip = (String) jData.get("2");
                                new AlertDialogBuilder(hostActivity).builder()
                                        .setTitle("提示").setMsg(tip).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            } else {
                                // refreshEntrustList redraws only when the order tab is current.
                                refreshEntrustList();
                            }
                        } else if (functionNO == 6107) {
                            // 行权结果查询返回
                            dismissLoading();
                            if (errCode < 0) {
                                String tip = (String) jData.get("2");
                                new AlertDialogBuilder(hostActivity).builder()
                                        .setTitle("提示").setMsg(tip).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            } else {
                                // Redraws only when the results tab is current, so a reply
                                // arriving after a tab change leaves the list alone.
                                refreshExerciseList();
                            }
                        } else if (functionNO == 6108) {
                            // 历史行权结果查询返回
                            dismissLoading();
                            if (errCode < 0) {
                                String tip = (String) jData.get("2");
                                new AlertDialogBuilder(hostActivity).builder()
                                        .setTitle("提示").setMsg(tip).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            } else {
                                // Redraws only when the history tab is current; otherwise the
                                // loading dialog is still closed by dismissLoading above.
                                refreshHistoryList();
                            }
                        }
                    }
                }
                break;
                case 1002:
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    if (tradeData != null) {
                        // Quote pushes for module 90000 update prices on the holdings tab without
                        // rebuilding the list.
                        if (moduleID == 90000 && currentTab == 0) {
                            refreshPositions(false);
                        }
                        switch (functionNO) {
                            // For these two function numbers, the host activity is cast to
                            // PbBaseActivity, and jData and reservId are passed to
                            // processPopWindow.
                            case 56005:
                            case 56103:
                                PbBaseActivity activity = (PbBaseActivity) hostActivity;
                                activity.processPopWindow(jData, reservId);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    };
}
