/*
 * Lets the user pick mode A (0) or mode B (1) for the advanced-button display. The screen opens
 * with the mode saved under "MySettingConfig"/"GaoJiButtonUiMode", defaulting to A. Tapping either
 * row, the header back button or the back key returns the current choice with result code 1 and
 * closes the screen. The choice reaches the caller only through the result Intent; nothing here
 * writes it to preferences.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.common.ActivityHelper;

/**
 * 高级按钮显示模式选择
 */
public class PbQQAdvancedButtonSettingActivity extends PbBaseActivity implements View.OnClickListener
{


    //标题
    private TextView titleText;
    //返回
    private ImageView backButton;

    // A模式选择
    private LinearLayout modeALayout;
    // B模式选择
    private LinearLayout modeBLayout;
    // A模式图标
    private ImageView modeAIcon;
    // B模式图标
    private ImageView modeBIcon;

    /**
     * Starts at -1 so the first setMode call always counts as a change and paints the icons. If
     * the stored value is neither 0 nor 1 it stays -1, and -1 is what gets returned.
     */
    private int selectedMode = -1;
    /**
     * Handler：页面事件触发消息处理
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages without data, or rejected by preHandleMessage, go no further.
            if (bundle != null && preHandleMessage(msg)) {
                int dwReserved1 = bundle.getInt("reservId");
                int dwReserved2 = bundle.getInt("functionNO");
                JSONObject jData = (JSONObject) bundle.getSerializable("jData");

                switch (msg.what) {
                    case 1002://服务器推送通知
                        if (dwReserved2 == 56005) {
                            processPopWindow(jData, dwReserved1);

                            return;
                        }

                        break;
                }
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // updatePageName must run before loadSavedMode, because setMode uses the icons it looks
        // up.
        setContentView(R.layout.pb_my_trade_setting_advanced_mode_choose_activity);
        new ActivityHelper(this).init();
        updatePageName();
        loadSavedMode();
    }

    private void updatePageName() {

        this.backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        this.backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        this.titleText.setText(R.string.IDS_QingXuanZe);
        this.titleText.setVisibility(View.VISIBLE);

        // A模式 选择区域
        modeALayout = (LinearLayout) findViewById(R.id.llayout_advanced_modeA);
        // B模式 选择区域
        modeBLayout = (LinearLayout) findViewById(R.id.llayout_advanced_modeB);
        // A click on either row selects that mode and closes the screen at once; there is no
        // separate confirm step.
        modeALayout.setOnClickListener(this);
        modeBLayout.setOnClickListener(this);


        modeAIcon = (ImageView) findViewById(R.id.iv_select_modeA);
        modeBIcon = (ImageView) findViewById(R.id.iv_select_modeB);

    }

    // 从Sp中加载模式设置
    private void loadSavedMode() {
        // Falls back to 0 (mode A) when nothing has been stored yet.
        int uiMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0);
        setMode(uiMode);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_public_head_left_back) {
            // Backing out returns the current selection unchanged.
            returnResult(selectedMode);
        } else if (i == R.id.llayout_advanced_modeA) {
            setMode(0);
            returnResult(selectedMode);
        } else if (i == R.id.llayout_advanced_modeB) {
            setMode(1);
            returnResult(selectedMode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Sets the result and finishes before the default back handling runs.
            returnResult(selectedMode);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Repaints only when the mode actually changes, keeping the two icons' selected states
     * opposite; values other than 0 and 1 are ignored.
     */
    private void setMode(int mode) {
        switch (mode) {
            case 0:
                if(mode != selectedMode) {
                    selectedMode = mode;
                    modeAIcon.setSelected(true);
                    modeBIcon.setSelected(false);
                }
                break;
            case 1:
                if(mode != selectedMode) {
                    selectedMode = mode;
                    modeBIcon.setSelected(true);
                    modeAIcon.setSelected(false);
                }
                break;

        }
    }

    // result数据返回(高级按钮显示模式)
    private void returnResult (int mode) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The result extra uses the same key name as the stored preference, and setResult below
        // uses result code 1.
        bundle.putInt("GaoJiButtonUiMode",mode);
        data.putExtras(bundle);
        setResult(1,data);
        finish();
    }
}
