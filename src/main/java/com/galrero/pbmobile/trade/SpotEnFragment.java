/*
 * Hosts the spot/view/spot-en.html page in a PbWebView bridged to the trading layer as "pbE". It
 * uses the same load, show and reload cycle as the other spot pages and adds a loading spinner
 * guarded by a ten-second timeout. A message with code 1000 is relayed as JSON to the page's
 * JavaScript "callback". A 5001 message with a Pbkey_Trade_WT_Circle payload starts
 * sendWithTimeout for the request id found inside it; an empty or unreadable payload marks the
 * request done and closes the spinner. If the timer fires while circleSucceeded is still false,
 * postResultMessage queues a message with code 2001 and err -1.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.utils.JsCallbackHelper;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Timer;
import java.util.TimerTask;

public class SpotEnFragment extends BaseFragment
{
    private PbWebView webView;
    private PbEngine jsEngine;
    private PbModuleObject moduleObject;
    /**
     * 转圈Dialog
     **/
    private Dialog loadingDialog;
    private boolean firstLoad = true;
    /**
     * False while a request started by sendWithTimeout is pending, and set true by a 5001 message
     * without a usable payload. It is written in handleMessage and read in a runnable posted to
     * messageHandler, so both accesses run on the handler's thread.
     */
    private boolean circleSucceeded;
    /**
     * The most recent timeout timer. sendWithTimeout cancels the previous one, and the pending
     * task compares itself with this field to tell whether a newer request has replaced it.
     */
    private Timer timeoutTimer;

    @Override
    public View createView()
    {
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView) view.findViewById(R.id.pbwv);
        uiId = 902702;
        handler = messageHandler;
        return view;
    }

    @Override
    public void initPage()
    {
        primaryIndex = 902702;
        secondaryIndex = 902702;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(
                "PbModuleTrade", 0, moduleObject);
        jsEngine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);
        // Owner and receiver are set once here, at page setup, rather than on every resume.
        jsEngine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
        webView.addJsBridge(jsEngine, "pbE");

        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
        final String url = jsEngine.parseUrl("spot/view/spot-en.html");
        webView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl(url);
            }
        }, 75L);
    }

    @Override
    public void onVisibilityChanged(boolean hidden)
    {
        super.onVisibilityChanged(hidden);
        if (hidden)
        {
            webView.onPageHide();
        }
        else
        {
            webView.onPageShow();
            // The first show after initPage skips the reload, because the URL is already being
            // loaded.
            if (firstLoad)
            {
                firstLoad = false;
            }
            else
            {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(messageHandler);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume does not set owner and receiver again; initPage already set them.
        if (!isHidden())
        {
            webView.onPageShow();
            if (firstLoad)
            {
                firstLoad = false;
            }
            else
            {
                webView.reload();
            }
            PbJYDataManager.getInstance().setHandler(messageHandler);

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        webView.onPageHide();
    }

    public void refresh()
    {
        if (webView != null)
        {
            webView.doRefresh();
        }
    }

    TradeLoginHandler messageHandler = new TradeLoginHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            if (data != null && preHandleMessage(msg))
            {
                // 消息数据解析
                int moduleId = data.getInt("moduleId");
                int reservId = data.getInt("reservId");
                int functionNO = data.getInt("functionNO");
                int size = data.getInt("size");
                JSONObject jData = (JSONObject) data.getSerializable("jData");

                switch (msg.what)
                {
                case 1000:
                {
                    Bundle bundle = msg.getData();
                    JSONObject callbackData = new JSONObject();
                    // Copies the bundle into JSON key by key, leaving out a null jData.
                    for (String key : bundle.keySet())
                    {
                        if ("jData".equals(key))
                        {
                            if (bundle.get(key) != null)
                            {
                                callbackData.put(key, (JSONObject) bundle
                                        .get(key));
                            }
                            continue;
                        }
                        callbackData.put(key, bundle.get(key));
                    }
                    String serialize = callbackData.toJSONString();
                    JsCallbackHelper.callJsFunction(webView,
                            "callback", JsCallbackHelper.encodeParam(serialize));
                }
                    break;
                case 5001:
                {
                    // The payload is a JSON string whose Pbkey_Circle_CID field holds the request
                    // id to watch.
                    String Pbkey_My_Flag = data
                            .getString("Pbkey_Trade_WT_Circle");
                    if (!TextUtils.isEmpty(Pbkey_My_Flag))
                    {
                        try
                        {
                            JSONObject jsonObject = (JSONObject) JSONValue
                                    .parse(Pbkey_My_Flag);
                            String Pbkey_Circle_CID = jsonObject
                                    .getAsString("Pbkey_Circle_CID");

                            // The id text is converted to the reservId that sendWithTimeout
                            // carries into a possible timeout message.
                            int reservID = PbSTD
                                    .StringToInt(Pbkey_Circle_CID);
                            // Cleared before sending, so the new timeout judges only this request.
                            circleSucceeded = false;
                            sendWithTimeout(primaryIndex, secondaryIndex,
                                    reservID);
                        }
                        catch (Exception ex)
                        {
                            // Any exception while reading the payload ends the wait the same way
                            // an empty payload does: the request counts as done, the timer is
                            // stopped and the spinner is closed.
                            circleSucceeded = true;
                            if(null != timeoutTimer)
                            {
                                timeoutTimer.cancel();
                            }
                            dismissLoadingDialog();
                        }
                    }
                    else
                    {
                        // An empty flag means the request finished, and the pending timeout is
                        // cancelled so that it reports no error.
                        circleSucceeded = true;
                        dismissLoadingDialog();
                        if(null != timeoutTimer)
                        {
                            timeoutTimer.cancel();
                        }
                    }

                }
                    break;

                default:
                    break;
                }
            }
        }
    };

    /**
     * Shows a spinner that cannot be cancelled on the activity now on top of the stack, and arms a
     * timeout of 1000 * 10 = 10,000 ms for request reservId; owner and recver are only carried
     * into the timeout message.
     */
    public void sendWithTimeout(final int owner, final int recver,
                                final int reservId)
    {
        // This call only closes a spinner that is already showing, so a repeat
        // request does not stack dialogs.
        dismissLoadingDialog();
        // dismissLoadingDialog clears the field only when the dialog is showing, so an existing
        // but hidden dialog is reused here; otherwise a new one is built.
        if (null == loadingDialog)
        {
            loadingDialog = new Dialog(ActivityStack.getInstance()
                    .getTopActivity(), R.style.AlertDialogStyle);
            // 设置它的ContentView
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        /** 设置超时timer */
        if (null != timeoutTimer)
        {
            timeoutTimer.cancel();
        }
        // Held in a final local so the task can check whether it still belongs to the newest
        // request.
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Timer runs its tasks on its own background thread; posting to messageHandler
                // moves the dialog and field access onto the handler's thread.
                messageHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A timer replaced by a newer request does nothing.
                        if (timer != timeoutTimer)
                        {
                            return;
                        }
                        // Still pending after 10 s: close the spinner and report an error. For
                        // example, reservId 42 on this page gives a 2001 message with err -1,
                        // owner 902702, recver 902702 and reservId 42.
                        if (!circleSucceeded)
                        {
                            dismissLoadingDialog();
                            postResultMessage(-1, owner, recver, reservId);
                            timeoutTimer.cancel();
                        }
                        else
                        {
                            // Finished in time, so only cleanup remains; Timer.cancel also ends
                            // the timer's thread.
                            dismissLoadingDialog();
                            timeoutTimer.cancel();
                        }
                    }
                });
            }
        }, 1000 * 10);
    }


    /**
     * Builds a message with code 2001 whose bundle holds an empty "data" string plus err, owner,
     * recver and reservId, and queues it on messageHandler; in this class only the timeout path
     * calls it.
     */
    public void postResultMessage(int err, int owner, int recver,
                                  int reservId)
    {
        Message message = messageHandler.obtainMessage();
        message.what = 2001;
        Bundle bd = new Bundle();
        bd.putString("data", "");
        bd.putInt("err", err);
        bd.putInt("owner", owner);
        bd.putInt("recver", recver);
        bd.putInt("reservId", reservId);
        message.setData(bd);
        messageHandler.sendMessage(message);
    }

    /**
     * Acts only when the dialog is showing, then clears the field so the next sendWithTimeout
     * creates a new dialog.
     */
    public void dismissLoadingDialog()
    {
        if (null != loadingDialog && loadingDialog.isShowing())
        {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            // Clears child views before destroying the web view; the check covers a fragment
            // destroyed before createView ran.
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
