/*
 * Logs how long each named page stayed open. Entering stores a start time per page name in a
 * shared map, and leaving removes that time and logs the elapsed milliseconds.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;

import java.util.HashMap;

/**
 * 页面统计: 记录页面进入时间, 离开时记下停留时长
 */
public class PageStatistics {

    private static final HashMap<String, Long> enterTimes = new HashMap<String, Long>();

    public static void trackPage(boolean enter, Context context, String pageName) {
        if (context == null || TextUtils.isEmpty(pageName)) {
            return;
        }
        synchronized (enterTimes) {
            if (enter) {
                // elapsedRealtime keeps counting through sleep and wall-clock changes; entering
                // the same page again overwrites its start.
                enterTimes.put(pageName, SystemClock.elapsedRealtime());
                PbLog.d("PageStatistics", "enter " + pageName);
            } else {
                // A leave without a matching enter finds nothing and logs nothing.
                Long start = enterTimes.remove(pageName);
                if (start != null) {
                    PbLog.d("PageStatistics", "leave " + pageName + " " + (SystemClock.elapsedRealtime() - start) + "ms");
                }
            }
        }
    }
}
