/*
 * Plain data holder read by BottomMenuPopup, where a zero resource or colour, or a size of 0 or
 * less, keeps the button's default.
 */
package com.galrero.pbmobile.customui;

/**
 * One button of a BottomMenuPopup: text, id, background, icon above the text, colour and size
 * (textSize in dp).
 */
public class BottomMenuItem {
	public String title;
	public int id;
	public int backgroundRes;
	public int iconRes;
	public int textColor;
	public int textSize;
}
