/*
 * Logs in the stock account, opens the password-change screen from the guide and taps its change
 * button three times: with every field blank, with a confirmation one digit off, then with a
 * matching one. Each tap is answered by a dialog whose text is awaited, and that dialog is
 * confirmed before the next step. Fields are filled through the app's key pad by type, which takes
 * the newest window view that has a 删除 key as the pad.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Trade password change: empty fields and a confirmation that differs are refused by the app, a matching one changes the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeJobTest {

    @Test
    public void refusesEmptyFieldsAndAMismatchThenChangesThePassword() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "0", "10001", "111111");
        // the stock account's risk assessment has run out: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity pwd = GuideLink.open(main, "stock", "修改密码");
        pwd.findViewById(R.id.btn_trade_mima_change).performClick();
        OptionExerciseJobTest.dialogWith("密码不能为空");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // The password type row opens a list screen for a result; pickResult taps 交易密码 there and
        // passes the result back, so the change is made to the trade password.
        pwd.findViewById(R.id.rlayout_mimaleixing).performClick();
        TradeLogin.pickResult((FragmentActivity) pwd, "交易密码");
        type(pwd.findViewById(R.id.edit_mima_old), "111111");
        type(pwd.findViewById(R.id.edit_mima), "222222");
        type(pwd.findViewById(R.id.edit_mima2), "222223");
        pwd.findViewById(R.id.btn_trade_mima_change).performClick();
        OptionExerciseJobTest.dialogWith("两次输入密码不一致");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        // All three fields are typed again after the mismatch, so the last tap does not depend on
        // what the screen kept or cleared.
        type(pwd.findViewById(R.id.edit_mima_old), "111111");
        type(pwd.findViewById(R.id.edit_mima), "222222");
        type(pwd.findViewById(R.id.edit_mima2), "222222");
        pwd.findViewById(R.id.btn_trade_mima_change).performClick();
        OptionExerciseJobTest.dialogWith("密码修改成功");
    }

    /** Touches the field, types on the key pad it opens, then closes the pad with 完成. */
    static void type(View field, String text) {
        // Both events share one timestamp, and the down/up pair at (1,1) is a tap that opens the
        // key pad.
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.pump(50);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View pad = null;
        // Walks from the newest window view back and stops at the first that has a 删除 key; if none
        // has one, i drops below zero, get throws and the test fails.
        for (int i = windows.size() - 1; pad == null; i--) {
            pad = AppDriver.texts(windows.get(i)).contains("删除") ? windows.get(i) : null;
        }
        // Each character is tapped as the key whose text equals it, so text may hold only
        // characters that the pad shows.
        for (char c : text.toCharArray()) {
            TradeLogin.click(pad, String.valueOf(c));
        }
        // digit_btn_finish (完成) closes the pad before the next field is touched.
        pad.findViewById(R.id.digit_btn_finish).performClick();
    }
}
