/*
 * Central ARGB colour values for quotes, order sides, chart lines and indicator lines. All fields
 * are public static and not final, so any code can change them at runtime, and every reader sees
 * the new value from then on. Aliases such as riseColor, buyColor and holdingLineColor copy their
 * source value once at class initialisation and are not linked to it afterwards.
 */
package com.galrero.uimanager.data.format;

/**
 * Colours (ARGB) of quotes, order sides and the trend and K-line charts. Rises are red, falls
 * green, unchanged grey.
 */
public class ColorConfig {

	// 涨跌平
	public static int upColor = 0xFFE83A3A;
	public static int downColor = 0xFF1BA51B;
	public static int flatColor = 0xFF888888;
	/**
	 * Copied when the class loads: assigning a new upColor later leaves riseColor and buyColor at
	 * the old red, so each alias must be set on its own.
	 */
	public static int riseColor = upColor;
	public static int fallColor = downColor;
	// 买卖
	public static int buyColor = upColor;
	public static int sellColor = downColor;

	// 图表
	public static int textColor = 0xFF666666;
	public static int axisTextColor = 0xFF888888;
	public static int gridColor = 0xFFE0E0E0;
	public static int gridLineColor = 0xFFE0E0E0;
	public static int gridDashColor = 0xFFD0D0D0;
	public static int dashLineColor = 0xFFC0C0C0;
	public static int crossLineColor = 0xFF555555;
	public static int crosshairColor = 0xFF555555;
	public static int trendLineColor = 0xFF2F7ED8;
	/**
	 * The trend line blue with alpha 0x33, about 20% opacity, for the area under the line.
	 */
	public static int trendFillColor = 0x332F7ED8;
	public static int averageLineColor = 0xFFF0A30A;
	public static int holdLineColor = 0xFF8E44AD;
	public static int holdingLineColor = holdLineColor;

	// 均线 MA1-MA6
	public static int maColor1 = 0xFFF0A30A;
	public static int maColor2 = 0xFF2F7ED8;
	public static int maColor3 = 0xFFD63384;
	public static int maColor4 = 0xFF20A39E;
	public static int maColor5 = 0xFF8E44AD;
	public static int maColor6 = 0xFF795548;

	// 指标
	public static int macdColor = 0xFF888888;
	public static int macdDifColor = 0xFFF0A30A;
	public static int macdDeaColor = 0xFF2F7ED8;
	public static int kdjKColor = 0xFFF0A30A;
	public static int kdjDColor = 0xFF2F7ED8;
	public static int kdjJColor = 0xFFD63384;
	public static int rsi1Color = 0xFFF0A30A;
	public static int rsi2Color = 0xFF2F7ED8;
	public static int bollColor = 0xFFF0A30A;
	public static int bollUpperColor = 0xFF2F7ED8;
	public static int bollLowerColor = 0xFFD63384;
	public static int bollTitleColor = 0xFF666666;
	public static int bias1Color = 0xFFF0A30A;
	public static int bias2Color = 0xFF2F7ED8;
	public static int bias3Color = 0xFFD63384;
	public static int wrColor = 0xFFF0A30A;
	public static int pdiColor = 0xFFF0A30A;
	public static int mdiColor = 0xFF2F7ED8;
	public static int adxColor = 0xFFD63384;
	public static int adxrColor = 0xFF20A39E;
	public static int trColor = 0xFFF0A30A;
	public static int atrColor = 0xFF2F7ED8;
}
