/*
 * Seeds a stored pattern before the startup activity is built, so the launch flow opens
 * PbLockVerifyActivity instead of going straight on. Wrong and right draws are fed to the verify
 * screen, its result is replayed into startup, and startup must then go on to PbFirstMainActivity.
 */
package com.galrero.pbmobile.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: with a pattern saved by an earlier run, the start asks for it; a wrong one is refused, the right one opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockStartJobTest {

    @Test
    public void startAsksForThePattern() {
        // commit writes synchronously, so the pattern is in place before the startup activity
        // below reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.luzhengqihuo.preference.application", Context.MODE_PRIVATE)
                .edit().putString("gesture_lock", "0124").commit();

        Activity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // Startup is given up to 20000 ms to open the verify screen.
        Activity verify = AppDriver.next(startup, 20000);
        assertTrue(String.valueOf(verify), verify instanceof PbLockVerifyActivity);
        assertEquals(View.GONE, verify.findViewById(R.id.img_public_head_left_back).getVisibility());
        PbLockPatternView pattern = (PbLockPatternView) verify.findViewById(R.id.lock_pattern);

        Gesture.draw(pattern, "0125");
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong stroke leaves the verify screen open for another try, unlike a mismatched
        // confirm on the setup screen.
        assertFalse(verify.isFinishing());

        Gesture.draw(pattern, "0124");
        assertTrue(verify.isFinishing());
        // The verify result reaches startup only through this manual replay, and only after it is
        // the main screen expected.
        shadowOf(startup).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        assertTrue(AppDriver.next(startup, 5000) instanceof PbFirstMainActivity);
    }
}
