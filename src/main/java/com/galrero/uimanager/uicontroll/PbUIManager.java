/*
 * Single process-wide entry point that turns incoming data callbacks into queued commands for
 * PbUIController. The first getInstance call builds the controller and a PbMsgController bound to
 * this manager, then registers that PbMsgController with the platform's main controller. Each
 * notify method copies its arguments into a PbDataCommand, whose constructor argument marks the
 * event kind, and hands it to the controller's queues. Pages register listeners and the top page
 * through this same object, and startLoop must run for the controller's threads to begin.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

import com.galrero.platform.PbPlatMainController;

/**
 * @brief 消息和数据 分发管理中心
 */
public class PbUIManager {
    /**
     * Created on the first getInstance call and never reset here.
     */
    private static PbUIManager instance;
    private PbUIController uiController;//ui控制类
    private PbMsgController msgController;//数据回调类
    /**
     * Private, so getInstance is the only way to build one; building it also registers the data
     * callback with the platform controller.
     */
    private PbUIManager() {
        uiController = new PbUIController();
        msgController = new PbMsgController(this);
        //注册数据回调
        PbPlatMainController.getInstance().registerDataCallBack(msgController);
    }

    public static PbUIManager getInstance() {
        if (null == instance) {
            instance = new PbUIManager();
        }
        return instance;
    }

    //注册监听
    public void regUIListener(int pageId, Class<?> className, PbUIListener uiListener) {
        uiController.regUIListener(pageId, className, uiListener);
    }

    public PbUIListener getUIListener(int pageId) {
        return uiController.getUIListener(pageId);
    }

    //注册界面
    public void registerTop(int pageId) {
        uiController.registerTop(pageId);
    }
    public int getTopPageId() {
        return uiController.getTopPageId();
    }

    //添加数据命令
    public void notifyDataAllReturn(int mModuleID,
                                    int mReservid,
                                    int mhOwner,
                                    int mhRecv,
                                    int mReqNo,
                                    int mFunctionNo,
                                    long mErrorcode,
                                    int mIsLastPack,
                                    int mJsonDataSize,
                                    JSONObject mJsonData) {
        // Constructor argument 0 is used only by this method. A command for module 90002 is sent
        // to the priority queue inside addDataCommand.
        PbDataCommand cmd = new PbDataCommand(0);
        cmd.mModuleID = mModuleID;
        cmd.mReservid = mReservid;
        cmd.mhOwner = mhOwner;
        cmd.mhRecv = mhRecv;
        cmd.mReqNo = mReqNo;
        cmd.mFunctionNo = mFunctionNo;
        cmd.mErrorcode = mErrorcode;
        cmd.mIsLastPack = mIsLastPack;
        cmd.mJsonDataSize = mJsonDataSize;
        cmd.mJsonData = mJsonData;

        uiController.addDataCommand(cmd);
    }

    //添加数据命令
    public void notifyDataRepReturn(int mModuleID,
                                    int mReservid,
                                    int mhOwner,
                                    int mhRecv,
                                    int mReqNo,
                                    int mFunctionNo,
                                    int mAllFrame,
                                    int mCurFrame,
                                    int mJsonDataSize,
                                    JSONObject mJsonData) {
        // Argument 1 tags frame-by-frame returns, which carry mAllFrame and mCurFrame instead of
        // an error code and a last-pack flag.
        PbDataCommand cmd = new PbDataCommand(1);
        cmd.mModuleID = mModuleID;
        cmd.mReservid = mReservid;
        cmd.mhOwner = mhOwner;
        cmd.mhRecv = mhRecv;
        cmd.mReqNo = mReqNo;
        cmd.mFunctionNo = mFunctionNo;
        cmd.mAllFrame = mAllFrame;
        cmd.mCurFrame = mCurFrame;
        cmd.mJsonDataSize = mJsonDataSize;
        cmd.mJsonData = mJsonData;

        uiController.addDataCommand(cmd);
    }

    //添加推送命令
    public void notifyDataPush(int mModuleID,
                               int mReservid,
                               int mFunctionNo,
                               int mJsonDataSize,
                               JSONObject mJsonData) {

        //模块90000只转发以下功能号，其他模块全部转发
        boolean canAddQueue = true;
        // For module 90000, only function numbers 0, 10, 16 and 17 are queued. For example, 90000
        // with function 10 is queued, 90000 with function 11 is dropped, and any other module is
        // queued whatever its function number.
        if(mModuleID == 90000){
            switch (mFunctionNo){
                case 0:
                case 10:
                case 16:
                case 17:
                    break;
                default:
                    canAddQueue = false;
                    break;
            }
        }
        if(canAddQueue) {
            PbDataCommand cmd = new PbDataCommand(2);
            cmd.mModuleID = mModuleID;
            cmd.mReservid = mReservid;
            cmd.mFunctionNo = mFunctionNo;
            cmd.mJsonDataSize = mJsonDataSize;
            cmd.mJsonData = mJsonData;

            // Pushes go to pushQueue rather than dataQueue, even when the module is 90002.
            uiController.addDataPushCommand(cmd);
        }
    }

    //添加数据命令
    public void notifyDataTimeOut(int mModuleID,
                                  int mReservid,
                                  int mhOwner,
                                  int mhRecv,
                                  int mReqNo,
                                  int mFunctionNo) {
        // Timeouts set no payload or size fields and share dataQueue with replies.
        PbDataCommand cmd = new PbDataCommand(3);
        cmd.mModuleID = mModuleID;
        cmd.mReservid = mReservid;
        cmd.mhOwner = mhOwner;
        cmd.mhRecv = mhRecv;
        cmd.mReqNo = mReqNo;
        cmd.mFunctionNo = mFunctionNo;
        uiController.addDataCommand(cmd);
    }

    //添加数据命令
    public void notifyModulCurStatus(int mModuleID,
                                     int mReservid,
                                     int mStatus,
                                     int mJsonDataSize,
                                     JSONObject mJsonData) {
        // Status commands go through addDataCommand, so a status for module 90002 also ends up in
        // the priority queue.
        PbDataCommand cmd = new PbDataCommand(4);
        cmd.mModuleID = mModuleID;
        cmd.mReservid = mReservid;
        cmd.mStatus = mStatus;
        cmd.mJsonDataSize = mJsonDataSize;
        cmd.mJsonData = mJsonData;

        uiController.addDataCommand(cmd);
    }

    //执行命令
    public void execUICommand(PbUICommand cmd) {
        uiController.execUICommand(cmd);
    }

    //开启循环
    public void startLoop() {
        uiController.startLoop();
    }

    //停止循环
    public void stopLoop() {
        uiController.stopLoop();
    }

    //添加token过期处理命令
    public void addTokenExpireCmd(PbDataCommand dataCommand) {
        // Forwarded as is; the controller drops it if its token-expiry queue already holds three
        // or more.
        uiController.addTokenExpireCommand(dataCommand);
    }
}
