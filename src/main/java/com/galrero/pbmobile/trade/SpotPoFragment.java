/*
 * Hosts the spot/view/spot-po.html page in a PbWebView bridged to the trading layer as "pbE". It
 * relays trade replies to the page's JavaScript "callback" and keeps the page's holdings in step
 * with three query replies. A 5003 message calls waitForHoldingReplies, which sends the current
 * holdings to the page and starts a thread that polls the qrdQRCJ bit mask. While the user's login
 * type is "10", replies for functions 6013, 6019 and 6014 each set one bit and never reach the
 * page. Once all three bits are set, the thread sends message 10, whose case rebuilds the holdings
 * and sends them again. Message 504 asks the user to log in again, and message 5000 switches to
 * the order page for a chosen contract.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.BaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.utils.JsCallbackHelper;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class SpotPoFragment extends BaseFragment
{

    private PbWebView webView;
    private PbEngine jsEngine;
    private PbModuleObject moduleObject;
    private boolean firstLoad = true;

    // 三张表是否都已经完全请求回来的标志位
    private volatile int qrdQRCJ = 0x00;
    /**
     * Polling thread of the current wait; each waitForHoldingReplies call interrupts and replaces
     * it, and onDestroy interrupts it.
     */
    private Thread qrdWaitThread;

    @Override
    public View createView()
    {
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.pb_public_webview_activity, null);
        webView = (PbWebView) view.findViewById(R.id.pbwv);
        uiId = 902704;
        handler = messageHandler;
        return view;
    }

    @Override
    public void initPage()
    {
        primaryIndex = 902704;
        secondaryIndex = 902704;
        moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(
                "PbModuleTrade", 0, moduleObject);
        jsEngine = new PbEngine(primaryIndex, secondaryIndex, messageHandler);

        webView.addJsBridge(jsEngine, "pbE");

        webView.setWebChromeClient(new PbWebChromeClient(hostActivity));
        final String url = jsEngine.parseUrl("spot/view/spot-po.html");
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
            // loaded; later shows reload.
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
        // jsEngine is created in initPage, so initPage must run before onResume.
        jsEngine.setOwnerAndReceiver(primaryIndex, secondaryIndex);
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

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Interrupting ends the polling loop, which otherwise keeps running until all three
        // replies arrive.
        if (qrdWaitThread != null)
        {
            qrdWaitThread.interrupt();
        }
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
                case 10:
                {
                    // 三张表都已返回，整理持仓后推送给页面
                    qrdQRCJ = 0x00;
                    // Runs detailHoldListWithDRCJ first, then reads GetHoldStockForDivd from the
                    // current trade data and sends the result as a 6014 callback.
                    PbJYDataManager.getInstance().detailHoldListWithDRCJ();
                    JSONObject holdData = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStockForDivd();
                    sendHoldStockToPage(holdData);
                    break;
                }
                // Shows a dialog that back presses and outside taps cannot dismiss; its button
                // runs UI command 802002 on the host activity.
                case 504:
                    // 消息提示
                    new AlertDialogBuilder(hostActivity).builder().setTitle("提示")
                            .setMessage("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent();
                                    PbUICommand command = new PbUICommand(802002, hostActivity, intent, true);
                                    PbUIManager.getInstance().execUICommand(command);
                                }
                            }).show();
                    break;
                case 1000:
                {
                    int requestNO = data.getInt("requestNO");
                    long errorCode = data.getLong("errorCode");
                    int isLastPack = data.getInt("isLastPack");

                    // 特殊处理
                    PbUser user = PbJYDataManager.getInstance().getCurrentUser();
                    // With no current user, a 1000 reply is dropped and nothing reaches the page.
                    if (null != user)
                    {
                        String loginType = user.getLoginType();
                        // For login type "10", each of the three query replies only sets its bit,
                        // and the break leaves the switch, so the reply is not forwarded. For
                        // example, replies 6013, then 6014, then 6019 take the mask through 0x01,
                        // 0x05 and 0x07.
                        if (functionNO == 6019
                                && "10".equalsIgnoreCase(loginType))
                        {
                            qrdQRCJ |= 0x02;
                            break;
                        }
                        else if (functionNO == 6013
                                && "10".equalsIgnoreCase(loginType))
                        {
                            qrdQRCJ |= 0x01;
                            break;
                        }
                        else if (functionNO == 6014
                                && "10".equalsIgnoreCase(loginType))
                        {
                            qrdQRCJ |= 0x04;
                            break;
                        }
                        // 特殊处理结束

                        JSONObject callbackData = new JSONObject();
                        callbackData.put("moduleId", moduleId);
                        callbackData.put("reservId", reservId);
                        callbackData.put("requestNO", requestNO);
                        callbackData.put("functionNO", functionNO);
                        callbackData.put("errorCode", errorCode);
                        callbackData.put("isLastPack", isLastPack);
                        callbackData.put("size", size);
                        callbackData.put("jData", jData);
                        String serialize = callbackData.toJSONString();
                        JsCallbackHelper.callJsFunction(webView,
                                "callback", JsCallbackHelper.encodeParam(serialize));
                    }
                }
                    break;
                case 1002:
                    // Only module 90000 with function 10 is forwarded; any other 1002 message is
                    // ignored.
                    if (moduleId == 90000 && functionNO == 10)
                    {
                        JSONObject callbackData = new JSONObject();
                        callbackData.put("moduleId", moduleId);
                        callbackData.put("reservId", reservId);
                        callbackData.put("functionNO", functionNO);
                        callbackData.put("size", size);
                        callbackData.put("jData", jData);
                        String serialize = callbackData.toJSONString();
                        JsCallbackHelper.callJsFunction(webView,
                                "callback",
                                JsCallbackHelper.encodeParam(serialize));
                    }
                    break;
                case 5000:
                {
                    String jsonString = data.getString("Pbkey_H5_Position_XD_Data");
                    // The payload is JSON with "market" and "code" fields; the market is converted
                    // with PbSTD.StringToValue and narrowed to short.
                    JSONObject jsonObj = (JSONObject) JSONValue.parse(jsonString);
                    short marketId = (short) PbSTD.StringToValue(jsonObj.getAsString("market"));
                    String contractId = jsonObj.getAsString("code");
                    // Acts only for a nonzero market and a non-empty code, and only when the host
                    // is PbTradeDetailActivity; there the option is stored globally and order page
                    // index 0 is selected.
                    if (marketId != 0
                            && contractId != null && !contractId.isEmpty())
                    {
                        if (hostActivity instanceof PbTradeDetailActivity)
                        {
                            PbCodeInfo option = new PbCodeInfo();
                            option.MarketID = marketId;
                            option.ContractID = contractId;
                            PbGlobalData.getInstance().setCurrentOption(option);
                            // 跳到下单界面
                            ((PbTradeDetailActivity) hostActivity).setOrderPageChecked(0);
                        }
                    }
                    break;
                }
                case 5003:
                {
                    String jzcc = data.getString("Pbkey_Trade_XH_JZCC");
                    // Any non-null Pbkey_Trade_XH_JZCC value starts a new wait, whatever it
                    // contains.
                    if (null != jzcc)
                    {
                        waitForHoldingReplies();
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }
    };

    /**
     * Starts a new round: resets the mask, replaces the polling thread and sends the data
     * manager's current holdings at once, so the page has data while the three replies are
     * pending.
     */
    private void waitForHoldingReplies()
    {
        // Resetting here means only replies handled after this call count toward 0x07.
        qrdQRCJ = 0x00;

        if (qrdWaitThread != null)
        {
            // The interrupt makes the old thread's current or next sleep throw, and that thread
            // returns without sending message 10.
            qrdWaitThread.interrupt();
        }
        // 等待三张表都返回后再发消息整理持仓
        qrdWaitThread = new Thread()
        {
            @Override
            public void run()
            {
                // Polls every 5 ms until all three replies arrive or the thread is interrupted.
                while (true)
                {
                    try
                    {
                        sleep(5);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    // Completion reaches the handler at most about 5 ms after the last bit is set;
                    // if a reply never arrives, the loop runs until the thread is interrupted.
                    if (qrdQRCJ == 0x07)
                    {
                        messageHandler.sendEmptyMessage(10);
                        return;
                    }

                }
            }
        };
        qrdWaitThread.start();

        // The snapshot is requested with this page's owner and receiver indexes and sent to the
        // page right away.
        JSONObject jData = PbJYDataManager.getInstance().getHoldStockForDivd(
                primaryIndex, secondaryIndex);
        sendHoldStockToPage(jData);
    }

    /**
     * Wraps holdings as a callback from module 90002, function 6014. A null or empty jData is left
     * out, so the page then receives only those two fields.
     */
    private void sendHoldStockToPage(JSONObject jData)
    {
        JSONObject result = new JSONObject();
        result.put("moduleId", 90002);
        result.put("functionNO", 6014);
        if (null != jData && !jData.isEmpty())
        {
            result.put("jData", jData);
        }
        String serialize = result.toJSONString();
        JsCallbackHelper.callJsFunction(webView,
                "callback",
                JsCallbackHelper.encodeParam(serialize));
    }
}
