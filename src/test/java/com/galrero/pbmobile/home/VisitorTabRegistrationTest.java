/*
 * Rewrites the blackList line in PbCommConfig.ini under the app's files directory to add 902000,
 * before the main screen starts, then taps 交易 as a visitor. The tap must open
 * PbWebViewNoNativeTitleActivity on the registration page while the bar keeps its first tab
 * checked.
 */
package com.galrero.pbmobile.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Rule: a visitor tapping a tab on the configured black list gets the registration page, and the bar keeps its check. */
@RunWith(RobolectricTestRunner.class)
public class VisitorTabRegistrationTest {

    @Test
    public void blackListedTabOpensRegistration() throws Exception {
        File ini = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pbres/public/conf/PbCommConfig.ini");
        String conf = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
        // replace changes nothing if the line differs, so the test relies on this exact default
        // text, and readAllBytes throws if the file is not already there.
        Files.write(ini.toPath(), conf.replace("blackList=905002|905010", "blackList=902000|905002|905010").getBytes(StandardCharsets.UTF_8));
        PbFirstMainActivity main = AppDriver.startToMain();
        // The tab views are the children of the bottom panel's first child, and the selection
        // check at the end reads them by index.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);

        Screens.tap(bar, "交易");
        Activity reg = AppDriver.next(main, 5000);
        assertTrue(String.valueOf(reg), reg instanceof PbWebViewNoNativeTitleActivity);
        // The page URL is read only after this extra pump following the activity start.
        AppDriver.pump(500);
        WebView page = (WebView) reg.findViewById(R.id.pbwv);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("reg/index.html?visitor=0"));
        // Child 0 must stay selected and child 3 must not be selected, so the blocked tap must not
        // move the check.
        assertTrue(bar.getChildAt(0).isSelected() && !bar.getChildAt(3).isSelected());
    }
}
