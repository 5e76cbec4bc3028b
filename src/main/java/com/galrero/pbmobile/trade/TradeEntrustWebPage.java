/*
 * Hosts the HTML5 entrust page in a PbWebView and bridges it to the trade module. initPage binds a
 * PbEngine to messageHandler as the JS bridge "pbE" and picks the margin or stock page from the
 * login type. Trade replies arriving at the handler are packed into JSON and passed to the page's
 * JS "callback". Message 5001 starts a ten-second watch that shows a blocking loading dialog. If
 * the watch expires while circleActive is false, it posts an error back through the same handler.
 * The lifecycle methods hide, show or reload the page and point PbJYDataManager at this fragment's
 * handler.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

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
import com.galrero.pbmobile.BasePageFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Timer;
import java.util.TimerTask;

public class TradeEntrustWebPage extends BasePageFragment {
    private PbWebView webView;
    private PbEngine engine;
    private PbModuleObject moduleObject;
    /**
     * Stays true until the first show or resume, so the initial appearance does not reload the
     * page that initPage already queued.
     */
    private boolean firstLoad = true;
    /**
     * Acts only on messages with a non-null data bundle that preHandleMessage accepts; from there,
     * the what code selects the callback to the page or the submit-watch handling.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                if (preHandleMessage(msg)) {
                    JSONObject data = (JSONObject) bundle.getSerializable("jData");
                    switch (msg.what) {
                        case 1000: {
                            // 将返回的数据逐项放入JSON，jData 本身已是JSON对象
                            Bundle returnData = msg.getData();
                            JSONObject json = new JSONObject();
                            // Copies every bundle entry into one JSON object. jData goes in as the
                            // JSONObject it already is, and it is skipped when null.
                            for (String key : returnData.keySet()) {
                                if ("jData".equals(key)) {
                                    if (returnData.get(key) != null)
                                        json.put(key, (JSONObject) returnData.get(key));
                                } else {
                                    json.put(key, returnData.get(key));
                                }
                            }
                            String callback_data = json.toJSONString();
                            JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(callback_data));
                            break;
                        }
                        case 5001: {
                            // A non-empty circle string whose Pbkey_Circle_CID parses starts the
                            // timeout watch for that reservId, with circleActive cleared.
                            String wtCircle = bundle.getString("Pbkey_Trade_WT_Circle");
                            if (!TextUtils.isEmpty(wtCircle)) {
                                // 成功
                                try {
                                    JSONObject jSon_data = (JSONObject) JSONValue.parse(wtCircle);
                                    int reservId = PbSTD.StringToInt(jSon_data.getAsString("Pbkey_Circle_CID"));
                                    circleActive = false;
                                    startTimeoutWatch(primaryIndex, secondaryIndex, reservId);
                                } catch (Exception e) {
                                    circleActive = true;
                                    if (timeoutTimer != null) {
                                        timeoutTimer.cancel();
                                    }
                                    dismissLoadingDialog();
                                }
                            } else {
                                // No circle string arrived, so any running watch is cancelled and
                                // the dialog closed.
                                circleActive = true;
                                dismissLoadingDialog();
                                if (timeoutTimer != null)
                                    timeoutTimer.cancel();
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
        // Registers messageHandler as this page's handler and sets uiId 902103 while building the
        // view.
        View mPage = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView) mPage.findViewById(R.id.pbwv);
        this.uiId = 902103;
        this.handler = messageHandler;
        return mPage;
    }

    @Override
    public void initPage() {
        // The owner and receiver indices, both 902103, are set here before the engine is built
        // from them.
        this.primaryIndex = 902103;
        this.secondaryIndex = 902103;
        moduleObject = new PbModuleObject();
        PbPlatMainController controller = PbPlatMainController.getInstance();
        controller.queryModule("PbModuleTrade", 0, moduleObject);
        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));

        String filePath = "";
        String userLoginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        // Login type "5" loads the margin entrust page and "0" loads the stock page, compared
        // case-insensitively; any other type leaves the path empty.
        if(userLoginType.equalsIgnoreCase("5")){ // 担保品登录用户
            filePath = "margin/view/margin-en.html";
        }else if(userLoginType.equalsIgnoreCase("0")){
            filePath = "stock/view/stock-en.html";
        }

        // The parsed URL is loaded 75 ms later from the web view's message queue, after initPage
        // has returned.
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
     * Hiding pauses the page. Showing resumes it, reloads it on every show after the first, and
     * reclaims PbJYDataManager's handler, since other pages may have replaced it.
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
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    /**
     * Runs the same show, reload and handler steps as a visibility change, but only when
     * isLoginRequired returns false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!isLoginRequired()){
            webView.onPageShow();
            if(firstLoad){
                firstLoad = false;
            }else{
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
     * Safe to call before createView, because a null web view is skipped.
     */
    public void  refresh(){
        if(webView != null){
            webView.doRefresh();
        }
    }
    @Override
    public void onDestroy() {
        // Removes the web view's children before destroying it.
        super.onDestroy();
        if(webView != null){
            webView.removeAllViews();
            webView.destroy();
        }
    }

    // 弹出提示框
    private Dialog loadingDialog;
    /**
     * Each call to startTimeoutWatch cancels the previous Timer and replaces this field with a new
     * one.
     */
    private Timer timeoutTimer;
    // 收到回报后置为false，超时时仍为false则通知前端失败
    private boolean circleActive;
    // 超时检测
    public void startTimeoutWatch(final int owner, final int recver, final int reservId) {
        // 关闭已显示的等待框
        dismissLoadingDialog();

        // The dialog is created on the current top activity and is not cancelable, so it closes
        // only through dismissLoadingDialog.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }

        // Any dialog that was still showing was dismissed and nulled just above, so a fresh dialog
        // is shown here.
        loadingDialog.show();

        // Only one watch is live at a time. Timer runs its task on a background thread, so the
        // check below happens on the handler's thread.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 切换到handler所在线程处理
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops a task from a replaced Timer that was already queued on the
                        // handler, so only the newest watch can close the dialog or report an
                        // error.
                        if (timer != timeoutTimer) {
                            return;
                        }
                        // Either branch closes the dialog and stops the timer; only when
                        // circleActive is still false does the page also get the error callback
                        // with code -1.
                        if (!circleActive) {
                            // 关闭 UI Blocker
                            dismissLoadingDialog();
                            // 通知前端 错误回调
                            sendErrorCallback(-1, owner, recver, reservId);
                            timeoutTimer.cancel();
                        } else {
                            dismissLoadingDialog();
                            timeoutTimer.cancel();
                        }
                    }
                });
            }
        }, 10 * 1000);
    }

    /**
     * Delivers message 2001 to messageHandler. The bundle carries an empty data string, the error
     * code, owner, receiver and reservId, so the error reaches the page through the normal message
     * path.
     */
    public void sendErrorCallback(int err, int owner, int recver, int reservId) {
        Message message = messageHandler.obtainMessage();
        message.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", err);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", reservId);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Cancels, dismisses and nulls the dialog only when it is showing; a dialog that exists but is
     * hidden is kept and reused.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
