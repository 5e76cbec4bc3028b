/*
 * Lists every trade account that is already logged in, highlights the current one, and lets the
 * user switch to another account or log one out. onPreCreated sets up the header and the
 * login-other button, reads the IsFromHQDetail extra, fills userList from PbJYDataManager and
 * binds it to an AlreadyLoginAdapter. Both a row tap and message 100031 on messageHandler, which
 * is handed to the adapter with arg1 holding a row position, switch accounts through
 * resetCurrentCid. Logging out reloads userList and either re-highlights the current user or
 * clears the current cid and runs UI command 802002 when nothing is left.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.adapter.AlreadyLoginAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbTradeAccountSwitchActivity extends PbBaseActivity implements OnClickListener
{
	private TextView titleView;
	private ImageView backButton;
	private ListView accountListView;//账户列表
	private Button loginOtherButton;//登录其他账户
	private AlreadyLoginAdapter accountAdapter;//账户列表适配器
	
	/**
	 * loadAccountList refills this same instance rather than replacing it, so the object given to
	 * the adapter is the one that gets reloaded before refreshAfterLogout calls
	 * notifyDataSetChanged.
	 */
	private List<PbUser> userList;//账户列表数据源
	
	/**
	 * When true, the adapter is built with its four-argument constructor carrying this flag.
	 */
	private boolean isFromHQDetail = false;
	
	@Override
	public void onPreCreated() 
	{
		super.onPreCreated();
		// The layout has to be set first because updatePageName and initData both look up views in
		// it.
		setContentView(R.layout.pb_trade_account_switch_activity);
		new ActivityHelper(this).init();
		updatePageName();
		initData();
	}
	
	private void updatePageName()
	{
		backButton = (ImageView)findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_JiaoYiZhanghao);
		titleView.setVisibility(View.VISIBLE);
		
		loginOtherButton = (Button)findViewById(R.id.btn_trade_login_other_account);
		loginOtherButton.setOnClickListener(this);
	}
	
	private void initData()
	{
		// Defaults to false when the extra is absent.
		isFromHQDetail = getIntent().getBooleanExtra("IsFromHQDetail", false);
		initListView();
	}
	
	/**
	 * 初始化listview
	 */
	private void initListView()
	{
		accountListView = (ListView)findViewById(R.id.lv_trade_account_switch);
		
		// Loading first guarantees userList is non-null before it is checked.
		loadAccountList();
		int currentIndex;
		// With no logged-in accounts, neither an adapter nor a click listener is set, so the list
		// stays empty and accountAdapter stays null.
		if (userList != null && !userList.isEmpty()) {
			if(isFromHQDetail){
				accountAdapter = new AlreadyLoginAdapter(userList, PbTradeAccountSwitchActivity.this, messageHandler,isFromHQDetail);
			}else{
				accountAdapter = new AlreadyLoginAdapter(userList, PbTradeAccountSwitchActivity.this, messageHandler);
			}
			// Gets -1 when the current user is not in the list.
			currentIndex = getCurrentUserIndex();
			accountAdapter.setSelectedPosition(currentIndex);
			accountListView.setAdapter(accountAdapter);
			accountListView.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					accountAdapter.setSelectedPosition(position);
					accountAdapter.notifyDataSetChanged();
					PbUser user = accountAdapter.getUser(position);
					// A row tap only switches the current account and closes the page; it skips
					// the main-activity and UI-command steps that message 100031 performs.
					PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(),user.getAccountType(),user.getLoginType());
					finish();
				}
				
			});
		}
	}
	
	/**
	 * 获取当前登录用户在userList中的位置，找不到时返回-1
	 */
	private int getCurrentUserIndex(){
		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		if(currentUser != null){
			Integer currentCid = currentUser.getCid();
			for(int i=0;i<userList.size();i++){
				Integer cid = userList.get(i).getCid();
				if(currentCid.equals(cid)){
					return i;
				}
			}
			return -1;
		}else{
			return -1;
		}
	}
	
	private void loadAccountList()
	{
		if(userList == null){
			userList = new ArrayList<PbUser>();
		}
		// Clearing before addAll keeps repeated calls from duplicating accounts.
		userList.clear();
		ArrayList<PbUser> users = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
		userList.addAll(users);
	}

	/**
	 * Messages that preHandleMessage rejects are dropped; for both handled cases arg1 is the list
	 * position.
	 */
	TradeLoginHandler messageHandler = new TradeLoginHandler()
	{
		@Override
		public void handleMessage(Message pbMsg)
		{
			if(!preHandleMessage(pbMsg)) return;
			
			switch (pbMsg.what)
			{
				case 100030://点击退出账号
				{
					// Declared final so the confirm listener can capture it.
					final int position = pbMsg.arg1;
					// The account is logged out only on confirm; cancel does nothing, and the
					// dialog is set non-cancelable.
					new AlertDialogBuilder(PbTradeAccountSwitchActivity.this).init().setTitle("提示").setMessage("确认退出该账号吗？").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
		    				new OnClickListener() {
								@Override
								public void onClick(View view)
								{
									logoutAccount(position);
								}
							}).setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View view) {
									
								}
							}).show();
				}
					break;
					
				case 100031://点击账号切换
				{
					int position = pbMsg.arg1;
					PbUser user = accountAdapter.getUser(position);
					PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(),user.getAccountType(),user.getLoginType());
					((PbFirstMainActivity)(ActivityStack.getInstance().getFirstMainActivity())).gotoTradeGuideFragment("");
					// After the cid switch, the main activity is cast to PbFirstMainActivity and
					// told to show its trade guide, then UI command 902000 runs with an empty
					// intent.
					Intent intent = new Intent();
					PbUICommand cmd = new PbUICommand(902000, PbTradeAccountSwitchActivity.this, intent, true);
					PbUIManager.getInstance().execUICommand(cmd);
				}
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * 退出登录
	 */
	protected void logoutAccount(int position)
	{
		// Positions at or past the end of the list are ignored.
		if(userList != null && position < userList.size()){
			Integer cid = userList.get(position).getCid();
			PbJYDataManager.getInstance().logoutAccount(cid);
			refreshAfterLogout();
		}
	}
	
	/**
	 * 退出后刷新页面，无已登录账户时跳转到登录页
	 */
	private void refreshAfterLogout()
	{
		loadAccountList();
		// Leaves the page when no accounts remain or no current user is set; pageId 802002 goes
		// both into the intent and into the command.
		if(userList.isEmpty() || PbJYDataManager.getInstance().getCurrentUser() == null)
		{
			PbJYDataManager.getInstance().clearCurrentCid();
			PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
			Intent intent = new Intent();
			intent.putExtra("pageId", 802002);
			PbUICommand cmd = new PbUICommand(802002, PbTradeAccountSwitchActivity.this, intent, true);
			PbUIManager.getInstance().execUICommand(cmd);
		}
		else
		{
			// Otherwise the existing adapter is re-highlighted at the current user's new index.
			int currentIndex = getCurrentUserIndex();
			accountAdapter.setSelectedPosition(currentIndex);
			accountAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		 if(id == backButton.getId()){//返回按钮
			 finish();
		}else if(id == loginOtherButton.getId()){
			// The flag is cleared before opening PbTradeLoginOtherActivity, and finish removes
			// this page from the back stack.
			PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
			Intent intent = new Intent(PbTradeAccountSwitchActivity.this, PbTradeLoginOtherActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
