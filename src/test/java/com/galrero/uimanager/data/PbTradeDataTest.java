/*
 * Registers a PbTradeData with a PbUser under a connection id in the PbJYDataManager singleton. It
 * then feeds in funds, holdings, order and fill replies in the trade JSON form. Each reply is
 * stored as a data array whose rows use numeric field keys, and the checks read them back by key.
 * setCurrentCid selects which account the current getters return. Each test registers its own id.
 */
package com.galrero.uimanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Funds, holdings and orders of a logged-in account as the trade replies store them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbTradeDataTest {

    private static JSONObject json(String text) {
        return (JSONObject) JSONValue.parse(text.replace('\'', '"'));
    }

    private static String field(JSONArray rows, int index, String key) {
        return ((JSONObject) rows.get(index)).getAsString(key);
    }

    @Test
    public void accountDataIsReadBackByConnection() {
        PbPlatMainController.getInstance().initialize(RuntimeEnvironment.getApplication());
        PbTradeData data = new PbTradeData(null);
        PbUser user = new PbUser("8", "0", "80001234", "测试服务器", "127.0.0.1:7001", "0001");
        user.setCid(7);
        // The cid passed to addUserAndTradeData matches the one set on the user. setCurrentCid
        // then makes this pair current, which the two assertSame checks confirm.
        PbJYDataManager.getInstance().addUserAndTradeData(user, data, 7);
        PbJYDataManager.getInstance().setCurrentCid(7);
        assertSame(data, PbJYDataManager.getInstance().getCurrentTradeData());
        assertSame(user, PbJYDataManager.getInstance().getCurrentUser());

        data.SetMoney(json("{'data':[{'93':'1000000.00','94':'905000.00'}]}"));
        data.SetHoldStock(json("{'data':[{'63':'cu2707','54':'SHFE','135':'2','503':'1'}]}"));
        // Orders arrive oldest first. Orders 10 and 11 share a time, so the tie is broken by order
        // number, larger first.
        data.SetDRWT(json("{'data':["
                + "{'65':'9','159':'09:30:05','63':'cu2707','156':'3'},"
                + "{'65':'10','159':'09:31:00','63':'cu2707','156':'1'},"
                + "{'65':'11','159':'09:31:00','63':'rb2710','156':'4'}]}"));

        assertEquals("905000.00", field((JSONArray) data.GetMoney().get("data"), 0, "94"));
        assertEquals("2", field((JSONArray) data.GetHoldStock().get("data"), 0, "135"));
        // orders newest first (time, then order number)
        JSONArray orders = (JSONArray) data.GetDRWT().get("data");
        assertEquals("11", field(orders, 0, "65"));
        assertEquals("10", field(orders, 1, "65"));
        assertEquals("9", field(orders, 2, "65"));
        // only a working order can be cancelled
        JSONArray cancellable = data.GetDRWT_CD();
        assertEquals(1, cancellable.size());
        assertEquals("10", field(cancellable, 0, "65"));
    }

    @Test
    public void aHoldingWithoutAStepEntryShowsNoCountOfAnother() {
        PbPlatMainController.getInstance().initialize(RuntimeEnvironment.getApplication());
        PbTradeData data = new PbTradeData(null);
        PbUser user = new PbUser("8", "0", "80001235", "测试服务器", "127.0.0.1:7001", "0001");
        user.setCid(9);
        PbJYDataManager.getInstance().addUserAndTradeData(user, data, 9);
        PbJYDataManager.getInstance().setCurrentCid(9);
        data.SetHoldStock(json("{'data':[{'63':'cu2707','54':'SHFE','135':'2'},{'63':'rb2710','54':'SHFE','135':'3'}]}"));
        data.SetDRWT(json("{'data':[]}"));
        // One fill of cu2707 arrives. The step list gives cu2707 a count of 5 in field 244, and
        // rb2710 has no entry there.
        data.SetDRCJ(json("{'data':[{'63':'cu2707','54':'SHFE','113':'1','114':'71000'}]}"));
        data.m_stepOptionList = json("{'data':[{'54':'SHFE','63':'cu2707','244':'5','245':'71000'}]}");

        // Called without an account argument after cid 9 has been made current. It builds the list
        // that GetHoldStockForDivd returns.
        PbJYDataManager.getInstance().detailHoldListWithDRCJ();
        JSONArray shown = (JSONArray) data.GetHoldStockForDivd().get("data");
        // Rows keep the holding order: cu2707 comes first with its 5, then rb2710 with 0.
        assertEquals("5", field(shown, 0, "244"));
        // rb2710 has no step entry, so it does not take cu2707's count
        assertEquals("0", field(shown, 1, "244"));
    }

    @Test
    public void exerciseOrdersAreTheNonTradeOrdersOfType1() {
        PbTradeData data = new PbTradeData(null);
        data.SetFJYWT(json("{'data':[{'65':'1','261':'1'},{'65':'2','261':'2'},{'65':'3','261':'0'}]}"));
        // Field 261 holds the order type. GetFJYWT(true) returns two of the three rows.
        // GetFJYWT(false) returns only order 1, whose type is 1.
        assertEquals(2, data.GetFJYWT(true).size());
        JSONArray exercise = data.GetFJYWT(false);
        assertEquals(1, exercise.size());
        assertEquals("1", field(exercise, 0, "65"));
    }
}
