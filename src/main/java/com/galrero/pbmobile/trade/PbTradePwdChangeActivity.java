/*
 * Lets a logged-in trading account change one of several configured passwords. Password types come
 * from the modify_pwd section of PbTradeConfig.ini and are held in two parallel lists, and
 * PbTradeMimaTypeActivity picks one of them by index. The three boxes take input only through
 * in-app keyboards. Their listeners keep the real characters in oldPwd, newPwd and confirmPwd,
 * while the boxes show dots. submitChange validates the input, encrypts the old and new passwords
 * through the trade module, sends function 6023 and starts a ten-second progress timer.
 * messageHandler, registered with PbJYDataManager between onResume and onPause, takes the reply
 * and then either finishes or logs out, depending on the chosen type's pw_type.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AbcKeyboard;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.AlphabetKeyboard;
import com.galrero.pbmobile.customui.DigitKeyboard2;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that also serves as the click listener for the back arrow, the type row and the change
 * button. Keys pressed on the pop-up keyboards go to the three per-box listeners further down, not
 * to onClick here.
 */
public class PbTradePwdChangeActivity extends PbBaseActivity implements View.OnClickListener {

    /**
     * The picker is started with REQUEST_CODE_MIMA_TYPE. onActivityResult reads the new index only
     * when the picker answers with RESULT_CODE_MIMA_TYPE and puts the index as an int under
     * KEY_MIMA_TYPE_INDEX.
     */
    public final static int REQUEST_CODE_MIMA_TYPE = 0;
    public final static int RESULT_CODE_MIMA_TYPE = 1;
    public final static String KEY_MIMA_TYPE_INDEX = "MIMA_TYPE";

    private ImageView backImage = null;
    private TextView titleText = null;

    private RelativeLayout typeLayout = null;
    private TextView typeText = null;
    private ImageView typeArrowImage = null;

    private EditText oldPwdEdit = null;
    private EditText newPwdEdit = null;
    private EditText confirmPwdEdit = null;

    /**
     * Plaintext of the three boxes. The EditTexts hold one "●" per character, so submitChange
     * reads only these fields. The keyboard listeners append to a field and its box together and
     * delete from both together.
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;

    private Button changeButton = null;

    /**
     * Filled in step by loadTypeConfig: typeNames.get(i) is the label of typeConfigs.get(i).
     * typeIndex selects from both lists, so an entry must never be added to one list without the
     * other.
     */
    private ArrayList<Map<String, String>> typeConfigs = null;
    private ArrayList<String> typeNames = null;

    /**
     * Both are set to uiId in onPreCreated. They are passed to WTRequest and to
     * showCircleProgress, which hands them on to dispatchNetMsg when the timeout fires.
     */
    private int moduleId = 0;
    private int reservId = 0;
    /**
     * Reset to false just before each request and set to true by a successful 6023 reply. The
     * timeout task reads it to choose between closing quietly and dispatching an error message.
     */
    private boolean operationDone = false;
    /**
     * closeCircleProgress nulls the dialog, so each showCircleProgress call builds a fresh one.
     * Each call also replaces timeoutTimer with a new Timer.
     */
    private Dialog circleDialog;
    private Timer timeoutTimer;
    /**
     * Size in bytes of each output buffer that WTEncrypt fills, one buffer for the old password
     * and one for the new password.
     */
    public static final int CACHE_SIZE = 2048;

    /**
     * Starts at 0 and changes only in onActivityResult. It must stay within the size of typeNames,
     * because it indexes that list and typeConfigs directly.
     */
    private int typeIndex = 0;//密码类型

    /**
     * Set by initTradeService only when at least one password type was configured. With no types
     * it stays null.
     */
    private PbTradeRequestService tradeService = null;

    /**
     * Map keys for the titles of input boxes 1 to 3. loadTypeConfig stores box i under
     * titleKeys[i].
     */
    private String[] titleKeys = {"pw_title1","pw_title2","pw_title3"};

    /**
     * Map keys for the hints of the same three boxes, stored under hintKeys[i] only when a title
     * was found for that box.
     */
    private String[] hintKeys = {"pw_hint1","pw_hint2","pw_hint3"};

    /**
     * Order matters here. The layout must be set before any findViewById. loadTypeConfig must run
     * before updatePageName, because the type row's clickability depends on how many types were
     * loaded. initTradeService comes last, because it writes into typeText, which updatePageName
     * looks up.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_mima_change_activity);
        new ActivityHelper(this).init();
        // uiId and uiHandler are not declared in this class, so they are inherited. The same id
        // also serves as this screen's moduleId and reservId for trade requests.
        uiId = 802004;
        uiHandler = messageHandler;
        moduleId = uiId;
        reservId = uiId;

        // The lists must exist before loadTypeConfig, which clears them before filling them.
        typeConfigs = new ArrayList<Map<String, String>>();
        typeNames = new ArrayList<String>();
        // Empty rather than null, so validateAllFilled can call isEmpty before anything has been
        // typed.
        oldPwd = "";
        newPwd = "";
        confirmPwd = "";

        loadTypeConfig();
        updatePageName();
        initTradeService();

    }

    /**
     * Points PbJYDataManager at this screen's handler each time it comes to the front, so trade
     * replies reach messageHandler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PbJYDataManager.getInstance().setHandler(messageHandler);
        // Suppresses the system keyboard for the new-password box on every resume. The other two
        // boxes get the same treatment when they are touched.
        hideSoftInputMethod(newPwdEdit);
    }

    /**
     * Removes the handler registration by setting it to null, so replies that arrive while another
     * screen is in front are not sent to this handler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PbJYDataManager.getInstance().setHandler(null);
    }

    /**
     * Binds the header and form views and installs the listeners.
     */
    private void updatePageName() {
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setImageResource(R.drawable.pb_my_setting_back_selector);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_MiMaXiuGai);
        titleText.setVisibility(View.VISIBLE);
        typeLayout = (RelativeLayout) findViewById(R.id.rlayout_mimaleixing);
        typeText = (TextView) findViewById(R.id.tv_mimaleixing_input);
        typeArrowImage = (ImageView) findViewById(R.id.img_mimaleixing_btn);
        // With zero or one configured type there is nothing to choose from. The row is made
        // unclickable and its arrow hidden, so the picker cannot be opened.
        if (typeConfigs.size() <= 1) {
            typeLayout.setClickable(false);
            typeArrowImage.setVisibility(View.GONE);
        } else {
            typeLayout.setOnClickListener(this);
            typeArrowImage.setVisibility(View.VISIBLE);
        }

        oldPwdEdit = (EditText)findViewById(R.id.edit_mima_old);
        newPwdEdit = (EditText) findViewById(R.id.edit_mima);
        confirmPwdEdit  = (EditText) findViewById(R.id.edit_mima2);

        // Touch listeners, rather than focus listeners, open the custom keyboards, so a box that
        // already has focus still gets its keyboard when tapped.
        oldPwdEdit.setOnTouchListener(oldPwdTouchListener);
        newPwdEdit.setOnTouchListener(newPwdTouchListener);
        confirmPwdEdit.setOnTouchListener(confirmPwdTouchListener);


        changeButton = (Button) findViewById(R.id.btn_trade_mima_change);
        changeButton.setOnClickListener(this);

    }

    /**
     * Shows the name of the type at typeIndex, which is 0 at this point, and fetches the trade
     * request module. When no types were read, the label keeps its layout text and tradeService
     * stays null.
     */
    private void initTradeService() {
        if (typeNames.size() > 0) {
            typeText.setText(typeNames.get(typeIndex));

            PbModuleObject obj = new PbModuleObject();
            // queryModule fills obj.mModuleObj, which is then cast to the trade request service
            // used for encryption and requests.
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, obj);
            tradeService  = (PbTradeRequestService) obj.mModuleObj;
        }
    }

    /**
     * Rebuilds typeConfigs and typeNames from the ini file. For each type it stores a name and a
     * pw_type, plus up to three title and hint pairs for its input boxes, with each value taken
     * from comma-separated fields.
     */
    private void loadTypeConfig() {
        typeConfigs.clear();
        typeNames.clear();

        PbIniFile file = new PbIniFile();
        String filePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");
        file.setFilePathAndName(this, filePath);

        int index = 0;
        // At most ten types are read, with keys numbered from 1. Loop index 0 reads "类别1" and
        // index 9 reads "类别10".
        for (index=0;index<10;index++) {
            String key = String.format("类别%d", index+1);
            String value = file.ReadString("modify_pwd", key, "");
            // The first missing or empty entry ends the scan. Numbering must therefore be
            // contiguous: if "类别3" is absent, "类别4" and later entries are not read.
            if (value.isEmpty()) {
                break;
            }

            Map<String, String> config = new HashMap<String, String>();
            // Field 1 of the entry, split on ',', is the display name, and field 2 becomes
            // pw_type.
            String name = PbSTD.GetValue(value, 1, ',');
            if (!name.isEmpty()) {
                typeNames.add(name);
                String pwdType = PbSTD.GetValue(value, 2, ',');
                config.put("pw_type", pwdType);
            } else {
                // An entry with an empty name is skipped with continue, not break. Nothing is
                // added to either list, so the lists stay parallel, and later entries are still
                // read.
                continue;
            }

            // Reads three input-box keys for this type, numbered by type and box. For example,
            // index 0 with i = 2 reads "输入框1_3".
            for (int i=0;i<3;i++) {
                key = String.format("输入框%d_%d", index+1, i+1);
                value = file.ReadString("modify_pwd", key, "");
                name = PbSTD.GetValue(value,1,',');
                // A box without a title stores neither a title nor a hint. A hint is stored only
                // when its title is also present.
                if (!name.isEmpty()) {
                    config.put(titleKeys[i], name);
                    name = PbSTD.GetValue(value,2,',');
                    if (!name.isEmpty()) {
                        config.put(hintKeys[i], name);
                    }
                }

            }

            // Added only after the name was appended above, so both lists grow by exactly one per
            // accepted entry.
            typeConfigs.add(config);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.img_public_head_left_back:
                finish();
                break;

            // Sends the current index and the whole list of names to the picker. The chosen index
            // comes back through onActivityResult.
            case R.id.rlayout_mimaleixing: {
                Intent intent = new Intent();
                intent.putExtra("MimaTypeIndex", typeIndex);
                intent.putExtra("TypeNameArray", typeNames);
                intent.setClass(this, PbTradeMimaTypeActivity.class);
                startActivityForResult(intent,REQUEST_CODE_MIMA_TYPE);
            }break;

            case R.id.btn_trade_mima_change:
                submitChange();
                break;


        }
    }

    /**
     * Ignores a result without data, any other request code, and any result code other than
     * RESULT_CODE_MIMA_TYPE, so cancelling the picker keeps the current type.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            final Bundle dataExtras = data.getExtras();
            switch (requestCode) {
                case REQUEST_CODE_MIMA_TYPE:
                    switch (resultCode) {
                        case RESULT_CODE_MIMA_TYPE:
                            // Bundle.getInt returns 0 when the key is missing. The value must be a
                            // valid position in typeNames, because it is used as a list index on
                            // the next line.
                            typeIndex = dataExtras.getInt(KEY_MIMA_TYPE_INDEX);
                            typeText.setText(typeNames.get(typeIndex));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Sends a change request only when all three boxes are filled, the new and confirm entries
     * match, and the current trade account is logged in. In any other case it returns after the
     * relevant alert, or with no message at all when not logged in.
     */
    private void submitChange() {

        // Works on local copies. These are replaced by ciphertext strings below, while the
        // plaintext fields themselves stay unchanged.
        String oldString = oldPwd;
        String newString = newPwd;
        String confirmString = confirmPwd;
        if (!validateAllFilled(oldString, newString, confirmString)) {
            return;
        }
        if (!validatePasswordsMatch(newString, confirmString)) {
            return;
        }
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Without current trade data, or with mTradeLoginFlag false, nothing is sent and no dialog
        // is shown.
        if (tradeData != null && tradeData.mTradeLoginFlag) {
            byte[] buf1 = new byte[CACHE_SIZE];
            // Encrypts the old password with the account's cid into buf1. The call receives the
            // input bytes, the string's length and the buffer size CACHE_SIZE.
            tradeService.WTEncrypt(
                    tradeData.cid,
                    oldString.getBytes(),
                    oldString.length(),
                    buf1, CACHE_SIZE);
            // The ciphertext string is built from buf1 over its full length of 2048 bytes.
            oldString = PbSTD.getStringFromBytes(buf1, 0, buf1.length);

            // Same encryption step for the new password. The confirm entry is not sent, because it
            // was only needed for the match check.
            byte[] buf2 = new byte[CACHE_SIZE];
            tradeService.WTEncrypt(
                    tradeData.cid,
                    newString.getBytes(),
                    newString.length(),
                    buf2, CACHE_SIZE);
            newString = PbSTD.getStringFromBytes(buf2, 0, buf2.length);

            // pw_type is stored as text in the chosen config and converted to a number here. For
            // example, pw_type "2" becomes 2, and then "2" again under key "167".
            int selectType = (int) PbSTD.StringToValue(typeConfigs.get(typeIndex).get("pw_type"));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("253", oldString);//加密后的原密码
            jsonObject.put("166", newString);//加密后的新密码
            jsonObject.put("167", String.valueOf(selectType));


            // Cleared before the request goes out, so a timeout that fires before a successful
            // reply reports an error.
            operationDone = false;

            // 6023: 修改密码请求
            tradeService.WTRequest(moduleId, reservId, tradeData.cid, 6023, jsonObject.toJSONString());
            // Starts the progress dialog and its ten-second timer with the same ids that were
            // sent, so a timeout can build a matching error message.
            showCircleProgress(moduleId, reservId, tradeData.cid);
        }
    }

    /**
     * Returns false when any of the three plaintext values is empty and shows a dialog that cannot
     * be cancelled. Its confirm button clears all three boxes.
     */
    private boolean validateAllFilled(String oldPass, String newPass, String repeatPassword) {
        if (oldPass.isEmpty() || newPass.isEmpty() || repeatPassword.isEmpty()) {
            new AlertDialogBuilder(this).builder().setTitle("提示")
                    .setMsg("密码不能为空,请重新输入!").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clears the visible masks. The keyboard listeners restart a backing
                            // field whenever its box is empty, so the next key typed into a box
                            // replaces that box's earlier value.
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            confirmPwdEdit.setText("");
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * Compares the plaintext new and confirm entries with String.equals, so the match is exact and
     * case-sensitive. On a mismatch, all three boxes are cleared, including the old-password box.
     */
    private boolean validatePasswordsMatch(String newPass, String repeatPassword) {
        if (!newPass.equals(repeatPassword)) {
            new AlertDialogBuilder(this).builder().setTitle("提示")
                    .setMsg("两次输入密码不一致,请重新输入!").setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            oldPwdEdit.setText("");
                            newPwdEdit.setText("");
                            confirmPwdEdit.setText("");
                        }
                    }).show();
            return false;
        }
        return true;
    }

    /**
     * Shows a dialog that cannot be cancelled and schedules one check after 10 * 1000 ms, which is
     * ten seconds. If no successful reply has set operationDone by then, the check closes the
     * dialog and dispatches an error message with err -1.
     */
    public void showCircleProgress(final int moduleId, final int reservId, final int cid) {

        // Closes any earlier dialog and cancels any earlier timer first, so at most one progress
        // dialog and one pending timeout exist at a time.
        closeCircleProgress();

        if (circleDialog == null) {
            // The dialog is built on the activity at the top of ActivityStack rather than on this
            // instance.
            circleDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            circleDialog.setContentView(R.layout.pb_list_loading);
            TextView loadingText = (TextView) circleDialog.findViewById(R.id.loading_text);
            loadingText.setText("密码修改中，请稍后......");
            circleDialog.setCancelable(false);
        }

        circleDialog.show();

        timeoutTimer = new Timer();
        // The TimerTask runs on the Timer's own background thread, so it does no UI work itself.
        timeoutTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Posts the work to messageHandler, which was created with the activity on its
                // thread, so the dialog is closed from that thread.
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Still false after ten seconds means no successful 6023 reply arrived.
                        // The screen then reports failure through dispatchNetMsg with err -1.
                        if (!operationDone) {
                            closeCircleProgress();
                            dispatchNetMsg(-1, moduleId, reservId, cid);
                            timeoutTimer.cancel();
                        } else
                        {
                            closeCircleProgress();
                            timeoutTimer.cancel();
                        }
                    }
                });
            }

        }, 10 * 1000);
    }

    /**
     * Builds a message with what set to 2001 and a bundle carrying an empty data string, the error
     * code, owner, recver and the cid under "reservId". It sends the message to this screen's own
     * handler, where preHandleMessage sees it first.
     */
    public void dispatchNetMsg(int err, int moduleNo, int reservNo, int cid) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 2001;
        Bundle bundle = new Bundle();
        bundle.putString("data", "");
        bundle.putInt("err", err);
        bundle.putInt("owner", moduleNo);
        bundle.putInt("recver", reservNo);
        bundle.putInt("reservId", cid);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Cancels and dismisses the dialog, then nulls it so the next showCircleProgress builds a new
     * one. The timer is cancelled even when no dialog is showing, and a repeated call finds no
     * dialog to close.
     */
    public void closeCircleProgress() {
        if (circleDialog != null && circleDialog.isShowing()) {
            circleDialog.cancel();
            circleDialog.dismiss();
            circleDialog = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Receives trade replies registered through PbJYDataManager, plus the timeout message from
     * dispatchNetMsg. A message goes on only when it has a bundle and preHandleMessage returns
     * true, and it is then handled by its what code.
     */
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
            // Fields read from every message's bundle. Only messages with what 1000 or 1002 use
            // them below.
            final int module = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int functionNO = bundle.getInt("functionNO");

            bundle.getInt("size");
            // Reply payload. It may be null, and the 1000 branch checks for that before reading
            // any field.
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what) {
                // what 504 only shows the dialog that sends the user to page 802002.
                case 504: {
                    showReloginDialog();
                    break;
                }
                case 1000: {
                    bundle.getInt("requestNO");
                    // Without a payload nothing happens, and the progress dialog stays up until
                    // the timeout closes it.
                    if(jData == null) {
                        break;
                    }
                    // Field "1" of the reply is read as an integer result code, where a negative
                    // value means failure.
                    int rcode = PbSTD.StringToInt(jData.getAsString("1"));
                    // 6023: 修改密码应答
                    if (module == 90002 && functionNO == 6023) {
                        // A negative code closes the progress dialog and shows field "2" as the
                        // message, if the reply has it. When field "2" is missing, the dialog
                        // simply closes with no message.
                        if (rcode < 0) {
                            operationDone = false;
                            closeCircleProgress();
                            String pwdChangeError = (String)jData.get("2");
                            if (pwdChangeError != null) {
                                new AlertDialogBuilder(PbTradePwdChangeActivity.this).builder()
                                        .setTitle("提示").setMsg(pwdChangeError).setCancelable(false).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                            }
                        } else {
                            // Setting the flag before closing means a timeout task that already
                            // fired and is still waiting on the handler takes its quiet branch.
                            operationDone = true;
                            closeCircleProgress();
                            new AlertDialogBuilder(PbTradePwdChangeActivity.this).builder()
                                    .setTitle("提示").setMsg("密码修改成功").setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            // Reads pw_type of the type that is selected now. A
                                            // value of 1 only leaves this screen. Any other value,
                                            // such as 2, logs the current account out and opens
                                            // page 802002.
                                            int index = (int)PbSTD.StringToValue(typeConfigs.get(typeIndex).get("pw_type"));
                                            if (index == 1) {
                                                finish();
                                            } else {
                                                // Clears mIsNeedLoginRefresh, then logs out the
                                                // current cid before clearing it. This order is
                                                // needed because clearCurrentCid would remove the id
                                                // that logoutAccount needs.
                                                PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
                                                int cid = PbJYDataManager.getInstance().getCurrentCid();
                                                PbJYDataManager.getInstance().logoutAccount(cid);
                                                PbJYDataManager.getInstance().clearCurrentCid();

                                                Intent intent = new Intent();
                                                intent.putExtra("pageId", 802002);
                                                // The intent repeats the target page id as the
                                                // pageId extra, and PbUIManager executes the command
                                                // with this activity as its source.
                                                PbUICommand cmd = new PbUICommand(802002, PbTradePwdChangeActivity.this, intent, true);
                                                PbUIManager.getInstance().execUICommand(cmd);
                                            }
                                        }
                                    }).show();
                        }

                    }
                    break;
                }
                // what 1002 with function 56005 hands the payload and reservId to
                // processPopWindow.
                case 1002:
                    if (functionNO == 56005) {
                        processPopWindow(jData, reservId);
                    }
                    break;
            }

        }

    };

    /**
     * Dialog that cannot be cancelled. Its confirm button opens page 802002 with an empty intent
     * and, unlike the success path, does not log the account out first.
     */
    private void showReloginDialog() {
        new AlertDialogBuilder(PbTradePwdChangeActivity.this).builder()
                .setTitle("提示").setMsg("在线时间过长，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        PbUICommand cmd = new PbUICommand(802002, PbTradePwdChangeActivity.this, intent, true);
                        PbUIManager.getInstance().execUICommand(cmd);
                    }
                }).show();
    }

    /**
     * Hides the system keyboard from the given box's window, but only when InputMethodManager
     * reports itself active.
     */
    public void hideSysSoftInputMethod(EditText editText) {
        InputMethodManager imm_input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm_input.isActive()){
            imm_input.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * On a touch of the old-password box, suppresses the system keyboard, reuses or creates a
     * digit keyboard bound to this box and its listener, applies the dot transformation and shows
     * the keyboard at the bottom of update_layout.
     */
    private View.OnTouchListener oldPwdTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideSoftInputMethod(oldPwdEdit);

            if (mPbDigitKeyboardold == null) {
                mPbDigitKeyboardold = new DigitKeyboard2(PbTradePwdChangeActivity.this, oldKeyboardListener, oldPwdEdit);
            } else {
                mPbDigitKeyboardold.setEditText(oldPwdEdit);
            }
            oldPwdEdit.setTransformationMethod(new PasswordMaskTransformation());
            mPbDigitKeyboardold.setOutsideTouchable(true);
            mPbDigitKeyboardold.setFocusable(false);
            mPbDigitKeyboardold.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            // Returning false leaves the touch unconsumed, so the EditText still runs its own
            // touch handling, such as taking focus.
            return false;
        }
    };

    /**
     * Keyboards for the old-password box only. They are created on first use and then reused, each
     * bound to oldKeyboardListener and oldPwdEdit, so keys never reach the other boxes' fields.
     */
    public DigitKeyboard2 mPbDigitKeyboardold;
    public AlphabetKeyboard mPbSymbolKeyboardold;
    public AbcKeyboard mPbABCKeyboardold;


    /**
     * Handles every key of the three keyboards belonging to the old-password box. Character keys
     * append the button's label to oldPwd and a dot to the box. Delete keys remove the last
     * character from both. Switch keys dismiss one keyboard and show another bound to the same
     * box.
     */
    private View.OnClickListener oldKeyboardListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Finish key of the keyboard held in mPbABCKeyboardold. It only hides the keyboard
                // and leaves oldPwd as it is.
                case R.id.zm_btn_finish:
                    mPbABCKeyboardold.dismiss();
                    break;

                // Works only when the box shows at least one dot. For example, oldPwd "ab" with
                // box "●●" becomes "a" with box "●". If the box has dots but oldPwd is already
                // empty, the box is simply cleared.
                case R.id.zm_btn_delete:
                    if (oldPwdEdit.getText().length() > 0) {
                        String passWord = oldPwdEdit.getText().toString();
                        passWord = passWord.substring(0, passWord.length() - 1);
                        if (oldPwd.length() > 0) {
                            oldPwd = oldPwd.substring(0, oldPwd.length() - 1);
                            oldPwdEdit.setText(passWord);
                            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                        } else {
                            oldPwdEdit.setText("");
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
                    // The key's own label is what gets stored, so these cases need no per-key
                    // mapping.
                    String number = ((Button) v).getText().toString();

                    // An empty box restarts the field instead of appending to it. This discards
                    // anything left in oldPwd after the boxes were cleared by a validation dialog.
                    if (oldPwdEdit.getText().length() == 0) {

                        oldPwd = number;
                        oldPwdEdit.setText("●");
                        oldPwdEdit.setSelection(oldPwdEdit.getText().length());

                    } else {
                        if (number != null) {
                            String passWord = oldPwdEdit.getText().toString();
                            passWord += "●";
                            // For example, typing q and then w gives oldPwd "qw" and box "●●",
                            // with the cursor moved after the last dot.
                            oldPwd += number;
                            oldPwdEdit.setText(passWord);
                            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                        }
                    }
                }
                break;

                // When the box is empty, the field is set to the button's label. Otherwise a
                // literal " " is appended, while the box still gains exactly one dot.
                case R.id.zm_btn_space: {
                    String numberSpace = ((Button) v).getText().toString();

                    if (oldPwdEdit.getText().length() == 0) {

                        oldPwd = numberSpace;
                        oldPwdEdit.setText("●");
                        oldPwdEdit.setSelection(oldPwdEdit.getText().length());

                    } else {
                        if (numberSpace != null) {
                            String passWord = oldPwdEdit.getText().toString();
                            passWord += "●";
                            oldPwd += " ";
                            oldPwdEdit.setText(passWord);
                            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                        }
                    }
                }
                break;

                // Switches from mPbABCKeyboardold to the digit keyboard for the same box, creating
                // the digit keyboard if no touch has done so yet.
                case R.id.btn_zm_123:
                    if (mPbABCKeyboardold != null) {
                        mPbABCKeyboardold.dismiss();
                    }
                    if (mPbDigitKeyboardold == null) {
                        mPbDigitKeyboardold = new DigitKeyboard2(PbTradePwdChangeActivity.this, oldKeyboardListener, oldPwdEdit);
                    } else {
                        mPbDigitKeyboardold.setEditText(oldPwdEdit);
                    }
                    mPbDigitKeyboardold.setOutsideTouchable(true); // 设置允许在外点击消失

                    mPbDigitKeyboardold.setFocusable(false);

                    mPbDigitKeyboardold.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Switches from mPbABCKeyboardold to the AlphabetKeyboard held in
                // mPbSymbolKeyboardold, bound to the same box.
                case R.id.btn_zm_ABC:
                    if (mPbABCKeyboardold != null) {
                        mPbABCKeyboardold.dismiss();
                    }

                    if (mPbSymbolKeyboardold == null) {
                        mPbSymbolKeyboardold = new AlphabetKeyboard(PbTradePwdChangeActivity.this, oldKeyboardListener, oldPwdEdit);
                    } else {
                        mPbSymbolKeyboardold.setEditText(oldPwdEdit);
                    }

                    mPbSymbolKeyboardold.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbSymbolKeyboardold.setFocusable(false);
                    mPbSymbolKeyboardold.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.digit_btn_finish:

                    mPbDigitKeyboardold.dismiss();
                    break;

                // Same delete rule as the zm_btn_delete case, for the digit keyboard.
                case R.id.digit_btn_delete:
                    if (oldPwdEdit.getText().length() > 0) {
                        String passWord = oldPwdEdit.getText().toString();
                        passWord = passWord.substring(0, passWord.length() - 1);
                        if (oldPwd.length() > 0) {
                            oldPwd = oldPwd.substring(0, oldPwd.length() - 1);
                            oldPwdEdit.setText(passWord);
                            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                        } else {
                            oldPwdEdit.setText("");
                        }
                    }

                    break;

                // Switches from the digit keyboard to the AbcKeyboard held in mPbABCKeyboardold.
                case R.id.digit_btn_abc:
                    if (mPbDigitKeyboardold != null) {
                        mPbDigitKeyboardold.dismiss();
                    }

                    if (mPbABCKeyboardold == null) {
                        mPbABCKeyboardold = new AbcKeyboard(PbTradePwdChangeActivity.this, oldKeyboardListener, oldPwdEdit);
                    } else {
                        mPbABCKeyboardold.setEditText(oldPwdEdit);
                    }

                    mPbABCKeyboardold.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbABCKeyboardold.setFocusable(false);
                    mPbABCKeyboardold.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Switches from the digit keyboard to the AlphabetKeyboard held in
                // mPbSymbolKeyboardold.
                case R.id.digit_btn_add:
                    if (mPbDigitKeyboardold != null) {
                        mPbDigitKeyboardold.dismiss();
                    }

                    if (mPbSymbolKeyboardold == null) {
                        mPbSymbolKeyboardold = new AlphabetKeyboard(PbTradePwdChangeActivity.this, oldKeyboardListener, oldPwdEdit);
                    } else {
                        mPbSymbolKeyboardold.setEditText(oldPwdEdit);
                    }
                    mPbSymbolKeyboardold.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbSymbolKeyboardold.setFocusable(false);
                    mPbSymbolKeyboardold.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // All these digit-keyboard ids, including the punctuation-style ones, append their
                // button's label in the same way as the letter keys.
                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:

                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:

                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:

                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:

                case R.id.digit_btn_0:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_aide: {
                    String number = ((Button) v).getText().toString();

                    if (oldPwdEdit.getText().length() == 0) {

                        oldPwd = number;
                        oldPwdEdit.setText("●");
                        oldPwdEdit.setSelection(oldPwdEdit.getText().length());

                    } else {
                        if (number != null) {
                            String passWord = oldPwdEdit.getText().toString();
                            passWord += "●";
                            oldPwd += number;
                            oldPwdEdit.setText(passWord);
                            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                        }
                    }
                }

                break;

                // Space on the digit keyboard follows the same rule as zm_btn_space: an empty box
                // takes the label, and a non-empty one appends " ".
                case R.id.digit_btn_Space: {
                    String numberSpace = ((Button) v).getText().toString();

                    if (oldPwdEdit.getText().length() == 0) {

                        oldPwd = numberSpace;
                        oldPwdEdit.setText("●");
                        oldPwdEdit.setSelection(oldPwdEdit.getText().length());

                    } else {
                        if (numberSpace != null) {
                            String passWord = oldPwdEdit.getText().toString();
                            passWord += "●";
                            oldPwd += " ";
                            oldPwdEdit.setText(passWord);
                            oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                        }
                    }
                }

                break;

            // Finish key of the AlphabetKeyboard held in mPbSymbolKeyboardold.
            case R.id.fh_btn_finish:
                mPbSymbolKeyboardold.dismiss();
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
            case R.id.btn_fh_2:

                // This case has no braces, so number is declared in the scope of the whole switch.
                // Another local named number added to a later unbraced case would not compile.
                String number = ((Button) v).getText().toString();

                if (oldPwdEdit.getText().length() == 0) {

                    oldPwd = number;
                    oldPwdEdit.setText("●");
                    oldPwdEdit.setSelection(oldPwdEdit.getText().length());

                } else {
                    if (number != null) {
                        String passWord = oldPwdEdit.getText().toString();
                        passWord += "●";
                        oldPwd += number;
                        oldPwdEdit.setText(passWord);
                        oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                    }
                }

                break;

            // Same delete rule as the other two keyboards, applied to oldPwd and its box.
            case R.id.fh_btn_delete:
                if (oldPwdEdit.getText().length() > 0) {
                    String passWord = oldPwdEdit.getText().toString();
                    passWord = passWord.substring(0, passWord.length() - 1);
                    if (oldPwd.length() > 0) {
                        oldPwd = oldPwd.substring(0, oldPwd.length() - 1);
                        oldPwdEdit.setText(passWord);
                        oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                    } else {
                        oldPwdEdit.setText("");
                    }

                }

                break;

            // Switches from the AlphabetKeyboard back to the digit keyboard bound to the
            // old-password box.
            case R.id.btn_fh_123:
                if (mPbSymbolKeyboardold != null) {
                    mPbSymbolKeyboardold.dismiss();
                }
                if (mPbDigitKeyboardold == null) {
                    mPbDigitKeyboardold = new DigitKeyboard2(PbTradePwdChangeActivity.this, oldKeyboardListener, oldPwdEdit);
                } else {
                    mPbDigitKeyboardold.setEditText(oldPwdEdit);
                }
                mPbDigitKeyboardold.setOutsideTouchable(true); // 设置允许在外点击消失

                mPbDigitKeyboardold.setFocusable(false);

                mPbDigitKeyboardold.showAtLocation(
                        (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            // Switches from the AlphabetKeyboard to the AbcKeyboard bound to the old-password box.
            case R.id.btn_fh_ABC:
                if (mPbSymbolKeyboardold != null) {
                    mPbSymbolKeyboardold.dismiss();
                }

                if (mPbABCKeyboardold == null) {
                    mPbABCKeyboardold = new AbcKeyboard(PbTradePwdChangeActivity.this, oldKeyboardListener, oldPwdEdit);
                } else {
                    mPbABCKeyboardold.setEditText(oldPwdEdit);
                }

                mPbABCKeyboardold.setOutsideTouchable(true); // 设置允许在外点击消失
                mPbABCKeyboardold.setFocusable(false);
                mPbABCKeyboardold.showAtLocation(
                        (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.fh_btn_space:
                // Like number above, numberSpace is declared unbraced in the scope of the whole
                // switch.
                String numberSpace = ((Button) v).getText().toString();

                if (oldPwdEdit.getText().length() == 0) {

                    oldPwd = numberSpace;
                    oldPwdEdit.setText("●");
                    oldPwdEdit.setSelection(oldPwdEdit.getText().length());

                } else {
                    if (numberSpace != null) {
                        String passWord = oldPwdEdit.getText().toString();
                        passWord += "●";
                        oldPwd += " ";
                        oldPwdEdit.setText(passWord);
                        oldPwdEdit.setSelection(oldPwdEdit.getText().length());
                    }
                }

                break;


            }
        }
    };


    /**
     * Same steps as oldPwdTouchListener, but for the new-password box, using mPbDigitKeyboardnew
     * and newKeyboardListener.
     */
    private View.OnTouchListener newPwdTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideSoftInputMethod(newPwdEdit);

            if (mPbDigitKeyboardnew == null) {
                mPbDigitKeyboardnew = new DigitKeyboard2(PbTradePwdChangeActivity.this, newKeyboardListener, newPwdEdit);
            } else {
                mPbDigitKeyboardnew.setEditText(newPwdEdit);
            }
            newPwdEdit.setTransformationMethod(new PasswordMaskTransformation());
            mPbDigitKeyboardnew.setOutsideTouchable(true);
            mPbDigitKeyboardnew.setFocusable(false);
            mPbDigitKeyboardnew.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            return false;
        }
    };

    /**
     * Keyboards for the new-password box, created on first use and reused. They stay separate from
     * the old and confirm boxes' keyboards so that keys reach only newPwd.
     */
    public DigitKeyboard2 mPbDigitKeyboardnew;
    public AlphabetKeyboard mPbSymbolKeyboardnew;
    public AbcKeyboard mPbABCKeyboardnew;


    /**
     * Mirror of oldKeyboardListener that writes to newPwd and newPwdEdit. Any change to key
     * handling has to be made in all three listeners to keep the boxes consistent.
     */
    private View.OnClickListener newKeyboardListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zm_btn_finish:
                    mPbABCKeyboardnew.dismiss();
                    break;

                // For example, newPwd "12a" with box "●●●" becomes "12" with box "●●". An empty
                // box is left alone.
                case R.id.zm_btn_delete:
                    if (newPwdEdit.getText().length() > 0) {
                        String passWord = newPwdEdit.getText().toString();
                        passWord = passWord.substring(0, passWord.length() - 1);
                        if (newPwd.length() > 0) {
                            newPwd = newPwd.substring(0, newPwd.length() - 1);
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        } else {
                            newPwdEdit.setText("");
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
                    String number = ((Button) v).getText().toString();

                    // A first key in an empty box replaces newPwd outright. For example, a stale
                    // "xyz" followed by a press of q becomes "q".
                    if (newPwdEdit.getText().length() == 0) {

                        newPwd = number;
                        newPwdEdit.setText("●");
                        newPwdEdit.setSelection(newPwdEdit.getText().length());

                    } else {
                        if (number != null) {
                            String passWord = newPwdEdit.getText().toString();
                            passWord += "●";
                            newPwd += number;
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        }
                    }
                }
                break;

                // The empty-box case stores the button's label, and later presses append " ", so
                // each press adds one character and one dot.
                case R.id.zm_btn_space: {
                    String numberSpace = ((Button) v).getText().toString();

                    if (newPwdEdit.getText().length() == 0) {

                        newPwd = numberSpace;
                        newPwdEdit.setText("●");
                        newPwdEdit.setSelection(newPwdEdit.getText().length());

                    } else {
                        if (numberSpace != null) {
                            String passWord = newPwdEdit.getText().toString();
                            passWord += "●";
                            newPwd += " ";
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        }
                    }
                }
                break;

                // Opens the digit keyboard for the new-password box after dismissing its
                // AbcKeyboard.
                case R.id.btn_zm_123:
                    if (mPbABCKeyboardnew != null) {
                        mPbABCKeyboardnew.dismiss();
                    }
                    if (mPbDigitKeyboardnew == null) {
                        mPbDigitKeyboardnew = new DigitKeyboard2(PbTradePwdChangeActivity.this, newKeyboardListener, newPwdEdit);
                    } else {
                        mPbDigitKeyboardnew.setEditText(newPwdEdit);
                    }
                    mPbDigitKeyboardnew.setOutsideTouchable(true); // 设置允许在外点击消失

                    mPbDigitKeyboardnew.setFocusable(false);

                    mPbDigitKeyboardnew.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Opens the AlphabetKeyboard for the new-password box after dismissing its
                // AbcKeyboard.
                case R.id.btn_zm_ABC:
                    if (mPbABCKeyboardnew != null) {
                        mPbABCKeyboardnew.dismiss();
                    }

                    if (mPbSymbolKeyboardnew == null) {
                        mPbSymbolKeyboardnew = new AlphabetKeyboard(PbTradePwdChangeActivity.this, newKeyboardListener, newPwdEdit);
                    } else {
                        mPbSymbolKeyboardnew.setEditText(newPwdEdit);
                    }

                    mPbSymbolKeyboardnew.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbSymbolKeyboardnew.setFocusable(false);
                    mPbSymbolKeyboardnew.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.digit_btn_finish:

                    mPbDigitKeyboardnew.dismiss();
                    break;

                // Digit-keyboard delete for the new-password box. It trims the last character of
                // newPwd and one dot together.
                case R.id.digit_btn_delete:
                    if (newPwdEdit.getText().length() > 0) {
                        String passWord = newPwdEdit.getText().toString();
                        passWord = passWord.substring(0, passWord.length() - 1);
                        if (newPwd.length() > 0) {
                            newPwd = newPwd.substring(0, newPwd.length() - 1);
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        } else {
                            newPwdEdit.setText("");
                        }
                    }

                    break;

                // Moves from the digit keyboard to the AbcKeyboard of the new-password box,
                // creating it on first use.
                case R.id.digit_btn_abc:
                    if (mPbDigitKeyboardnew != null) {
                        mPbDigitKeyboardnew.dismiss();
                    }

                    if (mPbABCKeyboardnew == null) {
                        mPbABCKeyboardnew = new AbcKeyboard(PbTradePwdChangeActivity.this, newKeyboardListener, newPwdEdit);
                    } else {
                        mPbABCKeyboardnew.setEditText(newPwdEdit);
                    }

                    mPbABCKeyboardnew.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbABCKeyboardnew.setFocusable(false);
                    mPbABCKeyboardnew.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Moves from the digit keyboard to the AlphabetKeyboard of the new-password box,
                // creating it on first use.
                case R.id.digit_btn_add:
                    if (mPbDigitKeyboardnew != null) {
                        mPbDigitKeyboardnew.dismiss();
                    }

                    if (mPbSymbolKeyboardnew == null) {
                        mPbSymbolKeyboardnew = new AlphabetKeyboard(PbTradePwdChangeActivity.this, newKeyboardListener, newPwdEdit);
                    } else {
                        mPbSymbolKeyboardnew.setEditText(newPwdEdit);
                    }
                    mPbSymbolKeyboardnew.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbSymbolKeyboardnew.setFocusable(false);
                    mPbSymbolKeyboardnew.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:

                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:

                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:

                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:

                case R.id.digit_btn_0:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_aide: {
                    // Appends the pressed digit or symbol label to newPwd. For example, newPwd
                    // "ab" followed by 7 becomes "ab7", with three dots shown.
                    String number = ((Button) v).getText().toString();

                    if (newPwdEdit.getText().length() == 0) {

                        newPwd = number;
                        newPwdEdit.setText("●");
                        newPwdEdit.setSelection(newPwdEdit.getText().length());

                    } else {
                        if (number != null) {
                            String passWord = newPwdEdit.getText().toString();
                            passWord += "●";
                            newPwd += number;
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        }
                    }
                }

                break;

                case R.id.digit_btn_Space: {
                    String numberSpace = ((Button) v).getText().toString();

                    if (newPwdEdit.getText().length() == 0) {

                        newPwd = numberSpace;
                        newPwdEdit.setText("●");
                        newPwdEdit.setSelection(newPwdEdit.getText().length());

                    } else {
                        if (numberSpace != null) {
                            String passWord = newPwdEdit.getText().toString();
                            passWord += "●";
                            newPwd += " ";
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        }
                    }
                }

                break;

                // Hides the new-password box's AlphabetKeyboard and leaves newPwd untouched.
                case R.id.fh_btn_finish:
                    mPbSymbolKeyboardnew.dismiss();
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
                case R.id.btn_fh_2:

                    // Declared in the scope of the whole switch, as in the old-password listener,
                    // so the name number cannot be declared again in a later unbraced case.
                    String number = ((Button) v).getText().toString();

                    if (newPwdEdit.getText().length() == 0) {

                        newPwd = number;
                        newPwdEdit.setText("●");
                        newPwdEdit.setSelection(newPwdEdit.getText().length());

                    } else {
                        if (number != null) {
                            String passWord = newPwdEdit.getText().toString();
                            passWord += "●";
                            newPwd += number;
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        }
                    }

                    break;

                // AlphabetKeyboard delete for the new-password box, with the same rule as the
                // other delete keys.
                case R.id.fh_btn_delete:
                    if (newPwdEdit.getText().length() > 0) {
                        String passWord = newPwdEdit.getText().toString();
                        passWord = passWord.substring(0, passWord.length() - 1);
                        if (newPwd.length() > 0) {
                            newPwd = newPwd.substring(0, newPwd.length() - 1);
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        } else {
                            newPwdEdit.setText("");
                        }

                    }

                    break;

                // Returns from the AlphabetKeyboard to the digit keyboard of the new-password box.
                case R.id.btn_fh_123:
                    if (mPbSymbolKeyboardnew != null) {
                        mPbSymbolKeyboardnew.dismiss();
                    }
                    if (mPbDigitKeyboardnew == null) {
                        mPbDigitKeyboardnew = new DigitKeyboard2(PbTradePwdChangeActivity.this, newKeyboardListener, newPwdEdit);
                    } else {
                        mPbDigitKeyboardnew.setEditText(newPwdEdit);
                    }
                    mPbDigitKeyboardnew.setOutsideTouchable(true); // 设置允许在外点击消失

                    mPbDigitKeyboardnew.setFocusable(false);

                    mPbDigitKeyboardnew.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Goes from the AlphabetKeyboard to the AbcKeyboard of the new-password box.
                case R.id.btn_fh_ABC:
                    if (mPbSymbolKeyboardnew != null) {
                        mPbSymbolKeyboardnew.dismiss();
                    }

                    if (mPbABCKeyboardnew == null) {
                        mPbABCKeyboardnew = new AbcKeyboard(PbTradePwdChangeActivity.this, newKeyboardListener, newPwdEdit);
                    } else {
                        mPbABCKeyboardnew.setEditText(newPwdEdit);
                    }

                    mPbABCKeyboardnew.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbABCKeyboardnew.setFocusable(false);
                    mPbABCKeyboardnew.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Space on the AlphabetKeyboard of the new-password box, following the same
                // empty-box rule as the other space keys.
                case R.id.fh_btn_space:
                    String numberSpace = ((Button) v).getText().toString();

                    if (newPwdEdit.getText().length() == 0) {

                        newPwd = numberSpace;
                        newPwdEdit.setText("●");
                        newPwdEdit.setSelection(newPwdEdit.getText().length());

                    } else {
                        if (numberSpace != null) {
                            String passWord = newPwdEdit.getText().toString();
                            passWord += "●";
                            newPwd += " ";
                            newPwdEdit.setText(passWord);
                            newPwdEdit.setSelection(newPwdEdit.getText().length());
                        }
                    }

                    break;


            }
        }
    };


    /**
     * Same steps as the other two touch listeners, for the confirm box, using mPbDigitKeyboardtwo
     * and confirmKeyboardListener.
     */
    private View.OnTouchListener confirmPwdTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            hideSoftInputMethod(confirmPwdEdit);

            if (mPbDigitKeyboardtwo == null) {
                mPbDigitKeyboardtwo = new DigitKeyboard2(PbTradePwdChangeActivity.this, confirmKeyboardListener, confirmPwdEdit);
            } else {
                mPbDigitKeyboardtwo.setEditText(confirmPwdEdit);
            }
            confirmPwdEdit.setTransformationMethod(new PasswordMaskTransformation());
            mPbDigitKeyboardtwo.setOutsideTouchable(true);
            mPbDigitKeyboardtwo.setFocusable(false);
            mPbDigitKeyboardtwo.showAtLocation((View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            return false;
        }
    };

    /**
     * Keyboards for the confirm box, created on first use and reused, and bound only to
     * confirmPwdEdit.
     */
    public DigitKeyboard2 mPbDigitKeyboardtwo;
    public AlphabetKeyboard mPbSymbolKeyboardtwo;
    public AbcKeyboard mPbABCKeyboardtwo;


    /**
     * Mirror of the other two keyboard listeners that writes to confirmPwd. submitChange compares
     * confirmPwd with newPwd, so the two listeners must store characters in the same way for
     * matching input to compare equal.
     */
    private View.OnClickListener confirmKeyboardListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zm_btn_finish:
                    mPbABCKeyboardtwo.dismiss();
                    break;

                // For example, confirmPwd "pw1" with box "●●●" becomes "pw" with box "●●".
                case R.id.zm_btn_delete:
                    if (confirmPwdEdit.getText().length() > 0) {
                        String passWord = confirmPwdEdit.getText().toString();
                        passWord = passWord.substring(0, passWord.length() - 1);
                        if (confirmPwd.length() > 0) {
                            confirmPwd = confirmPwd.substring(0, confirmPwd.length() - 1);
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        } else {
                            confirmPwdEdit.setText("");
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
                    String number = ((Button) v).getText().toString();

                    // An empty confirm box restarts confirmPwd from this key's label, as in the
                    // other boxes.
                    if (confirmPwdEdit.getText().length() == 0) {

                        confirmPwd = number;
                        confirmPwdEdit.setText("●");
                        confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());

                    } else {
                        if (number != null) {
                            String passWord = confirmPwdEdit.getText().toString();
                            passWord += "●";
                            confirmPwd += number;
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        }
                    }
                }
                break;

                // Space handling in the confirm box matches the new-password box, so entering the
                // same keys in both boxes gives equal strings.
                case R.id.zm_btn_space: {
                    String numberSpace = ((Button) v).getText().toString();

                    if (confirmPwdEdit.getText().length() == 0) {

                        confirmPwd = numberSpace;
                        confirmPwdEdit.setText("●");
                        confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());

                    } else {
                        if (numberSpace != null) {
                            String passWord = confirmPwdEdit.getText().toString();
                            passWord += "●";
                            confirmPwd += " ";
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        }
                    }
                }
                break;

                // Switches the confirm box from its AbcKeyboard to its digit keyboard.
                case R.id.btn_zm_123:
                    if (mPbABCKeyboardtwo != null) {
                        mPbABCKeyboardtwo.dismiss();
                    }
                    if (mPbDigitKeyboardtwo == null) {
                        mPbDigitKeyboardtwo = new DigitKeyboard2(PbTradePwdChangeActivity.this, confirmKeyboardListener, confirmPwdEdit);
                    } else {
                        mPbDigitKeyboardtwo.setEditText(confirmPwdEdit);
                    }
                    mPbDigitKeyboardtwo.setOutsideTouchable(true); // 设置允许在外点击消失

                    mPbDigitKeyboardtwo.setFocusable(false);

                    mPbDigitKeyboardtwo.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Switches the confirm box from its AbcKeyboard to its AlphabetKeyboard.
                case R.id.btn_zm_ABC:
                    if (mPbABCKeyboardtwo != null) {
                        mPbABCKeyboardtwo.dismiss();
                    }

                    if (mPbSymbolKeyboardtwo == null) {
                        mPbSymbolKeyboardtwo = new AlphabetKeyboard(PbTradePwdChangeActivity.this, confirmKeyboardListener, confirmPwdEdit);
                    } else {
                        mPbSymbolKeyboardtwo.setEditText(confirmPwdEdit);
                    }

                    mPbSymbolKeyboardtwo.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbSymbolKeyboardtwo.setFocusable(false);
                    mPbSymbolKeyboardtwo.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.digit_btn_finish:

                    mPbDigitKeyboardtwo.dismiss();
                    break;

                // Digit-keyboard delete for the confirm box.
                case R.id.digit_btn_delete:
                    if (confirmPwdEdit.getText().length() > 0) {
                        String passWord = confirmPwdEdit.getText().toString();
                        passWord = passWord.substring(0, passWord.length() - 1);
                        if (confirmPwd.length() > 0) {
                            confirmPwd = confirmPwd.substring(0, confirmPwd.length() - 1);
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        } else {
                            confirmPwdEdit.setText("");
                        }
                    }

                    break;

                // Moves the confirm box from its digit keyboard to its AbcKeyboard.
                case R.id.digit_btn_abc:
                    if (mPbDigitKeyboardtwo != null) {
                        mPbDigitKeyboardtwo.dismiss();
                    }

                    if (mPbABCKeyboardtwo == null) {
                        mPbABCKeyboardtwo = new AbcKeyboard(PbTradePwdChangeActivity.this, confirmKeyboardListener, confirmPwdEdit);
                    } else {
                        mPbABCKeyboardtwo.setEditText(confirmPwdEdit);
                    }

                    mPbABCKeyboardtwo.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbABCKeyboardtwo.setFocusable(false);
                    mPbABCKeyboardtwo.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Moves the confirm box from its digit keyboard to its AlphabetKeyboard.
                case R.id.digit_btn_add:
                    if (mPbDigitKeyboardtwo != null) {
                        mPbDigitKeyboardtwo.dismiss();
                    }

                    if (mPbSymbolKeyboardtwo == null) {
                        mPbSymbolKeyboardtwo = new AlphabetKeyboard(PbTradePwdChangeActivity.this, confirmKeyboardListener, confirmPwdEdit);
                    } else {
                        mPbSymbolKeyboardtwo.setEditText(confirmPwdEdit);
                    }
                    mPbSymbolKeyboardtwo.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbSymbolKeyboardtwo.setFocusable(false);
                    mPbSymbolKeyboardtwo.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_mh:

                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:

                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:

                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:

                case R.id.digit_btn_0:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_aide: {
                    // Appends the pressed digit or symbol label to confirmPwd and one dot to the
                    // box.
                    String number = ((Button) v).getText().toString();

                    if (confirmPwdEdit.getText().length() == 0) {

                        confirmPwd = number;
                        confirmPwdEdit.setText("●");
                        confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());

                    } else {
                        if (number != null) {
                            String passWord = confirmPwdEdit.getText().toString();
                            passWord += "●";
                            confirmPwd += number;
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        }
                    }
                }

                break;

                case R.id.digit_btn_Space: {
                    String numberSpace = ((Button) v).getText().toString();

                    if (confirmPwdEdit.getText().length() == 0) {

                        confirmPwd = numberSpace;
                        confirmPwdEdit.setText("●");
                        confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());

                    } else {
                        if (numberSpace != null) {
                            String passWord = confirmPwdEdit.getText().toString();
                            passWord += "●";
                            confirmPwd += " ";
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        }
                    }
                }

                break;

                // Hides the confirm box's AlphabetKeyboard.
                case R.id.fh_btn_finish:
                    mPbSymbolKeyboardtwo.dismiss();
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
                case R.id.btn_fh_2:

                    // Shares the switch-wide scope of number, like the same case in the other two
                    // listeners.
                    String number = ((Button) v).getText().toString();

                    if (confirmPwdEdit.getText().length() == 0) {

                        confirmPwd = number;
                        confirmPwdEdit.setText("●");
                        confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());

                    } else {
                        if (number != null) {
                            String passWord = confirmPwdEdit.getText().toString();
                            passWord += "●";
                            confirmPwd += number;
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        }
                    }

                    break;

                // AlphabetKeyboard delete for the confirm box.
                case R.id.fh_btn_delete:
                    if (confirmPwdEdit.getText().length() > 0) {
                        String passWord = confirmPwdEdit.getText().toString();
                        passWord = passWord.substring(0, passWord.length() - 1);
                        if (confirmPwd.length() > 0) {
                            confirmPwd = confirmPwd.substring(0, confirmPwd.length() - 1);
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        } else {
                            confirmPwdEdit.setText("");
                        }

                    }

                    break;

                // Returns the confirm box from its AlphabetKeyboard to its digit keyboard.
                case R.id.btn_fh_123:
                    if (mPbSymbolKeyboardtwo != null) {
                        mPbSymbolKeyboardtwo.dismiss();
                    }
                    if (mPbDigitKeyboardtwo == null) {
                        mPbDigitKeyboardtwo = new DigitKeyboard2(PbTradePwdChangeActivity.this, confirmKeyboardListener, confirmPwdEdit);
                    } else {
                        mPbDigitKeyboardtwo.setEditText(confirmPwdEdit);
                    }
                    mPbDigitKeyboardtwo.setOutsideTouchable(true); // 设置允许在外点击消失

                    mPbDigitKeyboardtwo.setFocusable(false);

                    mPbDigitKeyboardtwo.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Moves the confirm box from its AlphabetKeyboard to its AbcKeyboard.
                case R.id.btn_fh_ABC:
                    if (mPbSymbolKeyboardtwo != null) {
                        mPbSymbolKeyboardtwo.dismiss();
                    }

                    if (mPbABCKeyboardtwo == null) {
                        mPbABCKeyboardtwo = new AbcKeyboard(PbTradePwdChangeActivity.this, confirmKeyboardListener, confirmPwdEdit);
                    } else {
                        mPbABCKeyboardtwo.setEditText(confirmPwdEdit);
                    }

                    mPbABCKeyboardtwo.setOutsideTouchable(true); // 设置允许在外点击消失
                    mPbABCKeyboardtwo.setFocusable(false);
                    mPbABCKeyboardtwo.showAtLocation(
                            (View) findViewById(R.id.update_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Space on the confirm box's AlphabetKeyboard: an empty box takes the button's
                // label, and a non-empty one appends " ".
                case R.id.fh_btn_space:
                    String numberSpace = ((Button) v).getText().toString();

                    if (confirmPwdEdit.getText().length() == 0) {

                        confirmPwd = numberSpace;
                        confirmPwdEdit.setText("●");
                        confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());

                    } else {
                        if (numberSpace != null) {
                            String passWord = confirmPwdEdit.getText().toString();
                            passWord += "●";
                            confirmPwd += " ";
                            confirmPwdEdit.setText(passWord);
                            confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
                        }
                    }

                    break;


            }
        }
    };


    /**
     * Display transformation set on each box when it is touched. Every shown character becomes a
     * dot while the length stays that of the box's text.
     */
    class PasswordMaskTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {

            // Wraps the box's current text on each call, so the mask follows later edits to the
            // text.
            return new MaskedSequence(source);
        }

        private class MaskedSequence implements CharSequence {
            private CharSequence source;

            public MaskedSequence(CharSequence source) {
                this.source = source;
            }

            @Override
            public char charAt(int index) {
                // Every position reads as a dot whatever the source character is. For example,
                // "ab" is displayed as "●●".
                return '●';
            }

            @Override
            public int length() {
                // Reporting the source length keeps cursor and selection positions in line with
                // the box's real text.
                return source.length();

            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Slices come from the source text, so a subSequence returns the unmasked
                // characters. In these boxes the source itself holds only dots.
                return source.subSequence(start, end);
            }
        }
    }

    //android4.1及以上使用 setShowSoftInputOnFocus，之前使用 setSoftInputShownOnFocus
    public void hideSoftInputMethod(EditText ed){
        // Hides the system keyboard, keeps the window's soft input ALWAYS_HIDDEN, and then stops
        // the box from showing the system keyboard on focus, either through the platform method
        // found by reflection or through TYPE_NULL when no method applies.
        this.hideSysSoftInputMethod(ed);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Build.VERSION.SDK_INT chooses the method name. For example, 16 or higher picks
        // setShowSoftInputOnFocus, 14 or 15 picks setSoftInputShownOnFocus, and anything below 14
        // leaves methodName null.
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        if(currentVersion >= 16){
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        }
        else if(currentVersion >= 14){
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }

        if(methodName == null){
            // With no method available, the box's input type is set to TYPE_NULL, which also keeps
            // the system keyboard from opening for it.
            ed.setInputType(InputType.TYPE_NULL);
        }
        else{
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // getMethod looks up public methods, including those inherited from TextView, with
                // a single boolean parameter. Passing false turns off showing the keyboard on
                // focus for this box only.
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                // A missing method falls back to TYPE_NULL, as for old versions. The other three
                // exceptions are only printed, and the box keeps its previous setting.
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }
}
