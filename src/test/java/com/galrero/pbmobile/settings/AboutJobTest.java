/*
 * Writes a version list into the app's files, launches from the startup screen and checks the
 * update offer. It then checks the about page and the help page, reached through MePage links. The
 * startup dialog is polled until it shows, then skipped, and the main screen follows. The about
 * page must show the installed versionName, the offered version, and a mark whose click opens the
 * offered link. Checking again must open a new dialog, and the help row must load the bundled help
 * page in its WebView.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: the update server (stand-in) offers app version 1.1.0; the start's update check asks, the user
 * skips it, and the about page shows the installed version, the newer one with its mark (which opens the
 * update's page); 检查更新 offers that version again; the help row opens the
 * configured help page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void showsVersionUpdateAndHelp() throws Exception {
        // the update server's list: versions.txt in the module folder (pbres/public/conf)
        File conf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pbres/public/conf/versions.txt");
        FileOutputStream out = new FileOutputStream(conf);
        // One line of fields separated by "|": version 1.1.0, a note, and the link the update mark
        // later opens.
        out.write("0|1.1.0|0|20261210|修复若干问题|http://127.0.0.1/app\n".getBytes("UTF-8"));
        out.close();

        Activity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // Polls ShadowDialog until a dialog exists and is showing, or until 20 s pass.
        long end = System.currentTimeMillis() + 20000;
        Dialog offer;
        while (((offer = ShadowDialog.getLatestDialog()) == null || !offer.isShowing()) && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        assertTrue(AppDriver.texts(offer.getWindow().getDecorView()).contains("发现新版本"));
        // Skipping the offer lets startup go on to the main screen.
        MePage.tap(offer.getWindow().getDecorView(), "跳过");
        Activity main = AppDriver.next(startup, 20000);
        assertTrue(String.valueOf(main), main instanceof PbFirstMainActivity);

        Activity about = MePage.openLink(main, "pobo:pageId=805009");
        assertTrue(String.valueOf(about), about instanceof PbSettingAboutActivity);
        // Compares against versionName from PackageManager rather than a fixed string, so the
        // check holds for any build's version.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals(version, text(about, R.id.tv_my_about_version));
        assertEquals("1.1.0", text(about, R.id.tv_my_check_update));
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_about_version_update).getVisibility());
        about.findViewById(R.id.iv_about_version_update).performClick();
        // The mark's click starts an activity whose data is the link written to versions.txt.
        assertEquals("http://127.0.0.1/app", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.rlayout_my_about_check_update).performClick();
        // A second dialog, not the one from startup, must now be showing.
        assertTrue(ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        MePage.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "跳过");
        about.findViewById(R.id.rlayout_my_about_help).performClick();
        Activity help = AppDriver.next(about, 5000);
        assertTrue(String.valueOf(help), help instanceof PbWebViewWithNativeTitleActivity);
        AppDriver.pump(200);
        // Only the end of the path is compared, leaving out the folder prefix.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.pbwv_qasys)).getLastLoadedUrl().endsWith("pbres/public/help/index.html"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
