/*
 * Shows system settings and stores each change in the MySettingConfig preferences. On creation it
 * binds the header, three toggles, two rows that open other settings screens and a cloud/local
 * radio group, then loads the stored values into them. Toggle changes write their boolean back
 * under the same key they were read from. Radio changes save IsSelfSyncSet, where true stands for
 * the local option, and pass the choice to PbSelfStockManager along with the cloud token and user
 * id. Guest logins hide the sync row.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;

public class PbSystemSettingActivity extends PbBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private ImageView backButton;
    private TextView titleText;

    private ToggleButton yujingMsgToggle;
    private ToggleButton systemMsgToggle;
    private ToggleButton crosslineFollowToggle;
    private RelativeLayout titleSettingLayout;
    private RelativeLayout averageLineLayout;

    private RadioGroup selfSyncGroup;
    private RadioButton cloudRadio;
    private RadioButton localRadio;

    /**
     * Hidden together with its upper divider for guest logins.
     */
    private View selfSyncLayout;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_system_setting_activity);

        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();

        // updatePageName attaches every listener before loadSettings sets the states. Any
        // setChecked that changes a state therefore calls onCheckedChanged, which rewrites the
        // same preference, and checking a radio button this way also runs the PbSelfStockManager
        // calls.
        updatePageName();
        loadSettings();
    }

    private void updatePageName() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_XiTongSheZhi);
        titleText.setVisibility(View.VISIBLE);

        yujingMsgToggle = (ToggleButton) findViewById(R.id.tb_yujing_msg_setting);
        systemMsgToggle = (ToggleButton) findViewById(R.id.tb_system_msg_setting);
        crosslineFollowToggle = (ToggleButton) findViewById(R.id.tb_crossline_follow_setting);
        yujingMsgToggle.setOnCheckedChangeListener(this);
        systemMsgToggle.setOnCheckedChangeListener(this);
        crosslineFollowToggle.setOnCheckedChangeListener(this);

        titleSettingLayout = (RelativeLayout) findViewById(R.id.rlayout_title_setting);
        titleSettingLayout.setOnClickListener(this);

        averageLineLayout = (RelativeLayout) findViewById(R.id.rlayout_average_line_setting);
        averageLineLayout.setOnClickListener(this);

        selfSyncGroup = (RadioGroup) findViewById(R.id.rgroup_self_sync_setting);
        selfSyncGroup.setOnCheckedChangeListener(this);

        cloudRadio = (RadioButton) findViewById(R.id.rb_cloud_side);
        localRadio = (RadioButton) findViewById(R.id.rb_local_side);

        View selfSyncUplineView = findViewById(R.id.self_sync_upline);
        findViewById(R.id.self_sync_downline);
        selfSyncLayout = findViewById(R.id.rlayout_self_sync_setting);

        // Guests get no sync choice: the upper divider and the sync row are hidden.
        if (PbGlobalData.getInstance().isGuestLogin()) {
            selfSyncUplineView.setVisibility(View.GONE);
            selfSyncLayout.setVisibility(View.GONE);
        }
    }

    private void loadSettings() {
        // Every key defaults to false when nothing has been stored.
        boolean isOpenYuJingMsg = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsYuJingMsgSet", false);
        boolean isOpenSystemMsg = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSystemMsgSet", false);
        boolean isSelfSyncSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false);
        boolean isOpenCrooslineFollowKline = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);

        if (isOpenYuJingMsg) {
            yujingMsgToggle.setChecked(true);
        }else {
            yujingMsgToggle.setChecked(false);
        }

        if (isOpenSystemMsg) {
            systemMsgToggle.setChecked(true);
        }else {
            systemMsgToggle.setChecked(false);
        }

        // IsSelfSyncSet false selects cloud and true selects local. The checked option gets
        // pb_color15 and the other gets pb_color17, the same pairing that onCheckedChanged
        // applies.
        if (!isSelfSyncSet) {
            cloudRadio.setChecked(true);
            localRadio.setChecked(false);

            cloudRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            localRadio.setTextColor(getResources().getColor(R.color.pb_color17));
        } else {
            cloudRadio.setChecked(false);
            localRadio.setChecked(true);

            localRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            cloudRadio.setTextColor(getResources().getColor(R.color.pb_color17));
        }

        crosslineFollowToggle.setChecked(isOpenCrooslineFollowKline);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Intent intent = null;
        // Back closes the screen, and each of the two rows starts its own settings activity.
        if (viewId == R.id.img_public_head_left_back) {
            finish();
        } else if (viewId == R.id.rlayout_title_setting) {
            intent = new Intent(this, PbTitleSettingActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.rlayout_average_line_setting) {
            // Any exception from starting the average line screen is caught and dropped, leaving
            // this screen as it was.
            try {
                intent = new Intent(this, PbMyAverageLineSettingActivity.class);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch stores the new state under the key that loadSettings reads for that toggle,
        // so the screen shows the same state when it is reopened.
        if (buttonView.getId() == yujingMsgToggle.getId()) { // 预警消息回复
            if (isChecked) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsYuJingMsgSet", true);
            } else {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsYuJingMsgSet", false);
            }

        } else if (buttonView.getId() == systemMsgToggle.getId()) { // 系统消息回复
            if (isChecked) {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsSystemMsgSet", true);
            } else {
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsSystemMsgSet", false);
            }

        } else if (buttonView.getId() == R.id.tb_crossline_follow_setting) { // 十字线跟随K线
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", isChecked);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {

        // Cloud saves IsSelfSyncSet as false and passes false, with the cloud token and user id,
        // to modifySelfStockParam. It then calls updateLocaltoCloud, so the parameters are changed
        // before that update runs.
        if(checkId == R.id.rb_cloud_side) {
            cloudRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            localRadio.setTextColor(getResources().getColor(R.color.pb_color17));

            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsSelfSyncSet", false);
            boolean isUse_dedicated_server = false;
            // 获取token和user_id
            PbSelfStockManager.getInstance().modifySelfStockParam(isUse_dedicated_server,PbGlobalData.getInstance().getCloudCertifyToken(),PbGlobalData.getInstance().getCloudCertifyUserId());
            PbSelfStockManager.getInstance().updateLocaltoCloud(lastIndex, previousIndex, "3");
        } else if (checkId == R.id.rb_local_side) {
            localRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            cloudRadio.setTextColor(getResources().getColor(R.color.pb_color17));

            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsSelfSyncSet", true);
            boolean isUse_dedicated_server = true;
            // 获取token和user_id
            PbSelfStockManager.getInstance().modifySelfStockParam(isUse_dedicated_server,PbGlobalData.getInstance().getCloudCertifyToken(),PbGlobalData.getInstance().getCloudCertifyUserId());
        }
    }

    /**
     * Acts only when the message has a data bundle and preHandleMessage accepts it. It passes
     * jData and reservId to processPopWindow for what 1002 with functionNO 56005 and ignores the
     * rest.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            if (bundle != null && preHandleMessage(msg)) {
                int reservId = bundle.getInt("reservId");
                int functionNO = bundle.getInt("functionNO");
                JSONObject jsonValue = (JSONObject) bundle.getSerializable("jData");

                switch(msg.what)
                {
                    case 1002:
                        if (functionNO == 56005) {
                            PbSystemSettingActivity.this.processPopWindow(jsonValue, reservId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
