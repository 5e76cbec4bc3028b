/*
 * Hosts the main screen: a bottom navigation bar whose tabs swap lazily created fragments inside
 * flayout_content_main. onPreCreated first fills the static quote tab lists on BaseHqFragment and
 * picks the default quote type, then builds the navigator items and the bottom panel from them.
 * Tab clicks, onResume and the navigator callbacks move between pages through switchFragment,
 * showFragment and removeFragment, which keep shownFragment current, and each page also updates
 * login state in PbJYDataManager. For quote and plain tab pages a new launch intent only records
 * the target, and onResume, which Android runs after onNewIntent, then shows it. The class also
 * keeps two groups of horizontal scroll views aligned.
 */
package com.galrero.pbmobile.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.BottomPanelView;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.hq.BaseHqFragment;
import com.galrero.pbmobile.hq.GoldQuoteFragment;
import com.galrero.pbmobile.hq.MyHqFragment;
import com.galrero.pbmobile.hq.OptionQuoteFragment;
import com.galrero.pbmobile.hq.OptionQuoteFragment2;
import com.galrero.pbmobile.hq.PbWaiPanFragment;
import com.galrero.pbmobile.hq.QiHuoFragment;
import com.galrero.pbmobile.hq.SpotCommodityFragment;
import com.galrero.pbmobile.hq.StockListFragment;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.selfstock.MyStockFragment;
import com.galrero.pbmobile.selfstock.SelfStockScrollHost;
import com.galrero.pbmobile.settings.MyAccountFragment;
import com.galrero.pbmobile.trade.TradeGuideFragment;
import com.galrero.pbmobile.trade.TradeLoginFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLogintMarkets;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbFirstMainActivity extends PbBaseActivity implements BottomPanelView.OnBottomPanelClickListener, HQContainer, HomeNavigator,SelfStockScrollHost {
    /**
     * Application context taken in onPreCreated and passed to BottomPanelView.
     */
    private Context appContext;


    /**
     * Support fragment manager, set in initBottomPanel; each fragment helper also fetches it
     * itself when the field is still null.
     */
    private FragmentManager fragmentManager;
    /**
     * Fragment now visible in flayout_content_main, or null before the first switch;
     * switchFragment hides it as the from side, switchFragment and showFragment reassign it, and
     * removeFragment leaves it unchanged.
     */
    private Fragment shownFragment = null;
    /**
     * The page fragments below are created on first use and then reused; hqFragment differs in
     * that createHqFragment replaces it whenever the quote type changes.
     */
    private HomeFragment homeFragment = null;
    private TradeLoginFragment tradeLoginFragment = null;
    private TradeGuideFragment tradeGuideFragment = null;
    private BaseHqFragment hqFragment = null;
    private MyStockFragment selfStockFragment = null;
    private MyAccountFragment settingsFragment = null;
    private FinanceFragment wealthFragment = null;
    private NewsFragment discoverFragment = null;
    public boolean isQQSupported = false;
    /**
     * Holder for the bottom panel; hidden in landscape for the option quote screens and shown
     * again in portrait.
     */
    public LinearLayout mllayout_bottompanel;

    /**
     * Navigator page id of the selected tab, such as 801000 for quotes or 902000 for trade; it
     * starts as the first navigator item's id and onResume shows the page it names.
     */
    private int currentPageId = 0;
    /**
     * Quote tab id that picks both the quote fragment class in createHqFragment and the trade
     * login type in applyHqLoginType; onPreCreated produces 10 to 14, 18 and 20, while 15 can only
     * come in through switchHQFragment.
     */
    private int hqPageType = 0;
    private BottomPanelView bottomPanelView;
    /**
     * Helper whose panel is disabled in landscape and enabled again in portrait by
     * onConfigurationChanged.
     */
    private ActivityHelper bottomPanelController;
    /**
     * Bottom navigator items built by updatePageName; the same list is handed to BottomPanelView,
     * and its first entry sets the starting currentPageId.
     */
    private ArrayList<PbMainNavigatorItem> navigatorItems;

    @Override
    public void onPreCreated() {

        appContext = getApplicationContext();

        setContentView(R.layout.pb_activity_main);

        bottomPanelController = new ActivityHelper(this);
        bottomPanelController.init();

        // Each login market's supported quote type string picks a quote tab, and the tab ids and
        // titles go into static lists on BaseHqFragment.
        ArrayList<PbLogintMarkets> loginMarkets = PbGlobalData.getInstance().getSupportLoginType();
        // Existing lists are cleared in place rather than replaced, so the same list objects are
        // reused and each creation of this activity starts with no tabs.
        if (null == BaseHqFragment.tabPageIds) {
            BaseHqFragment.tabPageIds = new ArrayList<>();
        } else {
            BaseHqFragment.tabPageIds.clear();
        }
        if (null == BaseHqFragment.tabTitles) {
            BaseHqFragment.tabTitles = new ArrayList<>();
        } else {
            BaseHqFragment.tabTitles.clear();
        }
        // Titles and page ids are appended together in every branch, so tabTitles and tabPageIds
        // stay index aligned. Example: markets of type "0", "5" and "8" with futures-option
        // markets configured give page ids [10, 11, 20].
        for (int i = 0; i < loginMarkets.size(); i++) {
            PbLogintMarkets market = loginMarkets.get(i);
            int pageId = -1;
            // Types "0" and "5" share stock tab 10 and the contains check keeps it to one entry;
            // the other types append a tab for every market that reports them.
            if (market.getSupportHQType().equalsIgnoreCase("0")||market.getSupportHQType().equalsIgnoreCase("5")) {
                if (BaseHqFragment.tabPageIds.contains(10)) {
                    continue;
                } else {
                    BaseHqFragment.tabTitles.add("股票");
                    pageId = 10;

                }
            } else if (market.getSupportHQType().equalsIgnoreCase("6")) {
                    BaseHqFragment.tabTitles.add("股票期权");
                    pageId = 12;
            } else if (market.getSupportHQType().equalsIgnoreCase("10")) {
                    BaseHqFragment.tabTitles.add("现货");
                    pageId = 13;
            } else if (market.getSupportHQType().equalsIgnoreCase("8")) {
                    BaseHqFragment.tabTitles.add("期货");
                    pageId = 11;
            } else if (market.getSupportHQType().equalsIgnoreCase("9")) {
                    pageId = 18;
                    BaseHqFragment.tabTitles.add("外盘");
            } else if (market.getSupportHQType().equalsIgnoreCase("10")) {
                    BaseHqFragment.tabTitles.add("现货");
                    pageId = 13;
            } else if (market.getSupportHQType().equalsIgnoreCase("7")) {
                    BaseHqFragment.tabTitles.add("贵金属");
                    pageId = 14;
            }
            // pageId stays -1 for a type no branch matches, so such a market adds neither a title
            // nor an id.
            if (pageId > 0) {
                BaseHqFragment.tabPageIds.add(pageId);
                // A futures tab is followed directly by futures-option tab 20, but only when the
                // main config lists futures-option markets.
                if (pageId == 11) {
                    if (PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) {
                        BaseHqFragment.tabPageIds.add(20);
                        BaseHqFragment.tabTitles.add("期货期权");
                    }
                }
            }
            // The default quote type is the first tab collected so far. While the first markets
            // add no tab, for example an unmatched type, hqPageType is left as it is. When the
            // market list is empty hqPageType stays 0, which createHqFragment treats as the stock list.
            if (!BaseHqFragment.tabPageIds.isEmpty()) {
                hqPageType = BaseHqFragment.tabPageIds.get(0);
            }
        }

        // 配置默认导航栏
        updatePageName();
        //底部导航栏
        initBottomPanel();
    }

    /**
     * Builds navigatorItems from every level-1 navigator in the app config and gives each item its
     * icon. It must run before initBottomPanel, which builds the panel from this list, and it sets
     * the starting currentPageId.
     */
    private void updatePageName() {
        navigatorItems = new ArrayList<PbMainNavigatorItem>();
        ArrayList<PbMainNavigator> loginNav = PbGlobalData.getInstance().getAppNavigator();
        if (null != loginNav) {
            for (int i = 0; i < loginNav.size(); i++) {
                PbMainNavigator pmn = loginNav.get(i);
                if (pmn.mLevel == 1) {
                    ArrayList<PbMainNavigatorItem> tmp = pmn.mNavigatorArray;
                    if (null != tmp) {
                        navigatorItems.addAll(tmp);
                    }
                }
            }
        }
        // The icon set depends on the item count: exactly five items use the five-tab selectors,
        // while any other count uses the _4_ variants for home, quotes, self stock and trade, and
        // account, finance and discover keep one selector either way. Page ids not listed keep
        // whatever mImgId they already had.
        for (int i = 0; i < navigatorItems.size(); i++) {
            PbMainNavigatorItem item = navigatorItems.get(i);
            if(navigatorItems.size() == 5){
                switch (item.mPageId) {
                    case 801000:
                        item.mImgId = R.drawable.pb_selector_main_panel_hq;
                        break;
                    case 802000:
                        item.mImgId = R.drawable.pb_selector_main_panel_trade;
                        break;
                    case 803000:
                        item.mImgId = R.drawable.pb_selector_main_panel_zixuan;
                        break;
                    case 805001:
                        item.mImgId = R.drawable.pb_selector_main_panel_user;
                        break;
                    case 900000:
                        item.mImgId = R.drawable.pb_selector_main_panel_home;
                        break;
                    case 900001:
                        item.mImgId = R.drawable.pb_selector_main_panel_home;
                        break;
                    case 906000:
                        item.mImgId = R.drawable.pb_selector_main_panel_licai;
                        break;
                    case 907000:
                        item.mImgId = R.drawable.pb_selector_main_panel_faxian;
                        break;
                    case 902000:
                        item.mImgId = R.drawable.pb_selector_main_panel_trade;
                        break;
                }
            }else{
                switch (item.mPageId) {
                    case 801000:
                        item.mImgId = R.drawable.pb_selector_main_panel_4_hq;
                        break;
                    case 802000:
                        item.mImgId = R.drawable.pb_selector_main_panel_4_trade;
                        break;
                    case 803000:
                        item.mImgId = R.drawable.pb_selector_main_panel_4_zixuan;
                        break;
                    case 805001:
                        item.mImgId = R.drawable.pb_selector_main_panel_user;
                        break;
                    case 900000:
                        item.mImgId = R.drawable.pb_selector_main_panel_4_home;
                        break;
                    case 900001:
                        item.mImgId = R.drawable.pb_selector_main_panel_4_home;
                        break;
                    case 906000:
                        item.mImgId = R.drawable.pb_selector_main_panel_licai;
                        break;
                    case 907000:
                        item.mImgId = R.drawable.pb_selector_main_panel_faxian;
                        break;
                    case 902000:
                        item.mImgId = R.drawable.pb_selector_main_panel_4_trade;
                        break;
                }
            }

        }
        // With no configured items a fixed five-tab bar is used: home, self stock, quotes, trade
        // and account, in that order, with the five-tab icons.
        if (navigatorItems.isEmpty()) {
            PbMainNavigatorItem temp;
            temp = new PbMainNavigatorItem();
            temp.mPageId = 900001;
            temp.mType = 0;
            temp.mImgId = R.drawable.pb_selector_main_panel_home;
            navigatorItems.add(temp);

            temp = new PbMainNavigatorItem();
            temp.mPageId = 803000;
            temp.mType = 0;
            temp.mImgId = R.drawable.pb_selector_main_panel_zixuan;
            navigatorItems.add(temp);

            temp = new PbMainNavigatorItem();
            temp.mPageId = 801000;
            temp.mType = 0;
            temp.mImgId = R.drawable.pb_selector_main_panel_hq;
            navigatorItems.add(temp);

            temp = new PbMainNavigatorItem();
            temp.mPageId = 902000;
            temp.mType = 0;
            temp.mImgId = R.drawable.pb_selector_main_panel_trade;
            navigatorItems.add(temp);

            temp = new PbMainNavigatorItem();
            temp.mPageId = 805001;
            temp.mType = 0;
            temp.mImgId = R.drawable.pb_selector_main_panel_user;
            navigatorItems.add(temp);
        }
        // The fallback guarantees at least one item, so get(0) cannot fail here; with the fallback
        // the app starts on 900001.
        currentPageId = navigatorItems.get(0).mPageId;
    }


    /**
     * Adds a BottomPanelView built from navigatorItems to the bottom holder, registers this
     * activity as its click callback and selects item 0, which matches the currentPageId set by
     * updatePageName.
     */
    private void initBottomPanel() {
        mllayout_bottompanel = (LinearLayout) findViewById(R.id.llayout_bottom_panel);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        bottomPanelView = new BottomPanelView(appContext, null, navigatorItems);
        mllayout_bottompanel.addView(bottomPanelView, lp);

        bottomPanelView.setBottomCallback(this);
        bottomPanelView.selectItem(0);

        fragmentManager = getSupportFragmentManager();

    }


    /**
     * setIntent must come before handleLaunchIntent because that method reads getIntent(); the
     * page it picks is shown by onResume, which follows onNewIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 这句很重要，要不getIntent还是获得的旧的intent
        setIntent(intent);
        handleLaunchIntent();
    }

    /**
     * Shows the page for currentPageId on every resume, creating its fragment if needed, so a page
     * chosen by a launch intent takes effect here. Unlike onBottomPanelClick, only quotes and self
     * stock touch mIsNeedLoginRefresh here, setting it to true, while the other pages leave it as
     * it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the panel button so it matches currentPageId even when the page changed
        // without a tap.
        bottomPanelView.setBtnChecked(currentPageId);

        switch (currentPageId) {
            case 801000:
                if (hqFragment == null) {
                    createHqFragment();
                }
                // After navigateToPage has replaced hqFragment, switchFragment removes an older
                // fragment registered with the same class tag before adding the new one; if an old
                // instance of that class is the one shown, the call returns and that instance
                // stays.
                switchFragment(shownFragment, hqFragment, null);

                // Points the trade login at the market of the current quote tab, for example type
                // 11 sets "8".
                applyHqLoginType();
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                break;
            case 900001:
                if (null == homeFragment) {
                    homeFragment = new HomeFragment();
                }
                switchFragment(shownFragment, homeFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 803000:
                if (null == selfStockFragment) {
                    selfStockFragment = new MyStockFragment();
                }
                switchFragment(shownFragment, selfStockFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                // Self stock sets the target login type to "-1" instead of calling
                // resetGotoLoginType.
                PbJYDataManager.getInstance().setGotoLoginType("-1");

                break;
            case 906000:
                if (null == wealthFragment) {
                    wealthFragment = new FinanceFragment();
                }
                switchFragment(shownFragment, wealthFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 907000:
                if (null == discoverFragment) {
                    discoverFragment = new NewsFragment();
                }
                switchFragment(shownFragment, discoverFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 805001:
                if (null == settingsFragment) {
                    settingsFragment = new MyAccountFragment();
                }
                switchFragment(shownFragment, settingsFragment, null);
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            // Trade picks its fragment from login state: a user with mTradeLoginFlag gets the
            // guide, but only while mIsNeedLoginRefresh is set, and otherwise the shown fragment
            // is left as it is. Without a logged-in trade user the login fragment is shown.
            case 902000:
                if (null != PbJYDataManager.getInstance().getCurrentTradeData() && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                    if (PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                        if (null == tradeGuideFragment) {
                            tradeGuideFragment = new TradeGuideFragment();
                        }
                        // Moving between the two trade fragments removes the shown one instead of
                        // hiding it, then adds or shows the other, and showFragment updates
                        // shownFragment.
                        if (shownFragment instanceof TradeLoginFragment) {
                            removeFragment(shownFragment);
                            showFragment(R.id.flayout_content_main, tradeGuideFragment);
                        } else {
                            switchFragment(shownFragment, tradeGuideFragment, null);
                        }
                    }
                } else {
                    if (null == tradeLoginFragment) {
                        tradeLoginFragment = new TradeLoginFragment();
                    }
                    // The same swap in the other direction: the guide is removed and the login
                    // fragment shown in its place.
                    if (shownFragment instanceof TradeGuideFragment) {
                        //移除tradeGuide
                        removeFragment(shownFragment);
                        showFragment(R.id.flayout_content_main, tradeLoginFragment);
                    } else {
                        switchFragment(shownFragment, tradeLoginFragment, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 旋转屏幕
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Switches the option quote screens between full-screen landscape and normal portrait, and
        // any other quote type changes nothing. The test is on hqFragment, not shownFragment, so
        // it runs whenever the current quote fragment is an option type, whichever tab is visible.
        // The orientation is read from the resources configuration rather than newConfig.
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        // Landscape sets full-screen window flags and immersive system UI, hides and disables the
        // bottom panel, and sets the content's bottom margin to 0. Both option types pass false to
        // setLandscapeLayout here and then call scrollListsToSelection.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (hqFragment instanceof OptionQuoteFragment2) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                ((OptionQuoteFragment2) hqFragment).setLandscapeLayout(false);
                ((OptionQuoteFragment2) hqFragment).scrollListsToSelection();
                mllayout_bottompanel.setVisibility(View.GONE);
                bottomPanelController.setPanelEnabled(false);
                View view = findViewById(R.id.flayout_content_main);
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.bottomMargin = 0;
                view.setLayoutParams(params);
            } else if (hqFragment instanceof OptionQuoteFragment) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                ((OptionQuoteFragment) hqFragment).setLandscapeLayout(false);
                ((OptionQuoteFragment) hqFragment).scrollListsToSelection();
                mllayout_bottompanel.setVisibility(View.GONE);
                bottomPanelController.setPanelEnabled(false);
                View view = findViewById(R.id.flayout_content_main);
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.bottomMargin = 0;
                view.setLayoutParams(params);
            }

        } else {
            // Portrait undoes the landscape steps: window flags cleared, system UI visible, panel
            // enabled and shown, and the content's bottom margin set to pb_public_head_height in
            // pixels, truncated to int. Only OptionQuoteFragment also calls scrollListsToSelection
            // on this side.
            if (hqFragment instanceof OptionQuoteFragment2) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(lp);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                ((OptionQuoteFragment2) hqFragment).setLandscapeLayout(true);
                ((OptionQuoteFragment2) hqFragment).refreshHScrolls();
                float addedHeight = getResources().getDimension(R.dimen.pb_public_head_height);
                View view = findViewById(R.id.flayout_content_main);
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                params.bottomMargin = (int) addedHeight;
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                view.setLayoutParams(params);
                //底部导航栏
                bottomPanelController.setPanelEnabled(true);
                mllayout_bottompanel.setVisibility(View.VISIBLE);
            } else if (hqFragment instanceof OptionQuoteFragment) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(lp);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                ((OptionQuoteFragment) hqFragment).setLandscapeLayout(true);
                ((OptionQuoteFragment) hqFragment).refreshHScrolls();
                ((OptionQuoteFragment) hqFragment).scrollListsToSelection();
                float addedHeight = getResources().getDimension(R.dimen.pb_public_head_height);
                View view = findViewById(R.id.flayout_content_main);
                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                params.bottomMargin = (int) addedHeight;
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                view.setLayoutParams(params);
                //底部导航栏
                bottomPanelController.setPanelEnabled(true);
                mllayout_bottompanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint, in epoch milliseconds; it starts at
     * 0, so the first press shows the hint.
     */
    private long lastBackPressTime;

    // 重写返回按钮,此按钮点击两次退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits only when pressed twice within 2000 ms, and the timestamp is updated only
        // when the hint is shown. Example: presses at t and t+1500 exit the app, while a second
        // press at t+2500 shows the hint again and restarts the window. The back key is consumed
        // either way, so the superclass's onKeyDown never sees it; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Check if the last back press was more than 2 seconds ago
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            } else {
                ActivityStack.getInstance().exitApp(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One dialog reused by showAlertDialog and created on its first call.
     */
    public AlertDialogBuilder mConfirmDialog;

    /**
     * An open dialog is dismissed and reset before the new message is set, and it is made
     * non-cancelable both by back and by an outside touch.
     */
    public void showAlertDialog(String message) {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        } else {
            mConfirmDialog = new AlertDialogBuilder(this).init();
        }
        mConfirmDialog.reset();
        mConfirmDialog.setMessage(message).setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    /**
     * Packs data into the extras under "jumpUrl" and asks PbUIManager to open pageId with this
     * activity as the source.
     */
    public void jumpToAuthH5(int pageId, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", data);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand command = new PbUICommand(pageId, this, intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }




    /**
     * Handles a bottom tab tap. Unlike onResume, each case sets currentPageId itself, and
     * mIsNeedLoginRefresh is set to true by quotes and self stock and to false by home, finance,
     * discover and account.
     */
    @Override
    public void onBottomPanelClick(PbMainNavigatorItem item) {
        PbLog.e("PbFirstMainActivity", "onBottomPanelClick-" + item.mPageId);
        // A page that needs registration login while the cloud token is empty opens the register
        // page instead; the previous button is re-checked so the selection does not move, and
        // currentPageId is unchanged.
        if (CloudCertifyManager.getInstance().isCloudTokenEmpty() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(item.mPageId), false)) {
            bottomPanelView.setBtnChecked(currentPageId);
            CloudCertifyManager.getInstance().openRegisterPage(false);
            return;
        }
        // 跳转到自选页面
        if (item.mPageId == 802000) {
            // Page 802000 never opens here: the selection is restored and a UI command for 803000,
            // carrying pageId 803000 in its extras, runs instead.
            bottomPanelView.setBtnChecked(currentPageId);
            Bundle b = new Bundle();
            b.putInt("pageId", 803000);
            Intent intent = new Intent();
            intent.putExtras(b);
            PbUICommand tempCommand = new PbUICommand(803000, this, intent, false);
            PbUIManager.getInstance().execUICommand(tempCommand);
            return;
        }
        switch (item.mPageId) {
            case 801000:
                currentPageId = 801000;
                if (hqFragment == null) {
                    createHqFragment();
                }
                switchFragment(shownFragment, hqFragment, null);

                applyHqLoginType();
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                break;
            // Trade does nothing when it is already current. Otherwise a set mIsNeedLoginRefresh
            // wins over login state and shows the login fragment, the reverse of onResume's order.
            // Example: quotes then trade shows the login fragment because the quotes tab set the
            // flag, while home then trade with a logged-in user shows the guide.
            case 902000:
                if (currentPageId != 902000) {
                    currentPageId = 902000;
                    if (PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
                        if (null == tradeLoginFragment) {
                            tradeLoginFragment = new TradeLoginFragment();
                        }
                        switchFragment(shownFragment, tradeLoginFragment, null);
                    } else if (PbJYDataManager.getInstance().getCurrentTradeData() != null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                        if (null == tradeGuideFragment) {
                            tradeGuideFragment = new TradeGuideFragment();
                        }
                        if (shownFragment instanceof TradeLoginFragment) {
                            removeFragment(shownFragment);
                            showFragment(R.id.flayout_content_main, tradeGuideFragment);
                        } else {
                            switchFragment(shownFragment, tradeGuideFragment, null);
                        }
                    } else {
                        if (null == tradeLoginFragment) {
                            tradeLoginFragment = new TradeLoginFragment();
                        }
                        switchFragment(shownFragment, tradeLoginFragment, null);
                    }
                }
                break;
            case 900001:
                PbLog.e("PbFirstMainActivity", "PbUIPageDef.PBPAGE_ID_HOMEPAGE");
                currentPageId = 900001;
                if (null == homeFragment) {
                    homeFragment = new HomeFragment();
                }
                switchFragment(shownFragment, homeFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 803000:
                PbLog.e("PbFirstMainActivity", "PbUIPageDef.PBPAGE_ID_SELFSTOCK");
                currentPageId = 803000;
                if (null == selfStockFragment) {
                    selfStockFragment = new MyStockFragment();
                }
                switchFragment(shownFragment, selfStockFragment, null);
                PbLog.e("PbFirstMainActivity", "PbUIPageDef.PBPAGE_ID_SELFSTOCK turnToFragment");
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = true;
                PbJYDataManager.getInstance().setGotoLoginType("-1");
                break;
            case 906000:
                currentPageId = 906000;
                if (null == wealthFragment) {
                    wealthFragment = new FinanceFragment();
                }
                switchFragment(shownFragment, wealthFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 907000:
                currentPageId = 907000;
                if (null == discoverFragment) {
                    discoverFragment = new NewsFragment();
                }
                switchFragment(shownFragment, discoverFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;
            case 805001:
                currentPageId = 805001;
                if (null == settingsFragment) {
                    settingsFragment = new MyAccountFragment();
                }
                switchFragment(shownFragment, settingsFragment, null);
                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                PbJYDataManager.getInstance().resetGotoLoginType();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new quote fragment for hqPageType and stores it in hqFragment without detaching the
     * previous one; switchHQFragment removes the old instance itself, while navigateToPage removes
     * nothing. Type 15 gives MyHqFragment, and 0 or any unlisted type gives StockListFragment, the
     * same class as type 10.
     */
    private void createHqFragment() {
        switch (hqPageType) {
            case 10:
                hqFragment = new StockListFragment();
                break;
            case 11:
                hqFragment = new QiHuoFragment();
                break;
            case 20:
                hqFragment = new OptionQuoteFragment();
                break;
            case 13:
                hqFragment = new SpotCommodityFragment();
                break;
            case 14:
                hqFragment = new GoldQuoteFragment();
                break;
            case 15:
                hqFragment = new MyHqFragment();
                break;
            case 12:
                hqFragment = new OptionQuoteFragment2();
                break;
            case 18:
                hqFragment = new PbWaiPanFragment();
                break;
            default:
                hqFragment = new StockListFragment();
                break;
        }
    }

    /**
     * Swaps the visible fragment by hiding the current one and adding or showing the target, so
     * fragments already added keep their view state. Each fragment is tagged with its class name,
     * so only one instance per class is expected in the container. Sets shownFragment to the
     * target unless both have the same class, in which case nothing changes.
     */
    private void switchFragment(Fragment from, Fragment to, Bundle bundle) {
        if (null == from) {  /*如果当前fragment为空，则直接将to添加进去*/
            // With no current fragment there is nothing to hide. The target is only added or
            // shown, and showFragment sets shownFragment.
            showFragment(R.id.flayout_content_main, to);
            shownFragment = to;
            PbLog.e("PbFirstMainActivity", "mCurrentFragment = toFragment");
        } else {
            if (null == fragmentManager) {
                fragmentManager = getSupportFragmentManager();
            }
            String fromTag = from.getClass().getName();
            String toTag = to.getClass().getName();
            PbLog.e("PbFirstMainActivity", "fromTag：" + fromTag);
            PbLog.e("PbFirstMainActivity", "toTag：" + toTag);
            // Compares class names, not instances: a new instance of the same class as from is
            // neither added nor shown, and shownFragment keeps pointing to from.
            if (fromTag.equalsIgnoreCase(toTag)) {
                PbLog.e("PbFirstMainActivity", "fromTag.equalsIgnoreCase：" + fromTag);
                return;
            }
            // A non-empty bundle is merged into the target's arguments, so to.getArguments() must
            // be non-null in that case.
            if (null != bundle && !bundle.isEmpty()) {
                to.getArguments().putAll(bundle);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Commits are asynchronous, so earlier ones, such as a just-committed remove, are
            // flushed first; otherwise isAdded and findFragmentByTag below could see stale state.
            // Any exception from the flush is ignored.
            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {

            }
            if (!to.isAdded()) {    // 先判断是否被add过
                // A target not yet added may share its class tag with a fragment still registered,
                // such as a quote fragment replaced by createHqFragment; that one is removed in
                // the same transaction before the target is added under the tag.
                Fragment fragmentByTag = fragmentManager.findFragmentByTag(toTag);
                if (fragmentByTag != null) {
                    transaction.remove(fragmentByTag);
                }

                transaction.hide(from).add(R.id.flayout_content_main, to, toTag).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个

            }
            shownFragment = to;
        }
    }

    /**
     * 显示fragment
     */
    private void showFragment(int layout, Fragment fragment) {
        // Adds the fragment tagged with its class name, or shows it if already added, and makes it
        // shownFragment. It hides nothing, so its callers use it only when no other fragment is
        // showing: the first display, or right after removing the shown one.
        if (null == fragmentManager) {
            fragmentManager = getSupportFragmentManager();
        }
        String toTag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment.isAdded()) {
            transaction.show(fragment).commit();
        } else {
            transaction.add(layout, fragment, toTag).commit();
        }
        shownFragment = fragment;
    }

    /**
     * 移除fragment
     *
     * @param fragment 当该fragment不为空时，移除
     */
    private void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (null == fragmentManager) {
            fragmentManager = getSupportFragmentManager();
        }
        // Removes whatever fragment is registered under the class-name tag, which may be a
        // different instance from the argument. The field holding the argument is kept, so a later
        // switch adds that instance again, and shownFragment is not changed here. The commit is
        // asynchronous and the next switchFragment flushes it.
        String toTag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(toTag);

        if (fragmentByTag != null) {
            transaction.remove(fragmentByTag);
        }
        transaction.commit();

    }

    /**
     * Marks quotes as the current tab and, when the type changes, builds a fresh quote fragment,
     * shows it and drops the previous one. The login type is reapplied even when the type is
     * unchanged.
     */
    @Override
    public void switchHQFragment(int pageId) {
        currentPageId = 801000;
        if (hqPageType != pageId) {
            hqPageType = pageId;
            // Kept so the old quote fragment can be removed once the new one is showing.
            BaseHqFragment preFragment = hqFragment;
            createHqFragment();
            switchFragment(shownFragment, hqFragment, null);
            // When both types map to the same class, switchFragment returns early and
            // shownFragment stays on the old instance. That instance is then kept, and the new
            // one is never added. For example, a type of 15 or an unknown type builds the same
            // StockListFragment class as type 10.
            if (shownFragment != preFragment) {
                removeFragment(preFragment);

            }
        }
        applyHqLoginType();
    }

    /**
     * Returns the current quote tab id, which stays 0 until onPreCreated finds a tab.
     */
    @Override
    public int getHQPage() {
        return hqPageType;
    }

    /**
     * Maps the quote tab back to a trade login type: 10 to "0", 11 and 20 to "8", 12 to "6", 13 to
     * "10", 14 to "7", 18 to "9". Types 15, 0 and any others leave the login type untouched;
     * markets of type "5" also use tab 10, yet tab 10 maps back to "0".
     */
    private void applyHqLoginType() {
        switch (hqPageType) {
            case 10:
                PbJYDataManager.getInstance().setGotoLoginType("0");
                break;
            case 11:
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;
            case 20:
                PbJYDataManager.getInstance().setGotoLoginType("8");
                break;
            case 12:
                PbJYDataManager.getInstance().setGotoLoginType("6");
                break;
            case 13:
                PbJYDataManager.getInstance().setGotoLoginType("10");
                break;
            case 14:
                PbJYDataManager.getInstance().setGotoLoginType("7");
                break;
            case 18:
                PbJYDataManager.getInstance().setGotoLoginType("9");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the login fragment as the trade page and then removes the guide, so of the two trade
     * fragments only the login one stays attached; removeFragment returns at once when the guide
     * was never created.
     */
    @Override
    public void gotoLoginFragment() {
        currentPageId = 902000;
        if (tradeLoginFragment == null) {
            tradeLoginFragment = new TradeLoginFragment();
        }
        switchFragment(shownFragment, tradeLoginFragment, null);
        removeFragment(tradeGuideFragment);
    }

    /**
     * Mirror of gotoLoginFragment for the guide: its login type is set to null before it is shown,
     * and the login fragment is removed after the switch.
     */
    @Override
    public void gotoTradeGuideFragment(String loginType) {
        currentPageId = 902000;
        if (tradeGuideFragment == null) {
            tradeGuideFragment = new TradeGuideFragment();
        }
        tradeGuideFragment.setCurrentLoginType(null);
        switchFragment(shownFragment, tradeGuideFragment, null);
        removeFragment(tradeLoginFragment);
    }

    /**
     * Keeps horizontally scrolled rows aligned: every view in leftHViews except mTouchView is
     * smoothly scrolled to (l, t), and views in rightHViews follow only while self stock is the
     * current page. leftHViews is created only by clearHScrollView or addHScrollView, so one of
     * them must run before this, while rightHViews is read only on the self stock page.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (PbCHScrollView v: leftHViews) {
            if (mTouchView != v) {
                v.smoothScrollTo(l, t);
            }
        }

        if(currentPageId == 803000){
            for (PbCHScrollView v: rightHViews ) {
                if (mTouchView != v) {
                    v.smoothScrollTo(l, t);
                }
            }
        }
    }

    /**
     * Scrolls every left-group row back to the origin; leftHViews must already exist.
     */
    @Override
    public void resetToPos() {
        for (PbCHScrollView v : leftHViews) {
            v.smoothScrollTo(0, 0);
        }
    }

    /**
     * Empties the left group, creating the list on its first call.
     */
    @Override
    public void clearHScrollView() {
        if (null == leftHViews) {
            leftHViews = new ArrayList<PbCHScrollView>();
        }
        leftHViews.clear();
    }

    /**
     * Registers a view for syncing without aligning it, creating the list if needed; addHViews
     * also aligns the new row.
     */
    @Override
    public void addHScrollView(PbCHScrollView scrollview) {
        if (null == leftHViews) {
            leftHViews = new ArrayList<PbCHScrollView>();
        }
        leftHViews.add(scrollview);
    }

    /**
     * Registers a new row and aligns it with the group's offset, read from the first registered
     * view. Example: if that view sits at x = 120, the new row is scrolled to 120 in a Runnable
     * posted to listView rather than at once. When the offset is nonzero and listView is null, the
     * view is not registered at all. leftHViews must already exist.
     */
    @Override
    public void addHViews(final PbCHScrollView hScrollView, ListView listView) {
        if (!leftHViews.isEmpty()) {
            final int scrollPos = leftHViews.get(0).getScrollX();
            if (scrollPos != 0) {
                if (null == listView) {
                    return;
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollPos, 0);
                    }
                });
            }
        }
        leftHViews.add(hScrollView);
    }

    /**
     * Reads pageId from the current intent's extras; without that key getInt returns 0, which
     * navigateToPage ignores.
     */
    private void handleLaunchIntent() {
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (null != b) {
            int pageId = b.getInt("pageId");
            navigateToPage(pageId);
        }
    }

    /**
     * Maps an external page id to a tab. Quote ids select quotes, set hqPageType and build a new
     * hqFragment at once, which onResume then shows; for example 801302 gives futures type 11, and
     * 801000 itself also gives 11 rather than the first configured tab. Trade sub-page ids such as
     * 802300 (login type "8") go through dealWithJyPage and switch fragments at once. Other listed
     * ids only set currentPageId, and unknown ids change nothing.
     */
    private void navigateToPage(int pageId) {
        switch (pageId) {
            case 801000:
            case 801301:
            case 801302:
            case 801303:
            case 801304:
            case 801305:
            case 801308:
                currentPageId = 801000;
                hqPageType = 11;
                createHqFragment();
                break;
            case 801101:
            case 801111:
            case 801112:
            case 801113:
                currentPageId = 801000;
                hqPageType = 10;
                createHqFragment();
                break;
            case 801200:
                currentPageId = 801000;
                hqPageType = 12;
                createHqFragment();
                break;
            case 801310:
                currentPageId = 801000;
                hqPageType = 20;
                createHqFragment();
                break;
            case 801400:
                currentPageId = 801000;
                hqPageType = 13;
                createHqFragment();
                break;
            case 801500:
                currentPageId = 801000;
                hqPageType = 14;
                createHqFragment();
                break;
            case 801700:
                currentPageId = 801000;
                hqPageType = 18;
                createHqFragment();
                break;
            case 802002:
            case 902000:
                currentPageId = 902000;
                break;
            case 802100:
                dealWithJyPage("0");
                break;
            case 802200:
                dealWithJyPage("6");
                break;
            case 802300:
                dealWithJyPage("8");
                break;
            case 802500:
                dealWithJyPage("5");
                break;
            case 802600:
                dealWithJyPage("7");
                break;
            case 802700:
                dealWithJyPage("10");
                break;
            case 803000:
                currentPageId = 803000;
                break;
            case 805001:
                currentPageId = 805001;
                break;
            case 900001:
                currentPageId = 900001;
                break;
            case 906000:
                currentPageId = 906000;
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in users of this type make the most recently listed user current and open the guide.
     * With none, the login fragment is set to this type and opened. loadPageForCurrentUser is called only
     * when the guide already exists.
     */
    public void dealWithJyPage(String loginType) {
        ArrayList<PbUser> arrUser = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(loginType);
        if (arrUser != null && arrUser.size() > 0) {
            PbUser lastUser = arrUser.get(arrUser.size() - 1);
            PbJYDataManager.getInstance().setCurrentCid(lastUser.getCid());
            // The reload runs before the switch, so an existing guide loads the newly current cid;
            // a guide first created by gotoTradeGuideFragment is not reloaded here.
            if (tradeGuideFragment != null) {
                tradeGuideFragment.loadPageForCurrentUser();
            }
            gotoTradeGuideFragment(loginType);
        } else {
            // The login fragment is created here so its login parameters are set before
            // gotoLoginFragment shows it.
            if (tradeLoginFragment == null) {
                tradeLoginFragment = new TradeLoginFragment();
            }
            tradeLoginFragment.setLoginParamsWithIndex(loginType,true);
            gotoLoginFragment();

        }
    }

    /**
     * Empties the self stock (right) group, creating the list on its first call.
     */
    @Override
    public void clearSelfHScrollView() {
        if (null == rightHViews) {
            rightHViews = new ArrayList<PbCHScrollView>();
        }
        rightHViews.clear();

    }

    /**
     * Registers a right-group view for syncing without aligning it, creating the list if needed.
     */
    @Override
    public void addSelfHScrollView(PbCHScrollView scrollview) {
        if (null == rightHViews) {
            rightHViews = new ArrayList<PbCHScrollView>();
        }
        rightHViews.add(scrollview);
    }

    /**
     * Same alignment as addHViews for the right group: a new row copies the scroll offset of the
     * first right-group view through a Runnable posted to listView, and is left unregistered when
     * that offset is nonzero and listView is null.
     */
    @Override
    public void addSelfHViews(final PbCHScrollView hScrollView, ListView listView) {
        if (!rightHViews.isEmpty()) {
            final int scrollPos = rightHViews.get(0).getScrollX();
            if (scrollPos != 0) {
                if (null == listView) {
                    return;
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollPos, 0);
                    }
                });
            }
        }
        rightHViews.add(hScrollView);
    }

    /**
     * Scrolls every right-group row back to the origin; rightHViews must already exist.
     */
    @Override
    public void resetToPosSelf() {
        for (PbCHScrollView v : rightHViews) {
            v.smoothScrollTo(0, 0);
        }
    }
}
