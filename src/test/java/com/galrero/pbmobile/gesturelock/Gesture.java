/*
 * Turns a digit string into one finger stroke across a PbLockPatternView's 3×3 grid and dispatches
 * the events straight to the view, then pumps so the view's reaction is done before the caller
 * asserts.
 */
package com.galrero.pbmobile.gesturelock;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.galrero.pbmobile.AppDriver;

/** Draws a pattern on the lock view with the finger: down on the first dot, through the others, up. */
final class Gesture {

    private Gesture() {
    }

    /** {@code cells}: the dots in order, each row*3+column, e.g. "0124". */
    static void draw(PbLockPatternView view, String cells) {
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            // Each digit is a cell index from 0 to 8; for cell 5, the column is 5%3=2 and the row
            // is 5/3=1, so the touch lands at the centre of the right cell in the middle row.
            int c = cells.charAt(i) - '0';
            float x = (c % 3) * w + w / 2;
            float y = (c / 3) * h + h / 2;
            // All events share downTime t and step 20 ms apart; the final UP comes 10 ms after the
            // last point, at the same spot.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        AppDriver.pump(100);
    }
}
