/*
 * Switches the common config from loadType=1 to loadType=0 before a start. It then checks that the
 * startup screen puts a WebView with the registration page into its certify layout. The page's
 * visitor-entry message is sent straight to the JavaScript bridge named pbESYS, and the start must
 * then reach the main screen.
 */
package com.galrero.pbmobile.startup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbSYSImpl;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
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

/** Job: a first start with visitor registration configured shows the H5 registration page; visitor entry goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VisitorRegistrationJobTest {

    @Test
    public void registrationPageThenVisitorEntry() throws Exception {
        File ini = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pbres/public/conf/PbCommConfig.ini");
        String conf = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
        // String.replace swaps every occurrence and changes nothing if the file holds no
        // loadType=1. The file is rewritten in place before the activity is built, so the start
        // reads the edited value.
        Files.write(ini.toPath(), conf.replace("loadType=1", "loadType=0").getBytes(StandardCharsets.UTF_8));

        Activity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        final ViewGroup certify = (ViewGroup) startup.findViewById(R.id.rlayout_certify);
        Screens.waitFor(10000, "the registration page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page is added to the layout as a child view, so a first child marks it as
                // shown.
                return certify.getChildCount() > 0;
            }
        });
        WebView page = (WebView) certify.getChildAt(0);
        // Only the url's end is checked, so the folder the page is served from may vary, while the
        // visitor=1 query is part of the required suffix.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("reg/index.html?visitor=1"));

        // reg/index.html, button 游客进入: pbESYS.sendMessageToNative('PbKey_H5_Home_Visitor_Login', '1')
        ((PbSYSImpl) shadowOf(page).getJavascriptInterface("pbESYS")).sendMessageToNative("PbKey_H5_Home_Visitor_Login", "1");
        assertTrue(AppDriver.next(startup, 20000) instanceof PbFirstMainActivity);
    }
}
