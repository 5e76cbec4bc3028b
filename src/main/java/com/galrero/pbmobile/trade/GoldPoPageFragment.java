/*
 * Hosts the web page gold/view/gold-po.html in a PbWebView, bridged to native code through a
 * PbEngine that page JavaScript reaches as pbE, and relays trade messages from messageHandler to
 * the page. Message 504 shows an alert whose button runs a UI command; messages 1000 and 1002 are
 * rebuilt as JSON and passed to the page's JS callback; message 5000 sets the current contract and
 * switches the host detail activity to its order tab. Lifecycle methods pause, show or reload the
 * page and register messageHandler with PbJYDataManager each time the page becomes visible.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class GoldPoPageFragment extends BaseFragment {

    private PbWebView webView;

    private PbEngine engine;

    private PbModuleObject moduleObject;
    /**
     * Lets the first show keep the page that initPage loads instead of reloading it;
     * onVisibilityChanged and onResume share it, so whichever runs first consumes it.
     */
    private boolean firstShow = true;

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle msgBundle = msg.getData();
            if (msgBundle != null) {
                // Messages for which preHandleMessage returns false are dropped before any case
                // runs.
                if (!preHandleMessage(msg))
                    return;

                int moduleId = msgBundle.getInt("moduleId");
                int reservId = msgBundle.getInt("reservId");
                int functionNo = msgBundle.getInt("functionNO");
                int size = msgBundle.getInt("size");
                JSONObject recvJsonObj = (JSONObject) msgBundle.getSerializable("jData");

                switch (msg.what) {
                    case 504://在线时间超时，请重新登录
                        AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity);
                        // The alert is set not cancellable and not closed by outside touches, so
                        // the confirm button, which runs UI command 802002 with the host activity
                        // and an empty Intent, is its exit.
                        builder.create().setTitle("提示").setMessage("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        PbUICommand uiCommand = new PbUICommand(802002, hostActivity, intent, true);
                                        PbUIManager.getInstance().execUICommand(uiCommand);
                                    }
                                }).show();
                        break;
                    case 1000:
                        // These three fields are read only for this case; the JSON gets exactly
                        // eight keys, with jData put even when it is null.
                        int requestNo = msgBundle.getInt("requestNO");
                        long errorCode = msgBundle.getLong("errorCode");
                        int isLastPack = msgBundle.getInt("isLastPack");

                        JSONObject resultObj = new JSONObject();
                        resultObj.put("moduleId", moduleId);
                        resultObj.put("reservId", reservId);
                        resultObj.put("requestNO", requestNo);
                        resultObj.put("functionNO", functionNo);
                        resultObj.put("errorCode", errorCode);
                        resultObj.put("isLastPack", isLastPack);
                        resultObj.put("size", size);
                        resultObj.put("jData", recvJsonObj);
                        String resultData = resultObj.toJSONString();
                        JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(resultData));
                        break;
                    case 1002:
                        // Only a 1002 message with moduleId 90000 and functionNO 10 reaches the
                        // page, and its JSON leaves out requestNO, errorCode and isLastPack; any
                        // other 1002 is ignored.
                        if (moduleId == 90000 && functionNo == 10) {
                            JSONObject resultObj1 = new JSONObject();
                            resultObj1.put("moduleId", moduleId);
                            resultObj1.put("reservId", reservId);
                            resultObj1.put("functionNO", functionNo);
                            resultObj1.put("size", size);
                            resultObj1.put("jData", recvJsonObj);
                            String resultData1 = resultObj1.toJSONString();
                            JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(resultData1));
                        }
                        break;
                    case 5000:
                        //设置当前合约并切换到下单页
                        String data = msgBundle.getString("Pbkey_H5_Position_XD_Data");
                        JSONObject contractJSON = (JSONObject) net.minidev.json.JSONValue.parse(data);
                        // The value is narrowed to short, keeping only its low 16 bits; a market
                        // of 0, or a missing or empty code, leaves the current option unchanged.
                        short marketId = (short) PbSTD.StringToValue(contractJSON.getAsString("market"));
                        String code = contractJSON.getAsString("code");
                        // Nothing changes unless the host is a PbTradeDetailActivity.
                        if (marketId != 0 && code != null && !code.isEmpty() && hostActivity instanceof PbTradeDetailActivity) {
                            PbCodeInfo option = new PbCodeInfo();
                            option.MarketID = marketId;
                            option.ContractID = code;
                            // The option is stored in PbGlobalData before tab 0 of the detail
                            // activity is selected.
                            PbGlobalData.getInstance().setCurrentOption(option);
                            ((PbTradeDetailActivity) hostActivity).setOrderPageChecked(0);
                        }
                        break;
                }

            }
        }
    };

    @Override
    public View createView() {
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = view.findViewById(R.id.pbwv);
        uiId = 902604;
        // handler is set to the same messageHandler object that initPage later gives to the
        // engine.
        handler = messageHandler;
        return view;
    }

    @Override
    public void initPage() {
        primaryIndex = 902604;
        secondaryIndex = 902604;

        moduleObject = new PbModuleObject();
        // queryModule fills moduleObject; refresh calls the trade module only when mModuleObj
        // ended up non-null.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);

        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        // The engine is built with messageHandler and this page's indices, which onResume also
        // sets as owner and receiver.
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));

        final String url = engine.parseUrl("gold/view/gold-po.html");
        // Loading is deferred 75 ms through the view's queue, so it runs after initPage returns.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, 75);

    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        // Hidden true pauses the page and false shows it.
        if (hidden) {
            webView.onPageHide();
        } else {
            webView.onPageShow();
            if (firstShow) {
                firstShow = false;
            } else {
                // Every show after the first reloads the page, and each show sets this page's
                // handler on the shared PbJYDataManager again.
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // engine is created in initPage, so initPage must have run before the first onResume;
        // owner and receiver are set again on every resume.
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);

        // The show steps run only when the fragment is not hidden; a hidden fragment waits for
        // onVisibilityChanged(false).
        if (!isHidden()) {
            webView.onPageShow();
            if (firstShow) {
                firstShow = false;
            } else {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPageHide();
    }

    /**
     * Asks the trade module to resync for the current trade data's cid, then refreshes the web
     * view; each step is skipped when its target is null.
     */
    public void refresh() {
        if (moduleObject != null && moduleObject.mModuleObj != null) {
            ((PbTradeRequestService) moduleObject.mModuleObj).WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
        }
        if (webView != null) {
            webView.doRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are removed before destroy; both steps are skipped if createView never
            // set webView.
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
