/*
 * Registers the current trading account with a cloud service, then fetches that account's stored
 * conditional orders and filters them on the device. Registration takes two requests.
 * registerTradeAccount posts func 1001 to get a public key. Its success callback calls
 * bindAccount, which gives the key to the trade module, reads back an encrypted password and posts
 * func 1015. The userID returned by 1015 is stored in a shared map keyed by org code, login type,
 * account type and account. queryTradeAccounts needs that stored userID: it posts func 1005 and,
 * on success, replaces accountList, which findAccounts then scans. Results reach the UI only as
 * messages on the handler registered through getInstance.
 */
package com.galrero.pbmobile.trade.cloud;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * One shared instance serves every caller, and all requests go to the single cloud URL read at
 * construction.
 */
public class CloudTradeAccountSync {
    /**
     * Static, so a registered handler is kept across getInstance calls; sendHandlerMessage drops
     * its message while this is null.
     */
    private static Handler handler = null;
    private static CloudTradeAccountSync instance = null;
    /**
     * An empty URL makes registerTradeAccount and queryTradeAccounts return before building any
     * request.
     */
    private String cloudUrl = "";
    private Context context;
    /**
     * Cached order list, replaced as a whole by each successful 1005 reply. It becomes null if
     * that reply has no data field, and findAccounts then returns null.
     */
    private JSONArray accountList;
    /**
     * Holds the trade module looked up in the constructor; bindAccount casts its mModuleObj to
     * PbTradeRequestService for the key and password calls.
     */
    private PbModuleObject moduleObject = new PbModuleObject();

    /**
     * CloudTradeAccountSync的单例，传入的handler非空时替换已注册的handler
     * 参数列表: h 处理消息的handler
     * 返回值: CloudTradeAccountSync
     */
    public synchronized static CloudTradeAccountSync getInstance(TradeLoginHandler h) {
        // Lazy creation under the class lock, so concurrent first calls still build only one
        // instance.
        if (instance == null) {
            instance = new CloudTradeAccountSync();
        }
        // A null argument keeps the handler already registered, so a caller that only needs the
        // instance can pass null without unregistering the listener.
        if (h != null) {
            handler = h;
        }
        return instance;
    }

    private CloudTradeAccountSync() {
        // The module is queried only while the holder is empty; moduleObject is non-null here
        // because its field initializer runs before the constructor body.
        if (moduleObject != null && moduleObject.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        }
        // Read once, so the URL in effect at the first getInstance call is used for as long as
        // this instance lives.
        cloudUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        context = PbMobileApplication.getInstance().getApplicationContext();
        accountList = new JSONArray();
    }

    /**
     * 在本地缓存的帐户条件单中匹配可用的条件单
     * 参数列表:exchangeCode 交易所,contractCode 合约,direction 方向,todayFlag 开平
     * 返回值: 可用的条件单列表
     */
    public JSONArray findAccounts(String exchangeCode, String contractCode, String direction, String todayFlag) {
        // A null result means no list is cached; an empty array means a list exists but no order
        // matched all four values.
        JSONArray resultList;
        if (accountList == null) {
            resultList = null;
        } else {
            resultList = new JSONArray();
            int count = accountList.size();
            for (int i = 0; i < count; i++) {
                // The match reads the path conditionValue (a JSON string), then AttachObject[0],
                // then Contract.ExchangeCode and Contract.ContractCode, plus Direction and
                // TodayFlag.
                JSONObject order = (JSONObject) accountList.get(i);
                if (order == null) {
                    continue;
                }
                String conditionStr = order.getAsString("conditionValue");
                JSONObject conditionObj = null;
                if (conditionStr != null && !conditionStr.isEmpty()) {
                    try {
                        // The condition is stored as JSON text inside each order and is parsed
                        // again on every call. On a parse failure conditionObj stays null, and the
                        // order is skipped at the empty-attach check below.
                        conditionObj = (JSONObject) JSONValue.parse(conditionStr);
                    } catch (Exception e) {
                        //解析失败则跳过该条件单
                    }
                }

                JSONArray attachList = null;
                if (conditionObj != null) {
                    attachList = (JSONArray) conditionObj.get("AttachObject");
                }
                if (attachList == null || attachList.isEmpty()) {
                    continue;
                }
                // Only the first attached object is compared; any later entries in AttachObject
                // are ignored.
                JSONObject attachObj = (JSONObject) attachList.get(0);
                if (attachObj == null) {
                    continue;
                }
                JSONObject contractObj = (JSONObject) attachObj.get("Contract");
                // These empty defaults mean an order with no Contract object can match only when
                // the caller passes empty exchange and contract codes.
                String orderExchange = "";
                String orderContract = "";
                if (contractObj != null) {
                    orderExchange = contractObj.getAsString("ExchangeCode");
                    orderContract = contractObj.getAsString("ContractCode");
                }
                String orderDirection = attachObj.getAsString("Direction");
                String orderToday = attachObj.getAsString("TodayFlag");
                // All four fields must be equal with case-sensitive equals. For example, an order
                // with Direction "B" is skipped for the argument "S". A null argument never
                // matches, because equals(null) is false.
                if (orderExchange == null || !orderExchange.equals(exchangeCode)
                        || orderContract == null || !orderContract.equals(contractCode)
                        || orderDirection == null || !orderDirection.equals(direction)
                        || orderToday == null || !orderToday.equals(todayFlag)) {
                    continue;
                }
                // The whole order record is added, not the parsed condition, so callers get each
                // entry as the server sent it.
                resultList.add(order);
            }
        }
        return resultList;
    }

    /**
     * 调用注册云交易帐户的过程
     * 参数列表:type 注册帐户类型
     */
    public void registerTradeAccount(String type) {
        // Without a URL nothing is sent, and the registered handler receives no message.
        if (cloudUrl.isEmpty()) {
            return;
        }
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        // Both the token and the stringified certify user id must be non-empty, or registration
        // stops without any message.
        String id = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        if (token == null || token.isEmpty() || id == null || id.isEmpty()) {
            return;
        }
        String orgCode = PbGlobalData.getInstance().getJGID();
        String os = PbGlobalData.getInstance().getAndroidInfo();
        // type travels on as seatNumber, first in the 1001 request and then in the 1015 request;
        // the 1015 type field is always "1".
        fetchPubKey(orgCode, id, token, os, type);
    }

    /**
     * 查询云交易帐户的条件单列表
     * 参数列表:type 查询类型
     */
    public void queryTradeAccounts(int type) {
        // Returns without a request or message when no URL is set.
        if (cloudUrl.isEmpty()) {
            return;
        }
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        String orgCode = PbGlobalData.getInstance().getJGID();

        PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
        String account = "";
        String accountType = "";
        String loginType = "";
        if (pbUser != null) {
            account = pbUser.getAccount();
            accountType = pbUser.getAccountType();
            loginType = pbUser.getLoginType();
        }
        // The key has the form org-loginType-accountType-account, e.g. "A-0-B-123". It is built
        // the same way as in bindAccount, so only a user registered there is found.
        String mapKey = String.format("%s-%s-%s-%s", orgCode, loginType, accountType, account);
        String userID = PbJYDataManager.getInstance().mUpYunTradeAccountMap.get(mapKey);
        // With no userID stored by a successful bindAccount the query is not sent, so registration
        // must finish first for this user.
        if (userID == null || userID.isEmpty()) {
            return;
        }

        PbAsyncHttpClient client = new PbAsyncHttpClient();
        // These are passed to the binary handler as the response content types it accepts.
        String[] allowedTypes = new String[]{"application/json", "application/json;charset=UTF-8"};

        StringEntity entity = null;
        String uid = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        try {
            JSONObject params = new JSONObject();
            params.put("func", "1005");
            params.put("userID", userID);
            params.put("id", uid);
            params.put("token", token);
            // Asks for 100 records starting at offset 0; records past the first 100 are not
            // fetched by this call.
            params.put("begin", "0");
            params.put("total", "100");
            params.put("orgCode", orgCode);
            params.put("type", PbSTD.IntToString(type));

            String jsonstr = params.toJSONString();
            // The body is UTF-8 encoded JSON. The catch covers only the checked
            // UnsupportedEncodingException from this constructor.
            entity = new StringEntity(jsonstr, "utf-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(context, cloudUrl, entity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {
            @Override
            protected void handleMessage(Message msg) {
                try {
                    // Exceptions from the base dispatch are swallowed here, so a malformed
                    // response does not propagate out of the handler's message loop.
                    super.handleMessage(msg);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                super.onSuccess(statusCode, binaryData);
                if (binaryData == null) {
                    return;
                }
                // Decoded with the platform default charset, while the request body was sent as
                // UTF-8.
                String strBody = new String(binaryData);
                if (strBody.isEmpty()) {
                    return;
                }
                try {
                    JSONObject bodyObj = (JSONObject) JSONValue.parse(strBody);
                    if (bodyObj == null) {
                        return;
                    }
                    String status = bodyObj.getAsString("status");
                    // Only status "0" counts as success. Any other status, or none, leaves
                    // accountList unchanged and sends no message.
                    if (status == null || !status.equalsIgnoreCase("0")) {
                        return;
                    }
                    // The cache is replaced before the notification, so a listener that calls
                    // findAccounts on the message sees the new list.
                    accountList = (JSONArray) bodyObj.get("data");
                    // Sends what 5001 with functionNO 1005 (parsed from the string) and arg1 2. No
                    // payload is attached, because the data stays in accountList.
                    sendHandlerMessage(5001, PbSTD.StringToInt("1005"), null, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure goes only to the base handler; the registered handler gets no message.
                super.onFailure(error, content);
            }
        });
    }

    /**
     * First step of registration. Posts func 1001 with the current user's account fields, and on
     * status "0" passes data.pubKey to bindAccount. If there is no current user, the account
     * fields are empty but the request is still sent.
     */
    private void fetchPubKey(final String orgCode, final String id, final String token, final String os, final String type) {

        PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
        String account = "";
        String accountType = "";
        String loginType = "";
        if (pbUser != null) {
            account = pbUser.getAccount();
            accountType = pbUser.getAccountType();
            loginType = pbUser.getLoginType();
        }

        PbAsyncHttpClient client = new PbAsyncHttpClient();
        String[] allowedTypes = new String[]{"application/json", "application/json;charset=UTF-8"};

        StringEntity entity = null;
        try {
            JSONObject params = new JSONObject();
            params.put("func", "1001");
            params.put("account", account);
            params.put("orgCode", orgCode);
            params.put("accountType", accountType);
            params.put("loginType", loginType);
            // The caller's type is sent as seatNumber, while the request type is fixed at "1".
            params.put("seatNumber", type);
            params.put("id", id);
            params.put("token", token);
            params.put("type", "1");
            params.put("os", os);
            String jsonstr = params.toJSONString();

            entity = new StringEntity(jsonstr, "utf-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.post(context, cloudUrl, entity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {
            @Override
            protected void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                super.onSuccess(statusCode, binaryData);
                if (binaryData == null) {
                    return;
                }

                String strBody = new String(binaryData);
                if (strBody.isEmpty()) {
                    return;
                }
                try {
                    JSONObject bodyObj = (JSONObject) JSONValue.parse(strBody);
                    if (bodyObj == null) {
                        return;
                    }
                    String status = bodyObj.getAsString("status");
                    if (status == null || !status.equalsIgnoreCase("0")) {
                        return;
                    }
                    JSONObject data = (JSONObject) bodyObj.get("data");
                    String pubKey = "";
                    if (data != null) {
                        // Without a data object pubKey stays empty, and bindAccount still runs,
                        // using an empty key.
                        pubKey = data.getAsString("pubKey");
                    }

                    // The arguments change places here: "1" becomes bindAccount's type, and the
                    // original type becomes its seatNumber.
                    bindAccount(token, id, orgCode, os, pubKey, "1", type);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Second step of registration. Sets the public key on the trade module for the current cid,
     * gets the encrypted password, posts func 1015 and stores the returned userID. It reads the
     * current user again, so these fields are whatever is current at the moment the 1001 reply
     * arrives.
     */
    private void bindAccount(final String token, final String id, final String orgCode, final String os, String pubKey, final String type, final String seatNumber) {
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        String[] allowedTypes = new String[]{"application/json", "application/json;charset=UTF-8"};

        PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
        String account = "";
        String accountType = "";
        String loginType = "";
        if (pbUser != null) {
            account = pbUser.getAccount();
            accountType = pbUser.getAccountType();
            loginType = pbUser.getLoginType();
        }

        // 设置公钥
        String cidPubKey = pubKey == null ? "" : pubKey;
        // The cid current at this moment is used, not one captured when registration started.
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        byte[] byteBuff = cidPubKey.getBytes();

        ((PbTradeRequestService) this.moduleObject.mModuleObj).WTSetPubKey(cid, byteBuff, byteBuff.length);

        // 获取加密后的密码
        byte[] pwdBuff = new byte[255];
        // The first call uses a 255-byte buffer and returns a length. If that length is positive,
        // the password is read again into a buffer of length+1 bytes, e.g. 40 gives 41 bytes.
        int pwdLength = ((PbTradeRequestService) this.moduleObject.mModuleObj).WTGetEncryptPwd(cid, pwdBuff, 255);
        // For a zero or negative length, the 255-byte buffer from the first call is kept and
        // converted as it is.
        if (pwdLength > 0) {
            pwdBuff = new byte[pwdLength + 1];
            ((PbTradeRequestService) this.moduleObject.mModuleObj).WTGetEncryptPwd(cid, pwdBuff, pwdLength + 1);
        }
        // The buffer is converted up to its first zero byte, with the default charset.
        int pwdEnd = 0;
        while (pwdEnd < pwdBuff.length && pwdBuff[pwdEnd] != 0) {
            pwdEnd++;
        }
        String pwd = new String(pwdBuff, 0, pwdEnd);

        // marketAccount comes from the global login name, while account comes from the current
        // trade user.
        String marketAccount = PbGlobalData.getInstance().getLoginName();

        StringEntity entity = null;
        try {
            JSONObject params = new JSONObject();
            params.put("func", "1015");
            params.put("orgCode", orgCode);
            params.put("id", id);
            params.put("token", token);
            params.put("os", os);
            params.put("accountType", accountType);
            params.put("account", account);
            params.put("loginType", loginType);

            params.put("pwd", pwd);

            params.put("marketAccount", marketAccount);
            params.put("marketAccountOrgcode", orgCode);
            params.put("type", type);
            params.put("seatNumber", seatNumber);
            String jsonstr = params.toJSONString();
            entity = new StringEntity(jsonstr, "utf-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Built before posting and captured by the callback, so the stored key matches the fields
        // sent even if the current user changes before the reply.
        final String mapKey = String.format("%s-%s-%s-%s", orgCode, loginType, accountType, account);
        client.post(context, cloudUrl, entity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {
            @Override
            protected void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                super.onSuccess(statusCode, binaryData);
                if (binaryData == null) {
                    return;
                }
                String strBody = new String(binaryData);
                if (strBody.isEmpty()) {
                    return;
                }
                try {
                    JSONObject bodyObj = (JSONObject) JSONValue.parse(strBody);
                    if (bodyObj == null) {
                        return;
                    }
                    String status = bodyObj.getAsString("status");
                    if (status == null || !status.equalsIgnoreCase("0")) {
                        return;
                    }
                    JSONObject data = (JSONObject) bodyObj.get("data");
                    if (data != null) {
                        String userID = data.getAsString("userID");
                        if (userID != null && !userID.isEmpty()) {
                            // Only a non-empty userID is stored, and it overwrites any earlier
                            // entry for the same key.
                            PbJYDataManager.getInstance().mUpYunTradeAccountMap.put(mapKey, userID);
                        }
                    }
                    // Sent for every status "0" reply, even one without a userID: what 5001,
                    // functionNO 102001, arg1 0.
                    sendHandlerMessage(5001, 102001, null, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Puts functionId in the bundle as functionNO and latencyTime in arg1, and adds j as jData
     * only when it is non-null. Handler.sendMessage delivers the message on the handler's own
     * looper thread, not on the HTTP callback thread.
     */
    private void sendHandlerMessage(int message, int functionId, JSONObject j, int latencyTime) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = message;
        msg.arg1 = latencyTime;
        Bundle b = new Bundle();
        b.putInt("functionNO", functionId);
        if (j != null) {
            b.putSerializable("jData", j);
        }
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
