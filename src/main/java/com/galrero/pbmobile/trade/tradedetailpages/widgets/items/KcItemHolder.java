/*
 * Row holder whose onViewCreated collects the views of its layout. Setters fill name, price and
 * quantity, while typeView and closeView are public, so callers can set them or attach listeners.
 */
package com.galrero.pbmobile.trade.tradedetailpages.widgets.items;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;

public class KcItemHolder extends ItemViewHolder<Context> {

    private TextView nameView;
    private TextView qhNameView;
    private TextView priceView;
    public TextView typeView;
    private TextView quantityView;
    public View closeView;
    private LinearLayout kcLayout;

    public KcItemHolder(Context context) {
        super(context);
    }

    @Override
    protected void onViewCreated(View root) {
        kcLayout = findView(R.id.qq_trade_kc_layout);
        nameView = findView(R.id.pb_tv_qq_kcname);
        qhNameView = findView(R.id.tv_qhqq_name);
        typeView = findView(R.id.pb_tv_qq_kclx);
        priceView = findView(R.id.pb_tv_qq_kcwtjg);
        quantityView = findView(R.id.pb_tv_qq_kcsl);
        closeView = findView(R.id.tv_kc_cd);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pb_qh_kc_listview_item;
    }

    /**
     * Two name views share one slot: commodity names go to nameView and others to qhNameView. The
     * other view is hidden each time, so a reused row never shows both.
     */
    public void setName(String name, boolean isCommodity) {
        if (isCommodity) {
            qhNameView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        } else {
            qhNameView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            qhNameView.setText(name);
        }

    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    /**
     * Takes an int already parsed by the caller and shows its decimal form.
     */
    public void setQuantity(int quantity) {
        quantityView.setText(String.valueOf(quantity));
    }

}
