/*
 * Hosts the web page gold/view/gold-en.html in a PbWebView and links it to native code through a
 * PbEngine that page JavaScript reaches as pbE. Trade messages arrive on messageHandler, which is
 * given to the engine and registered with PbJYDataManager whenever the page is shown. Message 1000
 * is copied into JSON and passed to the page's JS callback, while message 5001 opens or closes a
 * blocking loading dialog. The dialog is guarded by a 10-second Timer whose task hops back onto
 * messageHandler and, if callbackOk is still false, sends a 2001 message carrying err -1 to the
 * same handler.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Timer;
import java.util.TimerTask;

public class GoldEnPageFragment extends BaseFragment {

    private PbWebView webView;

    private PbEngine engine;
    private PbModuleObject moduleObject;
    /**
     * Cleared when a 5001 message opens the loading dialog and set again when that message has no
     * usable circle data; the timeout task reads it to decide whether to report err -1.
     */
    private boolean callbackOk;

    private Dialog loadingDialog;
    private Timer timeoutTimer;
    /**
     * Lets the first show keep the page that initPage loads instead of reloading it;
     * onVisibilityChanged and onResume share this flag, so whichever runs first consumes it.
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
                    case 1000:
                        Bundle bundle = msg.getData();
                        JSONObject resultObj = new JSONObject();
                        // Every bundle key is copied as is except jData, which is added only when
                        // non-null; for example a bundle holding moduleId 5 and a null jData
                        // becomes {"moduleId":5}.
                        for (String key : bundle.keySet()) {
                            if ("jData".equals(key)) {
                                if (bundle.get(key) != null) {
                                    resultObj.put(key, (JSONObject) bundle.get(key));
                                }
                            } else
                                resultObj.put(key, bundle.get(key));
                        }
                        String result = resultObj.toJSONString();
                        // The JSON text is encoded by JsCallbackHelper and passed as the argument
                        // of the page's JS function named callback.
                        JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(result));
                        break;
                    case 5001:
                        String strCircle = msgBundle.getString("Pbkey_Trade_WT_Circle");
                        if (!TextUtils.isEmpty(strCircle)) {
                            try {
                                JSONObject circleObject = (JSONObject) net.minidev.json.JSONValue.parse(strCircle);
                                // The circle id becomes the reservId that the timeout later passes
                                // to sendResultMessage.
                                int iCircleID = PbSTD.StringToInt(circleObject.getAsString("Pbkey_Circle_CID"));
                                callbackOk = false;
                                GoldEnPageFragment.this.showLoadingWithTimeout(primaryIndex, secondaryIndex, iCircleID);
                            } catch (Exception e) {
                                callbackOk = true;
                                if (timeoutTimer != null) {
                                    timeoutTimer.cancel();
                                }
                                dismissLoadingDialog();
                            }
                        } else {
                            callbackOk = true;
                            dismissLoadingDialog();
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                            }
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
        // handler is set to the same messageHandler object that initPage later gives to the
        // engine.
        uiId = 902602;
        handler = messageHandler;
        return view;
    }

    @Override
    public void initPage() {
        primaryIndex = 902602;
        secondaryIndex = 902602;

        moduleObject = new PbModuleObject();
        // queryModule fills moduleObject; refresh calls the trade module only when mModuleObj
        // ended up non-null.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);

        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        // The engine is built with messageHandler and with this page's indices as both owner and
        // receiver.
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));

        final String url = engine.parseUrl("gold/view/gold-en.html");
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
        // As in the other page, hidden true hides the web page and false shows it.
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

        // Resume repeats the show steps only when the fragment is not hidden; a hidden fragment
        // waits for onVisibilityChanged(false).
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

    /**
     * Shows a non-cancellable loading dialog over the top activity and arms a 10-second timeout;
     * owner, recver and reservId are used only if the timeout reports a failure.
     */
    public void showLoadingWithTimeout(final int owner, final int recver, final int reservId) {
        // Dismissing first means a showing dialog is dropped and rebuilt, while a dialog that
        // exists but is not showing is reused.
        dismissLoadingDialog();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        // Each call cancels the previous Timer and makes a new one; a replaced timer's task does
        // nothing.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so its work is posted to
                // messageHandler and touches the dialog and fields on the handler's thread.
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (timer != timeoutTimer) {
                            return;
                        }
                        // Both branches close the dialog and stop this timer; only a call still
                        // pending (callbackOk false) also sends err -1.
                        if (!callbackOk) {
                            GoldEnPageFragment.this.dismissLoadingDialog();
                            sendResultMessage(-1, owner, recver, reservId);
                            timer.cancel();
                        } else {
                            GoldEnPageFragment.this.dismissLoadingDialog();
                            timer.cancel();
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * Builds message 2001 with an empty data string plus the given err, owner, recver and
     * reservId, and sends it to this fragment's own messageHandler.
     */
    public void sendResultMessage(int err, int owner, int recver, int reservId) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", err);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", reservId);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * The reference is cleared only when the dialog was showing, which is what lets
     * showLoadingWithTimeout rebuild it.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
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
