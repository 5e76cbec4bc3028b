/*
 * Ties each instance to the PbBaseActivity hosting it, when the context is one. Any touch makes
 * the view the activity's mTouchView, and only that view passes its scroll changes on to the
 * activity's onScrollChanged.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * Horizontal scroll view of a quote list header or row. The one the finger is on becomes the
 * activity's mTouchView, and its scroll changes go to the activity's onScrollChanged, which moves
 * all the other registered views to the same offset.
 */
public class PbCHScrollView extends HorizontalScrollView {

	public PbCHScrollView(Context context) {
		super(context);
	}

	public PbCHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PbCHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private PbBaseActivity getHost() {
		// When the context is not the activity itself, no host is found and the view just scrolls
		// on its own.
		if (getContext() instanceof PbBaseActivity) {
			return (PbBaseActivity) getContext();
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		PbBaseActivity host = getHost();
		if (host != null) {
			host.mTouchView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		PbBaseActivity host = getHost();
		// 只有手指所在的那个view带动其它view
		if (host != null && host.mTouchView == this) {
			host.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
