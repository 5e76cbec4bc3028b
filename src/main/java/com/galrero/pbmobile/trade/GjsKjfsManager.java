/*
 * Runs a quick reverse trade: a primary order is sent, its order numbers are tracked, and once the
 * day's order list shows them all filled the reverse order is sent. setFanshouData must run before
 * startFanshou, which sends the primary order. Replies then arrive through handleMessage. A 6021
 * reply records order numbers and arms the auto-cancel timer. A 6019 reply checks fills through
 * syncEntrustStatus. Message 1002 compares cancellable orders with cached quotes and may schedule
 * a delayed re-query. State shared by these paths is the running flag, the pending request
 * numbers, the order-number list and both records' status strings, which timer threads also touch.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazily created singleton. Its fields carry one reverse at a time from the first send until the
 * flag is cleared, so two reverses cannot overlap.
 */
public class GjsKjfsManager
{
    private static GjsKjfsManager m_Instance = null;

    /**
     * The mWTZT status string of both records drives the flow: empty or "0" means not yet sent,
     * "1" waiting, "2" all tracked orders filled, "3" an order is neither filled nor pending.
     */
    private PbTradeLocalRecord m_PrimerOrder;    //主指令
    private PbTradeLocalRecord m_SubOrder;       //反手的指令

    /**
     * Index of the trade session, set by startFanshou. Until then it is -1, and handleMessage
     * returns early whenever no trade data exists for that index.
     */
    private int m_iTradeDataId = -1;

    private long preTriggerTimes = 0;       //重新查询委托的延时(毫秒)
    /**
     * Non-null only while a delayed order-list re-query is pending. The 1002 handler schedules a
     * new one only when this is null.
     */
    private Timer m_timerPriceTrigger = null;

    private Timer m_timerCancel = null;     //撤单计时器
    private boolean m_bExecuteKJFS = false;   //快捷反手是否正在进行
    private Timer m_PrimerOrderTimer = null;   //委托超时计时器

    private List<String> wtbhList = Collections.synchronizedList(new ArrayList<String>());              //委托编号列表
    /**
     * Request numbers of primary-order sends still waiting for a 6021 reply. A reply whose number
     * is not in this list is not treated as one of ours.
     */
    private ArrayList<Integer> m_sessionIDList = new ArrayList<Integer>();

    private PbModuleObject m_HQModule = new PbModuleObject();
    private Dialog m_loadingDialog;
    /**
     * False from the moment the loading dialog is shown until no request numbers are pending. The
     * order-timeout task reports a timeout only while this is still false.
     */
    private boolean m_bOrderRespond = true;

    private AlertDialogBuilder m_pbAlertDialog = null;

    /**
     * Page ids passed with every trade request. placeOrders, requestEntrustList and
     * requestCancelEntrust all overwrite both of them with the current top page id.
     */
    private int tradePageId = 0;
    private int tradeSubPageId = 0;

    private TradeLoginHandler m_OrderView;          //用于处理委托结果回调的响应者

    /**
     * Creates the instance on the first call without locking, so the first call is expected on a
     * single thread.
     */
    public static GjsKjfsManager getInstance() {
        if (m_Instance == null) {
            m_Instance = new GjsKjfsManager();
        }

        return m_Instance;
    }

    /**
     * Resolves the quote module once. If the lookup leaves mModuleObj null, subscribeHQ silently
     * skips subscribing.
     */
    private GjsKjfsManager() {
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, m_HQModule);
    }

    /**
     * The handler is stored even when the call is then rejected, so a later order timeout posts to
     * the most recent caller's view.
     */
    public void startFanshou(int PageId, int subPageId, int tradeDataIndex, TradeLoginHandler view) {
        m_OrderView = view;

        // Only one reverse may run at a time; the flag clears on failure, an unanswered order,
        // cancel timeout, final reverse placement or a dead primary order.
        if(m_bExecuteKJFS) {
            Toast.makeText(ActivityStack.getInstance().getTopActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Order numbers from an earlier reverse are dropped before anything is sent, so
        // syncEntrustStatus matches only this run's orders.
        wtbhList.clear();

        // A reverse starts only when the reverse order has not been sent yet and has a code.
        // Otherwise nothing is sent and the running flag stays false.
        if((m_SubOrder.mWTZT.isEmpty() || m_SubOrder.mWTZT.equals("0")) && !m_SubOrder.mStockCode.isEmpty()) {
            this.tradePageId = PageId;
            this.tradeSubPageId = subPageId;
            this.m_iTradeDataId = tradeDataIndex;
            m_bExecuteKJFS = true;

            //发主指令委托
            placeOrders(m_PrimerOrder, true);
        }
     }

    /**
     * Both records are shared and changed in place later: status strings, and the primary record's
     * fields when it is cancelled. startFanshou dereferences the reverse record, so it must be set
     * first.
     */
    public  void setFanshouData(PbTradeLocalRecord curOrder, PbTradeLocalRecord subOrder) {
        m_PrimerOrder = curOrder;
        m_SubOrder = subOrder;
    }

    /**
     * Only message 1000 (trade replies) and 1002 (the order-list rescan) are handled. Both are
     * ignored when no trade session exists for the stored index, or when either order record is
     * missing.
     */
    public void handleMessage(Message msg) {
        int moduleId = 0;
        int functionNO;
        int requestNO;
        int reservId;
        Bundle b = null;
        JSONObject recvJasonObj = null;

        PbTradeData tradeData = null;

        tradeData = PbJYDataManager.getInstance().getCurrentTradeData(m_iTradeDataId);
        if (tradeData == null) {
            return;
        }

        //订阅价格
        subscribeHQ();

        // subscribeHQ runs before the switch on every accepted message, so the reverse contract is
        // resubscribed repeatedly while a reverse is running.
        int nMessageID = msg.what;
        switch (nMessageID) {
            case 1000:
            {
                //没有反手信息，则退出
                if(m_SubOrder == null || m_PrimerOrder == null) {
                    break;
                }

                b = msg.getData();
                if (b != null) {
                    moduleId = b.getInt("moduleId");
                    // Replies from other modules, and from users whose login type is not "7", are
                    // skipped before the payload is read.
                    if(moduleId != 90002) { //仅处理交易模块数据
                        break;
                    }

                    //仅处理登录类型为"7"的用户
                    reservId = b.getInt("reservId");
                    PbUser _tradeUser = PbJYDataManager.getInstance().getUserByCid(reservId);
                    if (_tradeUser == null || !_tradeUser.getLoginType().equals("7")) {
                        break;
                    }
                    requestNO = b.getInt("requestNO");
                    functionNO = b.getInt("functionNO");
                    recvJasonObj = (JSONObject) b.getSerializable("jData");
                    if (recvJasonObj != null) {
                        //委托应答 6021
                        if (functionNO == 6021) {
                            // When a matched request number is removed and the list becomes empty,
                            // every split piece of the primary order has been answered. That empty
                            // list is also what allows onOrderSent to run.
                            boolean bSelfQRY = false;
                            if (m_sessionIDList.size() > 0) {
                                if (m_sessionIDList.contains(requestNO)) {
                                    bSelfQRY = true;
                                    m_sessionIDList.remove((Integer) requestNO);
                                }
                            }

                            // This is also true when the list was already empty. That happens
                            // after the reverse order is sent, because placeOrders clears the list
                            // without adding ids for it, so its reply still ends the wait.
                            if (m_sessionIDList.size() == 0) {
                                m_bOrderRespond = true;
                            }

                            dismissLoadingDialog();

                            // Field "1" is the result code; a negative value is a rejection whose
                            // text is in field "2". A rejection of any split piece ends the
                            // reverse.
                            int sucess = PbSTD.StringToInt(recvJasonObj.getAsString("1"));
                            if (bSelfQRY == true) {
                                if (sucess < 0) {
                                    m_bExecuteKJFS = false;
                                    showConfirmDialog(recvJasonObj.getAsString("2"));
                                } else {
                                    // The order list is requested right away, so the 6019 reply
                                    // can check whether this order has already filled.
                                    requestEntrustList();

                                    //取委托编号
                                    JSONArray drwtCdAry = (JSONArray) recvJasonObj.get("data");
                                    JSONObject drwtCdObj = null;
                                    String wtbh = "";
                                    // Only the first data element's field "65" is read as the
                                    // order number. If data is missing or empty, an empty string
                                    // is toasted and added to the list.
                                    if (drwtCdAry != null && drwtCdAry.size() > 0) {
                                        drwtCdObj = (JSONObject) drwtCdAry.get(0);
                                        if (drwtCdObj != null) {
                                            wtbh = drwtCdObj.getAsString("65");
                                        }
                                    }

                                    String resultMsg = String.format("委托编号：%s", wtbh);
                                    Toast.makeText(ActivityStack.getInstance().getTopActivity(), resultMsg, Toast.LENGTH_SHORT).show();

                                    if (bSelfQRY) {
                                        m_bExecuteKJFS = true;

                                        //将委托编号添加到编号列表
                                        wtbhList.add(wtbh);
                                        // The cancel timer starts only after the last split piece
                                        // is answered. Example: a send split into three requests
                                        // calls onOrderSent once, on the third successful reply.
                                        if (m_sessionIDList.size() == 0) {
                                            onOrderSent(m_SubOrder, m_PrimerOrder);
                                        }
                                    }
                                }
                            }
                        } else if (functionNO == 6019) //当日委托查询 6019
                        {
                            //主指令已触发，则发反手单
                            if (syncEntrustStatus()) {
                                // The same not-yet-sent check as in startFanshou guards the
                                // reverse order. Setting its status to "1" right after sending
                                // means a later 6019 reply cannot send it a second time.
                                if ((m_SubOrder.mWTZT.isEmpty() || m_SubOrder.mWTZT.equals("0")) && !m_SubOrder.mStockCode.isEmpty()) {
                                    //提交反手单
                                    placeOrders(m_SubOrder, false);

                                    //反手单委托已发，更新委托状态
                                    m_SubOrder.mWTZT = "1";
                                    // Once the reverse order is sent, the run is finished, so a
                                    // new startFanshou is accepted.
                                    m_bExecuteKJFS = false;
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 1002:
            {
                //没有反手信息，则退出
                if(m_SubOrder == null || m_PrimerOrder == null) {
                    break;
                }

                // Scans the cancellable orders. Only rows whose market and code match the primary
                // or the reverse record are compared with the cached quote.
                JSONArray entrustList = tradeData.GetDRWT_CD();
                if(entrustList != null) {
                    PbStockRecord stockRecord = new PbStockRecord();
                    for(int i=0; i<entrustList.size(); ++i) {
                        JSONObject obj = (JSONObject) entrustList.get(i);
                        String biaodiCode = obj.getAsString("54");
                        String stockCode = obj.getAsString("63");
                        final int hqMarketId = PbTradeData.GetHQMarketFromTradeMarket(biaodiCode, stockCode);
                        // Market and code are compared without regard to case, so a row matches
                        // either record whichever case the server uses.
                        boolean bSub = (biaodiCode.equalsIgnoreCase(m_PrimerOrder.mMarketCode) && stockCode.equalsIgnoreCase(m_PrimerOrder.mStockCode)) || (biaodiCode.equalsIgnoreCase(m_SubOrder.mMarketCode) && stockCode.equalsIgnoreCase(m_SubOrder.mStockCode));
                        if (bSub == false) {
                            continue;
                        }

                        // Rows without cached quote data, or whose quote was not freshly updated,
                        // are skipped and cannot trigger a re-query.
                        boolean hasData = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, (short) hqMarketId, stockCode, true);
                        if (hasData == true) {
                            // A recheck is scheduled only on a fresh quote update when none is
                            // pending, and the loop stops at the first row that asks for one.
                            if (stockRecord.HQRecord.bNewUpdated==true) {
                                // A positive delay means the price may have reached the order.
                                // Example: a limit buy at 350.00 with the last price at 349.50
                                // gives 1000 ms, so the order list is re-queried one second later.
                                long nInterval = calcTriggerDelay(obj, stockRecord);
                                if (nInterval > 0) {
                                    if (m_timerPriceTrigger == null) {
                                        preTriggerTimes = nInterval;
                                        startRepairTimer();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     *
     * 返回重新查询委托前的延时(毫秒)，0表示不需要重新查询
     * */
    private long calcTriggerDelay(JSONObject orderObj, PbStockRecord stockRecord) {
        // A zero result means no re-query is needed. It is returned early when the opposite side
        // of the book shows no price of at least 1.
        long delay = 0;

        String limitType = orderObj.getAsString("127");
        // 48 is '0', so a missing or empty field "127" is treated like a '0' type. Any other type
        // always gets a flat 2000 ms delay.
        char ch = 48;
        if(limitType != null && limitType.length() > 0) {
            ch = limitType.charAt(0);
        }
        if('0' == ch || 0 == ch) {
            String mmlb = orderObj.getAsString("117");
            String price = orderObj.getAsString("129");
            // Field "117" equal to 0 marks a buy; every other value is treated as a sell.
            boolean isBuy = PbSTD.StringToValue(mmlb) == 0;
            float wtprice = PbSTD.StringToValue(price);
            // Two references are used: the quoted field 5 price and the average trade price. The
            // average counts only when it is non-zero.
            float curPrice = QuoteFormatter.getFieldValue(5, stockRecord);
            float jkpprice = (float)stockRecord.HQRecord.currentCJAveragePrice;
            if(isBuy) {
                if(stockRecord.HQRecord.sellPrice[0] < 1) {
                    return delay;
                }

                // Differences under 0.00009 count as equal, so float noise does not split the
                // cases. A buy priced above either reference re-queries after 1000 ms. Example:
                // 350.00 against 349.50 is a difference of 0.5, so 1000.
                if(wtprice - curPrice > 0.00009f || (wtprice - jkpprice > 0.00009f && jkpprice != 0)) {
                    delay = 1000;
                }
                else if(((wtprice - curPrice <= 0.00009f && wtprice - curPrice > -0.00009f)
                || (wtprice - jkpprice <= 0.00009f && wtprice - jkpprice > -0.00009f && jkpprice != 0))) {
                    // At exactly the order price, a re-query is scheduled only when currentCJ is
                    // positive. With currentCJ at 0 the delay stays 0.
                    delay = stockRecord.HQRecord.currentCJ > 0 ? 1000 : 0;
                }
            }
            else {
                if(stockRecord.HQRecord.buyPrice[0] < 1) {
                    return delay;
                }

                // A sell mirrors the buy case: it re-queries when either reference price is above
                // the order price by more than the tolerance.
                if(curPrice - wtprice > 0.00009f || (jkpprice - wtprice > 0.00009f && jkpprice != 0)) {
                    delay = 1000;
                }
                else if(((curPrice - wtprice <= 0.00009f && curPrice - wtprice > -0.00009f)
                        || (jkpprice - wtprice <= 0.00009f && jkpprice - wtprice > -0.00009f && jkpprice != 0))) {
                    delay = stockRecord.HQRecord.currentCJ > 0 ? 1000 : 0;
                }
            }
        }
        else {
            // Orders whose first type character is not '0' are re-queried after two seconds,
            // whatever the prices are.
            delay = 2000;
        }

        return delay;
    }

    /**
     * 若当前反手状态为等待反手，同步委托状态
     * @return 是否达到触发条件
     */
    private boolean syncEntrustStatus() {
        // Returns true only when every tracked order number is filled, or when the primary order
        // was already marked "2".
        boolean isTriggered = false;
        PbTradeData tradeData = null;
        // With no tracked order numbers, for example before the first successful 6021 reply,
        // nothing can be triggered yet.
        if(wtbhList.size() == 0) {
            return isTriggered;
        }

        // Status "3" means the primary order is dead. Returning false keeps the reverse order from
        // being sent after a failed primary.
        if(m_PrimerOrder.mWTZT.equals("2")) {
            isTriggered = true;
            return isTriggered;
        }
        else if(m_PrimerOrder.mWTZT.equals("3")) {
            return isTriggered;
        }

        tradeData = PbJYDataManager.getInstance().getCurrentTradeData(m_iTradeDataId);
        if (tradeData != null) {
            JSONObject drwtJason = tradeData.GetDRWT();
            if (drwtJason != null) {
                JSONArray drwtCdAry = (JSONArray) drwtJason.get("data");

                if (drwtCdAry != null) {
                    JSONObject drwtCdObj = null;

                    // Each row is compared with every tracked number, and the code must match the
                    // primary record. Handling stops after the first matching number in the row.
                    for (int i = 0; i < drwtCdAry.size(); i++) {
                        drwtCdObj = (JSONObject) drwtCdAry.get(i);
                        String tmpWTBH = drwtCdObj.getAsString("65");
                        String stockCode = drwtCdObj.getAsString("63");
                        for (int j=0; j < wtbhList.size(); ++j)
                        {
                            if(tmpWTBH.equals(wtbhList.get(j)) && stockCode.equalsIgnoreCase(m_PrimerOrder.mStockCode)){
                                String wtzt = drwtCdObj.getAsString("156");

                                // Filled numbers are removed one at a time. The record becomes "2"
                                // only when the last one is removed. Example: with two split
                                // numbers, the first fill leaves one entry and the call returns
                                // false.
                                if(MarketTypeUtil.isOrderFilled(wtzt)) { //委托被触发，更新本地委托状态
                                    wtbhList.remove(j);
                                    if (wtbhList.size() == 0) {
                                        m_PrimerOrder.mWTZT = "2";
                                        //已触发，停止自动撤单计时器
                                        stopCancelTimer();
                                        return true;
                                    }
                                }
                                else if(!MarketTypeUtil.isOrderPending(wtzt)) {
                                    // A row that is neither filled nor pending marks the primary
                                    // order dead. The cancel timer stops and the run ends, but the
                                    // loop keeps scanning the other rows.
                                    m_PrimerOrder.mWTZT = "3";
                                    //已失效，停止自动撤单计时器
                                    stopCancelTimer();

                                    setExecuteKJFS(false);
                                }
                                else {
                                    // A pending row keeps the primary at "1", so onCancelTimeout
                                    // will still cancel it.
                                    m_PrimerOrder.mWTZT = "1";
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isTriggered;
    }

    /**
     * Only the primary send passes true, so only its request numbers are waited on. The list is
     * cleared in both branches, which drops any ids still pending.
     */
    private void placeOrders(PbTradeLocalRecord koOrOrder, boolean bAddList){

        // Per-request size limit from settings. With the default of 0, or any limit not below the
        // total, the order goes out in one request.
        int minValue = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);   //拆单下单的单笔上限
        // The total is taken from the order being placed, so each order is split by its own
        // quantity.
        int totalValue = (int) PbSTD.StringToValue(koOrOrder.mWTSL);  //委托的总量
        int sessionId;

        // Both page ids take the top page id, which replaces the values stored by startFanshou.
        tradePageId = PbUIManager.getInstance().getTopPageId();
        tradeSubPageId = PbUIManager.getInstance().getTopPageId();

        if (minValue > 0 && minValue < totalValue) {   //进入拆单
            if(m_sessionIDList == null)
                m_sessionIDList = new ArrayList<Integer>();
            // Clearing here means 6021 replies from an earlier send are no longer matched as this
            // manager's own.
            m_sessionIDList.clear();                                         //清除其他Session ID信息，重新监听发送拆单请求
            // Example: a total of 25 with a limit of 10 sends 10, 10 and then 5, so three request
            // numbers are recorded.
            while (totalValue > 0) {
                int value;
                if (totalValue > minValue) {                    //委托总量大于单笔上限
                    value = minValue;
                    totalValue = totalValue - minValue;
                } else {
                    value = totalValue;
                    totalValue = 0;
                }
                String selValue = PbSTD.IntToString(value);
                sessionId = PbJYDataManager.getInstance().Request_WT(-1, tradePageId, tradeSubPageId,
                        koOrOrder.mMarketCode, koOrOrder.mStockCode, koOrOrder.mMMLB, koOrOrder.mKPBZ, selValue,
                        koOrOrder.mWTPrice, koOrOrder.mGDZH, koOrOrder.mXWH, koOrOrder.mBDFlag, koOrOrder.mSJType);
                if (bAddList) {
                    m_sessionIDList.add(sessionId);
                }
                 //接口触发频率控制

                try {
                    // The session's order interval is slept after every piece, the last one
                    // included, to limit the request rate. This blocks the calling thread for
                    // pieces times interval.
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(m_iTradeDataId);
                    Thread.sleep(tradeData.m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            showLoadingDialog();
        } else {
            //没有开启拆单
            if(m_sessionIDList == null)
                m_sessionIDList = new ArrayList<Integer>();
            m_sessionIDList.clear();
            // The unsplit path sends the record's quantity string unchanged instead of the parsed
            // integer.
            sessionId = PbJYDataManager.getInstance().Request_WT(-1, tradePageId, tradeSubPageId,
                    koOrOrder.mMarketCode, koOrOrder.mStockCode, koOrOrder.mMMLB, koOrOrder.mKPBZ, koOrOrder.mWTSL,
                    koOrOrder.mWTPrice, koOrOrder.mGDZH, koOrOrder.mXWH, koOrOrder.mBDFlag, koOrOrder.mSJType);
            if (bAddList) {
                m_sessionIDList.add(sessionId);
            }
            showLoadingDialog();
        }

    }

    //挂反手成功,启动自动撤单计时器.
    private void onOrderSent(PbTradeLocalRecord koOrOrder, PbTradeLocalRecord curOrder) {
        // Marks the primary order as waiting and arms the auto-cancel timer. Both arguments are
        // ignored in favour of the shared fields.
        if(m_PrimerOrder != null && m_SubOrder != null) {
            //快捷方式已发送，同步等待委托结果
            m_PrimerOrder.mWTZT = "1";

            startCancelTimer();
        }
    }

    /**
     * 重新同步委托计时器相关
     */
    private void startRepairTimer() {
        // With a delay of 0, nothing is scheduled and the re-query is dropped.
        if (preTriggerTimes > 0) {
            stopRepairTimer();
            m_timerPriceTrigger = new Timer();  //这里用开启定时器的方式，加延时重新同步委托信息
            // The task is scheduled as repeating, but onRepairTimeout stops the timer first, so it
            // fires once and clears the field for the next 1002 message.
            m_timerPriceTrigger.schedule(new TimerTask() {
                @Override
                public void run() {
                    onRepairTimeout();
                }
            }, preTriggerTimes, preTriggerTimes);
        }
    }
    /**
     * Setting the field to null is what lets the 1002 handler schedule the next re-query.
     */
    private void stopRepairTimer() {
        if (m_timerPriceTrigger != null)
            m_timerPriceTrigger.cancel();
        m_timerPriceTrigger = null;
    }
    /**
     * Runs on the timer thread. The 6019 reply to this request is handled in handleMessage, which
     * decides whether the reverse order is sent.
     */
    private void onRepairTimeout() {
        stopRepairTimer();

        requestEntrustList();
    }

    /**
     * 自动撤单计时器相关
     */
    private void startCancelTimer()
    {
        // Any earlier cancel timer is stopped, so only one auto-cancel is ever pending.
        stopCancelTimer();

        // Delay in seconds, default 10. A value of 0 or less turns auto-cancel off, and the
        // primary order then stays until filled or dead.
        long cancel_time = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", 10);   //下单后自动撤单的时间间隔(秒)
        if (cancel_time > 0) {
            m_timerCancel = new Timer();
            m_timerCancel.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task cancels its own timer before acting, so the repeating schedule runs
                    // only once.
                    m_timerCancel.cancel();
                    onCancelTimeout();
                }
            }, cancel_time * 1000L, cancel_time * 1000L);
        }
    }

    /**
     * Runs on the timer thread. The reverse ends first, so a fill arriving later no longer sends
     * the reverse order.
     */
    private void onCancelTimeout(){		//自动撤单计时器回调
        setExecuteKJFS(false);

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(m_iTradeDataId);
        // A snapshot is iterated because requestCancelEntrust runs while the shared list may
        // change from other threads.
        List<String> pending = new ArrayList<String>(wtbhList);
        // Cancels are sent only while the trade login is active and the primary order is still
        // waiting ("1"). An empty list or a filled or dead primary cancels nothing.
        if(pending.size()>0 && tradeData.mTradeLoginFlag == true && m_PrimerOrder.mWTZT.equals("1")){
            //遍历自动撤单列表中的所有委托
            PbLog.d("PbGjsKJFSManager", "WTBHSIZE:" + pending.size());
            // One cancel request goes out per tracked number, with the session's order interval
            // slept between them to limit the rate.
            for (int i = 0; i< pending.size(); ++i)
            {
                String sytWTBH = pending.get(i);
                PbLog.d("PbGjsKJFSManager", "WTBH:" + sytWTBH);
                requestCancelEntrust(m_PrimerOrder, sytWTBH);       //撤销对应的委托
                try {
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(m_iTradeDataId).m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            setExecuteKJFS(false);       //本次反手结束
        }
    }

    /**
     * Setting the field to null lets startCancelTimer and syncEntrustStatus call this whether or
     * not a timer is running.
     */
    private void stopCancelTimer() {
        if (m_timerCancel != null) {
            m_timerCancel.cancel();
        }
        m_timerCancel = null;
    }

    /**
     * （自动）请求委托列表
     */
    private void requestEntrustList()
    {
        tradePageId = PbUIManager.getInstance().getTopPageId();
        tradeSubPageId = PbUIManager.getInstance().getTopPageId();
        PbJYDataManager.getInstance().Request_DRWT(-1, tradePageId, tradeSubPageId);
    }

    /**
     * 撤销指定委托编号的在途委托
     * @param curOrder  委托信息
     * @param tmpWTBH   挂反手的委托单号
     */
    private void requestCancelEntrust(PbTradeLocalRecord curOrder, String tmpWTBH)
    {
        // Works on the cached order list from the last order-list reply, so an order missing from
        // that cache is not cancelled.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(m_iTradeDataId);

        JSONObject drwtJason = tradeData.GetDRWT();
        JSONArray drwtAry = (JSONArray) drwtJason.get("data");
        tradePageId = PbUIManager.getInstance().getTopPageId();
        tradeSubPageId = PbUIManager.getInstance().getTopPageId();

        // The record passed in is changed in place. From onCancelTimeout that is the primary
        // record, so its number, price, quantity and market take the matched row's values.
        for (int i = 0; i < drwtAry.size(); i++) {
            JSONObject drwt = (JSONObject) drwtAry.get(i);
            String wtbh = drwt.getAsString("65");
            // The code is copied before the number comparison, so at the matched row the cancel
            // request carries that row's code.
            curOrder.mStockCode = drwt.getAsString("63");
            if (wtbh.equalsIgnoreCase(tmpWTBH)) {
                String wtzt = drwt.getAsString("156");
                // Orders that are no longer pending, such as filled or already cancelled ones, are
                // left alone. The method then returns before the running flag is touched.
                if (!MarketTypeUtil.isOrderPending(wtzt)) { //非在途单，不撤
                    return;
                }
                curOrder.mWTBH = drwt.getAsString("65");
                curOrder.mWTSHJ = drwt.getAsString("160");
                curOrder.mGDZH = curOrder.mGDZH;
                curOrder.mMarketCode = drwt.getAsString("54");
                curOrder.mXWH = curOrder.mXWH;
                curOrder.mXDXW = drwt.getAsString("162");
                curOrder.mWTZTMC = drwt.getAsString("157");
                curOrder.mBiaodiCode = drwt.getAsString("121");
                curOrder.mBiaodiMC = drwt.getAsString("122");
                curOrder.mWTPrice = drwt.getAsString("129");
                curOrder.mWTSL = drwt.getAsString("130");

                // Fields kept from the record, namely account and seat, are sent along with the
                // row's number, time, market, code and seat field "162".
                PbJYDataManager.getInstance().Request_WTCD(-1, tradePageId, tradeSubPageId,
                        curOrder.mWTBH, curOrder.mWTSHJ, curOrder.mGDZH,
                        curOrder.mMarketCode, curOrder.mStockCode, curOrder.mXWH,
                        curOrder.mXDXW, null);
                break;
            }
        }
        // After a cancel is sent for a tracked number, the running flag is cleared. A number not
        // found in the cache leaves mWTBH as it was before.
        if(wtbhList.contains(curOrder.mWTBH)){
            setExecuteKJFS(false);
        }
    }

    /**
     * Sets the running flag checked by startFanshou and subscribeHQ. It is called from the UI
     * thread and from timer threads.
     */
    private void setExecuteKJFS(boolean bExecute) {
        m_bExecuteKJFS = bExecute;
    }

    /**
     * 补订阅反手相关代码
     */
    private void subscribeHQ() {
        if(m_bExecuteKJFS == false || m_PrimerOrder == null || m_SubOrder == null) {   //反手没有进行或没有反手信息
            return;
        }

        String marketCode = m_SubOrder.mMarketCode;
        String stockCode = m_SubOrder.mStockCode;
        StringBuffer contractStr = new StringBuffer();
        // Converts the reverse record's trade market and code to the quote market id and contract;
        // the contract is written into the buffer.
        int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, contractStr, null);
        String contractID = contractStr.toString();

        ArrayList<PbCodeInfo> codeInfos = new ArrayList<PbCodeInfo>();
        PbCodeInfo printCodeInfo = new PbCodeInfo((short) marketID, contractID);
        codeInfos.add(printCodeInfo);

        // Each contract becomes an object with the market id under "2" and the contract under "3".
        // The array is then wrapped under key "1" for the subscribe call.
        PbJSONArray jsonArray = new PbJSONArray();
        for (int i = 0; i < codeInfos.size(); i++) {
            PbCodeInfo codeInfo = codeInfos.get(i);
            PbJSONObject cjObject = new PbJSONObject();
            cjObject.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            cjObject.put("3", codeInfo.ContractID, false);
            jsonArray.add(cjObject.getString());
        }

        PbJSONObject object = new PbJSONObject();
        object.put("1", jsonArray.getString(), true);
        String strJSon = object.toJSONString();

        // Subscription is skipped when the quote module could not be resolved in the constructor.
        if (m_HQModule.mModuleObj != null)
            ((PbHQService) m_HQModule.mModuleObj).HQSubscribe(-1, -1, 1, strJSon);
    }

    protected void showLoadingDialog() {
        dismissLoadingDialog();
        // From here until the last pending reply, the order-timeout task treats the send as
        // unanswered.
        m_bOrderRespond = false;
        // dismissLoadingDialog nulls the field only when the dialog was showing, so a hidden
        // dialog is reused and otherwise a new non-cancelable one is built.
        if (m_loadingDialog == null) {
            m_loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(),
                    R.style.AlertDialogStyle);
            m_loadingDialog.setContentView(R.layout.pb_send_loading);
            m_loadingDialog.setCancelable(false);
        }
        m_loadingDialog.show();
        // Each send restarts the order timeout, so the timeout counts from the latest send.
        if (m_PrimerOrderTimer != null) {
            m_PrimerOrderTimer.cancel();
        }
        m_PrimerOrderTimer = null;
        m_PrimerOrderTimer = new Timer();
        // The timer fires once, after the global order timeout in seconds. The work is posted to
        // the view's thread with a 500 ms delay, so dialog changes happen there.
        m_PrimerOrderTimer.schedule(new TimerTask() {


            @Override
            public void run() {
                //委托超时未应答时通知连接结果
                if (m_OrderView != null) {
                    m_OrderView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            // Only an unanswered send ends the reverse and reports result -2000.
                            // The report uses the current session, not the stored index.
                            if (m_bOrderRespond == false) {
                                setExecuteKJFS(false);
                                int type = -2000;
                                int pageId = tradePageId;
                                int subPageId = tradeSubPageId;
                                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                                int cid = tradeData.cid;
                                // The caller's handler receives the timeout result together with
                                // the stored page ids.
                                m_OrderView.sendConnectResult(type, pageId, subPageId, cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Acts only when the dialog is showing. A dialog that was built but is hidden is kept for
     * showLoadingDialog to reuse.
     */
    protected void dismissLoadingDialog() {
        if (m_loadingDialog != null
                && m_loadingDialog.isShowing()) {
            m_loadingDialog.cancel();
            m_loadingDialog.dismiss();
            m_loadingDialog = null;
        }
    }

    /**
     * Shows a rejection message from a 6021 reply. The reverse flag has already been cleared by
     * the caller.
     */
    private void showConfirmDialog(String msg) {
        String title = "委托";

        // A new dialog is built on every call and replaces the last one, so a dialog shown earlier
        // stays open on its own.
        m_pbAlertDialog = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity())
                .create()
                .setTitle(title)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissLoadingDialog();
                                // Confirming also cancels the order-timeout timer, so no -2000
                                // result follows a rejection the user has already seen.
                                if (m_PrimerOrderTimer != null) {
                                    m_PrimerOrderTimer.cancel();
                                }
                            }
                        });

        // The check is made on the dialog just created, and that dialog cannot be showing yet, so
        // the else branch is the one that runs.
        if (m_pbAlertDialog.isShowing()) {
            m_pbAlertDialog.setMsg(msg);
        } else {
            m_pbAlertDialog.setMsg(msg).show();
        }
    }
}
