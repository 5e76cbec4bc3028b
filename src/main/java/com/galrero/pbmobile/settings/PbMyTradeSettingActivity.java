/*
 * Shows a trade-settings screen with a tab strip that lists only the trade types PbGlobalData
 * reports as supported, and one settings fragment per tab. onPreCreated sets the layout, counts
 * the supported types, then builds the header and the tabs; that order matters because initTabs
 * reads the count. A tab click goes to selectTab, which checks the position against the label
 * list. dispatchTabName then turns the label at that position into a fragment kind, and
 * showFragment creates the fragment on first use and swaps it into the content frame. Leaving by
 * either back path reloads OrderRetryManager's delay configuration before the screen closes.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.hq.adapter.HorizontalTextAdapter;
import com.galrero.pbmobile.trade.quick.OrderRetryManager;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易设置 ACTIVITY
 */
public class PbMyTradeSettingActivity extends PbBaseActivity implements View.OnClickListener
{
    //标题
    private TextView titleText;
    //返回
    private ImageView backButton;

    /**
     * 交易类型导航栏
     */
    private PbHorizontalListView tabListView;
    /**
     * Created once in initTabs from tabNameList, with the item count fixed to the list size at
     * that moment.
     */
    private HorizontalTextAdapter tabAdapter;
    /**
     * dispatchTabName compares against these exact strings, so a label changed here must also
     * change there, or its tab will show no fragment.
     */
    private String[] tabNames = {"期货", "股票", "股票期权", "贵金属", "现货"};
    /**
     * Labels of the supported types in the fixed order futures, stock, stock option, precious
     * metal, spot; the position the tab strip reports on click is an index into this list.
     */
    private ArrayList<String> tabNameList;

    /**
     * Each fragment is built the first time its tab is shown and then reused, so returning to a
     * tab shows the same instance.
     */
    protected PbFuturesSettingFragment futuresFragment;
    protected PbStockSettingFragment stockFragment;
    protected PbStockOptionSettingFragment stockOptionFragment;
    protected PbPreciousMetalSettingFragment preciousMetalFragment;
    protected PbSpotSettingFragment spotFragment;

    /**
     * Starts at 0, so the first supported type opens first; tab clicks update it, and showFragment
     * assigns it again for each fragment kind.
     */
    public int mCurrentPosition = 0;
    /**
     * The fragment currently in flayout_content_main, passed to switchFragment as the one to
     * replace; null until the first tab is shown.
     */
    private Fragment shownFragment = null;

    //是否支持期货交易、股票交易、期权交易
    private List<Integer> supportedTabTypes;
    /**
     * Handler：页面事件触发消息处理
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Messages without data, or rejected by preHandleMessage, are dropped here.
            if (bundle != null && preHandleMessage(msg)) {
                int dwReserved1 = bundle.getInt("reservId");
                int dwReserved2 = bundle.getInt("functionNO");
                JSONObject jData = (JSONObject) bundle.getSerializable("jData");

                switch (msg.what) {
                    case 1002://服务器推送通知
                        // Only function number 56005 is acted on; its payload and reservId go to
                        // processPopWindow, and any other number falls through with no effect.
                        if (dwReserved2 == 56005) {
                            processPopWindow(jData, dwReserved1);

                            return;
                        }

                        break;
                }
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before initViews looks up views, and updatePageName must run
        // before initViews because initTabs reads supportedTabTypes.
        setContentView(R.layout.pb_my_trade_setting_activity);
        new ActivityHelper(this).init();
        updatePageName();
        initViews();
    }

    /**
     * 统计支持的交易类型
     */
    private void updatePageName() {
        // Only the size of this list is read, and only to decide whether the tab strip is visible.
        // Example: if only codes "8" and "6" are supported, the list is [0, 1], its size is 2, and
        // the strip is shown.
        supportedTabTypes = new ArrayList<Integer>();

        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            supportedTabTypes.add(0);
        }
        if (PbGlobalData.getInstance().isTradeSupport("0")) {
            supportedTabTypes.add(2);
        }
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            supportedTabTypes.add(1);
        }
        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            supportedTabTypes.add(3);
        }
        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            supportedTabTypes.add(4);
        }

    }

    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        this.backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        this.titleText.setText(R.string.IDS_JiaoYiSheZhi);
        this.titleText.setVisibility(View.VISIBLE);

        tabListView = (PbHorizontalListView) findViewById(R.id.hlv_listview);
        initTabs();

    }

    private void initTabs() {
        //支持多种交易类型时才显示导航栏
        if (supportedTabTypes.size() > 1) {
            // With one or no supported type the strip stays hidden, and selectTab below still
            // shows the single fragment directly when there is one.
            tabListView.setVisibility(View.VISIBLE);

        } else {
            tabListView.setVisibility(View.GONE);
        }

        if (tabNameList == null) {
            tabNameList = new ArrayList<String>();
        }
        // The list is only appended to and never cleared; it is filled once through onPreCreated.
        // The order here fixes the tab order, whatever order updatePageName uses.
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            tabNameList.add(tabNames[0]);
        }
        if (PbGlobalData.getInstance().isTradeSupport("0")) {
            tabNameList.add(tabNames[1]);
        }
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            tabNameList.add(tabNames[2]);
        }
        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            tabNameList.add(tabNames[3]);
        }

        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            tabNameList.add(tabNames[4]);
        }

        if (tabAdapter == null) {
            tabAdapter = new HorizontalTextAdapter(
                    PbMyTradeSettingActivity.this, tabNameList, tabListView,
                    tabNameList.size());
        }
        tabListView.setAdapter(tabAdapter);
        // Opens the first supported tab; if no type is supported the list is empty and no fragment
        // is shown.
        selectTab(mCurrentPosition);

        tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Moves and redraws the highlight before the content is switched.
                tabAdapter.setSelectedPosition(position);
                tabAdapter.notifyDataSetChanged();
                mCurrentPosition = position;
                selectTab(mCurrentPosition);

            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.img_public_head_left_back) {
            // Both the header back button and the hardware back key reload the auto-cancel delays
            // just set before leaving.
            OrderRetryManager.getInstance().loadDelayConfig();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Reloads the delays on the hardware back key; super then carries out the default back
            // handling.
            OrderRetryManager.getInstance().loadDelayConfig();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches only when the position is inside the label list; positions outside 0–4 do
     * nothing. Example: with labels [期货, 股票], position 1 passes the size check (2 > 1), while
     * position 2 is ignored.
     */
    private void selectTab(int position) {
        if (position == 0) {
            if (tabNameList.size() > 0) {
                dispatchTabName(0);
            }
        } else if (position == 1) {
            if (tabNameList.size() > 1) {
                dispatchTabName(1);
            }
        } else if (position == 2) {
            if (tabNameList.size() > 2) {
                dispatchTabName(2);
            }
        } else if (position == 3) {
            if (tabNameList.size() > 3) {
                dispatchTabName(3);
            }
        } else if (position == 4) {
            if (tabNameList.size() > 4) {
                dispatchTabName(4);
            }
        }
    }

    /**
     * index is a fragment kind chosen by dispatchTabName, not a tab position. The method lazily
     * creates that kind's fragment and calls switchFragment from shownFragment into
     * flayout_content_main. It records the result so the next switch knows what to replace.
     */
    private void showFragment(int index) {
        if (index == 0) { //期货
            mCurrentPosition = 0;
            if (futuresFragment == null) {
                futuresFragment = new PbFuturesSettingFragment();
            }
            switchFragment(shownFragment, futuresFragment,
                    R.id.flayout_content_main, null);
            shownFragment = futuresFragment;
        } else if (index == 1) { //股票
            mCurrentPosition = 2;
            if (stockFragment == null) {
                stockFragment = new PbStockSettingFragment();
            }
            switchFragment(shownFragment, stockFragment,
                    R.id.flayout_content_main, null);
            shownFragment = stockFragment;
        } else if (index == 2) { //股票期权
            mCurrentPosition = 1;

            if (stockOptionFragment == null) {
                stockOptionFragment = new PbStockOptionSettingFragment();
            }

            switchFragment(shownFragment, stockOptionFragment,
                    R.id.flayout_content_main, null);
            shownFragment = stockOptionFragment;
        } else if (index == 3) { //贵金属
            mCurrentPosition = 3;
            if (preciousMetalFragment == null) {
                preciousMetalFragment = new PbPreciousMetalSettingFragment();
            }
            switchFragment(shownFragment, preciousMetalFragment,
                    R.id.flayout_content_main, null);
            shownFragment = preciousMetalFragment;
        } else if (index == 4) { //现货
            mCurrentPosition = 4;
            if (spotFragment == null) {
                spotFragment = new PbSpotSettingFragment();
            }
            switchFragment(shownFragment, spotFragment,
                    R.id.flayout_content_main, null);
            shownFragment = spotFragment;
        }
    }

    /**
     * Maps the label at the given list position to a fragment kind: 期货→0, 股票→1, 股票期权→2, 贵金属→3,
     * 现货→4. selectTab has already checked the index is in range. Example: with stock options the
     * only supported type, position 0 holds 股票期权, so showFragment(2) runs.
     */
    private void dispatchTabName(int cuurentPosition) {
        if (cuurentPosition == 0) {
            if (tabNameList.get(0).toString().equals("期货")) {
                showFragment(0);
            } else if (tabNameList.get(0).toString().equals("股票")) {
                showFragment(1);
            } else if (tabNameList.get(0).toString().equals("股票期权")) {
                showFragment(2);
            } else if (tabNameList.get(0).toString().equals("贵金属")) {
                showFragment(3);
            } else if (tabNameList.get(0).toString().equals("现货")) {
                showFragment(4);
            }
        } else if (cuurentPosition == 1) {
            if (tabNameList.get(1).toString().equals("期货")) {
                showFragment(0);
            } else if (tabNameList.get(1).toString().equals("股票")) {
                showFragment(1);
            } else if (tabNameList.get(1).toString().equals("股票期权")) {
                showFragment(2);
            } else if (tabNameList.get(1).toString().equals("贵金属")) {
                showFragment(3);
            } else if (tabNameList.get(1).toString().equals("现货")) {
                showFragment(4);
            }
        } else if (cuurentPosition == 2) {
            if (tabNameList.get(2).toString().equals("期货")) {
                showFragment(0);
            } else if (tabNameList.get(2).toString().equals("股票")) {
                showFragment(1);
            } else if (tabNameList.get(2).toString().equals("股票期权")) {
                showFragment(2);
            } else if (tabNameList.get(2).toString().equals("贵金属")) {
                showFragment(3);
            } else if (tabNameList.get(2).toString().equals("现货")) {
                showFragment(4);
            }
        } else if (cuurentPosition == 3) {
            if (tabNameList.get(3).toString().equals("期货")) {
                showFragment(0);
            } else if (tabNameList.get(3).toString().equals("股票")) {
                showFragment(1);
            } else if (tabNameList.get(3).toString().equals("股票期权")) {
                showFragment(2);
            } else if (tabNameList.get(3).toString().equals("贵金属")) {
                showFragment(3);
            } else if (tabNameList.get(3).toString().equals("现货")) {
                showFragment(4);
            }
        } else if (cuurentPosition == 4) {
            if (tabNameList.get(4).toString().equals("期货")) {
                showFragment(0);
            } else if (tabNameList.get(4).toString().equals("股票")) {
                showFragment(1);
            } else if (tabNameList.get(4).toString().equals("股票期权")) {
                showFragment(2);
            } else if (tabNameList.get(4).toString().equals("贵金属")) {
                showFragment(3);
            } else if (tabNameList.get(4).toString().equals("现货")) {
                showFragment(4);
            }
        }

    }
}
