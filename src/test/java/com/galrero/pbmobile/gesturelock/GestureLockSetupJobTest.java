/*
 * Runs the setup from the real main screen: the me page's web view follows a link that opens
 * PbLockSetupActivity, the two draws are compared, and the setup's result is handed back to the
 * main activity by hand. Each attempt opens a fresh setup screen. The mismatching attempt must
 * leave nothing stored. The matching one must store the drawn digits and make the page receive a
 * callback.
 */
package com.galrero.pbmobile.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.MePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job: set a gesture pattern from the me page; the confirming draw must match the first. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockSetupJobTest {

    @Test
    public void mismatchIsRefusedAndAMatchIsSaved() {
        Activity main = AppDriver.startToMain();
        WebView me = MePage.open(main);

        Activity setup = setup(main, me);
        Gesture.draw(pattern(setup), "0124");
        assertEquals("确认手势密码", ((android.widget.TextView) setup.findViewById(R.id.tv_lock_title)).getText().toString());
        Gesture.draw(pattern(setup), "0125");
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        // A mismatch on the confirm step finishes the screen instead of offering a retry, and it
        // reports no lock.
        assertFalse(back(main, setup));
        assertEquals("", saved(main));

        setup = setup(main, me);
        Gesture.draw(pattern(setup), "0124");
        Gesture.draw(pattern(setup), "0124");
        assertTrue(back(main, setup));
        assertEquals("0124", saved(main));
        // The me page gets a javascript: callback only after back has replayed the result into
        // main, so this check depends on that order.
        assertEquals("javascript:callback('{\"functionNO\":101001}')", shadowOf(me).getLastLoadedUrl());
    }

    private static Activity setup(Activity main, WebView me) {
        MePage.follow(me, "pobo:pageId=800008");
        // AppDriver.next returns the activity started from main within 3000 ms, and the instanceof
        // assert prints it if it is the wrong one.
        Activity setup = AppDriver.next(main, 3000);
        assertTrue(String.valueOf(setup), setup instanceof PbLockSetupActivity);
        return setup;
    }

    private static PbLockPatternView pattern(Activity setup) {
        return (PbLockPatternView) setup.findViewById(R.id.lock_pattern);
    }

    /** The setup screen closed: its result goes back to the me page; returns whether it says a lock is set. */
    private static boolean back(Activity main, Activity setup) {
        assertTrue(setup.isFinishing());
        ShadowActivity shadow = shadowOf(setup);
        // Robolectric does not route a finished activity's result on its own, so the result code
        // and intent are replayed into main here; without this the me page never learns of the
        // lock.
        shadowOf(main).receiveResult(setup.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppDriver.pump(100);
        // The default here is false, unlike the rules test, so a missing extra counts as no lock.
        return shadow.getResultIntent().getBooleanExtra("ISLOCKEd", false);
    }

    private static String saved(Activity main) {
        // The pattern is stored as the same digit string Gesture.draw took, so a successful setup
        // reads back as "0124".
        return main.getSharedPreferences("com.luzhengqihuo.preference.application", Context.MODE_PRIVATE).getString("gesture_lock", "");
    }
}
