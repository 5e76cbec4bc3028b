/*
 * Checks that QuoteFormatter turns a record's integer fields into display text. Prices are scaled
 * by PriceRate to PriceDecimal places, and change and rate are taken against the last close.
 * Volume is shown in lots and amount in large units.
 */
package com.galrero.uimanager.data.format;

import static org.junit.Assert.assertEquals;

import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Test;

public class QuoteFormatterTest {

    private static PbStockRecord stock() {
        PbStockRecord record = new PbStockRecord();
        record.MarketID = 1000;
        record.PriceDecimal = 2;
        record.PriceRate = 100;
        record.VolUnit = 100;
        record.HQRecord = new PbHQRecord();
        record.HQRecord.MarketID = 1000;
        record.HQRecord.nLastClose = 165000;
        record.HQRecord.nLastPrice = 168000;
        record.HQRecord.volume = 1234567;
        record.HQRecord.amount = 2070000000.0;
        return record;
    }

    @Test
    public void pricesShowTheirDecimalsAndChangeAgainstTheReference() {
        PbStockRecord record = stock();
        assertEquals("1680.00", QuoteFormatter.getFieldTextOf(record, 5));
        // Change: (168000 - 165000) / 100 = 30.00, shown with a plus sign. Rate: 3000 / 165000 =
        // 1.818%, shown as 1.82%.
        assertEquals("+30.00", QuoteFormatter.getFieldTextOf(record, 32));
        assertEquals("+1.82%", QuoteFormatter.getFieldTextOf(record, 24));
        // A zero price shows dashes instead of 0.00.
        assertEquals("----", QuoteFormatter.formatPrice(0, 2, 2, 100));
    }

    @Test
    public void volumesShowLotsAndAmountsLargeUnits() {
        PbStockRecord record = stock();
        // 1234567 shares / VolUnit 100 = 12345.67, rounded to 12346 lots.
        assertEquals("12346", QuoteFormatter.getFieldTextOf(record, 6));
        // 2070000000 is 20.70 times 10^8, so it is shown in 亿.
        assertEquals("20.70亿", QuoteFormatter.getFieldTextOf(record, 7));
        // 34567 is 3.4567 times 10^4, rounded to two places under 万.
        assertEquals("3.46万", QuoteFormatter.formatLongValue(34567, 1000, 1, 6, false, true));
    }
}
