/*
 * Singleton that, after a per-market delay, finds an entrust record by its number in the trade
 * data's DRWT result and, when MarketTypeUtil.isCancelableStatus accepts that record's status,
 * sends Request_WTCD for it. scheduleRetry waits on the scheduled pool, then RetryTask calls
 * submitRetry. submitRetry queues the lookup and then a sleep of the account's interval on one
 * single-thread executor, so each retry's lookup is followed by that pause before the next one
 * starts. Delays come from preferences, which loadDelayConfig reads into a static map keyed by
 * login-type code. setParams has to run first, because cid and wtType feed both the request and
 * startPolling. The deprecated startPolling instead walks QuickTradeManager.pendingRecords on its
 * own thread in 500 ms ticks.
 */
package com.galrero.pbmobile.trade.quick;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.stockdetail.EntrustNum;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.format.MarketTypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OrderRetryManager {
    /**
     * Runs only the endless loop started by startPolling.
     */
    private final ExecutorService pollExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the delayed RetryTask timers; when one fires it only enqueues work on taskExecutor, so
     * the real work stays serialized.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(25);
    /**
     * Single thread: a lookup and the sleep queued after it finish before the next queued lookup
     * starts, which is what spaces retries apart.
     */
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by setParams; used by startPolling's DRWT request and passed as the second cid argument
     * of Request_WTCD.
     */
    private int cid;
    /**
     * Static and shared; maps a login-type code to a delay in seconds, with entries only for codes
     * loadDelayConfig found supported.
     */
    private static HashMap<String, Integer> delayMap;
    private static volatile OrderRetryManager instance;

    private OrderRetryManager() {
        loadDelayConfig();
    }

    /**
     * Returns silently when the record is null, its code has no cid, or that cid's trade data is
     * missing or not logged in; only the first cid is used. The delay is in seconds, and the
     * interval is handed on as milliseconds to DelayTask. Example: delay 10 and m_wtIntervalTime
     * 300 mean the lookup runs after about 10 s, and the next queued retry waits at least 300 ms
     * more.
     */
    public void scheduleRetry(EntrustNum entrustNum) {
        if (entrustNum == null) return;
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(entrustNum.entrustCode);
        if (cidArray == null || cidArray.size() < 1) return;
        int cid = cidArray.get(0);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null || !tradeData.mTradeLoginFlag) return;

        int delay = delayMap.get(entrustNum.entrustCode);
        int intervalTime = tradeData.m_wtIntervalTime;
        scheduler.schedule(new RetryTask(entrustNum, intervalTime), delay, TimeUnit.SECONDS);
    }

    /**
     * The order matters: the lookup is queued before its pause, so the pause follows the request
     * it separates from the next one.
     */
    void submitRetry(final EntrustNum entrustNum, final int intervalTime) {
        taskExecutor.execute(new ScheduleTask(entrustNum));
        taskExecutor.execute(new DelayTask(intervalTime));
    }

    private static class ScheduleTask implements Runnable {
        EntrustNum entrustNum;

        ScheduleTask(EntrustNum entrustNum) {
            this.entrustNum = entrustNum;
        }

        @Override
        public void run() {
            OrderRetryManager.getInstance().placeOrderFromDrwt(entrustNum.entrustCode, entrustNum.entrustNo);
        }
    }

    /**
     * The sleep blocks the single task thread; an interrupt is printed and simply ends the pause
     * early.
     */
    private static class DelayTask implements Runnable {
        long delayMillis;

        DelayTask(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private Runnable pollTask;
    /**
     * Returns this so that calls can be chained, e.g. getInstance().setParams(cid,
     * wtType).startPolling().
     */
    public OrderRetryManager setParams(int cid, int wtType) {
        this.cid = cid;
        this.wtType = wtType;
        return this;
    }
    private int wtType;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the local copy means the common path reads the volatile field only once.
     */
    public static OrderRetryManager getInstance() {
        OrderRetryManager localRef = instance;
        if (localRef == null) {
            synchronized (OrderRetryManager.class) {
                localRef = instance;
                if (localRef == null) {
                    instance = localRef = new OrderRetryManager();
                }
            }
        }
        return localRef;
    }

    /**
     * Each of the four codes gets an entry only when isTradeSupport accepts it, defaulting to 10 s
     * if no preference is stored. Calling this again overwrites existing entries but keeps entries
     * for codes that are no longer supported.
     */
    public void loadDelayConfig() {
        if (delayMap == null) {
            delayMap = new HashMap<>();
        }

        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            int delay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", 10);
            delayMap.put("8", delay);
        }
        if (PbGlobalData.getInstance().isTradeSupport("7")) {
            int delay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", 10);
            delayMap.put("7", delay);
        }
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            int delay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", 10);
            delayMap.put("6", delay);
        }
        if (PbGlobalData.getInstance().isTradeSupport("10")) {
            int delay = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", 10);
            delayMap.put("10", delay);
        }
    }

    @Deprecated
    public void startPolling() {
        // Requests DRWT up front so that GetDRWT has data when placeOrderFromDrwt later reads it.
        PbJYDataManager.getInstance().requestDRWT(cid, wtType);

        // The null check lets each instance start only one polling loop, and that loop never
        // exits.
        if (pollTask == null) {
            pollTask = new Runnable() {
                int delaySeconds = 10;

                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        List<EntrustNum> items = QuickTradeManager.getInstance().pendingRecords;
                        ListIterator<EntrustNum> itor = items.listIterator();
                        while (itor.hasNext()) {
                            EntrustNum entrustNum = itor.next();
                            ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(entrustNum.entrustCode);
                            if (cidArray == null || cidArray.size() < 1) continue;
                            int cid = cidArray.get(0);
                            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                            if (tradeData == null || !tradeData.mTradeLoginFlag) continue;
                            // The delay is looked up again for each record, because records of
                            // different login types share the list.
                            delaySeconds = delayMap.get(entrustNum.entrustCode);

                            // time counts 500 ms ticks, so the threshold delaySeconds * 2 is
                            // roughly delaySeconds seconds. With a delay of 10 the record is
                            // handled on its 20th tick, about 10 s. The tick is counted even when
                            // the delay is 0 or negative, but such a record never fires and stays
                            // in the list.
                            if (++entrustNum.time >= delaySeconds * 2
                                    && delaySeconds > 0) {
                                // Unselected records still reach the threshold and are removed
                                // without any request.
                                if (entrustNum.selected) {
                                    OrderRetryManager.this.placeOrderFromDrwt(entrustNum.entrustCode,
                                            entrustNum.entrustNo);
                                    try {
                                        // This sleep blocks the loop thread, so the ticks of all
                                        // other records are delayed by the interval too.
                                        Thread.sleep(tradeData.m_wtIntervalTime);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 写时复制列表的迭代器基于快照，删除后继续向后遍历即可
                                items.remove(entrustNum);
                            }
                        }
                    }
                }
            };
            pollExecutor.execute(pollTask);
        }
    }

    /**
     * Uses the first cid for the login type to get its trade data, then scans the DRWT rows for
     * field "65" matching entrustNo (case-insensitive). The first match ends the search whether or
     * not a request was sent, and when nothing matches, nothing happens.
     */
    void placeOrderFromDrwt(String entrustCode, String entrustNo) {
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(entrustCode);
        if (cidArray.size() < 1) return;
        int cid = cidArray.get(0);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData != null) {
            JSONObject result = tradeData.GetDRWT();
            if (result == null) return;
            JSONArray dataArray = (JSONArray) result.get("data");
            if (dataArray == null) return;
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject dataJSON = (JSONObject) dataArray.get(i);
                String entrustNo1 = dataJSON.getAsString("65");
                PbTradeLocalRecord trade = new PbTradeLocalRecord();
                trade.mStockCode = dataJSON.getAsString("63");
                if (entrustNo1.equalsIgnoreCase(entrustNo)) {
                    String WTZT = dataJSON.getAsString("156");
                    if (MarketTypeUtil.isCancelableStatus(WTZT)) {
                        trade.mMarketCode = dataJSON.getAsString("54");
                        String gdzh = tradeData.GetGDZHFromMarket(trade.mMarketCode);
                        String xwh = tradeData.GetXWHFromMarket(trade.mMarketCode);
                        trade.mWTBH = dataJSON.getAsString("65");
                        trade.mWTSHJ = dataJSON.getAsString("160");
                        trade.mGDZH = gdzh;
                        trade.mXWH = xwh;
                        trade.mXDXW = dataJSON.getAsString("162");
                        trade.mWTZT = dataJSON.getAsString("156");
                        trade.mWTZTMC = dataJSON.getAsString("157");
                        trade.mBiaodiCode = dataJSON.getAsString("121");
                        trade.mBiaodiMC = dataJSON.getAsString("122");
                        trade.mWTPrice = dataJSON.getAsString("129");
                        trade.mWTSL = dataJSON.getAsString("130");
                        String jyzhmc = dataJSON.getAsString("44");
                        // The first cid comes from the record's login type; the second cid and
                        // wtType come from setParams.
                        PbJYDataManager.getInstance().Request_WTCD(cid,
                                this.cid, wtType, trade.mWTBH, trade.mWTSHJ,
                                trade.mGDZH, trade.mMarketCode,
                                trade.mStockCode, trade.mXWH,
                                trade.mXDXW, jyzhmc);
                    }
                    return;
                }
            }
        }
    }
}
