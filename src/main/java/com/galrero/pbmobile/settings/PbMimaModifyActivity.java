/*
 * Hosts an H5 page in a PbWebView, loading the "url" extra through PbEngine.parseUrl, injecting
 * the engine's JS interface, and showing JavaScript confirm and alert calls as native dialogs.
 * onPreCreated sets the layout, keyboard mode, uiId 905010 and the handler, then finds the web
 * view before initEngine uses it. The handler acts only on messages that preHandleMessage passes:
 * what 1002 with function 56005 shows a pop window, and what 5000 carries auth JSON that updates
 * the global cloud token and quote user info, then shows a success dialog whose button closes the
 * activity.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.uimanager.data.PbGlobalData;

public class PbMimaModifyActivity extends PbBaseActivity {
    private PbEngine engine;
    private String url;

    private PbWebView webView;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);

        new ActivityHelper(this).init();

        // The keyboard starts hidden and the window resizes when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // uiId must be set before initEngine, which copies it into lastIndex and previousIndex for
        // the engine.
        this.uiId = 905010;
        this.uiHandler = handler;

        // Must run before initEngine, which uses webView to set the chrome client, inject the
        // interface and load the page.
        updatePageName();

        initEngine();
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
            if (preHandleMessage(msg)) {
                int reservId = data.getInt("reservId");
                int functionNO = data.getInt("functionNO");
                JSONObject jData = (JSONObject) data.getSerializable("jData");
                // 获取各种类型的消息

                switch (msg.what) {
                    case 1002:
                        if (functionNO == 56005) {
                            processPopWindow(jData, reservId);
                        }
                        break;
                    case 5000: {
                        String authJson = data.getString("PbKey_H5_Home_Auth_Data");
                        // A null or empty auth string is skipped, and so is text that
                        // JSONValue.parse turns into null, so no dialog appears in those cases.
                        if (authJson != null && !authJson.isEmpty()) {
                            JSONObject jsonObject = (JSONObject) JSONValue.parse(authJson);
                            if (jsonObject != null) {
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(jsonObject);
                                String loginName = jsonObject.getAsString("loginName");
                                String pwd = jsonObject.getAsString("pwd");
                                int loginType = PbSTD.StringToInt(jsonObject.getAsString("loginType"));
                                PbGlobalData.getInstance().setHQUserInfo(loginName, pwd, loginType);

                                // The dialog cannot be dismissed by back or by an outside tap, so
                                // its button is the only way out and it always finishes the
                                // activity.
                                new AlertDialogBuilder(PbMimaModifyActivity.this).builder()
                                        .setMsg("修改密码成功")
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PbMimaModifyActivity.this.finish();
                                            }
                                        }).show();
                            }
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

        // Child views are removed before destroy, and the null check covers a destroy that happens
        // before the view was found.
        if(webView!=null){
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void updatePageName() {
        webView = (PbWebView) findViewById(R.id.pbwv);
    }

    private void initEngine() {
        // Both indexes are set to this page's own uiId before the engine is built from them.
        lastIndex = uiId;

        previousIndex = uiId;

        engine = new PbEngine(lastIndex, previousIndex, handler);
        // Without this client, the WebView would not route page confirm and alert calls to the
        // dialogs below.
        webView.setWebChromeClient(new DialogWebChromeClient(this));
        engine.injectJsInterface(webView);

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

    /**
     * 弹出框
     */
    class DialogWebChromeClient extends WebChromeClient {

        private Context context;

        public DialogWebChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialogBuilder(context)
                    .builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            }).show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialogBuilder(context)
                    .builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).show();
            return true;
        }

    }
}
