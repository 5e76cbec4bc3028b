/*
 * Loads an H5 page into a web view whose JS bridge "pbE" is served by a PbEngine, then relays the
 * engine's replies back to the page or to the host activity. createView must run before initPage,
 * because initPage uses the web view it finds. setUrl should be called before initPage to choose
 * the page; otherwise a default info index page is loaded. The lifecycle and visibility callbacks
 * pause, resume and reload the page. isFirstShow keeps the first show from reloading what initPage
 * has just loaded.
 */
package com.galrero.pbmobile.news;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.platform.PbPlatMainController;

import java.util.Set;

/**
 * Hosts an H5 page in a PbWebView whose JS bridge "pbE" is backed by a PbEngine; the engine's
 * replies come back through messageHandler.
 */
public class PbInfoWebFragment extends BaseFragment {

    private View rootView;
    private PbWebView webView;
    private PbEngine engine;
    private String url;
    private PbModuleObject moduleObject;

    /**
     * Stays true until the fragment is first shown; onVisibilityChanged clears it, and both
     * onResume and later shows reload only after that.
     */
    private boolean isFirstShow = true;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = rootView.findViewById(R.id.pbwv);
        // The base-class handler and the engine created in initPage both receive messageHandler,
        // so every reply for this page is handled in one place.
        uiId = 904000;
        handler = messageHandler;

        return rootView;
    }

    @Override
    public void initPage() {
        primaryIndex = 904000;
        secondaryIndex = 904000;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, moduleObject);
        // The engine is given the same page indices and handler that this page registered, so
        // requests made from the page's JS come back to messageHandler.
        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        webView.addJsBridge(engine, "pbE");
        // A url from setUrl wins, and an empty string counts as unset; both paths go through
        // parseUrl, so the engine resolves the relative default path too.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(engine.parseUrl(url));
        } else {
            String url = engine.parseUrl("info/index.html");
            webView.loadUrl(url);
        }
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        if (hidden) {
            webView.onPageHide();
        } else {
            // On the first show, initPage has already loaded the page, so it is neither resumed
            // nor reloaded here.
            if (!isFirstShow) {
                webView.onPageShow();
                webView.reload();
            }
            isFirstShow = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstShow) {
            webView.reload();
            webView.onPageShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPageHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is still null if createView never ran, so destroy is skipped in that case.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // These three values serve the 1002 branch; a key missing from the bundle reads as 0
            // for the ints and as null for jData.
            Bundle bundle = message.getData();
            if (bundle == null) {
                return;
            }
            int reservId = bundle.getInt("reservId");
            int functionNO = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            switch (message.what) {
                case 1000: {
                    // Forward all bundle entries to the page's JS callback
                    Bundle data = message.getData();
                    JSONObject jsonObject = new JSONObject();
                    Set<String> keySet = data.keySet();
                    for (String key : keySet) {
                        // jData is copied only when it is non-null, while every other key is
                        // copied as it is. For example, a bundle holding reservId 5, functionNO
                        // 56005 and a jData object becomes one JSON object with those three keys.
                        if ("jData".equals(key)) {
                            if (data.get(key) != null) {
                                jsonObject.put(key, (JSONObject) data.get(key));
                            }
                        } else {
                            jsonObject.put(key, data.get(key));
                        }
                    }
                    String param2 = jsonObject.toJSONString();
                    JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(param2));
                    break;
                }
                case 1002: {
                    switch (functionNO) {
                        // Function 56005 hands the reply to the host activity's pop-up window; the
                        // cast requires that activity to be a PbBaseActivity.
                        case 56005: {
                            ((PbBaseActivity) hostActivity).processPopWindow(jData, reservId);
                            break;
                        }
                    }
                    break;
                }
            }

        }
    };

    /**
     * It only has an effect when called before initPage, which is where the url is read.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
