/*
 * Routes data events from background command queues to the page listener that should see them.
 * Callers put data, push and token-expiry commands into separate PbDataLoopQueue instances, and UI
 * commands into a PbUILoopQueue. startLoop starts the threads that were built around those queues,
 * and the data thread is also given mHandler. mHandler reads each message's what code and Bundle
 * keys and calls the matching notify method. That method picks a PbUIListener from the pageId map,
 * falling back to the page set by registerTop. mHandler is declared above dataLoopThread, so it
 * already exists when passed in; moving it below would pass null.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * @brief ui控制类
 */
public class PbUIController {
    /**
     * Page id used for every top-listener lookup. It stays 0 until registerTop is called, so
     * before then those lookups go to whatever listener is registered under page 0.
     */
    private int topPageId;
    //数据接收handle
    public Handler mHandler = new Handler() {
        // Runs on the Looper of the thread that constructed this controller, because the
        // no-argument Handler constructor binds to the current thread's Looper; building the
        // controller on a thread without one throws. Codes 1000 to 1004 use the same Bundle keys
        // that PbUIListener writes for those codes.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = null;
            // Unknown codes fall through to default and reach only super.handleMessage, so a new
            // message type needs its own case here.
            switch (msg.what) {
                case 1000:
                    // These -1 and 0 defaults survive only if no Bundle comes back. When a Bundle
                    // is present, a missing int key reads as 0 and a missing jData reads as null,
                    // which is what arrives when the sender had no data.
                    int moduleId = -1;
                    int reservId = -1;
                    int owner = -1;
                    int recver = -1;
                    int reqNO = -1;
                    int funcID = -1;
                    long errorcode = 0;
                    int isLastPack = -1;
                    int jsonDataSize = 0;
                    JSONObject jData = null;

                    bundle = msg.getData();

                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        owner = bundle.getInt("owner");
                        recver = bundle.getInt("recver");
                        reqNO = bundle.getInt("requestNO");
                        funcID = bundle.getInt("functionNO");
                        errorcode = bundle.getLong("errorCode");
                        isLastPack = bundle.getInt("isLastPack");
                        jsonDataSize = bundle.getInt("size");
                        // The cast holds only if the value stored under jData is a JSONObject;
                        // anything else throws ClassCastException on this handler's thread.
                        jData = (JSONObject) bundle.get("jData");
                    }

                    // Dispatch happens on the handler's thread, so listeners are called from here
                    // rather than from the thread that sent the message.
                    notifyDataAllReturn(moduleId,
                            reservId,
                            owner,
                            recver,
                            reqNO,
                            funcID,
                            errorcode,
                            isLastPack,
                            jsonDataSize,
                            jData);
                    break;
                // Locals declared under case 1000 stay in scope here but are not definitely
                // assigned, since control can jump straight to this label. Each later case
                // therefore resets every local it reads before using it.
                case 1001:
                    moduleId = -1;
                    reservId = -1;
                    owner = -1;
                    recver = -1;
                    reqNO = -1;
                    funcID = -1;
                    // allFrame and currentFrame are new locals that case 1000 never declares.
                    int allFrame = -1;
                    int currentFrame = -1;
                    jsonDataSize = 0;
                    jData = null;


                    bundle = msg.getData();

                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        owner = bundle.getInt("owner");
                        recver = bundle.getInt("recver");
                        reqNO = bundle.getInt("requestNO");
                        funcID = bundle.getInt("functionNO");
                        allFrame = bundle.getInt("allFrame");
                        currentFrame = bundle.getInt("currentFrame");
                        jsonDataSize = bundle.getInt("size");
                        jData = (JSONObject) bundle.get("jData");
                    }

                    notifyDataRepReturn(moduleId,
                            reservId,
                            owner,
                            recver,
                            reqNO,
                            funcID,
                            allFrame,
                            currentFrame,
                            jsonDataSize,
                            jData);
                    break;
                // Push messages carry no owner, recver or requestNO, so only the module, reservId,
                // function and payload keys are read.
                case 1002:
                    moduleId = -1;
                    reservId = -1;
                    funcID = -1;
                    jsonDataSize = 0;
                    jData = null;


                    bundle = msg.getData();

                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        funcID = bundle.getInt("functionNO");
                        jsonDataSize = bundle.getInt("size");
                        jData = (JSONObject) bundle.get("jData");
                    }

                    notifyDataPush(moduleId,
                            reservId,
                            funcID,
                            jsonDataSize,
                            jData);
                    break;
                // Timeouts carry no payload, so jsonDataSize and jData are neither reset nor
                // passed on.
                case 1003:
                    moduleId = -1;
                    reservId = -1;
                    owner = -1;
                    recver = -1;
                    reqNO = -1;
                    funcID = -1;


                    bundle = msg.getData();

                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        owner = bundle.getInt("owner");
                        recver = bundle.getInt("recver");
                        reqNO = bundle.getInt("requestNO");
                        funcID = bundle.getInt("functionNO");
                    }

                    notifyDataTimeOut(moduleId,
                            reservId,
                            owner,
                            recver,
                            reqNO,
                            funcID);
                    break;
                // status is declared here and reused by case 2000 below.
                case 1004:
                    moduleId = -1;
                    reservId = -1;
                    int status = -1;
                    jsonDataSize = 0;
                    jData = null;

                    bundle = msg.getData();

                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        status = bundle.getInt("status");
                        jsonDataSize = bundle.getInt("size");
                        jData = (JSONObject) bundle.get("jData");
                    }

                    notifyModulCurStatus(moduleId,
                            reservId,
                            status,
                            jsonDataSize,
                            jData);
                    break;
                // msg.what itself is passed on as the message id, so the listener receives 2000 as
                // msgId.
                case 2000:
                    moduleId = -1;
                    reservId = -1;
                    status = -1;
                    jsonDataSize = 0;
                    jData = null;

                    bundle = msg.getData();

                    if (bundle != null) {
                        moduleId = bundle.getInt("moduleId");
                        reservId = bundle.getInt("reservId");
                        status = bundle.getInt("status");
                        jsonDataSize = bundle.getInt("size");
                        jData = (JSONObject) bundle.get("jData");
                    }

                    notifyLocalMsg(msg.what,
                            moduleId,
                            reservId,
                            status,
                            jsonDataSize,
                            jData);
                    break;
                default:
                    break;
            }


            // The base Handler.handleMessage is empty, so this call adds no behaviour; dispatch
            // has already happened above.
            super.handleMessage(msg);
        }
    };
    //ui监听队列
    private HashMap<Integer, PbUIListener> uiListeners = new HashMap<Integer, PbUIListener>();
    //ui命令消息队列
    private PbUILoopQueue uiCommandQueue = new PbUILoopQueue();
    //ui命令消息循环线程
    private PbUILoopThread uiLoopThread = new PbUILoopThread(uiCommandQueue);

    //数据命令消息队列
    private PbDataLoopQueue dataQueue = new PbDataLoopQueue();
    //推送消息队列
    private PbDataLoopQueue pushQueue = new PbDataLoopQueue();
    //模块90002的命令队列
    private PbDataLoopQueue priorityDataQueue = new PbDataLoopQueue();
    //token过期消息队列
    private PbDataLoopQueue tokenExpireQueue = new PbDataLoopQueue();
    //数据命令消息循环线程
    private PbDataLoopThread dataLoopThread = new PbDataLoopThread(dataQueue,
            pushQueue,priorityDataQueue,
            tokenExpireQueue,
            mHandler);

    //添加数据命令
    public void addDataCommand(PbDataCommand dataCmd) {
        // Module 90002 commands go to their own queue, which the data thread receives separately
        // from dataQueue. Every other module shares dataQueue.
        if(dataCmd.mModuleID == 90002){
            priorityDataQueue.enqueue(dataCmd);
        }else{
            dataQueue.enqueue(dataCmd);
        }
    }

    //添加推送命令
    public void addDataPushCommand(PbDataCommand dataCmd) {
        // Push commands skip the module check and always go to pushQueue.
        pushQueue.enqueue(dataCmd);
    }

    //添加token过期处理命令
    public void addTokenExpireCommand(PbDataCommand dataCmd) {
        // A command is accepted only while the queue holds two or fewer, so this method never
        // takes it past three. For example, at size 2 the command is added and the size becomes 3;
        // at size 3 it is silently discarded.
        if(tokenExpireQueue.getQueueSize() <= 2){
            tokenExpireQueue.enqueue(dataCmd);
        }
    }

    //分发数据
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
        // The receiver id picks the page. If no listener is registered for it, the top page's
        // listener gets the data instead, and if that is missing too the event is dropped. For
        // example, recver 5 with only pages 1 and 3 registered and top page 3 goes to page 3.
        PbUIListener uiListener = getUIListener(recver);
        if (uiListener == null) {
            uiListener = getTopUIListener();
        }
        if (uiListener != null) {
            uiListener.notifyDataAllReturn(moduleId,
                    reservId,
                    owner,
                    recver,
                    reqNO,
                    funcID,
                    errorcode,
                    isLastPack,
                    jsonDataSize,
                    jData);
        }
    }

    //分发数据
    public void notifyDataRepReturn(int moduleId,
                                    int reservId,
                                    int owner,
                                    int recver,
                                    int reqNO,
                                    int funcID,
                                    int allFrame,
                                    int currentFrame,
                                    int jsonDataSize,
                                    JSONObject jData) {
        // Same receiver-then-top fallback as notifyDataAllReturn.
        PbUIListener uiListener = getUIListener(recver);
        if (uiListener == null) {
            uiListener = getTopUIListener();
        }
        if (uiListener != null) {
            uiListener.notifyDataRepReturn(moduleId,
                    reservId,
                    owner,
                    recver,
                    reqNO,
                    funcID,
                    allFrame,
                    currentFrame,
                    jsonDataSize,
                    jData);
        }
    }

    //分发数据
    public void notifyDataPush(int moduleId,
                               int reservId,
                               int funcID,
                               int jsonDataSize,
                               JSONObject jData) {
        // Pushes name no receiver, so only the top page's listener sees them; with no top listener
        // they are dropped.
        PbUIListener uiListener = getTopUIListener();

        if (uiListener != null) {
            uiListener.notifyDataPush(moduleId,
                    reservId,
                    funcID,
                    jsonDataSize,
                    jData);
        }
    }

    //分发数据
    public void notifyDataTimeOut(int moduleId,
                                  int reservId,
                                  int owner,
                                  int recver,
                                  int reqNO,
                                  int funcID) {
        // Same receiver-then-top fallback as notifyDataAllReturn.
        PbUIListener uiListener = getUIListener(recver);
        if (uiListener == null) {
            uiListener = getTopUIListener();
        }
        if (uiListener != null) {
            uiListener.notifyDataTimeOut(moduleId,
                    reservId,
                    owner,
                    recver,
                    reqNO,
                    funcID);
        }
    }

    //分发状态
    public void notifyModulCurStatus(int moduleId,
                                     int reservId,
                                     int status,
                                     int jsonDataSize,
                                     JSONObject jData) {
        // Status changes go only to the top page's listener.
        PbUIListener uiListener = getTopUIListener();

        if (uiListener != null) {
            uiListener.notifyModulCurStatus(moduleId,
                    reservId,
                    status,
                    jsonDataSize,
                    jData);
        }
    }

    //通知消息
    public void notifyLocalMsg(int msgId,
                               int moduleId,
                               int reservId,
                               int status,
                               int jsonDataSize,
                               JSONObject jData) {
        // Local messages go only to the top page's listener, with msgId passed through unchanged.
        PbUIListener uiListener = getTopUIListener();

        if (uiListener != null) {
            uiListener.notifyLocalMsg(msgId,
                    moduleId,
                    reservId,
                    status,
                    jsonDataSize,
                    jData);
        }
    }

    //当前最上层
    public void registerTop(int pageId) {
        // Only stores the id; nothing checks that a listener exists for it. If none does, events
        // meant for the top page are dropped.
        topPageId = pageId;
    }

    public int getTopPageId() {
        return topPageId;
    }

    //注册
    public void regUIListener(int pageId, Class<?> className, PbUIListener uiListener) {
        // A second registration for the same pageId replaces the earlier listener in the map, and
        // the page class is also handed to the UI loop thread under that id.
        uiListeners.put(pageId, uiListener);
        uiLoopThread.addMap(pageId, className);
    }

    //开启循环
    public void startLoop() {
        // Both threads are built in field initialisers, so they already hold their queues, and the
        // data thread holds mHandler, before they start.
        uiLoopThread.start();
        dataLoopThread.start();
    }

    //停止循环
    public void stopLoop() {
        uiLoopThread.stop();
        dataLoopThread.stop();
    }


    public PbUIListener getUIListener(int pageId) {
        // Returns null for an unregistered page id, which is what makes the notify methods fall
        // back to the top listener.
        return uiListeners.get(pageId);
    }

    public PbUIListener getTopUIListener() {
        // Looks up whatever id registerTop last stored, or 0 if it was never called.
        return uiListeners.get(topPageId);
    }

    //添加命令
    public void execUICommand(PbUICommand uiCmd) {
        // UI commands are only queued here; the UI loop thread was built around this same queue.
        uiCommandQueue.enqueue(uiCmd);
    }
}
