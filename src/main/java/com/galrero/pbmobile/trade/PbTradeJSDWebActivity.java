/*
 * Shows the trade statement web page by posting login parameters that the trade module returns.
 * onPreCreated sets up the views with the confirm button disabled, shows loading, adds a PbEngine
 * bridge named pbE and a chrome client that turns page alert and confirm calls into app dialogs,
 * starts a 30-second timer and sends function 6026. The matching reply's first data row becomes a
 * URL-encoded form body in postData, and loadTradeUrl posts it to the configured statement URL or
 * a built-in default. A reply error, empty data, encoding failure, page load error or timeout
 * shows a dialog whose button finishes the activity; onDestroy stops the timer and destroys the
 * WebView.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class PbTradeJSDWebActivity extends PbBaseActivity implements OnClickListener
{
	private TextView titleView;
	private Button confirmButton;
	/**
	 * Exposed to page scripts under the name pbE.
	 */
	private PbEngine jsEngine;
	private PbWebView webView;
	
	private Dialog loadingDialog;
	
	private PbModuleObject tradeModule;
	
	private int requestNo;
	
	/**
	 * Form body built from the 6026 reply; it is sent by loadTradeUrl.
	 */
	private byte[] postData;
	
	AlertDialogBuilder errorDialog;
	
	private Timer timeoutTimer;
	
	@Override
	public void onPreCreated() 
	{
		super.onPreCreated();
		// The layout must be set before initViews looks up the WebView and button.
		setContentView(R.layout.pb_trade_jsdweb_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);    //防止系统自动弹出键盘
		new ActivityHelper(this).init();
		initViews();
		// Loading is shown before initWebView sends the request.
		showLoading();
		initWebView();
	}
	
	private void initViews()
	{
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(getApplicationContext().getString(R.string.IDS_JiaoYiJieSuanDan));
		titleView.setVisibility(View.VISIBLE);
		
		webView = (PbWebView)findViewById(R.id.pbwv_trade_jsd);
		
		confirmButton = (Button)findViewById(R.id.btn_trade_jyjsd);
		confirmButton.setOnClickListener(this);
		confirmButton.setEnabled(false);
	}

	private void initWebView()
	{
		// uiId is passed as the first two WTRequest arguments.
		uiId = 802309;
		uiHandler = messageHandler;
		
		// The engine is given the same messageHandler that receives trade replies.
		jsEngine = new PbEngine(lastIndex, previousIndex, messageHandler);
		webView.addJsBridge(jsEngine, "pbE");
		webView.setWebChromeClient(new JsDialogChromeClient(this));
		
		// The timer starts before the request so a missing reply still ends in the error dialog.
		startTimeout();
		requestLoginData();
	}
	
	/**
	 * 请求交易结算单登录数据
	 */
	private void requestLoginData()
	{
		// Precondition: a current user exists and the trade module is available, since both are
		// dereferenced directly.
		int cid = PbJYDataManager.getInstance().getCurrentUser().getCid();
		tradeModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
		PbTradeRequestService tradeService = (PbTradeRequestService) (tradeModule.mModuleObj);
		
		// Function 6026 is sent with an empty request body.
		requestNo = tradeService.WTRequest(uiId, uiId, cid, 6026, "");
	}
	
	TradeLoginHandler messageHandler = new TradeLoginHandler()
	{
		@Override
		public void handleMessage(Message pbMsg)
		{
			Bundle bundle = pbMsg.getData();
			if(bundle == null) return;
			if(!preHandleMessage(pbMsg)) return;
			
			int size = bundle.getInt("size");
			long errorCode = bundle.getLong("errorCode");
			int isLastPack = bundle.getInt("isLastPack");
			int moduleId = bundle.getInt("moduleId");
			int functionNo = bundle.getInt("functionNO");
			int reservId = bundle.getInt("reservId");
			int requestNo = bundle.getInt("requestNO");
			// Null for timeout messages, which go straight to case -1.
			JSONObject jData = (JSONObject)bundle.getSerializable("jData");
			
			switch (pbMsg.what)
			{
			case 1000:
			{
				if(PbTradeJSDWebActivity.this.requestNo == requestNo)
				{
					if(functionNo == 6026)
					{
						// The timer, loading and disabled button are all cleared before the error
						// check, so the button is enabled even when an error follows.
						cancelTimeout();
						hideLoading();
						confirmButton.setEnabled(true);
						String errNoStr = (String) jData.get("1");
						if (errNoStr != null && PbSTD.StringToInt(errNoStr) < 0) {
							//应答错误
							String errInfoStr = (String) jData.get("2");
							if (errInfoStr == null || errInfoStr.isEmpty()) {
								errInfoStr = "加载失败，请稍后查询！";
							}
							showErrorDialog(errInfoStr);
							break;
						}
						JSONArray dataConfigList = (JSONArray)jData.get("data");
						if(dataConfigList != null && dataConfigList.size() > 0)
						{
							// Only the first data row is used.
							JSONObject oneObj = (JSONObject) dataConfigList.get(0);
							if(oneObj != null)
							{
								//拼接结算单页面登录的POST参数
								String pushBody = "companyID="+formEncode((String)oneObj.get("444"))+"&userid="+formEncode((String)oneObj.get("490"))+"&keyid="
										+formEncode((String)oneObj.get("491"))+"&passwd="+formEncode((String)oneObj.get("492"))
										+"&pcompinfo=PB&productinfo=SDS&productversion=V1.1.1";
								StringEntity entity;
								try {
									// StringEntity and then EntityUtils.toByteArray produce the
									// byte array that postUrl takes, and a failure in either step
									// shows the error dialog.
									entity = new StringEntity(pushBody);
									postData = null;
									try {
										postData = EntityUtils.toByteArray(entity);
										// The page is loaded only after postData has been filled.
										loadTradeUrl();
									} catch (IOException e) {
										hideLoading();
										showErrorDialog("加载失败，请稍后查询！");
									}
								} catch (UnsupportedEncodingException e) {
									hideLoading();
									showErrorDialog("加载失败，请稍后查询！");
								}
								
							}else{
								
								hideLoading();
								showErrorDialog("加载失败，请稍后查询！");
							}
						}else{
							hideLoading();
							showErrorDialog("加载失败，请稍后查询！");
						}
					}
				}
			}
			break;
			// Timeout from startTimeout.
			case -1:
				hideLoading();
				showErrorDialog("加载失败，请稍后查询！");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * An open dialog is dismissed and cleared before reuse; its only button finishes the activity.
	 */
	public void showErrorDialog(String message){
		
		if(errorDialog != null){
			errorDialog.dismiss();
		}else{
			errorDialog = new AlertDialogBuilder(this).init();
		}
		errorDialog.clear();
		errorDialog.setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定",
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				}).show();
	}
	
	/**
	 * 启动超时计时，超时后发送what为-1的消息
	 */
	private void startTimeout()
	{
		cancelTimeout();
		
		timeoutTimer = new Timer();
		// Fires after 30000 ms unless a matching 6026 reply cancels it first; page loading after
		// that has no timer.
		timeoutTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				// The task stops its own Timer thread and posts through messageHandler, so the
				// error UI runs on the handler's thread.
				timeoutTimer.cancel();
				Message msg = new Message();
				msg.what = -1;
				messageHandler.sendMessage(msg);
			}
		}, 30000);
	}
	
	private static String formEncode(String value)
	{
		try {
			// String.valueOf maps null to "null"; if encoding throws, the raw text is returned.
			return URLEncoder.encode(String.valueOf(value), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	private void cancelTimeout()
	{
		if(timeoutTimer != null){
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
	}
	
	private void loadTradeUrl()
	{
		// Loading is shown again because the reply handler already hid it, and it now covers the
		// page load.
		showLoading();
		// The client is set before postUrl so its callbacks cover the first load.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 结算单网站以外的网页交给系统浏览器打开, 不进带JS桥的容器
				if (webView.isAppUrl(view, url)) {
					// Returning false lets the WebView load the app URL in place.
					return false;
				}
				// Other http or https links are opened by an external viewer; every non-app URL
				// returns true, so it never loads in this WebView.
				if (url.startsWith("http")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// 没有能打开网页的应用时不打开
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The page has finished, so loading ends and the button is enabled.
				hideLoading();
				confirmButton.setEnabled(true);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideLoading();
				// Any reported load error shows the dialog that finishes the page.
				showErrorDialog("加载失败，请稍后查询！");
			}
		});
		String tradeJSDURL = PbGlobalData.getInstance().getTradeJSDURL();
		// A null or empty configured URL falls back to the built-in address.
		if(tradeJSDURL == null || tradeJSDURL.isEmpty())
		{
			tradeJSDURL = "https://investorservice.beldavia.com/loginByKey.do";
		}
		webView.postUrl(tradeJSDURL, postData);
		// Zoom is enabled for the statement page.
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
	}

	@Override
	protected void onDestroy()
	{
		// The timer is stopped, then the WebView's child views are removed and it is destroyed
		// after super.
		cancelTimeout();
		super.onDestroy();
		if(webView != null){
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView history and consumes the key; with no history left, it
		// finishes the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack()) {
				goBack();
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Both overrides return true to tell the WebView the page's dialog is handled here; each
	 * button resolves the JsResult by confirming or cancelling it.
	 */
	class JsDialogChromeClient extends WebChromeClient {
	    
		private Context context;
	    
        public JsDialogChromeClient(Context context) {
            this.context = context;
        }
   
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,final JsResult result) 
        {
        	new AlertDialogBuilder(context).init().setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
    				new OnClickListener() {
    					@Override
    					public void onClick(View view) {
    		            	result.confirm();
    					}
    				}).setNegativeButton("取消", new OnClickListener() {
    					@Override
    					public void onClick(View view) {
    		            	result.cancel();
    					}
    				}).show();
            return true;
        }
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message,final JsResult result) 
        {
        	new AlertDialogBuilder(context).init().setTitle("提示").setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
    				new OnClickListener() {
    					@Override
    					public void onClick(View view)
    					{
    		            	result.confirm();
    					}
    				}).show();
            return true;
        }
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.btn_trade_jyjsd)//返回按钮
		{
			finish();
		}
	}
	
	protected void showLoading()
	{
		hideLoading();
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
			loadingDialog.setContentView(R.layout.pb_list_loading);
			// Unlike the text statement page, this loading dialog is cancelable.
			loadingDialog.setCancelable(true);
		}
		loadingDialog.show();
	}
	
	protected void hideLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// After cancel and dismiss, the reference is dropped so showLoading rebuilds the
			// dialog.
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

}
