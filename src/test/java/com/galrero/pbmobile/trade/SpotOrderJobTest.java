package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;

import com.galrero.h5browser.engine.impl.PbWTImpl;
import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: spot order entry (guide link 下单): a typed spot code (shorter than a stock code) is found; one lot bought after the confirm dialog (its loading dialog closed by the reply) shows under 持仓 beside the older lots; 结算单 opens the statement page, whose script gets the statement lines as JSON it can parse. */
@RunWith(RobolectricTestRunner.class)
public class SpotOrderJobTest {

    @Test
    public void buy() {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "10", "10006", "111111");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "spot", "下单");
        ((EditText) page.findViewById(R.id.pb_zq_xd_code)).setText("GD01");
        TradeOrders.await(page.findViewById(R.id.pb_zq_xd_name), "渤海鸡蛋");
        ((EditText) page.findViewById(R.id.pb_zq_xd_price)).setText("4200");
        ((EditText) page.findViewById(R.id.pb_zq_xd_amount)).setText("1");
        page.findViewById(R.id.pb_zq_xd_trade_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String asked = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(asked, asked.contains("渤海鸡蛋 GD01") && asked.contains("价格：4200") && asked.contains("数量：1"));
        TradeLogin.click(confirm.getWindow().getDecorView(), "确认");
        AppDriver.pump(1000);
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()),
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托编号："));
        assertFalse("the order's loading dialog stays open", ShadowDialog.getLatestDialog().isShowing());
        page.findViewById(R.id.pb_zq_panel_position).performClick();
        String holdings = TradeOrders.awaitTexts(page.findViewById(R.id.pb_zq_xd_panel_container), "渤海鸡蛋 GD01 1 1 ");
        assertTrue(holdings, holdings.contains("渤海鸡蛋 GD01 1 1 "));
        // the guide's 结算单 link (902707) opens the 'more' page on the statement query
        android.app.Activity statement = GuideLink.open(main, "spot", "结算单");
        assertTrue(statement instanceof PbTradeMoreActivity && "more/index.html?fn=6072".equals(statement.getIntent().getStringExtra("url")));
        // the page asks for the statement; the reply reaches its callback as a single-quoted js string of JSON
        WebView web = statement.findViewById(R.id.pbwv);
        PbWTImpl wt = (PbWTImpl) shadowOf(web).getJavascriptInterface("pbEWT");
        AppDriver.pump(1500);
        wt.wtGeneralRequest(wt.wtGetCurrentConnectionCID(), 6072, "{\"171\":\"20251214\",\"172\":\"20261214\"}");
        String url = AppDriver.loaded(web, "\"functionNO\":6072", 10000);
        assertTrue(url, url.startsWith("javascript:callback('") && url.endsWith("')"));
        String literal = url.substring("javascript:callback('".length(), url.length() - 2);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            assertTrue(literal, c != '\'' && c != '\n' && c != '\r');
            if (c == '\\') {
                c = literal.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            json.append(c);
        }
        // JSON.parse takes no raw line break inside a string
        assertFalse(json.toString(), json.toString().contains("\n"));
        JSONArray rows = (JSONArray) ((JSONObject) ((JSONObject) JSONValue.parse(json.toString())).get("jData")).get("data");
        assertTrue(rows.toString(), ((JSONObject) rows.get(0)).getAsString("360").startsWith("交易结算单")
                && rows.toString().contains("客户号：10006") && rows.toString().contains("GD01"));
    }
}
