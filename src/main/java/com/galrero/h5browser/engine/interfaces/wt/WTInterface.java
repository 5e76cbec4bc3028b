/*
 * Declares the trading-side calls, almost all keyed by an integer connection index. Most queries
 * come in pairs: wtQueryX(conidx, szUrl) returns an int and wtQueryXRe(conidx) returns a String,
 * so a caller issues the request and then reads the result on the same index. wtGeneralRequest and
 * wtGeneralRequestRe follow the same pattern with an item type added, and wtCleanRequest takes
 * only the connection id.
 */
package com.galrero.h5browser.engine.interfaces.wt;

/*
 *JS-Native WT层接口
 */

public interface WTInterface {

    void wtReconnect(int conidx, String szUrl);

    void wtCheckActive(int conidx);

    String wtGetCurrentAccountInfo(String jsonParamstr);

    String wtGetConnectionAccountInfo();

    String wtGetModuleInfo();

    int wtGetCurrentConnectionCID();

    String wtGetLoginList();

    String wtGetLoginDetailList(int conidx);

    /**
     * Returns nothing; wtLoginRe reads back a String for a given connection index.
     */
    void wtLogin(String szUrl, String account, String password, String authcode, int accountType, String szExParams);

    String wtLoginRe(int conidx);

    int wtLoginOut(int conidx);

    void wtLoginOverBat(int conidx);

    int wtQueryMoney(int conidx, String szUrl);

    String wtQueryMoneyRe(int conidx);

    int wtQueryStock(int conidx, String szUrl);

    String wtQueryStockRe(int conidx);

    int wtQueryStockAcc(int conidx, String szUrl);

    String wtQueryStockAccRe(int conidx);

    int wtQueryStockBuy(int conidx, String szUrl);

    String wtQueryStockBuyRe(int conidx);

    int wtQueryEntrust(int conidx, String szUrl);

    String wtQueryEntrustRe(int conidx);

    int wtCancelEntrust(int conidx, String entrustno);

    void wtRequestSpotHold(int conidx);

    int wtQueryBargain(int conidx, String szUrl);

    String wtQueryBargainRe(int conidx);

    int wtEntrustOrder(int conidx, String szUrl);

    /**
     * Both take the connection index, so encryption and decryption are tied to a connection rather
     * than being global.
     */
    String wtEncrypt(int conidx, String original);

    String wtDecrypt(int conidx, String original);

    void wtSynFlash(int conidx);

    void wtResetKeepAccOnlineTimer();

    boolean wtGetIsConnected(int conidx);

    void wtSetCurrentAccLoginOutState();

    String wtGetHQInfo(String szMarket, String szCode);

    int wtGeneralRequest(int ConnID, int nItemType, String szUrl);

    String wtGeneralRequestRe(int ConnID, int nItemType);

    int wtCleanRequest(int ConnID);

    String wtGetYunTradeUserId(int conIdx);

    String wtGetGPTradeMarketFromHQCode(String HQCode);

    String wtGetGDZH(String HQCode);

    int wtGetMSSL(String HQCode, String market);

    int wtIsGoldFutureOrSpot(String szCode, String szMarket);

    String wtGetJYGT();

    String wtGetXWH(String szAccountCode);

    int wtIsSpotQHorZQRule(String szAccountCode, String szMarket);

    String wtGetRunStat();
}
