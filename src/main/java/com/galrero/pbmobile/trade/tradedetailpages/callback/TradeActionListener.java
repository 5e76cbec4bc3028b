package com.galrero.pbmobile.trade.tradedetailpages.callback;

import pbjson.core.model.PbJsonObject;

import android.os.Bundle;
import android.os.Message;

/**
 * Callbacks for trade responses; each carries the market, usage, side, type and duration the
 * request was made with.
 */
public interface TradeActionListener {

    void onSubmit(PbJsonObject responseJson,
                  int marketId, int usage,int side,int type,int duration);
    void onSubmitBundle(Bundle data,PbJsonObject requestJson,
                  int marketId, int usage,int side,int type,int duration);

    void onSubmitMessage(Message msg,PbJsonObject requestJson,
                         int marketId, int usage,int side,int type,int duration);

    void onCancel(PbJsonObject responseJson,
                  int marketId, int usage,int side,int type,int duration);

    void onModify(PbJsonObject responseJson,
                  int marketId, int usage,int side,int type,int duration);

    void onQuery(PbJsonObject responseJson,
                 int marketId, int usage,int side,int type,int duration);

    /**
     * Lets a caller check whether this listener accepts a given response before dispatching one of
     * the other callbacks.
     */
    boolean canHandle(PbJsonObject responseJson,
                      int marketId, int usage,int side,int type,int duration);

}
