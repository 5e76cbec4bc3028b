/*
 * Builds, in code, the frame every quote-list page shares. createView makes a drawer whose main
 * pane is a head row over contentLayout. The head holds the search icon, the quote-kind tabs, the
 * group label and the refresh icon. Once all of these exist, createView calls the subclass's
 * initView to fill the pane. If the host activity is an HQContainer, onCreate keeps it, and it
 * then drives tab switching and the scroll-view links of rows. The lifecycle feeds the subclass in
 * a fixed way: initPage calls initData, each visible onResume calls onPageShow, and
 * onHiddenChanged forwards to onVisibilityChanged, while pauseRefresh and resumeRefresh detach and
 * reattach the page's handler on the listener registered under uiId.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbStringListAdapter;
import com.galrero.pbmobile.home.HQContainer;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Frame of every quote-list page (stocks, futures, options, spot, gold, foreign): a head with the
 * quote kinds the configuration supports (tapping another kind switches the page through the
 * HQContainer host), the search and refresh buttons and the group label, a content area the page
 * fills in initView, and a side drawer listing the groups of getGroupMap (picking one calls
 * selectGroup).
 */
public abstract class BaseHqFragment extends BaseFragment {

	/** Page types of the quote kinds (10 stocks, 11 futures, 12 stock options, ...), in tab order. */
	public static ArrayList<Integer> tabPageIds;
	/** Names of the quote kinds, same order as tabPageIds. */
	public static ArrayList<String> tabTitles;

	/** The host: keeps the horizontal scroll views of the page in step and switches quote kinds. */
	protected HQContainer hScrollManager;
	/**
	 * Root view that createView returns; it holds the main pane as content and groupMenuView as
	 * its end-edge drawer.
	 */
	protected DrawerLayout drawerLayout;
	/**
	 * Empty frame under the head that initView fills; with weight 1 and zero height it takes all
	 * the height the head leaves.
	 */
	protected FrameLayout contentLayout;
	/** Head label with the group shown; tapping it opens the group drawer. */
	protected TextView groupNameView;
	/** The group list in the side drawer. */
	protected ListView groupMenuView;
	/**
	 * Head refresh icon; a tap runs onRefresh.
	 */
	protected ImageView refreshView;
	/** The head. */
	protected View titleBar;
	/** Group the page shows. */
	protected String currentGroupName;
	/** Group last picked in the drawer. */
	protected String selectedGroupName;

	/**
	 * Row in the head holding the quote-kind tabs; it is null until createView runs, so showTabs
	 * and hideTabs do nothing before then.
	 */
	private LinearLayout tabsLayout;
	/**
	 * Drawer rows in display order, rebuilt by openGroupMenu and read by the drawer's item
	 * listener, so a row's position indexes this list.
	 */
	private ArrayList<String> groupNames = new ArrayList<String>();
	/**
	 * Becomes true on the first onResume with the page visible and is never set back to false
	 * here.
	 */
	private boolean pageInitialized = false;

	/**
	 * Builds the page content into contentLayout.
	 */
	public abstract void initView();

	/**
	 * Sets the page's ids, handler and data; runs once the view exists.
	 */
	public void initData() {
	}

	/**
	 * Runs on every resume while the page is shown.
	 */
	public void onPageShow() {
	}

	/**
	 * Runs when the host hides or shows the page again.
	 */
	public void onVisibilityChanged(boolean hidden) {
	}

	/**
	 * Groups of the contracts on show, by title, for the group drawer.
	 */
	public HashMap<String, ArrayList<PbNameTableItem>> getGroupMap() {
		// With this default of no groups openGroupMenu returns at once, so the drawer opens only
		// on pages that override this.
		return null;
	}

	/**
	 * A group was picked in the drawer.
	 */
	public void selectGroup(String name) {
		// Only records the pick and closes the drawer; currentGroupName and the head label are
		// left unchanged here, so an override must update them.
		selectedGroupName = name;
		if (drawerLayout != null && groupMenuView != null) {
			drawerLayout.closeDrawer(groupMenuView);
		}
	}

	/**
	 * A row's horizontal scroll view was made; it scrolls with the head.
	 */
	public void bindScrollView(PbCHScrollView scrollView) {
		// Without an HQContainer host the row is not registered, so it does not scroll along with
		// the head.
		if (hScrollManager != null) {
			hScrollManager.addHScrollView(scrollView);
		}
	}

	/**
	 * A quote push arrived; the page redraws its rows after this.
	 */
	public void updateData() {
	}

	/**
	 * The refresh button was pressed.
	 */
	public void onRefresh() {
		// Refresh reuses the show path, so a page puts its reload logic in onPageShow.
		onPageShow();
	}

	/**
	 * While a list is being scrolled by touch, pushes are not handed to the page.
	 */
	public void pauseRefresh() {
		// Looks up the listener kept under this page's uiId and drops its handler; if none is
		// registered there, nothing happens.
		PbUIListener listener = PbUIManager.getInstance().getUIListener(uiId);
		if (listener != null) {
			listener.unRegHandler();
		}
	}

	/**
	 * The list came to rest: pushes reach the page again.
	 */
	public void resumeRefresh() {
		// A hidden page stays unregistered, so a scroll ending on it does not restart pushes to a
		// page that is not shown.
		if (isHidden()) {
			return;
		}
		PbUIListener listener = PbUIManager.getInstance().getUIListener(uiId);
		if (listener != null) {
			listener.regHandler(handler);
		}
	}

	/**
	 * Id the page registers under and sends its requests with.
	 */
	public int getPageId() {
		return uiId;
	}

	/**
	 * True once onPageShow has run at least once while the page was visible.
	 */
	public boolean isPageInitialized() {
		return pageInitialized;
	}

	public void showTabs() {
		if (tabsLayout != null) {
			tabsLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideTabs() {
		if (tabsLayout != null) {
			tabsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With any other host, hScrollManager stays null: no tab is then marked as current, tab
		// taps do nothing and rows are not linked.
		if (hostActivity instanceof HQContainer) {
			hScrollManager = (HQContainer) hostActivity;
		}
	}

	@Override
	public View createView() {
		// density converts dp to pixels; on a 3.0 screen the 40 dp icons come out at 120 px and
		// the 160 dp drawer at 480 px.
		float density = hostActivity.getResources().getDisplayMetrics().density;
		drawerLayout = new DrawerLayout(hostActivity);

		LinearLayout main = new LinearLayout(hostActivity);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(Color.WHITE);

		LinearLayout head = new LinearLayout(hostActivity);
		head.setOrientation(LinearLayout.HORIZONTAL);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setBackgroundColor(hostActivity.getResources().getColor(R.color.pb_color1));
		int headHeight = (int) hostActivity.getResources().getDimension(R.dimen.pb_public_head_height);
		int iconSize = (int) (40 * density);

		ImageView searchView = new ImageView(hostActivity);
		searchView.setId(R.id.img_public_head_right_search);
		searchView.setImageResource(R.drawable.pb_selector_head_search);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(hostActivity, PbStockSearchActivity.class);
				startActivity(intent);
			}
		});
		head.addView(searchView, new LinearLayout.LayoutParams(iconSize, iconSize));

		tabsLayout = new LinearLayout(hostActivity);
		tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		tabsLayout.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the tab row take all the width left after the fixed icons
		// and the label's own width.
		head.addView(tabsLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		// Tabs are built only after tabsLayout exists, because buildTabs adds into it.
		buildTabs(density);

		groupNameView = new TextView(hostActivity);
		groupNameView.setTextColor(Color.WHITE);
		groupNameView.setGravity(Gravity.CENTER);
		groupNameView.setText("全部");
		groupNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pb_self_xiala, 0);
		// INVISIBLE keeps the label's place in the head but takes no taps, so the drawer cannot be
		// opened until a subclass shows the label.
		groupNameView.setVisibility(View.INVISIBLE);
		groupNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGroupMenu();
			}
		});
		head.addView(groupNameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		refreshView = new ImageView(hostActivity);
		refreshView.setId(R.id.img_public_head_right_update);
		refreshView.setImageResource(R.drawable.pb_selector_hq_detail_switch_button);
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		head.addView(refreshView, new LinearLayout.LayoutParams(iconSize, iconSize));
		main.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight));
		titleBar = head;

		contentLayout = new FrameLayout(hostActivity);
		main.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		drawerLayout.addView(main, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		groupMenuView = new ListView(hostActivity);
		groupMenuView.setBackgroundColor(Color.WHITE);
		groupMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position past the end of groupNames is ignored rather than read.
				if (position < groupNames.size()) {
					selectGroup(groupNames.get(position));
				}
			}
		});
		// The END gravity is what makes DrawerLayout treat this child as a drawer; the main pane,
		// which has no gravity, is the content.
		drawerLayout.addView(groupMenuView, new DrawerLayout.LayoutParams((int) (160 * density),
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));

		// initView runs last, when the head views, contentLayout and drawerLayout all exist, so a
		// subclass may use any of them.
		initView();
		return drawerLayout;
	}

	/**
	 * One tab a quote kind; the page's own kind is marked and carries the head title id.
	 */
	private void buildTabs(float density) {
		if (tabTitles == null || tabPageIds == null) {
			return;
		}
		// -1 matches no page type, so without a host no tab is marked.
		int current = hScrollManager == null ? -1 : hScrollManager.getHQPage();
		int padding = (int) (8 * density);
		for (int i = 0; i < tabTitles.size() && i < tabPageIds.size(); i++) {
			final int pageType = tabPageIds.get(i);
			TextView tab = new TextView(hostActivity);
			tab.setText(tabTitles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			// Only the current kind's tab gets the shared head-title id, white text and the
			// selected state; the others use white at alpha 0xB3, that is 179 of 255, or about 70%
			// opaque.
			if (pageType == current) {
				tab.setId(R.id.tv_public_head_middle_name);
				tab.setTextColor(Color.WHITE);
				tab.setSelected(true);
			} else {
				tab.setTextColor(0xB3FFFFFF);
			}
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab of the kind already shown does nothing; any other tab asks
					// the host to switch to that page type.
					if (hScrollManager != null && hScrollManager.getHQPage() != pageType) {
						hScrollManager.switchHQFragment(pageType);
					}
				}
			});
			tabsLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Lists "全部" and the groups of getGroupMap in the drawer and opens it; with one group or none
	 * there is nothing to pick.
	 */
	private void openGroupMenu() {
		HashMap<String, ArrayList<PbNameTableItem>> groups = getGroupMap();
		// With one group or none, no drawer opens; for example, a map holding only "全部" gives a
		// single entry.
		if (groups == null || groups.size() <= 1) {
			return;
		}
		groupNames.clear();
		// "全部" always comes first, and a key of the same text is skipped so it appears once; the
		// other rows follow HashMap key order, which is not sorted.
		groupNames.add("全部");
		for (String name : groups.keySet()) {
			if (!"全部".equals(name)) {
				groupNames.add(name);
			}
		}
		// A new adapter is set on each open, so the drawer shows the map as it is at the moment of
		// the tap.
		groupMenuView.setAdapter(new PbStringListAdapter(hostActivity, groupNames));
		groupMenuView.setVisibility(View.VISIBLE);
		drawerLayout.openDrawer(groupMenuView);
	}

	@Override
	public void initPage() {
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden page skips onPageShow on resume, and pageInitialized is set only after a
		// visible resume.
		if (!isHidden()) {
			onPageShow();
			pageInitialized = true;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		onVisibilityChanged(hidden);
	}
}
