/*
 * Keeps one process-wide registry of trading accounts, keyed by an integer cid, and turns UI
 * requests into JSON bodies sent through the trade module's PbTradeRequestService. Accounts live
 * in mUserArray, and their PbTradeData lives in mTradeDataMap. Most request methods take a cid and
 * fall back to mCurrentCid when it is negative. Replies and pushes come back through parseJYData
 * and parseJYPushData, which restart each logged-in account's money polling and route each
 * function number to a setter on that account's PbTradeData. An online timer and deadline, pushed
 * forward by order, subscription, inquiry and cancel requests, decide whether a dropped link is
 * reconnected or every account is logged out, and mHandler is told of timeouts and money events.
 * The last part builds a display copy of the current account's holdings in which volume bought
 * today is split from older volume.
 */
package com.galrero.uimanager.data;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PbJYDataManager
{
    /** 单例 **/
    private static PbJYDataManager mInstance;
    /** 主界面Handler **/
    private Handler mHandler;
    /** 掉线时是否需要清空数据 **/
    private boolean mNeedClearConnData = false;
    /** 重登录标志，默认为"-2" **/
    private String mGotoLoginType = "-2";
    /** 交易模块对象 **/
    private PbModuleObject mModuleObject;
    /** 当前活跃的帐号信息集合 **/
    public ArrayList<PbUser> mUserArray;
    /** 当前活跃的帐号的交易数据集合 **/
    public HashMap<Integer, PbTradeData> mTradeDataMap;
    public HashMap<String, String> mUpYunTradeAccountMap;
    /** 期权交易数据 **/
    public PbTradeData mOptionTradeData;
    // 当前选中的帐号Cid
    private int mCurrentCid;
    /** 在线计时定时器 **/
    private Timer mOnlineTimer;
    /**
     * Minutes passed to the last startTradeOnlineTimer call; resetOnlineTime reuses it so each
     * restart keeps the same length.
     */
    private int mOnlineMinutes;
    /**
     * Absolute time on the SystemClock.elapsedRealtime() scale, in milliseconds, after which
     * procReconnect logs out instead of reconnecting; for 30 minutes it is now + 1,800,000.
     */
    private long mOnlineDeadline;
    // 断开/重连时的刷新标志
    private boolean mNeedRefresh;
    public boolean mIsNeedLoginRefresh = false;
    // 交易资金查询的handler
    private Handler mTradeHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // arg1 carries the account cid for both message kinds handled below.
            int tradeCid = msg.arg1;
            switch (msg.what)
            {
            // 505 sends a money query for that cid with owner and recver 0, then arms the query
            // timeout only if the account is still flagged as logged in; a negative cid is
            // ignored.
            case 505:
                if (tradeCid >= 0)
                {
                    PbJYDataManager.getInstance().Request_Money(tradeCid, 0, 0);
                    PbTradeData tradeData = mTradeDataMap.get(tradeCid);
                    if (tradeData != null && tradeData.mTradeLoginFlag)
                    {
                        tradeData.startQueryMoneyTimeout();
                    }
                }
                break;
            // 506 is forwarded to the UI handler as message 1003, with a bundle shaped like a
            // reply for module 90002 and function 6012 that passes the cid as reservId; nothing is
            // sent while mHandler is null.
            case 506:
                if (mHandler != null)
                {
                    Message repMsg = mHandler.obtainMessage();
                    repMsg.what = 1003;
                    Bundle repbundle = new Bundle();
                    repbundle.putInt("moduleId", 90002);
                    repbundle.putInt("reservId", tradeCid);
                    repbundle.putInt("owner", 0);
                    repbundle.putInt("recver", 0);
                    repbundle.putInt("functionNO", 6012);
                    repMsg.setData(repbundle);
                    repMsg.sendToTarget();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 单例
     *
     * @return
     */
    public final synchronized static PbJYDataManager getInstance()
    {
        // Lazily creates the single instance; the synchronized method keeps two threads from each
        // building a manager, and the first caller's thread also decides where mTradeHandler runs.
        if (mInstance == null)
        {
            mInstance = new PbJYDataManager();
        }
        return mInstance;
    }

    /**
     * 构造函数
     */
    private PbJYDataManager()
    {
        // queryModule fills mModuleObject, and every request method casts its mModuleObj field to
        // PbTradeRequestService; most Request_ methods return -1 when that field is null.
        mModuleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, mModuleObject);
        mUserArray = new ArrayList<>();
        mOptionTradeData = new PbTradeData(mModuleObject);
        mTradeDataMap = new HashMap<Integer, PbTradeData>();
        mUpYunTradeAccountMap = new HashMap<>();
    }


    /**
     * 设置消息处理器
     *
     * @param handler
     */
    public void setHandler(Handler handler)
    {
        // Receives message 504 on online timeout and, through mTradeHandler, message 1003; while
        // it is null those notices are dropped.
        mHandler = handler;
    }

    /**
     * 添加一个帐号和其对应的数据指针
     *
     * @param user   当前的user
     * @param tdata  当前的userdata
     * @param tradId 客户端对应填的Cid
     */
    public void addUserAndTradeData(PbUser user, PbTradeData tdata, Integer tradId)
    {
        // Entries with a null user or data, or with a cid of 0 or less, are ignored. Adding a cid
        // that is already present overwrites its map entry, but the user list gains a second
        // entry.
        if (user != null && tdata != null && tradId > 0)
        {
            mUserArray.add(user);
            mTradeDataMap.put(tradId, tdata);
        }
    }

    /**
     * 根据登录类型检查当前Cid数组
     *
     * @param loginType 登录类型
     * @return 对应登录类型的Cid数组
     */
    public ArrayList<Integer> getCidArrayFromLoginType(String loginType)
    {
        // Matching ignores case. Asking for type "0" also collects accounts of type "5". For
        // example, with users of types 0, 5 and 3, a query for "0" returns the first two cids in
        // list order. A null loginType matches nothing and gives an empty list.
        ArrayList<Integer> tradeCidArray = new ArrayList<Integer>();
        for (int i = 0; i < mUserArray.size(); i++)
        {
            PbUser tmpUser = mUserArray.get(i);
            if (tmpUser.loginType.equalsIgnoreCase(loginType))
            {
                tradeCidArray.add(tmpUser.cid);
            } else if (loginType != null && loginType.equals("0")) //添加其他类型一键登录,Cid一起返回
            {
                if (tmpUser.loginType.equalsIgnoreCase("5"))
                {
                    tradeCidArray.add(tmpUser.cid);
                }
            }
        }
        return tradeCidArray;
    }
    /**
     * Same selection as getCidArrayFromLoginType, but it keeps only accounts whose PbTradeData has
     * mTradeLoginFlag set. It expects every listed user to have an entry in mTradeDataMap.
     */
    public ArrayList<Integer> getOnlineCidArrayFromLoginType(String loginType)
    {
        ArrayList<Integer> tradeCidArray = new ArrayList<Integer>();
        for (int i = 0; i < mUserArray.size(); i++)
        {
            PbUser tmpUser = mUserArray.get(i);
            if (tmpUser.loginType.equalsIgnoreCase(loginType) && mTradeDataMap.get(tmpUser.cid).mTradeLoginFlag)
            {
                tradeCidArray.add(tmpUser.cid);
            } else if (loginType != null && loginType.equals("0")) //添加其他类型一键登录,Cid一起返回
            {
                if (tmpUser.loginType.equalsIgnoreCase("5") && mTradeDataMap.get(tmpUser.cid).mTradeLoginFlag)
                {
                    tradeCidArray.add(tmpUser.cid);
                }
            }
        }
        return tradeCidArray;
    }
    /**
     * 获取指定登录类型的已登录用户
     *
     * @return
     */
    public ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(String loginType)
    {
        // Unlike the cid variants, type "0" gets no type "5" accounts added here; only exact
        // case-insensitive type matches that are logged in are returned.
        ArrayList<PbUser> loginUsers = new ArrayList<>();
        for (int i = 0; i < mUserArray.size(); i++)
        {
            PbUser tmpUser = mUserArray.get(i);
            PbTradeData tmpTradeData = mTradeDataMap.get(tmpUser.getCid());
            if (tmpUser.loginType.equalsIgnoreCase(loginType) && tmpTradeData.mTradeLoginFlag)
            {
                loginUsers.add(tmpUser);
            }
        }
        return loginUsers;
    }

    /**
     * 获取已登录的用户
     *
     * @return
     */
    public ArrayList<PbUser> getAlreadyLoginUserArray()
    {
        // Login state is read from each user's PbTradeData, not from the user object. Users stay
        // in mUserArray after logout, so this filter is what separates live accounts.
        ArrayList<PbUser> loginUsers = new ArrayList<>();
        for (int i = 0; i < mUserArray.size(); i++)
        {
            PbUser tmpUser = mUserArray.get(i);
            PbTradeData tmpTradeData = mTradeDataMap.get(tmpUser.getCid());
            if (tmpTradeData.mTradeLoginFlag)
            {
                loginUsers.add(tmpUser);
            }
        }
        return loginUsers;
    }

    /**
     * 判断模块是否处于已连接状态
     *
     * @param cid
     * @return
     */
    public boolean isTradeConnected(int cid)
    {
        // A cid counts as connected only when it belongs to a listed user whose trade data is
        // flagged as logged in; a cid not in mUserArray returns false.
        boolean isConnected = false;
        ArrayList<PbUser> userArray = getAlreadyLoginUserArray();
        for (int i = 0; i < userArray.size(); i++)
        {
            PbUser temp = userArray.get(i);
            if (temp.cid == cid)
            {
                isConnected = true;
                break;
            }
        }
        return isConnected;
    }

    // 掉线时是否需要清空数据
    public boolean IsNeedClearConnData()
    {
        // Set true by the online timeout task and by procReconnect after the deadline; it stays
        // true until resetNeedClearConnData is called.
        return mNeedClearConnData;
    }

    // 重置掉线时需要刷新标志
    public void resetNeedClearConnData()
    {
        mNeedClearConnData = false;
    }

    //获取重进入标识
    public String getGotoLoginType()
    {
        return mGotoLoginType;
    }

    /**
     * 设置重进入标识
     *
     * @param value
     */
    public void setGotoLoginType(String value)
    {
        mGotoLoginType = value;
    }

    /**
     * 重置标识为-2
     */
    public void resetGotoLoginType()
    {
        // Restores the value the field starts with.
        setGotoLoginType("-2");
    }

    /**
     * Returns null for an unknown cid. The Request_ methods that fall back to mCurrentCid read
     * .cid from this result, so the current cid has to name a registered account before they are
     * called with a negative cid.
     */
    public PbTradeData getCurrentTradeData(int cid)
    {
        return mTradeDataMap.get(cid);
    }
    /**
     * 获取当前的TradeData
     *
     * @return
     */
    public PbTradeData getCurrentTradeData()
    {
        return getCurrentTradeData(mCurrentCid);
    }

    /**
     * 重置当前的Cid
     *
     * @param accountNO    当前资金账号
     * @param homeNO       当前营业部代码
     * @param loginType    当前登录类型
     * @return 当前交易所属模块的Cid
     */
    public int resetCurrentCid(String accountNO, String homeNO, String loginType)
    {
        // Needs an exact, case-sensitive match on account number, branch code and login type, and
        // the first match becomes current. When nothing matches it returns 0 and leaves
        // mCurrentCid unchanged.
        int cid = 0;
        for (int i = 0; i < mUserArray.size(); i++)
        {
            PbUser tmpUser = mUserArray.get(i);
            if (tmpUser.accountNO.equals(accountNO) && tmpUser.homeNO.equals(homeNO) && tmpUser.loginType.equals(loginType))
            {
                setCurrentCid(tmpUser.cid);
                cid = tmpUser.cid;
                break;
            }
        }
        return cid;
    }

    /**
     * 根据当前的Cid获取当前的User
     *
     * @return
     */
    public PbUser getCurrentUser()
    {
        PbUser result = null;
        // The loop does not stop at a match, so with duplicate cids the last user in the list is
        // returned; the result is null when mCurrentCid matches no user.
        for (PbUser tmpUser : mUserArray)
        {
            if (tmpUser.cid == mCurrentCid)
            {
                result = tmpUser;
            }
        }
        return result;
    }

    /**
     * 根据cid 获取User
     *
     * @param cid
     * @return
     */
    public PbUser getUserByCid(int cid)
    {
        PbUser result = null;
        // As in getCurrentUser, the last matching user wins and null means no match.
        for (PbUser tmpUser : mUserArray)
        {
            if (tmpUser.cid == cid)
            {
                result = tmpUser;
            }
        }
        return result;
    }

    /**
     * 设置交易模块当前Cid
     *
     * @return
     */
    public void setCurrentCid(int cid)
    {
        mCurrentCid = cid;
    }

    /**
     * 获取交易模块当前Cid
     *
     * @return
     */
    public int getCurrentCid()
    {
        return mCurrentCid;
    }
    /**
     * 清除当前Cid
     *
     * @return
     */
    public void clearCurrentCid()
    {
        // 0 is also the value clearTradeConnectData leaves for no current account.
        setCurrentCid(0);
    }

    // 登录后启动计时器
    public void startTradeOnlineTimer(final int owner, final int recver, int minutes)
    {
        // 设置超时
        setOnlineTimeout(minutes);
        // 重置定时器
        stopTradeOnlineTimer();
        // The deadline is set before the timer is rebuilt. When minutes is 0 or less, a Timer
        // thread is still created but nothing is scheduled, and the deadline equals now, so
        // procReconnect will choose logout.
        mOnlineTimer = new Timer();
        // Delay and period are equal, but the task cancels itself on its first run, so it fires
        // once, for example 1,800,000 ms after the start for 30 minutes. The owner and recver
        // captured here are the ones later passed to WTLoginOut.
        if (mOnlineMinutes > 0) mOnlineTimer.schedule(new TimerTask()
        {
            public void run()
            {
                // Runs on the Timer's own thread. It logs out every account, flags that data must
                // be cleared, then posts 504 to the UI handler.
                cancel();
                // 只有一个计时器，所以需要清掉所有的资金account
                logoutAllAccount(owner, recver);
                // 更新标志位
                mNeedClearConnData = true;
                // 通知主界面
                if (mHandler != null)
                {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 504;
                    msg.sendToTarget();
                }
            }
        }, mOnlineMinutes * 60 * 1000, mOnlineMinutes * 60 * 1000);
        // 首次在线计时时也开始查询资金
        for (PbUser pbUser : mUserArray)
        {
            // Money polling starts for each account that is already logged in, and its timers
            // report to mTradeHandler with messages 505 and 506.
            Integer userCid = pbUser.cid;
            PbTradeData tradeData = mTradeDataMap.get(userCid);
            if (tradeData != null && tradeData.mTradeLoginFlag)
            {
                tradeData.startQueryMoney();
                tradeData.setHandler(mTradeHandler);
            }
        }
    }

    // 停止计时器
    public void stopTradeOnlineTimer()
    {
        if (mOnlineTimer != null)
        {
            // cancel drops any pending timeout task; clearing the field makes a later stop a
            // no-op.
            mOnlineTimer.cancel();
        }
        mOnlineTimer = null;
    }

    // 设置超时时间
    private void setOnlineTimeout(int minutes)
    {
        mOnlineMinutes = minutes;
        // The deadline lies minutes * 60 * 1000 ms ahead of now; for example, 5 minutes gives now
        // + 300,000.
        mOnlineDeadline = SystemClock.elapsedRealtime() + minutes * 60 * 1000;
    }

    /**
     * 重置在线计时
     */
    public void resetOnlineTime()
    {
        // Restarts with the same length and owner/recver 0, which pushes the deadline forward and
        // restarts money polling for logged-in accounts; order, subscription, inquiry and cancel
        // requests all call this.
        stopTradeOnlineTimer();
        startTradeOnlineTimer(0, 0, mOnlineMinutes);
    }

    // 注销全部资金账号
    public void logoutAllAccount(int owner, int recver)
    {
        // Accounts stay in mUserArray and mTradeDataMap; only their login flag and money polling
        // are cleared, and clearTradeConnectData is what drops the records. Nothing happens when
        // the trade service is absent.
        PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
        if (tradeService != null)
        {
            // 清掉所有已经登录的资金账号
            for (PbUser pbUser : mUserArray)
            {
                Integer userCid = pbUser.cid;
                tradeService.WTLoginOut(owner, recver, userCid);
                PbTradeData tradeData = mTradeDataMap.get(userCid);
                if (tradeData != null)
                {
                    tradeData.mTradeLoginFlag = false;
                    tradeData.stopQueryMoney();
                    tradeData.stopQueryMoneyTimeout();
                }
            }
        }
    }

    // 清掉所有记录资金帐号
    public void clearTradeConnectData()
    {
        // 清除当前帐号数组
        mUserArray.clear();
        // 清除所有的帐号数据
        mTradeDataMap.clear();
        // 清空当前的Cid
        mCurrentCid = 0;
    }

    // 清除历史资金记录信息
    public void clearHistoryConnData(int owner, int recver)
    {
        // Drops each account whose trade data is not logged in, after logging it out with the
        // service; logged-in accounts are kept.
        int loginCount = mUserArray.size();
        if (0 < loginCount)
        {
            PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
            for (int i = 0; i < mUserArray.size(); i++)
            {
                PbUser pbUser = mUserArray.get(i);
                if (!mTradeDataMap.get(pbUser.cid).mTradeLoginFlag)
                {
                    tradeService.WTLoginOut(owner, recver, pbUser.cid);
                    mTradeDataMap.remove(pbUser.cid);
                    mUserArray.remove(i);
                    // Steps back after a removal so that the element which slid into index i is
                    // checked. For [A off, B on], A is removed at i = 0, i becomes -1 and then 0
                    // again, and B is examined.
                    i--;
                }
            }
        }
    }

    // 检测所有同类登录账号，清除多余的
    public void checkLoginTypeAccounts(int owner, int recver, String loginType, int cid)
    {
        // With one account or none there is nothing to prune. Otherwise every account of the same
        // login type (ignoring case) whose cid differs from cid is logged out and removed from
        // both collections.
        if (1 < mUserArray.size())
        {
            PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
            for (int i = 0; i < mUserArray.size(); i++)
            {
                PbUser pbUser = mUserArray.get(i);
                if (pbUser.loginType.equalsIgnoreCase(loginType) && pbUser.cid != cid)
                {
                    tradeService.WTLoginOut(owner, recver, pbUser.cid);
                    mTradeDataMap.remove(pbUser.cid);
                    mUserArray.remove(i);
                    i--;
                }
            }
        }
    }

    // 检测当前资金线程是否有效
    public boolean checkCurrentUserValid()
    {
        // Valid means a current user exists, its trade data exists and its login flag is set; any
        // missing piece gives false.
        boolean ret = false;
        PbUser user = getCurrentUser();
        if (user != null && getCurrentTradeData() != null)
        {
            ret = getCurrentTradeData().mTradeLoginFlag;
        }
        return ret;
    }

    /**
     * 注销一个资金账号
     * @param loginCid
     */
    public void logoutAccount(Integer loginCid)
    {
        // Only the first matching user triggers a logout, sent with owner and recver 0. The
        // account keeps its place in both collections, with its login flag cleared and money
        // polling stopped.
        PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
        if (tradeService != null)
        {
            for (int i = 0; i < mUserArray.size(); i++)
            {
                PbUser pbUser = mUserArray.get(i);
                // Both reference equality and equals are tried, so a boxed cid matches loginCid by
                // value even when the two Integer objects differ.
                if (pbUser.cid == loginCid || (pbUser.cid != null && pbUser.cid.equals(loginCid)))
                {
                    tradeService.WTLoginOut(0, 0, loginCid);
                    mTradeDataMap.get(loginCid).mTradeLoginFlag = false;
                    mTradeDataMap.get(loginCid).stopQueryMoney();
                    mTradeDataMap.get(loginCid).stopQueryMoneyTimeout();
                    break;
                }
            }
        }
    }

    /**
     * 处理断线重连
     *
     * @param owner
     * @param recver
     */
    public void procReconnect(int owner, int recver)
    {
        // Before the deadline every account is asked to reconnect. After it, all accounts are
        // logged out and mNeedClearConnData is set. Because order requests reset the deadline,
        // recent activity widens the reconnect window.
        long timeNow = SystemClock.elapsedRealtime();
        if (timeNow < mOnlineDeadline)
        {
            // 连接并重连
            reconnectAllAccount(owner, recver);
        } else
        {
            // 断开全部资金服务连接
            logoutAllAccount(owner, recver);
            // 更新标志位
            mNeedClearConnData = true;
        }
    }

    /**
     * 重新连接全部资金账号
     */
    private void reconnectAllAccount(int owner, int recver)
    {
        // Sends a reconnect for every listed user, logged in or not; the return codes are not
        // looked at.
        PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
        for (PbUser pbUser : mUserArray)
        {
            tradeService.WTReconnect(owner, recver, pbUser.cid, null);
        }
    }

    /**
     * 断开重新连接对应服务
     *
     * @param owner
     * @param recver
     * @param tradeCid 当前选中的tradeCid
     * @return
     */
    public int reconnectConnect(int owner, int recver, int tradeCid)
    {
        // Returns whatever WTReconnect returns for this one cid.
        int ret = -1;
        PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
        ret = tradeService.WTReconnect(owner, recver, tradeCid, null);
        return ret;
    }


    /**
     * 列表查询请求
     *
     * @param functionNo
     * @param owner
     * @param recver
     * @return
     */
    public int Request_ListQuery(int functionNo, int owner, int recver, int tradeCid, String requestBody)
    {
        PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
        int requestID;
        // A negative tradeCid means the current account: its PbTradeData is found by mCurrentCid
        // and its cid is used. Most Request_ methods below repeat this fallback.
        if (tradeCid >= 0)
        {
            requestID = tradeService.WTRequest(owner, recver, tradeCid, functionNo, requestBody);
        } else
        {
            PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
            requestID = tradeService.WTRequest(owner, recver, tradeData.cid, functionNo, requestBody);
        }
        return requestID;
    }

    /**
     * 资金登录
     *
     * @param owner
     * @param recver
     * @param accostName
     * @param passWord
     * @param cookie1
     * @return
     */
    public int Request_Login(int owner, int recver, String accostName, String passWord, String cookie1, String cookie2, String json,
                             String loginType, String tchnoType, int socketHandle, String charseat)
    {
        PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
        // The strings become bytes in the platform default charset, and socketHandle and charseat
        // go to the service unchanged. The result is the service's request id.
        int requestID = tradeService.WTLogin(owner, recver,
                accostName.getBytes(), passWord.getBytes(), cookie1.getBytes(), cookie2.getBytes(), socketHandle, charseat);
        return requestID;
    }

    //批量登录
    public int Request_LoginOverBat(int owner, int recver, String strJson)
    {
        PbTradeRequestService tradeService = (PbTradeRequestService) mModuleObject.mModuleObj;
        // The service result is discarded; callers always get 1.
        tradeService.WTLoginOverBat(owner, recver, strJson);
        return 1;
    }

    /**
     * 解析交易推送数据
     *
     * @param jsonMessage
     * @param functionNO
     * @param requestID
     */
    public void parseJYPushData(JSONObject jsonMessage, int functionNO, long requestID, int cid)
    {
        //重新开始资金查询
        PbTradeData tradeData = mTradeDataMap.get(cid);
        // Any push for a logged-in account restarts its money polling, rebinds it to mTradeHandler
        // and cancels a pending query timeout, so the money cycle starts over after every push.
        if (tradeData != null)
        {
            if(tradeData.mTradeLoginFlag)
            {
                tradeData.startQueryMoney();
                tradeData.setHandler(mTradeHandler);
                tradeData.stopQueryMoneyTimeout();
            }
        }

        // 通用委托推送
        if (functionNO == 56004)
        {
            if (getCurrentTradeData(cid) != null)
            {
                if (jsonMessage != null)
                {
                    // Field 223 is read as an int. Types other than 5, 1 and 3 do nothing, and
                    // only accounts of login type "8" have their lists refreshed.
                    int tmpType = PbSTD.StringToInt(jsonMessage.getAsString("223"));
                    if (tmpType == 5)//持仓信息推送
                    {
                        PbUser tmpUser = getUserByCid(cid);
                        if (tmpUser.loginType.equals("8"))
                        {
                            getCurrentTradeData(cid).SetHoldStockWithModuleRe();
                        }
                    } else if (tmpType == 1)//委托信息推送
                    {
                        PbUser tmpUser = getUserByCid(cid);
                        if (tmpUser.loginType.equals("8"))
                        {
                            getCurrentTradeData(cid).SetDRWTWithModuleRe();
                        }
                    } else if (tmpType == 3)//成交信息推送
                    {
                        PbUser tmpUser = getUserByCid(cid);
                        if (tmpUser.loginType.equals("8"))
                        {
                            getCurrentTradeData(cid).SetDRWTWithModuleRe();
                            getCurrentTradeData(cid).SetDRCJWithModuleRe();
                        }
                    }
                }
            }
        } else if (functionNO == 56014)
        {
            // Pushes 56014, 56103, 56005 and 56006 refresh lists for type "8" accounts only:
            // holdings for the first two, holdings and orders for 56005, and holdings, orders and
            // deals for 56006.
            if (getCurrentTradeData(cid) != null)
            {
                PbUser tmpUser = getUserByCid(cid);
                if (tmpUser.loginType.equals("8"))
                {
                    getCurrentTradeData(cid).SetHoldStockWithModuleRe();
                }
            }
        } else if (functionNO == 56103)
        {
            if (getCurrentTradeData(cid) != null)
            {
                PbUser tmpUser = getUserByCid(cid);
                if (tmpUser.loginType.equals("8"))
                {
                    getCurrentTradeData(cid).SetHoldStockWithModuleRe();
                }
            }
        } else if (functionNO == 56005)
        {
            if (getCurrentTradeData(cid) != null)
            {
                PbUser tmpUser = getUserByCid(cid);
                if (tmpUser.loginType.equals("8"))
                {
                    getCurrentTradeData(cid).SetHoldStockWithModuleRe();
                    getCurrentTradeData(cid).SetDRWTWithModuleRe();
                }
            }
        } else if (functionNO == 56006)
        {
            if (getCurrentTradeData(cid) != null)
            {
                PbUser tmpUser = getUserByCid(cid);
                if (tmpUser.loginType.equals("8"))
                {
                    getCurrentTradeData(cid).SetHoldStockWithModuleRe();
                    getCurrentTradeData(cid).SetDRWTWithModuleRe();
                    getCurrentTradeData(cid).SetDRCJWithModuleRe();
                }
            }
        } else if (functionNO == 6018)//期权列表
        {
            if (getCurrentTradeData(cid) != null)
            {
                JSONObject json = null;
                PbTradeRequestService reqService = (PbTradeRequestService) mModuleObject.mModuleObj;
                // The body is pulled from the service into a local buffer. A return of 0 ends the
                // loop with the data in mRecvBuf, and a negative return abandons the push. A
                // positive return makes it retry with a fresh buffer twice that length; for
                // example, 700000 gives 1,400,000 bytes.
                int bufferSize = 500000;
                byte[] mRecvBuf = new byte[bufferSize];
                while (bufferSize != 0)
                {
                    int len = reqService.WTRequestRe(cid, functionNO, bufferSize, mRecvBuf);
                    if (len == 0)
                    {
                        break;
                    }
                    if (len < 0)
                    {
                        return;
                    }
                    bufferSize = 2 * len;
                    mRecvBuf = new byte[bufferSize];
                }
                try
                {
                    // A parse failure, or a result that is not a JSON object, is only printed, and
                    // SetOptionList then receives null.
                    json = (JSONObject) JSONValue.parse(mRecvBuf);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                getCurrentTradeData(cid).SetOptionList(json);
            }
        } else if (functionNO == 6040)//股东账户
        {
            // 股东账户推送不处理
        }
        else if (functionNO == 6012)//资金
        {
            if (getCurrentTradeData(cid) != null)
            {
                JSONObject json = null;
                PbTradeRequestService reqService = (PbTradeRequestService) mModuleObject.mModuleObj;
                // Uses the same buffer loop as the option list above, with WTQuMoneytRe; the
                // parsed object replaces the account's money data, or null does on a parse
                // failure.
                int bufferSize = 500000;
                byte[] mRecvBuf = new byte[bufferSize];
                while (bufferSize != 0)
                {
                    int len = reqService.WTQuMoneytRe(cid, bufferSize, mRecvBuf);
                    if (len == 0)
                    {
                        break;
                    }
                    if (len < 0)
                    {
                        return;
                    }
                    bufferSize = 2 * len;
                    mRecvBuf = new byte[bufferSize];
                }
                try
                {
                    json = (JSONObject) JSONValue.parse(mRecvBuf);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                getCurrentTradeData(cid).SetMoney(json);
            }
        }
    }

    /**
     * 解析交易数据
     *
     * @param jsonMessage
     * @param functionNO
     * @param requestID
     * @param owner
     * @param recver
     */
    public void parseJYData(JSONObject jsonMessage, int functionNO, long requestID,
                            int owner, int recver, int cid)
    {
        //重新开始资金查询
        PbTradeData tradeData = mTradeDataMap.get(cid);
        // As with pushes, every reply for a logged-in account restarts money polling and cancels
        // its timeout, even when the reply is then dropped for being null or lacking field 1.
        if (tradeData != null)
        {
            if(tradeData.mTradeLoginFlag)
            {
                tradeData.startQueryMoney();
                tradeData.setHandler(mTradeHandler);
                tradeData.stopQueryMoneyTimeout();
            }
        }
        if (jsonMessage == null)
        {
            return;
        }

        // Field 1 holds the result code, and replies without it are ignored. For the branches that
        // check cmdResult, a code of 0 or more counts as success.
        String tmpErrno = jsonMessage.getAsString("1");
        if (tmpErrno == null)
        {
            return;
        }

        long cmdResult = (long) PbSTD.StringToValue(tmpErrno);

        // Function numbers 0 and 1 only toggle mNeedRefresh: 0 clears it and 1 sets it.
        if (functionNO == 0)
        {
            mNeedRefresh = false;
        } else if (functionNO == 1)
        {
            mNeedRefresh = true;
        } else if (functionNO == 6011)
        {
            // After a successful 6011 reply, an account whose login type in the module's login
            // list is "6" gets a 6040 list query.
            if (cmdResult >= 0)
            {
                String tmpLoginType = getLoginTypeByCid(cid);
                if (!TextUtils.isEmpty(tmpLoginType) && tmpLoginType.equalsIgnoreCase("6"))
                {
                    Request_GDZH(owner, recver, cid);
                }
            }
        } else if (functionNO == 6012)// 资金查询
        {
            if (cmdResult >= 0)
            {
                // The lookup is by the reply's cid, not by the current account, so each reply
                // lands on the account that issued it.
                getCurrentTradeData(cid).SetMoney(jsonMessage);
            }
        } else if (functionNO == 6013)//当日成交查询
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetDRCJ(jsonMessage);
            }
        } else if (functionNO == 6014)//持仓查询
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetHoldStock(jsonMessage);
            }
        } else if (functionNO == 6019)//当日委托查询
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetDRWT(jsonMessage);
            }
        } else if (functionNO == 6052)//历史委托查询
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetLSWT(jsonMessage);
            }
        } else if (functionNO == 6053)//历史成交查询
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetLSCJ(jsonMessage);
            }
        } else if (functionNO == 56013 || functionNO == 56014 || functionNO == 56019)
        {
        } else if (functionNO == 56006)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetCJHB(jsonMessage);
            }
        } else if (functionNO == 6018) //期权列表
        {
            // Stored without checking cmdResult, unlike the other branches, and it also clears
            // mNeedRefresh.
            getCurrentTradeData(cid).SetOptionList(jsonMessage);
            mNeedRefresh = false;
        } else if (functionNO == 6200 || functionNO == 6201 || functionNO == 6202 || functionNO == 6203 || functionNO == 6205)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetYZZZ(jsonMessage);
            }
        } else if (functionNO == 6021)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetWT(jsonMessage);
            }
        } else if (functionNO == 6022 || functionNO == 6023)
        {
        } else if (functionNO == 6040)//股东账号
        {
            if (cmdResult >= 0)
            {
                // This is the only branch that checks for a missing trade data entry before
                // storing.
                PbTradeData tradeData1 = getCurrentTradeData(cid);
                if (tradeData1 != null)
                {
                    tradeData1.SetGDZH(jsonMessage);
                }

            }
        } else if (functionNO == 6044)//可买数量
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetKMSL(jsonMessage);
            }
        } else if (functionNO == 6100)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetXQWT(jsonMessage);
            }
        } else if (functionNO == 6102)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetKXQSL(jsonMessage);
            }
        } else if (functionNO == 6101)
        {
        } else if (functionNO == 6103)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetFJYWT(jsonMessage);
            }
        } else if (functionNO == 6107)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetXQZP(jsonMessage);
            }
        } else if (functionNO == 6108)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetXQLSZP(jsonMessage);
            }
        } else if (functionNO == 6106)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetBDCC(jsonMessage);
            }
        } else if (functionNO == 6104)
        {
            if (cmdResult >= 0)
            {
                // Field 252 picks the setter: "3" goes to SetBDKDJSL, "4" to SetBDKJDSL and any
                // other value falls back to SetBDKDJSL. A missing field stores nothing.
                // String.format("%c", '3') yields just "3".
                String tmpTypeCode = jsonMessage.getAsString("252");
                if (tmpTypeCode != null)
                {
                    if (tmpTypeCode.equals(String.format("%c", '3')))
                    {
                        getCurrentTradeData(cid).SetBDKDJSL(jsonMessage);
                    } else if (tmpTypeCode.equals(String.format("%c", '4')))
                    {
                        getCurrentTradeData(cid).SetBDKJDSL(jsonMessage);
                    } else
                    {
                        getCurrentTradeData(cid).SetBDKDJSL(jsonMessage);
                    }
                }
            }
        } else if (functionNO == 6105)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetWT(jsonMessage);
            }
        } else if (functionNO == 6403 || functionNO == 6404 || functionNO == 56002)
        {
        } else if (functionNO == 6093)
        {
            if (cmdResult >= 0)
            {
                getCurrentTradeData(cid).SetLSZJLS(jsonMessage);
            }
        }
    }

    /**
     * 委托请求基础接口
     * @return
     */
    public int Request_WT(int cid, int owner, int recver, String code, String market, char bs,
                          char wtlb, String amount, String price, String pinyin, String name,
                          int functionNO, char bdType)
    {
        // Passes '\0' for the four extra flags and no group string, so the long form writes field
        // 127 and its price rule depends only on bdType.
        return Request_WT(cid, owner, recver, code, market, bs, wtlb, amount,
                price, pinyin, name, functionNO, bdType,'\0','\0','\0','\0',null);
    }

    public int Request_WT(int cid, int owner, int recver, String code, String market, char bs,
                          char wtlb, String amount, String price, String pinyin, String name,
                          int functionNO, char bdType, char marketLevel,char sellType, char statusFlag, char delegateType, String groupString)
    {
        // Every order pushes the online deadline forward before anything is sent.
        int ret = -1;
        //重置定时器
        resetOnlineTime();
        JSONObject json = null;
        String requestBody = null;
        json = new JSONObject();
        json.put("52", pinyin);
        json.put("161", name);
        json.put("54", code);
        json.put("63", market);
        json.put("112", String.valueOf(bs));
        json.put("117", String.valueOf(wtlb));
        json.put("130", amount);
        json.put("125", String.valueOf(functionNO));

        // Field 127 (bdType) is written only when all four extra flags are '\0'; any set flag
        // leaves it out.
        if(marketLevel != '\0' || sellType != '\0'|| statusFlag != '\0'|| delegateType != '\0')
        {

        }else {
            json.put("127", String.valueOf(bdType));
        }

        boolean addPrice = false;

        // With bdType '0' and marketLevel '\0' or '2', the given price is always sent. Otherwise
        // the price is sent only if it parses to a number above 0, and "0", "abc" or null all
        // leave field 129 as an empty string. For example, with bdType '1', price "12.5" is sent
        // but "0" becomes "".
        if (bdType == '0' && (marketLevel == '\0' || marketLevel == '2'))
        {
            addPrice = true;
        } else
        {
            try
            {
                Double tmpPrice = Double.valueOf(Double.parseDouble(price));
                if (tmpPrice > 0)
                {
                    addPrice = true;
                }
            } catch (Exception e)
            {
                // 价格无法解析时不填价格
            }
        }

        // 价格
        if (!addPrice)
        {
            json.put("129", "");
        } else
        {
            json.put("129", price);
        }
        // Each extra flag gets its own field only when it is not '\0'.
        if (marketLevel != '\0')
        {
            json.put("40", String.valueOf(marketLevel));
        }
        if (sellType != '\0')
        {
            json.put("41", String.valueOf(sellType));
        }
        if (statusFlag != '\0')
        {
            json.put("42", String.valueOf(statusFlag));
        }
        if (delegateType != '\0')
        {
            json.put("495", String.valueOf(delegateType));
        }
        json.put("119", String.valueOf('1'));
        requestBody = json.toJSONString();
        PbLog.d("requestWT", requestBody);
        // When the trade service is missing nothing is sent and -1 is returned; otherwise the
        // service's return value is passed back.
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTEntrust(owner, recver, cid, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTEntrust(owner, recver, tradeData.cid, requestBody);
            }
        }
        return ret;
    }

    /**
     * 新股申购
     * @return
     */
    public int Request_XGSG(int cid, int owner, int recver, String code, String market, char bs,
                            char wtlb, String amount, String price, String pinyin, String name,
                            int functionNO, char bdType)
    {
        // Unlike Request_WT, the price and field 127 are always sent as given. The body goes
        // through the generic WTRequest with function 9117, and the caller's functionNO travels
        // inside field 125.
        int ret = -1;
        //重置定时器
        resetOnlineTime();
        JSONObject json = null;
        String requestBody = null;
        json = new JSONObject();
        json.put("52", pinyin);
        json.put("161", name);
        json.put("54", code);
        json.put("63", market);
        json.put("112", String.valueOf(bs));
        json.put("117", String.valueOf(wtlb));
        json.put("130", amount);
        // 价格
        json.put("129", price);
        json.put("125", String.valueOf(functionNO));
        json.put("127", String.valueOf(bdType));
        requestBody = json.toJSONString();
        PbLog.d("request_XGSG", requestBody);
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTRequest(owner, recver, cid, 9117, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTRequest(owner, recver, tradeData.cid, 9117, requestBody);
            }
        }
        return ret;
    }

    /**
     * 持仓查询
     * @return
     */
    public int Request_HoldStock(int cid, int owner, int recver, String code, String market)
    {
        int ret = -1;
        JSONObject json = new JSONObject();
        String requestBody = null;

        boolean findStock = false;
        // The filter is added only when both code and market are non-null; the bitwise & of the
        // two 0/1 flags does the same test as &&. Otherwise the body is {} and no instrument is
        // named.
        if (((code != null ? 1 : 0) & (market != null ? 1 : 0)) != 0)
        {
            findStock = true;
        }

        if (findStock)
        {
            json.put("54", code);
            json.put("63", market);
        }

        requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuStock(owner, recver, cid, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuStock(owner, recver, tradeData.cid, requestBody);
            }
        }
        return ret;

    }

    /**
     * 询价委托
     *
     * @return
     */
    public int Request_XunJia(int cid, int owner, int recver, String code, String market, String pinyin, String name)
    {
        // Uses the same cid fallback and timer reset as orders, but sends only the instrument
        // fields, under function 6075.
        int ret = -1;
        //重置定时器
        resetOnlineTime();
        JSONObject json = null;
        String requestBody = null;
        json = new JSONObject();
        json.put("52", pinyin);
        json.put("161", name);
        json.put("54", code);
        json.put("63", market);
        requestBody = json.toJSONString();
        PbLog.d("requestWT", requestBody);
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTRequest(owner, recver, cid, 6075, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTRequest(owner, recver, tradeData.cid, 6075, requestBody);
            }
        }
        return ret;
    }

    /**
     * 资金查询
     *
     * @param owner
     * @param recver
     * @return
     */
    public int Request_Money(int cid, int owner, int recver)
    {
        int ret = -1;
        JSONObject json = null;
        String requestBody = null;
        json = new JSONObject();
        // The body is always {"56":"0"}. mTradeHandler calls this method with owner and recver 0
        // when the money timer fires.
        json.put("56", "0");
        requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuMoney(owner, recver, cid, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuMoney(owner, recver, tradeData.cid, requestBody);
            }
        }
        return ret;
    }

    /**
     * 撤单基础接口
     * @return
     */
    public int Request_WTCD(int cid, int owner, int recver, String wth, String gddm,
                            String pinyin, String code, String market, String name,
                            String extra_161, String field_44)
    {
        // Fields 160 and 44 are left out when null; the other fields are always put, null values
        // included.
        int ret = -1;

        //重置定时器
        resetOnlineTime();

        JSONObject json = null;
        String requestBody = null;
        json = new JSONObject();
        json.put("65", wth);
        if (gddm != null)
        {
            json.put("160", gddm);
        }
        json.put("52", pinyin);
        json.put("54", code);
        json.put("161", name);
        json.put("162", extra_161);
        json.put("63", market);
        if (field_44 != null)
        {
            json.put("44", field_44);
        }

        requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTCancel(owner, recver, cid, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTCancel(owner, recver, tradeData.cid, requestBody);
            }
        }
        return ret;
    }

    public int Request_KMSL(int cid, int owner, int recver, String code, String market, char bs,
                            char wtlb, String price, String pinyin, String name, int hb,
                            char bdType, char ls, char credit, char optionFreeze, String groupString)
    {
        // Each flag character adds its field only when it is not '\0', groupString adds field 43
        // when non-null, and field 119 is always "1". The request goes out through WTQuStockBuy.
        int ret = -1;
        JSONObject json = null;
        String requestBody = null;
        json = new JSONObject();
        json.put("52", pinyin);
        json.put("161", name);
        json.put("54", code);
        json.put("63", market);
        json.put("112", String.valueOf(bs));
        json.put("117", String.valueOf(wtlb));// 委托类别
        json.put("129", price);// 价格
        json.put("125", String.valueOf(hb));
        if (ls != '\0')
        {
            json.put("40", String.valueOf(ls));
        }
        if (credit != '\0')
        {
            json.put("41", String.valueOf(credit));
        }
        if (optionFreeze != '\0')
        {
            json.put("42", String.valueOf(optionFreeze));
        }
        if (groupString != null)
        {
            json.put("43", groupString);
        }

        json.put("119", String.valueOf('1'));

        requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuStockBuy(owner, recver, cid, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuStockBuy(owner, recver, tradeData.cid, requestBody);
            }
        }
        return ret;
    }

    public int Request_BDSL(int cid, int owner, int recver, String code, String market, String value,
                            char credit, String pinyin, String name, int functionNO)
    {
        // Only a non-negative cid is sent; there is no fallback to the current account, so a
        // negative cid returns -1. credit is written as a one-character string in field 252.
        int ret = -1;
        JSONObject json = null;
        String requestBody = null;
        json = new JSONObject();
        json.put("52", pinyin);
        json.put("161", name);
        json.put("54", code);
        json.put("63", market);
        json.put("265", value);
        json.put("252", String.valueOf(credit));
        requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTRequest(owner, recver, cid, functionNO, requestBody);
            }
        }
        return ret;
    }

    public int Request_KMSL(int cid, int owner, int recver, String code, String market, char bs,
                            char wtlb, String price, String pinyin, String name, int hb,
                            char credit)
    {
        int ret = -1;
        JSONObject json = null;
        String requestBody = null;
        json = new JSONObject();
        json.put("52", pinyin);
        json.put("161", name);
        json.put("54", code);
        json.put("63", market);
        json.put("112", String.valueOf(bs));
        json.put("117", String.valueOf(wtlb));// 委托类别
        json.put("129", price);// 价格
        json.put("125", String.valueOf(hb));
        // Here field 127 is skipped when credit is the character '0', not '\0' as in the longer
        // overload, and no field 119 is added.
        if (credit != '0')
        {
            json.put("127", String.valueOf(credit));
        }

        requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuStockBuy(owner, recver, cid, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                ret = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuStockBuy(owner, recver, tradeData.cid, requestBody);
            }
        }
        return ret;
    }

    /**
     * 当日委托
     *
     * @param owner
     * @param recver
     * @return
     */
    public int Request_DRWT(int cid, int owner, int recver)
    {
        int result = -1;
        JSONObject json = new JSONObject();
        String requestBody = null;

        PbUser currentUser = getUserByCid(mCurrentCid);
        PbUser user = getUserByCid(cid);
        // If either the current account or the target cid has login type "8", no query is sent and
        // 0 is returned. For such accounts parseJYPushData refreshes orders through
        // SetDRWTWithModuleRe.
        if ((currentUser != null && currentUser.getLoginType().equalsIgnoreCase("8"))
                || (user != null && user.getLoginType().equalsIgnoreCase("8")))
        {
            result = 0;
        } else
        {
            requestBody = json.toJSONString();
            if (mModuleObject.mModuleObj != null)
            {
                if (cid >= 0)
                {
                    result = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuEntrust(owner, recver, cid, requestBody);
                } else
                {
                    PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                    result = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuEntrust(owner, recver, tradeData.cid, requestBody);
                }
            }
        }
        return result;
    }

    /**
     * 当日成交
     *
     * @param owner
     * @param recver
     * @return
     */
    public int Request_DRCJ(int cid, int owner, int recver)
    {
        int result = -1;
        JSONObject json = new JSONObject();
        String requestBody = null;
        // The body is always an empty JSON object.
        requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            if (cid >= 0)
            {
                result = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuBargain(owner, recver, cid, requestBody);
            } else
            {
                PbTradeData tradeData = getCurrentTradeData(mCurrentCid);
                result = ((PbTradeRequestService) mModuleObject.mModuleObj).WTQuBargain(owner, recver, tradeData.cid, requestBody);
            }
        }
        return result;
    }

    /**
     * 查询股东账户
     *
     * @param owner
     * @param recver
     */
    public void Request_GDZH(int owner, int recver, int cid)
    {
        // Goes through Request_ListQuery with function 6040 and an empty body; the 6040 branch of
        // parseJYData stores the reply.
        PbJYDataManager.getInstance().Request_ListQuery(6040, owner, recver, cid, "");
    }

    /**
     * 获取短信验证码
     *
     * @param owner
     * @param recver
     * @param phoneNum
     * @param accoutNum
     * @return RequestID を返す
     */
    public int Request_GetSMSVerifyCode(int owner, int recver, String phoneNum, String accoutNum)
    {
        JSONObject json = new JSONObject();
        json.put("281", phoneNum);
        json.put("67", accoutNum);
        String requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            // Keyed by the account number bytes rather than a cid, so no registered account is
            // needed; function 6403.
            return ((PbTradeRequestService) mModuleObject.mModuleObj).WTConnectWithFunction(owner, recver, accoutNum.getBytes(), requestBody, 6403);
        }
        return -1;
    }

    /**
     * 检验短信验证码
     *
     * @param owner
     * @param recver
     * @param phoneNum
     * @param verifyNum
     * @return RequestID を返す
     */
    public int Request_CheckSMSVerifyCode(int cid, int owner, int recver, String phoneNum, String verifyNum, int handle)
    {
        JSONObject json = new JSONObject();
        json.put("281", phoneNum);
        json.put("357", verifyNum);
        String requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null && cid >= 0)
        {
            // Needs a registered cid and the handle; a negative cid returns -1 without contacting
            // the service.
            return ((PbTradeRequestService) mModuleObject.mModuleObj).WTConnectedRequest(owner, recver, cid, 6404, requestBody, handle);
        }
        return -1;
    }

    /**
     * 检验短信验证码
     *
     * @param owner
     * @param recver
     * @param verifyNum
     * @param accoutNum
     * @return RequestID を返す
     */
    public int Request_CheckSMSVerifyCodeUp(int owner, int recver, String verifyNum, String accoutNum)
    {
        JSONObject json = new JSONObject();
        // Field 281 is sent empty. The account number goes both in the body and as the byte key,
        // with function 6405.
        json.put("281", "");
        json.put("357", verifyNum);
        json.put("67", accoutNum);
        String requestBody = json.toJSONString();
        if (mModuleObject.mModuleObj != null)
        {
            return ((PbTradeRequestService) mModuleObject.mModuleObj).WTConnectWithFunction(owner, recver, accoutNum.getBytes(), requestBody, 6405);
        }
        return -1;
    }

    /**
     *
     * @param loginCid  当前活跃的帐号Cid
     * @return
     */
    public String getLoginTypeByCid(int loginCid)
    {
        // Reads the login type from the module's own login list, not from mUserArray. The list is
        // parsed as an object with an Accinfo array whose entries hold CID and LoginType. The
        // first matching CID wins, and the result is null when the list is empty or nothing
        // matches.
        String loginType = null;
        String cidArray = getLoginList();
        if (!TextUtils.isEmpty(cidArray))
        {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(cidArray);
            if (jsonObject != null)
            {
                JSONArray cidList = (JSONArray) jsonObject.get("Accinfo");
                if (cidList != null && cidList.size() > 0)
                {
                    for (int i = 0; i < cidList.size(); i++)
                    {
                        JSONObject tempJSONObject = (JSONObject) cidList.get(i);
                        int temp = tempJSONObject.getAsNumber("CID").intValue();
                        // CID is read as a Number and compared by its int value.
                        if (temp == loginCid)
                        {
                            loginType = tempJSONObject.getAsString("LoginType");
                            break;
                        }
                    }
                }
            }
        }
        return loginType;
    }


    public String getLoginList()
    {
        int nLength = 1024;
        String loginList = "";
        byte[] buff = new byte[nLength];
        // Starts with 1024 bytes. While the service returns a positive length, the buffer is
        // reallocated to that length plus one and fetched again. The loop ends on 0 or a negative
        // return and keeps the last buffer.
        nLength = ((PbTradeRequestService)mModuleObject.mModuleObj).WTGetLoginList(nLength, buff);
        // 返回值大于0时按返回长度重新分配内存再取一次
        while (nLength > 0)
        {
            buff = new byte[nLength + 1];
            nLength = ((PbTradeRequestService)mModuleObject.mModuleObj).WTGetLoginList(nLength + 1, buff);
        }
        if (buff != null && buff.length != 0)
        {
            // Trailing zero bytes are trimmed before decoding with the default charset. For
            // example, a 1025-byte buffer holding 900 bytes of text stops index at 899 and builds
            // a 900-byte string. If every byte is zero, index is clamped to 0 and the string keeps
            // the first byte alone.
            int index = buff.length - 1;
            while (index >= 0 && buff[index] == 0)
            {
                index--;
            }
            if (index < 0)
            {
                index = 0;
            }
            loginList = new String(buff, 0, index + 1);
        }
        return loginList;
    }
    /***********************持仓拆分所需要的一些接口*******************************/


    /**
     * 获取当前持仓,并重新请求当日委托、当日成交和持仓
     *
     * @return
     */
    public JSONObject getHoldStockForDivd(int owner, int recver)
    {
        // Returns the split holdings already stored, then sends queries for today's orders,
        // today's deals and all holdings of the current account; the returned object does not
        // include those answers.
        JSONObject json = null;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null)
        {
            json = tradeData.GetHoldStockForDivd(); // 现有持仓
            requestDRWT(owner, recver);
            requestDRCJ(owner, recver);
            requestHoldForDivdStock(owner, recver);
        }
        return json;
    }

    /**
     * cid -1 makes each of these helpers use the current account.
     */
    public void requestDRWT(int owner, int recver)
    {
        PbJYDataManager.getInstance().Request_DRWT(-1, owner, recver);
    }

    public void requestDRCJ(int owner, int recver)
    {
        PbJYDataManager.getInstance().Request_DRCJ(-1, owner, recver);
    }

    public void requestHoldForDivdStock(int owner,int recver)
    {
        PbJYDataManager.getInstance().Request_HoldStock(-1, owner, recver, null, null);
    }

    /**
     * 按照后置的规则处理本地持仓
     */
    public void detailHoldListWithDRCJ()
    {
        //持仓
        JSONObject jsonHoldStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        // 拷贝持仓,用于展示
        JSONObject jsonShowHoldStock = PbTradeData.deepCopy(jsonHoldStock);

        //当日成交,当日委托
        JSONObject jsonChengJiao = PbJYDataManager.getInstance().getCurrentTradeData().GetDRCJ();
        JSONObject jsonWeiTuo = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();

        // Works on the current account only. The display copy is stored only when today's deals
        // and orders are both loaded, the step list exists and the raw holdings list is non-empty;
        // otherwise setHoldStockForDivd is not called and the previous snapshot stays.
        if (jsonChengJiao == null || jsonWeiTuo == null)
        {
            return;
        }

        // Rows are edited in the deep copy so the raw holdings stay unchanged; the copy gains a
        // row for each split position.
        JSONArray shownHoldStockList = (JSONArray) jsonShowHoldStock.get("data");
        JSONArray shownHoldStockListSubWeiTuo = new JSONArray();
        // Step records give, for each code and market pair, a count in field 244 and a value in
        // field 245, which are looked up for each holding.
        JSONArray oldStepDealedList = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");
        if (oldStepDealedList != null)
        {
            //本地存储的已拍数据不为空
            if (oldStepDealedList.size() > 0)
            {
                shownHoldStockListSubWeiTuo.addAll(oldStepDealedList);
            }

            JSONArray holdStockList = (JSONArray) jsonHoldStock.get("data");

            if (holdStockList != null && holdStockList.size() > 0)
            {
                int holdStockListSize = holdStockList.size();
                JSONArray drcjList = (JSONArray) jsonChengJiao.get("data");
                if (drcjList != null && drcjList.size() > 0)
                {
                    int lostCount = 0;
                    float lostValue = 0;

                    // i为原持仓下标, j为展示持仓下标(拆分时会插入新条目)
                    for (int i = 0, j = 0; i < holdStockList.size() && j < shownHoldStockList.size(); i++, j++)
                    {
                        // i walks the raw holdings and j walks the display copy. When a row is
                        // split, j is bumped once more after the insert, so the loop's own j++
                        // lands on the copy of raw row i + 1.
                        JSONObject joHold = (JSONObject)holdStockList.get(i);
                        String code = joHold.getAsString("63");
                        String market = joHold.getAsString("54");
                        String name = joHold.getAsString("64");
                        String strBs = joHold.getAsString("112");
                        int iBs = 0;
                        if (strBs != null)
                        {
                            // Direction 0 counts as a buy for the frozen-quantity lookups below.
                            iBs = Integer.valueOf(strBs);
                        }
                        boolean isBuy = false;
                        if (iBs == 0)
                        {
                            isBuy = true;
                        }
                        int tmpMarket = PbTradeData
                                .GetHQMarketAndCodeFromTradeMarketAndCode(market,
                                        code, new StringBuffer(),
                                        new StringBuffer());
                        // Only markets for which isXHMarketSuppportJZ is true take part in the
                        // split; the other rows end with 1007 set to "0".
                        boolean canDivd = PbGlobalData.getInstance().isXHMarketSuppportJZ(tmpMarket);
                        int stepDealedListSize = oldStepDealedList.size();
                        lostCount = 0;
                        lostValue = 0;
                        // Values come from the first step record with the same code and market,
                        // ignoring case; both stay 0 when none matches.
                        if (stepDealedListSize > 0)
                        {
                            for (int k = 0; k < stepDealedListSize; k++)
                            {
                                JSONObject tempJSONObject = (JSONObject) oldStepDealedList.get(k);
                                String marketTemp = tempJSONObject.getAsString("54");
                                String codeTemp = tempJSONObject.getAsString("63");
                                if (codeTemp.equalsIgnoreCase(code) && marketTemp.equalsIgnoreCase(market))
                                {
                                    lostCount = PbSTD.StringToInt(tempJSONObject.getAsString("244"));
                                    lostValue = PbSTD.StringToValue(tempJSONObject.getAsString("245"));
                                    break;
                                }
                            }
                        }
                        // 当日同向买入的数量和金额
                        float drMoney = 0;
                        int drVol = 0;
                        if (canDivd)
                        {
                            float drSellMoney = 0;
                            int drSellVol = 0;
                            // Sums today's deals for this code. Deals in the same direction with
                            // type '0' add to the buy totals, and deals in the opposite direction
                            // with type '2' add to the sell totals. Deals are matched on code
                            // only, not market.
                            for (int k = 0; k < drcjList.size(); k++)
                            {
                                JSONObject joDrcj = (JSONObject)drcjList.get(k);
                                String codeDcrj = joDrcj.getAsString("63");
                                // 股东代码
                                String marketDrcj = joDrcj.getAsString("54");
                                // 委托类别
                                char entrust_type = ' ';
                                String entrust_typeStr = joDrcj.getAsString("117");
                                if (entrust_typeStr != null)
                                {
                                    entrust_type = entrust_typeStr.charAt(0);
                                }
                                String entrust_stateStr = joDrcj.getAsString("112");
                                int iDrcjBS = 0;
                                if (entrust_stateStr != null)
                                {
                                    iDrcjBS = Integer.valueOf(String.valueOf(entrust_stateStr.charAt(0)));
                                }
                                int iCjl = Integer.valueOf(joDrcj.getAsString("113"));

                                if (codeDcrj.equalsIgnoreCase(code))
                                {
                                    // 成交价格
                                    float fCjjg = PbSTD.StringToValue(joDrcj.getAsString("114"));
                                    if (iBs == iDrcjBS)
                                    {
                                        if (entrust_type == '0')
                                        {
                                            drMoney += fCjjg * iCjl;
                                            drVol += iCjl;
                                        }
                                    } else
                                    {
                                        if (entrust_type == '2')
                                        {
                                            drSellMoney += fCjjg * iCjl;
                                            drSellVol += iCjl;
                                        }
                                    }
                                }
                            }
                            // Sells are netted off only when they do not exceed the buys. For
                            // example, buys of 300 at 10 (3000) and sells of 100 at 11 (1100)
                            // leave drVol 200 and drMoney 1900; with 400 sold instead, drVol stays
                            // 300 and drMoney 3000.
                            if (drVol >= drSellVol)
                            {
                                drVol -= drSellVol;
                                drMoney -= drSellMoney;
                            }
                        }

                        if (drVol > 0 && canDivd)
                        {
                            int iCanSellAll = Integer.valueOf(joHold.getAsString("135"));
                            // When the whole holding is no more than today's volume, the row keeps
                            // its values and is marked 1007 "1".
                            if(iCanSellAll <= drVol)
                            {
                                joHold = (JSONObject) shownHoldStockList.get(j);
                                joHold.put("1007", "1");
                                joHold.put("244",String.valueOf(lostCount));
                            }else
                            {
                                // Otherwise the holding is split. For example, 1000 held at cost
                                // 10 with drVol 200 and drMoney 1900 gives remainVol 800,
                                // remainMoney 10000 - 1900 = 8100, remainPrice 10.125 and drPrice
                                // 9.5.
                                int remainVol = iCanSellAll - drVol;
                                float remainMoney = PbSTD.StringToValue(joHold.getAsString("136")) * iCanSellAll - drMoney;
                                float drPrice = drMoney / drVol;
                                float remainPrice = remainMoney / remainVol;

                                // The sellable amounts subtract GetDJSL from the older part and
                                // GetJCDJSL from today's part, each clamped at 0.
                                int avalibleSellAll = remainVol - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(code, market, isBuy, 0);
                                if(avalibleSellAll < 0)
                                {
                                    avalibleSellAll = 0;
                                }

                                int avalibleSell = drVol - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(code, market, isBuy, 0);
                                if (avalibleSell < 0)
                                {
                                    avalibleSell = 0;
                                }

                                // 价格保留的小数位数与已拍数据的价格一致
                                String strLostValue = String.valueOf(lostValue);
                                // The number of decimals comes from the float's string form. A
                                // step value of 0.001 prints "0.001" and gives 3 places, so the
                                // pattern becomes "%.3f"; with no step record lostValue is 0,
                                // prints "0.0" and gives one place.
                                int dotIndex = strLostValue.indexOf(".");
                                int decimalCount = 0;
                                if (dotIndex > 0 && dotIndex < strLostValue.length() - 1)
                                {
                                    decimalCount = strLostValue.substring(dotIndex + 1).length();
                                }
                                String formatPrice = String.format("%%.%df", decimalCount);
                                String calPrice = String.format(formatPrice, remainPrice);

                                // The existing display row keeps the older part: its volume,
                                // sellable count and cost are replaced, and it is marked 1007 "2".
                                joHold = (JSONObject) shownHoldStockList.get(j);
                                joHold.put("135",String.valueOf(remainVol));
                                joHold.put("137",String.valueOf(avalibleSellAll));
                                joHold.put("136",calPrice);
                                joHold.put("1007", "2");
                                joHold.put("244",String.valueOf(lostCount));

                                //拆出当日买入的一条持仓
                                joHold = new JSONObject();
                                // Today's part is inserted right after it as a new row with 1007
                                // "1" and field 141 "0", carrying the same code, name, market and
                                // direction.
                                j++;
                                shownHoldStockList.add(j, joHold);

                                joHold.put("63", code);
                                joHold.put("64", name);
                                joHold.put("54", market);
                                joHold.put("141", "0");
                                joHold.put("136", String.format(formatPrice, drPrice));//成本价
                                joHold.put("137", String.valueOf(avalibleSell));           //可卖数量
                                joHold.put("112", String.valueOf(iBs));             //持仓方向
                                joHold.put("135", String.valueOf(drVol));
                                joHold.put("244",String.valueOf(lostCount));
                                joHold.put("1007", "1");
                            }
                        } else
                        {
                            // No split: the row keeps its values and gets only the step count and
                            // 1007 "0".
                            joHold = (JSONObject) shownHoldStockList.get(j);
                            joHold.getAsString("137");
                            joHold.put("244",String.valueOf(lostCount));
                            joHold.put("1007", "0");
                        }
                    }
                    // fillSellStatus recomputes placeholder sellable counts before the copy is
                    // stored as the split holdings.
                    fillSellStatus(jsonShowHoldStock);
                    PbJYDataManager.getInstance().getCurrentTradeData().setHoldStockForDivd(jsonShowHoldStock);
                } else {
                    // With no deals today no row is split. Each display row is marked 1007 "2"
                    // when its market supports splitting and "0" otherwise, and it gets the step
                    // count only when the step list is non-empty.
                    int lostCount2 = 0;
                    float lostValue2 = 0;

                    for (int i=0; i<shownHoldStockList.size();i++)
                    {
                        JSONObject joHold = (JSONObject) shownHoldStockList.get(i);
                        String code = joHold.getAsString("63");
                        String market = joHold.getAsString("54");
                        int tmpMarket = PbTradeData
                                .GetHQMarketAndCodeFromTradeMarketAndCode(market,
                                        code, new StringBuffer(),
                                        new StringBuffer());
                        boolean canDivd = PbGlobalData.getInstance().isXHMarketSuppportJZ(tmpMarket);

                        if(!canDivd){
                            joHold.put("1007", "0");
                        }else{
                            joHold.put("1007", "2");
                        }
                        int stepDealedListSize = oldStepDealedList.size();
                        lostCount2 = 0;
                        lostValue2 = 0;
                        if (stepDealedListSize > 0)
                        {
                            for (int k = 0; k < stepDealedListSize; k++) {
                                JSONObject tempJSONObject = (JSONObject) oldStepDealedList.get(k);
                                String marketTemp = tempJSONObject.getAsString("54");
                                String codeTemp = tempJSONObject.getAsString("63");
                                if (codeTemp.equalsIgnoreCase(code) && marketTemp.equalsIgnoreCase(market)) {
                                    lostCount2 = PbSTD.StringToInt(tempJSONObject.getAsString("244"));
                                    lostValue2 = PbSTD.StringToValue(tempJSONObject.getAsString("245"));
                                    break;
                                }
                            }
                            joHold.put("244", String.valueOf(lostCount2));
                        }
                    }
                    fillSellStatus(jsonShowHoldStock);
                    PbJYDataManager.getInstance().getCurrentTradeData().setHoldStockForDivd(jsonShowHoldStock);
                }
            }
        }
    }

    /**
     * 填充可卖数字段
     * @param json
     */
    private void fillSellStatus(JSONObject json) {
        // For each row the status comes from field 503 when present, else from field 1007, parsed
        // as an int; a row with neither gets 2. Rows in markets without split support keep status
        // 0 whatever their fields say.
        JSONArray holdStockList = (JSONArray) json.get("data");
        for (int i=0; i<holdStockList.size();i++) {
            JSONObject joHold;
            joHold = (JSONObject) holdStockList.get(i);
            boolean isBuy = false;
            String code = joHold.getAsString("63");
            String market = joHold.getAsString("54");
            String calPrice =  joHold.getAsString("137");
            // Direction is parsed as a number here; 0 marks a buy for the frozen lookups.
            float iBs  = PbSTD.StringToValue(joHold.getAsString("112"));
            if (iBs == 0) {
                isBuy = true;
            }
            int marketType=PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market,
                    code, new StringBuffer(),
                    new StringBuffer());
            boolean canDivd= PbGlobalData.getInstance().isXHMarketSuppportJZ(marketType);
            int sellStatus = 0;
            if(canDivd){
                String marketSellStatus = null;
                if(joHold.getAsString("503") != null){
                    marketSellStatus = joHold.getAsString("503");
                    if( marketSellStatus != null){
                        sellStatus = Integer.valueOf(marketSellStatus);
                    }else{
                        sellStatus = 2;
                    }
                }else{
                    marketSellStatus = joHold.getAsString("1007");
                    if( marketSellStatus != null){
                        sellStatus = Integer.valueOf(marketSellStatus);
                    }else{
                        sellStatus = 2;
                    }
                }
                if(sellStatus == 2){
                    canDivd =true;
                }else if(sellStatus == 1){
                    canDivd = true;
                }else if(sellStatus == 0){
                    canDivd = false;
                }
            }else{
                canDivd =false;
            }
            if(calPrice != null){
                // 可卖数量为-99999999时重新计算
                if (calPrice.equalsIgnoreCase("-99999999")) {
                    // Only a field 137 of exactly "-99999999" is recomputed. Status 2 subtracts
                    // GetDJSL from the volume in field 135, and any other status subtracts
                    // GetJCDJSL, with the result clamped at 0. For example, 500 held with 200
                    // frozen gives "300".
                    int holdCount = Integer.valueOf(joHold.getAsString("135"));
                    if(sellStatus ==2){
                        int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL
                                (code,market,isBuy,0);
                        holdCount = holdCount - djsl;
                        if(holdCount<0){
                            holdCount = 0;
                        }
                    }else{
                        int djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL
                                (code,market,isBuy,0);
                        holdCount = holdCount - djsl;
                        if(holdCount<0){
                            holdCount = 0;
                        }
                    }
                    String holdCountstr = PbSTD.IntToString(holdCount);
                    joHold.put("137",holdCountstr);
                }
            }
        }
    }
}
