/*
 * Fans trade replies out to an ordered list of TradeActionListener. handleMessage unpacks the
 * reply fields from the message bundle. It drops the message if the inherited preHandleMessage
 * refuses it or it belongs to another account, then asks every listener canHandle, and one refusal
 * drops it for all. A message that passes is routed by msg.what to one callback, called on each
 * listener in list order. The add, insert and remove methods change that order, which governs both
 * the veto pass and the callbacks.
 */
package com.galrero.pbmobile.trade.tradedetailpages.util;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.tradedetailpages.callback.TradeActionListener;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TradeDataDispatcher extends TradeLoginHandler {
    /**
     * The for-each loops in handleMessage iterate this list. Adding or removing a listener from
     * inside a callback may then throw ConcurrentModificationException.
     */
    private final List<TradeActionListener> listeners = new LinkedList<>();

    public void addListeners(TradeActionListener... listenersArray) {
        // Duplicates are kept, so a listener added twice is called twice.
        if (!TradeUtils.isArrayEmpty(listenersArray)) {
            Collections.addAll(listeners, listenersArray);
        }
    }

    /**
     * Out-of-range indexes are clamped. With three listeners, index -1 inserts at the front and
     * index 5 appends at position 3. On an empty list the index is ignored.
     */
    public void insertListener(TradeActionListener listener, int index) {
        if (TradeUtils.isListEmpty(listeners)) {
            listeners.add(listener);
            return;
        }
        if (index < 0) {
            listeners.add(0, listener);
        } else if (index > (listeners.size() - 1)) {
            listeners.add(listener);
        } else {
            listeners.add(index, listener);
        }
    }

    public void removeListeners(TradeActionListener... listenersArray) {
        if (!TradeUtils.isArrayEmpty(listenersArray)) {
            for (TradeActionListener listener : listenersArray) {
                // Removes one occurrence per argument, so a listener added twice must be passed
                // twice to remove it fully.
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null || !preHandleMessage(msg)) {
            return;
        }
        // Bundle.getInt gives 0 for a missing key, and jData is null when absent, so listeners
        // receive those values as they are.
        int requestNo = bundle.getInt("requestNO");
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        int size = bundle.getInt("size");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        // Messages of module 90002 are only handled for the current account
        if ((moduleId == 90002) && (reservId != PbJYDataManager.getInstance().getCurrentCid())) {
            return;
        }
        // Any listener refusing the message stops dispatching
        for (TradeActionListener listener : listeners) {
            // Null entries are skipped here, as in every dispatch loop below.
            if ((listener != null)&&!listener.canHandle(jData, moduleId, reservId, functionNo, size, requestNo)) {
                return;
            }
        }
        // what 1000 reply to onQuery, 1001 onSubmit, 1002 push to onModify (the pages' push handler),
        // 1003 time-out to onCancel, 1004 onSubmitBundle; any other code goes to onSubmitMessage.
        switch (msg.what) {
            case 1000:
                for (TradeActionListener listener : listeners) {
                    if (listener != null) {
                        listener.onQuery(jData, moduleId, reservId, functionNo, size, requestNo);
                    }
                }
                break;
            case 1001:
                for (TradeActionListener listener : listeners) {
                    if (listener != null) {
                        listener.onSubmit(jData, moduleId, reservId, functionNo, size, requestNo);
                    }
                }
                break;
            case 1002:
                for (TradeActionListener listener : listeners) {
                    if (listener != null) {
                        listener.onModify(jData, moduleId, reservId, functionNo, size, requestNo);
                    }
                }
                break;
            case 1003:
                for (TradeActionListener listener : listeners) {
                    if (listener != null) {
                        listener.onCancel(jData, moduleId, reservId, functionNo, size, requestNo);
                    }
                }
                break;
            case 1004:
                for (TradeActionListener listener : listeners) {
                    if (listener != null) {
                        listener.onSubmitBundle(bundle, jData, moduleId, reservId, functionNo, size, requestNo);
                    }
                }
                break;
            default:
                for (TradeActionListener listener : listeners) {
                    if (listener != null) {
                        listener.onSubmitMessage(msg, jData, moduleId, reservId, functionNo, size, requestNo);
                    }
                }
                break;
        }
    }
}
