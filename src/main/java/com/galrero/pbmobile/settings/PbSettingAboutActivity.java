package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.update.VersionUpdateManager;
import com.galrero.pbmobile.update.VersionUpdateManager.UpdateItem;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

/**
 * 我的 - 关于 ACTIVITY
 */
public class PbSettingAboutActivity extends PbBaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout updateLayout;
    private TextView latestTitle;
    private TextView updateStatus;
    private ImageView updateIcon;
    private TextView copyrightText;
    private RelativeLayout helpLayout;
    /**
     * Filled in onPreCreated before initViews; it is shown as the version text and used as the
     * fallback in refreshUpdateState.
     */
    private String appVersion = "";
    private TextView versionText;
    private TextView versionDate;
    /**
     * Built on the first ten-tap gesture and reused on later ones.
     */
    private AlertDialogBuilder debugDialog;

    /**
     * Handler：页面事件触发消息处理
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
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
        setContentView(R.layout.pb_my_about_activity);
        new ActivityHelper(this).init();
        // Must be read before initViews, which puts it on screen.
        appVersion = PbGlobalData.getInstance().getAppVersion();
        initViews();
        // Runs after initViews because it writes the views that initViews looked up.
        refreshUpdateState();
    }

    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        this.backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        this.titleText.setText(R.string.IDS_GuanYu);
        this.titleText.setVisibility(View.VISIBLE);

        this.updateLayout = (RelativeLayout) findViewById(R.id.rlayout_my_about_check_update);
        this.latestTitle = (TextView) findViewById(R.id.tv_zuixintitle);
        this.updateStatus = (TextView) findViewById(R.id.tv_my_check_update);
        this.updateIcon = (ImageView) findViewById(R.id.iv_about_version_update);
        this.updateIcon.setOnClickListener(this);
        this.versionText = (TextView) findViewById(R.id.tv_my_about_version);
        this.versionText.setText(appVersion);
        this.versionText.setOnClickListener(new View.OnClickListener() {
            // 计数器,记录的最近3次点击行为
            long[] clickTimes = new long[3]; // 每次点击时间

            // The slots start at 0, so a trigger needs three recent taps. Example: taps at 1000,
            // 1200 and 1500 ms leave [1000, 1200, 1500]; 1500 − 1000 = 500 ≤ 600, so the toast
            // shows. A fourth tap at 1550 gives [1200, 1500, 1550], and 350 ms triggers it again.
            @Override
            public void onClick(View v) {
                // 数组从第二位开始向前拷贝,        clickTimes[0] = clickTimes[1]
                System.arraycopy(clickTimes, 1, clickTimes, 0,
                        clickTimes.length - 1);
                // 最后一位赋值为当前时间，clickTimes[2] = times;
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();// 系统当前时间
                // 如果最开始的点击时间距离当前时间不超过600毫秒,则判定为快速连击3次
                if (SystemClock.uptimeMillis() - clickTimes[0] <= 600) {
                    // Shows a fixed build string, not the configured appVersion.
                    Toast.makeText(PbSettingAboutActivity.this, "pbver:3.1.0.0(2017-07-10)", Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.versionDate = (TextView)findViewById(R.id.tv_my_about_version_date);
        this.versionDate.setText(getResources().getString(R.string.IDS_APP_VERSION_DATE));
        this.versionDate.setOnClickListener(new View.OnClickListener() {
            // 计数器,记录的最近10次点击行为
            long[] clickTimes = new long[10]; // 每次点击时间

            // Same sliding window with ten slots. A trigger needs the oldest of the last ten taps
            // within 3000 ms, and each further quick tap triggers again.
            @Override
            public void onClick(View v) {
                // 数组从第二位开始向前拷贝,clickTimes[0] = clickTimes[1]
                System.arraycopy(clickTimes, 1, clickTimes, 0,
                        clickTimes.length - 1);
                // 最后一位赋值为当前时间，clickTimes[9] = times;
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();// 系统当前时间
                // 如果最开始的点击时间距离当前时间不超过3秒,则判定为快速连击10次
                if (SystemClock.uptimeMillis() - clickTimes[0] <= 3 * 1000) {
                    // Repeated triggers are harmless here: showDebugDialog refills and shows the
                    // dialog only when it is not already showing.
                    showDebugDialog();
                }
            }
        });

        this.helpLayout = (RelativeLayout) findViewById(R.id.rlayout_my_about_help);
        this.helpLayout.setOnClickListener(this);
        View sepHelpAfter = findViewById(R.id.view_sep_help_after);
        View sepHelpBefore = findViewById(R.id.view_sep_help_before);
        // An empty string from the ini file hides the row, the same as a missing entry.
        final String url = helpUrl();
        // The help row and its separators are shown only when the configuration names a help page.
        if(url != null && !url.isEmpty()) {
            this.helpLayout.setVisibility(View.VISIBLE);
            sepHelpBefore.setVisibility(View.VISIBLE);
            sepHelpAfter.setVisibility(View.VISIBLE);
        } else {
            this.helpLayout.setVisibility(View.GONE);
            sepHelpBefore.setVisibility(View.GONE);
            sepHelpAfter.setVisibility(View.GONE);
        }
        this.copyrightText = (TextView) findViewById(R.id.tv_about_copyright_time);
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.IDS_Copyright));
        sb.append(getResources().getString(R.string.IDS_Copyright_SIGN));
        sb.append(getResources().getString(R.string.IDS_Copyright_Year));
        this.copyrightText.setText(sb.toString());
    }

    private void showDebugDialog() {
        String jgid = PbGlobalData.getInstance().getJGID();
        String configPath;
        // A JGID that parses to 1000 uses the public conf folder; any other value uses a folder
        // named after the JGID itself.
        if (PbSTD.StringToInt(jgid) == 1000) {// 如果是默认机构，则取pbres/public/conf/UpdServerTest.cfg
            configPath = "pbres" + "/public/conf/UpdServerTest.cfg";
        } else {
            configPath = "pbres" + "/" + jgid + "/conf/UpdServerTest.cfg";
        }
        // Built once with a fixed title and message; back-key and outside-touch cancel are both
        // off, so only the dialog's own buttons close it.
        if(debugDialog == null) {
            debugDialog = new AlertDialogBuilder(PbSettingAboutActivity.this)
                    .builder().setTitle("DebugTool")
                    .setCancelable(false).setCanceledOnTouchOutside(false).setMsg("设置测试升级服务器地址和端口，第一个填地址，第二个填端口，确认测试后请重启APP！");
        }
        // Refills only when not already showing, so repeated taps do not wipe what the user is
        // typing.
        if(!debugDialog.isShowing()) {
            // 判断之前是否设置过，若设置未生效则显示设置的版本，若生效则显示已生效的版本
            String effectVer = VersionUpdateManager.getInstance().getLocalVer();
            String settedVer;
            // The tip shows the effective local version when there is one, otherwise the saved
            // "appresver" preference. If neither exists the tip is not set on this opening.
            if(effectVer==null || effectVer.isEmpty()) {
                settedVer = PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "appresver" , "");
                if(settedVer != null && !settedVer.isEmpty()){
                    debugDialog.setTip("当前版本:"+settedVer,-1);
                }
            } else {
                debugDialog.setTip("当前版本:"+effectVer,-1);
            }
            // The reset checkbox starts unchecked on every opening.
            debugDialog.setCheckBox(false,"是否重置资源包，重启当次有效");
            PbFileService filehelper = new PbFileService(getApplicationContext());
            String content = filehelper.readFileWithPath(configPath);
            String host="", port="";
            if (content != null && !content.isEmpty()) {
                try {
                    JSONValue parser = null;
                    Object ob = null;
                    // JSONValue.parse is static, so calling it through the null variable does not
                    // dereference it.
                    ob = parser.parse(content);
                    JSONObject json = (JSONObject) ob;
                    if (json != null) {
                        // Prefills from LoginType_0 → Node1 → Address1/Port1. A missing node
                        // leaves both fields blank, and any parse or cast error is swallowed with
                        // the same result.
                        JSONObject type = (JSONObject)json.get("LoginType_0");
                        if(type!=null){
                            JSONObject subNode = (JSONObject)type.get("Node1");
                            if(subNode!=null){
                                host = subNode.getAsString("Address1");
                                port = subNode.getAsString("Port1");
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // getAsString can yield null for an absent key; empty strings keep the edit boxes from
            // showing null.
            if(host==null) host="";
            if(port==null) port="";
            debugDialog.setFirstEdit(host).setSecondEdit(port);

            debugDialog.setPositiveButton("确定测试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String host = debugDialog.getFirstEditText();
                    String port = debugDialog.getSecondEditText();
                    // Reads the edits at confirm time and stores the reset choice as a boolean
                    // preference, separately from the file.
                    boolean reset = debugDialog.isChecked();
                    if(host==null) host="";
                    if(port==null) port="";
                    PbPreferenceEngine.getInstance().saveBoolean("com.luzhengqihuo.preference.application", "testreset", reset);
                    // Builds a one-node login config; the port fills both DefaultPort and Port1,
                    // and both values are inserted into the text as-is. The result overwrites the
                    // file at configPath.
                    String cfg = "{\"LoginType\":[\"0\"]," +
                            "\"LoginType_0\":{\"MaxServerCount\":\"5\",\"SpeedType\":\"1\",\"ConnOneTime\":\"2\",\"NodeCount\":\"1\"," +
                            "\"Node1\":{\"NodeName\":\"ceshi\",\"DefaultPort\":\"" + port + "\",\"AddressCount\": \"1\",\"Address1\":\"" + host + "\",\"Port1\":\"" + port + "\"," +
                            "\"AccTypeCount\": \"1\",\"AccType\": [\"a\"],\"AccTypeName\": [\"客户号\"]}}}";
                    if(cfg!=null && !cfg.isEmpty()){
                        PbFileService filehelper = new PbFileService(getApplicationContext());
                        filehelper.saveFileWithPath(configPath, cfg);
                    }
                }
            }).setPositiveButtonColor(0xFF006FFF);

            debugDialog.show();
        }


    }

    private void refreshUpdateState() {

        // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
        // first or the red dot would not appear.
        if(hasUpdate()) {
            Drawable drawable = getResources().getDrawable(R.drawable.pb_red_point);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            latestTitle.setCompoundDrawables(null, null, drawable, null);

            // Shows the server's display version when provided, otherwise the installed version.
            if(updateInfo.displayVersion!=null && !updateInfo.displayVersion.isEmpty()) {
                updateStatus.setText(updateInfo.displayVersion);
            } else {
                updateStatus.setText(appVersion);
            }
            // 更新后图标
            updateIcon.setVisibility(View.VISIBLE);
            updateLayout.setOnClickListener(this);
        } else {
            latestTitle.setCompoundDrawables(null, null, null, null);
            updateStatus.setText(appVersion);
            // 更新后图标
            updateIcon.setVisibility(View.GONE);
            // With no update the row is not clickable and the icon is gone, so the icon's click
            // path to infoUrl is reachable only when an update was found.
            updateLayout.setClickable(false);
        }

    }

    private UpdateItem updateInfo;
    /**
     * Refreshes the shared updateInfo on every call. It returns true only when an item exists and
     * its hasUpdate flag is set; updateInfo can be non-null even when this returns false.
     */
    private boolean hasUpdate() {
        updateInfo = VersionUpdateManager.getInstance().getAppUpdateInfo();
        if(updateInfo != null && updateInfo.hasUpdate) {
            return true;
        }
        return false;
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // the row is clickable only when the start's version check found an update: offer it again
        if (hasUpdate()) {
            VersionUpdateManager.getInstance().showUpdateDialog(true);
        }
    }

    /** 帮助中心地址, 取自配置 PbCommConfig.ini 的 [help] 段 (url) */
    private String helpUrl() {
        // The ini file is read again on each call; a missing entry yields "".
        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(getApplicationContext(), PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini"));
        return ini.ReadString("help", "url", "");
    }

    /**
     * 帮助中心
     */
    private void openHelpPage () {
        Intent intent = new Intent();
        // The URL is read again at click time rather than reusing the value from initViews.
        intent.putExtra("url", helpUrl());
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004, this, intent, false));
    }
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_public_head_left_back) {
            finish();
        } else if (i == R.id.rlayout_my_about_check_update) {
            checkUpdate();
        } else if (i == R.id.rlayout_my_about_help) {
            openHelpPage();
        } else if (i == R.id.iv_about_version_update) {
            // updateInfo comes from the hasUpdate call made when the screen opened. infoUrl opens
            // in whatever app handles ACTION_VIEW; if none does, ActivityNotFoundException is
            // caught and only logged.
            if(updateInfo != null) {
                final Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(updateInfo.infoUrl);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
