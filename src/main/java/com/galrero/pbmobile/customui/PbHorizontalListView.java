/*
 * Lays the adapter's views in one horizontal LinearLayout inside the scroll view, and observes the
 * adapter so that notifyDataSetChanged or invalidation rebuilds the row. rebuild offers the view
 * already at each index back to the adapter, gives each item a click listener that reports its
 * position, and trims extra views. scrollToItem rebuilds and then scrolls once layout has run.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of items from an adapter that scrolls sideways, such as the market tabs above a quote
 * list. The rows are built again whenever the adapter's data changes.
 */
public class PbHorizontalListView extends HorizontalScrollView {

	private LinearLayout container;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public PbHorizontalListView(Context context) {
		this(context, null);
	}

	public PbHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// This is the only direct child, as HorizontalScrollView allows one; its wrap width lets
		// it grow past the screen.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter stops its changes from rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		rebuild();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	private void rebuild() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Handing back the existing view lets the adapter update it instead of making a new
			// one.
			View old = i < container.getChildCount() ? container.getChildAt(i) : null;
			View item = adapter.getView(i, old, container);
			// When the adapter returns a different view, it is swapped in at the same index so the
			// child order keeps following adapter positions.
			if (item != old) {
				if (old != null) {
					container.removeViewAt(i);
				}
				container.addView(item, i);
			}
			final int position = i;
			// The listener is set again on every rebuild, so its captured position always matches
			// the item's index; it passes null as the AdapterView.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
		}
		// Drops views left over when the count shrank: 6 old children and 4 items remove the last
		// 2.
		while (container.getChildCount() > count) {
			container.removeViewAt(container.getChildCount() - 1);
		}
	}

	/**
	 * Shows the items again (the adapter may have a new selection) and scrolls item index into
	 * view.
	 */
	public void scrollToItem(final int index) {
		rebuild();
		// Posted so the child bounds reflect the layout that follows the rebuild.
		post(new Runnable() {
			@Override
			public void run() {
				if (index < 0 || index >= container.getChildCount()) {
					return;
				}
				View item = container.getChildAt(index);
				int x = getScrollX();
				// Scrolls only as far as needed. Example: with scrollX 0 and width 300, an item
				// spanning 400 to 500 scrolls to 200, putting its right edge on the view's edge;
				// an item already fully shown doesn't move.
				if (item.getLeft() < x) {
					smoothScrollTo(item.getLeft(), 0);
				} else if (item.getRight() > x + getWidth()) {
					smoothScrollTo(item.getRight() - getWidth(), 0);
				}
			}
		});
	}

	public void selectItem(int index) {
		scrollToItem(index);
	}
}
