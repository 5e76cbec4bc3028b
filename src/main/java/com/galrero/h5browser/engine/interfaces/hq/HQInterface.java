/*
 * Declares the quote-side calls the H5 engine exposes, keyed either by an integer hqId connection
 * handle or by a code and URL pair, and returning only ints or Strings. Connections are opened,
 * checked, re-opened and closed through int-returning calls. Data calls come in two shapes: void
 * hqQuery* methods take much the same arguments as a matching hqGet* method but return nothing, so
 * the interface gives no result from them directly. The interface itself fixes no call order; that
 * is left to implementations.
 */
package com.galrero.h5browser.engine.interfaces.hq;

public interface HQInterface {

    int     hqCheckActive(int hqId);

    int     hqConnect(int hqId, String param);

    int     hqDisconnect(int hqId);

    String  hqGetBaseData(int hqId, String szCode, int nCount, String szUrl);

    String  hqGetConnectionInfo();

    String  hqGetContractRank(int hqId, int nCount, String szUrl);

    String  hqGetDueDate(String szCode, String szUrl);

    String  hqGetGeneralData(int hqId, String szUrl);

    int     hqGetGroupFlag(String szCode, String szUrl);

    String  hqGetHistory(int hqId, String szCode, int nCount, String szUrl);

    int     hqGetHqType(String szCode, String szUrl, int op);

    String  hqGetLastBasePrice(String szCode, String szUrl);

    String  hqGetMarketInfo(int op);

    String  hqGetMarketStatus(int nMarketId);

    String  hqGetModuleName();

    int     hqGetModuleVersion();

    String  hqGetNameTable(int op);

    String  hqGetNowPrice(String szCode, String szUrl);

    int     hqGetOptionStrikeUnit(String szCode, String szUrl);

    int     hqGetPriceDecimal(String szCode, String szUrl);

    int     hqGetPriceRate(String szCode, String szUrl);

    String  hqGetQuotation(int hqId, String szCode, String szUrl);

    int     hqGetRunStatus();

    String  hqGetTick(int hqId, String szCode, String szUrl);

    String  hqGetTrend(int hqId, String szCode, String szUrl);

    String  hqGetWTInfo(String szCode, String szUrl, int nCount);

    String  hqGetZDInfo(String szCode, String szUrl);

    void    hqQueryBaseData(int hqId, String szUrl);

    void    hqQueryConfigFile(String szName, String szVer, String szAppId);

    void    hqQueryContractRank(int hqId, int nCount, String szUrl);

    void    hqQueryGeneralData(int hqId, String szUrl);

    void    hqQueryHistory(int hqId, String szCode, int nCount, String szUrl);

    void    hqQueryQuotation(String szUrl);

    void    hqQueryTick(int hqId, String szCode, String szUrl);

    void    hqQueryTrend(int hqId, String szCode, String szUrl);

    int     hqReConnect(int hqId);

    void    hqSubscribe(int ConnectID, String szUrl);

    void    hqUnSubscribe(int ConnectID, String szUrl);

    /**
     * Takes no hqId, so its signature cannot limit it to one connection.
     */
    void    hqClearQueryQueue();

    /**
     * Unlike the rest, these three carry no hq prefix and no hqId.
     */
    String getHQInfo(String marketCode,String fields);

    String getHQZLHY(int mainForce);

    String getHQDetailRecentBrowe(int maxCount);

}
