/*
 * Base activity for the app's screens. On creation it either sends a process restored from saved
 * state back to the startup activity, or registers a connectivity receiver, records itself on
 * ActivityStack and initialises push. Each onResume/onPause pair attaches and then detaches
 * uiHandler from the PbUIManager listener for uiId and from the update and certification managers,
 * and brackets page statistics with the page title. It also swaps fragments inside a container and
 * turns the first record of a trade push message into a text banner below the status bar that
 * closes after four seconds, if the setting for that connection's login type allows it. Subclasses
 * hook in through onPreCreated and onSuccessfulCreate.
 */
package com.galrero.pbmobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.utils.PageStatistics;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbOneStockMarketDetailActivity;
import com.galrero.pbmobile.update.VersionUpdateManager;
import com.galrero.pbmobile.ytz.PbYTZPushManager;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class PbBaseActivity extends FragmentActivity {
	
	/**
	 * Statistics name for this page: the title text if a title view exists, else the class name;
	 * set in onResume and reused in onPause so both trackPage calls carry the same name.
	 */
	private String pageName;
	
    protected static boolean sRestoring = false;
    public PbCHScrollView mTouchView;
    /**
     * Key under which PbUIManager registers this screen as top and looks up its listener;
     * subclasses are expected to set it before onResume runs.
     */
    protected int uiId;
    protected int lastIndex = -1;
    protected int previousIndex = -1;
    protected Handler uiHandler = null;
    private PbUIListener uiListener;

    protected List<PbCHScrollView> leftHViews = new ArrayList<PbCHScrollView>();
    protected List<PbCHScrollView> rightHViews = new ArrayList<PbCHScrollView>();
    //PopupWindow
    private PopupWindow popupWindow;
    TextView popMessageView;
    ImageView popCloseView;
    Timer popTimer;
    //NetWork
    PbBroadCastReceiver netReceiver;
    //FrameFragment
    private FragmentManager fragmentManager = null;
    protected Fragment currentFragment = null;
    
    /**
     * Built when the activity is constructed, so it posts to the main thread; the popup timers run
     * on a background thread and must go through it to touch the window.
     */
    private Handler mainHandler = new Handler();
    //Plugin
    PbModuleObject moduleObject = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getClass().getName();

        // A non-null saved state with sRestoring false means the system recreated the activity;
        // the app then restarts from startup instead of rebuilding this screen, and none of the
        // setup in the else branch runs.
        if (savedInstanceState != null && !sRestoring) {
            onAppRestore();
        } else {
            onPreCreated();
            
            //注册网络监听广播Action
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			netReceiver = new PbBroadCastReceiver();
			// Registered only on the normal path, which is why onDestroy checks netReceiver for
			// null before unregistering.
			registerReceiver(netReceiver, filter);
			
			//将activity加入管理栈中
			ActivityStack.getInstance().push(this);
            
            // Called last, after the activity is on ActivityStack, so subclass setup can rely on
            // the receiver and stack entry.
            onSuccessfulCreate(savedInstanceState);
        }
    }

    @Override
	public Resources getResources() {
		return super.getResources();
	}

    /**
     * Final and without a super call, so no view or fragment state is written into outState and
     * subclasses cannot add any.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onPreCreated() {
        // Do nothing
    }

    /**
     * Clears every activity on ActivityStack, opens PbStartupActivity and then finishes itself;
     * subclasses overriding this replace the whole restore path.
     */
    public void onAppRestore() {
        ActivityStack.getInstance().finishAll();
		Intent intent = new Intent(this, PbStartupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void onSuccessfulCreate(Bundle savedInstanceState) {
    		//init push service
    	PbYTZPushManager.getInstance().initPush();
    }

    /**
     * Unchecked cast to whatever type the caller assigns to; it returns null when the id is
     * absent, and a wrong type throws ClassCastException at the caller's assignment, not here.
     */
    public <T> T findViewByIdAutoCast(int id){
        View view = findViewById(id);
        @SuppressWarnings("unchecked")
        T result = (T) view;
        return result;
    }

    @Override
    public void finish() {
        // Removed from ActivityStack before the platform finish, so finishAll on the stack does
        // not reach an activity already finishing.
        ActivityStack.getInstance().pop(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed and only logged; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            PbLog.i("BaseActivity", "menu long press");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Computed before registration so the statistics start is recorded with the current title.
        updatePageName();
        
        // registerTop must come before getUIListener so the listener for this uiId is the one
        // marked as top; uiHandler then receives its messages until onPause.
        PbUIManager.getInstance().registerTop(uiId);
        uiListener = PbUIManager.getInstance().getUIListener(uiId);
        if (uiListener != null) {
            uiListener.regHandler(uiHandler);
        }
        
        //update Handler
        VersionUpdateManager.getInstance().setHandler(uiHandler);
        // Both managers hold a single handler, so the most recently resumed activity receives
        // their messages; onPause sets them back to null.
        CloudCertifyManager.getInstance().setHandler(uiHandler);
    }

	private void updatePageName() 
	{	String className = getClass().getName();
		pageName = className;
		TextView textView;
		// 判断当前页面，获取各个页面的标题
		if( this instanceof PbMarketDetailActivity ||  this instanceof PbOneStockMarketDetailActivity){
			textView = (TextView) findViewById(R.id.tv_llayout_middle_up);
		}else{
			textView = findViewByIdAutoCast(R.id.tv_public_head_middle_name);
		}
		// If neither title view exists in the layout, pageName stays the full class name.
		if ( null != textView )
			pageName = textView.getText().toString();
		
		PageStatistics.trackPage(true, this, pageName);
	}

    @Override
    protected void onPause() {
        super.onPause();
        
        // Closes the page-statistics interval opened in onResume with the same pageName.
        PageStatistics.trackPage(false, this, pageName);
        
        // Looked up again instead of using the stored field, so the listener currently registered
        // for uiId is the one detached.
        uiListener = PbUIManager.getInstance().getUIListener(uiId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        
        //update Handler
        VersionUpdateManager.getInstance().setHandler((Handler) null);
        CloudCertifyManager.getInstance().setHandler(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

	@Override
    protected void onDestroy() {
        if (netReceiver != null) {
        	unregisterReceiver(netReceiver);
        }
        
        //将activity移除管理栈中
    	ActivityStack.getInstance().pop(this);
    	
        // Dismissed here so the banner window is not left attached to a destroyed activity.
        if (popupWindow != null){
        	popupWindow.dismiss();
        }
        super.onDestroy();
    }
    
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    	
    }
    
    public void addHViews(final PbCHScrollView hScrollView) {
    	
    }
    
    /**
     * 切换Fragment
     * @param currentFragment 当前界面的Fragment,若没有可传null
     * @param fragment 目的Fragment
     * @param containerId Fragment容器view id
     * @param bundle 传递参数
     */
    protected void switchFragment(Fragment currentFragment, Fragment fragment, int containerId,
                                  Bundle bundle) {
        // With no current fragment the target is shown or added without animation, and bundle is
        // not merged on this path.
        if (currentFragment == null) {
            showFragment(containerId, fragment);
            this.currentFragment = fragment;
        } else {
        	if(fragmentManager == null){
        		fragmentManager = getSupportFragmentManager();
        	}
        	String hideClass = currentFragment.getClass().getName();
        	String showClass = fragment.getClass().getName();
        	//同一个Fragment时不切换
        	if(hideClass.equalsIgnoreCase(showClass)){
        		return;
        	}
        	
            if (null != bundle && !bundle.isEmpty()) {
                // Merges into the fragment's existing arguments, so the fragment must already have
                // an arguments Bundle set.
                fragment.getArguments().putAll(bundle);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(
            		android.R.anim.fade_in, android.R.anim.fade_out,
            		android.R.anim.fade_in, android.R.anim.fade_out);
            // Runs earlier commits first so isAdded reflects them; otherwise a fragment committed
            // but not yet attached would be added a second time.
            fragmentManager.executePendingTransactions();
            if (!fragment.isAdded()) {
                // The class name doubles as the fragment tag, matching the tag used in
                // showFragment.
                transaction.hide(currentFragment).add(containerId, fragment, showClass);
            }else{
                transaction.hide(currentFragment).show(fragment);
            }
            this.currentFragment = fragment;
            transaction.commit();
        }
    }
    
    /**
     * Shows the fragment if it is already attached, otherwise adds it to the container tagged with
     * its class name, and records it as currentFragment.
     */
    private void showFragment(int container_res_id, Fragment fragment) {
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		String className = fragment.getClass().getName();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(container_res_id, fragment, className);
		}
		this.currentFragment = fragment;
		transaction.commit();
	}
    
    /**
     * Builds a one-line notice from one order record: status text, then code, price and side, then
     * quantity and order number. Example: a buy with field 112 = 0, field 117 = 0 and field 261 =
     * 0 for 10 lots becomes "status(code,price,买开10手,委托号:n)".
     */
    private String buildTradeMessage(net.minidev.json.JSONObject msg) {
		String message = "";

		String statusText = QuoteFormatter.getOrderStatusText(msg.getAsString("156"));// 委托状态
		String marketName = msg.getAsString("63");
		String tradeMarketCode = msg.getAsString("54");// 交易市场代码

		StringBuffer marketCode = new StringBuffer();
		StringBuffer code = new StringBuffer();// 证券代码

		// Fills marketCode and code through the StringBuffers and returns the quote market used
		// for the name-table lookup.
		int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
				tradeMarketCode, marketName, marketCode, code);

		String entrustCode = msg.getAsString("64");// 证券代码
		// The code from the conversion takes priority, then field 64, and only when both are empty
		// field 63.
		if (code != null && !code.toString().isEmpty()) {
			entrustCode = code.toString();
		}
		if (entrustCode == null || entrustCode.isEmpty()) {
			entrustCode = msg.getAsString("63");
		}
		String entrustPrice = PbSTD.subZeroAndDot(msg.getAsString("129"));// 委托价格
		String priceType = msg.getAsString("40"); // 委托类型
		
		//根据市场返回是现货或期权的要单独处理
		
		/*根据分组查找Group，获取商品详情*/
		boolean isSpotOption = false;
		PbNameTable pbTableHQ = PbHQDataManager.getInstance().getNameTable((short) market);
		if (pbTableHQ != null) {
			PbNameTableItem tableItem = new PbNameTableItem();
			
			pbTableHQ.getItemData(tableItem,market,marketCode.toString());
			if(tableItem != null){				
				if(MarketTypeUtil.isSpotMarket(tableItem.MarketID,tableItem.GroupFlag) ||
						MarketTypeUtil.isOptionMarket(tableItem.MarketID,tableItem.GroupFlag)){
					isSpotOption = true;
				}
			}
		}
		// Spot and option records mark a market order with field 40 equal to "1". Other markets
		// use field 127, where any first byte other than '0' or zero counts as market: "1" shows
		// 市价 and "0" keeps the price.
		if(isSpotOption){
			if(priceType != null && priceType.equalsIgnoreCase(String.valueOf((char)('1')))){
				entrustPrice = "市价";
			}
		}
		else{
			priceType = msg.getAsString("127");
			if(priceType != null && priceType.getBytes().length > 0 && priceType.getBytes()[0] != '0' && priceType.getBytes()[0] != 0){
				entrustPrice = "市价";
			}
		}
		
		
		float valueBySID = PbSTD.StringToValue(msg.getAsString("112")); // 委托买卖标志
		// Value 0 means buy; any other value, including an empty or unparsable field that
		// StringToValue does not turn into 0, is treated as sell.
		boolean flagBuy = (valueBySID == 0);
		float kpFlag = PbSTD.StringToValue(msg.getAsString("117"));// 开平标志
		boolean isKP = (kpFlag == 0);// 是否开仓
		float operationModel = PbSTD.StringToValue(msg.getAsString("261"));
		int entrustCount = (int) PbSTD.StringToValue(msg.getAsString("130"));// 委托数量
		String entrustCountStr = String.valueOf(entrustCount);

		String operationText;
		// Exercise texts need a nonzero operation model on a non-open record. Model 1 with
		// quantity 0 becomes 放弃自动行权, model 1 otherwise 行权, model 2 放弃行权; everything else falls
		// through to the buy/sell text.
		if (operationModel == 1 && !isKP) {
			if (entrustCount == 0) {
				operationText = "放弃自动行权";
			} else {
				operationText = "行权";
			}
		} else if (operationModel == 2 && !isKP) {
			operationText = "放弃行权";

		} else if (flagBuy) {// 买入
			if (isKP) {// 开仓
				operationText = "买开";
			} else {// 平仓
				operationText = "买平";
				// kpFlag 1 leaves the generic close text; kpFlag 2 switches to the close-today
				// wording; other nonzero values keep the generic close text.
				if (kpFlag == 1)
					operationText = "买平";
				if (kpFlag == 2)
					operationText = "买入平今";
			}
		} else {
			if (isKP) {
				operationText = "卖开";
			} else {
				operationText = "卖平";
				if (kpFlag == 1)
					operationText = "卖平";
				if (kpFlag == 2)
					operationText = "卖出平今";
			}
		}

		String entrustNo = "委托号:" + msg.getAsString("65");

		// Any nonzero operation model drops the price from the text, and 放弃自动行权 also drops the
		// quantity. Example: model 1 with quantity 5 gives "status(code,行权5手,委托号:n)".
		if (operationModel != 0) {
			if (operationText.equals("放弃自动行权")) {
				message = statusText + "(" + entrustCode + "," + operationText
						+ "," + entrustNo + ")";
			} else {
				message = statusText + "(" + entrustCode + "," + operationText
						+ entrustCountStr + "手," + entrustNo + ")";
			}
		} else {
			message = statusText + "(" + entrustCode + "," + entrustPrice + ","
					+ operationText + entrustCountStr + "手," + entrustNo + ")";
		}

		return message;

	}
    //显示popupwindow
    public void processPopWindow(net.minidev.json.JSONObject msg, int reservId){
    	// Returns early when the setting for this connection's login type is off, before the
    	// message is even read.
    	if(!isSupportWtMsgNotice(reservId)) return;
    	if(msg != null){
    		net.minidev.json.JSONArray dataArray = (net.minidev.json.JSONArray) msg.get("data");
        	// Only the first element of "data" is shown; an absent or empty array shows nothing.
        	if(dataArray == null || dataArray.size() <= 0) return;
    		
        	net.minidev.json.JSONObject data = (net.minidev.json.JSONObject)dataArray.get(0);	
        	String text = ""; 
        	// While a banner is visible its text is replaced and the four-second timer restarts,
        	// so repeated pushes keep one banner open until four seconds after the last.
        	if(popupWindow != null && popupWindow.isShowing()){
				text = buildTradeMessage(data);
				if(popMessageView != null) popMessageView.setText(text);
				
				// Cancelling the old timer stops its pending dismiss from closing the refreshed
				// banner early.
				if(popTimer != null){
					popTimer.cancel();
					popTimer.purge();
				}
				popTimer = new Timer();
				popTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								popupWindow.dismiss();
							}
						});
					}
				}, 4000) ; //4秒后关闭弹出	
			}  
			else{
				//初始化弹出窗口
				popupWindow = new PopupWindow(this);
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = layoutInflater.inflate(R.layout.pb_pop_push_msg, null);
				
				popMessageView = (TextView)view.findViewById(R.id.qh_pop_msg);
				
				popCloseView = (ImageView)view.findViewById(R.id.pop_hb_close);
				popCloseView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
								
				int statusBarHeight;
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				// The top of the visible frame equals the status bar height, so the banner sits
				// just under it.
				statusBarHeight = frame.top;
				// Horizontal offset of 5 dp converted to pixels, passed as the x coordinate of
				// showAtLocation.
				int margin = Dp2Px(this, 5);
				
				popupWindow.setContentView(view);
				float popWitdh = getResources().getDimension(R.dimen.pb_public_head_height);
				popupWindow.setWidth(LayoutParams.MATCH_PARENT);
				// Height is the header dimension plus one pixel, truncated to int.
				popupWindow.setHeight((int) (popWitdh + 1));
				// Not focusable, so key and back presses keep going to the activity while the
				// banner shows.
				popupWindow.setFocusable(false);
				
				text = buildTradeMessage(data);
				popMessageView.setText(text);
				
				View parent = getWindow().getDecorView();
				popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, margin, statusBarHeight);
				popTimer = new Timer();
				// Same delayed dismiss as the refresh branch: the TimerTask runs off the main
				// thread and posts the dismiss through mainHandler.
				popTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								popupWindow.dismiss();
							}
						});
					}
				}, 4000) ;
    		}
    	}
	}
    
    /**
     * Looks up the login type for the connection. Type "8" and type "6" each read their own
     * MySettingConfig flag, defaulting to true when unset; any other type, or a null or empty one,
     * returns false.
     */
    public boolean isSupportWtMsgNotice(int connectId){
    	boolean isSupport = false;
    	
		String loginType = PbJYDataManager.getInstance().getLoginTypeByCid(connectId);
		if(loginType != null && !loginType.isEmpty()){
			if(loginType.equalsIgnoreCase("8")){
				isSupport = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
			}else if (loginType.equalsIgnoreCase("6")){
				isSupport = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
			}else{
				isSupport = false;
			}
		}else{
			isSupport = false;
		}
		
    	return isSupport;
    }
    
    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. Example: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px; at density 2.0 it gives 10.5,
     * truncated to 10 px.
     */
    public int Dp2Px(Context context, float pValue) {
    	float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pValue * scale + 0.5f);
    } 
    /**
     * 打开开户APP
     */
    protected void openBrokerApp(){
    	// Returns null when the package is not installed or has no launchable activity, which
    	// leads to the download prompt instead.
    	Intent intent = getPackageManager().getLaunchIntentForPackage("com.cairh.khapp.dbzq");
    	if(intent != null){
    		startActivity(intent);
    	}else{
    		// The dialog cannot be dismissed by back or an outside touch, so the user must pick
    		// one of the two buttons; 取消 only closes it.
    		new AlertDialogBuilder(this).setup().setTitle("提示")
    		.setMessage("开户APP未安装，是否前往下载！")
    		.setCancelable(false)
    		.setCanceledOnTouchOutside(false)
    		.setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {}
			})
			.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://203.0.113.10:8086/account-app.apk"));
					// ACTION_VIEW throws ActivityNotFoundException when no installed app handles
					// the link; it is caught and only printed, so the tap then does nothing
					// visible.
					try{
						startActivity(intent);
					}catch(ActivityNotFoundException e){
						e.printStackTrace();
					}
				}
			})
			.show();

    	}
    }
}
