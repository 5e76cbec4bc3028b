/*
 * Each header keeps linkedListViews at its horizontal offset on every scroll change, using
 * setHScrollX for a PbTListView so rows laid out later match. setScrollPosition turns a position
 * from the start edge into an offset, counting from the right end when leftToRight is false. Both
 * it and refreshScroll post their work so it runs after layout. On a finger down, a header marks
 * itself touched and clears its related header's flag.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Header scroll view of one side of the option T table. The list views in linkedListViews follow
 * its horizontal offset; the related view is the header of the other side, and touching one
 * marks it as the one that leads.
 */
public class PbTHScrollView extends PbHScrollView {

	/** 手指按在这个view上(直到另一侧被按下) */
	public boolean isTouched = false;
	/** 跟随本view水平滚动的列表 */
	public List<View> linkedListViews;

	private PbTHScrollView relatedScrollView;
	/** false: 从右往左排列,起始位置在最右边 */
	private boolean leftToRight = true;
	/**
	 * Set by setWidth and compared with the child's width, so the scroll range is right even
	 * before layout.
	 */
	private int contentWidth = 0;

	public PbTHScrollView(Context context) {
		super(context);
	}

	public PbTHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PbTHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRelatedScrollView(PbTHScrollView view) {
		relatedScrollView = view;
	}

	public void setLeftToRight(boolean leftToRight) {
		this.leftToRight = leftToRight;
	}

	/**
	 * Sets the width of the scrolled content (the first child).
	 */
	public void setWidth(int width) {
		contentWidth = width;
		View child = getChildAt(0);
		if (child != null) {
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp != null) {
				// Only a child that has layout params is resized; contentWidth still counts in
				// getMaxScrollX.
				lp.width = width;
				child.setLayoutParams(lp);
			}
		}
		requestLayout();
	}

	private int getMaxScrollX() {
		View child = getChildAt(0);
		// Taking the larger of the two covers the time before layout has applied the new width.
		int width = child != null ? Math.max(child.getWidth(), contentWidth) : contentWidth;
		return Math.max(0, width - getWidth());
	}

	/**
	 * pos is counted in pixels from the start edge: the left edge, or the right edge when the
	 * columns run from right to left.
	 */
	public void setScrollPosition(final int pos) {
		// Posted so the widths are known when the offset is worked out.
		post(new Runnable() {
			@Override
			public void run() {
				// Example: with max 600, pos 100 gives 500 when the columns run right to left; pos
				// 700 gives -100, which is clamped to 0.
				int x = leftToRight ? pos : getMaxScrollX() - pos;
				scrollTo(Math.max(0, x), 0);
				// scrollTo calls onScrollChanged only when the offset changes, so this call also
				// covers the case where it stayed the same.
				syncLinkedLists(getScrollX());
			}
		});
	}

	/**
	 * Lays the header out again and puts the linked lists (rows added since) at its offset.
	 */
	public void refreshScroll() {
		requestLayout();
		post(new Runnable() {
			@Override
			public void run() {
				syncLinkedLists(getScrollX());
			}
		});
	}

	private void syncLinkedLists(int x) {
		if (linkedListViews == null) {
			return;
		}
		for (int i = 0; i < linkedListViews.size(); i++) {
			View v = linkedListViews.get(i);
			// A PbTListView stores the offset for rows it lays out later; any other view is simply
			// moved.
			if (v instanceof PbTListView) {
				((PbTListView) v).setHScrollX(x);
			} else if (v != null) {
				v.scrollTo(x, 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a down changes the flags, so the last header pressed stays marked until the other
		// side is pressed.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			isTouched = true;
			if (relatedScrollView != null) {
				relatedScrollView.isTouched = false;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs on every change, whether from a drag, a fling or scrollTo.
		syncLinkedLists(l);
	}
}
