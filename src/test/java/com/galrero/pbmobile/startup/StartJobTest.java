/*
 * Runs the real start on the start screen and records every value the progress bar takes. It stops
 * when the start screen launches its next screen or after 20 seconds. The last four steps must be
 * 75, 80, 95 and 100. The main screen must open next, and its bottom bar must show the six tabs in
 * order.
 */
package com.galrero.pbmobile.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbProgressBar;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job: the start shows its progress through the quote statuses and opens the main screen with its bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void progressThenMainScreen() throws Exception {
        Activity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        PbProgressBar bar = (PbProgressBar) startup.findViewById(R.id.pbprogressbar);
        List<Integer> seen = new ArrayList<Integer>();
        // The first value is recorded too, so a start that never changes the bar still leaves a
        // list to report.
        seen.add(bar.getProgress());
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(startup).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            // one message at a time, so each step the screen draws is seen
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // Tasks run one at a time and the bar is read after each, so a step that is passed
                // at once is still seen. A value is added only when it differs from the last one
                // recorded.
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (bar.getProgress() != seen.get(seen.size() - 1)) {
                    seen.add(bar.getProgress());
                }
            }
        }
        // the quote statuses: 4 -> 75, 5 -> 80, 20 -> 95, then the main screen opens at 100
        assertEquals("steps " + seen, Arrays.asList(75, 80, 95, 100), seen.subList(seen.size() - 4, seen.size()));
        Activity main = AppDriver.next(startup, 1000);
        assertTrue(main instanceof PbFirstMainActivity);
        AppDriver.pump(300);
        // The texts are joined with newlines, so this checks the six tab labels in bar order.
        assertTrue(AppDriver.texts(main.findViewById(R.id.llayout_bottom_panel)).contains("首页\n自选\n行情\n交易\n发现\n我的"));
    }
}
