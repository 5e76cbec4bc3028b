/*
 * Signs in to the cloud certification service and connects the quote service. autoLogin posts
 * progress messages (what 201). It then either sends a password login over HTTP or posts a final
 * status 200 straight away. loginWithPassword parses the JSON reply, stores the token on success,
 * and posts 200 with arg1 0 or -1. All statuses go to the Handler given to setHandler.
 * connectHQService builds a JSON string of identity fields and deduplicated market IDs, then calls
 * HQConnect. logoutAll, enableCloudSync and syncSelfStockOnStart each reapply the self-stock sync
 * settings with the current token and user id.
 */
package com.galrero.pbmobile.login;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.ytz.PbYTZPushManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class CloudCertifyManager {
    private static CloudCertifyManager instance;

    private Handler uiHandler;

    private CloudCertifyManager() {
    }

    public static synchronized CloudCertifyManager getInstance() {

        if (instance == null) {
            instance = new CloudCertifyManager();
        }

        return instance;
    }

    /**
     * Resolved lazily in connectHQService. If the lookup fails, it is retried on the next connect.
     */
    private PbModuleObject moduleObject=new PbModuleObject();

    public synchronized void setHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * A null token and an empty token both count as empty.
     */
    public boolean isCloudTokenEmpty() {
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        if (token != null && !token.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * autoLogin picks visitor=1 or visitor=0 in the page URL. The URL is passed as the "url" extra
     * of UI command 800001, issued against the top activity.
     */
    public void openRegisterPage(boolean autoLogin) {
        String url;

        if (autoLogin) {
            url = "/reg/index.html" + "?visitor=1";
        } else {
            url = "/reg/index.html" + "?visitor=0";
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        Intent intent = new Intent();
        intent.putExtras(args);

        PbUICommand uiCommand = new PbUICommand(800001, ActivityStack.getInstance().getTopActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
    }

    /**
     * The quotes are reconnected with useUid false, so the request carries account and password
     * fields instead of the cloud user id and token.
     */
    public void logoutAll() {
        PbJYDataManager.getInstance().logoutAllAccount(-1, -1);
        connectHQService(false);

        // 重新设置自选股同步参数
        boolean isSync = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false);
        PbSelfStockManager.getInstance().modifySelfStockParam(isSync, PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());
    }
    /**
     * Connects with the cloud user id and token. When the stored sync setting is off, it also
     * calls updateLocaltoCloud with mode "3".
     */
    public void enableCloudSync() {
        connectHQService(true);

        // 连接后重新设置自选股同步
        boolean isSync = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false);
        PbSelfStockManager.getInstance().modifySelfStockParam(isSync, PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());
        if (!isSync) {
            PbSelfStockManager.getInstance().updateLocaltoCloud(-1, -1, "3");
        }
        PbYTZPushManager.getInstance().syncParams();
    }

    public void autoLogin(boolean visitorLogin) {
        // Progress goes out as what 201 with arg1 75, and loginWithPassword later sends 80. Final
        // results use what 200.
        postStatusMessage(201, 75, "");

        // A stored login name leads to a password login. Otherwise visitor mode posts -2 when the
        // registration load type is 0 and -3 for any other type. Without visitor mode it always
        // posts -3.
        if (PbGlobalData.getInstance().existHQLoginName()) {
            loginWithPassword(
                    PbGlobalData.getInstance().getLoginName(),
                    PbGlobalData.getInstance().getLoginType(),
                    PbGlobalData.getInstance().getLoginPwd()
            );
        } else if(visitorLogin){
            if (PbGlobalData.getInstance().getRegLoadType() == 0) {
                postStatusMessage(200, -2, "显示认证页面");
            } else {
                postStatusMessage(200, -3, "直接游客登录");
            }
        }else{
            postStatusMessage(200, -3, "直接游客登录");
        }
    }

    /**
     * Always returns -1 at once, because the real outcome arrives later through postStatusMessage
     * from the HTTP callbacks.
     */
    private int loginWithPassword(String account, int loginType, String password) {
        postStatusMessage(201, 80, "");

        PbAsyncHttpClient client = new PbAsyncHttpClient();
        PbRequestParams requestParams = new PbRequestParams();

        String version = PbGlobalData.getInstance().getAppVersion();
        // A missing version or pobo number is replaced by a fixed fallback, so the request always
        // carries both fields.
        if (version == null || version.isEmpty()) {
            version = "1.0.0.0";
        }
        String poboNum = PbGlobalData.getInstance().getPoboNumber();
        if (poboNum == null || poboNum.isEmpty()) {
            poboNum = "123";
        }
        requestParams.put("poboNumber", poboNum);
        requestParams.put("loginName", account);
        requestParams.put("loginType", PbSTD.IntToString(loginType));
        requestParams.put("pwd", password);
        requestParams.put("orgNumber", PbGlobalData.getInstance().getJGID());
        // The deviceId field is filled with the local IP address.
        requestParams.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress());
        requestParams.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        requestParams.put("version", version);

        client.post(PbGlobalData.getInstance().getCloudCertifyURL(), requestParams, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Empty or null content is reported as a format error in a final 200.
                if (content != null && !content.isEmpty()) {
                    try {
                        // A reply that is not a JSON object throws ClassCastException, and the
                        // catch below reports it as a format error.
                        JSONObject certifyRes = (JSONObject) JSONValue.parse(content);
                        if (certifyRes == null) {
                            postStatusMessage(200, -1, "服务器返回数据格式错误！");
                        } else {
                            JSONObject loginInfo = (JSONObject) certifyRes.get("loginUser");
                            if (loginInfo == null) {
                                postStatusMessage(200, -1, "服务器返回数据格式错误！");
                            } else {
                                // A missing returnFlag makes getAsNumber return null, and the
                                // NullPointerException is reported as a format error by the catch.
                                int flag = loginInfo.getAsNumber("returnFlag").intValue();
                                String token = loginInfo.getAsString("token");
                                // Success needs flag 0 and a non-empty token. For example, flag 0
                                // with an empty token is a failure, and the loginName field is
                                // posted as the message text.
                                if (flag == 0 && token != null && !token.isEmpty()) {
                                    PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginInfo);
                                    postStatusMessage(200, 0, "认证成功");
                                } else {
                                    String msg = loginInfo.getAsString("loginName");
                                    postStatusMessage(200, -1, msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        postStatusMessage(200, -1, "服务器返回数据格式错误！");
                    }
                } else {
                    postStatusMessage(200, -1, "服务器返回数据格式错误！");
                }
            }
            @Override
            public  void onFailure(Throwable t)
            {
                // Transport failures post the same final what 200 with arg1 -1 as parse failures,
                // with a different message text.
                postStatusMessage(200, -1, "服务器通讯失败！");
            }
        });
        return -1;
    }

    /**
     * Returns 0 when the module is found and HQConnect has been called, or -1 when the module
     * cannot be resolved.
     */
    public int connectHQService(boolean useUid) {
        int retFlag = 0;
        if(moduleObject==null) moduleObject=new PbModuleObject();
        if(moduleObject.mModuleObj==null) PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);

        if(moduleObject.mModuleObj!=null) {
            // Raw list that collects market IDs for each supported quote type. Code entries are
            // added as String.valueOf(MarketID), so the String cast later holds for those.
            ArrayList marketList = new ArrayList();
            if (PbGlobalData.getInstance().isHQSupport("8")) {

                marketList.addAll(PbGlobalData.getInstance().getQHMarketSet());
                ArrayList<String> marketSet = PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg();
                if (marketSet.size() > 0) {
                    marketList.addAll(marketSet);
                }
            }
            if (PbGlobalData.getInstance().isHQSupport("10")) {

                marketList.addAll(PbGlobalData.getInstance().getXHMarketSet());

            }
            if (PbGlobalData.getInstance().isHQSupport("9")) {
                marketList.addAll(PbGlobalData.getInstance().getWPMarketSet());

            }
            if (PbGlobalData.getInstance().isHQSupport("6")) {

                marketList.addAll(PbGlobalData.getInstance().getQQHQMarketFromMainCfg());
                marketList.add(String.valueOf(1000));
                marketList.add(String.valueOf(1001));

            }
            if (PbGlobalData.getInstance().isHQSupport("0")) {

                marketList.addAll(PbGlobalData.getInstance().getGPHQMarketFromMainCfg());
                marketList.add(String.valueOf(20000));

                ArrayList<PbCodeInfo> codeList = new ArrayList();
                codeList.addAll(PbGlobalData.getInstance().getGNZhiGZQHArray());
                codeList.addAll(PbGlobalData.getInstance().getGuZhiQQArray());
                for (int i = 0; i < codeList.size(); i++) {
                    marketList.add(String.valueOf(codeList.get(i).MarketID));
                }
            }
            if (PbGlobalData.getInstance().isHQSupport("7")) {

                marketList.addAll(PbGlobalData.getInstance().getGJSMarketSet());

            }

            // 去重并排序
            HashSet h = new HashSet(marketList);
            ArrayList L = new ArrayList(h);
            Collections.sort(L);

            PbJSONObject jsonObject = new PbJSONObject();
            PbJSONArray marketJsonArray = new PbJSONArray();
            if (L != null) {
                Iterator it = L.iterator();
                while (it.hasNext()) {
                    String marketID = (String) it.next();
                    // Each ID is stored with surrounding quotes; for example, 1000 becomes
                    // "\"1000\"".
                    String temp = "\"" + marketID + "\"";
                    marketJsonArray.add(temp);
                }
            }
            PbJSONObject reqInfoObject = new PbJSONObject();
            int cloudCertifyServerType = PbGlobalData.getInstance().getCloudCertifyServerType();
            // Server type 1 always sends account and password fields, whatever useUid is. Other
            // server types switch to user id plus token only when useUid is true.
            if (cloudCertifyServerType == 1) {
                reqInfoObject.put("2", PbGlobalData.getInstance().getJGAccount(), false);
                reqInfoObject.put("7", PbGlobalData.getInstance().getLocalMacAddress(), false);
                reqInfoObject.put("9", PbGlobalData.getInstance().getSoftVersionInfo(), false);
                reqInfoObject.put("3", PbGlobalData.getInstance().getJGPwd(), false);
                reqInfoObject.put("11", PbGlobalData.getInstance().getJGID(), false);
            } else {
                if (useUid) {
                    reqInfoObject.put("2", PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId()), false);
                    reqInfoObject.put("7", PbGlobalData.getInstance().getLocalMacAddress(), false);
                    reqInfoObject.put("9", PbGlobalData.getInstance().getSoftVersionInfo(), false);
                    reqInfoObject.put("11", PbGlobalData.getInstance().getJGID(), false);
                    reqInfoObject.put("13", PbGlobalData.getInstance().getCloudCertifyToken(), false);
                } else {
                    reqInfoObject.put("2", PbGlobalData.getInstance().getJGAccount(), false);
                    reqInfoObject.put("7", PbGlobalData.getInstance().getLocalMacAddress(), false);
                    reqInfoObject.put("9", PbGlobalData.getInstance().getSoftVersionInfo(), false);
                    reqInfoObject.put("3", PbGlobalData.getInstance().getJGPwd(), false);
                    reqInfoObject.put("11", PbGlobalData.getInstance().getJGID(), false);
                }
            }
            // Keys 14 and 15 are added on every path.
            reqInfoObject.put("14", PbSTD.IntToString(5090002), false);
            reqInfoObject.put("15", PbGlobalData.getInstance().getJGAccount(), false);

            jsonObject.put("info", reqInfoObject.getString(), true);
            jsonObject.put("market", marketJsonArray.getString(), true);
            String sMarket = jsonObject.toJSONString();

            // Connect mode 1 is used only in the same case as the user-id branch above; every
            // other case uses mode 0.
            if (useUid && cloudCertifyServerType != 1) {
                ((PbHQService) moduleObject.mModuleObj).HQConnect(1, sMarket);
            } else {
                ((PbHQService) moduleObject.mModuleObj).HQConnect(0, sMarket);
            }

            // Push parameters are synced only after a connect has been issued, never when the
            // module lookup fails.
            PbYTZPushManager.getInstance().syncParams();
        }
        else
        {
            retFlag = -1;
        }
        return retFlag;
    }

    /**
     * Pushes local stocks to the cloud only when sync is off and a token exists. After that it
     * always calls sycSelfStock.
     */
    public void syncSelfStockOnStart() {
        boolean isSync = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false);
        PbSelfStockManager.getInstance().modifySelfStockParam(isSync, PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());
        if (!isSync && !isCloudTokenEmpty()) {
            PbSelfStockManager.getInstance().updateLocaltoCloud(-1, -1, "3");
        }
        PbSelfStockManager.getInstance().sycSelfStock(-1, -1);
    }
    public void initH5LocalData() {
        String version = PbGlobalData.getInstance().getAppVersion();
        // Each of the four settings defaults to true when it has not been stored.
        boolean isValidate = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
        PbGlobalData.getInstance().initH5QHLocalData(version, isValidate);
        boolean isActive = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
        PbGlobalData.getInstance().initH5QQLocalData(version, isActive);
        boolean isSchedule = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        PbGlobalData.getInstance().initH5GJSLocalData(version, isSchedule);
        boolean isActivemobile = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);
        PbGlobalData.getInstance().initH5XHLocalData(version, isActivemobile);
        // The result is discarded, so the call is made only to obtain the instance.
        PbConfManager.getInstance();
    }

    /**
     * With no handler set, the status is dropped silently. Otherwise what carries the message ID,
     * arg1 the flag and obj the text.
     */
    private void postStatusMessage(int messageID, int flag, String msg) {
        if (uiHandler != null) {
            Message message = uiHandler.obtainMessage();
            message.what = messageID;
            message.arg1 = flag;
            message.obj = msg;
            uiHandler.sendMessage(message);
        }
    }
}
