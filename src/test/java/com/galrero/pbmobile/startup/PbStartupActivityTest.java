/*
 * Builds the start screen and feeds messages straight into its handler without running the start.
 * Each test checks what one kind of message does: a failed cloud login shows its reason or a
 * general text, re-login opens the registration page, and repeated quote status 5 moves the
 * progress bar forward in fixed steps up to a cap. send makes each message with the handler as its
 * target, so obtainMessage's fields arrive just as a posted message would carry them.
 */
package com.galrero.pbmobile.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.Screens;
import com.galrero.pbmobile.customui.PbProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the start screen's messages: cloud-login results and quote statuses (the start itself is not run). */
@RunWith(RobolectricTestRunner.class)
public class PbStartupActivityTest {

    private PbStartupActivity startup;

    @Before
    public void setUp() {
        // The flag is set before the screen is built, so each test starts as a first launch.
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
    }

    private void send(int what, int arg1, Object obj, Bundle data) {
        Message m = startup.mHandler.obtainMessage(what, arg1, 0, obj);
        if (data != null) {
            m.setData(data);
        }
        // handleMessage is called directly, so the message runs at once rather than waiting in the
        // looper's queue.
        startup.mHandler.handleMessage(m);
    }

    @Test
    public void failedLoginShowsItsReasonAndLogInAgainOpensRegistration() {
        // Message 200 with arg1 -1 carries the failure reason in obj, and the dialog must show it
        // with both choices.
        send(200, -1, "密码错误", null);
        String texts = Screens.dialogTexts();
        assertTrue(texts, texts.contains("密码错误") && texts.contains("重新登录") && texts.contains("退出"));

        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新登录");
        ViewGroup certify = (ViewGroup) startup.findViewById(R.id.rlayout_certify);
        // Re-login puts a WebView into the certify area. Its last loaded URL must be the visitor
        // registration page.
        assertTrue(shadowOf((WebView) certify.getChildAt(0)).getLastLoadedUrl().endsWith("reg/index.html?visitor=1"));
    }

    @Test
    public void failedLoginWithoutReasonAndUnknownResult() {
        // An empty reason falls back to a general failure text, and an arg1 of 7 gives the
        // unknown-result text.
        send(200, -1, "", null);
        assertTrue(Screens.dialogTexts().contains("认证失败"));
        send(200, 7, null, null);
        assertTrue(Screens.dialogTexts().contains("未知错误"));
    }

    @Test
    public void repeatedQuoteStatus5AdvancesWithin75To90() {
        PbProgressBar bar = (PbProgressBar) startup.findViewById(R.id.pbprogressbar);
        Bundle status = new Bundle();
        status.putInt("status", 5);
        List<Integer> seen = new ArrayList<Integer>();
        // Five status-5 messages give 75, 80, 85, 90 and 90. Each one adds 5, and the bar stops at
        // 90.
        for (int i = 0; i < 5; i++) {
            send(1004, 0, null, status);
            // Runs whatever the handler posted, so the bar's progress has been updated before it
            // is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            seen.add(bar.getProgress());
        }
        assertEquals(Arrays.asList(75, 80, 85, 90, 90), seen);
    }
}
