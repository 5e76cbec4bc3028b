package com.galrero.pbmobile.home;

/**
 * Navigation targets provided by the home host.
 */
public interface HomeNavigator {
	public void gotoLoginFragment();

	public void gotoTradeGuideFragment(String url);
}
