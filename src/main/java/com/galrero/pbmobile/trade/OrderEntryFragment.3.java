package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.EntrustListView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OrderEntryFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private ArrayList<PbTradeZJRecord> fundFieldRecords;

    private int accountIndex;
    private int accountSubIndex;
    private boolean dataReady = false;
    private JSONObject fundData;
    private PbModuleObject hqModule;
    private PbCodeInfo currentCode = null;
    private PbStockRecord currentStock = null;
    public boolean autoPriceFlag = false;
    private int buyOrderType = 201;
    private int openOrderType = 203;
    private int decimalDigits = 4;
    private Timer checkTimer = null;
    private int holdState = 0;
    private Timer pollTimer = null;
    private long pendingPrice = 0;
    int rowCount = 25;
    int initialOffset = rowCount - 5;
    ArrayList<PbStockSearchDataItem> allSearchItems;
    ArrayList<PbStockSearchDataItem> matchedSearchItems;
    public ArrayList<String> selectedNames;

    public PbTradeLocalRecord firstRecord;
    public PbTradeLocalRecord closeRecord;
    public PbTradeLocalRecord localFlatRecord;

    public ArrayList<Integer> pendingRequestIds;
    private int orderMode = -1;
    private boolean chaoYiMode = false;

    private TextView askLabel;
    private TextView amountLabel;
    private TextView[] fieldLabels;
    private TextView[] fieldValues;

    private View buyOpenView;
    private View customPriceView;
    private EntrustListView positionPanel;
    private TextView holdLabelOne;
    private TextView feeView;
    private TextView closeLabelOne;
    private TextView bidPriceLabel;
    private TextView askPriceLabel;
    private TextView bidVolumeLabel;
    private TextView askVolumeLabel;
    private TextView closeCountText;
    private TextView directionView;
    private PbAutoScaleTextView contractNameText;
    private TextView addNumTextOne;
    private TextView addNumTextTwo;
    private EditText priceEdit;
    private EditText amountEdit;
    private JSONObject dataMap;
    private JSONObject countBuffer;
    private int[] pendingRequestIds2;

    /**
     * Every data row rewrites the same labels, so the last row's values are what remain shown.
     * fieldLabels and fieldValues must hold at least as many entries as fundFieldRecords.
     */
    private void refreshFundFields() {
        if (fundData != null && dataReady) {
            JSONArray dataList = (JSONArray) fundData.get("data");
            if (dataList != null) {
                int count = dataList.size();
                for (int rowIndex = 0; rowIndex < count; rowIndex++) {
                    JSONObject configData = (JSONObject) dataList.get(rowIndex);
                    for (int index = 0; index < fundFieldRecords.size(); index++) {
                        PbTradeZJRecord record = fundFieldRecords.get(index);
                        String str = record.mTitle + ":";
                        fieldLabels[index].setText(str);
                        String itemValue = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0], record.mStepVaules[1], configData);
                        // Null or empty values display as "--".
                        if (itemValue != null && !itemValue.isEmpty()) {
                            fieldValues[index].setText(itemValue);
                        } else {
                            fieldValues[index].setText("--");
                        }
                    }
                }
            } else {
                askLabel.setText("--");
                amountLabel.setText("--");
            }
        }
    }

    /**
     * Needs both fundData and countBuffer; with either missing, the label keeps its old text.
     */
    private void refreshTotalValue() {
        if (fundData == null || countBuffer == null) {
            return;
        }
        double totalAmount = 0;
        double netAmount = 0;

        JSONArray dataList = (JSONArray) fundData.get("data");
        if (dataList != null) {
            // Only the first row of the fund data is read.
            JSONObject firstConfig = (JSONObject) dataList.get(0);
            String strValue = firstConfig.getAsString("98");
            double lockedAmount = PbSTD.StringToValue(firstConfig.getAsString("93"));
            double settledAmount = PbSTD.StringToValue(firstConfig.getAsString("94"));
            double prepayAmount = PbSTD.StringToValue(firstConfig.getAsString("152"));

            // A non-empty "98" field is used as the total directly. Otherwise the total is the sum
            // of the other three fields, e.g. 100 + 50 + 25 = 175.
            if (strValue != null && !strValue.isEmpty()) {
                totalAmount = PbSTD.StringToDouble(strValue);
            } else {
                totalAmount = lockedAmount + settledAmount + prepayAmount;
            }
        }
        // Runs before countBuffer is read, so the profit loop sees its result.
        fillDealedQuantities();
        JSONArray list = (JSONArray) countBuffer.get("data");
        if (list != null) {
            JSONArray cloneList = (JSONArray) list.clone();
            for (int index = 0; index < cloneList.size(); index++) {
                JSONObject configData = (JSONObject) cloneList.get(index);
                String code = configData.getAsString("63");
                String marketCode = configData.getAsString("54");
                float value = PbSTD.StringToValue(configData.getAsString("112"));
                double totalProfit = 0;
                // A "112" value of 0 marks a buy position; any other value is handled as a sell.
                boolean isBuy = value == 0;
                PbStockRecord record = new PbStockRecord();
                StringBuffer codeBuffer = new StringBuffer();
                PbNameTableItem itemI = PbTradeData.GetNameTableItemFromTradeMarketAndCode(marketCode, code);
                if (itemI != null) {
                    PbHQDataManager.getInstance().getHQData_Other().getData(record, itemI.MarketID, itemI.ContractID, false);
                }
                int pingJin = 0;
                if (PbTradeData.IsTradeMarketSupportPingJin(marketCode)) {
                    String text = configData.getAsString("503");
                    // A missing "503" field defaults to 2. Values other than 1 or 2 leave pingJin
                    // at 0, and non-supporting markets also stay at 0.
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
                // Adds one extra decimal to the contract's precision. PriceDecimal 2 gives "%.3f",
                // so 10.5 prints as "10.500".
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

                    // Profit is computed only for contracts found in the name table. With latest
                    // price 10.5, trade price 10, nHold 10 and nNum 2, a buy yields (10.5 - 10) *
                    // 10 * 2 = 10, and a sell yields -10.
                    int nNum = (int) PbSTD.StringToValue(count);
                    int nHold = (int) PbSTD.StringToValue(configData.getAsString("244"));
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
            // Shows the total plus the floating profit of all positions, rounded to two decimals.
            askLabel.setText(String.format("%.2f", allData));
        }
    }

    /**
     * pendingPrice is both the first delay and the period, in ms, and nothing is scheduled when it
     * is 0 or negative. The task calls stopAndRefresh, which cancels this same timer, so each
     * start runs the hold-stock query only once.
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
     * A cancelled Timer cannot be scheduled again. Nulling the field makes the next start create a
     * fresh one.
     */
    private void cancelRefreshTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = null;
    }

    /**
     * Stops the poll timer before querying today's orders, so the query is not repeated by the
     * timer.
     */
    private void stopAndRefresh() {
        cancelRefreshTimer();
        queryTodayOrders();
    }

    /**
     * Cancels any earlier pending check first, so only one delayed check is ever outstanding. A
     * new check is scheduled only when the price field has text and the current stock has a
     * non-empty ContractID.
     */
    private void scheduleAutoPriceCheck(long delay) {
        cancelDelayTimer();
        if (priceEdit.getText().length() > 0 && currentStock != null && !currentStock.ContractID.isEmpty()) {
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    char entrustBS = getModeFlag();
                    String buyText = getQuantityDisplay('0');
                    String sellText = getQuantityDisplay('1');
                    int count = 0;
                    // wait up to 10 rounds for quantities to become available
                    while (entrustBS != '1' && (buyText.equalsIgnoreCase("0") || buyText.equalsIgnoreCase("----")) && (sellText.equalsIgnoreCase("0") || sellText.equalsIgnoreCase("----")) && count < 10) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        buyText = getQuantityDisplay('0');
                        sellText = getQuantityDisplay('1');
                        count++;
                    }
                    // If all 10 rounds pass without a usable quantity, no maximum-quantity query
                    // is sent. Reaching this point with count below 10 means either the mode flag
                    // was '1' or at least one side showed a real number.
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
     * Returns the delay in milliseconds before acting on a condition order. A condition type whose
     * first character is neither '0' nor '\0' always gets 2000. A missing opposite-side quote
     * (price below 1) returns 0 at once.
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
        float PbTriggerPrice = PbSTD.StringToValue(data.getAsString("129"));
        float SellPrice1 = QuoteFormatter.getFieldValue(5, record);
        float AveragePrice = (float)record.HQRecord.currentCJAveragePrice;
        float diff1 = 0;
        float diff2 = 0;
        boolean isBuy = PbSTD.StringToValue(data.getAsString("117")) == 0;

        if (isBuy) {
            if (record.HQRecord.sellPrice[0] < 1) {
                return lDelay;
            }
            //买入
            diff1 = PbTriggerPrice - SellPrice1;
            diff2 = PbTriggerPrice - AveragePrice;
            // 0.00009 is the tolerance for treating float prices as equal. For example, a buy with
            // trigger 10.00 and sell price 9.99 gives diff1 = 0.01, so the delay is 1000. The
            // average-price test counts only when AveragePrice is non-zero.
            if (diff1 > 0.00009f || ((diff2 > 0.00009f) && AveragePrice != 0)) {
                lDelay = 1000;
            } else if ((diff1 <= 0.00009f && diff1 > -0.00009f) || ((diff2 <= 0.00009f && diff2 > -0.00009f) && AveragePrice != 0)) {
                lDelay = record.HQRecord.currentCJ > 0 ? 1000 : 0;
            }
        } else {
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

    private void cancelDelayTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        checkTimer = null;
    }

    /**
     * Sums the buy and sell quantities of positions matching the current contract, then shows the
     * label set for the current order type and holdState.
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
                    // Matches by ContractID, ignoring case, and by HQ market ID together with it.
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
                        // "-99999999" in "137" is replaced by the "135" quantity minus the frozen
                        // quantity, floored at 0. For example, 10 - 3 gives 7, and 10 - 12 gives
                        // 0. Plain-close markets (pingJin 1) use GetJCDJSL; all others use
                        // GetDJSL.
                        if (value != null && value.equalsIgnoreCase("-99999999")) {
                            value = configData.getAsString("135");
                            int remain = Integer.valueOf(value);
                            int djsl = 0;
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
                            // Integer.valueOf throws on a null or non-numeric value here.
                            holdCount += Integer.valueOf(value);
                        } else {
                            dataCount += Integer.valueOf(value);
                        }
                    }
                }
                // A group market takes priority over openOrderType when choosing which labels are
                // visible.
                if (MarketTypeUtil.isGroupMarket(currentStock.MarketID, currentStock.GroupFlag)) {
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
                    // Only holdState values 0, 1, 2 and 3 change visibility. Any other value
                    // leaves the labels as they were, apart from the counts, which are still not
                    // written.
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
     * amount must not be null when currentStock is set and keepPrice is true.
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
            if (!amount.isEmpty()) {
                amountEdit.setText(amount);
            } else {
                // Falls back to the saved default order count, which is 1 if it was never set.
                int nDefaultCount_Entrust = PbPreferenceEngine.getInstance().getInt(
                        "MySettingConfig", "DefaultOrderCount_GJS", 1);
                amountEdit.setText(String.valueOf(nDefaultCount_Entrust));
            }
            autoPriceFlag = false;
            setFokVisible(autoPriceFlag);
            selectCodeIndex(new PbCodeInfo(currentStock.MarketID, currentStock.ContractID));
            buyOrderType = 201;
            applyRecordLayout(currentStock);
        } else {
            updateHoldInfo();
        }
        if (currentStock != null) {
            // Without a current stock, decimalDigits keeps its previous value.
            decimalDigits = currentStock.PriceDecimal;
        }
    }

    private void dismissPopup() {
        if (positionPanel != null) {
            positionPanel.refresh();
        }
    }

    public void resetOrderForm() {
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
        // orderMode comes from preferences and is used directly as an index, so it must stay
        // within marketOrderLabels.
        applyModeName(ConditionOrderPopup.marketOrderLabels[orderMode]);
        updateHoldInfo();
        int nDefaultCount_Entrust = PbPreferenceEngine.getInstance().getInt(
                "MySettingConfig", "DefaultOrderCount_GJS", 1);
        amountEdit.setText(String.valueOf(nDefaultCount_Entrust));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            // The position-label layout depends on openOrderType, so each of these three cases
            // refreshes the labels after setting it.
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
                // 201 and 202 toggle the two views in opposite directions. 200 leaves their
                // enabled state unchanged.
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

    private void requestTickData() {
        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("4", "-1", false);
        jsonObject.put("5", String.valueOf(rowCount), false);
        jsonObject.put("6", "1", false);
        String strParams = jsonObject.getString();
        if (hqModule.mModuleObj != null && currentStock != null) {
            // The tick request ID goes in slot 3 and the subscription ID in slot 1, so
            // pendingRequestIds2 needs at least four entries.
            pendingRequestIds2[3] = ((PbHQService) hqModule.mModuleObj).HQQueryTick(accountIndex, accountSubIndex, currentStock.MarketID, currentStock.ContractID, strParams);
        }
    }

    /**
     * Adds entries to the caller's list when one is given. Duplicate codes from the current code,
     * holdings and self-selected stocks are all sent as they are.
     */
    private void subscribeQuotes(PbCodeInfo code, ArrayList<PbCodeInfo> codes) {
        if (codes == null) {
            codes = new ArrayList<>();
        }
        if (code != null) {
            // currentCode changes only when a code is passed.
            currentCode = code;
            codes.add(code);
        }
        // Replaces countBuffer as a side effect; refreshTotalValue later reads this same data.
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
        jsonObject.put("1", jsonArray.getString(), true);
        String strParams = jsonObject.toJSONString();
        // Nothing is subscribed while the HQ module object is absent, and the stored request ID
        // then keeps its old value.
        if (hqModule.mModuleObj != null) {
            pendingRequestIds2[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(accountIndex, accountSubIndex, 0, strParams);
        }
    }
}
