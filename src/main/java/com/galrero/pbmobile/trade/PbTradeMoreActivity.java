/*
 * Shows a web page in a PbWebView and passes trade data messages on to the page's JavaScript. The
 * URL from the "url" extra goes through PbEngine.parseUrl and is loaded after a short delay, with
 * the engine exposed to page script as "pbE". While the activity is resumed, messageHandler is
 * registered with PbJYDataManager. It repackages incoming bundles as JSON and calls the page's
 * "callback" function; on message 504 it shows a blocking dialog whose button runs UI command
 * 802002. The back key steps back through the web history before it leaves the screen.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class PbTradeMoreActivity extends PbBaseActivity
{

    private PbWebView webView;
    private PbEngine engine;
    private String url;
    /**
     * True until the first onResume, so the first load is not repeated; every later resume reloads
     * the page.
     */
    private boolean pageLoaded = true;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);
        new ActivityHelper(this).init();
        updatePageName();
        initEngine();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Sets the owner and receiver ids on the engine again each time the screen comes back to
        // the foreground.
        engine.setOwnerAndReceiver(lastIndex, previousIndex);
        webView.onPageShow();

        if (!pageLoaded)
        {
            webView.reload();
        }
        // Cleared after the check, so every onResume after the first one reloads the page.
        pageLoaded = false;

        // The handler is set only between onResume and onPause; onPause sets it back to null.
        PbJYDataManager.getInstance().setHandler(messageHandler);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        webView.onPageHide();

        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Child views are removed before the view is destroyed; the null check covers a destroy
        // that runs before the view was bound.
        if (webView != null)
        {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void updatePageName()
    {
        webView = (PbWebView) findViewById(R.id.pbwv);

        // uiId here and both indices in initEngine use 902105, and uiHandler is the same handler
        // the engine receives.
        uiId = 902105;
        uiHandler = messageHandler;
    }

    private void initEngine()
    {

        lastIndex = 902105;
        previousIndex = 902105;

        engine = new PbEngine(lastIndex, previousIndex, messageHandler);
        webView.addJsBridge(engine, "pbE");

        webView.setWebChromeClient(new PbWebChromeClient(this));

        // Runs last because it needs both the engine, for parseUrl, and the JS bridge to be in
        // place.
        loadUrl();

    }

    private void loadUrl()
    {

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        final String urlPara = engine.parseUrl(url);

        // The load runs from the view's message queue 50 ms after this call returns, not right
        // away.
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl(urlPara);
            }
        }, 50);
    }

    public boolean canGoBack()
    {
        // False when the view was never bound, so the back key then falls through to the default
        // handling.
        return webView != null && webView.canGoBack();
    }

    public void goBack()
    {
        if (webView != null)
        {
            webView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key while the page has history, so one press goes back one page; on
        // the first page the key reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack())
        {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int moduleId = 0;
            int reservId = 0;
            int requestNO = 0;
            int functionNO = 0;
            int size = 0;
            int isLastPack = 0;
            long errorCode = 0;

            JSONObject jData = null;

            Bundle bundle = msg.getData();
            if (bundle != null)
            {
                // Nothing is read from the bundle unless preHandleMessage accepts the message; a
                // message with no bundle is ignored too.
                if (preHandleMessage(msg))
                {
                    moduleId = bundle.getInt("moduleId");
                    reservId = bundle.getInt("reservId");
                    functionNO = bundle.getInt("functionNO");
                    size = bundle.getInt("size");

                    // getSerializable returns null when "jData" is absent, and that value is
                    // passed on unchanged in the callbacks.
                    jData = (JSONObject) bundle.getSerializable("jData");

                    switch (msg.what)
                    {
                        // The dialog cannot be closed by cancel or by touching outside it, so its
                        // confirm button is the only way out.
                        case 504:
                            AlertDialogBuilder builder = new AlertDialogBuilder(PbTradeMoreActivity.this).builder().setTitle("提示").setMessage("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View view)
                                {
                                    Intent intent = new Intent();

                                    PbUICommand command = new PbUICommand(802002, PbTradeMoreActivity.this, intent, true);
                                    PbUIManager.getInstance().execUICommand(command);
                                }
                            });
                            builder.show();
                            break;

                        // Full response: adds requestNO, errorCode and isLastPack to the common
                        // fields, turns the object into a JSON string and passes the encoded
                        // string to the page's callback.
                        case 1000:
                            requestNO = bundle.getInt("requestNO");
                            errorCode = bundle.getLong("errorCode");
                            isLastPack = bundle.getInt("isLastPack");

                            JSONObject callbackObject = new JSONObject();
                            callbackObject.put("moduleId", moduleId);
                            callbackObject.put("reservId", reservId);
                            callbackObject.put("requestNO", requestNO);
                            callbackObject.put("functionNO", functionNO);
                            callbackObject.put("errorCode", errorCode);
                            callbackObject.put("isLastPack", isLastPack);
                            callbackObject.put("size", size);
                            callbackObject.put("jData", jData);

                            String callbackString = callbackObject.toJSONString();

                            JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(callbackString));

                            break;

                        // Pushed data is passed on only for moduleId 90000 with functionNO 10, or
                        // moduleId 90002 with functionNO 56004, 56005, 56006 or 56014; every other
                        // pair is dropped. These callbacks leave out requestNO, errorCode and
                        // isLastPack.
                        case 1002:

                            if (moduleId == 90000)
                            {
                                if (functionNO == 10)
                                {
                                    JSONObject callbackObject1 = new JSONObject();
                                    callbackObject1.put("moduleId", moduleId);
                                    callbackObject1.put("reservId", reservId);
                                    callbackObject1.put("functionNO", functionNO);
                                    callbackObject1.put("size", size);
                                    callbackObject1.put("jData", jData);

                                    String callbackString1 = callbackObject1.toJSONString();

                                    JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(callbackString1));
                                }
                            }
                            else if (moduleId == 90002)
                            {
                                if (functionNO == 56004
                                        || functionNO == 56005
                                        || functionNO == 56006
                                        || functionNO == 56014)
                                {
                                    JSONObject callbackObject2 = new JSONObject();
                                    callbackObject2.put("moduleId", moduleId);
                                    callbackObject2.put("reservId", reservId);
                                    callbackObject2.put("functionNO", functionNO);
                                    callbackObject2.put("size", size);
                                    callbackObject2.put("jData", jData);

                                    String callbackString2 = callbackObject2.toJSONString();

                                    JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(callbackString2));
                                }

                                // 56005 is sent to the page and also passed, with its reservId, to
                                // processPopWindow.
                                if (functionNO == 56005)
                                {
                                    PbTradeMoreActivity.this.processPopWindow(jData, reservId);
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

}
