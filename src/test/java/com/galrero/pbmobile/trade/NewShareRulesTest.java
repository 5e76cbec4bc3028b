/*
 * Checks three refusals on the IPO screens in one run. After login and the risk notice, the manual
 * subscription screen is opened, and the test waits until its list has at least three rows. The
 * keypad's share keys are pressed for two rows. A Shanghai subscription is then sent twice, the
 * second time expecting the refusal. Last, the lot query is run with a start date in next year,
 * expecting the date toast and an empty list.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** IPO: the keypad's share keys round up to the market's unit, a second subscription of a share is refused, the lot query refuses a start after the end. */
@RunWith(RobolectricTestRunner.class)
public class NewShareRulesTest {

    @Test
    public void roundsShareKeysRefusesRepeatsAndBackwardDates() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "0", "10001", "111111");
        // the stock account's risk assessment has run out: the notice after login is confirmed first
        OptionExerciseJobTest.dialogWith("风险测评");
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Activity xgsg = GuideLink.open(main, "stock", "新股申购");
        NewShareJobTest.waitFor(xgsg.getWindow().getDecorView(), "001388");
        TradeLogin.click(xgsg.getWindow().getDecorView(), "手工申购");
        Activity sgsg = AppDriver.next(xgsg, 3000);
        ListView rows = sgsg.findViewById(R.id.pb_qh_trade_cj_listview);
        long end = System.currentTimeMillis() + 5000;
        // Rows 0 and 2 are used below, so the loop waits for at least three. It does not fail by
        // itself after 5 s; the steps that follow would.
        while (rows.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        TextView qty = sgsg.findViewById(R.id.tv_zq_chose_sgsl);

        // Shenzhen: the quota 4000 caps the 9500 offered; a third of it, 1333, goes up to a multiple of 500
        pick(rows, 2);
        // Picking the row alone already fills the quantity with the capped maximum.
        assertEquals("4000", qty.getText().toString());
        pad(sgsg, R.id.btn_count_second);
        assertEquals("1500", qty.getText().toString());
        // Shanghai: the quota 3000; a quarter, 750, goes up to a multiple of 1000
        pick(rows, 0);
        pad(sgsg, R.id.btn_count_first);
        assertEquals("1000", qty.getText().toString());

        // Sends the 1000 just set for row 0.
        sgsg.findViewById(R.id.sgsg_sg).performClick();
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        AppDriver.pump(500);
        // The same row is picked again, so the second send is for the share already subscribed.
        pick(rows, 0);
        sgsg.findViewById(R.id.sgsg_sg).performClick();
        TradeLogin.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        OptionExerciseJobTest.dialogWith("该新股已申购，不能重复申购");
        sgsg.finish();

        // the lot query refuses a start date after the end date
        xgsg.findViewById(R.id.rb_ph).performClick();
        AppDriver.pump(100);
        View page = xgsg.findViewById(R.id.pb_framelayout_trade_other_activity);
        page.findViewById(R.id.xgsg_startdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1 of next year always lies after today, whatever day the test runs.
        picker.getDatePicker().updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        TradeLogin.click(page, "查询");
        // The toast is checked first; the list must then still show its empty text.
        assertEquals("起始日期应比截止日期早！", ShadowToast.getTextOfLatestToast());
        NewShareJobTest.waitFor(page, "暂无记录");
    }

    /**
     * Clicks row i through the list so that its item click listener runs, with i used as both
     * position and id.
     */
    private static void pick(ListView rows, int i) {
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
    }

    /**
     * Opens the keypad on the quantity field, presses one key and then the finish key, so the
     * effect of that key alone reaches the field.
     */
    private static void pad(Activity sgsg, int key) {
        TradeLogin.typeInto(sgsg.findViewById(R.id.tv_zq_chose_sgsl), "");
        PopupWindow pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pad.getContentView().findViewById(key).performClick();
        pad.getContentView().findViewById(R.id.btn_count_wc).performClick();
    }
}
