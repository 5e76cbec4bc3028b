/*
 * Adds its own drag state to a ListView. A down on a qualifying row sets dragFrom, dragTo, downX
 * and dragView; moves update dragTo and slide that row sideways; up or cancel always goes through
 * endDrag, which restores the row and resets the state. Positions given to listeners are adapter
 * positions minus the header count. Other rows don't move during a drag, so the new order appears
 * only after a listener changes the data and invalidateViews redraws.
 */
package com.galrero.pbmobile.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.R;

/**
 * A list whose rows are reordered by dragging their handle (the view with id drag_handle; a row
 * without one is dragged anywhere). Releasing over another row hands (from, to) to the
 * DropListener; dragging a row sideways over half the list width and releasing hands its
 * position to the RemoveListener.
 */
public class PbDragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	public interface RemoveListener {
		public void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;

	/**
	 * INVALID_POSITION here means no drag is active, and onTouchEvent branches on it.
	 */
	private int dragFrom = INVALID_POSITION;
	private int dragTo = INVALID_POSITION;
	/**
	 * X of the down event, used for the row's sideways offset and for the removal threshold.
	 */
	private float downX;
	private View dragView;

	public PbDragSortListView(Context context) {
		super(context);
	}

	public PbDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PbDragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting the down lets the list take the gesture from the row's child views, such as
		// the handle.
		if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag active, touches scroll and click as in a plain ListView.
		if (dragFrom == INVALID_POSITION) {
			if (dragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
				return true;
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				// The middle of the width is used, so only the finger's vertical position picks
				// the target row.
				int position = pointToPosition(getWidth() / 2, (int) ev.getY());
				// A finger above or below the list targets the first or last visible row.
				if (position == INVALID_POSITION && ev.getY() < 0) {
					position = getFirstVisiblePosition();
				} else if (position == INVALID_POSITION && ev.getY() > getHeight()) {
					position = getLastVisiblePosition();
				}
				if (position != INVALID_POSITION) {
					// Clamps the target to the data rows. Example: 1 header, 10 items, no footers,
					// count 11: the upper bound is 11 - 1 - 0 - 1 = 9, and the header at position
					// 0 gives -1, clamped to 0.
					dragTo = Math.max(0, Math.min(position - getHeaderViewsCount(), getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1));
				}
				if (dragView != null) {
					dragView.setTranslationX(ev.getX() - downX);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				int from = dragFrom;
				int to = dragTo;
				// Example: with a width of 1000, a release more than 500 px sideways from the down
				// point removes the row; anything less is a drop.
				boolean removed = Math.abs(ev.getX() - downX) > getWidth() / 2;
				// from and to are saved first because endDrag resets them; the state is already
				// cleared when the listeners run.
				endDrag();
				if (removed) {
					if (removeListener != null) {
						removeListener.remove(from);
					}
				} else if (dropListener != null && to != INVALID_POSITION) {
					dropListener.drop(from, to);
				}
				invalidateViews();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Starts a drag when the touch is on a row's handle, or anywhere on a row that has none.
	 */
	private boolean startDrag(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		// Headers can't start a drag.
		if (position == INVALID_POSITION || position < getHeaderViewsCount()) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		View handle = row.findViewById(R.id.drag_handle);
		if (handle != null) {
			Rect rect = new Rect();
			handle.getHitRect(rect);
			View parent = (View) handle.getParent();
			// The hit rect is relative to the handle's parent, so each ancestor's offset up to the
			// row is added to put it in row coordinates, matching the touch point translated into
			// the row below.
			while (parent != null && parent != row) {
				rect.offset(parent.getLeft(), parent.getTop());
				parent = (View) parent.getParent();
			}
			if (!rect.contains(x - row.getLeft(), y - row.getTop())) {
				return false;
			}
		}
		dragFrom = position - getHeaderViewsCount();
		dragTo = dragFrom;
		downX = ev.getX();
		dragView = row;
		// Dims the row while it is dragged; endDrag restores full opacity.
		row.setAlpha(0.6f);
		return true;
	}

	private void endDrag() {
		if (dragView != null) {
			dragView.setAlpha(1f);
			dragView.setTranslationX(0);
		}
		dragView = null;
		dragFrom = INVALID_POSITION;
		dragTo = INVALID_POSITION;
	}
}
