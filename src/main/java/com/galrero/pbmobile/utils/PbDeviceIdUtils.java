/*
 * Collects device helpers: a device id with a stored random fallback, a check whether the app's
 * own process is in the foreground, and sizing of a window as fractions of the screen.
 */
package com.galrero.pbmobile.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import java.util.List;
import java.util.UUID;

/**
 * 设备标识、前台判断和窗口尺寸
 */
public class PbDeviceIdUtils {

    /**
     * ANDROID_ID; without one, a random id made once and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The preference lookup runs only when ANDROID_ID is null or empty; an id generated once
        // is saved there so later calls return the same value.
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = PbPreferenceEngine.getInstance().getString("com.galrero.preference.application", "pb_device_id", "");
            if (deviceId == null || deviceId.isEmpty()) {
                // A UUID without its dashes, so 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                PbPreferenceEngine.getInstance().saveString("com.galrero.preference.application", "pb_device_id", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * True when this app's process is the one the user sees.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process whose name equals the package name counts; other processes of the
            // app are ignored, and a missing entry or list gives false.
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Sizes the window to the given fractions of the screen width and height.
     */
    public static void resizeWindow(Context context, Window window, float widthRatio, float heightRatio) {
        if (window == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The casts truncate: a width ratio of 0.8 on a 1080 px screen gives 864 px.
        lp.width = (int) (dm.widthPixels * widthRatio);
        lp.height = (int) (dm.heightPixels * heightRatio);
        window.setAttributes(lp);
    }
}
