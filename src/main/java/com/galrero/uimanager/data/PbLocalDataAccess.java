/*
 * Gives local HTML pages one shared access point to app state, through a single lazily created
 * instance. It keeps a few values in memory: the app version string, four trade-confirmation flags
 * and a string key/value map. Everything else is delegated to other singletons: PbJYDataManager
 * for trade users and connections, PbHQDataManager for name tables and quote records, PbGlobalData
 * for global settings, and PbFileService for files on the device. Results are returned as plain
 * strings, ints or JSON text built with json-smart. Missing data usually gives "", -1, 0 or null
 * rather than an exception, so each caller must check the sentinel of the method it calls.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

/**
 * 功能描述：本地HTML接口<br>
 */
public class PbLocalDataAccess {

    /**
     * Starts empty, so getAppVersion returns "" until setAppVersionInfo has been called.
     */
    private String appVersion = "";

    /**
     * Each flag defaults to true, is changed only by its matching set...TradeConfirm setter and is
     * read only by its matching show... method.
     */
    private boolean futureTradeConfirm = true;
    private boolean optionTradeConfirm = true;
    private boolean metalTradeConfirm = true;
    private  boolean spotTradeConfirm = true;

    /**
     * Backs put, get and clear. The map lives only in memory, so its entries last as long as the
     * singleton does and are never written to a file.
     */
    private HashMap<String,String> localDataMap = new HashMap<>();

    /**
     * Holder idiom: INSTANCE is built when SingletonHolder is first touched, which happens on the
     * first getInstance call, and JVM class initialisation guarantees that exactly one instance
     * exists even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static final PbLocalDataAccess INSTANCE =  new PbLocalDataAccess();
    }

    private PbLocalDataAccess() {
    }

    public static PbLocalDataAccess getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * <p>获取app版本信息。</p>
     * @return <p>app版本信息。</p>
     */
    public String getAppVersion() {
        return this.appVersion;
    }

    /**
     * <p>设置APP版本对象。</p>
     * @param appVersion APP版本对象
     */
    public void setAppVersionInfo(String appVersion){
        this.appVersion = appVersion;
    }

    public void setQHTradeConfirm(boolean qhTradeConfirm){
        this.futureTradeConfirm = qhTradeConfirm;
    }

    public void setQQTradeConfirm(boolean qqTradeConfirm){
        this.optionTradeConfirm = qqTradeConfirm;
    }

    public void setGJSTradeConfirm(boolean gjsTradeConfirm){
        this.metalTradeConfirm = gjsTradeConfirm;
    }

    public void setXHTradeConfirm(boolean xhTradeConfirm){
        this.spotTradeConfirm = xhTradeConfirm;
    }

    /**
     * 添加键值对
     *
     * @param key
     * @param value
     */
    public boolean put(String key, String value) {
        // The map is re-created if it is null. A duplicate key overwrites the earlier value, and
        // the method always returns true.
        if(localDataMap == null){
            localDataMap = new HashMap<>();
        }
        localDataMap.put(key,value);
        return true;
    }

    /**
     * 读取键值对
     *
     * @param key
     */
    public String get(String key) {
        // Never returns null: an unknown key, a key stored with a null value and a missing map all
        // come back as "".
        String value = "";
        if(localDataMap == null){
            value = "";
        } else {
            value = localDataMap.get(key);
            if (value == null) {
                value = "";
            }
        }
        return value;
    }

    /**
     * 清空键值对
     *
     */
    public void clear() {
        // Removes only the key/value entries; the version string and the confirmation flags keep
        // their values.
        localDataMap.clear();
    }

    /**
     * 清空云认证
     *
     */
    public void clearAuthData() {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
    }

    /**
     * 获取交易当前连接的connection id
     */
    public int getTradeCurrentConnectionCID(){
        // -1 means no trade data is current; otherwise the cid of the current trade data is
        // returned.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return tradeData != null ? tradeData.cid : -1;
    }

    /**
     * 获取当前用户的帐号信息
     * @param accountInfoKey 获取数据项的key【PbKey_Trade_Login_Type、PbKey_Trade_Login_Account_Type、
     *                       PbKey_Trade_Login_Account、PbKey_Trade_Login_Password、
     *                       PbKey_Trade_Server_NAME、PbKey_Trade_Server_IP、PbKey_Trade_Server_XWLB】
     * @return 对应的值
     */
    public String getTradeCurrentAccountInfo(String accountInfoKey){
        // result stays null when there is no current user, when the key is unknown and for the
        // password key, so callers get null here, not "". Keys are matched case-insensitively.
        String result = null;
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if(user != null){
            if ("PbKey_Trade_Login_Type".equalsIgnoreCase(accountInfoKey)) {
                result = user.getLoginType();
            }else if("PbKey_Trade_Login_Account_Type".equalsIgnoreCase(accountInfoKey)) {
                result = user.getAccountType();
            }else if("PbKey_Trade_Login_Account".equalsIgnoreCase(accountInfoKey)) {
                result = user.getAccount();
            }else if("PbKey_Trade_Login_Password".equalsIgnoreCase(accountInfoKey)) {
                // 密码不对外返回
            }else if("PbKey_Trade_Server_NAME".equalsIgnoreCase(accountInfoKey)) {
                result = user.getTradeServerName();
            }else if("PbKey_Trade_Server_IP".equalsIgnoreCase(accountInfoKey)) {
                result = user.getTradeServerIP();
            }else if("PbKey_Trade_Server_XWLB".equalsIgnoreCase(accountInfoKey)) {
                result = user.getXwlb();
            }
        }
        return result;
    }

    /**
     * 设置当前账号状态为登出，清空交易数据
     */
    public void setTradeCurrentAccLoginOutState(){
        // The current trade data is flagged as logged out and both money-query timers are stopped
        // before the user is removed from the manager's collections.
        if(PbJYDataManager.getInstance().getCurrentTradeData() != null){
            PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag = false;
            PbJYDataManager.getInstance().getCurrentTradeData().stopQueryMoney();
            PbJYDataManager.getInstance().getCurrentTradeData().stopQueryMoneyTimeout();
        }
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            // The cid is read before the user is removed, so the same value can be used as the key
            // to drop the matching mTradeDataMap entry.
            Integer cid = user.getCid();
            PbJYDataManager.getInstance().mUserArray.remove(user);
            PbJYDataManager.getInstance().mTradeDataMap.remove(cid);
        }
        // Runs even when there was no current user, so the go-to-login type is reset on every
        // call.
        PbJYDataManager.getInstance().resetGotoLoginType();
    }

    // #region 返回盯盘最小手数的信息
    public int getTradeMSSL(String priceStr, String trade_op_code){
        // Scans the "data" array of the current step option list for the first entry whose "54"
        // value equals trade_op_code and whose "63" value equals priceStr, then returns that
        // entry's "244" value as an int. It returns -1 when there is no trade data, no array or no
        // match.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return -1;
        }
        JSONArray tmpList = (JSONArray) tradeData.GetStepOptionDealedList()
                .get("data");
        if(null == tmpList) {
            PbLog.e("PbLocalDataAccess", "getTradeMSSL---stepOptionList is null!");
            return -1;
        }
        int count = tmpList.size();
        if(count > 0){
            for (int i = 0; i < count; i++){
                JSONObject jsonObject = (JSONObject) tmpList.get(i);
                String marketType = jsonObject.getAsString("54");
                String price = jsonObject.getAsString("63");
                // Both fields are compared as text, ignoring case, so the price string must match
                // exactly: "10.0" does not match "10".
                if (marketType.equalsIgnoreCase(trade_op_code) && price.equalsIgnoreCase(priceStr)){
                    return PbSTD.StringToInt(jsonObject.getAsString("244"));
                }
            }
        }
        return -1;
    }
    // #endregion

    /**
     * 返回对应买卖相关方向的股东账号信息
     * @param market 主/买、卖
     * @return 对应的股东账号
     */
    public String getTradeGDZH(String market){
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // "" when no trade data is current; otherwise the market-to-GDZH lookup of the current
        // trade data.
        return tradeData != null ? tradeData.GetGDZHFromMarket(market) : "";
    }

    /**
     * 返回对应买卖相关方向的席位号信息
     * @param market 主/买、卖
     * @return 对应的席位号
     */
    public String getTradeXWH(String market){
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return tradeData != null ? tradeData.GetXWHFromMarket(market) : "";
    }

    /**
     * 返回当前交易的交易柜台
     * @return 当前交易的交易柜台
     */
    public String getCurrentJYGT(){
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return tradeData != null ? tradeData.mJYGT : "";
    }

    /**
     * 重置交易保活timer
     */
    public void resetKeepAccOnlineTimer(){
        PbJYDataManager.getInstance().resetOnlineTime();
    }

    /**
     * 根据交易的code、market获取对应的行情的code、market、name值
     * @param jyCode 交易code
     * @param jyMarket 交易market
     * @return 对应的行情的json串
     */
    public String getHQInfo(String jyCode, String jyMarket){
        StringBuffer hqCode = new StringBuffer();
        StringBuffer hqName = new StringBuffer();
        // hqCode and hqName are filled in place by the call, and the market comes back as its
        // return value. The JSON therefore holds HQCode and HQName as strings and HQMarket as a
        // number.
        int hq_market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(jyMarket, jyCode, hqCode, hqName);
        String hqStockCode = hqCode.toString();
        String hqStockName = hqName.toString();
        JSONObject hqInfo = new JSONObject();
        hqInfo.put("HQCode",hqStockCode);
        hqInfo.put("HQMarket",hq_market);
        hqInfo.put("HQName",hqStockName);
        return hqInfo.toJSONString();
    }

    /**
     * 根据行情code查询交易市场
     * @param hqCode 行情Code
     * @return 对应的交易市场
     */
    public String getGPTradeMarketFromHQCode(String hqCode){
       return PbGlobalData.getInstance().getGPTradeMarketFromHQCode(hqCode);
    }

    /**
     * 获取当前交易端连接所用的账号信息
     * @return 当前交易端连接所用的账号信息
     */
    public String getTradeConnectionAccountInfo(){
        String accountInfo = "";
        // Returns "" when no user is logged in. Otherwise it returns a JSON array with one object
        // per logged-in user, carrying five keys; the password is never included.
        ArrayList<PbUser> allUserArray = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        if (allUserArray == null || allUserArray.isEmpty()) {
            return "";
        }
        JSONArray accountArray = new JSONArray();
        for (int i = 0; i < allUserArray.size(); i++) {
            PbUser user = allUserArray.get(i);
            JSONObject accountInfoJson = new JSONObject();
            accountInfoJson.put("PbKey_Trade_Login_Type",user.getLoginType());
            accountInfoJson.put("PbKey_Trade_Login_Account_Type",user.getAccountType());
            accountInfoJson.put("PbKey_Trade_Login_Account",user.getAccount());
            accountInfoJson.put("PbKey_Trade_Server_NAME",user.getTradeServerName());
            accountInfoJson.put("PbKey_Trade_Server_IP",user.getTradeServerIP());
            accountArray.add(accountInfoJson);
        }
        accountInfo = accountArray.toJSONString();
        return accountInfo;
    }


    public boolean getIsTradeConnected(int cid){
        return PbJYDataManager.getInstance().isTradeConnected(cid);
    }

    // #region 根据HQCode查询HQ数据
    public int getHQPriceRate(String hqCode, String hqMarket){
        // hqMarket is parsed with PbSTD.StringToInt and narrowed to short, and the name table
        // fills a fresh item in place. Returns 0 when the market has no name table;
        // getHQPriceDecimal and getHQGroupFlag use the same lookup and the same 0 default.
        short m_marketId = (short) PbSTD.StringToInt(hqMarket);
        PbNameTable nameTabe = PbHQDataManager.getInstance().getNameTable(m_marketId);
        if(nameTabe == null){
            PbLog.e("PbLocalDataAccess", "getHQPriceRate error!");
            return 0;
        }
        PbNameTableItem tabItem = new PbNameTableItem();
        nameTabe.getItemData(tabItem, m_marketId, hqCode);
        return tabItem.PriceRate;
    }

    public String getHQDueDate(String hqCode, String hqMarket){
        String dueDate = "";
        // codeInfo only supplies the short market id. The due date is formatted from
        // OptionRecord.StrikeDate only when getHQData reports success; otherwise "" is returned.
        PbCodeInfo codeInfo = new PbCodeInfo((short) PbSTD.StringToInt(hqMarket), hqCode);
        PbStockRecord stockRecord = new PbStockRecord();
        if (PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.MarketID, hqCode, false)) {
            dueDate = QuoteFormatter.intToDateString(stockRecord.OptionRecord.StrikeDate);
        }
        return dueDate;
    }

    public int getHQPriceDecimal(String hqCode, String hqMarket){
        int priceDecimal = 0;
        short m_marketId = (short) PbSTD.StringToInt(hqMarket);
        PbNameTable nameTabe = PbHQDataManager.getInstance().getNameTable(m_marketId);
        if(nameTabe != null){
            PbNameTableItem tabItem = new PbNameTableItem();
            nameTabe.getItemData(tabItem, m_marketId, hqCode);
            priceDecimal = tabItem.PriceDecimal;
        }
        return priceDecimal;
    }

    public int getHQGroupFlag(String hqCode, String hqMarket){
        int groupFlag = 0;
        short m_marketId = (short) PbSTD.StringToInt(hqMarket);
        PbNameTable nameTabe = PbHQDataManager.getInstance().getNameTable(m_marketId);
        if(nameTabe != null) {
            PbNameTableItem tabItem = new PbNameTableItem();
            nameTabe.getItemData(tabItem, m_marketId, hqCode);
            groupFlag = tabItem.GroupFlag;
        }
        return groupFlag;
    }

    // #endregion
    public String getHQZDInfo(String hqCode, String marketID){
        // The boolean result of getHQData is not checked, so when the lookup fails the fields are
        // formatted from a freshly constructed record. Field ids 32 and 24 are read into the HQZD
        // and HQZDF keys.
        short market = (short) PbSTD.StringToInt(marketID);
        PbStockRecord stockInfo = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockInfo, market, hqCode, false);
        String zd = QuoteFormatter.getFieldTextOf(stockInfo, 32);
        String zdf = QuoteFormatter.getFieldTextOf(stockInfo, 24);
        JSONObject object = new JSONObject();
        object.put("HQZD",zd);
        object.put("HQZDF",zdf);
        return object.toJSONString();
    }

    public String getHQNowPrice(String hqCode, String hqMarket) {
        short market = (short) PbSTD.StringToInt(hqMarket);
        PbStockRecord stockInfo = new PbStockRecord();
        // Same unchecked lookup as getHQZDInfo; only field id 5 is formatted.
        PbHQDataManager.getInstance().getHQData(stockInfo, market, hqCode, false);
        return QuoteFormatter.getFieldTextOf(stockInfo, 5);
    }

    public String getHQLastBasePrice(String hqCode, String hqMarket) {
        short market = (short) PbSTD.StringToInt(hqMarket);
        PbStockRecord stockInfo = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockInfo, market, hqCode, false);
        // The base price comes from MarketTypeUtil.getBasePrice and is passed as both price
        // arguments of formatPrice, together with the record's own decimal count and price rate.
        int zuoshou = MarketTypeUtil.getBasePrice(stockInfo);
        return QuoteFormatter.formatPrice(zuoshou, zuoshou,
                stockInfo.PriceDecimal, stockInfo.PriceRate);
    }

    // #region 判断黄金现货或者黄金期货
    public int isGoldFutureOrSpot(String hqCode, String hqMarket){
        // Returns 0 for a gold future, 1 for gold spot and -1 otherwise. The future test runs
        // first, so a contract that matches both tests gives 0. groupId is 0 when the market has
        // no name table.
        int ret = -1;
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        int groupId = getHQGroupFlag(hqCode, hqMarket);
        if (MarketTypeUtil.isGoldFuture(marketId, groupId)) {
            ret = 0;
        } else if (MarketTypeUtil.isGoldSpot(marketId, groupId)) {
            ret = 1;
        }
        return ret;
    }
    // #endregion

    public int isSpotQHorZQRule(String hqCode, String hqMarket){
        // Returns 0 when the QH spot rule matches (market and group flag), 1 when the ZQ spot rule
        // matches (market only) and -1 otherwise; the QH test takes precedence.
        int ret = -1;
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        int groupId = getHQGroupFlag(hqCode, hqMarket);
        if (MarketTypeUtil.isSpotQHRule(marketId, groupId)) {
            ret = 0;
        } else if (MarketTypeUtil.isSpotZQRule(marketId)) {
            ret = 1;
        }
        return ret;
    }

    public int getOptionStrikeUnit(String hqCode, String hqMarket){
        // Falls back to 1 whenever fillStockRecord cannot fill the record.
        int ret = 1;
        short marketId = (short) PbSTD.StringToInt(hqMarket);
        PbStockRecord stockRecord = new PbStockRecord();
        if (fillStockRecord(stockRecord,marketId,hqCode)) {
            ret =  stockRecord.OptionRecord.StrikeUnit;
        }
        return ret;
    }

    /**
     * Chooses one of three quote sources for the record. The future-option test comes first, using
     * both the market and the group flag, so a contract that also passes isOption is read from
     * getHQData_QHQQ. Returns false without any lookup when the market has no name table.
     */
    private boolean fillStockRecord(PbStockRecord hqData, short marketId, String code) {
        boolean ret = false;
        PbNameTable nameTabe = PbHQDataManager.getInstance().getNameTable(marketId);
        if(nameTabe != null) {
            PbNameTableItem tabItem = new PbNameTableItem();
            nameTabe.getItemData(tabItem, marketId, code);
            if (MarketTypeUtil.isFutureOption(
                    marketId, tabItem.GroupFlag)) {
                ret = PbHQDataManager.getInstance()
                        .getHQData_QHQQ().getData(hqData, marketId, code, false);
            } else if(MarketTypeUtil.isOption(marketId)){
                ret = PbHQDataManager.getInstance().getHQData_QQ().getData(hqData, marketId, code, false);
            }else {
                ret = PbHQDataManager.getInstance().getHQData_Other().getData(hqData, marketId, code, false);
            }
        }
        return ret;
    }

    /**
     * 获取当前用户的云认证信息
     * @param cloudAuthInfoKey 获取数据项的key【PbKey_H5_Home_Auth_LoginName、PbKey_H5_Home_Auth_Token】
     * @return 对应的值
     */
    public String getAppCertifyInfo(String cloudAuthInfoKey){
        // cloudAuthInfoKey must not be null, because equalsIgnoreCase is called on it. The three
        // keys are checked case-insensitively in separate ifs, and an unknown key gives "".
        String cloudAuthInfoText = "";
        if(cloudAuthInfoKey.equalsIgnoreCase("PbKey_H5_Home_Auth_LoginName")){
            cloudAuthInfoText = PbGlobalData.getInstance().getLoginName();
        }
        if(cloudAuthInfoKey.equalsIgnoreCase("PbKey_H5_Home_Auth_Token")){
            cloudAuthInfoText = PbGlobalData.getInstance().getCloudCertifyToken();
        }
        if(cloudAuthInfoKey.equalsIgnoreCase("PbKey_H5_Home_Auth_UserId")){
            cloudAuthInfoText = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        }
        return cloudAuthInfoText;
    }

    @Deprecated
    public String getThreeContracts(){
        String threeContracts = "";
        // A negative value makes the method build and save the recent list first and then read the
        // value again. If it is still negative, or the scan array is null, the result is "".
        int theLast = PbGlobalData.getInstance().Read_Home_Browse_The_Lastly();
        if(theLast < 0){
            saveRecentBrowsedContracts();
            theLast = PbGlobalData.getInstance().Read_Home_Browse_The_Lastly();
        }
        if(theLast >= 0){
            JSONArray threeArray = PbGlobalData.getInstance().getHOMEScanArray();
            if(threeArray != null){
                threeContracts = threeArray.toJSONString();
            }
        }
        return threeContracts;
    }

    /**
     * 写本地配置文件，最大支持3MB，但只可保存少量的三十个以内的文件
     * @param filePath H5LocalData@.json,@为1-30
     *                 filePath为1-5范围内文件的保存的内容大于3MB的均保存失败
     *                 filePath为6-30范围内文件的保存的内容大于300K的均保存失败
     *                 保存失败统一返回 flase
     * @param fileContent 要保存的内容
     * @return
     */
    public boolean writeLocalFile(String filePath,String fileContent){
        // Null or empty inputs are rejected before any parsing or file work.
        if(null == fileContent || null == filePath){
            return false;
        }
        if(fileContent.isEmpty() || filePath.isEmpty()){
            return false;
        }
        // The file number is found by removing "H5LocalData" and ".json". For example,
        // "H5LocalData7.json" becomes "7" and then 7, while "notes.json" becomes "notes", fails to
        // parse and returns false.
        String filePathKey = filePath.replace("H5LocalData","").replace(".json","");// 取出文件编号
        Integer filePathNum;
        try {
            filePathNum = Integer.valueOf(filePathKey);
        } catch (NumberFormatException e) {
            return false;
        }
        boolean sceSaveFlag = false;
        // String.getBytes() without arguments encodes with the platform default charset.
        byte[] fileContentBytes = fileContent.getBytes();
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        if(null != filePathNum){
            // Numbers 1 to 5 allow up to 3 * 1024 * 1024 = 3,145,728 characters, and numbers 6 to
            // 30 allow up to 300 * 1024 = 307,200. The limit is checked with String.length(),
            // which counts chars, not bytes. The two ranges do not overlap, so at most one save
            // runs, and numbers outside 1 to 30 save nothing and return false.
            if(filePathNum < 6 && filePathNum > 0 && fileContent.length() <= (3 * 1024 * 1024)){
                try {
                    // Any exception thrown by saveToFile turns into a false result instead of
                    // reaching the caller.
                    fileService.saveToFile(filePath, fileContentBytes, fileContentBytes.length);
                    sceSaveFlag = true;
                }catch (Exception e){
                    sceSaveFlag = false;
                }
            }
            if(filePathNum > 5 && filePathNum < 31 && fileContent.length() <= (300 * 1024)){
                try {
                    fileService.saveToFile(filePath, fileContentBytes, fileContentBytes.length);
                    sceSaveFlag = true;
                }catch (Exception e){
                    sceSaveFlag = false;
                }
            }
        }
        return sceSaveFlag;
    }

    /**
     * 读本地配置文件
     * @param filePath H5LocalData@.json,@为1-30
     * @return 读取出来的文本字符串
     */
    public String readLocalFile(String filePath){
        String fileContentStr = "";
        // Reads only names that pass the same 1 to 30 numbering rule as writeLocalFile.
        if(!isLocalDataFile(filePath)){
            return "";
        }
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        // A negative size means the file is absent, which returns "".
        int fileSize = fileService.getFileSize(filePath);
        if(fileSize < 0) {
            return "";
        }
        // The buffer is exactly the file size, and its bytes are decoded as UTF-8.
        byte[] fileContent = new byte[fileSize];
        int result = fileService.readFile(filePath, fileContent);
        if(result == -1){
            return "";
        }
        fileContentStr = EncodingUtils.getString(fileContent,"UTF-8");
        return fileContentStr;
    }

    /**
     * Examples: "H5LocalData30.json" gives true, while "H5LocalData0.json", "H5LocalData31.json"
     * and null or "" give false.
     */
    private boolean isLocalDataFile(String filePath){
        if(TextUtils.isEmpty(filePath)){
            return false;
        }
        String filePathKey = filePath.replace("H5LocalData","").replace(".json","");
        try {
            int filePathNum = Integer.parseInt(filePathKey);
            return filePathNum > 0 && filePathNum < 31;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isHasLocalFile(String filePath){
        // No name check is applied here, so any file name can be probed. A size of 0 or more
        // counts as present.
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        int fileSize = fileService.getFileSize(filePath);
        return fileSize >= 0;
    }

    public boolean showFutureTradeConfirm(){
        return this.futureTradeConfirm;
    }

    public boolean showOptionTradeConfrim(){
        return this.optionTradeConfirm;
    }

    public boolean showMetalTradeConfrim(){
        return this.metalTradeConfirm;
    }

    public boolean showSpotTradeConfrim(){
        return this.spotTradeConfirm;
    }

    public String getDeviceJsonInfo(){
        // jgid is added to the extra map only when it is non-null, and the first argument is
        // always passed as "".
        String user = PbGlobalData.getInstance().getPhoneNum();
        String jgid = PbGlobalData.getInstance().getJGID();
        HashMap<String,String> ext = new HashMap<>();
        if(jgid != null){
            ext.put("jgid",jgid);
        }
        return PbGlobalData.getInstance().getDeviceJsonInfo("",user,ext);
    }

    private void saveRecentBrowsedContracts(){
        // Does nothing unless HQ support "8" is enabled and at least three markets are listed.
        // zlhyCodeList must also hold at least three entries, because it is read at the same
        // indexes.
        if(!PbGlobalData.getInstance().isHQSupport("8")){
            return;
        }
        ArrayList<Short> zlhyMarketList = PbGlobalData.getInstance().getZLHYMarketList();
        ArrayList<String> zlhyCodeList = PbGlobalData.getInstance().getZLHYCodeList();
        if(zlhyMarketList.size() < 3){
            return;
        }
        JSONArray reArray = new JSONArray();
        for(int i = 0; i < 3; i++){
            short market = zlhyMarketList.get(i);
            String code = zlhyCodeList.get(i);
            // The name may be null when the market has no name table; it is stored as is.
            String contractName = getContractName(market,code);
            JSONObject object = new JSONObject();
            object.put("code",code);
            object.put("market",PbSTD.IntToString(market));
            object.put("name",contractName);
            reArray.add(object);
        }
        // Saves the first three contracts as code, market (as a string) and name, which
        // getThreeContracts then reads back.
        PbGlobalData.getInstance().Save_Home_Browse_The_Lastly(reArray);
    }

    private String getContractName(short marketId, String code) {
        // Returns null and logs an error when the market has no name table.
        PbNameTable nameTabe = PbHQDataManager.getInstance().getNameTable(marketId);
        if(nameTabe == null){
            PbLog.e("PbLocalDataAccess", "getContractName error!");
            return null;
        }
        PbNameTableItem tabItem = new PbNameTableItem();
        nameTabe.getItemData(tabItem, marketId, code);
        return tabItem.ContractName;
    }

    public String readConfig(String fileName){
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        return fileService.readFileWithPath(fileName);
    }

    /**
     * 读主力合约
     * @param count 读的个数
     * @return
     */
    public String getHQZLHYWithNum(int count){
        // A count of 0 or less means all contracts. The loop is bounded by the code list size, so
        // the market list must be at least as long. For example, count 0 with 5 codes gives 5
        // entries, and count 2 gives 2.
        int m_count = count;
        if(count <= 0){
            m_count = Integer.MAX_VALUE;
        }
        ArrayList<Short> zlhyMarketList = PbGlobalData.getInstance().getZLHYMarketList();
        ArrayList<String> zlhyCodeList = PbGlobalData.getInstance().getZLHYCodeList();

        int contractCount = Math.min(m_count,zlhyCodeList.size());
        JSONArray outList = new JSONArray();
        for(int i = 0; i < contractCount;i++){
            short market = zlhyMarketList.get(i);
            String code = zlhyCodeList.get(i);
            PbNameTable nametable = PbHQDataManager.getInstance()
                    .getNameTable(market);
            PbNameTableItem item = new PbNameTableItem();
            // Without a name table the new item keeps its default name, and an empty or null name
            // is written as "".
            if (nametable != null) {
                nametable.getItemData(item, market, code);
            }
            String resultName = item.ContractName;
            JSONObject object = new JSONObject();
            object.put("code",code);
            object.put("market",PbSTD.IntToString(market));
            object.put("name",TextUtils.isEmpty(resultName) ? "" : resultName);
            outList.add(object);
        }
        return outList.toJSONString();
    }

    public String getHQDetailRecentBrowsed(int count){
        // count is clamped to at most 9, and 0 or less also becomes 9. For example, -1 gives 9, 20
        // gives 9 and 4 gives 4.
        int m_count = count;
        if(m_count <= 0){
            m_count = 9;
        }
        if(m_count >= 9){
            m_count = 9;
        }
        PbLog.d("PbLocalDataAccess", "Start readFile");
        // Returns null when the file is missing, cannot be read, or does not parse to a JSON
        // array; a cast failure is caught below.
        String filePath = "PbHomeThreeContracts.json";
        PbFileService fileService = new PbFileService(PbGlobalData.getInstance().getContext());
        int fileSize = fileService.getFileSize(filePath);
        if(fileSize < 0){
            return null;
        }
        byte[] fileContent = new byte[fileSize+1];
        String fileContentStr = null;
        int result = fileService.readFile(filePath, fileContent);
        if(result == -1){
            return null;
        }
        fileContentStr = EncodingUtils.getString(fileContent,"UTF-8");
        try {
            JSONArray contractInfo = (JSONArray) JSONValue.parse(fileContentStr);
            if (contractInfo == null) {
                return null;
            } else {
                JSONArray outList = new JSONArray();
                int tempCount = Math.min(m_count,contractInfo.size());
                for(int i = 0; i < tempCount;i++){
                    // Each element is cast to JSONObject, so one non-object element makes the
                    // whole call return null through the catch.
                    outList.add((JSONObject) contractInfo.get(i));
                }
                return outList.toJSONString();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取自选股
     * @param count 要获取的个数，<=0 获取全部自选股
     * @return json数据
     */
    public String getSelfStock(int count){
        // A count of 0 or less returns every self-selected stock.
        int m_count = count;
        if(m_count <= 0){
            m_count = Integer.MAX_VALUE;
        }

        ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance()
                .getSelfStockList();
        if ((selfStockList!=null) && selfStockList.size()>0) {
            // The entries are copied into a new list, so the loop runs over a snapshot rather than
            // the manager's own list.
            ArrayList<PbCodeInfo> selfStockArray = new  ArrayList<>();
            selfStockArray.addAll(selfStockList);
            int tempCount = Math.min(m_count,selfStockArray.size());
            JSONArray out = new JSONArray();
            int i = 0;
            for (PbCodeInfo stockInfo : selfStockArray) {
                JSONObject object = new JSONObject();
                PbNameTable nametable = PbHQDataManager.getInstance()
                        .getNameTable(stockInfo.MarketID);
                PbNameTableItem item = new PbNameTableItem();
                if (nametable != null) {
                    nametable.getItemData(item, stockInfo.MarketID,
                            stockInfo.ContractID);
                }
                String resultName = item.ContractName;
                object.put("name",TextUtils.isEmpty(resultName) ? "" : resultName);
                // market is written as a number here, whereas getHQZLHYWithNum writes it as a
                // string.
                object.put("market",stockInfo.MarketID);
                object.put("code",stockInfo.ContractID);
                out.add(object);
                i++;
                // Stops after tempCount entries; for example, count 2 with 5 stocks gives 2. A
                // null or empty self-stock list returns null, not "[]".
                if(i == tempCount){
                    break;
                }
            }
            return out.toJSONString();
        }
        return null;
    }

    /**
     * 通过cid获取云交易的userID
     * @param cid cid
     * @return 云交易的userID
     */
    public String getYunTradeUserIdWithCID(int cid){
        String cloudTradeUserId = "";
        // Returns "" when the account map is null or empty. When no user has the cid, the account,
        // account type and login type all stay "".
        if(PbJYDataManager.getInstance().mUpYunTradeAccountMap != null && !PbJYDataManager.getInstance().mUpYunTradeAccountMap.isEmpty()){
            PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
            String account = "";
            String accountType = "";
            String loginType = "";
            if(user != null){
                account = user.getAccount();
                accountType = user.getAccountType();
                loginType = user.getLoginType();
            }
            // The key joins JGID, login type, account type and account with dashes; for example,
            // "A", "1", "0" and "123" give "A-1-0-123". String.format writes a null part as
            // "null".
            String mapKey = String.format("%s-%s-%s-%s"
                    ,PbGlobalData.getInstance().getJGID()
                    ,loginType
                    ,accountType
                    ,account);
            cloudTradeUserId = PbJYDataManager.getInstance().mUpYunTradeAccountMap.get(mapKey);
            // An absent key gives "" rather than null.
            if(cloudTradeUserId == null){
                cloudTradeUserId = "";
            }
        }
        return cloudTradeUserId;
    }
}
