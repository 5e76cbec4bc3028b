/*
 * Draws the normal horizontal bar first and then, when text is set, paints the text over it in
 * white at 12sp. The text is centred by measuring its bounds on each draw, and setText stores the
 * text and invalidates to redraw.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a line of text drawn in its middle.
 */
public class PbProgressBar extends ProgressBar {

	private String text = "";
	private Paint textPaint;
	private Rect textBounds = new Rect();

	public PbProgressBar(Context context) {
		this(context, null);
	}

	public PbProgressBar(Context context, AttributeSet attrs) {
		// The default style is the framework's horizontal bar, so both shorter constructors give a
		// horizontal bar.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public PbProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	public synchronized void setText(String text) {
		// null becomes empty, which onDraw treats as no text.
		this.text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Text is drawn after the bar so it sits on top.
		super.onDraw(canvas);
		if (text.length() == 0) {
			return;
		}
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// Example: width 300 with text 60 wide gives x = 120; height 40 with text 16 high puts the
		// baseline at 28, so the glyphs sit about in the middle.
		float x = (getWidth() - textBounds.width()) / 2f;
		float y = (getHeight() + textBounds.height()) / 2f;
		canvas.drawText(text, x, y, textPaint);
	}
}
