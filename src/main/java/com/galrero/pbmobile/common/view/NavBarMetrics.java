/*
 * Reads the status bar height once at construction from the system dimension resource.
 */
package com.galrero.pbmobile.common.view;

import android.app.Activity;
import android.content.res.Resources;

/**
 * 状态栏/导航栏尺寸
 */
public class NavBarMetrics {

    private final int statusBarHeight;

    public NavBarMetrics(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
        Resources res = activity.getResources();
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system has no such resource.
        statusBarHeight = resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
