/*
 * Hosts three tabs in a RadioGroup, numbered 1 to 3 by showTab and each backed by a fragment that
 * is created only when first selected. All three are placed in the same FrameLayout and are hidden
 * and shown rather than replaced, so a tab keeps its state when the user comes back to it. The
 * inherited currentFragment field records which fragment is visible. Tab 1 is shown during
 * creation, and radio changes switch tabs after that.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;

public class PbTradeXgsgActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private View titleView;
    private View backView;
    private RadioGroup newsRadioGroup;
    protected RadioButton sgRadioButton, zqRadioButton, phRadioButton;
    private TradeHistoryFragment zqFragment;
    private NewShareSubscribeFragment sgFragment;
    private NewShareLotQueryFragment phFragment;
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_jy_other_activity);
        new ActivityHelper(this).init();
        updatePageName();
    }

    private void updatePageName() {
        this.backView = findViewById(R.id.img_public_head_left_back);
        this.titleView =findViewById(R.id.tv_public_head_middle);

        this.backView.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.backView.setOnClickListener(this);

        this.newsRadioGroup = ((RadioGroup) findViewById(R.id.rg_gg_news));
        this.sgRadioButton = ((RadioButton) findViewById(R.id.rb_sg));
        this.zqRadioButton = ((RadioButton) findViewById(R.id.rb_zq));
        this.phRadioButton = ((RadioButton) findViewById(R.id.rb_ph));
        this.newsRadioGroup.setOnCheckedChangeListener(this);
        // Shows the first tab directly. The radio buttons' checked state is left to the layout.
        showTab(1);
    }

    /**
     * The cases 1, 2 and 3 map to the subscription, history and lot-query fragments. Other values
     * do nothing. The first display, when currentFragment is null, adds the fragment; later ones
     * go through switchFragment so the previous fragment is hidden.
     */
    private void showTab(int i) {
        switch (i) {
            case 1:
                if (this.sgFragment == null) {
                    this.sgFragment = new NewShareSubscribeFragment();
                }
                if (this.currentFragment != null) {
                    switchFragment(this.currentFragment, this.sgFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_other_activity, this.sgFragment);
                }
                break;
            case 2:
                if (this.zqFragment == null) {
                    this.zqFragment = new TradeHistoryFragment();
                }
                if (this.currentFragment != null) {
                    switchFragment(this.currentFragment, this.zqFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_other_activity, this.zqFragment);
                }
                break;

            case 3:
                if (this.phFragment == null) {
                    this.phFragment = new NewShareLotQueryFragment();
                }
                if (this.currentFragment != null) {
                    switchFragment(this.currentFragment, this.phFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_other_activity, this.phFragment);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio id to its tab number. Ids outside the three are ignored.
        switch (checkedId) {
            case R.id.rb_sg:
                showTab(1);
                break;
            case R.id.rb_zq:
                showTab(2);
                break;
            case R.id.rb_ph:
                showTab(3);
                break;
        }
    }

    private void showFragment(int layout, Fragment f) {
        if (this.fragmentManager == null) {
            this.fragmentManager = this.getSupportFragmentManager();
        }
        // The class name is used as the tag, matching the toTag that switchFragment gives when it
        // adds the same fragment.
        String tag = f.getClass().getName();
        FragmentTransaction mFragmentTransaction = this.fragmentManager.beginTransaction();
        // Applies earlier commits first so isAdded reflects them. Without this, a quick second
        // call could add a fragment that is already pending.
        this.fragmentManager.executePendingTransactions();
        if (f.isAdded()) {
            mFragmentTransaction.show(f);
        } else {
            mFragmentTransaction.add(layout, f, tag);
        }
        // Set before commit, since the commit is asynchronous and later calls must see the new
        // visible fragment right away.
        this.currentFragment = f;
        mFragmentTransaction.commit();
    }

    /**
     * 隐藏fromFragment将要显示的fragment
     *
     * @param fromFragment 将要被隐藏的Fragment
     * @param toFragment   将要被显示的Fragment
     * @param bundle       切换Fragment时传递的数据
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle bundle) {
        if (fromFragment == null) {
            showFragment(R.id.pb_framelayout_trade_other_activity, toFragment);
            this.currentFragment = toFragment;
        } else {
            if (this.fragmentManager == null) {
                this.fragmentManager = this.getSupportFragmentManager();
            }
            String fromTag = fromFragment.getClass().getName();
            String toTag = toFragment.getClass().getName();
            // Switching to a fragment of the same class as the current one, such as reselecting
            // the shown tab, does nothing.
            if (!fromTag.equalsIgnoreCase(toTag)) {
                // Every caller in this class passes null, so the merge into the arguments is
                // skipped.
                if (bundle != null && !bundle.isEmpty()) {
                    toFragment.getArguments().putAll(bundle);
                }
                FragmentTransaction mFragmentTransaction = this.fragmentManager.beginTransaction();
                // The four fade animations cover entering, exiting and both back-stack directions.
                mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                        android.R.anim.fade_out);
                this.fragmentManager.executePendingTransactions();
                if (!toFragment.isAdded()) {
                    mFragmentTransaction.hide(fromFragment).add(R.id.pb_framelayout_trade_other_activity, toFragment, toTag);
                } else {
                    mFragmentTransaction.hide(fromFragment).show(toFragment);
                }
                this.currentFragment = toFragment;
                mFragmentTransaction.commit();
            }
        }
    }
}
