package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.platform.data.PbUICallbackInterface;

/**
 * 数据回调
 */
public class PbMsgController implements PbUICallbackInterface{

    /**
     * Receives raw string callbacks from the platform, parses them into PbJsonObject, and hands
     * them to PbUIManager.
     */
    private PbUIManager uiManager = null;

    public PbMsgController(PbUIManager uiManager) {
        this.uiManager = uiManager;
    }

    /*
     * 网络请求响应回调
     * @param moduleID 模块ID
     * @param funcNo 功能号
     * @param owner 所有者
     * @param recver 接收者
     * @param requestNo 请求序列号
     * @param reservLen 预留长度
     * @param errID 错误码
     * @param pageCount 总页数
     * @param pageNo 当前页号
     * @param message 接收到的返回数据包
     * */
    @Override
    public boolean DataAllReturn(int moduleID, int funcNo, int owner, int recver, int requestNo, int reservLen, long errID, int pageCount, int pageNo, String message) {
        // An empty or null message gives a null jsonObject. A parse failure is logged and also
        // gives null, so the notification is still sent.
        JSONObject jsonObject = null;
        if (null != message && !message.isEmpty()) {
            try {
                jsonObject = (JSONObject) JSONValue.parse(message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Logs the raw message and the request number for every full response.
        PbLog.d("MSGALL", message);
        PbLog.d("MSGALL", String.valueOf(requestNo));
        uiManager.notifyDataAllReturn(moduleID,funcNo,owner,recver,requestNo,reservLen,errID,pageCount,pageNo,jsonObject);
        // Always returns true, including when parsing fails.
        return true;
    }

    /*
     * 大数据响应回调
     * @param moduleID 模块ID
     * @param funcNo 功能号
     * @param owner 所有者
     * @param recver 接收者
     * @param requestNo 请求序列号
     * @param reservLen 预留长度
     * @param currentItems 当前已返回数据条数
     * @param curReturns 本次返回数据条数
     * @param dateLen 当前已返回数据长度
     * @param messageRep 接收到的返回数据包
     * */
    @Override
    public boolean DataRepReturn(int moduleID, int funcNo, int owner, int recver, int requestNo, int reservLen, int currentItems, int curReturns, int dateLen, String messageRep) {
        // Partial ("rep") packets follow the same null-on-empty or failure rule, so the UI manager
        // must accept a null payload.
        JSONObject jsonObject = null;
        if (null != messageRep && !messageRep.isEmpty()) {
            try {
                jsonObject = (JSONObject) JSONValue.parse(messageRep);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        uiManager.notifyDataRepReturn(moduleID,funcNo,owner,recver,requestNo,reservLen,currentItems,curReturns,dateLen,jsonObject);
        return true;
    }

    /*
     * 推送数据响应回调
     * @param moduleID 模块ID
     * @param funcNo 功能号
     * @param cmd 推送命令
     * @param reservLen 预留长度
     * @param messagePush 接收到的返回数据包
     * */
    @Override
    public boolean DataPush(int moduleID, int funcNo, int cmd ,int reservLen, String messagePush) {
        // A push with unparseable data is still delivered, with a null payload.
        JSONObject jsonObject = null;
        if (null != messagePush && !messagePush.isEmpty()) {
            try {
                jsonObject = (JSONObject) JSONValue.parse(messagePush);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        uiManager.notifyDataPush(moduleID,funcNo,cmd,reservLen,jsonObject);
        return true;
    }

    /*
     * 请求超时回调
     * @param moduleID 模块ID
     * @param funcNo 功能号
     * @param owner 所有者
     * @param recver 接收者
     * @param requestNo 请求序列号
     * @param reservLen 预留长度
     * */
    @Override
    public boolean DataTimeOut(int moduleID, int funcNo, int owner, int recver, int requestNo, int reservLen) {
        // Timeouts carry no payload and are forwarded unchanged.
        uiManager.notifyDataTimeOut(moduleID,funcNo,owner,recver,requestNo,reservLen);
        return true;
    }

    /*
     * 状态改变回调
     * @param moduleID 模块ID
     * @param reservLen 预留长度
     * @param dtatus 状态
     * @param length 长度
     * @param jsonStr 接收到的返回数据包
     * */
    @Override
    public boolean ModulCurStatus(int moduleID,int reservLen,int dtatus,int length,String jsonStr) {
        // dtatus is passed through as the status value. An empty or invalid jsonStr yields null.
        JSONObject jsonObject = null;
        if (null != jsonStr && !jsonStr.isEmpty()) {
            try {
                jsonObject = (JSONObject) JSONValue.parse(jsonStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        uiManager.notifyModulCurStatus(moduleID,reservLen,dtatus,length,jsonObject);
        return true;
    }

}
