package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.AppDriver;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.tradedetailpages.order.OptionPositionManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Job: futures order entry (guide link 下单): pick a contract in the contract box, a price mode on the price pad, one
 * lot more, buy to open; the order is accepted and listed as filled, the holdings show the new lots (each row with
 * its current price) and the margin in use grows.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturesOrderJobTest {

    @Test
    public void buyToOpen() throws Exception {
        PbFirstMainActivity main = AppDriver.startToMain();
        TradeLogin.login(main, "8", "10005", "111111");
        FragmentActivity page = (FragmentActivity) GuideLink.open(main, "future", "下单");
        View root = page.getWindow().getDecorView();
        TextView margin = page.findViewById(R.id.tv_risk_rate);
        String marginBefore = margin.getText().toString();

        TradeOrders.pickContract(page, "rb2710");
        assertEquals("螺纹2710", ((TextView) page.findViewById(R.id.tv_contract_name)).getText().toString());

        page.findViewById(R.id.edit_price).performClick();
        TradeOrders.lastWindow().findViewById(R.id.btn_price_duishoujia).performClick();
        assertEquals("对手价", ((TextView) page.findViewById(R.id.edit_price)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.edit_quantity)).getText().toString());
        page.findViewById(R.id.iv_add_quantity).performClick();
        page.findViewById(R.id.rl_btn_buy).performClick();
        AppDriver.pump(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("委托编号："));

        TradeLogin.click(root, "委托");
        AppDriver.pump(1000);
        String orders = TradeOrders.texts(page.findViewById(R.id.fl_fragment_container));
        assertTrue(orders, orders.contains("螺纹2710 买开") && orders.contains("2/2 已成"));

        page.findViewById(R.id.iv_refresh).performClick();
        TradeLogin.click(root, "持仓");
        AppDriver.pump(1000);
        String holdings = TradeOrders.texts(page.findViewById(R.id.fl_fragment_container));
        assertTrue(holdings, holdings.matches("(?s).*螺纹2710 \\S+ 3600.0 5 \\d+\\.\\d\\d 5 .*") && holdings.matches("(?s).*螺纹2710 \\S+ \\S+ 2 .*"));
        assertNotEquals(marginBefore, margin.getText().toString());

        // a held contract missing from the tradable list keeps its own multiplier, not the one matched before it
        JSONArray steps = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        steps.removeIf(s -> "rb2710".equals(((JSONObject) s).getAsString("63")));
        for (Object h : OptionPositionManager.getInstance().buildHoldStockList()) {
            if ("rb2710".equals(((JSONObject) h).getAsString("63"))) {
                assertNull(((JSONObject) h).get("244"));
            }
        }

        // with no fund items in the trade config, the page's built-in fund fields fill its three labels
        File conf = new File(page.getFilesDir(), PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini"));
        Files.write(conf.toPath(), new String(Files.readAllBytes(conf.toPath()), "UTF-8").replace("[qh_money_wt]", "[unused]").getBytes("UTF-8"));
        PbGlobalData.getInstance().getTradeCfgIni().setFilePathAndName(page, PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini"));
        PbJYDataManager.getInstance().getCurrentTradeData().m_ZJDataList.clear();
        page.finish();
        page = (FragmentActivity) GuideLink.open(main, "future", "下单");
        assertEquals("风险度:", TradeOrders.await((TextView) page.findViewById(R.id.tv_risk_rate_tag), "风险度:"));
        assertEquals("动态权益:", ((TextView) page.findViewById(R.id.tv_equity_tag)).getText().toString());

        // with no dealt step list, a refresh keeps the multiplier each position was loaded with
        OptionPositionManager positions = OptionPositionManager.getInstance();
        PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().remove("data");
        positions.loadPositions();
        int loaded = positions.getPositions().get(0).getMSSL();
        positions.refreshPositions(null);
        assertEquals(loaded, positions.getPositions().get(0).getMSSL());
    }
}
