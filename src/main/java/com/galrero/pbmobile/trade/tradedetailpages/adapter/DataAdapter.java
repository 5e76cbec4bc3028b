/*
 * Generic list adapter base that keeps a context and a list, and leaves holder creation and row
 * binding to subclasses. getView builds a holder through createViewHolder only when no recycled
 * view is given, stores it in the row view's tag, and later pulls it back from that tag before
 * handing it to bindViewHolder with the current item. setItems swaps the list and asks the list
 * view to redraw.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.trade.tradedetailpages.widgets.ItemViewHolder;

import java.util.List;

public abstract class DataAdapter<DATATYPE, VIEWHOLDER extends ItemViewHolder, C extends Context> extends BaseAdapter {

    protected C context;
    protected List<DATATYPE> items;

    protected abstract VIEWHOLDER createViewHolder(C context);

    protected abstract void bindViewHolder(VIEWHOLDER holder, DATATYPE item, int position, View convertView, ViewGroup parent);

    public DataAdapter(C context) {
        this.context = context;
    }

    public DataAdapter(C context, List<DATATYPE> items) {
        this(context);
        this.items = items;
    }

    public void setItems(List<DATATYPE> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public DATATYPE getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DATATYPE item = getItem(position);
        VIEWHOLDER holder;
        if (convertView == null) {
            holder = createViewHolder(context);
            convertView = holder.rootView;
            convertView.setTag(holder);
        } else {
            // Recycled views must come from this adapter, because the tag is cast straight to the
            // holder type.
            holder = (VIEWHOLDER) convertView.getTag();
        }
        if (item != null) {
            // A null item leaves the row unbound, showing whatever the holder last held.
            bindViewHolder(holder, item, position, convertView, parent);
        }
        return convertView;
    }
}
