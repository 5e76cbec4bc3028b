/*
 * Runs the startup screen: it shows a loading image or intro pages, checks for an app update, logs
 * in, connects the HQ service and then hands off to the main UI or to the gesture-lock check.
 * Progress and events arrive as Messages on mHandler, keyed by what. 10 starts the update check,
 * 1000 and 1001 carry update results, 11 and 102 start auto login, 200 carries the auth result,
 * 5000 carries requests from the H5 register page, 1004 carries HQ status and 12 is the local
 * timeout. A single 60-second timeoutTimer guards each connection attempt and is cancelled when
 * the main UI opens. A retry dialog offers relogin or exit. The register page is a PbWebView
 * bridged to h5Engine, and the lock activities report back through onActivityResult.
 */
package com.galrero.pbmobile.startup;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.QueryTimeoutManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbProgressBar;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.gesturelock.PbLockSetupActivity;
import com.galrero.pbmobile.gesturelock.PbLockVerifyActivity;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.update.VersionUpdateManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PbStartupActivity extends PbBaseActivity {
    /**
     * onActivityResult compares these against the result code; RESULT_SETLOCK and
     * RESULT_LOCK_RIGHT are also used as request codes when the lock activities are started.
     */
    public static final int RESULT_SETLOCK = 101;          //成功设置锁屏密码
    public static final int RESULT_DISLOCK = 102;          //未设置锁屏密码
    public static final int RESULT_RELOCK = 103;           //重新锁屏
    public static final int RESULT_LOCK_RIGHT = 111;       //锁屏密码输入正确
    public static final int RESULT_LOCK_WRONG = 112;       //锁屏密码输入错误
    public static final int RESULT_LOCK_OTHER = 113;       //锁屏密码输入其他账号
    public static final int RESULT_LOCK_FORGET = 114;      //锁屏密码输入忘记密码


    int[] introImages = new int[0]; //存放引导页的image
    String[] introButtons = new String[0]; // 存放引导页的button信息

    /**
     * Static, so it outlives this instance: the first onPreCreated clears it, and any later
     * instance of this activity finishes itself.
     */
    public static boolean isStartupActivityFirstLaunched = true;

    /**
     * Created only in initIntroPages, so it stays null when no intro is shown; it is dismissed
     * when update data or a timeout arrives.
     */
    private Dialog loadingDialog;
    ViewPager introPager;
    /**
     * Created in initIntroPages and cancelled by messages 1000 and 12.
     */
    private Timer introTimer;
    FrameLayout introContainer;
    /**
     * Set true by message 1000 or 12; while it is false, selecting the third intro page shows
     * loadingDialog.
     */
    volatile boolean dataReady;

    private Context activityContext;
    private ImageView startupImage;
    private RelativeLayout progressLayout;
    /**
     * Hosts the register web view added in loadRegisterPage; it and progressLayout are swapped so
     * that one of them shows at a time.
     */
    private RelativeLayout certifyLayout;
    private PbProgressBar progressBar;
    /**
     * Holder that queryModule fills with the HQ service object in mModuleObj.
     */
    private PbModuleObject hqModule;


    private PbEngine h5Engine;

    /**
     * At most one timeout is pending, because startTimeoutTimer cancels the previous timer first
     * and cancelTimeoutTimer nulls the field.
     */
    private Timer timeoutTimer = null;
    /**
     * Read once here; together with a non-empty introImages it both shows the intro and suppresses
     * auto login on messages 11 and 102.
     */
    private boolean newVersion;

    @Override
    public void onPreCreated() {
        // finish() only asks for the close; the rest of this method still runs, and
        // onSuccessfulCreate returns early once isFinishing() is true.
        if (!isStartupActivityFirstLaunched)
            finish();
        isStartupActivityFirstLaunched = false;
        updatePageName();
        setContentView(R.layout.pb_startup_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        activityContext = this;
        startupImage = (ImageView) findViewById(R.id.img_startup);
        progressLayout = (RelativeLayout) findViewById(R.id.rlayout_progressbar);
        progressBar = (PbProgressBar) findViewById(R.id.pbprogressbar);
        // Progress is a percentage: 5 at the update check, 75 to 90 while connecting, 95 at status
        // 20 and 100 when the main UI opens.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        hqModule = new PbModuleObject();
        // uiId and uiHandler are inherited fields; messages for this screen are routed to mHandler
        // under this id, and the same id is passed to startQuery at status 20.
        uiId = 800000;

        certifyLayout = (RelativeLayout) findViewById(R.id.rlayout_certify);
        // mHandler is a field initializer, so it already exists when the engine receives it; the
        // same engine later becomes the pbE bridge of the register web view.
        h5Engine = new PbEngine(lastIndex, previousIndex, mHandler);
        uiHandler = mHandler;
        newVersion = PbGlobalData.getInstance().isNewVersion();
        // 新版本首次打开，并且需要展示引导页
        if (newVersion && introImages.length > 0) {
            // 初始化引导页
            initIntroPages();
            introContainer.setVisibility(View.VISIBLE);
            //有引导页时，直接在ImageView显示 loading
            //注意！！！！该操作仅有在有引导页时才会使用
            startupImage.setImageDrawable(getResources().getDrawable(R.drawable.pb_loading));
        } else {
            showLoadingImage();
        }
    }

    /**
     * Only turns off the Baidu statistics SDK's debug output; no page name is set here.
     */
    private void updatePageName() {
        // 百度统计
        StatService.setDebugOn(false);
    }

    /**
     * Posts message 103 instead of touching progressBar directly, so the view changes inside
     * handleMessage on mHandler's thread; an empty title clears the bar's text.
     */
    private void showProgress(int disProgress, String strTitle) {
        Message message = mHandler.obtainMessage();
        message.what = 103;
        message.arg1 = disProgress;
        message.obj = strTitle;
        mHandler.sendMessage(message);
    }

    private void showLoadingImage() {
        startupImage.setImageDrawable(getResources().getDrawable(R.drawable.pb_loading));
    }

    /**
     * Swaps the register web view area for the progress bar while a login connects.
     */
    private void showLoadingLayout() {
        certifyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAppRestore() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        VersionUpdateManager.getInstance().resumeUpdateFlow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        // An instance closed in onPreCreated starts nothing.
        if (isFinishing()) {
            return;
        }
        super.onSuccessfulCreate(savedInstanceState);
        sRestoring = true;
        scheduleInitialLoad();
    }

    /**
     * Routed through message 10 with a 100 ms delay, so requestStartupData runs later from the
     * handler, after this create call has returned.
     */
    private void scheduleInitialLoad() {
        Message messageInfo = mHandler.obtainMessage();
        messageInfo.what = 10;
        mHandler.sendMessageDelayed(messageInfo, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed: it steps back through the register page's history when it can,
        // and otherwise exits the whole app rather than only this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                this.goBack();
                return true;
            } else {
                ActivityStack.getInstance().exitApp(false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sets progress to 100 and stops the timeout before navigating. With a non-empty app navigator
     * it runs UI command 900000 with the VisitorPopLogin and ForgetPsw extras, and otherwise
     * command 900001 with an empty intent. Callers pass (0, -1) for a normal start, (1, 0) after a
     * forgotten lock and (1, 1) when another account is chosen.
     */
    private void openMainUI(int visitorPopLogin, int forgetPsw) {
        showProgress(100, "");
        cancelTimeoutTimer();
        ArrayList<PbMainNavigator> appNavigator = PbGlobalData.getInstance().getAppNavigator();
        if (appNavigator != null && !appNavigator.isEmpty()) {
            Intent newIntent = new Intent();
            newIntent.putExtra("VisitorPopLogin", visitorPopLogin);
            newIntent.putExtra("ForgetPsw", forgetPsw);
            PbUICommand cmd = new PbUICommand(900000, this, newIntent, true);
            PbUIManager.getInstance().execUICommand(cmd);
        } else {
            Intent newIntent = new Intent();
            PbUICommand cmd = new PbUICommand(900001, this, newIntent, true);
            PbUIManager.getInstance().execUICommand(cmd);
        }

    }

    /**
     * Called from the retry dialog. It disconnects the HQ service and arms a new 60-second
     * timeout, which posts message 12 unless something cancels it first.
     */
    private void reloginHQ() {
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }

        // The quote module is looked up lazily and kept in hqModule, so later retries reuse
        // the same service object.
        if (hqModule.mModuleObj == null) {
            String moduleName = "PbModuleHQ";
            // If queryModule leaves mModuleObj null, the retry dialog is shown below.
            PbPlatMainController.getInstance().queryModule(moduleName, 0, hqModule);
        }

        if (hqModule.mModuleObj != null) {
            PbHQService hqService = (PbHQService) hqModule.mModuleObj;
            hqService.HQDisconnect(-1);
            startTimeoutTimer();
        } else {
            cancelTimeoutTimer();
            showRetryDialog("行情组件加载失败！");
        }
    }

    /**
     * Runs on status 1 of message 1004. Unlike reloginHQ it starts no timeout, so a timer that is
     * already running keeps its deadline.
     */
    private void reconnectHQ() {
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }

        if (hqModule.mModuleObj == null) {
            String moduleName = "PbModuleHQ";
            PbPlatMainController.getInstance().queryModule(moduleName, 0, hqModule);
        }

        if (hqModule.mModuleObj != null) {
            PbHQService hqService = (PbHQService) hqModule.mModuleObj;
            hqService.HQReConnect(-1);
        } else {
            cancelTimeoutTimer();
            showRetryDialog("行情组件加载失败！");
        }
    }

    /**
     * Created without a Looper during field initialization, so it is bound to the thread that
     * constructs the activity, which for an Android activity is the main thread; every view change
     * on this screen goes through it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10:
                {
                    requestStartupData();
                    break;
                }
                case 5000:
                {
                    final Bundle data = msg.getData();
                    // A page link to 800008/800009 asks for the gesture lock setup; its result comes
                    // back in onActivityResult (RESULT_SETLOCK).
                    String lockSetup = data.getString("Pbkey_H5_Guestturelock_Setup");
                    // A lock setup request ends handling of this message whether or not gestures
                    // are supported.
                    if (lockSetup != null && !lockSetup.isEmpty()) {
                        if (PbGlobalData.getInstance().isSupportGesturesMima()) {
                            startActivityForResult(new Intent(PbStartupActivity.this, PbLockSetupActivity.class), RESULT_SETLOCK);
                        }
                        break;
                    }
                    String visitorLogin = data.getString("PbKey_H5_Home_Visitor_Login");
                    // A visitor flag of 1 connects with connectHQService(false); the early return
                    // here also skips super.handleMessage.
                    if (visitorLogin != null && !visitorLogin.isEmpty() && PbSTD.StringToInt(visitorLogin) == 1) {
                        showLoadingLayout();
                        if (CloudCertifyManager.getInstance().connectHQService(false) == -1) {
                            showRetryDialog("行情组件加载失败！");
                            return;
                        }
                        startTimeoutTimer();
                        return;
                    } else {
                        String authData = data.getString("PbKey_H5_Home_Auth_Data");
                        if (authData == null || authData.isEmpty()) {
                            break;
                        }
                        // A null parse result skips the login entirely; otherwise the token info
                        // and the loginName, pwd and loginType are stored before
                        // connectHQService(true).
                        JSONObject jsonData = (JSONObject) JSONValue.parse(authData);
                        if (jsonData != null) {
                            PbGlobalData.getInstance().setCloudCertifyTokenInfo(jsonData);
                            String loginName = jsonData.getAsString("loginName");
                            String pwd = jsonData.getAsString("pwd");
                            String strLoginType = jsonData.getAsString("loginType");
                            int loginType = PbSTD.StringToInt(strLoginType);
                            PbGlobalData.getInstance().setHQUserInfo(loginName, pwd, loginType);
                            showLoadingLayout();
                            if (CloudCertifyManager.getInstance().connectHQService(true) == -1) {
                                showRetryDialog("行情组件加载失败！");
                                break;
                            }
                            startTimeoutTimer();
                        }
                    }
                    break;
                }
                case 1004:
                {
                    final Bundle data = msg.getData();

                    int state = -1;
                    if (data != null) {
                        state = data.getInt("status");
                    }
                    if (state == 4)
                    {
                        showProgress(75, "");
                    } else if (state == 5)
                    {
                        // Status 4 jumps to 75; each status 5 adds 5 and keeps the result within
                        // 75 to 90, so 0 becomes 75, 80 becomes 85 and 88 becomes 90.
                        int iProgress = progressBar != null ? progressBar.getProgress() : 0;
                        iProgress += 5;
                        if (iProgress >= 90)
                            iProgress = 90;
                        if (iProgress <= 75) {
                            iProgress = 75;
                        }
                        showProgress(iProgress, "");
                    } else if (state == 20)
                    {
                        //显示进度条
                        showProgress(95, "");

                        if (PbGlobalData.getInstance().isHQSupport("10")) {
                            PbGlobalData.getInstance().initXHTradeHY();
                        }

                        // Self-stock sync and H5 local data setup run before the main UI can open.
                        CloudCertifyManager.getInstance().syncSelfStockOnStart();
                        CloudCertifyManager.getInstance().initH5LocalData();

                        // The main UI opens only if startQuery accepts the query for this uiId.
                        // Otherwise the retry dialog is shown.
                        if(QueryTimeoutManager.getInstance().startQuery(uiId))
                        {
                        	// A saved gesture lock is asked for first; its result opens the main UI.
                        	if (PbGlobalData.getInstance().isSupportGesturesMima() && !PbPreferenceEngine.getInstance().getString("com.luzhengqihuo.preference.application", "gesture_lock", "").isEmpty()) {
                        		// Started with RESULT_LOCK_RIGHT as the request code; the verify
                        		// activity's result code decides in onActivityResult which
                        		// openMainUI arguments are used.
                        		startActivityForResult(new Intent(PbStartupActivity.this, PbLockVerifyActivity.class), RESULT_LOCK_RIGHT);
                        	} else {
                        		openMainUI(0, -1);
                        	}
                        }
                        else
                        {
                        	showRetryDialog("行情组件加载失败！");
                        }
                    } else if (state == 1) // 重连操作
                    {
                        // Status 1 asks the already loaded HQ service to reconnect, loading it
                        // first if needed.
                        reconnectHQ();
                    }
                    break;
                }
                case 103:
                {
                    // Applies the progress posted by showProgress; message 201 below does the same
                    // update.
                    int disProgress = msg.arg1;
                    String strTitle = (String) msg.obj;
                    if (progressBar != null) {
	                    progressBar.setProgress(disProgress);
	                    if (strTitle != null) {
	                        progressBar.setText(strTitle);
	                    } else {
	                        progressBar.setText("");
	                    }
	                }
                    break;
                }
                case 1000:
                {
                    final Bundle data = msg.getData();
                    dataReady = true;
                    // Update data has arrived, so the intro loading dialog and its timer are
                    // stopped. Only a result for moduleId 90006 goes to VersionUpdateManager, and
                    // a null bundle shows a network error toast.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (introTimer != null) {
                        introTimer.cancel();
                    }
                    if (data != null) {
                        if (90006 == data.getInt("moduleId")) {
                            VersionUpdateManager.getInstance().onResult(data);
                        }
                    } else {
                        Toast.makeText(PbStartupActivity.this, "载入失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1001:
                {
                    final Bundle data = msg.getData();
                    // Forwards the start of module 90006 to VersionUpdateManager.onStart; other
                    // modules are ignored.
                    if (data != null && 90006 == data.getInt("moduleId")) {
                        VersionUpdateManager.getInstance().onStart(data);
                    }
                    break;
                }
                case 201:
                {
                    int disProgress = msg.arg1;
                    String strTitle = (String) msg.obj;
					if (progressBar != null) {
						progressBar.setProgress(disProgress);
						if (strTitle != null) {
							progressBar.setText(strTitle);
						} else {
							progressBar.setText("");
						}
					}
                    break;
                }
                case 200: {
                    // arg1 holds the auth result: -1 means failure with the text in msg.obj, and
                    // -2 opens the register page. -3 and 0 both connect HQ and arm the timeout,
                    // differing only in the flag passed to connectHQService. Any other value shows
                    // an unknown-error dialog.
                    int authRet = msg.arg1;
                    if (authRet == -1) // 认证失败
                    {
                        String msgTitle = (String) msg.obj;
                        showAuthFailDialog(msgTitle);
                    } else if (authRet == -2) // 进入注册界面
                    {
                        loadRegisterPage();
                    } else if (authRet == -3) {
                        if (CloudCertifyManager.getInstance().connectHQService(false) == -1) { // -1 表示 行情组件未加载
                            showRetryDialog("行情组件加载失败！");
                            break;
                        }
                        startTimeoutTimer();
                    } else if (authRet == 0) {
                        if (CloudCertifyManager.getInstance().connectHQService(true) == -1) { // -1 表示 行情组件未加载
                            showRetryDialog("行情组件加载失败！");
                            break;
                        }
                        startTimeoutTimer();
                    } else {
                        showAuthFailDialog("未知错误");
                    }
                    break;
                }
                case 11: {
                    // While intro pages are shown, auto login is skipped and the user moves on
                    // through the intro buttons instead.
                    if (newVersion && introImages.length > 0) {
                        break;
                    }
                    CloudCertifyManager.getInstance().autoLogin(true);
                    break;
                }
                case 12: {
                    // 请求超时
                    dataReady = true;
                    // A timeout is treated like data arrival for the intro, so the dialog and its
                    // timer are stopped, and then the retry dialog is shown.
                    if (introTimer != null) {
                        introTimer.cancel();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showRetryDialog("请求数据超时！");
                    break;
                }
                case 102: {
                    if (newVersion && introImages.length > 0) {
                        break;
                    }
                    CloudCertifyManager.getInstance().autoLogin(true);
                    break;
                }
            }
            // Every case that ends with break also passes the message to the base Handler; the
            // returns in case 5000 skip this call.
            super.handleMessage(msg);
        }
    };

    /**
     * The results of the update check are handled in cases 1001 and 1000 when their moduleId is
     * 90006.
     */
    private void requestStartupData() {
        showProgress(5, "");
        VersionUpdateManager.getInstance().checkUpdate();
    }

    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        // The first run comes after 60 seconds. The task cancels timeoutTimer on that run, so the
        // 60-second period never repeats and message 12 is posted once per start.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutTimer.cancel();

                Message messageInfo = new Message();
                messageInfo.what = 12;
                mHandler.sendMessage(messageInfo);
            }
        }, 1000 * 60, 1000 * 60);
    }

    /**
     * Works with no pending timer; nulling the field marks that nothing is pending.
     */
    private void cancelTimeoutTimer() {
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        timeoutTimer = null;
    }

    /**
     * Back and outside touches cannot dismiss the dialog, so the user must choose relogin, which
     * calls reloginHQ, or exit the app.
     */
    private void showRetryDialog(String message) {
        new AlertDialogBuilder(activityContext).builder()
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reloginHQ();
                    }

                }).setNegativeButton("退出", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().exitApp(false);
            }
        }).show();
    }

    private PbWebView webView;
    private String regPageUrl;

    /**
     * 加载注册通道
     */
    private void loadRegisterPage() {
        // The register page takes the place of the progress area on this same screen.
        certifyLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // The web view, its pbE bridge to h5Engine and its chrome client are set up once; later
        // calls only load the page again.
        if (webView == null) {
            webView = new PbWebView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            certifyLayout.addView(webView);
            webView.addJsBridge(h5Engine, "pbE");
            webView.setWebChromeClient(new JsDialogChromeClient(this));
        }
        regPageUrl = "/reg/index.html?visitor=1";
        // h5Engine turns the relative path into the full URL, and visitor=1 travels as a query
        // parameter.
        String url = h5Engine.parseUrl(regPageUrl);
        webView.loadUrl(url);
    }

    /**
     * Replaces the WebView's built-in JavaScript confirm and alert boxes with the app's own
     * dialog.
     */
    class JsDialogChromeClient extends WebChromeClient {

        private Context context;

        public JsDialogChromeClient(Context context) {
            this.context = context;
        }

        /**
         * Returning true tells the WebView that this client shows the dialog; the script waits
         * until result.confirm() or result.cancel() is called, and the dialog cannot be cancelled,
         * so its buttons are what resolve it.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialogBuilder(context).builder()
                    .setTitle("提示")
                    .setMessage(message)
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

        /**
         * Has only a confirm button, so an alert is always resolved with result.confirm().
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialogBuilder(context).builder()
                    .setTitle("提示")
                    .setMessage(message)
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

    /**
     * 对锁屏等页面返回结果的处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch looks only at resultCode, so any started activity that returns one of these
        // codes triggers the action; RESULT_LOCK_WRONG, RESULT_RELOCK and any other code do
        // nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_DISLOCK:
            case RESULT_SETLOCK:
                // After a lock setup, or when no lock was set, the register page's callback
                // function is called with functionNO 101001; without a web view nothing is sent.
                if (webView != null) {
                    JSONObject callbackObject = new JSONObject();
                    callbackObject.put("functionNO", 101001);
                    JsCallbackHelper.callJsFunction(webView, "callback", callbackObject.toJSONString());
                }
                break;
            case RESULT_LOCK_RIGHT:
                openMainUI(0, -1);
                break;
            case RESULT_LOCK_FORGET:
                openMainUI(1, 0);
                break;
            case RESULT_LOCK_OTHER:
                openMainUI(1, 1);
                break;
        }
    }

    /**
     * Only the register web view's history counts, so this is false until that page has been
     * loaded.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null)
            webView.goBack();
    }

    /**
     * A null or empty message falls back to the default text. The relogin button reloads the
     * register page instead of reconnecting HQ.
     */
    private void showAuthFailDialog(String message) {
        if (message == null || message.isEmpty()) {
            message = "认证失败";
        }
        new AlertDialogBuilder(activityContext).builder()
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadRegisterPage();
                    }

                }).setNegativeButton("退出", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().exitApp(false);
            }
        }).show();
    }

//==============================================

    /*以下代码是使用viewpager实现的引导页，包括介绍图片 和 进入主界面的按钮*/
    private void initIntroPages() {
        introContainer = (FrameLayout) findViewById(R.id.fl_intro_container);
        introPager = (ViewPager) findViewById(R.id.vp_intro_pages);
        // Built here but shown only from the page-change listener below.
        loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);

        // 引导页切换效果
        introPager.setPageTransformer(true, new CenterScalePageTransformer());
        introTimer = new Timer();
        IntroPagerAdapter adapter = new IntroPagerAdapter(this, introImages, introButtons);
        adapter.setListener(new IntroPagerAdapter.IntroButtonListener() {
            @Override
            public void onIntroButtonClick(int funId) {
                // funId 1 and 2 match the two default intro buttons; configured buttons may send
                // other ids, which are only logged.
                switch (funId) {
                    case 1:  // 注册或者登录
                        loadRegisterPage();
                        // The register page is made visible first, and the intro layer is hidden
                        // 800 ms later.
                        introContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                introContainer.setVisibility(View.GONE);
                            }
                        }, 800);
                        break;
                    case 2: // 进入主界面
                        openMainUI(0, -1);
                        break;
                    default:
                        PbLog.e("Intro page btn funId is not defined");
                        break;
                }
            }
        });
        introPager.setAdapter(adapter);
        loadingDialog.setContentView(R.layout.pb_list_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        introPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page selection schedules another task on introTimer that dismisses a
                // showing loading dialog after 1 second and then every 3 seconds.
                introTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }, 1000L, 3000L);
                // Position 2 is the third intro page; reaching it before data has arrived shows
                // the loading dialog.
                if (position == 2 && !dataReady && loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
