/*
 * Runs a single shared update flow for both the app and its resources through the PbModuleUpgrade
 * module, reached by casting moduleObject.mModuleObj to PbUpdateService. After init fills the
 * request parameters, checkUpdate queries the update info and beginUpdate picks a step number.
 * dispatchStep then issues one of four asynchronous requests, and onResult matches each reply
 * against requestIds to chain the version check, resource download, resource update and feedback
 * until endUpdate. Every outcome passes through notifyStatus, which sends progress (what 103 with
 * a percentage) or a final message (what 102) to the external handler, and restarts the flow when
 * resumePending is set. A 5-second Timer is restarted around each request and callback and posts a
 * timeout (-9) through messageHandler. showUpdateDialog stops that timer while the user decides.
 */
package com.galrero.pbmobile.update;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.updatemodule.PbUpdateService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 版本更新管理器（单例）
 *
 * 更新流程：
 *   1. init()                  — 初始化配置参数（应用版本号、RootPath、CompanyID、User）
 *   2. checkUpdate()           — 查询 PbModuleUpgrade 模块和更新信息，开始更新
 *   3. beginUpdate()           — 通知模块开始更新，按返回的步骤分发请求
 *   4. requestVersionCheck()   — 请求版本检查，结果中有新版本时调用 showUpdateDialog()
 *   5. requestResourceDownload() — 请求资源下载
 *   6. requestResourceUpdate() — 请求资源更新
 *   7. requestFeedback()       — 请求更新完成反馈
 *   8. endUpdate()             — 更新完成，清理状态
 */
public class VersionUpdateManager {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static VersionUpdateManager instance;
    /**
     * Holds the upgrade module. Every module call casts mModuleObj to PbUpdateService, and when
     * mModuleObj is null each step reports its own failure code instead of calling the module.
     */
    private PbModuleObject moduleObject = null;
    /**
     * Set by init. rootPath, appVersion and access to the VersionConfig.cfg file all depend on it,
     * so init must run before checkUpdate, whose queryUpdateInfo may call saveLocalVersion.
     */
    private Context context;
    /**
     * External receiver of flow messages: what 103 carries a progress percentage in arg1, and what
     * 102 marks the end of a run whatever its outcome.
     */
    private Handler handler;
    /**
     * Last status set. notifyStatus handles 0 for ended, 1 to 8 for progress, -1 for query failed,
     * -2 for reset failed, -3 for begin failed, -4 to -7 for failures of the four requests and -8
     * for end failed. It also handles -9 for a timeout, which arrives only through messageHandler.
     */
    private int status;

    // ==================== 版本信息 ====================
    private String appVersion = "";         // 应用版本号
    private String serverAppVersion = "";   // 更新信息中的应用版本号
    private String resVersion = "";         // 资源版本号
    private String versionDate = "";        // 版本日期
    /**
     * parseUpdateInfo and applyUpdateInfo copy whatever value the last version check or feedback
     * reply left here into UpdateItem.localVersion.
     */
    private String localVer = "";           // 本地版本号（从版本检查和反馈应答中获取）
    private boolean resumePending = false;  // 断点续更标志，true 时更新结束后重新发起 beginUpdate

    // ==================== 更新请求参数 ====================
    private String resOwner;        // 资源版本所有者
    private String priCompanyId;    // 被更新券商ID
    private String rootPath;        // 客户端根目录（files/pbres）
    private String companyId;       // 券商ID（JGID）
    private String userName;        // 用户名（优先使用登录用户名加券商ID，回退到券商账号）
    /**
     * beginUpdate reads this to choose BeginUpdate mode 0 or 1. It is replaced by UpdateStep from
     * GetUpdateAppInfo and by BeginUpdate's return value in mode 1.
     */
    private int updateStep;         // 上次断点步骤（0=正常走完整流程）

    // ==================== 更新信息对象 ====================
    private UpdateItem appUpdateInfo;   // APP版本更新信息
    private UpdateItem resUpdateInfo;   // 资源版本更新信息

    // ==================== 请求ID ====================
    // requestIds[0]: 版本检查, [1]: 资源下载, [2]: 资源更新, [3]: 反馈
    private int[] requestIds = new int[4];

    // ==================== UI ====================
    private AlertDialogBuilder dialog;

    // ==================== 超时控制 ====================
    private Timer timeoutTimer = null;

    /**
     * 用户在版本更新提示界面点击了更新链接，回到应用时由 resumeUpdateFlow() 结束本次更新流程
     */
    private boolean updateClicked = false;


    // ==================== Handler 消息分发 ====================
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the status or the step: what 100 and 104 go to notifyStatus, and what
            // 101 goes to dispatchStep. The no-argument Handler constructor binds to the looper of
            // the thread that first builds the singleton. The timer posts what 104 with -9 from
            // its own thread, so timeout handling runs on that looper.
            int state = msg.arg1;
            switch (msg.what) {
                case 100: // 状态通知
                    notifyStatus(state);
                    break;
                case 101: // 更新步骤推进
                    dispatchStep(state);
                    break;
                case 104: // 超时通知
                    notifyStatus(state);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // ==================== 构造函数 ====================
    private VersionUpdateManager() {
        // 获取版本更新模块
        moduleObject = new PbModuleObject();
        // Looks up the upgrade module once per instance. checkUpdate repeats the lookup if this
        // one left mModuleObj empty.
        if (moduleObject != null && moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, moduleObject);
        }
        // The two items live as long as the singleton and are cleared with reset whenever a new
        // version list is parsed.
        appUpdateInfo = new UpdateItem();
        resUpdateInfo = new UpdateItem();
    }

    /**
     * Synchronized so that concurrent first callers share one instance.
     */
    public static synchronized VersionUpdateManager getInstance() {
        if (instance == null) {
            instance = new VersionUpdateManager();
        }
        return instance;
    }

    /**
     * Replaces the receiver for all later what 102 and 103 messages. A null handler makes
     * notifyStatus send nothing.
     */
    public synchronized void setHandler(Handler h) {
        this.handler = h;
    }

    // ==================== 初始化 ====================
    public void init(Context ctx) {
        this.context = ctx;
        resOwner = "0";
        priCompanyId = "";
        // The files directory plus /pbres, for example …/files/pbres. beginUpdate sends it as
        // RootPath.
        rootPath = this.context.getFilesDir().getAbsolutePath() + "/pbres";

        // 从数据管理获取券商ID
        companyId = PbGlobalData.getInstance().getJGID();

        // -1 means no check has run yet, and step 0 means the next beginUpdate starts a full flow
        // in mode 0.
        status = -1;
        updateStep = 0;

        // 优先使用登录用户名
        String loginName = PbGlobalData.getInstance().getLoginName();
        if (loginName != null && !loginName.isEmpty()) {
            // Example: login name abc with company ID 8 gives the user abc8. Without a login name,
            // the bare account from global data is used instead.
            userName = loginName + companyId;
        } else {
            // 未登录时使用券商账号
            userName = PbGlobalData.getInstance().getJGAccount();
        }
        String vCode = "";
        try {
            // If the package cannot be found, appVersion is left empty, and queryUpdateInfo then
            // compares that empty string with serverAppVersion.
            vCode = this.context.getPackageManager().getPackageInfo(
                    this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = vCode;
    }

    /**
     * 用户点击更新链接后回到应用时，关闭弹窗并结束本次更新流程
     */
    public void resumeUpdateFlow() {
        // Only the non-forced dialog's update button sets this flag, and only when a link exists.
        // Reset then end reports 15% and then status 0, which sends what 102 unless resumePending
        // restarts the flow.
        if (updateClicked) {
            if ((dialog != null) && dialog.isShowing()) {
                // 关闭上个已打开的UI窗口
                dialog.dismiss();
            }
            resetUpdateStep(true);
            endUpdate(true);
        }
    }

    // ==================== 开始版本检查 ====================
    public void checkUpdate() {
        // Cleared so that returning to the app after an earlier dialog does not end this new run.
        updateClicked = false;

        // 重置状态
        if (moduleObject == null) {
            moduleObject = new PbModuleObject();
        }
        // Retries the module lookup in case the constructor's lookup found nothing.
        if (moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, moduleObject);
        }
        int result = queryUpdateInfo();
        // Status 1 reports 10% progress. Status -1 makes notifyStatus end the run through
        // endUpdate(false) without sending any request.
        if (result < 0) {
            status = -1;
        } else {
            status = 1;
        }
        notifyStatus(status);

        if (status >= 0) {
            // The timer starts before beginUpdate, so a module that never answers the first
            // request still ends the run after 5 seconds.
            startTimer();
            beginUpdate();
        }
    }

    // ==================== 查询更新信息 ====================
    private int queryUpdateInfo() {
        // Returns 0 only when GetUpdateAppInfo returns a non-negative code and the reply parses to
        // a JSON object. Every other path, including codes below -1, leaves -1.
        int result = -1;

        if (moduleObject != null && moduleObject.mModuleObj != null) {
            JSONObject inJson = new JSONObject();
            // Null parameters are sent as empty strings. The first call sends ResOwner 0 and an
            // empty PriCompanyID from init; later calls send the values stored from the previous
            // reply.
            if (resOwner == null) {
                resOwner = "";
            }
            inJson.put("ResOwner", resOwner);
            // 被更新券商ID
            if (priCompanyId == null) {
                priCompanyId = "";
            }
            inJson.put("PriCompanyID", priCompanyId);

            String inStr = inJson.toJSONString();
            // The module writes its JSON reply into this fixed 1024-byte buffer, and
            // JSONValue.parse reads it back from the bytes.
            byte[] outBuf = new byte[1024];

            int updateResult = ((PbUpdateService) moduleObject.mModuleObj).GetUpdateAppInfo(outBuf, 1024, inStr);
            if (updateResult >= 0) {
                try {
                    // A reply that is not a JSON object fails the cast and is caught, leaving
                    // result -1.
                    JSONObject outJson = (JSONObject) JSONValue.parse(outBuf);
                    boolean parseResult = parseUpdateInfo(outJson);
                    if (parseResult) {
                        result = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = -1;
                }
            } else if (updateResult == -1) {
                result = -1;
            }
            // Runs whether or not the query succeeded. If parsing never ran, serverAppVersion
            // keeps its earlier value, for example empty, so any non-empty appVersion differs and
            // the config file is rewritten.
            if (appVersion.compareToIgnoreCase(serverAppVersion) !=0) {
                saveLocalVersion(); // 应用版本变化时保存本地版本配置
            }
        }
        return result;
    }

    /**
     * 解析更新信息
     * @param json GetUpdateAppInfo 应答 JSON
     * @return true=解析成功
     */
    private boolean parseUpdateInfo(JSONObject json) {
        // Returns true for any non-null object, even one without a VerList. Missing string fields
        // become empty strings.
        if (json == null) {
            return false;
        }

        // 解析公共字段
        serverAppVersion = json.getAsString("AppVersion");
        if (serverAppVersion == null) {
            serverAppVersion = "";
        }
        resOwner = json.getAsString("ResOwner");
        if (resOwner == null) {
            resOwner = "";
        }
        priCompanyId = json.getAsString("PriCompanyID");
        if (priCompanyId == null) {
            priCompanyId = "";
        }
        resVersion = json.getAsString("ResVersion");
        if (resVersion == null) {
            resVersion = "";
        }
        versionDate = json.getAsString("VersionDate");
        if (versionDate == null) {
            versionDate = "";
        }
        String strVal = json.getAsString("UpdateStep");
        // Any non-zero UpdateStep makes the next beginUpdate call BeginUpdate in mode 1.
        updateStep = PbSTD.StringToInt(strVal);

        // Both items are cleared only when VerList is present; without it they keep their earlier
        // contents.
        JSONArray verList = (JSONArray) json.get("VerList");
        if (verList != null) {
            appUpdateInfo.reset();
            resUpdateInfo.reset();

            // Entries with Type 0 fill appUpdateInfo and Type 1 fill resUpdateInfo; other types
            // are ignored. A later entry of the same type overwrites an earlier one.
            for (int i = 0; i < verList.size(); i++) {
                JSONObject verJson = (JSONObject) verList.get(i);
                if (verJson == null) {
                    continue;
                }
                String itemType = verJson.getAsString("Type");
                int type = PbSTD.StringToInt(itemType);
                if (type == 0) {// 0 表示 APP 版本
                    appUpdateInfo.hasUpdate = true;
                    appUpdateInfo.type = type;
                    appUpdateInfo.localVersion = localVer;
                    appUpdateInfo.method = verJson.getAsString("Method");
                    appUpdateInfo.remoteVersion = verJson.getAsString("RemoteVer");

                    String displayVer = "";
                    if (appUpdateInfo.remoteVersion != null && !appUpdateInfo.remoteVersion.isEmpty()) {
                        String[] vers = appUpdateInfo.remoteVersion.split("\\.");
                        if (vers != null && vers.length > 4) {
                            displayVer = vers[0] + "." + vers[1] + "." + vers[2] + "." + vers[3];
                        }
                    }
                    // Handles both a version with four parts or fewer and a null or empty
                    // RemoteVer, which then stays null or empty.
                    if (displayVer == null || displayVer.isEmpty()) {
                        displayVer = appUpdateInfo.remoteVersion;
                    }
                    appUpdateInfo.displayVersion = displayVer;
                    appUpdateInfo.date = verJson.getAsString("VerDate");
                    appUpdateInfo.versionNote = verJson.getAsString("VersionNote");
                    appUpdateInfo.infoUrl = verJson.getAsString("Info");
                }


                if (type == 1) {// 1 表示资源版本
                    resUpdateInfo.hasUpdate = true;
                    resUpdateInfo.type = type;
                    resUpdateInfo.localVersion = localVer;
                    resUpdateInfo.method = verJson.getAsString("Method");
                    resUpdateInfo.remoteVersion = verJson.getAsString("RemoteVer");

                    String displayVer = "";
                    if (resUpdateInfo.remoteVersion != null && !resUpdateInfo.remoteVersion.isEmpty()) {
                        String[] vers = resUpdateInfo.remoteVersion.split("\\.");
                        // Same four-part rule as the app entry above.
                        if (vers != null && vers.length > 4) {
                            displayVer = vers[0] + "." + vers[1] + "." + vers[2] + "." + vers[3];
                        }
                    }
                    if (displayVer == null || displayVer.isEmpty()) {
                        displayVer = resUpdateInfo.remoteVersion;
                    }
                    resUpdateInfo.displayVersion = displayVer;
                    resUpdateInfo.date = verJson.getAsString("VerDate");
                    resUpdateInfo.versionNote = verJson.getAsString("VersionNote");
                    resUpdateInfo.infoUrl = verJson.getAsString("Info");
                }
            }
        }
        return true;
    }

    // ==================== 本地版本持久化 ====================
    /**
     * 加载本地版本信息
     */
    public void loadLocalVersion() {
        // Company ID 1000 maps to pbres/public/conf/VersionConfig.cfg. Any other ID, for example
        // 8, gives pbres/8/conf/VersionConfig.cfg.
        String jgid = PbGlobalData.getInstance().getJGID();
        if (PbSTD.StringToInt(jgid) == 1000) {
            jgid = "public";
        }
        String lastResPath = "pbres/" + jgid;
        lastResPath += "/conf/VersionConfig.cfg";
        PbFileService fileService = new PbFileService(context);
        String fileValue = fileService.readFileWithPath(lastResPath);
        // A missing, empty or unparsable file leaves the fields unchanged. A parsed object that
        // lacks a key sets that field to null, because getAsString returns null for absent keys.
        if (fileValue != null && !fileValue.isEmpty()) {
            try {
                JSONObject json = (JSONObject) JSONValue.parse(fileValue.toString());
                if (json != null) {
                    serverAppVersion = json.getAsString("AppVersion");
                    resVersion = json.getAsString("ResVersion");
                    versionDate = json.getAsString("VersionDate");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 保存本地版本信息
     */
    public void saveLocalVersion() {
        // Uses the same path rule as loadLocalVersion. Writes the app version together with the
        // current ResOwner and PriCompanyID; loadLocalVersion reads AppVersion from this file into
        // serverAppVersion.
        String jgid = PbGlobalData.getInstance().getJGID();
        if (PbSTD.StringToInt(jgid) == 1000) {
            jgid = "public";
        }
        String lastResPath = "pbres/" + jgid;
        lastResPath += "/conf/VersionConfig.cfg";
        JSONObject json = new JSONObject();
        if (appVersion == null) {
            appVersion = "";
        }
        json.put("AppVersion", appVersion);
        json.put("ResOwner", resOwner);
        json.put("PriCompanyID", priCompanyId);
        String jsonStr = json.toJSONString();
        if (jsonStr != null && !jsonStr.isEmpty()) {
            PbFileService fileService = new PbFileService(context);
            fileService.saveFileWithPath(lastResPath, jsonStr.toString());
        }
    }

    // ==================== Getter 方法 ====================
    public UpdateItem getAppUpdateInfo() {
        // Returns the shared item itself, so callers see later resets and parses.
        return appUpdateInfo;
    }

    public String getLocalVer() {
        return localVer;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getServerAppVersion() {
        return serverAppVersion;
    }

    // ==================== UI 交互 ====================
    /**
     * 显示版本更新对话框；用户已选择跳过该版本且非强制更新时不弹窗，直接继续更新流程
     */
    public void showUpdateDialog(final boolean doUpdate) {
        // Stops the timeout so the run does not end while the dialog waits. Each path that
        // continues either starts a new timer through its request or ends the run.
        cancelTimer();

        // Holds the version the user chose to skip; an empty value means none.
        String avoidVersion = PbPreferenceEngine.getInstance().getString("com.sampletrade.preference.application",
                "UpdateAvoidVersion", "");
        int type = 0;// 更新方式，1=强制更新
        int bMethod = 0;// 1=用户已选择跳过该版本
        if (appUpdateInfo != null) {
            // 本地保存的跳过版本与本次版本一致时，不再弹窗提示
            if (avoidVersion != null && !avoidVersion.isEmpty() && appUpdateInfo.displayVersion != null
                    && avoidVersion.compareToIgnoreCase(appUpdateInfo.displayVersion) == 0) {
                // 忽略此版本
                bMethod = 1;
            }
            // Method 1 means forced; any other value is treated as optional.
            type = PbSTD.StringToInt(appUpdateInfo.method);
        }

        if (bMethod != 0 && type != 1) {
            // When doUpdate is true, this follows the version-check outcome: download resources if
            // there are any, otherwise reset and end. When false, the flow resumes at updateStep.
            if (doUpdate) {
                // 有资源更新时继续下载资源
                if (resUpdateInfo.hasUpdate) {
                    requestResourceDownload();
                } else {
                    resetUpdateStep(true);
                    endUpdate(true);
                }
            } else {
                dispatchStep(updateStep);
            }
            return;
        }
        // 创建弹窗提示
        if (type == 1) {
            // 强制更新
            dialog = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity()).builder().setTitle("发现新版本")
                    .setCancelable(false).setCanceledOnTouchOutside(false).setMessageVisible(true);
            if (dialog.isShowing()) {
                // 关闭上个已打开的UI窗口
                dialog.dismiss();
            }
            if (appUpdateInfo != null && appUpdateInfo.versionNote != null && !appUpdateInfo.versionNote.isEmpty()) {
                dialog.setMessage(appUpdateInfo.versionNote);
            }
            // The forced dialog has no skip button and cannot be cancelled. Pressing update opens
            // infoUrl with ACTION_VIEW but does not set updateClicked, so resumeUpdateFlow takes
            // no action for it.
            dialog.setPositiveButton("更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(appUpdateInfo != null && appUpdateInfo.infoUrl != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appUpdateInfo.infoUrl));// 设置网址
                        try {
                            ActivityStack.getInstance().getTopActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setPositiveButtonColor(0xFF006FFF);
            // With a module present, this resets the module's step without reporting, so no
            // progress or end message is sent while the forced dialog stays up.
            resetUpdateStep(false);

        } else {
            dialog = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity()).builder().setTitle("发现新版本")
                    .setCancelable(false).setCheckBox(false, "不再提示本次更新").setCanceledOnTouchOutside(false)
                    .setMessageVisible(true);
            if (dialog.isShowing()) {
                // 关闭上个已打开的UI窗口
                dialog.dismiss();
            }

            if (appUpdateInfo != null && appUpdateInfo.versionNote != null && !appUpdateInfo.versionNote.isEmpty()) {
                dialog.setMessage(appUpdateInfo.versionNote);
            }
            final boolean isUpate = doUpdate;
            dialog.setNegativeButton("跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking the box stores displayVersion as the skipped version, which later
                    // calls compare against. With no item, an empty string is stored, which never
                    // matches.
                    if (dialog.isCheckBoxChecked()) {
                        if (appUpdateInfo != null) {
                            PbPreferenceEngine.getInstance().saveString("com.sampletrade.preference.application",
                                    "UpdateAvoidVersion", appUpdateInfo.displayVersion);
                        } else {
                            PbPreferenceEngine.getInstance().saveString("com.sampletrade.preference.application",
                                    "UpdateAvoidVersion", "");
                        }
                    }
                    // Same continuation as the remembered-skip path above; it runs before the
                    // dialog is dismissed.
                    if (isUpate) {
                        if (resUpdateInfo.hasUpdate) {
                            requestResourceDownload();
                        } else {
                            resetUpdateStep(true);
                            endUpdate(true);
                        }
                    } else {
                        dispatchStep(updateStep);
                    }
                    dialog.dismiss();
                }
            }).setPositiveButton("更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens infoUrl on the top activity. If no viewer exists, the error is caught
                    // and logged, and updateClicked is still set.
                    if(appUpdateInfo != null && appUpdateInfo.infoUrl != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appUpdateInfo.infoUrl));// 设置网址
                        try {
                            ActivityStack.getInstance().getTopActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Set only when appUpdateInfo and its link exist. On return to the app,
                        // resumeUpdateFlow dismisses the dialog and ends the update.
                        updateClicked = true;

                    }
                }
            }).setPositiveButtonColor(0xFF006FFF);

        }
        // Both branches end here. The flow now waits for a button press or resumeUpdateFlow, with
        // no timer running.
        dialog.show();

    }

    // ==================== 更新步骤控制 ====================
    /**
     * 启动更新（通知更新模块开始更新），按返回的步骤继续
     */
    public void beginUpdate() {
        // 上次处于断点续更时，从头开始完整流程
        if (resumePending) {
            // A resume pass left resumePending set. Clearing it and the step makes this call run
            // the full flow from mode 0.
            updateStep = 0;
            resumePending = false;
        }

        if (moduleObject != null && moduleObject.mModuleObj != null) {
            JSONObject inJson = new JSONObject();
            // Parameters come from init, from the module reply (ResOwner, PriCompanyID) and from
            // global data. A null channel is sent as an empty string.
            inJson.put("AppVersion", appVersion);
            inJson.put("AppID", "YOUR_APP_ID");
            inJson.put("PlatID", "2");
            String channelId = PbGlobalData.getInstance().getUpgradeChannel();
            inJson.put("ChannelID", channelId != null ? channelId : "");
            inJson.put("CompanyID", companyId);
            inJson.put("RootPath", rootPath);
            inJson.put("User", userName);
            inJson.put("MacAddress", PbGlobalData.getInstance().getLocalMacAddress());

            inJson.put("ResOwner", resOwner);

            // 传入券商ID
            inJson.put("PriCompanyID", priCompanyId);

            String inStr = inJson.toJSONString();

            // Mode 0 starts fresh. On success it reports 25% and dispatches step 0, the version
            // check; on failure it reports -3, which sends what 102 unless a resume is pending.
            if (updateStep == 0) {
                int result = ((PbUpdateService) moduleObject.mModuleObj).BeginUpdate(0, inStr);
                if (result < 0) {
                    status = -3;
                    updateStep = 0;
                    notifyStatus(status);
                } else {
                    status = 3;
                    updateStep = 0;
                    notifyStatus(status);
                    dispatchStep(updateStep);
                }
            } else {
                // Mode 1 asks the module where to continue, and its return value becomes the step;
                // for example, 3 leads to the resource update request.
                int result = ((PbUpdateService) moduleObject.mModuleObj).BeginUpdate(1, inStr);
                updateStep = result;
                if (result < 0) {
                    updateStep = 0;
                    status = -3;
                    notifyStatus(status);
                } else {
                    status = 3;
                    notifyStatus(status);
                    // Returns of 1 to 5 mean a partial earlier run, so resumePending makes the
                    // flow restart from scratch once this pass ends. When its reply parses,
                    // queryUpdateInfo also copies UpdateStep into updateStep, and that value is
                    // what gets dispatched. With no resource update left, the step is reset and
                    // the pass ends.
                    if (result > 0 && result < 6) {
                        // 断点恢复：重新查询更新信息后再决定继续的步骤
                        resumePending = true;
                        if (queryUpdateInfo() < 0) {
                            dispatchStep(updateStep);
                        } else if (resUpdateInfo != null && resUpdateInfo.hasUpdate) {
                            dispatchStep(updateStep);
                        } else {
                            resetUpdateStep(true);
                            endUpdate(true);
                        }
                    } else {
                        // Returns of 0 and 6 lead to the version check; any other value dispatches
                        // nothing.
                        dispatchStep(updateStep);
                    }
                }
            }
        } else {
            status = -3;
            notifyStatus(status);
        }
    }

    /**
     * 结束更新
     * @return 0=成功
     */
    public int endUpdate(boolean reportStatus) {
        // Stops the timeout first, since every caller is finishing a pass. Returns the module's
        // code, or -1 with no module. Without a module, -8 is reported even when reportStatus is
        // false.
        cancelTimer();
        int result = -1;

        if (moduleObject != null && moduleObject.mModuleObj != null) {
            result = ((PbUpdateService) moduleObject.mModuleObj).EndUpdate("");
            if (reportStatus) {
                if (result == 0) {
                    // notifyStatus(0) restarts the flow when resumePending is set; otherwise it
                    // sends what 102.
                    notifyStatus(0);  // EndUpdate 成功
                } else {
                    notifyStatus(-8); // EndUpdate 失败
                }
            }
        } else {
            status = -8;
            notifyStatus(status);
        }
        return result;
    }

    // ==================== 版本检查请求 ====================
    /**
     * 请求版本检查
     */
    public void requestVersionCheck() {
        // Restarting the timer before the call gives the reply 5 seconds. onStart and onResult
        // restart it again on each callback.
        startTimer();
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            // onResult later matches the returned number. A negative number fails at once with -4,
            // which ends the run.
            requestIds[0] = ((PbUpdateService) moduleObject.mModuleObj).RequestVersionCheck(0, 0, "");
            if (requestIds[0] < 0) {
                status = -4;
                notifyStatus(status);
            }
        } else {
            status = -4;
            notifyStatus(status);
        }
    }

    // ==================== 资源下载请求 ====================
    /**
     * 请求资源下载
     */
    public void requestResourceDownload() {
        startTimer();
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            // A negative number fails with -5, which ends the run through endUpdate(false).
            requestIds[1] = ((PbUpdateService) moduleObject.mModuleObj).RequestDownloadResource(0, 0, "");
            if (requestIds[1] < 0) {
                status = -5;
                notifyStatus(status);
            }
        } else {
            status = -5;
            notifyStatus(status);
        }
    }

    // ==================== 资源更新请求 ====================
    /**
     * 请求资源更新
     */
    public void requestResourceUpdate() {
        startTimer();
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            // A negative number fails with -6, which ends the run.
            requestIds[2] = ((PbUpdateService) moduleObject.mModuleObj).RequestUpdateResource(0, 0, "");
            if (requestIds[2] < 0) {
                status = -6;
                notifyStatus(status);
            }
        } else {
            status = -6;
            notifyStatus(status);
        }
    }

    // ==================== 反馈请求 ====================
    /**
     * 请求更新反馈
     */
    public void requestFeedback() {
        startTimer();
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            // A negative number fails with -7, which ends the run.
            requestIds[3] = ((PbUpdateService) moduleObject.mModuleObj).RequestUpdateFeedback(0, 0, "");
            if (requestIds[3] < 0) {
                status = -7;
                notifyStatus(status);
            }
        } else {
            status = -7;
            notifyStatus(status);
        }
    }

    // ==================== 重置更新步骤 ====================
    /**
     * 重置更新步骤
     */
    public void resetUpdateStep(boolean reportStatus) {
        // Status 2 reports 15%. Status -2 ends the run unless resumePending restarts it. Without a
        // module, -2 is reported even when reportStatus is false.
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            int result = ((PbUpdateService) moduleObject.mModuleObj).ResetUpdateStep("");
            if (result == 0) {
                status = 2;
            } else {
                status = -2;
            }
            if (reportStatus) {
                notifyStatus(status);
            }
        } else {
            status = -2;
            notifyStatus(status);
        }
    }

    // ==================== 按步骤分发更新请求 ====================
    /**
     * 根据更新步骤分发对应的请求
     * step=0,6: 版本检查
     * step=1,2: 资源下载
     * step=3,4: 资源更新
     * step=5: 反馈
     * @param step 当前步骤
     */
    private void dispatchStep(int step) {
        // Values outside 0 to 6 send no request. Any timer still running then ends the run as a
        // timeout.
        switch (step) {
            case 0 :
            case 6 :
                requestVersionCheck();
                break;
            case 1 :
            case 2 :// 资源下载
                requestResourceDownload();
                break;
            case 3 :
            case 4 :
                requestResourceUpdate();
                break;
            case 5 :
                requestFeedback();
                break;
        }
    }

    // ==================== 请求回调 ====================
    /**
     * 请求开始回调
     */
    public void onStart(Bundle ext) {
        // Pushes the 5-second deadline back when the module reports that a request has started.
        startTimer();
    }

    /**
     * 请求结果回调
     * 根据 requestNO 匹配请求 → 解析结果 → 触发下一步
     * @param ext Bundle包含 requestNO, functionNO, errorCode, jData
     */
    public void onResult(Bundle ext) {
        startTimer();
        // Each callback restarts the deadline before it is handled, including the last one, whose
        // endUpdate then cancels it.
        int requestNO = ext.getInt("requestNO");
        int functionNO = ext.getInt("functionNO");
        long errno = ext.getLong("errorCode");
        JSONObject jsonData = (JSONObject) ext.getSerializable("jData");
        // Any negative error code fails the run whatever requestNO is. functionNO 1 to 4 map to -4
        // to -7 and other values to -4; for example, functionNO 3 gives -6, which ends the run
        // through endUpdate(false).
        if (errno < 0) {
            // 请求失败
            switch (functionNO) {
                case 1 :
                    status = -4;
                    break;
                case 2 :
                    status = -5;
                    break;
                case 3 :
                    status = -6;
                    break;
                case 4 :
                    status = -7;
                    break;
                default :
                    status = -4;
                    break;
            }
            notifyStatus(status);
        } else if (requestNO == requestIds[0]) {
            // 版本检查请求完成，解析更新信息并决定下一步
            status = 4;
            // Reports 35% before applyUpdateInfo, which may open the dialog or chain the next
            // request. The slot is then set to -1 so a repeated number no longer matches it.
            notifyStatus(status);
            applyUpdateInfo(jsonData);
            requestIds[0] = -1;
        } else if (requestNO == requestIds[1]) {
            // 资源下载请求完成，继续发起资源更新
            status = 5;
            // Reports 45% and moves straight on to the resource update; onDownloadReply does
            // nothing with the reply.
            onDownloadReply(jsonData);
            notifyStatus(status);
            requestResourceUpdate();
            requestIds[1] = -1;
        } else if (requestNO == requestIds[2]) {
            // 资源更新请求完成，继续发起反馈
            status = 6;
            // Reports 55% and moves on to the feedback request.
            onUpdateReply(jsonData);
            notifyStatus(status);
            requestFeedback();
            requestIds[2] = -1;
        } else if (requestNO == requestIds[3]) {
            // 更新反馈请求完成 → 更新流程结束
            status = 7;
            // Stores LocalVer and reports 65%. During a resume pass the module's update ends
            // silently and beginUpdate restarts, clearing resumePending and running mode 0.
            saveLocalVer(jsonData);       // 保存本地版本号
            notifyStatus(status);

            if (resumePending) {
                // 断点续更：结束本次更新后重新发起完整流程
                endUpdate(false);
                beginUpdate();
            } else {
                endUpdate(true);
            }
            requestIds[3] = -1;
        }


    }

    // ==================== 处理下载应答 ====================
    private void onDownloadReply(JSONObject json) {
    }

    // ==================== 处理更新应答 ====================
    private void onUpdateReply(JSONObject json) {
    }

    // ==================== 保存本地版本号 ====================
    private void saveLocalVer(JSONObject json) {
        // Only a non-null reply updates localVer and the appresver preference. An absent LocalVer
        // sets localVer to null.
        if (json != null) {
            localVer = json.getAsString("LocalVer");
            PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", "appresver",
                    localVer);
        }
    }

    // ==================== 解析版本检查结果并触发步骤 ====================
    /**
     * 解析版本检查应答数据，填充 appUpdateInfo/resUpdateInfo，
     * 发现新版本则弹窗提示，否则继续后续更新步骤。
     * @param jsonData 版本检查结果 JSON（包含 VerList、LocalVer 等）
     */
    private void applyUpdateInfo(JSONObject jsonData) {
        // Both items are cleared first, so a null reply, or one without VerList, counts as no
        // update.
        appUpdateInfo.reset();
        resUpdateInfo.reset();

        if (jsonData != null) {
            // Later queryUpdateInfo and beginUpdate calls send the ResOwner and PriCompanyID from
            // this reply. Absent keys set them to null, which queryUpdateInfo turns into empty
            // strings.
            resOwner = jsonData.getAsString("ResOwner");
            priCompanyId = jsonData.getAsString("PriCompanyID");
            localVer = jsonData.getAsString("LocalVer");

            PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", "appresver",
                    localVer);


            JSONArray verList = (JSONArray) jsonData.get("VerList");
            if (verList != null) {
                // Same type rules as parseUpdateInfo: Type 0 is the app, Type 1 is resources, and
                // a later entry overwrites an earlier one.
                for (int i = 0; i < verList.size(); i++) {
                    JSONObject tempJson = (JSONObject) verList.get(i);
                    if (tempJson == null) {
                        continue;
                    }
                    String itemType = tempJson.getAsString("Type");
                    int type = PbSTD.StringToInt(itemType);

                    if (type == 0) {

                        appUpdateInfo.hasUpdate = true;
                        appUpdateInfo.type = type;
                        appUpdateInfo.localVersion = localVer;
                        appUpdateInfo.method = tempJson.getAsString("Method");
                        appUpdateInfo.remoteVersion = tempJson.getAsString("RemoteVer");

                        String displayVer = "";
                        if (appUpdateInfo.remoteVersion != null && !appUpdateInfo.remoteVersion.isEmpty()) {
                            String[] vers = appUpdateInfo.remoteVersion.split("\\.");
                            if (vers != null && vers.length > 4) {
                                displayVer = vers[0] + "." + vers[1] + "." + vers[2] + "." + vers[3];
                            }
                        }
                        if (displayVer == null || displayVer.isEmpty()) {
                            displayVer = appUpdateInfo.remoteVersion;
                        }
                        appUpdateInfo.displayVersion = displayVer;
                        appUpdateInfo.date = tempJson.getAsString("VerDate");
                        appUpdateInfo.versionNote = tempJson.getAsString("VersionNote");
                        appUpdateInfo.infoUrl = tempJson.getAsString("Info");
                    }
                   if (type == 1) {
                        resUpdateInfo.hasUpdate = true;
                        resUpdateInfo.type = type;
                        resUpdateInfo.localVersion = localVer;
                        resUpdateInfo.method = tempJson.getAsString("Method");
                        resUpdateInfo.remoteVersion = tempJson.getAsString("RemoteVer");

                        String displayVer = "";
                        if (resUpdateInfo.remoteVersion != null && !resUpdateInfo.remoteVersion.isEmpty()) {
                            String[] vers = resUpdateInfo.remoteVersion.split("\\.");
                            if (vers != null && vers.length > 4) {
                                displayVer = vers[0] + "." + vers[1] + "." + vers[2] + "." + vers[3];
                            }
                        }
                        if (displayVer == null || displayVer.isEmpty()) {
                            displayVer = resUpdateInfo.remoteVersion;
                        }
                        resUpdateInfo.displayVersion = displayVer;
                        resUpdateInfo.date = tempJson.getAsString("VerDate");
                        resUpdateInfo.versionNote = tempJson.getAsString("VersionNote");
                        resUpdateInfo.infoUrl = tempJson.getAsString("Info");
                    }
                }
            }
        }

        // App updates take priority: when both kinds exist, the dialog shows first, and its skip
        // path starts the resource download. With neither, reset reports 15% and endUpdate reports
        // 0, which sends what 102.
        if (appUpdateInfo.hasUpdate) {
            showUpdateDialog(true);


        } else if (resUpdateInfo.hasUpdate) {
            requestResourceDownload();
        } else {
            resetUpdateStep(true);
            endUpdate(true);
        }

    }

    // ==================== 状态通知 ====================
    /**
     * 通知更新流程当前状态
     * @param st 状态码：0=成功, 1~8=进度, 负数=失败
     */
    private void notifyStatus(int st) {
        // 0 is the successful end. It restarts the flow when resumePending is set; otherwise it
        // sends what 102 with no arguments.
        switch (st) {
            case 0 :// 更新结束
            {
                if (resumePending) {
                    // 断点续更：重新发起完整流程
                    beginUpdate();
                } else if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 102;
                    handler.sendMessage(message);
                }
            }
            break;
            // Statuses 1 to 8 map to 10, 15, 25, 35, 45, 55, 65 and 70 percent in arg1 of what
            // 103, with an empty string as obj.
            case 1 :
                // 进度10%
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.arg1 = 10;
                    message.obj = "";
                    handler.sendMessage(message);
                }
                break;
            case 2 :
                // 进度15%
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.arg1 = 15;
                    message.obj = "";
                    handler.sendMessage(message);
                }
                break;
            case 3 :
                // 进度25%
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.arg1 = 25;
                    message.obj = "";
                    handler.sendMessage(message);
                }
                break;
            case 4 :
                // 进度35%
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.arg1 = 35;
                    message.obj = "";
                    handler.sendMessage(message);
                }
                break;
            case 5 :
                // 进度45%
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.arg1 = 45;
                    message.obj = "";
                    handler.sendMessage(message);
                }
                break;
            case 6 :
                // 进度55%
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.arg1 = 55;
                    message.obj = "";
                    handler.sendMessage(message);
                }
                break;
            case 7 :
                // 进度65%
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.arg1 = 65;
                    message.obj = "";
                    handler.sendMessage(message);
                }
                break;
            case 8 :
                // 进度70%
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.arg1 = 70;
                    message.obj = "";
                    handler.sendMessage(message);
                }
                break;
            case -1 :
            case -4 :
            case -5 :
            case -6 :
            case -7 :
            case -9 : // 超时
                // Request failures and the timeout first end the module's update silently. Only a
                // successful end with resumePending restarts the flow; every other case sends what
                // 102.
                if (endUpdate(false) == 0) {
                    // endUpdate 成功时，resumePending=true 则重新发起更新流程
                    if (resumePending) {
                        beginUpdate();
                    } else if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = 102;
                        handler.sendMessage(message);
                    }
                } else {
                    if (handler != null) {
                        // endUpdate 失败
                        Message message = handler.obtainMessage();
                        message.what = 102;
                        handler.sendMessage(message);
                    }
                }
                break;
            case -8 : // EndUpdate 失败
            {
                // Clears resumePending so no restart follows, stops the timer and sends what 102.
                resumePending = false;
                if (handler != null) {
                    cancelTimer();
                    Message message = handler.obtainMessage();
                    message.what = 102;
                    handler.sendMessage(message);
                }
            }
            break;
            case -2 :
            case -3 :
                // 重置步骤失败(-2) / beginUpdate 失败(-3)：断点续更时重新发起，否则结束
                if (resumePending) {
                    beginUpdate();
                } else if (handler != null && !resumePending) {
                    cancelTimer();
                    Message message = handler.obtainMessage();
                    message.what = 102;
                    handler.sendMessage(message);
                }
                break;
        }
    }

    // ==================== 超时定时器 ====================
    private void startTimer() {
        // Replaces any running timer, so only the latest deadline counts. The task runs 5 seconds
        // later, cancels the timer currently held in timeoutTimer so that timer's 5-second period
        // brings no repeat, and posts -9 as what 104 to messageHandler.
        cancelTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                Message message2 = new Message();
                message2.what = 104;
                message2.arg1 = -9;// 超时
                messageHandler.sendMessage(message2);
            }
        }, 5000, 5000);
    }

    /**
     * When no timer is running, this only clears the field.
     */
    private void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    // ==================== 内部类：更新信息 ====================
    /**
     * 版本更新信息项
     * 分别表示APP版本（type=0）和资源版本（type=1）的更新详情
     */
    public class UpdateItem {
        public String localVersion = "";   // 本地版本号
        public String remoteVersion = "";  // 远程版本号
        public String displayVersion = ""; // 显示用的版本号（超过四段时取前四段）
        public String date = "";           // 版本日期
        public int type = 0;               // 类型（0=APP, 1=资源）
        public String method = "";         // 更新方式（1=强制更新）
        public String infoUrl = "";        // 更新链接
        public String versionNote = "";    // 版本说明
        public boolean hasUpdate = false;  // 是否有更新

        /**
         * Private, so instances come only from the enclosing manager, which creates two and reuses
         * them through reset.
         */
        private UpdateItem() {
        }

        /**
         * Restores every field to its initial value, including hasUpdate false, so a cleared item
         * reads as no update.
         */
        public void reset() {
            localVersion = "";
            remoteVersion = "";
            displayVersion = "";
            date = "";
            type = 0;
            method = "";
            infoUrl = "";
            versionNote = "";
            hasUpdate = false;
        }
    }
}
