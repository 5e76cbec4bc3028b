/*
 * Fires after scheduleRetry's delay and passes the entrust record and the millisecond interval to
 * OrderRetryManager.submitRetry.
 */
package com.galrero.pbmobile.trade.quick;

import com.galrero.pbmobile.stockdetail.EntrustNum;

public class RetryTask implements Runnable {

    private final EntrustNum stockRecord;
    private final int interval;
    public RetryTask(EntrustNum stockRecord, int interval) {
        this.stockRecord = stockRecord;
        this.interval  =  interval;
    }

    @Override
    public void run() {OrderRetryManager.getInstance().submitRetry(stockRecord,interval);
    }
}
