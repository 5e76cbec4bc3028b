/*
 * Builds a vertical column of tappable labels, two 复权 options followed by eight indicators, each
 * taking an equal share of the height. Every label's tag is its position across both groups, so
 * onClick tells the groups apart with tag < FQ_NAMES.length and passes the choice to the draw
 * view. showSelection then recolors every label from fqIndex, techType and fqEnable. setTechType
 * and setFQEnable change only the highlight; they never notify the draw view.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.ColorConfig;

/**
 * K线图右侧控制栏: the 复权 choice (its index is KLineView.selectedTab, sent as key "10" of the
 * history request) and the sub-chart indicators in KLineDrawView's techType order.
 */
public class Pb_LandScape_Ctrl_Kline_RightPanel extends LinearLayout implements View.OnClickListener {
    private static final String[] FQ_NAMES = {"不复权", "前复权"};
    private static final String[] TECH_NAMES = {"VOL", "MACD", "KDJ", "RSI", "BIAS", "WR", "ATR", "DMI"};

    /**
     * Receives every selection made on this panel.
     */
    private KLineView.KLineDrawView drawView;
    private PbStockRecord stockRecord;
    private TextView[] fqItems = new TextView[FQ_NAMES.length];
    private TextView[] techItems = new TextView[TECH_NAMES.length];
    /**
     * 1-based: indicator label i stands for techType i+1, so the default 1 highlights VOL.
     */
    private int techType = 1;
    private int fqIndex = 0;
    /**
     * When false, 复权 taps are ignored and both options are grayed.
     */
    private boolean fqEnable = true;

    public Pb_LandScape_Ctrl_Kline_RightPanel(Context context, KLineView.KLineDrawView drawView, boolean isLandscape) {
        super(context);
        this.drawView = drawView;
        setOrientation(VERTICAL);
        for (int i = 0; i < FQ_NAMES.length; i++) {
            fqItems[i] = addItem(context, FQ_NAMES[i], i);
        }
        for (int i = 0; i < TECH_NAMES.length; i++) {
            techItems[i] = addItem(context, TECH_NAMES[i], FQ_NAMES.length + i);
        }
        showSelection();
    }

    private TextView addItem(Context context, String text, int tag) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(12);
        item.setGravity(Gravity.CENTER);
        item.setTag(tag);
        item.setOnClickListener(this);
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return item;
    }

    @Override
    public void onClick(View v) {
        // Tags 0..1 are 复权 options and 2..9 are indicators. Example: tapping MACD (tag 3) gives
        // techType 3 - 2 + 1 = 2.
        int tag = (Integer) v.getTag();
        if (tag < FQ_NAMES.length) {
            // Tapping the current option, or tapping while disabled, sends nothing to the draw
            // view.
            if (fqEnable && tag != fqIndex) {
                fqIndex = tag;
                drawView.setRightPanelIndex(tag);
            }
        } else {
            // Indicator taps are always forwarded, even when that indicator is already selected.
            techType = tag - FQ_NAMES.length + 1;
            drawView.selectTechType(techType);
        }
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < fqItems.length; i++) {
            // The disabled gray overrides the selection color, so no option looks selected while
            // 复权 is off.
            fqItems[i].setTextColor(!fqEnable ? Color.LTGRAY : (i == fqIndex ? ColorConfig.upColor : Color.GRAY));
        }
        for (int i = 0; i < techItems.length; i++) {
            techItems[i].setTextColor(i + 1 == techType ? ColorConfig.upColor : Color.GRAY);
        }
    }

    public void setTechType(int techType) {
        this.techType = techType;
        showSelection();
    }

    public void setFQEnable(boolean enable) {
        fqEnable = enable;
        showSelection();
    }

    /**
     * The 复权 choice shows only for a record with quote data; the items share the panel's height
     * whatever height is passed.
     */
    public void updateStock(PbStockRecord stockRecord, int height) {
        this.stockRecord = stockRecord;
        // GONE, not INVISIBLE, so the hidden options give their share of the height to the
        // indicators.
        int visibility = stockRecord != null && stockRecord.HQRecord != null ? View.VISIBLE : View.GONE;
        for (TextView item : fqItems) {
            item.setVisibility(visibility);
        }
    }
}
