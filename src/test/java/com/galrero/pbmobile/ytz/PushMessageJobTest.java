package com.galrero.pbmobile.ytz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.Screens;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Job: a pushed text message shows a dialog while the program is in front, else a notification that opens the message page. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    @Test
    public void dialogInFrontNotificationBehind() throws Exception {
        Activity main = AppDriver.startToMain();
        Application app = RuntimeEnvironment.getApplication();

        push(app, "100004");
        Activity popup = AppDriver.next(main, 3000);
        assertTrue(String.valueOf(popup), popup instanceof PbYTZDialogManagementActivity);
        String texts = Screens.dialogTexts();
        assertTrue(texts, texts.contains("系统公告") && texts.contains("周末系统维护"));

        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
        push(app, "100005");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("系统公告", n.extras.getString(Notification.EXTRA_TITLE));

        n.contentIntent.send();
        Intent page;
        while (!(page = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(PbWebViewNoNativeTitleActivity.class.getName())) {
        }
        Activity message = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, page).setup().get();
        AppDriver.pump(500);
        WebView web = findWebView(message.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("message/view/detail.html?100005&1"));
    }

    private static void push(Context app, String id) {
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        push.putExtra("title", "系统公告");
        push.putExtra("content", "周末系统维护");
        push.putExtra("custom_content", "{\"k\":\"" + id + ",1\",\"p\":\"24\"}");
        push.setPackage(app.getPackageName());
        app.sendBroadcast(push);
        AppDriver.pump(300);
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
