/*
 * For three lists, opens each list's first row, checks the arrows' visibility, chooses 日K, then
 * steps to the next contract and back. After the step forward, a stock or futures list must show a
 * tick of the new contract within 1 s. For the option, its underlying and trend tabs must still
 * switch instead. The last cell of each row is a regex for a tick price, and an empty cell marks
 * the option.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.await;
import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the arrows of the header walk the list the detail was opened from, with the day K-line shown; the new
 * contract's ticks follow at once and its charts keep working.
 */
@RunWith(RobolectricTestRunner.class)
public class PrevNextContractJobTest {

    @Test
    public void nextThenPrevious() {
        PbFirstMainActivity main = AppDriver.startToMain();
        // first row, its header, the next row's header, a tick (time, then price) of the next contract
        String[][] lists = {
                {"个股", "浦发银行", "浦发银行(600000)", "贵州茅台(600519)", "1\\d{3}\\.\\d\\d"},
                {"期货", "沪铜2707", "沪铜2707(CU2707)", "沪金2706(AU2706)", "5\\d\\d\\.\\d\\d"},
                {"期货期权", "豆粕2709购3400", "豆粕2709购3400", "豆粕2709购3500", ""},
        };
        // The quotes and stock tabs are tapped once before the loop; inside it, openFromQuotes
        // taps 行情 again on each pass.
        tap(root(main), "行情");
        tap(root(main), "股票");
        for (String[] l : lists) {
            Activity detail = DetailUi.openFromQuotes(main, l[0], l[1]);
            View prev = detail.findViewById(R.id.img_llayout_middle_up_left);
            View next = detail.findViewById(R.id.img_llayout_middle_up_right);
            TextView name = (TextView) detail.findViewById(R.id.tv_llayout_middle_up);
            // On a list's first row there is no earlier contract, so the previous arrow is
            // invisible.
            assertEquals(View.INVISIBLE, prev.getVisibility());
            assertEquals(View.VISIBLE, next.getVisibility());
            tap(root(detail), "日K");

            next.performClick();
            AppDriver.pump(300);
            assertEquals(l[3], name.getText().toString());
            assertEquals(View.VISIBLE, prev.getVisibility());
            if (l[4].isEmpty()) {
                // an option: its underlying's chart and its trend still switch in
                tap(root(detail), "标的");
                tap(root(detail), "分时");
                await(root(detail), "卖5", 3000);
            } else {
                long end = System.currentTimeMillis() + 1000;
                // The pattern asks for a time line directly followed by a price line. After 浦发银行
                // comes 贵州茅台, and 10:15:02 followed by 1688.00 matches 1\d{3}\.\d\d.
                while (!AppDriver.texts(root(detail)).matches("(?s).*\n\\d\\d:\\d\\d:\\d\\d\n" + l[4] + "\n.*")) {
                    assertTrue("ticks of " + l[3] + ":\n" + AppDriver.texts(root(detail)), System.currentTimeMillis() < end);
                    AppDriver.pump(100);
                }
            }

            prev.performClick();
            AppDriver.pump(300);
            assertTrue(name.getText().toString().startsWith(l[2]));
            // Back on the first row, the previous arrow is hidden again.
            assertEquals(View.INVISIBLE, prev.getVisibility());
            detail.finish();
        }
    }
}
