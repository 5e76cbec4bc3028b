/*
 * A ScrollView that reports every scroll position change to one optional listener, after the
 * normal scroll handling has run.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PbScrollView extends ScrollView {

	public PbScrollView(Context context) {
		super(context);
	}

	public PbScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PbScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Only one listener is held; setting a new one replaces the old, and null turns reporting off.
	 */
	private ScrollChangedListener scrollChangedListener;

	public void setOnScrollchangedListener(ScrollChangedListener listener) {
		scrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldY) {
		super.onScrollChanged(x, y, oldx, oldY);
		if (scrollChangedListener != null)
			scrollChangedListener.onScrollViewChanged(x, y, oldx, oldY);
	}

	public interface ScrollChangedListener {
		void onScrollViewChanged(int x, int y, int oldx, int oldy);
	}

}
