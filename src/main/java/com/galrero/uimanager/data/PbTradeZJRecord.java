/*
 * Plain holder of one funds line's title and its two field ids: index 0 for the value and index 1
 * for the backup.
 */
package com.galrero.uimanager.data;

/**
 * One funds item: its title and the field ids (value, backup) it is read from.
 */
public class PbTradeZJRecord {

	public String mTitle;
	public int mStepVaules[] = new int[2];
}
