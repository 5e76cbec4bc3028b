/*
 * Runs a two-leg reverse trade and tracks it through trade replies, quote updates and two timers.
 * startReverse sends the first leg (primaryRecord) and records its request numbers. Each tracked
 * 6021 reply adds one returned entrust number to entrustNos. The last such reply marks the leg "1"
 * and arms the auto-cancel timer. Each 6019 reply runs checkEntrustsFilled, and the second leg is
 * sent once every tracked entrust is filled. Quote updates on either leg's contract can start a
 * one-shot timer that asks for the entrust list again, and the cancel timer withdraws primary
 * entrusts that are still pending after the configured number of seconds.
 */
package com.galrero.pbmobile.trade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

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
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that drives a two-leg "reverse" trade: primaryRecord is submitted first, and
 * secondaryRecord is submitted only after every primary entrust is filled. The state lives in the
 * instance fields and is shared by the handler thread and two java.util.Timer threads; only
 * entrustNos is locked.
 */
public class ReverseOrderManager {

    private static ReverseOrderManager instance = null;
    /**
     * Each leg's mWTZT carries the run state. "" or "0" means not yet sent, "1" means sent and
     * pending, "2" means every tracked entrust is filled, and "3" means an entrust reached a state
     * that is neither filled nor cancellable.
     */
    private PbTradeLocalRecord primaryRecord, secondaryRecord;
    private int sourcePageId;
    private int targetPageId;
    private AlertDialogBuilder confirmDialog;
    /**
     * Stays -1 until startReverse stores the cid, so handleMessage ignores every message until a
     * reverse has been started.
     */
    private int tradeCid = -1;
    /**
     * Delay in milliseconds from getReverseDelay; it is used as both the first delay and the
     * period of intervalTimer.
     */
    private long timerInterval = 0;
    private Timer intervalTimer = null;
    /**
     * Blocks a second startReverse and gates subscribeQuotes. It is a plain field written from the
     * handler thread and both timer threads.
     */
    private boolean reverseInProgress = false;
    private Timer delayTimer = null;
    /**
     * Entrust numbers returned for the first leg's tracked requests, removed one by one as each is
     * filled. It is locked because the cancel timer copies it on its own thread.
     */
    private ArrayList<String> entrustNos = new ArrayList<>();
    /**
     * Request numbers from the latest Request_WT batch sent with requested=true; replies are
     * matched against them so each counts once.
     */
    private ArrayList<Integer> requestNos = new ArrayList<>();
    /**
     * Filled by queryModule in the constructor; subscribeQuotes does nothing while its mModuleObj
     * is null.
     */
    private PbModuleObject hqModule = new PbModuleObject();

    private ReverseOrderManager() {
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
    }

    /**
     * The instance is created on the first call and then reused, so the records, timers and lists
     * persist between reverses.
     */
    public static ReverseOrderManager getInstance() {
        if (instance == null) {
            instance = new ReverseOrderManager();
        }
        return instance;
    }

    /**
     * Must be called before startReverse, which reads secondaryRecord's fields without a null
     * check.
     */
    public void setRecords(PbTradeLocalRecord primaryRecord, PbTradeLocalRecord secondaryRecord) {
        this.primaryRecord = primaryRecord;
        this.secondaryRecord = secondaryRecord;
    }

    public void handleMessage(Message msg) {
        // Looks up trade data by the cid stored in startReverse. A null result drops the message
        // before the quote subscription is refreshed.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeCid);
        if (tradeData == null) return;

        subscribeQuotes();

        switch (msg.what) {
            case 1000: {
                if (secondaryRecord == null || primaryRecord == null) return;
                Bundle data = msg.getData();
                if (data == null) return;
                int moduleId = data.getInt("moduleId");
                // Only replies from module 90002 whose user has login type "10" are handled;
                // anything else leaves the state untouched.
                if (moduleId != 90002) return;
                int cid = data.getInt("reservId");
                PbUser pbUser = PbJYDataManager.getInstance().getUserByCid(cid);
                if (pbUser == null) return;
                if (!pbUser.getLoginType().equals("10")) return;
                int requestNO = data.getInt("requestNO");
                int functionNo = data.getInt("functionNO");
                JSONObject jsonPack = (JSONObject) data.getSerializable("jData");
                int status = 0;
                if (jsonPack == null) return;

                if (functionNo == 6021) {
                    boolean requested = false;
                    String errCode = jsonPack.getAsString("1");
                    // requested is set only when this reply answers one of our tracked requests.
                    // Removing the number means a repeated reply is not counted twice.
                    if (requestNos.size() > 0 && requestNos.contains(requestNO)) {
                        requestNos.remove((Integer) requestNO);
                        requested = true;
                    }
                    // The code under key "1" decides success: zero or above counts as accepted, a
                    // negative value as rejected.
                    status = PbSTD.StringToInt(errCode);
                    if (status >= 0) {
                        // Asks for a fresh entrust list; its 6019 reply is what lets
                        // checkEntrustsFilled see this entrust's state.
                        queryEntrusts();
                        JSONArray list = (JSONArray) jsonPack.get("data");
                        JSONObject jsonObject = null;
                        String entrustNo = "";
                        // With no data rows, entrustNo stays empty and is still shown and added to
                        // entrustNos.
                        if (list != null && list.size() > 0
                                && (jsonObject = (JSONObject) list.get(0)) != null) {
                            entrustNo = jsonObject.getAsString("65");
                        }
                        String msgDetail = String.format("委托编号：%s", entrustNo);
                        Toast.makeText(ActivityStack.getInstance().getTopActivity(), msgDetail, Toast.LENGTH_SHORT).show();
                        if (requested == true) {
                            setReverseInProgress(true);
                            synchronized (entrustNos) {
                                entrustNos.add(entrustNo);
                            }
                            // Fires on the last outstanding reply of the batch. For example, a
                            // 25-lot order split by 10 sends three requests, and only the third
                            // accepted reply marks the leg "1" and arms the cancel timer.
                            if (requestNos.size() == 0) {
                                resetRecordState(secondaryRecord, primaryRecord);
                            }
                        }
                    } else {
                        // A rejection clears the in-progress flag only for a tracked request; the
                        // message under key "2" is shown in a dialog either way.
                        if (requested == true) {
                            setReverseInProgress(false);
                        }
                        String msgDetail = jsonPack.getAsString("2");
                        showEntrustDialog(msgDetail);
                    }
                } else if (functionNo == 6019) {
                    // The lock is held for the whole check because checkEntrustsFilled removes
                    // items from entrustNos while the cancel timer may be copying it.
                    boolean accomplished;
                    synchronized (entrustNos) {
                        accomplished = checkEntrustsFilled();
                    }
                    if (accomplished != true) return;
                    // Setting mWTZT to "1" right after sending means later 6019 replies skip this
                    // block, so the second leg is sent at most once per run. It is sent untracked,
                    // and submitOrders clears requestNos.
                    if (secondaryRecord.mWTZT.isEmpty() || secondaryRecord.mWTZT.equals("0") == true) {
                        if (secondaryRecord.mStockCode.isEmpty()) return;
                        // 第一笔委托已全部完成，提交第二笔委托并标记为委托中
                        submitOrders(secondaryRecord, false);
                        secondaryRecord.mWTZT = "1";
                        setReverseInProgress(false);
                    }
                }
            }
            break;
            case 1002: {
                if (secondaryRecord == null || primaryRecord == null) return;
                // Handles quote updates. It looks through the entrusts for one on either leg's
                // contract, and the first one whose freshly updated quote gives a positive delay
                // starts the polling timer with that period, unless one is already pending.
                JSONArray drwtList = tradeData.GetDRWT_CD();
                if (drwtList == null) return;
                // A single quote record is reused for every matching entrust.
                PbStockRecord hqRecord = new PbStockRecord();
                for (int i = 0; i < drwtList.size(); i++) {
                    JSONObject json = (JSONObject) drwtList.get(i);
                    String marketCode = json.getAsString("54");
                    String stockCode = json.getAsString("63");
                    int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(marketCode, stockCode);
                    if (marketCode.equalsIgnoreCase(primaryRecord.mMarketCode) && stockCode.equalsIgnoreCase(primaryRecord.mStockCode) ||
                            marketCode.equalsIgnoreCase(secondaryRecord.mMarketCode) && stockCode.equalsIgnoreCase(secondaryRecord.mStockCode)) {
                        // 获取行情数据
                        boolean bRet = PbHQDataManager.getInstance().getHQData_Other().getData(hqRecord, (short) hqMarket, stockCode, true);
                        if (!bRet || hqRecord.HQRecord.bNewUpdated != true) continue;
                        long delayTime = getReverseDelay(json, hqRecord);
                        if (delayTime <= 0) continue;
                        if (intervalTimer == null) {
                            timerInterval = delayTime;
                            startIntervalTimer();
                        }
                        break;
                    }
                }
            }
            break;
            default:
                ;
        }
    }

    /**
     * Returns a polling delay in milliseconds: 2000 when the first character of key 127 is
     * anything but '0' or '\0', otherwise 1000 or 0 from price checks. A null or empty key 127
     * counts as '0'. Key 117 equal to zero picks the branch that subtracts the quote from the
     * trigger price (key 129); any other value subtracts the trigger from the quote. The quote is
     * field 5 of QuoteFormatter or the average trade price.
     */
    private long getReverseDelay(JSONObject json, PbStockRecord stockRecord) {
        long delayTime = 0;
        String wtlb = json.getAsString("127");
        char wtlbC = '0';
        if (wtlb != null && wtlb.length() > 0) {
            wtlbC = wtlb.charAt(0);
        }
        if ('0' != wtlbC && wtlbC != '\0') {
            delayTime = 2000;// 轮询间隔2秒
            return delayTime;
        }

        boolean bstopWt;
        // StringToValue parses key 117, and a value of exactly zero selects the first branch.
        bstopWt = (PbSTD.StringToValue(json.getAsString("117")) == 0);
        float triggrice = PbSTD.StringToValue(json.getAsString("129"));
        float jsPrice = QuoteFormatter.getFieldValue(5, stockRecord);
        float pjPrice = (float) stockRecord.HQRecord.currentCJAveragePrice;
        float curPrice1 = 0;
        if (bstopWt) {
            // Without a first sell price of at least 1 there is no usable quote, so 0 is returned
            // and no timer starts.
            if (stockRecord.HQRecord.sellPrice[0] < 1)//卖一没收到行情时不判断反手单条件
                return 0;
            curPrice1 = triggrice - jsPrice;
            float curPrice2 = triggrice - pjPrice;
            // 0.00009 is the tolerance for float equality. For example, trigger 10.00 and field-5
            // price 9.99 give curPrice1 = 0.01, which is above the tolerance, so the delay is
            // 1000. The average price only counts when it is non-zero.
            if (curPrice1 > 0.00009f || (curPrice2 > 0.00009f && pjPrice != 0)) {
                delayTime = 1000;
            } else if (curPrice1 > -0.00009f && curPrice1 <= 0.00009f ||
                    curPrice2 > -0.00009f && curPrice2 <= 0.00009f && pjPrice != 0) {
                // When the price sits on the trigger within the tolerance, polling starts only if
                // currentCJ is positive. A price past the trigger in the other direction leaves
                // the delay at 0.
                if (stockRecord.HQRecord.currentCJ > 0) {
                    delayTime = 1000;
                } else {
                    delayTime = 0;
                }
            }
        } else {
            // This branch mirrors the first, using the first buy price as the quote check and
            // quote minus trigger as the distance.
            if (stockRecord.HQRecord.buyPrice[0] < 1)//买一没收到行情时不判断反手单条件
                return 0;
            curPrice1 = jsPrice - triggrice;
            float curPrice2 = pjPrice - triggrice;
            if (curPrice1 > 0.00009f || (curPrice2 > 0.00009f && pjPrice != 0)) {
                delayTime = 1000;
            } else if (curPrice1 > -0.00009f && curPrice1 <= 0.00009f ||
                    curPrice2 > -0.00009f && curPrice2 <= 0.00009f && pjPrice != 0) {
                if (stockRecord.HQRecord.currentCJ > 0) {
                    delayTime = 1000;
                } else {
                    delayTime = 0;
                }
            }
        }

        return delayTime;
    }

    /**
     * The caller must hold the entrustNos lock. The method returns true when the last tracked
     * number is removed, or when the leg is already "2". A leg at "3" returns false, so the second
     * leg is never sent for that run. Each entrust row is matched by number and by the first leg's
     * stock code. A filled row drops its number, a cancellable row sets "1", and any other state
     * sets "3", stops the cancel timer and clears the in-progress flag.
     */
    private boolean checkEntrustsFilled() {
        if (entrustNos.size() == 0) return false;
        if (primaryRecord.mWTZT.equals("2") == true) return true;
        if (primaryRecord.mWTZT.equals("3") == true) return false;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeCid);
        if (tradeData == null) return false;
        JSONObject jsonObject = tradeData.GetDRWT();
        if (jsonObject == null) return false;
        JSONArray list = (JSONArray) jsonObject.get("data");
        if (list == null) return false;

        for (int i = 0; i < list.size(); i++) {
            JSONObject msObject = (JSONObject) list.get(i);
            String bh = msObject.getAsString("65");
            String code = msObject.getAsString("63");
            for (int j = 0; j < entrustNos.size(); j++) {
                if (bh.equals(entrustNos.get(j)) && code.equalsIgnoreCase(primaryRecord.mStockCode)) {
                    String wtzt = msObject.getAsString("156");
                    if (MarketTypeUtil.isFilled(wtzt)) {
                        // The break right after the removal keeps the shifted indexes from being
                        // visited. For example, with tracked A and B: A filled leaves size 1, then
                        // B filled leaves size 0, so the leg becomes "2" and the method returns
                        // true.
                        entrustNos.remove(j);
                        if (entrustNos.size() == 0) {
                            primaryRecord.mWTZT = "2";
                            cancelDelayTimer();
                            return true;
                        }
                    } else if (MarketTypeUtil.isCancellable(wtzt)) {
                        primaryRecord.mWTZT = "1";
                    } else {
                        primaryRecord.mWTZT = "3";
                        cancelDelayTimer();
                        setReverseInProgress(false);
                    }
                    break;
                }

            }
        }
        return false;
    }

    /**
     * The in-progress check comes before entrustNos is cleared, so a refused call leaves the
     * current run's numbers in place. A second leg that is already sent, or that has no stock
     * code, makes the call return silently without setting the flag.
     */
    public void startReverse(int sourcePageId, int targetPageId, int cid) {
        if (reverseInProgress == true) {
            String errorInfo = "之前的快捷反手还未完成，请稍后再操作！";
            Toast.makeText(ActivityStack.getInstance().getTopActivity(), errorInfo, Toast.LENGTH_SHORT).show();
            return;
        }
        synchronized (entrustNos) {
            entrustNos.clear();
        }
        if (secondaryRecord.mWTZT.isEmpty() || secondaryRecord.mWTZT.equals("0") == true) {
            if (secondaryRecord.mStockCode.isEmpty()) return;
        } else return;
        this.sourcePageId = sourcePageId;
        this.targetPageId = targetPageId;
        // Stored before submitOrders, which reads the trade data for this cid to get the pause
        // between chunks.
        this.tradeCid = cid;
        setReverseInProgress(true);
        // Only the first leg is tracked (requested=true); its replies drive the rest of the run
        // through handleMessage.
        submitOrders(primaryRecord, true);
    }

    /**
     * Sends the record, split into chunks of the configured size when that size is between 0 and
     * the total. The total comes from record.mWTSL. For example, a total of 25 with a split of 10
     * sends 10, 10 and 5. The thread sleeps m_wtIntervalTime between chunks, so the caller's
     * thread blocks.
     */
    private void submitOrders(PbTradeLocalRecord record, boolean requested) {
        // The default of 0 disables splitting, as does any size not below the total. For example,
        // a split of 30 with a total of 25 sends one order.
        int splitNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
        // The quantity is parsed to a number and truncated to int for the split arithmetic; the
        // unsplit path sends mWTSL as given.
        int sumNum = (int) PbSTD.StringToValue(record.mWTSL);
        // Both page ids are taken from the current top page, which replaces the values stored by
        // startReverse.
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();
        if (splitNum > 0 && splitNum < sumNum) {//拆单条件判定
            if (requestNos == null) {
                requestNos = new ArrayList<>();
            }
            // Cleared before every submission, tracked or not, so only the most recent batch can
            // ever be matched.
            requestNos.clear();
            int remainNum = sumNum;
            while (remainNum > 0) {
                int usedNum = 0;
                if (remainNum > splitNum) {
                    usedNum = splitNum;
                } else {
                    usedNum = remainNum;
                }
                remainNum -= usedNum;
                String number = PbSTD.IntToString(usedNum);
                int reqNo = PbJYDataManager.getInstance().Request_WT(-1, sourcePageId, targetPageId,
                        record.mMarketCode, record.mStockCode, record.mMMLB, record.mKPBZ, number,
                        record.mWTPrice, record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType);
                if (requested == true) {
                    requestNos.add(reqNo);
                }
                try {
                    // Also sleeps after the final chunk, so the calling thread is held for one
                    // interval per chunk.
                    Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeCid).m_wtIntervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (requestNos == null) {
                requestNos = new ArrayList<>();
            }
            requestNos.clear();
            int reqNo = PbJYDataManager.getInstance().Request_WT(-1, sourcePageId, targetPageId, record.mMarketCode,
                    record.mStockCode, record.mMMLB, record.mKPBZ, record.mWTSL, record.mWTPrice,
                    record.mGDZH, record.mXWH, record.mBDFlag, record.mSJType);
            if (requested == true) {
                requestNos.add(reqNo);
            }
        }
    }

    /**
     * Works on the fields rather than its parameters. Marking the first leg "1" is the state that
     * the cancel timer's run requires before it withdraws anything.
     */
    private void resetRecordState(PbTradeLocalRecord secondaryRecord, PbTradeLocalRecord primaryRecord) {
        if (this.primaryRecord == null || this.secondaryRecord == null) return;
        this.primaryRecord.mWTZT = "1";
        scheduleCancelTimer();
    }

    /**
     * The tick cancels its own timer, so despite the fixed period each start causes exactly one
     * entrust query after timerInterval. Starting again replaces any pending timer.
     */
    private void startIntervalTimer() {
        if (timerInterval <= 0) return;
        cancelIntervalTimer();
        intervalTimer = new Timer();
        intervalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onIntervalTick();
            }
        }, timerInterval, timerInterval);
    }

    private void cancelIntervalTimer() {
        if (intervalTimer != null) {
            intervalTimer.cancel();
        }
        // Clearing the field lets the next qualifying quote update in handleMessage start a new
        // timer.
        intervalTimer = null;
    }

    private void onIntervalTick() {
        cancelIntervalTimer();
        queryEntrusts();
    }

    private void scheduleCancelTimer() {
        cancelDelayTimer();
        // The setting is in seconds, with a floor of 10. For example, a setting of 5 gives 10 s
        // and a setting of 30 gives 30 s.
        long delay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_XH", 10);
        if (delay <= 10) {
            delay = 10;
        }
        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling its own timer makes this a one-shot run on the timer thread. The
                // in-progress flag is cleared first, whatever follows.
                delayTimer.cancel();
                setReverseInProgress(false);
                ArrayList<String> pending;
                synchronized (entrustNos) {
                    // A snapshot under the lock, so cancelling can loop without holding entrustNos
                    // while it sleeps.
                    pending = new ArrayList<>(entrustNos);
                }
                if (pending.size() <= 0) return;
                boolean isTrade = PbJYDataManager.getInstance().getCurrentTradeData(tradeCid).mTradeLoginFlag;
                if (isTrade != true) return;
                // Entrusts are withdrawn only while the first leg is still "1". A leg at "2" or
                // "3" has already stopped this timer in checkEntrustsFilled.
                if (primaryRecord.mWTZT.equals("1") == true) {
                    PbLog.d("PbXhKJFSManager", "WTBHSIZE:" + pending.size());
                    for (int i = 0; i < pending.size(); i++) {
                        String bh = pending.get(i);
                        PbLog.d("PbXhKJFSManager", "WTBH:" + bh);
                        // Each pending number is withdrawn separately, with the trade interval as
                        // a pause between requests.
                        cancelEntrust(primaryRecord, bh);
                        try {
                            Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeCid).m_wtIntervalTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    setReverseInProgress(false);
                }
            }
        }, delay * 1000, delay * 1000);
    }

    /**
     * The reply comes back later as a 6019 message, which handleMessage passes to
     * checkEntrustsFilled.
     */
    private void queryEntrusts() {
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();
        PbJYDataManager.getInstance().Request_DRWT(-1, sourcePageId, targetPageId);
    }


    /**
     * Searches the current entrust list for wtbh. When the row is cancellable, the method copies
     * that row's fields into record and sends a withdrawal. A matching row that is not cancellable
     * returns at once, skipping the in-progress check below.
     */
    private void cancelEntrust(PbTradeLocalRecord record, String wtbh) {

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeCid);
        JSONObject json = tradeData.GetDRWT();
        JSONArray list = (JSONArray) json.get("data");
        sourcePageId = PbUIManager.getInstance().getTopPageId();
        targetPageId = PbUIManager.getInstance().getTopPageId();
        for (int i = 0; i < list.size(); i++) {
            JSONObject msObject = (JSONObject) list.get(i);
            String msWtbh = msObject.getAsString("65");
            record.mStockCode = msObject.getAsString("63");
            if (msWtbh.equalsIgnoreCase(wtbh)) {
                String wtzt = msObject.getAsString("156");
                if (MarketTypeUtil.isCancellable(wtzt) != true) return;
                record.mWTBH = msObject.getAsString("65");
                record.mWTSHJ = msObject.getAsString("160");
                record.mGDZH = record.mGDZH;
                record.mMarketCode = msObject.getAsString("54");
                record.mXWH = record.mXWH;
                record.mXDXW = msObject.getAsString("162");
                record.mWTZTMC = msObject.getAsString("157");
                record.mBiaodiCode = msObject.getAsString("121");
                record.mBiaodiMC = msObject.getAsString("122");
                record.mWTPrice = msObject.getAsString("129");
                record.mWTSL = msObject.getAsString("130");
                PbJYDataManager.getInstance().Request_WTCD(-1, sourcePageId, targetPageId, record.mWTBH,
                        record.mWTSHJ, record.mGDZH, record.mMarketCode, record.mStockCode,
                        record.mXWH, record.mXDXW, null);
                break;
            }
        }
        boolean tracked;
        synchronized (entrustNos) {
            // record.mWTBH holds the number copied from the matched row, or any earlier value if
            // no row matched.
            tracked = entrustNos.contains(record.mWTBH);
        }
        if (tracked) {
            setReverseInProgress(false);
        }

    }

    private void cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = null;
    }


    private void setReverseInProgress(boolean bInProgress) {
        reverseInProgress = bInProgress;
    }

    private void showEntrustDialog(String strMsg) {

        // The dialog cannot be dismissed by back or an outside touch. Its confirm button stops any
        // pending entrust-query timer.
        confirmDialog = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity()).builder().setTitle("委托")
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                cancelIntervalTimer();
                            }
                        });
        confirmDialog.setMsg(strMsg).show();

    }

    private void subscribeQuotes() {
        // Runs on every handled message, but only while a reverse is in progress.
        if (reverseInProgress != true) return;
        // 订阅第二笔委托合约的行情
        if (primaryRecord == null || secondaryRecord == null) return;
        String marketCode = secondaryRecord.mMarketCode;
        String stockCode = secondaryRecord.mStockCode;
        StringBuffer hqMarketCode = new StringBuffer();
        StringBuffer hqContractCode = new StringBuffer();
        // Converts the second leg's trade market and code into a quote market id and contract
        // code, with the code returned through hqContractCode.
        int hqMarketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode,
                hqContractCode, hqMarketCode);
        String hqCode = hqContractCode.toString();
        PbCodeInfo codeInfo = new PbCodeInfo((short) hqMarketID, hqCode);
        ArrayList<PbCodeInfo> list = new ArrayList<>();
        list.add(codeInfo);
        PbJSONArray jsonArray = new PbJSONArray();
        for (int i = 0; i < list.size(); i++) {
            PbCodeInfo info = list.get(i);
            PbJSONObject object = new PbJSONObject();
            object.put("2", PbSTD.IntToString(info.MarketID), false);
            object.put("3", info.ContractID, false);
            jsonArray.add(object.getString());
        }
        PbJSONObject object = new PbJSONObject();
        // Builds {"1": [ {"2": market id, "3": contract code} ]} with one entry, for the second
        // leg's contract.
        object.put("1", jsonArray.getString(), true);
        String strJason = object.toJSONString();

        if (hqModule.mModuleObj == null) {
            return;
        }
        ((PbHQService) hqModule.mModuleObj).HQSubscribe(-1, -1, 1, strJason);
    }


}
