/*
 * Adds 浦发银行 to 自选 from its detail and takes the buy path through the trade login to the trade
 * page. It then reopens the stock from 自选, takes the sell path while logged in, and removes the
 * stock from 自选 again. opened scans every start the given screens have recorded and builds only
 * the one of the wanted class; the other starts are dropped.
 */
package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.stockdetail.DetailUi.await;
import static com.galrero.pbmobile.stockdetail.DetailUi.find;
import static com.galrero.pbmobile.stockdetail.DetailUi.root;
import static com.galrero.pbmobile.stockdetail.DetailUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.TradeLogin;
import com.galrero.pbmobile.trade.TradeLoginFragment;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: 加自选 puts the contract in the self-selected list and, tapped again, takes it out; 买入 without a trade
 * login opens the trade login, and once logged in 卖出 opens the trade page.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfStockTradeJobTest {

    @Test
    public void selfSelectedAndTrade() {
        PbFirstMainActivity main = AppDriver.startToMain();
        Activity detail = DetailUi.openFromQuotes(main, "股票", "个股", "浦发银行");
        tap(root(detail), "加自选");
        assertEquals("已添加到自选！", ShadowToast.getTextOfLatestToast());

        tap(root(detail), "买入");
        Activity login = AppDriver.next(detail, 3000);
        assertTrue("buy opened " + login, login instanceof PbTradeLoginActivity);
        await(root(login), "交易登录", 2000);
        TradeLoginFragment page = TradeLogin.waitFor((PbTradeLoginActivity) login, TradeLoginFragment.class, 3000);
        TradeLogin.fill((PbTradeLoginActivity) login, page, "0", "10001", "111111");
        // After the login, either the login screen or the detail may have recorded the trade
        // page's start, so both are scanned.
        Activity trade = opened(PbTradeDetailActivity.class, 10000, login, detail);
        await(root(trade), "600000", 3000);
        detail.finish();

        tap(root(main), "自选");
        tap(root(main), "浦发银行");
        // The 自选 row opens a new detail in place of the one finished above.
        detail = AppDriver.next(main, 3000);
        await(root(detail), "浦发银行(600000)", 2000);
        tap(root(detail), "卖出");
        // Only the trade page's start is checked here; the built screen is not used.
        opened(PbTradeDetailActivity.class, 3000, detail);
        tap(root(detail), "加自选");
        assertEquals("该自选已删除！", ShadowToast.getTextOfLatestToast());
        detail.finish();
        // Leaving 自选 for 首页 and coming back makes the check run on the list as shown after the
        // removal.
        tap(root(main), "首页");
        tap(root(main), "自选");
        AppDriver.pump(500);
        assertNull(AppDriver.texts(root(main)), find(root(main), "浦发银行"));
    }

    /** The screen of class c that one of the screens from started (others they started are passed over). */
    private static Activity opened(Class<? extends Activity> c, long ms, Activity... from) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            for (Activity a : from) {
                Intent intent;
                // getNextStartedActivity removes each intent as it is read, so passed-over starts
                // are not seen again, and the inner loop ends when none is left.
                while ((intent = shadowOf(a).getNextStartedActivity()) != null) {
                    if (intent.getComponent().getClassName().equals(c.getName())) {
                        return Robolectric.buildActivity(c, intent).setup().get();
                    }
                }
            }
            AppDriver.pump(50);
        }
        throw new AssertionError("no " + c.getSimpleName() + " opened");
    }
}
