/*
 * Hosts the trade sub-pages in one container and swaps them as fragments; which pages can be
 * reached depends on the current user's login type from PbJYDataManager. onSuccessfulCreate
 * inflates the layout and builds one PbRadioGroup tab strip per login type. It then reads a target
 * page id and an optional market and contract pair from the launching Intent. On every start,
 * onStart shows only the strip for the current login type, shows that type's remembered page and
 * sets the title. Tab checks arrive in onCheckedChanged, which lazily creates the page fragment,
 * switches to it and records its index in the group's page field. showFragment and switchFragment
 * keep shownFragment pointing at the visible page, and the show*Page methods and the header
 * refresh button read it.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbRadioGroup;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.EntrustWebPageAlt;
import com.galrero.pbmobile.trade.GoldEnPageFragment;
import com.galrero.pbmobile.trade.GoldPoPageFragment;
import com.galrero.pbmobile.trade.MarginSellPanelAlt;
import com.galrero.pbmobile.trade.OptionDlPage;
import com.galrero.pbmobile.trade.OptionPoPage;
import com.galrero.pbmobile.trade.OrderEntryFragment;
import com.galrero.pbmobile.trade.PbGpOrderFragment;
import com.galrero.pbmobile.trade.PbQqHoldFragment;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PositionWebPageAlt;
import com.galrero.pbmobile.trade.QqOrderFragment;
import com.galrero.pbmobile.trade.RzrqSellPanel;
import com.galrero.pbmobile.trade.SpotDlFragment;
import com.galrero.pbmobile.trade.SpotEnFragment;
import com.galrero.pbmobile.trade.SpotOrderFragment;
import com.galrero.pbmobile.trade.SpotPoFragment;
import com.galrero.pbmobile.trade.TradeBuyPanel;
import com.galrero.pbmobile.trade.TradeEntrustWebPage;
import com.galrero.pbmobile.trade.TradePositionWebPage;
import com.galrero.pbmobile.trade.TradeSubPanel;
import com.galrero.pbmobile.trade.TradeWebFragment;
import com.galrero.pbmobile.trade.TradeWebFragment2;
import com.galrero.pbmobile.trade.tradedetailpages.newtrade.TradeOrderPage;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbJYDataManager;

/**
 * 交易的详情界面，承载交易的各个二级界面
 */
public class PbTradeDetailActivity extends PbBaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Page indices for the qq group; values run on from one group to the next, so no two groups
     * share a constant, and each group's index field only ever receives its own group's values
     * from the setters called in this class.
     */
    public static final int TRADE_JY = 0;           // 交易
    public static final int TRADE_WT = 1;           // 委托
    public static final int TRADE_CJ = 2;           // 成交
    public static final int TRADE_CC = 3;           // 持仓

    /**
     * Indices 4 to 7 for the qh group; qhPageIndex records them, but showQhPage never reads it and
     * always shows newTradeOrderFragment.
     */
    public static final int TRADE_QHJY = 4;         // 期货交易
    public static final int TRADE_QHWT = 5;         // 期货委托
    public static final int TRADE_QHCJ = 6;         // 期货成交
    public static final int TRADE_QHCC = 7;         // 期货持仓

    /**
     * Used when the login type is "0"; showGpPage maps these five values to stockTabGroup
     * positions 0 to 4 in the listed order.
     */
    public static final int TRADE_GP_BUY = 8;       // 股票买入
    public static final int TRADE_GP_SELL = 9;      // 股票卖出
    public static final int TRADE_GP_WT = 10;       // 股票委托
    public static final int TRADE_GP_CJ = 11;       // 股票成交
    public static final int TRADE_GP_CC = 12;       // 股票持仓

    /**
     * Used when the login type is "5"; these pages also live on stockTabGroup, so tab positions 0
     * to 4 select the _BUY, _SELL, _WT, _CJ and _CC pages here just as for the gp group.
     */
    public static final int TRADE_GPRZRQ_BUY = 13;       // 融资融券买入
    public static final int TRADE_GPRZRQ_SELL = 14;      // 融资融券卖出
    public static final int TRADE_GPRZRQ_WT = 15;       // 融资融券委托
    public static final int TRADE_GPRZRQ_CJ = 16;       // 融资融券成交
    public static final int TRADE_GPRZRQ_CC = 17;       // 融资融券持仓

    /**
     * Used when the login type is "7"; the gjs strip has four tabs, one per constant, in this
     * order.
     */
    public static final int TRADE_GJSJY = 18;       // 贵金属交易
    public static final int TRADE_GJSWT = 19;       // 贵金属委托
    public static final int TRADE_GJSCJ = 20;       // 贵金属成交
    public static final int TRADE_GJSCC = 21;       // 贵金属持仓

    /**
     * Used when the login type is "10"; the xh strip has four tabs, one per constant, in this
     * order.
     */
    public static final int TRADE_XHJY = 22;       // 现货交易
    public static final int TRADE_XHWT = 23;       // 现货委托
    public static final int TRADE_XHCJ = 24;       // 现货成交
    public static final int TRADE_XHCC = 25;       // 现货持仓

    /**
     * Fetched lazily from getSupportFragmentManager by the first call to showFragment or
     * switchFragment, since both may be the first to run.
     */
    private FragmentManager fragmentManager;
    /**
     * Each page field holds the single instance reused for its tab: it is created on first need,
     * kept attached while hidden, and called again by the refresh button, so assigning a new
     * instance would leave the old one in the manager under the same tag until switchFragment
     * removes it.
     */
    private QqOrderFragment qqOrderFragment;
    private PbQqHoldFragment qqHoldFragment;
    private OptionDlPage optionDlPage;
    private OptionPoPage optionPoPage;
    private NewTradeOrderFragment newTradeOrderFragment;
    private OrderPage orderPage;
    private TradeMatchPage tradeMatchPage;
    private OptionListPage optionListPage;

    private PbGpOrderFragment gpOrderFragment;
    private RzrqSellPanel rzrqSellPanel;
    private TradeEntrustWebPage tradeEntrustWebPage;
    private TradePositionWebPage tradePositionWebPage;
    private TradeWebFragment2 tradeWebFragment2;

    private TradeBuyPanel tradeBuyPanel;
    private MarginSellPanelAlt marginSellPanelAlt;
    private EntrustWebPageAlt entrustWebPageAlt;
    private PositionWebPageAlt positionWebPageAlt;
    private TradeSubPanel tradeSubPanel;

    private OrderEntryFragment orderEntryFragment;
    private GoldEnPageFragment goldEnPageFragment;
    private TradeWebFragment tradeWebFragment;
    private GoldPoPageFragment goldPoPageFragment;

    private SpotOrderFragment spotOrderFragment;
    private SpotEnFragment spotEnFragment;
    private SpotDlFragment spotDlFragment;
    private SpotPoFragment spotPoFragment;

    /**
     * Holder for the whole tab bar; onStart hides it only for login type "8".
     */
    private RelativeLayout navigationLayout;
    /**
     * One holder per strip; onStart makes at most one of them visible, and none for login type "8"
     * or for a login type it does not list.
     */
    private LinearLayout navTab1Layout;
    private LinearLayout navTab2Layout;
    private LinearLayout navTab3Layout;
    private LinearLayout navTab4Layout;
    private LinearLayout navTab5Layout;
    /**
     * All five strips are built in initHeadViews regardless of login type, and each is repopulated
     * in onStart when its login type is current.
     */
    private PbRadioGroup qqTabGroup, qhTabGroup, stockTabGroup, gjsTabGroup, xhTabGroup;

    /**
     * The page currently visible in the container; null until the first page is shown, which is
     * how every show*Page method decides between adding the page with showFragment and switching
     * with switchFragment.
     */
    private Fragment shownFragment;

    /**
     * Text is set in onStart from the login type, so it is refreshed on every start.
     */
    private TextView headTitleView;
    /**
     * Visible for every login type onStart handles except "8".
     */
    private View qqHeadView;

    /**
     * Set by parseIntentParams only when a nonzero MarketID and a ContractID both arrive;
     * attachCodeArguments hands it to the first page shown and then clears it, so no later page
     * receives it.
     */
    private PbCodeInfo codeInfo;
    /**
     * Read from the IsFromHQDetail extra, default false, and only forwarded to the account switch
     * screen.
     */
    private boolean isFromHqDetail;
    /**
     * Read from the "mmlb" extra, default true, and placed in the same bundle as codeInfo, so it
     * reaches a page only when codeInfo is present.
     */
    private boolean mmlb;

    /**
     * Remembered page per group, starting at each group's first page; tab checks and
     * applyPageIdFromIntent update them and the show*Page call in onStart reads them, so returning
     * to this activity reopens the last tab chosen.
     */
    private int qqPageIndex = TRADE_JY;
    private int qhPageIndex = TRADE_QHJY;
    private int gpPageIndex = TRADE_GP_BUY;
    private int rzrqPageIndex = TRADE_GPRZRQ_BUY;
    private int gjsPageIndex = TRADE_GJSJY;
    private int xhPageIndex = TRADE_XHJY;

    /**
     * -1 means no pending id; applyPageIdFromIntent sets it before the first start and
     * attachCodeArguments passes it once as the "PageId" argument, then resets it to -1.
     */
    private int pendingPageId = -1;

    /**
     * Only forwards to the base class; the layout and views are set up in onSuccessfulCreate,
     * which must have run before onStart because onStart dereferences the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on every start, so strip visibility, tabs, page and title are all redone from the
     * current login type, which can change after the account switch screen opened from the header.
     * Every getLoginType() call re-reads the current user. For a login type other than "6", "8",
     * "0", "5", "7" or "10" none of the three chains acts, so no page is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationLayout.setVisibility(View.VISIBLE);
            navTab2Layout.setVisibility(View.GONE);
            navTab1Layout.setVisibility(View.VISIBLE);
            navTab3Layout.setVisibility(View.GONE);
            navTab4Layout.setVisibility(View.GONE);
            navTab5Layout.setVisibility(View.GONE);
            // The strip was already populated once in initHeadViews; populating it again here
            // rebuilds its tabs for the current user on each start.
            qqTabGroup.populateTabs(this, "6");
        } else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            // For "8" the navigation bar and every strip are hidden, so no qh tab can be tapped;
            // showQhPage below puts newTradeOrderFragment on screen directly.
            qqHeadView.setVisibility(View.GONE);
            navigationLayout.setVisibility(View.GONE);
            navTab1Layout.setVisibility(View.GONE);
            navTab2Layout.setVisibility(View.GONE);
            navTab3Layout.setVisibility(View.GONE);
            navTab4Layout.setVisibility(View.GONE);
            navTab5Layout.setVisibility(View.GONE);
            qhTabGroup.populateTabs(this, "8");
        } else if ("0".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationLayout.setVisibility(View.VISIBLE);
            navTab1Layout.setVisibility(View.GONE);
            navTab2Layout.setVisibility(View.GONE);
            navTab3Layout.setVisibility(View.VISIBLE);
            navTab4Layout.setVisibility(View.GONE);
            navTab5Layout.setVisibility(View.GONE);
            // Login type "5" reuses stockTabGroup filled with the "0" tabs, so its positions line
            // up with the TRADE_GPRZRQ_* tabs that showRzrqPage checks.
            stockTabGroup.populateTabs(this, "0");
        } else if ("5".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationLayout.setVisibility(View.VISIBLE);
            navTab1Layout.setVisibility(View.GONE);
            navTab2Layout.setVisibility(View.GONE);
            navTab3Layout.setVisibility(View.VISIBLE);
            navTab4Layout.setVisibility(View.GONE);
            navTab5Layout.setVisibility(View.GONE);
            stockTabGroup.populateTabs(this, "0");
        } else if ("7".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationLayout.setVisibility(View.VISIBLE);
            navTab1Layout.setVisibility(View.GONE);
            navTab2Layout.setVisibility(View.GONE);
            navTab3Layout.setVisibility(View.GONE);
            navTab4Layout.setVisibility(View.VISIBLE);
            navTab5Layout.setVisibility(View.GONE);
            gjsTabGroup.populateTabs(this, "7");
        } else if ("10".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            qqHeadView.setVisibility(View.VISIBLE);
            navigationLayout.setVisibility(View.VISIBLE);
            navTab1Layout.setVisibility(View.GONE);
            navTab2Layout.setVisibility(View.GONE);
            navTab3Layout.setVisibility(View.GONE);
            navTab4Layout.setVisibility(View.GONE);
            navTab5Layout.setVisibility(View.VISIBLE);
            xhTabGroup.populateTabs(this, "10");
        }
        // The first time shownFragment is null and the page is added; on later starts the current
        // page is hidden and the remembered one shown, or nothing happens if they are the same
        // class.
        if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            showQqPage();
        } else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            showQhPage();
        } else if ("0".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            showGpPage();
        } else if ("5".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            showRzrqPage();
        } else if ("7".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            showGjsPage();
        } else if ("10".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            showXhPage();
        }
        // This check stands apart from the chain below; since the login types are distinct
        // strings, at most one of the two sets the title.
        if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            headTitleView.setText(getResources().getString(R.string.IDS_QiQuanJY));
        }
        if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            headTitleView.setText(getResources().getString(R.string.IDS_QiHuoJiaoYi));
        } else if ("0".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            headTitleView.setText(getResources().getString(R.string.IDS_ZhengQuanJiaoYi));
        } else if ("5".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            headTitleView.setText(getResources().getString(R.string.IDS_XinYongJiaoYi));
        } else if ("7".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            headTitleView.setText(getResources().getString(R.string.IDS_GuiJingShuJiaoYi));
        } else if ("10".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
            headTitleView.setText(getResources().getString(R.string.IDS_XianHuoJiaoYi));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Order matters: the layout must be set before initHeadViews looks up views, and both intent
     * readers must finish before onStart, which consumes the page indices, pendingPageId and
     * codeInfo they set.
     */
    @Override
    public void onSuccessfulCreate(final Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        setContentView(R.layout.pb_jy_detail_activity);
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        updatePageName();
        initHeadViews();
        applyPageIdFromIntent();
        parseIntentParams();
    }

    /**
     * Only replaces the stored intent; applyPageIdFromIntent and parseIntentParams are called only
     * from onSuccessfulCreate, so the pageId, MarketID and ContractID of a later intent are not
     * applied by the code here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void updatePageName() {
    }

    /**
     * Builds all five strips up front and wires each to this activity's onCheckedChanged, which
     * ignores which group fired and dispatches on the current login type instead; it also wires
     * the three header buttons and the title view.
     */
    private void initHeadViews() {
        // QQ head
        qqHeadView = findViewById(R.id.pb_qq_trade_head);

        navigationLayout = (RelativeLayout) findViewById(R.id.pb_head_navigation_tab_lay);
        navTab1Layout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab);
        // Strips are created in code and attached with MATCH_PARENT in both directions, so each
        // fills its holder layout.
        qqTabGroup = new PbRadioGroup(this);
        qqTabGroup.populateTabs(this, "6");
        navTab1Layout.addView(qqTabGroup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        qqTabGroup.setOnCheckedChangeListener(this);

        navTab2Layout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab2);
        qhTabGroup = new PbRadioGroup(this);
        qhTabGroup.populateTabs(this, "8");
        navTab2Layout.addView(qhTabGroup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        qhTabGroup.setOnCheckedChangeListener(this);

        navTab3Layout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab3);
        stockTabGroup = new PbRadioGroup(this);
        stockTabGroup.populateTabs(this, "0");
        navTab3Layout.addView(stockTabGroup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stockTabGroup.setOnCheckedChangeListener(this);

        navTab4Layout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab4);
        gjsTabGroup = new PbRadioGroup(this);
        gjsTabGroup.populateTabs(this, "7");
        navTab4Layout.addView(gjsTabGroup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gjsTabGroup.setOnCheckedChangeListener(this);

        navTab5Layout = (LinearLayout) findViewById(R.id.pb_head_navigation_tab5);
        xhTabGroup = new PbRadioGroup(this);
        xhTabGroup.populateTabs(this, "10");
        navTab5Layout.addView(xhTabGroup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        xhTabGroup.setOnCheckedChangeListener(this);

        // The back arrow finishes the activity directly, without the drawer handling done in
        // onBackPressed.
        View backArrow = findViewById(R.id.img_public_head_left_back);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbTradeDetailActivity.this.finish();
            }
        });

        View backUser = findViewById(R.id.img_public_head_right_user);
        backUser.setVisibility(View.VISIBLE);
        backUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the account switch screen returns, onStart rebuilds strips, page and title
                // for the login type then current.
                Intent intent = new Intent(PbTradeDetailActivity.this, PbTradeAccountSwitchActivity.class);
                intent.putExtra("IsFromHQDetail", isFromHqDetail);
                startActivity(intent);
            }
        });

        View updateView = findViewById(R.id.img_public_head_right_update);
        updateView.setVisibility(View.VISIBLE);
        updateView.setOnClickListener(new View.OnClickListener() {
            // State kept inside this one listener; 0 means no refresh yet, so the first tap always
            // refreshes.
            long lastRefreshTime = 0;

            @Override
            public void onClick(View v) {
                // 两次刷新间隔不足5秒时只提示，不刷新
                if (lastRefreshTime == 0) {
                    lastRefreshTime = SystemClock.uptimeMillis();
                } else {
                    // Worked example: a refresh at uptime 10000 ms stores 10000; a tap at 13000
                    // gives delta 3000, shows the dialog and returns without touching the stored
                    // time; a tap at 16000 gives 6000, refreshes and stores 16000, so blocked taps
                    // never extend the wait.
                    long delta = SystemClock.uptimeMillis() - lastRefreshTime;
                    if (delta < 5000L) {
                        // The confirm button's handler is empty, so it only closes the dialog and
                        // the refresh stays skipped.
                        new AlertDialogBuilder(PbTradeDetailActivity.this).builder().setTitle("提示").setMsg("刷新过于频繁，两次查询需间隔5秒").setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                        return;
                    }
                    lastRefreshTime = SystemClock.uptimeMillis();
                }

                // The instanceof chain is tested top to bottom and the first match wins. Each
                // branch calls the cached field rather than shownFragment; they are the same
                // object, because shownFragment is only ever assigned fragments passed in from
                // these fields.
                if (shownFragment instanceof NewTradeOrderFragment) {
                    // 期货交易
                    newTradeOrderFragment.queryOrders();
                } else if (shownFragment instanceof OrderPage) {
                    // 期货委托
                    orderPage.requestOrderData();
                } else if (shownFragment instanceof TradeMatchPage) {
                    // 期货成交
                    tradeMatchPage.requestMatchData();
                } else if (shownFragment instanceof OptionListPage) {
                    // 期货持仓
                    optionListPage.syncFlashTrade();
                } else if (shownFragment instanceof QqOrderFragment) {
                    // 期权交易
                    qqOrderFragment.requestDrwtListWithLoading();
                } else if (shownFragment instanceof PbQqHoldFragment) {
                    // 期权委托
                    qqHoldFragment.refresh();
                } else if (shownFragment instanceof OptionDlPage) {
                    // 期权成交
                    optionDlPage.refresh();
                } else if (shownFragment instanceof OptionPoPage) {
                    // 期权持仓
                    optionPoPage.refresh();
                } else if (shownFragment instanceof RzrqSellPanel) {
                    // 卖出
                    if (shownFragment instanceof MarginSellPanelAlt) {
                        // The inner test can only pass when MarginSellPanelAlt is a subtype of
                        // RzrqSellPanel; in both sell branches the button only dismisses the
                        // panel's loading dialog and queries nothing, and the null checks skip a
                        // panel never created.
                        if (null != marginSellPanelAlt) {
                            marginSellPanelAlt.dismissLoadingDialog();
                        }
                    } else {
                        if (null != rzrqSellPanel) {
                            rzrqSellPanel.dismissLoadingDialog();
                        }
                    }
                } else if (shownFragment instanceof PbGpOrderFragment) {
                    // 买入
                    if (shownFragment instanceof TradeBuyPanel) {
                        // Same pattern for the buy side: the inner test needs TradeBuyPanel to be
                        // a subtype of PbGpOrderFragment, and either way only the loading dialog
                        // is dismissed.
                        if (null != tradeBuyPanel) {
                            tradeBuyPanel.dismissLoadingDialog();
                        }
                    } else {
                        if (null != gpOrderFragment) {
                            gpOrderFragment.dismissLoadingDialog();
                        }
                    }
                } else if (shownFragment instanceof TradeEntrustWebPage) {
                    // 委托
                    if (shownFragment instanceof EntrustWebPageAlt) {
                        // The alternate entrust page takes the inner branch only as a subtype of
                        // TradeEntrustWebPage; the field is not null-checked, which holds because
                        // shownFragment can only be of that type after the field was assigned.
                        entrustWebPageAlt.refresh();
                    } else {
                        tradeEntrustWebPage.refresh();
                    }
                } else if (shownFragment instanceof TradeWebFragment2) {
                    // 成交
                    if (shownFragment instanceof TradeSubPanel) {
                        // As above, TradeSubPanel reaches this branch only as a subtype of
                        // TradeWebFragment2, and it reaches the refresh of its own field.
                        tradeSubPanel.refresh();
                    } else {
                        tradeWebFragment2.refresh();
                    }
                } else if (shownFragment instanceof TradePositionWebPage) {
                    // 持仓
                    if (shownFragment instanceof PositionWebPageAlt) {
                        // PositionWebPageAlt reaches this branch only as a subtype of
                        // TradePositionWebPage.
                        positionWebPageAlt.refresh();
                    } else {
                        tradePositionWebPage.refresh();
                    }
                } else if (shownFragment instanceof OrderEntryFragment) {
                    // The gjs trading page gets syncOrdersAndRefresh, not refresh, unlike the
                    // other gjs pages below.
                    orderEntryFragment.syncOrdersAndRefresh();
                } else if (shownFragment instanceof GoldEnPageFragment) {
                    // 贵金属委托
                    goldEnPageFragment.refresh();
                } else if (shownFragment instanceof TradeWebFragment) {
                    // 贵金属成交
                    tradeWebFragment.refresh();
                } else if (shownFragment instanceof GoldPoPageFragment) {
                    // 贵金属持仓
                    goldPoPageFragment.refresh();
                } else if (shownFragment instanceof SpotOrderFragment) {
                    // 现货交易
                    spotOrderFragment.refresh();
                } else if (shownFragment instanceof SpotEnFragment) {
                    // 现货委托
                    spotEnFragment.refresh();
                } else if (shownFragment instanceof SpotDlFragment) {
                    // 现货成交
                    spotDlFragment.refresh();
                } else if (shownFragment instanceof SpotPoFragment) {
                    // 现货持仓
                    spotPoFragment.refresh();
                }
            }
        });

        // Only made visible here; onStart fills in the text per login type.
        headTitleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        headTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Defaults are MarketID 0, mmlb true and IsFromHQDetail false. codeInfo is built only when
     * MarketID is nonzero and ContractID is present; for example, MarketID 0 with any contract
     * leaves codeInfo null, and no code arguments are attached to any page.
     */
    private void parseIntentParams() {
        Intent intent = getIntent();
        short marketId = intent.getShortExtra("MarketID", (short) 0);
        String contractId = intent.getStringExtra("ContractID");
        mmlb = intent.getBooleanExtra("mmlb", true);
        isFromHqDetail = intent.getBooleanExtra("IsFromHQDetail", false);
        if (0 != marketId && null != contractId) {
            codeInfo = new PbCodeInfo(marketId, contractId);
        }
    }

    /**
     * Receives checks from all five strips but branches on the login type, not on the group.
     * checkedId is used as a zero-based tab position, so only ids 0 up to the last case act; any
     * other id, or a login type not listed, does nothing. Unlike show*Page, this path does not
     * call attachCodeArguments, so the pending code and page id only go to a page shown from
     * onStart.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("6")) {
            switch (checkedId) {
                case 0: {
                    if (null == qqOrderFragment) {
                        qqOrderFragment = new QqOrderFragment();
                    }
                    // The index is recorded after the switch so the next onStart reopens this tab;
                    // when this callback comes from setChecked in showQqPage, shownFragment
                    // already is this fragment and switchFragment does nothing.
                    switchFragment(shownFragment, qqOrderFragment, null);
                    setCurrentQQPage(TRADE_JY);
                }
                break;
                case 1: {
                    if (null == qqHoldFragment) {
                        qqHoldFragment = new PbQqHoldFragment();
                    }
                    switchFragment(shownFragment, qqHoldFragment, null);
                    setCurrentQQPage(TRADE_WT);
                }
                break;
                case 2: {
                    if (null == optionDlPage) {
                        optionDlPage = new OptionDlPage();
                    }
                    switchFragment(shownFragment, optionDlPage, null);
                    setCurrentQQPage(TRADE_CJ);
                }
                break;
                case 3: {
                    if (null == optionPoPage) {
                        optionPoPage = new OptionPoPage();
                    }
                    switchFragment(shownFragment, optionPoPage, null);
                    setCurrentQQPage(TRADE_CC);
                }
                break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("8")) {
            switch (checkedId) {
                case 0: {
                    if (null == newTradeOrderFragment) {
                        newTradeOrderFragment = new NewTradeOrderFragment();
                    }
                    switchFragment(shownFragment, newTradeOrderFragment, null);
                    setCurrentQHPage(TRADE_QHJY);
                }
                break;
                case 1: {
                    if (null == orderPage) {
                        orderPage = new OrderPage();
                    }
                    switchFragment(shownFragment, orderPage, null);
                    setCurrentQHPage(TRADE_QHWT);
                }
                break;
                case 2: {
                    if (null == tradeMatchPage) {
                        tradeMatchPage = new TradeMatchPage();
                    }
                    switchFragment(shownFragment, tradeMatchPage, null);
                    setCurrentQHPage(TRADE_QHCJ);
                }
                break;
                case 3: {
                    if (null == optionListPage) {
                        optionListPage = new OptionListPage();
                    }
                    switchFragment(shownFragment, optionListPage, null);
                    setCurrentQHPage(TRADE_QHCC);
                }
                break;
                // The fifth tab opens a web page through PbYTZUtils instead of switching, so
                // shownFragment and qhPageIndex are left as they were.
                case 4: {
                    PbYTZUtils.openWebPage(this, "condition/index.html#/noneConList/1");
                }
                break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("0")) {
            switch (checkedId) {
                case 0: {
                    if (null == gpOrderFragment) {
                        gpOrderFragment = new PbGpOrderFragment();
                    }
                    switchFragment(shownFragment, gpOrderFragment, null);
                    setCurrentGPPage(TRADE_GP_BUY);
                }
                break;
                // Under login type "0" the second tab shows RzrqSellPanel, and the refresh button
                // treats it as the non-alternate sell panel.
                case 1: {
                    if (null == rzrqSellPanel) {
                        rzrqSellPanel = new RzrqSellPanel();
                    }
                    switchFragment(shownFragment, rzrqSellPanel, null);
                    setCurrentGPPage(TRADE_GP_SELL);
                }
                break;
                case 2: {
                    if (null == tradeEntrustWebPage) {
                        tradeEntrustWebPage = new TradeEntrustWebPage();
                    }
                    switchFragment(shownFragment, tradeEntrustWebPage, null);
                    setCurrentGPPage(TRADE_GP_WT);
                }
                break;
                case 3: {
                    if (null == tradeWebFragment2) {
                        tradeWebFragment2 = new TradeWebFragment2();
                    }
                    switchFragment(shownFragment, tradeWebFragment2, null);
                    setCurrentGPPage(TRADE_GP_CJ);
                }
                break;
                case 4: {
                    if (null == tradePositionWebPage) {
                        tradePositionWebPage = new TradePositionWebPage();
                    }
                    switchFragment(shownFragment, tradePositionWebPage, null);
                    setCurrentGPPage(TRADE_GP_CC);
                }
                break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("5")) {
            switch (checkedId) {
                case 0: {
                    if (null == tradeBuyPanel) {
                        tradeBuyPanel = new TradeBuyPanel();
                    }
                    switchFragment(shownFragment, tradeBuyPanel, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
                }
                break;
                // Under login type "5" the second tab shows MarginSellPanelAlt instead.
                case 1: {
                    if (null == marginSellPanelAlt) {
                        marginSellPanelAlt = new MarginSellPanelAlt();
                    }
                    switchFragment(shownFragment, marginSellPanelAlt, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
                }
                break;
                case 2: {
                    if (null == entrustWebPageAlt) {
                        entrustWebPageAlt = new EntrustWebPageAlt();
                    }
                    switchFragment(shownFragment, entrustWebPageAlt, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_WT);
                }
                break;
                case 3: {
                    if (null == tradeSubPanel) {
                        tradeSubPanel = new TradeSubPanel();
                    }
                    switchFragment(shownFragment, tradeSubPanel, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
                }
                break;
                case 4: {
                    if (null == positionWebPageAlt) {
                        positionWebPageAlt = new PositionWebPageAlt();
                    }
                    switchFragment(shownFragment, positionWebPageAlt, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_CC);
                }
                break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("7")) {
            switch (checkedId) {
                case 0: {
                    if (null == orderEntryFragment) {
                        orderEntryFragment = new OrderEntryFragment();
                    }
                    switchFragment(shownFragment, orderEntryFragment, null);
                    setCurrentGJSPage(TRADE_GJSJY);
                }
                break;
                case 1: {
                    if (null == goldEnPageFragment) {
                        goldEnPageFragment = new GoldEnPageFragment();
                    }
                    switchFragment(shownFragment, goldEnPageFragment, null);
                    setCurrentGJSPage(TRADE_GJSWT);
                }
                break;
                case 2: {
                    if (null == tradeWebFragment) {
                        tradeWebFragment = new TradeWebFragment();
                    }
                    switchFragment(shownFragment, tradeWebFragment, null);
                    setCurrentGJSPage(TRADE_GJSCJ);
                }
                break;
                case 3: {
                    if (null == goldPoPageFragment) {
                        goldPoPageFragment = new GoldPoPageFragment();
                    }
                    switchFragment(shownFragment, goldPoPageFragment, null);
                    setCurrentGJSPage(TRADE_GJSCC);
                }
                break;
            }
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("10")) {
            switch (checkedId) {
                case 0: {
                    if (null == spotOrderFragment) {
                        spotOrderFragment = new SpotOrderFragment();
                    }
                    switchFragment(shownFragment, spotOrderFragment, null);
                    setCurrentXHPage(TRADE_XHJY);
                }
                break;
                case 1: {
                    if (null == spotEnFragment) {
                        spotEnFragment = new SpotEnFragment();
                    }
                    switchFragment(shownFragment, spotEnFragment, null);
                    setCurrentXHPage(TRADE_XHWT);
                }
                break;
                case 2: {
                    if (null == spotDlFragment) {
                        spotDlFragment = new SpotDlFragment();
                    }
                    switchFragment(shownFragment, spotDlFragment, null);
                    setCurrentXHPage(TRADE_XHCJ);
                }
                break;
                case 3: {
                    if (null == spotPoFragment) {
                        spotPoFragment = new SpotPoFragment();
                    }
                    switchFragment(shownFragment, spotPoFragment, null);
                    setCurrentXHPage(TRADE_XHCC);
                }
                break;
            }
        }
    }

    /**
     * Hands one-shot launch data to a page before it is shown. The code bundle replaces any
     * arguments the page had, then the pending page id is merged into whatever arguments exist.
     * Both sources are cleared even when fragment is null, so only the first page passed here
     * receives them. Example: launched with pageId 902203 under login type "6" and no contract,
     * qqHoldFragment gets {PageId=902203} and pendingPageId returns to -1.
     */
    private void attachCodeArguments(Fragment fragment) {
        if (null != codeInfo) {
            Bundle args = new Bundle();
            args.putShort("STOCK_MARKET", codeInfo.MarketID);
            args.putString("STOCK_CODE", codeInfo.ContractID);
            args.putBoolean("mmlb", mmlb);
            if (fragment != null) {
                fragment.setArguments(args);
            }
            // Cleared so that a show*Page call on a later start does not overwrite that page's
            // arguments again.
            codeInfo = null;
        }
        if (pendingPageId != -1) {
            Bundle args = new Bundle();
            args.putInt("PageId", pendingPageId);
            if (fragment != null) {
                if (fragment.getArguments() != null) {
                    // Merging keeps STOCK_MARKET, STOCK_CODE and mmlb from the first block when
                    // both blocks apply.
                    fragment.getArguments().putAll(args);
                } else {
                    fragment.setArguments(args);
                }
            }
            pendingPageId = -1;
        }
    }


    /**
     * Shows the page named by qqPageIndex, creating it on first use; arguments are attached before
     * the add or show is committed so the page already holds them when it starts. If nothing is
     * shown yet it is added directly, otherwise the current page is hidden and this one shown.
     * Checking the matching tab afterwards keeps the strip in step, and any onCheckedChanged it
     * triggers finds the page already current. An index outside TRADE_JY to TRADE_CC shows
     * nothing.
     */
    private void showQqPage() {
        switch (qqPageIndex) {
            case TRADE_JY: {
                if (null == qqOrderFragment) {
                    qqOrderFragment = new QqOrderFragment();
                }
                // 这句话必须在后面的页面跳转前设置好
                attachCodeArguments(qqOrderFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, qqOrderFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, qqOrderFragment);
                }
                ((RadioButton) (qqTabGroup.getChildAt(0))).setChecked(true);
            }
            break;
            case TRADE_WT: {
                if (null == qqHoldFragment) {
                    qqHoldFragment = new PbQqHoldFragment();
                }
                // 这句话必须在后面的页面跳转前设置好
                attachCodeArguments(qqHoldFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, qqHoldFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, qqHoldFragment);
                }
                ((RadioButton) (qqTabGroup.getChildAt(1))).setChecked(true);
            }
            break;
            case TRADE_CJ: {
                if (null == optionDlPage) {
                    optionDlPage = new OptionDlPage();
                }
                // 这句话必须在后面的页面跳转前设置好
                attachCodeArguments(optionDlPage);
                if (null != shownFragment) {
                    switchFragment(shownFragment, optionDlPage, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, optionDlPage);
                }
                ((RadioButton) (qqTabGroup.getChildAt(2))).setChecked(true);
            }
            break;
            case TRADE_CC: {
                if (null == optionPoPage) {
                    optionPoPage = new OptionPoPage();
                }
                // 这句话必须在后面的页面跳转前设置好
                attachCodeArguments(optionPoPage);
                if (null != shownFragment) {
                    switchFragment(shownFragment, optionPoPage, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, optionPoPage);
                }
                ((RadioButton) (qqTabGroup.getChildAt(3))).setChecked(true);
            }
            break;
        }
    }

    /**
     * Ignores qhPageIndex and always shows newTradeOrderFragment, checking no tab because the qh
     * strip is hidden for this login type; a pageId that picks another qh index still opens this
     * page, though the id itself is passed on as PageId.
     */
    private void showQhPage() {
        if (null == newTradeOrderFragment) {
            newTradeOrderFragment = new NewTradeOrderFragment();
        }
        // 这句话必须在后面的页面跳转前设置好
        attachCodeArguments(newTradeOrderFragment);
        if (null != shownFragment) {
            switchFragment(shownFragment, newTradeOrderFragment, null);
        } else {
            showFragment(R.id.pb_framelayout_trade_detail_activity, newTradeOrderFragment);
        }
    }

    /**
     * Same flow as showQqPage for the TRADE_GPRZRQ_* indices, but checking tabs on stockTabGroup,
     * which login type "5" shares with "0".
     */
    private void showRzrqPage() {
        switch (rzrqPageIndex) {
            case TRADE_GPRZRQ_BUY: {
                if (null == tradeBuyPanel) {
                    tradeBuyPanel = new TradeBuyPanel();
                }
                attachCodeArguments(tradeBuyPanel);
                if (null != shownFragment) {
                    switchFragment(shownFragment, tradeBuyPanel, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, tradeBuyPanel);
                }
                ((RadioButton) (stockTabGroup.getChildAt(0))).setChecked(true);
            }
            break;
            case TRADE_GPRZRQ_SELL: {
                if (null == marginSellPanelAlt) {
                    marginSellPanelAlt = new MarginSellPanelAlt();
                }
                attachCodeArguments(marginSellPanelAlt);
                if (null != shownFragment) {
                    switchFragment(shownFragment, marginSellPanelAlt, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, marginSellPanelAlt);
                }
                ((RadioButton) (stockTabGroup.getChildAt(1))).setChecked(true);
            }
            break;
            case TRADE_GPRZRQ_WT: {
                if (null == entrustWebPageAlt) {
                    entrustWebPageAlt = new EntrustWebPageAlt();
                }
                attachCodeArguments(entrustWebPageAlt);
                if (null != shownFragment) {
                    switchFragment(shownFragment, entrustWebPageAlt, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, entrustWebPageAlt);
                }
                ((RadioButton) (stockTabGroup.getChildAt(2))).setChecked(true);
            }
            break;
            case TRADE_GPRZRQ_CJ: {
                if (null == tradeSubPanel) {
                    tradeSubPanel = new TradeSubPanel();
                }
                attachCodeArguments(tradeSubPanel);
                if (null != shownFragment) {
                    switchFragment(shownFragment, tradeSubPanel, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, tradeSubPanel);
                }
                ((RadioButton) (stockTabGroup.getChildAt(3))).setChecked(true);
            }
            break;
            case TRADE_GPRZRQ_CC: {
                if (null == positionWebPageAlt) {
                    positionWebPageAlt = new PositionWebPageAlt();
                }
                attachCodeArguments(positionWebPageAlt);
                if (null != shownFragment) {
                    switchFragment(shownFragment, positionWebPageAlt, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, positionWebPageAlt);
                }
                ((RadioButton) (stockTabGroup.getChildAt(4))).setChecked(true);
            }
            break;
        }
    }

    /**
     * Same flow for the gp indices; tab positions follow the constants' order, so TRADE_GP_CJ
     * checks tab 3 and TRADE_GP_CC tab 4.
     */
    private void showGpPage() {
        switch (gpPageIndex) {
            case TRADE_GP_BUY: {
                if (null == gpOrderFragment) {
                    gpOrderFragment = new PbGpOrderFragment();
                }
                attachCodeArguments(gpOrderFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, gpOrderFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gpOrderFragment);
                }
                ((RadioButton) (stockTabGroup.getChildAt(0))).setChecked(true);
            }
            break;
            case TRADE_GP_SELL: {
                if (null == rzrqSellPanel) {
                    rzrqSellPanel = new RzrqSellPanel();
                }
                attachCodeArguments(rzrqSellPanel);
                if (null != shownFragment) {
                    switchFragment(shownFragment, rzrqSellPanel, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqSellPanel);
                }
                ((RadioButton) (stockTabGroup.getChildAt(1))).setChecked(true);
            }
            break;
            case TRADE_GP_WT: {
                if (null == tradeEntrustWebPage) {
                    tradeEntrustWebPage = new TradeEntrustWebPage();
                }
                attachCodeArguments(tradeEntrustWebPage);
                if (null != shownFragment) {
                    switchFragment(shownFragment, tradeEntrustWebPage, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, tradeEntrustWebPage);
                }
                ((RadioButton) (stockTabGroup.getChildAt(2))).setChecked(true);
            }
            break;
            case TRADE_GP_CJ: {
                if (null == tradeWebFragment2) {
                    tradeWebFragment2 = new TradeWebFragment2();
                }
                attachCodeArguments(tradeWebFragment2);
                if (null != shownFragment) {
                    switchFragment(shownFragment, tradeWebFragment2, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, tradeWebFragment2);
                }
                ((RadioButton) (stockTabGroup.getChildAt(3))).setChecked(true);
            }
            break;
            case TRADE_GP_CC: {
                if (null == tradePositionWebPage) {
                    tradePositionWebPage = new TradePositionWebPage();
                }
                attachCodeArguments(tradePositionWebPage);
                if (null != shownFragment) {
                    switchFragment(shownFragment, tradePositionWebPage, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, tradePositionWebPage);
                }
                ((RadioButton) (stockTabGroup.getChildAt(4))).setChecked(true);
            }
            break;
        }
    }

    /**
     * Same flow for the four gjs indices on gjsTabGroup.
     */
    private void showGjsPage() {
        switch (gjsPageIndex) {
            case TRADE_GJSJY: {
                if (null == orderEntryFragment) {
                    orderEntryFragment = new OrderEntryFragment();
                }
                attachCodeArguments(orderEntryFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, orderEntryFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, orderEntryFragment);
                }
                ((RadioButton) (gjsTabGroup.getChildAt(0))).setChecked(true);
            }
            break;
            case TRADE_GJSWT: {
                if (null == goldEnPageFragment) {
                    goldEnPageFragment = new GoldEnPageFragment();
                }
                attachCodeArguments(goldEnPageFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, goldEnPageFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, goldEnPageFragment);
                }
                ((RadioButton) (gjsTabGroup.getChildAt(1))).setChecked(true);
            }
            break;
            case TRADE_GJSCJ: {
                if (null == tradeWebFragment) {
                    tradeWebFragment = new TradeWebFragment();
                }
                attachCodeArguments(tradeWebFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, tradeWebFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, tradeWebFragment);
                }
                ((RadioButton) (gjsTabGroup.getChildAt(2))).setChecked(true);
            }
            break;
            case TRADE_GJSCC: {
                if (null == goldPoPageFragment) {
                    goldPoPageFragment = new GoldPoPageFragment();
                }
                attachCodeArguments(goldPoPageFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, goldPoPageFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, goldPoPageFragment);
                }
                ((RadioButton) (gjsTabGroup.getChildAt(3))).setChecked(true);
            }
            break;
        }
    }

    /**
     * Same flow for the four xh indices on xhTabGroup.
     */
    private void showXhPage() {
        switch (xhPageIndex) {
            case TRADE_XHJY: {
                if (null == spotOrderFragment) {
                    spotOrderFragment = new SpotOrderFragment();
                }
                attachCodeArguments(spotOrderFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, spotOrderFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, spotOrderFragment);
                }
                ((RadioButton) (xhTabGroup.getChildAt(0))).setChecked(true);
            }
            break;
            case TRADE_XHWT: {
                if (null == spotEnFragment) {
                    spotEnFragment = new SpotEnFragment();
                }
                attachCodeArguments(spotEnFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, spotEnFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, spotEnFragment);
                }
                ((RadioButton) (xhTabGroup.getChildAt(1))).setChecked(true);
            }
            break;
            case TRADE_XHCJ: {
                if (null == spotDlFragment) {
                    spotDlFragment = new SpotDlFragment();
                }
                attachCodeArguments(spotDlFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, spotDlFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, spotDlFragment);
                }
                ((RadioButton) (xhTabGroup.getChildAt(2))).setChecked(true);
            }
            break;
            case TRADE_XHCC: {
                if (null == spotPoFragment) {
                    spotPoFragment = new SpotPoFragment();
                }
                attachCodeArguments(spotPoFragment);
                if (null != shownFragment) {
                    switchFragment(shownFragment, spotPoFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, spotPoFragment);
                }
                ((RadioButton) (xhTabGroup.getChildAt(3))).setChecked(true);
            }
            break;
        }
    }

    /**
     * Turns a numeric pageId extra into the remembered index of the current login type's group;
     * because it runs before onStart, the chosen page is the one onStart shows first. An id not
     * listed for the login type leaves that group's index at its default first page. The id is
     * kept in pendingPageId whether or not it matched.
     */
    private void applyPageIdFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so an intent that has extras but no pageId
            // still sets pendingPageId to 0 and the first page shown receives PageId 0.
            int pageId = extras.getInt("pageId");
            pendingPageId = pageId;
            if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
                switch (pageId) {
                    case 802201:
                        setCurrentQQPage(TRADE_JY);
                        break;
                    case 902202:
                        setCurrentQQPage(TRADE_CJ);
                        break;
                    case 902203:
                        setCurrentQQPage(TRADE_WT);
                        break;
                    case 902206:
                        setCurrentQQPage(TRADE_CC);
                        break;
                }
            } else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
                switch (pageId) {
                    case 802301:
                        setCurrentQHPage(TRADE_QHJY);
                        break;
                    case 902302:
                        setCurrentQHPage(TRADE_QHWT);
                        break;
                    case 902303:
                        setCurrentQHPage(TRADE_QHCJ);
                        break;
                    case 902305:
                        setCurrentQHPage(TRADE_QHCC);
                        break;
                }
            } else if ("0".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
                switch (pageId) {
                    case 802101:
                        setCurrentGPPage(TRADE_GP_BUY);
                        break;
                    case 802102:
                        setCurrentGPPage(TRADE_GP_SELL);
                        break;
                    case 902103:
                        setCurrentGPPage(TRADE_GP_WT);
                        break;
                    case 902104:
                        // For the gp group the id order differs from the tab order: 902104 selects
                        // TRADE_GP_CC and 902106 selects TRADE_GP_CJ.
                        setCurrentGPPage(TRADE_GP_CC);
                        break;
                    case 902106:
                        setCurrentGPPage(TRADE_GP_CJ);
                        break;
                }
            } else if ("5".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
                switch (pageId) {
                    // Under login type "5" several ids share a page: 802101, 802501, 802503 and
                    // 802504 all select the buy page, and the four ids in the next group all
                    // select the sell page.
                    case 802101:
                    case 802501:
                    case 802503:
                    case 802504:
                        setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
                        break;
                    case 802102:
                    case 802502:
                    case 802505:
                    case 802506:
                        setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
                        break;
                    case 902509:
                        setCurrentRZRQPage(TRADE_GPRZRQ_WT);
                        break;
                    case 902510:
                        setCurrentRZRQPage(TRADE_GPRZRQ_CC);
                        break;
                    case 902512:
                        setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
                        break;
                }
            } else if ("7".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
                switch (pageId) {
                    case 802601:
                        setCurrentGJSPage(TRADE_GJSJY);
                        break;
                    case 902602:
                        setCurrentGJSPage(TRADE_GJSWT);
                        break;
                    case 902603:
                        setCurrentGJSPage(TRADE_GJSCJ);
                        break;
                    case 902604:
                        setCurrentGJSPage(TRADE_GJSCC);
                        break;
                }
            } else if ("10".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
                switch (pageId) {
                    case 802701:
                        setCurrentXHPage(TRADE_XHJY);
                        break;
                    case 902702:
                        setCurrentXHPage(TRADE_XHWT);
                        break;
                    case 902703:
                        setCurrentXHPage(TRADE_XHCJ);
                        break;
                    case 902704:
                        setCurrentXHPage(TRADE_XHCC);
                        break;
                }
            }
        }
    }


    /**
     * The tag is the fragment's class name, so at most one page per class is tagged in the
     * container. shownFragment is set before commit, so code running right after sees the new
     * page as current.
     */
    private void showFragment(int id, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        // 使用当前Fragment的包名+类名作为tag
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides nothing else, so it fits only when no other page is visible; the show*Page methods
        // call it only while shownFragment is null, and switchFragment only when from is null.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(id, fragment, tag);
        }
        shownFragment = fragment;
        // commit() queues the transaction, so isAdded stays false until it runs; this is why
        // switchFragment flushes pending transactions before testing isAdded.
        transaction.commit();
    }

    /**
     * Pages are compared by class name, ignoring case, so switching to the page already shown, or
     * to another instance of the same class, does nothing at all, not even merging sendData.
     */
    private void switchFragment(Fragment from, Fragment to, Bundle sendData) {
        if (from == null) {
            showFragment(R.id.pb_framelayout_trade_detail_activity, to);
            shownFragment = to;
        } else {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            // 使用当前Fragment的包名+类名作为tag
            String fromTag = from.getClass().getName();
            String toTag = to.getClass().getName();
            if (fromTag.equalsIgnoreCase(toTag)) {
            } else {
                // 目标页面将发送参数放入Argument里，如果已存在则合并
                if (null != sendData && !sendData.isEmpty()) {
                    Bundle existArgu = to.getArguments();
                    if (existArgu == null) {
                        to.setArguments(new Bundle(sendData));
                    } else {
                        existArgu.putAll(sendData);
                    }
                }
                // 添加渐变动画
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Sets fades for enter and exit and for the two back-stack pop cases; nothing in
                // this class adds to the back stack, so only the first two apply.
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                // Flushes earlier commits, such as the add from showFragment during onStart, so
                // isAdded and findFragmentByTag below see their effect; without it a tab checked
                // right after start could add the same page a second time.
                fragmentManager.executePendingTransactions();

                if (!to.isAdded()) {
                    // A fragment can sit in the manager under this tag while the field holds a
                    // different instance, for example one the FragmentManager restored after the
                    // activity was re-created; removing it first keeps at most one fragment per
                    // tag in the container.
                    Fragment exist = fragmentManager.findFragmentByTag(toTag);
                    if (exist != null) {
                        transaction.remove(exist);
                    }
                    // hide keeps from attached with its state, so going back to it later is a
                    // show, not a fresh add.
                    transaction.hide(from).add(R.id.pb_framelayout_trade_detail_activity, to, toTag);
                } else {
                    transaction.hide(from).show(to);
                }
                shownFragment = to;
                transaction.commit();
            }
        }
    }

    /**
     * Only stores the index; the page changes the next time showQqPage runs, which in this class
     * happens from onStart, so a tab check both switches and stores while this setter alone does
     * not switch.
     */
    public void setCurrentQQPage(int index) {
        if (qqPageIndex != index) {
            qqPageIndex = index;
        }
    }

    /**
     * Stored only; showQhPage never reads qhPageIndex, so this does not change which page onStart
     * shows for the qh group.
     */
    public void setCurrentQHPage(int index) {
        if (qhPageIndex != index) {
            qhPageIndex = index;
        }
    }

    /**
     * Stores the gp index read by showGpPage on the next start.
     */
    public void setCurrentGPPage(int index) {
        if (gpPageIndex != index) {
            gpPageIndex = index;
        }
    }

    /**
     * Stores the index read by showRzrqPage on the next start.
     */
    public void setCurrentRZRQPage(int index) {
        if (rzrqPageIndex != index) {
            rzrqPageIndex = index;
        }
    }

    /**
     * Stores the index read by showGjsPage on the next start.
     */
    public void setCurrentGJSPage(int index) {
        if (gjsPageIndex != index) {
            gjsPageIndex = index;
        }
    }

    /**
     * Stores the index read by showXhPage on the next start.
     */
    public void setCurrentXHPage(int index) {
        if (xhPageIndex != index) {
            xhPageIndex = index;
        }
    }

    /**
     * Lets pages jump to an order tab by checking a tab button; the resulting onCheckedChanged
     * does the switch and records the index. For "0" and "5", buySellFuction 0 picks tab 0 and any
     * other value tab 1, so 2 also selects tab 1. For "8" the strip is hidden, but checking its
     * first tab still switches to newTradeOrderFragment.
     */
    public void setOrderPageChecked(int buySellFuction) {
        String loginTypes = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        if (loginTypes.equals("6")) {
            ((RadioButton) (qqTabGroup.getChildAt(0))).setChecked(true);
        } else if (loginTypes.equals("8")) {
            ((RadioButton) (qhTabGroup.getChildAt(0))).setChecked(true);
        } else if (loginTypes.equals("0")) {
            if (buySellFuction == 0) {
                ((RadioButton) (stockTabGroup.getChildAt(0))).setChecked(true);
            } else {
                ((RadioButton) (stockTabGroup.getChildAt(1))).setChecked(true);
            }
        } else if (loginTypes.equals("5")) {
            if (buySellFuction == 0) {
                ((RadioButton) (stockTabGroup.getChildAt(0))).setChecked(true);
            } else {
                ((RadioButton) (stockTabGroup.getChildAt(1))).setChecked(true);
            }
        } else if (loginTypes.equals("7")) {
            ((RadioButton) (gjsTabGroup.getChildAt(0))).setChecked(true);
        } else if (loginTypes.equals("10")) {
            ((RadioButton) (xhTabGroup.getChildAt(0))).setChecked(true);
        }
    }

    /**
     * Only the drawer of newTradeOrderFragment is examined, and only once that fragment exists;
     * its viewHolder is cast to TradeOrderPage to find R.id.drawer_layout. An open drawer at the
     * END edge is closed and consumes the back press; otherwise the base class handles it.
     */
    @Override
    public void onBackPressed() {
        // 期货交易页的侧滑抽屉打开时，返回键先关闭抽屉
        DrawerLayout me = null;
        if (null != newTradeOrderFragment) {
            me = (DrawerLayout) ((TradeOrderPage) newTradeOrderFragment.viewHolder).findView(R.id.drawer_layout);
        }
        if (me != null && me.isDrawerOpen(Gravity.END)) {
            me.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }
}
