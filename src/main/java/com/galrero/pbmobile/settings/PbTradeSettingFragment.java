/*
 * Builds a settings page as a vertical list of rows, each row bound to one key of the
 * "MySettingConfig" preferences. createView inflates the page and then calls addRows, where a
 * subclass calls addSwitch, addNumber, addChoice or addLink in display order. Every row comes from
 * newRow with all value widgets hidden. Each add method shows only the widget it uses, reads the
 * stored value with its default, and writes back on every change.
 */
package com.galrero.pbmobile.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;

/**
 * 一种账号类型的交易设置页: 每行一个 "MySettingConfig" 里的值(开关、数字或价格方式),
 * 名称和默认值与下单页读取时相同, 改动立即保存, 下单页下次读取即生效.
 */
public class PbTradeSettingFragment extends BaseFragment {
    /**
     * Preference file name used by every read and write in this class.
     */
    protected static final String CONFIG = "MySettingConfig";
    /** 默认价格方式, 下标即保存的值(与下单页 ConditionOrderPopup.marketOrderLabels 前三项相同) */
    protected static final String[] PRICE_MODES = {"对手价", "最新价", "挂单价"};

    protected View rootView;
    /**
     * Container that newRow appends into. It is set in createView before addRows runs, so rows can
     * only be added from addRows or later.
     */
    protected LinearLayout rowsLayout;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_trade_setting_fragment, null);
        rowsLayout = (LinearLayout) rootView.findViewById(R.id.llayout_trade_setting);
        // Rows are added only after rowsLayout has been found, because newRow appends into it.
        addRows();
        return rootView;
    }

    /** 子类在这里逐行加入本类型的设置 */
    protected void addRows() {
    }

    /**
     * Inflates one item against rowsLayout without attaching it, sets the name, and hides the
     * toggle, edit box and value text. A row from addLink therefore shows only its name. The row
     * is attached at the end, so rows appear in the order of the calls.
     */
    private View newRow(String name) {
        View row = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_trade_setting_item, rowsLayout, false);
        ((TextView) row.findViewById(R.id.tv_trade_setting_name)).setText(name);
        row.findViewById(R.id.tb_trade_setting).setVisibility(View.GONE);
        row.findViewById(R.id.et_trade_setting_value).setVisibility(View.GONE);
        row.findViewById(R.id.tv_trade_setting_value).setVisibility(View.GONE);
        rowsLayout.addView(row);
        return row;
    }

    protected void addSwitch(String name, final String key, boolean defValue) {
        View row = newRow(name);
        ToggleButton toggle = (ToggleButton) row.findViewById(R.id.tb_trade_setting);
        toggle.setVisibility(View.VISIBLE);
        // The stored value wins over defValue, which applies only while the key has never been
        // saved.
        toggle.setChecked(PbPreferenceEngine.getInstance().getBoolean(CONFIG, key, defValue));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves on every flip, so the page has no separate save step.
                PbPreferenceEngine.getInstance().saveBoolean(CONFIG, key, isChecked);
            }
        });
    }

    /** 数字行; 清空输入框时不保存, 仍用原值 */
    protected void addNumber(String name, final String key, int defValue) {
        View row = newRow(name);
        EditText edit = (EditText) row.findViewById(R.id.et_trade_setting_value);
        edit.setVisibility(View.VISIBLE);
        // Shows the stored number, or defValue when the key has none.
        edit.setText(PbSTD.IntToString(PbPreferenceEngine.getInstance().getInt(CONFIG, key, defValue)));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // A box that is empty after trimming, as while the user deletes every digit, saves
                // nothing. Typing "5" and then "50" saves 5 and then 50.
                if (!text.isEmpty()) {
                    PbPreferenceEngine.getInstance().saveInt(CONFIG, key, PbSTD.StringToInt(text));
                }
            }
        });
    }

    /** 选择行: 点击弹出单选列表, 保存所选下标 */
    protected void addChoice(final String name, final String key, final int defValue, final String[] choices) {
        View row = newRow(name);
        final TextView valueText = (TextView) row.findViewById(R.id.tv_trade_setting_value);
        valueText.setVisibility(View.VISIBLE);
        // A saved value outside 0..choices.length-1 shows an empty label instead of throwing. With
        // PRICE_MODES, a saved 1 shows "最新价".
        int saved = PbPreferenceEngine.getInstance().getInt(CONFIG, key, defValue);
        valueText.setText(saved >= 0 && saved < choices.length ? choices[saved] : "");
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time, so the dialog marks the value saved most recently
                // rather than the one read when the row was built.
                int current = PbPreferenceEngine.getInstance().getInt(CONFIG, key, defValue);
                new AlertDialog.Builder(hostActivity)
                        .setTitle(name)
                        .setSingleChoiceItems(choices, current, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves the tapped index, updates the row label and closes the
                                // dialog at once, with no confirm step.
                                PbPreferenceEngine.getInstance().saveInt(CONFIG, key, which);
                                valueText.setText(choices[which]);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /** 进入下一级设置页的行 */
    protected View addLink(String name, View.OnClickListener listener) {
        View row = newRow(name);
        // The caller's listener does the navigation, and the returned row lets the caller adjust
        // it further.
        row.setOnClickListener(listener);
        return row;
    }
}
