/*
 * Keeps one status-bar colour per activity and reapplies it whenever the colour or the enabled
 * flag changes. The header colour helpers derive colours from a quote record and never touch the
 * window.
 */
package com.galrero.pbmobile.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.format.ColorConfig;
import com.galrero.uimanager.data.format.QuoteFormatter;

/**
 * 页面风格: 状态栏颜色跟随页头; 行情页页头按合约涨跌着色(字段同 QuoteFormatter.getFieldColor)
 */
public class ActivityHelper {

    private Activity activity;
    private boolean panelEnabled = true;
    private int statusColor;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
        // Starts as pb_color1 until updateColors replaces it.
        this.statusColor = activity.getResources().getColor(R.color.pb_color1);
    }

    /**
     * 默认风格: 状态栏用页头颜色
     */
    public void init() {
        applyStatusColor();
    }

    /**
     * 全屏(横屏)时关闭状态栏着色, 回到竖屏再打开
     */
    public void setPanelEnabled(boolean enabled) {
        panelEnabled = enabled;
        applyStatusColor();
    }

    /**
     * 状态栏改用合约涨跌色
     */
    public void updateColors(PbStockRecord record, int field) {
        statusColor = getBackgroundColor(record, field);
        applyStatusColor();
    }

    /**
     * 页头背景: 涨红跌绿平灰
     */
    public int getBackgroundColor(PbStockRecord record, int field) {
        if (record == null) {
            return ColorConfig.flatColor;
        }
        int color = QuoteFormatter.getFieldColor(record, field);
        // Black from getFieldColor, like a null record, shows as the flat colour.
        return color == Color.BLACK ? ColorConfig.flatColor : color;
    }

    /**
     * 页头展开部分: 页头颜色加深
     */
    public int getDropdownColor(PbStockRecord record, int field) {
        int color = getBackgroundColor(record, field);
        // Each channel scaled to four fifths: (255, 48, 48) becomes (204, 38, 38); Color.rgb makes
        // the result opaque.
        return Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
    }

    /**
     * 页头上的标签文字
     */
    public int getTextColor(PbStockRecord record, int field) {
        // Fixed semi-transparent white whatever the record or field.
        return 0xCCFFFFFF;
    }

    private void applyStatusColor() {
        Window window = activity.getWindow();
        if (window != null) {
            // When disabled the bar turns transparent, but statusColor is kept, so re-enabling
            // restores it.
            window.setStatusBarColor(panelEnabled ? statusColor : Color.TRANSPARENT);
        }
    }
}
