/*
 * Row holder for a list item: onViewCreated looks up the name, side, price, quantity and time
 * views, and the setters write text into them. sideView is public and has no setter, so callers
 * set it directly.
 */
package com.galrero.pbmobile.trade.tradedetailpages.widgets.items;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;

public class CjItemHolder extends ItemViewHolder<Activity> {

    private TextView nameView;
    public TextView sideView;
    private TextView priceView;
    private TextView quantityView;
    private TextView timeView;

    public CjItemHolder(Activity context) {
        super(context);
    }

    @Override
    protected void onViewCreated(View root) {
        // Runs from the base constructor, before this class's constructor body, so these fields
        // must keep no initializers.
        nameView = findView(R.id.pb_tv_qh_cjname);
        sideView = findView(R.id.pb_tv_qh_cj_fx);
        priceView = findView(R.id.tv_qh_cj_price);
        quantityView = findView(R.id.pb_tv_qh_cj_shuliang);
        timeView = findView(R.id.tv_qh_cj_time);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pb_jy_cj_listview_item;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    public void setQuantity(String quantity) {
        // The parsed value is cast to int, truncating toward zero: "12.0" shows 12 and "3.7" shows
        // 3.
        int v = (int) PbSTD.StringToDouble(quantity);
        quantityView.setText(String.valueOf(v));
    }

    public void setTime(String text) {
        timeView.setText(text);
    }

}
