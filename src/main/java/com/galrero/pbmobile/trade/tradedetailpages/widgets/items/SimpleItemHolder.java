/*
 * Two-field grid item holder: onViewCreated finds a name view and a value view, and the setters
 * fill them.
 */
package com.galrero.pbmobile.trade.tradedetailpages.widgets.items;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;

public class SimpleItemHolder extends ItemViewHolder<FragmentActivity> {

    private TextView nameView;
    private TextView valueView;

    public SimpleItemHolder(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void onViewCreated(View root) {
        nameView = findView(R.id.tv_name);
        valueView = findView(R.id.tv_value);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pb_jy_gridview_item;
    }

    public void setName(String text) {
        nameView.setText(text);
    }

    /**
     * Always resets the value colour to pb_color18, so a reused item drops any colour set by
     * setValueWithColor.
     */
    public void setQuantity(String text) {
        valueView.setText(text);
        valueView.setTextColor(context.getResources().getColor(R.color.pb_color18));
    }

    /**
     * color is a colour resource id passed to getColor, such as R.color.pb_color18, not an ARGB
     * value like Color.RED.
     */
    public void setValueWithColor(String value, int color) {
        valueView.setTextColor(context.getResources().getColor(color));
        valueView.setText(value);
    }
}
