/*
 * A ScrollView that takes over a touch gesture only when the drag is mainly vertical, leaving
 * horizontal drags to its children.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PbScrollViewForNoHoriz extends ScrollView {
	
	private GestureDetector gestureDetector;

    public PbScrollViewForNoHoriz(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new VerticalScrollGestureListener());
    }

    public PbScrollViewForNoHoriz(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new VerticalScrollGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fed every event before the check so the detector keeps tracking the whole gesture;
        // placed after the && it would miss events whenever super returns false.
        final boolean yScroll = gestureDetector.onTouchEvent(ev);
        // Both must agree: the ScrollView wants to intercept and the latest move was more vertical
        // than horizontal.
        return super.onInterceptTouchEvent(ev) && yScroll;
    }

    class VerticalScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // E.g. distanceX 10 and distanceY 4 returns false, so the child keeps the gesture.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }

    }

}
