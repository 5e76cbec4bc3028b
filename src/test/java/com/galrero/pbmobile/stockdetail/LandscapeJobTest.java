/*
 * Checks that the portrait detail screen gets back the K-line chosen on the landscape chart. The
 * landscape activity is built by hand from the intent the detail screen starts for a result. Its
 * result is fed back with receiveResult, and the portrait flipper's current chart is then
 * inspected. This round trip runs twice: once from the trend chart's button, ending on 日K, and
 * once from the K-line's button, ending on 5分钟.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.await;
import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.KLineView;
import com.galrero.pbmobile.customui.TrendDetailLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job: the chart's corner button turns it to the landscape chart; a K-line chosen there stays when it closes. */
@RunWith(RobolectricTestRunner.class)
public class LandscapeJobTest {

    @Test
    public void landscapeAndBack() {
        Activity detail = DetailUi.openFromQuotes(AppDriver.startToMain(), "股票", "个股", "浦发银行");
        detail.findViewById(R.id.trend_switch_btn).performClick();
        // The corner button starts the landscape screen for a result. Robolectric records that
        // start instead of running it, so the test builds the activity from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        Activity land = Robolectric.buildActivity(PbLandscapeDetailActivity.class, request.intent).setup().get();
        // The title and the 卖5 row show that the landscape screen has its contract and its quote.
        await(root(land), "浦发银行(600000)", 3000);
        await(root(land), "卖5", 3000);
        // a 3-minute K-line, merged from 1-minute bars, takes in older bars when dragged to its start
        DetailUi.olderBars(land, "3分钟");
        tap(root(land), "日K");
        // MACD appearing is taken as the day K-line having opened with its indicators.
        await(root(land), "MACD", 3000);

        land.findViewById(R.id.img_pb_big_view_close).performClick();
        assertTrue(land.isFinishing());
        // The result is passed on by hand here, in place of the system delivering it to the detail
        // screen.
        shadowOf(detail).receiveResult(request.intent, shadowOf(land).getResultCode(), shadowOf(land).getResultIntent());
        AppDriver.pump(500);
        ViewFlipper charts = (ViewFlipper) detail.findViewById(R.id.pb_detail_trend_kline_flipper);
        // Period 1 is the day K-line, the value TrendKLineJobTest asserts after tapping 日K. The
        // chart must not be the trend layout.
        assertTrue("portrait shows the day K-line: " + charts.getCurrentView(), charts.getCurrentView() instanceof KLineView
                && ((KLineView) charts.getCurrentView()).getPeriod() == 1 && !(charts.getCurrentView() instanceof TrendDetailLayout));

        // a minute K-line chosen there stays too
        detail.findViewById(R.id.kLine_switch_btn).performClick();
        // The second round starts from the K-line's own switch button, so that entry point is
        // covered too.
        request = shadowOf(detail).getNextStartedActivityForResult();
        land = Robolectric.buildActivity(PbLandscapeDetailActivity.class, request.intent).setup().get();
        await(root(land), "浦发银行(600000)", 3000);
        tap(root(land), "分钟");
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "5分钟");
        await(root(land), "5分钟", 3000);
        land.findViewById(R.id.img_pb_big_view_close).performClick();
        shadowOf(detail).receiveResult(request.intent, shadowOf(land).getResultCode(), shadowOf(land).getResultIntent());
        AppDriver.pump(500);
        // The period read here must be the one the 5分钟 pick sets, carried back through the result.
        assertTrue("portrait shows the 5-minute K-line: " + charts.getCurrentView(), charts.getCurrentView() instanceof KLineView
                && ((KLineView) charts.getCurrentView()).getPeriod() == 4);
    }
}
