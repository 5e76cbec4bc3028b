/*
 * Syncs in two directions. Sideways, setHScrollX shifts every row by one offset, and
 * layoutChildren applies it again to recycled rows. Vertically, the list the finger went down on
 * becomes the driver and copies its first visible position and top onto each linked list while it
 * scrolls. onTouchEvent also sets isHScrolling once a move passes the touch slop mostly sideways,
 * while ListView still gets the touch.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.galrero.uimanager.uicontroll.PbUIListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Quote list whose rows can be shifted sideways by a header scroll view, and which can keep other
 * lists (the linked lists) at the same vertical position, as the three columns of the option T
 * table do. A sideways drag sets isHScrolling so that the page ignores it as a tap.
 */
public class PbTListView extends ListView {

	/** 跟随表头水平滚动的view,本列表自己 */
	public List<View> linkedViews = new ArrayList<View>();
	/** 正在水平拖动 */
	public boolean isHScrolling = false;

	/**
	 * Other lists, never this one, kept at the same vertical place.
	 */
	private ArrayList<PbTListView> linkedLists = new ArrayList<PbTListView>();
	private boolean leftToRight = true;
	private int screenItemNum = 0;
	/**
	 * The offset every row must carry, applied again after each layout.
	 */
	private int hScrollX = 0;
	/**
	 * True only on the list last touched; that list alone pushes its position to the others.
	 */
	private boolean driving = false;
	private float downX, downY;
	private int touchSlop;
	private PbUIListener uiListener;

	public PbTListView(Context context) {
		super(context);
		setup(context);
	}

	public PbTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public PbTListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	private void setup(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The list is always its own first linked view.
		linkedViews.add(this);
	}

	/**
	 * Back to the first state: no sideways offset, no drag.
	 */
	public void init() {
		isHScrolling = false;
		driving = false;
		// Also moves the rows shown now back to offset 0.
		setHScrollX(0);
	}

	public void initialize() {
		init();
	}

	public void initView() {
		init();
	}

	public void addLinkedList(PbTListView list) {
		// Null, this list and duplicates are ignored. Links go one way, so each list needs its
		// partners added to it.
		if (list != null && list != this && !linkedLists.contains(list)) {
			linkedLists.add(list);
		}
	}

	public void clearLinkedLists() {
		linkedLists.clear();
	}

	public void setLeftToRight(boolean leftToRight) {
		this.leftToRight = leftToRight;
	}

	/** 一屏显示的列数 */
	public void setScreenItemNum(int num) {
		screenItemNum = num;
	}

	public void setPbUIListener(PbUIListener listener) {
		uiListener = listener;
	}

	/**
	 * Shifts every row by x pixels; rows laid out later get the same offset.
	 */
	public void setHScrollX(int x) {
		hScrollX = x;
		for (int i = 0; i < getChildCount(); i++) {
			// Only the rows shown now move here; rows laid out later get the offset in
			// layoutChildren.
			getChildAt(i).scrollTo(x, 0);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Recycled rows keep their old scroll, so each one is checked and corrected.
			if (child.getScrollX() != hScrollX) {
				child.scrollTo(hScrollX, 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				isHScrolling = false;
				// The touched list takes over and the others stop driving, so their repositioning
				// below doesn't feed back.
				driving = true;
				for (int i = 0; i < linkedLists.size(); i++) {
					linkedLists.get(i).driving = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				// Sideways only past the slop and when the move is more horizontal than vertical;
				// the flag stays true until the next down.
				if (dx > touchSlop && dx > dy) {
					isHScrolling = true;
				}
				break;
			default:
				break;
		}
		// Nothing is consumed here; ListView still scrolls and clicks as usual.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 只有手指所在的列表带动其它列表
		if (!driving || getChildCount() == 0) {
			return;
		}
		// The position is read from the list itself, not from the callback arguments.
		int position = getFirstVisiblePosition();
		int top = getChildAt(0).getTop();
		for (int i = 0; i < linkedLists.size(); i++) {
			PbTListView list = linkedLists.get(i);
			// Example: the driver shows row 12 with its top at -30; a linked list already at row
			// 12, top -30, is left alone, and any other is moved there.
			if (list.getFirstVisiblePosition() != position
					|| list.getChildCount() == 0 || list.getChildAt(0).getTop() != top) {
				list.setSelectionFromTop(position, top);
			}
		}
	}
}
