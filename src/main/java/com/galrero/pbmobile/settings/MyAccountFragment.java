/*
 * Shows the account page in a PbWebView and carries out the native actions the page asks for.
 * createView builds the title bar, a PbEngine tied to messageHandler, and the web view, which
 * exposes the engine to page scripts as pbE; initPage then loads my.html through the engine. Page
 * requests arrive in messageHandler, which shows pop windows, starts gesture-lock setup, opens
 * account opening, or reaches customer service by dialer or chat. The lock result goes back to the
 * page in onActivityResult. The show and resume paths share firstLoad, so only the first of them
 * skips the reload.
 */
package com.galrero.pbmobile.settings;

import net.minidev.json.JSONObject;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.gesturelock.PbLockSetupActivity;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.uimanager.data.PbGlobalData;

public class MyAccountFragment extends BaseFragment {
    private View rootView;
    private TextView titleView;
    private PbEngine engine;
    private PbWebView webView;
    /**
     * Cleared by whichever of onVisibilityChanged or onResumePage shows the page first; that show
     * follows the load in initPage, so only later shows reload.
     */
    private boolean firstLoad = true;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_my_user_fragment, null);

        // The page id and handler must be set before the engine is built in initTitleAndWebView,
        // because the engine is given messageHandler.
        uiId = 805001;
        // messageHandler is a field initializer, so it is already built when createView runs.
        handler = messageHandler;
        initTitleAndWebView();

        return rootView;
    }

    private void initTitleAndWebView() {
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        ImageView setting = (ImageView) rootView.findViewById(R.id.im_setting);
        setting.setVisibility(View.GONE);
        titleView.setText(R.string.IDS_WoDe);
        titleView.setVisibility(View.VISIBLE);

        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        webView = (PbWebView) rootView.findViewById(R.id.pbwv_setting);
        webView.setVisibility(View.VISIBLE);
        // The engine is registered under pbE, the name page scripts use to post requests that end
        // up in messageHandler.
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // webView is set only after createView, so a destroy that comes earlier skips cleanup.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void initPage() {
        super.initPage();

        String url = engine.parseUrl("main/view/my.html");
        webView.loadUrl(url);
    }

    @Override
    public void onVisibilityChanged(boolean hidden) {
        super.onVisibilityChanged(hidden);
        if (hidden) {
            webView.onPageHide();
        } else {
            if (firstLoad) {
                firstLoad = false;
            } else {
                webView.reload();
            }
            webView.onPageShow();
            webView.doRefresh();
        }

    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // A resume while hidden does nothing; the next show through onVisibilityChanged refreshes
        // the page.
        if (isHidden()) {
            return;
        } else {
            if (firstLoad) {
                firstLoad = false;
            } else {
                webView.reload();
            }
            webView.onPageShow();
            webView.doRefresh();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lock set or skipped is told to the page as the start page does (functionNO 101001).
        if (resultCode == PbLockSetupActivity.RESULT_SETLOCK && webView != null) {
            JSONObject callbackObject = new JSONObject();
            callbackObject.put("functionNO", 101001);
            JsCallbackHelper.callJsFunction(webView, "callback", callbackObject.toJSONString());
        }
    }

    private void dialPhone(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in, e.g. 123 gives tel:123; the
        // user still places the call.
        Intent myIntentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        try {
            startActivity(myIntentDial);
        } catch (ActivityNotFoundException e) {
            // No app on this device handles the tel scheme, so there is nothing to open.
        }
    }

    private void openQqChat(String qqNum) {
        try {
            String q = "mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1";
            String url = String.format(q, qqNum);
            Intent chatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(chatIntent);
        } catch (ActivityNotFoundException e) {
            String q = "请安装QQ";
            Toast.makeText(hostActivity, q, Toast.LENGTH_LONG).show();
        }
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            // A false return from preHandleMessage ends handling before any field of the bundle is
            // read.
            if (!preHandleMessage(msg)) {
                return;
            }

            int reservID = bundle.getInt("reservId");
            int iFunctionNO = bundle.getInt("functionNO");
            JSONObject json = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1002:
                    // Only functionNO 56005 is passed on, with its jData and reservId, to the host
                    // activity's processPopWindow.
                    if (iFunctionNO == 56005)
                        ((PbBaseActivity) hostActivity).processPopWindow(json, reservID);
                    break;
                case 5000:
                    // A page link to 800008 (gesture lock from the settings) opens the setup when
                    // the configuration supports gestures; the page hears back in onActivityResult.
                    String lockSetup = bundle.getString("Pbkey_H5_Guestturelock_Setup");
                    if (lockSetup != null && !lockSetup.isEmpty()) {
                        if (PbGlobalData.getInstance().isSupportGesturesMima()) {
                            startActivityForResult(new Intent(hostActivity, PbLockSetupActivity.class), PbLockSetupActivity.RESULT_SETLOCK);
                        }
                        // This break keeps a lock-setup message from also reaching the account and
                        // service checks below, even when gestures are unsupported and nothing
                        // opens.
                        break;
                    }
                    String kaihu = bundle.getString("Pbkey_H5_Open_Account");
                    if (kaihu != null && !kaihu.isEmpty()) {
                        // Both recognised values make the same openKaiHuApp call; other values do
                        // nothing, and handling goes on to the service check.
                        if (kaihu.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                            openKaiHuApp();
                        } else if (kaihu.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                            openKaiHuApp();
                        }
                    }
                    String access = bundle.getString("Pbkey_H5_Customer_Service");
                    if (access != null && !access.isEmpty()) {
                        // Every occurrence of the marker is stripped and the rest is used as the
                        // number, e.g. qq12345 opens chat 12345 and tel123 dials 123; qq is tested
                        // first, so a value holding both markers opens chat.
                        if (access.contains("qq")) {
                            openQqChat(access.replace("qq", ""));
                        } else if (access.contains("tel")) {
                            dialPhone(access.replace("tel", ""));
                        }
                    }
                    break;
            }

        }
    };
}
