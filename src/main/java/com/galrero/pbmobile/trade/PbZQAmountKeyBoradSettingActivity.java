/*
 * Edits four preset quantities for quick orders, in either fixed-amount or fixed-count mode as
 * chosen by the "FixMoneyOrCount" extra. Each mode reads a comma-separated list and a unit label
 * from the shared preference file, shows the values in four inputs and the unit beside each one.
 * Leaving by the header back button or the hardware back key writes the inputs back as a list.
 * Zero or negative entries are replaced per slot by 5, 10, 50 and 100. Only the list is saved; the
 * unit is displayed but never written.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;

public class PbZQAmountKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private EditText firstCountInput, secondCountInput, thirdCountInput, fourthCountInput;
    private TextView titleText, firstCountLabel, secondCountLabel, thirdCountLabel, fourthCountLabel;
    private boolean fixMoneyMode;
    private String fixMoney, fixMoneyUnit, fixCount, fixCountUnit;
    private ImageView backButton;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_order_fixed_count_setting_activity);
        new ActivityHelper(this).init();

        // Views must be found before loadSettings, which fills them.
        updatePageName();
        loadSettings();
    }

    private void updatePageName() {
        initHeader();
        initInputs();
    }

    private void initHeader() {
        this.backButton = ((ImageView) findViewById(R.id.img_public_head_left_back));
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        TextView headerTitle = ((TextView) findViewById(R.id.tv_public_head_middle_name));
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(getResources().getString(R.string.IDS_SheZhi));
    }

    private void initInputs() {
        this.titleText = ((TextView) findViewById(R.id.tv_count_setting_title));
        this.firstCountInput = ((EditText) findViewById(R.id.et_count_first));
        this.secondCountInput = ((EditText) findViewById(R.id.et_count_second));
        this.thirdCountInput = ((EditText) findViewById(R.id.et_count_third));
        this.fourthCountInput = ((EditText) findViewById(R.id.et_count_fourth));
        this.firstCountLabel = ((TextView) findViewById(R.id.tv_count_first));
        this.secondCountLabel = ((TextView) findViewById(R.id.tv_count_second));
        this.thirdCountLabel = ((TextView) findViewById(R.id.tv_count_third));
        this.fourthCountLabel = ((TextView) findViewById(R.id.tv_count_fourth));
    }

    private void loadSettings() {
        Bundle bundle = getIntent().getExtras();
        // With no extras neither loader runs, the inputs stay empty, and fixMoneyMode stays false,
        // so a later save goes to the count key.
        if (bundle != null) {
            fixMoneyMode = bundle.getBoolean("FixMoneyOrCount");
            if (fixMoneyMode) {
                loadFixMoneySettings();
            } else {
                loadFixCountSettings();
            }
        }
    }

    private void loadFixMoneySettings() {
        this.titleText.setText(getResources().getString(R.string.IDS_ZQ_GudingJinEXiaDan));
        // Both settings default to the unit and to "5,10,50,100" when nothing has been stored yet.
        fixMoneyUnit = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application",
                "set_fix_money_unit", "万元");
        fixMoney = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_fix_money",
                "5,10,50,100");
        applySettings(fixMoney, fixMoneyUnit);
    }

    private void loadFixCountSettings() {
        this.titleText.setText(getResources().getString(R.string.IDS_ZQ_GudingShuLiangXiaDan));
        fixCountUnit = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application",
                "set_fix_count_unit", "万股");
        fixCount = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "set_fix_count",
                "5,10,50,100");
        applySettings(fixCount, fixCountUnit);
    }

    private void applySettings(String fixCStr1, String fixUnitStr) {
        if (fixCStr1 != null && !fixCStr1.isEmpty()) {
            String[] fixCount = fixCStr1.split(",");
            // A stored list with fewer than four entries leaves the inputs empty, and entries
            // after the fourth are ignored. For example, "5,10,50,100" fills the inputs with 5,
            // 10, 50 and 100, each labelled with the unit.
            if (fixCount != null && fixCount.length >= 4) {
                this.firstCountInput.setText(fixCount[0]);
                this.secondCountInput.setText(fixCount[1]);
                this.thirdCountInput.setText(fixCount[2]);
                this.fourthCountInput.setText(fixCount[3]);
                // Places each cursor after its value so typing appends to it.
                this.firstCountInput.setSelection(fixCount[0].length());
                this.secondCountInput.setSelection(fixCount[1].length());
                this.thirdCountInput.setSelection(fixCount[2].length());
                this.fourthCountInput.setSelection(fixCount[3].length());
                this.firstCountLabel.setText(fixUnitStr);
                this.secondCountLabel.setText(fixUnitStr);
                this.thirdCountLabel.setText(fixUnitStr);
                this.fourthCountLabel.setText(fixUnitStr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == this.backButton.getId()) {
            saveSettings();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves first, then passes the key on to the superclass so the back key is still
            // handled there.
            saveSettings();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveSettings() {
        // The mode chosen at load time picks the key, so values are never written to the other
        // mode's setting.
        if (fixMoneyMode) {
            fixMoney = readInputValues();
            saveFixMoney();
        } else {
            fixCount = readInputValues();
            saveFixCount();
        }
    }

    /**
     * Each input is parsed with PbSTD.StringToInt, and any result of 0 or less becomes that slot's
     * default. For example, "0", "20", "-3" and "200" give "5,20,50,200", which applySettings can
     * read back.
     */
    private String readInputValues() {
        int[] counts = new int[4];
        int firstCount = PbSTD.StringToInt(this.firstCountInput.getText().toString());
        counts[0] = (firstCount <= 0 ? 5 : firstCount);
        int secondCount = PbSTD.StringToInt(this.secondCountInput.getText().toString());
        counts[1] = (secondCount <= 0 ? 10 : secondCount);
        int thirdCount = PbSTD.StringToInt(this.thirdCountInput.getText().toString());
        counts[2] = (thirdCount <= 0 ? 50 : thirdCount);
        int fourthCount = PbSTD.StringToInt(this.fourthCountInput.getText().toString());
        counts[3] = (fourthCount <= 0 ? 100 : fourthCount);
        return counts[0] + "," + counts[1] + "," + counts[2] + "," + counts[3];
    }

    private void saveFixMoney() {
        PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", "set_fix_money",
                this.fixMoney);
    }

    private void saveFixCount() {
        PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", "set_fix_count",
                this.fixCount);
    }

}
