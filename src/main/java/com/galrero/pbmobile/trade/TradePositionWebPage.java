/*
 * Hosts the HTML5 position page and bridges it to the trade module the same way the entrust page
 * does. callbackHandler turns trade replies into JSON for the page's JS "callback". It shows a
 * re-login dialog on a session timeout. A position's order request from the page switches the
 * hosting detail activity to its order page for that contract. The engine's owner and receiver are
 * set on every resume rather than at creation.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BasePageFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class TradePositionWebPage extends BasePageFragment {
    private PbWebView webView;
    private PbEngine engine;
    private PbModuleObject moduleObject;
    private boolean firstLoad = true;
    /**
     * Every case reads moduleId, reservId, functionNO and size from the bundle. Bundle.getInt
     * yields 0 for any key that is missing.
     */
    TradeLoginHandler callbackHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {

                if (preHandleMessage(msg)) {
                    int moduleId = bundle.getInt("moduleId");
                    int reservId = bundle.getInt("reservId");
                    int functionNO = bundle.getInt("functionNO");
                    int size = bundle.getInt("size");
                    JSONObject data = (JSONObject) bundle.getSerializable("jData");
                    switch (msg.what) {
                        // 在线超时，提示重新登录
                        case 504: {
                            // The dialog cannot be cancelled or dismissed by an outside touch.
                            // Confirm runs UI command 802002 against hostActivity with an empty
                            // intent.
                            new AlertDialogBuilder(hostActivity).builder().setTitle("提示")
                                    .setMsg("在线时间超时，请重新登录").setCancelable(false)
                                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    PbUICommand command = new PbUICommand(802002, hostActivity, intent, true);
                                    PbUIManager.getInstance().execUICommand(command);
                                }
                            }).show();
                            break;
                        }
                        // Builds the callback JSON from a fixed set of bundle fields plus jData,
                        // not from every key in the bundle.
                        case 1000: {
                            JSONObject json = new JSONObject();
                            int requestNO = bundle.getInt("requestNO");
                            long errorCode = bundle.getLong("errorCode");
                            int isLastPack = bundle.getInt("isLastPack");
                            json.put("moduleId", moduleId);
                            json.put("reservId", reservId);
                            json.put("requestNO", requestNO);
                            json.put("functionNO", functionNO);
                            json.put("errorCode", errorCode);
                            json.put("isLastPack", isLastPack);
                            json.put("size", size);
                            json.put("jData", data);
                            String callback_data = json.toJSONString();
                            JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(callback_data));
                            break;
                        }
                        case 1002: {
                            // Only replies with moduleId 90000 and functionNO 10 are forwarded to
                            // the page; all other 1002 messages are dropped.
                            if (moduleId == 90000 && functionNO == 10) {
                                JSONObject json = new JSONObject();
                                json.put("moduleId", moduleId);
                                json.put("reservId", reservId);
                                json.put("functionNO", functionNO);
                                json.put("size", size);
                                json.put("jData", data);
                                String callback_data = json.toJSONString();
                                JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(callback_data));
                            }
                            break;

                        }
                        case 5000: {
                            // The page sends a JSON string with market, code and mmflag; the
                            // market and the flag are converted to numbers with
                            // PbSTD.StringToValue.
                            String xd_data = bundle.getString("Pbkey_H5_Position_XD_Data");
                            JSONObject jSon_data = (JSONObject) JSONValue.parse(xd_data);
                            short marketID = (short) PbSTD.StringToValue(jSon_data.getAsString("market"));
                            String code = jSon_data.getAsString("code");
                            int mmflags = (int) PbSTD.StringToValue(jSon_data.getAsString("mmflag"));
                            // A market of 0, or an empty or missing code, skips the jump entirely.
                            if (marketID != 0 && code != null && !code.isEmpty()) {
                                // In that activity, the contract becomes the global current
                                // option, and then mmflag selects which order page is checked.
                                if (hostActivity instanceof PbTradeDetailActivity) {
                                    PbCodeInfo codeInfo = new PbCodeInfo();
                                    codeInfo.MarketID = marketID;
                                    codeInfo.ContractID = code;
                                    PbGlobalData.getInstance().setCurrentOption(codeInfo);
                                    ((PbTradeDetailActivity) hostActivity).setOrderPageChecked(mmflags);
                                }
                            }
                            break;
                        }
                    }

                }
            }
        }
    };

    @Override
    public View createView() {
        View mPage = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView) mPage.findViewById(R.id.pbwv);
        // Registers callbackHandler and sets uiId 902104 for this page.
        this.uiId = 902104;
        this.handler = callbackHandler;
        return mPage;
    }

    @Override
    public void initPage() {
        // Both indices are 902104. The engine is created here, but its owner and receiver are
        // assigned in onResume.
        this.primaryIndex = 902104;
        this.secondaryIndex = 902104;
        moduleObject = new PbModuleObject();
        PbPlatMainController controller = PbPlatMainController.getInstance();
        controller.queryModule("PbModuleTrade", 0, moduleObject);
        engine = new PbEngine(primaryIndex, secondaryIndex, callbackHandler);
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));

        String filePath = "";
        String userLoginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        // Login type "5" loads the margin position page and "0" loads the stock page; any other
        // type leaves the path empty.
        if(userLoginType.equalsIgnoreCase("5")){ // 担保品登录用户
            filePath = "margin/view/margin-po.html";
        }else if(userLoginType.equalsIgnoreCase("0")){
            filePath = "stock/view/stock-po.html";
        }

        // The URL is parsed now and loaded 75 ms later from the web view's message queue.
        final String page = engine.parseUrl(filePath);
        // 稍作延迟后再加载页面
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(page);
            }
        }, 75);
    }

    /**
     * True hides the web page and false shows, reloads and re-registers it.
     */
    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        if(hidden){
            webView.onPageHide();
        }else{
            webView.onPageShow();
            if(firstLoad){
                firstLoad = false;
            }else{
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(callbackHandler);
        }
    }

    /**
     * The owner and receiver are re-applied on every resume, even when login is required. The page
     * show, reload and handler steps run only when isLoginRequired is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        if(!isLoginRequired()){
            webView.onPageShow();
            if(firstLoad){
                firstLoad = false;
            }else{
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(callbackHandler);
        }
    }

    /**
     * Pauses the web page whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPageHide();
    }
    /**
     * Skips the refresh while the web view has not been created.
     */
    public void  refresh(){
        if(webView != null){
            webView.doRefresh();
        }
    }
    /**
     * Clears the web view's children before destroying it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView != null){
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
