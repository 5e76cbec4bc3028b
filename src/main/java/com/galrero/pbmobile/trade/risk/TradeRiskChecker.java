/*
 * Runs a check on one trading connection id after login. startCheck schedules request 20001, and
 * the replies that arrive through handleTradeMessage drive a chain of dialogs whose texts come
 * from the trade config file. Depending on fields in the reply, the chain may show a tip, send a
 * confirm or refuse reply (20004), or force a logout. Most paths then send request 6406, whose
 * reply may show one more dialog before the check is deactivated. The active flag gates every
 * incoming message, and a 15-second timer started with each query deactivates the check if no
 * reply cancels it first.
 */
package com.galrero.pbmobile.trade.risk;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared instance holds the state of a single check, so startCheck overwrites any check
 * already in progress.
 */
public class TradeRiskChecker {
    private static TradeRiskChecker instance = null;
    private final int REQUESTID_QUERY_RISKINFO = 0;
    private final int REQUESTID_SEND_RISKNOTICE = 1;
    private final int REQUESTID_QUERY_IDEXPIRE = 2;
    private final int REQUESTNUM = 3;
    /**
     * 15000 ms, computed as 7500 * 2.
     */
    private final int TIMEOUT = 7500 * 2;
    private PbTradeRequestService tradeService = null;
    private Timer timeoutTimer;
    /**
     * Set to false while a timeout is pending and back to true when it is cancelled.
     */
    private boolean idle = true;
    /**
     * Page ids passed with every WTRequest; they are captured in recordPageIds shortly after
     * startCheck.
     */
    private int firstPageId;
    private int secondPageId;
    /**
     * Connection id under check. It is 0 after reset, and startCheck proceeds only for positive
     * values.
     */
    private int cid;
    /**
     * Request numbers returned by WTRequest, indexed by the REQUESTID_ constants.
     */
    private int[] requestIds;
    /**
     * Gate for handleTradeMessage. It is cleared on error codes, empty replies, timeout, forced
     * logout and at the end of the chain.
     */
    private boolean active;

    /**
     * Dialog texts, empty when the config lacks them; they are loaded once in the constructor.
     */
    private String riskNoLevelOrPastTip = "";
    private String riskLowLevelTip = "";
    private String riskLevelWillPastTip = "";
    private String riskNeedConfirmTip = "";

    /**
     * Lazily created. The constructor looks up the trade module and reads the tip texts, so config
     * changes made after first use are not seen.
     */
    public static TradeRiskChecker getInstance() {
        if (instance == null) {
            instance = new TradeRiskChecker();
        }

        return instance;
    }

    private TradeRiskChecker() {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
        // Every request goes through this service; the cast requires the module registered under
        // this name to be a PbTradeRequestService.
        tradeService = (PbTradeRequestService) moduleObject.mModuleObj;
        requestIds = new int[REQUESTNUM];
        loadRiskTips();
    }

    /**
     * Reads four keys from the Appropriate section of the trade config; a missing key gives the
     * default empty string.
     */
    private void loadRiskTips() {
        PbIniFile tradeIni = PbGlobalData.getInstance().getTradeCfgIni();
        riskNoLevelOrPastTip = tradeIni.ReadString("Appropriate", "RiskNoLevelOrPast", "");
        riskNoLevelOrPastTip = decodeNewlines(riskNoLevelOrPastTip);
        riskLowLevelTip = tradeIni.ReadString("Appropriate", "RiskLowLevel", "");
        riskLowLevelTip = decodeNewlines(riskLowLevelTip);
        riskLevelWillPastTip = tradeIni.ReadString("Appropriate", "RiskLevelWillPast", "");
        riskLevelWillPastTip = decodeNewlines(riskLevelWillPastTip);
        riskNeedConfirmTip = tradeIni.ReadString("Appropriate", "RiskNeedConfirm", "");
        riskNeedConfirmTip = decodeNewlines(riskNeedConfirmTip);
    }

    /**
     * Turns the two-character sequence backslash-n stored in the ini into a real newline, so
     * "Line1\nLine2" written literally in the file shows as two lines.
     */
    private String decodeNewlines(String text) {
        if (text.contains("\\n")) {
            return text.replace("\\n", "\n");
        }
        return text;
    }

    public void handleTradeMessage(Message msg) {

        // Replies arriving when no check is running, or after a timeout or the end of the chain,
        // are dropped.
        if (!active) {
            return;
        }

        Bundle bundle = msg.getData();
        if (bundle != null) {
            int moduleId = bundle.getInt("moduleId");
            int functionId = bundle.getInt("functionNO");
            bundle.getInt("requestNO");
            // This local cid is the reply's reservId and shadows the field. The login flag is
            // checked for the field's cid, while the user is looked up by the reply's cid.
            int cid = bundle.getInt("reservId");
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(this.cid);
            if (tradeData != null && tradeData.mTradeLoginFlag) {
                PbUser pbUser = PbJYDataManager.getInstance().getUserByCid(cid);

                switch (msg.what) {
                    case 1000:
                        // Only message 1000 from module 90002 is handled, and only for users whose
                        // login type is "0", "5" or "6".
                        if (moduleId == 90002) {
                            if (pbUser != null && ("0".equalsIgnoreCase(pbUser.getLoginType()) || "5".equalsIgnoreCase(pbUser.getLoginType()) || "6".equalsIgnoreCase(pbUser.getLoginType()))) {

                                JSONObject data = (JSONObject) bundle.getSerializable("jData");
                                if (data != null) {
                                    // Field "1" of the reply is read as an error code; a negative
                                    // value ends the check.
                                    int errorCode = PbSTD.StringToInt(data.getAsString("1"));
                                    // 20001 answers sendQueryRequest and 6406 answers
                                    // sendSecondQuery. Both cancel the timeout first, so it cannot
                                    // deactivate the check while a dialog waits for the user.
                                    if (functionId == 20001) {
                                        cancelTimeout();
                                        if (errorCode < 0) {
                                            setActive(false);
                                            return;
                                        }
                                        JSONArray contentData = (JSONArray) data.get("data");
                                        if (contentData == null || contentData.isEmpty()) {
                                            setActive(false);
                                            return;
                                        }
                                        // Only the first row of the reply data is used.
                                        handleRiskResult((JSONObject) contentData.get(0), cid);
                                    } else if (functionId == 6406) {
                                        cancelTimeout();
                                        if (errorCode < 0) {
                                            setActive(false);
                                            return;
                                        }
                                        JSONArray contentData = (JSONArray) data.get("data");
                                        if (contentData == null || contentData.isEmpty()) {
                                            setActive(false);
                                            return;
                                        }
                                        showIdExpiryWarning((JSONObject) contentData.get(0), cid);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resets the previous state first, so a second call abandons a check in progress. A cid of 0
     * or below leaves the checker inactive and sends nothing.
     */
    public void startCheck(int cid) {
        reset();
        this.cid = cid;
        if (this.cid > 0) {
            setActive(true);
            //延迟500毫秒后记录页面ID并发送风险查询请求
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on a new Timer thread 500 ms after startCheck.
                    recordPageIds();
                    sendQueryRequest();
                }
            }, 500);
        }
    }

    private void reset() {
        cid = 0;
        requestIds[REQUESTID_QUERY_RISKINFO] = 0;
        requestIds[REQUESTID_SEND_RISKNOTICE] = 0;
        requestIds[REQUESTID_QUERY_IDEXPIRE] = 0;
        active = false;
        idle = true;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    private void recordPageIds() {
        // Ids are recorded only while active; otherwise the values from an earlier check stay in
        // place.
        if (active) {
            this.firstPageId = PbUIManager.getInstance().getTopPageId();
            this.secondPageId = PbUIManager.getInstance().getTopPageId();
        }
    }

    private void sendQueryRequest() {
        // Request 20001 is sent with an empty body, its request number is stored and the 15 s
        // timeout is armed.
        requestIds[REQUESTID_QUERY_RISKINFO] = tradeService.WTRequest(firstPageId, secondPageId, cid, 20001, "");
        startTimeout();
    }

    private void sendConfirmReply(String onlineKey, String onlineValue, boolean confirm) {
        JSONObject jsonObject = new JSONObject();
        // Keys "937" and "938" send back the values from the 20001 reply, and "362" is "1" for
        // confirm or "0" for refuse.
        jsonObject.put("937", onlineKey);
        jsonObject.put("938", onlineValue);
        jsonObject.put("362", confirm ? "1" : "0");

        String contentString = jsonObject.toJSONString();
        // No timeout is armed here: the chain goes on from the dialog click through
        // showPastWarning, not from this reply.
        requestIds[REQUESTID_SEND_RISKNOTICE] = tradeService.WTRequest(firstPageId, secondPageId, cid, 20004, contentString);
    }

    private void sendSecondQuery() {
        // Every dialog path except the forced logout ends here, and the 6406 reply is passed to
        // showIdExpiryWarning.
        requestIds[REQUESTID_QUERY_IDEXPIRE] = tradeService.WTRequest(firstPageId, secondPageId, cid, 6406, "");
        startTimeout();
    }

    private void startTimeout() {
        // Any earlier timer is cancelled first, so at most one timeout is pending at a time.
        cancelTimeout();
        idle = false;
        timeoutTimer = new Timer();
        TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                //定时器超时停止检查
                cancelTimeout();
                // After this, a late reply is dropped by the active check in handleTradeMessage.
                setActive(false);
            }
        };
        timeoutTimer.schedule(timeoutTask, TIMEOUT);
    }

    private void cancelTimeout() {
        idle = true;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /**
     * When key "935" is 1, all risk dialogs are skipped and the second query is sent. Otherwise a
     * value of 1 or 3 under key "672" shows the no-level-or-past tip, and any other value goes to
     * showRiskConfirm.
     */
    private void handleRiskResult(final JSONObject findStr, final int cid) {
        final String needConfirm = findStr.getAsString("572");
        final String riskLevel = findStr.getAsString("672");//风险等级
        findStr.getAsString("937");
        findStr.getAsString("957");
        String sendNotice = findStr.getAsString("935");
        final String riskDate = findStr.getAsString("574");//风险评测时间

        // A missing or empty value for key "935" does not skip the risk dialogs.
        if (!TextUtils.isEmpty(sendNotice) && 1 == (int) PbSTD.StringToValue(sendNotice)) {
            sendSecondQuery();
        } else {
            // For example, level "3" shows the tip and always continues to the second query on
            // confirm; only level "1" together with key "572" equal to 1 logs out.
            if (1 == (int) PbSTD.StringToValue(riskLevel) || 3 == (int) PbSTD.StringToValue(riskLevel)) {
                String tip = riskNoLevelOrPastTip;
                // The key "574" value is formatted in only when the tip contains %s, so a tip
                // without a placeholder is shown unchanged.
                if (tip.contains("%s")) {
                    tip = String.format(riskNoLevelOrPastTip, riskDate);
                }
                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity());
                // The dialog cannot be cancelled or dismissed by touching outside, so the chain
                // continues only through the button.
                alertBuilder.builder().setMessage(tip).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (1 == (int) PbSTD.StringToValue(riskLevel)) {
                            if (!TextUtils.isEmpty(needConfirm) && 1 == (int) PbSTD.StringToValue(needConfirm)) {
                                //强制登出该帐户
                                forceLogout(cid);
                                setActive(false);
                            } else {
                                //选择确认按钮，继续请求
                                sendSecondQuery();
                            }
                        } else {
                            sendSecondQuery();
                        }
                    }
                }).show();
            } else {
                showRiskConfirm(findStr, cid);
            }
        }
    }

    /**
     * If cid is the current one and the top page passes isPageNoLoginRequired, the current session
     * is logged out and cleared, and the top screen is closed or page 802002 is opened. Otherwise
     * only the account for cid is logged out and removed.
     */
    private void forceLogout(int cid) {
        if (PbJYDataManager.getInstance().getCurrentCid() == cid && TradeLoginHandler.isPageNoLoginRequired(PbUIManager.getInstance().getTopPageId())) {
            //当前cid和需登出的cid一致，则强制登出
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            int currentCid = PbJYDataManager.getInstance().getCurrentCid();
            PbJYDataManager.getInstance().logoutAccount(currentCid);
            PbJYDataManager.getInstance().clearCurrentCid();
            PbGlobalData.getInstance().removeCid(currentCid);
            if (ActivityStack.getInstance().getTopActivity() instanceof PbTradeDetailActivity) {
                ActivityStack.getInstance().getTopActivity().finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("pageId", 802002);
                PbUICommand uiCommand = new PbUICommand(802002, ActivityStack.getInstance().getTopActivity(), intent, false);
                PbUIManager.getInstance().execUICommand(uiCommand);
            }
        } else {
            //不匹配的，则只是默默登出帐户即可
            PbJYDataManager.getInstance().logoutAccount(cid);
            PbGlobalData.getInstance().removeCid(cid);
        }
    }

    /**
     * When key "937" is 1, the need-confirm tip is shown. Otherwise, when key "572" is 1 or 2, the
     * low-level tip is shown; otherwise no dialog is shown here. Both dialogs send the 20004 reply
     * with the user's choice and then go on to showPastWarning.
     */
    private void showRiskConfirm(final JSONObject findStr, final int cid) {
        String needConfirm = findStr.getAsString("572");
        findStr.getAsString("672");
        final String onlineKey = findStr.getAsString("937");
        final String onlineValue = findStr.getAsString("938");
        findStr.getAsString("957");
        String riskDate = findStr.getAsString("574");//风险评测时间
        boolean isLowLevel = !TextUtils.isEmpty(needConfirm) && (1 == (int) PbSTD.StringToValue(needConfirm) || 2 == (int) PbSTD.StringToValue(needConfirm));
        // The same "937" value is both the trigger for the dialog and the key sent back in the
        // reply.
        boolean isNeedConfirm = !TextUtils.isEmpty(onlineKey) && 1 == (int) PbSTD.StringToValue(onlineKey);

        if (isNeedConfirm) {
            String tip = riskNeedConfirmTip;
            if (tip.contains("%s")) {
                tip = String.format(riskNeedConfirmTip, riskDate);
            }
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity());
            alertBuilder.builder().setMessage(tip).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择确认按钮，回复在线状态
                    sendConfirmReply(onlineKey, onlineValue, true);
                    showPastWarning(findStr, cid);
                }
            }).setNegativeButton("拒绝", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择拒绝按钮，回复在线状态
                    sendConfirmReply(onlineKey, onlineValue, false);
                    showPastWarning(findStr, cid);
                }
            }).show();
        } else {
            // The low-level tip is shown as configured, without date formatting.
            if (isLowLevel) {
                //风险等级过低告知
                String tip = riskLowLevelTip;
                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity());
                alertBuilder.builder().setMessage(tip).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择确认按钮，回复在线状态
                        sendConfirmReply(onlineKey, onlineValue, true);
                        showPastWarning(findStr, cid);
                    }
                }).setNegativeButton("拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择拒绝按钮，回复在线状态
                        sendConfirmReply(onlineKey, onlineValue, false);
                        showPastWarning(findStr, cid);
                    }
                }).show();
            } else {
                showPastWarning(findStr, cid);
            }
        }
    }

    /**
     * Risk level 2 shows the will-expire tip before the second query; any other or missing level
     * sends the query at once.
     */
    private void showPastWarning(final JSONObject findStr, final int cid) {
        String riskLevel = findStr.getAsString("672");//风险等级
        if (!TextUtils.isEmpty(riskLevel) && 2 == (int) PbSTD.StringToValue(riskLevel)) {
            String tip = riskLevelWillPastTip;
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity());
            alertBuilder.builder().setMessage(tip).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSecondQuery();
                }
            }).show();
        } else {
            sendSecondQuery();
        }
    }

    /**
     * Last step of the chain. Key "814" equal to 1 shows the text from key "481", or a fixed
     * fallback when that text is empty. The check ends either at once or when the dialog is
     * confirmed.
     */
    private void showIdExpiryWarning(JSONObject data, int cid) {
        String isExpire = data.getAsString("814");
        String expireStr = data.getAsString("481");
        if(TextUtils.isEmpty(expireStr)){
            expireStr = "身份证快到期";
        }
        if (!TextUtils.isEmpty(isExpire) && 1 == (int) PbSTD.StringToValue(isExpire)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(ActivityStack.getInstance().getTopActivity());
            builder.builder().setMessage(expireStr).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setActive(false);
                        }
                    }).show();
        } else {
            setActive(false);
        }
    }
}
