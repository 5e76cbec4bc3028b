/*
 * Turns pobo: URLs from the page into native navigation. jumpToNative parses the URL into a Bundle
 * and checks whether the target page needs a login. It answers a few page ids by sending messages
 * through the engine; for the rest it passes the Bundle as Intent extras in a PbUICommand to
 * PbUIManager. jumpToAuthH5 builds the same kind of command for a given page, carrying only the
 * URL.
 */
package com.galrero.h5browser.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbWebViewTool {

    private Activity activity;
    private PbUIManager uiManager;
    private PbEngine engine;

    /**
     * The activity must be non-null; the engine is stored as given and is used by several page-id
     * cases.
     */
    public PbWebViewTool(Activity activity, PbEngine engine) {
        if (activity == null) {
            throw new RuntimeException("PbWebViewTool can't instantiated with null activity");
        }
        this.activity = activity;
        this.engine = engine;
        this.uiManager = PbUIManager.getInstance();
    }

    public void jumpToNative(String uri) {
        // URLs that are empty, start with http or lack the pobo: prefix are ignored with no
        // effect.
        if (activity == null || uiManager == null || TextUtils.isEmpty(uri) || uri.startsWith("http")) {
            return;
        }

        if (!uri.startsWith("pobo:")) {
            return;
        }

        Bundle bundle = new Bundle();
        PbH5Utils.putIntoBundle(uri, bundle);
        // Bundle.getInt returns 0 when the key is absent, so a URL with no pageId passes this -1
        // test and goes on as page 0.
        int pageId = bundle.getInt("pageId");
        if (pageId == -1) {
            return;
        }
        //增加页面是否需要登录的判断
        boolean isPageNeedLogin = PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(pageId), true);
        String uncheck = bundle.getString("uncheck");
        // needCheck stays 1 unless an uncheck value is given. Because the test below is an OR,
        // uncheck=0 forces the login check even on a page that does not need it, while uncheck=1
        // leaves the decision to the page setting.
        int needCheck = 1;
        if (uncheck != null && !uncheck.isEmpty()) {
            needCheck = PbSTD.StringToInt(uncheck);
        }

        if (isPageNeedLogin || 0 == needCheck) {
            // Page 800011 is exempt from the token check.
            if (pageId != 800011) {
                String token = PbGlobalData.getInstance().getCloudCertifyToken();
                if (token == null || token.isEmpty()) {
                    // With no cloud token, the user is sent to page 800001 with the registration
                    // URL, and the requested page is dropped.
                    Bundle loginBundle = new Bundle();
                    loginBundle.putString("url","reg/index.html?visitor=0");
                    Intent intent = new Intent();
                    intent.putExtras(loginBundle);
                    PbUICommand command = new PbUICommand(800001, activity, intent, false);
                    uiManager.execUICommand(command);
                    return;
                }
            }
        }
        switch (pageId) {
            case 800007:
                // Each value is cast to String, and each non-empty one sends its own message with
                // a tel or qq prefix; for example, tel=123 sends tel123.
                Object tel = bundle.get("tel");
                Object qq = bundle.get("qq");
                if (!TextUtils.isEmpty((String) tel)) {
                    engine.SYS().sendMessageToNative("Pbkey_H5_Customer_Service", "tel" + tel);
                }
                if (!TextUtils.isEmpty((String) qq)) {
                    engine.SYS().sendMessageToNative("Pbkey_H5_Customer_Service", "qq" + qq);
                }
                return;
            case 800011:
                engine.SYS().sendMessageToNative("PbKey_H5_APP_RESTART", "restart_app");
                return;
            case 800006:
                engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_QH_Open_Account");
                return;
            case 800015:
                engine.SYS().sendMessageToNative("Pbkey_H5_Open_Account", "PbValue_H5_Home_ZQ_Open_Account");
                return;
            case 800009:
                String tradeLoginPageId = PbSTD.IntToString(800009);
                engine.SYS().sendMessageToNative("Pbkey_H5_Guestturelock_Setup", tradeLoginPageId);
                return;
            case 800008:
                String SettingId = PbSTD.IntToString(800008);
                engine.SYS().sendMessageToNative("Pbkey_H5_Guestturelock_Setup", SettingId);
                return;
            case 900003:
                String toPhoneUrl = bundle.getString("url");
                Intent phoneIntent = new Intent("android.intent.action.VIEW", Uri.parse(toPhoneUrl));
                activity.startActivity(phoneIntent);
                return;
            // Unlike the cases above, this one clears stored keys and then breaks to the generic
            // navigation below.
            case 902607:
                PbEWebStoreData.getInstance().clearWithKey("type");
                PbEWebStoreData.getInstance().clearWithKey("city");
                PbEWebStoreData.getInstance().clearWithKey("mode");
                break;
            case 902610:
                // No break: it falls into default and then navigates like any other page.
                PbEWebStoreData.getInstance().clearWithKey("flag");
            default:
                break;
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // Only closeBefore equal to 1, in any case, sets the command's close flag; any other
        // value, or none, leaves it false.
        boolean bClose = "1".equalsIgnoreCase(bundle.getString("closeBefore"));
        PbUICommand command = new PbUICommand(pageId, activity, intent, bClose);
        uiManager.execUICommand(command);

    }

    /**
     * Skips the login and pobo: checks of jumpToNative and passes the URL under the jumpUrl extra.
     */
    public void jumpToAuthH5(int pageId, String jumpUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", jumpUrl);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand command = new PbUICommand(pageId, activity, intent, false);
        uiManager.execUICommand(command);
    }
}
