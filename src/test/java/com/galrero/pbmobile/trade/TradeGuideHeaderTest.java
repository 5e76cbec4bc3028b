/*
 * Logs in the stock account and taps the guide header's refresh icon three times. The first tap
 * sends javascript:refresh() to the web view. The second, 100 ms later, gets the 5-second warning
 * dialog. The third, after the shadow clock is moved 5 s on, refreshes again with no warning. Then
 * the 信用 tab, confirmed with 确定, brings up the login page set to the margin type, and logging in
 * 10002 there loads margin/index.html in the guide.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Rules of the guide page's header: 刷新 refreshes the page at most once in 5 s; the stock guide's 信用 tab,
 * confirmed, goes to the margin account: with none logged in, the login page opens set to the margin type, and
 * logging in there shows the margin guide.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeGuideHeaderTest {

    @Test
    public void refreshIsThrottledAndCreditTabLogsInTheMarginAccount() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeGuideFragment guide = TradeLogin.login(main, "0", "10001", "111111");
        WebView web = guide.getView().findViewById(R.id.pbwv_trade_guide);
        View refresh = guide.getView().findViewById(R.id.img_public_head_right_update);
        refresh.performClick();
        // getUrl returns the last address loaded, here the script call that the refresh made.
        assertEquals("javascript:refresh()", web.getUrl());
        AppDriver.pump(100);
        refresh.performClick();
        Dialog tooSoon = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(tooSoon.getWindow().getDecorView()).contains("刷新过于频繁，两次查询需间隔5秒"));
        TradeLogin.click(tooSoon.getWindow().getDecorView(), "确认");
        // The shadow clock is moved 5 s on, so the next tap falls after the interval without a
        // real wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        refresh.performClick();
        assertEquals("javascript:refresh()", web.getUrl());
        Dialog last = ShadowDialog.getLatestDialog();
        // Passes when the latest dialog is either closed or not the warning, so the warning
        // dismissed earlier does not fail it.
        assertFalse(last.isShowing() && AppDriver.texts(last.getWindow().getDecorView()).contains("刷新过于频繁"));

        guide.getView().findViewById(R.id.tv_trade_zq_xinyong).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("是否切换当前账号"));
        TradeLogin.click(ask.getWindow().getDecorView(), "确定");

        TradeLoginFragment page = TradeLogin.waitFor(main, TradeLoginFragment.class, 5000);
        // The page already shows the margin type, so no type is chosen before typing.
        assertEquals("融资融券交易(信用交易)", ((TextView) page.getView().findViewById(R.id.tv_jiaoyileixing_input)).getText().toString());
        TradeLogin.typeInto(page.getView().findViewById(R.id.edit_zhanghu), "10002");
        TradeLogin.typeInto(page.getView().findViewById(R.id.edit_mima), "111111");
        page.getView().findViewById(R.id.btn_trade_login).performClick();
        guide = TradeLogin.waitFor(main, TradeGuideFragment.class, 15000);
        TradeLogin.assertGuidePage(guide, "margin/index.html");
    }
}
