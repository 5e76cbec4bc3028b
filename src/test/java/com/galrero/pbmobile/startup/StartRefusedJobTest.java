/*
 * Drives a start against a refusing quote server, checks the time-out dialog, then lets the server
 * answer and retries through that same dialog. The system property hqunit.refuse is the only
 * switch between the two halves. It must be set before the startup activity is built and cleared
 * before 重新登录 is tapped.
 */
package com.galrero.pbmobile.startup;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.Screens;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Job: with the quote server refusing, the start ends after its 60 s time-out in a dialog offering 重新登录 and 退出;
 * 重新登录 once the server is back goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartRefusedJobTest {

    @Test
    public void timeOutDialog() {
        System.setProperty("hqunit.refuse", "true");
        Activity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // The wait is given 75000 ms so that the 60 s time-out fits inside it with room to spare;
        // the callable is polled until a shown dialog carries the time-out text.
        Screens.waitFor(75000, "the time-out dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.dialogTexts().contains("请求数据超时！");
            }
        });
        String texts = Screens.dialogTexts();
        assertTrue(texts, texts.contains("重新登录") && texts.contains("退出"));
        // No screen may have been started yet, because the start is held at the dialog.
        assertNull(shadowOf(startup).getNextStartedActivity());

        // the server is back: 重新登录 connects again and the start goes on to the main screen
        System.clearProperty("hqunit.refuse");
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新登录");
        assertTrue(AppDriver.next(startup, 20000) instanceof PbFirstMainActivity);
    }
}
