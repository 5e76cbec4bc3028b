/*
 * Keeps one process-wide stack of open activities and uses it to find the top activity and to shut
 * the app down. Activities are pushed and popped by their own lifecycle code through the singleton
 * from getInstance, and the list lives in a static field that is created on first push or pop.
 * Exit runs either directly or through a confirmation dialog on the current top activity. Both
 * routes end in killProcess, which clears notifications, stops the UI loop, finishes every tracked
 * activity and then kills the process.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.utils.BaseStack;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.Stack;

public class ActivityStack extends BaseStack<Activity> {
    /**
     * Ordered from oldest (index 0) to newest (last element); stays null until the first push or
     * pop.
     */
    private static Stack<Activity> activityStack;
    private static ActivityStack instance = null;

    private ActivityStack() {}

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    @Override
    public void push(Activity obj) {
        // Created lazily so that a push before any other call still works.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Duplicates are not checked, so pushing the same activity twice stores two entries.
        activityStack.add(obj);
    }

    @Override
    public void pop(Activity obj) {
        // Creating the stack here as well means that later readers see an empty stack rather than
        // null.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        if (obj != null) {
            // Removes only the first matching entry; a null argument is ignored.
            activityStack.remove(obj);
        }
    }

    public PbBaseActivity getFirstMainActivity(){
        if (activityStack != null){
            // Scans from the bottom, so the oldest PbFirstMainActivity wins when there are
            // several.
            for(Activity element : activityStack){
                if (element instanceof PbFirstMainActivity){
                    return (PbBaseActivity) element;
                }
            }
        }
        return null;
    }

    public Activity getTopActivity() {
        if (activityStack != null && !activityStack.isEmpty()) {
            Activity aty = activityStack.lastElement();
            // Finishing activities are dropped from the top until a live one is found, e.g. [A,
            // B(finishing)] removes B and returns A.
            while (aty.isFinishing()) {
                activityStack.remove(aty);
                if (activityStack.size() <= 0) {
                    // If trimming empties the stack, the finishing activity just removed is
                    // returned instead of null.
                    return aty;
                }
                aty = activityStack.lastElement();
            }
            return aty;
        }

        return null;
    }

    public void finishAll() {
        if (activityStack != null) {
            int size = activityStack.size();
            // Indexes over the size captured before the loop, then clears the stack, so no entry
            // stays tracked after the call.
            for (int i = 0; i < size; i++) {
                if (null != activityStack.get(i)) {
                    activityStack.get(i).finish();
                }
            }
            activityStack.clear();
        }
    }

    public void exitApp(boolean need) {
        // True asks the user first; false exits at once.
        if (need) {
            showExitDialog();
        }
        else {
            killProcess();
        }
    }

    private void showExitDialog() {
        Activity aty = getTopActivity();
        if (aty == null) {
            // With no activity to host the dialog, the app exits without asking.
            killProcess();
        }
        else {
            new AlertDialogBuilder(aty).builder()
                    .setTitle(aty.getResources().getString(R.string.IDS_TuiChuChengXu))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(aty.getResources().getString(R.string.IDS_QueDing), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only the positive button exits; the negative button does nothing, so
                            // the app keeps running.
                            killProcess();
                        }
                    })
                    .setNegativeButton(aty.getResources().getString(R.string.IDS_QuXiao), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    private void killProcess()
    {
        try
        {
            try
            {
                // Steps run in order, and an exception in any step is printed and skips the later
                // ones, including the kill.
                cancelNotifications();
                PbLog.d("ActivityStack", "killProcess is calling");
                PbUIManager.getInstance().stopLoop();
                //关掉所有打开的Activity
                finishAll();

                ActivityManager am = (ActivityManager) PbMobileApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                PbLog.d("ActivityStack", "killing bg process");
                PbLog.d("ActivityStack", "os killing process");
                // Killing its own pid ends the process, so the log line after it is normally not
                // reached.
                android.os.Process.killProcess(android.os.Process.myPid());
                PbLog.d("ActivityStack", "exit(0)");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        finally
        {
        }
    }

    private void cancelNotifications()
    {
        String nameService = Context.NOTIFICATION_SERVICE;
        // Uses the application context, which stays valid after finishAll has finished every
        // activity.
        NotificationManager notificationManager = (NotificationManager) PbMobileApplication.getInstance().getApplicationContext().getSystemService(nameService);
        notificationManager.cancelAll();
    }

}
