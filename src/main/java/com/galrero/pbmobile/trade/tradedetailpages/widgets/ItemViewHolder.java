/*
 * Base for row holders. The constructor inflates the layout from getLayoutResId without a parent,
 * then calls onViewCreated and then onInit. These hooks run inside the base constructor, before a
 * subclass's field initializers and constructor body. So fields set in onViewCreated must have no
 * initializer, and constructor arguments are not yet stored.
 */
package com.galrero.pbmobile.trade.tradedetailpages.widgets;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;

public abstract class ItemViewHolder<C extends Context> {

    public final View rootView;
    protected final C context;

    protected ItemViewHolder(C context) {
        this.context = context;
        rootView = View.inflate(context, getLayoutResId(), null);
        onViewCreated(rootView);
        onInit();
    }

    protected void onViewCreated(View root) {

    }

    protected void onInit() {

    }

    @LayoutRes
    protected abstract int getLayoutResId();

    public <V extends View> V findView(@IdRes int id) {
        return rootView == null ? null : (V) rootView.findViewById(id);
    }

    public void bindClick(View v, View.OnClickListener listener) {
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

}
