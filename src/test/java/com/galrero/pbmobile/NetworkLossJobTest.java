/*
 * Starts the app to its main screen, then reports loss of the network through the system
 * broadcast. The test expects the toast 网络不给力.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: when the network goes, the screen in front tells the user 网络不给力. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLossJobTest {

    @Test
    public void networkLossNotice() {
        AppDriver.startToMain();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the broadcast goes through the application,
        // so registered receivers get it, and pump lets them run.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.pump(200);
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
    }
}
