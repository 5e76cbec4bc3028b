/*
 * Shows an option-holdings web page inside a fragment and bridges it to native trade data.
 * initPage builds a PbEngine bound to messageHandler, exposes it to the page as pbE and loads the
 * page after a short delay. onResume and onHiddenChanged reload the page on every show except the
 * first, and register messageHandler with PbJYDataManager. messageHandler forwards trade replies
 * to the page's JS callback and shows a forced re-login notice. It also drives a loading dialog
 * with a 10 s timeout around circle data requests. requestCircleData, dismissLoadingDialog and the
 * handler share timeoutTimer, loadingDialog and waitingFailed.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Timer;
import java.util.TimerTask;

public class PbQqHoldFragment extends BaseFragment {
	private PbWebView webView;
	private PbEngine engine;
	/**
	 * Cleared on the first show, so only later shows trigger a reload; onResume and
	 * onHiddenChanged share it.
	 */
	private boolean firstLoad = true;
	private PbModuleObject moduleObject;
	private int moduleId, reservId;
	private Timer timeoutTimer;
	private Dialog loadingDialog;
	/**
	 * Set when a circle reply could not be used. The timeout then only closes the dialog and timer
	 * instead of reporting -2000.
	 */
	private boolean waitingFailed;

	@Override
	public View createView() {
		View rootView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
		webView = (PbWebView) rootView.findViewById(R.id.pbwv);
		// uiId and handler are inherited from BaseFragment.
		uiId = 902203;
		handler = messageHandler;
		return rootView;
	}

	@Override
	public void initPage() {
		// Both IDs take the same value as uiId, and the engine is tied to them as owner and
		// receiver.
		moduleId = reservId = 902203;

		moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);

		engine = new PbEngine(moduleId, reservId, messageHandler);
		engine.setOwnerAndReceiver(moduleId, reservId);
		webView.addJsBridge(engine, "pbE");
		webView.setWebChromeClient(new PbWebChromeClient(hostActivity));

		final String url = engine.parseUrl("option/view/option-en.html");
		// Loading is posted to the web view's queue with a 75 ms delay, so it runs after initPage
		// returns.
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		}, 75L);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			webView.onPageHide();
		} else {
			webView.onPageShow();
			if (firstLoad) {
				firstLoad = false;
			} else {
				webView.reload();
			}

			PbJYDataManager.getInstance().setHandler(messageHandler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Owner and receiver are set again on every resume, even while hidden, before the early
		// return below.
		engine.setOwnerAndReceiver(moduleId, reservId);
		if (isHidden()) {
			return;
		}
		
		webView.onPageShow();
		if (firstLoad) {
			firstLoad = false;
		} else {
			webView.reload();
		}

		PbJYDataManager.getInstance().setHandler(messageHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		webView.onPageHide();
	}

	public void refresh() {
		// Needs a current trade data entry from PbJYDataManager; its cid is the one the timeout
		// reports.
		requestCircleData(moduleId, reservId, PbJYDataManager.getInstance().getCurrentTradeData().cid);

		if (webView != null) {
			webView.doRefresh();
		}
	}

	public void requestCircleData(int moduleId, int reservId, int cid) {
		// Any earlier timer and dialog are closed first, so each call leaves a single 10 s wait
		// running. dismissLoadingDialog nulls a showing dialog, which is why it is recreated
		// below.
		dismissLoadingDialog();
		waitingFailed = false;

		if (loadingDialog == null) {
			// The dialog is attached to the top activity of ActivityStack rather than to
			// hostActivity.
			loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
			loadingDialog.setContentView(R.layout.pb_send_loading);
			// Not cancelable, so the user cannot close it; only dismissLoadingDialog does.
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();

		// 10秒内未收到结果则按超时处理
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A TimerTask runs on the timer's own thread, so the outcome is posted to
				// messageHandler. If no failure was flagged, the timeout reports -2000 with this call's
				// moduleId, reservId and cid.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!waitingFailed) {
							dismissLoadingDialog();
							messageHandler.sendConnectResult(-2000, moduleId, reservId, cid);
							timeoutTimer.cancel();
						} else {
							dismissLoadingDialog();
							timeoutTimer.cancel();
						}
					}
				});
			}
		}, 10 * 1000);
	}

	/**
	 * Cancels the timer in all cases. A cancelled java.util.Timer cannot schedule again, which is
	 * why requestCircleData makes a new one. The dialog is cancelled, dismissed and nulled only if
	 * it is showing.
	 */
	public void dismissLoadingDialog() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

	TradeLoginHandler messageHandler = new TradeLoginHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// A message needs both a data bundle and preHandleMessage approval; otherwise it is
			// ignored.
			if (bundle == null || !preHandleMessage(msg)) {
				return;
			}
			// These locals shadow the fields of the same names, which is why case 5001 reaches the
			// fields through PbQqHoldFragment.this.
			final int moduleId = bundle.getInt("moduleId");
			final int reservId = bundle.getInt("reservId");
			final int functionNo = bundle.getInt("functionNO");
			final int size = bundle.getInt("size");
			final JSONObject jData = (JSONObject) bundle.getSerializable("jData");

			String strMsg;
			JSONObject jsParams;
			String jsonParams;
			switch (msg.what) {
				case 5001:
					strMsg = bundle.getString("Pbkey_Trade_WT_Circle");
					if (!TextUtils.isEmpty(strMsg)) {
						try {
							// A successful parse yields a CID and restarts the loading dialog and
							// 10 s wait for that cid. An exception here, or an empty string below,
							// sets waitingFailed and closes the dialog and timer.
							JSONObject jsCircleObj = (JSONObject) JSONValue.parse(strMsg);
							String strCID = jsCircleObj.getAsString("Pbkey_Circle_CID");
							int cid = PbSTD.StringToInt(strCID);
							waitingFailed = false;
							requestCircleData(PbQqHoldFragment.this.moduleId, PbQqHoldFragment.this.reservId, cid);
						} catch (Exception e) {
							waitingFailed = true;
							if (timeoutTimer != null) {
								timeoutTimer.cancel();
							}
							dismissLoadingDialog();
						}
					} else {
						waitingFailed = true;
						dismissLoadingDialog();
						if (timeoutTimer != null) {
							timeoutTimer.cancel();
						}
					}
					break;

				case 504:
					// Modal notice that the online session timed out. Its only button runs UI
					// command 802002 from hostActivity.
					new AlertDialogBuilder(hostActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent();
							PbUICommand cmd = new PbUICommand(802002, hostActivity, mIntent, true);
							PbUIManager.getInstance().execUICommand(cmd);
						}
					}).show();
					break;

				case 1002:
					// Only replies for module 90002 are handled. Function 56004 is passed to the
					// page's JS callback as a JSON of the bundle fields. Function 56005 goes to
					// the host activity, which must be a PbBaseActivity for the cast.
					if (moduleId == 90002) {
						if (functionNo == 56004) {
							jsParams = new JSONObject();
							jsParams.put("moduleId", moduleId);
							jsParams.put("reservId", reservId);
							jsParams.put("functionNO", functionNo);
							jsParams.put("size", size);
							jsParams.put("jData", jData);
							jsonParams = jsParams.toJSONString();
							jsonParams = JsCallbackHelper.encodeParam(jsonParams);
							JsCallbackHelper.callJsFunction(webView, "callback", jsonParams);
						} else if (functionNo == 56005) {
							((PbBaseActivity) hostActivity).processPopWindow(jData, reservId);
						}
					}
					break;

				case 1000:
					// The loading dialog and timer are closed first. Every bundle key is then
					// copied into the JSON handed to the page, except that a null jData is left
					// out.
					Bundle data = msg.getData();

					dismissLoadingDialog();

					jsParams = new JSONObject();
					for (String key : data.keySet()) {
						if ("jData".equals(key)) {
							if (data.get(key) != null) {
								jsParams.put(key, (JSONObject) data.get(key));
							}
						} else {
							jsParams.put(key, data.get(key));
						}
					}
					jsonParams = jsParams.toJSONString();
					jsonParams = JsCallbackHelper.encodeParam(jsonParams);

					JsCallbackHelper.callJsFunction(webView, "callback", jsonParams);
					break;

				default:
					break;
			}
		}

		;
	};
}
