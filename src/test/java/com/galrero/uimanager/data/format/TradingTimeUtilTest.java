/*
 * Checks the trading-session arithmetic on hand-built records. sessions() fills Start/End pairs in
 * HHMM and sets TradeFields to the number of pairs. bar() stamps a K-line with a date and an
 * HHMMSS time. Together they cover elapsed trading minutes, minute index back to clock time, night
 * sessions that run past midnight, and week and month grouping.
 */
package com.galrero.uimanager.data.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Test;

public class TradingTimeUtilTest {

    private static PbStockRecord sessions(int... times) {
        PbStockRecord record = new PbStockRecord();
        // Each session takes two arguments, a start and an end, so the count is half the
        // arguments.
        record.TradeFields = (byte) (times.length / 2);
        for (int i = 0; i < times.length / 2; i++) {
            record.Start[i] = (short) times[2 * i];
            record.End[i] = (short) times[2 * i + 1];
        }
        return record;
    }

    private static PbKLineRecord bar(int date, int hhmm) {
        PbKLineRecord bar = new PbKLineRecord();
        bar.date = date;
        // HHMM times 100 gives HHMMSS with zero seconds.
        bar.time = hhmm * 100;
        return bar;
    }

    @Test
    public void minutesCountOnlyTradingTime() {
        PbStockRecord stock = sessions(930, 1130, 1300, 1500);
        assertEquals(5, QuoteFormatter.getElapsedTradingMinutes(93500, stock));
        // 12:00 falls in the lunch break, so the count stops at 11:30: 120 minutes.
        assertEquals(120, QuoteFormatter.getElapsedTradingMinutes(120000, stock));
        assertEquals(121, QuoteFormatter.getElapsedTradingMinutes(130100, stock));
        assertEquals(935, TradingTimeUtil.getTimeByMinuteIndex(5, stock));
        assertEquals(1130, TradingTimeUtil.getTimeByMinuteIndex(120, stock));
        // Index 120 ends at 11:30, and 121 jumps over lunch to 13:01, so an index names the end of
        // its minute.
        assertEquals(1301, TradingTimeUtil.getTimeByMinuteIndex(121, stock));
        // Index 300 is past the day's 240 trading minutes and still gives the 15:00 close.
        assertEquals(1500, TradingTimeUtil.getTimeByMinuteIndex(300, stock));
    }

    @Test
    public void sessionsIncludeTheNightPastMidnight() {
        // An End of 2500 means the night session closes at 01:00 the next day.
        PbStockRecord futures = sessions(900, 1015, 1030, 1130, 1330, 1500, 2100, 2500);
        assertTrue(TradingTimeUtil.isInTradingTime(1000, futures));
        // 10:20 falls in the 10:15 to 10:30 break.
        assertFalse(TradingTimeUtil.isInTradingTime(1020, futures));
        // 00:30 is read as 24:30 and lies inside the night session, while 01:30 is past its end.
        assertTrue(TradingTimeUtil.isInTradingTime(30, futures));
        assertFalse(TradingTimeUtil.isInTradingTime(130, futures));
        // The day sessions total 75 + 60 + 90 = 225 minutes, and 150 more after 21:00 gives 23:30.
        assertEquals(2330, TradingTimeUtil.getTimeByMinuteIndex(225 + 150, futures));
        // 210 minutes after 21:00 is 24:30, returned as 30.
        assertEquals(30, TradingTimeUtil.getTimeByMinuteIndex(225 + 210, futures));
        // 23:30 and 00:30 share the night session although the clock wraps. Bars either side of
        // the 10:15 break, or on different dates, do not share a section.
        assertTrue(TradingTimeUtil.isSameTradingSection(bar(20270621, 2330), bar(20270621, 30), futures));
        assertFalse(TradingTimeUtil.isSameTradingSection(bar(20270621, 1010), bar(20270621, 1031), futures));
        assertFalse(TradingTimeUtil.isSameTradingSection(bar(20270621, 1010), bar(20270622, 1010), futures));
    }

    @Test
    public void weeksRunMondayToSunday() {
        // The first date is a Monday and the second the Sunday of the same week, so the next day
        // starts a new week.
        assertTrue(TradingTimeUtil.isSameWeek(20270621, 20270627));
        assertFalse(TradingTimeUtil.isSameWeek(20270627, 20270628));
        // A week that crosses the new year still counts as one week.
        assertTrue(TradingTimeUtil.isSameWeek(20261231, 20270101));
        assertTrue(TradingTimeUtil.isSameMonth(20270601, 20270630));
        // Adjacent days on either side of a month end fall in different months.
        assertFalse(TradingTimeUtil.isSameMonth(20270630, 20270701));
    }
}
