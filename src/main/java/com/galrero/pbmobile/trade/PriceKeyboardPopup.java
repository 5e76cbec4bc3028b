/*
 * Shows a trading price keyboard in a full-width popup and switches it between a key panel and a
 * list of condition strings. The constructor fills priceList and then calls initViews, which wires
 * every key except keyButton to the one click listener the caller passes in, so the caller handles
 * all key presses. The list uses a TimeSelectAdapter built over that same priceList object.
 * refreshButtons applies the current mode and shows or hides the condition keys, while the public
 * setters let the caller select, enable or restyle keys.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.TimeSelectAdapter;

import java.util.ArrayList;

/**
 * 价格键盘弹窗
 */

public class PriceKeyboardPopup extends PopupWindow {

    private LinearLayout listContainer; //选项容器

    private View rootView;

    private TextView[] numberKeys; //数字键

    private TextView pointButton; //小数点键

    private TextView wcButton; //完成键

    private TextView counterPriceButton; //对手价

    private TextView latestPriceButton; //最新价

    private TextView orderPriceButton; //挂单价

    private TextView limitUpButton; //超价

    private TextView plusButton; //加键

    private TextView minusButton; //减键

    private TextView xjButton; //限价

    private TextView sjButton; //市价

    private TextView keyButton; //key键

    private ImageView nextSettingButton; //次委托条件选择

    private LinearLayout deleteButton; //删除键

    private ImageView fokButton; //FOK

    private ImageView fakButton; //FAK

    public TimeSelectAdapter adapter; //条件适配器

    private View.OnClickListener clickListener; //数字键与功能键的监听

    private ListView listView;

    private AdapterView.OnItemClickListener itemClickListener; //选项点击监听

    /**
     * A separate copy of the field's text, filled in the constructor and refilled by setInputText.
     */
    private StringBuffer inputBuffer; //缓存输入数字

    private EditText inputField; //输入框

    private Context context;

    /**
     * Read only by refreshButtons, so setMode and setInputText change it without touching any view
     * until refreshButtons runs.
     */
    private int mode = 110; //价格键盘的操作模式 110-仅价格键盘可见 111-仅条件选项的列表可见

    /**
     * The adapter and getPriceList share this one list object, so setPriceList's clear and addAll
     * reach the adapter without rebuilding it.
     */
    private ArrayList<String> priceList; //条件组合

    /**
     * 创建委托键盘
     */
    public PriceKeyboardPopup(Context context, boolean dynamicShow,
                              View.OnClickListener listener, EditText inputText,
                              boolean separateKeyboard, ArrayList<String> args) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_jg_price_keyboard, null);
        // Always true here because the field has no initializer; the list is created once and kept
        // for the popup's life.
        if (priceList == null) {
            priceList = new ArrayList<String>();
        }
        // A null or empty args leaves the list empty, and refreshButtons then hides the xj, sj and
        // key buttons.
        if (args != null && !args.isEmpty()) {
            priceList.addAll(args);
        }
        clickListener = listener;
        setContentView(rootView);
        // 设置弹框的宽度为窗口宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹框的高度为包裹内容
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹框可获取焦点
        this.setFocusable(true);
        // 设置弹框的进入和退出动画样式
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // ARGB black at alpha 0xB0 (176 of 255), so the popup's background is partly see-through.
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        inputBuffer = new StringBuffer();
        inputField = inputText;
        // inputText must not be null; if its text is "12.5", the buffer starts as "12.5".
        inputBuffer.append(inputField.getText().toString());
        // This has to follow the priceList fill, because initViews builds the adapter over the
        // list and styles the xj key by its size.
        initViews();
    }

    //重置输入框
    public void setInputText(EditText text) {
        // Only the buffer is refilled from the given field; inputField still refers to the field
        // passed to the constructor.
        inputBuffer.setLength(0);
        inputBuffer.append(text.getText().toString());
        mode = 110;
    }

    /**
     * 初始化键盘输入界面
     */
    protected void initViews() {
        numberKeys = new TextView[10]; //将数字键存进数组，便于监听
        for (int i = 0; i < 10; i++) {
            // The layout must define btn_price_0 through btn_price_9, because the ids are looked
            // up by name and each key found is given a listener at once.
            String number = String.format("btn_price_%d", i);
            numberKeys[i] = rootView.findViewById(context.getResources().getIdentifier(number, "id", context.getPackageName()));
            numberKeys[i].setOnClickListener(clickListener);
        }

        pointButton = rootView.findViewById(R.id.btn_price_point);
        pointButton.setOnClickListener(clickListener);

        wcButton = rootView.findViewById(R.id.btn_price_wc);
        wcButton.setOnClickListener(clickListener);

        counterPriceButton = rootView.findViewById(R.id.btn_price_duishoujia);
        counterPriceButton.setOnClickListener(clickListener);

        latestPriceButton = rootView.findViewById(R.id.btn_price_zuixinjia);
        latestPriceButton.setOnClickListener(clickListener);

        orderPriceButton = rootView.findViewById(R.id.btn_price_guadanjia);
        orderPriceButton.setOnClickListener(clickListener);

        limitUpButton = rootView.findViewById(R.id.btn_price_chaojia);
        limitUpButton.setOnClickListener(clickListener);

        // xjButton gets its listener only after the condition-dependent styling below, and
        // keyButton is only shown or hidden, never given a listener.
        xjButton = rootView.findViewById(R.id.pb_key_xj);

        keyButton = rootView.findViewById(R.id.pb_key);

        sjButton = rootView.findViewById(R.id.pb_key_sj);
        sjButton.setOnClickListener(clickListener);

        deleteButton = rootView.findViewById(R.id.btn_price_del);
        deleteButton.setOnClickListener(clickListener);

        listContainer = (LinearLayout) rootView
                .findViewById(R.id.linearlayout);
        listView = (ListView) rootView
                .findViewById(R.id.listview);
        adapter = new TimeSelectAdapter(context, priceList);
        listView.setAdapter(adapter);

        plusButton = rootView.findViewById(R.id.btn_price_jia);
        plusButton.setOnClickListener(clickListener);

        minusButton = rootView.findViewById(R.id.btn_price_jian);
        minusButton.setOnClickListener(clickListener);

        fokButton = rootView.findViewById(R.id.pb_key_fok);
        fokButton.setOnClickListener(clickListener);

        fakButton = rootView.findViewById(R.id.pb_key_fak);
        fakButton.setOnClickListener(clickListener);

        if(priceList.size()>0){
            Drawable first = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_short);
            // setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
            // natural size first.
            first.setBounds(0,0,first.getMinimumWidth(), first.getMinimumHeight());
            xjButton.setCompoundDrawables(null,null, null,first);
            xjButton.setTextColor(context.getResources().getColorStateList(R.color.pb_color1));
            xjButton.setGravity(Gravity.CENTER);
        }
        xjButton.setOnClickListener(clickListener);

        nextSettingButton = rootView.findViewById(R.id.pb_price_next_setting);
        nextSettingButton.setOnClickListener(clickListener);
    }

    /**
     * 更新操作视图
     */
    public void refreshButtons() {
        // 111 shows the list; every other value, including the default 110, shows the key panel.
        if (mode == 111) {
            setListVisible(true);
        } else
            setListVisible(false);

        //切换条件键盘
        if (priceList.size() <= 0) {
            //隐藏条件按钮
            xjButton.setVisibility(View.GONE);
            sjButton.setVisibility(View.GONE);
            keyButton.setVisibility(View.GONE);
        } else {
            //显示条件按钮
            xjButton.setVisibility(View.VISIBLE);
            sjButton.setVisibility(View.VISIBLE);
            keyButton.setVisibility(View.VISIBLE);
        }
    }

    //设置视图模式
    public void setMode(int mode) {
        this.mode = mode;
    }

    public ArrayList<String> getPriceList() {
        return priceList;
    }

    //选中条件
    public void notifyPriceSelected(int index) {
        if (adapter != null) {
            // -1 is also passed to the adapter, but any other index outside the list, such as 5
            // with three entries, changes nothing.
            if (index >= 0 && index < priceList.size()) {
                adapter.setSelectedIndex(index);
                adapter.notifyDataSetChanged();
            } else if (index == -1) {
                adapter.setSelectedIndex(index);
                adapter.notifyDataSetChanged();
            }
        }
    }

    //设置点击监听
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Only the first listener is kept; later calls are ignored even with a different listener.
        if (itemClickListener == null) {
            itemClickListener = listener;
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    //根据条件组合更新选项
    public void setPriceList(ArrayList<String> args) {
        // A null args leaves the current entries as they are.
        if (args != null) {
            priceList.clear();
            priceList.addAll(args);
        }
        if (priceList.size() > 0) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    public TextView getXjButton() {
        return xjButton;
    }

    public TextView getSjButton() {
        return sjButton;
    }

    /**
     * 是否展示列表
     *
     * @param isListShow true-显示列表 false-显示键盘
     */
    public void setListVisible(boolean isListShow) {
        // Exactly one of the two panels is visible after each call.
        if (isListShow) {
            listContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重置限价与市价按钮的样式
     */
    public void resetStyles() {
        // Gives xj the underlined, pb_color1 look and sj the plain pb_color18 look, then returns
        // to the key panel.
        Drawable marketPrice = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_short);
        marketPrice.setBounds(0, 0, marketPrice.getMinimumWidth(), marketPrice.getMinimumHeight());
        xjButton.setCompoundDrawables(null, null, null, marketPrice);
        xjButton.setTextColor(context.getResources().getColorStateList(R.color.pb_color1));
        xjButton.setGravity(Gravity.CENTER);

        sjButton.setCompoundDrawables(null, null, null, null);
        sjButton.setTextColor(context.getResources().getColorStateList(R.color.pb_color18));
        sjButton.setGravity(Gravity.CENTER);
        setListVisible(false);
    }

    /**
     * fok type
     *
     * @param selected if selected
     */
    public void setFokSelected(boolean selected) {
        fokButton.setSelected(selected);
    }

    public void setFakSelected(boolean selected) {
        fakButton.setSelected(selected);
    }

    public void setLimitUpEnabled(boolean enable) {
        limitUpButton.setEnabled(enable);
    }

    public boolean isLimitUpEnabled() {
        return limitUpButton.isEnabled();
    }

    /**
     * A locked price (a market-type order mode) leaves the digit, point and delete keys unusable.
     */
    public void setPriceEditable(boolean editable) {
        // Only the digit, point and delete keys change; the plus, minus and quick-price keys keep
        // their state.
        for (TextView key : numberKeys) {
            key.setEnabled(editable);
        }
        pointButton.setEnabled(editable);
        deleteButton.setEnabled(editable);
    }

    /**
     * fok type
     *
     * @param enabled control state
     */
    public void setFokFakEnabled(boolean enabled) {
        // FOK and FAK always change together, with clickable and enabled set to the same value.
        if (enabled) {
            fokButton.setClickable(true);
            fokButton.setEnabled(true);
            fakButton.setClickable(true);
            fakButton.setEnabled(true);
        } else {
            fokButton.setClickable(false);
            fokButton.setEnabled(false);
            fakButton.setClickable(false);
            fakButton.setEnabled(false);
        }
    }
}
