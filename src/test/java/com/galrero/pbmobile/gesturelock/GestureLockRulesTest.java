/*
 * Drives PbLockSetupActivity and PbLockVerifyActivity directly through Robolectric, without the
 * startup flow, and checks their side rules through toasts, the title text, the finishing flag and
 * the result code and extras. Patterns are drawn with Gesture.draw on the lock_pattern view, and
 * each test builds its own activity.
 */
package com.galrero.pbmobile.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.startup.PbStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules of the gesture screens: short patterns, skipping the setup, forgetting the pattern. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockRulesTest {

    @Test
    public void patternUnderFourDotsIsRefusedAndTheStepStays() {
        Activity setup = Robolectric.buildActivity(PbLockSetupActivity.class).setup().get();
        // A three-dot stroke must not advance the step: the title stays on the first step, and
        // only the following four-dot stroke moves on to confirmation.
        Gesture.draw(pattern(setup), "012");
        assertEquals("至少连接4个点，请重新绘制", ShadowToast.getTextOfLatestToast());
        assertEquals("设置手势密码", title(setup));
        Gesture.draw(pattern(setup), "0125");
        assertEquals("确认手势密码", title(setup));
    }

    @Test
    public void skippingTheSetupSavesNothing() {
        Activity setup = Robolectric.buildActivity(PbLockSetupActivity.class).setup().get();
        Gesture.draw(pattern(setup), "0125");
        // tv_avoid is clicked after the first draw only, before any confirmation, and the screen
        // must still finish with RESULT_SETLOCK.
        setup.findViewById(R.id.tv_avoid).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(PbLockSetupActivity.RESULT_SETLOCK, shadowOf(setup).getResultCode());
        // The default of true in getBooleanExtra makes this assert fail if the extra is missing,
        // so the extra must be present and false.
        assertFalse(shadowOf(setup).getResultIntent().getBooleanExtra("ISLOCKEd", true));
        assertEquals("", setup.getSharedPreferences("com.luzhengqihuo.preference.application", Context.MODE_PRIVATE).getString("gesture_lock", ""));
    }

    @Test
    public void forgettingThePatternLeavesTheVerifyScreen() {
        Activity verify = Robolectric.buildActivity(PbLockVerifyActivity.class).setup().get();
        // The same tv_avoid view carries a different label on the verify screen, and there it
        // returns RESULT_LOCK_FORGET, a PbStartupActivity code.
        assertEquals("忘记手势密码", ((TextView) verify.findViewById(R.id.tv_avoid)).getText().toString());
        verify.findViewById(R.id.tv_avoid).performClick();
        assertTrue(verify.isFinishing());
        assertEquals(PbStartupActivity.RESULT_LOCK_FORGET, shadowOf(verify).getResultCode());
    }

    @Test
    public void withNothingSavedNoPatternUnlocks() {
        Activity verify = Robolectric.buildActivity(PbLockVerifyActivity.class).setup().get();
        // Each Robolectric test starts with fresh preferences and no saved pattern, so even a
        // valid four-dot stroke is refused and the screen stays open.
        Gesture.draw(pattern(verify), "0124");
        assertFalse(verify.isFinishing());
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
    }

    private static PbLockPatternView pattern(Activity a) {
        return (PbLockPatternView) a.findViewById(R.id.lock_pattern);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_lock_title)).getText().toString();
    }
}
