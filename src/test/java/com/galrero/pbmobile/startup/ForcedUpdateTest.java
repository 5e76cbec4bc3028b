/*
 * Starts the app with a forced update offer through UpdateJobTest.startWithOffer. The offer's
 * dialog must show its text and 更新 with no 跳过. Start must not go on by itself, and tapping 更新 must
 * start a view intent for the offer's download link.
 */
package com.galrero.pbmobile.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Rule: a forced update (Method 1) offers only 更新, which opens the download link; the start does not go on. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @Test
    public void forcedUpdateOffersNoSkip() throws Exception {
        Activity startup = UpdateJobTest.startWithOffer("0|2.0.0|1|20261231|必须升级的版本|http://127.0.0.1:18080/app");
        String texts = Screens.dialogTexts();
        assertTrue(texts, texts.contains("必须升级的版本") && texts.contains("更新") && !texts.contains("跳过"));
        // Waits 3 seconds of app time. No screen may be started without a choice being made, so
        // the start stays held.
        AppDriver.pump(3000);
        assertNull(shadowOf(startup).getNextStartedActivity());

        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新");
        // The update choice hands the link to the platform as a view intent rather than opening an
        // app screen.
        Intent download = shadowOf(startup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18080/app", download.getDataString());
    }
}
