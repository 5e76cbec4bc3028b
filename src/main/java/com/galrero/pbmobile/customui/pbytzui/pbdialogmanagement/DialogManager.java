/*
 * Tracks open notification dialogs in one list guarded by PbYTZUtils.lock, caps how many stay
 * open, and finishes the dialog-host activity once the list empties. getInstance(true) returns a
 * lazily created shared instance; getInstance(false) builds a fresh, unshared one on every call.
 * NotificationDialog.show adds a dialog through enqueue, and NotificationDialog.dismiss takes it
 * out through remove.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.app.Activity;

import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;
import com.galrero.pbmobile.ActivityStack;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;

import java.util.LinkedList;
import java.util.List;

public class DialogManager {

    private volatile static DialogManager instance;

    public static DialogManager getInstance(boolean singleton) {
        if (!singleton) {
            return new DialogManager();
        }
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    private DialogManager() {
    }

    private final LinkedList<NotificationDialog> dialogs = new LinkedList<>();

    public void enqueue(NotificationDialog dialog) {
        synchronized (PbYTZUtils.lock) {
            // At the cap the oldest dialog is dismissed first; its dismiss calls back into its
            // manager's remove, which takes the same lock again without blocking because Java
            // monitors are reentrant.
            if (dialogs.size() >= PbH5Const.PB_MAX_NOTIFICATION_POPUP_WINDOW) {
                NotificationDialog firstDialog = dialogs.getFirst();
                if (firstDialog == null) {
                    return;
                }
                firstDialog.dismiss();
            }
            dialogs.add(dialog);
        }
    }

    public void remove(NotificationDialog dialog) {
        synchronized (PbYTZUtils.lock) {
            dialogs.remove(dialog);
            // Only the last removal acts here, and only when the top activity is the dialog host.
            if (dialogs.size() == 0) {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity instanceof PbYTZDialogManagementActivity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so callers iterating it should hold
     * PbYTZUtils.lock, as the activity's response handler does.
     */
    public List<NotificationDialog> getDialogs() {
        return dialogs;
    }

}
