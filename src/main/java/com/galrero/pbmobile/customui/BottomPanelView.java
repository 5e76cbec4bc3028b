/*
 * Builds the main bottom navigation bar, one equal-width button per navigator item with its icon
 * above a fixed Chinese label chosen by page id. Selection is a plain view state that recolours
 * the label. selectItem and setBtnChecked set it without notifying anyone. A tap selects the
 * button and then reports its item. Buttons are built once in the constructor, while setBtnChecked
 * and onClick read the item list itself, so the list must keep its order and size.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

/**
 * 主界面底部导航栏: 每个导航项一个按钮(图标+名称), 点击时选中并回调 onBottomPanelClick
 */
public class BottomPanelView extends LinearLayout implements View.OnClickListener {

    public interface OnBottomPanelClickListener {
        void onBottomPanelClick(PbMainNavigatorItem item);
    }

    private ArrayList<PbMainNavigatorItem> navigatorItems;
    private ArrayList<TextView> buttons = new ArrayList<TextView>();
    private OnBottomPanelClickListener bottomCallback;

    public BottomPanelView(Context context, AttributeSet attrs, ArrayList<PbMainNavigatorItem> items) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.pb_color24));
        // A null list becomes an empty one, giving a bar with no buttons.
        navigatorItems = items != null ? items : new ArrayList<PbMainNavigatorItem>();
        // The first matching state wins: selected buttons use pb_color1 and all others fall
        // through to the empty state set with pb_color18.
        ColorStateList textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{getResources().getColor(R.color.pb_color1), getResources().getColor(R.color.pb_color18)});
        for (int i = 0; i < navigatorItems.size(); i++) {
            PbMainNavigatorItem item = navigatorItems.get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            button.setTextColor(textColors);
            // Page ids without a label get an empty text.
            button.setText(getItemName(item.mPageId));
            // An image id of 0 or less leaves the button text-only.
            if (item.mImgId > 0) {
                Drawable icon = getResources().getDrawable(item.mImgId);
                button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            // The tag stores the list position that onClick reads back, so buttons and items share
            // indexes.
            button.setTag(i);
            button.setOnClickListener(this);
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            buttons.add(button);
        }
    }

    public void setBottomCallback(OnBottomPanelClickListener callback) {
        bottomCallback = callback;
    }

    /**
     * 按位置选中, 不回调
     */
    public void selectItem(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            // An index outside the range, such as the -1 from setBtnChecked, deselects every
            // button.
            buttons.get(i).setSelected(i == index);
        }
    }

    /**
     * 选中页面号为 pageId 的按钮; 没有该页面时都不选中
     */
    public void setBtnChecked(int pageId) {
        // The first item with a matching page id wins if ids repeat.
        int index = -1;
        for (int i = 0; i < navigatorItems.size(); i++) {
            if (navigatorItems.get(i).mPageId == pageId) {
                index = i;
                break;
            }
        }
        selectItem(index);
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Selection is updated before the callback, so the callback already sees the new state.
        selectItem(index);
        if (bottomCallback != null) {
            bottomCallback.onBottomPanelClick(navigatorItems.get(index));
        }
    }

    /**
     * Several page ids share one label: 900000 and 900001 both map to 首页, and 802000 and 902000
     * both map to 交易.
     */
    private static String getItemName(int pageId) {
        switch (pageId) {
            case 900000:
            case 900001:
                return "首页";
            case 803000:
                return "自选";
            case 801000:
                return "行情";
            case 802000:
            case 902000:
                return "交易";
            case 906000:
                return "理财";
            case 907000:
                return "发现";
            case 805001:
                return "我的";
            default:
                return "";
        }
    }
}
