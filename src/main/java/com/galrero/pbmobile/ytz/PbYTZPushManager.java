/*
 * Keeps one process-wide push state. It reads the XG push settings once, registers the device with
 * XG push, and reports device, app and login details to the PbModuleYunTZ module through
 * syncParams. initPush is the entry point: it registers when push is enabled and not yet
 * registered, and the registration callback stores the token before calling syncParams. initPush
 * also calls syncParams once a login name is known, so the login gets reported even when
 * registration happened earlier. The public flags record which of these steps have already
 * happened.
 */
package com.galrero.pbmobile.ytz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.utils.PbDeviceIdUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

public class PbYTZPushManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a partly constructed instance.
     */
    private static volatile PbYTZPushManager instance;
    private PbModuleObject moduleObject;
    public boolean registered = false;
    public String deviceToken = null;
    public boolean loginSynced = false;
    public boolean tokenReported = false;
    /**
     * The keys read from this settings map are "enable", "accesskey" and "accessid".
     */
    private Map<String, String> xgConfig;
    private boolean enabled;

    private PbYTZPushManager() {
        // A null map or a missing "enable" key leaves enabled false; the missing key throws and is
        // only printed.
        try {
            xgConfig = PbGlobalData.getInstance().getXgConfigInfo();
            if (xgConfig != null)
                enabled = xgConfig.get("enable").equalsIgnoreCase("true");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PbYTZPushManager getInstance() {
        if (instance == null) {
            synchronized (PbYTZPushManager.class) {
                if (instance == null) {
                    instance = new PbYTZPushManager();
                }
            }
        }
        return instance;
    }

    public void initPush() {
        // Once both the token and the login have been reported nothing is done again. Before that,
        // registration and the login sync each run at most once, guarded by their flags.
        if (!tokenReported || !loginSynced) {
            // Registration needs push to be enabled and the settings map to have at least one
            // entry. The access id is converted from its string form with PbSTD.StringToLong.
            if (!registered && enabled && xgConfig != null && xgConfig.size() > 0) {
                //初始化信鸽推送
                Context context = PbGlobalData.getInstance().getContext();
                XGIOperateCallback registerCallback = new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object o, int i) {
                        PbLog.d("TPush", "消息中心注册成功，设备token为：" + o);
                        // The callback's data object is the device token, which syncParams then
                        // includes in its report.
                        deviceToken = (String) o;
                        registered = true;
                        syncParams();
                        tokenReported = true;
                    }

                    @Override
                    public void onFail(Object o, int i, String s) {
                        String msg = "消息中心注册失败，错误码：" + i + ",错误信息：" + s;
                    }
                };
                XGPushConfig.setAccessKey(context, xgConfig.get("accesskey"));
                XGPushConfig.setAccessId(context, PbSTD.StringToLong(xgConfig.get("accessid")));
                XGPushConfig.enableDebug(context, false);
                XGPushManager.registerPush(context, registerCallback);
            }
            if (!loginSynced) {
                // The login sync waits for a non-empty login name, and each initPush call tries
                // again until one appears.
                if (!TextUtils.isEmpty(PbGlobalData.getInstance().getLoginName())) {
                    syncParams();
                    loginSynced = true;
                }
            }
        }
    }

    /**
     * Sends push parameters to the PbModuleYunTZ module through ModifyParam. The module is queried
     * once and cached in moduleObject; if the query leaves it null, nothing is sent. The payload
     * is a JSON object whose keys "1", "101", "102" and "103" each hold a one-element array
     * serialized as a string. These arrays carry fixed values, then device id and platform, then
     * token and app version, then login name and getJGID.
     */
    public void syncParams() {
        Context context = PbGlobalData.getInstance().getContext();
        if (moduleObject == null)
            moduleObject = new PbModuleObject();
        if (moduleObject.mModuleObj == null)
            PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        if (moduleObject.mModuleObj != null) {
            PbJSONArray jsonArray1 = new PbJSONArray();
            PbJSONObject json1 = new PbJSONObject();
            json1.put("1", "100", false);
            json1.put("2", "0", false);
            jsonArray1.add(json1.getString());

            PbJSONArray jsonArray2 = new PbJSONArray();
            PbJSONObject json2 = new PbJSONObject();
            String pbDeviceId = PbDeviceIdUtils.getDeviceId(context);
            // Device ids longer than 32 characters are cut to their first 32; shorter ids pass
            // through unchanged.
            pbDeviceId = pbDeviceId.length() > 0x20 ? pbDeviceId.substring(0, 0x20) : pbDeviceId;
            json2.put("1", pbDeviceId, false);
            json2.put("2", "2", false);
            json2.put("3", "android", false);
            jsonArray2.add(json2.getString());

            PbJSONArray jsonArray3 = new PbJSONArray();
            PbJSONObject json3 = new PbJSONObject();
            json3.put("2", "5090002", false);
            // The token is sent only once registration has supplied one, and only then does this
            // method set tokenReported.
            if (!TextUtils.isEmpty(deviceToken)) {
                json3.put("3", deviceToken, false);
                tokenReported = true;
            }
            json3.put("4", "2", false);
            String versionName = "";
            // If the package lookup fails, an empty version string is sent.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            json3.put("5", versionName, false);


            PbJSONArray jsonArray4 = new PbJSONArray();
            PbJSONObject json4 = new PbJSONObject();
            json4.put("2", "2", false);
            json4.put("3", PbGlobalData.getInstance().getLoginName(), false);//jyzh
            json4.put("4", PbGlobalData.getInstance().getJGID(), false);//jgdm
            jsonArray4.add(json4.getString());

            PbJSONObject paramJson = new PbJSONObject();
            jsonArray3.add(json3.getString());
            paramJson.put("1", jsonArray1.getString(), true);
            paramJson.put("101", jsonArray2.getString(), true);
            paramJson.put("102", jsonArray3.getString(), true);
            paramJson.put("103", jsonArray4.getString(), true);
            String params = paramJson.toJSONString();
            ((PbYunTZRequestService)moduleObject.mModuleObj).ModifyParam(params);
        }
    }
}
