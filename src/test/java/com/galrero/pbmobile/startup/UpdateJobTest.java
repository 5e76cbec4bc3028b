/*
 * Publishes one version line in the update server's list under the app's files folder, starts the
 * startup activity and waits for the 发现新版本 dialog. It then checks the offer's text and checks that
 * 跳过 lets the start reach the main screen. startWithOffer is static and package-private, so the
 * package's other tests can call it for the same setup.
 */
package com.galrero.pbmobile.startup;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.Screens;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Job: the update check at the start finds a newer version on the update server and shows the update dialog; 跳过 goes on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    @Test
    public void newerVersionShowsDialog() throws Exception {
        Activity startup = startWithOffer("0|1.1.0|0|20261231|修复行情刷新问题|http://127.0.0.1:18080/app");
        String texts = Screens.dialogTexts();
        assertTrue(texts, texts.contains("修复行情刷新问题") && texts.contains("更新"));
        Screens.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "跳过");
        assertTrue(AppDriver.next(startup, 20000) instanceof PbFirstMainActivity);
    }

    /** The update server publishes {@code version} (its list in the module folder); the start shows its offer. */
    static Activity startWithOffer(String version) throws Exception {
        // The list is written before the activity is built, so the start's check already finds it.
        File list = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pbres/public/conf/versions.txt");
        // Files.write replaces any earlier content, so each call offers exactly one version line.
        // The trailing newline ends that line, and UTF-8 keeps the Chinese release notes intact.
        Files.write(list.toPath(), (version + "\n").getBytes(StandardCharsets.UTF_8));
        Activity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        Screens.waitFor(10000, "the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.dialogTexts().contains("发现新版本");
            }
        });
        return startup;
    }
}
