/*
 * Value holder for one navigation request, read on the main thread by PbUILoopThread.open. mIntent
 * may be null, in which case an empty intent is made, and mFinishFrom closes mActivity after the
 * start.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;

/**
 * 界面跳转命令: open the page registered for mPageId from mActivity.
 */
public class PbUICommand {
    public int mPageId;
    public Activity mActivity;
    public Intent mIntent;
    public boolean mFinishFrom;

    public PbUICommand(int pageId, Activity from, Intent intent, boolean finishFrom) {
        mPageId = pageId;
        mActivity = from;
        mIntent = intent;
        mFinishFrom = finishFrom;
    }
}
