/*
 * Feeds push intents straight into PbYTZNotificationReceiver.onReceive and checks what each
 * custom_content leads to. A "k" without a type gives a toast and nothing else. A list message
 * received while the process is in the background gives a notification whose tap opens the message
 * list. A failed condition order in the foreground starts a popup activity. Each test builds its
 * payload through push and reads the outcome from the Robolectric shadows of toasts, notifications
 * and started activities.
 */
package com.galrero.pbmobile.ytz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder.PbNotificationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Rules of a pushed message: its custom content "k" (number,type) and "p" (status,number,...) decide what is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbYTZNotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls the receiver directly instead of broadcasting, so the result is there as soon as push
     * returns. Title and content are fixed; only the custom payload changes between tests.
     */
    private void push(String customContent) {
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        push.putExtra("title", "提醒");
        push.putExtra("content", "内容");
        push.putExtra("custom_content", customContent);
        new PbYTZNotificationReceiver().onReceive(app, push);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void customContentWithoutTypeIsReportedAndNothingShown() {
        // "k" holds only the number, with no type after a comma. Parsing therefore fails: a toast
        // reports it, and neither a notification is posted nor an activity started.
        push("{\"k\":\"100006\",\"p\":\"24\"}");
        assertEquals("Push data parse error.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listMessageBehindOpensTheMessageList() {
        // Importance CACHED makes the app's only listed process look as if it is behind. In that
        // state the list message becomes a notification instead of a popup.
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
        push("{\"k\":\"100007,2\",\"p\":\"24\"}");
        // The tap intent can carry a stack of intents, and the last one is the page opened. Its
        // url takes the type after the comma in "k" (2) as the query.
        Intent[] opens = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntents();
        assertEquals("message/index.html?2", opens[opens.length - 1].getStringExtra("url"));
    }

    @Test
    public void failedConditionOrderInFrontPopsAnErrorNotice() {
        // Type 4 with status 0 as the first field of "p" is a failed condition order. The second
        // field, 8801, becomes the order number in the notice text.
        push("{\"k\":\"100008,4\",\"p\":\"0,8801\"}");
        Intent popup = shadowOf(app).getNextStartedActivity();
        // The popup activity gets its content as a parcelable list under
        // pb_notification_custom_style. The first bean holds the title and the text.
        PbNotificationBean bean = (PbNotificationBean) popup.getParcelableArrayListExtra("pb_notification_custom_style").get(0);
        assertEquals("系统错误提示", bean.title);
        assertTrue(bean.content, bean.content.startsWith("系统检测到编号为8801的条件单出现错误"));
    }

    @Test
    public void failedConditionOrderWithoutNumberStillPopsAnErrorNotice() {
        // A "p" with only the status leaves the number empty. The notice is still built, with
        // nothing between 编号为 and 的.
        push("{\"k\":\"100009,4\",\"p\":\"0\"}");
        Intent popup = shadowOf(app).getNextStartedActivity();
        PbNotificationBean bean = (PbNotificationBean) popup.getParcelableArrayListExtra("pb_notification_custom_style").get(0);
        assertEquals("系统错误提示", bean.title);
        assertTrue(bean.content, bean.content.startsWith("系统检测到编号为的条件单出现错误"));
    }
}
