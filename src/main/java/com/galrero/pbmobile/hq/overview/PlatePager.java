/*
 * Builds a plate list page: a three-title header row above a ListView whose rows BkListAdapter
 * draws from the shared plates list. The host owns the list's contents and the quote subscription.
 * This pager only tells the adapter to redraw, reports the visible window through host.startIndex
 * and host.endIndex on every scroll, and asks the host to subscribe once scrolling stops. loadData
 * must run before refreshData or resetList do anything, because the adapter is created there and
 * both calls skip while it is null.
 */
package com.galrero.pbmobile.hq.overview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.BasePager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.StockListFragment;
import com.galrero.pbmobile.hq.adapter.BkListAdapter;
import com.galrero.uimanager.data.PbNameTableItem;

import java.util.ArrayList;

/**
 * Plates of the stock tab (industries, regions, themes): one row a plate with its change and its
 * leading stock; a row opens the plate's stocks. The list is the host's plateList, filled in
 * place by the host; the rows in view are kept subscribed.
 */
public class PlatePager extends BasePager implements AbsListView.OnScrollListener {
	private StockListFragment host;
	/**
	 * Held by reference and handed unchanged to the adapter. This class never modifies it, so the
	 * host's changes show up after a redraw.
	 */
	private ArrayList<PbNameTableItem> plates;
	private ListView listView;
	private BkListAdapter adapter;

	public PlatePager(Activity activity, StockListFragment host, ArrayList<PbNameTableItem> plates) {
		super(activity);
		this.host = host;
		this.plates = plates;
	}

	@Override
	public void loadData() {
		// density converts dp to pixels: at density 3, the 8 dp padding becomes 24 px and the 32
		// dp header becomes 96 px.
		float density = activity.getResources().getDisplayMetrics().density;
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);

		LinearLayout head = new LinearLayout(activity);
		head.setOrientation(LinearLayout.HORIZONTAL);
		String[] titles = new String[] { "板块名称", "涨跌幅", "领涨股" };
		for (int i = 0; i < titles.length; i++) {
			TextView title = new TextView(activity);
			title.setText(titles[i]);
			// Only the first title is left-aligned, over the name column. The change and
			// leading-stock titles are centred.
			title.setGravity(i == 0 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
			title.setPadding((int) (8 * density), 0, 0, 0);
			title.setTextColor(activity.getResources().getColor(R.color.pb_color18));
			// Width 0 with weight 1 gives each of the three titles an equal third of the row.
			head.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		page.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (32 * density)));

		listView = new ListView(activity);
		adapter = new BkListAdapter(PbMobileApplication.getInstance(), activity.getApplicationContext(), host,
				plates, false, 16, 0, activity);
		listView.setAdapter(adapter);
		// The scroll callbacks below feed the host's visible range and its subscription.
		listView.setOnScrollListener(this);
		// Height 0 with weight 1 lets the list take all the height left under the fixed 32 dp
		// header.
		page.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		contentFrame.addView(page);
	}

	@Override
	public void refreshData() {
		if (adapter != null) {
			// Redraws from whatever the host has put into plates. Nothing is fetched or reloaded
			// here.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Back to the top of an emptied list, for a new kind of plates.
	 */
	public void resetList() {
		// startIndex is reset before the redraw, so a subscription made before the next onScroll
		// starts from the first row.
		host.startIndex = 0;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Rows that pass during a fling are not subscribed. The host uses the window last stored
		// by onScroll.
		if (scrollState == SCROLL_STATE_IDLE) {
			host.subscribePlateItems();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// endIndex is exclusive and not clamped to the list size: first 5 with 8 visible stores 5
		// and 13.
		host.startIndex = firstVisibleItem;
		host.endIndex = firstVisibleItem + visibleItemCount;
	}
}
