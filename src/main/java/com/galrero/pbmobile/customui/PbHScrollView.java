/*
 * Keeps an ordered list of listeners. After the base class has applied each scroll change, it
 * calls every listener in the order added with the new and old offsets.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * Horizontal scroll view that passes every scroll change to its listeners.
 */
public class PbHScrollView extends HorizontalScrollView {

	public interface ScrollListener {
		void onScrolled(int l, int t, int oldl, int oldt);
	}

	/**
	 * Nulls and duplicates are never stored, so each listener hears a change once.
	 */
	private ArrayList<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

	public PbHScrollView(Context context) {
		super(context);
	}

	public PbHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PbHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addScrollListener(ScrollListener listener) {
		if (listener != null && !scrollListeners.contains(listener)) {
			scrollListeners.add(listener);
		}
	}

	public void clearScrollListeners() {
		// After this the view still scrolls, but no listener is told.
		scrollListeners.clear();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (int i = 0; i < scrollListeners.size(); i++) {
			scrollListeners.get(i).onScrolled(l, t, oldl, oldt);
		}
	}
}
