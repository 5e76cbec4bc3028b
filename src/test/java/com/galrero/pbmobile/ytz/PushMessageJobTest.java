/*
 * Runs the program end to end through AppDriver. It first turns push on in the unpacked
 * configuration and starts to the main screen. It then broadcasts two text messages. The first,
 * sent while the program is in front, must open PbYTZDialogManagementActivity showing its title
 * and content. The second, sent after the process is marked as behind, must post exactly one
 * notification; tapping it leads to PbWebViewNoNativeTitleActivity loading the detail page for
 * that message number. The configuration must be rewritten before startToMain, which is when it is
 * read.
 */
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
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.Screens;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Job: a pushed text message shows a dialog while the program is in front, else a notification that opens the message page. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    @Test
    public void dialogInFrontNotificationBehind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // push is off in the shipped configuration (no access id and key of the push service): configure it
        File ini = new File(app.getFilesDir(), "pbres/public/conf/PbCommConfig.ini");
        String conf = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
        Files.write(ini.toPath(), conf.replace("enable=false\naccessid=\naccesskey=", "enable=true\naccessid=2100000001\naccesskey=AK2100000001")
                .getBytes(StandardCharsets.UTF_8));
        Activity main = AppDriver.startToMain();
        // tokenReported shows that push registration finished during start, before any message is
        // sent.
        assertTrue(PbYTZPushManager.getInstance().tokenReported);

        push(app, "100004");
        // AppDriver.next waits up to 3000 ms for the next activity started after main. A popup is
        // expected because the process is still in front.
        Activity popup = AppDriver.next(main, 3000);
        assertTrue(String.valueOf(popup), popup instanceof PbYTZDialogManagementActivity);
        String texts = Screens.dialogTexts();
        assertTrue(texts, texts.contains("系统公告") && texts.contains("周末系统维护"));

        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
        push(app, "100005");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification is posted, because the first message went to the dialog instead.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("系统公告", n.extras.getString(Notification.EXTRA_TITLE));

        // Sending the content intent records every activity it starts. The loop throws away those
        // started before the message page and stops at the page's intent.
        n.contentIntent.send();
        Intent page;
        while (!(page = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(PbWebViewNoNativeTitleActivity.class.getName())) {
        }
        // The page is built from the captured intent and pumped for 500 ms so its WebView has
        // loaded. The expected url joins the message number and the type 1 from "k" with &.
        Activity message = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, page).setup().get();
        AppDriver.pump(500);
        WebView web = (WebView) message.findViewById(R.id.pbwv);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("message/view/detail.html?100005&1"));
    }

    /**
     * Unlike the receiver test, this sends a real broadcast limited to the app's own package, so
     * the receiver the program registers handles it. It then pumps 300 ms so the result is ready
     * before the caller checks it.
     */
    private static void push(Context app, String id) {
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        push.putExtra("title", "系统公告");
        push.putExtra("content", "周末系统维护");
        push.putExtra("custom_content", "{\"k\":\"" + id + ",1\",\"p\":\"24\"}");
        push.setPackage(app.getPackageName());
        app.sendBroadcast(push);
        AppDriver.pump(300);
    }
}
