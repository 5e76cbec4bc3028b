/*
 * Activity screen for manual subscription of listed issues: each resume sends list queries 9118
 * and 9112, and their replies reach dataHandler, which fills the per-market available counts
 * (shMaxCount, szMaxCount) and the shared resultList shown in the list view. Tapping a list row
 * copies code, market and price into selectedStock, picks the stored first account for that
 * market, and caps the quantity by the market count. The quantity is edited through a custom
 * keypad popup or the add and reduce buttons. Submit opens a confirmation dialog whose confirm
 * button calls requestXGSG with the current form values. loadShareholders must run before any row
 * tap, because onItemClick reads the lastShGdzh and lastSzGdzh values it sets.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AccountPopupWindow;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.adapter.IpoSgListAdapter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;

import java.util.ArrayList;

/**
 * Acts as the click listener for the back, add, reduce, submit and reset views and as the item
 * listener for the result list; the radio-group callback has an empty body.
 */
public class PbTradeSgsgActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    private TextView titleText;
    private View leftBackView;

    private TextView shAvailableText;
    private TextView szAvailableText;

    /**
     * Built by loadShareholders with all Shanghai accounts first and then all Shenzhen accounts;
     * positions chosen in the account popup index straight into this list.
     */
    private ArrayList<PbGdzhData> shareholderList;
    private TextView shareholderText;
    private AccountPopupWindow shareholderPopup;

    private RelativeLayout shareholderLayout;
    private RelativeLayout reduceLayout;
    private RelativeLayout addLayout;

    private TextView stockCodeText;
    private TextView priceText;
    private EditText quantityEdit;
    public TextView mAddText;
    public TextView mReduceText;
    private TextView maxCountText;

    private Button submitButton;
    private Button resetButton;

    public ArrayList<Integer> mWTRequestCodeArray;

    /**
     * Step used by addQuantity and reduceQuantity; initAddReduceText overwrites the default of 100
     * with the stored preference.
     */
    private int addStep = 100;

    private int branchNo;
    private int clientNo;

    /**
     * Both query methods store their request id in slot 0; dataHandler routes replies by function
     * number and does not read this array.
     */
    private int[] requestIds;

    private AlertDialogBuilder confirmDialog;

    private JSONArray resultList;
    private ListView resultListView;
    private IpoSgListAdapter resultAdapter;

    /**
     * Filled by onItemClick; market stays null until a row is tapped, which fillQuantityByFraction
     * checks before rounding.
     */
    private StockSelection selectedStock;

    /**
     * First account of each market, set by loadShareholders; stays null when the market has no
     * account, and onItemClick then shows and submits that null.
     */
    private String lastShGdzh;
    private String lastSzGdzh;

    private String selectedGdzh = "";
    /**
     * Decimal text of the capped count set by onItemClick; fillQuantityByFraction divides its
     * integer value by 1 to 4.
     */
    private String maxCount = "";

    /**
     * Zero until a 9118 reply arrives, so a row tapped before that gets its count capped to 0 by
     * onItemClick.
     */
    private int shMaxCount = 0;
    private int szMaxCount = 0;

    /**
     * Created on the first touch of the quantity field and reused after that, being rebound to the
     * field on each later touch.
     */
    private CountKeyboardPopup keyboardPopup;

    public static final int PRICE_MODE_DSJ = 0; // 对手价
    public static final int PRICE_MODE_ZXJ = 1; // 最新价
    public static final int PRICE_MODE_GDJ = 2; // 挂单价
    public static final int ESTIMATE_MONEY_POP_SHOW_TIME = 3;

    @Override
    public void onPreCreated() {
        // Layout must be set before updatePageName looks up views. initData must run before
        // onResume, which writes into requestIds. dataHandler is a field initializer, so it
        // already exists when initData assigns it.
        super.onPreCreated();

        setContentView(R.layout.pb_xg_sgsg_activity);

        new ActivityHelper(this).init();

        updatePageName();
        initData();

        loadShareholders();
    }

    /**
     * Sets the branch, client and inherited uiId values to the same constant, and routes the
     * inherited uiHandler to dataHandler.
     */
    public void initData() {
        branchNo = 802151;
        clientNo = 802151;

        uiId = 802151;
        uiHandler = dataHandler;

        requestIds = new int[5];

        selectedStock = new StockSelection();
    }

    @Override
    protected void onResume() {
        // Both queries are sent on every resume, so available counts and the list refresh whenever
        // the screen returns to the foreground.
        super.onResume();
        queryXGED();
        queryXG();
    }

    public void queryXGED() {
        requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9118, branchNo, clientNo, -1, null);
    }

    public void queryXG() {
        requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9112, branchNo, clientNo, -1, null);
    }

    private void updatePageName() {
        // 标题栏的返回按钮
        leftBackView = findViewById(R.id.img_public_head_left_back);
        leftBackView.setVisibility(View.VISIBLE);
        leftBackView.setOnClickListener(this);

        // 标题栏标题
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText("手工申购");
        titleText.setVisibility(View.VISIBLE);

        shAvailableText = (TextView) findViewById(R.id.xgsg_ha);
        szAvailableText = (TextView) findViewById(R.id.xgsg_sa);

        shareholderText = (TextView) findViewById(R.id.tv_zq_chose_gudong);
        // 股东账号
        shareholderLayout = (RelativeLayout) findViewById(R.id.zq_zh_choose_lay);
        // A new popup is built on each click from the current shareholderList; picking a row
        // updates the label and selectedGdzh and then dismisses the popup.
        shareholderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareholderPopup = new AccountPopupWindow(PbTradeSgsgActivity.this, shareholderList, shareholderText, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectShareholder(position);
                        if (shareholderPopup != null)
                            shareholderPopup.dismiss();
                    }
                });
                shareholderPopup.showAsDropDown(shareholderText, 0, 0);
            }
        });

        maxCountText = (TextView) findViewById(R.id.tv_zq_chose_zdks);
        // Submit and reset are enabled only while the max-count label has text; onItemClick fills
        // it and resetForm clears it, so both buttons start disabled until a row is tapped.
        maxCountText.addTextChangedListener(new ButtonStateWatcher(maxCountText));

        resetButton = (Button) findViewById(R.id.sgsg_reset);
        submitButton = (Button) findViewById(R.id.sgsg_sg);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(this);

        reduceLayout = (RelativeLayout) findViewById(R.id.zq_reduceamount);
        reduceLayout.setOnClickListener(this);
        addLayout = (RelativeLayout) findViewById(R.id.zq_addamount);
        addLayout.setOnClickListener(this);

        resultListView = (ListView) findViewById(R.id.pb_qh_trade_cj_listview);
        resultListView.setOnItemClickListener(this);
        // The adapter keeps this same instance. dataHandler clears and refills it in place, so the
        // adapter sees new rows after notifyDataSetChanged.
        resultList = new JSONArray();

        resultAdapter = new IpoSgListAdapter(this, resultList, dataHandler);
        resultListView.setAdapter(resultAdapter);

        stockCodeText = (TextView) findViewById(R.id.tv_zq_chose_sggp);
        priceText = (TextView) findViewById(R.id.tv_zq_chose_sgjg);
        quantityEdit = (EditText) findViewById(R.id.tv_zq_chose_sgsl);
        initQuantityInput();

        mReduceText = ((TextView) findViewById(R.id.zqdownmin2));
        mAddText = ((TextView) findViewById(R.id.zqupmin2));

        initAddReduceText();
    }

    private void initQuantityInput() {
        quantityEdit.addTextChangedListener(new QuantityWatcher(quantityEdit, null));
        // On finger-up the field switches to TYPE_NULL and the system keyboard is hidden, so only
        // the custom keypad edits it. Returning false lets the EditText still handle the touch
        // itself.
        quantityEdit.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    quantityEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInput(quantityEdit);
                    if (keyboardPopup == null) {
                        keyboardPopup = new CountKeyboardPopup(PbTradeSgsgActivity.this, itemsOnClick, quantityEdit);
                        keyboardPopup.hideCountLayout();
                    } else {
                        // 重新绑定当前输入框
                        keyboardPopup.setInputField(quantityEdit);
                    }

                    keyboardPopup.setOutsideTouchable(true);
                    keyboardPopup.setFocusable(false);
                    // 弹出自定义键盘
                    keyboardPopup.showAtLocation((View) findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * Digit keys, including the "00" key, append the button's label to the current quantity text.
     * The four fraction keys fill the field with 1/4, 1/3, 1/2 or all of maxCount. The remaining
     * keys dismiss the keypad, delete the last character or clear the field.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
                    Button button = (Button) v;
                    String ch = button.getText().toString();
                    if (ch != null) {
                        ch = quantityEdit.getText().toString() + ch;

                        quantityEdit.setText(ch);
                    }
                    break;

                case R.id.btn_count_first:
                    fillQuantityByFraction(4);
                    break;

                case R.id.btn_count_second:
                    fillQuantityByFraction(3);
                    break;

                case R.id.btn_count_third:
                    fillQuantityByFraction(2);
                    break;

                case R.id.btn_count_fourth:
                    fillQuantityByFraction(1);
                    break;

                case R.id.btn_count_wc:
                    keyboardPopup.dismiss();
                    break;

                case R.id.btn_count_del:
                    if (quantityEdit.getText().length() > 0) {
                        String countStr = quantityEdit.getText().toString();
                        // Drops the last character; the length check keeps an empty field
                        // unchanged.
                        countStr = (String) countStr.subSequence(0, countStr.length() - 1);
                        quantityEdit.setText(countStr);
                    }
                    break;
                case R.id.btn_count_clear:
                    quantityEdit.setText("");
                    break;

                default:
                    break;
            }
        }
    };

    private void initAddReduceText() {
        // 读取默认增减数值
        addStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderCount_AddNum_ZQ", 100);
        String addStr = PbSTD.IntToString(addStep);
        mAddText.setText(addStr);
        mReduceText.setText(addStr);

        PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderCount_ZQ", 100);
    }

    private void hideSoftInput(EditText editText) {
        //隐藏手机自带键盘
        InputMethodManager m = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Asks the input manager to hide the keyboard only when it reports itself active.
        if (m.isActive()) {
            // 如果开启
            m.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Builds a label with the market prefix only for the two market strings that loadShareholders
     * assigns; for any other value the label is empty, but selectedGdzh is still updated.
     */
    private void selectShareholder(int index) {
        PbGdzhData gdzh = shareholderList.get(index);
        StringBuilder sb = new StringBuilder();

        if (gdzh.mTradeMarket == "SHSE-A") {
            sb.append("沪A").append("-");
            sb.append(gdzh.mGdzh);
        } else if (gdzh.mTradeMarket == "SZSE-A") {
            sb.append("深A").append("-");
            sb.append(gdzh.mGdzh);
        }

        selectedGdzh = gdzh.mGdzh;

        shareholderText.setText(sb.toString());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zq_reduceamount:
                reduceQuantity();
                break;
            case R.id.zq_addamount:
                addQuantity();
                break;
            case R.id.sgsg_reset:
                resetForm();
                break;
            case R.id.sgsg_sg:
                showSubmitDialog();
                break;
            case R.id.img_public_head_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * An empty field is left as it is. Text that is not an int is parsed as a double and
     * truncated, so "150.5" becomes 150; text that is not a number at all makes parseDouble throw.
     * The result is clamped at 0: with a step of 100, 150 becomes 50 and 50 becomes 0.
     */
    private void reduceQuantity() {
        String str = quantityEdit.getText().toString();
        if (str.length() > 0) {
            int quantity;
            try {
                quantity = Integer.parseInt(str);
            } catch (Exception e) {
                quantity = (int) Double.parseDouble(str);
            }
            if (quantity < 0) {
                quantityEdit.setText("0");
            } else {
                quantity -= addStep;
                if (quantity < 0) {
                    quantity = 0;
                }
                quantityEdit.setText(String.valueOf(quantity));
            }
        }
    }

    /**
     * Needs an existing value, because an empty field is left unchanged. There is no upper bound:
     * 1000 with a step of 100 becomes 1100.
     */
    private void addQuantity() {
        String str = quantityEdit.getText().toString();
        if (str.length() > 0) {
            int quantity;
            try {
                quantity = Integer.parseInt(str);
            } catch (Exception e) {
                quantity = (int) Double.parseDouble(str);
            }
            quantity += addStep;
            quantityEdit.setText(String.valueOf(quantity));
        }
    }

    private void loadShareholders() {
        shareholderList = new ArrayList<PbGdzhData>();
        // If there is no current trade data, the list stays empty and both last-account fields
        // stay null.
        PbTradeData tdata = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tdata != null) {
            ArrayList<String> shGDZHList = new ArrayList<String>();
            shGDZHList = tdata.GetStockGDZHFromMarket("SHSE-A");
            ArrayList<String> szGDZHList = new ArrayList<String>();
            szGDZHList = tdata.GetStockGDZHFromMarket("SZSE-A");
            int count = shareholderList.size();
            if (count <= 0) {

                if (shGDZHList.size() > 0) {
                    for (count = 0; count < shGDZHList.size(); count++) {
                        shareholderList.add(new PbGdzhData("SHSE-A", shGDZHList.get(count)));
                        // Assigned on each pass of the loop, but always with the first entry, so
                        // the first Shanghai account becomes the default.
                        lastShGdzh = shGDZHList.get(0);
                    }
                }
                if (szGDZHList.size() > 0) {
                    for (count = 0; count < szGDZHList.size(); count++) {
                        shareholderList.add(new PbGdzhData("SZSE-A", szGDZHList.get(count)));
                        lastSzGdzh = szGDZHList.get(0);
                    }
                }
            }

        }

    }

    private void showSubmitDialog() {
        // One dialog instance is reused; reset and clear run before the title and buttons are set
        // again so earlier settings do not carry over.
        if (confirmDialog != null) {
            confirmDialog.reset();
        } else {
            confirmDialog = new AlertDialogBuilder(this).builder();
        }

        confirmDialog.clear();
        confirmDialog.setTitle("申购确认").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        requestXGSG();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Quantity and price are sent as the raw field text without checks. This relies on a row
     * having been tapped so selectedStock.market is set, and on current trade data existing, since
     * tdata is dereferenced directly.
     */
    public void requestXGSG() {
        String quantity = quantityEdit.getText().toString();
        String price = priceText.getText().toString();
        PbTradeData tdata = PbJYDataManager.getInstance().getCurrentTradeData();
        String xwh = tdata.GetXWHFromMarket(selectedStock.market);
        PbJYDataManager.getInstance().Request_XGSG(-1, branchNo, clientNo, selectedStock.market, selectedStock.code, '0', '0',
                quantity, price, selectedGdzh, xwh, 0, '0');
    }

    /**
     * Clearing the max-count label makes ButtonStateWatcher disable submit and reset.
     * selectedStock, selectedGdzh and maxCount keep their values.
     */
    private void resetForm() {
        stockCodeText.setText("");
        priceText.setText("");
        quantityEdit.setText("");
        maxCountText.setText("");
    }

    /**
     * Divides maxCount by the fraction, then rounds up to a multiple of 500 for SZSE-A or 1000 for
     * SHSE-A. For example, 5000/4 = 1250 becomes 1500 on Shenzhen and 2000 on Shanghai. Rounding
     * up can exceed maxCount: 2500/3 = 833 becomes 1000. A quotient of 0 stays "0". If no row has
     * been tapped, market is null and the field is unchanged.
     */
    private void fillQuantityByFraction(int fraction) {
        if (quantityEdit.getText().toString() != null) {
            int quantity = PbSTD.StringToInt(maxCount) / fraction;
            if (selectedStock.market != null) {
                if (selectedStock.market.equals("SZSE-A")) {
                    if (quantity % 500 != 0) {
                        quantity = (quantity / 500 + 1) * 500;
                        quantityEdit.setText(String.valueOf(quantity));
                    } else {
                        quantityEdit.setText(String.valueOf(quantity));
                    }
                } else if (selectedStock.market.equals("SHSE-A")) {
                    if (quantity % 1000 != 0) {
                        quantity = (quantity / 1000 + 1) * 1000;
                        quantityEdit.setText(String.valueOf(quantity));
                    } else {
                        quantityEdit.setText(String.valueOf(quantity));
                    }
                }
            }
        }
    }

    TradeLoginHandler dataHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped whenever preHandleMessage returns false. Only what 1000 is
            // handled, and the function number read from the bundle chooses the branch.
            if (!preHandleMessage(msg))
                return;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                int function = bundle.getInt("functionNO");
                switch (msg.what) {
                    case 1000: {
                        JSONObject head = (JSONObject) bundle.getSerializable("jData");

                        if (head != null) {
                            int result = PbSTD.StringToInt(head.getAsString("1"));
                            // A negative value under key "1" is treated as an error, and the text
                            // under key "2" is shown in a dialog.
                            if (result < 0) {
                                String error = head.getAsString("2");
                                new AlertDialogBuilder(PbTradeSgsgActivity.this).builder()
                                        .setMsg(error).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            } else {
                                if (function == 9112) {
                                    // The reply is deep-copied before its data array is added to
                                    // resultList.
                                    JSONArray configArray = (JSONArray) PbTradeData.deepCopy(head).get("data");
                                    resultList.clear();
                                    resultList.addAll(configArray);
                                    resultAdapter.notifyDataSetChanged();
                                } else if (function == 9118) {
                                    String shMaxCountString = "";
                                    String szMaxCountString = "";
                                    JSONArray dataList = (JSONArray) head.get("data");
                                    // A row whose "54" value is SHSE-A sets the Shanghai count;
                                    // any other value, null included, sets the Shenzhen count. If
                                    // a market appears twice, the last row wins.
                                    for (int i = 0; i < dataList.size(); i++) {
                                        JSONObject realObj = (JSONObject) dataList.get(i);
                                        String code = realObj.getAsString("54");
                                        if (code != null && code.equals("SHSE-A")) {
                                            shMaxCountString = realObj.getAsString("559");
                                            shMaxCount = PbSTD.StringToInt(shMaxCountString);
                                        } else {
                                            szMaxCountString = realObj.getAsString("559");
                                            szMaxCount = PbSTD.StringToInt(szMaxCountString);
                                        }
                                    }
                                    // A market missing from the reply gets an empty label, while
                                    // its int count keeps the previous value.
                                    shAvailableText.setText(shMaxCountString);
                                    szAvailableText.setText(szMaxCountString);
                                }
                            }
                        }
                    }
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are ignored. Keys "512", "562", "563" and "54" supply
        // code, price, count and market.
        if (resultList != null) {
            if (position < resultList.size()) {
                PbStockRecord tempStockRecord = new PbStockRecord();
                JSONObject ipo = (JSONObject) resultList.get(position);
                String priceString = "";
                String countString = "";
                String code = ipo.getAsString("512");
                priceString = ipo.getAsString("562");
                countString = ipo.getAsString("563");
                selectedStock.code = ipo.getAsString("512");
                selectedStock.market = ipo.getAsString("54");
                int countInt = PbSTD.StringToInt(countString);
                if (selectedStock.market.equals("SZSE-A")) {
                    shareholderText.setText("深A-" + lastSzGdzh);
                    selectedGdzh = lastSzGdzh;
                    // Caps the row count by the market's available count: a row count of 10000
                    // with szMaxCount 6000 gives 6000.
                    countInt = countInt < szMaxCount ? countInt : szMaxCount;
                } else if (selectedStock.market.equals("SHSE-A")) {
                    shareholderText.setText("沪A-" + lastShGdzh);
                    selectedGdzh = lastShGdzh;
                    countInt = countInt < shMaxCount ? countInt : shMaxCount;
                }
                stockCodeText.setText(selectedStock.code);
                priceText.setText(priceString);
                // maxCount and the quantity field both receive the capped value; filling
                // maxCountText also enables submit and reset through the watcher.
                maxCount = String.valueOf(countInt);
                maxCountText.setText(maxCount);
                quantityEdit.setText(String.valueOf(countInt));
            }
        }

    }

    /**
     * Checks the watched view's own text length instead of the Editable argument, enabling both
     * buttons exactly when that text is non-empty.
     */
    class ButtonStateWatcher implements TextWatcher {
        private TextView textView;

        public ButtonStateWatcher(TextView textView) {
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
            if (textView.getText().length() == 0) {
                submitButton.setEnabled(false);
                resetButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
                resetButton.setEnabled(true);
            }
        }
    }

    /**
     * After every change the cursor moves to the end of the field, so keypad appends and deletes
     * act on the last digit. This activity passes a null textView, so clearing the field has no
     * extra effect.
     */
    class QuantityWatcher implements TextWatcher {
        private EditText editText;
        private TextView textView;

        public QuantityWatcher(EditText editText, TextView textView) {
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
            int pos = editText.getText().length();
            editText.setSelection(pos);
            if (pos == 0) {
                if (textView != null) {
                    textView.setText("");
                }
            }
        }
    }

    /**
     * Plain holder for the code and market of the last tapped row, read by requestXGSG and
     * fillQuantityByFraction.
     */
    class StockSelection {
        String code;
        String market;
    }
}
