/*
 * Stand-in for the Baidu Mobstat SDK's send strategy (statistics upload schedule); the SDK is not on Maven Central.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
