package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AbcKeyboard;
import com.galrero.pbmobile.customui.AlphabetKeyboard;
import com.galrero.pbmobile.customui.DigitKeyboard2;
import com.galrero.pbmobile.home.HomeNavigator;
import com.galrero.pbmobile.trade.cloud.CloudTradeAccountSync;
import com.galrero.pbmobile.trade.risk.TradeRiskChecker;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.captcha.PbCaptcha;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易登陆页面
 *
 */
public class TradeLoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    //密码脱敏
    private ImageView clearPasswordButton;// 清除密码的按钮
    private LinearLayout layoutPasswordRow;// 输入账号密码的界面
    private CheckBox isplaincheckbox;// 是否显示明文
    private AccountPopupWindow mZHPopDropMenu;// 账号的下拉菜单


    private RelativeLayout accountEditLayout;    //账号Edit的布局
    private ImageView accountClearIcon;    // 清除账号内容的按钮
    private CheckBox saveAccountCheck;    //是否保存历史账号按钮
    private AccountAdapter accountAdapter2;
    private ArrayList<PbUser> accountList = new ArrayList<>();// 保存账号的列表
    private ArrayList<PbUser> accountListCopy = new ArrayList<>();// 保存账号的列表拷贝
    private EditText accountEdit;        //用户名输入框
    private EditText passwordEdit;
    private EditText captchaEdit;        //通讯密码输入框
    private EditText verifyCodeEdit;    //验证码输入框
    private ImageView captchaImage;
    private ImageView captchaClearIcon;
    private ImageView clearSmsButton;

    public static final int[] INTERVAL_MINUTES = new int[]{5, 10, 15, 30, 60};
    public static final String[] INTERVAL_LABELS = new String[]{"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};
    private PbUser selectedUser;        //选择的用户
    private ImageView backIcon;
    private TextView futuresButton;            //免费开户
    private int savedScrollY;
    private Button loginButton;
    private HomeNavigator fragmentListener;
    private View rootView;
    private RelativeLayout layoutLoginForm;
    private TextView captchaLabel;
    private TextView commPasswordLabel;
    private TextView statusText;    // 标题


    private JSONArray loginTypes;//登陆类型
    private boolean isAutoLogin;
    private int scrollOffset;
    private Map<String, Integer> loginTypeIndexMap;

    private LinearLayout alreadyLoginLayout;
    private RelativeLayout captchaLayout;
    private TextView hintText;
    private ImageView clearIcon;
    private RelativeLayout captchaLayout2;
    private RelativeLayout commPasswordLayout;
    private RelativeLayout accountLayout2;
    private TextView accountLabel;
    private Button accountTab;
    private LinearLayout accountPanel;
    private Button alreadyLoginTab;
    private LinearLayout accountLayout;
    private boolean hasSavedSelection;

    private boolean isSwitchEnabled;
    private boolean accountReady;
    private boolean batchLoaded;
    private boolean captchaReady;
    private boolean commPasswordReady;

    private String loginType;
    private String account;
    private String password;
    private String businessCategory;

    private int timeoutMinutes;

    private boolean isFromLaunch;

    private TextView timeoutText;

    private RelativeLayout loginTypeRow;
    private TextView loginTypeText;
    private ImageView loginTypeArrow;

    public DigitKeyboard2 accountPopup;    //用户名输入框弹出键盘

    public DigitKeyboard2 accountPickerMenu;// 密码的输入弹出框
    public AbcKeyboard symbolKeyboard;// abc/123软键盘
    public AlphabetKeyboard confirmNoticeDialog;// 完整字母软键盘
    private int currentCid = -1;

    private void doLogin() {
        this.startAccountOpenFallback();
        this.cancelTimeoutTimer();
        // The result of this call is discarded, so it has no effect on the flow below.
        this.isSpecialLoginType(this.loginType);
        // The saved flag is inverted here: when isAccountSaved is true, saveAccountPreference
        // receives false, and the reverse.
        if (this.isAccountSaved) {
            this.saveAccountPreference(false);
        } else {
            this.saveAccountPreference(true);
        }
        this.selectedUser = null;
        // Everything up to the navigation runs only if trade data has been registered for
        // currentCid. Otherwise the login flag, timer and navigation are all skipped, but the
        // cloud sync for type "8" and the clearing of inputs below still run.
        PbTradeData tradeData = (PbTradeData) PbJYDataManager.getInstance().mTradeDataMap.get(this.currentCid);
        if (tradeData != null) {
            tradeData.mTradeLoginFlag = true;

            PbJYDataManager.getInstance().setCurrentCid(currentCid);
            PbJYDataManager.getInstance().resetNeedClearConnData();
            //账号信息加入列表
            PbJYDataManager.getInstance().checkLoginTypeAccounts(this.uiId, this.uiId,
                    this.loginType, this.currentCid);
            //清除历史数据
            PbJYDataManager.getInstance().clearHistoryConnData(this.uiId, this.uiId);

            // Start the online timer
            PbJYDataManager.getInstance().startTradeOnlineTimer(
                    802002, 802002, this.timeoutMinutes);

            //Navigate to appropriate next page
            if (this.isAutoLogin || this.isFromLaunch) {
                // An auto login, or an entry from launch, always goes to the trade guide and never
                // reads the stored goto-login type.
                this.gotoTradeGuide(this.loginType);
            } else {
                int gotoType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
                // Only a value of -1 or one that is zero or above leads to the trade page; any
                // other negative value falls back to the trade guide. For example, -2 goes to the
                // guide, while -1 and 0 go to the trade page.
                if (gotoType < 0 && gotoType != -1) {
                    // Default: trade guide
                    this.gotoTradeGuide(this.loginType);
                } else {
                    // Direct to trade page
                    this.gotoTradePage(this.loginType);
                }
            }
            this.initData();
            this.refreshTradeSetting();
            this.resetRequestFlags();
            this.dismissMessageBox();
            this.startAccountOpenFallback();
        }
        // This would throw if loginType were still null, so setLoginParams or
        // setLoginParamsWithIndex must have been called before a login completes.
        if (this.loginType.equals("8")) {
            CloudTradeAccountSync.getInstance(this.messageHandler).registerTradeAccount(this.businessCategory);
        }
        this.clearInputs();
    }

    private void refreshTradeSetting() {
        // Only login types "0", "5" and "6" notify the risk checker, and the comparison ignores
        // case.
        if ("0".equalsIgnoreCase(this.loginType) || "5".equalsIgnoreCase(this.loginType)
                || "6".equalsIgnoreCase(this.loginType)) {
            TradeRiskChecker.getInstance().onTradeLogin(this.currentCid);
        }
    }

    /**
     * Every login type other than "8" returns true. Type "8" returns true only when the current
     * trade data exists and GetZTMS gives 2 or 3.
     */
    private boolean isSpecialLoginType(String loginType) {
        if (loginType.equalsIgnoreCase("8")) {
            PbTradeData jyData = PbJYDataManager.getInstance().getCurrentTradeData(this.currentCid);
            if (jyData == null) {
                return false;
            }

            int brokerType = jyData.GetZTMS();
            switch (brokerType) {
                case 2:
                case 3:
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }


    @Override
    public View createView() {
        this.rootView = LayoutInflater.from(this.hostActivity).inflate(R.layout.pb_trade_login_fragment, null);
        // uiId must be set before initViews, because the handlers and the data manager calls in
        // doLogin use this value.
        this.uiId = 802002;
        this.handler = this.messageHandler;
        this.account = "";
        this.password = "";
        this.initViews();
        return this.rootView;
    }

    @Override
    public void initPage() {
        super.initPage();
        this.initPageData();

        // 如果只有一项，不显示登陆类型选择布局
        if (this.loginTypes != null && this.loginTypes.size() <= 1) {
            View rlayoutJYLX = this.rootView.findViewById(R.id.rlayout_jiaoyileixing);
            rlayoutJYLX.setVisibility(View.GONE);
        }
    }

    public void hideSoftInput(EditText edittext) {
        InputMethodManager inputBoard = (InputMethodManager) this.hostActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputBoard.isActive()) {
            inputBoard.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initAccountInput() {
        this.accountEditLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_zhanghu_edit);
        this.accountEdit = (EditText) this.rootView.findViewById(R.id.edit_zhanghu);
        this.accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text filters by prefix. Clearing the field hides the clear icon
                // and dismisses the dropdown.
                if (s.length() > 0) {
                    filterAccounts(false);
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    filterAccounts(true);
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The custom digit keyboard is created or reused and shown on every touch action,
                // not only on ACTION_UP. Only the focus, dropdown and soft-input steps are limited
                // to ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit.requestFocus();
                    if (accountList != null && !accountList.isEmpty()) {
                        showAccountDropdown(accountEditLayout, accountList);
                    }
                    disableSoftInput(accountEdit);
                }
                if (accountPopup == null) {
                    accountPopup = new DigitKeyboard2(hostActivity, keyClickListener, accountEdit);
                    bindPopupCallback(accountPopup);
                } else {
                    accountPopup.setInputText(accountEdit);
                }
                accountPopup.setOutsideTouchable(true);
                accountPopup.setFocusable(false);
                accountPopup.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                // Returning true consumes the touch, so EditText's default handling, including
                // opening the system keyboard, does not run.
                return true;
            }
        });
    }

    /** 根据输入内容过滤账号列表 */
    private void filterAccounts(boolean clearInput) {
        // When clearInput is true but the menu has not been created yet, control falls into the
        // else branch. With empty input that branch shows the full list instead of dismissing
        // anything.
        if (clearInput && this.mZHPopDropMenu != null) {
            this.mZHPopDropMenu.dismiss();
        } else {
            String input = this.accountEdit.getText().toString().trim();
            if (input.isEmpty()) {
                if (this.accountList != null && !this.accountList.isEmpty()) {
                    this.showAccountDropdown(this.accountEditLayout, this.accountList);
                }
            } else {
                ArrayList<PbUser> matchList = new ArrayList<>();
                if (this.accountList != null && !this.accountList.isEmpty()) {
                    for (PbUser user : this.accountList) {
                        String acc = user.getAccount();
                        // An account that equals the input also starts with it, so it is added to
                        // matchList before the exact-match check below returns.
                        if (acc.startsWith(input)) {
                            matchList.add(user);
                        }
                        // An exact match closes the dropdown and returns at once, so the list of
                        // partial matches is not shown.
                        if (acc.equals(input)) {
                            if (this.mZHPopDropMenu != null) {
                                this.mZHPopDropMenu.dismiss();
                            }
                            return;
                        }
                    }
                }
                if (!matchList.isEmpty()) {
                    this.showAccountDropdown(this.accountEditLayout, matchList);
                } else if (this.mZHPopDropMenu != null) {
                    this.mZHPopDropMenu.dismiss();
                }

            }
        }
    }

    protected void showAccountDropdown(View anchor, ArrayList<PbUser> accounts) {
        if (mZHPopDropMenu == null) {
            // On first use the size goes to the constructor. Later calls pass it to showAt, which
            // re-anchors the existing window.
            mZHPopDropMenu = new AccountPopupWindow(anchor, accounts.size());
        } else {
            mZHPopDropMenu.showAt(anchor, accounts.size());
        }

        // The adapter keeps a reference to accountListCopy, so this list is cleared and refilled
        // in place instead of being replaced. Assigning a new list would leave the adapter showing
        // the old one.
        if (accountListCopy == null) {
            accountListCopy = new ArrayList<PbUser>();
        }
        accountListCopy.clear();
        accountListCopy.addAll(accounts);

        if (accountAdapter2 == null) {
            accountAdapter2 = new AccountAdapter(hostActivity, accountListCopy);
        } else {
            accountAdapter2.notifyDataSetChanged();
        }

        mZHPopDropMenu.setAdapter(accountAdapter2);
        mZHPopDropMenu.setItemClickListener(accountSelectListener);

    }

    private boolean isKeyboardShowing = false;

    private void initPasswordInput() {
        this.passwordEdit = (EditText) this.rootView.findViewById(R.id.edit_mima);

        this.passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                    // Both branches clear isKeyboardShowing, so any edit to the password resets it
                    // whether or not text remains.
                    isKeyboardShowing = false;
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                    isKeyboardShowing = false;
                }
            }
        });

        this.passwordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //系统键盘不能显示，因为用自己的键盘
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    passwordEdit.requestFocus();
                    disableSoftInput(passwordEdit);

                    // The chosen display mode is read back from the checkbox each time the
                    // password keyboard opens, so plain-text or masked state carries over between
                    // openings.
                    isPasswordPlain = isplaincheckbox.isChecked();// 当前之前选择过显示密码还是密文，这次之前再以那种状态显示出来
                    if (accountPickerMenu == null) {
                        accountPickerMenu = new DigitKeyboard2(hostActivity, secureKeyListener, passwordEdit);
                        bindPopupCallback(accountPickerMenu);
                    } else {
                        accountPickerMenu.setInputText(passwordEdit);
                    }
                    accountPickerMenu.setOutsideTouchable(true);
                    accountPickerMenu.setFocusable(false);
                    accountPickerMenu.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Every touch is consumed, but the keyboard is shown only on ACTION_UP.
                return true;
            }
        });

    }

    /** 将键盘的回调接口绑定 */
    private void bindPopupCallback(final PopupWindow popup) {
        // If the handler is not yet set, no result listener is attached, and this keyboard will
        // never scroll the form.
        if (popup == null || this.messageHandler == null) {
            return;
        }
        if (popup instanceof DigitKeyboard2) {
            final DigitKeyboard2 kb = (DigitKeyboard2) popup;
            DigitKeyboard2.ResultListener rv = new DigitKeyboard2.ResultListener() {
                @Override
                public void onResult(boolean isShown, EditText et) {
                    onPopupResult(isShown, et, kb);
                }

            };
            ((DigitKeyboard2) popup).setResultListener(rv);
        } else if (popup instanceof AbcKeyboard) {
            final AbcKeyboard kb = (AbcKeyboard) popup;
            AbcKeyboard.ResultListener rv = new AbcKeyboard.ResultListener() {
                @Override
                public void onResult(boolean isShown, EditText et) {
                    onPopupResult(isShown, et, kb);
                }

            };
            ((AbcKeyboard) popup).setResultListener(rv);
        } else if (popup instanceof AlphabetKeyboard) {
            final AlphabetKeyboard kb = (AlphabetKeyboard) popup;
            AlphabetKeyboard.ResultListener rv = new AlphabetKeyboard.ResultListener() {
                @Override
                public void onResult(boolean isShown, EditText et) {
                    onPopupResult(isShown, et, kb);
                }

            };
            ((AlphabetKeyboard) popup).setResultListener(rv);
        }
    }

    /** 键盘操作的回调 */
    private void onPopupResult(boolean isShown, EditText et, final PopupWindow popup) {

        // On show, any pending restore is cancelled first, so a hide followed quickly by a show
        // does not scroll the form back after it has just moved.
        if (isShown) {// 弹出时
            this.scrollOffset = this.calcPopupOffset(popup, et);
            this.messageHandler.removeCallbacks(this.hideDropdownTask);
            this.messageHandler.post(this.scrollRunnable);

        } else {// 隐藏时
            // The 100 ms delay leaves time for another keyboard's show callback to cancel the
            // restore when focus moves between fields.
            this.messageHandler.postDelayed(this.hideDropdownTask, 100);
        }
    }

    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageHandler.post(hideDropdownTask);
        }
    };

    public void disableSoftInput(EditText editText) {
        TradeLoginFragment.this.hideSoftInput(editText);
        // 关闭输入法之后，将输入法属性始终关闭
        this.hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        // API 16 and above use setShowSoftInputOnFocus, and API 14 and 15 use
        // setSoftInputShownOnFocus. Both are called by reflection with false.
        if (Build.VERSION.SDK_INT >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";

        } else if (Build.VERSION.SDK_INT >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";

        }
        if (methodName == null) {
            // Below API 14, and whenever the method lookup fails, the input type is set to
            // TYPE_NULL, which also stops the system keyboard.
            editText.setInputType(InputType.TYPE_NULL);

        } else {
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);

            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            // The host activity must implement HomeNavigator. Otherwise the cast fails and is
            // rethrown with a message about the host.
            this.fragmentListener = (HomeNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.refreshLoginState();
            this.resetLoginForm();
        } else if (mZHPopDropMenu != null) {
            mZHPopDropMenu.dismiss();
        } else {
            this.startAccountOpenFallback();
            this.cancelTimeoutTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean hidden = isHidden();
        if (!hidden) {
            this.resetLoginForm();
            disableSoftInput(accountEdit);
        } else {
            if (mZHPopDropMenu != null) {
                mZHPopDropMenu.dismiss();
            }
        }
    }

    private void putAccountIndex(String loginType, int index) {
        // Null or empty login types and negative indexes are ignored and not stored.
        if (loginType == null || loginType.isEmpty() || index < 0) {
            return;
        }
        if (this.loginTypeIndexMap == null) {
            this.loginTypeIndexMap = new HashMap<>();
        }
        this.loginTypeIndexMap.put(loginType, index);
    }

    private int getAccountIndex(String loginType) {
        // Unknown or empty login types read as index 0.
        if (loginType == null || loginType.isEmpty()) {
            return 0;
        }
        if (this.loginTypeIndexMap == null) {
            this.loginTypeIndexMap = new HashMap<>();
        }
        Integer val = this.loginTypeIndexMap.get(loginType);
        return val == null ? 0 : val.intValue();
    }

    /**
     * Sets the login type and the auto login flag
     */
    public void setLoginParams(String loginType, boolean isAutoLogin) {
        this.loginType = loginType;
        this.isAutoLogin = isAutoLogin;
    }

    /**
     * This resets the stored index for the type to 0, discarding any earlier choice.
     */
    public void setLoginParamsWithIndex(String loginType, boolean hasSelection) {
        this.loginType = loginType;
        this.hasSavedSelection = hasSelection;
        this.putAccountIndex(loginType, 0);
        this.selectedIndex = 0;
    }

    public void setRequiresSecondaryCheck(boolean required) {
        this.isSwitchEnabled = required;
    }

    public void setFromLaunch(boolean isFromLaunch) {
        this.isFromLaunch = isFromLaunch;
    }

    private void initViews() {
        this.layoutPasswordRow = (LinearLayout) this.rootView.findViewById(R.id.ll_login_container_except_title);
        // getTop is read right after inflation, before layout, and is normally 0. This value is
        // the scroll position that hideDropdownTask restores.
        this.savedScrollY = this.layoutPasswordRow.getTop();

        this.backIcon = (ImageView) this.rootView.findViewById(R.id.img_public_head_left_back);
        this.backIcon.setOnClickListener(this);
        // The flags are read during createView, so setLoginParams and setFromLaunch only affect
        // the back icon and chooser visibility if they are called before the view is created.
        if (this.isAutoLogin || this.isFromLaunch) {
            this.backIcon.setVisibility(View.VISIBLE);
        } else {
            this.backIcon.setVisibility(View.GONE);
        }

        this.statusText = (TextView) this.rootView.findViewById(R.id.tv_public_head_middle_name);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusText.setText(R.string.IDS_jydl);

        this.layoutLoginForm = (RelativeLayout) this.rootView.findViewById(R.id.llayout_trade_login);
        this.accountLayout = (LinearLayout) this.rootView.findViewById(R.id.llayout_login_choose);
        if (this.isAutoLogin || this.isFromLaunch) {
            this.accountLayout.setVisibility(View.GONE);
        } else {
            this.accountLayout.setVisibility(View.VISIBLE);
        }

        this.accountTab = (Button) this.rootView.findViewById(R.id.btn_trade_login_dlzh);
        this.accountTab.setOnClickListener(this);
        this.alreadyLoginTab = (Button) this.rootView.findViewById(R.id.btn_trade_login_ydlzh);
        this.alreadyLoginTab.setOnClickListener(this);
        this.accountPanel = (LinearLayout) this.rootView.findViewById(R.id.llayout_trade_login_items);
        this.accountPanel.setVisibility(View.VISIBLE);
        this.alreadyLoginLayout = (LinearLayout) this.rootView.findViewById(R.id.llayout_already_login_acc);
        this.alreadyLoginLayout.setVisibility(View.GONE);

        // Login type row
        this.loginTypeRow = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_jiaoyileixing);
        this.loginTypeRow.setOnClickListener(this);
        this.loginTypeText = (TextView) this.rootView.findViewById(R.id.tv_jiaoyileixing_input);
        this.loginTypeArrow = (ImageView) this.rootView.findViewById(R.id.img_jiaoyileixing_btn);

        if (this.isAutoLogin) {
            this.loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            this.loginTypeArrow.setVisibility(View.VISIBLE);
        }

        // Trade server row
        this.captchaLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_jiaoyifuwuqi);
        this.hintText = (TextView) this.rootView.findViewById(R.id.tv_jiaoyifuwuqi_input);
        this.clearIcon = (ImageView) this.rootView.findViewById(R.id.img_jiaoyifuwuqi_btn);

        this.accountLayout2 = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_zhanghu);
        this.accountLabel = (TextView) this.rootView.findViewById(R.id.tv_zhanghu);
        this.initAccountInput();
        this.accountClearIcon = (ImageView) this.rootView.findViewById(R.id.iv_zhanghu_clear);
        this.accountClearIcon.setOnClickListener(this);
        this.saveAccountCheck = (CheckBox) this.rootView.findViewById(R.id.cb_save_zhanghu);
        this.saveAccountCheck.setOnCheckedChangeListener(this);
        this.clearPasswordButton = (ImageView) this.rootView.findViewById(R.id.iv_mima_clear);
        this.clearPasswordButton.setOnClickListener(this);
        this.isplaincheckbox = (CheckBox) this.rootView.findViewById(R.id.cb_mima_display);
        // The variable is initialised from the checkbox before the listener is attached, so the
        // initial state does not go through onCheckedChanged.
        this.isPasswordPlain = this.isplaincheckbox.isChecked(); // 根据获取加载时候的选中状态，来设置变量
        this.isplaincheckbox.setOnCheckedChangeListener(this);
        this.initPasswordInput();

        this.captchaLayout2 = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_yanzhengma);
        this.captchaLabel = (TextView) this.rootView.findViewById(R.id.tv_yanzhengma);
        this.captchaClearIcon = (ImageView) this.rootView.findViewById(R.id.iv_yzm_clear);
        this.captchaClearIcon.setOnClickListener(this);
        this.verifyCodeEdit = (EditText) this.rootView.findViewById(R.id.edit_yanzhengma);
        this.verifyCodeEdit.setVisibility(View.GONE);
        this.captchaImage = (ImageView) this.rootView.findViewById(R.id.iv_showCode);
        this.captchaImage.setImageBitmap(PbCaptcha.getInstance().createBitmap());
        this.captchaImage.setOnClickListener(this);
        this.captchaImage.setVisibility(View.GONE);

        this.commPasswordLabel = (TextView) this.rootView.findViewById(R.id.tv_tongxunmima);
        this.commPasswordLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_tongxunmima);

        this.captchaEdit = (EditText) this.rootView.findViewById(R.id.edit_tongxunmima);
        this.commPasswordLayout.setVisibility(View.GONE);
        this.clearSmsButton = (ImageView) this.rootView.findViewById(R.id.iv_txmm_clear);
        this.clearSmsButton.setOnClickListener(this);

        // "保持时间" section
        this.timeoutText = (TextView) this.rootView.findViewById(R.id.tv_baochitime);
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG. Passing it to setFlags replaces the other paint
        // flags, which is why anti-aliasing is turned on again on the next line.
        this.timeoutText.getPaint().setFlags(8); // 添加下划线
        this.timeoutText.getPaint().setAntiAlias(true);
        this.timeoutText.setOnClickListener(this);
        this.loadTimeout();

        this.loginButton = (Button) this.rootView.findViewById(R.id.btn_trade_login);
        this.loginButton.setOnClickListener(this);
        this.futuresButton = (TextView) this.rootView.findViewById(R.id.tv_trade_register);
        this.futuresButton.setOnClickListener(this);

        RelativeLayout loginRoot = (RelativeLayout) this.rootView.findViewById(R.id.llayout_trade_login);
        loginRoot.setOnClickListener(this.rootClickListener);
    }

    private int selectedIndex = -1;
    private boolean isPasswordPlain = false;

    // 密文转换的核心代码
    class PasswordMaskTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        private class MaskedCharSequence implements CharSequence {
            private CharSequence text;

            public MaskedCharSequence(CharSequence text) {
                this.text = text;
            }

            @Override
            public char charAt(int index) {
                return '●';
            }

            @Override
            public int length() {
                return this.text.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // subSequence returns the real, unmasked characters; only charAt is masked.
                return this.text.subSequence(start, end);
            }

        }

    }

    class AccountAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PbUser> users;

        public AccountAdapter(Context context, ArrayList<PbUser> users) {
            this.context = context;
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int pos) {

            return users.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View arg1, ViewGroup arg2) {
            // 加载想要展示的布局
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView tv_history_account_item = (TextView) layout.findViewById(R.id.tv_history_account_item);

            tv_history_account_item.setText(users.get(pos).getAccount());
            return layout;
        }

    }

    private boolean isAccountSaved = false;

    private void onCidLoaded(int cid) {
        // This only counts when the status is for the cid currently in use and the secondary check
        // is enabled.
        if (this.currentCid == cid && this.isSwitchEnabled) {
            this.captchaReady = true;
            this.sendLoginReady();
        }
    }

    private void handleLoginStatus(JSONObject json, int cid) {
        // Field "223" with a value of 5 marks the status that sets captchaReady for the matching
        // cid.
        int statusType = PbSTD.StringToInt(json.getAsString("223"));
        if (statusType == 5) {
            this.onCidLoaded(cid);
        }

    }

    private void sendLoginReady() {
        // Message 6666 is sent only once all readiness flags are set. With the secondary check on,
        // four flags are required: account, batch, captcha and communication password. With it
        // off, only account and batch are needed.
        if (this.isSwitchEnabled) {
            if (this.accountReady && this.batchLoaded && this.captchaReady && this.commPasswordReady) {
                this.messageHandler.sendEmptyMessage(6666);
            }
        } else {
            if (this.accountReady && this.batchLoaded) {
                this.messageHandler.sendEmptyMessage(6666);
            }
        }
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            TradeLoginFragment.this.layoutPasswordRow.scrollTo(0, TradeLoginFragment.this.scrollOffset);
        }
    };

    private final Runnable hideDropdownTask = new Runnable() {
        @Override
        public void run() {
            // This resets the offset, drops the current edit reference, and scrolls back to the
            // position recorded in initViews.
            TradeLoginFragment.this.scrollOffset = 0;
            TradeLoginFragment.this.currentEdit = null;
            TradeLoginFragment.this.layoutPasswordRow.scrollTo(0, TradeLoginFragment.this.savedScrollY);
        }
    };
}
