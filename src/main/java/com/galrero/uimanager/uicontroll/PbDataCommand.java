/*
 * Holds one command as plain public fields: a type from the COMMAND_ constants (-1 until set),
 * packet sequence and total-packet counters, several routing and status numbers, an error code and
 * an optional JSON payload.
 */
package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

public class PbDataCommand {

    /**
     * 当前的命令类型
     */
    public int mCommandType = -1;

    /**
     * 数据全部返回
     */
    public static final int COMMAND_DATA_ALL_RETURN            = 0 ;
    /**
     * 请求返回
     */
    public static final int COMMAND_DATA_REP_RETURN            = 1;
    /**
     * 数据推送返回
     */
    public static final int COMMAND_DATA_PUSH                  = 2;
    /**
     * 请求超时
     */
    public static final int COMMAND_DATA_TIME_OUT              = 3;
    /**
     * 连接状态变化
     */
    public static final int COMMAND_STATUS_CHANGE              = 4;


    /**
     * 包序号
     */
    public int mCurFrame;
    /**
     * 总包数
     */
    public int mAllFrame;
    /**
     * 保留字段
     */
    public int mReservid;

    public int mhOwner;
    public int mhRecv;
    public int mStatus;
    public int mIsLastPack;
    public int mReqNo;

    public int mModuleID;
    public int mFunctionNo;
    public long mErrorcode;
    public int mJsonDataSize;


    public JSONObject mJsonData;

    /**
     * Sets only the type; every other field keeps its default (0 or null) until the caller fills
     * it in.
     */
    public PbDataCommand(int cmdType)
    {
        mCommandType = cmdType;
    }
}
