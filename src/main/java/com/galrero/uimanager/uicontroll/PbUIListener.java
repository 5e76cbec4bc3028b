/*
 * Base class that turns data events into Android Messages for a page's Handler. A page registers
 * its Handler with regHandler. Each notify method then copies its arguments into a Bundle under
 * fixed keys, tags the Message with a what code (1000 to 1004, or the caller's id for local
 * messages) and posts it, so the page handles the data on its own Handler's thread. While no
 * Handler is registered, every call does nothing.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * @brief UI监听类
 */
public abstract class PbUIListener {
    /**
     * Page this listener is bound to. Nothing in this class reads or sets it, so subclasses manage
     * it.
     */
    protected Activity mActivity;  //绑定的页面
    /**
     * Null until regHandler is called, and null again after unRegHandler; every notify method
     * checks it first.
     */
    protected Handler mHandler; //用于子线程和主线程通信


    public void regHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * After this, events reaching the listener are discarded rather than queued, so the page
     * misses anything sent until it registers a Handler again.
     */
    public void unRegHandler() {
        mHandler = null;
    }

    public void notify(int viewId, int handle, int id, JSONObject jsonObject) {
        if (mHandler != null) {

        }
    }

    public void notifyDataAllReturn(int moduleId,
                                    int reservId,
                                    int owner,
                                    int recver,
                                    int reqNO,
                                    int funcID,
                                    long errorcode,
                                    int isLastPack,
                                    int jsonDataSize,
                                    JSONObject jData) {
        if (mHandler != null) {
            // obtainMessage takes a pooled Message already targeted at mHandler, and sendMessage
            // posts it to that Handler's queue, so this method returns before the page handles the
            // data.
            Message msg = mHandler.obtainMessage();
            msg.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", reservId);
            bundle.putInt("owner", owner);
            bundle.putInt("recver", recver);
            bundle.putInt("requestNO", reqNO);
            bundle.putInt("functionNO", funcID);
            bundle.putLong("errorCode", errorcode);
            bundle.putInt("isLastPack", isLastPack);
            bundle.putInt("size", jsonDataSize);
            // jData is put only when it is non-null; the receiver then reads the missing key as
            // null.
            if (jData != null) {
                bundle.putSerializable("jData", jData);
            }

            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    public void notifyDataRepReturn(int moduleId,
                                    int reservId,
                                    int owner,
                                    int recver,
                                    int reqNO,
                                    int funcID,
                                    int allFrameCount,
                                    int curFrameIdx,
                                    int jsonDataSize,
                                    JSONObject jData) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            // Same keys as code 1000, except that errorCode and isLastPack are replaced by
            // allFrame and currentFrame.
            msg.what = 1001;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", reservId);
            bundle.putInt("owner", owner);
            bundle.putInt("recver", recver);
            bundle.putInt("requestNO", reqNO);
            bundle.putInt("functionNO", funcID);
            bundle.putLong("allFrame", allFrameCount);
            bundle.putInt("currentFrame", curFrameIdx);
            bundle.putInt("size", jsonDataSize);
            if (jData != null) {
                bundle.putSerializable("jData", jData);
            }

            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    public void notifyDataPush(int moduleId,
                               int reservId,
                               int funcID,
                               int jsonDataSize,
                               JSONObject jData) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            // Push events carry only moduleId, reservId, functionNO, size and jData, with no
            // owner, receiver or request number.
            msg.what = 1002;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", reservId);
            bundle.putInt("functionNO", funcID);
            bundle.putInt("size", jsonDataSize);
            if (jData != null) {
                bundle.putSerializable("jData", jData);
            }

            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    public void notifyDataTimeOut(int moduleId,
                                  int reservId,
                                  int owner,
                                  int recver,
                                  int reqNO,
                                  int funcID) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            // Timeout events carry identifiers only; no size or jData key is written.
            msg.what = 1003;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", reservId);
            bundle.putInt("owner", owner);
            bundle.putInt("recver", recver);
            bundle.putInt("requestNO", reqNO);
            bundle.putInt("functionNO", funcID);

            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    public void notifyModulCurStatus(int moduleId,
                                     int reservId,
                                     int status,
                                     int jsonDataSize,
                                     JSONObject jData) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1004;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", reservId);
            bundle.putInt("status", status);
            bundle.putInt("size", jsonDataSize);
            if (jData != null) {
                bundle.putSerializable("jData", jData);
            }

            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    public void notifyLocalMsg(int msgId,
                               int moduleId,
                               int reservId,
                               int status,
                               int jsonDataSize,
                               JSONObject jData) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            // The caller's msgId becomes the what code unchanged; PbUIController passes 2000 here.
            msg.what = msgId;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", reservId);
            bundle.putInt("status", status);
            bundle.putInt("size", jsonDataSize);
            if (jData != null) {
                bundle.putSerializable("jData", jData);
            }

            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }
}
