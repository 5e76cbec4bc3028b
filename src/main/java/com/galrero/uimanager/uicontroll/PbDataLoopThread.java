/*
 * Takes commands from three queues on three worker threads and passes each one, by type, to a
 * handler. The handler updates the quote, trading or watch-list data managers and then posts a
 * Message with a Bundle to the UI Handler, with a separate what code for each command type. Every
 * event from module 90000 bumps a shared counter, and a 30-second timer task reconnects the quote
 * service when that counter stops moving. Reconnect paths that find the cloud token expired put
 * commands into a fourth queue, which a 2-second timer task empties by posting an expiry notice.
 * The quote service object is looked up lazily through the platform controller and cached in one
 * holder that the handlers and timers share.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.Timer;
import java.util.TimerTask;

public class PbDataLoopThread {
    PbDataLoopQueue requestQueue;
    PbDataLoopQueue responseQueue;
    PbDataLoopQueue pushQueue;
    /**
     * The worker threads never read this queue. Only the reconnect paths in handleStatusChange and
     * heartbeatTask add to it, and only authExpiredTask takes from it.
     */
    PbDataLoopQueue commandQueue;
    /**
     * May be null, in which case every command handler skips its UI message.
     */
    private Handler uiHandler;

    Thread requestThread;
    Thread responseThread;
    Thread pushThread;

    /**
     * Holder passed to PbPlatMainController.queryModule. Callers read mModuleObj after the lookup
     * and cast it to PbHQService, so an unresolved service simply leaves mModuleObj null.
     */
    private PbModuleObject hqModule = null;
    private PbModuleObject jyModule = null;
    /**
     * Each worker loop checks this only before its next getCommand call, so a loop finishes the
     * command in hand before it exits.
     */
    private boolean running = false;
    /**
     * Activity counter for module 90000 events, compared by heartbeatTask. It is 0 until the first
     * such event and stays in 1..9999 afterwards.
     */
    private long sequenceNo = 0;
    /**
     * Not created by start; startActiveCheck replaces it on each status-3 event.
     */
    private Timer activeCheckTimer;

    /**
     * The module holders start empty, and the service lookups happen later, when a handler or
     * timer first needs the service.
     */
    public PbDataLoopThread(PbDataLoopQueue request, PbDataLoopQueue response, PbDataLoopQueue push,
                            PbDataLoopQueue command, Handler handler) {
        requestQueue = request;
        responseQueue = response;
        pushQueue = push;
        commandQueue = command;
        uiHandler = handler;

        hqModule = new PbModuleObject();
        jyModule = new PbModuleObject();
    }

    /**
     * Call once per instance: scheduling the same TimerTask objects again, or scheduling on a
     * Timer that stop has cancelled, makes java.util.Timer throw IllegalStateException.
     */
    public void start() {
        running = true;
        // All three threads use the same dispatchCommand, so handlers for different queues can run
        // at the same time and all touch sequenceNo and hqModule.
        requestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = requestQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        requestThread.start();

        //启动行情重连定时器和认证过期通知定时器
        heartbeatTimer.schedule(heartbeatTask, 30 * 1000, 30 * 1000);
        // Together with the schedule above: the heartbeat check first runs 30 s after start and
        // then every 30 s, while the expiry notifier runs after 2 s and then every 2 s.
        authTimer.schedule(authExpiredTask, 2 * 1000, 2 * 1000);

        responseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = responseQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        responseThread.start();

        pushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    PbDataCommand command = pushQueue.getCommand();
                    dispatchCommand(command);
                }
            }
        });
        pushThread.start();
    }

    /**
     * Only the two fixed timers are cancelled here; each worker loop ends the next time it checks
     * running.
     */
    public void stop() {
        running = false;
        heartbeatTimer.cancel();
        authTimer.cancel();
    }

    /***************************************************************************
     * Function Name: dispatchCommand
     * Description: 事件分发函数
     * @param command
     * @return void
     ***************************************************************************/
    private void dispatchCommand(PbDataCommand command) {
        // A null command is ignored and the loop just asks its queue again.
        if (null != command) {
            // mCommandType picks the handler, and any value outside 0 to 4 is dropped without a UI
            // message.
            switch (command.mCommandType) {
                case 0:
                    handleResponse(command);
                    break;
                case 1:
                    handleFrameReturn(command);
                    break;
                case 2:
                    handlePush(command);
                    break;
                case 3:
                    handleTimeout(command);
                    break;
                case 4:
                    handleStatusChange(command);
                    break;
                default:
                    break;
            }
        }
    }

    /***************************************************************************
     * Function Name: handleResponse
     * Description: 处理响应
     * @param command
     * @return void
     ***************************************************************************/
    private void handleResponse(PbDataCommand command) {
        // needJson decides whether the raw JSON travels in the Bundle. It is cleared only for
        // module 90000 functions whose data the data manager has already parsed.
        boolean needJson = true;
        int moduleId = command.mModuleID;
        int functionNo = command.mFunctionNo;
        JSONObject jsonObject = command.mJsonData;

        if (90000 == moduleId) { //行情模块
            // Pre-increment then modulo keeps the value in 0..9999, and the reset turns 0 into 1,
            // so a live counter never matches heartbeatTask's "no data yet" value. Example: 9999
            // becomes 10000, then 0, then 1.
            sequenceNo = (++sequenceNo) % 10000;
            if (0 == sequenceNo) {
                sequenceNo = 1;
            }

            // Functions 2, 5, 10 and 999 are parsed into PbHQDataManager and reach the UI without
            // jData. Any other function is forwarded with its JSON and is not parsed here.
            switch (functionNo) {
                case 2:
                    needJson = false;
                    PbHQDataManager.getInstance().parseStockInfoData(jsonObject);
                    break;
                case 5:
                    needJson = false;
                    PbHQDataManager.getInstance().parseOptionInfoData(jsonObject);
                    break;
                case 10:
                    needJson = false;
                    PbHQDataManager.getInstance().parseHQQuotationData(jsonObject, functionNo);
                    break;
                case 999:
                    needJson = false;
                    PbHQDataManager.getInstance().parseGlobalParamInfoData(jsonObject);
                    break;
                default:
                    needJson = true;
                    break;
            }
            // Runs for every module 90000 response, whatever the function number, after the data
            // manager has been updated.
            PbHQStartQueryManager.getInstance().processHQStartupQuery(command);
        } else if (90002 == moduleId) { //交易模块
            // Function 0 skips the trading parser, but the response is still sent to the UI below
            // with jData.
            if (functionNo != 0) {
                PbJYDataManager.getInstance().parseJYData(jsonObject, functionNo, command.mErrorcode,
                        command.mhOwner, command.mhRecv, command.mReservid);
            }
        } else if (90005 == moduleId) { //自选股
            // There is no function check here, so every module 90005 response is parsed.
            PbSelfStockManager.getInstance().parseSelfStock(jsonObject);
        }

        if (null != uiHandler) {
            Message msg = uiHandler.obtainMessage();
            // what = 1000 marks a response. Besides the module and function, the Bundle carries
            // the request number, owner, receiver, error code and last-pack flag.
            msg.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", moduleId);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", functionNo);
            bundle.putLong("errorCode", command.mErrorcode);
            bundle.putInt("isLastPack", command.mIsLastPack);
            bundle.putInt("size", command.mJsonDataSize);
            if (needJson) {
                bundle.putSerializable("jData", command.mJsonData);
            }
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /***************************************************************************
     * Function Name: handleFrameReturn
     * Description: 处理大数据分帧返回
     * @param command
     * @return void
     ***************************************************************************/
    private void handleFrameReturn(PbDataCommand command) {
        // Same counter bump as in handleResponse. Frame returns count as activity, but no data
        // manager parses them.
        if (90000 == command.mModuleID) { //行情模块
            sequenceNo = (++sequenceNo) % 10000;
            if (0 == sequenceNo) {
                sequenceNo = 1;
            }
        }

        if (null != uiHandler) {
            Message msg = uiHandler.obtainMessage();
            // what = 1001. Frames always carry jData along with allFrame and currentFrame.
            msg.what = 1001;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", command.mFunctionNo);
            bundle.putInt("allFrame", command.mAllFrame);
            bundle.putInt("currentFrame", command.mCurFrame);
            bundle.putInt("size", command.mJsonDataSize);
            bundle.putSerializable("jData", command.mJsonData);

            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /***************************************************************************
     * Function Name: handlePush
     * Description: 处理推送
     * @param command
     * @return void
     ***************************************************************************/
    private void handlePush(PbDataCommand command) {
        // bSendToUI suppresses the whole UI message, while needJson only drops the payload.
        boolean bSendToUI = true;
        boolean needJson = true;
        int moduleId = command.mModuleID;
        int functionNo = command.mFunctionNo;
        JSONObject jsonObject = command.mJsonData;

        if (90000 == moduleId) { //行情模块
            sequenceNo = (++sequenceNo) % 10000;
            if (0 == sequenceNo) {
                sequenceNo = 1;
            }

            // Functions 10 and 16 update quotations and still go to the UI with JSON. Function 0
            // is only logged. Function 17 goes out without JSON and only when
            // parseMarketStatusData returns true.
            switch (functionNo) {
                case 10:
                case 16:
                    needJson = true;
                    bSendToUI = true;
                    PbHQDataManager.getInstance().parseHQQuotationData(jsonObject, functionNo);
                    break;
                case 0:
                    needJson = false;
                    bSendToUI = false;
                    PbLog.d("HQPUSH", "heartbeat");
                    break;
                case 17:
                    bSendToUI = PbHQDataManager.getInstance().parseMarketStatusData(jsonObject);
                    needJson = false;
                    break;
                default:
                    bSendToUI = true;
                    needJson = true;
                    break;
            }
        } else if (90002 == moduleId) { //交易模块

            // Every trading push is parsed and also forwarded with its JSON.
            needJson = true;
            bSendToUI = true;
            PbJYDataManager.getInstance().parseJYPushData(jsonObject, functionNo, command.mErrorcode, command.mReservid);
        } else {
            // Pushes from any other module are forwarded unchanged.
            needJson = true;
            bSendToUI = true;
        }

        if ((null != uiHandler) && bSendToUI) {
            Message msg = uiHandler.obtainMessage();
            // what = 1002. Unlike a response, the push Bundle has no owner, receiver or request
            // number.
            msg.what = 1002;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("functionNO", command.mFunctionNo);
            bundle.putInt("size", command.mJsonDataSize);
            if (needJson) {
                bundle.putSerializable("jData", command.mJsonData);
            }
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /***************************************************************************
     * Function Name: handleTimeout
     * Description: 处理超时
     * @param command
     * @return void
     ***************************************************************************/
    private void handleTimeout(PbDataCommand command) {
        // Same counter bump as in handleResponse, so a timeout also counts as quote activity.
        if (90000 == command.mModuleID) { //行情模块
            sequenceNo = (++sequenceNo) % 10000;
            if (0 == sequenceNo) {
                sequenceNo = 1;
            }
        }

        if (null != uiHandler) {
            Message msg = uiHandler.obtainMessage();
            // what = 1003. A timeout carries no JSON and no size, only the request identifiers.
            msg.what = 1003;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("owner", command.mhOwner);
            bundle.putInt("recver", command.mhRecv);
            bundle.putInt("requestNO", command.mReqNo);
            bundle.putInt("functionNO", command.mFunctionNo);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /***************************************************************************
     * Function Name: handleStatusChange
     * Description: 处理状态改变
     * @param command
     * @return void
     ***************************************************************************/
    private void handleStatusChange(PbDataCommand command) {
        PbLog.e("SKYTEST", "processStatusChange start");
        // needReconnect is cleared only by status 1 with an ErrID of -1000 or below. For module
        // 90000, needJson ends true only in that case and for statuses 0, 20 and any status not
        // listed.
        boolean needReconnect = true;
        boolean needJson = true;

        int moduleId = command.mModuleID;
        int status = command.mStatus;
        JSONObject jsonObject = command.mJsonData;

        if (90000 == moduleId) {
            // Same counter bump as in handleResponse.
            sequenceNo = (++sequenceNo) % 10000;
            if (0 == sequenceNo) {
                sequenceNo = 1;
            }

            switch (status) {
                case 1:
                    needJson = true;
                    String error_id = (null != jsonObject) ? jsonObject.getAsString("ErrID") : null;
                    // Example: ErrID "-1001" gives -1001, so no reconnect is tried and the error
                    // JSON reaches the UI. ErrID "-5", or no ErrID at all, leads to a reconnect.
                    if ((error_id != null) && !error_id.isEmpty() && (PbSTD.StringToInt(error_id) <= -1000)) {
                        String errMsg = jsonObject.getAsString("Error");
                        needReconnect = false;
                    }
                    if (needReconnect) {
                        // The service is looked up only if it is not cached yet. If mModuleObj is
                        // still null after the lookup, no reconnect or queueing happens and the
                        // event is only reported.
                        if (hqModule != null && hqModule.mModuleObj == null) {
                            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                        }
                        if (hqModule.mModuleObj != null) {
                            // With a live token the service reconnects at once; with an expired
                            // token the command is handed to commandQueue for authExpiredTask to
                            // report.
                            if (!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                                ((PbHQService) (hqModule.mModuleObj)).HQReConnect(-1);
                                PbLog.d("HQREconnect");
                            } else {
                                // Adds the command only while the queue holds 2 or fewer, which
                                // keeps repeated failures from piling up expiry notices.
                                if (commandQueue.getQueueSize() <= 2) {
                                    commandQueue.enqueue(command);
                                }
                            }
                        }
                        // Set whenever a reconnect was wanted, even if the service could not be
                        // found.
                        needJson = false;
                    }
                    break;
                case 2:
                    needJson = false;
                    PbLog.d("HQREconnect connecting");
                    break;
                case 3:
                    needJson = false;
                    // Each status 3 restarts the 30-second liveness check from zero.
                    startActiveCheck();
                    break;
                case 4:
                    needJson = false;
                    // The Markets array lists market ids. Info is fetched from the quote service
                    // and parsed only for markets whose info is not cached yet.
                    if (null != jsonObject) {
                        JSONArray marketObjs = (JSONArray) jsonObject.get("Markets");
                        if (null != marketObjs) {
                            int size = marketObjs.size();
                            if (hqModule != null && hqModule.mModuleObj == null) {
                                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                            }
                            JSONObject jObj = null;
                            int result = 0;
                            int marketId = 0;

                            // One 6 KB buffer is reused for every market in the list.
                            byte[] buffer = new byte[6 * 1024];
                            for (int i = 0; i < size; ++i) {
                                marketId = PbSTD.StringToInt(marketObjs.get(i).toString());
                                if (!PbHQDataManager.getInstance().isMarketInfoExist(marketId)) {
                                    // Stays -1 when no service object is available, so the result
                                    // > 0 test skips parsing.
                                    result = -1;
                                    if (hqModule.mModuleObj != null) {
                                        result = ((PbHQService) (hqModule.mModuleObj)).HQGetMarketInfo(buffer, buffer.length, (short) marketId);
                                    }

                                    if (result > 0) {

                                        // A parse error, or a result that is not a JSON object,
                                        // leaves jObj null, and parseMarketInfoData is still
                                        // called with it.
                                        try {
                                            jObj = (JSONObject) JSONValue.parse(buffer);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            jObj = null;
                                        }
                                        PbHQDataManager.getInstance().parseMarketInfoData(jObj, marketId);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 5:
                    needJson = false;
                    if (null != jsonObject) {
                        JSONArray marketObjs = (JSONArray) jsonObject.get("Markets");
                        if (null != marketObjs) {
                            int size = marketObjs.size();
                            if (hqModule != null && hqModule.mModuleObj == null) {
                                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                            }
                            JSONObject jObj = null;
                            int result = 0;
                            int marketId = 0;

                            // Name tables get a 2 MB buffer, allocated for each status-5 event and
                            // shared by all markets in its list.
                            byte[] buffer = new byte[2 * 1024 * 1024];
                            for (int i = 0; i < size; ++i) {
                                marketId = PbSTD.StringToInt(marketObjs.get(i).toString());
                                // Only markets whose name table is not stored yet are fetched. The
                                // fetch, success test and null-on-failure parse follow status 4.
                                if (!PbHQDataManager.getInstance().isNameTableExist((short) marketId)) {
                                    result = -1;

                                    if (hqModule.mModuleObj != null) {
                                        result = ((PbHQService) (hqModule.mModuleObj)).HQGetNameTable(buffer, buffer.length, (short) marketId);
                                    }

                                    if (result > 0) {
                                        PbLog.e("SKYTESTs", "jsonsmart: before parse");
                                        // Times the JSON parse and logs the elapsed milliseconds.
                                        long start = System.currentTimeMillis();
                                        try {
                                            jObj = (JSONObject) JSONValue.parse(buffer);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            jObj = null;
                                        }
                                        PbLog.e("SKYTESTs", "jsonsmart:" + (System.currentTimeMillis() - start));
                                        PbHQDataManager.getInstance().parseCodeTableData(jObj, marketId);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Statuses 20 and 0 change nothing here but, like any status not listed, still
                // reach the UI with jData.
                case 20:
                    break;
                case 0:
                default:
                    break;
            }
        } else {
            // Status changes from other modules are forwarded without JSON and do not count as
            // quote activity.
            needJson = false;
        }
        PbLog.e("SKYTEST", "processStatusChange before send");
        if (null != uiHandler) {
            Message msg = uiHandler.obtainMessage();
            // what = 1004. The Bundle carries the status value itself instead of a function
            // number.
            msg.what = 1004;
            Bundle bundle = new Bundle();
            bundle.putInt("moduleId", command.mModuleID);
            bundle.putInt("reservId", command.mReservid);
            bundle.putInt("status", command.mStatus);
            bundle.putInt("size", command.mJsonDataSize);

            if (needJson) {
                bundle.putSerializable("jData", command.mJsonData);
            }

            msg.setData(bundle);
            uiHandler.sendMessage(msg);
            PbLog.e("SKYTEST", "processStatusChange end send");
        }
    }

    /***************************************************************************
     * Function Name: startActiveCheck
     * Description:  開始定时检查服务是否在线
     * @param
     * @return void
     ***************************************************************************/
    private void startActiveCheck() {
        // cancel plus purge discards the previous schedule. The new task looks up
        // hqModule.mModuleObj if needed and skips the check while it is unresolved.
        if (null != activeCheckTimer) {
            activeCheckTimer.cancel();
            activeCheckTimer.purge();
        }
        // A cancelled Timer rejects new tasks, so each restart needs a new one. The check first
        // runs after 30 s and then every 30 s.
        activeCheckTimer = new Timer();
        activeCheckTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (hqModule.mModuleObj == null) {
                    PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
                }
                if (hqModule.mModuleObj != null) {
                    ((PbHQService) (hqModule.mModuleObj)).HQCheckActive(-1);
                }
            }
        }, 30 * 1000, 30 * 1000);
    }

    //行情数据在一个周期内没有变化时重连行情
    Timer heartbeatTimer = new Timer();
    /**
     * A reconnect happens only after one full 30 s period with no module 90000 event.
     */
    TimerTask heartbeatTask = new TimerTask() {
        // Last counter value seen. The task is scheduled once, so the value persists across runs.
        long lastSequence = 0;

        @Override
        public void run() {
            // Example: one run sees 57 and stores it. If the next run still sees 57, the service
            // is reconnected, or a status command is queued when the token has expired. While
            // sequenceNo is still 0, lastSequence stays 0 and nothing happens.
            if (lastSequence != sequenceNo || 0 == lastSequence) {
                lastSequence = sequenceNo;
                return;
            }

            // Same lazy lookup as in handleStatusChange. If the service stays unresolved, this
            // period passes without action.
            if (hqModule != null && hqModule.mModuleObj == null) {
                PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
            }

            if (null != hqModule && null != hqModule.mModuleObj) {
                if (!PbGlobalData.getInstance().isCloudCertifyTokenExpired()) {
                    ((PbHQService) (hqModule.mModuleObj)).HQReConnect(-1);
                    PbLog.d("HQREconnect");
                } else {
                    // Synthetic type-4 command for module 90000 with no payload. It goes only to
                    // commandQueue, not through dispatchCommand.
                    PbDataCommand dataCommand = new PbDataCommand(4);
                    dataCommand.mModuleID = 90000;
                    // Same cap as in handleStatusChange: the command is queued only while 2 or
                    // fewer are waiting.
                    if (commandQueue.getQueueSize() <= 2) {
                        commandQueue.enqueue(dataCommand);
                    }
                }
            }
        }
    };

    //认证过期时通知界面
    Timer authTimer = new Timer();
    /**
     * Every 2 s takes a command from commandQueue and posts what = 2000 to the UI.
     */
    TimerTask authExpiredTask = new TimerTask() {
        @Override
        public void run() {
            PbDataCommand command = commandQueue.getCommand();
            int moduleId = command.mModuleID;
            int status = command.mStatus;
            Message msg = uiHandler.obtainMessage();
            msg.what = 2000;
            Bundle bundle = new Bundle();
            // The notice is a fixed JSON object with a data text and err set to 0. Its content
            // does not depend on the command taken.
            JSONObject jObj = new JSONObject();
            jObj.put("data", "认证过期");
            jObj.put("err", 0);
            bundle.putSerializable("jData", jObj);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    };
}
