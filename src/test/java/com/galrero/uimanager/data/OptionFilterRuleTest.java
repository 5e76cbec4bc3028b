/*
 * Builds a small option market in PbHQDataQiQuan, with one underlying and four options. codes then
 * checks getOptionList against a PbOptionFilterCondition. The period picks which option type and
 * expiry range pass. ZDF is the expected move of the underlying, and the strike must lie between
 * its price and the moved price. LeverId picks a leverage band, and Vitality asks for options that
 * have traded. Expiries are set relative to the current date, so the day counts are the same on
 * every run.
 */
package com.galrero.uimanager.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** The option filter's rules: expiry window by period, strike between the price and the expected move, leverage and activity. */
@RunWith(RobolectricTestRunner.class)
public class OptionFilterRuleTest {

    /** 510050 at 2.650; A call 2.70 in 20 days, B call 2.70 in 60 days, C call 3.00 in 20 days at 0.150, D put 2.60 in 20 days with no trade. */
    private PbHQDataQiQuan market() {
        PbHQDataQiQuan data = new PbHQDataQiQuan();
        // Prices are integers scaled by PriceRate 1000, so 2650 is 2.650 and an option last of 50
        // is 0.050.
        PbStockRecord stock = record((short) 1000, "510050", 2650, 0);
        data.addBiaoDi(stock);
        data.updateData(option("A", 0, 2.70f, 20, 50, 10), true);
        data.updateData(option("B", 0, 2.70f, 60, 60, 10), true);
        data.updateData(option("C", 0, 3.00f, 20, 150, 10), true);
        // D has a last price but volume 0, so it counts as quoted but not traded.
        data.updateData(option("D", 1, 2.60f, 20, 40, 0), true);
        return data;
    }

    @Test
    public void periodPicksCallsOrPutsByDaysToExpiry() {
        PbHQDataQiQuan data = market();
        // Period 0 keeps the 20-day call A, period 1 the 60-day call B, period 2 nothing, and
        // period 3 the put D. A 5% move bounds calls at 2.65 × 1.05 = 2.7825, which leaves C's
        // 3.00 out. It bounds puts at 2.65 × 0.95 = 2.5175, which lets D's 2.60 in.
        assertEquals("[A]", codes(data, 0, 0.05f, 3, 0));
        assertEquals("[B]", codes(data, 1, 0.05f, 3, 0));
        assertEquals("[]", codes(data, 2, 0.05f, 3, 0));
        assertEquals("[D]", codes(data, 3, 0.05f, 3, 0));
    }

    @Test
    public void strikeLiesBetweenPriceAndExpectedMove() {
        PbHQDataQiQuan data = market();
        // A 15% move raises the upper bound to 2.65 × 1.15 = 3.0475, so C's 3.00 now lies inside
        // along with A's 2.70.
        assertEquals("[A, C]", codes(data, 0, 0.15f, 3, 0));
    }

    @Test
    public void leverageAndActivityNeedAQuote() {
        PbHQDataQiQuan data = market();
        assertEquals("[A]", codes(data, 0, 0.05f, 2, 0)); // 2.65 / 0.050 = 53 > 20
        assertEquals("[C]", codes(data, 0, 0.15f, 1, 0)); // 2.65 / 0.150 = 17.7, within 10~20
        // Band 2 still keeps only A when the wider move admits C, because C's 17.7 is below 20.
        assertEquals("[A]", codes(data, 0, 0.15f, 2, 0));
        // Band 0 takes neither A at leverage 53 nor anything else the 5% move admits.
        assertEquals("[]", codes(data, 0, 0.05f, 0, 0));
        assertEquals("[]", codes(data, 3, 0.05f, 3, 1)); // D has not traded
    }

    @Test
    public void underlyingWithoutQuoteListsNothing() {
        // With an underlying last price of 0, nothing is listed, even for a call that a 50% move
        // would otherwise admit.
        PbHQDataQiQuan data = new PbHQDataQiQuan();
        data.addBiaoDi(record((short) 1000, "510050", 0, 0));
        data.updateData(option("A", 0, 2.70f, 20, 50, 10), true);
        assertEquals("[]", codes(data, 0, 0.5f, 3, 0));
    }

    private static String codes(PbHQDataQiQuan data, int period, float zdf, int lever, int vitality) {
        PbOptionFilterCondition c = new PbOptionFilterCondition();
        c.ContractID = PbOptionFilterCondition.SCREEN_ALL_STOCK_CODE;
        c.FilterPeriod = (short) period;
        c.ZDF = zdf;
        c.LeverId = (short) lever;
        c.Vitality = (short) vitality;
        ArrayList<String> out = new ArrayList<String>();
        for (PbCodeInfo info : data.getOptionList(c)) {
            out.add(info.ContractID);
        }
        return out.toString();
    }

    private static PbStockRecord record(short market, String code, int last, double volume) {
        PbStockRecord r = new PbStockRecord();
        r.MarketID = market;
        r.ContractID = code;
        r.PriceRate = 1000;
        r.HQRecord = new PbHQRecord();
        r.HQRecord.MarketID = market;
        r.HQRecord.ContractID = code;
        r.HQRecord.nLastPrice = last;
        r.HQRecord.volume = volume;
        return r;
    }

    private static PbStockRecord option(String code, int cp, float strike, int days, int last, double volume) {
        // Each option lives in market 1090 and points at the underlying through StockMarket 1000
        // and StockCode 510050, the record market adds with addBiaoDi.
        PbStockRecord r = record((short) 1090, code, last, volume);
        r.OptionRecord = new PbOptionRecord();
        r.OptionRecord.MarketID = 1090;
        r.OptionRecord.ContractID = code;
        r.OptionRecord.StockMarket = 1000;
        r.OptionRecord.StockCode = "510050";
        r.OptionRecord.OptionCP = (byte) cp;
        r.OptionRecord.StrikePrice = strike;
        // The expiry is today plus the given days, stored as a yyyyMMdd integer.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, days);
        r.OptionRecord.StrikeDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(expiry.getTime()));
        return r;
    }
}
