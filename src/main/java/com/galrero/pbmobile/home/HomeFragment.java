/*
 * Hosts the home H5 page in a web view and relays results between the native message channel and
 * its scripts. createView builds the header and registers page id 900001 and messageHandler with
 * the base fragment; initPage then attaches a PbEngine bridge holding messageHandler, loads the
 * home page and starts the notification query. Incoming messages either drive native notification
 * and popup handling or are repacked as JSON for the page's JavaScript callback. The firstShow
 * flag, shared by onResume and onHiddenChanged, lets the first display keep the page just loaded
 * and makes every later display reload it.
 */
package com.galrero.pbmobile.home;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.pbytzui.PbYunTZMessageManager;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private PbWebView webView;

    private PbEngine engine;

    private ImageView messageButton;

    private ImageView searchButton;

    private TextView titleView;
    /**
     * Cleared by whichever of onResume or onHiddenChanged first shows the page, so only that first
     * display skips the reload.
     */
    private boolean firstShow = true;
    /**
     * Both are set to 900001 in initPage and passed to the engine again each time the page is
     * shown.
     */
    private int moduleId;
    private int reservId;

    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null == bundle) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            // Bundle.getInt and getLong return 0 for keys the sender left out, so absent fields
            // reach the JSON as 0.
            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int functionNo = bundle.getInt("functionNO");
            int size = bundle.getInt("size");
            int requestNo = bundle.getInt("requestNO");
            long errorCode = bundle.getLong("errorCode");
            int isLastPack = bundle.getInt("isLastPack");

            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                case 1000:
                    // Result messages without data are ignored entirely, notification replies
                    // included.
                    if (jData == null || jData.isEmpty()) {
                        return;
                    }
                    // A function 111 reply whose request number equals either of the notification
                    // manager's message counters shows unread notifications; a 111 reply matching
                    // neither falls through to the generic branch below.
                    if (functionNo == 111
                            && (requestNo == PbYunTZMessageManager.getInstance().type1MsgCount
                            || requestNo == PbYunTZMessageManager.getInstance().type3MsgCount) ) {
                        PbYunTZMessageManager.getInstance().showUnreadNotifications(getContext());
                    } else if (functionNo == 112) {
                        PbYunTZMessageManager.getInstance().updateNotification(jData);
                    } else {
                        // Every other result is repacked with its routing fields and sent, encoded
                        // by JsCallbackHelper, to the page's JavaScript function named callback.
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("moduleId", moduleId);
                        jsonObj.put("reservId", reservId);
                        jsonObj.put("requestNO", requestNo);
                        jsonObj.put("functionNO", functionNo);
                        jsonObj.put("errorCode", errorCode);
                        jsonObj.put("isLastPack", isLastPack);
                        jsonObj.put("size", size);
                        jsonObj.put("jData", jData);
                        String jsonData = jsonObj.toJSONString();
                        JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(jsonData));
                    }
                    break;
                case 1002:
                    // Function 56005 goes to the host activity's popup handling before the jData
                    // check, so it is invoked even when jData is null or empty.
                    if (functionNo == 56005) {
                        ((PbBaseActivity) hostActivity).processPopWindow(jData, reservId);
                    } else if (jData != null && !jData.isEmpty()) {
                        // Other pushes are forwarded only for module 90000, and this payload
                        // carries no requestNO, errorCode or isLastPack.
                        if (moduleId == 90000) {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("moduleId", moduleId);
                            jsonObj.put("reservId", reservId);
                            jsonObj.put("functionNO", functionNo);
                            jsonObj.put("size", size);
                            jsonObj.put("jData", jData);
                            String jsonData = jsonObj.toJSONString();
                            JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(jsonData));
                        }
                    }
                    break;
                case 5000:
                    // The keys below are checked in turn and act independently, so one message can
                    // start account opening, contact customer service and open the visitor page
                    // together.
                    String url1 = bundle.getString("Pbkey_H5_Open_Account");
                    if (url1 != null && !url1.isEmpty()) {
                        // Only these two exact values, ignoring case, choose an account-opening
                        // path; any other value does nothing.
                        if (url1.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
                            startAccountOpen();
                        } else if (url1.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
                            openKaiHuApp();
                        }
                    }
                    String cId = bundle.getString("Pbkey_H5_Customer_Service");
                    PbH5Utils.dailQQorPhone(cId, getContext());
                    String isVisitor = bundle.getString("PbKey_Home_isVisitor"); // 是否是游客
                    // Any non-empty visitor flag, whatever its text, opens page 800001 with the
                    // navigation URL.
                    if (isVisitor != null && !isVisitor.isEmpty()) {
                        openPage(800001, "pobo:user/nav.html?pageId=800001&flag=1");
                    }
                default:
                    break;
            }
        }
    };

    public HomeFragment() {
        super();
    }

    @Override
    public View createView() {
        View rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_home_fragment, null);
        View layout = rootView.findViewById(R.id.ind_home_fragment_head);
        // The global flag decides once, at view creation, whether the whole header block is shown.
        if (PbGlobalData.getInstance().mIsHomeTitleBarHidden) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        webView = (PbWebView) rootView.findViewById(R.id.pbwv_home_fragment);

        messageButton = (ImageView) rootView.findViewById(R.id.img_public_head_left_message);
        messageButton.setImageResource(R.drawable.pb_selector_head_message);
        // The message button gets a listener but stays hidden, and onClick acts only on the search
        // button's id.
        messageButton.setVisibility(View.GONE);
        messageButton.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_APP_NAME);
        titleView.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(this);

        searchButton = (ImageView) rootView.findViewById(R.id.img_public_head_right_search);
        searchButton.setImageResource(R.drawable.pb_selector_head_search);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);

        this.uiId = 900001;
        this.handler = messageHandler;

        return rootView;
    }

    @Override
    public void initPage() {
        moduleId = 900001;
        reservId = 900001;

        // messageHandler is handed to the engine, which the page reaches through the bridge name
        // pbE added next.
        engine = new PbEngine(moduleId, reservId, messageHandler, getContext());
        webView.addJsBridge(engine, "pbE");
        final String url = engine.parseUrl("main/index.html");

        // The URL is resolved first and kept final for the runnable, which loads it 75 ms later on
        // the web view's queue instead of immediately.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        }, 75);

        // Starts the notification query under the same module and reserve ids used for the engine.
        PbYunTZMessageManager.getInstance().initMsgQuery(moduleId, reservId);
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        if (hide) {
            webView.onPageHide();
        } else {
            // Example: if the page is first shown through onHiddenChanged(false), the flag clears
            // without a reload; a later return to this tab reloads and then calls doRefresh, which
            // onResume never calls.
            if (firstShow) {
                firstShow = false;
            } else {
                webView.reload();
            }
            webView.onPageShow();
            // Resets the engine's owner and receiver to this page's ids each time the page becomes
            // visible.
            engine.setOwnerAndReceiver(moduleId, reservId);
            webView.doRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped on resume; onHiddenChanged handles it once it is shown.
        if (!isHidden()) {
            if (firstShow) {
                firstShow = false;
            } else {
                webView.reload();
            }
            webView.onPageShow();
            engine.setOwnerAndReceiver(moduleId, reservId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before createView assigned the view; child views are
        // removed before destroy is called.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike onHiddenChanged, this hides the page on every pause, even when the fragment is
        // already hidden.
        webView.onPageHide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_right_search) {
            openSearch();
        }
    }

    private void openSearch() {
        Intent intent = new Intent();
        // Opens page 801003 through the UI manager with an empty intent.
        PbUICommand command = new PbUICommand(801003, hostActivity, intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * pageId selects the target page, and jumpUrl travels in the intent extras under the key
     * jumpUrl; this uses getActivity() where openSearch uses hostActivity.
     */
    public void openPage(int pageId, String jumpUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("jumpUrl", jumpUrl);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        final PbUICommand command = new PbUICommand(pageId, getActivity(), intent, false);
        PbUIManager.getInstance().execUICommand(command);
    }
}
