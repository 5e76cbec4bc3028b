/*
 * Exercises an option held and then withdraws the exercise. After login and the risk notice, the
 * exercise page must list the option with no lot-number text. Tapping the row opens a dialog with
 * the exercisable quantity, which is confirmed. On the exercise-orders tab the order must show as
 * reported, and it is withdrawn through its confirm dialog. A second withdraw must then be
 * refused.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Option exercise: an option held is exercised, the exercise order shows and is then withdrawn. */
@RunWith(RobolectricTestRunner.class)
public class OptionExerciseJobTest {

    @Test
    public void exercisesAnOptionThenWithdrawsTheExercise() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "6", "10003", "111111");
        // the account's risk assessment runs out soon: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity other = GuideLink.open(main, "option", "行权");
        String page = NewShareJobTest.waitFor(other.getWindow().getDecorView(), "12月2600");
        assertFalse(page, page.contains("配号"));
        ListView rows = other.findViewById(R.id.lv_xqcc);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Waits for the dialog with the quantity 10 before confirming, so the click lands on that
        // dialog and not an earlier one.
        dialogWith("可行权数量：10");
        confirmExercise(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        other.findViewById(R.id.rb_xqwt).performClick();
        NewShareJobTest.waitFor(other.findViewById(R.id.lv_xqwt), "已报");
        ListView list = other.findViewById(R.id.lv_xqwt);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialogWith("是否确定要进行撤单？");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        NewShareJobTest.waitFor(list, "已撤");
        // a withdrawn exercise cannot be withdrawn again
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialogWith("此委托无法进行撤单");
    }

    /** 确认行权; while the moving underlying is below the strike, the loss warning that follows is passed with 继续行权. */
    static void confirmExercise(View dialog) {
        TradeLogin.click(dialog, "确认行权");
        // Read right after the click: if no warning opened, this is the dialog just confirmed. The
        // showing and text checks then decide whether to click.
        View warning = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (ShadowDialog.getLatestDialog().isShowing() && AppDriver.texts(warning).contains("继续行权")) {
            TradeLogin.click(warning, "继续行权");
        }
    }

    static String dialogWith(String text) {
        long end = System.currentTimeMillis() + 5000;
        Dialog d;
        // Polls every 50 ms for up to 5 s until the latest dialog is showing and contains text. A
        // dialog that matched but was dismissed does not count. With no dialog at all, the failure
        // message shows an empty text.
        while (((d = ShadowDialog.getLatestDialog()) == null || !d.isShowing() || !AppDriver.texts(d.getWindow().getDecorView()).contains(text))
                && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        String t = d == null ? "" : AppDriver.texts(d.getWindow().getDecorView());
        assertTrue(text + " not in the dialog:\n" + t, t.contains(text));
        return t;
    }
}
