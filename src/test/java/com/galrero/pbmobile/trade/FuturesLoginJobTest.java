/*
 * Logs in to futures on the node named 模拟期货二, which first opens a phone verification activity. The
 * test fills in a phone number, reads the code from the log with smsCode, submits it and confirms
 * the completion dialog until the activity finishes. It then taps login again, catches the
 * settlement statement activity with started, and waits for its confirm button. Clicking that
 * button must close the statement and leave the trade guide showing. Polling loops bound every
 * wait, because replies arrive only as the app is pumped.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job: futures login on a node that asks for SMS verification, then the settlement statement to confirm. */
@RunWith(RobolectricTestRunner.class)
public class FuturesLoginJobTest {

    @Test
    public void verifiesBySmsThenConfirmsTheStatement() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLoginFragment page = TradeLogin.openLoginPage(main);
        View root = page.getView();
        TradeLogin.chooseType(main, page, "8");
        root.findViewById(R.id.rlayout_jiaoyifuwuqi).performClick();
        // The trade server is chosen from the list by its displayed name, which the field must
        // then show.
        TradeLogin.pickResult(main, "模拟期货二");
        assertEquals("模拟期货二", ((TextView) root.findViewById(R.id.tv_jiaoyifuwuqi_input)).getText().toString());
        TradeLogin.typeInto(root.findViewById(R.id.edit_zhanghu), "10005");
        TradeLogin.typeInto(root.findViewById(R.id.edit_mima), "111111");

        // the node asks for SMS: 登录 opens the phone verification; the code comes by (stand-in) SMS
        Activity sms = TradeLogin.open(main, root.findViewById(R.id.btn_trade_login));
        assertTrue(AppDriver.texts(sms.getWindow().getDecorView()).contains("交易注册"));
        ((EditText) sms.findViewById(R.id.edit_register_phonenum)).setText("13800000000");
        sms.findViewById(R.id.btn_register_hqyzm).performClick();
        String code = null;
        long end = System.currentTimeMillis() + 5000;
        // Polls the log for up to five seconds until a code appears.
        while ((code = smsCode()) == null && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        ((EditText) sms.findViewById(R.id.edit_register_yzm)).setText(code);
        sms.findViewById(R.id.btn_sms_verify_down).performClick();
        end = System.currentTimeMillis() + 5000;
        // Pumps until the verification activity finishes, clicking 确认 whenever the 手机号验证完成 dialog
        // is showing.
        while (!sms.isFinishing() && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("手机号验证完成")) {
                TradeLogin.click(d.getWindow().getDecorView(), "确认");
            }
        }
        assertTrue(sms.isFinishing());
        // Main is resumed so the login page is active again before the second tap.
        TradeLogin.resume(main);
        AppDriver.pump(200);

        // 登录 again logs in; the statement of the last trade day opens to be confirmed
        root.findViewById(R.id.btn_trade_login).performClick();
        Activity jsd = started(main, PbTradeJSDActivity.class);
        View ok = jsd.findViewById(R.id.btn_jyjsd);
        end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for the confirm button to be enabled before the statement text
        // is read.
        while (!ok.isEnabled() && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        String statement = AppDriver.texts(jsd.getWindow().getDecorView());
        assertTrue(statement, statement.contains("交易结算单") && statement.contains("10005"));
        ok.performClick();
        assertTrue(jsd.isFinishing());
        // After the statement is confirmed, the trade guide fragment must be the one shown.
        assertTrue(TradeLogin.shown(main, TradeGuideFragment.class) != null);
    }

    /** The code the stand-in's SMS carries (its reply tells it: no phone can be reached). */
    private static String smsCode() {
        // Every log item is scanned on each call; the digits of the first 模拟短信： match are
        // returned, or null when there is none yet.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = Pattern.compile("模拟短信：(\\d+)").matcher(item.msg);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /** Builds the screen of the class among those activity started (waiting up to 10 s). */
    private static Activity started(Activity activity, Class<? extends Activity> c) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Started intents are taken one at a time, so an intent for another class is dropped;
            // null means none has been started yet, and the loop pumps.
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(c.getName())) {
                // The activity is built from that intent and run through setup, so its views exist
                // when it is returned.
                return Robolectric.buildActivity(c, i).setup().get();
            }
            AppDriver.pump(50);
        }
        throw new AssertionError(c.getSimpleName() + " not opened");
    }
}
