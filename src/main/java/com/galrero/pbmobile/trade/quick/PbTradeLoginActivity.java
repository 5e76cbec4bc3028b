/*
 * Login screen opened by QuickTradeManager.startLoginActivity when a trade action finds no
 * logged-in account. It passes the LOGINTYPE and USE_LOGINTYPE extras to a TradeLoginFragment.
 * When that fragment moves on to the trade guide, the screen closes itself and
 * QuickTradeManager.resumeTrade replays the pending action.
 */
package com.galrero.pbmobile.trade.quick;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.home.HomeNavigator;
import com.galrero.pbmobile.trade.TradeLoginFragment;

public class PbTradeLoginActivity extends PbBaseActivity implements HomeNavigator {
    private Context appContext;
    private FragmentManager fragmentManager;
    private TradeLoginFragment loginFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        appContext = getApplicationContext();
        setContentView(R.layout.pb_activity_quick_trade_login);
        new ActivityHelper(this).init();
        updatePageName();
    }

    /**
     * Reuses the existing manager and fragment; the fragment is shown if already added, otherwise
     * added under its class name, so a second call doesn't stack a duplicate.
     */
    private void updatePageName() {
        Intent in = getIntent();
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        if (loginFragment == null) {
            loginFragment = new TradeLoginFragment();
        }
        String mLoginType = in.getStringExtra("LOGINTYPE");
        // Defaults to false when the extra is absent; startLoginActivity always sets it to true.
        boolean mUseLoginType = in.getBooleanExtra("USE_LOGINTYPE", false);
        loginFragment.setLoginParams(mLoginType, mUseLoginType);
        loginFragment.setFromLaunch(true);
        String fragmentTag = loginFragment.getClass().getName();
        FragmentTransaction t = fragmentManager.beginTransaction();
        if (loginFragment.isAdded()) {
            t.show(loginFragment);
        } else {
            t.add(R.id.flayout_content, loginFragment, fragmentTag);
        }
        t.commit();
    }

    @Override
    public void gotoLoginFragment() {
    }

    @Override
    public void gotoTradeGuideFragment(String loginType) {
        // Instead of a guide page, this finishes the login screen and has QuickTradeManager
        // re-check login and open whatever it had pending.
        finish();
        QuickTradeManager.getInstance().resumeTrade();
    }
}
