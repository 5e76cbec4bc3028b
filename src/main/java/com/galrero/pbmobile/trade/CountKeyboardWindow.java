/*
 * Shows a popup keypad for entering a lot count into an EditText. The constructor inflates the
 * layout, configures the popup and calls initViews. initViews attaches the caller's click listener
 * to every key, so key presses are handled outside this class. The one exception is the
 * key-settings icon, which opens the settings activity for the current trade type. The four
 * quick-count keys are labelled from stored preferences chosen by trade type, and refreshCounts or
 * bindEditText read them again.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;

public class CountKeyboardWindow extends PopupWindow {
    private Context context;
    private View rootView;
    /**
     * Digit keys 0 to 9, each stored at the index equal to the digit in its resource name.
     */
    private TextView[] countButtons;
    /**
     * Quick-count keys whose labels are written by updateCountTexts, for example "5手".
     */
    private TextView firstCountText, secondCountText, thirdCountText, fourthCountText;
    private LinearLayout deleteLayout, deleteContainer;
    private TextView wcButton, zeroButton, plusButton, minusButton;
    /**
     * Copy of the bound EditText's text, taken in the constructor and again whenever bindEditText
     * is called.
     */
    private StringBuffer inputBuffer;
    private EditText amountEdit;
    private View.OnClickListener keyListener;
    /**
     * Chooses which preference keys updateCountTexts reads; the constructor overwrites this
     * default, and a null type would make updateCountTexts throw at equalsIgnoreCase.
     */
    private String tradeType = "8";
    private ImageView settingsIcon, keySettingIcon;

    /**
     * type and amount must be non-null, because amount's text seeds inputBuffer and type is
     * compared in updateCountTexts, which initViews reaches before the constructor returns.
     */
    public CountKeyboardWindow(String type, Context context, View.OnClickListener listener, EditText amount) {
        super(context);
        // 填充窗口
        this.context = context;
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pb_sl_count_keyboard, null);
        // The listener and trade type are stored before initViews runs, because initViews attaches
        // keyListener to every key and refreshCounts reads tradeType.
        this.keyListener = listener;
        this.tradeType = type;
        setContentView(rootView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);// 设置弹出窗口的高
        // 获取焦点
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // 设置背景色
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        inputBuffer = new StringBuffer();
        amountEdit = amount;
        inputBuffer.append(amountEdit.getText().toString());
        initViews();
    }

    /**
     * Points the keypad at another field. The buffer is emptied with setLength(0) before input's
     * text is copied, so nothing from the previous field remains; the count labels are then read
     * again.
     */
    public void bindEditText(EditText input) {
        inputBuffer.setLength(0);
        inputBuffer.append(input.getText().toString());
        amountEdit = input;
        updateCountTexts();
    }

    /**
     * Finds the keys by resource id and attaches their listeners; rootView, context and
     * keyListener must already be set.
     */
    protected void initViews() {
        int i = 0;
        String prename = "btn_count_";
        countButtons = new TextView[10];
        // Digit keys are looked up by name, so i = 3 gives "btn_count_3". getIdentifier returns 0
        // for a missing name, findViewById then returns null and setOnClickListener throws, so the
        // layout must define all ten ids.
        for (i = 0; i < 10; i++) {
            String buttonName = String.format("%s%d", prename, i);
            countButtons[i] = (TextView) rootView.findViewById(context.getResources().getIdentifier(buttonName, "id", context.getPackageName()));
            countButtons[i].setOnClickListener(keyListener);
        }

        zeroButton = (TextView) rootView.findViewById(R.id.btn_count_00);
        firstCountText = (TextView) rootView.findViewById(R.id.btn_count_first);
        secondCountText = (TextView) rootView.findViewById(R.id.btn_count_second);
        thirdCountText = (TextView) rootView.findViewById(R.id.btn_count_third);
        fourthCountText = (TextView) rootView.findViewById(R.id.btn_count_fourth);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.btn_count_del);
        wcButton = (TextView) rootView.findViewById(R.id.btn_count_wc);
        plusButton = (TextView) rootView.findViewById(R.id.btn_count_jia);
        minusButton = (TextView) rootView.findViewById(R.id.btn_count_jian);
        deleteContainer = (LinearLayout) rootView.findViewById(R.id.btn_count_del);
        settingsIcon = (ImageView) rootView.findViewById(R.id.pb_next_setting);
        settingsIcon.setOnClickListener(keyListener);
        zeroButton.setOnClickListener(keyListener);
        firstCountText.setOnClickListener(keyListener);
        secondCountText.setOnClickListener(keyListener);
        thirdCountText.setOnClickListener(keyListener);
        fourthCountText.setOnClickListener(keyListener);
        wcButton.setOnClickListener(keyListener);
        deleteLayout.setOnClickListener(keyListener);
        plusButton.setOnClickListener(keyListener);
        minusButton.setOnClickListener(keyListener);
        deleteContainer.setOnClickListener(keyListener);
        keySettingIcon = (ImageView) rootView.findViewById(R.id.pb_key_setting);
        // Unlike the other keys, this icon is handled here: it starts the key settings activity
        // and passes tradeType in the extra "HyType".
        keySettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PbTradeKeyBoradSettingActivity.class);
                intent.putExtra("HyType", tradeType);
                context.startActivity(intent);
            }
        });
        // Labels the quick-count keys once all views are found; updateCountTexts needs the four
        // text fields to be non-null.
        refreshCounts();
    }

    /**
     * Public entry point that reads the stored counts again and relabels the four quick keys.
     */
    public void refreshCounts() {
        updateCountTexts();
    }

    /**
     * Chooses the preference keys by trade type, ignoring case. "8" reads set_count1 to
     * set_count4, "6" adds the suffix _qq, "7" adds _gjs and "10" adds _xh. Any other type skips
     * the reads and keeps 5, 10, 15 and 20.
     */
    private void updateCountTexts() {
        int count1 = 5, count2 = 10, count3 = 15, count4 = 20;
        if (tradeType.equalsIgnoreCase("8")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count1", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count2", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count3", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count4", 20);
        } else if (tradeType.equalsIgnoreCase("6")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count1_qq", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count2_qq", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count3_qq", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count4_qq", 20);
        } else if (tradeType.equalsIgnoreCase("7")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count1_gjs", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count2_gjs", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count3_gjs", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count4_gjs", 20);
        } else if (tradeType.equalsIgnoreCase("10")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count1_xh", 5);
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count2_xh", 10);
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count3_xh", 15);
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application",
                    "set_count4_xh", 20);
        }
        // 未设置时采用默认的数
        firstCountText.setText(String.format("%d手", count1));
        // Each label is the count followed by 手. With type "6" and set_count2_qq stored as 12,
        // this key shows "12手"; with nothing stored it falls back to the third getInt argument and
        // shows "10手".
        secondCountText.setText(String.format("%d手", count2));
        thirdCountText.setText(String.format("%d手", count3));
        fourthCountText.setText(String.format("%d手", count4));
    }
}
