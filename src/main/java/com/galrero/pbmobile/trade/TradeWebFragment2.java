/*
 * Shows a web trading page in a PbWebView and passes trade messages from the native side to its
 * JavaScript. initPage registers a PbEngine bridge under "pbE" and loads either the margin or the
 * stock login page, chosen by the current user's login type. The messageHandler turns each message
 * 1000 into a JSON object and calls the page's "callback" function with it. The lifecycle methods
 * show, hide or reload the page and give PbJYDataManager this fragment's handler each time the
 * page becomes visible.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Set;

public class TradeWebFragment2 extends BaseFragment {

    private PbWebView webView;
    private boolean firstResume = true;
    private PbEngine jsEngine;
    private PbModuleObject tradeModule;

    @Override
    public View createView() {
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView) view.findViewById(R.id.pbwv);
        // 902106 is also used as both indexes in initPage, so the page id and the bridge's owner
        // ids match. messageHandler is a field initializer, so it is already set here.
        uiId = 902106;
        handler = messageHandler;
        return view;
    }

    @Override
    public void initPage() {
        primaryIndex = 902106;
        secondaryIndex = 902106;
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        jsEngine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        webView.addJsBridge(jsEngine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
        String pageUrl = "";
        String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        // Login type "5" loads the margin page and "0" the stock page; any other type passes an
        // empty path to parseUrl.
        if (loginType.equalsIgnoreCase("5")) {
            pageUrl = "margin/view/margin-dl.html";
        } else if (loginType.equalsIgnoreCase("0")) {
            pageUrl = "stock/view/stock-dl.html";
        }
        final String url = jsEngine.parseUrl(pageUrl);
        // The URL is loaded 75 ms after it is posted, not directly inside initPage.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, 75);
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            if (bundle == null) return;

            // If preHandleMessage returns false, the message goes no further.
            if (!preHandleMessage(message)) {
                return;
            }

            JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");
            int what = message.what;
            switch (what) {
                case 1000:
                    // Copies every bundle entry into one JSON object, cast to JSONObject for jData
                    // and skipped when jData is null. The result is serialized, encoded and passed
                    // to the page's JavaScript "callback".
                    Bundle bundle2 = message.getData();
                    JSONObject pbJsonObject = new JSONObject();
                    Set<String> keyset = bundle2.keySet();
                    for (String key : keyset) {
                        if ("jData".equals(key)) {
                            if (bundle2.get(key) != null) {
                                pbJsonObject.put(key, (JSONObject) bundle2.get(key));
                            }
                        } else {
                            Object obj = bundle2.get(key);
                            pbJsonObject.put(key, obj);
                        }
                    }
                    String jSender = pbJsonObject.toJSONString();

                    String callbackName = "callback";
                    JsCallbackHelper.callJsFunction(webView, callbackName, JsCallbackHelper.encodeParam(jSender));

                    break;
                default:

            }
        }
    };

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        // A hidden fragment hides the page; when it is shown again, the page is shown, reloaded
        // and the fragment takes the trade handler.
        if (hidden) {
            webView.onPageHide();
        } else {
            webView.onPageShow();
            // firstResume is shared with onResume, so whichever path first shows the page skips
            // the reload, and every later showing reloads it.
            if (firstResume == true) {
                firstResume = false;
            } else {
                webView.reload();
            }
            // Re-registering on each showing means the most recently shown page receives trade
            // messages.
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-binds the bridge's owner and receiver ids on every resume, whether or not the
        // fragment is hidden.
        jsEngine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        if (!isHidden()) {
            webView.onPageShow();
            if (firstResume == true) {
                firstResume = false;
            } else {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the page on every pause, while onResume shows it again only when the fragment is
        // not hidden.
        webView.onPageHide();
    }


    public void refresh() {
        if (webView != null) {
            webView.doRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before createView assigned webView; child
        // views are removed before the web view is destroyed.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
