/*
 * Feeds quote module replies, written with single quotes, into the PbHQDataManager singleton and
 * checks the records the pages read back. Quote replies fill a cache looked up by market and code.
 * getHQData copies a cached quote into the caller's record, and the new-quote flag shows up only
 * once. Trend replies carry running totals, which are turned into per-minute volume and amount.
 * K-line replies become bars in the order given. Market and code tables are loaded first through
 * PbHQDataManagerTestData, so that names and the lot multiplier are filled in.
 */
package com.galrero.uimanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galrero.uimanager.data.format.QuoteFormatter;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Quote, trend and K-line replies of the quote module parsed into the records the pages read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbHQDataManagerTest {

    private final PbHQDataManager hq = PbHQDataManager.getInstance();

    private static JSONObject json(String text) {
        // Swaps single quotes for double quotes before parsing, so payloads can be written without
        // escaping.
        return (JSONObject) JSONValue.parse(text.replace('\'', '"'));
    }

    @Test
    public void quotesFillTheCacheAndCountTheVolumeBetweenThem() {
        PbHQDataManagerTestData.loadMarkets(hq);
        // The first reply wraps the quote in a Data array and the second sends the bare object;
        // both are taken. Between them, volume goes from 100 to 130 and amount from 35625000 to
        // 46320000.
        hq.parseHQQuotationData(json("{'Data':[{'10':'cu2707','11':'2000','20':'20270621','22':'93000000','23':'71000','24':'71100',"
                + "'29':'71250','35':'100','36':'35625000','39':'5000','BidSize':[{'40':'71240','41':'3'}]}]}"), 0);
        hq.parseHQQuotationData(json("{'10':'cu2707','11':'2000','20':'20270621','22':'93100000','23':'71000','24':'71100',"
                + "'29':'71300','35':'130','36':'46320000','39':'5010'}"), 0);

        PbStockRecord record = new PbStockRecord();
        assertTrue(hq.getHQData(record, (short) 2000, "cu2707", true));
        assertEquals("沪铜2707", record.ContractName);
        assertEquals(4, record.TradeFields);
        assertEquals(71300, record.HQRecord.nLastPrice);
        // currentCJ is the volume since the previous quote: 130 − 100 = 30.
        assertEquals(30, record.HQRecord.currentCJ, 0);
        // amount per lot traded: 71300 x multiplier 5
        assertEquals(356500f, record.HQRecord.currentCJAveragePrice, 0.01f);
        assertTrue(record.HQRecord.isbNewUpdated());
        // Field 32 is the change against field 24 (71100): 71300 − 71100 = +200.
        assertEquals("+200", QuoteFormatter.getFieldTextOf(record, 32));

        // a list walking its rows sees the new-quote flag once
        assertTrue(hq.getHQData(record, (short) 2000, "cu2707", true));
        assertFalse(record.HQRecord.isbNewUpdated());
        // A code that is not in the cache returns false.
        assertFalse(hq.getHQData(new PbStockRecord(), (short) 2000, "cu2799", false));
    }

    @Test
    public void trendPointsCarryTheirOwnMinuteVolume() {
        PbStockRecord info = new PbStockRecord();
        // Fields 35 and 36 of each point are running totals for the day. A minute with 0 in them
        // did not trade.
        ArrayList<PbTrendRecord> trend = hq.parseHQTrendData(json("{'Data':[{'20':'20270621','23':'71000','24':'71100','TrendSize':["
                + "{'21':'20270621','22':'900','29':'71200','35':'100','36':'7120000','39':'5000','32':'71200'},"
                + "{'21':'20270621','22':'901','29':'0','35':'0','36':'0','39':'0'},"
                + "{'21':'20270621','22':'902','29':'71300','35':'250','36':'17815000','39':'5020','32':'71260'}]}]}"), info);
        assertEquals(3, trend.size());
        assertEquals(100, trend.get(0).volume, 0);
        // The third point's own volume is 250 − 100 = 150, and its amount is 17815000 − 7120000 =
        // 10695000. Both are measured from the last point that traded, skipping the empty minute.
        assertEquals(150, trend.get(2).volume, 0);
        assertEquals(10695000, trend.get(2).amount, 0);
        // a minute without trades repeats the last price and open interest
        assertEquals(71200, trend.get(1).now);
        assertEquals(5000, trend.get(1).ccl, 0);
    }

    @Test
    public void aStockTrendWithoutOpenInterestParsesBeforeItsQuote() {
        // a stock has no open interest, and its record has no quote yet
        ArrayList<PbTrendRecord> trend = hq.parseHQTrendData(json("{'Data':[{'20':'20270621','23':'1050','24':'0','TrendSize':["
                + "{'21':'20270621','22':'930','29':'1052','35':'100','36':'105200','32':'1052'}]}]}"), new PbStockRecord());
        assertEquals(1, trend.size());
        assertEquals(1052, trend.get(0).now);
        // With no field 39, open interest stays 0 instead of failing the parse.
        assertEquals(0, trend.get(0).ccl, 0);
    }

    @Test
    public void kLineBarsAreReadOldestFirst() {
        // Bars keep the order of the KLineSize array, which here is oldest first. Field 33 goes to
        // clearPrice and field 39 to ccl.
        ArrayList<PbKLineRecord> bars = hq.parseHQKLineData(json("{'Data':[{'KLineSize':["
                + "{'21':'20270618','22':'0','26':'70500','27':'71400','28':'70300','34':'71000','35':'12000','36':'852000000','39':'5000','33':'71100'},"
                + "{'21':'20270621','22':'0','26':'71000','27':'71500','28':'70900','34':'71300','35':'8000','36':'570000000','39':'5010','33':'0'}]}]}"));
        assertEquals(2, bars.size());
        assertEquals(20270618, bars.get(0).date);
        assertEquals(71400, bars.get(0).high);
        assertEquals(71100, bars.get(0).clearPrice);
        assertEquals(8000, bars.get(1).volume);
        assertEquals(5010, bars.get(1).ccl, 0);
    }
}
