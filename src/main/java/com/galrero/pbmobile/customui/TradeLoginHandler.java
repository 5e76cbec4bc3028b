/*
 * Intercepts trade and login messages before normal dispatch, acting on connection timeouts,
 * errors and cloud login results, and returns whether each message should still be passed on.
 * preHandleMessage first hands every message to four trade managers, then switches on msg.what for
 * online timeout, a login reply, send timeouts, connection status, reconnect results and cloud
 * certification results. Reconnects run on a background thread in retryConnect and on a Timer in
 * ReconnectTask; both report back with 2001 messages sent to this handler. cloudLogin sends an
 * HTTP request, and its callbacks hand 2000 messages to this handler's dispatchMessage. The
 * loading dialog, error dialog and reconnect timer are kept in fields that are shared across these
 * paths.
 */
package com.galrero.pbmobile.customui;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.trade.GjsKjfsManager;
import com.galrero.pbmobile.trade.QuickReverseManager;
import com.galrero.pbmobile.trade.ReverseOrderManager;
import com.galrero.pbmobile.trade.risk.TradeRiskChecker;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TradeLoginHandler extends Handler {
    /**
     * Spinner shown during a manual reconnect. dismissLoadingDialog sets it back to null, so the
     * next showReconnectDialog builds a new one on the current top activity.
     */
    private Dialog loadingDialog;

    /**
     * The single connection-error dialog; showConnectError reuses it while it is showing.
     */
    private AlertDialogBuilder messageDialog;
    /**
     * Drives ReconnectTask. Starting a new reconnect, or receiving a successful 6011 reply,
     * cancels the previous timer.
     */
    private Timer reconnectTimer;

    /**
     * Cleared when a reconnect result reports a negative err.
     */
    private boolean reconnecting = false;

    //拦截登录和重连
    public boolean preHandleMessage(Message msg) {
        // These four run for every message, including ones without a Bundle and ones this method
        // goes on to consume.
        TradeRiskChecker.getInstance().handleTradeMessage(msg);
        QuickReverseManager.getInstance().handleMessage(msg);
        GjsKjfsManager.getInstance().handleMessage(msg);
        ReverseOrderManager.getInstance().handleMessage(msg);

        // The result stays true by default and when there is no Bundle. A case sets it to false
        // when it has consumed the message.
        boolean isPost = true;
        Bundle bundle = msg.getData();

        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a case that does not use a key simply
            // sees 0.
            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            PbLog.d(TradeLoginHandler.class.getSimpleName(), "preHandleMessage:" + reservId);
            int owner = bundle.getInt("owner");
            int recver = bundle.getInt("recver");
            int functionNo = bundle.getInt("functionNO");

            switch (msg.what) {
                // Online-time timeout: it is consumed only when the top page is in the
                // isPageNoLoginRequired list; otherwise it passes on untouched.
                case 504: {
                    if (isPageNoLoginRequired(PbUIManager.getInstance().getTopPageId())) {
                        showOnlineTimeout();
                        isPost = false;
                    }
                }
                break;
                // Only a 6011 reply is intercepted, and only when the top page is not 802002;
                // every other 1000 message keeps isPost true.
                case 1000:
                    if (functionNo == 6011 && PbUIManager.getInstance().getTopPageId() != 802002) {
                        JSONObject jData = (JSONObject) bundle.get("jData");
                        if (jData != null) {
                            // Key "1" of jData is parsed to an int, and zero or above counts as
                            // success. For example, "0" stops the reconnect timer and sends the
                            // 6040 query, while "-1" shows the failure toast; both paths hide the
                            // loading dialog.
                            int error = PbSTD.StringToInt(jData.getAsString("1"));
                            if (0 <= error) {
                                int cid = bundle.getInt("reservId");
                                // Cancelling here stops a pending ReconnectTask, so its 20-tick
                                // timeout cannot report a failure after the login has succeeded.
                                if (reconnectTimer != null) {
                                    reconnectTimer.cancel();
                                }

                                // The cid is removed from the global data before the follow-up
                                // 6040 query is issued with the same owner, recver and reservId.
                                PbGlobalData.getInstance().removeCid(cid);

                                PbJYDataManager.getInstance().Request_ListQuery(6040, owner, recver, reservId, "");

                                dismissLoadingDialog();
                            } else {
                                Toast.makeText(ActivityStack.getInstance().getTopActivity(), "登陆失败", Toast.LENGTH_LONG).show();
                                dismissLoadingDialog();
                            }
                            isPost = false;
                        } else {
                            // A 6011 reply without jData is passed on.
                            isPost = true;
                        }
                    }
                    break;
                // Send timeout: for moduleId 90002 the cid is kept and the error dialog is shown.
                // Any other module is consumed silently, as long as the top page is not 802002.
                case 1003: {
                    Bundle data = msg.getData();
                    int topPageId = PbUIManager.getInstance().getTopPageId();
                    if (topPageId != 802002) {
                        if (data != null) {
                            if (90002 == moduleId) {
                                PbGlobalData.getInstance().keepCidForJY(reservId);
                                showConnectError(owner, recver, reservId, "交易发送数据超时");
                            }
                            isPost = false;
                        }
                    }
                }
                break;
                // Connection status: a negative status for module 90002 keeps the cid. Status -1,
                // -2 or -3 starts an automatic retry of three attempts per cid and leaves the
                // message to be passed on. Any other negative code, e.g. -7, shows the error
                // dialog and consumes the message.
                case 1004: {
                    Bundle data = msg.getData();
                    int errorCode = bundle.getInt("status");
                    int topPageId = PbUIManager.getInstance().getTopPageId();

                    if (topPageId != 802002) {
                        if (data != null) {
                            if (90002 == moduleId && 0 > errorCode) {
                                PbGlobalData.getInstance().keepCidForJY(reservId);

                                if (errorCode == -1 ||
                                        errorCode == -2 ||
                                        errorCode == -3) {
                                    retryConnect(owner, recver, 3);
                                } else if (0 > errorCode) {
                                    showConnectError(owner, recver, reservId, "交易连接出错");
                                    isPost = false;
                                }
                            }
                        }
                    }
                }
                break;
                // Reconnect result from retryConnect or ReconnectTask. A negative err keeps the
                // cid and shows the error dialog; zero or above does nothing more. In both cases
                // the message is consumed.
                case 2001:
                    int err = bundle.getInt("err");
                    if (err < 0) {
                        reconnecting = false;
                        PbLog.d(TradeLoginHandler.class.getSimpleName(), "err:" + reservId);
                        PbGlobalData.getInstance().keepCidForJY(reservId);
                        showConnectError(owner, recver, reservId, "交易连接出错");
                    }
                    isPost = false;
                    break;
                // Cloud certification result, always consumed. A guest login just reconnects the
                // quote service. Otherwise a negative err shows a dialog whose one button calls
                // PbH5Utils.reboot, while a missing or non-negative err runs cloudLogin again with
                // the stored credentials.
                case 2000:
                    JSONObject jData_error = (JSONObject) bundle.getSerializable("jData");

                    if (PbGlobalData.getInstance().isGuestLogin()) {
                        CloudCertifyManager.getInstance().connectHQService(false);
                    } else if (jData_error != null && !jData_error.isEmpty()) {
                        String showText = jData_error.getAsString("data");
                        Number err_type = jData_error.getAsNumber("err");
                        // A missing err counts as 0, which takes the cloudLogin branch. Messages
                        // built by cloudLogin always carry err -1, so they lead to the dialog and
                        // not to another login attempt.
                        int err_value = err_type != null ? err_type.intValue() : 0;
                        if (showText == null) showText = "";

                        if (err_value < 0) {
                            new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity()).builder().setTitle("提示").setMsg(showText).setCancelable(false).setCanceledOnTouchOutside(false).setNegativeButton("重新认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The reboot runs on this handler's thread, 500 ms after the
                                    // tap.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PbH5Utils.reboot(ActivityStack.getInstance().getTopActivity());
                                        }
                                    }, 500);
                                }
                            }).show();
                        } else {
                            cloudLogin(PbGlobalData.getInstance().getLoginName(), PbGlobalData.getInstance().getLoginType(), PbGlobalData.getInstance().getLoginPwd());
                        }
                    }
                    isPost = false;
                    break;

            }
        }
        return isPost;
    }

    /**
     * On a new thread, for each cid in the kept JY list, calls reconnectConnect up to count times.
     * It sleeps 100 ms after each negative return and stops at the first non-negative one. After a
     * fixed 5 s wait it sends the last reqid as a 2001 result, addressed to the first cid still
     * listed. For example, count 3 with two cids that always fail gives 6 calls, 600 ms of sleeps,
     * then a 2001 with a negative err.
     */
    private void retryConnect(final int owner, final int recver, final int count) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the list is empty at the start.
                int reqid = 0;

                ArrayList<Integer> jyCidArray = PbGlobalData.getInstance().getJYCidArray();
                for (int nCounter = 0; nCounter < jyCidArray.size(); nCounter++) {
                    int cid = jyCidArray.get(nCounter).intValue();
                    for (int i = 0; i < count; i++) {
                        reqid = PbJYDataManager.getInstance().reconnectConnect(owner, recver, cid);
                        if (reqid < 0) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                        } else {
                            break;
                        }
                    }
                }

                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                }

                // The list is read again after the pause; if it has become empty, no result is
                // sent at all.
                ArrayList<Integer> jyCidArray2 = PbGlobalData.getInstance().getJYCidArray();
                if (jyCidArray2.size() > 0) {
                    sendConnectResult(reqid, owner, recver, jyCidArray2.get(0));
                }
            }
        }).start();
    }

    /**
     * Packs a 2001 message with the keys preHandleMessage reads and queues it with sendMessage.
     * The retry thread and the timer thread call it, and the message is handled on this handler's
     * looper.
     */
    public void sendConnectResult(int err, int owner, int recver, int reservId) {
        Message msg = obtainMessage();
        msg.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", err);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("reservId", reservId);
        msg.setData(bundle);
        sendMessage(msg);
    }

    /**
     * Shows a non-cancelable loading dialog and restarts the watchdog: any earlier timer is
     * cancelled, and a new ReconnectTask first runs after 1 s, then every 1 s.
     */
    protected void showReconnectDialog(int owner, int recver, int reservId) {
        dismissLoadingDialog();

        // An existing dialog is reused only when it was not showing, because dismissLoadingDialog
        // clears only a dialog that is showing.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new ReconnectTask(reconnectTimer, owner, recver, reservId), 1 * 1000, 1 * 1000);
    }

    /**
     * Does nothing unless the dialog is showing; otherwise it cancels it, dismisses it and drops
     * the reference.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Per-second watchdog for a manual reconnect. If cids are still kept at tick 20, it reports
     * failure with err -1 for its reservId. As soon as the kept list is empty, it reports err 0
     * with reservId 0. Either way it hides the loading dialog and cancels its own timer.
     */
    class ReconnectTask extends TimerTask {
        int tickCount = 0;
        Timer timer;
        int ownerId;
        int recverId;
        int reservId;

        public ReconnectTask(Timer timer, int owner, int recver, int reservId) {
            this.timer = timer;
            this.ownerId = owner;
            this.recverId = recver;
            this.reservId = reservId;
        }

        @Override
        public void run() {
            // Fixed at -1; it is both logged and sent as the failure code.
            int status = -1;

            tickCount++;

            int openCid = PbGlobalData.getInstance().getJYCidArray().size();
            // With cids left, this fires on the 20th run, about 20 s after scheduling.
            if (openCid > 0 && tickCount >= 20) {
                // 20秒后重连失败
                PbLog.d(TradeLoginHandler.class.getSimpleName(), "dispatchNetMsg:" + status);
                // Dialog calls are posted to the handler because run executes on the Timer's own
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
                sendConnectResult(status, ownerId, recverId, reservId);

                timer.cancel();
            } else if (PbGlobalData.getInstance().getJYCidArray().size() == 0) {
                // An empty kept list is reported as err 0, which case 2001 consumes without
                // further action.
                post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });

                sendConnectResult(0, ownerId, recverId, 0);

                timer.cancel();
            }
        }
    }

    /**
     * Posts the login form to the cloud certification URL. The outcome arrives only through 2000
     * messages given to dispatchMessage, or, on success, by connecting the quote service. The
     * returned -1 is constant and says nothing about the result.
     */
    private int cloudLogin(String loginName, final int loginType, String pwd) {
        PbAsyncHttpClient client = new PbAsyncHttpClient();

        PbRequestParams params = new PbRequestParams();

        String tempStr;

        String versionName = PbGlobalData.getInstance().getAppVersion();
        String version;
        if (versionName != null && !versionName.isEmpty()) {
            version = versionName;
        } else {
            version = "1.0.0.0";
        }

        tempStr = PbGlobalData.getInstance().getPoboNumber();
        if (tempStr != null && !tempStr.isEmpty()) {
            params.put("poboNumber", tempStr);
        } else {
            params.put("poboNumber", "123");
        }

        params.put("loginName", loginName);
        params.put("loginType", PbSTD.IntToString(loginType));
        params.put("pwd", pwd);
        tempStr = PbGlobalData.getInstance().getJGID();
        params.put("orgNumber", tempStr);

        tempStr = PbGlobalData.getInstance().getLocalIpAddress();
        params.put("deviceId", tempStr);

        tempStr = PbGlobalData.getInstance().getAndroidInfo();
        params.put("OS", tempStr);

        params.put("version", version);
        client.post(PbGlobalData.getInstance().getCloudCertifyURL(), params, new PbAsyncHttpResponseHandler() {
            // Text placed in the data key of the error message built after the nested blocks.
            String resultMessage = "";

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // A null or empty body ends the callback without sending any 2000 message.
                if (response == null || response.isEmpty()) {
                    return;
                }

                try {
                    // A result that is not a JSONObject throws ClassCastException into the catch
                    // below; a null result is handled by the first check.
                    JSONObject loginRsp = (JSONObject) JSONValue.parse(response);

                    // The do/while(false) blocks act as breakable scopes. Any break falls through
                    // to a 2000 message carrying err -1 and resultMessage.
                    do {
                        if (null == loginRsp) {
                            resultMessage = "服务器返回数据格式错误！";
                            break;
                        }

                        do {
                            JSONObject loginInfo = (JSONObject) loginRsp.get("loginUser");
                            if (null == loginInfo) {
                                resultMessage = "服务器返回数据格式错误！";
                                break;
                            }

                            // A missing returnFlag leaves flag null, so intValue throws and the
                            // catch reports the format error.
                            Number flag = loginInfo.getAsNumber("returnFlag");
                            int returnFlag = flag.intValue();
                            String token = loginInfo.getAsString("token");

                            do {
                                // Rejected login: returnFlag is not 0 or the token is empty. The
                                // message built here carries only err -1 with no data key, so case
                                // 2000 shows an empty text in its dialog.
                                if (returnFlag != 0 || null == token || token.isEmpty()) {
                                    resultMessage = loginInfo.getAsString("loginName");

                                    Message msg = TradeLoginHandler.this.obtainMessage();
                                    msg.what = 2000;
                                    Bundle bundle = new Bundle();
                                    JSONObject jData_error = new JSONObject();
                                    jData_error.put("err", -1);
                                    bundle.putSerializable("jData", jData_error);
                                    msg.setData(bundle);
                                    // dispatchMessage handles the message at once on the calling
                                    // thread rather than queueing it.
                                    TradeLoginHandler.this.dispatchMessage(msg);
                                    return;
                                }

                                // On success the token info is stored before the quote service is
                                // connected, and no 2000 message is sent.
                                PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginInfo);

                                resultMessage = "认证成功！";

                                CloudCertifyManager.getInstance().connectHQService(true);

                                return;
                            } while (false);
                        } while (false);

                        // Reached only after the loginUser check breaks out; it leaves the outer
                        // block so the format error below is sent.
                        break;
                    } while (false);

                    // Both format-error breaks end here, sending err -1 with resultMessage as
                    // data.
                    Message msg = TradeLoginHandler.this.obtainMessage();
                    msg.what = 2000;
                    Bundle bundle = new Bundle();
                    JSONObject jData_error = new JSONObject();
                    jData_error.put("data", resultMessage);
                    jData_error.put("err", -1);
                    bundle.putSerializable("jData", jData_error);
                    msg.setData(bundle);
                    TradeLoginHandler.this.dispatchMessage(msg);
                } catch (Exception e) {
                    // Any exception while reading the response, such as a bad cast or a missing
                    // returnFlag, sends the same format error.
                    resultMessage = "服务器返回数据格式错误！";

                    Message msg = TradeLoginHandler.this.obtainMessage();
                    msg.what = 2000;
                    Bundle bundle = new Bundle();
                    JSONObject jData_error = new JSONObject();
                    jData_error.put("data", resultMessage);
                    jData_error.put("err", -1);
                    bundle.putSerializable("jData", jData_error);
                    msg.setData(bundle);
                    TradeLoginHandler.this.dispatchMessage(msg);

                    return;
                }
            }

            // A request failure sends a fixed failure text with err -1.
            @Override
            public void onFailure(Throwable error) {
                Message msg = TradeLoginHandler.this.obtainMessage();
                msg.what = 2000;
                Bundle bundle = new Bundle();
                JSONObject jData_error = new JSONObject();
                jData_error.put("data", "认证失败！");
                jData_error.put("err", -1);
                bundle.putSerializable("jData", jData_error);
                msg.setData(bundle);
                TradeLoginHandler.this.dispatchMessage(msg);
            }
        });

        return -1;
    }


    /**
     * Keeps a single error dialog. While it is showing, only its text is updated. Its buttons keep
     * the owner, recver and reservId from the call that built it.
     */
    protected void showConnectError(final int owner, final int recver, final int reservId, String text) {
        dismissLoadingDialog();

        // A dialog that exists but was closed is dropped and rebuilt, so its buttons take the ids
        // of this call.
        if (messageDialog == null || !messageDialog.isShowing()) {
            messageDialog = null;
            if (messageDialog == null) {
                messageDialog = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity()).builder().setTitle("提示").setMsg(text).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("重新连接",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts the 20 s watchdog and a single-attempt retry per cid;
                                // both report back through 2001 messages.
                                showReconnectDialog(owner, recver, reservId);
                                retryConnect(owner, recver, 1);
                            }
                        }).setNegativeButton("退出登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the dialog's cid is the current one and the top page is in the
                        // isPageNoLoginRequired list, the current account is logged out and
                        // cleared, and the user leaves the trade page. That means finishing
                        // PbTradeDetailActivity or opening page 802002. Otherwise only that cid is
                        // logged out and removed, with no navigation.
                        if (PbJYDataManager.getInstance().getCurrentCid() == reservId
                                && isPageNoLoginRequired(PbUIManager.getInstance().getTopPageId())) {
                            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                            int cid = PbJYDataManager.getInstance().getCurrentCid();
                            PbJYDataManager.getInstance().logoutAccount(cid);
                            PbJYDataManager.getInstance().clearCurrentCid();
                            PbGlobalData.getInstance().removeCid(cid);
                            if (ActivityStack.getInstance().getTopActivity() instanceof PbTradeDetailActivity) {
                                ActivityStack.getInstance().getTopActivity().finish();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("pageId", 802002);
                                PbUICommand command = new PbUICommand(802002, ActivityStack.getInstance().getTopActivity(), intent, false);
                                PbUIManager.getInstance().execUICommand(command);
                            }
                        } else {
                            PbJYDataManager.getInstance().logoutAccount(reservId);
                            PbGlobalData.getInstance().removeCid(reservId);
                        }

                    }
                });
            }

            messageDialog.show();
        } else if (messageDialog.isShowing()) {
            messageDialog.setMsg(text);
        }
    }

    /**
     * Builds a new dialog on each call. Its one button drops and clears the current cid and leaves
     * the trade page the same way as the logout button, but without calling logoutAccount.
     */
    public void showOnlineTimeout() {
        new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity()).builder().setTitle("提示").setMsg("在线时间超时，请重新登录")
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cid = PbJYDataManager.getInstance().getCurrentCid();
                PbGlobalData.getInstance().removeCid(cid);
                PbJYDataManager.getInstance().clearCurrentCid();

                if (ActivityStack.getInstance().getTopActivity() instanceof PbTradeDetailActivity) {
                    ActivityStack.getInstance().getTopActivity().finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("pageId", 802002);
                    PbUICommand command = new PbUICommand(802002, ActivityStack.getInstance().getTopActivity(), intent, false);
                    PbUIManager.getInstance().execUICommand(command);
                }

            }
        }).show();
    }

    /**
     * A plain membership test over a fixed set of page ids, including 802002. Any id not listed,
     * such as 0, returns false.
     */
    public static boolean isPageNoLoginRequired(int pageId) {
        return pageId == 902000
                || pageId == 802001
                || pageId == 802002
                || pageId == 802003
                || pageId == 802004
                || pageId == 802100
                || pageId == 802101
                || pageId == 802102
                || pageId == 902103
                || pageId == 902104
                || pageId == 902105
                || pageId == 902106
                || pageId == 902107
                || pageId == 802200
                || pageId == 802201
                || pageId == 902202
                || pageId == 902203
                || pageId == 802204
                || pageId == 902205
                || pageId == 902206
                || pageId == 802207
                || pageId == 802208
                || pageId == 802300
                || pageId == 802301
                || pageId == 902302
                || pageId == 902303
                || pageId == 902304
                || pageId == 902305
                || pageId == 902306
                || pageId == 902307
                || pageId == 902308
                || pageId == 802310
                || pageId == 802311
                || pageId == 802400
                || pageId == 802401
                || pageId == 802500
                || pageId == 802501
                || pageId == 802502
                || pageId == 802503
                || pageId == 802504
                || pageId == 802505
                || pageId == 802506
                || pageId == 802507
                || pageId == 902508
                || pageId == 902509
                || pageId == 902510
                || pageId == 902511
                || pageId == 902512
                || pageId == 902513
                || pageId == 802150
                || pageId == 802151
                || pageId == 802600
                || pageId == 802601
                || pageId == 902602
                || pageId == 902603
                || pageId == 902604
                || pageId == 902605
                || pageId == 902606
                || pageId == 902607
                || pageId == 902608
                || pageId == 902609
                || pageId == 902610
                || pageId == 902611
                || pageId == 802700
                || pageId == 902704
                || pageId == 902703
                || pageId == 902707
                || pageId == 902705
                || pageId == 902702
                || pageId == 802701
                || pageId == 902706;
    }
}
