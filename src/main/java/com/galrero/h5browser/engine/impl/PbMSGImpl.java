/*
 * Exposes the cloud-notification module to page script: each supported method first checks
 * permission, returning "", -1 or nothing on refusal, then forwards to the service looked up once
 * at construction. Latest messages are copied out through a byte buffer, read a second time when
 * the module reports a larger size. History and detail answers come back later through the module,
 * not through these return values, which only report whether the request was accepted.
 */
package com.galrero.h5browser.engine.impl;

import android.webkit.JavascriptInterface;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 云通知(消息)的JS接口 pbEMSG. 云通知模块提供的功能(最新消息, 历史查询, 消息详情, 已读, 参数)
 * 转给模块; 模块不提供的功能返回空值(-1, "").
 */
public class PbMSGImpl extends PbEngineModuleBase<PbYunTZRequestService> implements YTZInterface {

    /**
     * Fetched by name once; the cast requires the registered object to be this service class.
     */
    private final PbYunTZRequestService ytzService;

    protected PbMSGImpl(PbEngine engine) {
        super(engine);
        ytzService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.YTZ;
    }

    @JavascriptInterface
    @Override
    public String ytzGetModulName() {
        if (!checkPermission()) return "";
        return "PbModuleYunTZ";
    }

    @JavascriptInterface
    @Override
    public String ytzGetLatestMsg(int msgtype) {
        if (!checkPermission()) return "";
        // 先用默认长度取, 返回值大于0时是所需长度, 按该长度再取一次
        byte[] data = new byte[DATA_ALOC_LEN];
        // The first call uses DATA_ALOC_LEN bytes.
        int length = ytzService.GetLatestMsg(data, data.length, msgtype);
        if (length > 0) {
            // One byte beyond the reported length; when the first call returns 0 or less, its
            // buffer is used as filled.
            data = new byte[length + 1];
            ytzService.GetLatestMsg(data, data.length, msgtype);
        }
        // getValidStr turns whichever buffer was filled into the returned string.
        return PbH5Utils.getValidStr(data);
    }

    @JavascriptInterface
    @Override
    public int ytzHandleMsgHistoryQuery(int msgtype, String szParams) {
        if (!checkPermission()) return -1;
        // szParams: {"begin":起始位置(0为最新),"max":条数}; 结果以功能号111返回
        Object parsed = JSONValue.parse(szParams);
        // Null, invalid or non-object JSON becomes an empty object, so a missing begin or max
        // reads as null and StringToInt turns it into 0.
        JSONObject params = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        int begin = PbSTD.StringToInt(params.getAsString("begin"));
        int max = PbSTD.StringToInt(params.getAsString("max"));
        // The raw szParams is forwarded as well as the parsed begin and max.
        return ytzService.HandleMsgHistoryQuery(begin, max, msgtype, szParams);
    }

    @JavascriptInterface
    @Override
    public int ytzGetMsgInfo(String szParams) {
        if (!checkPermission()) return -1;
        // szParams为消息号, 结果以功能号112回给本页面
        return ytzService.GetMsgInfoById(getmOwner(), getmReceiver(), szParams);
    }

    @JavascriptInterface
    @Override
    public void ytzUpdateReaded(String szParams) {
        if (!checkPermission()) return;
        ytzService.UpdateReaded(szParams);
    }

    @JavascriptInterface
    @Override
    public int ytzModifyParam(String szParams) {
        if (!checkPermission()) return -1;
        // The module's outcome is not checked; 0 is returned whenever permission passes.
        ytzService.ModifyParam(szParams);
        return 0;
    }

    /**
     * From here down no module function stands behind the call: the methods skip the permission
     * check and always return -1, "" or nothing.
     */
    @JavascriptInterface
    @Override
    public String ytzLoadHDMsgDivdTypes() { return ""; }

    @JavascriptInterface
    @Override
    public String ytzLoadHDMsgTypes(int msgtype) { return ""; }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestInquire() { return -1; }

    @JavascriptInterface
    @Override
    public int ytzIsServiceReady() { return -1; }

    @JavascriptInterface
    @Override
    public String ytzGetReceivedMsgIds(int msgtype, String szParams) { return ""; }

    @JavascriptInterface
    @Override
    public int ytzGetVersion() { return -1; }

    @JavascriptInterface
    @Override
    public String ytzLoadProfileTypeMsg(int msgtype, int type, String szParams) { return ""; }

    @JavascriptInterface
    @Override
    public String ytzLoadProfileTypesMsg(String params) { return ""; }

    @JavascriptInterface
    @Override
    public int ytzGetUnReadMsgCountByType(int msgtype) { return -1; }

    @JavascriptInterface
    @Override
    public int ytzGetUnReadMsgCount() { return -1; }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestOtherAccountBindRelateQuery(String param, String callBackInfo) { return -1; }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestBindOtherAccount(String accno, int accType, String param, int unbinding, String callBackInfo) { return -1; }

    @JavascriptInterface
    @Override
    public void ytzCloudRequestBindingEquipment(int unbinding) { return; }

    @JavascriptInterface
    @Override
    public void ytzUpdateProfileMsg(String key, String param) { return; }

    @JavascriptInterface
    @Override
    public int ytzAddProfileMsg(String param) { return -1; }

    @JavascriptInterface
    @Override
    public int ytzUpdateLatestMsg(String szMsg, int msgtype) { return -1; }

    @JavascriptInterface
    @Override
    public String ytzLoadProFileMsg(int msgtype, String szParams) { return ""; }

    @JavascriptInterface
    @Override
    public int ytzCheckTodayMsgTypes() { return -1; }

    @JavascriptInterface
    @Override
    public int getYTZRunStatus() { return -1; }

    @JavascriptInterface
    @Override
    public int ytzCloudReportOnMsgReadedStatus(String szParams, String szMsgtitle) { return -1; }

    @JavascriptInterface
    @Override
    public String ytzGetProFileMsg(String szParams) { return ""; }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestBindingEquipmentMsgQuery() { return -1; }

    @JavascriptInterface
    @Override
    public String ytzGetMsgType(int pos) { return ""; }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestMsgTypeQuery() { return -1; }

    @JavascriptInterface
    @Override
    public int ytzCloudRequestOffLineMsg(int isFirst, boolean isForce) { return -1; }
}
