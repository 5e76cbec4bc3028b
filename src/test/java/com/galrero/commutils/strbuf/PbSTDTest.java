/*
 * Pins the lenient conversions and formatting of PbSTD. Bad or empty text becomes 0, decimals are
 * cut when converting to int, fixed-point values are scaled by a rate and rounded half up, comma
 * fields are numbered from 1, and hhmm times are handled as integers.
 */
package com.galrero.commutils.strbuf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PbSTDTest {

    @Test
    public void convertsTextLeniently() {
        assertEquals(-2, PbSTD.StringToInt("-2"));
        // The fraction is dropped, not rounded: "12.7" gives 12.
        assertEquals(12, PbSTD.StringToInt("12.7"));
        assertEquals(0, PbSTD.StringToInt(""));
        assertEquals(0, PbSTD.StringToInt(null));
        assertEquals(0, PbSTD.StringToInt("abc"));
        // Non-numeric text such as "----" gives 0 rather than an exception.
        assertEquals(0f, PbSTD.StringToValue("----"), 0);
        assertEquals(5, (int) PbSTD.StringToValue("5.9"));
        assertEquals(-3.25, PbSTD.StringToDouble(" -3.25"), 0);
        assertEquals(1234567890123L, PbSTD.StringToLong("1234567890123"));
    }

    @Test
    public void formatsNumbersAndFields() {
        // half up, fixed decimals; rate 0 means 10000
        assertEquals("12.35", PbSTD.DataToString(12345, 2, 1000));
        assertEquals("-12.35", PbSTD.DataToString(-12345, 2, 1000));
        assertEquals("12.34", PbSTD.DataToString(123400, 2, 0));
        assertEquals("7", PbSTD.DataToString(7, 0, 1));
        StringBuffer sb = new StringBuffer("x");
        // This overload appends to the buffer given: 500 / 100 = 5 with one decimal gives "5.0"
        // after the existing "x".
        PbSTD.DataToString(sb, 500, 1, 100);
        assertEquals("x5.0", sb.toString());

        // Field numbers start at 1, so field 2 of "a,b,,d" is "b". Field 3 is the empty one, and
        // field 5, past the end, also gives "".
        assertEquals("b", PbSTD.GetValue("a,b,,d", 2, ','));
        assertEquals("", PbSTD.GetValue("a,b,,d", 3, ','));
        assertEquals("", PbSTD.GetValue("a,b,,d", 5, ','));
        assertEquals("500", PbSTD.subZeroAndDot("500.00"));
        assertEquals("1.5", PbSTD.subZeroAndDot("1.50"));
        assertEquals("100", PbSTD.subZeroAndDot("100"));
    }

    @Test
    public void computesTradingTimes() {
        // Times are hhmm integers: 09:30 to 11:30 is 120 minutes, and 930 plus 35 minutes carries
        // into the hour to give 1005.
        assertEquals(120, PbSTD.getMinutes((short) 930, (short) 1130));
        assertEquals(1005, PbSTD.getTimeWithAdd((short) 930, 35));
        assertEquals("09:30", PbSTD.getTimeSringhhmm(930));
        // 2530 formats as "01:30", so hours of 24 and over wrap around.
        assertEquals("01:30", PbSTD.getTimeSringhhmm(2530));
        assertEquals("20240105", PbSTD.getDateSringyyyymmdd(20240105));
    }
}
