package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the arrows of the header walk the list the detail was opened from; the new contract's ticks follow. */
@RunWith(RobolectricTestRunner.class)
public class PrevNextContractJobTest {

    @Test
    public void nextThenPrevious() {
        Activity detail = DetailUi.openFromQuotes(AppDriver.startToMain(), "股票", "个股", "浦发银行");
        View prev = detail.findViewById(R.id.img_llayout_middle_up_left);
        View next = detail.findViewById(R.id.img_llayout_middle_up_right);
        TextView name = (TextView) detail.findViewById(R.id.tv_llayout_middle_up);
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        tap(root(detail), "日K");

        next.performClick();
        AppDriver.pump(300);
        assertEquals("贵州茅台(600519)", name.getText().toString());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // the ticks are the new contract's (prices near 1680), not the last one's (near 7.8), at once
        long end = System.currentTimeMillis() + 1000;
        while (!AppDriver.texts(root(detail)).matches("(?s).*\n\\d\\d:\\d\\d:\\d\\d\n1\\d{3}\\.\\d\\d\n.*")) {
            assertTrue("ticks of 贵州茅台:\n" + AppDriver.texts(root(detail)), System.currentTimeMillis() < end);
            AppDriver.pump(100);
        }

        prev.performClick();
        AppDriver.pump(300);
        assertEquals("浦发银行(600000)", name.getText().toString());
        assertEquals(View.INVISIBLE, prev.getVisibility());
    }
}
