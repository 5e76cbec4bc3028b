/*
 * Hosts a web page in a PbWebView whose address is the "url" intent extra, passed through the
 * engine's parseUrl. The engine is exposed to the page's script as "pbE" and is given the page ids
 * and the message handler, so page requests answer through handler. The page reloads on each
 * return to the activity, and the back key walks the web history before leaving.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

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

/**
 * 用户中心(页面 905002): 显示链接带来的 H5 页面(url, 如 user/center.html), 页面再跳修改密码、登录等.
 */
public class PbUserCenterActivity extends PbBaseActivity {
    private PbEngine engine;
    private PbWebView webView;
    private boolean isFirstShow = true;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);

        new ActivityHelper(this).init();

        webView = (PbWebView) findViewById(R.id.pbwv);
        // uiId, lastIndex and previousIndex all carry 905002 and must be set before the engine is
        // built from them.
        uiId = 905002;
        // handler is an instance field initialised at construction, so it already exists at this
        // point.
        this.uiHandler = handler;
        lastIndex = 905002;
        previousIndex = 905002;

        engine = new PbEngine(lastIndex, previousIndex, handler);
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(this));
        webView.loadUrl(engine.parseUrl(getIntent().getStringExtra("url")));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the pages it opens (password, login) shows the account as it is now.
        if (!isFirstShow) {
            webView.onPageShow();
            webView.reload();
        }
        isFirstShow = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPageHide();
    }

    TradeLoginHandler handler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Only messages accepted by preHandleMessage go further. Of those, only a 1002 message
            // with function number 56005 opens a popup built from its jData.
            if (data != null && preHandleMessage(msg)) {
                int reservId = data.getInt("reservId");
                int functionNO = data.getInt("functionNO");
                JSONObject jData = (JSONObject) data.getSerializable("jData");
                if (msg.what == 1002 && functionNO == 56005) {
                    processPopWindow(jData, reservId);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are removed before the web view itself is destroyed.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while one exists. On the first page it falls through
        // to the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
