/*
 * Shows a notification dialog for each launching or new Intent. It parses the beans from the
 * intent, builds a NotificationDialog bound to this activity's own unshared DialogManager, chooses
 * buttons and actions by message type, and shows it. For a single message it also marks the
 * message read and, except for types 2, 4 and 5, requests its details. The reply arrives in
 * ResponseHandler, which finds the showing dialog with the matching key and refreshes its content.
 * Each new intent adds another dialog. When the manager's last dialog is removed, DialogManager
 * finishes this activity if it is on top.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import net.minidev.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.quick.QuickTradeManager;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.LinkedHashMap;
import java.util.List;

public class PbYTZDialogManagementActivity extends PbBaseActivity {

    private PbYunTZRequestService requestService;
    /**
     * Comes from getInstance(false), so these dialogs are tracked apart from the shared singleton;
     * it is set in onPreCreated before any dialog is built.
     */
    private DialogManager dialogManager;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        ResponseHandler handler = new ResponseHandler(this);
        requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
        uiHandler = handler;
        // The same value, 808000, is passed as both ids to getMsgInfoById below.
        uiId = 808000;
        dialogManager = DialogManager.getInstance(false);

        updatePageName();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would keep returning the original intent and the new
        // notifications would be ignored.
        setIntent(intent);
        updatePageName();
    }

    private void updatePageName() {
        LinkedHashMap<Long, PbNotificationBean> beans = PbYTZUtils.parseBeansFromIntent(getIntent());
        // A null or empty parse shows no dialog.
        if (null != beans && beans.size() >= 1) {
            final NotificationDialog dialog = new NotificationDialog(this, beans);
            dialog.setManager(dialogManager);
            // Several messages get only the right button, whose action just dismisses; this path
            // neither marks messages read nor queries details.
            if (beans.size() > 1) {
                dialog.setButtonsVisible(false, true)
                        .setClickListener(new PbDialogViewHolder.ActionListener() {
                            @Override
                            public void onPrimaryAction(View view, NotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onSecondaryAction(View view, NotificationDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else {
                String key = PbYTZUtils.getSingleKey(beans);
                final PbNotificationBean bean = PbYTZUtils.getBeanAt(beans, 0);
                final int msgType = bean.msgTypeInt;
                // Types 1 and 3 get a single confirm button. Types 4 and 5 branch on msgStatus.
                // Type 2 gets an order button. Any other type keeps the holder's default buttons
                // with no listener attached.
                switch (msgType) {
                    case 1:
                    case 3:
                        dialog.setButtonsVisible(false, true)
                                .setButtonText(false, "", true, "确定")
                                .setClickListener(new PbDialogViewHolder.ActionListener() {
                                    @Override
                                    public void onPrimaryAction(View view, NotificationDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onSecondaryAction(View view, NotificationDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        break;

                    case 4:
                    case 5:
                        // Status "24" gets a plain confirm; any other status gets a "去处理" button
                        // that opens trading before dismissing.
                        if ("24".equals(bean.msgStatus)) {
                            dialog.setButtonsVisible(false, true)
                                    .setButtonText(false, "", true, "确定")
                                    .setClickListener(new PbDialogViewHolder.ActionListener() {
                                        @Override
                                        public void onPrimaryAction(View view, NotificationDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onSecondaryAction(View view, NotificationDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            dialog.setButtonsVisible(false, true)
                                    .setButtonText(false, "", true, "去处理")
                                    .setClickListener(new PbDialogViewHolder.ActionListener() {
                                        @Override
                                        public void onPrimaryAction(View view, NotificationDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onSecondaryAction(View view, NotificationDialog dialog) {
                                            // Type 4 opens the trade screen with the record's
                                            // market and contract ids, while type 5 opens the
                                            // trade page directly.
                                            if (msgType == 4) {
                                                PbStockRecord stockRecord = buildStockRecord(bean);
                                                QuickTradeManager.getInstance().openTradeWithParams(PbYTZDialogManagementActivity.this,
                                                        stockRecord, true, stockRecord.MarketID, stockRecord.ContractID, 0, -1);
                                            } else {
                                                QuickTradeManager.getInstance().openTradePage(PbYTZDialogManagementActivity.this,
                                                        buildStockRecord(bean), 0);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        break;

                    case 2:
                        // Only the left button's text and visibility are requested here; its
                        // primary action opens the online trade page with 802301 and then
                        // dismisses.
                        dialog.setButtonsVisible(true, true)
                                .setButtonText(true, "去下单", false, "知道了")
                                .setClickListener(new PbDialogViewHolder.ActionListener() {
                                    @Override
                                    public void onPrimaryAction(View view, NotificationDialog dialog) {
                                        QuickTradeManager.getInstance().openOnlineTradePage(true,
                                                buildStockRecord(bean), 802301);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onSecondaryAction(View view, NotificationDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                        break;

                }
                dialog.show();
                //将消息标记为已读
                PbYTZUtils.markMsgReadAndCancel(requestService, this, PbSTD.LongtoString(bean.msgId), true);
                // Only types 1, 3 and any unlisted type ask for details. A negative return shows a
                // failure toast, and a successful reply is handled in ResponseHandler.
                if (msgType != 5 && msgType != 4 && msgType != 2) {
                    int ret = PbYTZUtils.getMsgInfoById(808000, 808000, key, requestService);
                    if (ret < 0) {
                        Toast.makeText(PbYTZDialogManagementActivity.this, "查询消息详情失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * marketCode is parsed to an int and narrowed to short for both the record and its HQRecord,
     * so for example "40000" becomes -25536. GroupFlag comes from the market's name table, or
     * keeps a fresh PbNameTableItem's default when no table exists.
     */
    private PbStockRecord buildStockRecord(PbNotificationBean bean) {
        PbStockRecord record = new PbStockRecord();
        record.HQRecord = new PbHQRecord();
        record.HQRecord.MarketID = (short) PbSTD.StringToInt(bean.marketCode);
        record.MarketID = (short) PbSTD.StringToInt(bean.marketCode);
        record.HQRecord.ContractID = bean.contractCode;
        record.ContractID = bean.contractCode;

        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(record.MarketID);
        PbNameTableItem item = new PbNameTableItem();
        if (nameTable != null) {
            nameTable.getItemData(item, record.MarketID, record.ContractID);
        }
        record.GroupFlag = item.GroupFlag;

        return record;
    }

    /**
     * A static nested class, so it refers to the activity only through the explicit field.
     */
    private static class ResponseHandler extends Handler {

        private final PbYTZDialogManagementActivity activity;

        ResponseHandler(PbYTZDialogManagementActivity playerActivity) {
            this.activity = playerActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            String key;
            String content;
            Bundle data = msg.getData();
            JSONObject jData;
            // A message without "jData" is dropped.
            jData = (JSONObject) data.getSerializable("jData");
            if (null == jData) {
                return;
            }
            int nFunNO = data.getInt("functionNO");
            switch (msg.what) {
                // Accepts a reply only when the bundle's functionNO equals jData field "0". A
                // missing "0" becomes -1, which never equals the 0 that Bundle.getInt returns for
                // an absent functionNO.
                case 1000:
                    //消息查询
                    Number funNO = jData.getAsNumber("0");
                    if (nFunNO == (funNO == null ? -1 : funNO.intValue())) {
                        // Field "2" carries the message key and field "5" the new content.
                        key = jData.getAsString("2");
                        content = jData.getAsString("5");
                        // Holding the lock stops enqueue and remove from changing the list while
                        // it is iterated.
                        synchronized (PbYTZUtils.lock) {
                            // The shared-manager fallback applies only if dialogManager has not
                            // been set yet.
                            List<NotificationDialog> dialogs = activity.dialogManager == null ? DialogManager.getInstance(true).getDialogs() : activity.dialogManager.getDialogs();
                            for (NotificationDialog dialog : dialogs) {
                                // Only showing single-message dialogs match; for example, key
                                // "123" matches a dialog whose key is "123".
                                if (null != dialog && !TextUtils.isEmpty(dialog.key) && dialog.key.equalsIgnoreCase(key) && dialog.isShowing()) {
                                    // A matched key equals a String.valueOf(long), so parseLong
                                    // succeeds; key "123" looks up bean 123L, and the holder is
                                    // refreshed to show the new content.
                                    PbNotificationBean bean = dialog.getNotifications().get(Long.parseLong(key));
                                    if (null != bean) {
                                        bean.content = content;
                                        dialog.refresh();
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
}
