package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class OrderEntryFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    private PbCodeInfo currentCode = null;
    private PbStockRecord currentStock = null;
    /**
     * 203 is automatic open with net-position split, 204 is open and 205 is close. Only 203 goes
     * through the split path in submitOrder.
     */
    private int openOrderType = 203; // 203-自动开仓 204-开仓 205-平仓
    private float priceStep = 0.0001F; // 委托价格最小变动单位
    private int decimalDigits = 4; // 合约精度
    private String entrustPrice;  //下单价格
    private int minVolume = 1;
    /**
     * -1 means custom price. 0, 1 and 2 are quoted modes, where a zero quote blocks the order.
     */
    private int orderMode = -1; //-1:自定义

    private ImageView arrowIcon;
    private boolean chaoYiMode = false;
    private String marketPriceText;

    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;

    private EditText priceEdit;
    private EditText amountEdit;

    /**
     * '0' means buy and '1' means sell. This value is set by submitOrder and copied into entrust
     * records as mMMLB.
     */
    private char orderDirection;
    /**
     * '0' means open and '1' means close. This value is copied into entrust records as mKPBZ.
     */
    private char openCloseFlag;

    private AlertDialogBuilder alertDialog;

    public PbTradeLocalRecord closeRecord;// 平今
    public PbTradeLocalRecord firstRecord;// 平仓
    public PbTradeLocalRecord localFlatRecord;// 开仓

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.qq_reduceprice:
            case R.id.qq_addprice: {
                if (currentStock != null) {
                    String strValue;
                    // In custom mode the user's own price is stepped. In the other modes, or in
                    // chaoYiMode, the step starts from the quoted price for the matching side: '1'
                    // when adding, '0' when reducing.
                    if (orderMode == -1 && !chaoYiMode) { //自定义时，直接读取委托价输入框最新价格
                        strValue = priceEdit.getText().toString();
                    }
                    else{
                        strValue = getQuantityText(id == R.id.qq_addprice ? '1' : '0', id == R.id.qq_addprice);
                        if (strValue.isEmpty()) {
                            Toast.makeText(hostActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    boolean bAdd = true;
                    if (id == R.id.qq_reduceprice)
                        bAdd = false;
                    // The price is moved by one priceStep and formatted to decimalDigits places.
                    // For example, 3.1250 with step 0.0001 and add gives 3.1251.
                    String strPrice = QuoteFormatter.adjustAndFormat(strValue, priceStep, bAdd, decimalDigits);
                    priceEdit.setText(strPrice);
                    // Any manual price step switches back to custom mode, so the quote no longer
                    // overwrites the edited price.
                    orderMode = -1;
                    setOrderModeIndex(orderMode);
                    updateHoldInfo();
                    clearHoldCounts();
                    // This schedules a price check 100 ms after the edit.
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

                        if (value < 0) {
                            amountEdit.setText("0");
                            return;
                        }

                        // The amount is stepped down by minVolume and floored at 0. For example, 1
                        // with minVolume 5 becomes 0.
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

                        // There is no upper bound here. The amount grows by minVolume on each tap.
                        value += minVolume;
                        amountEdit.setText("" + value);
                    }
                }
                break;
            }
            case R.id.order_buy_in_open:
                submitOrder(100);
                break;
            case R.id.order_sell_in_open:
                submitOrder(101);
                break;
            case R.id.zq_jy_iv_hq_detail:
            {
                // Without a cloud token, and with registration login required for the quote detail
                // page, the register page opens instead of the quote detail.
                if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
                        &&PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false))
                {
                    CloudCertifyManager.getInstance().openRegisterPage(false);
                }
                else
                {
                    if (currentCode != null && currentCode.ContractID != null && currentCode != null && !currentCode.ContractID.isEmpty() && currentCode.MarketID != 0) {
                        PbNameTable nt = PbHQDataManager.getInstance().getNameTable(currentCode.MarketID);
                        if (nt != null) {
                            PbNameTableItem item = new PbNameTableItem();
                            // The name-table item supplies the market, code and group flag that
                            // the detail page needs. "hideflag" is always sent as "1".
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
                trackPageEnter();
                break;
        }
    }


    public void onPriceChanged(String strCode) {
        // The order mode is refreshed before the contract is reloaded, so the reload runs against
        // the refreshed mode.
        refreshOrderMode(false);

        onContractChanged(strCode, true, false);
    }

    private void submitOrder(int entrustType) {
        if (currentStock == null) {
            return;
        }
        // Any order attempt counts as activity, which keeps the trade session online.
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

                // 203 sends the order through the automatic net-position split. 204 and 205 only
                // set the open or close flag on a single order. Spot markets ignore openOrderType
                // entirely.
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
        // Plain orders take a single confirmation dialog. The else branch handles 203, which may
        // produce up to three separate orders.
        if (!isCloseStrategy) {
            String price = getQuantityDisplay(orderDirection);
            // In the quoted price modes (0, 1 and 2) the displayed price comes from quotes, so a
            // zero value means no quote is available yet and the order is refused.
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
            // A "市价" display is replaced by marketPriceText when that text is present, so the
            // entrust carries the market-price value rather than the label.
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
                // The single dialog instance is reused. Dismissing it and then calling reset
                // clears the previous order's rows before the new content is set.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                } else {
                    alertDialog = new AlertDialogBuilder(getHostActivity()).init();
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

            // This must run before closeRecord, firstRecord and localFlatRecord are read below,
            // because it fills in those three parts from the requested order.
            splitOrderRecords(autoCz);

            boolean bConfirmOrder = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
            if(!bConfirmOrder)
            {
                // Without confirmation, each non-empty part is sent at once in the order
                // close-today, close, open.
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

                // If the split produced no positive part, the unsplit order is sent as a single
                // entrust, so the request is never silently dropped.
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
                    alertDialog = new AlertDialogBuilder(getHostActivity()).init();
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
        // Bit 2 marks a close-today part, bit 1 a close part and bit 0 an open part, so mask 6 is
        // close-today plus close, 5 is close-today plus open, 3 is close plus open, and 4, 2 and 1
        // are single parts.
        int mask = 0;
        PbTradeLocalRecord autoCzOne = new PbTradeLocalRecord();
        PbTradeLocalRecord autoCzTwo = new PbTradeLocalRecord();
        // Each split quantity must parse as a plain integer, because Integer.valueOf throws
        // NumberFormatException on text like "2.0" or an empty string. A quantity of zero or less
        // leaves that part out of the dialog.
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
            // The parts are copied into fresh records, so the confirm button submits what was
            // shown even if the shared split records are replaced before the user taps it.
            autoCzOne.clear();
            autoCzTwo.clear();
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
            // Dividing by 100000 groups update times into trend buckets. Pushes in the same bucket
            // merge into the last record.
            trendRecord.time = stockRecord.HQRecord.nUpdateTime / 100000;
            trendRecord.volume = stockRecord.HQRecord.currentCJ;
            trendRecord.now = stockRecord.HQRecord.nLastPrice;

            int records = trendRecords.size();
            //增量到的推送数据可能是之前的数据,需要过滤一下
            if (records == 0 || trendRecord.time >= trendRecords.get(records - 1).time) {
                if (records == 0 || trendRecord.time > trendRecords.get(records - 1).time) {
                    // Growth is capped: new buckets are added only while the list holds at most
                    // 1500 records, so it stops at 1501.
                    if (records <= 1500) {
                        trendRecords.add(trendRecord);
                    }
                } else if (trendRecord.time == trendRecords.get(records - 1).time) {
                    PbTrendRecord localTrendRecord = trendRecords.get(trendRecords.size() - 1);
                    // Within the same bucket, volumes accumulate and the latest price replaces the
                    // old one.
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
            // Deal records keep time at a finer grain than trend records: the update time divided
            // by 1000.
            dealRecord.time = stockRecord.HQRecord.nUpdateTime / 1000;
            dealRecord.now = stockRecord.HQRecord.nLastPrice;
            dealRecord.totalVolume = stockRecord.HQRecord.volume;
            dealRecord.ccl = stockRecord.HQRecord.dOpenInterest;
            dealRecord.inoutflag = (byte) stockRecord.HQRecord.nTradeDirect;
            // The first deal is recorded only when the total volume is nonzero. Its volume is
            // taken from currentCJ, since there is no earlier total to subtract.
            if (dealRecords.size() == 0) {
                if (stockRecord.HQRecord.volume != 0) {
                    dealRecord.volume = stockRecord.HQRecord.currentCJ;
                    dealRecords.add(dealRecord);
                }
            } else {
                // A tick counts as a new deal only when the total volume has risen. Its volume is
                // the increase, for example 1250 - 1200 = 50. Equal or smaller totals are ignored.
                if (dealRecord.totalVolume > dealRecords.get(dealRecords.size() - 1).totalVolume) {
                    dealRecord.volume = dealRecord.totalVolume - dealRecords.get(dealRecords.size() - 1).totalVolume;
                    dealRecords.add(dealRecord);
                }
            }
        }
    }

}
