/*
 * Checks a futures option holding and the cancelling of its automatic exercise. The holdings tab
 * must list the option, then the rb_fqxq tab is opened and its row tapped. The question dialog is
 * answered 是, and the row must then read 3400, 2 and 0 on successive lines.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Futures option holdings: the option held shows, and its automatic exercise is abandoned. */
@RunWith(RobolectricTestRunner.class)
public class OptionHoldingJobTest {

    @Test
    public void showsTheOptionHeldAndAbandonsItsExercise() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "8", "10005", "111111");
        Activity other = GuideLink.open(main, "future", "期权持仓");
        NewShareJobTest.waitFor(other.findViewById(R.id.lv_xqcc), "豆粕2709购");
        other.findViewById(R.id.rb_fqxq).performClick();
        ListView rows = other.findViewById(R.id.lv_fqxq);
        NewShareJobTest.waitFor(rows, "豆粕2709购");
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        OptionExerciseJobTest.dialogWith("是否取消自动行权");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        // held 2, of which none is left to exercise
        NewShareJobTest.waitFor(rows, "3400\n2\n0\n");
    }
}
