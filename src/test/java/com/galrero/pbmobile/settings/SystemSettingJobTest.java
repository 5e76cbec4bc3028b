package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: system settings from the me page; each switch is kept when the screen is opened afresh. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingJobTest {

    @Test
    public void switchesAreKept() {
        Activity settings = MePage.openLink(AppDriver.startToMain(), "pobo:pageId=805007");
        assertTrue(settings instanceof PbSystemSettingActivity);
        int[] toggles = {R.id.tb_yujing_msg_setting, R.id.tb_system_msg_setting, R.id.tb_crossline_follow_setting};
        for (int id : toggles) {
            assertFalse(((ToggleButton) settings.findViewById(id)).isChecked());
            settings.findViewById(id).performClick();
        }
        settings.findViewById(R.id.rb_local_side).performClick();
        settings.finish();

        Activity again = Robolectric.buildActivity(PbSystemSettingActivity.class).setup().get();
        for (int id : toggles) {
            assertTrue(((ToggleButton) again.findViewById(id)).isChecked());
        }
        assertTrue(((RadioButton) again.findViewById(R.id.rb_local_side)).isChecked());
    }
}
