/*
 * Hosts a web page in a PbWebView whose JavaScript reaches a PbEngine bridge named "pbE", and
 * passes trade replies to the page's "callback" function. createView builds the view and sets the
 * handler; initPage queries the trade module, creates the engine and then loads the page. Becoming
 * visible and resuming both show the page and, on every showing after the first, reload it; both
 * share the firstResume flag and re-register messageHandler with PbJYDataManager.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

public class TradeWebFragment extends BaseFragment {
    private PbWebView webView;
    private PbEngine engine;
	private PbModuleObject moduleObject;
	private boolean firstResume = true;

    @Override
    public View createView() {
        View contentView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView)contentView.findViewById(R.id.pbwv);

		uiId = 902603;
		handler = messageHandler;

        return contentView;
    }

    @Override
    public void initPage() {
		primaryIndex = 902603;
		secondaryIndex = 902603;

		moduleObject = new PbModuleObject();
		// queryModule fills moduleObject; refresh uses its mModuleObj as a PbTradeRequestService
		// only when that object is present.
		PbPlatMainController.getInstance().queryModule("PbModuleTrade",  0, moduleObject);

        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);

		webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
        final String url = engine.parseUrl("gold/view/gold-dl.html");
		// The URL is resolved now but loaded 75 ms later through the view's message queue.
		webView.postDelayed(new Runnable(){
			public void run() {
                webView.loadUrl(url);
			}
		}, 75);
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			webView.onPageHide();
		} else {
			webView.onPageShow();
			// The first showing skips the reload because initPage has just loaded the page.
			if (firstResume) {
				firstResume = false;
			} else {
				webView.reload();
			}
			PbJYDataManager.getInstance().setHandler(messageHandler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // The engine is pointed back at this fragment's indices on every resume, before the page
        // is shown.
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
		if (!isHidden()) {
			webView.onPageShow();
			if (firstResume) {
				firstResume = false;
			} else {
				webView.reload();
			}
			PbJYDataManager.getInstance().setHandler(messageHandler);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPageHide();
	}

	public void refresh() {
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			PbTradeRequestService service = (PbTradeRequestService) moduleObject.mModuleObj;
			// Asks the trade service to resync for the current trade data's cid, then refreshes
			// the page itself.
			service.WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
		}
		if (webView != null) {
			webView.doRefresh();
		}
	}

	TradeLoginHandler messageHandler = new TradeLoginHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (null == msg.getData()){
				return;
			}

			if (!preHandleMessage(msg)) {
				return;
			}
			switch (msg.what) {
				case 1000:
					// forward the whole message bundle to the page's JS callback
					Bundle dataBundle = msg.getData();
					JSONObject jsonObject = new JSONObject();
					// Every bundle key becomes a field of one JSON object, which is encoded and
					// passed as the only argument to the page's "callback".
					for (String key : dataBundle.keySet()) {
						// "jData" is cast to JSONObject and put only when non-null; every other key is
						// copied as-is, null values included.
						if ("jData".equals(key)) {
							if (null != dataBundle.get(key)) {
								jsonObject.put(key, (JSONObject) dataBundle.get(key));
							}
						} else {
							jsonObject.put(key, dataBundle.get(key));
						}
					}
					String callbackData = jsonObject.toJSONString();
					JsCallbackHelper.callJsFunction(webView, "callback", JsCallbackHelper.encodeParam(callbackData));
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != webView) {
			webView.removeAllViews();
			// Child views are removed before the WebView is destroyed.
			webView.destroy();
		}
	}
}
