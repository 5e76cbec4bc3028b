/*
 * Embeds the H5 page option/view/option-dl.html in a PbWebView and passes trade replies to the
 * page's JavaScript function "callback". createView inflates the web view and installs
 * messageHandler as the fragment's handler. initPage then binds a PbEngine bridge named "pbE" to
 * that view, so createView must run first. Each later showing reloads the page and points
 * PbJYDataManager at this handler. refresh and the 1000 reply share the loading dialog, the timer
 * and orderReturned: refresh clears the flag and starts the timer, and a reply sets it and closes
 * both.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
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
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class OptionDlPage extends BaseFragment
{
    private PbWebView webView;

    private PbEngine engine;

    private PbModuleObject moduleObject;

    private Dialog loadingDialog;
    /**
     * Lets the first showing skip reload(), because initPage has already scheduled the first load.
     */
    private boolean firstShow = true;
    /**
     * Replaced on every showLoadingWithTimeout call and cancelled by hideLoading.
     */
    private Timer timeoutTimer = null;
    /**
     * Starts true, so a timeout with no request pending reports nothing. It is false only from
     * showLoadingWithTimeout until the next 1000 message.
     */
    private boolean orderReturned = true;

    @Override
    public View createView()
    {
        View contentView = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = contentView.findViewById(R.id.pbwv);

        // messageHandler is already set here, because field initializers run before any method of
        // the fragment.
        uiId = 902202;
        handler = messageHandler;

        return contentView;
    }

    @Override
    public void initPage()
    {
        // Both indices take the same value. They go to PbEngine and to sendConnectResult, which
        // tags this page as the owner and receiver of the messages.
        primaryIndex = 902202;
        secondaryIndex = 902202;

        moduleObject = new PbModuleObject();
        // Fills moduleObject with the "PbModuleTrade" module; no other method of this class reads
        // the object afterwards.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);

        engine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        webView.addJsBridge(engine, "pbE");
        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
        // The parsed URL is final so the delayed Runnable can capture it.
        final String url = engine.parseUrl("option/view/option-dl.html");
        //延迟加载
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs 75 ms after initPage, on the web view's thread, once the bridge and chrome
                // client are in place.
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
            // Later showings reload so the page shows fresh data after being hidden; the first one
            // relies on the load from initPage.
            if (firstShow) {
                firstShow = false;
            } else {
                webView.reload();
            }
            // Repeated on every showing so that trade data messages reach this page's handler
            // while it is visible.
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-applied on every resume, whether or not the fragment is hidden.
        engine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        // Only a visible fragment refreshes on resume. A hidden one waits for onHiddenChanged(false).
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
        // Hides the page on pause even when the fragment stays visible; onResume shows it again.
        webView.onPageHide();
    }

    public void refresh()
    {
        // The dialog and timer start before the refresh, so any reply arriving during it finds
        // orderReturned false and closes them.
        showLoadingWithTimeout();
        if (webView != null) {
            webView.doRefresh();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the timer and closes the dialog so neither outlives the fragment.
        hideLoading();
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
                    // button runs UI command 802002 with an empty Intent.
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
                    Bundle rsBundle = msg.getData();
                    // Setting the flag first keeps a timeout runnable that is already queued from
                    // reporting -2000.
                    orderReturned = true;
                    hideLoading();
                    JSONObject resultJo = new JSONObject();
                    Set<String> keySet = rsBundle.keySet();
                    // Copies every bundle key into the JSON. "jData" is copied only when it is
                    // non-null, so a bundle {moduleId=90002, jData=null} becomes
                    // {"moduleId":90002}.
                    for (String sKey : keySet)
                    {
                        if ("jData".equals(sKey))
                        {
                            if (rsBundle.get(sKey) != null)
                            {
                                resultJo.put(sKey, (JSONObject) rsBundle.get(sKey));
                            }
                        }
                        else
                        {
                            resultJo.put(sKey, rsBundle.get(sKey));
                        }
                    }
                    String param = resultJo.toJSONString();
                    // The JSON text is encoded before it is passed as the argument of the
                    // JavaScript function "callback".
                    param = JsCallbackHelper.encodeParam(param);
                    JsCallbackHelper.callJsFunction(webView, "callback", param);
                    break;
                }
                case 1002:
                {
                    // Messages from other modules, and other function numbers, fall through with
                    // no effect.
                    if (moduleId == 90002)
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
                            // Function 56005 hands jData and reservId to the host activity, which
                            // must be a PbBaseActivity for this cast.
                            PbBaseActivity activity = (PbBaseActivity) hostActivity;
                            activity.processPopWindow(jData, reservId);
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
        // Closes any earlier dialog and timer first, so repeated refreshes leave a single dialog
        // and a single pending timeout.
        hideLoading();
        orderReturned = false;
        if (loadingDialog == null)
        {
            // Built on the top activity from ActivityStack, not hostActivity. It is not
            // cancelable, so only hideLoading closes it.
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        timeoutTimer = null;
        timeoutTimer = new Timer();
        // The Timer fires on its own background thread after getWtTimeout() seconds, so 30 gives
        // 30000 ms. It then posts to messageHandler, and the check runs 500 ms later on that
        // handler's thread.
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
                            // Reports -2000 with the current trade data's cid only if no 1000
                            // reply arrived during the wait.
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
            // A task that already ran may have posted its runnable; that runnable is guarded by
            // orderReturned, not by this cancel.
            timeoutTimer.cancel();
        }
        // The dialog is dropped only while it is showing; one that was built but is not showing is
        // kept and reused.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
