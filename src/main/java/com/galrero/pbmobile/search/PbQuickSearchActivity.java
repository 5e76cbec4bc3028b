/*
 * Shows a search screen with futures and option tabs, each backed by a search fragment placed in
 * flayout_content_main. onPreCreated sets the layout, makes mHandler this page's handler, then
 * wires the header and shows the futures fragment by default. Switching to the option tab can be
 * deferred through QueryTimeoutManager. While a query is pending, the switch waits; message 1000
 * on mHandler then calls notifyWhenReady, and the resulting onReady repeats the tab change for
 * whichever tab is checked at that moment.
 */
package com.galrero.pbmobile.search;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.QueryTimeoutManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.PbFuturesSearchFragment;
import com.galrero.pbmobile.hq.PbOptionSearchFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbQuickSearchActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, QueryTimeoutManager.ReadyCallback {

    private RadioGroup tabGroup;

    private ImageView backButton;

    private PbFuturesSearchFragment futuresSearchFragment;
    private PbOptionSearchFragment optionSearchFragment;

    private RadioButton optionRadio;
    private RadioButton futuresRadio;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_quick_search_layout);
        // registerTop in onCheckedChanged reuses this id to make this page the one that receives
        // mHandler's messages.
        uiId = 801201;
        uiHandler = mHandler;

        // This must come after setContentView, because updatePageName looks up views from that
        // layout.
        updatePageName();
    }

    public TradeLoginHandler mHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            if (bundle == null) {
                return;
            }
            bundle.getInt("moduleId");
            bundle.getInt("reservId");
            bundle.getInt("requestNO");
            bundle.getInt("functionNO");
            switch (message.what) {
                case 1000: {
                    // Message 1000 tells QueryTimeoutManager that the query has arrived, which
                    // releases whatever is waiting on it; onReady then makes the waiting tab switch.
                    QueryTimeoutManager.getInstance().notifyWhenReady(PbQuickSearchActivity.this);
                }
                break;
                // Any other message code is ignored.
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_search_qq:
                // When waitForQueryReady returns true the current fragment stays until onReady
                // makes the tab switch. The shown search fragment made page 0 the top page, so this
                // page takes the top back for message 1000 to reach mHandler.
                if (QueryTimeoutManager.getInstance().waitForQueryReady()) {
                    PbUIManager.getInstance().registerTop(uiId);
                    return;
                }
                // The fragment is built once and reused, so its state survives switching back and
                // forth between tabs.
                if (optionSearchFragment == null) {
                    optionSearchFragment = new PbOptionSearchFragment();
                }
                optionSearchFragment.setFromSearch(true);
                switchFragment(currentFragment, optionSearchFragment, R.id.flayout_content_main, null);
                break;
            // The futures tab switches at once, without the query check the option tab makes.
            case R.id.rb_search_qh:
                if (futuresSearchFragment == null) {
                    futuresSearchFragment = new PbFuturesSearchFragment();
                }
                futuresSearchFragment.setFromSearch(true);
                switchFragment(currentFragment, futuresSearchFragment, R.id.flayout_content_main, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReady() {
        // This re-runs the change with the tab checked now, not the one clicked earlier. If the
        // user has moved to futures in the meantime, futures is shown; if no tab is checked, the
        // id is -1 and nothing happens.
        onCheckedChanged(tabGroup, tabGroup.getCheckedRadioButtonId());
    }

    private void updatePageName() {
        tabGroup = findViewById(R.id.rgroup_public_head_qh_qq);
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.setVisibility(View.VISIBLE);
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        optionRadio = findViewById(R.id.rb_search_qq);
        futuresRadio = findViewById(R.id.rb_search_qh);
        // When the market data lacks futures and options support, both tabs are hidden and only
        // the default futures fragment remains.
        if (!PbGlobalData.getInstance().isHqSupportQHQQ()) {
            optionRadio.setVisibility(View.GONE);
            futuresRadio.setVisibility(View.GONE);
        }

        // Futures is the default content, and the instance made here is the one later futures-tab
        // selections reuse.
        if (futuresSearchFragment == null) {
            futuresSearchFragment = new PbFuturesSearchFragment();
        }
        futuresSearchFragment.setFromSearch(true);
        switchFragment(currentFragment, futuresSearchFragment, R.id.flayout_content_main, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
