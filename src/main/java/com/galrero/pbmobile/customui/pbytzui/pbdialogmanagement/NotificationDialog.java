/*
 * Wraps an Android Dialog around a PbDialogViewHolder that shows one or more notification beans,
 * and registers the dialog with a DialogManager while it is visible. The constructor builds a
 * titleless, non-cancelable window and sizes it with the factors 0.85 and 0.65, raising the second
 * to 0.70 when the holder reports multiline content. show enqueues and then displays; dismiss
 * hides and then removes. Both use the assigned manager, or the shared instance when none is set.
 * The chainable setters configure buttons before show, and setClickListener routes button presses
 * through onClick to an ActionListener.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.utils.PbDeviceIdUtils;

import java.util.LinkedHashMap;

public class NotificationDialog implements View.OnClickListener {

    /**
     * Holds the single bean's msgId as a string, which the activity's response handler compares
     * case-insensitively against reply keys.
     */
    public String key;//只有单条弹窗的才赋值key

    private final Dialog dialog;
    private PbDialogViewHolder viewHolder;
    private Context context;

    private LinkedHashMap<Long, PbDialogViewHolder.PbNotificationBean> notifications;
    private PbDialogViewHolder.ActionListener clickListener;
    /**
     * When null, show and dismiss fall back to the shared manager; set it before show so that
     * enqueue and remove reach the same list.
     */
    private DialogManager manager;

    public void setManager(DialogManager manager) {
        this.manager = manager;
    }

    public LinkedHashMap<Long, PbDialogViewHolder.PbNotificationBean> getNotifications() {
        return notifications;
    }

    public NotificationDialog(Context context, LinkedHashMap<Long, PbDialogViewHolder.PbNotificationBean> notifications) {
        this.notifications = notifications;
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        this.context = context;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewHolder = new PbDialogViewHolder(context);
        dialog.setContentView(viewHolder.contentView);
        viewHolder.setNotifications(notifications);
        // With two or more beans the key stays null, so detail replies never refresh that dialog.
        if (notifications != null && notifications.size() == 1) {
            key = String.valueOf(PbYTZUtils.getBeanAt(notifications, 0).msgId);
        }

        // Back presses and outside taps cannot close the dialog, so the manager's list only
        // shrinks through dismiss().
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        viewHolder.setVisibilityListener(new PbDialogViewHolder.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean hasMultiline) {
                if (hasMultiline) {
                    PbDeviceIdUtils.resizeWindow(context, dialog.getWindow(), 0.85f, 0.70f);
                } else {
                    PbDeviceIdUtils.resizeWindow(context, dialog.getWindow(), 0.85f, 0.65f);
                }
            }
        });
        // Starts at the single-line size; the listener above may enlarge it later.
        PbDeviceIdUtils.resizeWindow(context, dialog.getWindow(), 0.85f, 0.65f);
    }

    public NotificationDialog setButtonsVisible(boolean left, boolean right) {
        viewHolder.setButtonsVisible(left, right);
        return this;
    }

    public NotificationDialog setButtonText(boolean left, String leftText, boolean right, String rightText) {
        viewHolder.setButtonTexts(left, leftText, right, rightText);
        return this;
    }

    public void show() {
        if (manager == null) {
            // Enqueuing before showing means that at the cap the oldest dialog closes before this
            // one appears.
            DialogManager.getInstance(true).enqueue(this);
        } else {
            manager.enqueue(this);
        }
        dialog.show();
    }

    public void dismiss() {
        // Removal comes after hiding; removing the last dialog may finish the host activity.
        dialog.dismiss();

        if (manager == null) {
            DialogManager.getInstance(true).remove(this);
        } else {
            manager.remove(this);
        }
    }

    public void refresh() {
        viewHolder.refresh();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener) {
            // The left button maps to onPrimaryAction and the positive button to
            // onSecondaryAction; other views, and any click before a listener is set, are ignored.
            if (v == viewHolder.leftButton) {
                clickListener.onPrimaryAction(v, this);
            } else if (v == viewHolder.positiveButton) {
                clickListener.onSecondaryAction(v, this);
            }
        }
    }

    /**
     * Button presses reach the listener only after this call, and each call replaces the previous
     * listener.
     */
    public void setClickListener(PbDialogViewHolder.ActionListener listener) {
        clickListener = listener;
        viewHolder.leftButton.setOnClickListener(this);
        viewHolder.positiveButton.setOnClickListener(this);
    }
}
