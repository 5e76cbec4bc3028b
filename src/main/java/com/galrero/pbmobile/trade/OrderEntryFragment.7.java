package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;

public class OrderEntryFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    class CursorEndWatcher implements TextWatcher
    {
        private EditText editText;
        private TextView textView;

        public CursorEndWatcher(EditText editText, TextView textView)
        {
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Keeps the cursor at the end after every change. Calling setSelection does not modify
            // the text, so this does not re-trigger the watcher.
            int currentIndex = this.editText.getText().length();
            this.editText.setSelection(currentIndex);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
        {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
        {

        }
    }

    private int accountIndex;
    private int accountSubIndex;

    private PbStockRecord currentStock = null;
    private float priceStep = 0.0001f;
    private int decimalDigits = 4;
    private int orderMode = -1;
    private boolean chaoYiMode = false;//超一

    private EditText priceEdit;
    private TextView priceLabel;
    private TextView maxQuantityView;

    public PbTradeLocalRecord firstRecord;//开仓记录
    public PbTradeLocalRecord closeRecord;//平仓记录
    public PbTradeLocalRecord localFlatRecord;//平普通仓数据
    private JSONObject dataMap;

    private PbAutoScaleTextView contractNameText;

    private int[] pendingRequestIds2;
    private AlertDialogBuilder alertDialog;

    private void showCancelConfirm(int selectedItem)
    {
        PbJYDataManager.getInstance().resetOnlineTime();
        final PbTradeLocalRecord record = new PbTradeLocalRecord();
        JSONArray data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        // Indices past the end of the list are ignored. A negative selectedItem is not checked and
        // would reach data.get.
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
                // This self-assignment leaves mGDZH null on a fresh record, so the market lookup
                // below always supplies it.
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
                // A missing field counts as 0. The cancel quantity is field 130 minus field 113.
                // For example, 10 and 3 give 7, and the result can be negative if 113 is larger.
                int temp11 = (temp1 != null) ? (int) PbSTD.StringToValue(temp1) : 0;
                int temp22 = (temp2 != null) ? (int) PbSTD.StringToValue(temp2) : 0;
                record.mWTSL = String.valueOf(temp11 - temp22);
                final String extraField = currentRecord.getAsString("44");

                if (record.mGDZH == null)
                {
                    record.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(record.mMarketCode);
                }

                // One dialog instance is reused across cancels, and it is reset or created before
                // its content is replaced.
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
                // When the confirmation preference is off, the cancel request is sent immediately
                // without showing a dialog. The request id is stored in slot 12 so the response
                // can be matched to it.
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

    private String getColumnValue(int selectedItem, PbStockRecord stock, char mmlb, boolean forBuyOrderRecord)
    {
        String value = "";

        switch (selectedItem)
        {
            case 0://买价 or 卖价
            {
                // Buy-order records read one preference and other records read another. When that
                // preference is set, the best bid or ask is shifted by one price step.
                boolean thisTimeQuanPing = forBuyOrderRecord ? PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false) : PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);
                if (mmlb == '1')
                {//委买
                    value = QuoteFormatter.getFieldTextOf(stock, 72);
                    if (thisTimeQuanPing)
                    {
                        value = QuoteFormatter.adjustAndFormat(value, priceStep, false, decimalDigits);
                    }
                }
                else
                {//委卖
                    value = QuoteFormatter.getFieldTextOf(stock, 73);
                    if (thisTimeQuanPing)
                    {
                        value = QuoteFormatter.adjustAndFormat(value, priceStep, true, decimalDigits);
                    }
                }
            }
            break;
            case 1://最新价
            {
                value = QuoteFormatter.getFieldTextOf(stock, 5);
            }
            break;
            // Case 2 takes the opposite side to case 0: a buy uses field 73 and a sell uses field
            // 72.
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
     * When the primary quote field is empty, the other side's field is used instead. In chaoYi
     * mode the chosen price is shifted one priceStep toward the order side. With no mode selected,
     * the text already in the price box is returned. The result is empty when currentStock is
     * null.
     */
    private String getQuantityText(char mmlb, Boolean isClearMode)
    {
        String frontText = "";
        if (currentStock != null)
        {
            // Outside chaoYi mode, any orderMode from 0 to 4 reads quote fields directly. A value
            // of -1 falls through to the price box.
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
     * A quote that is null, empty or "----" becomes "0" instead of being adjusted. In chaoYi mode,
     * any orderMode other than 0 to 2 leaves the text empty.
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
                        // An unrecognised mode shows the market-order label instead of a price.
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
                frontText = priceEdit.getText().toString();
            }
        }
        return frontText;
    }

    private void refreshPriceUnit()
    {
        // The step falls back to 0.0001 whenever no matching entry is found, so a step left over
        // from a previous contract is not kept.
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

                        // An entry matches only when both its converted quote code and its trade
                        // market equal the current contract's. Only the first match is used.
                        if (hqMarket.toString().equalsIgnoreCase(currentStock.ContractID) && market.equalsIgnoreCase(tradeMarket))
                        {
                            stepOption.getAsString("280");
                            String priceStepStr = stepOption.getAsString("245");
                            // The step display shows the value with trailing zeros and the dot
                            // removed, and the same text is written to both labels.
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
        // All three output records are reset and given "0" quantities first, so no values from an
        // earlier split can leak into this one.
        firstRecord.clear();
        closeRecord.clear();
        localFlatRecord.clear();
        firstRecord.mWTSL = "0";
        closeRecord.mWTSL = "0";
        localFlatRecord.mWTSL = "0";

        int firstIndexWTSL = 0;//开仓委托数量
        int closeIndexWTSL = 0;//平仓委托数量

        // When dataMap is null, no record gets a code or a price. Only the quantities below are
        // set, and all of them go to flat.
        if (dataMap != null)
        {
            JSONArray dataArray = (JSONArray) dataMap.get("data");
            // When the position list has no "data" array, the whole order is copied to the flat
            // record and the method returns early. The quantity rounding below is skipped on this
            // path.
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
            // The loop never breaks, so when several rows match, the last one wins. Its quantity
            // replaces the earlier ones rather than being added to them.
            for (index = 0; index < optionCount; index++) {
                JSONObject tempRecord = (JSONObject) dataArray.get(index);

                String code = tempRecord.getAsString("63");
                String market = tempRecord.getAsString("54");
                String pzlx = tempRecord.getAsString("112");
                // The matched position must face the opposite side of the order. A buy ('1') looks
                // for rows whose field 112 starts with '0'; any other side looks for rows starting
                // with '1'. pzlx.charAt(0) throws if field 112 is missing or empty on a row whose
                // code and market already match.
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
                        // Only a flag value of '1' selects the close path. A value of '2', a
                        // missing field, or any other character falls through to the open path.
                        boolean isUseTodayPosiNum = (pjpcbz == '2') ? false : ((pjpcbz == '1') ? true : false);
                        if (isUseTodayPosiNum)
                        {
                            boolean isRongQuanFlag = (PbSTD.StringToValue(tempRecord.getAsString("112")) == 0);
                            closeRecord.mWTPrice = orderRecord.mWTPrice;
                            localFlatRecord.mWTPrice = orderRecord.mWTPrice;

                            String djsl = tempRecord.getAsString("137");
                            // "-99999999" marks an unknown available quantity. It is then rebuilt
                            // as total position minus frozen quantity, floored at 0. For example,
                            // a total of 10 with 12 frozen gives 0, not -2. Any other value is
                            // parsed directly, and a non-numeric value throws.
                            if (djsl.equalsIgnoreCase("-99999999")) {
                                int freezeNumber = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isRongQuanFlag, 0);
                                String totalPosiNumber = tempRecord.getAsString("135");//总的仓位数量
                                int openNumber = Integer.valueOf(totalPosiNumber) - freezeNumber;
                                if (openNumber < 0) {
                                    openNumber = 0;
                                }
                                djsl = PbSTD.IntToString(openNumber);
                            }

                            // This path fills only closeRecord. firstRecord keeps its cleared
                            // price and flags from the top of the method.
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

                            // This path fills only firstRecord. closeRecord stays cleared, so
                            // closeIndexWTSL remains 0.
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
                        // The market cannot tell today's positions from earlier ones, so the whole
                        // available quantity is treated as open quantity.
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

            // When no row matches, the order passes through unchanged as an ordinary flat order.
            // The quantity set here is overwritten further down with the same value.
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

        // The order quantity is split across three records: close first, then open, then whatever
        // is left goes to the ordinary flat record. Integer.valueOf throws on a null or
        // non-numeric mWTSL, so the caller must supply a whole-number string.
        int maxOrderNumber = Integer.valueOf(orderRecord.mWTSL);

        // When the held quantities exceed the order, close keeps priority and open gets only the
        // remainder. For example, an order of 5 with close 3 and open 4 becomes close 3 and open
        // 2, which leaves flat at 0. An order of 2 with close 3 becomes close 2 and open 0.
        if (maxOrderNumber < closeIndexWTSL + firstIndexWTSL) {
            if (maxOrderNumber > closeIndexWTSL) {
                firstIndexWTSL = maxOrderNumber - closeIndexWTSL;
            }
            else {
                closeIndexWTSL = maxOrderNumber;
                firstIndexWTSL = 0;
            }
        }
        // After the clamp above, flatNumber is never negative. With the figures from the first
        // example (order 10, close 3, open 4), nothing is clamped and flat gets 10 - 3 - 4 = 3.
        int flatNumber = maxOrderNumber - closeIndexWTSL - firstIndexWTSL;

        closeRecord.mWTSL = String.valueOf(closeIndexWTSL);
        firstRecord.mWTSL = String.valueOf(firstIndexWTSL);
        // These three writes always run, so mWTSL is overwritten even on the path where no
        // matching position was found. There, close and open are both 0, so flat receives the full
        // order quantity.
        localFlatRecord.mWTSL = String.valueOf(flatNumber);
    }
}
