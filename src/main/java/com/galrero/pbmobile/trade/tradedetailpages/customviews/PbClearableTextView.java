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
                // Index 2 of getCompoundDrawables is the right drawable. Raw coordinates are
                // screen-based while getLeft and getBottom are relative to the parent, so the test
                // only matches when both frames agree.
                if (drawables[2] != null && !(event.getRawX() > getLeft()) && !(event.getRawY() > getBottom())) {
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
