/*
 * Requests a trade statement from the trade module and shows its rows as plain text. onPreCreated
 * builds the views with the confirm button disabled, registers uiId 802312 and messageHandler,
 * shows a loading dialog, starts a 10-second timer and sends function 6072 through
 * PbTradeRequestService. messageHandler accepts only the reply matching requestNo and the function
 * number; it stops the timer, hides loading, then either shows an error dialog that finishes the
 * page or joins field "360" of each data row into resultTextView and enables the button. If the
 * timer fires first, it posts what = -1, which shows the same error dialog.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.util.Timer;
import java.util.TimerTask;

public class PbTradeJSDActivity extends PbBaseActivity implements OnClickListener
{
	private TextView titleView;
	private Button confirmButton;
	TextView resultTextView;
	
	private Dialog loadingDialog;
	
	private PbModuleObject tradeModule;
	
	/**
	 * Replies carrying any other requestNO are ignored; the field stays 0 when no trade service
	 * was found.
	 */
	private int requestNo;//请求编号
	
	/**
	 * One builder is kept and reused by showErrorDialog.
	 */
	AlertDialogBuilder errorDialog;
	
	private Timer timeoutTimer;
	
	private boolean hasTimedOut;
	
	@Override
	public void onPreCreated() 
	{
		super.onPreCreated();
		setContentView(R.layout.pb_jyjsd_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);    //防止系统自动弹出键盘
		new ActivityHelper(this).init();
		initViews();
		initData();
	}

	private void initViews()
	{
		titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("交易结算单");
		
		confirmButton = (Button)findViewById(R.id.btn_jyjsd);
		confirmButton.setOnClickListener(this);
		// Stays disabled until a statement has been shown.
		confirmButton.setEnabled(false);
		
		resultTextView = (TextView)findViewById(R.id.tv_txt);
	}

	private void initData()
	{
		// Assigned before queryTradeData because that method passes uiId as the first two
		// WTRequest arguments.
		uiId = 802312;
		uiHandler = messageHandler;
		hasTimedOut = false;
		
		// Loading is shown before the request so the reply or timeout always has a dialog to hide.
		showLoading();
		queryTradeData();
	}
	
	/**
	 * An open dialog is dismissed and cleared before the new message is set; its only button
	 * finishes the activity, so every error closes the page.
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

	@Override
	protected void onDestroy()
	{
		// Stopping the timer here keeps a late timeout message from arriving after destruction.
		cancelTimeout();
		super.onDestroy();
	}
	
	/**
	 * 请求交易结算单数据
	 */
	private void queryTradeData()
	{
		// Started before the request, so if the trade service is missing and nothing is sent, the
		// error still appears after 10 s.
		startTimeout();
		
		int cid = PbJYDataManager.getInstance().getCurrentCid();
		tradeModule = new PbModuleObject();
		// queryModule fills tradeModule.mModuleObj, which is then cast to the request service.
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
		PbTradeRequestService tradeService = (PbTradeRequestService) (tradeModule.mModuleObj);
		
		JSONObject requestobject = new JSONObject();
		requestobject.put("229", "1");
		String start = "";
		String end = "";
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		// Start and end both come from last_trade_date with dashes removed, so a value shaped
		// YYYY-MM-DD becomes YYYYMMDD and the query covers that single day; without it, both are
		// empty strings.
		if(tradeData != null && tradeData.last_trade_date != null && !tradeData.last_trade_date.isEmpty()){
			start = tradeData.last_trade_date.replaceAll("-", "");
			end = tradeData.last_trade_date.replaceAll("-", "");
		}
		requestobject.put("171", start);
		requestobject.put("172", end);
		if(tradeService != null)
			requestNo = tradeService.WTRequest(uiId, uiId, cid, 6072, requestobject.toJSONString());

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the page, and the key is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.btn_jyjsd)//返回按钮
		{
			finish();
		}
	}
	
	/**
	 * 启动超时计时，超时后发送what为-1的消息
	 */
	private void startTimeout()
	{
		// Cancelling first keeps at most one timer alive.
		cancelTimeout();
		
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				// The task stops its own Timer thread and posts through messageHandler, so the
				// error UI runs on the handler's thread, not the Timer thread.
				timeoutTimer.cancel();
				Message msg = new Message();
				msg.what = -1;
				messageHandler.sendMessage(msg);
			}
		}, 10000);
	}
	
	private void cancelTimeout()
	{
		if(timeoutTimer != null){
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
	}
	
	TradeLoginHandler messageHandler = new TradeLoginHandler()
	{
		@Override
		public void handleMessage(Message pbMsg)
		{
			// A timeout message has no data, so the getInt calls give 0 and jData is null; only
			// case 1000 reads jData.
			Bundle bundle = pbMsg.getData();
			if(bundle == null) return;
			if(!preHandleMessage(pbMsg)) return;
			
			int functionNo = bundle.getInt("functionNO");
			int requestNo = bundle.getInt("requestNO");
			JSONObject jData = (JSONObject)bundle.getSerializable("jData");
			
			switch (pbMsg.what)
			{
				case 1000:
				{
					// Stale replies to earlier requests are skipped.
					if(PbTradeJSDActivity.this.requestNo == requestNo){
						if (functionNo == 6072) {//结算单
							String errNoStr = (String) jData.get("1");
							// The timer and loading are ended before the error check, so every
							// matching reply stops both.
							cancelTimeout();
							hideLoading();
							
							// A negative value under key "1" marks an error, and key "2" then
							// holds the text, with a default used when it is empty.
							if (errNoStr != null && PbSTD.StringToInt(errNoStr) < 0) {
								//应答错误
								String errInfoStr = (String) jData.get("2");
								if (errInfoStr == null || errInfoStr.isEmpty()) {
									errInfoStr = "加载失败，请稍后查询！";
								}
								showErrorDialog(errInfoStr);
								break;
							}
							JSONArray resultConfigList = (JSONArray)jData.get("data");
							// A reply with no data rows counts as a failure too.
							if(resultConfigList == null || resultConfigList.size() <= 0)
							{
								showErrorDialog("加载失败，请稍后查询！");
								break;
							}
							
							StringBuilder str = new StringBuilder();
							// Rows are appended in order with no separator.
							for(JSONObject oneObj : (Iterable<JSONObject>) (Iterable) resultConfigList)
							{
								String row = oneObj.getAsString("360");
								str.append(row);
							}
							resultTextView.setText(str.toString());
							confirmButton.setEnabled(true);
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
	
	protected void showLoading()
	{
		// hideLoading nulls the field, so a fresh, non-cancelable dialog is built on each call.
		hideLoading();
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
			loadingDialog.setContentView(R.layout.pb_list_loading);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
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
