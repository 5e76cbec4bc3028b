/*
 * Holds one shared horizontal offset, offsetX, and applies it to the header and every visible row;
 * layoutChildren applies it again to rows the ListView recycles or adds. onInterceptTouchEvent
 * claims a gesture once it is clearly sideways. From then on onTouchEvent moves the offset with
 * the finger and snaps it to a column on release, while vertical gestures stay with ListView.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * List whose rows are wider than the screen: a sideways drag shifts the header (headLayout) and
 * the view with id itemId in every row by the same amount, and on release the shift snaps to a
 * whole column (the width shows screenItemNum columns).
 */
public class PbHVListView extends ListView {

	/** 表头, 与每行一起水平滚动 */
	public LinearLayout headLayout;

	private int itemId = 0;
	private int screenItemNum = 1;
	/**
	 * Stays 0 until setWidth is called, which keeps maxOffset at 0 and the rows unshifted.
	 */
	private int contentWidth = 0;
	private int offsetX = 0;
	private float downX, downY, lastX;
	/**
	 * True from the moment a gesture is claimed until up or cancel.
	 */
	private boolean hDragging = false;
	private int touchSlop;

	public PbHVListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PbHVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 行内容的总宽度(px) */
	public void setWidth(int width) {
		contentWidth = width;
	}

	/** 每行里水平滚动的view的id */
	public void setItemId(int id) {
		itemId = id;
	}

	/** 一屏显示的列数 */
	public void setScreenItemNum(int num) {
		screenItemNum = num > 0 ? num : 1;
	}

	private int maxOffset() {
		// Example: content 1600 px in a 1080 px list gives offsets from 0 to 520; content narrower
		// than the list gives 0.
		return Math.max(0, contentWidth - getWidth());
	}

	private void applyOffset(int x) {
		offsetX = Math.max(0, Math.min(x, maxOffset()));
		if (headLayout != null) {
			headLayout.scrollTo(offsetX, 0);
		}
		for (int i = 0; i < getChildCount(); i++) {
			scrollRow(getChildAt(i));
		}
	}

	private void scrollRow(View row) {
		// With itemId 0 the whole row shifts; a row without that id is skipped.
		View item = itemId != 0 ? row.findViewById(itemId) : row;
		if (item != null && item.getScrollX() != offsetX) {
			item.scrollTo(offsetX, 0);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Recycled rows may carry an old offset and new rows carry none, so after each layout they
		// are all pulled to offsetX.
		for (int i = 0; i < getChildCount(); i++) {
			scrollRow(getChildAt(i));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				hDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				// A gesture counts as sideways only past the touch slop and when it has moved
				// further across than up or down; returning true sends the rest of it to
				// onTouchEvent.
				if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
					hDragging = true;
					lastX = ev.getX();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!hDragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// A finger moving left (x falling) raises the offset, so the content follows the
				// finger; applyOffset clamps the result.
				applyOffset(offsetX + (int) (lastX - ev.getX()));
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				hDragging = false;
				// Example: width 1080 with 4 columns gives 270 px; offsetX 400 → 400 / 270 ≈ 1.48
				// → rounds to 1 → 270, which applyOffset clamps again.
				int column = getWidth() / screenItemNum;
				if (column > 0) {
					applyOffset(Math.round((float) offsetX / column) * column);
				}
				break;
			default:
				break;
		}
		// Every event of a claimed drag is consumed, so the list neither scrolls vertically nor
		// clicks.
		return true;
	}
}
