/*
 * Logs in stock account 10001 and waits for a showing dialog that holds the expected assessment
 * date text. It checks that the dialog carries the expired-assessment notice, confirms it, and
 * pumps 1.5 s. Then it checks that no newer dialog appeared and the notice is closed.
 */
package com.galrero.pbmobile.trade.risk;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.TradeLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rule: after a stock login the suitability check asks the server; risk level 3 (the stand-in's account 10001)
 * gets the expired-assessment notice with the assessment date; after 确认 no further notice follows (the ID
 * expiry query finds the ID valid until 2031).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeRiskCheckTest {

    @Test
    public void levelThreeGetsTheAssessmentNoticeWithItsDate() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "0", "10001", "111111");
        Dialog notice = waitDialog("测评日期:20260315");
        assertTrue(AppDriver.texts(notice.getWindow().getDecorView()).contains("您的风险测评已过期或尚未测评"));
        TradeLogin.click(notice.getWindow().getDecorView(), "确认");
        AppDriver.pump(1500);
        // Identity with notice shows that no later dialog was created during the pump.
        assertTrue(ShadowDialog.getLatestDialog() == notice && !notice.isShowing());
    }

    private static Dialog waitDialog(String text) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is examined. An older one still showing beneath a newer one
            // is not found.
            if (d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
            AppDriver.pump(50);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // On timeout the error names the wanted text and the texts of the latest dialog, if there
        // is one.
        throw new AssertionError("no notice " + text + (d == null ? "" : ": " + AppDriver.texts(d.getWindow().getDecorView())));
    }
}
