/*
 * Runs a two-leg quick reverse as a process-wide singleton. startReverse submits the primary
 * record's order, possibly split into chunks, and replies matched by request number yield order
 * numbers that are tracked in orderNumbers. Order-list replies are checked until every tracked
 * primary order is filled, and then the secondary record's order is submitted once. Around this, a
 * cancel timer withdraws primary orders still pending after a configured number of seconds, a
 * timeout treats a missing submit reply as a dropped connection, and quote updates on pending
 * orders schedule an order-list refresh. The records, the progress flag and both lists are shared
 * between handleMessage and several Timer threads, and setRecords must be called before
 * startReverse.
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
 * 快捷反手管理器
 */
public class QuickReverseManager {

    /**
     * Created on the first getInstance call and kept afterwards, so all state below carries over
     * from one reverse to the next.
     */
    private static QuickReverseManager instance;

    /**
     * Submitted first; its mWTZT moves through "1" (pending), "2" (all filled) and "3" (stopped).
     */
    private PbTradeLocalRecord primaryRecord;
    /**
     * Submitted only after the primary is filled. An mWTZT that is empty or "0" means it has not
     * been sent yet.
     */
    private PbTradeLocalRecord secondaryRecord;

    /**
     * Stays at -1 until startReverse stores the caller's index; every getCurrentTradeData lookup
     * here uses it.
     */
    private int tradeDataIndex = -1;
    private int sourcePageId;
    private int targetPageId;

    private Timer refreshTimer = null;
    /**
     * Taken from calcTriggerDelay when a quote update starts the refresh timer.
     */
    private long refreshIntervalMs = 0;

    /**
     * While true, startReverse refuses to start. Set on start and on a matched submit reply;
     * cleared on an error reply, on the secondary's submission, when an order is no longer
     * cancelable, by the cancel pass and on timeout.
     */
    private boolean reverseInProgress = false;

    private Timer cancelTimer = null;

    /**
     * False from showLoading until every saved request has been answered; the timeout callback
     * checks it.
     */
    private boolean replyReceived = true;
    private Dialog loadingDialog;
    private TradeLoginHandler loginHandler;

    private Timer timeoutTimer = null;
    private AlertDialogBuilder confirmDialog;

    /**
     * Synchronized because the cancel timer thread copies it while the message handler removes
     * filled entries.
     */
    private List<String> orderNumbers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds the request numbers returned by Request_WT for primary submissions only; submit
     * replies are matched against it.
     */
    private ArrayList<Integer> requestIds = new ArrayList<>();

    private PbModuleObject hqModule = new PbModuleObject();

    private QuickReverseManager() {
        // Looked up once; mModuleObj may stay null, and subscribeQuote checks for that.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
    }

    public static QuickReverseManager getInstance() {
        if (instance == null) {
            instance = new QuickReverseManager();
        }
        return instance;
    }

    public void setRecords(PbTradeLocalRecord primary, PbTradeLocalRecord secondary) {
        this.primaryRecord = primary;
        this.secondaryRecord = secondary;
    }

    /**
     * Does nothing until trade data exists for tradeDataIndex. Each accepted message first
     * re-subscribes the secondary's quote while a reverse is running.
     */
    public void handleMessage(Message msg) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
        if (tradeData == null) {
            return;
        }

        subscribeQuote();

        switch (msg.what) {
            // Only replies from module 90002 for a user whose login type is "6" are handled;
            // anything else is dropped.
            case 1000:
                if (secondaryRecord == null || primaryRecord == null) {
                    break;
                }

                Bundle data = msg.getData();
                if (data == null) {
                    break;
                }

                int moduleId = data.getInt("moduleId");
                if (moduleId != 90002) {
                    break;
                }

                int reservId = data.getInt("reservId");
                PbUser user = PbJYDataManager.getInstance().getUserByCid(reservId);

                if (user == null || !user.getLoginType().equals("6")) {
                    break;
                }

                int requestNo = data.getInt("requestNO");
                int functionId = data.getInt("functionNO");

                JSONObject jData = (JSONObject) data.getSerializable("jData");
                if (jData == null) {
                    break;
                }

                // Removing the request number and then checking for an empty list means
                // replyReceived turns true only after every chunk has been answered. For example,
                // with three chunks the first two replies leave it false.
                if (functionId == 6021) {
                    boolean submitted = false;
                    if (requestIds.size() > 0 && requestIds.contains(requestNo)) {
                        requestIds.remove((Integer) requestNo);
                        submitted = true;
                    }

                    if (requestIds.size() == 0) {
                        replyReceived = true;
                    }

                    dismissLoading();

                    // A negative field "1" ends the reverse and shows field "2" in a dialog.
                    int result = PbSTD.StringToInt(jData.getAsString("1"));
                    if (result < 0) {
                        setInProgress(false);
                        showConfirmDialog(jData.getAsString("2"));
                        break;
                    }

                    // Asks for a fresh order list through Request_DRWT so the primary's fill state
                    // can be re-checked.
                    requestOrderList();

                    JSONArray orders = (JSONArray) jData.get("data");
                    // Stays empty when the reply has no data rows, and the empty number is still
                    // tracked below.
                    String wtbh = "";
                    if (orders != null && orders.size() > 0) {
                        JSONObject order = (JSONObject)orders.get(0);
                        if (order != null) {
                            wtbh = order.getAsString("65");
                        }
                    }
                    String msgText = String.format("委托编号：%s", wtbh);
                    Toast.makeText(ActivityStack.getInstance().getTopActivity(), msgText, Toast.LENGTH_SHORT).show();
                    // Only replies matched to saved primary requests are tracked. Replies to the
                    // secondary's order, which saves no ids, just show the toast. When the last
                    // chunk is answered, the primary is marked pending and the cancel timer is
                    // armed.
                    if (submitted) {
                        setInProgress(true);
                        orderNumbers.add(wtbh);
                        if (requestIds.size() == 0) {
                            markRecordPending(secondaryRecord, primaryRecord);
                        }
                    }
                }
                else if (functionId == 6019) {
                    // Setting the secondary's mWTZT to "1" right after submitting makes later
                    // order-list replies skip it, so it is sent at most once per reverse.
                    if (refreshOrderStatus()) {
                        if (secondaryRecord.mWTZT.isEmpty() || secondaryRecord.mWTZT.equals("0")) {
                            if (!secondaryRecord.mStockCode.isEmpty()) {
                                submitOrders(secondaryRecord, false);
                                secondaryRecord.mWTZT = "1";
                                setInProgress(false);
                            }
                        }
                    }
                }
                break;

            case 1002:
                if (secondaryRecord == null || primaryRecord == null) {
                    break;
                }

                // Scans the cancelable-order list for entries on either leg's market and code
                // whose quote has just been updated.
                JSONArray wtData = tradeData.GetDRWT_CD();
                if (wtData == null) {
                    break;
                }

                PbStockRecord stockRecord = new PbStockRecord();
                for (int i = 0; i < wtData.size(); i++) {
                    JSONObject order = (JSONObject) wtData.get(i);
                    String marketCode = order.getAsString("54");
                    String stockCode = order.getAsString("63");

                    int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(marketCode, stockCode);

                    boolean shouldUpdate = (marketCode.equalsIgnoreCase(primaryRecord.mMarketCode) && stockCode.equalsIgnoreCase(primaryRecord.mStockCode))
                            || (marketCode.equalsIgnoreCase(secondaryRecord.mMarketCode) && stockCode.equalsIgnoreCase(secondaryRecord.mStockCode));

                    if (shouldUpdate
                            && PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) hqMarket, stockCode, true)
                            && stockRecord.HQRecord.bNewUpdated) {
                        long interval = calcTriggerDelay(order, stockRecord);
                        if (interval > 0)
                        {
                            // A pending refresh is left to fire; it is not restarted by every
                            // quote update.
                            if (refreshTimer == null) {
                                refreshIntervalMs = interval;
                                startRefreshTimer();
                            }
                            // This break leaves only the for loop, so the first order that yields
                            // a positive delay ends the scan and the break after the loop then
                            // leaves the switch.
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns the wait in milliseconds before refreshing the order list, where 0 means no refresh.
     * A non-'0' first character in field "127" gives 2000 at once. Otherwise prices are compared
     * with a tolerance of ±9e-05. For example, a buy limit of 3.50 against a latest price of 3.40
     * gives buyDiff 0.10, which returns 1000.
     */
    private long calcTriggerDelay(JSONObject order, PbStockRecord record) {
        long delay = 0;
        String zhlb = order.getAsString("127");
        char flag = '0';
        if (zhlb != null && zhlb.length() > 0) {
            flag = zhlb.charAt(0);
        }

        if ('0' != flag && flag != '\0') {
            return 2000L;
        }

        // The order is treated as a buy when field "117" parses to 0; every other value takes the
        // sell branch.
        boolean buyOrder = PbSTD.StringToValue(order.getAsString("117")) == 0;
        float priceLimit = PbSTD.StringToValue(order.getAsString("129"));
        float currentPrice = QuoteFormatter.getFieldValue(5, record);
        float cjPrice = (float) record.HQRecord.currentCJAveragePrice;

        if (buyOrder) {
            // A best opposite price below 1 is taken as having no usable quote, so no refresh is
            // scheduled.
            if (record.HQRecord.sellPrice[0] < 1) {
                return 0;
            }
            float buyDiff = priceLimit - currentPrice;
            float avgDiff = priceLimit - cjPrice;
            // The check against the average traded price is skipped when that price is 0.
            if (buyDiff > 9e-05F || (avgDiff > 9e-05F && cjPrice != 0)) {
                return 1000L;
            } else if ((buyDiff <= 9e-05F && buyDiff > -9e-05F)
                    || (avgDiff <= 9e-05F && avgDiff > -9e-05F && cjPrice != 0)
                    ) {
                return record.HQRecord.currentCJ > 0 ? 1000L : 0;
            }
        } else {
            if (record.HQRecord.buyPrice[0] < 1) {
                return 0;
            }
            float sellDiff = currentPrice - priceLimit;
            float avgDiff = cjPrice - priceLimit;
            if (sellDiff > 9e-05F || (avgDiff > 9e-05F && cjPrice != 0)) {
                return 1000L;
            } else if ((sellDiff <= 9e-05F && sellDiff > -9e-05F)
                    || (avgDiff <= 9e-05F && avgDiff > -9e-05F && cjPrice != 0)
                    ) {
                return record.HQRecord.currentCJ > 0 ? 1000L : 0;
            }
        }
        return delay;
    }

    /**
     * Returns true only at the moment the last tracked primary order is seen filled. State "2"
     * (all filled) also allows submission. State "3" (an order is no longer cancelable, e.g.
     * cancelled) blocks the secondary and ends the reverse.
     */
    private boolean refreshOrderStatus() {
        boolean canSubmit = false;
        // With nothing tracked, for example before any submit reply or after the last fill, it
        // always returns false.
        if (orderNumbers.size() == 0) {
            return canSubmit;
        }
        // Once the primary is "2", every later call returns true; the secondary's own state keeps
        // it from being submitted twice.
        if (primaryRecord.mWTZT.equals("2")) {
            canSubmit = true;
        } else if (primaryRecord.mWTZT.equals("3")) {
            canSubmit = false;
        } else {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
            if (tradeData != null) {
                JSONObject drwt = tradeData.GetDRWT();
                if (drwt != null) {
                    JSONArray wtData = (JSONArray)drwt.get("data");
                    if (wtData != null) {
                        for (int i = 0; i < wtData.size(); i++) {
                            JSONObject order = (JSONObject) wtData.get(i);
                            String wtbh = order.getAsString("65");
                            String code = order.getAsString("63");
                            for (int j = 0; j < orderNumbers.size(); j++) {
                                // Only entries whose number is tracked and whose code matches the
                                // primary's are considered. The break after a match also keeps
                                // remove(j) from skipping the next list index.
                                if (wtbh.equals(orderNumbers.get(j)) && code.equalsIgnoreCase(primaryRecord.mStockCode)) {
                                    String wtzt = order.getAsString("156");
                                    if (MarketTypeUtil.isOrderFilled(wtzt)) {
                                        orderNumbers.remove(j);
                                        if (orderNumbers.size() == 0) {
                                            primaryRecord.mWTZT = "2";
                                            stopCancelTimer();
                                            return true;
                                        }
                                    } else if (!MarketTypeUtil.isCancelable(wtzt)) {
                                        primaryRecord.mWTZT = "3";
                                        canSubmit = false;
                                        stopCancelTimer();
                                        setInProgress(false);
                                    } else {
                                        primaryRecord.mWTZT = "1";
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        }
        return canSubmit;
    }

    /**
     * The handler is stored even when the call is refused. The reverse starts only if the
     * secondary has not been sent and has a code; otherwise the call silently does nothing. Both
     * records must already be set.
     */
    public void startReverse(int sourcePage, int targetPage, int tradeDataIndex, TradeLoginHandler loginHandler) {
        this.loginHandler = loginHandler;
        if (reverseInProgress) {
            Toast.makeText(ActivityStack.getInstance().getTopActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
        } else {
            orderNumbers.clear();
            if (secondaryRecord.mWTZT.isEmpty() || secondaryRecord.mWTZT.equals("0")) {
                if (!secondaryRecord.mStockCode.isEmpty()) {
                    this.sourcePageId = sourcePage;
                    this.targetPageId = targetPage;
                    this.tradeDataIndex = tradeDataIndex;
                    reverseInProgress = true;
                    submitOrders(primaryRecord, true);
                }
            }
        }
    }

    /**
     * The chunk size comes from "DEFAULT_CHAIDAN_NUM_QQ" (default 0), and splitting happens only
     * when it is positive and below the secondary's mWTSL. For example, mWTSL 25 with a size of 10
     * sends 10, 10 and 5. Without splitting, orderRecord's own mWTSL is sent whole. requestIds is
     * cleared on every call.
     */
    private void submitOrders(PbTradeLocalRecord orderRecord, boolean saveId) {
        int chaidanQty = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
        int wtsl = (int) PbSTD.StringToValue(secondaryRecord.mWTSL);

        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();

        if (chaidanQty > 0 && chaidanQty < wtsl) {
            if (requestIds == null) {
                requestIds = new ArrayList<Integer>();
            }
            requestIds.clear();

            while (wtsl > 0) {
                int count = wtsl > chaidanQty ? chaidanQty :wtsl;
                wtsl -= count;
                String strWTSL = PbSTD.IntToString(count);
                int requestNo = PbJYDataManager.getInstance().Request_WT(-1, sourcePageId, targetPageId
                        , orderRecord.mMarketCode, orderRecord.mStockCode, orderRecord.mMMLB
                        , orderRecord.mKPBZ, strWTSL, orderRecord.mWTPrice, orderRecord.mGDZH
                        , orderRecord.mXWH, orderRecord.mBDFlag, orderRecord.mSJType);
                if (saveId) {
                    requestIds.add(requestNo);
                }
                try {
                    // Waits m_wtIntervalTime on the calling thread between chunks.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex).m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Shown only after every chunk has been sent; this also re-arms the reply timeout.
            showLoading();
        }
        else {
            if (requestIds == null) {
                requestIds = new ArrayList<Integer>();
            }
            requestIds.clear();
            int requestNo = PbJYDataManager.getInstance().Request_WT(-1, sourcePageId, targetPageId
                    , orderRecord.mMarketCode, orderRecord.mStockCode, orderRecord.mMMLB
                    , orderRecord.mKPBZ, orderRecord.mWTSL, orderRecord.mWTPrice, orderRecord.mGDZH
                    , orderRecord.mXWH, orderRecord.mBDFlag, orderRecord.mSJType);
            if (saveId) {
                requestIds.add(requestNo);
            }
            showLoading();
        }
    }


    /**
     * Acts only on the fields, and only when both records are set.
     */
    private void markRecordPending(PbTradeLocalRecord primary, PbTradeLocalRecord secondary) {
        if (primaryRecord != null && secondaryRecord != null) {
            primaryRecord.mWTZT = "1";
            startCancelTimer();
        }
    }

    /**
     * Scheduled as repeating, but onRefreshTick cancels it on its first run. The result is one
     * order-list request per start, after which refreshTimer is null again so a later quote update
     * can start another.
     */
    private void startRefreshTimer() {
        if (refreshIntervalMs > 0) {
            stopRefreshTimer();
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onRefreshTick();
                }
            }, refreshIntervalMs, refreshIntervalMs);
        }
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
    }

    private void onRefreshTick() {
        stopRefreshTimer();
        requestOrderList();
    }

    private void startCancelTimer() {
        stopCancelTimer();
        // The value is in seconds, read from "KJFS_ZDCD_TIME_QQ" with a default of 10; zero or a
        // negative value disables automatic cancelling.
        long delay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", 10);
        if (delay > 0) {
            cancelTimer = new Timer();
            cancelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling its own timer on the first run turns the repeating schedule into
                    // a single pass.
                    cancelTimer.cancel();
                    setInProgress(false);
                    // The cancel pass runs only while still logged in and while the primary is
                    // pending ("1"). It works on a copy, as the handler thread removes filled
                    // orders from the list meanwhile.
                    List<String> pending = new ArrayList<>(orderNumbers);
                    if (pending.size() > 0 && PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex).mTradeLoginFlag
                            && primaryRecord.mWTZT.equals("1")) {

                        PbLog.d("PbKJFSManager", "WTBHSIZE:" + pending.size());
                        for (int i=0; i<pending.size(); ++i) {
                            String wtbh = pending.get(i);
                            PbLog.d("PbKJFSManager", "WTBH:" + wtbh);

                            cancelOrderByNumber(primaryRecord, wtbh);
                            try {
                                // Waits m_wtIntervalTime between cancel requests.
                                Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex).m_wtIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        setInProgress(false);
                    }
                }
            }, delay * 1000, delay * 1000);
        }
    }

    private void requestOrderList() {
        // The page ids are taken from the top page at request time, so the reply is routed to
        // whichever page is showing.
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();
        PbJYDataManager.getInstance().Request_DRWT(-1, sourcePageId, targetPageId);
    }

    /**
     * Finds the tracked number in the current day-order list, copies that entry's fields into the
     * given record and sends Request_WTCD. It returns without sending when the entry is no longer
     * cancelable.
     */
    private void cancelOrderByNumber(PbTradeLocalRecord pbXDKJRecord, String wtbh) {
        JSONObject jDrwt = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex).GetDRWT();
        JSONArray list = (JSONArray) jDrwt.get("data");
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = (JSONObject) list.get(i);
            String wtbhStr = item.getAsString("65");
            pbXDKJRecord.mStockCode = item.getAsString("63");
            if (wtbhStr.equalsIgnoreCase(wtbh)) {
                String status = item.getAsString("156");
                if (!MarketTypeUtil.isCancelable(status)) {
                    return;
                }
                pbXDKJRecord.mWTBH = item
                        .getAsString("65");
                pbXDKJRecord.mWTSHJ = item
                        .getAsString("160");
                pbXDKJRecord.mGDZH = pbXDKJRecord.mGDZH;
                pbXDKJRecord.mMarketCode = item
                        .getAsString("54");
                pbXDKJRecord.mXWH = pbXDKJRecord.mXWH;
                pbXDKJRecord.mXDXW = item.getAsString("162");
                pbXDKJRecord.mWTZTMC = item
                        .getAsString("157");
                pbXDKJRecord.mBiaodiCode = item
                        .getAsString("121");
                pbXDKJRecord.mBiaodiMC = item
                        .getAsString("122");
                pbXDKJRecord.mWTPrice = item
                        .getAsString("129");
                pbXDKJRecord.mWTSL = item.getAsString("130");

                PbJYDataManager.getInstance().Request_WTCD(-1
                        , sourcePageId, targetPageId, pbXDKJRecord.mWTBH, pbXDKJRecord.mWTSHJ
                        , pbXDKJRecord.mGDZH, pbXDKJRecord.mMarketCode, pbXDKJRecord.mStockCode
                        , pbXDKJRecord.mXWH, pbXDKJRecord.mXDXW, null);
                break;
            }
        }

        // Once a cancel has been sent for a tracked order, the reverse is no longer counted as
        // running.
        if (orderNumbers.contains(pbXDKJRecord.mWTBH)) {
            reverseInProgress = false;
        }
    }

    private void stopCancelTimer() {
        if (cancelTimer != null) {
            cancelTimer.cancel();
        }
        cancelTimer = null;
    }


    private void setInProgress(boolean inProgress) {
        this.reverseInProgress = inProgress;
    }

    /**
     * The dialog cannot be dismissed by touch. Its confirm button hides the loading dialog and
     * stops any pending reply timeout.
     */
    private void showConfirmDialog(String message) {
        confirmDialog = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity()).builder().setTitle("委托").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissLoading();
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                    }
                });
        if (confirmDialog.isShowing()) {
            confirmDialog.setMsg(message);
        } else {
            confirmDialog.setMsg(message).show();
        }
    }


    /**
     * Subscribes only the secondary leg, converting its trade market and code to quote form. The
     * request is sent as {"1": [{"2": market, "3": code}]} and only if the quote service was
     * found.
     */
    private void subscribeQuote() {
        if (reverseInProgress && primaryRecord != null && secondaryRecord != null) {
            String marketId = secondaryRecord.mMarketCode;
            String code = secondaryRecord.mStockCode;
            StringBuffer stockCode = new StringBuffer();
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketId, code, stockCode, null);

            PbCodeInfo info = new PbCodeInfo((short)hqMarket, stockCode.toString());
            ArrayList<PbCodeInfo> codeList = new ArrayList<PbCodeInfo>();
            codeList.add(info);

            PbJSONArray jArray = new PbJSONArray();
            for (int i = 0; i < codeList.size(); i++) {
                PbCodeInfo codeInfo = codeList.get(i);

                PbJSONObject jStock = new PbJSONObject();
                jStock.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
                jStock.put("3", codeInfo.ContractID, false);
                jArray.add(jStock.getString());
            }

            PbJSONObject jParam = new PbJSONObject();
            jParam.put("1", jArray.getString(), true);
            String subStr = jParam.toJSONString();
            if (hqModule.mModuleObj != null) {
                ((PbHQService) hqModule.mModuleObj).HQSubscribe(-1, -1, 1,
                        subStr);
            }
        }
    }

    /**
     * 显示等待加载框
     */
    protected void showLoading() {
        // Any dialog already showing is removed first. Cancelling the previous timeout means only
        // the latest submission can time out, after getWtTimeout() seconds.
        dismissLoading();

        replyReceived = false;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(ActivityStack.getInstance().getTopActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_send_loading);
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loginHandler != null)
                {
                    // Posts to the login handler's thread with a 500 ms delay so the dialog and
                    // the disconnect report run there instead of on the timer thread.
                    loginHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            /*超时未收到委托应答，走掉线处理*/
                            if (!replyReceived) {
                                setInProgress(false);
                                loginHandler.sendConnectResult(-2000, sourcePageId, targetPageId, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    }, 500);
                }
            }
        }, PbGlobalData.getInstance().getWtTimeout()
                * 1000);
    }

    /**
     * Clearing the reference makes the next showLoading build a new dialog on whichever activity
     * is then on top.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
