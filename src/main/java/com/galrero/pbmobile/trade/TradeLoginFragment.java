package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AbcKeyboard;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.AlphabetKeyboard;
import com.galrero.pbmobile.customui.DigitKeyboard2;
import com.galrero.pbmobile.customui.KlinePopupWindow;
import com.galrero.pbmobile.customui.LetterKeyboard;
import com.galrero.pbmobile.customui.PasswordKeyboardPopup;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.home.HomeNavigator;
import com.galrero.pbmobile.trade.adapter.AlreadyLoginAdapter;
import com.galrero.uimanager.data.PbUser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import net.minidev.json.JSONValue;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import java.util.Calendar;
import android.app.Activity;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.galrero.pbmobile.trade.cloud.CloudTradeAccountSync;
import com.galrero.pbmobile.trade.risk.TradeRiskChecker;
import com.galrero.uimanager.data.captcha.PbCaptcha;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.Iterator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.common.view.NavBarMetrics;
import com.galrero.uimanager.data.format.QuoteFormatter;
import java.util.TimerTask;

/**
 * Implements both listener interfaces itself. onClick and onCheckedChanged tell the registered
 * views apart by comparing view ids in an if-else chain, so a view wired with
 * setOnClickListener(this) or setOnCheckedChangeListener(this) needs a matching branch there to
 * have any effect.
 */
public class TradeLoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    // 可选的分钟数及其显示文本
    public static final int[] INTERVAL_MINUTES = {5,10,15,30,60};
    /**
     * Entry i here is the label for entry i of INTERVAL_MINUTES, so the two arrays must keep the
     * same length and order. showTimeoutDialog lists these labels in a grid and reads the minutes
     * back by grid position; e.g. position 3 shows "30分钟" and stores 30.
     */
    public static final String[] INTERVAL_LABELS = {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};

    /**
     * Host activity, cast in onAttach. gotoTradeGuide and gotoTradePage both call
     * gotoTradeGuideFragment on it, so it must be set before any navigation after login.
     */
    private HomeNavigator fragmentListener;
    /**
     * Trade-speed module handle filled by queryModule in initLoginData. Its mModuleObj is cast to
     * PbTradeSpeedService to read the server config file and to record the chosen node before a
     * login or an SMS verification.
     */
    private PbModuleObject moduleObject;


    /**
     * Trade module handle filled in initLoginData. startLogin casts its mModuleObj to
     * PbTradeRequestService for WTLogin, and handleLoginResult passes the handle into each new
     * PbTradeData.
     */
    private PbModuleObject tradeModule;
    /**
     * Gate for the login button: onClick runs doLogin2 only while this is true. It starts true, so
     * the button works until the agreement check handling clears it.
     */
    private boolean isInitialized=true;

    private View rootView;
    private TextView timeoutText;
    private LinearLayout alreadyLoginLayout;
    private ImageView backIcon, captchaClearIcon;
    private ImageView captchaImage;
    private ImageView menuIcon;
    private RelativeLayout accountRowLayout, serverLayout, verifyCodeLayout, commPasswordLayout;
    private ListView accountTypeList, listServers, alreadyLoginList;
    private CheckBox saveAccountCheck, agreeCheck;
    private TextView agreementLink1, agreementLink2;
    private TextView titleText, tipText, statusText;
    private TextView agreementText, serviceText;
    private PopupWindow loginTypePopup, verifyTypePopup;
    /**
     * onCheckedChanged redraws the password box only while this is false. The password TextWatcher
     * sets it false after each change, and the clear button sets it true after clearing, which
     * holds off a redraw until the next key.
     */
    private boolean isKeyboardShowing = false, isPopupShowing = false;
    /**
     * True when the ini entry SelectServByAcc is above 0. doLogin2 and startSmsVerification then
     * call the three-argument TSP_SetCurrentNode with true instead of the two-argument form.
     */
    private boolean isRemembered;
    /**
     * Set by setLoginParams. Together with isFromLaunch it makes refreshLoginState skip the
     * goto-type logic, it hides the login-type arrow in initViews, and it limits when the
     * login-type chooser may open.
     */
    private boolean isAutoLogin;
    /**
     * When true and loginType is non-empty, refreshLoginType keeps the given loginType instead of
     * taking it from loginTypeIndex. autoLoginByType sets it when no logged-in user of the
     * requested type exists.
     */
    private boolean hasSavedSelection;
    /**
     * Set by setRequiresSecondaryCheck. When true, sendLoginReady also waits for captchaReady and
     * commPasswordReady, markHoldStockLoaded and onCidLoaded are allowed to set those flags, and
     * onActivityResult keeps isAutoLogin after a login-type change.
     */
    private boolean isSwitchEnabled;
    private boolean isFromLaunch;
    /**
     * Readiness flags for the login in flight: accountReady is set in handleLoginResult,
     * batchLoaded by markBatchLoaded, captchaReady by onCidLoaded and commPasswordReady by
     * markHoldStockLoaded. resetRequestFlags clears all four together with currentCid.
     */
    private boolean accountReady;
    private boolean batchLoaded;
    private boolean captchaReady;
    private boolean commPasswordReady;



    private Button accountTab;
    private LinearLayout accountPanel;
    private Button alreadyLoginTab;
    private LinearLayout optionLayout;

    private Dialog loadingDialog;
    private AlertDialogBuilder confirmDialog;
    /**
     * Text of the trade-speed config after trailing zero bytes are cut off; it is parsed into
     * configRoot.
     */
    private String configText;

    /**
     * Position of loginType in loginTypes. refreshLoginType keeps the two in step, and
     * onActivityResult sets it from the chooser's LoginTypeIndex extra.
     */
    private int loginTypeIndex = 0;
    /**
     * Zero-based node position. The config keys are one-based, so the node object is read as
     * "Node" + (nodeIndex + 1) and TSP_SetCurrentNode receives nodeIndex + 1; e.g. nodeIndex 0
     * reads Node1.
     */
    private int nodeIndex = 0;
    /**
     * Node picked by hand in the server chooser, or -1 when there is none. refreshNodeInfo lets a
     * value of 0 or more override the node derived from selectedUser and remembers it for the
     * login type.
     */
    private int selectedIndex = -1;
    private int accountTypeIndex = 0;
    /**
     * Index into verifyTypes and serverHistory. refreshVerifyType resets it to 0 whenever node
     * settings are applied, and the verify-type popup changes it when a row is tapped.
     */
    private int verifyTypeIndex = 0;
    /**
     * Mirror of the save-account check box, loaded from the IsSaveAccount preference in
     * loadAccountsByType and read by doLogin when deciding whether to add or remove the saved
     * account record.
     */
    private boolean isAccountSaved = false;
    // 密码是否以明文显示
    private boolean isPasswordPlain = false;
    // 密码的实际输入内容（输入框中可能只显示●）
    private String password;
    /**
     * Account used for the login and for the saved-account record. doLogin2 copies it from
     * accountEdit at press time, checkSettlementStatement uses it in the per-user key, and the
     * error dialog's confirm button empties it.
     */
    private String account;
    /**
     * Value of the node's XWLB entry, set in refreshAccountTypes. handleLoginResult stores it on
     * the pending user, and doLogin hands it to CloudTradeAccountSync for login type 8.
     */
    private String businessCategory;
    /**
     * Display name of the chosen node; validateInput refuses to log in while it is null or empty.
     */
    private String nodeName;
    private String loginType;
    /**
     * The node's PPFType value, or an empty string when absent, copied into PbTradeData.mJYGT
     * after a successful login.
     */
    private String jygtCode;
    /**
     * The chosen node's NodeId. It is saved with the account and forms part of the settlement key,
     * and it is also overwritten while findUserNodeIndex scans the nodes.
     */
    private String accountHint;
    private String accountType;
    /**
     * Trade server address built as ServiceIP + ":" + Port from the login list during
     * handleLoginResult, then stored on the user and saved with the account record.
     */
    private String selectedNotice;
    /**
     * Display name for the login type set by updateTradeTypeLabel. It stays empty for a type that
     * is not in loginTypes, and validateInput then asks the user to choose a trade type.
     */
    private String selectedServer;
    /**
     * Holds the grid position of the current timeout in showTimeoutDialog. It starts at 4, so if
     * the stored minutes match no entry the label at index 4 is highlighted the first time the
     * dialog opens.
     */
    private int minPasswordLength = 4;
    /**
     * Display names of the node's account types, rebuilt in refreshAccountTypes and listed by the
     * account-type popup.
     */
    private ArrayList<String> accountHistory = new ArrayList<String>();
    /**
     * Display names of the node's verification types, rebuilt in refreshVerifyType and listed by
     * the verify-type popup; the entry at verifyTypeIndex is shown on captchaLabel.
     */
    private ArrayList<String> serverHistory = new ArrayList<String>();
    /**
     * Saved accounts for the current login type, filled by loadAccountsByType and
     * refreshAccountList. filterAccounts searches it by prefix, and the account touch listener
     * shows it in the dropdown.
     */
    private ArrayList<PbUser> accountList = new ArrayList<PbUser>();
    /**
     * Set from the node's CommunicationPassword value in refreshVerifyType. When true,
     * validateInput requires commPasswordEdit to be filled and doLogin2 adds entries 349 and 350
     * to the device info map.
     */
    private boolean communicationPasswordRequired;

    private TextView hintText;
    private Button loginButton;
    private EditText passwordEdit, verifyCodeEdit, commPasswordEdit, accountEdit;
    private CheckBox agreementCheck;
    private RelativeLayout loginTypeRow, accountTypeRow;
    private TextView loginTypeText, accountTypeText;
    private ImageView loginTypeArrow, accountTypeArrow;


    /**
     * Root of the trade-speed config, or null when the file could not be read or parsed. Its
     * LoginType list and its LoginType_<type> objects drive the type list and every node lookup.
     */
    private JSONObject configRoot;
    /**
     * The NodeN object for nodeIndex. Account types, verification types, SMS settings and the
     * communication password flag are all read from it.
     */
    private JSONObject currentServerNode;
    /**
     * The LoginType_<type> object for the current login type, holding NodeCount and Node1 to
     * NodeN; refreshNodeInfo returns early while it is null.
     */
    private JSONObject loginTypeNode;
    private JSONArray saturations;
    /**
     * Login types both supported by PbGlobalData and listed in the config, built by
     * buildLoginTypes. Many methods index it, so it must be non-null once the form is shown.
     */
    private JSONArray loginTypes;
    private JSONArray currentServerNodes;
    private JSONArray accountTypes;
    private JSONArray accountTypeNames;
    /**
     * Remembered node index per login type, written by putAccountIndex and read by
     * getAccountIndex. initLoginData replaces it with an empty map on each initPage.
     */
    private Map<String, Integer> loginTypeIndexMap;

    /**
     * Online keep-alive length in minutes, loaded from the Timeout preference with 30 as default,
     * changed by the timeout dialog and passed to startTradeOnlineTimer after login.
     */
    private int timeoutMinutes;

    private ImageView clearPasswordButton;
    private ImageView accountClearIcon;

    /**
     * Already logged-in users, refilled in place by loadAlreadyLoginUsers. The already-login
     * adapter, logoutAccountAt, isAlreadyLoggedIn and findCurrentAccountIndex all read it.
     */
    private List<PbUser> accountList2;
    /**
     * Id returned by WTLogin for the login in flight, or -1 while idle. handleLoginResult,
     * markBatchLoaded, markHoldStockLoaded and onCidLoaded ignore replies whose reservId differs
     * from it.
     */
    private int currentCid = -1;
    /**
     * Adapter for the account dropdown, created once over accountListCopy. Later calls only
     * refresh it, because that list is cleared and refilled in place.
     */
    private AccountAdapter accountAdapter2;
    // 用户下拉列表所有用户列表
    private ArrayList<PbUser> accountListCopy = new ArrayList<PbUser>();
    /**
     * User for the pending login, created on the worker thread once WTLogin returns 0 or more.
     * handleLoginResult fills in its cid and server, registers it, and then sets this back to
     * null.
     */
    private PbUser currentUser;
    /**
     * Vertical scroll position the form container returns to when a keyboard hides.
     */
    private int savedScrollY;
    /**
     * Distance scrollRunnable scrolls the form container so the focused box stays above the
     * keyboard popup. computePopupOffset produces it, and hideDropdownTask resets it to 0.
     */
    private int scrollOffset;




    // 历史账号下拉列表适配器
    class AccountAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<PbUser> users;

        /**
         * Keeps the list reference it is given rather than a copy, so showAccountDropdown can
         * clear and refill accountListCopy and then call notifyDataSetChanged to show the new
         * rows.
         */
        public AccountAdapter(Context context, ArrayList<PbUser> accounts)
        {
            this.context = context;
            this.users = accounts;
        }

        @Override
        public int getCount()
        {
            return users.size();
        }

        @Override
        public Object getItem(int position)
        {
            return users.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // 使用自定义布局
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row on every call and ignores convertView; each row shows only the
            // account text of its PbUser.
            View item = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);

            TextView textView = (TextView) item.findViewById(R.id.tv_history_account_item);
            textView.setText(users.get(position).getAccount());

            return item;
        }
    }

    /**
     * Numeric popup for passwordKeyListener, created on the first 123 key and afterwards only
     * pointed back at passwordEdit.
     */
    private PasswordKeyboardPopup passwordNumKeyboard;
    private PasswordKeyboardPopup accountNumKeyboard;
    private PasswordKeyboardPopup numKeyboard;
    /**
     * Digit popup for accountEdit, shared by the account touch listener and keyClickListener, so
     * switching layouts reuses one instance.
     */
    public DigitKeyboard2 accountDigitKeyboard;
    public DigitKeyboard2 passwordDigitKeyboard;

	/**
	 * Adapter of the already-logged-in list, created in showAlreadyLoginList; resetLoginForm and
	 * refreshLoggedInAccounts refresh it after reloading accountList2.
	 */
	private AlreadyLoginAdapter accountAdapter;
	/**
	 * Saved account currently chosen. refreshNodeInfo and refreshAccountTypes use it to move to
	 * that account's node and account type before any manual choice is applied.
	 */
	private PbUser selectedUser;
	
	/**
	 * Edit box the last scroll offset was computed for. computePopupOffset recomputes only when
	 * focus moves to another box, and hideDropdownTask sets this back to null so the next show
	 * recomputes.
	 */
	private EditText currentEdit;

	/**
	 * Letter popup opened by passwordKeyListener's ABC key; its confirm key dismisses it.
	 */
	private LetterKeyboard passwordLetterKeyboard;
    private LetterKeyboard accountLetterKeyboard;
    private LetterKeyboard letterKeyboard;
	/**
	 * Digit popup for verifyCodeEdit, shared by that box's touch listener and
	 * verifyCodeKeyListener.
	 */
	public DigitKeyboard2 digitKeyboard;
    /**
     * Letter popup for commPasswordEdit, used by keyboardClickListener.
     */
    public AbcKeyboard abcKeyboard;
	/**
	 * Letter popup of type AbcKeyboard for verifyCodeEdit, used by verifyCodeKeyListener.
	 */
	public AbcKeyboard symbolKeyboard;
	/**
	 * Letter popup of type AbcKeyboard for accountEdit, used by keyClickListener.
	 */
	public AbcKeyboard letterKeyboardAlt;

	/**
	 * Symbol popup for the password box, used by secureKeyListener.
	 */
	public AlphabetKeyboard passwordAlphabetKeyboard;
	/**
	 * Symbol popup for accountEdit, used by keyClickListener.
	 */
	public AlphabetKeyboard alphabetKeyboard;
	/**
	 * Symbol popup for verifyCodeEdit, used by verifyCodeKeyListener.
	 */
	public AlphabetKeyboard verifyCodeAlphabetKeyboard;
	/**
	 * Symbol popup for commPasswordEdit, used by keyboardClickListener.
	 */
	public AlphabetKeyboard commPasswordAlphabetKeyboard;
	/**
	 * Letter popup for the password box, used by secureKeyListener.
	 */
	public AbcKeyboard passwordAbcKeyboard;


	/**
	 * Masks a box's display without changing its text: the EditText keeps the real characters,
	 * while the transformed sequence reports the same length and returns ● at each index, so "ab1"
	 * shows as "●●●". It is applied to commPasswordEdit on touch and to verifyCodeEdit when
	 * verification type 2 is chosen.
	 */
	class PasswordMaskTransformation extends PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new MaskedCharSequence(source); // 返回自定义掩码逻辑
		}

		/**
		 * Holds the source sequence itself, so its length follows later edits of the box instead
		 * of being fixed when it is created.
		 */
		private class MaskedCharSequence implements CharSequence {
			private CharSequence text;

			public MaskedCharSequence(CharSequence source) {
				this.text = source;
			}

			@Override
			public char charAt(int index) {
				return '\u25CF'; // 返回●
			}

			@Override
			public int length() {
				return text.length();
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				// Returns the source characters of the range as they are, not masked ones.
				return text.subSequence(start, end);
			}
		}
	}

	/**
	 * Key handler for PasswordKeyboardPopup and LetterKeyboard popups on the password box. The
	 * real password is built in the password field while passwordEdit shows either ● or the typed
	 * characters, depending on isPasswordPlain; character keys add at the end of the text,
	 * whatever the cursor position.
	 */
	private View.OnClickListener passwordKeyListener
		= new View.OnClickListener() 
	{
		@Override
		public void onClick(View view)
		{
        	// The character entered is the button's label text.
        	final String key = ((Button) view).getText().toString();

			switch (view.getId())
			{
				//密码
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
				case R.id.btn_zm_m:
				case R.id.btn_zm_space:

					// When the box is empty, the key replaces password instead of appending to it,
					// so an old value left in password after the box was cleared is dropped; e.g.
					// password "xy" with an empty box and key "a" gives password "a" and display
					// "●".
					if (passwordEdit.getText().length() == 0)
					{
						password = key;
						if (!isPasswordPlain)
						{
							passwordEdit.setText("●"); // 设置密文字符
						}
						else
						{
							passwordEdit.setText(key); // 设置明文字符
						}
						// 将光标置于末尾
						passwordEdit.setSelection(passwordEdit.getText().length());
					}
					else if (key != null)
					{
						String currentText = passwordEdit.getText().toString();
						String newText = "";
						if (!isPasswordPlain)
						{
							newText = currentText + "●";
						}else
						{
							newText = currentText + key;
						}
						// password and the display grow by one character together, which keeps
						// their lengths equal; e.g. "ab" shown as "●●" plus key "c" gives "abc"
						// shown as "●●●". The delete key and onCheckedChanged rely on this
						// equality.
						password = password + key;
						passwordEdit.setText(newText);
						passwordEdit.setSelection(passwordEdit.getText().length()); // 将光标置于末尾
					}

					break;

					//密码数字键盘
				case R.id.btn_zm_123:
					if (passwordLetterKeyboard != null) {
						passwordLetterKeyboard.dismiss();
					}

					if (passwordNumKeyboard == null)
					{
						passwordNumKeyboard = new PasswordKeyboardPopup(hostActivity,
																		passwordKeyListener,
																		passwordEdit);
					}
					else
					{
						passwordNumKeyboard.setEditText(passwordEdit);
					}
					passwordNumKeyboard.setOutsideTouchable(true);
					passwordNumKeyboard.setFocusable(false); // 是否获取焦点
					passwordNumKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					break;

				//数字
				case R.id.btn_digit_1:
				case R.id.btn_digit_2:
				case R.id.btn_digit_3:
				case R.id.btn_digit_4:
				case R.id.btn_digit_5:
				case R.id.btn_digit_6:
				case R.id.btn_digit_7:
				case R.id.btn_digit_8:
				case R.id.btn_digit_9:
				case R.id.btn_digit_0:
					if (passwordEdit.getText().length() == 0)
					{
						password = key;
						if (!isPasswordPlain)
						{
							passwordEdit.setText("●"); // 设置密文字符
						}
						else
						{
							passwordEdit.setText(key); // 设置明文字符
						}
						// 将光标置于末尾
						passwordEdit.setSelection(passwordEdit.getText().length());
					}
					else if (key != null)
					{
						String currentText = passwordEdit.getText().toString();
						String newText = "";
						if (!isPasswordPlain)
						{
							newText = currentText + "●";
						}else
						{
							newText = currentText + key;
						}
						password = password + key;
						passwordEdit.setText(newText);
						passwordEdit.setSelection(passwordEdit.getText().length()); // 将光标置于末尾
					}

					break;

					//密码字母键盘
				case R.id.btn_digit_ABC:
					// Mirror of the 123 case: closes the numeric popup and shows the letter popup,
					// creating it with this same listener on first use.
					if (passwordNumKeyboard != null) {
						passwordNumKeyboard.dismiss();
					}

					if (passwordLetterKeyboard == null)
					{
						passwordLetterKeyboard = new LetterKeyboard(hostActivity, passwordKeyListener, passwordEdit, true);
					}
					else
					{
						passwordLetterKeyboard.setEditText(passwordEdit);
					}
					passwordLetterKeyboard.setOutsideTouchable(true);
					passwordLetterKeyboard.setFocusable(false); // 是否获取焦点
					passwordLetterKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					break;

				case R.id.btn_zm_confirm:
					passwordLetterKeyboard.dismiss();

					break;

				case R.id.btn_digit_del:
				{
					// Removes the last character from both the display and password, keeping their
					// lengths equal; the cursor position is not consulted.
					if (passwordEdit.getText().length() > 0)
					{
						// 删除最后一个字符
						String currentText = passwordEdit.getText().toString();
						String newText = currentText.substring(0, currentText.length()- 1);
						password = password.substring(0, password.length() - 1);
						passwordEdit.setText(newText);
						passwordEdit.setSelection(passwordEdit.getText().length());
					}
					break;
				}

				default:
					break;
			}
		}
	};


	/**
	 * Key handler for PasswordKeyboardPopup and LetterKeyboard popups on accountEdit. Characters
	 * go in at the cursor, and the existing text has its leading and trailing spaces trimmed
	 * before each insert or delete.
	 */
	private View.OnClickListener accountKeyListener
		= new View.OnClickListener() 
	{
		@Override
		public void onClick(View view)
		{
        	final String key = ((Button) view).getText().toString();

			switch (view.getId())
			{
				//账号字母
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
				case R.id.btn_zm_m:
				case R.id.btn_zm_space:
					if (accountEdit.getText().length() == 0)
					{
						if (key.equals(" ")) {

							accountEdit.setText(" ");
							accountEdit.setSelection(accountEdit.getText().length());

						}
					}
					else  if (key != null)
					{
						String account = accountEdit.getText().toString();
						int index = accountEdit.getSelectionStart();// 获取光标所在位置
						// e.g. text "1234" with the cursor at 2 and key "9" gives "12934", with
						// the cursor moved to 3.
						StringBuffer sb = new StringBuffer(account.trim());
						sb.insert(index, key);// 光标所在位置插入字符
						accountEdit.setText(sb.toString());
						Selection.setSelection(accountEdit.getText(), index + 1);// 设置新的光标所在位置
					}

					break;

					//账号数字键盘
				case R.id.btn_zm_123:
					// Swaps the letter popup for the numeric one, reusing the numeric popup if it
					// already exists.
					if (accountLetterKeyboard != null) {
						accountLetterKeyboard.dismiss();
					}

					if (accountNumKeyboard == null)
					{
						accountNumKeyboard = new PasswordKeyboardPopup(hostActivity,
																	   accountKeyListener,
																	   accountEdit);
					}
					else
					{
						accountNumKeyboard.setEditText(accountEdit);
					}
					accountNumKeyboard.setOutsideTouchable(true);
					accountNumKeyboard.setFocusable(false); // 是否获取焦点
					accountNumKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					break;

				case R.id.btn_zm_confirm:
					accountLetterKeyboard.dismiss();

					break;

					//数字
				case R.id.btn_digit_1:
				case R.id.btn_digit_2:
				case R.id.btn_digit_3:
				case R.id.btn_digit_4:
				case R.id.btn_digit_5:
				case R.id.btn_digit_6:
				case R.id.btn_digit_7:
				case R.id.btn_digit_8:
				case R.id.btn_digit_9:
				case R.id.btn_digit_0:

					// A digit on an empty box becomes the whole text, with the cursor placed after
					// it.
					if (accountEdit.getText().length() == 0)
					{
						accountEdit.setText(key);
						accountEdit.setSelection(accountEdit.getText().length());
					}
					else if (key != null)
					{
						String account = accountEdit.getText().toString();
						int index = accountEdit.getSelectionStart();// 获取光标所在位置
						StringBuffer sb = new StringBuffer(account.trim());
						sb.insert(index, key);// 光标所在位置插入字符
						accountEdit.setText(sb.toString());
						Selection.setSelection(accountEdit.getText(), index + 1);// 设置新的光标所在位置
					}

					break;

					//账号字母
				case R.id.btn_digit_ABC:
					if (accountNumKeyboard != null) {
						accountNumKeyboard.dismiss();
					}

					if (accountLetterKeyboard == null)
					{
						accountLetterKeyboard = new LetterKeyboard(hostActivity, accountKeyListener, accountEdit, true);
					}
					else
					{
						accountLetterKeyboard.setEditText(accountEdit);
					}
					accountLetterKeyboard.setOutsideTouchable(true);
					accountLetterKeyboard.setFocusable(false); // 是否获取焦点
					accountLetterKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					break;

				case R.id.btn_digit_del:
				{
					if (accountEdit.getText().length() > 0)
					{
						String account = accountEdit.getText().toString();
						int index = accountEdit.getSelectionStart();

						// Deleting with the cursor at 0 does nothing, since there is no character
						// before the cursor.
						if (index > 0)
						{
							StringBuffer sb = new StringBuffer(account.trim());
							sb.delete(index - 1, index);// 删除选中位置的前一个字符
							accountEdit.setText(sb.toString());
							Selection.setSelection(accountEdit.getText(), index - 1);// 设置新的光标所在位置
						}
					}

					break;
				}

				// The letter layout's delete key behaves like the digit layout's delete key above.
				case R.id.btn_zm_del:
				{
					if (accountEdit.getText().length() > 0)
					{
						String account = accountEdit.getText().toString();
						int index = accountEdit.getSelectionStart();

						if (index > 0)
						{
							StringBuffer sb = new StringBuffer(account.trim());
							sb.delete(index - 1, index);// 删除选中位置的前一个字符
							accountEdit.setText(sb.toString());
							Selection.setSelection(accountEdit.getText(), index - 1);// 设置新的光标所在位置
						}
					}

					break;
				}

				default:
					break;
			}
		}
	};

    /**
     * Set as the base handler in createView. Replies carry jData, moduleId, functionNO and
     * reservId in the message bundle; msg.what picks the kind of event, and functionNO picks the
     * handler for a reply.
     */
    TradeLoginHandler messageHandler=new TradeLoginHandler()
	{
        @Override
        public void handleMessage(Message msg)
		{
            Bundle b = msg.getData();
            // Messages the base class rejects in preHandleMessage stop here, before any bundle
            // field is used for routing.
            if (!preHandleMessage(msg))
			{
                return;
            }

            JSONObject jData=(JSONObject)b.get("jData");
            int nModuleId=b.getInt("moduleId");
            int nFunctionNo = b.getInt("functionNO");
            int reservId = b.getInt("reservId");

            // Replies to function 6071, the date query that handleLoginResult sends after login,
            // are dropped before any routing.
            if (nFunctionNo == 6071)
            {
                return;
            }

            switch (msg.what)
			{
                // Reply event: a negative field 1 aborts the login in flight and shows field 2 as
                // the message; otherwise functionNO chooses the login result, batch, cid or
                // hold-stock handling.
                case 1000:
				{
					if (jData == null)
					{
						return;
                    }

                    int nErrorNo = PbSTD.StringToInt(jData.getAsString("1"));
					// The error path resets the dialog, timer and flags without comparing reservId
					// with currentCid, so any negative reply of this kind ends the login in flight
					// and returns the form to idle.
					if (nErrorNo < 0)
					{
						dismissProgressDialog();
						stopTimeoutTimer();
						stopLoginProgress();
						resetRequestFlags();
						String jdatas = (String) jData.get("2");
						if (jdatas != null)
						{
							showErrorMessage(jdatas);
						}
						return;
					}
					if (nFunctionNo == 6011)
					{
						handleLoginResult(jData, reservId);
					} else if (nFunctionNo == 6018)
					{
						markBatchLoaded(reservId);
					}
					else if(nFunctionNo == 6014)
					{
						onCidLoaded(reservId);
					}
					else if (nFunctionNo == 6040)
					{
						markHoldStockLoaded(reservId);
					}
					break;
                }
                // Same error handling as the reply event above, but only for module 90002; the
                // status function 56004, batch, hold-stock and pop-window replies are routed from
                // here.
                case 1002:
				{
                    if (nModuleId != 90002 || jData == null)
					{
                        break;
                    }
                    int nErrorNo = PbSTD.StringToInt(jData.getAsString("1"));
					if (nErrorNo < 0)
					{
						dismissProgressDialog();
						stopTimeoutTimer();
						stopLoginProgress();
						resetRequestFlags();
						String jdatas = (String) jData.get("2");
						if (jdatas != null)
						{
							showErrorMessage(jdatas);
						}
						return;
					}
					
					if (nFunctionNo == 56004)
					{
						handleLoginStatus(jData, reservId);
					}
					else if (nFunctionNo == 6018)
					{
						markBatchLoaded(reservId);
					}
					else if (nFunctionNo == 6040)
					{
						markHoldStockLoaded(reservId);
					}
					else if (nFunctionNo == 56005)
					{
						((PbBaseActivity) hostActivity).processPopWindow(jData, reservId);
					}

                    break;
                }
                // Network failure reported for module 90002 or 90003; onNetworkError resets the
                // login state and tells the user.
                case 1003:
				{
                    if (nModuleId != 90002 && nModuleId != 90003)
					{
                        break;
                    }
                    onNetworkError();
                    break;
                }
                // Timeout reported for module 90002 or 90003, handled the same way as the local
                // 45-second timer.
                case 1004:
				{
                    if (nModuleId != 90002 && nModuleId != 90003)
					{
                        break;
                    }
                    onRequestTimeout();
                    break;
                }
                // Posted by sendLoginReady once the required readiness flags are all true; doLogin
                // finishes the login here on the main thread.
                case 6666:
                    doLogin();
                    break;
                    
                case 100030:// 退出某个账号
				{
                	// arg1 is the row index that logoutAccountAt checks against accountList2 once
                	// the user confirms. The dialog texts are given as escaped Unicode, and the
                	// cancel button does nothing beyond closing.
                	int accountIndex = msg.arg1;
                    new AlertDialogBuilder(hostActivity).builder()
							.setTitle("\u63D0\u793A")
							.setMsg("\u786E\u8BA4\u9000\u51FA\u8BE5\u8D26\u53F7\u5417\uFF1F")
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.setPositiveButton("\u786E\u8BA4", new View.OnClickListener() 
					{
						@Override
						public void onClick(View v)
						{
							logoutAccountAt(accountIndex);
						}
					}).setNegativeButton("\u53D6\u6D88", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
						}
					}).show();

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs when a dropdown row is picked. position indexes accountListCopy, the list the dropdown
     * adapter shows, and selectedIndex is set to -1 so refreshNodeInfo moves to the picked user's
     * node rather than a hand-picked one.
     */
    KlinePopupWindow.ItemClickListener accountSelectListener = new KlinePopupWindow.ItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            // 更新选中的项目
            if(accountListCopy == null || accountListCopy.isEmpty())
                return;
            selectedUser = accountListCopy.get(position);
            selectedIndex = -1;
            refreshNodeInfo();
            String sAccount = selectedUser.getAccount();
            // Setting the text fires the account TextWatcher, whose filter finds the exact match
            // in accountList and dismisses the dropdown.
            accountEdit.setText(sAccount);
            accountEdit.setSelection(sAccount.length());
        }
    };

    //弹出软键盘
    private PasswordKeyboardPopup numericKeyboard;

    /**
     * 验证码明文下软键盘监听
     */
    private View.OnClickListener plainKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Key handler for PasswordKeyboardPopup and LetterKeyboard popups bound to
            // verifyCodeEdit; letters, digits and space go in at the cursor after the existing
            // text is trimmed.
            String value = ((Button) v).getText().toString();
            switch (v.getId()) {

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
				case R.id.btn_zm_m:
				case R.id.btn_zm_space:
				case R.id.btn_digit_1:
				case R.id.btn_digit_2:
				case R.id.btn_digit_3:
				case R.id.btn_digit_4:
				case R.id.btn_digit_5:
				case R.id.btn_digit_6:
				case R.id.btn_digit_7:
				case R.id.btn_digit_8:
				case R.id.btn_digit_9:
				case R.id.btn_digit_0:
				{
					// 在光标处插入字符
					if (verifyCodeEdit.getText().length() == 0) {

						verifyCodeEdit.setText(value);
						verifyCodeEdit.setSelection(verifyCodeEdit.getText()
								.length());
					} else if (value != null) {

						String str = verifyCodeEdit.getText().toString();
						int indexLength = verifyCodeEdit.getSelectionStart();

						StringBuffer stringBuffer = new StringBuffer(str.trim());
						// 去掉末尾空格后光标可能超出文本长度
						indexLength = Math.min(indexLength, stringBuffer.length());
						// e.g. text "ab " with the cursor at 3 is trimmed to "ab", the cursor is
						// clamped to 2, and key "c" gives "abc" with the cursor at 3.
						stringBuffer.insert(indexLength,value);
						String tempSubstring = stringBuffer.toString();
						verifyCodeEdit.setText(tempSubstring);
						Selection.setSelection(verifyCodeEdit.getText(),indexLength+1);
					}
				}

					break;
				case R.id.btn_zm_del:
				case R.id.btn_digit_del: {
					// 删除光标前的字符
					if (verifyCodeEdit.getText().length() > 0) {

						String str = verifyCodeEdit.getText().toString();
						int indexLength = verifyCodeEdit.getSelectionStart();
						// With the cursor at 0 nothing is deleted.
						if (indexLength > 0){
							StringBuffer stringBuffer = new StringBuffer(str.trim());
							stringBuffer.delete(indexLength - 1, indexLength);
							String tempSubstring = stringBuffer.toString();
							verifyCodeEdit.setText(tempSubstring);
							Selection.setSelection(verifyCodeEdit.getText(),indexLength - 1);
						}

					}
				}
					break;
				// Swaps the letter popup for the numeric one, reusing numericKeyboard and pointing
				// it at verifyCodeEdit again.
				case R.id.btn_zm_123:
				{
					// 切换到数字键盘
					if (letterKeyboard != null) {

						letterKeyboard.dismiss();
					}

					if (numericKeyboard == null) {

						numericKeyboard = new PasswordKeyboardPopup(hostActivity,plainKeyListener,verifyCodeEdit);
					} else {
						numericKeyboard.setInputField(verifyCodeEdit);
					}

					numericKeyboard.setOutsideTouchable(true);
					numericKeyboard.setFocusable(false);
					numericKeyboard.showAtLocation((View) rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);

				}
					break;
				case R.id.btn_digit_ABC: {
					// 切换到字母键盘
					if (numericKeyboard != null) {

						numericKeyboard.dismiss();
					}

					if (letterKeyboard == null) {

						letterKeyboard = new LetterKeyboard(hostActivity,plainKeyListener,verifyCodeEdit,true);
					} else {
						letterKeyboard.setInputField(verifyCodeEdit);
					}

					letterKeyboard.setOutsideTouchable(true);
					letterKeyboard.setFocusable(false);
					letterKeyboard.showAtLocation((View) rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);

				}
					break;
				case R.id.btn_zm_confirm:
					letterKeyboard.dismiss();

					break;

			}
		}
	};

	/**
	 * 密码输入软键盘监听
	 */
	private View.OnClickListener secureKeyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Handles the password box's DigitKeyboard2, AbcKeyboard and AlphabetKeyboard popups
			// opened by the password touch listener. Printable keys append to the end of password
			// and of the display, which shows ● or the typed character depending on
			// isPasswordPlain; layout keys dismiss one popup and show another bound to this same
			// listener.
			switch (v.getId()) {

				// Finish on the letter layout closes passwordAbcKeyboard.
				case R.id.zm_btn_finish:
					passwordAbcKeyboard.dismiss();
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
				case R.id.btn_zm_m:
				case R.id.digit_btn_comma:
				case R.id.digit_btn_stop:
				case R.id.digit_btn_wh:
				case R.id.digit_btn_fx:
				case R.id.digit_btn_th:
				case R.id.digit_btn_mh:
				case R.id.digit_btn_aide:
				case R.id.digit_btn_0:
				case R.id.digit_btn_1:
				case R.id.digit_btn_2:
				case R.id.digit_btn_3:
				case R.id.digit_btn_4:
				case R.id.digit_btn_5:
				case R.id.digit_btn_6:
				case R.id.digit_btn_7:
				case R.id.digit_btn_8:
				case R.id.digit_btn_9: {
					// e.g. with isPasswordPlain false, password "12" shown as "●●" plus key "a"
					// gives "12a" shown as "●●●".
					String value = ((Button) v).getText().toString();
					if (passwordEdit.getText().length() == 0) {
						password = value;
						if (!isPasswordPlain) {
							passwordEdit.setText("●");
						} else {
							passwordEdit.setText(value);
						}
						//将光标移到文章末尾
						passwordEdit.setSelection(passwordEdit.getText().length());
					} else if (value != null) {
						String str = passwordEdit.getText().toString();
						if (!isPasswordPlain) {
							str += "●";
						} else {
							str += value;
						}
						password += value;
						passwordEdit.setText(str);
						passwordEdit.setSelection(passwordEdit.getText().length());

					}
				}
					break;
				// Space keys of all three layouts append a space the same way printable keys
				// append their label.
				case R.id.zm_btn_space:
				case R.id.digit_btn_Space:
				case R.id.fh_btn_space: {
					if (passwordEdit.getText().length() == 0) {
						password = " ";
						if (!isPasswordPlain) {
							passwordEdit.setText("●");
						} else {
							passwordEdit.setText(" ");
						}
						//将光标移到文章末尾
						passwordEdit.setSelection(passwordEdit.getText().length());
					} else {
						String str = passwordEdit.getText().toString();
						if (!isPasswordPlain) {
							str += "●";
						} else {
							str += " ";
						}
						password += " ";
						passwordEdit.setText(str);
						passwordEdit.setSelection(passwordEdit.getText().length());

					}
				}
					break;
				// If the display has text but password is empty, only the display is cleared;
				// otherwise one character is cut from the end of each.
				case R.id.zm_btn_delete:
				case R.id.digit_btn_delete: {
					// 删除最后一个字符
					if (passwordEdit.getText().length() > 0) {
						String str = passwordEdit.getText().toString();
						str = str.substring(0, str.length() - 1);
						if (password.length() > 0) {
							password = password.substring(0, password.length() - 1);
							passwordEdit.setText(str);
							passwordEdit.setSelection(passwordEdit.getText().length());
						} else {
							passwordEdit.setText("");
						}
					}
				}
					break;
				case R.id.btn_zm_123: {
					// 切换到数字键盘
					if (passwordAbcKeyboard != null) {

						passwordAbcKeyboard.dismiss();
					}

					// Created once and passed to bindPopupCallback so showing and hiding it
					// scrolls the form; later uses only rebind it to passwordEdit.
					if (passwordDigitKeyboard == null) {

						passwordDigitKeyboard = new DigitKeyboard2(hostActivity, secureKeyListener, passwordEdit);
						bindPopupCallback(passwordDigitKeyboard);
					} else {
						passwordDigitKeyboard.setInputField(passwordEdit);
					}

					passwordDigitKeyboard.setOutsideTouchable(true);
					passwordDigitKeyboard.setFocusable(false);
					passwordDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);

				}
					break;
				case R.id.digit_btn_abc: {
					// 切换到字母键盘
					if (passwordDigitKeyboard != null) {

						passwordDigitKeyboard.dismiss();
					}
					if (passwordAbcKeyboard == null) {

						passwordAbcKeyboard = new AbcKeyboard(hostActivity, secureKeyListener, passwordEdit);
						bindPopupCallback(passwordAbcKeyboard);
					} else {
						passwordAbcKeyboard.setInputField(passwordEdit);
					}
					passwordAbcKeyboard.setOutsideTouchable(true);
					passwordAbcKeyboard.setFocusable(false);
					passwordAbcKeyboard.showAtLocation((View) rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
					break;
				// Finish keys close the popup of their own layout.
				case R.id.digit_btn_finish:
					passwordDigitKeyboard.dismiss();
					break;

				case R.id.fh_btn_finish:
					passwordAlphabetKeyboard.dismiss();
					break;

				// The digit layout's symbol key opens the same symbol popup as the letter layout's
				// ABC key below.
				case R.id.digit_btn_add:
				{
					// 切换到符号键盘
					if (passwordDigitKeyboard != null) {
						passwordDigitKeyboard.dismiss();
					}
					if (passwordAlphabetKeyboard == null) {
						passwordAlphabetKeyboard = new AlphabetKeyboard(hostActivity,secureKeyListener,passwordEdit);
						bindPopupCallback(passwordAlphabetKeyboard);
					} else {
						passwordAlphabetKeyboard.setInputField(passwordEdit);
					}
					passwordAlphabetKeyboard.setOutsideTouchable(true);
					passwordAlphabetKeyboard.setFocusable(false);
					passwordAlphabetKeyboard.showAtLocation((View) rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
				break;
				case R.id.btn_zm_ABC:
				{
					// 切换到符号键盘
					if (passwordAbcKeyboard != null) {
						passwordAbcKeyboard.dismiss();
					}
					if (passwordAlphabetKeyboard == null) {
						passwordAlphabetKeyboard = new AlphabetKeyboard(hostActivity,secureKeyListener,passwordEdit);
						bindPopupCallback(passwordAlphabetKeyboard);
					} else {
						passwordAlphabetKeyboard.setInputField(passwordEdit);
					}
					passwordAlphabetKeyboard.setOutsideTouchable(true);
					passwordAlphabetKeyboard.setFocusable(false);
					passwordAlphabetKeyboard.showAtLocation((View) rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
				break;
				case R.id.btn_fh_123: {
					// 切换到数字键盘
					if (passwordAlphabetKeyboard != null) {

						passwordAlphabetKeyboard.dismiss();
					}
					if (passwordDigitKeyboard == null) {

						passwordDigitKeyboard = new DigitKeyboard2(hostActivity, secureKeyListener, passwordEdit);
						bindPopupCallback(passwordDigitKeyboard);
					} else {
						passwordDigitKeyboard.setInputField(passwordEdit);
					}
					passwordDigitKeyboard.setOutsideTouchable(true);
					passwordDigitKeyboard.setFocusable(false);
					passwordDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);

				}
					break;
				// Returning to the letter keyboard from symbols reuses passwordAbcKeyboard if it
				// exists, mirroring the digit_btn_abc path.
				case R.id.btn_fh_ABC:
					if (passwordAlphabetKeyboard != null) {

						passwordAlphabetKeyboard.dismiss();
					}
					if (passwordAbcKeyboard == null) {

						passwordAbcKeyboard = new AbcKeyboard(hostActivity, secureKeyListener, passwordEdit);
						bindPopupCallback(passwordAbcKeyboard);
					} else {
						passwordAbcKeyboard.setInputField(passwordEdit);
					}
					passwordAbcKeyboard.setOutsideTouchable(true);
					passwordAbcKeyboard.setFocusable(false);
					passwordAbcKeyboard.showAtLocation((View) rootView.findViewById(R.id
									.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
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
					String value = ((Button) v).getText().toString();
					if (passwordEdit.getText().length() == 0) {
						password = value;
						if (!isPasswordPlain) {
							passwordEdit.setText("●");
						} else {
							passwordEdit.setText(value);
						}
						passwordEdit.setSelection(passwordEdit.getText().length());
					} else if (value != null) {
						String str = passwordEdit.getText().toString();
						if (!isPasswordPlain) {
							str += "●";
						} else {
							str += value;
						}
						password += value;
						passwordEdit.setText(str);
						passwordEdit.setSelection(passwordEdit.getText().length());

					}
				}
					break;
				case R.id.fh_btn_delete: {
					// 删除最后一个字符
					if (passwordEdit.getText().length() > 0) {
						String str = passwordEdit.getText().toString();
						str = str.substring(0, str.length() - 1);
						if (password.length() > 0) {
							password = password.substring(0, password.length() - 1);
							passwordEdit.setText(str);
							passwordEdit.setSelection(passwordEdit.getText().length());
						} else {
							passwordEdit.setText("");
						}
					}
				}
					break;
			}
		}
	};
    public AbcKeyboard otherLetterKeyboard;

    // Shared click handler for the letter, digit and symbol soft keyboards
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = "";
            int curPos = 0;
            StringBuffer curText = null;

            // Edits accountEdit at the cursor for the account popups; unlike accountKeyListener
            // the text is not trimmed before inserting. The account touch listener opens
            // accountDigitKeyboard with this listener, and the mode keys move between it,
            // letterKeyboardAlt and alphabetKeyboard.
            switch(v.getId()) {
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
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_fx:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_aide:
                    key = ((Button)v).getText().toString();
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            // e.g. "abc" with the cursor at 1 and key "9" gives "a9bc", and the
                            // cursor moves to 2.
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());

                            Selection.setSelection(accountEdit.getText(), curPos + 1);
                        }
                    }
                    break;
                // Removes the character before the cursor; with the cursor at 0 nothing changes.
                case R.id.digit_btn_delete:
                    if (accountEdit.getText().length() > 0) {
                        //获得当前用户输入的字符串序列
                        curText = new StringBuffer(accountEdit.getText().toString()) ;
                        //获得当前光标位置
                        curPos = accountEdit.getSelectionStart();
                        //索引大于0时
                        if(curPos > 0)
                        {
                            //删除当前光标之前的字符串
                            curText.delete(curPos - 1, curPos);
                            //将用户的输入转换为字符串
                            accountEdit.setText(curText.toString());
                            Selection.setSelection(accountEdit.getText(), curPos - 1);
                        }
                    }
                    break;
                // Space is inserted at the cursor like any other key, and the cursor moves one
                // past it.
                case R.id.digit_btn_Space:
                    key = " ";
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());
                            if(key=="") {
                                Selection.setSelection(accountEdit.getText(), curPos);
                            } else {
                                Selection.setSelection(accountEdit.getText(), curPos + 1);
                            }
                        }
                    }
                    break;
                // Finish on the digit layout closes only the popup held in accountDigitKeyboard.
                case R.id.digit_btn_finish:


                    accountDigitKeyboard.dismiss();
                    break;
                // The digit layout's symbol key closes the digit popup and shows alphabetKeyboard,
                // created once and afterwards pointed at accountEdit again.
                case R.id.digit_btn_add:

                    if(accountDigitKeyboard != null)
                        accountDigitKeyboard.dismiss();

                    if(alphabetKeyboard == null)
                    {
                        alphabetKeyboard = new AlphabetKeyboard(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(alphabetKeyboard);
                    }
                    else
                    {
                        alphabetKeyboard.setEditText(accountEdit);
                    }

                    alphabetKeyboard.setOutsideTouchable(true);
                    alphabetKeyboard.setFocusable(false);
                    alphabetKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    break;
                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:
                    key = ((Button)v).getText().toString();
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());

                            Selection.setSelection(accountEdit.getText(), curPos + 1);
                        }
                    }
                    break;
                case R.id.zm_btn_delete:
                    if (accountEdit.getText().length() > 0) {
                        //获得当前用户输入的字符串序列
                        curText = new StringBuffer(accountEdit.getText().toString()) ;
                        //获得当前光标位置
                        curPos = accountEdit.getSelectionStart();
                        //索引大于0时
                        if(curPos > 0)
                        {
                            //删除当前光标之前的字符串
                            curText.delete(curPos - 1, curPos);
                            //将用户的输入转换为字符串
                            accountEdit.setText(curText.toString());
                            Selection.setSelection(accountEdit.getText(), curPos - 1);
                        }
                    }
                    break;
                case R.id.zm_btn_space:
                    key = " ";
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());
                            if(key=="") {
                                Selection.setSelection(accountEdit.getText(), curPos);
                            } else {
                                Selection.setSelection(accountEdit.getText(), curPos + 1);
                            }
                        }
                    }
                    break;
                // From the letter layout, 123 closes letterKeyboardAlt and shows the popup held in
                // accountDigitKeyboard.
                case R.id.btn_zm_123:
                    if(letterKeyboardAlt != null)
                        letterKeyboardAlt.dismiss();

                    if(accountDigitKeyboard == null)
                    {
                        accountDigitKeyboard = new DigitKeyboard2(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(accountDigitKeyboard);
                    }
                    else
                    {
                        accountDigitKeyboard.setEditText(accountEdit);
                    }

                    accountDigitKeyboard.setOutsideTouchable(true);
                    accountDigitKeyboard.setFocusable(false);
                    accountDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.zm_btn_finish:

                    letterKeyboardAlt.dismiss();
                    break;
                // From the letter layout, ABC closes letterKeyboardAlt and shows the symbol popup
                // alphabetKeyboard.
                case R.id.btn_zm_ABC:
                    if(letterKeyboardAlt != null)
                        letterKeyboardAlt.dismiss();

                    if(alphabetKeyboard == null)
                    {
                        alphabetKeyboard = new AlphabetKeyboard(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(alphabetKeyboard);
                    }
                    else
                    {
                        alphabetKeyboard.setEditText(accountEdit);
                    }

                    alphabetKeyboard.setOutsideTouchable(true);
                    alphabetKeyboard.setFocusable(false);
                    alphabetKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                    key = ((Button)v).getText().toString();
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());

                            Selection.setSelection(accountEdit.getText(), curPos + 1);
                        }
                    }
                    break;
                case R.id.fh_btn_delete:
                    if (accountEdit.getText().length() > 0) {
                        //获得当前用户输入的字符串序列
                        curText = new StringBuffer(accountEdit.getText().toString()) ;
                        //获得当前光标位置
                        curPos = accountEdit.getSelectionStart();
                        //索引大于0时
                        if(curPos > 0)
                        {
                            //删除当前光标之前的字符串
                            curText.delete(curPos - 1, curPos);
                            //将用户的输入转换为字符串
                            accountEdit.setText(curText.toString());
                            Selection.setSelection(accountEdit.getText(), curPos - 1);
                        }
                    }
                    break;
                case R.id.fh_btn_space:
                    key = " ";
                    if(accountEdit.getText().length()==0)	///< 如果text里没有附带的值
                    {
                        accountEdit.setText(key);
                        accountEdit.setSelection(accountEdit.getText().length());
                    }
                    else							///< text里有附带的值
                    {
                        if (key != null) {
                            curText = new StringBuffer(accountEdit.getText().toString()) ;
                            curPos = accountEdit.getSelectionStart();
                            curText.insert(curPos, key);
                            accountEdit.setText(curText.toString());
                            if(key=="") {
                                Selection.setSelection(accountEdit.getText(), curPos);
                            } else {
                                Selection.setSelection(accountEdit.getText(), curPos + 1);
                            }
                        }
                    }
                    break;
                // From the symbol layout, 123 closes alphabetKeyboard and shows accountDigitKeyboard.
                case R.id.btn_fh_123:
                    if(alphabetKeyboard != null)
                        alphabetKeyboard.dismiss();

                    if(accountDigitKeyboard == null)
                    {
                        accountDigitKeyboard = new DigitKeyboard2(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(accountDigitKeyboard);
                    }
                    else
                    {
                        accountDigitKeyboard.setEditText(accountEdit);
                    }

                    accountDigitKeyboard.setOutsideTouchable(true);
                    accountDigitKeyboard.setFocusable(false);
                    accountDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    break;
                // Finish on the symbol layout closes alphabetKeyboard.
                case R.id.fh_btn_finish:
                    alphabetKeyboard.dismiss();
                    break;
                // From the symbol layout, ABC closes alphabetKeyboard and shows letterKeyboardAlt.
                case R.id.btn_fh_ABC:
                    if(alphabetKeyboard != null)
                        alphabetKeyboard.dismiss();

                    if(letterKeyboardAlt == null)
                    {
                        letterKeyboardAlt = new AbcKeyboard(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(letterKeyboardAlt);
                    }
                    else
                    {
                        letterKeyboardAlt.setEditText(accountEdit);
                    }

                    letterKeyboardAlt.setOutsideTouchable(true);
                    letterKeyboardAlt.setFocusable(false);
                    letterKeyboardAlt.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // From the digit layout, abc closes accountDigitKeyboard and shows letterKeyboardAlt.
                case R.id.digit_btn_abc:
                    if(accountDigitKeyboard != null)
                        accountDigitKeyboard.dismiss();

                    if(letterKeyboardAlt == null)
                    {
                        letterKeyboardAlt = new AbcKeyboard(hostActivity, keyClickListener, accountEdit);
                        bindPopupCallback(letterKeyboardAlt);
                    }
                    else
                    {
                        letterKeyboardAlt.setEditText(accountEdit);
                    }

                    letterKeyboardAlt.setOutsideTouchable(true);
                    letterKeyboardAlt.setFocusable(false);
                    letterKeyboardAlt.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                default:
                    break;
            }
        }

    }; // 符号键盘
	
	// 自定义键盘事件  
	private View.OnClickListener verifyCodeKeyListener = new View.OnClickListener() {
		
	@Override
	public void onClick(View view) { 
		// Edits verifyCodeEdit at the cursor for its three popups: digitKeyboard from the touch
		// listener, symbolKeyboard for letters and verifyCodeAlphabetKeyboard for symbols. The
		// letter keys are split over several case groups that all do the same insert, and the text
		// is not trimmed before inserting.
		String strText = ""; 
		switch (view.getId()) { 
		case R.id.btn_zm_a: 
		case R.id.btn_zm_b: 
		case R.id.btn_zm_c: 
		case R.id.btn_zm_d: 
		case R.id.btn_zm_e: 
		case R.id.btn_zm_f: 
		case R.id.btn_zm_g: 
			// 通过view对象拿到按钮的文本内容
			strText = ((Button) view).getText().toString(); 
			// On an empty box the key becomes the whole text, and break leaves the switch at once.
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			break; 
		case R.id.btn_zm_h: 
		case R.id.btn_zm_i: 
		case R.id.btn_zm_j: 
		case R.id.btn_zm_k: 
		case R.id.btn_zm_l: 
		case R.id.btn_zm_m: 
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			break; 
		case R.id.btn_zm_n: 
		case R.id.btn_zm_o: 
		case R.id.btn_zm_p: 
		case R.id.btn_zm_q: 
		case R.id.btn_zm_r: 
		case R.id.btn_zm_s: 
		case R.id.btn_zm_t: 
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			break; 
		case R.id.btn_zm_u: 
		case R.id.btn_zm_v: 
		case R.id.btn_zm_w: 
		case R.id.btn_zm_x: 
		case R.id.btn_zm_y: 
		case R.id.btn_zm_z: 
			strText = ((Button) view).getText().toString();
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			break; 
		// Space is inserted at the cursor and the cursor moves one past it.
		case R.id.zm_btn_space: {
			strText = " ";
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText == null && strText != " ") {
				break; 
			} 
			// 文本输入框现有的文本内容
			String etContent = verifyCodeEdit.getText().toString();
			// 将输入的内容替换 
			int startIndex = verifyCodeEdit.getSelectionStart();
			StringBuffer sb = new StringBuffer(etContent); 
			sb.insert(startIndex, strText); // 光标所在位置插入文字 
			verifyCodeEdit.setText(sb.toString()); 
			// 重新定位光标位置 
			if(strText.equals("")){
				Selection.setSelection(verifyCodeEdit.getText(), startIndex);
			}else{
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1);
			} 
			break; 
		}
		// Removes the one character before the cursor; start and end indexes mark that
		// one-character range.
		case R.id.zm_btn_delete: 
			if (verifyCodeEdit.getText().length() > 0) {
				String text = verifyCodeEdit.getText().toString();
				int selectedindex = verifyCodeEdit.getSelectionStart();
				int selectedendindex = selectedindex;
				if (selectedindex > 0) {
					StringBuffer sbff = new StringBuffer(text).delete(
							selectedindex - 1, selectedendindex);
					verifyCodeEdit.setText(sbff.toString());
					Selection.setSelection(verifyCodeEdit.getText(),
							selectedindex - 1);
				}
			}
			break; 
		// 123 on the letter layout closes symbolKeyboard and shows digitKeyboard, building it on
		// first use.
		case R.id.btn_zm_123: // 切换为数字键盘 
			if (symbolKeyboard != null) { 
				symbolKeyboard.dismiss(); 
			} 
			if (digitKeyboard == null) {
				digitKeyboard = new DigitKeyboard2(hostActivity, verifyCodeKeyListener, verifyCodeEdit);
				bindPopupCallback(digitKeyboard); 
			} else { 
				digitKeyboard.setEditText(verifyCodeEdit); 
			}
			digitKeyboard.setOutsideTouchable(true);
			digitKeyboard.setFocusable(false);																														
			digitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break; 

		// ABC on the letter layout closes symbolKeyboard and opens the symbol popup
		// verifyCodeAlphabetKeyboard.
		case R.id.btn_zm_ABC: // 切换为符号键盘 
			if (symbolKeyboard != null) { 
				symbolKeyboard.dismiss(); 
			} 
			if (verifyCodeAlphabetKeyboard == null) {
				verifyCodeAlphabetKeyboard = new AlphabetKeyboard(hostActivity, verifyCodeKeyListener, verifyCodeEdit); 
				bindPopupCallback(verifyCodeAlphabetKeyboard); 
			} else { 
				verifyCodeAlphabetKeyboard.setEditText(verifyCodeEdit); 
			}
			verifyCodeAlphabetKeyboard.setOutsideTouchable(true);
			verifyCodeAlphabetKeyboard.setFocusable(false);	
			verifyCodeAlphabetKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break; 

		// Finish on the letter layout closes symbolKeyboard.
		case R.id.zm_btn_finish:
			symbolKeyboard.dismiss(); 
			break; 
			
		 //**************************************************************
		 //******************* DigitKeyboard2 数字键盘******************
		 //**************************************************************	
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
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			
			break; 
			
		case R.id.digit_btn_wh: 
		case R.id.digit_btn_th: 
		case R.id.digit_btn_mh: 
		case R.id.digit_btn_fx: 
		case R.id.digit_btn_aide: 
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			
			break; 
			
		case R.id.digit_btn_comma://逗号
		case R.id.digit_btn_stop://点	
			strText = ((Button) view).getText().toString(); 
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText != null) { 
				// 文本输入框现有的文本内容 
				String etContent = verifyCodeEdit.getText().toString();
				// 将输入的内容替换 
				int startIndex = verifyCodeEdit.getSelectionStart();
				StringBuffer sb = new StringBuffer(etContent); 
				sb.insert(startIndex, strText); // 光标所在位置插入文字 
				verifyCodeEdit.setText(sb.toString()); 
				// 重新定位光标位置 
				Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			} 
			
			break; 
			
		 case R.id.digit_btn_Space: {
			strText = " ";
			if (verifyCodeEdit.getText().length() == 0) {
				verifyCodeEdit.setText(strText);
				verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
				break;
			} 
			if (strText == null && strText != " ") {
				break; 
			} 
			// 文本输入框现有的文本内容
			String etSpace = verifyCodeEdit.getText().toString();
			// 将输入的内容替换 
			int startSpace = verifyCodeEdit.getSelectionStart();
			StringBuffer sbSpace = new StringBuffer(etSpace); 
			sbSpace.insert(startSpace, strText); // 光标所在位置插入文字 
			verifyCodeEdit.setText(sbSpace.toString()); 
			// 重新定位光标位置 
			if(strText.equals("")){
				Selection.setSelection(verifyCodeEdit.getText(), startSpace);
			}else{
				Selection.setSelection(verifyCodeEdit.getText(), startSpace + 1);
			} 
			break; 
		 }
			
		 case R.id.digit_btn_delete: 
			if (verifyCodeEdit.getText().length() > 0) {
				String text = verifyCodeEdit.getText().toString();
				int selectedindex = verifyCodeEdit.getSelectionStart();
				int selectedendindex = selectedindex;
				if (selectedindex > 0) {
					StringBuffer sbff = new StringBuffer(text).delete(
							selectedindex - 1, selectedendindex);
					verifyCodeEdit.setText(sbff.toString());
					Selection.setSelection(verifyCodeEdit.getText(),
							selectedindex - 1);
				}
			}
			break; 
		 // The digit layout's symbol key closes digitKeyboard and opens
		 // verifyCodeAlphabetKeyboard.
		 case R.id.digit_btn_add: // 切换为符号键盘 
				if (digitKeyboard != null) { 
					digitKeyboard.dismiss(); 
				} 
				if (verifyCodeAlphabetKeyboard == null) {
					verifyCodeAlphabetKeyboard = new AlphabetKeyboard(hostActivity, verifyCodeKeyListener, verifyCodeEdit); 
					bindPopupCallback(verifyCodeAlphabetKeyboard); 
				} else { 
					verifyCodeAlphabetKeyboard.setEditText(verifyCodeEdit); 
				}
				verifyCodeAlphabetKeyboard.setOutsideTouchable(true);
				verifyCodeAlphabetKeyboard.setFocusable(false);	
				verifyCodeAlphabetKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break; 
		
			 // abc on the digit layout closes digitKeyboard and shows the letter popup
			 // symbolKeyboard.
			 case R.id.digit_btn_abc: // 切换为字母键盘
					if (digitKeyboard != null) { 
						digitKeyboard.dismiss(); 
					} 
					if (symbolKeyboard == null) {
						symbolKeyboard = new AbcKeyboard(hostActivity, verifyCodeKeyListener, verifyCodeEdit); 
						bindPopupCallback(symbolKeyboard); 
					} else { 
						symbolKeyboard.setEditText(verifyCodeEdit); 
					}
					symbolKeyboard.setOutsideTouchable(true);
					symbolKeyboard.setFocusable(false);	
					symbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break; 
		
		case R.id.digit_btn_finish: 
			digitKeyboard.dismiss(); 
			break; 
			
		
		 //**************************************************************
		 //****************** AlphabetKeyboard 符号键盘******************
		 //**************************************************************
		 case R.id.btn_fh_a: 
			 case R.id.btn_fh_b: 
			 case R.id.btn_fh_c: 
			 case R.id.btn_fh_d: 
			 case R.id.btn_fh_e: 
			 case R.id.btn_fh_f: 
			 case R.id.btn_fh_g: 
				 // 通过view对象拿到按钮的文本内容
				 strText = ((Button) view).getText().toString(); 
				 if (verifyCodeEdit.getText().length() == 0) {
						verifyCodeEdit.setText(strText);
						verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
						break;
					} 
			     if (strText != null) { 
			         // 文本输入框现有的文本内容 
			         String etContent = verifyCodeEdit.getText().toString();
			         // 将输入的内容替换 
			         int startIndex = verifyCodeEdit.getSelectionStart();
			         StringBuffer sb = new StringBuffer(etContent); 
			         sb.insert(startIndex, strText); // 光标所在位置插入文字 
			         verifyCodeEdit.setText(sb.toString()); 
			         // 重新定位光标位置 
			         Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			     } 
			     break; 
			    case R.id.btn_fh_h: 
			    case R.id.btn_fh_i: 
			    case R.id.btn_fh_j: 
			    case R.id.btn_fh_k: 
			    case R.id.btn_fh_l: 
			    case R.id.btn_fh_m: 
			    	strText = ((Button) view).getText().toString(); 
			    	 if (verifyCodeEdit.getText().length() == 0) {
							verifyCodeEdit.setText(strText);
							verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
							break;
						} 
			        if (strText != null) { 
			            // 文本输入框现有的文本内容 
			            String etContent = verifyCodeEdit.getText().toString();
			            // 将输入的内容替换 
			            int startIndex = verifyCodeEdit.getSelectionStart();
			            StringBuffer sb = new StringBuffer(etContent); 
			            sb.insert(startIndex, strText); // 光标所在位置插入文字 
			            verifyCodeEdit.setText(sb.toString()); 
			            // 重新定位光标位置 
			            Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			        } 

			        break; 
			    case R.id.btn_fh_n: 
			    case R.id.btn_fh_o: 
			    case R.id.btn_fh_p: 
			    case R.id.btn_fh_q: 
			    case R.id.btn_fh_r: 
			    case R.id.btn_fh_s: 
			    case R.id.btn_fh_t: 
			    	strText = ((Button) view).getText().toString(); 
			    	 if (verifyCodeEdit.getText().length() == 0) {
							verifyCodeEdit.setText(strText);
							verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
							break;
						} 
			        if (strText != null) { 
			            // 文本输入框现有的文本内容 
			            String etContent = verifyCodeEdit.getText().toString();
			            // 将输入的内容替换 
			            int startIndex = verifyCodeEdit.getSelectionStart();
			            StringBuffer sb = new StringBuffer(etContent); 
			            sb.insert(startIndex, strText); // 光标所在位置插入文字 
			            verifyCodeEdit.setText(sb.toString()); 
			            // 重新定位光标位置 
			            Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			        } 

			        break; 
			    case R.id.btn_fh_u: 
			    case R.id.btn_fh_v: 
			    case R.id.btn_fh_w: 
			    case R.id.btn_fh_x: 
				case R.id.btn_fh_y: 
			    case R.id.btn_fh_z: 
			    	strText = ((Button) view).getText().toString(); 
			    	 if (verifyCodeEdit.getText().length() == 0) {
							verifyCodeEdit.setText(strText);
							verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
							break;
						} 
			        if (strText != null) { 
			            // 文本输入框现有的文本内容 
			            String etContent = verifyCodeEdit.getText().toString();
			            // 将输入的内容替换 
			            int startIndex = verifyCodeEdit.getSelectionStart();
			            StringBuffer sb = new StringBuffer(etContent); 
			            sb.insert(startIndex, strText); // 光标所在位置插入文字 
			            verifyCodeEdit.setText(sb.toString()); 
			            // 重新定位光标位置 
			            Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			        } 

			        break; 
		
		case R.id.fh_btn_space: {
			strText = " ";
			 if (verifyCodeEdit.getText().length() == 0) {
					verifyCodeEdit.setText(strText);
					verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
					break;
				} 
		     if (strText == null && strText != " ") {
		         break; 
		     } 
		     // 文本输入框现有的文本内容
		     String etSpace = verifyCodeEdit.getText().toString();
		     // 将输入的内容替换 
		     int startSpace = verifyCodeEdit.getSelectionStart();
		     StringBuffer sbSpace = new StringBuffer(etSpace); 
		     sbSpace.insert(startSpace, strText); // 光标所在位置插入文字 
		     verifyCodeEdit.setText(sbSpace.toString()); 
		     // 重新定位光标位置 
		     if(strText.equals("")){
					Selection.setSelection(verifyCodeEdit.getText(), startSpace);
				}else{
					Selection.setSelection(verifyCodeEdit.getText(), startSpace + 1);
				}  
		     break; 
		}
		 case R.id.fh_btn_delete: 
			if (verifyCodeEdit.getText().length() > 0) {
				String text = verifyCodeEdit.getText().toString();
				int selectedindex = verifyCodeEdit.getSelectionStart();
				int selectedendindex = selectedindex;
				if (selectedindex > 0) {
					StringBuffer sbff = new StringBuffer(text).delete(
							selectedindex - 1, selectedendindex);
					verifyCodeEdit.setText(sbff.toString());
					Selection.setSelection(verifyCodeEdit.getText(),
							selectedindex - 1);
				}
			}
		     break; 
		 case R.id.btn_fh_1: 
		 case R.id.btn_fh_2: 
			 	strText = ((Button) view).getText().toString(); 
			 	 if (verifyCodeEdit.getText().length() == 0) {
						verifyCodeEdit.setText(strText);
						verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
						break;
					} 
			    if (strText != null) { 
			        // 文本输入框现有的文本内容 
			        String etContent = verifyCodeEdit.getText().toString();
			        // 将输入的内容替换 
			        int startIndex = verifyCodeEdit.getSelectionStart();
			        StringBuffer sb = new StringBuffer(etContent); 
			        sb.insert(startIndex, strText); // 光标所在位置插入文字 
			        verifyCodeEdit.setText(sb.toString()); 
			        // 重新定位光标位置 
			        Selection.setSelection(verifyCodeEdit.getText(), startIndex + 1); 
			    } 
			    break; 
			   
		 // 123 on the symbol layout closes verifyCodeAlphabetKeyboard and shows digitKeyboard.
		 case R.id.btn_fh_123: // 切换为数字键盘 
						if (verifyCodeAlphabetKeyboard != null) { 
							verifyCodeAlphabetKeyboard.dismiss(); 
						} 
						if (digitKeyboard == null) {
							digitKeyboard = new DigitKeyboard2(hostActivity, verifyCodeKeyListener, verifyCodeEdit); 
							bindPopupCallback(digitKeyboard); 
						} else { 
							digitKeyboard.setEditText(verifyCodeEdit); 
						}
						digitKeyboard.setOutsideTouchable(true);
						digitKeyboard.setFocusable(false);	
						digitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						break; 
		
		// ABC on the symbol layout closes verifyCodeAlphabetKeyboard and shows symbolKeyboard.
		case R.id.btn_fh_ABC: // 切换为字母键盘
					if (verifyCodeAlphabetKeyboard != null) { 
						verifyCodeAlphabetKeyboard.dismiss(); 
					} 
					if (symbolKeyboard == null) {
						symbolKeyboard = new AbcKeyboard(hostActivity, verifyCodeKeyListener, verifyCodeEdit); 
						bindPopupCallback(symbolKeyboard); 
					} else { 
						symbolKeyboard.setEditText(verifyCodeEdit); 
					}
					symbolKeyboard.setOutsideTouchable(true);
					symbolKeyboard.setFocusable(false);	
					symbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					break; 
		
        case R.id.fh_btn_finish: 
			// This requires verifyCodeAlphabetKeyboard to be non-null, because it is dismissed without a
			// check.
			verifyCodeAlphabetKeyboard.dismiss(); 
			break; 
        
		default: 
	        break; 
		} 
	} 
};

    /**
     * Form container that is scrolled up while a keyboard is shown and scrolled back by
     * hideDropdownTask.
     */
    private LinearLayout layoutPasswordRow;
    /**
     * Digit popup for commPasswordEdit, opened by that box's touch listener and by
     * keyboardClickListener's 123 keys.
     */
    public DigitKeyboard2 dynamicPasswordKeyboard;

    /**
     * This one listener serves all three soft keyboards. Every key edits commPasswordEdit at its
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
                    // e.g. "12" with the cursor at 1 and key "7" gives "172", with the cursor at
                    // 2.
                    String buttonText = ((Button) v).getText().toString();
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(buttonText);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (buttonText != null) {
                            String srcText = commPasswordEdit.getText().toString();
                            int index = commPasswordEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, buttonText);
                            commPasswordEdit.setText(buffer.toString());
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        }
                    }
                    break;
                }
                // From the digit layout, the symbol key closes dynamicPasswordKeyboard before
                // showing the symbol popup.
                case R.id.digit_btn_add:
                    if (dynamicPasswordKeyboard != null) {
                        dynamicPasswordKeyboard.dismiss();
                    }
                    //显示符号键盘
                    if (commPasswordAlphabetKeyboard == null) {
                        // Each keyboard popup is created once and reused; later shows only rebind
                        // it to commPasswordEdit.
                        commPasswordAlphabetKeyboard = new AlphabetKeyboard(hostActivity, keyboardClickListener, commPasswordEdit);
                        bindPopupCallback(commPasswordAlphabetKeyboard);
                    } else {
                        commPasswordAlphabetKeyboard.setEditText(commPasswordEdit);
                    }
                    commPasswordAlphabetKeyboard.setOutsideTouchable(true);
                    commPasswordAlphabetKeyboard.setFocusable(false);
                    commPasswordAlphabetKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.digit_btn_delete: {
                    // 退格
                    if (commPasswordEdit.getText().length() > 0) {
                        String srcText = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.delete(index - 1, index);
                            commPasswordEdit.setText(buffer.toString());
                            Selection.setSelection(commPasswordEdit.getText(), index - 1);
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
                        abcKeyboard = new AbcKeyboard(hostActivity, keyboardClickListener, commPasswordEdit);
                        bindPopupCallback(abcKeyboard);
                    } else {
                        abcKeyboard.setEditText(commPasswordEdit);
                    }
                    abcKeyboard.setOutsideTouchable(true);
                    abcKeyboard.setFocusable(false);
                    abcKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Space is inserted at the cursor like other keys, and the cursor moves one past
                // it.
                case R.id.digit_btn_Space:
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " != null || " " == " ") {
                            String srcText = commPasswordEdit.getText().toString();
                            int index = commPasswordEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, " ");
                            commPasswordEdit.setText(buffer.toString());
                            if (" " == "") {
                                Selection.setSelection(commPasswordEdit.getText(), index);
                            } else {
                                Selection.setSelection(commPasswordEdit.getText(), index + 1);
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
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(buttonText);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (buttonText != null) {
                            String srcText = commPasswordEdit.getText().toString();
                            int index = commPasswordEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, buttonText);
                            commPasswordEdit.setText(buffer.toString());
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        }
                    }
                    break;
                }
                // ABC on the letter layout closes abcKeyboard and shows the symbol popup.
                case R.id.btn_zm_ABC:
                    if (abcKeyboard != null) {
                        abcKeyboard.dismiss();
                    }
                    //弹出新的键盘
                    if (commPasswordAlphabetKeyboard == null) {
                        commPasswordAlphabetKeyboard = new AlphabetKeyboard(hostActivity, keyboardClickListener, commPasswordEdit);
                        bindPopupCallback(commPasswordAlphabetKeyboard);
                    } else {
                        commPasswordAlphabetKeyboard.setEditText(commPasswordEdit);
                    }
                    commPasswordAlphabetKeyboard.setOutsideTouchable(true);
                    commPasswordAlphabetKeyboard.setFocusable(false);
                    commPasswordAlphabetKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.zm_btn_delete: {
                    //退格
                    if (commPasswordEdit.getText().length() > 0) {
                        String srcText = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.delete(index - 1, index);
                            commPasswordEdit.setText(buffer.toString());
                            Selection.setSelection(commPasswordEdit.getText(), index - 1);
                        }
                    }
                }
                break;
                // 123 on the letter layout closes abcKeyboard and shows the digit popup.
                case R.id.btn_zm_123:
                    if (abcKeyboard != null) {
                        abcKeyboard.dismiss();
                    }
                    //显示数字键盘
                    if (dynamicPasswordKeyboard == null) {
                        dynamicPasswordKeyboard = new DigitKeyboard2(hostActivity, keyboardClickListener, commPasswordEdit);
                        bindPopupCallback(dynamicPasswordKeyboard);
                    } else {
                        dynamicPasswordKeyboard.setEditText(commPasswordEdit);
                    }

                    dynamicPasswordKeyboard.setOutsideTouchable(true);
                    dynamicPasswordKeyboard.setFocusable(false);
                    dynamicPasswordKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // Each finish key closes its own layout's popup.
                case R.id.zm_btn_finish:
                    abcKeyboard.dismiss();

                    break;
                case R.id.digit_btn_finish:
                    dynamicPasswordKeyboard.dismiss();
                    break;
                case R.id.zm_btn_space:
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " != null || " " == " ") {
                            String srcText = commPasswordEdit.getText().toString();
                            int index = commPasswordEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, " ");
                            commPasswordEdit.setText(buffer.toString());
                            if (" " == "") {
                                Selection.setSelection(commPasswordEdit.getText(), index);
                            } else {
                                Selection.setSelection(commPasswordEdit.getText(), index + 1);
                            }
                        }
                    }
                    break;
                case R.id.fh_btn_finish:

                    commPasswordAlphabetKeyboard.dismiss();
                    break;
                case R.id.fh_btn_space:
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " != null || " " == " ") {
                            String srcText = commPasswordEdit.getText().toString();
                            int index = commPasswordEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, " ");
                            commPasswordEdit.setText(buffer.toString());
                            if (" " == "") {
                                Selection.setSelection(commPasswordEdit.getText(), index);
                            } else {
                                Selection.setSelection(commPasswordEdit.getText(), index + 1);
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
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(buttonText);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (buttonText != null) {
                            String srcText = commPasswordEdit.getText().toString();
                            int index = commPasswordEdit.getSelectionStart();
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.insert(index, buttonText);
                            commPasswordEdit.setText(buffer.toString());
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        }
                    }
                    break;
                }
                // ABC on the symbol layout closes the symbol popup and shows abcKeyboard.
                case R.id.btn_fh_ABC:
                    if (commPasswordAlphabetKeyboard != null) {
                        commPasswordAlphabetKeyboard.dismiss();
                    }
                    //显示ABC键盘
                    if (abcKeyboard == null) {
                        abcKeyboard = new AbcKeyboard(hostActivity, keyboardClickListener, commPasswordEdit);
                        bindPopupCallback(abcKeyboard);
                    } else {
                        abcKeyboard.setEditText(commPasswordEdit);
                    }
                    abcKeyboard.setOutsideTouchable(true);
                    abcKeyboard.setFocusable(false);
                    abcKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.fh_btn_delete: {
                    //退格
                    if (commPasswordEdit.getText().length() > 0) {
                        String srcText = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();
                        if (index > 0) {
                            StringBuffer buffer = new StringBuffer(srcText);
                            buffer = buffer.delete(index - 1, index);
                            commPasswordEdit.setText(buffer.toString());
                            Selection.setSelection(commPasswordEdit.getText(), index - 1);
                        }
                    }
                }
                break;
                // 123 on the symbol layout closes the symbol popup and shows the digit popup.
                case R.id.btn_fh_123: {
                    if (commPasswordAlphabetKeyboard != null) {
                        commPasswordAlphabetKeyboard.dismiss();
                    }
                    //显示数字键盘
                    if (dynamicPasswordKeyboard == null) {
                        dynamicPasswordKeyboard = new DigitKeyboard2(hostActivity, keyboardClickListener, commPasswordEdit);
                        bindPopupCallback(dynamicPasswordKeyboard);
                    } else {
                        dynamicPasswordKeyboard.setEditText(commPasswordEdit);
                    }

                    dynamicPasswordKeyboard.setOutsideTouchable(true);
                    dynamicPasswordKeyboard.setFocusable(false);
                    dynamicPasswordKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Posted by onPopupResult when a keyboard appears; scrolls the container by scrollOffset so
     * the focused box stays visible above the popup.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            layoutPasswordRow.scrollTo(0, scrollOffset);
        }
    };
    /**
     * Posted 100 ms after a keyboard hides, and at once by a tap on the bare form. It clears the
     * offset and the focus record and scrolls back to savedScrollY; onPopupResult removes it when
     * another keyboard shows within that delay.
     */
    private final Runnable hideDropdownTask = new Runnable() {
        @Override
        public void run() {
            scrollOffset = 0;
            currentEdit = null;
            layoutPasswordRow.scrollTo(0, savedScrollY);
        }
    };

    /**
     * Starts the WTLogin request on a new thread, so the calling thread does not wait for it. A
     * result of 0 or more is the request id stored in currentCid, with currentUser recorded just
     * before; a negative result is reported back on the main thread through messageHandler, where
     * the flags, dialog and timer are reset and a connection message is shown.
     */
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
                // Strings are handed to the request service as bytes in the platform default
                // charset.
                int wtResult = tradeRequest.WTLogin(cid, serviceId, user.getBytes(), pwd.getBytes(), smsCode.getBytes(), otp.getBytes(), jylx, loginType);
                if (wtResult >= 0) {
                    //请求发送成功，暂存登录用户
                    currentUser = new PbUser(user, pwd, smsCode, captcha, null, smsType);
                }
                if (wtResult < 0) {
                    // UI work is posted to messageHandler because this code runs on the worker
                    // thread.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetRequestFlags();
                            dismissProgressDialog();
                            stopTimeoutTimer();
                            showErrorMessage("连接失败，请检查网络!");
                        }
                    });
                } else {
                    currentCid = wtResult;
                }
            }
        });
        thread.start();
    }

    /**
     * Handles the login reply for the current request: it copies the first data record into a new
     * PbTradeData, finds the server address in the login list, registers the user and trade data,
     * shows any notice in field 81, sets accountReady, sends follow-up queries by login type and
     * finally calls sendLoginReady.
     */
    private void handleLoginResult(JSONObject json, int uiid) {
        // A reply for another request id is ignored, so only the login started by startLogin is
        // handled here.
        if (currentCid != uiid) {
            return;
        }
        // currentUser is null when WTLogin has not been accepted yet or when a reply was already
        // handled, since it is cleared near the end of this method.
        if (json == null || currentUser == null) {
            return;
        }
        PbTradeData tradeData = new PbTradeData(tradeModule);
        tradeData.mReconnected = false;
        //解析登录应答数据
        JSONArray result = (JSONArray) json.get("data");
        // With no data record, the session fields, registration and accountReady are skipped, but
        // the follow-up queries below still run.
        if ((result != null) && (!result.isEmpty())) {
            JSONObject recordData = (JSONObject) result.get(0);
            tradeData.zjzh = recordData.getAsString("51");
            tradeData.session = recordData.getAsString("4");
            tradeData.last_trade_date = recordData.getAsString("76");
            tradeData.trade_date = recordData.getAsString("75");
            tradeData.cid = uiid;
            tradeData.setKhmc(recordData.getAsString("74"));
            tradeData.setZTMS(PbSTD.StringToInt(recordData.getAsString("688")));
            tradeData.mJYGT = jygtCode;

            currentUser.setCid(uiid);
            currentUser.setXwlb(businessCategory);

            String strLoginList = PbJYDataManager.getInstance().getLoginList();
            // The login list is JSON with Count and Accinfo entries; the entry whose CID equals
            // currentCid supplies the address, e.g. ServiceIP "h" and Port "7000" give "h:7000".
            if (!strLoginList.isEmpty()) {
                try {
                    //获取到登录列表
                    JSONObject accInfoJson = (JSONObject) JSONValue.parse(strLoginList);
                    if (accInfoJson != null) {
                        int count = accInfoJson.getAsNumber("Count").intValue();
                        // A Count of 0 or less returns from the whole method, so registration,
                        // accountReady, the follow-up queries and sendLoginReady are all skipped
                        // for this reply.
                        if (count <= 0) {
                            return;
                        }
                        JSONArray list = (JSONArray) accInfoJson.get("Accinfo");
                        if (list != null && !list.isEmpty()) {
                            for (int index = 0; index < list.size(); index++) {
                                JSONObject jsonobj = (JSONObject) list.get(index);
                                int jsonCid = jsonobj.getAsNumber("CID").intValue();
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
                    // A malformed login list is only logged; registration and the remaining steps
                    // continue.
                    e.printStackTrace();
                }
            }

            // Registers the user and trade data under the request id, which doLogin later reads
            // back from mTradeDataMap.
            PbJYDataManager.getInstance().addUserAndTradeData(currentUser, tradeData, uiid);

            if (recordData != null && recordData.size() > 0) {
                // A non-empty field 81 is shown as a notice dialog whose confirm button only
                // closes it.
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
        // Follow-ups by the pending user's login type: 8 sends Request_LoginOverBat, 6 queries
        // holdings, and 0, 5, 7 and 10 send list query 6040 and query holdings; other types send
        // none of these.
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
        // Builds today's date as year, two-digit month and two-digit day, e.g. month 3 and day 7
        // become "03" and "07", and sends it in the 6071 query parameter after the prefix 248.
        int iY = calendar.get(Calendar.YEAR);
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
        String param = String.format("%s:%s", "248", String.format("%d%s%s", iY, sM, sD));
        PbJYDataManager.getInstance().Request_ListQuery(6071,
                uiId, uiId, uiid, param);

        // 清除暂存的登录用户
        currentUser = null;

        // Called after currentUser is cleared; it posts 6666 only if the readiness flags it needs
        // are already set.
        sendLoginReady();
    }

    /**
     * Marks the batch reply for the current request and rechecks readiness; replies for another id
     * are ignored.
     */
    private void markBatchLoaded(int uiid) {
        if (currentCid != uiid) {
            return;
        }
        batchLoaded = true;
        sendLoginReady();
    }

    /**
     * Counts the hold-stock reply toward readiness only when isSwitchEnabled is true; otherwise
     * the reply changes nothing.
     */
    private void markHoldStockLoaded(int uiid) {
        if (currentCid != uiid) {
            return;
        }
        if (isSwitchEnabled) {
            commPasswordReady =  true;
            sendLoginReady();
        }
    }

    /**
     * Tapping the bare form scrolls it back and clears the focus record through hideDropdownTask.
     */
    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageHandler.post(hideDropdownTask);
        }
    };// 输入账号密码的界面
    private CheckBox isplaincheckbox;// 是否显示明文
    /**
     * Account dropdown, created by the first showAccountDropdown call and reused afterwards.
     */
    private AccountPopupWindow mZHPopDropMenu;// 账号的下拉菜单


    private RelativeLayout accountEditLayout;
    private ImageView clearSmsButton;
    private TextView futuresButton;
    private RelativeLayout layoutLoginForm;
    private TextView captchaLabel;
    private TextView commPasswordLabel;
    private ImageView clearIcon;
    private TextView accountLabel;
    private LinearLayout accountLayout;

    /**
     * Runs on message 6666 on the main thread. It saves or removes the typed account, then, if
     * trade data exists for currentCid, marks it logged in, makes it current, starts the online
     * timer with timeoutMinutes, navigates, checks the settlement statement and risk settings and
     * resets the request flags. The inputs are cleared at the end.
     */
    private void doLogin() {
        this.dismissProgressDialog();
        this.stopTimeoutTimer();
        this.isSpecialLoginType(this.loginType);
        // The saved flag is inverted here: when isAccountSaved is true, updateSavedAccount
        // receives false, and the reverse.
        if (this.isAccountSaved) {
            this.updateSavedAccount(false);
        } else {
            this.updateSavedAccount(true);
        }
        this.selectedUser = null;
        // mTradeDataMap is keyed by request id and filled by handleLoginResult; without an entry
        // no navigation or timer start happens, but the inputs are still cleared.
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
                this.gotoTradeGuide(this.loginType);
            } else {
                // Goto type from the data manager: -1 or any value of 0 and above opens the trade
                // page, and any other negative value opens the guide; e.g. -2 opens the guide and
                // 3 the trade page.
                int gotoType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
                if (gotoType < 0 && gotoType != -1) {
                    // Default: trade guide
                    this.gotoTradeGuide(this.loginType);
                } else {
                    // Direct to trade page
                    this.gotoTradePage(this.loginType);
                }
            }
            // Runs after navigation and before the request flags are reset.
            this.checkSettlementStatement();
            // Runs before resetRequestFlags on the next line, so refreshTradeSetting still sees
            // the logged-in currentCid.
            this.refreshTradeSetting();
            this.resetRequestFlags();
            this.dismissConfirmDialog();
            this.dismissProgressDialog();
        }
        // Login type 8 registers the account's business category with the cloud account sync,
        // whether or not trade data was found above.
        if (this.loginType.equals("8")) {
            CloudTradeAccountSync.getInstance(this.messageHandler).registerTradeAccount(this.businessCategory);
        }
        this.clearInputs();
    }

    /**
     * Starts the risk check for the logged-in id, for login types 0, 5 and 6 only.
     */
    private void refreshTradeSetting() {
        if ("0".equalsIgnoreCase(this.loginType) || "5".equalsIgnoreCase(this.loginType)
                || "6".equalsIgnoreCase(this.loginType)) {
            TradeRiskChecker.getInstance().startCheck(this.currentCid);
        }
    }

    /**
     * Returns true for any type other than 8; for type 8 it returns true only when the current
     * trade data's ZTMS value is 2 or 3, and false when no trade data exists.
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


    /**
     * Inflates the layout, sets the page id 802002 and the base handler, starts account and
     * password as empty strings and wires the views; data loading waits for initPage.
     */
    @Override
    public View createView() {
        this.rootView = LayoutInflater.from(this.hostActivity).inflate(R.layout.pb_trade_login_fragment, null);
        // The same id is sent as the request ids of handleLoginResult's follow-up queries, and the
        // same value appears as the online timer ids in doLogin.
        this.uiId = 802002;
        this.handler = this.messageHandler;
        this.account = "";
        this.password = "";
        this.initViews();
        return this.rootView;
    }

    /**
     * Loads config and login state after the views exist, then hides the login type row when there
     * is at most one type, so with zero types it is hidden as well.
     */
    @Override
    public void initPage() {
        super.initPage();
        this.initLoginData();

        // 如果只有一项，不显示登陆类型选择布局
        if (this.loginTypes != null && this.loginTypes.size() <= 1) {
            View rlayoutJYLX = this.rootView.findViewById(R.id.rlayout_jiaoyileixing);
            rlayoutJYLX.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the system input method from the box's window, only when the input method manager
     * reports itself active.
     */
    public void hideSoftInput(EditText edittext) {
        InputMethodManager inputBoard = (InputMethodManager) this.hostActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputBoard.isActive()) {
            inputBoard.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Wires the account box: the watcher filters the dropdown and toggles the clear icon as text
     * changes, and the touch listener shows the dropdown and the digit popup instead of the system
     * keyboard.
     */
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
                // Non-empty text filters the saved accounts by prefix; empty text asks
                // filterAccounts to close the dropdown.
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
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit.requestFocus();
                    if (accountList != null && !accountList.isEmpty()) {
                        showAccountDropdown(accountEditLayout, accountList);
                    }
                    disableSoftInput(accountEdit);
                }
                if (accountDigitKeyboard == null) {
                    accountDigitKeyboard = new DigitKeyboard2(hostActivity, keyClickListener, accountEdit);
                    bindPopupCallback(accountDigitKeyboard);
                } else {
                    accountDigitKeyboard.setInputText(accountEdit);
                }
                accountDigitKeyboard.setOutsideTouchable(true);
                accountDigitKeyboard.setFocusable(false);
                accountDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                // Returning true consumes the touch, so the EditText does not handle it itself and
                // the system keyboard is not opened by it.
                return true;
            }
        });
    }

    /** 根据输入内容过滤账号列表 */
    private void filterAccounts(boolean clearInput) {
        // With clearInput true and a dropdown present, it closes the dropdown; otherwise,
        // including clearInput true before any dropdown exists, it filters accountList by prefix
        // of the trimmed input. Empty input shows the whole list, an exact match closes the
        // dropdown and returns, and no match closes it; e.g. saved "1001", "1002" and "2001" with
        // input "10" show two rows, and input "1001" closes the list.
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
                        if (acc.startsWith(input)) {
                            matchList.add(user);
                        }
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

    /**
     * Shows the dropdown under the anchor: the first call builds AccountPopupWindow, which shows
     * itself in its constructor, and later calls reshow it sized for the new row count. The rows
     * are copied into accountListCopy, the list that both the adapter and accountSelectListener
     * index.
     */
    protected void showAccountDropdown(View anchor, ArrayList<PbUser> accounts) {
        if (mZHPopDropMenu == null) {
            mZHPopDropMenu = new AccountPopupWindow(anchor, accounts.size());
        } else {
            mZHPopDropMenu.showAt(anchor, accounts.size());
        }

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

        // Adapter and listener are set again on each call, so the same popup serves both the full
        // list and a filtered one.
        mZHPopDropMenu.setAdapter(accountAdapter2);
        mZHPopDropMenu.setItemClickListener(accountSelectListener);

    }

    /**
     * Wires the password box: the watcher toggles the clear icon, and the touch listener opens the
     * digit popup instead of the system keyboard.
     */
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
                    // Both branches reset isKeyboardShowing to false, so the plain-text check box
                    // can redraw the password after any edit.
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

                    isPasswordPlain = isplaincheckbox.isChecked();// 当前之前选择过显示密码还是密文，这次之前再以那种状态显示出来
                    if (passwordDigitKeyboard == null) {
                        passwordDigitKeyboard = new DigitKeyboard2(hostActivity, secureKeyListener, passwordEdit);
                        bindPopupCallback(passwordDigitKeyboard);
                    } else {
                        passwordDigitKeyboard.setInputText(passwordEdit);
                    }
                    passwordDigitKeyboard.setOutsideTouchable(true);
                    passwordDigitKeyboard.setFocusable(false);
                    passwordDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Consumes every touch event, not just ACTION_UP, so the EditText does not process
                // touches itself.
                return true;
            }
        });

    }

    /** 将键盘的回调接口绑定 */
    private void bindPopupCallback(final PopupWindow popup) {
        // Connects a keyboard's show and hide callback to onPopupResult. DigitKeyboard2,
        // AbcKeyboard and AlphabetKeyboard are handled, and any other popup type is left without a
        // callback; nothing is bound while messageHandler is null.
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

        // When a keyboard shows, the scroll offset is computed, any pending scroll-back is
        // cancelled and the scroll is posted. When it hides, the scroll-back waits 100 ms, so
        // switching layouts, which dismisses one popup and then shows another, cancels the
        // scroll-back before it runs.
        if (isShown) {// 弹出时
            this.scrollOffset = this.computePopupOffset(popup, et);
            this.messageHandler.removeCallbacks(this.hideDropdownTask);
            this.messageHandler.post(this.scrollRunnable);

        } else {// 隐藏时
            this.messageHandler.postDelayed(this.hideDropdownTask, 100);
        }
    }

    /**
     * Keeps the system keyboard away from a box that uses the custom popups: it hides the input
     * method, sets the window to keep it hidden, then turns off show-on-focus by reflection, using
     * setShowSoftInputOnFocus from API 16 and setSoftInputShownOnFocus on API 14 and 15.
     */
    public void disableSoftInput(EditText editText) {
        TradeLoginFragment.this.hideSoftInput(editText);
        // 关闭输入法之后，将输入法属性始终关闭
        this.hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        if (Build.VERSION.SDK_INT >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";

        } else if (Build.VERSION.SDK_INT >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";

        }
        // Below API 14 no method is tried, and the input type is set to TYPE_NULL instead.
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);

        } else {
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);

            } catch (NoSuchMethodException e) {
                // If the method is missing at runtime the box falls back to TYPE_NULL; the other
                // reflection errors are only logged.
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

    /**
     * The host activity must implement HomeNavigator because navigation after login goes through
     * it; any other activity fails here with a ClassCastException carrying the activity's name.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            this.fragmentListener = (HomeNavigator) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the login state is refreshed before the form is reset. When hidden, an
        // existing account dropdown is dismissed, and only if no dropdown has been created are the
        // progress dialog and the timeout timer stopped.
        if (!hidden) {
            this.refreshLoginState();
            this.resetLoginForm();
        } else if (mZHPopDropMenu != null) {
            mZHPopDropMenu.dismiss();
        } else {
            this.dismissProgressDialog();
            this.stopTimeoutTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the form and suppresses the system keyboard for the account box only while the
        // fragment is visible; a hidden fragment just closes the dropdown.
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
        // Null or empty types and negative indexes are ignored, so the map holds only node
        // positions of 0 or more.
        if (loginType == null || loginType.isEmpty() || index < 0) {
            return;
        }
        if (this.loginTypeIndexMap == null) {
            this.loginTypeIndexMap = new HashMap<>();
        }
        this.loginTypeIndexMap.put(loginType, index);
    }

    private int getAccountIndex(String loginType) {
        // An unknown or empty type reads as node 0, the first node.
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
        // initViews reads isAutoLogin once when setting up the back icon, choice row and arrow, so
        // calling this after createView changes later decisions but not those views.
        this.loginType = loginType;
        this.isAutoLogin = isAutoLogin;
    }

    public void setLoginParamsWithIndex(String loginType, boolean hasSelection) {
        // Records node 0 for the type and sets selectedIndex to 0, so the next refreshNodeInfo
        // uses the first node even when the selected user belongs to another node.
        this.loginType = loginType;
        this.hasSavedSelection = hasSelection;
        this.putAccountIndex(loginType, 0);
        this.selectedIndex = 0;
    }

    public void setRequiresSecondaryCheck(boolean required) {
        // Turns on the stricter readiness check in sendLoginReady, which then also needs
        // captchaReady and commPasswordReady.
        this.isSwitchEnabled = required;
    }

    public void setFromLaunch(boolean isFromLaunch) {
        // Like isAutoLogin, this skips the goto-type logic in refreshLoginState and makes doLogin
        // open the guide.
        this.isFromLaunch = isFromLaunch;
    }

    /**
     * Looks up and wires the form's views; the visibility of the back icon, the choice row and the
     * login-type arrow is decided here from isAutoLogin and isFromLaunch. The verification box,
     * captcha image and communication password row start hidden until refreshVerifyType shows
     * them.
     */
    private void initViews() {
        this.layoutPasswordRow = (LinearLayout) this.rootView.findViewById(R.id.ll_login_container_except_title);
        // Read right after inflation, before the view has been laid out, and used as the scroll
        // position to return to.
        this.savedScrollY = this.layoutPasswordRow.getTop();

        this.backIcon = (ImageView) this.rootView.findViewById(R.id.img_public_head_left_back);
        this.backIcon.setOnClickListener(this);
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
        this.serverLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_jiaoyifuwuqi);
        this.hintText = (TextView) this.rootView.findViewById(R.id.tv_jiaoyifuwuqi_input);
        this.clearIcon = (ImageView) this.rootView.findViewById(R.id.img_jiaoyifuwuqi_btn);

        this.accountRowLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_zhanghu);
        this.accountLabel = (TextView) this.rootView.findViewById(R.id.tv_zhanghu);
        this.initAccountInput();
        this.accountClearIcon = (ImageView) this.rootView.findViewById(R.id.iv_zhanghu_clear);
        this.accountClearIcon.setOnClickListener(this);
        this.saveAccountCheck = (CheckBox) this.rootView.findViewById(R.id.cb_save_zhanghu);
        this.saveAccountCheck.setOnCheckedChangeListener(this);
        this.clearPasswordButton = (ImageView) this.rootView.findViewById(R.id.iv_mima_clear);
        this.clearPasswordButton.setOnClickListener(this);
        this.isplaincheckbox = (CheckBox) this.rootView.findViewById(R.id.cb_mima_display);
        this.isPasswordPlain = this.isplaincheckbox.isChecked(); // 根据获取加载时候的选中状态，来设置变量
        this.isplaincheckbox.setOnCheckedChangeListener(this);
        this.initPasswordInput();

        this.verifyCodeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_yanzhengma);
        this.captchaLabel = (TextView) this.rootView.findViewById(R.id.tv_yanzhengma);
        this.captchaClearIcon = (ImageView) this.rootView.findViewById(R.id.iv_yzm_clear);
        this.captchaClearIcon.setOnClickListener(this);
        this.verifyCodeEdit = (EditText) this.rootView.findViewById(R.id.edit_yanzhengma);
        this.verifyCodeEdit.setVisibility(View.GONE);
        this.captchaImage = (ImageView) this.rootView.findViewById(R.id.iv_showCode);
        // The first captcha bitmap is drawn now, though the image stays hidden until a node uses
        // verification type 1.
        this.captchaImage.setImageBitmap(PbCaptcha.getInstance().createBitmap());
        this.captchaImage.setOnClickListener(this);
        this.captchaImage.setVisibility(View.GONE);

        this.commPasswordLabel = (TextView) this.rootView.findViewById(R.id.tv_tongxunmima);
        this.commPasswordLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlayout_tongxunmima);

        this.commPasswordEdit = (EditText) this.rootView.findViewById(R.id.edit_tongxunmima);
        this.commPasswordLayout.setVisibility(View.GONE);
        this.clearSmsButton = (ImageView) this.rootView.findViewById(R.id.iv_txmm_clear);
        this.clearSmsButton.setOnClickListener(this);

        // "保持时间" section
        this.timeoutText = (TextView) this.rootView.findViewById(R.id.tv_baochitime);
        // setFlags replaces the whole paint flag set, which is why anti-aliasing is switched on
        // again on the next line.
        this.timeoutText.getPaint().setFlags(8); // 添加下划线
        this.timeoutText.getPaint().setAntiAlias(true);
        this.timeoutText.setOnClickListener(this);
        // Shows the stored timeout on the label before any dialog opens.
        this.loadTimeout();

        this.loginButton = (Button) this.rootView.findViewById(R.id.btn_trade_login);
        this.loginButton.setOnClickListener(this);
        this.futuresButton = (TextView) this.rootView.findViewById(R.id.tv_trade_register);
        this.futuresButton.setOnClickListener(this);

        // This root is also the view every keyboard popup is shown against, at the bottom centre.
        RelativeLayout loginRoot = (RelativeLayout) this.rootView.findViewById(R.id.llayout_trade_login);
        loginRoot.setOnClickListener(this.rootClickListener);
    }

    /**
     * Sets captchaReady for the current request only when isSwitchEnabled is true, then rechecks
     * readiness.
     */
    private void onCidLoaded(int cid) {
        if (this.currentCid == cid && this.isSwitchEnabled) {
            this.captchaReady = true;
            this.sendLoginReady();
        }
    }

    private void handleLoginStatus(JSONObject json, int cid) {
        // A value of 5 in field 223 of the status reply is handled like the cid reply; other
        // values are ignored.
        int statusType = PbSTD.StringToInt(json.getAsString("223"));
        if (statusType == 5) {
            this.onCidLoaded(cid);
        }

    }

    /**
     * Posts 6666 once all required flags are true: with isSwitchEnabled false only accountReady
     * and batchLoaded are needed, otherwise captchaReady and commPasswordReady too. e.g. with the
     * switch off, handleLoginResult setting accountReady after markBatchLoaded has already run
     * posts the message.
     */
    private void sendLoginReady() {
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

    /**
     * Request codes for the login-type and node chooser activities; onActivityResult accepts them
     * only together with result codes 11 and 21.
     */
    private static final int REQUEST_CODE_SELECT_LOGIN_TYPE = 10;
    private static final int REQUEST_CODE_SELECT_LOGIN_NODE = 20;
    private JSONArray verifyTypes;

    private void initLoginData()
    {
        // Stale connection data is cleared first, when the data manager asks for it, before
        // modules are queried.
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }

        // Each initPage makes fresh module handles, filled by queryModule.
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, moduleObject);

        // The ini setting and the trade-speed config must be loaded before buildLoginTypes, which
        // needs configRoot.
        loadCommConfig();
        loadTradeSpeedConfig();

        buildLoginTypes();

        // Remembered node indexes are dropped on every initPage.
        loginTypeIndexMap = new HashMap<>();

        refreshLoginState();

    }

    private void loadCommConfig()
    {
        // Reads SelectServByAcc with 0 as the default, so a missing entry leaves isRemembered
        // false.
        PbIniFile iniFile = new PbIniFile(hostActivity.getApplicationContext(), "PbCommConfig.ini");
        if (null != iniFile)
        {
            int remember = iniFile.ReadInt("SelectServByAcc", "SelectServByAcc", 0);
            isRemembered = remember > 0;
        }
    }

    private void loadTradeSpeedConfig()
    {
        // Two-pass read: the first call uses a 1024-byte buffer, and a positive result is taken as
        // the needed size, so the file is read again into ret + 1 bytes; e.g. ret 300 rereads into
        // 301 bytes. Results -1 and -3 are logged as file and parse errors and leave configRoot
        // unset.
        int buflen = 1024;
        byte[] bytes = new byte[buflen];
        int ret = ((PbTradeSpeedService)moduleObject.mModuleObj).TSP_GetServerFromFile(buflen, bytes);
        if (ret > 0) {
            bytes = new byte[ret+1];
            ret = ((PbTradeSpeedService)moduleObject.mModuleObj).TSP_GetServerFromFile(ret+1, bytes);
        }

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
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != 0x00) {
                length = i + 1;
                break;
            }
        }

        configText = new String(bytes, 0, length);
        if(configText != null && !configText.isEmpty())
        {
            // A parse failure shows a toast and leaves configRoot null, so buildLoginTypes later
            // returns without setting any types.
            configRoot = (JSONObject) JSONValue.parse(configText);
            if(configRoot == null)
                Toast.makeText(hostActivity,"配置文件有误", Toast.LENGTH_SHORT).show();
        }
        else
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
    }

    private void buildLoginTypes()
    {
        // Intersects the supported types from PbGlobalData with the config's LoginType list,
        // case-insensitively and in PbGlobalData's order; e.g. supported "0", "8", "6" and config
        // "8", "0" give "0", "8". A type listed twice in the config is added twice.
        if(configRoot == null)
            return;
        // Assumes "LoginType" is a list of strings; a missing key counts as an empty list.
        JSONArray srcArr = (JSONArray)configRoot.get("LoginType");
        JSONArray supportTypeArray = new JSONArray();

        ArrayList<String> jySupportTypeArray = PbGlobalData.getInstance().getJYSupportTypeArray();
        for (String jySupportType : jySupportTypeArray)
        {
            int size = srcArr == null ? 0 : srcArr.size();
            for (int i=0; i<size; ++i)
            {
                String s = (String) srcArr.get(i);
                if(jySupportType.equalsIgnoreCase(s))
                    supportTypeArray.add(jySupportType);
            }
        }
        loginTypes = supportTypeArray;
    }

    /**
     * With auto login or launch it shows the form directly. Otherwise it clears the type and node
     * display and, while mIsNeedLoginRefresh is set, follows the goto type: 0 or above reuses an
     * existing session of that type, -1 resumes from the logged-in list, and other values show the
     * form.
     */
    private void refreshLoginState()
    {
        if(isAutoLogin || isFromLaunch)
        {
            showAccountLogin();
        }
        else
        {
            loginTypeText.setText("");
            loginTypeNode = null;
            nodeIndex = 0;
            hintText.setText("");
            currentServerNode = null;
            serverLayout.setClickable(false);

            if (!PbJYDataManager.getInstance().mIsNeedLoginRefresh)
            {
                showAccountLogin();
            }
            else
            {
                // A single available type becomes the goto type, so the next step looks for
                // sessions of that type.
                if (loginTypes!=null && loginTypes.size()==1)
                {
                    String type = (String) loginTypes.get(0);
                    PbJYDataManager.getInstance().setGotoLoginType(type);
                }

                String gotoType = PbJYDataManager.getInstance().getGotoLoginType();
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
        // Type 0 also includes users logged in with type 5. With no users it shows the form for
        // that type; otherwise the last user in the list becomes current and its trade page opens
        // if trade data exists.
        ArrayList<PbUser> userList = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType(type);
        if (type.equalsIgnoreCase("0"))
        {
            ArrayList<PbUser> userList2 = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType("5");
            userList.addAll(userList2);
        }

        int num = userList.size();
        if(num == 0)
        {
            loginType = type;
            hasSavedSelection = true;
            showAccountLogin();
        }
        else
        {
            PbUser user = userList.get(num-1);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null)
            {
                tradeData.mTradeLoginFlag = true;
                gotoTradePage(user.getLoginType());
            }
        }
    }

    /**
     * No logged-in users shows the form, exactly one opens that user's trade page, and several
     * show the already-logged-in list to choose from.
     */
    private void autoLoginFromHistory()
    {
        loadAlreadyLoginUsers();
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
        // Switches to the new-login tab, reloads saved history and refreshes the login type view.
        switchLoginTab(false);
        refreshLoginViews();
    }

    // 切换“账户登录”与“已登录账户”两个标签的UI显示
    private void switchLoginTab(boolean isRrepairLogIn) {
        // True shows the already-logged-in list and highlights its tab; false shows the login
        // form.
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
        // Tabs switch first, so with no logged-in users the list tab is shown but no adapter is
        // set.
        switchLoginTab(true); // 切换标签到“已登录账户”界面
        alreadyLoginList = (ListView) rootView.findViewById(R.id.lv_already_login_accounts);
        loadAlreadyLoginUsers();
        if (accountList2 == null || accountList2.isEmpty())
            return;
        {
            accountAdapter = new AlreadyLoginAdapter(accountList2, hostActivity, messageHandler);
            final int selectedPosition = findCurrentAccountIndex(); // 查询当前登录账号在已登录账号列表中的位置
            accountAdapter.setSelectedPosition(selectedPosition);
            alreadyLoginList.setAdapter(accountAdapter);
            alreadyLoginList.setOnItemClickListener(new AdapterView.OnItemClickListener() { //点击列表项切换CID
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the row, makes its user current by account, account type and login
                    // type, then navigates by goto type: 0 or above and -1 open the trade page,
                    // other values the guide.
                    accountAdapter.setSelectedPosition(position);
                    accountAdapter.notifyDataSetChanged();
                    PbUser selectedUser = accountAdapter.getUser(position);
                    String account = selectedUser.getAccount();
                    String accountType = selectedUser.getAccountType();
                    String loginType = selectedUser.getLoginType();
                    PbJYDataManager.getInstance().resetCurrentCid(account, accountType, loginType);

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
        // Loads saved account history into the account data manager.
        PbJYAccountDataManager.getInstance().initHistoryAccountData(hostActivity.getApplicationContext());
    }

    private void loadAccountsByType(String loginType2) {
        // Clears the account box, reloads the save-account preference, then picks the first saved
        // user of the type, moves to its node and fills in its account; with no saved users the
        // box stays empty.
        if (accountList != null)
            accountList.clear();
        account = "";
        accountEdit.setText("");
        isAccountSaved = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", false);
        saveAccountCheck.setChecked(isAccountSaved);
        ArrayList<PbUser> userList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType2);
        if (userList != null && !userList.isEmpty()) {
            accountList = userList;
            if (accountListCopy != null) {
                accountListCopy.clear();
                if (accountList != null && accountList.size() > 0) {
                    accountListCopy.addAll(accountList);
                }
            }

            selectedUser = accountList.get(0);
            refreshNodeInfo();
            String account2 = selectedUser.getAccount();
            accountEdit.setText(account2);
            accountEdit.setSelection(account2.length());
        }
    }

    private void loadTimeout() {
        // Timeout preference in minutes, 30 when unset.
        timeoutMinutes = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 30);
        timeoutText.setText(timeoutMinutes + "分钟");
    }

    private void updateLoginTypeView() {
        // More than one type makes the login type row clickable and shows its arrow; a single type
        // locks it.
        if (null == loginTypes || loginTypes.isEmpty())
            return;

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
        // Builds the record from the current type, account type, account, node name, server
        // address and node id; false adds it and stores IsSaveAccount true, true removes it and
        // stores false.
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
        // Branches compare view ids; the login button proceeds only while isInitialized is true.
        if (v.getId() == loginButton.getId()) {
            // 登录按钮
            if (!isInitialized) {
                showErrorMessage("请确认已读电子交易风险书");
            }
            else
            {
                doLogin2();
            }
        }
        else if (v.getId() == loginTypeRow.getId()) {

            // With auto login the chooser opens only when the current type is 0 or 5 and both 0
            // and 5 are available; e.g. type 5 with types 0, 5, 8 opens it, and with types 5, 8 it
            // returns.
            if(isAutoLogin && !(loginType != null && (loginType.equalsIgnoreCase("0") || loginType.equalsIgnoreCase("5")) &&
                     loginTypes != null && !loginTypes.isEmpty() && (loginTypes.contains("0") && loginTypes.contains("5"))))
                return;
            Intent intent = new Intent(hostActivity, PbTradeLeiXingActivity.class);
            if (loginTypes != null)
            {
                intent.putExtra("LoginTypeList", loginTypes);
                intent.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
            }
            // Cleared before the chooser opens, so a later refreshLoginState shows the form rather
            // than logging in by goto type.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent,REQUEST_CODE_SELECT_LOGIN_TYPE);
        }
        else if (v.getId() == serverLayout.getId()) {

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
            // Each opening builds a new popup over the current account type names.
            if(loginTypePopup == null || !loginTypePopup.isShowing())
            {
                showAccountTypePopup();
                loginTypePopup.showAsDropDown(accountRowLayout);
            }
        }
        else if (v.getId() == captchaLabel.getId()) {
            // Each opening builds a new verification type popup.
            if(verifyTypePopup == null || !verifyTypePopup.isShowing()) {
                showLoginHistoryPopup();
                verifyTypePopup.showAsDropDown(verifyCodeLayout);
            }
        }
        else if (v.getId() == captchaImage.getId()) {
            Bitmap bitmap = PbCaptcha.getInstance().createBitmap();
            captchaImage.setImageBitmap(bitmap);
        }
        else if (v.getId() == timeoutText.getId()) {
            // loadingDialog holds the timeout dialog here.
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

            // Only the display is cleared; password keeps its value until the next key, which on
            // an empty box replaces it. The watcher sets isKeyboardShowing false and the next line
            // sets it true, so the plain-text box does not redraw the cleared box.
            passwordEdit.setText("");
            passwordEdit.requestFocus();
            isKeyboardShowing = true;
        }

        else if (v.getId() == captchaClearIcon.getId()) {
            verifyCodeEdit.setText("");
            verifyCodeEdit.requestFocus();
        }

        else if (v.getId() == clearSmsButton.getId()) {
            commPasswordEdit.setText("");
            commPasswordEdit.requestFocus();
        }

        else if(v.getId() == backIcon.getId()){
            hostActivity.finish();
        }

        // 打开风险揭示书
        else if (v.getId() == agreementLink1.getId() || v.getId() == agreementLink2.getId()) {
            agreeCheck.setChecked(true);
            isInitialized = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String uri = "";
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }

    private void doLogin2() {
        // A node needing SMS verification without a stored phone number opens the verification
        // activity instead of logging in.
        if(isSmsVerifyEnabled() && !hasSmsVerifyPhoneNum())
        {
            startSmsVerification();
            return;
        }
        // Without account types from the node config the button does nothing.
        if (accountTypes == null)
        {
            return;
        }
        // Account type comes from the node list at accountTypeIndex, and the account from the box
        // at press time.
        accountType = (String) accountTypes.get(accountTypeIndex);
        account = accountEdit.getText().toString();

        if( !validateInput() )
        {
            return;
        }

        if (isAlreadyLoggedIn()) {
            showErrorMessage("账号已登录!");
            return;
        }

        // The progress dialog and timeout timer start only after validation and the
        // duplicate-login check pass.
        showProgressDialog();

        startTimeoutTimer();

        // The chosen node is recorded one-based, e.g. nodeIndex 0 as node 1.
        if(isRemembered)
            ((PbTradeSpeedService)moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1, true);
        else ((PbTradeSpeedService)moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1);

        HashMap<String,String> map = new HashMap<>();
        // Verification type 1 is checked locally in validateInput and not sent; any other type is
        // sent as entries 68 and 69, holding the type and the typed code.
        int cnt = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
        if (cnt != 1) {
            String captcha = verifyCodeEdit.getText().toString();
            map.put("68", String.valueOf(cnt));
            map.put("69", captcha);
        }

        if (communicationPasswordRequired) {
            String sms = commPasswordEdit.getText().toString();
            map.put("349", "10");
            map.put("350", sms);
        }
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        // A phone number saved by SMS verification replaces the one from PbGlobalData.
        String savedPhone = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
        if(!TextUtils.isEmpty(savedPhone))
            phoneNum = savedPhone;

        String extternalParam = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, phoneNum, map);
        startLogin(uiId, uiId, loginType, accountType, account, password, nodeName, accountHint, 0, extternalParam);
    }

    private void selectAccountTab() {
        switchLoginTab(false); // 切换到“账户登录”页面
    }

    // 判断账户是否已登录
    private boolean isAlreadyLoggedIn() {
        // 判断登录账户信息是否有效
        if (loginType == null || accountType == null || account == null) {
            // A missing type, account type or account counts as already logged in, so doLogin2
            // stops with the logged-in message.
            return true;
        }
        loadAlreadyLoginUsers();
        // 当“已登录账户”列表为空时，表明没有有效的已登录账户
        if (accountList2 == null || accountList2.isEmpty()) {
            return false;
        }
        HashMap<Integer, PbTradeData> map = PbJYDataManager.getInstance().mTradeDataMap;
        PbTradeData tradeData;
        // A user matches when login type, account type and account are all equal and its trade
        // data, looked up by the user's cid in mTradeDataMap, is flagged logged in.
        for (PbUser user : accountList2) {
            Integer cid = user.getCid();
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
        // Opens the guide for the type and clears mIsNeedLoginRefresh, so a later
        // refreshLoginState does not log in again by goto type.
        fragmentListener.gotoTradeGuideFragment(loginType2);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private void gotoTradePage(String loginType2)
    {
        // Opens the guide first, then for known types runs the UI command of that type's trade
        // page: 8 → 802301, 6 → 802201, 0 and 5 → 802101, 7 → 802601, 10 → 802701; other types get
        // only the guide.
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

    private int findCurrentAccountIndex() {
        // Returns the row of the data manager's current user in accountList2, matched by cid, or
        // -1 when there is no current user or no row matches.
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Integer cid = currentUser.getCid();
            for (int i = 0; i < accountList2.size(); i++) {
                if (cid == accountList2.get(i).getCid())
                    return i;
            }
        } else {
            return -1;
        }
        return -1;
    }

    private List<PbUser> loadAlreadyLoginUsers() {
        // Refills the same list object instead of replacing it, so code holding accountList2 sees
        // the new users.
        if (accountList2 == null) {
            accountList2 = new ArrayList<PbUser>();
        }

        accountList2.clear();
        ArrayList<PbUser> userList = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        accountList2.addAll(userList);

        return accountList2;
    }

	private LinearLayout contentLayout;
	private LinearLayout timeoutLayout;
	private Button cancelButton;
	private TextView textPasswordHint;
	private PbModuleObject hqModule;
	private RelativeLayout headerLayout;
	private ImageView backImage;
	private JSONArray loginTypeHints;

	private boolean validateInput()
	{
		// Checks run in order and the first failure shows its dialog and returns false: trade
		// type, node, account, password, then the verification code by type, then the
		// communication password.
		if(selectedServer == null || selectedServer.length() == 0)
		{
			new AlertDialogBuilder(hostActivity).builder()
					.setTitle("提示").setMsg("请选择交易类型!")
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
			return false;
		}
		if(nodeName == null || nodeName.length() == 0)
		{
			new AlertDialogBuilder(hostActivity).builder()
					.setTitle("提示").setMsg("请选择交易服务器!")
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
			return false;
		}

		if(account == null || account.length() == 0)
		{
			new AlertDialogBuilder(hostActivity).builder()
					.setTitle("提示").setMsg("账户不能为空!")
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							accountEdit.setText("");
						}
					}).show();
			return false;
		}
		if(password == null || password.length() == 0)
		{
			new AlertDialogBuilder(hostActivity).builder()
					.setTitle("提示").setMsg("密码不能为空!")
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							passwordEdit.setText("");
						}
					}).show();
			return false;
		}

		boolean valided = true;
		String vCodeInput = verifyCodeEdit.getText().toString();
		// verifyTypes must already be set by refreshVerifyType for the chosen node.
		int verifyType = Integer.parseInt((String)verifyTypes.get(verifyTypeIndex));
		if (verifyType == 1) {//验证码
			// Type 1 compares with the captcha's code ignoring case; a wrong code clears the box
			// and draws a new image once the dialog is confirmed.
			String vCodeReal = PbCaptcha.getInstance().getCode();
			if (vCodeInput.isEmpty()) {
				valided = false;
				new AlertDialogBuilder(hostActivity).builder()
						.setTitle("提示").setMsg("验证码不能为空!")
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setPositiveButton("确认", new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
				return valided;
			} else if(!vCodeInput.equalsIgnoreCase(vCodeReal)) {
				valided = false;
				new AlertDialogBuilder(hostActivity).builder()
						.setTitle("提示").setMsg("验证码不正确!")
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setPositiveButton("确认", new OnClickListener() {
							@Override
							public void onClick(View v) {
								verifyCodeEdit.setText("");
								captchaImage.setImageBitmap(PbCaptcha.getInstance().createBitmap());
							}
						}).show();
				return valided;
			}
		} else if (verifyType == 2) {//动态口令
			// Type 2 only has to be non-empty; other types are not checked here.
			if (vCodeInput.isEmpty()) {
				valided = false;
				new AlertDialogBuilder(hostActivity).builder()
						.setTitle("提示").setMsg("动态口令不能为空!")
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setPositiveButton("确认", new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
				return valided;
			}
		}

		if(communicationPasswordRequired)
		{
			if(commPasswordEdit.getText().toString().isEmpty())
			{
				new AlertDialogBuilder(hostActivity).builder()
						.setTitle("提示").setMsg("动态密码不能为空!")
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setPositiveButton("确认", new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
				valided = false;
				return valided;
			}
		}
		return valided;
	}

	private void showTimeoutDialog() {
		// Builds a fresh timeout dialog each time; any showing one is dismissed first, which also
		// refreshes the label.
		View dlgView = LayoutInflater.from(hostActivity)
				.inflate(R.layout.pb_trade_set_online_time, null);
		textPasswordHint = (TextView)dlgView.findViewById(R.id.tv_current_baochitime);
		dismissTimeoutDialog();
		if(loadingDialog == null)
			loadingDialog = new Dialog(hostActivity, R.style.AlertDialogStyle);
		loadingDialog.setContentView(dlgView);

		GridView view = (GridView) dlgView
				.findViewById(R.id.gv_online_time_list);
		ArrayList<String> datas = new ArrayList<String>();
		textPasswordHint.setText(timeoutMinutes+"分钟");
		for (int i = 0; i < INTERVAL_LABELS.length; i++) {
			datas.add(INTERVAL_LABELS[i]);
			// Finds the grid position of the current minutes, e.g. 15 is at index 2; with no match
			// the previous value is kept.
			if(timeoutMinutes == INTERVAL_MINUTES[i])
			{
				minPasswordLength = i;
			}
		}
		final OnlineListAdapter adapter = new OnlineListAdapter(hostActivity,
				datas);
		adapter.setSelectedIndex(minPasswordLength);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A pick stores the minutes and saves them, e.g. position 3 stores 30, then closes
				// the dialog, which updates the label.
				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
				minPasswordLength = position;
				timeoutMinutes = INTERVAL_MINUTES[minPasswordLength];
				PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", timeoutMinutes);

				dismissTimeoutDialog();
			}
		});
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.show();
	}

	private void dismissTimeoutDialog() {
		// Does nothing unless the dialog is showing; it then drops the reference, so the next
		// opening builds a new one, and shows the current minutes on the label.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.cancel();
				loadingDialog.dismiss();
				loadingDialog = null;

				timeoutText.setText(timeoutMinutes+"分钟");
			}
		}
	}

	private void showLoginHistoryPopup() {
		// Popup half the screen width wide, e.g. 540 px on a 1080 px wide display, listing the
		// verification type names from serverHistory.
		View view = LayoutInflater.from(hostActivity).inflate(
				R.layout.pb_trade_login_popwindow, null);
		WindowManager wm = hostActivity.getWindowManager();
		Point p = new Point();
		wm.getDefaultDisplay().getSize(p);
		int width = p.x / 2;
		verifyTypePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		verifyTypePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		verifyTypePopup.setFocusable(true);
		listServers = (ListView) view.findViewById(R.id.lv_trade_login_popwindow);
		ArrayList<String> login_history = new ArrayList<String>();
		for (String s : serverHistory) {
			login_history.add(s);
		}
		VerifyTypeAdapter mVerifyTypeAdapter = new VerifyTypeAdapter(hostActivity, login_history);
		listServers.setAdapter(mVerifyTypeAdapter);
	}

	private void showAccountTypePopup() {
		// Same layout as the verification popup, listing the account type names from
		// accountHistory.
		View view = LayoutInflater.from(hostActivity).inflate(
				R.layout.pb_trade_login_popwindow, null);
		WindowManager wm = hostActivity.getWindowManager();
		Point p = new Point();
		wm.getDefaultDisplay().getSize(p);
		int width = p.x / 2;
		loginTypePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		loginTypePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loginTypePopup.setFocusable(true);
		accountTypeList = (ListView) view.findViewById(R.id.lv_trade_login_popwindow);
		ArrayList<String> login_history = new ArrayList<String>();
		for (String s : accountHistory) {
			login_history.add(s);
		}
		AccountTypeAdapter loginTypeAdap = new AccountTypeAdapter(hostActivity, login_history);
		accountTypeList.setAdapter(loginTypeAdap);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored. A login type pick sets loginType from loginTypes by
		// index, restores its remembered node and clears the form; a node pick records
		// selectedIndex and reapplies the node.
		if(data != null)
		{
			Bundle extras = data.getExtras();
			//选择登录类型返回数据
			if(requestCode==REQUEST_CODE_SELECT_LOGIN_TYPE
					&& resultCode==11)
			{
				loginTypeIndex = extras.getInt("LoginTypeIndex");	//获取登录类型下标
				loginType = (String) loginTypes.get(loginTypeIndex);							//设置具体的登录类型
				// Auto login stays on only when isSwitchEnabled is set.
				if(!isSwitchEnabled)
				{
					isAutoLogin = false;
				}

				int gotoLoginType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
				// The goto type follows the new pick only when it already named a type, meaning it
				// was 0 or above.
				if(gotoLoginType>=0)
				{
					PbJYDataManager.getInstance().setGotoLoginType(loginType);
				}
				if(!loginTypeIndexMap.containsKey(loginType))
				{
					putAccountIndex(loginType, 0);
				}
				// The node comes from the map, 0 for a type seen the first time, and selectedIndex
				// -1 drops the previous manual pick.
				nodeIndex = getAccountIndex(loginType);//获取当前登录类型的节点下标
				selectedIndex = -1;

				clearInputs();

				refreshLoginType();									//更新主界面上面的登录类型
			}
			//选择服务器返回数据
			else if(requestCode==REQUEST_CODE_SELECT_LOGIN_NODE
					&& resultCode==21)
			{
				selectedIndex = extras.getInt("LoginServerIndex");	//获取服务器下标
				clearInputs();

				refreshNodeInfo();		//更新主界面上显示的服务器名称
			}
		}
	}

	private void refreshLoginType()
	{
		// Keeps the current loginType when it is set and auto login or a saved selection applies;
		// otherwise takes it from loginTypeIndex. The index is then synced to the type.
		if(!TextUtils.isEmpty(loginType) && (isAutoLogin || hasSavedSelection))
		{	// 保留已有的登录类型
		}
		else
		{
			loginType = (String) loginTypes.get(loginTypeIndex);
		}
		for(int i = 0; i< loginTypes.size(); i++)
		{
			if(((String) loginTypes.get(i)).equalsIgnoreCase(loginType))
			{	// 保持一致
				loginTypeIndex = i;
				break;
			}
		}
		// Type 0 becomes 5 when only 5 is available, e.g. types 5 and 8 with loginType 0 give 5.
		if(loginType.equalsIgnoreCase("0") && loginTypes != null && !loginTypes.isEmpty())
		{
			if(loginTypes.contains("0"))
			{
				loginType = "0";
			}
			else if(loginTypes.contains("5"))
			{
				loginType = "5";
			}
		}
		// The label and the futures-only button follow the resulting type.
		updateTradeTypeLabel(loginType);
		updateFuturesButton(loginType);

		// 要选择的登录分类不存在
		if(!loginTypes.contains(loginType))
		{
			// For a type not in loginTypes, the row locks when isSwitchEnabled is set and
			// otherwise stays open for another pick; accounts and nodes are not loaded.
			if(isSwitchEnabled)
			{
				loginTypeRow.setClickable(false);
				loginTypeArrow.setVisibility(View.INVISIBLE);
				clearIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				loginTypeRow.setClickable(true);
				loginTypeArrow.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Loads saved accounts, keeps or picks the first as selectedUser and refreshes the
			// dropdown list before nodes are refreshed.
			loadAccountsByType(loginType);
			if(accountList == null || accountList.isEmpty())
			{
				selectedUser = null;
			}
			else
			{
				if(selectedUser == null)
					selectedUser = accountList.get(0);
				if (accountListCopy != null) {
					accountListCopy.clear();
					accountListCopy.addAll(accountList);
				}
			}
			//登录类型值改变的时候刷新服务器下标
			refreshNodeSelector();
		}
	}

	// 更新交易类型（登录类型名称）
	private void updateTradeTypeLabel(String loginTypeCode) {
		// Stays empty when the type is not available or has no name here, which makes
		// validateInput ask for a trade type.
		selectedServer = "";
		if(loginTypes.contains(loginTypeCode)) {
			if(loginTypeCode.equals("8")) {
				selectedServer = "期货交易";
			} else if(loginTypeCode.equals("6")) {
				selectedServer = "股票期权交易";
			} else if(loginTypeCode.equalsIgnoreCase("0")) {
				selectedServer = "普通沪深交易";
			} else if (loginTypeCode.equalsIgnoreCase("5")) {
				selectedServer = "融资融券交易(信用交易)";
			} else if(loginTypeCode.equalsIgnoreCase("7")) {
				selectedServer = "黄金交易";
			} else if(loginTypeCode.equalsIgnoreCase("10")) {
				selectedServer = "现货交易";
			}
		}
		loginTypeText.setText(selectedServer);
	}

	// 期货登录类型时显示该按钮
	private void updateFuturesButton(String loginTypeCode) {
		// Shown and clickable only for login type 8.
		if(loginTypeCode.equalsIgnoreCase("8")) {
			futuresButton.setClickable(true);
			futuresButton.setVisibility(View.VISIBLE);
		} else {
			futuresButton.setClickable(false);
			futuresButton.setVisibility(View.GONE);
		}
	}

	//刷新节点选择器
	private void refreshNodeSelector()
	{
		// Reads LoginType_<type>; a single node disables the server row and hides its arrow icon,
		// while more nodes make the row open the chooser.
		loginTypeNode = (JSONObject) configRoot.get("LoginType_"+loginType);
		int nodeCount = ((Integer) loginTypeNode.getAsNumber("NodeCount")).intValue();
		if(nodeCount == 1)
		{
			clearIcon.setVisibility(View.INVISIBLE);
			serverLayout.setClickable(false);
		}
		else
		{
			serverLayout.setOnClickListener(this);
			clearIcon.setVisibility(View.VISIBLE);
		}

		refreshNodeInfo();
	}

	//刷新节点信息
	private void refreshNodeInfo()
	{
		if(loginTypeNode == null)
			return;
		// The selected user's node comes first; findUserNodeIndex is one-based, so 3 becomes
		// nodeIndex 2.
		if(selectedUser != null)
		{// 如果有选择的账号，优先用选择的账号定位界面
			nodeIndex = findUserNodeIndex(selectedUser)-1;
		}

		// A manual pick overrides the user's node and is remembered for the type; e.g. a user on
		// node 2 and a pick of 0 give nodeIndex 0 and store 0.
		if(selectedIndex>=0 && nodeIndex!=selectedIndex)
		{// 用户当前手动选择了节点
			nodeIndex = selectedIndex;
			putAccountIndex(loginType, nodeIndex);
		}

		currentServerNode = (JSONObject) loginTypeNode.get("Node"+(nodeIndex+1));
		// A missing node object stops here and leaves name, id and types as they were.
		if(currentServerNode == null)
			return;
		nodeName = currentServerNode.getAsString("NodeName");
		hintText.setText(nodeName);
		accountHint = currentServerNode.getAsString("NodeId");

		jygtCode = currentServerNode.getAsString("PPFType");
		if(jygtCode == null)
			jygtCode = "";
		// Account types are applied before verification types.
		refreshAccountTypes();
		refreshVerifyType();		//刷新验证码输入提示信息
	}

	//从当前登录类型的交易节点中找到目标账号所在节点index
	private int findUserNodeIndex(PbUser user)
	{
		// Returns the one-based node whose NodeId matches the user's node id when the user's login
		// type is the current one, or 1 by default; the loop has no break, so the last match wins.
		// It overwrites currentServerNode and accountHint while scanning, and refreshNodeInfo sets
		// both again right after.
		int index = 1;
		if(loginTypeNode == null)
			return index;
		int nodeCount = loginTypeNode.getAsNumber("NodeCount").intValue();
		// 如果当前交易类型只有一个节点，不需要关心
		if(nodeCount < 2)
			return index;
		for(int i=0; i<nodeCount; i++)
		{
			currentServerNode = (JSONObject) loginTypeNode.get("Node"+(i+1));
			if(currentServerNode == null)
				continue;
			accountHint = currentServerNode.getAsString("NodeId");
			if(accountHint.equalsIgnoreCase(user.getNodeId()) && user.getLoginType().equalsIgnoreCase(loginType))
			{
				index = i+1;
			}
		}
		return index;
	}

	//刷新投资者账户类型
	private void refreshAccountTypes()
	{
		// An AccTypeCount of 0 or less, or missing lists, keep the previous account types.
		int accTypeCount = PbSTD.StringToInt(currentServerNode.getAsString("AccTypeCount"));
		if(accTypeCount <= 0)
			return;
		businessCategory = currentServerNode.getAsString("XWLB");
		accountTypeNames = (JSONArray) currentServerNode.get("AccTypeName");
		accountTypes = (JSONArray) currentServerNode.get("AccType");
		if(accountTypes==null || accountTypeNames==null)
			return;

		if(selectedUser!=null)
		{
			// A selected user picks its own account type; otherwise accountTypeIndex keeps its
			// value.
			accountTypeIndex = findAccountTypeIndex(accountTypes, selectedUser);
		}

		if(accountTypeNames!=null && accountTypeNames.size()>0)
		{
			accountLabel.setText((String) accountTypeNames.get(accountTypeIndex));
		}

		Drawable drawable = getResources().getDrawable(R.drawable.pb_trade_login_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// More than one type shows the arrow and makes the label open the type popup; one type
		// locks it.
		if(accTypeCount > 1)
		{
			accountLabel.setCompoundDrawables(null, null,drawable, null);
			accountLabel.setOnClickListener(this);
		}
		else
		{
			accountLabel.setCompoundDrawables(null, null, null, null);
			accountLabel.setClickable(false);
		}

		accountHistory.clear();
		for(int i =0 ;i<accTypeCount;i++)
		{
			accountHistory.add((String) accountTypeNames.get(i));
		}
	}

	// 查找账号的账户类型在列表中的位置
	private int findAccountTypeIndex(JSONArray accountTypes, PbUser user)
	{
		int index = 0;
		if(accountTypes==null || accountTypes.isEmpty())
			return index;

		for(int i=0; i<accountTypes.size(); i++)
		{
			if(((String) accountTypes.get(i)).equalsIgnoreCase(user.getAccountType()))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	// 刷新验证码类型
	private void refreshVerifyType()
	{
		// Applies the node's verification types: a count of 0 or less keeps the old setup;
		// otherwise the first type is selected, the names fill serverHistory, and the box, captcha
		// image and hint are set for it. It then binds the verification box and shows or hides the
		// communication password row.
		Drawable drawable = getResources().getDrawable(R.drawable.pb_trade_login_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		int typeCount = (int)PbSTD.StringToValue(currentServerNode.getAsString("VerifyTypeCount"));
		if(typeCount <= 0)
			return;
		loginTypeHints = (JSONArray) currentServerNode.get("VerifyTypeName");
		verifyTypes = (JSONArray) currentServerNode.get("VerifyType");
		if(loginTypeHints==null || verifyTypes==null)
			return;

		if(typeCount > 1)
		{
			captchaLabel.setCompoundDrawables(null, null, drawable, null);
			captchaLabel.setOnClickListener(this);
		}
		else
		{
			captchaLabel.setCompoundDrawables(null, null, null, null);
			captchaLabel.setClickable(false);
		}

		serverHistory.clear();
		// Each node change starts again from the first verification type.
		verifyTypeIndex = 0;
		for(int i=0; i<typeCount; i++)
		{
			serverHistory.add((String) loginTypeHints.get(i));
		}
		captchaLabel.setText(serverHistory.get(verifyTypeIndex));

		verifyCodeEdit.setVisibility(View.VISIBLE);
		int iType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
		// Type 1 shows a fresh captcha with a numeric box; type 2 hides the image and uses a
		// password-style text box with a hint.
		if(iType == 1) // 图片验证码
		{
			captchaImage.setVisibility(View.VISIBLE);
			Bitmap bitmap = PbCaptcha.getInstance().createBitmap();
			captchaImage.setImageBitmap(bitmap);
			verifyCodeEdit.setHint("");
			verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else
		{
			captchaImage.setVisibility(View.GONE);
			if(iType == 2) // 动态口令
			{
				verifyCodeEdit.setHint(hostActivity.getResources().getString(R.string.IDS_DongTaiKouLing_hint));
				verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}

		bindVerifyCodeInput();

		//通讯密码
		int iPassword = (int)PbSTD.StringToValue(currentServerNode.getAsString("CommunicationPassword"));
		// Value 1 requires the communication password and binds its box; any other value hides the
		// row.
		if(iPassword == 1)
		{
			communicationPasswordRequired = true;
			commPasswordLayout.setVisibility(View.VISIBLE);

			bindDynamicPasswordInput();
		}
		else
		{
			communicationPasswordRequired = false;
			commPasswordLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 验证码输入框绑定触摸事件, 输入监听
	 */
	private void bindVerifyCodeInput() {
		// 验证码输入监听
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the box has text.
				if(s.length() > 0) {
					captchaClearIcon.setVisibility(View.VISIBLE);
				} else {
					captchaClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});

		verifyCodeEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release the box takes focus, the system keyboard is suppressed and the digit
				// popup opens; returning true consumes every touch.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					verifyCodeEdit.requestFocus();
					disableSoftInput(verifyCodeEdit);

					if (digitKeyboard == null) {
						digitKeyboard = new DigitKeyboard2(hostActivity, verifyCodeKeyListener, verifyCodeEdit);
						bindPopupCallback(digitKeyboard);
					} else {
						digitKeyboard.setEditText(verifyCodeEdit);
					}
					digitKeyboard.setOutsideTouchable(true);
					digitKeyboard.setFocusable(false);
					digitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return true;
			}
		});
	}

	// 动态密码输入框绑定触摸事件, 输入监听
	private void bindDynamicPasswordInput() {
		// 输入监听
		commPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					clearSmsButton.setVisibility(View.VISIBLE);
				} else {
					clearSmsButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		// 输入焦点和点击事件
		commPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					// On release the box takes focus and the digit popup opens, with the box
					// masked by PasswordMaskTransformation.
					commPasswordEdit.requestFocus();
					disableSoftInput(commPasswordEdit);

					if (dynamicPasswordKeyboard == null) {
						dynamicPasswordKeyboard = new DigitKeyboard2(hostActivity, keyboardClickListener, commPasswordEdit);
						bindPopupCallback(dynamicPasswordKeyboard);
					} else {
						dynamicPasswordKeyboard.setEditText(commPasswordEdit);
					}
					commPasswordEdit.setTransformationMethod(new PasswordMaskTransformation());
					dynamicPasswordKeyboard.setOutsideTouchable(true);
					dynamicPasswordKeyboard.setFocusable(false);
					dynamicPasswordKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return true;
			}
		});
	}
	private RelativeLayout accountTypeLayout;
	private TextView onlineText;
	private Dialog progressDialog;
	private Timer timeoutTimer;

	/**
	 * 删除所有的输入内容
	 */
	private void clearInputs() {
		// Clears every input box, resets the account type to the first and the password field, and
		// draws a new captcha.
		accountTypeIndex = 0;
		accountEdit.setText("");
		passwordEdit.setText("");
		password = "";
		verifyCodeEdit.setText("");
		if (captchaImage != null) {
			captchaImage.setImageBitmap(PbCaptcha.getInstance()
					.createBitmap());
		}
		commPasswordEdit.setText("");
	}
	
	/**
	 * 初始化输入内容
	 */
	private void resetLoginForm() {
		// Clears the request flags before refreshing, so a stale currentCid or readiness flag does
		// not carry into the next login.
		resetRequestFlags();
		// 刷新已登录账户列表
		if (accountAdapter != null) {
			// Reloads the logged-in users only once the list has been shown before.
			loadAlreadyLoginUsers();
			accountAdapter.notifyDataSetChanged();
		}
		// 账户为空时重新加载该登录类型的账户
		if (TextUtils.isEmpty(accountEdit.getText().toString())) {
			// An empty account box reloads the saved accounts of the current type and preselects
			// the first.
			loadAccountsByType(loginType);
		}
		if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			// 密码
			passwordEdit.setText("");
			password = "";
		}
		// Verification code, captcha image and communication password are reset on each call.
		verifyCodeEdit.setText("");
		if (captchaImage != null) {
			captchaImage.setImageBitmap(PbCaptcha.getInstance()
					.createBitmap());
		}
		commPasswordEdit.setText("");
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// i counts the ● characters written when masking.
		int i = 0;
		if (button.getId() == isplaincheckbox.getId())
		{
			// 切换密码明文/密文显示
			if (password != null && !isKeyboardShowing)
			{
				StringBuilder builder = new StringBuilder();
				if (isChecked)
				{
					builder.append(password);
				}
				else
				{
					for (; i < password.length(); i++)
					{
						builder.append("●");
					}
				}
				passwordEdit.setText(builder.toString());
				passwordEdit.setSelection(passwordEdit.getText().length());
			}
		}
		else if (button.getId() == saveAccountCheck.getId())
		{
			// The save-account box only updates isAccountSaved; doLogin reads it after login.
			if (isChecked)
			{
				isAccountSaved = true;
			}
			else
			{
				isAccountSaved = false;
			}
		}
		else if (button.getId() == agreeCheck.getId())
		{
			if (isInitialized)
			{
				agreeCheck.setChecked(false);
				isInitialized = false;
			}
			else
			{
				agreeCheck.setChecked(true);
				isInitialized = true;
			}
		}
	}

	protected void showProgressDialog()
	{
		// Any showing dialog is dismissed and dropped first, so a new one is built each time.
		dismissProgressDialog();
		if (progressDialog == null)
		{
			progressDialog = new Dialog(hostActivity, R.style.AlertDialogStyle);
			progressDialog.setContentView(R.layout.pb_list_loading);
			((TextView) progressDialog.findViewById(R.id.loading_text))
					.setText("登录中，请稍候......");
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					boolean handled = true;
					// Back on the progress dialog calls ActivityStack.finishAll instead of closing
					// the dialog; other keys return false so the dialog handles them.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
					{
						ActivityStack.getInstance().finishAll();
					}
					else
					{
						handled = false;
					}
					return handled;
				}
			});
		}
		progressDialog.show();
	}

	protected void dismissProgressDialog()
	{
		// Drops the dialog reference so the next showProgressDialog builds a new one.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void dismissConfirmDialog()
	{
		// Dismisses and drops the error dialog only while it shows.
		if (confirmDialog != null && confirmDialog.isShowing())
		{
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	private void onNetworkError()
	{
		// Same unwinding as the error reply path, followed by a network message.
		stopLoginProgress();
		resetRequestFlags();
		dismissProgressDialog();
		stopTimeoutTimer();
		showErrorMessage("网络请求异常,请检测网络!");
	}

	private void onRequestTimeout()
	{
		// Same unwinding, used for both the server timeout and the local 45-second timer.
		stopLoginProgress();
		resetRequestFlags();
		dismissProgressDialog();
		stopTimeoutTimer();
		showErrorMessage("网络请求超时!");
	}

	private void stopLoginProgress()
	{
	}

	private void showErrorMessage(String message)
	{
		// Reuses one dialog: when it is already showing only its message is replaced; otherwise it
		// is built with a confirm button that clears the account, password and codes and draws a
		// new captcha. An empty message becomes "服务器异常".
		if (confirmDialog == null)
		{
			confirmDialog = new AlertDialogBuilder(hostActivity).builder();
		}
		if (TextUtils.isEmpty(message))
		{
			message = "服务器异常";
		}
		if (confirmDialog.isShowing())
		{
			confirmDialog.setMsg(message);
		}
		else
		{
			confirmDialog.setTitle("提示")
					.setMsg(message)
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							account = "";
							password = "";
							passwordEdit.setText("");
							verifyCodeEdit.setText("");
							if (captchaImage != null)
							{
								captchaImage.setImageBitmap(PbCaptcha.getInstance().createBitmap());
							}
							commPasswordEdit.setText("");
						}
					})
					.show();
		}
	}

	/**
	 * 登录超时检测,每45秒检查一次登录是否完成
	 */
	public void startTimeoutTimer()
	{
		// Stops any previous timer first so only one runs. The first check comes 45 seconds after
		// the start and repeats every 45 seconds; if accountReady, commPasswordReady or
		// batchLoaded is still false, onRequestTimeout is posted to the main thread, because the
		// timer runs on its own thread.
		stopTimeoutTimer();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (!accountReady || !commPasswordReady || !batchLoaded)
				{
					messageHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onRequestTimeout();
						}
					});
				}
			}
		}, 45000L, 45000L);
	}

	public void stopTimeoutTimer()
	{
		// Cancels and drops the timer; with no timer it only sets the field to null.
		if (timeoutTimer != null)
		{
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
	}

	protected void logoutAccountAt(int index)
	{
		// Logs out the user at the row and reloads the list; an index at or past the end is
		// ignored.
		if (accountList2 != null && index < accountList2.size())
		{
			Integer cid = accountList2.get(index).getCid();
			PbJYDataManager.getInstance().logoutAccount(cid);
			refreshLoggedInAccounts();
		}
	}

	private void refreshLoggedInAccounts()
	{
		// Reloads the logged-in users and refreshes the adapter; accountAdapter must exist, so
		// this follows showAlreadyLoginList.
		loadAlreadyLoginUsers();
		accountAdapter.notifyDataSetChanged();
		// showAccountLogin runs once the last logged-in account is gone.
		if (accountList2.isEmpty())
		{
			showAccountLogin();
		}
	}

	public void refreshAccountList()
	{
		// Reloads saved accounts for the current type; a null type leaves accountList unchanged.
		if (loginType != null)
		{
			accountList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
		}
	}

	public void resetRequestFlags()
	{
		// Returns to the idle state: replies for the old id are ignored from now on, and all
		// readiness flags start false.
		currentCid = -1;
		accountReady = false;
		commPasswordReady = false;
		batchLoaded = false;
		captchaReady = false;
	}

	private boolean isSmsVerifyEnabled()
	{
		// SMS verification applies when the node's smsverify is 1 or 2; with no node it does not
		// apply.
		boolean enabled = false;
		if (currentServerNode != null)
		{
			String smsVerify = currentServerNode.getAsString("smsverify");
			if (smsVerify != null && ("1".equalsIgnoreCase(smsVerify) || "2".equalsIgnoreCase(smsVerify)))
			{
				enabled = true;
			}
		}
		return enabled;
	}

	private boolean hasSmsVerifyPhoneNum()
	{
		// True once SMS verification has stored a phone number in tradeLoginConfig.
		return !TextUtils.isEmpty(PbPreferenceEngine.getInstance()
				.getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
	}

	private void startSmsVerification()
	{
		// Records the chosen node the same way doLogin2 does, then opens SMS verification;
		// smsverify 2 adds the upload flag and the node's smsnumber.
		if (isRemembered)
		{
			((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1, true);
		}
		else
		{
			((PbTradeSpeedService) moduleObject.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1);
		}
		Intent intent = new Intent(hostActivity, PbTradeSmsVerificationActivity.class);
		intent.putExtra("LoginType", loginType);
		intent.putExtra("IsUploadType", false);
		if (currentServerNode != null)
		{
			String smsVerify = currentServerNode.getAsString("smsverify");
			if (smsVerify != null && "2".equalsIgnoreCase(smsVerify))
			{
				intent.putExtra("IsUploadType", true);
				intent.putExtra("smsnumber", currentServerNode.getAsString("smsnumber"));
			}
		}
		startActivity(intent);
	}

	/**
	 * 每个交易日首次登录时弹出结算单
	 */
	public void checkSettlementStatement()
	{
		// Settlement check for login type 8 when getTradeJSDType is not 0. The key is login type +
		// node id + account, and the trade date is last_trade_date or, if empty, trade_date; it
		// shows when the saved date differs, e.g. saved "D1" and date "D2" show it and store "D2",
		// while saved "D2" does not. Without a trade date it shows once per key via PbGlobalData.
		if (loginType.equalsIgnoreCase("8"))
		{
			int tradeJSDType = PbGlobalData.getInstance().getTradeJSDType();
			if (tradeJSDType != 0)
			{
				String userKey = loginType + accountHint + account;
				String savedDate = PbPreferenceEngine.getInstance()
						.getString("com.luzhengqihuo.preference.application", userKey, "");
				PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
				String tradeDate = "";
				if (currentTradeData != null)
				{
					if (currentTradeData.last_trade_date != null && !currentTradeData.last_trade_date.isEmpty())
					{
						tradeDate = currentTradeData.last_trade_date;
					}
					else
					{
						tradeDate = currentTradeData.trade_date;
					}
				}
				int needShow = !TextUtils.isEmpty(savedDate) && !TextUtils.isEmpty(tradeDate)
						&& savedDate.equalsIgnoreCase(tradeDate) ? 0 : 1;
				if (TextUtils.isEmpty(tradeDate))
				{
					if (!PbGlobalData.getInstance().isUserLogined(userKey))
					{
						PbGlobalData.getInstance().saveUserLogined(userKey);
						needShow = 1;
					}
					else
					{
						needShow = 0;
					}
				}
				if (needShow != 0)
				{
					if (!TextUtils.isEmpty(tradeDate))
					{
						PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", userKey, tradeDate);
					}
					// getTradeJSDType 1 runs UI command 802312 with an empty bundle; other values
					// run 802309.
					if (tradeJSDType == 1)
					{
						Intent intent = new Intent();
						intent.putExtras(new Bundle());
						PbUICommand command = new PbUICommand(802312, hostActivity, intent, false);
						PbUIManager.getInstance().execUICommand(command);
					}
					else
					{
						Intent intent = new Intent();
						PbUICommand command = new PbUICommand(802309, hostActivity, intent, false);
						PbUIManager.getInstance().execUICommand(command);
					}
				}
			}
		}
	}

	/**
	 * 计算弹出框相对输入框的偏移,避免被遮挡
	 */
	public int computePopupOffset(PopupWindow window, EditText focusedEdit)
	{
		// Returns the distance to scroll so the focused box sits above the keyboard popup; it
		// recomputes only when focus moved to another non-null box, and otherwise returns the
		// stored scrollOffset.
		int offset;
		// Recomputes only when focus has moved to a different non-null edit box; otherwise the
		// stored scrollOffset is returned unchanged.
		if (this.currentEdit != focusedEdit && focusedEdit != null)
		{
			if (focusedEdit != this.currentEdit)
			{
				this.currentEdit = focusedEdit;
			}
			int rootHeight = layoutLoginForm.getHeight();
			View contentView = window.getContentView();
			contentView.measure(0, 0);
			int measuredHeight = contentView.getMeasuredHeight();
			int[] location = new int[2];
			focusedEdit.getLocationOnScreen(location);
			// Adds the current scroll back, so the box is measured where it would be without
			// scrolling.
			int editTop = location[1] + scrollOffset;
			int editHeight = focusedEdit.getHeight();
			// space is the room between the box's bottom and the popup's top, e.g. root 1000 +
			// head 100 - popup 600 + status bar 50 - box bottom 500 gives 50. With item height
			// 120, a space of 50 keeps 120, a space of -150 gives 270 and a space of 200 gives 0.
			int space = rootHeight + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height)
					- measuredHeight + new NavBarMetrics(getActivity(), false, false).getStatusBarHeight()
					- (editTop + editHeight);
			offset = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
			if (space <= 0 || space > offset)
			{
				if (space <= 0)
				{
					offset -= space;
				}
				else
				{
					offset = 0;
				}
			}
		}
		else
		{
			offset = scrollOffset;
		}
		return offset;
	}

	@Override
	public void onDestroy()
	{
		// Stops the timer and removes every pending message and runnable, so queued scroll and
		// login steps do not run after destruction.
		super.onDestroy();
		stopTimeoutTimer();
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Dropdown that extends PopupWindow but shows a separate inner popup: the constructor shows it
	 * at once just below the anchor, and dismiss closes both the outer window and the inner popup.
	 */
	class AccountPopupWindow extends PopupWindow
	{
		private KlinePopupWindow.ItemClickListener itemClickListener;

		private View anchorView;

		private int rowCount;

		private PopupWindow popup;

		private ListView listView;

		public AccountPopupWindow(View anchor, int rows)
		{
			anchorView = anchor;
			rowCount = rows;
			popup = new PopupWindow(hostActivity);
			View view = LayoutInflater.from(hostActivity)
					.inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
			popup.setContentView(view);
			// Width follows the anchor's width at construction; showAt does not change it.
			popup.setWidth(anchor.getWidth());
			// 超过3行时固定高度
			if (rowCount <= 3)
			{
				popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				// More than three rows fix the height at 93 dp so the list scrolls; e.g. five
				// accounts get 93 dp.
				popup.setHeight(QuoteFormatter.dp2px(hostActivity, 93.0F));
			}
			// Not focusable, so the account box keeps focus while the list is shown.
			popup.setFocusable(false);
			popup.setOutsideTouchable(true);
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			// Placed at the anchor's screen x and just below its bottom edge.
			popup.showAtLocation(anchorView, 51, x, y + anchor.getHeight());
			listView = (ListView) view.findViewById(R.id.lv_pb_detail_pop_kline);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// itemClickListener must be set before a row is tapped; showAccountDropdown
					// sets it right after creating the window.
					itemClickListener.onItemSelected(position);
					popup.dismiss();
				}
			});
		}

		public void showAt(View anchor, int rows)
		{
			// Reshows the inner popup for a new anchor and row count.
			if (popup != null)
			{
				anchorView = anchor;
				rowCount = rows;
				if (rowCount <= 3)
				{
					popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				else
				{
					popup.setHeight(QuoteFormatter.dp2px(hostActivity, 93.0F));
				}
				int[] location = new int[2];
				anchorView.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				popup.showAtLocation(anchorView, 51, x, y + anchorView.getHeight());
			}
		}

		public void setItemClickListener(KlinePopupWindow.ItemClickListener listener)
		{
			itemClickListener = listener;
		}

		public void setAdapter(AccountAdapter adapter)
		{
			listView.setAdapter(adapter);
		}

		@Override
		public void dismiss()
		{
			// Closes both the outer window and the inner popup that is actually shown.
			super.dismiss();
			popup.dismiss();
		}
	}

	/**
	 * Lists verification type names; the row at verifyTypeIndex is highlighted, and tapping a row
	 * switches the verification type.
	 */
	class VerifyTypeAdapter extends BaseAdapter
	{
		private TextView nameText;

		private ImageView checkImage;

		private Context mContext;

		private ArrayList<String> mList;

		public VerifyTypeAdapter(Context context, ArrayList<String> list)
		{
			mContext = context;
			mList = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row each call; nameText and checkImage hold the last row built.
			View view = View.inflate(mContext, R.layout.pb_trade_login_popwindow_lv_item, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
			nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
			checkImage = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
			nameText.setText(mList.get(position));
			nameText.setTextColor(getResources().getColor(R.color.pb_color18));
			if (position == verifyTypeIndex)
			{
				nameText.setTextColor(getResources().getColor(R.color.pb_color19));
				checkImage.setVisibility(View.VISIBLE);
			}
			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Switches to the type at this row: type 1 shows a fresh captcha, type 2 hides
					// it and uses a masked password-style box with a hint built from the name. The
					// label updates, the box clears and the popup closes.
					verifyTypeIndex = position;
					// 1:图片验证码 2:密码类验证
					int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
					if (verifyType == 1)
					{
						captchaImage.setVisibility(View.VISIBLE);
						captchaImage.setImageBitmap(PbCaptcha.getInstance().createBitmap());
						verifyCodeEdit.setHint("");
						verifyCodeEdit.setInputType(2);
					}
					else
					{
						captchaImage.setVisibility(View.GONE);
						if (verifyType == 2)
						{
							String hint = "请输入" + String.valueOf(loginTypeHints.get(verifyTypeIndex));
							verifyCodeEdit.setHint(hint);
							verifyCodeEdit.setInputType(129);
							verifyCodeEdit.setTransformationMethod(new PasswordMaskTransformation());
						}
					}
					captchaLabel.setText(serverHistory.get(verifyTypeIndex));
					verifyCodeEdit.setText("");
					if (verifyTypePopup != null)
					{
						verifyTypePopup.dismiss();
					}
				}
			});
			return view;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return mList == null ? null : mList.get(position);
		}

		@Override
		public int getCount()
		{
			return mList == null ? 0 : mList.size();
		}
	}

	/**
	 * Lists account type names; the row at accountTypeIndex is highlighted, and tapping one
	 * selects it for the next login.
	 */
	class AccountTypeAdapter extends BaseAdapter
	{
		private TextView nameText;

		private ImageView checkImage;

		private Context mContext;

		private ArrayList<String> mList;

		public AccountTypeAdapter(Context context, ArrayList<String> list)
		{
			mContext = context;
			mList = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = View.inflate(mContext, R.layout.pb_trade_login_popwindow_lv_item, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
			nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
			checkImage = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
			nameText.setText(mList.get(position));
			nameText.setTextColor(getResources().getColor(R.color.pb_color18));
			if (position == accountTypeIndex)
			{
				nameText.setTextColor(getResources().getColor(R.color.pb_color19));
				checkImage.setVisibility(View.VISIBLE);
			}
			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// doLogin2 reads accountTypes at this index, so the label and the sent type
					// change together.
					accountTypeIndex = position;
					accountLabel.setText(accountHistory.get(position));
					if (loginTypePopup != null)
					{
						loginTypePopup.dismiss();
					}
				}
			});
			return view;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return mList == null ? null : mList.get(position);
		}

		@Override
		public int getCount()
		{
			return mList == null ? 0 : mList.size();
		}
	}

	/**
	 * Grid adapter for the timeout choices; selectedIndex -1 marks none, and showTimeoutDialog
	 * sets it to the current choice.
	 */
	class OnlineListAdapter extends BaseAdapter
	{
		private ImageView img_choose;

		private int selectedIndex = -1;

		private Context mContext;

		private List<String> mList;

		public OnlineListAdapter(Context context, ArrayList<String> list)
		{
			mContext = context;
			mList = list;
		}

		public void setSelectedIndex(int index)
		{
			selectedIndex = index;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = View.inflate(mContext, R.layout.pb_trade_set_online_list_item,
					null);
			((TextView) view.findViewById(R.id.tv_online_item)).setText(mList.get(position));
			img_choose = (ImageView) view.findViewById(R.id.img_online_item_choose);

			// Only the row at selectedIndex shows the check mark.
			if (selectedIndex == position)
			{
				img_choose.setVisibility(View.VISIBLE);
			}
			else
			{
				img_choose.setVisibility(View.GONE);
			}
			return view;
		}
	}

}
