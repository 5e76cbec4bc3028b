/*
 * Declares native services the H5 engine offers to pages: risk-prompt dialogs, two separate
 * key-value stores with their own clear calls, config and device reads, recording control, loading
 * indicators, and local file and log access. Every method returns a primitive or a String, so
 * structured results travel as text.
 */
package com.galrero.h5browser.engine.interfaces.sys;

public interface SYSInterface {

    //显示对应交易类型的风险提示
    boolean showMetalTradeConfrim();

    boolean showFutureTradeConfirm();

    boolean showOptionTradeConfrim();

    boolean showSpotTradeConfrim();

    void privateClear();

    void publicClear();

    /**
     * The private and public stores are separate: each has its own store, get and clear method,
     * and the store calls report success as a boolean.
     */
    boolean storePrivateData(String szKey, String szValue);

    boolean storePublicData(String szKey, String szValue);

    String getPrivateData(String szKey);

    String getPublicData(String szKey);

    void clearAuthData();

    //读取配置文件
    String readConfig(String key);

    //读取App CA信息
    String getAppCertifyInfo(String szPath);

    //获取设备信息及品牌信息
    String getDeviceJsonInfo();

    //发送消息到Native
    void sendMessageToNative(String key, String callbackData);

    //获取最新一条录音文件路径
    String getTheLastRecordPath();

    //开始录音
    int startRecord();

    //结束录音
    int stopRecord();

    //取消录音
    int cancelRecord();

    //删除一条录音文件
    void removeRecord(String recordPath);

    //显示loading圈
    void startLoading();

    //隐藏loading圈
    void stopLoading();

    //写h5日志到本地
    void writeH5Log(String log);

    //获取录音文件的二进制转换成String字符串
    String getRecordBase64String(String recPath);

    //读取h5日志文件的内容
    String readH5Log(String date);

    //读取首页三个合约
    @Deprecated
    String getHomeThreeContracts();

    //写本地文件
    int writeLocalFile(String szValue, int addFlag, String fileName);

    //读取本地文件
    String readLocalFile(String fileName, int readFileMaxSize);

    //判断本地文件是否存在
    boolean isHasLocalFile(String fileName, int FileSize);

    void showCircleView(String context, String text);

    void hideCircleView(String context);
}
