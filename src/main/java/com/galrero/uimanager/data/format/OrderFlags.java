/*
 * Holds the single-character codes written into the extra order fields 40 to 43. Several names are
 * aliases of one value, so changing a base constant also changes every alias built on it.
 */
package com.galrero.uimanager.data.format;

/**
 * Values of the extra order fields sent by PbJYDataManager.Request_WT: 40 order type, 41 execution
 * (normal or immediate), 42 validity (day, FAK, FOK).
 */
public class OrderFlags {

	// 40 委托类型
	public static final char ORDER_TYPE = '2';	// 限价
	public static final char STRATEGY = '1';	// 43 委托方式: 普通

	// 41 执行方式
	public static final char PRICE_FLAG_NORMAL = '0';
	public static final char PRICE_FLAG_MARKET = '1';
	/**
	 * EXEC_FLAG_IMMEDIATE and FOK_EXECUTE_TACTICS both resolve through PRICE_FLAG_MARKET to '1',
	 * while DEFAULT_EXECUTE_TACTICS resolves to '0'.
	 */
	public static final char EXEC_FLAG_IMMEDIATE = PRICE_FLAG_MARKET;
	public static final char DEFAULT_EXECUTE_TACTICS = PRICE_FLAG_NORMAL;
	public static final char FOK_EXECUTE_TACTICS = EXEC_FLAG_IMMEDIATE;

	// 42 有效期
	public static final char GROUP_FLAG_NORMAL = '0';	// 当日有效
	public static final char VALIDITY_FAK = '1';		// 立即成交剩余撤销
	public static final char VALIDITY_FOK = '2';		// 全部成交否则撤销
	public static final char GROUP_FLAG_STEP = VALIDITY_FOK;	// 期货下单面板的FOK(isStepMode)
	public static final char DEFAULT_TIME_LIMIT = GROUP_FLAG_NORMAL;
	public static final char FOK_TIME_LIMIT = VALIDITY_FOK;
}
