/*
 * Adds to the shared-offset scroll view a small state machine (IDLE, TOUCH_SCROLL and FLING)
 * driven by touch events and scroll changes. A scroll that starts from IDLE posts stopChecker,
 * which polls every CHECK_DELAY ms until the finger is up and scrollX holds still. It then returns
 * to IDLE and tells the listener which edge it stopped at. Only scrolls begun by a finger on this
 * view are reported.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * PbCHScrollView that tells a listener when a scroll starts and stops, and at which edge it
 * stopped: left, right or in between.
 */
public class PbObserverCHScrollView extends PbCHScrollView {

	/** 滚动状态 */
	public enum ScrollChangeInfo {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface OnScrollStopListener {
		void onScrollStoped();

		void onScrollToLeftEdge();

		void onScrollToRightEdge();

		void onScrollToMiddle();

		default void onScrollChanged(ScrollChangeInfo info) {
		}

		default void onRefreshRequested() {
		}
	}

	/** 停止判断的间隔(ms) */
	private static final int CHECK_DELAY = 100;

	private OnScrollStopListener scrollStopListener;
	/**
	 * Changes only through changeState, which reports each real change once.
	 */
	private ScrollChangeInfo scrollState = ScrollChangeInfo.IDLE;
	/**
	 * True from a down or move until the up or cancel.
	 */
	private boolean touching = false;
	/** 本次滚动由手指在这个view上开始 */
	private boolean driving = false;
	/**
	 * -1 is the no-sample mark, set whenever a scroll starts or stops.
	 */
	private int lastScrollX = -1;

	private final Runnable stopChecker = new Runnable() {
		@Override
		public void run() {
			int x = getScrollX();
			// While the finger is down or the offset is still moving, it takes a new sample and
			// checks again. Example: checks at 100 and 200 ms both read 340 with the finger up, so
			// the scroll has stopped.
			if (touching || x != lastScrollX) {
				lastScrollX = x;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			lastScrollX = -1;
			driving = false;
			changeState(ScrollChangeInfo.IDLE);
			if (scrollStopListener == null) {
				return;
			}
			scrollStopListener.onScrollStoped();
			View child = getChildAt(0);
			// Example: content 1500 px in a 1000 px view gives maxX 500; stopping at 500 reports
			// the right edge, at 0 the left edge, and at 250 the middle.
			int maxX = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
			if (x <= 0) {
				scrollStopListener.onScrollToLeftEdge();
			} else if (x >= maxX) {
				scrollStopListener.onScrollToRightEdge();
			} else {
				scrollStopListener.onScrollToMiddle();
			}
			// This is the last callback of a stop, after onScrollStoped and the edge callback.
			scrollStopListener.onRefreshRequested();
		}
	};

	public PbObserverCHScrollView(Context context) {
		super(context);
	}

	public PbObserverCHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PbObserverCHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollStopListner(OnScrollStopListener listener) {
		scrollStopListener = listener;
	}

	private void changeState(ScrollChangeInfo state) {
		if (scrollState != state) {
			scrollState = state;
			if (scrollStopListener != null) {
				scrollStopListener.onScrollChanged(state);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				touching = true;
				driving = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				// Lifting the finger during a drag scroll means any further motion is a fling; the
				// checker, still posted, ends it.
				if (scrollState == ScrollChangeInfo.TOUCH_SCROLL) {
					changeState(ScrollChangeInfo.FLING);
				} else if (scrollState == ScrollChangeInfo.IDLE) {
					// A tap with no scroll drops the claim at once, so a later scroll led by
					// another view isn't reported here.
					driving = false;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 被别的view带动的滚动不报告
		if (l == oldl || !driving) {
			return;
		}
		// Only the start of a scroll posts the checker; it reposts itself until the stop, so at
		// most one is pending.
		if (scrollState == ScrollChangeInfo.IDLE) {
			// Moving with the finger down is a drag; a scroll that begins with no touch is
			// recorded as a fling.
			changeState(touching ? ScrollChangeInfo.TOUCH_SCROLL : ScrollChangeInfo.FLING);
			lastScrollX = -1;
			postDelayed(stopChecker, CHECK_DELAY);
		}
	}
}
