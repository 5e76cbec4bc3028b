/*
 * Declares the message-service calls: loading and counting messages by integer type, marking them
 * read, binding accounts and devices, and issuing cloud requests whose ytzCloudRequest* methods
 * return int codes. Parameters travel mostly as strings.
 */
package com.galrero.h5browser.engine.interfaces.ytz;

/*
 *JS-Native YTZ层接口
 */

public interface YTZInterface {

    /**
     * Interface fields are implicitly public, static and final, so this is one shared compile-time
     * constant for every implementer.
     */
    int DATA_ALOC_LEN = 3000;

    String ytzGetModulName();

    String ytzLoadHDMsgDivdTypes();

    String ytzLoadHDMsgTypes(int msgtype);

    int ytzCloudRequestInquire();

    int ytzIsServiceReady();

    String ytzGetReceivedMsgIds(int msgtype, String szParams);

    int ytzGetVersion();

    String ytzLoadProfileTypeMsg(int msgtype, int type, String szParams);

    String ytzLoadProfileTypesMsg(String params);

    int ytzHandleMsgHistoryQuery(int msgtype, String szParams);

    int ytzGetMsgInfo(String szParams);

    void ytzUpdateReaded(String szParams);

    int ytzGetUnReadMsgCountByType(int msgtype);

    int ytzGetUnReadMsgCount();

    int ytzCloudRequestOtherAccountBindRelateQuery(String param, String callBackInfo);

    int ytzCloudRequestBindOtherAccount(String accno, int accType, String param, int unbinding, String callBackInfo);

    void ytzCloudRequestBindingEquipment(int unbinding);

    void ytzUpdateProfileMsg(String key, String param);

    int ytzAddProfileMsg(String param);

    String ytzGetLatestMsg(int msgtype);

    int ytzUpdateLatestMsg(String szMsg, int msgtype);

    String ytzLoadProFileMsg(int msgtype, String szParams);

    int ytzCheckTodayMsgTypes();

    /**
     * The only status getter here without the ytz prefix.
     */
    int getYTZRunStatus();

    int ytzCloudReportOnMsgReadedStatus(String szParams, String szMsgtitle);

    String ytzGetProFileMsg(String szParams);

    int ytzModifyParam(String szParams);

    int ytzCloudRequestBindingEquipmentMsgQuery();

    String ytzGetMsgType(int pos);

    int ytzCloudRequestMsgTypeQuery();

    int ytzCloudRequestOffLineMsg(int isFirst, boolean isForce);
}
