/*
 * Keeps a watch list of securities, stored as market and code entries, in one JSON object held in
 * memory, mirrors it to a local file, and optionally syncs it with a cloud endpoint over HTTPS.
 * The public operations (add, delete, replace, sync, upload) first change the in-memory object,
 * then save it to the file, then report the resulting list through the module callback under a
 * sequence number. After that, when cloud use is enabled and a token and user id are set, they
 * post the change on a background thread. Posts that fail or get a server error are appended to a
 * pending queue kept as a preference string, and fetchCloudStock pushes that queue before it
 * refetches. Timestamps for plates 1 to 3 are kept in preferences, sent with each change and
 * updated from server replies. init must run before the other operations, because it supplies the
 * context and the callback and loads the file; modifySelfStockParam supplies the cloud
 * credentials.
 */
package com.galrero.pbselfstock.service;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.https.PbHttpsPost;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbselfstock.bean.PbTagCodeInfo;
import com.galrero.pbselfstock.constant.PbSelfStockConstants;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

/**
 * Singleton obtained through getInstance. The stockData field is read and written by caller
 * threads and by the worker threads started below, and fetchPlateStock replaces the whole object
 * from a worker thread.
 */
public class PbSelfStockService implements PbSelfStockServiceInterface {

    /**
     * When true, the public operations skip every network request. It is set by init and again by
     * modifySelfStockParam.
     */
    private boolean localOnly;
    /**
     * Cloud requests are only started when both token and userId are non-null and non-empty.
     */
    private String token;
    private String userId;
    private String reserved;

    private static PbSelfStockService instance = null;
    private Context context;
    /**
     * Plate used by sycSelfStock both for its immediate local reply and for the cloud refresh it
     * starts.
     */
    private static String defaultPlateId = "3";
    /**
     * Source of the request sequence numbers returned to callers. init resets it to 0.
     */
    private int sequence;
    private int moduleId;

    /**
     * Receives every result through DataAllReturn. It is used without a null check, so init has to
     * set it before any operation runs.
     */
    private PbModuleCallbackInterface callback = null;
    /**
     * Expected shape: "total" holds the count as a string, "plateid" holds the plate, and "data"
     * holds an array of objects with "market" and "code" keys. The same object is written whole to
     * selfstock.dat.
     */
    private JSONObject stockData = new JSONObject();

    public long mSaveTime;
    public String mSaveUser = "";

    /**
     * Produces values from 1 up to 0x7FFFFFFE and never overflows. When the counter has reached
     * 0x7FFFFFFE, it is set to 0 and the pre-increment returns 1.
     */
    private int nextSequence() {
        if (sequence >= 0x7FFFFFFE) {
            sequence = 0;
        }
        return ++sequence;
    }

    /**
     * Removes one entry from the local list. The stockData parameter is a JSON object carrying
     * "code" and "market"; this.stockData is the field. It returns the new sequence number, or -1
     * in three cases: no entry matches, the field has no "data" array, or anything throws.
     */
    private int deleteLocalStock(int requestId, int hdlNO, String plateId,
            String stockData) {
        int retSeq = -1;
        String recordCode, recordMarket; // 本Record上的证券Market和Code

        try {
            if (this.stockData == null) {
                return retSeq;
            }
            // The parsed total is replaced by the array size below. If the field has no "total"
            // key, calling toString on null throws, and the catch makes the method return -1.
            int total = PbSTD.StringToInt(this.stockData.get("total")
                    .toString());
            // The sequence number is taken before any match is known, so a request that matches
            // nothing still advances the counter.
            retSeq = this.nextSequence();

            JSONArray data = (JSONArray) this.stockData.get("data");
            if (data != null) {

                total = data.size();
                JSONObject json = (JSONObject) JSONValue
                        .parse(stockData);
                String code = json.getAsString("code");
                String market = json.getAsString("market");

                int deleteInedx = -1;
                int i = 0;
                for (i = 0; i < total; i++) {
                    JSONObject dataJson = (JSONObject) data.get(i);
                    recordCode = dataJson.getAsString("code");
                    recordMarket = dataJson.getAsString("market");
                    // Both code and market must be non-null and match ignoring case. For example,
                    // a request {"market":"m1","code":"c1"} matches a record
                    // {"market":"M1","code":"C1"}.
                    if (code == null || !code.equalsIgnoreCase(recordCode) ||
                            market == null || !market.equalsIgnoreCase(recordMarket)) {
                        continue;
                    }
                    deleteInedx = i;
                    break;
                }
                if (deleteInedx < 0) {
                    return -1;
                }

                // Only the first match is removed, so any duplicate of the same market and code
                // stays in the list.
                data.remove(deleteInedx);
                this.stockData.put("data", data);
                this.stockData.put("total",
                        PbSTD.IntToString(data.size()));
                // The file is written before the callback, so the reported list matches what is
                // saved.
                saveToFile();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", data);
                jsonObject.put("plateid", plateId);
                String output = jsonObject.toJSONString();
                // The reply carries the remaining list and the request plate. It passes 2 in the
                // slot where add and replace pass 1 and the fetch replies pass 5.
                callback.DataAllReturn(this.moduleId,
                        1, requestId, hdlNO,
                        retSeq, 2, 1L, 1, 1,
                        output);
                return retSeq;
            }
            // Reached only when the field has no "data" array.
            retSeq = -1;

        } catch (Exception e) {
            retSeq = -1;
        }
        return retSeq;
    }


    /**
     * Merges new entries into the front of the local list, skipping any whose market and code
     * already appear there, ignoring case. Example: old list [A,B] and new data [C,A]. C is not in
     * the old list and A is, so output starts as [C], and inserting it at index 0 gives [C,A,B].
     * Entries are compared only against the old list, so a duplicate inside data itself is added
     * twice.
     */
    private int addLocalStock(JSONArray data, String plateId, int requestId, int hdlNO) {

        Object totalObj = this.stockData.get("total");
        if (null != totalObj) {
            PbSTD.StringToInt(totalObj.toString());
        }
        // With no existing array, the incoming array becomes the list as it is, without any
        // duplicate check.
        JSONArray oldStockData = (JSONArray) this.stockData.get("data");
        JSONArray output = new JSONArray();
        if (oldStockData != null) {

            // Each new entry triggers a linear scan of the old list, so the cost grows with the
            // product of the two sizes.
            for (Object dataObj : data) {
                JSONObject jsonObject = (JSONObject) dataObj;
                String newStockCodeMarket = jsonObject.getAsString("market");
                String newStockCodeID = jsonObject.getAsString("code");

                @SuppressWarnings("unchecked")
                Iterator<Object> iterator = oldStockData.iterator();
                boolean isNotHave = true;
                while (iterator.hasNext()) {
                    JSONObject oldStockCodeJson = (JSONObject) iterator
                            .next();

                    String oldStockCodeMarket = oldStockCodeJson
                            .getAsString("market");
                    String oldStockCodeID = oldStockCodeJson.getAsString("code");
                    if (oldStockCodeMarket != null
                            && oldStockCodeMarket
                            .equalsIgnoreCase(newStockCodeMarket)
                            && oldStockCodeID != null
                            && oldStockCodeID.equalsIgnoreCase(newStockCodeID)) {
                        isNotHave = false;
                        break;
                    }
                }
                if (isNotHave) {
                    output.add(dataObj);
                }

            }

            if (output.size() > 0) {
                // Inserting at index 0 keeps the new entries in their given order, ahead of the
                // existing ones.
                oldStockData.addAll(0, output);
            }

            output = oldStockData;
        } else {
            output = data;
        }

        this.stockData.put("data", output);
        this.stockData.put("total",
                PbSTD.IntToString(output.size()));
        // The stored plate is overwritten with the request plate. Later plate checks in
        // addSelfStock, delSelfStock and updateSelfStock compare against this value.
        this.stockData.put("plateid", plateId);
        saveToFile();
        int retNo = nextSequence();

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("data", output);
        jsonObject.put("plateid", plateId);
        String outData = jsonObject.toJSONString();
        // Reports the full merged list, not only the added entries, with 1 in the reply-type slot.
        callback.DataAllReturn(moduleId, 1,
                requestId, hdlNO, retNo,
                1, 1L, 1, 1, outData);
        return retNo;
    }

    /**
     * Refreshes from the cloud on a worker thread. It first requests all plates (type 1) so that
     * saveAllTimeStamp can record each plate's timestamp. If queued pending data exists, it pushes
     * that data; otherwise it fetches the single plate. The method returns 0 whether or not a
     * thread was started.
     */
    private int fetchCloudStock(final String plateId, final int requestId,
                                final int hdlNO, final int sequence) {
        int retSeq = 0;
        if (!localOnly && token != null && !token.isEmpty() && userId != null
                && !userId.isEmpty()) {

            new Thread() {
                @Override
                public void run() {
                    try {

                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("method", "getstock");
                        jsonObject.put("token", token);
                        jsonObject.put("userid", userId);
                        jsonObject.put("type", 1); // 1=调所有的数据；2 = 调分板块的数据
                        String send = jsonObject.toString();


                        // The raw reply is saved under the preference key that saveAllTimeStamp
                        // reads back. That is why the save must come before the call on the next
                        // line.
                        String data = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, send);
                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                                "PbKey_SelfStock_Key", data);
                        saveAllTimeStamp();

                        //有待同步的本地数据时先推送，否则直接取分板块的数据
                        String saveData = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock",
                                "PbKey_SelfStock_Syn_Key", "");
                        // A non-empty queue means earlier posts failed. In that case it is pushed
                        // instead of the plate fetch, so this call does not refresh the local
                        // list.
                        if (!saveData.isEmpty()) {
                            JSONObject saveJson = (JSONObject) JSONValue.parse(saveData);
                            // The whole array of queued entries is resent as the "data" of one
                            // object tagged with this plate and its timestamp.
                            JSONArray saveStocks = (JSONArray) saveJson.get("data");

                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("data", saveStocks);
                            jsonObj.put("plateid", plateId);
                            String time = getTimeStamp(plateId);
                            // A plate with no stored timestamp is sent as "--". The other request
                            // builders below do the same.
                            if (time == null || (time != null && time.isEmpty()))
                                time = "--";
                            jsonObj.put("timestamp", time);

                            JSONArray dataList = new JSONArray();
                            dataList.add(0, jsonObj);


                            JSONObject jsset = new JSONObject();
                            jsset.put("token", token);
                            jsset.put("userid", userId);
                            jsset.put("data", dataList);

                            String postData = jsset.toString();

                            // pushSyncData clears the queue when it gets a parseable reply, and it
                            // reports the raw reply with the sequence passed in here.
                            pushSyncData(postData, requestId, hdlNO, sequence);
                        } else
                            fetchPlateStock(plateId, requestId, hdlNO, sequence);
                    } catch (Exception e) {
                        // Failures, including an empty or malformed reply that makes
                        // saveAllTimeStamp throw, are only printed, and nothing is reported to the
                        // callback.
                        e.printStackTrace();
                    }
                }
            }.start();


        }

        return retSeq;
    }

    /**
     * 如果成功，要更新本地的timestamp
     */
    private int postCloudRequest(final String sendData, final int requestId,
                                 final int hdlNO, final String plateId) {
        // Posts a changepos_replace request on a worker thread and returns -1 at once, before any
        // reply. A "-1" reply is queued through queueDeleteEntry. Result 0 or -10 stores the
        // server's timestamp for the plate, and -13 queues the request again.
        int reqNo = -1;

        new Thread() {

            private String data;

            @Override
            public void run() {
                try {

                    // The queue helpers treat a reply of exactly "-1" as a failed post.
                    data = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, sendData);

                    //推送失败时，先存入待同步数据
                    queueDeleteEntry(data, sendData, plateId);

                    // A "-1" reply does not parse to a JSON object, so this cast throws and the
                    // empty catch ends the thread after the queue step above.
                    JSONObject jsObj = (JSONObject) JSONValue.parse(data);

                    // A reply without "result" makes Integer.valueOf throw, which the catch
                    // swallows, so no timestamp is stored.
                    Integer resultCode = Integer.valueOf(jsObj
                            .getAsString("result"));

                    JSONObject json = (JSONObject) JSONValue
                            .parse(sendData);
                    // -13 服务器Error，需要保存；
                    // 0成功，-10 时间点不对，都保存服务器返回的timestamp
                    Integer plate = Integer.valueOf(json.getAsString("plateid"));
                    // The plate used for the timestamp comes from the plateid inside the request
                    // that was sent, not from the plateId argument.
                    switch (resultCode) {
                        case 0:
                            editTimeStamp(plate, jsObj.getAsString("timestamp"));
                            break;

                        case -13: // 服务器Error; 整单都是需要保存
                            // Passing "-1" satisfies queueDeleteEntry's guard, so the same request
                            // is queued after a server error.
                            String errLocalData = "-1";
                            queueDeleteEntry(errLocalData, sendData, plateId);

                            break;

                        case -10://时间点不对
                            editTimeStamp(plate, jsObj.getAsString("timestamp"));
                            break;

                        default:

                            break;
                    }

                } catch (Exception e) {
                }
            }
        }.start();
        return reqNo;
    }

    /**
     * Posts an addstock request on a worker thread and returns 0 at once. A "-1" reply or a result
     * of -13 queues the request through queueSyncEntry. Result 0 stores the returned timestamp,
     * and -10 changes nothing. The plate is read from the plateid inside sendData.
     */
    private int postAndSync(final String plateId, final String sendData,
                            final int requestId, final int hdlNO) {
        new Thread() {

            private String data;

            @Override
            public void run() {
                try {
                    //推送失败时，先存入待同步数据

                    data = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, sendData);
                    // This check runs before parsing, so a "-1" reply is queued and never reaches
                    // the object cast.
                    if (data != null && data.equals("-1")) {
                        queueSyncEntry(data, sendData);
                    } else {
                        JSONObject jsObj = (JSONObject) JSONValue.parse(data);

                        Integer resultCode = Integer.valueOf(jsObj
                                .getAsString("result"));

                        JSONObject json = (JSONObject) JSONValue
                                .parse(sendData);
                        // -13 服务器Error，需要保存；
                        // 0成功，
                        // -10是单据的timeStamp是上一张的，不处理
                        Integer plate = Integer.valueOf(json.getAsString("plateid"));
                        switch (resultCode) {
                            case 0:
                                editTimeStamp(plate, jsObj.getAsString("timestamp"));
                                break;

                            case -13: // 服务器Error; 整单都是需要保存
                                queueSyncEntry(data, sendData);

                                break;

                            case -10://时间点不对，不做处理
                                break;

                            default:

                                break;
                        }

                    }


                } catch (Exception e) {
                }
            }
        }.start();

        return 0;
    }

    /**
     * Builds and posts a deletestock request for one entry on a worker thread, and returns 0 at
     * once. A "-1" reply or a result of -13 queues only the method, market id and code through
     * queueAddEntry. Result 0 stores the returned timestamp.
     */
    private int postDeleteStock(final String plate, final String marketId,
                                final String code, final int requestId, final int hdlNO) {

        new Thread() {

            String home;
            String back;

            @Override
            public void run() {
                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("method", "deletestock");
                    jsonObject.put("token", token);
                    jsonObject.put("userid", userId);
                    jsonObject.put("plateid", plate);
                    jsonObject.put("marketid", marketId);
                    jsonObject.put("code", code);
                    // getTimeStamp parses the plate with Integer.valueOf. A non-numeric plate
                    // throws here, and the catch ends the thread before anything is sent.
                    String timeStamp = getTimeStamp(plate);
                    if (timeStamp == null || (timeStamp != null && timeStamp.isEmpty())) {
                        timeStamp = "--";
                    }
                    jsonObject.put("timestamp", timeStamp);

                    home = jsonObject.toString();
                    back = PbHttpsPost.doHttpsPost(
                            PbSelfStockConstants.SelfSTOCK_PATH_YUN, home);
                    //推送失败时，先存入待同步数据

                    queueAddEntry(back, home, marketId, code);


                    // As in postCloudRequest, a "-1" reply fails this cast after it has been
                    // queued, and the thread ends silently.
                    JSONObject jsObj = (JSONObject) JSONValue.parse(back);

                    Integer resultCode = Integer.valueOf(jsObj
                            .getAsString("result"));

                    // -13 服务器Error，需要保存；
                    // 0成功， -10是单据的timeStamp是上一张的，不处理
                    switch (resultCode) {
                        case 0:
                            editTimeStamp(Integer.valueOf(plate),
                                    jsObj.getAsString("timestamp"));
                            break;

                        case -13: // 服务器Error; 整单都是需要保存
                            // Forces queueAddEntry's "-1" guard to pass, so a server error is
                            // queued like a network failure.
                            String errData = "-1";

                            queueAddEntry(errData, home, marketId, code);

                            break;

                        case -10:
                            break;

                        default:

                            break;
                    }

                } catch (Exception e) {
                }
            }
        }.start();

        return 0;
    }

    /**
     * Appends an entry holding the request's "method" and "data" to the pending queue. The queue
     * is stored as {"data":[entry,...]}. Token, user id, plate and timestamp are not kept, so a
     * replay takes them from whatever wraps the queue. Any exception is swallowed, and the entry
     * is then not queued.
     */
    private void queueSyncEntry(String data, String sendData) {
        // queue the sendData
        try {
            JSONObject retryJsonObject = (JSONObject) JSONValue
                    .parse(sendData);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("method", retryJsonObject.getAsString("method"));
            // If the request's "data" is not an array, the cast throws and the catch drops the
            // entry.
            jsonObj.put("data", (JSONArray) (retryJsonObject.get("data")));

            // 将新的单据数据加入存储区
            String saveData = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock",
                    "PbKey_SelfStock_Syn_Key", "");

            // An empty string means no queue exists yet, so a new one-element list is created.
            if (saveData.isEmpty()) {

                JSONArray dataList = new JSONArray();
                dataList.add(0, jsonObj);


                JSONObject jsset = new JSONObject();

                jsset.put("data", dataList);

                String toString = jsset.toString();
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_Syn_Key", toString);
            } else {
                JSONObject saveJson = (JSONObject) JSONValue.parse(saveData);
                JSONArray saveStocks = (JSONArray) saveJson.get("data");
                // New entries go to the end, so the queue keeps the order in which posts failed.
                saveStocks.add(jsonObj);
                String toString = saveJson.toString();
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_Syn_Key", toString);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Queues a replace request only when the reply is exactly "-1"; any other reply returns
     * without storing anything. Unlike queueSyncEntry this has no try block, so a parse or cast
     * failure propagates to the caller's catch.
     */
    private void queueDeleteEntry(String data, String sendData, String plateId) {
        //如果返回值不是-1，则证明可以不用存储到其他地方，数据是同步的
        if (null != data && data.equals("-1")) {

            JSONObject retryJsonObject = (JSONObject) JSONValue
                    .parse(sendData);
            JSONArray deleteList = (JSONArray) retryJsonObject.get("delete");
            JSONArray data2List = (JSONArray) retryJsonObject.get("data");
            String method = retryJsonObject.getAsString("method");

            JSONObject newJson = new JSONObject();
            newJson.put("method", method);
            newJson.put("data", data2List);
            // Overwritten by the next put, which parses the plateId argument as the delete array.
            // From postCloudRequest that argument is the caller's raw delete list, whose entries
            // use "market" and "code" keys rather than "marketid".
            newJson.put("delete", deleteList);

            // 将新的单据数据加入存储区
            newJson.put("delete",
                    (JSONArray) JSONValue.parse(plateId));

            String saveData = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock",
                    "PbKey_SelfStock_Syn_Key", "");


            if (saveData.isEmpty()) {

                JSONArray dataList = new JSONArray();
                dataList.add(0, newJson);


                JSONObject jsset = new JSONObject();

                jsset.put("data", dataList);

                String toString = jsset.toString();
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_Syn_Key", toString);
            } else {
                JSONObject saveJson = (JSONObject) JSONValue.parse(saveData);
                JSONArray saveStocks = (JSONArray) saveJson.get("data");
                saveStocks.add(newJson);
                String toString = saveJson.toString();
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_Syn_Key", toString);
            }
        }

    }

    /**
     * Queues a single-entry delete when the reply is exactly "-1", storing only the method, market
     * id and code; the plate and timestamp are not stored. postDeleteStock is the caller. There is
     * no try block, so failures reach the caller's catch.
     */
    private void queueAddEntry(String data, String sendData, String marketId,
                               String code) {
        // queue the sendData
        if (null != data && data.equals("-1")) {
            JSONObject retryJsonObject = (JSONObject) JSONValue
                    .parse(sendData);
            JSONObject newJson = new JSONObject();
            newJson.put("method", retryJsonObject.getAsString("method"));
            newJson.put("marketid", marketId);
            newJson.put("code", code);

            // 将新的单据数据加入存储区
            String saveData = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock",
                    "PbKey_SelfStock_Syn_Key", "");

            if (saveData.isEmpty()) {

                JSONArray dataList = new JSONArray();
                dataList.add(0, newJson);


                JSONObject jsset = new JSONObject();

                jsset.put("data", dataList);

                String toString = jsset.toString();
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_Syn_Key", toString);
            } else {
                JSONObject saveJson = (JSONObject) JSONValue.parse(saveData);
                JSONArray saveStocks = (JSONArray) saveJson.get("data");
                saveStocks.add(newJson);
                String toString = saveJson.toString();

                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_Syn_Key", toString);
            }
        }
    }

    /**
     * 获取自选股文件的数据
     */
    private synchronized int loadFromFile() {

        // Loads selfstock.dat into stockData. It returns -1 when the file size is negative or the
        // read fails. Otherwise it returns 0, even when the content does not parse, in which case
        // the current object is kept.
        String fileName = "selfstock.dat";
        PbLog.d("PbSelfStockService", "Start writeToFile");
        PbFileService pbFileService = new PbFileService(context);
        int fileSize = pbFileService.getFileSize(fileName);

        if (fileSize < 0)
            return -1;
        // The buffer is one byte longer than the file; the spare byte is left at zero before the
        // bytes are decoded as UTF-8.
        byte[] data = new byte[fileSize + 1];
        int size = pbFileService.readFile(fileName, data);
        if (size == -1)
            return -1;
        String fileString = EncodingUtils.getString(data, "UTF-8");
        JSONObject fileJsonOBj = null;

        try {
            fileJsonOBj = (JSONObject) JSONValue.parse(fileString);
        } catch (Exception e) {
        }


        // A parse failure, or content that is not a JSON object, leaves the existing object in
        // place. On first start that is the empty object created by the field initializer.
        if (fileJsonOBj != null)
            stockData = fileJsonOBj;
        return 0;
    }

    private int fetchPlateStock(final String plateId, final int requestId,
                                final int hdlNO, final int sequence) {

        // Returns 1 when a fetch thread was started, and 0 when cloud use is off or credentials
        // are missing.
        int retSeq = 0;

        if (!localOnly && token != null && !token.isEmpty() && userId != null
                && !userId.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("method", "getstock");
                        jsonObject.put("token", token);
                        jsonObject.put("userid", userId);
                        // Type 2 asks for one plate, named by plateid, and getcontent 1 is sent
                        // along with it.
                        jsonObject.put("type", 2); // 1=调所有的数据；2 = 调分板块的数据
                        jsonObject.put("plateid", plateId);
                        jsonObject.put("getcontent", 1);
                        String send = jsonObject.toString();


                        String data = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, send);

                        // An empty reply ends the thread, leaving the local list and file
                        // unchanged and sending no callback.
                        if (data.isEmpty()) {
                            return;
                        }
                        JSONObject fileJsonOBj = (JSONObject) JSONValue.parse(data);
                        // A reply with a result code but no stock list leaves local data untouched.
                        if (fileJsonOBj.get("data") == null && fileJsonOBj.get("result") != null) {
                            return;
                        }
                        // The whole server reply becomes the local object, so "total", "plateid"
                        // and any other keys now come from the server. It is written to the file
                        // next.
                        stockData = fileJsonOBj;

                        saveToFile();
                        if (stockData != null) {
                            JSONArray dataObj = (JSONArray) stockData
                                    .get("data");


                            JSONObject jsonObjectNew = new JSONObject();
                            jsonObjectNew.put("plateid", plateId);
                            // A reply without a "data" array is reported with an empty array, so
                            // the callback always receives a "data" key.
                            if (dataObj != null) {

                                jsonObjectNew.put("data", dataObj);
                            } else {
                                JSONArray arrayEmpty = new JSONArray();
                                jsonObjectNew.put("data", arrayEmpty);
                            }
                            String outData = jsonObjectNew.toJSONString();
                            // Reported with 5 in the reply-type slot and with the sequence passed
                            // in by the caller, not a new one.
                            callback.DataAllReturn(moduleId,
                                    1, requestId,
                                    hdlNO, sequence,
                                    5, 1L, 1, 1,
                                    outData);
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();

            retSeq = 1;
        }
        return retSeq;
    }

    /**
     * Replaces the local list with the given JSON array, copying only "market" and "code" from
     * each element and dropping any other fields. For example,
     * [{"market":"m1","code":"c1","name":"x"}] becomes data [{"market":"m1","code":"c1"}] with
     * total "1". Duplicates are kept. It returns the new sequence number, or -1 when the input is
     * null, not an array, or has a non-object element.
     */
    private int replaceLocalData(String stockData, String plateId,
                                 int requestId, int hdlNO) {

        int retSeq = -1;
        try {
            JSONArray dataList = (JSONArray) JSONValue
                    .parse(stockData);

            JSONArray outputArray = new JSONArray();

            String recordCode, recordMarket; // 本Record上的证券Market和Code

            int nCount = dataList.size();

            for (int i = 0; i < nCount; i++) {
                JSONObject jsonObject = (JSONObject) dataList
                        .get(i);

                recordMarket = jsonObject.getAsString("market");
                recordCode = jsonObject.getAsString("code");

                JSONObject jsetObj = new JSONObject();
                jsetObj.put("market", recordMarket);
                jsetObj.put("code", recordCode);

                outputArray.add(jsetObj);

            }
            // The old content is cleared only after the whole input has been converted, so bad
            // input throws before this point and leaves the previous list intact.
            this.stockData.clear();

            int nRet = outputArray.size();

            String total = PbSTD.IntToString(nRet);

            this.stockData.put("total", total);
            this.stockData.put("plateid", plateId);
            this.stockData.put("data", outputArray);

            saveToFile();

            retSeq = nextSequence();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", outputArray);
            jsonObject.put("plateid", plateId);
            String outData = jsonObject.toJSONString();
            // Reports the replaced list with 1 in the reply-type slot, the same as addLocalStock.
            callback.DataAllReturn(moduleId, 1,
                    requestId, hdlNO, retSeq, 1,
                    1L, 1, 1, outData);

        } catch (Exception ex) {
            retSeq = -1;
        }
        return retSeq;
    }

    /**
     * Posts queued pending data on a worker thread and returns 0 in every case. The raw reply is
     * reported under "msg" with the caller's sequence and 5 in the reply-type slot, whatever the
     * outcome.
     */
    private int pushSyncData(final String doStock, final int requestId,
                             final int hdlNO, final int sequence) {

        int retSeq = 0;


        if (!localOnly && token != null
                && !(token == null || token.isEmpty()) && userId != null
                && !(userId == null || userId.isEmpty())) {
            new Thread() {


                private String data;

                @Override
                public void run() {
                    try {

                        data = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, doStock);

                        // Any reply that is valid JSON clears the queue, whatever result code it
                        // carries. A "-1" reply, or text that is not JSON, keeps the queue for the
                        // next fetchCloudStock.
                        if (data != null && !data.equals("-1")) {
                            //返回可以解析的数据时，清空本地的待同步数据
                            boolean json = JSONValue.isValidJson(data);
                            if (json)
                                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                                        "PbKey_SelfStock_Syn_Key", "");
                        }

                        JSONObject outObj = new JSONObject();
                        // The reply text is passed on unparsed, so the callback must interpret it
                        // itself.
                        outObj.put("msg", data);
                        String outData = outObj.toJSONString();

                        callback.DataAllReturn(moduleId,
                                1, requestId,
                                hdlNO, sequence,
                                5, 1L, 1, 1,
                                outData);

                    } catch (Exception e) {

                    }
                }
            }.start();


        }
        return retSeq;
    }

    /**
     * 保存自选股数据到文件
     */
    private void saveToFile() {
        // Serializes the whole stockData and overwrites selfstock.dat with it. A failure is only
        // logged, so callers carry on and still report the in-memory list.
        PbLog.d("PbSelfStockService", "Start writeToFile");
        byte[] data = stockData.toJSONString().getBytes();
        PbFileService pbFileService = new PbFileService(context);
        try {
            pbFileService.saveToFile("selfstock.dat", data, data.length);

            PbLog.i("MyHd_________", "SaveMyStockData_Zj Success!");
        } catch (Exception e) {
            PbLog.e("MyHd_________", "SaveMyStockData_Zj Error!");
        }

    }

    /**
     * Lazily creates the single shared instance. Synchronization makes concurrent first calls get
     * the same object. init must still be called before the operations are used.
     */
    public static synchronized PbSelfStockService getInstance() {
        if (instance == null)
            instance = new PbSelfStockService();
        return instance;
    }

    /**
     * Adds entries locally, then mirrors them to the cloud. It returns -1 when the plate differs
     * from the stored one or the input is null or empty. It returns -2 when the input is not a
     * JSON array or is an empty array. Otherwise it returns addLocalStock's sequence number, which
     * the cloud post does not change.
     */
    @Override
    public int addSelfStock(int requestId, int hdlNO, String plateId,
                            String stockData) {
        int retSeq = -1;
        // Stays 3 if reading or converting the stored plate throws.
        int stockPlateId = 3;
        String strStockPlateId = "";

        JSONObject reObj = this.stockData;

        if (reObj == null) {
            this.stockData = new JSONObject();
            // A fresh object has no plate, and -1 turns the plate check below off.
            stockPlateId = -1;
        } else {

            try {
                strStockPlateId = this.stockData.getAsString("plateid");
                stockPlateId = PbSTD.StringToInt(strStockPlateId);
            } catch (Exception e) {

            }
        }

        int nRequestPlate = PbSTD.StringToInt(plateId);

        // Example: stored plate "3" with a request for "1" returns -1 and changes nothing, while a
        // request for "3" passes. A non-positive stored plate skips the check.
        if (stockPlateId > 0 && nRequestPlate != stockPlateId) {
            return -1;
        }

        if (stockData == null || stockData.isEmpty()) {
            return -1;
        }

        retSeq = -2;
        JSONArray data = null;
        try {
            data = (JSONArray) JSONValue
                    .parse(stockData);
        } catch (Exception e) {
            return retSeq;
        }

        if (data == null || data.isEmpty()) {
            return -2;
        }

        // The local merge runs first and does not depend on the network, so the caller gets its
        // reply even if the later post fails.
        retSeq = addLocalStock(data, plateId, requestId, hdlNO);

        if (!localOnly && token != null && !token.isEmpty() && userId != null
                && !userId.isEmpty()) {

            //服务器接收数据：plateid +数据
            JSONArray jsonArray = new JSONArray();

            // Every requested entry is sent, including ones the local merge skipped as duplicates,
            // with "market" renamed to "marketid".
            Iterator<Object> iterator = data.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = (JSONObject) iterator.next();
                String newStockCodeMarket = jsonObject.getAsString("market");
                String newStockCodeID = jsonObject.getAsString("code");

                JSONObject json = new JSONObject();
                json.put("marketid", newStockCodeMarket);
                json.put("code", newStockCodeID);
                jsonArray.add(json);
            }

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("method", "addstock");
            jsonObject.put("token", token);
            jsonObject.put("userid", userId);
            jsonObject.put("plateid", plateId);
            jsonObject.put("data", jsonArray);
            String timeStamp = getTimeStamp(plateId);
            if (timeStamp == null || (timeStamp != null && timeStamp.isEmpty())) {
                timeStamp = "--";
            }
            jsonObject.put("timestamp", timeStamp);
            String sendData = jsonObject.toString();

            // Fire-and-forget: postAndSync updates the timestamp or queues the request on its own
            // thread, and nothing from it reaches the return value.
            postAndSync(PbSelfStockConstants.SelfSTOCK_PATH_YUN, sendData, requestId, hdlNO);
        }

        return retSeq;


    }

    /**
     * Deletes one entry locally, then mirrors the deletion to the cloud. It returns -1 on a plate
     * mismatch, empty input or no local match; otherwise it returns the sequence from
     * deleteLocalStock.
     */
    @Override
    public int delSelfStock(int requestId, int hdlNO, String plateId,
                            String stockData) {
        int retSeq = -1;
        int stockPlateId = 3;
        String strStockPlateId = "";

        JSONObject reObj = this.stockData;

        if (reObj == null) {
            this.stockData = new JSONObject();
            stockPlateId = -1;
        } else {
            try {
                strStockPlateId = this.stockData.getAsString("plateid");

                stockPlateId = PbSTD.StringToInt(strStockPlateId);

            } catch (Exception e) {
            }
        }

        int nRequestPlate = PbSTD.StringToInt(plateId);

        if (stockPlateId > 0 && nRequestPlate != stockPlateId) {
            return retSeq;
        }

        if (stockData == null || stockData.isEmpty()) {
            return retSeq;
        }

        retSeq = deleteLocalStock(requestId, hdlNO, plateId, stockData);

        // The cloud delete is sent even when the local delete found no match and returned -1.
        if (!localOnly && token != null && !token.isEmpty() && userId != null
                && !userId.isEmpty()) {
            // Unlike the parse in deleteLocalStock, this one is not wrapped in a try block. With
            // cloud sync on, input that is not a JSON object throws out of delSelfStock.
            JSONObject itemData = (JSONObject) JSONValue
                    .parse(stockData);
            String code = itemData.getAsString("code");
            String marketId = itemData.getAsString("market");
            postDeleteStock(plateId, marketId, code, requestId, hdlNO);
        }

        return retSeq;
    }

    /**
     * 在数据发生变更的时候需要使用
     */
    public void editTimeStamp(int plateId, String time) {
        // Each of plates 1 to 3 has its own preference key; other plate numbers are ignored and
        // nothing is stored.
        switch (plateId) {
            case 1:
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_TimeStamp_One_Key", time);
                break;

            case 2:
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_TimeStamp_Two_Key", time);
                break;

            case 3:
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_TimeStamp_Three_Key", time);
                break;

            default:
                break;
        }
    }

    public long getSavedTime() {
        return mSaveTime;
    }

    /**
     * 获取时间
     */
    public String getTimeStamp(String plateId) {
        // Returns the stored timestamp for plates 1 to 3, or "" when the plate is outside that
        // range or has nothing saved. Callers turn "" into "--".
        String timeStamp = "";
        // Integer.valueOf throws NumberFormatException on a non-numeric plate, such as "". In
        // addSelfStock and the other public callers nothing catches it.
        int plate = Integer.valueOf(plateId);

        switch (plate) {
            case 1:
                timeStamp = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_TimeStamp_One_Key", "");
                break;

            case 2:
                timeStamp = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_TimeStamp_Two_Key", "");
                break;

            case 3:
                timeStamp = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock",
                        "PbKey_SelfStock_TimeStamp_Three_Key", "");
                break;

            default:
                break;
        }

        return timeStamp;
    }

    public void init(Context context, int moduleID,
                     PbModuleCallbackInterface cb, boolean isLocaled) {
        // Every later operation depends on these fields, so this call must come first.
        this.context = context;
        this.moduleId = moduleID;

        this.callback = cb;
        localOnly = isLocaled;

        // Calling init again restarts the counter, so sequence numbers can repeat across calls.
        sequence = 0;

        // The return code is ignored. A missing file leaves stockData as it was, which is the
        // empty object on first start.
        loadFromFile();
    }

    /**
     * Reads "localonly", "token", "userid" and "reserv" from a JSON object. Any failure resets
     * cloud use to enabled with empty credentials, and empty credentials still block every cloud
     * request. Example: {"localonly":"true"} sets local-only and leaves token and userId null. A
     * missing "localonly" parses as false.
     */
    public void modifySelfStockParam(String jsonConfig) {

        try {
            // Input that is JSON but not an object makes this cast throw, and the outer catch
            // applies the reset.
            JSONObject jsonObject = (JSONObject) JSONValue
                    .parse(jsonConfig);
            if (jsonObject != null) {
                try {
                    localOnly = Boolean.parseBoolean(jsonObject
                            .getAsString("localonly"));
                    token = jsonObject.getAsString("token");
                    userId = jsonObject.getAsString("userid");
                    reserved = jsonObject.getAsString("reserv");
                } catch (Exception e) {
                    localOnly = false;
                    token = "";
                    userId = "";
                    reserved = "";
                }
            } else {
                localOnly = false;
                token = "";
                userId = "";
                reserved = "";
            }
        } catch (Exception e) {
            localOnly = false;
            token = "";
            userId = "";
            reserved = "";
        }
    }

    /**
     * Turns the "data" array into PbTagCodeInfo items carrying market and code, in the same order.
     * It returns null for null input or when there is no "data" key, and an empty list for an
     * empty array.
     */
    public ArrayList<PbTagCodeInfo> parseSelfStockData(JSONObject jsonSelfStockData) {
        PbLog.i("PbSelfStockService", "Start parseSelfStockData");
        ArrayList<PbTagCodeInfo> arrayList = null;

        if (jsonSelfStockData == null) {
            PbLog.e("PbSelfStockService", "Start parseSelfStockData no data recieved");
            return null;
        }

        JSONArray data = (JSONArray) jsonSelfStockData.get("data");
        if (data != null) {
            int nTotal = data.size();
            arrayList = new ArrayList<PbTagCodeInfo>(nTotal);
            for (int i = 0; i < nTotal; i++) {
                JSONObject jsonObject = (JSONObject) data.get(i);

                PbTagCodeInfo pbTagCodeInfo = new PbTagCodeInfo();
                pbTagCodeInfo.marketId = jsonObject.getAsString("market");
                pbTagCodeInfo.code = jsonObject.getAsString("code");
                arrayList.add(pbTagCodeInfo);
            }

        }
        PbLog.i("PbSelfStockService", "end parseSelfStockData");
        return arrayList;
    }

    /**
     * 保存服务器返回的各板块的最新时间戳
     */
    public void saveAllTimeStamp() {

        // Reads back the type-1 fetch reply saved by fetchCloudStock and stores each listed
        // plate's timestamp under that plate's key; plates other than 1 to 3 are skipped. Nothing
        // here is caught, so malformed content throws to fetchCloudStock, which ends its thread
        // before the queue push or plate fetch.
        String saveData = PbPreferenceEngine.getInstance().getString("com.galrero.preference.selfstock",
                "PbKey_SelfStock_Key", "");

        if (saveData == null) {
            return;
        }

        JSONObject jsonObject = (JSONObject) JSONValue
                .parse(saveData);

        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
        // A later entry for the same plate overwrites the timestamp stored for an earlier one.
        for (Object object : jsonArray) {
            JSONObject jObject = (JSONObject) object;

            String timeStamp = jObject.getAsString("timestamp");
            int plateId = Integer.valueOf(jObject.getAsString("plateid"));
            switch (plateId) {
                case 1:

                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                            "PbKey_SelfStock_TimeStamp_One_Key", timeStamp);
                    break;

                case 2:

                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                            "PbKey_SelfStock_TimeStamp_Two_Key", timeStamp);
                    break;

                case 3:

                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.selfstock",
                            "PbKey_SelfStock_TimeStamp_Three_Key", timeStamp);
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public int sycSelfStock(int requestId, int hdlNO) {
        // The same sequence number labels both the immediate local reply and the later cloud
        // reply, which fetchCloudStock passes through.
        int retNo = nextSequence();
        // When there is no local object, no immediate reply is sent. Only the cloud refresh, if
        // started, reports back.
        if (null == this.stockData) {
            this.stockData = new JSONObject();
        } else {

            JSONArray dataObj = (JSONArray) this.stockData
                    .get("data");
            JSONObject jsonObjectNew = new JSONObject();
            // Reports under plate "3" whatever plate the stored object holds.
            jsonObjectNew.put("plateid", defaultPlateId);

            jsonObjectNew.put("data", dataObj);

            String outData = jsonObjectNew.toJSONString();
            callback.DataAllReturn(moduleId, 1,
                    requestId, hdlNO, retNo,
                    5, 1L, 1, 1, outData);
        }

        if (!localOnly) {
            // fetchCloudStock checks the token and user id itself, so with missing credentials
            // nothing further happens.
            fetchCloudStock(defaultPlateId, requestId, hdlNO, retNo);
        }
        return retNo;

    }

    /**
     * Uploads the whole local list as one addstock request. It returns the new sequence number
     * when local data exists, -6 when the local object is null or empty, and -1 when cloud use is
     * off or credentials are missing. A local object without entries still consumes a sequence
     * number but posts nothing.
     */
    @Override
    public int updateLocaltoCloud(int requestId, int hdlNO, String plateId) {
        int retSeq = -1;
        if (!localOnly && token != null && !token.isEmpty() && userId != null
                && !userId.isEmpty()) {
            if (stockData != null&&!stockData.isEmpty()) {
                retSeq = nextSequence();
                ArrayList<PbTagCodeInfo> arrayList = parseSelfStockData(stockData);
                if (arrayList != null && arrayList.size() > 0) {

                    //服务器接收数据：plateid +数据
                    JSONArray jsonArray = new JSONArray();

                    Iterator<PbTagCodeInfo> iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        PbTagCodeInfo pbTagCodeInfo = iterator.next();
                        String newStockCodeMarket = pbTagCodeInfo.marketId;
                        String newStockCodeID = pbTagCodeInfo.code;

                        JSONObject json = new JSONObject();
                        json.put("marketid", newStockCodeMarket);
                        json.put("code", newStockCodeID);
                        // Inserting each item at index 0 reverses the order: a local list [A,B,C]
                        // is sent as [C,B,A].
                        jsonArray.add(0, json);
                    }


                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("method", "addstock");
                    jsonObject.put("token", token);
                    jsonObject.put("userid", userId);
                    jsonObject.put("plateid", plateId);
                    jsonObject.put("data", jsonArray);
                    String timeStamp = getTimeStamp(plateId);
                    if (timeStamp == null || (timeStamp != null && timeStamp.isEmpty())) {
                        timeStamp = "--";
                    }
                    jsonObject.put("timestamp", timeStamp);
                    String sendData = jsonObject.toString();
                    pushSyncRequest(PbSelfStockConstants.SelfSTOCK_PATH_YUN, sendData, requestId, hdlNO);
                }
            } else {
                // 本地没有数据
                retSeq = -6;
            }
        }

        return retSeq;
    }

    /**
     * Posts the upload on a worker thread and returns 0 at once. A "-1" reply is queued, after
     * which the object cast throws and the thread ends. Result 0 stores the timestamp and starts a
     * cloud refresh, and -13 queues the request.
     */
    private int pushSyncRequest(final String plateId, final String sendData,
                                final int requestId, final int hdlNO) {

        new Thread() {

            private String data;

            @Override
            public void run() {
                try {

                    data = PbHttpsPost.doHttpsPost(PbSelfStockConstants.SelfSTOCK_PATH_YUN, sendData);

                    if (data != null && data.equals("-1")) {
                        queueSyncEntry(data, sendData);
                    }

                    JSONObject jsObj = (JSONObject) JSONValue
                            .parse(data);

                    Integer resultCode = PbSTD.StringToInt(jsObj.getAsString("result"));

                    JSONObject json = (JSONObject) JSONValue
                            .parse(sendData);

                    // -13 服务器Error，需要保存； 0成功，

                    Integer plate = PbSTD.StringToInt(json.getAsString("plateid"));

                    switch (resultCode) {
                        case 0:
                            editTimeStamp(plate, jsObj.getAsString("timestamp"));
                            // The refresh pushes any queued data or refetches the plate. Its
                            // callback reply carries sequence 5, not the number updateLocaltoCloud
                            // returned.
                            fetchCloudStock("3", requestId, hdlNO, 5); // 返回为服务器数据
                            break;

                        case -13: // 服务器Error; 整单都是需要保存
                            queueSyncEntry("-1", sendData);

                            break;

                        default:

                            break;
                    }

                } catch (Exception e) {
                }
            }
        }.start();

        return 0;
    }

    /**
     * Replaces the local list with addData, then sends a changepos_replace request. That request
     * carries the added entries under "data" and the deleted ones under "delete", both with
     * "marketid" keys. It returns replaceLocalData's result, or -1 on a plate mismatch.
     */
    @Override
    public int updateSelfStock(int requestId, int hdlNO, String plateId,
                               String addData, String delData) {
        int retSeq = -1;
        int stockPlateId = 3;
        String strStockPlateId = "";

        JSONObject reObj = this.stockData;

        if (reObj == null) {
            this.stockData = new JSONObject();
            stockPlateId = -1;
        } else {

            try {
                strStockPlateId = this.stockData.getAsString("plateid");
                stockPlateId = PbSTD.StringToInt(strStockPlateId);
            } catch (Exception e) {
            }
        }

        int nRequestPlate = PbSTD.StringToInt(plateId);

        if (stockPlateId > 0 && nRequestPlate != stockPlateId) {
            return retSeq;
        }


        // 1替换本地数据
        retSeq = replaceLocalData(addData, plateId, requestId, hdlNO);


        // The cloud request is built even when the local replace failed and returned -1.
        if (!localOnly && token != null && !token.isEmpty() && userId != null
                && !userId.isEmpty()) {

            JSONObject output = new JSONObject();
            JSONArray data2Array = new JSONArray();

            // 2、组装同步到服务器的新增数据
            if (addData == null || addData.isEmpty()) {
                // 发送数据为空时，新增的数据为空数组
            } else {
                JSONArray addDataArray;
                try {
                    addDataArray = (JSONArray) JSONValue
                            .parse(addData);
                } catch (Exception e) {
                    // Input that is not a JSON array returns the local result without sending
                    // anything.
                    return retSeq;
                }

                int nCount = addDataArray.size();

                for (int i = 0; i < nCount; i++) {
                    JSONObject jsonObject = (JSONObject) addDataArray
                            .get(i);

                    String market = jsonObject.getAsString("market");
                    String code = jsonObject.getAsString("code");

                    JSONObject jsetObj = new JSONObject();
                    jsetObj.put("marketid", market);
                    jsetObj.put("code", code);
                    data2Array.add(jsetObj);
                }
            }

            // When addData is null or empty, an empty array is sent as "data".
            output.put("data", data2Array);

            // 3、需要把删除的子数组放到delete里面
            JSONArray deleteData = new JSONArray();

            JSONArray deleteDataJson = new JSONArray();

            if (delData != null && !delData.isEmpty()) {
                // This parse has no try block, so delData that is not a JSON array of objects
                // throws out of updateSelfStock.
                deleteData = (JSONArray) JSONValue
                        .parse(delData);

                int nCount = deleteData.size();

                for (int i = 0; i < nCount; i++) {
                    JSONObject jsonObject = (JSONObject) deleteData
                            .get(i);

                    String market = jsonObject.getAsString("market");
                    String code = jsonObject.getAsString("code");

                    JSONObject jsetObj = new JSONObject();
                    jsetObj.put("marketid", market);
                    jsetObj.put("code", code);
                    deleteDataJson.add(jsetObj);
                }

            }

            output.put("delete", deleteDataJson);

            // 4、搞定数据后，改一下method，然后发送
            output.put("method", "changepos_replace");
            output.put("token", token);
            output.put("userid", userId);
            output.put("plateid", plateId);
            String timeStamp = getTimeStamp(plateId);
            if (timeStamp == null || (timeStamp != null && timeStamp.isEmpty())) {
                timeStamp = "--";
            }
            output.put("timestamp", timeStamp);
            String sendData = output.toString();

            // The last argument is delData's own parsed array, with "market" and "code" keys. If
            // the post fails, queueDeleteEntry stores it as the queued delete list.
            postCloudRequest(sendData, requestId, hdlNO, deleteData.toJSONString());
        }

        return retSeq;
    }

}
