/*
 * Shows a bottom-sheet style quantity keyboard for an order amount field, inflated from the
 * pb_xd_count_keyboard layout. It handles no key presses itself: the ten digit keys, the "00" key,
 * the four preset quantity keys, delete, clear, confirm and the fixed-quantity icon all report to
 * the one listener the caller passes in. The one exception is the settings icon, which opens
 * PbTradeKeyBoradSettingActivity for the current product type. The four preset labels are read
 * from preferences whose keys depend on the product type, and they are re-read whenever a new
 * EditText is bound.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;

public class CountKeyboardPopup2 extends PopupWindow {
    private ImageView fixedQtyIcon;
    private ImageView settingIcon;

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button confirmButton;
    private Button zeroButton;
    private Button delButton, clearButton;
    /**
     * Index i holds the button whose id resource is named "btn_count_" plus i; initViews fills it
     * by name lookup.
     */
    private Button [] countButtons;

    private Context context;
    /**
     * Shared by every key except the settings icon, so the caller must tell keys apart by the
     * clicked view.
     */
    private View.OnClickListener clickListener;

    private View contentView;

    // 商品类型
    private String productType = "8";


    /**
     * Seeded with the bound EditText's text, both in the constructor and in setAmountEdit.
     */
    private StringBuffer inputBuffer;

    private EditText amountEdit;


    /**
     * amountEdit must be non-null because its text is read at once. The inflate and field
     * assignments must come before initViews, because initViews attaches clickListener and
     * refreshLabels reads productType.
     */
    public CountKeyboardPopup2(String productType, Context context, View.OnClickListener clickListener, EditText amountEdit) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_xd_count_keyboard, null);

        this.clickListener = clickListener;

        this.productType = productType;

        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        // 设置弹出窗体动画效果
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

        inputBuffer = new StringBuffer();

        this.amountEdit = amountEdit;
        inputBuffer.append(this.amountEdit.getText().toString());

        initViews();
    }

    /**
     * Replaces the buffer contents with the new field's text and re-reads the preset labels, so
     * values changed on the settings screen appear the next time the popup is bound.
     */
    public void setAmountEdit(EditText amountEdit) {
        inputBuffer.setLength(0);
        inputBuffer.append(amountEdit.getText().toString());
        this.amountEdit = amountEdit;
        refreshLabels();
    }

    protected void initViews() {
        countButtons = new Button[10];
        // Looks the ids up by name with getIdentifier, so the layout must define btn_count_0 to
        // btn_count_9. For a missing name getIdentifier returns 0, findViewById gives null and the
        // setOnClickListener call throws.
        for (int i=0; i<10; ++i) {
            String key = String.format("btn_count_%d", i);
            countButtons[i] = contentView.findViewById(context.getResources().getIdentifier(key, "id", context.getPackageName()));
            countButtons[i].setOnClickListener(clickListener);
        }

        zeroButton = contentView.findViewById(R.id.btn_count_00);

        firstButton = contentView.findViewById(R.id.btn_count_first);
        secondButton = contentView.findViewById(R.id.btn_count_second);
        thirdButton = contentView.findViewById(R.id.btn_count_third);
        fourthButton = contentView.findViewById(R.id.btn_count_fourth);

        delButton = contentView.findViewById(R.id.btn_count_del);
        clearButton = contentView.findViewById(R.id.btn_count_clear);
        confirmButton = contentView.findViewById(R.id.btn_count_wc);

        zeroButton.setOnClickListener(clickListener);

        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);

        confirmButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        delButton.setOnClickListener(clickListener);

        fixedQtyIcon = contentView.findViewById(R.id.pb_key_gudingshuliang);
        settingIcon = contentView.findViewById(R.id.pb_key_setting);
        fixedQtyIcon.setOnClickListener(clickListener);
        // Passes productType as "HyType", so the settings screen edits the preset set that
        // refreshLabels reads for this type.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PbTradeKeyBoradSettingActivity.class);
                intent.putExtra("HyType", productType);
                context.startActivity(intent);
            }
        });

        // Runs only after the four preset buttons have been found, because it writes their text.
        refreshLabels();
    }

    private void refreshLabels() {
        // The defaults 5, 10, 15 and 20 apply when productType matches none of the branches below,
        // and also when a preference key has no stored value. For example, type "6" with nothing
        // saved shows "5手", "10手", "15手" and "20手".
        int count1 = 5, count2 = 10, count3 = 15, count4 = 20;

        // Each type reads its own key set from the same preference file: "8" uses no suffix, "6"
        // uses "_qq", "7" uses "_gjs" and "10" uses "_xh". The comparison ignores case, and a null
        // productType would throw here.
        if (productType.equalsIgnoreCase("8")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1", count1);
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2", count2);
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3", count3);
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4", count4);
        }
        else if (productType.equalsIgnoreCase("6")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1_qq", count1);
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2_qq", count2);
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3_qq", count3);
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4_qq", count4);
        }
        else if (productType.equalsIgnoreCase("7")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1_gjs", count1);
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2_gjs", count2);
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3_gjs", count3);
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4_gjs", count4);
        }
        else if (productType.equalsIgnoreCase("10")) {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1_xh", count1);
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2_xh", count2);
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3_xh", count3);
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4_xh", count4);
        }

        // Each label is the count followed by the unit character 手, for example 10 gives "10手".
        firstButton.setText(String.format("%d手", count1));
        secondButton.setText(String.format("%d手", count2));
        thirdButton.setText(String.format("%d手", count3));
        fourthButton.setText(String.format("%d手", count4));
    }


}
