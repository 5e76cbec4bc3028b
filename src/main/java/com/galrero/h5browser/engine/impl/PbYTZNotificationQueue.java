/*
 * Keeps, in one shared instance, a map from message id to the notification id used when that
 * message was shown, so a later lookup by message id finds the same notification. Both methods
 * lock the instance, so registration and lookup never interleave.
 */
package com.galrero.h5browser.engine.impl;

import java.util.HashMap;

/**
 * 云通知消息号与系统通知id的对应表: 发通知时登记, 消息已读时按消息号取回同一个id来取消通知.
 */
public class PbYTZNotificationQueue {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile PbYTZNotificationQueue instance = null;
    private final HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();

    private PbYTZNotificationQueue() {
    }

    public static PbYTZNotificationQueue getInstance() {
        if (instance == null) {
            synchronized (PbYTZNotificationQueue.class) {
                if (instance == null) {
                    instance = new PbYTZNotificationQueue();
                }
            }
        }
        return instance;
    }

    public synchronized int putAndGenerateNotificationId(String msgId) {
        int id = PbH5Utils.getNotificationId(msgId);
        // Registering the same msgId again overwrites the stored id.
        notificationIds.put(msgId, id);
        return id;
    }

    public synchronized int getNotificationId(String msgId) {
        Integer id = notificationIds.get(msgId);
        // A message never registered still gets an id computed from msgId, the same way
        // putAndGenerateNotificationId computes it.
        return id != null ? id : PbH5Utils.getNotificationId(msgId);
    }
}
