/*
 * Holds the app-wide singleton state: configuration, login identity, market and title-bar
 * settings, and cached quote data. initAppComm reads the package version and the main config,
 * which sets the institution ID that every pbres path is built from; it then loads the
 * main-contract lists and the saved cloud account. initAppPrivate then runs setAppComm. For each
 * market type enabled in the main config, setAppComm parses market XML into rule and market-ID
 * lists and merges the default title-bar XML with the user's saved JSON copy. Many getters lazily
 * open a shared INI file and cache what they read, so their results depend on the context and
 * institution ID being set first. Other methods build the code-search list from name tables, track
 * logged-in trade connection IDs and reconnect them, and assemble device information for login.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.data.format.PinyinInitials;
import com.galrero.uimanager.data.format.StockSearch;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;

public class PbGlobalData {
    /**
     * Created on the first getInstance call. The constructor is public, so an object built
     * directly with new does not share state with this instance.
     */
    private static PbGlobalData sInstance;
    public static Map<String, Long> map;

    /**
     * 上下文
     */
    private Context mContext;
    private PbModuleObject mModuleObject = null;
    private String mAppId;
    private String mJGID;
    private String mJGAccount;
    private String mJGPwd;
    private String mPoboNumber;
    private String mPoboChannelMgrURL = null;
    private int mPoboWebviewDebug = -1;                 // h5脚本调试 -1:未读取 0:不打开脚本调试 1:打开脚本调试
    /**
     * Holds the last non-negative visitor loadType that was read. getRegLoadType rereads the
     * config on every call and keeps this value when the read is negative, so it starts at 0.
     */
    private int mRegLoadType = 0;
    /**
     * Stays null until getVisitorBlackList finds a non-empty blackList entry. While the entry is
     * empty, every call reads the config again.
     */
    private String[] mVisitorBlackList = null;
    /**
     * Null until getCloudCertifyURL runs. After that it always holds a non-empty URL, because an
     * empty config value is replaced by a built-in default.
     */
    private String mCloudCertifyURL = null;
    /**
     * -1 marks "not yet read". getCloudCertifyServerType returns any value of 0 or more from this
     * cache and rereads the config while it is negative.
     */
    private int mCloudCertifyServerType = -1;
    /**
     * Null until getTradeJSDURL reads jsd/jsd_url. Once read, even an empty value is kept, because
     * only null triggers a reread.
     */
    private String mTradeJSDURL = null;
    /**
     * -1 marks "not yet read". getTradeJSDType caches any value of 0 or more read from
     * jsd/supportJSD.
     */
    private int mTradeJSDType = -1;
    /**
     * Zero or negative means not loaded. getWtTimeout then loads trade/wtTimeOut and still answers
     * 10 when the stored value is not positive.
     */
    private int mWtTimeout;
    /**
     * Filled lazily by getUniqueID from the trade config, and reread while it is empty.
     */
    private String mUniqueID;

    private String mLoginName;
    private String mLoginPwd;
    private int mLoginType;
    /**
     * Set only by setCloudCertifyTokenInfo after validation and reset by
     * clearCloudCertifyTokenInfo. isCloudCertifyTokenExpired treats an empty token as not expired.
     */
    private String mCloudCertifyToken;
    private long mCloudCertifyUserId;
    /**
     * A 17-digit number laid out as yyyyMMddHHmmssSSS. isCloudCertifyTokenExpired splits it into
     * calendar fields by integer division.
     */
    private long mTokenBeginTime;
    /**
     * Token lifetime in minutes. The expiry check subtracts 5 and multiplies by 60 * 1000 to get
     * milliseconds.
     */
    private long mTokenActiveTime;

    /**
     * 行情配置文件
     */
    private PbIniFile mHQConfigIni;
    /**
     * 交易配置文件
     */
    private PbIniFile mTradeConfigIni;
    /**
     * PbMain.cfg, opened by loadMainConfig. The login-type list, navigators, title bar, gesture
     * flag, broker ID and several hq entries are all read from it, so those readers depend on
     * initAppComm having run.
     */
    private PbIniFile mMainConfigIni;
    /**
     * PbCashConfig.ini, created only in setAppComm when market type 10 is supported. While it is
     * null, the cash readers such as getXHOrderKPSegmentTitiles and isXHMarketSuppportJZ return
     * their defaults.
     */
    private PbIniFile mXHConfigIni;
    /**
     * Shared PbCommConfig.ini handle, created lazily by whichever getter needs it first. Most of
     * those getters build the pbres path for it, but getValueFromAndroidCommCfg opens the plain
     * file name, so the first caller decides which file every later read sees.
     */
    private PbIniFile mCommConfigIni;

    /**
     * Built by loadNavigators. An unset navigator entry yields a single default PbMainNavigator
     * here.
     */
    public ArrayList<PbMainNavigator> mNavigatorList;
    public String mAppNavigator = "";  // 底部应用列表,【"app", "navigator", ""】
    public boolean mIsHomeTitleBarHidden = false;// 首页是否隐藏顶部视图

    private String mBaiduAppKey = "";
    public boolean logSentWifiOnly = true;
    public int sessionResumeInterval = 30; //session时间

    private String mBaiduChannel = "";
    private String mUpgradeChannel = "";//版本更新渠道

    /**
     * 版本号
     */
    private String mAppVersion;

    public Typeface mTypeFace;

    public HashMap<Integer, PbTradeData> mTradeDataMap;

    public ArrayList<PbCUserMarket> mQHCUserMarketList; //期货配置市场列表
    private ArrayList<PbCUserMarket> mWPSettingList;   //外盘配置信息
    private ArrayList<PbCUserMarketMenuRule> mWPRuleList; // 外盘配置规则
    /**
     * Distinct market IDs in first-seen order, rebuilt by rebuildWPRules from every menu rule in
     * mWPSettingList.
     */
    private ArrayList<String> mWPMarketSet;     //外盘所有市场列表
    private ArrayList<PbCUserMarket> mXHsettingList;
    private ArrayList<PbCUserMarketMenuRule> mXHRuleList;
    public ArrayList<String> mXHMarketList;
    private ArrayList<PbCUserMarket> mGPsettingList;
    private ArrayList<PbCUserMarketMenuRule> mGPRuleList;
    private ArrayList<PbCUserMarketMenu> mGPMarketMenuList;
    public ArrayList<String> mGPMarketList;
    private ArrayList<PbCUserMarket> mGJSsettingList;
    private ArrayList<PbCUserMarketMenuRule> mGJSRuleList;
    public ArrayList<String> mGJSMarketList;
    /**
     * Every distinct menu rule across all futures menus. rebuildQHRules refills it together with
     * mQHMarketMenuList and mQHMarketList.
     */
    private ArrayList<PbCUserMarketMenuRule> mQHMarketRuleList; // 期货配置规则
    private ArrayList<PbCUserMarketMenu> mQHMarketMenuList;
    public ArrayList<String> mQHMarketList;    //期货所有市场列表
    /**
     * Built once by getQHQQHQMarketFromMainCfg from the hq/qhqiquanMarket entry. isHqSupportQHQQ
     * only reads it, so it reports false until that getter has run.
     */
    public ArrayList<String> mQHQQHMarketList; //期货期权行情市场
    /**
     * 搜索的代码集合
     */
    private ArrayList<PbStockSearchDataItem> mSearchCodeList;

    /**
     * loginType == 8的搜索代码的集合
     */
    private ArrayList<PbStockSearchDataItem> mSearchCodeByLoginType8;
    /**
     * Cache for getSearchCodeArrayByLoginType("10"). It is rebuilt whenever it is null or empty,
     * so an empty match is recomputed on every call.
     */
    private ArrayList<PbStockSearchDataItem> mSearchCodeSpot;

    /**
     * 已登录过的账号
     */
    private ArrayList<String> mLoggedInUsers;
    private String mKaiHuBrokerId;
    private String mKaiHuQudao;
    private String mKaiHuYYB;
    public ArrayList<PbCodeInfo> mHSZhiShuArray = new ArrayList<>(4);                //首页沪深指数
    public ArrayList<PbCodeInfo> mHSExpandableLVArray = new ArrayList<>(5);
    public ArrayList<PbCodeInfo> mGNZhiSZArray = new ArrayList<>(4);                 //上证指数
    public ArrayList<PbCodeInfo> mGNZhiShengZArray = new ArrayList<>(4);             //深证指数
    public ArrayList<PbCodeInfo> mGNZhiGZQHArray = new ArrayList<>(4);               //股指期货
    public ArrayList<PbCodeInfo> mGuZhiQQArray = new ArrayList<>(4);                 //全球指数
    /**
     * Parallel to mZLHYMarketArray: loadZLHYMarkets appends one code and one market ID per config
     * row, so index i in both lists describes the same contract.
     */
    public ArrayList<String> mZLHYCodeArray;                    //主力合约
    public ArrayList<Short> mZLHYMarketArray;                   //主力合约市场ID
    /**
     * Cache for getZQBKStocks, keyed by the block name after a two-character prefix is stripped.
     * An empty list is cached too, so a missing INI is not reread.
     */
    public HashMap<String, ArrayList<PbCodeInfo>> mPbCodeStockMap;                   //指数包含个股列表

    private ArrayList<ArrayList<PbTrendRecord>> mTrendDataArrayFive = new ArrayList<>(5);        //五日分时走势线
    private ArrayList<Integer> mTrendDateFive = new ArrayList<>(5);                  //分时走势日期数组

    private ArrayList<PbTrendRecord> mTrendDataArray = new ArrayList<>();           //分时走势线
    private ArrayList<PbTrendRecord> mTrendStockDataArray = new ArrayList<>();

    private ArrayList<PbDealRecord> mDealDataArray = new ArrayList<>();             //成交数据
    private ArrayList<PbKLineRecord> mKLineDataArray = new ArrayList<>();           //KLine数据
    private ArrayList<PbKLineRecord> mKLineWeekArray = new ArrayList<>();           //周K线数据
    private ArrayList<PbKLineRecord> mKLineMonthArray = new ArrayList<>();          //月K线数据
    private ArrayList<PbKLineRecord> mKLineMinArray = new ArrayList<>();

    public ArrayList<PbNameTableItem> mCurrentStockArray = new ArrayList<>(); //当前列表数据

    //横屏缓存数据
    private ArrayList<PbTrendRecord> mLandTrendDataArray = new ArrayList<>();           //横屏分时走势线
    private ArrayList<PbTrendRecord> mLandStockTrendDataArray = new ArrayList<>();      //横屏股票分时走势线
    private ArrayList<PbDealRecord> mLandDealDataArray = new ArrayList<>();             //横屏成交数据
    private ArrayList<PbKLineRecord> mLandKLineDataArray = new ArrayList<>();           //横屏KLine数据
    private ArrayList<PbKLineRecord> mLandKLineWeekArray = new ArrayList<>();
    private ArrayList<PbKLineRecord> mLandKLineMonthArray = new ArrayList<>();
    private ArrayList<PbKLineRecord> mLandKLineMinArray = new ArrayList<>();

    /**
     * Appended by initGoldHY, with one entry per market listed for a contract. This class never
     * clears it, so each initGoldHY call adds the rows again.
     */
    private ArrayList<PbCodeInfo> mGoldHYList = new ArrayList<>();      // 上海金主力合约列表
    /**
     * Appended by initXHTradeHY from the cash trade list and the quote name tables.
     * getSearchCodeArrayByLoginType("10") matches search items against it.
     */
    private ArrayList<PbCodeInfo> mSpotHYList = new ArrayList<>();      // 现货主力合约列表
    /**
     * Replaced as a whole by Read_Home_Browse_The_Lastly and Save_Home_Browse_The_Lastly.
     * getHOMEScanArray hands out this same object rather than a copy.
     */
    JSONArray mHomeScanArray = new JSONArray();                      // 首页浏览过的合约

    /**
     * 交易
     * cid 集合
     */
    ArrayList<Integer> mJYCidList = new ArrayList<>();

    /**
     * 首页标题栏配置
     */
    private ArrayList<PbMyTitleSetting> mSelfTitleSettingsAll;
    /**
     * Each market keeps three title lists. The plain list and its ...DZAll twin both hold the
     * items parsed from the default XML, as the same objects. The ...DZ list holds the user's own
     * selection, read from or saved to a .dat JSON file.
     */
    private ArrayList<PbMyTitleSetting> mSelfTitleSettingsDZAll;
    ArrayList<PbMyTitleSetting> mSelfTitleSettingsDZ;
    private ArrayList<PbMyTitleSetting> mQHTitleSettings;
    private ArrayList<PbMyTitleSetting> mQHQQTitleSettings;
    private ArrayList<PbMyTitleSetting> mWPTitleSettings;
    ArrayList<PbMyTitleSetting> mWPTitleSettingsDZ; // 外盘标题栏设置list
    private ArrayList<PbMyTitleSetting> mQQTitleSettings; // 期权标题栏
    private ArrayList<PbMyTitleSetting> mXHPanKouTitleSettings;
    private ArrayList<PbMyTitleSetting> mXHTitleSettings;
    private ArrayList<PbMyTitleSetting> mGPTitleSettings;
    private ArrayList<PbMyTitleSetting> mGPZSTitleSettings;
    private ArrayList<PbMyTitleSetting> mGJSTitleSettings;
    private ArrayList<PbMyTitleSetting> mQHTitleSettingsDZAll;
    private ArrayList<PbMyTitleSetting> mQHTitleSettingsDZ; // 期货标题栏设置list
    private ArrayList<PbMyTitleSetting> mQHQQTitleSettingsAll;
    private ArrayList<PbMyTitleSetting> mQHQQTitleSettingsDZAll;
    private ArrayList<PbMyTitleSetting> mQHQQTitleSettingsDZ;
    private ArrayList<PbMyTitleSetting> mWPTitleSettingsDZAll;
    private ArrayList<PbMyTitleSetting> mQQTitleSettingsDZAll;
    ArrayList<PbMyTitleSetting> mQQTitleSettingsDZ; // 期权标题栏设置list
    private ArrayList<PbMyTitleSetting> mXHTitleSettingsDZAll;
    ArrayList<PbMyTitleSetting> mXHTitleSettingsDZ; // 现货标题栏设置list
    private ArrayList<PbMyTitleSetting> mGPTitleSettingsDZAll;
    ArrayList<PbMyTitleSetting> mGPTitleSettingsDZ; // 股票标题栏设置list
    private ArrayList<PbMyTitleSetting> mGPZSTitleSettingsDZAll;
    ArrayList<PbMyTitleSetting> mGPZSTitleSettingsDZ; // 股票指数标题栏设置list
    private ArrayList<PbMyTitleSetting> mGJSTitleSettingsDZAll;
    ArrayList<PbMyTitleSetting> mGJSTitleSettingsDZ; // 贵金属标题栏设置list
    /**
     * Version attributes from the pbitems tag of each default title XML. loadTitleSettingXml
     * compares them numerically with the version stored in preferences to decide whether to delete
     * the user's saved copy.
     */
    public String mQHTitleSettingVersion = "1.0";
    public String mWPTitleSettingVersion = "1.0";
    public String mQHQQTitleSettingVersion = "1.0";

    public String mQQTitleSettingVersion = "1.0";
    public String mXHTitleSettingVersion = "1.0";
    public String mGPTitleSettingVersion = "1.0";
    public String mGPZSTitleSettingVersion = "1.0";
    public String mGJSTitleSettingVersion = "1.0";
    public String mSELFTitleSettingVersion = "1.0";
    /**
     * Set by parseMarketXml from the pbmarkets version attribute. Any call with bMF true writes
     * this field, whichever file it parses.
     */
    public String mPBQHMarketVersion = "1.0";
    public String mPBWPMarketVersion = "1.0";
    public String mPBXHMarketVersion = "1.0";
    public String mPBGPMarketVersion = "1.0";
    public String mPBGJSMarketVersion = "1.0";
    /**
     * Set once checkCloudTradeSupport has read yuntrade_url. After that the URL is not reread,
     * even when it came back empty.
     */
    public boolean mYunTradeServerUrlRead;
    public String mYunTradeServerUrl;

    /**
     * Built once by getSupportLoginType. The QQ and GP market getters read this field directly, so
     * that method must run before them.
     */
    private ArrayList<PbLogintMarkets> mSupportLoginTypes = null;
    private ArrayList<String> QQHQMarketFromMainCfg = null;
    private ArrayList<String> GPHQMarketFromMainCfg = null;

    /**
     * 网络是否连接
     */
    private boolean mNetWorkStatus = true;

    /**
     * 交易是否支持股票期权
     */
    private boolean mTradeSupportGPQQ;

    /**
     * 行情是否支持股票期权
     */
    private boolean mHQSupportGPQQ;

    /**
     * Set by loadGestureConfig from app/supportgestures. Only the value 1, in any case, turns it
     * on.
     */
    private boolean mSupportGesturesMima;

    public String getBaiduSdkAppKey() {
        return mBaiduAppKey;
    }

    public String getBaiduMobAdChannel() {
        return mBaiduChannel;
    }

    public void setBaiduMobAdChannel(String channel) {
        mBaiduChannel = channel;
    }

    public String getUpgradeChannel() {
        return mUpgradeChannel;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances. Every later call
     * returns the same object.
     */
    public static final synchronized PbGlobalData getInstance() {
        if (sInstance == null) {
            sInstance = new PbGlobalData();
        }
        return sInstance;
    }

    /**
     * Creates the module object and the index-stock cache. Config loading waits for initAppComm,
     * because it needs a Context.
     */
    public PbGlobalData() {
        mModuleObject = new PbModuleObject();
        mPbCodeStockMap = new HashMap<String, ArrayList<PbCodeInfo>>();
    }

    /**
     * Must run before most other methods. It sets mContext and, through loadMainConfig, mJGID,
     * from which every pbres config path is built.
     */
    public void initAppComm(Context context, String marketVersion) {
        mContext = context;

        String packName = mContext.getPackageName();
        String strVer;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packName, 0);
            strVer = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            strVer = "";
        }
        // mAppVersion prefers the package versionName and falls back to marketVersion only when
        // that name is null or empty.
        if (null == strVer || strVer.isEmpty()) {
            mAppVersion = marketVersion;
        } else {
            mAppVersion = strVer;
        }

        // Runs first because it opens mMainConfigIni and sets mJGID, which the following steps and
        // all later path lookups rely on.
        loadMainConfig();

        /** 主力合约*/
        initZLHY();

        // Reuses the main config opened by loadMainConfig instead of reopening it.
        loadBrokerId();

        // Restores any cloud-certify account saved by setHQUserInfo, so existHQLoginName and
        // isGuestLogin answer correctly from startup.
        initHQUserAccount();
    }

    /**
     * Keeps a context already set by initAppComm; the argument is used only when none exists.
     * setAppComm then builds every market-specific list.
     */
    public void initAppPrivate(Context context) {
        if (null == mContext) {
            mContext = context;
        }

        setAppComm();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Resets the login type, then restores name, password and type from the saved "name,pwd,type"
     * preference. With no saved value, or fewer than three fields, the name and password keep
     * their previous values.
     */
    public void initHQUserAccount() {
        mLoginType = 0;
        PbPreferenceEngine preferences = PbPreferenceEngine.getInstance();
        String cloudCertify = preferences.getString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", "");
        if (null != cloudCertify && !cloudCertify.isEmpty()) {
            // Example: a stored value "user,secret,8" gives name "user", password "secret" and
            // type 8.
            String[] strings = cloudCertify.split(",");
            if (null != strings && strings.length > 2) {
                mLoginName = strings[0];
                mLoginPwd = strings[1];
                mLoginType = PbSTD.StringToInt(strings[2]);
            }
        }
    }

    /**
     * Stores the credentials in memory and persists them as "name,pwd,type". The name and password
     * must not contain commas, since initHQUserAccount splits the saved string on commas.
     */
    public void setHQUserInfo(String strLoginName, String strLoginPwd, int loginType) {
        mLoginName = strLoginName;
        mLoginPwd = strLoginPwd;
        mLoginType = loginType;

        String strCloud = String.format("%s,%s,%d", mLoginName, mLoginPwd, mLoginType);
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", strCloud);
    }

    /**
     * True only when both the name and the password are non-null and non-empty.
     */
    public boolean existHQLoginName() {
        boolean isExist = false;
        if ((mLoginName != null && !mLoginName.isEmpty())
                && (mLoginPwd != null && !mLoginPwd.isEmpty())) {
            isExist = true;
        }
        return isExist;
    }

    public String getLoginName() {
        return mLoginName;
    }

    public String getLoginPwd() {
        return mLoginPwd;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public String getPoboNumber() {
        return mPoboNumber;
    }

    public String getJGID() {
        return mJGID;
    }

    public String getJGAccount() {
        return mJGAccount;
    }

    public String getJGPwd() {
        return mJGPwd;
    }

    /**
     * Guest mode means there is no login name; a password alone does not count as a login.
     */
    public boolean isGuestLogin() {
        boolean isExist = true;
        if (mLoginName != null && !mLoginName.isEmpty()) {
            isExist = false;
        }
        return isExist;
    }

    /**
     * Returns the cached URL after the first call. An empty verify/cloudVer_url entry is replaced
     * by a built-in default, so the result is never empty.
     */
    public String getCloudCertifyURL() {
        if (null != mCloudCertifyURL) {
            return mCloudCertifyURL;
        }

        // The shared comm INI is opened here only if no earlier getter has already opened it.
        if (null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
            mCommConfigIni.setFilePathAndName(mContext, filePathName);
        }
        mCloudCertifyURL = mCommConfigIni.ReadString("verify", "cloudVer_url", "");
        if (mCloudCertifyURL.isEmpty()) {
            mCloudCertifyURL = "https://certify.example/certification_WebService/login";
        }

        return mCloudCertifyURL;
    }

    /**
     * Reports whether cloud trade applies. It returns false whenever yuntrade/yuntrade_url is
     * empty. With marketID and groupFlag both -1, a non-empty URL is enough; otherwise the market
     * must also pass MarketTypeUtil.isQH or isQHQQ.
     */
    public boolean checkCloudTradeSupport(int marketID, int groupFlag) {
        boolean isExist = true;
        // The URL is read at most once; mYunTradeServerUrlRead then prevents rereads even when the
        // value was empty.
        if (!mYunTradeServerUrlRead) {
            if (null == mCommConfigIni) {
                mCommConfigIni = new PbIniFile();
                String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
                mCommConfigIni.setFilePathAndName(mContext, filePathName);
            }
            mYunTradeServerUrl = mCommConfigIni.ReadString("yuntrade", "yuntrade_url", "");
            mYunTradeServerUrlRead = true;
        }
        if (mYunTradeServerUrlRead && (mYunTradeServerUrl == null || mYunTradeServerUrl.isEmpty())) {
            isExist = false;
        } else {
            // Example: checkCloudTradeSupport(-1, -1) with a configured URL returns true.
            // getCloudTradeUrl uses this call only to trigger the load.
            if (marketID == -1 && groupFlag == -1) {
                if (null == mYunTradeServerUrl || mYunTradeServerUrl.isEmpty()) {
                    isExist = false;
                }
            } else {
                if ((null == mYunTradeServerUrl || mYunTradeServerUrl.isEmpty())
                        || (!MarketTypeUtil.isQH(marketID, groupFlag)
                        && !MarketTypeUtil.isQHQQ(marketID, groupFlag))) {
                    isExist = false;
                }
            }
        }

        return isExist;
    }

    /**
     * Calls checkCloudTradeSupport only for its side effect of loading the URL. The result may be
     * empty when none is configured.
     */
    public String getCloudTradeUrl() {
        checkCloudTradeSupport(-1, -1);
        return mYunTradeServerUrl;
    }

    /**
     * Returns the cached type once it is 0 or more. A negative config value leaves the cache
     * unset, so it is reread on each call.
     */
    public int getCloudCertifyServerType() {
        if (mCloudCertifyServerType >= 0) {
            return mCloudCertifyServerType;
        }

        if (null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
            mCommConfigIni.setFilePathAndName(mContext, filePathName);
        }
        mCloudCertifyServerType = mCommConfigIni.ReadInt("verify", "cloudVerType", 0);

        return mCloudCertifyServerType;
    }

    /**
     * Accepts the token only when it is non-empty and userId is non-zero. On rejection, the stored
     * token, user ID and times keep their previous values.
     */
    public boolean setCloudCertifyTokenInfo(JSONObject jsonObject) {
        String token = jsonObject.getAsString("token");
        long userId = jsonObject.getAsNumber("userId").longValue();
        if (null == token || token.isEmpty() || userId == 0) {
            return false;
        }

        mCloudCertifyToken = token;
        mCloudCertifyUserId = userId;
        // Begin and active times are copied only after validation. isCloudCertifyTokenExpired
        // reads them as a yyyyMMddHHmmssSSS number and as minutes.
        mTokenBeginTime = jsonObject.getAsNumber("tokenBeginTime").longValue();
        mTokenActiveTime = jsonObject.getAsNumber("tokenActiveTime").longValue();

        return true;
    }

    public String getCloudCertifyToken() {
        return mCloudCertifyToken;
    }

    public long getCloudCertifyUserId() {
        return mCloudCertifyUserId;
    }

    /**
     * Cached after the first read, even when empty, since only a null field triggers a read of
     * verify/qdh_url.
     */
    public String getPoboChannelMgrURL() {
        if (null != mPoboChannelMgrURL) {
            return mPoboChannelMgrURL;
        }

        if (null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
            mCommConfigIni.setFilePathAndName(mContext, filePathName);
        }
        mPoboChannelMgrURL = mCommConfigIni.ReadString("verify", "qdh_url", "");

        return mPoboChannelMgrURL;
    }

    public String getTradeJSDURL() {
        if (null != mTradeJSDURL) {
            return mTradeJSDURL;
        }

        if (null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
            mCommConfigIni.setFilePathAndName(mContext, filePathName);
        }
        mTradeJSDURL = mCommConfigIni.ReadString("jsd", "jsd_url", "");

        return mTradeJSDURL;
    }


    /**
     * Opens a fresh INI on every call instead of using the shared handle. Returns enable, accessid
     * and accesskey in that insertion order, each with its own default.
     */
    public Map<String, String> getXgConfigInfo(){
        PbIniFile pbIniFile = new PbIniFile();
        String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
        pbIniFile.setFilePathAndName(mContext, filePathName);

        Map<String,String> ruleMap = new LinkedHashMap<String, String>(4);
        String enable = pbIniFile.ReadString("TecentXG", "enable", "false");
        ruleMap.put("enable",enable);
        String accessId = pbIniFile.ReadString("TecentXG", "accessid", "");
        ruleMap.put("accessid",accessId);
        String accessKey = pbIniFile.ReadString("TecentXG", "accesskey", " ");
        ruleMap.put("accesskey",accessKey);
        return ruleMap;
    }

    /**
     * Same cache pattern as getCloudCertifyServerType: a value of 0 or more is cached, and a
     * negative value is reread.
     */
    public int getTradeJSDType() {
        if (mTradeJSDType >= 0) {
            return mTradeJSDType;
        }
        if (null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
            mCommConfigIni.setFilePathAndName(mContext, filePathName);
        }
        mTradeJSDType = mCommConfigIni.ReadInt("jsd", "supportJSD", 0);

        return mTradeJSDType;
    }

    /**
     * mPoboWebviewDebug is -1 until read. After that, a positive value means enabled and 0 means
     * disabled; a negative config value forces a reread next time.
     */
    public boolean getPoboWebviewDebugEnable() {
        if (mPoboWebviewDebug >= 0) {
            return mPoboWebviewDebug > 0 ? true : false;
        }
        if (null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
            mCommConfigIni.setFilePathAndName(mContext, filePathName);
        }
        mPoboWebviewDebug = mCommConfigIni.ReadInt("pbwebview", "debug", 0);

        return mPoboWebviewDebug > 0 ? true : false;
    }

    /**
     * Rereads visitor/loadType on every call. A negative value is ignored, and the last good value
     * (initially 0) is returned.
     */
    public int getRegLoadType() {
        if (null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
            mCommConfigIni.setFilePathAndName(mContext, filePathName);
        }
        int type = mCommConfigIni.ReadInt("visitor", "loadType", 0);
        if (type >= 0) {
            mRegLoadType = type;
        }

        return mRegLoadType;
    }

    /**
     * Splits visitor/blackList on '|', e.g. "101|205" gives {"101", "205"}. An empty entry leaves
     * the field null, so the next call reads the config again.
     */
    public String[] getVisitorBlackList() {
        if (null != mVisitorBlackList) {
            return mVisitorBlackList;
        }

        if (null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbCommConfig.ini");
            mCommConfigIni.setFilePathAndName(mContext, filePathName);
        }
        String strValues = mCommConfigIni.ReadString("visitor", "blackList", "");
        if (null != strValues && !strValues.isEmpty()) {
            try {
                mVisitorBlackList = strValues.split("\\|");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return mVisitorBlackList;
    }

    /**
     * True only when the market ID matches a blacklist entry, ignoring case. Null or empty IDs and
     * the two IDs 900000 and 900001 never need the check. Example: with blacklist "101|205", "205"
     * returns true and "300" returns false.
     */
    public boolean isNeedCheckRegLogin(String strMarketID, boolean isAllCheck) {
        boolean isNeedCheck = false;
        // Loads the blacklist lazily, so callers need not call getVisitorBlackList first.
        if (null == mVisitorBlackList) {
            getVisitorBlackList();
        }
        if (null == strMarketID || strMarketID.isEmpty()) {
            isNeedCheck = false;
        } else if (strMarketID.equalsIgnoreCase("900000")
                || strMarketID.equalsIgnoreCase("900001")) {
            isNeedCheck = false;
        } else if (null != mVisitorBlackList) {
            int count = mVisitorBlackList.length;
            for (int index = 0; index < count; ++index) {
                if (strMarketID.equalsIgnoreCase(mVisitorBlackList[index])) {
                    isNeedCheck = true;
                    break;
                }
            }
        }
        return isNeedCheck;
    }

    /**
     * 获取交易状态
     *
     * @param key key
     * @return String
     */
    public String getTradeStatus(String key, boolean isRefresh) {
        // isRefresh forces a new INI object, so edits made to PbHQConfig.ini since the last read
        // are seen.
        if (null == mHQConfigIni || isRefresh) {
            mHQConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbHQConfig.ini");
            mHQConfigIni.setFilePathAndName(mContext, filePathName);
        }
        return mHQConfigIni.ReadString("OptionTradeStatus", key, "");
    }

    /**
     * Like the other plain getters here, it returns the live field, so changes a caller makes
     * alter the shared list.
     */
    public ArrayList<PbCUserMarket> getQHsettingList() {
        return mQHCUserMarketList;
    }

    public ArrayList<PbCUserMarket> getWPsettingList() {
        return mWPSettingList;
    }

    public ArrayList<PbCUserMarketMenuRule> getWPRuleList() {
        return mWPRuleList;
    }

    public ArrayList<PbCUserMarketMenuRule> getGJSRuleList() {
        return mGJSRuleList;
    }

    public ArrayList<PbCUserMarket> getXHsettingList() {
        return mXHsettingList;
    }

    public ArrayList<PbCUserMarketMenuRule> getXHRuleList() {
        return mXHRuleList;
    }

    public ArrayList<PbCUserMarket> getGJSsettingList() {
        return mGJSsettingList;
    }

    public ArrayList<PbCUserMarket> getGPsettingList() {
        return mGPsettingList;
    }


    public ArrayList<PbCodeInfo> getHSZhiShuArray() {
        return mHSZhiShuArray;
    }


    /**
     * 主页标题栏
     */
    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray() {
        return mQHTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray() {
        return mWPTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray() {
        return mQQTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray() {
        return mXHTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getXHPanKouTitleSettingArray() {
        return mXHPanKouTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray() {
        return mGPTitleSettings;
    }
    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray() {
        return mGPZSTitleSettings;
    }

    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray() {
        return mGJSTitleSettings;
    }

    /**
     * Holds every item from the default XML, as the same objects as getQHTitleSettingArray.
     * setAppComm takes the checked ones from it when no saved copy exists.
     */
    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray_DZ_ALL() {
        return mQHTitleSettingsDZAll;
    }

    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray_DZ_ALL() {
        return mWPTitleSettingsDZAll;
    }

    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ_ALL() {
        return mQQTitleSettingsDZAll;
    }

    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray_DZ_ALL() {
        return mXHTitleSettingsDZAll;
    }

    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray_DZ_ALL() {
        return mGPTitleSettingsDZAll;
    }

    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray_DZ_ALL() {
        return mGPZSTitleSettingsDZAll;
    }

    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray_DZ_ALL() {
        return mGJSTitleSettingsDZAll;
    }

    public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ_ALL() {
        return mQHQQTitleSettingsDZAll;
    }

    public ArrayList<PbMyTitleSetting> getSELFTitleSettingArray_DZ_ALL() {
        return mSelfTitleSettingsDZAll;
    }

    /**
     * Returns a new list over the same setting objects. Reordering the result leaves
     * mQHTitleSettingsDZ intact, but editing an element changes it. The field is created only when
     * setAppComm handles market type 8.
     */
    public ArrayList<PbMyTitleSetting> getQHTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        int nCount = mQHTitleSettingsDZ.size();
        for (int i = 0; i < nCount; i++) {
            dzSettings.add(mQHTitleSettingsDZ.get(i));
        }
        return dzSettings;
    }

    /**
     * mSelfTitleSettingsDZ is created unconditionally by setAppComm, so this works whatever market
     * types are enabled, once setAppComm has run.
     */
    public ArrayList<PbMyTitleSetting> getSELFTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        int nCount = mSelfTitleSettingsDZ.size();
        for (int i = 0; i < nCount; i++) {
            dzSettings.add(mSelfTitleSettingsDZ.get(i));
        }
        return dzSettings;
    }

    /**
     * Requires setAppComm to have handled market type 9, which creates mWPTitleSettingsDZ.
     */
    public ArrayList<PbMyTitleSetting> getWPTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        int nCount = mWPTitleSettingsDZ.size();
        for (int i = 0; i < nCount; i++) {
            dzSettings.add(mWPTitleSettingsDZ.get(i));
        }
        return dzSettings;
    }

    /**
     * Requires setAppComm to have handled market type 6, which creates mQQTitleSettingsDZ.
     */
    public ArrayList<PbMyTitleSetting> getQQTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        int nCount = mQQTitleSettingsDZ.size();
        for (int i = 0; i < nCount; i++) {
            dzSettings.add(mQQTitleSettingsDZ.get(i));
        }
        return dzSettings;
    }

    /**
     * Requires setAppComm to have handled market type 10, which creates mXHTitleSettingsDZ.
     */
    public ArrayList<PbMyTitleSetting> getXHTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        int nCount = mXHTitleSettingsDZ.size();
        for (int i = 0; i < nCount; i++) {
            dzSettings.add(mXHTitleSettingsDZ.get(i));
        }
        return dzSettings;
    }

    /**
     * Unlike most of its siblings, it tolerates a missing list and returns an empty one.
     */
    public ArrayList<PbMyTitleSetting> getGPTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        if (null != mGPTitleSettingsDZ) {
            int nCount = mGPTitleSettingsDZ.size();
            for (int i = 0; i < nCount; i++) {
                dzSettings.add(mGPTitleSettingsDZ.get(i));
            }
        }
        return dzSettings;
    }
    /**
     * The source list is created when setAppComm handles market type 0.
     */
    public ArrayList<PbMyTitleSetting> getGPZSTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        int nCount = mGPZSTitleSettingsDZ.size();
        for (int i = 0; i < nCount; i++) {
            dzSettings.add(mGPZSTitleSettingsDZ.get(i));
        }
        return dzSettings;
    }

    /**
     * The source list is created when setAppComm handles market type 7, or when a saved gold .dat
     * is read.
     */
    public ArrayList<PbMyTitleSetting> getGJSTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        int nCount = mGJSTitleSettingsDZ.size();
        for (int i = 0; i < nCount; i++) {
            dzSettings.add(mGJSTitleSettingsDZ.get(i));
        }
        return dzSettings;
    }

    /**
     * Null-checked like the stock getter, so it returns an empty list before market type 8 has
     * been set up.
     */
    public ArrayList<PbMyTitleSetting> getQHQQTitleSettingArray_DZ() {
        ArrayList<PbMyTitleSetting> dzSettings = new ArrayList<>();
        if (null != mQHQQTitleSettingsDZ) {
            int nCount = mQHQQTitleSettingsDZ.size();
            for (int i = 0; i < nCount; i++) {
                dzSettings.add(mQHQQTitleSettingsDZ.get(i));
            }
        }
        return dzSettings;
    }

    /**
     * Returns the live array, not a copy. Read_Home_Browse_The_Lastly and
     * Save_Home_Browse_The_Lastly may replace it, so callers should fetch it again after those
     * run.
     */
    public JSONArray getHOMEScanArray() {
        return mHomeScanArray;
    }

    /**
     * For each market type in the main config's hq support list, loads market XML and rules and
     * merges title-bar defaults with the user's saved selection. Every market block follows the
     * same order: default XML first, then the saved .dat, then a fallback that keeps the checked
     * defaults and saves them.
     */
    public void setAppComm() {
        // The five home index lists come from PbHQZhiShu.ini and are loaded only when type 0 is
        // supported; otherwise they stay empty.
        if (isHQSupport("0")) {
            loadHSIndexList();
            loadShangZhengIndex();
            loadShenZhengIndex();
            loadGuZhiQiHuoIndex();
            loadQuanQiuIndex();
        }

        // Every list that loadTitleSettingXml clears or fills must exist first, because its
        // START_DOCUMENT step calls clear() without null checks.
        if (null == mQHTitleSettings) {
            mQHTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (null == mSelfTitleSettingsAll) {
            mSelfTitleSettingsAll = new ArrayList<PbMyTitleSetting>();
        }
        if (null == mXHPanKouTitleSettings) {
            mXHPanKouTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (null == mQHTitleSettingsDZAll) {
            mQHTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
        }
        if (null == mSelfTitleSettingsDZAll) {
            mSelfTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
        }
        if (null == mQHQQTitleSettingsAll) {
            mQHQQTitleSettingsAll = new ArrayList<PbMyTitleSetting>();
        }
        if (null == mQHQQTitleSettingsDZAll) {
            mQHQQTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
        }

        if(null == mGJSTitleSettings){
            mGJSTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (mGJSTitleSettingsDZAll == null) {
            mGJSTitleSettingsDZAll = new ArrayList<>();
        }
        if (null == mQQTitleSettings) {
            mQQTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (null == mQQTitleSettingsDZAll) {
            mQQTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
        }
        if(null == mWPTitleSettings){
            mWPTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if (mWPTitleSettingsDZAll == null) {
            mWPTitleSettingsDZAll = new ArrayList<>();
        }
        if(null == mXHTitleSettings){
            mXHTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if(null == mXHTitleSettingsDZAll) {
            mXHTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
        }
        if(null == mGPTitleSettings) {
            mGPTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if(null == mGPTitleSettingsDZAll) {
            mGPTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
        }
        if(null == mGPZSTitleSettings) {
            mGPZSTitleSettings = new ArrayList<PbMyTitleSetting>();
        }
        if(null == mGPZSTitleSettingsDZAll) {
            mGPZSTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
        }


        //黄金市场
        if (null == mGJSTitleSettingsDZAll) {
            mGJSTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
        }

        int nCount = 0;
        // Loading the default XML first matters. If its version is newer than the stored one, it
        // deletes the user's .dat, so the following read fails and the selection is rebuilt from
        // defaults.
        loadTitleSettingXml("PbSelfTitleSetting.xml");
        // A fresh list replaces any previous selection; readMytitleSetting_Ex then refills it from
        // the .dat file.
        mSelfTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
        String strCurPathName = "PbSelfTitleSetting.xml";
        boolean isLocalSuccess = true;
        // A negative result means there is no usable saved copy. A result of 0 means the DZ list
        // was filled from disk, or that no branch applied.
        int ret = readMytitleSetting_Ex(strCurPathName);
        if (ret < 0) {
            isLocalSuccess = false;
        }
        // The fallback selection is the checked defaults in XML order. It is written out so the
        // next start reads it back instead of rebuilding it.
        if (!isLocalSuccess) {
            nCount = mSelfTitleSettingsDZAll.size();
            for (int i = 0; i < nCount; i++) {
                if (mSelfTitleSettingsDZAll.get(i).isChecked) {
                    mSelfTitleSettingsDZ.add(mSelfTitleSettingsDZAll.get(i));
                }
            }
            strCurPathName = "PbSelfTitleSetting.xml";
            startSaveDZMyTitleSettingImmediately(strCurPathName);
        }

        // Type 8 covers futures markets, whose rules feed mQHMarketList and the menu lists, plus
        // both the futures and the futures-option title files.
        if (isHQSupport("8")) {
            // bMF true stores this file's version into mPBQHMarketVersion.
            mQHCUserMarketList = parseMarketXml("PbQiHuoMarket.xml", true);
            rebuildQHRules();

            loadTitleSettingXml("PbQHTitleSetting.xml");
            mQHTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
            isLocalSuccess = true;
            strCurPathName = "PbQHTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess) {
                nCount = mQHTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mQHTitleSettingsDZAll.get(i).isChecked) {
                        mQHTitleSettingsDZ.add(mQHTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbQHTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }

            loadTitleSettingXml("PbQHQiQuanTitleSetting.xml");
            mQHQQTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
            isLocalSuccess = true;
            strCurPathName = "PbQHQiQuanTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess) {
                nCount = mQHQQTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mQHQQTitleSettingsDZAll.get(i).isChecked) {
                        mQHQQTitleSettingsDZ.add(mQHQQTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbQHQiQuanTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }

        }
        //黄金市场
        if(isHQSupport("7")) {
            // This first gold pass uses bMF true, so the gold file's version lands in
            // mPBQHMarketVersion.
            mGJSsettingList = parseMarketXml("PbGoldMarket.xml", true);
            rebuildGJSRules();
            loadTitleSettingXml("PbGoldTitleSetting.xml");
            mGJSTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
            isLocalSuccess = true;
            strCurPathName = "PbGoldTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess){
                nCount = mGJSTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mGJSTitleSettingsDZAll.get(i).isChecked) {
                        mGJSTitleSettingsDZ.add(mGJSTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbGoldTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }
        }


        // bMF false with this file name stores the version into mPBWPMarketVersion.
        if (isHQSupport("9")) {
            mWPSettingList = parseMarketXml("PbWaiPanMarket.xml", false);
            rebuildWPRules();

            //外盘市场
            loadTitleSettingXml("PbWaiPanTitleSetting.xml");
            mWPTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
            isLocalSuccess = true;
            strCurPathName = "PbWaiPanTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess){
                nCount = mWPTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mWPTitleSettingsDZAll.get(i).isChecked) {
                        mWPTitleSettingsDZ.add(mWPTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbWaiPanTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }
        }

        if(isHQSupport("10")) {
            // mXHConfigIni is created only here, so all cash-config readers depend on type 10
            // being supported. It is opened before parsing, so later calls such as initXHTradeHY
            // can use it.
            mXHConfigIni = new PbIniFile();
            mXHConfigIni.setFilePathAndName(mContext, getPbresConfPathWithFileName("PbCashConfig.ini"));
            mXHsettingList = parseMarketXml("PbCashMarket.xml", false);
            rebuildXHRules();

            loadTitleSettingXml("PbCashTitleSetting.xml");
            // The pankou list always comes from the default XML. readMytitleSetting_Ex has no
            // branch for it, and it is saved only together with the cash title fallback.
            loadTitleSettingXml("PbCashPankouSetting.xml");
            mXHTitleSettingsDZ = new ArrayList<>();
            isLocalSuccess = true;
            strCurPathName = "PbCashTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess) {
                nCount = mXHTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mXHTitleSettingsDZAll.get(i).isChecked) {
                        mXHTitleSettingsDZ.add(mXHTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbCashTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
                strCurPathName = "PbCashPankouSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }
        }

        // Type 6 contributes only title settings; no market XML is parsed for it here.
        if (isHQSupport("6")) {
            //期权市场
            loadTitleSettingXml("PbQQTitleSetting.xml");
            mQQTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
            isLocalSuccess = true;
            strCurPathName = "PbQQTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess) {
                nCount = mQQTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mQQTitleSettingsDZAll.get(i).isChecked) {
                        mQQTitleSettingsDZ.add(mQQTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbQQTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }
        }

        if(isHQSupport("0")) {
            // Stock rules also fill mGPMarketMenuList and mGPMarketList through rebuildGPRules.
            mGPsettingList = parseMarketXml("PbStockAloneMarket.xml", true);
            rebuildGPRules();

            //沪深A股
            loadTitleSettingXml("PbStockAloneTitleSetting.xml");
            mGPTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
            isLocalSuccess = true;
            strCurPathName = "PbStockAloneTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess) {
                nCount = mGPTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mGPTitleSettingsDZAll.get(i).isChecked) {
                        mGPTitleSettingsDZ.add(mGPTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbStockAloneTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }

            //沪深指数
            loadTitleSettingXml("PbStockZSTitleSetting.xml");
            // The index title file is handled separately from the stock one, with its own .dat
            // file and version preference, even though both are saved under the AllGPTITLE key.
            mGPZSTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
            isLocalSuccess = true;
            strCurPathName = "PbStockZSTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess) {
                nCount = mGPZSTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mGPZSTitleSettingsDZAll.get(i).isChecked) {
                        mGPZSTitleSettingsDZ.add(mGPZSTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbStockZSTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }
        }

        //黄金市场配置
        if(isHQSupport("7")) {
            // Second gold pass, with bMF false, so no version field is written. Unlike the first
            // pass, it also fills mGoldHYList through initGoldHY.
            mGJSsettingList = parseMarketXml("PbGoldMarket.xml", false);
            rebuildGJSRules();
            initGoldHY();
            loadTitleSettingXml("PbGoldTitleSetting.xml");
            mGJSTitleSettingsDZ = new ArrayList<>();
            isLocalSuccess = true;
            strCurPathName = "PbGoldTitleSetting.xml";
            ret = readMytitleSetting_Ex(strCurPathName);
            if (ret < 0) {
                isLocalSuccess = false;
            }
            if (!isLocalSuccess){
                nCount = mGJSTitleSettingsDZAll.size();
                for (int i = 0; i < nCount; i++) {
                    if (mGJSTitleSettingsDZAll.get(i).isChecked) {
                        mGJSTitleSettingsDZ.add(mGJSTitleSettingsDZAll.get(i));
                    }
                }
                strCurPathName = "PbGoldTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
            }
        }
    }

    /**
     * Loads the main-contract lists from 1000.ini, preferring the copy placed in app storage. If
     * that yields an empty market or code list, it tries once more through the two-argument
     * PbIniFile constructor.
     */
    public void initZLHY() {
        boolean filExist = ensureZLHYFile();
        if (filExist) {
            loadZLHYMarkets(true);
        } else {
            loadZLHYMarkets(false);
        }
        // Either list being empty triggers the retry. loadZLHYMarkets clears both lists first, so
        // a partly read file is reloaded from scratch.
        if (null == mZLHYMarketArray || mZLHYMarketArray.size() <= 0
                || null == mZLHYCodeArray || mZLHYCodeArray.size() <= 0) {
            loadZLHYMarkets(false);
        }
    }

    /**
     * Copies PbShGoldTradeList.ini from assets when it is absent from app storage. Returns false
     * only when that copy fails.
     */
    private boolean ensureGoldTradeListFile() {
        boolean fileExist = true;
        String filePathName = "PbShGoldTradeList.ini";
        PbFileService service = new PbFileService(mContext);
        int fileSize = service.getFileSize(filePathName);
        // A negative size means the file does not exist yet.
        if (fileSize < 0) {
            try {
                InputStream inStream = mContext.getAssets().open(filePathName);
                service.copyFile(inStream, filePathName);
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                fileExist = false;
            }
        }
        return fileExist;
    }

    /**
     * Reads up to 100 rows, SHGOLDTRADE/1..100, shaped "market1|market2,code", and adds one
     * PbCodeInfo per market. Example: "30|31,AB" adds (30, AB) and (31, AB). Nothing is read when
     * the file could not be prepared.
     */
    public void initGoldHY() {
        boolean filExist = ensureGoldTradeListFile();
        if(filExist) {
            PbIniFile ini = new PbIniFile();
            String filePathName = "PbShGoldTradeList.ini";
            ini.setFilePath(mContext,filePathName);
            for(int i = 0;i < 100;i++){
                int tmpId = i + 1;
                String itemStr = ini.ReadString("SHGOLDTRADE",tmpId + "","");
                String[] itemValues = itemStr.split(",");
                // The first row without a comma-separated pair ends the scan, so rows must be
                // numbered without gaps.
                if(itemValues.length < 2){
                    break;
                }
                String  tmpMarket = itemValues[0];
                String code = itemValues[1];

                String strMarket;
                PbCodeInfo goldInfo;
                if (null != tmpMarket && !tmpMarket.isEmpty()) {
                    // At most 50 '|'-separated markets are read per row; the first empty field
                    // stops that row.
                    for(int j = 0;j < 50;j++) {
                        strMarket = PbSTD.GetValue(tmpMarket,j + 1,'|');
                        if (strMarket.isEmpty()) {
                            break;
                        }
                        goldInfo = new PbCodeInfo();
                        goldInfo.MarketID = (short) PbSTD.StringToInt(strMarket);
                        goldInfo.ContractID = code;
                        mGoldHYList.add(goldInfo);
                    }
                }

            }
        }
    }
    public ArrayList<PbCodeInfo> getGoldHY() {
        return mGoldHYList;
    }

    //现货主力合约
    public void initXHTradeHY() {
        // Needs mXHConfigIni (type 10) and the quote name tables in PbHQDataManager. With no
        // config nothing is added, and a market without a name table stops that row's market loop.
        if (null != mXHConfigIni) {
            for (int i = 0; i < 100; i++) {
                int tmpID = i + 1;
                String itemStr = mXHConfigIni.ReadString("tradelist", tmpID + "", "");
                String[] itemValues = itemStr.split(",");
                // A row with fewer than two fields ends the whole scan. A row with three or more
                // fields is skipped, and the next row is read.
                if (itemValues.length < 3) {
                    if (itemValues.length != 2) {
                        return;
                    }
                    String tmpMarket = itemValues[0];
                    String tmpCode = itemValues[1];
                    if (null != tmpMarket && !tmpMarket.isEmpty() &&
                            null != tmpCode && !tmpCode.isEmpty()) {
                        String strMarket;
                        short marketId;
                        PbCodeInfo hyInfo;
                        for (int j = 0; j < 50; j++) {
                            strMarket = PbSTD.GetValue(tmpMarket, (j + 1), '|');
                            if (strMarket.isEmpty()) {
                                break;
                            }
                            marketId = (short) PbSTD.StringToInt(strMarket);
                            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                            if (null == nameTable) {
                                break;
                            }
                            long nCount = nameTable.getNum(marketId);
                            // A code of "*" takes every contract in the market's name table.
                            if (tmpCode.equals("*")) {
                                int codecount;
                                PbNameTableItem tmpItem;
                                for (codecount = 0; codecount < nCount; codecount++) {
                                    tmpItem = nameTable.getItemData(codecount);
                                    hyInfo = new PbCodeInfo();
                                    hyInfo.MarketID = tmpItem.MarketID;
                                    hyInfo.ContractID = tmpItem.ContractID;
                                    hyInfo.ContractName = tmpItem.ContractName;
                                    mSpotHYList.add(hyInfo);
                                }
                            } else {
                                String strCode;
                                PbNameTableItem tmpItem;
                                // Codes are '|'-separated, at most 50 per row. For example,
                                // "AU*|AG01" takes every contract starting with AU, plus AG01.
                                for (int k = 0; k < 50; k++) {
                                    strCode = PbSTD.GetValue(tmpCode, (k + 1), '|');
                                    if (strCode.isEmpty()) {
                                        break;
                                    }
                                    // 以*结尾表示匹配该前缀的全部合约
                                    boolean bAllS = false;
                                    if (strCode.endsWith("*")) {
                                        bAllS = true;
                                        strCode = strCode.substring(0, (strCode.length() - 1));
                                    }
                                    for (int l = 0; l < nCount; l++) {
                                        tmpItem = nameTable.getItemData(l);
                                        // Prefix matches are case-sensitive, through startsWith,
                                        // while exact codes are compared ignoring case.
                                        if (bAllS) {
                                            if (tmpItem.ContractID.startsWith(strCode)) {
                                                hyInfo = new PbCodeInfo();
                                                hyInfo.MarketID = tmpItem.MarketID;
                                                hyInfo.ContractID = tmpItem.ContractID;
                                                hyInfo.ContractName = tmpItem.ContractName;
                                                mSpotHYList.add(hyInfo);
                                            }
                                        } else {
                                            if (tmpItem.ContractID.equalsIgnoreCase(strCode)) {
                                                hyInfo = new PbCodeInfo();
                                                hyInfo.MarketID = tmpItem.MarketID;
                                                hyInfo.ContractID = tmpItem.ContractID;
                                                hyInfo.ContractName = tmpItem.ContractName;
                                                mSpotHYList.add(hyInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public ArrayList<PbCodeInfo> getSpotHY() {
        return mSpotHYList;
    }

    /**
     * Saves immediately, passing the current time as the second argument, then pauses 10 ms. It
     * always returns 0, so save failures are only logged.
     */
    public int startSaveDZMyTitleSettingImmediately(String strCurPathName) {
        long systemTime = PbSTD.getCurDataTime();
        SaveDZMyTitleSetting_Ex(strCurPathName, systemTime);

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Serialises the DZ list selected by the default XML name into a JSON object holding one
     * array, with every field written as a string, e.g.
     * {"AllQHTITLE":[{"name":"...","isFixed":"true",...}]}. Unknown names write nothing.
     * Synchronized with readMytitleSetting_Ex, so a save and a load cannot interleave.
     */
    public synchronized void SaveDZMyTitleSetting_Ex(String strCurPathName, long llUserID) {
        if (strCurPathName.equals("PbQQTitleSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mQQTitleSettingsDZ)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("id", titleSetting.id+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllQQTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            // getBytes() uses the platform default charset, which is UTF-8 on Android, matching
            // the UTF-8 decode in readMytitleSetting_Ex.
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                // Write errors are only logged; the in-memory list stays the source of truth for
                // this run.
                service.saveToFile("PbQQTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }

        if (strCurPathName.equals("PbGoldTitleSetting.xml")) {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mGJSTitleSettingsDZ) {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name + "");
                json.put("isFixed", titleSetting.isFixed + "");
                json.put("id", titleSetting.id + "");
                json.put("isChecked", titleSetting.isChecked + "");
                json.put("sortType", titleSetting.sortType + "");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllGJSTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbGoldTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }

        }
        if (strCurPathName.equals("PbWaiPanTitleSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mWPTitleSettingsDZ)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("id", titleSetting.id+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllWPTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbWaiPanTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
        if (strCurPathName.equals("PbCashTitleSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mXHTitleSettingsDZ)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("id", titleSetting.id+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                // The cash list also keeps each item's market, which readMytitleSetting_Ex
                // restores.
                json.put("market", titleSetting.market+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllXHTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbCashTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
        if (strCurPathName.equals("PbCashPankouSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mXHPanKouTitleSettings)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("id", titleSetting.id+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllXHTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbCashPankouSetting.xml", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
        if (strCurPathName.equals("PbQHTitleSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mQHTitleSettingsDZ)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("id", titleSetting.id+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllQHTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbQHTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
        if (strCurPathName.equals("PbSelfTitleSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mSelfTitleSettingsDZ)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("id", titleSetting.id+"");
                // Only the self list stores subID; the reader defaults it to empty for files
                // written without it.
                json.put("subID", titleSetting.subID+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllSELFTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbSelfTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
        if (strCurPathName.equals("PbStockAloneTitleSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mGPTitleSettingsDZ)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("id", titleSetting.id+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllGPTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbStockAloneTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
        if (strCurPathName.equals("PbStockZSTitleSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mGPZSTitleSettingsDZ)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("id", titleSetting.id+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            // Shares the AllGPTITLE key with the stock list. The two stay separate only because
            // they go to different .dat files.
            json_all.put("AllGPTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbStockZSTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
        if (strCurPathName.equals("PbQHQiQuanTitleSetting.xml"))
        {
            JSONArray configList = new JSONArray();
            for (PbMyTitleSetting titleSetting : mQHQQTitleSettingsDZ)
            {
                JSONObject json = new JSONObject();
                json.put("name", titleSetting.name+"");
                json.put("id", titleSetting.id+"");
                json.put("isFixed", titleSetting.isFixed+"");
                json.put("isChecked", titleSetting.isChecked+"");
                json.put("sortType", titleSetting.sortType+"");
                configList.add(json);
            }
            JSONObject json_all = new JSONObject();
            json_all.put("AllQHQQTITLE", configList);
            PbLog.d("PbGlobalData", "Start writeToFile");
            String strResult = json_all.toJSONString();
            byte[] strByte = strResult.getBytes();
            PbFileService service = new PbFileService(mContext);
            try {
                service.saveToFile("PbQHQiQuanTitleSetting.dat", strByte, strByte.length);
                PbLog.i("SaveDZMyTitleSetting_Ex Success!");
            } catch (Exception ex) {
                PbLog.e("SaveDZMyTitleSetting_Ex Error!");
            }
        }
    }

    /**
     * Loads the user's saved selection for the given default XML name from its .dat file into the
     * matching DZ list. Returns -1 when the file is missing, unreadable or not the expected JSON,
     * and 0 otherwise.
     */
    public synchronized int readMytitleSetting_Ex(String strCurPathName) {
        if (strCurPathName.equals("PbQHTitleSetting.xml"))
        {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbQHTitleSetting.dat");
            // A negative size means there is no saved copy, which makes setAppComm fall back to
            // defaults.
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbQHTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                // A non-object root or a missing array key throws inside this try and yields -1. A
                // null parse result leaves the list untouched and returns 0.
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllQHTITLE");
                    if (mQHTitleSettingsDZ == null)
                    {
                        mQHTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
                    }
                    else {
                        // The list is cleared before refilling, so a failure partway leaves it
                        // partly filled while the method still returns -1.
                        mQHTitleSettingsDZ.clear();
                    }
                    // The double cast lets the raw JSONArray be iterated as JSONObject elements. A
                    // non-object element throws ClassCastException and ends in -1.
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList)
                    {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");
                        // Boolean.valueOf gives true only for "true", ignoring case, so a missing
                        // field reads as false.
                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        mQHTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        if (strCurPathName.equals("PbSelfTitleSetting.xml"))
        {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbSelfTitleSetting.dat");
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbSelfTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllSELFTITLE");
                    if (mSelfTitleSettingsDZ == null)
                    {
                        mSelfTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
                    }
                    else {
                        mSelfTitleSettingsDZ.clear();
                    }
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList)
                    {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");
                        titleSetting.subID = (String) json.get("subID");
                        // Files written without subID have no such key; the empty-string default
                        // keeps later code from seeing null.
                        if(null == titleSetting.subID) {
                            titleSetting.subID = "";
                        }
                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        mSelfTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        if (strCurPathName.equals("PbGoldTitleSetting.xml")) {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbGoldTitleSetting.dat");
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbGoldTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllGJSTITLE");
                    if (mGJSTitleSettingsDZ == null) {
                        mGJSTitleSettingsDZ = new ArrayList<>();
                    } else {
                        mGJSTitleSettingsDZ.clear();
                    }
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList) {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");

                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        mGJSTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        if (strCurPathName.equals("PbQQTitleSetting.xml"))
        {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbQQTitleSetting.dat");
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbQQTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllQQTITLE");
                    if (mQQTitleSettingsDZ == null)
                    {
                        mQQTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
                    }
                    else {
                        mQQTitleSettingsDZ.clear();
                    }
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList)
                    {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");

                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        mQQTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        if (strCurPathName.equals("PbCashTitleSetting.xml"))
        {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbCashTitleSetting.dat");
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbCashTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllXHTITLE");
                    if (mXHTitleSettingsDZ == null)
                    {
                        mXHTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
                    }
                    else {
                        mXHTitleSettingsDZ.clear();
                    }
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList)
                    {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");

                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        // Cash items restore the market field that the saver wrote.
                        titleSetting.market = (String) json.get("market");
                        mXHTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        if (strCurPathName.equals("PbWaiPanTitleSetting.xml"))
        {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbWaiPanTitleSetting.dat");
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbWaiPanTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllWPTITLE");
                    if (mWPTitleSettingsDZ == null)
                    {
                        mWPTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
                    }
                    else {
                        mWPTitleSettingsDZ.clear();
                    }
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList)
                    {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");

                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        mWPTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        if (strCurPathName.equals("PbStockAloneTitleSetting.xml"))
        {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbStockAloneTitleSetting.dat");
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbStockAloneTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllGPTITLE");
                    if (mGPTitleSettingsDZ == null)
                    {
                        mGPTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
                    }
                    else {
                        mGPTitleSettingsDZ.clear();
                    }
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList)
                    {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");

                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        mGPTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        if (strCurPathName.equals("PbStockZSTitleSetting.xml"))
        {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbStockZSTitleSetting.dat");
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbStockZSTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllGPTITLE");
                    if (mGPZSTitleSettingsDZ == null)
                    {
                        mGPZSTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
                    }
                    else {
                        mGPZSTitleSettingsDZ.clear();
                    }
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList)
                    {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");

                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        mGPZSTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        if (strCurPathName.equals("PbQHQiQuanTitleSetting.xml"))
        {
            PbLog.d("PbGlobalData", "Start writeToFile");
            PbFileService service = new PbFileService(mContext);
            int fileSize = service.getFileSize("PbQHQiQuanTitleSetting.dat");
            if (fileSize < 0) {
                return -1;
            }
            //fileSize多加一个字节，防止读不到结尾
            String strResult = "";
            byte[] strBuf = new byte[fileSize + 1];
            if (service.readFile("PbQHQiQuanTitleSetting.dat", strBuf) == -1) {
                return -1;
            } else {
                strResult = EncodingUtils.getString(strBuf, "UTF-8");
            }

            try {
                JSONObject content = (JSONObject) JSONValue.parse(strResult);
                if (null != content) {
                    JSONArray configList = (JSONArray) content.get("AllQHQQTITLE");
                    if (mQHQQTitleSettingsDZ == null)
                    {
                        mQHQQTitleSettingsDZ = new ArrayList<PbMyTitleSetting>();
                    }
                    else {
                        mQHQQTitleSettingsDZ.clear();
                    }
                    for (JSONObject json : (Iterable<JSONObject>) (Iterable) configList)
                    {
                        PbMyTitleSetting titleSetting = new PbMyTitleSetting();
                        titleSetting.name = (String) json.get("name");
                        titleSetting.id = (String) json.get("id");

                        titleSetting.isFixed = Boolean.valueOf((String) json.get("isFixed"));
                        titleSetting.isChecked = Boolean.valueOf((String) json.get("isChecked"));
                        titleSetting.sortType = (String) json.get("sortType");
                        mQHQQTitleSettingsDZ.add(titleSetting);
                    }
                }
            } catch (Exception ex) {
                return -1;
            }
        }
        // Also returned when no branch matched the name, e.g. for PbCashPankouSetting.xml, so the
        // caller treats that case as success.
        return 0;
    }

    /**
     * Parses a default title XML from app storage into the plain and DZAll lists for that file
     * name. It checks the file's version against the stored preference and deletes the user's
     * saved .dat when the default is newer. Errors are printed, and whatever was parsed so far is
     * kept.
     */
    private void loadTitleSettingXml(String curFile){
        InputStream inputStream = null;
        try {
            String strBaseRoute = mContext.getFilesDir().getAbsolutePath();
            // The path is the files directory plus the institution-dependent pbres path, e.g.
            // files/pbres/public/conf/PbQHTitleSetting.xml when the institution ID is 1000.
            String strFilePath = strBaseRoute + "/" + getPbresConfPathWithFileName(curFile);
            File file = new File(strFilePath);
            inputStream = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XmlPullParser parser = null;
        PbMyTitleSetting titleSetting = null;
        parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // Both lists for the file are emptied before any item is added, so a reload
                    // replaces the lists rather than appending to them.
                    case XmlPullParser.START_DOCUMENT:

                        if (curFile.equals("PbQHTitleSetting.xml")) {
                            mQHTitleSettings.clear();
                            mQHTitleSettingsDZAll.clear();
                        }
                        if (curFile.equals("PbSelfTitleSetting.xml")) {
                            mSelfTitleSettingsAll.clear();
                            mSelfTitleSettingsDZAll.clear();
                        }
                        if (curFile.equals("PbGoldTitleSetting.xml")) {
                            mGJSTitleSettings.clear();
                            mGJSTitleSettingsDZAll.clear();
                        }
                        if (curFile.equals("PbQQTitleSetting.xml")) {
                            mQQTitleSettings.clear();
                            mQQTitleSettingsDZAll.clear();
                        }
                        if (curFile.equals("PbWaiPanTitleSetting.xml")) {
                            mWPTitleSettings.clear();
                            mWPTitleSettingsDZAll.clear();
                        }
                        if (curFile.equals("PbCashTitleSetting.xml")) {
                            mXHTitleSettings.clear();
                            mXHTitleSettingsDZAll.clear();
                        }
                        if (curFile.equals("PbCashPankouSetting.xml")) {
                            mXHPanKouTitleSettings.clear();
                        }
                        if (curFile.equals("PbStockAloneTitleSetting.xml")) {
                            mGPTitleSettings.clear();
                            mGPTitleSettingsDZAll.clear();
                        }
                        if (curFile.equals("PbStockZSTitleSetting.xml")) {
                            mGPZSTitleSettings.clear();
                            mGPZSTitleSettingsDZAll.clear();
                        }
                        if (curFile.equals("PbQHQiQuanTitleSetting.xml")) {
                            mQHQQTitleSettingsAll.clear();
                            mQHQQTitleSettingsDZAll.clear();
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The pbitems root carries the version. The first run stores it; later, a
                        // numerically higher default version deletes the saved .dat and stores the
                        // new version.
                        if (name.equalsIgnoreCase("pbitems")) {
                            // 默认配置版本升级时删除本地保存的定制配置
                            if (curFile.equals("PbQHTitleSetting.xml")) {
                                mQHTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String qhConfigVerion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "qhconfigpref", "");
                                if (qhConfigVerion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "qhconfigpref", mQHTitleSettingVersion);
                                } else {
                                    // The comparison is numeric, e.g. "1.10" parses as 1.1 and is
                                    // not newer than a stored "1.9".
                                    double qhDefaultVersion = PbSTD.StringToValue(mQHTitleSettingVersion);
                                    double qhOldVersion = PbSTD.StringToValue(qhConfigVerion);
                                    if (qhDefaultVersion > qhOldVersion) {
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbQHTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "qhconfigpref", mQHTitleSettingVersion);
                                    }
                                }
                            }
                            if (curFile.equals("PbSelfTitleSetting.xml")) {
                                mSELFTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String selfConfigVersion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "selfconfigpref", "");
                                if (selfConfigVersion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "selfconfigpref", mSELFTitleSettingVersion);
                                } else {
                                    double selfDefaultVersion = PbSTD.StringToValue(mSELFTitleSettingVersion);
                                    double selfOldVersion = PbSTD.StringToValue(selfConfigVersion);
                                    if (selfDefaultVersion > selfOldVersion) {
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbSelfTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "selfconfigpref", mSELFTitleSettingVersion);
                                    }
                                }
                            }
                            if (curFile.equals("PbGoldTitleSetting.xml")) {
                                mGJSTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String gjsConfigVerion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "gjsconfigpref", "");
                                if (gjsConfigVerion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "gjsconfigpref", mGJSTitleSettingVersion);
                                } else {
                                    double gjsDefaultVersion = PbSTD.StringToValue(mGJSTitleSettingVersion);
                                    double gjsOldVersion = PbSTD.StringToValue(gjsConfigVerion);
                                    if(gjsDefaultVersion > gjsOldVersion){
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbGoldTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "gjsconfigpref", mGJSTitleSettingVersion);
                                    }
                                }
                            }
                            if(curFile.equals("PbQQTitleSetting.xml")) {
                                mQQTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String qqConfigVerion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "qqconfigpref", "");
                                if (qqConfigVerion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "qqconfigpref", mQQTitleSettingVersion);
                                } else {
                                    double qqDefaultVersion = PbSTD.StringToValue(mQQTitleSettingVersion);
                                    double qqOldVersion = PbSTD.StringToValue(qqConfigVerion);
                                    if(qqDefaultVersion > qqOldVersion){
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbQQTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "qqconfigpref", mQQTitleSettingVersion);
                                    }
                                }
                            }
                            if(curFile.equals("PbWaiPanTitleSetting.xml")) {
                                mWPTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String wpConfigVerion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "wpconfigpref", "");
                                if (wpConfigVerion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "wpconfigpref", mWPTitleSettingVersion);
                                } else {
                                    double wpDefaultVersion = PbSTD.StringToValue(mWPTitleSettingVersion);
                                    double wpOldVersion = PbSTD.StringToValue(wpConfigVerion);
                                    if(wpDefaultVersion > wpOldVersion){
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbWaiPanTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "wpconfigpref", mWPTitleSettingVersion);
                                    }
                                }
                            }
                            if(curFile.equals("PbCashTitleSetting.xml")) {
                                mXHTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String xhConfigVerion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "xhconfigpref", "");
                                if (xhConfigVerion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "xhconfigpref", mXHTitleSettingVersion);
                                } else {
                                    double xhDefaultVersion = PbSTD.StringToValue(mXHTitleSettingVersion);
                                    double xhOldVersion = PbSTD.StringToValue(xhConfigVerion);
                                    if(xhDefaultVersion > xhOldVersion){
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbCashTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "xhconfigpref", mXHTitleSettingVersion);
                                    }
                                }
                            }
                            if(curFile.equals("PbStockAloneTitleSetting.xml")) {
                                mGPTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String gpConfigVerion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "gpconfigpref", "");
                                if (gpConfigVerion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "gpconfigpref", mGPTitleSettingVersion);
                                } else {
                                    double gpDefaultVersion = PbSTD.StringToValue(mGPTitleSettingVersion);
                                    double gpOldVersion = PbSTD.StringToValue(gpConfigVerion);
                                    if(gpDefaultVersion > gpOldVersion){
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbStockAloneTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "gpconfigpref", mGPTitleSettingVersion);
                                    }
                                }
                            }
                            if(curFile.equals("PbStockZSTitleSetting.xml")) {
                                mGPZSTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String gpzsConfigVerion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "gpzsconfigpref", "");
                                if (gpzsConfigVerion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "gpzsconfigpref", mGPZSTitleSettingVersion);
                                } else {
                                    double gpzsDefaultVersion = PbSTD.StringToValue(mGPZSTitleSettingVersion);
                                    double gpzsOldVersion = PbSTD.StringToValue(gpzsConfigVerion);
                                    if(gpzsDefaultVersion > gpzsOldVersion) {
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbStockZSTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "gpzsconfigpref", mGPZSTitleSettingVersion);
                                    }
                                }
                            }
                            if(curFile.equals("PbQHQiQuanTitleSetting.xml")) {
                                mQHQQTitleSettingVersion = parser.getAttributeValue(null, "version");
                                String qhqqConfigVerion = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "qhqqconfigpref", "");
                                if (qhqqConfigVerion.isEmpty()) {
                                    PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "qhqqconfigpref", mQHQQTitleSettingVersion);
                                } else {
                                    double qhqqDefaultVersion = PbSTD.StringToValue(mQHQQTitleSettingVersion);
                                    double qhqqOldVersion = PbSTD.StringToValue(qhqqConfigVerion);
                                    if(qhqqDefaultVersion > qhqqOldVersion){
                                        PbFileService fileService = new PbFileService(mContext);
                                        fileService.deleteFile("PbQHQiQuanTitleSetting.dat");
                                        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "qhqqconfigpref", mQHQQTitleSettingVersion);
                                    }
                                }
                            }
                        } else if (name.equalsIgnoreCase("item")) {
                            // Each item tag starts a new setting. fieldNO becomes the id, and a
                            // missing subID leaves the default from PbMyTitleSetting.
                            titleSetting = new PbMyTitleSetting();
                            titleSetting.name = parser.getAttributeValue(null, "name");
                            titleSetting.id = parser.getAttributeValue(null, "fieldNO");
                            titleSetting.sortType = parser.getAttributeValue(null, "sortType");
                            titleSetting.market = parser.getAttributeValue(null, "market");

                            String sub = parser.getAttributeValue(null, "subID");
                            if(sub != null)
                                titleSetting.subID = sub;

                            // A fixed or checked value that parses to 0 is false; every other
                            // parsed value is true.
                            if (PbSTD.StringToInt(parser.getAttributeValue(null, "fixed")) == 0) {
                                titleSetting.isFixed = false;
                            } else {
                                titleSetting.isFixed = true;
                            }
                            if (PbSTD.StringToInt(parser.getAttributeValue(null, "checked")) == 0) {
                                titleSetting.isChecked = false;
                            } else {
                                titleSetting.isChecked = true;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        String strNode = parser.getName();
                        // The same object goes into both lists for the file. titleSetting is then
                        // reset, so a stray end tag adds nothing.
                        if (strNode.equalsIgnoreCase("item") && null != titleSetting) {
                            if (curFile.equals("PbQHTitleSetting.xml")) {
                                if (null == mQHTitleSettingsDZAll) {
                                    mQHTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mQHTitleSettingsDZAll.add(titleSetting);
                                if (null == mQHTitleSettings) {
                                    mQHTitleSettings = new ArrayList<PbMyTitleSetting>();
                                }
                                mQHTitleSettings.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbSelfTitleSetting.xml")) {
                                if (null == mSelfTitleSettingsDZAll) {
                                    mSelfTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mSelfTitleSettingsDZAll.add(titleSetting);
                                if (null == mSelfTitleSettingsAll) {
                                    mSelfTitleSettingsAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mSelfTitleSettingsAll.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbGoldTitleSetting.xml")) {
                                if(mGJSTitleSettingsDZAll == null){
                                    mGJSTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mGJSTitleSettingsDZAll.add(titleSetting);
                                if(mGJSTitleSettings == null){
                                    mGJSTitleSettings = new ArrayList<PbMyTitleSetting>();
                                }
                                mGJSTitleSettings.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbQQTitleSetting.xml")) {
                                if(mQQTitleSettingsDZAll == null){
                                    mQQTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mQQTitleSettingsDZAll.add(titleSetting);
                                if(mQQTitleSettings == null){
                                    mQQTitleSettings = new ArrayList<PbMyTitleSetting>();
                                }
                                mQQTitleSettings.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbWaiPanTitleSetting.xml")) {
                                if(mWPTitleSettingsDZAll == null){
                                    mWPTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mWPTitleSettingsDZAll.add(titleSetting);
                                if(mWPTitleSettings == null){
                                    mWPTitleSettings = new ArrayList<PbMyTitleSetting>();
                                }
                                mWPTitleSettings.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbCashTitleSetting.xml")) {
                                if (null == mXHTitleSettingsDZAll) {
                                    mXHTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mXHTitleSettingsDZAll.add(titleSetting);
                                if (null == mXHTitleSettings) {
                                    mXHTitleSettings = new ArrayList<PbMyTitleSetting>();
                                }
                                mXHTitleSettings.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbCashPankouSetting.xml")) {
                                if (null == mXHPanKouTitleSettings) {
                                    mXHPanKouTitleSettings = new ArrayList<PbMyTitleSetting>();
                                }
                                mXHPanKouTitleSettings.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbStockAloneTitleSetting.xml")) {
                                if (mGPTitleSettingsDZAll == null){
                                    mGPTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mGPTitleSettingsDZAll.add(titleSetting);
                                if(mGPTitleSettings == null){
                                    mGPTitleSettings = new ArrayList<PbMyTitleSetting>();
                                }
                                mGPTitleSettings.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbStockZSTitleSetting.xml")) {
                                if (mGPZSTitleSettingsDZAll == null){
                                    mGPZSTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mGPZSTitleSettingsDZAll.add(titleSetting);
                                if(mGPZSTitleSettings == null){
                                    mGPZSTitleSettings = new ArrayList<PbMyTitleSetting>();
                                }
                                mGPZSTitleSettings.add(titleSetting);
                                titleSetting = null;
                            }
                            if (curFile.equals("PbQHQiQuanTitleSetting.xml")) {
                                if (mQHQQTitleSettingsDZAll == null) {
                                    mQHQQTitleSettingsDZAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mQHQQTitleSettingsDZAll.add(titleSetting);
                                if(mQHQQTitleSettingsAll == null) {
                                    mQHQQTitleSettingsAll = new ArrayList<PbMyTitleSetting>();
                                }
                                mQHQQTitleSettingsAll.add(titleSetting);
                                titleSetting = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            // Reached only when parsing finishes without an exception.
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the login types once from hq/support, marking each as trade-capable when
     * trade/support lists the same type. Type 0 is special: it adds a trade-only type 5 entry and
     * the type 0 entry in trade-list order, and still adds type 0 if trade support lacked it.
     * Example: hq "0|8" with trade "5|0" gives [5 (trade), 0 (trade), 8 (hq only)].
     */
    public ArrayList<PbLogintMarkets> getSupportLoginType() {
        if (null == mSupportLoginTypes) {
            mSupportLoginTypes = new ArrayList<PbLogintMarkets>();
            String strHQValues = "";
            ArrayList<String> arrTrades = new ArrayList<String>();
            if (null != mMainConfigIni) {
                strHQValues = mMainConfigIni.ReadString("hq", "support", "");
                String strTrades = mMainConfigIni.ReadString("trade", "support", "");
                int nIndex = 0;
                // At most 100 '|'-separated trade types are read; an empty field ends the list.
                for (nIndex = 0; nIndex < 100; nIndex++) {
                    String strValue = PbSTD.GetValue(strTrades, nIndex + 1, '|');
                    if (strValue.isEmpty()) {
                        break;
                    }
                    arrTrades.add(strValue);
                }
            }
            int nIndex = 0;
            PbLogintMarkets loginMarket = null;
            for (nIndex = 0; nIndex < 100; nIndex++) {
                String strValue = PbSTD.GetValue(strHQValues, (nIndex + 1), '|');
                if(strValue.isEmpty()) {
                    break;
                }
                loginMarket = new PbLogintMarkets();
                loginMarket.mMarketType = strValue;
                int size = arrTrades.size();
                for (int i = 0; i < size; i++) {
                    if (arrTrades.get(i).equalsIgnoreCase(loginMarket.mMarketType)) {
                        loginMarket.mTradeSupport = true;
                        break;
                    }
                }
                // Types 0 and 6 also get their quote markets from the hq entry named after the
                // type, e.g. hq/6 = "20|21".
                if (loginMarket.mMarketType.equalsIgnoreCase("0") || loginMarket.mMarketType.equalsIgnoreCase("6")) {
                    String str = mMainConfigIni.ReadString("hq", loginMarket.mMarketType, "");
                    for (int i = 0; i < 100; i++) {
                        String tmpValue = PbSTD.GetValue(str, i + 1, '|');
                        if (tmpValue.isEmpty()) {
                            break;
                        }
                        loginMarket.mHQMarkets.add(tmpValue);
                    }
                }
                // Entries are added in the order they appear in the trade list, so the position of
                // type 5 relative to type 0 follows that list.
                if (loginMarket.mMarketType.equalsIgnoreCase("0")) {
                    for (int i = 0; i < size; i++) {
                        if (arrTrades.get(i).equalsIgnoreCase("5")) {
                            PbLogintMarkets tmpLogin = new PbLogintMarkets();
                            tmpLogin.mTradeSupport = true;
                            tmpLogin.mMarketType = "5";
                            mSupportLoginTypes.add(tmpLogin);
                        } else if (arrTrades.get(i).equalsIgnoreCase("0")) {
                            mSupportLoginTypes.add(loginMarket);
                        }
                    }
                    // 防止列表中没有股票项
                    int size2 = mSupportLoginTypes.size();
                    boolean have0 = false;
                    for(int i=0; i<size2; i++) {
                        have0 |= mSupportLoginTypes.get(i).mMarketType.equalsIgnoreCase("0");
                    }
                    // Type 0 must always appear when quotes support it, even without trade
                    // support.
                    if(have0 == false) {
                        mSupportLoginTypes.add(loginMarket);
                    }
                } else {
                    mSupportLoginTypes.add(loginMarket);
                }
            }
        }
        return mSupportLoginTypes;
    }

    /**
     * Reads mSupportLoginTypes directly, so getSupportLoginType must have run first. The quote
     * markets of the first type 6 entry are copied once and cached.
     */
    public ArrayList<String> getQQHQMarketFromMainCfg() {
        if (null == QQHQMarketFromMainCfg) {
            QQHQMarketFromMainCfg = new ArrayList<String>();
            int size = mSupportLoginTypes.size();
            for (int i = 0; i < size; i++) {
                PbLogintMarkets item = mSupportLoginTypes.get(i);
                if (item.mMarketType.equalsIgnoreCase("6")) {
                    QQHQMarketFromMainCfg.addAll(item.mHQMarkets);
                    break;
                }
            }
        }
        return QQHQMarketFromMainCfg;
    }

    /**
     * Same as the option getter, but for the type 0 entry.
     */
    public ArrayList<String> getGPHQMarketFromMainCfg() {
        if (null == GPHQMarketFromMainCfg) {
            GPHQMarketFromMainCfg = new ArrayList<String>();
            int size = mSupportLoginTypes.size();
            for (int i = 0; i < size; i++) {
                PbLogintMarkets item = mSupportLoginTypes.get(i);
                if (item.mMarketType.equalsIgnoreCase("0")) {
                    GPHQMarketFromMainCfg.addAll(item.mHQMarkets);
                    break;
                }
            }
        }
        return GPHQMarketFromMainCfg;
    }

    /**
     * Flattens every rule of every menu into mWPRuleList, dropping duplicates by equals, and
     * collects distinct market IDs in first-seen order. Both lists are cleared first, so repeated
     * calls rebuild them rather than append.
     */
    private void rebuildWPRules(){
        if(mWPMarketSet == null){
            mWPMarketSet = new ArrayList<String>();
        }
        mWPMarketSet.clear();
        if(mWPRuleList == null){
            mWPRuleList = new ArrayList<PbCUserMarketMenuRule>();
        }
        mWPRuleList.clear();
        if(mWPSettingList != null) {
            for (PbCUserMarket item : mWPSettingList) {
                for (PbCUserMarketMenu itm : item.mMenuList) {
                    for (PbCUserMarketMenuRule cmenuRule : itm.mRules) {
                        if (!mWPRuleList.contains(cmenuRule)) {
                            mWPRuleList.add(cmenuRule);
                        }
                        if (!mWPMarketSet.contains(cmenuRule.mMarketID)) {
                            mWPMarketSet.add(cmenuRule.mMarketID);
                        }
                    }
                }
            }
        }

    }

    private void rebuildXHRules(){
        if(mXHMarketList == null){
            mXHMarketList = new ArrayList<String>();
        }
        mXHMarketList.clear();
        if(mXHRuleList == null){
            mXHRuleList = new ArrayList<PbCUserMarketMenuRule>();
        }
        mXHRuleList.clear();
        if(mXHsettingList != null) {
            for (PbCUserMarket item : mXHsettingList) {
                for (PbCUserMarketMenu itm : item.mMenuList) {
                    for (PbCUserMarketMenuRule cmenuRule : itm.mRules) {
                        if (!mXHRuleList.contains(cmenuRule)) {
                            mXHRuleList.add(cmenuRule);
                        }
                        if (!mXHMarketList.contains(cmenuRule.mMarketID)) {
                            mXHMarketList.add(cmenuRule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flattening as rebuildWPRules. It also records every menu, duplicates included, in
     * mQHMarketMenuList.
     */
    private void rebuildQHRules(){
        if (mQHMarketList == null){
            mQHMarketList = new ArrayList<String>();
        }
        mQHMarketList.clear();

        if (mQHMarketRuleList == null){
            mQHMarketRuleList = new ArrayList<PbCUserMarketMenuRule>();
        }
        mQHMarketRuleList.clear();

        if (mQHMarketMenuList == null){
            mQHMarketMenuList = new ArrayList<PbCUserMarketMenu>();
        }
        mQHMarketMenuList.clear();

        if(mQHCUserMarketList  != null) {
            for (PbCUserMarket item : mQHCUserMarketList) {
                for (PbCUserMarketMenu itm : item.mMenuList) {
                    mQHMarketMenuList.add(itm);
                    for (PbCUserMarketMenuRule cmenuRule : itm.mRules) {
                        if (!mQHMarketRuleList.contains(cmenuRule)) {
                            mQHMarketRuleList.add(cmenuRule);
                        }
                        if (!mQHMarketList.contains(cmenuRule.mMarketID)) {
                            mQHMarketList.add(cmenuRule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as rebuildQHRules, over the stock market list.
     */
    private void rebuildGPRules(){
        if (mGPMarketList == null){
            mGPMarketList = new ArrayList<String>();
        }
        mGPMarketList.clear();

        if (mGPRuleList == null){
            mGPRuleList = new ArrayList<PbCUserMarketMenuRule>();
        }
        mGPRuleList.clear();

        if (mGPMarketMenuList == null){
            mGPMarketMenuList = new ArrayList<PbCUserMarketMenu>();
        }
        mGPMarketMenuList.clear();

        if(mGPsettingList  != null) {
            for (PbCUserMarket item : mGPsettingList) {
                for (PbCUserMarketMenu itm : item.mMenuList) {
                    mGPMarketMenuList.add(itm);
                    for (PbCUserMarketMenuRule cmenuRule : itm.mRules) {
                        if (!mGPRuleList.contains(cmenuRule)) {
                            mGPRuleList.add(cmenuRule);
                        }
                        if (!mGPMarketList.contains(cmenuRule.mMarketID)) {
                            mGPMarketList.add(cmenuRule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as rebuildWPRules, over the gold market list.
     */
    private void rebuildGJSRules() {
        if (mGJSMarketList == null) {
            mGJSMarketList = new ArrayList<String>();
        }
        mGJSMarketList.clear();
        if (mGJSRuleList == null) {
            mGJSRuleList = new ArrayList<PbCUserMarketMenuRule>();
        }
        mGJSRuleList.clear();
        if (mGJSsettingList != null) {
            for (PbCUserMarket item : mGJSsettingList) {
                for (PbCUserMarketMenu itm : item.mMenuList) {
                    for (PbCUserMarketMenuRule cmenuRule : itm.mRules) {
                        if (!mGJSRuleList.contains(cmenuRule)) {
                            mGJSRuleList.add(cmenuRule);
                        }
                        if (!mGJSMarketList.contains(cmenuRule.mMarketID)) {
                            mGJSMarketList.add(cmenuRule.mMarketID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Built once from hq/qhqiquanMarket: '|'-separated IDs, stopping at the first empty field or a
     * "0". Example: "10|11|0|12" gives [10, 11].
     */
    public ArrayList<String> getQHQQHQMarketFromMainCfg() {
        if (null == mQHQQHMarketList) {
            mQHQQHMarketList = new ArrayList<>();
            String tmpStr = "";

            if (null != mMainConfigIni) {
                tmpStr = mMainConfigIni.ReadString("hq", "qhqiquanMarket", "");
            }
            if (null != tmpStr && !tmpStr.isEmpty()) {
                String strValue;
                for (int i = 0; i < 100; i++) {
                    strValue = PbSTD.GetValue(tmpStr, i + 1, '|');
                    if (strValue.isEmpty()) {
                        break;
                    }
                    if (strValue.equals("0")) {
                        break;
                    }
                    mQHQQHMarketList.add(strValue);
                }
            }
        }

        return mQHQQHMarketList;
    }

    public ArrayList<String> getXHMarketSet(){
        return mXHMarketList;
    }
    public ArrayList<String> getWPMarketSet(){
        return mWPMarketSet;
    }
    public ArrayList<String> getQHMarketSet(){
        return mQHMarketList;
    }
    public ArrayList<String> getGJSMarketSet(){ return mGJSMarketList;}
    public ArrayList<PbCUserMarketMenuRule> getGJSMarketMenuRuleList(){ return mGJSRuleList; }
    public ArrayList<PbCUserMarketMenuRule> getQHMarketMenuRuleList(){return mQHMarketRuleList; }
    public ArrayList<PbCUserMarketMenu> getQHMarketMenuList(){return mQHMarketMenuList;}

    public ArrayList<PbCodeInfo> getGZZhiSZArray(){return mGNZhiSZArray;}
    public ArrayList<PbCodeInfo> getGNZhiShengZArray(){return mGNZhiShengZArray;}
    public ArrayList<PbCodeInfo> getGNZhiGZQHArray(){return mGNZhiGZQHArray;}
    public ArrayList<PbCodeInfo> getGuZhiQQArray(){return mGuZhiQQArray;}
    public ArrayList<Short> getZLHYMarketList(){return mZLHYMarketArray;}
    public ArrayList<String> getZLHYCodeList(){return mZLHYCodeArray;}

    /**
     * Maps a config file name to its pbres path. Institution 1000 uses the public folder and any
     * other ID uses its own folder, e.g. "2005" gives pbres/2005/conf/<name>. Depends on mJGID,
     * which loadMainConfig sets.
     */
    public String getPbresConfPathWithFileName(String strFileName) {
        String strRelateFilePath;
        int nJGID = PbSTD.StringToInt(mJGID);
        if (nJGID == 1000) {
            strRelateFilePath = "pbres/public/conf/" + strFileName;
        } else {
            strRelateFilePath = "pbres/" + mJGID + "/conf/" + strFileName;
        }

        return strRelateFilePath;
    }

    /**
     * 加载主配置文件
     */
    private void loadMainConfig() {
        // jgid is read before any loader runs, because every pbres path is built from it.
        mMainConfigIni = new PbIniFile(mContext, "PbMain.cfg");
        mJGAccount = mMainConfigIni.ReadString("hq", "loginname", "");
        mJGPwd = mMainConfigIni.ReadString("hq", "loginpwd", "");
        mJGID = mMainConfigIni.ReadString("hq", "jgid", "");
        mUpgradeChannel = mMainConfigIni.ReadString("upgrade", "channel", "");

        // loadTradeSupportFlag calls isTradeSupport, which builds the cached login-type list from
        // this config as a side effect.
        loadTradeSupportFlag();
        loadNavigators();
        loadHomeTitleBarConfig();
        loadGestureConfig();
        loadBaiduConfig();
    }

    /**
     * Reads the app section of the shared comm INI. If this is the first caller to open it, it
     * uses the plain file name rather than the pbres path. A null read becomes empty.
     */
    public String getValueFromAndroidCommCfg(String key)
    {
        if(null == mCommConfigIni) {
            mCommConfigIni = new PbIniFile();
            mCommConfigIni.setFilePath(mContext, "PbCommConfig.ini");
        }
        String result = mCommConfigIni.ReadString("app", key, "");
        if (null == result) {
            result = "";
        }

        return result;
    }

    /**
     * Same asset-copy step as ensureGoldTradeListFile, for 1000.ini.
     */
    private boolean ensureZLHYFile() {
        boolean fileExist = true;
        String filePathName = "1000.ini";
        PbFileService service = new PbFileService(mContext);
        int fileSize = service.getFileSize(filePathName);
        if (fileSize < 0) {
            InputStream inStream;
            try {
                inStream = mContext.getAssets().open(filePathName);
                service.copyFile(inStream, filePathName);
                //调用完成后，关闭输入流
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                fileExist = false;
            }
        }
        return fileExist;
    }

    //获取本地主力合约缓存
    private void loadZLHYMarkets(boolean bMF) {
        // bMF true opens the copy in app storage through setFilePath; false goes through the
        // two-argument constructor.
        PbIniFile zlhyIni = null;
        if (bMF) {
            zlhyIni = new PbIniFile();
            String filePathName = "1000.ini";
            zlhyIni.setFilePath(mContext, filePathName);
        } else {
            zlhyIni = new PbIniFile(mContext, "1000.ini");
        }

        // 清空掉
        if (null == mZLHYMarketArray) {
            mZLHYMarketArray = new ArrayList<Short>();
        }
        else {
            mZLHYMarketArray.clear();
        }
        if (null == mZLHYCodeArray) {
            mZLHYCodeArray = new ArrayList<String>();
        }
        else {
            mZLHYCodeArray.clear();
        }

        int number = 0;
        String str;
        String tmpValues;
        String[] strMarketAndCode;
        for (int i = 0; i < 100; i++) {
            number = i + 1;
            str = "";
            // For each row, 国内期货主力 is read first, falling back to 主力合约 when that key is empty.
            // Each row is "marketID,code", e.g. "12,AB" adds market 12 and code AB. The first row
            // without a comma pair ends the scan.
            str = zlhyIni.ReadString("国内期货主力",String.valueOf(number),"");
            if (str == null || str.isEmpty()) {
                str = zlhyIni.ReadString("主力合约",String.valueOf(number),"");
            }
            tmpValues = str;
            strMarketAndCode = tmpValues.split(",");
            if(strMarketAndCode.length < 2){
                break;
            }
            String strMarketID = strMarketAndCode[0];
            String strCode = strMarketAndCode[1];
            // A non-numeric market field throws NumberFormatException, which this method does not
            // catch.
            mZLHYMarketArray.add(Short.valueOf(strMarketID));
            mZLHYCodeArray.add(strCode);
        }
    }


    /**
    获取指数包含个股
     */

    public ArrayList<PbCodeInfo> getZQBKStocks(String strBK) {
        // Any name containing ZS loses its first two characters, e.g. "ZSABC" becomes "ABC". That
        // result is then both the cache key and the INI file name.
        if (true == strBK.contains("ZS")) {
            int len = strBK.length();
            strBK = strBK.substring(2, len);
        }
        ArrayList<PbCodeInfo> MLSzBK = mPbCodeStockMap.get(strBK);
        if (null == MLSzBK) {
            // 指数ini
            PbIniFile zbbkINI = new PbIniFile();
            String strBaseRoute = strBK+".ini";
            zbbkINI.setFilePath(mContext, strBaseRoute);
            ArrayList<PbCodeInfo> list = new ArrayList<PbCodeInfo>();

            // The loop has no upper bound; it ends at the first row without a comma pair.
            for (int i = 0 ; ; i++) {
                int number = i + 1;
                String str = "";
                // Rows are keyed 1, 2, 3 and so on, read through the single-section form of
                // ReadString.
                str = zbbkINI.ReadString(String.valueOf(number),"");

                String tmpValues = str;
                String[] strMarketAndCode = tmpValues.split(",");
                if(strMarketAndCode.length < 2){
                    break;
                }
                String strMarketID = strMarketAndCode[0].trim();
                String strCode = strMarketAndCode[1].trim();
                PbCodeInfo codeInfo = new PbCodeInfo();
                // Market IDs are parsed as numbers and truncated to short, so "12.0" gives 12.
                double dMaketID = PbSTD.StringToValue(strMarketID);
                codeInfo.MarketID = (short)dMaketID;
                codeInfo.ContractID = strCode;
                list.add(codeInfo);
            }
            // The list is cached even when it is empty.
            mPbCodeStockMap.put(strBK,list);
            return list;
        }
        else {
            return MLSzBK;
        }
    }

    /**
     * 解析市场配置文件
     *
     * @param strFileName  String
     * @return ArrayList<PbCUserMarket>
     */
    private ArrayList<PbCUserMarket> parseMarketXml(String strFileName, boolean bMF) {
        // Parses a market XML from app storage into PbCUserMarket objects with their menus and
        // rules. Returns null without a context; if parsing throws partway, the markets completed
        // so far are returned.
        InputStream inStream = null;
        String strBaseRoute;
        String strFilePath;
        try {
            if(null == mContext) {
                return null;
            }
            strBaseRoute = mContext.getFilesDir().getAbsolutePath();
            strFilePath = strBaseRoute + "/" + getPbresConfPathWithFileName(strFileName);
            File file = new File(strFilePath);
            inStream = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PbCUserMarket usermarket = null;
        PbCUserMarketMenu usermarketMenu = null;
        ArrayList<PbCUserMarketMenuRule> menuRuleArr = null;
        XmlPullParser parser = null;
        parser = Xml.newPullParser();
        ArrayList<PbCUserMarket> arrUserMarket = null;
        try {
            parser.setInput(inStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The result list is created at document start, so it stays null only if
                        // parsing never began.
                        if (null == arrUserMarket) {
                            arrUserMarket = new ArrayList<PbCUserMarket>();
                        }
                        arrUserMarket.clear();
                        break;

                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The version goes to mPBQHMarketVersion when bMF is true. Otherwise only
                        // the waipan and cash file names store a version.
                        if (name.equalsIgnoreCase("pbmarkets")) {
                            if(bMF) {
                                mPBQHMarketVersion = parser.getAttributeValue(null, "version");
                            }
                            else {
                                if (strFileName.equalsIgnoreCase("PbWaiPanMarket.xml")) {
                                    mPBWPMarketVersion = parser.getAttributeValue(null, "version");
                                } else if (strFileName.equalsIgnoreCase("PbCashMarket.xml")) {
                                    mPBXHMarketVersion = parser.getAttributeValue(null, "version");
                                }
                            }

                        } else if (name.equalsIgnoreCase("pbmarket")) {
                            String name_attr = parser.getAttributeValue(null, "name");
                            String id_attr = parser.getAttributeValue(null, "id");
                            String id1_attr = parser.getAttributeValue(null, "id1");
                            String id2_attr = parser.getAttributeValue(null, "id2");
                            String id3_attr = parser.getAttributeValue(null, "id3");
                            String cd_attr = parser.getAttributeValue(null, "cd");

                            usermarket = new PbCUserMarket(
                                    name_attr,
                                    id_attr,
                                    id1_attr,
                                    id2_attr,
                                    id3_attr,
                                    cd_attr,
                                    new ArrayList<PbCUserMarketMenu>());
                        } else if (null != usermarket) {
                            if (name.equalsIgnoreCase("image")) {
                                // 去掉图片文件扩展名
                                String normal = parser.getAttributeValue(null, "normal");
                                // Strips a four-character extension, e.g. "quote.png" becomes
                                // "quote"; names of four characters or fewer are kept.
                                if(normal.length() > 4)
                                    normal = normal.substring(0, normal.length() - 4);
                                usermarket.NormalIcon = normal;
                                String focus = parser.getAttributeValue(null, "focus");
                                if(focus.length() > 4)
                                    focus = focus.substring(0, focus.length() - 4);
                                usermarket.PressIcon = focus;
                            } else if (name.equalsIgnoreCase("MenuName")) {
                                // Each MenuName starts a new menu and a fresh rule list, which the
                                // closing Rules tag attaches to that menu.
                                String menu_title_attr = parser.getAttributeValue(null, "title");
                                String menu_zsgroupCode_attr = parser.getAttributeValue(null, "zsGroupCode");
                                usermarketMenu = new PbCUserMarketMenu(menu_title_attr, menu_zsgroupCode_attr, null);
                                menuRuleArr = new ArrayList<PbCUserMarketMenuRule>();
                            } else if (name.equalsIgnoreCase("Rule")) {
                                String Category_attr = parser.getAttributeValue(null, "Category");
                                String GroupCode_attr = parser.getAttributeValue(null, "GroupCode");
                                String MarketID_attr = parser.getAttributeValue(null, "MarketID");
                                String Code_attr = parser.getAttributeValue(null, "Code");
                                PbCUserMarketMenuRule menuRule = new PbCUserMarketMenuRule(
                                        Category_attr,
                                        GroupCode_attr,
                                        MarketID_attr,
                                        Code_attr);
                                menuRuleArr.add(menuRule);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String strTag = parser.getName();
                        // Rules must close before MenuName, so the menu has its rules when it is
                        // added. A menu already in the market's list is not added twice.
                        if (strTag.equalsIgnoreCase("Rules")) {
                            usermarketMenu.setUserMarketMenuRules(menuRuleArr);
                        } else if (strTag.equalsIgnoreCase("MenuName")) {
                            if (!usermarket.getMarketMenuList().contains(usermarketMenu))
                                usermarket.getMarketMenuList().add(usermarketMenu);
                        } else if (strTag.equalsIgnoreCase("pbmarket")) {
                            arrUserMarket.add(usermarket);
                        }
                        break;
                }
                eventType = parser.next();
            }
            inStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return arrUserMarket;
    }


    /**
     * 获取本地沪深指数数据
     */
    private void loadHSIndexList() {
        // Clears mHSZhiShuArray, then reads sections 证券指数0 to 证券指数9 of PbHQZhiShu.ini into it. The
        // first section missing a name, market or code ends the list.
        String str = "PbHQZhiShu.ini";
        PbIniFile zhishuIni = new PbIniFile();
        String filePathName = getPbresConfPathWithFileName(str);
        zhishuIni.setFilePathAndName(mContext, filePathName);
        mHSZhiShuArray.clear();
        //最多读取10条证券指数
        for (int i = 0; i < 10; i++) {
            String tmpName = String.format("证券指数%d", i);
            //指数名称
            String indexName = "";
            indexName = zhishuIni.ReadString(tmpName, "指数名称", "");
            // 市场ID
            String marketId = "";
            marketId = zhishuIni.ReadString(tmpName, "market", "");
            // 指数代码
            String zhishuCode = "";
            zhishuCode = zhishuIni.ReadString(tmpName, "code", "");
            if (indexName.isEmpty() || marketId.isEmpty() || zhishuCode.isEmpty()) {
                break;
            }
            PbCodeInfo zhishuInfo = new PbCodeInfo();
            zhishuInfo.MarketID = (short)PbSTD.StringToInt(marketId);
            zhishuInfo.ContractID = zhishuCode;
            zhishuInfo.ContractName = indexName;
            mHSZhiShuArray.add(zhishuInfo);
        }
    }

    /**
     * 获取本地首页上证指数数据
     */
    private void loadShangZhengIndex(){
        // Same pattern as loadHSIndexList, using sections 上证指数0 to 9.
        String str = "PbHQZhiShu.ini";
        PbIniFile zhishuIni = new PbIniFile();
        String filePathName = getPbresConfPathWithFileName(str);
        zhishuIni.setFilePathAndName(mContext, filePathName);
        mGNZhiSZArray.clear();
        for (int i = 0; i < 10; i++) {
            String tmpName = String.format("上证指数%d", i);
            String indexName = "",marketId = "",zhishuCode = "";
            indexName = zhishuIni.ReadString(tmpName, "指数名称", "");
            marketId = zhishuIni.ReadString(tmpName, "market", "");
            zhishuCode = zhishuIni.ReadString(tmpName, "code", "");
            if (indexName.isEmpty() || marketId.isEmpty() || zhishuCode.isEmpty()) {
                break;
            }
            PbCodeInfo zhishuInfo = new PbCodeInfo();
            zhishuInfo.MarketID = (short)PbSTD.StringToInt(marketId);
            zhishuInfo.ContractID = zhishuCode;
            zhishuInfo.ContractName = indexName;
            mGNZhiSZArray.add(zhishuInfo);
        }
    }

    /**
     * 获取本地首页深证指数数据
     */
    private void loadShenZhengIndex(){
        // Same pattern, using sections 深证指数0 to 9.
        String str = "PbHQZhiShu.ini";
        PbIniFile zhishuIni = new PbIniFile();
        String filePathName = getPbresConfPathWithFileName(str);
        zhishuIni.setFilePathAndName(mContext, filePathName);
        mGNZhiShengZArray.clear();
        for (int i = 0; i < 10; i++) {
            String tmpName = String.format("深证指数%d", i);
            String indexName = "",marketId = "",zhishuCode = "";
            indexName = zhishuIni.ReadString(tmpName, "指数名称", "");
            marketId = zhishuIni.ReadString(tmpName, "market", "");
            zhishuCode = zhishuIni.ReadString(tmpName, "code", "");
            if (indexName.isEmpty() || marketId.isEmpty() || zhishuCode.isEmpty()) {
                break;
            }
            PbCodeInfo zhishuInfo = new PbCodeInfo();
            zhishuInfo.MarketID = (short)PbSTD.StringToInt(marketId);
            zhishuInfo.ContractID = zhishuCode;
            zhishuInfo.ContractName = indexName;
            mGNZhiShengZArray.add(zhishuInfo);
        }
    }

    /**
     * 获取本地首页股指期货数据
     */
    private void loadGuZhiQiHuoIndex(){
        // Same pattern, using sections 股指期货0 to 9.
        String str = "PbHQZhiShu.ini";
        PbIniFile zhishuIni = new PbIniFile();
        String filePathName = getPbresConfPathWithFileName(str);
        zhishuIni.setFilePathAndName(mContext, filePathName);
        mGNZhiGZQHArray.clear();
        for (int i = 0; i < 10; i++) {
            String tmpName = String.format("股指期货%d", i);
            String indexName = "",marketId = "",zhishuCode = "";
            indexName = zhishuIni.ReadString(tmpName, "指数名称", "");
            marketId = zhishuIni.ReadString(tmpName, "market", "");
            zhishuCode = zhishuIni.ReadString(tmpName, "code", "");
            if (indexName.isEmpty() || marketId.isEmpty() || zhishuCode.isEmpty()) {
                break;
            }
            PbCodeInfo zhishuInfo = new PbCodeInfo();
            zhishuInfo.MarketID = (short)PbSTD.StringToInt(marketId);
            zhishuInfo.ContractID = zhishuCode;
            zhishuInfo.ContractName = indexName;
            mGNZhiGZQHArray.add(zhishuInfo);
        }
    }

    /**
     * 获取本地首页全球指数数据
     */
    private void loadQuanQiuIndex(){
        // Same pattern, using sections 全球指数0 to 9.
        String str = "PbHQZhiShu.ini";
        PbIniFile zhishuIni = new PbIniFile();
        String filePathName = getPbresConfPathWithFileName(str);
        zhishuIni.setFilePathAndName(mContext, filePathName);
        mGuZhiQQArray.clear();
        for (int i = 0; i < 10; i++) {
            String tmpName = String.format("全球指数%d", i);
            String indexName = "",marketId = "",zhishuCode = "";
            indexName = zhishuIni.ReadString(tmpName, "指数名称", "");
            marketId = zhishuIni.ReadString(tmpName, "market", "");
            zhishuCode = zhishuIni.ReadString(tmpName, "code", "");
            if (indexName.isEmpty() || marketId.isEmpty() || zhishuCode.isEmpty()) {
                break;
            }
            PbCodeInfo zhishuInfo = new PbCodeInfo();
            zhishuInfo.MarketID = (short)PbSTD.StringToInt(marketId);
            zhishuInfo.ContractID = zhishuCode;
            zhishuInfo.ContractName = indexName;
            mGuZhiQQArray.add(zhishuInfo);
        }
    }


    /**
     * 获取百度配置信息
     */
    private void loadBaiduConfig() {
        String strAppKeyCheck = mMainConfigIni.ReadString("baidu","appkey","");
        // 配置了appkey时才读取百度统计的其他配置
        if ((null != strAppKeyCheck) && !strAppKeyCheck.isEmpty() ) {
            String strAppKey = strAppKeyCheck;
            // The channel defaults to poboDefault when the section has an appkey but no channel
            // entry.
            String strChannel = mMainConfigIni.ReadString("baidu","channel","poboDefault");
            String strLogSendWifiOnly = mMainConfigIni.ReadString("baidu", "logSendWifiOnly", "YES");
            String strSessionResumeInterval = mMainConfigIni.ReadString("baidu", "sessionResumeInterval", "30");

            mBaiduAppKey = strAppKey;
            mBaiduChannel = strChannel;
            logSentWifiOnly = !strLogSendWifiOnly.equalsIgnoreCase("YES");
            // sessionResumeInterval stays at 30 when the entry is absent, and falls back to 30
            // when the value is not an integer.
            try {
                sessionResumeInterval = Integer.parseInt(strSessionResumeInterval);
            } catch(NumberFormatException e) {
                sessionResumeInterval = 30;
                e.printStackTrace();
            }
        }
    }

    private void loadHomeTitleBarConfig() {
        // Only the exact lower-case string "true" hides the bar; any other value, including
        // "TRUE", shows it.
        String strHide = mMainConfigIni.ReadString("home", "hideHomeTitleBar", "false");
        if (strHide != null && strHide.equals("true")) {
            mIsHomeTitleBarHidden = true;
        }
        else
        {
            mIsHomeTitleBarHidden = false;
        }
    }

    /**
     * 加载基本的底部导航
     */
    private void loadNavigators() {
        // Builds bottom-navigation levels from app/navigator, a '|' list of at most five level
        // IDs. Each level ID names an app entry listing up to ten "pageID|type" items separated by
        // commas. Example: navigator "1|2" with app/1 = "101|0,102|1" gives level 1 with page 101
        // (type 0) and page 102 (type 1).
        mNavigatorList = new ArrayList<PbMainNavigator>();
        mAppNavigator = mMainConfigIni.ReadString("app", "navigator", "");
        String strPageID;
        int level = 0;

        // With no navigator entry, the list holds one default navigator, so callers always find at
        // least one level.
        if (null == mAppNavigator || mAppNavigator.isEmpty()) {
            PbMainNavigator listDataPublic = new PbMainNavigator();
            mNavigatorList.add(listDataPublic);
            return;
        }

        for (int i = 0; i < 5; i++) {
            level = i + 1;
            strPageID = PbSTD.GetValue(mAppNavigator, level, '|');
            if (null == strPageID || strPageID.isEmpty()) {
                break;
            }
            PbMainNavigator listData = new PbMainNavigator();
            listData.mLevel = PbSTD.StringToInt(strPageID);

            String strNavigatorItems;
            strNavigatorItems = mMainConfigIni.ReadString("app", strPageID, "");
            // A level whose entry is empty is skipped and not added, so the list can hold fewer
            // levels than the navigator names.
            if (null == strNavigatorItems || strNavigatorItems.isEmpty()) {
                continue;
            }
            if (null == listData.mNavigatorArray) {
                listData.mNavigatorArray = new ArrayList<PbMainNavigatorItem>();
            }
            String strItemValue;
            String strNavPageID;
            String strNavType;
            PbMainNavigatorItem optionsData;
            for (int nIndex = 0; nIndex < 10; nIndex++) {
                strItemValue = PbSTD.GetValue(strNavigatorItems, nIndex + 1, ',');
                if (null == strItemValue || strItemValue.isEmpty()) {
                    break;
                }
                strNavPageID = PbSTD.GetValue(strItemValue, 1, '|');
                strNavType = PbSTD.GetValue(strItemValue, 2, '|');
                optionsData = new PbMainNavigatorItem();
                optionsData.mPageId = PbSTD.StringToInt(strNavPageID);
                optionsData.mType = PbSTD.StringToInt(strNavType);
                listData.mNavigatorArray.add(optionsData);
            }
            mNavigatorList.add(listData);
        }
    }

    /**
     * AppId
     */
    public String getAppId() {
        return mAppId;
    }

    public ArrayList<PbDealRecord> getDealDataArray() {
        return mDealDataArray;
    }
    public int getDealNum() {
        return mDealDataArray.size();
    }

    public ArrayList<PbDealRecord> getLandDealDataArray() {
        return mLandDealDataArray;
    }
    public int getLandDealNum() {
        return mLandDealDataArray.size();
    }

    public ArrayList<ArrayList<PbTrendRecord>> getTrendDataArrayFive(){
        return mTrendDataArrayFive;
    }
    public ArrayList<Integer> getTrendDateFive(){return mTrendDateFive;}

    public ArrayList<PbTrendRecord> getTrendDataArray() {
        return mTrendDataArray;
    }
    //缓存横屏数据.
    public ArrayList<PbTrendRecord> getLandTrendDataArray() {
        return mLandTrendDataArray;
    }
    //缓存横屏数据.
    public ArrayList<PbTrendRecord> getLandStockTrendDataArray() {
        return mLandStockTrendDataArray;
    }

    public ArrayList<PbTrendRecord> getTrendStockDataArray() {
        return mTrendStockDataArray;
    }

    public ArrayList<PbKLineRecord> getKLineDataArray() {
        return mKLineDataArray;
    }

    public int getKLineNum() {
        return mKLineDataArray.size();
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public PbKLineRecord getKLineData(int index) {
        PbKLineRecord dataItem = null;
        if (index >= 0 && index < getKLineNum()) {
            dataItem = mKLineDataArray.get(index);
        }
        return dataItem;
    }

    /**
     * The reset methods empty the lists in place, so references that callers already hold see the
     * change.
     */
    public void resetKLineDataArray() {
        mKLineDataArray.clear();
    }

    /* ——————————————————————————————————横屏K线————————————————————————————————————————*/
    public ArrayList<PbKLineRecord> getLandKLineDataArray() {
        return mLandKLineDataArray;
    }

    public int getLandKLineNum() {
        return mLandKLineDataArray.size();
    }

    public PbKLineRecord getLandKLineData(int index) {
        PbKLineRecord dataItem = null;
        if (index >= 0 && index < getLandKLineNum()) {
            dataItem = mLandKLineDataArray.get(index);
        }
        return dataItem;
    }

    public void resetLandKLineDataArray() {
        mLandKLineDataArray.clear();
    }

    public ArrayList<PbKLineRecord> getKLineWeekArray() {
        return mKLineWeekArray;
    }

    public void resetKLineWeekArray() {
        mKLineWeekArray.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineWeekArray() {
        return mLandKLineWeekArray;
    }

    public void resetLandKLineWeekArray() {
        mLandKLineWeekArray.clear();
    }

    public ArrayList<PbKLineRecord> getKLineMonthArray() {
        return mKLineMonthArray;
    }

    public void resetKLineMonthArray() {
        mKLineMonthArray.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineMonthArray() {
        return mLandKLineMonthArray;
    }

    public void resetLandKLineMonthArray() {
        mLandKLineMonthArray.clear();
    }

    public ArrayList<PbKLineRecord> getKLineMinArray() {
        return mKLineMinArray;
    }

    public void resetKLineMinArray() {
        mKLineMinArray.clear();
    }

    public ArrayList<PbKLineRecord> getLandKLineMinArray() {
        return mLandKLineMinArray;
    }

    public void resetLandKLineMinArray() {
        mLandKLineMinArray.clear();
    }


    /**
     * Both option accessors go through the current trade data from PbJYDataManager; no local copy
     * is kept.
     */
    public void setCurrentOption(PbCodeInfo idInfo) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        tradeData.setCurrentOption(idInfo);
    }

    public PbCodeInfo getCurrentOption() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        return tradeData.getCurrentOption();
    }


    /**
     * 搜索代码
     *
     * @return ArrayList
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArray() {
        // Built lazily on first use. Call updateSearchCodeArray to rebuild it after the name
        // tables change.
        if (null == mSearchCodeList) {
            updateSearchCodeArray();
        }
        return mSearchCodeList;
    }

    /**
     * Rebuilds the search list. First come the prioritised markets from StockSearch, whose futures
     * items are sorted by code, group by group. Then come every other subscribed market's items in
     * name-table order. Non-futures items of prioritised markets are held back and appended at the
     * end with the rest.
     */
    public void updateSearchCodeArray() {
        if (null == mSearchCodeList) {
            mSearchCodeList = new ArrayList<PbStockSearchDataItem>();
        }
        mSearchCodeList.clear();
        ArrayList<Short> shortdata;
        try {
            // If the priority list cannot be loaded, nCount stays 0 and every market is handled in
            // the second, unsorted pass.
            shortdata = StockSearch.getInstance().loadMarketLevels(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            shortdata = null;
        }
        int nCount = 0;
        if (null != shortdata) {
            nCount = shortdata.size();
        }

        //取市场列表
        ArrayList<PbMarketBasicInfo> marketList = PbHQDataManager.getInstance().getMarketInfo().getMarketList();

        if (null != marketList) {
            // Works on a copy, so removing handled markets does not change the quote manager's
            // list.
            ArrayList<PbMarketBasicInfo> srcMarketList = new ArrayList<PbMarketBasicInfo>(marketList.size());
            srcMarketList.addAll(marketList);
            // Items compare by code alone, so two futures items with the same code in one group
            // collapse to one entry in the TreeSet.
            Comparator comp = new Comparator<PbStockSearchDataItem>() {
                public int compare(PbStockSearchDataItem p1, PbStockSearchDataItem p2) {
                    return p1.code.compareTo(p2.code);
                }
            };

            TreeSet<PbStockSearchDataItem> codeset = new TreeSet<PbStockSearchDataItem>(comp);
            PbStockSearchDataItem stockSearchItem;
            Short marketId;
            PbNameTable nameTable;
            ArrayList<PbNameTableItem> list;
            ArrayList<PbStockSearchDataItem> cnglist = new ArrayList<>();

            // 只支持期权行情时，排除港股市场
            boolean isZJ = false;
            if (isHQSupport("6") && !isHQSupport("0")) {
                isZJ = true;
            }
            // 先取排序列表.
            for (int i = 0; i < nCount; i++) {
                marketId = shortdata.get(i);
                if (isZJ && (marketId == 1000 || marketId == 1001)) {
                    continue;
                }

                // A market without a name table still reaches the removal step below, so it is not
                // revisited in the second pass.
                nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (null != nameTable) {
                    //组列表
                    ArrayList<String> strGroupCodes = nameTable.getGroupList();
                    if (null == strGroupCodes || strGroupCodes.isEmpty()) {
                        continue;
                    }
                    //每个组列表下的items
                    int NumGroup = strGroupCodes.size();
                    for (int iIndex = 0; iIndex < NumGroup; iIndex++) {
                        list = nameTable.getDataByGroup(marketId, strGroupCodes.get(iIndex));
                        if (null != list) {
                            int nNum = list.size();
                            for (int nItemIndex = 0; nItemIndex < nNum; nItemIndex++) {
                                PbNameTableItem nameItem = list.get(nItemIndex);
                                stockSearchItem = toStockSearchItem(nameItem);
                                // Futures items are collected for sorting; all other items wait in
                                // cnglist in name-table order.
                                if (MarketTypeUtil.isQH(stockSearchItem.market, stockSearchItem.groupFlag)) {
                                    codeset.add(stockSearchItem);
                                } else {
                                    cnglist.add(stockSearchItem);
                                }

                            }
                            // Each group's sorted futures are appended and the set is cleared, so
                            // sorting stays within a group rather than spanning the market.
                            if (null != codeset && !codeset.isEmpty()) {
                                //将排序后的代码对象添加到集合中
                                mSearchCodeList.addAll(codeset);
                                codeset.clear();
                            }
                        }
                    }
                }
                // Removing the handled market keeps the second pass from adding its items again.
                int nMarketNum = srcMarketList.size();

                for (int j = 0; j < nMarketNum; j++) {
                    PbMarketBasicInfo base = srcMarketList.get(j);
                    if (marketId == base.MarketId) {
                        srcMarketList.remove(j);//从剩余列表里移除该市场.
                        break;
                    }
                }
            }

            //再把不是优先显示的订阅市场添加进来.
            nCount = srcMarketList.size();
            for (int i = 0; i < nCount; i++) {
                PbMarketBasicInfo base = srcMarketList.get(i);
                marketId = base.MarketId;
                // The same two market IDs are skipped here as in the first pass.
                if (isZJ && (marketId == 1000 || marketId == 1001)) {
                    continue;
                }
                nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (null != nameTable) {
                    list = nameTable.getData(marketId);
                } else {
                    list = null;
                }
                if (null != list) {
                    int nNum = list.size();
                    for (int i2 = 0; i2 < nNum; i2++) {
                        PbNameTableItem nameItem = list.get(i2);
                        stockSearchItem = toStockSearchItem(nameItem);
                        if (null == stockSearchItem.extcode || stockSearchItem.extcode.isEmpty()) {
                            stockSearchItem.compareCode = stockSearchItem.code;
                        } else {
                            stockSearchItem.compareCode = stockSearchItem.extcode;
                        }
                        cnglist.add(stockSearchItem);
                    }
                }
            }

            // Held-back items of prioritised markets come first among the unsorted items, followed
            // by the remaining markets.
            mSearchCodeList.addAll(cnglist);
        }
    }

    /**
     * Copies the name-table fields and builds jianpin. Digits and ASCII letters are kept as they
     * are, '+' and spaces are dropped, and any other character is replaced by its initial from
     * PinyinInitials minus 32. That shift turns an ASCII lowercase code such as 122 ('z') into 90
     * ('Z').
     */
    private PbStockSearchDataItem toStockSearchItem(PbNameTableItem item) {
        PbStockSearchDataItem stockSearchItem;
        stockSearchItem = new PbStockSearchDataItem();

        String strName = item.ContractName;
        int strNumber;
        StringBuilder srtBuffer = new StringBuilder();
        for (int j = 0; j < strName.length(); j++) {
            char ch = strName.charAt(j);

            if (ch >= '0' && ch <= '9')//数字直接保留
                srtBuffer.append(ch);
            else if (ch >= 'a' && ch <= 'z')
            {
                srtBuffer.append((char) (ch));
            } else if (ch >= 'A' && ch <= 'Z') {
                srtBuffer.append(ch);
            } else if (ch != '+' && ch != ' ') {
                strNumber = PinyinInitials.getInitial(ch);//先取汉字拼音首字母
                srtBuffer.append((char) (strNumber - 32));//再转换为大写字母
            }
        }
        stockSearchItem.name = item.ContractName;
        stockSearchItem.code = item.ContractID;
        stockSearchItem.groupOffset = item.GroupOffset;
        stockSearchItem.market = item.MarketID;
        stockSearchItem.jianpin = srtBuffer.toString();
        stockSearchItem.extcode = item.ExchContractID;
        stockSearchItem.groupFlag = item.GroupFlag;
        stockSearchItem.groupCode = item.GroupCode;
        // compareCode prefers the exchange contract ID and falls back to the quote code when that
        // is empty.
        if (null == stockSearchItem.extcode || stockSearchItem.extcode.isEmpty()) {
            stockSearchItem.compareCode = stockSearchItem.code;
        } else {
            stockSearchItem.compareCode = stockSearchItem.extcode;
        }
        return stockSearchItem;
    }

    /**
     * 按登录类型获取搜索代码
     *
     * @return ArrayList
     */
    public ArrayList<PbStockSearchDataItem> getSearchCodeArrayByLoginType(String strLoginType) {
        // Filters the search list by login type: 8 keeps futures, 6 options, 0 stocks, and 10 the
        // spot main contracts; any other type gives an empty list. The results for 8 and 10 are
        // cached, and the cached list itself is returned.
        ArrayList<PbStockSearchDataItem> arrCodes = new ArrayList<PbStockSearchDataItem>();
        arrCodes.clear();
        // Builds the full search list on first use if nothing has built it yet.
        ArrayList<PbStockSearchDataItem> srcCodes = getSearchCodeArray();
        if (null == srcCodes || srcCodes.isEmpty()) {
            return arrCodes;
        }
        if (strLoginType.equalsIgnoreCase("8")) {
            // The cache is rebuilt while it is empty, so a type with no futures is recomputed on
            // each call.
            if (null == mSearchCodeByLoginType8 || mSearchCodeByLoginType8.isEmpty()) {
                mSearchCodeByLoginType8 = new ArrayList<PbStockSearchDataItem>();
                for (PbStockSearchDataItem item : srcCodes) {

                    if (MarketTypeUtil.isQH(item.market, item.groupFlag)) {
                        arrCodes.add(item);
                    }
                }
                mSearchCodeByLoginType8.addAll(arrCodes);
            } else {
                arrCodes = mSearchCodeByLoginType8;
            }
        } else if (strLoginType.equalsIgnoreCase("6")) {
            for (PbStockSearchDataItem item : srcCodes) {
                if (MarketTypeUtil.isQQ(item.market)) {
                    arrCodes.add(item);
                }
            }
        } else if (strLoginType.equalsIgnoreCase("0")) {
            for (PbStockSearchDataItem item : srcCodes) {
                if (MarketTypeUtil.isGP(item.market, item.groupFlag)) {
                    arrCodes.add(item);
                }
            }
        } else if (strLoginType.equalsIgnoreCase("10")) {
            // For each spot contract from getSpotHY, in spot-list order, this takes the first
            // search item with the same market and the same code ignoring case.
            if (null == mSearchCodeSpot || mSearchCodeSpot.isEmpty()) {
                mSearchCodeSpot = new ArrayList<PbStockSearchDataItem>();
                //现货取现货主力合约列表
                ArrayList<PbCodeInfo> arrSpotCodes = getSpotHY();
                if (null != arrSpotCodes && !arrSpotCodes.isEmpty()) {
                    int count = arrSpotCodes.size();
                    PbCodeInfo codeInfo;
                    for (int i = 0; i < count; ++i) {
                        codeInfo = arrSpotCodes.get(i);
                        for (PbStockSearchDataItem item : srcCodes) {
                            if (codeInfo.MarketID == item.market) {
                                if (codeInfo.ContractID.equalsIgnoreCase(item.code)) {
                                    arrCodes.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }
                mSearchCodeSpot.addAll(arrCodes);
            } else {
                arrCodes = mSearchCodeSpot;
            }
        }
        return arrCodes;
    }


    /**
     * 获取交易配置内市场代码映射规则
     *
     * @return ArrayList
     */
    public ArrayList<String> getMarketCodeMapRules(int markId) {
        // Returns the comma list under MarketCodeMapRule/<markId>, at most 50 items, or null when
        // the entry is missing or empty. Example: "A,B" gives [A, B].
        String strKey = PbSTD.IntToString(markId);
        if (null == mTradeConfigIni) {
            mTradeConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbTradeConfig.ini");
            mTradeConfigIni.setFilePathAndName(mContext, filePathName);
        }

        String strRules = mTradeConfigIni.ReadString("MarketCodeMapRule", strKey, "");

        if (null == strRules || strRules.isEmpty()) {
            return null;
        }
        ArrayList<String> mapRules = new ArrayList<String>();

        String strItemValue;
        for (int nIndex = 0; nIndex < 50; ++nIndex) {
            strItemValue = PbSTD.GetValue(strRules, nIndex + 1, ',');
            if (strItemValue.isEmpty()) {
                break;
            }
            mapRules.add(strItemValue);
        }

        return mapRules;
    }

    /**
     * Finds the first stock search item whose code matches, ignoring case, and converts its quote
     * market and group flag to a trade market. Returns null when nothing matches.
     */
    public String getGPTradeMarketFromHQCode(String strHQCode) {
        ArrayList<PbStockSearchDataItem> srcCodes = getSearchCodeArray();
        if (null == srcCodes || srcCodes.isEmpty()) {
            return null;
        }

        for (PbStockSearchDataItem item : srcCodes) {
            if (MarketTypeUtil.isGP(item.market, item.groupFlag)) {
                if (item.code.equalsIgnoreCase(strHQCode)) {
                    return PbTradeData.GetTradeMarketFromHQMarket(item.market, item.groupFlag);
                }
            }
        }
        return null;
    }

    /**
     * 获取期货交易内不同交易所请求行情时使用的代码
     *
     * @return String
     */
    public String getQhTradeMarkets(String strHQMarket){
        // Returns an empty string until the trade INI has been opened by one of its lazy getters,
        // e.g. getTradeCfgIni.
        String strRet = "";
        if(mTradeConfigIni != null){
            strRet = mTradeConfigIni.ReadString("trademarket",strHQMarket,"");
        }
        return strRet;
    }

    /**
     * Opens PbTradeConfig.ini lazily and shares the handle with getUniqueID, getWtTimeout and
     * getMarketCodeMapRules.
     */
    public PbIniFile getTradeCfgIni() {
        if (null == mTradeConfigIni) {
            mTradeConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbTradeConfig.ini");
            mTradeConfigIni.setFilePathAndName(mContext, filePathName);
        }

        return mTradeConfigIni;
    }

    public String getXHOrderKPSegmentTitiles() {
        String tmpStr = "";
        // Empty unless setAppComm opened the cash config for market type 10.
        if (null != mXHConfigIni) {
            tmpStr = mXHConfigIni.ReadString("cash_order_KPSegment_titles", "titles", "");
        }

        return tmpStr;
    }

    public String getXHOrderMenuSegmentTitiles() {
        String tmpStr = "";
        if (null != mXHConfigIni) {
            tmpStr = mXHConfigIni.ReadString("cash_order_MenuSegment_item", "items", "");
        }

        return tmpStr;
    }

    /**
     * 获取股票属性分组的市场
     * 格式 market1|market2
     */
    public ArrayList<Integer> getXHGPRuluesMarkets() {
        // Splits group_attribute/GRPATTR_STOCK on '|' and converts each part with
        // PbSTD.StringToInt. Without the cash config the read is skipped and the list stays empty.
        ArrayList<Integer> arrMarkets = new ArrayList<Integer>();
        String tmpStr = null;
        String[] tmpArray;
        if (null != mXHConfigIni) {
            tmpStr = mXHConfigIni.ReadString("group_attribute", "GRPATTR_STOCK", "");
        }
        if (null != tmpStr) {
            tmpArray = tmpStr.split("\\|");
            int length = tmpArray.length;
            for (int i = 0; i < length; i++) {
                arrMarkets.add(PbSTD.StringToInt(tmpArray[i]));
            }
        }
        return arrMarkets;
    }
    /**
     * These clear helpers are synchronized like the save and read methods. Each assumes its DZ
     * list has already been created.
     */
    public synchronized void clearQHDZMyTitleSettings(){
        mQHTitleSettingsDZ.clear();
    }
    public synchronized void clearSELFDZMyTitleSettings(){
        mSelfTitleSettingsDZ.clear();
    }
    public synchronized void clearWPDZMyTitleSettings(){
        mWPTitleSettingsDZ.clear();
    }
    public synchronized void clearQQDZMyTitleSettings(){
        mQQTitleSettingsDZ.clear();
    }
    public synchronized void clearGPDZMyTitleSettings(){mGPTitleSettingsDZ.clear();}
    public synchronized void clearXHDZMyTitleSettings(){mXHTitleSettingsDZ.clear();}
    public synchronized void clearGJSDZMyTitleSettings(){mGJSTitleSettingsDZ.clear();}
    public synchronized void clearGPZSDZMyTitleSettings(){mGPZSTitleSettingsDZ.clear();}
    public synchronized void clearQHQQDZMyTitleSettings(){mQHQQTitleSettingsDZ.clear();}
    public synchronized void clearHomeScanLists(){
        mHomeScanArray.clear();
    }
    /**
     * Replaces the DZ list for the named default file with field-by-field copies of titleSettings,
     * then saves it at once. Copying keeps later edits to the caller's objects out of the stored
     * selection. An unknown name changes nothing.
     */
    public synchronized void updateAllDZMyTitleSettings(String strCurPathName,ArrayList<PbMyTitleSetting> titleSettings){
        if (strCurPathName.equals("PbQHTitleSetting.xml")){
            clearQHDZMyTitleSettings();
            PbMyTitleSetting titleSetting;
            int nCount = titleSettings.size();
            for (int i = 0; i < nCount; i++){
                titleSetting = new PbMyTitleSetting();
                titleSetting.name = titleSettings.get(i).name;
                titleSetting.id = titleSettings.get(i).id;
                titleSetting.isFixed = titleSettings.get(i).isFixed;
                titleSetting.isChecked = titleSettings.get(i).isChecked;
                titleSetting.sortType = titleSettings.get(i).sortType;
                mQHTitleSettingsDZ.add(titleSetting);
            }
            strCurPathName = "PbQHTitleSetting.xml";
            startSaveDZMyTitleSettingImmediately(strCurPathName);
        } else if (strCurPathName.equals("PbSelfTitleSetting.xml")) {
            clearSELFDZMyTitleSettings();
            PbMyTitleSetting titleSetting;
            int nCount = titleSettings.size();
            for (int i = 0; i < nCount; i++){
                titleSetting = new PbMyTitleSetting();
                titleSetting.name = titleSettings.get(i).name;
                titleSetting.id = titleSettings.get(i).id;
                titleSetting.subID = titleSettings.get(i).subID;
                titleSetting.isFixed = titleSettings.get(i).isFixed;
                titleSetting.isChecked = titleSettings.get(i).isChecked;
                titleSetting.sortType = titleSettings.get(i).sortType;
                mSelfTitleSettingsDZ.add(titleSetting);
            }
            strCurPathName = "PbSelfTitleSetting.xml";
            startSaveDZMyTitleSettingImmediately(strCurPathName);
        } else if (strCurPathName.equals("PbGoldTitleSetting.xml")) {
            clearGJSDZMyTitleSettings();
            PbMyTitleSetting titleSetting;
            int nCount = titleSettings.size();
            for (int i = 0; i < nCount; i++){
                titleSetting = new PbMyTitleSetting();
                titleSetting.name = titleSettings.get(i).name;
                titleSetting.id = titleSettings.get(i).id;
                titleSetting.isFixed = titleSettings.get(i).isFixed;
                titleSetting.isChecked = titleSettings.get(i).isChecked;
                titleSetting.sortType = titleSettings.get(i).sortType;
                mGJSTitleSettingsDZ.add(titleSetting);
            }
            strCurPathName = "PbGoldTitleSetting.xml";
            startSaveDZMyTitleSettingImmediately(strCurPathName);
        } else if (strCurPathName.equals("PbQQTitleSetting.xml")) {
                clearQQDZMyTitleSettings();
                PbMyTitleSetting titleSetting;
                int nCount = titleSettings.size();
                for (int i = 0; i < nCount; i++) {
                    titleSetting = new PbMyTitleSetting();
                    titleSetting.name = titleSettings.get(i).name;
                    titleSetting.id = titleSettings.get(i).id;
                    titleSetting.isFixed = titleSettings.get(i).isFixed;
                    titleSetting.isChecked = titleSettings.get(i).isChecked;
                    titleSetting.sortType = titleSettings.get(i).sortType;
                    mQQTitleSettingsDZ.add(titleSetting);
                }
                strCurPathName = "PbQQTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
        } else if (strCurPathName.equals("PbWaiPanTitleSetting.xml")) {
                clearWPDZMyTitleSettings();
                PbMyTitleSetting titleSetting;
                int nCount = titleSettings.size();
                for (int i = 0; i < nCount; i++) {
                    titleSetting = new PbMyTitleSetting();
                    titleSetting.name = titleSettings.get(i).name;
                    titleSetting.id = titleSettings.get(i).id;
                    titleSetting.isFixed = titleSettings.get(i).isFixed;
                    titleSetting.isChecked = titleSettings.get(i).isChecked;
                    titleSetting.sortType = titleSettings.get(i).sortType;
                    mWPTitleSettingsDZ.add(titleSetting);
                }
                strCurPathName = "PbWaiPanTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
        } else if (strCurPathName.equals("PbStockAloneTitleSetting.xml")) {
                // 清空掉
                clearGPDZMyTitleSettings();
                PbMyTitleSetting titleSetting;
                int nCount = titleSettings.size();
                for (int i = 0; i < nCount; i++) {
                    titleSetting = new PbMyTitleSetting();
                    titleSetting.name = titleSettings.get(i).name;
                    titleSetting.id = titleSettings.get(i).id;
                    titleSetting.isFixed = titleSettings.get(i).isFixed;
                    titleSetting.isChecked = titleSettings.get(i).isChecked;
                    titleSetting.sortType = titleSettings.get(i).sortType;
                    mGPTitleSettingsDZ.add(titleSetting);
                }
                strCurPathName = "PbStockAloneTitleSetting.xml";
                startSaveDZMyTitleSettingImmediately(strCurPathName);
        } else if (strCurPathName.equals("PbCashTitleSetting.xml")) {
            clearXHDZMyTitleSettings();
            PbMyTitleSetting titleSetting;
            int nCount = titleSettings.size();
            for (int i = 0; i < nCount; i++) {
                titleSetting = new PbMyTitleSetting();
                titleSetting.name = titleSettings.get(i).name;
                titleSetting.id = titleSettings.get(i).id;
                titleSetting.isFixed = titleSettings.get(i).isFixed;
                titleSetting.isChecked = titleSettings.get(i).isChecked;
                titleSetting.sortType = titleSettings.get(i).sortType;
                titleSetting.market = titleSettings.get(i).market;
                mXHTitleSettingsDZ.add(titleSetting);
            }
            strCurPathName = "PbCashTitleSetting.xml";
            startSaveDZMyTitleSettingImmediately(strCurPathName);
        } else if (strCurPathName.equals("PbStockZSTitleSetting.xml")) {
            clearGPZSDZMyTitleSettings();
            PbMyTitleSetting titleSetting;
            int nCount = titleSettings.size();
            for (int i = 0; i < nCount; i++) {
                titleSetting = new PbMyTitleSetting();
                titleSetting.name = titleSettings.get(i).name;
                titleSetting.id = titleSettings.get(i).id;
                titleSetting.isFixed = titleSettings.get(i).isFixed;
                titleSetting.isChecked = titleSettings.get(i).isChecked;
                titleSetting.sortType = titleSettings.get(i).sortType;
                mGPZSTitleSettingsDZ.add(titleSetting);
            }
            strCurPathName = "PbStockZSTitleSetting.xml";
            startSaveDZMyTitleSettingImmediately(strCurPathName);
        } else if (strCurPathName.equals("PbQHQiQuanTitleSetting.xml")) {
            clearQHQQDZMyTitleSettings();
            PbMyTitleSetting titleSetting;
            int nCount = titleSettings.size();
            for (int i = 0; i < nCount; i++) {
                titleSetting = new PbMyTitleSetting();
                titleSetting.name = titleSettings.get(i).name;
                titleSetting.id = titleSettings.get(i).id;
                titleSetting.isFixed = titleSettings.get(i).isFixed;
                titleSetting.isChecked = titleSettings.get(i).isChecked;
                titleSetting.sortType = titleSettings.get(i).sortType;
                mQHQQTitleSettingsDZ.add(titleSetting);
            }
            strCurPathName = "PbQHQiQuanTitleSetting.xml";
            startSaveDZMyTitleSettingImmediately(strCurPathName);
        }
    }

    /**
     * 判断token是否过期
     */
    public boolean isCloudCertifyTokenExpired() {
        //先判断token是否存在
        String token = getCloudCertifyToken();
        // With no token, the method reports "not expired", so callers must check token presence
        // separately.
        if (null == token || token.isEmpty()) {
            return false;
        }
        //根据tokenBeginTime，tokenActiveTime判断token是否过期
        Calendar ca = Calendar.getInstance();
        // tokenBeginTime is a 17-digit yyyyMMddHHmmssSSS number. Dividing by 10^13 leaves the
        // year. Dividing by 10^11, 10^9, 10^7, 10^5 or 10^3 and then taking mod 100 leaves the
        // month, day, hour, minute and second; the milliseconds are dropped.
        long y = mTokenBeginTime / 1000000 / 10000000;
        long m = (mTokenBeginTime / 1000000 / 100000) % 100;
        long d = (mTokenBeginTime / 1000000000) % 100;
        long h = (mTokenBeginTime / 10000000) % 100;
        long min = (mTokenBeginTime / 100000) % 100;
        long ss = (mTokenBeginTime / 1000) % 100;
        // Calendar months are zero-based, hence m - 1. This set call leaves the calendar's
        // millisecond field at the value taken from the current time.
        ca.set((int)y, (int)m - 1, (int)d, (int)h, (int)min, (int)ss);
        //token开始时间
        long tokenBeginTimeB = ca.getTimeInMillis();
        //token过期时间 毫秒(提前5分钟)
        long tokenBeginTimeE = (mTokenActiveTime - 5) * 60 * 1000 + tokenBeginTimeB;

        //取当前时间
        long tokenNowTime = System.currentTimeMillis();
        Date d1 = new Date(tokenNowTime);
        SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String n = f1.format(d1);
        Date d2 = new Date(tokenBeginTimeB);
        SimpleDateFormat f2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String n2 = f2.format(d2);

        // Example: a tokenActiveTime of 30 expires 25 minutes (1,500,000 ms) after the begin time.
        if (tokenNowTime > tokenBeginTimeE) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 首页最近浏览的合约
     */
    public synchronized int Read_Home_Browse_The_Lastly() {
        // Loads PbHomeThreeContracts.json into mHomeScanArray. Returns -1 when the file is
        // missing, unreadable or not a JSON array, leaving the previous array in place.
        PbLog.d("PbGlobalData", "Start readFile");
        String strResult = "";
        PbFileService service = new PbFileService(mContext);
        int fileSize = service.getFileSize("PbHomeThreeContracts.json");
        if (fileSize < 0) {
            return -1;
        }
        //fileSize多加一个字节，防止读不到结尾
        byte[] strBuf = new byte[fileSize + 1];
        if (service.readFile("PbHomeThreeContracts.json", strBuf) == -1) {
            return -1;
        } else {
            strResult = EncodingUtils.getString(strBuf, "UTF-8");
        }

        try {
            JSONArray lastList = (JSONArray) JSONValue.parse(strResult);
            if (null != lastList) {
                mHomeScanArray = lastList;
            }

        } catch (Exception ex) {
            return -1;
        }

        return 0;
    }

    /**
     * 把最新的首页浏览Json存储本地;
     */
    public void Save_Home_Browse_The_Lastly(JSONArray lastScan) {
        PbLog.d("PbGlobalData", "Start writeToFile");
        String strResult = lastScan.toString();
        // The in-memory array is replaced before writing, so even a failed write changes what
        // getHOMEScanArray returns for this run.
        mHomeScanArray = lastScan;

        byte[] strByte = strResult.getBytes();
        PbFileService service = new PbFileService(mContext);
        try {
            service.saveToFile("PbHomeThreeContracts.json", strByte, strByte.length);
            PbLog.i("MyHd_________", "SaveMyStockData_Zj Success!");
        } catch (Exception ex) {
            PbLog.e("MyHd_________", "SaveMyStockData_Zj Error!");
        }
    }

    /**
     * name:setNetWorkStatus
     * describe:设置网络状态
     */
    public void setNetWorkStatus(boolean status) {
        this.mNetWorkStatus = status;
    }

    /**
     * name:getNetWorkStatus
     * describe:获取网络状态
     */
    public boolean getNetWorkStatus() {
        return this.mNetWorkStatus;
    }

    /*
     * describe: 存储已登录交易的cid
     * param: cid
     */
    public synchronized void keepCidForJY(int cid) {
        // Adds a cid only once, and only when its trade data exists and reports a completed login.
        if(!mJYCidList.contains(cid)) {
            PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
            if(null != pbTradeData && pbTradeData.mTradeLoginFlag)
                mJYCidList.add(cid);
        }
    }

    /*
     * describe: 是否已存储该cid
     * param: cid
     */
    public synchronized boolean cidIncluded(int  cid) {
        return mJYCidList.contains(cid);
    }

    /*
     * describe: 清除某一个交易cid
     * param: cid
     */
    public synchronized void removeCid(int cid) {
        // Removes the last matching entry. Since keepCidForJY prevents duplicates, that is the
        // only one.
        for (int i = (mJYCidList.size() - 1); i >= 0; i--) {
            if(mJYCidList.get(i) == cid) {
                mJYCidList.remove(i);
                break;
            }
        }
    }

    /*
     * describe: 获取已存储的交易cid副本
     */
    public synchronized ArrayList<Integer> getJYCidArray() {
        // Returns a copy, so callers can iterate while other threads add or remove cids.
        ArrayList<Integer> array = new ArrayList<Integer>();
        for(int i = 0; i < mJYCidList.size(); i++) {
            array.add(mJYCidList.get(i));
        }
        return array;
    }

    /*
     * describe: 掉线后对已存储的交易连接重新连接
     */
    public synchronized void jyReconnect() {
        // Page IDs are captured once before the threads start, so every reconnect reports to the
        // same pages.
        final int pageId = PbUIManager.getInstance().getTopPageId();
        final int secondPageId = PbUIManager.getInstance().getTopPageId();
        for(int i = 0; i < mJYCidList.size(); i++) {
            final int cid = mJYCidList.get(i);
            // Starts one thread per stored cid, and each reconnects independently. On failure it
            // sends status 90002 with the error code and an empty JSON object; on success it
            // issues list query 6040.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    int nErrCode = PbJYDataManager.getInstance().reconnectConnect(pageId, secondPageId, cid);
                    if(nErrCode < 0) {
                        JSONObject jsonObject = new JSONObject();
                        PbUIManager.getInstance().notifyModulCurStatus(90002, cid, nErrCode, jsonObject.size(), jsonObject);
                    } else {
                        PbJYDataManager.getInstance().Request_ListQuery(6040, pageId, secondPageId, cid, "");
                    }
                }
            });
            t.start();
        }
    }


    /*
     * describe: 获取设备信息Json
     */
    public String getDeviceJsonInfo(String strLoginType, String strUserName, HashMap<String, String> otherParams) {
        // Builds the login device JSON under numeric field keys. Optional values are added only
        // when available, and otherParams are put last, so they override any key set above.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("281", strUserName);
        String strAppVersion = PbLocalDataAccess.getInstance().getAppVersion();
        if(null != strAppVersion) {
            jsonObject.put("73", strAppVersion);
        }
        jsonObject.put("254", this.getProduct(strLoginType));
        jsonObject.put("255", "3");
        String strLocalIp = getLocalIpAddress();
        if(null != strLocalIp) {
            jsonObject.put("71", strLocalIp);
        }
        String strMacAddress = getLocalMacAddress();
        if(null != strMacAddress) {
            jsonObject.put("72", strMacAddress);
        }
        String strIMEI = getIMEI();
        if(null != strIMEI) {
            jsonObject.put("70", strIMEI);
        }
        String strUniqueID = getUniqueID();
        if(!TextUtils.isEmpty(strUniqueID)) {
            jsonObject.put("445", strUniqueID);
        }
        // 如果有其他参数
        if(null != otherParams && otherParams.size() > 0) {
            for(Map.Entry<String, String> entry : otherParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        }

        return jsonObject.toJSONString();
    }

    /**
     * Maps a login type to a product code string: 8→4, 6→7, 0→5, 10→8. Any other type, or an empty
     * one, gives an empty string.
     */
    public String getProduct(String strLoginType) {
        String strRet = "";
        if(!TextUtils.isEmpty(strLoginType)) {
            if (strLoginType.equalsIgnoreCase("8")) {
                strRet = "4";
            } else if (strLoginType.equalsIgnoreCase("6")) {
                strRet = "7";
            } else if (strLoginType.equalsIgnoreCase("0")) {
                strRet = "5";
            } else if (strLoginType.equalsIgnoreCase("10")) {
                strRet = "8";
            }
        }
        return strRet;
    }

    /*
     * describe: 获取本地IPv4地址
     */
    public String getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address across all interfaces, or null when none is
        // found or enumeration throws.
        try
        {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en .hasMoreElements();)
            {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = (InetAddress) enumIpAddr
                            .nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        String strIpAddr = inetAddress.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(strIpAddr)) {
                            return strIpAddr;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the Wi-Fi MAC with colons removed, e.g. "12:34:56:78:9A:BC" becomes "123456789ABC".
     * A null address becomes an empty string.
     */
    public String getLocalMacAddress() {
        String Mac;
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        Mac = info.getMacAddress();
        Mac = Mac == null?"":Mac;
        try {
            Mac = Mac.replaceAll(":", "");
        } catch(Exception err) {
            Mac = info.getMacAddress();
        }
        return Mac;
    }

    /**
     * Returns the telephony device ID, or an empty string when it is null.
     */
    public String getIMEI() {
        String strDeviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        strDeviceId = telephonyManager.getDeviceId();
        if(null == strDeviceId) {
            strDeviceId = "";
        }
        return strDeviceId;
    }

    /**
     * Reads login/唯一识别码 lazily, defaulting to pbmobileapp, and caches it while it is non-empty.
     */
    public String getUniqueID() {
        if (null == mTradeConfigIni) {
            mTradeConfigIni = new PbIniFile();
            String filePathName = getPbresConfPathWithFileName("PbTradeConfig.ini");
            mTradeConfigIni.setFilePathAndName(mContext, filePathName);
        }
        if(TextUtils.isEmpty(mUniqueID)) {
            mUniqueID = mTradeConfigIni.ReadString("login", "唯一识别码", "pbmobileapp");
        }
        return mUniqueID;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Concatenates the model and the OS release, turning spaces into underscores, e.g. model
     * "Model X" with release "10" gives "Model_X10".
     */
    public String getAndroidInfo()
    {
        String strAndroidInfo = Build.MODEL + Build.VERSION.RELEASE;
        if (strAndroidInfo.isEmpty())
        {
            strAndroidInfo = "Android";
        }
        strAndroidInfo = strAndroidInfo.replace(" ", "_");
        return strAndroidInfo;
    }

    /*
     * describe: 获取本地电话号
     */
    public String getPhoneNum() {
        // Uses the login name as the phone number; returns an empty string when no name is set.
        String strPhoneNum = "";
        String strUserName = getLoginName();
        if(null != strUserName) {
            strPhoneNum = strUserName;
        }
        return strPhoneNum;
    }

    /**
     * Each of these four initialisers records the same version information and sets the
     * trade-confirm flag for its own market.
     */
    public void initH5QHLocalData(String strCanIP,boolean isGuestMode) {
        PbLocalDataAccess.getInstance().setAppVersionInfo(strCanIP);
        PbLocalDataAccess.getInstance().setQHTradeConfirm(isGuestMode);

    }

    public void initH5QQLocalData(String strCanIP,boolean isGuestMode) {
        PbLocalDataAccess.getInstance().setAppVersionInfo(strCanIP);
        PbLocalDataAccess.getInstance().setQQTradeConfirm(isGuestMode);

    }

    public void initH5GJSLocalData(String strCanIP,boolean isGuestMode) {
        PbLocalDataAccess.getInstance().setAppVersionInfo(strCanIP);
        PbLocalDataAccess.getInstance().setGJSTradeConfirm(isGuestMode);

    }

    public void initH5XHLocalData(String strCanIP,boolean isGuestMode) {
        PbLocalDataAccess.getInstance().setAppVersionInfo(strCanIP);
        PbLocalDataAccess.getInstance().setXHTradeConfirm(isGuestMode);
    }

    /**
     * Reflects mQHQQHMarketList only as built by getQHQQHQMarketFromMainCfg; before that call it
     * returns false.
     */
    public boolean isHqSupportQHQQ() {
        boolean bHaveQQHQMarkets = false;
        if (null != mQHQQHMarketList && !mQHQQHMarketList.isEmpty()) {
            bHaveQQHQMarkets = true;
        }

        return bHaveQQHQMarkets;
    }

    private void loadTradeSupportFlag() {
        // Calls isTradeSupport, which builds and caches the login-type list from the main config.
        mTradeSupportGPQQ = isTradeSupport("6");
    }

    public boolean isTradeSupportGPQQ() {
        return mTradeSupportGPQQ;
    }

    /**
     * Scans the login types: finding type 6 returns true, and reaching the last entry without it
     * sets false.
     */
    public boolean isHQSupportGPQQ() {
        mHQSupportGPQQ = true;
        String strMarketID;
        ArrayList<PbLogintMarkets> arrMarkets= getSupportLoginType();
        int nCount = arrMarkets.size();
        for(int i = 0; i < nCount; i++) {
            strMarketID = arrMarkets.get(i).mMarketType;
            if(strMarketID.equalsIgnoreCase("6")) {
                mHQSupportGPQQ = true;
                break;
            }
            if(i == (nCount - 1)) {
                mHQSupportGPQQ = false;
            }
        }
        return mHQSupportGPQQ;
    }

    /**
     * Lists the login types marked as trade-capable, in login-type order.
     */
    public ArrayList<String> getJYSupportTypeArray() {
        ArrayList<String> supportTrades = new ArrayList<String>();
        ArrayList<PbLogintMarkets> arrMarkets = getSupportLoginType();
        int nCount = arrMarkets.size();
        for(int i = 0; i < nCount; i++) {
            if(arrMarkets.get(i).mTradeSupport) {
                supportTrades.add(arrMarkets.get(i).mMarketType);
            }
        }
        return supportTrades;
    }

    /**
     * True when any login type equals the given ID, ignoring case. The first call builds the
     * login-type list.
     */
    public boolean isHQSupport(String strMarketID) {
        boolean bHasqh = false;
        ArrayList<PbLogintMarkets> arrMarkets = getSupportLoginType();
        int nCount = arrMarkets.size();
        for(int i = 0; i < nCount; i++) {
            if(arrMarkets.get(i).mMarketType.equalsIgnoreCase(strMarketID)) {
                bHasqh = true;
                break;
            }
        }
        return bHasqh;
    }

    /**
     * The first entry with a matching type decides the result: true only if that entry is
     * trade-capable.
     */
    public boolean isTradeSupport(String strMarketID) {
        boolean bHasqh = false;
        ArrayList<PbLogintMarkets> arrMarkets = getSupportLoginType();
        int nCount = arrMarkets.size();
        for(int i = 0; i < nCount; i++) {
            if(arrMarkets.get(i).mMarketType.equalsIgnoreCase(strMarketID)) {
                if(arrMarkets.get(i).mTradeSupport) {
                    bHasqh = true;
                }
                break;
            }
            if(i == (nCount - 1)) {
                break;
            }
        }
        return bHasqh;
    }

    /**
     * Reads base/ProcessCloseDay from the cash config; only the value 1 enables closing-day
     * support, and a missing config means no support.
     */
    public boolean isXHMarketSuppportJZ(int nMarketID) {
        boolean isSupport = false;
        int iNeedJZ = 0;
        if (null != mXHConfigIni) {
            iNeedJZ = mXHConfigIni.ReadInt("base", "ProcessCloseDay", 0);
        }
        if (iNeedJZ == 1) {
            // 未配置市场列表时全部支持，否则只支持列表中的市场(以|分隔)
            String strList = mXHConfigIni.ReadString("base", "CloseDayMarket", "");
            if (strList.isEmpty()) {
                isSupport = true;
            } else {
                // Example: with CloseDayMarket "5|7", market 7 gives true and market 6 gives
                // false.
                String[] markets = strList.split("\\|");
                int count = markets.length;
                for (int i = 0; i < count; i++) {
                    if (nMarketID == PbSTD.StringToInt(markets[i])) {
                        isSupport = true;
                        break;
                    }
                }
            }
        }
        return isSupport;
    }

    /**
     * Reads trade/wtTimeOut once and caches a positive value. Otherwise the config is read again
     * on each call and 10 is returned.
     */
    public int getWtTimeout() {
        if (mWtTimeout <= 0) {
            if (null == mTradeConfigIni) {
                mTradeConfigIni = new PbIniFile();
                String filePathName = getPbresConfPathWithFileName("PbTradeConfig.ini");
                mTradeConfigIni.setFilePathAndName(mContext, filePathName);
            }
            mWtTimeout = mTradeConfigIni.ReadInt("trade", "wtTimeOut", 10);
        }
        return (mWtTimeout > 0 ? mWtTimeout : 10);
    }

    public ArrayList<PbMainNavigator> getAppNavigator() {
        return mNavigatorList;
    }

    /**
     * Opens PbMain.cfg itself if loadMainConfig has not done so, so it can run on its own.
     */
    private void loadGestureConfig() {
        mSupportGesturesMima = false;
        if (null == mMainConfigIni) {
            mMainConfigIni = new PbIniFile(mContext, "PbMain.cfg");
        }
        String strSupport = mMainConfigIni.ReadString("app", "supportgestures", "");
        if (strSupport != null && strSupport.equalsIgnoreCase("1")) {
            mSupportGesturesMima = true;
        }
        else
        {
            mSupportGesturesMima = false;
        }
    }

    public boolean isSupportGesturesMima() {
        return mSupportGesturesMima;
    }

    /**
     * 当前版本是否升级过,通过比较软件版本号
     * @return 首次记录或软件版本升级时返回真,反之则为假.
     */
    public boolean isNewVersion() {
        // Compares getSoftVersionInfo with the stored version as numbers. On the first run, or
        // when the number is higher, it stores the new value and returns true; otherwise it
        // returns false.
        boolean isNewVersion = true;

        String tmpStr = getSoftVersionInfo();
        double dCurrentinfo = 0;
        double dOld = 0;
        String strInfo = "";
        PbPreferenceEngine preferences = PbPreferenceEngine.getInstance();
        strInfo = preferences.getString("com.galrero.preference.application", "", "");

        if(strInfo.isEmpty()) {
            preferences.saveString("com.galrero.preference.application", "", tmpStr);
        }else {
            dCurrentinfo = PbSTD.StringToValue(tmpStr);
            dOld = PbSTD.StringToValue(strInfo);
            if(dCurrentinfo > dOld) {
                preferences.saveString("com.galrero.preference.application", "", tmpStr);
            } else {
                isNewVersion = false;
            }
        }

        return isNewVersion;
    }

    /**
     * 获取软件当前版本
     * @return 软件版本号
     */

    public String getSoftVersionInfo(){
        String tmpStr = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            tmpStr = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int iMain = 0;
        int iSub = 0;
        int iDay = 0;
        int iBuildNum = 0;
        String tmpArray[] = tmpStr.split("\\.");
        String strQCGVersion = "";
        int iCount = tmpArray.length;
        if(iCount > 3) {
            iMain = PbSTD.StringToInt(tmpArray[0]);
            iSub = PbSTD.StringToInt(tmpArray[1]);
            iDay = PbSTD.StringToInt(tmpArray[2]);
            iBuildNum = PbSTD.StringToInt(tmpArray[3]);
        }else if(iCount == 3) {
            iMain = PbSTD.StringToInt(tmpArray[0]);
            iSub = PbSTD.StringToInt(tmpArray[1]);
            iDay = PbSTD.StringToInt(tmpArray[2]);
        }else  if(iCount == 2) {
            iMain = PbSTD.StringToInt(tmpArray[0]);
            iSub = PbSTD.StringToInt(tmpArray[1]);
        }else  if(iCount == 1) {
            iMain = PbSTD.StringToInt(tmpArray[0]);
        }
        // The fixed widths keep the numeric comparison in isNewVersion ordered: "3.10" gives
        // 30100000, which is above 30090000 from "3.9".
        strQCGVersion = String.format("%d%03d%02d%02d",iMain,iSub,iDay,iBuildNum);
        return strQCGVersion;
    }


    /**
     * 记录用户登陆信息
     */
    public void saveUserLogined(String account) {
        // Records an account as logged in for this process only; nothing is persisted.
        if(mLoggedInUsers == null) {
            mLoggedInUsers = new ArrayList<String>();
        }
        mLoggedInUsers.add(account);
    }

    /**
     *用户是否登陆过
     */
    public boolean isUserLogined(String account) {
        if(mLoggedInUsers == null) {
            mLoggedInUsers = new ArrayList<String>();
        }
        return mLoggedInUsers.contains(account);
    }

    /**
     * Reads trade/brokerId from the main config, keeping an empty string instead of null.
     */
    private void loadBrokerId(){
        if (null == mMainConfigIni) {
            mMainConfigIni = new PbIniFile(mContext, "PbMain.cfg");
        }

        // 券商id
        mKaiHuBrokerId = mMainConfigIni.ReadString("trade", "brokerId", "");
        if(null == mKaiHuBrokerId) {
            mKaiHuBrokerId = "";
        }

    }
    public String getKaiHuBrokerId(){
        return mKaiHuBrokerId;
    }

    public String getKaiHuQudao(){ return mKaiHuQudao; }

    public String getKaiHuYYB(){ return mKaiHuYYB; }

    /**
     * Clears the in-memory credentials and token, and overwrites the saved account with an empty
     * value, which initHQUserAccount treats as no saved account.
     */
    public void clearCloudCertifyTokenInfo() {
        mLoginName = "";
        mLoginPwd = "";
        mLoginType = 0;
        mCloudCertifyToken = "";
        mCloudCertifyUserId = 0;
        mTokenBeginTime = 0;
        mTokenActiveTime = 0;
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager", "PbKey_UserDfaults_Cloud_Certify_Account", "");
    }
}
