/*
 * Runs an options order-entry page. It shows the selected option's quote and lets the user choose
 * a price mode or type a price and quantity on custom keyboards. Orders to open or close go out
 * through PbJYDataManager and are split into chunks when a preference limit is exceeded. Replies
 * from the quote and trade modules arrive on messageHandler, which matches each request number
 * against requestIdSlots or pendingRequestIds to decide what to refresh. The selected option lives
 * in PbGlobalData; refreshOptionState copies it into currentOptionRef and currentOptionRecord,
 * which most other methods read, so it must run before price or order work.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.HoldingsListView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqTrendFiveView;
import com.galrero.pbmobile.customui.TradeHoldingView;
import com.galrero.pbmobile.trade.tradedetailpages.lists.HoldingListView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as click, touch, list-item and radio-group listener for its own views. onTouch
 * returns false and onItemClick is empty, so only onClick and onCheckedChanged drive behaviour
 * from these interfaces. Every other input arrives as a Message on messageHandler, including taps
 * inside the child list views, which are given that handler when they are built.
 */
public class QqOrderFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    public View rootView;
    public TextView frontOptionName, frontOptionPrice, behindOptionName, behindOptionPrice;
    /**
     * Records shared by closePosition and reversePosition. primaryOrderRecord holds the closing
     * order and reverseOrderRecord the opening order of a reverse. Both are cleared and refilled
     * on each tap, and the confirm-dialog callbacks read these same objects later. A second tap
     * before the user confirms therefore changes what the first dialog sends.
     */
    public PbTradeLocalRecord primaryOrderRecord, reverseOrderRecord;
    /**
     * Request numbers of chunks from a split order that still await a 6021 reply. The handler
     * removes each number once, so a duplicate reply is ignored, and it sets requestFinished back
     * to true only when the list becomes empty. sendOrderRequest with isPositive set and sendOrder
     * both clear this list before queuing their chunks.
     */
    public ArrayList<Integer> pendingRequestIds;
    public ArrayList<Integer> secondaryRequestIds;
    public ArrayList<String> labelList;
    /**
     * Toggled by the FOK key on the price keyboard. When set and no market order code is chosen,
     * orderTypeCode returns 'q' and the confirm text reads "限价<price> FOK". setOrderPriceText
     * turns it off whenever a market-style mode is picked, and refreshOptionInfo turns it off when
     * it resets defaults.
     */
    public boolean fokEnabled = false;
    /**
     * Index of the lower panel last requested: 0 holdings, 1 orders, 2 five-level view, 3 trend, 4
     * positions. switchPage does nothing when asked for the index it already holds, and createView
     * reads it once to pick the first panel (2 gives the five-level view, anything else holdings).
     */
    public int pageMode = 0;
    View alternatePanel, primaryPanel;
    ViewFlipper contentFlipper;
    private TextView zdfAmountText, ztAmountText, dtAmountText, typeChooseText, downStepText, upStepText,
            maxBuyAmountText, maxSellAmountText, maxBuyingAmountText, maxSellPingAmountText,
            upStepTextB, downStepTextB, xjAmountText, sellPriceLabel, buyPriceLabel;
    private PbAutoScaleTextView optionChooseText, sellPriceView, buyPriceView;
    private View priceTypeView, reducePriceView, addPriceView, addAmountView, reduceAmountView;
    private View firstOrderButton, secondOrderButton, thirdOrderButton, fourthOrderButton, buyOpenButton, sellCloseButton;
    private TextView buyOpenPriceText, sellClosePriceText, sellOpenPriceText, buyClosePriceText;
    private TextView buyOpenLabel, sellCloseLabel, sellOpenLabel, buyCloseLabel;
    private TextView buyOpenPriceText2, sellClosePriceText2;
    private EditText priceEdit, amountEdit, takeProfitEdit, stopLossEdit;
    private CheckBox coveredCheck, zyzxCheck;
    private RelativeLayout maxBuyingLayout, maxSellOpenLayout;
    /**
     * Built lazily on the first tap of the price-type view and reused afterwards.
     * setOrderPriceText and the digit keys reset its selection to 0 and dismiss it whenever a
     * limit-style price is chosen, so it never stays open over a typed price.
     */
    private ConditionOrderPopup priceTypePopup;
    private RadioGroup pageRadioGroup;
    private RadioButton holdRadio, fiveLevelRadio;
    private PbQqTrendFiveView fiveLevelView;
    private TrendDetailLayout stockTrendView;
    private HoldingListView tradeListPanelView;
    private HoldingsListView holdingsView;
    private TradeHoldingView positionPanelView;
    private TextView availableFundLabel, availableFundText, riskLabel, riskText;
    private TextView[] fundLabels, fundValues;
    private ArrayList<PbTradeZJRecord> fundRecords;

    /**
     * Latest holdings snapshot copied from the trade cache. Its "data" array drives hold counts,
     * closable amounts, the covered check and the close and reverse actions. It starts as an empty
     * object, so every reader of "data" sees null until the first holdings refresh replaces it.
     */
    private JSONObject holdStockList;
    private JSONObject moneyData;
    /**
     * Order list taken from the trade cache on each order-list reply. Quote pushes scan it to
     * decide whether to schedule another order-list query. It starts as an empty array, so that
     * scan does nothing before the first reply.
     */
    private JSONArray delegatedOrderList;
    /**
     * currentOptionRef is the key of the selected contract copied from PbGlobalData.
     * currentOptionRecord is its quote and is replaced only when the quote cache returns data.
     * underlyingRecord is the underlying's quote, used for the 70/71 comparisons and the trend
     * view. Most price and label code shows "--" or returns early while currentOptionRecord is
     * null.
     */
    private PbCodeInfo currentOptionRef = null;
    private PbStockRecord currentOptionRecord = null;
    private PbStockRecord underlyingRecord = null;
    /**
     * Custom keyboards that replace the system keyboard for the price and quantity fields. Both
     * send their key presses to keyboardClickListener. priceKeyboard is built in
     * bindPriceAndCountInputs, while countKeyboard is built on the first touch of the quantity
     * field, so code that touches countKeyboard must allow for null.
     */
    private PriceKeyboard priceKeyboard;
    private CountKeyboardPopup2 countKeyboard;
    private View leftBackLayout, rightNextLayout;
    private ImageView leftBackArrow, rightNextArrow, fokImage;
    /**
     * Set by submitOrder before sendOrder reads them. orderDirection is '0' for buy and '1' for
     * sell, and openCloseFlag is '0' for open and '1' for close. refreshOrderPriceLabels also
     * prices with orderDirection, so it uses the direction of the last submitted order. Before any
     * order it is the NUL char, which buildPriceForOrder treats as buy.
     */
    private char orderDirection, openCloseFlag;
    /**
     * Price string captured by submitOrder from buildPriceForOrder when the confirm dialog is
     * built. sendOrder sends this value rather than re-reading the price box, so quote changes
     * while the dialog is open do not change the price sent.
     */
    private String orderPriceText;
    /**
     * Filled by refreshContractMultiplier from field "280" of the matching entry in the trade
     * data's option list. It is zero when the contract is not listed there, and the sell-open
     * figure in the confirm dialog then reads 0.00.
     */
    private float contractMultiplier;
    /**
     * Page and sub ids passed with every quote and trade request from this class. Both are set to
     * 802201 in initPage, and replies carry them back to the handler set for the page.
     */
    private int requestPageId, requestSubId;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    /**
     * Tick size that adjustAndFormat receives for the price buttons and the chaoYiFlag prices.
     * refreshContractMultiplier resets it to 0.0001 and then replaces it with field "245" of the
     * matching contract, so a contract missing from that list keeps 0.0001.
     */
    private float priceTick = 0.0001f;
    /**
     * Number of decimals passed to adjustAndFormat and used for the step labels. refreshOptionInfo
     * copies it from the record's PriceDecimal. In onResume and onVisibilityChanged
     * refreshOptionInfo runs before refreshContractMultiplier, so the step labels use the new
     * contract's decimals.
     */
    private int priceDecimals = 4;
    /**
     * Amount that the quantity + and - buttons add or remove. It is read once in initPage, so a
     * settings change only takes effect once initPage runs again.
     */
    private int addStep = 1;
    /**
     * Latest request number for each purpose, indexed by slot: 0 option trend, 1 subscription, 2
     * holdings, 4 underlying trend, 5 single manual order, 6 and 8 max-quantity queries, 10 and 11
     * single quick orders, 12 cancel. A new request of the same purpose overwrites its slot, so
     * the handler ignores late replies to the older request.
     */
    private int[] requestIdSlots = new int[20]; // createView checks the holdings tab, which requests, before initPage
    /**
     * Max-quantity results from 6044 replies, stored at the index of the slot (6 to 9) that the
     * reply matched. applyHoldCounts displays only [0] and [2]. clearHoldValues zeroes all four
     * whenever the option or price mode is reset.
     */
    private int[] maxTradeAmounts;
    /**
     * Lists owned by PbGlobalData, not by this class. initPage takes them from there, and the
     * handler refills them in place with clear and addAll, so any other holder of the same lists
     * sees the new points without reassignment.
     */
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbTrendRecord> underlyingTrendRecords;
    private ArrayList<PbCodeInfo> optionList;
    /**
     * 3 when the record's market id is 1021 or 1091, otherwise 2. setOrderPriceText uses it to
     * choose between the best-five label table and the plain market-order table. It keeps its last
     * value while no record is loaded.
     */
    private int marketTypeFlag = 2;
    private Timer trendTimer = null, pageTimer = null, priceRefreshTimer = null, requestTimeoutTimer = null, countdownTimer = null;
    /**
     * Period in ms for re-querying the order list, taken from computeTriggerDelay during a quote
     * push. scheduleHoldRefresh starts a timer only when it is positive, and the value is never
     * reset to zero, so a later schedule reuses the last positive value.
     */
    private long refreshInterval = 0;
    /**
     * optionIndex is the current option's position in optionList; prevOption and nextOption are
     * the quote records of its neighbours. Each neighbour is null at the list end it lacks or when
     * the quote cache has no data for it, which also leaves it out of the subscription.
     */
    private int optionIndex = 0;
    private PbStockRecord prevOption = null, nextOption = null;
    /**
     * Which order buttons are enabled: 104 all, 100 only buy-open, 101 only sell-close, 102 only
     * sell-open with covered set, 103 only buy-close. onResume and onVisibilityChanged reapply it.
     * When the page is hidden it returns to 104 unless coveredFlag is set.
     */
    private int buttonState = 104;
    /**
     * Both follow the QQOrderUiStyle preference; a value of 3, which is also the default, shows
     * primaryPanel, anything else shows alternatePanel and hides the two closable-quantity rows.
     * compactLayout is also passed to every HoldingsListView built here.
     */
    private boolean newLayoutStyle = true, compactLayout = true;
    /**
     * -1 means a typed limit price. 0 to 2 are quote-based modes, 3 and 4 price from fields 70 and
     * 71, and the remaining codes (5 to 7, 15 to 19) are market order types translated by
     * orderTypeCode. The price text, labels, button prices and keyboard state all branch on it, so
     * it must change together with the price box.
     */
    private int orderModeIndex = -1;
    /**
     * When set with mode 0 to 2, order prices are the base quote passed through adjustAndFormat
     * with priceTick, flag true for buys and false for sells. setOrderMode always clears it, so
     * callers that need it afterwards save and restore it around that call, as the price field's
     * touch handler does.
     */
    private boolean chaoYiFlag = false;
    /**
     * Button arrangements: entry i is the order type placed in layout slot i+1, where type 1 is
     * buy-open, 2 sell-close, 3 sell-open and 4 buy-close. buttonPageIds turns type t into the
     * code buttonPageIds[t-1] that submitOrder expects. Arrangement B swaps types 2 and 3 between
     * the second and third slots.
     */
    private int[] buttonIdOrderA = {1, 2, 3, 4}, buttonIdOrderB = {1, 3, 2, 4}, buttonPageIds = {100, 101, 102, 103};
    /**
     * Arrangement chosen in createView from the GaoJiButtonUiMode preference. It stays null until
     * then, and onClick and the buildOrderText helpers index it, so they rely on createView having
     * run first.
     */
    private int[] selectedButtonIds = null, buttonScratch = new int[4];
    /**
     * False from showLoadingDialog until an order, cancel or order-list reply sets it back to
     * true. The timeout task reports a connection error only while it is still false, so a reply
     * that arrives in time suppresses that report.
     */
    private boolean requestFinished = true;
    /**
     * Row of the cached holdings that matches the current option, or -1. The array form of
     * resolveHoldCount searches only while it is -1 and stores the row it finds. A change of the
     * global option clears it when the page is shown or resumed.
     */
    private int selectedHoldIndex = -1;
    /**
     * Index of the panel actually shown in the flipper, updated only by swapPageView and the
     * initial setup in createView. The handler gates refreshes on it: 1 for the order list, 3 for
     * the trend view, 4 for the position view.
     */
    private int activePageIndex = 0;
    /**
     * Set at the end of createView. updateFundValuesAll, applyHoldCounts and updateFundValues
     * return early until then, because their text views are not yet bound.
     */
    private boolean viewReady = false;
    /**
     * Mirrors the covered checkbox. It is sent as the covered flag on manual orders, selects which
     * holdings refreshMaxAmounts counts, and adds " 备兑" to the confirm text. refreshOptionInfo
     * clears it whenever the record's OptionCP is not 0.
     */
    private boolean coveredFlag = false;
    private Dialog loadingDialog;
    private AlertDialogBuilder orderConfirmDialog;
    private AlertDialogBuilder messageDialog;

    /**
     * Single entry point for replies and child-view events. It is installed as the page handler,
     * set on PbJYDataManager, and passed to the child views and popups. preHandleMessage filters
     * first; then msg.what selects the message kind, and functionNO together with requestNO select
     * which reply it is.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {

        @Override
        public void handleMessage(Message msg) {
            if (preHandleMessage(msg)) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int moduleId = bundle.getInt("moduleId");
                    int reservId = bundle.getInt("reservId");
                    int requestNO = bundle.getInt("requestNO");
                    int functionNO = bundle.getInt("functionNO");
                    bundle.getInt("isLastPack");
                    bundle.getInt("size");
                    // replies of the trade module for another account are ignored
                    if (moduleId == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid()) {
                        return;
                    }
                    JSONObject jData = (JSONObject) bundle.getSerializable("jData");

                    switch (msg.what) {
                        // Carries a price-type label in msg.obj. Switching to mode -1 first clears
                        // chaoYiFlag and lets setOrderPriceText derive the mode from the label
                        // alone; a label missing from the table leaves the mode at -1, so the text
                        // acts as a typed price.
                        case 1: {
                            orderModeIndex = -1;
                            setOrderMode(-1);
                            String order = (String) msg.obj;
                            setOrderPriceText(order);
                            refreshOrderPriceLabels();
                            break;
                        }
                        // Shows a non-cancelable re-login alert. Its only button runs UI command
                        // 802002 through PbUIManager; the page itself stays as it is until that
                        // command takes over.
                        case 504: {
                            new AlertDialogBuilder(hostActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("pageId", 802002);
                                    PbUICommand uiCommand = new PbUICommand(802002, hostActivity, intent, true);
                                    PbUIManager.getInstance().execUICommand(uiCommand);
                                }
                            }).show();
                            break;
                        }
                        // Quote and trade data replies. retCode is field "1" parsed as an int, and
                        // a negative value is treated as failure for orders and cancels. Each
                        // branch below needs both the function number and, for most, the request
                        // number stored when the request was sent.
                        case 1000: {
                            if (jData != null) {
                                int retCode = PbSTD.StringToInt(jData.getAsString("1"));
                                // Option trend reply. It immediately queries the underlying's
                                // trend, so the two trend lists are always requested in that
                                // order. The option list is replaced only when parsing returns a
                                // list; a null result keeps the old points, but the view still
                                // refreshes when the trend panel is showing.
                                if (requestIdSlots[0] == requestNO && functionNO == 11) {
                                    ArrayList<PbTrendRecord> arrayName = PbHQDataManager.getInstance().parseHQTrendData(jData, currentOptionRecord);
                                    queryUnderlyingTrend();
                                    if (arrayName != null) {
                                        trendRecords.clear();
                                        trendRecords.addAll(arrayName);
                                    }
                                    if (activePageIndex == 3) {
                                        stockTrendView.refresh();
                                    }
                                } else if (requestIdSlots[4] == requestNO && functionNO == 11) {
                                    ArrayList<PbTrendRecord> arrayName = PbHQDataManager.getInstance().parseHQTrendData(jData, underlyingRecord);
                                    if (arrayName != null) {
                                        underlyingTrendRecords.clear();
                                        underlyingTrendRecords.addAll(arrayName);
                                    }
                                    if (activePageIndex == 3) {
                                        stockTrendView.refresh();
                                    }
                                } else if (requestIdSlots[2] == requestNO && functionNO == 6014) {
                                    holdStockList = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
                                    refreshHoldStocks(false);
                                } else if (functionNO == 6012) {
                                    refreshMoneyData();
                                    updateFundValues();
                                } else if (functionNO == 6044) {
                                    JSONArray data = (JSONArray) jData.get("data");
                                    if (data != null && data.size() > 0) {
                                        JSONObject jsonObject = (JSONObject) data.get(0);
                                        if (requestIdSlots[6] == requestNO) {
                                            maxTradeAmounts[0] = Integer.valueOf(jsonObject.getAsString("250"));
                                        } else if (requestIdSlots[7] == requestNO) {
                                            maxTradeAmounts[1] = Integer.valueOf(jsonObject.getAsString("250"));
                                        } else if (requestIdSlots[8] == requestNO) {
                                            maxTradeAmounts[2] = Integer.valueOf(jsonObject.getAsString("250"));
                                        } else if (requestIdSlots[9] == requestNO) {
                                            maxTradeAmounts[3] = Integer.valueOf(jsonObject.getAsString("250"));
                                        }
                                        updateFundValuesAll(maxTradeAmounts);
                                    }
                                } else if (functionNO == 6021 && (requestNO == requestIdSlots[5] || requestNO == requestIdSlots[10] || requestNO == requestIdSlots[11])) {
                                    // 下单
                                    requestFinished = true;
                                    QqOrderFragment.this.dismissLoadingDialog();
                                    if (retCode < 0) {
                                        String result = jData.getAsString("2");
                                        showEntrustDialog(result);
                                    } else {
                                        // The order-list query is sent before the toast. Its reply
                                        // in turn requests money and holdings, so one successful
                                        // order refreshes all three caches.
                                        requestDrwtList();
                                        JSONArray datas = (JSONArray) jData.get("data");
                                        String weituohao = "";
                                        JSONObject first;
                                        // The order number is field "65" of the first data row;
                                        // when the reply has no rows the toast shows an empty
                                        // number.
                                        if (datas != null && datas.size() > 0 && (first = (JSONObject) datas.get(0)) != null) {
                                            weituohao = first.getAsString("65");
                                        }
                                        String tip = String.format("委托编号：%s", weituohao);
                                        Toast.makeText(hostActivity, tip, Toast.LENGTH_SHORT).show();
                                    }
                                } else if (functionNO == 6021) {
                                    if (pendingRequestIds.size() > 0 && pendingRequestIds.contains(requestNO)) {
                                        pendingRequestIds.remove(Integer.valueOf(requestNO));
                                        if (pendingRequestIds.size() == 0) {
                                            requestFinished = true;
                                        }
                                        QqOrderFragment.this.dismissLoadingDialog();
                                        if (retCode < 0) {
                                            String result = jData.getAsString("2");
                                            showEntrustDialog(result);
                                        } else {
                                            requestDrwtList();
                                            JSONArray datas = (JSONArray) jData.get("data");
                                            String weituohao = "";
                                            JSONObject first;
                                            if (datas != null && datas.size() > 0 && (first = (JSONObject) datas.get(0)) != null) {
                                                weituohao = first.getAsString("65");
                                            }
                                            String tip = String.format("委托编号：%s", weituohao);
                                            Toast.makeText(hostActivity, tip, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else if (functionNO == 6019) {
                                    // 查委托列表
                                    requestFinished = true;
                                    QqOrderFragment.this.dismissLoadingDialog();
                                    delegatedOrderList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                                    requestMoneyData();
                                    requestHoldStock(null, null);
                                    if (activePageIndex == 1) {
                                        refreshDelegationList();
                                    }
                                } else if (functionNO == 6022) {
                                    // 撤单
                                    requestFinished = true;
                                    QqOrderFragment.this.dismissLoadingDialog();
                                    String result = jData.getAsString("2");
                                    if (retCode < 0) {
                                        Toast.makeText(hostActivity, result, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(hostActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                                    }
                                    // The list is re-queried 1.5 s later, giving the server time
                                    // to apply the cancel.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            requestDrwtList();
                                        }
                                    }, 1500);
                                }
                            }

                            break;
                        }
                        // Quote push. It refreshes the position panel when visible, reloads the
                        // current option's quote, appends a trend point and redraws the quote,
                        // option and holdings views. It then scans the order list for orders whose
                        // contracts just updated.
                        case 1002: {
                            if (activePageIndex == 4 && positionPanelView != null) {
                                positionPanelView.refresh();
                            }

                            // A fresh record per push. currentOptionRecord is replaced only when
                            // the cache has data for currentOptionRef, so a failed read keeps the
                            // previous quote and skips the whole refresh block, including the
                            // order scan.
                            PbStockRecord tempRecord = new PbStockRecord();
                            if (currentOptionRef != null && PbHQDataManager.getInstance().getHQData_QQ().getData(tempRecord, currentOptionRef.MarketID, currentOptionRef.ContractID, false)) {
                                currentOptionRecord = tempRecord;
                                refreshQuoteTexts();
                                updateTrendRecord(tempRecord, true);

                                if (activePageIndex == 3 && stockTrendView != null) {
                                    stockTrendView.setStockRecords(currentOptionRecord, underlyingRecord);
                                    stockTrendView.refresh();
                                }

                                refreshOptionInfo("", false);
                                refreshHoldStocks(false);
                                refreshTrend();

                                // 检查条件单
                                PbStockRecord tempRecordHq = new PbStockRecord();
                                for (int i = 0; i < delegatedOrderList.size(); i++) {
                                    JSONObject jsonObject = (JSONObject) delegatedOrderList.get(i);
                                    String strMarket = jsonObject.getAsString("54");// 市场
                                    String strStockCode = jsonObject.getAsString("63");
                                    int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(strMarket, strStockCode);
                                    if (PbHQDataManager.getInstance().getHQData_QQ().getData(tempRecordHq, (short) hqMarket, strStockCode, true)
                                            && tempRecordHq.HQRecord.bNewUpdated) {
                                        long delay = computeTriggerDelay(jsonObject, tempRecordHq);
                                        if (delay > 0) {
                                            refreshInterval = delay;
                                            scheduleHoldRefresh();
                                            break;
                                        }
                                    }
                                }
                            }

                            // Function 56005 is passed to the host activity's processPopWindow
                            // with the reply and reservId. This needs hostActivity to be a
                            // PbBaseActivity, since the cast is unchecked.
                            switch (functionNO) {
                                case 56005:
                                    ((PbBaseActivity) hostActivity).processPopWindow(jData, reservId);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Events sent by the child views. arg1 is the row position in the holdings
                        // list, the order list or the filtered favourites list, depending on the
                        // event.
                        case 100000: {
                            selectHoldPosition(msg.arg1);
                            break;
                        }
                        case 100001: {
                            closePosition(msg);
                            break;
                        }
                        case 100002: {
                            reversePosition(msg);
                            break;
                        }
                        // Price reset from a child view. The "sjlx" extra, when present, is
                        // applied as a price-type label; otherwise the default mode and chaoYiFlag
                        // from settings are used. Max amounts are then cleared and re-queried 100
                        // ms later.
                        case 100010: {
                            setOrderMode(-1);
                            String sjlx = msg.getData().getString("sjlx");
                            if (sjlx != null && !sjlx.isEmpty()) {
                                setOrderPriceText(sjlx);
                            } else {
                                // orderModeIndex is read from settings and immediately used as an
                                // index into marketOrderLabels. setOrderPriceText then maps the
                                // label back to a mode code, so the stored setting must be a valid
                                // label index.
                                orderModeIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
                                chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
                                setOrderPriceText(ConditionOrderPopup.marketOrderLabels[orderModeIndex]);
                            }
                            refreshOrderPriceLabels();

                            clearHoldValues();
                            scheduleRefresh(100);
                            break;
                        }
                        case 100011: {
                            cancelEntrust(msg.arg1);
                            break;
                        }
                        case 100020: {
                            selectSelfStock(msg.arg1);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Checking covered enables the sell-open (third) button, and the buy-close (fourth) button
     * only when a covered holding of this option exists; every other button is disabled.
     * Unchecking restores all buttons only from state 104 or 102, so a single-button state set
     * elsewhere survives. Both paths recount the closable quantities for the new choice.
     */
    private CompoundButton.OnCheckedChangeListener coveredCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                coveredFlag = true;
                buttonState = 102;
                if (hasCoveredPosition()) {
                    fourthOrderButton.setEnabled(true);
                    thirdOrderButton.setEnabled(true);
                } else {
                    fourthOrderButton.setEnabled(false);
                    thirdOrderButton.setEnabled(true);
                }
                firstOrderButton.setEnabled(false);
                secondOrderButton.setEnabled(false);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(false);
            } else {
                coveredFlag = false;
                if ((buttonState == 104) || (buttonState == 102)) {
                    buttonState = 104;
                    firstOrderButton.setEnabled(true);
                    fourthOrderButton.setEnabled(true);
                    thirdOrderButton.setEnabled(true);
                    secondOrderButton.setEnabled(true);
                    buyOpenButton.setEnabled(true);
                    sellCloseButton.setEnabled(true);
                }
            }
            refreshMaxAmounts();
        }
    };

    /**
     * Handles the keys of both custom keyboards, which share this listener. Every key that changes
     * the price drops to mode -1 or a quote mode, refreshes the button prices and schedules a
     * max-quantity query 100 ms later. Quantity keys only edit the text and schedule nothing.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pb_key_fok:
                    if (fokEnabled) {
                        fokEnabled = false;
                    } else {
                        fokEnabled = true;
                    }
                    setFokVisible(fokEnabled);
                    break;
                // Quote-mode keys: setOrderMode stores the mode and clears chaoYiFlag, the label
                // for that mode goes into the price box, and setOrderPriceText maps it back to the
                // same mode code.
                case R.id.btn_price_duishoujia:
                    setOrderMode(0);
                    setOrderPriceText(ConditionOrderPopup.marketOrderLabels[0]);
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                    break;
                case R.id.btn_price_zuixinjia:
                    setOrderMode(1);
                    setOrderPriceText(ConditionOrderPopup.marketOrderLabels[1]);
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                    break;
                case R.id.btn_price_guadanjia:
                    setOrderMode(2);
                    setOrderPriceText(ConditionOrderPopup.marketOrderLabels[2]);
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                    break;
                // Turns on chaoYiFlag for the current mode and re-applies its label, which
                // setOrderPriceText then shows with the IDS_ChaoYi suffix. It acts only when the
                // keyboard reports the super-price key enabled; setOrderMode enables that key only
                // for modes 0 to 2.
                case R.id.btn_price_chaojia:
                    if (priceKeyboard.isSuperPriceEnabled()) {
                        if (!chaoYiFlag) {
                            chaoYiFlag = true;
                        }
                        String oldSjlx = ConditionOrderPopup.marketOrderLabels[orderModeIndex];
                        setOrderPriceText(oldSjlx);
                        refreshOrderPriceLabels();
                        scheduleRefresh(100);
                    }
                    break;
                // In any mode other than -1 the box holds a label, so the first digit replaces it
                // instead of appending; after that digits append. Example: box "0.05" in mode -1,
                // key 2 gives "0.052". Typing a digit always ends in mode -1 with the limit-price
                // type shown.
                case R.id.btn_price_1:
                case R.id.btn_price_4:
                case R.id.btn_price_7:
                case R.id.btn_price_2:
                case R.id.btn_price_5:
                case R.id.btn_price_8:
                case R.id.btn_price_0:
                case R.id.btn_price_3:
                case R.id.btn_price_6:
                case R.id.btn_price_9:
                    String value = ((Button) v).getText().toString();
                    if ((priceEdit.getText().length() == 0) || orderModeIndex != -1) {
                        priceEdit.setText(value);
                    } else {
                        if (value != null) {
                            String price = priceEdit.getText().toString() + value;
                            priceEdit.setText(price);
                        }
                    }
                    setOrderMode(-1);
                    orderModeIndex = -1;
                    typeChooseText.setText(hostActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
                    if (priceTypePopup != null) {
                        priceTypePopup.setSelection(0);
                        if (priceTypePopup.isShowing()) {
                            priceTypePopup.dismiss();
                        }
                    }
                    reducePriceView.setEnabled(true);
                    addPriceView.setEnabled(true);
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                    break;
                // Same replace-or-append rule as the digit keys. Example: box "0" in mode -1, key
                // "." gives "0.". Unlike the digit keys it leaves the price-type text and popup as
                // they are.
                case R.id.btn_price_point:
                    String value2 = ((Button) v).getText().toString();
                    if ((priceEdit.getText().length() == 0) || orderModeIndex != -1) {
                        priceEdit.setText(value2);
                    } else {
                        if (value2 != null) {
                            String price = priceEdit.getText().toString() + value2;
                            priceEdit.setText(price);
                        }
                    }
                    setOrderMode(-1);
                    orderModeIndex = -1;
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                    break;
                case R.id.btn_price_wc:
                    priceKeyboard.dismiss();
                    break;
                // In a quote mode the label is cleared whole; in mode -1 the last character is
                // removed. Example: "0.052" becomes "0.05". An empty box stays empty.
                case R.id.btn_price_del:
                    if (orderModeIndex != -1) {
                        priceEdit.setText("");
                    } else {
                        if (priceEdit.getText().length() > 0) {
                            String str = priceEdit.getText().toString();
                            str = str.substring(0, str.length() - 1);
                            priceEdit.setText(str);
                        }
                    }
                    setOrderMode(-1);
                    orderModeIndex = -1;
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                    break;
                // The four preset quantity keys read app preferences whose defaults are 5, 10, 15
                // and 20, and replace the quantity text rather than appending.
                case R.id.btn_count_first:
                    String countFirst = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1_qq", 5));
                    if (countFirst != null) {
                        amountEdit.setText(countFirst);
                    }
                    break;
                // Digits append to the quantity text without any range check. "00" appends two
                // zeros, so "3" followed by "00" gives "300".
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
                case R.id.btn_count_0:
                    String count = ((Button) v).getText().toString();
                    if (count != null) {
                        String amount = amountEdit.getText().toString() + count;
                        amountEdit.setText(amount);
                    }
                    break;
                case R.id.btn_count_second:
                    String countSecond = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2_qq", 10));
                    if (countSecond != null) {
                        amountEdit.setText(countSecond);
                    }
                    break;
                case R.id.btn_count_third:
                    String countThird = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3_qq", 15));
                    if (countThird != null) {
                        amountEdit.setText(countThird);
                    }
                    break;
                case R.id.btn_count_fourth:
                    String countFourth = String.valueOf(PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4_qq", 20));
                    if (countFourth != null) {
                        amountEdit.setText(countFourth);
                    }
                    break;
                case R.id.btn_count_wc:
                    countKeyboard.dismiss();
                    break;
                case R.id.btn_count_del:
                    if (amountEdit.getText().length() > 0) {
                        String str = amountEdit.getText().toString();
                        str = str.substring(0, str.length() - 1);
                        amountEdit.setText(str);
                    }
                    break;
                case R.id.btn_count_clear:
                    amountEdit.setText("");
                    break;
                case R.id.btn_price_clear:
                    priceEdit.setText("");
                    setOrderMode(-1);
                    orderModeIndex = -1;
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One dialog object is reused. If it is already showing, only its message is replaced, so a
     * burst of chunk failures leaves the last error visible instead of stacking dialogs. The
     * confirm button only closes it.
     */
    private void showEntrustDialog(String displayText) {
        if (messageDialog == null) {
            messageDialog = new AlertDialogBuilder(hostActivity).builder();
        }
        if (messageDialog.isShowing()) {
            messageDialog.setMsg(displayText);
        } else {
            messageDialog.setTitle("委托").setMsg(displayText).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbCodeInfo currentOption = PbGlobalData.getInstance().getCurrentOption();
        if (currentOption != null && currentOption.ContractID != null && !currentOption.ContractID.isEmpty()) {
            pageMode = 0;
        } else {
            pageMode = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs before the base class builds the view. Bundle arguments STOCK_CODE and STOCK_MARKET
     * become the global current option; when the code is missing or the market is not positive, an
     * empty PbCodeInfo still replaces it. It then creates the request tables and lists and looks
     * up the quote and trade modules.
     */
    @Override
    public void initPage() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            PbCodeInfo currentOption = new PbCodeInfo();
            String stockCode = bundle.getString("STOCK_CODE");
            short stockMarket = bundle.getShort("STOCK_MARKET");
            if (stockCode != null && stockMarket > 0) {
                currentOption.MarketID = bundle.getShort("STOCK_MARKET");
                currentOption.ContractID = bundle.getString("STOCK_CODE");
            }

            PbGlobalData.getInstance().setCurrentOption(currentOption);
        }
        // requestIdSlots is replaced here, so request numbers stored before initPage no longer
        // match any reply.
        requestIdSlots = new int[20];
        pendingRequestIds = new ArrayList<Integer>();
        secondaryRequestIds = new ArrayList<Integer>();
        maxTradeAmounts = new int[4];
        holdStockList = new JSONObject();
        moneyData = new JSONObject();
        delegatedOrderList = new JSONArray();
        requestPageId = 802201;
        requestSubId = 802201;
        // queryModule fills mModuleObj. The quote requests check it for null and send nothing when
        // no quote module was found.
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        underlyingTrendRecords = PbGlobalData.getInstance().getTrendStockDataArray();
        uiId = 802201;
        if (primaryOrderRecord == null) {
            primaryOrderRecord = new PbTradeLocalRecord();
        }
        if (reverseOrderRecord == null) {
            reverseOrderRecord = new PbTradeLocalRecord();
        }
        labelList = new ArrayList<String>();
        optionList = new ArrayList<PbCodeInfo>();
        // The quantity step read here is the same preference shown in the step labels by
        // loadDefaultOrderSettings.
        addStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);
        super.initPage();
    }

    /**
     * Blanks the four max-quantity labels and zeroes maxTradeAmounts. applyHoldCounts writes only
     * positive counts, so without this reset a stale number would stay visible after the option or
     * price mode changes.
     */
    private void clearHoldValues() {
        if (maxTradeAmounts != null) {
            maxTradeAmounts[0] = 0;
            maxTradeAmounts[1] = 0;
            maxTradeAmounts[2] = 0;
            maxTradeAmounts[3] = 0;
        }
        maxBuyAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        maxSellAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        maxBuyingAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
        maxSellPingAmountText.setText(getResources().getString(R.string.IDS_QH_NULL));
    }

    /**
     * Rebuilds optionList for the current record and finds the current option by case-insensitive
     * contract id and market. The loop does not stop early, so the last match wins. If nothing
     * matches, optionIndex keeps its old value and refreshNeighborOptions bounds-checks it.
     */
    private void refreshOptionList() {
        optionList.clear();
        if (currentOptionRef == null || currentOptionRecord == null) {
            optionIndex = 0;
        } else {
            // 查询同标的、同到期月、同类型的期权列表
            optionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(currentOptionRecord.OptionRecord.StockCode, currentOptionRecord.OptionRecord.StockMarket, currentOptionRecord.OptionRecord.StrikeDateNoDay, currentOptionRecord.OptionRecord.OptionCP);
            for (int i = 0; i < optionList.size(); i++) {
                if (currentOptionRef.ContractID.equalsIgnoreCase(optionList.get(i).ContractID) && currentOptionRef.MarketID == optionList.get(i).MarketID) {
                    optionIndex = i;
                }
            }
        }
        refreshNeighborOptions();
    }

    /**
     * Loads prevOption and nextOption from the quote cache. An index outside the list returns
     * without touching them, so the old neighbours remain. A missing side at a list end is not
     * cleared here; refreshOptionNames checks the index before showing either neighbour.
     */
    private void refreshNeighborOptions() {
        int count = optionList.size();
        if (count <= 0) {
            prevOption = null;
            nextOption = null;
            return;
        }
        if (optionIndex >= count || optionIndex < 0) {
            return;
        }
        if (optionIndex > 0) {
            if (prevOption == null) {
                prevOption = new PbStockRecord();
            }
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(prevOption, optionList.get(optionIndex - 1).MarketID, optionList.get(optionIndex - 1).ContractID, false) == false) {
                prevOption = null;
            }
        }
        // The pre-decrement makes the test optionIndex < size - 1. Example: 5 options and index 4:
        // count becomes 4, 4 < 4 fails, and nextOption is not reloaded.
        if (optionIndex < --count) {
            if (nextOption == null) {
                nextOption = new PbStockRecord();
            }
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(nextOption, optionList.get(optionIndex + 1).MarketID, optionList.get(optionIndex + 1).ContractID, false) == false) {
                nextOption = null;
            }
        }
    }

    /**
     * Binds every view, chooses the order-button arrangement and layout style from preferences,
     * installs messageHandler as the page handler, wires the keyboards and defaults, and puts the
     * first panel in the flipper. viewReady is set only at the end, so fund updates triggered
     * during setup are ignored.
     */
    @Override
    public View createView() {
        rootView = hostActivity.getLayoutInflater().inflate(R.layout.pb_jy_qq_order_frag, null);
        optionChooseText = (PbAutoScaleTextView) rootView.findViewById(R.id.qq_jy_option_choose);
        optionChooseText.setOnClickListener(this);

        leftBackLayout = rootView.findViewById(R.id.left_back_relativelayout);
        leftBackLayout.setOnClickListener(this);
        rightNextLayout = rootView.findViewById(R.id.right_next_relativelayout);
        rightNextLayout.setOnClickListener(this);
        frontOptionName = (TextView) rootView.findViewById(R.id.front_option_name);
        frontOptionPrice = (TextView) rootView.findViewById(R.id.front_option_price);
        behindOptionName = (TextView) rootView.findViewById(R.id.behind_option_name);
        behindOptionPrice = (TextView) rootView.findViewById(R.id.behind_option_price);
        primaryPanel = rootView.findViewById(R.id.jy_lay4);
        alternatePanel = rootView.findViewById(R.id.jy_lay5);
        leftBackArrow = (ImageView) rootView.findViewById(R.id.left_back_front);
        rightNextArrow = (ImageView) rootView.findViewById(R.id.right_go_next);
        sellPriceLabel = (TextView) rootView.findViewById(R.id.qq_jy_tv_sellpricetext);
        buyPriceLabel = (TextView) rootView.findViewById(R.id.qq_jy_tv_buypricetext);
        sellPriceView = (PbAutoScaleTextView) rootView.findViewById(R.id.qq_jy_tv_sellprice);
        buyPriceView = (PbAutoScaleTextView) rootView.findViewById(R.id.qq_jy_tv_buyprice);
        xjAmountText = (TextView) rootView.findViewById(R.id.pb_jy_qq_xj_amount);
        zdfAmountText = (TextView) rootView.findViewById(R.id.pb_jy_qq_zdf_amount);
        ztAmountText = (TextView) rootView.findViewById(R.id.pb_jy_qq_zt_amount);
        dtAmountText = (TextView) rootView.findViewById(R.id.pb_jy_qq_dt_amount);

        reducePriceView = rootView.findViewById(R.id.qq_reduceprice);
        reducePriceView.setOnClickListener(this);
        addPriceView = rootView.findViewById(R.id.qq_addprice);
        addPriceView.setOnClickListener(this);
        addAmountView = rootView.findViewById(R.id.qq_addamount);
        addAmountView.setOnClickListener(this);
        reduceAmountView = rootView.findViewById(R.id.qq_reduceamount);
        reduceAmountView.setOnClickListener(this);
        upStepTextB = (TextView) rootView.findViewById(R.id.zqupmin2);
        downStepTextB = (TextView) rootView.findViewById(R.id.zqdownmin2);
        downStepText = (TextView) rootView.findViewById(R.id.zqdownmin);
        upStepText = (TextView) rootView.findViewById(R.id.zqupmin);
        typeChooseText = (TextView) rootView.findViewById(R.id.tv_pb_jy_type_choose);
        priceEdit = (EditText) rootView.findViewById(R.id.pb_qq_price);
        amountEdit = (EditText) rootView.findViewById(R.id.pb_qq_amount);
        maxBuyAmountText = (TextView) rootView.findViewById(R.id.jy_max_buy_amount);
        maxSellAmountText = (TextView) rootView.findViewById(R.id.jy_max_sell_amount);
        maxBuyingAmountText = (TextView) rootView.findViewById(R.id.jy_max_buyping_amount);
        maxSellPingAmountText = (TextView) rootView.findViewById(R.id.jy_max_sellping_amount);
        maxBuyingLayout = (RelativeLayout) rootView.findViewById(R.id.jy_rlayout_max_buyping);
        maxSellOpenLayout = (RelativeLayout) rootView.findViewById(R.id.jy_rlayout_max_sell_open);
        takeProfitEdit = (EditText) rootView.findViewById(R.id.pb_zy);
        stopLossEdit = (EditText) rootView.findViewById(R.id.pb_zs);

        // A preference value of 0 picks arrangement A; any other value picks B.
        if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0) == 0) {
            selectedButtonIds = pickButtonIdSet(1);
        } else {
            selectedButtonIds = pickButtonIdSet(2);
        }

        // 下单按钮的位置由按钮排列方式决定，按名称查找
        firstOrderButton = rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderButtonName(selectedButtonIds, 1), "id", hostActivity.getPackageName()));
        firstOrderButton.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_red_btn_press_selector));
        firstOrderButton.setOnClickListener(this);
        secondOrderButton = rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderButtonName(selectedButtonIds, 2), "id", hostActivity.getPackageName()));
        secondOrderButton.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_blue_btn_press_selector));
        secondOrderButton.setOnClickListener(this);
        thirdOrderButton = rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderButtonName(selectedButtonIds, 3), "id", hostActivity.getPackageName()));
        thirdOrderButton.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_red_btn_press_selector));
        thirdOrderButton.setOnClickListener(this);
        fourthOrderButton = rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderButtonName(selectedButtonIds, 4), "id", hostActivity.getPackageName()));
        fourthOrderButton.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_blue_btn_press_selector));
        fourthOrderButton.setOnClickListener(this);
        buyOpenButton = rootView.findViewById(R.id.order_buy_2open);
        buyOpenButton.setOnClickListener(this);
        sellCloseButton = rootView.findViewById(R.id.order_sell_2ping);
        sellCloseButton.setOnClickListener(this);
        // Each order type's price and caption texts are found by the slot that holds that type, so
        // they follow the chosen arrangement together with the buttons.
        buyOpenPriceText = (TextView) rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderTextName(1), "id", hostActivity.getPackageName()));
        sellClosePriceText = (TextView) rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderTextName(2), "id", hostActivity.getPackageName()));
        sellOpenPriceText = (TextView) rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderTextName(3), "id", hostActivity.getPackageName()));
        buyClosePriceText = (TextView) rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderTextName(4), "id", hostActivity.getPackageName()));
        buyOpenLabel = (TextView) rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderTextTxName(1), "id", hostActivity.getPackageName()));
        sellCloseLabel = (TextView) rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderTextTxName(2), "id", hostActivity.getPackageName()));
        sellOpenLabel = (TextView) rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderTextTxName(3), "id", hostActivity.getPackageName()));
        buyCloseLabel = (TextView) rootView.findViewById(hostActivity.getResources().getIdentifier(buildOrderTextTxName(4), "id", hostActivity.getPackageName()));

        buyOpenLabel.setText(R.string.IDS_QQ_BuyOpen);
        sellCloseLabel.setText(R.string.IDS_QQ_SellPing);
        sellOpenLabel.setText(R.string.IDS_QQ_SellOpen);
        buyCloseLabel.setText(R.string.IDS_QQ_BuyPing);

        buyOpenPriceText2 = (TextView) rootView.findViewById(R.id.tv_order_buy_2open);
        sellClosePriceText2 = (TextView) rootView.findViewById(R.id.tv_order_sell_2ping);
        pageRadioGroup = (RadioGroup) rootView.findViewById(R.id.pb_qq_xd_viewchoose);
        pageRadioGroup.setOnCheckedChangeListener(this);
        holdRadio = (RadioButton) rootView.findViewById(R.id.pb_qq_cc_radio);
        fiveLevelRadio = (RadioButton) rootView.findViewById(R.id.pb_qq_wd_radio);
        coveredCheck = (CheckBox) rootView.findViewById(R.id.qq_bd_check);
        coveredCheck.setOnCheckedChangeListener(coveredCheckListener);
        zyzxCheck = (CheckBox) rootView.findViewById(R.id.qq_zyzx_check);
        fokImage = (ImageView) rootView.findViewById(R.id.pb_order_fok);
        priceTypeView = rootView.findViewById(R.id.pb_jy_qq_price_type);
        priceTypeView.setOnClickListener(this);

        // The default of 3 selects primaryPanel. The other style also hides the buy-close and
        // sell-open closable-quantity rows.
        if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", 3) == 3) {
            newLayoutStyle = true;
        } else {
            newLayoutStyle = false;
        }
        if (newLayoutStyle == true) {
            compactLayout = true;
            alternatePanel.setVisibility(View.GONE);
            primaryPanel.setVisibility(View.VISIBLE);
        } else {
            compactLayout = false;
            alternatePanel.setVisibility(View.VISIBLE);
            primaryPanel.setVisibility(View.GONE);
            maxBuyingLayout.setVisibility(View.GONE);
            maxSellOpenLayout.setVisibility(View.GONE);
        }
        contentFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        contentFlipper.setOnTouchListener(this);
        contentFlipper.setLongClickable(true);
        // initFundViews looks its views up in rootView, so it has to run after the inflate above.
        initFundViews();

        // From here the base fragment delivers its messages to messageHandler, which the child
        // views created below also receive.
        handler = messageHandler;

        initHeaderExtras();
        bindPriceAndCountInputs();
        loadDefaultOrderSettings();
        // pageMode 2 starts on the five-level view; any other value starts on holdings.
        // activePageIndex records which one, so the first swapPageView call knows which page it
        // replaces.
        if (pageMode == 2) {
            fiveLevelRadio.setChecked(true);
            if (fiveLevelView == null) {
                fiveLevelView = new PbQqTrendFiveView(hostActivity, messageHandler);
            }
            activePageIndex = 2;
            contentFlipper.addView(fiveLevelView);
        } else {
            holdRadio.setChecked(true);
            if (holdingsView == null) {
                holdingsView = new HoldingsListView(hostActivity, messageHandler, compactLayout);
            }
            activePageIndex = 0;
            contentFlipper.addView(holdingsView);
        }
        viewReady = true;
        return rootView;
    }

    /**
     * Returns qq_order_N, where N is one plus the position of orderType in scene. Example: with
     * {1,3,2,4}, type 3 sits at position 1 and gives "qq_order_2". A type not found falls back to
     * position 0.
     */
    private String buildOrderButtonName(int[] scene, int orderType) {
        int index = 0;
        for (int i = 0; i < scene.length; i++) {
            if (scene[i] == orderType) {
                index = i;
                break;
            }
        }
        return String.format("qq_order_%d", index + 1);
    }

    /**
     * Same lookup as buildOrderButtonName, but reads the selectedButtonIds field, so it has to run
     * after that field is set in createView.
     */
    private String buildOrderTextName(int orderType) {
        int index = 0;
        for (int i = 0; i < selectedButtonIds.length; i++) {
            if (selectedButtonIds[i] == orderType) {
                index = i;
                break;
            }
        }
        return String.format("tv_order_%d", index + 1);
    }

    /**
     * Same lookup again, giving the caption id "tv_order_tx_N" for the slot that holds orderType.
     */
    private String buildOrderTextTxName(int orderType) {
        int index = 0;
        for (int i = 0; i < selectedButtonIds.length; i++) {
            if (selectedButtonIds[i] == orderType) {
                index = i;
                break;
            }
        }
        return String.format("tv_order_tx_%d", index + 1);
    }

    /**
     * Returns the shared field array itself, so changes to the result change the arrangement. Any
     * mode other than 1 or 2 yields null.
     */
    private int[] pickButtonIdSet(int mode) {
        int[] flags = null;
        switch (mode) {
            case 1:
                flags = buttonIdOrderA;
                break;
            case 2:
                flags = buttonIdOrderB;
                break;
            default:
                break;
        }
        return flags;
    }

    /**
     * Hides the system keyboard for the given field's window when the input method reports itself
     * active.
     */
    public void hideKeyboard(EditText mEtContent) {
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both fields get a watcher that keeps the cursor at the end, and a touch handler that on
     * finger-up sets TYPE_NULL, hides the system keyboard and shows the matching custom popup at
     * the bottom of the frame. The handlers return false, so the EditText still processes the
     * touch itself.
     */
    private void bindPriceAndCountInputs() {
        priceEdit.addTextChangedListener(new SelectionWatcher(priceEdit, null));
        if (priceKeyboard == null) {
            priceKeyboard = new PriceKeyboard(hostActivity, false, keyboardClickListener, priceEdit);
        }

        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 隐藏系统键盘
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    hideKeyboard(priceEdit);
                    priceKeyboard.syncFromEditText(priceEdit);

                    // setOrderMode is re-applied so the keyboard's super-price key matches modes 0
                    // to 2. chaoYiFlag is saved and restored because setOrderMode clears it.
                    if (orderModeIndex >= 0 && orderModeIndex <= 2) {
                        boolean ifShowLatest = chaoYiFlag;
                        setOrderMode(orderModeIndex);
                        chaoYiFlag = ifShowLatest;
                    }
                    // 显示自定义键盘
                    priceKeyboard.setOutsideTouchable(true);
                    priceKeyboard.setFocusable(false);
                    priceKeyboard.showAtLocation((View) rootView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });

        amountEdit.addTextChangedListener(new SelectionWatcher(amountEdit, null));
        amountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 隐藏系统键盘
                    amountEdit.setInputType(InputType.TYPE_NULL);
                    hideKeyboard(amountEdit);
                    // The quantity keyboard is created on the first touch; later touches rebind it
                    // to the same field instead of creating another popup.
                    if (countKeyboard == null) {
                        countKeyboard = new CountKeyboardPopup2("6", hostActivity, keyboardClickListener, amountEdit);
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

    /**
     * Rebinds the quantity keyboard to the field when it exists; before the first touch there is
     * no keyboard and nothing happens.
     */
    private void refreshCountKeyboard() {
        if (countKeyboard != null) {
            countKeyboard.setAmountEdit(amountEdit);
        }
    }

    /**
     * Writes fields 5 and 24 and fields 70 and 71, both formatted with the underlying for
     * comparison, into the header. It then re-reads each neighbour into its existing record and
     * shows its field 5. The getData results are ignored, so a failed read keeps the old neighbour
     * price.
     */
    private void refreshQuoteTexts() {
        if (currentOptionRecord != null) {
            String tempString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
            String zdfstring = QuoteFormatter.getFieldTextOf(currentOptionRecord, 24);
            xjAmountText.setText(tempString);
            zdfAmountText.setText(zdfstring);
            zdfAmountText.setTextColor(QuoteFormatter.getFieldColor(currentOptionRecord, 5));

            ztAmountText.setText(QuoteFormatter.getFieldTextWithCompare(currentOptionRecord, 70, underlyingRecord));
            ztAmountText.setTextColor(QuoteFormatter.getFieldColor(currentOptionRecord, 70));

            dtAmountText.setText(QuoteFormatter.getFieldTextWithCompare(currentOptionRecord, 71, underlyingRecord));
            dtAmountText.setTextColor(QuoteFormatter.getFieldColor(currentOptionRecord, 71));
        }
        if (frontOptionPrice != null && prevOption != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(prevOption, prevOption.MarketID, prevOption.ContractID, false);
            frontOptionPrice.setText(QuoteFormatter.getFieldTextOf(prevOption, 5));
        }
        if (behindOptionPrice != null && nextOption != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(nextOption, nextOption.MarketID, nextOption.ContractID, false);
            behindOptionPrice.setText(QuoteFormatter.getFieldTextOf(nextOption, 5));
        }
    }

    private void initHeaderExtras() {

    }

    /**
     * Keeps the FOK image and the keyboard's FOK key in the same state; either may be absent, and
     * each is updated only when present.
     */
    private void setFokVisible(boolean visible) {
        if (fokImage != null) {
            if (visible == true) {
                fokImage.setVisibility(View.VISIBLE);
            } else {
                fokImage.setVisibility(View.GONE);
            }
        }
        if (priceKeyboard != null) {
            priceKeyboard.setFokSelected(visible);
        }
    }

    /**
     * When shown it clears the hold selection if the global option changed, applies buttonState to
     * the buttons and reloads option, money and holdings state. The requests and resubscription
     * run only when cached holdings have a data array. When hidden, buttonState returns to 104
     * unless coveredFlag is set.
     */
    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        // All refreshing runs when hidden is false. This class treats that callback value as
        // the page becoming shown.
        if (hidden == false) {
            PbCodeInfo tempOption = PbGlobalData.getInstance().getCurrentOption();
            if (tempOption != null && currentOptionRef != null) {
                // && binds tighter than ||, so a market mismatch alone clears the selection even
                // when ContractID is null, while a contract mismatch counts only for a non-null
                // ContractID.
                if (tempOption.ContractID != null && tempOption.ContractID.equalsIgnoreCase(currentOptionRef.ContractID) == false || (tempOption.MarketID != currentOptionRef.MarketID)) {
                    selectedHoldIndex = -1;
                }
            }

            // Button enabling per buttonState. States 100, 103 and 101 also clear coveredFlag, 102
            // keeps it, and any unknown state enables everything and clears it.
            if (buttonState == 104) {
                firstOrderButton.setEnabled(true);
                fourthOrderButton.setEnabled(true);
                thirdOrderButton.setEnabled(true);
                secondOrderButton.setEnabled(true);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(true);
            } else if (buttonState == 100) {
                firstOrderButton.setEnabled(true);
                fourthOrderButton.setEnabled(false);
                thirdOrderButton.setEnabled(false);
                secondOrderButton.setEnabled(false);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(false);
                coveredFlag = false;
            } else if (buttonState == 102) {
                firstOrderButton.setEnabled(false);
                fourthOrderButton.setEnabled(false);
                thirdOrderButton.setEnabled(true);
                secondOrderButton.setEnabled(false);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(false);
            } else if (buttonState == 103) {
                firstOrderButton.setEnabled(false);
                fourthOrderButton.setEnabled(true);
                thirdOrderButton.setEnabled(false);
                secondOrderButton.setEnabled(false);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(false);
                coveredFlag = false;
            } else if (buttonState == 101) {
                firstOrderButton.setEnabled(false);
                fourthOrderButton.setEnabled(false);
                thirdOrderButton.setEnabled(false);
                secondOrderButton.setEnabled(true);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(true);
                coveredFlag = false;
            } else {
                firstOrderButton.setEnabled(true);
                fourthOrderButton.setEnabled(true);
                thirdOrderButton.setEnabled(true);
                secondOrderButton.setEnabled(true);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(true);
                coveredFlag = false;
            }
            refreshAll();
            tempOption = PbGlobalData.getInstance().getCurrentOption();
            // Everything below needs a cached holdings object with a "data" array; before that no
            // money, holdings or subscription request is sent from here.
            JSONArray data = (JSONArray) holdStockList.get("data");
            if (data != null) {
                String holdString = resolveHoldCount(data, tempOption);
                // A hold count of "0" is passed as an empty string, so the option line shows no
                // count rather than zero.
                refreshOptionInfo(holdString.equalsIgnoreCase("0") ? "" : holdString, true);

                refreshContractMultiplier();
                refreshFundsAndOrders();
                requestMoneyData();
                requestHoldStock(null, null);
                subscribeOptions();
                refreshCountKeyboard();

                PbJYDataManager.getInstance().setHandler(messageHandler);
            }
        } else {
            if (coveredFlag == false) {
                buttonState = 104;
            }
        }
    }

    /**
     * Adopts the global option. If the loaded quote belongs to a different contract or market, the
     * default price mode and quantity are reloaded so the previous contract's entry does not carry
     * over.
     */
    @Override
    public void onStart() {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentOptionRef = PbGlobalData.getInstance().getCurrentOption();
        }
        if (currentOptionRecord != null) {
            if ((currentOptionRecord.MarketID != currentOptionRef.MarketID) || (currentOptionRecord.ContractID.equalsIgnoreCase(currentOptionRef.ContractID) == false)) {
                loadDefaultOrderSettings();
            }
        }
        super.onStart();
    }

    /**
     * Mirrors onVisibilityChanged for a page that is resumed while not hidden, except that
     * messageHandler is registered with PbJYDataManager before refreshAll. When hidden it resets
     * buttonState the same way.
     */
    @Override
    public void onResume() {
        if (isHidden() == false) {
            PbCodeInfo tempOption = PbGlobalData.getInstance().getCurrentOption();
            if (tempOption != null && currentOptionRef != null) {
                if ((tempOption.ContractID != null || currentOptionRef.ContractID != null) && (tempOption.ContractID.equalsIgnoreCase(currentOptionRef.ContractID) == false || (tempOption.MarketID != currentOptionRef.MarketID))) {
                    selectedHoldIndex = -1;
                }
            }

            if (buttonState == 104) {
                firstOrderButton.setEnabled(true);
                fourthOrderButton.setEnabled(true);
                thirdOrderButton.setEnabled(true);
                secondOrderButton.setEnabled(true);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(true);
            } else if (buttonState == 100) {
                firstOrderButton.setEnabled(true);
                fourthOrderButton.setEnabled(false);
                thirdOrderButton.setEnabled(false);
                secondOrderButton.setEnabled(false);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(false);
                coveredFlag = false;
            } else if (buttonState == 102) {
                firstOrderButton.setEnabled(false);
                fourthOrderButton.setEnabled(false);
                thirdOrderButton.setEnabled(true);
                secondOrderButton.setEnabled(false);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(false);
            } else if (buttonState == 103) {
                firstOrderButton.setEnabled(false);
                fourthOrderButton.setEnabled(true);
                thirdOrderButton.setEnabled(false);
                secondOrderButton.setEnabled(false);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(false);
                coveredFlag = false;
            } else if (buttonState == 101) {
                firstOrderButton.setEnabled(false);
                fourthOrderButton.setEnabled(false);
                thirdOrderButton.setEnabled(false);
                secondOrderButton.setEnabled(true);
                buyOpenButton.setEnabled(false);
                sellCloseButton.setEnabled(true);
                coveredFlag = false;
            } else {
                firstOrderButton.setEnabled(true);
                fourthOrderButton.setEnabled(true);
                thirdOrderButton.setEnabled(true);
                secondOrderButton.setEnabled(true);
                buyOpenButton.setEnabled(true);
                sellCloseButton.setEnabled(true);
                coveredFlag = false;
            }

            PbJYDataManager.getInstance().setHandler(messageHandler);
            refreshAll();
            tempOption = PbGlobalData.getInstance().getCurrentOption();
            JSONArray data = (JSONArray) holdStockList.get("data");
            if (data == null) {
                return;
            }
            String holdString = resolveHoldCount(data, tempOption);
            refreshOptionInfo(holdString.equalsIgnoreCase("0") ? "" : holdString, true);

            refreshContractMultiplier();
            refreshFundsAndOrders();
            requestMoneyData();
            requestHoldStock(null, null);
            subscribeOptions();
            refreshCountKeyboard();
        } else {
            if (coveredFlag == false) {
                buttonState = 104;
            }
        }
        super.onResume();
    }

    /**
     * Hides the loading dialog, which also cancels its timeout, and stops the refresh, countdown,
     * trend and page timers so none fires into a paused page.
     */
    @Override
    public void onPause() {
        dismissLoadingDialog();
        super.onPause();
        cancelRefreshTimer();
        cancelCountdown();
        cancelTrendTimer();
        cancelPageTimer();
    }

    /**
     * Redraws max amounts, fund values and the order list from cached data only; no request is
     * sent here.
     */
    public void refreshFundsAndOrders() {
        updateFundValuesAll(maxTradeAmounts);
        updateFundValues();
        refreshDelegationList();
    }

    /**
     * Skipped until the view is ready; it then writes the buy and sell maximums and recounts the
     * closable quantities from holdings.
     */
    public void updateFundValuesAll(int[] selectedNums) {
        if (viewReady) {
            applyHoldCounts(selectedNums);
            refreshMaxAmounts();
        }
    }

    /**
     * Only positive counts are written, so zero leaves the previous text (see clearHoldValues). A
     * price of "----" shows 0 instead of the count. Example: selectedNums[0] = 12 with a buy price
     * of "0.0520" shows 12; with "----" it shows 0. Indices 1 and 3 are not shown here.
     */
    private void applyHoldCounts(int[] selectedNums) {
        if (viewReady) {
            String buyPrice = buildPriceForOrder('0');
            String sellPrice = buildPriceForOrder('1');
            if (selectedNums[0] > 0) {
                String holdString = String.valueOf(selectedNums[0]);

                if (buyPrice.equalsIgnoreCase("----")) {
                    maxBuyAmountText.setText("0");
                } else {
                    maxBuyAmountText.setText(holdString);
                }
            }
            if (selectedNums[2] > 0) {
                String holdString = String.valueOf(selectedNums[2]);

                if (sellPrice.equalsIgnoreCase("----")) {
                    maxSellAmountText.setText("0");
                } else {
                    maxSellAmountText.setText(holdString);
                }
            }
        }
    }

    /**
     * Scans cached holdings for the current contract after converting trade market and code to
     * quote ids. With coveredFlag set, only a covered sell holding counts, giving the buy-close
     * amount. Otherwise a non-covered sell holding gives buy-close and a non-covered buy holding
     * gives sell-close. The first qualifying row ends the scan, so a second row is never added.
     */
    private void refreshMaxAmounts() {
        int sellCloseCount = 0;
        if (holdStockList != null && currentOptionRecord != null) {
            JSONArray data = (JSONArray) holdStockList.get("data");
            if (data != null) {
                int buyCloseCount = 0;
                for (int i = 0; i < data.size(); i++) {
                    JSONObject jsonObject = (JSONObject) data.get(i);
                    String strMarket = jsonObject.getAsString("54");// 市场代码
                    String strStockCode = jsonObject.getAsString("63");// 合约代码

                    StringBuffer newContractID = new StringBuffer();
                    short newMarketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarket, strStockCode, newContractID, null);

                    if (currentOptionRecord.HQRecord != null && currentOptionRecord.HQRecord.MarketID == newMarketID && currentOptionRecord.HQRecord.ContractID.equalsIgnoreCase(newContractID.toString())) {
                        float buySell = PbSTD.StringToValue(jsonObject.getAsString("112"));// 买卖：buy-0
                        float bdFlag = PbSTD.StringToValue(jsonObject.getAsString("125"));// 1 备兑
                        boolean isBuyDir = buySell == 0;
                        boolean ifBeiDui = bdFlag == 1;

                        String holdCount = resolveHoldCount(jsonObject);

                        if (coveredFlag == true) {
                            if (isBuyDir == false && ifBeiDui == true) {
                                buyCloseCount = PbSTD.StringToInt(holdCount);
                                break;
                            }
                        } else if (ifBeiDui == false) {
                            if (isBuyDir == false) {
                                buyCloseCount = PbSTD.StringToInt(holdCount);
                                break;
                            }
                            sellCloseCount = PbSTD.StringToInt(holdCount);
                            buyCloseCount = 0;
                            break;
                        }
                    }
                }
                maxBuyingAmountText.setText("" + buyCloseCount);
                maxSellPingAmountText.setText("" + sellCloseCount);
            }
        }
    }

    /**
     * The timer repeats, but onCountdownFinished cancels it on its first run, so the effect is a
     * single order-list query refreshInterval ms later. The task runs on the Timer thread, not the
     * UI thread.
     */
    private void scheduleHoldRefresh() {
        if (refreshInterval > 0) {
            cancelCountdown();
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onCountdownFinished();
                }
            }, refreshInterval, refreshInterval);
        }
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }

    /**
     * Cancels before requesting, so each scheduled countdown produces at most one order-list
     * query.
     */
    private void onCountdownFinished() {
        cancelCountdown();
        requestDrwtList();
    }

    /**
     * Debounces max-quantity queries: each call cancels the pending one, so a run of key presses
     * yields one query delay ms after the last. Nothing is scheduled when the price box is empty
     * or no contract is loaded. The query runs on the Timer thread and reads the mode and price as
     * they are when it fires.
     */
    private void scheduleRefresh(long delay) {
        cancelRefreshTimer();
        if (priceEdit.getText().length() <= 0 || currentOptionRecord == null || currentOptionRecord.ContractID.isEmpty()) {
            return;
        }

        priceRefreshTimer = new Timer();
        priceRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                char orderType = orderTypeCode();
                requestMaxTradeAmount(currentOptionRecord, orderType);
            }
        }, delay);
    }

    // 返回条件单需要重新查询委托的间隔，0 表示不需要
    private long computeTriggerDelay(JSONObject jsonObject, PbStockRecord record) {
        String flag = jsonObject.getAsString("127");
        char ilde = '0';
        if (flag != null && flag.length() > 0) {
            ilde = flag.charAt(0);
        }
        if ('0' != ilde && 0 != ilde) {
            return 2000;
        }

        float money = PbSTD.StringToValue(jsonObject.getAsString("117"));
        boolean isBuy = false;
        if (money == 0)
            isBuy = true;
        float price = PbSTD.StringToValue(jsonObject.getAsString("129"));
        float nowPrice = QuoteFormatter.getFieldValue(5, record);
        float averagePrice = (float) record.HQRecord.currentCJAveragePrice;

        if (isBuy) {
            // A first quote level below 1 on the compared side returns 0 before any price
            // comparison.
            if (record.HQRecord.sellPrice[0] < 1)
                return 0;
            if (price - nowPrice > 9e-05F || (price - averagePrice > 9e-05F && averagePrice != 0))
                return 1000;
            // Equal prices count only when currentCJ is positive; an equal price with no current
            // volume returns 0.
            if ((price - nowPrice <= 9e-05F && price - nowPrice > -9e-05F) || (price - averagePrice <= 9e-05F && price - averagePrice > -9e-05F && averagePrice != 0)) {
                return (record.HQRecord.currentCJ > 0) ? 1000 : 0;
            }
        } else {
            if (record.HQRecord.buyPrice[0] < 1)
                return 0;
            if (nowPrice - price > 9e-05F || (averagePrice - price > 9e-05F && averagePrice != 0))
                return 1000;
            if ((nowPrice - price <= 9e-05F && nowPrice - price > -9e-05F) || (averagePrice - price <= 9e-05F && averagePrice - price > -9e-05F && averagePrice != 0)) {
                return (record.HQRecord.currentCJ > 0) ? 1000 : 0;
            }
        }
        return 0;
    }

    private void cancelRefreshTimer() {
        if (priceRefreshTimer != null) {
            priceRefreshTimer.cancel();
        }
        priceRefreshTimer = null;
    }

    /**
     * Neighbour names lose everything up to and including the first 购 (OptionCP 0) or 沽 (OptionCP
     * 1); indexOf gives -1 when the character is absent, so +1 keeps the whole name. Example:
     * "A购6月1" becomes "6月1". It then enables the arrows: position 0 disables back, the last
     * position disables next.
     */
    private void refreshOptionNames() {
        int count = optionList.size();
        if (prevOption != null && (optionIndex - 1) >= 0 && (optionIndex - 1) < count) {
            String tempName = prevOption.ContractName;
            if (prevOption.OptionRecord.OptionCP == 0) {
                tempName = tempName.substring(tempName.indexOf("购") + 1);
            } else if (prevOption.OptionRecord.OptionCP == 1) {
                tempName = tempName.substring(tempName.indexOf("沽") + 1);
            }
            frontOptionName.setText(tempName);
            frontOptionPrice.setText(QuoteFormatter.getFieldTextOf(prevOption, 5));
        } else {
            frontOptionName.setText("--");
            frontOptionPrice.setText("--");
        }
        if (nextOption != null && (optionIndex + 1 > 0) && (optionIndex + 1) < count) {
            String tempName = nextOption.ContractName;
            if (nextOption.OptionRecord.OptionCP == 0) {
                tempName = tempName.substring(tempName.indexOf("购") + 1);
            } else if (nextOption.OptionRecord.OptionCP == 1) {
                tempName = tempName.substring(tempName.indexOf("沽") + 1);
            }
            behindOptionName.setText(tempName);
            behindOptionPrice.setText(QuoteFormatter.getFieldTextOf(nextOption, 5));
        } else {
            behindOptionName.setText("--");
            behindOptionPrice.setText("--");
        }
        if (currentOptionRef == null) {
            leftBackLayout.setEnabled(false);
            leftBackLayout.setClickable(false);
            rightNextLayout.setEnabled(false);
            rightNextLayout.setClickable(false);
            leftBackArrow.setEnabled(false);
            rightNextArrow.setEnabled(false);
        } else {
            if (optionIndex <= 0) {
                leftBackLayout.setEnabled(false);
                leftBackLayout.setClickable(false);
                rightNextLayout.setEnabled(true);
                rightNextLayout.setClickable(true);
                leftBackArrow.setEnabled(false);
                rightNextArrow.setEnabled(true);
            } else if (optionIndex < optionList.size() - 1) {
                leftBackLayout.setEnabled(true);
                leftBackLayout.setClickable(true);
                rightNextLayout.setEnabled(true);
                rightNextLayout.setClickable(true);
                leftBackArrow.setEnabled(true);
                rightNextArrow.setEnabled(true);
            } else {
                leftBackLayout.setEnabled(true);
                leftBackLayout.setClickable(true);
                rightNextLayout.setEnabled(false);
                rightNextLayout.setClickable(false);
                leftBackArrow.setEnabled(true);
                rightNextArrow.setEnabled(false);
            }
        }
    }

    /**
     * Updates the title, price decimals and covered checkbox for the loaded record. With
     * needRequestMaxAmount set it also resets price mode, FOK and quantity to the defaults,
     * discarding anything typed; otherwise only the button prices are redrawn. Colours, neighbour
     * names and the five-level view are refreshed in both cases.
     */
    public void refreshOptionInfo(String holdCount, boolean needRequestMaxAmount) {
        if (currentOptionRecord != null) {
            optionChooseText.setText(currentOptionRecord.ContractName);
            if (priceTypePopup != null) {
                priceTypePopup.clearSelection();
            }
            priceDecimals = currentOptionRecord.PriceDecimal;
            if (currentOptionRecord.OptionRecord.OptionCP == 0) {
                // 显示备兑样式
                coveredCheck.setEnabled(true);
                // setChecked fires coveredCheckListener whenever the checked state actually
                // changes, which adjusts the buttons and recounts closable amounts.
                coveredCheck.setChecked(coveredFlag);
            } else {
                // 隐藏备兑样式
                coveredCheck.setEnabled(false);
                coveredCheck.setChecked(false);
                coveredFlag = false;
            }

        } else {
            optionChooseText.setText("选择期权");
            // 隐藏备兑样式
            coveredCheck.setEnabled(false);
            coveredCheck.setChecked(false);
            coveredFlag = false;
        }
        if (currentOptionRecord != null && needRequestMaxAmount) {
            loadDefaultOrderSettings();
            fokEnabled = false;
            setFokVisible(fokEnabled);
            int amount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
            amountEdit.setText(String.valueOf(amount));
        } else {
            refreshOrderPriceLabels();
        }
        refreshPriceColors();
        refreshOptionNames();
        refreshTrend();
    }

    /**
     * Copies the text and colour of field 73 to the sell price row and of field 72 to the buy
     * price row, including their labels.
     */
    private void refreshPriceColors() {
        if (currentOptionRecord != null) {
            sellPriceLabel.setTextColor(QuoteFormatter.getFieldColor(currentOptionRecord, 73));
            sellPriceView.setTextColor(QuoteFormatter.getFieldColor(currentOptionRecord, 73));
            sellPriceView.setText(QuoteFormatter.getFieldTextOf(currentOptionRecord, 73));

            buyPriceLabel.setTextColor(QuoteFormatter.getFieldColor(currentOptionRecord, 72));
            buyPriceView.setTextColor(QuoteFormatter.getFieldColor(currentOptionRecord, 72));
            buyPriceView.setText(QuoteFormatter.getFieldTextOf(currentOptionRecord, 72));
        }
    }

    /**
     * Reloads the default mode, chaoYiFlag, step labels and quantity from settings. The stored
     * mode is used as an index into marketOrderLabels, and setOrderPriceText maps that label back
     * to a mode code, so the setting must be a valid label index.
     */
    public void loadDefaultOrderSettings() {
        orderModeIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
        chaoYiFlag = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
        upStepTextB.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1)));
        downStepTextB.setText(String.valueOf(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1)));
        setOrderPriceText(ConditionOrderPopup.marketOrderLabels[orderModeIndex]);
        refreshOrderPriceLabels();
        int amount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
        amountEdit.setText(String.valueOf(amount));
    }

    /**
     * The holdings and orders tabs also send a fresh query after switching; the other three tabs
     * show data already received.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.pb_qq_cc_radio:
                switchPage(0, true);
                requestHoldStock(null, null);
                break;
            case R.id.pb_qq_kc_radio:
                switchPage(1, true);
                requestDrwtList();
                break;
            case R.id.pb_qq_wd_radio:
                switchPage(2, true);
                break;
            case R.id.pb_qq_zs_radio:
                switchPage(3, true);
                break;
            case R.id.pb_qq_zx_radio:
                switchPage(4, true);
                break;
            default:
                break;
        }
    }

    /**
     * Moves optionIndex by one within optionList, makes that option global, enables all buttons,
     * and then resubscribes, reloads state and resets the defaults. At either end of the list the
     * index does not move and nothing else happens.
     */
    private void moveOption(boolean isPrev) {
        boolean flag = false;
        if (isPrev) {
            if (optionIndex > 0) {
                optionIndex--;
                flag = true;
            }
        } else {
            if (optionIndex >= 0 && optionIndex < (optionList.size() - 1)) {
                optionIndex++;
                flag = true;
            }
        }
        if (flag == true) {
            PbGlobalData.getInstance().setCurrentOption(optionList.get(optionIndex));
            buttonState = 104;
            firstOrderButton.setEnabled(true);
            fourthOrderButton.setEnabled(true);
            thirdOrderButton.setEnabled(true);
            secondOrderButton.setEnabled(true);
            buyOpenButton.setEnabled(true);
            sellCloseButton.setEnabled(true);
            subscribeOptions();
            refreshOptionState(false);
            refreshOptionInfo("", true);
        }
    }

    /**
     * Builds one subscription covering the current option, its neighbours, every held contract and
     * every option-market favourite. Held and favourite entries already present are skipped by
     * market and case-insensitive code. Each item carries the market under "2" and the code under
     * "3", wrapped under "1". The request number goes to slot 1, and nothing is sent without a
     * quote module.
     */
    private void subscribeOptions() {
        ArrayList<PbCodeInfo> codesArray = new ArrayList<PbCodeInfo>();
        if (currentOptionRef != null) {
            codesArray.add(currentOptionRef);
        }
        if (prevOption != null) {
            codesArray.add(new PbCodeInfo(prevOption.MarketID, prevOption.ContractID));
        }
        if (nextOption != null) {
            codesArray.add(new PbCodeInfo(nextOption.MarketID, nextOption.ContractID));
        }

        // 添加当前持仓标的
        JSONObject jholdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        if (jholdStock != null) {
            JSONArray holdLCArray = (JSONArray) jholdStock.get("data");
            if (holdLCArray != null) {
                for (int i = 0; i < holdLCArray.size(); i++) {
                    JSONObject jsonObject = (JSONObject) holdLCArray.get(i);
                    String strMarket = jsonObject.getAsString("54");// 市场代码
                    String strStockCode = jsonObject.getAsString("63");// 合约代码
                    StringBuffer newContractID = new StringBuffer();
                    int newMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarket, strStockCode, newContractID, null);

                    boolean ifFound = false;
                    for (int j = 0; j < codesArray.size(); j++) {
                        if (newMarketID == codesArray.get(j).MarketID && newContractID.toString().equalsIgnoreCase(codesArray.get(j).ContractID)) {
                            ifFound = true;
                            break;
                        }
                    }

                    if (ifFound == false) {
                        codesArray.add(new PbCodeInfo((short) newMarketID, newContractID.toString()));
                    }
                }
            }
        }

        // 添加自选标的
        ArrayList<PbCodeInfo> selfCodesArray = PbSelfStockManager.getInstance().getSelfStockList();
        if (selfCodesArray != null) {
            for (int i = 0; i < selfCodesArray.size(); i++) {
                PbCodeInfo tempCode = selfCodesArray.get(i);
                String tempCodeID = tempCode.ContractID;
                short tempMarketID = tempCode.MarketID;
                if (!MarketTypeUtil.isOptionMarket(tempMarketID)) {
                    continue;
                }

                boolean ifFound = false;
                for (int j = 0; j < codesArray.size(); j++) {
                    if (tempMarketID == codesArray.get(j).MarketID && tempCodeID.equalsIgnoreCase(codesArray.get(j).ContractID)) {
                        ifFound = true;
                        break;
                    }
                }

                if (ifFound == false) {
                    codesArray.add(tempCode);
                }
            }
        }
        PbJSONArray jarray = new PbJSONArray();
        for (int i = 0; i < codesArray.size(); i++) {
            PbCodeInfo code = codesArray.get(i);
            PbJSONObject jsonObject = new PbJSONObject();
            jsonObject.put("2", PbSTD.IntToString(code.MarketID), false);
            jsonObject.put("3", code.ContractID, false);
            jarray.add(jsonObject.getString());
        }

        PbJSONObject subObject = new PbJSONObject();
        subObject.put("1", jarray.getString(), true);
        String content = subObject.toJSONString();
        if (hqModule.mModuleObj != null) {
            requestIdSlots[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(requestPageId, requestSubId, 0, content);
        }
    }

    /**
     * Creates each panel view on first use and swaps it in. Every case acts only when pageIndex
     * differs from pageMode, so re-selecting the current tab does nothing. Example: from holdings
     * (0), selecting trend (3) builds the trend view, sets its records, swaps it in and queries
     * the option's trend.
     */
    private void switchPage(int pageIndex, boolean withTransition) {
        switch (pageIndex) {
            case 0: {
                if (pageMode != pageIndex) {
                    pageMode = pageIndex;
                    if (holdingsView == null) {
                        holdingsView = new HoldingsListView(hostActivity, messageHandler, compactLayout);
                    }
                    if (withTransition == true) {
                        swapPageView(pageIndex, holdingsView);
                    }
                }
                break;
            }
            case 1: {
                if (pageMode != pageIndex) {
                    pageMode = pageIndex;
                    if (tradeListPanelView == null) {
                        tradeListPanelView = new HoldingListView(hostActivity, messageHandler);
                    }
                    if (withTransition == true) {
                        swapPageView(pageIndex, tradeListPanelView);
                    }
                    refreshDelegationList();
                }
                break;
            }
            case 2: {
                if (pageMode != pageIndex) {
                    pageMode = pageIndex;
                    if (fiveLevelView == null) {
                        fiveLevelView = new PbQqTrendFiveView(hostActivity, messageHandler);
                    }
                    View fragmentUp = rootView.findViewById(R.id.fragment_up);
                    fragmentUp.getLayoutParams();
                    // getHeight is 0 before layout, which converts to 0 dp and leaves the
                    // five-level view at its own height.
                    int upHeight = fragmentUp.getHeight();

                    // 顶部区域足够高时，五档界面固定为 200dp
                    if (pxToDp(hostActivity, upHeight) >= 200) {
                        int windowHeight = dpToPx(hostActivity, 200);
                        contentFlipper.setMeasureAllChildren(true);
                        fiveLevelView.getLayoutParams().height = windowHeight;
                    }
                    refreshTrend();

                    if (withTransition == true) {
                        swapPageView(pageIndex, fiveLevelView);
                    }
                }
                break;
            }
            case 3: {
                if (pageMode != pageIndex) {
                    pageMode = pageIndex;
                    if (stockTrendView == null) {
                        stockTrendView = new TrendDetailLayout(hostActivity, false, false, true, false);
                    }
                    stockTrendView.setStockRecords(currentOptionRecord, underlyingRecord);
                    if (withTransition == true) {
                        swapPageView(pageIndex, stockTrendView);
                    }
                    queryTrend();
                }
                break;
            }
            case 4: {
                if (pageMode != pageIndex) {
                    pageMode = pageIndex;
                    if (positionPanelView == null) {
                    }
                    // A new position view is built each time this tab is entered, replacing the
                    // previous one, and refreshed before it is shown.
                    positionPanelView = new TradeHoldingView(hostActivity, messageHandler);
                    positionPanelView.refresh();
                    if (withTransition == true) {
                        swapPageView(pageIndex, positionPanelView);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 200 dp at density 2.75
     * gives 550 + 0.5 = 550.5, truncated to 550.
     */
    public static int dpToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dip + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding. Example: 550 px at density 2.75 gives 200 + 0.5 =
     * 200.5, truncated to 200.
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Adds the new view after the current one, flips to it and removes the old first child, so the
     * flipper holds one page between swaps. Nothing happens when the index equals the shown page.
     */
    private void swapPageView(int pageIndex, View pageView) {
        if (pageIndex != activePageIndex) {
            contentFlipper.addView(pageView);
            activePageIndex = pageIndex;
            contentFlipper.showNext();
            contentFlipper.removeViewAt(0);
        }
    }

    /**
     * Loads the option's quote and, when present, its underlying from the other-market cache;
     * underlyingRecord keeps the old value if that lookup fails. With afterCancel false it also
     * rebuilds the neighbour list, clears and re-queries max amounts, and resets the covered state
     * and buttonState to 104.
     */
    public void refreshOptionState(boolean afterCancel) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentOptionRef = PbGlobalData.getInstance().getCurrentOption();
        }
        if (currentOptionRef != null) {
            PbStockRecord record = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(record, currentOptionRef.MarketID, currentOptionRef.ContractID, false)) {
                currentOptionRecord = record;
                PbStockRecord recordUnderlying = new PbStockRecord();
                if (PbHQDataManager.getInstance().getHQData_Other().getData(recordUnderlying, currentOptionRecord.OptionRecord.StockMarket, currentOptionRecord.OptionRecord.StockCode, true)) {
                    underlyingRecord = recordUnderlying;
                }
            }
        }
        if (afterCancel == false) {
            refreshOptionList();

            clearHoldValues();
            scheduleRefresh(100);
            coveredFlag = false;
            coveredCheck.setChecked(false);
            buttonState = 104;
        }
    }

    /**
     * refreshOptionState runs first so the money and holdings refresh happen against the option
     * just loaded.
     */
    public void refreshAll() {
        refreshOptionState(false);
        refreshMoneyData();
        refreshHoldStocks(false);
    }

    /**
     * Takes holdings from the trade cache and hands them to the holdings list, but only while that
     * list view exists; otherwise holdStockList keeps its previous value.
     */
    public void refreshHoldStocks(boolean needCancel) {
        if (holdingsView != null) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null) {
                holdStockList = tradeData.GetHoldStock();
                holdingsView.setHoldData(holdStockList);
            }
        }
    }

    /**
     * Points the five-level view at the current record, which may be null, when that view has been
     * built.
     */
    private void refreshTrend() {
        if (fiveLevelView != null) {
            fiveLevelView.setStockRecord(currentOptionRecord);
        }
    }

    private void refreshDelegationList() {
        if (tradeListPanelView != null) {
            tradeListPanelView.refresh();
        }
    }

    /**
     * Maps a price-type label to orderModeIndex through the label table for the market (the
     * best-five table for type 3); an empty or unknown label gives -1, a typed price. With
     * chaoYiFlag the text becomes the mode's label with its last character replaced by the
     * IDS_ChaoYi string. Modes -1 to 2 keep price editing; other modes lock it and turn off FOK.
     */
    public void setOrderPriceText(String price) {
        if (currentOptionRecord != null) {
            if (currentOptionRecord.MarketID == 1021 || currentOptionRecord.MarketID == 1091) {
                marketTypeFlag = 3;
            } else {
                marketTypeFlag = 2;
            }
        }

        if (marketTypeFlag == 3) {
            int index = PbSTD.IsHave(ConditionOrderPopup.labelsWithBestFive, price);
            if (price.isEmpty() == false && index >= 0) {
                orderModeIndex = ConditionOrderPopup.codesWithBestFive[index];
            } else {
                orderModeIndex = -1;
            }
        } else {
            int index = PbSTD.IsHave(ConditionOrderPopup.marketOrderLabels, price);
            if (price.isEmpty() == false && index >= 0) {
                orderModeIndex = ConditionOrderPopup.marketOrderCodes[index];
            } else {
                orderModeIndex = -1;
            }
        }

        if (chaoYiFlag) {
            String tempString = ConditionOrderPopup.marketOrderLabels[orderModeIndex];
            tempString = tempString.substring(0, tempString.length() - 1);
            tempString = tempString + getResources().getString(R.string.IDS_ChaoYi);
            price = tempString;
        }

        priceEdit.setText(price);
        if ((orderModeIndex == -1 || orderModeIndex == 0 || orderModeIndex == 1 || orderModeIndex == 2) || chaoYiFlag) {
            typeChooseText.setText(hostActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
            if (priceTypePopup != null) {
                priceTypePopup.setSelection(0);
                if (priceTypePopup.isShowing()) {
                    priceTypePopup.dismiss();
                }
            }
            if (priceKeyboard != null) {
                priceKeyboard.setPriceEditable(true);
            }
            reducePriceView.setEnabled(true);
            addPriceView.setEnabled(true);
        } else {
            typeChooseText.setText(hostActivity.getResources().getString(R.string.IDS_QQ_ShiJia));
            fokEnabled = false;
            setFokVisible(fokEnabled);
            if (priceKeyboard != null) {
                priceKeyboard.setPriceEditable(false);
            }
            reducePriceView.setEnabled(false);
            addPriceView.setEnabled(false);
        }
    }

    /**
     * Fills the six order-button price texts. Mode 0 shows field 73 on buy buttons and 72 on sell
     * buttons, mode 2 the reverse, and mode 1 field 5 on all. With chaoYiFlag the same base prices
     * pass through adjustAndFormat, flag true for buys and false for sells. Any other mode shows
     * one price from buildPriceForOrder on every text.
     */
    public void refreshOrderPriceLabels() {
        if (currentOptionRecord == null) {
            buyOpenPriceText.setText("--");
            sellClosePriceText.setText("--");
            sellOpenPriceText.setText("--");
            buyClosePriceText.setText("--");
            buyOpenPriceText2.setText("--");
            sellClosePriceText2.setText("--");
        } else {
            // Priced with orderDirection from the last submitted order; before any order it is the
            // NUL char, which buildPriceForOrder treats as buy.
            String price = buildPriceForOrder(orderDirection);

            if (orderModeIndex == 0 && chaoYiFlag == false) {
                String firstString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                String secondString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);

                // 对手价：买入按钮显示卖一价，卖出按钮显示买一价
                buyOpenPriceText.setText(secondString);
                sellClosePriceText.setText(firstString);
                sellOpenPriceText.setText(firstString);
                buyClosePriceText.setText(secondString);
                buyOpenPriceText2.setText(secondString);
                sellClosePriceText2.setText(firstString);
            } else if (orderModeIndex == 1 && chaoYiFlag == false) {
                String firstString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
                String secondString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);

                buyOpenPriceText.setText(firstString);
                sellClosePriceText.setText(secondString);
                sellOpenPriceText.setText(secondString);
                buyClosePriceText.setText(firstString);
                buyOpenPriceText2.setText(firstString);
                sellClosePriceText2.setText(secondString);
            } else if (orderModeIndex == 2 && chaoYiFlag == false) {
                String firstString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                String secondString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);

                buyOpenPriceText.setText(firstString);
                sellClosePriceText.setText(secondString);
                sellOpenPriceText.setText(secondString);
                buyClosePriceText.setText(firstString);
                buyOpenPriceText2.setText(firstString);
                sellClosePriceText2.setText(secondString);
            } else if (chaoYiFlag == true) {
                String firstString = "";
                String secondString = "";
                if (orderModeIndex == 0) {
                    firstString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                    secondString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                } else if (orderModeIndex == 1) {
                    firstString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
                    secondString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
                } else if (orderModeIndex == 2) {
                    firstString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                    secondString = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                }

                // 确认是否获取到了用于推算超价的基准价格
                if (firstString.isEmpty()) {
                    firstString = "--";
                } else if (firstString.equalsIgnoreCase("----") == false) {
                    firstString = QuoteFormatter.adjustAndFormat(firstString, priceTick, true, priceDecimals);
                }
                if (secondString.isEmpty()) {
                    secondString = "--";
                } else if (firstString.equalsIgnoreCase("----") == false) {
                    secondString = QuoteFormatter.adjustAndFormat(secondString, priceTick, false, priceDecimals);
                }

                buyOpenPriceText.setText(firstString);
                sellClosePriceText.setText(secondString);
                sellOpenPriceText.setText(secondString);
                buyClosePriceText.setText(firstString);
                buyOpenPriceText2.setText(firstString);
                sellClosePriceText2.setText(secondString);
            } else {
                if (price.isEmpty()) {
                    price = "--";
                    if (currentOptionRecord == null) {
                    }
                }

                buyOpenPriceText.setText(price);
                sellClosePriceText.setText(price);
                sellOpenPriceText.setText(price);
                buyClosePriceText.setText(price);
                buyOpenPriceText2.setText(price);
                sellClosePriceText2.setText(price);
            }
        }
    }

    /**
     * Maps market order codes 5, 6, 7 and 15 to 19 to the letters the trade request takes. Any
     * other mode gives '0', or 'q' when FOK is on. Market codes take precedence over FOK. Example:
     * mode 17 gives 'u'.
     */
    private char orderTypeCode() {
        char orderType = '0';
        if (orderModeIndex == 5) {
            orderType = 'o';
        } else if (orderModeIndex == 6) {
            orderType = 'p';
        } else if (orderModeIndex == 7) {
            orderType = 'r';
        } else if (orderModeIndex == 15) {
            orderType = 's';
        } else if (orderModeIndex == 16) {
            orderType = 't';
        } else if (orderModeIndex == 17) {
            orderType = 'u';
        } else if (orderModeIndex == 18) {
            orderType = 'v';
        } else if (orderModeIndex == 19) {
            orderType = 'w';
        } else if (fokEnabled) {
            orderType = 'q';
        }
        return orderType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.pb_jy_qq_price_type:
                // The popup is built once, with the record's market id or 1020 when none is
                // loaded; its order types are refreshed from the current market every time it
                // opens.
                if (priceTypePopup == null) {
                    short typeIndex = currentOptionRecord != null ? currentOptionRecord.MarketID : (short) 1020;
                    priceTypePopup = new ConditionOrderPopup(hostActivity, this, typeIndex, messageHandler);
                }
                priceTypePopup.setOutsideTouchable(true);
                priceTypePopup.setFocusable(false);
                priceEdit.getText().toString();
                if (currentOptionRecord != null) {
                    priceTypePopup.updateOrderType(currentOptionRecord.MarketID);
                } else {
                    priceTypePopup.updateOrderType(0);
                }
                priceTypePopup.showAsDropDown(priceTypeView, 0, 0);
                break;
            // In typed-price mode the box text is adjusted; in any other mode the base comes from
            // buildPriceForAdjust, and an empty base shows a toast and stops. The result is passed
            // through adjustAndFormat with the flag false and becomes a typed price in mode -1.
            case R.id.qq_reduceprice:
                if (currentOptionRecord != null) {
                    String price;
                    if (orderModeIndex == -1 && chaoYiFlag == false) {
                        price = priceEdit.getText().toString();
                    } else {
                        price = buildPriceForAdjust('0', false);
                        if (price.isEmpty()) {
                            Toast.makeText(hostActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    priceEdit.setText(QuoteFormatter.adjustAndFormat(price, priceTick, false, priceDecimals));
                    orderModeIndex = -1;
                    setOrderMode(-1);
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                }
                break;
            // Mirror of the reduce button: the base is chosen for buying and adjustAndFormat gets
            // the flag true; the result is again a typed price.
            case R.id.qq_addprice:
                if (currentOptionRecord != null) {
                    String price;
                    if (orderModeIndex == -1 && chaoYiFlag == false) {
                        price = priceEdit.getText().toString();
                    } else {
                        price = buildPriceForAdjust('1', true);
                        if (price.isEmpty()) {
                            Toast.makeText(hostActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    priceEdit.setText(QuoteFormatter.adjustAndFormat(price, priceTick, true, priceDecimals));
                    orderModeIndex = -1;
                    setOrderMode(-1);
                    refreshOrderPriceLabels();
                    scheduleRefresh(100);
                }
                break;
            // Parses the quantity and falls back to Double.parseDouble for text such as "3.0";
            // text neither can parse throws NumberFormatException. It subtracts addStep and floors
            // the result at 0. Example: "2" with step 5 gives "0".
            case R.id.qq_reduceamount: {
                if (currentOptionRecord != null) {
                    String countString = amountEdit.getText().toString();
                    if (countString.length() > 0) {
                        int counts;
                        try {
                            counts = Integer.parseInt(countString);
                        } catch (Exception e) {
                            counts = (int) Double.parseDouble(countString);
                        }
                        if (counts < 0) {
                            amountEdit.setText("0");
                            break;
                        }
                        counts -= addStep;
                        counts = counts < 0 ? 0 : counts;

                        amountEdit.setText(String.valueOf(counts));
                    }
                }
                break;
            }
            // Same parsing as the reduce button, then adds addStep with no upper limit. Example:
            // "10" with step 1 gives "11".
            case R.id.qq_addamount: {
                if (currentOptionRecord != null) {
                    String countString = amountEdit.getText().toString();
                    if (countString.length() > 0) {
                        int counts;
                        try {
                            counts = Integer.parseInt(countString);
                        } catch (Exception e) {
                            counts = (int) Double.parseDouble(countString);
                        }
                        counts += addStep;
                        amountEdit.setText(String.valueOf(counts));
                    }
                }
                break;
            }
            // Hands control to the UI manager with command 802207 and an empty intent; this page
            // does not change its option here.
            case R.id.qq_jy_option_choose: {
                Intent intent = new Intent();
                PbUICommand uiCommand = new PbUICommand(802207, hostActivity, intent, false);
                PbUIManager.getInstance().execUICommand(uiCommand);
                break;
            }
            // At index 0 the back control is disabled and nothing moves; otherwise both arrows are
            // enabled and moveOption steps back one.
            case R.id.left_back_relativelayout:
                if (optionIndex <= 0) {
                    leftBackLayout.setEnabled(false);
                    leftBackLayout.setClickable(false);
                    leftBackArrow.setEnabled(false);
                    break;
                }
                leftBackLayout.setEnabled(true);
                leftBackLayout.setClickable(true);
                rightNextLayout.setEnabled(true);
                rightNextLayout.setClickable(true);
                leftBackArrow.setEnabled(true);
                rightNextArrow.setEnabled(true);
                moveOption(true);
                break;
            // At the last index the next control is disabled; otherwise moveOption steps forward
            // one.
            case R.id.right_next_relativelayout:
                if (optionIndex >= optionList.size() - 1) {
                    rightNextLayout.setEnabled(false);
                    rightNextLayout.setClickable(false);
                    rightNextArrow.setEnabled(false);
                    break;
                }
                leftBackLayout.setEnabled(true);
                leftBackLayout.setClickable(true);
                rightNextLayout.setEnabled(true);
                rightNextLayout.setClickable(true);
                leftBackArrow.setEnabled(true);
                rightNextArrow.setEnabled(true);
                moveOption(false);
                break;
            // Slot k sends buttonPageIds[selectedButtonIds[k-1] - 1]. Example with arrangement B
            // {1,3,2,4}: slot 2 holds type 3 and sends code 102, sell-open.
            case R.id.qq_order_1: {
                submitOrder(buttonPageIds[selectedButtonIds[0] - 1]);
                break;
            }
            case R.id.qq_order_2: {
                submitOrder(buttonPageIds[selectedButtonIds[1] - 1]);
                break;
            }
            case R.id.qq_order_3: {
                submitOrder(buttonPageIds[selectedButtonIds[2] - 1]);
                break;
            }
            case R.id.qq_order_4: {
                submitOrder(buttonPageIds[selectedButtonIds[3] - 1]);
                break;
            }
            // The two extra buttons send fixed codes 104 and 105, which submitOrder handles like
            // 100 (buy-open) and 101 (sell-close).
            case R.id.order_buy_2open: {
                submitOrder(104);
                break;
            }
            case R.id.order_sell_2ping: {
                submitOrder(105);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 切换到指定合约后刷新期权信息，holdString 为该合约的持仓数量
     */
    public void refreshOptionPrice(String holdString) {
        // refreshOptionState must load the record before refreshOptionInfo reads it.
        refreshOptionState(false);
        refreshOptionInfo(holdString, true);
    }

    /**
     * Checks that a record, a price and a quantity exist, sets direction and open/close from the
     * code, captures the order price and builds the confirm text. It then sends at once when
     * Is_XDCDFS_Set_QQ is false, or shows the confirm dialog, which is the default.
     */
    private void submitOrder(int buttonIndex) {
        if (currentOptionRecord == null) {
            return;
        }
        // Unless covered sell-open (state 102 with coveredFlag) is active, every attempt
        // re-enables all buttons and ends any single-button state.
        if ((coveredFlag == true && buttonState != 102) || (coveredFlag == false)) {
            buttonState = 104;
            firstOrderButton.setEnabled(true);
            fourthOrderButton.setEnabled(true);
            thirdOrderButton.setEnabled(true);
            secondOrderButton.setEnabled(true);
            buyOpenButton.setEnabled(true);
            sellCloseButton.setEnabled(true);
        }

        if (priceEdit.getText().toString().isEmpty()) {
            Toast.makeText(hostActivity, "请输入委托价格", Toast.LENGTH_SHORT).show();
            return;
        }
        String countString = amountEdit.getText().toString();
        if (countString.isEmpty()) {
            Toast.makeText(hostActivity, "请输入委托数量", Toast.LENGTH_SHORT).show();
            return;
        }

        String tipsString = "";
        String title = "";
        // Codes 100/104 buy-open, 101/105 sell-close, 102 sell-open and 103 buy-close. Any other
        // code leaves direction and flag from the previous order.
        if (buttonIndex == 100 || buttonIndex == 104) {
            tipsString = "买入开仓";
            orderDirection = '0';
            openCloseFlag = '0';
            title = "确认买入开仓";
        } else if (buttonIndex == 101 || buttonIndex == 105) {
            tipsString = "卖出平仓";
            orderDirection = '1';
            openCloseFlag = '1';
            title = "确认卖出平仓";
        } else if (buttonIndex == 102) {
            tipsString = "卖出开仓";
            orderDirection = '1';
            openCloseFlag = '0';
            title = "确认卖出开仓";
        } else if (buttonIndex == 103) {
            title = "确认买入平仓";
            tipsString = "买入平仓";
            orderDirection = '0';
            openCloseFlag = '1';
        }

        // orderPriceText keeps the real price string for sendOrder; priceModeString, shown in the
        // dialog, is replaced by a type name for market codes or marked FOK.
        String priceModeString = buildPriceForOrder(orderDirection);
        orderPriceText = priceModeString;

        if (orderModeIndex == 5) {
            priceModeString = "市价剩余转限价";
        } else if (orderModeIndex == 6) {
            priceModeString = "市价剩余撤销";
        } else if (orderModeIndex == 7) {
            priceModeString = "全额成交或撤销";
        } else if (orderModeIndex == 15) {
            priceModeString = "对手方最优";
        } else if (orderModeIndex == 16) {
            priceModeString = "本方最优";
        } else if (orderModeIndex == 17) {
            priceModeString = "即时成交剩余撤销";
        } else if (orderModeIndex == 18) {
            priceModeString = "最优五档即时成交";
        } else if (orderModeIndex == 19) {
            priceModeString = "全额成交或撤销";
        } else if (fokEnabled) {
            priceModeString = String.format("限价%s FOK", priceModeString);
        }

        if (coveredFlag) {
            priceModeString = priceModeString + " 备兑";
        }

        // 卖出开仓（非备兑）时显示合约乘数乘以数量
        String marginString;
        // Shown only for non-covered sell-open, as multiplier times quantity. Example: multiplier
        // 10000 and quantity "3" give "30000.00".
        if (buttonIndex == 102 && coveredFlag == false) {
            refreshContractMultiplier();
            marginString = String.format("%.2f", Float.valueOf(contractMultiplier * PbSTD.StringToValue(countString)));
        } else {
            marginString = null;
        }

        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            sendOrder();
        } else {
            // Buy-open and sell-open orders whose day count to StrikeDate is between 0 and 7
            // inclusive get a red warning with that count; the dialog is otherwise the same.
            int days = QuoteFormatter.toDayCount(currentOptionRecord.OptionRecord.StrikeDate);
            if (orderConfirmDialog != null) {
                orderConfirmDialog.reset();
            } else {
                orderConfirmDialog = new AlertDialogBuilder(getActivity()).builder();
            }
            orderConfirmDialog.clearContent();

            if (days >= 0 && days <= 7 && (buttonIndex == 100 || buttonIndex == 102)) {
                orderConfirmDialog.setTitle("委托确认")
                        .setTipText(String.format("该合约剩余%d天到期！", Integer.valueOf(days)), 0xffd42626)
                        .setOrderInfo(currentOptionRecord.ContractName, currentOptionRecord.OptionRecord.ContractID, priceModeString, countString, tipsString)
                        .setMarginText(marginString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(title, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendOrder();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            } else {
                orderConfirmDialog.setTitle("委托确认")
                        .setOrderInfo(currentOptionRecord.ContractName, currentOptionRecord.OptionRecord.ContractID, priceModeString, countString, tipsString)
                        .setMarginText(marginString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(title, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendOrder();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        }
    }

    /**
     * Turns a quote push into a trend point with time nUpdateTime / 100000. A point at the same
     * time as the last is merged into it, adding volume and taking the new price; a later point is
     * appended while the list holds at most 1500 entries; an earlier point is dropped. Example:
     * 93512345 gives time 935.
     */
    public void updateTrendRecord(PbStockRecord record, boolean newUpdated) {
        if (newUpdated) {
            PbTrendRecord pbTrendRecord = new PbTrendRecord();
            pbTrendRecord.time = record.HQRecord.nUpdateTime / 100000;
            pbTrendRecord.volume = record.HQRecord.currentCJ;
            pbTrendRecord.now = record.HQRecord.nLastPrice;
            int trendCount = trendRecords.size();
            if (trendCount == 0 || pbTrendRecord.time >= trendRecords.get(trendRecords.size() - 1).time) {
                // Reached only when the new time is not earlier than the last, so this test means
                // the times are equal.
                if (trendCount != 0 && pbTrendRecord.time <= trendRecords.get(trendRecords.size() - 1).time) {
                    // 同一时间点，合并到最后一条
                    PbTrendRecord tail = trendRecords.get(trendRecords.size() - 1);
                    tail.volume += pbTrendRecord.volume;
                    tail.time = pbTrendRecord.time;
                    tail.now = pbTrendRecord.now;
                } else if (trendCount <= 1500) {
                    trendRecords.add(pbTrendRecord);
                }
            }
        }
    }

    /**
     * Makes the tapped holding the current option when its quote is cached, refreshes with that
     * row's field "137" as the hold count, resubscribes, and sets the covered checkbox from field
     * "125". A position past the end of the data returns without change.
     */
    private void selectHoldPosition(int pos) {
        JSONArray data = (JSONArray) holdStockList.get("data");
        if (data == null || pos > data.size() - 1) {
            return;
        }

        if (selectedHoldIndex != pos) {
            selectedHoldIndex = pos;
        }
        JSONObject jsonObject = (JSONObject) data.get(pos);
        String strMarket = jsonObject.getAsString("54");// 市场代码
        String strStockCode = jsonObject.getAsString("63");// 合约代码

        StringBuffer newContractID = new StringBuffer();
        short newMarketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarket, strStockCode, newContractID, null);

        PbStockRecord tempRecord = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData_QQ().getData(tempRecord, newMarketID, newContractID.toString(), false)) {
            PbCodeInfo tempOption = new PbCodeInfo();
            tempOption.ContractID = tempRecord.ContractID;
            tempOption.MarketID = tempRecord.MarketID;
            tempOption.GroupFlag = tempRecord.GroupFlag;
            tempOption.ContractName = tempRecord.ContractName;
            PbGlobalData.getInstance().setCurrentOption(tempOption);
        }

        refreshOptionPrice(jsonObject.getAsString("137"));
        subscribeOptions();
        coveredFlag = PbSTD.StringToValue(jsonObject.getAsString("125")) == 1.0f;
        coveredCheck.setChecked(coveredFlag);
    }

    /**
     * pos indexes only the favourites whose name-table item is in an option market; favourites
     * whose market has no name table are left out before indexing. The refresh runs only when
     * cached holdings have a data array.
     */
    private void selectSelfStock(int pos) {
        selectedHoldIndex = -1;
        ArrayList<PbCodeInfo> selfStocks = PbSelfStockManager.getInstance().getSelfStockList();
        ArrayList<PbCodeInfo> tempArrayList = new ArrayList<PbCodeInfo>();

        selectedHoldIndex = -1;
        for (int i = 0; i < selfStocks.size(); i++) {
            PbCodeInfo stock = selfStocks.get(i);
            PbNameTable mNameTable = PbHQDataManager.getInstance().getNameTable(stock.MarketID);
            if (mNameTable != null) {
                PbNameTableItem item = new PbNameTableItem();
                mNameTable.getItemData(item, stock.MarketID, stock.ContractID);

                if (item != null && item != null && MarketTypeUtil.isOptionMarket(item.MarketID)) {
                    tempArrayList.add(stock);
                }
            }
        }

        if (pos < tempArrayList.size()) {
            PbCodeInfo code = tempArrayList.get(pos);
            PbGlobalData.getInstance().setCurrentOption(code);
            currentOptionRef = PbGlobalData.getInstance().getCurrentOption();

            JSONArray data = (JSONArray) holdStockList.get("data");
            if (data != null) {
                String holdString = resolveHoldCount(data, code);
                refreshOptionPrice(holdString.equalsIgnoreCase("0") ? "" : holdString);
                subscribeOptions();
            }
        }
    }

    /**
     * Returns field "137". When that field is "-99999999", the count becomes field "135" minus the
     * frozen quantity from GetDJSL, floored at 0. Example: "135" = 10 with 3 frozen gives "7";
     * with 12 frozen it gives "0". A null row gives "0".
     */
    private String resolveHoldCount(JSONObject jsonObject) {
        String holdString = "0";
        if (jsonObject != null) {
            holdString = jsonObject.getAsString("137");
            // 没有可用数量时按持仓减去冻结数量计算
            if (holdString.equalsIgnoreCase("-99999999")) {
                String instid = jsonObject.getAsString("63");
                String market = jsonObject.getAsString("54");
                boolean isBuy = PbSTD.StringToValue(jsonObject.getAsString("112")) == 0;
                int kphcFlag = PbSTD.StringToInt(jsonObject.getAsString("125"));
                int jsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(instid, market, isBuy, kphcFlag);
                int everyHand = (int) PbSTD.StringToDouble(jsonObject.getAsString("135")) - jsl;
                holdString = PbSTD.IntToString(everyHand >= 0 ? everyHand : 0);
            }
        }

        return holdString;
    }

    /**
     * Searches only while selectedHoldIndex is -1 and currentOptionRef is set; otherwise returns
     * "0". The count of the last row matching tempOption is kept, but the search stops at the
     * first row that also matches currentOptionRef and records its index in selectedHoldIndex.
     */
    private String resolveHoldCount(JSONArray data, PbCodeInfo tempOption) {
        String holdString = "0";
        if (data != null && tempOption != null && selectedHoldIndex == -1 && currentOptionRef != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                JSONObject jsonObject = (JSONObject) data.get(i);
                String instid = jsonObject.getAsString("63");
                String market = jsonObject.getAsString("54");
                StringBuffer newContractID = new StringBuffer();
                int newMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, instid, newContractID, null);
                if (newContractID.toString().equalsIgnoreCase(tempOption.ContractID) && newMarketID == tempOption.MarketID) {
                    holdString = resolveHoldCount(jsonObject);
                    if (currentOptionRef.MarketID == newMarketID && currentOptionRef.ContractID.equalsIgnoreCase(newContractID.toString())) {
                        selectedHoldIndex = i;
                        return holdString;
                    }
                }
            }
        }
        return holdString;
    }

    /**
     * Builds a close order for the tapped holding at its full closable quantity: a buy holding
     * sells to close, a sell holding buys to close and carries its covered flag. The price comes
     * from buildPriceText with the DefaultQuanPingMode_QQ setting, and the order is sent at once
     * or after confirmation.
     */
    private void closePosition(Message msg) {
        int pos = msg.arg1;
        if (holdStockList == null) {
            return;
        }
        JSONArray data = (JSONArray) holdStockList.get("data");
        if (pos >= data.size()) {
            return;
        }
        JSONObject jsonObject = (JSONObject) data.get(pos);
        // Fields "125" and "112" are read with charAt(0), so the row must hold non-empty values
        // for both.
        boolean isCovered = jsonObject.getAsString("125").charAt(0) == '1';
        boolean isBuy = PbSTD.StringToValue(jsonObject.getAsString("112")) == 0;
        String nameString = jsonObject.getAsString("64");
        String averagePrice = jsonObject.getAsString("136");
        String instNum = jsonObject.getAsString("63");
        jsonObject.getAsString("54");
        String optionNum = resolveHoldCount(jsonObject);
        String.format("%s        均价：%s    %s张", nameString, averagePrice, optionNum);

        primaryOrderRecord.clear();

        JSONObject jsonObject2 = (JSONObject) ((JSONArray) holdStockList.get("data")).get(pos);
        String instNum2 = jsonObject2.getAsString("63");
        String marketCode = jsonObject2.getAsString("54");

        primaryOrderRecord.mMarketCode = marketCode;
        primaryOrderRecord.mStockCode = instNum2;
        String tipsString;
        if (jsonObject2.getAsString("112").charAt(0) == '0') {
            primaryOrderRecord.mMMLB = '1';
            tipsString = "卖出平仓";
        } else {
            primaryOrderRecord.mMMLB = '0';
            if (jsonObject2.getAsString("125").charAt(0) == '1') {
                primaryOrderRecord.mBDFlag = 1;
                tipsString = "买入平仓";
            } else {
                primaryOrderRecord.mBDFlag = 0;
                tipsString = "买入平仓";
            }
        }

        int marketID = PbTradeData.GetHQMarketFromTradeMarket(marketCode, instNum2);
        PbStockRecord tempRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ().getData(tempRecord, (short) marketID, instNum, false);
        int defaultMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QQ", 0);
        // Passing true makes buildPriceText read DefaultQuanPingMode_CHAOYI_QQ for its adjustment;
        // reversePosition passes false so that DefaultKJFSMode_CHAOYI_QQ is read instead.
        String priceString = buildPriceText(defaultMode, tempRecord, primaryOrderRecord.mMMLB, true);

        primaryOrderRecord.mWTPrice = priceString;
        primaryOrderRecord.mWTSL = optionNum;
        primaryOrderRecord.mKPBZ = '1';
        if (primaryOrderRecord.mBDFlag == 1) {
            priceString += " 备兑";
        }

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);

        primaryOrderRecord.mGDZH = gdzh;
        primaryOrderRecord.mXWH = xwh;
        primaryOrderRecord.mSJType = '0';// 限价委托
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            sendOrderRequest(primaryOrderRecord, true);
        } else {
            if (orderConfirmDialog != null) {
                orderConfirmDialog.reset();
            } else {
                orderConfirmDialog = new AlertDialogBuilder(getActivity()).builder();
            }
            orderConfirmDialog.clearContent();
            orderConfirmDialog.setTitle("委托确认").setOrderInfo(nameString, primaryOrderRecord.mStockCode, priceString, primaryOrderRecord.mWTSL, null).setFirstDirection(tipsString).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认全部平仓", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            sendOrderRequest(primaryOrderRecord, true);
                            // After sending, resetCoveredFlag clears any covered state and
                            // re-enables all buttons.
                            resetCoveredFlag();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * Builds a cancel request from order-list row pos. The quantity shown is ordered minus filled,
     * with empty fields read as 0. Example: "130" = 10 and "113" = 4 gives 6. The request number
     * goes to slot 12, and the loading dialog waits for the 6022 reply.
     */
    private void cancelEntrust(int pos) {
        final PbTradeLocalRecord wtRecord = new PbTradeLocalRecord();

        JSONArray list = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (pos >= list.size()) {
            return;
        }
        JSONObject jsonObject = (JSONObject) list.get(pos);
        if (jsonObject == null) {
            return;
        }
        jsonObject.getAsString("65");
        wtRecord.mStockCode = jsonObject.getAsString("63");
        wtRecord.mWTBH = jsonObject.getAsString("65");
        wtRecord.mWTSHJ = jsonObject.getAsString("160");
        wtRecord.mGDZH = jsonObject.getAsString("52");
        wtRecord.mMarketCode = jsonObject.getAsString("54");
        wtRecord.mXWH = jsonObject.getAsString("161");
        wtRecord.mXDXW = jsonObject.getAsString("162");
        wtRecord.mWTZT = jsonObject.getAsString("156");
        wtRecord.mWTZTMC = jsonObject.getAsString("157");
        wtRecord.mBiaodiCode = jsonObject.getAsString("121");
        wtRecord.mBiaodiMC = jsonObject.getAsString("122");
        wtRecord.mWTPrice = jsonObject.getAsString("129");
        String tempString = jsonObject.getAsString("130");// 委托数量
        int countOrder = tempString != null ? (int) PbSTD.StringToValue(tempString.length() == 0 ? "0" : tempString) : 0;

        tempString = jsonObject.getAsString("113");// 委托成交数量
        int countSuccess = tempString != null ? (int) PbSTD.StringToValue(tempString.length() == 0 ? "0" : tempString) : 0;

        wtRecord.mWTSL = String.valueOf(countOrder - countSuccess);

        if (orderConfirmDialog != null) {
            orderConfirmDialog.reset();
        } else {
            orderConfirmDialog = new AlertDialogBuilder(getActivity()).builder();
        }
        orderConfirmDialog.clearContent();

        String alertStr = String.format("委托编号：%s\r\n委托日期：%s\r\n委托状态：%s\r\n期权标的：%s(%s)\r\n委托价格：%s\r\n委托数量：%s\r\n\r\n您确认撤单吗？", wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mWTZTMC, wtRecord.mBiaodiMC, wtRecord.mBiaodiCode, wtRecord.mWTPrice, wtRecord.mWTSL);

        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            requestIdSlots[12] = PbJYDataManager.getInstance().Request_WTCD(-1, requestPageId, requestSubId, wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mGDZH, wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mXWH, wtRecord.mXDXW, null);
            showLoadingDialog();
        } else {
            orderConfirmDialog.setTitle("撤单确认").setMsg(alertStr).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认撤销委托", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestIdSlots[12] = PbJYDataManager.getInstance().Request_WTCD(-1, requestPageId, requestSubId, wtRecord.mWTBH, wtRecord.mWTSHJ, wtRecord.mGDZH, wtRecord.mMarketCode, wtRecord.mStockCode, wtRecord.mXWH, wtRecord.mXDXW, null);
                    showLoadingDialog();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * Builds two orders for the tapped holding: a close of the full closable quantity and an open
     * of the same size in the same buy/sell direction as the close, so a long becomes an equal
     * short and a short an equal long. Both are priced with DefaultKJFSMode_QQ and handed to
     * QuickReverseManager with this page's ids.
     */
    private void reversePosition(Message msg) {
        if ((coveredFlag == true && buttonState != 102) || (coveredFlag == false)) {
            buttonState = 104;
            firstOrderButton.setEnabled(true);
            fourthOrderButton.setEnabled(true);
            thirdOrderButton.setEnabled(true);
            secondOrderButton.setEnabled(true);
            buyOpenButton.setEnabled(true);
            sellCloseButton.setEnabled(true);
        }
        int pos = msg.arg1;
        if (holdStockList == null) {
            return;
        }
        JSONArray data = (JSONArray) holdStockList.get("data");
        if (pos >= data.size()) {
            return;
        }
        JSONObject jsonObject = (JSONObject) data.get(pos);
        primaryOrderRecord.clear();
        reverseOrderRecord.clear();

        // 是否备兑：是-1，否-0
        if (jsonObject.getAsString("125").charAt(0) == '1') {
            primaryOrderRecord.mBDFlag = 1;
        } else {
            primaryOrderRecord.mBDFlag = 0;
        }

        if (PbSTD.StringToValue(jsonObject.getAsString("112")) == 0) {
        }
        String nameString = jsonObject.getAsString("64");
        String averagePrice = jsonObject.getAsString("136");
        String instNum = jsonObject.getAsString("63");
        String marketCode = jsonObject.getAsString("54");
        String optionNum = resolveHoldCount(jsonObject);
        String.format("%s        均价：%s    %s张", nameString, averagePrice, optionNum);

        JSONObject jsonObject2 = (JSONObject) ((JSONArray) holdStockList.get("data")).get(pos);
        String instNum2 = jsonObject2.getAsString("63");
        String marketCode2 = jsonObject2.getAsString("54");

        reverseOrderRecord.mMarketCode = marketCode;
        primaryOrderRecord.mMarketCode = marketCode;
        reverseOrderRecord.mStockCode = instNum;
        primaryOrderRecord.mStockCode = instNum;

        String tipsString;
        if (jsonObject2.getAsString("112").charAt(0) == '0') {
            primaryOrderRecord.mMMLB = '1';
            tipsString = "卖出平仓";
        } else {
            primaryOrderRecord.mMMLB = '0';
            tipsString = "买入平仓";
        }
        String tipsString2 = "";
        // The opening order repeats the closing order's direction: closing a buy sells, so the
        // reverse opens a sell, and the reverse of a buy-to-close opens a buy.
        if (primaryOrderRecord.mMMLB == '0') {
            reverseOrderRecord.mMMLB = '0';
            tipsString2 = "买入开仓";
        } else if (primaryOrderRecord.mMMLB == '1') {
            tipsString2 = "卖出开仓";
            reverseOrderRecord.mMMLB = '1';
        }

        int marketID = PbTradeData.GetHQMarketFromTradeMarket(marketCode2, instNum2);
        PbStockRecord recordStock = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ().getData(recordStock, (short) marketID, instNum2, false);

        int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ", 0);
        String closePriceString = buildPriceText(priceMode, recordStock, primaryOrderRecord.mMMLB, false);
        String openPriceString = buildPriceText(priceMode, recordStock, reverseOrderRecord.mMMLB, false);

        primaryOrderRecord.mWTPrice = closePriceString;
        reverseOrderRecord.mWTPrice = openPriceString;

        primaryOrderRecord.mWTSL = optionNum;
        reverseOrderRecord.mWTSL = optionNum;

        primaryOrderRecord.mKPBZ = '1';
        reverseOrderRecord.mKPBZ = '0';

        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(marketCode2);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode2);

        primaryOrderRecord.mGDZH = gdzh;
        primaryOrderRecord.mXWH = xwh;
        primaryOrderRecord.mSJType = '0';
        reverseOrderRecord.mGDZH = gdzh;
        reverseOrderRecord.mXWH = xwh;
        reverseOrderRecord.mSJType = '0';

        if (orderConfirmDialog != null) {
            orderConfirmDialog.reset();
        } else {
            orderConfirmDialog = new AlertDialogBuilder(getActivity()).builder();
        }
        orderConfirmDialog.clearContent();
        // The account id is read once here and used when the user confirms, even if the dialog
        // stays open for some time.
        final int cid = PbJYDataManager.getInstance().getCurrentCid();
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true)) {
            QuickReverseManager.getInstance().setRecords(primaryOrderRecord, reverseOrderRecord);
            QuickReverseManager.getInstance().startReverse(requestPageId, requestSubId, cid, messageHandler);
        } else {
            orderConfirmDialog.setTitle("委托确认").setOrderInfo(nameString, primaryOrderRecord.mStockCode, primaryOrderRecord.mWTPrice, primaryOrderRecord.mWTSL, null).setFirstDirection(tipsString)
                    .addSecondOrder().setSecondOrderInfo(nameString, reverseOrderRecord.mStockCode, reverseOrderRecord.mWTPrice, reverseOrderRecord.mWTSL).setSecondDirection(tipsString2).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QuickReverseManager.getInstance().setRecords(primaryOrderRecord, reverseOrderRecord);
                            QuickReverseManager.getInstance().startReverse(requestPageId, requestSubId, cid, messageHandler);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    private void cancelPageTimer() {
        if (pageTimer != null) {
            pageTimer.cancel();
        }
        pageTimer = null;
    }

    private void cancelTrendTimer() {
        if (trendTimer != null) {
            trendTimer.cancel();
        }
        trendTimer = null;
    }

    /**
     * Chooses a quick-order price by mode: 0 takes field 72 for sells and 73 for buys, passed
     * through adjustAndFormat when the matching setting is on; 1 field 5; 2 the reverse of mode 0;
     * 3 and 4 fields 70 and 71; other modes give "". priceTick and priceDecimals come from the
     * current option, not necessarily from record.
     */
    private String buildPriceText(int mode, PbStockRecord record, char orderType, boolean isOpen) {
        String priceString = "";
        switch (mode) {
            case 0: {
                boolean chaoyi;
                if (isOpen) {
                    chaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
                } else {
                    chaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
                }

                if (orderType == '1') {
                    priceString = QuoteFormatter.getFieldTextOf(record, 72);
                    if (chaoyi) {
                        priceString = QuoteFormatter.adjustAndFormat(priceString, priceTick, false, priceDecimals);
                    }
                } else {
                    priceString = QuoteFormatter.getFieldTextOf(record, 73);
                    if (chaoyi) {
                        priceString = QuoteFormatter.adjustAndFormat(priceString, priceTick, true, priceDecimals);
                    }
                }
                break;
            }
            case 1: {
                priceString = QuoteFormatter.getFieldTextOf(record, 5);
                break;
            }
            case 2: {
                if (orderType == '1') {
                    priceString = QuoteFormatter.getFieldTextOf(record, 73);
                } else {
                    priceString = QuoteFormatter.getFieldTextOf(record, 72);
                }
                break;
            }
            case 3: {
                priceString = QuoteFormatter.getFieldTextOf(record, 70);
                break;
            }
            case 4: {
                priceString = QuoteFormatter.getFieldTextOf(record, 71);
                break;
            }
            default:
                break;
        }
        return priceString;
    }

    /**
     * Base price for the price buttons in a non-typed mode. Modes 0 and 2 use field 73 for add and
     * 72 for reduce, each falling back to the other when empty; mode 1 uses field 5, falling back
     * to 73; 3 and 4 use fields 70 and 71. With chaoYiFlag the base first passes through
     * adjustAndFormat, and the caller then applies it again.
     */
    private String buildPriceForAdjust(char orderType, Boolean add) {
        String price = "";
        if (currentOptionRecord != null) {
            if (orderModeIndex != -1 && chaoYiFlag == false) {
                switch (orderModeIndex) {
                    case 0:
                    case 2: {
                        priceEdit.getText().toString();
                        if (add) {
                            price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                            if (price.isEmpty()) {
                                price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                            }
                            break;
                        }
                        price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                        if (price.isEmpty()) {
                            price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                        }
                        break;
                    }
                    case 1:
                        price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
                        if (price.isEmpty()) {
                            price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                        }
                        break;
                    case 3:
                        price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 70);
                        break;
                    case 4:
                        price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 71);
                        break;
                    default:
                        break;
                }
            } else if (chaoYiFlag == true) {
                // With chaoYiFlag and a mode other than 0, 1 or 2 the price stays empty, which
                // makes the caller show its toast.
                if ((orderModeIndex != 0) && (orderModeIndex != 2)) {
                    if (orderModeIndex == 1) {
                        String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
                        if (basePrice.isEmpty()) {
                            basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                        }
                        if (add) {
                            price = QuoteFormatter.adjustAndFormat(basePrice, priceTick, true, priceDecimals);
                        } else {
                            price = QuoteFormatter.adjustAndFormat(basePrice, priceTick, false, priceDecimals);
                        }
                    }
                } else if (add) {
                    String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                    price = QuoteFormatter.adjustAndFormat(basePrice.isEmpty() ? QuoteFormatter.getFieldTextOf(currentOptionRecord, 72) : basePrice, priceTick, true, priceDecimals);
                } else {
                    String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                    price = QuoteFormatter.adjustAndFormat(basePrice.isEmpty() ? QuoteFormatter.getFieldTextOf(currentOptionRecord, 73) : basePrice, priceTick, false, priceDecimals);
                }
            } else {
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

    /**
     * Order price for direction orderType ('1' sell, anything else buy). Mode 0 sells at field 72
     * and buys at 73, mode 2 the reverse, 1 field 5, 3 and 4 fields 70 and 71, and market codes
     * give the market-price label. With chaoYiFlag, modes 0 to 2 adjust the base, or give "0" when
     * it is missing or "----". Mode -1 returns the box text; no record returns "".
     */
    private String buildPriceForOrder(char orderType) {
        String price = "";
        if (currentOptionRecord != null) {
            if (orderModeIndex != -1 && chaoYiFlag == false) {
                switch (orderModeIndex) {
                    case 0:
                        price = orderType == '1' ? QuoteFormatter.getFieldTextOf(currentOptionRecord, 72) : QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                        break;
                    case 1:
                        price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
                        break;
                    case 2:
                        price = orderType == '1' ? QuoteFormatter.getFieldTextOf(currentOptionRecord, 73) : QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                        break;
                    case 3:
                        price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 70);
                        break;
                    case 4:
                        price = QuoteFormatter.getFieldTextOf(currentOptionRecord, 71);
                        break;
                    default:
                        price = hostActivity.getApplicationContext().getResources().getString(R.string.IDS_QQ_ShiJia);
                        break;
                }
            } else if (chaoYiFlag == true) {
                if (orderModeIndex == 0) {
                    if (orderType == '1') {
                        String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, priceTick, false, priceDecimals) : "0";
                    } else {
                        String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, priceTick, true, priceDecimals) : "0";
                    }
                } else if (orderModeIndex == 1) {
                    if (orderType == '1') {
                        String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, priceTick, false, priceDecimals) : "0";
                    } else {
                        String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 5);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, priceTick, true, priceDecimals) : "0";
                    }
                } else if (orderModeIndex == 2) {
                    if (orderType == '1') {
                        String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 73);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, priceTick, false, priceDecimals) : "0";
                    } else {
                        String basePrice = QuoteFormatter.getFieldTextOf(currentOptionRecord, 72);
                        price = basePrice != null && !basePrice.isEmpty() && !basePrice.equalsIgnoreCase("----")
                                ? QuoteFormatter.adjustAndFormat(basePrice, priceTick, true, priceDecimals) : "0";
                    }
                }
            } else {
                price = priceEdit.getText().toString();
            }
        }
        return price;
    }

    /**
     * Resets the multiplier to 0 and the tick to 0.0001, then looks up the contract by code and
     * trade market in m_stepOptionList. The first match sets the multiplier from "280", the tick
     * from "245", and the step labels. Example: 4 decimals builds the format "%.4f", showing a
     * tick of 0.0005 as "0.0005". With no match the labels keep their old text.
     */
    private void refreshContractMultiplier() {
        contractMultiplier = 0;
        priceTick = 0.0001f;
        if (currentOptionRecord == null) {
            return;
        }
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentOptionRecord.MarketID, currentOptionRecord.GroupFlag);
        JSONArray data = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().m_stepOptionList.get("data");
        if (data != null) {
            int count = data.size();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = (JSONObject) data.get(i);
                String market = jsonObject.getAsString("54");
                if (jsonObject.getAsString("63").equalsIgnoreCase(currentOptionRecord.ContractID) && market.equalsIgnoreCase(marketCode)) {
                    contractMultiplier = PbSTD.StringToValue(jsonObject.getAsString("280"));
                    priceTick = PbSTD.StringToValue(jsonObject.getAsString("245"));
                    String fmtStr = String.format("%%.%df", Integer.valueOf(priceDecimals));
                    downStepText.setText(String.format(fmtStr, Float.valueOf(priceTick)));
                    upStepText.setText(String.format(fmtStr, Float.valueOf(priceTick)));
                    return;
                }
            }
        }
    }

    /**
     * Sends a prepared record and splits it when DEFAULT_CHAIDAN_NUM_QQ is positive and below the
     * quantity. Example: 23 lots with chunk size 10 send 10, 10 and 3 at delays 0, d and 2d, where
     * d is m_wtIntervalTime. Chunks read a separate record filled by copy(first). Otherwise one
     * request fills slot 10 when isPositive, else slot 11.
     */
    public void sendOrderRequest(PbTradeLocalRecord first, boolean isPositive) {
        int chaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        int totalNum = PbSTD.StringToInt(first.mWTSL);
        // 超过拆单数量时分批委托
        if (chaiDanNum > 0 && chaiDanNum < totalNum) {
            if (isPositive) {
                if (pendingRequestIds == null) {
                    pendingRequestIds = new ArrayList<Integer>();
                }
                pendingRequestIds.clear();
            } else {
                if (secondaryRequestIds == null) {
                    secondaryRequestIds = new ArrayList<Integer>();
                }
                secondaryRequestIds.clear();
            }
            final PbTradeLocalRecord order = new PbTradeLocalRecord();
            order.copy(first);
            final ArrayList<Integer> requestIds = isPositive ? pendingRequestIds : secondaryRequestIds;
            long delay = 0;
            while (totalNum > 0) {
                int tempNum = (totalNum > chaiDanNum) ? chaiDanNum : totalNum;
                totalNum = totalNum - tempNum;
                final String tempNumStr = PbSTD.IntToString(tempNum);
                // Each chunk is posted m_wtIntervalTime ms after the previous one.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int tempInt = PbJYDataManager.getInstance().Request_WT(-1, requestPageId, requestSubId, order.mMarketCode, order.mStockCode, order.mMMLB, order.mKPBZ, tempNumStr, order.mWTPrice, order.mGDZH, order.mXWH, order.mBDFlag, order.mSJType);
                        // Each request number is added only when its delayed chunk runs, so the
                        // list grows over time; the loading dialog is shown before any chunk is
                        // sent.
                        requestIds.add(tempInt);
                    }
                }, delay);
                delay += PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime;
            }
            showLoadingDialog();
        } else {
            if (isPositive) {
                requestIdSlots[10] = PbJYDataManager.getInstance().Request_WT(-1, requestPageId, requestSubId, first.mMarketCode, first.mStockCode, first.mMMLB, first.mKPBZ, first.mWTSL, first.mWTPrice, first.mGDZH, first.mXWH, first.mBDFlag, first.mSJType);
            } else {
                requestIdSlots[11] = PbJYDataManager.getInstance().Request_WT(-1, requestPageId, requestSubId, first.mMarketCode, first.mStockCode, first.mMMLB, first.mKPBZ, first.mWTSL, first.mWTPrice, first.mGDZH, first.mXWH, first.mBDFlag, first.mSJType);
            }
            showLoadingDialog();
        }
    }

    /**
     * Sends the order prepared by submitOrder for the current contract: the trade market is
     * derived from the quote market and group flag, gdzh and xwh are looked up for it, the
     * quantity comes from the box and the price from orderPriceText. Chunking follows the same
     * rule as sendOrderRequest, with every value captured now, so later edits do not reach queued
     * chunks.
     */
    private void sendOrder() {
        String strMarketCode = PbTradeData.GetTradeMarketFromHQMarket(currentOptionRecord.MarketID, currentOptionRecord.GroupFlag);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(strMarketCode);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(strMarketCode);
        int isBeiDui;
        if (coveredFlag == true) {
            isBeiDui = 1;
        } else {
            isBeiDui = 0;
        }

        int chaiDanNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        int totalNum = PbSTD.StringToInt(amountEdit.getText().toString());
        if (chaiDanNum > 0 && chaiDanNum < totalNum) {
            if (pendingRequestIds == null) {
                pendingRequestIds = new ArrayList<Integer>();
            }
            pendingRequestIds.clear();
            final String marketCode = strMarketCode, contractID = currentOptionRecord.ContractID;
            final char direction = orderDirection, kpFlag = openCloseFlag, sjType = orderTypeCode();
            final String wtPrice = orderPriceText, gdzhStr = gdzh, xwhStr = xwh;
            final int bdFlag = isBeiDui;
            long delay = 0;
            while (totalNum > 0) {
                int tempNum = (totalNum > chaiDanNum) ? chaiDanNum : totalNum;
                totalNum = totalNum - tempNum;
                final String tempNumStr = PbSTD.IntToString(tempNum);
                // Each chunk is posted m_wtIntervalTime ms after the previous one.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int tempInt = PbJYDataManager.getInstance().Request_WT(-1, requestPageId, requestSubId, marketCode, contractID, direction, kpFlag, tempNumStr, wtPrice, gdzhStr, xwhStr, bdFlag, sjType);
                        pendingRequestIds.add(tempInt);
                    }
                }, delay);
                delay += PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime;
            }
            showLoadingDialog();
        } else {
            // Unsplit order: its request number goes to slot 5, which the 6021 reply branch
            // matches.
            requestIdSlots[5] = PbJYDataManager.getInstance().Request_WT(-1, requestPageId, requestSubId, strMarketCode, currentOptionRecord.ContractID, orderDirection, openCloseFlag, amountEdit.getText().toString(), orderPriceText, gdzh, xwh, isBeiDui, orderTypeCode());
            showLoadingDialog();
        }
    }

    /**
     * Requests all holdings with null filters and stores the number in slot 2, which the 6014
     * reply branch matches.
     */
    public void requestHoldStock(String instid, String group) {
        requestIdSlots[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, requestPageId, requestSubId, null, null);
    }

    /**
     * Requests the option's trend with parameters "4" to "7" all 0 and stores the number in slot
     * 0; nothing is sent without a quote module or loaded record.
     */
    private void queryTrend() {
        JSONObject params = new JSONObject();
        params.put("4", 0);
        params.put("5", 0);
        params.put("6", 0);
        params.put("7", 0);
        String formString = params.toJSONString();
        if ((hqModule.mModuleObj != null) && (currentOptionRecord != null)) {
            requestIdSlots[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestPageId, requestSubId, currentOptionRecord.MarketID, currentOptionRecord.ContractID, formString);
        }
    }

    private void queryUnderlyingTrend() {
        JSONObject params = new JSONObject();
        params.put("4", 0);
        params.put("5", 0);
        params.put("6", 0);
        params.put("7", 0);
        String formString = params.toJSONString();
        if (hqModule.mModuleObj != null && underlyingRecord != null) {
            // The query is skipped while the underlying's quote has not been loaded. It is
            // reached only after a trend reply for the option.
            requestIdSlots[4] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(requestPageId, requestSubId, underlyingRecord.MarketID, underlyingRecord.ContractID, formString);
        }
    }

    /**
     * Asks for the maximum buy-open quantity at the buy price (slot 6) and the sell-open quantity
     * at the sell price (slot 8), both with covered 0 and the current order type. It returns at
     * once when there is no trade data or the account is not logged in. It is called from the
     * Timer thread via scheduleRefresh.
     */
    public void requestMaxTradeAmount(PbStockRecord stockRecord, char orderType) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null || data.mTradeLoginFlag == false) {
            return;
        }
        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(stockRecord.MarketID, stockRecord.GroupFlag);
        String gdzh = data.GetGDZHFromMarket(marketCode);
        String xwh = data.GetXWHFromMarket(marketCode);

        String buyString = buildPriceForOrder('0');
        String sellString = buildPriceForOrder('1');

        requestIdSlots[6] = PbJYDataManager.getInstance().Request_KMSL(-1, requestPageId, requestSubId, marketCode, stockRecord.ContractID, '0', '0', buyString, gdzh, xwh, 0, orderType);
        requestIdSlots[8] = PbJYDataManager.getInstance().Request_KMSL(-1, requestPageId, requestSubId, marketCode, stockRecord.ContractID, '1', '0', sellString, gdzh, xwh, 0, orderType);
    }

    /**
     * Requests the order list without storing a request number; the 6019 reply branch accepts any
     * such reply.
     */
    public void requestDrwtList() {
        PbJYDataManager.getInstance().Request_DRWT(-1, requestPageId, requestSubId);
    }

    /**
     * Same request, with the loading dialog shown first so the 6019 reply clears it.
     */
    public void requestDrwtListWithLoading() {
        showLoadingDialog();
        requestDrwtList();
    }

    /**
     * Chooses the fund fields to show: the cached m_ZJDataList when it has entries; otherwise
     * entries item1 to itemN of section money_wt in the trade config; otherwise two built-in
     * defaults. New entries are stored into the shared trade data, so later pages reuse them.
     * updateFundValues pairs fundRecords[j] with the two label slots.
     */
    private void initFundViews() {
        availableFundLabel = (TextView) rootView.findViewById(R.id.pb_jy_qq_kyzj);
        availableFundText = (TextView) rootView.findViewById(R.id.pb_jy_qq_kyzj_amount);
        riskLabel = (TextView) rootView.findViewById(R.id.pb_jy_qq_fxd);
        riskText = (TextView) rootView.findViewById(R.id.pb_jy_qq_fxd_amount);
        fundLabels = new TextView[]{availableFundLabel, riskLabel};
        fundValues = new TextView[]{availableFundText, riskText};
        fundRecords = new ArrayList<PbTradeZJRecord>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
                fundRecords.addAll(tradeData.m_ZJDataList);
            } else {
                PbIniFile iniFile = PbGlobalData.getInstance().getTradeCfgIni();
                int count = iniFile.ReadInt("money_wt", "icount", 0);
                for (int i = 0; i < count; i++) {
                    // Each entry is split on commas into title, value and backup. Example:
                    // "A,10,11" gives title A with values 10 and 11; "A" alone keeps only the
                    // title, and an entry with an empty title is skipped.
                    String value = iniFile.ReadString("money_wt", String.format("item%d", Integer.valueOf(i + 1)), "");
                    if (value.isEmpty() == false) {
                        String title = PbSTD.GetValue(value, 1, ',');
                        if (title.isEmpty() == false) {
                            PbTradeZJRecord record = new PbTradeZJRecord();
                            record.mTitle = title;
                            String tempString = PbSTD.GetValue(value, 2, ',');
                            if (tempString.isEmpty() == false) {
                                record.mStepVaules[0] = PbSTD.StringToInt(tempString);
                                String tempString2 = PbSTD.GetValue(value, 3, ',');
                                if (tempString2.isEmpty() == false) {
                                    record.mStepVaules[1] = PbSTD.StringToInt(tempString2);
                                    tradeData.m_ZJDataList.add(record);
                                } else {
                                    tradeData.m_ZJDataList.add(record);
                                }
                            } else {
                                tradeData.m_ZJDataList.add(record);
                            }
                        }
                    }
                }

                // 配置中没有资金项时使用默认的可用资金和风险度
                if (tradeData.m_ZJDataList.size() <= 0) {
                    String[] titlesArray = new String[]{"可用资金", "风险度"};
                    int[] valuesArray = new int[]{93, -345};
                    int[] backupsArray = new int[]{-1, 107};
                    for (int i = 0; i < 2; i++) {
                        PbTradeZJRecord record = new PbTradeZJRecord();
                        record.mTitle = titlesArray[i];
                        record.mStepVaules[0] = valuesArray[i];
                        record.mStepVaules[1] = backupsArray[i];
                        tradeData.m_ZJDataList.add(record);
                    }
                }

                fundRecords.addAll(tradeData.m_ZJDataList);
            }
        }
    }

    /**
     * Sends a money request without storing its number; the 6012 reply branch accepts any such
     * reply.
     */
    private void requestMoneyData() {
        PbJYDataManager.getInstance().Request_Money(-1, requestPageId, requestSubId);
    }

    /**
     * Replaces moneyData with the trade cache's money object, which may itself be null.
     */
    private void refreshMoneyData() {
        if (moneyData == null) {
            moneyData = new JSONObject();
        }
        moneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    /**
     * For each money row, writes every configured fund record into the label and value at the same
     * index, so with several rows the last row's values remain. A field missing from the row shows
     * "--". Without a data array both values show "--" and the labels keep their text.
     */
    private void updateFundValues() {
        if ((moneyData == null) || (viewReady == false)) {
            return;
        }

        JSONArray data = (JSONArray) moneyData.get("data");
        if (data != null) {
            int count = data.size();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = (JSONObject) data.get(i);
                for (int j = 0; j < fundRecords.size(); j++) {
                    PbTradeZJRecord record = fundRecords.get(j);
                    fundLabels[j].setText(record.mTitle + ":");
                    String tempString = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0], record.mStepVaules[1], jsonObject);
                    if (tempString != null) {
                        fundValues[j].setText(tempString);
                    } else {
                        fundValues[j].setText("--");
                    }
                }
            }
        } else {
            availableFundText.setText("--");
            riskText.setText("--");
        }
    }

    /**
     * Returns false so the flipper's own touch handling and long clicks are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Acts only while coveredFlag is set: it unchecks the box, enables every button and returns
     * buttonState to 104.
     */
    public void resetCoveredFlag() {
        if (coveredFlag == true) {
            buttonState = 104;
            firstOrderButton.setEnabled(true);
            fourthOrderButton.setEnabled(true);
            thirdOrderButton.setEnabled(true);
            secondOrderButton.setEnabled(true);
            coveredCheck.setChecked(false);
            buyOpenButton.setEnabled(true);
            sellCloseButton.setEnabled(true);
            coveredFlag = false;
        }
    }

    /**
     * Stores the mode, enables the keyboard's super-price key only for modes 0 to 2, and always
     * clears chaoYiFlag.
     */
    private void setOrderMode(int modeIndexType) {
        orderModeIndex = modeIndexType;
        if (orderModeIndex > -1 && orderModeIndex < 3) {
            if (priceKeyboard != null) {
                priceKeyboard.setSuperPriceEnabled(true);
            }
        } else {
            if (priceKeyboard != null) {
                priceKeyboard.setSuperPriceEnabled(false);
            }
        }
        chaoYiFlag = false;
    }

    /**
     * True when any cached holding of the current contract, with the code compared directly and
     * the market converted, has field "125" starting with '1'. It needs holdStockList to have a
     * data array.
     */
    private boolean hasCoveredPosition() {
        boolean ret = false;
        if (holdStockList != null && currentOptionRecord != null) {
            JSONArray data = (JSONArray) holdStockList.get("data");
            for (int i = 0; i < data.size(); i++) {
                JSONObject item = (JSONObject) data.get(i);
                String instId = item.getAsString("63");
                int marketId = PbTradeData.GetHQMarketFromTradeMarket(item.getAsString("54"), instId);
                if (currentOptionRecord.ContractID.equalsIgnoreCase(instId) && currentOptionRecord.HQRecord.MarketID == marketId
                        && item.getAsString("125").charAt(0) == '1') {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * Shows a non-cancelable loading dialog on the top activity and arms a timeout of
     * getWtTimeout() seconds, replacing any previous timer. When it fires, a task posted 500 ms
     * later hides the dialog and, if requestFinished is still false, sends a -2000 connect result
     * for the current account.
     */
    protected void showLoadingDialog() {
        dismissLoadingDialog();
        requestFinished = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        if (requestTimeoutTimer != null) {
            requestTimeoutTimer.cancel();
        }
        requestTimeoutTimer = null;
        requestTimeoutTimer = new Timer();
        requestTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                            dismissLoadingDialog();
                            // 委托超时仍未收到应答
                            if (requestFinished == false) {
                                messageHandler.sendConnectResult(-2000, requestPageId, requestSubId, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Cancels the timeout and drops the dialog, so the next showLoadingDialog builds a new one on
     * whichever activity is then on top.
     */
    protected void dismissLoadingDialog() {
        if (requestTimeoutTimer != null) {
            requestTimeoutTimer.cancel();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Keeps the cursor at the end after every text change. When the text becomes empty it also
     * clears the optional companion view; both uses in this class pass null, so only the cursor
     * rule applies.
     */
    class SelectionWatcher implements TextWatcher {

        private EditText editText;
        private TextView alsoClearTextClearer;

        public SelectionWatcher(EditText edit, TextView clearer) {
            editText = edit;
            alsoClearTextClearer = clearer;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int textLength = editText.getText().length();
            editText.setSelection(textLength);
            if (textLength == 0 && alsoClearTextClearer != null) {
                alsoClearTextClearer.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
