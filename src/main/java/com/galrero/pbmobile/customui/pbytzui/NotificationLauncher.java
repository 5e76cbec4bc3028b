/*
 * Packs the beans given at construction into an Intent and starts PbYTZDialogManagementActivity
 * with them. The list travels as a parcelable extra under "pb_notification_custom_style".
 * PbYTZUtils.parseBeansFromIntent reads the same key, so the two must change together.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.content.Intent;

import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationLauncher {

    private ArrayList<PbDialogViewHolder.PbNotificationBean> beans = new ArrayList<>();
    private final Context context;

    public NotificationLauncher(Context context, PbDialogViewHolder.PbNotificationBean... pbNotificationBeans) {
        this.context = context;
        beans.addAll(Arrays.asList(pbNotificationBeans));
    }

    public void launchNotificationActivity() {
        Intent intent = createIntent(beans);
        context.startActivity(intent);
    }

    private Intent createIntent(final ArrayList<PbDialogViewHolder.PbNotificationBean> beans) {
        Intent intent = new Intent(context, PbYTZDialogManagementActivity.class);
        // The context may not be an Activity, and Android will not start an activity from such a
        // context without this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra("pb_notification_custom_style", beans);
        return intent;
    }
}
