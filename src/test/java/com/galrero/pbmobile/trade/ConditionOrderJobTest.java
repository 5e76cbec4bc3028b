package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.galrero.h5browser.engine.impl.PbHQImpl;
import com.galrero.h5browser.engine.impl.PbSYSImpl;
import com.galrero.h5browser.engine.impl.PbWTImpl;
import com.galrero.localserver.PbLocalServer;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.settings.MePage;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: a futures account signed in to the cloud opens 条件单 on the trade guide; the account is bound to the cloud trade
 * service, the condition list page opens, a condition on rb2710 is kept on the device and, once the quote crosses it,
 * its order goes out and the page is told the order number (what condition/index.html's script does, made here).
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionOrderJobTest {

    @Test
    public void conditionPageOrdersWhenThePriceIsCrossed() {
        PbLocalServer.start();
        PbFirstMainActivity main = AppDriver.startToMain();
        MePage.cloudLogin(main, "13900139000", "123456");
        TradeLogin.resume(main);
        TradeLogin.login(main, "8", "10005", "111111");
        Activity page = GuideLink.open(main, "future", "条件单");
        assertTrue(page instanceof PbWebViewNoNativeTitleActivity);
        WebView web = page.findViewById(R.id.pbwv);
        AppDriver.pump(200);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/condition/index.html#/noneConList/1"));
        PbWTImpl wt = (PbWTImpl) shadowOf(web).getJavascriptInterface("pbEWT");
        PbHQImpl hq = (PbHQImpl) shadowOf(web).getJavascriptInterface("pbEHQ");
        PbSYSImpl sys = (PbSYSImpl) shadowOf(web).getJavascriptInterface("pbESYS");
        int cid = wt.wtGetCurrentConnectionCID();
        // the login bound the account to the cloud trade service (1001 key, 1015 bind)
        long end = System.currentTimeMillis() + 5000;
        while (wt.wtGetYunTradeUserId(cid).isEmpty() && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        assertTrue(!wt.wtGetYunTradeUserId(cid).isEmpty());

        // 添加条件单 rb2710 最新价 ≥ 3000 买开 1: the script reads the device's list, subscribes the contract, saves the list
        assertEquals("", sys.readLocalFile("condition", 3));
        hq.hqSubscribe(2000, "rb2710");
        String cond = "[{\"hqMarket\":\"2000\",\"hqCode\":\"rb2710\",\"op\":\">=\",\"price\":\"3000\",\"bs\":\"0\",\"kp\":\"0\",\"qty\":\"1\",\"orderPrice\":\"\",\"id\":\"1\",\"state\":\"0\"}]";
        assertEquals(0, sys.writeLocalFile("condition", 3, cond));
        assertEquals(cond, sys.readLocalFile("condition", 3));

        // the watch sees the quote above 3000: order(c, p) sends the order; the reply (6021) tells the page its number
        end = System.currentTimeMillis() + 5000;
        while (!hq.hqGetNowPrice("rb2710", "2000").matches("[\\d.]+") && System.currentTimeMillis() < end) {
            AppDriver.pump(50);
        }
        String price = hq.hqGetNowPrice("rb2710", "2000");
        assertTrue(price, Double.parseDouble(price) >= 3000);
        JSONObject wtInfo = (JSONObject) JSONValue.parse(hq.hqGetWTInfo("rb2710", "2000", cid));
        String market = wtInfo.getAsString("WTMarket");
        JSONObject body = new JSONObject();
        body.put("54", market);
        body.put("63", wtInfo.getAsString("WTCode"));
        body.put("52", wt.wtGetGDZH(market));
        body.put("161", wt.wtGetXWH(market));
        body.put("112", "0");
        body.put("117", "0");
        body.put("130", "1");
        body.put("129", price);
        body.put("127", "0");
        body.put("119", "1");
        assertTrue(wt.wtEntrustOrder(cid, body.toJSONString()) >= 0);
        String url = AppDriver.loaded(web, "\"functionNO\":6021", 10000);
        assertTrue(url, url.startsWith("javascript:callback(") && url.contains("\"1\":\"0\"") && url.matches(".*\"65\":\"\\d+\".*"));
    }
}
