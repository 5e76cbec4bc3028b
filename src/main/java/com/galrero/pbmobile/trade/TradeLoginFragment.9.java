package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.view.NavBarMetrics;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.KlinePopupWindow;
import com.galrero.pbmobile.trade.adapter.AlreadyLoginAdapter;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.captcha.PbCaptcha;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TradeLoginFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener
{
	private TextView titleText;
	private ImageView backImage;
	private RelativeLayout accountTypeLayout;
	private TextView onlineText;
	private ImageView accountTypeArrow;
	private Button loginButton;
	private EditText passwordEdit;
	private CheckBox pwSwitch;
	private EditText verifyCodeEdit;
	private EditText captchaEdit;
	private EditText accountEdit;
	private TextView accountLabel;
	private CheckBox rememberCheck;
	private View rootView;
	private PbModuleObject tradeSpeedModule;
	private RelativeLayout rootLayout;
	private AlertDialogBuilder confirmDialog;
	private boolean isSpecifiedNode;
	private boolean accountReady;
	private boolean commPasswordReady;
	private boolean batchLoaded;
	private boolean captchaReady;
	private String loginType;
	private String nodeId;
	private String account;
	private String password;
	private TextView captchaLabel;
	private PopupWindow loginTypePopup;
	private PopupWindow verifyTypePopup;
	private ImageView captchaImage;
	private CheckBox agreeCheck;
	private Dialog progressDialog;
	private int popupOffset;
	private EditText focusedEdit;
	private JSONObject loginConfig;
	private JSONArray verifyTypeCodes;
	private JSONArray verifyTypeNames;
	private List<PbUser> loggedInUsers;
	private AlreadyLoginAdapter accountAdapter;
	private Timer timeoutTimer;
	private boolean agreeChecked = true;
	private boolean isKeyboardShowing = false;
	private int nodeIndex = 0;
	private int accountTypeIndex = 0;
	private int verifyTypeIndex = 0;
	private boolean rememberAccount = false;
	private ArrayList<String> accountHistory = new ArrayList<>();
	private ArrayList<String> verifyTypeList = new ArrayList<>();
	private ArrayList<PbUser> accountList = new ArrayList<>();
	private int loginIndex = -1;

	/**
	 * 删除所有的输入内容
	 */
	private void clearInputs() {
		// Resets the account type selection to the first entry along with every field.
		accountTypeIndex = 0;
		accountEdit.setText("");
		passwordEdit.setText("");
		password = "";
		verifyCodeEdit.setText("");
		if (captchaImage != null) {
			captchaImage.setImageBitmap(PbCaptcha.getInstance()
					.createBitmap());
		}
		captchaEdit.setText("");
	}
	
	/**
	 * 初始化输入内容
	 */
	private void resetLoginForm() {
		// Clears the request flags before refreshing, so a stale loginIndex or readiness flag does
		// not carry into the next login.
		resetRequestFlags();
		// 刷新已登录账户列表
		if (accountAdapter != null) {
			loadAlreadyLoginUsers();
			accountAdapter.notifyDataSetChanged();
		}
		// 账户为空时重新加载该登录类型的账户
		if (TextUtils.isEmpty(accountEdit.getText().toString())) {
			loadAccountsByType(loginType);
		}
		if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			// 密码
			passwordEdit.setText("");
			password = "";
		}
		verifyCodeEdit.setText("");
		if (captchaImage != null) {
			captchaImage.setImageBitmap(PbCaptcha.getInstance()
					.createBitmap());
		}
		captchaEdit.setText("");
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		int i = 0;
		if (button.getId() == pwSwitch.getId())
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
					// The bullet count matches the password length, so the masked text is as long
					// as the real password.
					for (; i < password.length(); i++)
					{
						builder.append("●");
					}
				}
				passwordEdit.setText(builder.toString());
				passwordEdit.setSelection(passwordEdit.getText().length());
			}
		}
		else if (button.getId() == rememberCheck.getId())
		{
			if (isChecked)
			{
				rememberAccount = true;
			}
			else
			{
				rememberAccount = false;
			}
		}
		else if (button.getId() == agreeCheck.getId())
		{
			// Toggles the saved flag and sets the box to match it rather than using isChecked.
			// setChecked fires this listener again when the state changes.
			if (agreeChecked)
			{
				agreeCheck.setChecked(false);
				agreeChecked = false;
			}
			else
			{
				agreeCheck.setChecked(true);
				agreeChecked = true;
			}
		}
	}

	protected void showProgressDialog()
	{
		// Dismissing first means a dialog that is already showing is dropped and a new one is
		// built, so at most one progress dialog is ever open.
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
					// Back on the loading dialog closes every activity in the stack rather than
					// just this dialog, because the dialog is not cancelable.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
					{
						ActivityStack.getInstance().finishAll(true);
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
		// The dialog is nulled only when it was showing; a dialog that was created but is hidden
		// is kept and reused.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void dismissConfirmDialog()
	{
		if (confirmDialog != null && confirmDialog.isShowing())
		{
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	private void onNetworkError()
	{
		stopLoginProgress();
		resetRequestFlags();
		dismissProgressDialog();
		stopTimeoutTimer();
		showErrorMessage("网络请求异常,请检测网络!");
	}

	private void onRequestTimeout()
	{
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
		if (confirmDialog == null)
		{
			confirmDialog = new AlertDialogBuilder(hostActivity).builder();
		}
		if (TextUtils.isEmpty(message))
		{
			message = "服务器异常";
		}
		// When the dialog is already up, only its message is replaced, so repeated errors never
		// stack dialogs.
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
							// Confirming an error wipes the account, the password and all
							// verification input and makes a fresh captcha, so the next attempt
							// starts clean.
							account = "";
							password = "";
							passwordEdit.setText("");
							verifyCodeEdit.setText("");
							if (captchaImage != null)
							{
								captchaImage.setImageBitmap(PbCaptcha.getInstance().createBitmap());
							}
							captchaEdit.setText("");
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
		// Cancels any previous timer first so that only one timeout timer ever runs.
		stopTimeoutTimer();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Fires every 45 s after a 45 s delay and reports a timeout while any of the three
				// readiness flags is still false. It keeps firing until stopTimeoutTimer is
				// called, which onRequestTimeout does.
				if (!accountReady || !commPasswordReady || !batchLoaded)
				{
					// The TimerTask runs on the timer thread, so the UI work is posted to the
					// handler.
					mHandler.post(new Runnable()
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
		if (timeoutTimer != null)
		{
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
	}

	protected void logoutAccountAt(int index)
	{
		// Negative indexes are not checked, only the upper bound.
		if (loggedInUsers != null && index < loggedInUsers.size())
		{
			Integer cid = loggedInUsers.get(index).getCid();
			PbJYDataManager.getInstance().logoutAccount(cid);
			refreshLoggedInAccounts();
		}
	}

	private void refreshLoggedInAccounts()
	{
		loadAlreadyLoginUsers();
		accountAdapter.notifyDataSetChanged();
		// onLoggedInAccountsEmpty runs once the last logged-in account is gone.
		if (loggedInUsers.isEmpty())
		{
			onLoggedInAccountsEmpty();
		}
	}

	public void refreshAccountList()
	{
		if (loginType != null)
		{
			accountList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
		}
	}

	public void resetRequestFlags()
	{
		loginIndex = -1;
		accountReady = false;
		commPasswordReady = false;
		batchLoaded = false;
		captchaReady = false;
	}

	private boolean isSmsVerifyEnabled()
	{
		boolean enabled = false;
		if (loginConfig != null)
		{
			String smsVerify = loginConfig.getAsString("smsverify");
			// Values "1" and "2" both turn SMS verification on; "2" also selects upload mode in
			// startSmsVerification.
			if (smsVerify != null && ("1".equalsIgnoreCase(smsVerify) || "2".equalsIgnoreCase(smsVerify)))
			{
				enabled = true;
			}
		}
		return enabled;
	}

	private boolean hasSmsVerifyPhoneNum()
	{
		return !TextUtils.isEmpty(PbPreferenceEngine.getInstance()
				.getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
	}

	private void startSmsVerification()
	{
		if (isSpecifiedNode)
		{
			((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1, true);
		}
		else
		{
			((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, nodeIndex + 1);
		}
		Intent intent = new Intent(hostActivity, PbTradeSmsVerificationActivity.class);
		intent.putExtra("LoginType", loginType);
		intent.putExtra("IsUploadType", false);
		if (loginConfig != null)
		{
			String smsVerify = loginConfig.getAsString("smsverify");
			// Only smsverify "2" sets IsUploadType true and passes smsnumber; "1" leaves
			// IsUploadType false.
			if (smsVerify != null && "2".equalsIgnoreCase(smsVerify))
			{
				intent.putExtra("IsUploadType", true);
				intent.putExtra("smsnumber", loginConfig.getAsString("smsnumber"));
			}
		}
		startActivity(intent);
	}

	/**
	 * 每个交易日首次登录时弹出结算单
	 */
	public void checkSettlementStatement()
	{
		// Only login type "8" has a statement check. loginType must be non-null here or this call
		// throws.
		if (loginType.equalsIgnoreCase("8"))
		{
			int tradeJSDType = PbGlobalData.getInstance().getTradeJSDType();
			if (tradeJSDType != 0)
			{
				// The key joins login type, node and account with no separator, so one user key
				// covers exactly one account on one node of one login type.
				String userKey = loginType + nodeId + account;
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
				// 0 means the statement was already shown for this trade date, 1 means show it. A
				// missing saved date or missing trade date always yields 1 here and is settled
				// below.
				int needShow = !TextUtils.isEmpty(savedDate) && !TextUtils.isEmpty(tradeDate)
						&& savedDate.equalsIgnoreCase(tradeDate) ? 0 : 1;
				// With no trade date known, fall back to a per-session flag so the statement is
				// shown only on the first login of this user key rather than on every login.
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
					// The trade date is saved only when known; saving an empty date would make the
					// next comparison fail and show the statement again.
					if (!TextUtils.isEmpty(tradeDate))
					{
						PbPreferenceEngine.getInstance().saveString("com.luzhengqihuo.preference.application", userKey, tradeDate);
					}
					// Type 1 opens the statement through UI command 802312 with an empty Bundle;
					// any other nonzero type uses 802309.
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
		int offset;
		// Recomputes only when focus has moved to a different non-null edit box; otherwise the
		// stored popupOffset is returned unchanged.
		if (this.focusedEdit != focusedEdit && focusedEdit != null)
		{
			if (focusedEdit != this.focusedEdit)
			{
				this.focusedEdit = focusedEdit;
			}
			int rootHeight = rootLayout.getHeight();
			View contentView = window.getContentView();
			// Measures with unspecified specs so the popup content reports its natural height
			// before it has been shown.
			contentView.measure(0, 0);
			int measuredHeight = contentView.getMeasuredHeight();
			int[] location = new int[2];
			focusedEdit.getLocationOnScreen(location);
			int editTop = location[1] + popupOffset;
			int editHeight = focusedEdit.getHeight();
			// Free space below the edit box: root height plus header height plus status bar
			// height, minus the popup height, minus the bottom edge of the box.
			int space = rootHeight + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height)
					- measuredHeight + new NavBarMetrics(getActivity(), false, false).getStatusBarHeight()
					- (editTop + editHeight);
			offset = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
			// If space is at most 0, the offset grows by the overlap; for example, item height 100
			// and space -30 give 130. If space exceeds the item height the offset is 0, and
			// otherwise it stays at the item height.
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
			offset = popupOffset;
		}
		return offset;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops pending handler callbacks, including timeout runnables already posted by the
		// timer, so none run against a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
	}

	class PbPasswordInputType extends PasswordTransformationMethod
	{

		@Override
		public CharSequence getTransformation(CharSequence source, View view)
		{
			return new PbCharSequence(source);
		}

		private class PbCharSequence implements CharSequence
		{

			private CharSequence mSource;

			public PbCharSequence(CharSequence source)
			{

				mSource = source;

			}

			/**
			 * Every position reads as a bullet whatever the source holds; only length and
			 * subSequence pass through to the real text.
			 */
			@Override
			public char charAt(int index)
			{

				return '●';

			}

			@Override
			public int length()
			{

				return mSource.length();

			}

			/**
			 * Returns the unmasked slice of the source, so code that copies or selects a range
			 * gets the real characters rather than bullets.
			 */
			@Override
			public CharSequence subSequence(int start, int end)
			{
				return mSource.subSequence(start, end);
			}

		}

	}

	class HistoryAccountAdapter extends BaseAdapter
	{
		private Context mContext;

		private ArrayList<PbUser> mUsers;

		public HistoryAccountAdapter(Context context, ArrayList<PbUser> users)
		{
			mContext = context;
			mUsers = users;
		}

		@Override
		public int getCount()
		{
			return mUsers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
			((TextView) view.findViewById(R.id.tv_history_account_item))
					.setText(mUsers.get(position).getAccount());
			return view;
		}
	}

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
			popup.setWidth(anchor.getWidth());
			// 超过3行时固定高度
			if (rowCount <= 3)
			{
				popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				popup.setHeight(QuoteFormatter.dp2px(hostActivity, 93.0F));
			}
			// Not focusable, so the anchor edit box keeps focus and the keyboard while the list is
			// open.
			popup.setFocusable(false);
			popup.setOutsideTouchable(true);
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			// 51 is Gravity.TOP | Gravity.LEFT, so x and y are screen coordinates and the popup
			// sits directly under the anchor.
			popup.showAtLocation(anchorView, 51, x, y + anchor.getHeight());
			listView = (ListView) view.findViewById(R.id.lv_pb_detail_pop_kline);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// setItemClickListener must have been called before any row is tapped, because
					// the listener is used without a null check.
					itemClickListener.onItemSelected(position);
					popup.dismiss();
				}
			});
		}

		public void showAt(View anchor, int rows)
		{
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

		public void setAdapter(HistoryAccountAdapter adapter)
		{
			listView.setAdapter(adapter);
		}

		/**
		 * Closes both this window and the inner popup that actually shows the list.
		 */
		@Override
		public void dismiss()
		{
			super.dismiss();
			popup.dismiss();
		}
	}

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
					verifyTypeIndex = position;
					// 1:图片验证码 2:密码类验证
					int verifyType = Integer.parseInt((String) verifyTypeCodes.get(verifyTypeIndex));
					if (verifyType == 1)
					{
						captchaImage.setVisibility(View.VISIBLE);
						captchaImage.setImageBitmap(PbCaptcha.getInstance().createBitmap());
						verifyCodeEdit.setHint("");
						// 2 is TYPE_CLASS_NUMBER.
						verifyCodeEdit.setInputType(2);
					}
					else
					{
						captchaImage.setVisibility(View.GONE);
						if (verifyType == 2)
						{
							String hint = "请输入" + String.valueOf(verifyTypeNames.get(verifyTypeIndex));
							verifyCodeEdit.setHint(hint);
							// 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
							verifyCodeEdit.setInputType(129);
							verifyCodeEdit.setTransformationMethod(new PbPasswordInputType());
						}
					}
					captchaLabel.setText(verifyTypeList.get(verifyTypeIndex));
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
