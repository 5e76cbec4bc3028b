/*
 * Helpers for the notification dialog flow: they turn the intent extra into a map keyed by msgId,
 * pick beans by position, fill message templates and open H5 pages. The map from
 * parseBeansFromIntent keeps insertion order, and getBeanAt and getSingleKey rely on that order.
 * Every page opener ends in openWebPage, which hands a relative route to
 * PbWebViewNoNativeTitleActivity.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbYTZNotificationQueue;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PbYTZUtils {

    public static final Object lock = new Object();

    /**
     * Walks the entries in insertion order and returns the one at the zero-based position, so
     * position 0 gives the first bean added; -1, a null map or an empty map gives null, as does
     * walking past the end.
     */
    public static PbDialogViewHolder.PbNotificationBean getBeanAt(Map<Long, PbDialogViewHolder.PbNotificationBean> notificationBeans, int position) {
        if (position == -1 || notificationBeans == null || notificationBeans.isEmpty()) {
            return null;
        }

        if ((position - 1) > notificationBeans.size()) {
            return null;
        }

        int index = 0;
        for (Map.Entry<Long, PbDialogViewHolder.PbNotificationBean> bean : notificationBeans.entrySet()) {
            index++;
            if (index - 1 == position) {
                return bean.getValue();
            }
        }
        return null;
    }

    public static LinkedHashMap<Long, PbDialogViewHolder.PbNotificationBean> parseBeansFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        ArrayList<PbDialogViewHolder.PbNotificationBean> pbNotificationBeans = intent.getParcelableArrayListExtra("pb_notification_custom_style");
        LinkedHashMap<Long, PbDialogViewHolder.PbNotificationBean> pbNotificationLinkedHashMap = new LinkedHashMap<>();
        for (int i = 0; i < pbNotificationBeans.size(); i++) {
            PbDialogViewHolder.PbNotificationBean bean = pbNotificationBeans.get(i);
            // A msgId of 0 is stored under key -1, so several such beans collapse into one entry;
            // a repeated id replaces the earlier bean but keeps its first place in the order.
            pbNotificationLinkedHashMap.put(bean.msgId == 0 ? -1 : bean.msgId, bean);
        }

        return pbNotificationLinkedHashMap;
    }

    /**
     * 格式化消息内容
     *
     * @param msgContent 消息内容模板
     * @param bracketId  以逗号分隔的占位符取值
     * @param msgType    消息类型
     */
    public static String formatMsgContent(String msgContent, String bracketId, String msgType) {
        // The template stays the result until a branch finishes, so empty type or values, or any
        // exception such as too few comma fields, return msgContent unchanged.
        String resultContent = msgContent;

        if (TextUtils.isEmpty(msgType) || TextUtils.isEmpty(bracketId)) {
            return resultContent;
        }

        try {
            //占位符中的内容被逗号分割后的字符串数组
            String[] subStringArray = bracketId.split(",");
            //消息类型为4时直接拼接
            if (msgType.equalsIgnoreCase(String.valueOf(4))) {
                // Type 4 ignores the template and needs at least seven comma fields; with
                // a,b,BUY,IF,e,3500,2 the lines read IF, 2, 3500 and BUY.
                String direction = subStringArray[2];
                String contractName = subStringArray[3];
                String price = subStringArray[5];
                String vol = subStringArray[6];

                resultContent = "\t合约名称：".concat("\t\t\t\t").concat(contractName).concat("\r\n")
                        .concat("\t委托数量：").concat("\t\t\t\t").concat(vol).concat("\r\n")
                        .concat("\t委托价格：").concat("\t\t\t\t").concat(price).concat("\r\n")
                        .concat("\t开平方向：").concat("\t\t\t\t").concat(direction);
            } else {
                //所有的占位符放到一个数组中
                LinkedList<Integer> subMatchIndexList = new LinkedList<>();
                //被占位符分割成几部分之后的字符串数组
                String[] subContentArray = msgContent.split("\\{\\d+\\}");

                Pattern p = Pattern.compile("\\{\\d+\\}");
                Matcher matcher = p.matcher(msgContent);
                while (matcher.find()) {
                    String s = matcher.group();
                    int i = parseBracketIndex(s);
                    subMatchIndexList.add(i);
                }
                String joinedContent = "";
                //占位符中的字符串数组的长度
                int subStringArrayLength = subStringArray.length;
                // Piece i is followed by the value that placeholder i names; String.split drops
                // trailing empty pieces, and a leading placeholder gives an empty first piece.
                // With values "x,y", "A{0}B{1}" gives "AxBy" and "{0}A" gives "xA"; an index with
                // no comma field, or a piece with no placeholder after it, adds an empty string.
                for (int i = 0; i < subContentArray.length; i++) {
                    //取出对应位置的占位符对应的数组下标
                    int matchIndex = i < subMatchIndexList.size() ? subMatchIndexList.get(i) : -1;
                    //序号超出数组范围时取空值
                    String matchValue;
                    if (matchIndex > subStringArrayLength - 1 || matchIndex == -1) {
                        matchValue = "";
                    } else {
                        matchValue = subStringArray[matchIndex];
                    }
                    //数组碎片拼接完成
                    joinedContent = joinedContent.concat(subContentArray[i].concat(matchValue));
                }
                resultContent = joinedContent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultContent;
    }

    /**
     * Anything that is not exactly braces around digits gives -1; otherwise the character after
     * the opening brace is read, so "{3}" gives 3.
     */
    public static int parseBracketIndex(String putIn) {
        if (!putIn.matches("\\{\\d+\\}")) {
            return -1;
        }
        return Integer.parseInt(String.valueOf(putIn.charAt(1)));
    }

    /**
     * Returns null for more than one entry, an empty string for none, and otherwise the single key
     * as text, such as "-1" for a bean whose msgId was 0.
     */
    public static String getSingleKey(LinkedHashMap<Long, PbDialogViewHolder.PbNotificationBean> linkedHashMap) {
        if (linkedHashMap.size() > 1) {
            return null;
        }
        String id = "";

        for (Long msgId : linkedHashMap.keySet()) {
            id = String.valueOf(msgId);
        }

        return id;
    }

    public static int getMsgInfoById(int type, int tmesge, String msgId,PbYunTZRequestService service) {
        // Hands the arguments to the service and returns its result unchanged.
        return service.GetMsgInfoById(type, tmesge, msgId);
    }

    /**
     * 打开条件单H5页面
     *
     * @param context
     * @param isBuy      true：代码作为行情参数  false：代码作为委托参数
     * @param marketId
     * @param code
     * @param h5JumpId   0:条件单列表(无状态) 1:条件单列表(有状态) 2:设置条件单 3:编辑条件单
     * @param conditionId
     */
    public static void openConditionPage(Context context, boolean isBuy, int marketId, String code, int h5JumpId, int conditionId) {
        // The route is relative, with a hash route under the condition page; an unknown h5JumpId
        // keeps only the base. For case 2 with isBuy true, market 1000 and code IF, the route ends
        // in "/setCon/3?wtMarket=&wtCode=&hqMarket=1000&hqCode=IF".
        String h5_wt = "condition/index.html#";
        String url = h5_wt;

        switch (h5JumpId) {
            case 0:
                url = h5_wt + "/noneConList/1";
                break;
            case 1:
                if (!TextUtils.isEmpty(String.valueOf(conditionId))) {
                    url = h5_wt + "/isConList/2?conditionId=" + conditionId;
                }
                break;
            case 2:
                url = h5_wt + "/setCon/3?";
                // Market and code fill either the hq pair or the wt pair of parameters, and the
                // other pair is still sent with empty values.
                if (isBuy) {
                    url = url + "wtMarket=&wtCode=&hqMarket=" + marketId + "&hqCode=" + code;
                } else {
                    url = url + "wtMarket=" + marketId + "&wtCode=" + code + "&hqMarket=&hqCode=";
                }
                break;
            case 3:
                url = h5_wt + "/editCon/4?";
                if (isBuy) {
                    url = url + "wtMarket=&wtCode=&hqMarket=" + marketId + "&hqCode=" + code;
                } else {
                    url = url + "wtMarket=" + marketId + "&wtCode=" + code + "&hqMarket=&hqCode=";
                }
                break;
            default:
                break;
        }

        openWebPage(context, url);
    }

    public static void openConditionListPage(Context context, int messageType) {
        // Only messageType 0 selects the slNoneList route; every other value, negative ones
        // included, selects slIsList.
        if (messageType == 0) {
            openWebPage(context, "condition/view/condition-list-sl.html#/slNoneList/1 ");
        } else {
            openWebPage(context, "condition/view/condition-list-sl.html#/slIsList/2");
        }
    }

    public static void openAlertPage(Context context, int hqMarketId, String hqCode) {
        String h5 = "alerted/index.html#/alert/1?hqMarket=";
        // For market 1000 and code IF this yields
        // "alerted/index.html#/alert/1?hqMarket=1000&hqCode=IF"; a null hqCode makes concat throw.
        h5 = h5.concat(String.valueOf(hqMarketId)).concat("&hqCode=").concat(hqCode);

        openWebPage(context, h5);
    }

    public static void openWebPage(Context context, String h5) {
        Intent h5Intent = new Intent(context, PbWebViewNoNativeTitleActivity.class);
        // The flag lets callers pass a context that is not an Activity; the page receives the
        // route under "url" and a fixed "goback" extra.
        h5Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        h5Intent.putExtra("url", h5);
        h5Intent.putExtra("goback", "goback=0");
        context.startActivity(h5Intent);
    }

    public static void markMsgReadAndCancel(PbYunTZRequestService service, Context context, String msgId, boolean cancelNotification) {
        //消息已读标志
        service.UpdateReaded(msgId);
        // The read flag is updated whether or not the notification is cancelled. The notification
        // id comes from PbYTZNotificationQueue, looked up by the same msgId string.
        if (cancelNotification) {
            //关闭通知
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PbYTZNotificationQueue.getInstance().getNotificationId(msgId));
        }
    }
}
