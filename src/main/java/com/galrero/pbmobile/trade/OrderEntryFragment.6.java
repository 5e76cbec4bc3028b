package com.galrero.pbmobile.trade;

import android.os.Message;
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
import com.galrero.pbmobile.customui.AlertDialogBuilder;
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

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 下单界面
 */
public class OrderEntryFragment extends BaseFragment implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView selfStockBtn;
    private TextView positionBtn;
    private TextView codeBtn;
    /**
     * This holds -1 when no position row is selected.
     */
    private int selectedIndex = -1;
    private ArrayList<PbCodeInfo> codeList;
    private int accountIndex;
    private int accountSubIndex;

    class CursorEndWatcher implements TextWatcher {
        private EditText editText;
        private TextView textView;

        public CursorEndWatcher(EditText editText,TextView textView) {
            this.editText = editText;
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

       /**
        * Moving the cursor after every edit keeps typing appended at the end, even after setText
        * replaces the contents.
        */
       @Override
        public void afterTextChanged(Editable s) {
            // 光标始终置于末尾
            int position = editText.getText().length();
            editText.setSelection(position);
        }
    }


    private AlertDialogBuilder alertDialog;
    public PbTradeLocalRecord buyRecord;
    public PbTradeLocalRecord localCancelRecord;
    private JSONObject dataMap;

    /**
     * The deal lists and trend records are cleared first, so that data from the previously
     * selected contract does not remain shown.
     */
    private void fillFromSelfStock(int position){
        clearDealLists();
        clearTrendRecords();
        ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();

        ArrayList<PbCodeInfo> convertSelfStockList = new ArrayList<>();

        // A self stock is added once per matching codeList entry, so duplicates in codeList
        // produce duplicate rows.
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

        // The position indexes the filtered list, which keeps only self stocks that also appear in
        // codeList, not the raw self-stock list. An out-of-range position does nothing.
        if(position < convertSelfStockList.size())
        {
            PbCodeInfo codeInfo = convertSelfStockList.get(position);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);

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
                        // The position is treated as DuoFang only when field "112" parses to
                        // exactly 0.0f. Any other value, including an unparsable one if
                        // StringToValue yields non-zero, counts as the opposite side.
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
                            // When KPBZ is '2' or any char other than '1', ishold stays 0 and
                            // GetDJSL is used. Only '1' selects GetJCDJSL.
                            if(ishold == 0)
                            {
                                DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                            }
                            else {
                                DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                            }

                            // The available quantity is the hold count minus the frozen count,
                            // clamped at zero. For example, 10 held and 3 frozen gives 7, and 2
                            // held and 5 frozen gives 0. Integer.valueOf throws
                            // NumberFormatException if the "135" field is not an integer string.
                            int keyNumber = Integer.valueOf(member.getAsString("135")) - DJSL;
                            if (keyNumber < 0) {
                                keyNumber = 0;
                            }
                            sl = PbSTD.IntToString(keyNumber);
                        }
                        int finalCount = (int) PbSTD.StringToValue(sl);
                    }
                }

                // A quantity of "0" clears the field instead of showing 0. If no position row
                // matches, sl stays "0" and the field is also cleared.
                if(sl.equalsIgnoreCase("0"))
                {
                    onPriceChanged("");
                }
                else
                {
                    onPriceChanged(sl);
                }

                // Quotes are subscribed only when the position list exists. Otherwise only the
                // current option is changed.
                subscribeQuotes(codeInfo, null);
            }
        }
    }

    private void fillFromPosition(int position)
    {
        clearDealLists();
        clearTrendRecords();
        PbStockRecord record = new PbStockRecord();
        String sl = "0";
        JSONArray configList = (JSONArray) dataMap.get("data");
        if(configList != null)
        {
            // A position past the end of the list is ignored. An empty list rejects every
            // position, because size - 1 is -1.
            if(position > configList.size() - 1)
            {
                return;
            }

             // Tapping the same row twice toggles the selection off, giving -1. Tapping any other
             // row selects that row.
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

                // This uses the same rule as the self-stock path. For example, a hold of 10 with 3
                // frozen yields "7", and a frozen count above the hold yields "0".
                int keyNumber = Integer.valueOf(member.getAsString("135")) - DJSL;
                if (keyNumber < 0) {
                    keyNumber = 0;
                }
                sl = PbSTD.IntToString(keyNumber);
            }

            StringBuffer ContractCode = new StringBuffer();
            short HQMarketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, contractCode, ContractCode, null);
            PbCodeInfo codeInfo = new PbCodeInfo();
            // If quote data for the mapped code exists, its IDs are used. Otherwise the mapped
            // market and code are used directly, so a current option is always set.
            if (PbHQDataManager.getInstance().getHQData_Other().getData(record, HQMarketID, ContractCode.toString(), false)) {
                codeInfo.ContractID = record.ContractID;
                codeInfo.MarketID = record.MarketID;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }else {
                codeInfo.ContractID = ContractCode.toString();
                codeInfo.MarketID = HQMarketID;
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            }

            // Filling from a position sends the saved default order count, not the available
            // quantity computed above. The count defaults to 1.
            int defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
            String raw_order_count = String.valueOf(defaultOrderCount);
            onPriceChanged(raw_order_count);

            subscribeQuotes(codeInfo, null);
        }
    }

    private void fillFromCodeList(int position) {
        // A position outside codeList is ignored.
        if (position < 0 || position >= codeList.size()) {
            return;
        }
        PbCodeInfo codeInfo = codeList.get(position);
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        onPriceChanged("");
        queryTrend();
        subscribeQuotes(codeInfo, null);
    }

    private void handleCloseAllMessage(Message msg)
    {
        // The online timer is reset at the start, so an order action keeps the session alive even
        // when it returns early.
        PbJYDataManager.getInstance().resetOnlineTime();

        int position = msg.arg1;

        if(dataMap != null)
        {
            JSONArray configList = (JSONArray) dataMap.get("data");
            if (configList != null) {
                // An out-of-range position from msg.arg1 is ignored. Negative values are not
                // rejected here.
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

                    // The display name falls back to the contract code when field "64" is null or
                    // empty.
                    String qianChang = member.getAsString("64");
                    if (qianChang == null || qianChang.isEmpty()) {
                        qianChang = member.getAsString("63");
                    }

                    member.getAsString("136");

                    String contractCode = member.getAsString("63");
                    String marketCode = member.getAsString("54");

                    String raw_quantity = member.getAsString("137");
                    if (raw_quantity.equalsIgnoreCase("-99999999")) {
                        int DJSL = 0;
                        // When currentJC is 0, the frozen count comes from GetDJSL. Otherwise
                        // GetJCDJSL is used. currentJC is 1 only when field "503" starts with '1'.
                        if(currentJC == 0)
                        {
                            DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                        }
                        else {
                            DJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(contractCode, marketCode, isDuoFangOrder, 0);
                        }

                        // The close-all quantity falls back to the hold minus the frozen count,
                        // floored at 0, when field "137" carries the -99999999 marker. For
                        // example, 5 held and 2 frozen gives a quantity of "5" minus "2", which is
                        // "3".
                        int holdNumber = Integer.valueOf(member.getAsString("135")) - DJSL;
                        if (holdNumber < 0) {
                            holdNumber = 0;
                        }
                        raw_quantity = PbSTD.IntToString(holdNumber);
                    }

                    // buyRecord is a shared field. Clearing it here means any earlier content is
                    // gone even if the method returns early on a price error.
                    buyRecord.clear();

                    JSONObject item = (JSONObject) ((JSONArray) dataMap.get("data")).get(position);
                    String itemContractCode = item.getAsString("63");
                    String itemMarketCode = item.getAsString("54");

                    buyRecord.mMarketCode = itemMarketCode;
                    buyRecord.mStockCode = itemContractCode;

                    // 平仓方向与持仓方向相反
                    String currentMMLB;
                    // Only a leading '0' in field "112" counts as the first direction. Any other
                    // first char takes the else branch. charAt(0) throws if the string is empty.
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
                    // Modes 0, 1 and 2 are the ones checked for a zero price. Any other mode
                    // passes weituoStr through unchecked.
                    if (kjfsMode == 0 || kjfsMode == 2 || kjfsMode == 1) {
                        float price_float = PbSTD.StringToValue(weituoStr);
                        // A price that parses to zero aborts the whole close-all before any record
                        // field other than code, market and MMLB is written. buyRecord has already
                        // been cleared by this point.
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

                    // The KPBZ written to the order is inverted from the one read: a read value of
                    // '1' (currentJC 1) sends '2', and anything else sends '1'.
                    if(currentJC != 0)
                    {
                        buyRecord.mKPBZ = '2';
                    }else
                    {
                        buyRecord.mKPBZ = '1';
                    }

                    // pricetemp only affects the dialog text. mWTPrice keeps the bare price
                    // without the suffix.
                    String pricetemp = weituoStr;
                    if (buyRecord.mBDFlag == 1) {
                        pricetemp = pricetemp + " 备兑";
                    }

                    String AccountWithMarketCode = itemMarketCode;

                    String GDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(AccountWithMarketCode);
                    String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(AccountWithMarketCode);

                    buyRecord.mGDZH = GDZH;
                    buyRecord.mXWH = XWH;
                    buyRecord.mSJType = '0';

                    // When the setting is off, the order goes out at once with no dialog. The
                    // default is true, which means confirm first.
                    boolean needPwdConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
                    if (!needPwdConfirm) {
                        submitRecordOrders(buyRecord, true);
                    }
                    else
                    {
                        // One dialog instance is reused. If one exists, it is dismissed and then
                        // reset before new content is set, so that content from the previous order
                        // is not shown.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        } else {
                            alertDialog = new AlertDialogBuilder(getAttachedActivity()).init();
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

    private void handleReverseMessage(Message msg) {

        PbJYDataManager.getInstance().resetOnlineTime();

        int position = msg.arg1;

        if(dataMap != null)
        {
            JSONArray configList = (JSONArray) dataMap.get("data");
            if (configList != null) {
                // The same bound check as close-all is applied. Only positions at or beyond the
                // list size return early.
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

                        // The reverse order uses this one quantity for both the closing leg and
                        // the opening leg, so both legs get the same count.
                        int holdNumber = Integer.valueOf(member.getAsString("135")) - DJSL;
                        if (holdNumber < 0) {
                            holdNumber = 0;
                        }
                        raw_quantity = PbSTD.IntToString(holdNumber);
                    }

                    // Both shared records are cleared before refilling, so leftovers from a
                    // previous reverse cannot leak into this one.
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
                    // The opening leg repeats the closing leg's MMLB, so both legs trade in the
                    // same buy or sell direction. This matches the existing comment.
                    // localCancelRecord.mMMLB is set only for '0' or '1'.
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
                        // If either leg's price is zero, the reverse is aborted as a whole, so
                        // neither leg is sent.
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

                    // This uses the same inversion as close-all. Only the closing leg carries this
                    // flag. The opening leg is always sent with '0'.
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
                        alertDialog = new AlertDialogBuilder(getAttachedActivity()).init();
                    }

                    alertDialog.resetContent();

                    // The current account index is read before the dialog opens. The confirm
                    // button later uses this captured value, not the value at click time.
                    int currentZHIndex = PbJYDataManager.getInstance().getCurrentCid();
                    boolean needPwdConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);

                    if (!needPwdConfirm) {
                        GjsKjfsManager.getInstance().setRecords(buyRecord, localCancelRecord);
                        GjsKjfsManager.getInstance().startReverse(accountIndex , accountSubIndex, currentZHIndex, messageHandler);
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
                                // The records are handed over only on confirm, so cancelling
                                // leaves GjsKjfsManager untouched.
                                GjsKjfsManager.getInstance().setRecords(buyRecord, localCancelRecord);
                                GjsKjfsManager.getInstance().startReverse(accountIndex , accountSubIndex,currentZHIndex, messageHandler);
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

}
