/*
 * Checks how MarketTypeUtil sorts an instrument into a kind from its market id and group flag. It
 * also checks which price serves as the reference for a record, the order-status rules and the
 * code matching. Most assertions feed fixed ids and flags straight into the static helpers. Only
 * the reference-price case builds a PbStockRecord with a PbHQRecord by hand.
 */
package com.galrero.uimanager.data.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class MarketTypeUtilTest {

    @Test
    public void marketIdAndGroupFlagGiveTheKind() {
        assertTrue(MarketTypeUtil.isStock(1000, 0));
        // Flag 1 in market 1000 is an index and must not count as a stock market. Flag 2 (funds)
        // in the same market counts as both a fund and a stock market.
        assertTrue(MarketTypeUtil.isIndex(1000, 1) && !MarketTypeUtil.isStockMarket(1000, 1));
        assertTrue(MarketTypeUtil.isFundMarket(1000, 2) && MarketTypeUtil.isStockMarket(1000, 2));
        // isOptionMarket also has a form that takes the market id alone, and both forms must
        // accept the option markets.
        assertTrue(MarketTypeUtil.isOptionMarket(1090) && MarketTypeUtil.isOptionMarket(1091, 4));
        assertTrue(MarketTypeUtil.isFuturesMarket(2000, 5) && !MarketTypeUtil.isFuturesOptionMarket(2000, 5));
        // a futures-option group inside a futures market, and a futures-option market
        assertTrue(MarketTypeUtil.isFuturesOptionMarket(2100, 6) && !MarketTypeUtil.isFuturesMarket(2100, 6));
        // Market 2390 passes with flag 0, so for that id the market number alone decides.
        assertTrue(MarketTypeUtil.isFuturesOptionMarket(21002, 6) && MarketTypeUtil.isFuturesOptionMarket(2390, 0));
        assertTrue(MarketTypeUtil.isGoldSpot(3000, 7) && MarketTypeUtil.isGoldFuture(3000, 8));
        assertTrue(MarketTypeUtil.isSpotMarket(31004, 9) && MarketTypeUtil.isBlock(20000, 11));
        assertTrue(MarketTypeUtil.isIndex(9000, 12) && !MarketTypeUtil.isGoldMarket(8000, 10));
        // Expected login types line up with the calls in order: 2300 and 21002 share "8", and the
        // block market 20000 gives an empty string.
        assertEquals(Arrays.asList("0", "6", "8", "8", "7", "10", "9", ""),
                Arrays.asList(MarketTypeUtil.getLoginType(1001, 0), MarketTypeUtil.getLoginType(1090, 4),
                        MarketTypeUtil.getLoginType(2300, 5), MarketTypeUtil.getLoginType(21002, 6),
                        MarketTypeUtil.getLoginType(3000, 8), MarketTypeUtil.getLoginType(31004, 9),
                        MarketTypeUtil.getLoginType(8000, 10), MarketTypeUtil.getLoginType(20000, 11)));
    }

    @Test
    public void settlementMarketsCompareWithTheLastSettlement() {
        PbStockRecord record = new PbStockRecord();
        record.HQRecord = new PbHQRecord();
        record.HQRecord.nLastClose = 7100;
        record.HQRecord.nLastClear = 7110;
        record.MarketID = 2000;
        record.GroupFlag = 5;
        // For market 2000 with flag 5, the last settlement 7110 wins over the last close 7100.
        assertEquals(7110, MarketTypeUtil.getReferencePrice(record));
        record.HQRecord.nLastClear = 0;
        // A settlement of 0 counts as missing, so the reference falls back to the last close.
        assertEquals(7100, MarketTypeUtil.getReferencePrice(record));
        record.MarketID = 1000;
        record.GroupFlag = 0;
        record.HQRecord.nLastClear = 7110;
        // For a stock (market 1000, flag 0), the settlement is ignored even when it is set.
        assertEquals(7100, MarketTypeUtil.getReferencePrice(record));
    }

    @Test
    public void orderStatusAndCodeRules() {
        assertTrue(MarketTypeUtil.isCancelable("2") && !MarketTypeUtil.isCancelable("3"));
        assertTrue(MarketTypeUtil.isOrderPending("6") && !MarketTypeUtil.isOrderPending("4"));
        assertTrue(MarketTypeUtil.isFinalStatus("e") && MarketTypeUtil.isDealtStatus("3"));
        // Matching ignores letter case, and a null extra list is accepted.
        assertTrue(MarketTypeUtil.isCodeMatched("SR709", "sr709", null));
        assertTrue(MarketTypeUtil.isCodeMatched("SR709", "SR1709", new ArrayList<>(Arrays.asList("1"))));
        // With the list holding "1", SR709 matches SR1709 but still not SR2709.
        assertFalse(MarketTypeUtil.isCodeMatched("SR709", "SR2709", new ArrayList<>(Arrays.asList("1"))));
    }
}
