/*
 * Walks from the quote tab to the stock-option page and opens the filter, then checks its answer
 * for the default condition. It then opens settings, picks the fourth period and the 50ETF
 * underlying, and checks the new answer. Settings is driven by hand: the filter is paused through
 * Instrumentation while settings is in front and resumed after settings finishes. Because the
 * answer depends on live prices, expect reads 50ETF's current price from PbHQDataManager to decide
 * whether a matching row or the no-match toast is due.
 */
package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Option filter: from the stock-option quotes, the filter answers the default condition (短期看涨 5%) in columns under the header's captions, with a theoretical price and Delta of an option's size; set 短期看跌 and the underlying 50ETF in the settings and it answers that: this month's option with its price, or the notice that none matches. */
@RunWith(RobolectricTestRunner.class)
public class OptionFilterJobTest {

    @Test
    public void setConditionsAndListMatchingOptions() {
        PbFirstMainActivity main = AppDriver.startToMain();
        View root = main.getWindow().getDecorView();
        Ui.click(main.findViewById(R.id.llayout_bottom_panel), "行情");
        Ui.await(root, "股票期权", 10000);
        Ui.click(root, "股票期权");
        Ui.await(root, "50ETF", 10000);
        Ui.shown(root, R.id.tv_shaixuan).performClick();
        Activity filter = AppDriver.next(main, 5000);
        assertTrue(String.valueOf(filter), filter instanceof PbQQSaiXuanActivity);
        ListView list = (ListView) filter.findViewById(R.id.hotoption_listView1);
        // The header caption item2 is read here, and its screen x is compared with the row's item2
        // in expect.
        assertEquals("最新", ((TextView) filter.findViewById(R.id.item2)).getText().toString());
        // month is a regex fragment. It holds the current month number (Calendar.MONTH is
        // zero-based, hence +1), then 月, optional spaces, 2600, and later a number with four
        // decimals. In March it begins 3月.
        String month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月\\s*2600.*\\d\\.\\d{4}";
        // 短期看涨 5%, all underlyings: this month's 2600 call is listed while 50ETF is within 5% below 2.600
        expect(list, "50ETF购" + month, 1 + 0.05f);

        filter.findViewById(R.id.btn_update).performClick();
        Activity settings = AppDriver.next(filter, 5000);
        assertTrue(String.valueOf(settings), settings instanceof PbSaiXuanSettingActivity);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Robolectric does not pause the filter when settings starts, so onPause is called by
        // hand; the matching callActivityOnResume below lets the filter react to the new settings.
        instrumentation.callActivityOnPause(filter);
        GridView periods = (GridView) settings.findViewById(R.id.correct_hotoption_gv);
        // getChildAt(3) needs the GridView's children laid out already; performItemClick takes
        // that view, its position and its id.
        periods.performItemClick(periods.getChildAt(3), 3, periods.getItemIdAtPosition(3)); // 短期看跌
        settings.findViewById(R.id.ll_biaodiwu).performClick(); // the underlying, picked in the picker
        // The picker is the latest dialog shown, and the pump gives its list time to fill before
        // findList searches its window.
        Dialog picker = ShadowDialog.getLatestDialog();
        AppDriver.pump(200);
        Ui.clickRow(findList(picker.getWindow().getDecorView()), "50ETF");
        // Picking a row must close the picker and write the name into tv_biaodiwu.
        assertFalse(picker.isShowing());
        assertEquals("50ETF", ((TextView) settings.findViewById(R.id.tv_biaodiwu)).getText().toString());
        // The start button must finish settings, and only after that is the filter resumed.
        settings.findViewById(R.id.correct_hot_page_start_optional_btn).performClick();
        assertTrue(settings.isFinishing());

        instrumentation.callActivityOnResume(filter);
        // 短期看跌 5%, 50ETF: this month's 2600 put is listed while 50ETF is within 5% above 2.600
        expect(list, "50ETF沽" + month, 1 - 0.05f);
    }

    /**
     * Waits for the filter's answer: the one matching option, or the notice that none matches. The underlying
     * moves around the 2600 strike during a session, so which one is due follows its price.
     */
    private static void expect(ListView list, String row, float factor) {
        // Polls for up to 10000 ms until a row matches or any toast appears. It does not fail on
        // timeout, because the branch below decides which outcome was due.
        long end = System.currentTimeMillis() + 10000;
        List<String> rows;
        // The rows are matched as their list's toString, such as [row1, row2], and (?s) lets .
        // cross the newlines inside a row's texts.
        while (!(rows = Ui.rows(list)).toString().matches("(?s).*" + row + ".*") && ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < end) {
            AppDriver.pump(100);
        }
        // In the call case the factor is 1.05. With 50ETF at 2.50 the range is 2.50 to 2.625,
        // which holds 2.6, so one row is due. At 2.40 the range ends at 2.52, so the no-match
        // toast is due instead.
        if (etf50Between(2.6f, factor)) {
            assertEquals(rows.toString(), 1, rows.size());
            assertTrue(rows.toString(), rows.get(0).matches("(?s).*" + row + ".*"));
            // the row's columns start under the header's captions
            View listed = list.getChildAt(0);
            int[] caption = new int[2], value = new int[2];
            ((Activity) list.getContext()).findViewById(R.id.item2).getLocationOnScreen(caption);
            listed.findViewById(R.id.item2).getLocationOnScreen(value);
            // Only the x coordinate is compared, which is what catches a row's columns shifted
            // against the header.
            assertEquals(caption[0], value[0]);
            // 理论价 is of an option's size, Delta between 0 and 1 for a call, -1 and 0 for a put
            float theory = Float.parseFloat(((TextView) listed.findViewById(R.id.item11)).getText().toString());
            float delta = Float.parseFloat(((TextView) listed.findViewById(R.id.item15)).getText().toString());
            // factor > 1 marks the call case, and the theoretical price must lie strictly between
            // 0 and 0.5 either way.
            assertTrue(theory + " " + delta, theory > 0 && theory < 0.5f && (factor > 1 ? delta > 0 && delta < 1 : delta > -1 && delta < 0));
        } else {
            // With no match due, the latest toast must be the notice, and the rows serve as the
            // failure message.
            assertEquals(rows.toString(), "当前筛选条件暂无合约", ShadowToast.getTextOfLatestToast());
        }
        // Resetting here keeps the first call's toast from ending the second call's wait early.
        ShadowToast.reset();
    }

    /** Whether the strike lies between 50ETF's price and that price times factor, as the filter reckons it. */
    private static boolean etf50Between(float strike, float factor) {
        PbStockRecord etf = new PbStockRecord();
        // Fills etf from the option data for 510050 with (short) 1000. The price is the integer
        // last price divided by PriceRate, so 26000 over a rate of 10000 gives 2.6.
        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(etf, (short) 1000, "510050");
        float price = (float) etf.HQRecord.nLastPrice / etf.PriceRate;
        // min and max make the range work whichever way factor points. For 0.95 and a price of
        // 2.70, the range is 2.565 to 2.70.
        return strike >= Math.min(price, price * factor) && strike <= Math.max(price, price * factor);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Searches depth-first, children in order. The first ListView found wins, and null comes
        // back when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
