/*
 * Logs in the options account, confirms the risk notice, and opens the covered lock page, waiting
 * for the 510050 row. It then taps lock without picking a row or raising the quantity. The test
 * passes only if a dialog asking for the lock quantity appears, because dialogWith waits for that
 * text.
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

/** Covered lock: no quantity is refused by the app. */
@RunWith(RobolectricTestRunner.class)
public class CoveredLockRulesTest {

    @Test
    public void refusesAMissingQuantity() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "6", "10003", "111111");
        // the account's risk assessment runs out soon: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity bdsd = GuideLink.open(main, "option", "备兑锁定");
        ListView rows = bdsd.findViewById(R.id.lv_bdzqcc);
        // Only the code is awaited, since the quantities don't matter to this check.
        NewShareJobTest.waitFor(rows, "510050");
        bdsd.findViewById(R.id.btn_suoding).performClick();
        OptionExerciseJobTest.dialogWith("请输入锁定数量");
    }
}
