/*
 * Hosts the spot/view/spot-dl.html page in a PbWebView and links it to the trading layer through a
 * PbEngine that page scripts reach as "pbE". createView inflates the view and registers
 * messageHandler as this page's handler. initPage then builds the engine and loads the page, and
 * the lifecycle callbacks hide, show or reload it. messageHandler turns each message with code
 * 1000 into a JSON object and passes it to the page's JavaScript "callback" function.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

public class SpotDlFragment extends BaseFragment
{

    private PbWebView webView;
    private PbEngine jsEngine;
    private PbModuleObject moduleObject;
    /**
     * True until the page is first shown. The first show only clears it, because initPage already
     * loads the URL; every later show reloads. onVisibilityChanged and onResume share this flag,
     * so whichever runs first clears it.
     */
    private boolean firstLoad = true;

    @Override
    public View createView()
    {
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        // webView is assigned here, so createView must run before initPage uses it.
        webView = (PbWebView) view.findViewById(R.id.pbwv);
        uiId = 902703;
        handler = messageHandler;
        return view;
    }

    @Override
    public void initPage()
    {
        primaryIndex = 902703;
        secondaryIndex = 902703;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(
                "PbModuleTrade", 0, moduleObject);
        // The engine reports back through messageHandler; that is a field initializer, so it is
        // already set when this line runs.
        jsEngine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);

        webView.addJsBridge(jsEngine, "pbE");

        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
        final String url = jsEngine.parseUrl("spot/view/spot-dl.html");
        // The load is deferred by 75 ms through the view's message queue instead of being made
        // inline.
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl(url);
            }
        }, 75L);
    }

    @Override
    public void onVisibilityChanged(boolean hidden)
    {
        super.onVisibilityChanged(hidden);
        if (hidden)
        {
            webView.onPageHide();
        }
        else
        {
            webView.onPageShow();
            if (firstLoad)
            {
                firstLoad = false;
            }
            else
            {
                webView.reload();
            }
            // Registers this page's handler with the shared data manager each time the page
            // becomes visible.
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // jsEngine is created in initPage, so initPage must have run before the first onResume.
        jsEngine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        if (!isHidden())
        {
            webView.onPageShow();
            if (firstLoad)
            {
                firstLoad = false;
            }
            else
            {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        webView.onPageHide();
    }

    public void refresh()
    {
        if (webView != null)
        {
            webView.doRefresh();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            // Child views are removed before destroy; the null check covers a fragment destroyed
            // before createView ran.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            // Only messages that carry a data bundle and pass preHandleMessage reach the switch.
            if (data != null && preHandleMessage(msg))
            {
                // 消息数据解析
                int moduleId = data.getInt("moduleId");
                int reservId = data.getInt("reservId");
                int functionNO = data.getInt("functionNO");
                int size = data.getInt("size");
                JSONObject jData = (JSONObject) data.getSerializable("jData");

                switch (msg.what)
                {
                case 1000:
                {
                    Bundle bundle = msg.getData();
                    JSONObject callbackData = new JSONObject();
                    // Copies every bundle entry as it is, except jData, which is cast to
                    // JSONObject and left out when null; any other type in that key would throw
                    // ClassCastException.
                    for (String key : bundle.keySet())
                    {
                        if ("jData".equals(key))
                        {
                            if (bundle.get(key) != null)
                            {
                                callbackData.put(key, (JSONObject) bundle
                                        .get(key));
                            }
                            continue;
                        }
                        callbackData.put(key, bundle.get(key));
                    }
                    // The JSON text is encoded by JsCallbackHelper before it becomes the argument
                    // of the page's callback function.
                    String serialize = callbackData.toJSONString();
                    JsCallbackHelper.callJsFunction(webView, "callback",
                            JsCallbackHelper.encodeParam(serialize));
                }
                    break;
                default:
                    break;
                }
            }
        }
    };
}
