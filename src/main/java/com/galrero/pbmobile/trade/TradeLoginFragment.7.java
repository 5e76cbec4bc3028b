package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AbcKeyboard;
import com.galrero.pbmobile.customui.AlphabetKeyboard;
import com.galrero.pbmobile.customui.DigitKeyboard2;
import com.galrero.pbmobile.home.HomeNavigator;
import com.galrero.pbmobile.trade.adapter.AlreadyLoginAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.captcha.PbCaptcha;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 交易登录界面
public class TradeLoginFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    public static final String[] INTERVAL_LABELS = {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};

    public DigitKeyboard2 digitKeyboard;
    public DigitKeyboard2 dynamicPasswordKeyboard;
    public AbcKeyboard abcKeyboard;

    private View rootView;

    private TextView loginTypeText;
    private TextView hintText;

    private ImageView captchaImage;

    private Button accountTab;
    private Button alreadyLoginTab;

    private boolean isKeyboardShowing = false;

    private Dialog loadingDialog;

    private TextView timeoutText;
    private PopupWindow verifyTypePopup;
    private TextView captchaLabel;

    private PopupWindow loginTypePopup;
    private TextView accountLabel;

    private EditText captchaEdit;

    private EditText accountEdit;

    private EditText verifyCodeEdit;

    private EditText passwordEdit;

    private Button loginButton;

    private TextView futuresButton;

    private CheckBox agreeCheck;
    private TextView agreementLink1;
    private TextView agreementLink2;

    private LinearLayout layoutPasswordRow;
    private RelativeLayout captchaLayout2;
    private RelativeLayout accountLayout2;
    private RelativeLayout captchaLayout;

    private boolean isInitialized = true;

    // 已登录账户列表
    private ListView alreadyLoginList;

    private PbUser selectedUser;

    private boolean isFromLaunch;

    private boolean isRemembered;

    private boolean isAutoLogin;

    private boolean hasSavedSelection;

    private HomeNavigator fragmentListener;

    class PasswordMaskTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        private class MaskedCharSequence implements CharSequence {
            private CharSequence wrapped;

            public MaskedCharSequence(CharSequence source) {
                wrapped = source;
            }

            @Override
            public char charAt(int index) {
                return '●'; // 修改这里来自定义密码显示字符
            }

            @Override
            public int length() {
                return wrapped.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return wrapped.subSequence(start, end);
            }
        }
    }

    private static final int REQUEST_CODE_SELECT_LOGIN_TYPE = 10;
    private static final int REQUEST_CODE_SELECT_LOGIN_NODE = 20;

    private ArrayList<PbUser> accountList = new ArrayList<PbUser>();
    private ArrayList<PbUser> accountListCopy = new ArrayList<PbUser>();

    private String selectedNotice;
    private String accountHint;
    private boolean isAccountSaved = false;

    private int loginTypeIndex = 0;
    private int nodeIndex = 0;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;

    private CheckBox saveAccountCheck;
    private LinearLayout alreadyLoginLayout;
    private LinearLayout accountLayout;
    private RelativeLayout loginTypeRow;
    private ImageView loginTypeArrow;

    private ImageView accountClearIcon;
    private ImageView clearPasswordButton;

    private CheckBox agreementCheck;

    private int timeoutMinutes;

    public AbcKeyboard accountRowMenu;
    public AbcKeyboard letterKeyboardAlt;
    public DigitKeyboard2 accountPickerMenu;
    public AbcKeyboard symbolKeyboard;
    public DigitKeyboard2 accountPopup;
    public AlphabetKeyboard confirmAccountDialog;
    public AlphabetKeyboard confirmTimeoutDialog;
    public AlphabetKeyboard alphabetKeyboard;
    public AlphabetKeyboard confirmNoticeDialog;
    private LinearLayout accountPanel;

    private PbModuleObject tradeModule;
    private PbModuleObject moduleObject;

    private JSONObject configRoot;
    private JSONObject loginTypeNode;
    private JSONObject currentServerNode;

    private String accountType;
    private String account;
    private String loginType;
    private String nodeName;
    private String password;
    private JSONArray loginTypes;
    private JSONArray accountTypes;
    private JSONArray verifyTypes;
    private String configText;

    private Map<String, Integer> loginTypeIndexMap;

    private boolean communicationPasswordRequired;

    private ImageView clearSmsButton;
    private ImageView backIcon;

    private List<PbUser> accountList2;

    private AlreadyLoginAdapter accountAdapter;

    private void initLoginData()
    {
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }

        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, moduleObject);

        loadCommConfig();
        loadTradeSpeedConfig();

        buildLoginTypes();

        loginTypeIndexMap = new HashMap<>();

        refreshLoginState();

    }

    private void loadCommConfig()
    {
        PbIniFile iniFile = new PbIniFile(hostActivity.getApplicationContext(), "PbCommConfig.ini");
        if (null != iniFile)
        {
            int remember = iniFile.ReadInt("SelectServByAcc", "SelectServByAcc", 0);
            isRemembered = remember > 0;
        }
    }

    private void loadTradeSpeedConfig()
    {
        int buflen = 1024;
        byte[] bytes = new byte[buflen];
        // The first call reads into a 1024-byte buffer; a positive result is taken as the needed
        // length, so the read is repeated with a buffer one byte larger to leave room for a
        // terminator.
        int ret = ((PbTradeSpeedService)moduleObject.mModuleObj).TSP_GetServerFromFile(buflen, bytes);
        if (ret > 0) {
            bytes = new byte[ret+1];
            ret = ((PbTradeSpeedService)moduleObject.mModuleObj).TSP_GetServerFromFile(ret+1, bytes);
        }

        // -1 and -3 are the two failure codes checked here; any other negative result falls
        // through and the buffer is still scanned and parsed.
        if (ret==-1) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
            return;
        }
        else if (ret==-3) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
            return;
        }
        if(null == bytes || bytes.length == 0)
            return;

        // 去掉末尾的0字节
        int length = 1;
        // Scans from the end for the last non-zero byte; trailing zeros come from the oversized
        // buffer. Example: bytes {'a','b',0,0} gives length 2.
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != 0x00) {
                length = i + 1;
                break;
            }
        }

        // Decodes with the platform default charset.
        configText = new String(bytes, 0, length);
        if(configText != null && !configText.isEmpty())
        {
            // The cast assumes the top level of the file is a JSON object; a top-level array would
            // throw here instead of reaching the null check.
            configRoot = (JSONObject) JSONValue.parse(configText);
            if(configRoot == null)
                Toast.makeText(hostActivity,"配置文件有误", Toast.LENGTH_SHORT).show();
        }
        else
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
    }

    private void buildLoginTypes()
    {
        if(configRoot == null)
            return;
        // Assumes "LoginType" exists and is a list of strings; a missing key makes srcArr null and
        // the size call below throws.
        JSONArray srcArr = (JSONArray)configRoot.get("LoginType");
        JSONArray supportTypeArray = new JSONArray();

        String jySupportTypeArray[] = PbGlobalData.getInstance().getJYSupportTypeArray();
        // The outer loop runs over the globally supported types, so the result keeps their order,
        // not the file's order. A type listed twice in the file is added twice.
        for (String jySupportType : jySupportTypeArray)
        {
            int size = srcArr.size();
            for (int i=0; i<size; ++i)
            {
                String s = (String) srcArr.get(i);
                if(jySupportType.equalsIgnoreCase(s))
                    supportTypeArray.add(jySupportType);
            }
        }
        // Stays null when configRoot is null, which updateLoginTypeView and refreshLoginState both
        // tolerate.
        loginTypes = supportTypeArray;
    }

    private void refreshLoginState()
    {
        // Auto-login and launch entry skip all redirect logic and always show the account form.
        if(isAutoLogin || isFromLaunch)
        {
            showAccountLogin();
        }
        else
        {
            // Clears the chosen type and server so a stale selection is not reused when the screen
            // is rebuilt.
            loginTypeText.setText("");
            loginTypeNode = null;
            nodeIndex = 0;
            hintText.setText("");
            currentServerNode = null;
            captchaLayout.setClickable(false);

            if (!PbJYDataManager.getInstance().mIsNeedLoginRefresh)
            {
                showAccountLogin();
            }
            else
            {
                // With exactly one configured type, that type is forced as the target, overriding
                // any stored value.
                if (loginTypes!=null && loginTypes.size()==1)
                {
                    String type = (String) loginTypes.get(0);
                    PbJYDataManager.getInstance().setGotoLoginType(type);
                }

                String gotoType = PbJYDataManager.getInstance().getGotoLoginType();
                // The stored target is read as a number: zero or more is a login type to jump to,
                // -1 means pick from already logged-in accounts, and -2 or anything else shows the
                // form.
                int ret = PbSTD.StringToInt(gotoType);
                if (ret >= 0)
                {
                    autoLoginByType(gotoType);
                }
                else if (ret == -1)
                {
                    autoLoginFromHistory();
                }
                else if (ret == -2)
                {
                    showAccountLogin();
                }
                else
                {
                    showAccountLogin();
                }
            }
        }
    }

    private void autoLoginByType(String type)
    {
        ArrayList<PbUser> userList = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(type);
        // Type "0" also takes in accounts logged in under type "5", so both share one jump target.
        if (type.equalsIgnoreCase("0"))
        {
            ArrayList<PbUser> userList2 = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType("5");
            userList.addAll(userList2);
        }

        int num = userList.size();
        if(num == 0)
        {
            // No logged-in account for this type: remember the type so the form opens on it.
            loginType = type;
            hasSavedSelection = true;
            showAccountLogin();
        }
        else
        {
            // The last entry in the list is the one chosen when several accounts share the type.
            PbUser user = userList.get(num-1);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            // If no trade data exists for the reset CID, nothing happens and the screen stays as
            // it is.
            if (tradeData != null)
            {
                tradeData.mTradeLoginFlag = true;
                gotoTradePage(user.getLoginType());
            }
        }
    }

    private void autoLoginFromHistory()
    {
        loadAlreadyLoginUsers();
        // Kept as a guard; loadAlreadyLoginUsers already creates the list.
        if (accountList2 == null)
        {
            accountList2 = new ArrayList<>();
        }
        int num2 = accountList2.size();
        if (num2 == 0)
        {
            showAccountLogin();
        }
        else if (num2 == 1)
        {
            PbUser user = accountList2.get(0);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null)
            {
                tradeData.mTradeLoginFlag = true;
                gotoTradePage(user.getLoginType());
            }
        }
        else if (num2 > 1)
        {
            showAlreadyLoginList();
        }
    }

    // 显示及刷新账户登录界面
    private void showAccountLogin() {
        switchLoginTab(false);
        refreshLoginViews();
    }

    // 切换“账户登录”与“已登录账户”两个标签的UI显示
    private void switchLoginTab(boolean isRrepairLogIn) {
        if (isRrepairLogIn) { // 已登录账户
            accountTab.setTextColor(getResources().getColor(R.color.pb_color18));
            alreadyLoginTab.setTextColor(getResources().getColor(R.color.pb_color1));

            accountPanel.setVisibility(View.GONE);
            alreadyLoginLayout.setVisibility(View.VISIBLE);
        }

        else { // 新登录
            accountTab.setTextColor(getResources().getColor(R.color.pb_color1));
            alreadyLoginTab.setTextColor(getResources().getColor(R.color.pb_color18));

            accountPanel.setVisibility(View.VISIBLE);
            alreadyLoginLayout.setVisibility(View.GONE);
        }
    }

    // 刷新登录界面的UI显示，主要包括历史账户与登录类型两方面
    private void refreshLoginViews() {
        initHistoryAccounts();
        updateLoginTypeView();
    }

    // 显示已登录账户列表
    private void showAlreadyLoginList() {
        switchLoginTab(true); // 切换标签到“已登录账户”界面
        // The list view is looked up again on every call, and the adapter is rebuilt from freshly
        // loaded users.
        alreadyLoginList = (ListView) rootView.findViewById(R.id.lv_already_login_accounts);
        loadAlreadyLoginUsers();
        // With no logged-in accounts the tab is switched but the list is left without an adapter.
        if (accountList2 == null || accountList2.isEmpty())
            return;
        {
            accountAdapter = new AlreadyLoginAdapter(accountList2, hostActivity, messageHandler);
            // May be -1 when there is no current user or its CID is not in the list.
            final int selectedPosition = findCurrentAccountIndex(); // 查询当前登录账号在已登录账号列表中的位置
            accountAdapter.setSelectedPosition(selectedPosition);
            alreadyLoginList.setAdapter(accountAdapter);
            alreadyLoginList.setOnItemClickListener(new AdapterView.OnItemClickListener() { //点击列表项切换CID
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    accountAdapter.setSelectedPosition(position);
                    accountAdapter.notifyDataSetChanged();
                    PbUser selectedUser = accountAdapter.getUser(position);
                    String account = selectedUser.getAccount();
                    String accountType = selectedUser.getAccountType();
                    String loginType = selectedUser.getLoginType();
                    PbJYDataManager.getInstance().resetCurrentCid(account, accountType, loginType);

                    // Same numeric target code as refreshLoginState: zero or more or -1 opens the
                    // trade page, anything else opens the trade guide.
                    String gotoLoginType = PbJYDataManager.getInstance().getGotoLoginType();
                    int ret = PbSTD.StringToInt(gotoLoginType);
                    if (ret >= 0)
                    {
                        //ByType
                        String loginType2 = selectedUser.getLoginType();
                        gotoTradePage(loginType2);
                    }
                    else if (ret == -1)
                    {
                        //History
                        gotoTradePage(loginType);
                    }
                    else if (ret == -2)
                    {
                        //Account
                        gotoTradeGuide(loginType);
                    }
                    else
                    {
                        gotoTradeGuide(loginType);
                    }

                }
            });
        }
    }

    private void initHistoryAccounts() {
        PbJYAccountDataManager.getInstance().initHistoryAccountData(hostActivity.getApplicationContext());
    }

    private void loadAccountsByType(String loginType2) {
        // Resetting the fields first means a type with no saved accounts leaves an empty account
        // box.
        if (accountList != null)
            accountList.clear();
        account = "";
        accountEdit.setText("");
        isAccountSaved = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", false);
        saveAccountCheck.setChecked(isAccountSaved);
        ArrayList<PbUser> userList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType2);
        if (userList != null && !userList.isEmpty()) {
            // The list reference is replaced with the manager's list, and a copy is kept
            // separately in accountListCopy.
            accountList = userList;
            if (accountListCopy != null) {
                accountListCopy.clear();
                if (accountList != null && accountList.size() > 0) {
                    accountListCopy.addAll(accountList);
                }
            }

            // The first saved account of the type is preselected and its node info loaded before
            // the text is filled in.
            selectedUser = accountList.get(0);
            refreshNodeInfo();
            String account2 = selectedUser.getAccount();
            accountEdit.setText(account2);
            accountEdit.setSelection(account2.length());
        }
    }

    private void loadTimeout() {
        // Defaults to 30 minutes when nothing is stored.
        timeoutMinutes = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 30);
        timeoutText.setText(timeoutMinutes + "分钟");
    }

    private void updateLoginTypeView() {
        if (null == loginTypes || loginTypes.isEmpty())
            return;

        // The type picker is only usable when there is more than one type to choose from.
        if (loginTypes.size() > 1) {
            loginTypeRow.setClickable(true);
            loginTypeArrow.setVisibility(View.VISIBLE);
        } else {
            loginTypeRow.setClickable(false);
            loginTypeArrow.setVisibility(View.INVISIBLE);
        }

        refreshLoginType();
    }

    // 保存或移除当前登录账户
    private void updateSavedAccount(boolean remove) {
        // The entry is built from the current field values, so they must be set before this is
        // called.
        PbUser user = new PbUser(loginType, accountType, account, nodeName, selectedNotice, accountHint);
        if (!remove) {
            PbJYAccountDataManager.getInstance().AddToMyTradeAccount(user, 0);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", true);
        } else {
            PbJYAccountDataManager.getInstance().RemoveFromMyTradeAccount(user);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == loginButton.getId()) {
            // 登录按钮
            if (!isInitialized) {
                showMessage("请确认已读电子交易风险书");
            }
            else
            {
                doLogin2();
            }
        }
        else if (v.getId() == loginTypeRow.getId()) {

            // During auto-login the type picker is blocked unless the current type is "0" or "5"
            // and both of those are configured, so only that pair can be swapped.
            if(isAutoLogin && !(loginType != null && (loginType.equalsIgnoreCase("0") || loginType.equalsIgnoreCase("5")) &&
                     loginTypes != null && !loginTypes.isEmpty() && (loginTypes.contains("0") && loginTypes.contains("5"))))
                return;
            Intent intent = new Intent(hostActivity, PbTradeLeiXingActivity.class);
            if (loginTypes != null)
            {
                intent.putExtra("LoginTypeList", loginTypes);
                intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
            }
            // Clearing the refresh flag before leaving stops refreshLoginState from redirecting
            // again when the screen returns from the picker.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent,REQUEST_CODE_SELECT_LOGIN_TYPE);
        }
        else if (v.getId() == captchaLayout.getId()) {

            Intent intent = new Intent(hostActivity, PbTradeServerChooseActivity.class);
            if(loginTypeNode != null)
            {
                intent.putExtra("NodeList", loginTypeNode);
                intent.putExtra("CurrentLoginServerIndex", nodeIndex);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, REQUEST_CODE_SELECT_LOGIN_NODE);
        }
        else if (v.getId() == accountLabel.getId()) {
            // The popup is built fresh before each showing and shown only if it is not already
            // open.
            if(loginTypePopup == null || !loginTypePopup.isShowing())
            {
                showAccountTypePopup();
                loginTypePopup.showAsDropDown(accountLayout2);
            }
        }
        else if (v.getId() == captchaLabel.getId()) {
            if(verifyTypePopup == null || !verifyTypePopup.isShowing()) {
                showLoginHistoryPopup();
                verifyTypePopup.showAsDropDown(captchaLayout2);
            }
        }
        else if (v.getId() == captchaImage.getId()) {
            Bitmap bitmap = PbCaptcha.getInstance().createBitmap();
            captchaImage.setImageBitmap(bitmap);
        }
        else if (v.getId() == timeoutText.getId()) {
            if(loadingDialog == null || !loadingDialog.isShowing())
                showTimeoutDialog();
        }
        else if (v.getId() == futuresButton.getId()) {
            startAccountOpen();
        }

        else if (v.getId() == accountTab.getId()) {
            selectAccountTab();
        }

        else if (v.getId() == alreadyLoginTab.getId()) {
            showAlreadyLoginList();
        }

        else if (v.getId() == accountClearIcon.getId()) {
            accountEdit.setText("");
            accountEdit.requestFocus();
        }

        else if (v.getId() == clearPasswordButton.getId()) {

            passwordEdit.setText("");
            passwordEdit.requestFocus();
            // Marks the keyboard as shown so focus on the password field keeps it open.
            isKeyboardShowing = true;
        }

        else if (v.getId() == captchaClearIcon.getId()) {
            verifyCodeEdit.setText("");
            verifyCodeEdit.requestFocus();
        }

        else if (v.getId() == clearSmsButton.getId()) {
            captchaEdit.setText("");
            captchaEdit.requestFocus();
        }

        else if(v.getId() == backIcon.getId()){
            hostActivity.finish();
        }

        // 打开风险揭示书
        else if (v.getId() == agreementLink1.getId() || v.getId() == agreementLink2.getId()) {
            // Opening either disclosure link also counts as agreement.
            agreeCheck.setChecked(true);
            isInitialized = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String uri = "";
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }

    private void doLogin2() {
        // SMS verification comes first: with it enabled and no saved phone, login stops and the
        // verification flow opens instead.
        if(isSmsVerifyEnabled() && !hasSavedSmsPhone())
        {
            openSmsVerification();
            return;
        }
        if (accountTypes == null)
        {
            return;
        }
        // Requires accountTypeIndex to be within accountTypes.
        accountType = (String) accountTypes.get(accountTypeIndex);
        account = accountEdit.getText().toString();

        if( !validateInput() )
        {
            return;
        }

        if (isAlreadyLoggedIn()) {
            showMessage("账号已登录!");
            return;
        }

        trackPageEnter();

        // The timer starts before the node is set and login is sent, so slow node setup also
        // counts against the timeout.
        startTimeoutTimer();

        if(isRemembered)
            ((PbTradeSpeedService)moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1, true);
        else ((PbTradeSpeedService)moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1);

        HashMap<String,String> map = new HashMap<>();
        // Throws NumberFormatException if the verify type entry is not numeric. Type 1 sends no
        // captcha fields.
        int cnt = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
        if (cnt != 1) {
            String captcha = verifyCodeEdit.getText().toString();
            // Keys "68"/"69" and "349"/"350" are field identifiers of the login request.
            map.put("68", String.valueOf(cnt));
            map.put("69", captcha);
        }

        if (communicationPasswordRequired) {
            String sms = captchaEdit.getText().toString();
            map.put("349", "10");
            map.put("350", sms);
        }
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        String savedPhone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        // A phone saved by SMS verification takes priority over the one in global data.
        if(!TextUtils.isEmpty(savedPhone))
            phoneNum = savedPhone;

        String extternalParam = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, phoneNum, map);
        // The same UI id is passed as both source and target.
        startLogin(mUiId, mUiId, loginType, accountType, account, password, nodeName, accountHint, 0, extternalParam);
    }

    private void selectAccountTab() {
        switchLoginTab(false); // 切换到“账户登录”页面
    }

    // 判断账户是否已登录
    private boolean isAlreadyLoggedIn() {
        // 判断登录账户信息是否有效
        if (loginType == null || accountType == null || account == null) {
            // Missing login fields are treated as already logged in, so login is refused instead
            // of sent with nulls.
            return true;
        }
        loadAlreadyLoginUsers();
        // 当“已登录账户”列表为空时，表明没有有效的已登录账户
        if (accountList2 == null || accountList2.isEmpty()) {
            return false;
        }
        HashMap<Integer, PbTradeData> map = PbJYDataManager.getInstance().mTradeDataMap;
        PbTradeData tradeData;
        for (PbUser user : accountList2) {
            Integer cid = user.getCid();
            // Assumes every logged-in user's CID has an entry in the map; a missing one makes
            // tradeData null and the next line throws.
            tradeData = map.get(cid);
            boolean flag = tradeData.mTradeLoginFlag;

            // 判断本次登录的账户是否与某个“已登录账户”的重复，如果当前登录的参数与某个已登录的账户重复，则表明当前账户已登录
            if (loginType.equals(user.getLoginType()) && accountType.equals(user.getAccountType()) && account.equals(user.getAccount()) && flag) { // 账户已登录
                return true;
            }
        }
        return false;
    }

    private void gotoTradeGuide(String loginType2)
    {
        fragmentListener.gotoTradeGuideFragment(loginType2);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private void gotoTradePage(String loginType2)
    {
        // The guide is always opened first, and a type-specific trade page is then pushed on top
        // for the types listed; other types stop at the guide.
        fragmentListener.gotoTradeGuideFragment(loginType2);
        if (loginType2.equalsIgnoreCase("8")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802301);
            PbUICommand uiCommand = new PbUICommand(802301, hostActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else if (loginType2.equalsIgnoreCase("6")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802201);
            PbUICommand uiCommand = new PbUICommand(802201, hostActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else if (loginType2.equalsIgnoreCase("0")
                || loginType2.equalsIgnoreCase("5")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802101);
            PbUICommand uiCommand = new PbUICommand(802101, hostActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else if (loginType2.equalsIgnoreCase("7")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802601);
            PbUICommand uiCommand = new PbUICommand(802601, hostActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else if (loginType2.equalsIgnoreCase("10")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802701);
            PbUICommand uiCommand = new PbUICommand(802701, hostActivity, intent,
                    false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        }

        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private ImageView captchaClearIcon;

    private int findCurrentAccountIndex() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Integer cid = currentUser.getCid();
            for (int i = 0; i < accountList2.size(); i++) {
                // Compares Integer objects by reference, which only matches reliably for small
                // cached values.
                if (cid == accountList2.get(i).getCid())
                    return i;
            }
        } else {
            return -1;
        }
        return -1;
    }

    private List<PbUser> loadAlreadyLoginUsers() {
        if (accountList2 == null) {
            accountList2 = new ArrayList<PbUser>();
        }

        accountList2.clear();
        ArrayList<PbUser> userList = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        // Refills the shared list in place, so adapters holding accountList2 see the new contents.
        accountList2.addAll(userList);

        return accountList2;
    }

    class AccountAdapter extends BaseAdapter {

        private ArrayList<PbUser> mUserList;
        private Context mContext;
        public AccountAdapter(Context context, ArrayList<PbUser> userList){
            mContext = context;
            mUserList = userList;

        }


        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated every time and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater
                    .inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView textView = (TextView) view
                    .findViewById(R.id.tv_history_account_item);
            textView.setText(mUserList.get(position).getAccount());
            return view;
        }
    }

}
