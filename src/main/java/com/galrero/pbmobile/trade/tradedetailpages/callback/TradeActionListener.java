/*
 * Callback contract for trade actions. Submit, cancel, modify and query results each arrive with a
 * JSON payload plus the same five ints: market id, usage, side, type and duration. Submission
 * comes in three forms: one carries the response JSON, and the others carry a Bundle or a Message
 * together with the request JSON. canHandle takes the same arguments as the response callbacks and
 * answers with a boolean.
 */
package com.galrero.pbmobile.trade.tradedetailpages.callback;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;

public interface TradeActionListener {

    void onSubmit(JSONObject responseJson,
                  int marketId, int usage,int side,int type,int duration);
    void onSubmitBundle(Bundle data,JSONObject requestJson,
                  int marketId, int usage,int side,int type,int duration);

    void onSubmitMessage(Message msg,JSONObject requestJson,
                         int marketId, int usage,int side,int type,int duration);

    void onCancel(JSONObject responseJson,
                  int marketId, int usage,int side,int type,int duration);

    void onModify(JSONObject responseJson,
                  int marketId, int usage,int side,int type,int duration);

    void onQuery(JSONObject responseJson,
                 int marketId, int usage,int side,int type,int duration);

    boolean canHandle(JSONObject responseJson,
                      int marketId, int usage,int side,int type,int duration);

}
