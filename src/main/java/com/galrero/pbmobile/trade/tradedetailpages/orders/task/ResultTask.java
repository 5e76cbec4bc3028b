/*
 * Base for work that reports to a TradeDataDispatcher. run calls process on the stored data and
 * ignores its int result. It then sends a message whose what comes from getWhat and whose obj
 * comes from getResult, which subclasses may override. With a null dispatcher the work still runs
 * but nothing is sent.
 */
package com.galrero.pbmobile.trade.tradedetailpages.orders.task;

import android.os.Message;

import com.galrero.pbmobile.trade.tradedetailpages.util.TradeDataDispatcher;

public abstract class ResultTask<T> implements Runnable {

    T data;
    private final TradeDataDispatcher dispatcher;

    public ResultTask(TradeDataDispatcher dispatcher, T data) {
        this.dispatcher = dispatcher;
        this.data = data;
    }

    @Override
    public void run() {
        process(data);
        sendResult();
    }

    protected abstract int process(T time);

    protected void sendResult() {
        if (dispatcher != null) {
            Message message = dispatcher.obtainMessage();
            message.what = getWhat();
            message.obj = getResult();
            message.sendToTarget();
        }
    }

    public int getWhat() {
        return -555;
    }

    public Object getResult() {
        return null;
    }
}
