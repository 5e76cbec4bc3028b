package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.DigitKeyboard;
import com.galrero.pbmobile.customui.EntrustListView;
import com.galrero.pbmobile.customui.HoldListView;
import com.galrero.pbmobile.customui.LetterKeyboard;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.SelfStockListView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.trade.tradedetailpages.details.lists.HoldDetailList;
import com.galrero.pbmobile.trade.tradedetailpages.details.lists.TradeRecordList;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Order entry screen. It holds the order form and the quote, trend, tick, order and holdings
 * panels, and handles trade and quote callbacks through messageHandler.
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
    public ArrayList<Integer> pendingRequestIds;
    ArrayList<PbStockSearchDataItem> allSearchItems;
    ArrayList<PbStockSearchDataItem> matchedSearchItems;
    public ArrayList<String> selectedNames;
    View buttonLayout;
    private TextView codeText;
    private PbAutoScaleTextView contractNameText;
    private ImageView arrowIcon;
    private ArrayList<PbTradeZJRecord> fundFieldRecords;
    private TextView closeLabelOne;
    private TextView directionView;
    private TextView priceLabel;
    private TextView addNumTextTwoHint;
    private TextView[] fieldLabels;
    private TextView[] fieldValues;
    private QuantityKeyboard countDialog;
    private PriceKeyboard amountKeypad;
    private DigitKeyboard confirmDialog;
    private LetterKeyboard letterDialog;
    private char orderDirection;
    private char openCloseFlag;
    private String entrustPrice;
    private int ownerId;
    private int receiverId;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    private View addPriceView;
    private View customPriceView;
    private TextView openCountText;
    private TextView closeCountLabel;
    private RadioGroup openCloseGroup;
    private RadioGroup priceTypeGroup;
    private RadioButton sellButton;
    private RadioButton buyRadioButton;
    private RadioButton closeButton;
    private ImageView fokView;
    private ConditionOrderPopup modePopup;
    private EntrustListView entrustListView;
    private HoldDetailList holdDetailPage;
    private TradeRecordList recordList;
    private SelfStockListView orderBookPanel;
    private PbGJSTrendFiveView trendFiveView;
    private TrendDetailLayout trendDetailLayout;
    private HoldListView holdStockTable;
    private ImageView quoteDetailView;
    private JSONObject dataMap;
    private JSONObject holdStockData;
    private JSONObject entrustData;
    private JSONArray entrustListData;
    private JSONObject fundData;
    private Dialog loadingDialog;
    private String marketPriceText;
    private AlertDialogBuilder alertDialog;
    private int[] pendingRequestIds2;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;
    private AlertDialogBuilder dialogBuilder;
    private ArrayList<PbCodeInfo> codeList;
    private int codeIndex;
    private int[] countValues;
    /**
     * currentPage selects which panel gets refreshed: 2 is the order list, 3 the trend detail and
     * 4 the holdings table.
     */
    private int currentPage = 1;
    private boolean isRefreshing = false;
    private PbCodeInfo currentCode = null;
    private PbStockRecord currentStock = null;
    public boolean autoPriceFlag = false;
    public boolean amountEdited = false;
    private int selectionIndex = 0;
    private int entrustPriceUnused = 201;
    private int buyOrderTypeUnused = 203;
    private float priceStep = 0.0001F;
    private int decimalDigits = 4;
    private int minVolume = 1;
    private int selectedIndex = -1;
    private int marketType = 2;
    public int panelType = 1;
    private boolean hasPendingCheck = false;
    private Timer checkTimer = null;
    private Timer delayTimer = null;
    private Timer refreshTimer = null;
    private int waitCount = 0;
    private Timer pollTimer = null;
    private long pendingPrice = 0L;
    private int retryCount = 0;
    int rowCount = 25;
    /**
     * Derived from rowCount: 25 - 5 = 20.
     */
    int initialOffset = rowCount - 5;
    private int orderMode = -1;
    private boolean chaoYiMode = false;
    private int priceMode = 1;
    private int volumeMode = 1;
    private int positionIndex = 0;
    private int holdMode = 0;
    private int maxRows = 15;
    private int pageNo = 1;
    private boolean canSubmit = true;

    // Keeps the cursor at the end of the edited text
    class CursorEndWatcher implements TextWatcher {
        private EditText editText;
        private TextView textView;

        /**
         * The text view is stored but never read by this watcher.
         */
        public CursorEndWatcher(EditText editText, TextView textView) {
            this.editText = editText;
            this.textView = textView;
        }

        /**
         * The cursor is moved to the end after every edit, so typing always appends even after
         * setText.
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
     * This handler dispatches trade and quote module callbacks by msg.what. The ids 1002 to 1004
     * carry quote pushes, errors and status changes, ids from 100000 up carry UI events, and 10
     * and 1000 carry request responses.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData();
            Bundle data = msg.getData();
            // The bundle must be present and shouldHandle must accept the message; otherwise the
            // message is dropped entirely.
            if (data != null && shouldHandle(msg)) {
                int moduleId = data.getInt("moduleId");
                int reservId = data.getInt("reservId");
                int requestNo = data.getInt("requestNO");
                int functionNo = data.getInt("functionNO");
                JSONObject jsonObject = (JSONObject) data.getSerializable("jData");
                // Messages from module 90002 are processed only when their reservId equals the
                // current trade connection id. Messages from every other module pass regardless of
                // reservId.
                if (moduleId != 90002 || reservId == PbJYDataManager.getInstance().getCurrentCid()) {
                    // Only cases 10 and 1000 break out of this switch and fall through to the
                    // response-parsing code below. Every other case returns, so its message never
                    // reaches the requestNo/functionNo dispatch.
                    switch (msg.what) {
                        case 10: {
                            // Resetting retryCount before loadHoldStock(true) starts the retry
                            // counting from zero for this load.
                            OrderEntryFragment.this.retryCount = 0;
                            OrderEntryFragment.this.loadHoldStock(true);
                            break;
                        }
                        case 11: {
                            String price = (String) msg.obj;
                            // A pushed price is applied only when a contract is loaded and the
                            // price is non-empty. Applying it switches back to limit mode
                            // (orderMode -1) and clears the hold counts. It then schedules the
                            // automatic price check to run after 100 ms.
                            if (OrderEntryFragment.this.currentStock != null && !TextUtils.isEmpty(price)) {
                                OrderEntryFragment.this.priceEdit.setText(price);
                                OrderEntryFragment.this.orderMode = -1;
                                OrderEntryFragment.this.setOrderModeIndex(-1);
                                OrderEntryFragment.this.clearHoldCounts();
                                OrderEntryFragment.this.scheduleAutoPriceCheck(100L);
                            }
                            return;
                        }
                        // The timeout dialog cannot be cancelled; the only way out is to confirm,
                        // which leads to page 802002.
                        case 504:
                            new AlertDialogBuilder(OrderEntryFragment.this.hostActivity)
                                    .builder()
                                    .setTitle("提示")
                                    .setMessage("在线时间超时，请重新登录")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The keypads and popups are dropped before leaving,
                                            // so that fresh ones are built after logging in again.
                                            OrderEntryFragment.this.modePopup = null;
                                            OrderEntryFragment.this.amountKeypad = null;
                                            OrderEntryFragment.this.countDialog = null;
                                            OrderEntryFragment.this.confirmDialog = null;
                                            OrderEntryFragment.this.letterDialog = null;

                                            Intent intent = new Intent();
                                            // The page id 802002 is passed both as an extra and as
                                            // the command id.
                                            intent.putExtra("pageId", 802002);
                                            PbUICommand command = new PbUICommand(802002, OrderEntryFragment.this.hostActivity, intent, true);
                                            PbUIManager.getInstance().execUICommand(command);
                                        }
                                    }).show();
                            return;
                        case 1000:
                            break;
                        case 1002:
                            if (PbJYDataManager.getInstance().getCurrentTradeData() != null && moduleId == 90000) {
                                // The holdings table is refreshed only while page 4 is showing.
                                if (OrderEntryFragment.this.currentPage == 4 && OrderEntryFragment.this.holdStockTable != null) {
                                    OrderEntryFragment.this.holdStockTable.refresh();
                                }
                                PbStockRecord sr = new PbStockRecord();
                                if (OrderEntryFragment.this.currentCode != null) {
                                    // Quote-driven updates run only when the current contract's
                                    // record is found. With no contract selected, only the
                                    // holdings are reloaded.
                                    if (PbHQDataManager.getInstance().getHQData_Other().getData(sr, OrderEntryFragment.this.currentCode.MarketID, OrderEntryFragment.this.currentCode.ContractID, false)) {
                                        OrderEntryFragment.this.currentStock = sr;
                                        OrderEntryFragment.this.requestQuotes();
                                        OrderEntryFragment.this.addTrendRecord(sr, true);
                                        OrderEntryFragment.this.addDealRecord(sr, true);
                                        // The trend detail is redrawn only while page 3 is
                                        // showing.
                                        if (OrderEntryFragment.this.currentPage == 3 && OrderEntryFragment.this.trendDetailLayout != null) {
                                            OrderEntryFragment.this.trendDetailLayout.setStockRecords(OrderEntryFragment.this.currentStock, null);
                                            OrderEntryFragment.this.trendDetailLayout.refresh();
                                        }
                                        OrderEntryFragment.this.onContractChanged("", false, true);
                                        OrderEntryFragment.this.updateTrendView();
                                        OrderEntryFragment.this.loadHoldStock(false);
                                    }
                                } else {
                                    OrderEntryFragment.this.loadHoldStock(false);
                                }
                                OrderEntryFragment.this.refreshTotalValue();

                                // The pending orders are scanned for the first one whose contract
                                // has a fresh quote and a positive computeTriggerDelay result.
                                // That result is stored in pendingPrice, the refresh timer is
                                // started, and the scan stops there.
                                JSONArray orders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                if (orders != null) {
                                    for (int i = 0; i < orders.size(); i++) {
                                        JSONObject info = (JSONObject) orders.get(i);
                                        String market = info.getAsString("54");
                                        String code = info.getAsString("63");
                                        StringBuffer hqcode = new StringBuffer();
                                        // The trade market and code (keys "54" and "63") are
                                        // converted to a quote market id, and the quote code is
                                        // written into hqcode.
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
                            // A missing bundle from module 90002 is reported as a send timeout.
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
                            // When the error payload has no text under key "2", the generic
                            // timeout text is shown instead.
                            String shownMsg = errMsg == null || errMsg.isEmpty() ? "发送数据超时" : errMsg;
                            OrderEntryFragment.this.showConfirmDialog("提示", shownMsg);
                            return;
                        }
                        case 1004: {
                            msg.getData();
                            Bundle bundle = msg.getData();
                            if (bundle != null) {
                                // For module 90000 only status 20 matters. It resubscribes quotes
                                // and re-requests ticks and trend; every other status is silently
                                // ignored.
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
                                    int reservId2 = bundle.getInt("reservId", 0);
                                    int errCode = bundle.getInt("status", 0);
                                    // A payload-less status is acted on only when it comes from
                                    // module 90002 with status -1 or -2. Those two statuses
                                    // trigger WTReconnect using the reservId carried in the
                                    // message.
                                    if (bundle.getInt("moduleId", 0) != 90002 || errCode != -1 && errCode != -2) {
                                        return;
                                    }
                                    if (OrderEntryFragment.this.tradeModule != null) {
                                        ((PbTradeRequestService) OrderEntryFragment.this.tradeModule.mModuleObj)
                                                .WTReconnect(OrderEntryFragment.this.ownerId, OrderEntryFragment.this.receiverId, reservId2, "");
                                        return;
                                    }
                                }
                                // Any status message that carries a payload is shown using its
                                // text under key "2".
                                String errStr = errInfo.getAsString("2");
                                OrderEntryFragment.this.showConfirmDialog("提示", errStr);
                            }
                            return;
                        }
                        case 100000: {
                            int arg1 = msg.arg1;
                            OrderEntryFragment.this.showCancelConfirm(arg1);
                            return;
                        }
                        case 100001: {
                            int arg1 = msg.arg1;
                            OrderEntryFragment.this.handleCloseAllMessage(msg);
                            return;
                        }
                        case 100002: {
                            int arg1 = msg.arg1;
                            OrderEntryFragment.this.handleReverseMessage(msg);
                            return;
                        }
                        case 100003:
                            // Auto-selection happens only when the search returns exactly one
                            // item. The typed text must also equal that item's name, extcode, code
                            // or jianpin, ignoring case.
                            if (OrderEntryFragment.this.allSearchItems.size() == 1) {
                                PbStockSearchDataItem item = OrderEntryFragment.this.allSearchItems.get(0);
                                String input = OrderEntryFragment.this.codeText.getText().toString();
                                if (!input.equalsIgnoreCase(item.name) && !input.equalsIgnoreCase(item.extcode)
                                        && !input.equalsIgnoreCase(item.code) && !input.equalsIgnoreCase(item.jianpin)) {
                                    return;
                                }
                                OrderEntryFragment.this.selectSearchItem(item);
                            }
                            return;
                        case 100010: {
                            OrderEntryFragment.this.setOrderModeIndex(-1);
                            String orderMode = msg.getData().getString("sjlx");
                            // An empty sjlx means no explicit mode was chosen, so the saved
                            // default order mode and CHAOYI flag are loaded from preferences.
                            if (orderMode.isEmpty()) {
                                OrderEntryFragment.this.orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
                                OrderEntryFragment.this.chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
                                // The saved mode is used as an index into marketOrderLabels, so it
                                // has to lie within that array's bounds.
                                OrderEntryFragment.this.applyModeName(ConditionOrderPopup.marketOrderLabels[OrderEntryFragment.this.orderMode]);
                            } else {
                                OrderEntryFragment.this.applyModeName(orderMode);
                                // A named mode is also kept in marketPriceText, whereas the
                                // preference path leaves marketPriceText unchanged.
                                OrderEntryFragment.this.marketPriceText = orderMode;
                            }
                            OrderEntryFragment.this.updateHoldInfo();
                            // Switching mode clears the hold counts and schedules the automatic
                            // price check after 100 ms, the same as a pushed price does.
                            OrderEntryFragment.this.clearHoldCounts();
                            OrderEntryFragment.this.scheduleAutoPriceCheck(100L);
                            return;
                        }
                        case 100011: {
                            int arg1 = msg.arg1;
                            OrderEntryFragment.this.fillFromPosition(arg1);
                            return;
                        }
                        case 100020: {
                            int arg1 = msg.arg1;
                            OrderEntryFragment.this.fillFromSelfStock(arg1);
                            return;
                        }
                        case 100032: {
                            int index = data.getInt("pos");
                            OrderEntryFragment.this.fillFromCodeList(index);
                            return;
                        }
                        default:
                            // Unknown message ids are ignored.
                            return;
                    }

                    // Request responses (cases 10 and 1000)
                    data.getInt("isLastPack");
                    data.getInt("size");
                    if (jsonObject != null) {
                        // isSuccess is parsed from key "1" of the reply. A negative value is
                        // treated as a failure by the 6021 and 6022 branches.
                        int isSuccess = PbSTD.StringToInt(jsonObject.getAsString("1"));
                        // Slot 0 holds the trend request and slot 3 the tick-detail request. Slot
                        // 2 holds the holdings query, slots 6 to 9 the four 6044 count queries,
                        // and slots 5, 10 and 11 the 6021 orders. Reusing a slot index for another
                        // request would route its reply into the wrong branch.
                        if (OrderEntryFragment.this.pendingRequestIds2[0] == requestNo && functionNo == 11) {
                            ArrayList<PbTrendRecord> records = PbHQDataManager.getInstance().parseHQTrendData(jsonObject, OrderEntryFragment.this.currentStock);
                            if (records != null) {
                                OrderEntryFragment.this.trendRecords.clear();
                                OrderEntryFragment.this.trendRecords.addAll(records);
                            }
                            if (OrderEntryFragment.this.currentPage == 3) {
                                OrderEntryFragment.this.trendDetailLayout.refresh();
                            }
                        } else if (OrderEntryFragment.this.pendingRequestIds2[3] == requestNo && functionNo == 12) {
                            ArrayList<PbDealRecord> records = PbHQDataManager.getInstance().parseHQDetailData(jsonObject);
                            if (records != null) {
                                OrderEntryFragment.this.dealRecords.clear();
                                OrderEntryFragment.this.dealRecords.addAll(records);
                            }
                        } else if (functionNo == 6012) {
                            OrderEntryFragment.this.loadMoneyInfo();
                            OrderEntryFragment.this.refreshFundFields();
                        } else if (OrderEntryFragment.this.pendingRequestIds2[2] == requestNo && functionNo == 6014) {
                            OrderEntryFragment.this.holdStockData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                            OrderEntryFragment.this.subscribeQuotes((PbCodeInfo) null, (ArrayList) null);
                            OrderEntryFragment.this.loadHoldStock(true);
                            OrderEntryFragment.this.refreshTotalValue();
                        } else if (functionNo == 6044) {
                            // Only the first row of the data list is read. An empty or missing
                            // list leaves the counts and labels untouched.
                            JSONArray configList = (JSONArray) jsonObject.get("data");
                            if (configList != null && configList.size() > 0) {
                                JSONObject jsonBuffer = (JSONObject) configList.get(0);
                                // Each 6044 reply fills only the countValues entry whose slot (6
                                // to 9 maps to index 0 to 3) matches its requestNo. The whole
                                // array is then redrawn, so entries not yet answered keep their
                                // previous values.
                                if (OrderEntryFragment.this.pendingRequestIds2[6] == requestNo) {
                                    OrderEntryFragment.this.countValues[0] = Integer.valueOf(jsonBuffer.getAsString("250"));
                                } else if (OrderEntryFragment.this.pendingRequestIds2[7] == requestNo) {
                                    OrderEntryFragment.this.countValues[1] = Integer.valueOf(jsonBuffer.getAsString("250"));
                                } else if (OrderEntryFragment.this.pendingRequestIds2[8] == requestNo) {
                                    OrderEntryFragment.this.countValues[2] = Integer.valueOf(jsonBuffer.getAsString("250"));
                                } else if (OrderEntryFragment.this.pendingRequestIds2[9] == requestNo) {
                                    OrderEntryFragment.this.countValues[3] = Integer.valueOf(jsonBuffer.getAsString("250"));
                                }
                                // The counts are redrawn after every matched 6044 reply, not once
                                // after all four have arrived.
                                OrderEntryFragment.this.showOrderCounts(OrderEntryFragment.this.countValues);
                                OrderEntryFragment.this.refreshPositionLabels();
                            }
                        } else if (functionNo == 6021
                                && (requestNo == OrderEntryFragment.this.pendingRequestIds2[5] || requestNo == OrderEntryFragment.this.pendingRequestIds2[10] || requestNo == OrderEntryFragment.this.pendingRequestIds2[11])) {
                            // canSubmit is restored whether the order succeeded or failed. Without
                            // this the submit guard would stay closed after a rejected order.
                            OrderEntryFragment.this.canSubmit = true;
                            OrderEntryFragment.this.dismissLoadingDialog();
                            if (isSuccess < 0) {
                                String errStr = OrderEntryFragment.this.getErrorMessage(jsonObject);
                                OrderEntryFragment.this.showConfirmDialog("委托", errStr);
                            } else {
                                OrderEntryFragment.this.queryHoldStock((String) null, (String) null);
                                OrderEntryFragment.this.onDataEmpty();
                                OrderEntryFragment.this.queryTodayOrders();

                                JSONArray configList = (JSONArray) jsonObject.get("data");
                                JSONObject firstPackInfo;
                                String orderTag;
                                // The order tag is read from key "65" of the first data row. When
                                // the reply has no rows, the toast shows an empty tag rather than
                                // failing.
                                if (configList != null && configList.size() > 0 && (firstPackInfo = (JSONObject) configList.get(0)) != null) {
                                    orderTag = firstPackInfo.getAsString("65");
                                } else {
                                    orderTag = "";
                                }
                                // The success toast shows the order number returned under key
                                // "65".
                                String successMsg = String.format("委托编号：%s", orderTag);
                                // A duration of 0 is Toast.LENGTH_SHORT.
                                Toast.makeText(OrderEntryFragment.this.hostActivity, successMsg, 0).show();
                            }
                        } else if (functionNo == 6021) {
                            // Batch orders record every requestNo in pendingRequestIds. A reply is
                            // handled only if its id is still listed, so a duplicate or stray
                            // reply is ignored.
                            if (OrderEntryFragment.this.pendingRequestIds.size() > 0 && OrderEntryFragment.this.pendingRequestIds.contains(requestNo)) {
                                OrderEntryFragment.this.pendingRequestIds.remove(Integer.valueOf(requestNo));
                                // Submission is re-enabled only once the last outstanding batch
                                // reply has arrived. For example, with ids [7, 8] pending, the
                                // reply for 7 leaves canSubmit unchanged and the reply for 8 sets
                                // it to true.
                                if (OrderEntryFragment.this.pendingRequestIds.size() == 0) {
                                    OrderEntryFragment.this.canSubmit = true;
                                }
                                // The loading dialog is dismissed on every matched reply, not only
                                // on the last one of the batch.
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
                            // A 6019 reply refreshes both order views from the trade data cache.
                            // It then triggers holdings and money queries, and redraws the list
                            // only when page 2 is showing.
                            OrderEntryFragment.this.canSubmit = true;
                            OrderEntryFragment.this.dismissLoadingDialog();
                            OrderEntryFragment.this.entrustListData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                            OrderEntryFragment.this.entrustData = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                            OrderEntryFragment.this.queryHoldStock((String) null, (String) null);
                            OrderEntryFragment.this.queryMoney();
                            if (OrderEntryFragment.this.currentPage == 2) {
                                OrderEntryFragment.this.refreshOrderList();
                            }
                        } else if (functionNo == 6022) {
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
                            try {
                                Thread.sleep(1500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Today's orders are re-queried whether or not the cancel succeeded.
                            OrderEntryFragment.this.queryTodayOrders();
                        }
                    }
                }
            }
        }
    };
}
