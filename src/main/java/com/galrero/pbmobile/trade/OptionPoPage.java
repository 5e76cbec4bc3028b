/*
 * Embeds the H5 page option/view/option-po.html in a PbWebView under index 902206. It uses the
 * same lifecycle, "pbE" bridge and loading-timeout scheme as OptionDlPage. messageHandler sends
 * trade replies to the page's JavaScript "callback" as JSON built from a fixed set of fields. It
 * also forwards function 10 of module 90000 besides module 90002. For a 5000 message, it reads a
 * market and code from the page and moves the host trade detail activity to its order page with
 * that contract as the current option.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Timer;
import java.util.TimerTask;

public class OptionPoPage extends BaseFragment
{
    private PbWebView webView;

    private PbEngine engine;

    private PbModuleObject moduleObject;

    /**
     * Lets the first showing skip reload(), because initPage has already scheduled the first load.
     */
    private boolean firstShow = true;

    private Dialog loadingDialog;
    private Timer timeoutTimer = null;
    /**
     * True except from showLoadingWithTimeout until the next 1000 reply; the timeout reports -2000
     * only while it is false.
     */
    private boolean orderReturned = true;

    @Override
    public View createView()
    {
        View contentView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = contentView.findViewById(R.id.pbwv);

        // uiId and handler are base-class fields; messageHandler is already set because field
        // initializers run first.
        uiId = 902206;
        handler = messageHandler;

        return contentView;
    }

    @Override
    public void initPage()
    {
        // The index goes to PbEngine and to sendConnectResult so the messages are tagged with this
        // page.
        primaryIndex = 902206;
        secondaryIndex = 902206;

        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);

        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
        // Resolved through the engine; the load itself is delayed 75 ms below.
        final String url = engine.parseUrl("option/view/option-po.html");
        //延迟加载
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl(url);
            }
        }, 75);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            webView.onPageHide();
        }
        else
        {
            webView.onPageShow();
            if (firstShow) {
                firstShow = false;
            } else {
                // Later showings reload; the first relies on the initPage load.
                webView.reload();
            }
            // Repeated on every showing so trade data messages reach this page while it is
            // visible.
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-applied on every resume so the engine keeps this page's indices.
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        if (!isHidden())
        {
            webView.onPageShow();
            if (firstShow) {
                firstShow = false;
            } else {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the page on pause even when the fragment stays visible.
        webView.onPageHide();
    }

    public void refresh()
    {
        // The dialog and timer start before the refresh, so a reply arriving during it still
        // closes them.
        showLoadingWithTimeout();
        if (webView != null) {
            webView.doRefresh();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only the web view is released here; the loading dialog and timer are not touched on
        // destroy.
        if (webView != null)
        {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle;
            bundle = msg.getData();
            if (bundle == null)
            {
                return;
            }

            // The message stops here when preHandleMessage returns false.
            if (!preHandleMessage(msg))
            {
                return;
            }
            int moduleId = bundle.getInt("moduleId");
            int reservId = bundle.getInt("reservId");
            int functionNO = bundle.getInt("functionNO");
            int packSize = bundle.getInt("size");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");
            switch (msg.what)
            {
                case 504:
                {
                    // 504 opens a dialog that neither Back nor an outside tap can close; its
                    // button runs UI command 802002.
                    new AlertDialogBuilder(hostActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).
                            setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    //跳转到登录页面
                                    Intent intent = new Intent();
                                    PbUICommand cmd = new PbUICommand(802002, hostActivity, intent, true);
                                    PbUIManager.getInstance().execUICommand(cmd);
                                }
                            }).show();
                    break;
                }
                case 1000:
                {
                    // Missing keys read as 0 from the Bundle getters, so a reply without
                    // "errorCode" sends errorCode 0 to the page.
                    int subIndex = bundle.getInt("requestNO");
                    long errorCode = bundle.getLong("errorCode");
                    int isLast = bundle.getInt("isLastPack");
                    // Setting the flag before hideLoading keeps an already queued timeout runnable
                    // from reporting -2000.
                    orderReturned = true;
                    hideLoading();
                    // Only these eight fields reach the page, whatever else the bundle holds; a
                    // null jData still appears as the key "jData".
                    JSONObject resultJo = new JSONObject();
                    resultJo.put("moduleId", moduleId);
                    resultJo.put("reservId", reservId);
                    resultJo.put("requestNO", subIndex);
                    resultJo.put("functionNO", functionNO);
                    resultJo.put("errorCode", errorCode);
                    resultJo.put("isLastPack", isLast);
                    resultJo.put("size", packSize);
                    resultJo.put("jData", jData);
                    String param = resultJo.toJSONString();
                    param = JsCallbackHelper.encodeParam(param);
                    JsCallbackHelper.callJsFunction(webView, "callback", param);
                    break;
                }
                case 1002:
                {
                    // Two module and function pairs are forwarded to "callback": 90000/10 and
                    // 90002/56004. 90002/56005 goes to the host popup; anything else is ignored.
                    if (moduleId == 90000)
                    {
                        if (functionNO == 10)
                        {
                            JSONObject resultJo = new JSONObject();
                            resultJo.put("moduleId", moduleId);
                            resultJo.put("reservId", reservId);
                            resultJo.put("functionNO", functionNO);
                            resultJo.put("size", packSize);
                            resultJo.put("jData", jData);
                            String param = resultJo.toJSONString();
                            param = JsCallbackHelper.encodeParam(param);
                            JsCallbackHelper.callJsFunction(webView, "callback", param);
                        }
                    }
                    else if (moduleId == 90002)
                    {
                        if (functionNO == 56004)
                        {
                            JSONObject resultJo = new JSONObject();
                            resultJo.put("moduleId", moduleId);
                            resultJo.put("reservId", reservId);
                            resultJo.put("functionNO", functionNO);
                            resultJo.put("size", packSize);
                            resultJo.put("jData", jData);
                            String param = resultJo.toJSONString();
                            param = JsCallbackHelper.encodeParam(param);
                            JsCallbackHelper.callJsFunction(webView, "callback", param);
                        }
                        else if (functionNO == 56005)
                        {
                            // The host activity must be a PbBaseActivity for this cast.
                            PbBaseActivity activity = (PbBaseActivity) hostActivity;
                            activity.processPopWindow(jData, reservId);
                        }
                    }
                    break;
                }
                case 5000: {
                    // Parses the JSON string stored under "Pbkey_H5_Position_XD_Data" and reads
                    // its "market" and "code" fields.
                    JSONObject jo = (JSONObject) JSONValue.parse(bundle.getString("Pbkey_H5_Position_XD_Data"));

                    // The market value is converted by PbSTD.StringToValue and narrowed to short.
                    short market = (short) PbSTD.StringToValue(jo.getAsString("market"));
                    String code = jo.getAsString("code");
                    // Acts only on a non-zero market and a non-empty code.
                    if (market != 0 && code != null && !code.isEmpty()) {
                        // Acts only when hosted in a PbTradeDetailActivity.
                        if (hostActivity instanceof PbTradeDetailActivity) {
                            PbCodeInfo stock = new PbCodeInfo();
                            stock.MarketID = market;
                            stock.ContractID = code;
                            // The contract becomes the global current option before the host
                            // switches to order page 0, so that page can read the option when it
                            // is shown.
                            PbGlobalData.getInstance().setCurrentOption(stock);
                            ((PbTradeDetailActivity) hostActivity).setOrderPageChecked(0);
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
     * 超时处理
     */
    protected void showLoadingWithTimeout()
    {
        // Closes any earlier dialog and timer so repeated refreshes leave one of each.
        hideLoading();
        orderReturned = false;
        if (loadingDialog == null)
        {
            // Built on the top activity from ActivityStack. It is not cancelable, so only
            // hideLoading closes it.
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        // The Timer thread wakes after getWtTimeout() seconds, so 15 gives 15000 ms. It posts the
        // check to messageHandler, where it runs 500 ms later.
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                messageHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //在UI线程给出超时信息
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // Skips the dialog work once the activity is destroyed.
                            if (getActivity().isDestroyed()) {
                                return;
                            }
                            hideLoading();
                            // Sends -2000 with the current trade data's cid only if no 1000 reply
                            // came in time.
                            if (!orderReturned) {
                                messageHandler.sendConnectResult(-2000, primaryIndex, secondaryIndex, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }
                }, 500);
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    protected void hideLoading()
    {
        if (timeoutTimer != null)
        {
            // Stops a pending timeout; a runnable that was already posted is guarded by
            // orderReturned instead.
            timeoutTimer.cancel();
        }
        // The dialog is dropped only while it is showing; otherwise the existing instance is
        // reused.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

}
