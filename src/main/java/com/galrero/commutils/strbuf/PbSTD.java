/*
 * Converts text to numbers the way C atoi and atof do: the number at the start of the trimmed text
 * is parsed, and anything unparsable gives 0 rather than an exception. It also formats scaled
 * integers as decimals, splits delimited fields, handles HHMM clock times as plain integers and
 * offers small C-shaped array helpers.
 */
package com.galrero.commutils.strbuf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串与数值转换、格式化 (C-style: a number is read from the start of the text, anything else gives 0).
 */
public class PbSTD {
	/**
	 * Sign, digits with optional fraction or a bare fraction, then optional exponent; "12.5abc"
	 * yields "12.5", "abc" yields nothing.
	 */
	private static final Pattern NUMBER = Pattern.compile("^[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
	private static final Pattern INTEGER = Pattern.compile("^[+-]?\\d+");

	private static String leading(Pattern p, String s) {
		if (s == null) {
			return null;
		}
		// Trimmed text against an anchored pattern: " 42x" reads 42, "x42" reads nothing.
		Matcher m = p.matcher(s.trim());
		return m.find() ? m.group() : null;
	}

	public static int StringToInt(String s) {
		// Narrowing cast, so a long outside int range keeps only its low 32 bits.
		return (int) StringToLong(s);
	}

	public static long StringToLong(String s) {
		String n = leading(INTEGER, s);
		if (n == null) {
			return 0;
		}
		try {
			// A leading '+' is removed; digits too long for a long make parseLong throw, which
			// gives 0.
			return Long.parseLong(n.startsWith("+") ? n.substring(1) : n);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double StringToDouble(String s) {
		String n = leading(NUMBER, s);
		// Every match is a form parseDouble accepts, such as "5." or ".5".
		return n == null ? 0 : Double.parseDouble(n);
	}

	public static float StringToValue(String s) {
		return (float) StringToDouble(s);
	}

	public static String IntToString(int v) {
		return String.valueOf(v);
	}

	public static String LongtoString(long v) {
		return String.valueOf(v);
	}

	/** v / rate with exactly decimals places, rounded half up; rate 0 means 10000 */
	public static String DataToString(long v, int decimals, int rate) {
		if (rate == 0) {
			rate = 10000;
		}
		// Example: DataToString(12345, 2, 0) divides by 10000, and 1.2345 to 2 places gives
		// "1.23"; toPlainString keeps trailing zeros, so 10000 gives "1.00".
		return BigDecimal.valueOf(v).divide(BigDecimal.valueOf(rate), decimals, RoundingMode.HALF_UP).toPlainString();
	}

	public static void DataToString(StringBuffer sb, long v, int decimals, int rate) {
		sb.append(DataToString(v, decimals, rate));
	}

	/** the index-th (from 1) field of src split by sep; "" when absent */
	public static String GetValue(String src, int index, char sep) {
		if (src == null || index < 1) {
			return "";
		}
		int start = 0;
		for (int i = 1; i < index; i++) {
			// Skips index-1 separators; GetValue("a|b|c", 2, '|') returns "b", while index 4 runs
			// out of separators and returns "".
			start = src.indexOf(sep, start);
			if (start < 0) {
				return "";
			}
			start++;
		}
		int end = src.indexOf(sep, start);
		return end < 0 ? src.substring(start) : src.substring(start, end);
	}

	public static int IsHave(String[] arr, String s) {
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i] != null && arr[i].equals(s)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static String getDateSringyyyymmdd(int date) {
		// Zero-pads to 8 digits, so 123 gives "00000123".
		return String.format("%08d", date);
	}

	/** HHMM to "hh:mm"; session times after midnight (above 2400) show the clock time */
	public static String getTimeSringhhmm(int hhmm) {
		// Example: 2530 gives "01:30", 930 gives "09:30".
		return String.format("%02d:%02d", (hhmm / 100) % 24, hhmm % 100);
	}

	public static int getMinutes(short start, short end) {
		// Both become minutes since midnight; 930 to 1130 gives 690 - 570 = 120, and an end before
		// the start gives a negative count.
		return (end / 100 * 60 + end % 100) - (start / 100 * 60 + start % 100);
	}

	public static int getTimeWithAdd(short hhmm, int minutes) {
		// Example: 1145 plus 30 is 735 minutes, giving 1215; there is no wrap at midnight, so 2350
		// plus 20 gives 2410.
		int total = hhmm / 100 * 60 + hhmm % 100 + minutes;
		return total / 60 * 100 + total % 60;
	}

	public static void memcpy(short[] dst, short[] src, int n) {
		System.arraycopy(src, 0, dst, 0, n);
	}

	public static void memset(int[] a) {
		Arrays.fill(a, 0);
	}

	/** "500.00" to "500", "1.50" to "1.5" */
	public static String subZeroAndDot(String s) {
		if (s == null) {
			return "";
		}
		// Only text with a dot after its first character is trimmed, so "100" keeps its zeros and
		// "0.0" becomes "0".
		if (s.indexOf('.') > 0) {
			s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
		}
		return s;
	}

	/** text of a native buffer, up to its first 0 byte */
	public static String getStringFromBytes(byte[] b, int off, int len) {
		int end = off;
		// Stops at the first 0 byte or after len bytes, whichever comes first.
		while (end < off + len && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off, Charset.forName("UTF-8"));
	}

	public static int getDataLength(long v) {
		// Digits of the magnitude: -123 gives 3, 0 gives 1.
		return String.valueOf(Math.abs(v)).length();
	}

	public static long getNumberPound(int n) {
		long r = 1;
		// 10 to the power n by repeated multiplication; n of 0 or less gives 1.
		for (int i = 0; i < n; i++) {
			r *= 10;
		}
		return r;
	}

	public static long getCurDataTime() {
		return System.currentTimeMillis();
	}
}
