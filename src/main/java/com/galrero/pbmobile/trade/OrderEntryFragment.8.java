package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import com.galrero.pbmobile.customui.LetterKeyboard;
import com.galrero.pbmobile.customui.TrendDetailLayout;
import com.galrero.pbmobile.trade.tradedetailpages.lists.TradeRecordListView;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.OrderFlags;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OrderEntryFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{

    private int accountIndex;
    private int accountSubIndex;

    private int selectedIndex = -1;

    private PbCodeInfo currentCode = null;
    private PbStockRecord currentStock = null;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;

    private TextView priceLabel;

    private DigitKeyboard confirmDialog;

    private TrendDetailLayout recordAdapter;

    private TextView directionView;
    private TextView holdLabelOne;
    private TextView availableFundsLabel;
    private TextView maxQuantityView;
    private TextView feeView;


    private ArrayList<PbTrendRecord> trendRecords;

    //成交记录
    private ArrayList<PbDealRecord> dealRecords;

    //成交流水
    private ArrayList<PbCJListData> cjRecords;

    private char orderDirection;//买卖方向
    private char openCloseFlag;//开仓平仓

    private String entrustPrice;//委托价格
    private Timer delayTimer = null;

    private EditText amountEdit;
    public ArrayList<Integer> pendingRequestIds;
    private TradeRecordListView holdStockTable;


    /**
     * This is computed once, from rowCount, when the field is initialised.
     */
    int adjustedRowCount = rowCount - 5;

    private int orderMode = -1;
    private boolean chaoYiMode = false;

    private PriceKeyboard amountKeypad;

    private ImageView arrowIcon;

    private LetterKeyboard letterDialog;

    private Dialog loadingDialog;
    private AlertDialogBuilder dialogBuilder;
    private int[] pendingRequestIds2;


    private JSONObject countBuffer;
    private boolean canSubmit = true;


    public void submitRecordOrders(PbTradeLocalRecord record, boolean isBatch) {
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        int limit = prefs.getInt(
                "MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS",
                0);
        int parsedLimit = PbSTD.StringToInt(record.mWTSL);
        String market = record.mMarketCode;
        String instrument = record.mStockCode;

        // A limit of zero or less means splitting is off. A limit at least as large as the
        // quantity needs no split. Either way the order goes out as one request.
        if ((limit <= 0) || (limit >= parsedLimit)) {
            char orderType = OrderFlags.ORDER_TYPE;
            char strategy = OrderFlags.STRATEGY;
            if (isBatch) {
                // Slot 10 of pendingRequestIds2 holds the id of an unsplit batch order.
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

        // The list is cleared first so that, after the loop, it holds only the request ids of this
        // split.
        if (isBatch) {
            if (pendingRequestIds == null) {
                pendingRequestIds = new ArrayList<>();
            }
            pendingRequestIds.clear();
        }

        // Splitting sends full chunks of the limit and then the remainder. For example, 250 with a
        // limit of 100 sends 100, 100 and 50. A quantity of zero or less fails the loop test and
        // sends nothing.
        int remaining = parsedLimit;
        while (remaining > 0) {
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
            // This sleeps the calling thread for m_wtIntervalTime between split requests,
            // including after the last one. The caller is blocked for the whole series.
            try {
                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData().m_wtIntervalTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        showLoadingDialog();
    }

    public void fillDealedQuantities() {
        // Copy the dealt quantity ("244") from the step-option dealt list onto matching entries
        JSONArray target = new JSONArray();
        JSONArray aggregate = (JSONArray) PbJYDataManager.getInstance()
                .getCurrentTradeData().GetStepOptionDealedList().get("data");
        // With no dealt list, countBuffer entries are left untouched.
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
                    // With an empty dealt list, entries keep whatever "244" they already had,
                    // rather than being set to "0".
                    if (parentCount > 0) {
                        int scan = 0;
                        while (scan < parentCount) {
                            JSONObject parent = (JSONObject) target.get(scan);
                            String pValue = parent.getAsString(valueField);
                            String pKey = parent.getAsString(keyField);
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
     * This applies the same split rule as submitRecordOrders, using the shorter Request_WT form.
     * Every split part is tracked in pendingRequestIds.
     */
    private void submitRecordSplit(PbTradeLocalRecord record) {
        int limit = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DEFAULT_CHAIDAN_NUM_GJS",
                0);
        int parsedLimit = PbSTD.StringToInt(record.mWTSL);
        if ((limit <= 0) || (limit >= parsedLimit)) {
            // Slot 5 of pendingRequestIds2 holds the id of a single unsplit order. Both
            // submitRecordSplit and submitStockOrder write to it.
            pendingRequestIds2[5] = PbJYDataManager.getInstance().Request_WT(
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
            showLoadingDialog();
            return;
        }

        if (pendingRequestIds == null) {
            pendingRequestIds = new ArrayList<>();
        }
        pendingRequestIds.clear();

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
     * The quantity comes from amountEdit. Market, account fields and trade code are derived from
     * the current quote record, so currentStock must be set.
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
        // This parses the same text that is later sent. The parsed value only decides whether and
        // how the order is split.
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

    public void queryHoldStock(String textEmpty, String code) {
        // Slot 2 of pendingRequestIds2 holds the id of the latest hold-stock query. Both arguments
        // are ignored, and null is passed for the filters.
        pendingRequestIds2[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, accountIndex, accountSubIndex, null, null);
    }

    private void queryTrend() {
        JSONObject payload = new JSONObject();
        payload.put("4", 0);
        payload.put("5", 0);
        payload.put("6", 0);
        payload.put("7", 0);
        String input = payload.toJSONString();
        // The trend query is sent only when the quote service object and currentStock are both
        // present. Otherwise slot 0 keeps its previous id.
        if (hqModule.mModuleObj != null && currentStock != null) {
            pendingRequestIds2[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(accountIndex, accountSubIndex, currentStock.MarketID, currentStock.ContractID, input);
        }
    }

    public void queryMaxTradeQty(String buyPrice, String sellPrice, PbStockRecord stock, char tradeType) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if ((tradeData == null) || (!tradeData.mTradeLoginFlag) || (stock == null)) {
            return;
        }

        String marketCode = PbTradeData.GetTradeMarketFromHQMarket(stock.MarketID, stock.GroupOffset);
        String gdzh = tradeData.GetGDZHFromMarket(marketCode);
        String xwh = tradeData.GetXWHFromMarket(marketCode);
        // The exchange contract id is read from currentStock, not from stock. currentStock must
        // therefore be non-null here even though stock was checked.
        String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(
                stock.ContractID,
                currentStock.ExchContractID,
                stock.MarketID);

        // A buy price of "0" or "----" means no usable price, and the buy query is skipped unless
        // tradeType is '1'. The sell side below follows the same rule.
        boolean skipRequest = (buyPrice.equalsIgnoreCase("0") || buyPrice.equalsIgnoreCase("----")) && (tradeType != '1');
        if (!skipRequest) {
            // The buy query ('0') stores its id in slot 6. The sell query ('1') uses slot 8.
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
     * The sync is skipped when the trade module or its object is missing. The order query and
     * loading dialog still follow.
     */
    public void syncOrdersAndRefresh() {
        if (tradeModule != null && tradeModule.mModuleObj != null) {
            String cid = PbJYDataManager.getInstance().getCurrentTradeData().cid;
            ((PbTradeRequestService) tradeModule.mModuleObj).WTSynFlash(cid, 0, "");
        }
        queryTodayOrders();
        showLoadingDialog();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    private void setOrderModeIndex(int mode) {
        orderMode = mode;
        // Only modes 0 to 2 enable the super-price key. Any other value, including -1, disables
        // it.
        if ((mode > -1) && (mode < 3)) {
            if (amountKeypad != null) {
                amountKeypad.setSuperPriceEnabled(true);
            }
        } else if (amountKeypad != null) {
            amountKeypad.setSuperPriceEnabled(false);
        }
        // Any mode change also resets chaoYiMode.
        chaoYiMode = false;
    }

    private void clearDealLists() {
        dealRecords.clear();
        cjRecords.clear();
        if (holdStockTable != null) {
            holdStockTable.setRecords(cjRecords);
        }
    }

    private void clearTrendRecords() {
        trendRecords.clear();
        if (recordAdapter != null) {
            recordAdapter.refresh();
        }
    }


    public void onStockSelected(PbStockSearchDataItem stock) {
        PbCodeInfo code = new PbCodeInfo();
        code.ContractID = stock.code;
        code.MarketID = stock.market;
        code.GroupOffset = stock.groupOffset;
        code.ContractName = stock.name;
        selectedIndex = -1;

        // The new code becomes the global current option before the mode refresh, the contract
        // change and the quote subscription that follow.
        PbGlobalData.getInstance().setCurrentOption(code);
        refreshOrderMode(false);

        // The stored mode is used as an index into marketOrderLabels. A stored value outside that
        // array's range throws here.
        orderMode = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig",
                "DefaultOrderMode_GJS",
                0);
        chaoYiMode = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",
                "DefaultOrderMode_CHAOYI_GJS",
                false);
        applyModeName(ConditionOrderPopup.marketOrderLabels[orderMode]);

        onContractChanged("", false, false);
        subscribeQuotes(currentCode, null);
        requestTickData();
        queryTrend();

        // Letter and digit keyboards are closed once the new contract is in place.
        dismissDialogs();
    }

    private void dismissDialogs() {
        if (letterDialog != null && letterDialog.isShowing()) {
            letterDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Every send shows this dialog and sets canSubmit to false. If canSubmit is still false when
     * the timeout fires, a connect error (-2000) is shown.
     */
    protected void showLoadingDialog() {
        dismissLoadingDialog();
        canSubmit = false;

        // dismissLoadingDialog nulls the dialog, so a fresh one is built against the current top
        // activity on each show.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            // The dialog cannot be cancelled by the user. It only closes through
            // dismissLoadingDialog or the timeout.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        // A new send cancels the earlier timer, so only the latest send can raise the timeout.
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = null;
        delayTimer = new Timer();
        // The timer fires on a background thread after getWtTimeout() seconds. The UI work is
        // posted to messageHandler and runs a further 500 ms later. A timeout of 10 therefore acts
        // at about 10.5 s.
        delayTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // On API 17 and above, nothing happens if the host activity is gone,
                        // finishing or destroyed. This avoids dismissing a dialog on a dead
                        // window.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (getHostActivity() == null || getHostActivity().isFinishing() || getHostActivity().isDestroyed())) {

                        } else {
                            dismissLoadingDialog();
                            if (!canSubmit) {
                                messageHandler.showConnectError(-2000, accountIndex, accountSubIndex,
                                        PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }
                }, 500);

            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void dismissLoadingDialog() {
        // The reference is cleared only when the dialog is showing. A dialog that was built but
        // not showing is kept and reused.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Field "2" of the response is used as the message. The default text is returned when the
     * response is null or the field is missing or empty.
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

    private void showConfirmDialog(String title, String message) {
        // One builder is created lazily and reused for every later message.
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

        // When a dialog is already up, its title and text are replaced in place instead of opening
        // a second dialog.
        if (dialogBuilder.isShowing()) {
            dialogBuilder.setTitle(title)
                    .setMsg(message);
        } else {
            // A new dialog always uses the fixed title text, not the title argument.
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

    /**
     * This watcher keeps the cursor at the end of the text after every edit.
     */
    class CursorEndWatcher implements TextWatcher {
        private EditText editText;
        private TextView textView;

        public CursorEndWatcher(EditText editText, TextView textView) {
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This reads the length from the EditText rather than from s. The two are the same
            // field, since the watcher is attached to it.
            int length = editText.getText().length();
            editText.setSelection(length);

        }
    }
}
