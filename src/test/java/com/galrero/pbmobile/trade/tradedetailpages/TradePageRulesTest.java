/*
 * Feeds messages through TradeDataDispatcher with a Recorder as listener, runs the main looper
 * until idle and reads which callback was reached. The other tests call TradeUtils formatting
 * helpers with fixed inputs and compare the texts. dispatch puts moduleId, reservId and functionNO
 * in the message bundle. The account id comes from the current cid of PbJYDataManager.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.galrero.pbmobile.trade.tradedetailpages.callback.TradeActionListener;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the futures trade pages rest on: how trade messages reach the pages, and how order rows read. */
@RunWith(RobolectricTestRunner.class)
public class TradePageRulesTest {

    /** Records which callback a message reached. */
    private static class Recorder implements TradeActionListener {
        /**
         * Label of the last callback reached. It stays null while none ran, which the refusal test
         * checks.
         */
        String called;
        /**
         * Returned by canHandle; false makes this recorder refuse every message.
         */
        final boolean accepts;

        Recorder(boolean accepts) {
            this.accepts = accepts;
        }

        public void onSubmit(JSONObject j, int m, int u, int s, int t, int d) { called = "submit"; }
        public void onSubmitBundle(Bundle b, JSONObject j, int m, int u, int s, int t, int d) { called = "bundle"; }
        public void onSubmitMessage(Message msg, JSONObject j, int m, int u, int s, int t, int d) { called = "message " + msg.what; }
        public void onCancel(JSONObject j, int m, int u, int s, int t, int d) { called = "timeout"; }
        /**
         * The expected labels show that s receives the bundle's functionNO.
         */
        public void onModify(JSONObject j, int m, int u, int s, int t, int d) { called = "push " + s; }
        public void onQuery(JSONObject j, int m, int u, int s, int t, int d) { called = "reply " + s; }
        public boolean canHandle(JSONObject j, int m, int u, int s, int t, int d) { return accepts; }
    }

    private static String dispatch(TradeDataDispatcher dispatcher, Recorder page, int what, int module, int cid, int function) {
        // The message is obtained from the dispatcher itself, so sendToTarget queues it to the
        // dispatcher on the main looper.
        Message msg = dispatcher.obtainMessage(what);
        Bundle b = new Bundle();
        b.putInt("moduleId", module);
        b.putInt("reservId", cid);
        b.putInt("functionNO", function);
        msg.setData(b);
        msg.sendToTarget();
        // idle runs every queued message, so dispatch has finished before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page.called;
    }

    @Test
    public void messagesReachThePageByKind() {
        // The cid put in reservId must match this one for a message to pass, as the next test
        // shows.
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        String[][] cases = {
                {"1000", "6014", "reply 6014"},     // a reply
                {"1002", "56004", "push 56004"},    // a push goes to the pages' push handler
                {"-666", "0", "message -666"},      // a result posted by a task of the page
        };
        for (String[] c : cases) {
            // A fresh dispatcher and recorder per case keep one case's label from carrying over to
            // the next.
            TradeDataDispatcher dispatcher = new TradeDataDispatcher();
            Recorder page = new Recorder(true);
            dispatcher.addListeners(page);
            // Module 90002 is the same in every case; only what and functionNO vary.
            assertEquals(c[2], dispatch(dispatcher, page, Integer.parseInt(c[0]), 90002, cid, Integer.parseInt(c[1])));
        }
    }

    @Test
    public void aRefusingListenerOrAnotherAccountStopsTheMessage() {
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        TradeDataDispatcher dispatcher = new TradeDataDispatcher();
        Recorder page = new Recorder(true);
        dispatcher.addListeners(page);
        // cid + 1 names a different account, so no callback runs and the label stays null.
        assertNull(dispatch(dispatcher, page, 1000, 90002, cid + 1, 6014));
        dispatcher.insertListener(new Recorder(false), 0);
        // With the refusing recorder inserted first, the message never reaches page, so its label
        // is still null.
        assertNull(dispatch(dispatcher, page, 1000, 90002, cid, 6014));
    }

    @Test
    public void orderRowTexts() {
        JSONObject limit = new JSONObject();
        limit.put("129", "3545");
        limit.put("40", "2");
        // Key 40 set to 2 gives the price from key 129; set to 1 it gives 市价 instead.
        assertEquals("3545", TradeUtils.formatOrderPrice(limit, 0));
        limit.put("40", "1");
        assertEquals("市价", TradeUtils.formatOrderPrice(limit, 0));
        assertEquals("----", TradeUtils.formatOrderPrice(null, 0));

        TextView side = new TextView(RuntimeEnvironment.getApplication());
        // Each row holds key 112, key 117 and the expected text. A null 112 with 9 in 117 gives
        // just 卖.
        String[][] sides = {{"0", "0", "买开"}, {"1", "1", "卖平"}, {"1", "2", "卖平今"}, {null, "9", "卖"}};
        for (String[] s : sides) {
            JSONObject row = new JSONObject();
            row.put("112", s[0]);
            row.put("117", s[1]);
            TradeUtils.bindSideAndOffset(side, row);
            assertEquals(s[2], side.getText().toString());
        }
    }

    @Test
    public void profitAndFundTexts() {
        // The expected values fit (10.50 − 10.00) × 2 × 10 = 10.00, with the sign flipped when the
        // first argument is false.
        assertEquals("10.00", TradeUtils.calculateProfit(true, "10.50", "10.00", "2", "10"));
        assertEquals("-10.00", TradeUtils.calculateProfit(false, "10.50", "10.00", "2", "10"));
        // A -- price gives -- back instead of a number.
        assertEquals("--", TradeUtils.calculateProfit(true, "--", "10.00", "2", "10"));
        assertEquals("967484", TradeUtils.getIntegerPart("967484.35"));
        // An empty string gives ---- in place of a number.
        assertEquals("----", TradeUtils.getIntegerPart(""));
    }

    @Test
    public void pricesBelowOneKeepTheLeadingZero() {
        // The second argument is the number of decimals: 0.5 pads to 0.50 and 1.5 to 1.500.
        assertEquals("0.50", TradeUtils.formatPrice("0.5", 2));
        assertEquals("1.500", TradeUtils.formatPrice("1.5", 3));
    }
}
