/*
 * Hosts an H5 page in a PbWebView and bridges it to native code through a PbEngine registered as
 * the JavaScript object "pbE". Setup runs once in onPreCreated: the initViewCtrl hook, then
 * initWebView, which reads the launch Intent and loads the resulting url after a short delay.
 * Replies and page requests come back as Messages on messageHandler and are dispatched by
 * msg.what: some are forwarded to the page's "callback" function as JSON, and others drive login,
 * account opening, titles and the loading dialog. The back key, the image file chooser and the
 * network receiver are handled here, and the receiver is registered on resume and released on
 * pause or destroy.
 */
package com.galrero.pbmobile.home;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldavia.app.sjkh.MainActivity;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.pbnetworkbroadcastreceiver.PbNetworkBroadcastReceiver;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

/**
 * 通用的WebView
 */
public abstract class PbWebViewBaseActivity extends PbBaseActivity {
    /**
     * When true, back presses are reported to the page through webView.backCallback instead of
     * navigating; it is set from the "backInfo" extra in handleIntentExtras.
     */
    protected boolean backInfo = false;
    protected PbWebView webView;
    protected PbEngine engine;
    protected ImageView backButton;
    protected ImageView closeButton;
    protected TextView titleTextView;
    protected TextView rightTextView;
    protected Button bottomButton;

    /**
     * The page's pending file-upload callback, set by openFileChooser and answered and cleared in
     * onActivityResult for request 1003.
     */
    private ValueCallback<Uri> filePathCallback;

    private Dialog loadingDialog;
    private PbNetworkBroadcastReceiver networkReceiver;

    protected String title;
    protected String url;

    /**
     * Target file for the camera capture offered in the chooser; onActivityResult falls back to it
     * when the result Intent carries no Uri.
     */
    private String cameraImagePath;

    /**
     * Time of the last back press that started the single-press timer, compared against 350 ms in
     * onKeyDown.
     */
    protected long lastBackPressTime;
    /**
     * Pending timer that reports a single back press if no second press arrives within 350 ms;
     * null when none is scheduled.
     */
    private Timer backTimer = null;

    /**
     * Handles both native replies passed to the engine and the delayed back-press message;
     * msg.what selects the branch, and a Message without a data Bundle is ignored.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null == bundle) {
                return;
            }
            // preHandleMessage runs first and can veto handling; returning false drops the message
            // before any branch runs.
            if (!preHandleMessage(msg)) {
                return;
            }
            // These fields are read once for every branch; note that requestNo holds the value
            // stored under "reservId", not "requestNO".
            int size = bundle.getInt("size");//返回数据的总长度
            bundle.getLong("errorCode");//错误号
            bundle.getInt("isLastPack");//是否最后一包
            int moduleId = bundle.getInt("moduleId");//功能模块
            int functionNo = bundle.getInt("functionNO");//功能号
            int requestNo = bundle.getInt("reservId");//预留值
            bundle.getInt("requestNO");
            JSONObject pbJsonObject = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                // Posted by startBackTimer when no second back press followed within 350 ms, so
                // the page is told "1" for a single press.
                case 1:
                    // 返回键单击的延时回调
                    webView.backCallback("1");
                    break;

                case 1000:
                    Bundle recvBuf = msg.getData();
                    // Every key in the Bundle is copied into one JSON object and sent to the
                    // page's "callback" function.
                    JSONObject socketmsg = new JSONObject();
                    for (String key :
                            recvBuf.keySet()) {
                        // The jData entry is copied only when present, so a null jData leaves the
                        // key out instead of writing a null value.
                        if ("jData".equals(key)) {
                            if (null != recvBuf.get(key)) {
                                socketmsg.put(key, (JSONObject) recvBuf.get(key));
                            }
                            continue;
                        }
                        socketmsg.put(key, recvBuf.get(key));
                    }

                    String msgResult = socketmsg.toJSONString();
                    JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(msgResult));
                    break;
                case 1002: {
                    // This module and function pair is handed to processPopWindow before the
                    // empty-data check, so it is handled even when jData is null or empty.
                    if (moduleId == 90002 && functionNo == 56005) {
                        processPopWindow(pbJsonObject, requestNo);
                        break;
                    }
                    // Any other 1002 reply without data is dropped without reaching the page.
                    if (pbJsonObject == null || pbJsonObject.isEmpty()) {
                        return;
                    }
                    // Only module 90000 is forwarded, rebuilt with five fixed keys. For example,
                    // function 10, reservId 3 and size 120 become
                    // {"moduleId":90000,"reservId":3,"functionNO":10,"size":120,"jData":{...}}.
                    if (moduleId == 90000) {
                        JSONObject socketmsg2 = new JSONObject();
                        socketmsg2.put("moduleId", moduleId);
                        socketmsg2.put("reservId", requestNo);
                        socketmsg2.put("functionNO", functionNo);
                        socketmsg2.put("size", size);
                        socketmsg2.put("jData", pbJsonObject);

                        String msgResult2 = socketmsg2.toJSONString();
                        JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(msgResult2));
                    }
                    break;
                }
                case 5000: {
                    // With no open-account value, the Bundle may carry login data from the page.
                    // Otherwise the value picks futures account opening (procOpenAccount) or
                    // securities account opening (openBrokerApp).
                    String openAccountResult = bundle.getString("Pbkey_H5_Open_Account");
                    if (null == openAccountResult || openAccountResult.isEmpty()) {
                        String str_Auth_Data = bundle.getString("PbKey_H5_Home_Auth_Data");
                        if (null != str_Auth_Data && !str_Auth_Data.isEmpty()) {
                            // When parsing yields null, nothing is stored and the activity stays
                            // open.
                            JSONObject data = (JSONObject) JSONValue.parse(str_Auth_Data);
                            if (null != data) {
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(data);
                                String loginToken = data.getAsString("loginName");
                                String pass = data.getAsString("pwd");
                                data.getAsString("loginType");
                                data.getAsString("userId");
                                data.getAsString("token");
                                data.getAsString("tokenBeginTime");
                                data.getAsString("tokenActiveTime");
                                // The login type arrives as a string and is converted with
                                // PbSTD.StringToInt before being stored with the user name and
                                // password.
                                int loginType = PbSTD.StringToInt(data.getAsString("loginType"));

                                PbGlobalData.getInstance().setHQUserInfo(loginToken, pass, loginType);
                                CloudCertifyManager.getInstance().enableCloudSync();
                                // finish() does not return, so the tab title and customer-service
                                // keys below are still processed for this message.
                                finish();
                            }
                        }
                    } else {
                        // Matching ignores case, and any other value does nothing.
                        if (openAccountResult.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {//期货开户
                            procOpenAccount();
                        } else if (openAccountResult.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {//证券开户
                            openBrokerApp();
                        }
                    }
                    // This runs for every 5000 message whichever branch ran above, and a non-empty
                    // title replaces both the field and the visible title.
                    String tabTitle = bundle.getString("Pbkey_H5_Tabbar_Title");
                    if (null != tabTitle && !tabTitle.isEmpty()) {
                        title = tabTitle;
                        if (null != titleTextView) {
                            titleTextView.setText(title);
                        }
                    }
                    String qqPhone = bundle.getString("Pbkey_H5_Customer_Service");
                    // TextUtils.isEmpty treats null as empty, so the dial is attempted only when a
                    // value is present.
                    if (!TextUtils.isEmpty(qqPhone)) {
                        PbH5Utils.dailQQorPhone(qqPhone, PbWebViewBaseActivity.this);
                    }
                    break;
                }
                case 5001: {
                    String circle = bundle.getString("Pbkey_Default_Circle");
                    try {
                        // A missing key, unparsable text or a non-object value all end in the
                        // catch block, which hides the loading dialog. A non-empty
                        // Pbkey_Circle_MSG instead shows the dialog through updatePageName.
                        JSONObject jsoobj = (JSONObject) JSONValue.parse(circle);
                        String str_MSG = jsoobj.getAsString("Pbkey_Circle_MSG");
                        if (!TextUtils.isEmpty(str_MSG)) {
                            updatePageName();
                        } else {
                            dismissLoadingDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        // initWebView uses webView immediately, so webView must already be set when this hook
        // returns.
        initViewCtrl();
        initWebView();
    }

    private void initWebView() {
        // A download request is handed to the system as an ACTION_VIEW Intent on the URL; the
        // other download details are not used.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long contentlength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The engine is created before handleIntentExtras because that method calls
        // engine.parseUrl on relative URLs.
        engine = new PbEngine(lastIndex, previousIndex, messageHandler);

        webView.addJsBridge(engine, "pbE");

        webView.setWebChromeClient(new PbWebChromeClient(this));

        // Every page start is passed to engine.parseUrl; its return value is not used here.
        webView.setOnPageStartListener(new PbWebView.PbOnPageStarted() {
            @Override
            public void onPageStarted(String url) {
                engine.parseUrl(url);
            }
        });

        //百度统计
        String baiduKey = PbGlobalData.getInstance().getBaiduSdkAppKey();
        // The statistics JavaScript interface is bound only when an app key is configured.
        if (!TextUtils.isEmpty(baiduKey)) {
            StatService.bindJSInterface(this, webView, webView.getPbWebViewClient());
        }

        //处理Intent参数
        handleIntentExtras();

        //设置标题
        if (title != null && !title.isEmpty()) {
            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }

        // Loading happens after handleIntentExtras has set url and the title has been applied.
        loadUrlDelayed();
    }

    private void handleIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String goback = getIntent().getStringExtra("goback");
            // mShouldFinish is static and only changes here while it is false. Once set to true,
            // later launches leave it true whatever their "goback" extra says.
            if (!PbWebView.mShouldFinish) {
                if (!TextUtils.isEmpty(goback) && "goback=0".equals(goback)) {
                    PbWebView.mShouldFinish = true;
                } else {
                    PbWebView.mShouldFinish = false;
                }
            }

            String backInfoRet = getIntent().getStringExtra("backInfo");
            // Only the value "1", in any case, turns backInfo on; a missing or other value turns
            // it off.
            if (backInfoRet != null && backInfoRet.equalsIgnoreCase("1")) {
                backInfo = true;
            } else {
                backInfo = false;
            }

            PbStockRecord bean = (PbStockRecord) extras.getSerializable("yunTradeBean");
            String toAloneActivity = extras.getString("yunTradeType");

            // With both a record and a type, one quick-trade screen is opened. For example,
            // "…slNoneList/1" opens it with mode 0 and message id -1, and
            // "…isConList/2?conditionId=" uses mode 1 with the parsed yunTradeMsgId when that id
            // is present.
            if (bean != null && !TextUtils.isEmpty(toAloneActivity)) {
                switch (toAloneActivity) {
                    case "condition/view/condition-list-sl.html#/slNoneList/1":
                        QuickTradeManager.getInstance().openTradeWithParams(this,bean,true,bean.MarketID,bean.ContractID,0,-1);
                        break;
                    case "condition/index.html#/isConList/2?conditionId=":
                        String yunTradeMsgId = extras.getString("yunTradeMsgId");
                        if(!TextUtils.isEmpty(yunTradeMsgId)){
                            int msgid = PbSTD.StringToInt(yunTradeMsgId);
                            QuickTradeManager.getInstance().openTradeWithParams(this,bean,true,bean.MarketID,bean.ContractID,1,msgid);
                        }
                        break;
                    // This label differs from the first case only by a trailing space and leads to
                    // openTradePage with mode 0.
                    case "condition/view/condition-list-sl.html#/slNoneList/1 ":
                        QuickTradeManager.getInstance().openTradePage(this,bean,0);
                        break;
                    case "condition/view/condition-list-sl.html#/slIsList/2":
                        QuickTradeManager.getInstance().openTradePage(this,bean,1);
                        break;
                }
                // The activity finishes whether or not a case matched, but the rest of this method
                // still runs.
                finish();
            }

            String titleRet = extras.getString("title");
            if (titleRet != null && !titleRet.isEmpty()) {
                try {
                    // If decoding fails, titleRet keeps its raw encoded value.
                    titleRet = URLDecoder.decode(titleRet, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            String urlRet = extras.getString("url");
            if (urlRet != null && !urlRet.isEmpty()) {
                if (!urlRet.startsWith("http")) {
                    if (urlRet.contains("html")) {
                        urlRet = engine.parseUrl(urlRet);
                    } else {
                        urlRet = "";
                    }
                }

                // title and url are assigned only when a url extra is present, so a title sent
                // without a url is dropped.
                title = titleRet;
                url = urlRet;
            }

        }
    }

    private void loadUrlDelayed() {
        if (!TextUtils.isEmpty(url)) {
            // The page loads 75 ms later on the WebView's handler; an empty or null url skips
            // loading entirely.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            }, 75);
        }
    }

    /**
     * Empty hook called before initWebView; an override can create the views and set webView.
     */
    public void initViewCtrl() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // uiId comes from the base activity and is re-registered with the engine on every resume.
        engine.setOwnerAndReceiver(uiId, uiId);

        IntentFilter networkChangeFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is registered on each resume and unregistered in onPause, so at most one
        // is registered at a time.
        networkReceiver = new PbNetworkBroadcastReceiver(webView);
        registerReceiver(networkReceiver, networkChangeFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }

        // Covers the case where onPause did not already release the receiver; the null check
        // prevents a second unregister.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void closeH5Page() {
        if (webView != null) {
            webView.onPageHide();
        }
    }

    private void startBackTimer() {
        cancelBackTimer();

        // This delay matches the 350 ms double-press window in onKeyDown.
        int delay = 350;
        backTimer = new Timer();
        backTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the Timer's thread once the single task has run.
                backTimer.cancel();

                Message message = new Message();
                // The message is sent through messageHandler so that case 1 calls backCallback on
                // the thread that owns the handler.
                message.what = 0x01;
                messageHandler.sendMessage(message);
            }
        }, delay);
    }

    private void cancelBackTimer() {
        if (backTimer != null) {
            backTimer.cancel();
        }
        backTimer = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(backInfo){
                // Example: a press at t=0 records 0 and starts the timer, and a press at t=200 is
                // a double press that cancels it and sends "2". A press at t=400 starts a new
                // single press instead. Only single presses update lastBackPressTime.
                if (System.currentTimeMillis() - lastBackPressTime > 350) {
                    lastBackPressTime = System.currentTimeMillis();
                    startBackTimer();
                } else {
                    // 350毫秒内连按两次返回键
                    cancelBackTimer();
                    webView.backCallback("2");
                }
                return true;
            }
            // Without backInfo, back walks the WebView history first.
            if(canGoBack()){
                goBack();
                return true;
            }else{
                // With no history the activity finishes and the event still goes on to
                // super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private Intent createFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // The camera Intent is offered beside the gallery picker and also sets cameraImagePath for
        // onActivityResult.
        List<Intent> extraIntents = new ArrayList<Intent>();
        //start camera
        extraIntents.add(createCameraIntent());

        Intent chooser = createChooserIntent(extraIntents.toArray(new Intent[]{}));
        // EXTRA_INTENT holds the main image picker, and EXTRA_INITIAL_INTENTS, added by
        // createChooserIntent, lists the camera as an extra choice.
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator +
                "browser-photos");
        // The DCIM/browser-photos folder is created if it does not exist; the returned result is
        // not checked.
        cameraDataDir.mkdirs();

        // Each chooser gets a new file named by the current time in milliseconds, for example
        // "1700000000000.jpg", replacing the path of any earlier call.
        cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        return cameraIntent;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the request code used by openFileChooser; other results are left to the base
        // class.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                if (filePathCallback != null) {
                    Uri results = null;
                    boolean resultsOk = false;
                    if (data != null) {
                        results = data.getData();
                        if (results != null) {
                            resultsOk = true;
                        }
                    }

                    // The camera writes to EXTRA_OUTPUT and often returns no Uri, so the saved
                    // photo is used if it exists. If there is neither a Uri nor a file, null is
                    // delivered.
                    if (!resultsOk) {
                        // 没有返回数据时，取拍照保存的图片
                        File imageFile = new File(cameraImagePath);
                        if (imageFile.exists()) {
                            results = Uri.fromFile(imageFile);
                            // 通知媒体库扫描新拍的图片
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, results));
                        }
                    }
                    // The callback is answered once and then cleared, so a later result cannot
                    // reach a stale callback.
                    try {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(results);
                            filePathCallback = null;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A cancelled or failed pick still answers the page with null, so its pending file
                // request is closed.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }

    protected void updatePageName() {
        dismissLoadingDialog();

        // Any dialog that is still showing is closed first, and a hidden dialog that is kept is
        // reused rather than rebuilt.
        if (null == loadingDialog) {
            loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // The dialog is released only while it is showing; after that, the next updatePageName
        // builds a new one.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void procOpenAccount() {
        String channelMgrUrl = PbGlobalData.getInstance().getPoboChannelMgrURL();
        // Without a channel-manager URL or a phone number, MainActivity opens with the locally
        // configured channel.
        if (channelMgrUrl == null || channelMgrUrl.isEmpty()) {
            openMainWithDefaultChannel();
            return;
        }
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        String[] allowedTypes = {"application/json;charset=UTF-8"};

        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        StringEntity params = null;
        try {
            if (phoneNum != null && !phoneNum.isEmpty()) {
                PbJSONObject jo = new PbJSONObject();

                PbJSONObject jo2 = new PbJSONObject();
                jo2.put("phone", "" + phoneNum, false);

                // The body nests data as a JSON string. For example, phone 138 gives
                // {"func":"5","data":"{\"phone\":\"138\"}"}.
                jo.put("func", "5", true);
                jo.put("data", jo2.toJSONString(), true);

                String param = jo.toJSONString();

                params = new StringEntity(param, "utf-8");
                params.setContentEncoding("UTF-8");
                params.setContentType("application/json");
            } else {
                openMainWithDefaultChannel();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            openMainWithDefaultChannel();
            return;
        }

        // Empty replies, unparsable replies, a func other than 5, failed requests and exceptions
        // in dispatch all fall back to openMainWithDefaultChannel.
        client.post(PbWebViewBaseActivity.this, channelMgrUrl, params, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {
            @Override
            protected void handleMessage(Message msg) {
                try {
                    // An exception thrown while the base handler dispatches the response is turned
                    // into the default-channel launch.
                    super.handleMessage(msg);
                } catch (Exception e) {
                    openMainWithDefaultChannel();
                }
            }

            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                super.onSuccess(statusCode, binaryData);
                // The reply bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String result2 = new String(binaryData);
                if (result2 == null || result2.isEmpty()) {
                    openMainWithDefaultChannel();
                    return;
                }
                JSONObject jsonObject = (JSONObject) JSONValue.parse(result2);
                if (jsonObject == null) {
                    openMainWithDefaultChannel();
                    return;
                }
                String channelId = null;
                String orgId = null;
                // A reply counts only when its func parses to 5; only the first entry of
                // data.result is read.
                if (jsonObject != null && PbSTD.StringToInt(jsonObject.getAsString("func")) == 5) {
                    JSONObject dataObj = (JSONObject) jsonObject.get("data");
                    if (dataObj != null) {
                        JSONArray result = (JSONArray) dataObj.get("result");
                        if (result != null && result.size() > 0) {
                            JSONObject dataObj2 = (JSONObject) result.get(0);
                            channelId = (String) dataObj2.get("CHANNEL_ID");
                            orgId = (String) dataObj2.get("ORG_ID");
                        }
                    }
                } else {
                    openMainWithDefaultChannel();
                    return;
                }

                String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();

                Intent intent = new Intent(PbWebViewBaseActivity.this, MainActivity.class);
                intent.putExtra("brokerId", brokerId);

                // Missing IDs become "" so they can be joined safely. For example, ORG_ID "01"
                // with no CHANNEL_ID gives "@01$".
                if (channelId == null) {
                    channelId = "";
                }

                if (orgId == null) {
                    orgId = "";
                }

                // When both IDs are empty, MainActivity still starts, but without a channel extra
                // and without the default channel.
                if (!channelId.isEmpty() || !orgId.isEmpty()) {//格式：@营业部$渠道
                    channelId = "@" + orgId + "$" + channelId;
                    intent.putExtra("channel", channelId);
                }

                String packName = "com.galrero.pbmobile";
                intent.putExtra("packName", packName);
                startActivity(intent);
                return;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                openMainWithDefaultChannel();
            }
        });
    }

    private void openMainWithDefaultChannel() {
        Intent intent = new Intent(PbWebViewBaseActivity.this, MainActivity.class);
        String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();
        intent.putExtra("brokerId", brokerId);


        String qudao = PbGlobalData.getInstance().getKaiHuQudao();
        String yyb = PbGlobalData.getInstance().getKaiHuYYB();
        // The channel has the format "@yyb$qudao": both values give "@yyb$qudao", only yyb gives
        // "@yyb$", and only qudao gives "@$qudao". With neither, no channel extra is sent.
        if (qudao != null && !qudao.isEmpty() && yyb != null && !yyb.isEmpty()) {
            String channel = "@" + yyb + "$" + qudao;
            intent.putExtra("channel", channel);
        } else if (yyb != null && !yyb.isEmpty()) {
            String channel = "@" + yyb + "$";
            intent.putExtra("channel", channel);
        } else if (qudao != null && !qudao.isEmpty()) {
            String channel = "@$" + qudao;
            intent.putExtra("channel", channel);
        }
        String packName = "com.galrero.pbmobile";
        intent.putExtra("packName", packName);
        startActivity(intent);
    }

    /**
     * Chosen files come back in onActivityResult (request 1003) to the page's callback.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // Only one callback is held at a time; a new call replaces the stored one before the
        // chooser starts.
        filePathCallback = valueCallback;

        startActivityForResult(createFileChooserIntent(), 1003);
    }
}
