/*
 * Sets the dropdown height just before each show from the adapter's current row count, so the
 * height follows the filtered results every time the list opens.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

/**
 * AutoCompleteTextView whose dropdown grows with its rows up to maxShowCount rows of itemHeight
 * pixels, and scrolls beyond that.
 */
public class PbAutoCompleteTextView extends AutoCompleteTextView {

	private int maxShowCount = 0;
	private int itemHeight = 0;

	public PbAutoCompleteTextView(Context context) {
		super(context);
	}

	public PbAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PbAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 下拉框最多显示的行数, 0为不限 */
	public void setMaxShowCount(int count) {
		maxShowCount = count;
	}

	/** 下拉框每行的高度(px) */
	public void setItemHeight(int height) {
		itemHeight = height;
	}

	@Override
	public void showDropDown() {
		ListAdapter adapter = getAdapter();
		// With no adapter or an itemHeight of 0, whatever height was set before is kept.
		if (adapter != null && itemHeight > 0) {
			int rows = adapter.getCount();
			if (maxShowCount > 0 && rows > maxShowCount) {
				rows = maxShowCount;
			}
			// Example: 12 rows, maxShowCount 5 and itemHeight 60 give 5 * 60 = 300 px; 3 rows give
			// 180 px; no rows fall back to WRAP_CONTENT.
			setDropDownHeight(rows > 0 ? rows * itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		super.showDropDown();
	}
}
