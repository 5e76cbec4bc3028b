/*
 * Drives the cloud password change end to end. It logs in, opens user/pwd.html from the me page
 * and posts the change form, then hands the reply back through pbESYS as the page would. It then
 * checks the success dialog, the stored token and a login with the new password. Last, it posts
 * the same form through PbEngine's WS bridge and waits on a main-looper Handler for the reply.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbSYSImpl;
import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: change the cloud password on user/pwd.html; the app keeps the new login and the service takes the new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeJobTest {

    @Test
    public void changesThePassword() {
        PbLocalServer.start();
        Activity main = AppDriver.startToMain();
        MePage.cloudLogin(main, "13900139000", "123456");
        Activity change = MePage.openLink(main, "pobo:pageId=905010&url=user/pwd.html");
        assertTrue(String.valueOf(change), change instanceof PbMimaModifyActivity);
        WebView page = (WebView) change.findViewById(R.id.pbwv);
        PbSYSImpl sys = (PbSYSImpl) shadowOf(page).getJavascriptInterface("pbESYS");

        // the page's change(): the login form with newPwd, its loginUser handed back as PbKey_H5_Home_Auth_Data
        String name = sys.getAppCertifyInfo("PbKey_H5_Home_Auth_LoginName");
        assertEquals("13900139000", name);
        // The form carries the old password 123456 and the new 654321. String.valueOf compares
        // returnFlag whether the JSON holds it as a number or a string.
        JSONObject user = MePage.cloudForm(page, "loginName=" + name + "&pwd=123456&newPwd=654321&loginType=0&orgNumber=1000");
        assertEquals("0", String.valueOf(user.get("returnFlag")));
        // The reply gets the name, the new password and the login type added before it goes back
        // as PbKey_H5_Home_Auth_Data.
        user.put("loginName", name);
        user.put("pwd", "654321");
        user.put("loginType", "0");
        sys.sendMessageToNative("PbKey_H5_Home_Auth_Data", user.toJSONString());
        AppDriver.pump(300);

        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(done.getWindow().getDecorView()).contains("修改密码成功"));
        // Tapping 确定 in the success dialog is what finishes the change screen, checked next.
        MePage.tap(done.getWindow().getDecorView(), "确定");
        assertTrue(change.isFinishing());
        // The stored token must equal the one in the service's reply to the change.
        assertEquals(user.get("token"), sys.getAppCertifyInfo("PbKey_H5_Home_Auth_Token"));
        // A login with 654321 succeeding shows the service now holds the new password.
        JSONObject again = MePage.cloudForm(page, "loginName=" + name + "&pwd=654321&loginType=0&orgNumber=1000&version=1.0.0.0");
        assertEquals("0", String.valueOf(again.get("returnFlag")));

        // the same form posted by a page through the bridge pbEWS (contentType 1: form) reaches the service as its fields
        final String[] reply = new String[1];
        // The Handler runs on the main looper, so reply[0] is filled only while AppDriver.pump
        // idles that looper. The one-element array lets the anonymous class write a result the
        // test can read.
        PbEngine engine = new PbEngine(0, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.what + " " + msg.obj;
            }
        });
        // A return of 0 only says the request was sent; its answer arrives later as a message.
        assertEquals(0, engine.WS().httpOrHttpsRequest(PbGlobalData.getInstance().getCloudCertifyURL(), "post",
                "loginName=" + name + "&pwd=654321&loginType=0&orgNumber=1000&version=1.0.0.0", 1));
        long end = System.currentTimeMillis() + 5000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        // A reply of what 3001 whose obj holds "returnFlag":0 counts as the service accepting the
        // form's fields.
        assertTrue(reply[0], reply[0].startsWith("3001 ") && reply[0].contains("\"returnFlag\":0"));
    }
}
