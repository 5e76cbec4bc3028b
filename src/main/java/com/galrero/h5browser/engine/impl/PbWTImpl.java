/*
 * Bridges page JavaScript to the trade service and to PbLocalDataAccess as module WT. Every
 * exposed method except wtGetModuleInfo first runs checkPermission, and on refusal returns an
 * empty string, -1, false or nothing. Requests go to tradeService tagged with the engine's owner
 * and receiver. The ...Re methods copy the service's data for an nQSID into byte buffers, grow the
 * buffer when a size is reported, and turn it into a String with PbH5Utils.getValidStr. Because -1
 * is also the refusal value, an int result of -1 can come from either the permission check or the
 * service.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.interfaces.wt.WTInterface;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbLocalDataAccess;

public class PbWTImpl extends PbEngineModuleBase<PbTradeRequestService> implements WTInterface {

    /**
     * Starting buffer size for the single-call and two-call reads; the query reads that loop start
     * at 250000 bytes instead.
     */
    private final int bufferSize = 750;
    /**
     * Looked up by module name in the constructor; the cast expects that module to be a
     * PbTradeRequestService.
     */
    private final PbTradeRequestService tradeService;


    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.WT;
    }

    protected PbWTImpl(PbEngine engine) {
        super(engine);
        tradeService = (PbTradeRequestService) PbH5Utils.queryModule("PbModuleTrade");
    }


    @Override
    @JavascriptInterface
    public String wtGetModuleInfo() {
        // Returns null and, unlike the other methods here, runs no permission check.
        return null;
    }

    @JavascriptInterface
    @Override
    public String wtGetRunStat() {
        if (!checkPermission()) return "";

        // Two-call read: the first call uses 750 bytes, and a positive return sizes a second
        // buffer one byte larger. For example, a return of 1200 gives a 1201-byte buffer that the
        // second call fills, and that second return value is not checked. A return of 0 or below
        // keeps the 750-byte buffer from the first call.
        byte[] data = new byte[bufferSize];
        int lenth = tradeService.GetRunStatus(data, data.length);
        if (lenth > 0) {
            data = new byte[lenth + 1];
            tradeService.GetRunStatus(data, data.length);
        }
        return PbH5Utils.getValidStr(data);
    }

    @JavascriptInterface
    @Override
    public String wtEncrypt(int nProgID, String cKey) {
        if (!checkPermission()) return "";
        byte[] data = new byte[bufferSize];
        // No retry here: output must fit the fixed 750-byte buffer, and the whole buffer is handed
        // to PbSTD.getStringFromBytes. The key goes in as getBytes() in the platform default
        // charset, with cKey.length() as its length.
        tradeService.WTEncrypt(nProgID, cKey.getBytes(), cKey.length(), data, data.length);
        return PbSTD.getStringFromBytes(data, 0, data.length);
    }

    @JavascriptInterface
    @Override
    public String wtDecrypt(int nProgID, String cKey) {
        if (!checkPermission()) return "";
        byte[] data = new byte[bufferSize];
        // Same shape as wtEncrypt, with WTDecrypt filling the buffer.
        tradeService.WTDecrypt(nProgID, cKey.getBytes(), cKey.length(), data, data.length);
        return PbSTD.getStringFromBytes(data, 0, data.length);
    }

    @JavascriptInterface
    @Override
    public String wtGetLoginList() {
        if (!checkPermission()) return "";
        //登录列表数据
        byte[] data = new byte[bufferSize];
        // Same two-call read as wtGetRunStat, with the buffer size passed before the buffer.
        int lenth = tradeService.WTGetLoginList(data.length, data);
        if (lenth > 0) {
            data = new byte[lenth + 1];
            tradeService.WTGetLoginList(data.length, data);
        }

        return PbH5Utils.getValidStr(data);
    }

    @JavascriptInterface
    @Override
    public String wtGetLoginDetailList(int resultID) {
        if (!checkPermission()) return "";
        //登录详细列表数据
        byte[] data = new byte[bufferSize];
        // Same two-call read, keyed by resultID on both calls.
        int lenth = tradeService.WTGetLoginDetailInfo(resultID, data.length, data);
        if (lenth > 0) {
            data = new byte[lenth + 1];
            tradeService.WTGetLoginDetailInfo(resultID, data.length, data);
        }

        return PbH5Utils.getValidStr(data);
    }

    @JavascriptInterface
    @Override
    public void wtLogin(String ServiceRemark, String UserAccount, String PassWord, String Version, int nDlLevel, String YunTradeUserId) {
        if (!checkPermission()) return;
        // Text fields go in as getBytes() in the platform default charset, while YunTradeUserId is
        // passed as a String.
        tradeService.WTLogin(engine.mOwner, engine.mReceiver, ServiceRemark.getBytes(), UserAccount.getBytes(), PassWord.getBytes(), Version.getBytes(), nDlLevel, YunTradeUserId);
    }

    //登录返回
    @JavascriptInterface
    @Override
    public String wtLoginRe(int nResult) {
        if (!checkPermission()) return "";

        byte[] data = new byte[bufferSize];
        // A negative return gives an empty string and 0 keeps the first 750-byte buffer. A
        // positive return sizes the second buffer to exactly that length with no extra byte, so a
        // return of 900 gives a 900-byte buffer rather than the 901 that wtGetRunStat would use.
        int lenth = tradeService.WTLoginRe(nResult, data.length, data);
        if (lenth >= 0) {
            if (lenth > 0) {
                data = new byte[lenth];
                tradeService.WTLoginRe(nResult, data.length, data);
            }
        } else
            return "";


        return PbH5Utils.getValidStr(data);
    }

    //退出
    @JavascriptInterface
    @Override
    public int wtLoginOut(int nQSID) {
        if (!checkPermission()) return -1;
        // The service's return code is passed straight back to the page.
        return tradeService.WTLoginOut(engine.mOwner, engine.mReceiver, nQSID);
    }

    @JavascriptInterface
    @Override
    public void wtSetCurrentAccLoginOutState() {
        if (!checkPermission()) return;
        // Changes only local state; nothing is sent to the trade service.
        PbLocalDataAccess.getInstance().setTradeCurrentAccLoginOutState();
    }

    @JavascriptInterface
    @Override
    public void wtReconnect(int nQSID, String reserve) {
        if (!checkPermission()) return;
        tradeService.WTReconnect(engine.mOwner, engine.mReceiver, nQSID, reserve);
    }

    @JavascriptInterface
    @Override
    public void wtCheckActive(int nDelayTime) {
        if (!checkPermission()) return;
        tradeService.WTCheckActive(engine.mOwner, engine.mReceiver, nDelayTime);
    }

    @JavascriptInterface
    @Override
    public int wtEntrustOrder(int nQSID, String OrderInfo) {
        if (!checkPermission()) return -1;
        return tradeService.WTEntrust(engine.mOwner, engine.mReceiver, nQSID, OrderInfo);
    }

    @JavascriptInterface
    @Override
    public int wtCancelEntrust(int nQSID, String WithdrawalInfo) {
        if (!checkPermission()) return -1;
        return tradeService.WTCancel(engine.mOwner, engine.mReceiver, nQSID, WithdrawalInfo);
    }


    //查询委托
    @JavascriptInterface
    @Override
    public int wtQueryEntrust(int nQSID, String InquiryInfo) {
        if (!checkPermission()) return -1;
        return tradeService.WTQuEntrust(engine.mOwner, engine.mReceiver, nQSID, InquiryInfo);
    }

    //查询委托返回
    @JavascriptInterface
    @Override
    public String wtQueryEntrustRe(int nQSID) {
        if (!checkPermission()) return "";

        // Loop read: a positive return becomes the size, plus one, of the next buffer, and the
        // call repeats until it returns 0. A negative return gives null, unlike the empty string
        // used on refusal. For example, a first return of 300000 gives a 300001-byte buffer, and
        // if the next call returns 0 that buffer is converted. The loop always runs at least once
        // because length starts at 250000.
        byte[] buf = new byte[250000];
        int length = buf.length;
        while (length != 0) {
            length = tradeService.WTQuEntrustRe(nQSID, buf.length, buf);
            if (length == 0)
                break;
            if (length < 0)
                return null;
            buf = new byte[length + 1];
        }

        // Whatever buffer the last call returned 0 for is converted, whether the first 250000-byte
        // one or a regrown one.
        String strOrder = PbH5Utils.getValidStr(buf);

        return strOrder;
    }

    //查询资金
    @JavascriptInterface
    @Override
    public int wtQueryMoney(int nQSID, String InquiryInfo) {
        if (!checkPermission()) return -1;
        return tradeService.WTQuMoney(engine.mOwner, engine.mReceiver, nQSID, InquiryInfo);
    }

    //查询资金返回
    @JavascriptInterface
    @Override
    public String wtQueryMoneyRe(int nQSID) {
        if (!checkPermission()) return "";
        byte[] buf = new byte[bufferSize];
        // Same three cases as wtLoginRe: negative gives an empty string, 0 keeps the first buffer,
        // and positive refills an exact-size buffer.
        int length = tradeService.WTQuMoneytRe(nQSID, buf.length, buf);
        if (length >= 0) {
            if (length > 0) {
                buf = new byte[length];
                tradeService.WTQuMoneytRe(nQSID, buf.length, buf);
            }
        } else {
            return "";
        }

        return PbH5Utils.getValidStr(buf);
    }

    //查询股份
    @JavascriptInterface
    @Override
    public int wtQueryStock(int nQSID, String InquiryInfo) {
        if (!checkPermission()) return -1;
        return tradeService.WTQuStock(engine.mOwner, engine.mReceiver, nQSID, InquiryInfo);
    }

    @JavascriptInterface
    @Override
    public String wtQueryStockRe(int nQSID) {
        if (!checkPermission()) return "";

        // Same loop read as wtQueryEntrustRe, using WTQuStockRe.
        byte[] buf = new byte[250000];
        int length = buf.length;
        while (length != 0) {
            length = tradeService.WTQuStockRe(nQSID, buf.length, buf);
            if (length == 0)
                break;
            if (length < 0)
                return null;
            buf = new byte[length + 1];
        }

        String strOrder = PbH5Utils.getValidStr(buf);

        return strOrder;
    }

    //查询成交
    @JavascriptInterface
    @Override
    public int wtQueryBargain(int nQSID, String InquiryInfo) {
        if (!checkPermission()) return -1;
        return tradeService.WTQuBargain(engine.mOwner, engine.mReceiver, nQSID, InquiryInfo);
    }

    //查询成交返回
    @JavascriptInterface
    @Override
    public String wtQueryBargainRe(int nQSID) {
        if (!checkPermission()) return "";

        // Same loop read as wtQueryEntrustRe, using WTQuBargainRe.
        byte[] buf = new byte[250000];
        int length = buf.length;
        while (length != 0) {
            length = tradeService.WTQuBargainRe(nQSID, buf.length, buf);
            if (length == 0)
                break;
            if (length < 0)
                return null;
            buf = new byte[length + 1];
        }

        String strOrder = PbH5Utils.getValidStr(buf);

        return strOrder;
    }

    //库存股
    @JavascriptInterface
    @Override
    public int wtQueryStockAcc(int nQSID, String InquiryInfo) {
        if (!checkPermission()) return -1;
        // Sends the request through WTQuStock, the same call as wtQueryStock.
        return tradeService.WTQuStock(engine.mOwner, engine.mReceiver, nQSID, InquiryInfo);
    }

    //库存股制定股票查询返回
    @JavascriptInterface
    @Override
    public String wtQueryStockAccRe(int nQSID) {
        if (!checkPermission()) return "";

        // Reads through WTQuStockRe, the same loop and call as wtQueryStockRe, so both return
        // paths share one source.
        byte[] buf = new byte[250000];
        int length = buf.length;
        while (length != 0) {
            length = tradeService.WTQuStockRe(nQSID, buf.length, buf);
            if (length == 0)
                break;
            if (length < 0)
                return null;
            buf = new byte[length + 1];
        }

        String strOrder = PbH5Utils.getValidStr(buf);

        return strOrder;
    }

    //查询可买数
    @JavascriptInterface
    @Override
    public int wtQueryStockBuy(int nQSID, String InquiryInfo) {
        if (!checkPermission()) return -1;
        return tradeService.WTQuStockBuy(engine.mOwner, engine.mReceiver, nQSID, InquiryInfo);
    }

    //查询可买数返回
    @JavascriptInterface
    @Override
    public String wtQueryStockBuyRe(int nQSID) {
        if (!checkPermission()) return "";
        byte[] buf = new byte[bufferSize];

        // Same exact-size two-call read as wtQueryMoneyRe, using WTQuStockBuyRe.
        int lenth = tradeService.WTQuStockBuyRe(nQSID, buf.length, buf);
        if (lenth >= 0) {
            if (lenth > 0) {
                buf = new byte[lenth];
                tradeService.WTQuStockBuyRe(nQSID, buf.length, buf);
            }
        } else {
            return "";
        }

        return PbH5Utils.getValidStr(buf);
    }

    //通用查询
    @JavascriptInterface
    @Override
    public int wtGeneralRequest(int nQSID, int nMainFunc, String InquiryInfo) {
        if (!checkPermission()) return -1;
        // nMainFunc picks the function, and wtGeneralRequestRe reads back with the same nQSID and
        // nMainFunc pair.
        return tradeService.WTRequest(engine.mOwner, engine.mReceiver, nQSID, nMainFunc, InquiryInfo);
    }

    //通用查询返回
    @JavascriptInterface
    @Override
    public String wtGeneralRequestRe(int nQSID, int nMainFunc) {
        if (!checkPermission()) return "";

        byte[] buf = new byte[bufferSize];
        // Same exact-size two-call read, with nMainFunc passed on both calls.
        int lenth = tradeService.WTRequestRe(nQSID, nMainFunc, buf.length, buf);
        if (lenth >= 0) {
            if (lenth > 0) {
                buf = new byte[lenth];
                tradeService.WTRequestRe(nQSID, nMainFunc, buf.length, buf);
            }
        } else {
            return "";
        }

        return PbH5Utils.getValidStr(buf);
    }

    //清除请求
    @JavascriptInterface
    @Override
    public int wtCleanRequest(int nQSID) {
        if (!checkPermission()) return -1;
        return tradeService.WTCleanReq(nQSID);
    }

    //登录完成处理
    @JavascriptInterface
    @Override
    public void wtLoginOverBat(int nQSID) {
        if (!checkPermission()) return;
        // Sends fixed extra arguments 0 and an empty string; only nQSID comes from the page.
        tradeService.WTLoginOverBat(nQSID, 0, "");
    }

    //当前连接落地ID
    @JavascriptInterface
    @Override
    public int wtGetCurrentConnectionCID() {
        if (!checkPermission()) return -1;
        // Read from local data, not from the trade service.
        return PbLocalDataAccess.getInstance().getTradeCurrentConnectionCID();
    }

    //获取当前连接用户信息
    @JavascriptInterface
    @Override
    public String wtGetCurrentAccountInfo(String key) {
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getTradeCurrentAccountInfo(key);
    }

    //行情数据库查询接口
    @JavascriptInterface
    @Override
    public String wtGetHQInfo(String HQCode, String key) {
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getHQInfo(HQCode, key);
    }

    @JavascriptInterface
    @Override
    public int wtGetMSSL(String cwtEntrustNO, String strType) {
        if (!checkPermission()) return -1;
        return PbLocalDataAccess.getInstance().getTradeMSSL(cwtEntrustNO, strType);
    }

    @JavascriptInterface
    @Override
    public String wtGetGDZH(String cTradeCode) {
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getTradeGDZH(cTradeCode);
    }

    @JavascriptInterface
    @Override
    public String wtGetXWH(String cTradeCode) {
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getTradeXWH(cTradeCode);
    }

    //重置业务心跳包时间
    @JavascriptInterface
    @Override
    public void wtResetKeepAccOnlineTimer() {
        if (!checkPermission()) return;
        PbLocalDataAccess.getInstance().resetKeepAccOnlineTimer();
    }

    @JavascriptInterface
    @Override
    public String wtGetConnectionAccountInfo() {
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getTradeConnectionAccountInfo();
    }

    @JavascriptInterface
    @Override
    public boolean wtGetIsConnected(int nQSID) {
        if (!checkPermission()) return false;
        return PbLocalDataAccess.getInstance().getIsTradeConnected(nQSID);
    }

    @JavascriptInterface
    @Override
    public void wtSynFlash(int nQSID) {
        if (!checkPermission()) return;
        // Uses the same fixed extra arguments, 0 and an empty string, as wtLoginOverBat.
        tradeService.WTSynFlash(nQSID, 0, "");
    }

    @JavascriptInterface
    @Override
    public String wtGetGPTradeMarketFromHQCode(String cBDCode) {
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getGPTradeMarketFromHQCode(cBDCode);
    }

    @JavascriptInterface
    @Override
    public int wtIsGoldFutureOrSpot(String cwtTradeCode, String cBDMarket) {
        if (!checkPermission()) return -1;
        return PbLocalDataAccess.getInstance().isGoldFutureOrSpot(cwtTradeCode, cBDMarket);
    }

    @JavascriptInterface
    @Override
    public int wtIsSpotQHorZQRule(String cwtTradeCode, String cBDMarket) {
        if (!checkPermission()) return -1;
        return PbLocalDataAccess.getInstance().isSpotQHorZQRule(cwtTradeCode, cBDMarket);
    }

    @JavascriptInterface
    @Override
    public void wtRequestSpotHold(int nQSID) {
        if (!checkPermission()) return;
        // obtainMessage binds the message to the engine's handler, so sendToTarget delivers it
        // there. Only what code 5003 and an empty-string bundle entry are sent, and nQSID is not
        // placed in the message.
        Message msg = getHandler().obtainMessage();
        msg.what = 5003;
        Bundle bundle = new Bundle();
        bundle.putString("Pbkey_Trade_XH_JZCC", "");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @JavascriptInterface
    @Override
    public String wtGetJYGT() {
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getCurrentJYGT();
    }

    @JavascriptInterface
    @Override
    public String wtGetYunTradeUserId(int nQSID) {
        if (!checkPermission()) return "";
        return PbLocalDataAccess.getInstance().getYunTradeUserIdWithCID(nQSID);
    }
}
