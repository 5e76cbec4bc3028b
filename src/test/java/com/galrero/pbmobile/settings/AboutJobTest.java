package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the about page shows the app's version, the result of the start's update check (the update
 * stand-in offers nothing newer than 1.0.0) and the help row. The help row opens a fixed address named
 * in the code, so it is not tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void showsVersionUpdateStateAndHelp() throws Exception {
        Activity main = AppDriver.startToMain();
        Activity about = MePage.openLink(main, "pobo:pageId=805009");
        assertTrue(String.valueOf(about), about instanceof PbSettingAboutActivity);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals(version, text(about, R.id.tv_my_about_version));
        assertEquals(version, text(about, R.id.tv_my_check_update));
        assertEquals(View.GONE, about.findViewById(R.id.iv_about_version_update).getVisibility());
        assertTrue(about.findViewById(R.id.rlayout_my_about_help).isShown());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
