/*
 * Drives an order-entry screen for one contract at a time: it shows the contract and its quotes,
 * takes price and amount input from custom keypads, and sends, splits, closes, reverses and
 * cancels orders through the trade data manager. Contract, quote and holdings state lives in
 * currentCode, currentStock, dataMap and countBuffer, and orderMode with chaoYiMode decides which
 * quote field fills the price. Requests store their ids in pendingRequestIds2 slots or in
 * pendingRequestIds. Replies return through messageHandler, which matches them by function number
 * and those ids, then refreshes labels, panels and the canSubmit gate. createView must have bound
 * the widgets before any refresh method runs, and onResume or onVisibilityChanged reload quotes,
 * holdings and orders and re-register the handler.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.DigitKeyboard;
import com.galrero.pbmobile.customui.EntrustListView;
import com.galrero.pbmobile.customui.LetterKeyboard;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.customui.SelfStockListView;
import com.galrero.pbmobile.customui.StockSearchPopup;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.trade.adapter.StockSearchAdapter2;
import com.galrero.pbmobile.trade.tradedetailpages.lists.PositionListView;
import com.galrero.pbmobile.trade.tradedetailpages.lists.TradeRecordListView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.OrderFlags;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as click listener for the main buttons, as checked-change listener for the three radio
 * groups in createView, and as touch listener for the flipper; onTouch returns false, so flipper
 * touches still reach the views inside it.
 */
public class OrderEntryFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView availableFundsLabel;
    private TextView bidPriceLabel;
    private TextView askPriceLabel;
    private TextView bidVolumeLabel;
    private TextView askVolumeLabel;
    private TextView feeView;
    private TextView maxQuantityView;
    private TextView closeCountText;
    private TextView holdLabelOne;
    private TextView frozenLabel;
    private TextView addNumTextOne;
    private TextView balanceLabel;
    private TextView addNumTextTwo;
    private View limitRow;
    private EditText priceEdit;
    private EditText amountEdit;
    private EditText conditionPriceEdit;
    private EditText conditionAmountEdit;
    private View marketRow;
    private View buyButton;
    private View holdRow;
    private View priceRow;
    private View addAmountView;
    private RadioGroup orderTypeGroup;
    private RadioButton limitOrderButton;
    private RadioButton marketOrderButton;
    public View rootView;
    LinearLayout contentLayout;
    ViewFlipper contentFlipper;
    public PbTradeLocalRecord localRecord;
    public PbTradeLocalRecord firstRecord;
    public PbTradeLocalRecord buyRecord;
    public PbTradeLocalRecord closeRecord;
    public PbTradeLocalRecord localCancelRecord;
    /**
     * Ids of order pieces still waiting for a reply. Each 6021 reply removes its id, and canSubmit
     * turns true again only when the list is empty.
     */
    public ArrayList<Integer> pendingRequestIds;
    ArrayList<PbStockSearchDataItem> allSearchItems;
    ArrayList<PbStockSearchDataItem> matchedSearchItems;
    public ArrayList<String> selectedNames;
    View buttonLayout;
    private PbAutoScaleTextView contractNameText;
    private ImageView arrowIcon;
    private ArrayList<PbTradeZJRecord> fundFieldRecords;
    private TextView closeLabelOne;
    private TextView directionView;
    private TextView priceLabel;
    private TextView addNumTextTwoHint;
    private TextView[] fieldLabels;
    private TextView[] fieldValues;
    private CountKeyboardPopup2 countKeyboard;
    private PriceKeyboard amountKeypad;
    private DigitKeyboard digitKeyboard;
    private LetterKeyboard letterKeyboard;
    /**
     * Buy/sell side of the next order: submitOrder sets '0' for the buy button and '1' for the
     * sell button, and updateHoldInfo reads it to pick the price shown in custom mode.
     */
    private char orderDirection;
    /**
     * Open/close flag of the next order: submitOrder sets '1' only for the close type 205 and '0'
     * otherwise, and submitStockOrder sends it unchanged.
     */
    private char openCloseFlag;
    /**
     * Price text of the pending order, set in submitOrder from getQuantityDisplay, or from
     * marketPriceText when that returns "市价", and read later by submitStockOrder after the confirm
     * dialog.
     */
    private String entrustPrice;
    /**
     * initPage sets both account indexes to 802201, and every quote and trade request in this
     * class passes them as its first two ids.
     */
    private int accountIndex;
    private int accountSubIndex;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    private View addPriceView;
    private View customPriceView;
    private TextView openCountText;
    private TextView closeCountLabel;
    private RadioGroup openCloseGroup;
    private RadioGroup priceTypeGroup;
    private TextView sellButton;
    private RadioButton buyRadioButton;
    private RadioButton closeButton;
    private ImageView fokView;
    private ConditionOrderPopup modePopup;
    private EntrustListView entrustListView;
    private PositionListView holdDetailPage;
    private TradeRecordListView recordList;
    private SelfStockListView selfStockPanel;
    private PbZqTrendFiveView trendFiveView;
    private TrendDetailLayout trendDetailPanel;
    private TradeRecordListView holdStockTable;
    private ImageView quoteDetailView;
    /**
     * Clone of the latest holdings object made in loadHoldStock. updateHoldInfo,
     * refreshPositionLabels, splitOrderRecords and the close, reverse and fill handlers all index
     * its "data" rows by position.
     */
    private JSONObject dataMap;
    private JSONObject holdStockData;
    private JSONObject entrustData;
    private JSONArray entrustListData;
    private JSONObject fundData;
    private Dialog loadingDialog;
    private String marketPriceText;
    private AlertDialogBuilder alertDialog;
    /**
     * Request ids keyed by slot: 0 trend, 1 subscribe, 2 holdings, 3 ticks, 5 single order, 6 and
     * 8 max buy and sell quantity, 10 batch close, 12 cancel. The reply block in messageHandler
     * compares requestNO with these slots to route each answer. initPage sizes it at 20.
     */
    private int[] pendingRequestIds2;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjRecords;
    private AlertDialogBuilder dialogBuilder;
    private ArrayList<PbCodeInfo> codeList;
    private int codeIndex;
    /**
     * Four counts for showOrderCounts. 6044 replies fill them by request slot (6→0, 7→1, 8→2,
     * 9→3), and clearHoldCounts zeroes them on each price or contract change.
     */
    private int[] countValues;
    /**
     * Index of the panel now shown in contentFlipper. It uses the same numbers as switchPanel (0
     * five-level view, 1 positions, 2 orders, 3 trend detail, 4 self stocks), and the handler
     * checks it before refreshing a panel.
     */
    private int currentPage = 1;
    private boolean isRefreshing = false;
    private PbCodeInfo currentCode = null;
    private PbStockRecord currentStock = null;
    /**
     * Toggled by the FOK key in priceKeyListener and cleared by applyModeName for market modes. It
     * is never true together with amountEdited, since turning either on turns the other off.
     */
    public boolean autoPriceFlag = false;
    /**
     * Toggled by the FAK key in priceKeyListener; setFakVisible mirrors it onto fokView and the
     * keypad.
     */
    public boolean amountEdited = false;
    private int selectionIndex = 0;
    /**
     * Spot-side selection: 201 buy, 202 sell, 200 from the xhzd radio. updateOrderButtons uses it
     * to check a radio and enable only the matching order button.
     */
    private int buyOrderType = 201;
    /**
     * Non-spot order type chosen in priceTypeGroup: 203, 204 or 205. submitOrder takes the
     * auto-net path for 203 and sends a close for 205, and refreshPositionLabels picks its layout
     * by it.
     */
    private int openOrderType = 203;
    /**
     * Minimum price move used by every adjustAndFormat call on the form. refreshPriceUnit resets
     * it to 0.0001 and then overwrites it from the matching step-option row.
     */
    private float priceStep = 0.0001F;
    private int decimalDigits = 4;
    /**
     * Step for the amount +/- buttons, read from the DefaultOrderCount_AddNum_GJS preference with
     * a default of 1.
     */
    private int minVolume = 1;
    /**
     * Row of dataMap picked by a position tap, or -1 when none is picked. fillFromPosition toggles
     * it, and updateHoldInfo lets that row override holdMode.
     */
    private int selectedIndex = -1;
    /**
     * Market class chosen by applyModeName from MarketID (2 to 7) to pick the label and code
     * arrays. A MarketID outside its lists keeps the value from the previous contract.
     */
    private int marketType = 2;
    /**
     * Panel last selected through switchPanel, which returns at once when asked for this index. It
     * starts at 1 because createView puts the positions page into the flipper first.
     */
    public int panelType = 1;
    private boolean hasPendingCheck = false;
    /**
     * Timer of scheduleAutoPriceCheck. cancelDelayTimer cancels it before each new schedule, so
     * only the latest price change triggers a quantity query.
     */
    private Timer checkTimer = null;
    /**
     * Timeout timer of showLoadingDialog; each new dialog cancels the previous one.
     */
    private Timer delayTimer = null;
    private Timer refreshTimer = null;
    private int waitCount = 0;
    /**
     * Timer started by startRefreshTimer after a push update finds an order whose trigger
     * condition is close.
     */
    private Timer pollTimer = null;
    /**
     * Delay in milliseconds returned by computeTriggerDelay; startRefreshTimer uses it as both the
     * first delay and the period.
     */
    private long pendingPrice = 0L;
    private int retryCount = 0;
    /**
     * Number of tick rows requested by requestTickData.
     */
    int rowCount = 25;
    int initialOffset = rowCount - 5;
    /**
     * Pricing mode. -1 means the user typed a price; 0, 1 and 2 take the price from a quote field;
     * 3 and 4 use the fields read in getQuantityText cases 3 and 4; 9 makes getModeFlag return
     * '1'. applyModeName may also store codes from ConditionOrderPopup arrays.
     */
    private int orderMode = -1;
    /**
     * When true, the price is the quote of orderMode moved by one priceStep. setOrderModeIndex
     * always clears it, so callers that want to keep it must restore it afterwards.
     */
    private boolean chaoYiMode = false;
    private int priceMode = 1;
    private int volumeMode = 1;
    private int positionIndex = 0;
    /**
     * Position mode computed in updateHoldInfo from holdState, or from the selected row when one
     * is picked.
     */
    private int holdMode = 0;
    private int maxRows = 15;
    private int pageNo = 1;
    /**
     * False while an order or cancel request is in flight. showLoadingDialog clears it and replies
     * set it again; if it is still false when the loading timeout fires, a -2000 connect result is
     * sent.
     */
    private boolean canSubmit = true;

    // Keeps the cursor at the end of the edited text
    class CursorEndWatcher implements TextWatcher {
        private EditText editText;
        private TextView textView;

        public CursorEndWatcher(EditText editText, TextView textView) {
            this.editText = editText;
            this.textView = textView;
        }

        /**
         * Moves the cursor to the end after every change, so keys from the custom keypads, which
         * append to the text, keep landing at its end.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            int length = this.editText.getText().length();
            this.editText.setSelection(length);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    }

    /**
     * Receives every quote and trade message for this page. Messages are handled only when
     * preHandleMessage accepts them, and the switch on msg.what either handles a message and
     * returns, or, for cases 10 and 1000, breaks out to the reply-parsing block below.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData();
            Bundle data = msg.getData();
            if (data != null && preHandleMessage(msg)) {
                int moduleId = data.getInt("moduleId");
                int reservId = data.getInt("reservId");
                int requestNo = data.getInt("requestNO");
                int functionNo = data.getInt("functionNO");
                JSONObject jsonObject = (JSONObject) data.getSerializable("jData");
                // Messages from module 90002 are handled only when their reservId is the current
                // trade account id; messages from other modules always pass this check.
                if (moduleId != 90002 || reservId == PbJYDataManager.getInstance().getCurrentCid()) {
                    switch (msg.what) {
                        // Case 10 resets the retry counter and reloads holdings. It then breaks,
                        // not returns, so the reply in jData is also parsed by the block after the
                        // switch.
                        case 10: {
                            OrderEntryFragment.this.retryCount = 0;
                            OrderEntryFragment.this.loadHoldStock(true);
                            break;
                        }
                        case 11: {
                            // msg.obj carries a price string. When a contract is loaded it becomes
                            // a typed price: the mode goes back to -1 and the counts are cleared
                            // before a fresh max-quantity query 100 ms later.
                            String price = (String) msg.obj;
                            if (OrderEntryFragment.this.currentStock != null && !TextUtils.isEmpty(price)) {
                                OrderEntryFragment.this.priceEdit.setText(price);
                                OrderEntryFragment.this.orderMode = -1;
                                OrderEntryFragment.this.setOrderModeIndex(-1);
                                OrderEntryFragment.this.clearHoldCounts();
                                OrderEntryFragment.this.scheduleAutoPriceCheck(100L);
                            }
                            return;
                        }
                        case 504:
                            // Online-time timeout: a non-cancelable dialog whose confirm button
                            // sends the user to page 802002.
                            new AlertDialogBuilder(OrderEntryFragment.this.hostActivity)
                                    .builder()
                                    .setTitle("提示")
                                    .setMessage("在线时间超时，请重新登录")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Dropping the popup references makes the touch
                                            // listeners and handlers build new keypads and popups
                                            // on next use instead of reusing the old ones.
                                            OrderEntryFragment.this.modePopup = null;
                                            OrderEntryFragment.this.amountKeypad = null;
                                            OrderEntryFragment.this.countKeyboard = null;
                                            OrderEntryFragment.this.digitKeyboard = null;
                                            OrderEntryFragment.this.letterKeyboard = null;

                                            Intent intent = new Intent();
                                            intent.putExtra("pageId", 802002);
                                            PbUICommand command = new PbUICommand(802002, OrderEntryFragment.this.hostActivity, intent, true);
                                            PbUIManager.getInstance().execUICommand(command);
                                        }
                                    }).show();
                            return;
                        // Case 1000 also falls through to the reply block after the switch.
                        case 1000:
                            break;
                        case 1002:
                            // Push update. It acts only when trade data exists and the message
                            // comes from module 90000.
                            if (PbJYDataManager.getInstance().getCurrentTradeData() != null && moduleId == 90000) {
                                if (OrderEntryFragment.this.currentPage == 4 && OrderEntryFragment.this.holdStockTable != null) {
                                    OrderEntryFragment.this.holdStockTable.refresh();
                                }
                                PbStockRecord sr = new PbStockRecord();
                                if (OrderEntryFragment.this.currentCode != null) {
                                    // Reloads the current contract from the quote cache; the
                                    // stored record and everything derived from it change only
                                    // when the cache lookup succeeds.
                                    if (PbHQDataManager.getInstance().getHQData_Other().getData(sr, OrderEntryFragment.this.currentCode.MarketID, OrderEntryFragment.this.currentCode.ContractID, false)) {
                                        OrderEntryFragment.this.currentStock = sr;
                                        OrderEntryFragment.this.requestQuotes();
                                        // Feeds the update into the shared trend and tick lists;
                                        // both methods drop samples that are not newer than the
                                        // last kept one.
                                        OrderEntryFragment.this.addTrendRecord(sr, true);
                                        OrderEntryFragment.this.addDealRecord(sr, true);
                                        if (OrderEntryFragment.this.currentPage == 3 && OrderEntryFragment.this.trendDetailPanel != null) {
                                            OrderEntryFragment.this.trendDetailPanel.setStockRecords(OrderEntryFragment.this.currentStock, null);
                                            OrderEntryFragment.this.trendDetailPanel.refresh();
                                        }
                                        // keepPrice false and skipLabelUpdate true: only hold info
                                        // and the price decimals are refreshed, and the user's
                                        // price and amount stay as they are.
                                        OrderEntryFragment.this.onContractChanged("", false, true);
                                        OrderEntryFragment.this.updateTrendView();
                                        OrderEntryFragment.this.loadHoldStock(false);
                                    }
                                } else {
                                    OrderEntryFragment.this.loadHoldStock(false);
                                }
                                OrderEntryFragment.this.refreshTotalValue();

                                // Scans the cancellable orders. The first one whose quote is
                                // freshly updated and whose computeTriggerDelay is positive starts
                                // the poll timer, and the method returns without checking the
                                // rest.
                                JSONArray orders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                if (orders != null) {
                                    for (int i = 0; i < orders.size(); i++) {
                                        JSONObject info = (JSONObject) orders.get(i);
                                        String market = info.getAsString("54");
                                        String code = info.getAsString("63");
                                        StringBuffer hqcode = new StringBuffer();
                                        // Converts the trade market ("54") and code ("63") to a
                                        // quote market id; the quote code is written into hqcode.
                                        int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, hqcode, null);
                                        PbStockRecord orderStock = new PbStockRecord();
                                        if (PbHQDataManager.getInstance().getHQData_Other().getData(orderStock, (short) hqMarketID, hqcode.toString(), true)
                                                && orderStock.HQRecord.bNewUpdated) {
                                            long price = OrderEntryFragment.this.computeTriggerDelay(info, orderStock);
                                            if (price > 0L) {
                                                OrderEntryFragment.this.pendingPrice = price;
                                                OrderEntryFragment.this.startRefreshTimer();
                                                return;
                                            }
                                        }
                                    }
                                    return;
                                }
                            }
                            return;
                        case 1003: {
                            msg.getData();
                            Bundle bundle = msg.getData();
                            // For 1003 the text comes from key "2" of jData. When that is missing
                            // or empty, the fixed timeout text is shown instead.
                            if (bundle == null && moduleId == 90002) {
                                OrderEntryFragment.this.showConfirmDialog("提示", "发送数据超时");
                                return;
                            }

                            JSONObject errInfo = (JSONObject) bundle.getSerializable("jData");
                            String errMsg;
                            if (errInfo != null) {
                                errMsg = errInfo.getAsString("2");
                            } else {
                                errMsg = null;
                            }
                            String shownMsg = errMsg == null || errMsg.isEmpty() ? "发送数据超时" : errMsg;
                            OrderEntryFragment.this.showConfirmDialog("提示", shownMsg);
                            return;
                        }
                        case 1004: {
                            msg.getData();
                            Bundle bundle = msg.getData();
                            if (bundle != null) {
                                // For module 90000, status 20 re-subscribes the current contract
                                // and asks again for ticks and trend; other statuses of that
                                // module are ignored.
                                int status = data.getInt("status");
                                if (moduleId == 90000) {
                                    if (status == 20) {
                                        OrderEntryFragment.this.subscribeQuotes(OrderEntryFragment.this.currentCode, null);
                                        OrderEntryFragment.this.requestTickData();
                                        OrderEntryFragment.this.queryTrend();
                                    }
                                    return;
                                }
                                JSONObject errInfo = (JSONObject) bundle.getSerializable("jData");
                                if (errInfo == null) {
                                    // When module 90002 sends no jData, status -1 or -2 asks the
                                    // trade module to reconnect with this reservId. Any other
                                    // status returns quietly.
                                    int reservId2 = bundle.getInt("reservId", 0);
                                    int errCode = bundle.getInt("status", 0);
                                    if (bundle.getInt("moduleId", 0) != 90002 || errCode != -1 && errCode != -2) {
                                        return;
                                    }
                                    if (OrderEntryFragment.this.tradeModule != null) {
                                        ((PbTradeRequestService) OrderEntryFragment.this.tradeModule.mModuleObj)
                                                .WTReconnect(OrderEntryFragment.this.accountIndex, OrderEntryFragment.this.accountSubIndex, reservId2, "");
                                        return;
                                    }
                                }
                                String errStr = errInfo.getAsString("2");
                                OrderEntryFragment.this.showConfirmDialog("提示", errStr);
                            }
                            return;
                        }
                        case 100011: {
                            // arg1 is a row index into today's cancellable orders.
                            OrderEntryFragment.this.showCancelConfirm(msg.arg1);
                            return;
                        }
                        case 100001: {
                            OrderEntryFragment.this.handleCloseAllMessage(msg);
                            return;
                        }
                        case 100002: {
                            OrderEntryFragment.this.handleReverseMessage(msg);
                            return;
                        }
                        case 100003:
                            // Picks a search result on its own only when there is exactly one and
                            // the typed text equals its name, extcode, code or jianpin, ignoring
                            // case.
                            if (OrderEntryFragment.this.allSearchItems.size() == 1) {
                                PbStockSearchDataItem item = OrderEntryFragment.this.allSearchItems.get(0);
                                String input = OrderEntryFragment.this.directionView.getText().toString();
                                if (!input.equalsIgnoreCase(item.name) && !input.equalsIgnoreCase(item.extcode)
                                        && !input.equalsIgnoreCase(item.code) && !input.equalsIgnoreCase(item.jianpin)) {
                                    return;
                                }
                                OrderEntryFragment.this.onStockSelected(item);
                            }
                            return;
                        case 100010: {
                            OrderEntryFragment.this.setOrderModeIndex(-1);
                            // Mode chosen in the condition popup. An empty "sjlx" goes back to the
                            // saved default mode and 超一 flag; otherwise the label is applied and
                            // kept in marketPriceText, which submitOrder uses in place of "市价".
                            String orderMode = msg.getData().getString("sjlx");
                            if (orderMode.isEmpty()) {
                                OrderEntryFragment.this.orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
                                OrderEntryFragment.this.chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
                                // The saved default is used as an index into marketOrderLabels, so
                                // it must be a valid index of that array.
                                OrderEntryFragment.this.applyModeName(ConditionOrderPopup.marketOrderLabels[OrderEntryFragment.this.orderMode]);
                            } else {
                                OrderEntryFragment.this.applyModeName(orderMode);
                                OrderEntryFragment.this.marketPriceText = orderMode;
                            }
                            OrderEntryFragment.this.updateHoldInfo();
                            OrderEntryFragment.this.clearHoldCounts();
                            OrderEntryFragment.this.scheduleAutoPriceCheck(100L);
                            return;
                        }
                        case 100000: {
                            OrderEntryFragment.this.fillFromPosition(msg.arg1);
                            return;
                        }
                        case 100020: {
                            OrderEntryFragment.this.fillFromSelfStock(msg.arg1);
                            return;
                        }
                        case 100032: {
                            // Index of the tapped row in codeList, passed in the Bundle under
                            // "pos".
                            int index = data.getInt("pos");
                            OrderEntryFragment.this.fillFromCodeList(index);
                            return;
                        }
                        default:
                            return;
                    }

                    // Request responses (cases 10 and 1000)
                    data.getInt("isLastPack");
                    data.getInt("size");
                    if (jsonObject != null) {
                        // Key "1" of the reply as an int; the order branches below treat a
                        // negative value as failure.
                        int isSuccess = PbSTD.StringToInt(jsonObject.getAsString("1"));
                        // Trend reply for the request stored in slot 0. The shared list is cleared
                        // and refilled in place, because trendRecords is the same list
                        // PbGlobalData returned in initPage.
                        if (OrderEntryFragment.this.pendingRequestIds2[0] == requestNo && functionNo == 11) {
                            ArrayList<PbTrendRecord> records = PbHQDataManager.getInstance().parseHQTrendData(jsonObject, OrderEntryFragment.this.currentStock);
                            if (records != null) {
                                OrderEntryFragment.this.trendRecords.clear();
                                OrderEntryFragment.this.trendRecords.addAll(records);
                            }
                            if (OrderEntryFragment.this.currentPage == 3) {
                                OrderEntryFragment.this.trendDetailPanel.refresh();
                            }
                        } else if (OrderEntryFragment.this.pendingRequestIds2[3] == requestNo && functionNo == 12) {
                            ArrayList<PbDealRecord> records = PbHQDataManager.getInstance().parseHQDetailData(jsonObject);
                            if (records != null) {
                                OrderEntryFragment.this.dealRecords.clear();
                                OrderEntryFragment.this.dealRecords.addAll(records);
                            }
                        } else if (functionNo == 6012) {
                            // Fund reply: any 6012 answer, whatever its request number, reloads
                            // fundData and redraws the fund fields.
                            OrderEntryFragment.this.loadMoneyInfo();
                            OrderEntryFragment.this.refreshFundFields();
                        } else if (OrderEntryFragment.this.pendingRequestIds2[2] == requestNo && functionNo == 6014) {
                            OrderEntryFragment.this.holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                            OrderEntryFragment.this.subscribeQuotes((PbCodeInfo) null, (ArrayList) null);
                            OrderEntryFragment.this.loadHoldStock(true);
                            OrderEntryFragment.this.refreshTotalValue();
                        } else if (functionNo == 6044) {
                            JSONArray configList = (JSONArray) jsonObject.get("data");
                            if (configList != null && configList.size() > 0) {
                                JSONObject jsonBuffer = (JSONObject) configList.get(0);
                                // The slot that matches the request number decides which count
                                // gets the value of key "250". The first data row is the only one
                                // read.
                                if (OrderEntryFragment.this.pendingRequestIds2[6] == requestNo) {
                                    OrderEntryFragment.this.countValues[0] = Integer.valueOf(jsonBuffer.getAsString("250"));
                                } else if (OrderEntryFragment.this.pendingRequestIds2[7] == requestNo) {
                                    OrderEntryFragment.this.countValues[1] = Integer.valueOf(jsonBuffer.getAsString("250"));
                                } else if (OrderEntryFragment.this.pendingRequestIds2[8] == requestNo) {
                                    OrderEntryFragment.this.countValues[2] = Integer.valueOf(jsonBuffer.getAsString("250"));
                                } else if (OrderEntryFragment.this.pendingRequestIds2[9] == requestNo) {
                                    OrderEntryFragment.this.countValues[3] = Integer.valueOf(jsonBuffer.getAsString("250"));
                                }
                                OrderEntryFragment.this.showOrderCounts(OrderEntryFragment.this.countValues);
                                OrderEntryFragment.this.refreshPositionLabels();
                            }
                        } else if (functionNo == 6021
                                && (requestNo == OrderEntryFragment.this.pendingRequestIds2[5] || requestNo == OrderEntryFragment.this.pendingRequestIds2[10] || requestNo == OrderEntryFragment.this.pendingRequestIds2[11])) {
                            OrderEntryFragment.this.canSubmit = true;
                            OrderEntryFragment.this.dismissLoadingDialog();
                            if (isSuccess < 0) {
                                String errStr = OrderEntryFragment.this.getErrorMessage(jsonObject);
                                OrderEntryFragment.this.showConfirmDialog("委托", errStr);
                            } else {
                                OrderEntryFragment.this.queryHoldStock(null, null);
                                OrderEntryFragment.this.onDataEmpty();
                                OrderEntryFragment.this.queryTodayOrders();

                                JSONArray configList = (JSONArray) jsonObject.get("data");
                                JSONObject firstPackInfo;
                                String orderTag;
                                if (configList != null && configList.size() > 0 && (firstPackInfo = (JSONObject) configList.get(0)) != null) {
                                    orderTag = firstPackInfo.getAsString("65");
                                } else {
                                    orderTag = "";
                                }
                                String successMsg = String.format("委托编号：%s", orderTag);
                                Toast.makeText(OrderEntryFragment.this.hostActivity, successMsg, 0).show();
                            }
                        } else if (functionNo == 6021) {
                            // Reply to one piece of a split order. Only ids still pending are
                            // handled, so a reply for an unknown id changes nothing here.
                            if (OrderEntryFragment.this.pendingRequestIds.size() > 0 && OrderEntryFragment.this.pendingRequestIds.contains(requestNo)) {
                                // Boxing with Integer.valueOf makes remove look up the id by
                                // value; remove(int) would treat it as a list index.
                                OrderEntryFragment.this.pendingRequestIds.remove(Integer.valueOf(requestNo));
                                // Submitting is enabled again only after the last piece has
                                // answered.
                                if (OrderEntryFragment.this.pendingRequestIds.size() == 0) {
                                    OrderEntryFragment.this.canSubmit = true;
                                }
                                OrderEntryFragment.this.dismissLoadingDialog();
                                if (isSuccess < 0) {
                                    String errStr = OrderEntryFragment.this.getErrorMessage(jsonObject);
                                    OrderEntryFragment.this.showConfirmDialog("委托", errStr);
                                } else {
                                    OrderEntryFragment.this.queryTodayOrders();
                                    JSONArray configList = (JSONArray) jsonObject.get("data");
                                    if (configList != null && configList.size() > 0) {
                                        String successMsg = String.format("委托编号：%s", ((JSONObject) configList.get(0)).getAsString("65"));
                                        Toast.makeText(OrderEntryFragment.this.hostActivity, successMsg, 0).show();
                                    }
                                }
                            }
                        } else if (functionNo == 6019) {
                            // Today's orders reply: the cancellable and full order lists are
                            // stored, holdings and money are queried again, and the order panel is
                            // refreshed when page 2 is showing.
                            OrderEntryFragment.this.canSubmit = true;
                            OrderEntryFragment.this.dismissLoadingDialog();
                            OrderEntryFragment.this.entrustListData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            OrderEntryFragment.this.entrustData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                            OrderEntryFragment.this.queryHoldStock(null, null);
                            OrderEntryFragment.this.queryMoney();
                            if (OrderEntryFragment.this.currentPage == 2) {
                                OrderEntryFragment.this.dismissPopup();
                            }
                        } else if (functionNo == 6022) {
                            // Cancel reply: success or the server message is shown as a toast.
                            OrderEntryFragment.this.canSubmit = true;
                            OrderEntryFragment.this.dismissLoadingDialog();
                            String errStr = OrderEntryFragment.this.getErrorMessage(jsonObject);
                            if (isSuccess < 0) {
                                Toast.makeText(OrderEntryFragment.this.hostActivity, errStr, 0).show();
                            } else {
                                Toast.makeText(OrderEntryFragment.this.hostActivity, "撤单请求已发送成功", 0).show();
                            }

                            // The 1.5 second pause runs between the cancel toast and the order
                            // re-query.
                            // Today's orders are re-queried whether or not the cancel succeeded.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OrderEntryFragment.this.queryTodayOrders();
                                }
                            }, 1500L);
                        }
                    }
                }
            }
        }
    };



    private JSONObject countBuffer;
    public PbTradeLocalRecord localFlatRecord;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initPage() {
        // Arguments may preselect a contract by market and code; it becomes the global current
        // option, which refreshStock and refreshOrderMode read later.
        Bundle bundle = getArguments();
        if ( bundle != null ) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = bundle.getShort("STOCK_MARKET");
            codeInfo.ContractID = bundle.getString("STOCK_CODE");
            // Both a nonzero market and a code are needed before the contract is used.
            if ((codeInfo.MarketID != 0) && (codeInfo.ContractID != null))
            {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                boolean bIsDuoTou = bundle.getBoolean("mmlb", true);
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                if (nameTable != null)
                {
                    PbNameTableItem itemData = new PbNameTableItem();
                    nameTable.getItemData(itemData, codeInfo.MarketID, codeInfo.ContractID);
                    // For long/short markets the "mmlb" argument picks the spot side: true or
                    // absent gives 201, false gives 202.
                    if (MarketTypeUtil.isLongShortMarket(itemData.MarketID, itemData.GroupFlag))
                    {
                        if (bIsDuoTou)
                        {
                            buyOrderType = 201;
                        }
                        else {
                            buyOrderType = 202;
                        }
                    }
                }
            }
        }

        // Request-tracking stores used by the handler and the submit methods; the highest slot
        // used in this class is 12.
        pendingRequestIds2 = new int[20];
        pendingRequestIds = new ArrayList<Integer>();
        countValues = new int[4];

        countBuffer = new JSONObject();
        dataMap = new JSONObject();
        fundData = new JSONObject();

        entrustListData = new JSONArray();

        accountIndex = 802201;
        accountSubIndex = 802201;

        hqModule = new PbModuleObject();
        // queryModule fills the holder. mModuleObj may stay null, so every quote request checks it
        // before the cast.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ",0, hqModule);

        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade",0,tradeModule);

        // Shared lists owned by PbGlobalData; this class clears and refills them in place and
        // never replaces them.
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();

        uiId = 802201;

        // The order records are created only when not already set, so records held in these public
        // fields survive repeated calls.
        if ( buyRecord == null ) {
            buyRecord = new PbTradeLocalRecord();
        }
        if ( localCancelRecord == null ) {
            localCancelRecord = new PbTradeLocalRecord();
        }
        if ( firstRecord == null ) {
            firstRecord = new PbTradeLocalRecord();
        }
        if ( closeRecord == null ) {
            closeRecord = new PbTradeLocalRecord();
        }

        if ( localFlatRecord == null ) {
            localFlatRecord = new PbTradeLocalRecord();
        }

        selectedNames = new ArrayList<String>();
        cjRecords = new ArrayList<PbCJListData>();

        minVolume = PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderCount_AddNum_GJS", 1); //份额默认加1

        // Loads the fund field titles and indexes used by refreshFundFields, and codeList, which
        // selectCodeIndex, fillFromSelfStock and fillFromCodeList search.
        loadZjRecords();
        loadGoldCodes();

        // The base class runs last, after every store above is ready.
        super.initPage();
    }

    /**
     * Handles keys of both the price keyboard and the count keyboard; bindEditTouchListeners
     * builds both with this listener.
     */
    private View.OnClickListener priceKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.pb_key_fak:
                {
                    // Pressing FAK when it is on turns it off and leaves FOK alone; turning it on
                    // also turns FOK off, so the two are never on together.
                    if ( amountEdited ) {
                        amountEdited = false;
                    } else {
                        amountEdited = true;     // FAK字段启用
                        autoPriceFlag = false;   // FOK字段禁用
                        setFokVisible(autoPriceFlag);
                    }

                    setFakVisible(amountEdited);
                }
                break;
                case R.id.pb_key_fok:
                {
                    // Mirror of the FAK key: turning FOK on clears FAK, turning it off changes
                    // only FOK.
                    if ( autoPriceFlag ) {
                        autoPriceFlag = false;   // FOK字段被关闭
                    } else {
                        autoPriceFlag = true;    // FOK字段被启用
                        amountEdited = false;    // FAK字段被禁用
                        setFakVisible(amountEdited);
                    }

                    setFokVisible(autoPriceFlag);
                }
                break;

                case R.id.btn_price_duishoujia: // 输入的对手价
                {
                    // Modes 0, 1 and 2 take the price from the quote. setOrderModeIndex also
                    // clears chaoYiMode, so these keys leave 超价 mode, and the counts are cleared
                    // before a new max-quantity query 100 ms later.
                    setOrderModeIndex(0);
                    applyModeName(ConditionOrderPopup.marketOrderLabels[0]);

                    updateHoldInfo();

                    clearHoldCounts();

                    scheduleAutoPriceCheck(100L);
                }
                break;
                case R.id.btn_price_zuixinjia: // 输入的最新价
                {
                    setOrderModeIndex(1);
                    applyModeName(ConditionOrderPopup.marketOrderLabels[1]);

                    updateHoldInfo();

                    clearHoldCounts();

                    scheduleAutoPriceCheck(100L);
                }
                break;
                case R.id.btn_price_guadanjia:  // 输入的挂单价
                {
                    setOrderModeIndex(2);
                    applyModeName(ConditionOrderPopup.marketOrderLabels[2]);

                    updateHoldInfo();

                    clearHoldCounts();

                    scheduleAutoPriceCheck(100L);
                }
                break;
                case R.id.btn_price_chaojia:
                {
                    // The key works only when the keypad allows super price. setOrderModeIndex
                    // allows it just for modes 0 to 2, which keeps orderMode a valid index into
                    // marketOrderLabels below.
                    if (amountKeypad.isSuperPriceEnabled()) {
                        if ( !chaoYiMode ) {
                            chaoYiMode = true; // 处于超价模式
                        }

                        int comingOrderMode = orderMode;

                        String orderName = null;

                        orderName = ConditionOrderPopup.marketOrderLabels[comingOrderMode];
                        //　设置当前订单的模式...
                        applyModeName(orderName);

                        updateHoldInfo();

                        clearHoldCounts();

                        scheduleAutoPriceCheck(100L);
                    }
                    else {
                        return;
                    }
                }
                break;
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9:
                case R.id.btn_price_0:  {  // 数字价格

                    Button temp = (Button)v;
                    String digit = temp.getText().toString();
                    // While the field holds a mode label (quote mode or 超价) or is empty, a digit
                    // replaces the text; otherwise it is appended. Example: "12.3" plus "4" gives
                    // "12.34"; in mode 0 the label plus "4" gives "4".
                    if ( priceEdit.getText().length() == 0 || orderMode != -1 || chaoYiMode ){
                        priceEdit.setText(digit);
                    } else {
                        if( digit != null ) {
                            String fullDigit = priceEdit.getText().toString() + digit;
                            priceEdit.setText(fullDigit);
                        }
                    }

                    // Typing a digit always switches to custom price mode and restores the
                    // limit-order label and the price-step buttons that applyModeName disables for
                    // market modes.
                    setOrderModeIndex(-1);
                    orderMode = -1;

                    availableFundsLabel.setText(hostActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));

                    if (modePopup != null) {
                        modePopup.setSelection(0);

                        if (modePopup.isShowing()) {
                            modePopup.dismiss();
                        }
                    }

                    buyButton.setEnabled(true);
                    addPriceView.setEnabled(true);

                    updateHoldInfo();

                    clearHoldCounts();

                    scheduleAutoPriceCheck(100L);
                }
                break;

                case R.id.btn_price_del: {
                    // In a mode label the delete key clears the whole text; in a typed price it
                    // drops one character, so "12.34" becomes "12.3".
                    if (orderMode != -1 || chaoYiMode) {
                        priceEdit.setText("");
                    } else {

                        if (priceEdit.getText().length() > 0) {
                            String edit = priceEdit.getText().toString();
                            String fullEdit = edit.substring(0, edit.length() - 1);
                            priceEdit.setText(fullEdit);
                        }
                    }

                    setOrderModeIndex(-1);
                    orderMode = -1;

                    updateHoldInfo();

                    clearHoldCounts();

                    scheduleAutoPriceCheck(100L);
                }

                break;
                case R.id.btn_price_clear: { // 清空...
                    priceEdit.setText("");
                    orderMode = -1;
                    setOrderModeIndex(-1);

                    updateHoldInfo();

                    clearHoldCounts();

                    scheduleAutoPriceCheck(100L);
                }
                break;
                case R.id.btn_price_point: { // 小数点

                    Button temp = (Button)v;
                    String dot = temp.getText().toString();
                    // Same replace-or-append rule as the digit keys. Unlike them, it leaves the
                    // order-type label, popup and button states as they are.
                    if ( priceEdit.getText().length() == 0 || orderMode != -1 || chaoYiMode ){
                        priceEdit.setText(dot);
                    } else {
                        if( dot != null ) {
                            String fullDot = priceEdit.getText().toString() + dot;
                            priceEdit.setText(fullDot);
                        }
                    }

                    setOrderModeIndex(-1);
                    orderMode = -1;

                    updateHoldInfo();

                    clearHoldCounts();

                    scheduleAutoPriceCheck(100L);
                }
                break;
                case R.id.btn_price_wc: // 完成 (按键)
                {
                    amountKeypad.dismiss();
                }
                break;

                case R.id.btn_count_first: { // 第一个数量默认值

                    // The four preset keys replace the amount with values from the application
                    // preferences, defaulting to 5, 10, 15 and 20.
                    String count = String.valueOf(
                            PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application","set_count1_gjs",5));

                    if ( count != null) {
                        amountEdit.setText(count);
                    }

                }
                break;
                case R.id.btn_count_second: { // 第二个数量默认值
                    String count = String.valueOf(
                            PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application","set_count2_gjs",10));

                    if ( count != null) {
                        amountEdit.setText(count);
                    }
                }
                break;
                case R.id.btn_count_third: { // 第三个数量默认值
                    String count = String.valueOf(
                            PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application","set_count3_gjs",15));

                    if ( count != null) {
                        amountEdit.setText(count);
                    }
                }
                break;
                case R.id.btn_count_fourth: { // 第四个数量默认值
                    String count = String.valueOf(
                            PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application","set_count4_gjs",20));

                    if ( count != null) {
                        amountEdit.setText(count);
                    }
                }
                break;

                case R.id.btn_count_1:
                case R.id.btn_count_2:
                case R.id.btn_count_3:
                case R.id.btn_count_4:
                case R.id.btn_count_5:
                case R.id.btn_count_6:
                case R.id.btn_count_7:
                case R.id.btn_count_8:
                case R.id.btn_count_9:
                case R.id.btn_count_00:
                case R.id.btn_count_0: {

                    // Count digits, including "00", are always appended; the amount has no mode
                    // label to replace.
                    Button temp = (Button)v;
                    String count = temp.getText().toString();
                    if ( count != null) {
                        String editCount = amountEdit.getText().toString() + count;
                        amountEdit.setText(editCount);
                    }

                }
                break;

                case R.id.btn_count_wc: // 完成(按键)
                {
                    countKeyboard.dismiss();
                }
                break;

                case R.id.btn_count_del:
                {
                    // Drops the last character, so "120" becomes "12"; an empty field stays empty.
                    if ( amountEdit.getText().length() > 0 ) {
                        String edit = amountEdit.getText().toString();
                        String fullEdit = edit.substring(0,edit.length()-1);
                        amountEdit.setText(fullEdit);
                    }
                }
                break;

                case R.id.btn_count_clear:
                {
                    amountEdit.setText("");
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Keys of the letter and digit keyboards, all writing the contract search text into
     * directionView.
     */
    private View.OnClickListener inputKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch ( v.getId() )
            {
                case R.id.btn_zm_space: // 空格
                {

                    Button temp = (Button)v;
                    String space = temp.getText().toString();
                    // Every text key appends its button text, or sets it when the field is empty.
                    if ( directionView.getText().length() == 0 ) {
                        directionView.setText(space);
                    } else {
                        if( space != null ) {
                            String fullSpace = directionView.getText().toString() + space;
                            directionView.setText(fullSpace);
                        }
                    }

                }
                break;
                case R.id.btn_zm_confirm:
                // Both the confirm and the 123 keys only close the letter keyboard.
                case R.id.btn_zm_123: // 关闭
                {
                    letterKeyboard.dismiss();
                }
                break;

                case R.id.btn_digit_clear:  // 清除
                {
                    if ( directionView.getText().length() > 0 ) {
                        directionView.setText("");
                    }
                }
                break;

                case R.id.btn_digit_confirm:
                case R.id.btn_digit_ABC: // 关闭
                {
                    digitKeyboard.dismiss();
                }
                break;

                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:{
                    Button temp = (Button)v;
                    String letter = temp.getText().toString();
                    if ( directionView.getText().length() == 0 ) {
                        directionView.setText(letter);
                    } else {
                        if( letter != null ) {
                            String fullLetter = directionView.getText().toString() + letter;
                            directionView.setText(fullLetter);
                        }
                    }
                }
                break;

                case R.id.btn_digit_0:
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9:{
                    TextView temp = (TextView)v;
                    String digit = temp.getText().toString();
                    if ( directionView.getText().length() == 0 ) {
                        directionView.setText(digit);
                    } else {
                        if( digit != null ) {
                            String fullDigit = directionView.getText().toString() + digit;
                            directionView.setText(fullDigit);
                        }
                    }
                }
                break;


                // Prefix keys append their whole button text, for example a three-digit code
                // start, in one press.
                case R.id.btn_digit_000:
                case R.id.btn_digit_002:
                case R.id.btn_digit_300:
                case R.id.btn_digit_600:
                case R.id.btn_digit_601:
                {
                    Button temp = (Button)v;
                    String mark = temp.getText().toString();
                    if ( directionView.getText().length() == 0 ) {
                        directionView.setText(mark);
                    } else {
                        if( mark != null ) {
                            String fullMark = directionView.getText().toString() + mark;
                            directionView.setText(fullMark);
                        }
                    }
                }
                break;

                default:
                    break;
            }

        }
    };

    /**
     * Set at the very end of createView. refreshFundFields and showOrderCounts do nothing until
     * then, since the views they write are not bound yet.
     */
    private boolean dataReady = false;
    /**
     * Holdings state from updateHoldInfo: 0 none, 1 only rows with "112" equal to 0, 2 only other
     * rows, 3 both; 13 or 14 when one side has rows with mixed "503" flags. refreshPositionLabels
     * uses it for type 203.
     */
    private int holdState = 0;

    private TextView askLabel;
    private TextView amountLabel;

    private View buyOpenView;
    private EntrustListView entrustPanel;

    private void refreshFundFields() {
        // Runs only after createView and when fund data exists; with several data rows every row
        // rewrites the same labels, so the last row's values remain.
        if (fundData != null && dataReady) {
            JSONArray dataList = (JSONArray) fundData.get("data");
            if (dataList != null) {
                int count = dataList.size();
                for (int rowIndex = 0; rowIndex < count; rowIndex++) {
                    JSONObject configData = (JSONObject) dataList.get(rowIndex);
                    // Each record index is also used for fieldLabels and fieldValues, which
                    // createView builds with two entries.
                    for (int index = 0; index < fundFieldRecords.size(); index++) {
                        PbTradeZJRecord record = fundFieldRecords.get(index);
                        String str = record.mTitle + ":";
                        fieldLabels[index].setText(str);
                        // The value comes from the first step index, with the second used as a
                        // backup lookup, as given by PbTradeData; an empty result shows "--".
                        String itemValue = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0], record.mStepVaules[1], configData);
                        if (itemValue != null && !itemValue.isEmpty()) {
                            fieldValues[index].setText(itemValue);
                        } else {
                            fieldValues[index].setText("--");
                        }
                    }
                }
            } else {
                // No fund rows yet: both value labels show placeholders.
                askLabel.setText("--");
                amountLabel.setText("--");
            }
        }
    }

    /**
     * Puts total equity on askLabel: the account total plus the floating profit of every holding.
     * Example: total 10000, one row with "112" 0, price 400, quote 410, "244" 1 and "135" 2 gives
     * (410−400)×1×2 = 20, shown as "10020.00".
     */
    private void refreshTotalValue() {
        if (fundData == null || countBuffer == null) {
            return;
        }
        double totalAmount = 0;
        double netAmount = 0;

        JSONArray dataList = (JSONArray) fundData.get("data");
        if (dataList != null) {
            // The first fund row is the one read; key "98" is used when present, otherwise "93",
            // "94" and "152" are added together.
            JSONObject firstConfig = (JSONObject) dataList.get(0);
            String strValue = firstConfig.getAsString("98");
            double lockedAmount = PbSTD.StringToValue(firstConfig.getAsString("93"));
            double settledAmount = PbSTD.StringToValue(firstConfig.getAsString("94"));
            double prepayAmount = PbSTD.StringToValue(firstConfig.getAsString("152"));

            if (strValue != null && !strValue.isEmpty()) {
                totalAmount = PbSTD.StringToDouble(strValue);
            } else {
                totalAmount = lockedAmount + settledAmount + prepayAmount;
            }
        }
        // Writes the dealt quantity "244" into the holdings rows before the profit loop multiplies
        // by it.
        fillDealedQuantities();
        JSONArray list = (JSONArray) countBuffer.get("data");
        if (list != null) {
            // Loops over a copy of the row list, so later changes to the list cannot disturb this
            // loop.
            JSONArray cloneList = (JSONArray) list.clone();
            for (int index = 0; index < cloneList.size(); index++) {
                JSONObject configData = (JSONObject) cloneList.get(index);
                String code = configData.getAsString("63");
                String marketCode = configData.getAsString("54");
                float value = PbSTD.StringToValue(configData.getAsString("112"));
                double totalProfit = 0;
                // Rows whose "112" parses to 0 gain when the quote rises above the price; other
                // rows gain when it falls.
                boolean isBuy = value == 0;
                PbStockRecord record = new PbStockRecord();
                StringBuffer codeBuffer = new StringBuffer();
                PbNameTableItem itemI = PbTradeData.GetNameTableItemFromTradeMarketAndCode(marketCode, code);
                if (itemI != null) {
                    // Quote lookup for the holding; on a miss the record stays empty and the
                    // contract's profit comes from an empty quote.
                    PbHQDataManager.getInstance().getHQData_Other().getData(record, itemI.MarketID, itemI.ContractID, false);
                }
                int pingJin = 0;
                if (PbTradeData.IsTradeMarketSupportPingJin(marketCode)) {
                    String text = configData.getAsString("503");
                    int value2 = 2;
                    if (text != null) {
                        value2 = (int) PbSTD.StringToValue(text);
                    }
                    if (value2 == 2) {
                        pingJin = 2;
                    } else if (value2 == 1) {
                        pingJin = 1;
                    }
                }
                String count = "";
                String price = "";
                String cost = "";
                if (pingJin == 1) {
                    count = configData.getAsString("135");
                } else {
                    count = configData.getAsString("135");
                }
                String priceStr = "";
                int priceDecimal = 0;
                if (itemI != null) {
                    priceDecimal = record.PriceDecimal;
                }
                String format = String.format("%%.%df", priceDecimal + 1);
                try {
                    if (pingJin == 1) {
                        price = configData.getAsString("136");
                    } else {
                        price = configData.getAsString("136");
                    }
                    priceStr = String.format(format, Float.valueOf(price));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pingJin == 1){
                    cost = configData.getAsString("137");
                } else {
                    cost = configData.getAsString("137");
                }
                if (itemI != null) {
                    double tradePrice = 0;
                     if (pingJin == 1){
                         tradePrice = PbSTD.StringToDouble(configData.getAsString("136"));
                     } else {
                         tradePrice = PbSTD.StringToDouble(configData.getAsString("136"));
                     }

                    int nNum = (int) PbSTD.StringToValue(count);
                    int nHold = (int) PbSTD.StringToValue(configData.getAsString("244"));
                    // Quote field 5 of the holding is the mark for the profit.
                    double newPrice = QuoteFormatter.getFieldValue(5, record);
                    if(isBuy) {
                        totalProfit = (newPrice - tradePrice) * nHold * nNum;
                    } else {
                        totalProfit = (tradePrice - newPrice) * nHold * nNum;
                    }
                    netAmount += totalProfit;
                }
            }
            double allData = totalAmount + netAmount;
            // Nothing is written when countBuffer has no data list, so the label keeps its
            // previous total.
            askLabel.setText(String.format("%.2f", allData));
        }
    }

    /**
     * Schedules a poll on a timer thread. Its first run queries holdings and then calls
     * stopAndRefresh, which cancels the timer, so each start yields one holdings query and one
     * order query after pendingPrice ms.
     */
    private void startRefreshTimer() {
        if (pendingPrice > 0) {
            cancelRefreshTimer();
            pollTimer = new Timer();
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queryHoldStock(null, null);
                    stopAndRefresh();
                }
            }, pendingPrice, pendingPrice);
        }

    }

    /**
     * Safe to call when no timer is running; it also drops the reference so a new one can be made.
     */
    private void cancelRefreshTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = null;
    }

    private void stopAndRefresh() {
        cancelRefreshTimer();
        queryTodayOrders();
    }

    /**
     * Asks for max buy and sell quantities shortly after a price change. It runs only when a price
     * is entered and a contract is loaded, and the previous pending check is cancelled first.
     */
    private void scheduleAutoPriceCheck(long delay) {
        cancelDelayTimer();
        if (priceEdit.getText().length() > 0 && currentStock != null && !currentStock.ContractID.isEmpty()) {
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // With mode flag '1' the wait loop is skipped and the query is sent at once
                    // with whatever prices are shown.
                    char entrustBS = getModeFlag();
                    String buyText = getQuantityDisplay('0');
                    String sellText = getQuantityDisplay('1');
                    int count = 0;
                    // wait up to 10 rounds for quantities to become available
                    while (entrustBS != '1' && (buyText.equalsIgnoreCase("0") || buyText.equalsIgnoreCase("----")) && (sellText.equalsIgnoreCase("0") || sellText.equalsIgnoreCase("----")) && count < 10) {
                        try {
                            // Sleeps on the timer thread, not the UI thread; at most ten 500 ms
                            // rounds, so a query waits up to about 5 seconds for quotes.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        buyText = getQuantityDisplay('0');
                        sellText = getQuantityDisplay('1');
                        count++;
                    }
                    if (count < 10) {
                        if (currentStock != null) {
                            queryMaxTradeQty(buyText, sellText, currentStock, entrustBS);
                        }
                    }
                }
            }, delay);
        }
    }

    /**
     * Returns how long to wait before re-checking an order, in ms: 0 means no timer. Orders whose
     * "127" starts with anything other than '0' always get 2000.
     */
    private long computeTriggerDelay(JSONObject data, PbStockRecord record) {
        long lDelay = 0;
        char modeFlag = '0';
        String conditionType = data.getAsString("127");
        if (conditionType != null && conditionType.length() > 0) {
            modeFlag = conditionType.charAt(0);
        }

        if ('0' != modeFlag && '\0' != modeFlag) {
            lDelay = 2000;
            return lDelay;
        }
        // Trigger price "129" is compared with quote field 5 and the day's average trade price,
        // with a tolerance of 0.00009.
        float PbTriggerPrice = PbSTD.StringToValue(data.getAsString("129"));
        float SellPrice1 = QuoteFormatter.getFieldValue(5, record);
        float AveragePrice = (float)record.HQRecord.currentCJAveragePrice;
        float diff1 = 0;
        float diff2 = 0;
        boolean isBuy = PbSTD.StringToValue(data.getAsString("117")) == 0;

        // Buy side ("117" equal to 0). Example: trigger 400.50 and quote 400.00 give diff1 0.5, so
        // 1000 ms; trigger 399.00, quote 400.00 and average 400.20 give two negative differences,
        // so 0.
        if (isBuy) {
            // With no usable ask price the order is not polled.
            if (record.HQRecord.sellPrice[0] < 1) {
                return lDelay;
            }
            //买入
            diff1 = PbTriggerPrice - SellPrice1;
            diff2 = PbTriggerPrice - AveragePrice;
            if (diff1 > 0.00009f || ((diff2 > 0.00009f) && AveragePrice != 0)) {
                lDelay = 1000;
            } else if ((diff1 <= 0.00009f && diff1 > -0.00009f) || ((diff2 <= 0.00009f && diff2 > -0.00009f) && AveragePrice != 0)) {
                // When the trigger is at the quote within tolerance, polling happens only if there
                // is a current trade volume.
                lDelay = record.HQRecord.currentCJ > 0 ? 1000 : 0;
            }
        } else {
            // Sell side mirrors the buy side: it needs a bid price and compares quote minus
            // trigger.
            if (record.HQRecord.buyPrice[0] < 1) {
                return lDelay;
            }
            //卖出
            diff1 = SellPrice1 - PbTriggerPrice;
            diff2 = AveragePrice - PbTriggerPrice;
            if (diff1 > 0.00009f || ((diff2 > 0.00009f) && AveragePrice != 0)) {
                lDelay = 1000;
            } else if ((diff1 <= 0.00009f && diff1 > -0.00009f) || ((diff2 <= 0.00009f && diff2 > -0.00009f) && AveragePrice != 0)) {
                lDelay = record.HQRecord.currentCJ > 0 ? 1000 : 0;
            }
        }
        return lDelay;
    }

    /**
     * Cancels the pending price check; checkTimer is the timer scheduleAutoPriceCheck uses.
     */
    private void cancelDelayTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        checkTimer = null;
    }

    /**
     * Shows the open/close hint labels and the long/short quantities for the current contract.
     * With no contract it hides all eight labels.
     */
    private void refreshPositionLabels() {
        if (currentStock == null) {
            holdLabelOne.setVisibility(View.INVISIBLE);
            feeView.setVisibility(View.INVISIBLE);
            closeLabelOne.setVisibility(View.INVISIBLE);
            bidPriceLabel.setVisibility(View.INVISIBLE);
            askPriceLabel.setVisibility(View.INVISIBLE);
            bidVolumeLabel.setVisibility(View.INVISIBLE);
            askVolumeLabel.setVisibility(View.INVISIBLE);
            closeCountText.setVisibility(View.INVISIBLE);
            return;
        } else {

            int holdCount = 0;
            int dataCount = 0;

            // Sums the holdings rows of the current contract: rows with "112" equal to 0 go into
            // holdCount, the rest into dataCount.
            JSONArray configList = (JSONArray) dataMap.get("data");
            if (configList != null) {
                JSONArray configList1 = (JSONArray) configList.clone();
                for (int index = 0; index < configList1.size(); index++) {
                    JSONObject configData = (JSONObject) configList1.get(index);
                    String entrustKey = configData.getAsString("63");
                    String code = configData.getAsString("54");
                    configData.getAsString("112");
                    StringBuffer codeBuffer = new StringBuffer();
                    int marketIndex = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(code, entrustKey, codeBuffer, null);
                    // Rows are matched by converting their trade market and code to the quote
                    // market and contract id.
                    if (currentStock.ContractID.equalsIgnoreCase(codeBuffer.toString()) && currentStock.MarketID == marketIndex) {
                        boolean isBuy = PbSTD.StringToValue(configData.getAsString("112")) == 0;
                        String value = configData.getAsString("137");
                        int pingJin = 2;
                        if (PbTradeData.IsTradeMarketSupportPingJin(code)) {
                            String value1 = configData.getAsString("503");
                            int value2 = 2;
                            if (value1 != null) {
                                value2 = Integer.valueOf(value1);
                            }
                            if (value2 == 2) {
                                pingJin = 2;
                            } else if (value2 == 1) {
                                pingJin = 1;
                            }
                        }
                        // The sentinel "-99999999" in "137" means the usable quantity must be
                        // derived: "135" minus the frozen amount, never below 0. Example: 5 held
                        // and 2 frozen give 3.
                        if (value != null && value.equalsIgnoreCase("-99999999")) {
                            value = configData.getAsString("135");
                            int remain = Integer.valueOf(value);
                            int djsl = 0;
                            // Rows flagged 1 in "503" use the today-frozen lookup GetJCDJSL; other
                            // rows use GetDJSL.
                            if (pingJin == 1) {
                                djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(entrustKey, code, isBuy, 0);
                                remain = remain - djsl < 0 ? 0 : remain - djsl;
                            } else {
                                djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(entrustKey, code, isBuy, 0);
                                remain = remain - djsl < 0 ? 0 : remain - djsl;
                            }

                            value = PbSTD.IntToString(remain);
                        }
                        if (isBuy) {
                            holdCount += Integer.valueOf(value);
                        } else {
                            dataCount += Integer.valueOf(value);
                        }
                    }
                }
                // Group markets take precedence over openOrderType and always get the open layout.
                if (MarketTypeUtil.isGroupMarket(currentStock.MarketID, currentStock.GroupFlag)) {
                    holdLabelOne.setVisibility(View.VISIBLE);
                    feeView.setVisibility(View.VISIBLE);
                    closeLabelOne.setVisibility(View.INVISIBLE);
                    bidPriceLabel.setVisibility(View.INVISIBLE);
                    askPriceLabel.setVisibility(View.VISIBLE);
                    bidVolumeLabel.setVisibility(View.VISIBLE);
                    askVolumeLabel.setVisibility(View.INVISIBLE);
                    closeCountText.setVisibility(View.INVISIBLE);
                    // Quantities are written in every branch, whether or not their views are
                    // visible.
                    askVolumeLabel.setText("" + dataCount);
                    closeCountText.setText("" + holdCount);
                } else if (openOrderType == 205) {
                    holdLabelOne.setVisibility(View.INVISIBLE);
                    feeView.setVisibility(View.INVISIBLE);
                    closeLabelOne.setVisibility(View.VISIBLE);
                    bidPriceLabel.setVisibility(View.VISIBLE);
                    askPriceLabel.setVisibility(View.INVISIBLE);
                    bidVolumeLabel.setVisibility(View.INVISIBLE);
                    askVolumeLabel.setVisibility(View.VISIBLE);
                    closeCountText.setVisibility(View.VISIBLE);
                    askVolumeLabel.setText("" + dataCount);
                    closeCountText.setText("" + holdCount);
                } else if (openOrderType == 204) {
                    holdLabelOne.setVisibility(View.VISIBLE);
                    feeView.setVisibility(View.VISIBLE);
                    closeLabelOne.setVisibility(View.INVISIBLE);
                    bidPriceLabel.setVisibility(View.INVISIBLE);
                    askPriceLabel.setVisibility(View.VISIBLE);
                    bidVolumeLabel.setVisibility(View.VISIBLE);
                    askVolumeLabel.setVisibility(View.INVISIBLE);
                    closeCountText.setVisibility(View.INVISIBLE);
                    askVolumeLabel.setText("" + dataCount);
                    closeCountText.setText("" + holdCount);
                } else if (openOrderType == 203) {
                    // For type 203 the layout follows holdState; states 13 and 14 match no branch
                    // and leave visibility as it was.
                    if (holdState == 0) {
                        holdLabelOne.setVisibility(View.VISIBLE);
                        feeView.setVisibility(View.VISIBLE);
                        closeLabelOne.setVisibility(View.INVISIBLE);
                        bidPriceLabel.setVisibility(View.INVISIBLE);
                        askPriceLabel.setVisibility(View.VISIBLE);
                        bidVolumeLabel.setVisibility(View.VISIBLE);
                        askVolumeLabel.setVisibility(View.INVISIBLE);
                        closeCountText.setVisibility(View.INVISIBLE);
                        askVolumeLabel.setText("" + dataCount);
                        closeCountText.setText("" + holdCount);
                    } else if (holdState == 3) {
                        holdLabelOne.setVisibility(View.INVISIBLE);
                        feeView.setVisibility(View.INVISIBLE);
                        closeLabelOne.setVisibility(View.VISIBLE);
                        bidPriceLabel.setVisibility(View.VISIBLE);
                        askPriceLabel.setVisibility(View.INVISIBLE);
                        bidVolumeLabel.setVisibility(View.INVISIBLE);
                        askVolumeLabel.setVisibility(View.VISIBLE);
                        closeCountText.setVisibility(View.VISIBLE);
                        askVolumeLabel.setText("" + dataCount);
                        closeCountText.setText("" + holdCount);
                    } else if (holdState == 1) {
                        holdLabelOne.setVisibility(View.VISIBLE);
                        feeView.setVisibility(View.INVISIBLE);
                        closeLabelOne.setVisibility(View.INVISIBLE);
                        bidPriceLabel.setVisibility(View.VISIBLE);
                        askPriceLabel.setVisibility(View.VISIBLE);
                        bidVolumeLabel.setVisibility(View.INVISIBLE);
                        askVolumeLabel.setVisibility(View.INVISIBLE);
                        closeCountText.setVisibility(View.VISIBLE);
                        askVolumeLabel.setText("" + dataCount);
                        closeCountText.setText("" + holdCount);
                    } else if (holdState == 2) {
                        holdLabelOne.setVisibility(View.INVISIBLE);
                        feeView.setVisibility(View.VISIBLE);
                        closeLabelOne.setVisibility(View.VISIBLE);
                        bidPriceLabel.setVisibility(View.INVISIBLE);
                        askPriceLabel.setVisibility(View.INVISIBLE);
                        bidVolumeLabel.setVisibility(View.VISIBLE);
                        askVolumeLabel.setVisibility(View.VISIBLE);
                        closeCountText.setVisibility(View.INVISIBLE);
                        askVolumeLabel.setText("" + dataCount);
                        closeCountText.setText("" + holdCount);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the form after a contract change. keepPrice true also resets the amount, the FOK
     * flag, the code index, the spot side and the order-type layout; skipLabelUpdate keeps the
     * code and name labels.
     */
    public void onContractChanged(String amount, boolean keepPrice, boolean skipLabelUpdate) {
        if (currentStock != null) {
            PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, 0);
            if (!skipLabelUpdate) {
                directionView.setText(currentStock.ExchContractID);
                contractNameText.setText(currentStock.ContractName);
            }
        } else {
            if (!skipLabelUpdate) {
                directionView.setText("");
            }
        }

        if (currentStock != null && keepPrice) {
            updateHoldInfo();
            // A non-empty amount argument wins; an empty one uses the DefaultOrderCount_GJS
            // preference, default 1.
            if (!amount.isEmpty()) {
                amountEdit.setText(amount);
            } else {
                int nDefaultCount_Entrust = PbPreferenceEngine.getInstance().getInt(
                        "MySettingConfig", "DefaultOrderCount_GJS", 1);
                amountEdit.setText(String.valueOf(nDefaultCount_Entrust));
            }
            autoPriceFlag = false;
            setFokVisible(autoPriceFlag);
            // Keeps codeIndex in step so the search popup highlights this contract.
            selectCodeIndex(new PbCodeInfo(currentStock.MarketID, currentStock.ContractID));
            // The spot side goes back to buy before applyRecordLayout, which checks the buy radio
            // for spot contracts.
            buyOrderType = 201;
            applyRecordLayout(currentStock);
        } else {
            updateHoldInfo();
        }
        if (currentStock != null) {
            // The price-format decimals follow the contract; with no contract they keep their last
            // value.
            decimalDigits = currentStock.PriceDecimal;
        }
    }

    /**
     * Refreshes the order list panel when it exists.
     */
    private void dismissPopup() {
        if (entrustPanel != null) {
            entrustPanel.refresh();
        }
    }

    public void resetOrderForm() {
        // The price is cleared first; applyModeName below then writes the default mode's label
        // into the same field.
        priceEdit.setText("");
        orderMode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderMode_GJS", 0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        addNumTextOne.setText(String.valueOf(
                PbPreferenceEngine.getInstance().getInt(
                        "MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
        addNumTextTwo.setText(String.valueOf(
                PbPreferenceEngine.getInstance().getInt(
                        "MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1)));
        // The saved default mode is used as an index into marketOrderLabels.
        applyModeName(ConditionOrderPopup.marketOrderLabels[orderMode]);
        updateHoldInfo();
        int nDefaultCount_Entrust = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_GJS", 1);
        amountEdit.setText(String.valueOf(nDefaultCount_Entrust));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.pb_gjs_yqzd_radio:
                openOrderType = 203;
                refreshPositionLabels();
                break;
            case R.id.pb_gjs_yqkc_radio:
                openOrderType = 204;
                refreshPositionLabels();
                break;
            case R.id.pb_gjs_yqpc_radio:
                openOrderType = 205;
                refreshPositionLabels();
                break;
            case R.id.pb_gjs_xhzd_radio:
                buyOrderType = 200;
                break;
            case R.id.pb_gjs_xhmr_radio:
                buyOrderType = 201;
                buyOpenView.setEnabled(true);
                customPriceView.setEnabled(false);
                break;
            case R.id.pb_gjs_xhmc_radio:
                buyOrderType = 202;
                buyOpenView.setEnabled(false);
                customPriceView.setEnabled(true);
                break;
            case R.id.pb_gjs_wd_radio:
                switchPanel(0, true);
                break;
            case R.id.pb_gjs_cc_radio:
                switchPanel(1, true);
                break;
            case R.id.pb_gjs_kc_radio:
                switchPanel(2, true);
                break;
            case R.id.pb_gjs_zs_radio:
                switchPanel(3, true);
                break;
            case R.id.pb_gjs_zx_radio:
                switchPanel(4, true);
                break;

            default:
                break;
        }
    }

    /**
     * Requests rowCount ticks for the current contract and stores the id in slot 3, which the
     * handler's function-12 branch matches.
     */
    private void requestTickData() {
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("4", "-1", false);
        jsonObject.put("5", String.valueOf(rowCount), false);
        jsonObject.put("6", "1", false);
        String strParams = jsonObject.getString();
        if (hqModule.mModuleObj != null && currentStock != null) {
            pendingRequestIds2[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(accountIndex, accountSubIndex, currentStock.MarketID, currentStock.ContractID, strParams);
        }
    }

    /**
     * Subscribes to quotes for the given code (which also becomes currentCode), every holding, and
     * the self-stock list. A non-null codes list passed in is added to, not copied.
     */
    private void subscribeQuotes(PbCodeInfo code, ArrayList<PbCodeInfo> codes) {
        if (codes == null) {
            codes = new ArrayList<>();
        }
        if (code != null) {
            currentCode = code;
            codes.add(code);
        }
        // Also refreshes countBuffer from the latest holdings, which refreshTotalValue and
        // fillDealedQuantities read later.
        countBuffer = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (countBuffer != null) {
            JSONArray list = (JSONArray) countBuffer.get("data");
            if (list != null) {
                for (int index = 0; index < list.size(); index++) {
                    JSONObject configData = (JSONObject) list.get(index);
                    String entrustCode = configData.getAsString("54");
                    String code2 = configData.getAsString("63");
                    StringBuffer codeBuffer = new StringBuffer();
                    int marketIndex = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(entrustCode, code2, codeBuffer, null);
                    codes.add(new PbCodeInfo((short) marketIndex, codeBuffer.toString()));
                }
            }
        }

        codes.addAll(PbSelfStockManager.getInstance().getSelfStockList());
        PbJSONArray jsonArray = new PbJSONArray();
        for (int index = 0; index < codes.size(); index++) {
            PbCodeInfo info = codes.get(index);
            PbJSONObject jsonObject = new PbJSONObject();
            jsonObject.put("2", PbSTD.IntToString(info.MarketID), false);
            jsonObject.put("3", info.ContractID, false);
            jsonArray.add(jsonObject.getString());
        }
        PbJSONObject jsonObject = new PbJSONObject();
        // The per-contract entries are nested as a JSON string under key "1"; the id goes to slot
        // 1.
        jsonObject.put("1", jsonArray.getString(), true);
        String strParams = jsonObject.toJSONString();
        if (hqModule.mModuleObj != null) {
            pendingRequestIds2[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(accountIndex, accountSubIndex, 0, strParams);
        }
    }

    private TextView hintLabel;
    private TextView bidLabel;
    View footerView;
    private TextView titleText;

    private void updateTrendView() {
        if (trendFiveView != null) {
            trendFiveView.setStockRecord(this.currentStock);
            return;
        }
    }

    /**
     * Switches the lower panel. Each case returns at once when that panel is already selected,
     * creates its view on first use, refreshes it, and shows it only when update is true.
     */
    private void switchPanel(int index, boolean update) {
        switch (index) {
            case 0: {
                if (panelType == index)
                    break;
                panelType = index;

                if (trendFiveView == null) {
                    trendFiveView = new PbZqTrendFiveView(hostActivity, messageHandler);
                }

                View content = rootView.findViewById(R.id.fragment_up);
                content.getLayoutParams();
                // Measures the upper area; once it is at least 200dp, the five-level view is
                // pinned to 200dp converted to pixels, for example 600px at 3× density.
                int size = content.getHeight();
                int rawSize = QuoteFormatter.px2dp(hostActivity, size);
                // once the upper area reaches 200dp, the five-level view is held at 200dp
                if (rawSize >= 200) {
                    int adjustSize = QuoteFormatter.dp2px(hostActivity, 200.0F);
                    contentFlipper.setMeasureAllChildren(true);
                    trendFiveView.getLayoutParams().height = adjustSize;
                }

                updateTrendView();

                if (update) {
                    showPage(index, trendFiveView);
                }
                break;
            }
            case 1: {
                if (panelType == index)
                    break;
                panelType = index;

                if (holdDetailPage == null) {
                    holdDetailPage = new PositionListView(hostActivity, messageHandler);
                }

                queryHoldStock(null, null);

                if (update) {
                    showPage(index, holdDetailPage);
                }
                break;
            }
            case 2: {
                if (panelType == index)
                    break;
                panelType = index;

                if (entrustPanel == null) {
                    entrustPanel = new EntrustListView(hostActivity, messageHandler);
                }
                entrustPanel.refresh();

                if (update) {
                    showPage(index, entrustPanel);
                }
                break;
            }
            case 3: {
                if (panelType == index)
                    break;
                panelType = index;

                if (trendDetailPanel == null) {
                    trendDetailPanel = new TrendDetailLayout(hostActivity, false, false, true, false);
                }
                // The trend detail is shown without its legend and bound to the current contract
                // before the trend is requested.
                trendDetailPanel.legendLayout.setVisibility(View.GONE);
                trendDetailPanel.setStockRecords(currentStock, null);

                if (update) {
                    showPage(index, trendDetailPanel);
                }
                // The trend request goes out after the page switch, so its reply finds currentPage
                // 3 and refreshes the panel.
                queryTrend();
                break;
            }
            case 4: {
                if (panelType == index)
                    break;
                panelType = index;

                if (selfStockPanel == null) {
                    selfStockPanel = new SelfStockListView(hostActivity, messageHandler);
                }
                selfStockPanel.refresh();

                if (update) {
                    showPage(index, selfStockPanel);
                }
                break;
            }
            default:
        }
    }

    /**
     * The new view is added, shown, and the old first child removed, so the flipper holds one
     * panel at a time and a removed panel can be added again later.
     */
    private void showPage(int pos, View view) {
        if (pos != currentPage) {

            contentFlipper.addView(view);
            currentPage = pos;
            contentFlipper.showNext();
            contentFlipper.removeViewAt(0);
        }
    }

    /**
     * Reloads the current contract from the global option. On a cache hit it subscribes; on a miss
     * loadStockRecord builds a record from the name table. Either way the price step is refreshed
     * and counts cleared before the quantity check.
     */
    public void refreshStock() {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }
        if (currentCode != null) {
            PbStockRecord stockRecord = new PbStockRecord();
            boolean ret = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, currentCode.MarketID, currentCode.ContractID, false);
            if (ret) {
                currentStock = stockRecord;
                subscribeQuotes(currentCode,null);
                refreshPriceUnit();
                clearHoldCounts();
            } else {
                loadStockRecord(currentCode);
                refreshPriceUnit();
                clearHoldCounts();
            }
        }

        scheduleAutoPriceCheck(100L);
    }

    /**
     * Like refreshStock, but a later call (isFirst false) also reloads the saved mode and
     * schedules the quantity check; the first call does neither.
     */
    public void refreshOrderMode(boolean isFirst) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCode = PbGlobalData.getInstance().getCurrentOption();
        }
        if (!isFirst) {
            orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
            chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
            // On a later call the saved default mode is used directly as an index into marketOrderLabels,
            // so the stored value must be a valid index into that array.
            String nameString = ConditionOrderPopup.marketOrderLabels[orderMode];
            applyModeName(nameString);
        }
        if (currentCode != null) {
            PbStockRecord stockRecord = new PbStockRecord();
            boolean ret = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, currentCode.MarketID, currentCode.ContractID, false);
            if (ret) {
                currentStock = stockRecord;
                subscribeQuotes(currentCode,null);
                refreshPriceUnit();
                clearHoldCounts();
            } else {
                loadStockRecord(currentCode);
                refreshPriceUnit();
                clearHoldCounts();
            }
        }

        if (!isFirst) {
            scheduleAutoPriceCheck(100L);
        }
    }

    /**
     * Zeroes the four counts and sets the four quote labels to the empty text resource;
     * showOrderCounts does not clear its own views.
     */
    private void clearHoldCounts() {
        if (countValues != null) {
            countValues[0] = 0;
            countValues[1] = 0;
            countValues[2] = 0;
            countValues[3] = 0;
        }
        this.bidPriceLabel.setText(getResources().getString(R.string.IDS_QH_NULL));
        this.bidVolumeLabel.setText(getResources().getString(R.string.IDS_QH_NULL));
        this.askPriceLabel.setText(getResources().getString(R.string.IDS_QH_NULL));
        this.askVolumeLabel.setText(getResources().getString(R.string.IDS_QH_NULL));
    }

    /**
     * Builds currentStock for a contract missing from the quote cache. It scans the name table for
     * the same market and code, ignoring case, copies the item's fields, and then fills market and
     * group info.
     */
    private void loadStockRecord(PbCodeInfo code) {
        if (code != null) {
            PbStockRecord stockRecord = new PbStockRecord();
            boolean ret = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, code.MarketID, code.ContractID, false);
            if (!ret) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(code.MarketID);
                if (nameTable != null) {
                    for (int i = 0; i < nameTable.getNum(code.MarketID); i++) {
                        PbNameTableItem tmpStock = nameTable.getItemData(i);
                        if (tmpStock != null && tmpStock.MarketID == code.MarketID && code.ContractID.equalsIgnoreCase(tmpStock.ContractID)) {
                            currentStock = stockRecord;
                            currentStock.PriceDecimal = tmpStock.PriceDecimal;
                            currentStock.PriceRate = tmpStock.PriceRate;
                            currentStock.VolUnit = tmpStock.VolUnit;
                            currentStock.ContractName = tmpStock.ContractName;
                            currentStock.ContractID = tmpStock.ContractID;
                            currentStock.MarketID = tmpStock.MarketID;
                            currentStock.GroupCode = tmpStock.GroupCode;
                            currentStock.GroupOffset = tmpStock.GroupOffset;
                            currentStock.ExchContractID = tmpStock.ExchContractID;
                            currentStock.GroupOffset = tmpStock.GroupOffset;
                            currentStock.GroupFlag = tmpStock.GroupFlag;
                            break;
                        }
                    }
                }

                // This block works on whatever record currentStock holds after the scan, and then
                // adds it to the quote cache so later lookups hit.
                if (currentStock != null) {
                    PbMarketBasicInfo.PbMarketGroupInfo info = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(currentStock.MarketID, null, currentStock.GroupOffset);
                    PbMarketBasicInfo marketInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(currentStock.MarketID);
                    if (marketInfo != null) {
                        currentStock.MarketCode = marketInfo.Code;
                    }
                    if (info != null) {
                        currentStock.TradeFields = info.TradeFields;
                        // Copies four entries each of the trading-session start and end arrays.
                        PbSTD.memcpy(currentStock.Start, info.Start, 4);
                        PbSTD.memcpy(currentStock.End, info.End, 4);
                        currentStock.GroupFlag = info.Flag;
                    } else {
                        PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) currentStock.HQRecord.MarketID + ",code=" + currentStock.HQRecord.ContractID);
                    }

                    PbHQDataManager.getInstance().getHQData_Other().addRecord(currentStock, false);
                }
            }
        }
    }

    /**
     * Full reload on show: contract, money, the positions panel on page 1, and the trend detail on
     * page 3.
     */
    public void reloadAll() {
        refreshStock();
        loadMoneyInfo();

        if (currentPage == 1) {
            loadHoldStock(true);
        }
        if (currentPage == 3) {
            if (trendDetailPanel != null) {
                trendDetailPanel.setStockRecords(currentStock, null);
                trendDetailPanel.refresh();
                queryTrend();
            }
        }

    }

    /**
     * Replaces fundData with the trade data's money object; refreshFundFields and
     * refreshTotalValue read it afterwards.
     */
    public void loadMoneyInfo() {
        if (this.fundData == null) {
            this.fundData = new JSONObject();
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        this.fundData = tradeData.GetMoney();
    }

    /**
     * Clones the holdings into dataMap and, when isCurrentPaged is true, refreshes hold info and
     * the positions panel and re-subscribes. JSONObject.clone copies the top-level map only, so
     * the "data" array is shared with countBuffer.
     */
    public void loadHoldStock(boolean isCurrentPaged) {
        PbTradeData allUserTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (allUserTradeData != null) {
            this.countBuffer = allUserTradeData.GetHoldStock();
            if (countBuffer != null) {
                this.dataMap = (JSONObject) countBuffer.clone();
                if (isCurrentPaged) {
                    updateHoldInfo();
                }
                if (holdDetailPage != null) {
                    if (isCurrentPaged) {
                        holdDetailPage.updateView(this.dataMap, true, false);
                        subscribeQuotes((PbCodeInfo) null, (ArrayList) null);
                    } else {
                        holdDetailPage.updateView(this.dataMap, false, false);
                    }
                }
            }
        }
    }

    /**
     * Turns a mode label into orderMode: the contract's MarketID picks marketType, the label is
     * looked up in that type's label array, and orderMode becomes the code at the same index, or
     * -1 when the label is empty or not found.
     */
    public void applyModeName(String name) {
        if (currentStock != null) {
            if (currentStock.MarketID == 1021 || currentStock.MarketID == 1091) {
                marketType = 3;
            } else if (currentStock.MarketID == 1020 || currentStock.MarketID == 1090) {
                marketType = 2;
            } else if (currentStock.MarketID == 2000
                    || currentStock.MarketID == 2001
                    || currentStock.MarketID == 2090
                    || currentStock.MarketID == 21001
                    || currentStock.MarketID == 21005
                    || currentStock.MarketID == 22001) {
                marketType = 4;
            } else if (currentStock.MarketID == 2100
                    || currentStock.MarketID == 2101
                    || currentStock.MarketID == 2102
                    || currentStock.MarketID == 2190
                    || currentStock.MarketID == 21002
                    || currentStock.MarketID == 21006) {
                marketType = 5;
            } else if (currentStock.MarketID == 21003
                    || currentStock.MarketID == 2200
                    || currentStock.MarketID == 21007
                    || currentStock.MarketID == 2201
                    || currentStock.MarketID == 2290
                    || currentStock.MarketID == 2202) {
                marketType = 6;
            } else if (currentStock.MarketID == 21004
                    || currentStock.MarketID == 2300
                    || currentStock.MarketID == 2390) {
                marketType = 7;
            }
        }

        if (marketType == 3) {
            int index = PbSTD.IsHave(ConditionOrderPopup.labelsWithBestFive, name);
            // Example for type 2: a name equal to marketOrderLabels[1] gives index 1 and orderMode
            // = marketOrderCodes[1].
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.codesWithBestFive[index];
            }
        } else if (marketType == 2) {
            int index = PbSTD.IsHave(ConditionOrderPopup.marketOrderLabels, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.marketOrderCodes[index];
            }
        } else if (marketType == 4) {
            int index = PbSTD.IsHave(ConditionOrderPopup.labelsBasic, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.codesBasic[index];
            }
        } else if (marketType == 5) {
            int index = PbSTD.IsHave(ConditionOrderPopup.labelsPlainMarket, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.codesPlainMarket[index];
            }
        } else if (marketType == 6) {
            int index = PbSTD.IsHave(ConditionOrderPopup.labelsPlainMarketAlt, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.codesPlainMarketAlt[index];
            }
        } else if (marketType == 7) {
            int index = PbSTD.IsHave(ConditionOrderPopup.labelsBestOneBestFive, name);
            if (name.isEmpty() || index < 0) {
                orderMode = -1;
            } else {
                orderMode = ConditionOrderPopup.codesBestOneBestFive[index];
            }
        }

        // ChaoYi mode rebuilds the label from the type-2 name table. It drops the last character
        // of that name and appends "超一". This indexes marketOrderLabels with orderMode, so orderMode must
        // not be -1 here.
        if (chaoYiMode) {
            String tempString = ConditionOrderPopup.marketOrderLabels[orderMode];
            name = tempString.substring(0, tempString.length() - 1) + "超一";
        }
        // The label, or the 超一 form of it, is written into the price field; typed-price mode shows
        // the given text.
        priceEdit.setText(name);

        // Modes -1, 0, 1, 2 and 超一 keep a limit-order UI with the price-step buttons enabled. Any
        // other code gets the market-order UI: FOK and FAK are cleared and the price cannot be
        // edited or stepped.
        if (orderMode == -1 || orderMode == 0 || orderMode == 1 || orderMode == 2 || chaoYiMode) {
            availableFundsLabel.setText(hostActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
            if (modePopup != null) {
                modePopup.setSelection(0);
                if (modePopup.isShowing()) {
                    modePopup.dismiss();
                }
            }
            if (amountKeypad != null) {
                amountKeypad.setPriceEditable(true);
                amountKeypad.setPriceStepEnabled(true);
            }
            buyButton.setEnabled(true);
            addPriceView.setEnabled(true);
        } else {
            availableFundsLabel.setText(hostActivity.getResources().getString(R.string.IDS_QHShiJiaWeitTuo));
            autoPriceFlag = false;

            amountEdited = false;
            setFokVisible(autoPriceFlag);
            setFakVisible(amountEdited);
            if (amountKeypad != null) {
                amountKeypad.setPriceEditable(false);
                amountKeypad.setPriceStepEnabled(false);
            }
            buyButton.setEnabled(false);
            addPriceView.setEnabled(false);
        }
    }

    /**
     * Works out the holdings state for the current contract and writes the two order-button
     * prices. With no contract both show "----".
     */
    public void updateHoldInfo() {
        if (currentStock == null) {
            this.balanceLabel.setText("----");
            this.frozenLabel.setText("----");
        } else {
            holdState = 0;
            int index = -1;
            // First matching row sets state 1 (its "112" is 0) or 2; a later row on the other side
            // adds 1 or 2 to reach 3 and stops the scan. index follows the "503" flags: 0 for '2',
            // 1 for '1', and 2 once one side mixes both.
            JSONArray conArray = (JSONArray) dataMap.get("data");
            if (conArray != null) {
                for (int i = 0; i < conArray.size(); i++) {
                    JSONObject record = (JSONObject) conArray.get(i);

                    String code = record.getAsString("63");
                    String marketId = record.getAsString("54");
                    StringBuffer hqCode = new StringBuffer();
                    int hqMarketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketId, code, hqCode, null);
                    if (hqMarketId != currentStock.MarketID || !hqCode.toString().equalsIgnoreCase(currentStock.ContractID)) {
                        continue;
                    }
                    float crHoldVolume = PbSTD.StringToValue(record.getAsString("112"));
                    char lockFlag = '2';
                    if (PbTradeData.IsTradeMarketSupportPingJin(marketId)) {
                        String lockFlagTmp = record.getAsString("503");
                        if (lockFlagTmp != null) {
                            lockFlag = lockFlagTmp.charAt(0);
                        }
                    }
                    boolean isZero = (crHoldVolume == 0);
                    if (holdState == 0) {
                        if (isZero) {
                            holdState += 1;
                        } else {
                            holdState += 2;
                        }
                        if (lockFlag == '2') {
                            index = 0;
                        } else if (lockFlag == '1') {
                            index = 1;
                        } else {
                            index = 0;
                        }
                    } else if (holdState == 2) {
                        if (isZero) {
                            holdState += 1;
                        } else {
                            if (index == 0) {
                                if (lockFlag == '2') {
                                    index = 0;
                                } else if (lockFlag == '1') {
                                    index = 2;
                                }
                            } else if (index == 1) {
                                if (lockFlag == '2') {
                                    index = 2;
                                } else if (lockFlag == '1') {
                                    index = 1;
                                }
                            }
                        }
                    } else if (holdState == 1) {
                        if (!isZero) {
                            holdState += 2;
                        } else {
                            if (index == 0) {
                                if (lockFlag == '2') {
                                    index = 0;
                                } else if (lockFlag == '1') {
                                    index = 2;
                                }
                            } else if (index == 1) {
                                if (lockFlag == '2') {
                                    index = 2;
                                } else if (lockFlag == '1') {
                                    index = 1;
                                }
                            }
                        }

                    }
                    if (holdState == 3) {
                        break;
                    }
                }
            }
            // Example: row A with "112" 0 and flag '2' gives state 1, index 0; row B with "112" 0
            // and flag '1' moves index to 2. The result is 13, which maps to no holdMode and
            // leaves it unchanged.
            if (index == 2 && (holdState == 1 || holdState == 2)) {
                holdState += 12;
            }
            switch (holdState) {
                case 0:
                    holdMode = 0;
                    break;
                case 1:
                    holdMode = 2;
                    break;
                case 2:
                    holdMode = 1;
                    break;
                case 3:
                    holdMode = 3;
                    break;
                default:
                    break;
            }

            // A picked row overrides holdMode by its own side and sets isRefreshing from its flag.
            // selectedIndex indexes the whole holdings list, not only this contract's rows.
            if (selectedIndex >= 0) {
                if (conArray != null && selectedIndex < conArray.size() && holdState != 0) {
                    JSONObject record = (JSONObject) conArray.get(selectedIndex);

                    float crHoldVolume = PbSTD.StringToValue(record.getAsString("112"));
                    char lockFlag = '2';
                    String marketId = record.getAsString("54");
                    if (PbTradeData.IsTradeMarketSupportPingJin(marketId)) {
                        String lockFlagTmp = record.getAsString("503");
                        if (lockFlagTmp != null) {
                            lockFlag = lockFlagTmp.charAt(0);
                        }
                    }
                    if (lockFlag == '2') {
                        isRefreshing = false;
                    } else if (lockFlag == '1') {
                        isRefreshing = true;
                    } else {
                        isRefreshing = false;
                    }

                    if (crHoldVolume == 0) {
                        holdMode = 2;
                    } else {
                        holdMode = 1;
                    }
                }
            }
            // With no holding of this contract the flag is cleared whatever row is picked.
            if (holdState == 0) {
                isRefreshing = false;
            }

            String countStr = getQuantityDisplay(orderDirection);
            // Mode 0 shows quote field 73 on the first label and 72 on the second, mode 2 swaps
            // them, and mode 1 shows field 5 on both.
            if (orderMode == 0 && !chaoYiMode) {
                String balanceText = QuoteFormatter.getFieldTextOf(currentStock, 73);
                String frozenText = QuoteFormatter.getFieldTextOf(currentStock, 72);
                this.balanceLabel.setText(balanceText);
                this.frozenLabel.setText(frozenText);
            } else if (orderMode == 1 && !chaoYiMode) {
                String balanceText = QuoteFormatter.getFieldTextOf(currentStock, 5);
                String frozenText = QuoteFormatter.getFieldTextOf(currentStock, 5);
                this.balanceLabel.setText(balanceText);
                this.frozenLabel.setText(frozenText);
            } else if (orderMode == 2 && !chaoYiMode) {
                String balanceText = QuoteFormatter.getFieldTextOf(currentStock, 72);
                String frozenText = QuoteFormatter.getFieldTextOf(currentStock, 73);
                this.balanceLabel.setText(balanceText);
                this.frozenLabel.setText(frozenText);
            } else if (chaoYiMode) {
                String priceStr = "";
                String countStr2 = "";
                if (orderMode == 0) {
                    priceStr = QuoteFormatter.getFieldTextOf(currentStock, 73);
                    countStr2 = QuoteFormatter.getFieldTextOf(currentStock, 72);
                } else if (orderMode == 1) {
                    priceStr = QuoteFormatter.getFieldTextOf(currentStock, 5);
                    countStr2 = QuoteFormatter.getFieldTextOf(currentStock, 5);
                } else if (orderMode == 2) {
                    priceStr = QuoteFormatter.getFieldTextOf(currentStock, 72);
                    countStr2 = QuoteFormatter.getFieldTextOf(currentStock, 73);
                }

                if (priceStr.isEmpty()) {
                    priceStr = "--";
                } else if (!priceStr.equalsIgnoreCase("----")) {
                    priceStr = QuoteFormatter.adjustAndFormat(priceStr, priceStep, true, decimalDigits);
                }
                if (countStr2.isEmpty()) {
                    countStr2 = "--";
                } else if (!countStr2.equalsIgnoreCase("----")) {
                    countStr2 = QuoteFormatter.adjustAndFormat(countStr2, priceStep, false, decimalDigits);
                }

                this.balanceLabel.setText(priceStr);
                this.frozenLabel.setText(countStr2);
            } else {
                // Custom price mode shows the typed price on both labels, through
                // getQuantityDisplay.
                if (countStr.isEmpty()) {
                    countStr = "--";
                }
                this.balanceLabel.setText(countStr);
                this.frozenLabel.setText(countStr);
            }
            // Runs last, because the layout it picks depends on the holdState just computed.
            refreshPositionLabels();
        }
    }

    /**
     * Stores the index of the first codeList entry with the same market and code, ignoring case;
     * when none matches, codeIndex keeps its old value.
     */
    private void selectCodeIndex(PbCodeInfo code) {
        int size = codeList.size();
        for (int i = 0; i < size; i++) {
            PbCodeInfo tmpCode = codeList.get(i);
            if (tmpCode.MarketID == code.MarketID && tmpCode.ContractID.equalsIgnoreCase(code.ContractID)) {
                codeIndex = i;
                break;
            }
        }
    }

    /**
     * Mode 9 gives flag '1', which is sent with single orders and skips the wait in the price
     * check.
     */
    private char getModeFlag() {
        return orderMode == 9 ? '1' : '0';
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
// 开仓

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Price +/-: in typed mode the current text is stepped; in a quote or 超价 mode the
            // quote from getQuantityText is stepped (isClearMode true for +). The result becomes a
            // typed price and mode -1.
            case R.id.qq_reduceprice:
            case R.id.qq_addprice: {
                if (currentStock != null) {
                    String strValue;
                    if (orderMode == -1 && !chaoYiMode) { //自定义时，直接读取委托价输入框最新价格
                        strValue = priceEdit.getText().toString();
                    }
                    else{
                        strValue = getQuantityText(id == R.id.qq_addprice ? '1' : '0', id == R.id.qq_addprice);
                        // With no quote to step from, a toast is shown and the price field is left
                        // unchanged.
                        if (strValue.isEmpty()) {
                            Toast.makeText(hostActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    boolean bAdd = true;
                    if (id == R.id.qq_reduceprice)
                        bAdd = false;
                    String strPrice = QuoteFormatter.adjustAndFormat(strValue, priceStep, bAdd, decimalDigits);
                    priceEdit.setText(strPrice);
                    orderMode = -1;
                    setOrderModeIndex(orderMode);
                    updateHoldInfo();
                    clearHoldCounts();
                    scheduleAutoPriceCheck(100L);
                }
                break;
            }
            case R.id.qq_reduceamount: {
                if (currentStock != null) {
                    String strValue = amountEdit.getText().toString();
                    if (strValue.length() > 0) {
                        // 输入可能带小数，整数解析失败时按小数取整
                        int value = 0;
                        try {
                            value = Integer.parseInt(strValue);
                        } catch (Exception e) {
                            value = (int) Double.parseDouble(strValue);
                        }

                        // A negative amount is reset to "0"; otherwise minVolume is subtracted and
                        // the result floored at 0. Example: "5" with step 1 gives "4", "0" stays
                        // "0".
                        if (value < 0) {
                            amountEdit.setText("0");
                            return;
                        }

                        value -= minVolume;
                        if (value < 0)
                            value = 0;
                        amountEdit.setText("" + value);
                    }
                }
                break;
            }
            case R.id.qq_addamount: {
                if (currentStock != null) {
                    String strValue = amountEdit.getText().toString();
                    if (strValue.length() > 0) {
                        // 输入可能带小数，整数解析失败时按小数取整
                        int value = 0;
                        try{
                            value = Integer.parseInt(strValue);
                        }catch (Exception e){
                            value = (int)Double.parseDouble(strValue);
                        }

                        // Adds minVolume with no upper bound; an empty field is left empty.
                        value += minVolume;
                        amountEdit.setText("" + value);
                    }
                }
                break;
            }
            case R.id.order_buy_in_open:
                // 100 is the buy button and 101 the sell button; submitOrder maps them to a side
                // and open/close flag.
                submitOrder(100);
                break;
            case R.id.order_sell_in_open:
                submitOrder(101);
                break;
            case R.id.zq_jy_iv_hq_detail:
            {
                // Without a cloud token, and when this page needs a registered login, the register
                // page opens instead of the quote detail.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
                        &&PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false))
                {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                }
                else
                {
                    // Opens quote detail page 801001 for the current contract, passing market,
                    // code, group flag and a hide flag taken from the name table.
                    if (currentCode != null && currentCode.ContractID != null && currentCode != null && !currentCode.ContractID.isEmpty() && currentCode.MarketID != 0) {
                        PbNameTable nt = PbHQDataManager.getInstance().getNameTable(currentCode.MarketID);
                        if (nt != null) {
                            PbNameTableItem item = new PbNameTableItem();
                            nt.getItemData(item, currentCode.MarketID, currentCode.ContractID);
                            Intent intent = new Intent();
                            intent.putExtra("market", item.MarketID);
                            intent.putExtra("code", item.ContractID);
                            intent.putExtra("groupflag", item.GroupFlag);
                            intent.putExtra("hideflag", "1");
                            PbUICommand cmd = new PbUICommand(801001, hostActivity, intent, false);
                            PbUIManager.getInstance().execUICommand(cmd);
                        }
                    }
                }
                break;
            }
            case R.id.gjs_jy_option_choose:
                showSearchPopup();
                break;
        }
    }


    /**
     * Re-reads the current contract and saved mode, then resets the form with strCode as the
     * amount text; callers pass a quantity or "" for the default amount.
     */
    public void onPriceChanged(String strCode) {
        refreshOrderMode(false);

        onContractChanged(strCode, true, false);
    }

    /**
     * Validates and sends a buy (100) or sell (101). Empty price or amount stops with a notice.
     * Spot markets send plain buy or sell; other markets use openOrderType, where 203 takes the
     * auto net-position path below.
     */
    private void submitOrder(int entrustType) {
        if (currentStock == null) {
            return;
        }
        // Any order attempt counts as activity for the online-time timeout.
        PbJYDataManager.getInstance().resetOnlineTime();

        String strPrice = priceEdit.getText().toString();
        if (strPrice.isEmpty()) {
            AlertDialogBuilder noticeDialog = new AlertDialogBuilder(hostActivity).init().setTitle("提示")
                    .setMessage("请输入委托价格").setCancelable(false).setCanceledOnTouchOutside(false);

            noticeDialog.setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }
        String strVolume = amountEdit.getText().toString();
        if (strVolume.isEmpty()) {
            AlertDialogBuilder noticeDialog = new AlertDialogBuilder(hostActivity).init().setTitle("提示")
                    .setMessage("请输入委托数量").setCancelable(false).setCanceledOnTouchOutside(false);

            noticeDialog.setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
            return;
        }

        boolean isCloseStrategy = false;
        String title = "";
        String btnOK = "";
        if (entrustType == 100) {
            if (MarketTypeUtil.isSpotMarket(currentStock.MarketID, currentStock.GroupFlag)) {
                orderDirection = '0';
                openCloseFlag = '0';
                title = "买入";
                btnOK = "确认买入";
            } else {

                if (openOrderType == 203) {
                    orderDirection = '0';
                    openCloseFlag = '0';
                    title = "买入开仓";
                    btnOK = "确认自动买入开仓";
                    isCloseStrategy = true;
                } else if ( openOrderType == 204 )
                {
                    orderDirection = '0';
                    openCloseFlag = '0';
                    title = "买入开仓";
                    btnOK = "确认买入开仓";
                }
                else if (openOrderType == 205) {
                    orderDirection = '0';
                    openCloseFlag = '1';
                    title = "买入平仓";
                    btnOK = "确认买入平仓";
                }
            }
        } else if (entrustType == 101) {
            if (MarketTypeUtil.isSpotMarket(currentStock.MarketID, currentStock.GroupFlag)) {
                orderDirection = '1';
                openCloseFlag = '0';
                title = "卖出";
                btnOK = "确认卖出";
            } else {
                if (openOrderType == 203) {
                    orderDirection = '1';
                    openCloseFlag = '0';
                    title = "卖出开仓";
                    btnOK = "确认自动卖出开仓";
                    isCloseStrategy = true;
                } else if ( openOrderType == 204 ) {
                    orderDirection = '1';
                    openCloseFlag = '0';
                    title = "卖出开仓";
                    btnOK = "确认卖出开仓";
                } else if (openOrderType == 205) {
                    orderDirection = '1';
                    openCloseFlag = '1';
                    title = "卖出平仓";
                    btnOK = "确认卖出平仓";
                }

            }
        }
        if (!isCloseStrategy) {
            String price = getQuantityDisplay(orderDirection);
            // Quote-based modes refuse to send when the quote price parses to 0, since no valid
            // price is known.
            if (orderMode == 0 || orderMode == 2 || orderMode == 1) {
                double mmValue = PbSTD.StringToValue(price);
                if (mmValue == 0) {
                    AlertDialogBuilder noticeDialog = new AlertDialogBuilder(hostActivity).init().setTitle("提示")
                            .setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false);

                    noticeDialog.setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    return;
                }
            }

            entrustPrice = price;
            // A market-order label "市价" is replaced by the label chosen in the condition popup,
            // when there is one.
            if (marketPriceText != null && !marketPriceText.isEmpty() && entrustPrice.equalsIgnoreCase("市价")) {
                entrustPrice = marketPriceText;
            }

            //普通情况的下单操作
            boolean bConfirmOrder = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            if(!bConfirmOrder)
            {
                submitStockOrder();
            }
            else
            {
                // One dialog object is reused: an open one is closed, a missing one created, and
                // then its content reset.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new AlertDialogBuilder(getActivity()).init();
                }
                alertDialog.reset();
                alertDialog.setTitle("委托确认").setOrderInfo(currentStock.ContractName, currentStock.ExchContractID, entrustPrice, strVolume, null).setOrderType(title)
                        .setCancelable(false).setCanceledOnTouchOutside(false);
                alertDialog.setPositiveButton(btnOK, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitStockOrder();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        } else {
            //自动净仓的下单操作
            String price = getQuantityDisplay(orderDirection);
            if (orderMode == 0 || orderMode == 2 || orderMode == 1) {
                double mmValue = PbSTD.StringToValue(price);
                if (mmValue == 0) {
                    AlertDialogBuilder noticeDialog = new AlertDialogBuilder(hostActivity).init().setTitle("提示")
                            .setMessage("无法获取正确的价格").setCancelable(false).setCanceledOnTouchOutside(false);

                    noticeDialog.setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    return;
                }
            }
            entrustPrice = price;
            if (marketPriceText != null && !marketPriceText.isEmpty() && entrustPrice.equalsIgnoreCase("市价")) {
                entrustPrice = marketPriceText;
            }
            // Auto net position: the order is described as one record and splitOrderRecords splits
            // it into close-today (closeRecord), close (firstRecord) and open (localFlatRecord)
            // legs against the opposite holdings.
            PbTradeLocalRecord autoCz = new PbTradeLocalRecord();

            String strMarketNo = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
            String strGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(strMarketNo);
            String strXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(strMarketNo);
            String strStockCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStock.ContractID, currentStock.ExchContractID, currentStock.MarketID);


            autoCz.mMarketCode = strMarketNo;
            autoCz.mStockCode = strStockCode;
            autoCz.mMMLB = orderDirection;
            autoCz.mKPBZ = openCloseFlag;
            autoCz.mWTSL = amountEdit.getText().toString();
            autoCz.mWTPrice = entrustPrice;
            autoCz.mGDZH = strGDZH;
            autoCz.mXWH = strXWH;

            splitOrderRecords(autoCz);

            boolean bConfirmOrder = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            if(!bConfirmOrder)
            {
                // splitOrderRecords writes a numeric quantity into all three legs, so these parses
                // see numbers. Each leg with a positive quantity is sent on its own.
                int nClose = Integer.valueOf(closeRecord.mWTSL);
                if (nClose > 0) {
                    submitRecordSplit(closeRecord);
                }

                int nExchangeClose = Integer.valueOf(firstRecord.mWTSL);
                if (nExchangeClose > 0) {
                    submitRecordSplit(firstRecord);
                }

                int nLocalFlat = Integer.valueOf(localFlatRecord.mWTSL);
                if (nLocalFlat > 0) {
                    submitRecordSplit(localFlatRecord);
                }

                // The unsplit record is sent only when all three legs are 0, which happens when
                // the amount itself is 0.
                if (Integer.valueOf(closeRecord.mWTSL) <= 0 && Integer.valueOf(firstRecord.mWTSL) <= 0
                        && Integer.valueOf(localFlatRecord.mWTSL) <= 0) {
                    submitRecordSplit(autoCz);
                }
            }
            else
            {
                if (alertDialog != null)
                {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new AlertDialogBuilder(getActivity()).init();
                }
                alertDialog.reset();

                //净仓委托确认对话框
                confirmAutoNetPosition(autoCz);
            }

        }
    }
    // 按平今、平仓、开仓的拆分结果弹出净仓委托确认框
    private void confirmAutoNetPosition(PbTradeLocalRecord autoCz) {
        String strCloseNumber = "";
        String strExchangeCloseNumber = "";
        String strOpenNumber = "";
        int totalNumber = 0;
        int mask = 0;
        PbTradeLocalRecord autoCzOne = new PbTradeLocalRecord();
        PbTradeLocalRecord autoCzTwo = new PbTradeLocalRecord();
        int nClose = Integer.valueOf(closeRecord.mWTSL);
        if (nClose > 0) {
            totalNumber++;
            mask = mask | (1 << 2);
        }
        int nExchangeClose = Integer.valueOf(firstRecord.mWTSL);
        if (nExchangeClose > 0) {
            totalNumber++;
            mask = mask | (1 << 1);
        }
        int nLocalFlat = Integer.valueOf(localFlatRecord.mWTSL);
        if (nLocalFlat > 0) {
            totalNumber++;
            mask = mask | (1 << 0);
        }

        // 情况1: 三个都大于0 即平今， 平仓， 开仓
        if (totalNumber == 3) {
            if (closeRecord.mMMLB == '0') {
                strCloseNumber = "买入平今";
            } else if (closeRecord.mMMLB == '1') {
                strCloseNumber = "卖出平今";
            }

            if (firstRecord.mMMLB == '0') {
                strExchangeCloseNumber = "买入平仓";
            } else if (firstRecord.mMMLB == '1') {
                strExchangeCloseNumber = "卖出平仓";
            }

            if (localFlatRecord.mMMLB == '0') {
                strOpenNumber = "买入开仓";
            } else if (localFlatRecord.mMMLB == '1') {
                strOpenNumber = "卖出开仓";
            }
            alertDialog.setTitle("委托确认").setOrderInfo(currentStock.ContractName, currentStock.ExchContractID, closeRecord.mWTPrice, closeRecord.mWTSL, null).setOrderType(strCloseNumber)
                    .showSecondOrder()
                    .setSecondOrderInfo(currentStock.ContractName, currentStock.ExchContractID, firstRecord.mWTPrice, firstRecord.mWTSL).setSecondOrderType(strExchangeCloseNumber).showThirdOrder()
                    .setThirdOrderInfo(currentStock.ContractName, currentStock.ExchContractID, localFlatRecord.mWTPrice, localFlatRecord.mWTSL).setThirdOrderType(strOpenNumber)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            alertDialog.setPositiveButton("确认自动净仓", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRecordSplit(closeRecord);
                    submitRecordSplit(firstRecord);
                    submitRecordSplit(localFlatRecord);
                }
            })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

        // 情况2: 两个都大于0 即平今+平仓 ，平今+开仓， 平仓+开仓
        if (totalNumber == 2) {
            autoCzOne.clear();
            autoCzTwo.clear();
            // Example: close-today 0, close 3, open 2 give mask 3 and total 2, so the dialog lists
            // the close leg then the open leg.
            if (mask == 6) { // 平今 + 平仓
                autoCzOne.copy(closeRecord);
                autoCzTwo.copy(firstRecord);

                if (closeRecord.mMMLB == '0') {
                    strCloseNumber = "买入平今";
                } else if (closeRecord.mMMLB == '1') {
                    strCloseNumber = "卖出平今";
                }

                if (firstRecord.mMMLB == '0') {
                    strOpenNumber = "买入平仓";
                } else if (firstRecord.mMMLB == '1') {
                    strOpenNumber = "卖出平仓";
                }
            } else if (mask == 5) { // 平今+开仓
                autoCzOne.copy(closeRecord);
                autoCzTwo.copy(localFlatRecord);

                if (closeRecord.mMMLB == '0') {
                    strCloseNumber = "买入平今";
                } else if (closeRecord.mMMLB == '1') {
                    strCloseNumber = "卖出平今";
                }

                if (localFlatRecord.mMMLB == '0') {
                    strOpenNumber = "买入开仓";
                } else if (localFlatRecord.mMMLB == '1') {
                    strOpenNumber = "卖出开仓";
                }
            } else if (mask == 3) { // 平仓 + 开仓
                autoCzOne.copy(firstRecord);
                autoCzTwo.copy(localFlatRecord);
                if (firstRecord.mMMLB == '0') {
                    strCloseNumber = "买入平仓";
                } else if (firstRecord.mMMLB == '1') {
                    strCloseNumber = "卖出平仓";
                }

                if (localFlatRecord.mMMLB == '0') {
                    strOpenNumber = "买入开仓";
                } else if (localFlatRecord.mMMLB == '1') {
                    strOpenNumber = "卖出开仓";
                }
            }
            alertDialog.setTitle("委托确认").setOrderInfo(currentStock.ContractName, currentStock.ExchContractID, autoCzOne.mWTPrice, autoCzOne.mWTSL, null).setOrderType(strCloseNumber)
                    .showSecondOrder()
                    .setSecondOrderInfo(currentStock.ContractName, currentStock.ExchContractID, autoCzTwo.mWTPrice, autoCzTwo.mWTSL).setSecondOrderType(strOpenNumber)
                    .setCancelable(false).setCanceledOnTouchOutside(false);
            alertDialog.setPositiveButton("确认自动净仓", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitRecordSplit(autoCzOne);
                            submitRecordSplit(autoCzTwo);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }

        // 情况3: 一个大于0
        if (totalNumber == 1) {
            autoCzOne.clear();
            // A single positive leg is shown alone; its side text reads from the leg that is set.
            if (mask == 4) {
                autoCzOne.copy(closeRecord);
                if (closeRecord.mMMLB == '0') {
                    strOpenNumber = "买入平今";
                } else if (closeRecord.mMMLB == '1') {
                    strOpenNumber = "卖出平今";
                }
            } else if (mask == 2) {
                autoCzOne.copy(firstRecord);
                if (firstRecord.mMMLB == '0') {
                    strOpenNumber = "买入平仓";
                } else if (firstRecord.mMMLB == '1') {
                    strOpenNumber = "卖出平仓";
                }
            } else if (mask == 1) {
                autoCzOne.copy(localFlatRecord);
                if (localFlatRecord.mMMLB == '0') {
                    strOpenNumber = "买入开仓";
                } else if (localFlatRecord.mMMLB == '1') {
                    strOpenNumber = "卖出开仓";
                }
            }
            alertDialog.setTitle("委托确认").setOrderInfo(currentStock.ContractName, currentStock.ExchContractID, autoCzOne.mWTPrice, autoCzOne.mWTSL, null).setOrderType(strOpenNumber)
                    .setCancelable(false).setCanceledOnTouchOutside(false);
            alertDialog.setPositiveButton("确认自动净仓", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRecordSplit(autoCzOne);
                }
            })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    // 得到趋势记录的信息
    public void addTrendRecord(PbStockRecord stockRecord, boolean isTrendSecond) {
        if (isTrendSecond == true) {
            PbTrendRecord trendRecord = new PbTrendRecord();
            trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = stockRecord.HQRecord.currentCJ;
            trendRecord.now = stockRecord.HQRecord.nLastPrice;

            int records = trendRecords.size();
            //增量到的推送数据可能是之前的数据,需要过滤一下
            if (records == 0 || trendRecord.time >= trendRecords.get(records - 1).time) {
                if (records == 0 || trendRecord.time > trendRecords.get(records - 1).time) {
                    if (records <= 1500) {
                        trendRecords.add(trendRecord);
                    }
                } else if (trendRecord.time == trendRecords.get(records - 1).time) {
                    PbTrendRecord localTrendRecord = trendRecords.get(trendRecords.size() - 1);
                    localTrendRecord.volume += trendRecord.volume;
                    localTrendRecord.time = trendRecord.time;
                    localTrendRecord.now = trendRecord.now;
                }
            }
        }
    }

    //得到分笔数据
    public void addDealRecord(PbStockRecord stockRecord, boolean isTrendSecond) {
        if (isTrendSecond == true) {
            PbDealRecord dealRecord = new PbDealRecord();
            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            dealRecord.now = stockRecord.HQRecord.nLastPrice;
            dealRecord.totalVolume = stockRecord.HQRecord.volume;
            dealRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            dealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;
            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0) {
                    dealRecord.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(dealRecord);
                }
            } else {
                if (dealRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) {
                    dealRecord.volume = dealRecord.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(dealRecord);
                }
            }
        }
    }


    private TextView selfStockBtn;
    private TextView positionBtn;
    private TextView codeBtn;

    /**
     * Fills the form from a self-stock row. position indexes the self stocks that also appear in
     * codeList, in self-stock order; a stock matching codeList twice is listed twice.
     */
    private void fillFromSelfStock(int position){
        clearDealLists();
        clearTrendRecords();
        ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();

        ArrayList<PbCodeInfo> convertSelfStockList = new ArrayList<>();

        for(int i=0;i<selfStockList.size();i++)
        {
            PbCodeInfo codeInfo = selfStockList.get(i);
            PbNameTable pbNameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
            if (pbNameTable != null) {
                PbNameTableItem item = new PbNameTableItem();
                pbNameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);
                if (item == null) {
                    return;
                }
                for(PbCodeInfo codeInfo1:codeList)
                {
                    if(item.MarketID == codeInfo1.MarketID && item.ContractID.equalsIgnoreCase(codeInfo1.ContractID))
                    {
                        convertSelfStockList.add(codeInfo);
                    }
                }
            }
        }

        if(position < convertSelfStockList.size())
        {
            PbCodeInfo codeInfo = convertSelfStockList.get(position);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);

            // Looks for a holdings row of this contract to use its usable quantity as the amount;
            // when several match, the last one wins, and none leaves "0", which means the default
            // amount.
            String sl = "0";
            JSONArray configList = (JSONArray) dataMap.get("data");
            if(configList != null)
            {
                for(int i=0;i<configList.size();i++)
                {
                    JSONObject member = (JSONObject) configList.get(i);
                    String contractCode = member.getAsString("63");
                    String marketCode = member.getAsString("54");
                    if(contractCode.equalsIgnoreCase(codeInfo.ContractID) && marketCode.equalsIgnoreCase(String.valueOf(codeInfo.MarketID)))
                    {
                        sl = member.getAsString("137");
                        boolean isDuoFangOrder = PbSTD.StringToValue(member.getAsString("112")) == 0.0f?true:false;
                        char KPBZ = '2';
                        if(PbTradeData.IsTradeMarketSupportPingJin(marketCode))
                        {
                            String str = member.getAsString("503");
                            if(str != null)
                            {
                                KPBZ = str.charAt(0);
                            }
                        }

                        int ishold = 0;
                        if (KPBZ == '2')
                        {
                            ishold = 0;
                        }
                        else if(KPBZ == '1')
                        {
                            ishold = 1;
                        }

                        // 数量未知时，以持仓数量减去冻结数量作为可用数量
                        if (sl.equalsIgnoreCase("-99999999")) {
                            int DJSL = 0;
                            if(ishold == 0)
                            {
                                DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                            }
                            else {
                                DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                            }

                            int keyNumber = Integer.valueOf(member.getAsString("135")) - DJSL;
                            if (keyNumber < 0) {
                                keyNumber = 0;
                            }
                            sl = PbSTD.IntToString(keyNumber);
                        }
                        int finalCount = (int) PbSTD.StringToValue(sl);
                    }
                }

                if(sl.equalsIgnoreCase("0"))
                {
                    onPriceChanged("");
                }
                else
                {
                    onPriceChanged(sl);
                }

                // Subscribes after the form reset, so the new contract is the one currentCode
                // holds.
                subscribeQuotes(codeInfo, null);
            }
        }
    }

    /**
     * Fills the form from a tapped position row and toggles the selection: tapping the same row
     * twice clears it, so updateHoldInfo stops overriding holdMode.
     */
    private void fillFromPosition(int position)
    {
        clearDealLists();
        clearTrendRecords();
        PbStockRecord record = new PbStockRecord();
        String sl = "0";
        JSONArray configList = (JSONArray) dataMap.get("data");
        if(configList != null)
        {
            // An index past the end leaves the selection and form unchanged.
            if(position > configList.size() - 1)
            {
                return;
            }

             if (selectedIndex == position) {
                selectedIndex = -1;
            }else {
                selectedIndex = position;
            }

            JSONObject member = (JSONObject) configList.get(position);
            String contractCode = member.getAsString("63");
            String marketCode = member.getAsString("54");
            sl = member.getAsString("137");
            boolean isDuoFangOrder = PbSTD.StringToValue(member.getAsString("112")) == 0.0f?true:false;
            char KPBZ = '2';
            if(PbTradeData.IsTradeMarketSupportPingJin(marketCode))
            {
                String str = member.getAsString("503");
                if(str != null)
                {
                    KPBZ = str.charAt(0);
                }
            }

            int ishold = 0;
            if (KPBZ == '2')
            {
                ishold = 0;
            }
            else if(KPBZ == '1')
            {
                ishold = 1;
            }

            if (sl.equalsIgnoreCase("-99999999")) {
                int DJSL = 0;
                if(ishold == 0)
                {
                    DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                }
                else {
                    DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                }

                int keyNumber = Integer.valueOf(member.getAsString("135")) - DJSL;
                if (keyNumber < 0) {
                    keyNumber = 0;
                }
                sl = PbSTD.IntToString(keyNumber);
            }

            StringBuffer ContractCode = new StringBuffer();
            short HQMarketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, contractCode, ContractCode, null);
            PbCodeInfo codeInfo = new PbCodeInfo();
            // The quote cache decides the contract id; on a miss the converted trade code and
            // market are used as they are.
            if (PbHQDataManager.getInstance().getHQData_Other().getData(record, HQMarketID, ContractCode.toString(), false)) {
                codeInfo.ContractID = record.ContractID;
                codeInfo.MarketID = record.MarketID;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }else {
                codeInfo.ContractID = ContractCode.toString();
                codeInfo.MarketID = HQMarketID;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }

            // The form gets the default amount.
            int defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
            String raw_order_count = String.valueOf(defaultOrderCount);
            onPriceChanged(raw_order_count);

            subscribeQuotes(codeInfo, null);
        }
    }

    private void fillFromCodeList(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= codeList.size()) {
            return;
        }
        PbCodeInfo codeInfo = codeList.get(position);
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        onPriceChanged("");
        queryTrend();
        subscribeQuotes(codeInfo, null);
    }

    /**
     * Closes the whole position at row arg1 of dataMap. The order side is the opposite of the
     * holding ("112" starting with '0' gives sell '1'), the quantity is the usable amount, and the
     * price comes from the DefaultQuanPingMode_GJS column.
     */
    private void handleCloseAllMessage(Message msg)
    {
        PbJYDataManager.getInstance().resetOnlineTime();

        int position = msg.arg1;

        if(dataMap != null)
        {
            JSONArray configList = (JSONArray) dataMap.get("data");
            if (configList != null) {
                if(position > configList.size() - 1)
                {
                    return;
                }

                JSONObject member = (JSONObject) configList.get(position);

                if(position < configList.size())
                {
                    boolean isDuoFangOrder = PbSTD.StringToValue(member.getAsString("112")) == 0.0f?true:false;

                    char KPBZ = '2';
                    if (PbTradeData.IsTradeMarketSupportPingJin(member.getAsString("54"))) {
                        String str = member.getAsString("503");
                        if (str != null) {
                            KPBZ = str.charAt(0);
                        }
                    }
                    int currentJC = 0;
                    if (KPBZ == '2') {
                        currentJC = 0;
                    } else if (KPBZ == '1') {
                        currentJC = 1;
                    }

                    // The dialog shows the contract name "64", or the code "63" when the name is
                    // empty.
                    String qianChang = member.getAsString("64");
                    if (qianChang == null || qianChang.isEmpty()) {
                        qianChang = member.getAsString("63");
                    }

                    member.getAsString("136");

                    String contractCode = member.getAsString("63");
                    String marketCode = member.getAsString("54");

                    String raw_quantity = member.getAsString("137");
                    // "-99999999" means the quantity is "135" minus frozen, floored at 0; rows
                    // flagged 1 use the today-frozen lookup.
                    if (raw_quantity.equalsIgnoreCase("-99999999")) {
                        int DJSL = 0;
                        if(currentJC == 0)
                        {
                            DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                        }
                        else {
                            DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                        }

                        int holdNumber = Integer.valueOf(member.getAsString("135")) - DJSL;
                        if (holdNumber < 0) {
                            holdNumber = 0;
                        }
                        raw_quantity = PbSTD.IntToString(holdNumber);
                    }

                    buyRecord.clear();

                    JSONObject item = (JSONObject) ((JSONArray) dataMap.get("data")).get(position);
                    String itemContractCode = item.getAsString("63");
                    String itemMarketCode = item.getAsString("54");

                    buyRecord.mMarketCode = itemMarketCode;
                    buyRecord.mStockCode = itemContractCode;

                    // 平仓方向与持仓方向相反
                    String currentMMLB;
                    if (item.getAsString("112").charAt(0) == '0') {
                        buyRecord.mMMLB = '1';
                        currentMMLB = "卖出平仓";
                    } else {
                        buyRecord.mMMLB = '0';
                        currentMMLB = "买入平仓";
                    }

                    StringBuffer ContractCode2 = new StringBuffer();
                    int HQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(itemMarketCode, itemContractCode, ContractCode2, null);
                    PbStockRecord record = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData_Other().getData(record, (short) HQMarketID, ContractCode2.toString(), false);
                    int kjfsMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_GJS", 0);
                    String weituoStr = getColumnValue(kjfsMode, record, buyRecord.mMMLB, true);
                    // Quote-based price modes 0 to 2 refuse a price that parses to 0.
                    if (kjfsMode == 0 || kjfsMode == 2 || kjfsMode == 1) {
                        float price_float = PbSTD.StringToValue(weituoStr);
                        if (price_float == 0.0f) {
                            String mTitlePrompt = "提示";
                            String mMessage = "无法获取正确的价格";
                            AlertDialogBuilder adb = new AlertDialogBuilder(hostActivity);
                            adb.init().setTitle(mTitlePrompt).setMessage(mMessage).setCancelable(false)
                                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v){

                                }
                            }).show();
                            return;
                        }
                    }
                    buyRecord.mWTPrice = weituoStr;
                    buyRecord.mWTSL = raw_quantity;

                    // Rows flagged 1 close with '2'; all others close with '1'.
                    if(currentJC != 0)
                    {
                        buyRecord.mKPBZ = '2';
                    }else
                    {
                        buyRecord.mKPBZ = '1';
                    }

                    String pricetemp = weituoStr;
                    // The suffix only changes the dialog text, not the price sent.
                    if (buyRecord.mBDFlag == 1) {
                        pricetemp = pricetemp + " 备兑";
                    }

                    String AccountWithMarketCode = itemMarketCode;

                    String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(AccountWithMarketCode);
                    String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(AccountWithMarketCode);

                    buyRecord.mGDZH = GDZH;
                    buyRecord.mXWH = XWH;
                    buyRecord.mSJType = '0';

                    boolean needPwdConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
                    if (!needPwdConfirm) {
                        // Sent as a batch, so a single request lands in slot 10 and split pieces
                        // go into pendingRequestIds, both of which the 6021 reply branches track.
                        submitRecordOrders(buyRecord, true);
                    }
                    else
                    {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        } else {
                            alertDialog = new AlertDialogBuilder(getActivity()).init();
                        }

                        alertDialog.resetContent();
                        alertDialog.setTitle("委托确认")
                                .setOrderInfo(qianChang, buyRecord.mStockCode, pricetemp, buyRecord.mWTSL, null)
                                .setOrderDirection(currentMMLB).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认全部平仓", new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                submitRecordOrders(buyRecord, true);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }
            }
        }

    }

    /**
     * Reverses the position at row arg1: buyRecord closes it on the opposite side and
     * localCancelRecord opens the same quantity on that same side. The prices come from the
     * DefaultKJFSMode_GJS column.
     */
    private void handleReverseMessage(Message msg) {

        PbJYDataManager.getInstance().resetOnlineTime();

        int position = msg.arg1;

        if(dataMap != null)
        {
            JSONArray configList = (JSONArray) dataMap.get("data");
            if (configList != null) {
                if(position > configList.size() - 1)
                {
                    return;
                }

                JSONObject member = (JSONObject) configList.get(position);

                if(position < configList.size())
                {
                    boolean isDuoFangOrder = PbSTD.StringToValue(member.getAsString("112")) == 0.0f?true:false;

                    String qianChang = member.getAsString("64");
                    if (qianChang == null || qianChang.isEmpty()) {
                        qianChang = member.getAsString("63");
                    }

                    member.getAsString("136");

                    String contractCode = member.getAsString("63");
                    String marketCode = member.getAsString("54");

                    char KPBZ = '2';
                    if (PbTradeData.IsTradeMarketSupportPingJin(member.getAsString("54"))) {
                        String str = member.getAsString("503");
                        if (str != null) {
                            KPBZ = str.charAt(0);
                        }
                    }
                    int currentJC = 0;
                    if (KPBZ == '2') {
                        currentJC = 0;
                    } else if (KPBZ == '1') {
                        currentJC = 1;
                    }

                    String raw_quantity = member.getAsString("137");
                    if (raw_quantity.equalsIgnoreCase("-99999999")) {
                        int DJSL = 0;
                        if(currentJC == 0)
                        {
                            DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                        }
                        else {
                            DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                        }

                        int holdNumber = Integer.valueOf(member.getAsString("135")) - DJSL;
                        if (holdNumber < 0) {
                            holdNumber = 0;
                        }
                        raw_quantity = PbSTD.IntToString(holdNumber);
                    }

                    buyRecord.clear();

                    localCancelRecord.clear();

                    JSONObject item = (JSONObject) ((JSONArray) dataMap.get("data")).get(position);
                    String itemContractCode = item.getAsString("63");
                    String itemMarketCode = item.getAsString("54");

                    localCancelRecord.mMarketCode = marketCode;
                    buyRecord.mMarketCode = marketCode;

                    localCancelRecord.mStockCode = contractCode;
                    buyRecord.mStockCode = contractCode;

                    String currentMMLB;
                    if (item.getAsString("112").charAt(0) == '0') {
                        buyRecord.mMMLB = '1';
                        currentMMLB = "卖出平仓";
                    } else {
                        buyRecord.mMMLB = '0';
                        currentMMLB = "买入平仓";
                    }

                    // 反手开仓方向与平仓方向相同
                    String cancleMMLB = "";
                    if (buyRecord.mMMLB == '0') {
                        localCancelRecord.mMMLB = '0';
                        cancleMMLB = "买入开仓";
                    } else if (buyRecord.mMMLB == '1') {
                        cancleMMLB = "卖出开仓";
                        localCancelRecord.mMMLB = '1';
                    }

                    StringBuffer ContractCode2 = new StringBuffer();
                    int HQMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(itemMarketCode, itemContractCode, ContractCode2, null);
                    PbStockRecord record = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData_Other().getData(record, (short) HQMarketID, ContractCode2.toString(), false);
                    int kjfsMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_GJS", 0);
                    String price1 = getColumnValue(kjfsMode, record, buyRecord.mMMLB, false);
                    String price2 = getColumnValue(kjfsMode, record, localCancelRecord.mMMLB, false);
                    if (kjfsMode == 0 || kjfsMode == 2 || kjfsMode == 1) {
                        float price_float1 = PbSTD.StringToValue(price1);
                        float price_float2 = PbSTD.StringToValue(price2);
                        // Both legs need a nonzero price in quote-based modes 0 to 2, or nothing
                        // is sent.
                        if (price_float1 == 0.0f || price_float2 == 0.0f) {
                            String mTitlePrompt = "提示";
                            String mMessage = "无法获取正确的价格";
                            AlertDialogBuilder adb = new AlertDialogBuilder(hostActivity);
                            adb.init().setTitle(mTitlePrompt).setMessage(mMessage).setCancelable(false)
                                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                            return;
                        }
                    }
                    buyRecord.mWTPrice = price1;
                    localCancelRecord.mWTPrice = price2;
                    buyRecord.mWTSL = raw_quantity;
                    localCancelRecord.mWTSL = raw_quantity;

                    // Close flag follows the row's "503" flag as in the close-all path; the
                    // opening leg always uses '0'.
                    if(currentJC != 0)
                    {
                        buyRecord.mKPBZ = '2';
                    }else
                    {
                        buyRecord.mKPBZ = '1';
                    }
                    localCancelRecord.mKPBZ = '0';

                    String AccountWithMarketCode = itemMarketCode;
                    String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(AccountWithMarketCode);
                    String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(AccountWithMarketCode);

                    buyRecord.mGDZH = GDZH;
                    buyRecord.mXWH = XWH;
                    buyRecord.mSJType = '0';


                    localCancelRecord.mGDZH = GDZH;
                    localCancelRecord.mXWH = XWH;
                    localCancelRecord.mSJType = '0';

                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    } else {
                        alertDialog = new AlertDialogBuilder(getActivity()).init();
                    }

                    alertDialog.resetContent();

                    // The account id is read before the dialog, so the reversal later runs on the
                    // account current at this moment.
                    int currentZHIndex = PbJYDataManager.getInstance().getCurrentCid();
                    boolean needPwdConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);

                    if (!needPwdConfirm) {
                        // Both legs are handed to GjsKjfsManager, which runs the reversal and
                        // reports through messageHandler.
                        GjsKjfsManager.getInstance().setFanshouData(buyRecord, localCancelRecord);
                        GjsKjfsManager.getInstance().startFanshou(accountIndex , accountSubIndex, currentZHIndex, messageHandler);
                    }
                    else
                    {
                        alertDialog.setTitle("委托确认")
                                .setOrderInfo(qianChang, buyRecord.mStockCode, buyRecord.mWTPrice, buyRecord.mWTSL, null)
                                .setOrderDirection(currentMMLB).addSecondOrder()
                                .setSecondOrderInfo(qianChang, localCancelRecord.mStockCode, localCancelRecord.mWTPrice, localCancelRecord.mWTSL)
                                .setSecondOrderDirection(cancleMMLB).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认快捷反手", new View.OnClickListener() {
                            @Override
                            public void onClick(View v){
                                GjsKjfsManager.getInstance().setFanshouData(buyRecord, localCancelRecord);
                                GjsKjfsManager.getInstance().startFanshou(accountIndex , accountSubIndex,currentZHIndex, messageHandler);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }
            }
        }

    }


    /**
     * Cancels row selectedItem of today's cancellable orders. The cancel quantity is "130" minus
     * "113", each taken as 0 when missing, so 10 and 4 give 6.
     */
    private void showCancelConfirm(int selectedItem)
    {
        PbJYDataManager.getInstance().resetOnlineTime();
        final PbTradeLocalRecord record = new PbTradeLocalRecord();
        JSONArray data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (data != null && selectedItem <= data.size() - 1)
        {
            JSONObject currentRecord = (JSONObject) data.get(selectedItem);
            if (currentRecord != null)
            {
                currentRecord.getAsString("65");
                String contractName = currentRecord.getAsString("64");

                record.mStockCode = currentRecord.getAsString("63");
                record.mWTBH = currentRecord.getAsString("65");
                record.mWTSHJ = currentRecord.getAsString("159");
                record.mGDZH = record.mGDZH;
                record.mMarketCode = currentRecord.getAsString("54");
                record.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(record.mMarketCode);
                record.mXDXW = currentRecord.getAsString("162");
                record.mWTZT = currentRecord.getAsString("156");
                record.mWTZTMC = currentRecord.getAsString("157");
                record.mBiaodiCode = currentRecord.getAsString("121");
                record.mBiaodiMC = currentRecord.getAsString("122");
                record.mWTPrice = currentRecord.getAsString("129");
                String temp1 = currentRecord.getAsString("130");
                String temp2 = currentRecord.getAsString("113");
                int temp11 = (temp1 != null) ? (int) PbSTD.StringToValue(temp1) : 0;
                int temp22 = (temp2 != null) ? (int) PbSTD.StringToValue(temp2) : 0;
                record.mWTSL = String.valueOf(temp11 - temp22);
                final String extraField = currentRecord.getAsString("44");

                // A record with no mGDZH gets it from the order's market.
                if (record.mGDZH == null)
                {
                    record.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(record.mMarketCode);
                }

                if (alertDialog != null)
                {
                    alertDialog.reset();
                }
                else
                {
                    alertDialog = (new AlertDialogBuilder(this.getActivity())).init();
                }

                alertDialog.clearContent();
                String cancelInfo = String.format("委托编号：%s\r\n委托时间：%s\r\n委托状态：%s\r\n合约名称：%s\r\n委托价格：%s\r\n撤单数量：%s\r\n\r\n您确认撤单吗？", record.mWTBH, //委托编号
                        record.mWTSHJ, //委托时间
                        record.mWTZTMC, //委托状态
                        contractName, //合约名称
                        record.mWTPrice, //委托价格
                        record.mWTSL);
                // Without confirmation the cancel is sent at once into slot 12 and the loading
                // dialog blocks further submits; with confirmation the same request is sent from
                // the dialog button.
                boolean setted = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
                if (!setted)
                {
                    pendingRequestIds2[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndex, accountSubIndex, record.mWTBH, record.mWTSHJ, record.mGDZH,
                            record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, extraField);
                    showLoadingDialog();
                }
                else
                {
                    ArrayList<String> details = new ArrayList<>();
                    details.add("委托编号:");
                    details.add(record.mWTBH);
                    details.add("委托时间:");
                    details.add(record.mWTSHJ);
                    details.add("委托状态:");
                    details.add(record.mWTZTMC);
                    details.add("委托价格:");
                    details.add(record.mWTPrice);
                    details.add("委托数量:");
                    details.add(record.mWTSL);

                    alertDialog.setTitle("撤单确认")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setMessage(cancelInfo)
                            .setPositiveButton("确认撤销委托", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    pendingRequestIds2[12] = PbJYDataManager.getInstance().Request_WTCD(-1, accountIndex, accountSubIndex, record.mWTBH, record.mWTSHJ, record.mGDZH,
                                            record.mMarketCode, record.mStockCode, record.mXWH, record.mXDXW, extraField);
                                    showLoadingDialog();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    alertDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Looks up the price step of the given contract in the step-option list by quote code and
     * trade market; with no match or no trade data it returns 0.0001.
     */
    private float getPriceStepOf(PbStockRecord stock)
    {
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stock.MarketID, stock.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray dataArray = tradeData == null ? null : (JSONArray) tradeData.m_stepOptionList.get("data");
        if (dataArray != null)
        {
            for (int index = 0; index < dataArray.size(); index++)
            {
                JSONObject stepOption = (JSONObject) dataArray.get(index);
                String market = stepOption.getAsString("54");
                StringBuffer hqCode = new StringBuffer();
                PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, stepOption.getAsString("63"), hqCode, null);
                if (hqCode.toString().equalsIgnoreCase(stock.ContractID) && market.equalsIgnoreCase(tradeMarket))
                {
                    return PbSTD.StringToValue(stepOption.getAsString("245"));
                }
            }
        }
        return 0.0001f;
    }

    /**
     * Price for close-all and reverse orders. selectedItem picks the column: 0 and 2 use fields 72
     * and 73 by side (swapped between them), 1 uses field 5, 3 field 70 and 4 field 71; any other
     * value returns "".
     */
    private String getColumnValue(int selectedItem, PbStockRecord stock, char mmlb, boolean forBuyOrderRecord)
    {
        String value = "";

        switch (selectedItem)
        {
            case 0://买价 or 卖价
            {
                // The 超一 preference for close-all (forBuyOrderRecord) or reverse moves the mode-0
                // price one step of the contract's own step: down for side '1', up otherwise.
                boolean thisTimeQuanPing = forBuyOrderRecord ? PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false) : PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
                if (mmlb == '1')
                {//委买
                    value = QuoteFormatter.getFieldTextOf(stock, 72);
                    if (thisTimeQuanPing)
                    {
                        value = QuoteFormatter.adjustAndFormat(value, getPriceStepOf(stock), false, stock.PriceDecimal);
                    }
                }
                else
                {//委卖
                    value = QuoteFormatter.getFieldTextOf(stock, 73);
                    if (thisTimeQuanPing)
                    {
                        value = QuoteFormatter.adjustAndFormat(value, getPriceStepOf(stock), true, stock.PriceDecimal);
                    }
                }
            }
            break;
            case 1://最新价
            {
                value = QuoteFormatter.getFieldTextOf(stock, 5);
            }
            break;
            case 2:
            {
                if (mmlb == '1')
                {//委买
                    value = QuoteFormatter.getFieldTextOf(stock, 73);
                }
                else
                {//委卖
                    value = QuoteFormatter.getFieldTextOf(stock, 72);
                }
            }
            break;
            case 3://跌停价
            {
                value = QuoteFormatter.getFieldTextOf(stock, 70);
            }
            break;
            case 4: //涨停价
            {
                value = QuoteFormatter.getFieldTextOf(stock, 71);
            }
            break;
            default:
                break;
        }
        return value;
    }

    /**
     * Base price for the +/- buttons. isClearMode picks field 73 first, field 72 otherwise, each
     * falling back to the other when empty; 超一 mode moves the result one priceStep up or down with
     * the same flag. mmlb does not change the result.
     */
    private String getQuantityText(char mmlb, Boolean isClearMode)
    {
        String frontText = "";
        if (currentStock != null)
        {
            if (orderMode != -1 && !chaoYiMode)
            {
                switch (orderMode)
                {
                    case 0:
                    case 2:
                    {
                        priceEdit.getText().toString();
                        if (isClearMode)
                        {
                            frontText = QuoteFormatter.getFieldTextOf(currentStock, 73);
                            if (frontText.isEmpty())
                            {
                                frontText = QuoteFormatter.getFieldTextOf(currentStock, 72);
                            }
                        }
                        else
                        {
                            frontText = QuoteFormatter.getFieldTextOf(currentStock, 72);
                            if (frontText.isEmpty())
                            {
                                frontText = QuoteFormatter.getFieldTextOf(currentStock, 73);
                            }
                        }
                    }
                    break;
                    case 1:
                    {
                        String newestPrice = QuoteFormatter.getFieldTextOf(currentStock, 5);
                        if (newestPrice.isEmpty())
                        {
                            newestPrice = QuoteFormatter.getFieldTextOf(currentStock, 73);
                        }
                        frontText = newestPrice;
                    }
                    break;
                    case 3: //跌停
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 70);
                        break;
                    case 4: //涨停
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 71);
                        break;
                    default:
                        break;
                }
            }
            else if (chaoYiMode)
            {//超一模式
                if (orderMode == 0 || orderMode == 2)
                {
                    if (isClearMode)
                    {
                        String offer = QuoteFormatter.getFieldTextOf(currentStock, 73);
                        if (offer.isEmpty())
                        {
                            offer = QuoteFormatter.getFieldTextOf(currentStock, 72);
                        }
                        frontText = QuoteFormatter.adjustAndFormat(offer, priceStep, true, decimalDigits);
                    }
                    else
                    {
                        String bid = QuoteFormatter.getFieldTextOf(currentStock, 72);
                        if (bid.isEmpty())
                        {
                            bid = QuoteFormatter.getFieldTextOf(currentStock, 73);
                        }
                        frontText = QuoteFormatter.adjustAndFormat(bid, priceStep, false, decimalDigits);
                    }
                }
                else if (orderMode == 1)
                {
                    String newestPrice = QuoteFormatter.getFieldTextOf(currentStock, 5);
                    if (newestPrice.isEmpty())
                    {
                        newestPrice = QuoteFormatter.getFieldTextOf(currentStock, 73);
                    }
                    if (isClearMode)
                    {
                        frontText = QuoteFormatter.adjustAndFormat(newestPrice, priceStep, true, decimalDigits);
                    }
                    else
                    {
                        frontText = QuoteFormatter.adjustAndFormat(newestPrice, priceStep, false, decimalDigits);
                    }
                }
            }
            else
            {
                frontText = priceEdit.getText().toString();
            }
        }
        return frontText;
    }

    /**
     * Order price for side mmlb. Quote modes read the side's field; an unknown mode returns the
     * market-order label, which submitOrder may swap for marketPriceText. In 超一 mode a missing or
     * "----" quote becomes "0", so submitOrder's zero check stops the order.
     */
    private String getQuantityDisplay(char mmlb)
    {
        String frontText = "";
        if (currentStock != null)
        {
            if (orderMode != -1 && !chaoYiMode)
            {
                switch (orderMode)
                {
                    case 0:
                    {
                        priceEdit.getText().toString();
                        if (mmlb == '1')
                        {//委买
                            frontText = QuoteFormatter.getFieldTextOf(currentStock, 72);
                        }
                        else
                        {//委卖
                            frontText = QuoteFormatter.getFieldTextOf(currentStock, 73);
                        }
                    }
                    break;
                    case 1: //最新价
                    {
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 5);
                    }
                    break;
                    case 2:
                    {
                        if (mmlb == '1')
                        {//委买
                            frontText = QuoteFormatter.getFieldTextOf(currentStock, 73);
                        }
                        else
                        {//委卖
                            frontText = QuoteFormatter.getFieldTextOf(currentStock, 72);
                        }
                    }
                    break;
                    case 3: //跌停
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 70);
                        break;
                    case 4: //涨停
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 71);
                        break;
                    default:
                        frontText = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                        break;
                }
            }
            else if (chaoYiMode)
            {//超一
                if (orderMode == 0)
                {
                    if (mmlb == '1')
                    {//委买
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 72);
                        if (frontText != null && !frontText.isEmpty() && !frontText.equalsIgnoreCase("----"))
                        {
                            frontText = QuoteFormatter.adjustAndFormat(frontText, priceStep, false, decimalDigits);
                        }
                        else
                        {
                            frontText = "0";
                        }
                    }
                    else
                    {//委卖
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 73);
                        if (frontText != null && !frontText.isEmpty() && !frontText.equalsIgnoreCase("----"))
                        {
                            frontText = QuoteFormatter.adjustAndFormat(frontText, priceStep, true, decimalDigits);
                        }
                        else
                        {
                            frontText = "0";
                        }
                    }
                }
                else if (orderMode == 1)
                {
                    if (mmlb == '1')
                    {//委买
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 5);
                        if (frontText != null && !frontText.isEmpty() && !frontText.equalsIgnoreCase("----"))
                        {
                            frontText = QuoteFormatter.adjustAndFormat(frontText, priceStep, false, decimalDigits);
                        }
                        else
                        {
                            frontText = "0";
                        }
                    }
                    else
                    {//委卖
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 5);
                        if (frontText != null && !frontText.isEmpty() && !frontText.equalsIgnoreCase("----"))
                        {
                            frontText = QuoteFormatter.adjustAndFormat(frontText, priceStep, true, decimalDigits);
                        }
                        else
                        {
                            frontText = "0";
                        }
                    }
                }
                else if (orderMode == 2)
                {
                    if (mmlb == '1')
                    {//委买
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 73);
                        if (frontText != null && !frontText.isEmpty() && !frontText.equalsIgnoreCase("----"))
                        {
                            frontText = QuoteFormatter.adjustAndFormat(frontText, priceStep, false, decimalDigits);
                        }
                        else
                        {
                            frontText = "0";
                        }
                    }
                    else
                    {//委卖
                        frontText = QuoteFormatter.getFieldTextOf(currentStock, 72);
                        if (frontText != null && !frontText.isEmpty() && !frontText.equalsIgnoreCase("----"))
                        {
                            frontText = QuoteFormatter.adjustAndFormat(frontText, priceStep, true, decimalDigits);
                        }
                        else
                        {
                            frontText = "0";
                        }
                    }
                }
            }
            else
            {
                // Typed-price mode returns the field text as entered.
                frontText = priceEdit.getText().toString();
            }
        }
        return frontText;
    }

    /**
     * Resets the step to 0.0001, then takes the step of the matching step-option row and shows it
     * on both step labels. With no match the labels keep their previous text.
     */
    private void refreshPriceUnit()
    {
        priceStep = 0.0001f;
        if (currentStock != null)
        {
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData != null)
            {
                JSONArray dataArray = (JSONArray) currentTradeData.m_stepOptionList.get("data");
                if (dataArray != null)
                {
                    int count = dataArray.size();
                    for (int index = 0; index < count; index++)
                    {
                        JSONObject stepOption = (JSONObject) dataArray.get(index);
                        String market = stepOption.getAsString("54");
                        String code = stepOption.getAsString("63");

                        StringBuffer hqMarket = new StringBuffer();
                        PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, code, hqMarket, null);

                        if (hqMarket.toString().equalsIgnoreCase(currentStock.ContractID) && market.equalsIgnoreCase(tradeMarket))
                        {
                            stepOption.getAsString("280");
                            String priceStepStr = stepOption.getAsString("245");
                            priceStep = PbSTD.StringToValue(priceStepStr);

                            String showTimeStr = PbSTD.subZeroAndDot(priceStepStr);
                            priceLabel.setText(showTimeStr);
                            maxQuantityView.setText(showTimeStr);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 如果是多仓，指定买入操作是平仓还是开仓，多仓的股数
     */
    private void splitOrderRecords(PbTradeLocalRecord orderRecord)
    {
        firstRecord.clear();
        closeRecord.clear();
        localFlatRecord.clear();
        firstRecord.mWTSL = "0";
        closeRecord.mWTSL = "0";
        localFlatRecord.mWTSL = "0";

        int firstIndexWTSL = 0;//开仓委托数量
        int closeIndexWTSL = 0;//平仓委托数量

        if (dataMap != null)
        {
            JSONArray dataArray = (JSONArray) dataMap.get("data");
            // With no holdings list the whole order becomes the open leg.
            if (dataArray == null)
            {
                //按普通仓处理
                localFlatRecord.mStockCode = orderRecord.mStockCode;
                localFlatRecord.mMarketCode = orderRecord.mMarketCode;
                localFlatRecord.mWTPrice = orderRecord.mWTPrice;
                localFlatRecord.mKPBZ = orderRecord.mKPBZ;
                localFlatRecord.mMMLB = orderRecord.mMMLB;
                localFlatRecord.mGDZH = orderRecord.mGDZH;
                localFlatRecord.mXWH = orderRecord.mXWH;
                localFlatRecord.mSJType = orderRecord.mSJType;
                localFlatRecord.mWTSL = orderRecord.mWTSL;
                return;
            }

            int optionCount = dataArray.size();
            int index = 0;
            boolean foundPcRecord = false;//是否找到普仓数据
            for (index = 0; index < optionCount; index++) {
                JSONObject tempRecord = (JSONObject) dataArray.get(index);

                String code = tempRecord.getAsString("63");
                String market = tempRecord.getAsString("54");
                String pzlx = tempRecord.getAsString("112");
                // The holding side this order would close: a sell closes rows whose "112" starts
                // with '0', a buy closes the others.
                char mmbz = orderRecord.mMMLB == '1' ? '0' : '1';

                if (orderRecord.mStockCode.equalsIgnoreCase(code)
                        && orderRecord.mMarketCode.equalsIgnoreCase(market) && mmbz == pzlx.charAt(0)) {
                    closeRecord.mStockCode = code;
                    closeRecord.mMarketCode = market;
                    firstRecord.mStockCode = code;
                    firstRecord.mMarketCode = market;
                    localFlatRecord.mStockCode = code;
                    localFlatRecord.mMarketCode = market;

                    if (PbTradeData.IsTradeMarketSupportPingJin(orderRecord.mMarketCode)) {//支持平今平昨的
                        char pjpcbz = '2';
                        String value = tempRecord.getAsString("503");
                        if (value != null)
                        {
                            pjpcbz = value.charAt(0);
                        }
                        // Flag '1' rows fill the close-today leg (closeRecord, flag '2'); other
                        // rows and markets without today/yesterday split fill the close leg
                        // (firstRecord, flag '1'). A later matching row overwrites an earlier
                        // quantity instead of adding to it.
                        boolean isUseTodayPosiNum = (pjpcbz == '2') ? false : ((pjpcbz == '1') ? true : false);
                        if (isUseTodayPosiNum)
                        {
                            boolean isRongQuanFlag = (PbSTD.StringToValue(tempRecord.getAsString("112")) == 0);
                            closeRecord.mWTPrice = orderRecord.mWTPrice;
                            localFlatRecord.mWTPrice = orderRecord.mWTPrice;

                            String djsl = tempRecord.getAsString("137");
                            if (djsl.equalsIgnoreCase("-99999999")) {
                                // The usable amount here is "135" minus GetDJSL, floored at 0,
                                // also for today-flagged rows.
                                int freezeNumber = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isRongQuanFlag, 0);
                                String totalPosiNumber = tempRecord.getAsString("135");//总的仓位数量
                                int openNumber = Integer.valueOf(totalPosiNumber) - freezeNumber;
                                if (openNumber < 0) {
                                    openNumber = 0;
                                }
                                djsl = PbSTD.IntToString(openNumber);
                            }

                            closeIndexWTSL = Integer.valueOf(djsl);
                            closeRecord.mKPBZ = '2'; //平仓
                            closeRecord.mMMLB = orderRecord.mMMLB;
                            localFlatRecord.mKPBZ = orderRecord.mKPBZ;
                            localFlatRecord.mMMLB = orderRecord.mMMLB;
                            closeRecord.mGDZH = orderRecord.mGDZH;
                            closeRecord.mXWH = orderRecord.mXWH;
                            closeRecord.mSJType = orderRecord.mSJType;
                            localFlatRecord.mGDZH = orderRecord.mGDZH;
                            localFlatRecord.mXWH = orderRecord.mXWH;
                            localFlatRecord.mSJType = orderRecord.mSJType;
                        }
                        else
                        {
                            boolean isRongQuanFlag = (PbSTD.StringToValue(tempRecord.getAsString("112")) == 0);
                            firstRecord.mWTPrice = orderRecord.mWTPrice;
                            localFlatRecord.mWTPrice = orderRecord.mWTPrice;

                            String djsl = tempRecord.getAsString("137");
                            if (djsl.equalsIgnoreCase("-99999999")) {
                                int freezeNumber = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isRongQuanFlag, 0);
                                String totalPosiNumber = tempRecord.getAsString("135");//总的仓位数量
                                int openNumber = Integer.valueOf(totalPosiNumber) - freezeNumber;
                                if (openNumber < 0) {
                                    openNumber = 0;
                                }
                                djsl = PbSTD.IntToString(openNumber);
                            }

                            firstIndexWTSL = Integer.valueOf(djsl);

                            firstRecord.mKPBZ = '1';//开仓
                            firstRecord.mMMLB = orderRecord.mMMLB;
                            localFlatRecord.mKPBZ = orderRecord.mKPBZ;
                            localFlatRecord.mMMLB = orderRecord.mMMLB;

                            firstRecord.mGDZH = orderRecord.mGDZH;
                            firstRecord.mXWH = orderRecord.mXWH;
                            firstRecord.mSJType = orderRecord.mSJType;
                            localFlatRecord.mGDZH = orderRecord.mGDZH;
                            localFlatRecord.mXWH = orderRecord.mXWH;
                            localFlatRecord.mSJType = orderRecord.mSJType;
                        }

                        foundPcRecord = true;
                    }
                    else // 不支持平今平昨
                    {
                        boolean isRongQuanFlag = (PbSTD.StringToValue(tempRecord.getAsString("112")) == 0);
                        firstRecord.mWTPrice = orderRecord.mWTPrice;
                        localFlatRecord.mWTPrice = orderRecord.mWTPrice;

                        String djsl = tempRecord.getAsString("137");
                        if (djsl.equalsIgnoreCase("-99999999")) {
                            int freezeNumber = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isRongQuanFlag, 0);
                            String totalPosiNumber = tempRecord.getAsString("135");//总的仓位数量
                            int openNumber = Integer.valueOf(totalPosiNumber) - freezeNumber;
                            if (openNumber < 0) {
                                openNumber = 0;
                            }
                            djsl = PbSTD.IntToString(openNumber);
                        }

                        firstIndexWTSL = Integer.valueOf(djsl);

                        firstRecord.mKPBZ = '1';
                        firstRecord.mMMLB = orderRecord.mMMLB;
                        localFlatRecord.mKPBZ = orderRecord.mKPBZ;
                        localFlatRecord.mMMLB = orderRecord.mMMLB;

                        firstRecord.mGDZH = orderRecord.mGDZH;
                        firstRecord.mXWH = orderRecord.mXWH;
                        firstRecord.mSJType = orderRecord.mSJType;
                        localFlatRecord.mGDZH = orderRecord.mGDZH;
                        localFlatRecord.mXWH = orderRecord.mXWH;
                        localFlatRecord.mSJType = orderRecord.mSJType;

                        foundPcRecord = true;
                    }
                }
            }

            // With no opposite holding the whole order is an open.
            if (!foundPcRecord) {
                localFlatRecord.mStockCode = orderRecord.mStockCode;
                localFlatRecord.mMarketCode = orderRecord.mMarketCode;
                localFlatRecord.mWTSL = orderRecord.mWTSL;
                localFlatRecord.mWTPrice = orderRecord.mWTPrice;
                localFlatRecord.mKPBZ = orderRecord.mKPBZ;
                localFlatRecord.mMMLB = orderRecord.mMMLB;
                localFlatRecord.mGDZH = orderRecord.mGDZH;
                localFlatRecord.mXWH = orderRecord.mXWH;
                localFlatRecord.mSJType = orderRecord.mSJType;
            }
        }

        int maxOrderNumber = Integer.valueOf(orderRecord.mWTSL);

        // Caps the legs at the order size, close-today first. Example: order 10, close-today 4,
        // close 3 leaves 3 to open; order 5 gives close 1 and open 0; order 3 gives close-today 3
        // and nothing else.
        if (maxOrderNumber < closeIndexWTSL + firstIndexWTSL) {
            if (maxOrderNumber > closeIndexWTSL) {
                firstIndexWTSL = maxOrderNumber - closeIndexWTSL;
            }
            else {
                closeIndexWTSL = maxOrderNumber;
                firstIndexWTSL = 0;
            }
        }
        int flatNumber = maxOrderNumber - closeIndexWTSL - firstIndexWTSL;

        closeRecord.mWTSL = String.valueOf(closeIndexWTSL);
        firstRecord.mWTSL = String.valueOf(firstIndexWTSL);
        localFlatRecord.mWTSL = String.valueOf(flatNumber);
    }



    /**
     * Sends a close-all record. DEFAULT_CHAIDAN_NUM_GJS is the largest quantity per request; 0 or
     * a limit at least the quantity means one request, sent only when isBatch is true and stored
     * in slot 10.
     */
    public void submitRecordOrders(PbTradeLocalRecord record, boolean isBatch) {
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        int limit = prefs.getInt(
                "MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS",
                0);
        int parsedLimit = PbSTD.StringToInt(record.mWTSL);
        String market = record.mMarketCode;
        String instrument = record.mStockCode;

        if ((limit <= 0) || (limit >= parsedLimit)) {
            char orderType = OrderFlags.ORDER_TYPE;
            char strategy = OrderFlags.STRATEGY;
            if (isBatch) {
                pendingRequestIds2[10] = PbJYDataManager.getInstance().Request_WT(
                        -1,
                        accountIndex,
                        accountSubIndex,
                        market,
                        instrument,
                        record.mMMLB,
                        record.mKPBZ,
                        record.mWTSL,
                        record.mWTPrice,
                        record.mGDZH,
                        record.mXWH,
                        record.mBDFlag,
                        record.mSJType,
                        '2',
                        orderType,
                        strategy,
                        '1',
                        "0");
            }
            showLoadingDialog();
            return;
        }

        if (isBatch) {
            if (pendingRequestIds == null) {
                pendingRequestIds = new ArrayList<>();
            }
            // A new batch forgets pieces from any earlier batch, so only this batch's replies
            // decide when submitting is enabled again.
            pendingRequestIds.clear();
        }

        int remaining = parsedLimit;
        while (remaining > 0) {
            // Example: quantity 25 with limit 10 gives 10, 10 and 5. Each send sleeps
            // m_wtIntervalTime on the calling thread, which for these callers is the thread
            // running the click or message handler.
            int chunk = (remaining > limit) ? limit : remaining;
            remaining -= chunk;
            String qty = PbSTD.IntToString(chunk);
            char orderType = OrderFlags.ORDER_TYPE;
            char strategy = OrderFlags.STRATEGY;
            int requestId = PbJYDataManager.getInstance().Request_WT(
                    -1,
                    accountIndex,
                    accountSubIndex,
                    market,
                    instrument,
                    record.mMMLB,
                    record.mKPBZ,
                    qty,
                    record.mWTPrice,
                    record.mGDZH,
                    record.mXWH,
                    record.mBDFlag,
                    record.mSJType,
                    '2',
                    orderType,
                    strategy,
                    '1',
                    "0");
            if (isBatch) {
                pendingRequestIds.add(requestId);
            }
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        showLoadingDialog();
    }

    /**
     * Writes each holding's dealt quantity into its countBuffer row. When the dealt list is empty
     * the rows are left as they are; otherwise a row with no match in it gets "0".
     */
    public void fillDealedQuantities() {
        // Copy the dealt quantity ("244") from the step-option dealt list onto matching entries
        JSONArray target = new JSONArray();
        JSONArray aggregate = (JSONArray) PbJYDataManager.getInstance()
                .getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (aggregate != null) {
            if (aggregate.size() > 0) {
                target.addAll(aggregate);
            }
            JSONArray source = (JSONArray) countBuffer.get("data");
            if (source != null && source.size() > 0) {
                int targetCount = source.size();
                final String keyField = "63";
                final String valueField = "54";
                int index = 0;
                while (index < targetCount) {
                    JSONObject src = (JSONObject) source.get(index);
                    String srcKey = src.getAsString(keyField);
                    String srcValue = src.getAsString(valueField);
                    int parentCount = target.size();
                    int dealed = 0;
                    if (parentCount > 0) {
                        int scan = 0;
                        while (scan < parentCount) {
                            JSONObject parent = (JSONObject) target.get(scan);
                            String pValue = parent.getAsString(valueField);
                            String pKey = parent.getAsString(keyField);
                            // The first dealt entry with the same code and market, ignoring case,
                            // gives the value.
                            if (pKey.equalsIgnoreCase(srcKey) && pValue.equalsIgnoreCase(srcValue)) {
                                dealed = (int) PbSTD.StringToValue(parent.getAsString("244"));
                                PbSTD.StringToValue(parent.getAsString("245"));
                                break;
                            }
                            scan++;
                        }
                        src.put("244", String.valueOf(dealed));
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Sends one auto net-position leg, split by DEFAULT_CHAIDAN_NUM_GJS like the other submit
     * methods. The list is not cleared here, so all legs of one confirmation are tracked together
     * and submitting is enabled only after the last leg replies.
     */
    private void submitRecordSplit(PbTradeLocalRecord record) {
        int limit = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS",
                0);
        int parsedLimit = PbSTD.StringToInt(record.mWTSL);
        if (pendingRequestIds == null) {
            pendingRequestIds = new ArrayList<>();
        }
        if ((limit <= 0) || (limit >= parsedLimit)) {
            // An unsplit order is tracked in pendingRequestIds as well, so several legs can be
            // outstanding at once.
            int requestId = PbJYDataManager.getInstance().Request_WT(
                    -1,
                    accountIndex,
                    accountSubIndex,
                    record.mMarketCode,
                    record.mStockCode,
                    record.mMMLB,
                    record.mKPBZ,
                    record.mWTSL,
                    record.mWTPrice,
                    record.mGDZH,
                    record.mXWH,
                    record.mBDFlag,
                    record.mSJType);
            pendingRequestIds.add(requestId);
            // Each leg reopens the loading dialog, which restarts its timeout.
            showLoadingDialog();
            return;
        }

        int remaining = parsedLimit;
        while (remaining > 0) {
            int chunk = (remaining > limit) ? limit : remaining;
            remaining -= chunk;
            String qty = PbSTD.IntToString(chunk);
            int requestId = PbJYDataManager.getInstance().Request_WT(
                    -1,
                    accountIndex,
                    accountSubIndex,
                    record.mMarketCode,
                    record.mStockCode,
                    record.mMMLB,
                    record.mKPBZ,
                    qty,
                    record.mWTPrice,
                    record.mGDZH,
                    record.mXWH,
                    record.mBDFlag,
                    record.mSJType);
            pendingRequestIds.add(requestId);
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        showLoadingDialog();
    }

    /**
     * Sends the form's order. A single request goes to slot 5, which the first 6021 branch
     * matches; a split order clears pendingRequestIds and tracks each piece there.
     */
    private void submitStockOrder() {
        if (currentStock == null) {
            return;
        }

        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(currentStock.MarketID, currentStock.GroupOffset);
        String tradeGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(tradeMarket);
        String tradeXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeMarket);
        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(currentStock.ContractID, currentStock.ExchContractID, currentStock.MarketID);

        int limit = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS",
                0);
        // The amount text parsed as an int decides whether to split.
        int total = PbSTD.StringToInt(amountEdit.getText().toString());

        if ((limit <= 0) || (limit >= total)) {
            pendingRequestIds2[5] = PbJYDataManager.getInstance().Request_WT(
                    -1,
                    accountIndex,
                    accountSubIndex,
                    tradeMarket,
                    tradeCode,
                    orderDirection,
                    openCloseFlag,
                    amountEdit.getText().toString(),
                    entrustPrice,
                    tradeGDZH,
                    tradeXWH,
                    0,
                    getModeFlag());
            showLoadingDialog();
            return;
        }

        if (pendingRequestIds == null) {
            pendingRequestIds = new ArrayList<>();
        }
        pendingRequestIds.clear();

        int remaining = total;
        while (remaining > 0) {
            int chunk = (remaining > limit) ? limit : remaining;
            remaining -= chunk;
            String qty = PbSTD.IntToString(chunk);
            int requestId = PbJYDataManager.getInstance().Request_WT(
                    -1,
                    accountIndex,
                    accountSubIndex,
                    tradeMarket,
                    tradeCode,
                    orderDirection,
                    openCloseFlag,
                    qty,
                    entrustPrice,
                    tradeGDZH,
                    tradeXWH,
                    0,
                    getModeFlag());
            pendingRequestIds.add(requestId);
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        showLoadingDialog();
    }

    private void queryMoney() {
        PbJYDataManager.getInstance().Request_Money(-1, accountIndex, accountSubIndex);
    }

    /**
     * Both arguments are ignored; the request id goes to slot 2, which the 6014 reply branch
     * requires.
     */
    public void queryHoldStock(String textEmpty, String code) {
        pendingRequestIds2[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, accountIndex, accountSubIndex, null, null);
    }

    /**
     * Requests the trend for the current contract with zeroed parameters; the id goes to slot 0.
     */
    private void queryTrend() {
        JSONObject payload = new JSONObject();
        payload.put("4", 0);
        payload.put("5", 0);
        payload.put("6", 0);
        payload.put("7", 0);
        String input = payload.toJSONString();
        if (hqModule.mModuleObj != null && currentStock != null) {
            pendingRequestIds2[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(accountIndex, accountSubIndex, currentStock.MarketID, currentStock.ContractID, input);
        }
    }

    /**
     * Asks for max buy (slot 6, side '0') and sell (slot 8, side '1') quantities at the given
     * prices. It needs a logged-in trade account and a contract, and skips a side whose price is
     * "0" or "----" unless tradeType is '1'.
     */
    public void queryMaxTradeQty(String buyPrice, String sellPrice, PbStockRecord stock, char tradeType) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if ((tradeData == null) || (!tradeData.mTradeLoginFlag) || (stock == null)) {
            return;
        }

        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(stock.MarketID, stock.GroupOffset);
        String gdzh = tradeData.GetGDZHFromMarket(marketCode);
        String xwh = tradeData.GetXWHFromMarket(marketCode);
        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(
                stock.ContractID,
                currentStock.ExchContractID,
                stock.MarketID);

        boolean skipRequest = (buyPrice.equalsIgnoreCase("0") || buyPrice.equalsIgnoreCase("----")) && (tradeType != '1');
        if (!skipRequest) {
            pendingRequestIds2[6] = PbJYDataManager.getInstance().Request_KMSL(
                    -1,
                    accountIndex,
                    accountSubIndex,
                    marketCode,
                    tradeCode,
                    '0',
                    '0',
                    buyPrice,
                    gdzh,
                    xwh,
                    0,
                    tradeType);
        }

        skipRequest = (sellPrice.equalsIgnoreCase("0") || sellPrice.equalsIgnoreCase("----")) && (tradeType != '1');
        if (!skipRequest) {
            pendingRequestIds2[8] = PbJYDataManager.getInstance().Request_KMSL(
                    -1,
                    accountIndex,
                    accountSubIndex,
                    marketCode,
                    tradeCode,
                    '1',
                    '0',
                    sellPrice,
                    gdzh,
                    xwh,
                    0,
                    tradeType);
        }
    }

    public void queryTodayOrders() {
        PbJYDataManager.getInstance().Request_DRWT(-1, accountIndex, accountSubIndex);
    }

    public void onDataEmpty() {
    }

    /**
     * Asks the trade module to resync orders for the current account, then queries today's orders
     * behind the loading dialog.
     */
    public void syncOrdersAndRefresh() {
        if (tradeModule != null && tradeModule.mModuleObj != null) {
            int cid = PbJYDataManager.getInstance().getCurrentTradeData().cid;
            ((PbTradeRequestService) tradeModule.mModuleObj).WTSynFlash(cid, 0, "");
        }
        queryTodayOrders();
        showLoadingDialog();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Modes 0 to 2 allow super price on the keypad; every call also clears chaoYiMode.
     */
    private void setOrderModeIndex(int mode) {
        orderMode = mode;
        if ((mode > -1) && (mode < 3)) {
            if (amountKeypad != null) {
                amountKeypad.setSuperPriceEnabled(true);
            }
        } else if (amountKeypad != null) {
            amountKeypad.setSuperPriceEnabled(false);
        }
        chaoYiMode = false;
    }

    /**
     * Empties the shared tick list in place and hands the empty trade list to the table.
     */
    private void clearDealLists() {
        dealRecords.clear();
        cjRecords.clear();
        if (holdStockTable != null) {
            holdStockTable.setRecords(cjRecords);
        }
    }

    private void clearTrendRecords() {
        trendRecords.clear();
        if (trendDetailPanel != null) {
            trendDetailPanel.refresh();
        }
    }


    /**
     * Switches to a contract picked in search: it clears the position selection, loads the
     * contract and the saved default mode, updates the labels (skipLabelUpdate false) and requests
     * quotes, ticks and trend before closing the keyboards.
     */
    public void onStockSelected(PbStockSearchDataItem stock) {
        PbCodeInfo code = new PbCodeInfo();
        code.ContractID = stock.code;
        code.MarketID = stock.market;
        code.GroupOffset = stock.groupOffset;
        code.ContractName = stock.name;
        selectedIndex = -1;

        PbGlobalData.getInstance().setCurrentOption(code);
        refreshOrderMode(false);

        orderMode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DefaultOrderMode_GJS",
                0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",
                "DefaultOrderMode_CHAOYI_GJS",
                false);
        // The default mode is applied again after refreshOrderMode, because that call may have
        // replaced currentStock and so the market type.
        applyModeName(ConditionOrderPopup.marketOrderLabels[orderMode]);

        onContractChanged("", false, false);
        subscribeQuotes(currentCode, null);
        requestTickData();
        queryTrend();

        dismissDialogs();
    }

    private void dismissDialogs() {
        if (letterKeyboard != null && letterKeyboard.isShowing()) {
            letterKeyboard.dismiss();
        }
        if (digitKeyboard != null && digitKeyboard.isShowing()) {
            digitKeyboard.dismiss();
        }
    }

    /**
     * Blocks submitting and shows a non-cancelable loading dialog on the top activity. After
     * getWtTimeout() seconds plus 500 ms it closes the dialog and, if no reply re-enabled
     * submitting, reports connect result -2000. A new call cancels the earlier timeout.
     */
    protected void showLoadingDialog() {
        dismissLoadingDialog();
        canSubmit = false;

        if (loadingDialog == null) {
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = null;
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On API 17 and later a finishing or destroyed activity is left alone;
                        // isDestroyed exists only from that level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())) {

                        } else {
                            dismissLoadingDialog();
                            if (!canSubmit) {
                                messageHandler.sendConnectResult(-2000, accountIndex, accountSubIndex,
                                        PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }
                }, 500);

            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * The dialog is dropped after closing, so the next showLoadingDialog builds a new one.
     */
    protected void dismissLoadingDialog() {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Uses key "2" of the reply, or a fixed default message when the reply or that key is missing
     * or empty.
     */
    private String getErrorMessage(JSONObject data) {
        String msg = "\u59d4\u6258\u5931\u8d25";
        if (data != null) {
            msg = data.getAsString("2");
        }
        if (msg == null || msg.isEmpty()) {
            msg = "\u59d4\u6258\u5931\u8d25";
        }
        return msg;
    }

    /**
     * Shows an error on one reused dialog. When it is already open only title and text change;
     * otherwise it opens with a fixed title, not the title argument.
     */
    private void showConfirmDialog(String title, String message) {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialogBuilder(hostActivity)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
        }

        if (dialogBuilder.isShowing()) {
            dialogBuilder.setTitle(title)
                    .setMsg(message);
        } else {
            dialogBuilder.setTitle("\u59d4\u6258")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .show();
        }
    }

	private TextView buyButton2;
	private TextView closeButton1;
	private TextView closeButton2;
	private TextView openBuyCount;
	private TextView openSellCount;
	private TextView closeBuyCount;
	private TextView closeSellCount;
	private EditText stopPriceInput;
	private EditText stopLossEdit;
	private RadioButton futuLimitPrice;
	private RadioButton sellButton2;
	public PbTradeLocalRecord lastRecord;
	private TextView availableLabel;
	private RadioButton buyButton1;
	private RadioButton sellButton1;
	private RadioButton marketPriceButton;
	private StockSearchPopup searchPopup;

	@Override
	public View createView() {
		rootView = hostActivity.getLayoutInflater().inflate(R.layout.pb_jy_gjs_order_frag, null);

		directionView = (TextView)rootView.findViewById(R.id.gjs_jy_option_choose);
		directionView.setOnClickListener(this);
		
		contractNameText = (PbAutoScaleTextView)rootView.findViewById(R.id.gjs_jy_tv_stock_name);

		orderTypeGroup = (RadioGroup)rootView.findViewById(R.id.pb_gjs_xd_viewchoose);
		orderTypeGroup.setOnCheckedChangeListener(this);
		
		quoteDetailView = (ImageView)rootView.findViewById(R.id.zq_jy_iv_hq_detail);
		
		quoteDetailView.setOnClickListener(this);

		contentLayout = (LinearLayout)rootView.findViewById(R.id.qq_jy_up);

		allSearchItems = new ArrayList<PbStockSearchDataItem>();
		matchedSearchItems = new ArrayList<PbStockSearchDataItem>();
		ArrayList<PbStockSearchDataItem> cacheList = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("8");
		// Search results are limited to cached items for login type "8" whose trade code and
		// market appear in the dealt step-option list; an empty list leaves matchedSearchItems
		// empty.
		net.minidev.json.JSONArray cfgList = (net.minidev.json.JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
		// Keep only the searchable contracts that appear in the step option list
		if(null != cfgList && !cfgList.isEmpty())
		{
			for (int i = 0; i < cacheList.size(); i++)
			{
				PbStockSearchDataItem item = cacheList.get(i);
				String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(item.code,item.extcode,item.market);
				String tradeMarket = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeMarketFromHQMarket(item.market, 0);
				for(int k=0; k<cfgList.size(); k++)
				{
					JSONObject fileContent = (JSONObject)cfgList.get(k);
					String dealMarket = fileContent.getAsString("54");
					     if(tradeCode.equalsIgnoreCase(fileContent.getAsString("63"))&&tradeMarket.equalsIgnoreCase(dealMarket))
					{
						matchedSearchItems.add(item);
						break;
					}
				}
			}
		}
		
		new StockSearchAdapter2(hostActivity, allSearchItems, matchedSearchItems, messageHandler);
		
		getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);

		arrowIcon = (ImageView)rootView.findViewById(R.id.gjs_option_clear);
		arrowIcon.setOnClickListener(this);

		// buyButton is the price-minus view; applyModeName and the digit keys enable it together
		// with addPriceView.
		buyButton = rootView.findViewById(R.id.qq_reduceprice);
		buyButton.setOnClickListener(this);

		addPriceView = rootView.findViewById(R.id.qq_addprice);
		addPriceView.setOnClickListener(this);

		addAmountView = rootView.findViewById(R.id.qq_addamount);
		addAmountView.setOnClickListener(this);

		// limitRow is the amount-minus view.
		limitRow = rootView.findViewById(R.id.qq_reduceamount);
		limitRow.setOnClickListener(this);

		// Both views show the price step text set by refreshPriceUnit.
		priceLabel = (TextView)rootView.findViewById(R.id.zqdownmin);
		maxQuantityView = (TextView)rootView.findViewById(R.id.zqupmin);
		availableFundsLabel = (TextView)rootView.findViewById(R.id.tv_pb_jy_type_choose);

		priceEdit = (EditText)rootView.findViewById(R.id.pb_qq_price);
		amountEdit = (EditText)rootView.findViewById(R.id.pb_qq_amount);
		buyButton2 = (TextView)rootView.findViewById(R.id.pb_kbuy_tv);
		sellButton = (TextView)rootView.findViewById(R.id.pb_ksell_tv);
		closeButton1 = (TextView)rootView.findViewById(R.id.pb_kbuyp_tv);
		closeButton2 = (TextView)rootView.findViewById(R.id.pb_ksellp_tv);

		openBuyCount = (TextView)rootView.findViewById(R.id.qh_jy_max_buy_amount);
		openSellCount = (TextView)rootView.findViewById(R.id.qh_jy_max_sell_amount);
		closeBuyCount = (TextView)rootView.findViewById(R.id.qh_jy_max_buyping_amount);
		closeSellCount = (TextView)rootView.findViewById(R.id.qh_jy_max_sellping_amount);

		stopPriceInput = (EditText)rootView.findViewById(R.id.pb_zy);
		stopLossEdit = (EditText)rootView.findViewById(R.id.pb_zs);
		
		buyOpenView = rootView.findViewById(R.id.order_buy_in_open);
		buyOpenView.setOnClickListener(this);

		customPriceView = rootView.findViewById(R.id.order_sell_in_open);
		customPriceView.setOnClickListener(this);

		// The two price labels that updateHoldInfo fills for the buy and sell sides.
		balanceLabel = (TextView)rootView.findViewById(R.id.tv_order_buy_open);
		frozenLabel = (TextView)rootView.findViewById(R.id.tv_order_sell_open);

		addNumTextOne = (TextView)rootView.findViewById(R.id.zqupmin2);
		addNumTextTwo = (TextView)rootView.findViewById(R.id.zqdownmin2);
		
		buttonLayout = rootView.findViewById(R.id.jy_laybtn2);

		// Spot radios (openCloseGroup) and non-spot order-type radios (priceTypeGroup);
		// applyRecordLayout shows one group and hides the other.
		openCloseGroup = (RadioGroup)rootView.findViewById(R.id.pb_gjs_xd_xh_viewchoose);
		openCloseGroup.setOnCheckedChangeListener(this);
		buyButton1 = (RadioButton)rootView.findViewById(R.id.pb_gjs_xhmr_radio);
		sellButton1 = (RadioButton)rootView.findViewById(R.id.pb_gjs_xhmc_radio);

		priceTypeGroup = (RadioGroup)rootView.findViewById(R.id.pb_gjs_xd_yq_viewchoose);
		priceTypeGroup.setOnCheckedChangeListener(this);

		marketPriceButton = (RadioButton)rootView.findViewById(R.id.pb_gjs_yqzd_radio);
		futuLimitPrice = (RadioButton)rootView.findViewById(R.id.pb_gjs_wd_radio);
		sellButton2 = (RadioButton)rootView.findViewById(R.id.pb_gjs_cc_radio);

		priceRow = rootView.findViewById(R.id.pb_jy_qq_price_type);
		priceRow.setOnClickListener(this);
		fokView = (ImageView)rootView.findViewById(R.id.pb_order_fok);

		holdRow = rootView.findViewById(R.id.pb_jy_qq_price_type);

		contentFlipper = (ViewFlipper)rootView.findViewById(R.id.pb_qq_xd_flipper);
		contentFlipper.setOnTouchListener(this);
		contentFlipper.setLongClickable(true);

		// holdDetailPage is reused if it already exists, but it is still added to a flipper that
		// was just inflated.
		if (holdDetailPage == null)
		{
			holdDetailPage = new PositionListView(hostActivity, messageHandler);
		}
		// The positions page is the first child, matching the starting currentPage and panelType
		// of 1.
		contentFlipper.addView(holdDetailPage);

		bidLabel = (TextView)rootView.findViewById(R.id.pb_jy_zq_zzc);
		askLabel = (TextView)rootView.findViewById(R.id.pb_jy_zq_zzc_amount);
		availableLabel = (TextView)rootView.findViewById(R.id.pb_jy_zq_ky);
		amountLabel = (TextView)rootView.findViewById(R.id.pb_jy_zq_ky_amount);

		// Open and close hints that refreshPositionLabels shows per order type and holdings
		holdLabelOne = (TextView)rootView.findViewById(R.id.pb_gjs_hold_label);
		feeView = (TextView)rootView.findViewById(R.id.pb_gjs_fee);
		closeLabelOne = (TextView)rootView.findViewById(R.id.pb_gjs_close_label);
		bidPriceLabel = (TextView)rootView.findViewById(R.id.pb_gjs_bid_price);
		askPriceLabel = (TextView)rootView.findViewById(R.id.pb_gjs_ask_price);
		bidVolumeLabel = (TextView)rootView.findViewById(R.id.pb_gjs_bid_volume);
		askVolumeLabel = (TextView)rootView.findViewById(R.id.pb_gjs_ask_volume);
		closeCountText = (TextView)rootView.findViewById(R.id.pb_gjs_close_count);

		// Paired by index for refreshFundFields: title views in fieldLabels, values in
		// fieldValues.
		fieldLabels = new TextView[]{bidLabel, availableLabel};
		fieldValues = new TextView[]{askLabel, amountLabel};

		// The base class handler is this page's message handler.
		handler = messageHandler;
		
		initLayout();

		bindEditTouchListeners();
		
		// Runs after the views are bound, since both methods write to them; refreshPositionLabels
		// hides everything when no contract is loaded yet.
		clearHoldCounts();
		
		refreshPositionLabels();

		resetOrderForm();
		
		// Set last, so refreshFundFields and showOrderCounts act only on a fully bound view.
		dataReady = true;
		
		return rootView;
	}

	/**
	 * codeList holds the contracts this page can trade; the search highlight and self-stock
	 * filtering read it.
	 */
	private void loadGoldCodes() {
		codeList = new ArrayList<PbCodeInfo>();
		codeList.addAll(PbGlobalData.getInstance().getGoldHY());
	}
	
	public void hideKeyboard(EditText v) {
		InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(
										hostActivity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}

	/**
	 * One popup is reused; it highlights the current codeIndex and drops below the contract field.
	 */
	public void showSearchPopup() {
		if (searchPopup == null) {
			searchPopup = new StockSearchPopup(hostActivity, this, messageHandler);
		}
		searchPopup.highlightItem(codeIndex);
		searchPopup.setDimmed(true).showAsDropDown(directionView, 0, 0);
	}

	/**
	 * Both fields use TYPE_NULL so the system keyboard stays hidden; on finger-up they open the
	 * custom price or count keypad. The listeners return false so the EditText still handles the
	 * touch itself.
	 */
	private void bindEditTouchListeners() {
		priceEdit.addTextChangedListener(new CursorEndWatcher(priceEdit, null));
		priceEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					priceEdit.setInputType(InputType.TYPE_NULL);
					priceEdit.setHorizontallyScrolling(false);
					priceEdit.setMaxLines(5);
					hideKeyboard(priceEdit);
					
					if (amountKeypad == null) {
						// The price keypad is built once with priceKeyListener and later just
						// synced with the field.
						amountKeypad = new PriceKeyboard(hostActivity, true, priceKeyListener, priceEdit);
						amountKeypad.hideUplay();
					} else {
						amountKeypad.syncFromEditText(priceEdit);
					}
					
					// Re-apply the order mode without losing the current flag
					if (orderMode >= 0 && orderMode <= 2) {
						// setOrderModeIndex clears chaoYiMode, so the flag is saved and restored
						// around the call.
						boolean chaoJiaFlag = chaoYiMode;
						setOrderModeIndex(orderMode);
						chaoYiMode = chaoJiaFlag;
					}
					amountKeypad.setOutsideTouchable(true);
					amountKeypad.setFocusable(false);
					amountKeypad.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return false;
			}
		});
		amountEdit.addTextChangedListener(new CursorEndWatcher(amountEdit, null));
		amountEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					amountEdit.setInputType(InputType.TYPE_NULL);
					hideKeyboard(amountEdit);
					if (countKeyboard == null) {
						// The count keyboard shares priceKeyListener, which holds the count keys.
						countKeyboard = new CountKeyboardPopup2("7", hostActivity, priceKeyListener, amountEdit);
					} else {
						countKeyboard.setAmountEdit(amountEdit);
					}
					countKeyboard.setOutsideTouchable(true);
					countKeyboard.setFocusable(false);
					countKeyboard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return false;
			}
		});
	}

	private void refreshAmountKeypad() {
		if (countKeyboard != null) {
			countKeyboard.setAmountEdit(amountEdit);
		}
	}

	private void requestQuotes() {
		if (currentStock != null) {
			QuoteFormatter.getFieldTextOf(currentStock, 5);
			QuoteFormatter.getFieldTextOf(currentStock, 32);
		}
	}

	/**
	 * Spot contracts show the buy/sell radios; other contracts show the order-type radios, enable
	 * both order buttons, and go back to type 203. Checking its radio also fires onCheckedChanged
	 * when the check state changes.
	 */
	private void applyRecordLayout(PbStockRecord rec) {
		if (rec == null) {
			return;
		}
		if (MarketTypeUtil.isSpotMarket(rec.MarketID, rec.GroupFlag)) {
			openCloseGroup.setVisibility(View.VISIBLE);
			priceTypeGroup.setVisibility(View.GONE);
			updateOrderButtons();
		} else {
			openCloseGroup.setVisibility(View.GONE);
			priceTypeGroup.setVisibility(View.VISIBLE);
			buyOpenView.setEnabled(true);
			customPriceView.setEnabled(true);
			buyButton2.setText(getActivity().getResources().getString(R.string.IDS_GJS_BuyOpen));
    		sellButton.setText(getActivity().getResources().getString(R.string.IDS_GJS_SellOpen));
			openOrderType = 203;
			marketPriceButton.setChecked(true);
		}
	}

	/**
	 * 201 checks buy and enables only the buy button, 202 checks sell and enables only the sell
	 * button, and 200 leaves the buttons as they are.
	 */
	private void updateOrderButtons() {
    	if (buyOrderType == 201) {
    		buyButton1.setChecked(true);
    		buyOpenView.setEnabled(true);
			customPriceView.setEnabled(false);
		} else if (buyOrderType == 202) {
			sellButton1.setChecked(true);
			buyOpenView.setEnabled(false);
			customPriceView.setEnabled(true);
		}
		buyButton2.setText(getActivity().getResources().getString(R.string.IDS_GJS_Buy));
		sellButton.setText(getActivity().getResources().getString(R.string.IDS_GJS_Sell));
	}

	private void initLayout() {
	}

	/**
	 * fokView shows either the FOK or the FAK image, not both; the keypad's FOK state follows.
	 */
	private void setFokVisible(boolean show) {
		if (fokView != null) {
			if (show) {
				fokView.setImageResource(R.drawable.pb_order_fok);
				fokView.setVisibility(View.VISIBLE);
			} else {
				fokView.setVisibility(View.GONE);
			}
		}
		if (amountKeypad != null) {
			amountKeypad.setFokSelected(show);
		}
	}

	/**
	 * Unlike setFokVisible there is no null check on fokView, so this must run only after
	 * createView.
	 */
	private void setFakVisible(boolean show) {
		if (show) {
			fokView.setImageResource(R.drawable.pb_order_fak);
			fokView.setVisibility(View.VISIBLE);
		} else {
			fokView.setVisibility(View.GONE);
		}
		if (amountKeypad != null) {
			amountKeypad.setFakSelected(show);
		}
	}
	
	/**
	 * Uses the trade data's fund list when it is not empty. Otherwise it fills that shared list
	 * from the ini config, falling back to two built-in rows, and copies the result into
	 * fundFieldRecords.
	 */
	private void loadZjRecords(){
		/*Init Finance Lists*/
		fundFieldRecords = new ArrayList<PbTradeZJRecord>();
		PbTradeData tData = PbJYDataManager.getInstance().getCurrentTradeData();
		if(tData != null){

			if(tData != null
					&& tData.m_ZJDataList != null
					&& tData.m_ZJDataList.size() > 0){
				fundFieldRecords.addAll(tData.m_ZJDataList);
			} else {
				//1、文件是否存在
				boolean bGetCfgFromQs = true;
				// The config file name is built with an empty suffix. When its size is negative,
				// the built-in PbTradeConfig.ini is read instead.
				String strQsFileName = String.format("qsconfig_%s.ini", "");
				int iFileSize = new PbFileService(hostActivity.getApplicationContext()).getFileSize(strQsFileName);
				if(iFileSize < 0){
					bGetCfgFromQs = false;
				}
				PbIniFile iniStock = new PbIniFile();
				String strFilePath = "";
				if(bGetCfgFromQs){
					strFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName(strQsFileName);
				}else{
					strFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");
				}
				iniStock.setFilePathAndName(hostActivity, strFilePath);
				// Reads "icount" items from section gold_money_wt; each item gives a title and up
				// to two step indexes as comma-separated positions 1 to 3, and a missing index
				// leaves the record's default.
				int icount_item = iniStock.ReadInt("gold_money_wt", "icount", 0);
				for (int i = 0; i < icount_item; ++i) {

					String info = iniStock.ReadString("gold_money_wt", String.format("item%d", i+1), "");
					if (!info.isEmpty()) {
						String title = PbSTD.GetValue(info, 1, ',');
						if (!title.isEmpty()) {
							PbTradeZJRecord zjRecord = new PbTradeZJRecord();
							zjRecord.mTitle = title;

							//Get Field Positions
							String indexString = PbSTD.GetValue(info,2,',');
							if(indexString.isEmpty()){
								tData.m_ZJDataList.add(zjRecord);
								continue;
							}
							zjRecord.mStepVaules[0] = PbSTD.StringToInt(indexString);

							indexString = PbSTD.GetValue(info,3,',');
							if(indexString.isEmpty()){
								tData.m_ZJDataList.add(zjRecord);
								continue;
							}
							zjRecord.mStepVaules[1] = PbSTD.StringToInt(indexString);

							tData.m_ZJDataList.add(zjRecord);
						}
					}
				}
				// With nothing configured two built-in rows are used, each with a backup index of
				// -1.
				if((tData.m_ZJDataList.size()<=0)){
					String[] titles = new String[]{"总资产", "可用资金"};
					int[] stepIndexs = new int[]{97, 93};
					int[] valueIndexs = new int[]{-1,-1};
					for (int i = 0; i < titles.length; ++i) {
						PbTradeZJRecord zjRecord = new PbTradeZJRecord();
						zjRecord.mTitle = titles[i];
						zjRecord.mStepVaules[0]=stepIndexs[i];
						zjRecord.mStepVaules[1]=valueIndexs[i];

						tData.m_ZJDataList.add(zjRecord);
					}
				}

				fundFieldRecords.addAll(tData.m_ZJDataList);
			}
		}

	}


	@Override
	public void onVisibilityChanged(boolean hidden) {
		super.onVisibilityChanged(hidden);
		// Reloading runs when the view is shown, not when it becomes hidden. Popups are closed
		// only when page 2 is showing.
		if (!hidden) {
			reloadAll();
			refreshPriceUnit();
			refreshTradeInfo();
			if (currentPage == 2) {
				dismissPopup();
			}

			queryHoldStock(null, null);
			queryTodayOrders();
			subscribeQuotes(currentCode, null);
			// The data manager sends its trade messages to this handler from now on.
			PbJYDataManager.getInstance().setHandler(messageHandler);
		}
	}

	@Override
	public void onResume() {
		// Skipped when isHidden() is true, but the handler is still reattached and the keyboard hidden on
		// every resume.
		if (!isHidden()) {
			reloadAll();
			refreshPriceUnit();
			refreshTradeInfo();
			// Restores the layout for the current contract, which resets non-spot contracts to
			// order type 203.
			applyRecordLayout(currentStock);
			queryHoldStock(null, null);
			queryTodayOrders();
			subscribeQuotes(currentCode, null);
			refreshAmountKeypad();
		}
		PbJYDataManager.getInstance().setHandler(messageHandler);
		
		hideKeyboard(priceEdit);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Closes any loading dialog so it does not stay over another page.
		dismissLoadingDialog();
		super.onPause();
	}

	/**
	 * Updates contract labels, the four counts and the fund fields.
	 */
	public void refreshTradeInfo(){
		onContractChanged("", false, false);
		
		showOrderCounts(countValues);
		
		refreshFundFields();
	}
	
	/**
	 * Writes each positive count to its view: [0] buy open, [1] and [3] the two close views, [2]
	 * sell open. A zero leaves that view's old text.
	 */
	public void showOrderCounts(int[] mounts) {
		if (!dataReady) {
			return;
		}
		
		String descInfo = "";
		if (mounts[0] > 0) {
			descInfo += String.format("买开：%d", mounts[0]);
			String value = String.valueOf(mounts[0]);
			openBuyCount.setText(value);
		}
		if (mounts[1] > 0) {
			descInfo += String.format(" 卖平：%d", mounts[1]);
			String value = String.valueOf(mounts[1]);
			closeBuyCount.setText(value);
		}
		if (mounts[2] > 0) {
			descInfo += String.format(" 卖开：%d", mounts[2]);
			String value = String.valueOf(mounts[2]);
			openSellCount.setText(value);
		}
		if (mounts[3] > 0) {
			descInfo += String.format(" 买平：%d", mounts[3]);
			String value = String.valueOf(mounts[3]);
			closeSellCount.setText(value);
		}
	}
}
