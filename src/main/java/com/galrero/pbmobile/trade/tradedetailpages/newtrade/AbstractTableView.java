/*
 * Builds the column header of a horizontally scrolling trade table. Subclasses supply the column
 * titles and the LinearLayout that holds them. onInit runs fillColumns, which passes each title
 * through addColumn with a gravity and a layout weight. The constructor tells the scroll view how
 * many columns to expect, using getColumnCount. Each cell has zero width and the header is
 * stretched to the display width, so the weights alone split the screen width among the columns.
 */
package com.galrero.pbmobile.trade.tradedetailpages.newtrade;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.customviews.PbTradeHorizontalScrollView;
import com.galrero.pbmobile.trade.tradedetailpages.util.TradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;

import java.util.List;

public abstract class AbstractTableView<C extends Activity> extends ItemViewHolder<C> {

    private PbTradeHorizontalScrollView scrollView;

    protected AbstractTableView(C context) {
        super(context);
        // When the lookup finds nothing, the null check skips passing the column count on.
        scrollView = (PbTradeHorizontalScrollView) findView(R.id.pbhsv_parent);
        if (scrollView != null) {
            scrollView.setChildTitleCounts(getColumnCount());
        }
    }

    /**
     * By default the count is the number of titles, and subclasses may override it.
     */
    protected int getColumnCount() {
        return getItems().size();
    }

    private TextView createCell(String title, int gravity) {
        TextView cell = new TextView(context);
        // A width of 0 means the cell's width comes only from the weight that addColumn sets
        // later.
        cell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
        cell.setGravity(gravity);
        cell.setText(title);
        cell.setTextColor(context.getResources().getColor(R.color.pb_color17));
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.pb_xxh_font33));
        return cell;
    }

    @Override
    protected void onInit() {
        fillColumns();
    }

    /**
     * A null or empty title list adds nothing. Cells are appended, so each call adds a further
     * set. With four titles the weights are 1.1:1:1:1, and the left-aligned first column gets
     * 1.1/4.1 of the width, about 27%.
     */
    public void fillColumns() {
        if (!TradeUtils.isListEmpty(getItems())) {
            for (int i = 0; i < getItems().size(); i++) {
                int gravity;
                float weight;
                if (i == 0) {
                    gravity = android.view.Gravity.LEFT;
                    weight = 1.1f;
                } else {
                    gravity = android.view.Gravity.RIGHT;
                    weight = 1.0f;
                }
                addColumn(getHeaderLayout(), getItems().get(i), weight, gravity);
            }
        }
    }

    protected abstract List<String> getItems();

    protected abstract LinearLayout getHeaderLayout();

    protected void addColumn(LinearLayout headerLayout, String title, float weight, int gravity) {
        ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
        Point point = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(point);
        // The header is reset to the display width in pixels on every added column.
        params.width = point.x;
        headerLayout.setLayoutParams(params);
        TextView cell = createCell(title, gravity);
        headerLayout.addView(cell);
        LinearLayout.LayoutParams cellParams = (LinearLayout.LayoutParams) cell.getLayoutParams();
        // The weight is set after addView and then reapplied, so the cell takes its weighted share
        // of the header width.
        cellParams.weight = weight;
        cellParams.width = 0;
        cell.setLayoutParams(cellParams);
    }
}
