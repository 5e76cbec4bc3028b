/*
 * Runnable that rebinds one visible list row by handing its current child view back to the
 * adapter's getView as the view to reuse.
 */
package com.galrero.pbmobile.trade.tradedetailpages.orders.task;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class ListItemRefresher implements Runnable {

    private ListView listView;
    private int position;
    private BaseAdapter adapter;

    public ListItemRefresher(ListView listView, BaseAdapter adapter, int position) {
        this.listView = listView;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        if (listView != null && adapter != null) {
            // Children are indexed from the first visible row, so position 12 with first visible
            // 10 is child 2; an off-screen row yields null and is skipped.
            View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
            if (view != null)
                adapter.getView(position, view, listView);
        }
    }
}
