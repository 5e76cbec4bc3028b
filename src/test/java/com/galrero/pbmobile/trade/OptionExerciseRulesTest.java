package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Option exercise: more than is held is refused by the server, and the app shows why. */
@RunWith(RobolectricTestRunner.class)
public class OptionExerciseRulesTest {

    @Test
    public void showsTheRefusalOfMoreThanIsHeld() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "6", "10003", "111111");
        // the account's risk assessment runs out soon: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity other = GuideLink.open(main, "option", "行权");
        NewShareJobTest.waitFor(other.findViewById(R.id.lv_xqcc), "12月2600");
        ListView rows = other.findViewById(R.id.lv_xqcc);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        OptionExerciseJobTest.dialogWith("可行权数量：10");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        edit(dialog).setText("11");
        OptionExerciseJobTest.confirmExercise(dialog);
        OptionExerciseJobTest.dialogWith("可行权数量不足");
    }

    private static EditText edit(View v) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
