/*
 * Message-center H5 page: loads the "url" extra into a PbWebView, exposes the engine to the page's
 * script as "pbE", and routes JavaScript dialogs through PbWebChromeClient. Reply messages (what
 * 1000) that preHandleMessage passes are repacked into one JSON object and sent to the page's
 * "callback" function, and what 1002 from module 90002 with function 56005 shows a pop window.
 * When the activity resumes after the first time, the page is told it is shown again and reloaded;
 * on pause it is told it is hidden. The back key walks the web history before leaving the
 * activity.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbMsgCenterActivity extends PbBaseActivity {
    private PbEngine engine;
    private String url;

    private PbWebView webView;
    /**
     * Skips the reload on the first onResume, because onPreCreated has just loaded the page.
     */
    private boolean is_first_show = true;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);

        new ActivityHelper(this).init();

        updatePageName();
        initEngine();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!is_first_show) {
            webView.onPageShow();
            webView.reload();
        }
        is_first_show = false;
    }

    // 直接使用的回调接口
    TradeLoginHandler handler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            // 统一处理消息
            Bundle data = msg.getData();
            if (null == data) {
                return;
            }
            //如果需要经过统一消息处理中心
            if (preHandleMessage(msg)) {//分发消息
                // Bundle.getInt returns 0 for a missing key, so absent fields show up as 0 in the
                // JSON sent to the page.
                int moduleId = data.getInt("moduleId");
                int reservId = data.getInt("reservId");
                int functionNO = data.getInt("functionNO");
                int size = data.getInt("size");

                JSONObject o = (JSONObject) data.getSerializable("jData");
                // 获取各种类型的消息

                switch (msg.what) {
                    case 1000:
                        int requestNO = data.getInt("requestNO");
                        long errorCode = data.getLong("errorCode");
                        int isLastPack = data.getInt("isLastPack");

                        // Bundles all reply fields plus the jData payload into one object, which
                        // is encoded with encodeParam before it is passed to the page's callback
                        // function.
                        JSONObject jo = new JSONObject();
                        jo.put("moduleId", moduleId);
                        jo.put("reservId", reservId);
                        jo.put("requestNO", requestNO);
                        jo.put("functionNO", functionNO);
                        jo.put("errorCode", errorCode);
                        jo.put("isLastPack", isLastPack);
                        jo.put("size", size);
                        jo.put("jData", o);
                        String str = jo.toJSONString();
                        JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(str));
                        break;
                    case 1002:
                        if (moduleId == 90002) {
                            if (functionNO == 56005) {
                                processPopWindow(o, reservId);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPageHide();
        // Clears whatever handler PbJYDataManager holds while the page is hidden.
        PbJYDataManager.getInstance().setHandler(null);
    }

    private void updatePageName() {
        webView = (PbWebView) findViewById(R.id.pbwv);
        // uiId and uiHandler are set here, before initEngine creates the engine with the same
        // handler.
        uiId = 905003;
        this.uiHandler = handler;
    }

    private void initEngine() {
        lastIndex = 905003;

        previousIndex = 905003;

        engine = new PbEngine(lastIndex, previousIndex, handler);
        // engine通过addJsBridge注册
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(this));

        loadPage();
    }

    /***
     * 加载h5
     */
    private void loadPage() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        webView.loadUrl(engine.parseUrl(url));
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    // 响应Back键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the web history and is consumed; only when there is no history
        // left does the default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (canGoBack()) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
