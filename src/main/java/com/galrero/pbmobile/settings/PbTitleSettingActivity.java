/*
 * Shows a horizontal tab strip of market categories and swaps the matching title-setting fragment
 * into R.id.flayout_content_main when a tab is tapped. addTabs fills tabNameList and tabFragments
 * in step, so one position names and selects the same page, and both lists are complete before the
 * adapter and the first selectTab use them. currentFragment remembers the page on screen so
 * switchFragment can replace it. The message handler reacts only to message 1002 that carries
 * function 56005, and passes its data to processPopWindow.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.adapter.HorizontalTextAdapter;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 抬头设置: 每种配置支持的行情一页, 各页是对应的抬头设置 Fragment(拖动排序, 离开时保存).
 */
public class PbTitleSettingActivity extends PbBaseActivity implements View.OnClickListener {

    private PbHorizontalListView tabListView;
    private HorizontalTextAdapter tabAdapter;
    /**
     * Parallel to tabFragments. The adapter shows these names, and a tapped position indexes
     * tabFragments directly.
     */
    private ArrayList<String> tabNameList = new ArrayList<String>();
    private ArrayList<BaseFragment> tabFragments = new ArrayList<BaseFragment>();
    /**
     * Null until the first selectTab, so that first switchFragment call gets no previous fragment.
     */
    private Fragment currentFragment = null;

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages without a bundle, or ones that preHandleMessage rejects, are dropped.
            if (bundle != null && preHandleMessage(msg)) {
                int reservId = bundle.getInt("reservId");
                int functionNO = bundle.getInt("functionNO");
                JSONObject jData = (JSONObject) bundle.getSerializable("jData");
                if (msg.what == 1002 && functionNO == 56005) {
                    processPopWindow(jData, reservId);
                }
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_my_trade_setting_activity);
        new ActivityHelper(this).init();

        ImageView backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText("抬头设置");
        titleText.setVisibility(View.VISIBLE);

        addTabs();

        tabListView = (PbHorizontalListView) findViewById(R.id.hlv_listview);
        // When only the 自选 page exists, the strip is hidden because there is nothing to switch to.
        tabListView.setVisibility(tabNameList.size() > 1 ? View.VISIBLE : View.GONE);
        tabAdapter = new HorizontalTextAdapter(this, tabNameList, tabListView, tabNameList.size());
        tabListView.setAdapter(tabAdapter);
        tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves before the page switches, so the strip and the content show
                // the same tab.
                tabAdapter.setSelectedPosition(position);
                tabAdapter.notifyDataSetChanged();
                selectTab(position);
            }
        });
        // Opens on position 0, the 自选 page, which addTabs always adds first.
        selectTab(0);
    }

    /** 自选总有一页, 其余按配置支持的行情类型加入 */
    private void addTabs() {
        PbGlobalData globalData = PbGlobalData.getInstance();
        // Added unconditionally, so tabFragments is never empty and selectTab(0) always has a
        // page.
        tabNameList.add("自选");
        tabFragments.add(new SelfTitleSettingFragment());
        // Each check adds a name and a fragment together. For example, with support for only "0"
        // and "7", the tabs are 自选, 股票 and 贵金属 at positions 0, 1 and 2.
        if (globalData.isHQSupport("0")) {
            tabNameList.add("股票");
            tabFragments.add(new StockTitleSettingFragment());
        }
        if (globalData.isHQSupport("8")) {
            tabNameList.add("期货");
            tabFragments.add(new QhTitleSettingFragment());
        }
        // This tab depends on isHqSupportQHQQ rather than on a type code passed to isHQSupport.
        if (globalData.isHqSupportQHQQ()) {
            tabNameList.add("期货期权");
            tabFragments.add(new QhQqTitleSettingFragment());
        }
        if (globalData.isHQSupport("6")) {
            tabNameList.add("股票期权");
            tabFragments.add(new TitleSettingFragment());
        }
        if (globalData.isHQSupport("7")) {
            tabNameList.add("贵金属");
            tabFragments.add(new GoldTitleSettingFragment());
        }
        if (globalData.isHQSupport("10")) {
            tabNameList.add("现货");
            tabFragments.add(new TitleSettingFragment2());
        }
        if (globalData.isHQSupport("9")) {
            tabNameList.add("外盘");
            tabFragments.add(new WaipanTitleSettingFragment());
        }
    }

    private void selectTab(int position) {
        // Out-of-range positions are ignored, and the current page stays shown.
        if (position < 0 || position >= tabFragments.size()) {
            return;
        }
        Fragment fragment = tabFragments.get(position);
        switchFragment(currentFragment, fragment, R.id.flayout_content_main, null);
        // Recorded after the switch, so the next call hides or replaces this page.
        currentFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener here, and tapping it closes the screen.
        if (v.getId() == R.id.img_public_head_left_back) {
            finish();
        }
    }
}
