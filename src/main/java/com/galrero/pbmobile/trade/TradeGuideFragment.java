/*
 * Hosts a web trading page in a fragment and picks the page from the current user's login type.
 * createView builds the header and web view, initPage then attaches a PbEngine bridge, and
 * onResume needs that engine, so initPage must run first. Show, hide, pause and resume move the
 * shared trade manager's handler onto or off messageHandler and tell the web view the page is
 * shown or hidden. messageHandler turns trade replies into JSON and calls the page's "callback"
 * function. A holdings request sends cached data at once, and a background thread waits for three
 * flagged replies in loginFlags before fresh data is sent.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.pbmobile.home.HomeNavigator;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

public class TradeGuideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The host activity, set in onAttach; backToLogin uses it to reach the login fragment.
     */
    private HomeNavigator listener; //主页
    private View view;
    private TextView normalTab; //普通交易按钮
    private TextView creditTab; //信用交易按钮
    private TextView headerTitle;
    private LinearLayout tabLayout;
    private PbWebView webView;
    private PbEngine jsEngine;

    private ImageView userButton; //切换账号按钮
    private ImageView updateButton; //刷新按钮
    /**
     * Together with firstLoad, decides in loadPage between a full load and a plain reload;
     * onAttach, the account button and backToLogin set it back to null.
     */
    private String currentLoginType;
    /**
     * 0 for the normal tab and 1 for the credit tab; only selectTab sets it, and switchTab
     * compares against it.
     */
    private int currentTab = 0;
    private boolean firstLoad = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails unless the host implements HomeNavigator, and the failure is rethrown
            // as a new ClassCastException with the activity's text.
            listener = (HomeNavigator) activity;
            currentLoginType = null; //若重新attch homeActivity则为第一次加载交易页
            firstLoad = true;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View createView() {
        // initViews runs here, before initPage, so webView is already found when initWebView adds
        // the bridge to it.
        view = LayoutInflater.from(hostActivity).inflate(R.layout.pb_trade_guide_fragment, null);
        uiId = 902000;
        handler = messageHandler;
        initViews();
        return view;
    }

    @Override
    public void initPage() {
        super.initPage();
        initWebView();
    }

    //初始化头部与webView控件
    private void initViews(){
        headerTitle = view.findViewById(R.id.tv_public_head_middle_name);
        headerTitle.setText(R.string.IDS_JiaoYi);
        headerTitle.setVisibility(View.VISIBLE);
        // The tab bar stays hidden until updateTabs sees login type "0" or "5".
        tabLayout = view.findViewById(R.id.llayout_public_head_putong_xinyong);
        tabLayout.setVisibility(View.GONE);
        normalTab = view.findViewById(R.id.tv_trade_zq_putong);
        creditTab = view.findViewById(R.id.tv_trade_zq_xinyong);
        normalTab.setOnClickListener(this);
        creditTab.setOnClickListener(this);
        userButton = view.findViewById(R.id.img_public_head_right_user);
        userButton.setVisibility(View.VISIBLE);
        userButton.setOnClickListener(this);
        updateButton = view.findViewById(R.id.img_public_head_right_update);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(this);
        webView = view.findViewById(R.id.pbwv_trade_guide);
    }

    private void initWebView(){
        primaryIndex = 902000;
        secondaryIndex = 902000;
        // The engine gets the same index pair that onResume passes again through
        // setOwnerAndReceiver.
        jsEngine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        webView.addJsBridge(jsEngine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the manager's handler is cleared; on show it is set back only if current
        // trade data exists and its mTradeLoginFlag is set.
        if(hidden){
            PbJYDataManager.getInstance().setHandler(null);
            if(webView != null)
                webView.onPageHide();
        }else{
            loadPageForCurrentUser();
            if(PbJYDataManager.getInstance().getCurrentTradeData()!=null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(messageHandler);
            }
            if(webView != null)
                webView.onPageShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        jsEngine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        // Uses the same show logic as onHiddenChanged, so a fragment that resumes while hidden
        // only marks its page hidden.
        if(!isHidden()){
            loadPageForCurrentUser(); //加载url
            if(PbJYDataManager.getInstance().getCurrentTradeData()!=null && PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(messageHandler);
            }
            if(webView != null)
                webView.onPageShow();
        }else{
            if(webView != null) {
                webView.onPageHide();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webView != null) {
            webView.onPageHide();
        }
        // Cleared on every pause, hidden or not; onResume or onHiddenChanged sets it again.
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView != null){
            // Interrupting the wait thread below makes it return at its next sleep, so it cannot
            // post message 10 after this point.
            webView.removeAllViews(); //清空webView子视图后销毁
            webView.destroy();
        }
        if (holdWaitThread != null)
            holdWaitThread.interrupt();
    }

    public void loadPageForCurrentUser(){
        PbUser curUser = PbJYDataManager.getInstance().getCurrentUser();
        // With no current user, nothing is loaded and the header stays as it is.
        if (curUser != null) {
            String loginType = curUser.getLoginType();
            updateTabs(loginType);
            loadPage(loginType);
        }
    }

    //更新头部信息
    private void updateTabs(String loginType){
        // "5" selects the credit tab and "0" the normal tab, and any other type shows the plain
        // title instead of the tab bar.
        if(loginType.equalsIgnoreCase("5")){
            headerTitle.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            selectTab(1);
        }else if(loginType.equalsIgnoreCase("0")){
            headerTitle.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            selectTab(0);
        }else{
            headerTitle.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    //tab切换
    private void selectTab(int index){
        switch (index){
            case 0:
                currentTab = 0;
                // Each case sets both tabs, so exactly one looks selected; any other index leaves
                // currentTab unchanged.
                normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_selected));
                normalTab.setTextColor(getResources().getColor(R.color.pb_color1));
                creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_unselected));
                creditTab.setTextColor(getResources().getColor(R.color.pb_color15));
                break;
            case 1:
                currentTab = 1;
                normalTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_unselected));
                normalTab.setTextColor(getResources().getColor(R.color.pb_color15));
                creditTab.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_selected));
                creditTab.setTextColor(getResources().getColor(R.color.pb_color1));
                break;
            default:
                break;
        }
    }

    //加载url
    private void loadPage(String loginType){
        // A relative path, for example "stock/index.html" for type "0", which goes through
        // jsEngine.parseUrl before loading.
        final String url = getPageUrl(loginType);
        //条件为：若是第一次访问或者账户类型不同才会加载整个页面，否则仅刷新当前的页面
        if(firstLoad || currentLoginType==null || (!currentLoginType.equalsIgnoreCase(loginType))) {
            // For example, the first show with type "0" loads the page, a later show with "0" only
            // reloads it, and switching to a type "5" user loads the new page.
            currentLoginType = loginType;
            // The load runs 75 ms later on the web view, but firstLoad is cleared at once, so a
            // second call in that gap takes the reload branch.
            webView.postDelayed(new Runnable() {
                @Override
                public void run(){
                    webView.loadUrl(jsEngine.parseUrl(url));
                }
            }, 75);
            firstLoad = false;
        }else {
            jsEngine.parseUrl(url);
            webView.reload();
        }
    }

    //相应账户类型对应的url
    private String getPageUrl(String loginType){
        // "9" and any type not listed give an empty string.
        String result = new String();
        if(loginType.equals("0"))
            result = "stock/index.html";
        else if(loginType.equals("5"))
            result = "margin/index.html";
        else if(loginType.equals("6"))
            result = "option/index.html";
        else if(loginType.equals("7"))
            result = "gold/index.html";
        else if(loginType.equals("8"))
            result = "future/index.html";
        else if(loginType.equals("10"))
            result = "spot/index.html";
        else if(loginType.equals("9")) {
        }
        return result;
    }

    @Override
    public void onClick(View view_public_head_right) {
        //切换账户
        if (userButton.getId() == view_public_head_right.getId()) {
            // Clearing both makes the next show after the switch activity do a full page load.
            firstLoad = true;
            currentLoginType = null;
            Intent intent = new Intent(hostActivity,PbTradeAccountSwitchActivity.class);
            startActivity(intent);
        }
        //刷新页面
        else if (updateButton.getId() == view_public_head_right.getId()) {
            // The first press always refreshes and stores the time. For example, a press 3000 ms
            // after that shows the dialog and returns with the time unchanged, while one at 6000
            // ms refreshes and stores 6000.
            if (lastRefreshTime == 0) {
                lastRefreshTime = SystemClock.uptimeMillis();
            } else {
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - lastRefreshTime < 5 * 1000) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity);
                    builder.builder().setTitle("提示").setMsg("刷新过于频繁，两次查询需间隔5秒").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                    return;
                }
                lastRefreshTime = SystemClock.uptimeMillis();
            }
            webView.doRefresh();
        }
        //普通交易
        else if (normalTab.getId() == view_public_head_right.getId()) {
            switchTab(0);
        }
        //信用交易
        else if (creditTab.getId() == view_public_head_right.getId()) {
            switchTab(1);
        }
    }

    public void setCurrentLoginType(String currentLoginType){
        this.currentLoginType = currentLoginType;
    }

    private void backToLogin(){
        firstLoad = true;
        currentLoginType = null;
        // Clears the current cid and both load flags before leaving, so the next show starts with
        // a full load.
        PbJYDataManager.getInstance().clearCurrentCid();
        listener.gotoLoginFragment();
    }

    //用户是否切换账户(若切换则刷新tab页面)
    private void switchTab(int index){
        switch (index){
            case 0:
                // Tapping the tab that is already selected does nothing. Otherwise, only a
                // confirmed dialog changes the highlight and passes "0" or "5" (the codes
                // updateTabs reads) to dealWithJyPage, and cancelling changes nothing.
                if(currentTab!=0){
                    AlertDialogBuilder builderNormal = new AlertDialogBuilder(hostActivity);
                    builderNormal.builder().setTitle("提示").setMsg("是否切换当前账号").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectTab(0);
                            ((PbFirstMainActivity)ActivityStack.getInstance().getFirstMainActivity()).dealWithJyPage("0");
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                }
                break;
            case 1:
                if(currentTab!=1){
                    AlertDialogBuilder builderMargin = new AlertDialogBuilder(hostActivity);
                    builderMargin.builder().setTitle("提示").setMsg("是否切换当前账号").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectTab(1);
                            ((PbFirstMainActivity)ActivityStack.getInstance().getFirstMainActivity()).dealWithJyPage("5");
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                }
                break;
            default:
                break;
        }

    }

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages without a bundle are dropped, and the rest are handled only when
            // preHandleMessage returns true.
            Bundle extras = msg.getData();
            if (extras == null)
                return;
            if (preHandleMessage(msg)) {
                int moduleID = extras.getInt("moduleId");
                int reservID = extras.getInt("reservId");
                int functionNO = extras.getInt("functionNO");
                // The bundle's "size" value is read here and sent back to the page under "size".
                int isLast = extras.getInt("size");
                JSONObject jData = (JSONObject) extras.getSerializable("jData");
                switch (msg.what)
                {
                    case 1000:
                    {
                        JSONObject sendData;
                        int requestNo = extras.getInt("requestNO");
                        long errorNo = extras.getLong("errorCode");
                        int is_last_pack = extras.getInt("isLastPack");
                        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
                        if (user != null) {
                            // For login type "10", replies with function numbers 6013, 6019 and
                            // 6014 are not forwarded; they set bits 1, 2 and 4, so all three
                            // together give 7, the value the wait thread watches for. All other
                            // replies are forwarded with every field.
                            String loginType = user.getLoginType();
                            //分别记录三次查询的返回状态
                            if(functionNO == 6019 && "10".equalsIgnoreCase(loginType))
                                loginFlags |= 2;
                            else if(functionNO == 6013 && "10".equalsIgnoreCase(loginType))
                                loginFlags |= 1;
                            else if(functionNO == 6014 && "10".equalsIgnoreCase(loginType))
                                loginFlags |= 4;
                            else {
                                sendData= new JSONObject();
                                sendData.put("moduleId", moduleID);
                                sendData.put("reservId", reservID);
                                sendData.put("requestNO", requestNo);
                                sendData.put("functionNO", functionNO);
                                sendData.put("errorCode", errorNo);
                                sendData.put("isLastPack", is_last_pack);
                                sendData.put("size", isLast);
                                sendData.put("jData", jData);
                                JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(sendData.toJSONString()));
                            }
                        }
                        break;
                    }
                    case 1002: {
                        JSONObject sendData;
                        // Module 90000 forwards only function 10, and module 90002 forwards 56004,
                        // 56005, 56006 and 56014; any other pair is dropped.
                        if (moduleID == 90000) {
                            if (functionNO == 10) {
                                sendData= new JSONObject();
                                sendData.put("moduleId", moduleID);
                                sendData.put("reservId", reservID);
                                sendData.put("functionNO", functionNO);
                                sendData.put("size", isLast);
                                sendData.put("jData", jData);
                                JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(sendData.toJSONString()));
                            }
                        } else if (moduleID == 90002) {
                            if (functionNO == 56004 || functionNO == 56005 || functionNO == 56006 || functionNO == 56014) {
                                sendData = new JSONObject();
                                sendData.put("moduleId", moduleID);
                                sendData.put("reservId", reservID);
                                sendData.put("functionNO", functionNO);
                                sendData.put("size", isLast);
                                sendData.put("jData", jData);
                                JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(sendData.toJSONString()));
                            }
                            if (functionNO == 56005)
                            {
                                ((PbBaseActivity) hostActivity).processPopWindow(jData, reservID);
                                // Leaves the switch just as the break after this block would.
                                break;
                            }
                        }
                        break;
                    }
                    case 5003:
                    {
                        String sRight = extras.getString("Pbkey_Trade_XH_JZCC");

                        // Only whether the key is present matters; its value is not used.
                        if (sRight != null)
                        {
                            queryHoldStockForDivd();
                        }
                        break;
                    }
                    case 10: { //三次查询均已返回
                        // Reset before anything else, so the next holdings request starts from
                        // zero.
                        loginFlags = 0; //重置查询状态
                        PbJYDataManager.getInstance().detailHoldListWithDRCJ(); //初始化持仓数据
                        // Current trade data must not be null here, or this call throws.
                        JSONObject jzData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStockForDivd();
                        sendHoldStockCallback(jzData);
                        break;
                    }
                    case 504: {
                        // Message 504 resets the load flags and goes back to login.
                        backToLogin();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sends the cached holdings right away. Then it starts a thread that polls every 5 ms until all
     * three replies are flagged, and sends message 10; a later call or onDestroy interrupts the wait.
     */
    private void queryHoldStockForDivd(){
        loginFlags=0; //重置三次查询的状态，7表示全部返回
        //等待三次查询全部返回
        if (holdWaitThread != null)
            holdWaitThread.interrupt();
        // The earlier waiter was just interrupted and returns at its next sleep, and flags cleared
        // here cannot end the new wait early.
        holdWaitThread = new Thread() {
            @Override
            public void run() {
                // The loop ends when loginFlags reaches 7 or the thread is interrupted; it reads a
                // field that the UI thread updates.
                while (true) {
                    try {
                        sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (loginFlags==7){
                        // Hands the finish to messageHandler, so message 10 runs on the handler's
                        // thread rather than this one.
                        messageHandler.sendEmptyMessage(10);
                        break;
                    }
                }
            }
        };
        holdWaitThread.start();
        // Cached holdings go out at once, before the three replies arrive; fresh holdings follow
        // through message 10.
        sendHoldStockCallback(PbJYDataManager.getInstance().getHoldStockForDivd(primaryIndex, secondaryIndex));
    }

    //发送js接口
    private void sendHoldStockCallback(JSONObject jzData){
        JSONObject sendData = new JSONObject();
        sendData.put("moduleId", 90002);
        sendData.put("functionNO",6014);
        // When jzData is null or empty, the page gets only moduleId and functionNO.
        if(jzData!=null && !jzData.isEmpty()){
            sendData.put("jData",jzData);
        }
        JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(sendData.toJSONString()));
    }

    /**
     * 0 means no refresh has happened yet, so the first press is never blocked.
     */
    private long lastRefreshTime = 0;//防止刷新频繁

    /**
     * volatile so the polling thread sees the bits set by the handler: 1, 2 and 4, with 7 when all
     * are in.
     */
    private volatile int loginFlags=0; //三次查询交易账号的状态
    /**
     * The current waiter, replaced on each holdings request and interrupted in onDestroy.
     */
    private Thread holdWaitThread;

}
