package com.galrero.pbmobile.customui.pbytzui;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.NotificationDialog;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class PbYunTZMessageManager {

    private final PbYunTZRequestService requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");

    public  int type1MsgCount;
    public int type3MsgCount;
    private String msgTypesParam;
    private LinkedHashMap<Long, PbDialogViewHolder.PbNotificationBean> notificationBeans;
    private NotificationDialog notificationDialog;

    private static volatile PbYunTZMessageManager instance = null;

    private PbYunTZMessageManager(){}

    public static PbYunTZMessageManager getInstance() {
        if (instance == null) {
            synchronized (PbYunTZMessageManager.class) {
                if (instance == null) {
                    instance = new PbYunTZMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     *
     * @param beginSequence     消息起始编号
     * @param maxCount  消息数量
     */
    public void initMsgQuery(int beginSequence, int maxCount) {
        JSONObject msgType1Object = null, msgType3Object = null;
        String msgType1 = fetchLatestMsg(requestService, 1);
        String msgType3 = fetchLatestMsg(requestService, 3);


        try {
            msgType1Object = (JSONObject) JSONValue.parse(msgType1);
            msgType3Object = (JSONObject) JSONValue.parse(msgType3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        msgTypesParam = String.format("{\"msgtypes\": [{\"1\":\"%s\",\"3\":\"%s\"}],\"maxmsgcount\":\"5\"}",
                msgType1Object == null ? "0" : msgType1Object.getAsString("msgid"),
                msgType3Object == null ? "0" : msgType3Object.getAsString("msgid"));

        type1MsgCount = queryMsgHistory(requestService, beginSequence, maxCount, 1, "");
        type3MsgCount = queryMsgHistory(requestService, beginSequence, maxCount, 3, "");
    }

    private String loadUnReadMsgs() {
        final int MAX_SIZE = 3000;
        byte[] bytUnReadMsgs = new byte[MAX_SIZE];
        int nSize = requestService.LoadUnReadMsgByTypes(bytUnReadMsgs, bytUnReadMsgs.length, msgTypesParam);

        if (nSize > 0) {
            bytUnReadMsgs = new byte[nSize + 1];
            requestService.LoadUnReadMsgByTypes(bytUnReadMsgs, bytUnReadMsgs.length, msgTypesParam);
        }

        return PbH5Utils.getValidStr(bytUnReadMsgs);
    }


    public void showUnreadNotifications(Context context) {
        JSONObject messageJson;
        String msgStr = loadUnReadMsgs();
        if (!TextUtils.isEmpty(msgStr)) {
            try {
                messageJson = (JSONObject) JSONValue.parse(msgStr);
                if (messageJson == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            JSONArray data = (JSONArray) messageJson.get("Messages");
            if (data.size() < 1) {
                return;
            }

            if (notificationBeans == null) {
                notificationBeans = new LinkedHashMap<>(data.size());
            }

            List<String> requestCutList = new LinkedList<>();        //cut为1的消息需再请求完整内容
            for (Object object : data) {
                if (object instanceof JSONObject) {
                    String title = ((JSONObject) object).getAsString("title");
                    String content = ((JSONObject) object).getAsString("cont");
                    String msgId = ((JSONObject) object).getAsString("msgid");
                    PbYTZUtils.markMsgReadAndCancel(requestService, context, msgId, true);
                    if (((JSONObject) object).getAsString("cut").equals("1")) {
                        requestCutList.add(msgId);
                    }
                    notificationBeans.put(Long.parseLong(msgId), new PbDialogViewHolder.PbNotificationBean(title, content));
                }
            }

            if (notificationDialog == null) {
                notificationDialog = new NotificationDialog(context, notificationBeans);
                notificationDialog.setButtonsVisible(false, true);
                notificationDialog.setClickListener(new PbDialogViewHolder.ActionListener() {
                    @Override
                    public void onPrimaryAction(View v, NotificationDialog dialog) {
                    }

                    @Override
                    public void onSecondaryAction(View v, NotificationDialog dialog) {
                        dialog.dismiss();
                    }
                });
                notificationDialog.show();
            } else if (notificationDialog.isShowing()) {
                notificationDialog.refresh();
            }

            for (String s : requestCutList) {
                PbYTZUtils.getMsgInfoById(900001, 900001, s, requestService);
            }
        }
    }

    public void updateNotification(JSONObject messageInfo) {
        if (messageInfo != null && notificationBeans != null && notificationDialog != null && notificationDialog.isShowing()) {
            String msgId = messageInfo.getAsString("2");
            String msgContent = messageInfo.getAsString("5");
            PbDialogViewHolder.PbNotificationBean bean = notificationBeans.get(Long.parseLong(msgId));
            if (bean != null) {
                bean.content = msgContent;
                notificationDialog.refresh();
            }
        }
    }

    private String fetchLatestMsg(PbYunTZRequestService service, int msgType) {
        if (service == null) {
            return "-1";
        }

        final int MAX_SIZE = 3000;
        byte[] bytesNewMsg = new byte[MAX_SIZE];
        int nSize = service.GetLatestMsg(bytesNewMsg, bytesNewMsg.length, msgType);
        if (nSize > 0) {
            bytesNewMsg = new byte[nSize + 1];
            service.GetLatestMsg(bytesNewMsg, bytesNewMsg.length, msgType);
        }
        return PbH5Utils.getValidStr(bytesNewMsg);
    }

    private int queryMsgHistory(PbYunTZRequestService service, int beginSequence, int maxCount, int msgType, String extra) {
        return service.HandleMsgHistoryQuery(beginSequence, maxCount, msgType, extra);
    }
}
