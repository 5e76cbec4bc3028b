/*
 * Widens the single child of a horizontal scroll view so a header with many columns can be swiped
 * sideways. After the normal measure pass, onMeasure measures the first child again at an exact
 * width that grows with the column count given to setChildTitleCounts.
 */
package com.galrero.pbmobile.trade.tradedetailpages.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 交易列表的横向滚动表头：列数超过一屏可显示的列数时，内容按列数加宽并可左右滑动
 */
public class PbTradeHorizontalScrollView extends HorizontalScrollView {
    /**
     * Columns that fit across the visible width; more columns widen the content proportionally.
     */
    private static final int VISIBLE_TITLE_COUNT = 4;

    /**
     * Column count last set; the default 0, like any value up to VISIBLE_TITLE_COUNT, leaves the
     * child exactly as wide as the visible area.
     */
    private int childTitleCounts = 0;

    public PbTradeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildTitleCounts(int counts) {
        childTitleCounts = counts;
        // A new layout pass is needed so onMeasure applies the new count.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int visibleWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int width = visibleWidth;
        if (childTitleCounts > VISIBLE_TITLE_COUNT) {
            // Multiplying before dividing keeps integer precision: 1080 px visible with 6 columns
            // gives 1080 * 6 / 4 = 1620 px, so each column still gets 270 px.
            width = visibleWidth * childTitleCounts / VISIBLE_TITLE_COUNT;
        }
        int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                child.getLayoutParams().height);
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }
}
