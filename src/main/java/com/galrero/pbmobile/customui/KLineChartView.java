/*
 * Draws the portrait K-line chart on top of KLineView. Its setPeriod override picks which
 * PbGlobalData array feeds the chart for each period code. An optional trend/K-line switch button
 * is added as a child view.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * K线图 of the portrait detail pages: the chart of KLineView drawn from the portrait K-line
 * arrays of PbGlobalData (the landscape page keeps the Land arrays), with the trend/K-line switch
 * button in its corner as TrendDetailLayout has it.
 */
public class KLineChartView extends KLineView {
    public ImageButton switchButton;

    public KLineChartView(Context context, boolean showRightPanel, boolean showSwitch) {
        super(context, false, showRightPanel);
        // Re-applies the current period through this override, so kLineData points at the portrait
        // arrays from the start.
        setPeriod(getPeriod());
        if (showSwitch) {
            // Without showSwitch the field stays null, so callers must check it before use.
            switchButton = new ImageButton(context);
            switchButton.setBackgroundResource(R.drawable.pb_selector_hq_detail_switch_button);
            switchButton.setId(R.id.kLine_switch_btn);
            addView(switchButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Same period codes as KLineView: 1 day, 2 week, 3 month; 6, 8, 9, 10, 11 the built minute
     * bars; 4, 5, 7 the minute bars that arrive in the day array.
     */
    @Override
    public void setPeriod(int period) {
        super.setPeriod(period);
        PbGlobalData globalData = PbGlobalData.getInstance();
        if (period == 2) {
            kLineData = globalData.getKLineWeekArray();
        } else if (period == 3) {
            kLineData = globalData.getKLineMonthArray();
        } else if (period == 6 || period == 8 || period == 9 || period == 10 || period == 11) {
            kLineData = globalData.getKLineMinArray();
        } else {
            kLineData = globalData.getKLineDataArray();
        }
    }

    /**
     * true while the arrays are being refilled for a new period or contract, false once they hold
     * the new data: either way the window goes back to the newest bar, so a window placed on the
     * few bars of the live quote before the history came does not stay there.
     */
    public void setKLineFlag(boolean reload) {
        resetKLineParam();
    }

    public void setShowCJE(boolean show) {
        // Only stores the inherited flag. No redraw is requested here.
        showCJE = show;
    }
}
