/*
 * Screens options on a user-set condition made of seven fields: the underlying (`contractId`,
 * `marketId`, `contractName`), a call/put period, a percent range, a leverage choice and a
 * vitality choice. `onPreCreated` loads the condition from preferences as one "|"-joined string,
 * or writes defaults if none is saved, then copies it into the working fields and the views. The
 * radio groups, period grid, range seek bar and underlying picker each overwrite one working
 * field. Picking a period, a range or an underlying also pops a bubble above the bar with the
 * underlying's price moved by the range. Confirm joins the fields in the same order, saves them
 * and finishes; back finishes without saving.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.NameValuePair;
import com.galrero.pbmobile.customui.OptionPickerDialog;
import com.galrero.pbmobile.customui.PbStringListAdapter;
import com.galrero.pbmobile.hq.adapter.FilterGridAdapter;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbOptionFilterCondition;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情首页 期权 页面 期权标识 筛选条件设置 界面
 */
public class PbSaiXuanSettingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView
        .OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Working copy of the condition; the UI callbacks change these fields, and `saveCondition`
     * reads them only when confirm is pressed.
     */
    private String contractId = null;
    private short marketId = 0;
    private String contractName = null;
    /**
     * Grid position 0 to 5. Positions 0 to 2 are the call entries and 3 to 5 the put entries, so
     * every rise/fall choice below tests `filterPeriod < 3`.
     */
    private int filterPeriod = 0;
    /**
     * Range as a fraction, one of the six seek bar steps, e.g. 0.05 for 5%; `updateTipValue` uses
     * it as a multiplier.
     */
    public float stock_hq_zdf = 0;
    /**
     * Stored lever code: 3 means all, and 0, 1, 2 come from the buttons ganggan_1, ganggan_2,
     * ganggan_3 in that order, not from the button index.
     */
    public int stock_LeverId = 3;//显示所有杠杆倍数
    public int stock_Vitality = 0;//0可交易标的，1活跃标的

    private RadioGroup leverRadioGroup;
    private RadioGroup vitalityRadioGroup;
    private RadioButton leverOption0Button;
    private RadioButton leverOption1Button;
    private RadioButton leverOption2Button;
    private RadioButton leverOption3Button;
    private RadioButton vitalityOption0Button;
    private RadioButton vitalityOption1Button;
    private Button confirmButton;
    private TextView targetNameText;
    private TextView rangeTitleText;
    private LinearLayout targetSelectLayout;
    private GridView optionGridView;
    private FilterGridAdapter optionAdapter;
    private OptionPickerDialog targetPickerDialog;
    private ArrayList<String> targetNames;

    /**
     * Holds the condition as read in `updatePageName`; `saveCondition` builds its own local
     * instance and never writes to this one.
     */
    private PbOptionFilterCondition filterCondition;
    /**
     * ImageView：左返回键
     */
    private ImageView leftBackImage;

    /**
     * ImageView：右查询键
     */
    private ImageView rightSearchImage;

    /**
     * TextView：页面标题
     */
    private TextView titleText;

    private View titleBarView;

    private Context activityContext;
    // 标的（全部标的）
    private LinearLayout marketLayout;
    // 涨跌幅度seekBar
    private SeekBar rangeSeekBar;
    private RelativeLayout rangeLayout;

    /**
     * The order matters: views must be found before `applyConditionToViews` touches them, and
     * `updatePageName` must fill `filterCondition` before it is read.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_qq_saixuan);
        activityContext = this;
        targetNames = new ArrayList<>();
        findViews();
        updatePageName();
        applyConditionToViews();
    }

    /**
     * Preference key the condition is kept under; the futures-option screener keeps its own.
     */
    protected String conditionKey() {
        return "hq_query_condition";
    }

    /**
     * Quote data of the options screened.
     */
    protected PbHQDataQiQuan optionData() {
        return PbHQDataManager.getInstance().getHQData_QQ();
    }

    /**
     * Loads the saved condition. On first use the saved string is empty, so the defaults are
     * joined as "All|0|全部标的|4|0.05|3|0" (default period 4 is mid-term put) and written back.
     * Otherwise the seven fields are read back by position 1 to 7, in the same order that
     * `saveCondition` writes them.
     */
    private void updatePageName() {
        String queryCondition = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application",
                conditionKey(), "");
        filterCondition = new PbOptionFilterCondition();
        if (queryCondition.isEmpty()) {
            //无数据情况下，设置初始筛选条件
            filterCondition.setContractID("All");
            filterCondition.setMarketID((short) 0);
            filterCondition.setContractName("全部标的");
            filterCondition.setFilterPeriod((short) 4);//默认中期看跌
            filterCondition.setZDF((float) 0.05);//默认5%
            filterCondition.setLeverId((short) 3);//资金杠杆默认显示所有
            filterCondition.setVitality((short) 0);//活跃标的默认可交易标的
            //保持并使用此默认筛选条件
            String queryCon = filterCondition.getContractID()+"|"+
                    filterCondition.getMarketID()+"|"+
                    filterCondition.getContractName()+"|"+
                    filterCondition.getFilterPeriod()+"|"+
                    filterCondition.getZDF()+"|"+
                    filterCondition.getLeverId()+"|"+
                    filterCondition.getVitality();
            // Saving the defaults at once means the next load, here or by any other reader of this
            // key, takes the parse branch and gets the same values.
            PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", conditionKey(),
                    queryCon);
        } else {
            //有保存的筛选条件
            filterCondition.setContractID(PbSTD.GetValue(queryCondition, 1, '|'));
            filterCondition.setMarketID((short)PbSTD.StringToInt(PbSTD.GetValue(queryCondition, 2, '|')));
            filterCondition.setContractName(PbSTD.GetValue(queryCondition, 3, '|'));
            filterCondition.setFilterPeriod((short)PbSTD.StringToInt(PbSTD.GetValue(queryCondition,4, '|')));
            filterCondition.setZDF(PbSTD.StringToValue(PbSTD.GetValue(queryCondition,5,'|')));
            filterCondition.setLeverId((short)PbSTD.StringToInt(PbSTD.GetValue(queryCondition,6,'|')));
            filterCondition.setVitality((short)PbSTD.StringToInt(PbSTD.GetValue(queryCondition,7, '|')));
        }
    }
    /**
     * Copies the loaded condition into the working fields and sets each view to match. Stored
     * lever and vitality codes select their radio buttons; any other code leaves the groups as the
     * layout set them.
     */
    private void applyConditionToViews(){
        contractId = filterCondition.getContractID();
        marketId = filterCondition.getMarketID();
        contractName = filterCondition.getContractName();
        filterPeriod = filterCondition.getFilterPeriod();//筛选看涨或者看跌
        stock_hq_zdf = filterCondition.getZDF();
        stock_LeverId = filterCondition.getLeverId();//资金杠杆
        stock_Vitality = filterCondition.getVitality();//活跃标的

        //设置标的
        targetNameText.setText(contractName.isEmpty() ||contractName == null ? "全部标的" :contractName);
        //设置看涨看跌期限
        setupOptionList();
        // Has to follow `setupOptionList`, because that call is what creates `optionAdapter`.
        optionAdapter.setSelectedPosition(filterCondition.getFilterPeriod());
        //设置杠杆倍数选择条件
        if(stock_LeverId == 0){
            leverOption1Button.setChecked(true);
        }else if(stock_LeverId == 1){
            leverOption2Button.setChecked(true);
        }else if(stock_LeverId == 2){
            leverOption3Button.setChecked(true);
        }else if(stock_LeverId == 3){
            leverOption0Button.setChecked(true);//显示所有
        }
        //设置活跃度选择条件
        if(stock_Vitality == 0){
            //可交易标的
            vitalityOption0Button.setChecked(true);
            // The checked vitality button gets pb_color15 and the other gets pb_color17;
            // `onCheckedChanged` repeats this swap when the user changes the choice.
            vitalityOption0Button.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityOption1Button.setTextColor(getResources().getColor(R.color.pb_color17));
        }else if(stock_Vitality == 1){
            //活跃标的
            vitalityOption1Button.setChecked(true);
            vitalityOption1Button.setTextColor(getResources().getColor(R.color.pb_color15));
            vitalityOption0Button.setTextColor(getResources().getColor(R.color.pb_color17));
        }
        //设置涨跌度选择条件
        if(stock_hq_zdf == 0.05F){
            rangeSeekBar.setProgress(0);
        }else if(stock_hq_zdf == 0.1F){
            rangeSeekBar.setProgress(10);
        }else if(stock_hq_zdf == 0.15F){
            rangeSeekBar.setProgress(20);
        }else if(stock_hq_zdf == 0.2F){
            rangeSeekBar.setProgress(30);
        }else if(stock_hq_zdf == 0.3F){
            rangeSeekBar.setProgress(40);
        }else if(stock_hq_zdf == 0.5F){
            rangeSeekBar.setProgress(50);
        }
        //根据看涨看跌设置涨跌幅标题
        if(filterPeriod < 3){
            //当筛选条件是看涨时涨跌幅度显示为“看张幅度"
            rangeTitleText.setText(getResources().getString(R.string.IDS_kanzhanghudu));
        }else{
            //当筛选条件是看跌时涨跌幅度显示为“看跌幅度"
            rangeTitleText.setText(getResources().getString(R.string.IDS_kandiehudu));
        }
    }

    /**
     * Binds every view and registers this activity as the listener for clicks, both radio groups
     * and the range seek bar. It must run before any method that reads these view fields.
     */
    private void findViews() {
        titleBarView = findViewById(R.id.incl_head_titlebar);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        leftBackImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        rightSearchImage = (ImageView) findViewById(R.id.img_public_head_right_search);

        leftBackImage.setOnClickListener(this);
        leftBackImage.setVisibility(View.VISIBLE);
        rightSearchImage.setOnClickListener(this);
        rightSearchImage.setVisibility(View.VISIBLE);

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getText(R.string.IDS_qiquansaixuan));

        leverRadioGroup = (RadioGroup) findViewById(R.id.ganggan_radiogroup);
        leverOption0Button = (RadioButton) findViewById(R.id.ganggan_0);
        leverOption1Button = (RadioButton) findViewById(R.id.ganggan_1);
        leverOption2Button = (RadioButton) findViewById(R.id.ganggan_2);
        leverOption3Button = (RadioButton) findViewById(R.id.ganggan_3);
        leverRadioGroup.setOnCheckedChangeListener(this);

        // Confirm is the only place where the working fields are written to preferences.
        confirmButton = (Button) findViewById(R.id.correct_hot_page_start_optional_btn);
        confirmButton.setOnClickListener(this);

        // 标的
        marketLayout = (LinearLayout) findViewById(R.id.ll_shichang);
        targetSelectLayout = (LinearLayout) findViewById(R.id.ll_biaodiwu);
        targetNameText = (TextView) findViewById(R.id.tv_biaodiwu);
        targetSelectLayout.setOnClickListener(this);

        optionGridView = (GridView) findViewById(R.id.correct_hotoption_gv);
        //涨跌幅seekBar
        rangeTitleText = (TextView) findViewById(R.id.tv_zdtitle);
        rangeLayout = (RelativeLayout) findViewById(R.id.rlayout_qhqq_saixuan_zd);
        rangeSeekBar = (SeekBar) findViewById(R.id.seekbar_zdtitle);
        rangeSeekBar.setOnSeekBarChangeListener(this);

        vitalityRadioGroup = (RadioGroup) findViewById(R.id.huoyue_radiogroup);
        vitalityOption0Button = (RadioButton) findViewById(R.id.huoyue_0);
        vitalityOption1Button = (RadioButton) findViewById(R.id.huoyue_1);
        vitalityRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Builds six name/period pairs, so grid position equals the `filterPeriod` code. A fresh
     * adapter is created on each call and replaces the grid's previous one.
     */
    private void setupOptionList() {
        List<NameValuePair> filterList = new ArrayList<>();
        String[] name = new String[]{"短期看涨", "中期看涨", "长期看涨 ", "短期看跌 ", "中期看跌", "长期看跌"};
        String[] value = new String[]{"约一个月", "1~3个月", "3~12个月", "一个月左右", "1~3个月", "3~12个月"};
        for (int i = 0; i < name.length; i++) {
            NameValuePair nvp = new NameValuePair();
            nvp.setName(name[i]);
            nvp.setValue(value[i]);
            filterList.add(nvp);
        }
        optionAdapter = new FilterGridAdapter(filterList, this);

        optionGridView.setAdapter(optionAdapter);
        optionGridView.setOnItemClickListener(this);
    }

    /**
     * Joins the working fields with "|" in the exact order `updatePageName` parses them; changing
     * the order or adding a field needs the same change there.
     */
    private void saveCondition() {
        PbOptionFilterCondition filterCondition = new PbOptionFilterCondition();
        filterCondition.setContractID(contractId);
        filterCondition.setMarketID(marketId);
        filterCondition.setContractName(contractName);
        filterCondition.setFilterPeriod((short) filterPeriod);
        filterCondition.setZDF(stock_hq_zdf);
        filterCondition.setLeverId((short) stock_LeverId);
        filterCondition.setVitality((short) stock_Vitality);
        //分段符号为"|"
        String queryCon = filterCondition.getContractID()+"|"+
                filterCondition.getMarketID()+"|"+
                filterCondition.getContractName()+"|"+
                filterCondition.getFilterPeriod()+"|"+
                filterCondition.getZDF()+"|"+
                filterCondition.getLeverId()+"|"+
                filterCondition.getVitality();
        PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", conditionKey(),
                queryCon);
    }

    /**
     * Back closes without saving, so unconfirmed edits are dropped. Search opens the stock search
     * screen, and the underlying row opens a picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
            case R.id.img_public_head_right_search:
                Intent intent = new Intent();
                intent.setClass(this, PbStockSearchActivity.class);
                startActivity(intent);
                break;
            // A new picker is built on each tap. `targetNames` is refilled from `getTargetList`,
            // so its position 0 is the "all underlyings" entry and each later name sits at the
            // same index as its `PbCodeInfo`.
            case R.id.ll_biaodiwu:
                targetPickerDialog = new OptionPickerDialog(activityContext);
                ArrayList<PbCodeInfo> targetList = getTargetList();
                if (targetList != null) {
                    targetNames.clear();
                    for (int i = 0; i < targetList.size(); i++) {
                        targetNames.add(targetList.get(i).ContractName);
                    }
                }
                PbStringListAdapter targetAdapter = new PbStringListAdapter(activityContext, targetNames);
                targetPickerDialog.setAdapter(targetAdapter);
                targetPickerDialog.setItemSelectListener(new OptionPickerDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        // The list is fetched again here, so `pos` maps to the right underlying
                        // only if the data has the same order as when the names were listed.
                        ArrayList<PbCodeInfo> targetList = getTargetList();
                        PbCodeInfo selectedTarget = null;
                        if (targetList != null) {
                            selectedTarget = targetList.get(pos);
                        }
                        // Choosing the first entry yields ContractID "All" with MarketID 0.
                        // `updateTipValue` then returns early because `marketId` is 0, so no price
                        // bubble appears for "all".
                        if (selectedTarget != null) {
                            targetNameText.setText(selectedTarget.ContractName);
                            contractName = selectedTarget.ContractName;
                            contractId = selectedTarget.ContractID;
                            marketId = selectedTarget.MarketID;
                            //更新涨跌幅下方的提示值
                            updateTipValue();
                        } else {
                            targetNameText.setText(activityContext.getResources().getString(R.string.IDS_QuanBuBiaoDi));
                            contractName = activityContext.getResources().getString(R.string.IDS_QuanBuBiaoDi);
                            contractId = "";
                            marketId = 0;
                        }
                    }
                });
                targetPickerDialog.show();
                break;
            case R.id.correct_hot_page_start_optional_btn:
                saveCondition();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * One handler serves both radio groups; their button ids differ, so a single switch can set
     * either the lever code or the vitality code.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            // The first lever button stands for "all" and maps to code 3. The others shift down by
            // one, e.g. ganggan_2 stores 1.
            case R.id.ganggan_0:
                stock_LeverId = 3;//资金杠杆倍数：显示所有
                break;
            case R.id.ganggan_1:
                stock_LeverId = 0;
                break;
            case R.id.ganggan_2:
                stock_LeverId = 1;
                break;
            case R.id.ganggan_3:
                stock_LeverId = 2;
                break;
            case R.id.huoyue_0:
                //活跃标的：可交易标的
                stock_Vitality = 0;
                vitalityOption0Button.setTextColor(getResources().getColor(R.color.pb_color15));
                vitalityOption1Button.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            case R.id.huoyue_1:
                //活跃标的：活跃标的
                stock_Vitality = 1;
                vitalityOption1Button.setTextColor(getResources().getColor(R.color.pb_color15));
                vitalityOption0Button.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        optionAdapter.setSelectedPosition(i);
        optionAdapter.notifyDataSetChanged();
        filterPeriod = i;

        //更改涨跌幅前后文字提示
        if (filterPeriod < 3) {
            //当筛选条件是看涨时涨跌幅度显示为“看张幅度"
           rangeTitleText.setText(getResources().getString(R.string.IDS_kanzhanghudu));
        } else {
            //当筛选条件是看跌时涨跌幅度显示为“看跌幅度"
            rangeTitleText.setText(getResources().getString(R.string.IDS_kandiehudu));
        }
        //更新涨跌幅下方的提示值
        updateTipValue();
    }

    /**
     * Returns a new list whose position 0 is a synthetic "all underlyings" entry (ContractID
     * "All", MarketID 0), followed by the underlyings from `optionData` in their own order.
     */
    private ArrayList<PbCodeInfo> getTargetList() {
        ArrayList<PbCodeInfo> targetList = new ArrayList<>();
        ArrayList<PbCodeInfo> tempList = optionData().getBiaoDiListWithDeal();
        // 全部标的为第一个条目
        PbCodeInfo allItem = new PbCodeInfo();
        allItem.ContractName = activityContext.getResources().getString(R.string.IDS_QuanBuBiaoDi);
        allItem.ContractID = "All";
        allItem.GroupFlag = 0;
        allItem.MarketID = 0;
        allItem.GroupFlag = 0;
        targetList.add(allItem);
        for (int i = 0; i < tempList.size(); i++) {
            targetList.add(tempList.get(i));
        }
        return targetList;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {



    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_zdtitle: // 涨跌幅度seekBar 0-5-15-25-35-45
                int seekBarMoveValue = rangeSeekBar.getProgress();
                if (seekBarMoveValue < 5) {
                    rangeSeekBar.setProgress(0);
                    stock_hq_zdf = (float) 0.05;
                } else if (seekBarMoveValue >= 5 && seekBarMoveValue < 15) {
                    rangeSeekBar.setProgress(10);
                    stock_hq_zdf = (float) 0.1;
                } else if (seekBarMoveValue >= 15 && seekBarMoveValue < 25) {
                    rangeSeekBar.setProgress(20);
                    stock_hq_zdf = (float) 0.15;
                } else if (seekBarMoveValue >= 25 && seekBarMoveValue < 35) {
                    rangeSeekBar.setProgress(30);
                    stock_hq_zdf = 0.2F;
                } else if (seekBarMoveValue >= 35 && seekBarMoveValue < 45) {
                    rangeSeekBar.setProgress(40);
                    stock_hq_zdf = 0.3F;
                } else if (seekBarMoveValue >= 45) {
                    rangeSeekBar.setProgress(50);
                    stock_hq_zdf = 0.5F;
                }
                // Refreshes the bubble so it shows the price for the range just chosen, positioned
                // at the snapped progress.
                updateTipValue();
                break;
            default:
                rangeSeekBar.setProgress(1);
                break;
        }
    }

    /**
     * Shows the underlying's price moved by the range: up for call periods (0 to 2), down for put
     * periods (3 to 5). For example, a base price of 10.00 with range 0.1 shows 11.00 for a call
     * period and 9.00 for a put period, formatted to the record's `PriceDecimal` digits. Nothing
     * is shown while `contractId` is null or `marketId` is 0.
     */
    private void updateTipValue() {
        if (contractId == null || marketId == 0)
            return;
        PbStockRecord stockRecord = new PbStockRecord();
        // Fills `stockRecord` for the chosen underlying; the price and `PriceDecimal` below are
        // read from it afterwards.
        optionData().searchBiaoDi(stockRecord, marketId, contractId);
        boolean bUpRange = true;
        if (filterPeriod < 3) {
            bUpRange = true;
        } else {
            bUpRange = false;
        }
        float fClosePrice = QuoteFormatter.getFieldScaledValue(stockRecord, 5);
        String strTipPrice;
        if (bUpRange) {
            strTipPrice = QuoteFormatter.formatFloatDecimals(fClosePrice * (1 + stock_hq_zdf), 0, stockRecord
                    .PriceDecimal);
        } else {
            strTipPrice = QuoteFormatter.formatFloatDecimals(fClosePrice * (1 - stock_hq_zdf), 0, stockRecord
                    .PriceDecimal);
        }
        showTip(strTipPrice);
    }

    /**
     * The bubble's popup, layout and text view are built on the first `showTip` call and reused on
     * later calls.
     */
    private PopupWindow tipPopup;
    private LinearLayout tipLayout;
    private TextView tipText;

    /**
     * 弹出提示
     *
     * @param value 提示的值
     */
    private void showTip(String value) {
        //设置气泡背景
        if (tipLayout == null) {
            tipLayout = new LinearLayout(this);
            tipLayout.setBackground(getResources().getDrawable(R.drawable.pb_qq_shaixuan_pop));
            tipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            //设置气泡内的值
            tipText = new TextView(this);
            tipText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT));
            tipText.setTextColor(Color.WHITE);
            tipLayout.addView(tipText);
        }
        tipText.setText(value);
        if (tipPopup == null) {
            tipPopup = new PopupWindow(tipLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            // Not focusable, so showing the bubble does not take input focus from the screen;
            // touches outside it can close it.
            tipPopup.setFocusable(false);
            // 允许在外部点击消失
            tipPopup.setOutsideTouchable(true);
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
        } else {
            //如果气泡正在显示，先关闭，重新显示。
            if (tipPopup.isShowing())
                tipPopup.dismiss();
        }
        //获取seekBar位置
        int[] location = new int[2];
        // The same array is reused for the two screen positions, so `posX` must be copied out
        // before `rangeLayout` overwrites the array.
        rangeSeekBar.getLocationOnScreen(location);
        int posX = location[0];
        int seekBarWidth = rangeSeekBar.getMeasuredWidth();
        //获取涨跌幅度rangeLayout位置
        rangeLayout.getLocationOnScreen(location);
        int layoutX = location[0];
        int layoutY = location[1];
        //获取气泡的宽度
        tipPopup.getContentView().measure(0, 0);
        // Divides by 50 on the basis that 50 is the bar's full progress. For example, a 500 px
        // wide bar at progress 20 gives a 200 px offset from the bar's left edge, plus the bar's
        // offset inside `rangeLayout`, minus half the bubble's width so that it is centred.
        int x = posX - layoutX + (int) ((seekBarWidth / 50.0) * rangeSeekBar.getProgress()) - tipPopup.getContentView
                ().getMeasuredWidth() / 2;

        // Subtracting the bubble's height puts its bottom edge on the top of `rangeLayout`.
        int y = layoutY - tipPopup.getContentView().getMeasuredHeight();
        tipPopup.showAtLocation(rangeLayout, Gravity.LEFT | Gravity.TOP, x, y);
    }
}
