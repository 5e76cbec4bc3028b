/*
 * Full-screen WebView screen: it uses a layout with no native title bar, binds webView and
 * registers messageHandler as uiHandler with uiId 900005. Outside backInfo mode, when
 * PbWebView.mShouldFinish is set, any key press finishes the activity.
 */
package com.galrero.pbmobile.home;

import android.view.KeyEvent;
import android.view.WindowManager;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;

/**
 * 跳转全屏WebView页面
 */
public class PbWebViewNoNativeTitleActivity extends PbWebViewBaseActivity {
    @Override
    public void initViewCtrl() {
        setContentView(R.layout.pb_public_webview_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        new ActivityHelper(this).init();

        webView = (PbWebView) findViewById(R.id.pbwv);

        uiHandler = messageHandler;
        uiId = 900005;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!backInfo && PbWebView.mShouldFinish){
            // The key is not consumed here; the base onKeyDown still runs afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
