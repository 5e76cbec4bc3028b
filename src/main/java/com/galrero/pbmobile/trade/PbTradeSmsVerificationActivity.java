/*
 * Runs an SMS check of the user's phone number before trade login, in one of two modes chosen by
 * the "IsUploadType" intent extra. In down mode the user enters a phone number, asks the server to
 * send a code, then types it back for checking. In up mode the screen generates an 8-character
 * code and shows it with a target number, the user sends it from the SMS app, then asks the server
 * to confirm receipt. Every request goes out through PbJYDataManager under uiId, and replies come
 * back to VerifyHandler, which also serves as uiHandler. A single 15-second Timer guards the
 * pending request. On success the phone number is saved to preferences and the screen closes.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbTimeButton;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.uimanager.data.PbJYDataManager;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PbTradeSmsVerificationActivity extends PbBaseActivity implements View.OnClickListener
{
    /**
     * Built at field initialisation, so it exists before onPreCreated hands it to uiHandler for
     * server replies.
     */
    private final VerifyHandler handler = new VerifyHandler(this);
    private ImageView backButton;
    private TextView titleText;
    private EditText phoneInput;
    private EditText codeInput;
    private PbTimeButton codeButton;
    private Button verifyDownButton;
    private String loginType;
    private boolean uploadType;
    private String phoneNum = "";
    private String verifyCode = "";
    /**
     * Id of the last send-code request. It stays -1 until one is issued and goes back to -1 when
     * that request fails, and checkVerifyCode refuses to run while it is negative.
     */
    private int requestId = -1;
    /**
     * Request ids of the first down-mode check (slot 0) and of its automatic retry (slot 1), used
     * by VerifyHandler to match replies.
     */
    public int[] mRequestCode = new int[2];
    private Button registerUpButton;
    private Button verifyUpButton;
    private TextView messageText;
    private TextView phoneText;
    private String smsNumber;
    /**
     * At most one pending timer. startVerifyTimer cancels the old one before scheduling, and
     * stopVerifyTimer nulls it.
     */
    private Timer verifyTimer;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_sms_verify_activity);
        new ActivityHelper(this).init();
        this.loginType = getIntent().getStringExtra("LoginType");
        this.uploadType = getIntent().getBooleanExtra("IsUploadType",false);
        this.smsNumber = getIntent().getStringExtra("smsnumber");
        // A missing or empty extra falls back to a built-in number, so up mode always has a
        // recipient to show and message.
        if(TextUtils.isEmpty(smsNumber)) {
            smsNumber = "95551530000";
        }
        this.uiId = 802006;
        this.uiHandler = handler;
        updatePageName();
    }

    private void updatePageName()
    {
        this.titleText = ((TextView) findViewById(R.id.tv_public_head_middle_name));
        this.titleText.setVisibility(View.VISIBLE);
        this.titleText.setText("交易注册");
        this.backButton = ((ImageView) findViewById(R.id.img_public_head_left_back));
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);

        // Only one of the two layouts is set up, so fields belonging to the other mode stay null
        // and are never touched by its handlers.
        if(this.uploadType) {
            initUpViews();
        } else {
            initDownViews();
        }
    }

    private void initDownViews() {
        findViewById(R.id.ll_smsverify_down_type).setVisibility(View.VISIBLE);
        this.phoneInput = ((EditText) findViewById(R.id.edit_register_phonenum));
        this.codeInput = ((EditText) findViewById(R.id.edit_register_yzm));
        this.codeButton = ((PbTimeButton) findViewById(R.id.btn_register_hqyzm));
        // Passes the countdown captions and a 60000 ms length to the button that requests a code.
        this.codeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLength(60000L);
        this.codeButton.setOnClickListener(this);
        this.verifyDownButton = ((Button) findViewById(R.id.btn_sms_verify_down));
        this.verifyDownButton.setOnClickListener(this);
    }

    private void initUpViews() {
        findViewById(R.id.ll_smsverify_up_type).setVisibility(View.VISIBLE);
        this.registerUpButton = ((Button) findViewById(R.id.btn_sms_register_up));
        this.registerUpButton.setOnClickListener(this);
        this.verifyUpButton = ((Button) findViewById(R.id.btn_sms_verify_up));
        this.verifyUpButton.setOnClickListener(this);
        this.messageText = ((TextView) findViewById(R.id.yhmsg));
        this.phoneText = ((TextView) findViewById(R.id.yhphone));
        showPhoneAndCode();
    }

    private void showPhoneAndCode() {
        phoneText.setText(this.smsNumber);
        // The code is generated once when the up view is built and kept in verifyCode. The SMS
        // body, the server check and the reply comparison all use this same value.
        verifyCode = generateVerifyCode();
        messageText.setText(verifyCode);
    }

    private String generateVerifyCode() {
        // Six digits from SecureRandom, then two more characters taken from the identity hash of
        // the string. For example, digits "483920" with hash 123456789 gives "48392089". A hash of
        // a single character falls back to two more random digits, so the result is 8 characters
        // either way.
        Random random = new SecureRandom();
        String code_num = new String();
        for (int i = 0; i < 6; i++) {
            code_num += (random.nextInt( 10));
        }

        String idntityCodeStr = String.valueOf(System.identityHashCode(code_num));
        int len = idntityCodeStr.length();
        if(len >= 2){
            code_num += idntityCodeStr.substring(len-2,len);
        } else {
            for(int i = 0; i < 2; i++) {
                code_num += (random.nextInt( 10));
            }
        }
        return code_num;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any pending timeout or retry so it cannot fire a dialog or a request after the
        // screen is left.
        stopVerifyTimer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.btn_register_hqyzm) {
            requestSmsCode();
        } else if (id == R.id.btn_sms_verify_down) {
            checkVerifyCode(false);
        } else if (id == R.id.btn_sms_register_up) {
            openSmsApp();
        } else if (id == R.id.btn_sms_verify_up) {
            checkVerifyCodeUp();
        }
    }

    private void requestSmsCode() {
        // Cleared first so that an empty phone number leaves no earlier id usable for checking.
        this.requestId = -1;
        this.phoneNum = this.phoneInput.getText().toString();
        if (!TextUtils.isEmpty(this.phoneNum)) {
            this.codeButton.setWorkFlag(true);
            // The timer is armed before the request, and the 6403 reply branch stops it. With no
            // reply within 15 s, a timeout dialog is shown.
            startVerifyTimer(false);
            this.requestId = PbJYDataManager.getInstance().Request_GetSMSVerifyCode(this.uiId, this.uiId, this.phoneNum, this.loginType);
        } else {
            this.codeButton.setWorkFlag(false);
            showMessageDialog("手机号码不能为空，请重新输入！");
        }
    }

    //上行
    private void checkVerifyCodeUp(){
        startVerifyTimer(false);
        this.requestId = PbJYDataManager.getInstance().Request_CheckSMSVerifyCodeUp(this.uiId, this.uiId,this.verifyCode, this.loginType);
        // A negative id means the request was not sent, so the timer is cancelled to avoid a
        // second, timeout dialog on top of the failure dialog.
        if (this.requestId < 0) {
            stopVerifyTimer();
            showMessageDialog("交易连接失败");
        }
    }

    //下行验证码和验证
    private void checkVerifyCode(boolean isAgain) {
        // Both fields are read again on each call, including the timed retry, so edits made in
        // between are the values sent.
        this.phoneNum = this.phoneInput.getText().toString();
        this.verifyCode = this.codeInput.getText().toString();
        if ((TextUtils.isEmpty(this.phoneNum)) || (TextUtils.isEmpty(this.verifyCode))) {
            showMessageDialog("手机号码或验证码不能为空，请重新输入！");
        } else {
            if (this.requestId >= 0) {
                if (!isAgain){
                    // The first check arms a timer that, after 15 s without a reply, runs this
                    // method again with isAgain true. That retry stores its id in slot 1, passes 1
                    // as the last argument, and arms only a plain timeout, so at most one retry
                    // happens.
                    startVerifyTimer(true);
                    this.mRequestCode[0] = PbJYDataManager.getInstance().Request_CheckSMSVerifyCode(this.requestId, this.uiId, this.uiId, this.phoneNum, this.verifyCode, 0);
                }else{
                    startVerifyTimer(false);
                    this.mRequestCode[1] = PbJYDataManager.getInstance().Request_CheckSMSVerifyCode(this.requestId, this.uiId, this.uiId, this.phoneNum, this.verifyCode, 1);
                }
            } else {
                showMessageDialog("未获取验证码，请重新点击获取验证码！");
            }
        }
    }

    //上行注册
    private void openSmsApp() {
        // An ACTION_SENDTO with an smsto: URI opens a compose screen addressed to the shown
        // number, and "sms_body" pre-fills it with the generated code. The user still has to send
        // it.
        Uri uri = Uri.parse("smsto:" + phoneText.getText().toString());
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", this.verifyCode);
        startActivity(intent);
    }

    private void showMessageDialog(String message) {
        new AlertDialogBuilder(this).init().setTitle("提示")
                .setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
        {
            // Empty listener. The dialog only shows a notice and has no follow-up action.
            public void onClick(View v) {}
        }).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void showVerifySuccessDialog() {
        new AlertDialogBuilder(this).init().setTitle("提示")
                .setMsg("手机号验证完成").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
        {
            public void onClick(View v) {
                // The phone number is saved and the screen closed only when the user confirms, not
                // when the dialog appears.
                saveLoginPhone();
                finish();
            }
        }).show();
    }

    private void saveLoginPhone() {
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", this.phoneNum);
    }

    private void buildTradeMessage(JSONObject jData) {
        // Handles the reply to the up-mode check. A missing or empty "data" array shows the
        // reply's own "2" text.
        JSONArray datas = (JSONArray) jData.get("data");
        if ((datas == null) || (datas.isEmpty())) {
            String message = (String) jData.get("2");
            showMessageDialog(message);
        } else {
            JSONObject data = (JSONObject) datas.get(0);
            // The first record overwrites phoneNum, which saveLoginPhone stores later. The value
            // under "357" must match the generated code, compared case-insensitively, for success.
            this.phoneNum = data.getAsString("281");
            String verify = data.getAsString("357");
            if (this.verifyCode.equalsIgnoreCase(verify)) {
                showVerifySuccessDialog();
            } else {
                showMessageDialog("验证请求失败,请重新验证");
            }
        }
    }

    public void startVerifyTimer(final boolean checkCode) {
        stopVerifyTimer();
        this.verifyTimer = new Timer();
        // TimerTask runs on the Timer's background thread, so the work is posted to the handler to
        // run on the thread that owns the views. checkCode is captured to choose between a retry
        // and a timeout.
        this.verifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (checkCode) {
                            checkVerifyCode(true);
                        } else{
                            processTimeout();
                        }
                    }
                });
            }
        }, 15000L);
    }

    public void stopVerifyTimer() {
        if (this.verifyTimer != null) {
            this.verifyTimer.cancel();
        }
        this.verifyTimer = null;
    }

    public void processTimeout() {
        showMessageDialog("请求超时");
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. Once it
     * is collected, messages are dropped.
     */
    private static class VerifyHandler extends TradeLoginHandler {
        private final WeakReference<PbTradeSmsVerificationActivity> activityReference;

        public VerifyHandler(PbTradeSmsVerificationActivity activity) {
            this.activityReference = new WeakReference<PbTradeSmsVerificationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PbTradeSmsVerificationActivity activity = activityReference.get();
            if (activity != null) {
                int requestNo;
                int functionNo;
                Bundle data = msg.getData();
                if (data != null) {
                    int moduleId = data.getInt("moduleId");
                    int reservId = data.getInt("reservId");
                    requestNo = data.getInt("requestNO");
                    functionNo = data.getInt("functionNO");
                    JSONObject jData = (JSONObject) data.getSerializable("jData");

                    // Only messages with moduleId 90002, what 1000 and a non-null jData are acted
                    // on. The "1" field, parsed to an int, counts as failure when negative.
                    if (moduleId == 90002) {
                        int nRet = 0;
                        switch (msg.what) {
                            case 1000:
                                if (jData != null) {
                                    String strErr = jData.getAsString("1");
                                    nRet = PbSTD.StringToInt(strErr);
                                    if (functionNo == 6403) {
                                        activity.stopVerifyTimer();
                                        if (nRet < 0) {
                                            // Invalidates the failed send so a later check asks
                                            // the user to request a new code.
                                            activity.requestId = -1;
                                            activity.showMessageDialog("验证码请求失败");
                                        }else{
                                            activity.showToast("验证码已发出，请注意查收");
                                        }
                                    } else if(functionNo == 6404){
                                        // A reply is accepted if it matches either the first check
                                        // or its retry. Both slots are then cleared, so a late
                                        // reply to the other attempt is ignored.
                                        if(activity.mRequestCode[0] == requestNo){
                                            activity.mRequestCode[0] = -1;
                                            activity.mRequestCode[1] = -1;
                                            activity.stopVerifyTimer();
                                            if (nRet < 0) {
                                                activity.showMessageDialog("验证失败,请重新获取验证码");
                                            } else{
                                                activity.showVerifySuccessDialog();
                                            }
                                        }else if(activity.mRequestCode[1] == requestNo){
                                            activity.mRequestCode[0] = -1;
                                            activity.mRequestCode[1] = -1;
                                            activity.stopVerifyTimer();
                                            if (nRet < 0) {
                                                activity.showMessageDialog("验证失败,请重新获取验证码");
                                            } else{
                                                activity.showVerifySuccessDialog();
                                            }
                                        }
                                    } else if(functionNo == 6405){
                                        // The reply body, not nRet, decides the outcome of this
                                        // branch. buildTradeMessage checks the returned code
                                        // itself.
                                        activity.stopVerifyTimer();
                                        activity.buildTradeMessage(jData);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
