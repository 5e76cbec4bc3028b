/*
 * Shows two order-entry styles in a side menu and always reads the highlighted one from the stored
 * setting instead of keeping it in a field. A tap stores the item's index as the style and
 * re-reads it through resetMenu, so the highlight follows what was saved. Only after that is the
 * listener told.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * 期货交易页的侧滑菜单：选择下单界面样式（0 二键下单，1 三键下单），选择结果存入设置
 */
public class Pb_trade_drawer_menu extends LinearLayout implements View.OnClickListener {

    public interface TradeMenuListener {
        void onMenuItemSelected(int menuType);
    }

    /**
     * Each title's position is the value stored for it, so the order matters.
     */
    private static final String[] MENU_TITLES = {"二键下单", "三键下单"};

    private TextView[] menuItems;
    private TradeMenuListener menuListener;

    public Pb_trade_drawer_menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        menuItems = new TextView[MENU_TITLES.length];
        for (int i = 0; i < MENU_TITLES.length; i++) {
            TextView item = new TextView(context);
            item.setText(MENU_TITLES[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(40, 30, 40, 30);
            // The tag is the item's index, which onClick saves as the style.
            item.setTag(i);
            item.setOnClickListener(this);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            menuItems[i] = item;
        }
        resetMenu();
    }

    public void setTradeMenuListener(TradeMenuListener listener) {
        menuListener = listener;
    }

    /**
     * Marks the style stored in the settings as the selected item.
     */
    public void resetMenu() {
        // Defaults to 0 when nothing is stored; a stored value outside 0..1 leaves no item
        // highlighted.
        int style = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0);
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].setSelected(i == style);
            menuItems[i].setTextColor(i == style ? Color.RED : Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        int style = (Integer) v.getTag();
        // The setting is saved before the listener runs, and is saved even when no listener is
        // set.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", style);
        resetMenu();
        if (menuListener != null) {
            menuListener.onMenuItemSelected(style);
        }
    }
}
