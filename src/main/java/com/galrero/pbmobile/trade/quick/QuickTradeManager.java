/*
 * Singleton that routes quick-trade entry points from quote screens. Each open method derives a
 * login type from the stock record, looks up that type's cids and trade data, and acts at once
 * when that account is logged in. Otherwise it launches PbTradeLoginActivity, whose completion
 * calls resumeTrade. resumeTrade reads the fields the open methods left behind (loginType,
 * jumpType, pending, pageId, the stock record) to decide which page or dialog to open, so these
 * fields carry state across the login round trip. The class also caches request items by request
 * number and exposes pendingRecords, which OrderRetryManager's polling loop iterates and removes
 * from on another thread.
 */
package com.galrero.pbmobile.trade.quick;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.customui.StockOrderDialog;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.stockdetail.EntrustNum;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.format.MarketTypeUtil;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 快速交易：检查交易登录状态，已登录则打开交易窗口或页面，否则先跳转登录
 */
public class QuickTradeManager {
    /**
     * Passed to the dialog's setBuy and as the "mmlb" extra; set by the online open methods.
     */
    private boolean mmlb = true;
    private String loginType = "";
    private PbTradeData currentTrade = null;
    private PbStockRecord stockRecord;
    private int position;
    private static QuickTradeManager instance;
    private StockOrderDialog tradeDialog;
    /**
     * Set by openTrade and cleared only by showQuickLoginDialog; while set, resumeTrade skips
     * onLoginTypeReady.
     */
    private boolean pending = false;
    private DialogInterface.OnDismissListener dismissListener;

    private int currentCid = -1;
    private ArrayList<Integer> cidList = new ArrayList<>();
    private ArrayList<PbRequestItem> requestItems = new ArrayList<>();//缓存交易请求
    /**
     * Copy-on-write so that OrderRetryManager's loop can iterate a snapshot while records are
     * removed or added concurrently.
     */
    public List<EntrustNum> pendingRecords = new CopyOnWriteArrayList<>();

    private QuickTradeManager() {

    }

    public static final synchronized QuickTradeManager getInstance() {
        if (instance == null) {
            instance = new QuickTradeManager();
        }
        return instance;
    }

    /**
     * Linear scan for the first item with a matching mReqNo.
     */
    public boolean hasRequest(int reqNo) {
        boolean has = false;
        for (int i = 0; i < requestItems.size(); i++) {
            if (reqNo == requestItems.get(i).mReqNo) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Removes and returns the first item with a matching mReqNo, or returns null when none
     * matches; with duplicates, later ones stay cached.
     */
    public PbRequestItem takeRequest(int reqNo) {
        int ind = -1;
        for (int i = 0; i < requestItems.size(); i++) {
            if (reqNo == requestItems.get(i).mReqNo) {
                ind = i;
                break;
            }
        }
        PbRequestItem item = null;
        if (ind >= 0) {
            item = requestItems.get(ind);
            requestItems.remove(ind);
        }
        return item;
    }

    public void addRequest(PbRequestItem requestItem) {
        requestItems.add(requestItem);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Uses the non-online cid list and its first cid. If stockRecord is null, loginType keeps the
     * value from the previous call. A logged-in account gets the quick-login dialog; otherwise
     * pending stays true after login.
     */
    public void openTrade(PbStockRecord stockRecord, int position) {
        this.position = position;
        this.stockRecord = stockRecord;
        pending = true;
        if (this.stockRecord != null) {
            loginType = MarketTypeUtil.getLoginType(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
        }
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(loginType);
        cidList.clear();
        cidList.addAll(cidArray);
        currentTrade = null;
        if (cidList != null && cidList.size() > 0) {
            int cid = cidList.get(0);
            currentTrade = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        }
        if (currentTrade != null && currentTrade.mTradeLoginFlag) {
            showQuickLoginDialog();
        } else {
            startLoginActivity();
        }
    }

    private boolean isBuy;
    private int marketId;
    private String code;
    private int h5JumpId;
    private int conditionId;
    public int jumpType;//登录后待打开的页面：1- openTradeWithParams  2- openTradePage

    /**
     * jumpType 1 marks this request for resumeTrade; it is reset to 0 only when the page actually
     * opens.
     */
    public void openTradeWithParams(Context context, PbStockRecord stockRecord, boolean isBuy, int marketId, String code, int h5JumpId, int conditionId) {
        this.isBuy = isBuy;
        this.marketId = marketId;
        this.code = code;
        this.h5JumpId = h5JumpId;
        this.conditionId = conditionId;
        jumpType = 1;

        this.stockRecord = stockRecord;
        // Falls back to login type "8" when marketId is 0, the code is empty, or no login type is
        // derived; the derived type comes from stockRecord, not from the marketId argument.
        if (this.marketId == 0 || this.code == null || this.code.isEmpty()) {
            loginType = "8";
        } else {
            loginType = MarketTypeUtil.getLoginType(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
            if (TextUtils.isEmpty(loginType)) {
                loginType = "8";
            }
        }
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(loginType);
        cidList.clear();
        cidList.addAll(cidArray);
        // When no cid is found, currentTrade stays cleared.
        currentTrade = null;
        if (cidList != null && cidList.size() > 0) {
            currentCid = cidArray.get(0);
            currentTrade = PbJYDataManager.getInstance().getCurrentTradeData(currentCid);
        }

        if (currentTrade != null && currentTrade.mTradeLoginFlag) {
            jumpType = 0;
            PbYTZUtils.openConditionPage(context, this.isBuy, this.marketId, this.code, this.h5JumpId, this.conditionId);
        } else {
            startLoginActivity();
        }
    }

    /**
     * Same flow as openTradeWithParams with jumpType 2; after login, resumeTrade reopens the list
     * with mode 0, not the mode passed here.
     */
    public void openTradePage(Context context, PbStockRecord stockRecord, int mode) {
        jumpType = 2;
        this.stockRecord = stockRecord;
        if (this.stockRecord == null || this.stockRecord.MarketID == 0 || this.stockRecord.ContractID == null || this.stockRecord.ContractID.isEmpty()) {
            loginType = "8";
        } else {
            loginType = MarketTypeUtil.getLoginType(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
            if (TextUtils.isEmpty(loginType)) {
                loginType = "8";
            }
        }
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType(loginType);
        cidList.clear();
        cidList.addAll(cidArray);
        currentTrade = null;
        if (cidList != null && cidList.size() > 0) {
            currentCid = cidArray.get(0);
            currentTrade = PbJYDataManager.getInstance().getCurrentTradeData(currentCid);
        }

        if (currentTrade != null && currentTrade.mTradeLoginFlag) {
            jumpType = 0;
            PbYTZUtils.openConditionListPage(context, mode);
        } else {
            startLoginActivity();
        }
    }

    /**
     * A null stockRecord makes the whole call a no-op. It uses the online cid list and its last
     * cid, and resets the online time and current cid before showing the dialog.
     */
    public void openOnlineTrade(boolean mmlb, PbStockRecord stockRecord, int position) {
        if (stockRecord != null) {
            this.mmlb = mmlb;
            this.stockRecord = stockRecord;
            this.position = position;
            loginType = MarketTypeUtil.getLoginType(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
            ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
            cidList.clear();
            cidList.addAll(cidArray);
            currentTrade = null;
            if (cidList != null && cidList.size() > 0) {
                int cid = cidList.get(cidList.size() - 1);
                currentTrade = PbJYDataManager.getInstance().getCurrentTradeData(cid);
            }

            //交易当前状态已登入
            if (null != currentTrade && currentTrade.mTradeLoginFlag == true) {
                PbJYDataManager.getInstance().resetOnlineTime();
                PbJYDataManager.getInstance().setCurrentCid(currentTrade.cid);
                showTradeDialog();
            } else {
                startLoginActivity();
            }
        }
    }

    private int pageId;

    public void openOnlineTradePage(boolean mmlb, PbStockRecord stockRecord, int pageId) {
        if (stockRecord != null) {
            this.mmlb = mmlb;
            this.stockRecord = stockRecord;
            this.pageId = pageId;
            loginType = MarketTypeUtil.getLoginType(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
            ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
            cidList.clear();
            cidList.addAll(cidArray);
            currentTrade = null;
            if (cidList != null && cidList.size() > 0) {
                int cid;
                // For login type "0", when the current user's login type is "0" or "5", the
                // current trade data is used directly instead of the last online cid's.
                if (loginType.equals("0"))
                {
                    PbUser user = PbJYDataManager.getInstance().getCurrentUser();
                    if (user != null && (user.getLoginType().equals("0") || user.getLoginType().equals("5"))) {
                        currentTrade = PbJYDataManager.getInstance().getCurrentTradeData();
                    } else {
                        cid = cidList.get(cidList.size() - 1);
                        currentTrade = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                    }
                } else {
                    cid = cidList.get(cidList.size() - 1);
                    currentTrade = PbJYDataManager.getInstance().getCurrentTradeData(cid);
                }
            }

            //交易当前状态已登入
            if (null != currentTrade && currentTrade.mTradeLoginFlag == true) {
                PbJYDataManager.getInstance().resetOnlineTime();
                PbJYDataManager.getInstance().setCurrentCid(currentTrade.cid);
                jumpToHqDetail();
            } else {
                startLoginActivity();
            }
        }
    }

    /**
     * Unlike the open methods, this does not clear currentTrade, so with no online cid the earlier
     * trade data is re-checked. Priority: jumpType 1, then 2, then, only when not pending,
     * onLoginTypeReady. Still not logged in means another login screen.
     */
    public void resumeTrade() {
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
        cidList.clear();
        cidList.addAll(cidArray);
        if (cidList != null && cidList.size() > 0) {
            int cid = cidList.get(cidList.size() - 1);
            currentTrade = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        }
        //交易当前状态已登入
        if (null != currentTrade && currentTrade.mTradeLoginFlag == true) {
            PbJYDataManager.getInstance().resetOnlineTime();
            PbJYDataManager.getInstance().setCurrentCid(currentTrade.cid);
            if (jumpType == 1) {
                jumpType = 0;
                PbYTZUtils.openConditionPage(ActivityStack.getInstance().getTopActivity(), isBuy, marketId, code, h5JumpId, conditionId);
            } else if (jumpType == 2) {
                jumpType = 0;
                PbYTZUtils.openConditionListPage(ActivityStack.getInstance().getTopActivity(), 0);
            } else if (!pending) {
                onLoginTypeReady(loginType);
            }
        } else {
            startLoginActivity();
        }
    }

    /**
     * Does nothing when there is no top activity; the extras carry loginType to
     * PbTradeLoginActivity.
     */
    private void startLoginActivity() {
        Intent in = new Intent();
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            in.putExtra("USE_LOGINTYPE", true);
            in.putExtra("LOGINTYPE", loginType);
            in.setClass(activity, PbTradeLoginActivity.class);
            activity.startActivity(in);
        }
    }

    private void onLoginTypeReady(String mLoginType) {
        // A positive pageId, left by openOnlineTradePage, wins over the dialog; jumpToHqDetail
        // resets it to 0.
        if (pageId > 0) {
            jumpToHqDetail();
        } else {
            showTradeDialog();
        }
    }

    /**
     * Futures get the futures form; options, gold and spot get the derivative form; A-share stock
     * only triggers the dividend-hold query here. Other markets reach no show call.
     */
    private void showTradeDialog() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        tradeDialog = new StockOrderDialog(topActivity);
        tradeDialog.setDismissListener(dismissListener);
        tradeDialog.setUiRefresh(false).setStockRecord(stockRecord).setTradeData(currentTrade).setMarketType(loginType).setBuy(mmlb).setModuleIds(position);
        if (MarketTypeUtil.isFuturesMarket(stockRecord.MarketID)) {
            tradeDialog.showFuturesTrade();
        } else if (MarketTypeUtil.isOptionMarket(stockRecord.MarketID, stockRecord.GroupFlag) || MarketTypeUtil.isGoldMarket(stockRecord.MarketID, stockRecord.GroupFlag)
                || MarketTypeUtil.isSpotMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
            tradeDialog.showDerivativeTrade();
        } else if (MarketTypeUtil.isStockMarket(stockRecord.MarketID, stockRecord.GroupFlag) && MarketTypeUtil.isAStockMarket(stockRecord.MarketID, stockRecord.GroupFlag)) {
            queryDividendHold();
        }
    }

    /**
     * 主动查询分红配股持仓
     */
    private void queryDividendHold() {
        // position is passed as both arguments.
        PbJYDataManager.getInstance().getHoldStockForDivd(position, position);
    }

    public void refreshHoldList() {
        // Rebuilds the hold list with DRCJ data first, so the dialog refreshes from updated
        // holdings.
        PbJYDataManager.getInstance().detailHoldListWithDRCJ();
        if (tradeDialog != null)
            tradeDialog.refreshHoldList();
    }


    private void jumpToHqDetail() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        Intent in = new Intent();
        in.putExtra("IsFromHQDetail", true);
        in.putExtra("mmlb", mmlb);
        in.putExtra("pageId", pageId);
        // Market and contract come from HQRecord, so stockRecord.HQRecord must be set.
        in.putExtra("MarketID", stockRecord.HQRecord.MarketID);
        in.putExtra("ContractID", stockRecord.HQRecord.ContractID);
        PbUICommand uiCommand = new PbUICommand(pageId, activity, in, false);
        PbUIManager.getInstance().execUICommand(uiCommand);
        // Cleared so that a later onLoginTypeReady falls back to the trade dialog.
        pageId = 0;
    }


    private void showQuickLoginDialog() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        tradeDialog = new StockOrderDialog(topActivity);
        tradeDialog.setDismissListener(dismissListener);
        tradeDialog.setUiRefresh(false).setStockRecord(stockRecord).setTradeData(currentTrade).setMarketType(loginType).setModuleIds(position);

        tradeDialog.showQuickLogin();

        // Clearing pending lets later resumeTrade calls reach onLoginTypeReady.
        pending = false;
    }

    /**
     * This and the two queries below do nothing, or return false, until a dialog has been created.
     */
    public void setDialogCancelable(boolean b) {
        if (tradeDialog != null)
            tradeDialog.setDialogCancelable(b);
    }

    public boolean isDialogShowing() {
        if (tradeDialog != null)
            return tradeDialog.isDialogShowing();
        return false;
    }

    public boolean isDialogBusy() {
        if (tradeDialog != null)
            return tradeDialog.isDialogBusy();
        return false;
    }
}
