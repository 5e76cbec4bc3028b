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

public class TradeLoginFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    // 可选的分钟数及其显示文本
    public static final int[] INTERVAL_MINUTES = {5,10,15,30,60};
    /**
     * INTERVAL_LABELS must stay index-aligned with INTERVAL_MINUTES, so index 2 gives 15 minutes
     * and the label "15分钟". Add or remove entries in both arrays together.
     */
    public static final String[] INTERVAL_LABELS = {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟"};

    private HomeNavigator fragmentListener;
    private PbModuleObject moduleObject;


    private PbModuleObject tradeModule;
    private boolean isInitialized=true;

    private View rootView;
    private TextView timeoutText;
    private LinearLayout layoutLoginForm, alreadyLoginLayout;
    private ImageView backIcon, captchaClearIcon;
    private ImageView captchaImage;
    private ImageView menuIcon;
    private RelativeLayout accountLayout, accountLayout2, captchaLayout, captchaLayout2, commPasswordLayout;
    private ListView accountTypeList, listServers, alreadyLoginList;
    private CheckBox saveAccountCheck, agreeCheck;
    private TextView agreementLink1, agreementLink2;
    private TextView titleText, tipText, statusText;
    private TextView agreementText, serviceText;
    private PopupWindow loginTypePopup, verifyTypePopup;
    private boolean isKeyboardShowing = false, isPopupShowing = false;
    private boolean isRemembered;
    private boolean isAutoLogin;
    private boolean hasSavedSelection;
    private boolean isSwitchEnabled;
    private boolean isFromLaunch;
    private boolean accountReady;
    private boolean batchLoaded;
    private boolean captchaReady;
    private boolean commPasswordReady;



    private Button accountTab;
    private LinearLayout accountPanel;
    private Button alreadyLoginTab;
    private LinearLayout optionLayout;

    private Dialog loadingDialog;
    private Dialog loadingDialog2;
    private AlertDialogBuilder confirmDialog;
    private String configText;

    private int loginTypeIndex = 0;
    private int nodeIndex = 0;
    /**
     * -1 means no entry is selected. Picking an account from the dropdown resets it to -1.
     */
    private int selectedIndex = -1;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private boolean isAccountSaved = false;
    // 密码是否以明文显示
    private boolean isPasswordPlain = false;
    // 密码的实际输入内容（输入框中可能只显示●）
    private String password;
    private String account;
    private String businessCategory;
    private String nodeName;
    private String loginType;
    private String jygtCode;
    private String accountHint;
    private String accountType;
    private String selectedNotice;
    private String selectedServer;
    private int minPasswordLength = 4;
    private ArrayList<String> accountHistory = new ArrayList<String>();
    private ArrayList<String> serverHistory = new ArrayList<String>();
    private ArrayList<PbUser> accountList = new ArrayList<PbUser>();
    private boolean communicationPasswordRequired;

    private TextView hintText;
    private Button loginButton;
    private EditText passwordEdit, verifyCodeEdit, captchaEdit, accountEdit;
    private CheckBox agreementCheck;
    private RelativeLayout loginTypeRow, accountTypeRow;
    private TextView loginTypeText, accountTypeText;
    private ImageView loginTypeArrow, accountTypeArrow;


    private JSONObject configRoot;
    private JSONObject currentServerNode;
    private JSONObject loginTypeNode;
    private JSONArray saturations;
    private JSONArray loginTypes;
    private JSONArray currentServerNodes;
    private JSONArray accountTypes;
    private JSONArray accountTypeNames;
    private Map<String, Integer> loginTypeIndexMap;

    private int timeoutMinutes;

    private ImageView clearPasswordButton;
    private ImageView accountClearIcon;

    private List<PbUser> accountList2;
    private int currentCid = -1;

    private AccountPopupWindow accountDropdown;
    private AccountAdapter accountAdapter2;
    // 用户下拉列表所有用户列表
    private ArrayList<PbUser> accountListCopy = new ArrayList<PbUser>();
    private PbUser currentUser;
    private int savedScrollY;
    private int scrollOffset;




    // 历史账号下拉列表适配器
    class AccountAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<PbUser> users;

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
            // Row ids are just positions, so they do not follow a user if the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // 使用自定义布局
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);

            TextView textView = (TextView) item.findViewById(R.id.tv_history_account_item);
            textView.setText(users.get(position).getAccount());

            return item;
        }
    }

    private PasswordKeyboardPopup passwordNumKeyboard;
    private PasswordKeyboardPopup accountNumKeyboard;
    private PasswordKeyboardPopup numKeyboard;
    public DigitKeyboard2 accountPopup;
    public DigitKeyboard2 accountPickerMenu;

	private AlreadyLoginAdapter accountAdapter;
	private Timer refreshTimer;
	private PbUser selectedUser;
	
	private EditText currentEdit;

	private LetterKeyboard passwordLetterKeyboard;
    private LetterKeyboard accountLetterKeyboard;
    private LetterKeyboard letterKeyboard;
    public DigitKeyboard2 numericKeyboard;
	public DigitKeyboard2 digitKeyboard;
    public AbcKeyboard abcKeyboard;
	public AbcKeyboard symbolKeyboard;
	public AbcKeyboard letterKeyboardAlt;

	public AlphabetKeyboard confirmAccountDialog;
	public AlphabetKeyboard alphabetKeyboard;
	public AlphabetKeyboard confirmTimeoutDialog;
	public AlphabetKeyboard confirmNoticeDialog;
	public AbcKeyboard accountRowMenu;


	/**
	 * The field shows one ● per character while the real characters stay in the source text.
	 */
	class PasswordMaskTransformation extends PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new MaskedCharSequence(source); // 返回自定义掩码逻辑
		}

		private class MaskedCharSequence implements CharSequence {
			private CharSequence text;

			public MaskedCharSequence(CharSequence source) {
				this.text = source;
			}

			@Override
			public char charAt(int index) {
				// Every index maps to ●, so nothing typed is ever drawn, whatever the source
				// holds.
				return '\u25CF'; // 返回●
			}

			@Override
			public int length() {
				// The length matches the source, so cursor positions and selection ranges stay
				// valid against the real text.
				return text.length();
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				// This returns the unmasked characters, not ●, so anything that copies a sub-range
				// sees the real input.
				return text.subSequence(start, end);
			}
		}
	}

	/**
	 * Password keys append only at the end and delete only the last character. The cursor is
	 * always moved to the end so the field and password stay in step.
	 */
	private View.OnClickListener passwordKeyListener
		= new View.OnClickListener() 
	{
		@Override
		public void onClick(View view)
		{
        	// The typed character comes from the button's label, so a key's caption must be
        	// exactly the character it enters.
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

					// An empty field starts a fresh password, which replaces anything left over in
					// password rather than appending to it.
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
						// password takes the real key even when the field only gains a ●.
						password = password + key;
						passwordEdit.setText(newText);
						passwordEdit.setSelection(passwordEdit.getText().length()); // 将光标置于末尾
					}

					break;

					//密码数字键盘
				case R.id.btn_zm_123:
					// Only one password keyboard is shown at a time. The other one is dismissed
					// before this one is shown.
					if (passwordLetterKeyboard != null) {
						passwordLetterKeyboard.dismiss();
					}

					// The popup is created once and reused, and setEditText points the reused
					// instance back at the password field.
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
					// Not focusable, so the popup does not take focus away from the field it types
					// into.
					passwordNumKeyboard.setFocusable(false); // 是否获取焦点
					passwordNumKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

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
					passwordLetterKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					break;

				case R.id.btn_zm_confirm:
					passwordLetterKeyboard.dismiss();

					break;

				case R.id.btn_digit_del:
				{
					if (passwordEdit.getText().length() > 0)
					{
						// 删除最后一个字符
						String currentText = passwordEdit.getText().toString();
						// Both the shown text and password drop their last character, which keeps
						// their lengths equal. A field that is already empty is left alone.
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
	 * Account keys insert and delete at the cursor position, unlike password keys, which only work
	 * at the end.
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
					// While the field is empty, only the space key writes anything. Letter keys
					// are ignored until at least one character is present.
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
						// The insert goes into the trimmed text, but index was measured on the
						// untrimmed text. For example, "12" with the cursor at 1 and key "a"
						// becomes "1a2", and the cursor lands at 2.
						StringBuffer sb = new StringBuffer(account.trim());
						sb.insert(index, key);// 光标所在位置插入字符
						accountEdit.setText(sb.toString());
						Selection.setSelection(accountEdit.getText(), index + 1);// 设置新的光标所在位置
					}

					break;

					//账号数字键盘
				case R.id.btn_zm_123:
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
					accountNumKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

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

					// Digit keys, unlike letters, may start an empty account field.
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
					accountLetterKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					break;

				case R.id.btn_digit_del:
				{
					if (accountEdit.getText().length() > 0)
					{
						String account = accountEdit.getText().toString();
						int index = accountEdit.getSelectionStart();

						// With the cursor at position 0 there is no character before it, so delete
						// does nothing.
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

				// The letter keyboard's delete key does the same as the digit keyboard's delete
				// key.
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
     * Every message first passes preHandleMessage. When that returns false, the message is dropped
     * before any field is read.
     */
    TradeLoginHandler messageHandler=new TradeLoginHandler()
	{
        @Override
        public void handleMessage(Message msg)
		{
            Bundle b = msg.getData();
            if (!preHandleMessage(msg))
			{
                return;
            }

            JSONObject jData=(JSONObject)b.get("jData");
            int nModuleId=b.getInt("moduleId");
            int nFunctionNo = b.getInt("functionNO");
            int reservId = b.getInt("reservId");

            // Function 6071 is ignored for every message type.
            if (nFunctionNo == 6071)
            {
                return;
            }

            switch (msg.what)
			{
                case 1000:
				{
					if (jData == null)
					{
						return;
                    }

                    int nErrorNo = PbSTD.StringToInt(jData.getAsString("1"));
					// On a negative error number, the fallback starts, the timeout timer is
					// cancelled and the request flags are reset before the text in field "2" is
					// shown. The handler then returns, so no function-specific handling runs.
					if (nErrorNo < 0)
					{
						startAccountOpenFallback();
						cancelTimeoutTimer();
						doNothing();
						resetRequestFlags();
						String jdatas = (String) jData.get("2");
						if (jdatas != null)
						{
							showMessage(jdatas);
						}
						return;
					}
					// Only a non-negative result reaches the per-function handlers. Each handler
					// receives reservId to match the reply to its request.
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
                case 1002:
				{
                    // Type 1002 is handled only for module 90002 and only when data is present.
                    if (nModuleId != 90002 || jData == null)
					{
                        break;
                    }
                    int nErrorNo = PbSTD.StringToInt(jData.getAsString("1"));
					if (nErrorNo < 0)
					{
						startAccountOpenFallback();
						cancelTimeoutTimer();
						doNothing();
						resetRequestFlags();
						String jdatas = (String) jData.get("2");
						if (jdatas != null)
						{
							showMessage(jdatas);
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
                case 1003:
				{
                    // Network errors and timeouts are reported only for modules 90002 and 90003.
                    // Other modules are ignored.
                    if (nModuleId != 90002 && nModuleId != 90003)
					{
                        break;
                    }
                    showNetworkError();
                    break;
                }
                case 1004:
				{
                    if (nModuleId != 90002 && nModuleId != 90003)
					{
                        break;
                    }
                    showTimeoutError();
                    break;
                }
                case 6666:
                    // Message 6666 triggers a login with no payload checks.
                    doLogin();
                    break;
                    
                case 100030:// 退出某个账号
				{
                	// arg1 carries the index of the account to log out. The logout runs only after
                	// the user confirms, and cancel does nothing.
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
							logoutAccount2(accountIndex);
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
     * Positions refer to accountListCopy. An empty or null list makes a selection do nothing.
     */
    KlinePopupWindow.ItemClickListener accountSelectListener = new KlinePopupWindow.ItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            // 更新选中的项目
            if(accountListCopy == null || accountListCopy.isEmpty())
                return;
            selectedUser = accountListCopy.get(position);
            // The selection index is cleared before refreshNodeInfo so the refresh works from the
            // chosen user rather than a stale index.
            selectedIndex = -1;
            refreshNodeInfo();
            String sAccount = selectedUser.getAccount();
            accountEdit.setText(sAccount);
            // The cursor is placed after the last character so that further account keys append at
            // the end.
            accountEdit.setSelection(sAccount.length());
        }
    };

}
