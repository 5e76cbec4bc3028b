/*
 * Maps HHMM clock times to a contract's trading sessions and back, and groups K-line bars and
 * yyyymmdd dates by section, week and month. Session lookups first shift early-morning times by
 * 2400 so they line up with a night session stored past midnight. getTimeByMinuteIndex walks the
 * sessions, subtracting each one's length. The calendar helpers use the default time zone.
 */
package com.galrero.uimanager.data.format;

import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.Calendar;
import java.util.Date;

/**
 * Trading sessions of a contract: Start[i]..End[i] (HHMM, i < TradeFields; an End past 2400 runs
 * past midnight). Minutes since the open are counted by QuoteFormatter.getElapsedTradingMinutes.
 */
public class TradingTimeUtil {

	/**
	 * Moves an early-morning time after midnight into the range of a session that ends past 2400.
	 */
	private static int toSessionTime(int hhmm, PbStockRecord record) {
		// Only the last session's End is checked. With End 2630, 0100 becomes 2500, while 0300
		// stays 300 because 2700 is past 2630.
		if (record.TradeFields > 0 && record.End[record.TradeFields - 1] > 2400
				&& hhmm + 2400 <= record.End[record.TradeFields - 1]) {
			return hhmm + 2400;
		}
		return hhmm;
	}

	/**
	 * @param hhmm 时间(HHMM)
	 * @return 所在交易时段的序号, 不在任何交易时段时为-1
	 */
	public static int getSection(int hhmm, PbStockRecord record) {
		int time = toSessionTime(hhmm, record);
		for (int i = 0; i < record.TradeFields; i++) {
			// Both ends are inclusive, so a time equal to one session's End and the next session's
			// Start falls in the earlier session.
			if (time >= record.Start[i] && time <= record.End[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param hhmm 时间(HHMM)
	 * @return 是否在交易时间内
	 */
	public static boolean isInTradingTime(int hhmm, PbStockRecord record) {
		return getSection(hhmm, record) >= 0;
	}

	/**
	 * 开盘后第minutes个交易分钟的时间(HHMM). A minute count that ends exactly on a session's
	 * end gives that end time; counts past the last session give the close.
	 */
	public static int getTimeByMinuteIndex(int minutes, PbStockRecord record) {
		int time = 0;
		for (int i = 0; i < record.TradeFields; i++) {
			int length = QuoteFormatter.minutesBetween(record.Start[i], record.End[i]);
			// The last session takes any remaining count, clamped to its length. With no sessions
			// the method returns 0, and minute 0 gives Start[0].
			if (minutes <= length || i == record.TradeFields - 1) {
				int total = (record.Start[i] / 100) * 60 + record.Start[i] % 100 + Math.min(minutes, length);
				// This wraps past midnight: Start 2300 plus 90 minutes gives total 1470, so the
				// result is 0030, returned as 30.
				time = (total / 60 % 24) * 100 + total % 60;
				break;
			}
			minutes -= length;
		}
		return time;
	}

	/**
	 * Two K-line bars (time HHMMSS) belong to the same trading section of the same day.
	 */
	public static boolean isSameTradingSection(PbKLineRecord first, PbKLineRecord second, PbStockRecord record) {
		if (first.date != second.date) {
			return false;
		}
		// time is HHMMSS, so dividing by 100 drops the seconds. Two bars that are both outside
		// every section are not grouped.
		int section = getSection(first.time / 100, record);
		return section >= 0 && section == getSection(second.time / 100, record);
	}

	/**
	 * @return 两个日期(yyyymmdd)是否在同一周(周一至周日)
	 */
	public static boolean isSameWeek(int date1, int date2) {
		Calendar c1 = toCalendar(date1);
		Calendar c2 = toCalendar(date2);
		// Both dates are moved back to the Monday of their week.
		c1.add(Calendar.DAY_OF_MONTH, -((c1.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		c2.add(Calendar.DAY_OF_MONTH, -((c2.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * @return 两个日期(yyyymmdd)是否在同一月
	 */
	public static boolean isSameMonth(int date1, int date2) {
		// Dividing by 100 keeps yyyymm.
		return date1 / 100 == date2 / 100;
	}

	private static Calendar toCalendar(int yyyymmdd) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields so the two calendars differ only by date. The month field
		// is zero-based, hence the - 1.
		calendar.clear();
		calendar.set(yyyymmdd / 10000, (yyyymmdd / 100) % 100 - 1, yyyymmdd % 100);
		return calendar;
	}

	/**
	 * @return 时(0-23)
	 */
	public static int hourOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * @return 分(0-59)
	 */
	public static int minuteOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}
}
