/*
 * Receives XG push text messages and turns each into either an in-app popup or a system
 * notification. onTextMessage keeps the message in a static field and passes its custom content,
 * title and text to handlePush, which parses the custom JSON into a PbNotificationBean. If the
 * bean asks for a popup, the app is in the foreground and the top activity is not the startup
 * screen, NotificationLauncher shows it. Otherwise a notification is posted whose tap starts the
 * app's launch activity with a web view page, chosen by message type, stacked on top.
 */
package com.galrero.pbmobile.ytz;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbYTZNotificationQueue;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.NotificationLauncher;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.utils.PbDeviceIdUtils;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class PbYTZNotificationReceiver extends XGPushBaseReceiver {
    /**
     * Last message delivered to onTextMessage. The system-notification path of handlePush reads
     * its title and text from here, so that path depends on onTextMessage having run first.
     */
    private static XGPushTextMessage lastMessage;

    /**
     * Registration, unregistration and tag results are not acted on by this receiver.
     */
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage pushMessage) {
        lastMessage = pushMessage;
        String customContent = lastMessage.getCustomContent();
        handlePush(context, customContent, lastMessage.getTitle(), lastMessage.getContent());
    }

    /**
     * 解析推送的自定义内容（k：消息编号,消息类型；p：参数），应用内弹窗或发出系统通知
     * @param context 上下文
     * @param dataStr 自定义内容
     */
    public static void handlePush(Context context, String dataStr, String title, String content) {
        //解析数据
        try {
            // The custom content is expected to be a JSON object with "k" holding "number,type"
            // and "p" holding parameters. For example, "k":"123,4" gives number "123" and type
            // "4". A null or non-object payload, a missing "k", or a "k" without a comma throws,
            // and each such exception ends in the toast below.
            JSONObject jsonObject = (JSONObject) JSONValue.parse(dataStr);
            String kString = jsonObject.getAsString("k");
            String sParam = jsonObject.getAsString("p");
            String[] kArray = kString.split(",");
            String numberString = kArray[0];
            String typeString = kArray[1];
            int msgType = PbSTD.StringToInt(typeString);
            PbDialogViewHolder.PbNotificationBean notificationBean = new PbDialogViewHolder.PbNotificationBean(
                    numberString, sParam, msgType, title, content);
            // All three conditions are needed for the popup; if the app is in the background or
            // still on PbStartupActivity, a system notification is posted instead.
            if (notificationBean.needPopup && PbDeviceIdUtils.isAppForeground(context) && !(ActivityStack.getInstance().getTopActivity() instanceof PbStartupActivity)) {
                NotificationLauncher launcher = new NotificationLauncher(context, notificationBean);
                launcher.launchNotificationActivity();
            } else {
                // The text comes from lastMessage rather than from the content argument, and the
                // raw type string is passed to the formatter.
                String contentFormatted = PbYTZUtils.formatMsgContent(lastMessage.getContent(), null, typeString);
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //创建跳转Intent
                Intent targetIntent = buildTargetIntent(context, kArray, numberString, typeString, notificationBean);
                PendingIntent pi = buildLaunchPendingIntent(context, targetIntent);

                Notification notification = buildNotification(context, lastMessage.getTitle(), contentFormatted, pi);
                // Assigning flags directly replaces whatever flags the builder set, leaving only
                // auto-cancel and lights.
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                notification.when = System.currentTimeMillis();
                // The id comes from PbYTZNotificationQueue, which is given the message number;
                // notifying with an id that is already shown replaces that notification.
                int id = PbYTZNotificationQueue.getInstance().putAndGenerateNotificationId(numberString);
                nm.notify(id, notification);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Push data parse error.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the page the notification opens by message type. Types 4 and 5 open condition-order
     * pages under "yunTradeType" with the stock record attached, type 2 opens the message list,
     * and any other type opens the message detail page under "url".
     */
    private static Intent buildTargetIntent(Context context, String[] kArray, String numberString, String typeString,
                                            PbDialogViewHolder.PbNotificationBean notificationBean) {
        Intent targetIntent = new Intent(context, PbWebViewNoNativeTitleActivity.class);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle args = new Bundle();

        // Compares against the decimal text, so only the exact string "4" matches; ignoring case
        // changes nothing for digits.
        if (typeString.equalsIgnoreCase(String.valueOf(4))) {
            // Status "24" selects a different page; it also passes the message number under
            // "yunTradeMsgId" alongside a URL ending in "conditionId=".
            if (!"24".equals(notificationBean.msgStatus)) {
                String url = "condition/view/condition-list-sl.html#/slNoneList/1";
                args.putString("yunTradeType", url);
            } else {
                String url = "condition/index.html#/isConList/2?conditionId=";
                args.putString("yunTradeType", url);
                args.putString("yunTradeMsgId", notificationBean.msgNumber);
            }
            //获取code
            PbStockRecord code = toStockRecord(notificationBean);
            args.putSerializable("yunTradeBean", code);
        } else if (typeString.equalsIgnoreCase(String.valueOf(5))) {
            if (!"24".equals(notificationBean.msgStatus)) {
                //条件单
                String url = "condition/view/condition-list-sl.html#/slNoneList/1 ";
                args.putString("yunTradeType", url);
            } else {
                //条件单
                String url = "condition/view/condition-list-sl.html#/slIsList/2";
                args.putString("yunTradeType", url);
            }
            args.putSerializable("yunTradeBean", toStockRecord(notificationBean));
        } else if (typeString.equalsIgnoreCase(String.valueOf(2))) {
            args.putString("url", PbYTZMessageUrls.MESSAGE_URL);
        } else {
            // Number "123" with type "7" gives "message/view/detail.html?123&7". An empty number
            // leaves only the "?" and drops the type as well. Here kArray[1] and typeString are
            // the same string.
            String url = "message/view/detail.html?".concat(TextUtils.isEmpty(numberString) ? ""
                    : numberString.concat("&").concat(TextUtils.isEmpty(kArray[1]) ? "" : typeString));
            args.putString("url", url);
        }
        targetIntent.putExtras(args);
        return targetIntent;
    }

    /**
     * Builds a PbStockRecord from the bean's market and contract codes, setting both on the record
     * and on its inner HQRecord. The market code is parsed and then cast to short, so values
     * outside the short range wrap. GroupFlag is looked up in that market's name table; if no
     * table exists, it keeps the value of a freshly constructed PbNameTableItem.
     */
    public static PbStockRecord toStockRecord(PbDialogViewHolder.PbNotificationBean notificationBean) {
        PbStockRecord code = new PbStockRecord();
        code.HQRecord = new PbHQRecord();
        code.HQRecord.MarketID = (short) PbSTD.StringToInt(notificationBean.marketCode);
        code.MarketID = (short) PbSTD.StringToInt(notificationBean.marketCode);
        code.HQRecord.ContractID = notificationBean.contractCode;
        code.ContractID = notificationBean.contractCode;
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(code.MarketID);
        PbNameTableItem tableItem = new PbNameTableItem();
        if (nameTable != null)
            nameTable.getItemData(tableItem, code.MarketID, code.ContractID);
        code.GroupFlag = tableItem.GroupFlag;
        return code;
    }

    private static PendingIntent buildLaunchPendingIntent(Context context, Intent targetIntent) {
        //使用系统当前时间来确定 requestCode
        int requestCode = (int) (System.currentTimeMillis() >> 4);
        //创建启动应用 intent
        Intent launchPbApp = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchPbApp.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // getActivities stacks the intents in array order, so the app's launch activity sits
        // beneath the web view page.
        return PendingIntent.getActivities(context, requestCode, new Intent[]{launchPbApp, targetIntent},
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Notification buildNotification(Context context, String title, String content, PendingIntent pi) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // The light blinks on for 800 ms and off for 200 ms. Visibility 1 is VISIBILITY_PUBLIC,
        // which shows the full content on the lock screen.
        mBuilder.setSmallIcon(R.drawable.pb_icon)
                .setAutoCancel(true)
                .setColor(0xFFFFFFFF)
                .setLights(0xFFFFFF, 800, 200)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setVisibility(1);
        return mBuilder.build();
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
    }
}
