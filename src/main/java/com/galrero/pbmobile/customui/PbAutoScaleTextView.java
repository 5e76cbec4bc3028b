/*
 * Keeps a private Paint copy to measure the text at trial sizes, and refits whenever the text, the
 * width or the set size changes. The fitted size is applied through super.setTextSize, so it never
 * replaces maxTextSize.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that keeps its text on one line by shrinking the text size until the text fits the
 * width; the size set in the layout is the largest it uses.
 */
public class PbAutoScaleTextView extends TextView {

	private float maxTextSize;
	private float minTextSize;
	private Paint testPaint;

	public PbAutoScaleTextView(Context context) {
		this(context, null);
	}

	public PbAutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getTextSize is in px, so maxTextSize and the 8sp floor converted below share that unit.
		maxTextSize = getTextSize();
		// 最小字号 8sp
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				context.getResources().getDisplayMetrics());
		testPaint = new Paint();
		testPaint.set(getPaint());
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// An outside call resets the cap; the refit then shrinks below it only if the text doesn't
		// fit.
		maxTextSize = getTextSize();
		refitText(getText().toString(), getWidth());
	}

	private void refitText(String text, int viewWidth) {
		// testPaint is null until the constructor has created it, and a width of 0 means no layout
		// yet; onSizeChanged refits once the width is known.
		if (testPaint == null || viewWidth <= 0 || text == null) {
			return;
		}
		int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		if (availableWidth <= 0) {
			return;
		}
		float trySize = maxTextSize;
		testPaint.setTextSize(trySize);
		// Steps down 1 px at a time. Example: with 180 px free and text 200 px wide at 40 px, it
		// stops at the first size where the text measures 180 px or less, unless minTextSize comes
		// first.
		while (trySize > minTextSize && testPaint.measureText(text) > availableWidth) {
			trySize -= 1;
			testPaint.setTextSize(trySize);
		}
		// Stepping by whole pixels can land below a fractional floor, so clamp back to it.
		if (trySize < minTextSize) {
			trySize = minTextSize;
		}
		if (getPaint().getTextSize() != trySize) {
			// Setting the same size again is skipped, since each size change makes the view lay
			// out again.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change in height alone doesn't affect how wide the text may be.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
