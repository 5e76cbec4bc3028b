package com.galrero.pbmobile.trade;

import android.app.Activity;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Password change: empty fields are refused by the app; a wrong old password is refused by the server and shown. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeRulesTest {

    @Test
    public void refusesEmptyFieldsAndShowsAWrongOldPassword() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "0", "10001", "111111");
        // the stock account's risk assessment has run out: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity pwd = GuideLink.open(main, "stock", "修改密码");
        pwd.findViewById(R.id.btn_trade_mima_change).performClick();
        OptionExerciseJobTest.dialogWith("密码不能为空");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");

        PasswordChangeJobTest.type(pwd.findViewById(R.id.edit_mima_old), "123456");
        PasswordChangeJobTest.type(pwd.findViewById(R.id.edit_mima), "222222");
        PasswordChangeJobTest.type(pwd.findViewById(R.id.edit_mima2), "222222");
        pwd.findViewById(R.id.btn_trade_mima_change).performClick();
        OptionExerciseJobTest.dialogWith("原密码错误");
    }
}
