/*
 * Opens one contract of each quote list in turn from the same main screen and checks its detail
 * screen: header name, a percentage change line, the time line, chart height, the book or an
 * index's leaders, and ticks. Each row of kinds drives the whole loop body, and an empty cell
 * skips the book check or the ticks check. Every detail is finished and pumped before the next
 * row, so each pass starts again from the main screen.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.await;
import static com.galrero.pbmobile.stockdetail.DetailUi.find;
import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** Job: a contract of each kind opened from its quote list shows its header, its chart, its book and its ticks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so the header takes the height it takes on a phone
public class ContractKindsJobTest {

    @Test
    public void eachKindShowsHeaderBookAndTicks() {
        PbFirstMainActivity main = AppDriver.startToMain();
        // Calendar.MONTH counts from 0, so +1 gives the shown month. In March this yields 3月, and
        // the option row reads 50ETF购3月2600.
        String month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月";
        // list, row, header, what the book shows ("" = no book: an index shows its leaders), ticks shown
        String[][] kinds = {
                {"期货", "沪铜2707", "沪铜2707(CU2707)", "买价", "明细"},
                {"期货期权", "豆粕2709购3400", "豆粕2709购3400", "卖5", ""},
                {"股票", "上证指数", "上证指数(000001)", "", ""},
                {"个股", "浦发银行", "浦发银行(600000)", "卖5", "明细"},
                {"股票期权", "50ETF购" + month + "2600", "50ETF购" + month + "2600", "卖5", ""},
                {"贵金属", "黄金延期", "黄金延期(AuT+D)", "涨停", "明细"},
                {"现货", "渤海鸡蛋", "渤海鸡蛋(GD01)", "涨停", "明细"},
        };
        for (String[] k : kinds) {
            Activity detail = DetailUi.openFromQuotes(main, k[0], k[1]);
            View root = root(detail);
            TextView name = (TextView) detail.findViewById(R.id.tv_llayout_middle_up);
            assertTrue(k[1] + ": " + name.getText(), name.getText().toString().startsWith(k[2]));
            String texts = AppDriver.texts(root);
            // (?s) lets .* cross newlines, so the pattern asks for one whole line such as +1.25%
            // or -0.3% anywhere in the collected texts.
            assertTrue(k[1] + " price change:\n" + texts, texts.matches("(?s).*\n[+-]?[0-9.]+%\n.*"));
            TextView time = (TextView) detail.findViewById(R.id.tv_llayout_middle_down);
            // futures show their trading status there, futures options the time beside the price
            assertTrue(k[1] + " time: " + time.getText(), k[0].equals("期货") || time.getText().toString().matches(".*\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d")
                    || k[0].equals("期货期权") && texts.matches("(?s).*\n\\d{1,2}:\\d\\d\n.*"));
            // Only headers laid out with this high field get the caption and chart-height checks;
            // other headers skip them.
            if (detail.findViewById(R.id.tv_detail_qhxh_zuigao_name) != null) {
                // the header's figures have captions; the chart takes the height left between the header and the tabs
                await(root, "最高", 1000);
                View chart = detail.findViewById(R.id.pb_detail_trend_kline_flipper);
                // Integer division: with a root 1920 high, the chart must be taller than 1920 / 6
                // = 320.
                assertTrue(k[1] + " chart height " + chart.getHeight(), chart.getHeight() > root.getHeight() / 6);
            }
            if (k[3].isEmpty()) {
                await(root, "领涨", 3000);
            } else {
                // the leaders' tabs are an index's
                assertFalse(k[1] + " tabs:\n" + AppDriver.texts(root), AppDriver.texts(root).contains("领涨"));
                // Where a 盘口 tab is shown it is chosen first; otherwise the book is expected to be
                // visible already.
                if (find(root, "盘口") != null) {
                    tap(root, "盘口");
                }
                await(root, k[3], 3000);
            }
            if (!k[4].isEmpty()) {
                tap(root, k[4]);
                // A line such as 14:03:27 in the texts shows that at least one tick is listed.
                assertTrue(k[1] + " ticks:\n" + AppDriver.texts(root), AppDriver.texts(root).matches("(?s).*\n\\d\\d:\\d\\d:\\d\\d\n.*"));
            }
            detail.finish();
            // Lets the finish settle before the next kind is opened from main.
            AppDriver.pump(200);
        }
    }
}
