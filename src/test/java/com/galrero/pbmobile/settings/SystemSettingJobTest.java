/*
 * Signs in to the cloud, opens system settings from the me page, switches on three toggles that
 * start off, and picks the local-side option. It then builds a fresh settings screen, which reads
 * the stored values as a new start does, and expects every choice to be kept.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: system settings from the me page; each switch is kept when the screen is opened afresh (as a new start reads them). */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingJobTest {

    @Test
    public void switchesAreKept() {
        PbLocalServer.start();
        Activity main = AppDriver.startToMain();
        MePage.cloudLogin(main, "13800138000", "123456"); // the self-stock sync choice is for signed-in users
        Activity settings = MePage.openLink(main, "pobo:pageId=805007");
        assertTrue(settings instanceof PbSystemSettingActivity);
        // Each toggle must start off, so that finding it on after the rebuild proves the click was
        // stored.
        int[] toggles = {R.id.tb_yujing_msg_setting, R.id.tb_system_msg_setting, R.id.tb_crossline_follow_setting};
        for (int id : toggles) {
            assertFalse(((ToggleButton) settings.findViewById(id)).isChecked());
            settings.findViewById(id).performClick();
        }
        // The choice must be visible before it is clicked, because a click on a hidden button
        // would prove nothing.
        assertTrue(settings.findViewById(R.id.rb_local_side).isShown());
        settings.findViewById(R.id.rb_local_side).performClick();
        settings.finish();

        // A new instance, not the finished one, so the values come from storage rather than from
        // views still held in memory.
        Activity again = Robolectric.buildActivity(PbSystemSettingActivity.class).setup().get();
        for (int id : toggles) {
            assertTrue(((ToggleButton) again.findViewById(id)).isChecked());
        }
        assertTrue(((RadioButton) again.findViewById(R.id.rb_local_side)).isChecked());
    }
}
