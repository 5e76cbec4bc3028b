/*
 * Plain holder with public fields and no logic; unset fields keep Java defaults of null or 0.
 */
package com.galrero.pbmobile.customui;

/**
 * One button of a PopupMenu: its text, action id, look and size (textSize in dp).
 */
public class ActionPopupItem {
	public String title;
	public int id;
	public int iconRes;
	public int backgroundResId;
	public int textColor;
	public float textSize;
}
