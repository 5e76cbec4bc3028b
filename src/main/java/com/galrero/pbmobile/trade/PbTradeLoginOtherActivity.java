/*
 * Hosts the trade login fragment as a standalone screen. updatePageName gets the fragment manager
 * and the fragment only if they are not yet set, calls setFromLaunch(true), and then either shows
 * the fragment if it is already added or adds it into flayout_content, tagged with its class name.
 * As a HomeNavigator, a request to go to the trade guide finishes this activity, and the login
 * navigation request does nothing.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.home.HomeNavigator;

public class PbTradeLoginOtherActivity extends PbBaseActivity implements HomeNavigator
{

    private TradeLoginFragment loginFragment;
    private FragmentManager fragmentManager;
    private Context appContext;


    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        appContext = getApplicationContext();
        setContentView(R.layout.pb_activity_quick_trade_login);
        new ActivityHelper(this).init();
        updatePageName();
    }

    private void updatePageName()
    {
        getIntent();
        if( fragmentManager == null)
        {
            fragmentManager = getSupportFragmentManager();
        }

        if( loginFragment == null)
        {
            loginFragment = new TradeLoginFragment();
        }

        loginFragment.setFromLaunch(true);
        String tag = loginFragment.getClass().getName();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Adding a fragment that is already added throws, so an attached instance is only shown.
        if (loginFragment.isAdded())
        {
            ft.show(loginFragment);
        }
        else
        {
            ft.add(R.id.flayout_content, loginFragment, tag);
        }
        ft.commit();
    }

    @Override
    public void gotoLoginFragment()
    {

    }

    @Override
    public void gotoTradeGuideFragment(String entrance)
    {
        finish();
    }
}
