package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrero.pbmobile.customui.PbAutoCompleteTextView;

public class PbClearableTextView extends PbAutoCompleteTextView {

    public PbClearableTextView(Context context, AttributeSet attrs) {
        // A defStyle of -1 is passed on to the three-argument constructor as it stands.
        this(context, attrs, -1);
    }

    public PbClearableTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // clears the text when a right drawable is set and the touch lies within the given bounds
                Drawable[] drawables = getCompoundDrawables();
                // Index 2 of getCompoundDrawables is the right drawable. View-local coordinates are
                // compared with the area the right drawable occupies at the right edge of the view,
                // so the test matches when the touch lies on that drawable.
                if (drawables[2] != null && !(event.getX() < getWidth() - getPaddingRight() - drawables[2].getBounds().width()) && !(event.getY() > getHeight())) {
                    setText("");
                    // Consuming the event keeps the superclass from also handling this touch.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    // external touch listeners are ignored
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
    }
}
