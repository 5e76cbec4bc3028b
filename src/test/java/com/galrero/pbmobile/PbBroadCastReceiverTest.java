/*
 * Calls PbBroadCastReceiver.onReceive directly after setting the active network. It checks the
 * network status kept in PbGlobalData and the toast. A screen is pushed onto ActivityStack only in
 * the test that expects a notice.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Rules of the network watcher: a loss is told to the user and kept; a return is kept silently; with no screen nothing happens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbBroadCastReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * The network is changed before onReceive so the receiver sees the new state; idling the main
     * looper then shows any toast it posted.
     */
    private void networkChanges(NetworkInfo active) {
        shadowOf(cm).setActiveNetworkInfo(active);
        new PbBroadCastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lossThenReturn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A screen on ActivityStack gives the receiver somewhere to show the notice; it is popped
        // at the end so later tests find no screen.
        ActivityStack.getInstance().push(screen);
        // The starting network is kept so the test can bring it back.
        NetworkInfo network = cm.getActiveNetworkInfo();
        networkChanges(null);
        assertFalse(PbGlobalData.getInstance().getNetWorkStatus());
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());

        // Toasts are reset so the null check below sees only what the return produced.
        ShadowToast.reset();
        networkChanges(network);
        assertTrue(PbGlobalData.getInstance().getNetWorkStatus());
        assertNull(ShadowToast.getTextOfLatestToast());
        ActivityStack.getInstance().pop(screen);
    }

    @Test
    public void noScreenNoNotice() {
        networkChanges(null);
        // With no screen the status stays true: the loss is neither recorded nor shown.
        assertTrue(PbGlobalData.getInstance().getNetWorkStatus());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
