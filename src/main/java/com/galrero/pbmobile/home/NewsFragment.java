/*
 * Shows the information H5 page in the shared user layout and forwards native results to its
 * scripts. createView registers page id 904000 and the handler; initPage then queries the
 * information module, injects the engine's JavaScript interface and loads either the url field or
 * the default info page. The handler copies a result's whole bundle into JSON for the page's
 * callback and sends function 56005 pushes to the host activity's popup handling.
 */
package com.galrero.pbmobile.home;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.platform.PbPlatMainController;

/**
 * Fragment that shows an H5 page in the shared user layout; its header title is set twice, and the
 * later text from initTitleAndWebView is the one that stays.
 */
public class NewsFragment extends BaseFragment {
    private View rootView;
    private TextView titleView;
    private PbWebView webView;
    /**
     * Cleared only by onHiddenChanged(false); onResume never clears it, so resumes reload only
     * after the fragment has been shown through a hidden change.
     */
    private boolean firstShow = true;
    private PbEngine engine;
    private PbModuleObject moduleObject;
    private String url;

    public NewsFragment() {
        super();
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_user_fragment, null);
        this.uiId = 904000;
        this.handler = messageHandler;
        initHeader(rootView);
        initTitleAndWebView();
        return rootView;
    }

    private void initHeader(View rootView) {
        TextView headTitle = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        headTitle.setText(R.string.IDS_XinWen);
        headTitle.setVisibility(View.VISIBLE);
    }

    private void initTitleAndWebView() {
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        // Unlike the finance tab, this class uses the layout's web view for the page instead of
        // hiding it.
        webView = (PbWebView) rootView.findViewById(R.id.pbwv_setting);
        titleView.setText(R.string.IDS_FaXian);
        titleView.setVisibility(View.VISIBLE);
        ImageView im_setting = (ImageView) rootView.findViewById(R.id.im_setting);
        im_setting.setVisibility(View.VISIBLE);
    }

    @Override
    public void initPage() {
        // Both indexes equal uiId and are reused for the engine and again on each resume.
        this.primaryIndex = 904000;
        this.secondaryIndex = 904000;
        moduleObject = new PbModuleObject();
        // Queries the module registered as PbModuleInformation into moduleObject before the engine
        // is built.
        PbPlatMainController.getInstance().queryModule("PbModuleInformation", 0, moduleObject);
        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler, getContext());
        engine.injectJsInterface(webView);
        // A null or empty url falls back to info/index.html, resolved by the engine.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(engine.parseUrl("info/index.html"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: at the first onResume firstShow is still true, so nothing reloads and only the
        // engine is re-bound; once a hidden change has cleared the flag, every resume reloads and
        // shows the page.
        if (!firstShow) {
            webView.reload();
            webView.onPageShow();
        }
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        if (hide) {
            webView.onPageHide();
        } else {
            // The first un-hide only clears firstShow and keeps the freshly loaded page; later
            // ones show and then reload, the reverse of the order in onResume.
            if (!firstShow) {
                webView.onPageShow();
                webView.reload();
            }
            firstShow = false;
        }
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null == bundle) {
                return;
            }
            // Messages that fail preHandleMessage are dropped before any fields are read.
            if (!preHandleMessage(msg)) {
                return;
            }
            int reservId = bundle.getInt("reservId");
            int functionNo = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1000:
                    // Every bundle key, routing fields included, becomes a JSON entry; jData is
                    // added only when present, and no empty-data check runs before the page is
                    // called.
                    Bundle jsonBundle = msg.getData();
                    JSONObject jsonObj = new JSONObject();
                    for (String key : jsonBundle.keySet()) {
                        if ("jData".equals(key)) {
                            if (null != jsonBundle.get(key)) {
                                JSONObject jChildObj = (JSONObject) jsonBundle.get(key);
                                jsonObj.put(key, jChildObj);
                            }
                        } else {
                            jsonObj.put(key, jsonBundle.get(key));
                        }
                    }
                    String jsonData = jsonObj.toJSONString();
                    JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(jsonData));
                    break;
                case 1002:
                    // Only function 56005 is acted on; other 1002 pushes are dropped.
                    if (functionNo == 56005) {
                        ((PbBaseActivity) getActivity()).processPopWindow(jData, reservId);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
