package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AbcKeyboard;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.AlphabetKeyboard;
import com.galrero.pbmobile.customui.DigitKeyboard2;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import java.util.Calendar;

public class TradeLoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private boolean isSwitchEnabled;
    private String accountHint;

    private EditText currentEdit;
    private int currentCid = -1;

    private LinearLayout layoutPasswordRow;
    private EditText captchaEdit;

    // 软键盘
    public AbcKeyboard symbolKeyboard;
    public AbcKeyboard abcKeyboard;
    public DigitKeyboard2 dynamicPasswordKeyboard;
    public AlphabetKeyboard confirmNoticeDialog;

    private int savedScrollY;
    private int scrollOffset;
    private View rootView;
    private PbUser currentUser;
    private String jygtCode;
    private String businessCategory;
    private String selectedNotice;
    private PbModuleObject tradeModule;
    private boolean accountReady;
    private boolean batchLoaded;
    private boolean commPasswordReady;

    /**
     * This one listener serves all three soft keyboards. Every key edits captchaEdit at its
     * cursor, and the mode keys close one keyboard before showing another, so only one keyboard is
     * visible at a time.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_0:
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_aide: {
                    String buttonText = ((Button) v).getText().toString();
                    // When the field is empty, the key text replaces it and the cursor goes to the
                    // end; otherwise the text is inserted at the selection start and the cursor
                    // moves one place, which assumes each key inserts one character.
                    if (captchaEdit.getText().length() == 0) {
                        captchaEdit.setText(buttonText);
                        captchaEdit.setSelection(captchaEdit.getText().length());
                    } else {
                        if (buttonText != null) {
                            String srcText = captchaEdit.getText().toString();
                            int index = captchaEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, buttonText);
                            captchaEdit.setText(buffer.toString());
                            // For example, with "ab" and the cursor at 1, pressing "x" gives "axb"
                            // with the cursor at 2.
                            Selection.setSelection(captchaEdit.getText(), index + 1);
                        }
                    }
                    break;
                }
                case R.id.digit_btn_add:
                    if (dynamicPasswordKeyboard != null) {
                        dynamicPasswordKeyboard.dismiss();
                    }
                    //显示符号键盘
                    if (confirmNoticeDialog == null) {
                        // Each keyboard popup is created once and reused; later shows only rebind
                        // it to captchaEdit.
                        confirmNoticeDialog = new AlphabetKeyboard(hostActivity, keyboardClickListener, captchaEdit);
                        bindPopupCallback(confirmNoticeDialog);
                    } else {
                        confirmNoticeDialog.setEditText(captchaEdit);
                    }
                    confirmNoticeDialog.setOutsideTouchable(true);
                    // Non-focusable popups leave focus and the cursor in the edit field, so
                    // inserts keep landing at the selection start.
                    confirmNoticeDialog.setFocusable(false);
                    confirmNoticeDialog.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.digit_btn_delete: {
                    // 退格
                    if (captchaEdit.getText().length() > 0) {
                        String srcText = captchaEdit.getText().toString();
                        int index = captchaEdit.getSelectionStart();
                        // Backspace at position 0 does nothing; otherwise it removes the character
                        // before the cursor, for example "abc" with the cursor at 2 becomes "ac"
                        // with the cursor at 1.
                        if (index > 0) {
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.delete(index - 1, index);
                            captchaEdit.setText(buffer.toString());
                            Selection.setSelection(captchaEdit.getText(), index - 1);
                        }
                    }
                    break;
                }
                case R.id.digit_btn_abc:
                    if (dynamicPasswordKeyboard != null) {
                        dynamicPasswordKeyboard.dismiss();
                    }
                    //显示ABC键盘
                    if (abcKeyboard == null) {
                        abcKeyboard = new AbcKeyboard(hostActivity, keyboardClickListener, captchaEdit);
                        bindPopupCallback(abcKeyboard);
                    } else {
                        abcKeyboard.setEditText(captchaEdit);
                    }
                    abcKeyboard.setOutsideTouchable(true);
                    abcKeyboard.setFocusable(false);
                    abcKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.digit_btn_Space:
                    if (captchaEdit.getText().length() == 0) {
                        captchaEdit.setText(" ");
                        captchaEdit.setSelection(captchaEdit.getText().length());
                    } else {
                        if (" " != null || " " == " ") {
                            String srcText = captchaEdit.getText().toString();
                            int index = captchaEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, " ");
                            captchaEdit.setText(buffer.toString());
                            if (" " == "") {
                                Selection.setSelection(captchaEdit.getText(), index);
                            } else {
                                Selection.setSelection(captchaEdit.getText(), index + 1);
                            }
                        }
                    }
                    break;
                case R.id.btn_zm_q:
                case R.id.btn_zm_w:
                case R.id.btn_zm_e:
                case R.id.btn_zm_r:
                case R.id.btn_zm_t:
                case R.id.btn_zm_y:
                case R.id.btn_zm_u:
                case R.id.btn_zm_i:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_a:
                case R.id.btn_zm_s:
                case R.id.btn_zm_d:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_z:
                case R.id.btn_zm_x:
                case R.id.btn_zm_c:
                case R.id.btn_zm_v:
                case R.id.btn_zm_b:
                case R.id.btn_zm_n:
                case R.id.btn_zm_m: {

                    String buttonText = ((Button) v).getText().toString();
                    if (captchaEdit.getText().length() == 0) {
                        captchaEdit.setText(buttonText);
                        captchaEdit.setSelection(captchaEdit.getText().length());
                    } else {
                        if (buttonText != null) {
                            String srcText = captchaEdit.getText().toString();
                            int index = captchaEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, buttonText);
                            captchaEdit.setText(buffer.toString());
                            Selection.setSelection(captchaEdit.getText(), index + 1);
                        }
                    }
                    break;
                }
                case R.id.btn_zm_ABC:
                    if (abcKeyboard != null) {
                        abcKeyboard.dismiss();
                    }
                    //弹出新的键盘
                    if (confirmNoticeDialog == null) {
                        confirmNoticeDialog = new AlphabetKeyboard(hostActivity, keyboardClickListener, captchaEdit);
                        bindPopupCallback(confirmNoticeDialog);
                    } else {
                        confirmNoticeDialog.setEditText(captchaEdit);
                    }
                    confirmNoticeDialog.setOutsideTouchable(true);
                    confirmNoticeDialog.setFocusable(false);
                    confirmNoticeDialog.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.zm_btn_delete: {
                    //退格
                    if (captchaEdit.getText().length() > 0) {
                        String srcText = captchaEdit.getText().toString();
                        int index = captchaEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.delete(index - 1, index);
                            captchaEdit.setText(buffer.toString());
                            Selection.setSelection(captchaEdit.getText(), index - 1);
                        }
                    }
                }
                break;
                case R.id.btn_zm_123:
                    if (abcKeyboard != null) {
                        abcKeyboard.dismiss();
                    }
                    //显示数字键盘
                    if (dynamicPasswordKeyboard == null) {
                        dynamicPasswordKeyboard = new DigitKeyboard2(hostActivity, keyboardClickListener, captchaEdit);
                        bindPopupCallback(dynamicPasswordKeyboard);
                    } else {
                        dynamicPasswordKeyboard.setEditText(captchaEdit);
                    }

                    dynamicPasswordKeyboard.setOutsideTouchable(true);
                    dynamicPasswordKeyboard.setFocusable(false);
                    dynamicPasswordKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.zm_btn_finish:
                    // abcKeyboard is only shown from this listener's mode keys, so its finish key
                    // is reached only after it was created.
                    abcKeyboard.dismiss();

                    break;
                case R.id.digit_btn_finish:
                    dynamicPasswordKeyboard.dismiss();
                    break;
                case R.id.zm_btn_space:
                    if (captchaEdit.getText().length() == 0) {
                        captchaEdit.setText(" ");
                        captchaEdit.setSelection(captchaEdit.getText().length());
                    } else {
                        if (" " != null || " " == " ") {
                            String srcText = captchaEdit.getText().toString();
                            int index = captchaEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, " ");
                            captchaEdit.setText(buffer.toString());
                            if (" " == "") {
                                Selection.setSelection(captchaEdit.getText(), index);
                            } else {
                                Selection.setSelection(captchaEdit.getText(), index + 1);
                            }
                        }
                    }
                    break;
                case R.id.fh_btn_finish:

                    confirmNoticeDialog.dismiss();
                    break;
                case R.id.fh_btn_space:
                    if (captchaEdit.getText().length() == 0) {
                        captchaEdit.setText(" ");
                        captchaEdit.setSelection(captchaEdit.getText().length());
                    } else {
                        if (" " != null || " " == " ") {
                            String srcText = captchaEdit.getText().toString();
                            int index = captchaEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, " ");
                            captchaEdit.setText(buffer.toString());
                            if (" " == "") {
                                Selection.setSelection(captchaEdit.getText(), index);
                            } else {
                                Selection.setSelection(captchaEdit.getText(), index + 1);
                            }
                        }
                    }
                    break;
                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2: {
                    String buttonText = ((Button) v).getText().toString();
                    if (captchaEdit.getText().length() == 0) {
                        captchaEdit.setText(buttonText);
                        captchaEdit.setSelection(captchaEdit.getText().length());
                    } else {
                        if (buttonText != null) {
                            String srcText = captchaEdit.getText().toString();
                            int index = captchaEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, buttonText);
                            captchaEdit.setText(buffer.toString());
                            Selection.setSelection(captchaEdit.getText(), index + 1);
                        }
                    }
                    break;
                }
                case R.id.btn_fh_ABC:
                    if (confirmNoticeDialog != null) {
                        confirmNoticeDialog.dismiss();
                    }
                    //显示ABC键盘
                    if (abcKeyboard == null) {
                        abcKeyboard = new AbcKeyboard(hostActivity, keyboardClickListener, captchaEdit);
                        bindPopupCallback(abcKeyboard);
                    } else {
                        abcKeyboard.setEditText(captchaEdit);
                    }
                    abcKeyboard.setOutsideTouchable(true);
                    abcKeyboard.setFocusable(false);
                    abcKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.fh_btn_delete: {
                    //退格
                    if (captchaEdit.getText().length() > 0) {
                        String srcText = captchaEdit.getText().toString();
                        int index = captchaEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.delete(index - 1, index);
                            captchaEdit.setText(buffer.toString());
                            Selection.setSelection(captchaEdit.getText(), index - 1);
                        }
                    }
                }
                break;
                case R.id.btn_fh_123: {
                    if (confirmNoticeDialog != null) {
                        confirmNoticeDialog.dismiss();
                    }
                    //显示数字键盘
                    if (dynamicPasswordKeyboard == null) {
                        dynamicPasswordKeyboard = new DigitKeyboard2(hostActivity, keyboardClickListener, captchaEdit);
                        bindPopupCallback(dynamicPasswordKeyboard);
                    } else {
                        dynamicPasswordKeyboard.setEditText(captchaEdit);
                    }

                    dynamicPasswordKeyboard.setOutsideTouchable(true);
                    dynamicPasswordKeyboard.setFocusable(false);
                    dynamicPasswordKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * This scrolls the password row to the current offset, for use when an edit field needs room
     * to stay visible.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            layoutPasswordRow.scrollTo(0, scrollOffset);
        }
    };
    /**
     * This resets the scroll offset and the active field, then restores the saved scroll position
     * of the password row.
     */
    private final Runnable hideDropdownTask = new Runnable() {
        @Override
        public void run() {
            scrollOffset = 0;
            currentEdit = null;
            layoutPasswordRow.scrollTo(0, savedScrollY);
        }
    };

    private void startLogin(
            final int cid,
            final int serviceId,
            final String user,
            final String pwd,
            final String smsCode,
            final String otp,
            final String captcha,
            final String smsType,
            final int jylx,
            final String loginType) {
        final PbTradeRequestService tradeRequest = (PbTradeRequestService) tradeModule.mModuleObj;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int wtResult = tradeRequest.WTLogin(cid, serviceId, user.getBytes(), pwd.getBytes(), smsCode.getBytes(), otp.getBytes(), jylx, loginType);
                // WTLogin returns a connection id on success and a negative value when the request
                // could not be sent; only a non-negative result stores the pending user and the
                // id.
                if (wtResult >= 0) {
                    //请求发送成功，暂存登录用户
                    currentUser = new PbUser(user, pwd, smsCode, captcha, smsType);
                }
                // Failure handling runs on the handler's thread rather than this worker thread, so
                // the flags, the timer and the message are all touched from one place.
                if (wtResult < 0) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetRequestFlags();
                            startAccountOpenFallback();
                            cancelTimeoutTimer();
                            showMessage("连接失败，请检查网络!");
                        }
                    });
                } else {
                    // currentCid is written from this worker thread and later compared against the
                    // uiid of every reply, so replies that arrive for an older or different
                    // connection are dropped.
                    currentCid = wtResult;
                }
            }
        });
        thread.start();
    }

    private void handleLoginResult(JSONObject json, int uiid) {
        // Only the reply for the connection started by this fragment is handled; a reply carrying
        // any other id is ignored.
        if (currentCid != uiid) {
            return;
        }
        // A reply with no body, or one that arrives after the pending user was cleared, does
        // nothing, so a repeated reply cannot register the same account twice.
        if (json == null || currentUser == null) {
            return;
        }
        PbTradeData tradeData = new PbTradeData(tradeModule);
        tradeData.mReconnected = false;
        //解析登录应答数据
        JSONArray result = (JSONArray) json.get("data");
        // The login fields are read from the first record of the "data" array; when the array is
        // empty, no trade data is stored and accountReady stays false, but the follow-up queries
        // below are still sent.
        if ((result != null) && (!result.isEmpty())) {
            JSONObject recordData = (JSONObject) result.get(0);
            tradeData.zjzh = recordData.getAsString("51");
            tradeData.session = recordData.getAsString("4");
            tradeData.last_trade_date = recordData.getAsString("76");
            tradeData.trade_date = recordData.getAsString("75");
            tradeData.cid = uiid;
            tradeData.setKhmc(recordData.getAsString("74"));
            // A missing or non-numeric "688" field goes through PbSTD.StringToInt rather than
            // being parsed directly here.
            tradeData.setZTMS(PbSTD.StringToInt(recordData.getAsString("688")));
            tradeData.mJYGT = jygtCode;

            currentUser.setCid(uiid);
            currentUser.setXwlb(businessCategory);

            String strLoginList = PbJYDataManager.getInstance().getLoginList();
            // The login list gives the server address for this connection; when the list is empty,
            // the user is stored without a trade server address.
            if (!strLoginList.isEmpty()) {
                try {
                    //获取到登录列表
                    JSONObject accInfoJson = (JSONObject) JSONValue.parse(strLoginList);
                    if (accInfoJson != null) {
                        int count = accInfoJson.getAsNumber("Count").intValue();
                        // A Count of zero or less returns from the whole method, not just this
                        // block, so the user is not registered, no follow-up query is sent and
                        // currentUser is not cleared.
                        if (count <= 0) {
                            return;
                        }
                        JSONArray list = (JSONArray) accInfoJson.get("Accinfo");
                        if (list != null && !list.isEmpty()) {
                            for (int index = 0; index < list.size(); index++) {
                                JSONObject jsonobj = (JSONObject) list.get(index);
                                int jsonCid = jsonobj.getAsNumber("CID").intValue();
                                // Entries are matched on CID against currentCid, and the first
                                // match wins, so with duplicate CIDs only the first address is
                                // used.
                                if (jsonCid == currentCid) {
                                    selectedNotice = jsonobj.getAsString("ServiceIP") + ":" + jsonobj.getAsString("Port");
                                    currentUser.setTradeServerIP(selectedNotice);
                                    accountHint.equals("70e");
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The user and trade data are registered under the reply's uiid, which equals
            // currentCid because of the check at the top.
            PbJYDataManager.getInstance().addUserAndTradeData(currentUser, tradeData, uiid);

            if (recordData != null && recordData.size() > 0) {
                // Field "81" holds an optional notice; the dialog can only be closed through its
                // button, which does nothing more than close it.
                String msg = recordData.getAsString("81");
                if (msg != null && !msg.isEmpty()) {
                    new AlertDialogBuilder(hostActivity)
                            .builder()
                            .setTitle("提示")
                            .setMsg(msg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
            }
            accountReady = true;
        }

        // 按登录类型发送后续请求
        String jylx = currentUser.getLoginType();
        // The follow-up request depends on the login type: "8" asks for the batch result, "6" only
        // queries holdings, and "0", "5", "7" and "10" send list query 6040 before the holdings
        // query. Other types send nothing here.
        if (jylx.equalsIgnoreCase("8")) {
            PbJYDataManager.getInstance().Request_LoginOverBat(uiid, 0, "");
        } else if (jylx.equalsIgnoreCase("6")) {
            // 查询持仓股份
            PbJYDataManager.getInstance().Request_HoldStock(uiid, uiId, uiId, null, null);
        } else if (jylx.equalsIgnoreCase("0") || jylx.equalsIgnoreCase("5") ||
                jylx.equalsIgnoreCase("7") || jylx.equalsIgnoreCase("10")) {
            PbJYDataManager.getInstance().Request_ListQuery(6040,
                    uiId, uiId, uiid, "");
            // 查询持仓股份
            PbJYDataManager.getInstance().Request_HoldStock(uiid, uiId, uiId, null, null);
        }

        // 以当天日期（yyyyMMdd）作为查询条件
        Calendar calendar = Calendar.getInstance();
        int iY = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added; the month and day are then padded to two
        // digits, for example 2024, month 3, day 7 gives "20240307".
        int iM = calendar.get(Calendar.MONTH) + 1;
        int iD = calendar.get(Calendar.DAY_OF_MONTH);
        String sM = "" + iM;
        String sD = "" + iD;
        if (iM < 10) {
            sM = "0" + sM;
        }
        if (iD < 10) {
            sD = "0" + sD;
        }
        // The parameter takes the form "248:yyyyMMdd", and query 6071 is sent for every login
        // type.
        String param = String.format("%s:%s", "248", String.format("%d%s%s", iY, sM, sD));
        PbJYDataManager.getInstance().Request_ListQuery(6071,
                uiId, uiId, uiid, param);

        // 清除暂存的登录用户
        currentUser = null;

        // This is sent after every handled reply; the accountReady, batchLoaded and
        // commPasswordReady flags record which parts have completed so far.
        sendLoginReady();
    }

    private void markBatchLoaded(int uiid) {
        // Like the login reply, a batch completion for another connection is ignored.
        if (currentCid != uiid) {
            return;
        }
        batchLoaded = true;
        sendLoginReady();
    }

    private void markHoldStockLoaded(int uiid) {
        if (currentCid != uiid) {
            return;
        }
        // The holdings result marks the password step as ready only while the switch is enabled;
        // otherwise it has no effect.
        if (isSwitchEnabled) {
            commPasswordReady =  true;
            sendLoginReady();
        }
    }

    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posting the task, rather than running it directly, lets the current touch event
            // finish before the layout scrolls back.
            messageHandler.post(hideDropdownTask);
        }
    };
}
