/*
 * Turns scaled integer quote data into display strings, colors and canvas text for a market-quote
 * UI, and derives figures such as volume ratio, option Greeks and a payoff table. Field-ID
 * switches in getFieldTextFull, getBaseFieldTextEx, getFieldValue and getFieldColor read a
 * PbStockRecord (its HQRecord, IndexRecord and OptionRecord parts). They pass each number through
 * formatPrice, formatScaledValue, formatLongValue or formatPercent, which show "----" for empty
 * values. The draw helpers format first, set the paint's color and alignment unless isRePaint is
 * true, and finish in drawAlignedText. Option fields share the static riskFreeRate with
 * OptionPricing, and fields 400 and 401 write a default of 1 back into a non-positive fShuiLv on
 * the record.
 */
package com.galrero.uimanager.data.format;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbProfitRecord;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 行情显示格式化工具
 */
public class QuoteFormatter {
    /**
	 * 无风险利率
	 */
	public static double riskFreeRate = 0.04400;
	public static boolean debugMode = false;
	public static final int[] volumeSteps = { 0, 2500, 5000, 100000, 200000, 1000000,
			2000000, 5000000, 10000000, 20000000, 50000000, 99950000 };

	public static final int[] amountSteps = { 0, 10, 50, 100, 200, 500, 1000, 2000,
			5000, 10000, 20000, 50000 };

	/**
	 * Reads the metrics through the application context's resources, so the given context only
	 * serves to reach the application.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		displayMetrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		return displayMetrics;
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
	 * density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	/**
	 * Inverse of dp2px with the same rounding: 30 px at density 2.75 gives 10.91 + 0.5, truncated
	 * to 11 dp.
	 */
	public static int px2dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}
	/**
	 * A fresh Paint with only the size set measures the default typeface; the span from font top
	 * to descent is rounded up and 2 px are added, the same formula drawAlignedText uses when it
	 * gets no usable bottom edge, so keep the two in step.
	 */
	public static int getTextHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	/**
	 * 画文字
	 * 
	 * @param canvas
	 * @param text
	 * @param x1
	 *            左x坐标
	 * @param x2
	 *            右x坐标
	 * @param y1
	 *            上y坐标
	 * @param y2
	 *            下y坐标，不大于y1时按文字高度计算
	 * @param paint
	 */
	public static void drawAlignedText(Canvas canvas, String text, int x1,
			int x2, int y1, int y2, Paint paint) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Ascent is negative, so subtracting it adds the ascent height; the baseline sits half of
		// (box height + ascent height) below y1, which centers the ascent part of the glyphs.
		// Example: y1 = 0, y2 = 40, ascent = -20 gives baseY 30, so glyph tops sit at 10 and the
		// text fills 10..30.
		int baseY = (int) (y2 - y1 - fontMetrics.ascent) / 2 + y1;
		// Without a usable bottom edge the box height is replaced by the getTextHeight formula for
		// this paint, so callers passing 0 as the bottom with a non-negative top get a baseline
		// one text row below y1.
		if (y2 <= y1) {
			baseY = (int) ((int) (Math.ceil(fontMetrics.descent
					- fontMetrics.top) + 2) - fontMetrics.ascent) / 2 + y1;
		}

		// Canvas.drawText reads x according to the paint's alignment, so the anchor is chosen to
		// match: the left edge for LEFT, the right edge for RIGHT and the midpoint for CENTER,
		// keeping the text inside x1..x2 in each case.
		Paint.Align align = paint.getTextAlign();
		if (align == Paint.Align.LEFT) {
			canvas.drawText(text, x1, baseY, paint);
		} else if (align == Paint.Align.RIGHT) {
			canvas.drawText(text, x2, baseY, paint);
		} else if (align == Paint.Align.CENTER) {
			canvas.drawText(text, (x1 + x2) >> 1, baseY, paint);
		}
	}

	/**
	 * 带绝对颜色属性来显示格式化的价格 *
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 * @param nValue
	 *            数值
	 * @param nDecimal
	 *            小数位大小
	 * @param nCompare
	 *            参考值
	 * @param nMaxDecimal
	 *            最大精度
	 * @param nNumUint
	 *            精度
	 * @param paint
	 * @param isRePaint
	 */
	public static void drawColoredValue(Canvas canvas, int x, int y,
			int nValue, int nDecimal, int nCompare, int nMaxDecimal,
			int nNumUint, Paint paint, boolean isRePaint) {
		// Forwards y as the top edge and 0 as the bottom edge, so for a non-negative y the text
		// gets one text-row height starting at y.
		drawColoredValueAt(canvas, x, y, 0, nValue, nDecimal, nCompare,
				nMaxDecimal, nNumUint, paint, isRePaint);
	}

	/**
	 * 带绝对颜色属性来显示格式化的价格 *
	 * 
	 * @param canvas
	 * @param x
	 *            左x坐标
	 * @param x2
	 *            上y坐标
	 * @param y
	 *            下y坐标
	 * @param nValue
	 *            数值
	 * @param nDecimal
	 *            小数位大小
	 * @param nCompare
	 *            参考值
	 * @param nMaxDecimal
	 *            最大精度
	 * @param nNumUint
	 *            精度
	 * @param paint
	 * @param isRePaint
	 */
	public static void drawColoredValueAt(Canvas canvas, int x, int x2,
			int y, int nValue, int nDecimal, int nCompare, int nMaxDecimal,
			int nNumUint, Paint paint, boolean isRePaint) {
		String txt = formatPrice(nValue, nDecimal, nMaxDecimal, nNumUint);
		// With isRePaint the caller's paint color and alignment stay; otherwise the color comes
		// from comparing nValue with nCompare (up color above, down color below, black when equal
		// or when nValue is 0 against a nonzero reference) and alignment is forced to LEFT.
		if (!isRePaint) {
			paint.setColor(getColorByCompareInt(nValue, nCompare));
			paint.setTextAlign(Paint.Align.LEFT);
		}
		// The measured width only supplies the right edge for drawAlignedText; under LEFT
		// alignment the text starts at x. Here the parameter named x2 is the top edge and y the
		// bottom edge.
		int dp = (int) paint.measureText(txt);
		drawAlignedText(canvas, txt, x, x + dp, x2, y, paint);
	}

	public static void drawLeftValue(Canvas canvas, int x, int x2, int nValue,
			int nDecimal, int nCompare, int nMaxDecimal, int nNumUint,
			Paint paint, boolean isRePaint) {
		// Passes x2 as the top edge and 0 as the bottom edge, the same shift as drawColoredValue.
		drawLeftValueAt(canvas, x, x2, 0, nValue, nDecimal, nCompare,
				nMaxDecimal, nNumUint, paint, isRePaint);
	}

	public static void drawLeftValueAt(Canvas canvas, int x, int x2, int y,
			int nValue, int nDecimal, int nCompare, int nMaxDecimal,
			int nNumUint, Paint paint, boolean isRePaint) {
		String txt = formatPrice(nValue, nDecimal, nMaxDecimal, nNumUint);
		// Unlike drawColoredValueAt this never sets the color, so whatever color the paint already
		// has is drawn.
		if (!isRePaint) {
			paint.setTextAlign(Paint.Align.LEFT);
		}

		int dp = (int) paint.measureText(txt);
		drawAlignedText(canvas, txt, x, x + dp, x2, y, paint);

	}

	public static void drawRightValue(Canvas canvas, int x, int x2, int nValue,
			int nDecimal, int nCompare, int nMaxDecimal, int nNumUint,
			Paint paint, boolean isRePaint) {
		// As in drawLeftValue, x2 becomes the top edge and 0 the bottom edge.
		drawRightValueAt(canvas, x, x2, 0, nValue, nDecimal, nCompare,
				nMaxDecimal, nNumUint, paint, isRePaint);
	}

	public static void drawRightValueAt(Canvas canvas, int x, int x2, int y,
			int nValue, int nDecimal, int nCompare, int nMaxDecimal,
			int nNumUint, Paint paint, boolean isRePaint) {
		String txt = formatPrice(nValue, nDecimal, nMaxDecimal, nNumUint);
		if (!isRePaint) {
			paint.setTextAlign(Paint.Align.LEFT);
		}
		int dp = (int) paint.measureText(txt);
		// Right alignment is produced under LEFT alignment by starting one width left of x: for x
		// = 300 and a width of 48 the text spans 252..300. If a repaint keeps RIGHT alignment,
		// drawAlignedText anchors at x, which again ends the text at x.
		drawAlignedText(canvas, txt, x - dp, x, x2, y, paint);
	}

	public static void drawRightRate(Canvas canvas, int x, int x2, int nValue,
			int nCompare, int nRate, boolean display, boolean absolute,
			Paint paint, boolean isRePaint) {
		// nValue is divided by nRate inside formatPercent; with absolute false the sign is
		// dropped, and a ratio rounding to 0 with nCompare 0 gives "----".
		String txt = QuoteFormatter.formatPercent(nValue, nRate, nCompare,
				display, absolute);
		if (!isRePaint) {
			paint.setTextAlign(Paint.Align.RIGHT);
		}

		// Only a right edge x is supplied (left edge 0, bottom 0), so the text ends at x under
		// RIGHT alignment and sits one text row below the top edge x2.
		drawAlignedText(canvas, txt, 0, x, x2, 0, paint);
	}

	public static void drawLeftRate(Canvas canvas, int x, int x2, int nValue,
			int nCompare, int nRate, boolean display, boolean absolute,
			Paint paint, boolean isRePaint) {
		String txt = QuoteFormatter.formatPercent(nValue, nRate, nCompare,
				display, absolute);
		if (!isRePaint) {
			paint.setTextAlign(Paint.Align.RIGHT);
		}

		// RIGHT alignment anchors at the right edge x + width, so the text still begins at x.
		int dp = (int) paint.measureText(txt);
		drawAlignedText(canvas, txt, x, x + dp, x2, 0, paint);
	}

	/**
	 * Parses text through PbSTD.StringToValue, steps it up or down by rateString, clamps at 0 and
	 * prints nDecimal decimals; if text parses to 10.50, a step of 0.01 down with 2 decimals gives
	 * "10.49", and a value of 0 stepped down stays at 0.
	 */
	public static String adjustAndFormat(String text, float rateString,
			boolean upOrDown, int nDecimal) {

		float nValue = PbSTD.StringToValue(text);
		float rate = 0;
		if (upOrDown) {
			rate = nValue + rateString;
		} else {
			rate = nValue - rateString;
		}
		if (rate < 0) {
			rate = 0;
		}
		// The doubled percent sign keeps a literal percent, so nDecimal 3 turns the pattern into
		// "%.3f" before the value is formatted.
		String sDecimalFormat = "%%.%df";
		String pattern = String.format(sDecimalFormat, nDecimal);
		return String.format(pattern, rate);
	}

	/**
	 * Divides by the price unit, which defaults to 10000 when 0: 123400 with unit 10000 gives
	 * 12.34.
	 */
	public static float scaleValue(int value, int nDecimal, int nDataUnit) {
		if (nDataUnit == 0) {
			nDataUnit = 10000;
		}
		return (float) value / nDataUnit;
	}

	public static String formatScaledValue(int nValue, int nDecimal,
			int nDataUnit, boolean showZero) {
		String result = "----";

		// A zero value counts as missing and shows "----" unless showZero is set.
		if (0 == nValue && !showZero) {
			return result;
		}

		if (nDataUnit == 0) {
			nDataUnit = 10000;
		}

		StringBuffer sMiddle = new StringBuffer(); /* 存储计算的值 */

		// With no decimals the value is rounded half away from zero by adding or subtracting half
		// a unit before the truncating division: 125000 over 10000 gives (125000 + 5000) / 10000 =
		// 13, and -125000 gives -13.
		if (nDecimal == 0) {
			int n = ((nValue > 0 ? nDataUnit / 2 : -nDataUnit / 2) + nValue)
					/ nDataUnit;
			result = sMiddle.append(n).toString();
			return result;
		}

		// The length PbSTD.getDataLength reports for the unit picks nWan through
		// PbSTD.getNumberPound, and 10000 is kept when that length is not positive; nValue is
		// rescaled to nWan units and DataToString formats it with nWan as the divisor.
		int iLen = PbSTD.getDataLength(nDataUnit);

		// nWan is a long, so the product nValue * nWan below is computed in long arithmetic rather
		// than int.
		long nWan = 10000;

		if (iLen > 0) {
			nWan = PbSTD.getNumberPound(iLen - 1);
		}
		PbSTD.DataToString(sMiddle, nValue * nWan / nDataUnit, nDecimal, (int) nWan);
		result = sMiddle.toString();
		return result;
	}

	/**
	 * Counts trading minutes elapsed at an HHMMSS time across the HHMM sessions in ho.Start and
	 * ho.End (ho.TradeFields of them), counting a started minute in full and capping at the day's
	 * total.
	 */
	public static int getElapsedTradingMinutes(int nowInMinSecond,
			PbStockRecord ho) {
		// Splitting the time: 101530 gives nowtime 1015 and nowsec 30.
		int nowtime = nowInMinSecond / 100;
		// A last session ending past 2400 crosses midnight; early-morning times are moved onto the
		// same scale by adding 2400, e.g. 0100 becomes 2500 when the last end is 2630, so they
		// compare in order with evening starts.
		if (ho.TradeFields > 0 && ho.End[ho.TradeFields - 1] > 2400
				&& nowtime + 2400 < ho.End[ho.TradeFields - 1]) {
			nowtime += 2400;
		}
		int nowsec = nowInMinSecond % 100;

		int itime = 0;
		int totalTime = getTotalTradingMinutes(ho);

		for (int i = 0; i < ho.TradeFields; i++) {
			// A time before session i starts, or exactly on its start with zero seconds, returns 0
			// at once.
			if ((nowtime < ho.Start[i])
					|| (nowtime == ho.Start[i] && nowsec == 0)) {
				// 尚未进入该交易时段
				return 0;
			} else {
				// Inside session i only the part from its start to now is added and the scan
				// stops: with sessions 0930-1130 and 1300-1500, 101530 adds 45 minutes, and the
				// partial-minute step below makes 46.
				if (nowtime < ho.End[i]) {
					itime += minutesBetween(ho.Start[i], nowtime);
					break;
				} else if ((i + 1 < ho.TradeFields)
						&& (nowtime < (ho.End[i] + ho.Start[i + 1]) >> 1)) {
					//已经超过这个交易时区,但在当前交易时区和下一交易节之间,结束
					itime += minutesBetween(ho.Start[i], ho.End[i]);
					// In the first half of a break the whole of session i counts: with the
					// sessions above, 1200 is below (1130 + 1300) >> 1 = 1215, so 120 minutes
					// result.
					break;
				}
				//继续扫描,把当前交易时区的时间长度加上
				itime += minutesBetween(ho.Start[i], ho.End[i]);
			}
		}

		//累积未满一分钟的时间
		if (nowsec > 0) {
			itime += 1;
		}

		// Times after the last session, or a partial minute added at the very end, never exceed
		// getTotalTradingMinutes.
		if (itime >= totalTime) {
			itime = totalTime;
		}

		return itime;
	}

	/**
	 * 计算两个HHMM格式时间之间相差的分钟数
	 * 
	 * @param startTime
	 *            开始时间(HHMM)
	 * @param endTime
	 *            结束时间(HHMM)
	 * @return 相差的分钟数
	 */
	public static int minutesBetween(int startTime, int endTime) {
		// Hours and minutes are subtracted separately so a negative minute part borrows from the
		// hours: 0945 to 1000 gives 60 - 45 = 15, and 2100 to 2630 gives 5 * 60 + 30 = 330 for a
		// session past midnight.
		int h1 = startTime / 100;
		int h2 = endTime / 100;
		int m1 = startTime % 100;
		int m2 = endTime % 100;
		return (h2 - h1) * 60 + (m2 - m1);
	}

	public static int getTotalTradingMinutes(PbStockRecord ho) {
		// Sessions 0930-1130 and 1300-1500 add up to 240; with no sessions the total is 0.
		int minutes = 0;
		for (int i = 0; i < ho.TradeFields; i++) {
			minutes += minutesBetween(ho.Start[i], ho.End[i]);
		}
		return minutes;
	}

	public static String formatFloatDecimals(float value, int nDecimal,
			int mode) {
		// The decimal count comes from mode: mode 3 builds "%.3f", so 1.23456 prints as 1.235.
		String sDecimalFormat = "%%.%df";
		String pattern = String.format(sDecimalFormat, mode);
		return String.format(pattern, value);
	}

	public static String formatPrice(int nValue, int nDecimal, int nMaxDecimal,
			int nNumUint) {
		String sValue = "----";

		// Zero means no price and shows "----"; negative values go on to formatting.
		if (0 == nValue) {
			return sValue;
		}
		if (nNumUint == 0) {
			nNumUint = 10000;
		}

		// 数值越大，显示的小数位越少
		int mode = 5;
		// Thresholds on the raw value: at least 1e9 gives 1 decimal, 1e8 gives 2, 1e7 gives 3, 1e6
		// gives 4, anything smaller, negative values included, keeps 5.
		if ((nValue) >= 1000000000) {
			mode = 1;
		} else if ((nValue) >= 100000000) {
			mode = 2;
		} else if ((nValue) >= 10000000) {
			mode = 3;
		} else if ((nValue) >= 1000000) {
			mode = 4;
		}

		// nMaxDecimal caps the count: 12345678 starts at 3 and with nMaxDecimal 2 shows 2
		// decimals.
		if (nMaxDecimal <= mode) {
			mode = nMaxDecimal;
		}

		int nShowDecimal = 2;
		// A negative cap leaves the default of 2 decimals, e.g. nMaxDecimal -1.
		if (mode >= 0) {
			if (mode == 0) {
				PbSTD.LongtoString(nValue);
			}
			nShowDecimal = mode;
		}

		// The decimal count and unit go to PbSTD.DataToString, which builds the text.
		sValue = PbSTD.DataToString(nValue, nShowDecimal, nNumUint);

		return sValue;
	}

	public static String formatLongValue(long nValue, int nNumFormat,
			int nDataUnit, int nVolumeUint, boolean bEmpty,
			boolean isTransaction) {
		String ret = "0";
		// With bEmpty set zero shows "0"; otherwise zero flows on and becomes "0" on the plain
		// path, or "----" from appendWanYi or appendScaledKMB on the suffix path.
		if (bEmpty && nValue == 0) {
			return ret;
		} else {
			StringBuffer sMiddle = new StringBuffer(); /* 存储计算的值 */
			// The plain path rounds by adding half a unit (unit defaults to 100) before dividing:
			// 123456 becomes 1235, while -123456 gives (50 - 123456) / 100 = -1234; only the
			// magnitude is appended so the sign is added once at the end.
			if (!isTransaction) {
				if (nDataUnit <= 0) {
					nDataUnit = 100;
				}
				nValue = (nDataUnit / 2 + nValue) / nDataUnit;
				sMiddle.append(nValue < 0 ? -nValue : nValue);
			} else {
				// Callers in this class pass the market ID as nNumFormat; 3 selects K/M/B on the
				// undivided value, anything else divides by the unit and uses 万/亿 with nVolumeUint
				// as the digit budget.
				if (nNumFormat != 3) {
					// 单位为万、亿
					if (nDataUnit <= 0) {
						nDataUnit = 100;
					}
					nValue = (nDataUnit / 2 + nValue) / nDataUnit;
					appendWanYi(nValue, nVolumeUint, sMiddle);

				} else {
					appendScaledKMB(nValue, nVolumeUint, sMiddle);
				}
			}

			// The append helpers only receive the magnitude, so the minus sign is inserted at
			// position 0 after any unit suffix, ahead of digits and suffix alike.
			if (nValue < 0) {
				sMiddle.insert(0, "-"); /* "-"放值前面 */
			}
			ret = sMiddle.toString();
			return ret;
		}
	}

	public static String formatLongScaled(long nValue, int nNumFormat,
			int nDataUnit, int nVolumeUint, boolean blankZero,
			boolean isTransaction) {
		String result;
		if (blankZero && nValue == 0) {
			result = "0";
			return result;
		}

		// For format 3 the value is divided by the unit here, since the K/M/B path of
		// formatLongValue does not divide; the calls in this class pass unit 1, where the half
		// unit 1 / 2 is 0 and the value is unchanged.
		if (nNumFormat == 3) {
			if (nDataUnit <= 0) {
				nDataUnit = 100;
			}
			nValue = (nDataUnit / 2 + nValue) / nDataUnit;
		}

		result = formatLongValue(nValue, nNumFormat, nDataUnit, nVolumeUint,
				blankZero, isTransaction);

		return result;
	}

	public static String getFieldTextOf(PbStockRecord ho, int field) {
		return getFieldTextWithCompare(ho, field, null);
	}

	public static String getFieldString(int field, PbStockRecord selectRecord) {
		String text = "";
		// A missing record or quote part gives an empty string rather than the dash.
		if (selectRecord == null || selectRecord.HQRecord == null) {
			return text;
		}
		// Only field 5 is formatted, and the reference price from MarketTypeUtil replaces a last
		// price of 0; every other field shows "----".
		switch (field) {
			case 5:
				int nActivePx = selectRecord.HQRecord.nLastPrice == 0 ? MarketTypeUtil.getReferencePrice(selectRecord)
						: selectRecord.HQRecord.nLastPrice;
				text = QuoteFormatter.formatPrice(nActivePx,
						nActivePx, selectRecord.PriceDecimal,
						selectRecord.PriceRate);
				break;
			default:
				text = "----";
		}
		return text;
	}

	/**
	 * Formats the field with formatPrice and parses the text back with PbSTD.StringToValue, so the
	 * number carries formatPrice's decimal rounding; a missing record or an unknown field sends ""
	 * to the parser, and a zero price sends "----".
	 */
	public static float getFieldValue(int field, PbStockRecord selectRecord) {
		String text = "";
		if (selectRecord == null || selectRecord.HQRecord == null) {
			return PbSTD.StringToValue(text);
		}

		int nActivePx;

		switch (field) // FieldIDs
		{
			case 1:
				text = QuoteFormatter
						.formatPrice(
								(int) selectRecord.HQRecord.nLastClose,
								(int) selectRecord.HQRecord.nLastPrice,
								selectRecord.PriceDecimal, selectRecord.PriceRate);
				break;

			case 2:
				text = QuoteFormatter.formatPrice(
						selectRecord.HQRecord.nOpenPrice,
						(int) selectRecord.HQRecord.nLastPrice,
						selectRecord.PriceDecimal, selectRecord.PriceRate);
				break;

			case 3:
				text = QuoteFormatter.formatPrice(
						selectRecord.HQRecord.nHighPrice,
						(int) selectRecord.HQRecord.nLastPrice,
						selectRecord.PriceDecimal, selectRecord.PriceRate);
				break;

			case 4:
				text = QuoteFormatter.formatPrice(
						selectRecord.HQRecord.nLowPrice,
						(int) selectRecord.HQRecord.nLastPrice,
						selectRecord.PriceDecimal, selectRecord.PriceRate);
				break;

			case 5:
				nActivePx = selectRecord.HQRecord.nLastPrice == 0 ? MarketTypeUtil.getReferencePrice(selectRecord)
						: selectRecord.HQRecord.nLastPrice;
				text = QuoteFormatter.formatPrice(nActivePx,
						nActivePx, selectRecord.PriceDecimal,
						selectRecord.PriceRate);
				break;

			case 17:
				// 涨跌，现价-参考价
				nActivePx = MarketTypeUtil.getReferencePrice(selectRecord);
				// The reference price replaces a last price of 0, so an untraded record gives a
				// difference of 0, which formatPrice shows as "----".
				int nCurrent2 = selectRecord.HQRecord.nLastPrice == 0 ? nActivePx
						: selectRecord.HQRecord.nLastPrice;
				text = QuoteFormatter.formatPrice((int) (nCurrent2 - nActivePx),
						(int) nCurrent2, selectRecord.PriceDecimal,
						selectRecord.PriceRate);
				break;

			case 32:
				// 带符号的涨跌
				nActivePx = MarketTypeUtil.getReferencePrice(selectRecord);
				int nCurrent3 = selectRecord.HQRecord.nLastPrice == 0 ? nActivePx
						: selectRecord.HQRecord.nLastPrice;
				text = QuoteFormatter.formatPrice((int) (nCurrent3 - nActivePx),
						(int) nCurrent3, selectRecord.PriceDecimal,
						selectRecord.PriceRate);
				// The plus sign tests nLastPrice itself; when it is 0 the difference formatted
				// above is 0 and the text is already "----".
				if ((selectRecord.HQRecord.nLastPrice - nActivePx > 0)) {
					text = "+" + text;
				}
				break;

			case 70:// 涨停价
				text = QuoteFormatter.formatPrice(
						(int) selectRecord.HQRecord.nUpperLimit,
						(int) selectRecord.HQRecord.nUpperLimit,
						selectRecord.PriceDecimal, selectRecord.PriceRate);
				break;

			case 71:// 跌停价
				text = QuoteFormatter.formatPrice(
						(int) selectRecord.HQRecord.nLowerLimit,
						(int) selectRecord.HQRecord.nLowerLimit,
						selectRecord.PriceDecimal, selectRecord.PriceRate);
				break;

			case 72:// 买入价格1
				text = QuoteFormatter.formatPrice(
						(int) selectRecord.HQRecord.buyPrice[0], 0,
						selectRecord.PriceDecimal, selectRecord.PriceRate);
				break;

			case 73:// 卖出价1
				text = QuoteFormatter.formatPrice(
						(int) selectRecord.HQRecord.sellPrice[0], 0,
						selectRecord.PriceDecimal, selectRecord.PriceRate);
				break;
		}

		return PbSTD.StringToValue(text);
	}

	public static int appendScaledDigits(int which, int maxDigit, double value,
			StringBuffer sb) {
		// Clears the buffer first, so the raw digits appendWanYi appended are discarded before the
		// scaled value is written.
		sb.delete(0, sb.length()); /* 清空 */
		// The value is multiplied by 10000 and truncated to long for DataToString with 2 decimals.
		PbSTD.DataToString(sb, (long) (value * 10000), 2, 0);
		int iLen = sb.length();
		// The last three characters are treated as the point and two decimals, so iLen - 3 counts
		// integer digits; while they exceed maxDigit below level 2, the value moves up one level
		// (divided by 10000), and one digit is given up only when leaving level 0.
		if (maxDigit < iLen - 3 && which < 2) {
			// 位数超过长度，且单位还没升到最大，继续换算
			which = appendScaledDigits(which + 1, which == 0 ? maxDigit - 1
					: maxDigit, value / 10000.0, sb);
		} else {
			// nDigit is the room left beyond the integer part: one character for the point plus
			// the possible decimals.
			int nDigit = maxDigit - iLen + 3;
			// With no room the value moves up another level; this retry has no level check, which
			// is how level 3 (万亿) can be reached.
			if (nDigit < 1) {
				// 整数位数太多，缩小再试
				which = appendScaledDigits(which + 1, maxDigit, value / 10000.0,
						sb);
			} else if (nDigit == 1) {
				// 只能显示整数
				sb.delete(0, sb.length()); /* 清空 */
				// Room for the integer part only: the value is rounded half up to a whole number,
				// e.g. 12.6 becomes 13.
				sb.append((long) (value + 0.5)); // 四舍五入
			} else {
				// 正常显示，小数位最多两位
				nDigit--;
				if (nDigit < 0) {
					nDigit = 0;
				} else if (nDigit > 2) {
					nDigit = 2;
				}
				sb.delete(0, sb.length()); /* 清空 */
				PbSTD.DataToString(sb, (long) (value * 10000), nDigit, 0);
			}
		}

		return which;
	}

	/**
	 * Appends v, with a 万, 亿 or 万亿 suffix for the level appendScaledDigits returns, and returns
	 * that level (0 when the raw digits fit and v is below 10000).
	 */
	public static int appendWanYi(long v, int maxDigit, StringBuffer sb) {
		int which = 0;
		// On zero it appends "----" and returns the buffer length rather than a level.
		if (v == 0) {
			sb.append("----");
			return sb.length();
		}
		// A negative value is handled as its magnitude with one digit fewer, leaving room for the
		// minus sign formatLongValue adds.
		if (v < 0) {
			return appendWanYi(-v, maxDigit - 1, sb);
		}

		sb.append(v);
		// Any value of 10000 or more is rescaled even when its digits fit: with maxDigit 6,
		// 123456789 (9 digits) goes on as 12345.6789 at level 1 with 5 digits of room.
		if (maxDigit < sb.length() || v >= 10000) {
			// 数值越界，需要进行单位换算
			which = appendScaledDigits(1, maxDigit - 1, v / 10000.0, sb);
			if (which == 1) {
				sb.append("万");
			} else if (which == 2) {
				sb.append("亿");
			} else if (which == 3) {
				sb.append("万亿");
			}
		}

		return which;
	}

	/**
	 * Recurses by factors of 1000 up to level 3, giving up one digit only when leaving level 0,
	 * and returns the level reached so appendScaledKMB can pick the suffix.
	 */
	public static int appendScaledK(int which, int maxDigit, double value,
			StringBuffer sb) {
		int iLen = PbSTD.getDataLength((long) value);
		// Scaling continues while the length getDataLength reports exceeds maxDigit or the value
		// is still 1000 or more.
		if (maxDigit < iLen || value >= 1000) {
			// 需要缩放到下一单位
			if (which == 0) {
				maxDigit--;
			}
			if (which < 3) {
				which = appendScaledK(which + 1, maxDigit, value / 1000, sb);
			}
		} else {
			int nDigit = maxDigit - iLen;
			// At levels 2 and 3 two characters of room or fewer give one decimal and more give
			// two; level 1 (K) appends the truncated whole part, e.g. 12.9 thousand as 12.
			if (which > 1 && nDigit <= 2) {
				PbSTD.DataToString(sb, (long) (value * 10000), 1, 0);
			} else if (which > 1 && nDigit > 2) {
				PbSTD.DataToString(sb, (long) (value * 10000), 2, 0);
			} else {
				sb.append((long) value);
			}
		}

		return which;
	}

	/**
	 * Values under 10000 whose length is below maxDigit are appended raw; anything else starts at
	 * level 1 with v / 1000 and one digit fewer, and the returned level picks K, M or B.
	 */
	public static int appendScaledKMB(long v, int maxDigit, StringBuffer sb) {
		int which = 0;
		if (v == 0) {
			sb.append("----");
			return sb.length();
		}
		if (v < 0) {
			// A negative value is handled as its magnitude with one digit fewer; formatLongValue
			// adds the sign.
			return appendScaledKMB(-v, maxDigit - 1, sb);
		}
		int iLen = PbSTD.getDataLength(v);
		if (maxDigit > iLen && v < 10000) {
			sb.append(v);
		} else {
			which = appendScaledK(1, maxDigit - 1, v / 1000.0, sb);
			if (which == 1) {
				sb.append("K");
			} else if (which == 2) {
				sb.append("M");
			} else if (which == 3) {
				sb.append("B");
			}
		}

		return which;
	}

	/**
	 * 计算value/base的万分比，四舍五入；base为0时返回0
	 * 
	 * @param value
	 * @param base
	 * @return
	 */
	public static int calcRatioTenThousandths(int value, int base) {
		if (base == 0) {
			return 0;
		}
		// Multiplies in double before dividing and rounds half away from zero: 123 of 1000 gives
		// 1230, and -5 of 3 gives -16666.67 - 0.5, truncated to -16667.
		return (int) ((value > 0 ? 0.5 : -0.5) + value * 10000.0 / base);
	}

	public static String formatPercent(int value, int base, int nCompare,
			boolean showPercent, boolean absolute) {
		String result = "";
		int iRet = calcRatioTenThousandths(value, base);

		// A ratio rounding to 0 shows "----" only when nCompare is also 0; fields 23 and 24 pass
		// the current price there, so a traded but unchanged price still gets a formatted zero.
		if (iRet == 0 && nCompare == 0) {
			result = "----";
			return result;
		}

		if (!absolute && iRet < 0) {
			iRet = -iRet;
		}
		// iRet is in hundredths of a percent (1230 means 12.30%); it is widened to long and scaled
		// by 100 before PbSTD.DataToString formats it with 2 decimals.
		StringBuffer sBuf = new StringBuffer();

		if (iRet >= 1000 && iRet <= -1000) {
			PbSTD.DataToString(sBuf, iRet * 100L, 1, 0);
		} else {
			PbSTD.DataToString(sBuf, iRet * 100L, 2, 0);
		}

		if (showPercent) {
			sBuf.append("%"); /* 拼接百分号 */
		}

		result = sBuf.toString();
		return result;
	}

	// 除以比例
	public static double divideByScale(double up, double down) {
		// The 10000 factor scales down before dividing: volume 5000000 over FlowCapital 100000
		// gives 5e6 / 1e9 = 0.005; a zero denominator gives 0, which formatPercentValue shows as
		// "----".
		if (down != 0) {
			return up / (10000 * down);
		} else {
			return 0;
		}
	}

	public static String formatRatioPercent(double up, double down,
			boolean showPercent) {
		double value = divideByScale(up, down);
		return formatPercentValue(value, showPercent);
	}

	public static String formatPercentValue(double value, boolean showPercent) {
		String result = "";

		if (value == 0) {
			result = "----";
			return result;
		}
		StringBuffer sBuf = new StringBuffer();
		// Multiplies by 100 for a percent with two decimals: 0.005 prints as 0.50.
		sBuf.append(String.format("%.2f", value * 100));

		if (showPercent) {
			sBuf.append("%"); /* 拼接百分号 */
		}

		result = sBuf.toString();
		return result;
	}

	public static String formatRatioOrDash(double up, double down) {
		// A zero denominator shows "----", and formatTwoDecimals also dashes any ratio at or below
		// 0, so a negative earnings or asset figure never yields a negative ratio; 12.5 over 0.5
		// prints 25.00.
		if (down == 0) {
			return "----";
		}

		double value = up / down;
		return formatTwoDecimals(value);
	}

	public static String formatTwoDecimals(double value) {
		if (value <= 0) {
			return "----";
		}
		StringBuffer sBuf = new StringBuffer();
		sBuf.append(String.format("%.2f", value));
		return sBuf.toString();
	}

	public static String formatPercentInt(int value, boolean showPercent) {
		String result = "";

		if (value == 0) {
			result = "----";
			return result;
		}

		StringBuffer sBuf = new StringBuffer();
		// value is in hundredths of a percent like formatPercent's ratio (700 means 7.00%) and is
		// widened to long before the multiply by 100.
		PbSTD.DataToString(sBuf, value * 100L, 2, 0);
		if (showPercent) {
			sBuf.append("%"); /* 拼接百分号 */
		}

		result = sBuf.toString();
		return result;
	}

	public static int getColorForSignFloat(float value) {
		// Comparing with 0 leaves only the sign: positive is up, negative down, zero black.
		return QuoteFormatter.getColorByCompare(value, 0);
	}

	public static int getColorByCompare(float value, float compare) {
		int color = Color.BLACK;
		// A zero value against a nonzero reference counts as missing data and stays black instead
		// of taking the down color; equal values are black too.
		if (value == 0 && compare != 0) {
		} else if (value > compare) {
			color = ColorConfig.upColor;
		} else if (value < compare) {
			color = ColorConfig.downColor;
		}
		return color;
	}

	public static int getColorForSignInt(int value) {
		return QuoteFormatter.getColorByCompareInt(value, 0);
	}

	/**
	 * Integer form of getColorByCompare with the same three outcomes.
	 */
	public static int getColorByCompareInt(int value, int compare) {
		int color = Color.BLACK;
		if (value == 0 && compare != 0) {
		} else if (value > compare) {
			color = ColorConfig.upColor;
		} else if (value < compare) {
			color = ColorConfig.downColor;
		}
		return color;
	}

	public static String formatDateString(String dateStr) {
		// Only strings of 8 or more characters are rewritten, with dashes after the fourth and
		// sixth; characters past the eighth stay attached to the day, shorter strings come back
		// unchanged, and a null string throws NullPointerException.
		if (dateStr.length() >= 8) { // 格式YYYYMMDD 返回格式YYYY-MM-DD
			StringBuffer sb = new StringBuffer();
			sb.append(dateStr.substring(0, 4)).append("-");
			sb.append(dateStr.substring(4, 6)).append("-");
			dateStr = sb.append(dateStr.substring(6)).toString();
		}
		return dateStr;
	}

	/**
	 * 日期转换
	 * 
	 * @param value 格式：  yyyyMMdd
	 * @return 返回格式:  yyyy-M-d
	 */
	public static String intToDateString(int value) {
		// Splits by integer division and remainder without zero padding, so a month or day below
		// 10 prints as a single digit.
		StringBuffer sb = new StringBuffer();
		sb.append(value / 10000).append("-");
		sb.append((value / 100) % 100).append("-");
		sb.append(value % 100);
		return sb.toString();
	}

	/**
	 * @param yyyymmdd
	 * @return 今天到指定日期的时间，供期权定价使用
	 */
	public static double toTimestampDouble(int yyyymmdd) {

		Calendar currentCalendar = Calendar.getInstance();

		int year_now = currentCalendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1 so both dates use 1-based months; today follows
		// the device's default time zone, and the year fraction itself comes from
		// OptionPricing.yearsBetween.
		int month_now = currentCalendar.get(Calendar.MONTH) + 1;
		int day_now = currentCalendar.get(Calendar.DAY_OF_MONTH);

		int year_hm = yyyymmdd / 10000;
		int month_hm = (yyyymmdd / 100) % 100;
		int day_hm = (yyyymmdd) % 100;

		double dRet = OptionPricing.yearsBetween(year_now, month_now, day_now,
				year_hm, month_hm, day_hm);
		return dRet;
	}

	/**
	 *
	 * @param yyyymmdd
	 * @return 今天到指定日期的天数
	 */
	public static int toDayCount(int yyyymmdd) {

		Calendar currentCalendar = Calendar.getInstance();

		int year_now = currentCalendar.get(Calendar.YEAR);
		int month_now = currentCalendar.get(Calendar.MONTH) + 1;
		int day_now = currentCalendar.get(Calendar.DAY_OF_MONTH);

		int year_hm = yyyymmdd / 10000;
		int month_hm = (yyyymmdd / 100) % 100;
		int day_hm = (yyyymmdd) % 100;
		// Same date split as toTimestampDouble, with the day count from OptionPricing.daysBetween.
		int dRet = OptionPricing.daysBetween(year_now, month_now, day_now,
				year_hm, month_hm, day_hm);
		return dRet;
	}

	/**
	 *
	 * @param yyyymmdd
	 * @return 是否与今天同年同月且不早于今天
	 */
	public static boolean isDateNotPast(int yyyymmdd) {

		Calendar currentCalendar = Calendar.getInstance();
		int year_now = currentCalendar.get(Calendar.YEAR);
		int month_now = currentCalendar.get(Calendar.MONTH) + 1;
		int day_now = currentCalendar.get(Calendar.DAY_OF_MONTH);

		int year_hm = yyyymmdd / 10000;
		int month_hm = (yyyymmdd / 100) % 100;
		int day_hm = (yyyymmdd) % 100;

		// True only inside the current year and month: a day in a later month returns false.
		return (year_now == year_hm && month_now == month_hm
				&& day_now <= day_hm
		);
	}

	/**
	 * 获取字段按精度换算后的数值
	 *
	 * @param ho
	 *            股票数据
	 * @param field
	 *            字段ID
	 * @return 数值
	 */
	public static float getFieldScaledValue(PbStockRecord ho, int field) {
		float value = 0.0f;
		// Fields 1 to 5 (last close, open, high, low, last) are divided by PriceRate through
		// scaleValue; a missing record or quote part, or any other field, gives 0.
		if (ho != null && ho.HQRecord != null) {
			switch (field) {
				case 1:
					value = scaleValue(ho.HQRecord.nLastClose, ho.PriceDecimal, ho.PriceRate);
					break;
				case 2:
					value = scaleValue(ho.HQRecord.nOpenPrice, ho.PriceDecimal, ho.PriceRate);
					break;
				case 3:
					value = scaleValue(ho.HQRecord.nHighPrice, ho.PriceDecimal, ho.PriceRate);
					break;
				case 4:
					value = scaleValue(ho.HQRecord.nLowPrice, ho.PriceDecimal, ho.PriceRate);
					break;
				case 5:
					value = scaleValue(ho.HQRecord.nLastPrice, ho.PriceDecimal, ho.PriceRate);
					break;
				default:
					break;
			}
		}
		return value;
	}

	/**
	 * 获取指定字段文本
	 *
	 * @param ho
	 * @param field
	 * @return
	 */
	public static String getFieldTextWithBase(PbStockRecord ho, int field,
											   PbStockRecord compareHo, PbStockBaseInfoRecord shareholdsRecord) {
		String text = "----";
		if (ho == null) {
			return text;
		}

		// Base-info fields, 400 included, go to getBaseFieldText, the only route that uses the
		// shareholding record.
		switch (field) {
			case 15: // 换手[公共代码][基础数据]
			case 16: // 市盈(静)[公共代码][基础数据]
			case 25: // 振幅[公共代码][基础数据]
			case 26:// 市净[公共代码][基础数据]
			case 80:// 流通股[公共代码][基础数据]
			case 83:// 总股本[公共代码][基础数据]
			case 84:// 流通市值[公共代码][基础数据]
			case 85:// 总市值[公共代码][基础数据]
			case 87:// 每股净资产[公共代码][基础数据]
			case 400:
				text = getBaseFieldText(ho, shareholdsRecord, field);
				break;
			default:
				// Block, Hong Kong and non-stock markets use getFieldTextWithCompare with
				// compareHo; stock markets use getBaseFieldText, whose default branch calls
				// getFieldTextWithCompare with a null compare record, so compareHo does not reach
				// those fields.
				if (!MarketTypeUtil.isBlockMarket(ho.MarketID)
						&& !MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag)) {
					if (!MarketTypeUtil.isStockMarket(ho.MarketID)) {
						text = getFieldTextWithCompare(ho, field, compareHo);
					} else {
						text = getBaseFieldText(ho, shareholdsRecord, field);
					}
				} else {
					text = getFieldTextWithCompare(ho, field, compareHo);
				}
				break;
		}

		return text;
	}

	/**
	 * 获取指定字段文本
	 *
	 * @param ho
	 * @param shareholdsRecord
	 * @param field
	 * @return
	 */
	public static String getBaseFieldText(PbStockRecord ho,
											 PbStockBaseInfoRecord shareholdsRecord, int field) {
		// Passes showEx false, so market values (84, 85) take formatLongValue's plain rounding
		// path and print as bare integers.
		return getBaseFieldTextEx(ho, shareholdsRecord, field, false);
	}

	public static String getBaseFieldTextEx(PbStockRecord ho,
												PbStockBaseInfoRecord shareholdsRecord, int field,
												boolean showEx) {
		// Starts empty, so fields 15, 25, 80, 83, 84 and 85 return "" when the quote part is
		// missing.
		String text = "";

		if (ho == null) {
			text = "----";
			return text;
		}

		switch (field) {
			case 15: // 换手[公共代码][基础数据]
				if (ho.HQRecord != null) {
					if (shareholdsRecord == null) {
						text = "----";
					} else {
						// Turnover is volume / (10000 * FlowCapital) through formatRatioPercent,
						// two decimals with a percent sign.
						text = QuoteFormatter.formatRatioPercent(
								ho.HQRecord.volume,
								shareholdsRecord.FlowCapital, true);
					}
				}
				break;
			case 16: // 市盈(静)[公共代码][基础数据]
				if ((shareholdsRecord != null)
						&& !MarketTypeUtil.isIndex(ho.MarketID, ho.GroupFlag)) {
					// Static P/E is the scaled last price over ForecastAvgProfit;
					// getFieldScaledValue reads nLastPrice directly, so an untraded price of 0
					// also ends as "----".
					text = QuoteFormatter.formatRatioOrDash(
							getFieldScaledValue(ho, 5),
							shareholdsRecord.ForecastAvgProfit);
				} else {
					text = "----";
				}
				break;
			case 25: // 振幅
				if (ho.HQRecord != null) {
					// Amplitude is two ratios against the reference price, each rounded, then
					// subtracted: reference 100000, high 105000 and low 98000 give 500 - (-200) =
					// 700 hundredths of a percent; a reference of 0 makes both ratios 0, shown as
					// "----".
					int nActivePx = MarketTypeUtil.getReferencePrice(ho);
					int nAmplitude = QuoteFormatter.calcRatioTenThousandths(
							(ho.HQRecord.nHighPrice - nActivePx), nActivePx);
					int nLittleAmp = QuoteFormatter.calcRatioTenThousandths(
							(ho.HQRecord.nLowPrice - nActivePx), nActivePx);
					text = QuoteFormatter.formatPercentInt(nAmplitude
							- nLittleAmp, true);
				}
				break;
			case 26: // 市净率[公共代码][基础数据]
				if ((shareholdsRecord != null)
						&& !MarketTypeUtil.isIndex(ho.MarketID, ho.GroupFlag)) {
					// P/B divides the scaled last price by AvgNetAssets, with the same dash rules
					// as P/E.
					text = QuoteFormatter.formatRatioOrDash(
							getFieldScaledValue(ho, 5),
							shareholdsRecord.AvgNetAssets);
				} else {
					text = "----";
				}
				break;

			case 80: // 流通股[公共代码][基础数据]
				if (ho.HQRecord != null) {
					if (shareholdsRecord == null) {
						text = "----";
					} else {
						// The share count is multiplied by 10000 and truncated to long, e.g.
						// FlowCapital 12345.6 becomes 123456000, then formatted with the market ID
						// as number format, unit 1, a 6-digit budget and the suffix path.
						int scale = 10000;
						double value = shareholdsRecord.FlowCapital;
						long dValue = (long) (value * scale);
						text = QuoteFormatter.formatLongScaled(dValue,
								ho.HQRecord.MarketID, 1, 6, false, true);
					}
				}
				break;
			case 83: // 总股本[公共代码][基础数据]
				if (ho.HQRecord != null) {
					if (shareholdsRecord == null) {
						text = "----";
					} else {
						int scale = 10000;
						double value = shareholdsRecord.TotalCapital;
						long dValue = (long) (value * scale);
						text = QuoteFormatter.formatLongScaled(dValue,
								ho.HQRecord.MarketID, 1, 6, false, true);
					}
				}
				break;

			case 84: // 流通市值[公共代码][基础数据](流通股*最新)
				if (ho.HQRecord != null) {
					int market = ho.MarketID;
					if ((shareholdsRecord == null)
							|| MarketTypeUtil.isIndex(market, ho.GroupFlag)) {
						text = "----";
					} else {
						// Uses the parsed price from getFieldValue, which takes the reference
						// price when there has been no trade; showEx chooses between the suffix
						// path and a bare integer.
						double lastPrice = getFieldValue(5, ho);
						int scale = 10000;
						double value = shareholdsRecord.FlowCapital;
						value *= lastPrice;
						long dValue = (long) (value * scale);
						text = QuoteFormatter.formatLongScaled(dValue,
								ho.HQRecord.MarketID, 1, 6, false,
								showEx);
					}
				}
				break;

			case 85: // 总市值[公共代码][基础数据](总股本*最新)
				if (ho.HQRecord != null) {
					int market = ho.MarketID;
					if ((shareholdsRecord == null)
							|| MarketTypeUtil.isIndex(market, ho.GroupFlag)) {
						text = "----";
					} else {
						double lastPrice = getFieldValue(5, ho);
						int scale = 10000;
						double value = shareholdsRecord.TotalCapital;
						value *= lastPrice;
						long dValue = (long) (value * scale);
						text = QuoteFormatter.formatLongScaled(dValue,
								ho.HQRecord.MarketID, 1, 6, false,
								showEx);
					}
				}
				break;

			case 87: // 每股净资产[公共代码][基础数据]
				if ((shareholdsRecord == null)
						|| MarketTypeUtil.isIndex(ho.MarketID, ho.GroupFlag)) {
					text = "----";
				} else {
					// The stored net assets per share is shown as is with two decimals.
					text = String.format("%.2f", shareholdsRecord.AvgNetAssets);
				}
				break;
			case 400:
				// The scaled last price times the fixed factor 1.17, with two decimals.
				text = String.format("%.2f", getFieldScaledValue(ho, 5) * 1.17);
				break;

			default:
				text = getFieldTextWithCompare(ho, field, null);
				break;
		}

		return text;
	}

	/**
	 * 获取字段数值对应的绘制文本
	 *
	 * @param ho
	 *            股票数据
	 * @param field
	 *            字段ID
	 * @return 绘制文本
	 */
	public static String getFieldTextWithCompare(PbStockRecord ho, int field,
												 PbStockRecord compareHo) {
		return getFieldTextFull(ho, field, compareHo, false);
	}

	/**
	 * ho must not be null, since several branches read it unchecked. once is passed as
	 * isTransaction for fields 8, 41, 60, 61, 305 and 306, choosing the suffix path; fields 62 and
	 * 75 always use it and field 6 never does. An unknown field, or most quote fields with no
	 * HQRecord, return "".
	 */
	public static String getFieldTextFull(PbStockRecord ho, int field,
										  PbStockRecord compareHo, boolean once) {
		String text = "";

		int nActivePx;
		int nCurrent;

		switch (field) {
			case 1:
				// Prices 1 to 5 pass showZero false, so a zero price shows "----".
				if (null != ho.HQRecord) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nLastClose, ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;

			case 2:
				if (null != ho.HQRecord) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nOpenPrice, ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;

			case 3:
				if (null != ho.HQRecord) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nHighPrice, ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;

			case 4:
				if (null != ho.HQRecord) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nLowPrice, ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;

			case 5:
				if (null != ho.HQRecord) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nLastPrice, ho.PriceDecimal,
							ho.PriceRate, false);
				} else {
					text = "----";
				}
				break;

			case 6:
				if (null != ho.HQRecord) {
					// Volume is rounded by VolUnit on the plain path and printed as a bare
					// integer.
					text = QuoteFormatter.formatLongValue((long) ho.HQRecord.volume,
							ho.HQRecord.MarketID, ho.VolUnit, 6, false,
							false);
				}
				break;

			case 7:
				if (null != ho.HQRecord) {
					// Amount takes the suffix path with unit 1 and a 6-digit budget.
					text = QuoteFormatter.formatLongScaled(
							(long) (ho.HQRecord.amount), ho.HQRecord.MarketID, 1, 6, false, true);
				}
				break;

			case 8:
				if (null != ho.HQRecord) {
					text = QuoteFormatter.formatLongValue(
							(long) (ho.HQRecord.nCurrentVolume),
							ho.HQRecord.MarketID, ho.VolUnit, 6, false, once);
				}
				break;

			case 9:
				text = String.valueOf(ho.MarketID);
				break;

			case 10:
				// 代码
				if (MarketTypeUtil.isBlockMarket(ho.MarketID)
						|| MarketTypeUtil.isSector(ho.MarketID, ho.GroupFlag)
						|| MarketTypeUtil.isBlock(ho.MarketID, ho.GroupFlag)
						|| MarketTypeUtil.isIndex(ho.MarketID, ho.GroupFlag)) {
					text = ho.ContractID;
				} else {
					if (ho.ExchContractID != null
							&& !ho.ExchContractID.isEmpty()) { // 交易所合约号
						text = ho.ExchContractID;
					} else {
						text = ho.ContractID;
					}
				}
				break;

			case 12:
			case 22: // 名称
				text = ho.ContractName;
				break;

			case 14: // 量比
				if (null != ho.HQRecord) {
					text = "----";
					if (ho.HQRecord.Avg5Volume > 0) {
						int totalTime;
						// nUpdateTime is divided by 1000 to give the HHMMSS value
						// getElapsedTradingMinutes splits.
						totalTime = getElapsedTradingMinutes(
								ho.HQRecord.nUpdateTime / 1000, ho);
						if (totalTime > 0) {
							// Projects volume per elapsed minute over the whole day and divides by
							// Avg5Volume: 240 session minutes, 60 elapsed, volume 600000 and
							// Avg5Volume 1000000 give 240 * 10000 / 1000000 = 2.40; the two guards
							// keep both divisors above 0, leaving "----".
							float vr = (float) (((float) getTotalTradingMinutes(ho) * (ho.HQRecord.volume / totalTime)) / ho.HQRecord.Avg5Volume);
							text = String.format("%.2f", vr);
						}
					}
				}
				break;

			case 17: // 涨跌
				if (ho.HQRecord != null) {
					nActivePx = MarketTypeUtil.getReferencePrice(ho);
					// The reference replaces a last price of 0, so an untraded change is 0 and
					// shows "----".
					nCurrent = 0 == ho.HQRecord.nLastPrice ? nActivePx : ho.HQRecord.nLastPrice;
					text = QuoteFormatter.formatScaledValue(
							(int) (nCurrent - nActivePx), ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;

			case 18: // 均价
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nAveragePrice, ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;

			case 23: // 涨幅
				if (ho.HQRecord != null) {
					nActivePx = MarketTypeUtil.getReferencePrice(ho);
					// The current price goes in as nCompare, so only a record with no price at all
					// gets the dash.
					nCurrent = 0 == ho.HQRecord.nLastPrice ? nActivePx
							: ho.HQRecord.nLastPrice;
					int nDiff = nCurrent - nActivePx;
					text = QuoteFormatter
							.formatPercent(nDiff, nActivePx, nCurrent, true,
									true);
				}
				break;

			case 24: // 带符号的涨幅
				if (ho.HQRecord != null) {
					nActivePx = MarketTypeUtil.getReferencePrice(ho);
					int nCurrent2 = 0 == ho.HQRecord.nLastPrice ? nActivePx
							: ho.HQRecord.nLastPrice;
					int nDiff = nCurrent2 - nActivePx;
					text = QuoteFormatter
							.formatPercent(nDiff, nActivePx, nCurrent2, true,
									true);
					// A negative change already carries its minus sign because absolute is true,
					// so only positives get "+".
					if (nDiff > 0) {
						text = "+" + text;
					}
				}
				break;

			case 25: // 振幅
				if (ho.HQRecord != null) {
					nActivePx = MarketTypeUtil.getReferencePrice(ho);
					// Amplitude here is (high - low) over the reference; a reference of 0 gives
					// ratio 0 and nCompare 0, so "----".
					text = QuoteFormatter.formatPercent(ho.HQRecord.nHighPrice - ho.HQRecord.nLowPrice, nActivePx, nActivePx,
							true, true);
				}
				break;
			case 27:// 五分钟涨速
				if (MarketTypeUtil.isIndex(ho.MarketID, ho.GroupFlag)) {
					text = "----";
					break;
				}
				if (ho.HQRecord != null) {
					// Min5UpRate is printed as is with two decimals and a literal percent sign.
					text = String.format("%.2f%%", ho.HQRecord.Min5UpRate);
				}
				break;
			case 31:// 结算价
				int nActivePx3 = MarketTypeUtil.getReferencePrice(ho);
				if (null != ho.HQRecord) {
					// When the reference price is 0 a zero settlement shows "----"; otherwise
					// showZero is true and a zero settlement is formatted instead of dashed.
					if (nActivePx3 == 0) {
						text = QuoteFormatter.formatScaledValue(
								(int) ho.HQRecord.nClearPrice, ho.PriceDecimal,
								ho.PriceRate, false);
					} else {
						text = QuoteFormatter.formatScaledValue(
								(int) ho.HQRecord.nClearPrice, ho.PriceDecimal,
								ho.PriceRate, true);
					}
				}
				break;

			case 32: // 带符号的涨跌
				if (null != ho.HQRecord) {
					nActivePx = MarketTypeUtil.getReferencePrice(ho);
					nCurrent = ho.HQRecord.nLastPrice == 0 ? nActivePx
							: ho.HQRecord.nLastPrice;
					text = QuoteFormatter.formatScaledValue(
							(int) (nCurrent - nActivePx), ho.PriceDecimal,
							ho.PriceRate, false);
					if ((nCurrent - nActivePx > 0)) {
						text = "+" + text;
					}
				}
				break;

			case 40: // 委比
				if (ho.HQRecord != null) {
					int nTotalBuy = 0;
					int nTotalSell = 0;
					for (int i = 0; i < 5; i++) {
						nTotalBuy += ho.HQRecord.buyVolume[i];
						nTotalSell += ho.HQRecord.sellVolume[i];
					}
					int nTotalDiff = nTotalBuy + nTotalSell;
					int nBuySellDiff = nTotalBuy - nTotalSell;
					nBuySellDiff *= 100;
					// Order imbalance over five levels: (buy - sell) * 100 / (buy + sell), e.g.
					// buy 3000 and sell 1000 give 50.00%; the double division cannot throw at a
					// zero total, and the text is set only when total and difference are both
					// nonzero, otherwise "" remains.
					double rate = nBuySellDiff / (double) nTotalDiff;
					if (nTotalDiff != 0 && nBuySellDiff != 0) {
						text = String.format("%.2f%%", rate);
					}
				}
				break;

			case 41: // 委差
				if (ho.HQRecord != null) {
					int nTotalBuy = 0;
					int nTotalSell = 0;
					for (int i = 0; i < 5; i++) {
						nTotalBuy += ho.HQRecord.buyVolume[i];
						nTotalSell += ho.HQRecord.sellVolume[i];
					}
					int nBuySellDiff = nTotalBuy - nTotalSell;
					text = QuoteFormatter.formatLongValue(nBuySellDiff,
							ho.HQRecord.MarketID, ho.VolUnit, 6, false, once);
				}
				break;

			case 43:// 持平
				if (ho.IndexRecord != null) {
					// Flat count is the constituent count minus fallers and risers; with no index
					// record this field is "" while 42 and 44 show "----".
					int nEve = ho.IndexRecord.CalcNum - ho.IndexRecord.DownNum
							- ho.IndexRecord.RaiseNum;
					text = String.format("%d", nEve);
				}
				break;
			case 42: // 涨
				if (ho.IndexRecord != null) {
					text = String.format("%d", ho.IndexRecord.RaiseNum);
				} else {
					text = "----";
				}
				break;
			case 44:// 跌
				if (ho.IndexRecord != null) {
					text = String.format("%d", ho.IndexRecord.DownNum);
				} else {
					text = "----";
				}
				break;

			// 买入量
			case 60:
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatLongValue(
							(long) ho.HQRecord.buyVolume[0],
							ho.HQRecord.MarketID, ho.VolUnit, 6, false,
							once);
				}
				break;
			// 卖出量
			case 61:
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatLongValue(
							(long) ho.HQRecord.sellVolume[0],
							ho.HQRecord.MarketID, ho.VolUnit, 6, false,
							once);
				}
				break;
			case 62: // 内盘
				if (MarketTypeUtil.isIndex(ho.MarketID, ho.GroupFlag)) {
					text = "----";
					break;
				}
				if (ho.HQRecord != null) {
					// Inner volume is total volume minus dWPL, the value field 75 shows; both
					// fields are dashed for indexes.
					text = QuoteFormatter.formatLongValue(
							(long) (ho.HQRecord.volume - ho.HQRecord.dWPL), ho.HQRecord.MarketID,
							ho.VolUnit, 6, false, true);
				}
				break;

			// 卖出价
			case 73:
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.sellPrice[0], ho.PriceDecimal,
							ho.PriceRate, false);
				} else {
					text = "----";
				}
				break;
			// 买入价
			case 72:
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.buyPrice[0], ho.PriceDecimal,
							ho.PriceRate, false);
				} else {
					text = "----";
				}
				break;
			// 外盘
			case 75:
				if (MarketTypeUtil.isIndex(ho.MarketID, ho.GroupFlag)) {
					text = "----";
					break;
				}
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatLongValue((long)(ho.HQRecord.dWPL),
							ho.HQRecord.MarketID, ho.VolUnit, 6, false,
							true);
				}
				break;

			case 70:// 涨停价
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nUpperLimit, ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;
			case 71:// 跌停价
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nLowerLimit, ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;
			case 163: // 昨结算
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatScaledValue(
							(int) ho.HQRecord.nLastClear, ho.PriceDecimal,
							ho.PriceRate, false);
				}
				break;

			case 300: // 期权：杠杆
				// 标的价格
				float fStockPrice = getFieldValue(5, compareHo);
				// 期权价格
				float fStrikePrice = getFieldValue(5, ho);

				// Leverage is the underlying price from compareHo over the option's own price,
				// held in fStrikePrice here; a zero on either side leaves 0 and prints "--".
				float fGangGan = 0f;
				if (fStrikePrice != 0)
					fGangGan = fStockPrice / fStrikePrice;

				if (fGangGan == 0)
					text = "--";
				else
					text = String.format("%.2f", fGangGan);
				break;
			case 301: // 期权：实际杠杆
				// 标的价格
				fStockPrice = getFieldValue(5, compareHo);

				// 期权价格
				fStrikePrice = getFieldValue(5, ho);

				fGangGan = 0f;
				if (fStrikePrice != 0)
					fGangGan = fStockPrice / fStrikePrice;

				if (ho.OptionRecord == null)
					text = "----";
				else
				{
					// Delta
					float fDelta = PbSTD.StringToValue(getFieldTextWithCompare(ho,314,compareHo));
					if(fDelta==0)
						fDelta = ho.OptionRecord.Delta;

					float fShiJiGangGan = fGangGan * fDelta;
					text = String.format("%.2f", fShiJiGangGan);
				}
				break;
			case 302: // 期权：内在价值（仅正值）
				text = "-";
				// 标的价格
				fStockPrice = getFieldValue(5, compareHo);
				if (ho.OptionRecord == null)
					text = "-";
				else {
					fStrikePrice = ho.OptionRecord.StrikePrice;
					float fMoney = 0f;
					// OptionCP 0 is a call and 1 a put; intrinsic value is underlying minus strike
					// for a call and strike minus underlying for a put, printed with four decimals
					// only when positive, else "-".
					if (ho.OptionRecord.OptionCP == 0)
						fMoney = fStockPrice - fStrikePrice;
					else if (ho.OptionRecord.OptionCP == 1)
						fMoney = fStrikePrice - fStockPrice;

					if (fMoney > 0)
						text = String.format("%.4f", fMoney);
					else
						text = "-";
				}
				break;
			case 303: // 期权：时间价值
				// 标的价格
				fStockPrice = getFieldValue(5, compareHo);
				if (ho.OptionRecord == null)
					text = "0";
				else {
					fStrikePrice = ho.OptionRecord.StrikePrice;
					float fMoney = 0f;
					if (ho.OptionRecord.OptionCP == 0)
						fMoney = fStockPrice - fStrikePrice;
					else if (ho.OptionRecord.OptionCP == 1)
						fMoney = fStrikePrice - fStockPrice;

					if (fMoney < 0)
						fMoney = 0;

					// Time value is the option price minus the intrinsic value floored at 0; a
					// non-positive result or missing option data prints "0".
					float fTime = getFieldValue(5, ho) - fMoney;
					if (fTime > 0)
						text = String.format("%.4f", fTime);
					else
						text = "0";
				}
				break;
			case 304: // 期权：盈亏平衡点
				text = "--";
				// 标的价格
				fStockPrice = getFieldValue(5, compareHo);
				if (fStockPrice != 0 && ho.OptionRecord != null) {
					fStrikePrice = ho.OptionRecord.StrikePrice;
					float fPrice = getFieldValue(5, ho);
					float fTemp = 0f;
					if (ho.OptionRecord.OptionCP == 0) { // 认购
						// Break-even as a percent move of the underlying: a call with strike 2.5,
						// premium 0.1 and underlying 2.4 gives (2.6 / 2.4 - 1) * 100 = 8.33; a put
						// uses 1 - (strike - premium) / underlying, and any other OptionCP prints
						// 0.00.
						fTemp = ((((fPrice + fStrikePrice) / fStockPrice - 1) * 100));
					} else if (ho.OptionRecord.OptionCP == 1) {
						fTemp = ((1 - ((fStrikePrice - fPrice) / fStockPrice)) * 100);
					}
					text = String.format("%.2f", fTemp);
				}
				break;
			case 305:// 期权：期权持仓
				if (ho.HQRecord != null) {
					text = QuoteFormatter.formatLongValue(
							(long) ho.HQRecord.dOpenInterest, ho.HQRecord.MarketID,
							ho.VolUnit, 6, false, once);
				}
				break;
			case 306:// 期权：期权持仓增量
				if (ho.HQRecord != null) {
					// An unchanged open interest prints "0" directly, since formatLongValue turns
					// a zero into "----" on its suffix path.
					if ((ho.HQRecord.dOpenInterest - ho.HQRecord.dLastOpenInterest) == 0) {
						text = "0";
					} else {
						text = QuoteFormatter
								.formatLongValue(
										(long) (ho.HQRecord.dOpenInterest - ho.HQRecord.dLastOpenInterest),
										ho.HQRecord.MarketID, ho.VolUnit, 6,
										false, once);
					}
				}
				break;
			case 307:// 期权：行权价
				String strFmt = "%%.%df";
				// Strike decimals follow the underlying's PriceDecimal when a compare record is
				// given, else 4.
				int nFiledPrec = 4;
				if (compareHo != null) {
					nFiledPrec = (int) compareHo.PriceDecimal;
				}
				strFmt = String.format(strFmt, nFiledPrec);

				if (ho.OptionRecord != null) {
					text = String.format(strFmt, ho.OptionRecord.StrikePrice);
				} else {
					text = "----";
				}
				break;
			case 308:// 期权：到期日
				if (ho.OptionRecord != null) {
					text = QuoteFormatter.intToDateString(ho.OptionRecord.StrikeDate);
				} else {
					text = "----";
				}
				break;
			case 309:// 期权：内在价值
				text = "--";
				if (ho.OptionRecord != null) {
					fStockPrice = getFieldValue(5, compareHo);

					fStrikePrice = ho.OptionRecord.StrikePrice;
					float fMoney = 0f;
					if (ho.OptionRecord.OptionCP == 0) { // 认购
						fMoney = fStockPrice - fStrikePrice;
					} else if (ho.OptionRecord.OptionCP == 1) { // 认沽
						fMoney = fStrikePrice - fStockPrice;
					}

					// Unlike field 302, this intrinsic value keeps its sign and uses two decimals.
					text = String.format("%.2f", fMoney);
				}
				break;
			case 310:// 期权：成交活跃度
				if (ho.HQRecord != null) {
					if (ho.HQRecord.dLiquidity == 0) {
						text = "--";
					} else
						text = String.format("%.2f", ho.HQRecord.dLiquidity);
				}
				break;
			case 311:// 期权：合约市值
				// 期权价格
				float fOptionPrice = getFieldValue(5, ho);
				if (ho.OptionRecord == null)
					text = "--";
				else {
					// Contract value is the option price times StrikeUnit.
					float fHeYueShiZhi = fOptionPrice * ho.OptionRecord.StrikeUnit;
					text = String.format("%.2f", fHeYueShiZhi);
				}
				break;
			case 312:
				text = "--";
				// Needs a nonzero StrikeUnit; fStockPrice holds the option price here. Bounds go
				// to OptionPricing.probabilityInRange upper first: 9999 and strike + premium for a
				// call, strike - premium and 0.001 for a put; the result times 100 prints with two
				// decimals, and Hong Kong markets pass 2 as the market flag.
				if (ho.OptionRecord != null && ho.OptionRecord.StrikeUnit != 0) {
					float stock = getFieldValue(5, compareHo);
					// 期权价格
					fStockPrice = getFieldValue(5, ho);
					float fExecute = ho.OptionRecord.StrikePrice;
					double fTime = QuoteFormatter
							.toTimestampDouble(ho.OptionRecord.StrikeDate);

					int nIsHk = 0;
					if (MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag))
						nIsHk = 2;

					double fProbability = 0;
					if (ho.OptionRecord.OptionCP == 0) {
						fProbability = OptionPricing.probabilityInRange(nIsHk, stock, 9999,
								fExecute + fStockPrice, ho.OptionRecord.HisVolatility, riskFreeRate, fTime);
					} else if (ho.OptionRecord.OptionCP == 1) {
						fProbability = OptionPricing.probabilityInRange(nIsHk, stock, fExecute
								- fStockPrice, 0.001, ho.OptionRecord.HisVolatility, riskFreeRate, fTime);
					}
					fProbability = (fProbability * 100);

					text = String.format("%.2f", fProbability);
				}
				break;
			case 313:
				text = "--";
				break;
			case 314:// Delta
				if (ho.OptionRecord == null)
					text = "----";
				else {
					float fDelta = 0.0f;
					// Without a compare record the underlying is searched in
					// PbHQDataManager.getInstance().getHQData_Other() by the option's StockMarket
					// and StockCode into a fresh record; only a successful search sets compareHo,
					// and only for this call.
					if (compareHo == null) {
						PbStockRecord temp = new PbStockRecord();
						if (PbHQDataManager
								.getInstance()
								.getHQData_Other()
								.search(temp,
										ho.OptionRecord.StockMarket,
										ho.OptionRecord.StockCode)) {
							compareHo = temp;
						}
					}
					int nIsHk = 0;
					if (MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag))
						nIsHk = 2;
					// With no underlying the stored OptionRecord.Delta is printed; otherwise Delta
					// is recomputed from the underlying price, strike, historical volatility,
					// riskFreeRate and the year fraction to expiry.
					if (compareHo == null) {
						text = String.format("%.4f", ho.OptionRecord.Delta);
					} else {
						float stock = getFieldValue(5, compareHo);
						float fExecute = ho.OptionRecord.StrikePrice;
						double fTime = QuoteFormatter.toTimestampDouble(ho.OptionRecord.StrikeDate);
						fDelta = (float) OptionPricing.calcDelta(
								ho.OptionRecord.OptionCP, nIsHk, stock, fExecute,
								ho.OptionRecord.HisVolatility,
								riskFreeRate, fTime);

						text = String.format("%.4f", fDelta);
					}
				}
				break;
			// Gamma, Theta, Rho and Vega follow the Delta pattern: search for the underlying if
			// needed, compute through OptionPricing, or fall back to the stored Greek, always with
			// four decimals.
			case 315:// Gamma
				if (ho.OptionRecord == null)
					text = "----";
				else {
					float fGama = 0.0f;
					if (compareHo == null) {
						PbStockRecord temp = new PbStockRecord();
						if (PbHQDataManager
								.getInstance()
								.getHQData_Other()
								.search(temp,
										ho.OptionRecord.StockMarket,
										ho.OptionRecord.StockCode)) {
							compareHo = temp;
						}
					}
					int nIsHk = 0;
					if (MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag))
						nIsHk = 2;
					if (compareHo == null) {
						text = String.format("%.4f", ho.OptionRecord.Gamma);
					} else {
						float stock = getFieldValue(5, compareHo);
						float fExecute = ho.OptionRecord.StrikePrice;
						double fTime = QuoteFormatter.toTimestampDouble(ho.OptionRecord.StrikeDate);
						fGama = (float) OptionPricing.calcGamma(
								ho.OptionRecord.OptionCP, nIsHk, stock, fExecute,
								ho.OptionRecord.HisVolatility,
								riskFreeRate, fTime);

						text = String.format("%.4f", fGama);
					}
				}
				break;
			case 316:// Theta
				if (ho.OptionRecord == null)
					text = "----";
				else {
					float fTheta = 0.0f;
					if (compareHo == null) {
						PbStockRecord temp = new PbStockRecord();
						if (PbHQDataManager
								.getInstance()
								.getHQData_Other()
								.search(temp,
										ho.OptionRecord.StockMarket,
										ho.OptionRecord.StockCode)) {
							compareHo = temp;
						}
					}
					int nIsHk = 0;
					if (MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag))
						nIsHk = 2;
					if (compareHo == null) {
						text = String.format("%.4f", ho.OptionRecord.Theta);
					} else {
						float stock = getFieldValue(5, compareHo);
						float fExecute = ho.OptionRecord.StrikePrice;
						double fTime = QuoteFormatter.toTimestampDouble(ho.OptionRecord.StrikeDate);
						fTheta = (float) OptionPricing.calcTheta(
								ho.OptionRecord.OptionCP, nIsHk, stock, fExecute,
								ho.OptionRecord.HisVolatility,
								riskFreeRate, fTime);

						text = String.format("%.4f", fTheta);
					}
				}
				break;
			case 317:// Rho
				if (ho.OptionRecord == null)
					text = "----";
				else {
					float fRho = 0.0f;
					if (compareHo == null) {
						PbStockRecord temp = new PbStockRecord();
						if (PbHQDataManager
								.getInstance()
								.getHQData_Other()
								.search(temp,
										ho.OptionRecord.StockMarket,
										ho.OptionRecord.StockCode)) {
							compareHo = temp;
						}
					}
					int nIsHk = 0;
					if (MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag))
						nIsHk = 2;
					if (compareHo == null) {
						text = String.format("%.4f", ho.OptionRecord.Rho);
					} else {
						float stock = getFieldValue(5, compareHo);
						float fExecute = ho.OptionRecord.StrikePrice;
						double fTime = QuoteFormatter.toTimestampDouble(ho.OptionRecord.StrikeDate);
						fRho = (float) OptionPricing.calcRho(
								ho.OptionRecord.OptionCP, nIsHk, stock, fExecute,
								ho.OptionRecord.HisVolatility,
								riskFreeRate, fTime);

						text = String.format("%.4f", fRho);
					}
				}
				break;

			case 318:// Vega
				if (ho.OptionRecord == null)
					text = "----";
				else {
					float fVega = 0.0f;
					if (compareHo == null) {
						PbStockRecord temp = new PbStockRecord();
						if (PbHQDataManager
								.getInstance()
								.getHQData_Other()
								.search(temp,
										ho.OptionRecord.StockMarket,
										ho.OptionRecord.StockCode)) {
							compareHo = temp;
						}
					}
					int nIsHk = 0;
					if (MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag))
						nIsHk = 2;
					if (compareHo == null) {
						text = String.format("%.4f", ho.OptionRecord.Vega);
					} else {
						float stock = getFieldValue(5, compareHo);
						float fExecute = ho.OptionRecord.StrikePrice;
						double fTime = QuoteFormatter.toTimestampDouble(ho.OptionRecord.StrikeDate);
						fVega = (float) OptionPricing.calcVega(
								ho.OptionRecord.OptionCP, nIsHk, stock, fExecute,
								ho.OptionRecord.HisVolatility,
								riskFreeRate, fTime);

						text = String.format("%.4f", fVega);
					}
				}
				break;

			case 319: {
				int nIsHk = 0;
				if (MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag))
					nIsHk = 2;
				// 标的价格
				float stock = getFieldValue(5, compareHo);

				// Unlike the Greeks, the theoretical price does not search for the underlying, so
				// the underlying price comes from compareHo as given.
				if (ho.OptionRecord == null)
					text = "----";
				else {
					float fExecute = ho.OptionRecord.StrikePrice;
					// 到期时间
					double fTime = QuoteFormatter
							.toTimestampDouble(ho.OptionRecord.StrikeDate);

					double fValue = OptionPricing.calcTheoreticalPrice(ho.OptionRecord.OptionCP, nIsHk,
							stock, fExecute, ho.OptionRecord.HisVolatility,
							riskFreeRate, fTime);
					text = String.format("%.4f", fValue);
				}
				break;
			}

			case 320: {
				int nIsHk = 0;
				if (MarketTypeUtil.isHKMarket(ho.MarketID, ho.GroupFlag))
					nIsHk = 2;
				// 标的价格
				float stock = getFieldValue(5, compareHo);

				// 现价
				float fNowPrice = getFieldValue(5, ho);

				if (ho.OptionRecord == null)
					text = "----";
				else {
					float fExecute = ho.OptionRecord.StrikePrice;
					// 到期时间
					double fTime = QuoteFormatter
							.toTimestampDouble(ho.OptionRecord.StrikeDate);

					// Implied volatility passes the current option price as the target price along
					// with the historical volatility to OptionPricing.calcImpliedVolatility.
					double fValue = OptionPricing.calcImpliedVolatility(
							ho.OptionRecord.OptionCP, nIsHk, stock,
							fExecute, ho.OptionRecord.HisVolatility,
							riskFreeRate, fTime, fNowPrice);
					text = String.format("%.4f", fValue);
				}

				break;
			}

			case 400:
				if(null != ho.HQRecord) {
					// A non-positive fShuiLv is written back as 1 on the record itself, so the
					// shown price equals the last price and later calls also see 1.
					if (ho.fShuiLv <= 0) {
						ho.fShuiLv = 1;
					}
					text = QuoteFormatter.formatScaledValue(
							(int) (ho.HQRecord.nLastPrice * ho.fShuiLv),
							ho.PriceDecimal, ho.PriceRate, false);
				}
				break;
			case 401:
				int activePx = MarketTypeUtil.getReferencePrice(ho);

				if (ho.fShuiLv <= 0) {
					ho.fShuiLv = 1;
				}
				// Field 401 applies the same default to the reference price, even when HQRecord is
				// missing.
				text = QuoteFormatter.formatScaledValue(
						(int) (activePx * ho.fShuiLv), ho.PriceDecimal,
						ho.PriceRate, false);
				break;
		}

		return text;
	}

	/**
	 * 获取其字段的颜色绘制属性
	 *
	 * @param ho
	 * @param field
	 * @return
	 */
	public static int getFieldColor(PbStockRecord ho, int field) {

		// Colors by the sign of a difference through getColorForSignInt: open, high, low and
		// average compare with nLastClear, while last, change and percent compare with the
		// reference price, which replaces an untraded last price so the result is black. ho must
		// not be null; unknown fields stay black.
		int color = Color.BLACK;

		int nCurrent = 0;
		if (ho.HQRecord != null) {
			nCurrent = ho.HQRecord.nLastPrice;
		}

		int nActivePx;
		switch (field) {
			case 1:
				color = Color.BLACK;
				break;

			case 2:
				if (ho.HQRecord != null) {
					color = getColorForSignInt(ho.HQRecord.nOpenPrice
							- ho.HQRecord.nLastClear);
				}
				break;

			case 3:
				if (ho.HQRecord != null) {
					color = getColorForSignInt(ho.HQRecord.nHighPrice
							- ho.HQRecord.nLastClear);
				}
				break;

			case 4:
				if (ho.HQRecord != null) {
					color = getColorForSignInt(ho.HQRecord.nLowPrice
							- ho.HQRecord.nLastClear);
				}
				break;

			case 5:
				nActivePx = MarketTypeUtil.getReferencePrice(ho);
				nCurrent = 0 == nCurrent ? nActivePx
						: nCurrent;
				color = getColorForSignInt(nCurrent - nActivePx);
				break;

			case 6:
				color = Color.BLACK;
				break;

			case 7:
				color = Color.BLACK;
				break;

			case 8:
				color = Color.BLACK;
				break;

			case 9:
				color = Color.BLACK;
				break;

			case 10:
				color = Color.BLACK;
				break;

			case 12:
			case 22:// 名称
				color = Color.BLACK;
				break;

			case 14: // 量比
				color = Color.BLACK;
				break;

			case 15: // 换手
				color = Color.BLACK;
				break;

			case 25: // 振幅
				color = Color.BLACK;
				break;

			case 17: // 涨跌
				nActivePx = MarketTypeUtil.getReferencePrice(ho);

				nCurrent = 0 == nCurrent ? nActivePx
						: nCurrent;
				color = getColorForSignInt(nCurrent - nActivePx);
				break;

			case 18: // 均价
				if (ho.HQRecord != null) {
					color = getColorForSignInt((int) (ho.HQRecord.nAveragePrice - ho.HQRecord.nLastClear));
				}
				break;

			case 23: // 涨幅
				nActivePx = MarketTypeUtil.getReferencePrice(ho);
				nCurrent = 0 == nCurrent ? nActivePx
						: nCurrent;
				color = getColorForSignInt(nCurrent - nActivePx);
				break;

			case 24:
				nActivePx = MarketTypeUtil.getReferencePrice(ho);

				nCurrent = 0 == nCurrent ? nActivePx
						: nCurrent;
				color = getColorForSignInt(nCurrent - nActivePx);
				break;

			case 40: // 委比
				if (ho.HQRecord != null) {
					int nTotalBuy = 0;
					int nTotalSell = 0;
					for (int i = 0; i < 5; i++) {
						nTotalBuy += ho.HQRecord.buyVolume[i];
						nTotalSell += ho.HQRecord.sellVolume[i];
					}
					// Imbalance and difference share one color: the sign of total bid volume minus
					// total ask volume over five levels.
					color = getColorForSignInt(nTotalBuy - nTotalSell);
				}
				break;

			case 41: // 委差
				if (ho.HQRecord != null) {
					int nTotalBuy = 0;
					int nTotalSell = 0;
					for (int i = 0; i < 5; i++) {
						nTotalBuy += ho.HQRecord.buyVolume[i];
						nTotalSell += ho.HQRecord.sellVolume[i];
					}
					color = getColorForSignInt(nTotalBuy - nTotalSell);
				}
				break;

			// 买入量
			case 60:
				color = Color.BLACK;
				break;
			// 卖出量
			case 61:
				color = Color.BLACK;
				break;

			case 70:// 涨停价
				// Limit-up and limit-down prices always get the up and down colors.
				color = getColorForSignInt(1);
				break;

			case 71:// 跌停价
				color = getColorForSignInt(-1);
				break;
			// 卖出价
			case 73:
				if (ho.HQRecord != null) {
					nActivePx = MarketTypeUtil.getReferencePrice(ho);
					// Bid and ask are colored against the reference price, not the previous
					// settlement.
					color = getColorForSignInt((int) (ho.HQRecord.sellPrice[0] - nActivePx));
				}
				break;
			// 买入价
			case 72:
				if (ho.HQRecord != null) {
					nActivePx = MarketTypeUtil.getReferencePrice(ho);
					color = getColorForSignInt((int) (ho.HQRecord.buyPrice[0] - nActivePx));
				}
				break;

			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
			case 320:
				color = Color.BLACK;
				break;

			case 400:
				// Writes the same fShuiLv default as getFieldTextFull, then colors the adjusted
				// current price against the reference; with fShuiLv 1 this matches the last-price
				// color.
				if (ho.fShuiLv <= 0) {
					ho.fShuiLv = 1;
				}

				int activePx400 = MarketTypeUtil.getReferencePrice(ho);

				nCurrent = 0 == nCurrent ? activePx400
						: nCurrent;
				color = getColorForSignInt((int) (nCurrent * ho.fShuiLv) - activePx400);
				break;
			case 401:
				if (ho.fShuiLv <= 0) {
					ho.fShuiLv = 1;
				}

				int activePx401 = MarketTypeUtil.getReferencePrice(ho);
				// With fShuiLv 1 the difference is 0 and the color is black.
				color = getColorForSignInt((int) (activePx401 * ho.fShuiLv) - activePx401);
				break;
		}

		return color;
	}

	public static ArrayList<PbProfitRecord> buildProfitList(
			float fHisLowerTimes, PbStockRecord opStockRecord,
			PbStockRecord stockRecord, PbProfitRecord totalProfitRecord) {

		// Eleven cells are always returned, left at PbProfitRecord defaults when option or
		// underlying data is missing; in that case totalProfitRecord is not touched, so it keeps
		// its earlier values.
		int iProfitCellCount = 11;
		ArrayList<PbProfitRecord> recordList = new ArrayList<>();
		for (int i = 0; i < iProfitCellCount; i++) {
			PbProfitRecord record = new PbProfitRecord();
			recordList.add(record);
		}

		if ((null == opStockRecord) || (null == stockRecord)
				|| (null == opStockRecord.OptionRecord)) {
			// 无报价数据或期权数据，直接返回无收益
			return recordList;
		}

		float nStockPrice = getFieldValue(5, stockRecord);
		float fOptionPrice = getFieldValue(5, opStockRecord);
		float fStrikePrice = opStockRecord.OptionRecord.StrikePrice;
		double fTime = toTimestampDouble(opStockRecord.OptionRecord.StrikeDate);

		// 以标的现价为中心，上下各6档
		PbProfitRecord[] preCalList = new PbProfitRecord[iProfitCellCount + 2];
		for (int i = 0; i < iProfitCellCount + 2; i++) {
			preCalList[i] = new PbProfitRecord();
		}
		// preCalList holds 13 prices in 10% steps around the underlying price at index 6, from 0.4
		// to 1.6 times it; only indexes 1 to 11 (0.5 to 1.5 times) reach the result, so an
		// underlying of 2.0 gives cells 1.0, 1.2, ... 3.0.
		int iLowerCell = iProfitCellCount / 2 + 1;
		preCalList[iLowerCell].price = nStockPrice;

		float fUplower = 0.1f; //每档增减10%
		float fPriceAdd;
		for (int i = 1; i <= iLowerCell; i++) {
			fPriceAdd = fUplower * i;
			preCalList[iLowerCell - i].price = (1 - fPriceAdd) * nStockPrice;
			preCalList[iLowerCell + i].price = (1 + fPriceAdd) * nStockPrice;
		}

		float fRate = 0.0f;

		// The total is reset here because the loop below adds into it.
		totalProfitRecord.rate = 0;
		totalProfitRecord.sy = 0;
		totalProfitRecord.syl = 0;

		// 价格区间半宽
		double fGridValue = opStockRecord.OptionRecord.StrikePrice * fUplower / 2;

		// Each cell calls OptionPricing.probabilityInRange with the cell price plus and minus half
		// a grid width, where the half-width is strike * 0.1 / 2 (0.1 for a strike of 2.0), and
		// with the historical volatility scaled by fHisLowerTimes.
		for (int i = 1; i <= iProfitCellCount; i++) {
			fRate = (float) OptionPricing.probabilityInRange(0, nStockPrice,
					preCalList[i].price + fGridValue, preCalList[i].price - fGridValue,
					opStockRecord.OptionRecord.HisVolatility*fHisLowerTimes, riskFreeRate,
					fTime);
			preCalList[i].rate = fRate;
			// The total probability sums cells 1 to 11, the same cells the list below copies.
			totalProfitRecord.rate += fRate;
		}

		double fSum = 0; //按概率加权的收益和
		float fFloatSyl = 0;

		for (int i = 0; i < iProfitCellCount; i++) {
			recordList.get(i).price = preCalList[i+1].price;
			recordList.get(i).rate = preCalList[i+1].rate;

			float fPositionWager = 0.0f;
			// Payoff per unit: a call gains price - (strike + premium), a put (strike - premium) -
			// price; a call with strike 2.0 and premium 0.1 at price 2.4 gains 0.3.
			if (opStockRecord.OptionRecord.OptionCP == 0) {
				fPositionWager = recordList.get(i).price
						- (fStrikePrice + fOptionPrice);
			} else if (opStockRecord.OptionRecord.OptionCP == 1) {
				fPositionWager = (fStrikePrice - fOptionPrice)
						- recordList.get(i).price;
			}

			// 亏损最多为期权价格
			if (fPositionWager < 0 && Math.abs(fPositionWager) > fOptionPrice) {
				// Losses are floored at the premium: at price 1.6 that call's -0.5 becomes -0.1.
				fPositionWager = -(1 * fOptionPrice);
			}

			// syl is payoff over premium (0.3 / 0.1 = 3.0, and -1 at the floor), sy is payoff
			// times StrikeUnit (0.3 * 10000 = 3000); both are summed weighted by the cell
			// probability.
			recordList.get(i).syl = fPositionWager / fOptionPrice;
			recordList.get(i).sy = fPositionWager * opStockRecord.OptionRecord.StrikeUnit;
			fSum = fSum + recordList.get(i).rate * recordList.get(i).sy;
			fFloatSyl = recordList.get(i).rate * recordList.get(i).syl + fFloatSyl;
		}

		// The weighted sums divided by the total probability give expected values; at 1e-6 or
		// below the division is skipped and both stay 0.
		if(totalProfitRecord.rate >  1.0e-6){ //有意义的收益
			totalProfitRecord.sy = fSum / totalProfitRecord.rate;
			totalProfitRecord.syl = fFloatSyl / totalProfitRecord.rate;
		}else{
			totalProfitRecord.sy = 0;
			totalProfitRecord.syl = 0;
		}
		// After this, rate holds the mean cell probability rather than the sum.
		totalProfitRecord.rate = totalProfitRecord.rate / iProfitCellCount;

		return recordList;
	}

	/**
	 * 根据属性值返回相对于参考值的颜色
	 * 
	 * @param input_value
	 * @param compare_input_value
	 * @return
	 */
	public static int getCompareColorByValue(int input_value,
											  int compare_input_value) {
		int ret = Color.BLACK;
		// Unlike getColorByCompareInt, fixed colors are parsed on each call: white for a zero
		// value against a nonzero reference, black when equal.
		if (input_value == 0 && compare_input_value != 0) {
			ret = Color.parseColor("#ffffff");
		} else if (input_value > compare_input_value) {
			ret = Color.parseColor("#fe0000");//红色
		} else if (input_value < compare_input_value) {
			ret = Color.parseColor("#00ff41");//绿色
		}
		return ret;
	}
	public static String getOrderStatusText(String xdOrderStatus){
		String orderStatusText = "";
		// Null or empty gives "", and so does any unlisted code; equalsIgnoreCase also matches
		// upper-case letter codes such as "E" or "X", while strings longer than one character
		// match nothing.
		if(TextUtils.isEmpty(xdOrderStatus)){
			return orderStatusText;
		}
		if(xdOrderStatus.equalsIgnoreCase(String.valueOf('1')))
		{
			orderStatusText = "已报";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('2')))
		{
			orderStatusText = "部成";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('3')))
		{
			orderStatusText = "已成";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('5')))
		{
			orderStatusText = "部撤";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('4')))
		{
			orderStatusText = "已撤";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('0')))
		{
			orderStatusText = "未报";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('x')))
		{
			orderStatusText = "未知";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('6')))
		{
			orderStatusText = "待撤";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('8')))
		{
			orderStatusText = "待改";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('e')))
		{
			orderStatusText = "废单";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('h')))
		{
			orderStatusText = "挂起";
		}
		else if(xdOrderStatus.equalsIgnoreCase(String.valueOf('p')))
		{
			orderStatusText = "本地开盘触发";
		}
		return orderStatusText;
	}
	public static int getColorForSide(String side)
	{
		int color = Color.BLACK;
		// The literal is the receiver of equalsIgnoreCase, so a null side is black rather than
		// throwing; "3" gets the up color and "4" the down color.
		if ("3".equalsIgnoreCase(side))
		{
			color = ColorConfig.upColor;
		} else if ("4".equalsIgnoreCase(side))
		{
			color = ColorConfig.downColor;
		}
		return color;
	}
	/**
	 * 判断两条线段是否有交点
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x3
	 * @param y3
	 * @param x4
	 * @param y4
	 * @return
	 */
	public static boolean segmentsIntersect(float x1, float y1,float x2, float y2,
											float x3, float y3,float x4, float y4) {

		// Solves both segments in parametric form; uA and uB are where the crossing lies along AB
		// and CD as fractions of their lengths. For (0,0)-(2,2) against (0,2)-(2,0), denom = -8
		// and numerA = numerB = -4, so uA = uB = 0.5 and they cross.
		double denom = ((x2 - x1) * (y4 - y3)) - ((y2 - y1) * (x4 - x3));
		double numerA = ((y1 - y3) * (x4 - x3)) - ((x1 - x3) * (y4 - y3));
		double numerB = ((y1 - y3) * (x2 - x1)) - ((x1 - x3) * (y2 - y1));

		// Parallel or collinear segments give a zero denominator and return false even when they
		// overlap.
		if (denom != 0.0f) {// denom=0表示平行或共线
			// 交点在线段AB及CD上的参数
			double uA = numerA / denom;
			double uB = numerB / denom;

			// The check is inclusive, so segments touching at an endpoint count as intersecting.
			if (uA >= 0 && uA <= 1.0 && uB >= 0 && uB <= 1.0) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * 已知两直线的端点坐标，求两直线交点坐标
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x3
	 * @param y3
	 * @param x4
	 * @param y4
	 * @return
	 */
	public static PointF lineIntersectionPoint(float x1, float y1,float x2, float y2,
											   float x3, float y3,float x4, float y4) {
		// Intersects the infinite lines through the two point pairs, not the segments, via slope
		// and intercept: (0,0)-(1,1) and (0,2)-(2,0) give k1 = 1, k2 = -1, b1 = 0, b2 = 2, so x =
		// 2 / 2 = 1 and y = 1. A finite result needs non-vertical, non-parallel lines; float
		// division otherwise yields infinity or NaN instead of throwing.
		PointF p = new PointF();
		// 斜率
		float k1 = (y2 - y1) / (x2 - x1);
		float k2 = (y4 - y3) / (x4 - x3);
		// y = k1 * x + (y1 - k1*x1)
		float b1 = -k1 * x1 + y1;
		float b2 = -k2 * x3 + y3;
		float x = (b2 - b1) / (k1 - k2);
		float y = k1 * x + b1;
		p.set(x, y);
		return p;
	}
}
