/*
 * Hosts a screen for choosing an option, with a back button and two header tabs that swap one
 * container between the full option list and the watchlist. Setup runs from onPreCreated: the
 * layout is set, the header views are wired, the all-options fragment is added and the all tab is
 * checked. After that, onCheckedChanged alone decides which list fragment is shown.
 */
package com.galrero.pbmobile.trade;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;

public class PbQQTradeOptionSelectActivity extends PbBaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    private ImageView backImage;
    private RadioGroup tabGroup;
    private RadioButton allRadio;
    private RadioButton watchlistRadio;
    private FragmentManager fragmentManager;
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before updatePageName runs, because its findViewById lookups
        // return null without it.
        setContentView(R.layout.pb_trade_qq_option_select_activity);

        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();
        updatePageName();
    }



    private void updatePageName()
    {

        backImage =(ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setOnClickListener(this);
        backImage.setVisibility(View.VISIBLE);

        tabGroup =(RadioGroup) findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        // The listener is registered before the tab is checked below, so that programmatic check
        // is also routed through onCheckedChanged.
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.setVisibility(View.VISIBLE);

        allRadio = (RadioButton) findViewById(R.id.rb_trade_or_all);
        allRadio.setText(getResources().getString(R.string.IDS_QuanBu));
        watchlistRadio = (RadioButton) findViewById(R.id.rb_licai_or_mystock);
        watchlistRadio.setText(getResources().getString(R.string.IDS_ZiXuan));

        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.trade_option_list_framelayout, new AllOptionListFragment()).commit();
        RadioButton rb1 = (RadioButton) tabGroup.findViewById(R.id.rb_trade_or_all);
        // If this button is not already checked in the layout, checking it fires onCheckedChanged,
        // which replaces the fragment just added with a fresh AllOptionListFragment.
        rb1.setChecked(true);
    }


    @Override
    public void onClick(View v) {
        // Only the back image is handled; clicks from any other view fall through and do nothing.
        switch (v.getId()){
            case R.id.img_public_head_left_back:
                finish();
                break;
        }
    }


    // Swaps the option list between all options and the watchlist
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.rb_trade_or_all:

                // Each tab switch builds a new fragment and uses replace, so the previous list
                // fragment is removed and none of its state carries over.
                fragmentManager.beginTransaction()
                        .replace(R.id.trade_option_list_framelayout, new AllOptionListFragment()).commit();
                break;
            case R.id.rb_licai_or_mystock:
                fragmentManager.beginTransaction()
                        .replace(R.id.trade_option_list_framelayout, new WatchlistOptionFragment()).commit();
                break;
        }
    }

}
