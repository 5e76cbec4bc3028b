package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.ConditionOrderPopup;
import com.galrero.pbmobile.customui.DigitKeyboard;
import com.galrero.pbmobile.customui.LetterKeyboard;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;

import java.util.ArrayList;

public class OrderEntryFragment  extends BaseFragment implements View.OnClickListener ,
        View.OnTouchListener, AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener
{
    private View    addPriceView;
    private View    buyButton;

    private TextView  directionView;    // 合约代码键盘输入

    private EditText priceEdit;
    private EditText amountEdit;

    private ConditionOrderPopup modePopup;

    private DigitKeyboard confirmDialog;   // 数字输入键盘弹窗

    private LetterKeyboard letterDialog;   // 字母输入键盘弹窗

    private CountKeyboardPopup2  countDialog; // 数量键盘弹窗

    private PriceKeyboard amountKeypad;   // 价格软键盘

    private TextView availableFundsLabel;

    private JSONObject dataMap;

    private JSONArray entrustListData;
    private JSONObject fundData;

    /**
     * Once set by the over-price key it stays true in the code shown, and it makes digit, point
     * and delete keys replace or clear the price.
     */
    private boolean  chaoYiMode = false; // 是否在超价的模式

    public boolean  autoPriceFlag = false; // FOK 选中状态
    public boolean  amountEdited = false; // FAK 选中状态

    /**
     * -1 means manual entry, while 0, 1 and 2 select the preset price modes that match
     * marketOrderLabels indexes.
     */
    private int     orderMode = -1; // 当前价格模式, -1 为手动输入价格
    private int     minVolume = 1;  // 输入框份额加减的时候
    /**
     * 201 and 202 are the two values chosen from the "mmlb" argument for long/short markets.
     */
    private int     buyOrderType = 201;
    private int     accountIndex;
    private int     accountSubIndex;

    private int[]   holdCounts;
    private int[]   countValues;

    private JSONObject countBuffer;

    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjRecords;

    public PbTradeLocalRecord buyRecord;
    public PbTradeLocalRecord localCancelRecord;
    public PbTradeLocalRecord firstRecord;
    public PbTradeLocalRecord closeRecord;
    public PbTradeLocalRecord localFlatRecord;

    public ArrayList<String> selectedNames;
    public ArrayList<Integer> pendingRequestIds;

    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;

    LinearLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void initPage() {
        // Without arguments, or with market 0 or no contract code, the current option and the buy
        // order type are left unchanged, so buyOrderType keeps its default of 201.
        Bundle bundle = getArguments();
        if ( bundle != null ) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = bundle.getShort("STOCK_MARKET");
            codeInfo.ContractID = bundle.getString("STOCK_CODE");
            if ((codeInfo.MarketID != 0) && (codeInfo.ContractID != null))
            {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                // The "mmlb" flag defaults to true, and it only matters for markets that
                // MarketTypeUtil.isLongShortMarket accepts: true gives 201 and false gives 202.
                boolean bIsDuoTou = bundle.getBoolean("mmlb", true);
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                if (nameTable != null)
                {
                    PbNameTableItem itemData = new PbNameTableItem();
                    // The item is filled by the name table; if no entry matches, the long/short
                    // check runs on whatever values the empty item holds.
                    nameTable.getItemData(itemData, codeInfo.MarketID, codeInfo.ContractID);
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

        // Buffers are rebuilt on every initPage, so anything stored in them earlier is dropped.
        holdCounts = new int[20];
        pendingRequestIds = new ArrayList<Integer>();
        countValues = new int[4];

        countBuffer = new JSONObject();
        dataMap = new JSONObject();
        fundData = new JSONObject();

        entrustListData = new JSONArray();

        accountIndex = 802201;
        accountSubIndex = 802201;

        hqModule = new PbModuleObject();
        // Both modules are looked up by name with index 0 and filled into fresh holder objects.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ",0, hqModule);

        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade",0,tradeModule);

        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();

        uiId = 802201;

        // The trade records are created only when missing, so records assigned from outside before
        // initPage survive it.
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

        // The step for the quantity plus and minus buttons comes from the user's settings and
        // defaults to 1.
        minVolume = PbPreferenceEngine.getInstance().getInt("MySettingConfig","DefaultOrderCount_AddNum_GJS", 1); //份额默认加1

        loadZjRecords();
        loadGoldCodes();

        // The parent initPage runs last, after every field above is set, so anything it calls can
        // rely on them.
        super.initPage();
    }

    private View.OnClickListener priceKeyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.pb_key_fak:
                {
                    // FAK and FOK exclude each other: enabling FAK turns FOK off and hides it,
                    // while pressing FAK again only turns FAK off and leaves FOK as it is.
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
                    // Mirror of the FAK key: enabling FOK clears FAK, and a second press only
                    // clears FOK.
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
                    // Each preset price key sets the mode index, shows the matching label from
                    // ConditionOrderPopup.marketOrderLabels, refreshes hold info, resets the hold
                    // counts and schedules a price check 100 ms later; the three presets differ
                    // only in index 0, 1 or 2.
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
                    // The over-price key does nothing unless the price keypad reports that
                    // over-price is enabled; the early return skips the hold refresh and the
                    // delayed price check.
                    if (amountKeypad.isSuperPriceEnabled()) {
                        if ( !chaoYiMode ) {
                            chaoYiMode = true; // 处于超价模式
                        }

                        // The label is picked from the current price mode, so the over-price mode
                        // reuses whichever preset label is already in effect.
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
                    // A digit replaces the field instead of appending when the field is empty, a
                    // preset price mode is active or the over-price mode is on, so typing after
                    // choosing a preset starts a fresh manual price rather than extending the
                    // preset's text.
                    if ( priceEdit.getText().length() == 0 || orderMode != -1 || chaoYiMode ){
                        priceEdit.setText(digit);
                    } else {
                        if( digit != null ) {
                            String fullDigit = priceEdit.getText().toString() + digit;
                            priceEdit.setText(fullDigit);
                        }
                    }

                    // Any typed digit switches back to manual price entry (-1), both in the mode
                    // index and in the local field, so later keys append instead of replacing.
                    setOrderModeIndex(-1);
                    orderMode = -1;

                    availableFundsLabel.setText(hostActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));

                    // Typing a manual price resets the mode popup to its first entry and closes it
                    // if it is open, so the popup does not keep showing a preset that no longer
                    // applies.
                    if (modePopup != null) {
                        modePopup.setSelectedIndex(0);

                        if (modePopup.isShowing()) {
                            modePopup.dismiss();
                        }
                    }

                    // Manual entry re-enables the buy button and the add-price view.
                    buyButton.setEnabled(true);
                    addPriceView.setEnabled(true);

                    updateHoldInfo();

                    clearHoldCounts();

                    scheduleAutoPriceCheck(100L);
                }
                break;

                case R.id.btn_price_del: {
                    // While a preset mode or the over-price mode is active, delete wipes the whole
                    // field, because the shown text came from the mode and not from the user; in
                    // manual mode it removes only the last character.
                    if (orderMode != -1 || chaoYiMode) {
                        priceEdit.setText("");
                    } else {

                        // The length check keeps substring from being called with -1 on an empty
                        // field.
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
                    // The decimal point follows the same replace-or-append rule as the digits, so
                    // a point typed first gives a field of just "." until digits follow.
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

                    // String.valueOf on an int never returns null, so the check below always
                    // passes; the shown default is used when the preference key is absent.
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

                    // Quantity keys always append, including "00", so a quantity can start with
                    // zeros; no upper bound is checked here.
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
                    countDialog.dismiss();
                }
                break;

                case R.id.btn_count_del:
                {
                    // Guarding on length keeps substring from running on an empty quantity field.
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
                    // Letters, digits, space and the preset code blocks are all appended to the
                    // contract code text; when the field is empty the key text simply becomes its
                    // content.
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
                // Confirm and the switch key on each keyboard only dismiss that keyboard; the
                // entered text stays in place.
                case R.id.btn_zm_confirm:
                case R.id.btn_zm_123: // 关闭
                {
                    letterDialog.dismiss();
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
                    confirmDialog.dismiss();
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


                // These keys carry a multi-character block, which is appended as a whole like a
                // single key.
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

}
