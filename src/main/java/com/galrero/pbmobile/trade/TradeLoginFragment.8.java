package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.DigitKeyboard2;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.captcha.PbCaptcha;
import java.util.ArrayList;
import java.util.Map;

public class TradeLoginFragment extends BaseFragment implements OnClickListener, CompoundButton.OnCheckedChangeListener{

	private int loginTypeIndex = 0;					//登录类型索引
	private int nodeIndex = 0;						//账户节点索引
	private int selectedIndex = -1;					//界面被点中的节点索引
	private int accountTypeIndex = 0;				//投资者账户类型索引
	private int verifyTypeIndex = 0;				//登录验证码类型索引
	private int minPasswordLength = 4;
	private Dialog loadingDialog;

	private PopupWindow loginTypePopup;						// 投资者账户类型Popup弹框
	private PopupWindow verifyTypePopup;						// 验证码类型Popup弹框
	private ArrayList<String> accountHistory = new ArrayList<>();	// 用于保存投资者登录账户类型Popup上面的名称列表
	private ArrayList<String> serverHistory  = new ArrayList<>();		// 用于保存验证码类型Popup上面的名称列表
	private ArrayList<PbUser> accountList = new ArrayList<>();			// 用于保存所有账户历史
	private ArrayList<PbUser> accountListCopy = new ArrayList<>();		// 账号历史副本
	private TextView futuresButton;

	private LinearLayout contentLayout;
	private LinearLayout accountLayout;
	private Button loginButton;
	private LinearLayout timeoutLayout;
	private Button cancelButton;
	private LinearLayout optionLayout;
	private TextView titleText;
	private RelativeLayout loginTypeRow;
	private TextView loginTypeText;
	private ImageView loginTypeArrow;
	private RelativeLayout captchaLayout;
	private TextView hintText;
	private ImageView clearIcon;
	private EditText passwordEdit;
	private EditText verifyCodeEdit;
	private EditText captchaEdit;
	private EditText accountEdit;
	private TextView timeoutText;
	private TextView textPasswordHint;
	private TextView accountLabel;
	public DigitKeyboard2 digitKeyboard;
	public DigitKeyboard2 dynamicPasswordKeyboard;
	private View rootView;
	private PbModuleObject tradeModule;
	private PbModuleObject hqModule;
	private RelativeLayout headerLayout;
	private ImageView backImage;
	private boolean isAutoLogin;
	private boolean hasSavedSelection;
	private boolean isSwitchEnabled;
	private String loginType;
	private String selectedServer;
	private String nodeName;
	private String accountHint;
	private String jygtCode;
	private String account;
	private String password;
	private String businessCategory;
	private ImageView captchaClearIcon;
	private ImageView clearSmsButton;
	private TextView captchaLabel;
	private ImageView captchaImage;
	private RelativeLayout commPasswordLayout;
	private ListView accountTypeList;
	private ListView listServers;
	private PbUser selectedUser;
	private int timeoutMinutes;
	private JSONObject configRoot;
	private JSONObject loginTypeNode;
	private JSONObject currentServerNode;
	private JSONArray loginTypes;
	private JSONArray accountTypes;
	private JSONArray accountTypeNames;
	private JSONArray verifyTypes;
	private JSONArray loginTypeHints;
	private Map<String, Integer> loginTypeIndexMap;
	private boolean communicationPasswordRequired;

	/**
	 * INTERVAL_MINUTES and INTERVAL_LABELS are parallel arrays and must keep the same length and
	 * order.
	 */
	public static final int[]	INTERVAL_MINUTES =
			new int[]{5, 10, 15, 30, 60};
	public static final String[] INTERVAL_LABELS ={
			"5分钟", "10分钟", "15分钟", "30分钟", "60分钟" };

	/**
	 * Masks every character at once, with no brief reveal of the last typed character, for the
	 * dynamic password field.
	 */
	class PasswordMaskTransformation extends PasswordTransformationMethod
	{
		private class MaskedCharSequence implements CharSequence
		{
			private CharSequence text;

			public MaskedCharSequence(CharSequence source)
			{
				text = source;
			}

			@Override
			public char charAt(int index)
			{
				// Every character is shown as code point 9679 (a filled circle), while length and
				// subSequence still follow the real text, so cursor and selection positions stay
				// correct.
				return 9679;
			}

			@Override
			public int length()
			{
				return text.length();
			}

			@Override
			public CharSequence subSequence(int i, int j)
			{
				return text.subSequence(i, j);
			}
		}

		@Override
		public CharSequence getTransformation(CharSequence source, View view)
		{
			return new MaskedCharSequence(source);
		}
	}

	//历史账号列表适配器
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
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call without reusing convertView, which is acceptable
			// for a short history list.
			View layout = LayoutInflater.from(context).inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
			TextView textView = (TextView) layout.findViewById(R.id.tv_history_account_item);
			textView.setText(users.get(position).getAccount());
			return layout;
		}
	}

	private boolean validateInput()
	{
		// Checks run in a fixed order: trade type, server, account, password, verify code, then
		// dynamic password. Only the first failure is shown.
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
		// The verify type codes are strings in the config and are parsed here. 1 means image
		// captcha and 2 means dynamic token; any other code skips the check.
		int verifyType = Integer.parseInt((String)verifyTypes.get(verifyTypeIndex));
		if (verifyType == 1) {//验证码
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
			if(captchaEdit.getText().toString().isEmpty())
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
			if(timeoutMinutes == INTERVAL_MINUTES[i])
			{
				// minPasswordLength is reused here as the index of the selected interval, not as a
				// length. If timeoutMinutes matches none of INTERVAL_MINUTES, the previous value
				// is kept; its starting value of 4 selects the last entry, "60分钟".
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
				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
				// The index of the tapped entry picks the minutes from the parallel array, e.g.
				// position 2 gives 15 minutes. The value is saved under
				// "tradeLoginConfig"/"Timeout" before the dialog closes.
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

	/**
	 * Only a dialog that is showing is dismissed and dropped, and only then is the timeout label
	 * refreshed. showTimeoutDialog calls this first, so a dialog from an earlier call is replaced,
	 * not stacked.
	 */
	private void dismissTimeoutDialog() {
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
		View view = LayoutInflater.from(hostActivity).inflate(
				R.layout.pb_trade_login_popwindow, null);
		WindowManager wm = hostActivity.getWindowManager();
		Point p = new Point();
		wm.getDefaultDisplay().getSize(p);
		// The popup is half the screen width, and its height wraps its content.
		int width = p.x / 2;
		verifyTypePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is set along with focusable, so that tapping outside
		// or pressing back closes the popup.
		verifyTypePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		verifyTypePopup.setFocusable(true);
		listServers = (ListView) view.findViewById(R.id.lv_trade_login_popwindow);
		ArrayList<String> login_history = new ArrayList<String>();
		// The adapter gets its own copy of the list, so later changes to serverHistory do not
		// alter a popup that is already built.
		for (String s : serverHistory) {
			login_history.add(s);
		}
		VerifyTypeAdapter mVerifyTypeAdapter = new VerifyTypeAdapter(hostActivity, login_history);
		listServers.setAdapter(mVerifyTypeAdapter);
	}

	private void showAccountTypePopup() {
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
		LoginTypeAdapter loginTypeAdap = new LoginTypeAdapter(hostActivity, login_history);
		accountTypeList.setAdapter(loginTypeAdap);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null)
		{
			Bundle extras = data.getExtras();
			//选择登录类型返回数据
			if(requestCode==10
					&& resultCode==11)
			{
				loginTypeIndex = extras.getInt("LoginTypeIndex");	//获取登录类型下标
				loginType = (String) loginTypes.get(loginTypeIndex);							//设置具体的登录类型
				if(!isSwitchEnabled)
				{
					isAutoLogin = false;
				}

				// The pending jump-to login type is updated only when the stored value parses to a
				// non-negative number.
				int gotoLoginType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
				if(gotoLoginType>=0)
				{
					PbJYDataManager.getInstance().setGotoLoginType(loginType);
				}
				// Every login type is given a remembered node index, starting at 0, before
				// getAccountIndex reads it.
				if(!loginTypeIndexMap.containsKey(loginType))
				{
					putAccountIndex(loginType, 0);
				}
				nodeIndex = getAccountIndex(loginType);//获取当前登录类型的节点下标
				selectedIndex = -1;

				clearInputs();

				refreshLoginType();									//更新主界面上面的登录类型
			}
			//选择服务器返回数据
			else if(requestCode==20
					&& resultCode==21)
			{
				// Request 20 with result 21 returns the server chooser. The index picked here is
				// applied by refreshNodeInfo.
				selectedIndex = extras.getInt("LoginServerIndex");	//获取服务器下标
				clearInputs();

				refreshNodeInfo();		//更新主界面上显示的服务器名称
			}
		}
	}

	private void refreshLoginType()
	{
		// A non-empty loginType is kept when auto-login or a saved selection applies. In every
		// other case it is taken from loginTypes at loginTypeIndex.
		if(!TextUtils.isEmpty(loginType) && (isAutoLogin || hasSavedSelection))
		{	// 保留已有的登录类型
		}
		else
		{
			loginType = (String) loginTypes.get(loginTypeIndex);
		}
		// Keeps loginTypeIndex in step with the loginType that was kept. Entries are compared
		// without regard to case.
		for(int i = 0; i< loginTypes.size(); i++)
		{
			if(((String) loginTypes.get(i)).equalsIgnoreCase(loginType))
			{	// 保持一致
				loginTypeIndex = i;
				break;
			}
		}
		// A login type of "0" stays "0" if that type is configured. Otherwise it falls back to "5"
		// when "5" is configured.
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
		updateTradeTypeLabel(loginType);
		updateFuturesButton(loginType);

		// 要选择的登录分类不存在
		if(!loginTypes.contains(loginType))
		{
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
			loadAccountsByLoginType();
			if(accountList == null || accountList.isEmpty())
			{
				selectedUser = null;
			}
			else
			{
				// An account that is already selected is kept. Otherwise the first account in the
				// history becomes the selection.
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
		// Any code not listed below, or not configured in loginTypes, leaves the label empty.
		// validateInput then rejects the login because selectedServer is empty.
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
		// The per-type config subtree is looked up under the key "LoginType_" followed by the
		// login type code. A NodeCount of 1 disables the node chooser.
		loginTypeNode = (JSONObject) configRoot.get("LoginType_"+loginType);
		int nodeCount = ((Integer) loginTypeNode.getAsNumber("NodeCount")).intValue();
		if(nodeCount == 1)
		{
			clearIcon.setVisibility(View.INVISIBLE);
			captchaLayout.setClickable(false);
		}
		else
		{
			captchaLayout.setOnClickListener(this);
			clearIcon.setVisibility(View.VISIBLE);
		}

		refreshNodeInfo();
	}

	//刷新节点信息
	private void refreshNodeInfo()
	{
		if(loginTypeNode == null)
			return;
		if(selectedUser != null)
		{// 如果有选择的账号，优先用选择的账号定位界面
			// findUserNodeIndex returns a 1-based position ("Node1" has index 1), so 1 is
			// subtracted to get the 0-based nodeIndex. With no match it returns 1, so the first
			// node is used.
			nodeIndex = findUserNodeIndex(selectedUser)-1;
		}

		// A node the user picked by hand (selectedIndex >= 0) overrides the node derived from the
		// account, and it is remembered per login type.
		if(selectedIndex>=0 && nodeIndex!=selectedIndex)
		{// 用户当前手动选择了节点
			nodeIndex = selectedIndex;
			putAccountIndex(loginType, nodeIndex);
		}

		// Nodes are stored under the keys "Node1".."NodeN", so 0-based nodeIndex 2 reads "Node3".
		currentServerNode = (JSONObject) loginTypeNode.get("Node"+(nodeIndex+1));
		if(currentServerNode == null)
			return;
		nodeName = currentServerNode.getAsString("NodeName");
		hintText.setText(nodeName);
		accountHint = currentServerNode.getAsString("NodeId");

		jygtCode = currentServerNode.getAsString("PPFType");
		if(jygtCode == null)
			jygtCode = "";
		refreshAccountTypes();
		refreshVerifyType();		//刷新验证码输入提示信息
	}

	//从当前登录类型的交易节点中找到目标账号所在节点index
	private int findUserNodeIndex(PbUser user)
	{
		// Returns 1-based positions. The result defaults to 1 when there is no tree, when there
		// are fewer than two nodes, or when nothing matches. If several nodes match, the last
		// match wins because the loop does not break.
		int index = 1;
		if(loginTypeNode == null)
			return index;
		int nodeCount = loginTypeNode.getAsNumber("NodeCount").intValue();
		// 如果当前交易类型只有一个节点，不需要关心
		if(nodeCount < 2)
			return index;
		for(int i=0; i<nodeCount; i++)
		{
			// This loop writes to currentServerNode and accountHint as a side effect.
			// refreshNodeInfo reassigns both afterwards, so callers must not rely on their values
			// after this method returns.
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
		// A missing or non-positive AccTypeCount returns early, leaving the account-type label and
		// list from the previous node unchanged.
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
			accountTypeIndex = findAccountTypeIndex(accountTypes, selectedUser);
		}

		if(accountTypeNames!=null && accountTypeNames.size()>0)
		{
			// accountTypeIndex comes from the selected user, or is left as it was. This assumes
			// the index is still within AccTypeName for the current node.
			accountLabel.setText((String) accountTypeNames.get(accountTypeIndex));
		}

		Drawable drawable = getResources().getDrawable(R.drawable.pb_trade_login_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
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
		// Reads AccTypeCount entries from AccTypeName, so the config must list at least that many
		// names.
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
		// Each node refresh resets the verify type to the first configured entry.
		verifyTypeIndex = 0;
		for(int i=0; i<typeCount; i++)
		{
			serverHistory.add((String) loginTypeHints.get(i));
		}
		captchaLabel.setText(serverHistory.get(verifyTypeIndex));

		verifyCodeEdit.setVisibility(View.VISIBLE);
		int iType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
		if(iType == 1) // 图片验证码
		{
			captchaImage.setVisibility(View.VISIBLE);
			Bitmap bitmap = PbCaptcha.getInstance().createBitmap();
			captchaImage.setImageBitmap(bitmap);
			// An image captcha is typed on the digit keyboard, so the field accepts numbers only.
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

		// Each call adds another TextWatcher and replaces the touch listener. Repeated refreshes
		// therefore stack watchers, though they all do the same thing.
		bindVerifyCodeInput();

		//通讯密码
		int iPassword = (int)PbSTD.StringToValue(currentServerNode.getAsString("CommunicationPassword"));
		// A CommunicationPassword value of 1 shows the dynamic password row and makes
		// validateInput require it. Any other value hides the row.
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
				// Touches are consumed (the handler returns true) and the system keyboard is
				// suppressed. The digit keyboard is created once and later only pointed at this
				// field.
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					verifyCodeEdit.requestFocus();
					disableSoftInput(verifyCodeEdit);

					if (digitKeyboard == null) {
						digitKeyboard = new DigitKeyboard2(hostActivity, keyClickListener2, verifyCodeEdit);
						bindPopupCallback(digitKeyboard);
					} else {
						digitKeyboard.setEditText(verifyCodeEdit);
					}
					digitKeyboard.setOutsideTouchable(true);
					digitKeyboard.setFocusable(false);
					digitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return true;
			}
		});
	}

	// 动态密码输入框绑定触摸事件, 输入监听
	private void bindDynamicPasswordInput() {
		// 输入监听
		captchaEdit.addTextChangedListener(new TextWatcher() {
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
		captchaEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					captchaEdit.requestFocus();
					disableSoftInput(captchaEdit);

					if (dynamicPasswordKeyboard == null) {
						dynamicPasswordKeyboard = new DigitKeyboard2(hostActivity, keyboardClickListener, captchaEdit);
						bindPopupCallback(dynamicPasswordKeyboard);
					} else {
						dynamicPasswordKeyboard.setEditText(captchaEdit);
					}
					// Masking is applied when the field is touched, not when it is bound, so the
					// text stays unmasked until the first touch.
					captchaEdit.setTransformationMethod(new PasswordMaskTransformation());
					dynamicPasswordKeyboard.setOutsideTouchable(true);
					dynamicPasswordKeyboard.setFocusable(false);
					dynamicPasswordKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return true;
			}
		});
	}
}
